/*
 * Drives the menu screens, a random power-up item and a scripted event sequence on a Java ME
 * Canvas, with all state held in plain fields that every method reads and writes. Touches reach
 * handlePress, which mostly records the touch point for a tap cursor, while advanceStage3 acts on
 * activated buttons only once stateTimer passes 300 and then switches phase; drawStage renders
 * whichever phase is current. An item moves through hero.stage 1 to 4: updateItemState advances it
 * each frame and drawItemState draws it, while drawSpriteEffects overlays units in the order
 * sortSprites leaves in drawList. Settings and the highest level reached persist as four shorts in
 * agent.dat.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Fields are package-private and unsynchronized, shared directly by all the methods below; units
 * keep their positions in score and timer scaled by 1000, as the centring in updateLevelScript
 * shows.
 */
public class GameCanvas extends Canvas implements Runnable {

    public static final byte NONE = -1;

    // ── Session state ──────────────────────────────────────────────────────────
    int frame;
    /**
     * Row of the main-menu highlight; drawStage places the cursor at y = 148 + 40 per row.
     */
    int menuRow;
    /**
     * Chooses which of backgroundImages is drawn last in phase 7, and so lies on top.
     */
    int backgroundIndex;
    int agentMode;
    int offsetY;
    /**
     * Both entries must be loaded before phase 7 draws anything.
     */
    Image[] backgroundImages = new Image[2];
    Image[] spriteImages = new Image[6];
    AgentA agent;

    // ── Rendering ──────────────────────────────────────────────────────────────
    SoundManager blackboard = null;
    Graphics graphics = null;
    Font font = null;

    /**
     * Spacing between wrapped text lines; drawWrappedText sets it to 1 for long texts and 3
     * otherwise, and it keeps that value after the call.
     */
    int lineGap = 3;
    /**
     * Grid width used by drawWrappedText to round the wrap width down.
     */
    int cellSize = 18;
    int screenWidth2;
    int screenHeight2;
    int screenWidth;
    int screenHeight;

    final int screenHeight3;

    // ── Loop timing ────────────────────────────────────────────────────────────
    int frameDelta;
    boolean paused;

    /**
     * Rows are indexed by levelIndex; a 2 in column 2 enables the unit badges in
     * drawSpriteEffects.
     */
    public final int[][] levelData;

    public final int[][] entryTable;
    int[] counters;
    int timeLeft;
    /**
     * Counts up from zero after each screen change or script step; menu buttons are ignored until
     * it reaches 300, and the tap cursor is drawn only while it is at most 300.
     */
    int stateTimer;
    /**
     * Current screen: 5 to 8 are the menu screens handled here, and 17, 18 and 19 are the play
     * modes entered from them.
     */
    int phase;
    int state;
    int eventType;
    /**
     * Step within the current eventType; it climbs toward cursor by one per call of
     * updateLevelScript.
     */
    int hintCount;
    /**
     * Upper bound for hintCount, reset to 100 whenever a new eventType starts.
     */
    int cursor;
    int levelIndex;
    /**
     * Bit 0x80 is set by item kind 2.
     */
    int counter;
    int freeHead;
    int touchX;
    int touchY;

    int bossHp;
    int blinkTimer;
    int score2;
    boolean hasTarget;
    int currentStage;
    Unit[] playerUnits;
    Unit[] enemyUnits;
    int allyCount;
    int enemyCount;

