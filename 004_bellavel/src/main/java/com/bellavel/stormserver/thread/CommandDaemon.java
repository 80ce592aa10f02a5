/*
 * Accepts remote control sessions and executes the commands they send. run opens a non-blocking
 * server channel on puerto and registers it with a selector for accepts. Each accepted connection
 * gets its own SessionShell thread in grupoSesion, which is given this daemon and the shared
 * actuales vector. resolveCommand parses one XML command, finds it in the warehouse and executes
 * it against the ThreadManager. Clearing active and closing ssc, as CommandPowerOff does, ends the
 * accept loop.
 */
package com.bellavel.stormserver.thread;

import com.bellavel.gdoc.common.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class CommandDaemon implements Runnable{
	
	private Warehouse warehouse;
	private ThreadManager manager;
	/**
	 * Checked only after select returns, so clearing it takes effect at the next wake-up that
	 * reports a ready key.
	 */
	private boolean active = true;
	private ThreadGroup grupoSesion = new ThreadGroup("sesiones");
	/**
	 * Passed to every SessionShell and read by CommandPowerOff to kill the open sessions.
	 */
	private Vector actuales = new Vector();
	private ServerSocketChannel ssc;
	private int puerto;
	
	public CommandDaemon(Warehouse warehouse, ThreadManager manager, int puerto) {
		this.warehouse = warehouse;
		this.manager = manager;
		this.puerto = puerto;
	}
	
	@Override
	public void run() {
		Selector selector;
		try {
			ssc = ServerSocketChannel.open();
			ssc.configureBlocking(false);
			// Binds to the address that getLocalHost resolves to, which need not be the loopback
			// address.
			InetSocketAddress address = new InetSocketAddress(InetAddress.getLocalHost(), puerto);
			ssc.socket().bind(address);
			selector = Selector.open();
			ssc.register(selector, SelectionKey.OP_ACCEPT); 
		} catch (IOException ex) {
			ex.printStackTrace();
			return;
		}
		
		try {
			
			Log.getLogger().info("CICLO SERVER ...");
			// select blocks until a key is ready. A return of zero ends the loop, and so does
			// active being false.
			while(selector.select() > 0 && active){
				
				Set keys = selector.selectedKeys();
				Iterator i = keys.iterator();
				
				Log.getLogger().info("SERVER2 INTERNO ...");
				while(i.hasNext()) {
					
					// Only the server channel is registered, so every selected key is an accept
					// key and the cast holds.
					SelectionKey key = (SelectionKey)i.next();
					
					ServerSocketChannel actualServer = (ServerSocketChannel)key.channel();
					SocketChannel channel = actualServer.accept();
					// The session thread is named after the client's remote address.
					Thread t = new Thread(grupoSesion, new SessionShell(channel, this, actuales), channel.socket().getRemoteSocketAddress().toString());
					t.start();
					
					// Removing the key is required. Otherwise it stays in the selected set and is
					// handled again on the next pass.
					i.remove();
				}
			}
			
			Log.getLogger().info("SERVER CLOSE...");
			ssc.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Throwable e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized, so commands from all sessions run one at a time. The XML must hold a comando
	 * child with a nombre attribute, and each child element's text becomes a parameter in order.
	 * For example, <x><comando nombre="bajar"><p>all</p><p>force</p></comando></x> gives params
	 * [all, force]. A missing comando element or nombre attribute throws NullPointerException to
	 * the caller.
	 */
	@SuppressWarnings("unchecked")
	public synchronized String resolveCommand(String command) throws JDOMException, IOException{
		ArrayList params = new ArrayList();
		SAXBuilder fabrica = new SAXBuilder();
		fabrica.setIgnoringElementContentWhitespace(true);
		// commands come from remote sessions: reject DOCTYPE declarations and external entities
		fabrica.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		
		Document docCommand = fabrica.build(new StringReader(command));
		Element root = docCommand.getRootElement();
		Element commElm = root.getChild("comando");
		String nomCommand = commElm.getAttributeValue("nombre");

		List paramsXML = commElm.getChildren();
		ListIterator iter = paramsXML.listIterator();
		while(iter.hasNext()){
			String paramText = ((Element)iter.next()).getText();
			params.add(paramText);
		}
		
		// desconectar is answered here, before the warehouse lookup, and only returns the closing
		// text.
		if(nomCommand.equals("desconectar")) return "Sesion Terminada\n";
		
		Command comando = warehouse.recuperarComando(nomCommand);
		if(comando == null) return "Este comando no es reconocido\n";
		
		// Any Throwable from a command is turned into a reply string, so a failing command still
		// returns an answer to the session.
		try {
			String mensaje = comando.executeCommand(params, manager);
			return mensaje;
		} catch (Throwable exc){
			return "Hubo un error al procesar su solicitud - Causa : " + exc.getMessage() + "\n";
		}
	}

	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}

	public ThreadGroup getGrupoSesion() {
		return grupoSesion;
	}

	public void setGrupoSesion(ThreadGroup grupoSesion) {
		this.grupoSesion = grupoSesion;
	}

	public ServerSocketChannel getSsc() {
		return ssc;
	}

	public void setSsc(ServerSocketChannel ssc) {
		this.ssc = ssc;
	}

	public Vector getActuales() {
		return actuales;
	}

	public void setActuales(Vector actuales) {
		this.actuales = actuales;
	}
}
