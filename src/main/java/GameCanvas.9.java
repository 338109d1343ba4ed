/*
 * Runs a timed round in which six pop-up enemies rise from fixed start points and fall back, and
 * the player must collect a target number of coins before the clock runs out. updateState4 is the
 * per-update state machine: it advances every timer by frameDelta, moves the enemies, ages the
 * pooled effect list, and on time-out picks a win or loss path that unloads and reloads assets and
 * moves to the next level. drawScene and drawHud2 render the layered scene, the enemies, effects,
 * coin counter and a state-dependent overlay. buildFormation and initActor fill the unit arrays
 * from randomized point layouts. All randomness goes through nextSeed and randomRange.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable {
	int cursorIndex;
	int baseY;
	Image spriteSheet;
	Image[] backgroundImages = new Image[2];
	Image[] spriteImages = new Image[6];
	Image backgroundImage;

	Random random;

	AgentA agent;
	SoundManager hud = null;

	Graphics graphics = null;

	int screenWidth;
	int screenHeight;
	final int screenHeight3;
	int menuRowCount;
	int frameDelta;

	boolean paused;

	Image[] images;

	/**
	 * Per-level tables indexed by levelIndex: column 0 is the round length in seconds (see
	 * resetTimer) and column 4 is the coin target checked at time-out; levelData column 1 selects
	 * which kind of level follows.
	 */
	public final int[][] levelData;
	public final int[][] collisionMap;
	public final int[][] bulletStats;
	/**
	 * Start point of each of the six enemies as {x, y}; they rise from and return to this y.
	 */
	public final int[][] enemyStarts;
	/**
	 * Per-update step added to every timer below; thresholds such as 200, 1500 and 2000 are in the
	 * same units.
	 */
	int[] counters;

	int score;
	int timeLeft;
	int stateTimer;
	int phase;
	int state;

	int hintCount, cursor;
	int levelIndex;
	int frameCount;
	int counter;
	int activeEffect;
	int touchX;
	int touchY;
	int blinkTimer2;
	int blinkTimer;
	int score2;
	int lives;
	int alpha;
	boolean boardReady;
	boolean canAct;
	int selectedIndex;

	Unit[] allyUnits;
	Unit[] enemyUnits;
	Card[] cards;
	Enemy[] enemies;
	Effect[] effects;

	int allyCount;
	int enemyCount;
	boolean loaded;
	int menuIndex;
	/**
	 * Coins collected this round, clamped to 99 when drawHud2 renders it.
	 */
	int coins;
	boolean bonusActive;
	int cooldown;
	int chainCount;
	int bonus2;
	int experience;
	int cameraX2;
	int formationOffset;
	int maxLevel;
	int stageCount;
	boolean keyHeld;
	boolean redraw;

	String hintText;
	int cardLimit;
	int reserve;

	FlagState[] buttons;
	int mode;
	int helpIndex;
	boolean gameOver;

	int lastKey;

	public static int globalCounter = 0;

	public String[] labels3;
	/**
	 * State of the generator in nextSeed, advanced on every call except when randomRange gets min
	 * == max.
	 */
	int seed;

	Image background;
	String[][] aboutLines;

	Player music;

	void drawScene() {
		int i;

		for (i = 0; i < 8; i++) {
			// Background strips are stacked at y = 200 * i / 2, that is 0, 100, ... 700.
			drawSprite(92, 0, 200 * i / 2, 20, 0);
		}

		for (i = 0; i < 16; i++) {
			drawSprite(112 + cards[i].kind, cards[i].x, cards[i].y, 3, 0);
			if (cards[i].kind == 5) {
				// Cards of kind 5 get a second sprite drawn 4 pixels lower on top.
				drawSprite(cards[i].overlay, cards[i].x, cards[i].y + 4, 3, 0);
			}
		}
		// Highlight is placed 28 px left of and 27 px above the selected card.
		graphics.drawImage(backgroundImage, cards[cursorIndex].x - 28,
				cards[cursorIndex].y - 27, 0);
		drawHud();
		if (state == 0 || state == 1) {
			drawStageIntro();
		} else {
			System.out.println("m_gStep++++++++++++++++++++++" + state);
			if (state == 4) {
				drawMainMenu();
			}
			if (state == 9) {
				drawOptionsMenu();
			}
			if (state == 11) {
				resetTextColor();
				drawPauseScreen();
				drawControlHelpPage();
			}
			if (state == 10) {
				resetTextColor();
				drawPauseScreen();
				drawExitPrompt();
			}
		}
	}

	/**
	 * Restarts a round: assets are loaded before the sound starts, the enemies are put back idle
	 * at their start points, the effect pool is rebuilt and the clock refilled from the level
	 * table.
	 */
	void resetRound() {

		cardLimit = 99;
		loadGameAssets();
		hud.play(16, -1);

		for (int i = 0; i < 6; i++) {
			enemies[i].frame = 0;
			enemies[i].velocity = 0;
			// Each enemy owns five consecutive sprite indices, 233, 238, 243 and so on, and its
			// current frame (0 to 4) is added to this base when drawn.
			enemies[i].sprite = (short) (233 + i * 5);
			enemies[i].timer = 0;
			enemies[i].state = 0;
			enemies[i].x = enemyStarts[i][0];
			enemies[i].y = enemyStarts[i][1];
		}
		coins = 0;
		bonusActive = false;

		cooldown = 0;
		initNodes();

		resetTimer();
	}

	// Takes the next free effect slot and links it in front of the active list.
	void linkNode(int x, int y) {
		// A nextFree of -1 means the pool is exhausted, so the request is dropped silently.
		if (effects[activeEffect].nextFree == -1) {
			return;
		}

		short next = effects[activeEffect].nextFree;
		// The list grows at activeEffect and is walked back through prev; slot 0 is never visited
		// because the walks stop at node 0.
		effects[activeEffect].next = next;

		effects[next].prev = (short) activeEffect;

		// Positions are stored in thousandths of a pixel, taken from the last touch point, not
		// from the parameters.
		effects[next].x = touchX * 1000;
		effects[next].y = touchY * 1000;
		effects[next].sprite = (short) x;
		effects[next].frames = (short) y;
		effects[next].frame = 0;
		// Lifetime is 150 per animation frame, so an effect with 4 frames lives 600.
		effects[next].life = (short) (y * 150);
		effects[next].age = 0;
		activeEffect = next;
	}

	void updateTimers() {
		int node = activeEffect;

		while (node > 0) {
			effects[node].life -= frameDelta;
			effects[node].age += frameDelta;

			// Frame counts up as life drains: frames 4, life 600 gives frame 0; after 160 elapsed,
			// life 440 gives (600 - 440) / 150 = 1.
			effects[node].frame = (short) ((effects[node].frames * 150 - effects[node].life) / 150);
			if (effects[node].life <= 0 || effects[node].age >= 600) {
				// removeNode returns the node to visit next, so the loop does not follow prev from
				// a removed slot.
				node = removeNode(node);
				continue;
			}

			node = effects[node].prev;
		}
	}

	void drawNodes() {
		int node = activeEffect;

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

	void updateState4() {
		int i;

		switch (state) {
		case 0:
			// During the intro states score only serves as an elapsed counter; resetTimer zeroes
			// it.
			score += frameDelta;
			break;
		case 1:
			score += frameDelta;
			break;
		case 2:
			stateTimer += frameDelta;
			if (stateTimer >= 1500) {
				state = 3;
			}
			break;
		case 3:
			score += frameDelta;
			timeLeft -= frameDelta;
			stateTimer += frameDelta;
			if (bonusActive) {
				chainCount += frameDelta;
			}

			// The 200 guard keeps the press that resumed play from pausing again at once.
			if (buttons[8].pressed && stateTimer >= 200) {
				state = 4;
				consumeButton(8);
				onPauseHook();
			}
			updateTimers();
			if (timeLeft <= 0) {
				if (mode == 0) {
					// At time-out the coins are compared with column 4 of the current mode's
					// table: below it is a loss (state 6), otherwise a win (state 5) worth 2000
					// points.
					if (coins < levelData[levelIndex][4]) {
						state = 6;
						loadHudAssets();
						hud.play(6, 0);
						resetTimer();
						// This break leaves the whole switch, so on the loss frame the enemies are
						// not updated.
						break;
					} else {
						state = 5;
						loadHudAssets();
						score2 += 2000;
						hud.play(30, 0);
						resetTimer();
					}
				} else {
					if (coins < bulletStats[levelIndex][4]) {
						state = 6;
						loadHudAssets();
						hud.play(6, 0);
						resetTimer();
						break;
					} else {
						state = 5;
						loadHudAssets();
						score2 += 2000;
						hud.play(30, 0);
						resetTimer();
					}
				}

			}

			for (i = 0; i < 6; i++) {
				enemies[i].timer += frameDelta;
				switch (enemies[i].state) {
				case 0:
					if (enemies[i].timer >= 200) {
						// tmp lies in 0..399, so the rise test needs a roll of at least 500 to 899
						// out of 0..1000, about a 50% to 10% chance per attempt; a failed roll
						// waits another 200.
						int tmp = randomRange(0, 2000) % 400;
						if (randomRange(0, 1000) >= tmp + 500) {
							if (mode > 0) {
								// Upward speed grows with the level: at levelIndex 4 in a non-zero
								// mode the roll is 800..1900, giving -80..-190; mode 0 raises the
								// cap only every 10 levels.
								enemies[i].velocity = -randomRange(800,
										1700 + 50 * levelIndex) / 10;
							} else {
								enemies[i].velocity = -randomRange(800,
										1700 + 100 * (levelIndex / 10)) / 10;
							}

							enemies[i].state = 1;
						} else {
							enemies[i].timer = 0;
						}
					}
					enemies[i].frame = 0;
					break;
				case 1:
					// Movement per update is velocity scaled by menuRowCount / 1000.
					int tmp1 = enemies[i].velocity * menuRowCount / 1000;
					enemies[i].y += tmp1;
					if (enemies[i].y <= enemyStarts[i][1] - 85) {
						enemies[i].state = 2;
						// After rising 85 px the enemy turns round with 1.2 times the speed, for
						// example -150 becomes 180.
						enemies[i].velocity = -(enemies[i].velocity * 1200 / 1000);
					}
					// This growth is applied on every rising update, including the one that just
					// turned round: with menuRowCount 50 the factor is 1010 / 1000, so 150 becomes
					// 151.
					enemies[i].velocity = enemies[i].velocity
							* (1000 + 2 * menuRowCount / 10) / 1000;
					enemies[i].frame = (short) (enemies[i].timer / 200 < 100 ? 1
							: 0);
					break;
				case 2:
					int tmp2 = enemies[i].velocity * menuRowCount / 1000;
					enemies[i].y += tmp2;
					if (enemies[i].y >= enemyStarts[i][1]) {
						enemies[i].state = 0;
						enemies[i].y = enemyStarts[i][1];
						enemies[i].timer = 0;
					}
					enemies[i].frame = (short) (enemies[i].timer / 200 < 100 ? 1
							: 0);
					break;
				case 3:
					// State 3 holds frame 4 for 400, then drops back down at a fixed speed of 100
					// using frame 3.
					if (enemies[i].timer >= 400) {
						enemies[i].state = 4;
						enemies[i].velocity = 100;
						enemies[i].frame = 3;
					} else {
						enemies[i].frame = 4;
					}
					break;
				case 4:
					int tmp3 = enemies[i].velocity * menuRowCount / 1000;
					enemies[i].y += tmp3;
					if (enemies[i].y >= enemyStarts[i][1]) {
						enemies[i].state = 0;
						enemies[i].y = enemyStarts[i][1];
						enemies[i].frame = 0;
						enemies[i].timer = 0;
					}
					break;
				}
				// The bonus ends once chainCount reaches 200; chainCount only grows while
				// bonusActive.
				if (chainCount >= 200) {
					chainCount = 0;
					bonusActive = false;
				}
			}
			break;
		case 4:
			stateTimer += frameDelta;
			// Pause menu: buttons 8 and 15 resume, 16 opens options (9), 36 help (11) and 17 the
			// exit prompt (10), each only after 300 and each consuming its press.
			if (stateTimer >= 300 && buttons[8].pressed) {
				state = 3;
				onIdleTick();
				consumeButton(8);
				break;
			}
			if (stateTimer >= 300 && buttons[15].pressed) {
				state = 3;
				onIdleTick();
				consumeButton(15);
				break;
			}
			if (stateTimer >= 300 && buttons[16].pressed) {
				state = 9;
				consumeButton(16);
				break;
			}
			if (stateTimer >= 300 && buttons[36].pressed) {
				state = 11;
				consumeButton(36);
				break;
			}
			if (stateTimer >= 300 && buttons[17].pressed) {
				state = 10;
				consumeButton(17);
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
						unloadGameAssets();
					}
					if (levelData[levelIndex][1] == 0) {
						unloadGroupA();
					}
					if (levelData[levelIndex][1] == 1) {
						unloadMenu();
					}
					// Mode 0 stops after level index 49 and returns to the menu; the other modes
					// clamp levelIndex to 10 before it is incremented.
					if (levelIndex >= 50) {
						phase = 20;
						levelIndex = 49;
						enterMenu();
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
					unloadGameAssets();
				}
				if (mode == 2) {
					unloadMenu();
				}
				unloadHudAssets();
				if (mode == 0) {
					saveAgentData();
					levelIndex++;
					// The kind of the next level picks both the phase and its setup routine: 0
					// gives 17 and startLevel, 1 gives 18 and setupLevel, 3 gives 19 and
					// resetRound.
					switch (levelData[levelIndex][1]) {
					case 0:
						phase = 17;
						startLevel();
						break;
					case 1:
						phase = 18;
						setupLevel();
						break;
					case 3:
						phase = 19;
						resetRound();
						break;
					}
				}
				if (mode == 1) {
					levelIndex++;
					resetRound();
				}
				if (mode == 2) {
					levelIndex++;
					setupLevel();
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
					unloadHudAssets();
					unloadGameAssets();
					resetRound();
				}
			}
			break;
		case 7:
			stateTimer += frameDelta;
			if (stateTimer >= 300) {

				// Button 13 retries with a fresh score and two lives; button 14 returns to the
				// menu with state -1 and phase 4.
				if (buttons[13].pressed) {
					buttons[13].pressed = false;
					state = 0;
					score2 = 0;
					lives = 2;
					unloadHudAssets();
					unloadGameAssets();
					resetRound();

				}

				if (buttons[14].pressed) {
					buttons[14].pressed = false;
					unloadGroupA();
					onIdleTick();
					loadMenuImages();
					levelIndex = 0;
					score2 = 0;
					lives = 2;
					state = -1;
					phase = 4;
					resetTimer();
					score += 2000;
					phase = 4;
					loadGroupB();
					consumeButton(17);
				}
			}
			break;
		case 9:
			stateTimer += frameDelta;
			if (buttons[8].pressed && stateTimer >= 300) {
				state = 4;
				consumeButton(8);
			}
			break;
		}
	}

	void drawHud2() {
		fillScreen(0);
		int i = 0;
		int offset = 0;
		// While the bonus runs, chainCount / 33 makes the layers jitter through -2, -1, 0, -1, -5,
		// 0; at 198 or 199 no case matches and the offset stays 0; without the bonus the layers
		// sit 10 px higher.
		if (bonusActive) {
			switch (chainCount / 33) {
			case 0: {
				offset = -2;
				break;
			}
			case 1: {
				offset = -1;
				break;
			}
			case 2: {
				offset = 0;
				break;
			}
			case 3: {
				offset = -1;
				break;
			}
			case 4: {
				offset = -5;
				break;
			}
			case 5: {
				offset = 0;
				break;
			}
			}
		} else {
			offset = -10;
		}
		drawSprite(94, 0, offset, 20, 0);
		offset += 50;
		drawSprite(95, 0, offset, 20, 0);
		offset += 50;
		drawSprite(96, 0, offset - 20, 20, 0);
		// Enemies are drawn between background layers, so every layer drawn afterwards covers the
		// lower part of the enemies drawn before it.
		drawSprite(enemies[0].sprite + enemies[0].frame, enemies[0].x,
				enemies[0].y, 3, 0);
		offset += 50;
		drawSprite(97, 0, offset - 20, 20, 0);
		drawSprite(enemies[1].sprite + enemies[1].frame, enemies[1].x,
				enemies[1].y, 3, 0);
		drawSprite(enemies[2].sprite + enemies[2].frame, enemies[2].x,
				enemies[2].y, 3, 0);
		offset += 50;
		drawSprite(98, 0, offset - 20, 20, 0);
		drawSprite(enemies[3].sprite + enemies[3].frame, enemies[3].x,
				enemies[3].y, 3, 0);
		offset += 50;
		drawSprite(99, 0, offset - 20, 20, 0);
		drawSprite(enemies[4].sprite + enemies[4].frame, enemies[4].x,
				enemies[4].y, 3, 0);
		drawSprite(enemies[5].sprite + enemies[5].frame, enemies[5].x,
				enemies[5].y, 3, 0);
		offset += 50;
		drawSprite(100, 0, offset - 20, 20, 0);
		offset += 50;
		drawSprite(101, 0, offset, 20, 0);

		short i4 = (short) (screenWidth / 2 - 25);
		if (coins >= 99) {
			coins = 99;
		}
		short i3 = (short) (coins);
		drawNodes();
		setColor(0);
		fillRect(screenWidth / 2 - 29 - 82, 43, 63, 23);
		setColor(16777215);
		drawOutline(screenWidth / 2 - 29 - 82, 43, 63, 23);

		// coins collected, as two digits
		short i6 = (short) (i3 / 10);
		short i7 = (short) (i3 % 10);
		// Coin digits start at sprite 400 - 33 = 367: 37 coins draws 370 and 374, then sprite 377
		// follows.
		drawSprite(400 + i6 - 33, i4 - 82, 47, 20, 0);
		// The x position advances by the width of a reference glyph, not by the width of the digit
		// just drawn.
		i4 += images[367].getWidth();
		drawSprite(400 + i7 - 33, i4 - 82, 47, 20, 0);
		i4 += images[367].getWidth();
		drawSprite(377, i4 - 82, 47, 20, 0);
		i4 += images[389].getWidth();

		// coins required for the level, as two digits
		short i9;
		if (mode == 0) {
			i9 = (short) (levelData[levelIndex][4]);
		} else {
			i9 = (short) bulletStats[levelIndex][4];
		}
		short i11;
		i11 = (short) (i9 / 10);
		// Target digits start at sprite 379, with the tens digit capped at 9: a target of 25 draws
		// 381 then 384.
		if (i11 >= 10) {
			i11 = 9;
		}

		short i10 = (short) (i9 % 10);

		drawSprite(379 + i11, i4 - 82, 47, 20, 0);
		i4 += images[379].getWidth();
		drawSprite(379 + i10, i4 - 82, 47, 20, 0);
		i4 += images[379].getWidth();

		drawHud();
		if (state == 0 || state == 1) {
			drawStageIntro();
		} else {
			if (state == 4) {
				drawMainMenu();
			}
			if (state == 9) {
				drawOptionsMenu();
			}
			if (state == 11) {
				resetTextColor();
				drawPauseScreen();
				drawControlHelpPage();
			}
			if (state == 10) {
				resetTextColor();
				drawPauseScreen();
				drawExitPrompt();
			}
		}
	}

	/**
	 * Treats counter as an 8-bit mask, with power(2, i) as bit i, and moves frameCount to the next
	 * set bit going round: frameCount 6 with mask 101 binary skips 7 and lands on 0; if none of
	 * the other seven bits is set, frameCount is unchanged.
	 */
	void pickNextDirection() {
		int i = frameCount;

		for (int j = 0; j < 7; j++) {
			i = (i + 1) % 8;
			if ((power(2, i) & counter) != 0) {
				frameCount = i;
				break;
			}
		}
	}

	void advanceStage() {
		// Difficulty is levelIndex / 10 capped at 2, so level 17 gives 1.
		int minimum = levelIndex / 10;
		if (minimum > 2) {
			minimum = 2;
		}
		clearUnits();
		buildFormation(minimum);
	}

	void buildFormation(int minimum) {
		PointState[] formation = new PointState[6];
		PointState offset = new PointState();
		for (int i = 0; i < formation.length; i++) {
			formation[i] = new PointState();
		}

		// With minimum 0 this is randomRange(0, 0) % 1, always layout type 0; with 2 it is a roll
		// of 0..20 taken mod 3.
		int formationType = randomRange(0, minimum * 10) % (minimum + 1);
		int formationGroup = randomRange(0, 100);
		formationOffset = 0;
		blinkTimer = 0;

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
		int tmp = randomRange(0, 6);
		int spare = 0;
		allyCount = 0;
		enemyCount = 0;
		int speed = randomRange(9000, 15000) / 100;
		// Base speed 90..150, less 5 per point plus the difficulty: a roll of 120 with 3 points at
		// difficulty 0 gives 105; it is negated when starting at 215.
		speed = speed - pointCount * 5 + minimum * 1;
		if (offset.x / 1000 >= 215) {
			speed *= -1;
		}
		for (int i1 = 0; i1 < pointCount; i1++) {
			int tmp1 = randomRange(0, 10000) % pointCount;
			swapPoints(formation[i1], formation[tmp1]);
		}

		for (int i4 = 0; i4 < pointCount; i4++) {
			formation[i4].x += offset.x;
			formation[i4].y += offset.y;
			// The first point is always an ally; each later one becomes an ally on a roll of 900
			// or more (about 10%), otherwise an enemy of variant tmp.
			if (i4 == 0) {
				initActor(allyCount, 0, 0, formation[i4].x, formation[i4].y,
						speed);
				allyUnits[allyCount].reload = 0;
				formationOffset++;
				allyCount++;
			} else {
				if (randomRange(0, 1000) >= 900) {
					initActor(allyCount, 0, 0, formation[i4].x,
							formation[i4].y, speed);
					allyUnits[allyCount].reload = 0;
					formationOffset++;
					allyCount++;
				} else {
					initActor(enemyCount, tmp, 1, formation[i4].x,
							formation[i4].y, speed);
					allyUnits[enemyCount].reload = 0;
					enemyCount++;
					blinkTimer++;
				}
				// draw four distinct ranks, retrying on a repeat
				int i3 = 0;
				while (i3 <= 3) {
					boolean tmp2 = false;
					// Draws four different ranks from 49..56 for enemyUnits 0 to 3, redrawing the
					// current slot until it differs from every earlier one.
					enemyUnits[i3].rank = (short) (Math.abs(random.nextInt() % 8) + 49);
					if (i3 == 0) {
						i3++;
						continue;
					}
					for (int i = 0; i < i3; i++) {
						if (enemyUnits[i].rank != enemyUnits[i3].rank) {
							tmp2 = true;
						} else {
							tmp2 = false;
							break;
						}
					}
					if (tmp2) {
						i3++;
					}
				}

			}
		}
		blinkTimer2 = 1;
		bonus2 = 0;
		cameraX2 = 0;
		experience = 0;
		gameOver = false;

	}

	void initActor(int index, int variant, int side, int x, int y, int speed) {
		if (side == 0) {
			allyUnits[index].score = x;
			allyUnits[index].timer = y;
			allyUnits[index].speed = allyUnits[index].damage = 20;
			allyUnits[index].reload = 5;
			allyUnits[index].range = 0;
			allyUnits[index].accuracy = 4;
			// hp is 175 or 181 and multiplier follows it as 0 or 1; level holds speed in
			// thousandths.
			allyUnits[index].hp = randomRange(0, 1) == 1 ? 175 : 181;
			allyUnits[index].shield = 1;
			allyUnits[index].cost = (short) randomRange(0, 150);
			allyUnits[index].ammo = 0;
			allyUnits[index].gold = 0;
			allyUnits[index].armor = 9999999;
			allyUnits[index].bonus = -1;
			if (allyUnits[index].hp == 175) {
				allyUnits[index].multiplier = 0;
			} else {
				allyUnits[index].multiplier = 1;
			}
			allyUnits[index].level = 1000 * speed;
			allyUnits[index].kills = 0;
		} else {
			enemyUnits[index].score = x;
			enemyUnits[index].timer = y;
			enemyUnits[index].reload = 5;
			enemyUnits[index].range = 1;
			enemyUnits[index].accuracy = 0;
			// Enemy hp uses the same 233 + 5 * variant formula that resetRound uses for enemy
			// sprite bases.
			enemyUnits[index].hp = (short) (233 + variant * 5);
			enemyUnits[index].cost = 0;
			enemyUnits[index].ammo = 0;
			enemyUnits[index].shield = 1;
			enemyUnits[index].gold = 0;
			enemyUnits[index].armor = 9999999;
			enemyUnits[index].wave = 0;
			enemyUnits[index].bonus = -1;
			enemyUnits[index].multiplier = (short) variant;
			enemyUnits[index].speed = enemyUnits[index].damage = 20;
			enemyUnits[index].level = 1000 * speed;
			enemyUnits[index].kills = 0;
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
		score = 0;
		switch (mode) {
		case 0:
			// Column 0 in seconds becomes a countdown plus 999, so 60 gives 60999; score and
			// stateTimer are zeroed as well.
			timeLeft = levelData[levelIndex][0] * 1000 + 999;
			break;
		case 1:
			timeLeft = bulletStats[levelIndex][0] * 1000 + 999;
			break;
		case 2:
			timeLeft = collisionMap[levelIndex][0] * 1000 + 999;
			break;
		}

	}

	int minOf(int first, int second) {
		// On a tie it returns first, which equals second.
		return first > second ? second : first;
	}

}
