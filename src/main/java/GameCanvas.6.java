/*
 * Runs a touch-driven arcade game on a MIDP canvas, with update() called once per frame to drive
 * it. update() first processes keys and timers, then hands control to the handler for the current
 * screen state, such as title, menu, intro, help, play, bonus or ending. In play, updateGame keeps
 * its own playState, in which 3 is the live round: it advances hero, enemies, shots, effects,
 * particles and collisions in a fixed order, and checkLevelEnd moves the round to won (5) or lost
 * (6). Enemy and effect positions are stored multiplied by 1000, and speeds are applied through
 * stepTime. Most transitions wait until stateTimer passes a small threshold before honoring a
 * button, so the press that opened a screen is not read again at once.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Implements Runnable; every handler below shares game state through these package fields instead
 * of parameters, so the order in which the handlers run matters.
 */
public class GameCanvas extends Canvas implements Runnable
{
    /**
     * Byte sentinel with the same value that the effect links, nextFree and targetIndex use for
     * "none".
     */
    public static final byte NONE = -1;
    int phase;
    int touchX;
    int touchY;
    int keyRepeat;
    Image[] iconImages = new Image[6];
    AgentA agent;
    SoundManager sound = null;
    Font font = null;
    int canvasTop;
    int screenWidth;
    final int screenHeight;
    /**
     * Scales speeds into positions: each frame a coordinate gains speed * stepTime / 1000 in its
     * stored (times-1000) units.
     */
    int stepTime;
    int bonus;
    /**
     * Milliseconds added to every running timer (stateTimer, gameTime, animTimer and the others)
     * once per update.
     */
    int frameTime;
    boolean godMode;
    public final int fixedCount;
    Image[] spriteImages;
    /**
     * Per-level rows: column 1 picks the stage kind that setup runs next (0, 1 or 3), column 2
     * picks the rule set that the round, level-end and enemy logic switch on.
     */
    public final int[][] levelData;
    public final int[][] collisionMap;
    int difficulty;
    boolean paused;
    /**
     * Game clock of the round; waiting enemies enter once it passes their eventTime, and it stops
     * while the hero is in mode 3 with action 4.
     */
    int gameTime;
    /**
     * Counts down by frameTime during play; at or below zero it decides the round in
     * checkLevelEnd.
     */
    int timeLeft;
    /**
     * General-purpose delay for the current state; many thresholds compare against it, and it is
     * not always reset when the state changes.
     */
    int stateTimer;
    int state;
    int playState;
    int menuIndex;
    int helpIndex;
    int levelIndex;
    int weaponType;
    int cursor;
    /**
     * Index of the last slot in the chain of free effect slots; released middle slots are appended
     * after it.
     */
    int freeTail;
    /**
     * Tail of the active effect list; slot 0 is the fixed head, so 0 here means no effects are
     * active.
     */
    int activeEffect;
    int spawnX;
    int spawnY;
    /**
     * Decremented when a dying enemy reaches state 6; when it reaches zero on a normal level, the
     * round is lost.
     */
    int enemiesLeft;
    int targetsLeft;
    int bossShield;
    int score;
    int lives;
    int highScore;
    boolean soundOn;
    int shakeTimer;
    boolean loaded;
    StatsState[] enemies;
    StatsState[] units;
    SpriteState[] effects;
    int enemyCount;
    int unitCount;
    boolean cheatMode;
    int killCount;
    int coins;
    int bossCount;
    int bossTimer;
    boolean hardMode;
    int maxLevel;
    /**
     * Filled each frame with the units followed by the enemies, so it must hold at least unitCount
     * + enemyCount entries.
     */
    StatsState[] drawList;
    int playTime;
    TimerState hero;
    FlagState[] buttons;
    /**
     * Cleared once hitTimer reaches 900 ms during play.
     */
    StatsState hitTarget;
    int hitTimer;
    int gameMode;
    boolean dragging;
    int helpPage;
    /**
     * Ensures the taunt sound in updateEnemies plays only once after bossShield runs out.
     */
    boolean bossTaunted;
    int pressedKey;
    boolean vibrate;
    public static int frameRate;
    public static int globalCounter = 0;
    public String[] introText;
    public String[] storyText;
    public String[] captions;
    Image background;
    Image[] portraitImages;
    int scrollOffset;
    Player music;

