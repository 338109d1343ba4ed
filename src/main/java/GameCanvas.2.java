/*
 * Holds the state, fixed data tables and startup sequence of a MIDP alien-shooting game canvas
 * that also serves as the body of its own thread. The constructor fixes a logical 240 by 320
 * screen, loads three images, fills the object pools and game state through initPools and
 * resetGame, switches to full screen, picks a font and only then starts the thread. The integer
 * tables and Chinese string arrays are read-only content: per-stage rows, weapon and item
 * descriptions, tutorial captions and help text. The unit, card, enemy and effect pools are
 * fixed-size arrays allocated once with the object, so their lengths cap how many of each can
 * exist.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Implements Runnable so the constructor can hand this same object to a new Thread, which keeps
 * the game thread and the canvas sharing every field below.
 */
public class GameCanvas extends Canvas implements Runnable {

    public boolean running = true;
    int frame;

    int screenWidth2;
    int screenHeight2;

    int screenWidth;
    int screenHeight;
    final int screenHeight3 = 2;

    int health = 100;

    int ammo = 60;

    int menuRowCount = 60;

    long startTime = 0;

    boolean frozen = false;
    boolean gameOver2 = false;
    boolean paused = false;
    boolean logEnabled = false;

    public final int fixedCount = 442; // images数组长度
    /**
     * Sized by fixedCount, so valid image indices are 0 to 441; every slot stays null until
     * something assigns it.
     */
    Image[] images = new Image[fixedCount];
    /**
     * 51 rows of exactly 14 ints each, so any column index from 0 to 13 is valid for every row.
     */
    public final int levelData[][] = {
            {600, 0, 1, 30, 0, 1, 0, 0, 1, 0, 0, 1, 0, 95},
            {30, 0, 0, 0, 12, 1, 0, 0, 8, 0, 0, 0, 0, 1},
            {35, 0, 0, 0, 16, 1, 0, 5, 5, 0, 0, 0, 0, 1},
            {40, 0, 0, 0, 22, 1, 2, 5, 5, 0, 0, 0, 0, 1},
            {30, 0, 2, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 32},
            {60, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {40, 0, 0, 30, 16, 1, 3, 5, 5, 0, 0, 0, 0, 3},
            {45, 0, 0, 30, 22, 1, 4, 6, 6, 2, 0, 0, 0, 3},
            {50, 0, 0, 30, 30, 1, 5, 5, 5, 4, 0, 0, 0, 3},
            {30, 0, 3, 30, 40, 1, 6, 0, 0, 6, 0, 0, 0, 16},
            {30, 3, 0, 0, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {45, 0, 0, 60, 18, 1, 4, 6, 6, 2, 0, 0, 0, 71},
            {50, 0, 0, 60, 24, 1, 4, 6, 6, 5, 0, 0, 0, 71},
            {55, 0, 0, 60, 33, 1, 5, 7, 7, 5, 0, 0, 0, 71},
            {30, 0, 2, 60, 35, 0, 0, 0, 0, 0, 0, 0, 0, 32},
            {55, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {50, 0, 0, 0, 20, 1, 5, 5, 5, 5, 0, 0, 3, 79},
            {55, 0, 0, 0, 25, 1, 5, 5, 5, 5, 0, 0, 7, 79},
            {60, 0, 0, 0, 34, 1, 6, 6, 6, 6, 0, 0, 6, 79},
            {40, 0, 3, 0, 43, 1, 8, 0, 0, 8, 0, 0, 0, 16},
            {30, 3, 0, 0, 40, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {55, 0, 0, 30, 21, 1, 4, 4, 8, 6, 0, 2, 4, 79},
            {60, 0, 0, 30, 26, 1, 6, 6, 6, 6, 0, 3, 5, 79},
            {60, 0, 0, 30, 35, 1, 6, 6, 6, 6, 0, 4, 5, 79},
            {30, 0, 2, 30, 40, 0, 0, 0, 0, 0, 0, 0, 0, 32},
            {60, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {60, 0, 0, 60, 22, 1, 4, 6, 6, 4, 2, 4, 6, 110},
            {60, 0, 0, 60, 27, 1, 5, 6, 6, 5, 3, 4, 6, 110},
            {60, 0, 0, 60, 36, 1, 5, 6, 6, 5, 3, 4, 8, 110},
            {50, 0, 3, 60, 45, 1, 10, 0, 0, 10, 0, 0, 0, 16},
            {40, 3, 0, 0, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {60, 0, 0, 0, 23, 2, 6, 6, 6, 5, 3, 4, 6, 238},
            {60, 0, 0, 0, 28, 2, 3, 5, 5, 5, 4, 5, 5, 238},
            {60, 0, 0, 0, 37, 2, 4, 4, 4, 4, 5, 5, 8, 238},
            {30, 0, 2, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 32},
            {60, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {60, 0, 0, 30, 24, 2, 6, 6, 3, 5, 5, 4, 6, 254},
            {60, 0, 0, 30, 29, 2, 9, 4, 4, 9, 2, 3, 5, 254},
            {60, 0, 0, 30, 38, 2, 10, 5, 5, 6, 4, 4, 6, 254},
            {60, 0, 3, 30, 47, 1, 10, 0, 0, 10, 0, 0, 0, 16},
            {50, 3, 0, 0, 60, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {60, 0, 0, 60, 24, 2, 7, 7, 4, 6, 6, 4, 6, 254},
            {60, 0, 0, 60, 29, 2, 7, 7, 7, 7, 6, 3, 6, 254},
            {60, 0, 0, 60, 38, 2, 6, 6, 6, 6, 8, 4, 3, 254},
            {30, 0, 2, 60, 50, 0, 0, 0, 0, 0, 0, 0, 0, 32},
            {60, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {60, 0, 0, 30, 24, 2, 8, 3, 3, 8, 9, 5, 2, 254},
            {60, 0, 0, 30, 29, 2, 9, 3, 3, 9, 10, 4, 3, 254},
            {60, 0, 0, 30, 38, 2, 10, 6, 6, 7, 5, 3, 7, 254},
            {60, 0, 3, 30, 60, 1, 10, 0, 0, 10, 0, 0, 0, 16},
            {60, 3, 0, 0, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    };
    /**
     * 12 rows of 14 ints: the first column falls from 60 to 15, the second is always 1 and the
     * rest are zero.
     */
    public final int collisionMap[][] = {
            {60, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {55, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {50, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {45, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {42, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {40, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {35, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {30, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {26, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {22, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {20, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {15, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    };

    /**
     * 12 rows of 14 ints: the first column rises from 30 to 60, the fifth from 30 to 99, and the
     * second is always 3.
     */
    public final int bulletStats[][] = {
            {30, 3, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {30, 3, 0, 0, 35, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {35, 3, 0, 0, 40, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {35, 3, 0, 0, 45, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {40, 3, 0, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {40, 3, 0, 0, 60, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {45, 3, 0, 0, 65, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {45, 3, 0, 0, 70, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {50, 3, 0, 0, 75, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {50, 3, 0, 0, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {55, 3, 0, 0, 85, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {60, 3, 0, 0, 99, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    };

    /**
     * Two rows of five ints each.
     */
    public final int rewardStats[][] = {
            {8, 3, 253, 2, 2},
            {4, 3, 243, 2, 2},
    };

    /**
     * 8 rows of 8 ints; the first column is not always positive, since the last row starts with
     * -120.
     */
    public final int entryTable[][] = {
            {20, 12, 16, 320, 1, 125, 134, 3},
            {0, 4, 30, 500, 5, 132, 132, 2},
            {20, 36, 10, 200, 1, 125, 134, 3},
            {30, 6, 100, 700, 4, 128, 128, 4},
            {800, 4, 12, 900, 3, 125, 134, 3},
            {20, 24, 16, 160, 1, 125, 134, 3},
            {1000, 1, 120, 1000, 1, 125, 272, 3},
            {-120, 1, 10, 200, 1, 125, 134, 3},
    };

    /**
     * Six x, y pairs with x between 60 and 180 and y between 145 and 295, all inside the 240 by
     * 320 logical screen; six also matches the enemies and playerUnits array lengths.
     */
    public final int enemyStarts[][] = {
            {120, 145}, {60, 195}, {180, 195}, {120, 245}, {60, 295}, {180, 295}
    };

    int[] counters = new int[3];
    boolean dirty = false;

    int score = 0;

    int score2;

    int[] keyBuffer = new int[8];
    boolean ended = false;

    /**
     * Pool arrays are created empty; their elements are not constructed here.
     */
    StatsState[] playerUnits = new StatsState[6];
    StatsState[] enemyUnits = new StatsState[50];
    PositionState[] cards = new PositionState[16];
    CounterState[] enemies = new CounterState[6];
    SpriteState[] effects = new SpriteState[60];
    int[] levelSteps = new int[2];
    /**
     * 56 equals the 6 playerUnits plus the 50 enemyUnits, so every StatsState from both pools fits
     * in this list at once.
     */
    StatsState[] drawList = new StatsState[56];

    int blinkTimer2;

    Image spriteSheet;

    String[] labels = new String[10];


    SoundManager hud = null;


    Font font = null;

    int x2;
    int y2;//屏幕中心

    int bonusTimer;

    Random random; // 随机数生成器

    AgentA agent;

    TimerState hero = new TimerState();

    /**
     * 37 slots, the same count as the captions array.
     */
    FlagState[] buttons = new FlagState[37];

    boolean gameStarted = true;

    Image backBuffer; // 文本背景图像

    Image footerImage;

    int menuChoice = 0;

    /**
     * Fourteen one-line mission hints, including notes that hard mode lets bullets hit humans and
     * that only the rocket launcher can hit a UFO.
     */
    public String[] labels2 = {"敌人即将入侵，请尽快完成训练！",
            "消灭外星人，救出人质！",
            "使用阻击枪除掉外星人！",
            "获得新的武器。",
            "注意，困难模式中普通人也会受到子弹的攻击！",
            "UFO只能用火箭炮进行阻击。",
            "注射器还在开发阶段。一次只能使用一个。",
            "在外星人聚集的地方使用散弹枪会有很好的效果。",
            "使用橡皮枪困住敌人！",
            "机关枪可以连续发射子弹。让外星人成为蜂窝吧。",
            "击落UFO可以获得物品！",
            "把外星人从地球上赶出去！",
            "双枪的发射速度是手枪的2倍！",
            "保护人类不受到外星人的伤害！"};
    /**
     * Six stage goals: three card-matching training rounds, then three combat objectives.
     */
    public String[] labels3 = {"识别外星人的训练。翻开相同的卡片！",
            "看清楚了，有些图片是不一样的！",
            "仔细观察，注意图片细小的差别。",
            "除掉所有外星人！",
            "挡住他们的退路，击退出现的外星人！",
            "外星人随时都会出现！"};
    /**
     * Not allocated here, so it stays null until assigned elsewhere.
     */
    Image[] iconImages2;
    int frameA = 0;
    int voidCounter = 1;
    int frameC = 2;
    int seed = 0x12345678;
    /**
     * 37 tutorial lines in playing order: firing with the number keys, reloading with the star
     * key, switching weapons with the hash key, then the machine gun, rocket launcher and syringe,
     * and a final live-fire drill.
     */
    public String[] captions = {
            "欢迎来到培训中心。", "在这里你将学会对付外星人的基本操作。",
            "首先是武器的使用方法。", "画面上的武器图标表示的是正在使用的武器。",
            "按对应怪物标号的数字键可以发射子弹。", "现在让我们来试一下。",
            "按对应怪物标号的数字键尝试发射子弹。", "做得好！！",
            "下面练习装填子弹。", "现在枪里已经没有子弹了。", "发射子弹看看会怎样。", "为什么发射不出去？",
            "按一下*键，重新装填子弹试一试。", "做得不错！", "接下来教你怎么更换武器。",
            "你可以在已经获得的武器之间切换", "随着游戏的进行,你会获得多种多样的武器",
            "按#键尝试更换武器", "很好，橡皮枪可以捆住敌人，是非常有用的武器。",
            "虽然橡皮枪没有攻击力，", "但可以阻止外星人攻击人类。",
            "现在教你机关枪的使用方法。",
            "机关枪的连续发射速度很快。", "按住数字键后不要放手。把子弹打光",
            "机关枪的攻击力相对弱一点。", "对准目标才能减少子弹的浪费。", "其它武器的使用方法跟手枪差不多。",
            "只有火箭炮比较特殊，火箭炮只能用于攻击UFO。", "注射器可以恢复体力。", "注意不要给外星人恢复体力哦。",
            "最后进入实战操作试一试。", "除掉画面上的敌人！",
            "干得漂亮！", "实战的时候不要让外星人靠近人类，", "普通人碰到外星人会损失体力的。",
            "若体力消耗殆尽，则任务失败。", "基础训练到此结束。去执行任务吧。"

    };

    /**
     * Twelve title and description pairs covering controls, settings, training, new or continued
     * games and the two difficulty modes.
     */
    public String[][] helpLabels = {
            {"攻击", "按对应怪物标号的数字键发射子弹。"},
            {"更换武器", "按#键更换武器。"},
            {"装填子弹", "按*键重新装填子弹。"},
            {"声音调节", "在游戏设置里可以对声音大小进行调节。"},
            {"暂停/菜单", "游戏中按左软键暂停、进入游戏菜单。"},
            {"游戏设置", "在游戏设置里可以调节声音大小,游戏难度。"},
            {"培训中心", "新玩家可以通过培训中心学习游戏的相关操作。"},
            {"新游戏", "重新开始新的游戏。"},
            {"继续游戏", "继续已保存的游戏。通过左右方向键变换关卡。"},
            {"简单模式", "一次出现的外星人数量较少，普通人不会受到子弹的攻击。"},
            {"困难模式", "一次出现的外星人数量较多，普通人也会受到子弹的攻击。"},
            {"操作说明", "菜单：左软键 ， 返回：右软键 ，确定：确定键"}
    };
    /**
     * Eight weapon name and description pairs: pistol, rubber gun, dual pistols, machine gun,
     * shotgun, sniper rifle, rocket launcher and syringe.
     */
    public String[][] dialogText = {
            {"手枪", "基本武器。攻击力弱，但连续发射速度快。"},
            {"橡皮枪", "没有攻击力，但是可以使外星人无法移动。"},
            {"双枪", "攻击力跟手枪一样。但发射速度是手枪的2倍。"},
            {"机关枪", "攻击力较弱，但发射速度快，可以连续发射36发子弹。"},
            {"散弹枪", "攻击力强，可以进行范围攻击，连续发射速度快，但装弹时间较长。"},
            {"阻击枪", "秒杀型武器，对外星人一枪必杀，但装弹时间长，连续发射速度慢。"},
            {"火箭炮", "专门攻击UFO的武器。"},
            {"注射器", "按0键用注射器给人类恢复体力。没有注射器的话可能误伤人类哦"}
    };

    /**
     * Seven pairs: a general note that items are picked up with the 9 key after downing a UFO,
     * then six item entries.
     */
    public String[][] hintTexts = {
            {"获得物品", "击落UFO后按9键可以获得物品。"},
            {"无敌弹夹", "10秒之内子弹不会减少，连续发射速度大幅增加。"},
            {"急救箱", "恢复画面上所有人的体力。"},
            {"注射器", "获得后可以使用注射器。"},
            {"防护罩", "10秒之内处于无敌状态。不会受到外星人攻击。"},
            {"时间锁", "10秒之内所有生命体都会停止运动。"},
            {"炸弹", "一次除掉画面上所有外星人的强力武器。"}
    };

    Image panelImage;

    /**
     * Three rows of six strings; one text runs across the rows, so a phrase begun at the end of
     * one row continues at the start of the next.
     */
    String[][] aboutLines = {
            {"开发商", "示例游戏软件有", "限公司", "客服电话:", " 0000-12345678-000", "网址:"},
            {"www.studio.example", "客服信箱:", "game@studio.example", "示例游戏软件有", "限公司为CS特工-", "怪兽围城_示例的"},
            {"软件著作权人。", "示例游戏软件", "有限公司同时", "负责处理本游戏", "运营的相关客户", "服务及技术支持。"}
    };
    int exitChoice = 0;


    // 0到90度的正弦值乘以1000
    short[] frameOffsets =
            {0, 17, 35, 52, 70, 87, 105, 122, 139, 156,
                    174, 191, 208, 225, 242, 259, 276, 292, 309, 326,
                    342, 358, 375, 391, 407, 423, 438, 454, 469, 485,
                    500, 515, 530, 545, 559, 574, 588, 602, 616, 629,
                    643, 656, 669, 682, 695, 707, 719, 731, 743, 755,
                    766, 777, 788, 799, 809, 819, 829, 839, 848, 857,
                    866, 875, 883, 891, 899, 906, 914, 921, 927, 934,
                    940, 946, 951, 956, 961, 966, 970, 974, 978, 982,
                    985, 988, 990, 993, 995, 996, 998, 999, 999, 1000,
                    1000};

    Player music = null;


    /**
     * The thread is started as the constructor's last step; Thread.start happens-before everything
     * the new thread does, so run sees every field assigned here.
     */
    public GameCanvas(AgentA agent) {
        this.agent = agent;
        // The sound manager receives this canvas before the screen size, images and pools below
        // are set.
        hud = new SoundManager(this);
        // 初始化随机数生成器
        random = new Random();
        // The logical size is fixed at 240 by 320 and never read from getWidth or getHeight, so
        // layout stays the same on any display size.
        screenWidth2 = 240;
        screenHeight2 = 320;
        screenWidth = screenWidth2;
        screenHeight = screenHeight2;
        // Center is 240 / 2 = 120 horizontally and 320 / 2 = 160 vertically.
        x2 = screenWidth2 / 2;
        y2 = screenHeight2 / 2;
        // The three images are loaded before initPools and resetGame run, so both calls can
        // already find them in the fields.
        spriteSheet = loadImageFile("/res/img/index.png");
        backBuffer = loadImageFile("/res/img/ui_text_back_00.png");
        footerImage = loadImageFile("/res/img/TipMenu.png");
        // Pools are filled before resetGame so that the reset has objects to work on.
        initPools();
        resetGame();
        // Full-screen mode is requested after the state is built; the fixed 240 by 320 size set
        // above does not change with it.
        setFullScreenMode(true); // 设置全屏模式
        // The small plain system font is fetched last, just before the game thread starts.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // 启动线程
        new Thread(this).start();
    }


}
