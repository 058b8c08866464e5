/**
 * The screen width by which the race's HUD lays out its checkpoint sign and pickup counters.
 */
public final class Screen 
{
  public static int width() 
  {
    // Needs GMIDlet.canvas to exist; the width is read on every call.
    return GMIDlet.canvas.screenWidth();
  }
}
