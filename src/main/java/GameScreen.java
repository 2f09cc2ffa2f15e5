import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GameScreen extends MainCanvas implements Runnable, GameListener, CommandListener {
  long frameStartTime;
  long levelStartTime;
  Image[] images;
  long lastTime;
  int viewX;
  int actorY;

  public static byte[] dirOrder = {0, 1, 2, 3, 4, 5};
  static int pendingCount;

  static int sleepTime = -1;
  Image coinIcon;
  static int coinCount;
  static int score = 0;
  static byte coinsPlaced;
  static byte coinsTaken;
  /**
   * Ten coin slots, reset by loadMap. addCoin fills them in order, paint draws and tests each slot
   * whose flag is set, and checkPlayerHit clears slot i when it receives damage -i - 1.
   */
  static boolean[] coinShown = new boolean[10];
  static int[] coinX = new int[10];
  static int[] coinY = new int[10];
  String statusText = "";
  static final String colonSign = "：";


  static final String[] helpTexts = {

          "      - 按键说明 - \n" +
                  "上键(2键)：跳跃\n" +
                  "左方向键(4键)：向左走，双击向左冲\n" +
                  "右方向键(6键)：向右走，双击向右冲\n" +
                  "下键(8键)：旋转金轮棍\n" +
                  "5键：攻击敌人\n" +
                  "左软键：确定、打开游戏菜单\n" +
                  "右软键：返回\n\n",

          "版本号：1.0.0\n" +
                  "示例游戏工作室\n" +
                  "版权所有\n\n"
  };

  static final String[] mainMenuItems = {
          "开始游戏", "继续游戏", "游戏帮助", "关于游戏", "退出游戏"
  };
  static final String[] pauseMenuItems = {
          "返回游戏", "保存游戏", "游戏帮助", "退出游戏"
  };

  static final String savedMessage = "保存成功";

  /**
   * Shared by the game thread and the key thread. Setting it to -1 ends the loop in run(); the
   * constants below are the screen and play states it takes.
   */
  static byte gameState;
  byte subState;
  static final byte STATE_SPLASH = 100;
  static final byte STATE_MAIN_MENU = 101;
  static final byte STATE_GAME_OVER = 102;
  static final byte STATE_ENDING = 103;
  static final byte STATE_RESERVED_104 = 104;
  static final byte STATE_GAME_HELP = 105;
  static final byte STATE_MENU_HELP = 106;
  static final byte STATE_ABOUT = 107;
  static final byte STATE_SAVED = 108;
  static final byte STATE_STARTING = 99;
  static final byte STATE_PLAYING = 11;
  static final byte STATE_RESERVED_12 = 12;
  /**
   * Paint shows the black loading screen with progress dots in this state, and run() updates no
   * actor.
   */
  static final byte STATE_LOADING = 13;
  static final byte STATE_RESERVED_14 = 14;
  static final byte STATE_PAUSED = 18;
  static final byte STATE_SMS = 20;
  static final byte STATE_RESERVED_21 = 21;
  static final String pickupHint = "按#键获取圣诞礼物";

  String mapName;
  String smsNumber = "00000000";
  String smsCodeMain = "BILLING_CODE_1";
  String smsCodeShop = "BILLING_CODE_2";
  String smsCodeHelp = "BILLING_CODE_3";
  boolean smsSent = false;
  Command cancelCommand;
  Command okCommand;
  Form levelForm;
  Form gameOverForm;
  int levelNumber;

  static final int tileTypeLimit = 20;
  static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
  /**
   * Direction codes for facing, stanceLevel and movement; canPlace and moveActor map DOWN to +y,
   * UP to -y, LEFT to -x and RIGHT to +x. The DIR_ constants further down use a different
   * numbering.
   */
  static final byte UP = 3;
  static final byte DOWN = 1;
  static final byte LEFT = 2;
  static final byte RIGHT = 4;

  static final int colorPureRed = 0xff0000;
  static final int colorRed = 0xc55926;
  static final int colorWhite = 0xffffff;
  static final int colorYellow = 0xffff00;
  static final int colorDark = 0x998800;
  static final int colorBlack = 0;
  static final int colorDarkRed = 0x994400;
  static final int colorBlue = 0xff;

  private Thread gameThread;
  public static int frameDelay;
  /**
   * mainPak holds common scripts and is the fallback for scripts and tilesets missing from
   * levelPak, which loadLevel, showMenu and resetToMenu replace as play moves between archives.
   */
  static ResourceArchive mainPak;
  static ResourceArchive levelPak;

  static String space = " ";
  static Random random = new Random();
  public Image menuBackground;
  public Image titleImage;
  public Image[] playerImages;
  public Image gameOverImage;
  int loadCounter;
  int mapWidth;
  MenuWidget subMenu;
  MenuWidget mainMenu;
  String scriptText;
  int animTick;
  int extraCount = 0;
  static boolean pendingDamage = false;
  int backgroundStyle = 0;
  Image[] markerImages;
  static boolean showEffect = false;
  static int effectX;
  static int effectY;
  static int effectType;
  static int skillLevel;
  static int maxHp = 12;
  static int pressedTicks = 0;
  static int playerHp = 100;
  public int loadTotal;
  int loadPercent;
  int saveNoticeTimer = 0;
  public static long lastTimeMark;
  boolean hasSave;
  int savedOffsetX;
  int savedOffsetY;
  int savedPlayerX;
  int savedPlayerY;
  int savedLocalX;
  int savedLocalY;
  byte savedStance;
  /**
   * Decompressed map: four header bytes (columns, rows, tile width, tile height), then two bytes
   * per cell, one per layer, then the trigger table. A negative cell byte marks a solid cell, and
   * its absolute value minus one picks the tile image.
   */
  static byte[] tileData;
  public static byte[] spriteData;
  public static String[] spriteNames;
  public static String[] spriteAltNames;
  int unused;
  public static byte spriteSize = 24;
  Image[] tileImages;
  static Fighter player;
  /**
   * The player sits in slot 0 and enemies follow from slot 1; actorCount includes the player, so
   * loadMap starts it at 1, and the array holds 30 actors.
   */
  static Fighter[] actors = new Fighter[30];
  static int actorCount;
  static byte layerCount = 2;
  int offsetX;
  int offsetY;
  String mapFileName;
  String[] tileNames;
  int[] tileTypes;
  static int mapCols;
  static int mapRows;
  static int tileW;
  static int tileH;
  int tileEndX;
  int tileEndY;
  /**
   * Image cache filled by loadCachedImages: names and split frames share an index below
   * cachedCount, and clearImageCache empties both between maps. It holds 50 entries.
   */
  static byte cachedCount;
  static byte cacheSize = 50;
  static String[] levelNames = new String[cacheSize];
  static Image[][] levelImages = new Image[cacheSize][1];

  byte loadStage;
  static int deathTarget;
  int tryTile;
  boolean blocked;
  boolean halted;
  int dataPos;
  /**
   * frameCounter restarts at 0 in showMessage; the splash waits for it to reach 16 and the overlay
   * text shows while it is under 40.
   */
  static int frameCounter;
  static int tickCounter;
  static int idleCounter;
  String pendingMap = null;
  int lastTileId;
  String currentFile;

  boolean toggled;
  String playerName;
  String lastFile = " ";
  int actorSerial;
  int hitCount;
  int levelTileType;
  static long lastAttackTime;
  static long lastKeyTime;
  static long lastBackTime = 0;
  public static long comboTime;
  int comboCount;
  static int comboStreak = 0;
  static int weaponLevel = 1;
  int moveSpeed;
  int jumpSpeed;
  int turboCount;

  int moveDir;
  static int attackTimer;
  int shakeCount;
  static byte maxSprites = 20;
  int spriteCount = 0;
  Image[] spriteImages = new Image[maxSprites];
  /**
   * Background images placed by the W script command, at most 20, drawn behind the tiles and
   * shifted by scrollOffsetX.
   */
  static int[] spriteX = new int[maxSprites];
  static int[] spriteY = new int[maxSprites];
  static String[] spriteKeys = new String[maxSprites];
  int scrollOffsetX;
  int scrollSteps;
  MenuWidget activeMenu;
  public static final byte DIR_UP = 3;
  public static final byte DIR_DOWN = 4;
  public static final byte DIR_LEFT = 5;
  boolean playing = true;
  String overlayText;
  private static int scriptLine;
  /**
   * scriptLines holds the trimmed lines of the current script and scriptLine is the index
   * runNextScriptLine executes next; variables holds ScriptVar entries that the 7 command declares
   * and saveGame stores by position.
   */
  private static Vector scriptLines;
  public static Vector variables;
  public static int scriptMode;
  String currentScript;
  /**
   * flashTimer counts paints of the hit blink; while vulnerable is false checkPlayerHit applies no
   * damage.
   */
  public static int flashTimer = 0;
  public long startTime = 0;
  public static boolean vulnerable = true;
  public int keyHeld = 0;
  public boolean running = true;
  public boolean paused = false;
  int playerTileX;
  int playerTileY;

  public GameScreen() {
    screenHeight = 128;
    screenWidth = 128;
    ResourceArchive.reset();
    MenuWidget.listener = this;

    // The splash and title image come from this archive; showMenu replaces it with the archive the
    // game resources are read from.
    levelPak = new ResourceArchive("/ma.pak", true);


    gameState = STATE_SPLASH;
    frameDelay = 100;
    // The thread starts last, after gameState and frameDelay are set, because run() reads both on
    // its first pass.
    gameThread = new Thread(this);
    gameThread.start();
  }

  public void showMenu() {
    menuBackground = null;
    gameOverImage = null;
    System.gc();
    if (titleImage == null) {
      titleImage = levelPak.getImage("/m.png");
    }
    mainMenu = new MenuWidget(null, mainMenuItems, 0, 0, 4, 1, 100);

    // Opened after the title image has been read from the previous archive; loadResources takes
    // icons, the player sheet and the sprite data from this one.
    levelPak = new ResourceArchive("/oe.pak", true);

    // Puts HP, weapon level and the energy cap back to their starting values before any new game
    // or continue.
    resetStats();
    loadCounter = 0;
    gameState = STATE_MAIN_MENU;
  }

  public void resetStats() {
    playerHp = 100;
    weaponLevel = 1;
    maxHp = 12;
    backgroundStyle = 0;
  }

  public void run() {
    // One pass is one frame: step the script, advance counters, update the current state, paint,
    // then sleep out the rest of frameDelay.
    while (running && gameState != -1) {
      frameStartTime = System.currentTimeMillis();
      runNextScriptLine();

      ++frameCounter;
      ++tickCounter;
      switch (gameState) {
        case STATE_PLAYING:
          updatePlayerState();
          // While attackTimer runs, moveSpeed changes by 12 per skill level each frame in the
          // direction moveDir names; with skillLevel 2 that is 24 per frame for each frame left on
          // the timer.
          if (attackTimer > 0) {
            switch (moveDir) {
              case LEFT:
                moveSpeed -= 12 * skillLevel;
                break;
              case RIGHT:
                moveSpeed += 12 * skillLevel;
                break;
              default:
                break;
            }
            attackTimer--;
          }
          // charging is a held-key flag cleared by keyReleased and hideNotify; while it is set,
          // chargeJump raises pressedTicks by 2 a frame.
          if (charging) {
            chargeJump();
          }

          // The player updates every frame and enemies only while they overlap the view, so an
          // enemy off screen keeps its state and position until the view reaches it.
          updateActor(player);
          for (int i = 1; i < actorCount; i++) {
            if (isOnScreen(actors[i])) {
              updateEnemy(actors[i]);
            }
          }
          animTick++;
          break;
        case STATE_SPLASH:
          // About 1.6 seconds of splash at the 100 ms frame delay before the main menu appears.
          if (frameCounter == 16) {
            titleImage = levelPak.getImage("/m.png");
            showMenu();
          }
          repaint();
          break;
        default:
          break;
      }

      // repaintNow waits for paint to finish, so this frame's changes are on screen before the
      // sleep.
      repaintNow();
      try {
        // When the frame took longer than frameDelay the argument is negative, Thread.sleep throws
        // IllegalArgumentException, and the empty catch lets the next frame start at once.
        Thread.sleep(frameDelay - (System.currentTimeMillis() - frameStartTime));
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Called when the canvas leaves the screen, for example when a form is shown. Clearing the held
   * flags stops movement that would otherwise go on with no key release to end it, and play is
   * paused.
   */
  protected void hideNotify() {
    fireHeld = false;
    rightHeld = false;
    leftHeld = false;
    downHeld = false;
    upHeld = false;
    charging = false;
    if (gameState == STATE_PLAYING) {
      showPauseMenu();
    }
  }

  /**
   * Sum of the font's character widths; paint uses it to right-align or center text.
   */
  public static int measureText(String text, Font font) {
    int width = 0;

    for (int i = 0; i < text.length(); i++) {
      width += font.charWidth(text.charAt(i));
    }

    return width;
  }

  public static void drawImageAt(Graphics graphics, Image image, int x, int y) {
    if (image != null) {
      graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * The mode is passed to DirectGraphics as its image manipulation; the calls here pass 0, which
   * draws the image unchanged.
   */
  public static void drawImageDirect(Graphics graphics, Image image, int x, int y, int mode) {
    if (image != null) {
      DirectUtils.getDirectGraphics(graphics).drawImage(image, x, y, Graphics.TOP | Graphics.LEFT, mode);
    }
  }

  /**
   * Drawing the string four times at one-pixel offsets in outlineColor and then once in textColor
   * on top gives a one-pixel outline.
   */
  public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int textColor) {
    graphics.setColor(outlineColor);
    graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
    graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
    graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
    graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
    graphics.setColor(textColor);
    graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
  }

  // Cuts a sprite sheet into cells by drawing it at a growing negative offset.
  public static Image[] splitImage(Image image, int cellWidth, int cellHeight) {
    // Cells are taken row by row. srcX falls by cellWidth per cell, and the Java remainder keeps
    // the sign of srcX, so cellX and cellY are zero or negative and shift the sheet left and up.
    // For a 44x52 sheet cut into 22x26 cells, cell 2 has srcX -44, giving (0, -26), and cell 3 has
    // srcX -66, giving (-22, -26).
    int srcX = 0;
    int columns = image.getWidth() / cellWidth;
    int rows = image.getHeight() / cellHeight;
    int total = columns * rows;
    Image[] images = new Image[columns * rows];
    int index = 0;
    while (index < total) {
      // Each cell starts as an image filled with ARGB 0, fully transparent, so the sheet's
      // transparent pixels stay transparent.
      images[index] = DirectUtils.createImage(cellWidth, cellHeight, 0);
      int cellX = srcX % image.getWidth();
      int cellY = srcX / image.getWidth() * cellHeight;
      images[index].getGraphics().drawImage(image, cellX, cellY, 0);
      index++;
      srcX -= cellWidth;
    }
    System.gc();
    return images;
  }

  public static String[] wrapText(String text, int maxWidth) {
    int lineStart = 0;
    int lineEnd = 0;
    int width = 0;
    Vector vector = new Vector();
    // The appended newline flushes the last line through the same branch. For "ab\ncd" the result
    // is {"ab", "cd"}; an empty string gives one empty line.
    String padded = text + '\n';
    for (int i = 0; i < padded.length(); i++) {
      width += smallFont.charWidth(padded.charAt(i));
      // A line ends at a newline or when the running width reaches maxWidth; in the width case the
      // character at i starts the next line, while a newline is dropped by moving lineStart past
      // it.
      if (width >= maxWidth || padded.charAt(i) == '\n') {
        vector.addElement(padded.substring(lineStart, i));
        lineStart = i;
        if (padded.charAt(i) == '\n') {
          lineStart++;
        }
        width = 0;
      }
    }
    String[] lines = new String[vector.size()];
    for (int i = 0; i < vector.size(); i++) {
      lines[i] = (String) vector.elementAt(i);
    }
    return lines;
  }

  /**
   * With fromSave false, start.s from the common archive runs; with true, the save record is
   * restored, or start.s runs when the store is empty. scriptMode ends at 3 so the frame loop
   * steps the queued lines.
   */
  public void loadResources(boolean fromSave) {

    showMessage("");

    coinIcon = levelPak.getImage("/Icon1.png");

    markerImages = splitImage(levelPak.getImage("/Icon.png"), 15, 15);
    playerImages = splitImage(levelPak.getImage("/swk_w.png"), 22, 26);
    gameOverImage = levelPak.getImage("/gameover.png");
    spriteData = levelPak.getDecompressed("/x.spr");
    // The first two bytes of x.spr are a big-endian count of sprite names; both name arrays are
    // sized from it.
    int nameCount = spriteData[0] << 8 | spriteData[1] & 255;
    spriteNames = new String[nameCount];
    spriteAltNames = new String[nameCount];
    parseSpriteNames("/x.sps", nameCount, spriteNames, spriteAltNames);

    player = new Fighter(0, 0);
    player.attackKind = 1;
    running = true;
    vulnerable = true;

    offsetY = 0;
    offsetX = 0;
    gameState = STATE_LOADING;
    repaintNow();
    // initScript runs var.s to its end here, so every script variable exists before a save record
    // writes values into them by position.
    initScript();

    mainPak = new ResourceArchive("/co.pak", true);

    if (fromSave) {
      try {
        RecordStore store = RecordStore.openRecordStore("Ssss", true);

        // An empty store starts a new game the same way the first menu item does.
        if (store.getNumRecords() <= 0) {
          runScriptFile(mainPak, "/start.s");
          scriptMode = 3;
          store.closeRecordStore();
          return;
        }

        // Mode 5 keeps runNextScriptLine idle while the record is read; the lines queued below run
        // once mode 3 is set after the try.
        scriptMode = 5;
        scriptLines.removeAllElements();
        lastFile = " ";
        showMessage("");
        repaintNow();

        byte[] record = store.getRecord(1);
        ByteArrayInputStream buffer = new ByteArrayInputStream(record);
        DataInputStream input = new DataInputStream(buffer);

        // Read in the exact order saveGame writes: a short variable count, one int per variable,
        // 19 shorts, a stance byte, then two strings each prefixed by a length byte.
        short variableCount = input.readShort();

        for (int i = 0; i < variableCount; i++) {
          ((ScriptVar) variables.elementAt(i)).value = input.readInt();
        }

        offsetX = input.readShort();
        offsetY = input.readShort();
        playerHp = input.readShort();
        weaponLevel = input.readShort();
        maxHp = input.readShort();
        player.health = input.readShort();
        player.posX = input.readShort();
        player.posY = input.readShort();
        player.localX = input.readShort();
        player.localY = input.readShort();
        player.lives = input.readShort();
        player.state = input.readShort();
        player.screenX = input.readShort();
        player.screenY = input.readShort();
        player.facing = input.readShort();
        player.frameIndex = input.readShort();
        player.cycleCount = input.readShort();
        player.tickCount = input.readShort();
        player.frameCycle = input.readShort();
        player.stanceLevel = input.readByte();

        // The length is a signed byte, so each string holds at most 127 bytes.
        byte[] nameBytes = new byte[input.readByte()];
        input.read(nameBytes);
        playerName = new String(nameBytes);

        byte[] mapBytes = new byte[input.readByte()];
        input.read(mapBytes);
        String mapFile = new String(mapBytes);

        savedOffsetX = offsetX;
        savedOffsetY = offsetY;
        savedPlayerX = player.posX;
        savedPlayerY = player.posY;
        savedLocalX = player.localX;
        savedLocalY = player.localY;
        savedStance = player.stanceLevel;
        hasSave = true;

        scriptLine = 0;

        // The level is rebuilt through the normal script path. M reopens the archive stored in
        // playerName, which loadScene fills from the last M command, and 6 reruns the script that
        // was current when the map loaded. scriptLine 0 makes both run first.
        addScriptLine("M" + playerName);
        addScriptLine("6" + mapFile);

        input.close();

        store.closeRecordStore();
      }
      catch (Exception e) {
      }

      System.gc();
      scriptMode = 3;
      return;
    }
    runScriptFile(mainPak, "/start.s");

    scriptMode = 3;
  }

  /**
   * The text is fields ended by '|', alternating name and alternate name: "a|b|c|d|" gives names
   * {a, c} and altNames {b, d}. Text after the last '|' is not stored.
   */
  private void parseSpriteNames(String path, int count, String[] names, String[] altNames) {
    String text = levelPak.getString(path);
    int fieldIndex = 0;
    int fieldStart = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '|') {
        if (fieldIndex % 2 == 0) {
          names[fieldIndex / 2] = text.substring(fieldStart, i);
        }
        else {
          altNames[fieldIndex / 2] = text.substring(fieldStart, i);
        }
        fieldIndex++;
        fieldStart = i + 1;
      }
    }
  }

  /**
   * Drops every enemy reference and the whole image cache; the player in slot 0 stays. actorCount
   * is left as it is, and loadMap sets it back to 1.
   */
  public static void clearImageCache() {
    for (int i = 1; i < actorCount; i++) {
      actors[i] = null;
    }
    levelNames = null;
    levelImages = null;
    System.gc();
    levelNames = new String[cacheSize];
    levelImages = new Image[cacheSize][1];
    cachedCount = 0;
  }

  /**
   * Looks the name up in the cache; on a miss it splits the archive image into cells and stores
   * them in the next slot, so later calls with the same name share the frames. Only the first
   * call's cell size counts for a name.
   */
  public static Image[] loadCachedImages(ResourceArchive archive, String name, int cellWidth, int cellHeight) {
    int foundIndex = -1;
    for (int i = 0; i < cachedCount; i++) {
      if (name.compareTo(levelNames[i]) == 0) {
        foundIndex = i;
        break;
      }
    }


    if (foundIndex == -1) {
      levelNames[cachedCount] = name;
      levelImages[cachedCount] = splitImage(archive.getImage(name), cellWidth, cellHeight);
      cachedCount++;
      return levelImages[cachedCount - 1];
    }
    else {
      return levelImages[foundIndex];
    }
  }

  /**
   * pendingMap is recorded even when the archive is already open, and loadScene later stores it
   * for saving. The early return skips reopening the same archive; resetToMenu and the continue
   * path set lastFile to a single space so the next call reopens.
   */
  public void loadLevel(String levelName) {
    gameState = STATE_LOADING;

    pendingMap = levelName;
    if (lastFile.compareTo(levelName) == 0) {
      return;
    }

    // Tiles, cached frames and the old archive reference are released and collected before the new
    // archive is created.
    releaseTiles();
    clearImageCache();
    levelPak = null;
    System.gc();
    lastFile = levelName;
    levelPak = new ResourceArchive(levelName, true);
  }


  /**
   * offsetX is zero or negative as the view scrolls, so its absolute value over the tile width is
   * the first visible column: offsetX -40 with 16-pixel tiles gives column 2.
   */
  public final int getTileStartX() {
    if (tileW <= 0) return 0;
    return Math.abs(offsetX) / tileW;
  }

  public final int getTileStartY() {
    if (tileH <= 0) return 0;
    return Math.abs(offsetY) / tileH;
  }

  /**
   * Returns tileEndX only when the view's right edge meets the map's right edge; anywhere else one
   * more column is drawn for the part tile. With 16-pixel tiles on the 128-pixel screen that is 8
   * or 9 columns.
   */
  public final int getTileEndX() {
    if (mapCols * tileW + offsetX == screenWidth) {
      return tileEndX;
    }
    else {
      return tileEndX + 1;
    }
  }

  public final int getTileEndY() {
    if (mapRows * tileH + offsetY == screenHeight) {
      return tileEndY;
    }
    else {
      return tileEndY + 1;
    }
  }

  public final byte getTile(int x, int y, int layer) {
    return getTileValue(mapCols * y + x, layer);
  }

  /**
   * Skips the 4-byte header and takes the cell's byte for this layer, with abs removing the solid
   * marker. Cell 5 on layer 1 reads byte 15.
   */
  public final byte getTileValue(int index, int layer) {
    return (byte) Math.abs(tileData[index * 2 + layer + 4]);
  }

  /**
   * Reads tileData at the cursor dataPos and advances it; loadMap sets the cursor to 0 before
   * parsing.
   */
  public byte readByte() {
    byte value = tileData[dataPos];
    dataPos++;
    return value;
  }

  public void readBytes(byte[] buffer) {
    for (int i = 0; i < buffer.length; i++) {
      buffer[i] = tileData[dataPos];
      dataPos++;
    }
  }

  /**
   * Parses the map at path inside levelPak and cuts the tileset named by mapName. scriptMode is 4
   * while this runs, so no script line executes against a half-built level, and 3 afterwards.
   */
  public boolean loadMap(String path, String mapName) {
    this.mapName = mapName;
    try {
      // Only these two map paths set levelNumber; showLevelComplete tests the mapName argument
      // against the same two names.
      if (path.compareTo("/1-2.map") == 0) {
        levelNumber = 1;
      }
      else if (path.compareTo("/2-3.map") == 0) {
        levelNumber = 2;
      }
      showLevelComplete();
      System.out.println("$$$$$$$$$$$$$$444444444$$$$$$" + levelNumber);
    }
    catch (Exception e) {
      System.out.println(e.getMessage());
    }

    scriptMode = 4;

    offsetY = 0;
    offsetX = 0;
    spriteCount = 0;
    scrollOffsetX = 0;
    // actorCount 1 keeps only the player; enemies come from later spawn lines in the map script.
    actorCount = 1;

    // The running script is stored as the map's file so that saveGame can record it and continue
    // can rerun it.
    mapFileName = currentScript;
    tileNames = null;
    clearImageCache();

    spriteImages = new Image[maxSprites];

    System.gc();
    actorSerial = 0;

    coinCount = 0;
    coinShown = new boolean[10];
    coinX = new int[10];
    coinY = new int[10];
    actors[0] = player;
    player.reset();
    dataPos = 0;
    tileData = levelPak.getDecompressed(path);

    mapCols = readByte();
    mapRows = readByte();
    tileW = readByte();
    tileH = readByte();
    // Layer data is read in place by getTileValue, so the cursor skips columns x rows x 2 bytes to
    // reach the trigger table.
    dataPos += mapCols * mapRows * layerCount;

    byte tileCount = readByte();
    tileNames = new String[tileCount];
    tileTypes = new int[tileCount];

    for (int i = 0; i < tileCount; i++) {
      // Each trigger entry is a big-endian 16-bit cell index, a name length byte and the name
      // bytes. movePlayer compares the cell under the player with these indexes and runs the
      // script of that name.
      int typeValue = readByte() << 8 | readByte() & 255;
      byte nameLength = readByte();
      tileTypes[i] = typeValue;
      String tileName = new String(tileData, dataPos, nameLength);
      dataPos += nameLength;
      tileNames[i] = tileName;
    }
    levelTileType = readByte();

    // The tileset is cut only after tileW and tileH are read above, since splitImage needs them.
    loadTileset(mapName);

    currentFile = mapName;


    // Columns and rows that fit on screen, for example 128 / 16 = 8; the getTileEnd methods add
    // one for part tiles.
    tileEndX = screenWidth / tileW;
    tileEndY = screenHeight / tileH;
    scriptMode = 3;

    return true;

  }

  public void releaseTiles() {
    tileImages = null;
    System.gc();
  }

  /**
   * Looks in the level archive first and falls back to the common one.
   */
  public void loadTileset(String path) {

    System.gc();
    releaseTiles();
    Image image = levelPak.getImage(path);
    if (image == null) {
      image = mainPak.getImage(path);
    }
    tileImages = splitImage(image, tileW, tileH);
    System.gc();
  }

  /**
   * Returns the first entry whose cell index equals type and that has a name, or -1; tileTypes
   * holds the cell indexes from the map's trigger table.
   */
  public int findTypeIndex(int type) {
    for (int i = 0; i < tileTypes.length; i++) {
      if (type == tileTypes[i] && tileNames[i] != null) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Left soft key, 5 and fire confirm menu choices.
   */
  public static boolean isSelectKey(int keyCode) {
    if (keyCode != KEY_SOFT_LEFT && keyCode != KEY_NUM5 && keyCode != KEY_FIRE) {
      return false;
    }
    return true;
  }

  public synchronized void keyPressed(int keyCode) {
    // loading is set by showMessage and cleared by resumeGame.
    if (loading) {
      return;
    }
    switch (gameState) {
      case STATE_PLAYING:
        if (player.health <= 0 ) {
          break;
        }
        switch (keyCode) {

          case KEY_SOFT_LEFT:
            showPauseMenu();
            break;

          case KEY_FIRE:
          case KEY_NUM5:
            fireHeld = true;
            // In state 0, presses less than 1400 ms apart build a three-hit chain: stance 0, then
            // stance 1 with a three-step lunge, then stance 2, after which the count returns to 0.
            // A slower press starts again at the first hit.
            if (player.state == 0) {
              if (System.currentTimeMillis() - lastAttackTime < 1400L) {
                comboCount++;
              }
              else {
                comboCount = 0;
              }
              lastAttackTime = System.currentTimeMillis();

              if (comboCount == 0) {
                player.setStance((byte) 0);
              }
              else if (comboCount == 1) {
                // Facing left pairs with movePlayer(RIGHT), the same pairing handleMoveKeys uses
                // for the left key, so the lunge goes the way the player faces.
                if (player.facing == LEFT) {
                  movePlayer(RIGHT, 3);
                }
                else {
                  movePlayer(LEFT, 3);
                }
                player.setStance((byte) 1);
              }
              else if (comboCount == 2) {
                player.setStance((byte) 2);
                comboCount = 0;
              }
            }
            else if (player.state == 1 || player.state == 2) {
              // comboActive stops updateEnemyAi from calling setState(2) again on each frame of
              // the fall; it is cleared when the player lands.
              player.comboActive = true;
              player.setState((byte) 2);
              player.frameIndex = 0;
              player.stateTimer = 0;

            }
            break;

          case KEY_RIGHT:
          case KEY_NUM6:
            rightHeld = true;
            // A second press within 500 ms dashes (state 7) unless jumping or falling. lastKeyTime
            // is shared with the left key, so left then right within 500 ms also dashes right.
            if (System.currentTimeMillis() - lastKeyTime < 500L && player.state != 2 && player.state != 1) {
              player.facing = RIGHT;
              player.setState((byte) 7);
            }
            lastKeyTime = System.currentTimeMillis();
            break;

          case KEY_LEFT:
          case KEY_NUM4:
            leftHeld = true;
            if (System.currentTimeMillis() - lastKeyTime < 500L && player.state != 2 && player.state != 1) {
              player.facing = LEFT;
              player.setState((byte) 7);
            }
            lastKeyTime = System.currentTimeMillis();
            break;

          case KEY_DOWN:
          case KEY_NUM8:
            // This works only 2000 ms after the down key was last released; keyReleased
            // stamps lastBackTime.
            if (System.currentTimeMillis() - lastBackTime > 2000L) {
              downHeld = true;
              player.setState((byte) 6);
            }
            break;

          case KEY_UP:
          case KEY_NUM2:
            // A jump starts only when the player is not already in state 1.
            if (player.state != 1) {
              upHeld = true;
              player.setState((byte) 1);
            }
            break;

          case KEY_POUND:
            // Opens the message screen; paint draws it and the STATE_SMS branch below handles its
            // keys.
            gameState = STATE_SMS;
            break;

          default:
            break;
        }
        updatePlayerState();
        idleCounter = 0;
        break;
      case STATE_PAUSED:
        // The menu sees the key first and reports choices through onMenuAction; the right soft key
        // then closes it and resumes play.
        activeMenu.handleKey(keyCode);
        if (keyCode == KEY_SOFT_RIGHT) {
          activeMenu = null;
          gameState = STATE_PLAYING;
        }
        break;
      case STATE_SMS:
        // 53 is KEY_NUM5. Whether the send succeeds or not, the same quit and setCurrent calls
        // follow.
        if (keyCode == -5 || keyCode == 53) {
          boolean result = sendSms(smsNumber, smsCodeHelp + score + "i0i0");
          if (result) {
            MainMidlet.quit();
            MainMidlet.display.setCurrent(this);
          }
          else {
            MainMidlet.quit();
            MainMidlet.display.setCurrent(this);
          }
          break;
        }
        else if (keyCode == -7) {
          MainMidlet.quit();
          MainMidlet.display.setCurrent(this);
        }
        break;
      case STATE_MAIN_MENU:
        mainMenu.handleKey(keyCode);
        // Choices follow the order of mainMenuItems: new game, continue, help, about, exit.
        if (isSelectKey(keyCode)) {
          switch (mainMenu.getSelectedIndex()) {
            // The title image and menu are dropped before loading so their memory is free for the
            // game resources.
            case 0:
              titleImage = null;
              mainMenu = null;
              System.gc();
              loadResources(false);
              gameState = STATE_STARTING;
              break;
            case 1:
              titleImage = null;
              mainMenu = null;
              System.gc();
              loadResources(true);
              gameState = STATE_STARTING;
              break;
            case 2:
              gameState = STATE_MENU_HELP;
              break;
            case 3:
              gameState = STATE_ABOUT;
              break;
            case 4:
              // -1 ends run()'s loop before the application quits.
              gameState = -1;
              MainMidlet.quit();
              return;
            default:
              break;
          }
        }

        repaint();
        break;
      case STATE_GAME_OVER:
        if (keyCode == KEY_SOFT_RIGHT) {
          resetToMenu();
        }
        break;
      case STATE_ENDING:
        // Keys are ignored for 2 seconds after lastTimeMark.
        if (System.currentTimeMillis() - lastTimeMark > 2000L) {
          resetToMenu();
        }
        break;
      case STATE_GAME_HELP:
        if (keyCode == KEY_SOFT_RIGHT) {
          showPauseMenu();
        }
        break;
      case STATE_MENU_HELP:
      case STATE_ABOUT:
        if (keyCode == KEY_SOFT_RIGHT) {
          showMenu();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Writes the layout loadResources reads back, in the same order, and stores it as record 1,
   * replacing it when a record exists. Returns false on any failure, and onMenuAction then keeps
   * the pause menu open.
   */
  public boolean saveGame() {
    RecordStore store = null;
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(buffer);

      output.writeShort(variables.size());
      for (int i = 0; i < variables.size(); i++) {
        output.writeInt(((ScriptVar) variables.elementAt(i)).value);
      }

      output.writeShort(offsetX);
      output.writeShort(offsetY);
      output.writeShort(playerHp);
      output.writeShort(weaponLevel);
      output.writeShort(maxHp);
      output.writeShort(player.health);
      output.writeShort(player.posX);
      output.writeShort(player.posY);
      output.writeShort(player.localX);
      output.writeShort(player.localY);
      output.writeShort(player.lives);
      output.writeShort(player.state);
      output.writeShort(player.screenX);
      output.writeShort(player.screenY);
      output.writeShort(player.facing);
      output.writeShort(player.frameIndex);
      output.writeShort(player.cycleCount);
      // tickCount is cast to int and then stored as a short like the fields around it.
      output.writeShort((int) player.tickCount);
      output.writeShort(player.frameCycle);
      output.writeByte(player.stanceLevel);
      output.writeByte(playerName.length());
      output.write(playerName.getBytes());
      output.writeByte(mapFileName.length());
      output.write(mapFileName.getBytes());

      store = RecordStore.openRecordStore("Ssss", true);
      if (store.getNumRecords() > 0) {
        store.setRecord(1, buffer.toByteArray(), 0, buffer.toByteArray().length);
      }
      else {
        store.addRecord(buffer.toByteArray(), 0, buffer.toByteArray().length);
      }

      output.close();
      store.closeRecordStore();
      return true;
    }
    catch (Exception e) {
      if (store != null) {
        try {
          store.closeRecordStore();
        }
        catch (Exception closeError) {
        }
      }
    }
    return false;
  }

  /**
   * Any release clears every held flag and the charge, not only the released key's. If down was
   * held, its release time starts the 2-second spin cooldown that keyPressed checks.
   */
  protected void keyReleased(int keyCode) {

    if (downHeld) {
      lastBackTime = System.currentTimeMillis();
    }

    fireHeld = false;
    rightHeld = false;
    leftHeld = false;
    downHeld = false;
    upHeld = false;
    charging = false;

    pressedTicks = 0;
  }

  /**
   * Runs the script named by the actor's label from the level archive, returns the player to state
   * 0 and removes the entry whose side equals actorId.
   */
  public void removeActor(Fighter actor, int actorId) {
    if (actor != null) {
      runScriptFile(levelPak, actor.label);
    }
    player.state = 0;
    removeActorById(actorId);
  }

  public void onMenuAction(Object menu, int action, int index) {

    if (menu != activeMenu) {
      return;
    }

    // Indexes follow the order of pauseMenuItems: 0 resume, 1 save, 2 help, 3 menu. Events from a
    // menu other than activeMenu are ignored.
    switch (index) {
      case 0:
        activeMenu = null;
        gameState = STATE_PLAYING;
        break;

      case 1:
        if (!saveGame()) {
          break;
        }
        activeMenu = null;
        // The notice shows for 15 paints, after which paint's STATE_SAVED branch returns to play.
        saveNoticeTimer = 15;
        gameState = STATE_SAVED;
        break;
      case 2:
        gameState = STATE_GAME_HELP;
        repaintNow();
        break;

      case 3:
        repaintNow();
        resetToMenu();
        break;

      default:
        break;
    }

  }


  /**
   * serviceRepaints blocks until the pending paint is done, so callers such as executeCommand see
   * the screen updated before they continue.
   */
  public void repaintNow() {
    repaint();
    serviceRepaints();
  }

  public void repaintRegion(int x, int y, int width, int height) {
    repaint(x, y, width, height);
    serviceRepaints();
  }

  public void updatePlayerState() {
    switch (player.state) {
      default:
        return;
    }
  }

  /**
   * Moves in steps of the player's moveStep with one canPlace test each; returns false if any step
   * was blocked, though the loop still tries the rest. handleMoveKeys passes RIGHT here while the
   * left key is held.
   */
  public boolean movePlayer(int direction, int steps) {
    player.setStanceFromKey(direction);
    boolean moved = true;
    for (int i = 0; i < steps; i++) {
      // The cell under the hurtbox center decides trigger scripts. Its script runs once on
      // entering the cell and only while no other script runs (mode 5); mode 3 afterwards lets the
      // frame loop step it.
      int tileIdx = tileIndex(player.posX + player.hurtboxX + player.hurtboxW / 2, player.posY + player.hurtboxY + player.hurtboxH / 2);
      int tileType = findTypeIndex(tileIdx);
      if (tileType != -1) {
        if (lastTileId != tileIdx && scriptMode == 5) {
          runScriptFile(levelPak, "/" + tileNames[tileType]);
          scriptMode = 3;
        }
      }
      lastTileId = tileIdx;

      if (direction == LEFT) {
        player.posFlag = 4;
      }

      if (direction == RIGHT) {
        player.posFlag = 2;
      }
      if (direction == UP) {
        player.posFlag = 1;
      }
      if (direction == DOWN) {
        player.posFlag = 3;
      }

      if (canPlace(player)) {
        scrollView(direction);
      }
      else {
        moved = false;
      }
    }

    return moved;
  }

  /**
   * Tests whether the actor can move one step down (stance 1) from where it stands, which means
   * nothing supports it and it should fall. On success the stance stays 1; on failure the old
   * stance is restored. Actors with attackKind 2 and canHit set never fall.
   */
  private boolean canMoveActor(Fighter actor) {

    if (actor.attackKind == 2 && actor.canHit) {
      return false;
    }
    byte savedStance = actor.stanceLevel;
    actor.setStanceLevel(1);
    if (canPlace(actor)) {
      return true;
    }
    else {
      actor.stanceLevel = savedStance;
      return false;
    }
  }

  /**
   * Gravity step for an unsupported actor. For side 0 the fall goes through movePlayer with the UP
   * code, so the view scrolls with it; other actors fall four steps through moveActor. Once the
   * actor lands it gets state 0 and false is returned.
   */
  private boolean updateEnemyAi(Fighter actor, int steps) {
    if (canMoveActor(actor)) {
      if (actor.side == 0 && !player.comboActive) {
        actor.setState((byte) 2);
      }
      if (actor.side == 0) {
        movePlayer(UP, steps);
      }
      else {
        moveActor(actor, 1, 4);
      }
      return true;
    }
    else {
      actor.setState((byte) 0);
      return false;
    }
  }

  /**
   * Air control: the left key moves through movePlayer(RIGHT) and the right key through
   * movePlayer(LEFT), with facing set to the key's side.
   */
  private void handleMoveKeys(int steps) {
    if (leftHeld) {
      movePlayer(RIGHT, steps);
      player.facing = LEFT;
    }
    else if (rightHeld) {
      movePlayer(LEFT, steps);
      player.facing = RIGHT;
    }
  }

  /**
   * pressedTicks climbs by 2 per frame while charging until it reaches maxHp; with maxHp 12 that
   * takes 6 frames. checkHit raises maxHp on hits up to 12 times weaponLevel.
   */
  private void chargeJump() {
    if (pressedTicks < maxHp) {
      pressedTicks += 2;
    }
  }

  /**
   * Player state machine, run once per frame: 0 stand, 1 rise, 2 fall, 3 walk, 7 dash. Other
   * states do nothing here.
   */
  private void updateActor(Fighter actor) {
    switch (actor.state) {

      case 0:
        // Standing with nothing below starts a fall, and a held left or right key then switches to
        // walking in the same frame.
        if (canMoveActor(actor)) {
          actor.setState((byte) 2);
        }
        else {
          actor.resetPoint = 10;
        }
        if (leftHeld || rightHeld) {
          actor.setState((byte) 3);
        }
        break;

      case 1:
        // The jump rises dashDistance per frame until subTimer reaches aiDelay, then falls
        // starting at speed 10; steering moves jumpHeight + 2 steps a frame.
        if (actor.subTimer < actor.aiDelay) {
          movePlayer(DOWN, actor.dashDistance);
          actor.subTimer += actor.dashDistance;
        }
        else {
          actor.setState((byte) 2);
          actor.resetPoint = 10;
        }
        handleMoveKeys(actor.jumpHeight + 2);
        break;

      case 2:
        // Fall speed grows by one step per frame up to walkSpeed - 1: from 10 with walkSpeed 15 it
        // goes 11, 12, 13, 14 and stays there.
        if (actor.resetPoint < actor.walkSpeed - 1) {
          actor.resetPoint++;
        }

        // Falling below y 130 costs a life: the player is walked back to tile column 51 or 3
        // depending on whether posX is past 850, health refills, and game over follows once no
        // lives remain.
        if (actor.posY + actor.frameHeight >= 130)
        {
          if (actor.posX > 850) {
            walkPlayer(51, 1);
          }
          else {
            walkPlayer(3, 1);
          }
          actor.lives--;
          actor.health = actor.maxHealth;
          playerHp = 100;
          if (actor.lives <= 0) {
            gameState = STATE_GAME_OVER;
          }
        }
        else {
          if (!updateEnemyAi(actor, actor.resetPoint)) {
            player.comboActive = false;
          }
        }
        handleMoveKeys(actor.jumpHeight);
        break;


      case 3:
        if (canMoveActor(actor)) {
          actor.setState((byte) 2);
          break;
        }
        if (!leftHeld && !rightHeld) {
          actor.setState((byte) 0);
        }
        handleMoveKeys(actor.jumpHeight);
        break;

      case 7:
        if (canMoveActor(actor)) {
          actor.setState((byte) 2);
          break;
        }

        // A dash moves runSpeed steps a frame in the facing direction and ends when a step is
        // blocked or neither arrow is held.
        boolean moved;
        if (player.facing == LEFT) {
          moved = movePlayer(RIGHT, actor.runSpeed);
        }
        else {
          moved = movePlayer(LEFT, actor.runSpeed);
        }
        if (!moved || (!leftHeld && !rightHeld)) {
          actor.setState((byte) 0);
        }
        break;

      default:
        break;
    }
  }

  /**
   * Enemy state machine for actors in view: 0 checks for a fall and then patrols, 2 falls, 3
   * patrols or chases.
   */
  public void updateEnemy(Fighter actor) {
    switch (actor.state) {
      case 0:
        if (canMoveActor(actor)) {
          actor.setState((byte) 2);
        }
        else {
          actor.resetPoint = 10;
        }
        actor.setState((byte) 3);
        break;

      case 2:
        updateEnemyAi(actor, actor.walkSpeed);
        break;

      case 3:
        if (canMoveActor(actor)) {
          actor.setState((byte) 2);
          break;
        }

        // && binds tighter than ||, so the enemy engages when it is within moveSpeed pixels
        // horizontally and either walks (attackKind 1) within 10 pixels of the player's height, or
        // has attackKind 2 and a characterId other than 3.
        if (Math.abs(player.screenX - actor.screenX) < actor.moveSpeed && (actor.screenY > player.screenY - 10 && actor.screenY < player.screenY + 10 && actor.attackKind == 1 || actor.attackKind == 2 && actor.characterId != 3)) {
          if (player.screenX - actor.screenX > 0) {
            actor.stanceLevel = 4;
            actor.facing = RIGHT;
          }
          else {
            actor.stanceLevel = 2;
            actor.facing = LEFT;
          }

          // Attack range is 30 + attackPower pixels, or 20 + attackPower for characterId 2. Inside
          // it the enemy stands still and attacks when animTick is a multiple of 100 - defense:
          // defense 70 means every 30 frames.
          if (actor.characterId != 2 && Math.abs(player.screenX - actor.screenX) < 30 + actor.attackPower && player.health > 0 && actor.visible) {
            actor.pendingFrames = 0;
            if (animTick % (100 - actor.defense) == 0) {
              actor.setState((byte) 5);
            }
          }
          else if (actor.characterId == 2 && Math.abs(player.screenX - actor.screenX) < 20 + actor.attackPower && player.health > 0 && actor.visible) {
            actor.pendingFrames = 0;
            if (animTick % (100 - actor.defense) == 0) {
              actor.setState((byte) 5);
            }
          }
          else {
            actor.pendingFrames = 3;
          }
        }
        else {
          actor.pendingFrames = 2;
          // Out of range the enemy turns around every 15 frames while it searches.
          if(animTick % 15==14){
            turnAround(actor);
          }
        }

        // Walkers look 15 pixels below their feet and turn back before a gap: facing left they
        // test the cell under posX, facing right the next two cells.
        if (actor.facing == LEFT && actor.attackKind == 1) {
          int groundY = tileIndex(actor.posX, actor.posY + actor.frameHeight+15);
          if (isPassable(groundY)) {
            turnAround(actor);
          }
        }
        else if (actor.facing == RIGHT && actor.attackKind == 1) {
          int groundY = tileIndex(actor.posX, actor.posY + actor.frameHeight+15);
          if (isPassable(groundY + 1) || isPassable(groundY + 2)) {
            turnAround(actor);
          }
        }

        // pendingFrames doubles as the step count: 0 when in attack range, 3 when closing in, 2
        // otherwise.
        moveActor(actor, actor.stanceLevel, actor.pendingFrames);
        break;

      default:
        break;
    }
  }

  /**
   * Facing and stanceLevel change together so moveActor steps the new way: LEFT uses stance 2,
   * RIGHT stance 4.
   */
  private void turnAround(Fighter actor)
  {
      if (actor.facing == RIGHT)
      {
          actor.stanceLevel = 2;
          actor.facing = LEFT;
      }
      else
      {
          actor.stanceLevel =  4;
          actor.facing = RIGHT;
      }
  }

  /**
   * Applies a player attack at point (x, y) to every living enemy whose frame, widened by padX to
   * the left and padY above, contains the point. Enemies are scanned from the end of the array
   * down to slot 1.
   */
  public static void checkHit(int x, int y, int padX, int padY) {
    for (int i = actorCount - 1; i > 0; i--) {

      Fighter actor = actors[i];
      if (actor.health > 0) {
        if (player.facing == RIGHT) {
          if (x > actor.screenX - padX && x < actor.screenX + actor.frameWidth && y > actor.screenY - padY && y < actor.screenY + actor.frameHeight) {
            actor.showFlash = true;
            // Damage depends on the player's state: state 4 deals attackPower in stance LEFT and
            // attackBonus otherwise; state 6 deals 3; a running attackTimer deals
            // cooldowns[skillLevel - 1] and at skill 1 ends after one hit; anything else deals
            // attackBonus. State 4 and plain hits also raise maxHp by 2 up to 12 times
            // weaponLevel.
            if (player.state == 4)
            {
              if (player.stance == LEFT) {
                actor.health -= player.attackPower;
              }
              else {
                actor.health -= player.attackBonus;
              }
              if (maxHp < 12 * weaponLevel) {
                maxHp += 2;
              }
            }

            else if (player.state == 6)
            {
              actor.health -= 3;
            }
            else if (attackTimer > 0) {
              actor.health -= player.cooldowns[skillLevel - 1];
              if (skillLevel == 1) {
                attackTimer = 0;
              }
            }
            else {
              actor.health -= player.attackBonus;
              if (maxHp < 12 * weaponLevel) {
                maxHp += 2;
              }
            }
            // A dash ends on contact.
            if (player.state == 7) {
              player.setState((byte) 0);
            }
            if (actor.health <= 0) {
              // Random.nextInt can be negative, so both remainders can fall below zero. A drop
              // happens when the first remainder is 0, one kill in five. The roll runs from -9 to
              // 9 with 0 twice as likely, so effectType 2 comes out about 80% of the time, 3 about
              // 5% and 1 about 15%.
              if (actor.characterId <= 6 && actor.attackKind == 1) {
                if (random.nextInt() % 5 == 0) {
                  showEffect = true;
                  effectX = actor.posX + 10;
                  effectY = actor.posY + actor.frameHeight - actor.posY / 3;
                  int roll = random.nextInt() % 10;
                  if (roll < 6) {
                    effectType = 2;
                  }
                  else if (roll == 6) {
                    effectType = 3;
                  }
                  else {
                    effectType = 1;
                  }
                }
              }
              else if (actor.characterId == 7 || actor.characterId == 8) {
                // Characters 7 and 8 always drop effectType 0, which checkPlayerHit turns into a
                // weapon level.
                showEffect = true;
                effectX = actor.posX;
                effectY = actor.posY + actor.frameHeight - 35;
                if (actor.characterId == 8) {
                  effectY += 20;
                }

                effectType = 0;
              }

              // A kill sets state 9; a hit that leaves health sets state 10.
              actor.setState((byte) 9);
            }
            else {
              // Hits within 700 ms of the previous one extend comboStreak; a longer gap starts it
              // again at 0.
              if (System.currentTimeMillis() - comboTime < 700L) {
                comboStreak++;
              }
              else {
                comboStreak = 0;
              }
              comboTime = System.currentTimeMillis();
              actor.setState((byte) 10);
            }
          }
        }
        else {
          // Same box test as the facing-right branch; the branches differ only in placing a
          // dropped item 10 pixels left instead of right.
          if (x > actor.screenX - padX && x < actor.screenX + actor.frameWidth && y > actor.screenY - padY && y < actor.screenY + actor.frameHeight) {
            actor.showFlash = true;
            if (player.state == 4) {
              if (player.stance == LEFT) {
                actor.health -= player.attackPower;
              }
              else {
                actor.health -= player.attackBonus;
              }
              if (maxHp < 12 * weaponLevel) {
                maxHp += 2;
              }
            }

            else if (player.state == 6) {
              actor.health -= 3;
            }
            else if (attackTimer > 0) {
              actor.health -= player.cooldowns[skillLevel - 1];
              if (skillLevel == 1) {
                attackTimer = 0;
              }
            }
            else {
              actor.health -= player.attackBonus;
              if (maxHp < 12 * weaponLevel) {
                maxHp += 2;
              }
            }
            if (player.state == 7) {
              player.setState((byte) 0);
            }
            if (actor.health <= 0) {
              if (actor.characterId <= 6 && actor.attackKind == 1) {
                if (random.nextInt() % 5 == 0) {
                  showEffect = true;
                  effectX = actor.posX - 10;
                  effectY = actor.posY + actor.frameHeight - actor.posY / 3;
                  int roll = random.nextInt() % 10;
                  if (roll < 6) {
                    effectType = 2;
                  }
                  else if (roll == 6) {
                    effectType = 3;
                  }
                  else {
                    effectType = 1;
                  }
                }
              }
              else if (actor.characterId == 7 || actor.characterId == 8) {
                showEffect = true;
                effectX = actor.posX;
                effectY = actor.posY + actor.frameHeight - 35;
                if (actor.characterId == 8) {
                  effectY += 20;
                }

                effectType = 0;
              }
              actor.setState((byte) 9);
            }
            else {
              if (System.currentTimeMillis() - comboTime < 700L) {
                comboStreak++;
              }
              else {
                comboStreak = 0;
              }
              comboTime = System.currentTimeMillis();
              actor.setState((byte) 10);
            }
          }
        }
      }
      // Runs for every enemy, hit or not, so comboStreak drops to 0 once 700 ms pass without a
      // hit.
      if (System.currentTimeMillis() - comboTime > 700L) {
        comboStreak = 0;
      }
    }
  }

  /**
   * damage 0 or below is a pickup at (x, y): 0 for the dropped item, -1 to -10 for coins. Positive
   * damage hurts the player. Returns true when the point falls in the player's box and the case
   * applies.
   */
  public static boolean checkPlayerHit(int x, int y, int padX, int padY, int damage) {
    if (damage <= 0) {
      if (player.facing == RIGHT)
      {
        // Facing right, the pickup box is the first 25 pixels of the frame from its left edge,
        // widened by padX to the left and padY above.
        if (x > player.screenX - padX && x < player.screenX + 25  && y < player.screenY + player.frameHeight && y > player.screenY - padY) {
          // Item type 0 raises weaponLevel up to 3 and type 3 adds a life below 7; types 1 and 2
          // are taken with no effect in this branch.
          if (damage == 0 && effectType != 2 && effectType != 1 && effectType != 3) {
            if (weaponLevel < 3) {
              weaponLevel++;
            }
          }
          if (damage == 0 && effectType == 3 && player.lives < 7) {
            player.lives += 1;
          }
          if (damage < 0 && damage >= -10) {
            if (player.health > player.maxHealth) {
              player.health = player.maxHealth;
            }
            // -damage - 1 indexes the 10-slot coin arrays, so damage must be between -1 and -10
            // here.
            coinShown[-damage - 1] = false;
            // Each coin adds one to score, which the HUD shows doubled.
            score++;
            coinsTaken++;
          }
          if (player.health > player.maxHealth) {
            player.health = player.maxHealth;
          }
          playerHp = player.health;
          if (damage == 0) {
            // Hiding the effect ends the per-paint pickup test, so an item is taken once.
            showEffect = false;
          }
          return true;
        }
      }
      else if (x > player.screenX + player.frameWidth - 25 - padX && x < player.screenX + player.frameWidth && y < player.screenY + player.frameHeight  && y > player.screenY - padY) {
        // Facing left, the box is the 25 pixels at the frame's right edge, widened the same way;
        // here item type 3 also holds lives at 7.
        if (damage == 0 && effectType != 2 && effectType != 1) {
          if (effectType == 3) {
            if (player.lives < 7) {
              player.lives += 1;
            }
            else {
              player.lives = 7;
            }
          }
          else if (weaponLevel < 3) {
            weaponLevel++;
          }
        }
        if (damage < 0 && damage >= -10) {
          coinShown[-damage - 1] = false;
          score++;
          coinsTaken++;
        }
        if (player.health > player.maxHealth) {
          player.health = player.maxHealth;
        }
        playerHp = player.health;

        if (damage == 0) {
          showEffect = false;
        }
        return true;
      }
      return false;
    }


    // Damage lands only while vulnerable and alive, inside a 24x24 box at the front of the frame.
    if (vulnerable && player.health > 0) {
      if (player.facing == RIGHT) {
        if (x > player.screenX - padX && x < player.screenX + 24 && y < player.screenY + 24 && y > player.screenY - padY) {

          // vulnerable stays false until the blink in paint ends.
          vulnerable = false;
          flashTimer = 20;
          player.showFlash = true;
          if (x + padX / 2 > player.screenX + player.frameWidth / 2) {
            player.movingRight = false;
          }
          else {
            player.movingRight = true;
          }
          // Reaching 0 health or less sets state 9, otherwise the hurt state 10; any charge is
          // cancelled.
          player.health -= damage;

          if (player.health <= 0) {
            player.setState((byte) 9);
          }
          else {
            player.setState((byte) 10);
          }
          pressedTicks = 0;
          charging = false;
          return true;
        }
        return false;
      }
      else if (x > player.screenX + player.frameWidth - 24 - padX && x < player.screenX + player.frameWidth && y < player.screenY + 24 && y > player.screenY - padY) {
        vulnerable = false;
        flashTimer = 20;
        player.showFlash = true;
        if (x + padX / 2 > player.screenX + player.frameWidth / 2) {
          player.movingRight = false;
        }
        else {
          player.movingRight = true;
        }
        player.health -= damage;
        if (player.health <= 0) {
          player.setState((byte) 9);
        }
        else {
          player.setState((byte) 10);
        }
        pressedTicks = 0;

        charging = false;
        return true;
      }
      return false;
    }
    return false;
  }

  // Formats a millisecond span as minutes:seconds:hundredths (hundredths dropped past ten minutes).
  private final String formatTime(long millis) {
    // 75430 ms gives 7543 hundredths: 1 minute, 15 seconds and 43 hundredths, shown as 1:15:43.
    // Above 60000 hundredths only minutes and seconds remain, for example 10:05.
    long totalHundredths = millis / 10L;
    long minutes = totalHundredths / 6000L;
    long seconds = totalHundredths / 100L - minutes * 60L;
    long hundredths = totalHundredths - seconds * 100L - minutes * 6000L;
    String secondsText;
    if (seconds >= 10L) {
      secondsText = ":" + seconds;
    }
    else {
      secondsText = ":0" + seconds;
    }
    String hundredthsText;
    if (hundredths >= 10L) {
      hundredthsText = ":" + hundredths;
    }
    else {
      hundredthsText = ":0" + hundredths;
    }
    if (totalHundredths > 60000L) {
      return minutes + secondsText;
    }
    else {
      return minutes + secondsText + hundredthsText;
    }
  }

  /**
   * Draws the screen for gameState. In play the order is sky, background images, tile layer 0,
   * actors, lives, the dropped item and coins, tile layer 1 over them, then the HUD, menu and
   * overlay.
   */
  protected void paint(Graphics graphics) {

    graphics.setFont(smallFont);
    graphics.setColor(185, 89, 10);
    switch (gameState) {
      case STATE_PLAYING:
      case STATE_PAUSED:
      {
        int shakeY = 0;
        int shakeX = 0;

        if (tileW != 0 && tileH != 0 && gameState != STATE_LOADING) {
          // backgroundStyle comes from the H script command: 0 fills a light blue sky, 1 a dark
          // one, and other values fill nothing.
          if (backgroundStyle == 0) {
            graphics.setColor(189, 223, 253);
            graphics.fillRect(0, 0, screenWidth, 170);
          }
          else if (backgroundStyle == 1) {
            graphics.setColor(4, 34, 57);
            graphics.fillRect(0, 0, screenWidth, 170);
          }

          for (int i = 0; i < spriteCount; i++) {
            drawImageAt(graphics, spriteImages[i], spriteX[i] + scrollOffsetX, spriteY[i]);
          }

          // Shake offsets are random from -2 to 2, narrower for the last two counts, and shift
          // every tile in this paint.
          if (shakeCount > 0) {
            int range = 3;
            if (shakeCount < 3) {
              range = shakeCount;
            }
            shakeX = random.nextInt() % range;
            shakeY = random.nextInt() % range;
            shakeCount--;
          }


          // Layer 0 is drawn before the actors. A cell value of 0 is empty, and value v draws
          // tileImages[v - 1].
          for (int tileRow = getTileStartY(); tileRow < getTileStartY() + getTileEndY(); tileRow++) {
            for (int tileCol = getTileStartX(); tileCol < getTileStartX() + getTileEndX(); tileCol++) {
              if (tileRow < mapRows && tileCol < mapCols && tileRow >= 0 && tileCol >= 0) {
                if (getTile(tileCol, tileRow, 0) != 0) {
                  drawImageAt(graphics, tileImages[getTile(tileCol, tileRow, 0) - 1], tileCol * tileW + offsetX + shakeX, tileRow * tileH + offsetY + shakeY);
                }
              }
            }
          }


          // The hit blink runs per paint, not per frame. flashTimer counts paints, and vulnerable is
          // restored only here once the timer reaches 0 (and not in state 13), so checkPlayerHit
          // can hurt the player at most once per 20 paints.
          if (flashTimer > 0) {
            player.visible = !player.visible;
            flashTimer--;
          }
          else {
            if (player.state != 13) {
              vulnerable = true;
              player.visible = true;
            }
          }
          // Set by the game-over form's revive: the next paint walks the player back to column 51
          // or 3, as a fall does, and starts a 20-paint blink.
          if (pendingDamage) {
            if (player.posX > 850) {
              walkPlayer(51, 1);
            }
            else {
              walkPlayer(3, 1);
            }
            playerHp = 100;
            flashTimer = 20;
            player.visible = true;
            pendingDamage = false;
          }

          // Drawn from the last actor down to slot 0, so the player is painted over enemies.
          // Actors with side 0 are drawn even outside the view.
          for (int i = actorCount - 1; i >= 0; i--) {
            Fighter actor = actors[i];
            if (isOnScreen(actor)) {
              actor.draw(graphics, offsetX, offsetY);
              if (actor.side != 0 && actor.state != 12) {
                graphics.setColor(0);
                // Health bar 28 pixels wide scaled by health / maxHealth: 5 of 20 fills 7 pixels.
                graphics.drawRect(actor.screenX + (actor.frameWidth - 28) / 2, actor.screenY - 7, 28 + 1, 5);
                graphics.setColor(255, 0, 0);
                graphics.fillRect(actor.screenX + 1 + (actor.frameWidth - 28) / 2, actor.screenY - 6, 28, 4);
                graphics.setColor(255, 255, 0);
                graphics.fillRect(actor.screenX + 1 + (actor.frameWidth - 28) / 2, actor.screenY - 6, 28 * actor.health / actor.maxHealth, 4);
              }
            }
            else if (actor.side == 0) {
              actor.draw(graphics, offsetX, offsetY);
            }
            // Enemies that fall below y 130 are killed and removed at once.
            if (actor.posY + actor.frameHeight >= 130 && i != 0) {
              actor.health = 0;
              actor.visible = false;
              actor.setState((byte) 9);
              removeActorById(actor.side);
            }

            if (actor.attackKind == 2 && actor.health <= 0)
            {
              actor.canHit = false;
            }
          }
        }

        graphics.drawImage(markerImages[2], 81, 3, 0);
        graphics.setColor(0);
        graphics.drawString("X", 101, 5, 0);
        // Lives are shown one less than the stored count.
        graphics.drawString((player.lives - 1) + "", 111, 5, 0);

        if (showEffect) {
          drawImageDirect(graphics, markerImages[effectType], effectX + offsetX, effectY, 0);
          // A damage of 0 (the item) or -i - 1 (coin i) makes checkPlayerHit treat this as a pickup,
          // not a hit.
          checkPlayerHit(effectX + offsetX + 1, effectY + 1, 13, 13, 0);
        }

        // Coins are drawn and tested for pickup on each paint.
        if (coinCount > 0) {
          for (int i = 0; i < coinCount; i++) {
            if (coinShown[i])
            {
              drawImageDirect(graphics, coinIcon, coinX[i] + offsetX, coinY[i] + offsetY, 0);
              checkPlayerHit(coinX[i] + offsetX, coinY[i] + offsetY, 16, 16, -i - 1);
            }
          }
        }

        // Layer 1 is drawn after actors and pickups, so its tiles cover them.
        for (int tileRow = getTileStartY(); tileRow < getTileStartY() + getTileEndY(); tileRow++) {
          for (int tileCol = getTileStartX(); tileCol < getTileStartX() + getTileEndX(); tileCol++) {
            if (tileRow < mapRows && tileCol < mapCols && tileRow >= 0 && tileCol >= 0) {
              if (getTile(tileCol, tileRow, 1) != 0) {
                drawImageAt(graphics, tileImages[getTile(tileCol, tileRow, 1) - 1], tileCol * tileW + offsetX + shakeX, tileRow * tileH + offsetY + shakeY);
              }
            }
          }
        }

        graphics.setColor(10040064);
        graphics.setClip(0, 0, screenWidth, screenHeight);

        graphics.drawString(pickupHint, 2, screenHeight - largeFont.getHeight() - 3, Graphics.TOP | Graphics.LEFT);

        // Level timer from levelStartTime, which the loading screen sets; the extra 1000 ms starts
        // the display one second in.
        graphics.drawString("时间:" + formatTime(frameStartTime + 1000L - levelStartTime), 60, 30, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("分数：" + score * 2, 5, 30, Graphics.TOP | Graphics.LEFT);



        drawImageAt(graphics, markerImages[3], 0, 5);
        graphics.setColor(0);
        graphics.drawRect(16, 10, 48, 5);
        graphics.setColor(0xff, 0xdc, 0x00);
        graphics.fillRect(17, 11, 47, 4);
        // The shown HP drains 2 per paint toward player.health. The dark red part is 47 *
        // (maxHealth - playerHp) / 100 pixels wide at the right: maxHealth 100 with playerHp 60
        // gives 18 pixels starting at x 46.
        if (playerHp > player.health) {
          playerHp -= 2;
        }
        graphics.setColor(0x96, 0x00, 0x00);
        if (playerHp >= 0) {
          graphics.fillRect(64 - 47 * (player.maxHealth - playerHp) / 100, 11, 47 * (player.maxHealth - playerHp) / 100, 4);
        }
        else {
          graphics.fillRect(17, 11, 47, 4);
        }


        if (activeMenu != null) {
          activeMenu.draw(graphics);
        }

        // The text from showMessage shows for the first 40 frames after it was set.
        if (frameCounter < 40 && overlayText != null) {
          graphics.setFont(largeFont);
          drawOutlinedText(graphics, overlayText, screenWidth - measureText(overlayText, largeFont) - 3, screenHeight - 24, colorWhite, colorDarkRed);
          graphics.setFont(smallFont);
        }
        break;
      }

      case STATE_LOADING:
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(colorWhite);
        // With loadTotal 0, as after runNextScriptLine finishes a script, only the black screen is
        // drawn.
        if (loadTotal <= 0) {
          return;
        }

        graphics.setColor(255, 0, 0);
        // Progress is scriptLine over loadTotal scaled to 110: the 10th of 20 lines gives 55. Its
        // remainder by 5 picks 0 to 4 dots, and remainder 3 also restarts the level timer.
        loadPercent = scriptLine * 110 / loadTotal;
        if (loadPercent > 110) {
          loadPercent = 110;
        }


        if (loadPercent % 5 == 0) {
          graphics.drawString("加载中", 45, 80, Graphics.TOP | Graphics.LEFT);
        }
        else if (loadPercent % 5 == 1) {
          graphics.drawString("加载中.", 45, 80, Graphics.TOP | Graphics.LEFT);
        }
        else if (loadPercent % 5 == 2) {
          graphics.drawString("加载中..", 45, 80, Graphics.TOP | Graphics.LEFT);
        }
        else if (loadPercent % 5 == 3) {
          graphics.drawString("加载中...", 45, 80, Graphics.TOP | Graphics.LEFT);
          levelStartTime = frameStartTime;
        }
        else if (loadPercent % 5 == 4) {
          graphics.drawString("加载中....", 45, 80, Graphics.TOP | Graphics.LEFT);
        }

        // Requests another paint so the dots keep moving while the script runs.
        repaint();
        break;


      case STATE_SMS:
        System.out.println("sms___________________sms________________sms");
        graphics.setColor(255, 100, 100);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0, 0, 0);
        graphics.drawString("发送积分上排行", 10, 15, 20);
        graphics.drawString("  榜，就有机会获得", 10, 35, 20);
        graphics.drawString("  神秘的圣诞礼物哦", 10, 55, 20);
        graphics.drawString("  点击中键确定发送。", 10, 75, 20);
        graphics.drawString("  资费1元。", 10, 95, 20);

        break;

      case STATE_MAIN_MENU:
        graphics.drawImage(titleImage, (screenWidth - titleImage.getWidth()) / 2, (getHeight() - titleImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

        drawOutlinedText(graphics, mainMenuItems[mainMenu.getSelectedIndex()], (screenWidth - measureText(mainMenuItems[mainMenu.getSelectedIndex()], smallFont)) / 2, 112, 0, 10040064);
        break;

      case STATE_GAME_OVER:
        // showGameOver builds a new form and makes it current on each paint in this state.
        showGameOver();
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        drawImageDirect(graphics, gameOverImage, 15, 40, 0);
        graphics.setColor(255, 255, 255);
        graphics.drawString("按右软键返回!", 28, 90, 0);
        break;
      case STATE_ENDING:
      {
        // 0x90ffffff is white with alpha 0x90, so the previous frame shows through.
        fillColorRect(graphics, 0x90ffffff, 0, 0, getWidth(), getHeight());
        graphics.setColor(0xff, 0x00, 0x00);
        String s1 = "圣诞老人终于，";
        graphics.drawString(s1, (screenWidth - measureText(s1, smallFont)) / 2, 10, 0);
        String s2 = "收集齐了礼物，欢乐的";
        graphics.drawString(s2, (screenWidth - measureText(s2, smallFont)) / 2, 30, 0);
        String s3 = "时刻到来了。";
        graphics.drawString(s3, (screenWidth - measureText(s3, smallFont)) / 2, 50, 0);

        break;
      }
      case STATE_GAME_HELP:
      case STATE_MENU_HELP:
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(0);
        graphics.drawString("          - 按键说明 - ", 0, 0, 0);
        graphics.drawString("上键(2键):跳跃", 5, 17, 0);
        graphics.drawString("左右键(4,6键):行走", 5, 33, 0);
        graphics.drawString("下键(8键):旋转金轮棍", 5, 49, 0);
        graphics.drawString("5键:攻击敌人", 5, 65, 0);
        graphics.drawString("左软键:确定,打开菜单", 5, 97, 0);
        graphics.drawString("右软键:返回", 5, 113, 0);
        break;

      case STATE_ABOUT:
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(0);
        graphics.drawString("版本号： ", 5, 1, 0);
        graphics.drawString("1.0.0", 5, 17, 0);
        graphics.drawString("示例游戏工作室：", 5, 33, 0);
        graphics.drawString("", 5, 49, 0);
        graphics.drawString("客服电话：", 5, 65, 0);
        graphics.drawString("00000000000", 5, 81, 0);
        graphics.drawString("客服email：", 5, 97, 0);
        break;

      case STATE_SAVED:

        // The notice counts paints, not frames, and returns to play when it runs out.
        if (saveNoticeTimer > 0) {
          graphics.setColor(255, 255, 255);
          graphics.fillRoundRect(33, 40, 60, 20, 15, 15);
          graphics.setColor(255, 0, 0);
          graphics.drawRoundRect(33, 40, 60, 20, 15, 15);
          graphics.drawString(savedMessage, 40, 45, 0);
          saveNoticeTimer--;
        }
        else {
          gameState = STATE_PLAYING;
        }

        break;
      default:
        break;
    }
  }

  /**
   * Tests whether the actor's next moveStep in its stanceLevel direction is free: the moved frame
   * must stay inside the map, and nine hurtbox points (corners, edge midpoints and center) must
   * all be in cells with no solid layer. tryTile keeps the last cell tested and blocked says
   * whether a solid cell stopped the move.
   */
  public boolean canPlace(Fighter actor) {
    if (player.screenX > screenWidth - player.frameWidth && player.facing == RIGHT) {
      return false;
    }

    tryTile = -1;
    blocked = false;


    int tileX = actor.posX + actor.hurtboxX;
    int tileY = actor.posY + actor.hurtboxY;
    int posX = actor.posX;
    int posY = actor.posY;

    switch (actor.stanceLevel) {
      case DOWN:
        tileY += actor.moveStep;
        posY += actor.moveStep;
        break;
      case LEFT:
        tileX -= actor.moveStep;
        posX -= actor.moveStep;
        break;
      case UP:
        tileY -= actor.moveStep;
        posY -= actor.moveStep;
        break;
      case RIGHT:
        tileX += actor.moveStep;
        posX += actor.moveStep;
        break;
      default:
        break;
    }

    // Leaving the map fails; for side 0 it also clears deathTarget.
    if (posX < 0 || posY < 0 || posX + actor.frameWidth >= mapCols * tileW || posY + actor.frameHeight >= mapRows * tileH) {
      if (actor.side == 0) {
        deathTarget = -1;
      }
      return false;
    }

    // For a projected hurtbox at (100, 40) that is 10 wide, with 16-pixel tiles, the top middle
    // point (105, 40) lies in column 6, row 2.
    int tileA = tileIndex(tileX + actor.hurtboxW / 2, tileY);
    tryTile = tileA;
    if (!isPassable(tileA)) {
      blocked = true;
      return false;
    }

    int tileB = tileIndex(tileX + actor.hurtboxW / 2, tileY + actor.hurtboxH);
    tryTile = tileB;
    if (!isPassable(tileB)) {
      blocked = true;
      return false;
    }

    int tileC = tileIndex(tileX, tileY + actor.hurtboxH / 2);
    tryTile = tileC;
    if (!isPassable(tileC)) {
      blocked = true;
      return false;
    }

    int tileD = tileIndex(tileX + actor.hurtboxW, tileY + actor.hurtboxH / 2);
    tryTile = tileD;
    if (!isPassable(tileD)) {
      blocked = true;
      return false;
    }

    int tileE = tileIndex(tileX, tileY);
    tryTile = tileE;
    if (!isPassable(tileE)) {
      blocked = true;
      return false;
    }

    int tileF = tileIndex(tileX + actor.hurtboxW, tileY);
    tryTile = tileF;
    if (!isPassable(tileF)) {
      blocked = true;
      return false;
    }

    int tileG = tileIndex(tileX + actor.hurtboxW, tileY + actor.hurtboxH);
    tryTile = tileG;
    if (!isPassable(tileG)) {
      blocked = true;
      return false;
    }

    int tileH2 = tileIndex(tileX, tileY + actor.hurtboxH);
    tryTile = tileH2;
    if (!isPassable(tileH2)) {
      blocked = true;
      return false;
    }

    int tileI = tileIndex(tileX + actor.hurtboxW / 2, tileY + actor.hurtboxH / 2);
    tryTile = tileI;
    if (!isPassable(tileI)) {
      blocked = true;
      return false;
    }
    return true;
  }

  /**
   * stanceLevel carries the direction into canPlace; a blocked step leaves the position unchanged.
   */
  public void moveActor(Fighter actor, int direction, int steps) {
    actor.stanceLevel = (byte) direction;
    for (int i = 0; i < steps; i++) {
      if (canPlace(actor)) {
        switch (actor.stanceLevel) {
          case DOWN:
            actor.posY += actor.moveStep;
            break;
          case LEFT:
            actor.posX -= actor.moveStep;
            break;
          case UP:
            actor.posY -= actor.moveStep;
            break;
          case RIGHT:
            actor.posX += actor.moveStep;
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * A cell is solid when any layer's byte is negative.
   */
  public static boolean isPassable(int tileIdx) {
    for (int layer = 0; layer < layerCount; layer++) {
      if (tileData[tileIdx * 2 + layer + 4] < 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * Row-major cell index of a map point: (40, 20) with 16-pixel tiles on a 40-column map is row 1,
   * column 2, index 42.
   */
  public static int tileIndex(int x, int y) {
    return y / tileH * mapCols + x / tileW;
  }

  /**
   * The offsets are zero or negative, so their absolute values are the view's top-left in map
   * pixels; true when the actor's frame overlaps the view.
   */
  public boolean isOnScreen(Fighter actor) {
    if (actor.posX + actor.frameWidth > Math.abs(offsetX) && actor.posY + actor.frameHeight > Math.abs(offsetY) && actor.posX < Math.abs(offsetX) + screenWidth && actor.posY < Math.abs(offsetY) + screenHeight) {
      return true;
    }
    return false;
  }

  /**
   * True when the player's screen center is at or past the screen middle for the given code: on
   * the 128-pixel screen LEFT needs centerX of 64 or more and RIGHT 64 or less. scrollView scrolls
   * the view only then.
   */
  public boolean isPlayerOnSide(int direction) {
    int centerX = player.localX + player.frameWidth / 2;
    int centerY = player.localY + player.frameHeight / 2;
    int halfW = screenWidth / 2;
    int halfH = screenHeight / 2;
    if (direction == LEFT) {
      if (centerX < halfW) {
        return false;
      }
      else {
        return true;
      }
    }
    else if (direction == RIGHT) {
      if (centerX > halfW) {
        return false;
      }
      else {
        return true;
      }
    }
    else if (direction == UP) {
      if (centerY < halfH) {
        return false;
      }
      else {
        return true;
      }
    }
    else if (direction == DOWN) {
      if (centerY > halfH) {
        return false;
      }
      else {
        return true;
      }
    }
    return true;
  }

  /**
   * An unknown id makes findActorIndex return -1, actors[-1] throws, and the catch returns null.
   */
  public Fighter getActorAt(int actorId)
  {
    try {
      int index = findActorIndex(actorId);
      return actors[index];
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns the first slot whose side equals actorId, or -1.
   */
  public static int findActorIndex(int actorId) {
    for (int i = 0; i < actorCount; i++) {
      if (actors[i].side == actorId) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Scrolls the view by amount pixels. Scrolling is refused while a living characterId 5 enemy is
   * in view left of the player and the player's screen x is past 50.
   */
  public boolean tryScroll(int direction, int amount) {
    for (int i = actorCount - 1; i >= 1; i--) {

      Fighter actor = actors[i];
      if (isOnScreen(actor) && actor.characterId == 5 && actor.screenX < player.screenX && actor.health > 0 && player.screenX > 50) {
        return false;
      }
    }

    switch (direction) {

      case DOWN:
        // DOWN and RIGHT scroll back toward the map origin and stop at offset 0.
        if(offsetY<0)
        {
            offsetY+=amount;
            return true;
        }
        return false;
      case LEFT:
        // The test reduces to offsetX > screenWidth - mapCols*tileW, so one step can end up to
        // amount - 1 px past that limit. For example, a 128-pixel screen and a 40x16 map give a
        // limit of -512.
        if (offsetX - amount > screenWidth - mapCols * tileW - amount) {
          offsetX -= amount;
          // scrollSteps counts net horizontal steps; every fifth shifts the background images one
          // pixel, so they move at a fifth of the tile speed.
          scrollSteps++;
          if (scrollSteps % 5 == 0) {

            scrollOffsetX--;
          }
          return true;
        }
        return false;

      case UP:
        // Same limit as LEFT, for rows: offsetY may reach screenHeight - mapRows * tileH.
        if (offsetY - amount > screenHeight - mapRows * tileH - amount) {
          offsetY -= amount;
          return true;
        }
        return false;

      case RIGHT:

        if (offsetX < 0)
        {
            offsetX += amount;
            scrollSteps--;
            if (scrollSteps % 5 == 0)
            {

              scrollOffsetX++;

            }
            return true;
        }

        return false;

     default:
       return true;
    }
  }

  /**
   * When the player is past the screen middle and the view can scroll, the map moves under the
   * player through stepMove; otherwise the player steps within the screen bounds.
   */
  private void scrollView(int direction) {
    if (isPlayerOnSide(direction)) {
      if (tryScroll(direction, player.moveStep))
      {
        player.stepMove(direction);
      }
      else
      {
        player.stepDirection(direction, 0, 0, screenWidth, screenHeight);
      }
    }
    else
    {
      player.stepDirection(direction, 0, 0, screenWidth, screenHeight);
    }
  }

  /**
   * Places the player by replaying one-pixel moves from the map origin, tilesX * tileW LEFT-coded
   * then tilesY * tileH UP-coded, so view offset and screen position end as a walk would leave
   * them. Column 3 with 16-pixel tiles is 48 moves. No trigger scripts run, since scrollView
   * bypasses movePlayer.
   */
  public void walkPlayer(int tilesX, int tilesY) {
    scriptMode = 4;
    offsetY = 0;

    offsetX = 0;
    player.reset();
    player.posFlag = 1;
    int savedStep = player.moveStep;
    // moveStep 1 makes each replayed move one pixel; the old step is restored afterwards.
    player.moveStep = 1;
    for (int i = 0; i < tilesX * tileW; i++) {
      scrollView(LEFT);
    }
    for (int i = 0; i < tilesY * tileH; i++) {
      scrollView(UP);
    }
    player.moveStep = savedStep;
    scriptMode = 3;
  }

  /**
   * Clears the current file so the next M reloads, frees the level, the cache and the player's
   * frames, then reopens the title archive before showMenu. The loading state is painted first, so
   * the screen goes black while memory is freed.
   */
  public void resetToMenu() {
    gameState = STATE_LOADING;
    repaintNow();
    lastFile = " ";
    currentFile = null;
    tileImages = null;
    tileNames = null;
    clearImageCache();
    tileData = null;
    activeMenu = null;
    levelPak = null;
    spriteData = null;
    markerImages = null;
    playerImages = null;
    spriteImages = null;
    System.gc();
    Fighter.unusedSequence = null;
    player.dodgeFrames = null;
    player.dashAttackFrames = null;
    player.attackFrames = null;
    player.extraFrames = null;
    player.jumpFrames = null;
    player.fireImage = null;
    player.hurtFrames = null;
    player.walkFrames = null;
    player.recoilFrames = null;
    player.stanceFrames = null;
    player.waitFrames = null;
    System.gc();
    levelPak = new ResourceArchive("/ma.pak", true);
    showMenu();
  }

  /**
   * Fills the next free slot with map-pixel coordinates; type is not used.
   */
  public void addCoin(int x, int y, int type) {

    if (!coinShown[coinCount]) {
      coinShown[coinCount] = true;
      coinX[coinCount] = x;
      coinY[coinCount] = y;
      coinsPlaced++;
      coinCount++;
    }
  }

  /**
   * Fixed 7 damage from the V command, with the same state changes as a hit in checkPlayerHit but
   * no blink.
   */
  public void takeDamage() {
    player.health -= 7;
    playerHp = player.health;
    if (player.health <= 0) {
      player.setState((byte) 9);
    }
    else {
      player.setState((byte) 10);
    }
  }

  /**
   * Appends a new actor after the current ones, built from the id and a new serial number, placed
   * in map pixels from tile coordinates. Mode 4 holds the interpreter while the array changes.
   */
  public Fighter spawnActor(int actorId, int behavior, int tileX, int tileY) {
    actorSerial++;
    scriptMode = 4;
    actorCount++;
    actors[actorCount - 1] = new Fighter(actorId, actorSerial);
    actors[actorCount - 1].setStanceLevel(behavior);
    actors[actorCount - 1].posX = tileX * tileW;
    actors[actorCount - 1].posY = tileY * tileH;
    scriptMode = 3;
    return actors[actorCount - 1];
  }

  /**
   * Removes the first actor whose side is actorId and shifts the later ones down, keeping their
   * order; an unknown id changes only deathTarget.
   */
  public static void removeActorById(int actorId)
  {
    deathTarget = -1;
    int start = findActorIndex(actorId);
    if (start < 0) {
      return;
    }
    for (int index = start; index < actorCount - 1; index++) {
      actors[index] = actors[index + 1];
    }

    actors[actorCount - 1] = null;
    actorCount--;
  }

  public void showMessage(String text) {
    for (int i = 0; i < actorCount - 1; i++) {
      actors[i] = null;
    }
    // frameCounter restarts so the overlay shows for the next 40 frames. loading makes keyPressed
    // ignore every key until resumeGame clears it.
    overlayText = text;
    frameCounter = 0;
    gameState = STATE_LOADING;
    loading = true;
    playing = false;
    repaintNow();
  }

  /**
   * Applies a restored save once, since hasSave is then cleared and later calls keep current
   * positions. Play then starts and keys are accepted again.
   */
  public void resumeGame() {
    if (hasSave) {
      hasSave = false;
      offsetX = savedOffsetX;
      offsetY = savedOffsetY;
      player.posX = savedPlayerX;
      player.posY = savedPlayerY;
      player.localX = savedLocalX;
      player.localY = savedLocalY;
      player.stanceLevel = savedStance;
    }
    if (player.health < 0) {
      player.health = 0;
    }
    gameState = STATE_PLAYING;
    playing = true;
    loading = false;
  }

  /**
   * Runs var.s to completion on the calling thread by stepping until mode 5, before the frame loop
   * sees any of its lines.
   */
  public void initScript() {
    variables = new Vector();
    scriptLines = new Vector();
    runScriptFile(levelPak, "/var.s");
    scriptMode = 3;
    while (scriptMode != 5) {
      runNextScriptLine();
    }
  }

  private boolean runScriptFile(ResourceArchive archive, String path) {
    loadTotal = 0;
    if (path == null) {
      return false;
    }

    // A missing /1.s is not loaded: the cursor moves back two, and since runNextScriptLine adds
    // one after the current command, a script command that reaches this runs the line before it
    // next.
    if (archive.indexOf(path) < 0 && path.equals("/1.s")) {
      System.gc();
      scriptLine -= 2;
      scriptMode = 3;
      return false;
    }
    // Scripts missing from the given archive are taken from the common archive.
    if (archive.indexOf(path) < 0) {
      archive = mainPak;
    }

    scriptMode = 4;
    currentScript = path;
    // Lines end at carriage returns, and the appended one flushes the last. Trimming removes the
    // newline left at the start of each line, and blank lines are dropped.
    String text = archive.getString(path) + '\r';
    int lineEnd = 0;
    scriptLine = 0;
    scriptLines.removeAllElements();
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\r') {
        String line = text.substring(lineEnd, i).trim();
        lineEnd = i;
        if (line.length() > 0) {
          // loadTotal is the number of lines before the first one starting with 4 or I, which the
          // loading bar measures against; without such a line it is the whole script.
          if ((line.charAt(0) == '4' || line.charAt(0) == 'I') && loadTotal == 0) {
            loadTotal = scriptLines.size();
          }
          scriptLines.addElement(line);
        }
      }
    }
    if (loadTotal == 0) {
      loadTotal = scriptLines.size();
    }
    System.gc();
    scriptMode = 3;
    return true;
  }

  /**
   * The name must already exist; otherwise findVariable returns -1 and elementAt throws.
   */
  private void setVariable(String name, int value) {
    ((ScriptVar) variables.elementAt(findVariable(name))).value = value;
  }

  /**
   * The archive named by the last M command is stored in playerName for saveGame. Mode 5, then
   * runScriptFile replacing the lines and setting 3, starts the scene script on the next frame.
   */
  public void loadScene(String path) {
    playerName = pendingMap;
    scriptMode = 5;
    runScriptFile(levelPak, path);
    showEffect = false;
  }


  /**
   * Runs one script line: lines ending in ':' are labels and do nothing; otherwise the first
   * character picks the command and the rest holds comma-separated arguments. Each command ends
   * with a blocking repaint.
   */
  public final boolean executeCommand(String cmd) {
    if (cmd.charAt(cmd.length() - 1) == ':') {
      return true;
    }
    statusText = "CID:" + (int) cmd.charAt(0) + "[" + cmd + "]";
    switch (cmd.charAt(0)) {
      case '3':
        // 3 path,tileset loads a map from the current level archive.
        loadMap(getArg(cmd, 1), getArg(cmd, 2));
        break;

      case '7':
      {
        // 7 name,value declares a variable; a name already declared keeps its value.
        String varName = getArg(cmd, 1);
        int initialValue = getIntArg(cmd, 2);
        if (findVariable(varName) == -1) {
          ScriptVar var = new ScriptVar();
          var.name = varName;
          var.value = initialValue;
          variables.addElement(var);
        }
        break;
      }

      case '8':
      {
        String[] operators = {"+", "-", "*", "/", "%"};
        // 8 target=expr assigns: "8hp=hp-3" finds '-', reads hp's value, parses 3 and stores the
        // difference. An operand that is an unknown name, or a variable holding 0, is parsed as a
        // number instead, which gives 0 for a name.
        String body = cmd.substring(1, cmd.length());
        ScriptVar target = (ScriptVar) variables.elementAt(findVariable(getSplitArg(body, 1, "=").trim()));
        // Operators are tried in the order + - * / %, and the first one found anywhere
        // splits the right side, so each line holds one operator.
        int opStartIndex = body.indexOf('=');
        int opIndex = 0;
        int operatorType = -1;

        for (int i = 0; i < operators.length; i++) {
          opIndex = body.indexOf(operators[i]);
          if (opIndex >= 0) {
            operatorType = i;
            break;
          }
        }

        if (operatorType >= 0) {
          String leftOperand = body.substring(opStartIndex + 1, opIndex).trim();
          String rightOperand = body.substring(opIndex + 1, body.length()).trim();
          int left = getVariableValue(leftOperand);
          if (left == 0) {
            left = parseIntSafe(leftOperand);
          }
          int right = getVariableValue(rightOperand);
          if (right == 0) {
            right = parseIntSafe(rightOperand);
          }
          int result = 0;
          switch (operatorType) {
            case 0:
              result = left + right;
              break;
            case 1:
              result = left - right;
              break;
            case 2:
              result = left * right;
              break;
            case 3:
              if (right != 0) {
                result = left / right;
              }
              break;
            case 4:
              result = left % right;
              break;
            default:
              break;
          }
          setVariable(target.name, result);
          break;
        }
        else
        {
          // With no operator the right side is a variable's value when the name exists, otherwise
          // a number.
          String valueText = body.substring(opStartIndex + 1, body.length()).trim();

          if (findVariable(valueText) >= 0) {
            setVariable(target.name, getVariableValue(valueText));
            break;
          }

          setVariable(target.name, parseIntSafe(valueText));
        }
        break;
      }


      case '9':
        // 9 cond,label jumps when cond holds. When it fails and no label is given, the cursor
        // moves to the next line that is exactly a, and the step's increment then moves past it.
        if (evaluateCondition(getArg(cmd, 1))) {
          jumpToLabel(getArg(cmd, 2));
        }
        else {
          if (getArg(cmd, 2).length() > 0) {
            break;
          }
          for (int i = scriptLine; i < scriptLines.size() && ((String) scriptLines.elementAt(i)).compareTo("a") != 0; i++) {
            scriptLine++;
          }
        }
        break;

      case ':':
        // : label jumps without a condition.
        jumpToLabel(getArg(cmd, 1));
        break;

      case 'I':
        resumeGame();
        break;

      case ';':
        // ; ends the script: mode 5 stops stepping and the cursor goes past the last line.
        scriptMode = 5;
        scriptLine = scriptLines.size();
        break;

      case '<':
        // < id,dir,x,y spawns an actor at tile coordinates with the stance named by dir.
        spawnActor(getIntArg(cmd, 1), parseDirection(getArg(cmd, 2).toLowerCase()), getIntArg(cmd, 3), getIntArg(cmd, 4));
        break;

      case '>':
        player.setStanceLevel(parseDirection(getArg(cmd, 1).toLowerCase()));
        break;

      case '0':
        walkPlayer(getIntArg(cmd, 1), getIntArg(cmd, 2));
        break;

      case 'W':
        addLayerImage(getArg(cmd, 1), getIntArg(cmd, 2), getIntArg(cmd, 3));
        break;


      case 'O':
        // O x,y,type places a coin at tile coordinates.
        addCoin(getIntArg(cmd, 1) * tileW, getIntArg(cmd, 2) * tileH, getIntArg(cmd, 3));
        break;

      case 'M':
        loadLevel(getArg(cmd, 1));
        break;

      case '@':
        removeActorById(getIntArg(cmd, 1));
        break;

      case 'V':
        takeDamage();
        break;

      case 'C':
        // C id,value sets the actor's active flag when an actor with that id exists.
        Fighter switched = getActorAt(getIntArg(cmd, 1));
        if (switched != null) {
          switched.active = getBoolArg(cmd, 2);
        }
        break;

      case 'H':
        showMessage(getArg(cmd, 1));
        // H text,style shows a message and picks the sky fill.
        backgroundStyle = getIntArg(cmd, 2);
        break;

      case '6':
        loadScene(getArg(cmd, 1));
        break;

      case '2':
        resetToMenu();
        break;

      default:
        break;
    }
    repaintNow();
    return true;

  }

  /**
   * Reuses the image of an earlier entry with the same name, so repeated placements load it once;
   * each call still takes one of the 20 slots.
   */
  private void addLayerImage(String name, int x, int y) {
    spriteKeys[spriteCount] = name;
    int foundIndex = -1;
    for (int i = 0; i < spriteCount; i++) {
      if (name.compareTo(spriteKeys[i]) == 0) {
        foundIndex = i;
        break;

      }
    }


    if (foundIndex >= 0) {
      spriteImages[spriteCount] = spriteImages[foundIndex];
    }
    else {
      spriteImages[spriteCount] = levelPak.getImage(name);
    }
    spriteX[spriteCount] = x;
    spriteY[spriteCount] = y;
    spriteCount++;
  }

  /**
   * Only the first letter counts: l, r or u, and anything else means DOWN.
   */
  public int parseDirection(String name) {
    char first = name.charAt(0);
    if (first == 'l') {
      return LEFT;
    }

    if (first == 'r') {
      return RIGHT;
    }
    if (first == 'u') {
      return UP;
    }
    return DOWN;
  }

  public int mirrorDirection(int direction) {
    switch (direction) {
      case DOWN:
        return UP;
      case LEFT:
        return RIGHT;
      case UP:
        return DOWN;
      case RIGHT:
        return LEFT;
      default:
        return DOWN;
    }
  }

  /**
   * A condition is a variable name, one of < = > !, and a literal: "lives<2" is true when lives is
   * 1. Operators are tried in that order and the first found splits the text; ! means not equal,
   * and an unknown variable reads as 0.
   */
  public final boolean evaluateCondition(String condition) {
    String[] ops = {"<", "=", ">", "!"};
    int opType = 0;
    int opPos = 0;

    for (int i = 0; i < ops.length; i++) {
      opPos = condition.indexOf(ops[i]);
      if (opPos >= 0) {
        opType = i;
        break;
      }
    }

    int leftValue = getVariableValue(condition.substring(0, opPos));
    int rightValue = parseIntSafe(condition.substring(opPos + 1, condition.length()));

    if (opPos < 0) {
      System.out.println("error[" + (scriptLine + 1) + "]");
      return false;
    }

    switch (opType) {
      case 0:
        return leftValue < rightValue;

      case 1:
        return leftValue == rightValue;

      case 2:
        return leftValue > rightValue;

      case 3:
        return leftValue != rightValue;
      default:
        return true;
    }
  }

  /**
   * Case-insensitive search for the line "label:"; the cursor lands on it and the step's increment
   * makes the line after it run next. An unknown label leaves the cursor where it was.
   */
  public final void jumpToLabel(String label) {
    for (int i = 0; i < scriptLines.size(); i++) {
      String line = ((String) scriptLines.elementAt(i)).toLowerCase();
      label = label.toLowerCase();
      if (line.compareTo(label + ":") == 0) {
        scriptLine = i;
        break;
      }
    }
  }

  /**
   * Case-insensitive name match, -1 when absent; getVariableValue returns 0 in that case instead.
   */
  public final int findVariable(String name) {
    for (int i = 0; i < variables.size(); i++) {
      if (((ScriptVar) variables.elementAt(i)).name.toLowerCase().compareTo(name.toLowerCase()) == 0) {
        return i;
      }
    }
    return -1;
  }

  public final int getVariableValue(String name) {
    for (int i = 0; i < variables.size(); i++) {
      ScriptVar var = (ScriptVar) variables.elementAt(i);
      if (var.name.toLowerCase().compareTo(name.toLowerCase()) == 0) {
        return var.value;
      }
    }
    return 0;
  }


  /**
   * The index is 1-based after the command character: for "<3,left,10,4" index 2 is "left". The
   * added comma lets the last argument end at a delimiter; the result is null on failure.
   */
  public final String getArg(String command, int index) {
    try {
      String body = command.substring(1, command.length()).trim();
      return getSplitArg(body + ",", index, ",");
    }
    catch (Exception e) {
    }
    return null;
  }

  /**
   * Only the text true, in any case, gives true; a missing argument gives false.
   */
  public final boolean getBoolArg(String command, int index) {
    try {
      String value = getArg(command, index).trim().toLowerCase();
      if (value.compareTo("true") == 0) {
        return true;
      }
      return false;
    }
    catch (Exception e) {
    }
    return false;
  }


  /**
   * A variable name yields its value, anything else is parsed as an integer, and failure gives 0.
   */
  public final int getIntArg(String command, int index) {
    try {
      String value = getArg(command, index).trim();
      if (findVariable(value) >= 0) {
        return getVariableValue(value);
      }
      return parseIntSafe(value);
    }
    catch (Exception e) {
    }
    return 0;
  }

  public final void addScriptLine(String line) {
    scriptLines.addElement(line);
  }

  /**
   * This executes one script line per call. run() calls it once per frame, so a script advances
   * one command per frame (about 100 ms at frameDelay 100). Mode 3 steps and 5 means finished.
   * Other code sets 4 while it rebuilds state, so no line runs in the meantime. keyPressed holds
   * the same lock, so a script it starts is not stepped by both threads at once.
   */
  public final synchronized void runNextScriptLine() {
    if (scriptMode != 3) {
      return;
    }
    if (scriptLine < scriptLines.size()) {
      executeCommand((String) scriptLines.elementAt(scriptLine));
      scriptLine++;
    }
    else {
      // Past the last line the script ends: mode 5, lines dropped and loadTotal 0 so the loading
      // screen stops counting.
      scriptMode = 5;
      scriptLines.removeAllElements();
      loadTotal = 0;
    }
  }


  /**
   * The color is ARGB, so its high byte sets the fill's alpha.
   */
  public static void fillColorRect(Graphics graphics, int color, int x, int y, int width, int height) {
    DirectUtils.getDirectGraphics(graphics).setARGBColor(color);
    graphics.fillRect(x, y, width, height);
  }

  /**
   * Returns the 1-based field between delimiters: ("a,b,c,", 2, ",") gives "b"; null when there
   * are too few delimiters.
   */
  public static String getSplitArg(String str, int index, String component) {
    int begin = findDelimiterPos(str, index, component);
    if (begin == -1) {
      return null;
    }
    return str.substring(begin, findDelimiterEnd(str, index, component));
  }


  /**
   * Start of field index, just after the (index - 1)th delimiter, or -1 when the string has fewer
   * delimiters.
   */
  public static int findDelimiterPos(String str, int index, String component) {
    if (index == 1) {
      return 0;
    }
    int previousPos = 0;
    int count = 1;
    do {
      int delimiterPos = str.indexOf(component, previousPos);
      count++;
      if (delimiterPos == -1) break;
      previousPos = delimiterPos + component.length();
      if (count == index)
      {
        return previousPos;
      }
    }while (true);
    return -1;
  }


  /**
   * Position of the index-th delimiter, which ends that field, or the string length when there are
   * fewer.
   */
  public static int findDelimiterEnd(String str, int index, String component) {
    int count = 0;
    int previousPos = 0;
    do {
      int delimiterPos = str.indexOf(component, previousPos);
      count++;
      if (delimiterPos == -1) {
        return str.length();
      }

      if (count == index) {
        return delimiterPos;
      }
      previousPos = delimiterPos + component.length();
    }while (true);
  }

  /**
   * null or non-numeric text gives 0, so a parsed 0 and a failure look the same.
   */
  public static int parseIntSafe(String str) {
    try {
      return Integer.valueOf(str);
    }
    catch (Exception e) {
    }
    return 0;
  }

  /**
   * The menu is built at (22, 12) and then centered; gameState PAUSED routes keys to it and keeps
   * run() from updating actors.
   */
  public void showPauseMenu() {
    String[] items = new String[pauseMenuItems.length];
    for (int i = 0; i < pauseMenuItems.length; i++) {
      items[i] = pauseMenuItems[i];
    }
    activeMenu = new MenuWidget(null, items, 22, 12, pauseMenuItems.length, 1, 76);
    activeMenu.centerVertically();
    activeMenu.centerHorizontally();
    activeMenu.activate();
    activeMenu.setFocused(true);
    gameState = STATE_PAUSED;
  }

  public boolean sendSms(String number, String text) {
    MessageConnection connection = null;
    boolean result = true;
    try {
      String address = "sms://" + number;
      connection = (MessageConnection) Connector.open(address);
      TextMessage message = (TextMessage) connection.newMessage("text");
      message.setAddress(address);
      message.setPayloadText(text);
      connection.send(message);
    }
    catch (Throwable e) {
      result = false;
    }

    if (connection != null) {
      try {
        connection.close();
        return result;
      }
      catch (Exception e) {
        return false;
      }
    }
    return false;
  }

  /**
   * For the two named maps, builds a form with OK and Back commands and shows it; hiding the
   * canvas calls hideNotify, which pauses play. The text appended depends on levelNumber being 2
   * or 3.
   */
  public void showLevelComplete() {
    if (mapName.compareTo("/1-2.map") == 0 || mapName.compareTo("/2-3.map") == 0) {
      levelForm = new Form("进入下一关！");
      if (levelNumber == 2) {
        levelForm.append("加油啊！再努力一把就能拿到你心仪的圣诞礼物了！点击确定继续游戏，点击取消则退出游戏。短信发送成功收费1.0元。");
      }
      if (levelNumber == 3) {
        levelForm.append("胜利就在眼前,欢乐的时刻来了，点击确定开始继续，点击取消则退出游戏。短信发送成功收费1.0元。");
      }
      okCommand = new Command("确定", 4, 1);
      cancelCommand = new Command("取消", 2, 1);
      levelForm.addCommand(okCommand);
      levelForm.addCommand(cancelCommand);
      levelForm.setCommandListener(this);
      MainMidlet.display.setCurrent(levelForm);
    }
  }

  /**
   * Shown from paint in the game-over state; commandAction handles its OK (revive) and Back (save
   * and return to the menu) commands.
   */
  public void showGameOver() {

    gameOverForm = new Form("游戏结束");
    gameOverForm.append("点击复活人物将在原地满血复活，资费1.0元。");
    okCommand = new Command("复活", 4, 1);
    cancelCommand = new Command("退出", 2, 1);
    gameOverForm.addCommand(okCommand);
    gameOverForm.addCommand(cancelCommand);
    gameOverForm.setCommandListener(this);
    MainMidlet.display.setCurrent(gameOverForm);
  }

  /**
   * Tells the two forms apart by the displayable. On the level form, OK sends a message and
   * returns to the canvas on success; Cancel or a failed send calls quit.
   */
  public void commandAction(Command command, Displayable displayable) {
    if (displayable == levelForm) {
      if (command == okCommand) {
        boolean result = sendSms(smsNumber, smsCodeMain + "GOODLUCK!");
        if (result) {
          MainMidlet.display.setCurrent(this);
        }
        else {
          MainMidlet.quit();
          MainMidlet.display.setCurrent(this);
        }
      }
      else if (command == cancelCommand) {
        MainMidlet.quit();
        MainMidlet.display.setCurrent(this);
      }
    }

    if (displayable == gameOverForm) {
      if (okCommand == command) {
        boolean result = sendSms(smsNumber, smsCodeShop + "GOODLUCK!");
        if (result) {
          // A successful revive sets two lives and pendingDamage, which the next paint turns into
          // a respawn at the checkpoint column with playerHp at 100.
          player.lives=2;
          pendingDamage = true;
          gameState = STATE_PLAYING;
          MainMidlet.display.setCurrent(this);
        }
        else {
          MainMidlet.quit();
          return;
        }
      }
      else {
        // Leaving from game over saves first, so a later continue starts from this state.
        saveGame();
        resetToMenu();
        MainMidlet.display.setCurrent(this);

      }
    }
  }
}
