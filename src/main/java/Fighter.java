/*
 * Models one on-screen fighter, either the player (side 0) or an enemy, and drives both its
 * drawing and its per-frame behaviour. The constructor reads twelve big-endian 16-bit stats for
 * its character id from GameScreen.spriteData, loads that character's image strips and selects the
 * first active frame array. Each draw call renders the current frame, any projectile, flash or
 * death particle, then runs one step of a state machine that advances frames on tick divisors,
 * fires hit checks through GameScreen and changes state via setState. setState swaps the active
 * frame array and zeroes the animation counters, which keeps frameIndex inside the new array.
 * stepDirection and stepMove move the fighter, and the box tests read the same position fields.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instances share the static animation tables and fireImage, so changing any of them affects every
 * fighter at once.
 */
public class Fighter {
   // ═══════════════════════════════════════════
   //  动作状态常量
   // ═══════════════════════════════════════════
   public static final byte STATE_IDLE = 0;
   /**
    * Shares value 1 with STATE_ADVANCE, so setState and draw handle walking under the
    * STATE_ADVANCE case.
    */
   public static final byte STATE_WALK = 1;
   public static final byte STATE_ADVANCE = 1;      // 前进 (alias for walk)
   public static final byte STATE_JUMP = 2;
   public static final byte STATE_CROUCH = 3;
   public static final byte STATE_ATTACK = 4;
   public static final byte STATE_ATTACK_ALT = 5;   // 替代攻击 / 投掷
   public static final byte STATE_DODGE = 6;
   public static final byte STATE_RECOIL = 7;
   public static final byte STATE_HURT = 9;          // 受击
   public static final byte STATE_GUARD_HIT = 10;
   public static final byte STATE_STUNNED = 11;      // 击飞
   public static final byte STATE_KNOCKED_DOWN = 12;  // 击倒
   /**
    * No case in setState or draw handles this value, so entering it only resets the counters and
    * runs no per-draw state logic.
    */
   public static final byte STATE_GLIDE = 13;         // 滑行

   // ═══════════════════════════════════════════
   //  架势常量
   // ═══════════════════════════════════════════
   public static final byte STANCE_LOW = 0;    // 下段
   /**
    * Stance values index stanceStartFrames and stanceLengths: low starts at frame 0 and ends after
    * 2, mid starts at 3 and ends after 6, high starts at 7 and ends after 8.
    */
   public static final byte STANCE_MID = 1;    // 中段
   public static final byte STANCE_HIGH = 2;   // 上段

   public int animTick;           // 动画计数器 (进入行走状态时清零)
   public int stateTimer;         // 闪避持续计时器
   public int recoverFrames = 10; // 闪避持续帧数

   // ═══════════════════════════════════════════
   //  固定动画序列 (静态共享数组 — 所有Fighter实例共用同一份)
   // ═══════════════════════════════════════════
   public static byte[] walkSequence = { 0, 1, 2, 1 };         // 走路帧序列
   /**
    * Holds 4 entries and draw indexes it with cycleCount % frames.length, so a crouch strip must
    * have at most 4 frames.
    */
   public static byte[] crouchSequence = { 0, 1, 2, 3 };       // 蹲下帧序列
   /**
    * Read by setStance after setState has zeroed frameIndex; stanceLengths is what the player's
    * attack compares frameIndex against before incrementing it.
    */
   public static byte[] stanceStartFrames = { 0, 3, 7 };       // 各架势的起始帧
   public static byte[] stanceLengths = { 2, 6, 8 };           // 各架势动画长度
   /**
    * Index 0 (value 0) ends a guard hit after one step, and index 1 (value 1) ends hurt and
    * stunned after two steps, because each test reads frameIndex before incrementing it.
    */
   public static byte[] actionSteps = { 0, 1, 2 };             // 各动画步进帧
   public static byte[] unusedSequence = { 0, 1, 2, 3 };

   // ═══════════════════════════════════════════
   //  当前动画播放控制
   // ═══════════════════════════════════════════
   int frameIndex;       // 当前精灵条带索引
   int cycleCount;       // 循环计数器
   int subFrame;
   int subTimer;
   public byte jumpHeight = 5;
   public byte dashDistance = 8;
   public byte resetPoint = 0;
   public byte walkSpeed = 8;
   public byte runSpeed = 10;
   /**
    * Bounded offsets that stepDirection checks against its min and max limits; posX and posY carry
    * the position that is drawn.
    */
   int localX;           // X偏移量 (屏幕内)
   int localY;           // Y偏移量 (屏幕内)
   /**
    * World position: draw adds the camera offsets to it, and hitsHurtbox and hitsHitbox measure
    * their boxes from it.
    */
   int posX;             // 当前X坐标
   int posY;             // 当前Y坐标
   /**
    * Recomputed on every draw as the top-left corner of the drawn frame; hit boxes, projectile
    * launches and the flash are offsets from it, so code outside draw reads the value from the
    * last draw.
    */
   int screenX;          // 屏幕X
   int screenY;          // 屏幕Y
   int frameCycle;       // 帧循环计数
   byte stanceLevel;     // 当前架势等级
   public int aiDelay = 60;
   /**
    * Incremented only at the start of draw, so every tick-divisor rate below counts draw calls,
    * and stepMove's frame pacing depends on draw having run.
    */
   long tickCount;       // 全局时间计数
   int lastPosX;
   int lastPosY;
   /**
    * Read cursor into GameScreen.spriteData; each readU16 call advances it by 2.
    */
   int dataOffset;
   /**
    * Holds screenY from the previous jump draw and is read only by the landing test for dead
    * attackKind-2 fighters.
    */
   int lastScreenY;
   int side;             // 队伍阵营 0=玩家, 1+=敌人
   int characterId;      // 角色模板索引
   /**
    * reset runs last in the constructor and assigns this again, so enemies start facing LEFT
    * despite this initial RIGHT.
    */
   int facing = GameScreen.RIGHT;       // 朝向 2=左, 4=右
   int spareValue = 0;
   boolean spareFlag = false;

   // ═══════════════════════════════════════════
   //  角色数值属性 (从模板数据初始化)
   // ═══════════════════════════════════════════
   String displayName;   // 显示名称
   /**
    * At zero or below the fighter counts as dead: setState(STATE_IDLE) then picks hurt frames, and
    * draw moves it on toward the knockdown states.
    */
   int health;           // 当前生命值
   int maxHealth;        // 最大生命值
   int maxEnergy = 100;  // 最大能量值
   int energy = 100;     // 当前能量值
   int attackPower;      // 攻击力
   int attackBonus;      // 攻击加成
   int defense;          // 防御力
   int moveSpeed;        // 移动速度
   int[] cooldowns = new int[3];
   int comboTimer;

   // ═══════════════════════════════════════════
   //  特殊状态变量
   // ═══════════════════════════════════════════
   int lastHit;
   String label;

   int bounces = 2;
   int blinkFrames = 9;          // 闪烁帧数 (击倒后)
   int trailFrame = 0;           // 残影帧计数
   int effectY = -50;            // 特效Y坐标
   int effectX = -50;            // 特效X坐标
   boolean effectReturning = false; // 特效回弹标记
   /**
    * Starts true only when attackKind is 2 and is cleared when an attackKind-1 enemy takes a hurt
    * step.
    */
   boolean canHit = false;
   int timer;
   /**
    * Pixels moved per draw; characters 6 and 8 replace it at launch with a distance-based value,
    * and character 9 replaces it with 7.
    */
   int projectileSpeed = 5;      // 投射物速度

