// Stand-in for a sound device, for machines without a sound card: two named devices whose line
// takes any PCM sound, plays nothing, and prints which device played how many frames. Registered
// through META-INF/services beside this file, so it is found only when that is on the class path.

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class StandInMixerProvider extends MixerProvider
{
	private static final Mixer.Info [] INFOS = { info( "Stand-in Device A" ), info( "Stand-in Device B" ) };

	private static Mixer.Info info( String name )
	{
		return new Mixer.Info( name, "stubs", "stand-in sound device", "1.0" ){};
	}

	public Mixer.Info [] getMixerInfo()
	{
		return INFOS.clone();
	}

	public Mixer getMixer( Mixer.Info info )
	{
		for( int i=0; i<INFOS.length; i++ ){
			if( INFOS[i] == info )
				return new Device( info );
		}
		throw new IllegalArgumentException( "not a stand-in device: " + info );
	}

	//
	//	Line members that the device and its line share
	//
	abstract static class StandInLine implements Line
	{
		boolean open = false;
		public void open(){ open = true; }
		public void close(){ open = false; }
		public boolean isOpen(){ return open; }
		public Control [] getControls(){ return new Control[0]; }
		public boolean isControlSupported( Control.Type type ){ return false; }
		public Control getControl( Control.Type type ){ throw new IllegalArgumentException( "no controls" ); }
		/**
		 * Listeners are ignored, so no OPEN, START, STOP or CLOSE events reach them, unlike Java
		 * Sound lines.
		 */
		public void addLineListener( LineListener listener ){}
		public void removeLineListener( LineListener listener ){}
	}

	//
	//	the device
	//
	static class Device extends StandInLine implements Mixer
	{
		private Mixer.Info info;
		private Line.Info [] sourceInfos = { new Line.Info( SourceDataLine.class ) };

		Device( Mixer.Info info ){ this.info = info; }
		public Line.Info getLineInfo(){ return new Line.Info( Mixer.class ); }
		public Mixer.Info getMixerInfo(){ return info; }
		public Line.Info [] getSourceLineInfo(){ return sourceInfos; }
		public Line.Info [] getTargetLineInfo(){ return new Line.Info[0]; }
		public Line.Info [] getSourceLineInfo( Line.Info li ){ return isLineSupported( li ) ? sourceInfos : new Line.Info[0]; }
		public Line.Info [] getTargetLineInfo( Line.Info li ){ return new Line.Info[0]; }
		public boolean isLineSupported( Line.Info li ){ return li.getLineClass() == SourceDataLine.class; }
		public int getMaxLines( Line.Info li ){ return isLineSupported( li ) ? AudioSystem.NOT_SPECIFIED : 0; }
		public Line [] getSourceLines(){ return new Line[0]; }
		public Line [] getTargetLines(){ return new Line[0]; }
		public void synchronize( Line [] lines, boolean maintainSync ){ throw new IllegalArgumentException(); }
		public void unsynchronize( Line [] lines ){}
		public boolean isSynchronizationSupported( Line [] lines, boolean maintainSync ){ return false; }

		public Line getLine( Line.Info li )
		{
			if( !isLineSupported( li ))
				throw new IllegalArgumentException( "no such line: " + li );
			return new Speaker( info.getName() );
		}
	}

	//
	//	the device's line: counts the frames written and prints them when closed
	//
	static class Speaker extends StandInLine implements SourceDataLine
	{
		private String device;
		private AudioFormat format;
		private long frames = 0;
		private boolean running = false;

		Speaker( String device ){ this.device = device; }
		public Line.Info getLineInfo(){ return new DataLine.Info( SourceDataLine.class, format ); }
		public void open( AudioFormat format, int bufferSize ){ open( format ); }
		public void open( AudioFormat format ){ this.format = format; open(); }
		public void start(){ running = true; }
		public void stop(){ running = false; }
		public boolean isRunning(){ return running; }
		public boolean isActive(){ return running; }
		/**
		 * Returns at once, whereas a real SourceDataLine.drain blocks until the queued data has
		 * played.
		 */
		public void drain(){}
		public void flush(){}
		public AudioFormat getFormat(){ return format; }
		public int getBufferSize(){ return 65536; }
		public int available(){ return 65536; }
		public int getFramePosition(){ return (int) frames; }
		public long getLongFramePosition(){ return frames; }
		public long getMicrosecondPosition(){ return (long)( frames * 1000000 / format.getFrameRate() ); }
		public float getLevel(){ return 0; }

		/**
		 * Plays nothing and never blocks; it only counts whole frames, len divided by the frame
		 * size. A real line's write blocks until its buffer has taken the bytes.
		 */
		public int write( byte [] b, int off, int len )
		{
			frames += len / format.getFrameSize();
			return len;
		}

		public void close()
		{
			if( isOpen() )
				System.out.println( device + " played " + frames + " frames" );
			super.close();
		}
	}
}
