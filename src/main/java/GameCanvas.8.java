/*
 * Draws the HUD, intro logo sequence and score-driven background layers of a card-matching round,
 * and advances the round's per-tick state machine. updateState3 adds frameDelta to the shared
 * timers (score, stateTimer, timeLeft), and the draw methods read those same fields, so the pace
 * of animation follows that method. setupLevel must run before state 3 is played: it deals 16
 * cards as 8 pairs, lays them out in a 4x4 grid and clears the two selection slots in levelSteps.
 * State 3 animates opening and closing cards and compares the two selected cards. Later states
 * handle pause, level clear, lost life and game over, then load the next level or reset.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable {
    public static final byte N_NPC_BB = -2;
    int subState;
    Image[] panelImages = new Image[6];
    int posX;
    AgentA agent;
    SoundManager hud = null;
    Graphics graphics = null;
    int screenWidth2;
    int screenHeight2;
    int centerX;
    int bonusTimer;
    int screenWidth;
    int screenHeight;
    final int N_MAX_VIEWPORT;
    /**
     * Added to every card's timer on each state-3 tick, so it sets how fast cards open and close.
     */
    int health;
    int auxValue;
    /**
     * Amount added to the timers on each update; drawTimer divides timeLeft by 1000 to get
     * seconds, so this is in milliseconds.
     */
    int frameDelta;
    boolean enabled;
    Image[] images;
    public final int[][] levelData;
    public final int[][] tableData;
    /**
     * Grows by frameDelta in states 0, 1 and 3, so it works as an elapsed-time clock. It drives
     * the bands in drawAnimation and the 100-in-200 blinking, and is reset to 0 when all pairs are
     * found.
     */
    int score;
    /**
     * Round countdown in milliseconds; reaching 0 in state 3 moves to state 6.
     */
    int timeLeft;
    /**
     * Time spent in the current state, used to debounce button presses (200 or 300) and to time
     * transitions (1500, 2000).
     */
    int stateTimer;
    int phase;
    /**
     * State machine value read by updateState3: 2 waits, 3 plays, 4 is paused, 5 is level clear, 6
     * is time-out, 7 is game over, 9 returns to pause on button 8.
     */
    int state;
    int charIndex;
    int groupIndex;
    int levelIndex;
    int frameCount;
    /**
     * Bit mask read by drawMenu; only bits 0 to 7 are checked.
     */
    int counter;
    /**
     * Index of the first entry in the effects list walked by drawSprites2; a value of 0 or less
     * ends the walk.
     */
    int activeEffect;
    int touchX;
    int touchY;
    int bonus;
    /**
     * Points shown by drawScore: plus 100 per matched pair, plus 2000 per cleared level.
     */
    int score2;
    int lives;
    int menuIndex;
    /**
     * Filled by drawMenu with the set bit indexes of counter, highest first; needs room for 8
     * entries.
     */
    int[] keyBuffer;
    /**
     * Count of valid entries in keyBuffer after drawMenu runs.
     */
    int mapCols;
    boolean timerReset;
    boolean dead;
    boolean hasTarget;
    /**
     * The 16 cards of a round. By updateState3, status 0 is closed, 2 opening, 1 fully open, 3
     * closing and 4 matched; frame runs from 0 (closed) to 5 (open).
     */
    PositionState[] cards;
    Entity[] entities;
    EffectSprite[] effects;
    boolean finished;
    boolean blinkState;
    int hudCounter;
    /**
     * Indexes of the first and second selected card; 17 lies outside 0..15 and means the slot is
     * empty.
     */
    int[] levelSteps;
    /**
     * Pairs matched this round; 8 means all pairs, after which it is set to 9 to start the clear
     * delay.
     */
    int comboCount;
    int roundValue;
    int itemIndex;
    int maxLevel;
    int cardSetupValue;
    String debugText;
    Button[] buttons;
    boolean cursorVisible;
    int mode;
    int introValue;
    public static int globalCounter = 0;
    Image heartImage;
    Image[] hitImages;
    Image[] bannerImages;
    Image[] iconImages2;
    Image logoBackground;
    int frameA;
    int voidCounter;
    int frameC;
    int boostTimer;
    Image overlayImage;
    Image[] extraImages;
    int elapsed;
    short[] shortTable;
    Player player;

    void drawScore() {
        // Digit buffer filled least significant digit first; its unused slots stay 0.
        int[] _arrScore = new int[12];
        this.drawSprite(411, this.screenWidth / 2, 5, 17, 0);

        int sc = this.score2;

        int n = sc;
        int i = 0;

        // Splits the number into decimal digits, ones first. For example 340 gives [0, 4, 3] with
        // i ending at 2.
        while (n > 9) {
            _arrScore[i] = n % 10;
            n /= 10;

            i++;
        }

        _arrScore[i] = n;

        // Digits are drawn right to left from x = 145, so the ones digit is placed first and each
        // later digit moves left.
        int oldx = 145;

        int c = i;
        for (i = 0; i <= c; i++) {
            // Logs debugText whenever an image index lands in 209..232; the same check is repeated
            // in the other draw methods.
            if ((379 + _arrScore[i] >= 209) && (379 + _arrScore[i] <= 232)) {
                this.addLogLine(this.debugText);
            }
            // Image 379 + d is the glyph for digit d; the digit row sits 5 px below the height of
            // image 413.
            this.drawSprite(379 + _arrScore[i], oldx, this.images[413].getHeight() + 5, 20, 0);
            // Steps left by the width of the next digit's glyph. On the last digit the next slot
            // holds 0, so it still steps by the width of glyph 379, which is never used for
            // drawing.
            if (_arrScore[i + 1] >= 0 && _arrScore[i + 1] <= 9) {
                oldx -= this.images[379 + _arrScore[i + 1]].getWidth();
            }
        }
    }

    void drawTimer() {
        int a, b, c, t;
        // 초 부분 시간 그래픽 담당

        t = this.timeLeft / 1000;
        // Only states 3 and 4 show the live clock. For example timeLeft 125000 gives t = 125, so
        // minutes a = 2, tens of seconds b = 0 and seconds c = 5; any other state shows 0:00.
        if (this.state == 3 || this.state == 4) {
            a = t / 60;
            b = (t % 60) / 10;
            c = (t % 60) % 10;
        } else {
            c = b = a = 0;
        }
        if ((367 + c >= 209) && (367 + c <= 232)) {
            this.debugText = "DrawTimer S2 : " + (367 + c);
            this.addLogLine(this.debugText);
        }
        if ((367 + b >= 209) && (367 + b <= 232)) {
            this.debugText = "DrawTimer S1 : " + (367 + b);
            this.addLogLine(this.debugText);
        }
        if ((367 + a >= 209) && (367 + a <= 232)) {
            this.debugText = "DrawTimer M : " + (367 + a);
            this.addLogLine(this.debugText);
        }

        // Lays the clock out from the right edge, 10 px in, moving left: seconds, tens, separator
        // image 377, then minutes. Image 413 is drawn above it.
        int oldx = this.screenWidth - 10;

        this.drawSprite(413, oldx - this.images[413].getWidth(), 5, 20, 0);

        oldx = this.screenWidth - 10 - this.images[367].getWidth();
        this.drawSprite(367 + c, oldx, this.images[413].getHeight() + 5, 20, 0);
        oldx -= this.images[367].getWidth();
        this.drawSprite(367 + b, oldx, this.images[413].getHeight() + 5, 20, 0);
        oldx -= this.images[377].getWidth();
        this.drawSprite(377, oldx, this.images[413].getHeight() + 5, 20, 0);
        oldx -= this.images[367].getWidth();
        this.drawSprite(367 + a, oldx, this.images[413].getHeight() + 5, 20, 0);
    }

    void drawMenu() {
        // mapCols is rebuilt on every draw, so keyBuffer only reflects the bits that are set now.
        this.mapCols = 0;
        if (this.hasTarget) {
            short posx = 534;
            // Walks bits 7 down to 0 of counter. Each set bit draws image 336 + i and moves the
            // slot up by 30 px (posx drops 60 and is halved), starting at y = 267. For example
            // counter = 5 draws bits 2 and 0 at y = 267 and 237, and sets mapCols to 2.
            for (short i = 7; i >= 0; i--) {
                if ((this.power(2, i) & this.counter) != 0) {
                    this.drawSpriteFrame(336 + i, 205, posx / 2, 700, 0);
                    posx -= 60;
                    this.keyBuffer[this.mapCols++] = i;
                }
            }
        }

        int gap = 15;
        // The image 137 + frameCount is anchored to the bottom-right corner. frameCount 5 also
        // draws base image 137, with the second image 40 px further left.
        if (!this.dead) {
            if (this.frameCount == 5) {
                this.drawSprite(137, this.screenWidth - this.images[137].getWidth(), this.screenHeight - this.images[137].getHeight(), 20, 0);
                if ((137 + this.frameCount >= 209) && (137 + this.frameCount <= 232)) {
                    this.addLogLine(this.debugText);
                }
                this.drawSprite(137 + this.frameCount, this.screenWidth - this.images[137 + this.frameCount].getWidth() - 40, this.screenHeight - this.images[137 + this.frameCount].getHeight(), 20, 0);
            } else {
                this.drawSprite(137 + this.frameCount, this.screenWidth - this.images[137 + this.frameCount].getWidth(), this.screenHeight - this.images[137 + this.frameCount].getHeight(), 20, 0);
            }
        } else {
            // When frameCount is 2, gap drops to 0 for the half of every 200 score units at or
            // above 100. Since score grows with time, the image jumps back and forth.
            if ((this.frameCount == 2) && (((this.score % 200) >= 100))) {
                gap = 0;
            }
            if (this.frameCount == 5) {
                // blinkState chooses which of the pair gets the gap offset, so the two images
                // trade places between frames.
                if (this.blinkState) {
                    this.drawSprite(137, this.screenWidth - this.images[137 + this.frameCount].getWidth(), this.screenHeight - this.images[137 + this.frameCount].getHeight(), 20, 0);
                    this.drawSprite(137 + this.frameCount, this.screenWidth - this.images[137 + this.frameCount].getWidth() - 40 + gap, this.screenHeight - this.images[137 + this.frameCount].getHeight() + gap, 20, 0);
                    this.drawSprite(145, this.screenWidth - this.images[137 + this.frameCount].getWidth() + gap - 40, this.screenHeight - this.images[137 + this.frameCount].getHeight() + gap, 3, 0);
                } else {
                    this.drawSprite(137, this.screenWidth - this.images[137 + this.frameCount].getWidth() + gap, this.screenHeight - this.images[137 + this.frameCount].getHeight() + gap, 20, 0);
                    this.drawSprite(137 + this.frameCount, this.screenWidth - this.images[137 + this.frameCount].getWidth() - 40, this.screenHeight - this.images[137 + this.frameCount].getHeight(), 20, 0);
                    this.drawSprite(145, this.screenWidth - this.images[137 + this.frameCount].getWidth() + gap, this.screenHeight - this.images[137 + this.frameCount].getHeight() + gap, 3, 0);
                }
                // Only this path sets finished, and only in the dead branch with frameCount 5.
                this.finished = true;
            } else {
                if ((137 + this.frameCount >= 209) && (137 + this.frameCount <= 232)) {
                    this.addLogLine(this.debugText);
                }
                this.drawSprite(137 + this.frameCount, this.screenWidth - this.images[137 + this.frameCount].getWidth() + gap, this.screenHeight - this.images[137 + this.frameCount].getHeight() + gap, 20, 0);
                this.drawSprite(145, this.screenWidth - this.images[137 + this.frameCount].getWidth() + gap, this.screenHeight - this.images[137 + this.frameCount].getHeight() + gap, 3, 0);
            }
        }
    }

    void drawSprites2() {
        int idx = this.activeEffect;

        // Follows the next links from activeEffect until an index of 0 or less. Entries that are
        // inactive or have timer 600 or more are skipped, but their links are still followed.
        while (idx > 0) {
            if (!this.effects[idx].active || (this.effects[idx].timer >= 600)) {
                idx = this.effects[idx].next;
                continue;
            }

            EffectSprite currSprite = this.effects[idx];

            int id = currSprite.spriteBase + currSprite.spriteFrame;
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

            idx = this.effects[idx].next;
        }
    }

    void drawIntro() {
        switch (this.phase) {
            case 1: {
                // Images are loaded on the first frame of the phase and kept in fields until phase
                // 2 ends. A failed load is ignored and leaves the field null.
                if (this.heartImage == null) {
                    try {
                        this.heartImage = Image.createImage("/res/img/intro_item_06.png");
                    } catch (IOException iOException) {
                    }
                }

                if (this.hitImages == null) {
                    this.hitImages = new Image[2];

                    try {
                        this.hitImages[0] = Image.createImage("/res/logo/s0.png");
                        this.hitImages[1] = Image.createImage("/res/logo/s1.png");

                    } catch (IOException iOException) {
                    }
                }

                this.fillScreen(0x000000);

                // Centered layout on a black screen: heart image 70 px above the middle, second
                // logo 40 px below, first logo at the bottom-left corner.
                this.graphics.drawImage(this.heartImage, (this.screenWidth2 / 2), (this.screenHeight2 / 2) - 70, Graphics.VCENTER | Graphics.HCENTER);
                this.graphics.drawImage(this.hitImages[1], (this.screenWidth2 / 2), (this.screenHeight2 / 2) + 40, Graphics.VCENTER | Graphics.HCENTER);
                this.graphics.drawImage(this.hitImages[0], 0, this.screenHeight2, Graphics.BOTTOM | Graphics.LEFT);
            } break;
            case 2: {
                if (this.bannerImages == null) {
                    this.bannerImages = new Image[5];
                    for (int i = 0; i < this.bannerImages.length; i++) {
                        try {
                            // Banner images come from files 0..4 and the icon frames from files
                            // 5..7 of the same folder.
                            this.bannerImages[i] = Image.createImage("/res/logo/" + i + ".png");
                        } catch (IOException ex) {
                        }
                    }
                }

                if (this.iconImages2 == null) {
                    this.iconImages2 = new Image[3];

                    for (int i = 0; i < this.iconImages2.length; i++) {
                        try {
                            this.iconImages2[i] = Image.createImage("/res/logo/" + (i + 5) + ".png");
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
                this.boostTimer++;

                // centerX and bonusTimer give the center point of the logo; the row of images sits
                // 12 px below it.
                this.graphics.drawImage(this.logoBackground, this.centerX, this.bonusTimer, Graphics.VCENTER | Graphics.HCENTER);

                if (this.boostTimer < 20) {
                    this.graphics.drawImage(this.bannerImages[0], this.centerX - this.bannerImages[0].getWidth() - 2, this.bonusTimer + 12, Graphics.VCENTER | Graphics.HCENTER);
                    this.graphics.drawImage(this.bannerImages[1], this.centerX + 2, this.bonusTimer + 12, Graphics.VCENTER | Graphics.HCENTER);
                    this.graphics.drawImage(this.bannerImages[2], this.centerX + this.bannerImages[2].getWidth() + 6, this.bonusTimer + 12, Graphics.VCENTER | Graphics.HCENTER);
                } else if (this.boostTimer < 40) {
                    this.graphics.drawImage(this.iconImages2[this.frameA], this.centerX - this.iconImages2[0].getWidth() - 2, this.bonusTimer + 12, Graphics.VCENTER | Graphics.HCENTER);
                    this.graphics.drawImage(this.iconImages2[this.voidCounter], this.centerX + 2, this.bonusTimer + 12, Graphics.VCENTER | Graphics.HCENTER);
                    this.graphics.drawImage(this.iconImages2[this.frameC], this.centerX + this.iconImages2[0].getWidth() + 6, this.bonusTimer + 12, Graphics.VCENTER | Graphics.HCENTER);

                    // Each of the three icon slots advances one frame per call and wraps at 3, so
                    // the indexes stay within iconImages2.
                    this.frameA = ((this.frameA + 1) % 3);
                    if (this.frameA == 0) {
                        this.frameA = 0;
                    }
                    this.voidCounter = ((this.voidCounter + 1) % 3);
                    if (this.voidCounter == 0) {
                        this.voidCounter = 0;
                    }
                    this.frameC = ((this.frameC + 1) % 3);
                    if (this.frameC == 0) {
                        this.frameC = 0;
                    }
                } else if (this.boostTimer < 60) {
                    this.graphics.drawImage(this.bannerImages[3], this.centerX - this.bannerImages[3].getWidth() - 3, this.bonusTimer + 12, Graphics.VCENTER | Graphics.HCENTER);
                    this.graphics.drawImage(this.bannerImages[0], this.centerX + 2, this.bonusTimer + 12, Graphics.VCENTER | Graphics.HCENTER);
                    this.graphics.drawImage(this.bannerImages[4], this.centerX + this.bannerImages[4].getWidth() + 7, this.bonusTimer + 12, Graphics.VCENTER | Graphics.HCENTER);
                } else if (this.boostTimer >= 60) {
                    // Drops every intro image so it can be reclaimed, stops the music, plays sound
                    // 12 and moves to phase 3. The next call therefore does nothing in this
                    // switch.
                    this.heartImage = null;
                    this.hitImages = null;

                    this.bannerImages = null;
                    this.iconImages2 = null;
                    this.logoBackground = null;

                    this.stopMusic();

                    this.hud.play(12, 1);
                    this.phase = 3;
                }
            } break;
        }
    }

    void drawAnimation() {
        // In phase 3, once score reaches 1500, image 277 blinks: it shows for 100 of every 200
        // score units.
        if (this.phase == 3 && this.score >= 1500 && (this.score % 200) >= 100) {
            this.drawSprite(277, this.screenWidth / 2, this.screenHeight - 49 + 28, 3, 0);
        }

        // Score bands add background layers as time passes. Below 200 only images 196 and 195
        // appear, 300..399 adds 198 and 197, 400 and up adds 199 (first through drawSpriteFrame),
        // and 600 and up adds 202, whose position shifts between bands. Image 200 appears from
        // 900.
        if (this.score >= 1500) {
            this.drawSprite(199, 18, 0, 20, 0);
            this.drawSprite(198, 23, 84, 20, 0);
            this.drawSprite(197, 141, 86, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);

            this.drawSprite(200, 27, 93, 20, 0);
            this.drawSprite(202, 97, 183, 20, 0);
        }


        if (this.score >= 1100 && this.score < 1500) {
            this.drawSprite(199, 18, 0, 20, 0);
            this.drawSprite(198, 23, 84, 20, 0);
            this.drawSprite(197, 141, 86, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);

            this.drawSprite(200, 27, 93, 20, 0);
            this.drawSprite(202, 97, 183, 20, 0);
        }

        if (this.score >= 1000 && this.score < 1100) {
            this.drawSprite(199, 18, 0, 20, 0);
            this.drawSprite(198, 23, 84, 20, 0);
            this.drawSprite(197, 141, 86, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);

            this.drawSprite(200, 27, 95, 20, 0);
            this.drawSprite(202, 97, 183, 20, 0);
        }

        if (this.score >= 900 && this.score < 1000) {
            this.drawSprite(199, 18, 0, 20, 0);
            this.drawSprite(198, 23, 84, 20, 0);
            this.drawSprite(197, 141, 86, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);

            this.drawSprite(200, 27, 88, 20, 0);
            this.drawSprite(202, 97, 110, 20, 0);
        }

        if (this.score >= 800 && this.score < 900) {
            this.drawSprite(199, 18, 0, 20, 0);
            this.drawSprite(198, 23, 84, 20, 0);
            this.drawSprite(197, 141, 86, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);

            this.drawSprite(202, 97, 110, 20, 0);
        }

        if (this.score >= 700 && this.score < 800) {
            this.drawSprite(199, 18, 0, 20, 0);
            this.drawSprite(198, 23, 84, 20, 0);
            this.drawSprite(197, 141, 86, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);

            this.drawSprite(202, 68, 110, 20, 0);
        }

        if (this.score >= 600 && this.score < 700) {
            this.drawSprite(199, 18, 0, 20, 0);
            this.drawSprite(198, 23, 84, 20, 0);
            this.drawSprite(197, 141, 86, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);

            this.drawSprite(202, 27, 115, 20, 0);
        }

        if (this.score >= 500 && this.score < 600) {
            this.drawSprite(199, 18, 0, 20, 0);
            this.drawSprite(198, 23, 84, 20, 0);
            this.drawSprite(197, 141, 86, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);
        }

        if (this.score >= 400 && this.score < 500) {
            this.drawSpriteFrame(199, 18, 0, 500, 0);
            this.drawSprite(198, 23, 84, 20, 0);
            this.drawSprite(197, 141, 86, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);
        }


        if (this.score >= 300 && this.score < 400) {
            this.drawSprite(198, 36, 94, 20, 0);
            this.drawSprite(197, 129, 95, 20, 0);
            this.drawSprite(196, 73, 22, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);
        }

        if (this.score >= 200 && this.score < 300) {
            this.drawSprite(196, 73, 16, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);
        }

        if (this.score >= 100 && this.score < 200) {
            this.drawSprite(196, 73, 61, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);
        }

        // Also covers a score of 0 or below, so the base layers are always drawn at the start of a
        // round.
        if (this.score <= 100) {
            this.drawSprite(196, 75, 61, 20, 0);
            this.drawSprite(195, 52, 132, 20, 0);
        }
    }

    void drawCharacter() {
        int px = 422;

        // Layers 6 and 7 are always drawn first; then charIndex picks one more layer. Index 2 maps
        // to layer 35, and 3..6 map to layers 2..5.
        this.drawLayer(6, 0);
        this.drawLayer(7, 0);

        switch (charIndex) {
            case 0:
                this.drawLayer(0, 0);
                break;
            case 1:
                this.drawLayer(1, 0);
                break;
            case 2:
                this.drawLayer(35, 0);
                break;
            case 3:
                this.drawLayer(2, 0);
                break;
            case 4:
                this.drawLayer(3, 0);
                break;
            case 5:
                this.drawLayer(4, 0);
                break;
            case 6:
                this.drawLayer(5, 0);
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

    void setupLevel() {
        this.cardSetupValue = 99;
        this.loadMenu();
        this.hud.play(16, -1);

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
        int nHCol = ((this.screenHeight - 90) / 5) + 24 - 8;
        int nColWidth = this.screenWidth / 5 + 8;

        for (int i = 0; i < 16; i++) {
            this.cards[i].x = (short) ((i % 4) * nColWidth + 35);
            this.cards[i].y = (short) (nHCol * (i / 4) + 72 - 4);
        }

        // 17 marks both selection slots as empty, so no comparison runs until two cards are
        // picked.
        this.levelSteps[0] = 17;
        this.levelSteps[1] = 17;
        this.comboCount = 0;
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

    void updateState3() {
        switch (this.state) {
            case 0:
                this.score += this.frameDelta;
                break;
            case 1:
                this.score += this.frameDelta;
                break;
            case 2:
                this.stateTimer += this.frameDelta;

                // Waits 1500 ms in state 2 before play starts.
                if (this.stateTimer >= 1500) {
                    this.state = 3;
                }
                break;
            case 3:
                this.score += this.frameDelta;
                this.timeLeft -= this.frameDelta;
                this.stateTimer += this.frameDelta;

                // Time-out leads to state 6, where a life is taken after a 2000 ms delay.
                if (this.timeLeft <= 0) {
                    this.state = 6;
                    this.hud.play(6, 0);

                    this.loadHudAssets();
                    this.resetTimer();
                    break;
                }

                // The 200 ms guard stops the press that entered play from pausing it at once.
                if (this.buttons[8].pressed && (this.stateTimer >= 200)) {
                    this.state = 4;
                    this.activateSlot(8);
                    this.onPauseHook();
                }

                for (int j = 0; j < 16; j++) {
                    PositionState currCard = this.cards[j];
                    // Opening steps one frame each time timer reaches 75 (timer/5 >= 15), so a
                    // card is fully open after 5 steps, and the card is then marked open.
                    currCard.timer += this.health;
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
                if (this.levelSteps[1] != 17) {
                    // The comparison waits until the second card has finished opening (status 1).
                    // Equal image ids mark both cards matched and add 100 points; otherwise both
                    // start closing. Both slots are then cleared to 17.
                    if (this.cards[this.levelSteps[1]].status == 1) {
                        if (this.cards[this.levelSteps[0]].imageId == this.cards[this.levelSteps[1]].imageId) {
                            this.cards[this.levelSteps[0]].status = 4;
                            this.cards[this.levelSteps[1]].status = 4;
                            this.comboCount++;
                            this.score2 += 100;
                            this.hud.play(2, 0);
                        } else {
                            this.cards[this.levelSteps[0]].status = 3;
                            this.cards[this.levelSteps[1]].status = 3;
                            this.hud.play(1, 0);
                        }

                        int[] steps = this.levelSteps;
                        this.levelSteps[1] = 17;
                        steps[0] = 17;
                    }
                }

                //컴비처리과정 .............
                if (this.comboCount == 8) {
                    this.comboCount = 9;
                    this.score = 0;
                    break;
                }

                // Level clear: plays sound 30, adds 2000 points and enters state 5.
                if (this.comboCount == 9 && this.score >= 400) {
                    this.hud.play(30, 0);
                    this.loadHudAssets();

                    this.state = 5;
                    this.score2 += 2000;
                    this.resetTimer();
                }

                this.applyForces();
                break;
            case 4:
                this.stateTimer += this.frameDelta;

                // Buttons are checked in a fixed order after a 300 ms guard, so only the first
                // pressed one acts. Buttons 8 and 15 resume play, 16 goes to state 9, 36 to state
                // 11, and 17 to state 10.
                if (this.stateTimer >= 300 && this.buttons[8].pressed) {
                    this.state = 3;
                    this.onIdleTick();
                    this.activateSlot(8);
                } else if (this.stateTimer >= 300 && this.buttons[15].pressed) {
                    this.state = 3;
                    this.onIdleTick();
                    this.activateSlot(15);
                } else if (this.stateTimer >= 300 && this.buttons[16].pressed) {
                    this.state = 9;
                    this.activateSlot(16);
                } else if (this.stateTimer >= 300 && this.buttons[36].pressed) {
                    this.state = 11;
                    this.activateSlot(36);
                } else if (this.stateTimer >= 300 && this.buttons[17].pressed) {
                    this.state = 10;
                    this.activateSlot(17);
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
                            unloadGameAssets();
                        }

                        if (this.levelData[this.levelIndex][1] == 0) {
                            unloadGroupA();
                        }

                        if (this.levelData[this.levelIndex][1] == 1) {
                            unloadMenu();
                        }

                        // In mode 0, index 50 or more ends the run: phase 20, levelIndex held at
                        // 49 and the menu entered. The return leaves state at 5.
                        if (this.levelIndex >= 50) {
                            this.phase = 20;

                            this.levelIndex = 49;
                            this.enterMenu();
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
                        unloadGameAssets();
                    }


                    if (this.mode == 2) {
                        unloadMenu();
                    }

                    this.unloadHudAssets();

                    // Mode 0 saves, then starts the next level by its type: 0 goes to phase 17
                    // through startLevel, 1 to phase 18 through setupLevel, 3 to phase 19 through
                    // resetRound. Any other type starts nothing here. levelData needs a row at the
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
                                this.setupLevel();
                            }
                            break;
                            case 3: {
                                this.phase = 19;
                                this.resetRound();
                            }
                            break;
                        }
                    }

                    if (this.mode == 1) {
                        this.levelIndex += 1;
                        this.resetRound();
                    }

                    if (this.mode == 2) {
                        this.levelIndex += 1;
                        this.setupLevel();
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
                    // otherwise the card level is dealt again with setupLevel. For example, lives
                    // 0 becomes -1 and moves to state 7.
                    this.lives -= 1;
                    this.stateTimer = 0;

                    if (this.lives < 0) {
                        this.state = 7;
                    } else {
                        this.state = 0;
                        this.unloadHudAssets();
                        this.unloadMenu();
                        this.setupLevel();
                    }
                }
                break;
            case 7:
                this.stateTimer += this.frameDelta;
                if (this.stateTimer >= 300) {
                    // Retry clears the button flag so the press is used only once, then resets
                    // points to 0 and lives to 2 and deals a new card level.
                    if (this.buttons[13].pressed) {
                        this.buttons[13].pressed = false;
                        this.state = 0;
                        this.score2 = 0;
                        this.lives = 2;
                        this.unloadHudAssets();
                        this.unloadMenu();
                        this.setupLevel();
                    }

                    // Quit clears its flag, releases the round's assets, loads the menu images and
                    // resets the progress fields. It then sets state -1 and phase 4, adds 2000 to
                    // score, and activates slot 17.
                    if (this.buttons[14].pressed) {
                        this.buttons[14].pressed = false;

                        this.unloadGroupA();
                        this.onIdleTick();
                        this.loadMenuImages();

                        this.levelIndex = 0;
                        this.score2 = 0;
                        this.lives = 2;

                        this.state = -1;
                        this.phase = 4;

                        this.resetTimer();
                        this.score += 2000;
                        this.phase = 4;
                        this.loadGroupB();
                        this.activateSlot(17);
                    }
                }
                break;
            case 9:
                this.stateTimer += this.frameDelta;
                // Button 8 returns to the pause state once 300 ms have passed.
                if (this.buttons[8].pressed) {
                    if (this.stateTimer >= 300) {
                        this.state = 4;
                        this.activateSlot(8);
                    }
                }
                break;
            default:
                break;
        }
    }

}
