import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CoinTest {
  @Test
  public void jumpingIntoACoinRaisesTheScore() {
    GameScreen screen = Game.newGame();
    screen.keyPressed(MainCanvas.KEY_RIGHT);
    Game.waitFor(() -> GameScreen.player.posX >= 100, 5000);
    screen.keyPressed(MainCanvas.KEY_UP);
    Game.hold(MainCanvas.KEY_RIGHT, () -> GameScreen.score > 0, 3000);
    assertFalse(GameScreen.messageShown[0]);
  }
}
