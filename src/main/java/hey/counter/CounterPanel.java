/*
 * Shows a single number as one of ImageManager's digit images, placed inside its parent by
 * explicit bounds.
 */
package hey.counter;

import hey.util.ImageManager;

import java.awt.Graphics;

import javax.swing.JComponent;

final class CounterPanel extends JComponent
{
	int counter;

	//
	//	constructor
	//

	CounterPanel()
	{
		resetSize();
		counter = 0;
	}

	//
	//	non public
	//

	protected void resetSize()
	{
		setSize( ImageManager.counterWidth, ImageManager.counterHeight );
		setLocation( ImageManager.counterXinCounter, ImageManager.counterYinCounter );
	}

	protected void setCount( int count )
	{
		synchronized( this ){ counter = count; }
		repaint();
	}

	protected int getCount()
	{
		return counter;
	}

	protected void paintComponent( Graphics g )
	{
		// Only values from 0 to numImages.length - 1 are drawn. For any other count, including a
		// negative one, the panel stays blank.
		int index = counter;
		if( index < 0 || index >= ImageManager.numImages.length )
			return;
		g.drawImage( ImageManager.numImages[index], 0, 0, this );
	}
}
