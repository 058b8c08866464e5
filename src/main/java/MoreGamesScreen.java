import javax.microedition.lcdui.Form;

/**
 * The more-games screen that state 202 shows.
 */
public final class MoreGamesScreen extends Form 
{
  public int mode;

  /**
   * Making this form current hides the canvas, which pauses a race.
   */
  public MoreGamesScreen() 
  {
    super("More Games");
  }
}
