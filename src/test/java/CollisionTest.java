/*
 * Places a spare fighter by hand at chosen points and directions and asks the screen whether it
 * may stand there. Blocked map cells and the map's edges must stop only moves that run into them.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class CollisionTest {
  static GameScreen screen;
  static Fighter probe;

  @BeforeClass
  public static void start() {
    screen = Game.newGame();
    probe = new Fighter(1, 99);
  }

  /**
   * The direction goes into stanceLevel, which is what canPlace reads for the probe here.
   */
  static boolean fits(int x, int y, int direction) {
    probe.posX = x;
    probe.posY = y;
    probe.stanceLevel = (byte) direction;
    return screen.canPlace(probe);
  }

  @Test
  public void blockedCellsStopMovesIntoThem() {
    // Cells are numbered row * 60 + column, 60 being the map's column count. Row 7, column 20 is
    // blocked, while the cells above it and the first cell of row 8 are open.
    assertFalse(GameScreen.isPassable(7 * 60 + 20));
    assertTrue(GameScreen.isPassable(6 * 60 + 20));
    assertTrue(GameScreen.isPassable(8 * 60));
    assertTrue(fits(320, 40, GameScreen.DOWN));
    assertFalse(fits(320, 75, GameScreen.DOWN));
    assertTrue(fits(320, 75, GameScreen.LEFT));
  }

  @Test
  public void theMapsEdgesStopMovesPastThem() {
    assertFalse(fits(0, 40, GameScreen.LEFT));
    assertTrue(fits(1, 40, GameScreen.LEFT));
    // The map is 60 columns of 16 pixels, 960 in all. A right-moving probe at 960 - frameWidth - 1
    // is refused, and one pixel further left it fits.
    assertFalse(fits(60 * 16 - probe.frameWidth - 1, 40, GameScreen.RIGHT));
    assertTrue(fits(60 * 16 - probe.frameWidth - 2, 40, GameScreen.RIGHT));
    assertFalse(fits(0, 0, GameScreen.UP));
    assertFalse(fits(0, 144 - probe.frameHeight - 1, GameScreen.DOWN));
  }
}
