/*
 * Up wraps to the last main-menu item and 5 selects it. That sets gameState to -1 and clears the
 * MIDlet instance. Within two seconds, no thread may still be running GameScreen.run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {
  @Test
  public void exitEndsTheLoopAndDestroysTheMidlet() {
    Game.start();
    Game.key(MainCanvas.KEY_UP);
    Game.key(MainCanvas.KEY_NUM5);
    assertEquals(-1, GameScreen.gameState);
    assertNull(MainMidlet.instance);
    Game.waitFor(() -> Thread.getAllStackTraces().values().stream()
        .noneMatch(stack -> java.util.Arrays.stream(stack)
            .anyMatch(frame -> frame.getClassName().equals("GameScreen") && frame.getMethodName().equals("run"))), 2000);
  }
}
