/*
 * Runs an accept loop on localhost port 20000 that sends each connecting client one UTF-8 encoded
 * word and then closes that client's channel. It polls for new connections once per second.
 */
package com.bellavel.stormserver.thread;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.CharBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class ChannelTestServer {

	public static void main(String[] args) throws IOException {
		ServerSocketChannel ssc = ServerSocketChannel.open();
		// Non-blocking mode makes accept return null when no client is waiting, which is why the
		// loop checks for null and then sleeps.
		ssc.configureBlocking(false);
		InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("localhost"), 20000);
		ssc.socket().bind(address);
		
		Charset charset = Charset.forName("UTF-8");
		CharsetEncoder encoder = charset.newEncoder();
		
		
		while(true){
			System.out.println("Esperando Conexiones ...");
			SocketChannel accepter = ssc.accept();
			if(accepter != null){
				System.out.println("Ha llegado una conexion de " + accepter + " ...");
				// The accepted channel starts in blocking mode, so this write sends all encoded
				// bytes before the close.
				accepter.write(encoder.encode(CharBuffer.wrap("Carajo")));
				accepter.close();
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

}
