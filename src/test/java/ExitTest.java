import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit on the main menu ends the MIDlet. */
public class ExitTest 
{
  @Test
  public void exitRowEndsTheMidlet() 
  {
    GameCanvas canvas = Phone.start();
    assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GMIDlet);
    // State 5 is the main menu's Exit row.
    canvas.state = 5;
    // The ended MIDlet handles nothing after this key, so it is not waited on as press() does.
    Phone.down(Phone.FIRE);
    // Passes once the bridge no longer reports a GMIDlet.
    Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GMIDlet), 5000);
  }
}
