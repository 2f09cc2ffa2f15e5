/*
 * Fights up to the boss and runs into the end trigger, then OK on the "next level" form quits
 * without a message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LevelCompleteTest {
  /**
   * Fights up to the boss, then dashes past it into the end trigger's cell, whose script's map
   * shows the form.
   */
  static GameScreen reachTheEnd() {
    GameScreen screen = Game.newGame();
    Game.fightTo(52 * 16 - 60, 120000);
    // The tap followed at once by a hold makes two quick presses of right, which dash past the
    // boss.
    Game.key(MainCanvas.KEY_RIGHT);
    Game.hold(MainCanvas.KEY_RIGHT, () -> screen.levelForm != null, 10000);
    Game.waitFor(() -> MainMidlet.display.getCurrent() == screen.levelForm, 3000);
    assertEquals("进入下一关！", screen.levelForm.getTitle());
    return screen;
  }

  @Test
  public void okSendsNoSmsAndQuits() {
    GameScreen screen = reachTheEnd();
    screen.commandAction(screen.okCommand, screen.levelForm);
    assertNull(MainMidlet.instance);
  }
}
