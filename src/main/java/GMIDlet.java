import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program's start. The shared parts are statics so the canvas and the race reach them
 * directly; they are made once, the settings before the canvas, whose constructor reads them.
 */
public class GMIDlet extends MIDlet 
{
  public static GameCanvas canvas;
  public static TextRenderer textRenderer;
  public static GameSettings settings;
  public static MoreGamesScreen moreGamesScreen;
  public static Controller controller;
  public static Display display;
  public static String name     = "";
  public static String email    = "";
  public static String password = "";
  public int width  = 240;
  public int height = 320;

  protected void startApp() 
  {
    // startApp runs again on every resume, so the shared parts are built only on the first call.
    if (canvas == null) 
    {
      display = Display.getDisplay(this);
      settings = new GameSettings();
      textRenderer = new TextRenderer();
      controller = new Controller();
      moreGamesScreen = new MoreGamesScreen();
      canvas = new GameCanvas(this);
    }
    display.setCurrent(canvas);
  }

  protected void pauseApp() 
  {
  }

  public void destroyApp(boolean unconditional) 
  {
    // Only the canvas's music is stopped when the MIDlet ends.
    GameCanvas.stopMusic();
  }
}