    boolean finished;
    int animationPhase;
    int coins;
    int cooldown;
    int formationOffset;
    boolean hardMode;
    /**
     * Highest level reached; loadAgentData caps it at 49 and only ever raises it, and the level
     * picker never lets a choice go past it.
     */
    int maxLevel;
    /**
     * Volume setting; queueWait passes alpha * 30 to the sound manager.
     */
    int alpha;
    boolean hintsEnabled;
    boolean boardReady;
    boolean comboActive;
    boolean canAct;
    /**
     * Units to draw, with the first enemyCount + allyCount entries in use, kept sorted by timer.
     */
    Unit[] drawList;
    int fadeLevel;
    boolean choiceMade;
    String debugText;
    /**
     * Item state: stage 0 idle, 1 shown at its spawn point, 2 an activation lasting 800, 3 the
     * effect, 4 finished.
     */
    TimerState hero;
    FlagState[] buttons;
    boolean cursorVisible;
    /**
     * Level picker position: levelGroup counts groups of five levels and deathCount the entry
     * within a group, kept between 1 and 3.
     */
    int levelGroup;
    int deathCount;
    Unit player;

    int cursorRow;
    int mode;
    int autoFireTimer;
    public static int frameRate;
    int menuChoice;
    public String[] labels2;
    public String[] labels3;
    int voidCounter;
    public String[] captions;
    public String[][] helpLabels;
    public String[][] hintTexts;
    Image background;
    Player music;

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
        saved.level = readShort(data, 2);
        saved.volume = readShort(data, 4);
        saved.hints = readShort(data, 6);
        // Levels past 49 are clamped, so a file holding 60 restores as 49.
        if (saved.level >= 50) {
            saved.level = 49;
        }
        agentMode = saved.mode;
        // hardMode is set only when the stored mode is exactly 1; any other value means normal.
        hardMode = saved.mode == 1;
        // The stored level can only raise maxLevel, so progress already made this session is never
        // lowered.
        if (maxLevel < saved.level) {
            maxLevel = saved.level;
        }
        alpha = saved.volume;
        hintsEnabled = saved.hints == 1;
    }

    /**
     * Writes the settings back in the layout loadAgentData expects; mode is taken from hardMode
     * rather than agentMode, so the saved mode is always 0 or 1.
     */
    void saveAgentData() {
        ShortState saved = new ShortState();
        // four shorts: mode, highest level, volume, hints
        byte[] data = new byte[8];
        saved.mode = (short) (hardMode ? 1 : 0);
        saved.level = (short) maxLevel;
        saved.volume = (short) alpha;
        saved.hints = (short) (hintsEnabled ? 1 : 0);
        writeShort(data, 0, saved.mode);
        writeShort(data, 2, saved.level);
        writeShort(data, 4, saved.volume);
        writeShort(data, 6, saved.hints);
        FileStore.write("agent.dat", data);
    }

    void queueWait() {
        // Volume scales linearly with alpha, so alpha 3 sets 90; sound 17 plays only in phase 11
        // or state 9.
        blackboard.setVolume(alpha * 30);
        if (phase == 11 || state == 9) {
            blackboard.play(17, 0);
        }
    }

    /**
     * Sorts the in-use part of drawList by timer, the unit's y position scaled by 1000, so units
     * higher on screen draw first and lower ones overlap them. With no units, high is -1 and
     * nothing happens.
     */
    void sortSprites() {
        quickSortSprites(drawList, 0, enemyCount + allyCount - 1);
    }

    /**
     * In-place quicksort on timer, with the last element as pivot. left scans up to the first
     * timer at least the pivot's and right scans down to the first at most it, and the two swap
     * until they cross; the pivot then moves to left and each side is sorted recursively. With
     * timers 3,1,2 the pivot is 2: left stops at 3, right at 1, and the swap gives 1,3,2; next,
     * left stops at 3, right at 1, they cross, and the last swap gives 1,2,3.
     */
    void quickSortSprites(Unit[] sprites, int low, int high) {
        if (low < high) {
            int left = low - 1;
            int right = high;
            Unit pivot = sprites[high];
            while (left < right) {
                // Bounded by high, so the scan stops at the pivot itself at the latest, because
                // the pivot always passes the test.
                while (left < high) {
                    left++;
                    if (sprites[left].timer >= pivot.timer) {
                        break;
                    }
                }
                // Bounded by low, so right cannot run below the range when every timer exceeds the
                // pivot's.
                while (right > low) {
                    right--;
                    if (sprites[right].timer <= pivot.timer) {
                        break;
                    }
                }
                if (left >= right) {
                    break;
                }
                Unit swap = sprites[left];
                sprites[left] = sprites[right];
                sprites[right] = swap;
            }
            // Puts the pivot at the index where left stopped, splitting the range into the two
            // recursive halves.
            Unit swap = sprites[left];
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
     * levels. Units with reload 5 or 6 are skipped entirely. The sprite id is hp + accuracy, and
     * only ids 175 to 186 or 233 to 273 are drawn; coordinates are score and timer divided by
     * 1000.
     */
    void drawSpriteEffects() {
        int step = 2;
        for (int index = 0; index < enemyCount + allyCount; index++) {
            if (drawList[index] != null && drawList[index].reload != 6 && drawList[index].reload != 5) {
                int spriteId = drawList[index].hp + drawList[index].accuracy;
                if (spriteId >= 233 && spriteId <= 273 || spriteId >= 175 && spriteId <= 186) {
                    int flip = drawList[index].level > 0 ? 0 : 2;
                    // Body and health are drawn only for reload 0 to 4, but the markers below are
                    // checked for every unit that passed the id test.
                    if (drawList[index].reload == 0 || drawList[index].reload == 4 || drawList[index].reload == 3
                            || drawList[index].reload == 2 || drawList[index].reload == 1) {
                        if (spriteId >= 209 && spriteId <= 232) {
                            addLogLine(debugText);
                        }
                        drawSprite(spriteId, drawList[index].score / 1000, drawList[index].timer / 1000, 3, flip);
                        drawEnemyHealth(drawList[index]);
                    }
                    // While item kind 3 is in effect, range-0 units get a frame that shows 136 for
                    // elapsed 0 to 99 of each 200 and 135 for the rest.
                    if (drawList[index].range == 0 && hero.kind == 3 && hero.stage == 3) {
                        drawSpriteFrame(135 + (short) (hero.elapsed % 200 >= 100 ? 0 : 1), drawList[index].score / 1000, drawList[index].timer / 1000, 600, 3);
                    }
                    // During the first 900 of item kind 1's effect, range-0 units show sprite 122
                    // + |elapsed/300 - 1|: elapsed 0 to 299 gives 123, 300 to 599 gives 122, 600
                    // to 899 gives 123, and exactly 900 gives 124.
                    if (drawList[index].range == 0 && hero.kind == 1 && hero.stage >= 3 && hero.elapsed <= 900) {
                        short offset = (short) Math.abs(hero.elapsed / 300 - 1);
                        int id = 122 + offset;
                        if (id >= 209 && id <= 232) {
                            addLogLine(debugText);
                        }
                        drawSprite(122 + offset, drawList[index].score / 1000, drawList[index].timer / 1000, 3, 0);
                    }
                    // The unit held in player shows while cursorRow is at most 900, cycling 122,
                    // 123, 124 as its cost passes each multiple of 300.
                    if (player == drawList[index] && cursorRow <= 900) {
                        short offset = (short) (drawList[index].cost / 300 % 3);
                        int id = 122 + offset;
                        if (id >= 209 && id <= 232) {
                            addLogLine(debugText);
                        }
                        drawSprite(122 + offset, drawList[index].score / 1000, drawList[index].timer / 1000, 3, 0);
                    }
                    // During item kind 0's effect, range-1 units with cost 700 or more show 271 +
                    // (cost - 700) / 300, so cost 700 gives 271 and 1000 gives 272.
                    if (drawList[index].range == 1 && hero.kind == 0 && hero.stage == 3
                            && (drawList[index].reload == 0 || drawList[index].reload == 4 || drawList[index].reload == 3
                            || drawList[index].reload == 2 || drawList[index].reload == 1)
                            && drawList[index].cost >= 700) {
                        short offset = (short) ((drawList[index].cost - 700) / 300);
                        int id = 271 + offset;
                        if (id >= 209 && id <= 232) {
                            debugText = new StringBuffer().append("DrawUnit4 : ").append(id).toString();
                            addLogLine(debugText);
                        }
                        drawSprite(271 + offset, drawList[index].score / 1000, drawList[index].timer / 1000, 3, 0);
                    }
                    // On levels flagged in levelData, range-0 units get a badge 10 pixels right of
                    // and 45 above their position, chosen by multiplier 0 or 1; other multipliers
                    // draw nothing. It appears only once blinkTimer is down to 0 and stateTimer
                    // has reached 250.
                    if (levelData[levelIndex][2] == 2 && drawList[index].range == 0 && blinkTimer <= 0 && stateTimer >= 250) {
                        switch (drawList[index].multiplier) {
                            case 0:
                                drawSprite(345, (drawList[index].score + 10000) / 1000, (drawList[index].timer - 45000) / 1000, 3, 0);
                                break;
                            case 1:
                                drawSprite(346, (drawList[index].score + 10000) / 1000, (drawList[index].timer - 45000) / 1000, 3, 0);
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
        hero.kind = (short) (randomRange(0, 3000) % 6);
        switch (hero.kind) {
            case 0:
                hero.spriteId = 347;
                break;
            case 1:
                hero.spriteId = 349;
                break;
            case 2:
                hero.spriteId = 350;
                break;
            case 3:
                hero.spriteId = 351;
                break;
            case 4:
                hero.spriteId = 352;
                break;
            case 5:
                hero.spriteId = 348;
                break;
            default:
                break;
        }
        hero.x = (short) x;
        hero.y = (short) y;
        hero.elapsed = 0;
        hero.stage = 1;
    }

    /**
     * Advances the active item by one frame. Stage 1 only accumulates elapsed here. Stage 2 also
     * counts countdown down and moves to stage 3 once elapsed reaches 800; because the stage 3
     * block follows in the same call, the effect's first step runs at once with elapsed 0.
     */
    void updateItemState() {
        if (hero.stage == 0) {
            return;
        }
        hero.elapsed += frameDelta;
        if (hero.stage == 2) {
            hero.countdown -= frameDelta;
            if (hero.elapsed >= 800) {
                hero.stage = 3;
                hero.elapsed = 0;
                // Kind 0 gives every enemy with reload 0 to 3 a random cost from 0 to 700 in steps
                // of 100.
                if (hero.kind == 0) {
                    for (int index = 0; index < enemyCount; index++) {
                        switch (enemyUnits[index].reload) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                {
                                    int slot = randomRange(0, 100) % 8;
                                    enemyUnits[index].cost = (short) (slot * 100);
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                    blackboard.play(0, 0);
                }
            }
        }
        if (hero.stage == 3) {
            switch (hero.kind) {
                // Kind 0: enemies with reload 0 to 3 whose cost has reached 700 get reload 2 with
                // level and kills cleared, and from 1300 their speed is moved into score2. At
                // elapsed 1300 every remaining speed is moved the same way and the item ends; each
                // speed counts once because it is zeroed as it is added.
                case 0:
                    for (int index = 0; index < enemyCount; index++) {
                        switch (enemyUnits[index].reload) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                if (enemyUnits[index].cost >= 700) {
                                    enemyUnits[index].reload = 2;
                                    enemyUnits[index].level = 0;
                                    enemyUnits[index].kills = 0;
                                }
                                if (enemyUnits[index].cost >= 1300) {
                                    score2 += enemyUnits[index].speed;
                                    enemyUnits[index].speed = 0;
                                }
                                if (hero.elapsed >= 1300) {
                                    score2 += enemyUnits[index].speed;
                                    enemyUnits[index].speed = 0;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (hero.elapsed >= 1300) {
                        hero.stage = 4;
                    }
                    break;
                // Kind 1 acts once: each ally's speed is restored to its damage value, all sounds
                // stop before sound 9 plays, and the item ends.
                case 1:
                    for (int index = 0; index < allyCount; index++) {
                        playerUnits[index].speed = playerUnits[index].damage;
                    }
                    blackboard.stopAll();
                    blackboard.play(9, 0);
                    hero.stage = 4;
                    break;
                // Kind 2 acts once: it sets bit 0x80 in counter and increments animationPhase,
                // skipping 0, so a value of -1 becomes 1.
                case 2:
                    counter |= 0x80;
                    animationPhase++;
                    if (animationPhase == 0) {
                        animationPhase = 1;
                    }
                    hero.stage = 4;
                    break;
                // Kind 3 lasts until elapsed 10000. On every frame it releases each ally with
                // reload 3 together with the enemy whose index that ally's bonus holds, setting
                // both reloads to 0 and both links to -1. bonus must be a valid enemy index
                // whenever reload is 3.
                case 3:
                    for (int index = 0; index < allyCount; index++) {
                        if (playerUnits[index].reload == 3) {
                            playerUnits[index].reload = 0;
                            enemyUnits[playerUnits[index].bonus].reload = 0;
                            enemyUnits[playerUnits[index].bonus].bonus = -1;
                            playerUnits[index].bonus = -1;
                        }
                    }
                    if (hero.elapsed >= 10000) {
                        hero.stage = 4;
                    }
                    break;
                // Kinds 4 and 5 only time out here, at 10000.
                case 4:
                    if (hero.elapsed >= 10000) {
                        hero.stage = 4;
                    }
                    break;
                case 5:
                    if (hero.elapsed >= 10000) {
                        hero.stage = 4;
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
        if (hero.stage > 0) {
            switch (hero.stage) {
                case 1:
                    if (hero.spriteId >= 209 && hero.spriteId <= 232) {
                        debugText = new StringBuffer().append("DrawItem1 : ").append(hero.spriteId).toString();
                        addLogLine(debugText);
                    }
                    drawSprite(hero.spriteId, hero.x, hero.y, 3, 0);
                    break;
                case 2:
                    {
                        short offset = (short) (hero.elapsed % 100 >= 50 ? 0 : 1);
                        if (120 + offset >= 209 && 120 + offset <= 232) {
                            debugText = new StringBuffer().append("DrawItem2 : ").append(120 + offset).toString();
                            addLogLine(debugText);
                        }
                        drawSprite(120 + offset, hero.x, hero.y, 3, 0);
                        break;
                    }
                case 3:
                    // The stage 3 icon is steady up to 6000, then blinks with a 400 period until
                    // 8000 and a 200 period until 10000, when kinds 3 to 5 end. Kind 0 ends at
                    // 1300, so its icon is only ever shown steady.
                    if (hero.elapsed <= 6000) {
                        if (hero.spriteId >= 209 && hero.spriteId <= 232) {
                            debugText = new StringBuffer().append("DrawItem3 : ").append(hero.spriteId).toString();
                            addLogLine(debugText);
                        }
                        drawSprite(hero.spriteId, 40, screenHeight - 45, 6, 0);
                        break;
                    }
                    if (hero.elapsed <= 8000 && hero.elapsed % 400 >= 200) {
                        if (hero.spriteId >= 209 && hero.spriteId <= 232) {
                            debugText = new StringBuffer().append("DrawItem4 : ").append(hero.spriteId).toString();
                            addLogLine(debugText);
                        }
                        drawSprite(hero.spriteId, 40, screenHeight - 45, 6, 0);
                        break;
                    }
                    if (hero.elapsed <= 10000 && hero.elapsed % 200 >= 100) {
                        if (hero.spriteId >= 209 && hero.spriteId <= 232) {
                            debugText = new StringBuffer().append("DrawItem5 : ").append(hero.spriteId).toString();
                            addLogLine(debugText);
                        }
                        drawSprite(hero.spriteId, 40, screenHeight - 45, 6, 0);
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
     * button with pressButton.
     */
    void advanceStage3() {
        stateTimer += frameDelta;
        switch (phase) {
            case 5:
                if (buttons[28].activated && stateTimer >= 300) {
                    phase = 6;
                    pressButton(28);
                }
                if (buttons[29].activated && stateTimer >= 300) {
                    // The level picker opens at the highest unlocked position, with deathCount
                    // capped at 3: maxLevel 7 gives group 2, entry 3, and maxLevel 8 gives 8 % 5 +
                    // 1 = 4, capped to 3.
                    phase = 8;
                    mode = 0;
                    pressButton(29);
                    levelGroup = maxLevel / 5 + 1;
                    deathCount = maxLevel % 5 + 1;
                    if (deathCount > 3) {
                        deathCount = 3;
                    }
                    checkScreenState();
                }
                if (buttons[30].activated && stateTimer >= 300) {
                    // Starts play at levelIndex 0 with eventType and hintCount cleared, so
                    // updateLevelScript begins from event 0, step 0.
                    mode = 0;
                    phase = 17;
                    state = 0;
                    levelIndex = 0;
                    eventType = 0;
                    hintCount = 0;
                    unloadMenuImages();
                    unloadGroupB();
                    checkScreenState();
                    startLevel();
                    pressButton(30);
                }
                if (buttons[8].activated && stateTimer >= 300) {
                    phase = 4;
                    checkScreenState();
                    pressButton(8);
                }
                break;
            case 6:
                if (buttons[9].activated && stateTimer >= 300) {
                    phase = 17;
                    state = 0;
                    mode = 0;
                    levelIndex = 1;
                    unloadMenuImages();
                    unloadGroupB();
                    checkScreenState();
                    startLevel();
                    pressButton(9);
                }
                if (buttons[8].activated && stateTimer >= 300) {
                    phase = 5;
                    pressButton(8);
                }
                break;
            case 7:
                // In phase 7 each branch breaks, so only one button is handled per call, in the
                // order 8, 33, 34; button 33 enters mode 1 through resetRound, and button 34
                // enters mode 2 through setupLevel.
                if (buttons[8].activated && stateTimer >= 300) {
                    checkScreenState();
                    phase = 4;
                    pressButton(8);
                    break;
                }
                if (buttons[33].activated && stateTimer >= 300) {
                    mode = 1;
                    pressButton(33);
                    unloadMenuImages();
                    unloadGroupB();
                    checkScreenState();
                    resetRound();
                    phase = 19;
                    state = 0;
                    break;
                }
                if (buttons[34].activated && stateTimer >= 300) {
                    mode = 2;
                    pressButton(34);
                    unloadMenuImages();
                    unloadGroupB();
                    checkScreenState();
                    setupLevel();
                    phase = 18;
                    state = 0;
                }
                break;
            case 8:
                if (buttons[8].activated && stateTimer >= 300) {
                    phase = 5;
                    pressButton(8);
                }
                if (buttons[29].activated && stateTimer >= 300) {
                    // Converts the picker position to a level index: group 2, entry 3 gives (2 -
                    // 1) * 5 + 3 = 8.
                    levelIndex = (levelGroup - 1) * 5 + deathCount;
                    phase = 17;
                    state = 0;
                    unloadMenuImages();
                    unloadGroupB();
                    checkScreenState();
                    startLevel();
                    pressButton(29);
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
    void drawStage() {
        switch (phase) {
            case 5:
                drawSprite(390, screenWidth / 2, screenHeight / 2, 33, 0);
                drawSprite(391, screenWidth / 2, screenHeight / 2, 17, 0);
                drawButton(30, 0);
                drawButton(28, 0);
                drawButton(29, 0);
                drawCursor(screenWidth2 >> 1, 148 + menuRow * 40);
                drawBanner();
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
                drawBanner();
                break;
            case 7:
                // Phase 7 draws nothing, not even the tap cursor, until both background images are
                // loaded; backgroundIndex decides which image is drawn last, with border tiles
                // drawn between the two.
                if (backgroundImages[0] != null && backgroundImages[1] != null) {
                    if (backgroundIndex == 0) {
                        graphics.drawImage(backgroundImages[1], 0, 137, 0);
                        drawBorderTiles(500, 168, 320);
                        graphics.drawImage(backgroundImages[0], 0, 0, 0);
                    } else {
                        graphics.drawImage(backgroundImages[0], 0, 0, 0);
                        drawBorderTiles(500, 0, 150);
                        graphics.drawImage(backgroundImages[1], 0, 137, 0);
                    }
                    drawBanner();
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
                    drawSprite(353 + deathCount, 137, 178, 3, 0);
                } else {
                    drawSprite(353 + levelGroup / 10, 95, 178, 3, 0);
                    drawSprite(353 + levelGroup % 10, 107, 178, 3, 0);
                    drawSprite(364, 125, 178, 3, 0);
                    drawSprite(353 + deathCount, 142, 178, 3, 0);
                }
                drawButton(29, 0);
                drawButton(31, 0);
                drawButton(32, 0);
                drawBanner();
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
     * the tap cursor; the screen change itself happens later in advanceStage3 from
     * buttons[].activated. In phase 6 the mode buttons set hardMode at once.
     */
    void handlePress(int x, int y) {
        switch (phase) {
            case 5:
                if (!tapSprite(28, x, y) && !tapSprite(30, x, y) && !tapSprite(29, x, y)) {
                    break;
                }
                blackboard.play(28, 0);
                this.touchX = x;
                this.touchY = y;
                cursorVisible = true;
                break;
            case 6:
                if (tapSprite(9, x, y)) {
                    blackboard.play(28, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                }
                if (tapSprite(11, x, y)) {
                    hardMode = false;
                    blackboard.play(17, 0);
                    pressButton(11);
                }
                if (tapSprite(12, x, y)) {
                    hardMode = true;
                    blackboard.play(17, 0);
                    pressButton(12);
                }
                break;
            case 7:
                if (tapSprite(8, x, y)) {
                    stateTimer = 0;
                    blackboard.play(17, 0);
                    break;
                }
                // Phase 7 splits the screen: touches in the top 138 rows call tapSprite for button
                // 33, and touches from y 236 down call it for button 34, both resetting levelIndex
                // to 0.
                if (inRect(x, y, 0, 0, screenWidth, 138)) {
                    blackboard.play(28, 0);
                    tapSprite(33, 0, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                    levelIndex = 0;
                }
                if (inRect(x, y, 0, 236, screenWidth, screenHeight)) {
                    blackboard.play(28, 0);
                    tapSprite(34, 0, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                    levelIndex = 0;
                }
                break;
            case 8:
                // Arrows 31 and 32 step deathCount, which wraps within 1 to 3 and carries into
                // levelGroup.
                if (tapSprite(31, x, y)) {
                    blackboard.play(19, 0);
                    deathCount--;
                }
                if (tapSprite(32, x, y)) {
                    blackboard.play(19, 0);
                    deathCount++;
                }
                if (deathCount >= 4) {
                    deathCount = 1;
                    levelGroup++;
                }
                if (deathCount == 0) {
                    deathCount = 3;
                    levelGroup--;
                }
                // Stepping back from group 1, entry 1 reaches group 0, which wraps to the highest
                // unlocked position, computed as in advanceStage3.
                if (levelGroup == 0) {
                    levelGroup = maxLevel / 5 + 1;
                    deathCount = maxLevel % 5 + 1;
                    if (deathCount > 3) {
                        deathCount = 3;
                    }
                }
                // A position past maxLevel wraps to group 1, entry 1. With maxLevel 7, stepping
                // forward from group 2, entry 3 gives group 3, entry 1, and (3 - 1) * 5 + 0 = 10
                // exceeds 7.
                if ((levelGroup - 1) * 5 + (deathCount - 1) > maxLevel) {
                    levelGroup = 1;
                    deathCount = 1;
                }
                if (tapSprite(29, x, y)) {
                    blackboard.play(28, 0);
                    this.touchX = x;
                    this.touchY = y;
                    cursorVisible = true;
                }
                break;
            default:
                break;
        }
        // Button 8 is checked after every phase and resets stateTimer, so its 300 wait in
        // advanceStage3 starts from this tap.
        if (tapSprite(8, x, y)) {
            stateTimer = 0;
            blackboard.play(17, 0);
        }
    }

    /**
     * Runs one step of the scripted sequence, where eventType is the event and hintCount the step
     * within it. Particular event and step pairs set up units; then hintCount climbs toward
     * cursor, and once it exceeds cursor with stateTimer at 500 or more, the next event begins
     * with its flags cleared.
     */
    void updateLevelScript() {
        // Event 36 ends the stage at once with bossHp 1 and timeLeft 0, skipping the step logic
        // below.
        if (eventType == 36 && hintCount == 0) {
            choiceMade = true;
            bossHp = 1;
            timeLeft = 0;
            checkStageEnd();
            return;
        }
        if (eventType == 6 && hintCount == 0) {
            hasTarget = false;
        }
        // Event 31 pins enemy 0 at the screen centre on each call until its reload becomes 6, then
        // advances the step and clears canAct.
        if (eventType == 31 && hintCount == 1) {
            enemyUnits[0].ammo = 0;
            enemyUnits[0].score = screenWidth * 1000 / 2;
            enemyUnits[0].timer = screenHeight * 1000 / 2;
            if (enemyUnits[0].reload == 6) {
                hintCount++;
                canAct = false;
            }
        }
        // Event 34 places enemy 0 at the centre with speed and damage 80, and ally 0 with 50, 15
        // pixels left of and 3 below the centre; on a 240 by 320 screen the ally starts at (105,
        // 163).
        if (eventType == 34 && hintCount == 0) {
            enemyUnits[0].ammo = 0;
            Unit lead = enemyUnits[0];
            enemyUnits[0].damage = 80;
            lead.speed = 80;
            enemyUnits[0].score = screenWidth * 1000 / 2;
            enemyUnits[0].timer = screenHeight * 1000 / 2;
            enemyUnits[0].reload = 0;
            playerUnits[0].ammo = 0;
            Unit ally = playerUnits[0];
            playerUnits[0].damage = 50;
            ally.speed = 50;
            playerUnits[0].score = screenWidth * 1000 / 2 - 15000;
            playerUnits[0].timer = screenHeight * 1000 / 2 + 3000;
        }
        if (eventType == 35 && hintCount == 0) {
            enemyUnits[0].reload = 4;
        }
        if (hintCount < cursor && choiceMade) {
            advanceStage2();
        }
        if (buttons[8].pressed) {
            blackboard.play(17, 0);
        }
        // Each call moves hintCount one step nearer cursor and restarts stateTimer, so the 500
        // wait below counts from the last step.
        if (hintCount < cursor) {
            hintCount++;
            stateTimer = 0;
        }
        if (hintCount > cursor && stateTimer >= 500) {
            eventType++;
            fadeLevel = 0;
            choiceMade = false;
            hintCount = 0;
            cursor = 100;
            comboActive = false;
            boardReady = false;
        }
    }

    /**
     * Chooses the line gap before wrapping. The threshold is the width rounded down to a multiple
     * of cellSize, times 3: width 200 with cellSize 18 gives 11 * 18 * 3 = 594, so a text wider
     * than 594 pixels uses gap 1 and starts 3 pixels higher.
     */
    void drawWrappedText(String text, int x, int y, int width, int height) {
        // long texts use a tighter line gap and start a little higher
        if (font.stringWidth(text) > width / cellSize * cellSize * 3) {
            lineGap = 1;
            y -= 3;
        } else {
            lineGap = 3;
        }
        drawWrappedText2(text, x, y, width, height);
    }

}
