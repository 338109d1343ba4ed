/*
 * A MIDP Canvas that is also Runnable, so it can be passed to a Thread. It holds, as fields, the
 * key codes, counters, flags, images, unit arrays, text tables and music player of one game. All
 * state sits on the instance except a few static fields that every instance shares. The final
 * tables and sizes have no initializer, so each constructor must assign them.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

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
    /**
     * The key handlers compare keyCode with this constant and with the digit, arrow and soft-key
     * constants around it.
     */
    public static final byte KEY_FIRE = -5;
    /**
     * Byte sentinel with the same value that the effect links, nextFree and targetIndex use for
     * "none".
     */
    public static final byte NONE = -1;
    public static final byte EMPTY_MARK = -2;
    /**
     * Equals the -3 code that handleMainMenuKey treats, together with digit 4 (code 52), as a step
     * back.
     */
    public static final byte KEY_LEFT = -3;
    public static final byte KEY_RIGHT = -4;
    public static final byte KEY_SOFT1 = -6;
    public static final byte KEY_SOFT2 = -7;

    /**
     * It is public and starts true, so outside code can read or clear it.
     */
    /**
     * When run() finds this false it makes a platform request and destroys the MIDlet.
     * handleMoreGamesKey and handleExitConfirmKey are the handlers here that clear it.
     */
    public boolean active = true;

    // ── Session state ──────────────────────────────────────────────────────────
    int menuCursor;
    /**
     * startMenuRow and itemRow each cycle through 0 to 2 and decide which button the confirm key
     * presses.
     */
    /**
     * Row of the main-menu highlight; drawStartMenus places the cursor at y = 148 + 40 per row.
     */
    int startMenuRow;
    /**
     * Selects the menu cursor row: drawHelpScreens puts the cursor at y = 148 + itemRow * 40, so
     * row 2 lands at y 228.
     */
    int itemRow;
    /**
     * Toggled between 0 and 1 by handleMiniGameMenuKey, where it picks whether buttons[33] or buttons[34]
     * is armed.
     */
    /**
     * Chooses which of miniGameImages is drawn last in phase 7, and so lies on top.
     */
    int miniGameChoice;
    /**
     * Flipped between 0 and 1 by handleDifficultyMenuKey, and kept in step with hardMode there.
     */
    int difficultyChoice;
    int cursorIndex;
    /**
     * Used by handleOptionsKey as the selected row, 0 or 1.
     */
    int optionRow;
    /**
     * Selected row in handlePauseMenuKey, wrapped within 0 to 3.
     */
    int pauseMenuRow;
    Image cursorImage;

    /**
     * Each image array is created at a fixed length (2, 6, 4, 2, 2), but every slot is null until
     * an image is stored. An index at or past the length throws ArrayIndexOutOfBoundsException.
     */
    /**
     * Both entries must be loaded before phase 7 draws anything.
     */
    Image[] miniGameImages = new Image[2];

    //sprite image
    Image[] optionImages = new Image[6];
    //sound image
    Image[] volumeImages = new Image[4];
    //vib image
    Image[] vibrationImages = new Image[2];
    Image[] difficultyImages = new Image[2];
    Image backLabelImage; // 文本背景图像
    Image footerImage;
    Image cardCursorImage;
    Random random; // 随机数生成器
    int digitPair;

    AgentA agent;
    /**
     * Starts null, yet handlers call sound.play and sound.stopAll without a check, so it must be
     * assigned before the first key is handled or the canvas is hidden.
     */
    // ── Rendering ──────────────────────────────────────────────────────────────
    /**
     * Must be assigned before showEnding runs, since showEnding calls play on it without a null
     * check.
     */
    SoundManager sound = null;

    /**
     * Every drawing helper writes through this context, so it must hold the current paint context
     * before any draw call.
     */
    Graphics graphics = null;
    /**
     * drawWrappedText measures widths with this font, so it must be set before that method is
     * called.
     */
    Font font = null;

    /**
     * The spacing starts as a gap of 3 and cells and lines of 18 each. These plain ints can change
     * at run time.
     */
    /**
     * Spacing between wrapped text lines; drawCaption sets it to 1 for long texts and 3
     * otherwise, and it keeps that value after the call.
     */
    /**
     * Each drawn line advances y by lineHeight + lineGap, which is 21 pixels.
     */
    int lineGap = 3;
    /**
     * Grid width used by drawCaption to round the wrap width down.
     */
    int cellSize = 18;

    int lineHeight = 18;
    /**
     * Together with canvasHeight, used to center the page indicator and to size the black fill on
     * the logo and exit screens.
     */
    int canvasWidth;
    int canvasHeight;
    /**
     * centerX and centerY serve as the x and y of the centered image and the prompt text on the
     * logo and exit screens.
     */
    int centerX;
    int centerY;//屏幕中心
    int screenWidth;
    int screenHeight;

    /**
     * This is a blank final, so Java requires every constructor to assign it exactly once, and it
     * cannot change afterwards.
     */
    /**
     * Being final with no initialiser, it must be assigned exactly once in every constructor. The
     * same holds for levelData and weaponStats.
     */
    final int screenHeight3 = 2;

    /**
     * run() uses this as the frame length in milliseconds. At its starting value of 0 no measured
     * delta is below it, so every tick sleeps the fixed 50 ms.
     */
    /**
     * Added to every card's timer on each state-3 tick, so it sets how fast cards open and close.
     */
    int frameLength = 100;

    /**
     * Scales speeds into positions: each frame a coordinate gains speed * stepTime / 1000 in its
     * stored (times-1000) units.
     */
    /**
     * Multiplies every velocity and drift in the movement code, so positions advance by
     * velocity*stepTime/1000 fixed-point units per frame.
     */
    int stepTime = 60;

    /**
     * paint resets this on every frame: 20 while invincible, 60 otherwise.
     */
    int targetStepTime = 60;

    /**
     * Milliseconds added to every running timer (stateTimer, gameTime, animTimer and the others)
     * once per update.
     */
    /**
     * Added to the per-unit, per-effect and attack timers once per update, so every duration
     * below is measured in these units.
     */
    /**
     * Amount added to the timers on each update; drawTimer divides timeLeft by 1000 to get
     * seconds, so this is in milliseconds.
     */
    // ── Loop timing ────────────────────────────────────────────────────────────
    /**
     * Time added per tick to both gameTime and stateTimer.
     */
    int frameDelta;

    long startTime = 0;
    /**
     * Toggled by tapping the top-right strip (175,0 to 240,38) in the shooting and target games,
     * and only when cheatEnabled is set; paint then blinks a label in the top-left corner.
     */
    boolean invincible = false;
    boolean cheatEnabled = false;
    boolean paused = false;
    // toggles the debug log on and off
    boolean logEnabled = false;

    public final int imageCount = 442; // images数组长度

    /**
     * Sized by imageCount, so valid image indices are 0 to 441; every slot stays null until
     * something assigns it.
     */
    Image[] images = new Image[imageCount];

    /**
     * Only the references to these tables are final; their elements can still be rewritten.
     */
    /**
     * 51 rows of exactly 14 ints each, so any column index from 0 to 13 is valid for every row.
     */
    /**
     * Rows are indexed by levelIndex. The key-0 shortcut in phase 17 acts only when column 2 of
     * the current row is 0.
     */
    /**
     * Columns read here: 0 is a time in seconds (times 1000 for timeLeft), 2 selects the level
     * mode, 4 the scrollSpeed, 5 the player unit count, 6 to 12 the enemy counts per type, and 13 a
     * bit-flag word.
     */
    /**
     * Per-level rows: column 1 picks the stage kind that setup runs next (0, 1 or 3), column 2
     * picks the rule set that the round, level-end and enemy logic switch on.
     */
    /**
     * Indexed by levelIndex; column 2 holds a level type (1, 2 and 3 each change behaviour)
     * and column 3 is read by drawHud.
     */
    /**
     * Per-level tables indexed by levelIndex: column 0 is the round length in seconds (see
     * resetTimer) and column 4 is the coin target checked at time-out; levelData column 1 selects
     * which kind of level follows.
     */
    /**
     * Rows are indexed by levelIndex; a 2 in column 2 enables the unit badges in
     * drawUnits.
     */
    public final int[][] levelData = {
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
    public final int[][] cardLevels = {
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
    public final int[][] targetLevels = {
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
    public final int[][] rewardStats = {
            {8, 3, 253, 2, 2},
            {4, 3, 243, 2, 2},
    };

    /**
     * 8 rows of 8 ints; the first column is not always positive, since the last row starts with
     * -120.
     */
    /**
     * Rows are indexed by weaponType. resetGame reads columns 1 and 3, so every row needs at least
     * four entries.
     */
    /**
     * One row per weapon type, indexed by weaponType.
     */
    /**
     * Rows 3 and 4, column 1, give the ammo value at which refilling stops for weaponType 3
     * and 4 in updateScrollAndWeapon.
     */
    public final int[][] weaponStats = {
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
     * 320 logical screen; six also matches the targets and playerUnits array lengths.
     */
    /**
     * Start point of each of the six enemies as {x, y}; they rise from and return to this y.
     */
    public final int[][] enemyStarts = {
            {120, 145}, {60, 195}, {180, 195}, {120, 245}, {60, 295}, {180, 295}
    };

    /**
     * Three fixed-point offsets that updateScrollAndWeapon scrolls in state 3 and wraps to stay within
     * plus or minus screenWidth pixels.
     */
    /**
     * Per-update step added to every timer below; thresholds such as 200, 1500 and 2000 are in the
     * same units.
     */
    /**
     * scrollOffsets[1] and scrollOffsets[0] are horizontal scroll offsets in thousandths of a pixel, read by
     * drawBackgroundTiles.
     */
    int[] scrollOffsets = new int[3];

    int scrollSpeed;
    boolean dirty = false;
    /**
     * Game clock of the round; waiting enemies enter once it passes their eventTime, and it stops
     * while the item is in stage 3 with kind 4.
     */
    /**
     * Grows by frameDelta in states 0, 1 and 3, so it works as an elapsed-time clock. It drives
     * the bands in drawTitleItems and the 100-in-200 blinking, and is reset to 0 when all pairs are
     * found.
     */
    /**
     * Grows by frameDelta without reset here, so gameTime % 200 drives blinking: values 100 to 199 of
     * each 200-unit cycle are the visible half.
     */
    int gameTime = 0;
    /**
     * Counts down by frameDelta during play; at or below zero it decides the round in
     * checkLevelEnd.
     */
    /**
     * Round countdown in milliseconds; reaching 0 in state 3 moves to state 6.
     */
    int timeLeft;
    /**
     * Set to 0 whenever a handler starts a new transition or page.
     */
    /**
     * General-purpose delay for the current state; many thresholds compare against it, and it is
     * not always reset when the state changes.
     */
    /**
     * Time spent in the current state, used to debounce button presses (200 or 300) and to time
     * transitions (1500, 2000).
     */
    /**
     * Counts up from zero after each screen change or script step; menu buttons are ignored until
     * it reaches 300, and the tap cursor is drawn only while it is at most 300.
     */
    /**
     * Reset to 0 on a back tap and by advanceHint; buttons are honoured at 300 or more and choices
     * latch at 600 or more.
     */
    int stateTimer;
    /**
     * Current screen: 5 to 8 are the menu screens handled here, and 17, 18 and 19 are the play
     * modes entered from them.
     */
    /**
     * Screen selector: 12 is the menu with three entries, 14, 15 and 16 are paged help screens,
     * and button 8 moves 12 to 4 and each help screen back to 12.
     */
    int phase;
    /**
     * State machine value read by updateCardGame: 2 waits, 3 plays, 4 is paused, 5 is level clear, 6
     * is time-out, 7 is game over, 9 returns to pause on button 8.
     */
    int state;
    /**
     * Selects one of seven main-menu entries, 0 to 6, and wraps at both ends; menuCursor moves in
     * step with it.
     */
    int menuIndex;
    /**
     * eventType picks the caption from captions and the branch in drawTutorialStep; guideStep is
     * the step within that event.
     */
    int eventType;
    /**
     * Step within the current eventType; it climbs toward guideStepLimit by one per call of
     * updateLevelScript.
     */
    int guideStep;
    /**
     * Upper bound for guideStep, reset to 100 whenever a new eventType starts.
     */
    int guideStepLimit;
    int levelIndex;
    int weaponType;
    /**
     * Bit mask read by drawWeapons; only bits 0 to 7 are checked.
     */
    /**
     * Bit 0x80 is set by item kind 2.
     */
    int weaponMask;
    /**
     * Index of the last slot in the chain of free effect slots; released middle slots are appended
     * after it.
     */
    int freeTail;
    /**
     * Tail of the active effect list; slot 0 is the fixed head, so 0 here means no effects are
     * active.
     */
    /**
     * Index of the first entry in the effects list walked by drawEffects; a value of 0 or less
     * ends the walk.
     */
    int effectTail;
    int touchX;
    int touchY;
    /**
     * Decremented when a dying enemy reaches state 6; when it reaches zero on a normal level, the
     * round is lost.
     */
    int alliesLeft;
    int enemiesLeft;
    int formationLeft;
    /**
     * Points shown by drawScore: plus 100 per matched pair, plus 2000 per cleared level.
     */
    int score;
    int lives;
    /**
     * Shots left for the current weapon; set by selectWeapon and startLevel, decremented per shot,
     * and a shot needs it above zero.
     */
    int ammo;
    /**
     * Weapon cooldown set from weaponStats column 3; handleShootDrag fires only when it is zero
     * or below.
     */
    int attackTimer;

    /**
     * Filled by drawWeapons with the set bit indexes of weaponMask, highest first; needs room for 8
     * entries.
     */
    int[] weaponSlots = new int[8];

    /**
     * Count of valid entries in weaponSlots after drawWeapons runs.
     */
    int weaponSlotCount;
    boolean reloading = false;
    int reloadTime;
    boolean gunFlash;
    int gunFlashTimer;
    boolean weaponListOpen;
    int stageImageBase;

    /**
     * The unit, card, enemy and effect arrays are only declared, so they are null until something
     * assigns them.
     */
    /**
     * Pool arrays are created empty; their elements are not constructed here.
     */
    StatsState[] playerUnits = new StatsState[6];
    StatsState[] enemyUnits = new StatsState[50];

    /**
     * The 16 cards of a round. By updateCardGame, status 0 is closed, 2 opening, 1 fully open, 3
     * closing and 4 matched; frame runs from 0 (closed) to 5 (open).
     */
    PositionState[] cards = new PositionState[16];
    CounterState[] targets = new CounterState[6];
    /**
     * Nodes of a linked list: the walk starts at effectTail and follows prev, and
     * index 0 ends the list.
     */
    SpriteState[] effects = new SpriteState[60];

    int allyCount;
    int enemyCount;
    boolean dualFlashShown;
    boolean leftGunFiring;
    boolean refilling;
    int refillTimer;
    /**
     * Shot count for weapon 7: startLevel sets it to 0 or 1 from bit 0x80 of levelData column 13,
     * and selectWeapon(7) copies it into ammo.
     */
    int healShots;
    /**
     * Holds the indices of the first and second card turned in the card game, with 17 meaning the
     * slot is empty.
     */
    /**
     * Indexes of the first and second selected card; 17 lies outside 0..15 and means the slot is
     * empty.
     */
    int[] pickedCards = new int[2];

    /**
     * Pairs matched this round; 8 means all pairs, after which it is set to 9 to start the clear
     * delay.
     */
    int matchedPairs;

    /**
     * Coins collected this round, clamped to 99 when drawTargetGame renders it.
     */
    int hitCount;
    boolean showHit;
    int cooldown;
    int showHitTimer;

    int escapedCount;
    int waveTimer;
    int cameraX2;

    int formationAllyCount;

    boolean hardMode;

    /**
     * Highest level reached; loadAgentData caps it at 49 and only ever raises it, and the level
     * picker never lets a choice go past it.
     */
    int maxLevel;
    /**
     * Volume setting; applyVolume passes volume * 30 to the sound manager.
     */
    int volume;

    boolean hintsEnabled;

    boolean awaitingConfirm;

    boolean guideActive;

    boolean canAct;
 
    String hintText;

    /**
     * 56 equals the 6 playerUnits plus the 50 enemyUnits, so every StatsState from both pools fits
     * in this list at once.
     */
    /**
     * Filled each frame with the enemyUnits followed by the playerUnits, so it must hold at least enemyCount
     * + allyCount entries.
     */
    /**
     * Units to draw, with the first enemyCount + allyCount entries in use, kept sorted by posY.
     */
    StatsState[] drawList = new StatsState[56];

    int fadeLevel;

    /**
     * Latch so the stopAll call and the flag set in commitChoice or drawConfirmButton happen once
     * per step; advanceHint clears it.
     */
    boolean choiceMade;

    int introTextIndex;
 
    int spawnedCount;
    int spawnLimit;

    int spawnTimer;

    boolean interrupted;

    // circular list of debug log lines
    String[] logLines = new String[10];
    /**
     * Holds the last out-of-range message built by the sprite drawers.
     */
    String debugText;

    // pointer into the circular list, points to the next empty
    // space in the list
    int logIndex;
    /**
     * Item state: stage 0 idle, 1 shown at its spawn point, 2 an activation lasting 800, 3 the
     * effect, 4 finished.
     */
    TimerState item = new TimerState();

    /**
     * 37 slots, the same count as the captions array.
     */
    /**
     * Holds 37 entries after createObjects. Handlers start a transition by setting pressed and
     * active and zeroing pressTime on one entry.
     */
    /**
     * Must hold 37 non-null entries, because initButtons and updateButtons index every slot from 0
     * to 36.
     */
    /**
     * Indexed by button id: 8 is back, and 25, 26 and 27 are the menu entries that open phases 15,
     * 14 and 16.
     */
    FlagState[] buttons = new FlagState[37];

    /**
     * While true, handleKeys ignores all input. handlePauseMenuKey sets it when a choice is made,
     * and resetGame clears it.
     */
    /**
     * Turned on by a menu-entry tap; with touchX and touchY it places the feedback animation,
     * which shows while stateTimer is 300 or less.
     */
    boolean cursorVisible;
    /**
     * Level picker position: levelGroup counts groups of five levels and levelInGroup the entry
     * within a group, kept between 1 and 3.
     */
    int levelGroup;
    int levelInGroup;
    /**
     * Cleared once hitTimer reaches 900 ms during play.
     */
    StatsState hitTarget;
    int hitTimer;

    int mode;
    boolean attacking;

    /**
     * Page or choice index shared by several menus. Each menu wraps it to its own range, so a
     * value carried over from another menu is only pulled back into range on the next step.
     */
    /**
     * Current page on the help and about screens; the menu phase forces it to 0, so every help
     * screen opens on its first page.
     */
    int helpIndex;
    /**
     * Ensures the taunt sound in updatePlayerUnits plays only once after formationLeft runs out.
     */
    boolean formationCuePlayed;
    int lastKey;
    int lastHitX;
    int frameCounter;
    int autoFireTimer;
    boolean resumed = true;
    /**
     * These static fields are shared by all instances. keyCode starts at 0 and keyPending at
     * false.
     */
    /**
     * Read only when play resumes. For the values 12 and 5 it is passed on as the sound index to
     * sound.play.
     */
    public static int currentSoundId;
    /**
     * Code of the last key pressed, shared by all instances because it is static. The value 0
     * means no key is pending.
     */
    /**
     * keyCode and keyPending are static and shared; each key handler clears both on exit, so one
     * key press is acted on only once.
     */
    public static int keyCode = 0;
    /**
     * Set on key press and cleared on release. Every handler that consumes a key also clears it.
     */
    public static boolean keyPending = false;

    Image extraButtonImage;

    int menuChoice = 0;

    /**
     * Fourteen one-line mission hints, including notes that hard mode lets bullets hit humans and
     * that only the rocket launcher can hit a UFO.
     */
    public String[] missionTexts = {"敌人即将入侵，请尽快完成训练！",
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
    public String[] miniGameTexts = {"识别外星人的训练。翻开相同的卡片！",
            "看清楚了，有些图片是不一样的！",
            "仔细观察，注意图片细小的差别。",
            "除掉所有外星人！",
            "挡住他们的退路，击退出现的外星人！",
            "外星人随时都会出现！"};

    Image soundPromptImage;

    Image[] soundPromptLabels;

    Image[] logoImages;

    /**
     * Not allocated here, so it stays null until assigned elsewhere.
     */
    Image[] logoFrames;

    Image logoBackground;

    int logoFrameLeft = 0;

    int logoFrameMiddle = 1;
    
    int logoFrameRight = 2;


    int logoStep;
    
    /**
     * State of the generator in nextSeed, advanced on every call except when randomRange gets min
     * == max.
     */
    int seed = 0x12345678;

    /**
     * 37 tutorial lines in playing order: firing with the number keys, reloading with the star
     * key, switching weapons with the hash key, then the machine gun, rocket launcher and syringe,
     * and a final live-fire drill.
     */
    /**
     * captions is indexed by eventType; helpLabels, weaponTexts and itemTexts rows hold a title at
     * 0 and body text at 1.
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
    public String[][] weaponTexts = {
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
    public String[][] itemTexts = {
            {"获得物品", "击落UFO后按9键可以获得物品。"},
            {"无敌弹夹", "10秒之内子弹不会减少，连续发射速度大幅增加。"},
            {"急救箱", "恢复画面上所有人的体力。"},
            {"注射器", "获得后可以使用注射器。"},
            {"防护罩", "10秒之内处于无敌状态。不会受到外星人攻击。"},
            {"时间锁", "10秒之内所有生命体都会停止运动。"},
            {"炸弹", "一次除掉画面上所有外星人的强力武器。"}
    };

    Image controlHelpImage;

    /**
     * Three rows of six strings; one text runs across the rows, so a phrase begun at the end of
     * one row continues at the start of the next.
     */
    String[][] aboutLines = {
            {"开发商", "示例游戏软件有", "限公司", "客服电话:", " 0000-12345678-000", "网址:"},
            {"www.studio.example", "客服信箱:", "game@studio.example", "示例游戏软件有", "限公司为CS特工-", "怪兽围城_示例的"},
            {"软件著作权人。", "示例游戏软件", "有限公司同时", "负责处理本游戏", "运营的相关客户", "服务及技术支持。"}
    };
    Image[] softKeyImages;
    
    Image exitImage;

    /**
     * Step of the two-step exit dialog in handleExitConfirmKey.
     */
    /**
     * 0 shows the text prompt layout and 1 the image layout; any other value leaves the exit
     * screen plain black.
     */
    int exitStep = 0;

    // 0到90度的正弦值乘以1000
    //sinus array
    short[] sineTable =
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
    
    /**
     * This is a javax.microedition.media Player. It has no initializer, so it is null until one is
     * assigned.
     */
    /**
     * The single MIDI player. initMusic creates it once, and playMusic and stopMusic reuse it.
     */
    Player music = null;

    /*
     * Holds the state, fixed data tables and startup sequence of a MIDP alien-shooting game canvas
     * that also serves as the body of its own thread. The constructor fixes a logical 240 by 320
     * screen, loads three images, fills the object pools and game state through createObjects and
     * resetGame, switches to full screen, picks a font and only then starts the thread. The integer
     * tables and Chinese string arrays are read-only content: per-stage rows, weapon and item
     * descriptions, tutorial captions and help text. The unit, card, enemy and effect pools are
     * fixed-size arrays allocated once with the object, so their lengths cap how many of each can
     * exist.
     */
    /**
     * Implements Runnable so the constructor can hand this same object to a new Thread, which keeps
     * the game thread and the canvas sharing every field below.
     */
    /**
     * The thread is started as the constructor's last step; Thread.start happens-before everything
     * the new thread does, so run sees every field assigned here.
     */
    public GameCanvas(AgentA agent) {
        this.agent = agent;
        // The sound manager receives this canvas before the screen size, images and pools below
        // are set.
        sound = new SoundManager(this);
        // 初始化随机数生成器
        random = new Random();
        // The logical size is fixed at 240 by 320 and never read from getWidth or getHeight, so
        // layout stays the same on any display size.
        canvasWidth = 240;
        canvasHeight = 320;
        screenWidth = canvasWidth;
        screenHeight = canvasHeight;
        // Center is 240 / 2 = 120 horizontally and 320 / 2 = 160 vertically.
        centerX = canvasWidth / 2;
        centerY = canvasHeight / 2;
        // The three images are loaded before createObjects and resetGame run, so both calls can
        // already find them in the fields.
        cursorImage = loadImageFile("/res/img/index.png");
        backLabelImage = loadImageFile("/res/img/ui_text_back_00.png");
        footerImage = loadImageFile("/res/img/TipMenu.png");
        // Pools are filled before resetGame so that the reset has objects to work on.
        createObjects();
        resetGame();
        // Full-screen mode is requested after the state is built; the fixed 240 by 320 size set
        // above does not change with it.
        setFullScreenMode(true); // 设置全屏模式
        // The small plain system font is fetched last, just before the game thread starts.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // 启动线程
        new Thread(this).start();
    }

    /*
     * Drives a game canvas as a key-driven state machine. A background thread runs run(), which
     * repaints, hands the latest key to a handler chosen by phase and state, and then sleeps to pace
     * the frame. keyPressed and keyReleased only record the key in the static keyCode and set
     * keyPending. Each handler reads that shared value and usually sets it back to 0, so one press acts
     * once. Handlers move between screens by changing phase and state, arming entries of buttons
     * through pressed, active and pressTime, resetting stateTimer and playing sounds through sound.
     * createObjects must fill the object arrays before resetGame or any handler reads them.
     */
    /**
     * Fills the arrays with fresh objects using fixed counts: 37 buttons, 16 cards for the 4x4
     * grid, 6 enemies for the six attack keys, 60 effects, 6 player units and 50 enemy units. Each
     * array must already exist with at least that length, or ArrayIndexOutOfBoundsException is
     * thrown.
     */
    void createObjects() {
        for (int idx = 0; idx < 37; idx++) {
            buttons[idx] = new FlagState();
        }
        for (int idx = 0; idx < 16; idx++) {
            cards[idx] = new PositionState();
        }
        for (int idx = 0; idx < 6; idx++) {
            targets[idx] = new CounterState();
        }
        for (int idx = 0; idx < 60; idx++) {
            effects[idx] = new SpriteState();
        }
        for (int idx = 0; idx < 6; idx++) {
            playerUnits[idx] = new StatsState();
        }
        for (int idx = 0; idx < 50; idx++) {
            enemyUnits[idx] = new StatsState();
        }
    }

    /**
     * Restores the start-of-game values. weaponType must be set to 0 before ammo and attackTimer
     * are read from weaponStats, because both use weaponType as the row index.
     */
    void resetGame() {
        lastKey = -1;
        gameTime = 0;
        loadMenuImages();
        phase = 1;
        state = -1;
        menuIndex = 0;
        eventType = 0;
        guideStep = 0;
        guideStepLimit = 100;
        awaitingConfirm = false;
        guideActive = false;
        helpIndex = 0;
        levelIndex = 40;
        weaponType = 0;
        resetTimer();
        scrollSpeed = 0;
        score = 0;
        lives = 2;
        // Starts negative, unlike the on-screen values that handlePauseMenuKey later assigns.
        touchX = -50;
        touchY = -50;
        dirty = false;
        clearUnits();
        hardMode = false;
        maxLevel = 0;
        volume = 2;
        hintsEnabled = true;
        loadAgentData();
        applyVolume();
        formationCuePlayed = false;
        cursorVisible = false;
        mode = 0;
        fadeLevel = 0;
        choiceMade = true;
        introTextIndex = 99;
        ammo = weaponStats[weaponType][1];
        reloadTime = 0;
        reloading = false;
        // Integer arithmetic truncates the result. For example, 100 gives 1300 / 10 = 130, and 7
        // gives 91 / 10 = 9.
        attackTimer = weaponStats[weaponType][3] * 13 / 10;
        weaponListOpen = false;
        refilling = false;
        weaponListOpen = false;
        canAct = true;
        lastHitX = -100;
        frameCounter = -100;
        interrupted = false;
        logIndex = 0;
        initButtons();
        loadCommonAssets();
    }

    public void showNotify() {
    }

    /**
     * Stops every sound and clears resumed, so the next fire press is needed before
     * handleKeys, handlePauseMenuKey or handleOptionsKey act on keys again.
     */
    public void hideNotify() {
        if (resumed) {
            sound.stopAll();
            resumed = false;
        }
    }

    /**
     * Loops until an exception occurs. Each tick repaints, runs the special handlers, then runs
     * handleKeys, then sleeps to pace the frame.
     */
    public void run() {
        try {
            for (; ; ) {
                repaint();
                // These handlers run before handleKeys and clear keyCode, so in the same
                // tick handleKeys sees no key.
                if (state == 9 || phase == 11)
                    handleOptionsKey();
                if (state == 4)
                    handlePauseMenuKey();
                // On key codes 49 and 50, the characters '1' and '2', this arms buttons[13] or
                // buttons[14]. Any pending key is then dropped, so handleKeys never sees keys
                // while state is 7.
                if (state == 7) {
                    if (keyCode == KEY_NUM1) {
                        buttons[13].pressed = true;
                        buttons[13].active = true;
                        buttons[13].pressTime = 0;
                        stateTimer = 0;
                        sound.play(21, 0);
                    } else if (keyCode == KEY_NUM2) {
                        buttons[14].pressed = true;
                        buttons[14].active = true;
                        buttons[14].pressTime = 0;
                        stateTimer = 0;
                        sound.play(21, 0);
                    }
                    keyCode = 0;
                    keyPending = false;
                }
                handleKeys();

                // The time is measured from the stamp taken just before the previous sleep, so it
                // covers that sleep plus this tick's work. A negative value, which occurs when the
                // clock steps back, is replaced by frameLength.
                frameDelta = (int) (System.currentTimeMillis() - startTime);

                if (frameDelta < 0) {
                    frameDelta = frameLength;
                }

                startTime = System.currentTimeMillis();
                // The sleep tops the frame up to frameLength. With frameLength 80, a previous sleep of 50
                // and 10 ms of work, frameDelta is 60, so the thread sleeps 20 ms. Any delta at or
                // above frameLength gets a fixed 50 ms.
                if (frameDelta < frameLength && frameDelta >= 0) {
                    Thread.sleep(frameLength - frameDelta);
                } else {
                    Thread.sleep(50);
                }
                // From here until the next measurement, frameDelta holds 60 rather than the
                // measured time.
                frameDelta = 60;
                if (!active) {
                    // open the portal page, then leave the MIDlet
                    try {
                        agent.platformRequest("http://games.example/more");
                    } catch (Exception c) {

                    }
                    // Because the loop keeps ticking after notifyDestroyed returns, resetting the
                    // flag stops the request from being repeated on later ticks.
                    active = true;
                    agent.notifyDestroyed();
                }


            }
        } catch (Exception exc) {
            // Any exception ends the loop for good, including InterruptedException from sleep or a
            // failed cast of agent. The canvas then stops repainting and handling keys.
            exc.printStackTrace();
        }
    }

    /**
     * Only the latest press is kept. A second press before the next tick overwrites the first.
     */
    protected void keyPressed(int key) {
        lastKey = key;
        keyCode = key;
        keyPending = true;
    }

    /**
     * This clears a pending key even if no handler has consumed it, so a press and release that
     * both fall between two ticks reach no handler.
     */
    protected void keyReleased(int key) {
        keyCode = 0;
        keyPending = false;
        attacking = false;
    }

    /**
     * Main key dispatcher, called once per tick after the special handlers. Until resumed is
     * set, only the fire key is accepted; it resumes play and, past phase 2, restarts the sound
     * chosen by currentSoundId.
     */
    public void handleKeys() {
        if (!resumed) {
            if (keyCode == KEY_FIRE) {
                if (currentSoundId == 12) {
                    if (phase > 2)
                        sound.play(12, 1);
                } else if (currentSoundId == 5) {
                    if (phase > 2)
                        sound.play(5, 1);
                }
                resumed = true;
                keyCode = 0;
            }
            return;
        }

        if (cursorVisible)
            return;

        // phase selects the screen. Phase 17 uses a second switch on state.
        switch (phase) {
            case 1:
                // The key is left pending here. Phase 2 on the next tick discards it.
                if (keyCode == KEY_SOFT1) {
                    phase = 2;
                    volume = 2;
                    applyVolume();
                    saveAgentData();
                    initMusic();
                    playMusic(volume);
                } else if (keyCode == KEY_SOFT2) {
                    phase = 2;
                    volume = 0;
                    applyVolume();
                }
                break;
            // Discards any key, so phase 2 accepts no input.
            case 2:
                keyCode = 0;
                keyPending = false;
                break;
            case 3:
                // Fire adds 1500 to gameTime and goes on to phase 4 after loading group B.
                if (keyCode == KEY_FIRE) {
                    gameTime += 1500;
                    phase = 4;
                    loadPopupAssets();
                }
                keyCode = 0;
                keyPending = false;
                break;
            case 4:
                handleMainMenuKey();
                break;
            case 5:
                handleStartMenuKey();
                break;
            case 6:
                handleDifficultyMenuKey();
                break;
            case 7:
                handleMiniGameMenuKey();
                break;
            case 8:
                handleLevelPickerKey();
                break;
            case 12:
                handleHelpMenuKey();
                break;
            case 13:
                handleAboutPageKey();
                break;
            case 14:
            case 15:
            case 16:
                handleHelpPageKey();
                break;
            case 17:
                switch (state) {
                    // Moves from state 0 to 1 on fire, loading title assets and stopping all
                    // sound.
                    case 0:
                        if (keyCode == KEY_FIRE) {
                            state = 1;
                            loadBriefingAssets();
                            sound.stopAll();
                            resetTimer();
                        }
                        keyCode = 0;
                        keyPending = false;
                        break;
                    case 1:
                        if (keyCode == KEY_FIRE) {
                            sound.play(29, 0);
                            unloadBriefingAssets();
                            state = 2;
                            resetTimer();
                        }
                        keyCode = 0;
                        keyPending = false;
                        break;
                    case 3:
                        // A key matching an enemy unit's keyChar, while that unit's state is below
                        // 5, acts like a tap on that unit. posX and posY are divided by 1000 and
                        // offset by 2, so 45000 and 12500 give the point (47, 14). Only the first
                        // matching unit acts, because of the break.
                        for (int uidx = 0; uidx < enemyCount; uidx++) {
                            if (enemyUnits[uidx].keyChar == keyCode && enemyUnits[uidx].state < 5) {
                                handleShootTouch(enemyUnits[uidx].posX / 1000 + 2, enemyUnits[uidx].posY / 1000 + 2);
                                pointerReleased(enemyUnits[uidx].posX / 1000 + 2, enemyUnits[uidx].posY / 1000 + 2);
                                // When weaponType is 2 the key stays pending, so the checks below
                                // and later ticks can still see it.
                                if (weaponType != 2) {
                                    keyCode = 0;
                                    keyPending = false;
                                }
                                break;
                            }
                        }
                        if (keyCode == KEY_NUM9)// key 9
                        {
                            // Unlike unit positions, the item's x and y are used
                            // without scaling, offset by 2.
                            handleShootTouch(item.x + 2, item.y + 2);
                            pointerReleased(item.x + 2, item.y + 2);
                            keyCode = 0;
                            keyPending = false;
                        }
                        if (keyCode == KEY_NUM0)// key 0
                        {
                            if (levelData[levelIndex][2] == 0) {
                                handleShootTouch(playerUnits[0].posX / 1000 + 2, playerUnits[0].posY / 1000 + 2);
                                pointerReleased(playerUnits[0].posX / 1000 + 2, playerUnits[0].posY / 1000 + 2);
                            }
                            keyCode = 0;
                            keyPending = false;
                        }

                        // The '*' key, char code 42, reapplies the current weaponType through
                        // selectWeapon unless eventType is 0x0A or 0x17. During a combo at
                        // eventType 12 it also advances guideStep.
                        if (keyCode == '*') {
                            System.out.println("******************************");
                            if (eventType != 0x0A && eventType != 0x17)
                                selectWeapon(weaponType);
                            if (guideActive && eventType == 12) {
                                System.out.println("2222222222222");
                                guideStep++;
                                stateTimer = 0;
                            }
                            keyCode = 0;
                            keyPending = false;
                        }

                        if (keyCode == '#') {

                            // Returning here keeps the key pending, so '#' has no effect while
                            // eventType is between 1 and 10.
                            if ((eventType > 0x00 && eventType < 0x0B))
                                return;
                            System.out.println("#################");
                            // weaponCount counts how many of power(2, 7) down to power(2, 0) share a
                            // set bit with weaponMask. weaponType then steps by one and wraps to 0
                            // once it passes that count, so with weaponCount = 3 it cycles 0, 1, 2,
                            // 3, 0.
                            int weaponCount = 0;
                            for (short i = 7; i >= 0; i--)
                                if ((power(2, i) & weaponMask) != 0)
                                    weaponCount++;

                            weaponType++;
                            if (weaponType > weaponCount)
                                weaponType = 0;

                            selectWeapon(weaponType);
                            if (eventType == 0x11)
                                guideStep++;
                            stateTimer = 0;
                            keyCode = 0;
                            keyPending = false;
                        }

                        // Fire acts only when awaitingConfirm is set. In that case the key is not
                        // cleared here, but awaitingConfirm is now false, so the next tick's check
                        // clears it.
                        if (keyCode == KEY_FIRE) {
                            System.out.println("m_tStep+++++++++" + eventType);
                            if (awaitingConfirm) {
                                sound.play(0x11, 0);

                                guideStep++;
                                awaitingConfirm = false;
                                stateTimer = 0;
                                if (eventType == 5) {
                                    enemyUnits[0].state = 0;
                                    // Recentres enemyUnits[0] using the same times-1000 scale that
                                    // the tap code divides out. A width of 240 gives 120 * 1000 =
                                    // 120000.
                                    enemyUnits[0].posX = (canvasWidth >> 1) * 1000;
                                    enemyUnits[0].posY = (canvasHeight >> 1) * 1000;
                                }
                            } else {
                                keyCode = 0;
                                keyPending = false;
                            }
                        }
                        break;
                    // Two-choice prompt whose choice wraps within 0 and 1. Choice 1 unloads group
                    // A and restarts at level 0 with 2000 added to gameTime. Choice 0 sets state 4,
                    // so run() routes later keys to handlePauseMenuKey.
                    case 10:
                        if (keyCode == KEY_LEFT) {
                            menuChoice--;
                            if (menuChoice < 0)
                                menuChoice = 1;
                        }
                        if (keyCode == KEY_RIGHT) {
                            menuChoice++;
                            if (menuChoice > 1)
                                menuChoice = 0;
                        }

                        if (keyCode == KEY_FIRE) {
                            if (menuChoice == 1) {
                                unloadShootingAssets();
                                onResumeHook();
                                loadMenuImages();
                                levelIndex = 0;
                                score = 0;
                                lives = 2;
                                state = -01;
                                phase = 4;
                                resetTimer();
                                gameTime += 2000;
                                phase = 4;
                                loadPopupAssets();
                                resetButton(17);

                            } else if (menuChoice == 0) {

                                state = 4;

                            }
                        }
                        keyCode = 0;
                        keyPending = false;
                        break;
                    case 11:
                        // Eleven help pages, 0 to 10. Stepping past 10 returns to 0, and stepping
                        // below 0 goes to 10.
                        int maxRow = 10;
                        switch (keyCode) {
                            case KEY_RIGHT:
                            case KEY_NUM6:
                                sound.play(19, 0);
                                stateTimer = 0;
                                helpIndex++;
                                if (helpIndex > maxRow)
                                    helpIndex = 0;
                                break;
                            case KEY_LEFT:
                            case KEY_NUM4:
                                sound.play(19, 0);
                                stateTimer = 0;
                                helpIndex--;
                                if (helpIndex < 0)
                                    helpIndex = maxRow;
                                break;
                        }
                        keyCode = 0;
                        keyPending = false;
                        break;
                }
                break;
            case 18:
                handleCardGameKey();
                break;
            case 19:
                handleTargetGameKey();
                break;
            case 20:
                // Fire continues only when gameTime is at least 15000. Otherwise the key is dropped
                // and nothing changes.
                if (keyCode == KEY_FIRE) {
                    if (gameTime >= 15000) {
                        loadMenuImages();
                        levelIndex = 0;
                        score = 0;
                        lives = 2;
                        state = -01;
                        phase = 4;
                        resetTimer();
                        gameTime += 2000;
                        loadPopupAssets();
                        resetButton(17);
                    }
                    keyCode = 0;
                    keyPending = false;
                }
                break;

            case 21:
                handleMoreGamesKey();
                break;
            case 22:
                handleExitConfirmKey();
                break;
        }
    }

    /**
     * Four-row chooser with wrapping rows. Fire arms buttons 15, 16, 36 or 17 for rows 0 to 3. A
     * row outside 0 to 3 leaves idx at 0 and arms buttons[0].
     */
    public void handlePauseMenuKey() {
        if (!resumed) {
            if (keyCode == KEY_FIRE) {
                resumed = true;
                keyCode = 0;
            }
            return;
        }
        int idx = 0;
        switch (keyCode) {
            case KEY_FIRE:
            case KEY_NUM5:
                switch (pauseMenuRow) {
                    case 0:
                        idx = 15;
                        break;
                    case 1:
                        idx = 16;
                        break;
                    case 2:
                        idx = 36;
                        break;
                    case 3:
                        idx = 17;
                        break;
                }
                touchX = canvasWidth >> 1;
                // Puts the marker on the chosen row. For example, row 2 gives 134 + 84 = 218.
                touchY = 134 + pauseMenuRow * 42;
                // Setting this blocks handleKeys from reading keys until it is cleared again.
                cursorVisible = true;
                buttons[idx].pressed = true;
                buttons[idx].active = true;
                buttons[idx].pressTime = 0;
                stateTimer = 0;
                sound.play(21, 0);

                break;
            case -1:
            case KEY_NUM2:
                pauseMenuRow--;
                if (pauseMenuRow < 0) {
                    pauseMenuRow = 3;
                }
                sound.play(19, 0);
                break;
            case -2:
            case KEY_NUM8:
                pauseMenuRow++;
                if (pauseMenuRow > 3) {
                    pauseMenuRow = 0;
                }
                sound.play(19, 0);
                break;
        }
        keyCode = 0;
        keyPending = false;
    }

    /**
     * Two option rows picked by optionRow. On row 0, left and right cycle volume through 0 to 3; on row
     * 1, both toggle hardMode. Every change calls applyVolume and saveAgentData, so it is stored at
     * once.
     */
    public void handleOptionsKey() {
        if (!resumed) {
            if (keyCode == KEY_FIRE) {
                resumed = true;
                keyCode = 0;
            }
            return;
        }
        switch (keyCode) {
            case KEY_LEFT:
            case KEY_NUM4:
                if (optionRow == 0) {
                    volume--;
                    if (volume < 0)
                        volume = 3;
                } else if (optionRow == 1) {
                    hardMode = !hardMode;
                }
                applyVolume();
                saveAgentData();
                sound.play(19, 0);
                break;
            case KEY_RIGHT:
            case KEY_NUM6:
                if (optionRow == 0) {
                    volume++;
                    if (volume > 3)
                        volume = 0;
                } else if (optionRow == 1) {
                    hardMode = !hardMode;
                }
                applyVolume();
                saveAgentData();
                sound.play(19, 0);
                break;
            case -1:
            case KEY_NUM2:
                optionRow--;
                if (optionRow < 0)
                    optionRow = 1;
                sound.play(19, 0);
                break;
            case -2:
            case KEY_NUM8:
                optionRow++;
                if (optionRow > 1)
                    optionRow = 0;
                sound.play(19, 0);
                break;
        }
        keyCode = 0;
        keyPending = false;
    }


    /**
     * Key handling for the card screen, keyed by state. The method clears any pending key when it
     * returns, so in this phase unmatched keys never carry over to the next tick.
     */
    public void handleCardGameKey() {
        switch (state) {
            case 1:
                if (keyCode == KEY_FIRE) {
                    state = 2;
                    sound.play(29, 0);
                    unloadBriefingAssets();
                    resetTimer();
                }
                break;
            case 3:
                // 4x4 grid: left/right wrap within a row, up/down wrap across rows
                switch (keyCode) {
                    case KEY_RIGHT:
                    case KEY_NUM6:
                        if (cursorIndex == 3)
                            cursorIndex = 0;
                        else if (cursorIndex == 7)
                            cursorIndex = 4;
                        else if (cursorIndex == 11)
                            cursorIndex = 8;
                        else if (cursorIndex == 15)
                            cursorIndex = 12;
                        else
                            cursorIndex++;
                        break;
                    case KEY_LEFT:
                    case KEY_NUM4:
                        if (cursorIndex == 0)
                            cursorIndex = 3;
                        else if (cursorIndex == 4)
                            cursorIndex = 7;
                        else if (cursorIndex == 8)
                            cursorIndex = 11;
                        else if (cursorIndex == 12)
                            cursorIndex = 15;
                        else
                            cursorIndex--;
                        break;
                    case -2:
                    case KEY_NUM8:
                        // Up and down move a whole row with wrap. For example, 13 + 4 = 17 becomes
                        // 1, and 2 - 4 = -2 becomes 14.
                        cursorIndex += 4;
                        if (cursorIndex > 15)
                            cursorIndex -= 16;
                        break;
                    case -1:
                    case KEY_NUM2:
                        cursorIndex -= 4;
                        if (cursorIndex < 0)
                            cursorIndex += 16;
                        break;
                    case KEY_FIRE:
                    case KEY_NUM5:
                        // Keypad selection goes through the same handleCardTouch path as a tap,
                        // using the highlighted card's x and y.
                        handleCardTouch(cards[cursorIndex].x, cards[cursorIndex].y);
                        break;
                }
                break;
            // Same two-choice prompt as phase 17, but here choice 0 also calls resetButton(17).
            case 10:
                if (keyCode == KEY_LEFT) {
                    menuChoice--;
                    if (menuChoice < 0)
                        menuChoice = 1;
                }
                if (keyCode == KEY_RIGHT) {
                    menuChoice++;
                    if (menuChoice > 1)
                        menuChoice = 0;
                }
                if (keyCode == KEY_FIRE) {
                    if (menuChoice == 1) {
                        unloadCardAssets();
                        onResumeHook();
                        loadMenuImages();
                        levelIndex = 0;
                        score = 0;
                        lives = 2;
                        state = -01;
                        phase = 4;
                        resetTimer();
                        gameTime += 2000;
                        phase = 4;
                        loadPopupAssets();
                        resetButton(17);
                    } else if (menuChoice == 0) {

                        state = 4;
                        resetButton(17);

                    }
                }
                keyCode = 0;
                keyPending = false;
                break;
            case 11:
                int maxRow = 10;
                switch (keyCode) {
                    case KEY_RIGHT:
                    case KEY_NUM6:
                        sound.play(19, 0);
                        stateTimer = 0;
                        helpIndex++;
                        if (helpIndex > maxRow)
                            helpIndex = 0;
                        break;
                    case KEY_LEFT:
                    case KEY_NUM4:
                        sound.play(19, 0);
                        stateTimer = 0;
                        helpIndex--;
                        if (helpIndex < 0)
                            helpIndex = maxRow;
                        break;
                }
                keyCode = 0;
                keyPending = false;
                break;
        }
        keyCode = 0;
        keyPending = false;
    }

    /**
     * Key handling for the attack screen. In states 1 and 3 this method does not clear
     * keyCode, so the key stays pending into later ticks until something else resets it.
     */
    public void handleTargetGameKey() {
        switch (state) {
            case 1:
                if (keyCode == KEY_FIRE) {
                    state = 2;
                    sound.play(29, 0);
                    unloadBriefingAssets();
                    resetTimer();
                }
                break;
            case 3:
                switch (keyCode) {
                    // The digit keys 2, 4, 6, 5, 7 and 9 hit targets 0 to 5. The point is
                    // x + 10 across and y plus a quarter of the current image width
                    // down, so a 40-pixel image adds 10. images must be loaded and imageId must
                    // index it.
                    case KEY_NUM2:
                        handleTargetTouch(targets[0].x + 10, targets[0].y + images[targets[0].imageId].getWidth() / 2 / 2);
                        break;
                    case KEY_NUM4:
                        handleTargetTouch(targets[1].x + 10, targets[1].y + images[targets[1].imageId].getWidth() / 2 / 2);
                        break;
                    case KEY_NUM6:
                        handleTargetTouch(targets[2].x + 10, targets[2].y + images[targets[2].imageId].getWidth() / 2 / 2);
                        break;
                    case KEY_NUM7:
                        handleTargetTouch(targets[4].x + 10, targets[4].y + images[targets[4].imageId].getWidth() / 2 / 2);
                        break;
                    case KEY_NUM5:
                        handleTargetTouch(targets[3].x + 10, targets[3].y + images[targets[3].imageId].getWidth() / 2 / 2);
                        break;
                    case KEY_NUM9:
                        handleTargetTouch(targets[5].x + 10, targets[5].y + images[targets[5].imageId].getWidth() / 2 / 2);
                        break;
                }
                break;
            case 10:
                if (keyCode == KEY_LEFT) {
                    menuChoice--;
                    if (menuChoice < 0)
                        menuChoice = 1;
                }
                if (keyCode == KEY_RIGHT) {
                    menuChoice++;
                    if (menuChoice > 1)
                        menuChoice = 0;
                }
                if (keyCode == KEY_FIRE) {
                    if (menuChoice == 1) {
                        unloadTargetAssets();
                        onResumeHook();
                        loadMenuImages();
                        levelIndex = 0;
                        score = 0;
                        lives = 2;
                        state = -01;
                        phase = 4;
                        resetTimer();
                        gameTime += 2000;
                        phase = 4;
                        loadPopupAssets();
                        resetButton(17);
                    } else if (menuChoice == 0) {

                        state = 4;
                        resetButton(17);

                    }
                }
                keyCode = 0;
                keyPending = false;
                break;
            case 11:
                // Eleven help pages, 0 to 10, as drawControlHelpPage draws them.
                int maxRow = 10;
                switch (keyCode) {
                    case KEY_RIGHT:
                    case KEY_NUM6:
                        sound.play(19, 0);
                        stateTimer = 0;
                        helpIndex++;
                        if (helpIndex > maxRow)
                            helpIndex = 0;
                        break;
                    case KEY_LEFT:
                    case KEY_NUM4:
                        sound.play(19, 0);
                        stateTimer = 0;
                        helpIndex--;
                        if (helpIndex < 0)
                            helpIndex = maxRow;
                        break;
                }
                keyCode = 0;
                keyPending = false;
                break;
        }

    }

    /**
     * Fire arms buttons[9]. Any direction or digit 2, 4, 6 or 8 flips difficultyChoice with XOR, for
     * example 1 ^ 1 = 0, then sets hardMode to match and enters screen 11 or 12.
     */
    public void handleDifficultyMenuKey() {
        switch (keyCode) {
            case KEY_FIRE:
            case KEY_NUM5:
                sound.play(28, 0);
                buttons[9].pressed = true;
                buttons[9].active = true;
                buttons[9].pressTime = 0;
                stateTimer = 0;
                break;
            case KEY_RIGHT:
            case KEY_LEFT:
            case -2:
            case -1:
            case KEY_NUM2:
            case KEY_NUM4:
            case KEY_NUM6:
            case KEY_NUM8:
                sound.play(19, 0);
                difficultyChoice = difficultyChoice ^ 1;
                if (difficultyChoice == 0) {
                    hardMode = false;
                    resetButton(11);
                } else {
                    hardMode = true;
                    resetButton(12);
                }
                break;
        }
        keyCode = 0;
        keyPending = false;
    }

    /**
     * Any direction flips miniGameChoice between 0 and 1. Fire arms the button for the current
     * choice and resets levelIndex to 0.
     */
    public void handleMiniGameMenuKey() {
        int idx = 0;
        switch (keyCode) {
            case KEY_FIRE:
            case KEY_NUM5:
                sound.play(28, 0);
                if (miniGameChoice == 0)
                    idx = 33;
                else
                    idx = 34;
                buttons[idx].pressed = true;
                buttons[idx].active = true;
                buttons[idx].pressTime = 0;
                stateTimer = 0;
                levelIndex = 0;
                break;
            case KEY_RIGHT:
            case KEY_LEFT:
            case -2:
            case -1:
            case KEY_NUM2:
            case KEY_NUM4:
            case KEY_NUM6:
            case KEY_NUM8:
                sound.play(19, 0);
                miniGameChoice = miniGameChoice ^ 1;
                break;
        }
        keyCode = 0;
        keyPending = false;
    }

    /**
     * Three choices, 0 to 2. Stepping up uses a modulo, so 2 + 1 = 3 becomes 0. Fire only resets
     * stateTimer and plays a sound; it does not change the screen.
     */
    public void handleAboutPageKey() {
        int maxChoice = 2;
        switch (keyCode) {
            case KEY_LEFT:
            case KEY_NUM4:
                helpIndex--;
                if (helpIndex < 0)
                    helpIndex = maxChoice;
                sound.play(20, 0);
                break;
            case KEY_RIGHT:
            case KEY_NUM6:
                helpIndex++;
                helpIndex %= (maxChoice + 1);
                sound.play(20, 0);
                break;
        }
        if (keyCode == KEY_FIRE) {
            stateTimer = 0;
            sound.play(17, 0);
        }
        keyCode = 0;
        keyPending = false;
    }

    /**
     * Key -6 clears active, which run() turns into leaving the MIDlet on its next check. Key -7
     * returns to phase 4.
     */
    public void handleMoreGamesKey() {
        switch (keyCode) {
            case KEY_SOFT1:
                active = false;
                break;
            case KEY_SOFT2:
                phase = 4;
                break;
        }
        keyCode = 0;
        keyPending = false;
    }

    /**
     * The first step offers either phase 4 on -6 or the second step on -7. The second step offers
     * leaving through run() on -6 or calling quit() on -7.
     */
    public void handleExitConfirmKey() {
        switch (keyCode) {
            case KEY_SOFT1:
                if (exitStep == 0) {
                    phase = 4;
                } else if (exitStep == 1) {
                    active = false;
                }
                break;
            case KEY_SOFT2:
                if (exitStep == 0) {
                    exitStep = 1;
                } else if (exitStep == 1) {
                    quit();
                }
                break;
        }
        keyCode = 0;
        keyPending = false;
    }

    /**
     * Picks a level as levelGroup and levelInGroup 1 to 3, giving index (levelGroup - 1) * 5 +
     * (levelInGroup - 1). The wrap checks run on every tick, even with no key pending.
     */
    public void handleLevelPickerKey() {
        switch (keyCode) {
            case KEY_RIGHT:
            case KEY_NUM6:
                sound.play(19, 0);
                levelInGroup++;
                break;
            case KEY_LEFT:
            case KEY_NUM4:
                sound.play(19, 0);
                levelInGroup--;
                break;
        }
        // Stepping past 3 carries into the next group. From group 1 step 3, one step up gives
        // group 2 step 1, which is index 5.
        if (levelInGroup >= 4) {
            levelInGroup = 1;
            levelGroup++;
        }
        if (levelInGroup == 0) {
            levelInGroup = 3;
            levelGroup--;
        }
        // Stepping below group 1 jumps to the highest unlocked level. maxLevel 7 gives group 2
        // step 3, and maxLevel 8 gives step 4, which is capped to 3.
        if (levelGroup == 0) {
            levelGroup = maxLevel / 5 + 1;
            levelInGroup = maxLevel % 5 + 1;
            if (levelInGroup > 3)
                levelInGroup = 3;
        }
        // An index beyond maxLevel wraps back to the first level.
        if ((levelGroup - 1) * 5 + (levelInGroup - 1) > maxLevel) {
            levelGroup = 1;
            levelInGroup = 1;
        }
        if (keyCode == KEY_FIRE) {

            buttons[29].pressed = true;
            buttons[29].active = true;
            buttons[29].pressTime = 0;
            stateTimer = 0;
        }
        keyCode = 0;
        keyPending = false;

    }

    /**
     * Page stepper whose last page depends on phase: 7 for phase 14, 8 for phase 15 and 6 for
     * phase 16. A helpIndex brought in from another menu above that limit is reset to 0 on the
     * next step up.
     */
    public void handleHelpPageKey() {
        int maxIndex = 0;
        switch (phase) {
            case 14:
                maxIndex = 7;
                break;
            case 15:
                maxIndex = 8;
                break;
            case 16:
                maxIndex = 6;
                break;
        }
        switch (keyCode) {
            case KEY_RIGHT:
            case KEY_NUM6:
                sound.play(19, 0);
                stateTimer = 0;
                helpIndex++;
                if (helpIndex > maxIndex) helpIndex = 0;

                break;
            case KEY_LEFT:
            case KEY_NUM4:
                sound.play(19, 0);
                stateTimer = 0;
                helpIndex--;
                if (helpIndex < 0) helpIndex = maxIndex;
                break;
        }
        keyCode = 0;
        keyPending = false;
    }

    /*
     * A touch and key driven game screen for a MIDP phone. paint draws whatever the numeric phase
     * selects. Pointer events and the static key code are routed to handlers for the menus and for
     * three mini-games: shooting, turning card pairs and tapping targets. All of these share one table
     * of 37 buttons whose positions are stored at twice screen scale and halved when hit-tested or
     * drawn. A press marks the button, zeroes stateTimer and plays a sound cue, and updateButtons
     * later releases it by elapsed frame time. Fields such as ammo, score, pickedCards and
     * touchX/touchY are written by the touch handlers and read by the drawing code.
     */
    /**
     * Acts on the pending key in the three-entry mode menu. Confirm (-5, or digit 5 with code 53)
     * presses the highlighted entry's button and puts the touch effect on its row. The -2/56 pair
     * raises the index and the -1/50 pair lowers it, each with wraparound and cue 19.
     */
    public void handleHelpMenuKey() {
        switch (keyCode) {
            case KEY_FIRE:
            case KEY_NUM5:
                {
                    // Entries map to buttons 25, 26 and 27 with effect rows at y 140, 180 and 220.
                    // The effect is centred with screenWidth >> 1, which gives 120 on a 240-pixel
                    // screen.
                    int index = 0;
                    switch (itemRow) {
                        case 0:
                            index = 25;
                            touchX = screenWidth >> 1;
                            touchY = 140;
                            cursorVisible = true;
                            break;
                        case 1:
                            index = 26;
                            touchX = screenWidth >> 1;
                            touchY = 180;
                            cursorVisible = true;
                            break;
                        case 2:
                            index = 27;
                            touchX = screenWidth >> 1;
                            touchY = 220;
                            cursorVisible = true;
                            break;
                        default:
                            break;
                    }
                    // These are the same three writes hitButton makes for a tap, so a key press
                    // goes through the same release timing in updateButtons as a touch.
                    buttons[index].pressed = true;
                    buttons[index].active = true;
                    buttons[index].pressTime = 0;
                    stateTimer = 0;
                    sound.play(28, 0);
                    break;
                }
            case -2:
            case KEY_NUM8:
                sound.play(19, 0);
                // Index 2 wraps to 0 and 0 stepping back wraps to 2; for example, three steps
                // forward from entry 1 return to entry 1.
                itemRow++;
                if (itemRow > 2) {
                    itemRow = 0;
                }
                break;
            case -1:
            case KEY_NUM2:
                sound.play(19, 0);
                itemRow--;
                if (itemRow < 0) {
                    itemRow = 2;
                }
                break;
            default:
                break;
        }
        // Cleared even when the code matched no case, so an unhandled key is discarded as well.
        keyCode = 0;
        keyPending = false;
    }

    /**
     * Follows the same pattern as the mode menu for three option entries, but here entries 0, 1
     * and 2 map to buttons 30, 28 and 29 rather than counting upward.
     */
    public void handleStartMenuKey() {
        switch (keyCode) {
            case KEY_FIRE:
            case KEY_NUM5:
                {
                    int index = 0;
                    switch (startMenuRow) {
                        case 0:
                            index = 30;
                            break;
                        case 1:
                            index = 28;
                            break;
                        case 2:
                            index = 29;
                            break;
                        default:
                            break;
                    }
                    touchX = screenWidth >> 1;
                    // The row is computed rather than listed: entry 0 gives 140, entry 1 gives 180
                    // and entry 2 gives 220, the same rows the mode menu uses.
                    touchY = 140 + startMenuRow * 40;
                    cursorVisible = true;
                    buttons[index].pressed = true;
                    buttons[index].active = true;
                    buttons[index].pressTime = 0;
                    stateTimer = 0;
                    sound.play(28, 0);
                    break;
                }
            case -2:
            case KEY_NUM8:
                sound.play(19, 0);
                startMenuRow++;
                if (startMenuRow > 2) {
                    startMenuRow = 0;
                }
                break;
            case -1:
            case KEY_NUM2:
                sound.play(19, 0);
                startMenuRow--;
                if (startMenuRow < 0) {
                    startMenuRow = 2;
                }
                break;
            default:
                break;
        }
        keyCode = 0;
        keyPending = false;
    }

    /**
     * Main menu of seven entries, stepped by -4/54 forward and -3/52 back. Confirm presses the
     * entry's button and places the touch effect at the screen centre, y 296.
     */
    public void handleMainMenuKey() {
        switch (keyCode) {
            case KEY_FIRE:
            case KEY_NUM5:
                sound.play(28, 0);
                touchX = screenWidth >> 1;
                touchY = 296;
                cursorVisible = true;
                // Entries map to buttons as 0→0, 1→1, 2→35, 3→2, 4→3, 5→4 and 6→5. Buttons 0–5 all
                // sit at (184,578), which is (92,289) on screen, the same spot where drawButton
                // places button 35's image, so every entry shows in one place.
                switch (menuIndex) {
                    case 0:
                        buttons[0].active = true;
                        buttons[0].pressed = true;
                        buttons[0].pressTime = 0;
                        break;
                    case 1:
                        buttons[1].active = true;
                        buttons[1].pressed = true;
                        buttons[1].pressTime = 0;
                        break;
                    case 2:
                        buttons[35].active = true;
                        buttons[35].pressed = true;
                        buttons[35].pressTime = 0;
                        break;
                    case 3:
                        buttons[2].active = true;
                        buttons[2].pressed = true;
                        buttons[2].pressTime = 0;
                        break;
                    case 4:
                        buttons[3].active = true;
                        buttons[3].pressed = true;
                        buttons[3].pressTime = 0;
                        break;
                    case 5:
                        buttons[4].active = true;
                        buttons[4].pressed = true;
                        buttons[4].pressTime = 0;
                        break;
                    case 6:
                        buttons[5].active = true;
                        buttons[5].pressed = true;
                        buttons[5].pressTime = 0;
                        break;
                    default:
                        break;
                }
                stateTimer = 0;
                sound.play(28, 0);
                break;
            case KEY_RIGHT:
            case KEY_NUM6:
                sound.play(19, 0);
                // menuCursor wraps with modulo and menuIndex with a compare, but both cycle over 7
                // values; from 6, one step forward gives 0 for each.
                menuCursor = (menuCursor + 1) % 7;
                stateTimer = 0;
                menuIndex++;
                if (menuIndex > 6) {
                    menuIndex = 0;
                }
                break;
            case KEY_LEFT:
            case KEY_NUM4:
                sound.play(19, 0);
                // Predecrement, then compare with -1, wraps 0 back to 6.
                if (--menuCursor == -1) {
                    menuCursor = 6;
                }
                stateTimer = 0;
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = 6;
                }
                break;
            default:
                break;
        }
        keyCode = 0;
        keyPending = false;
    }

    protected void pointerPressed(int x, int y) {
        // When state is 9 or phase is 11, only the back button (8) is tested at the bottom.
        if (state != 9 && phase != 11) {
            // In state 7 only buttons 13 and 14 are tested, and the phase's own handler never
            // runs.
            if (state == 7) {
                if (hitButton(13, x, y)) {
                    stateTimer = 0;
                    sound.play(17, 0);
                }
                if (hitButton(14, x, y)) {
                    stateTimer = 0;
                    sound.play(17, 0);
                }
                return;
            }
            switch (phase) {
                case 3:
                    // Any tap on phase 3 moves to the main menu, adding 1500 to gameTime before
                    // loadPopupAssets.
                    gameTime += 1500;
                    phase = 4;
                    loadPopupAssets();
                    break;
                case 4:
                    interrupted = false;
                    handleMainMenuTouch(x, y);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    handleStartMenuTouch(x, y);
                    break;
                case 11:
                    handleBackTouch(x, y);
                    break;
                case 12:
                case 14:
                case 15:
                case 16:
                    handleHelpTouch(x, y);
                    break;
                case 13:
                    handleAboutTouch(x, y);
                    break;
                case 17:
                    handleShootTouch(x, y);
                    break;
                case 18:
                    handleCardTouch(x, y);
                    break;
                case 19:
                    handleTargetTouch(x, y);
                    break;
                case 20:
                    // The result screen ignores taps until gameTime reaches 15000. After that, a tap
                    // resets the run to levelIndex 0, score 0 and 2 lives and returns to the main menu.
                    if (gameTime >= 15000) {
                        loadMenuImages();
                        levelIndex = 0;
                        score = 0;
                        lives = 2;
                        state = -1;
                        phase = 4;
                        resetTimer();
                        // The 2000 is added after resetTimer, so it is not wiped by the reset.
                        gameTime += 2000;
                        loadPopupAssets();
                        resetButton(17);
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        handleBackTouch(x, y);
    }

    protected void pointerReleased(int x, int y) {
        // Releases and drags are passed on unchanged; presses are the only pointer event this
        // class filters by state.
        clearAttack(x, y);
    }

    protected void pointerDragged(int x, int y) {
        handleTouchDrag(x, y);
    }

    /**
     * The Graphics is kept in a field so the draw helpers use it. Any exception is caught and
     * printed, so a failing frame does not escape paint.
     */
    public void paint(Graphics g) {
        try {
            this.graphics = g;
            this.graphics.setFont(font);
            // While inactive, a fixed 240x320 area is filled black and two white lines are centred
            // below the middle (anchor 1|0x10 is HCENTER|TOP), and the normal frame is skipped.
            if (!resumed) {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, screenWidth, screenHeight);
                this.graphics.setColor(16777215);
                this.graphics.drawString("\u6309\u786e\u8ba4\u952e", screenWidth / 2, screenHeight / 2 + 5, 1 | 0x10);
                this.graphics.drawString("\u7ee7\u7eed\u6e38\u620f", screenWidth / 2, screenHeight / 2 + 5 + 25, 1 | 0x10);
                return;
            }
            if (invincible) {
                targetStepTime = 20;
            } else {
                targetStepTime = 60;
            }
            update();
            // Phases 0–2 share the loading view. Phases 4, 5, 6, 8 and 11 first draw the
            // background and the HUD, then add their own layer on top.
            switch (phase) {
                case 0:
                case 1:
                case 2:
                    drawIntro();
                    break;
                case 3:
                    drawMenuBackground(187);
                    drawTitleItems();
                    break;
                case 4:
                    drawMenuBackground(187);
                    drawTitleItems();
                    drawMainMenuButtons();
                    break;
                case 5:
                case 6:
                case 8:
                    drawMenuBackground(187);
                    drawTitleItems();
                    drawMainMenuButtons();
                    // falls through to draw the dialog on top
                case 7:
                    drawOverlay(500, 0, canvasHeight);
                    drawStartMenus();
                    break;
                case 11:
                    drawMenuBackground(187);
                    drawTitleItems();
                    drawMainMenuButtons();
                    drawOptionsMenu();
                    break;
                case 12:
                case 14:
                case 15:
                case 16:
                    drawHelpScreens();
                    break;
                case 13:
                    drawAboutPage();
                    break;
                case 17:
                    drawShootGame();
                    break;
                case 18:
                    drawCardGame();
                    break;
                case 19:
                    drawTargetGame();
                    break;
                case 20:
                    drawEnding();
                    break;
                case 21:
                    drawMoreGamesScreen();
                    break;
                case 22:
                    drawExitConfirm();
                    break;
                default:
                    break;
            }
            // Overlays and the state panels are drawn after the phase's scene, so they appear
            // above it: state 3 adds the game panel and state 4 the menu panel.
            drawLog();
            if (state == 3) {
                drawMenuKeyLabel();
            }
            if (state == 4) {
                drawBackKeyLabel();
            }
            if (invincible) {
                setColor(16777215);
                // The label shows when gameTime modulo 8 is 0 to 3 and hides for 4 to 7, so it
                // blinks; for example, gameTime 13 gives 5 and the label is hidden.
                if (gameTime % 8 < 4) {
                    drawText("\u65e0\u654c", 0, 0, 20);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears one button's press state and hides the touch effect. The result screen uses this for
     * button 17 when returning to the menu.
     */
    void resetButton(int index) {
        stateTimer = 0;
        cursorVisible = false;
        buttons[index].active = false;
        buttons[index].pressed = false;
        buttons[index].pressTime = 0;
    }

    /**
     * Clears every button's press state, then sets positions and image ids. Coordinates are at
     * twice screen scale and are halved when drawn, so button 6 at (60,574) draws at (30,287).
     * Buttons 18 and 35 get no position or image here, and 33 and 34 get the origin without an
     * image id.
     */
    void initButtons() {
        for (int i = 0; i < 37; i++) {
            buttons[i].pressed = false;
            buttons[i].active = false;
            buttons[i].pressTime = 0;
        }
        buttons[0].imageId = 422;
        buttons[0].x = 184;
        buttons[0].y = 578;
        buttons[1].x = 184;
        buttons[1].y = 578;
        buttons[1].imageId = 423;
        buttons[2].x = 184;
        buttons[2].y = 578;
        buttons[2].imageId = 424;
        buttons[3].x = 184;
        buttons[3].y = 578;
        buttons[3].imageId = 425;
        buttons[4].x = 184;
        buttons[4].y = 578;
        buttons[4].imageId = 426;
        buttons[5].x = 184;
        buttons[5].y = 578;
        buttons[5].imageId = 427;
        buttons[6].x = 60;
        buttons[6].y = 574;
        buttons[6].imageId = 330;
        buttons[7].x = 382;
        buttons[7].y = 574;
        buttons[7].imageId = 331;
        buttons[8].x = 10;
        buttons[8].y = 684;
        buttons[8].imageId = 328;
        // Pairs 11/12 and 22/23 reuse image ids 404 and 417 on different rows, and 24 and 36 share
        // 402.
        buttons[10].x = 191;
        buttons[10].y = 262;
        buttons[10].imageId = 203;
        buttons[9].x = 169;
        buttons[9].y = 425;
        buttons[9].imageId = 204;
        buttons[11].x = 157;
        buttons[11].y = 330;
        buttons[11].imageId = 404;
        buttons[12].x = 250;
        buttons[12].y = 315;
        buttons[12].imageId = 417;
        buttons[13].x = 160;
        buttons[13].y = 280;
        buttons[13].imageId = 414;
        buttons[14].x = 280;
        buttons[14].y = 280;
        buttons[14].imageId = 408;
        buttons[15].x = 171;
        buttons[15].y = 247;
        buttons[15].imageId = 416;
        buttons[16].x = 163;
        buttons[16].y = 319;
        buttons[16].imageId = 429;
        buttons[36].x = 163;
        buttons[36].y = 389;
        buttons[36].imageId = 402;
        buttons[17].x = 172;
        buttons[17].y = 451;
        buttons[17].imageId = 415;
        buttons[19].x = 211;
        buttons[19].y = 257;
        buttons[19].imageId = 433;
        buttons[20].x = 160;
        buttons[20].y = 329;
        buttons[20].imageId = 438;
        buttons[21].x = 260;
        buttons[21].y = 320;
        buttons[21].imageId = 440;
        buttons[22].x = 157;
        buttons[22].y = 412;
        buttons[22].imageId = 404;
        buttons[23].x = 250;
        buttons[23].y = 397;
        buttons[23].imageId = 417;
        buttons[24].x = 200;
        buttons[24].y = 502;
        buttons[24].imageId = 402;
        buttons[25].x = 173;
        buttons[25].y = 257;
        buttons[25].imageId = 419;
        buttons[26].x = 165;
        buttons[26].y = 340;
        buttons[26].imageId = 421;
        buttons[27].x = 165;
        buttons[27].y = 423;
        buttons[27].imageId = 420;
        buttons[30].x = 173;
        buttons[30].y = 253;
        buttons[30].imageId = 432;
        buttons[28].x = 171;
        buttons[28].y = 346;
        buttons[28].imageId = 428;
        buttons[29].x = 171;
        buttons[29].y = 427;
        buttons[29].imageId = 403;
        buttons[31].x = 146;
        buttons[31].y = 335;
        buttons[31].imageId = 365;
        buttons[32].x = 306;
        buttons[32].y = 335;
        buttons[32].imageId = 366;
        buttons[33].x = 0;
        buttons[33].y = 0;
        buttons[34].x = 0;
        buttons[34].y = 0;
    }

    /**
     * Returns true and records a press only for a tap inside the button's padded rectangle. A
     * button still pressed from an earlier tap is refused until updateButtons releases it.
     */
    boolean hitButton(int index, int x, int y) {
        // Indexes 37 and above are logged and rejected before the array is touched.
        if (index >= 37) {
            addLogLine(debugText);
            return false;
        }
        if (buttons[index].pressed) {
            return false;
        }
        // buttons 33 and 34 have no area and always count as hit
        if (index != 33 && index != 34) {
            // The rectangle runs from (coordinate − 4)/2 to (coordinate + 4)/2 plus the sprite
            // size, so it reaches 2 pixels past the image on each side. For example, button 13 at
            // (160,280) starts at (78,138) and ends at 82 plus the sprite width and 142 plus its
            // height.
            if (inRect(x, y, (buttons[index].x - 4) / 2, (buttons[index].y - 4) / 2, (buttons[index].x + 4) / 2 + images[buttons[index].imageId].getWidth(),
                    (buttons[index].y + 4) / 2 + images[buttons[index].imageId].getHeight())) {
                buttons[index].pressed = true;
                buttons[index].active = true;
                buttons[index].pressTime = 0;
                stateTimer = 0;
                return true;
            }
            return false;
        }
        buttons[index].pressed = true;
        buttons[index].active = true;
        buttons[index].pressTime = 0;
        stateTimer = 0;
        return true;
    }

    /**
     * Adds the frame's elapsed time to every pressed button and releases it once the total reaches
     * 200. With frameDelta 60, for example, a press lasts four calls (60, 120, 180, 240). active is
     * not cleared here.
     */
    void updateButtons() {
        for (int i = 0; i < 37; i++) {
            if (buttons[i].pressed) {
                buttons[i].pressTime += frameDelta;
                if (buttons[i].pressTime >= 200) {
                    buttons[i].pressed = false;
                }
            }
        }
        // stateTimer is zeroed on every press; the touch effect stays visible until the timer
        // reaches 300.
        if (stateTimer >= 300) {
            cursorVisible = false;
        }
    }

    /**
     * Draws a button at half its stored coordinates, anchored top-left (20 is TOP|LEFT). Button
     * 35's image is loaded from a resource on first use and drawn at the fixed point (92,289). If
     * loading fails the field stays null and the load is tried again on the next call.
     */
    void drawButton(int index, int frameOffset) {
        if (index >= 0 && index < 37 || index < 37) {
            if (index == 35) {
                if (extraButtonImage == null) {
                    try {
                        extraButtonImage = Image.createImage("/res/img/00.png");
                    } catch (IOException ignored) {}
                }
                graphics.drawImage(extraButtonImage, 92, 289, 20);
                return;
            }
            // an offset of 9 picks the frame from the button's pressed state
            if (frameOffset == 9) {
                // Image ids 209 to 232 are logged, but the sprite is still drawn.
                if (buttons[index].imageId + (buttons[index].pressed ? 1 : 0) >= 209 && buttons[index].imageId + (buttons[index].pressed ? 1 : 0) <= 232) {
                    addLogLine(debugText);
                }
                // When pressed the sprite is imageId + 1, so a button's pressed frame sits right
                // after its normal one; button 13, for example, shows 414 normally and 415 while
                // pressed.
                drawSprite(buttons[index].imageId + (buttons[index].pressed ? 1 : 0), buttons[index].x / 2, buttons[index].y / 2, 20, 0);
            } else {
                if (buttons[index].imageId + frameOffset >= 209 && buttons[index].imageId + frameOffset <= 232) {
                    debugText = new StringBuffer().append("DrawButton2 : ").append(buttons[index].imageId + frameOffset).toString();
                    addLogLine(debugText);
                }
                drawSprite(buttons[index].imageId + frameOffset, buttons[index].x / 2, buttons[index].y / 2, 20, 0);
            }
            return;
        }
        addLogLine(debugText);
    }

    void handleBackTouch(int x, int y) {
        if (hitButton(8, x, y)) {
            stateTimer = 0;
            sound.play(17, 0);
        }
    }

    /**
     * Drives the shooting game by state. A tap in 0 moves to 1 (loadBriefingAssets, sound stopped),
     * and a tap in 1 moves to 2 (cue 29, unloadBriefingAssets); each step restarts gameTime. state 3 is
     * play, 4 tests the panel buttons and 11 reopens the panel at page 0.
     */
    void handleShootTouch(int x, int y) {
        switch (state) {
            case 0:
                state = 1;
                loadBriefingAssets();
                sound.stopAll();
                resetTimer();
                break;
            case 1:
                sound.play(29, 0);
                unloadBriefingAssets();
                state = 2;
                resetTimer();
                break;
            case 3:
                // While the back button is still pressed from an earlier tap, every play tap is
                // ignored.
                if (buttons[8].pressed) {
                    return;
                }
                if (hitButton(8, x, y)) {
                    sound.stopAll();
                    sound.play(17, 0);
                    stateTimer = 0;
                    break;
                }
                // The tap position is stored before the checks below, so later shooting and
                // drawing can use where the player touched.
                this.touchX = x;
                this.touchY = y;
                if (cheatEnabled && inRect(x, y, 175, 0, 240, 38)) {
                    invincible = !invincible;
                }
                // A tap in the tool area (30,335 to 165,395) uses the current tool instead of
                // firing, and only while canAct is set.
                if (inRect(x, y, 30, 335, 165, 395) && canAct) {
                    selectWeapon(weaponType);
                    if (guideActive && eventType == 12) {
                        guideStep++;
                        stateTimer = 0;
                    }
                    break;
                }
                // While a guide is active, steps 6 (fire), 10 (start a 500 reload) and 23 (only
                // once ammo is empty) advance guideStep on any tap. Each also clears canAct,
                // which blocks the play taps below until it is set again.
                if (guideActive) {
                    if (eventType == 6) {
                        shoot();
                        guideStep++;
                        stateTimer = 0;
                        canAct = false;
                        break;
                    }
                    if (eventType == 10) {
                        sound.play(18, 0);
                        reloading = true;
                        reloadTime = 500;
                        guideStep++;
                        stateTimer = 0;
                        canAct = false;
                        break;
                    }
                    if (eventType == 23 && ammo <= 0) {
                        guideStep++;
                        stateTimer = 0;
                        canAct = false;
                        break;
                    }
                }
                if (!canAct) {
                    return;
                }
                if (weaponListOpen) {
                    for (int i = 0; i < weaponSlotCount; i++) {}
                }
                // With refilling set, tools 3 and 4 start a shorter 300 reload before any ammo
                // check.
                if (refilling && (weaponType == 3 || weaponType == 4)) {
                    reloading = true;
                    reloadTime = 300;
                    break;
                }
                // Firing needs ammo left, no cooldown, no reload under way and weaponListOpen clear. Tool 2
                // marks the shot special, and tool 3 plays cue 27 first.
                if (ammo > 0 && attackTimer <= 0 && !reloading && !weaponListOpen) {
                    if (weaponType == 2) {
                        attacking = true;
                    }
                    if (weaponType == 3) {
                        sound.play(27, 0);
                    }
                    shoot();
                    break;
                }
                // With ammo at 0 and no reload timer running, the tap starts a 500 reload with cue
                // 18; if a reload is already counting down, the tap does nothing.
                if (ammo <= 0 && reloadTime <= 0) {
                    sound.play(18, 0);
                    reloading = true;
                    reloadTime = 500;
                }
                break;
            case 4:
                // Every panel button is tested on each tap. Buttons 15, 16, 36 and 17 show the
                // touch effect at the tap with cue 21, while back (8) plays cue 17 and hides the
                // effect.
                if (hitButton(15, x, y)) {
                    stateTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                }
                if (hitButton(16, x, y)) {
                    stateTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                }
                if (hitButton(36, x, y)) {
                    stateTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                }
                if (hitButton(17, x, y)) {
                    stateTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                }
                if (hitButton(8, x, y)) {
                    stateTimer = 0;
                    sound.play(17, 0);
                    cursorVisible = false;
                }
                break;
            case 11:
                state = 4;
                helpIndex = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Card game: the same state steps as the shooting game, except gameTime is not restarted on
     * 0→1. In play (state 3) the tap turns up to two cards.
     */
    void handleCardTouch(int x, int y) {
        // 17 marks "no card"
        int picked = 17;
        // Every card is hit-tested with sprite 112's size, centred on the card's position. A 40x50
        // sprite, for example, gives a card at (100,100) the box x 80–120, y 75–125, with edges
        // included.
        int halfWidth = images[112].getWidth() / 2;
        int halfHeight = images[112].getHeight() / 2;
        switch (state) {
            case 0:
                state = 1;
                loadBriefingAssets();
                sound.stopAll();
                break;
            case 1:
                state = 2;
                sound.play(29, 0);
                unloadBriefingAssets();
                resetTimer();
                break;
            case 3:
                if (hitButton(8, x, y)) {
                    sound.play(17, 0);
                    stateTimer = 0;
                    break;
                }
                this.touchX = x;
                this.touchY = y;
                // Only the first of the 16 cards containing the tap is taken, so overlapping boxes
                // resolve to the lower index.
                for (int i = 0; i < 16; i++) {
                    if (x >= cards[i].x - halfWidth && x <= cards[i].x + halfWidth && y >= cards[i].y - halfHeight && y <= cards[i].y + halfHeight) {
                        picked = i;
                        break;
                    }
                }
                // A card turns only if one was hit, the second slot is still empty and the card is
                // in state 0. It moves to state 2 and fills slot 0 first, then slot 1; once both
                // slots are filled, further taps turn nothing until slot 1 is emptied.
                if (picked != 17 && pickedCards[1] == 17 && cards[picked].status == 0) {
                    cards[picked].status = 2;
                    sound.play(3, 0);
                    if (pickedCards[0] != 17) {
                        pickedCards[1] = picked;
                        break;
                    }
                    pickedCards[0] = picked;
                }
                break;
            case 4:
                if (hitButton(15, x, y)) {
                    stateTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                }
                if (hitButton(16, x, y)) {
                    stateTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                }
                if (hitButton(36, x, y)) {
                    stateTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                }
                if (hitButton(17, x, y)) {
                    stateTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                }
                if (hitButton(8, x, y)) {
                    stateTimer = 0;
                    sound.play(17, 0);
                    cursorVisible = false;
                }
                break;
            case 11:
                state = 4;
                helpIndex = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Target game: the same state steps as the card game, with each play tap tested against the
     * six targets.
     */
    void handleTargetTouch(int x, int y) {
        switch (state) {
            case 0:
                state = 1;
                loadBriefingAssets();
                sound.stopAll();
                break;
            case 1:
                state = 2;
                sound.play(29, 0);
                unloadBriefingAssets();
                resetTimer();
                break;
            case 3:
                if (hitButton(8, x, y)) {
                    sound.play(17, 0);
                    stateTimer = 0;
                    break;
                }
                if (cheatEnabled && inRect(x, y, 175, 0, 240, 38)) {
                    invincible = !invincible;
                }
                // Only targets in state 1 or 2 count. The first hit moves to state 3 with its
                // timer reset, adds one hit and 100 score, then returns, so one tap scores at most
                // one target.
                for (int i = 0; i < 6; i++) {
                    if (withinRange(x, y, targets[i].x, targets[i].y, 20, images[targets[i].imageId].getWidth() / 2)
                            && (targets[i].state == 1 || targets[i].state == 2)) {
                        sound.play(4, 0);
                        targets[i].state = 3;
                        targets[i].timer = 0;
                        hitCount++;
                        // The hit effect is placed 8 to the right of and 20 below the target's
                        // position, not at the tap.
                        this.touchX = (short) targets[i].x + 8;
                        this.touchY = (short) targets[i].y + 20;
                        linkNode(146, 2);
                        showHit = true;
                        showHitTimer = 0;
                        score += 100;
                        return;
                    }
                }
                // A tap that hits no target changes nothing.
                return;
            case 4:
                if (hitButton(15, x, y)) {
                    stateTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                }
                if (hitButton(16, x, y)) {
                    stateTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                }
                if (hitButton(36, x, y)) {
                    stateTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                }
                if (hitButton(17, x, y)) {
                    stateTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                }
                if (hitButton(8, x, y)) {
                    stateTimer = 0;
                    sound.play(17, 0);
                    cursorVisible = false;
                }
                break;
            case 11:
                state = 4;
                helpIndex = 0;
                break;
            default:
                break;
        }
    }

    /*
     * Runs the touch-driven battle screen of a game on a MIDP canvas. startLevel reads one row of
     * levelData to set the timers, scrollSpeed, starting weapon and the numbers of player and enemy units.
     * Pointer input is routed by phase and state to shoot, which tests each unit against
     * the touched point using the current weapon's weaponStats row, lowers unit health values and queues
     * effects through spawnEffect. relinkUnits separately pairs player units with nearby enemies through
     * their shared state and targetIndex fields. Unit positions are stored times 1000 and divided back
     * before every distance test.
     */
    /**
     * The game's canvas: holds the level state and runs the
     * units, the weapon selection and the touch handling.
     */
	/**
	 * Buttons 6 and 7 step menuIndex through 0..6 with wraparound, so previous from 0 gives 6 and
	 * next from 6 gives 0. A touch inside the rectangle 60,302 to 180,351 marks the button that
	 * the switch maps to menuIndex and stores the touch point. Each branch returns, so one touch
	 * does one thing.
	 */
	void handleMainMenuTouch(int x, int y) {
		// previous item
		if (hitButton(6, x, y)) {
			sound.play(19, 0);
			if (--menuIndex == -1) {
				menuIndex = 6;
			}
			stateTimer = 0;
			cursorVisible = false;
			return;
		}
		// next item
		if (hitButton(7, x, y)) {
			sound.play(19, 0);
			menuIndex = (menuIndex + 1) % 7;
			stateTimer = 0;
			cursorVisible = false;
			return;
		}
		if (inRect(x, y, 60, 302, 180, 351)) {
			sound.play(28, 0);
			switch (menuIndex) {
			case 0:
				buttons[0].pressed = true;
				buttons[0].active = true;
				buttons[0].pressTime = 0;
				break;
			case 1:
				buttons[1].pressed = true;
				buttons[1].active = true;
				buttons[1].pressTime = 0;
				break;
			case 2:
				buttons[35].pressed = true;
				buttons[35].active = true;
				buttons[35].pressTime = 0;
				break;
			case 3:
				buttons[2].pressed = true;
				buttons[2].active = true;
				buttons[2].pressTime = 0;
				break;
			case 4:
				buttons[3].pressed = true;
				buttons[3].active = true;
				buttons[3].pressTime = 0;
				break;
			case 5:
				buttons[4].pressed = true;
				buttons[4].active = true;
				buttons[4].pressTime = 0;
				break;
			case 6:
				buttons[5].pressed = true;
				buttons[5].active = true;
				buttons[5].pressTime = 0;
				break;
			default:
				break;
			}
			stateTimer = 0;
			touchX = x;
			touchY = y;
			cursorVisible = true;
		}
	}

	void clearAttack(int x, int y) {
		attacking = false;
	}

	/**
	 * Only phase 17 reacts to the pointer; every other phase ignores it.
	 */
	void handleTouchDrag(int x, int y) {
		switch (phase) {
		case 17: handleShootDrag(x, y); break;
		default: break;
		}
	}

	/**
	 * Acts only in state 3 with weapon 2 selected, no target held and canAct set. With shots left,
	 * cooldown expired and reloading not set, it fires at the point. Once shots run out, it ends
	 * the round and sets reloadTime to 500. That branch cannot repeat until reloadTime drops back
	 * to zero or below.
	 */
	void handleShootDrag(int x, int y) {
		switch (state) {
		case 3:
			if (weaponType != 2 || weaponListOpen 
			||  !canAct)
				break;
			touchX = x;
			touchY = y;
			if (ammo > 0
			&&  attackTimer <= 0 
			&& !reloading) {
				attacking  = true;
				shoot();
				gunFlashTimer = 0;
				gunFlash = true;
				break;
			}
			if (ammo <= 0
					&& reloadTime <= 0
					) {
				// In this guideActive case input is also blocked by clearing canAct, so guideStep rises
				// once per ending.
				if (guideActive && eventType == 23) {
					guideStep++;             
					stateTimer = 0;
					canAct = false;
				}
				sound.play(18, 0);
				reloading = true;
				reloadTime = 500;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the soft keys into a tap at ((x + 26) / 2, (y + 26) / 2) from button 8.
	 * For example, an x of 54 gives a tap at x = 40. Key -7 works outside state 3 and key -6 only in state
	 * 3. Nothing happens with no key, in states 0 and 1, or in phase 3.
	 */
	void handleSoftKeys() {
		if (lastKey == -1) {
			return;
		}

		if (state == 0 || state == 1 || phase == 3) {
			return;
		}

		// soft key codes
		switch (lastKey) {
		case KEY_SOFT2:
			if (state != 3) {
				pointerPressed(
						(buttons[8].x + 26) / 2, 
						(buttons[8].y + 26) / 2);
				resetMenuRows();
			}
			break;
		case KEY_SOFT1:
			if (state == 3) {
				pointerPressed(
						(buttons[8].x + 26) / 2, 
						(buttons[8].y + 26) / 2);
				resetMenuRows();
			}
			break;
		default:
			break;
		}
	}

	void updateLinks() {
		relinkUnits(); 
	}

	/**
	 * Pairs each free player unit with a nearby enemy unit and
	 * releases pairs whose enemy has been hit.
	 */
	void relinkUnits() {
		if (item.kind == 3 && item.stage == 3) {
			return;
		}
		boolean foundPartner;
		for (short p = (short) (allyCount - 1); p >= 0; p--) {
			foundPartner = false;
			if (playerUnits[p].state >= 4) continue;
			for (short q = (short) (enemyCount - 1); q >= 0; q--) {
				// Skips enemies of type 7, and for a player already linked (state 3) every enemy
				// except its own partner.
				if (enemyUnits[q].state >= 4 
						|| enemyUnits[q].type == 7
						|| playerUnits[p].state == 3 && enemyUnits[q].targetIndex != p) {
					continue;
				}

				// An enemy in state 1 or 2 that still names a partner frees that player (state 0,
				// targetIndex -1) and drops the link.
				if ((enemyUnits[q].state == 2 
						|| enemyUnits[q].state == 1)
						&& enemyUnits[q].targetIndex != NONE) {
					playerUnits[enemyUnits[q].targetIndex].state = 0;
					playerUnits[enemyUnits[q].targetIndex].targetIndex = NONE;
					enemyUnits[q].targetIndex = NONE;
					continue;
				}

				if (enemyUnits[q].state == 2 
						|| enemyUnits[q].state == 1) {
					continue;
				}

				// The first enemy within reach becomes the partner. Each stores the other's index
				// in targetIndex, and both get state 3.
				if (canLink(playerUnits[p], enemyUnits[q])) {
					playerUnits[p].targetIndex = q;
					enemyUnits[q].targetIndex = p;
					playerUnits[p].state = enemyUnits[q].state = 3;
					foundPartner = true;
					break;
				}

				// An out-of-reach enemy that names some partner drops to state 0. The final loop
				// puts it back to 3 if a player still names it.
				if (enemyUnits[q].targetIndex != NONE) {
					enemyUnits[q].state = 0;
				}
			}
			// A player that found no partner is freed, unless it is in state 2.
			if (!foundPartner && playerUnits[p].state != 2) {
				playerUnits[p].state = 0;
				playerUnits[p].targetIndex  = NONE;
			}
		}

		// Reasserts every link from the player side, so each named enemy points back to its player
		// with state 3.
		for (short p = 0; p < allyCount; p++) {
			if (playerUnits[p].targetIndex != NONE) {
				enemyUnits[playerUnits[p].targetIndex].targetIndex = p;
				enemyUnits[playerUnits[p].targetIndex].state = 3;
			}
		}
	}

	/**
	 * Computes the Euclidean distance, truncated to int by the cast, and compares it with the sum
	 * of the two radii. For example, (0,0) to (30,40) is 50, which passes with radii 35 and 15.
	 */
	boolean withinRange(int attR, int attC, int defR, int defC,
			int vRange, int hRange) {
		int distance = (int) Math.sqrt(
				(attR - defR) * (attR - defR) 
				+ (attC - defC) * (attC - defC)
		);
		if (distance <= vRange + hRange) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fires the selected weapon at the touched point.
	 */
	void shoot() {
		// The cooldown is set before any early return, so even the item-hit path below starts it.
		int p, hits = 0;
		attackTimer = weaponStats[weaponType][3];
		// A touch within half the item sprite width plus 10 switches the item to stage 2 and
		// returns before ammo is decremented, so no shot is used.
		if (item.stage == 1
				&& withinRange(item.x, item.y,
						touchX, touchY,
						images[item.imageId].getWidth() / 2, 10)
		) {
			item.stage = 2;
			item.elapsed  = 0;
			sound.play(7, 0);
			return;
		}
		if (item.stage == 3
				&& item.kind == 5) {
			// item state 3 with kind 5 cuts the cooldown by 30 percent, for example 1000 to
			// 700, and the shot is not taken from ammo.
			attackTimer = attackTimer * 7 / 10;
		}
		if (item.stage != 3
				|| item.kind != 5) {
			ammo--;
		}
		if (dualFlashShown) {
			leftGunFiring = !leftGunFiring;
			dualFlashShown = false;
		}
		gunFlash = true;
		// Weapon 7 first hits free or linked player units in range. It lowers their health unless
		// invincible, caps health at maxHealth and records the last one hit in hitTarget. healShots
		// drops once per unit checked, not per hit.
		if (weaponType == 7) {
			for (p = allyCount - 1; p >= 0; p--) {
				// Reaching the per-shot cap in column 4 returns from the whole method, which also
				// skips the later passes and the miss effect.
				if (hits >= weaponStats[weaponType][4]) {
					return;
				}
				if ((playerUnits[p].state == 0
						|| playerUnits[p].state == 3)
						&& isInRange(playerUnits[p])) {
					if (!invincible) {
						playerUnits[p].health -= weaponStats[weaponType][0];
					}
					if (playerUnits[p].health > playerUnits[p].maxHealth) {
						playerUnits[p].health = playerUnits[p].maxHealth;
					}
					spawnEffect(weaponStats[weaponType][5],
							weaponStats[weaponType][7]);
					playerUnits[p].animTimer = 0;
					hitTarget = playerUnits[p];
					hitTimer = 0;
					hits++;
				}
				healShots--;
				if (item.kind == 2
						&& item.stage == 3) {
					item.stage = 4;
				}
			}
		}
		for (p = enemyCount - 1; p >= 0; p--) {
			if (hits >= weaponStats[weaponType][4]) {
				return;
			}
			// Only enemies in states 0 to 3 can be hit. Weapon 6 hits only type 7 enemies, and
			// type 7 is hit by nothing else.
			if (enemyUnits[p].state != 0
					&& enemyUnits[p].state != 3
					&& enemyUnits[p].state != 2
					&& enemyUnits[p].state != 1) {
				continue;
			}
			if (enemyUnits[p].state == 1
					&& weaponType == 1) {
				continue;
			}
			if (!isInRange(enemyUnits[p])) {
				continue;
			}
			if (enemyUnits[p].type == 7
					&& weaponType != 6) {
				continue;
			}
			if (enemyUnits[p].type != 7
					&& weaponType == 6) {
				continue;
			}
			if (enemyUnits[p].state == 3) {
				enemyUnits[p].speedX *= -1;
			}
			// Weapon 1 puts an enemy into state 1 without damage. Any other weapon damages it,
			// keeping state 1 if already set and otherwise setting state 2. In mode 1, damage
			// lands only once eventType reaches 31, but score grows either way.
			if (weaponType == 1
					&& enemyUnits[p].state != 1) {
				enemyUnits[p].animTimer = 0;
				enemyUnits[p].state = 1;
			} else if (weaponType != 1
					&& enemyUnits[p].state == 1) {
				enemyUnits[p].state = 1;
				if (levelData[levelIndex][2] == 1) {
					if (eventType >= 31) {
						enemyUnits[p].health -= weaponStats[weaponType][0];
					}
				} else {
					enemyUnits[p].health -= weaponStats[weaponType][0];
				}
				score += weaponStats[weaponType][0];
			} else {
				if (weaponType == 7) {
					hitTarget = enemyUnits[p];
					hitTimer = 0;
				}
				enemyUnits[p].animTimer = 0;
				enemyUnits[p].state = 2;
				if (levelData[levelIndex][2] == 1) {
					if (eventType >= 31) {
						enemyUnits[p].health -= weaponStats[weaponType][0];
					}
				} else {
					enemyUnits[p].health -= weaponStats[weaponType][0];
				}
				score += weaponStats[weaponType][0];
			}
			spawnEffect(weaponStats[weaponType][5],
					weaponStats[weaponType][7]);
			hits++;
		}
		// friendly fire on the player's own units
		if ((hardMode
				|| levelData[levelIndex][2] == 2)
				&& weaponType != 6
				&& (item.kind != 3 || item.stage != 3)) {
			for (p = allyCount - 1; p >= 0; p--) {
				if (hits >= weaponStats[weaponType][4]) {
					return;
				} else if (hits >= 1
						&& weaponType == 4) {
					return;
				} else if (playerUnits[p].state != 0
						&& playerUnits[p].state != 3) {
					continue;
				} else if (!isInRange(playerUnits[p])) {
					continue;
				}
				playerUnits[p].animTimer = 0;
				playerUnits[p].state = 2;
				if (!invincible) {
					// Mode 3 takes half the unit's maxHealth value instead of the weapon value. For
					// example, health 120 and maxHealth 120 leave 60.
					if (levelData[levelIndex][2] == 3) {
						playerUnits[p].health = (short)
								(playerUnits[p].health
										- playerUnits[p].maxHealth / 2);
					} else {
						playerUnits[p].health -= weaponStats[weaponType][0];
					}
				}
				playerUnits[p].eventTime = 1000;
				spawnEffect(weaponStats[weaponType][5],
						weaponStats[weaponType][7]);
				hits++;
			}
		}
		// A shot that hit nothing queues the miss effect from column 6, or column 5 with argument
		// 4 for weapon 3.
		if (hits == 0) {
			if (weaponType == 3) {
				spawnEffect(weaponStats[weaponType][5], 4);
			} else if (weaponType != 1 && weaponType != 6) {
				spawnEffect(weaponStats[weaponType][6], 1);
			} else {
				spawnEffect(weaponStats[weaponType][6], 2);
			}
		}
	}

	/**
	 * Enemies (side 1) use half the sprite width as radius, and others use 40 percent. Half of
	 * weaponStats column 2 is added to either. For example, width 50 and column 40 give 45 and 40.
	 */
	boolean isInRange(StatsState unit) {
		// unit positions are kept in thousandths of a pixel
		if (unit.side == 1) {
			if (withinRange(unit.posX / 1000, unit.posY / 1000,
					touchX, touchY,
					images[unit.imageId].getWidth() / 2,
					weaponStats[weaponType][2] / 2
			)) {
				return true;
			}   
		} else {
			if (withinRange(unit.posX / 1000, unit.posY / 1000,
					touchX, touchY,
					(images[unit.imageId].getWidth() * 4) / 10,
					weaponStats[weaponType][2] / 2
			)) {
				return true;
			}   
		}                
		return false;
	}

	/**
	 * Two units can link when their pixel positions are within 30 of each other (15 plus 15).
	 */
	boolean canLink(StatsState u1, StatsState u2) {
		if (withinRange(u1.posX / 1000, u1.posY / 1000,
				u2.posX / 1000, u2.posY / 1000,
				15, 15
		)) {
			return true;
		}   
		return false;
	}

	/**
	 * Parks all 6 player and 50 enemy slots at -100 pixels with state 5, which relinkUnits and
	 * shoot skip. It then empties all 56 drawList slots, which is 6 plus 50.
	 */
	void clearUnits() {
		int p;
		for (p = 0; p < 6; p++) {
			playerUnits[p].imageId          = 65535;
			playerUnits[p].eventTime         = 0;
			playerUnits[p].moveInterval     = 0;
			playerUnits[p].posX      = -100000;
			playerUnits[p].posY      = -100000;
			playerUnits[p].speedX     = 0;
			playerUnits[p].speedY   = 0;
			playerUnits[p].wobbleAngle    = 0;
			playerUnits[p].health     = 0;
			playerUnits[p].maxHealth   = 0;
			playerUnits[p].side = 0;
			playerUnits[p].state    = 5;
			playerUnits[p].frame  = 0;
			playerUnits[p].animTimer       = 0;
			playerUnits[p].moveType    = 0;
			playerUnits[p].moveTimer   = 0;
			playerUnits[p].hitTimer   = 0;
			playerUnits[p].targetIndex     = 0;
			playerUnits[p].type   = 0;
		}
		for (p = 0; p < 50; p++) {
			enemyUnits[p].imageId          = 65535;
			enemyUnits[p].eventTime         = 0;
			enemyUnits[p].moveInterval     = 0;
			enemyUnits[p].posX      = -100000;
			enemyUnits[p].posY      = -100000;
			enemyUnits[p].speedX     = 0;
			enemyUnits[p].speedY   = 0;
			enemyUnits[p].wobbleAngle    = 0;
			enemyUnits[p].health     = 0;
			enemyUnits[p].maxHealth   = 0;
			enemyUnits[p].side = 0;
			enemyUnits[p].state    = 5;
			enemyUnits[p].frame  = 0;
			enemyUnits[p].animTimer       = 0;
			enemyUnits[p].moveType    = 0;
			enemyUnits[p].moveTimer   = 0;
			enemyUnits[p].hitTimer   = 0;
			enemyUnits[p].targetIndex     = 0;
			enemyUnits[p].type   = 0;
		} for (p = 0; p < 56; p++) {
			drawList[p] = null;
		}
	}

	void startLevel() {
		int i;
		guideStep = 0;
		guideStepLimit = 100;
		dualFlashShown = false;
		introTextIndex = 99;
		formationCuePlayed = false;
		spawnedCount = 0;
		attacking = false;
		spawnLimit = 0;
		// spawnLimit is 3, or 4 in hard mode, plus 1 per 25 levels, and mode 2 forces it to 10.
		spawnLimit = (hardMode
				? 4
				: 3);
		spawnLimit += levelIndex / 25;
		if (levelData[levelIndex][2] == 2)
			spawnLimit = 10;
		// Normal mode takes scrollSpeed at 4/5, so a column value of 5 gives 5000 and then 4000.
		scrollSpeed = levelData[levelIndex][4] * 1000;
		if (!hardMode) {
			scrollSpeed = scrollSpeed * 4 / 5;
		}
		if (invincible) {
			// In invincible mode the flag word 0xFE has bit 0 clear and bit 5 set, so the weapon
			// choice below picks 5.
			weaponMask = 0xFE;
		} else {
			weaponMask = levelData[levelIndex][13];
		}
		loadShootingAssets();
		sound.play(16, -1);
		// Slots must be parked before spawning, so the ones not refilled stay out of play.
		clearUnits();
		switch (levelData[levelIndex][2]) {
		case 0:
			spawnPlayers();
			spawnEnemies();
			canAct = true;
			break;
		case 1:
			choiceMade = false;
			spawnPlayers();
			spawnEnemies();
			canAct = false;
			break;
		case 2:
			spawnWave();
			canAct = true;
			break;
		case 3:
			spawnPlayers();
			spawnEnemies();
			canAct = true;
			break;
		default:
			spawnPlayers();
			spawnEnemies();
			canAct = false;
			break;
		}
		resetEffects();
		// the level flags pick the starting weapon
		if ((weaponMask & 0x01) != 0) {
			weaponType = 0;
		} else if ((weaponMask & 0x20) != 0) {
			weaponType = 5;
		} else {
			weaponType = 7;
			selectNextWeapon();
		}
		timeLeft = 0;
		attackTimer = 0;
		ammo = weaponStats[weaponType][1];
		resetTimer();
		timeLeft = levelData[levelIndex][0] * 1000;
		gunFlashTimer = 0;
		gunFlash = false;
		healShots = ((levelData[levelIndex][13] & 
				0x80) != 0 ? 1 : 0);

		// This overrides the switch above, so canAct stays false only in mode 1.
		if (levelData[levelIndex][2] != 1) {
			canAct = true;
		}
		item.countdown = 0;
		item.x = 0;
		item.y = 0;
		item.imageId = 0;
		item.kind = 0;
		item.stage = 0;
		refilling = false;
		refillTimer = 0;
		reloading = false;
		weaponListOpen = false;
		hitTarget = null;
		// drawList holds the enemies first and the players after them, so both counts together
		// must fit in its 56 slots.
		for (i = 0; i < enemyCount; i++) {
			drawList[i] = enemyUnits[i];
		}
		for (i = 0; i < allyCount; i++) {
			drawList[i + enemyCount] = playerUnits[i];
		}
		sortSprites();
		awaitingConfirm = false;
		guideActive = false;
		state = 0;
	}

	/**
	 * Weapons 3 and 4 start with no shots and set refilling, with no sound. Weapon 6 reselected
	 * gets the cooldown times 1.3, and switching to it halves the cooldown, for example 1300 or
	 * 500 from 1000. Weapon 7 without shots ends the round at once. All paths finish with canAct
	 * set.
	 */
	void selectWeapon(int weapon) {
		switch (weapon) {
		case 3:
			weaponType = weapon;
			ammo = 0;
			reloadTime = 0;
			reloading = false;
			weaponListOpen = false;
			attackTimer = 0;
			refilling = true;
			refillTimer = 0;
			break;
		case 4:
			weaponType = weapon;
			ammo = 0;
			reloadTime = 0;
			reloading = false;
			weaponListOpen = false;
			attackTimer = 0;
			refilling = true;
			refillTimer = 0;
			break;
		case 6:
			sound.play(19, 0);
			if (weaponType == weapon) {
				ammo = weaponStats[weaponType][1];
				reloadTime = 0;
				reloading = false;
				attackTimer = weaponStats[weaponType][3] * 13 / 10;
				weaponListOpen = false;
			} else {
				weaponType = weapon;
				ammo = weaponStats[weaponType][1];
				reloadTime = 0;
				reloading = false;
				attackTimer = weaponStats[weaponType][3] / 2;
				weaponListOpen = false;
			}
			refilling = false;
			break;
		case 7:
			if (healShots > 0) {
				sound.play(20, 0);
				weaponType = weapon;
				ammo = healShots;
				reloadTime = 0;
				reloading = false;
				attackTimer = weaponStats[weaponType][3] * 13 / 10;
				weaponListOpen = false;
				refilling = false;
			} else {
				ammo = 0;
				reloading = true;
				reloadTime = 500;
				weaponListOpen = false;
				weaponType = weapon;
			}
			break;
		default:
			sound.play(20, 0);
			weaponType = weapon;
			ammo = weaponStats[weaponType][1];
			reloadTime = 0;
			reloading = false;
			attackTimer = weaponStats[weaponType][3] * 13 / 10;
			weaponListOpen = false;
			refilling = false;
			break;
		}   
		weaponListOpen = false;
		canAct = true;
	}

	void spawnPlayers() {
		int i, x, spawnTime;
		// allyCount comes from column 5, and alliesLeft is then always forced to 1.
		allyCount = alliesLeft = levelData[levelIndex][5];
		alliesLeft = 1;

		for (i = 0; i < allyCount; i++) {
			// Units after the first enter from the left or right edge with a random start delay
			// between 1000 and column 0 minus 20 seconds, in thousandths. Unit 0 starts at the
			// centre with 0.
			x = (short) (randomRange(0, 1) == 1 ? 0 : screenWidth);
			spawnTime = randomRange(1000,
					(levelData[levelIndex][0] - 20) * 1000);
			switch (i) {
			case 0:
				initPlayerUnit(i, (screenWidth / 2), screenHeight / 2, 0);
				break;

			default:
				initPlayerUnit(i, x, randomRange(125, 250), spawnTime);
				break;
			}
			if (levelData[levelIndex][2] == 1) {
				// Mode 1 gives every unit a very large eventTime and moveTimer value.
				playerUnits[i].eventTime    = 6000000;
				playerUnits[i].speedX  = 0;
				playerUnits[i].speedY  = 0;
				playerUnits[i].moveTimer = 6000000;
			}
		}
	}

	void spawnEnemies() {
		short slot = 0;
		for (short i = 0; i < 7; i++) {
			// columns 6 to 12 hold the count of each enemy type
			if (levelData[levelIndex][6 + i] == 0) {
				continue;
			}
			for (short n = 0; n < levelData[levelIndex][6 + i]; n++) {
				initEnemyUnit(slot, (short) (randomRange(0, 1) == 1
						? 0 : screenWidth),
						randomRange(125, 275)
						, i);
				slot++;
			}
		}
		// From level 11, mode 0 levels add one type 7 unit at (0, 100) after the regular enemies.
		if (levelIndex >= 11
		&& levelData[levelIndex][2] == 0
		) {
			initEnemyUnit(slot, 0, 100, 7);
			slot++;
		}
		enemiesLeft = slot;
		enemyCount = slot;
		shuffleOrder();
		// The eventTime values are spread over the level after the shuffle, so they follow the shuffled
		// order. For example, with column 0 at 60, 4 enemies and i = 2, the value is 30000 minus a
		// random 0..3000 minus 1000. Type 7 gets 15000 plus up to 10000.
		for (short i = 0; i < enemyCount; i++) {
			enemyUnits[i].eventTime = levelData[levelIndex][0] *
					1000 * i / enemyCount - 
					randomRange(0, 3000) - 1000;
			if (enemyUnits[i].type == 7) {
				enemyUnits[i].eventTime = 15000 + randomRange(0, 10000);
			}
			if (levelData[levelIndex][2] == 1) {
				enemyUnits[i].eventTime    = 6000000;
				enemyUnits[i].speedX  = 0;
				enemyUnits[i].speedY  = 0;
				enemyUnits[i].moveTimer = 6000000;
				enemyUnits[i].maxHealth = 60;
				enemyUnits[i].health = 60;
			}
			if (enemyUnits[i].type == 7) {
				enemyUnits[i].keyChar = 57;
			} else {
				enemyUnits[i].keyChar = (short) nextRandomDigit();
			}
		}
	}

	void initPlayerUnit(int index, int x, int y, int spawnTime) {
		playerUnits[index].posX = x * 1000;
		playerUnits[index].posY = y * 1000;
		if (hardMode) {
			// health and maxHealth start equal. Hard mode adds 24 per 5 levels, and normal mode adds 8
			// (120 / 15). At level 12 this gives 168 and 136.
			playerUnits[index].maxHealth = playerUnits[index].health = (short)
					(120 + (levelIndex / 5) * (120 / 5));
		} else {
			playerUnits[index].maxHealth = playerUnits[index].health = (short)
					(120 + (levelIndex / 5) * (120 / 15));
		}

		playerUnits[index].state     = 5;
		playerUnits[index].side  = 0;
		playerUnits[index].frame   = 0;

		playerUnits[index].imageId = (randomRange(0, 1) == 1
				? 175 : 181);
		initVelocity(playerUnits[index], 0);
		playerUnits[index].moveType     = 0;
		playerUnits[index].animTimer        = 0;

		playerUnits[index].eventTime = spawnTime;
		playerUnits[index].moveTimer    = 0;
		playerUnits[index].moveInterval       = randomRange(3000, 8000);

		playerUnits[index].targetIndex    = NONE;
		// the sprite chosen above decides the unit's kind
		if (playerUnits[index].imageId == 175) {
			playerUnits[index].type = 0;
		} else {
			playerUnits[index].type = 1;
		}
	}

	void initEnemyUnit(int index, int x, int y, int type) {
		enemyUnits[index].posX = x * 1000;
		enemyUnits[index].posY = y * 1000;

		enemyUnits[index].state = 5;
		enemyUnits[index].side = 1;
		enemyUnits[index].frame   = 0;

		// The sprite index follows the type, for example 248 for type 3. side 1 selects the enemy
		// hit radius in isInRange.
		enemyUnits[index].imageId = (short)  (233 + type * 5);

		enemyUnits[index].animTimer = 0;

		enemyUnits[index].moveType = (short) (randomRange(0, 3) > 0 ? 1 : 0);
		enemyUnits[index].moveTimer       = 0;
		enemyUnits[index].moveInterval    = randomRange(3000, 5000);

		enemyUnits[index].wobbleAngle = 0;
		enemyUnits[index].targetIndex    = NONE;
		enemyUnits[index].type = (short) type;

		switch (type) {
			case 0:
				enemyUnits[index].health = enemyUnits[index].maxHealth = 60;
				break;
			case 1:
				enemyUnits[index].health = enemyUnits[index].maxHealth = 40;
				break;
			case 2:
				enemyUnits[index].health = enemyUnits[index].maxHealth = 60;
				break;
			case 3:
				enemyUnits[index].health = enemyUnits[index].maxHealth = 80;
				break;
			case 4:
				enemyUnits[index].health = enemyUnits[index].maxHealth = 140;
				break;
			case 5:
				enemyUnits[index].health = enemyUnits[index].maxHealth = 100;
				break;
			case 6:
				enemyUnits[index].health = enemyUnits[index].maxHealth = 80;
				break;
			case 7:
				enemyUnits[index].health = enemyUnits[index].maxHealth = 1000;
				enemyUnits[index].moveType = 0;
				enemyUnits[index].moveInterval    = 1000;
				break;
			default:
				break;
		}
		// Normal mode from level 20 takes 20 off both values, type 7 included (1000 becomes 980).
		if (!hardMode && levelIndex >= 20) {
			enemyUnits[index].maxHealth -= 20;
			enemyUnits[index].health -= 20;
		}
		initVelocity(enemyUnits[index], 0);
	}

	/**
	 * Swaps every slot with a random slot. With enemyCount 0 the loop never runs, so the modulo is
	 * never reached.
	 */
	void shuffleOrder() {
		int a;
		for (a = 0; a < enemyCount; a++) {
			swapUnits(enemyUnits[a], enemyUnits[randomRange(0, 10000) % enemyCount]);
		}
	}

	/**
	 * Swaps contents through copyFrom, not references, so the Unit objects in enemyUnits keep
	 * their array positions.
	 */
	void swapUnits(StatsState first, StatsState second) {
		StatsState temp;

		temp = new StatsState();
		temp.copyFrom(first);
		first.copyFrom(second);
		second.copyFrom(temp);
	}

    /*
     * Runs a touch-driven arcade game on a MIDP canvas, with update() called once per frame to drive
     * it. update() first processes keys and timers, then hands control to the handler for the current
     * screen state, such as title, menu, intro, help, play, bonus or ending. In play, updateShootGame keeps
     * its own state, in which 3 is the live round: it advances item, playerUnits, shots, effects,
     * particles and collisions in a fixed order, and checkLevelEnd moves the round to won (5) or lost
     * (6). Enemy and effect positions are stored multiplied by 1000, and speeds are applied through
     * stepTime. Most transitions wait until stateTimer passes a small threshold before honoring a
     * button, so the press that opened a screen is not read again at once.
     */
    /**
     * Implements Runnable; every handler below shares game state through these package fields instead
     * of parameters, so the order in which the handlers run matters.
     */
    /** Picks a new random velocity for an enemy, scaled by its side, type and the scrollSpeed. */
    void initVelocity(StatsState unit, int kind)
    {
        switch (unit.moveType)
        {
            case 0:
                // Move type 0 roams in both axes, move type 1 only horizontally; other move types
                // keep whatever speeds they already had.
                unit.speedX = randomRange(10000, 20000);
                unit.speedY = randomRange(10000, 20000);
                break;
            case 1:
                unit.speedX = randomRange(10000, 25000);
                unit.speedY = 0;
                break;
            default:
                break;
        }
        // side 1 rolls from a wider range and is then scaled. For example, speedX 20000 at
        // scrollSpeed 4 gives (40000 + 12) / 2 = 20006, type 2 doubles that to 40012, and the final
        // step gives (200060 + 4) / 5 = 40012.
        if (unit.side == 1)
        {
            switch (unit.moveType)
            {
                case 0:
                    unit.speedX = randomRange(10000, 30000);
                    unit.speedY = randomRange(10000, 30000);
                    break;
                case 1:
                    unit.speedX = randomRange(10000, 30000);
                    unit.speedY = 0;
                    break;
                default:
                    break;
            }
            unit.speedX = (unit.speedX * 2 + scrollSpeed * 3) / 2;
            unit.speedY = unit.speedY * 3 / 2;
            switch (unit.type)
            {
                case 0:
                    unit.speedX = unit.speedX * 3 / 2;
                    unit.speedY = unit.speedY * 3 / 2;
                    break;
                case 2:
                    unit.speedX *= 2;
                    unit.speedY *= 2;
                    break;
                case 3:
                    unit.speedX *= 2;
                    unit.speedY *= 2;
                    break;
                case 4:
                    unit.speedX = unit.speedX * 3 / 2;
                    unit.speedY = unit.speedY * 3 / 2;
                    break;
                case 5:
                    unit.speedX = unit.speedX * 13 / 10;
                    unit.speedY = unit.speedY * 13 / 10;
                    break;
                case 6:
                    unit.speedX *= 2;
                    unit.speedY *= 2;
                    break;
                case 7:
                    unit.speedX *= 3;
                    unit.speedY *= 3;
                    break;
                default:
                    break;
            }
            unit.speedX = (unit.speedX * 5 + scrollSpeed) / 5;
            // Without this test, a horizontal mover (speedY 0) would pick up a vertical speed of
            // scrollSpeed / 5 once scrollSpeed reaches 5.
            if (unit.speedY != 0)
            {
                unit.speedY = (unit.speedY * 5 + scrollSpeed) / 5;
            }
        }
        // Both axes are passed through minOf with 200000000 before the random sign flips, so that
        // bound is applied to the positive magnitudes.
        unit.speedX = minOf(unit.speedX, 200000000);
        unit.speedY = minOf(unit.speedY, 200000000);
        // Each axis independently reverses direction when randomRange(0, 1) returns 1.
        if (randomRange(0, 1) == 1)
        {
            unit.speedX *= -1;
        }
        if (randomRange(0, 1) == 1)
        {
            unit.speedY *= -1;
        }
        // Restarting moveTimer makes updatePlayerUnits wait another moveInterval before it re-rolls
        // this enemy's velocity.
        unit.moveTimer = 0;
    }

    /** Resets the effect pool: slot 0 heads the active list, the other slots form the free list. */
    void resetEffects()
    {
        // Writes 60 slots, so the effects array must already hold at least 60 entries. Each slot's
        // nextFree points at the next index, and the unused slots are parked at -1000, -1000.
        for (short index = 0; index < 60; index++)
        {
            effects[index].nextFree = (short) (index + 1);
            effects[index].prev = NONE;
            effects[index].next = NONE;
            effects[index].x = -1000;
            effects[index].y = -1000;
            effects[index].age = 0;
            effects[index].frames = -1;
            effects[index].frame = -1;
            effects[index].sprite = -1;
            effects[index].life = -1;
            effects[index].active = false;
        }
        // Slot 0 is kept as the permanent list head and is never handed out, so spawned effects
        // always use slots 1 to 59.
        effects[0].prev = NONE;
        effects[0].next = NONE;
        effects[0].x = 0;
        effects[0].y = 0;
        effects[0].sprite = 0;
        effects[0].age = 0;
        effects[0].frames = -1;
        effects[0].frame = -1;
        effects[0].life = -1;
        effects[0].active = false;
        // Ends the free chain at slot 59; otherwise its nextFree would be 60, which the bound
        // check in spawnEffect rejects.
        freeTail = 59;
        effects[freeTail].nextFree = NONE;
        effectTail = 0;
    }

    /** Plays the weapon sound and appends a new effect at the spawn point; returns its slot or -1. */
    short spawnEffect(int sprite, int frames)
    {
        // The sound plays and weapon 6 starts a 500 ms screen shake even when no slot is free and
        // the method goes on to return -1; weapon 3 plays nothing.
        switch (weaponType)
        {
            case 0:
                sound.play(8, 0);
                break;
            case 1:
                sound.play(22, 0);
                break;
            case 2:
                sound.play(15, 0);
                break;
            case 4:
                sound.play(28, 0);
                break;
            case 5:
                sound.play(8, 0);
                break;
            case 6:
                sound.play(23, 0);
                reloadTime = 500;
                break;
            case 7:
                sound.play(9, 0);
                break;
            default:
                break;
        }
        // The next free slot is read from the current tail's nextFree, so the free chain runs on
        // from the end of the active list.
        if (effects[effectTail].nextFree != NONE && effects[effectTail].nextFree < 60)
        {
            // Frame counts above 4 fall back to 2. The life is then frames * 150 ms, with frames 1 raised
            // to 300: frames 3 gives 450 and frames 7 gives 300.
            if (frames > 4)
            {
                frames = 2;
            }
            short next = effects[effectTail].nextFree;
            effects[effectTail].next = next;
            effects[next].prev = (short) effectTail;
            // Stores the spawn point in the same times-1000 units that the enemies use.
            effects[next].x = touchX * 1000;
            effects[next].y = touchY * 1000;
            effects[next].age = 0;
            effects[next].sprite = (short) sprite;
            effects[next].frames = (short) frames;
            effects[next].frame = 0;
            effects[next].life = (short) (frames * 150);
            effects[next].active = true;
            if (frames == 1)
            {
                effects[next].life = 300;
            }
            // The new slot becomes the tail, so the next spawn takes its nextFree in turn.
            effectTail = next;
            return next;
        }
        return -1;
    }

    /** Unlinks an effect from the active list and returns the slot before it. */
    int removeEffect(int index)
    {
        // Refuses slot 0 because it is the list head. Callers get -1 instead of a previous slot
        // and should stop walking the list.
        if (effectTail == -1)
        {
            return -1;
        }
        if (index == 0)
        {
            return -1;
        }
        int current = index;
        short prev = effects[current].prev;
        short next = effects[current].next;
        effects[current].active = false;
        // The slot is marked inactive and its age is pushed to 601 before it is unlinked.
        effects[current].age = 601;
        // A slot in the middle of the list is spliced out and appended after freeTail, becoming
        // the new end of the free chain.
        if (next != -1 && prev != -1)
        {
            effects[next].prev = effects[current].prev;
            effects[prev].next = effects[current].next;
            effects[current].prev = NONE;
            effects[current].next = NONE;
            effects[freeTail].nextFree = (short) current;
            effects[prev].nextFree = effects[current].nextFree;
            effects[current].nextFree = NONE;
            freeTail = current;
        }
        else if (next == -1)
        {
            effects[prev].next = effects[current].next;
            effects[current].prev = NONE;
            effectTail = prev;
        }
        // Returns the previous slot so a caller walking the active list can continue from it after
        // removing the current one.
        return prev;
    }

    void update()
    {
        // Keys and timers are handled before lastKey is cleared, so a key press is seen for a
        // single frame only.
        handleSoftKeys();
        updateButtons();
        lastKey = -1;
        // States that are not listed here, such as 21 and 22, do nothing in this dispatcher.
        switch (phase)
        {
            case 3:
                updateElapsed();
                break;
            case 4:
                updateMenu();
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                updateStartMenus();
                break;
            case 11:
                stateTimer += frameDelta;
                // Returns to the menu only after the screen has been shown for 300 ms, so the
                // press that opened it is ignored.
                if (buttons[8].active && stateTimer >= 300)
                {
                    phase = 4;
                    resetButton(8);
                }
                break;
            case 12:
            case 14:
            case 15:
            case 16:
                updateHelpScreens();
                break;
            case 13:
                updateAboutPage();
                break;
            case 17:
                updateShootGame();
                break;
            case 18:
                updateCardGame();
                break;
            case 19:
                updateTargetGame();
                break;
            case 20:
                updateEnding();
                break;
            default:
                break;
        }
    }

    void updateMenu()
    {
        stateTimer += frameDelta;
        // Every button is tested on its own without an early return, so if several are pressed in
        // the same frame the last matching test sets the state. Button 8 comes last and exits the
        // game.
        if (buttons[0].active && stateTimer >= 300)
        {
            phase = 5;
            resetMenuRows();
            resetButton(0);
        }
        if (buttons[1].active && stateTimer >= 300)
        {
            phase = 7;
            resetMenuRows();
            resetButton(1);
        }
        if (buttons[35].active && stateTimer >= 300)
        {
            phase = 21;
            resetButton(35);
        }
        if (buttons[2].active && stateTimer >= 300)
        {
            phase = 11;
            resetButton(2);
        }
        if (buttons[3].active && stateTimer >= 300)
        {
            phase = 12;
            resetButton(3);
        }
        if (buttons[4].active && stateTimer >= 300)
        {
            phase = 13;
            // The help screen always opens on its first page.
            helpIndex = 0;
            resetButton(4);
        }
        if (buttons[5].active && stateTimer >= 300)
        {
            resetButton(5);
            exitStep = 0;
            phase = 22;
        }
        if (buttons[8].active && stateTimer >= 300)
        {
            resetButton(8);
            quit();
        }
    }

    void updateShootGame()
    {
        switch (state)
        {
            // States 0 and 1 only advance the game clock while the round is being prepared.
            case 0:
                gameTime += frameDelta;
                break;
            case 1:
                gameTime += frameDelta;
                break;
            case 2:
                stateTimer += frameDelta;
                // After 1500 ms the round goes live (state 3) with a fresh stateTimer.
                if (stateTimer >= 1500)
                {
                    state = 3;
                    stateTimer = 0;
                }
                break;
            case 3:
                // The game clock stops while the item is in stage 3 with kind 4, which matches
                // updatePlayerUnits skipping every enemy in that case.
                if (item.stage != 3 || item.kind != 4)
                {
                    gameTime += frameDelta;
                }
                timeLeft -= frameDelta;
                stateTimer += frameDelta;
                hitTimer += frameDelta;
                spawnTimer += frameDelta;
                // After 900 ms without a new hit, hitTarget is cleared.
                if (hitTimer >= 900)
                {
                    hitTarget = null;
                }
                if (buttons[8].active && stateTimer >= 200)
                {
                    state = 4;
                    resetButton(8);
                    onPauseHook();
                }
                // On rule set 2, waves come faster at higher levels. tier = levelIndex / 10,
                // capped at 2, so level 7 waits 5000 ms, level 15 waits 4500 ms and level 34 waits
                // 4000 ms. waveTimer is only accumulated here.
                if (levelData[levelIndex][2] == 2)
                {
                    waveTimer += frameDelta;
                    int tier = levelIndex / 10;
                    if (tier > 2)
                    {
                        tier = 2;
                    }
                    if (waveTimer >= 5000 - tier * 500)
                    {
                        spawnWave();
                    }
                }
                // Rule set 1 checks its end with updateLevelScript and skips building and sorting the
                // draw list.
                if (levelData[levelIndex][2] == 1)
                {
                    updateLevelScript();
                    updateItemState();
                    updatePlayerUnits();
                    updateEnemyUnits();
                    updateEffects();
                    updateScrollAndWeapon();
                    updateLinks();
                    break;
                }
                // The level-end check runs before this frame's movement and collisions, so it
                // judges the outcome of the previous frame.
                checkLevelEnd();
                updateItemState();
                updatePlayerUnits();
                updateEnemyUnits();
                // the draw list holds the enemyUnits first, then the playerUnits
                for (int i = 0; i < enemyCount; i++)
                {
                    drawList[i] = enemyUnits[i];
                }
                for (int i = 0; i < allyCount; i++)
                {
                    drawList[i + enemyCount] = playerUnits[i];
                }
                sortSprites();
                updateEffects();
                updateScrollAndWeapon();
                updateLinks();
                break;
            case 4:
                // While paused, only one button is acted on per frame because each branch breaks;
                // buttons 8 and 15 both resume play.
                attacking = false;
                stateTimer += frameDelta;
                if (stateTimer >= 300 && buttons[8].active)
                {
                    state = 3;
                    onResumeHook();
                    resetButton(8);
                    break;
                }
                if (stateTimer >= 300 && buttons[15].active)
                {
                    state = 3;
                    onResumeHook();
                    resetButton(15);
                    break;
                }
                if (stateTimer >= 300 && buttons[16].active)
                {
                    state = 9;
                    resetButton(16);
                    break;
                }
                if (stateTimer >= 300 && buttons[36].active)
                {
                    state = 11;
                    resetButton(36);
                    break;
                }
                if (stateTimer >= 300 && buttons[17].active)
                {
                    state = 10;
                    resetButton(17);
                }
                break;
            case 5:
                stateTimer += frameDelta;
                // After 2000 ms on the win screen the game is saved, and the finished stage is
                // cleared according to its kind in column 1.
                if (stateTimer >= 2000)
                {
                    resetTimer();
                    if (mode == 0)
                    {
                        if (levelData[levelIndex][1] == 3)
                        {
                            unloadTargetAssets();
                        }
                        if (levelData[levelIndex][1] == 0)
                        {
                            unloadShootingAssets();
                        }
                        if (levelData[levelIndex][1] == 1)
                        {
                            unloadCardAssets();
                        }
                        // Passing level 49 in the normal mode shows the ending instead of loading
                        // another level, and the index is held at 49.
                        if (levelIndex >= 50)
                        {
                            phase = 20;
                            levelIndex = 49;
                            showEnding();
                            break;
                        }
                        // maxLevel records the finished level before levelIndex is incremented
                        // below.
                        if (levelIndex > maxLevel)
                        {
                            maxLevel = levelIndex;
                        }
                    }
                    else if (levelIndex >= 11)
                    {
                        // In the other modes, levelIndex is held at 10 before it is incremented
                        // below.
                        levelIndex = 10;
                    }
                    if (mode == 1)
                    {
                        unloadTargetAssets();
                    }
                    if (mode == 2)
                    {
                        unloadCardAssets();
                    }
                    unloadResultAssets();
                    if (mode == 0)
                    {
                        saveAgentData();
                        levelIndex++;
                        // The next level's column 1 selects the screen state and its setup: 0 goes
                        // to 17, 1 to 18 and 3 to 19; any other value leaves the state unchanged.
                        switch (levelData[levelIndex][1])
                        {
                            case 0:
                                phase = 17;
                                startLevel();
                                break;
                            case 1:
                                phase = 18;
                                setupCardGame();
                                break;
                            case 3:
                                phase = 19;
                                setupTargetGame();
                                break;
                            default:
                                break;
                        }
                    }
                    if (mode == 1)
                    {
                        levelIndex++;
                        setupTargetGame();
                    }
                    if (mode == 2)
                    {
                        levelIndex++;
                        setupCardGame();
                    }
                    state = 0;
                    timeLeft = 0;
                }
                break;
            case 6:
                stateTimer += frameDelta;
                // After 2000 ms the round costs a life. Starting from lives 2, a third loss drives
                // lives to -1 and opens the game-over choice (state 7); otherwise the same level
                // is rebuilt.
                if (stateTimer >= 2000)
                {
                    lives--;
                    stateTimer = 0;
                    if (lives < 0)
                    {
                        state = 7;
                        break;
                    }
                    state = 0;
                    unloadResultAssets();
                    unloadShootingAssets();
                    startLevel();
                }
                break;
            case 7:
                stateTimer += frameDelta;
                if (stateTimer >= 300)
                {
                    // Retry restarts the current levelIndex with score 0 and 2 lives. These
                    // buttons are cleared directly rather than through resetButton.
                    if (buttons[13].active)
                    {
                        buttons[13].active = false;
                        state = 0;
                        score = 0;
                        lives = 2;
                        unloadResultAssets();
                        unloadShootingAssets();
                        startLevel();
                    }
                    // Quit resets progress to level 0, saves, and returns to the main menu (state
                    // 4).
                    if (buttons[14].active)
                    {
                        buttons[14].active = false;
                        System.out.println("11111111111111111");
                        unloadShootingAssets();
                        onResumeHook();
                        loadMenuImages();
                        levelIndex = 0;
                        score = 0;
                        lives = 2;
                        state = -1;
                        phase = 4;
                        resetTimer();
                        gameTime += 2000;
                        phase = 4;
                        loadPopupAssets();
                        resetButton(17);
                    }
                }
                break;
            case 9:
                stateTimer += frameDelta;
                // Returns from sub-state 9 to the pause menu after 300 ms.
                if (buttons[8].active && stateTimer >= 300)
                {
                    state = 4;
                    resetButton(8);
                }
                break;
            default:
                break;
        }
    }

    /** Decides whether the running level is won (state 5) or lost (state 6). */
    void checkLevelEnd()
    {
        // On rule set 2 the player wins by outlasting the timer while escapedCount is below 1 and
        // some enemies remain; any other situation on that rule set ends the round as lost.
        if (levelData[levelIndex][2] == 2)
        {
            if (escapedCount < 1 && alliesLeft > 0)
            {
                if (timeLeft <= 0)
                {
                    sound.play(30, 0);
                    state = 5;
                    score += 1000;
                    loadResultAssets();
                    resetTimer();
                    return;
                }
                return;
            }
            state = 6;
            sound.play(6, 0);
            loadResultAssets();
            resetTimer();
            return;
        }
        // Running out of enemies is tested first, so it counts as a loss even when the timer has
        // also expired.
        if (alliesLeft == 0)
        {
            state = 6;
            sound.play(6, 0);
            loadResultAssets();
            resetTimer();
            return;
        }
        // Parsed as (timeLeft <= 0 && alliesLeft > 0) || enemiesLeft == 0: either the time runs
        // out or the targets are gone, and a win adds 1000 points.
        if (timeLeft <= 0 && alliesLeft > 0 || enemiesLeft == 0)
        {
            sound.play(30, 0);
            state = 5;
            score += 1000;
            loadResultAssets();
            resetTimer();
            return;
        }
    }

    void updatePlayerUnits()
    {
        for (int i = 0; i < allyCount; i++)
        {
            // Enemies in state 6 are finished and skipped; while the item is in stage 3 with kind
            // 4, every enemy is frozen.
            if (playerUnits[i].state != 6 && (item.kind != 4 || item.stage != 3))
            {
                // On rule set 2, while playerUnits[0] is in state 0, a sound for playerUnits[0]'s type
                // plays each time its eventTime reaches 1000 ms, as long as formationLeft is above 0.
                if (playerUnits[0].state == 0 && levelData[levelIndex][2] == 2)
                {
                    playerUnits[i].eventTime += frameDelta;
                    if (playerUnits[0].eventTime >= 1000 && formationLeft > 0)
                    {
                        switch (playerUnits[0].type)
                        {
                            case 0:
                                sound.play(10, 0);
                                playerUnits[0].eventTime = 0;
                                break;
                            case 1:
                                sound.play(11, 0);
                                playerUnits[0].eventTime = 0;
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Leaving this labelled block with break step skips the hit, health, frame and
                // death handling and goes straight to the movement test below.
                step:
                {
                    // Waiting enemies (state 5) keep their timers frozen until they enter.
                    if (playerUnits[i].state != 5)
                    {
                        playerUnits[i].animTimer += frameDelta;
                        playerUnits[i].moveTimer += frameDelta;
                        if (playerUnits[i].state == 3 || playerUnits[i].state == 2)
                        {
                            playerUnits[i].hitTimer += frameDelta;
                            playerUnits[i].eventTime += frameDelta;
                        }
                        switch (playerUnits[i].state)
                        {
                            // On rule sets other than 2, state 0 sets eventTime to 1250 and then
                            // falls into case 2. That case only acts when the state is 2, so state
                            // 0 continues past the switch.
                            case 0:
                                if (levelData[levelIndex][2] != 2)
                                {
                                    playerUnits[i].eventTime = 1250;
                                }
                                // falls through
                            case 2:
                                // In state 2, every 1300 ms of eventTime stops all sounds and
                                // plays the cry that matches the enemy's type.
                                if (playerUnits[i].eventTime >= 1300 && playerUnits[i].state == 2)
                                {
                                    sound.stopAll();
                                    playerUnits[i].eventTime = 0;
                                    switch (playerUnits[i].type)
                                    {
                                        case 0:
                                            sound.play(24, 0);
                                            playerUnits[i].eventTime = 0;
                                            break;
                                        case 1:
                                            sound.play(25, 0);
                                            playerUnits[i].eventTime = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 3:
                                break;
                            // A dying enemy alternates frames 4 and 5 every 300 ms and is retired
                            // (state 6, alliesLeft decremented) after 300 ms on rule set 2 or
                            // 1200 ms elsewhere.
                            case 4:
                                playerUnits[i].frame = (short) (playerUnits[i].animTimer / 300 % 2 == 1 ? 4 : 5);
                                if (levelData[levelIndex][2] == 2)
                                {
                                    if (playerUnits[i].animTimer >= 300)
                                    {
                                        playerUnits[i].state = 6;
                                        alliesLeft--;
                                    }
                                    // Drifts left each frame. With scrollSpeed 3 and stepTime 50,
                                    // (posX * 1000 - 150) / 1000 truncates to posX - 1 for a
                                    // positive posX; with scrollSpeed 0 it does not move.
                                    playerUnits[i].posX = (playerUnits[i].posX * 1000 - scrollSpeed * stepTime) / 1000;
                                    break step;
                                }
                                if (playerUnits[i].animTimer >= 1200)
                                {
                                    playerUnits[i].state = 6;
                                    alliesLeft--;
                                }
                                playerUnits[i].posX = (playerUnits[i].posX * 1000 - scrollSpeed * stepTime) / 1000;
                                break step;
                            default:
                                break step;
                        }
                        // Every 300 ms of hitTimer in state 3, the enemy turns around and loses a
                        // share of maxHealth: 5% on rule set 3, 3% up to level 10, then 15% in
                        // hardMode or 1.3% otherwise. invincible skips the loss.
                        if (playerUnits[i].state == 3 && playerUnits[i].hitTimer >= 300)
                        {
                            playerUnits[i].speedX = playerUnits[i].speedX * -1;
                            if (levelData[levelIndex][2] == 3)
                            {
                                if (!invincible)
                                {
                                    playerUnits[i].health = (short) ((playerUnits[i].health * 100 - playerUnits[i].maxHealth * 5) / 100);
                                }
                            }
                            else if (levelIndex <= 10)
                            {
                                if (!invincible)
                                {
                                    // For example, health 150 and maxHealth 200 give (15000 - 600)
                                    // / 100 = 144.
                                    playerUnits[i].health = (short) ((playerUnits[i].health * 100 - playerUnits[i].maxHealth * 3) / 100);
                                }
                            }
                            else if (!invincible)
                            {
                                if (hardMode)
                                {
                                    playerUnits[i].health = (short) ((playerUnits[i].health * 100 - playerUnits[i].maxHealth * 15) / 100);
                                }
                                else
                                {
                                    // Computed per thousand so that 1.3% can be expressed. For
                                    // example, health 150 and maxHealth 200 give (150000 - 2600) /
                                    // 1000 = 147 after truncation.
                                    playerUnits[i].health = (short) ((playerUnits[i].health * 1000 - playerUnits[i].maxHealth * 13) / 1000);
                                }
                            }
                            playerUnits[i].hitTimer = 0;
                            if (playerUnits[i].eventTime >= 1300)
                            {
                                switch (playerUnits[i].type)
                                {
                                    case 0:
                                        sound.play(10, 0);
                                        playerUnits[i].eventTime = 0;
                                        break;
                                    case 1:
                                        sound.play(11, 0);
                                        playerUnits[i].eventTime = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // State 0 cycles frames 0 to 3 every 150 ms; the next test holds for every
                        // non-zero state, which alternate frames 4 and 5 every 250 ms.
                        if (playerUnits[i].state == 0)
                        {
                            playerUnits[i].frame = (short) (playerUnits[i].animTimer / 150 % 4);
                        }
                        if (playerUnits[i].state != 0 || playerUnits[i].state == 2)
                        {
                            playerUnits[i].frame = (short) (playerUnits[i].animTimer / 250 % 2 == 1 ? 4 : 5);
                        }
                        // Rule set 2 overrides the frame chosen above. With formationLeft left, the
                        // enemy alternates frames 4 and 5; once it is gone, the taunt sound plays
                        // a single time and the enemy flashes frames 0 and 1.
                        if (levelData[levelIndex][2] == 2)
                        {
                            if (formationLeft > 0)
                            {
                                playerUnits[i].frame = (short) (playerUnits[i].animTimer / 300 % 2 == 1 ? 4 : 5);
                            }
                            else
                            {
                                if (!formationCuePlayed && stateTimer >= 250)
                                {
                                    switch (playerUnits[0].type)
                                    {
                                        case 0:
                                            sound.play(32, 0);
                                            playerUnits[i].eventTime = 0;
                                            break;
                                        case 1:
                                            sound.play(31, 0);
                                            playerUnits[i].eventTime = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    formationCuePlayed = true;
                                }
                                playerUnits[i].frame = (short) (playerUnits[i].animTimer / 100 % 2 == 1 ? 0 : 1);
                                // With the shield down, speedX compounds by (1000 + stepTime) /
                                // 1000 each frame; at stepTime 50, 20000 grows to 21000.
                                playerUnits[i].speedX = (playerUnits[i].speedX * 1000 + playerUnits[i].speedX * stepTime) / 1000;
                            }
                        }
                        // Health is capped at maxHealth.
                        if (playerUnits[i].health >= playerUnits[i].maxHealth)
                        {
                            playerUnits[i].health = playerUnits[i].maxHealth;
                        }
                        // State 2 returns to state 0 once animTimer reaches 500; animTimer is not
                        // reset here.
                        if (playerUnits[i].animTimer >= 500 && playerUnits[i].state == 2)
                        {
                            playerUnits[i].state = 0;
                        }
                        if (playerUnits[i].health <= 0)
                        {
                            switch (playerUnits[i].type)
                            {
                                case 0:
                                    sound.play(24, 0);
                                    playerUnits[i].eventTime = 0;
                                    break;
                                case 1:
                                    sound.play(25, 0);
                                    playerUnits[i].eventTime = 0;
                                    break;
                                default:
                                    break;
                            }
                            // Entering state 4 restarts animTimer, which times the dying animation
                            // handled above.
                            playerUnits[i].state = 4;
                            playerUnits[i].animTimer = 0;
                            // A linked partner (targetIndex not -1) goes back to state 0 only if
                            // it is in state 3 or below and still has health, and both links are
                            // then cleared; a unit killed unlinked has no partner to release.
                            if (playerUnits[i].targetIndex != NONE && enemyUnits[playerUnits[i].targetIndex].state <= 3 && enemyUnits[playerUnits[i].targetIndex].health > 0)
                            {
                                enemyUnits[playerUnits[i].targetIndex].state = 0;
                            }
                            if (playerUnits[i].targetIndex != NONE)
                                enemyUnits[playerUnits[i].targetIndex].targetIndex = NONE;
                            playerUnits[i].targetIndex = NONE;
                        }
                    }
                }
                // Only enemies that are neither dying nor being hit move, and a waiting enemy is
                // considered only once its eventTime is no later than gameTime.
                if (playerUnits[i].state != 4 && (playerUnits[i].eventTime <= gameTime || playerUnits[i].state != 5) && playerUnits[i].state != 3)
                {
                    // a waiting enemy enters once the game clock reaches its time
                    if (playerUnits[i].eventTime < gameTime && playerUnits[i].state == 5)
                    {
                        playerUnits[i].state = 0;
                        // On rule set 2, enemy 0 enters with eventTime 800, so its first cry in
                        // the loop above comes after about another 200 ms.
                        if (levelData[levelIndex][2] == 2 && i == 0)
                        {
                            playerUnits[0].eventTime = 800;
                        }
                    }
                    // The velocity is re-rolled only when inRect accepts the pixel position
                    // against 30, 50, 210, 350 and moveInterval has passed since the last roll.
                    if (inRect(playerUnits[i].posX / 1000, playerUnits[i].posY / 1000, 30, 50, 210, 350) && playerUnits[i].moveTimer >= playerUnits[i].moveInterval)
                    {
                        initVelocity(playerUnits[i], 0);
                    }
                    // For example, speedX 15000 at stepTime 50 adds 750 to posX, which is three
                    // quarters of a pixel, since pixels are posX / 1000.
                    playerUnits[i].posX = (playerUnits[i].posX * 1000 + playerUnits[i].speedX * stepTime) / 1000;
                    playerUnits[i].posY = (playerUnits[i].posY * 1000 + playerUnits[i].speedY * stepTime) / 1000;
                    if (levelData[levelIndex][2] != 2)
                    {
                        // Outside rule set 2, enemies bounce 40 pixels from the side edges and
                        // between y 140 and 275. Checking the sign of the speed keeps an enemy
                        // that has already turned from being flipped back.
                        if (playerUnits[i].posX / 1000 < 40 && playerUnits[i].speedX < 0
                                || playerUnits[i].posX / 1000 > screenWidth - 40 && playerUnits[i].speedX > 0)
                        {
                            playerUnits[i].speedX *= -1;
                        }
                        if (playerUnits[i].posY / 1000 < 140 && playerUnits[i].speedY < 0 || playerUnits[i].posY / 1000 > 275 && playerUnits[i].speedY > 0)
                        {
                            playerUnits[i].speedY *= -1;
                        }
                    }
                }
            }
        }
    }

    /*
     * A game screen drawn on an MIDP Canvas that keeps every piece of game state in fields: image
     * arrays, two arrays of Unit, a pool of SpriteState effects and many counters. The update methods
     * advance that state by the per-frame amounts frameDelta and stepTime. drawShootGame then chooses what
     * to draw from state. Enemy units link to player units through their targetIndex. Effects form a
     * linked list that starts at effectTail. Row levelIndex of levelData, column 2, selects
     * level-type behaviour in both the update and the draw code.
     */
    // Unit positions and velocities are fixed-point values scaled by 1000.
    void updateEnemyUnits() {
        // Each enemy runs a small state machine keyed on state: 0 and 3 are active, 1 and 2 are
        // timed variants, 4 is a dying animation, 5 waits to spawn and 6 is finished. The first
        // block handles timers and animation; the second block handles movement.
        for (int idx = 0; idx < enemyCount; idx++) {
            if (enemyUnits[idx].state != 5 && enemyUnits[idx].state != 6) {
                // The increment, not wobbleAngle itself, is reduced mod 360; with stepTime 50 it is
                // 720*50/1000 = 36 per frame.
                enemyUnits[idx].wobbleAngle += 720 * stepTime / 1000 % 360;
                enemyUnits[idx].animTimer += frameDelta;
                enemyUnits[idx].moveTimer += frameDelta;
                switch (enemyUnits[idx].state) {
                    case 0: // fall through
                    case 3:
                        // frame is used as the animation frame: with animTimer 260 it is 260/125 =
                        // 2, and 2 % 2 gives 0; type-7 units cycle 0 to 2 every 190 units
                        // instead.
                        enemyUnits[idx].frame = (short) (enemyUnits[idx].animTimer / 125 % 2);
                        if (enemyUnits[idx].type == 7) {
                            enemyUnits[idx].frame = (short) (enemyUnits[idx].animTimer / 190 % 3);
                        }
                        // A unit with no health left is scored and moved to the dying state. The
                        // player unit it points to through targetIndex, if any (targetIndex -1: unlinked), is
                        // unlinked, and is returned to state 0 only when its state is 3 or below.
                        if (enemyUnits[idx].health <= 0) {
                            score += 300;
                            enemyUnits[idx].state = 4;
                            enemyUnits[idx].animTimer = 0;
                            enemyUnits[idx].health = 0;
                            if (enemyUnits[idx].targetIndex != NONE)
                                playerUnits[enemyUnits[idx].targetIndex].targetIndex = NONE;
                            if (enemyUnits[idx].targetIndex != NONE && playerUnits[enemyUnits[idx].targetIndex].state <= 3) {
                                playerUnits[enemyUnits[idx].targetIndex].state = 0;
                            }
                            enemyUnits[idx].targetIndex = NONE;
                        }
                        break;
                    case 1:
                        enemyUnits[idx].frame = 2;
                        // The horizontal sign flips every 250 units of animTimer: animTimer 1300 gives 1300
                        // % 500 = 300, which is at least 250, so speedX becomes positive.
                        if (enemyUnits[idx].animTimer % 500 >= 250) {
                            enemyUnits[idx].speedX = 1 * Math.abs(enemyUnits[idx].speedX);
                        } else {
                            enemyUnits[idx].speedX = -1 * Math.abs(enemyUnits[idx].speedX);
                        }
                        // After 6000 units in this state the unit returns to state 0 and
                        // initVelocity resets its motion.
                        if (enemyUnits[idx].animTimer >= 6 * 1000) {
                            enemyUnits[idx].state = 0;
                            initVelocity(enemyUnits[idx], 0);
                        }
                        if (enemyUnits[idx].health <= 0) {
                            score += 300;
                            enemyUnits[idx].state = 4;
                            enemyUnits[idx].animTimer = 0;
                            enemyUnits[idx].health = 0;
                        }
                        break;
                    case 2:
                        enemyUnits[idx].frame = 4;
                        if (enemyUnits[idx].animTimer >= 500) {
                            enemyUnits[idx].state = 0;
                        }
                        if (enemyUnits[idx].health <= 0) {
                            score += 300;
                            enemyUnits[idx].state = 4;
                            // Each state-2 enemy defeated counts formationLeft down; stateTimer is
                            // zeroed only when the count lands exactly on 0.
                            formationLeft--;
                            if (formationLeft == 0) {
                                stateTimer = 0;
                            }
                            enemyUnits[idx].animTimer = 0;
                            enemyUnits[idx].health = 0;
                        }
                        break;
                    case 4:
                        // Dying frames alternate 2 and 3 every 300 units, or cycle 3 to 5 every
                        // 200 for type 7. At 600 the unit finishes as state 6 and releases
                        // its slot in spawnedCount and enemiesLeft. A type-7 unit also drops
                        // an item at its pixel position.
                        enemyUnits[idx].frame = (short) (enemyUnits[idx].animTimer / 300 % 2 == 1 ? 2 : 3);
                        if (enemyUnits[idx].type == 7) {
                            enemyUnits[idx].frame = (short) (enemyUnits[idx].animTimer / 200 % 3 + 3);
                        }
                        if (enemyUnits[idx].animTimer >= 600) {
                            enemyUnits[idx].state = 6;
                            spawnedCount--;
                            enemiesLeft--;
                            if (enemyUnits[idx].type == 7) {
                                startRandomItem(enemyUnits[idx].posX / 1000, enemyUnits[idx].posY / 1000);
                            }
                        }
                        // A dying unit drifts left by scrollSpeed*stepTime fixed-point units; with scrollSpeed
                        // 2 and stepTime 50, posX 100000 becomes (100000000-100)/1000 = 99999 after
                        // integer truncation.
                        enemyUnits[idx].posX = (enemyUnits[idx].posX * 1000 - scrollSpeed * stepTime) / 1000;
                        break;
                }
            }
            // Movement is skipped for dying and finished units.
            if (enemyUnits[idx].state != 4 && enemyUnits[idx].state != 6) {
                // A waiting unit (state 5) goes on only once the elapsed clock gameTime has reached
                // its eventTime spawn time.
                if (enemyUnits[idx].eventTime <= gameTime || enemyUnits[idx].state != 5) {
                    // state-3 and state-1 units do not move here, and no unit moves while item
                    // is at kind 4 with stage 3.
                    if (enemyUnits[idx].state != 3 && (item.kind != 4 || item.stage != 3)) {
                        if (enemyUnits[idx].state != 1) {
                            // A due type-7 unit spawns at once, with sound 34, and ignores
                            // the spawnedCount cap below.
                            if (enemyUnits[idx].eventTime < gameTime && enemyUnits[idx].state == 5) {
                                if (enemyUnits[idx].type == 7) {
                                    enemyUnits[idx].state = 0;
                                    sound.play(34, 0);
                                }
                            }
                            // Other due units stay waiting while spawnedCount has reached the
                            // spawnLimit cap, and are retried on later frames.
                            if (enemyUnits[idx].eventTime < gameTime && enemyUnits[idx].state == 5 && spawnedCount >= spawnLimit) {
                                continue;
                            }
                            // In level type 2 every due unit spawns. Elsewhere a unit spawns only
                            // under the cap and once spawnTimer reaches 400. Resetting
                            // spawnTimer spaces those spawns at least 400 counter units apart.
                            if (enemyUnits[idx].eventTime < gameTime && enemyUnits[idx].state == 5) {
                                if (levelData[levelIndex][2] == 2) {
                                    enemyUnits[idx].state = 0;
                                    spawnedCount++;
                                }
                                if (levelData[levelIndex][2] != 2 && spawnedCount <= spawnLimit && spawnTimer >= 400) {
                                    enemyUnits[idx].state = 0;
                                    spawnedCount++;
                                    spawnTimer = 0;
                                }
                            }
                            // A unit that was not released above keeps waiting and is not moved.
                            if (enemyUnits[idx].state == 5) {
                                continue;
                            }
                            // moveTimer grows by frameDelta each frame, so moveInterval acts as a delay before
                            // initVelocity may re-aim a unit inside this inRect area.
                            if (inRect(enemyUnits[idx].posX / 1000, enemyUnits[idx].posY / 1000, 30, 50, 210, 350) && enemyUnits[idx].moveTimer >= enemyUnits[idx].moveInterval) {
                                initVelocity(enemyUnits[idx], 0);
                            }
                            // state-2 units move at 3/10 speed: with speedX 10000 and stepTime 50, x
                            // gains 500 fixed-point units normally, or 150 here.
                            if (enemyUnits[idx].state == 2) {
                                enemyUnits[idx].posX = (enemyUnits[idx].posX * 1000 + enemyUnits[idx].speedX * stepTime * 3 / 10) / 1000;
                                enemyUnits[idx].posY = (enemyUnits[idx].posY * 1000 + enemyUnits[idx].speedY * stepTime * 3 / 10) / 1000;
                            } else {
                                enemyUnits[idx].posX = (enemyUnits[idx].posX * 1000 + enemyUnits[idx].speedX * stepTime) / 1000;
                                enemyUnits[idx].posY = (enemyUnits[idx].posY * 1000 + enemyUnits[idx].speedY * stepTime) / 1000;
                            }
                            if (levelData[levelIndex][2] != 2) {
                                // Outside level type 2, a unit more than 200 pixels past these
                                // limits is sent to the dying state with health 0, which adds no
                                // score.
                                if (enemyUnits[idx].posX / 1000 <= -200 || enemyUnits[idx].posY / 1000 <= -200 || enemyUnits[idx].posX / 1000 >= screenWidth + 200 || enemyUnits[idx].posY / 1000 >= screenWidth + 200) {
                                    enemyUnits[idx].state = 4;
                                    enemyUnits[idx].health = 0;
                                }
                                if (enemyUnits[idx].imageId == 233 || enemyUnits[idx].imageId == 248) {
                                    // For these two imageId sprite indices, posY is advanced again by
                                    // speedY*stepTime, with sine(wobbleAngle)*10 added, so the unit wobbles
                                    // vertically as wobbleAngle grows.
                                    enemyUnits[idx].posY = (sine(enemyUnits[idx].wobbleAngle) * 10 + enemyUnits[idx].posY * 1000 + enemyUnits[idx].speedY * stepTime) / 1000;
                                }
                                // The horizontal sign flips only when the unit is within 40 pixels
                                // of an edge and still heading toward it, so it cannot flip back
                                // and forth while inside the margin.
                                if (enemyUnits[idx].posX / 1000 < 40 && enemyUnits[idx].speedX < 0 || enemyUnits[idx].posX / 1000 > screenWidth - 40 && enemyUnits[idx].speedX > 0) {
                                    enemyUnits[idx].speedX *= -1;
                                }
                                // The same bounce keeps vertical motion inside the band from 140
                                // to 275 pixels.
                                if (enemyUnits[idx].posY / 1000 < 140 && enemyUnits[idx].speedY < 0 || enemyUnits[idx].posY / 1000 > 275 && enemyUnits[idx].speedY > 0) {
                                    enemyUnits[idx].speedY *= -1;
                                }
                                // Above the band, a unit moving down at under 10 pixels per scaled
                                // step is pushed down at 25000.
                                if (enemyUnits[idx].posY / 1000 < 140) {
                                    if (enemyUnits[idx].speedY / 1000 < 10) {
                                        enemyUnits[idx].speedY = 25000;
                                    }
                                } else if (enemyUnits[idx].posY / 1000 > 275 && enemyUnits[idx].speedY / 1000 > -10) {
                                    enemyUnits[idx].speedY = -25000;
                                }
                            } else if (enemyUnits[idx].state == 0 && (enemyUnits[idx].posX / 1000 < -50 || enemyUnits[idx].posX / 1000 > 290)) {
                                enemyUnits[idx].state = 6;
                                escapedCount++;
                            }
                        }
                    }
                }
            }
        }
    }

    void updateEffects() {
        // Walks the effect list from its head; effectTail itself is never changed here.
        int effect = effectTail;
        if (weaponListOpen) {
            attacking = false;
        }
        // The attack only fires with weaponType 2 while acting is allowed. ammo left with the
        // cooldown over runs shoot and starts a 250-unit gunFlash animation. With no ammo
        // left, reloading is raised with reloadTime 500, which updateScrollAndWeapon counts down to clear it.
        if (weaponType == 2 && canAct && attacking) {
            if (ammo > 0 && attackTimer <= 0 && !reloading) {
                shoot();
                gunFlashTimer = 0;
                gunFlash = true;
            } else if (ammo <= 0 && reloadTime <= 0) {
                // In a combo on event 23 (the machine-gun drill), running out of ammo also adds a
                // hint and blocks further action until canAct is set again.
                if (guideActive && eventType == 23) {
                    guideStep++;
                    canAct = false;
                }
                sound.play(18, 0);
                reloading = true;
                reloadTime = 500;
            }
        }
        // Each node loses life, gains age and shows frame age/150 mod
        // frames; age 450 with frames 2 gives 3 % 2 = 1. frames must be at least 1.
        while (effect > 0) {
            effects[effect].life -= frameDelta;
            effects[effect].age += frameDelta;
            effects[effect].frame = (short) (effects[effect].age / 150 % effects[effect].frames);
            if (effects[effect].frames == 1) {
                effects[effect].frame = 0;
            }
            // Expired nodes are removed and the walk carries on from the index removeEffect returns,
            // because prev of a removed node is not read.
            if (effects[effect].life <= 0 || effects[effect].age >= 600) {
                effect = removeEffect(effect);
            } else {
                effect = effects[effect].prev;
            }
        }
        // The gunFlash flag from an attack clears itself after 250 units.
        if (gunFlash) {
            gunFlashTimer += frameDelta;
            if (gunFlashTimer >= 250) {
                gunFlashTimer = 0;
                gunFlash = false;
            }
        }
    }

    void updateScrollAndWeapon() {
        // In state 3 the three offsets scroll left; with scrollSpeed 2 and stepTime 50, scrollOffsets 0 and 2
        // lose 100 fixed-point units per frame and scrollOffsets 1 loses 20.
        if (state == 3) {
            scrollOffsets[0] = (scrollOffsets[0] * 1000 - scrollSpeed * stepTime) / 1000;
            scrollOffsets[1] = (scrollOffsets[1] * 1000 - scrollSpeed * stepTime * 2 / 10) / 1000;
            scrollOffsets[2] = (scrollOffsets[2] * 1000 - scrollSpeed * stepTime) / 1000;
        }
        // Wrapping by one screen width keeps each offset within range: with screenWidth 240,
        // -241000 becomes -1000.
        for (int idx = 0; idx < 3; idx++) {
            if (scrollOffsets[idx] / 1000 > screenWidth) {
                scrollOffsets[idx] = scrollOffsets[idx] - screenWidth * 1000;
            } else if (scrollOffsets[idx] / 1000 < -screenWidth) {
                scrollOffsets[idx] = scrollOffsets[idx] + screenWidth * 1000;
            }
        }
        // With weaponType 6, reloadTime also counts down every frame, besides the countdown while
        // reloading is set.
        if (weaponType == 6) {
            reloadTime -= frameDelta;
        }
        // While refilling is set, ammo refills by one every 300 units (weaponType 3) or 200
        // units (weaponType 4). Refilling stops when ammo equals the weaponStats limit, and
        // attackTimer does not run meanwhile.
        if (refilling) {
            refillTimer += frameDelta;
            switch (weaponType) {
                case 3:
                if (refillTimer >= 300) {
                    ammo++;
                    refillTimer = 0;
                    sound.play(19, 0);
                }
                if (ammo == weaponStats[3][1]) {
                    refilling = false;
                }
                break;
                case 4:
                if (refillTimer >= 200) {
                    ammo++;
                    refillTimer = 0;
                    sound.play(19, 0);
                }
                if (ammo == weaponStats[4][1]) {
                    refilling = false;
                }
                break;
            }
        } else if (!reloading) {
            attackTimer -= frameDelta;
        } else {
            reloadTime -= frameDelta;
            if (reloadTime <= 0) {
                reloading = false;
                reloadTime = 0;
            }
        }
    }

    void updateElapsed() {
        // gameTime works as the level clock: it grows only in phase 3 and is compared with each
        // unit's spawn time and used for blinking in drawHud.
        switch (phase) {
            case 3:
            gameTime += frameDelta;
            break;
        }
    }

    void drawShootGame() {
        // Every branch first draws the stage background through drawStageBackground, then draws the
        // layers for that state over it.
        switch (state) {
            case 0: // fall through
            case 1:
            drawStageBackground();
            drawStageIntro();
            break;
            case 2:
            drawStageBackground();
            drawHud();
            break;
            case 3:
            // Once item is at kind 0 and stage 2 with elapsed at 600 or more, the playfield
            // is replaced by a full-screen fill. The fill alternates between 0xFFFFFF and 0 every
            // 100 units of elapsed.
            if (item.kind != 0 || item.stage != 2 || item.elapsed < 600) {
                drawStageBackground();
                drawShadows();
                drawUnits();
                drawHud();
                drawKeyLabels();
            } else {
                if (item.elapsed / 100 % 2 == 0) {
                    setColor(16777215);
                } else {
                    setColor(0);
                }
                fillRect(0, 0, screenWidth, screenHeight);
            }
            break;
            case 4:
            drawStageBackground();
            drawShadows();
            drawUnits();
            drawHud();
            drawPauseMenu();
            break;
            case 5:
            drawStageBackground();
            drawHud();
            break;
            case 6:
            drawStageBackground();
            drawHud();
            break;
            case 7:
            drawStageBackground();
            drawHud();
            break;
            case 9:
            drawStageBackground();
            drawShadows();
            drawUnits();
            drawHud();
            drawOptionsMenu();
            break;
            case 10:
            drawStageBackground();
            drawPopupPanel();
            drawExitPrompt();
            break;
            case 11:
            drawStageBackground();
            drawPopupPanel();
            // Writes a fixed marker line to standard output every time state 11 is drawn.
            System.out.println("111111111111111111111");
            drawControlHelpPage();
            break;
        }
    }

    void drawStageBackground() {
        // Draws only the background tiles of stageImageBase; no color is set here.
        drawBackgroundTiles(stageImageBase);
    }

    void drawShadows() {
        // Draws a sprite just below each unit whose state is 4 or less, at half the height of
        // images[imageId]. Enemies use fixed-point rounding: posY 100500 with height 21 gives
        // (100500+3000+10500)/1000 = 114 for an enemy, while an ally gets 100+3+10 = 113.
        for (int idx = 0; idx < enemyCount; idx++) {
            if (enemyUnits[idx].state <= 4) {
                if (enemyUnits[idx].state == 1) {
                    drawSprite(276, enemyUnits[idx].posX / 1000, (enemyUnits[idx].posY + 4000 + images[enemyUnits[idx].imageId].getHeight() * 1000 / 2) / 1000, 33, 0);
                } else {
                    drawSprite(274, enemyUnits[idx].posX / 1000, (enemyUnits[idx].posY + 3000 + images[enemyUnits[idx].imageId].getHeight() * 1000 / 2) / 1000, 33, 0);
                }
            }
        }
        for (int idx = 0; idx < allyCount; idx++) {
            if (playerUnits[idx].state <= 4) {
                drawSprite(274, playerUnits[idx].posX / 1000, playerUnits[idx].posY / 1000 + 3 + images[playerUnits[idx].imageId].getHeight() / 2, 33, 0);
            }
        }
    }

    void drawUnitHealth(StatsState unit) {
        int barWidth = 0;
        // Level type 2 shows no health at all.
        if (levelData[levelIndex][2] == 2) {
            return;
        }
        if (unit.side == 1) {
            // The pip loops stop after k reaches 4, so at most five pips show for maximum
            // (maxHealth/20) and five for current (health/20), 8 pixels apart.
            for (int k = 0; k < unit.maxHealth / 20; k++) {
                drawSprite(172, (unit.posX - images[unit.imageId].getWidth() * 1000 / 2 + k * 16 * 1000 / 2) / 1000, (unit.posY - images[unit.imageId].getHeight() * 1000 / 2 - 12000) / 1000, 20, 0);
                if (k >= 4) {
                    break;
                }
            }
            for (int k = 0; k < unit.health / 20; k++) {
                drawSprite(171, (unit.posX - images[unit.imageId].getWidth() * 1000 / 2 + k * 16 * 1000 / 2) / 1000, (unit.posY - images[unit.imageId].getHeight() * 1000 / 2 - 12000) / 1000, 20, 0);
                if (k >= 4) {
                    break;
                }
            }
            // Health below one full pip still shows a single pip, so a living unit never shows an
            // empty row.
            if (unit.health > 0 && unit.health < 20) {
                drawSprite(171, (unit.posX - images[unit.imageId].getWidth() * 1000 / 2) / 1000, (unit.posY - images[unit.imageId].getHeight() * 1000 / 2 - 12000) / 1000, 20, 0);
            }
        } else {
            if (unit.health > 0) {
                // The bar width is kept in fixed point: image width 40, health 30 and maxHealth 60
                // give 40*30*1000/60 = 20000, a 20-pixel fill. maxHealth must not be 0 while health is
                // positive.
                barWidth = images[173].getWidth() * unit.health * 1000 / unit.maxHealth;
            }
            drawSprite(173, unit.posX / 1000, (unit.posY - images[unit.imageId].getHeight() * 1000 / 2 - 5000) / 1000, 17, 0);
            drawSpriteRegion(174, 0, 0, barWidth / 1000, images[173].getHeight(), (unit.posX - images[173].getWidth() * 1000 / 2) / 1000, (unit.posY - images[unit.imageId].getHeight() * 1000 / 2 - 5000) / 1000);
        }
    }

    void drawHud() {
        // Phase 17 adds the play HUD: icons for the remaining ammo, the effects layer and the
        // reloading flash, then the menu and item state.
        if (phase == 17) {
            if (state == 3 || state == 4) {
                int count = ammo;
                if (weaponType == 2) {
                    // Different weaponType values scale the icon count: ammo 7 shows 7/3 = 2
                    // icons with weaponType 2, or 7/2 = 3 with weaponType 5.
                    count = count / 3;
                }
                if (weaponType == 5) {
                    count = count / 2;
                }
                for (int k = 0; k < count; k++) {
                    drawSprite(333, 40 + (k * images[333].getWidth() - 1), screenHeight - 30, 20, 0);
                }
                drawEffects();
                if (reloading == true) {
                    // The reloading flash alternates sprite 409 and 410 every 250 units of reloadTime.
                    drawSprite(409 + reloadTime / 250 % 2, screenWidth / 2, screenHeight / 2, 3, 0);
                }
            }
            drawWeapons();
            drawItemState();
        }
        // Lives, score and timer are hidden only in level type 1 with mode 0. That case draws a
        // black 240 by 115 box with a sprite that alternates every 150 units of gameTime.
        if (levelData[levelIndex][2] != 1 || mode > 0) {
            drawLives();
            drawScore();
            drawTimer();
        }
        if (levelData[levelIndex][2] == 1 && mode == 0) {
            setColor(0);
            fillRect(0, 0, screenWidth, 115);
            if (gameTime % 300 >= 150) {
                drawSprite(400, 7, 15, 20, 0);
            } else {
                drawSprite(401, 15, 15, 20, 0);
            }
            drawSprite(332, 70, 15, 20, 0);
if (state == 3) {
                drawTutorialStep();
            }
        }
        // Overlay screens 5 and 6 split a picture into two sprites that meet at the screen centre:
        // with screenWidth 240 and a left half 100 wide, the halves start at 20 and 120.
        switch (state) {
            case 5:
            drawOverlay(500, 0, screenHeight);
            int spriteId = 231;
            drawSprite(spriteId, screenWidth / 2 - images[spriteId].getWidth(), (screenHeight - images[spriteId].getHeight()) / 2, 20, 0);
            drawSprite(spriteId + 1, screenWidth / 2, (screenHeight - images[spriteId + 1].getHeight()) / 2, 20, 0);
            break;
            case 6:
            drawOverlay(500, 0, screenHeight);
            spriteId = 223;
            drawSprite(spriteId, screenWidth / 2 - images[spriteId].getWidth(), (screenHeight - images[spriteId].getHeight()) / 2 + 35, 20, 0);
            drawSprite(spriteId + 1, screenWidth / 2, (screenHeight - images[spriteId + 1].getHeight()) / 2 + 35, 20, 0);
            break;
            case 7:
            drawOverlay(500, 0, screenHeight);
            drawSprite(406, screenWidth / 2, 100, 17, 0);
            drawButton(13, 0);
            drawButton(14, 0);
            break;
        }
    }

    void drawPauseMenu() {
        drawOverlay(500, 0, screenHeight);
        drawSprite(390, screenWidth / 2, screenHeight / 2, 33, 0);
        drawSprite(391, screenWidth / 2, screenHeight / 2, 17, 0);
        drawButton(15, 0);
        drawButton(16, 0);
        drawButton(36, 0);
        drawButton(17, 0);
        // The cursor steps 36 pixels per pauseMenuRow, so pauseMenuRow picks one of the four items;
        // pauseMenuRow 2 puts it at y 200.
        drawCursor(canvasWidth >> 1, 128 + pauseMenuRow * 36);
    }

    void drawPopupPanel() {
        drawOverlay(500, 0, screenHeight);
        drawSprite(390, screenWidth / 2, screenHeight / 2, 33, 0);
        drawSprite(391, screenWidth / 2, screenHeight / 2, 17, 0);
    }

    void drawOptionsMenu() {
        drawOverlay(500, 0, screenHeight);
        drawSprite(390, screenWidth / 2, screenHeight / 2, 33, 0);
        drawSprite(391, screenWidth / 2, screenHeight / 2, 17, 0);
        int x = 77;
        int y = 120;
        // optionRow picks which row shows its highlighted image: optionRow 0 highlights the upper row and
        // optionRow 1 the lower one.
        if (optionRow == 0) {
            graphics.drawImage(optionImages[0], x, y + 10, 0);
        } else {
            graphics.drawImage(optionImages[1], x, y + 10, 0);
        }
        if (optionRow == 1) {
            graphics.drawImage(optionImages[4], x, y + 50, 0);
        } else {
            graphics.drawImage(optionImages[5], x, y + 50, 0);
        }
        // volume 0 shows volumeImages[3] alone. Otherwise volume images are drawn 10 pixels apart,
        // so volume must stay between 0 and 4. Anchor 3 is HCENTER|VCENTER.
        if (volume == 0) {
            graphics.drawImage(volumeImages[3], x + 70, y + 20, 3);
        } else {
            for (int k = 0; k < volume; k++) {
                graphics.drawImage(volumeImages[k], (x + 60) + k * 10, y + 20, 3);
            }
        }
        if (hardMode) {
            graphics.drawImage(difficultyImages[1], x + 70, y + 60, 3);
        } else {
            graphics.drawImage(difficultyImages[0], x + 70, y + 60, 3);
        }
        // Touch feedback shows for the first 300 units of stateTimer. The frame is 125 below 200,
        // then 126, and 127 at exactly 300: for 250, 125+2-1 = 126.
        if ((stateTimer <= 300) && cursorVisible) {
            int frame;
            if (stateTimer / 100 < 1) {
                frame = 125;
            } else {
                frame = 125 + (stateTimer / 100) - 1;
            }
            drawSprite(frame, touchX, touchY, 3, 0);
        }
        drawBackKeyLabel();
    }

    void drawStageIntro() {
        int titleId = 118;
        setColor(0);
        int fillHeight = 0;
        drawOverlay(500, 0, screenHeight);
        // In state 0 the bands grow as 75*gameTime fixed-point units; at gameTime 1000 they reach 75
        // pixels. The screen then switches to state 1 once, loads the title assets and stops all
        // sound.
        if (state == 0) {
            fillHeight = 150 * gameTime / 2;
            if (fillHeight >= 75 * 1000) {
                fillHeight = 75 * 1000;
                state = 1;
                loadBriefingAssets();
                sound.stopAll();
            }
        }
        switch (mode) {
            case 0:
            if (state == 1) {
                fillHeight = 75 * 1000;
                drawSprite(titleId, 112, 180, 20, 0);
                drawSprite(titleId + 1, screenWidth / 2, 83, 17, 0);
                setColor(0);
                if (phase == 17) {
                    // 99 means no card has been picked yet. A pick lasts until introTextIndex is set
                    // back to 99; level type and the listed levels override it on every draw. A
                    // non-negative random result gives 4 to 13 here.
                    if (introTextIndex == 99) {
                        introTextIndex = randomRange(101, 2000) % 10 + 4;
                    }
                    if (levelData[levelIndex][2] == 1) {
                        introTextIndex = 0;
                    }
                    if (levelData[levelIndex][2] == 2) {
                        introTextIndex = 1;
                    }
                    if (levelData[levelIndex][2] == 3) {
                        introTextIndex = 2;
                    }
                    if (((((levelIndex == 6) || (levelIndex == 11)) || (levelIndex == 16)) || (levelIndex == 26)) || (levelIndex == 31)) {
                        introTextIndex = 3;
                    }
                    if ((levelIndex == 36) || (levelIndex == 31)) {
                        introTextIndex = 3;
                    }
                    setColor(0);
                    drawWrappedText(missionTexts[introTextIndex], screenWidth / 2, 94, 160, 17);
                } else if (phase == 18) {
                    if (introTextIndex == 99) {
                        introTextIndex = randomRange(101, 200) % 3;
                    }
                    setColor(0);
                    drawWrappedText(miniGameTexts[introTextIndex], screenWidth / 2, 94, 160, 17);
                }
                // Phase 19 and mode 1 use the second group of miniGameTexts (entries 3 to 5); phase 18
                // and mode 2 use entries 0 to 2.
                if (phase == 19) {
                    if (introTextIndex == 99) {
                        introTextIndex = randomRange(101, 200) % 3;
                    }
                    setColor(0);
                    drawWrappedText(miniGameTexts[3 + introTextIndex], screenWidth / 2, 94, 160, 17);
                }
            }
            break;
            case 1:
            if (state == 1) {
                fillHeight = 75 * 1000;
                drawSprite(titleId, 112, 180, 20, 0);
                drawSprite(titleId + 1, screenWidth / 2, 83, 17, 0);
                setColor(0);
                if (introTextIndex == 99) {
                    introTextIndex = randomRange(101, 200) % 3;
                }
                setColor(0);
                drawWrappedText(miniGameTexts[3 + introTextIndex], screenWidth / 2, 94, 160, 17);
            }
            break;
            case 2:
            if (state == 1) {
                fillHeight = 75 * 1000;
                drawSprite(titleId, 112, 180, 20, 0);
                drawSprite(titleId + 1, screenWidth / 2, 83, 17, 0);
                setColor(0);
                if (introTextIndex == 99) {
                    introTextIndex = randomRange(101, 200) % 3;
                }
                setColor(0);
                drawWrappedText(miniGameTexts[introTextIndex], screenWidth / 2, 94, 160, 17);
            }
            break;
        }
        // The top and bottom black bands close in together; the bottom one is one row taller.
        fillRect(0, 0, screenWidth, fillHeight / 1000);
        fillRect(0, screenHeight - fillHeight / 1000, screenWidth, fillHeight / 1000 + 1);
        if (state == 1) {
            drawSprite(277, screenWidth / 2, screenHeight - 49, 3, 0);
        }
        if ((mode == 0) && state == 1) {
            if (levelData[levelIndex][2] == 1) {
                return;
            }
            // Levels go in groups of five: levelIndex 12 gives group 3 and number 2. Java division
            // truncates toward zero, so levelIndex 0 gives group 1 and number 0.
            levelGroup = (levelIndex - 1) / 5 + 1;
            if (levelGroup == 0) {
                levelGroup = (levelIndex + 1) / 5;
            }
            levelInGroup = (levelIndex - 1) % 5 + 1;
            drawSprite(412, screenWidth / 2, 20, 17, 0);
            // Two-digit groups are drawn as separate tens and units sprites: group 12 uses 354 and
            // 355 before sprite 364.
            if (levelGroup < 10) {
                drawSprite(353 + levelGroup, 102, 55, 3, 0);
                drawSprite(364, 120, 55, 3, 0);
                drawSprite(353 + levelInGroup, 137, 55, 3, 0);
            } else {
                drawSprite(353 + levelGroup / 10, 95, 55, 3, 0);
                drawSprite(353 + levelGroup % 10, 107, 55, 3, 0);
                drawSprite(364, 125, 55, 3, 0);
                drawSprite(353 + levelInGroup, 142, 55, 3, 0);
            }
        }
    }

    void drawLives() {
        drawSprite(407, 5, 5, 20, 0);
        short s = 0;
        // Life icons are laid right to left from the right edge of sprite 407: with widths 60 and
        // 10, icon 0 sits at x 54 and icon 1 at x 43.
        while (s < lives) {
            drawSprite(344, 5 + images[407].getWidth() - (images[344].getWidth() + 1) * (s + 1), 22, 20, 0);
            s = (short) (s + 1);
        }
    }

    /*
     * Draws the HUD, intro logo sequence and gameTime-driven background layers of a card-matching round,
     * and advances the round's per-tick state machine. updateCardGame adds frameDelta to the shared
     * timers (gameTime, stateTimer, timeLeft), and the draw methods read those same fields, so the pace
     * of animation follows that method. setupCardGame must run before state 3 is played: it deals 16
     * cards as 8 pairs, lays them out in a 4x4 grid and clears the two selection slots in pickedCards.
     * State 3 animates opening and closing cards and compares the two selected cards. Later states
     * handle pause, level clear, lost life and game over, then load the next level or reset.
     */
    void drawScore() {
        // Digit buffer filled least significant digit first; its unused slots stay 0.
        int[] digits = new int[12];
        this.drawSprite(411, this.screenWidth / 2, 5, 17, 0);

        int n = this.score;
        int i = 0;

        // Splits the number into decimal digits, ones first. For example 340 gives [0, 4, 3] with
        // i ending at 2.
        while (n > 9) {
            digits[i] = n % 10;
            n /= 10;

            i++;
        }

        digits[i] = n;

        // Digits are drawn right to left from x = 145, so the ones digit is placed first and each
        // later digit moves left.
        int digitX = 145;

        int topDigitIndex = i;
        for (i = 0; i <= topDigitIndex; i++) {
            // Logs debugText whenever an image index lands in 209..232; the same check is repeated
            // in the other draw methods.
            if ((379 + digits[i] >= 209) && (379 + digits[i] <= 232)) {
                this.addLogLine(this.debugText);
            }
            // Image 379 + d is the glyph for digit d; the digit row sits 5 px below the height of
            // image 413.
            this.drawSprite(379 + digits[i], digitX, this.images[413].getHeight() + 5, 20, 0);
            // Steps left by the width of the next digit's glyph. On the last digit the next slot
            // holds 0, so it still steps by the width of glyph 379, which is never used for
            // drawing.
            if (digits[i + 1] >= 0 && digits[i + 1] <= 9) {
                digitX -= this.images[379 + digits[i + 1]].getWidth();
            }
        }
    }

    void drawTimer() {
        int minutes, secondTens, secondOnes, secondsLeft;
        // 초 부분 시간 그래픽 담당

        secondsLeft = this.timeLeft / 1000;
        // Only states 3 and 4 show the live clock. For example timeLeft 125000 gives secondsLeft = 125, so
        // minutes = 2, tens of seconds secondTens = 0 and seconds secondOnes = 5; any other state shows 0:00.
        if (this.state == 3 || this.state == 4) {
            minutes = secondsLeft / 60;
            secondTens = (secondsLeft % 60) / 10;
            secondOnes = (secondsLeft % 60) % 10;
        } else {
            secondOnes = secondTens = minutes = 0;
        }
        if ((367 + secondOnes >= 209) && (367 + secondOnes <= 232)) {
            this.debugText = "DrawTimer S2 : " + (367 + secondOnes);
            this.addLogLine(this.debugText);
        }
        if ((367 + secondTens >= 209) && (367 + secondTens <= 232)) {
            this.debugText = "DrawTimer S1 : " + (367 + secondTens);
            this.addLogLine(this.debugText);
        }
        if ((367 + minutes >= 209) && (367 + minutes <= 232)) {
            this.debugText = "DrawTimer M : " + (367 + minutes);
            this.addLogLine(this.debugText);
        }

        // Lays the clock out from the right edge, 10 px in, moving left: seconds, tens, separator
        // image 377, then minutes. Image 413 is drawn above it.
        int digitX = this.screenWidth - 10;

        this.drawSprite(413, digitX - this.images[413].getWidth(), 5, 20, 0);

        digitX = this.screenWidth - 10 - this.images[367].getWidth();
        this.drawSprite(367 + secondOnes, digitX, this.images[413].getHeight() + 5, 20, 0);
        digitX -= this.images[367].getWidth();
        this.drawSprite(367 + secondTens, digitX, this.images[413].getHeight() + 5, 20, 0);
        digitX -= this.images[377].getWidth();
        this.drawSprite(377, digitX, this.images[413].getHeight() + 5, 20, 0);
        digitX -= this.images[367].getWidth();
        this.drawSprite(367 + minutes, digitX, this.images[413].getHeight() + 5, 20, 0);
    }

    void drawWeapons() {
        // weaponSlotCount is rebuilt on every draw, so weaponSlots only reflects the bits that are set now.
        this.weaponSlotCount = 0;
        if (this.weaponListOpen) {
            short posx = 534;
            // Walks bits 7 down to 0 of weaponMask. Each set bit draws image 336 + i and moves the
            // slot up by 30 px (posx drops 60 and is halved), starting at y = 267. For example
            // weaponMask = 5 draws bits 2 and 0 at y = 267 and 237, and sets weaponSlotCount to 2.
            for (short i = 7; i >= 0; i--) {
                if ((this.power(2, i) & this.weaponMask) != 0) {
                    this.drawSpriteFrame(336 + i, 205, posx / 2, 700, 0);
                    posx -= 60;
                    this.weaponSlots[this.weaponSlotCount++] = i;
                }
            }
        }

        int gap = 15;
        // The image 137 + weaponType is anchored to the bottom-right corner. weaponType 5 also
        // draws base image 137, with the second image 40 px further left.
        if (!this.gunFlash) {
            if (this.weaponType == 5) {
                this.drawSprite(137, this.screenWidth - this.images[137].getWidth(), this.screenHeight - this.images[137].getHeight(), 20, 0);
                if ((137 + this.weaponType >= 209) && (137 + this.weaponType <= 232)) {
                    this.addLogLine(this.debugText);
                }
                this.drawSprite(137 + this.weaponType, this.screenWidth - this.images[137 + this.weaponType].getWidth() - 40, this.screenHeight - this.images[137 + this.weaponType].getHeight(), 20, 0);
            } else {
                this.drawSprite(137 + this.weaponType, this.screenWidth - this.images[137 + this.weaponType].getWidth(), this.screenHeight - this.images[137 + this.weaponType].getHeight(), 20, 0);
            }
        } else {
            // When weaponType is 2, gap drops to 0 for the half of every 200 gameTime units at or
            // above 100. Since gameTime grows with time, the image jumps back and forth.
            if ((this.weaponType == 2) && (((this.gameTime % 200) >= 100))) {
                gap = 0;
            }
            if (this.weaponType == 5) {
                // leftGunFiring chooses which of the pair gets the gap offset, so the two images
                // trade places between frames.
                if (this.leftGunFiring) {
                    this.drawSprite(137, this.screenWidth - this.images[137 + this.weaponType].getWidth(), this.screenHeight - this.images[137 + this.weaponType].getHeight(), 20, 0);
                    this.drawSprite(137 + this.weaponType, this.screenWidth - this.images[137 + this.weaponType].getWidth() - 40 + gap, this.screenHeight - this.images[137 + this.weaponType].getHeight() + gap, 20, 0);
                    this.drawSprite(145, this.screenWidth - this.images[137 + this.weaponType].getWidth() + gap - 40, this.screenHeight - this.images[137 + this.weaponType].getHeight() + gap, 3, 0);
                } else {
                    this.drawSprite(137, this.screenWidth - this.images[137 + this.weaponType].getWidth() + gap, this.screenHeight - this.images[137 + this.weaponType].getHeight() + gap, 20, 0);
                    this.drawSprite(137 + this.weaponType, this.screenWidth - this.images[137 + this.weaponType].getWidth() - 40, this.screenHeight - this.images[137 + this.weaponType].getHeight(), 20, 0);
                    this.drawSprite(145, this.screenWidth - this.images[137 + this.weaponType].getWidth() + gap, this.screenHeight - this.images[137 + this.weaponType].getHeight() + gap, 3, 0);
                }
                // Only this path sets dualFlashShown, and only in the gunFlash branch with weaponType 5.
                this.dualFlashShown = true;
            } else {
                if ((137 + this.weaponType >= 209) && (137 + this.weaponType <= 232)) {
                    this.addLogLine(this.debugText);
                }
                this.drawSprite(137 + this.weaponType, this.screenWidth - this.images[137 + this.weaponType].getWidth() + gap, this.screenHeight - this.images[137 + this.weaponType].getHeight() + gap, 20, 0);
                this.drawSprite(145, this.screenWidth - this.images[137 + this.weaponType].getWidth() + gap, this.screenHeight - this.images[137 + this.weaponType].getHeight() + gap, 3, 0);
            }
        }
    }

    void drawEffects() {
        int idx = this.effectTail;

        // Follows the prev links from effectTail until an index of 0 or less. Entries that are
        // inactive or have age 600 or more are skipped, but their links are still followed.
        while (idx > 0) {
            if (!this.effects[idx].active || (this.effects[idx].age >= 600)) {
                idx = this.effects[idx].prev;
                continue;
            }

            SpriteState currSprite = this.effects[idx];

            int id = currSprite.sprite + currSprite.frame;
            if ((id >= 209) && (id <= 232)) {
                this.addLogLine(this.debugText);
            }

            // Only these image indexes are drawn as effects; any other id is logged instead.
            if (
                    ((id >= 120) && (id <= 134)) || ((id == 146) || (id == 147) || (id == 271) || (id == 272) || (id == 273))
            ) {
                // x and y are stored in thousandths of a pixel, so dividing by 1000 gives screen
                // coordinates; for example x = 120500 draws at 120.
                this.drawSprite(id, currSprite.x / 1000, currSprite.y / 1000, 3, 0);
            } else {
                this.addLogLine(this.debugText);
            }

            idx = this.effects[idx].prev;
        }
    }

    void drawIntro() {
        switch (this.phase) {
            case 1: {
                // Images are loaded on the first frame of the phase and kept in fields until phase
                // 2 ends. A failed load is ignored and leaves the field null.
                if (this.soundPromptImage == null) {
                    try {
                        this.soundPromptImage = Image.createImage("/res/img/intro_item_06.png");
                    } catch (IOException iOException) {
                    }
                }

                if (this.soundPromptLabels == null) {
                    this.soundPromptLabels = new Image[2];

                    try {
                        this.soundPromptLabels[0] = Image.createImage("/res/logo/s0.png");
                        this.soundPromptLabels[1] = Image.createImage("/res/logo/s1.png");

                    } catch (IOException iOException) {
                    }
                }

                this.fillScreen(0x000000);

                // Centered layout on a black screen: heart image 70 px above the middle, second
                // logo 40 px below, first logo at the bottom-left corner.
                this.graphics.drawImage(this.soundPromptImage, (this.canvasWidth / 2), (this.canvasHeight / 2) - 70, Graphics.VCENTER | Graphics.HCENTER);
                this.graphics.drawImage(this.soundPromptLabels[1], (this.canvasWidth / 2), (this.canvasHeight / 2) + 40, Graphics.VCENTER | Graphics.HCENTER);
                this.graphics.drawImage(this.soundPromptLabels[0], 0, this.canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
            } break;
            case 2: {
                if (this.logoImages == null) {
                    this.logoImages = new Image[5];
                    for (int i = 0; i < this.logoImages.length; i++) {
                        try {
                            // Banner images come from files 0..4 and the icon frames from files
                            // 5..7 of the same folder.
                            this.logoImages[i] = Image.createImage("/res/logo/" + i + ".png");
                        } catch (IOException ex) {
                        }
                    }
                }

                if (this.logoFrames == null) {
                    this.logoFrames = new Image[3];

                    for (int i = 0; i < this.logoFrames.length; i++) {
                        try {
                            this.logoFrames[i] = Image.createImage("/res/logo/" + (i + 5) + ".png");
                        } catch (IOException ex) {
                        }
                    }
                }

                if (this.logoBackground == null) {
                    try {
                        this.logoBackground = Image.createImage("/res/logo/bg.png");
                    } catch (IOException ex) {
                    }
                }

                // One step per call. Steps 0..19 show banners 0, 1, 2; steps 20..39 cycle the icon
                // frames; steps 40..59 show banners 3, 0, 4; at step 60 the intro ends.
                this.logoStep++;

                // centerX and centerY give the center point of the logo; the row of images sits
                // 12 px below it.
                this.graphics.drawImage(this.logoBackground, this.centerX, this.centerY, Graphics.VCENTER | Graphics.HCENTER);

                if (this.logoStep < 20) {
                    this.graphics.drawImage(this.logoImages[0], this.centerX - this.logoImages[0].getWidth() - 2, this.centerY + 12, Graphics.VCENTER | Graphics.HCENTER);
                    this.graphics.drawImage(this.logoImages[1], this.centerX + 2, this.centerY + 12, Graphics.VCENTER | Graphics.HCENTER);
                    this.graphics.drawImage(this.logoImages[2], this.centerX + this.logoImages[2].getWidth() + 6, this.centerY + 12, Graphics.VCENTER | Graphics.HCENTER);
                } else if (this.logoStep < 40) {
                    this.graphics.drawImage(this.logoFrames[this.logoFrameLeft], this.centerX - this.logoFrames[0].getWidth() - 2, this.centerY + 12, Graphics.VCENTER | Graphics.HCENTER);
                    this.graphics.drawImage(this.logoFrames[this.logoFrameMiddle], this.centerX + 2, this.centerY + 12, Graphics.VCENTER | Graphics.HCENTER);
                    this.graphics.drawImage(this.logoFrames[this.logoFrameRight], this.centerX + this.logoFrames[0].getWidth() + 6, this.centerY + 12, Graphics.VCENTER | Graphics.HCENTER);

                    // Each of the three icon slots advances one frame per call and wraps at 3, so
                    // the indexes stay within logoFrames.
                    this.logoFrameLeft = ((this.logoFrameLeft + 1) % 3);
                    if (this.logoFrameLeft == 0) {
                        this.logoFrameLeft = 0;
                    }
                    this.logoFrameMiddle = ((this.logoFrameMiddle + 1) % 3);
                    if (this.logoFrameMiddle == 0) {
                        this.logoFrameMiddle = 0;
                    }
                    this.logoFrameRight = ((this.logoFrameRight + 1) % 3);
                    if (this.logoFrameRight == 0) {
                        this.logoFrameRight = 0;
                    }
                } else if (this.logoStep < 60) {
                    this.graphics.drawImage(this.logoImages[3], this.centerX - this.logoImages[3].getWidth() - 3, this.centerY + 12, Graphics.VCENTER | Graphics.HCENTER);
                    this.graphics.drawImage(this.logoImages[0], this.centerX + 2, this.centerY + 12, Graphics.VCENTER | Graphics.HCENTER);
                    this.graphics.drawImage(this.logoImages[4], this.centerX + this.logoImages[4].getWidth() + 7, this.centerY + 12, Graphics.VCENTER | Graphics.HCENTER);
                } else if (this.logoStep >= 60) {
                    // Drops every intro image so it can be reclaimed, stops the music, plays sound
                    // 12 and moves to phase 3. The next call therefore does nothing in this
                    // switch.
                    this.soundPromptImage = null;
                    this.soundPromptLabels = null;

                    this.logoImages = null;
                    this.logoFrames = null;
                    this.logoBackground = null;

                    this.stopMusic();

                    this.sound.play(12, 1);
                    this.phase = 3;
                }
            } break;
        }
    }

    void drawTitleItems() {
        // In phase 3, once gameTime reaches 1500, image 277 blinks: it shows for 100 of every 200
        // gameTime units.
        if (this.phase == 3 && this.gameTime >= 1500 && (this.gameTime % 200) >= 100) {
            this.drawSprite(277, this.screenWidth / 2, this.screenHeight - 49 + 28, 3, 0);
        }

        // gameTime bands add background layers as time passes. Below 200 only images 196 and 195
        // appear, 300..399 adds 198 and 197, 400 and up adds 199 (first through drawSpriteFrame),
        // and 600 and up adds 202, whose position shifts between bands. Image 200 appears from
        // 900.
        if (this.gameTime >= 1500) {
            this.drawSprite(199, 18, 0, 20, 0);
            this.drawSprite(198, 23, 84, 20, 0);
            this.drawSprite(197, 141, 86, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);

            this.drawSprite(200, 27, 93, 20, 0);
            this.drawSprite(202, 97, 183, 20, 0);
        }


        if (this.gameTime >= 1100 && this.gameTime < 1500) {
            this.drawSprite(199, 18, 0, 20, 0);
            this.drawSprite(198, 23, 84, 20, 0);
            this.drawSprite(197, 141, 86, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);

            this.drawSprite(200, 27, 93, 20, 0);
            this.drawSprite(202, 97, 183, 20, 0);
        }

        if (this.gameTime >= 1000 && this.gameTime < 1100) {
            this.drawSprite(199, 18, 0, 20, 0);
            this.drawSprite(198, 23, 84, 20, 0);
            this.drawSprite(197, 141, 86, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);

            this.drawSprite(200, 27, 95, 20, 0);
            this.drawSprite(202, 97, 183, 20, 0);
        }

        if (this.gameTime >= 900 && this.gameTime < 1000) {
            this.drawSprite(199, 18, 0, 20, 0);
            this.drawSprite(198, 23, 84, 20, 0);
            this.drawSprite(197, 141, 86, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);

            this.drawSprite(200, 27, 88, 20, 0);
            this.drawSprite(202, 97, 110, 20, 0);
        }

        if (this.gameTime >= 800 && this.gameTime < 900) {
            this.drawSprite(199, 18, 0, 20, 0);
            this.drawSprite(198, 23, 84, 20, 0);
            this.drawSprite(197, 141, 86, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);

            this.drawSprite(202, 97, 110, 20, 0);
        }

        if (this.gameTime >= 700 && this.gameTime < 800) {
            this.drawSprite(199, 18, 0, 20, 0);
            this.drawSprite(198, 23, 84, 20, 0);
            this.drawSprite(197, 141, 86, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);

            this.drawSprite(202, 68, 110, 20, 0);
        }

        if (this.gameTime >= 600 && this.gameTime < 700) {
            this.drawSprite(199, 18, 0, 20, 0);
            this.drawSprite(198, 23, 84, 20, 0);
            this.drawSprite(197, 141, 86, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);

            this.drawSprite(202, 27, 115, 20, 0);
        }

        if (this.gameTime >= 500 && this.gameTime < 600) {
            this.drawSprite(199, 18, 0, 20, 0);
            this.drawSprite(198, 23, 84, 20, 0);
            this.drawSprite(197, 141, 86, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);
        }

        if (this.gameTime >= 400 && this.gameTime < 500) {
            this.drawSpriteFrame(199, 18, 0, 500, 0);
            this.drawSprite(198, 23, 84, 20, 0);
            this.drawSprite(197, 141, 86, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);
        }


        if (this.gameTime >= 300 && this.gameTime < 400) {
            this.drawSprite(198, 36, 94, 20, 0);
            this.drawSprite(197, 129, 95, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);
        }

        if (this.gameTime >= 200 && this.gameTime < 300) {
            this.drawSprite(196, 73, 16, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);
        }

        if (this.gameTime >= 100 && this.gameTime < 200) {
            this.drawSprite(196, 73, 61, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);
        }

        // Also covers a gameTime of 0 or below, so the base layers are always drawn at the start of a
        // round.
        if (this.gameTime < 100) {
            this.drawSprite(196, 75, 61, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);
        }
    }

    void drawMainMenuButtons() {
        // Layers 6 and 7 are always drawn first; then menuIndex picks one more layer. Index 2 maps
        // to layer 35, and 3..6 map to layers 2..5.
        this.drawButton(6, 0);
        this.drawButton(7, 0);

        switch (menuIndex) {
            case 0:
                this.drawButton(0, 0);
                break;
            case 1:
                this.drawButton(1, 0);
                break;
            case 2:
                this.drawButton(35, 0);
                break;
            case 3:
                this.drawButton(2, 0);
                break;
            case 4:
                this.drawButton(3, 0);
                break;
            case 5:
                this.drawButton(4, 0);
                break;
            case 6:
                this.drawButton(5, 0);
                break;
            default:
                break;
        }

        // touch feedback animation, frames 125..127
        if (this.stateTimer <= 300 && this.cursorVisible) {
            int id;
            // Touch marker frame by stateTimer: 0..199 shows 125, 200..299 shows 126, and exactly
            // 300 shows 127. It is drawn centered at the last touch point.
            if ((this.stateTimer / 100) < 1) {
                id = 125;
            } else {
                id = 125 + this.stateTimer / 100 - 1;
            }

            this.drawSprite(id, this.touchX, this.touchY, 3, 0);
        }
    }

    /**
     * Both bounds are inclusive on each axis, so a point on the edge counts as inside.
     */
    boolean inRect(int x, int y, int x1, int y1, int x2, int y2) {
        if ((x >= x1) && (x <= x2) && (y >= y1) && (y <= y2)) {
            return true;
        } else {
            return false;
        }
    }

    void setupCardGame() {
        this.introTextIndex = 99;
        this.loadCardAssets();
        this.sound.play(16, -1);

        // Builds 8 pairs: each even slot rolls an image id from 233 to 267 (a random value mod
        // 35), and the next odd slot copies it.
        for (int i = 0; i < 16; i++) {
            this.cards[i].frame = 0;

            // 이중 카드 생성(각 카드당 두장의 같은 카드가 존재하여야 함)
            if (i % 2 != 0) {
                this.cards[i].imageId = this.cards[i - 1].imageId;
            } else {
                this.cards[i].imageId = (short) (233 + (randomRange(0, 100000) % 35));

                // Compares the new id with each earlier card and rolls again on a match. The scan
                // continues from that position rather than starting over.
                for (int j = 0; j < i; j++) {
                    if (this.cards[i].imageId == this.cards[j].imageId) {
                        this.cards[i].imageId = (short) (233 + (randomRange(0, 100000) % 35));
                    }
                }
            }

            this.cards[i].timer = 0;
            this.cards[i].status = 0;
        }

        // Shuffling swaps card contents, so x and y are assigned afterwards to place whichever
        // card now sits in each slot.
        this.shuffleCards();

        // 4x4 grid. For a 240x320 screen the column step is 240/5 + 8 = 56, giving x = 35, 91,
        // 147, 203. The row step is 230/5 + 16 = 62, giving y = 68, 130, 192, 254.
        int rowStep = ((this.screenHeight - 90) / 5) + 24 - 8;
        int nColWidth = this.screenWidth / 5 + 8;

        for (int i = 0; i < 16; i++) {
            this.cards[i].x = (short) ((i % 4) * nColWidth + 35);
            this.cards[i].y = (short) (rowStep * (i / 4) + 72 - 4);
        }

        // 17 marks both selection slots as empty, so no comparison runs until two cards are
        // picked.
        this.pickedCards[0] = 17;
        this.pickedCards[1] = 17;
        this.matchedPairs = 0;
        resetTimer();
    }

    void shuffleCards() {
        for (int i = 0; i < 16; i++) {
            // Swaps each slot with a random slot in 0..15; a slot may be swapped with itself.
            this.swapCards(this.cards[i], this.cards[this.randomRange(0, 100) % 16]);
        }
    }

    /**
     * Exchanges the contents of two cards through a temporary copy, so the array keeps its own
     * objects and only their fields move.
     */
    void swapCards(PositionState a, PositionState b) {
        PositionState c = new PositionState();
        c.copyFrom(a);
        a.copyFrom(b);
        b.copyFrom(c);
    }

    void updateCardGame() {
        switch (this.state) {
            case 0:
                this.gameTime += this.frameDelta;
                break;
            case 1:
                this.gameTime += this.frameDelta;
                break;
            case 2:
                this.stateTimer += this.frameDelta;

                // Waits 1500 ms in state 2 before play starts.
                if (this.stateTimer >= 1500) {
                    this.state = 3;
                }
                break;
            case 3:
                this.gameTime += this.frameDelta;
                this.timeLeft -= this.frameDelta;
                this.stateTimer += this.frameDelta;

                // Time-out leads to state 6, where a life is taken after a 2000 ms delay.
                if (this.timeLeft <= 0) {
                    this.state = 6;
                    this.sound.play(6, 0);

                    this.loadResultAssets();
                    this.resetTimer();
                    break;
                }

                // The 200 ms guard stops the press that entered play from pausing it at once.
                if (this.buttons[8].active && (this.stateTimer >= 200)) {
                    this.state = 4;
                    this.resetButton(8);
                    this.onPauseHook();
                }

                for (int j = 0; j < 16; j++) {
                    PositionState currCard = this.cards[j];
                    // Opening steps one frame each time timer reaches 75 (timer/5 >= 15), so a
                    // card is fully open after 5 steps, and the card is then marked open.
                    currCard.timer += this.frameLength;
                    if (currCard.status == 2) {
                        //열리는 모션..

                        if (currCard.timer / 5 >= 15 && currCard.frame != 5) {
                            currCard.frame += 1;
                            currCard.timer = 0;
                        }

                        if (currCard.frame == 5) {
                            currCard.status = 1;
                            currCard.timer = 0;
                        }
                    }

                    if (currCard.status == 3) {
                        //닫히는 모션..
                        if (currCard.timer / 5 >= 300 && currCard.frame == 5) {
                            currCard.frame -= 1;
                            currCard.timer = 0;
                        }

                        if (currCard.timer / 5 >= 15 && currCard.frame != 5) {
                            currCard.frame -= 1;
                            currCard.timer = 0;
                        }


                        if (currCard.frame == 0) {
                            currCard.status = 0;
                        }
                    }
                } //for 종료

                //두개의 카드를 비교...
                if (this.pickedCards[1] != 17) {
                    // The comparison waits until the second card has finished opening (status 1).
                    // Equal image ids mark both cards matched and add 100 points; otherwise both
                    // start closing. Both slots are then cleared to 17.
                    if (this.cards[this.pickedCards[1]].status == 1) {
                        if (this.cards[this.pickedCards[0]].imageId == this.cards[this.pickedCards[1]].imageId) {
                            this.cards[this.pickedCards[0]].status = 4;
                            this.cards[this.pickedCards[1]].status = 4;
                            this.matchedPairs++;
                            this.score += 100;
                            this.sound.play(2, 0);
                        } else {
                            this.cards[this.pickedCards[0]].status = 3;
                            this.cards[this.pickedCards[1]].status = 3;
                            this.sound.play(1, 0);
                        }

                        this.pickedCards[1] = 17;
                        this.pickedCards[0] = 17;
                    }
                }

                //컴비처리과정 .............
                if (this.matchedPairs == 8) {
                    this.matchedPairs = 9;
                    this.gameTime = 0;
                    break;
                }

                // Level clear: plays sound 30, adds 2000 points and enters state 5.
                if (this.matchedPairs == 9 && this.gameTime >= 400) {
                    this.sound.play(30, 0);
                    this.loadResultAssets();

                    this.state = 5;
                    this.score += 2000;
                    this.resetTimer();
                }

                this.updateScrollAndWeapon();
                break;
            case 4:
                this.stateTimer += this.frameDelta;

                // Buttons are checked in a fixed order after a 300 ms guard, so only the first
                // pressed one acts. Buttons 8 and 15 resume play, 16 goes to state 9, 36 to state
                // 11, and 17 to state 10.
                if (this.stateTimer >= 300 && this.buttons[8].active) {
                    this.state = 3;
                    this.onResumeHook();
                    this.resetButton(8);
                } else if (this.stateTimer >= 300 && this.buttons[15].active) {
                    this.state = 3;
                    this.onResumeHook();
                    this.resetButton(15);
                } else if (this.stateTimer >= 300 && this.buttons[16].active) {
                    this.state = 9;
                    this.resetButton(16);
                } else if (this.stateTimer >= 300 && this.buttons[36].active) {
                    this.state = 11;
                    this.resetButton(36);
                } else if (this.stateTimer >= 300 && this.buttons[17].active) {
                    this.state = 10;
                    this.resetButton(17);
                }
                break;
            case 5:
                this.stateTimer += this.frameDelta;
                // After 2000 ms the finished level's assets are released, chosen by the type in
                // column 1 of its levelData row: 3, 0 or 1.
                if (this.stateTimer >= 2000) {
                    this.resetTimer();

                    if (this.mode == 0) {
                        if (this.levelData[this.levelIndex][1] == 3) {
                            unloadTargetAssets();
                        }

                        if (this.levelData[this.levelIndex][1] == 0) {
                            unloadShootingAssets();
                        }

                        if (this.levelData[this.levelIndex][1] == 1) {
                            unloadCardAssets();
                        }

                        // In mode 0, index 50 or more ends the run: phase 20, levelIndex held at
                        // 49 and the menu entered. The return leaves state at 5.
                        if (this.levelIndex >= 50) {
                            this.phase = 20;

                            this.levelIndex = 49;
                            this.showEnding();
                            return;
                        } else {
                            if (this.levelIndex > this.maxLevel) {
                                this.maxLevel = this.levelIndex;
                            }
                        }
                    } else {
                        // In modes other than 0, the index is capped at 10 before it is advanced
                        // below.
                        if (this.levelIndex >= 11) {
                            this.levelIndex = 10;
                        }
                    }

                    if (this.mode == 1) {
                        unloadTargetAssets();
                    }


                    if (this.mode == 2) {
                        unloadCardAssets();
                    }

                    this.unloadResultAssets();

                    // Mode 0 saves, then starts the next level by its type: 0 goes to phase 17
                    // through startLevel, 1 to phase 18 through setupCardGame, 3 to phase 19 through
                    // setupTargetGame. Any other type starts nothing here. levelData needs a row at the
                    // new index.
                    if (this.mode == 0) {
                        this.saveAgentData();

                        this.levelIndex += 1;

                        switch (this.levelData[this.levelIndex][1]) {
                            case 0: {
                                this.phase = 17;
                                this.startLevel();
                            }
                            break;
                            case 1: {
                                this.phase = 18;
                                this.setupCardGame();
                            }
                            break;
                            case 3: {
                                this.phase = 19;
                                this.setupTargetGame();
                            }
                            break;
                        }
                    }

                    if (this.mode == 1) {
                        this.levelIndex += 1;
                        this.setupTargetGame();
                    }

                    if (this.mode == 2) {
                        this.levelIndex += 1;
                        this.setupCardGame();
                    }

                    // Every path that gets here restarts at state 0 with timeLeft 0.
                    this.state = 0;
                    this.timeLeft = 0;
                }
                break;
            case 6:
                this.stateTimer += this.frameDelta;

                if (this.stateTimer >= 2000) {
                    // Each time-out costs a life. Going below 0 leads to game over (state 7);
                    // otherwise the card level is dealt again with setupCardGame. For example, lives
                    // 0 becomes -1 and moves to state 7.
                    this.lives -= 1;
                    this.stateTimer = 0;

                    if (this.lives < 0) {
                        this.state = 7;
                    } else {
                        this.state = 0;
                        this.unloadResultAssets();
                        this.unloadCardAssets();
                        this.setupCardGame();
                    }
                }
                break;
            case 7:
                this.stateTimer += this.frameDelta;
                if (this.stateTimer >= 300) {
                    // Retry clears the button flag so the press is used only once, then resets
                    // points to 0 and lives to 2 and deals a new card level.
                    if (this.buttons[13].active) {
                        this.buttons[13].active = false;
                        this.state = 0;
                        this.score = 0;
                        this.lives = 2;
                        this.unloadResultAssets();
                        this.unloadCardAssets();
                        this.setupCardGame();
                    }

                    // Quit clears its flag, releases the round's assets, loads the menu images and
                    // resets the progress fields. It then sets state -1 and phase 4, adds 2000 to
                    // gameTime, and activates slot 17.
                    if (this.buttons[14].active) {
                        this.buttons[14].active = false;

                        this.unloadShootingAssets();
                        this.onResumeHook();
                        this.loadMenuImages();

                        this.levelIndex = 0;
                        this.score = 0;
                        this.lives = 2;

                        this.state = -1;
                        this.phase = 4;

                        this.resetTimer();
                        this.gameTime += 2000;
                        this.phase = 4;
                        this.loadPopupAssets();
                        this.resetButton(17);
                    }
                }
                break;
            case 9:
                this.stateTimer += this.frameDelta;
                // Button 8 returns to the pause state once 300 ms have passed.
                if (this.buttons[8].active) {
                    if (this.stateTimer >= 300) {
                        this.state = 4;
                        this.resetButton(8);
                    }
                }
                break;
            default:
                break;
        }
    }

    /*
     * Runs a timed round in which six pop-up enemies rise from fixed start points and fall back, and
     * the player must collect a target number of coins before the clock runs out. updateTargetGame is the
     * per-update state machine: it advances every timer by frameDelta, moves the enemies, ages the
     * pooled effect list, and on time-out picks a win or loss path that unloads and reloads assets and
     * moves to the next level. drawCardGame and drawTargetGame render the layered scene, the enemies, effects,
     * coin counter and a state-dependent overlay. buildFormation and initActor fill the unit arrays
     * from randomized point layouts. All randomness goes through nextSeed and randomRange.
     */
	void drawCardGame() {
		int i;

		for (i = 0; i < 8; i++) {
			// Background strips are stacked at y = 200 * i / 2, that is 0, 100, ... 700.
			drawSprite(92, 0, 200 * i / 2, 20, 0);
		}

		for (i = 0; i < 16; i++) {
			drawSprite(112 + cards[i].frame, cards[i].x, cards[i].y, 3, 0);
			if (cards[i].frame == 5) {
				// Cards of frame 5 get a second sprite drawn 4 pixels lower on top.
				drawSprite(cards[i].imageId, cards[i].x, cards[i].y + 4, 3, 0);
			}
		}
		// Highlight is placed 28 px left of and 27 px above the selected card.
		graphics.drawImage(cardCursorImage, cards[cursorIndex].x - 28,
				cards[cursorIndex].y - 27, 0);
		drawHud();
		if (state == 0 || state == 1) {
			drawStageIntro();
		} else {
			System.out.println("m_gStep++++++++++++++++++++++" + state);
			if (state == 4) {
				drawPauseMenu();
			}
			if (state == 9) {
				drawOptionsMenu();
			}
			if (state == 11) {
				drawStageBackground();
				drawPopupPanel();
				drawControlHelpPage();
			}
			if (state == 10) {
				drawStageBackground();
				drawPopupPanel();
				drawExitPrompt();
			}
		}
	}

	/**
	 * Restarts a round: assets are loaded before the sound starts, the enemies are put back idle
	 * at their start points, the effect pool is rebuilt and the clock refilled from the level
	 * table.
	 */
	void setupTargetGame() {

		introTextIndex = 99;
		loadTargetAssets();
		sound.play(16, -1);

		for (int i = 0; i < 6; i++) {
			targets[i].frame = 0;
			targets[i].velocity = 0;
			// Each enemy owns five consecutive sprite indices, 233, 238, 243 and so on, and its
			// current frame (0 to 4) is added to this base when drawn.
			targets[i].imageId = (short) (233 + i * 5);
			targets[i].timer = 0;
			targets[i].state = 0;
			targets[i].x = enemyStarts[i][0];
			targets[i].y = enemyStarts[i][1];
		}
		hitCount = 0;
		showHit = false;

		cooldown = 0;
		resetEffects();

		resetTimer();
	}

	// Takes the next free effect slot and links it in front of the active list.
	void linkNode(int sprite, int frames) {
		// A nextFree of -1 means the pool is exhausted, so the request is dropped silently.
		if (effects[effectTail].nextFree == NONE) {
			return;
		}

		short next = effects[effectTail].nextFree;
		// The list grows at effectTail and is walked back through prev; slot 0 is never visited
		// because the walks stop at node 0.
		effects[effectTail].next = next;

		effects[next].prev = (short) effectTail;

		// Positions are stored in thousandths of a pixel, taken from the last touch point, not
		// from the parameters.
		effects[next].x = touchX * 1000;
		effects[next].y = touchY * 1000;
		effects[next].sprite = (short) sprite;
		effects[next].frames = (short) frames;
		effects[next].frame = 0;
		// Lifetime is 150 per animation frame, so an effect with 4 frames lives 600.
		effects[next].life = (short) (frames * 150);
		effects[next].age = 0;
		effectTail = next;
	}

	void updateNodes() {
		int node = effectTail;

		while (node > 0) {
			effects[node].life -= frameDelta;
			effects[node].age += frameDelta;

			// Frame counts up as life drains: frames 4, life 600 gives frame 0; after 160 elapsed,
			// life 440 gives (600 - 440) / 150 = 1.
			effects[node].frame = (short) ((effects[node].frames * 150 - effects[node].life) / 150);
			if (effects[node].life <= 0 || effects[node].age >= 600) {
				// removeEffect returns the node to visit next, so the loop does not follow prev from
				// a removed slot.
				node = removeEffect(node);
				continue;
			}

			node = effects[node].prev;
		}
	}

	void drawNodes() {
		int node = effectTail;

		while (node > 0) {
			if (effects[node].frame == 1) {
				// Frame 1 is drawn 10 pixels further left than the others.
				drawSprite(effects[node].sprite + effects[node].frame,
						effects[node].x / 1000 - 10,
						effects[node].y / 1000, 33, 0);
			} else {
				drawSprite(effects[node].sprite + effects[node].frame,
						effects[node].x / 1000,
						effects[node].y / 1000, 33, 0);
			}

			node = effects[node].prev;
		}
	}

	void updateTargetGame() {
		int i;

		switch (state) {
		case 0:
			// During the intro states gameTime only serves as an elapsed counter; resetTimer zeroes
			// it.
			gameTime += frameDelta;
			break;
		case 1:
			gameTime += frameDelta;
			break;
		case 2:
			stateTimer += frameDelta;
			if (stateTimer >= 1500) {
				state = 3;
			}
			break;
		case 3:
			gameTime += frameDelta;
			timeLeft -= frameDelta;
			stateTimer += frameDelta;
			if (showHit) {
				showHitTimer += frameDelta;
			}

			// The 200 guard keeps the press that resumed play from pausing again at once.
			if (buttons[8].active && stateTimer >= 200) {
				state = 4;
				resetButton(8);
				onPauseHook();
			}
			updateNodes();
			if (timeLeft <= 0) {
				if (mode == 0) {
					// At time-out the hitCount is compared with column 4 of the current mode's
					// table: below it is a loss (state 6), otherwise a win (state 5) worth 2000
					// points.
					if (hitCount < levelData[levelIndex][4]) {
						state = 6;
						loadResultAssets();
						sound.play(6, 0);
						resetTimer();
						// This break leaves the whole switch, so on the loss frame the enemies are
						// not updated.
						break;
					} else {
						state = 5;
						loadResultAssets();
						score += 2000;
						sound.play(30, 0);
						resetTimer();
					}
				} else {
					if (hitCount < targetLevels[levelIndex][4]) {
						state = 6;
						loadResultAssets();
						sound.play(6, 0);
						resetTimer();
						break;
					} else {
						state = 5;
						loadResultAssets();
						score += 2000;
						sound.play(30, 0);
						resetTimer();
					}
				}

			}

			for (i = 0; i < 6; i++) {
				targets[i].timer += frameDelta;
				switch (targets[i].state) {
				case 0:
					if (targets[i].timer >= 200) {
						// riseOffset lies in 0..399, so the rise test needs a roll of at least 500 to 899
						// out of 0..1000, about a 50% to 10% chance per attempt; a failed roll
						// waits another 200.
						int riseOffset = randomRange(0, 2000) % 400;
						if (randomRange(0, 1000) >= riseOffset + 500) {
							if (mode > 0) {
								// Upward speed grows with the level: at levelIndex 4 in a non-zero
								// mode the roll is 800..1900, giving -80..-190; mode 0 raises the
								// cap only every 10 levels.
								targets[i].velocity = -randomRange(800,
										1700 + 50 * levelIndex) / 10;
							} else {
								targets[i].velocity = -randomRange(800,
										1700 + 100 * (levelIndex / 10)) / 10;
							}

							targets[i].state = 1;
						} else {
							targets[i].timer = 0;
						}
					}
					targets[i].frame = 0;
					break;
				case 1:
					// Movement per update is velocity scaled by targetStepTime / 1000.
					targets[i].y += targets[i].velocity * targetStepTime / 1000;
					if (targets[i].y <= enemyStarts[i][1] - 85) {
						targets[i].state = 2;
						// After rising 85 px the enemy turns round with 1.2 times the speed, for
						// example -150 becomes 180.
						targets[i].velocity = -(targets[i].velocity * 1200 / 1000);
					}
					// This growth is applied on every rising update, including the one that just
					// turned round: with targetStepTime 50 the factor is 1010 / 1000, so 150 becomes
					// 151.
					targets[i].velocity = targets[i].velocity
							* (1000 + 2 * targetStepTime / 10) / 1000;
					targets[i].frame = (short) (targets[i].timer / 200 < 100 ? 1
							: 0);
					break;
				case 2:
					targets[i].y += targets[i].velocity * targetStepTime / 1000;
					if (targets[i].y >= enemyStarts[i][1]) {
						targets[i].state = 0;
						targets[i].y = enemyStarts[i][1];
						targets[i].timer = 0;
					}
					targets[i].frame = (short) (targets[i].timer / 200 < 100 ? 1
							: 0);
					break;
				case 3:
					// State 3 holds frame 4 for 400, then drops back down at a fixed speed of 100
					// using frame 3.
					if (targets[i].timer >= 400) {
						targets[i].state = 4;
						targets[i].velocity = 100;
						targets[i].frame = 3;
					} else {
						targets[i].frame = 4;
					}
					break;
				case 4:
					targets[i].y += targets[i].velocity * targetStepTime / 1000;
					if (targets[i].y >= enemyStarts[i][1]) {
						targets[i].state = 0;
						targets[i].y = enemyStarts[i][1];
						targets[i].frame = 0;
						targets[i].timer = 0;
					}
					break;
				}
				// The bonus ends once showHitTimer reaches 200; showHitTimer only grows while
				// showHit.
				if (showHitTimer >= 200) {
					showHitTimer = 0;
					showHit = false;
				}
			}
			break;
		case 4:
			stateTimer += frameDelta;
			// Pause menu: buttons 8 and 15 resume, 16 opens options (9), 36 help (11) and 17 the
			// exit prompt (10), each only after 300 and each consuming its press.
			if (stateTimer >= 300 && buttons[8].active) {
				state = 3;
				onResumeHook();
				resetButton(8);
				break;
			}
			if (stateTimer >= 300 && buttons[15].active) {
				state = 3;
				onResumeHook();
				resetButton(15);
				break;
			}
			if (stateTimer >= 300 && buttons[16].active) {
				state = 9;
				resetButton(16);
				break;
			}
			if (stateTimer >= 300 && buttons[36].active) {
				state = 11;
				resetButton(36);
				break;
			}
			if (stateTimer >= 300 && buttons[17].active) {
				state = 10;
				resetButton(17);
				break;
			}
			break;
		case 5:
			stateTimer += frameDelta;
			if (stateTimer >= 2000) {
				resetTimer();
				if (mode == 0) {
					// Column 1 of the finished level decides which asset group is released before
					// the next one is set up.
					if (levelData[levelIndex][1] == 3) {
						unloadTargetAssets();
					}
					if (levelData[levelIndex][1] == 0) {
						unloadShootingAssets();
					}
					if (levelData[levelIndex][1] == 1) {
						unloadCardAssets();
					}
					// Mode 0 stops after level index 49 and returns to the menu; the other modes
					// clamp levelIndex to 10 before it is incremented.
					if (levelIndex >= 50) {
						phase = 20;
						levelIndex = 49;
						showEnding();
						break;
					} else {

						if (levelIndex > maxLevel) {
							maxLevel = levelIndex;
						}
					}
				} else if (levelIndex >= 11) {
					levelIndex = 10;
				}
				if (mode == 1) {
					unloadTargetAssets();
				}
				if (mode == 2) {
					unloadCardAssets();
				}
				unloadResultAssets();
				if (mode == 0) {
					saveAgentData();
					levelIndex++;
					// The kind of the next level picks both the phase and its setup routine: 0
					// gives 17 and startLevel, 1 gives 18 and setupCardGame, 3 gives 19 and
					// setupTargetGame.
					switch (levelData[levelIndex][1]) {
					case 0:
						phase = 17;
						startLevel();
						break;
					case 1:
						phase = 18;
						setupCardGame();
						break;
					case 3:
						phase = 19;
						setupTargetGame();
						break;
					}
				}
				if (mode == 1) {
					levelIndex++;
					setupTargetGame();
				}
				if (mode == 2) {
					levelIndex++;
					setupCardGame();
				}
				state = 0;
				timeLeft = 0;
			}
			break;
		case 6:
			stateTimer += frameDelta;
			if (stateTimer >= 2000) {
				// A loss costs one life after 2000; going below zero enters state 7 instead of
				// restarting.
				lives--;
				stateTimer = 0;
				if (lives < 0) {
					state = 7;
				} else {
					state = 0;
					unloadResultAssets();
					unloadTargetAssets();
					setupTargetGame();
				}
			}
			break;
		case 7:
			stateTimer += frameDelta;
			if (stateTimer >= 300) {

				// Button 13 retries with a fresh score and two lives; button 14 returns to the
				// menu with state -1 and phase 4.
				if (buttons[13].active) {
					buttons[13].active = false;
					state = 0;
					score = 0;
					lives = 2;
					unloadResultAssets();
					unloadTargetAssets();
					setupTargetGame();

				}

				if (buttons[14].active) {
					buttons[14].active = false;
					unloadShootingAssets();
					onResumeHook();
					loadMenuImages();
					levelIndex = 0;
					score = 0;
					lives = 2;
					state = -1;
					phase = 4;
					resetTimer();
					gameTime += 2000;
					phase = 4;
					loadPopupAssets();
					resetButton(17);
				}
			}
			break;
		case 9:
			stateTimer += frameDelta;
			if (buttons[8].active && stateTimer >= 300) {
				state = 4;
				resetButton(8);
			}
			break;
		}
	}

	void drawTargetGame() {
		fillScreen(0);
		int layerY = 0;
		// While the bonus runs, showHitTimer / 33 makes the layers jitter through -2, -1, 0, -1, -5,
		// 0; at 198 or 199 no case matches and the offset stays 0; without the bonus the layers
		// sit 10 px higher.
		if (showHit) {
			switch (showHitTimer / 33) {
			case 0: {
				layerY = -2;
				break;
			}
			case 1: {
				layerY = -1;
				break;
			}
			case 2: {
				layerY = 0;
				break;
			}
			case 3: {
				layerY = -1;
				break;
			}
			case 4: {
				layerY = -5;
				break;
			}
			case 5: {
				layerY = 0;
				break;
			}
			}
		} else {
			layerY = -10;
		}
		drawSprite(94, 0, layerY, 20, 0);
		layerY += 50;
		drawSprite(95, 0, layerY, 20, 0);
		layerY += 50;
		drawSprite(96, 0, layerY - 20, 20, 0);
		// Enemies are drawn between background layers, so every layer drawn afterwards covers the
		// lower part of the enemies drawn before it.
		drawSprite(targets[0].imageId + targets[0].frame, targets[0].x,
				targets[0].y, 3, 0);
		layerY += 50;
		drawSprite(97, 0, layerY - 20, 20, 0);
		drawSprite(targets[1].imageId + targets[1].frame, targets[1].x,
				targets[1].y, 3, 0);
		drawSprite(targets[2].imageId + targets[2].frame, targets[2].x,
				targets[2].y, 3, 0);
		layerY += 50;
		drawSprite(98, 0, layerY - 20, 20, 0);
		drawSprite(targets[3].imageId + targets[3].frame, targets[3].x,
				targets[3].y, 3, 0);
		layerY += 50;
		drawSprite(99, 0, layerY - 20, 20, 0);
		drawSprite(targets[4].imageId + targets[4].frame, targets[4].x,
				targets[4].y, 3, 0);
		drawSprite(targets[5].imageId + targets[5].frame, targets[5].x,
				targets[5].y, 3, 0);
		layerY += 50;
		drawSprite(100, 0, layerY - 20, 20, 0);
		layerY += 50;
		drawSprite(101, 0, layerY, 20, 0);

		short digitX = (short) (screenWidth / 2 - 25);
		if (hitCount >= 99) {
			hitCount = 99;
		}
		short hits = (short) (hitCount);
		drawNodes();
		setColor(0);
		fillRect(screenWidth / 2 - 29 - 82, 43, 63, 23);
		setColor(16777215);
		drawOutline(screenWidth / 2 - 29 - 82, 43, 63, 23);

		// coins collected, as two digits
		short hitsTens = (short) (hits / 10);
		short hitsOnes = (short) (hits % 10);
		// Coin digits start at sprite 400 - 33 = 367: 37 coins draws 370 and 374, then sprite 377
		// follows.
		drawSprite(400 + hitsTens - 33, digitX - 82, 47, 20, 0);
		// The x position advances by the width of a reference glyph, not by the width of the digit
		// just drawn.
		digitX += images[367].getWidth();
		drawSprite(400 + hitsOnes - 33, digitX - 82, 47, 20, 0);
		digitX += images[367].getWidth();
		drawSprite(377, digitX - 82, 47, 20, 0);
		digitX += images[389].getWidth();

		// coins required for the level, as two digits
		short requiredHits;
		if (mode == 0) {
			requiredHits = (short) (levelData[levelIndex][4]);
		} else {
			requiredHits = (short) targetLevels[levelIndex][4];
		}
		short requiredTens;
		requiredTens = (short) (requiredHits / 10);
		// Target digits start at sprite 379, with the tens digit capped at 9: a target of 25 draws
		// 381 then 384.
		if (requiredTens >= 10) {
			requiredTens = 9;
		}

		short requiredOnes = (short) (requiredHits % 10);

		drawSprite(379 + requiredTens, digitX - 82, 47, 20, 0);
		digitX += images[379].getWidth();
		drawSprite(379 + requiredOnes, digitX - 82, 47, 20, 0);
		digitX += images[379].getWidth();

		drawHud();
		if (state == 0 || state == 1) {
			drawStageIntro();
		} else {
			if (state == 4) {
				drawPauseMenu();
			}
			if (state == 9) {
				drawOptionsMenu();
			}
			if (state == 11) {
				drawStageBackground();
				drawPopupPanel();
				drawControlHelpPage();
			}
			if (state == 10) {
				drawStageBackground();
				drawPopupPanel();
				drawExitPrompt();
			}
		}
	}

	/**
	 * Treats weaponMask as an 8-bit mask, with power(2, i) as bit i, and moves weaponType to the next
	 * set bit going round: weaponType 6 with mask 101 binary skips 7 and lands on 0; if none of
	 * the other seven bits is set, weaponType is unchanged.
	 */
	void selectNextWeapon() {
		int weapon = weaponType;

		for (int j = 0; j < 7; j++) {
			weapon = (weapon + 1) % 8;
			if ((power(2, weapon) & weaponMask) != 0) {
				weaponType = weapon;
				break;
			}
		}
	}

	void spawnWave() {
		// Difficulty is levelIndex / 10 capped at 2, so level 17 gives 1.
		int difficulty = levelIndex / 10;
		if (difficulty > 2) {
			difficulty = 2;
		}
		clearUnits();
		buildFormation(difficulty);
	}

	void buildFormation(int difficulty) {
		PointState[] formation = new PointState[6];
		PointState offset = new PointState();
		for (int i = 0; i < formation.length; i++) {
			formation[i] = new PointState();
		}

		// With difficulty 0 this is randomRange(0, 0) % 1, always layout type 0; with 2 it is a roll
		// of 0..20 taken mod 3.
		int formationType = randomRange(0, difficulty * 10) % (difficulty + 1);
		int formationGroup = randomRange(0, 100);
		formationAllyCount = 0;
		formationLeft = 0;

		int pointCount = 0;
		switch (formationType) {
		case 0:
			pointCount = 3;
			switch (formationGroup % 2) {
			case 0:
				// Layout points are in thousandths of a pixel, so 30000 is 30 px from the group
				// origin.
				formation[0].x = 30000;
				formation[0].y = 0;
				formation[1].x = 0;
				formation[1].y = 50000;
				formation[2].x = 60000;
				formation[2].y = 50000;
				break;
			case 1:
				formation[0].x = 0;
				formation[0].y = 0;
				formation[1].x = 0;
				formation[1].y = 60000;
				formation[2].x = 60000;
				formation[2].y = 30000;
				break;
			}
			break;
		case 1:
			formationGroup %= 2;
			pointCount = 4;
			switch (formationGroup) {
			case 0:
				formation[0].x = 0;
				formation[0].y = 0;
				formation[1].x = 60000;
				formation[1].y = 0;
				formation[2].x = 0;
				formation[2].y = 60000;
				formation[3].x = 60000;
				formation[3].y = 60000;
				break;
			case 1:
				formation[0].x = 25000;
				formation[0].y = 0;
				formation[1].x = 0;
				formation[1].y = 35000;
				formation[2].x = 60000;
				formation[2].y = 35000;
				formation[3].x = 25000;
				formation[3].y = 70000;
				break;
			}
			break;
		case 2:
			pointCount = 5;
			formationGroup %= 2;
			// Type 2 always uses this single five-point layout, whatever formationGroup holds.
			switch (0) {
			case 0:
				formation[0].x = 0;
				formation[0].y = 0;
				formation[1].x = 60000;
				formation[1].y = 0;
				formation[2].x = 0;
				formation[2].y = 60000;
				formation[3].x = 60000;
				formation[3].y = 60000;
				formation[4].x = 30000;
				formation[4].y = 30000;
				break;
			}
			break;
		}

		// The group starts at x 215 or -50 px and at y 80..225 px, since 160..450 * 1000 / 2 gives
		// 80000..225000.
		offset.x = randomRange(0, 100) % 2 == 1 ? 215 : -50;
		offset.x *= 1000;
		offset.y = randomRange(160, 450) * 1000 / 2;
		int alienVariant = randomRange(0, 6);
		allyCount = 0;
		enemyCount = 0;
		int speed = randomRange(9000, 15000) / 100;
		// Base speed 90..150, less 5 per point plus the difficulty: a roll of 120 with 3 points at
		// difficulty 0 gives 105; it is negated when starting at 215.
		speed = speed - pointCount * 5 + difficulty * 1;
		if (offset.x / 1000 >= 215) {
			speed *= -1;
		}
		for (int i1 = 0; i1 < pointCount; i1++) {
			int swapIndex = randomRange(0, 10000) % pointCount;
			swapPoints(formation[i1], formation[swapIndex]);
		}

		for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
			formation[pointIndex].x += offset.x;
			formation[pointIndex].y += offset.y;
			// The first point is always an ally; each later one becomes an ally on a roll of 900
			// or more (about 10%), otherwise an enemy of variant alienVariant.
			if (pointIndex == 0) {
				initActor(allyCount, 0, 0, formation[pointIndex].x, formation[pointIndex].y,
						speed);
				playerUnits[allyCount].state = 0;
				formationAllyCount++;
				allyCount++;
			} else {
				if (randomRange(0, 1000) >= 900) {
					initActor(allyCount, 0, 0, formation[pointIndex].x,
							formation[pointIndex].y, speed);
					playerUnits[allyCount].state = 0;
					formationAllyCount++;
					allyCount++;
				} else {
					initActor(enemyCount, alienVariant, 1, formation[pointIndex].x,
							formation[pointIndex].y, speed);
					playerUnits[enemyCount].state = 0;
					enemyCount++;
					formationLeft++;
				}
				// draw four distinct keyChar values, retrying on a repeat
				int slot = 0;
				while (slot <= 3) {
					boolean unique = false;
					// Draws four different keyChar values from 49..56 for enemyUnits 0 to 3, redrawing the
					// current slot until it differs from every earlier one.
					enemyUnits[slot].keyChar = (short) (Math.abs(random.nextInt() % 8) + 49);
					if (slot == 0) {
						slot++;
						continue;
					}
					for (int i = 0; i < slot; i++) {
						if (enemyUnits[i].keyChar != enemyUnits[slot].keyChar) {
							unique = true;
						} else {
							unique = false;
							break;
						}
					}
					if (unique) {
						slot++;
					}
				}

			}
		}
		alliesLeft = 1;
		escapedCount = 0;
		cameraX2 = 0;
		waveTimer = 0;
		formationCuePlayed = false;

	}

	void initActor(int index, int variant, int side, int x, int y, int speed) {
		if (side == 0) {
			playerUnits[index].posX = x;
			playerUnits[index].posY = y;
			playerUnits[index].health = playerUnits[index].maxHealth = 20;
			playerUnits[index].state = 5;
			playerUnits[index].side = 0;
			playerUnits[index].frame = 4;
			// imageId is 175 or 181 and type follows it as 0 or 1; speedX holds speed in
			// thousandths.
			playerUnits[index].imageId = randomRange(0, 1) == 1 ? 175 : 181;
			playerUnits[index].moveType = 1;
			playerUnits[index].animTimer = (short) randomRange(0, 150);
			playerUnits[index].eventTime = 0;
			playerUnits[index].moveTimer = 0;
			playerUnits[index].moveInterval = 9999999;
			playerUnits[index].targetIndex = NONE;
			if (playerUnits[index].imageId == 175) {
				playerUnits[index].type = 0;
			} else {
				playerUnits[index].type = 1;
			}
			playerUnits[index].speedX = 1000 * speed;
			playerUnits[index].speedY = 0;
		} else {
			enemyUnits[index].posX = x;
			enemyUnits[index].posY = y;
			enemyUnits[index].state = 5;
			enemyUnits[index].side = 1;
			enemyUnits[index].frame = 0;
			// Enemy imageId uses the same 233 + 5 * variant formula that setupTargetGame uses for enemy
			// sprite bases.
			enemyUnits[index].imageId = (short) (233 + variant * 5);
			enemyUnits[index].animTimer = 0;
			enemyUnits[index].eventTime = 0;
			enemyUnits[index].moveType = 1;
			enemyUnits[index].moveTimer = 0;
			enemyUnits[index].moveInterval = 9999999;
			enemyUnits[index].wobbleAngle = 0;
			enemyUnits[index].targetIndex = NONE;
			enemyUnits[index].type = (short) variant;
			enemyUnits[index].health = enemyUnits[index].maxHealth = 20;
			enemyUnits[index].speedX = 1000 * speed;
			enemyUnits[index].speedY = 0;
		}
	}

	void swapPoints(PointState first, PointState second) {
		PointState temp = new PointState();
		temp.copyFrom(first);
		first.copyFrom(second);
		second.copyFrom(temp);
	}

	int nextSeed(int bound) {
		// Multiplies by 63641 and adds the clock, letting int overflow wrap; a negative result is
		// flipped before the modulo, and bound must be positive.
		seed = 63641 * seed + (int) System.currentTimeMillis();
		if (seed < 0) {
			seed *= -1;
		}
		return seed % bound;
	}

	int randomRange(int min, int max) {
		if (min == max) {
			return min;
		}

		// Both ends are included: randomRange(0, 2) returns nextSeed(3), one of 0, 1 or 2.
		return nextSeed(max - min + 1) + min;
	}

	void resetTimer() {
		stateTimer = 0;
		gameTime = 0;
		switch (mode) {
		case 0:
			// Column 0 in seconds becomes a countdown plus 999, so 60 gives 60999; gameTime and
			// stateTimer are zeroed as well.
			timeLeft = levelData[levelIndex][0] * 1000 + 999;
			break;
		case 1:
			timeLeft = targetLevels[levelIndex][0] * 1000 + 999;
			break;
		case 2:
			timeLeft = cardLevels[levelIndex][0] * 1000 + 999;
			break;
		}

	}

	int minOf(int first, int second) {
		// On a tie it returns first, which equals second.
		return first > second ? second : first;
	}

    /*
     * Drives the menu screens, a random power-up item and a scripted event sequence on a Java ME
     * Canvas, with all state held in plain fields that every method reads and writes. Touches reach
     * handleStartMenuTouch, which mostly records the touch point for a tap cursor, while updateStartMenus acts on
     * activated buttons only once stateTimer passes 300 and then switches phase; drawStartMenus renders
     * whichever phase is current. An item moves through item.stage 1 to 4: updateItemState advances it
     * each frame and drawItemState draws it, while drawUnits overlays units in the order
     * sortSprites leaves in drawList. Settings and the highest level reached persist as four shorts in
     * agent.dat.
     */
    /**
     * Fields are package-private and unsynchronized, shared directly by all the methods below; units
     * keep their positions in posX and posY scaled by 1000, as the centring in updateLevelScript
     * shows.
     */
    /**
     * Reads the four saved shorts into a ShortState and applies them. If agent.dat is missing it
     * first writes one from the current fields, so the read always finds the eight bytes that
     * saveAgentData produces.
     */
    void loadAgentData() {
        ShortState saved = new ShortState();
        if (!FileStore.exists("agent.dat")) {
            saveAgentData();
        }
        byte[] data = FileStore.read("agent.dat");
        saved.mode = readShort(data, 0);
        saved.maxLevel = readShort(data, 2);
        saved.volume = readShort(data, 4);
        saved.hints = readShort(data, 6);
        // Levels past 49 are clamped, so a file holding 60 restores as 49.
        if (saved.maxLevel >= 50) {
            saved.maxLevel = 49;
        }
        difficultyChoice = saved.mode;
        // hardMode is set only when the stored mode is exactly 1; any other value means normal.
        hardMode = saved.mode == 1;
        // The stored level can only raise maxLevel, so progress already made this session is never
        // lowered.
        if (maxLevel < saved.maxLevel) {
            maxLevel = saved.maxLevel;
        }
        volume = saved.volume;
        hintsEnabled = saved.hints == 1;
    }

    /**
     * Writes the settings back in the layout loadAgentData expects; mode is taken from hardMode
     * rather than difficultyChoice, so the saved mode is always 0 or 1.
     */
    void saveAgentData() {
        ShortState saved = new ShortState();
        // four shorts: mode, highest level, volume, hints
        byte[] data = new byte[8];
        saved.mode = (short) (hardMode ? 1 : 0);
        saved.maxLevel = (short) maxLevel;
        saved.volume = (short) volume;
        saved.hints = (short) (hintsEnabled ? 1 : 0);
        writeShort(data, 0, saved.mode);
        writeShort(data, 2, saved.maxLevel);
        writeShort(data, 4, saved.volume);
        writeShort(data, 6, saved.hints);
        FileStore.write("agent.dat", data);
    }

    void applyVolume() {
        // The sound volume scales linearly with volume, so volume 3 sets 90; sound 17 plays only in phase 11
        // or state 9.
        sound.setVolume(volume * 30);
        if (phase == 11 || state == 9) {
            sound.play(17, 0);
        }
    }

    /**
     * Sorts the in-use part of drawList by posY, the unit's y position scaled by 1000, so units
     * higher on screen draw first and lower ones overlap them. With no units, high is -1 and
     * nothing happens.
     */
    void sortSprites() {
        quickSortSprites(drawList, 0, enemyCount + allyCount - 1);
    }

    /**
     * In-place quicksort on posY, with the last element as pivot. left scans up to the first
     * posY at least the pivot's and right scans down to the first at most it, and the two swap
     * until they cross; the pivot then moves to left and each side is sorted recursively. With
     * posY values 3,1,2 the pivot is 2: left stops at 3, right at 1, and the swap gives 1,3,2; next,
     * left stops at 3, right at 1, they cross, and the last swap gives 1,2,3.
     */
    void quickSortSprites(StatsState[] sprites, int low, int high) {
        if (low < high) {
            int left = low - 1;
            int right = high;
            StatsState pivot = sprites[high];
            while (left < right) {
                // Bounded by high, so the scan stops at the pivot itself at the latest, because
                // the pivot always passes the test.
                while (left < high) {
                    left++;
                    if (sprites[left].posY >= pivot.posY) {
                        break;
                    }
                }
                // Bounded by low, so right cannot run below the range when every posY exceeds the
                // pivot's.
                while (right > low) {
                    right--;
                    if (sprites[right].posY <= pivot.posY) {
                        break;
                    }
                }
                if (left >= right) {
                    break;
                }
                StatsState swap = sprites[left];
                sprites[left] = sprites[right];
                sprites[right] = swap;
            }
            // Puts the pivot at the index where left stopped, splitting the range into the two
            // recursive halves.
            StatsState swap = sprites[left];
            sprites[left] = sprites[high];
            sprites[high] = swap;
            quickSortSprites(sprites, low, left - 1);
            quickSortSprites(sprites, left + 1, high);
            return;
        }
    }

    /**
     * Draws the return-to-main-menu question with yes and no beneath it. The option whose index
     * equals menuChoice takes the prompt's colour 16777215 and the other takes 16711680. Positions
     * are fixed pixel coordinates, not derived from the screen size.
     */
    void drawExitPrompt() {
        graphics.setColor(16777215);
        graphics.drawString("返回主菜单?", 77, 130, 0);
        if (menuChoice == 0) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(16711680);
        }
        graphics.drawString("是", 84, 188, 0);
        if (menuChoice == 1) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(16711680);
        }
        graphics.drawString("否", 135, 188, 0);
    }

    /**
     * Overlays each unit in drawList order: its body and health, item markers, and a badge on some
     * levels. Units with state 5 or 6 are skipped entirely. The sprite id is imageId + frame, and
     * only ids 175 to 186 or 233 to 273 are drawn; coordinates are posX and posY divided by
     * 1000.
     */
    void drawUnits() {
        for (int index = 0; index < enemyCount + allyCount; index++) {
            if (drawList[index] != null && drawList[index].state != 6 && drawList[index].state != 5) {
                int spriteId = drawList[index].imageId + drawList[index].frame;
                if (spriteId >= 233 && spriteId <= 273 || spriteId >= 175 && spriteId <= 186) {
                    int flip = drawList[index].speedX > 0 ? 0 : 2;
                    // Body and health are drawn only for state 0 to 4, but the markers below are
                    // checked for every unit that passed the id test.
                    if (drawList[index].state == 0 || drawList[index].state == 4 || drawList[index].state == 3
                            || drawList[index].state == 2 || drawList[index].state == 1) {
                        if (spriteId >= 209 && spriteId <= 232) {
                            addLogLine(debugText);
                        }
                        drawSprite(spriteId, drawList[index].posX / 1000, drawList[index].posY / 1000, 3, flip);
                        drawUnitHealth(drawList[index]);
                    }
                    // While item kind 3 is in effect, side-0 units get a frame that shows 136 for
                    // elapsed 0 to 99 of each 200 and 135 for the rest.
                    if (drawList[index].side == 0 && item.kind == 3 && item.stage == 3) {
                        drawSpriteFrame(135 + (short) (item.elapsed % 200 >= 100 ? 0 : 1), drawList[index].posX / 1000, drawList[index].posY / 1000, 600, 3);
                    }
                    // During the first 900 of item kind 1's effect, side-0 units show sprite 122
                    // + |elapsed/300 - 1|: elapsed 0 to 299 gives 123, 300 to 599 gives 122, 600
                    // to 899 gives 123, and exactly 900 gives 124.
                    if (drawList[index].side == 0 && item.kind == 1 && item.stage >= 3 && item.elapsed <= 900) {
                        short offset = (short) Math.abs(item.elapsed / 300 - 1);
                        int id = 122 + offset;
                        if (id >= 209 && id <= 232) {
                            addLogLine(debugText);
                        }
                        drawSprite(122 + offset, drawList[index].posX / 1000, drawList[index].posY / 1000, 3, 0);
                    }
                    // The unit held in hitTarget shows while hitTimer is at most 900, cycling 122,
                    // 123, 124 as its animTimer passes each multiple of 300.
                    if (hitTarget == drawList[index] && hitTimer <= 900) {
                        short offset = (short) (drawList[index].animTimer / 300 % 3);
                        int id = 122 + offset;
                        if (id >= 209 && id <= 232) {
                            addLogLine(debugText);
                        }
                        drawSprite(122 + offset, drawList[index].posX / 1000, drawList[index].posY / 1000, 3, 0);
                    }
                    // During item kind 0's effect, side-1 units with animTimer 700 or more show 271 +
                    // (animTimer - 700) / 300, so animTimer 700 gives 271 and 1000 gives 272.
                    if (drawList[index].side == 1 && item.kind == 0 && item.stage == 3
                            && (drawList[index].state == 0 || drawList[index].state == 4 || drawList[index].state == 3
                            || drawList[index].state == 2 || drawList[index].state == 1)
                            && drawList[index].animTimer >= 700) {
                        short offset = (short) ((drawList[index].animTimer - 700) / 300);
                        int id = 271 + offset;
                        if (id >= 209 && id <= 232) {
                            debugText = new StringBuffer().append("DrawUnit4 : ").append(id).toString();
                            addLogLine(debugText);
                        }
                        drawSprite(271 + offset, drawList[index].posX / 1000, drawList[index].posY / 1000, 3, 0);
                    }
                    // On levels flagged in levelData, side-0 units get a badge 10 pixels right of
                    // and 45 above their position, chosen by type 0 or 1; other types
                    // draw nothing. It appears only once formationLeft is down to 0 and stateTimer
                    // has reached 250.
                    if (levelData[levelIndex][2] == 2 && drawList[index].side == 0 && formationLeft <= 0 && stateTimer >= 250) {
                        switch (drawList[index].type) {
                            case 0:
                                drawSprite(345, (drawList[index].posX + 10000) / 1000, (drawList[index].posY - 45000) / 1000, 3, 0);
                                break;
                            case 1:
                                drawSprite(346, (drawList[index].posX + 10000) / 1000, (drawList[index].posY - 45000) / 1000, 3, 0);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    addLogLine(debugText);
                }
            }
        }
    }

    /**
     * Spawns an item at (x, y) whose kind is a random value modulo 6, with a separate icon sprite
     * for each kind, and starts stage 1 with elapsed cleared. An item already in progress is
     * overwritten.
     */
    void startRandomItem(int x, int y) {
        item.kind = (short) (randomRange(0, 3000) % 6);
        switch (item.kind) {
            case 0:
                item.imageId = 347;
                break;
            case 1:
                item.imageId = 349;
                break;
            case 2:
                item.imageId = 350;
                break;
            case 3:
                item.imageId = 351;
                break;
            case 4:
                item.imageId = 352;
                break;
            case 5:
                item.imageId = 348;
                break;
            default:
                break;
        }
        item.x = (short) x;
        item.y = (short) y;
        item.elapsed = 0;
        item.stage = 1;
    }

    /**
     * Advances the active item by one frame. Stage 1 only accumulates elapsed here. Stage 2 also
     * counts countdown down and moves to stage 3 once elapsed reaches 800; because the stage 3
     * block follows in the same call, the effect's first step runs at once with elapsed 0.
     */
    void updateItemState() {
        if (item.stage == 0) {
            return;
        }
        item.elapsed += frameDelta;
        if (item.stage == 2) {
            item.countdown -= frameDelta;
            if (item.elapsed >= 800) {
                item.stage = 3;
                item.elapsed = 0;
                // Kind 0 gives every enemy with state 0 to 3 a random animTimer from 0 to 700 in steps
                // of 100.
                if (item.kind == 0) {
                    for (int index = 0; index < enemyCount; index++) {
                        switch (enemyUnits[index].state) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                {
                                    enemyUnits[index].animTimer = randomRange(0, 100) % 8 * 100;
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                    sound.play(0, 0);
                }
            }
        }
        if (item.stage == 3) {
            switch (item.kind) {
                // Kind 0: enemies with state 0 to 3 whose animTimer has reached 700 get state 2 with
                // speedX and speedY cleared, and from 1300 their health is moved into score. At
                // elapsed 1300 every remaining health is moved the same way and the item ends; each
                // health counts once because it is zeroed as it is added.
                case 0:
                    for (int index = 0; index < enemyCount; index++) {
                        switch (enemyUnits[index].state) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                if (enemyUnits[index].animTimer >= 700) {
                                    enemyUnits[index].state = 2;
                                    enemyUnits[index].speedX = 0;
                                    enemyUnits[index].speedY = 0;
                                }
                                if (enemyUnits[index].animTimer >= 1300) {
                                    score += enemyUnits[index].health;
                                    enemyUnits[index].health = 0;
                                }
                                if (item.elapsed >= 1300) {
                                    score += enemyUnits[index].health;
                                    enemyUnits[index].health = 0;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (item.elapsed >= 1300) {
                        item.stage = 4;
                    }
                    break;
                // Kind 1 acts once: each ally's health is restored to its maxHealth value, all sounds
                // stop before sound 9 plays, and the item ends.
                case 1:
                    for (int index = 0; index < allyCount; index++) {
                        playerUnits[index].health = playerUnits[index].maxHealth;
                    }
                    sound.stopAll();
                    sound.play(9, 0);
                    item.stage = 4;
                    break;
                // Kind 2 acts once: it sets bit 0x80 in weaponMask and increments healShots,
                // skipping 0, so a value of -1 becomes 1.
                case 2:
                    weaponMask |= 0x80;
                    healShots++;
                    if (healShots == 0) {
                        healShots = 1;
                    }
                    item.stage = 4;
                    break;
                // Kind 3 lasts until elapsed 10000. On every frame it releases each ally with
                // state 3 together with the enemy whose index that ally's targetIndex holds, setting
                // both states to 0 and both links to -1. targetIndex must be a valid enemy index
                // whenever state is 3.
                case 3:
                    for (int index = 0; index < allyCount; index++) {
                        if (playerUnits[index].state == 3) {
                            playerUnits[index].state = 0;
                            enemyUnits[playerUnits[index].targetIndex].state = 0;
                            enemyUnits[playerUnits[index].targetIndex].targetIndex = NONE;
                            playerUnits[index].targetIndex = NONE;
                        }
                    }
                    if (item.elapsed >= 10000) {
                        item.stage = 4;
                    }
                    break;
                // Kinds 4 and 5 only time out here, at 10000.
                case 4:
                    if (item.elapsed >= 10000) {
                        item.stage = 4;
                    }
                    break;
                case 5:
                    if (item.elapsed >= 10000) {
                        item.stage = 4;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws the active item by stage. Stage 1 shows the icon at its spawn point, stage 2
     * alternates sprites 121 and 120 every 50 of elapsed at the same place, and stage 3 shows the
     * icon at the fixed spot (40, screenHeight - 45). Stages 0 and 4 draw nothing.
     */
    void drawItemState() {
        if (item.stage > 0) {
            switch (item.stage) {
                case 1:
                    if (item.imageId >= 209 && item.imageId <= 232) {
                        debugText = new StringBuffer().append("DrawItem1 : ").append(item.imageId).toString();
                        addLogLine(debugText);
                    }
                    drawSprite(item.imageId, item.x, item.y, 3, 0);
                    break;
                case 2:
                    {
                        short offset = (short) (item.elapsed % 100 >= 50 ? 0 : 1);
                        if (120 + offset >= 209 && 120 + offset <= 232) {
                            debugText = new StringBuffer().append("DrawItem2 : ").append(120 + offset).toString();
                            addLogLine(debugText);
                        }
                        drawSprite(120 + offset, item.x, item.y, 3, 0);
                        break;
                    }
                case 3:
                    // The stage 3 icon is steady up to 6000, then blinks with a 400 period until
                    // 8000 and a 200 period until 10000, when kinds 3 to 5 end. Kind 0 ends at
                    // 1300, so its icon is only ever shown steady.
                    if (item.elapsed <= 6000) {
                        if (item.imageId >= 209 && item.imageId <= 232) {
                            debugText = new StringBuffer().append("DrawItem3 : ").append(item.imageId).toString();
                            addLogLine(debugText);
                        }
                        drawSprite(item.imageId, 40, screenHeight - 45, 6, 0);
                        break;
                    }
                    if (item.elapsed <= 8000 && item.elapsed % 400 >= 200) {
                        if (item.imageId >= 209 && item.imageId <= 232) {
                            debugText = new StringBuffer().append("DrawItem4 : ").append(item.imageId).toString();
                            addLogLine(debugText);
                        }
                        drawSprite(item.imageId, 40, screenHeight - 45, 6, 0);
                        break;
                    }
                    if (item.elapsed <= 10000 && item.elapsed % 200 >= 100) {
                        if (item.imageId >= 209 && item.imageId <= 232) {
                            debugText = new StringBuffer().append("DrawItem5 : ").append(item.imageId).toString();
                            addLogLine(debugText);
                        }
                        drawSprite(item.imageId, 40, screenHeight - 45, 6, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts on activated menu buttons in phases 5 to 8 and advances stateTimer by frameDelta; every
     * button here is ignored until stateTimer reaches 300. Entering play unloads the menu images
     * and group B, calls checkScreenState, prepares the level, and in most branches releases the
     * button with resetButton.
     */
    void updateStartMenus() {
        stateTimer += frameDelta;
        switch (phase) {
            case 5:
                if (buttons[28].active && stateTimer >= 300) {
                    phase = 6;
                    resetButton(28);
                }
                if (buttons[29].active && stateTimer >= 300) {
                    // The level picker opens at the highest unlocked position, with levelInGroup
                    // capped at 3: maxLevel 7 gives group 2, entry 3, and maxLevel 8 gives 8 % 5 +
                    // 1 = 4, capped to 3.
                    phase = 8;
                    mode = 0;
                    resetButton(29);
                    levelGroup = maxLevel / 5 + 1;
                    levelInGroup = maxLevel % 5 + 1;
                    if (levelInGroup > 3) {
                        levelInGroup = 3;
                    }
                    checkScreenState();
                }
                if (buttons[30].active && stateTimer >= 300) {
                    // Starts play at levelIndex 0 with eventType and guideStep cleared, so
                    // updateLevelScript begins from event 0, step 0.
                    mode = 0;
                    phase = 17;
                    state = 0;
                    levelIndex = 0;
                    eventType = 0;
                    guideStep = 0;
                    unloadMenuImages();
                    unloadPopupAssets();
                    checkScreenState();
                    startLevel();
                    resetButton(30);
                }
                if (buttons[8].active && stateTimer >= 300) {
                    phase = 4;
                    checkScreenState();
                    resetButton(8);
                }
                break;
            case 6:
                if (buttons[9].active && stateTimer >= 300) {
                    phase = 17;
                    state = 0;
                    mode = 0;
                    levelIndex = 1;
                    unloadMenuImages();
                    unloadPopupAssets();
                    checkScreenState();
                    startLevel();
                    resetButton(9);
                }
                if (buttons[8].active && stateTimer >= 300) {
                    phase = 5;
                    resetButton(8);
                }
                break;
            case 7:
                // In phase 7 each branch breaks, so only one button is handled per call, in the
                // order 8, 33, 34; button 33 enters mode 1 through setupTargetGame, and button 34
                // enters mode 2 through setupCardGame.
                if (buttons[8].active && stateTimer >= 300) {
                    checkScreenState();
                    phase = 4;
                    resetButton(8);
                    break;
                }
                if (buttons[33].active && stateTimer >= 300) {
                    mode = 1;
                    resetButton(33);
                    unloadMenuImages();
                    unloadPopupAssets();
                    checkScreenState();
                    setupTargetGame();
                    phase = 19;
                    state = 0;
                    break;
                }
                if (buttons[34].active && stateTimer >= 300) {
                    mode = 2;
                    resetButton(34);
                    unloadMenuImages();
                    unloadPopupAssets();
                    checkScreenState();
                    setupCardGame();
                    phase = 18;
                    state = 0;
                }
                break;
            case 8:
                if (buttons[8].active && stateTimer >= 300) {
                    phase = 5;
                    resetButton(8);
                }
                if (buttons[29].active && stateTimer >= 300) {
                    // Converts the picker position to a level index: group 2, entry 3 gives (2 -
                    // 1) * 5 + 3 = 8.
                    levelIndex = (levelGroup - 1) * 5 + levelInGroup;
                    phase = 17;
                    state = 0;
                    unloadMenuImages();
                    unloadPopupAssets();
                    checkScreenState();
                    startLevel();
                    resetButton(29);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Renders the current menu screen, then the tap cursor. Phase 6 draws buttons 11 and 12 with
     * opposite second arguments depending on hardMode, so the two always show different states.
     */
    void drawStartMenus() {
        switch (phase) {
            case 5:
                drawSprite(390, screenWidth / 2, screenHeight / 2, 33, 0);
                drawSprite(391, screenWidth / 2, screenHeight / 2, 17, 0);
                drawButton(30, 0);
                drawButton(28, 0);
                drawButton(29, 0);
                drawCursor(canvasWidth >> 1, 148 + startMenuRow * 40);
                drawBackKeyLabel();
                break;
            case 6:
                drawSprite(390, screenWidth / 2, screenHeight / 2, 33, 0);
                drawSprite(391, screenWidth / 2, screenHeight / 2, 17, 0);
                if (hardMode) {
                    drawButton(11, 0);
                } else {
                    drawButton(11, 1);
                }
                if (hardMode) {
                    drawButton(12, 1);
                } else {
                    drawButton(12, 0);
                }
                drawButton(10, 0);
                drawButton(9, 0);
                drawBackKeyLabel();
                break;
            case 7:
                // Phase 7 draws nothing, not even the tap cursor, until both background images are
                // loaded; miniGameChoice decides which image is drawn last, with border tiles
                // drawn between the two.
                if (miniGameImages[0] != null && miniGameImages[1] != null) {
                    if (miniGameChoice == 0) {
                        graphics.drawImage(miniGameImages[1], 0, 137, 0);
                        drawOverlay(500, 168, screenHeight);
                        graphics.drawImage(miniGameImages[0], 0, 0, 0);
                    } else {
                        graphics.drawImage(miniGameImages[0], 0, 0, 0);
                        drawOverlay(500, 0, 150);
                        graphics.drawImage(miniGameImages[1], 0, 137, 0);
                    }
                    drawBackKeyLabel();
                    break;
                }
                return;
            case 8:
                drawSprite(390, screenWidth / 2, screenHeight / 2, 33, 0);
                drawSprite(391, screenWidth / 2, screenHeight / 2, 17, 0);
                drawSprite(412, screenWidth / 2, 145, 17, 0);
                // The group number is drawn as sprite 353 plus each decimal digit, one sprite
                // below 10 and two from 10 on, followed by sprite 364 and the entry digit; group
                // 12, entry 2 draws 354, 355, 364, 355.
                if (levelGroup < 10) {
                    drawSprite(353 + levelGroup, 102, 178, 3, 0);
                    drawSprite(364, 120, 178, 3, 0);
                    drawSprite(353 + levelInGroup, 137, 178, 3, 0);
                } else {
                    drawSprite(353 + levelGroup / 10, 95, 178, 3, 0);
                    drawSprite(353 + levelGroup % 10, 107, 178, 3, 0);
                    drawSprite(364, 125, 178, 3, 0);
                    drawSprite(353 + levelInGroup, 142, 178, 3, 0);
                }
                drawButton(29, 0);
                drawButton(31, 0);
                drawButton(32, 0);
                drawBackKeyLabel();
                break;
            default:
                break;
        }
        // Tap feedback is drawn at the last touch point for the first 300 of stateTimer: below 200
        // it shows 125, from 200 to 299 it shows 126, and exactly 300 shows 127.
        if (stateTimer <= 300 && cursorVisible) {
            int cursorSprite;
            if (stateTimer / 100 < 1) {
                cursorSprite = 125;
            } else {
                cursorSprite = 125 + stateTimer / 100 - 1;
            }
            drawSprite(cursorSprite, touchX, touchY, 3, 0);
        }
    }

    /**
     * Handles a touch on the menu screens. Button taps mostly play a sound and record (x, y) for
     * the tap cursor; the screen change itself happens later in updateStartMenus from
     * buttons[].active. In phase 6 the mode buttons set hardMode at once.
     */
    void handleStartMenuTouch(int x, int y) {
        switch (phase) {
            case 5:
                if (!hitButton(28, x, y) && !hitButton(30, x, y) && !hitButton(29, x, y)) {
                    break;
                }
                sound.play(28, 0);
                this.touchX = x;
                this.touchY = y;
                cursorVisible = true;
                break;
            case 6:
                if (hitButton(9, x, y)) {
                    sound.play(28, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                }
                if (hitButton(11, x, y)) {
                    hardMode = false;
                    sound.play(17, 0);
                    resetButton(11);
                }
                if (hitButton(12, x, y)) {
                    hardMode = true;
                    sound.play(17, 0);
                    resetButton(12);
                }
                break;
            case 7:
                if (hitButton(8, x, y)) {
                    stateTimer = 0;
                    sound.play(17, 0);
                    break;
                }
                // Phase 7 splits the screen: touches in the top 138 rows call hitButton for button
                // 33, and touches from y 236 down call it for button 34, both resetting levelIndex
                // to 0.
                if (inRect(x, y, 0, 0, screenWidth, 138)) {
                    sound.play(28, 0);
                    hitButton(33, 0, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                    levelIndex = 0;
                }
                if (inRect(x, y, 0, 236, screenWidth, screenHeight)) {
                    sound.play(28, 0);
                    hitButton(34, 0, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                    levelIndex = 0;
                }
                break;
            case 8:
                // Arrows 31 and 32 step levelInGroup, which wraps within 1 to 3 and carries into
                // levelGroup.
                if (hitButton(31, x, y)) {
                    sound.play(19, 0);
                    levelInGroup--;
                }
                if (hitButton(32, x, y)) {
                    sound.play(19, 0);
                    levelInGroup++;
                }
                if (levelInGroup >= 4) {
                    levelInGroup = 1;
                    levelGroup++;
                }
                if (levelInGroup == 0) {
                    levelInGroup = 3;
                    levelGroup--;
                }
                // Stepping back from group 1, entry 1 reaches group 0, which wraps to the highest
                // unlocked position, computed as in updateStartMenus.
                if (levelGroup == 0) {
                    levelGroup = maxLevel / 5 + 1;
                    levelInGroup = maxLevel % 5 + 1;
                    if (levelInGroup > 3) {
                        levelInGroup = 3;
                    }
                }
                // A position past maxLevel wraps to group 1, entry 1. With maxLevel 7, stepping
                // forward from group 2, entry 3 gives group 3, entry 1, and (3 - 1) * 5 + 0 = 10
                // exceeds 7.
                if ((levelGroup - 1) * 5 + (levelInGroup - 1) > maxLevel) {
                    levelGroup = 1;
                    levelInGroup = 1;
                }
                if (hitButton(29, x, y)) {
                    sound.play(28, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                }
                break;
            default:
                break;
        }
        // Button 8 is checked after every phase and resets stateTimer, so its 300 wait in
        // updateStartMenus starts from this tap.
        if (hitButton(8, x, y)) {
            stateTimer = 0;
            sound.play(17, 0);
        }
    }

    /**
     * Runs one step of the scripted sequence, where eventType is the event and guideStep the step
     * within it. Particular event and step pairs set up units; then guideStep climbs toward
     * guideStepLimit, and once it exceeds guideStepLimit with stateTimer at 500 or more, the next event begins
     * with its flags cleared.
     */
    void updateLevelScript() {
        // Event 36 ends the stage at once with alliesLeft 1 and timeLeft 0, skipping the step logic
        // below.
        if (eventType == 36 && guideStep == 0) {
            choiceMade = true;
            alliesLeft = 1;
            timeLeft = 0;
            checkLevelEnd();
            return;
        }
        if (eventType == 6 && guideStep == 0) {
            weaponListOpen = false;
        }
        // Event 31 pins enemy 0 at the screen centre on each call until its state becomes 6, then
        // advances the step and clears canAct.
        if (eventType == 31 && guideStep == 1) {
            enemyUnits[0].eventTime = 0;
            enemyUnits[0].posX = screenWidth * 1000 / 2;
            enemyUnits[0].posY = screenHeight * 1000 / 2;
            if (enemyUnits[0].state == 6) {
                guideStep++;
                canAct = false;
            }
        }
        // Event 34 places enemy 0 at the centre with health and maxHealth 80, and ally 0 with 50, 15
        // pixels left of and 3 below the centre; on a 240 by 320 screen the ally starts at (105,
        // 163).
        if (eventType == 34 && guideStep == 0) {
            enemyUnits[0].eventTime = 0;
            enemyUnits[0].maxHealth = 80;
            enemyUnits[0].health = 80;
            enemyUnits[0].posX = screenWidth * 1000 / 2;
            enemyUnits[0].posY = screenHeight * 1000 / 2;
            enemyUnits[0].state = 0;
            playerUnits[0].eventTime = 0;
            playerUnits[0].maxHealth = 50;
            playerUnits[0].health = 50;
            playerUnits[0].posX = screenWidth * 1000 / 2 - 15000;
            playerUnits[0].posY = screenHeight * 1000 / 2 + 3000;
        }
        if (eventType == 35 && guideStep == 0) {
            enemyUnits[0].state = 4;
        }
        if (guideStep < guideStepLimit && choiceMade) {
            advanceHint();
        }
        if (buttons[8].pressed) {
            sound.play(17, 0);
        }
        // Each call moves guideStep one step nearer guideStepLimit and restarts stateTimer, so the 500
        // wait below counts from the last step.
        if (guideStep < guideStepLimit) {
            guideStep++;
            stateTimer = 0;
        }
        if (guideStep > guideStepLimit && stateTimer >= 500) {
            eventType++;
            fadeLevel = 0;
            choiceMade = false;
            guideStep = 0;
            guideStepLimit = 100;
            guideActive = false;
            awaitingConfirm = false;
        }
    }

    /**
     * Chooses the line gap before wrapping. The threshold is the width rounded down to a multiple
     * of cellSize, times 3: width 200 with cellSize 18 gives 11 * 18 * 3 = 594, so a text wider
     * than 594 pixels uses gap 1 and starts 3 pixels higher.
     */
    void drawCaption(String text, int x, int y, int width, int height) {
        // long texts use a tighter line gap and start a little higher
        if (font.stringWidth(text) > width / cellSize * cellSize * 3) {
            lineGap = 1;
            y -= 3;
        } else {
            lineGap = 3;
        }
        drawWrappedText(text, x, y, width, height);
    }

    /*
     * A touch-driven MIDP Canvas that draws a game's menu, help pages, about page, logo and exit
     * screens, tutorial captions, and loads or frees the image groups those screens need. The integer
     * phase picks which screen updateHelpScreens, handleHelpTouch and drawHelpScreens act on. stateTimer
     * grows by frameDelta each tick and gates input: buttons count only after 300 units, and tutorial
     * choices latch only after 600. helpIndex is the current page on paged screens and wraps at both
     * ends. On each tutorial step, drawTutorialStep reads eventType and guideStep, draws the caption,
     * and commits choices through commitChoice or drawConfirmButton; advanceHint then moves to the
     * next step.
     */
	/**
	 * Does nothing while state is 5. For most events, step 0 draws nothing or only clears flags,
	 * step 1 commits the choice, and a step past the handled ones returns before any caption is
	 * drawn.
	 */
	void drawTutorialStep() {
		if (state == 5) {
			return;
		}
		switch (eventType) {
		case 17:
			switch (guideStep) {
			case 0:
				break;

			case 1:
				canAct = true;
				commitChoice();
				break;

			default:
				return;
			}
			// Every caption uses the same box: x 90, y 26, width 140, anchor 20.
			drawCaption(captions[eventType], 90, 26, 140, 20);
			break;

		case 23:
			switch (guideStep) {
			case 1:
				drawCaption(captions[eventType], 90, 26, 140, 20);
				commitChoice();
				canAct = true;
				break;

			case 0:
				drawCaption(captions[eventType], 90, 26, 140, 20);
				// Only step 0 of this event leaves the tutorial, by switching to weapon 2 and
				// setting ammo to 18.
				selectWeapon(2);
				ammo = 18;
				break;

			default:
				break;
			}
			break;

		case 6:
			switch (guideStep) {
			case 1:
				canAct = true;
				commitChoice();
				break;

			case 0:
				break;

			default:
				return;
			}
			drawCaption(captions[eventType], 90, 26, 140, 20);
			break;

		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
		case 11:
		case 13:
		case 14:
		case 15:
		case 16:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
			// Shared branch: step 2 draws the confirm button and then falls into step 1 to add the
			// caption, so both appear together.
			switch (guideStep) {
			case 0:
				break;

			case 2:
				drawConfirmButton();
				// falls through
			case 1:
				drawCaption(captions[eventType], 90, 26, 140, 20);
				break;

			default:
				return;
			}
			// These events keep canAct false for steps 0 to 2; a later step returns before
			// reaching this line.
			canAct = false;
			break;

		case 10:
			switch (guideStep) {
			case 0:
				break;

			case 1:
				canAct = true;
				commitChoice();
				break;

			default:
				return;
			}
			drawCaption(captions[eventType], 90, 26, 140, 20);
			ammo = 0;
			break;

		case 31:
			switch (guideStep) {
			case 0:
				drawCaption(captions[eventType], 90, 26, 140, 20);
				break;

			case 1:
				commitChoice();
				canAct = true;
				drawCaption(captions[eventType], 90, 26, 140, 20);
				break;

			default:
				break;
			}
			break;

		case 30:
			switch (guideStep) {
			case 1:
				break;

			case 2:
				drawConfirmButton();
				break;

			case 0:
				// Step 0 of this event switches to weapon 0 and returns, so no caption is drawn.
				selectWeapon(0);
				return;

			default:
				return;
			}
			drawCaption(captions[eventType], 90, 26, 140, 20);
			break;

		case 12:
			switch (guideStep) {
			case 0:
				break;

			case 1:
				commitChoice();
				canAct = true;
				break;

			default:
				return;
			}
			drawCaption(captions[eventType], 90, 26, 140, 20);
			break;

		case 9:
			// Fall-through chain: step 2 draws button, caption and clears canAct; step 1 draws
			// caption and clears canAct; step 0 only clears canAct.
			switch (guideStep) {
			case 2:
				drawConfirmButton();
				// falls through
			case 1:
				drawCaption(captions[eventType], 90, 26, 140, 20);
				// falls through
			case 0:
				canAct = false;
				break;

			default:
				break;
			}
			ammo = 0;
			break;

		default:
			break;
		}
	}

	/**
	 * Before stateTimer reaches 600, only guideStepLimit is synced. Example: at 450 nothing latches; at
	 * 600 sounds stop and choiceMade and guideActive are set once.
	 */
	void commitChoice() {
		if (!choiceMade && stateTimer >= 600) {
			sound.stopAll();
			choiceMade = true;
			guideActive = true;
		}
		guideStepLimit = guideStep;
	}

	/**
	 * Same 600-unit latch as commitChoice, but it sets awaitingConfirm. The blinking button appears
	 * only after the latch.
	 */
	void drawConfirmButton() {
		if (!choiceMade && stateTimer >= 600) {
			sound.stopAll();
			choiceMade = true;
			awaitingConfirm = true;
		}
		guideStepLimit = guideStep;
		// Example: gameTime 250 gives 250 % 200 = 50, below 100, so sprite 335 is drawn; gameTime 320
		// gives 120, so sprite 334.
		if (choiceMade) {
			// blinks between the two frames
			if (gameTime % 200 >= 100) {
				drawSprite(334, 190, 100, 20, 0);
			} else {
				drawSprite(335, 190, 100, 20, 0);
			}
		}
	}

	/**
	 * Restarting stateTimer here means the next step again waits the full 600 units before a
	 * choice can latch.
	 */
	void advanceHint() {
		canAct = false;
		stateTimer = 0;
		guideStep++;
		choiceMade = false;
	}

	/**
	 * Clears the screen and draws two centered sprites. From gameTime 15000 on, it adds a prompt that
	 * blinks with gameTime.
	 */
	void drawEnding() {
		fillScreen(0);
		drawSprite(93, screenWidth / 2, screenHeight / 2, 3, 0);
		drawSprite(431, screenWidth / 2, screenHeight / 2 - 65, 3, 0);
		if (gameTime >= 15000) {
			if (gameTime % 200 < 100) {
				// During the half of each 200-unit cycle where gameTime % 200 < 100, the prompt is
				// skipped, which makes it blink.
				return;
			}
			drawSprite(277, screenWidth / 2, screenHeight - 49, 3, 0);
		}
	}

	void updateEnding() {
		gameTime += frameDelta;
	}

	/**
	 * Advances stateTimer first, then checks pressed buttons for the current phase. resetButton
	 * clears each handled press so it is not acted on again on the next tick.
	 */
	void updateHelpScreens() {
		stateTimer += frameDelta;
		switch (phase) {
		case 12:
			helpIndex = 0;
			// The checks run in order, so a later one wins: if buttons 25 and 8 are both pressed,
			// phase ends as 4.
			if (buttons[25].active && stateTimer >= 300) {
				phase = 15;
				resetButton(25);
			}
			if (buttons[26].active && stateTimer >= 300) {
				phase = 14;
				resetButton(26);
			}
			if (buttons[27].active && stateTimer >= 300) {
				phase = 16;
				resetButton(27);
			}
			if (buttons[8].active && stateTimer >= 300) {
				phase = 4;
				resetButton(8);
			}
			break;

		case 14:
			if (buttons[8].active && stateTimer >= 300) {
				phase = 12;
				resetButton(8);
			}
			break;

		case 15:
			if (buttons[8].active && stateTimer >= 300) {
				phase = 12;
				resetButton(8);
			}
			break;

		case 16:
			if (buttons[8].active && stateTimer >= 300) {
				phase = 12;
				resetButton(8);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * A back tap only restarts stateTimer and plays a sound; updateHelpScreens then waits 300 units
	 * before acting on button 8.
	 */
	void handleHelpTouch(int x, int y) {

		if (hitButton(8, x, y)) {
			stateTimer = 0;
			sound.play(17, 0);
			return;
		}
		switch (phase) {
		case 12:
			// In the menu, only a tap on one of the three entries stores its position and starts
			// the feedback animation.
			if (!hitButton(25, x, y) && !hitButton(26, x, y) && !hitButton(27, x, y)) {
				break;
			}
			sound.play(28, 0);
			touchX = x;
			touchY = y;
			cursorVisible = true;
			break;
		case 14:
			final int weaponLastPage = 7;
			// left half pages back, right half pages forward
			if (inRect(x, y, 0, 0, screenWidth / 2, screenHeight)) {
				helpIndex--;
				if (helpIndex < 0)
					helpIndex = weaponLastPage;
				sound.play(20, 0);
			}
			if (inRect(x, y, screenWidth / 2, 0, screenWidth, screenHeight)) {
				helpIndex = (helpIndex +1) % (weaponLastPage + 1);
				sound.play(20, 0);
			}
			break;
		case 15:
			final int controlLastPage = 8;
			if (inRect(x, y, 0, 0, screenWidth / 2, screenHeight)) {
				helpIndex--;
				if (helpIndex < 0)
					helpIndex = controlLastPage;
				sound.play(20, 0);
			}
			if (inRect(x, y, screenWidth / 2, 0, screenWidth, screenHeight)) {
				helpIndex =(helpIndex + 1) % (controlLastPage + 1);
				sound.play(20, 0);
			}
			break;

		case 16:
			final int itemLastPage = 6;
			if (inRect(x, y, 0, 0, screenWidth / 2, screenHeight)) {
				helpIndex--;
				if (helpIndex < 0)
					helpIndex = itemLastPage;
				sound.play(20, 0);
			}
			if (inRect(x, y, screenWidth / 2, 0, screenWidth, screenHeight)) {
				helpIndex = (helpIndex +1) % (itemLastPage + 1);
				sound.play(20, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Same as drawHelpEntry except that the wrap width is 150 instead of 100. It returns what
	 * drawWrappedText returns, or 0 for any other style, and callers use it to space the next row.
	 */
	int drawWideHelpEntry(String title, String text, int x, int y, int style) {
		int result = 0;
		if (style == 0) {
			setColor(14679871);
			// Centres the 14-pixel marker on the title line: with lineHeight 18, it sits at y + 2.
			fillCircle(x, y + (lineHeight - 14) / 2, 14, 14);
			drawText(title, x + 16, y, 20);
			setColor(0xffffff);
			result = drawWrappedText(text, x, y + lineHeight + 5, 150, 20);
		}
		else if (style == 1) {
			setColor(0xffffff);
			result = drawWrappedText(text, x, y + 30 + 5, 150, 20);
		}
		else if (style == 2) {
			setColor(0xffffff);
			result = drawWrappedText(text, x, y + 32 + 5, 150, 20);
		}
		return result;
	}

	int drawHelpEntry(String title, String text, int x, int y, int style) {
		int result = 0;
		if (style == 0) {
			setColor(14679871);
			fillCircle(x, y + (lineHeight - 14) / 2, 14, 14);
			drawText(title, x + 16, y, 20);
			setColor(0xffffff);
			result = drawWrappedText(text, x, y + lineHeight + 5, 100, 20);
		}
		else if (style == 1) {
			setColor(0xffffff);
			result = drawWrappedText(text, x, y + 30 + 5, 100, 20);
		}
		else if (style == 2) {
			setColor(0xffffff);
			result = drawWrappedText(text, x, y + 32 + 5, 100, 20);
		}
		return result;
	}

	void drawControlHelpPage() {
		int prevLines = 0;
		// each row: first label index, number of labels on the page
		int pageEntries[][] = new int[][]{{0, 1}, {2, 1}, {3, 1}, {5, 1}, {6, 1}, {8, 1}, {9, 1}, {10, 1},{1,1}, {4,1}, {11, 1}, };
		final int lastPage = 10;

		// The background is loaded on first use and kept; if loading fails, the field stays null.
		if (controlHelpImage == null) {
			try {
				controlHelpImage = Image.createImage("/res/img/ui_text_help_control.png");
			}
			catch (IOException e) {
			}
		}

		graphics.drawImage(controlHelpImage, screenWidth / 2, 95, 3);
		// Each entry's y grows with the previous entry's result prevLines, so a taller wrapped entry
		// pushes the next one further down.
		for (int i = 0; i < pageEntries[helpIndex][1]; ++i)
			prevLines = drawHelpEntry(helpLabels[pageEntries[helpIndex][0]+i][0], helpLabels[pageEntries[helpIndex][0]+i][1], 75, 110 + ((lineHeight + 3)*(prevLines + 1) + 6)*i + 10, 0);
		graphics.setColor(0xffffff);
		// The indicator reads "<<1/11>>" on the first page and is centred by subtracting half its
		// string width from half of canvasWidth.
		graphics.drawString("<<" + (helpIndex + 1) + "/" + (lastPage + 1) + ">>", (canvasWidth >> 1) - (font.stringWidth("<<" + (helpIndex + 1) + "/" + (lastPage + 1) + ">>") >> 1), (canvasHeight - font.getHeight()-39), 0);
		drawBackKeyLabel();
	}

	void drawHelpScreens() {
		switch (phase) {
		case 12:
			drawMenuBackground(187);
			drawTitleItems();
			drawMainMenuButtons();
			drawOverlay(500, 0, screenHeight);
			drawSprite(390, screenWidth / 2, screenHeight / 2, 33, 0);
			drawSprite(391, screenWidth / 2, screenHeight / 2, 17 , 0);
			drawButton(25, 0);
			drawButton(26, 0);
			drawButton(27, 0);
			drawCursor(canvasWidth >> 1, 148 + itemRow * 40);
			drawBackKeyLabel();
			break;

		case 14:
			final int weaponLastPage = 7;
			// Tiles four rows of two sprites each, 100 pixels tall, at x 0 and 120, behind the
			// page.
			for (int i = 0; i < 4; i++) {
				drawSprite(421, screenWidth / 2, 95, 3, 0);
				
				drawSprite(392 + i * 2, 0, 100 * i, 20, 0);
				drawSprite(393 + i * 2, 120, 100 * i, 20, 0);
			}
			// Cuts a 90x30 strip from sprite 163 at y helpIndex * 30, so page 2 shows the strip
			// starting at y 60.
			drawSpriteRegion(163, 0, helpIndex * 30, 90, 30, 55, 110);
			drawWideHelpEntry(weaponTexts[helpIndex][0], weaponTexts[helpIndex][1], 50, 110, 1);
			graphics.setColor(0xffffff);
			graphics.drawString("<<" + (helpIndex + 1) + "/" + (weaponLastPage + 1) + ">>", (canvasWidth >> 1) - (font.stringWidth("<<" + (helpIndex + 1) + "/" + (weaponLastPage + 1) + ">>") >> 1), (canvasHeight - font.getHeight()), 0);
			drawBackKeyLabel();
			break;
		case 15: {
			final int controlLastPage = 8;
			for (int i = 0; i < 4; i++) {
				drawSprite(419, screenWidth / 2, 95, 3, 0);
				
				drawSprite(392 + i * 2, 0, 100 * i, 20, 0);
				drawSprite(393 + i * 2, 120, 100 * i, 20, 0);
			}
			
			int prevLines=0;
			// Each row holds the first label index and the count for that page; page 0 draws
			// helpLabels[0] and [1], stacked using prevLines.
			int controlPageEntries[][] = new int[][] {
					{0,2},{2,1},{3,2},{5,1},{6,2},{8,1},{9,1},{10,1},{11,1}
			};
			int i=0;
			System.out.println("m_helpPage|+++++++++"+helpIndex);
			for ( i = 0;i < controlPageEntries[helpIndex][1];i++) {
				prevLines=drawWideHelpEntry(helpLabels[controlPageEntries[helpIndex][0]+i][0], helpLabels[controlPageEntries[helpIndex][0]+i][1], 50, 110 + ((lineHeight + 3)*(prevLines + 1) + 6)*i,0);
			}

			graphics.setColor(0xffffff);
			graphics.drawString("<<" + (helpIndex + 1) + "/" + (controlLastPage + 1) + ">>", (canvasWidth >> 1) - (font.stringWidth("<<" + (helpIndex + 1) + "/" + (controlLastPage + 1) + ">>") >> 1), (canvasHeight - font.getHeight()), 0);
			drawBackKeyLabel();
			break;
		}
		case 16:
			final int itemLastPage = 6;
			for (int i = 0; i < 4; i++) {
				drawSprite(420, screenWidth / 2, 95, 3, 0);
				
				drawSprite(392 + i * 2, 0, 100 * i, 20, 0);
				drawSprite(393 + i * 2, 120, 100 * i, 20, 0);
			}
			// Same strip scheme as phase 14, but with 100x32 strips from sprite 156.
			drawSpriteRegion(156, 0, helpIndex * 32, 100, 32, 55, 110);
			drawWideHelpEntry(itemTexts[helpIndex][0], itemTexts[helpIndex][1], 50, 110, 1);
			graphics.setColor(0xffffff);
			graphics.drawString("<<" + (helpIndex + 1) + "/" + (itemLastPage + 1) + ">>", (canvasWidth >> 1) - (font.stringWidth("<<" + (helpIndex + 1) + "/" + (itemLastPage + 1) + ">>") >> 1), (canvasHeight - font.getHeight()), 0);
			drawBackKeyLabel();
			break;

		default:
			break;
		}
		// touch feedback animation, one frame per 100 time units
		if (stateTimer <= 300 && cursorVisible) {
			int frame = 0;
			// Example: stateTimer 250 gives 250 / 100 = 2, so frame 125 + 2 - 1 = 126; any value
			// below 200 gives frame 125.
			frame = stateTimer / 100 < 1 ? 125 : 125+stateTimer/100-1;
			drawSprite(frame, touchX, touchY, 3, 0);
		}

	}

	/**
	 * Draws the same tiled backdrop, a title, the six lines of aboutLines for the current page,
	 * and three sprites near the bottom-right corner, the first chosen by helpIndex and the last
	 * by lastPage.
	 */
	void drawAboutPage() {
		int lastPage = 2;
		for (int i = 0; i < 4; i++) {
			drawSprite(392 + i * 2, 0, 100 * i, 20, 0);
			drawSprite(393 + i * 2, 120, 100 * i, 20, 0);
		}
		setColor(0xffffff);
		drawText("游戏关于", (screenWidth / 2), (190 + lineHeight) / 2, 17);
		for (int i = 0; i < 6; ++i)
			graphics.drawString(aboutLines[helpIndex][i], centerX, (140 + 20 * i), 33);
		drawSprite(368 + helpIndex, screenWidth - 75, screenHeight - 55, 20, 0);
		drawSprite(378, screenWidth - 65, screenHeight - 55, 20, 0);
		drawSprite(368 + lastPage, screenWidth - 55, screenHeight - 55, 20, 0);
		int frame = 0;
		if (stateTimer <= 300 && cursorVisible) {
			frame = stateTimer / 100 < 1 ? 125 : 125+stateTimer/100-1;
			drawSprite(frame, touchX, touchY, 3, 0);
		}
		drawBackKeyLabel();
	}

	/**
	 * Loads the four icons and the center image the first time it is needed, clears to black, then
	 * draws the image centred with icon 1 at bottom-left and icon 0 at bottom-right.
	 */
	void drawMoreGamesScreen() {
		if (softKeyImages == null) {
			softKeyImages = new Image[4];
			try {
				softKeyImages[0] = Image.createImage("/res/logo/00.png");
				softKeyImages[1] = Image.createImage("/res/logo/01.png");
				softKeyImages[2] = Image.createImage("/res/logo/02.png");
				softKeyImages[3] = Image.createImage("/res/logo/03.png");
			}
			catch (IOException e) {
			}
		}
		if (exitImage == null) {
			try {
				exitImage = Image.createImage("/res/logo/exit.png");
			}
			catch (IOException e) {
			}
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		graphics.drawImage(this.exitImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
		graphics.drawImage(softKeyImages[1], 0, canvasHeight, Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawImage(softKeyImages[0], canvasWidth, canvasHeight, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Shares the lazy loading of drawMoreGamesScreen. For exitStep 0 it places the prompt text just
	 * above the center point and swaps the two corner icons compared with the logo screen.
	 */
	void drawExitConfirm() {
		if (softKeyImages == null) {
			softKeyImages = new Image[4];
			try {
				softKeyImages[0] = Image.createImage("/res/logo/00.png");
				softKeyImages[1] = Image.createImage("/res/logo/01.png");
				softKeyImages[2] = Image.createImage("/res/logo/02.png");
				softKeyImages[3] = Image.createImage("/res/logo/03.png");
			}
			catch (IOException e) {
			}
		}
		if (exitImage == null) {
			try {
				exitImage = Image.createImage("/res/logo/exit.png");
			}
			catch (IOException e) {
			}
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		if (exitStep == 0) {
			graphics.setColor(0xffffff); // 白色文字
			graphics.drawString("确定退出", centerX, centerY - 10, Graphics.HCENTER | Graphics.BOTTOM);
			graphics.drawImage(softKeyImages[0], 0, canvasHeight, Graphics.LEFT | Graphics.BOTTOM);
			graphics.drawImage(softKeyImages[1], canvasWidth, canvasHeight, Graphics.RIGHT | Graphics.BOTTOM);
		}
		else if (exitStep == 1) {
			graphics.drawImage(exitImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
			graphics.drawImage(softKeyImages[3], 0, canvasHeight, Graphics.LEFT | Graphics.BOTTOM);
			graphics.drawImage(softKeyImages[2], canvasWidth, canvasHeight, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/**
	 * Pages the about screen across 3 pages (0 to 2). A back tap restarts stateTimer and returns
	 * before any paging.
	 */
	void handleAboutTouch(int x, int y) {
		int lastPage = 2;
		if (hitButton(8, x, y)) {
			stateTimer = 0;
			sound.play(17, 0);
			return;
		}
		if (inRect(x, y, 0, 0, screenWidth / 2, screenHeight)) {
			helpIndex--;
			if (helpIndex < 0)
				helpIndex = lastPage;
			sound.play(20, 0);
		}
		if (inRect(x, y, screenWidth / 2, 0, screenWidth, screenHeight)) {
			helpIndex = (helpIndex +1) % (lastPage +1);
			sound.play(20, 0);
		}
	}

	/**
	 * Leaves for phase 4 once button 8 is pressed and 300 units have passed, resetting helpIndex
	 * so the next paged screen starts at page 0.
	 */
	void updateAboutPage() {
		stateTimer += frameDelta;
		if (buttons[8].active && stateTimer >= 300) {
			phase = 4;
			helpIndex = 0;
			resetButton(8);
		}
	}

	void loadCommonAssets() {
		this.loadImage(111);
		this.loadImage(110);
		this.loadImageRange(367, 10);
		this.loadImageRange(379, 10);
		this.loadImage(407);
		this.loadImage(411);
		this.loadImage(413);
		this.loadImage(344);
		this.loadImageRange(328, 1);
		this.loadImage(412);
		this.loadImageRange(353, 13);
		this.loadImageRange(125, 2);
		this.loadImage(277);
		// Marks that the newly loaded assets need a redraw.
		dirty = true;
	}

	/**
	 * Stage image ids come from column 3 of the levelData row for levelIndex and are passed with
	 * count 9.
	 */
	void loadCurrentStage() {
		stageImageBase = levelData[levelIndex][3];
		loadImageRange(stageImageBase, 9);
	}

	/**
	 * Re-reads levelData with the current levelIndex, so levelIndex must still be the one used
	 * when loading.
	 */
	void unloadCurrentStage() {
		stageImageBase = levelData[levelIndex][3];
		unloadImageRange(stageImageBase, 9);
	}

	void loadShootingAssets() {
		loadCurrentStage();
		loadImageRange(175, 5);
		loadImageRange(181, 5);
		loadImageRange(233, 40);
		loadImageRange(173, 1);
		loadImageRange(274, 2);
		loadImageRange(128, 3);
		loadImageRange(132, 1);
		loadImage(134);
		loadImageRange(171, 1);
		loadImageRange(409, 1);
		loadImageRange(137, 7);
		loadImage(145);
		loadImage(333);
		loadImageRange(347, 5);
		loadImageRange(336, 7);
		// A level whose column 2 is 1 needs three extra image ids; unloadShootingAssets repeats the same
		// test, so levelData and levelIndex must not change between the two calls.
		if (levelData[levelIndex][2] == 1) {
			loadImage(332);
			loadImageRange(400, 1);
			loadImageRange(334, 1);
		}
		loadImageRange(135, 1);
		loadImageRange(120, 1);
		loadImageRange(122, 2);
		loadImage(345);
		loadImage(346);
		loadImageRange(390, 1);
		loadButtonImages();
		loadImage(429);
		loadImage(402);
		loadImage(416);
		loadImage(415);
	}

	void unloadShootingAssets() {
		unloadImageRange(175, 5);
		unloadImageRange(181, 5);
		unloadImageRange(233, 40);
		unloadImageRange(173, 1);
		unloadImageRange(274, 2);
		unloadImageRange(128, 3);
		unloadImageRange(132, 1);
		unloadImage(134);
		unloadImageRange(171, 1);
		unloadImageRange(409, 1);
		unloadImageRange(137, 7);
		unloadImage(145);
		unloadCurrentStage();
		unloadImage(333);
		unloadImageRange(347, 5);
		unloadImageRange(336, 7);
		if (levelData[levelIndex][2] == 1) {
			unloadImage(332);
			unloadImageRange(400, 1);
			unloadImageRange(334, 1);
		}
		unloadImageRange(135, 1);
		unloadImageRange(120, 1);
		unloadImageRange(122, 2);
		unloadImage(345);
		unloadImage(346);
		unloadButtonImages();
		unloadImage(429);
		unloadImage(402);
		unloadImage(416);
		unloadImage(415);
	}

	void loadMenuImages() {
		loadImageRange(187, 7);
		loadImageRange(195, 7);
		loadImage(330);
		loadImage(331);
		loadImageRange(422, 5);
		loadImage(428);
		loadImage(403);
		loadImage(432);
		loadImage(203);
		loadImage(204);
		// Builds paths "/res/img/Mini00.png" and "/res/img/Mini01.png"; a failed load leaves that
		// entry null.
		for (int i = 0; i < miniGameImages.length; i++) {
			try {
				miniGameImages[i] = Image.createImage("/res/img/Mini0" + i + ".png");
			}
			catch (IOException e) {
			}
		}
		loadImageRange(392, 7);
		loadImage(419);
		loadImage(421);
		loadImage(420);
		loadImage(156);
		loadImage(163);
		loadImageRange(336, 7);
		loadImage(378);
		loadImage(430);
		loadImageRange(347, 5);
		loadImage(268);
		// Sets interrupted and starts sound 12 with second argument 1 after the images are
		// requested.
		interrupted = true;
		sound.play(12, 1);
	}

	void unloadMenuImages() {
		unloadImageRange(187, 7);
		unloadImageRange(195, 7);
		unloadImage(330);
		unloadImage(331);
		unloadImageRange(422, 5);
		unloadImage(428);
		unloadImage(403);
		unloadImage(432);
		unloadImage(203);
		unloadImage(204);
		// Drops the references so the two images can be garbage-collected.
		for (int i = 0; i < miniGameImages.length; i++) {
			miniGameImages[i] = null;
		}
		unloadImageRange(392, 7);
		unloadImage(419);
		unloadImage(421);
		unloadImage(420);
		unloadImage(156);
		unloadImage(163);
		unloadImageRange(336, 7);
		unloadImage(378);
		unloadImage(430);
		unloadImageRange(347, 5);
		unloadImage(268);
	}

	/**
	 * Loads the smaller set of interface images for screens that do not need the stage artwork.
	 */
	void loadPopupAssets() {
		loadImageRange(390, 1);
		loadButtonImages();
		loadImageRange(404, 1);
		loadImageRange(417, 1);
		loadImage(429);
		loadImage(402);
		loadImage(416);
		loadImage(415);
	}

	void unloadPopupAssets() {
		unloadImageRange(390, 1);
		unloadButtonImages();
		unloadImageRange(404, 1);
		unloadImageRange(417, 1);
		unloadImage(429);
		unloadImage(402);
		unloadImage(416);
		unloadImage(415);
	}

	void onPauseHook() {
	}

	void onResumeHook() {
	}

    /*
     * Keeps the drawing state that the game's screens share: a Graphics context assigned from outside,
     * an image cache indexed through GameConstants.resourceNames, a ten-slot debug log, and one MIDI
     * player. Each screen calls its load method on entry and its unload method on exit. Because
     * loadImage only fills empty slots, reloading an image that is still cached costs nothing. Drawing
     * helpers write through the graphics field, so that field must be set before any of them runs.
     * Positions and angles kept in thousandths (scrollOffsets, posX, posY, sine input) are divided by
     * 1000 before they become pixels or degrees.
     */
    /**
     * Builds the player only while music is null, so repeated calls keep one instance. If creation
     * fails, the exception is printed and music stays null, and the music methods then do nothing.
     */
    private void initMusic() {
		try {
			if(music == null) {
				music = Manager.createPlayer(getClass().getResourceAsStream("/res/snd/g.mid"), "audio/midi");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    
    /**
     * The argument is a volume step. The level is 25 * volumeStep, so volumeStep = 2 gives 50 and volumeStep = 4 gives 100.
     * Zero or a negative value only stops playback. The player is stopped before it is restarted,
     * and a loop count of 1 plays the tune once. MediaException is swallowed without output.
     */
    public synchronized void playMusic(int volumeStep) {
		if(volumeStep > 0){
			try {
				stopMusic();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try{
				if(music != null) {
					music.realize();
					music.prefetch();
					((VolumeControl) music.getControl("VolumeControl")).setLevel(25 * volumeStep);
					music.setLoopCount(1);
					music.start();
				}
			}catch(MediaException e){}
		}else{
			stopMusic();
		}
    }
    
    public void stopMusic() {
		try {
			if(music != null) music.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Returns null when the resource can't be read. Only IOException is caught, so any other
	 * exception reaches the caller.
	 */
	public Image loadImageFile (String filename) {
		Image image=null;
		try {
			image = Image.createImage(filename);	
			} catch (IOException ioe) { return image;
				
		}
		return image;
	}
	
	/**
	 * Ranges are inclusive of begin + length, so (112, 5) loads 112 through 117 and (233, 34)
	 * loads 233 through 267. Resetting cursorIndex makes the menu open on its first entry.
	 */
	void loadCardAssets(){
		
		loadImageRange(112, 5);
		loadImageRange(233, 34);
		loadImage(92);
		loadImageRange(390, 1);
		loadButtonImages();
		loadImage(429);
		loadImage(402);
		loadImage(416);
		loadImage(415);
		
		cardCursorImage = loadImageFile("/res/img/indexCard.png");
		
		cursorIndex = 0;
	}
	
	/**
	 * Dropping the references lets the images be collected. The next loadCardAssets reloads them,
	 * because loadImage fills only null slots.
	 */
	void unloadCardAssets(){
		unloadImageRange(112, 5);
		unloadImageRange(233, 34);
		unloadImage(92);
		unloadButtonImages();
		unloadImage(429);
		unloadImage(402);
		unloadImage(416);
		unloadImage(415);
		
		cardCursorImage = null;
	}
	
	/**
	 * (94, 7) loads 94 through 101, and (146, 1) loads 146 and 147. The button images get fresh
	 * arrays each time.
	 */
	void loadTargetAssets() {

		loadImageRange(146, 1);
		loadImageRange(94, 7);
		loadImageRange(233, 29);
		loadImageRange(390, 1);
		loadButtonImages();
		loadImage(429);
		loadImage(402);
		loadImage(416);
		loadImage(415);
	}
	
	void unloadTargetAssets() {

		unloadImageRange(146, 1);
		unloadImageRange(94, 7);
		unloadImageRange(233, 29);
		unloadButtonImages();
		unloadImage(429);
		unloadImage(402);
		unloadImage(416);
		unloadImage(415);
	}
	
	void checkSelection() {
		
		if(menuIndex == 0){
		}
		if(menuIndex == 1){
		}
	}

	void checkScreenState() {
		
		if(phase != 4 && phase == 17){
		}

		if(phase == 7){
		}
	}
	
	/**
	 * Each range of length 1 loads two images: 231 with 232, and 223 with 224.
	 */
	void loadResultAssets() {
		loadImageRange(231, 1);
		loadImageRange(223, 1);
		loadImage(406);
		loadImage(414);
		loadImage(408);
	}
	
	void unloadResultAssets() {
		unloadImageRange(231, 1);
		unloadImageRange(223, 1);
		unloadImage(406);
		unloadImage(414);
		unloadImage(408);
	}
	
	/**
	 * Loads images 118 and 119.
	 */
	void loadBriefingAssets() {
		loadImageRange(118, 1);
	}
	
	void unloadBriefingAssets() {
		unloadImageRange(118, 1);
	}
	
	void showEnding(){
		loadImage(93);
		loadImage(431);
		
		sound.play(5, 1);
	}
	
	void exitMenu(){
		unloadImage(93);
		unloadImage(431);
	}

	/**
	 * logLines needs at least 10 slots. The index wraps after slot 9, so an eleventh message
	 * overwrites slot 0.
	 */
	void addLogLine( String msg ){
		// if not debugging, then no op
		if( !logEnabled ) return;
		
		logLines[logIndex] = msg;
		logIndex = (logIndex + 1) % 10;
	}
	
		
	// draws the current debug log into the graphics context
	void drawLog(){
		// if not debugging, then no op
		if( !logEnabled ) return;

		// draw the log to screen. the most recent item is the brightest
		for( int i = 0; i < logIndex; i++ ){
			setColor( 0 );
			if( i == logIndex -1 )
				setColor( 0xff3333 );
			else
				setColor( 0x888888 );

			// Slots 0 to logIndex - 1 are drawn 15 pixels apart from y = 40. After 12 messages,
			// logIndex is 2, so only slots 0 and 1 show. The anchor flags travel through
			// drawText's last parameter.
			drawText( logLines[i], 5 , 40 + 15*i, Graphics.TOP | Graphics.LEFT );
		}
	}
	   
	/**
	 * Returns the number of lines drawn, or 0 for null text. A '|' forces a line break, and any
	 * segment wider than w is cut where its width first reaches w. The anchor argument ends up as
	 * drawString's anchor through drawText.
	 */
	int drawWrappedText( String text, int x, int y, int w, int anchor ){
		String remaining = text;
		if (text == null) return 0;
		int lines = 0;
		try {
			int stringLength = 0;
			int len = remaining.length();
			int startCompute = 0;           //크기를 계산한 문자열의 시작인덱스를 담는다. 
			int tokenIndex = -1;
			String segment = null;
			segment = remaining;
			int charCount = 0;
			boolean moreSegments = true;
			
			while(moreSegments) {
				//| 앞의 문장은 segment에, | 이후의 문장은 remaining변수에 저장함
				tokenIndex = remaining.indexOf("|");
				// With no '|' left, this is the last segment, and clearing moreSegments ends the outer loop
				// after it is drawn.
				if(tokenIndex == -1) {
					segment = remaining;
					moreSegments = false;
				}else{
					segment = remaining.substring(0, tokenIndex);
					remaining = remaining.substring(tokenIndex + 1,remaining.length());
				}
	    		//처리 : segment를 폭 w에 맞춰 줄 단위로 찍음  
	    		while(true) {
			    	stringLength = font.stringWidth(segment);
			    	charCount = 1;
			    	
			    	if( stringLength > w ){ //크기가 넘은 문장은 한글씩 다음줄로 분리한다.
			    		len = segment.length();
			    		startCompute = 0;
			    		for(charCount = 1; charCount <= len; charCount++) {
		    			 	// The search finds the first charCount whose prefix width reaches w, draws charCount -
		    			 	// 1 characters, and loops on the rest. For example, with 10-pixel
		    			 	// characters, w = 50 and "abcdefgh", charCount = 5 draws "abcd", and then
		    			 	// "efgh" (40 wide) fits on the next line.
		    			 	if(font.substringWidth(segment,startCompute, charCount) >= w) {
		    			 		drawText( segment.substring( startCompute,(charCount - 1)) , x, y, anchor);
		    			 		y += lineHeight + lineGap;
		    			 		lines++;
		    			 		segment = segment.substring((charCount - 1),len);
		    			 		break;
		    			 	}
		    			} 
			    	} else { //정상 문장은 한줄 찍음
			    		drawText( segment , x, y, anchor);
			    		
			    		y += lineHeight + lineGap;
		 			 	lines++;
		 			 	// On the last segment tokenIndex is -1, so the method returns after that
		 			 	// segment's final line. Otherwise the next '|' segment is taken.
		 			 	if(tokenIndex < 0) return lines;
		 			 	break;
			    	}
			    }
	    	}
		}catch(Exception e) {
			// Any exception is printed, and the lines counted so far are returned.
			e.printStackTrace();
		}
	    return lines;
	}
	
	/**
	 * Only enemies with state up to 4 are drawn. The sprite index is 353 + (keyChar - 48), so keyChar
	 * 50 gives 355. x is posX / 1000 - 5. y adds 4000, or 3000 when state is 1, plus half the
	 * height of image imageId (scaled by 1000) to posY, then divides by 1000.
	 */
	void drawKeyLabels(){
		for (int i=0;i<enemyCount; i++)
		{
			{
				if ( enemyUnits[i].state <= 4) {
					
					if(enemyUnits[i].state == 1){
							drawSprite(353+(enemyUnits[i].keyChar - 48), enemyUnits[i].posX/1000 -5 , (enemyUnits[i].posY + 4000 + images[ enemyUnits[i].imageId].getHeight() * 1000 / 2) / 1000, 0, 0);
					} else {
							drawSprite(353+(enemyUnits[i].keyChar - 48), enemyUnits[i].posX/1000 -5 , (enemyUnits[i].posY + 3000 + images[ enemyUnits[i].imageId].getHeight() * 1000 / 2) / 1000, 0, 0);
					}
				}
			}
		}
	}
	
	/**
	 * Multiplies base in n times, so power(10, 3) = 1000, and n <= 0 returns 1. Results beyond int
	 * range wrap.
	 */
	int power(int base, int n)
     {
         int result = 1;
         int i;
         for(i = 0; i < n; i++){
                  result *= base;
         }
         return result;
    }
	
	/**
	 * The angle is in thousandths of a degree. Quadrants fold onto the 0 to 90 table. For example,
	 * 200000 gives index 200 and returns -sineTable[20]. A negative angle is mirrored, so
	 * -30000 returns -sineTable[30].
	 */
	int sine(int angle) {
		int sign = 1;
		if(angle < 0){
			angle *= -1;
			sign = -1;
		}
		
		int index = (angle / 1000) % 360;
		int result = 0;
		
		if( index >= 0 && index <= 90) {
			result = sineTable[ index];
		} else if(index > 90 && index <= 180) {
			result =  sineTable[ 180 - index];
		} else if(index > 180 && index <= 270) {
			result = sineTable[ index - 180] * -1;
		} else if(index > 270 && index <= 360) {
			result = sineTable[ 360 - index] * -1;
		}
		
		return result*sign;
	}
	
	void quit() {
		agent.notifyDestroyed();
	}
	
	//short array 변환
	short readShort(byte[] data, int offset) {
		// Little-endian: the low byte is at offset and the high byte at offset + 1. Bytes 0x34,
		// 0x12 give 0x1234, and 0xFF, 0xFF give -1 after the short cast.
		return (short) ((data[offset + 1] & 0xFF) << 8 | (data[offset] & 0xFF));
	}
	
	void writeShort(byte[] data, int offset, int value) {
		// Writes the inverse of readShort. Only the low 16 bits of value are kept.
		data[offset + 1] = (byte)((value & 0xFF00) >> 8);
		data[offset ] = (byte)(value & 0xFF);
	}
	
	//graphics (set|fill)color, rect 를 대체하는 메쏘드
	void setColor(int color) {
		graphics.setColor(color);
	}

	void setRgb(int r, int g, int b){
		graphics.setColor(r,g,b);
	}
	
	/**
	 * Fills from the origin over screenWidth by screenHeight, so both must be set first.
	 */
	void fillScreen(int color){
		setColor(color);
		fillRect(0, 0, screenWidth,screenHeight);
	}
	/**
	 * The last argument is passed to drawString as its anchor, so callers pass Graphics anchor
	 * flags here.
	 */
	void drawText(String text,int x, int y,int anchor){
		graphics.drawString(text, x, y, anchor);
	}

	void fillRect(int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}
	
	/**
	 * A 360-degree arc fills the ellipse inside the w by h box.
	 */
	void fillCircle(int sx, int sy, int w, int h) {
		graphics.fillArc(sx, sy, w, h, 0, 360);
	}
	
	void drawOutline(int x, int y, int width, int height) {
		graphics.drawRect(x, y, width, height);
	}

	//잘린 이미지를 루프로 뿌려줌
	void drawBackgroundTiles( int firstImage){

		// Tiles are laid out half a screen wide. Images firstImage and firstImage+1 scroll by scrollOffsets[1] at y = 0,
		// and firstImage+2 through firstImage+9 scroll by scrollOffsets[0] in rows 100 pixels apart.
		int rowCount = 4;
		int rowY = 0;
		int tileWidth = screenWidth/2;
		int rowGap = 100;
		int firstRowY = 1;
		
		drawSprite(firstImage ,
				0 + scrollOffsets[1] / 1000,
				0 ,Graphics.TOP | Graphics.LEFT ,0);
		drawSprite(firstImage + 1 ,
				tileWidth + scrollOffsets[1] / 1000,
				0 ,Graphics.TOP | Graphics.LEFT ,0);

		// A second copy of the pair goes right of the first when the offset is negative, and left
		// of it otherwise, so the scrolled gap stays covered. For example, with screenWidth 240
		// and scrollOffsets[1] = -50000, the tiles land at -50, 70, 190 and 310.
		if( scrollOffsets[1] < 0)
		{
			drawSprite(firstImage ,
					tileWidth * 2 + scrollOffsets[1] / 1000,
					0 ,Graphics.TOP | Graphics.LEFT ,0);
			drawSprite(firstImage + 1,
					tileWidth * 3 + scrollOffsets[1] / 1000,
					0 ,Graphics.TOP | Graphics.LEFT ,0);
		}
		else
		{
			drawSprite(firstImage ,
					- tileWidth * 2 + scrollOffsets[1] / 1000,
					0 ,Graphics.TOP | Graphics.LEFT ,0);
			drawSprite(firstImage + 1,
					- tileWidth + scrollOffsets[1] / 1000,
					0 , Graphics.TOP | Graphics.LEFT ,0);
		}

		for(int j = 0;j < rowCount;j++)
		{		
		    rowY = j*rowGap;
		    
			if(j == 0)
			{
				firstRowY = 100;				
				
				drawSprite(firstImage + (j+1)*2 ,
						0 + scrollOffsets[0] / 1000,
						100 , 36,0);
				drawSprite(firstImage + 1 + (j+1)*2,
						tileWidth + scrollOffsets[0] / 1000,
						100,36,0);

				if( scrollOffsets[0] < 0)
				{
					drawSprite(firstImage + (j+1)*2,
							tileWidth * 2 + scrollOffsets[0] / 1000,
							100,36,0);
					drawSprite(firstImage + 1 + (j+1)*2,
							tileWidth * 3 + scrollOffsets[0] / 1000,
							100,36,0);
				}
				else
				{
					drawSprite(firstImage + (j+1)*2,
							- tileWidth * 2 + scrollOffsets[0] / 1000,
							firstRowY, 36,0);
					drawSprite(firstImage + 1 + (j+1)*2,
							- tileWidth + scrollOffsets[0] / 1000,
							firstRowY, 36,0);
				}
			}
			else
			{				
				drawSprite(firstImage + (j+1)*2,
						0 + scrollOffsets[0] / 1000,
						rowY, Graphics.TOP | Graphics.LEFT ,0);
				drawSprite(firstImage + 1 + (j+1)*2,
						tileWidth + scrollOffsets[0] / 1000,
						rowY, Graphics.TOP | Graphics.LEFT ,0);

				if( scrollOffsets[0] < 0)
				{
					drawSprite(firstImage + (j+1)*2,
							tileWidth * 2 + scrollOffsets[0] / 1000,
							rowY, Graphics.TOP | Graphics.LEFT ,0);
					drawSprite(firstImage + 1 + (j+1)*2,
							tileWidth * 3 + scrollOffsets[0] / 1000,
							rowY, Graphics.TOP | Graphics.LEFT ,0);
				}
				else
				{
					drawSprite(firstImage + (j+1)*2,
							- tileWidth * 2 + scrollOffsets[0] / 1000,
							rowY, Graphics.TOP | Graphics.LEFT ,0);
					drawSprite(firstImage + 1 + (j+1)*2,
							- tileWidth + scrollOffsets[0] / 1000,
							rowY, Graphics.TOP | Graphics.LEFT ,0);
				}
			}
		}
	}
	
	/**
	 * Draws four rows of image pairs, 100 pixels apart, at x = 0 and x = 120. Rows start at y =
	 * -23, or at y = -11 when firstImage is 102. Images firstImage through firstImage+7 are used.
	 */
	void drawMenuBackground( int firstImage){

		int rowCount = 4;
		int rowOffset = 0;
		int startY = -23;
		int rowGap = 100;

		if (firstImage == 102)
			startY = -11;

		for(int j = 0;j < rowCount;j++)
		{
			rowOffset = j*rowGap;
			
			drawSprite(firstImage + j*2,
					0,
					startY + rowOffset, Graphics.TOP | Graphics.LEFT ,0);
			drawSprite(firstImage + 1 + j*2,
					120,
					startY + rowOffset, Graphics.TOP | Graphics.LEFT ,0);
		}
	}
	/**
	 * A failed load is printed and leaves the slot null, and drawSprite then skips that slot.
	 */
	void loadImage(int index) {
		try {
			if (images[index] == null){
				images[index] = Image.createImage("/res/img/" + GameConstants.resourceNames[index] + ".png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Loads length + 1 images, from begin through begin + length inclusive.
	 */
	void loadImageRange(int begin, int length) {
	
		for(int i = begin; i < (begin + length + 1); i++) {
			loadImage(i);
		}
	}
	void unloadImageRange(int begin, int length) {
		for(int i = begin; i < (begin + length + 1); i++) {
			unloadImage(i);
		}
	}

	void unloadImage(int index) {
		if (images[index] != null) {
			images[index] = null;
		}
	}
			
	void drawImageRegion(Image image, int x, int y, int w, int h, int transform, int dst_x, int dst_y, int anchor) {
		graphics.drawRegion(image, x, y, w, h,  transform, dst_x, dst_y, anchor);
	}
	
	/**
	 * Unloaded slots and images exactly 1x1 are never drawn. Out-of-range indices go to the debug
	 * log instead. The whole image is drawn with the given transform and anchor.
	 */
	void drawSprite(int index, int dst_x, int dst_y, int anchor, int transform) {
	
		if (images[index] == null) {
			return;
		}
	
		try {
			if (index < 0 || index > imageCount) {
				debugText = "DrawImage overflow Err : " + index;
				addLogLine(debugText);
				return;
			}
			
			if(images[index].getWidth() == 1 && images[index].getHeight() == 1) return;
			
			if (transform == 0) transform = 0;
			
			if(index >= 0 && index < imageCount) drawImageRegion(images[index], 0, 0, images[index].getWidth(), images[index].getHeight(), transform, dst_x, dst_y, anchor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the w by h region at (x, y) with no transform, anchored top-left.
	 */
	void drawSpriteRegion(int index, int x, int y, int w, int h, int dst_x, int dst_y) {
		
		try {
			if (index < 0 || index > imageCount) {
				debugText = "DrawImage overflow Err : " + index;
				addLogLine(debugText);
				return;
			}
			if(images[index].getWidth() == 1 && images[index].getHeight() == 1) return;
			
			if(index >= 0 && index < imageCount)drawImageRegion(images[index], x, y, w, h, 0, dst_x, dst_y, Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void drawSpriteFrame(int index, int dst_x, int dst_y, int method, int flip) {
		drawSprite(index, dst_x, dst_y, flip, flip);
	}
	
	/**
	 * Draws image 110 every 4 pixels, from fromY to toY + 4, so fromY = 0 and toY = 8 give 0,
	 * 4, 8 and 12. When toY is the screen height, one extra tile at screenHeight - 3 covers the
	 * bottom edge.
	 */
	void drawOverlay(int y, int fromY, int toY) {
		for(int i = fromY; i <= (toY + 4);) {
			drawSprite(110, 0, i, Graphics.TOP | Graphics.LEFT,0);
			i += 4;
		}
		
		if(toY == screenHeight) drawSprite(110, 0, screenHeight - 3, Graphics.TOP | Graphics.LEFT,0);
	}
	
	public void drawCursor(int x,int y){
		graphics.setColor(0xff0000);
		// An anchor of 0 is treated as TOP | LEFT by drawImage. The color set just before has no
		// effect on image drawing.
		graphics.drawImage(cursorImage, x, y, 0);
	}
	
	/**
	 * Clears the touch and selection counters together.
	 */
	public void resetMenuRows(){
		startMenuRow = 0; 
		itemRow = 0;
		miniGameChoice = 0;
		optionRow = 0;
		pauseMenuRow = 0;
	}
	
	/**
	 * Each call takes digitPair as the pair to draw from and returns one character code: '1' or '2',
	 * then '3' or '4', then '5' or '6', then '7' or '8'. Math.abs turns -1 into 1, so only 0 or 1
	 * is added.
	 */
	public int nextRandomDigit(){
	  int digit = 0;
	  switch(digitPair){
	    case 0:
	      digit =  Math.abs(random.nextInt() % 2) + '1';
	      break;
	    case 1:
	      digit =  (Math.abs(random.nextInt() % 2) + '3');
	      break;
	    case 2:
	      digit =  (Math.abs(random.nextInt() % 2) + '5');
	      break;
	    case 3:
	      digit =  (Math.abs(random.nextInt() % 2) + '7');
	      break;
	  }
	  // digitPair cycles 0 to 3. A value outside that range returns 0 and resets only once it
	  // exceeds 3.
	  digitPair++;
	  if(digitPair>3) digitPair = 0;
	  return digit;
	}
	
	/**
	 * Fresh arrays are created on each call, so this works after unloadButtonImages has nulled
	 * them. Missing files leave null entries.
	 */
	public void loadButtonImages() {
		optionImages = new Image[6];
		volumeImages = new Image[4];
		vibrationImages = new Image[2];
		difficultyImages = new Image[2];
		
		for(int i=0;i<optionImages.length;i++) {
			optionImages[i] = loadImageFile("/res/img/option0" + i + ".png");			
		}
		
		for(int i=0;i<volumeImages.length;i++) {
			volumeImages[i] = loadImageFile("/res/img/sound" + i + ".png");
		}
		for(int i=0;i<vibrationImages.length;i++) {
			vibrationImages[i] = loadImageFile("/res/img/vib" + i + ".png");
		}
		difficultyImages[0] = loadImageFile("/res/img/ui_text_easy_01.png");
		difficultyImages[1] = loadImageFile("/res/img/ui_text_hard_01.png");
	}
			
	/**
	 * After this runs, the four arrays are null until loadButtonImages runs again, so any access
	 * in between throws NullPointerException.
	 */
	public void unloadButtonImages() {
		for(int i=0;i<optionImages.length;i++) {
			optionImages[i] = null;			
		}
		
		for(int i=0;i<volumeImages.length;i++) {
			volumeImages[i] = null;
		}
		for(int i=0;i<vibrationImages.length;i++) {
			vibrationImages[i] = null;
		}
		
		for(int i=0;i<difficultyImages.length;i++) {			
			difficultyImages[i] = null;
		}
		
		
		
		optionImages = null;
		volumeImages = null;
		vibrationImages = null;		
		difficultyImages = null;		
	}
	
	public void drawBackKeyLabel() {
		// Draws backLabelImage with its bottom-right corner at (canvasWidth, canvasHeight).
		graphics.drawImage(backLabelImage,canvasWidth, canvasHeight , Graphics.BOTTOM | Graphics.RIGHT);		
	}
	
	public void drawMenuKeyLabel() {
		// Draws footerImage anchored bottom-left, 2 pixels above canvasHeight.
		graphics.drawImage(footerImage,0, canvasHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
	}}
