/*
 * Moves the player with keys in the running game: scrolling the view, jumping, dashing, dodging
 * and falling off a platform. Each test first waits for the player to stand idle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MovingTest {
  static GameScreen screen;
  static Fighter player;

  @BeforeClass
  public static void start() {
    screen = Game.newGame();
    player = GameScreen.player;
  }

  static void idle() {
    Game.waitFor(() -> player.state == Fighter.STATE_IDLE, 3000);
    // Two presses of one direction within 500 ms make a dash.
    Game.sleep(600);
  }

  @Test
  public void walkingPastTheMiddleScrollsTheViewAndBack() {
    idle();
    // The view scrolls once the player walks past the screen's middle, so offsetX turns negative.
    Game.hold(MainCanvas.KEY_RIGHT, () -> screen.offsetX < -10, 3000);
    idle();
    // 4 walks left like the left arrow, until the view is back at offset 0.
    Game.hold(MainCanvas.KEY_NUM4, () -> screen.offsetX == 0, 3000);
    assertTrue(player.posX < 64);
  }

  @Test
  public void aJumpRisesAndLandsAgain() {
    idle();
    int ground = player.posY;
    Game.key(MainCanvas.KEY_UP);
    Game.waitFor(() -> player.posY < ground, 2000);
    idle();
    assertEquals(ground, player.posY);
  }

  @Test
  public void twoQuickPressesDash() {
    idle();
    // A tap of 6 followed at once by a second press counts as a double press, and puts the player
    // in the recoil state.
    Game.key(MainCanvas.KEY_NUM6);
    screen.keyPressed(MainCanvas.KEY_NUM6);
    assertEquals(Fighter.STATE_RECOIL, player.state);
    screen.keyReleased(MainCanvas.KEY_NUM6);
  }

  @Test
  public void downSpins() {
    idle();
    Game.key(MainCanvas.KEY_DOWN);
    assertEquals(Fighter.STATE_DODGE, player.state);
    idle();
  }

  @Test
  public void walkingOffThePlatformFallsToTheGround() {
    idle();
    // Past x 115 the player leaves the platform and lands on the ground at y 75.
    Game.hold(MainCanvas.KEY_RIGHT, () -> player.posX > 115, 5000);
    idle();
    assertEquals(75, player.posY);
  }
}
