package hey.util;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays the voice on the chosen audio device, or on the system's default one until a device is
 * chosen.
 */
public final class VoicePlayer
{
	private static AudioFormat format;
	private static byte [] voice;
	private static DataLine.Info lineInfo;
	private static Mixer.Info [] mixerInfos;
	private static int mixerIndex = -1;

	static {
		ArrayList list = new ArrayList();
		try{
			AudioInputStream in = AudioSystem.getAudioInputStream(
				new BufferedInputStream( VoicePlayer.class.getResourceAsStream( "voice.wav" )));
			format = in.getFormat();
			voice = in.readAllBytes();
			lineInfo = new DataLine.Info( SourceDataLine.class, format );

			// Only the devices that have a line for the voice's format.
			Mixer.Info [] all = AudioSystem.getMixerInfo();
			for( int i=0; i<all.length; i++ ){
				if( AudioSystem.getMixer( all[i] ).isLineSupported( lineInfo ))
					list.add( all[i] );
			}
		} catch( Exception ex ){
			ex.printStackTrace();
		}
		mixerInfos = (Mixer.Info []) list.toArray( new Mixer.Info[list.size()] );
	}

	//
	//	public
	//
	public static Mixer.Info [] getMixerInfos()
	{
		return mixerInfos;
	}

	public static void setMixerIndex( int index )
	{
		mixerIndex = index;
	}

	/**
	 * Plays the voice once on a thread of its own, so the caller does not wait for it.
	 */
	public static void play( Component component )
	{
		if( HeyUtil.silent )
			return;

		Thread t = new Thread( new Runnable(){
			public void run(){
				try{
					SourceDataLine line = (SourceDataLine)( mixerIndex < 0 ?
						AudioSystem.getLine( lineInfo ) :
						AudioSystem.getMixer( mixerInfos[mixerIndex] ).getLine( lineInfo ));
					line.open( format );
					line.start();
					line.write( voice, 0, voice.length );
					line.drain();
					line.close();
				} catch( Exception ex ){
					ex.printStackTrace();
				}
			}
		});
		t.setName( "VoicePlayer" );
		t.setDaemon( true );
		t.start();
	}
}
