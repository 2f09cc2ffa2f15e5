/*
 * Walks right to the first enemy, character 7, and attacks until it is hurt and knocked back, then
 * until it dies and leaves the actor list. Walking right then picks up its drop, raising
 * weaponLevel by one. The test then goes on to the next enemy, which must damage the player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightingTest {
  @Test
  public void theComboHitsAndKillsAnEnemyThatDropsAnItemAndEnemiesHitBack() {
    Game.newGame();
    Fighter player = GameScreen.player;
    Game.hold(MainCanvas.KEY_RIGHT, () -> Game.enemyAhead(40) != null, 8000);
    Fighter enemy = Game.enemyAhead(40);
    assertEquals(7, enemy.characterId);
    int x = enemy.posX;
    int actors = GameScreen.actorCount;
    int weapon = GameScreen.weaponLevel;

    Game.attackUntil(() -> enemy.health < enemy.maxHealth, 5000);
    // A hit that does not kill knocks the enemy back, away from the player.
    Game.waitFor(() -> enemy.posX > x, 2000);
    Game.attackUntil(() -> enemy.health <= 0, 10000);
    Game.waitFor(() -> GameScreen.actorCount == actors - 1, 5000);
    assertTrue(GameScreen.showEffect);

    // The drop is picked up by walking into it.
    Game.hold(MainCanvas.KEY_RIGHT, () -> GameScreen.weaponLevel == weapon + 1, 3000);

    int hp = player.health;
    Game.hold(MainCanvas.KEY_RIGHT, () -> Game.enemyAhead(40) != null, 8000);
    Game.waitFor(() -> player.health < hp, 10000);
  }
}
