/*
 * Holds right in a new game until coinCount reaches 3, bounded by 8000, and expects the trigger's
 * script to have raised gate from 0 to 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TriggerTest {
  @Test
  public void enteringTheTriggerCellRunsItsScript() {
    GameScreen screen = Game.newGame();
    assertEquals(0, screen.getVariableValue("gate"));
    Game.hold(MainCanvas.KEY_RIGHT, () -> GameScreen.coinCount == 3, 8000);
    assertEquals(1, screen.getVariableValue("gate"));
  }
}
