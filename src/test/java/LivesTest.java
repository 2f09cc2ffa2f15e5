/*
 * Walking left into the pit costs one life, and the player comes back idle in column 3 at y 27.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LivesTest {
  @Test
  public void fallingIntoThePitCostsALifeAndRespawnsAtColumnThree() {
    Game.newGame();
    Fighter player = GameScreen.player;
    Game.hold(MainCanvas.KEY_LEFT, () -> player.posX < 14 && player.posY > 75, 8000);
    Game.waitFor(() -> player.lives == 2, 3000);
    Game.waitFor(() -> player.state == Fighter.STATE_IDLE, 3000);
    // 48 / tileW gives column 3.
    assertEquals(3, player.posX / GameScreen.tileW);
    assertEquals(27, player.posY);
  }
}
