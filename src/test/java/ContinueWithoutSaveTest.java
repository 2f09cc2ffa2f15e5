import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueWithoutSaveTest {
  @Test
  public void continueWithNoRecordStartsANewGame() {
    Game.start();
    Game.key(MainCanvas.KEY_DOWN);
    Game.key(MainCanvas.KEY_FIRE);
    Game.waitFor(() -> GameScreen.gameState == GameScreen.STATE_PLAYING && GameScreen.scriptMode == 5, 15000);
    Game.waitFor(() -> GameScreen.player.state == Fighter.STATE_IDLE, 5000);
    assertEquals(10, GameScreen.actorCount);
    assertEquals(48, GameScreen.player.posX);
    assertEquals(27, GameScreen.player.posY);
  }
}
