/*
 * Draws and drives a full-screen game on a mobile canvas as a state machine keyed by the integer
 * `state`: `paint` draws whatever the current state shows, and `keyPressed` moves between states.
 * On start-up the constructor reads saved scores and account fields from `GameSettings.gameData`.
 * It then steps 111 → 110 → 109 (splash images) → 122 (sound prompt) → 99 (intro) → 0–5 (main
 * menu). A game goes 21 (level text) → 20 (loading bar) → 10 (play via `startLevel`), and
 * `gameOver` leads to 210/204 (next level) or 14 → 15 (game over, summary). A shared `GameEngine`,
 * `difficulty`, `inGame` and `paused` tie the canvas to the engine, and the static `music` player
 * is started and stopped from several states and from the show/hide callbacks.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas 
{
  /**
   * High-score table of five entries, kept index-aligned with `initials`; entry i holds the score
   * paired with initials i in the saved string, and a zero score is drawn as dashes in state 22.
   */
  public int[] scores                    = new int[5];
  public String[] initials               = { "A", "B", "C", "D", "E" };
  private Image menuButton0Image;
  private Image menuButton1Image;
  private Image gameOverImage;
  public Image menuImage;
  private Image loadingImage;
  private Image introImage;
  private Image soundImage;
  private int score;
  /**
   * Drives the scrolling text screens: `drawScrollingText` shifts its window when this is a
   * multiple of 18, and callers reset it to 0 before a new text starts.
   */
  private int frameCounter;
  private boolean started     = false;
  private Image nextStageImage;
  /**
   * Read by `gameOver`, which branches on it: a win below difficulty 3 moves on to the next level,
   * while a win at 3 or any loss ends on state 14.
   */
  public boolean won;
  /**
   * Set by FIRE in state 204; while true, case 204 animates the loading bar and then starts the
   * next level, clearing it again.
   */
  private boolean levelTransition;
  private GameEngine engine   = null;
  /**
   * Guards the difficulty step in `gameOver` so one win raises difficulty only once; it is cleared
   * when the state-204 transition completes.
   */
  private boolean bonusGiven;
  /**
   * Counts every second paint up to 2700 and then wraps to 0.
   */
  private int scrollTick;
  /**
   * Current screen; the constructor overwrites this initial 10 with 111 so the splash sequence
   * runs first. Values 0–5 double as the highlighted main-menu row.
   */
  public int state      = 10;
  /**
   * Frame counter that runs 0..2000 and wraps; several states use its parity to advance `timer`
   * only on every other paint.
   */
  private int tick = 0;
  /**
   * Shared frame count for the splash screens, the loading bar and the next-stage bar; each state
   * that uses it resets it to 0 when it moves on.
   */
  private int timer = 0;
  /**
   * Index of the next text line `drawScrollingText` will feed into `lines`; it runs past the text
   * end by three blank lines before wrapping to 0.
   */
  private int scrollIndex = 0;
  /**
   * Highlighted row of the pause menu only (state 116); key handling keeps it within 0..3. The
   * main menu uses `state` itself as its selection.
   */
  private int menuSelection = 0;
  /**
   * Level index 0..3: it picks the briefing text in states 21/210 and the win image in state 14,
   * and `stopGame`/`resetGame` reset it to 0.
   */
  public int difficulty   = 0;
  /**
   * While true, every key event goes straight to the engine, so the menu key handling below is
   * skipped.
   */
  public boolean inGame     = false;
  private int menuOffset = 0;
  private int halfHeight;
  private int halfWidth;
  private int height;
  private int width;
  /**
   * Set to this canvas by the constructor; the width and height reads go through it.
   */
  private static GameCanvas instance = null;
  private GMIDlet midlet             = null;
  /**
   * Nine-line window of visible scroll text; screens that scroll blank it before starting so no
   * lines from the previous text remain.
   */
  private String[] lines; 
  public boolean soundOn = false;
  public boolean paused   = false;
  /**
   * Shared background-music player; it stays null if creation fails, which is why `stopMusic`
   * checks it.
   */
  private static Player music;
  /**
   * Y coordinate of the first menu row or text block; rows are spaced 30 pixels apart below it.
   */
  private int menuTop   = 125;	
  /**
   * Set when the canvas is hidden during play, so `showNotify` knows the race clock must be moved
   * forward.
   */
  private boolean wasHidden    = false; 
  /**
   * Records that the game was already paused before it was hidden, so coming back neither unpauses
   * it nor restarts the music.
   */
  private boolean resumePending  = false;  
  private long pauseStart;
  /**
   * Shown on the summary screen; `gameOver` replaces both strings with the result it is given.
   */
  private String resultText = "12.2";
  String scoreText = "323";


  /**
   * Builds the music player, loads the saved data and splash images, then enters state 111; any
   * failure in player setup or image loading is swallowed, leaving that field null.
   */
  public GameCanvas(GMIDlet dlet) 
  {
    try 
    {
      music = Manager.createPlayer(getClass().getResourceAsStream("/bg.mid"), "audio/midi");
      music.realize();
      music.prefetch();
      // A loop count of -1 makes the MIDI track repeat until stopped.
      music.setLoopCount(-1);
    } catch (Exception e) {}

    setFullScreenMode(true);
    GameSettings.load();   
    // Saved data has the form initials '@' score '/' initials '*' score '~' ... name '&' email '$'
    // password '+' lock1 '?' lock2 '-'. For "AB@120/C*..." `at` becomes 2, and score 0 is
    // substring(3, index of '/') = "120".
    if (GameSettings.gameData != null && !GameSettings.gameData.equals("")) 
    {
      try 
      {
        // initials list
        // Each delimiter is looked for after the one before it, so a field may hold any later
        // delimiter (e.g. '-' or '+' in an email). The last '+' ends the password, since the
        // locks after it are digits.
        int at;
        // Each search starts at the previous delimiter's position, and `at` is moved onto the
        // newly found one in the same expression. A missing delimiter gives -1, which makes
        // `substring` throw; fields assigned before that point keep their new values and the rest
        // keep their defaults.
        initials[0] = GameSettings.gameData.substring(0, at = GameSettings.gameData.indexOf('@'));
        scores[0] = Integer.parseInt(GameSettings.gameData.substring(
            at + 1, at = GameSettings.gameData.indexOf('/', at)));
        initials[1] = GameSettings.gameData.substring(
            at + 1, at = GameSettings.gameData.indexOf('*', at));
        
        scores[1] = Integer.parseInt(GameSettings.gameData.substring(
            at + 1, at = GameSettings.gameData.indexOf('~', at)));
        
        initials[2] = GameSettings.gameData.substring(
            at + 1, at = GameSettings.gameData.indexOf('^', at));
        scores[2] = Integer.parseInt(GameSettings.gameData.substring(
            at + 1, at = GameSettings.gameData.indexOf('(', at)));
        initials[3] = GameSettings.gameData.substring(
            at + 1, at = GameSettings.gameData.indexOf(')', at));
        scores[3] = Integer.parseInt(GameSettings.gameData.substring(
            at + 1, at = GameSettings.gameData.indexOf('!', at)));
        initials[4] = GameSettings.gameData.substring(
            at + 1, at = GameSettings.gameData.indexOf('#', at));
        scores[4] = Integer.parseInt(GameSettings.gameData.substring(
            at + 1, at = GameSettings.gameData.indexOf('%', at)));

        GMIDlet.name = GameSettings.gameData.substring(
            at + 1, at = GameSettings.gameData.indexOf('&', at));
        GMIDlet.email = GameSettings.gameData.substring(
            at + 1, at = GameSettings.gameData.indexOf('$', at));
        GMIDlet.password = GameSettings.gameData.substring(
            at + 1, at = GameSettings.gameData.lastIndexOf('+'));
        GMIDlet.settings.scoreForm.lock1 = Integer.parseInt(GameSettings.gameData
            .substring(at + 1, at = GameSettings.gameData.indexOf('?', at)));
        // Unlike the fields before it, this search does not move `at`, because nothing is parsed
        // after lock2.
        GMIDlet.settings.scoreForm.lock2 = Integer.parseInt(GameSettings.gameData
            .substring(at + 1, GameSettings.gameData.indexOf('-', at)));

        System.out.println("gameData:" + GameSettings.gameData);
        System.out.println("lock1=" + GMIDlet.settings.scoreForm.lock1);

      } catch (Exception e) {

        e.printStackTrace();
      }
    }
    // Starts the scroll window with nine empty lines, so the first scroll frames show blank rows.
    lines = new String[] { "", "", "", "", "", "", "", "", "" };
    midlet = dlet; 
    Display.getDisplay(dlet); 
    try 
    {
      loadingImage = Image.createImage("/loading1.png");
      introImage = Image.createImage("/intro.png");
      Image.createImage("/vol0.png");
      Image.createImage("/vol1.png");
    } catch (Exception e) {}
    state = 111;  
    instance = this;
    // These calls reach this class's overrides, so the sizes come from the midlet's
    // `width`/`height` rather than from the canvas itself.
    height = instance.getHeight();
    width = instance.getWidth();
    // Shifting right by one halves the value, e.g. 320 >> 1 = 160.
    halfHeight = height >> 1;
    halfWidth = width >> 1;
    
  }

  public static void startMusic() 
  {
    try 
    {
      // Any exception is swallowed, including the one raised when `music` was never created.
      music.start();
    } catch (Exception e) {}
  }

  public static void stopMusic() 
  {
    if (music != null) 
    {
      try 
      {
        music.stop();
      } catch (Exception e) {}
    }
  }

  /**
   * Advances the frame counters, resets the graphics origin and clip, then draws the current
   * state; several states call `repaint()` themselves so they keep animating without input.
   */
  public final void paint(Graphics g) 
  {
    if (tick < 2000) 
    {
      tick++;
    } 
    else
      tick = 0;
    if (scrollTick < (2700)) 
    {
      if (tick % 2 == 0)
        scrollTick++;
    } 
    else
      scrollTick = 0;
    height = instance.getHeight();
    width = instance.getWidth();
    halfHeight = height >> 1;
    halfWidth = width >> 1;
    // Undoes any translation left on the Graphics so every state draws from the top-left corner.
    g.translate(-g.getTranslateX(), -g.getTranslateY()); 
    g.setClip(0, 0, midlet.width, midlet.height);     
    switch (state) 
    {

      case 0:
      case 1:
      case 2:
      case 3: 
      case 4:
      case 5: 
      case 6: 

        try 
        {
          // Menu images are loaded only when missing, because `releaseImages` drops them before
          // loading screens and the game.
          if (menuImage == null)
            menuImage = Image.createImage("/menu.png");       
          if (menuButton0Image == null)
            menuButton0Image = Image.createImage("/menu_btn0.png");
          if (menuButton1Image == null)
            menuButton1Image = Image.createImage("/menu_btn1.png");
        } 
        catch (Exception e) {}
        
        g.drawImage(menuImage, 0, 0, 20);

        menuOffset = 100;
        // `centerOffset` always returns 0 here, because `screenHeight` and `getHeight` both return
        // `midlet.height`.
        menuOffset += centerOffset();

        for (int i = 0; i < MenuText.mainMenu.length; i++) 
        {
              // The sound label is rewritten only while the sound row (state 2) is highlighted, so
              // it matches `soundOn` as soon as the user moves onto it.
              if (state == 2) 
              {
                if (!soundOn)
                  MenuText.mainMenu[2] = "Sound Off";
                else
                  MenuText.mainMenu[2] = "Sound On";
                }
              
            // The row equal to `state` gets the highlighted button. Text is centred on its button:
            // for a 24-pixel-tall button, row 2 sits at 125 + 12 + 60 = 197.
            if (state == i) 
            {
                g.drawImage(menuButton1Image, (midlet.width / 2), (menuTop + i * 30), Graphics.TOP | Graphics.HCENTER);
                drawText(g, MenuText.mainMenu[i], (midlet.width / 2), (menuTop + (menuButton0Image.getHeight() / 2) + i * 30), Graphics.HCENTER | Graphics.VCENTER);
            } 
            else 
            {
                g.drawImage(menuButton0Image, (midlet.width / 2), (menuTop + i * 30), Graphics.TOP | Graphics.HCENTER);
                drawText(g, MenuText.mainMenu[i], (midlet.width / 2), (menuTop + (menuButton0Image.getHeight() / 2) + i * 30), Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        break;

      case 10:

        // Difficulties 1 and 2 set `lock1` and `lock2` to 1 on every frame of play; the
        // constructor parses these same fields from the saved data.
        if (difficulty == 1) 
        {
          GMIDlet.settings.scoreForm.lock1 = 1;
        }
        if (difficulty == 2) 
        {
          GMIDlet.settings.scoreForm.lock2 = 1;
        }

        // The race is drawn only while a game exists and is active; otherwise this state draws
        // nothing.
        if (engine != null && inGame) 
        {
          engine.race.render(g);
        }
        break;
        
      case 14:
        System.out.println("------------------gameover----------------");
        // The image is chosen once and cached until state 15 clears it: the win picture only for a
        // win at difficulty 3, the game-over picture in every other case.
        if (gameOverImage == null) 
        {
          try 
          {
            if (difficulty == 3 && won) 
            {
              gameOverImage = Image.createImage("/go_win.png");
            } 
            else 
            {
              gameOverImage = Image.createImage("/gameover.png");
            }
          } catch (Exception e) {}
        }

        g.setClip(0, 0, width, height);

        g.drawImage(gameOverImage, halfWidth, halfHeight,
            Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0);
        g.fillRect(0, midlet.height - 20, midlet.width, 20);
            GMIDlet.textRenderer.drawString(g, "PRESS 5/ JOYSTICK", (midlet.width / 2), (midlet.height - 20),Graphics.HCENTER | 
                        Graphics.TOP);

        break;

      case 15:   
        System.out.println("------------Constants.GAMESAMARY-----------------");
        if (gameOverImage != null) {
          gameOverImage = null;
        }
        // `stopGame` has usually just cleared the engine, so a new one is built before its race
        // images are released.
        if (engine == null) {
          engine = new GameEngine(midlet, this);
        }
            engine.race.releaseImages();
        clearScreen(g);
        int startY = menuTop + 20;
        try {
          if (menuImage == null)
            menuImage = Image.createImage("/menu.png");
        } catch (Exception e) {}

        g.drawImage(menuImage, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        drawText(g, MenuText.summaryTitle, (midlet.width / 2), startY,  Graphics.HCENTER | Graphics.VCENTER);
        
        g.setColor(72,72,72);
        g.fillRect(20, (startY+20), 200, 62);
        
        drawText(g, MenuText.resultLabel, 30, (startY+20), Graphics.TOP | Graphics.LEFT);
        drawText(g, resultText, 160, (startY+20), Graphics.TOP | Graphics.LEFT);
        
        drawText(g, MenuText.scoreLabel, 30, (startY+60), Graphics.TOP | Graphics.LEFT);
        drawText(g, scoreText, 160, (startY+60), Graphics.TOP | Graphics.LEFT);

        GMIDlet.textRenderer.drawString(g, MenuText.menuLabel,12,(midlet.height-30), Graphics.TOP | Graphics.LEFT);
        break;

      case 20:
        g.setColor(0);
        g.fillRect(0, 0, width, height);
            g.setColor(255, 255, 255);

        // The bar fills by 5 pixels each time `timer` advances on an even tick, reaching 105
        // pixels at timer 21, which fits the 106-wide outline.
        if (timer <= 20) 
        {
          if (tick % 2 == 0)
            timer++;
          g.setColor(255, 241, 0);
          g.drawRect(66, 240, 106, 8);
          g.setColor(255, 199, 0);
          g.fillRect(67, 241, timer * 5, 7);
            
          // Menu images are freed early in the load and the engine is built two steps later, so
          // both are not held in memory at once.
          if (timer == 2) 
          {
            releaseImages();
          } 
          else if (timer == 4 && engine == null) 
          {
            engine = new GameEngine(midlet, this);
          }
          GMIDlet.textRenderer.drawString(g, "Loading...",getWidth() / 2,getHeight() / 2,Graphics.HCENTER | Graphics.TOP);
            
          repaint();
        } 
        else 
        {
          // Once the bar is full, `startLevel` starts the engine and music and switches to play.
          startLevel();
          state = 10;
          timer = 0;
          repaint();
        }
        break;

      case 21:
      case 210:
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        if (menuImage == null) {
          try {
            menuImage = Image.createImage("/menu.png");
          } 
          catch (IOException e) {
            e.printStackTrace();
          }
        }
            frameCounter++;
            g.drawImage(menuImage, 0, 0, 20);
            
        // The briefing text follows the level index; a difficulty outside 0..3 shows only the
        // background and the prompt.
        switch (difficulty) 
        {
          case 0:
              drawScrollingText(g, MenuText.level1Text, (menuTop + 20), 18);
              break;
          case 1:
              drawScrollingText(g, MenuText.level2Text, (menuTop + 20), 18);
              break;
          case 2:
              drawScrollingText(g, MenuText.level3Text, (menuTop + 20), 18);
              break;
          case 3:
              drawScrollingText(g, MenuText.level4Text, (menuTop + 20), 18);
              break;
        }
        GMIDlet.textRenderer.drawString(g, "PRESS 5/ JOYSTICK",(midlet.width / 2),(midlet.height - 20),Graphics.HCENTER | Graphics.TOP);
        repaint();
        break;

      case 22: 

        System.out.println("------------------Constants.SCOREFRAME------------------------");
        clearScreen(g);

        try {
          if (menuImage == null)
            menuImage = Image.createImage("/menu.png");
        } catch (Exception e) {}

        g.drawImage(menuImage, 0, 0, 20);
        g.setColor(52326);
        g.drawRect(50, menuTop, 140, 160);
        g.fillRect(50, (menuTop + 25), 140, 1);
        GMIDlet.textRenderer.drawString(g, "TOP SCORE",(midlet.width / 2),(menuTop + 12),Graphics.HCENTER | Graphics.VCENTER);

        for (int i = 0; i < 5; i++) 
        {
              String s;
              // A zero score is treated as an empty slot.
              if (scores[i] == 0)
                  s = "-----";
              else
                  s = String.valueOf(scores[i]);                 
                  GMIDlet.textRenderer.drawString(g, s, (midlet.width / 2), (menuTop + 40 + i * 25), Graphics.HCENTER | Graphics.VCENTER);
        }
        GMIDlet.textRenderer.drawString(g, MenuText.backLabel,(midlet.width - 21), (midlet.height - 13), Graphics.BOTTOM | Graphics.RIGHT);
        repaint();
        break;

      case 23: 
        System.out.println("---------------Constants.HELPFRAME------------------------");
        clearScreen(g);

        try 
        {
          if (menuImage == null)
            menuImage = Image.createImage("/menu.png");

        } catch (Exception e) {}
            frameCounter++;
        g.drawImage(menuImage, halfWidth, halfHeight, Graphics.HCENTER | Graphics.VCENTER);
        drawScrollingText(g, MenuText.helpText, menuTop + 20, 18);

        GMIDlet.textRenderer.drawString(g, MenuText.backLabel,(midlet.width - 21),(midlet.height - 13),Graphics.BOTTOM | Graphics.RIGHT);
        repaint();
        break;

      case 99: 

        // The intro starts the music on every repaint while sound is on.
        if (soundOn) 
        {
          startMusic();
        }
        g.drawImage(introImage, 0, 0, 20);
            GMIDlet.textRenderer.drawString(g, "PRESS 5/ JOYSTICK", (midlet.width / 2), (midlet.height - 10), Graphics.HCENTER | Graphics.VCENTER);
            break;
        

      case 109:
        g.drawImage(loadingImage, midlet.width / 2, midlet.height / 2,Graphics.HCENTER | Graphics.VCENTER);
        // Each splash holds for 50 frames with a 20 ms sleep per frame (about one second plus
        // drawing time), then hands over to the sound prompt (state 122).
        timer++;
        if (timer > 50) 
        {
          state = 122;
          timer = 0;
        }
        try 
        {
          Thread.sleep(20);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        repaint();
        break;

      case 110:

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, midlet.width, midlet.height);
        g.drawImage(loadingImage, midlet.width / 2, midlet.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        timer++;
        // After 50 frames the next splash image replaces this one, and the sequence moves on to
        // state 109.
        if (timer > 50) 
        {
          timer = 0;
          loadingImage = null;
          try 
          {
            loadingImage = Image.createImage("/loading4.png");
          } catch (IOException e) 
          {
            e.printStackTrace();
          }
          state = 109;
        }
        try 
        {
          Thread.sleep(20);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        repaint();
        break;
        
      case 111:  
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, midlet.width, midlet.height);
        g.drawImage(loadingImage, midlet.width / 2, midlet.height / 2,
            Graphics.HCENTER | Graphics.VCENTER);
        timer++; 
        // The red bar grows 2 pixels a frame, from 2 to 100 pixels over the 50 frames.
        if (timer <= 50) 
        {
          g.setColor(0); 
          g.drawRect(66, 240, 106, 8);
          g.setColor(0xFF0000); 
          g.fillRect(67, 241, timer * 2, 7);
        } 
        else 
        {
          loadingImage = null; 
          try 
          {
            loadingImage = Image.createImage("/loading3.png");
          } catch (IOException e) {
            e.printStackTrace();
          }
          state = 110;
          timer = 0;
        }
        try {
          Thread.sleep(20);
        } catch (InterruptedException e) 
        {
          e.printStackTrace();
        }
        repaint();
        break;

      case 116: 

            clearScreen(g);

           try 
           {
               if (menuImage == null)
                   menuImage = Image.createImage("/menu.png");

               if (menuButton0Image == null)
                   menuButton0Image = Image.createImage("/menu_btn0.png");

               if (menuButton1Image == null)
                   menuButton1Image = Image.createImage("/menu_btn1.png");
            } catch (Exception e) {}


         g.drawImage(menuImage, 0, 0, 20);
         menuOffset = 110;
         menuOffset += centerOffset();

         for (int i = 0; i < MenuText.pauseMenu.length; i++) 
         {

             // The pause menu highlights by `menuSelection`, not by `state` as the main menu does.
             if (menuSelection == i) 
             {

                g.drawImage(menuButton1Image, (midlet.width / 2), (menuTop + i * 30), Graphics.TOP | Graphics.HCENTER);
                drawText(g, MenuText.pauseMenu[i], (midlet.width / 2), (menuTop + (menuButton1Image.getHeight() / 2) + i * 30), Graphics.HCENTER | Graphics.VCENTER);
             } 
             else 
             {
                g.drawImage(menuButton0Image, (midlet.width / 2), (menuTop + i * 30), Graphics.TOP | Graphics.HCENTER);
                drawText(g, MenuText.pauseMenu[i], (midlet.width / 2),(menuTop + (menuButton1Image.getHeight() / 2) + i * 30), Graphics.HCENTER | Graphics.VCENTER);
             }
         }

         break;
         
      case 122: 
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, midlet.width, midlet.height);
        if (soundImage == null) 
        {
          try 
          {
            soundImage = Image.createImage("/sound.png");
          } catch (Exception e) {}
        }
        
        // A yes/no prompt about sound; the soft keys handled in `keyPressed` (star or -6 for no,
        // pound or -7 for yes) both lead to the intro.
        g.drawImage(soundImage, midlet.width / 2, midlet.height / 2,Graphics.HCENTER | Graphics.VCENTER);
        
        g.setColor(0);
        g.fillRect(0, midlet.height - GMIDlet.textRenderer.getHeight(), midlet.width,GMIDlet.textRenderer.getHeight());
        
        GMIDlet.textRenderer.drawString(g, MenuText.noLabel, 18, midlet.height - 2, Graphics.BOTTOM | Graphics.LEFT);
        GMIDlet.textRenderer.drawString(g, MenuText.yesLabel,(midlet.width - 18), (midlet.height - 2),Graphics.BOTTOM | Graphics.RIGHT);
        break;

      case 200: 

        clearScreen(g);
        try 
        {
          if (menuImage == null)
            menuImage = Image.createImage("/menu.png");
        } catch (Exception e) {}
        
            g.drawImage(menuImage, 0, 0, 20);
            
        for (int i = 0; i < MenuText.submitScoreText.length; i++) 
        {
            GMIDlet.textRenderer.drawString(g, MenuText.submitScoreText[i], (midlet.width / 2), (menuTop + i * 20),Graphics.HCENTER | Graphics.VCENTER);
        }
        GMIDlet.textRenderer.drawString(g, MenuText.noLabel,12,(midlet.height - 30),Graphics.TOP | Graphics.LEFT);
        GMIDlet.textRenderer.drawString(g, MenuText.yesLabel,(midlet.width - 18),(midlet.height - 13),Graphics.BOTTOM | Graphics.RIGHT);
        break;

      case 201: 
        
        try 
        {
          if (menuImage == null)
            menuImage = Image.createImage("/menu.png");
        } 
        catch (Exception e)
        {}
        frameCounter++;
        g.drawImage(menuImage, 0, 0, 20);
        drawScrollingText(g, MenuText.aboutText, (menuTop + 20), 18);
        GMIDlet.textRenderer.drawString(g, MenuText.backLabel,(midlet.width - 21),(midlet.height - 13), Graphics.BOTTOM | Graphics.RIGHT);
        repaint();

        break;

      case 202:

        try 
        {
             if (menuImage == null)
                 menuImage = Image.createImage("/menu.png");
        } 
        catch (Exception e)
        {}
              g.drawImage(menuImage, 0, 0, 20);
              for (int i = 0; i < MenuText.moreGamesText.length; i++) 
              {
                 GMIDlet.textRenderer.drawString(g, MenuText.moreGamesText[i], (midlet.width / 2),(130 + i * 22), Graphics.HCENTER | Graphics.VCENTER);
              }
            GMIDlet.textRenderer.drawString(g, MenuText.openLabel,12, (midlet.height - 30), Graphics.TOP | Graphics.LEFT);
            GMIDlet.textRenderer.drawString(g, MenuText.backLabel, (midlet.width - 21),(midlet.height - 13), Graphics.BOTTOM | Graphics.RIGHT);
            break;

      case 204: 
        
            g.setColor(0);
            g.fillRect(0, 0, midlet.width, midlet.height);
        if (nextStageImage == null) 
        {
          try {
            nextStageImage = Image.createImage("/nextstage.png");
          } catch (Exception e) {}
        }
        g.setColor(0);
        g.drawImage(nextStageImage, midlet.width / 2, midlet.height / 2,Graphics.HCENTER | Graphics.VCENTER);
        // These race counters are zeroed on every frame this screen is shown, so the next level
        // begins from cleared values.
        engine.race.finishReached = 0;
        engine.race.drawCycle = 0;
        engine.race.phase = 0;
        
        if (levelTransition) 
        {
          // Same pacing as the loading screen: `timer` advances on even ticks and the bar gains 5
          // pixels each step.
          if (tick % 2 == 0)
            timer++;
          if (timer <= 20) 
          {
            g.setColor(255, 241, 0);
            g.drawRect(66, 240, 106, 8);

            g.setColor(255, 199, 0);
            g.fillRect(67, 241, timer * 5, 7);
                // lapStarted is held at 0 for the whole bar animation.
                engine.race.lapStarted = 0;

          } 
          else 
          {
            System.out.println("difficulty=" + difficulty);
            // The race is reset and its images reloaded, and the per-level flags are cleared,
            // before `startLevel` hands control back to play.
            engine.race.reset();
            engine.race.loadImages();
            
            timer = 0;
            bonusGiven = false;
            engine.race.blinkCounter = 0;
            engine.race.countdownStage = 0;
            engine.race.drawCycle = 0;
            engine.race.scoreSaved = 0;
            engine.race.drawMarkers = true;
            engine.race.armed = false;
            GMIDlet.controller.active = false;
            nextStageImage = null;
            levelTransition = false;
            startLevel();
          }
        } 
        else 
        {
              GMIDlet.textRenderer.drawString(g, "PRESS 5/ JOYSTICK",(midlet.width / 2),(midlet.height - 20),Graphics.HCENTER | Graphics.TOP);                    
            }
        repaint();
        break;
    }
   }
  /**
   * Any key leaves the intro. During play every key goes to the engine. Otherwise keys move
   * through menus and screens by `state`: 2/UP and 8/DOWN move the menu highlight, 5/FIRE selects,
   * star (or -6) picks the left soft action and pound (or -7) goes back or pauses.
   */
  final protected void keyPressed(int keyCode) 
  {
    if (state == 99) 
    {
      state = 0;
      // The intro is left for the menu, and a collection is requested to reclaim memory.
      System.gc();
      repaint();
      return;
    }

    if (inGame && engine != null) 
    {
      engine.keyPressed(keyCode);
      return;
    }

    if (keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP)    //up
    {
      if (!inGame) 
      {
        // In the main menu `state` is the highlighted row, and moving up from row 0 wraps to the
        // last row: with six entries, 0 goes to 5.
        if ((state >= 0 && state < 6))
        {
        	 if (menuSelection != -1) 
          {
            menuSelection--;
          }
          if (state > 0) 
          {
            state--;
          } 
          else if (state == 0)
            state = MenuText.mainMenu.length - 1;
        } 
        else if (state == 116)       // pause menu
        {
          if (menuSelection >= 0 && menuSelection <= 3) 
          {
            if (menuSelection != -1) 
            {
              menuSelection--;
            }
            // The selection wraps within four rows: moving up from 0 passes through -1 and lands
            // on 3.
            if (menuSelection == -1) 
            {
              menuSelection = 3;
            }
          }
        }
      }
      repaint(); 
    } 
    else if (keyCode == Canvas.KEY_NUM4 || getGameAction(keyCode) == Canvas.LEFT) //left
    {
        repaint();
    } 
    else if (keyCode == Canvas.KEY_NUM6 || getGameAction(keyCode) == Canvas.RIGHT) //right
    {
        repaint(); 
    } 
    else if (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN) //down
    {
      if (!inGame) 
      {
        if ((state >= 0 && state < 6)) 
        {
          // Moving down from the last main-menu row wraps back to row 0.
          if (state < MenuText.mainMenu.length - 1) 
          {
            state++;
          } 
          else 
          {
            state = 0;
          }
        } 
        else if (state == 116) 
        {
          if (menuSelection >= 0 && menuSelection <= 3) 
          {
            if (menuSelection != -4) 
            {
              menuSelection++;
            }
            // Moving down from row 3 gives 4, which wraps to 0.
            if (menuSelection == 4) 
            {
              menuSelection = 0;
            }
          }
         }
        }
        repaint();   
    } 
    else if (keyCode == Canvas.KEY_NUM5 || getGameAction(keyCode) == Canvas.FIRE)    //fire
    {   
      
      //select button

            if (state == 0) 
            {
	   	 // Starting a game frees the menu images and resets the scroll window, so the level-1
	   	 // briefing scrolls in from empty lines.
	   	 releaseImages();   
	   	 state = 21;
              
	   	 for (int i = 0; i < lines.length; i++) 
	   	 {
	   		 lines[i] = "";
	   	 }
	   	 frameCounter = 0;
	   	 scrollIndex = 0;
	   	 timer = 0;
	   	 repaint();
            } 
            else if (state == 1) 
            {
	   	 state = 23;
	   	 for (int i = 0; i < lines.length; i++) 
	   	 {
	   		 lines[i] = "";
	   	 }
	   	 frameCounter = 0;
	   	 scrollIndex = 0;
            } 
            else if (state == 2) 
            {
	   	 if (soundOn) 
	   	 {
	   		 soundOn = false;
	   		 stopMusic();
                    } 
	   	 else 
	   	 {
	   		 soundOn = true;
	   		 startMusic();
                    }
            } 
            else if (state == 3) 
            {
	   	 state = 22;
            } 
            else if (state == 4) 
            {
	   	 state = 201;
	   	 for (int i = 0; i < lines.length; i++) 
	   	 {
	   		 lines[i] = "";
	   	 }
	   	 scrollIndex = 0;
	   	 frameCounter = 0;
            } 
            else if (state == 5) 
            {
            		// The midlet is destroyed first, then a configuration table is built and
            		// passed with the midlet to `VservManager.showAtEnd`; the same sequence
            		// appears for states 25 and for quitting from the pause menu.
            		midlet.destroyApp(true); 

            		configHashTable = new Hashtable();
            		configHashTable.put("staticAdOnlyOnFailure", "false"); 
            		configHashTable.put("zoneId", "YOUR_ZONE_ID");
            		configHashTable.put("viewMandatory", "true");
            		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
            		configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
            		configHashTable.put("staticAdPosition", "0");
            		configHashTable.put("staticAdTemplate","staticAd_end.txt");
            		configHashTable.put("showAds", "true");
            		new VservManager(midlet,configHashTable).showAtEnd();
            		return;
            } 
            else if (state == 14) 
            {
              // The score is stored before saving so the score form persists this game's value.
              // Afterwards the game is dropped (a won last level kept it for its screen), so the
              // next starts at the first level, and the screen moves to the summary.
              GameSettings.lastScore = score;
              GMIDlet.settings.scoreForm.save();
              stopGame();
              state = 15;
            } 
            else if (state == 25) 
            {
            		midlet.destroyApp(true); 

            		configHashTable = new Hashtable();
            		configHashTable.put("staticAdOnlyOnFailure", "false"); 
            		configHashTable.put("zoneId", "YOUR_ZONE_ID");
            		configHashTable.put("viewMandatory", "true");
            		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
            		configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
            		configHashTable.put("staticAdPosition", "0");
            		configHashTable.put("staticAdTemplate","staticAd_end.txt");
            		configHashTable.put("showAds", "true");
            		new VservManager(midlet,configHashTable).showAtEnd();
            		return;
	   } 
            else if (state == 21) 
            {						
              // Confirming the briefing moves to the loading bar, which builds the engine and
              // starts the level.
              releaseImages();
              state = 20;
              timer = 0;
              repaint();
            } 
            else if (state == 210) 
            {
              // Confirming the next-level briefing goes to the transition screen; FIRE there sets
              // `levelTransition` to run the bar.
              releaseImages();
              state = 204;
              timer = 0;
              repaint();
            } 
            else if (state == 12) {

              // The score is read from the engine before `resetGame` drops it.
              score = engine.getScore();

              resetGame();
              inGame = false;

            } 
            else if (state == 204) 
            {

                // Starting the transition releases the race images and saves the score form, then
                // marks the engine's current round over before case 204 resets the race.
                levelTransition = true;
              engine.race.releaseImages(); 
              System.out.println("difficulty=" + difficulty);
              GMIDlet.settings.scoreForm.save();
              engine.over = true;
              engine.pending = null;
            } 
		else if (state == 116) 
		{
              if (menuSelection == 0) 
              {
        	releaseImages();
        	if (soundOn) 
        	{
        		startMusic();
                    }
                    // Moves the race's start time forward by the time elapsed since
                    // `engine.startMillis`, so the time spent paused does not count on the race
                    // clock.
                    engine.race.startTime +=(System.currentTimeMillis() - engine.startMillis);
                    paused = false;
            	    inGame = true;
            	    state = 10;
              } 
              else if (menuSelection == 1) 
              {
        	// Restart drops the current game (difficulty returns to 0) and opens the level-1
        	// briefing with a fresh scroll window.
        	engine.race.releaseImages();
        	stopGame();
        	if (soundOn) 
        	{
        		startMusic();
                    }
        	releaseImages();
        	state = 21;
        	for (int i = 0; i < lines.length; i++) 
        	{
        		lines[i] = "";
        	}
        	scrollIndex = 0;
        	frameCounter = 0;
        	timer = 0;
        	repaint();
              } 
              else if (menuSelection == 2) 
              {
        	engine.race.releaseImages();
        	stopGame();
        	if (soundOn) {
        		startMusic();
                    }
        	state = 0;
              } 
              else if (menuSelection == 3) 
              {
        	stopGame();
            		midlet.destroyApp(true); 

            		configHashTable = new Hashtable();
            		configHashTable.put("staticAdOnlyOnFailure", "false"); 
            		configHashTable.put("zoneId", "YOUR_ZONE_ID");
            		configHashTable.put("viewMandatory", "true");
            		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
            		configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
            		configHashTable.put("staticAdPosition", "0");
            		configHashTable.put("staticAdTemplate","staticAd_end.txt");
            		configHashTable.put("showAds", "true");
            		new VservManager(midlet,configHashTable).showAtEnd();
            		return;
          	}
        	// Every pause-menu choice except quit leaves the selection on the first row for the
        	// next time the menu opens.
        	menuSelection = 0;
              }       
      repaint();
    } 
    else if (keyCode == Canvas.KEY_STAR || keyCode == -6) 
    {
      if (state == 202) 
      {
        // Opens the separate more-games screen with mode 1 instead of drawing it on this canvas.
        GMIDlet.moreGamesScreen.mode = 1;
        GMIDlet.display.setCurrent(GMIDlet.moreGamesScreen);
        return;
      } 
      else if (state == 122) 
      {
        // Choosing no keeps the music off and sets the menu label to match before the intro.
        soundOn = false;
        MenuText.mainMenu[2] = "Sound Off";
        state = 99;
        repaint();
        return;
      } 
      else if (state == 15) 
      {
        state = 0;
        repaint();
        return;
      } 
      else if (state == 200) 
      {
        state = 0;
        inGame = false;
        repaint();
        return;
      }
   }
		else if (keyCode == Canvas.KEY_POUND || keyCode == -7) 
		{
			// Reached only when `inGame` is false, since during play keys are sent to the engine
			// first.
			if (state == 10) 
			{
				showPauseMenu();
				return;
			} 
			else if (state == 122) 
			{
				soundOn = true;
				MenuText.mainMenu[2] = "Sound On";
				state = 99;
				repaint();
				return;
			}
             else if (state == 200) 
    	     {
        	// The score is stored before saving, so the score form persists this game's value
        	// before it is shown.
        	GameSettings.lastScore = score;
        	GMIDlet.settings.scoreForm.save();
        	GMIDlet.display.setCurrent(GMIDlet.settings.scoreForm);
        	repaint(); 
            	return;
             }
             else if (state == 12) 
             {
		    state = 0;
		    repaint();
             }
             else if (state == 22) 
             {
		    // Back keys return to the menu row that opened each screen (score table from row 3,
		    // about from row 4, help from row 1, briefing from row 0), so the highlight lands
		    // where the user left it.
		    state = 3;
		    repaint();
             }
             else if (state == 201) 
             {
		    state = 4;
		    repaint();
             }
             else if (state == 23) 
             {
		    state = 1;
		    repaint();
             }
             else if (state == 21) 
             {
		    state = 0;
		    repaint();
             }
             else if (state == 25) 
             {
		    state = 6;
		    repaint();
             }
             else if (state == 202) 
             {
            	    state = 4;
            	    
            	    repaint();
             } 
	  }
  }

  /**
   * Releases are forwarded to the engine only during play; menus react to presses alone.
   */
  final protected void keyReleased(int keyCode) 
  {
    if (inGame && engine != null) {
      engine.keyReleased(keyCode);
      return;
    }

  }

  final protected void keyRepeated(int keyCode)
  {
    if (inGame && engine != null) {
      engine.keyRepeated(keyCode);
      return;
    }
  }


  /**
   * When hidden, music stops; during play, the game is marked paused and the time is recorded so
   * `showNotify` can move the race clock forward by the time spent hidden.
   */
  final public void hideNotify() 
  { 
    if (soundOn)
      stopMusic();

    if (state == 10) 
    {
      // A game that was already paused stays paused when shown again, because `resumePending`
      // tells `showNotify` not to unpause it.
      if (paused) 
      {
        resumePending = true;
      }
      wasHidden = true;
      paused = true;
      if (state == 10) 
      {
        pauseStart = System.currentTimeMillis();
      }
    }
}
  
  /**
   * Moves the race clock forward by the time spent hidden. For example, hidden at 10 000 ms and
   * shown at 13 000 ms adds 3 000 ms to `startTime`, unless the game was already paused before
   * hiding. Music restarts only if sound is on and no resume is pending; otherwise `resumePending`
   * is cleared.
   */
  final public void showNotify() 
  {

    if (wasHidden) 
    {
      wasHidden = false;
      if (state == 10) 
      {
        engine.race.startTime += (System.currentTimeMillis() - pauseStart);
        pauseStart= 0L;
      }
      if (!resumePending) 
      {
        paused = false;
      }
    }
    if (soundOn && !resumePending) 
    {
      startMusic();
    } 
    else 
    {
      resumePending = false;
    }
    repaint();
  }

  /**
   * Stops and drops the engine and resets the level to 0, so the next game starts from the first
   * level; the flags are cleared before the engine call, so they stay cleared even if `stop`
   * throws.
   */
  private void resetGame() {
    try {
      paused = false;
      inGame = false;
      if (engine != null) {
        engine.stop();
      }
      engine = null;
      difficulty = 0;
    } catch (Exception e) {}
  }

  /**
   * Reuses the engine if one exists, starts it, brings the music in line with `soundOn`, and
   * switches to the play state.
   */
  private void startLevel() {
    if (engine == null) {
      engine = new GameEngine(midlet, this);
    }
    engine.start();
    if (!soundOn) {
      stopMusic();
    } else {
      startMusic();
    }
    state = 10;
}

  /**
   * All menu text goes through the midlet's shared text renderer rather than the Graphics font.
   */
  static void drawText(Graphics g, String s, int x, int y, int anchor) 
  {
	      GMIDlet.textRenderer.drawString(g, s, x, y,anchor);
  }

  /**
   * Resets the clip to the full midlet area before filling, so earlier clipping cannot leave old
   * pixels on screen.
   */
  private void clearScreen(Graphics g) 
  {
    g.setClip(0, 0, midlet.width, midlet.height);
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, midlet.width, midlet.height);
  }


  /**
   * Clearing `inGame` routes keys back to this canvas so the pause menu can be navigated; the
   * selection starts on the first row.
   */
  public final void showPauseMenu() {
    state = 116;
    inGame = false;
    paused = true;
    menuSelection = 0;
    repaint();
  }

  /**
   * Stores the result strings and parses the score, keeping the previous score if the text is not
   * a number. A win below difficulty 3 goes to the next level's briefing (210), a win at 3 goes to
   * state 14 with the engine kept, and a loss goes to state 14 after `stopGame`.
   */
  public final void gameOver(String result, String scoreValue) 
  {
    System.out.println("-------------------gameover ---FUN----------------------");
    
    if (music != null)
      stopMusic();
    resultText = result;
    this.scoreText = scoreValue;
    try 
    {
      score = Integer.parseInt(scoreText);
    } 
    catch (Exception e) {}

    if (won) 
    {
      if (difficulty != 3) 
      { 
        state = 210;
        for (int i = 0; i < lines.length; i++) 
        {
          lines[i] = "";
        }
        // The guard limits the step to one per win: a win at difficulty 1 makes it 2, so state 210
        // then shows the level-3 text.
        if (difficulty < 3 && !bonusGiven) 
        {
          difficulty++;
          bonusGiven = true;
        }
        scrollIndex = 0;
        frameCounter = 0;
        timer = 0;
        engine.race.routeCount = 0;
        engine.race.drawCycle = 0;
        inGame = false;
      
      }
      else 
      {
          state = 14;
        timer = 0;
        engine.race.routeCount = 0;
        inGame = false;
        paused = false;
        engine.race.finishReached = 0;
        engine.race.drawCycle = 0;
      }
    } 
    else 
    {
        // The engine is marked over before `stopGame` drops it and resets the difficulty to 0.
        engine.over = true;
        state = 14;
        timer = 0;
        inGame = false;
        stopGame();
    }
  repaint();
  }

  /**
   * Does the same as `resetGame` and also logs; after it, `engine` is null and difficulty is 0, so
   * callers that still touch the race must do so first.
   */
  private void stopGame() {
    System.out.println("-----KillGame-------");
    try 
    {
      paused = false;
      inGame = false;
      if (engine != null) 
      {
            	engine.stop();
      }
      engine = null;
      difficulty = 0;
    } 
    catch (Exception e) {}
  }

  /**
   * These overrides report the midlet's stored size instead of the canvas size, so all layout
   * follows the midlet's values.
   */
  public final int getWidth()
  {
	return midlet.width;
  }
 
  public final int getHeight() 
  {
	return midlet.height;
  }

  public final int screenWidth() 
  {
	return midlet.width;
  }

  public final int screenHeight() 
  {
	return midlet.height;
  }

  /**
   * Always 0, because `screenHeight` and `getHeight` both return `midlet.height`.
   */
  int centerOffset()
  {
    return (screenHeight() - getHeight()) / 2;
  }
 
  // scrolls the given text upwards one line every 18 frames
  private void drawScrollingText(Graphics graphics, String[] text,int startY, int lineSpacing)
  {
    // The step is fixed at 18 whatever `lineSpacing` is passed; every caller passes 18.
    int speed = 18;
    // The window shifts up whenever `frameCounter` is a multiple of 18, including the first call
    // at 0, and the newest text line (or a blank after the text ends) is appended at the bottom.
    if (frameCounter % speed == 0)
    {
	for (int i = 0; i < lines.length - 1; i++)
	{
	    lines[i] = lines[i + 1];
	}

        if (scrollIndex < text.length)
        {
            lines[lines.length-1] = text[scrollIndex]; 
        }
         else
         {
            lines[lines.length - 1] = "";
         }

        scrollIndex++;
        // Wrapping at `text.length` + 3 feeds three blank lines between the end of the text and
        // its restart.
        if (scrollIndex == text.length + 3)
            scrollIndex = 0; 
        }
        for (int k = 0; k < lines.length; k++) 
        {
            // Between shifts each line rises one pixel per frame: with startY 145, frameCounter 5
            // and k = 2, y = 145 − 5 + 36 = 176.
            GMIDlet.textRenderer.drawString(graphics, lines[k], width / 2, startY - frameCounter % speed + k * speed, Graphics.HCENTER | Graphics.VCENTER);
        }
  }

   /**
    * Drops the splash, intro, menu and next-stage images and requests a collection; screens that
    * need them reload them lazily. The sound and game-over images are not cleared here.
    */
   private void releaseImages() 
   {
    if (loadingImage != null) 
        loadingImage = null;
    if (introImage != null) 
        introImage = null;	               
    if (menuImage != null) 
        menuImage = null;
    if (menuButton0Image != null) 
        menuButton0Image = null;
    if (menuButton1Image != null) 
        menuButton1Image = null;
    if (nextStageImage != null) 
        nextStageImage = null; 
    System.gc();      
    repaint();
  } // end of releaseImages
   
   /**
    * Built again on each exit path before being handed to `VservManager`.
    */
   static Hashtable configHashTable;
   
}
