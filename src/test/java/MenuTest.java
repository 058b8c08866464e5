/*
 * Checks the start, the sound prompt and the main menu by pressing keys on the one headless MIDlet
 * and reading canvas.state, which holds either the screen or the highlighted menu row. The canvas
 * is shared, so each test sets the state itself. Phone.press returns only once the keys are
 * handled, so a test can assert the state straight after it.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.sound.midi.MidiSystem;

import org.junit.Test;

/** The start, the sound prompt and the main menu with its screens. */
public class MenuTest 
{
  /**
   * Phone.start launches the MIDlet only on first use in the JVM, so all test classes share this
   * canvas.
   */
  static GameCanvas canvas = Phone.start();

  @Test
  public void splashScreensReachTheSoundPrompt() 
  {
    // Phone.splash keeps each distinct state seen until the sound prompt, 122, so this fixes the
    // splash order.
    assertEquals(Arrays.asList(111, 110, 109, 122), Phone.splash);
  }

  @Test
  public void soundPromptSetsSoundThenIntroLeadsToMenu() throws Exception 
  {
    canvas.state = 122;
    // Pound at the prompt turns sound on and Star turns it off; both lead to the intro, state 99,
    // and rewrite menu row 2.
    Phone.press(Phone.POUND);
    assertEquals(99, canvas.state);
    assertTrue(canvas.soundOn);
    assertEquals("Sound On", MenuText.mainMenu[2]);
    Phone.press('7');
    assertEquals(0, canvas.state);

    canvas.state = 122;
    Phone.press(Phone.STAR);
    assertEquals(99, canvas.state);
    assertFalse(canvas.soundOn);
    assertEquals("Sound Off", MenuText.mainMenu[2]);
    assertNotNull(MidiSystem.getSequence(GMIDlet.class.getResourceAsStream("/bg.mid")));
  }

  @Test
  public void upAndDownWrapTheSixRows() 
  {
    canvas.state = 0;
    // Up from row 0 wraps to row 5 and Down from 5 back to 0; the keys 2 and 8 act as Up and Down.
    Phone.press(Phone.UP);
    assertEquals(5, canvas.state);
    Phone.press(Phone.DOWN);
    assertEquals(0, canvas.state);
    Phone.press('8');
    Phone.press('8');
    assertEquals(2, canvas.state);
    Phone.press('2');
    assertEquals(1, canvas.state);
  }

  @Test
  public void soundRowTogglesSoundAndItsLabel() 
  {
    canvas.state = 2;
    boolean was = canvas.soundOn;
    Phone.press(Phone.FIRE);
    assertEquals(!was, canvas.soundOn);
    Phone.waitFor(() -> MenuText.mainMenu[2].equals(was ? "Sound Off" : "Sound On"), 2000);
    Phone.press('5');
    assertEquals(was, canvas.soundOn);
    Phone.waitFor(() -> MenuText.mainMenu[2].equals(was ? "Sound On" : "Sound Off"), 2000);
  }

  @Test
  public void helpScrollsItsTextAndPoundGoesBack() throws Exception 
  {
    scrollsAndGoesBack(1, 23, MenuText.helpText);
  }

  @Test
  public void aboutScrollsItsTextAndPoundGoesBack() throws Exception 
  {
    scrollsAndGoesBack(4, 201, MenuText.aboutText);
  }

  private void scrollsAndGoesBack(int row, int screen, String[] text) throws Exception 
  {
    canvas.state = row;
    Phone.press(Phone.FIRE);
    assertEquals(screen, canvas.state);
    // The first line enters at the bottom row and moves up row by row.
    Phone.waitFor(() -> text[0].equals(((String[]) Phone.get(canvas, "lines"))[7]), 10000);
    Phone.press(Phone.POUND);
    assertEquals(row, canvas.state);
  }

  @Test
  public void topScoreShowsTheFiveSlotsAndPoundGoesBack() 
  {
    canvas.state = 3;
    Phone.press(Phone.FIRE);
    assertEquals(22, canvas.state);
    assertEquals(5, canvas.scores.length);
    Phone.press(-7);
    assertEquals(3, canvas.state);
  }
}
