/*
 * Fights through to the boss, of character 4, and attacks it until the ending state appears.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndingTest {
  @Test
  public void defeatingTheBossShowsTheEndingAndAKeyAfterTwoSecondsReturnsToTheMenu() {
    GameScreen screen = Game.newGame();
    Game.fightTo(52 * 16 - 60, 120000);
    Fighter boss = GameScreen.actors[GameScreen.actorCount - 1];
    assertEquals(4, boss.characterId);
    Game.hold(MainCanvas.KEY_RIGHT, () -> Game.enemyAhead(40) == boss, 5000);
    Game.attackUntil(() -> GameScreen.gameState == GameScreen.STATE_ENDING, 20000);
    // A key pressed at once is ignored; one pressed after 2.1 s returns to the main menu.
    Game.key(MainCanvas.KEY_FIRE);
    assertEquals(GameScreen.STATE_ENDING, GameScreen.gameState);
    Game.sleep(2100);
    Game.key(MainCanvas.KEY_FIRE);
    assertEquals(GameScreen.STATE_MAIN_MENU, GameScreen.gameState);
  }
}
