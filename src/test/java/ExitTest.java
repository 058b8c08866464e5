import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 14: Exit on the main menu ends the MIDlet. */
public class ExitTest 
{
  @Test
  public void exitRowEndsTheMidlet() 
  {
    GameCanvas canvas = Phone.start();
    assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GMIDlet);
    canvas.state = 5;
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GMIDlet), 5000);
  }
}
