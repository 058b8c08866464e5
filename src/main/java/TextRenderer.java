import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's texts in white in the system font. Graphics.drawString refuses VCENTER, so
 * such text is placed by the font's height here.
 */
public final class TextRenderer 
{
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

  public void drawString(Graphics g, String s, int x, int y, int anchor) 
  {
    if ((anchor & Graphics.VCENTER) != 0) 
    {
      // VCENTER becomes TOP with y raised by half the font height. A height of 16 puts the top 8
      // pixels higher.
      anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
      y -= font.getHeight() / 2;
    }
    g.setFont(font);
    g.setColor(255, 255, 255);
    g.drawString(s, x, y, anchor);
  }

  public int getHeight() 
  {
    return font.getHeight();
  }
}
