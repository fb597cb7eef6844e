/*
 * Serves one connected client on its own thread. It reads a UTF-8 name and a starting count,
 * registers the client with HeyCounter, then loops on command bytes: 0 carries a new count and 1 a
 * new name. Counts arrive as absolute values and are turned into deltas against currentCount
 * before being passed on. Outgoing messages are single bytes: 2 for reset and 3 for exit. A read
 * failure ends the loop through close, which unregisters the client from both HeyCounter and
 * CounterServer.
 */
package hey.counter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

final class ButtonServer implements Runnable
{
	private HeyCounter counter;
	private ClientButton client;
	private Socket sock;
	private CounterServer parent;

	private int currentCount = 0;
	DataInputStream in = null;
	DataOutputStream out = null;

	//
	//	constructor
	//
	public ButtonServer( HeyCounter counter, CounterServer parent, Socket sock )
	{
		this.counter = counter;
		this.parent = parent;
		this.sock = sock;
	}

	//
	//	implements Runnable
	//

	public void run()
	{
		String name = null;
		try{
			in = new DataInputStream( new BufferedInputStream(sock.getInputStream()) );
			out = new DataOutputStream( new BufferedOutputStream(sock.getOutputStream()) );

			int len = in.readInt(); // string length
			byte [] ar = readBytes( in, len );
			name = new String( ar, "UTF-8" );
			int count = in.readInt();
			// The first delta is the whole starting count, because currentCount is still 0.
			// Animation is off for this initial update.
			int incremental = count - currentCount;
			currentCount = count;

			//registration
			client = counter.register( name );
			counter.setCount( client, count, incremental, false );
		} catch( IOException ex ){
			ex.printStackTrace();
			// Nothing was registered, so only the connection is dropped; close() would need the
			// client.
			try{ sock.close(); } catch( IOException e ){}
			parent.unregister( this );
			return;
		}
		System.out.println("connected: " + name );

		for( ; ; ){
			try{
				byte cmd = in.readByte();
				int len,count,incremental;
				byte [] ar;
				String id;

				// Any other command byte matches no case, and the loop goes on to read the next
				// byte.
				switch( cmd ){
					case 0:	// count update
						count = in.readInt();
						// Example: currentCount 5 and a received 8 give an incremental of 3, which
						// is added to the shared total.
						incremental = count - currentCount;
						currentCount = count;
						counter.setCount( client, count, incremental );
						break;

					case 1:	// id change
						len = in.readInt();
						ar = readBytes( in, len );
						id = new String( ar, "UTF-8" );
						counter.setID( client, id );
						break;
				}
			} catch( IOException ex ){
				close();
				return;
			}
		}
	}

	//
	//	non public
	//

	private static byte [] readBytes( DataInputStream in, int len ) throws IOException
	{
		// Reads exactly len bytes in chunks of at most 8192, so the buffer grows with the data
		// actually received instead of being sized from len up front. For len 20000, reads
		// continue until remaining reaches 0. If the stream ends first, EOFException is thrown,
		// and callers handle it as an IOException.
		if( len < 0 )
			throw new IOException( "invalid length: " + len );
		byte [] chunk = new byte[Math.min( len, 8192 )];
		ByteArrayOutputStream buf = new ByteArrayOutputStream( chunk.length );
		int remaining = len;
		while( remaining > 0 ){
			int n = in.read( chunk, 0, Math.min( remaining, chunk.length ));
			if( n < 0 )
				throw new EOFException();
			buf.write( chunk, 0, n );
			remaining -= n;
		}
		return buf.toByteArray();
	}

	protected void sendReset()
	{
		try{
			out.writeByte( 2 );
			out.flush();
		} catch( IOException ex ){
			close();
		}
	}

	protected void sendExit()
	{
		try{
			out.writeByte( 3 );
			out.flush();
		} catch( IOException ex ){
			close();
		}
		close();
	}

	/**
	 * Closing the socket also makes the reader thread's next read fail, so close runs again.
	 * HeyCounter.unregister subtracts the count only while the client is still in its set, so the
	 * repeat leaves the total unchanged.
	 */
	private void close()
	{
		try{
			sock.close();
		} catch( IOException ex ){
			ex.printStackTrace();
		}
		System.out.println("connection closed:" + client.getID() );
		counter.unregister( client, currentCount );
		parent.unregister( this );
	}
}