   // ═══════════════════════════════════════════
   //  文本显示系统
   // ═══════════════════════════════════════════
   boolean active;
   /**
    * Gates drawing, character 3's contact damage and both box tests; the knockdown blink toggles
    * it on each draw.
    */
   boolean visible;
   int attackKind;
   /**
    * True from setText until clearText; drawText draws only while it is set, so textLines has
    * always been filled by then.
    */
   private boolean textPending;
   int textSlot;
   int extra;
   String[] textLines;

   // ═══════════════════════════════════════════
   //  敌人/玩家特有属性
   // ═══════════════════════════════════════════
   byte priority;
   /**
    * Offsets are relative to posX and posY: with posX 100 the hurtbox covers x from 104 to 118,
    * edges excluded.
    */
   byte hurtboxX, hurtboxY, hurtboxW, hurtboxH;  // 受击框
   /**
    * hitboxW and hitboxH also anchor drawing: draw aligns the frame bottom to posY + hitboxH and,
    * when flipped, lines up the frame's right edge with the hitbox.
    */
   byte hitboxW, hitboxH;                          // 攻击框
   /**
    * Taken from frames[0] in the constructor and never refreshed; used to center the flash and to
    * find where the death particle turns.
    */
   int frameWidth, frameHeight;
   /**
    * Pixels per move in stepDirection and stepMove, read from the stat record; the dead
    * attackKind-2 landing test also scales with it.
    */
   int moveStep;
   String tag;           // 标签
   String ability;       // 能力描述
   /**
    * While set during a jump, draw swaps in the dash-attack strip and runs its hit boxes; it
    * clears once frameIndex reaches the strip's final index.
    */
   boolean comboActive;
   int pendingFrames;
   int posFlag;
   int tryCount;
   /**
    * Chooses the direction of the player's own hurt knockback and of its guard-hit push.
    */
   boolean movingRight;
   /**
    * While true, draw renders, moves and hit-tests the projectile at projX/projY; it turns false
    * on a hit or once projX leaves the open range -20 to 200.
    */
   boolean shooting;

   // ═══════════════════════════════════════════
   //  子弹/特效
   // ═══════════════════════════════════════════
   boolean showFlash = false;    // 是否显示火焰特效
   int projX;                    // 投射物X坐标
   int projY;                    // 投射物Y坐标
   /**
    * Recorded by the idle and crouch states; idle stores a point 16 pixels above screenY.
    */
   int lastDrawX;
   int lastDrawY;
	int lives = 3;                // 生命数

   // ═══════════════════════════════════════════
   //  精灵动画帧集合 (不同动作的帧数组)
   //  当前激活的frames指向其中之一
   // ═══════════════════════════════════════════
   Image[] frames;         // 当前激活的帧数组 (指向下面某个数组)
   /**
    * Aliases bulletFrames when that exists; the projectile code in draw always draws
    * effectFrames[0].
    */
   Image[] effectFrames;
   Image[] attackFrames;            // 攻击动画
   Image[] dodgeFrames;             // 闪避动画
   Image[] dashAttackFrames;        // 冲刺攻击动画
   Image[] extraFrames;
   Image[] jumpFrames;              // 跳跃动画
   Image[] walkFrames;              // 走路动画
   Image[] stanceFrames;            // 架势动画
   Image[] waitFrames;              // 待机动画
   Image[] recoilFrames;            // 后退动画
   Image[] specialFrames;
   Image[] hurtFrames;              // 受击动画
   Image[] bulletFrames;            // 子弹/弹道精灵

   // ─────────────────────────────────────────
   //  火焰特效图片 (所有实例共用)
   // ─────────────────────────────────────────
   public static Image fireImage;

   // ═══════════════════════════════════════════
   //  动作状态 (public, 由主循环直接访问)
   // ═══════════════════════════════════════════
   public int state = 0;    // STATE_IDLE
   /**
    * Set by setStance and used to index stanceStartFrames and stanceLengths, so it must stay
    * between 0 and 2.
    */
   public int stance;       // 当前架势 (LOW/MID/HIGH)

