/*
 * Keeps one shared set of pixel sizes, font sizes and scaled images that callers read directly
 * from the public static fields. The class initialiser loads the base images once and calls
 * setScale(1.0), so the fields are filled before first use. Each setScale recomputes every size
 * from fixed base numbers and redraws every image from the unscaled originals, so scaling again
 * never compounds rounding or blur.
 */
package hey.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

/**
 * Sizes and images of the counter's panels at the current scale. Each image loads at its base
 * size from this package's resources and is redrawn at the scaled size.
 */
public final class ImageManager
{
	public static int buttonWidth, buttonHeight;
	public static int counterWidth, counterHeight, counterXinCounter, counterYinCounter;
	public static int usernameLabelX, usernameLabelY, usernameLabelWidth, usernameLabelHeight;
	public static int fontSizeS, fontSizeL, totalLabelWidth, totalLabelHeight;

	public static Image buttonImage, pushedImage;
	// One digit image for each count from 0 to 20, a button's maximum.
	public static Image [] numImages = new Image[21];

	private static BufferedImage baseButton = load( "button.png" );
	private static BufferedImage basePushed = load( "pushed.png" );
	/**
	 * Sized from numImages.length, so this must stay declared after numImages, because static
	 * fields initialise in text order.
	 */
	private static BufferedImage [] baseNums = new BufferedImage[numImages.length];

	static {
		for( int i=0; i<baseNums.length; i++ )
			baseNums[i] = load( "num" + i + ".png" );
		setScale( 1.0 );
	}

	//
	//	public
	//
	public static void setScale( double ratio )
	{
		buttonWidth = scale( 160, ratio );
		buttonHeight = scale( 200, ratio );
		counterWidth = scale( 64, ratio );
		counterHeight = scale( 48, ratio );
		counterXinCounter = scale( 48, ratio );
		counterYinCounter = scale( 60, ratio );
		usernameLabelX = scale( 0, ratio );
		usernameLabelY = scale( 168, ratio );
		usernameLabelWidth = scale( 160, ratio );
		usernameLabelHeight = scale( 24, ratio );
		fontSizeS = scale( 16, ratio );
		fontSizeL = scale( 28, ratio );
		totalLabelWidth = scale( 320, ratio );
		totalLabelHeight = scale( 40, ratio );

		buttonImage = scale( baseButton, buttonWidth, buttonHeight );
		pushedImage = scale( basePushed, buttonWidth, buttonHeight );
		for( int i=0; i<numImages.length; i++ )
			numImages[i] = scale( baseNums[i], counterWidth, counterHeight );
	}

	//
	//	non public
	//
	private static int scale( int base, double ratio )
	{
		// Rounds to the nearest pixel: scale(28, 0.5) gives 14 and scale(24, 1.5) gives 36.
		return (int) Math.round( base * ratio );
	}

	private static Image scale( BufferedImage image, int width, int height )
	{
		// ARGB keeps the PNG's transparency in the scaled copy.
		BufferedImage scaled = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
		Graphics2D g = scaled.createGraphics();
		g.drawImage( image, 0, 0, width, height, null );
		g.dispose();
		return scaled;
	}

	private static BufferedImage load( String name )
	{
		try{
			// The name resolves against this class's package; a missing resource gives a null URL,
			// which ImageIO.read rejects with an exception that is caught below.
			return ImageIO.read( ImageManager.class.getResource( name ));
		} catch( Exception ex ){
			HeyUtil.fatal( "cannot load " + name + ": " + ex );
			// fatal ends the process through System.exit, so this null is not returned in a normal
			// run.
			return null;
		}
	}
}
