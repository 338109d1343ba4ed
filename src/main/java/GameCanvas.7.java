/*
 * A game screen drawn on an MIDP Canvas that keeps every piece of game state in fields: image
 * arrays, two arrays of Unit, a pool of SpriteState effects and many counters. The update methods
 * advance that state by the per-frame amounts frameDelta and ammo. renderScreen then chooses what
 * to draw from state. Enemy units link to player units through their bonus index. Effects form a
 * linked list that starts at activeEffect. Row levelIndex of levelData, column 2, selects
 * level-type behaviour in both the update and the draw code.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
        public static final byte UNSET = -2;
        int coins;
        int flickCount;
        Image[] backgroundImages = new Image[2];
        Image[] spriteImages = new Image[6];
        Image[] buttonImages = new Image[4];
        Image[] arrowImages2 = new Image[2];
        Image backBuffer;
        Image backgroundImage;
        AgentA agent;

        SoundManager hud = null;
Graphics graphics = null;
        Font font = null;
        int screenWidth2;
        int screenHeight2;
        int screenWidth;
        int screenHeight;
        final int screenHeight3;
        /**
         * Multiplies every velocity and drift in the movement code, so positions advance by
         * velocity*ammo/1000 fixed-point units per frame.
         */
        int ammo;
        /**
         * Added to the per-unit, per-effect and attack timers once per update, so every duration
         * below is measured in these units.
         */
        int frameDelta;
        Image[] images;
        /**
         * Indexed by levelIndex; column 2 holds a level type (1, 2 and 3 each change behaviour)
         * and column 3 is read by drawHud.
         */
        public final int[][] levelData;
        /**
         * Rows 3 and 4, column 1, give the bonus value at which refilling stops for frameCount 3
         * and 4 in applyForces.
         */
        public final int[][] entryTable;
        public final int[][] enemyStarts;
        /**
         * Three fixed-point offsets that applyForces scrolls in state 3 and wraps to stay within
         * plus or minus screenWidth pixels.
         */
        int[] counters;
        int gravity;
        int score;
        int stateTimer;
        int phase;
        int state;
        int eventType;
        int hintCount;
        int cursor;
        int levelIndex;
        int frameCount;
        int counter;
        int activeEffect;
        int touchX;
        int touchY;
        int activeCount;
        int blinkTimer;
        int score2;
        int lives;
        int bonus;
        int attackTimer;
        boolean ended;
        int animFrame2;
        boolean dead;
        int animFrame;
        boolean hasTarget;
        int currentStage;
        Unit[] playerUnits;
        Unit[] enemyUnits;
        /**
         * Nodes of a singly linked list: activeEffect is the head, intShort is the next index, and
         * index 0 ends the list.
         */
        SpriteState[] effects;
        int allyCount;
        int enemyCount;
        boolean bossActive;
        int attackTimer2;
        int chainCount;
        int bonus2;
        boolean hardMode;
        int alpha;
        boolean comboActive;
        boolean canAct;
        boolean choiceMade;
        int cardLimit;
        int blinkTimer2;
        int intValue;
        int bonusCounter;
        TimerState hero;
        boolean cursorVisible;
        int levelGroup;
        int deathCount;
        int cursorRow;
        int mode;
        boolean attacking;
        int helpIndex;
        int lastKey;
        public String[] labels2;
        public String[] labels3;
        int voidCounter;
        Image background;
        Image[] iconImages;

    // Unit positions and velocities are fixed-point values scaled by 1000.
    void updateSprites() {
        // Each enemy runs a small state machine keyed on reload: 0 and 3 are active, 1 and 2 are
        // timed variants, 4 is a dying animation, 5 waits to spawn and 6 is finished. The first
        // block handles timers and animation; the second block handles movement.
        for (int idx = 0; idx < enemyCount; idx++) {
            if (enemyUnits[idx].reload != 5 && enemyUnits[idx].reload != 6) {
                // The increment, not wave itself, is reduced mod 360; with ammo 50 it is
                // 720*50/1000 = 36 per frame.
                enemyUnits[idx].wave += 720 * ammo / 1000 % 360;
                enemyUnits[idx].cost += frameDelta;
                enemyUnits[idx].gold += frameDelta;
                switch (enemyUnits[idx].reload) {
                    case 0: // fall through
                    case 3:
                        // accuracy is used as the animation frame: with cost 260 it is 260/125 =
                        // 2, and 2 % 2 gives 0; multiplier-7 units cycle 0 to 2 every 190 units
                        // instead.
                        enemyUnits[idx].accuracy = (short) (enemyUnits[idx].cost / 125 % 2);
                        if (enemyUnits[idx].multiplier == 7) {
                            enemyUnits[idx].accuracy = (short) (enemyUnits[idx].cost / 190 % 3);
                        }
                        // A unit with no speed left is scored and moved to the dying state. The
                        // player unit it points to through bonus is unlinked, and is returned to
                        // reload 0 only when its reload is 3 or below. bonus must be a valid
                        // playerUnits index here.
                        if (enemyUnits[idx].speed <= 0) {
                            score2 += 300;
                            enemyUnits[idx].reload = 4;
                            enemyUnits[idx].cost = 0;
                            enemyUnits[idx].speed = 0;
                            playerUnits[enemyUnits[idx].bonus].bonus = -1;
                            if (playerUnits[enemyUnits[idx].bonus].reload <= 3) {
                                playerUnits[enemyUnits[idx].bonus].reload = 0;
                            }
                            enemyUnits[idx].bonus = -1;
                        }
                        break;
                    case 1:
                        enemyUnits[idx].accuracy = (short) 2;
                        // The horizontal sign flips every 250 units of cost: cost 1300 gives 1300
                        // % 500 = 300, which is at least 250, so level becomes positive.
                        if (enemyUnits[idx].cost % 500 >= 250) {
                            enemyUnits[idx].level = (int) (1 * Math.abs(enemyUnits[idx].level));
                        } else {
                            enemyUnits[idx].level = (int) (-1 * Math.abs(enemyUnits[idx].level));
                        }
                        // After 6000 units in this state the unit returns to reload 0 and
                        // initVelocity resets its motion.
                        if (enemyUnits[idx].cost >= 6 * 1000) {
                            enemyUnits[idx].reload = 0;
                            initVelocity(enemyUnits[idx], 0);
                        }
                        if (enemyUnits[idx].speed <= 0) {
                            score2 += 300;
                            enemyUnits[idx].reload = 4;
                            enemyUnits[idx].cost = 0;
                            enemyUnits[idx].speed = 0;
                        }
                        break;
                    case 2:
                        enemyUnits[idx].accuracy = (short) 4;
                        if (enemyUnits[idx].cost >= 500) {
                            enemyUnits[idx].reload = 0;
                        }
                        if (enemyUnits[idx].speed <= 0) {
                            score2 += 300;
                            enemyUnits[idx].reload = 4;
                            // Each reload-2 enemy defeated counts blinkTimer down; stateTimer is
                            // zeroed only when the count lands exactly on 0.
                            blinkTimer--;
                            if (blinkTimer == 0) {
                                stateTimer = 0;
                            }
                            enemyUnits[idx].cost = 0;
                            enemyUnits[idx].speed = 0;
                        }
                        break;
                    case 4:
                        // Dying frames alternate 2 and 3 every 300 units, or cycle 3 to 5 every
                        // 200 for multiplier 7. At 600 the unit finishes as reload 6 and releases
                        // its slot in blinkTimer2 and activeCount. A multiplier-7 unit also drops
                        // an item at its pixel position.
                        enemyUnits[idx].accuracy = (short) (enemyUnits[idx].cost / 300 % 2 == 1 ? 2 : 3);
                        if (enemyUnits[idx].multiplier == 7) {
                            enemyUnits[idx].accuracy = (short) (enemyUnits[idx].cost / 200 % 3 + 3);
                        }
                        if (enemyUnits[idx].cost >= 600) {
                            enemyUnits[idx].reload = 6;
                            blinkTimer2--;
                            activeCount--;
                            if (enemyUnits[idx].multiplier == 7) {
                                startRandomItem(enemyUnits[idx].score / 1000, enemyUnits[idx].timer / 1000);
                            }
                        }
                        // A dying unit drifts left by gravity*ammo fixed-point units; with gravity
                        // 2 and ammo 50, score 100000 becomes (100000000-100)/1000 = 99999 after
                        // integer truncation.
                        enemyUnits[idx].score = (int) ((enemyUnits[idx].score * 1000 - gravity * ammo) / 1000);
                        break;
                }
            }
            // Movement is skipped for dying and finished units.
            if (enemyUnits[idx].reload != 4 && enemyUnits[idx].reload != 6) {
                // A waiting unit (reload 5) goes on only once the elapsed clock score has reached
                // its ammo spawn time.
                if (enemyUnits[idx].ammo <= score || enemyUnits[idx].reload != 5) {
                    // reload-3 and reload-1 units do not move here, and no unit moves while hero
                    // is at doTimer 4 with newTimer 3.
                    if (enemyUnits[idx].reload != 3 && (hero.doTimer != 4 || hero.newTimer != 3)) {
                        if (enemyUnits[idx].reload != 1) {
                            // A due multiplier-7 unit spawns at once, with sound 34, and ignores
                            // the blinkTimer2 cap below.
                            if (enemyUnits[idx].ammo < score && enemyUnits[idx].reload == 5) {
                                if (enemyUnits[idx].multiplier == 7) {
                                    enemyUnits[idx].reload = 0;
                                    hud.play(34, 0);
                                }
                            }
                            // Other due units stay waiting while blinkTimer2 has reached the
                            // intValue cap, and are retried on later frames.
                            if (enemyUnits[idx].ammo < score && enemyUnits[idx].reload == 5 && blinkTimer2 >= intValue) {
                                continue;
                            }
                            // In level type 2 every due unit spawns. Elsewhere a unit spawns only
                            // under the cap and once bonusCounter reaches 400. Resetting
                            // bonusCounter spaces those spawns at least 400 counter units apart.
                            if (enemyUnits[idx].ammo < score && enemyUnits[idx].reload == 5) {
                                if (levelData[levelIndex][2] == 2) {
                                    enemyUnits[idx].reload = 0;
                                    blinkTimer2++;
                                }
                                if (levelData[levelIndex][2] != 2 && blinkTimer2 <= intValue && bonusCounter >= 400) {
                                    enemyUnits[idx].reload = 0;
                                    blinkTimer2++;
                                    bonusCounter = 0;
                                }
                            }
                            // A unit that was not released above keeps waiting and is not moved.
                            if (enemyUnits[idx].reload == 5) {
                                continue;
                            }
                            // gold grows by frameDelta each frame, so armor acts as a delay before
                            // initVelocity may re-aim a unit inside this inRect area.
                            if (inRect(enemyUnits[idx].score / 1000, enemyUnits[idx].timer / 1000, 30, 50, 210, 350) && enemyUnits[idx].gold >= enemyUnits[idx].armor) {
                                initVelocity(enemyUnits[idx], 0);
                            }
                            // reload-2 units move at 3/10 speed: with level 10000 and ammo 50, x
                            // gains 500 fixed-point units normally, or 150 here.
                            if (enemyUnits[idx].reload == 2) {
                                enemyUnits[idx].score = (int) ((enemyUnits[idx].score * 1000 + enemyUnits[idx].level * ammo * 3 / 10) / 1000);
                                enemyUnits[idx].timer = (int) ((enemyUnits[idx].timer * 1000 + enemyUnits[idx].kills * ammo * 3 / 10) / 1000);
                            } else {
                                enemyUnits[idx].score = (int) ((enemyUnits[idx].score * 1000 + enemyUnits[idx].level * ammo) / 1000);
                                enemyUnits[idx].timer = (int) ((enemyUnits[idx].timer * 1000 + enemyUnits[idx].kills * ammo) / 1000);
                            }
                            if (levelData[levelIndex][2] != 2) {
                                // Outside level type 2, a unit more than 200 pixels past these
                                // limits is sent to the dying state with speed 0, which adds no
                                // score2.
                                if (enemyUnits[idx].score / 1000 <= -200 || enemyUnits[idx].timer / 1000 <= -200 || enemyUnits[idx].score / 1000 >= screenWidth + 200 || enemyUnits[idx].timer / 1000 >= screenWidth + 200) {
                                    enemyUnits[idx].reload = 4;
                                    enemyUnits[idx].speed = 0;
                                }
                                if (enemyUnits[idx].hp == 233 || enemyUnits[idx].hp == 248) {
                                    // For these two hp sprite indices, timer is advanced again by
                                    // kills*ammo, with sine(wave)*10 added, so the unit wobbles
                                    // vertically as wave grows.
                                    enemyUnits[idx].timer = (int) ((sine((int) (enemyUnits[idx].wave)) * 10 + enemyUnits[idx].timer * 1000 + enemyUnits[idx].kills * ammo) / 1000);
                                }
                                // The horizontal sign flips only when the unit is within 40 pixels
                                // of an edge and still heading toward it, so it cannot flip back
                                // and forth while inside the margin.
                                if (enemyUnits[idx].score / 1000 < 40 && enemyUnits[idx].level < 0 || enemyUnits[idx].score / 1000 > screenWidth - 40 && enemyUnits[idx].level > 0) {
                                    enemyUnits[idx].level *= -1;
                                }
                                // The same bounce keeps vertical motion inside the band from 140
                                // to 275 pixels.
                                if (enemyUnits[idx].timer / 1000 < 140 && enemyUnits[idx].kills < 0 || enemyUnits[idx].timer / 1000 > 275 && enemyUnits[idx].kills > 0) {
                                    enemyUnits[idx].kills *= -1;
                                }
                                // Above the band, a unit moving down at under 10 pixels per scaled
                                // step is pushed down at 25000.
                                if (enemyUnits[idx].timer / 1000 < 140) {
                                    if (enemyUnits[idx].kills / 1000 < 10) {
                                        enemyUnits[idx].kills = 25000;
                                    }
                                } else if (enemyUnits[idx].timer / 1000 > 275 && enemyUnits[idx].kills / 1000 > -10) {
                                    enemyUnits[idx].level = -25000;
                                }
                            } else if (enemyUnits[idx].reload == 0 && (enemyUnits[idx].score / 1000 < -50 || enemyUnits[idx].score / 1000 > 290)) {
                                enemyUnits[idx].reload = 6;
                                bonus2++;
                            }
                        }
                    }
                }
            }
        }
    }

    void updateEffects() {
        // Walks the effect list from its head; activeEffect itself is never changed here.
        int effect = activeEffect;
        if (hasTarget) {
            attacking = false;
        }
        // The attack only fires with frameCount 2 while acting is allowed. Bonus left with the
        // cooldown over runs updateSimulation and starts a 250-unit dead animation. With no bonus
        // left, ended is raised with animFrame2 500, which applyForces counts down to clear it.
        if (frameCount == 2 && canAct && attacking) {
            if (bonus > 0 && attackTimer <= 0 && !ended) {
                updateSimulation();
                animFrame = 0;
                dead = true;
            } else if (bonus <= 0 && animFrame2 <= 0) {
                // In a combo on event 13, running out of bonus also adds a hint and blocks further
                // action until canAct is set again.
                if (comboActive && eventType == 13) {
                    hintCount++;
                    canAct = false;
                }
                hud.play(18, 0);
                ended = true;
                animFrame2 = 500;
            }
        }
        // Each node loses doShort lifetime, gains forValue age and shows frame age/150 mod
        // elseShort; age 450 with elseShort 2 gives 3 % 2 = 1. elseShort must be at least 1.
        while (effect > 0) {
            effects[effect].doShort -= frameDelta;
            effects[effect].forValue += frameDelta;
            effects[effect].caseShort = (short) (effects[effect].forValue / 150 % effects[effect].elseShort);
            if (effects[effect].elseShort == 1) {
                effects[effect].caseShort = 0;
            }
            // Expired nodes are removed and the walk carries on from the index removeNode returns,
            // because intShort of a removed node is not read.
            if (effects[effect].doShort <= 0 || effects[effect].forValue >= 600) {
                effect = removeNode(effect);
            } else {
                effect = effects[effect].intShort;
            }
        }
        // The dead flag from an attack clears itself after 250 units.
        if (dead) {
            animFrame += frameDelta;
            if (animFrame >= 250) {
                animFrame = 0;
                dead = false;
            }
        }
    }

    void applyForces() {
        // In state 3 the three offsets scroll left; with gravity 2 and ammo 50, counters 0 and 2
        // lose 100 fixed-point units per frame and counters 1 loses 20.
        if (state == 3) {
            counters[0] = (int) ((counters[0] * 1000 - gravity * ammo) / 1000);
            counters[1] = (int) ((counters[1] * 1000 - gravity * ammo * 2 / 10) / 1000);
            counters[2] = (int) ((counters[2] * 1000 - gravity * ammo) / 1000);
        }
        // Wrapping by one screen width keeps each offset within range: with screenWidth 240,
        // -241000 becomes -1000.
        for (int idx = 0; idx < 3; idx++) {
            if (counters[idx] / 1000 > screenWidth) {
                counters[idx] = (int) (counters[idx] - screenWidth * 1000);
            } else if (counters[idx] / 1000 < -screenWidth) {
                counters[idx] = (int) (counters[idx] + screenWidth * 1000);
            }
        }
        // With frameCount 6, animFrame2 also counts down every frame, besides the countdown while
        // ended is set.
        if (frameCount == 6) {
            animFrame2 -= frameDelta;
        }
        // While bossActive is set, bonus refills by one every 300 units (frameCount 3) or 200
        // units (frameCount 4). Refilling stops when bonus equals the entryTable limit, and
        // attackTimer does not run meanwhile.
        if (bossActive) {
            attackTimer2 += frameDelta;
            switch (frameCount) {
                case 3:
                if (attackTimer2 >= 300) {
                    bonus++;
                    attackTimer2 = 0;
                    hud.play(19, 0);
                }
                if (bonus == entryTable[3][1]) {
                    bossActive = false;
                }
                break;
                case 4:
                if (attackTimer2 >= 200) {
                    bonus++;
                    attackTimer2 = 0;
                    hud.play(19, 0);
                }
                if (bonus == entryTable[4][1]) {
                    bossActive = false;
                }
                break;
            }
        } else if (!ended) {
            attackTimer -= frameDelta;
        } else {
            animFrame2 -= frameDelta;
            if (animFrame2 <= 0) {
                ended = false;
                animFrame2 = 0;
            }
        }
    }

    void updateElapsed() {
        // score works as the level clock: it grows only in phase 3 and is compared with each
        // unit's spawn time and used for blinking in drawHud.
        switch (phase) {
            case 3:
            score += frameDelta;
            break;
        }
    }

    void renderScreen() {
        // Every branch first draws the stage background through resetTextColor, then draws the
        // layers for that state over it.
        switch (state) {
            case 0: // fall through
            case 1:
            resetTextColor();
            drawStageIntro();
            break;
            case 2:
            resetTextColor();
            drawHud();
            break;
            case 3:
            // Once hero is at doTimer 0 and newTimer 2 with ifTimer at 600 or more, the playfield
            // is replaced by a full-screen fill. The fill alternates between 0xFFFFFF and 0 every
            // 100 units of ifTimer.
            if (hero.doTimer != 0 || hero.newTimer != 2 || hero.ifTimer < 600) {
                resetTextColor();
                drawSprites3();
                drawSpriteEffects();
                drawHud();
                advanceStage3();
            } else {
                if (hero.ifTimer / 100 % 2 == 0) {
                    setColor(16777215);
                } else {
                    setColor(0);
                }
                fillRect(0, 0, screenWidth, screenHeight);
            }
            break;
            case 4:
            resetTextColor();
            drawSprites3();
            drawSpriteEffects();
            drawHud();
            drawMainMenu();
            break;
            case 5:
            resetTextColor();
            drawHud();
            break;
            case 6:
            resetTextColor();
            drawHud();
            break;
            case 7:
            resetTextColor();
            drawHud();
            break;
            case 9:
            resetTextColor();
            drawSprites3();
            drawSpriteEffects();
            drawHud();
            drawOptionsMenu();
            break;
            case 10:
            resetTextColor();
            drawPauseScreen();
            drawExitPrompt();
            break;
            case 11:
            resetTextColor();
            drawPauseScreen();
            // Writes a fixed marker line to standard output every time state 11 is drawn.
            System.out.println("111111111111111111111");
            drawControlHelpPage();
            break;
        }
    }

    void resetTextColor() {
        // Draws only the background tiles of currentStage; no color is set here.
        drawBackgroundTiles(currentStage);
    }

    void drawSprites3() {
        // Draws a sprite just below each unit whose reload is 4 or less, at half the height of
        // images[hp]. Enemies use fixed-point rounding: timer 100500 with height 21 gives
        // (100500+3000+10500)/1000 = 114 for an enemy, while an ally gets 100+3+10 = 113.
        for (int idx = 0; idx < enemyCount; idx++) {
            if (enemyUnits[idx].reload <= 4) {
                if (enemyUnits[idx].reload == 1) {
                    drawSprite(276, enemyUnits[idx].score / 1000, (enemyUnits[idx].timer + 4000 + images[enemyUnits[idx].hp].getHeight() * 1000 / 2) / 1000, 33, 0);
                } else {
                    drawSprite(274, enemyUnits[idx].score / 1000, (enemyUnits[idx].timer + 3000 + images[enemyUnits[idx].hp].getHeight() * 1000 / 2) / 1000, 33, 0);
                }
            }
        }
        for (int idx = 0; idx < allyCount; idx++) {
            if (playerUnits[idx].reload <= 4) {
                drawSprite(274, playerUnits[idx].score / 1000, playerUnits[idx].timer / 1000 + 3 + images[playerUnits[idx].hp].getHeight() / 2, 33, 0);
            }
        }
    }

    void drawEnemyHealth(Unit unit) {
        int barWidth = 0;
        // Level type 2 shows no health at all.
        if (levelData[levelIndex][2] == 2) {
            return;
        }
        if (unit.range == 1) {
            // The pip loops stop after k reaches 4, so at most five pips show for maximum
            // (damage/20) and five for current (speed/20), 8 pixels apart.
            for (int k = 0; k < unit.damage / 20; k++) {
                drawSprite(172, (int) (unit.score - images[unit.hp].getWidth() * 1000 / 2 + k * 16 * 1000 / 2) / 1000, (unit.timer - images[unit.hp].getHeight() * 1000 / 2 - 12000) / 1000, 20, 0);
                if (k >= 4) {
                    break;
                }
            }
            for (int k = 0; k < unit.speed / 20; k++) {
                drawSprite(171, (int) (unit.score - images[unit.hp].getWidth() * 1000 / 2 + k * 16 * 1000 / 2) / 1000, (unit.timer - images[unit.hp].getHeight() * 1000 / 2 - 12000) / 1000, 20, 0);
                if (k >= 4) {
                    break;
                }
            }
            // Health below one full pip still shows a single pip, so a living unit never shows an
            // empty row.
            if (unit.speed > 0 && unit.speed < 20) {
                drawSprite(171, (int) (unit.score - images[unit.hp].getWidth() * 1000 / 2) / 1000, (unit.timer - images[unit.hp].getHeight() * 1000 / 2 - 12000) / 1000, 20, 0);
            }
        } else {
            if (unit.speed > 0) {
                // The bar width is kept in fixed point: image width 40, speed 30 and damage 60
                // give 40*30*1000/60 = 20000, a 20-pixel fill. damage must not be 0 while speed is
                // positive.
                barWidth = images[173].getWidth() * unit.speed * 1000 / unit.damage;
            }
            drawSprite(173, unit.score / 1000, (unit.timer - images[unit.hp].getHeight() * 1000 / 2 - 5000) / 1000, 17, 0);
            drawSpriteRegion(174, 0, 0, barWidth / 1000, images[173].getHeight(), (int) (unit.score - images[173].getWidth() * 1000 / 2) / 1000, (int) (unit.timer - images[unit.hp].getHeight() * 1000 / 2 - 5000) / 1000);
        }
    }

    void drawHud() {
        int centerX = screenWidth / 2;
        // Phase 17 adds the play HUD: icons for the remaining bonus, the sprites2 layer and the
        // ended flash, then the menu and item state.
        if (phase == 17) {
            int extra = levelData[levelIndex][3];
            if (state == 3 || state == 4) {
                int count = bonus;
                if (frameCount == 2) {
                    // Different frameCount values scale the icon count: bonus 7 shows 7/3 = 2
                    // icons with frameCount 2, or 7/2 = 3 with frameCount 5.
                    count = (int) (count / 3);
                }
                if (frameCount == 5) {
                    count = (int) (count / 2);
                }
                for (int k = 0; k < count; k++) {
                    drawSprite(333, 40 + (k * images[333].getWidth() - 1), (int) (screenHeight - 30), 20, 0);
                }
                drawSprites2();
                if (ended == true) {
                    // The ended flash alternates sprite 409 and 410 every 250 units of animFrame2.
                    drawSprite(409 + animFrame2 / 250 % 2, (int) (screenWidth / 2), (int) (screenHeight / 2), 3, 0);
                }
            }
            drawMenu();
            drawItemState();
        }
        // Lives, score and timer are hidden only in level type 1 with mode 0. That case draws a
        // black 240 by 115 box with a sprite that alternates every 150 units of score.
        if (levelData[levelIndex][2] != 1 || mode > 0) {
            drawLives();
            drawScore();
            drawTimer();
        }
        if (levelData[levelIndex][2] == 1 && mode == 0) {
            setColor(0);
            fillRect(0, 0, 240, 115);
            if (score % 300 >= 150) {
                drawSprite(400, 7, 15, 20, 0);
            } else {
                drawSprite(401, 15, 15, 20, 0);
            }
            drawSprite(332, 70, 15, 20, 0);
if (state == 3) {
                updateScreenState();
            }
        }
        // Overlay screens 5 and 6 split a picture into two sprites that meet at the screen centre:
        // with screenWidth 240 and a left half 100 wide, the halves start at 20 and 120.
        switch (state) {
            case 5:
            drawBorderTiles(500, 0, screenHeight);
            int spriteId = 231;
            drawSprite(spriteId, screenWidth / 2 - images[spriteId].getWidth(), (screenHeight - images[spriteId].getHeight()) / 2, 20, 0);
            drawSprite(spriteId + 1, screenWidth / 2, (screenHeight - images[spriteId + 1].getHeight()) / 2, 20, 0);
            break;
            case 6:
            drawBorderTiles(500, 0, screenHeight);
            spriteId = 223;
            drawSprite(spriteId, screenWidth / 2 - images[spriteId].getWidth(), (screenHeight - images[spriteId].getHeight()) / 2 + 35, 20, 0);
            drawSprite(spriteId + 1, screenWidth / 2, (screenHeight - images[spriteId + 1].getHeight()) / 2 + 35, 20, 0);
            break;
            case 7:
            drawBorderTiles(500, 0, screenHeight);
            drawSprite(406, (int) (screenWidth / 2), 100, 17, 0);
            drawMenuItem(13, 0);
            drawMenuItem(14, 0);
            break;
        }
    }

    void drawMainMenu() {
        int offset = 0;
        drawBorderTiles(500, 0, screenHeight);
        drawSprite(390, (int) (screenWidth / 2), (int) (screenHeight / 2), 33, 0);
        drawSprite(391, (int) (screenWidth / 2), (int) (screenHeight / 2), 17, 0);
        drawMenuItem(15, 0);
        drawMenuItem(16, 0);
        drawMenuItem(36, 0);
        drawMenuItem(17, 0);
        // The cursor steps 36 pixels per flickCount, so flickCount picks one of the four items;
        // flickCount 2 puts it at y 200.
        drawCursor(screenWidth2 >> 1, 128 + flickCount * 36);
    }

    void drawPauseScreen() {
        drawBorderTiles(500, 0, screenHeight);
        drawSprite(390, (int) (screenWidth / 2), (int) (screenHeight / 2), 33, 0);
        drawSprite(391, (int) (screenWidth / 2), (int) (screenHeight / 2), 17, 0);
    }

    void drawOptionsMenu() {
        drawBorderTiles(500, 0, screenHeight);
        drawSprite(390, (int) (screenWidth / 2), (int) (screenHeight / 2), 33, 0);
        drawSprite(391, (int) (screenWidth / 2), (int) (screenHeight / 2), 17, 0);
        int x = 77;
        int y = 120;
        // coins picks which row shows its highlighted image: coins 0 highlights the upper row and
        // coins 1 the lower one.
        if (coins == 0) {
            graphics.drawImage(spriteImages[0], x, y + 10, 0);
        } else {
            graphics.drawImage(spriteImages[1], x, y + 10, 0);
        }
        if (coins == 1) {
            graphics.drawImage(spriteImages[4], x, y + 50, 0);
        } else {
            graphics.drawImage(spriteImages[5], x, y + 50, 0);
        }
        // alpha 0 shows buttonImages[3] alone. Otherwise alpha images are drawn 10 pixels apart,
        // so alpha must stay between 0 and 4. Anchor 3 is HCENTER|VCENTER.
        if (alpha == 0) {
            graphics.drawImage(buttonImages[3], x + 70, y + 20, 3);
        } else {
            for (int k = 0; k < alpha; k++) {
                graphics.drawImage(buttonImages[k], (x + 60) + k * 10, y + 20, 3);
            }
        }
        if (hardMode) {
            graphics.drawImage(arrowImages2[1], x + 70, y + 60, 3);
        } else {
            graphics.drawImage(arrowImages2[0], x + 70, y + 60, 3);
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
        drawBanner();
    }

    void drawStageIntro() {
        int titleId = 118;
        setColor(0);
        int fillHeight = 0;
        drawBorderTiles(500, 0, screenHeight);
        // In state 0 the bands grow as 75*score fixed-point units; at score 1000 they reach 75
        // pixels. The screen then switches to state 1 once, loads the title assets and stops all
        // sound.
        if (state == 0) {
            fillHeight = 150 * score / 2;
            if (fillHeight >= 75 * 1000) {
                fillHeight = 75 * 1000;
                state = 1;
                loadTitleAssets();
                hud.stopAll();
            }
        }
        switch (mode) {
            case 0:
            if (state == 1) {
                fillHeight = 75 * 1000;
                drawSprite(titleId, 112, 180, 20, 0);
                drawSprite(titleId + 1, (int) (screenWidth / 2), 83, 17, 0);
                setColor(0);
                if (phase == 17) {
                    // 99 means no card has been picked yet. A pick lasts until cardLimit is set
                    // back to 99; level type and the listed levels override it on every draw. A
                    // non-negative random result gives 4 to 13 here.
                    if (cardLimit == 99) {
                        cardLimit = randomRange(101, 2000) % 10 + 4;
                    }
                    if (levelData[levelIndex][2] == 1) {
                        cardLimit = 0;
                    }
                    if (levelData[levelIndex][2] == 2) {
                        cardLimit = 1;
                    }
                    if (levelData[levelIndex][2] == 3) {
                        cardLimit = 2;
                    }
                    if (((((levelIndex == 6) || (levelIndex == 11)) || (levelIndex == 16)) || (levelIndex == 26)) || (levelIndex == 31)) {
                        cardLimit = 3;
                    }
                    if ((levelIndex == 36) || (levelIndex == 31)) {
                        cardLimit = 3;
                    }
                    setColor(0);
                    drawWrappedText2(labels2[cardLimit], (int) (screenWidth / 2), 94, 160, 17);
                } else if (phase == 18) {
                    if (cardLimit == 99) {
                        cardLimit = randomRange(101, 200) % 3;
                    }
                    setColor(0);
                    drawWrappedText2(labels3[cardLimit], (int) (screenWidth / 2), 94, 160, 17);
                }
                // Phase 19 and mode 1 use the second group of labels3 (entries 3 to 5); phase 18
                // and mode 2 use entries 0 to 2.
                if (phase == 19) {
                    if (cardLimit == 99) {
                        cardLimit = randomRange(101, 200) % 3;
                    }
                    setColor(0);
                    drawWrappedText2(labels3[3 + cardLimit], (int) (screenWidth / 2), 94, 160, 17);
                }
            }
            break;
            case 1:
            if (state == 1) {
                fillHeight = 75 * 1000;
                drawSprite(titleId, 112, 180, 20, 0);
                drawSprite(titleId + 1, (int) (screenWidth / 2), 83, 17, 0);
                setColor(0);
                if (cardLimit == 99) {
                    cardLimit = randomRange(101, 200) % 3;
                }
                setColor(0);
                drawWrappedText2(labels3[3 + cardLimit], (int) (screenWidth / 2), 94, 160, 17);
            }
            break;
            case 2:
            if (state == 1) {
                fillHeight = 75 * 1000;
                drawSprite(titleId, 112, 180, 20, 0);
                drawSprite(titleId + 1, (int) (screenWidth / 2), 83, 17, 0);
                setColor(0);
                if (cardLimit == 99) {
                    cardLimit = randomRange(101, 200) % 3;
                }
                setColor(0);
                drawWrappedText2(labels3[cardLimit], (int) (screenWidth / 2), 94, 160, 17);
            }
            break;
        }
        // The top and bottom black bands close in together; the bottom one is one row taller.
        fillRect(0, 0, screenWidth, fillHeight / 1000);
        fillRect(0, screenHeight - fillHeight / 1000, screenWidth, fillHeight / 1000 + 1);
        if (state == 1) {
            drawSprite(277, (int) (screenWidth / 2), (int) (screenHeight - 49), 3, 0);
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
            deathCount = (levelIndex - 1) % 5 + 1;
            drawSprite(412, (int) (screenWidth / 2), 20, 17, 0);
            // Two-digit groups are drawn as separate tens and units sprites: group 12 uses 354 and
            // 355 before sprite 364.
            if (levelGroup < 10) {
                drawSprite(353 + levelGroup, 102, 55, 3, 0);
                drawSprite(364, 120, 55, 3, 0);
                drawSprite(353 + deathCount, 137, 55, 3, 0);
            } else {
                drawSprite(353 + levelGroup / 10, 95, 55, 3, 0);
                drawSprite(353 + levelGroup % 10, 107, 55, 3, 0);
                drawSprite(364, 125, 55, 3, 0);
                drawSprite(353 + deathCount, 142, 55, 3, 0);
            }
        }
    }

    void drawLives() {
        drawSprite(407, 5, 5, 20, 0);
        short s = 0;
        // Life icons are laid right to left from the right edge of sprite 407: with widths 60 and
        // 10, icon 0 sits at x 54 and icon 1 at x 43.
        while (s < lives) {
            drawSprite(344, (int) (5 + images[407].getWidth() - (images[344].getWidth() + 1) * (s + 1)), 22, 20, 0);
            s = (short) (s + 1);
        }
    }
}