    /** Picks a new random velocity for an enemy, scaled by its rank, type and the difficulty. */
    void initVelocity(StatsState enemy, int kind)
    {
        switch (enemy.moveType)
        {
            case 0:
                // Move type 0 roams in both axes, move type 1 only horizontally; other move types
                // keep whatever speeds they already had.
                enemy.speedX = randomRange(10000, 20000);
                enemy.speedY = randomRange(10000, 20000);
                break;
            case 1:
                enemy.speedX = randomRange(10000, 25000);
                enemy.speedY = 0;
                break;
            default:
                break;
        }
        // Rank 1 rolls from a wider range and is then scaled. For example, speedX 20000 at
        // difficulty 4 gives (40000 + 12) / 2 = 20006, type 2 doubles that to 40012, and the final
        // step gives (200060 + 4) / 5 = 40012.
        if (enemy.rank == 1)
        {
            switch (enemy.moveType)
            {
                case 0:
                    enemy.speedX = randomRange(10000, 30000);
                    enemy.speedY = randomRange(10000, 30000);
                    break;
                case 1:
                    enemy.speedX = randomRange(10000, 30000);
                    enemy.speedY = 0;
                    break;
                default:
                    break;
            }
            enemy.speedX = (enemy.speedX * 2 + difficulty * 3) / 2;
            enemy.speedY = enemy.speedY * 3 / 2;
            switch (enemy.type)
            {
                case 0:
                    enemy.speedX = enemy.speedX * 3 / 2;
                    enemy.speedY = enemy.speedY * 3 / 2;
                    break;
                case 2:
                    enemy.speedX *= 2;
                    enemy.speedY *= 2;
                    break;
                case 3:
                    enemy.speedX *= 2;
                    enemy.speedY *= 2;
                    break;
                case 4:
                    enemy.speedX = enemy.speedX * 3 / 2;
                    enemy.speedY = enemy.speedY * 3 / 2;
                    break;
                case 5:
                    enemy.speedX = enemy.speedX * 13 / 10;
                    enemy.speedY = enemy.speedY * 13 / 10;
                    break;
                case 6:
                    enemy.speedX *= 2;
                    enemy.speedY *= 2;
                    break;
                case 7:
                    enemy.speedX *= 3;
                    enemy.speedY *= 3;
                    break;
                default:
                    break;
            }
            enemy.speedX = (enemy.speedX * 5 + difficulty) / 5;
            // Without this test, a horizontal mover (speedY 0) would pick up a vertical speed of
            // difficulty / 5 once difficulty reaches 5.
            if (enemy.speedY != 0)
            {
                enemy.speedY = (enemy.speedY * 5 + difficulty) / 5;
            }
        }
        // Both axes are passed through minOf with 200000000 before the random sign flips, so that
        // bound is applied to the positive magnitudes.
        enemy.speedX = minOf(enemy.speedX, 200000000);
        enemy.speedY = minOf(enemy.speedY, 200000000);
        // Each axis independently reverses direction when randomRange(0, 1) returns 1.
        if (randomRange(0, 1) == 1)
        {
            enemy.speedX *= -1;
        }
        if (randomRange(0, 1) == 1)
        {
            enemy.speedY *= -1;
        }
        // Restarting moveTimer makes updateEnemies wait another moveInterval before it re-rolls
        // this enemy's velocity.
        enemy.moveTimer = 0;
    }

