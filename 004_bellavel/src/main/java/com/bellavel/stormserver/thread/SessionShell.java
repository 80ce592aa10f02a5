package com.bellavel.stormserver.thread;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Vector;

public class SessionShell implements Runnable {

	SocketChannel accepter;
	CommandDaemon comms;
	private Vector actualContainer;

	public SessionShell(SocketChannel canal, CommandDaemon comms,
			Vector actuales) {
		accepter = canal;
		this.comms = comms;
		actualContainer = actuales;
		actualContainer.add(this);

	}

	public void run() {

		try {

			do {

				ByteBuffer buffer = ByteBuffer.allocate(80000);
				Charset charset = Charset.forName("UTF-8");
				CharsetEncoder encoder = charset.newEncoder();
				CharsetDecoder decoder = charset.newDecoder();
				String resolved;
				buffer.clear();
				accepter.read(buffer);
				buffer.flip();
				CharBuffer chars = decoder.decode(buffer);
				String comando = chars.toString();

				if (comando.length() < 1) {
					break;
				}
				resolved = comms.resolveCommand(comando);

				accepter.write(encoder.encode(CharBuffer.wrap(resolved)));

				if ((resolved).equals("Sesion Terminada\n")) {
					break;
				}
			} while (true);
			remove();

			return;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			System.err.println("ERROR de entrada y salida (desconexion)");
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}

		remove();

		return;
	}

	public void killShell() {

		try {
			if (accepter.isConnected()) {
				accepter.socket().close();

			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		int tot = Thread.activeCount();
		Thread[] hilos = new Thread[tot];
		Thread.enumerate(hilos);
		for (int i = 0; i < tot; i++) {
			try {
				System.out.println("i " + i + " -- " + tot + " -- "
						+ hilos[i].getName());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	private void remove() {
		actualContainer.remove(this);
		try {
			accepter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
