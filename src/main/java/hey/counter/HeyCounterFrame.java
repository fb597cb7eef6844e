/*
 * Main window with four regions. A File menu and toolbar hold reset, quit and exit-all; further
 * menus cover scale, look and feel, and audio device. The client buttons sit in the centre and a
 * total label at the bottom. HeyCounter calls register, unregister and setCount after updating its
 * own state, so updateTotalLabel reads the new values before the matching panel changes. Rescaling
 * changes ImageManager's shared sizes first, then has every component re-read them.
 */
package hey.counter;

import hey.util.HeyUtil;
import hey.util.ImageManager;
import hey.util.VoicePlayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.sound.sampled.Mixer;
import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

final class HeyCounterFrame extends JFrame
{
	HeyCounter counter;
	ButtonsFrame buttonsFrame;
	JLabel totalLabel;

	HeyCounterFrame( HeyCounter counter )
	{
		this.counter = counter;

		setBackground(Color.BLACK);
		initComponents();
		setTitle("Hey Counter in Java");
		// Closing the window ends the JVM, including the non-daemon server thread, without sending
		// exit to clients.
		setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		pack();
		setVisible(true);
	}

	//
	//	non public
	//

	protected void rescale( double ratio )
	{
		// ImageManager's sizes must change before the components reset, since each reset reads
		// them. pack then resizes the window to the new preferred sizes.
		ImageManager.setScale( ratio );

		buttonsFrame.resetSize();
		totalLabel.setFont( new Font("Cursive",Font.BOLD,ImageManager.fontSizeL ));
		totalLabel.setPreferredSize( new Dimension( ImageManager.totalLabelWidth, ImageManager.totalLabelHeight ));
		pack();
		repaint();
	}

	private void initComponents()
	{
		// Each action object is shared by the menu and the toolbar, so both trigger the same
		// handler.
		ResetAction resetAction=new ResetAction();
		AboutAction aboutAction=new AboutAction();
		QuitAction quitAction=new QuitAction();
		KillAllAction killAllAction=new KillAllAction();

		Container cp=getContentPane();
		cp.setLayout( new BorderLayout() );

		JMenu menuFile=new JMenu("File");
		menuFile.add(resetAction);
		menuFile.addSeparator();
		menuFile.add(aboutAction);
		menuFile.addSeparator();
		menuFile.add(quitAction);
		menuFile.add(killAllAction);

		JMenu menuRescale = new JMenu("Scale");
		for( int i=0; i<HeyUtil.supportedScales.length; i++ ){
			String sScale = HeyUtil.supportedScales[i];
			double scale = 1.0;
			// An entry that does not parse as a number still gets a menu item, with scale 1.0.
			try{ scale = Double.parseDouble(sScale); } catch(Exception ex){}
			menuRescale.add( new RescaleAction( sScale, scale ));
		}

		JMenu menuLookAndFeel = new JMenu("Look & Feel");
		for( int i=0; i<HeyUtil.lookAndFeels.length; i++ ){
			String className = HeyUtil.lookAndFeels[i][0];
			String name = HeyUtil.lookAndFeels[i][1];

			// Only look-and-feel classes that can be loaded get a menu entry.
			try{ Class.forName(className); } catch(ClassNotFoundException ex) {
				continue;
			}
			menuLookAndFeel.add( new LFAction(this,name,className));
		}

		JMenu menuAudioDevice = new JMenu("Audio Device");
		Mixer.Info [] mInfo = VoicePlayer.getMixerInfos();
		for( int i=0; i<mInfo.length; i++ ){
			// The item's index into the mixer array is what VoicePlayer receives on selection, so
			// it must match the order of getMixerInfos.
			menuAudioDevice.add( new AudioDeviceAction(mInfo[i].getName(),i));
		}

		JMenuBar menuBar=new JMenuBar();
		menuBar.add(menuFile);
		menuBar.add(menuRescale);
		menuBar.add(menuLookAndFeel);
		menuBar.add(menuAudioDevice);
		setJMenuBar(menuBar);

		JToolBar toolBar=new JToolBar();
		toolBar.add(resetAction);
		toolBar.add(quitAction);
		toolBar.add(killAllAction);
		cp.add(toolBar,BorderLayout.NORTH);

		buttonsFrame = new ButtonsFrame( this );
		cp.add(buttonsFrame,BorderLayout.CENTER);

		totalLabel = new JLabel();
		totalLabel.setHorizontalAlignment(SwingConstants.CENTER);
		totalLabel.setFont( new Font("Cursive",Font.BOLD,ImageManager.fontSizeL ));
		totalLabel.setPreferredSize( new Dimension( ImageManager.totalLabelWidth, ImageManager.totalLabelHeight ));
		updateTotalLabel();
		cp.add(totalLabel,BorderLayout.SOUTH);
	}

