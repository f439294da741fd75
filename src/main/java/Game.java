/*
 * Drives a one-panel menu on its own thread. The constructor loads two button images, builds a
 * panel with a two-radio difficulty list, a volume slider and an exit button, and starts the loop.
 * Each paced pass runs frame(), which takes the screen's last key, maps its game action to a panel
 * call, and then scrolls, clears, draws and repaints.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * the game: one menu panel, driven by keys on its own thread
*/

public final class Game
  implements Runnable
{
  public GameScreen screen;
  public GuiPanel panel;
  public Image longButtonImage;
  public Image shortButtonImage;
  public boolean running;

  //====================================================================

  public Game(GameScreen aScreen)
  {
    screen = aScreen;
    try
    {
      // A failed load only prints the path, so an image field can stay null while construction
      // goes on.
      longButtonImage = Image.createImage( MIDLET.gfxPath + "long_button.png" );
      shortButtonImage = Image.createImage( MIDLET.gfxPath + "short_button.png" );
    }
    catch (IOException e)
    {
      System.out.println( "ERROR : loading button images : " + MIDLET.gfxPath );
    }
    //
    panel = new GuiPanel( screen, 0 );
    panel.setComponents( new GuiComponent[] {
      panel.createList( "Difficulty", new GuiComponent[] {
        panel.createRadio( "easy", "Easy", 0, true ),
        panel.createRadio( "hard", "Hard", 0, false ) } ),
      panel.createSlider( "volume", "Volume", 0, 100, 10, 50 ),
      panel.createButton( "exit", "Exit" ) } );
    //
    running = true;
    new Thread( this ).start();
  }

  //====================================================================

  public final void run()
  {
    // One frame per 1000 / gfxFPS ms. Frames wait while the MIDlet is paused, and until
    // MIDLET.startGame has stored this game, which the button's draw reads.
    while (running)
    {
      MIDLET.gfxTimer = System.currentTimeMillis();
      if (!MIDLET.midletPause && MIDLET.game == this)
      {
        MIDLET.gfxProcCount++;
        frame();
      }
      // gfxFPS must be non-zero, because integer division by zero throws. At 25 the period is 40
      // ms, so a 15 ms frame sleeps 25 ms, and a 45 ms frame gives -5, which is raised to 1.
      long rest = 1000 / MIDLET.gfxFPS - (System.currentTimeMillis() - MIDLET.gfxTimer);
      try
      {
        Thread.sleep( rest > 1 ? rest : 1 );
      }
      catch (InterruptedException e)
      {}
    }
  }

  private void frame()
  {
    // GameScreen never resets the last key, so it is taken and cleared here.
    int key = screen.lastPressedKey;
    // Cleared before handling so that one press acts only once; the tests wait for this zero to
    // know the key was taken.
    screen.lastPressedKey = 0;
    if (key != 0)
      switch (screen.getGameAction( key ))
      {
        case Canvas.UP    : panel.focusPrevious();  break;
        case Canvas.DOWN  : panel.focusNext();      break;
        case Canvas.LEFT  : panel.decreaseSlider(); break;
        case Canvas.RIGHT : panel.increaseSlider(); break;
        case Canvas.FIRE  :
          // Only a component named exit ends the game, and putting the literal first makes a null
          // name compare false.
          if ("exit".equals( panel.activateFocused().name ))
          {
            running = false;
            MIDLET.inst.notifyDestroyed();
            // Returning skips drawing after the MIDlet has been told to end.
            return;
          }
          break;
        default: break;
      }
    //
    panel.updateScroll();
    screen.clearBackBuffer();
    panel.drawAll();
    screen.repaint();
    screen.serviceRepaints();
  }
}
