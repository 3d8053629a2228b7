/**
 * Static constants: a buffer size passed through MainCanvas.identity, three byte maps holding 0, 1
 * and 2, and a sample limit.
 */
public class GameConstants extends ConstantsBase
{
	public static final int bufferSize = MainCanvas.identity( 0x1800 );
	
	public static final byte[] channelMap =
	{
		0, 1, 2
	};

	public static final byte[] frameMap =
	{
		0, 1, 2
	};

	public static final byte[] pitchMap =
	{
		0, 1, 2
	};

	public static int maxSamples = 1024;
}
