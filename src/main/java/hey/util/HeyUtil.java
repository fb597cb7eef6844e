package hey.util;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JOptionPane;

/**
 * Settings read from the command line, the menus' choices, and the ways the program ends.
 */
public final class HeyUtil
{
	public static int PORT = 5000;
	public static boolean NODELAY = false;
	public static boolean silent = false;

	public static final String [] supportedScales = { "0.5", "1.0", "1.5", "2.0" };

	// Class name and menu name; a class that is absent gets no menu entry.
	public static final String [][] lookAndFeels = {
		{ "javax.swing.plaf.metal.MetalLookAndFeel", "Metal" },
		{ "javax.swing.plaf.nimbus.NimbusLookAndFeel", "Nimbus" },
		{ "com.sun.java.swing.plaf.motif.MotifLookAndFeel", "Motif" },
		{ "com.sun.java.swing.plaf.gtk.GTKLookAndFeel", "GTK+" },
		{ "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", "Windows" },
		{ "com.apple.laf.AquaLookAndFeel", "Mac OS X" },
	};

	//
	//	public
	//
	public static void exit( int status )
	{
		System.exit( status );
	}

	public static void quit( Window window, int status )
	{
		window.dispose();
		exit( status );
	}

	public static void fatal( String message )
	{
		System.err.println( "fatal: " + message );
		exit( 1 );
	}

	public static void showMessage( Component parent, String message )
	{
		JOptionPane.showMessageDialog( parent, message );
	}
}
