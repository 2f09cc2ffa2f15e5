/*
 * Loses every life in the pit, then checks that exit on the game-over form returns to the main
 * menu and leaves one record in the "Ssss" store.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameOverTest {
  /** Walks into the pit until the last life is gone and the game-over form shows. */
  static GameScreen loseAllLives() {
    GameScreen screen = Game.newGame();
    Fighter player = GameScreen.player;
    // Three falls use up lives 2, 1 and 0, and the last brings up the game-over state instead of a
    // count.
    for (int lives = 2; lives >= 0; lives--) {
      int left = lives;
      Game.hold(MainCanvas.KEY_LEFT, () -> player.posX < 14 && player.posY > 75, 8000);
      Game.waitFor(() -> player.lives == left || GameScreen.gameState == GameScreen.STATE_GAME_OVER, 3000);
      // The pause lets the respawn finish before the next walk starts.
      Game.sleep(600);
    }
    Game.waitFor(() -> screen.gameOverForm != null && MainMidlet.display.getCurrent() == screen.gameOverForm, 3000);
    assertEquals("游戏结束", screen.gameOverForm.getTitle());
    return screen;
  }

  @Test
  public void exitSavesAndReturnsToTheMainMenu() throws Exception {
    GameScreen screen = loseAllLives();
    screen.commandAction(screen.cancelCommand, screen.gameOverForm);
    assertEquals(GameScreen.STATE_MAIN_MENU, GameScreen.gameState);
    Game.waitFor(() -> MainMidlet.display.getCurrent() == screen, 3000);
    assertEquals(1, RecordStore.openRecordStore("Ssss", false).getNumRecords());
  }
}
