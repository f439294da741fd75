/*
 * Starts the MIDlet once per JVM in a headless MicroEmulator and drives it through its own screen
 * and loop thread. press() sends a key and waits until the loop has finished the frame that
 * handled it, so assertions read settled state; waitFor polls every condition with a time limit.
 * Tests that hit the running game first call focusFirst so focus does not depend on test order.
 * The layout, font and random tests build separate panels, images or generators off the loop
 * thread, using the shared screen only for its font and size.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The MIDlet as MicroEmulator starts it, headless, once per JVM; keys go in through the screen
 * and the game loop handles them.
*/

public final class MidletTest
{
  @BeforeClass
  public static void startMidlet() throws Exception
  {
    // The null check lets startMidlet run once per JVM even when another test class also calls it,
    // because Headless.main would launch a second MIDlet.
    if (MIDLET.game == null)
      Headless.main( new String[] { "--appclassloader", "system", "MIDLET" } );
    // Waiting for a counted frame, not just a stored game, ensures the loop has started handling
    // keys before any test presses one.
    waitFor( "the game to start", () -> MIDLET.game != null && MIDLET.gfxProcCount > 0 );
  }

  interface Condition { boolean holds(); }

  static void waitFor(String aWhat, Condition aCondition) throws InterruptedException
  {
    // Polls every 5 ms and fails after 10 s; the condition is checked before each sleep, so one
    // that already holds returns at once.
    for (long end = System.currentTimeMillis() + 10000; !aCondition.holds(); Thread.sleep(5))
      if (System.currentTimeMillis() > end)
        fail( "timed out waiting for " + aWhat );
  }

  // Presses a key as a user would and waits until the frame that took it has ended.
  static void press(int anAction) throws InterruptedException
  {
    // getKeyCode turns the game action into the device key code that frame() maps back through
    // getGameAction.
    MIDLET.screen.keyPressed( MIDLET.screen.getKeyCode( anAction ) );
    waitFor( "the key to be taken", () -> MIDLET.screen.lastPressedKey == 0 );
    // gfxProcCount is bumped before frame() runs, so this count already includes the frame that
    // took the key. When it grows, the loop has begun another pass and so has finished that frame;
    // a stopped loop ends the wait after exit.
    int frames = MIDLET.gfxProcCount;
    waitFor( "the next frame", () -> MIDLET.gfxProcCount > frames || !MIDLET.game.running );
  }

  interface Drawing { void draw(Graphics aGraphics); }

  // The pixels of a drawing on a black 240x60 image.
  static int[] pixels(Drawing aDrawing)
  {
    // The black fill makes every pixel a drawing leaves untouched read back as 0, so two drawings
    // compare pixel for pixel.
    Image image = Image.createImage( 240, 60 );
    Graphics g = image.getGraphics();
    g.setColor( 0 );
    g.fillRect( 0, 0, 240, 60 );
    aDrawing.draw( g );
    int[] rgb = new int[240 * 60];
    // The scan length equals the width, so pixel (x, y) lands at index y * 240 + x.
    image.getRGB( rgb, 0, 240, 0, 0, 240, 60 );
    return rgb;
  }

  static GuiPanel panel(int aState)
  {
    // The state argument sets the layout; the bottom-up test uses 1 and the others use 0.
    return new GuiPanel( MIDLET.screen, aState );
  }

  //====================================================================
  // jobs through the running MIDlet
  //====================================================================

  @Test
  public void startBuildsScreenGameAndFontAndCountsFrames() throws Exception
  {
    assertNotNull( MIDLET.screen );
    BitmapFont font = MIDLET.screen.font;
    assertTrue( font.lineHeight > 0 );
    assertEquals( 94, font.glyphChars.length );
    assertTrue( font.getTextWidth( "A" ) != font.spaceWidth );
    int frames = MIDLET.gfxProcCount;
    waitFor( "frames", () -> MIDLET.gfxProcCount > frames + 2 );
    Game game = MIDLET.game;
    // Calling startApp again must keep the same Game, so no second loop thread is started.
    MIDLET.inst.startApp();
    assertSame( game, MIDLET.game );
  }

  @Test
  public void pauseStopsFramesAndStartResumesThem() throws Exception
  {
    MIDLET.inst.pauseApp();
    // The first sleep lets a frame already under way finish and be counted before the count is
    // read.
    Thread.sleep( 150 );
    int frames = MIDLET.gfxProcCount;
    Thread.sleep( 250 );
    assertEquals( frames, MIDLET.gfxProcCount );
    MIDLET.inst.startApp();
    waitFor( "frames after resume", () -> MIDLET.gfxProcCount > frames );
  }