   // ═══════════════════════════════════════════
   //  精灵构造函数
   //  参数: characterId=角色模板索引, side=阵营(0=玩家)
   //  加载角色的帧动画并初始化所有数值属性
   // ═══════════════════════════════════════════
   public Fighter(int characterId, int side) {
      // characterId must be 0 to 9, because only those ids fill frames before the size reads below
      // index frames[0].
      this.side = side;
      this.characterId = characterId;

      // 从战斗数据数组中按位置读取属性
      this.dataOffset = 2 + characterId * GameScreen.spriteSize;
      this.readU16();                     // 跳过前2字节

      this.displayName = GameScreen.spriteNames[characterId];
      this.attackKind = this.readU16();   // 攻击类型
      this.health = this.readU16();       // 生命值
      this.maxHealth = this.health;
      this.moveStep = this.readU16();     // 移动步长
      this.defense = this.readU16();      // 防御力
      this.moveSpeed = this.readU16();    // 移动速度
      this.attackBonus = this.readU16();  // 攻击加成
      this.attackPower = this.readU16();  // 攻击力
      this.cooldowns[0] = this.readU16();
      this.cooldowns[1] = this.readU16();
      this.cooldowns[2] = this.readU16();
      this.comboTimer = this.readU16();

      // attackKind 2 also changes death handling: such fighters keep their normal frames at zero
      // health and reach knockdown through the jump or crouch states instead of going stunned from
      // idle.
      if (this.attackKind == 2) {
         this.canHit = true;
      }

      // ─── 加载角色精灵条带 ───
      String altName = GameScreen.spriteAltNames[characterId];

      // ─── character id=0 (玩家) — 从 levelPak 加载 ───
      if (characterId == 0) {
         // Only character 0 gets stance, walk, jump, dodge, dash-attack and recoil strips, so the
         // states that use those strips show them only for this fighter; walk and jump both load
         // the _j image.
         this.attackFrames = GameScreen.splitImage(GameScreen.levelPak.getImage("/" + altName + "_a.png"), 56, 40);         // 攻击
         this.stanceFrames = GameScreen.splitImage(GameScreen.levelPak.getImage("/" + altName + "_s.png"), 16, 32);         // 架势
         this.walkFrames = GameScreen.splitImage(GameScreen.levelPak.getImage("/" + altName + "_j.png"), 24, 32);           // 移动
         this.jumpFrames = GameScreen.splitImage(GameScreen.levelPak.getImage("/" + altName + "_j.png"), 24, 32);           // 跳跃
         this.waitFrames = GameScreen.splitImage(GameScreen.levelPak.getImage("/" + altName + "_w.png"), 21, 32);           // 待机
         this.dodgeFrames = GameScreen.splitImage(GameScreen.levelPak.getImage("/" + altName + "_x.png"), 32, 34);          // 闪避
         this.dashAttackFrames = GameScreen.splitImage(GameScreen.levelPak.getImage("/" + altName + "_da.png"), 40, 32);    // 冲刺攻
         this.recoilFrames = GameScreen.splitImage(GameScreen.levelPak.getImage("/" + altName + "_r.png"), 32, 32);         // 后退
         this.hurtFrames = GameScreen.splitImage(GameScreen.levelPak.getImage("/" + altName + "_e.png"), 40, 32);           // 受击
         // Selects the stance strip as the active frames; the shared setState call after the id
         // blocks selects it again.
         this.setState(STATE_IDLE);                                    // 初始状态: 待机
      }

      // ─── character id=1 ───
      if (characterId == 1) {
         // Ids other than 0 must assign frames themselves, because setState(STATE_IDLE) switches
         // frames only when stanceFrames exists or the fighter is dead.
         this.waitFrames = GameScreen.loadCachedImages(GameScreen.mainPak, "/" + altName + "_w.png", 27, 26);   // 待机
         this.attackFrames = GameScreen.loadCachedImages(GameScreen.mainPak, "/" + altName + "_a.png", 40, 30); // 攻击
         this.bulletFrames = GameScreen.loadCachedImages(GameScreen.mainPak, "/" + altName + "_b.png", 7, 13);  // 子弹
         this.hurtFrames = GameScreen.loadCachedImages(GameScreen.mainPak, "/" + altName + "_e.png", 28, 26);   // 受击
         this.frames = this.waitFrames;
      }

      // ─── character id=2 ───
      if (characterId == 2) {
         this.waitFrames = GameScreen.loadCachedImages(GameScreen.mainPak, "/" + altName + "_w.png", 20, 32);
         this.attackFrames = GameScreen.loadCachedImages(GameScreen.mainPak, "/" + altName + "_a.png", 41, 32);
         // Character 2 reuses its waiting strip as its hurt strip, as character 4 does below;
         // character 6 likewise uses its waiting image for attacks.
         this.hurtFrames = GameScreen.loadCachedImages(GameScreen.mainPak, "/" + altName + "_w.png", 20, 32);
         this.frames = this.waitFrames;
      }

      // ─── character id=3 ───
      if (characterId == 3) {
         this.waitFrames = GameScreen.loadCachedImages(GameScreen.mainPak, "/" + altName + "_w.png", 16, 23);
         this.hurtFrames = GameScreen.loadCachedImages(GameScreen.mainPak, "/" + altName + "_e.png", 16, 18);
         this.frames = this.waitFrames;
      }

      // ─── character id=4 ───
      if (characterId == 4) {
         this.waitFrames = GameScreen.loadCachedImages(GameScreen.mainPak, "/" + altName + "_w.png", 27, 32);
         this.attackFrames = GameScreen.loadCachedImages(GameScreen.mainPak, "/" + altName + "_a.png", 36, 38);
         this.hurtFrames = GameScreen.loadCachedImages(GameScreen.mainPak, "/" + altName + "_w.png", 27, 32);
         this.frames = this.waitFrames;
      }

      // ─── character id=5 ───
      if (characterId == 5) {
         this.waitFrames = GameScreen.loadCachedImages(GameScreen.mainPak, "/" + altName + "_w.png", 25, 25);
         this.attackFrames = GameScreen.loadCachedImages(GameScreen.mainPak, "/" + altName + "_a.png", 36, 30);
         this.hurtFrames = GameScreen.loadCachedImages(GameScreen.mainPak, "/" + altName + "_e.png", 22, 24);
         this.bulletFrames = GameScreen.loadCachedImages(GameScreen.mainPak, "/" + altName + "_b.png", 7, 13);
         this.frames = this.waitFrames;
      }

      // ─── character id=6 (从 levelPak 载入) ───
      if (characterId == 6) {
         this.waitFrames = GameScreen.loadCachedImages(GameScreen.levelPak, "/" + altName + "_w.png", 27, 31);
         this.attackFrames = GameScreen.loadCachedImages(GameScreen.levelPak, "/" + altName + "_w.png", 27, 31);
         this.hurtFrames = GameScreen.loadCachedImages(GameScreen.levelPak, "/" + altName + "_e.png", 26, 27);
         this.frames = this.waitFrames;
      }

      // ─── character id=7 (从 levelPak 载入) ───
      if (characterId == 7) {
         this.waitFrames = GameScreen.loadCachedImages(GameScreen.levelPak, "/" + altName + "_w.png", 27, 35);
         this.hurtFrames = GameScreen.loadCachedImages(GameScreen.levelPak, "/" + altName + "_e.png", 34, 35);
         this.attackFrames = GameScreen.loadCachedImages(GameScreen.levelPak, "/" + altName + "_a.png", 38, 34);
         this.frames = this.waitFrames;
      }

      // ─── character id=8 (从 levelPak 载入) ───
      if (characterId == 8) {
         this.waitFrames = GameScreen.loadCachedImages(GameScreen.levelPak, "/" + altName + "_w.png", 17, 26);
         this.hurtFrames = GameScreen.loadCachedImages(GameScreen.levelPak, "/" + altName + "_e.png", 19, 26);
         this.attackFrames = GameScreen.loadCachedImages(GameScreen.levelPak, "/" + altName + "_a.png", 16, 26);
         this.frames = this.waitFrames;
      }

      // ─── character id=9 (从 levelPak 载入) ───
      if (characterId == 9) {
         this.waitFrames = GameScreen.loadCachedImages(GameScreen.levelPak, "/" + altName + "_w.png", 20, 28);
         this.bulletFrames = GameScreen.loadCachedImages(GameScreen.levelPak, "/" + altName + "_b.png", 13, 13);
         this.hurtFrames = GameScreen.loadCachedImages(GameScreen.levelPak, "/" + altName + "_e.png", 20, 28);
         this.attackFrames = GameScreen.loadCachedImages(GameScreen.levelPak, "/" + altName + "_a.png", 27, 21);
         this.frames = this.waitFrames;
      }

      // 角色6和8投掷道具时使用统一的道具图片
      if (characterId == 6 || characterId == 8) {
         // Runs after the per-id blocks, so characters 6 and 8 throw this shared strip in their
         // alternate attack.
         this.bulletFrames = GameScreen.loadCachedImages(GameScreen.mainPak, "/taoist_b.png", 11, 13);
      }

      // With stanceFrames null for ids 1 to 9, this keeps the wait strip unless health is 0 or
      // below and attackKind is not 2, in which case the hurt strip is chosen; it also zeroes
      // every animation counter.
      this.setState(STATE_IDLE);     // 设置初始状态

      // ─── 初始化碰撞盒和位置 ───
      this.hurtboxX = 4;
      this.hurtboxY = 20;
      this.hurtboxW = 14;
      this.hurtboxH = 16;
      this.hitboxW = 18;
      this.hitboxH = 36;

      // Read once here; later frame swaps do not update these sizes.
      this.frameHeight = this.frames[0].getHeight();
      this.frameWidth = this.frames[0].getWidth();

      // ─── 加载火焰特效图片 (全局共享, 只加载一次) ───
      if (fireImage == null) {
         fireImage = GameScreen.levelPak.getImage("/fire.png");
      }
      // Only ids 1, 5, 6, 8 and 9 end up with bullet frames, which matches the ids that set
      // shooting or draw death particles.
      if (this.bulletFrames != null) {
         this.effectFrames = this.bulletFrames;
      }

      // 玩家的闪烁帧数更长
      if (this.side == 0) {
         this.blinkFrames = 11;
      }

      // Runs last so position, facing and visibility start fresh; reset does not touch state,
      // health or frames.
      this.reset();
   }

   /**
    * 从 spriteData 字节数组中读取一个2字节的 u16 值
    * 字节顺序: [高字节, 低字节] → 组合为无符号 int
    */
   private int readU16() {
      // Each byte is masked with 255 because Java bytes are signed: bytes 0x01 and 0x2C give 256 +
      // 44 = 300, and 0xFF 0xFF gives 65535 instead of a negative value.
      byte b1 = GameScreen.spriteData[this.dataOffset];
      ++this.dataOffset;
      byte b2 = GameScreen.spriteData[this.dataOffset];
      ++this.dataOffset;
      return ((b1 & 255) << 8) | (b2 & 255);    // 高字节<<8 | 低字节
   }

   /**
    * 设置架势并跳转到该架势的起始动画帧
    * @param stance 架势值 0=下段, 1=中段, 2=上段
    */
   public void setStance(byte stance) {
      // setState zeroes frameIndex, so the start frame has to be written after it. If setState
      // refuses (a player who is not idle), the state stays as it was but stance and frameIndex
      // are still overwritten. For example, stance 1 starts at frame 3, and the player's attack
      // ends on the step where frameIndex, read before its increment, has reached 6.
      this.setState(STATE_ATTACK);                  // 先进入攻击状态 (架势动画查表)
      this.stance = stance;                         // 设置当前架势
      this.frameIndex = stanceStartFrames[this.stance];  // 跳到该架势的起始帧
   }

