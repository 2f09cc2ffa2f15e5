/*
 * Checks coin pickup from both facings. The player walks right to x 185, then jumps while holding
 * left until the score rises; the first coin's shown flag must clear while the second's stays set.
 * The player then walks back below x 80, jumps while moving right from x 100, and the second coin
 * must clear too.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CoinTest {
  @Test
  public void jumpingIntoACoinRaisesTheScoreFacingEitherWay() {
    GameScreen screen = Game.newGame();
    Fighter player = GameScreen.player;
    Game.hold(MainCanvas.KEY_RIGHT, () -> player.posX >= 185, 5000);
    Game.waitFor(() -> player.state == Fighter.STATE_IDLE, 3000);
    // Left is pressed before up, so the jump is taken while turning and walking left.
    screen.keyPressed(MainCanvas.KEY_LEFT);
    screen.keyPressed(MainCanvas.KEY_UP);
    Game.hold(MainCanvas.KEY_LEFT, () -> GameScreen.score > 0, 3000);
    assertFalse(GameScreen.coinShown[0]);
    assertTrue(GameScreen.coinShown[1]);

    Game.hold(MainCanvas.KEY_LEFT, () -> player.posX < 80, 5000);
    Game.waitFor(() -> player.state == Fighter.STATE_IDLE, 3000);
    screen.keyPressed(MainCanvas.KEY_RIGHT);
    Game.waitFor(() -> player.posX >= 100, 5000);
    screen.keyPressed(MainCanvas.KEY_UP);
    Game.hold(MainCanvas.KEY_RIGHT, () -> GameScreen.score > 1, 3000);
    assertFalse(GameScreen.coinShown[1]);
  }
}