  @Test
  public void upAndDownMoveFocusOverFocusableOnlyAndStopAtEnds() throws Exception
  {
    GuiPanel p = MIDLET.game.panel;
    p.focusFirst();
    press( Canvas.UP );
    assertEquals( 0, p.focusIndex );
    // ids: radios 0 and 1, their list 2, slider 3, button 4
    int[] down = { 1, 3, 4, 4 };
    for (int i = 0; i < down.length; i++)
    {
      press( Canvas.DOWN );
      assertEquals( down[i], p.focusIndex );
    }
    press( Canvas.UP );
    // Going up from 4 reaches 3, then skips 2 to land on 1.
    press( Canvas.UP );
    assertEquals( 1, p.focusIndex );
  }

  @Test
  public void fireOnRadioSelectsItAndClearsItsGroupInList() throws Exception
  {
    GuiPanel p = MIDLET.game.panel;
    p.focusFirst();
    press( Canvas.DOWN );
    // The second radio, hard, has focus here, and FIRE selects it while clearing easy in the same
    // list.
    press( Canvas.FIRE );
    assertTrue( p.isRadioSelected( "hard" ) );
    assertFalse( p.isRadioSelected( "easy" ) );
    press( Canvas.UP );
    press( Canvas.FIRE );
    assertTrue( p.isRadioSelected( "easy" ) );
    assertFalse( p.isRadioSelected( "hard" ) );
  }

  @Test
  public void leftAndRightMoveSliderByStepAndClampAtBounds() throws Exception
  {
    GuiPanel p = MIDLET.game.panel;
    p.focusFirst();
    press( Canvas.DOWN );
    press( Canvas.DOWN );
    // Volume starts at 50 with step 10, so RIGHT gives 60 and LEFT goes back to 50.
    press( Canvas.RIGHT );
    assertEquals( 60, p.getSliderValue( "volume" ) );
    press( Canvas.LEFT );
    assertEquals( 50, p.getSliderValue( "volume" ) );
    // a step that overshoots stops at the bound
    GuiPanel q = panel( 0 );
    q.setComponents( new GuiComponent[] { q.createSlider( "s", "S", 0, 10, 3, 5 ) } );
    // With range 0 to 10 and step 3, the value goes from 5 to 8, and the next step stops at 10
    // instead of 11.
    q.increaseSlider();
    q.increaseSlider();
    assertEquals( 10, q.getSliderValue( "s" ) );
    // The decreases go 10, 7, 4, 1, and the fourth stops at 0 instead of -2.
    for (int i = 0; i < 4; i++)
      q.decreaseSlider();
    assertEquals( 0, q.getSliderValue( "s" ) );
  }

  //====================================================================
  // layout
  //====================================================================

  @Test
  public void focusInBottomThirdScrollsDownUpToLastOffset()
  {
    GuiPanel p = panel( 0 );
    GuiComponent[] buttons = new GuiComponent[20];
    for (int i = 0; i < buttons.length; i++)
      buttons[i] = p.createButton( "b" + i, "B" + i );
    p.setComponents( buttons );
    p.drawAll();
    assertTrue( p.contentHeight > p.viewHeight );
    // Focus advances until the focused button's top is below two thirds of the view, the point at
    // which scrolling starts.
    while (p.focusIndex < buttons.length && buttons[p.focusIndex].y <= p.viewHeight * 2 / 3)
      p.focusNext();
    p.updateScroll();
    assertEquals( 10, p.scrollOffset );
    while (p.focusIndex < buttons.length - 1)
      p.focusNext();
    // Scrolling can take several updates, so it runs until the panel reports it has stopped, with
    // a cap of 100.
    for (int i = 0; i < 100 && p.scrolling; i++)
      p.updateScroll();
    assertEquals( p.contentHeight - p.viewHeight - 1, p.scrollOffset );
    // content as tall as the view draws
    GuiPanel q = panel( 0 );
    // An image two item gaps shorter than the view gives content exactly as tall as the view, per
    // the assertion below.
    q.setComponents( new GuiComponent[] { q.createImage( Image.createImage( 30, q.viewHeight - 2 * q.itemGap ) ) } );
    q.drawAll();
    assertEquals( q.viewHeight, q.contentHeight );
  }

  @Test
  public void bottomUpLayoutStacksUpFromLastLine()
  {
    GuiPanel p = panel( 1 );
    GuiComponent first = p.createButton( "a", "A" );
    GuiComponent last = p.createButton( "b", "B" );
    p.setComponents( new GuiComponent[] { first, last } );
    p.drawAll();
    p.drawAll();
    // The last button sits one font line plus its own height above the view bottom, and the first
    // sits one item gap above it.
    assertEquals( p.viewHeight - p.font.lineHeight - last.height, last.y );
    assertEquals( last.y - p.itemGap - first.height, first.y );
  }

