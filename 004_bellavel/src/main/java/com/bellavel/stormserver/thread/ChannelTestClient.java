/*
 * Opens a blocking socket channel to localhost port 20000, reads one chunk of at most 1024 bytes
 * into a buffer, then exits without using the data.
 */
package com.bellavel.stormserver.thread;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class ChannelTestClient {

	
	public static void main(String[] args) throws IOException {
		InetSocketAddress address=  new InetSocketAddress(InetAddress.getByName("localhost"), 20000);
		SocketChannel socket = SocketChannel.open();
	    socket.configureBlocking(true);
	    socket.connect(address);
	    
	    ByteBuffer buffer = ByteBuffer.allocate( 1024 );
        buffer.clear();
        
        // In blocking mode this waits until the server sends bytes or closes the connection.
        socket.read( buffer );
        buffer.flip();
	}

}
