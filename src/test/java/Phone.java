import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per JVM in MicroEmulator's headless mode and presses its keys.
 */
public final class Phone 
{
  /**
   * Arrow and fire codes as the emulator delivers them; STAR and POUND are the characters
   * themselves.
   */
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = '*', POUND = '#';
  /** The states the canvas went through from the start to the sound prompt. */
  public static final List<Integer> splash = new ArrayList<Integer>();

  public static GameCanvas start() 
  {
    if (GMIDlet.canvas == null) 
    {
      // The system class loader lets the tests share the game's statics. In-memory RMS keeps no
      // saved data past this JVM.
      Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "GMIDlet" });
      waitFor(() -> GMIDlet.canvas != null, 10000);
      // Polled every 5 ms, so a state shorter than that can be missed; only changes are recorded.
      waitFor(() -> {
        int s = GMIDlet.canvas.state;
        if (splash.isEmpty() || splash.get(splash.size() - 1) != s)
          splash.add(s);
        // State 122 is the sound prompt.
        return s == 122;
      }, 20000);
    }
    return GMIDlet.canvas;
  }

  /** From wherever the game is, through the menu and the first briefing to a race whose lights are out. */
  public static RaceScene play() throws Exception 
  {
    GameCanvas canvas = menu();
    press(FIRE);
    press(FIRE);
    waitFor(() -> canvas.state == 10 && canvas.inGame, 10000);
    RaceScene race = engine().race;
    waitFor(() -> race.countdownStage == 6, 10000);
    return race;
  }

  /** Leaves any race through the pause menu and shows the main menu. */
  public static GameCanvas menu() throws Exception 
  {
    GameCanvas canvas = start();
    if (canvas.inGame) 
    {
      press(POUND);
      // In the pause menu, state 116, row 2 returns to the main menu.
      canvas.state = 116;
    }
    if (canvas.state == 116) 
    {
      set(canvas, "menuSelection", 2);
      press(FIRE);
    }
    // Forced to row 0 whatever screen was showing.
    canvas.state = 0;
    return canvas;
  }

  public static GameEngine engine() throws Exception 
  {
    return (GameEngine) get(GMIDlet.canvas, "engine");
  }

  public static void press(int key) 
  {
    down(key);
    up(key);
    // Runs once the events queued before it, these keys among them, are handled.
    final boolean[] handled = { false };
    GMIDlet.display.callSerially(() -> handled[0] = true);
    waitFor(() -> handled[0], 5000);
  }

  public static void hold(int key, int millis) 
  {
    down(key);
    pause(millis);
    up(key);
  }

  public static void down(int key) 
  {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
  }

  public static void up(int key) 
  {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
  }

  public interface Condition 
  {
    boolean holds() throws Exception;
  }

  public static void waitFor(Condition c, int millis) 
  {
    long end = System.currentTimeMillis() + millis;
    try 
    {
      while (!c.holds()) 
      {
        // The deadline is checked only after a failed poll, so a condition that holds late but
        // before the next check still passes.
        if (System.currentTimeMillis() > end)
          throw new AssertionError("timed out");
        Thread.sleep(5);
      }
    } catch (AssertionError e) {
      throw e;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  public static void pause(int millis) 
  {
    try 
    {
      Thread.sleep(millis);
    } catch (InterruptedException e) {}
  }

  /** A private field of the game, read or written by name. */
  public static Object get(Object owner, String name) throws Exception 
  {
    return field(owner, name).get(owner);
  }

  public static void set(Object owner, String name, Object value) throws Exception 
  {
    field(owner, name).set(owner, value);
  }

  private static Field field(Object owner, String name) throws Exception 
  {
    // Looks only at the object's own class, so a field inherited from a superclass is not found.
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }
}
