/**
 * Screen size as the race's HUD reads it.
 */
public final class Screen 
{
  public static int height() 
  {
    return GMIDlet.canvas.screenHeight();
  }
}