  @Test
  public void imageIsCenteredWithPictureHeight()
  {
    GuiPanel p = panel( 0 );
    GuiComponent c = p.createImage( Image.createImage( 30, 20 ) );
    p.setComponents( new GuiComponent[] { c } );
    p.drawAll();
    // For an image, x is its centre, so a centred image has x equal to half the content width.
    assertEquals( p.contentWidth / 2, c.x );
    assertEquals( 20, c.height );
  }

  @Test
  public void listRefusesListInside()
  {
    GuiPanel p = panel( 0 );
    GuiComponent inner = p.createList( "Inner", new GuiComponent[] { p.createButton( "i", "I" ) } );
    GuiComponent withInner = p.createList( "T", new GuiComponent[] { inner, p.createButton( "x", "X" ) } );
    GuiComponent plain = p.createList( "T", new GuiComponent[] { p.createButton( "y", "Y" ) } );
    p.setComponents( new GuiComponent[] { withInner, plain } );
    p.drawAll();
    // the refused slot is skipped, so both lists are as tall
    assertEquals( plain.height, withInner.height );
  }

  //====================================================================
  // font and random
  //====================================================================

  @Test
  public void fontMeasuresAndWraps()
  {
    BitmapFont f = MIDLET.screen.font;
    int a = f.getTextWidth( "a" );
    // Per this assertion, a character without a glyph is measured as one space width.
    assertEquals( 2 * a + f.spaceWidth, f.getTextWidth( "a\u00e9a" ) );
    javax.microedition.lcdui.Graphics g = Image.createImage( 240, 320 ).getGraphics();
    int line = f.lineHeight + f.lineGap;
    // The returned value is the drawn height, one line height plus line gap per line; a width that
    // fits only "aaa bb" pushes "bbb" onto a second line.
    assertEquals( 2 * line, f.drawWrapped( g, "aaa bbb", 0, 0, f.getTextWidth( "aaa bb" ), 0 ) );
    // A newline forces a break even when the text fits the width.
    assertEquals( 2 * line, f.drawWrapped( g, "ab\ncd", 0, 0, 200, 0 ) );
    assertEquals( line, f.drawWrapped( g, "ab cd", 0, 0, 200, 0 ) );
    assertEquals( 0, f.drawWrapped( g, "ab cd", 0, 0, 200, 2 ) );
    // a word wider than the line is drawn whole, with no blank line before it
    assertArrayEquals( pixels( h -> { f.drawAligned( h, "abcdef", 0, 0, 0 ); f.drawAligned( h, " gh", 0, line, 0 ); } ),
      pixels( h -> assertEquals( 2 * line, f.drawWrapped( h, "abcdef gh", 0, 0, f.getTextWidth( "abc" ), 0 ) ) ) );
    // a comma break keeps its comma
    assertArrayEquals( pixels( h -> { f.drawAligned( h, "ab", 0, 0, 0 ); f.drawAligned( h, ",cd", 0, line, 0 ); f.drawAligned( h, " ef", 0, 2 * line, 0 ); } ),
      pixels( h -> f.drawWrapped( h, "ab,cd ef", 0, 0, f.getTextWidth( "ab,cd" ), 0 ) ) );
    // centered lines stay inside the width
    int width = f.getTextWidth( "abc-" ) + 1;
    // The width fits "abc-" plus one pixel, and alignment 1 centres each line within it.
    int[] centered = pixels( h -> f.drawWrapped( h, "abcdefghijkl", 0, 0, width, 1 ) );
    // The column is i % 240, and every pixel at or beyond the width must stay black.
    for (int i = 0; i < centered.length; i++)
      assertTrue( i % 240 < width || (centered[i] & 0xFFFFFF) == 0 );
  }

  @Test
  public void randomStaysInRangeAndFollowsJavaUtilRandom()
  {
    LcgRandom r = new LcgRandom();
    for (int i = 0; i < 200; i++)
    {
      int p = r.nextInt( 16 ), q = r.nextInt( 10 );
      assertTrue( p >= 0 && p < 16 && q >= 0 && q < 10 );
    }
    try
    {
      // A bound of zero must throw IllegalArgumentException.
      r.nextInt( 0 );
      fail();
    }
    catch (IllegalArgumentException e)
    {}
    // The seed is scrambled the same way java.util.Random's seed constructor does, XOR with its
    // multiplier and then masked to 48 bits, so both generators must give the same sequence.
    r.seed = (42L ^ 0x5DEECE66DL) & ((1L << 48) - 1);
    Random j = new Random( 42 );
    for (int i = 0; i < 50; i++)
    {
      assertEquals( j.nextInt( 16 ), r.nextInt( 16 ) );
      assertEquals( j.nextInt( 7 ), r.nextInt( 7 ) );
    }
  }
}
