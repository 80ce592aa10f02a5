package com.bellavel.stormserver.thread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

public class ServerShell
{   
    private InetSocketAddress address=null; 
    
    public void invokeShell() 
    {
        
        Charset charset=Charset.forName("UTF-8");
        CharsetEncoder encoder=charset.newEncoder();
        
        BufferedReader reader=new BufferedReader(new InputStreamReader(System.in));
        SocketChannel socket =null;
        String comando="";
        
        try{
        
        while(true){
        
        System.out.print("STORM > ");
        comando=reader.readLine();        
        comando=comando.replace("STORM > ", "").trim();
        
        String [] fullComm = comando.split(" ");
        
        if (fullComm[0].equals("conectar")){
            if (socket!=null){
                System.out.println("Ya esta conectado a este host\n");
                continue;
            }
        
            if (fullComm.length <2){
                System.out.println("Debe especificar un host !!\n");
                continue;
            }
    
            try{
                if (fullComm.length == 3)
                    address=new InetSocketAddress(InetAddress.getByName(fullComm[1]),Integer.parseInt(fullComm[2]));
                else
                    address=new InetSocketAddress(InetAddress.getByName(fullComm[1]),20000);
            }catch (UnknownHostException ex){
                System.out.println("Este host no esta disponible\n");
                continue;
            }
            socket = SocketChannel.open();
            socket.configureBlocking(true);   
            try{
                socket.connect(address);
            }catch (IOException ex){
                System.out.println("Error al conectarse a este host\n");
                socket=null;
                continue;
            }            
            System.out.println("Conectado a : "+address.getHostName()+"\n");          
            continue;
        }
        else if (fullComm[0].equals("exit")){
            if (socket != null){
                socket.finishConnect();
                socket=null;
            }
            reader.close();
            return;
        }
        
        if (socket == null){
            System.out.println("No hay una conexion disponible\n");
            continue;
        }
            
            try{
                StringBuffer xmlRequest= new StringBuffer();
                xmlRequest.append("<comandos>");
                xmlRequest.append("<comando nombre=\""+ fullComm[0] + "\">");
                for (int i=1; i< fullComm.length ; i++)
                    xmlRequest.append("<param>"+ fullComm[i] + "</param>");
                xmlRequest.append("</comando>");
                xmlRequest.append("</comandos>");
            
                socket.write(encoder.encode(CharBuffer.wrap(xmlRequest.toString())));
        
               
                ByteBuffer buffer=ByteBuffer.allocate(1024);             
                CharsetDecoder decoder=charset.newDecoder();
        
                buffer.clear();  
                socket.read(buffer); 
        
                buffer.flip();    
                CharBuffer chars=decoder.decode(buffer);       
                if (chars.toString().equals("Sesion Terminada\n")){
                    socket.finishConnect();
                    socket=null;
                }   
                System.out.println(chars.toString());
            }catch(NullPointerException exc){
                exc.printStackTrace();
                System.out.println("Comando desconocido\n");
            }
        }
            
        }catch(IOException ex){            
            ex.printStackTrace();
            return ;
        }
        
        
   }
    
    
    public static void main(String [] args){
    
    ServerShell shell = new ServerShell();
    shell.invokeShell();
    
    }
}
