/*
 * Drives MenuWidget directly with keys. The tests check scrolling and wrapping, that only the
 * active menu reaches the game, that a part-filled two-column menu draws without error, and that
 * selecting in an empty menu reports nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuWidgetTest {
  static GameScreen screen;

  @BeforeClass
  public static void start() {
    screen = Game.newGame();
  }

  @Test
  public void moreItemsThanRowsScrollFromTheMiddleAndWrapAround() {
    // Six items in four rows and one column. Scrolling keeps the selection on the third row until
    // the list runs out: 3 scrolls to 1, 4 to 2, and 5 stays at 2, the largest offset, 6 - 4.
    MenuWidget menu = new MenuWidget(null, new String[] {"a", "b", "c", "d", "e", "f"}, 0, 0, 4, 1, 76);
    int[] selected = {1, 2, 3, 4, 5, 0};
    int[] scrolled = {0, 0, 1, 2, 2, 0};
    for (int i = 0; i < selected.length; i++) {
      menu.handleKey(MainCanvas.KEY_DOWN);
      assertEquals(selected[i], menu.getSelectedIndex());
      assertEquals(scrolled[i], menu.scrollOffset);
    }
    // Up from 0 wraps to 5 at the last offset, and moving up keeps offset 2 until the selection
    // would rise above the third row.
    menu.handleKey(MainCanvas.KEY_UP);
    assertEquals(5, menu.getSelectedIndex());
    assertEquals(2, menu.scrollOffset);
    menu.handleKey(MainCanvas.KEY_NUM2);
    assertEquals(4, menu.getSelectedIndex());
    assertEquals(2, menu.scrollOffset);
    menu.handleKey(MainCanvas.KEY_NUM2);
    assertEquals(3, menu.getSelectedIndex());
    assertEquals(1, menu.scrollOffset);
  }

  @Test
  public void selectReachesTheGameOnlyFromTheActiveMenu() {
    // Left soft pauses the real game, making its pause menu the active one.
    Game.key(MainCanvas.KEY_SOFT_LEFT);
    MenuWidget other = new MenuWidget(null, GameScreen.pauseMenuItems, 0, 0, 4, 1, 76);
    // Fire on a menu that is not active leaves the game paused.
    other.handleKey(MainCanvas.KEY_FIRE);
    assertEquals(GameScreen.STATE_PAUSED, GameScreen.gameState);
    // 5 on the active menu selects its first item, resume.
    screen.activeMenu.handleKey(MainCanvas.KEY_NUM5);
    assertEquals(GameScreen.STATE_PLAYING, GameScreen.gameState);
  }

  @Test
  public void aTwoColumnMenuWithAPartLastRowDrawsAfterMovingUpFromTheTop() {
    Graphics g = Image.createImage(128, 128).getGraphics();
    // Five items in two columns fill three rows, the last of them only half full. Up from the top
    // wraps to the end, and both draws must finish.
    MenuWidget menu = new MenuWidget(null, new String[] {"a", "b", "c", "d", "e"}, 0, 0, 4, 2, 35);
    menu.alignment = MenuWidget.ALIGN_CENTER;
    menu.draw(g);
    menu.handleKey(MainCanvas.KEY_UP);
    assertEquals(0, menu.scrollOffset);
    menu.draw(g);
  }

  @Test
  public void selectOnAnEmptyMenuReportsNothing() {
    List<Integer> reported = new ArrayList<>();
    GameListener game = MenuWidget.listener;
    // The static listener is swapped out and restored in finally, so later tests still reach the
    // game.
    MenuWidget.listener = (menu, action, index) -> reported.add(index);
    try {
      new MenuWidget(null, new String[0], 0, 0, 4, 1, 76).handleKey(MainCanvas.KEY_FIRE);
    } finally {
      MenuWidget.listener = game;
    }
    assertTrue(reported.isEmpty());
  }
}
