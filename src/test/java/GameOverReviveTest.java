/*
 * After all lives are lost, OK on the game-over form tries the revive message. It is never sent,
 * so the MIDlet instance is cleared while the state stays game over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GameOverReviveTest {
  @Test
  public void reviveTriesTheSmsWhichIsNeverSentSoTheAppQuits() {
    GameScreen screen = GameOverTest.loseAllLives();
    screen.commandAction(screen.okCommand, screen.gameOverForm);
    assertNull(MainMidlet.instance);
    assertEquals(GameScreen.STATE_GAME_OVER, GameScreen.gameState);
  }
}