    /** Resets the effect pool: slot 0 heads the active list, the other slots form the free list. */
    void resetEffects()
    {
        // Writes 60 slots, so the effects array must already hold at least 60 entries. Each slot's
        // nextFree points at the next index, and the unused slots are parked at -1000, -1000.
        for (short index = 0; index < 60; index++)
        {
            effects[index].nextFree = (short) (index + 1);
            effects[index].prev = -1;
            effects[index].next = -1;
            effects[index].x = -1000;
            effects[index].y = -1000;
            effects[index].timer = 0;
            effects[index].power = -1;
            effects[index].frame = -1;
            effects[index].type = -1;
            effects[index].duration = -1;
            effects[index].active = false;
        }
        // Slot 0 is kept as the permanent list head and is never handed out, so spawned effects
        // always use slots 1 to 59.
        effects[0].prev = -1;
        effects[0].next = -1;
        effects[0].x = 0;
        effects[0].y = 0;
        effects[0].type = 0;
        effects[0].timer = 0;
        effects[0].power = -1;
        effects[0].frame = -1;
        effects[0].duration = -1;
        effects[0].active = false;
        // Ends the free chain at slot 59; otherwise its nextFree would be 60, which the bound
        // check in spawnEffect rejects.
        freeTail = 59;
        effects[freeTail].nextFree = -1;
        activeEffect = 0;
    }

