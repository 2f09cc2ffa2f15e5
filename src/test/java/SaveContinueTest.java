/*
 * Saves after a trigger sets "gate" and hurts the player, quits to the menu and continues.
 * Position, view offset, health and the variable must all come back as saved.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveContinueTest {
  @Test
  public void continueRestoresTheSavedPositionHealthAndVariables() {
    GameScreen screen = Game.newGame();
    Fighter player = GameScreen.player;
    // The trigger's script raises gate and hurts the player.
    Game.hold(MainCanvas.KEY_RIGHT, () -> screen.getVariableValue("gate") == 1, 8000);
    Game.waitFor(() -> player.state == Fighter.STATE_IDLE, 3000);
    int x = player.posX;
    int y = player.posY;
    int offset = screen.offsetX;
    int health = player.health;

    Game.key(MainCanvas.KEY_SOFT_LEFT);
    // Item 1 of the pause menu saves.
    Game.key(MainCanvas.KEY_DOWN);
    Game.key(MainCanvas.KEY_FIRE);
    Game.waitFor(() -> GameScreen.gameState == GameScreen.STATE_PLAYING, 5000);
    Game.key(MainCanvas.KEY_SOFT_LEFT);
    // Up from the first item wraps to the last one, which returns to the main menu.
    Game.key(MainCanvas.KEY_UP);
    Game.key(MainCanvas.KEY_FIRE);
    assertEquals(GameScreen.STATE_MAIN_MENU, GameScreen.gameState);

    // The second main-menu item continues from the save.
    Game.key(MainCanvas.KEY_DOWN);
    Game.key(MainCanvas.KEY_FIRE);
    Game.waitForPlay();
    assertEquals(x, GameScreen.player.posX);
    assertEquals(y, GameScreen.player.posY);
    assertEquals(offset, screen.offsetX);
    assertEquals(health, GameScreen.player.health);
    assertEquals(1, screen.getVariableValue("gate"));
  }
}
