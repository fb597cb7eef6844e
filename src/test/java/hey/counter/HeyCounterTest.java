/*
 * Drives the counter end to end through its socket protocol and its Swing menus. start() runs one
 * counter inside this JVM and finds its window. Each test then opens Client sockets, writes
 * protocol bytes, and polls the total label or the panels with await, because the counter's
 * connection threads and the event thread update them later. closeClients ends every test by
 * closing its sockets and waiting for an empty total. Child JVMs run this class's main, which
 * clicks the File items named on its stdin.
 */
package hey.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hey.util.HeyUtil;
import hey.util.ImageManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the counter once as its main does, with -s and a free port, and speaks the protocol to
 * it as its clients do. The jobs that end the process run it as a child process.
 */
public class HeyCounterTest
{
	/**
	 * Suffix that the total label carries after its numbers; awaitTotal appends it, so callers
	 * pass only text such as "3 / 20".
	 */
	static final String HEY = " " + '\u3078' + '\u3047';
	static int port;
	static HeyCounterFrame frame;
	/**
	 * An instance field: JUnit 4 builds a new test object for each test, so this holds only the
	 * current test's sockets.
	 */
	List<Client> clients = new ArrayList<>();

	@BeforeClass
	public static void start() throws Exception
	{
		port = freePort();
		// The counter lives in this JVM for the whole class, so static state such as
		// HeyUtil.silent and ImageManager's scale carries from test to test; the tests that change
		// it put it back.
		HeyCounter.main( new String[]{ "-s", "-p", "" + port } );
		frame = findFrame();
	}

	// The child process: the counter, and a click on the File menu's item named by each input line.
	public static void main( String[] argv ) throws Exception
	{
		HeyCounter.main( argv );
		frame = findFrame();
		BufferedReader in = new BufferedReader( new InputStreamReader( System.in ));
		// Each line is the text of a File item, such as "ExitAll"; invokeAndWait clicks it on the
		// event thread and waits before the next line is read.
		for( String line; (line = in.readLine()) != null; )
			SwingUtilities.invokeAndWait( item( "File", line )::doClick );
	}

	@After
	public void closeClients() throws Exception
	{
		for( Client c : clients )
			c.sock.close();
		awaitTotal( "0 / 0" );
	}

	//
	//	jobs
	//
	@Test
	public void helpPrintsUsageAndExitsZero() throws Exception
	{
		Process p = child( "-h" );
		assertTrue( p.waitFor( 20, TimeUnit.SECONDS ));
		assertEquals( 0, p.exitValue() );
		assertTrue( new String( p.getInputStream().readAllBytes() ).contains(
			"Usage: java -jar heycounter.jar [-h] [-s] [-n] [-p <port #>]" ));
	}

	@Test
	public void clientJoinsWithItsNameAndCount() throws Exception
	{
		new Client( port ).join( "alice", 3 );
		awaitTotal( "3 / 20" );
		await( () -> idLabels().equals( List.of( "alice" )));
	}

	@Test
	public void countsAddTheirDifferenceAndUnknownCommandsAreSkipped() throws Exception
	{
		Client c = new Client( port ).join( "alice", 5 );
		new Client( port ).join( "bob", 2 );
		awaitTotal( "7 / 40" );
		// The total moves by the change in alice's count: 7 - 5 adds 2, giving 9, and then 4 - 7
		// takes 3, giving 6.
		c.count( 7 );
		awaitTotal( "9 / 40" );
		c.count( 4 );
		awaitTotal( "6 / 40" );
		assertTrue( counts().contains( 4 ));

		// A command byte the counter does not know, sent with no payload. The next byte, 0, must
		// still be read as a count command, so alice becomes 6 and the total 6 + 2 = 8.
		c.out.writeByte( 9 );
		c.count( 6 );
		awaitTotal( "8 / 40" );
	}

	@Test
	public void idChangesTheLabelAndANegativeLengthDropsTheClient() throws Exception
	{
		Client c = new Client( port ).join( "alice", 2 );
		c.id( "bob" );
		await( () -> idLabels().equals( List.of( "bob" )));

		c.out.writeByte( 1 );
		// An id command whose length is -1. The counter is expected to close the socket, which
		// read sees as end of stream (-1) rather than a 10-second timeout.
		c.out.writeInt( -1 );
		c.out.flush();
		assertEquals( -1, c.in.read() );
		awaitTotal( "0 / 0" );
		await( () -> idLabels().isEmpty() );
	}

