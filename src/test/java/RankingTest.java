/*
 * # opens the ranking screen in play, and selecting on it sends nothing and quits the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RankingTest {
  @Test
  public void poundShowsTheRankingAndSelectSendsNothingAndQuits() {
    Game.newGame();
    Game.key(MainCanvas.KEY_POUND);
    assertEquals(GameScreen.STATE_SMS, GameScreen.gameState);
    Game.key(MainCanvas.KEY_FIRE);
    assertNull(MainMidlet.instance);
  }
}
