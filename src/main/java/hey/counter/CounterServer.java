/*
 * Accepts client connections on HeyUtil.PORT without end, starting a ButtonServer on a daemon
 * thread for each and tracking it in a synchronized set. Reset and exit are broadcast to every
 * tracked ButtonServer. Each server removes itself through unregister when its connection closes.
 * A failure to open the port or to accept a connection ends the program with status 1.
 */
package hey.counter;

import hey.util.HeyUtil;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class CounterServer implements Runnable
{
	private HeyCounter counter;
	private Set buttonServers;

	//
	//	constructor
	//
	public CounterServer( HeyCounter counter )
	{
		this.counter = counter;
		buttonServers = Collections.synchronizedSet(new HashSet());
	}

	//
	//	implements Runnable
	//
	public void run()
	{
		ServerSocket ss = null;

		try{
			ss = new ServerSocket( HeyUtil.PORT );
			ss.setReuseAddress( true );
		} catch( Exception ex ){
			ex.printStackTrace();
			HeyUtil.exit(1);
		}

		for( ; ; ){
			Socket sock = null;
			try{
				System.out.println("listening...");
				sock = ss.accept();
				// NODELAY is set by the -n option and disables Nagle's algorithm, so the small
				// one-byte messages go out at once.
				if( HeyUtil.NODELAY ) sock.setTcpNoDelay(true);
				System.out.println("accept.");
				ButtonServer server = new ButtonServer( counter, this, sock );
				buttonServers.add(server);
				Thread t = new Thread(server);
				t.setName( "ButtonServer" );
				t.setDaemon(true);	//	when all non-daemon are finished
				t.start();
			} catch( Exception e ){
				e.printStackTrace();
				HeyUtil.exit(1);
				return;
			}
		}
	}
	
	protected void unregister( ButtonServer server )
	{
		buttonServers.remove( server );
	}

	protected void sendReset()
	{
		// A failed write closes its connection, which leaves the set, so a copy is iterated.
		Iterator iter = new ArrayList( buttonServers ).iterator();

		while( iter.hasNext() ){
			ButtonServer server = (ButtonServer) iter.next();
			server.sendReset();
		}
	}

	protected void sendExit()
	{
		ButtonServer [] arr = null;
		// The set is copied under its own lock because each sendExit closes its connection and
		// removes that server from the set while the loop runs.
		synchronized( buttonServers ){
			arr = new ButtonServer[buttonServers.size()];
			buttonServers.toArray(arr);
		}

		for( int i=0; i<arr.length; i++ ){
			ButtonServer server = arr[i];
			server.sendExit();
		}
	}
}
