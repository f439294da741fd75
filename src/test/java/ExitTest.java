import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * FIRE on "Exit" ends the MIDlet; this runs in its own JVM (surefire reuseForks is off).
*/

public final class ExitTest
{
  @Test
  public void fireOnExitDestroysMidletAndStopsLoop() throws Exception
  {
    MidletTest.startMidlet();
    MIDLET.game.panel.focusFirst();
    for (int i = 0; i < 3; i++)
      MidletTest.press( Canvas.DOWN );
    MidletTest.press( Canvas.FIRE );
    assertFalse( MIDLET.game.running );
    MidletTest.waitFor( "the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != MIDLET.inst );
    int frames = MIDLET.gfxProcCount;
    Thread.sleep( 200 );
    assertEquals( frames, MIDLET.gfxProcCount );
  }
}