   // ═══════════════════════════════════════════
   //  状态机核心 setState — 加载帧 + 状态机逻辑
   //  每进入一个新状态会重置所有动画计数器
   // ═══════════════════════════════════════════
   public void setState(byte newState) {
      // 第一阶段: 根据新状态加载对应的帧数组
      switch (newState) {
         // Early returns for walking during a jump, player attacks outside idle and dodges outside
         // idle leave state, frames and counters untouched, so callers cannot assume the change
         // happened.
         case STATE_IDLE:
            // 有架势动画时使用架势动画
            if (this.stanceFrames != null) {
               this.frames = this.stanceFrames;
            }
            // attackKind 2 fighters are excluded here, so at zero health they keep the stance or
            // current frames.
            if (this.health <= 0 && this.attackKind != 2) {
               this.frames = this.hurtFrames;     // 死亡用受击帧
            }
            break;
         case STATE_ADVANCE:   // 行走
            // 跳跃中禁止切换为行走
            if (this.state == STATE_JUMP) {
               return;
            }
            this.animTick = 0;
            if (this.walkFrames != null) {
               this.frames = this.walkFrames;
            }
            break;
         case STATE_JUMP:      // 跳跃
            if (this.jumpFrames != null) {
               this.frames = this.jumpFrames;
            }
            break;
         case STATE_CROUCH:    // 蹲下
            if (this.waitFrames != null) {
               this.frames = this.waitFrames;
            }
            break;
         case STATE_ATTACK:    // 攻击
         case STATE_ATTACK_ALT: // 替代攻击/投掷
            // 玩家攻击只在站立状态生效
            if (this.side == 0 && this.state != STATE_IDLE) {
               return;
            }
            if (this.attackFrames != null) {
               this.frames = this.attackFrames;
            }
            break;
         case STATE_DODGE:     // 闪避
            // Dodging starts only from idle, on any side; stateTimer is zeroed so the dodge lasts
            // recoverFrames + 1 draws.
            if (this.state != STATE_IDLE) {
               return;
            }
            if (this.dodgeFrames != null) {
               this.frames = this.dodgeFrames;
            }
            this.stateTimer = 0;
            break;
         case STATE_RECOIL:    // 后退
            if (this.recoilFrames != null) {
               this.frames = this.recoilFrames;
            }
            break;
         case STATE_HURT:      // 受击
            if (this.hurtFrames != null) {
               this.frames = this.hurtFrames;
            }
            break;
         case STATE_GUARD_HIT: // 格挡
            if (this.hurtFrames != null) {
               this.frames = this.hurtFrames;
            }
            break;
         case STATE_STUNNED:   // 击飞
            if (this.hurtFrames != null) {
               this.frames = this.hurtFrames;
            }
            break;
         case STATE_KNOCKED_DOWN: // 击倒
            if (this.hurtFrames != null) {
               this.frames = this.hurtFrames;
            }
            break;
      }

      // 第二阶段: 重置所有动画计数器
      this.subFrame = 0;
      this.subTimer = 0;
      this.frameIndex = 0;
      this.cycleCount = 0;
      if (newState == STATE_STUNNED && this.side != 0) {
         this.frameIndex = 0;  // 敌人被击飞用第0帧
      }
      if (newState == STATE_KNOCKED_DOWN) {
         this.frameIndex = 1;  // 击倒用第1帧
      }
      // A dead fighter entering idle shows frame 1 of its hurt strip, or frame 2 for ids 7 and
      // above; draw then sends fighters whose attackKind is not 2 on to stunned at once.
      if (newState == STATE_IDLE && this.health <= 0) {
         if (this.characterId < 7) {
            this.frameIndex = 1;
         } else {
            this.frameIndex = 2;
         }
      }

      // Assigned last so the guards above compare against the previous state.
      this.state = newState;   // 更新状态
   }

   // ═══════════════════════════════════════════
   //  reset — 将精灵重置到初始状态
   // ═══════════════════════════════════════════
   public void reset() {
      // Leaves state, frames, health and animation counters alone, so a caller that needs a fresh
      // pose must also call setState.
      this.localY = 0;
      this.localX = 0;
      this.posY = 0;
      this.posX = 0;
      this.facing = GameScreen.LEFT;               // 默认朝左 (敌方)
      if (this.side == 0) {
         this.facing = GameScreen.RIGHT;             // 玩家朝右
      }
      this.stanceLevel = 2;
      this.active = true;
      this.visible = true;
   }

   // ═══════════════════════════════════════════
   //  文本显示系统 — 用于剧情/提示/对话泡泡
   // ═══════════════════════════════════════════

   /**
    * 设置浮动文字 (剧情/提示)
    * @param text 文字内容
    * @param offsetY 文字槽位
    */
   public void setText(String text, int offsetY) {
      // Lines are wrapped to two thirds of screenWidth. For example, 240 gives 160.
      this.textLines = GameScreen.wrapText(text, (GameScreen.screenWidth - GameScreen.screenWidth / 3));
      textSlot = offsetY;
      // The flag is raised only after textLines is filled, so drawText never reads an empty array
      // reference.
      textPending = true;
   }

   /**
    * Reports whether setText has run since the last clearText.
    */
   public boolean hasText() {
      return textPending;
   }

   /**
    * Only lowers the flag; textLines stays in place until the next setText replaces it.
    */
   public void clearText() {
      textPending = false;
   }

   /**
    * Stacks the lines so the block ends just above posY shifted by the screen's offsetY: with two
    * lines, posY 100 and offsetY 0, startY is 70 and the lines sit at 70 and 84.
    */
   public void drawText(Graphics g) {
      if (textPending) {
         int startY = (posY + MainMidlet.mainScreen.offsetY - this.textLines.length * 15);   // 从上往下排列
         g.setColor(0);
         for (int i = 0; i < this.textLines.length; i++) {
            int x = (GameScreen.screenWidth - GameScreen.measureText(this.textLines[i], GameScreen.smallFont)) / 2
                  + (MainMidlet.mainScreen.offsetX + this.posX - GameScreen.screenWidth / 2) / 2;   // 居中
            GameScreen.drawOutlinedText(g, this.textLines[i], x, startY + i * 14, 0x0, 0xffff00);  // 黄字黑边
         }
      }
   }

