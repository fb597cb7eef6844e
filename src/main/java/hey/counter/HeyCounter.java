/*
 * Entry point and shared state: parses options, opens the window and starts the CounterServer
 * thread. ButtonServer threads report registrations, count changes, renames and disconnects here.
 * Each call first updates the client set and the running total, then forwards to HeyCounterFrame,
 * so the displayed total is read after the change. totalCount is the sum of all deltas received,
 * so it tracks the sum of the live clients' last counts.
 */
package hey.counter;

import hey.util.HeyUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class HeyCounter
{
	public static final String COMMAND = "java -jar heycounter.jar";
	private HeyCounterFrame counterFrame;
	private CounterServer counterServer;
	private Set buttons;
	private int totalCount = 0;

	//
	//	main
	//
	public static void main(String[] argv )
	{
		// Options are matched case-insensitively. Any other argument starting with '-', including
		// -h, prints usage and exits, and arguments without '-' are ignored.
		for(int i=0; i<argv.length; i++){
			String arg = argv[i].toLowerCase();
			if( arg.equals("-s") ){
				HeyUtil.silent = true;
			} else if( arg.equals("-n") ){
				HeyUtil.NODELAY = true;
			} else if( arg.equals("-p") ){
				// A -p with no value after it also prints usage and exits.
				if( ++i == argv.length ) usage();
				HeyUtil.PORT = Integer.parseInt(argv[i]);
				System.out.println("port #: " + HeyUtil.PORT );
			} else if( arg.startsWith("-") ){
				usage();
			}
		}

		HeyCounter cnt = new HeyCounter();
		cnt.start();
	}

	//
	//	non public
	//

	public static void usage()
	{
		usage(null);
	}

	public static void usage( String command )
	{
		if( command == null ) command = COMMAND;
		System.out.print("Usage: ");
		System.out.print( command );
		System.out.println(" [-h] [-s] [-n] [-p <port #>]");
		System.out.println("  -h\t\tdisplay this help and exit");
		System.out.println("  -s\t\tsilent");
		System.out.println("  -n\t\tnodelay");
		System.out.println("  -p <port #>\tport number");

		HeyUtil.exit(0);
	}

	private void start()
	{
		buttons = Collections.synchronizedSet(new HashSet());

		counterFrame = new HeyCounterFrame( this );

		counterServer = new CounterServer( this );
		Thread t = new Thread(counterServer);
		t.setName( "CounterServer" );
		// A non-daemon thread keeps the JVM running after main returns; the per-connection daemon
		// threads do not.
		t.setDaemon(false);
		t.start();
	}

	//
	//	non public
	//
	protected ClientButton register( String id )
	{
		ClientButton client = new ClientButton( id, 0 );

		buttons.add( client );
		System.out.println("register: " + totalCount );
		counterFrame.register( client );
		return client;
	}

	protected void unregister( ClientButton client, int count )
	{
		if( buttons.remove( client ) ){
			// Subtracting the client's last count removes its whole contribution, because the
			// deltas added for it sum to that count.
			synchronized(this){ totalCount -= count; }
			System.out.println("unregister: " + totalCount );
			counterFrame.unregister( client );
		}
	}

	protected void setCount( ClientButton client, int count, int changed )
	{
		// Updates after registration animate the button; only the first count, sent at
		// registration, has animation off.
		setCount( client, count, changed, true );
	}

	protected void setCount( ClientButton client, int count, int changed, boolean animation )
	{
		if( client != null ){
			client.setCount( count );
			synchronized(this){ totalCount += changed; }
			System.out.println("setCount(" + client.getID() + ", " + count + ")");
			System.out.println("  total:" + totalCount );
			counterFrame.setCount( client, count, changed, animation );
		} else
			HeyUtil.fatal( "Counter for an unknown id updated: " + client.getID() );
	}

	protected void setID( ClientButton client, String id )
	{
		client.setID( id );
		counterFrame.setID( client, id );
	}

	protected void sendReset()
	{
		counterServer.sendReset();
	}

	protected void sendExit()
	{
		counterServer.sendExit();
		HeyUtil.quit(counterFrame,0);
	}

	protected int getNumberOfButtons()
	{
		return buttons.size();
	}

	protected int getTotalCount()
	{
		return totalCount;
	}
}
