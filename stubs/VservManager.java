import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for an outside ad SDK, which cannot be had here. It shows no ad: at the end it only
 * ends the MIDlet, as the canvas returns right after calling it.
 */
public class VservManager 
{
  private MIDlet midlet;

  public VservManager(MIDlet midlet, Hashtable config) 
  {
    this.midlet = midlet;
  }

  public void showAtEnd() 
  {
    midlet.notifyDestroyed();
  }
}
