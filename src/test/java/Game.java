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

  static void key(int code) {
    screen.keyPressed(code);
    screen.keyReleased(code);
  }

  static void waitFor(java.util.function.BooleanSupplier condition, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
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
