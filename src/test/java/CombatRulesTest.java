/*
 * Checks combat and item rules by calling GameScreen's hit checks directly, with the game loop
 * stopped so nothing moves between asserts. Before each test the player and the first enemy are
 * put back into a fixed stand-off with full health, and the player is left hittable. The tests
 * cover damage by attacker state and stance, the player's blink and knock-back, item and coin
 * pickup, the high stance's attack driven through draw, script commands for missing actors, and
 * which state changes setState allows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CombatRulesTest {
  static GameScreen screen;
  static Fighter player;
  static Fighter enemy;

  @BeforeClass
  public static void start() {
    screen = Game.newGame();
    // With the loop stopped, only the calls made here change the game, so each assert sees a
    // settled state.
    Game.stopLoop();
    player = GameScreen.player;
    // Slot 0 is the player, so slot 1 is the first enemy, of character 7.
    enemy = GameScreen.actors[1];
  }

  @Before
  public void standOff() {
    player.setState(Fighter.STATE_IDLE);
    player.health = 100;
    player.facing = GameScreen.RIGHT;
    player.screenX = 50;
    player.screenY = 50;
    enemy.setState(Fighter.STATE_IDLE);
    enemy.health = enemy.maxHealth;
    enemy.screenX = 60;
    enemy.screenY = 60;
    // vulnerable true and a zero flashTimer let the first checkPlayerHit in a test land.
    GameScreen.vulnerable = true;
    GameScreen.flashTimer = 0;
    GameScreen.showEffect = false;
  }

  @Test
  public void checkHitDamagesByStateAndStanceAndAKillDrops() {
    assertEquals(7, enemy.characterId);
    player.state = Fighter.STATE_ATTACK;
    player.stance = Fighter.STANCE_LOW;
    // A 10x10 box at 20,20 misses the enemy at 60,60, while one at 61,61 overlaps it.
    GameScreen.checkHit(20, 20, 10, 10);
    assertEquals(enemy.maxHealth, enemy.health);
    GameScreen.checkHit(61, 61, 10, 10);
    // A low-stance attack takes attackBonus, and the enemy guards with a flash instead of going
    // down.
    assertEquals(enemy.maxHealth - player.attackBonus, enemy.health);
    assertEquals(Fighter.STATE_GUARD_HIT, enemy.state);
    assertTrue(enemy.showFlash);
    player.stance = Fighter.STANCE_HIGH;
    GameScreen.checkHit(61, 61, 10, 10);
    // The high stance costs attackPower on top of the earlier loss.
    assertEquals(enemy.maxHealth - player.attackBonus - player.attackPower, enemy.health);
    // In the dodge state a hit on 3 health leaves exactly 0, puts the enemy in the hurt state and
    // shows a drop of effect type 0.
    player.state = Fighter.STATE_DODGE;
    enemy.health = 3;
    GameScreen.checkHit(61, 61, 10, 10);
    assertEquals(0, enemy.health);
    assertEquals(Fighter.STATE_HURT, enemy.state);
    assertTrue(GameScreen.showEffect);
    assertEquals(0, GameScreen.effectType);
  }

  @Test
  public void aHitLandsOnceInTwentyPaintsAndPushesAwayFromItsSide() {
    // The last argument is the damage: 100 drops to 90. The hitter at x 55 is right of the player
    // at 50, so the push is leftward. flashTimer is set to 20, and until vulnerable returns a
    // second hit is refused.
    assertTrue(GameScreen.checkPlayerHit(55, 55, 10, 10, 10));
    assertEquals(90, player.health);
    assertEquals(Fighter.STATE_GUARD_HIT, player.state);
    assertFalse(player.movingRight);
    assertEquals(20, GameScreen.flashTimer);
    assertFalse(GameScreen.checkPlayerHit(55, 55, 10, 10, 10));
    assertEquals(90, player.health);
    // The blink's end gives vulnerable back.
    GameScreen.vulnerable = true;
    // A hitter at x 41 is left of the player, so the push is rightward.
    assertTrue(GameScreen.checkPlayerHit(41, 55, 10, 10, 10));
    assertTrue(player.movingRight);
    player.health = 5;
    GameScreen.vulnerable = true;
    // With 5 health, a 10-point hit puts the player in the hurt state.
    GameScreen.checkPlayerHit(41, 55, 10, 10, 10);
    assertEquals(Fighter.STATE_HURT, player.state);
  }

  @Test
  public void theHighStanceHitsWithItsPowerInEitherFacing() {
    // An off-screen 128x128 image gives a Graphics, so draw can run the attack animation without
    // the loop.
    Graphics g = Image.createImage(128, 128).getGraphics();
    for (int facing : new int[] {GameScreen.RIGHT, GameScreen.LEFT}) {
      player.setState(Fighter.STATE_IDLE);
      player.facing = facing;
      enemy.health = enemy.maxHealth;
      // An odd draw count keeps the stance's first frame, so the enemy is placed before any check.
      player.tickCount = 0;
      player.setStance(Fighter.STANCE_HIGH);
      player.draw(g, 0, 0);
      // The enemy is put 20 px ahead when facing right and 5 px behind the player's x when facing
      // left, so both facings' hit boxes are checked.
      enemy.screenX = player.screenX + (facing == GameScreen.RIGHT ? 20 : -5);
      enemy.screenY = player.screenY;
      // Each draw advances the attack, and the check happens during these draws before the state
      // leaves STATE_ATTACK.
      while (player.state == Fighter.STATE_ATTACK) {
        player.draw(g, 0, 0);
      }
      assertEquals(enemy.maxHealth - player.attackPower, enemy.health);
    }
  }

  @Test
  public void itemsAndCoinsArePickedUpApartInEitherFacing() {
    int score = GameScreen.score;
    int lives = player.lives;
    GameScreen.coinShown[0] = true;
    GameScreen.effectType = 0;
    GameScreen.weaponLevel = 2;
    // A last argument of 0 picks up the shown item. Effect type 0 raises weaponLevel from 2 to 3
    // without touching health, coins or score.
    assertTrue(GameScreen.checkPlayerHit(55, 55, 10, 10, 0));
    assertEquals(3, GameScreen.weaponLevel);
    assertEquals(100, player.health);
    assertTrue(GameScreen.coinShown[0]);
    assertEquals(score, GameScreen.score);
    GameScreen.checkPlayerHit(55, 55, 10, 10, 0);
    assertEquals(3, GameScreen.weaponLevel);
    GameScreen.effectType = 3;
    // Effect type 3 gives an extra life.
    GameScreen.checkPlayerHit(55, 55, 10, 10, 0);
    assertEquals(lives + 1, player.lives);

    // A coin gives no item and leaves the item on screen.
    GameScreen.showEffect = true;
    // Negative last arguments are taken as coins.
    GameScreen.checkPlayerHit(55, 55, 10, 10, -2);
    assertEquals(lives + 1, player.lives);
    assertTrue(GameScreen.showEffect);

    player.facing = GameScreen.LEFT;
    GameScreen.checkPlayerHit(55, 55, 10, 10, -1);
    assertEquals(lives + 1, player.lives);
    assertTrue(GameScreen.checkPlayerHit(55, 55, 10, 10, 0));
    assertEquals(lives + 2, player.lives);
    assertFalse(GameScreen.showEffect);
    // A 5x5 box at 10,10 misses the player, so nothing is picked up.
    assertFalse(GameScreen.checkPlayerHit(10, 10, 5, 5, 0));
  }

  @Test
  public void scriptCommandsForAnActorThatIsGoneChangeNothing() {
    int actors = GameScreen.actorCount;
    // Both commands name actor 99, which does not exist, so the actor count must stay the same.
    screen.executeCommand("@99");
    screen.executeCommand("C99,0");
    assertEquals(actors, GameScreen.actorCount);
  }

  @Test
  public void setStateRefusesMovesTheCurrentStateForbids() {
    // Walk, attack and dodge are all refused while the player is mid-jump.
    player.setState(Fighter.STATE_JUMP);
    player.setState(Fighter.STATE_WALK);
    assertEquals(Fighter.STATE_JUMP, player.state);
    player.setState(Fighter.STATE_ATTACK);
    assertEquals(Fighter.STATE_JUMP, player.state);
    player.setState(Fighter.STATE_DODGE);
    assertEquals(Fighter.STATE_JUMP, player.state);
    enemy.setState(Fighter.STATE_JUMP);
    // An enemy in the jump state may still switch to STATE_ATTACK_ALT.
    enemy.setState(Fighter.STATE_ATTACK_ALT);
    assertEquals(Fighter.STATE_ATTACK_ALT, enemy.state);

    player.setState(Fighter.STATE_IDLE);
    player.setState(Fighter.STATE_DODGE);
    assertEquals(Fighter.STATE_DODGE, player.state);
    // Going from dodge to glide keeps the same frames object but restarts at frame 0.
    Object frames = player.frames;
    player.frameIndex = 1;
    player.setState(Fighter.STATE_GLIDE);
    assertEquals(Fighter.STATE_GLIDE, player.state);
    assertEquals(frames, player.frames);
    assertEquals(0, player.frameIndex);
  }
}