   /**
    * Renders and advances the fighter once per call; tickCount rises first, so every divisor below
    * counts draw calls. Rendering comes before the state step, so a state change made in this call
    * shows from the next one.
    */
   public void draw(Graphics g, int cameraX, int cameraY) {
      ++this.tickCount;     // 全局帧计数
      int drawX = this.posX + cameraX;   // 屏幕空间X
      int drawY = this.posY + cameraY;   // 屏幕空间Y
      // screenY and screenX first hold how far the frame extends past the hitbox, then become the
      // drawn top-left corner.
      this.screenY = (this.frames[0].getHeight() - this.hitboxH);  // 底部对齐
      this.screenX = (this.frames[0].getWidth() - this.hitboxW);
      int mirrorFlag = 0;    // 镜像标志 (水平翻转)

      if (this.facing == GameScreen.RIGHT) {      // 朝右
         this.screenX = drawX;
         // The frame bottom always lands at drawY + hitboxH: a 32-high frame draws at drawY + 4
         // and a 40-high one at drawY - 4.
         this.screenY = drawY - this.screenY;
      } else {                     // 朝左 (水平翻转)
         // Flipped frames shift left by their width beyond hitboxW, for example 56 - 18 = 38 for
         // the player's attack strip, so their right edge lines up with the hitbox.
         this.screenX = drawX - this.screenX;
         this.screenY = drawY - this.screenY;
         mirrorFlag = DirectGraphics.FLIP_HORIZONTAL; // 镜像翻转标志
      }

      // ─── 画角色图 (有 visible 标志时) ───
      if (this.visible) {
         GameScreen.drawImageDirect(g, this.frames[this.frameIndex], this.screenX, this.screenY, mirrorFlag);  // 核心绘制
         // Character 3 deals contact damage on every draw while alive and visible, over a 16 by 23
         // box at its drawn position.
         if (this.characterId == 3 && this.health > 0) {
            GameScreen.checkPlayerHit(this.screenX, this.screenY, 16, 23, this.attackPower + this.attackBonus);   // 伤害范围
         }
      }

      // ─── 投射物 ───
      if (this.shooting) {
         if (this.characterId == 5) {        // 角色5: 旋转投射物
            // Character 5 passes 0, 90, 180 or 270, taken from the global frame counter, in the
            // argument that the other calls use for the flip flag.
            GameScreen.drawImageDirect(g, this.effectFrames[0], this.projX, this.projY, 90 * (GameScreen.frameCounter % 4));  // 旋转角度
            if (GameScreen.checkPlayerHit(this.projX, this.projY, 6, 6, this.attackPower + this.attackBonus)) {
               this.shooting = false;       // 命中后停止
            }
         } else {
            GameScreen.drawImageDirect(g, this.effectFrames[0], this.projX, this.projY, mirrorFlag);   // 画弹道
            if (this.characterId == 9) {     // 角色9: 大号投射物
               if (GameScreen.checkPlayerHit(this.projX, this.projY, 13, 13, this.attackPower + this.attackBonus)) {
                  this.shooting = false;
               }
            } else {
               if (GameScreen.checkPlayerHit(this.projX, this.projY, 11, 13, this.attackPower + this.attackBonus)) {
                  this.shooting = false;
               }
               // Only characters other than 5 and 9 take this drop, so thrown items lose 3 pixels
               // of height per draw.
               this.projY += 3;   // 弹道下落
            }
         }
         // Horizontal travel follows the fighter's facing at each draw and stops outside the fixed
         // range; for characters 6 and 8 a launch speed of 0 leaves only the fall.
         if (this.projX < 200 && this.projX > -20) {
            if (this.facing == GameScreen.LEFT) {
               this.projX -= this.projectileSpeed;
            } else {
               this.projX += this.projectileSpeed;
            }
         } else {
            this.shooting = false;       // 飞出屏幕后停止
         }
      }

      // ─── 火焰特效 (只显示一帧) ───
      if (this.showFlash) {
         // The 29 and 34 offsets center the fire image on the frame size taken at construction;
         // with frameWidth 21 the x offset is -4.
         GameScreen.drawImageDirect(g, fireImage, this.screenX + (this.frameWidth - 29) / 2,
               this.screenY + (this.frameHeight - 34) / 2, mirrorFlag);
         this.showFlash = false;
      }

      // ─── 角色1/5死亡特效 (飞溅粒子) ───
      if (this.health <= 0 && (this.characterId == 1 || this.characterId == 5)) {
         // Runs only for dead characters 1 and 5; the hurt state seeds effectX and effectY at the
         // drawn position plus 10 when the hit starts.
         if (this.trailFrame < 25) {
            GameScreen.drawImageDirect(g, this.bulletFrames[0], this.effectX, this.effectY, 90 * (this.trailFrame % 4));
            // The particle moves 2 pixels up and 2 sideways for 8 draws, then falls 5 and drifts 2
            // per draw; its sideways direction follows the player's facing, not this fighter's.
            if (GameScreen.player.facing == GameScreen.RIGHT) {   // 玩家朝右时
               if (this.trailFrame < 8) {
                  this.effectY -= 2;
                  this.effectX += 2;
                  this.trailFrame++;
               } else if (this.effectReturning) {
                  this.effectY += 5;
               } else {
                  this.effectY += 5;
                  this.effectX += 2;
                  // Once the particle passes the fighter's feet it jumps back up 10 and switches
                  // to straight falling, after which trailFrame no longer advances.
                  if (this.effectY > this.posY + this.frameHeight) {
                     this.effectReturning = true;
                     this.effectY -= 10;
                  } else {
                     this.trailFrame++;
                  }
               }
            } else {                      // 玩家朝左
               if (this.trailFrame < 8) {
                  this.effectY -= 2;
                  this.effectX -= 2;
                  this.trailFrame++;
               } else if (this.effectReturning) {
                  this.effectY += 5;
               } else {
                  this.effectY += 5;
                  this.effectX -= 2;
                  if (this.effectY > this.posY + this.frameHeight) {
                     this.effectReturning = true;
                     this.effectY -= 10;
                  } else {
                     this.trailFrame++;
                  }
               }
            }
         } else {
            // After 25 counted draws the flag is cleared and the particle is no longer drawn.
            this.effectReturning = false;
         }
      }

      // ═══════════════════════════════════════════
      //  第三阶段: 状态机逻辑 (每帧执行)
      //  帧步进间隔 = tickCount % N, N 越大动画越慢
      // ═══════════════════════════════════════════
      switch (this.state) {

         case STATE_IDLE:     // 待机 (循环播放)
            // Loops the whole active strip at one frame per 3 draws.
            if (this.tickCount % 3L == 0L) {
               ++this.frameIndex;
               if (this.frameIndex >= this.frames.length) {
                  this.frameIndex = 0;
               }
            }
            this.lastDrawX = this.screenX;
            this.lastDrawY = this.screenY - 16;
            if (this.attackKind != 2 && this.health <= 0) {
               this.setState(STATE_STUNNED);   // 血量归零进入击飞
            }
            break;

         case STATE_ADVANCE:   // 行走
            // setState zeroed cycleCount, so only the first draw after entering forces frame 0;
            // after that this case leaves frameIndex alone, and stepMove paces frameCycle instead.
            this.cycleCount++;
            if (this.cycleCount < 2) {
               this.frameIndex = 0;
            }
            break;

         case STATE_JUMP:     // 跳跃 (临时冲刺攻击)
            // The length is read before the null test, so comboActive must only be set on a
            // fighter that has dashAttackFrames, and only character 0 loads them.
            if (this.comboActive && this.frameIndex < this.dashAttackFrames.length - 1) {
               if (this.dashAttackFrames != null) {
                  this.frames = this.dashAttackFrames;
               }
               // Hit boxes exist only for dash frames 0 and 1, with x offsets chosen by the
               // player's facing.
               if (GameScreen.player.facing == GameScreen.RIGHT) {     // 玩家朝右时
                  if (this.frameIndex == 0) {
                     GameScreen.checkHit(this.screenX + 20, this.screenY + 9, 22, 11);
                  } else if (this.frameIndex == 1) {
                     GameScreen.checkHit(this.screenX + 21, this.screenY + 18, 19, 10);
                  }
               } else if (this.frameIndex == 0) {
                  GameScreen.checkHit(this.screenX, this.screenY + 9, 22, 11);
               } else if (this.frameIndex == 1) {
                  GameScreen.checkHit(this.screenX + 2, this.screenY + 18, 19, 10);
               }
               // The dash advances every 2 draws; when frameIndex reaches length - 1 the else
               // branch restores the jump strip at frame 0.
               if (this.tickCount % 2L == 0L) {
                  this.frameIndex++;
               }
            } else {
               this.comboActive = false;
               this.frameIndex = 0;
               if (this.jumpFrames != null) {
                  this.frames = this.jumpFrames;
               }
            }
            if (this.attackKind == 2 && this.health <= 0) {
               // With moveStep 2 the right side is screenY - 7, so knockdown happens once screenY
               // has grown by 7 or less since the previous jump draw; otherwise the current
               // screenY is saved for the next comparison.
               if (this.lastScreenY >= this.screenY - this.moveStep * 4 + 1) {
                  this.setState(STATE_KNOCKED_DOWN);
                  break;
               }
               this.lastScreenY = this.screenY;
            }
            break;

         case STATE_CROUCH:   // 蹲下
            if (this.tickCount % 2L == 0L) {
               this.cycleCount++;
            }
            // crouchSequence[i] equals i, so the frame is cycleCount modulo the strip length: a
            // 3-frame strip at cycleCount 5 shows frame 2.
            this.frameIndex = crouchSequence[this.cycleCount % this.frames.length];
            this.lastDrawX = this.screenX;
            this.lastDrawY = this.screenY;
            if (this.attackKind == 2 && this.health <= 0) {
               this.setState(STATE_KNOCKED_DOWN);
            }
            break;

         // ═══════════════════════════════════════════
         //  STATE_ATTACK — 玩家按架势分段的攻击判定
         // ═══════════════════════════════════════════
         case STATE_ATTACK:
            // The whole attack step, hit checks included, runs only on even draws.
            if (this.tickCount % 2L == 0L) {
               if (this.side == 0) {     // 玩家攻击推进, 敌人不推进
                  // The test reads frameIndex before incrementing it: for stance 1 starting at 3,
                  // the steps go 3 to 4, 4 to 5 and 5 to 6, and the next step ends the attack.
                  // Enemies never advance here.
                  if (this.frameIndex++ >= stanceLengths[this.stance]) {
                     this.setState(STATE_IDLE);   // 攻击完成回待机
                  }
               }

               // ─── 玩家攻击判定 (按架势分段) ───
               if (this.side == 0 && GameScreen.player.facing == GameScreen.RIGHT) {   // 玩家朝右
                  // Hit boxes are offsets from screenX and screenY and depend on the player's
                  // facing and on the frame just reached.
                  switch (this.stance) {
                     case STANCE_LOW:          // 下段
                        if (this.frameIndex == 1) {
                           GameScreen.checkHit(this.screenX + 11, this.screenY + 15, 15, 9);
                        }
                        break;
                     case STANCE_MID:          // 中段
                        // Facing right, the mid stance tests its box on every stepped draw rather
                        // than on chosen frames.
                        GameScreen.checkHit(this.screenX + 11, this.screenY + 15, 16, 9);
                        break;
                     case STANCE_HIGH:         // 上段
                        if (this.frameIndex == 8) {
                           GameScreen.checkHit(this.screenX + 17, this.screenY, 17, 19);
                        } else if (this.frameIndex == 9) {
                           GameScreen.checkHit(this.screenX + 21, this.screenY + 25, 16, 5);
                        } else if (this.frameIndex == 10) {
                           GameScreen.checkHit(this.screenX + 22, this.screenY + 8, 13, 20);
                        }
                        break;
                  }
               } else {     // 玩家朝左时
                  if (this.side == 0 && GameScreen.player.facing == GameScreen.LEFT) {
                     switch (this.stance) {
                        case STANCE_LOW:
                           if (this.frameIndex == 1) {
                              GameScreen.checkHit(this.screenX + 11, this.screenY + 15, 15, 9);
                           }
                           break;
                        case STANCE_MID:       // 中段
                           if (this.frameIndex == 3) {
                              GameScreen.checkHit(this.screenX + 10, this.screenY + 15, 16, 9);
                           } else if (this.frameIndex == 4) {
                              GameScreen.checkHit(this.screenX + 10, this.screenY + 15, 16, 9);
                           } else if (this.frameIndex == 5) {
                              GameScreen.checkHit(this.screenX + 10, this.screenY + 15, 16, 9);
                           } else if (this.frameIndex == 6) {
                              GameScreen.checkHit(this.screenX + 10, this.screenY + 15, 16, 9);
                           } else if (this.frameIndex == 7) {
                              GameScreen.checkHit(this.screenX + 10, this.screenY + 15, 16, 9);
                           } else if (this.frameIndex == 8) {
                              GameScreen.checkHit(this.screenX + 10, this.screenY + 15, 16, 9);
                           }
                           break;
                        case STANCE_HIGH:      // 上段
                           if (this.frameIndex == 8) {
                              GameScreen.checkHit(this.screenX + 4, this.screenY, 17, 19);
                           } else if (this.frameIndex == 9) {
                              GameScreen.checkHit(this.screenX, this.screenY + 25, 16, 5);
                           } else if (this.frameIndex == 10) {
                              GameScreen.checkHit(this.screenX + 2, this.screenY + 8, 13, 20);
                           } else if (this.frameIndex == 11) {
                              GameScreen.checkHit(this.screenX + 2, this.screenY + 8, 13, 20);
                           }
                           break;
                     }
                  }
               }
            }
            // 连击显示
            if (GameScreen.comboStreak > 0) {
               // Drawn on every draw while the attack lasts, not only on stepped ones; the number
               // shown is comboStreak + 1 and bobs 2 pixels with the parity of
               // GameScreen.frameCounter.
               GameScreen.drawOutlinedText(g, "\u8fde\u51fb", 94, 25, 0x0, 0xff0000);   // 红字黑边: "连击"
               GameScreen.drawOutlinedText(g, (GameScreen.comboStreak + 1) + "", 78, 27 - GameScreen.frameCounter % 2 * 2, 0x0, 0xff0000);
            }
            break;

         case STATE_ATTACK_ALT:  // 替代攻击/投射 (慢速步进)
            if (this.tickCount % 3L == 0L) {     // 步进更慢 (3倍间隔)
               // Launches happen on the stepped draw where frameIndex still equals the launch
               // frame, before it advances below.
               if (this.characterId == 5 && this.frameIndex == 0) {
                  this.shooting = true;           // 角色5发射投射物
                  if (this.facing == GameScreen.LEFT) {
                     this.projX = this.screenX - 10;
                  } else {
                     this.projX = this.screenX + 39;
                  }
                  this.projY = this.screenY;
               }
               if (this.characterId == 6 && this.frameIndex == 1) {
                  this.shooting = true;           // 角色6投掷道具
                  if (this.facing == GameScreen.LEFT) {
                     this.projX = this.screenX + 12;
                  } else {
                     this.projX = this.screenX + 12;
                  }
                  this.projY = this.screenY;
                  // Speed is a tenth of the horizontal gap to the player, so a gap of 85 gives 8
                  // pixels per draw and a gap under 10 gives 0.
                  this.projectileSpeed = (Math.abs(this.projX - GameScreen.player.screenX) / 10);
               }
               if (this.characterId == 8 && this.frameIndex == 1) {
                  this.shooting = true;           // 角色8投掷道具
                  if (this.facing == GameScreen.LEFT) {
                     this.projX = this.screenX + 7;
                  } else {
                     this.projX = this.screenX + 8;
                  }
                  this.projY = this.screenY + 15;
                  this.projectileSpeed = (Math.abs(this.projX - GameScreen.player.screenX) / 10);
               }
               if (this.characterId == 9 && this.frameIndex == 0) {
                  this.shooting = true;           // 角色9发射投射物
                  if (this.facing == GameScreen.LEFT) {
                     this.projX = this.screenX + 7;
                  } else {
                     this.projX = this.screenX + 7;
                  }
                  this.projY = this.screenY + 21;
                  this.projectileSpeed = 7;
               }
               // Enemies step one frame per stepped draw and go idle once frameIndex, read before
               // its increment, reaches the last index; character 9 stays in this state instead.
               if (this.side != 0) {     // 敌人播放完毕回待机
                  if (this.frameIndex++ >= this.frames.length - 1) {
                     if (this.characterId != 9) {
                        this.setState(STATE_IDLE);
                     }
                  }
               }
               // Character 9 loops back to frame 1 while its projectile flies and returns to idle
               // once shooting has cleared.
               if (this.characterId == 9 && this.frameIndex++ >= this.frames.length - 1) {
                  // 角色9: 投射物还在飞则循环第1帧, 否则回待机
                  if (!this.shooting) {
                     this.setState(STATE_IDLE);
                  } else {
                     this.frameIndex = 1;
                  }
               }
               // 角色1攻击范围
               if (this.characterId == 1 && this.facing == GameScreen.LEFT) {
                  // From here each character's melee box is tested against the player with
                  // frameIndex already advanced; each break leaves the switch, so no later
                  // character block runs.
                  if (this.frameIndex == 1) {
                     GameScreen.checkPlayerHit(this.screenX, this.screenY + 1, 13, 20, this.attackPower + this.attackBonus);
                  }
                  break;
               }
               if (this.characterId == 1 && this.facing == GameScreen.RIGHT) {
                  if (this.frameIndex == 1) {
                     GameScreen.checkPlayerHit(this.screenX + 27, this.screenY + 1, 13, 20, this.attackPower + this.attackBonus);
                  }
                  break;
               }
               // 角色4攻击范围
               if (this.characterId == 4) {
                  // Character 4 uses a wide 38-pixel box on frames 0 and 2 and a narrower one on
                  // the others, whatever its facing.
                  if (this.frameIndex == 0 || this.frameIndex == 2) {
                     GameScreen.checkPlayerHit(this.screenX + 1, this.screenY + 8, 38, 9, this.attackPower + this.attackBonus);
                  } else {
                     GameScreen.checkPlayerHit(this.screenX + 11, this.screenY + 10, 18, 8, this.attackPower + this.attackBonus);
                  }
               }
               // 角色2攻击范围
               if (this.characterId == 2 && this.facing == GameScreen.RIGHT) {
                  // Character 2 hits on every stepped draw, with its box placed on the side it
                  // faces.
                  GameScreen.checkPlayerHit(this.screenX + 14, this.screenY, 14, 26, this.attackPower + this.attackBonus);
                  break;
               }
               if (this.characterId == 2 && this.facing == GameScreen.LEFT) {
                  GameScreen.checkPlayerHit(this.screenX, this.screenY, 14, 26, this.attackPower + this.attackBonus);
                  break;
               }
               // 角色7攻击范围
               if (this.characterId == 7 && this.facing == GameScreen.RIGHT) {
                  GameScreen.checkPlayerHit(this.screenX + 22, this.screenY, 16, 34, this.attackPower + this.attackBonus);
                  break;
               }
               if (this.characterId == 7 && this.facing == GameScreen.LEFT) {
                  GameScreen.checkPlayerHit(this.screenX, this.screenY, 16, 34, this.attackPower + this.attackBonus);
                  break;
               }
            }
            break;

         case STATE_DODGE:       // 闪避 (带攻击判定)
            // There is no tick divisor, so the dodge hit check runs on every draw. The offset
            // follows GameScreen.player.facing.
            if (GameScreen.player.facing == GameScreen.RIGHT) {
               GameScreen.checkHit(this.screenX + 6, this.screenY, 15, 25);   // 朝右闪避攻击范围
            } else {
               GameScreen.checkHit(this.screenX, this.screenY, 15, 25);       // 朝左闪避攻击范围
            }
            if (++this.frameIndex >= this.frames.length) {
               this.frameIndex = 0;
            }
            // With recoverFrames 10, stateTimer counts from 0 to 10, so the dodge ends on its 11th
            // draw and clears the combo streak.
            if (this.stateTimer++ >= this.recoverFrames) {
               this.setState(STATE_IDLE);
               GameScreen.comboStreak = 0;
            }
            // Shows the same combo label as the attack state.
            if (GameScreen.comboStreak > 0) {
               GameScreen.drawOutlinedText(g, "\u8fde\u51fb", 94, 25, 0x0, 0xff0000);
               GameScreen.drawOutlinedText(g, (GameScreen.comboStreak + 1) + "", 78, 27 - GameScreen.frameCounter % 2 * 2, 0x0, 0xff0000);
            }
            break;

         case STATE_RECOIL:      // 后退 (2帧循环)
            // Recoil alternates frames 0 and 1 every 2 draws and places its box by the fighter's
            // own facing, not the player's.
            if (this.tickCount % 2L == 0L) {
               if (++this.frameIndex >= 2) {
                  this.frameIndex = 0;
               }
               if (this.facing == GameScreen.RIGHT) {
                  GameScreen.checkHit(this.screenX + 12, this.screenY + 2, 12, 20);
               } else {
                  GameScreen.checkHit(this.screenX + 1, this.screenY + 2, 12, 20);
               }
            }
            break;

         case STATE_HURT:        // 受击 (带击飞位移)
            if (this.tickCount % 2L == 0L) {
               // For the player, frameIndex goes from 0 to 1 with a 10-pixel rise, then the next
               // step switches to STATE_JUMP, which zeroes frameIndex so the same pass drops 10;
               // the net effect is 20 pixels sideways and no change in height.
               if (this.side == 0) {
                  if (this.frameIndex++ >= actionSteps[1]) {
                     this.setState(STATE_JUMP);
                  }
                  // 玩家受击击飞方向
                  if (this.movingRight) {
                     this.posX += 10;
                  } else {
                     this.posX -= 10;
                  }
                  if (this.frameIndex == 1) {
                     this.posY -= 10;
                  } else {
                     this.posY += 10;
                  }
               } else {                     // 敌人受击处理
                  // Seeds the death particle's start for characters 1 and 5 on the first hurt
                  // step.
                  if (this.frameIndex == 0
                        && (this.characterId == 1 || this.characterId == 5)) {
                     this.effectY = this.screenY + 10;
                     this.effectX = this.screenX + 10;
                  }
                  // attackKind 1 enemies take no knockback; character 4 instead sets the ending
                  // game state and stays in this state.
                  if (this.attackKind == 1) {
                     if (this.characterId == 4) {
                        // 角色4受击时切换游戏状态
                        GameScreen.lastTimeMark = System.currentTimeMillis();
                        GameScreen.gameState = GameScreen.STATE_ENDING;
                        break;
                     }
                     // canHit is dropped, and the enemy leaves for STATE_JUMP after the same two
                     // steps as the player.
                     this.canHit = false;
                     if (this.frameIndex++ >= actionSteps[1]) {
                        this.setState(STATE_JUMP);
                     }
                  } else {
                     if (this.frameIndex++ >= actionSteps[1]) {
                        // Character 7 goes to STATE_STUNNED instead of jumping.
                        if (this.characterId == 7) {
                           this.setState(STATE_STUNNED);
                        } else {
                           this.setState(STATE_JUMP);
                        }
                     }
                     // 敌人受击击飞方向
                     if (GameScreen.player.facing == GameScreen.RIGHT) {
                        this.posX += 10;
                     } else {
                        this.posX -= 10;
                     }
                     if (this.frameIndex == 1) {
                        this.posY -= 10;
                     } else {
                        this.posY += 10;
                     }
                  }
            	}
            }
            break;

         case STATE_GUARD_HIT:    // 格挡
            // actionSteps[0] is 0, so every branch that advances ends the guard hit on its first
            // stepped draw, at the latest on the third draw; a push that follows setState still
            // applies on that step.
            if (this.tickCount % 3L == 0L) {
               if (this.side == 0) {
                  if (this.frameIndex++ >= actionSteps[0]) {
                     this.setState(STATE_IDLE);
                  }
                  // The player is pushed 5 pixels against movingRight, except when characterId is
                  // 7, which pushes along it.
                  if (this.characterId == 7) {
                     if (this.movingRight) {
                        MainMidlet.mainScreen.movePlayer(GameScreen.RIGHT, 5);
                     } else {
                        MainMidlet.mainScreen.movePlayer(GameScreen.LEFT, 5);
                     }
                  } else if (this.movingRight) {
                     MainMidlet.mainScreen.movePlayer(GameScreen.LEFT, 5);
                  } else {
                     MainMidlet.mainScreen.movePlayer(GameScreen.RIGHT, 5);
                  }
               } else if (this.attackKind == 2) {
                  // attackKind 2 enemies only end the state, and attackKind 1 enemies are also
                  // moved 5 pixels along the player's facing. Any other enemy attackKind has no
                  // branch, so such an enemy stays here until another setState call.
                  if (this.frameIndex++ >= actionSteps[0]) {
                     this.setState(STATE_IDLE);
                  }
               } else if (this.attackKind == 1) {
                  if (this.frameIndex++ >= actionSteps[0]) {
                     this.setState(STATE_IDLE);
                  }
                  if (GameScreen.player.facing == GameScreen.RIGHT) {
                     MainMidlet.mainScreen.moveActor(this, GameScreen.RIGHT, 5);
                  } else {
                     MainMidlet.mainScreen.moveActor(this, GameScreen.LEFT, 5);
                  }
               }
            }
            break;

         case STATE_STUNNED:       // 击飞 (继续移动)
            // There is no divisor here: both sides spend two draws, frameIndex 0 then 1, sliding 5
            // pixels per draw along the player's facing before knockdown.
            if (this.side == 0) {
               if (this.frameIndex++ >= actionSteps[1]) {
                  this.setState(STATE_KNOCKED_DOWN);
               }
               if (GameScreen.player.facing == GameScreen.RIGHT) {
                  this.posX += 5;
               } else if (GameScreen.player.facing == GameScreen.LEFT) {
                  this.posX -= 5;
               }
            } else {
               if (this.frameIndex++ >= actionSteps[1]) {
                  this.setState(STATE_KNOCKED_DOWN);
               }
               if (GameScreen.player.facing == GameScreen.RIGHT) {
                  this.posX += 5;
               } else if (GameScreen.player.facing == GameScreen.LEFT) {
                  this.posX -= 5;
               }
            }
            break;

         case STATE_KNOCKED_DOWN:     // 击倒 (闪烁倒数 + 自动复活)
            // Character 8 is pinned to frame 2 for its downed pose on every draw.
            if (this.characterId == 8) {
               this.frameIndex = 2;
            }
            // visible flips once per draw until blinkFrames runs out, after 11 draws for the
            // player and 9 for enemies; the draw after that carries out the outcome.
            if (this.blinkFrames > 0) {
               this.visible = !this.visible;  // 闪烁效果
               this.blinkFrames--;
            } else if (this.side == 0) {
            	// Each knockdown costs a life and refills health; blinkFrames is reset to 9, not
            	// the player's initial 11.
            	this.lives -= 1;
            	this.health = this.maxHealth;
            	this.blinkFrames = 9;
            	if (this.lives <= 0) {
            		// lives goes back to 3 when the game-over state is set.
            		this.lives = 3;
            		GameScreen.gameState = GameScreen.STATE_GAME_OVER;
            	} else {
            		// With lives left, GameScreen.pendingDamage is raised and the player returns
            		// to idle.
            		GameScreen.pendingDamage = true;
            		setState(STATE_IDLE);
            	}
            } else {
               // Enemies pass their side value as the actor id to remove.
               GameScreen.removeActorById(this.side);     // 移除敌人
            }
            break;

         default:
            break;
      }

      // Saved after the state step, so these hold the position including any knockback applied on
      // this draw.
      this.lastPosX = this.posX;
      this.lastPosY = this.posY;
   }

