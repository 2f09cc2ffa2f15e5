/*
 * # opens the ranking screen in play, and right soft on it quits the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RankingBackTest {
  @Test
  public void rightSoftLeavesTheRankingScreenByQuitting() {
    Game.newGame();
    Game.key(MainCanvas.KEY_POUND);
    assertEquals(GameScreen.STATE_SMS, GameScreen.gameState);
    Game.key(MainCanvas.KEY_SOFT_RIGHT);
    assertNull(MainMidlet.instance);
  }
}
