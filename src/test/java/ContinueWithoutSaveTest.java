/*
 * Memory-only record storage means no save exists, so continue starts a fresh level with ten
 * actors and the player at 48, 27.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueWithoutSaveTest {
  @Test
  public void continueWithNoRecordStartsANewGame() {
    Game.start();
    Game.key(MainCanvas.KEY_DOWN);
    Game.key(MainCanvas.KEY_FIRE);
    Game.waitForPlay();
    assertEquals(10, GameScreen.actorCount);
    assertEquals(48, GameScreen.player.posX);
    assertEquals(27, GameScreen.player.posY);
  }
}