   /**
    * Direction 1 moves up, 2 right, 3 down and 4 left; a step happens only while the matching
    * local offset is inside its limit, and any other direction value does nothing.
    */
   public void stepDirection(int direction, int minX, int minY, int maxX, int maxY) {
      switch (direction) {
         case 1:
            // Bounds are checked before the step, so an offset can pass its limit by up to
            // moveStep - 1. For example, localY = minY + 1 with moveStep 4 ends at minY - 3.
            // Directions 1 and 3 change localY but move posY in stepMove.
            if (this.localY > minY) {
               this.localY -= this.moveStep;
               this.stepMove(direction);
            }
            break;
         case 2:
            // Right and left moves test localX against maxX and minX the same way the vertical
            // case tests localY.
            if (this.localX < maxX) {
               this.localX += this.moveStep;
               this.stepMove(direction);
            }
            break;
         case 3:
            if (this.localY < maxY) {
               this.localY += this.moveStep;
               this.stepMove(direction);
            }
            break;
         case 4:
            if (this.localX > minX) {
               this.localX -= this.moveStep;
               this.stepMove(direction);
            }
            break;
      }
   }

   /**
    * Moves posX or posY by moveStep with no bounds check, so calling it directly skips
    * stepDirection's limits; moveStep 8 with direction 4 takes posX down by 8. frameCycle advances
    * only on even tickCount and wraps at the active strip length.
    */
   public void stepMove(int direction) {
      if (this.tickCount % 2L == 0L) {
         this.frameCycle++;
      }
      if (this.frameCycle >= this.frames.length) {
         this.frameCycle = 0;
      }
      switch (direction) {
         case 1:
            this.posY -= this.moveStep;
            break;
         case 2:
            this.posX += this.moveStep;
            break;
         case 3:
            this.posY += this.moveStep;
            break;
         case 4:
            this.posX -= this.moveStep;
            break;
      }
   }

