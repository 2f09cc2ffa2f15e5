/*
 * Steps through the main menu with keys: wrapping, the number-key aliases, and opening help and
 * about and coming back.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {
  @BeforeClass
  public static void start() {
    Game.start();
  }

  @Before
  public void firstItem() {
    // Resetting before each test starts the selection at item 0, whatever the last test left.
    Game.screen.mainMenu.reset();
  }

  @Test
  public void startShowsTheMenuAfterTheSplash() {
    assertEquals(GameScreen.STATE_MAIN_MENU, GameScreen.gameState);
    assertEquals(GameScreen.mainMenuItems.length, Game.screen.mainMenu.itemCount);
  }

  @Test
  public void upAndDownWrapAroundTheItems() {
    Game.key(MainCanvas.KEY_UP);
    // There are five items, so up from 0 wraps to 4 and down from 4 wraps to 0.
    assertEquals(4, Game.screen.mainMenu.getSelectedIndex());
    Game.key(MainCanvas.KEY_DOWN);
    assertEquals(0, Game.screen.mainMenu.getSelectedIndex());
    // 8 moves down and 2 moves up, like the arrow keys.
    Game.key(MainCanvas.KEY_NUM8);
    assertEquals(1, Game.screen.mainMenu.getSelectedIndex());
    Game.key(MainCanvas.KEY_NUM2);
    assertEquals(0, Game.screen.mainMenu.getSelectedIndex());
  }

  @Test
  public void helpAndAboutOpenAndGoBack() {
    Game.key(MainCanvas.KEY_DOWN);
    Game.key(MainCanvas.KEY_DOWN);
    Game.key(MainCanvas.KEY_FIRE);
    assertEquals(GameScreen.STATE_MENU_HELP, GameScreen.gameState);
    // Right soft leaves help straight back to the main menu.
    Game.key(MainCanvas.KEY_SOFT_RIGHT);
    assertEquals(GameScreen.STATE_MAIN_MENU, GameScreen.gameState);

    Game.key(MainCanvas.KEY_DOWN);
    Game.key(MainCanvas.KEY_DOWN);
    Game.key(MainCanvas.KEY_DOWN);
    Game.key(MainCanvas.KEY_SOFT_LEFT);
    assertEquals(GameScreen.STATE_ABOUT, GameScreen.gameState);
    Game.key(MainCanvas.KEY_SOFT_RIGHT);
    assertEquals(GameScreen.STATE_MAIN_MENU, GameScreen.gameState);
  }
}
