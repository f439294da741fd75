/*
 * Entry point. The first startApp fixes the 240x320 graphics size, stores the instance, creates
 * and shows GameScreen and then creates the one Game. Later calls only clear the pause flag set by
 * pauseApp. Static fields share these objects with other classes.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MIDLET
  extends MIDlet
{
  public static MIDLET inst;
  public static GameScreen screen;
  public static Game game;
  public static boolean midletPause;
	//
	public static String gfxPath;
	public static int gfxWidth;
	public static int gfxHeight;
	public static long gfxTimer;
	public static int gfxProcCount;
	public static int gfxFPS;	//frames per second

	//====================================================================

	public void startApp()
  throws MIDletStateChangeException {
		// A null instance means a first start. The order below matters, because GameScreen reads
		// gfxWidth and gfxHeight and its font loads through inst.
		if (inst == null)
		{
			gfxFPS = 20;
			//
			gfxWidth = 240;
			gfxHeight = 320;
			gfxPath = "/gfx_240/";
			//
			inst = this;
			screen = new GameScreen();
			Display.getDisplay(this).setCurrent(screen);
			startGame();
		}
		else
			midletPause = false;
	}

	public void pauseApp()
  {
		midletPause = true;
	}

	public void destroyApp(boolean unconditional)
  throws MIDletStateChangeException
  {}

	public void startGame()
  {
		if (game == null)
			game = new Game(screen);
	}
}
