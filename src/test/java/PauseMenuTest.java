/*
 * Drives the pause menu that left soft opens in a running game: resume, save with its notice, and
 * help.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PauseMenuTest {
  static GameScreen screen;

  @BeforeClass
  public static void start() {
    screen = Game.newGame();
  }

  @Before
  public void pause() {
    Game.key(MainCanvas.KEY_SOFT_LEFT);
    assertEquals(GameScreen.STATE_PAUSED, GameScreen.gameState);
    assertNotNull(screen.activeMenu);
  }

  /**
   * Moves down item times from the first entry, checks the selection, then fires.
   */
  static void choose(int item) {
    for (int i = 0; i < item; i++) {
      Game.key(MainCanvas.KEY_DOWN);
    }
    assertEquals(item, screen.activeMenu.getSelectedIndex());
    Game.key(MainCanvas.KEY_FIRE);
  }

  @Test
  public void rightSoftAndResumeGoBackToPlay() {
    Game.key(MainCanvas.KEY_SOFT_RIGHT);
    assertEquals(GameScreen.STATE_PLAYING, GameScreen.gameState);
    assertNull(screen.activeMenu);
    // A second pause is needed here, because right soft has already resumed play.
    pause();
    choose(0);
    assertEquals(GameScreen.STATE_PLAYING, GameScreen.gameState);
  }

  @Test
  public void saveStoresTheGameShowsTheNoticeAndResumes() throws Exception {
    choose(1);
    assertEquals(GameScreen.STATE_SAVED, GameScreen.gameState);
    assertEquals(1, RecordStore.openRecordStore("Ssss", false).getNumRecords());
    // The saved notice hands back to play by itself within 5 s.
    Game.waitFor(() -> GameScreen.gameState == GameScreen.STATE_PLAYING, 5000);
  }

  @Test
  public void helpShowsTheKeysAndRightSoftReturnsToThePauseMenu() {
    choose(2);
    assertEquals(GameScreen.STATE_GAME_HELP, GameScreen.gameState);
    Game.key(MainCanvas.KEY_SOFT_RIGHT);
    assertEquals(GameScreen.STATE_PAUSED, GameScreen.gameState);
    // Leaving the pause menu lets the next test's pause start from play.
    Game.key(MainCanvas.KEY_SOFT_RIGHT);
  }
}
