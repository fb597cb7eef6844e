/*
 * Draws one client's button from three parts: a button image, a digit from a nested CounterPanel,
 * and the client's name. When a count rises with animation on, it plays a voice, shows the pushed
 * image and starts a Swing timer. The timer's first tick, after 100 ms, restores the plain image
 * and stops the timer. resetSize must be called after ImageManager's sizes change, so the label
 * and digit pick up the new values.
 */
package hey.counter;

import hey.util.ImageManager;
import hey.util.VoicePlayer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

final class ButtonPanel extends JComponent implements ActionListener
{
	private CounterPanel counter;
	private JLabel usernameLabel;

	private Timer timer;
	private boolean imagePushed = false;

	ButtonPanel( String id )
	{
		timer = new Timer( -1, this );
		timer.setInitialDelay(100);

		counter = new CounterPanel();
		add( counter );

		usernameLabel = new JLabel( id );
		usernameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		usernameLabel.setFont( new Font("Cursive",Font.BOLD,ImageManager.fontSizeS ));
		// JComponent has no layout manager by default, so each child's location and size must be
		// set by hand from ImageManager.
		usernameLabel.setLocation( ImageManager.usernameLabelX, ImageManager.usernameLabelY );
		usernameLabel.setSize( ImageManager.usernameLabelWidth, ImageManager.usernameLabelHeight );
		usernameLabel.setForeground(Color.LIGHT_GRAY);
		add( usernameLabel );

		resetSize();
	}

	protected void resetSize()
	{
		setPreferredSize( new Dimension(
			ImageManager.buttonWidth, ImageManager.buttonHeight ));

		usernameLabel.setFont( new Font("Cursive",Font.BOLD,ImageManager.fontSizeS ));
		usernameLabel.setLocation( ImageManager.usernameLabelX, ImageManager.usernameLabelY );
		usernameLabel.setSize( ImageManager.usernameLabelWidth, ImageManager.usernameLabelHeight );

		counter.resetSize();
	}

	/**
	 * A zero change is dropped without touching the digit. A negative change updates the digit
	 * without animation.
	 */
	protected void setCount( int count, int changed, boolean animation )
	{
		if( changed == 0 )
			return;

		counter.setCount(count);
		if( changed>0 && animation )
			animateButton( animation );
	}

	protected void setID( String id )
	{
		usernameLabel.setText( id );
	}

	private void animateButton( boolean animation )
	{
		VoicePlayer.play( this );

		boolean prevState = imagePushed;
		imagePushed = true;
		if( imagePushed != prevState )
			repaint();

		// Stopping before starting restarts the 100 ms wait. A second increment while the button
		// is pushed therefore keeps the pushed image up for another full interval.
		timer.stop();
		timer.start();
	}

	public void actionPerformed( ActionEvent ev )
	{
		boolean prevState = imagePushed;
		imagePushed = false;
		if( imagePushed != prevState )
			repaint();

		timer.stop();
	}

	protected void paintComponent( Graphics g )
	{
		Image buttonIm = imagePushed?
			ImageManager.pushedImage : ImageManager.buttonImage;
		g.drawImage( buttonIm, 0, 0, this );
	}
}
