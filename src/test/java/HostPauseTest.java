/*
 * pauseApp must leave the main menu alone but open the pause menu during play. Right soft resumes,
 * and hideNotify must pause again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class HostPauseTest {
  @Test
  public void pauseAppAndHidingTheCanvasOpenThePauseMenuOnlyInPlay() {
    GameScreen screen = Game.start();
    MainMidlet.instance.pauseApp();
    assertEquals(GameScreen.STATE_MAIN_MENU, GameScreen.gameState);
    Game.key(MainCanvas.KEY_FIRE);
    Game.waitForPlay();
    MainMidlet.instance.pauseApp();
    assertEquals(GameScreen.STATE_PAUSED, GameScreen.gameState);
    assertNotNull(screen.activeMenu);
    Game.key(MainCanvas.KEY_SOFT_RIGHT);
    assertEquals(GameScreen.STATE_PLAYING, GameScreen.gameState);
    screen.hideNotify();
    assertEquals(GameScreen.STATE_PAUSED, GameScreen.gameState);
  }
}