	@Test
	public void disconnectTakesThePanelAndItsCountAway() throws Exception
	{
		new Client( port ).join( "alice", 3 );
		Client b = new Client( port ).join( "bob", 4 );
		awaitTotal( "7 / 40" );
		b.sock.close();
		awaitTotal( "3 / 20" );
		await( () -> idLabels().equals( List.of( "alice" )));
	}

	@Test
	public void resetFromMenuAndToolbarReachesEveryClient() throws Exception
	{
		Client a = new Client( port ).join( "alice", 1 );
		Client b = new Client( port ).join( "bob", 1 );
		awaitTotal( "2 / 40" );
		SwingUtilities.invokeAndWait( item( "File", "Reset" )::doClick );
		assertEquals( 2, a.in.read() );
		assertEquals( 2, b.in.read() );

		// The toolbar is the content pane's first component, and its first button is expected to
		// send the same reset byte, 2.
		JToolBar toolBar = (JToolBar) frame.getContentPane().getComponent( 0 );
		SwingUtilities.invokeAndWait( ((AbstractButton) toolBar.getComponent( 0 ))::doClick );
		assertEquals( 2, a.in.read() );
		assertEquals( 2, b.in.read() );
	}

	@Test
	public void resetGoesOnPastConnectionsThatFailToWrite() throws Exception
	{
		Client a = new Client( port ).join( "alice", 1 );
		Client b = new Client( port ).join( "bob", 0 );
		Client c = new Client( port ).join( "carol", 0 );
		awaitTotal( "1 / 60" );
		// The FutureTask wraps the click so that get below can wait with a time limit and rethrow
		// any exception the reset throws on the event thread.
		FutureTask<Void> reset = new FutureTask<>( item( "File", "Reset" )::doClick, null );
		// Their connection threads wait on the counter, so the reset finds their sockets reset first.
		synchronized( frame.counter ){
			b.count( 0 );
			c.count( 0 );
			// Both connection threads must be stuck on the counter's monitor before the sockets
			// close, so that neither reads the close before the reset tries to write.
			await( () -> blocked( "ButtonServer" ) == 2 );
			for( Client x : List.of( b, c )){
				// A linger of 0 makes close send a TCP reset instead of an orderly end of stream.
				x.sock.setSoLinger( true, 0 );
				x.sock.close();
			}
			SwingUtilities.invokeLater( reset );
			// Waits until the reset has finished or the event thread is blocked on the monitor,
			// and then releases the monitor so every thread can go on.
			await( () -> reset.isDone() || blocked( "AWT-EventQueue" ) == 1 );
		}
		reset.get( 10, TimeUnit.SECONDS );
		assertEquals( 2, a.in.read() );
		// Only alice's panel remains: bob and carol are expected to be dropped, leaving "1 / 20".
		awaitTotal( "1 / 20" );
	}

	@Test
	public void exitAllTellsEveryClientAndEndsTheProcess() throws Exception
	{
		int childPort = freePort();
		Process p = child( "-s", "-p", "" + childPort );
		StringBuffer output = new StringBuffer();
		Thread reader = new Thread( () -> {
			try{
				InputStream in = p.getInputStream();
				for( int b; (b = in.read()) >= 0; )
					output.append( (char) b );
			} catch( IOException ex ){}
		});
		reader.start();

		try{
			Client good = new Client( childPort ).join( "alice", 1 );
			// A client whose handshake fails is never registered, and must not stop the exit.
			Client bad = new Client( childPort );
			// A handshake whose name length is -1, which the child is expected to report as
			// "invalid length: -1".
			bad.out.writeInt( -1 );
			bad.out.flush();
			await( () -> output.indexOf( "connected: alice" ) >= 0 && output.indexOf( "invalid length: -1" ) >= 0 );

			p.getOutputStream().write( "ExitAll\n".getBytes() );
			p.getOutputStream().flush();
			// Byte 3 tells the client to exit, and end of stream (-1) follows as the connection
			// closes.
			assertEquals( 3, good.in.read() );
			assertEquals( -1, good.in.read() );
			assertTrue( output.toString(), p.waitFor( 20, TimeUnit.SECONDS ));
			assertEquals( 0, p.exitValue() );
		} finally {
			// Ends the child even when an assertion fails, so no counter process outlives the
			// test.
			p.destroyForcibly();
		}
	}

