/*
 * Cancel on the level-complete form quits the MIDlet.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LevelCancelTest {
  @Test
  public void cancelQuits() {
    GameScreen screen = LevelCompleteTest.reachTheEnd();
    screen.commandAction(screen.cancelCommand, screen.levelForm);
    assertNull(MainMidlet.instance);
  }
}