    /** Plays the weapon sound and appends a new effect at the spawn point; returns its slot or -1. */
    short spawnEffect(int type, int power)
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
                shakeTimer = 500;
                break;
            case 7:
                sound.play(9, 0);
                break;
            default:
                break;
        }
        // The next free slot is read from the current tail's nextFree, so the free chain runs on
        // from the end of the active list.
        if (effects[activeEffect].nextFree != -1 && effects[activeEffect].nextFree < 60)
        {
            // Powers above 4 fall back to 2. Duration is then power * 150 ms, with power 1 raised
            // to 300: power 3 gives 450 and power 7 gives 300.
            if (power > 4)
            {
                power = 2;
            }
            short next = effects[activeEffect].nextFree;
            effects[activeEffect].next = next;
            effects[next].prev = (short) activeEffect;
            // Stores the spawn point in the same times-1000 units that the enemies use.
            effects[next].x = spawnX * 1000;
            effects[next].y = spawnY * 1000;
            effects[next].timer = 0;
            effects[next].type = (short) type;
            effects[next].power = (short) power;
            effects[next].frame = 0;
            effects[next].duration = (short) (power * 150);
            effects[next].active = true;
            if (power == 1)
            {
                effects[next].duration = 300;
            }
            // The new slot becomes the tail, so the next spawn takes its nextFree in turn.
            activeEffect = next;
            return next;
        }
        return -1;
    }

    /** Unlinks an effect from the active list and returns the slot before it. */
    int removeEffect(int index)
    {
        // Refuses slot 0 because it is the list head. Callers get -1 instead of a previous slot
        // and should stop walking the list.
        if (activeEffect == -1)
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
        // The slot is marked inactive and its timer is pushed to 601 before it is unlinked.
        effects[current].timer = 601;
        // A slot in the middle of the list is spliced out and appended after freeTail, becoming
        // the new end of the free chain.
        if (next != -1 && prev != -1)
        {
            effects[next].prev = effects[current].prev;
            effects[prev].next = effects[current].next;
            effects[current].prev = -1;
            effects[current].next = -1;
            effects[freeTail].nextFree = (short) current;
            effects[prev].nextFree = effects[current].nextFree;
            effects[current].nextFree = -1;
            freeTail = current;
        }
        else if (next == -1)
        {
            effects[prev].next = effects[current].next;
            effects[current].prev = -1;
            activeEffect = prev;
        }
        // Returns the previous slot so a caller walking the active list can continue from it after
        // removing the current one.
        return prev;
    }

    void update()
    {
        // Keys and timers are handled before pressedKey is cleared, so a key press is seen for a
        // single frame only.
        processKeys();
        updateTimers();
        pressedKey = -1;
        // States that are not listed here, such as 21 and 22, do nothing in this dispatcher.
        switch (state)
        {
            case 3:
                updateTitle();
                break;
            case 4:
                updateMenu();
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                updateIntro();
                break;
            case 11:
                stateTimer += frameTime;
                // Returns to the menu only after the screen has been shown for 300 ms, so the
                // press that opened it is ignored.
                if (buttons[8].pressed && stateTimer >= 300)
                {
                    state = 4;
                    releaseButton(8);
                }
                break;
            case 12:
            case 14:
            case 15:
            case 16:
                updateMenus();
                break;
            case 13:
                updateHelp();
                break;
            case 17:
                updateGame();
                break;
            case 18:
                updateBossStage();
                break;
            case 19:
                updateBonusStage();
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
        stateTimer += frameTime;
        // Every button is tested on its own without an early return, so if several are pressed in
        // the same frame the last matching test sets the state. Button 8 comes last and exits the
        // game.
        if (buttons[0].pressed && stateTimer >= 300)
        {
            state = 5;
            initIntro();
            releaseButton(0);
        }
        if (buttons[1].pressed && stateTimer >= 300)
        {
            state = 7;
            initIntro();
            releaseButton(1);
        }
        if (buttons[35].pressed && stateTimer >= 300)
        {
            state = 21;
            releaseButton(35);
        }
        if (buttons[2].pressed && stateTimer >= 300)
        {
            state = 11;
            releaseButton(2);
        }
        if (buttons[3].pressed && stateTimer >= 300)
        {
            state = 12;
            releaseButton(3);
        }
        if (buttons[4].pressed && stateTimer >= 300)
        {
            state = 13;
            // The help screen always opens on its first page.
            helpPage = 0;
            releaseButton(4);
        }
        if (buttons[5].pressed && stateTimer >= 300)
        {
            releaseButton(5);
            scrollOffset = 0;
            state = 22;
        }
        if (buttons[8].pressed && stateTimer >= 300)
        {
            releaseButton(8);
            exitGame();
        }
    }

    void updateGame()
    {
        switch (playState)
        {
            // States 0 and 1 only advance the game clock while the round is being prepared.
            case 0:
                gameTime += frameTime;
                break;
            case 1:
                gameTime += frameTime;
                break;
            case 2:
                stateTimer += frameTime;
                // After 1500 ms the round goes live (state 3) with a fresh stateTimer.
                if (stateTimer >= 1500)
                {
                    playState = 3;
                    stateTimer = 0;
                }
                break;
            case 3:
                // The game clock stops while the hero is in mode 3 with action 4, which matches
                // updateEnemies skipping every enemy in that case.
                if (hero.mode != 3 || hero.action != 4)
                {
                    gameTime += frameTime;
                }
                timeLeft -= frameTime;
                stateTimer += frameTime;
                hitTimer += frameTime;
                playTime += frameTime;
                // After 900 ms without a new hit, hitTarget is cleared.
                if (hitTimer >= 900)
                {
                    hitTarget = null;
                }
                if (buttons[8].pressed && stateTimer >= 200)
                {
                    playState = 4;
                    releaseButton(8);
                    pauseGame();
                }
                // On rule set 2, waves come faster at higher levels. tier = levelIndex / 10,
                // capped at 2, so level 7 waits 5000 ms, level 15 waits 4500 ms and level 34 waits
                // 4000 ms. bossTimer is only accumulated here.
                if (levelData[levelIndex][2] == 2)
                {
                    bossTimer += frameTime;
                    int tier = levelIndex / 10;
                    if (tier > 2)
                    {
                        tier = 2;
                    }
                    if (bossTimer >= 5000 - tier * 500)
                    {
                        spawnBossWave();
                    }
                }
                // Rule set 1 checks its end with checkBonusEnd and skips building and sorting the
                // draw list.
                if (levelData[levelIndex][2] == 1)
                {
                    checkBonusEnd();
                    updateHero();
                    updateEnemies();
                    updateShots();
                    updateEffects();
                    updateParticles();
                    checkCollisions();
                    break;
                }
                // The level-end check runs before this frame's movement and collisions, so it
                // judges the outcome of the previous frame.
                checkLevelEnd();
                updateHero();
                updateEnemies();
                updateShots();
                // the draw list holds the units first, then the enemies
                for (int i = 0; i < unitCount; i++)
                {
                    drawList[i] = units[i];
                }
                for (int i = 0; i < enemyCount; i++)
                {
                    drawList[i + unitCount] = enemies[i];
                }
                sortDrawList();
                updateEffects();
                updateParticles();
                checkCollisions();
                break;
            case 4:
                // While paused, only one button is acted on per frame because each branch breaks;
                // buttons 8 and 15 both resume play.
                dragging = false;
                stateTimer += frameTime;
                if (stateTimer >= 300 && buttons[8].pressed)
                {
                    playState = 3;
                    resumeGame();
                    releaseButton(8);
                    break;
                }
                if (stateTimer >= 300 && buttons[15].pressed)
                {
                    playState = 3;
                    resumeGame();
                    releaseButton(15);
                    break;
                }
                if (stateTimer >= 300 && buttons[16].pressed)
                {
                    playState = 9;
                    releaseButton(16);
                    break;
                }
                if (stateTimer >= 300 && buttons[36].pressed)
                {
                    playState = 11;
                    releaseButton(36);
                    break;
                }
                if (stateTimer >= 300 && buttons[17].pressed)
                {
                    playState = 10;
                    releaseButton(17);
                }
                break;
            case 5:
                stateTimer += frameTime;
                // After 2000 ms on the win screen the game is saved, and the finished stage is
                // cleared according to its kind in column 1.
                if (stateTimer >= 2000)
                {
                    saveGame();
                    if (gameMode == 0)
                    {
                        if (levelData[levelIndex][1] == 3)
                        {
                            clearBonusStage();
                        }
                        if (levelData[levelIndex][1] == 0)
                        {
                            clearStage();
                        }
                        if (levelData[levelIndex][1] == 1)
                        {
                            clearBossStage();
                        }
                        // Passing level 49 in the normal mode shows the ending instead of loading
                        // another level, and the index is held at 49.
                        if (levelIndex >= 50)
                        {
                            state = 20;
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
                    if (gameMode == 1)
                    {
                        clearBonusStage();
                    }
                    if (gameMode == 2)
                    {
                        clearBossStage();
                    }
                    resetRound();
                    if (gameMode == 0)
                    {
                        storeLevel();
                        levelIndex++;
                        // The next level's column 1 selects the screen state and its setup: 0 goes
                        // to 17, 1 to 18 and 3 to 19; any other value leaves the state unchanged.
                        switch (levelData[levelIndex][1])
                        {
                            case 0:
                                state = 17;
                                setupStage();
                                break;
                            case 1:
                                state = 18;
                                setupBossStage();
                                break;
                            case 3:
                                state = 19;
                                setupBonusStage();
                                break;
                            default:
                                break;
                        }
                    }
                    if (gameMode == 1)
                    {
                        levelIndex++;
                        setupBonusStage();
                    }
                    if (gameMode == 2)
                    {
                        levelIndex++;
                        setupBossStage();
                    }
                    playState = 0;
                    timeLeft = 0;
                }
                break;
            case 6:
                stateTimer += frameTime;
                // After 2000 ms the round costs a life. Starting from lives 2, a third loss drives
                // lives to -1 and opens the game-over choice (state 7); otherwise the same level
                // is rebuilt.
                if (stateTimer >= 2000)
                {
                    lives--;
                    stateTimer = 0;
                    if (lives < 0)
                    {
                        playState = 7;
                        break;
                    }
                    playState = 0;
                    resetRound();
                    clearStage();
                    setupStage();
                }
                break;
            case 7:
                stateTimer += frameTime;
                if (stateTimer >= 300)
                {
                    // Retry restarts the current levelIndex with score 0 and 2 lives. These
                    // buttons are cleared directly rather than through releaseButton.
                    if (buttons[13].pressed)
                    {
                        buttons[13].pressed = false;
                        playState = 0;
                        score = 0;
                        lives = 2;
                        resetRound();
                        clearStage();
                        setupStage();
                    }
                    // Quit resets progress to level 0, saves, and returns to the main menu (state
                    // 4).
                    if (buttons[14].pressed)
                    {
                        buttons[14].pressed = false;
                        System.out.println("11111111111111111");
                        clearStage();
                        resumeGame();
                        resetGame();
                        levelIndex = 0;
                        score = 0;
                        lives = 2;
                        playState = -1;
                        state = 4;
                        saveGame();
                        gameTime += 2000;
                        state = 4;
                        showMenu();
                        releaseButton(17);
                    }
                }
                break;
            case 9:
                stateTimer += frameTime;
                // Returns from sub-state 9 to the pause menu after 300 ms.
                if (buttons[8].pressed && stateTimer >= 300)
                {
                    playState = 4;
                    releaseButton(8);
                }
                break;
            default:
                break;
        }
    }

    /** Decides whether the running level is won (state 5) or lost (state 6). */
    void checkLevelEnd()
    {
        // On rule set 2 the player wins by outlasting the timer while bossCount is below 1 and
        // some enemies remain; any other situation on that rule set ends the round as lost.
        if (levelData[levelIndex][2] == 2)
        {
            if (bossCount < 1 && enemiesLeft > 0)
            {
                if (timeLeft <= 0)
                {
                    sound.play(30, 0);
                    playState = 5;
                    score += 1000;
                    finishRound();
                    saveGame();
                    return;
                }
                return;
            }
            playState = 6;
            sound.play(6, 0);
            finishRound();
            saveGame();
            return;
        }
        // Running out of enemies is tested first, so it counts as a loss even when the timer has
        // also expired.
        if (enemiesLeft == 0)
        {
            playState = 6;
            sound.play(6, 0);
            finishRound();
            saveGame();
            return;
        }
        // Parsed as (timeLeft <= 0 && enemiesLeft > 0) || targetsLeft == 0: either the time runs
        // out or the targets are gone, and a win adds 1000 points.
        if (timeLeft <= 0 && enemiesLeft > 0 || targetsLeft == 0)
        {
            sound.play(30, 0);
            playState = 5;
            score += 1000;
            finishRound();
            saveGame();
            return;
        }
    }

    void updateEnemies()
    {
        for (int i = 0; i < enemyCount; i++)
        {
            // Enemies in state 6 are finished and skipped; while the hero is in mode 3 with action
            // 4, every enemy is frozen.
            if (enemies[i].state != 6 && (hero.action != 4 || hero.mode != 3))
            {
                // On rule set 2, while enemies[0] is in state 0, a sound for enemies[0]'s type
                // plays each time its eventTime reaches 1000 ms, as long as bossShield is above 0.
                if (enemies[0].state == 0 && levelData[levelIndex][2] == 2)
                {
                    enemies[i].eventTime += frameTime;
                    if (enemies[0].eventTime >= 1000 && bossShield > 0)
                    {
                        switch (enemies[0].type)
                        {
                            case 0:
                                sound.play(10, 0);
                                enemies[0].eventTime = 0;
                                break;
                            case 1:
                                sound.play(11, 0);
                                enemies[0].eventTime = 0;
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
                    if (enemies[i].state != 5)
                    {
                        enemies[i].animTimer += frameTime;
                        enemies[i].moveTimer += frameTime;
                        if (enemies[i].state == 3 || enemies[i].state == 2)
                        {
                            enemies[i].hitTimer += frameTime;
                            enemies[i].eventTime += frameTime;
                        }
                        switch (enemies[i].state)
                        {
                            // On rule sets other than 2, state 0 sets eventTime to 1250 and then
                            // falls into case 2. That case only acts when the state is 2, so state
                            // 0 continues past the switch.
                            case 0:
                                if (levelData[levelIndex][2] != 2)
                                {
                                    enemies[i].eventTime = 1250;
                                }
                                // falls through
                            case 2:
                                // In state 2, every 1300 ms of eventTime stops all sounds and
                                // plays the cry that matches the enemy's type.
                                if (enemies[i].eventTime >= 1300 && enemies[i].state == 2)
                                {
                                    sound.stopAll();
                                    enemies[i].eventTime = 0;
                                    switch (enemies[i].type)
                                    {
                                        case 0:
                                            sound.play(24, 0);
                                            enemies[i].eventTime = 0;
                                            break;
                                        case 1:
                                            sound.play(25, 0);
                                            enemies[i].eventTime = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 3:
                                break;
                            // A dying enemy alternates frames 4 and 5 every 300 ms and is retired
                            // (state 6, enemiesLeft decremented) after 300 ms on rule set 2 or
                            // 1200 ms elsewhere.
                            case 4:
                                enemies[i].frame = (short) (enemies[i].animTimer / 300 % 2 == 1 ? 4 : 5);
                                if (levelData[levelIndex][2] == 2)
                                {
                                    if (enemies[i].animTimer >= 300)
                                    {
                                        enemies[i].state = 6;
                                        enemiesLeft--;
                                    }
                                    // Drifts left each frame. With difficulty 3 and stepTime 50,
                                    // (posX * 1000 - 150) / 1000 truncates to posX - 1 for a
                                    // positive posX; with difficulty 0 it does not move.
                                    enemies[i].posX = (enemies[i].posX * 1000 - difficulty * stepTime) / 1000;
                                    break step;
                                }
                                if (enemies[i].animTimer >= 1200)
                                {
                                    enemies[i].state = 6;
                                    enemiesLeft--;
                                }
                                enemies[i].posX = (enemies[i].posX * 1000 - difficulty * stepTime) / 1000;
                                break step;
                            default:
                                break step;
                        }
                        // Every 300 ms of hitTimer in state 3, the enemy turns around and loses a
                        // share of maxHealth: 5% on rule set 3, 3% up to level 10, then 15% in
                        // hardMode or 1.3% otherwise. godMode skips the loss.
                        if (enemies[i].state == 3 && enemies[i].hitTimer >= 300)
                        {
                            enemies[i].speedX = enemies[i].speedX * -1;
                            if (levelData[levelIndex][2] == 3)
                            {
                                if (!godMode)
                                {
                                    enemies[i].health = (short) ((enemies[i].health * 100 - enemies[i].maxHealth * 5) / 100);
                                }
                            }
                            else if (levelIndex <= 10)
                            {
                                if (!godMode)
                                {
                                    // For example, health 150 and maxHealth 200 give (15000 - 600)
                                    // / 100 = 144.
                                    enemies[i].health = (short) ((enemies[i].health * 100 - enemies[i].maxHealth * 3) / 100);
                                }
                            }
                            else if (!godMode)
                            {
                                if (hardMode)
                                {
                                    enemies[i].health = (short) ((enemies[i].health * 100 - enemies[i].maxHealth * 15) / 100);
                                }
                                else
                                {
                                    // Computed per thousand so that 1.3% can be expressed. For
                                    // example, health 150 and maxHealth 200 give (150000 - 2600) /
                                    // 1000 = 147 after truncation.
                                    enemies[i].health = (short) ((enemies[i].health * 1000 - enemies[i].maxHealth * 13) / 1000);
                                }
                            }
                            enemies[i].hitTimer = 0;
                            if (enemies[i].eventTime >= 1300)
                            {
                                switch (enemies[i].type)
                                {
                                    case 0:
                                        sound.play(10, 0);
                                        enemies[i].eventTime = 0;
                                        break;
                                    case 1:
                                        sound.play(11, 0);
                                        enemies[i].eventTime = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // State 0 cycles frames 0 to 3 every 150 ms; the next test holds for every
                        // non-zero state, which alternate frames 4 and 5 every 250 ms.
                        if (enemies[i].state == 0)
                        {
                            enemies[i].frame = (short) (enemies[i].animTimer / 150 % 4);
                        }
                        if (enemies[i].state != 0 || enemies[i].state == 2)
                        {
                            enemies[i].frame = (short) (enemies[i].animTimer / 250 % 2 == 1 ? 4 : 5);
                        }
                        // Rule set 2 overrides the frame chosen above. With bossShield left, the
                        // enemy alternates frames 4 and 5; once it is gone, the taunt sound plays
                        // a single time and the enemy flashes frames 0 and 1.
                        if (levelData[levelIndex][2] == 2)
                        {
                            if (bossShield > 0)
                            {
                                enemies[i].frame = (short) (enemies[i].animTimer / 300 % 2 == 1 ? 4 : 5);
                            }
                            else
                            {
                                if (!bossTaunted && stateTimer >= 250)
                                {
                                    switch (enemies[0].type)
                                    {
                                        case 0:
                                            sound.play(32, 0);
                                            enemies[i].eventTime = 0;
                                            break;
                                        case 1:
                                            sound.play(31, 0);
                                            enemies[i].eventTime = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    bossTaunted = true;
                                }
                                enemies[i].frame = (short) (enemies[i].animTimer / 100 % 2 == 1 ? 0 : 1);
                                // With the shield down, speedX compounds by (1000 + stepTime) /
                                // 1000 each frame; at stepTime 50, 20000 grows to 21000.
                                enemies[i].speedX = (enemies[i].speedX * 1000 + enemies[i].speedX * stepTime) / 1000;
                            }
                        }
                        // Health is capped at maxHealth.
                        if (enemies[i].health >= enemies[i].maxHealth)
                        {
                            enemies[i].health = enemies[i].maxHealth;
                        }
                        // State 2 returns to state 0 once animTimer reaches 500; animTimer is not
                        // reset here.
                        if (enemies[i].animTimer >= 500 && enemies[i].state == 2)
                        {
                            enemies[i].state = 0;
                        }
                        if (enemies[i].health <= 0)
                        {
                            switch (enemies[i].type)
                            {
                                case 0:
                                    sound.play(24, 0);
                                    enemies[i].eventTime = 0;
                                    break;
                                case 1:
                                    sound.play(25, 0);
                                    enemies[i].eventTime = 0;
                                    break;
                                default:
                                    break;
                            }
                            // Entering state 4 restarts animTimer, which times the dying animation
                            // handled above.
                            enemies[i].state = 4;
                            enemies[i].animTimer = 0;
                            // Requires targetIndex to name a unit at this point, since -1 would
                            // index outside the array. The unit goes back to state 0 only if it is
                            // in state 3 or below and still has health, and both links are then
                            // cleared.
                            if (units[enemies[i].targetIndex].state <= 3 && units[enemies[i].targetIndex].health > 0)
                            {
                                units[enemies[i].targetIndex].state = 0;
                            }
                            units[enemies[i].targetIndex].targetIndex = -1;
                            enemies[i].targetIndex = -1;
                        }
                    }
                }
                // Only enemies that are neither dying nor being hit move, and a waiting enemy is
                // considered only once its eventTime is no later than gameTime.
                if (enemies[i].state != 4 && (enemies[i].eventTime <= gameTime || enemies[i].state != 5) && enemies[i].state != 3)
                {
                    // a waiting enemy enters once the game clock reaches its time
                    if (enemies[i].eventTime < gameTime && enemies[i].state == 5)
                    {
                        enemies[i].state = 0;
                        // On rule set 2, enemy 0 enters with eventTime 800, so its first cry in
                        // the loop above comes after about another 200 ms.
                        if (levelData[levelIndex][2] == 2 && i == 0)
                        {
                            enemies[0].eventTime = 800;
                        }
                    }
                    // The velocity is re-rolled only when inRect accepts the pixel position
                    // against 30, 50, 210, 350 and moveInterval has passed since the last roll.
                    if (inRect(enemies[i].posX / 1000, enemies[i].posY / 1000, 30, 50, 210, 350) && enemies[i].moveTimer >= enemies[i].moveInterval)
                    {
                        initVelocity(enemies[i], 0);
                    }
                    // For example, speedX 15000 at stepTime 50 adds 750 to posX, which is three
                    // quarters of a pixel, since pixels are posX / 1000.
                    enemies[i].posX = (enemies[i].posX * 1000 + enemies[i].speedX * stepTime) / 1000;
                    enemies[i].posY = (enemies[i].posY * 1000 + enemies[i].speedY * stepTime) / 1000;
                    if (levelData[levelIndex][2] != 2)
                    {
                        // Outside rule set 2, enemies bounce 40 pixels from the side edges and
                        // between y 140 and 275. Checking the sign of the speed keeps an enemy
                        // that has already turned from being flipped back.
                        if (enemies[i].posX / 1000 < 40 && enemies[i].speedX < 0
                                || enemies[i].posX / 1000 > screenWidth - 40 && enemies[i].speedX > 0)
                        {
                            enemies[i].speedX *= -1;
                        }
                        if (enemies[i].posY / 1000 < 140 && enemies[i].speedY < 0 || enemies[i].posY / 1000 > 275 && enemies[i].speedY > 0)
                        {
                            enemies[i].speedY *= -1;
                        }
                    }
                }
            }
        }
    }
}