   /**
    * The comparisons are strict, so edges are excluded: with posX 100 the hurtbox accepts x from
    * 105 to 117, and an invisible fighter, such as during the knockdown blink, is never hit.
    */
   public boolean hitsHurtbox(int x, int y) {
      return this.visible && x > this.posX + this.hurtboxX && y > this.posY + this.hurtboxY
            && x < this.posX + this.hurtboxX + this.hurtboxW && y < this.posY + this.hurtboxY + this.hurtboxH;
   }

   /**
    * The hitbox starts at posX and posY with no offset; with posX 100 it accepts x from 101 to 117
    * and y up to posY + 35.
    */
   public boolean hitsHitbox(int x, int y) {
      return this.visible && x > this.posX && y > this.posY
            && x < this.posX + this.hitboxW && y < this.posY + this.hitboxH;
   }

   /**
    * Only levels 1 to 4 are stored; any other value leaves stanceLevel as it was, which is 2 after
    * reset.
    */
   public void setStanceLevel(int level) {
      switch (level) {
         case 1:
            this.stanceLevel = 1;
            break;
         case 2:
            this.stanceLevel = 2;
            break;
         case 3:
            this.stanceLevel = 3;
            break;
         case 4:
            this.stanceLevel = 4;
            break;
      }
   }

   /**
    * Maps key codes 1, 2, 3 and 4 to levels 3, 4, 1 and 2; other codes change nothing.
    */
   public void setStanceFromKey(int keyCode) {
      switch (keyCode) {
         case 1:
            this.setStanceLevel(3);
            break;
         case 2:
            this.setStanceLevel(4);
            break;
         case 3:
            this.setStanceLevel(1);
            break;
         case 4:
            this.setStanceLevel(2);
            break;
      }
   }
}
