/*
 * Full-screen Canvas holding a fixed-size off-screen image, sized from MIDLET.gfxWidth and
 * gfxHeight, which other code draws into through backGraphics. paint copies that image onto the
 * screen, centred when the screen is larger. Key events are only stored for polling. The
 * constructor needs the MIDLET sizes set first, and it loads the font shared by the panels.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
  extends Canvas
{
  /**
   * Where the back buffer sits on the screen; computed once by the constructor.
   */
  public int offsetX, offsetY;
  public int canvasWidth;
	public int canvasHeight;
	public boolean needsClear;
	public Image backBuffer;
	public Graphics backGraphics;
        public int lastPressedKey;
        public int lastReleasedKey;
        public BitmapFont font;
	//transition
	public int transitionState;
	public long lastFrameTime;

  public GameScreen()
  {
    setFullScreenMode( true );
    canvasWidth = MIDLET.gfxWidth;
    canvasHeight = MIDLET.gfxHeight;
    backBuffer = Image.createImage( canvasWidth, canvasHeight);
    backGraphics = backBuffer.getGraphics();
    needsClear = true;
    font = new BitmapFont( "/gfx/font.fnt" );
    //
    centerCanvas();
  }

  /**
   * A margin smaller than 2 px, negative ones included, becomes 0, so the buffer is pinned to that
   * edge. Example: a 240 px screen with a 240 px buffer gives offsetX 0.
   */
  private void centerCanvas()
  {
    offsetX = (getWidth() - canvasWidth) / 2;
    offsetY = (getHeight() - canvasHeight) / 2;
    //
    if (offsetX < 2)
      offsetX = 0;
    //
    if (offsetY < 2)
      offsetY = 0;
  }

  public final void clearBackBuffer()
  {
		backGraphics.setColor(0);
    backGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
  }

	public final void paint(Graphics g)
  {
		// Paints the whole screen black once, borders around the buffer included, until needsClear
		// is set again.
		if (needsClear)
    {
      g.setColor( 0 );
			g.translate( 0, 0 );
			g.fillRect( 0, 0, getWidth(), getHeight() );
			needsClear = false;
		}
    //
    g.translate( offsetX, offsetY );
		g.setClip( 0, 0, canvasWidth, canvasHeight );
    //draw
    g.drawImage( backBuffer, 0, 0, 0 );
		//** Transitions
		if (transitionState != 0)
    {
			if (transitionState==1)
      {
				if (System.currentTimeMillis() - lastFrameTime > 50)
        {
					lastFrameTime = System.currentTimeMillis();
					return;
				}
			}
      else
      {
				if (System.currentTimeMillis() - lastFrameTime > 50)
					lastFrameTime = System.currentTimeMillis();
      }
		}
	}

  public final void keyPressed(int keyCode)
  {
          // Only the latest code is kept, so presses between polls overwrite each other.
          lastPressedKey = keyCode;
  }

  public final void keyReleased(int keyCode)
  {
          lastReleasedKey = keyCode;
  }
}
