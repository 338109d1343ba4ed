/*
 * Drives a game canvas as a key-driven state machine. A background thread runs run(), which
 * repaints, hands the latest key to a handler chosen by phase and state, and then sleeps to pace
 * the frame. keyPressed and keyReleased only record the key in the static globalCounter and set
 * debugMode. Each handler reads that shared value and usually sets it back to 0, so one press acts
 * once. Handlers move between screens by changing phase and state, arming entries of buttons
 * through doFlag, ifFlag and m_tFlag, resetting stateTimer and playing sounds through hud.
 * createObjects must fill the object arrays before resetGame or any handler reads them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable {

    /**
     * Most handlers compare globalCounter with the literal -5 and one compares it with this
     * constant, so the two must stay equal.
     */
    public static final byte FIRE_KEY = -5;
    /**
     * When run() finds this false it makes a platform request and destroys the MIDlet.
     * updateQuitPrompt and updateDialog are the handlers here that clear it.
     */
    public boolean running = true;
    int frame = 0;
    /**
     * Toggled between 0 and 1 by updateSlotMenu, where it picks whether buttons[33] or buttons[34]
     * is armed.
     */
    int backgroundIndex;
    /**
     * Flipped between 0 and 1 by updateToggleMenu, and kept in step with hardMode there.
     */
    int agentMode;
    int cursorIndex;
    /**
     * Used by updateOptionMenu as the selected row, 0 or 1.
     */
    int coins;
    /**
     * Selected row in updateCharSelect, wrapped within 0 to 3.
     */
    int flickCount;
    javax.microedition.lcdui.Image spriteSheet;
    javax.microedition.lcdui.Image[] spriteImages = new javax.microedition.lcdui.Image[6];
    javax.microedition.lcdui.Image[] arrowImages2 = new javax.microedition.lcdui.Image[2];
    /**
     * run() casts this to MIDlet, so the object assigned here must be a MIDlet.
     */
    AgentA agent;
    /**
     * Starts null, yet handlers call hud.play and hud.stopAll without a check, so it must be
     * assigned before the first key is handled or the canvas is hidden.
     */
    SoundManager hud = null;

    int screenWidth2;
    int screenHeight2;
    int screenWidth;
    /**
     * Being final with no initialiser, it must be assigned exactly once in every constructor. The
     * same holds for levelData and entryTable.
     */
    final int screenHeight3;


    /**
     * run() uses this as the frame length in milliseconds. At its starting value of 0 no measured
     * delta is below it, so every tick sleeps the fixed 50 ms.
     */
    int health = 0;
    int menuRowCount;
    int frameDelta;

    long startTime;
    boolean paused;
    javax.microedition.lcdui.Image[] images = null;
    /**
     * Rows are indexed by levelIndex. The key-0 shortcut in phase 17 acts only when column 2 of
     * the current row is 0.
     */
    public final int[][] levelData;
    /**
     * Rows are indexed by frameCount. resetGame reads columns 1 and 3, so every row needs at least
     * four entries.
     */
    public final int[][] entryTable;
    int gravity;
    boolean dirty;
    int score;
    int timeLeft;
    /**
     * Set to 0 whenever a handler starts a new transition or page.
     */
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
    int touchX;
    int touchY;
    int blinkTimer;
    int score2;
    int lives;
    int bonus;
    int attackTimer;
    int mapCols;
    boolean ended;
    int animFrame2;
    boolean hasTarget;
    StatsState[] playerUnits;
    StatsState[] enemyUnits;
    PositionState[] cards;
    CounterState[] enemies;
    SpriteState[] effects;
    int enemyCount;
    boolean bossActive;
    int coins2;
    boolean hardMode;
    int maxLevel;
    int alpha;
    boolean hintsEnabled;
    boolean boardReady;
    boolean comboActive;
    boolean canAct;
    String hintText;
    int fadeLevel;
    boolean choiceMade;
    int cardLimit;
    int intValue;
    int bonusCounter;
    boolean interrupted;
    String[] labels;
    int lastPressed;
    TimerState hero;
    /**
     * Holds 37 entries after createObjects. Handlers start a transition by setting doFlag and
     * ifFlag and zeroing m_tFlag on one entry.
     */
    FlagState[] buttons;
    /**
     * While true, updateState2 ignores all input. updateCharSelect sets it when a choice is made,
     * and resetGame clears it.
     */
    boolean cursorVisible;
    int levelGroup;
    int deathCount;
    int mode;
    boolean attacking;
    /**
     * Page or choice index shared by several menus. Each menu wraps it to its own range, so a
     * value carried over from another menu is only pulled back into range on the next step.
     */
    int helpIndex;
    boolean gameOver;
    int lastKey;
    int lastHitX;
    int frameCounter;
    boolean gameStarted;
    /**
     * Read only when play resumes. For the values 12 and 5 it is passed on as the sound index to
     * hud.play.
     */
    public static int frameRate;
    /**
     * Code of the last key pressed, shared by all instances because it is static. The value 0
     * means no key is pending.
     */
    public static int globalCounter = 0;
    /**
     * Set on key press and cleared on release. Every handler that consumes a key also clears it.
     */
    public static boolean debugMode = false;
    int menuChoice;
    public String[] labels3;
    javax.microedition.lcdui.Image heartImage;
    javax.microedition.lcdui.Image[] bannerImages;
    javax.microedition.lcdui.Image[] iconImages2;
    int frameA;
    int frameC;
    public String[][] dialogText;
    public String[][] hintTexts;
    javax.microedition.lcdui.Image frameImage;
    /**
     * Step of the two-step exit dialog in updateDialog.
     */
    int exitChoice;
    Player player;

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
            enemies[idx] = new CounterState();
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
     * Restores the start-of-game values. frameCount must be set to 0 before bonus and attackTimer
     * are read from entryTable, because both use frameCount as the row index.
     */
    void resetGame() {
        lastKey = -1;
        score = 0;
        loadMenuImages();
        phase = 1;
        state = -1;
        charIndex = 0;
        eventType = 0;
        hintCount = 0;
        cursor = 100;
        boardReady = false;
        comboActive = false;
        helpIndex = 0;
        levelIndex = 40;
        frameCount = 0;
        resetTimer();
        gravity = 0;
        score2 = 0;
        lives = 2;
        // Starts negative, unlike the on-screen values that updateCharSelect later assigns.
        touchX = -50;
        touchY = -50;
        dirty = false;
        resetUnits();
        hardMode = false;
        maxLevel = 0;
        alpha = 2;
        hintsEnabled = true;
        resetCards();
        queueWait();
        gameOver = false;
        cursorVisible = false;
        mode = 0;
        fadeLevel = 0;
        choiceMade = true;
        cardLimit = 99;
        bonus = entryTable[frameCount][1];
        animFrame2 = 0;
        ended = false;
        // Integer arithmetic truncates the result. For example, 100 gives 1300 / 10 = 130, and 7
        // gives 91 / 10 = 9.
        attackTimer = entryTable[frameCount][3] * 13 / 10;
        hasTarget = false;
        bossActive = false;
        hasTarget = false;
        canAct = true;
        lastHitX = -100;
        frameCounter = -100;
        interrupted = false;
        lastPressed = 0;
        resetEnemies();
        resetHero();
    }

    public void showNotify() {
    }

    /**
     * Stops every sound and clears gameStarted, so the next fire press is needed before
     * updateState2, updateCharSelect or updateOptionMenu act on keys again.
     */
    public void hideNotify() {
        if (gameStarted) {
            hud.stopAll();
            gameStarted = false;
        }
    }

    /**
     * Loops until an exception occurs. Each tick repaints, runs the special handlers, then runs
     * updateState2, then sleeps to pace the frame.
     */
    public void run() {
        try {
            for (; ; ) {
                repaint();
                // These handlers run before updateState2 and clear globalCounter, so in the same
                // tick updateState2 sees no key.
                if (state == 9 || phase == 11)
                    updateOptionMenu();
                if (state == 4)
                    updateCharSelect();
                // On key codes 49 and 50, the characters '1' and '2', this arms buttons[13] or
                // buttons[14]. Any pending key is then dropped, so updateState2 never sees keys
                // while state is 7.
                if (state == 7) {
                    if (globalCounter == 49) {
                        buttons[13].doFlag = true;
                        buttons[13].ifFlag = true;
                        buttons[13].m_tFlag = 0;
                        stateTimer = 0;
                        hud.play(21, 0);
                    } else if (globalCounter == 50) {
                        buttons[14].doFlag = true;
                        buttons[14].ifFlag = true;
                        buttons[14].m_tFlag = 0;
                        stateTimer = 0;
                        hud.play(21, 0);
                    }
                    globalCounter = 0;
                    debugMode = false;
                }
                updateState2();

                // The time is measured from the stamp taken just before the previous sleep, so it
                // covers that sleep plus this tick's work. A negative value, which occurs when the
                // clock steps back, is replaced by health.
                frameDelta = (int) (System.currentTimeMillis() - startTime);

                if (frameDelta < 0) {
                    frameDelta = health;
                }

                startTime = System.currentTimeMillis();
                // The sleep tops the frame up to health. With health 80, a previous sleep of 50
                // and 10 ms of work, frameDelta is 60, so the thread sleeps 20 ms. Any delta at or
                // above health gets a fixed 50 ms.
                if (frameDelta < health && frameDelta >= 0) {
                    Thread.sleep((long) health - frameDelta);
                } else {
                    Thread.sleep(50);
                }
                // From here until the next measurement, frameDelta holds 60 rather than the
                // measured time.
                frameDelta = 60;
                if (!running) {
                    // open the portal page, then leave the MIDlet
                    try {
                        ((MIDlet) agent).platformRequest("http://games.example/more");
                    } catch (Exception c) {

                    }
                    // Because the loop keeps ticking after notifyDestroyed returns, resetting the
                    // flag stops the request from being repeated on later ticks.
                    running = true;
                    ((MIDlet) agent).notifyDestroyed();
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
        globalCounter = key;
        debugMode = true;
    }

    /**
     * This clears a pending key even if no handler has consumed it, so a press and release that
     * both fall between two ticks reach no handler.
     */
    protected void keyReleased(int key) {
        globalCounter = 0;
        debugMode = false;
        attacking = false;
    }

    /**
     * Main key dispatcher, called once per tick after the special handlers. Until gameStarted is
     * set, only the fire key is accepted; it resumes play and, past phase 2, restarts the sound
     * chosen by frameRate.
     */
    public void updateState2() {
        if (!gameStarted) {
            if (globalCounter == -5) {
                if (frameRate == 12) {
                    if (phase > 2)
                        hud.play(12, 1);
                } else if (frameRate == 5) {
                    if (phase > 2)
                        hud.play(5, 1);
                }
                gameStarted = true;
                globalCounter = 0;
            }
            return;
        }

        if (cursorVisible)
            return;

        // phase selects the screen. Phase 17 uses a second switch on state.
        switch (phase) {
            case 1:
                // The key is left pending here. Phase 2 on the next tick discards it.
                if (globalCounter == -6) {
                    phase = 2;
                    alpha = 2;
                    queueWait();
                    saveAgentData();
                    initPlayer();
                    playMusic(alpha);
                } else if (globalCounter == -7) {
                    phase = 2;
                    alpha = 0;
                    queueWait();
                }
                break;
            // Discards any key, so phase 2 accepts no input.
            case 2:
                globalCounter = 0;
                debugMode = false;
                break;
            case 3:
                // Fire adds 1500 to score and goes on to phase 4 after loading group B.
                if (globalCounter == -5) {
                    score += 1500;
                    phase = 4;
                    loadGroupB();
                }
                globalCounter = 0;
                debugMode = false;
                break;
            case 4:
                handleSelectionKeys();
                break;
            case 5:
                handleSlotKeys();
                break;
            case 6:
                updateToggleMenu();
                break;
            case 7:
                updateSlotMenu();
                break;
            case 8:
                updatePageMenu();
                break;
            case 12:
                handleLevelKeys();
                break;
            case 13:
                updateListMenu();
                break;
            case 14:
            case 15:
            case 16:
                updateScrollMenu();
                break;
            case 17:
                switch (state) {
                    // Moves from state 0 to 1 on fire, unloading title assets and stopping all
                    // sound.
                    case 0:
                        if (globalCounter == -5) {
                            state = 1;
                            unloadTitleAssets();
                            hud.stopAll();
                            resetTimer();
                        }
                        globalCounter = 0;
                        debugMode = false;
                        break;
                    case 1:
                        if (globalCounter == -5) {
                            hud.play(29, 0);
                            loadTitleAssets();
                            state = 2;
                            resetTimer();
                        }
                        globalCounter = 0;
                        debugMode = false;
                        break;
                    case 3:
                        // A key matching an enemy unit's rank, while that unit's reload is below
                        // 5, acts like a tap on that unit. score and timer are divided by 1000 and
                        // offset by 2, so 45000 and 12500 give the point (47, 14). Only the first
                        // matching unit acts, because of the break.
                        for (int uidx = 0; uidx < enemyCount; uidx++) {
                            if (enemyUnits[uidx].rank == globalCounter && enemyUnits[uidx].reload < 5) {
                                handleTouchStage(enemyUnits[uidx].score / 1000 + 2, enemyUnits[uidx].timer / 1000 + 2);
                                pointerReleased(enemyUnits[uidx].score / 1000 + 2, enemyUnits[uidx].timer / 1000 + 2);
                                // When frameCount is 2 the key stays pending, so the checks below
                                // and later ticks can still see it.
                                if (frameCount != 2) {
                                    globalCounter = 0;
                                    debugMode = false;
                                }
                                break;
                            }
                        }
                        if (globalCounter == 57)// key 9
                        {
                            // Unlike unit positions, the hero's tryTimer and intTimer are used
                            // without scaling, offset by 2.
                            handleTouchStage(hero.tryTimer + 2, hero.intTimer + 2);
                            pointerReleased(hero.tryTimer + 2, hero.intTimer + 2);
                            globalCounter = 0;
                            debugMode = false;
                        }
                        if (globalCounter == 48)// key 0
                        {
                            if (levelData[levelIndex][2] == 0) {
                                handleTouchStage(playerUnits[0].score / 1000 + 2, playerUnits[0].timer / 1000 + 2);
                                pointerReleased(playerUnits[0].score / 1000 + 2, playerUnits[0].timer / 1000 + 2);
                            }
                            globalCounter = 0;
                            debugMode = false;
                        }

                        // The '*' key, char code 42, reapplies the current frameCount through
                        // changeState unless eventType is 0x0A or 0x17. During a combo at
                        // eventType 12 it also advances hintCount.
                        if (globalCounter == '*') {
                            System.out.println("******************************");
                            if (eventType != 0x0A && eventType != 0x17)
                                changeState(frameCount);
                            if (comboActive && eventType == 12) {
                                System.out.println("2222222222222");
                                hintCount++;
                                stateTimer = 0;
                            }
                            globalCounter = 0;
                            debugMode = false;
                        }

                        if (globalCounter == '#') {

                            // Returning here keeps the key pending, so '#' has no effect while
                            // eventType is between 1 and 10.
                            if ((eventType > 0x00 && eventType < 0x0B))
                                return;
                            System.out.println("#################");
                            // counter2 counts how many of power(2, 7) down to power(2, 0) share a
                            // set bit with counter. frameCount then steps by one and wraps to 0
                            // once it passes that count, so with counter2 = 3 it cycles 0, 1, 2,
                            // 3, 0.
                            int counter2 = 0;
                            for (short i = 7; i >= 0; i--)
                                if ((power(2, i) & counter) != 0)
                                    counter2++;

                            frameCount++;
                            if (frameCount > counter2)
                                frameCount = 0;

                            changeState(frameCount);
                            if (eventType == 0x11)
                                hintCount++;
                            stateTimer = 0;
                            globalCounter = 0;
                            debugMode = false;
                        }

                        // Fire acts only when boardReady is set. In that case the key is not
                        // cleared here, but boardReady is now false, so the next tick's check
                        // clears it.
                        if (globalCounter == FIRE_KEY) {
                            System.out.println("m_tStep+++++++++" + eventType);
                            if (boardReady) {
                                hud.play(0x11, 0);

                                hintCount++;
                                boardReady = false;
                                stateTimer = 0;
                                if (eventType == 5) {
                                    enemyUnits[0].reload = 0;
                                    // Recentres enemyUnits[0] using the same times-1000 scale that
                                    // the tap code divides out. A width of 240 gives 120 * 1000 =
                                    // 120000.
                                    enemyUnits[0].score = (screenWidth2 >> 1) * 1000;
                                    enemyUnits[0].timer = (screenHeight2 >> 1) * 1000;
                                }
                            } else {
                                globalCounter = 0;
                                debugMode = false;
                            }
                        }
                        break;
                    // Two-choice prompt whose choice wraps within 0 and 1. Choice 1 unloads group
                    // A and restarts at level 0 with 2000 added to score. Choice 0 sets state 4,
                    // so run() routes later keys to updateCharSelect.
                    case 10:
                        if (globalCounter == -3) {
                            menuChoice--;
                            if (menuChoice < 0)
                                menuChoice = 1;
                        }
                        if (globalCounter == -4) {
                            menuChoice++;
                            if (menuChoice > 1)
                                menuChoice = 0;
                        }

                        if (globalCounter == -5) {
                            if (menuChoice == 1) {
                                unloadGroupA();
                                onIdleTick();
                                loadMenuImages();
                                levelIndex = 0;
                                score2 = 0;
                                lives = 2;
                                state = -01;
                                phase = 4;
                                resetTimer();
                                score += 2000;
                                phase = 4;
                                loadGroupB();
                                enterScreen(17);

                            } else if (menuChoice == 0) {

                                state = 4;

                            }
                        }
                        globalCounter = 0;
                        debugMode = false;
                        break;
                    case 11:
                        // Eleven help pages, 0 to 10. Stepping past 10 returns to 0, and stepping
                        // below 0 goes to 10.
                        int maxRow = 10;
                        switch (globalCounter) {
                            case -4:
                            case 54:
                                hud.play(19, 0);
                                stateTimer = 0;
                                helpIndex++;
                                if (helpIndex > maxRow)
                                    helpIndex = 0;
                                break;
                            case -3:
                            case 52:
                                hud.play(19, 0);
                                stateTimer = 0;
                                helpIndex--;
                                if (helpIndex < 0)
                                    helpIndex = maxRow;
                                break;
                        }
                        globalCounter = 0;
                        debugMode = false;
                        break;
                }
                break;
            case 18:
                updateGridMenu();
                break;
            case 19:
                updateAttackMenu();
                break;
            case 20:
                // Fire continues only when score is at least 15000. Otherwise the key is dropped
                // and nothing changes.
                if (globalCounter == -5) {
                    if (score >= 15000) {
                        loadMenuImages();
                        levelIndex = 0;
                        score2 = 0;
                        lives = 2;
                        state = -01;
                        phase = 4;
                        resetTimer();
                        score += 2000;
                        loadGroupB();
                        enterScreen(17);
                    }
                    globalCounter = 0;
                    debugMode = false;
                }
                break;

            case 21:
                updateQuitPrompt();
                break;
            case 22:
                updateDialog();
                break;
        }
    }

    /**
     * Four-row chooser with wrapping rows. Fire arms buttons 15, 16, 36 or 17 for rows 0 to 3. A
     * row outside 0 to 3 leaves idx at 0 and arms buttons[0].
     */
    public void updateCharSelect() {
        if (!gameStarted) {
            if (globalCounter == -5) {
                gameStarted = true;
                globalCounter = 0;
            }
            return;
        }
        int idx = 0;
        switch (globalCounter) {
            case -5:
            case 53:
                switch (flickCount) {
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
                touchX = screenWidth2 >> 1;
                // Puts the marker on the chosen row. For example, row 2 gives 134 + 84 = 218.
                touchY = 134 + flickCount * 42;
                // Setting this blocks updateState2 from reading keys until it is cleared again.
                cursorVisible = true;
                buttons[idx].doFlag = true;
                buttons[idx].ifFlag = true;
                buttons[idx].m_tFlag = 0;
                stateTimer = 0;
                hud.play(21, 0);

                break;
            case -1:
            case 50:
                flickCount--;
                if (flickCount < 0) {
                    flickCount = 3;
                }
                hud.play(19, 0);
                break;
            case -2:
            case 56:
                flickCount++;
                if (flickCount > 3) {
                    flickCount = 0;
                }
                hud.play(19, 0);
                break;
        }
        globalCounter = 0;
        debugMode = false;
    }

    /**
     * Two option rows picked by coins. On row 0, left and right cycle alpha through 0 to 3; on row
     * 1, both toggle hardMode. Every change calls queueWait and saveAgentData, so it is stored at
     * once.
     */
    public void updateOptionMenu() {
        if (!gameStarted) {
            if (globalCounter == -5) {
                gameStarted = true;
                globalCounter = 0;
            }
            return;
        }
        switch (globalCounter) {
            case -3:
            case 52:
                if (coins == 0) {
                    alpha--;
                    if (alpha < 0)
                        alpha = 3;
                } else if (coins == 1) {
                    hardMode = !hardMode;
                }
                queueWait();
                saveAgentData();
                hud.play(19, 0);
                break;
            case -4:
            case 54:
                if (coins == 0) {
                    alpha++;
                    if (alpha > 3)
                        alpha = 0;
                } else if (coins == 1) {
                    hardMode = !hardMode;
                }
                queueWait();
                saveAgentData();
                hud.play(19, 0);
                break;
            case -1:
            case 50:
                coins--;
                if (coins < 0)
                    coins = 1;
                hud.play(19, 0);
                break;
            case -2:
            case 56:
                coins++;
                if (coins > 1)
                    coins = 0;
                hud.play(19, 0);
                break;
        }
        globalCounter = 0;
        debugMode = false;
    }


    /**
     * Key handling for the card screen, keyed by state. The method clears any pending key when it
     * returns, so in this phase unmatched keys never carry over to the next tick.
     */
    public void updateGridMenu() {
        switch (state) {
            case 1:
                if (globalCounter == -5) {
                    state = 2;
                    hud.play(29, 0);
                    loadTitleAssets();
                    resetTimer();
                }
                break;
            case 3:
                // 4x4 grid: left/right wrap within a row, up/down wrap across rows
                switch (globalCounter) {
                    case -4:
                    case 54:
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
                    case -3:
                    case 52:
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
                    case 56:
                        // Up and down move a whole row with wrap. For example, 13 + 4 = 17 becomes
                        // 1, and 2 - 4 = -2 becomes 14.
                        cursorIndex += 4;
                        if (cursorIndex > 15)
                            cursorIndex -= 16;
                        break;
                    case -1:
                    case 50:
                        cursorIndex -= 4;
                        if (cursorIndex < 0)
                            cursorIndex += 16;
                        break;
                    case -5:
                    case 53:
                        // Keypad selection goes through the same handleCardTap path as a tap,
                        // using the highlighted card's intX and intY.
                        handleCardTap(cards[cursorIndex].intX, cards[cursorIndex].intY);
                        break;
                }
                break;
            // Same two-choice prompt as phase 17, but here choice 0 also calls enterScreen(17).
            case 10:
                if (globalCounter == -3) {
                    menuChoice--;
                    if (menuChoice < 0)
                        menuChoice = 1;
                }
                if (globalCounter == -4) {
                    menuChoice++;
                    if (menuChoice > 1)
                        menuChoice = 0;
                }
                if (globalCounter == -5) {
                    if (menuChoice == 1) {
                        unloadMenu();
                        onIdleTick();
                        loadMenuImages();
                        levelIndex = 0;
                        score2 = 0;
                        lives = 2;
                        state = -01;
                        phase = 4;
                        resetTimer();
                        score += 2000;
                        phase = 4;
                        loadGroupB();
                        enterScreen(17);
                    } else if (menuChoice == 0) {

                        state = 4;
                        enterScreen(17);

                    }
                }
                globalCounter = 0;
                debugMode = false;
                break;
            case 11:
                int maxRow = 10;
                switch (globalCounter) {
                    case -4:
                    case 54:
                        hud.play(19, 0);
                        stateTimer = 0;
                        helpIndex++;
                        if (helpIndex > maxRow)
                            helpIndex = 0;
                        break;
                    case -3:
                    case 52:
                        hud.play(19, 0);
                        stateTimer = 0;
                        helpIndex--;
                        if (helpIndex < 0)
                            helpIndex = maxRow;
                        break;
                }
                globalCounter = 0;
                debugMode = false;
                break;
        }
        globalCounter = 0;
        debugMode = false;
    }

    /**
     * Key handling for the attack screen. In states 1 and 3 this method does not clear
     * globalCounter, so the key stays pending into later ticks until something else resets it.
     */
    public void updateAttackMenu() {
        switch (state) {
            case 1:
                if (globalCounter == -5) {
                    state = 2;
                    hud.play(29, 0);
                    loadTitleAssets();
                    resetTimer();
                }
                break;
            case 3:
                switch (globalCounter) {
                    // The digit keys 2, 4, 6, 5, 7 and 9 target enemies 0 to 5. The point is
                    // aCount + 10 across and newCount plus a quarter of the current image width
                    // down, so a 40-pixel image adds 10. images must be loaded and ifCount must
                    // index it.
                    case 50:
                        handleTouchEnemies(enemies[0].aCount + 10, enemies[0].newCount + images[enemies[0].ifCount].getWidth() / 2 / 2);
                        break;
                    case 52:
                        handleTouchEnemies(enemies[1].aCount + 10, enemies[1].newCount + images[enemies[1].ifCount].getWidth() / 2 / 2);
                        break;
                    case 54:
                        handleTouchEnemies(enemies[2].aCount + 10, enemies[2].newCount + images[enemies[2].ifCount].getWidth() / 2 / 2);
                        break;
                    case 55:
                        handleTouchEnemies(enemies[4].aCount + 10, enemies[4].newCount + images[enemies[4].ifCount].getWidth() / 2 / 2);
                        break;
                    case 53:
                        handleTouchEnemies(enemies[3].aCount + 10, enemies[3].newCount + images[enemies[3].ifCount].getWidth() / 2 / 2);
                        break;
                    case 57:
                        handleTouchEnemies(enemies[5].aCount + 10, enemies[5].newCount + images[enemies[5].ifCount].getWidth() / 2 / 2);
                        break;
                }
                break;
            case 10:
                if (globalCounter == -3) {
                    menuChoice--;
                    if (menuChoice < 0)
                        menuChoice = 1;
                }
                if (globalCounter == -4) {
                    menuChoice++;
                    if (menuChoice > 1)
                        menuChoice = 0;
                }
                if (globalCounter == -5) {
                    if (menuChoice == 1) {
                        unloadGameAssets();
                        onIdleTick();
                        loadMenuImages();
                        levelIndex = 0;
                        score2 = 0;
                        lives = 2;
                        state = -01;
                        phase = 4;
                        resetTimer();
                        score += 2000;
                        phase = 4;
                        loadGroupB();
                        enterScreen(17);
                    } else if (menuChoice == 0) {

                        state = 4;
                        enterScreen(17);

                    }
                }
                globalCounter = 0;
                debugMode = false;
                break;
            case 11:
                // Ten pages here, 0 to 9, one fewer than in the other help pages.
                int maxRow = 9;
                switch (globalCounter) {
                    case -4:
                    case 54:
                        hud.play(19, 0);
                        stateTimer = 0;
                        helpIndex++;
                        if (helpIndex > maxRow)
                            helpIndex = 0;
                        break;
                    case -3:
                    case 52:
                        hud.play(19, 0);
                        stateTimer = 0;
                        helpIndex--;
                        if (helpIndex < 0)
                            helpIndex = maxRow;
                        break;
                }
                globalCounter = 0;
                debugMode = false;
                break;
        }

    }

    /**
     * Fire arms buttons[9]. Any direction or digit 2, 4, 6 or 8 flips agentMode with XOR, for
     * example 1 ^ 1 = 0, then sets hardMode to match and enters screen 11 or 12.
     */
    public void updateToggleMenu() {
        switch (globalCounter) {
            case -5:
            case 53:
                hud.play(28, 0);
                buttons[9].doFlag = true;
                buttons[9].ifFlag = true;
                buttons[9].m_tFlag = 0;
                stateTimer = 0;
                break;
            case -4:
            case -3:
            case -2:
            case -1:
            case 50:
            case 52:
            case 54:
            case 56:
                hud.play(19, 0);
                agentMode = agentMode ^ 1;
                if (agentMode == 0) {
                    hardMode = false;
                    enterScreen(11);
                } else {
                    hardMode = true;
                    enterScreen(12);
                }
                break;
        }
        globalCounter = 0;
        debugMode = false;
    }

    /**
     * Any direction flips backgroundIndex between 0 and 1. Fire arms the button for the current
     * choice and resets levelIndex to 0.
     */
    public void updateSlotMenu() {
        int idx = 0;
        switch (globalCounter) {
            case -5:
            case 53:
                hud.play(28, 0);
                if (backgroundIndex == 0)
                    idx = 33;
                else
                    idx = 34;
                buttons[idx].doFlag = true;
                buttons[idx].ifFlag = true;
                buttons[idx].m_tFlag = 0;
                stateTimer = 0;
                levelIndex = 0;
                break;
            case -4:
            case -3:
            case -2:
            case -1:
            case 50:
            case 52:
            case 54:
            case 56:
                hud.play(19, 0);
                backgroundIndex = backgroundIndex ^ 1;
                break;
        }
        globalCounter = 0;
        debugMode = false;
    }

    /**
     * Three choices, 0 to 2. Stepping up uses a modulo, so 2 + 1 = 3 becomes 0. Fire only resets
     * stateTimer and plays a sound; it does not change the screen.
     */
    public void updateListMenu() {
        int maxChoice = 2;
        switch (globalCounter) {
            case -3:
            case 52:
                helpIndex--;
                if (helpIndex < 0)
                    helpIndex = maxChoice;
                hud.play(20, 0);
                break;
            case -4:
            case 54:
                helpIndex++;
                helpIndex %= (maxChoice + 1);
                hud.play(20, 0);
                break;
        }
        if (globalCounter == -5) {
            stateTimer = 0;
            hud.play(17, 0);
        }
        globalCounter = 0;
        debugMode = false;
    }

    /**
     * Key -6 clears running, which run() turns into leaving the MIDlet on its next check. Key -7
     * returns to phase 4.
     */
    public void updateQuitPrompt() {
        switch (globalCounter) {
            case -6:
                running = false;
                break;
            case -7:
                phase = 4;
                break;
        }
        globalCounter = 0;
        debugMode = false;
    }

    /**
     * The first step offers either phase 4 on -6 or the second step on -7. The second step offers
     * leaving through run() on -6 or calling quit() on -7.
     */
    public void updateDialog() {
        switch (globalCounter) {
            case -6:
                if (exitChoice == 0) {
                    phase = 4;
                } else if (exitChoice == 1) {
                    running = false;
                }
                break;
            case -7:
                if (exitChoice == 0) {
                    exitChoice = 1;
                } else if (exitChoice == 1) {
                    quit();
                }
                break;
        }
        globalCounter = 0;
        debugMode = false;
    }

    /**
     * Picks a level as levelGroup and deathCount 1 to 3, giving index (levelGroup - 1) * 5 +
     * (deathCount - 1). The wrap checks run on every tick, even with no key pending.
     */
    public void updatePageMenu() {
        switch (globalCounter) {
            case -4:
            case 54:
                hud.play(19, 0);
                deathCount++;
                break;
            case -3:
            case 52:
                hud.play(19, 0);
                deathCount--;
                break;
        }
        // Stepping past 3 carries into the next group. From group 1 step 3, one step up gives
        // group 2 step 1, which is index 5.
        if (deathCount >= 4) {
            deathCount = 1;
            levelGroup++;
        }
        if (deathCount == 0) {
            deathCount = 3;
            levelGroup--;
        }
        // Stepping below group 1 jumps to the highest unlocked level. maxLevel 7 gives group 2
        // step 3, and maxLevel 8 gives step 4, which is capped to 3.
        if (levelGroup == 0) {
            levelGroup = maxLevel / 5 + 1;
            deathCount = maxLevel % 5 + 1;
            if (deathCount > 3)
                deathCount = 3;
        }
        // An index beyond maxLevel wraps back to the first level.
        if ((levelGroup - 1) * 5 + (deathCount - 1) > maxLevel) {
            levelGroup = 1;
            deathCount = 1;
        }
        if (globalCounter == -5) {

            buttons[29].doFlag = true;
            buttons[29].ifFlag = true;
            buttons[29].m_tFlag = 0;
            stateTimer = 0;
        }
        globalCounter = 0;
        debugMode = false;

    }

    /**
     * Page stepper whose last page depends on phase: 7 for phase 14, 8 for phase 15 and 6 for
     * phase 16. A helpIndex brought in from another menu above that limit is reset to 0 on the
     * next step up.
     */
    public void updateScrollMenu() {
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
        switch (globalCounter) {
            case -4:
            case 54:
                hud.play(19, 0);
                stateTimer = 0;
                helpIndex++;
                if (helpIndex > maxIndex) helpIndex = 0;

                break;
            case -3:
            case 52:
                hud.play(19, 0);
                stateTimer = 0;
                helpIndex--;
                if (helpIndex < 0) helpIndex = maxIndex;
                break;
        }
        globalCounter = 0;
        debugMode = false;
    }
}