	@Test
	public void scaleResizesPanelsDigitAndLabels() throws Exception
	{
		new Client( port ).join( "alice", 0 );
		await( () -> panels().size() == 1 );
		ButtonPanel panel = panels().get( 0 );
		Dimension size = panel.getPreferredSize();
		int digitWidth = panel.getComponent( 0 ).getWidth();
		int idFont = panel.getComponent( 1 ).getFont().getSize();
		int totalFont = frame.totalLabel.getFont().getSize();
		try{
			SwingUtilities.invokeAndWait( item( "Scale", "2.0" )::doClick );
			// Every base size is a whole number, so a ratio of 2.0 doubles each size exactly, with
			// no rounding.
			assertEquals( new Dimension( size.width * 2, size.height * 2 ), panel.getPreferredSize() );
			assertEquals( size.width * 2, ImageManager.buttonImage.getWidth( null ));
			assertEquals( digitWidth * 2, panel.getComponent( 0 ).getWidth() );
			assertEquals( idFont * 2, panel.getComponent( 1 ).getFont().getSize() );
			assertEquals( totalFont * 2, frame.totalLabel.getFont().getSize() );
			assertEquals( frame.getPreferredSize(), frame.getSize() );
		} finally {
			// Puts the scale back to 1.0, because ImageManager's sizes are static and later tests
			// read them.
			SwingUtilities.invokeAndWait( item( "Scale", "1.0" )::doClick );
		}
	}

	@Test
	public void lookAndFeelMenuListsThePresentOnesAndSwitches() throws Exception
	{
		List<String> names = itemNames( "Look & Feel" );
		assertTrue( names.toString(), names.containsAll( List.of( "Metal", "Nimbus" )));
		// Entries exist only for look-and-feel classes that load, and Aqua ships only with macOS,
		// so this assumes another system.
		assertFalse( names.contains( "Mac OS X" ));
		try{
			SwingUtilities.invokeAndWait( item( "Look & Feel", "Nimbus" )::doClick );
			assertEquals( "Nimbus", UIManager.getLookAndFeel().getName() );
			// Nimbus is built on Synth, so the label's UI delegate is expected to be a Synth class
			// once the switch has updated the frame.
			assertTrue( frame.totalLabel.getUI().getClass().getName().contains( "Synth" ));
		} finally {
			SwingUtilities.invokeAndWait( item( "Look & Feel", "Metal" )::doClick );
		}
	}

	@Test
	public void aboutShowsTheAboutText() throws Exception
	{
		// invokeLater rather than invokeAndWait: the dialog is modal, so the click does not return
		// until the await below disposes it.
		SwingUtilities.invokeLater( item( "File", "About" )::doClick );
		await( () -> {
			for( Window w : Window.getWindows() ){
				if( w instanceof JDialog && w.isShowing() ){
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent( 0 );
					w.dispose();
					return pane.getMessage().toString().startsWith( "Hey Button in Java" );
				}
			}
			return false;
		});
	}

	@Test
	public void voicePlaysOnTheChosenDeviceUnlessSilent() throws Exception
	{
		List<String> devices = itemNames( "Audio Device" );
		assertTrue( devices.toString(), devices.containsAll( List.of( "Stand-in Device A", "Stand-in Device B" )));
		SwingUtilities.invokeAndWait( ((JMenuItem) menu( "Audio Device" ).getMenuComponent( 1 ))::doClick );

		PrintStream stdout = System.out;
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		System.setOut( new PrintStream( played, true ));
		try{
			HeyUtil.silent = false;
			Client c = new Client( port ).join( "alice", 0 );
			c.count( 1 );
			await( () -> played.toString().contains( devices.get( 1 ) + " played 4410 frames" ));

			HeyUtil.silent = true;
			c.count( 2 );
			awaitTotal( "2 / 20" );
			Thread.sleep( 500 );
			// Silent mode must skip play, so exactly one " played " report appears; the sleep
			// gives a wrongly started player time to print.
			assertEquals( 1, played.toString().split( " played " ).length - 1 );
		} finally {
			HeyUtil.silent = true;
			System.setOut( stdout );
		}
	}

	//
	//	a client, speaking the protocol
	//
	class Client
	{
		Socket sock;
		DataInputStream in;
		DataOutputStream out;

