import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CoinTest {
  @Test
  public void walkingIntoACoinRaisesTheScore() {
    Game.newGame();
    Game.hold(MainCanvas.KEY_RIGHT, () -> GameScreen.score > 0, 8000);
    assertFalse(GameScreen.messageShown[0]);
  }
}
