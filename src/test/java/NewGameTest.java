/*
 * Starts a new level and checks what loading leaves: a 60-column map with tile images, one sprite
 * set, ten actors with a character-4 boss last, and two coins.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class NewGameTest {
  @Test
  public void newGameLoadsTheLevelWithThePlayerActorsAndCoins() {
    GameScreen screen = Game.newGame();
    assertEquals(60, GameScreen.mapCols);
    assertNotNull(screen.tileImages);
    assertEquals(1, screen.spriteCount);
    assertEquals(10, GameScreen.actorCount);
    assertEquals(4, GameScreen.actors[GameScreen.actorCount - 1].characterId);
    assertEquals(2, GameScreen.coinCount);
    // Placed at column 3, the player has fallen onto the platform below.
    assertEquals(48, GameScreen.player.posX);
    assertEquals(27, GameScreen.player.posY);
  }
}
