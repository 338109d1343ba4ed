/*
 * A touch and key driven game screen for a MIDP phone. paint draws whatever the numeric state
 * selects. Pointer events and the static key code are routed to handlers for the menus and for
 * three mini-games: shooting, turning card pairs and tapping targets. All of these share one table
 * of 37 buttons whose positions are stored at twice screen scale and halved when hit-tested or
 * drawn. A press marks the button, zeroes effectTimer and plays a sound cue, and updateButtons
 * later releases it by elapsed frame time. Fields such as ammo, score, pickedCards and
 * touchX/touchY are written by the touch handlers and read by the drawing code.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable {
    /**
     * Equals the -3 code that handleMainMenuKey treats, together with digit 4 (code 52), as a step
     * back.
     */
    public static final byte KEY_LEFT = -3;
    /**
     * Selects one of seven main-menu entries, 0 to 6, and wraps at both ends; menuCursor moves in
     * step with it.
     */
    int menuIndex;
    /**
     * optionIndex and modeIndex each cycle through 0 to 2 and decide which button the confirm key
     * presses.
     */
    int optionIndex;
    int modeIndex;
    Image mainImage;
    Image[] panelImages = new Image[6];
    Image[] iconImages = new Image[2];
    AgentA agent;
    SoundPlayer sound = null;
    Graphics graphics = null;
    Font font = null;
    int screenWidth;
    int screenHeight;
    int counter;
    int effectFrame;
    /**
     * paint resets this on every frame: 20 while invincible, 60 otherwise.
     */
    int frameDelay;
    int frameTime;
    boolean cheatEnabled;
    /**
     * Toggled by tapping the top-right strip (175,0 to 240,38) in the shooting and target games,
     * and only when cheatEnabled is set; paint then blinks a label in the top-left corner.
     */
    boolean invincible;
    Image[] sprites;
    public final int[][] layout;
    boolean started;
    int ticks;
    int effectTimer;
    int state;
    int subState;
    int menuCursor;
    int guideId;
    int guideStep;
    int round;
    int toolType;
    int cursor;
    int touchX;
    int touchY;
    int moveCount;
    int bonus;
    int score;
    int lives;
    int ammo;
    int fireCooldown;
    int targetCount;
    boolean reloading;
    int reloadTime;
    int comboCount;
    boolean busy;
    Card[] cards;
    Target[] targets;
    boolean needsReload;
    /**
     * Holds the indices of the first and second card turned in the card game, with 17 meaning the
     * slot is empty.
     */
    int[] pickedCards;
    int hitCount;
    boolean showHit;
    int hitTimer;
    int shakeX;
    int bonusIndex;
    boolean guideActive;
    boolean canShoot;
    boolean enabled;
    int stage;
    int money;
    boolean keyHeld;
    String[] texts;
    String debugText;
    GameData gameData;
    /**
     * Must hold 37 non-null entries, because initButtons and updateButtons index every slot from 0
     * to 36.
     */
    Button[] buttons;
    boolean showTouchEffect;
    boolean specialShot;
    int pageIndex;
    boolean paused;
    int loadProgress;
    boolean active;
    /**
     * keyCode and keyPending are static and shared; each key handler clears both on exit, so one
     * key press is acted on only once.
     */
    public static int keyCode = 0;
    public static boolean keyPending = false;
    Image extraButtonImage;
    Image[] frames;
    int frameIndex;
    int waitTime;
    Image bufferImage;
    short[] pathData;
    Player player;

    /**
     * Acts on the pending key in the three-entry mode menu. Confirm (-5, or digit 5 with code 53)
     * presses the highlighted entry's button and puts the touch effect on its row. The -2/56 pair
     * raises the index and the -1/50 pair lowers it, each with wraparound and cue 19.
     */
    public void handleModeMenuKey() {
        switch (keyCode) {
            case -5:
            case 53:
                {
                    // Entries map to buttons 25, 26 and 27 with effect rows at y 140, 180 and 220.
                    // The effect is centred with screenWidth >> 1, which gives 120 on a 240-pixel
                    // screen.
                    int index = 0;
                    switch (modeIndex) {
                        case 0:
                            index = 25;
                            touchX = screenWidth >> 1;
                            touchY = 140;
                            showTouchEffect = true;
                            break;
                        case 1:
                            index = 26;
                            touchX = screenWidth >> 1;
                            touchY = 180;
                            showTouchEffect = true;
                            break;
                        case 2:
                            index = 27;
                            touchX = screenWidth >> 1;
                            touchY = 220;
                            showTouchEffect = true;
                            break;
                        default:
                            break;
                    }
                    // These are the same three writes hitButton makes for a tap, so a key press
                    // goes through the same release timing in updateButtons as a touch.
                    buttons[index].pressed = true;
                    buttons[index].active = true;
                    buttons[index].pressTime = 0;
                    effectTimer = 0;
                    sound.play(28, 0);
                    break;
                }
            case -2:
            case 56:
                sound.play(19, 0);
                // Index 2 wraps to 0 and 0 stepping back wraps to 2; for example, three steps
                // forward from entry 1 return to entry 1.
                modeIndex++;
                if (modeIndex > 2) {
                    modeIndex = 0;
                }
                break;
            case -1:
            case 50:
                sound.play(19, 0);
                modeIndex--;
                if (modeIndex < 0) {
                    modeIndex = 2;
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
    public void handleOptionMenuKey() {
        switch (keyCode) {
            case -5:
            case 53:
                {
                    int index = 0;
                    switch (optionIndex) {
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
                    touchY = 140 + optionIndex * 40;
                    showTouchEffect = true;
                    buttons[index].pressed = true;
                    buttons[index].active = true;
                    buttons[index].pressTime = 0;
                    effectTimer = 0;
                    sound.play(28, 0);
                    break;
                }
            case -2:
            case 56:
                sound.play(19, 0);
                optionIndex++;
                if (optionIndex > 2) {
                    optionIndex = 0;
                }
                break;
            case -1:
            case 50:
                sound.play(19, 0);
                optionIndex--;
                if (optionIndex < 0) {
                    optionIndex = 2;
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
            case -5:
            case 53:
                sound.play(28, 0);
                touchX = screenWidth >> 1;
                touchY = 296;
                showTouchEffect = true;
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
                effectTimer = 0;
                sound.play(28, 0);
                break;
            case -4:
            case 54:
                sound.play(19, 0);
                // menuCursor wraps with modulo and menuIndex with a compare, but both cycle over 7
                // values; from 6, one step forward gives 0 for each.
                menuCursor = (menuCursor + 1) % 7;
                effectTimer = 0;
                menuIndex++;
                if (menuIndex > 6) {
                    menuIndex = 0;
                }
                break;
            case -3:
            case 52:
                sound.play(19, 0);
                // Predecrement, then compare with -1, wraps 0 back to 6.
                if (--menuCursor == -1) {
                    menuCursor = 6;
                }
                effectTimer = 0;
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
        // When subState is 9 or state is 11, only the back button (8) is tested at the bottom.
        if (subState != 9 && state != 11) {
            // In subState 7 only buttons 13 and 14 are tested, and the state's own handler never
            // runs.
            if (subState == 7) {
                if (hitButton(13, x, y)) {
                    effectTimer = 0;
                    sound.play(17, 0);
                }
                if (hitButton(14, x, y)) {
                    effectTimer = 0;
                    sound.play(17, 0);
                }
                return;
            }
            switch (state) {
                case 3:
                    // Any tap on state 3 moves to the main menu, adding 1500 to ticks before
                    // enterMenu.
                    ticks += 1500;
                    state = 4;
                    enterMenu();
                    break;
                case 4:
                    keyHeld = false;
                    handleMenuTouch(x, y);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    handleDialogTouch(x, y);
                    break;
                case 11:
                    handleBackTouch(x, y);
                    break;
                case 12:
                case 14:
                case 15:
                case 16:
                    handleShopTouch(x, y);
                    break;
                case 13:
                    handleInfoTouch(x, y);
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
                    // The result screen ignores taps until ticks reaches 15000. After that, a tap
                    // resets the run to round 0, score 0 and 2 lives and returns to the main menu.
                    if (ticks >= 15000) {
                        resetGame();
                        round = 0;
                        score = 0;
                        lives = 2;
                        subState = -1;
                        state = 4;
                        resetTicks();
                        // The 2000 is added after resetTicks, so it is not wiped by the reset.
                        ticks += 2000;
                        enterMenu();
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
        handleTouchRelease(x, y);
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
            if (!active) {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 240, 320);
                this.graphics.setColor(16777215);
                this.graphics.drawString("\u6309\u786e\u8ba4\u952e", screenWidth / 2, screenHeight / 2 + 5, 1 | 0x10);
                this.graphics.drawString("\u7ee7\u7eed\u6e38\u620f", screenWidth / 2, screenHeight / 2 + 5 + 25, 1 | 0x10);
                return;
            }
            if (invincible) {
                frameDelay = 20;
            } else {
                frameDelay = 60;
            }
            prepareFrame();
            // States 0–2 share the loading view. States 4, 5, 6, 8 and 11 first draw the
            // background and the HUD, then add their own layer on top.
            switch (state) {
                case 0:
                case 1:
                case 2:
                    drawLoading();
                    break;
                case 3:
                    fillBackground(187);
                    drawBackground();
                    break;
                case 4:
                    fillBackground(187);
                    drawBackground();
                    drawHud();
                    break;
                case 5:
                case 6:
                case 8:
                    fillBackground(187);
                    drawBackground();
                    drawHud();
                    // falls through to draw the dialog on top
                case 7:
                    drawOverlay(500, 0, effectFrame);
                    drawDialog();
                    break;
                case 11:
                    fillBackground(187);
                    drawBackground();
                    drawHud();
                    drawPauseMenu();
                    break;
                case 12:
                case 14:
                case 15:
                case 16:
                    drawShop();
                    break;
                case 13:
                    drawInfo();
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
                    drawResult();
                    break;
                case 21:
                    drawEnding();
                    break;
                case 22:
                    drawCredits();
                    break;
                default:
                    break;
            }
            // Overlays and the subState panels are drawn after the state's scene, so they appear
            // above it: subState 3 adds the game panel and subState 4 the menu panel.
            drawOverlays();
            if (subState == 3) {
                drawGamePanel();
            }
            if (subState == 4) {
                drawMenuPanel();
            }
            if (invincible) {
                setTextColor(16777215);
                // The label shows when ticks modulo 8 is 0 to 3 and hides for 4 to 7, so it
                // blinks; for example, ticks 13 gives 5 and the label is hidden.
                if (ticks % 8 < 4) {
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
        effectTimer = 0;
        showTouchEffect = false;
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
            logError(debugText);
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
            if (isInRect(x, y, (buttons[index].x - 4) / 2, (buttons[index].y - 4) / 2, (buttons[index].x + 4) / 2 + sprites[buttons[index].imageId].getWidth(),
                    (buttons[index].y + 4) / 2 + sprites[buttons[index].imageId].getHeight())) {
                buttons[index].pressed = true;
                buttons[index].active = true;
                buttons[index].pressTime = 0;
                effectTimer = 0;
                return true;
            }
            return false;
        }
        buttons[index].pressed = true;
        buttons[index].active = true;
        buttons[index].pressTime = 0;
        effectTimer = 0;
        return true;
    }

    /**
     * Adds the frame's elapsed time to every pressed button and releases it once the total reaches
     * 200. With frameTime 60, for example, a press lasts four calls (60, 120, 180, 240). active is
     * not cleared here.
     */
    void updateButtons() {
        for (int i = 0; i < 37; i++) {
            if (buttons[i].pressed) {
                buttons[i].pressTime += (short) frameTime;
                if (buttons[i].pressTime >= 200) {
                    buttons[i].pressed = false;
                }
            }
        }
        // effectTimer is zeroed on every press; the touch effect stays visible until the timer
        // reaches 300.
        if (effectTimer >= 300) {
            showTouchEffect = false;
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
                    logError(debugText);
                }
                // When pressed the sprite is imageId + 1, so a button's pressed frame sits right
                // after its normal one; button 13, for example, shows 414 normally and 415 while
                // pressed.
                drawSprite(buttons[index].imageId + (buttons[index].pressed ? 1 : 0), buttons[index].x / 2, buttons[index].y / 2, 20, 0);
            } else {
                if (buttons[index].imageId + frameOffset >= 209 && buttons[index].imageId + frameOffset <= 232) {
                    debugText = new StringBuffer().append("DrawButton2 : ").append(buttons[index].imageId + frameOffset).toString();
                    logError(debugText);
                }
                drawSprite(buttons[index].imageId + frameOffset, buttons[index].x / 2, buttons[index].y / 2, 20, 0);
            }
            return;
        }
        logError(debugText);
    }

    void handleBackTouch(int x, int y) {
        int exit = 0;
        if (hitButton(8, x, y)) {
            effectTimer = 0;
            sound.play(17, 0);
        }
        if (exit != 0) {
            quit();
        }
    }

    /**
     * Drives the shooting game by subState. A tap in 0 moves to 1 (prepareRound, sound stopped),
     * and a tap in 1 moves to 2 (cue 29, startRound); each step restarts ticks. subState 3 is
     * play, 4 tests the panel buttons and 11 reopens the panel at page 0.
     */
    void handleShootTouch(int x, int y) {
        switch (subState) {
            case 0:
                subState = 1;
                prepareRound();
                sound.stop();
                resetTicks();
                break;
            case 1:
                sound.play(29, 0);
                startRound();
                subState = 2;
                resetTicks();
                break;
            case 3:
                // While the back button is still pressed from an earlier tap, every play tap is
                // ignored.
                if (buttons[8].pressed) {
                    return;
                }
                if (hitButton(8, x, y)) {
                    sound.stop();
                    sound.play(17, 0);
                    effectTimer = 0;
                    break;
                }
                // The tap position is stored before the checks below, so later shooting and
                // drawing can use where the player touched.
                this.touchX = x;
                this.touchY = y;
                if (cheatEnabled && isInRect(x, y, 175, 0, 240, 38)) {
                    invincible = !invincible;
                }
                // A tap in the tool area (30,335 to 165,395) uses the current tool instead of
                // firing, and only while canShoot is set.
                if (isInRect(x, y, 30, 335, 165, 395) && canShoot) {
                    useTool(toolType);
                    if (guideActive && guideId == 12) {
                        guideStep++;
                        effectTimer = 0;
                    }
                    break;
                }
                // While a guide is active, steps 6 (fire), 10 (start a 500 reload) and 23 (only
                // once ammo is empty) advance guideStep on any tap. Each also clears canShoot,
                // which blocks the play taps below until it is set again.
                if (guideActive) {
                    if (guideId == 6) {
                        shoot();
                        guideStep++;
                        effectTimer = 0;
                        canShoot = false;
                        break;
                    }
                    if (guideId == 10) {
                        sound.play(18, 0);
                        reloading = true;
                        reloadTime = 500;
                        guideStep++;
                        effectTimer = 0;
                        canShoot = false;
                        break;
                    }
                    if (guideId == 23 && ammo <= 0) {
                        guideStep++;
                        effectTimer = 0;
                        canShoot = false;
                        break;
                    }
                }
                if (!canShoot) {
                    return;
                }
                if (busy) {
                    for (int i = 0; i < targetCount; i++) {}
                }
                // With needsReload set, tools 3 and 4 start a shorter 300 reload before any ammo
                // check.
                if (needsReload && (toolType == 3 || toolType == 4)) {
                    reloading = true;
                    reloadTime = 300;
                    break;
                }
                // Firing needs ammo left, no cooldown, no reload under way and busy clear. Tool 2
                // marks the shot special, and tool 3 plays cue 27 first.
                if (ammo > 0 && fireCooldown <= 0 && !reloading && !busy) {
                    if (toolType == 2) {
                        specialShot = true;
                    }
                    if (toolType == 3) {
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
                    effectTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    showTouchEffect = true;
                }
                if (hitButton(16, x, y)) {
                    effectTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    showTouchEffect = true;
                }
                if (hitButton(36, x, y)) {
                    effectTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    showTouchEffect = true;
                }
                if (hitButton(17, x, y)) {
                    effectTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    showTouchEffect = true;
                }
                if (hitButton(8, x, y)) {
                    effectTimer = 0;
                    sound.play(17, 0);
                    showTouchEffect = false;
                }
                break;
            case 11:
                subState = 4;
                pageIndex = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Card game: the same subState steps as the shooting game, except ticks is not restarted on
     * 0→1. In play (subState 3) the tap turns up to two cards.
     */
    void handleCardTouch(int x, int y) {
        // 17 marks "no card"
        int picked = 17;
        // Every card is hit-tested with sprite 112's size, centred on the card's position. A 40x50
        // sprite, for example, gives a card at (100,100) the box x 80–120, y 75–125, with edges
        // included.
        int halfWidth = sprites[112].getWidth() / 2;
        int halfHeight = sprites[112].getHeight() / 2;
        switch (subState) {
            case 0:
                subState = 1;
                prepareRound();
                sound.stop();
                break;
            case 1:
                subState = 2;
                sound.play(29, 0);
                startRound();
                resetTicks();
                break;
            case 3:
                if (hitButton(8, x, y)) {
                    sound.play(17, 0);
                    effectTimer = 0;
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
                if (picked != 17 && pickedCards[1] == 17 && cards[picked].state == 0) {
                    cards[picked].state = 2;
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
                    effectTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    showTouchEffect = true;
                }
                if (hitButton(16, x, y)) {
                    effectTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    showTouchEffect = true;
                }
                if (hitButton(36, x, y)) {
                    effectTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    showTouchEffect = true;
                }
                if (hitButton(17, x, y)) {
                    effectTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    showTouchEffect = true;
                }
                if (hitButton(8, x, y)) {
                    effectTimer = 0;
                    sound.play(17, 0);
                    showTouchEffect = false;
                }
                break;
            case 11:
                subState = 4;
                pageIndex = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Target game: the same subState steps as the card game, with each play tap tested against the
     * six targets.
     */
    void handleTargetTouch(int x, int y) {
        switch (subState) {
            case 0:
                subState = 1;
                prepareRound();
                sound.stop();
                break;
            case 1:
                subState = 2;
                sound.play(29, 0);
                startRound();
                resetTicks();
                break;
            case 3:
                if (hitButton(8, x, y)) {
                    sound.play(17, 0);
                    effectTimer = 0;
                    break;
                }
                if (cheatEnabled && isInRect(x, y, 175, 0, 240, 38)) {
                    invincible = !invincible;
                }
                // Only targets in state 1 or 2 count. The first hit moves to state 3 with its
                // timer reset, adds one hit and 100 score, then returns, so one tap scores at most
                // one target.
                for (int i = 0; i < 6; i++) {
                    if (isHit(x, y, targets[i].x, targets[i].y, 20, sprites[targets[i].imageId].getWidth() / 2)
                            && (targets[i].state == 1 || targets[i].state == 2)) {
                        sound.play(4, 0);
                        targets[i].state = 3;
                        targets[i].timer = 0;
                        hitCount++;
                        // The hit effect is placed 8 to the right of and 20 below the target's
                        // position, not at the tap.
                        this.touchX = (short) targets[i].x + 8;
                        this.touchY = (short) targets[i].y + 20;
                        addEffect(146, 2);
                        showHit = true;
                        hitTimer = 0;
                        score += 100;
                        return;
                    }
                }
                // A tap that hits no target changes nothing.
                return;
            case 4:
                if (hitButton(15, x, y)) {
                    effectTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    showTouchEffect = true;
                }
                if (hitButton(16, x, y)) {
                    effectTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    showTouchEffect = true;
                }
                if (hitButton(36, x, y)) {
                    effectTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    showTouchEffect = true;
                }
                if (hitButton(17, x, y)) {
                    effectTimer = 0;
                    sound.play(21, 0);
                    this.touchX = x;
                    this.touchY = y;
                    showTouchEffect = true;
                }
                if (hitButton(8, x, y)) {
                    effectTimer = 0;
                    sound.play(17, 0);
                    showTouchEffect = false;
                }
                break;
            case 11:
                subState = 4;
                pageIndex = 0;
                break;
            default:
                break;
        }
    }
}
