// Stand-in for the counter's button client, a separate program: java stubs/ButtonClient.java NAME [port]
// connects to the counter on this machine and joins with count 0. Each line typed is sent: a whole
// number as the new count, any other text as the new id. Reset (2) sends count 0; exit (3) ends it.

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ButtonClient
{
	private static DataOutputStream out;

	public static void main( String[] argv ) throws IOException
	{
		// 5000 is the counter's default port (HeyUtil.PORT).
		Socket sock = new Socket( "localhost", argv.length > 1 ? Integer.parseInt( argv[1] ) : 5000 );
		out = new DataOutputStream( sock.getOutputStream() );
		DataInputStream in = new DataInputStream( sock.getInputStream() );
		send( -1, argv[0], 0 );

		Thread t = new Thread( new Runnable(){
			public void run(){
				try{
					for( ; ; ){
						int cmd = in.read();
						if( cmd == 2 ){
							System.out.println( "reset" );
							send( 0, null, 0 );
						} else if( cmd == 3 || cmd < 0 ){
							System.out.println( cmd == 3 ? "exit" : "closed" );
							System.exit( 0 );
						}
					}
				} catch( IOException ex ){
					ex.printStackTrace();
					System.exit( 1 );
				}
			}
		});
		t.setDaemon( true );
		t.start();

		BufferedReader reader = new BufferedReader( new InputStreamReader( System.in ));
		for( String line; (line = reader.readLine()) != null; ){
			line = line.trim();
			if( line.matches( "-?[0-9]+" ))
				send( 0, null, Integer.parseInt( line ));
			else
				send( 1, line, 0 );
		}
		System.exit( 0 );
	}

	// Command -1 is the handshake: name, then count.
	private static synchronized void send( int cmd, String text, int count ) throws IOException
	{
		if( cmd >= 0 )
			out.writeByte( cmd );
		if( text != null ){
			byte [] b = text.getBytes( StandardCharsets.UTF_8 );
			out.writeInt( b.length );
			out.write( b );
		}
		if( cmd != 1 )
			out.writeInt( count );
		out.flush();
	}
}
