/**
 * Race input switch: the engine hands race keys on only while active.
 */
public final class Controller 
{
  /**
   * False until GameEngine.start sets it; key releases reach the race regardless.
   */
  public boolean active = false;
}
