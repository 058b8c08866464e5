/**
 * Base of the game's scenes: the steps a scene goes through, which a scene extends.
 */
public abstract class Scene 
{
  /**
   * Every step is empty here, so a scene overrides only those it needs.
   */
  public void enter() 
  {
  }

  public void reset() 
  {
  }

  public void suspend() 
  {
  }

  public void wake() 
  {
  }
}
