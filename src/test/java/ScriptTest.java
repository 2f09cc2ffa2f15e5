/*
 * Checks GameScreen's script interpreter on one screen, started once with its loop stopped; the
 * tests share its variables and drive argument parsing, single commands or a scene run line by
 * line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptTest {
  static GameScreen screen;

  @BeforeClass
  public static void start() {
    screen = Game.start();
    Game.stopLoop();
    screen.initScript();
  }

  @Test
  public void argumentsAreCommaFieldsAndIntegerFieldsMayNameVariables() {
    // Field 1 is "<3", so index 2 is "left"; index 5, one past the last field, gives "" and index
    // 6 gives null.
    assertEquals("left", screen.getArg("<3,left,5,2", 2));
    assertEquals("", screen.getArg("<3,left,5,2", 5));
    assertNull(screen.getArg("<3,left,5,2", 6));
    assertEquals(5, screen.getIntArg("<3,left,5,2", 3));
    // A non-numeric field is looked up as a variable: LVL gives 1, while "left" and a missing
    // field give 0.
    assertEquals(1, screen.getIntArg("<3,LVL", 2));
    assertEquals(0, screen.getIntArg("<3,left", 2));
    assertEquals(0, screen.getIntArg("<3", 4));
  }

  @Test
  public void declaringAgainKeepsTheValueAndAssignmentsDoArithmetic() {
    screen.executeCommand("7lvl,9");
    assertEquals(1, screen.getVariableValue("lvl"));
    screen.executeCommand("7n,4");
    // 4 * 3 = 12, then 12 - lvl = 11, and dividing by zero stores 0.
    screen.executeCommand("8n = n * 3");
    assertEquals(12, screen.getVariableValue("n"));
    screen.executeCommand("8n = n - lvl");
    assertEquals(11, screen.getVariableValue("n"));
    screen.executeCommand("8n = n / 0");
    assertEquals(0, screen.getVariableValue("n"));
    screen.executeCommand("8n = lvl");
    assertEquals(1, screen.getVariableValue("n"));
    screen.executeCommand("8n = 7");
    assertEquals(7, screen.getVariableValue("n"));
  }

  @Test
  public void conditionsJumpToLabelsOrSkipToTheLineA() {
    GameScreen.levelPak = new ResourceArchive("/test.pak", true);
    screen.loadScene("/s.s");
    // Only scriptMode reaching 5 ends this loop, so a scene that never sets it hangs the test.
    while (GameScreen.scriptMode != 5) {
      screen.runNextScriptLine();
    }
    // The jump to "Hit" skips +100, the false condition skips +10 up to "a", ":END" skips +1000.
    assertEquals(1, screen.getVariableValue("r"));
  }
}