		Client( int port ) throws Exception
		{
			long end = System.currentTimeMillis() + 20000;
			// The counter listens once its server thread is up, a little after main returns.
			while( sock == null ){
				try{
					sock = new Socket( "localhost", port );
				} catch( ConnectException ex ){
					if( System.currentTimeMillis() > end ) throw ex;
					Thread.sleep( 50 );
				}
			}
			// Ten seconds, so a read that gets no byte throws SocketTimeoutException instead of
			// hanging the test.
			sock.setSoTimeout( 10000 );
			in = new DataInputStream( sock.getInputStream() );
			out = new DataOutputStream( sock.getOutputStream() );
			clients.add( this );
		}

		Client join( String name, int count ) throws IOException
		{
			// The handshake has no command byte: it sends the name as text and then the starting
			// count.
			text( name );
			out.writeInt( count );
			out.flush();
			return this;
		}

		void count( int count ) throws IOException
		{
			out.writeByte( 0 );
			out.writeInt( count );
			out.flush();
		}

		void id( String id ) throws IOException
		{
			out.writeByte( 1 );
			text( id );
			out.flush();
		}

		void text( String s ) throws IOException
		{
			byte [] b = s.getBytes( "UTF-8" );
			// The length counts UTF-8 bytes, not characters, and is written as four big-endian
			// bytes ahead of them.
			out.writeInt( b.length );
			out.write( b );
		}
	}

	//
	//	helpers
	//
	static int freePort() throws IOException
	{
		try( ServerSocket ss = new ServerSocket( 0 )){
			return ss.getLocalPort();
		}
	}

	static Process child( String... args ) throws IOException
	{
		List<String> command = new ArrayList<>( List.of( System.getProperty( "java.home" ) + "/bin/java",
			"-cp", System.getProperty( "java.class.path" ), HeyCounterTest.class.getName() ));
		command.addAll( List.of( args ));
		// Runs this class's main in a new JVM on the same class path; stderr is merged into
		// stdout, so one reader sees both.
		return new ProcessBuilder( command ).redirectErrorStream( true ).start();
	}

	static HeyCounterFrame findFrame()
	{
		for( Frame f : Frame.getFrames() ){
			if( f instanceof HeyCounterFrame ) return (HeyCounterFrame) f;
		}
		throw new AssertionError( "no counter window" );
	}

	static JMenu menu( String name )
	{
		for( int i=0; i<frame.getJMenuBar().getMenuCount(); i++ ){
			if( frame.getJMenuBar().getMenu( i ).getText().equals( name )) return frame.getJMenuBar().getMenu( i );
		}
		throw new AssertionError( "no menu " + name );
	}

	static List<String> itemNames( String menu )
	{
		List<String> names = new ArrayList<>();
		JMenu m = menu( menu );
		for( int i=0; i<m.getItemCount(); i++ )
			names.add( m.getItem( i ) == null ? null : m.getItem( i ).getText() );
		return names;
	}

	static JMenuItem item( String menu, String name )
	{
		// A name that is not listed gives index -1, which JMenu.getItem rejects with
		// IllegalArgumentException.
		return menu( menu ).getItem( itemNames( menu ).indexOf( name ));
	}

	static List<ButtonPanel> panels()
	{
		List<ButtonPanel> panels = new ArrayList<>();
		for( Component c : frame.buttonsFrame.getComponents() )
			panels.add( (ButtonPanel) c );
		return panels;
	}

	static List<String> idLabels()
	{
		List<String> ids = new ArrayList<>();
		for( ButtonPanel p : panels() )
			ids.add( ((JLabel) p.getComponent( 1 )).getText() );
		return ids;
	}

	static List<Integer> counts()
	{
		List<Integer> counts = new ArrayList<>();
		for( ButtonPanel p : panels() )
			counts.add( ((CounterPanel) p.getComponent( 0 )).getCount() );
		return counts;
	}

	static long blocked( String thread )
	{
		return Thread.getAllStackTraces().keySet().stream().filter(
			t -> t.getName().startsWith( thread ) && t.getState() == Thread.State.BLOCKED ).count();
	}

	static void awaitTotal( String total ) throws Exception
	{
		await( () -> frame.totalLabel.getText().equals( total + HEY ));
	}

	static void await( Callable<Boolean> condition ) throws Exception
	{
		for( long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep( 20 )){
			if( System.currentTimeMillis() > end ) fail( "timed out; total label: " + frame.totalLabel.getText() );
		}
	}
}