	protected void register( ClientButton client )
	{
		updateTotalLabel();
		buttonsFrame.register( client );
		repaint();
	}

	protected void unregister( ClientButton client )
	{
		updateTotalLabel();
		buttonsFrame.unregister(client);
		repaint();
	}

	protected void setCount( ClientButton client, int count, int changed, boolean animation )
	{
		updateTotalLabel();
		buttonsFrame.setCount( client, count, changed, animation );
	}

	protected void setID( ClientButton client, String id )
	{
		buttonsFrame.setID( client, id );
	}

	private synchronized void updateTotalLabel()
	{
		int total = counter.getTotalCount();
		// Example: three buttons and a total of 7 give the text "7 / 60" followed by two fixed
		// characters. The method is synchronized, so calls from different threads do not
		// interleave their label updates.
		int max = 20 * counter.getNumberOfButtons();

		totalLabel.setText( total + " / " + max + " " + '\u3078' + '\u3047');
	}


	//
	//	actions
	//
	private class AboutAction extends AbstractAction
	{
		AboutAction(){ super("About"); }
		public void actionPerformed(ActionEvent e){
			HeyUtil.showMessage( HeyCounterFrame.this,
				"Hey Button in Java   (Feb 21, 2004)" + '\n' +
				"Program by Example Author   http://author.example/" + '\n' +
				"3D Model by Example Modeler          http://modeler.example/t"	);
		}
	}

	private class QuitAction extends AbstractAction
	{
		QuitAction(){ super("Quit"); }
		public void actionPerformed(ActionEvent e){ HeyUtil.quit(HeyCounterFrame.this,0); }
	}

	private class KillAllAction extends AbstractAction
	{
		KillAllAction(){ super("ExitAll"); }
		public void actionPerformed(ActionEvent e){ 
			// Tells every client to exit, then quits this program as well.
			HeyCounterFrame.this.counter.sendExit();
		}
	}

	private class ResetAction extends AbstractAction
	{
		ResetAction(){ super("Reset"); }
		public void actionPerformed(ActionEvent e){
			// Sends the reset byte to every client. Counts here change only when clients later
			// report new values.
			HeyCounterFrame.this.counter.sendReset();
		}
	}

	public class LFAction extends AbstractAction
	{
		private Window windowToBeUpdated;
		private String classLF;

		LFAction( Window windowToBeUpdated, String name, String classLF ){
			super(name);
			this.windowToBeUpdated = windowToBeUpdated;
			this.classLF = classLF;
		}
		public void actionPerformed(ActionEvent e){
			try{
				UIManager.setLookAndFeel( classLF );
				// Components already built keep the old look until the tree is updated. pack then
				// fits the window to the new sizes.
				SwingUtilities.updateComponentTreeUI(windowToBeUpdated);
				windowToBeUpdated.pack();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	public class RescaleAction extends AbstractAction
	{
		private double scale;
		RescaleAction( String name, double scale ){
			super(name);
			this.scale = scale;
		}
		public void actionPerformed(ActionEvent e){
			HeyCounterFrame.this.rescale( this.scale );
		}
	}

	public class AudioDeviceAction extends AbstractAction
	{
		private int mixerIndex;
		AudioDeviceAction( String name, int mixerIndex ){
			super(name);
			this.mixerIndex = mixerIndex;
		}
		public void actionPerformed(ActionEvent e){
			VoicePlayer.setMixerIndex( this.mixerIndex );
		}
	}
}
