/*
 * A MIDP Canvas that is also Runnable, so it can be passed to a Thread. It holds, as fields, the
 * key codes, counters, flags, images, unit arrays, text tables and music player of one game. All
 * state sits on the instance except a few static fields that every instance shares. The final
 * tables and sizes have no initializer, so each constructor must assign them.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Game canvas holding the game's state and resources.
 */
public class GameCanvas extends Canvas implements Runnable {

    /**
     * The digit, star and pound codes are the character values themselves, the same numbers MIDP
     * Canvas gives KEY_NUM0 through KEY_POUND. These byte fields hide the inherited int fields of
     * the same names.
     */
    public static final byte KEY_NUM0 = '0';
    public static final byte KEY_NUM1 = '1';
    public static final byte KEY_NUM2 = '2';
    public static final byte KEY_NUM3 = '3';
    public static final byte KEY_NUM4 = '4';
    public static final byte KEY_NUM5 = '5';
    public static final byte KEY_NUM6 = '6';
    public static final byte KEY_NUM7 = '7';
    public static final byte KEY_NUM8 = '8';
    public static final byte KEY_NUM9 = '9';
    public static final byte KEY_STAR = '*';
    public static final byte KEY_POUND = '#';

    /**
     * NONE and EMPTY_MARK take -1 and -2, so neither can equal any other negative constant here or
     * any printable key code above.
     */
    public static final byte KEY_FIRE = -5;
    public static final byte NONE = -1;
    public static final byte EMPTY_MARK = -2;
    public static final byte KEY_SELECT_CODE = -3;
    public static final byte KEY_SOFT_RIGHT = -4;
    public static final byte KEY_SOFT1 = -6;
    public static final byte KEY_SOFT2 = -7;

    /**
     * It is public and starts true, so outside code can read or clear it.
     */
    public boolean active = true;

    int frame;
    int lives2;
    int itemRow;
    int backgroundIndex;
    int agentMode;
    int cursorIndex;
    int coins;
    int flickCount;
    Image spriteSheet;

    /**
     * Each image array is created at a fixed length (2, 6, 4, 2, 2), but every slot is null until
     * an image is stored. An index at or past the length throws ArrayIndexOutOfBoundsException.
     */
    Image[] backgroundImages = new Image[2];

    Image[] spriteImages = new Image[6];
    Image[] buttonImages = new Image[4];
    Image[] arrowImages = new Image[2];
    Image[] arrowImages2 = new Image[2];
    Image backBuffer;
    Image footerImage;
    Image backgroundImage;
    Random random;
    int cameraX;

    AgentA agent;
    SoundManager hud = null;

    Graphics graphics = null;
    Font font = null;

    /**
     * The spacing starts as a gap of 3 and cells and lines of 18 each. These plain ints can change
     * at run time.
     */
    int lineGap = 3;
    int cellSize = 18;

    int lineHeight = 18;
    int screenWidth2;
    int screenHeight2;
    int centerX;
    int bonusTimer;
    int screenWidth;
    int screenHeight;

    /**
     * This is a blank final, so Java requires every constructor to assign it exactly once, and it
     * cannot change afterwards.
     */
    final int screenHeight3;

    int health;

    int ammo;

    int menuRowCount;

    int frameDelta;

    long startTime;
    boolean frozen;
    boolean gameOver2;
    boolean paused;
    boolean logEnabled;

    public final int baseValue;

    Image[] images;

    /**
     * Only the references to these tables are final; their elements can still be rewritten.
     */
    public final int[][] levelData;

    public final int[][] collisionMap;

    public final int[][] bulletStats;

    public final int[][] rewardStats;

    public final int[][] entryTable;

    public final int[][] enemyStarts;

    int[] counters;

    int gravity;
    boolean dirty;
    int score;
    int offsetY;
    int stateTimer;
    int phase;
    int state;
    int charIndex;
    int eventType;
    int hintCount;
    int cursor;
    int levelIndex;
    int frameCount;
    int counter;
    int freeHead;
    int activeEffect;
    int touchX;
    int touchY;
    int bossHp;
    int activeCount;
    int offsetX;
    int score2;
    int lives;
    int bonus;
    int attackTimer;

    int[] keyBuffer;

    int mapCols;
    boolean ended;
    int animFrame2;
    boolean dead;
    int animFrame;
    boolean hasTarget;
    int currentStage;

    /**
     * The unit, card, enemy and effect arrays are only declared, so they are null until something
     * assigns them.
     */
    StatsState[] playerUnits;
    StatsState[] enemyUnits;

    Card[] cards;
    Enemy[] enemies;
    Effect[] effects;

    int allyCount;
    int enemyCount;
    boolean finished;
    boolean blinkState;
    boolean bossActive;
    int attackTimer2;
    int animationPhase;
    int[] levelSteps;

    int comboCount;

    int coins2;
    boolean bonusActive;
    int cooldown;
    int chainCount;

    int bonus2;
    int experience;
    int cameraX2;

    int formationOffset;

    boolean hardMode;

    int actionCount;
    int alpha;

    boolean hintsEnabled;

    boolean boardReady;

    boolean comboActive;

    boolean canAct;
 
    String hintText;

    StatsState[] drawList;

    int fadeLevel;

    boolean choiceMade;

    int cardLimit;
 
    int blinkTimer2;
    int intValue;

    int bonusCounter;

    boolean interrupted;

    String[] labels;
    String debugText;

    int lastPressed;
    TimerState hero;

    FlagState[] buttons;

    boolean cursorVisible;
    int levelGroup;
    int deathCount;
    StatsState player;
    int cursorRow;

    int mode;
    boolean attacking;

    int helpIndex;
    boolean gameOver;
    int lastKey;
    int lastHitX;
    int frameCounter;
    int autoFireTimer;
    boolean gameStarted;
    /**
     * These static fields are shared by all instances. globalCounter starts at 0 and debugMode at
     * false.
     */
    public static int frameRate;
    public static int globalCounter = 0;
    public static boolean debugMode = false;

    Image backgroundImage2;

    int menuChoice;

    public String[] labels2;

    public String[] labels3;

    Image heartImage;

    Image[] hitImages;

    Image[] bannerImages;

    Image[] iconImages2;

    Image logoBackground;

    int frameA;

    int voidCounter;
    
    int frameC;


    int boostTimer;
    
    int seed;

    public String[] captions;

    public String[][] helpLabels;

    public String[][] dialogText;

    public String[][] hintTexts;

    Image background;

    String[][] aboutLines;
    Image[] iconImages;
    
    Image bossImage;

    int exitChoice;

    short[] frameOffsets;
    
    /**
     * This is a javax.microedition.media Player. It has no initializer, so it is null until one is
     * assigned.
     */
    Player music;
}
