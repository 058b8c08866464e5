/**
 * Screen size as the race's HUD reads it: the HUD lays out its
 * checkpoint sign and pickup counters across the screen by it.
 */
public final class Screen 
{
  public static int height() 
  {
    return GMIDlet.canvas.screenWidth();
  }
}
