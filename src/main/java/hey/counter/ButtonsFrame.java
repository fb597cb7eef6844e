/*
 * Holds one ButtonPanel per registered client in a FlowLayout panel, keyed by ClientButton in a
 * synchronized map. Calls for a client without a panel are ignored. Adding or removing a panel
 * repacks the enclosing frame, so the window grows or shrinks to fit.
 */
package hey.counter;

import java.awt.Container;
import java.awt.FlowLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;

final class ButtonsFrame extends JPanel
{
	Map buttonsMap;
	HeyCounterFrame counterFrame;
	Container contentPane;

	ButtonsFrame( HeyCounterFrame counterFrame )
	{
		this.counterFrame = counterFrame;

		buttonsMap = Collections.synchronizedMap(new HashMap());
		setLayout( new FlowLayout() );
	}

	//
	//	non public
	//

	protected void register( ClientButton client )
	{
		ButtonPanel panel = new ButtonPanel( client.getID() );
		buttonsMap.put( client, panel );
		add( panel );
		counterFrame.pack();
		counterFrame.repaint();
	}

	protected void unregister( ClientButton client )
	{
		ButtonPanel panel = (ButtonPanel) buttonsMap.remove( client );
		if( panel != null ){
			remove( panel );
			counterFrame.pack();
			counterFrame.repaint();
		}
	}

	protected void setCount( ClientButton client, int count, int changed, boolean animation )
	{
		ButtonPanel panel = (ButtonPanel) buttonsMap.get( client );
		if( panel == null )
			return;

		// A zero change is dropped here, so a panel's digit moves only when the count actually
		// changed.
		if( changed != 0 )
			panel.setCount( count, changed, animation );
	}

	protected void setID( ClientButton client, String id )
	{
		ButtonPanel panel = (ButtonPanel) buttonsMap.get( client );
		if( panel != null )
			panel.setID( id );
	}

	/**
	 * Each panel re-reads ImageManager's current sizes. The caller packs the frame afterwards.
	 */
	protected void resetSize()
	{
		Collection c = buttonsMap.values();

		for( Iterator itr=c.iterator(); itr.hasNext(); ){
			ButtonPanel panel = (ButtonPanel) itr.next();
			panel.resetSize();
		}
	}
}
