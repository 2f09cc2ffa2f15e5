import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator's headless host and drives it through keys. */
public class Game {
  static GameScreen screen;

  static GameScreen start() {
    Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MainMidlet"}));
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
    waitFor(() -> GameScreen.gameState == GameScreen.STATE_PLAYING && GameScreen.scriptMode == 5, 15000);
    waitFor(() -> GameScreen.player.state == Fighter.STATE_IDLE, 5000);
    return screen;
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

  static void key(int code) {
    screen.keyPressed(code);
    screen.keyReleased(code);
  }

  static void waitFor(java.util.function.BooleanSupplier condition, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out; player at " + (GameScreen.player == null ? "-" : GameScreen.player.posX + "," + GameScreen.player.posY + " state " + GameScreen.player.state), System.currentTimeMillis() < end);
      sleep(20);
    }
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
