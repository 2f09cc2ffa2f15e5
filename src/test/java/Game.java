/*
 * Runs the MIDlet on a daemon thread and gives the tests blocking helpers. Each helper polls the
 * game's static fields until a condition holds or a deadline passes. start must run first, because
 * the key helpers send input through the screen it stores.
 */
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator's headless host and drives it through keys. */
public class Game {
  /**
   * Set by start and used by key, hold and stopLoop.
   */
  static GameScreen screen;

  static GameScreen start() {
    // Record stores are kept in memory, and the system class loader lets the tests read the same
    // GameScreen statics the MIDlet changes.
    Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MainMidlet"}));
    // As a daemon, the host thread cannot keep the JVM alive once the tests end.
    host.setDaemon(true);
    host.start();
    waitFor(() -> MainMidlet.mainScreen != null && GameScreen.gameState == GameScreen.STATE_MAIN_MENU, 10000);
    screen = MainMidlet.mainScreen;
    return screen;
  }

  /** Starts the MIDlet and picks 开始游戏; returns once the level script has handed over to play. */
  static GameScreen newGame() {
    start();
    key(MainCanvas.KEY_FIRE);
    return waitForPlay();
  }

  /** Waits until the level script has handed over to play and the player stands idle. */
  static GameScreen waitForPlay() {
    waitFor(() -> GameScreen.gameState == GameScreen.STATE_PLAYING && GameScreen.scriptMode == 5, 15000);
    waitFor(() -> GameScreen.player.state == Fighter.STATE_IDLE, 5000);
    return screen;
  }

  /** Stops the game loop, so that only the test moves the game on. */
  static void stopLoop() {
    // The sleep gives the loop time to see the flag and finish its current pass.
    screen.running = false;
    sleep(300);
  }

  /** Holds a key until the condition holds, then releases it. */
  static void hold(int code, java.util.function.BooleanSupplier condition, long millis) {
    screen.keyPressed(code);
    try {
      waitFor(condition, millis);
    } finally {
      screen.keyReleased(code);
    }
  }

  /** Walks right, and stops to attack each living enemy that stands just ahead, until x is reached. */
  static void fightTo(int x, long millis) {
    Fighter player = GameScreen.player;
    long end = System.currentTimeMillis() + millis;
    // Each walk is bounded by the time left before the shared deadline, and each fight gets its
    // own 20 s. Once the deadline has passed, a walk fails unless its condition already holds.
    while (player.posX < x) {
      if (enemyAhead(40) == null) {
        hold(MainCanvas.KEY_RIGHT, () -> enemyAhead(40) != null || player.posX >= x, end - System.currentTimeMillis());
      } else {
        attackUntil(() -> enemyAhead(40) == null, 20000);
      }
    }
  }

  /** Presses fire whenever the player stands idle, until the condition holds. */
  static void attackUntil(java.util.function.BooleanSupplier condition, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out attacking", System.currentTimeMillis() < end);
      if (GameScreen.player.state == Fighter.STATE_IDLE) {
        key(MainCanvas.KEY_FIRE);
      }
      sleep(100);
    }
  }

  /**
   * Skips slot 0, the player, and returns the first living actor whose left edge is less than
   * reach px beyond the player's x and whose right edge is past it. With the player at 100 and
   * reach 40, an actor at 130 of width 20 qualifies, and one at 60 of width 30 does not.
   */
  static Fighter enemyAhead(int reach) {
    for (int i = 1; i < GameScreen.actorCount; i++) {
      Fighter actor = GameScreen.actors[i];
      if (actor != null && actor.health > 0 && actor.posX - GameScreen.player.posX < reach
          && actor.posX + actor.frameWidth > GameScreen.player.posX) {
        return actor;
      }
    }
    return null;
  }

  static void key(int code) {
    // A press and an immediate release make a single tap.
    screen.keyPressed(code);
    screen.keyReleased(code);
  }

  static void waitFor(java.util.function.BooleanSupplier condition, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() >= end) {
        // The failure message lists every actor, to show where the game stood.
        fail("timed out;" + actors());
      }
      sleep(20);
    }
  }

  static String actors() {
    StringBuilder text = new StringBuilder();
    // Before a level loads there is no player, so nothing is listed.
    for (int i = 0; i < GameScreen.actorCount && GameScreen.player != null; i++) {
      Fighter actor = GameScreen.actors[i];
      if (actor != null) {
        text.append(" [id " + actor.characterId + " at " + actor.posX + "," + actor.posY + " state " + actor.state + " hp " + actor.health + "]");
      }
    }
    return text.toString();
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Rethrowing unchecked spares every caller a throws clause.
      throw new RuntimeException(e);
    }
  }
}
