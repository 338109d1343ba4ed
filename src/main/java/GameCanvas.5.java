/*
 * Runs the touch-driven battle screen of a game on a MIDP canvas. startLevel reads one row of
 * levelData to set the timers, gravity, starting weapon and the numbers of player and enemy units.
 * Pointer input is routed by phase and state to updateSimulation, which tests each unit against
 * the touched point using the current weapon's entryTable row, lowers unit speed values and queues
 * effects through pushNode. relinkUnits separately pairs player units with nearby enemies through
 * their shared reload and bonus fields. Unit positions are stored times 1000 and divided back
 * before every distance test.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas: holds the level state and runs the
 * units, the weapon selection and the touch handling.
 */
public class GameCanvas extends Canvas implements Runnable
{
	int coins;
	AgentA agent;
	SoundPlayer hud = null;
	int menuIndex;
	int screenWidth;
	int screenHeight;
	final int screenHeight3;
	int subMenuIndex;
	boolean frozen;
	boolean paused;
	Image[] images;
	/**
	 * Columns read here: 0 is a time in seconds (times 1000 for timeLeft), 2 selects the level
	 * mode, 4 the gravity, 5 the player unit count, 6 to 12 the enemy counts per type, and 13 a
	 * bit-flag word.
	 */
	public final int[][] levelData;
	public final int[][] collisionMap;

	/**
	 * One row per weapon type, indexed by frameCount.
	 */
	public final int[][] entryTable;
	int gravity;
	int timeLeft;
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
	int touchX;
	int touchY;
	int bossHp;
	int activeCount;
	int score2;
	/**
	 * Shots left for the current weapon; set by changeState and startLevel, decremented per shot,
	 * and a shot needs it above zero.
	 */
	int bonus;
	/**
	 * Weapon cooldown set from entryTable column 3; handleDragRelease fires only when it is zero
	 * or below.
	 */
	int attackTimer;
	boolean ended;
	int animFrame2;
	boolean dead;
	int animFrame;
	boolean hasTarget;
	Unit[] playerUnits;
	Unit[] enemyUnits;
	int allyCount;
	int enemyCount;
	boolean finished;
	boolean blinkState;
	boolean bossActive;
	int attackTimer2;
	/**
	 * Shot count for weapon 7: startLevel sets it to 0 or 1 from bit 0x80 of levelData column 13,
	 * and changeState(7) copies it into bonus.
	 */
	int animationPhase;
	int blinkTimer;
	int experience;
	boolean hardMode;
	int maxLevel;
	boolean boardCleared;
	boolean comboActive;
	boolean canAct;
	Unit[] drawList;
	boolean choiceMade;
	int cardLimit;
	int blinkTimer2;
	int intValue;
	Hero hero;
	Button[] buttons;
	boolean buttonActivated;
	Unit player;
	int cursorRow;
	boolean attacking;
	boolean gameOver;
	int lastKey;
	public static int bonusTimer;
	public String[] labels3;
	public String[] captions;
	public String[][] helpLabels;
	Image background;

	/**
	 * Buttons 6 and 7 step charIndex through 0..5 with wraparound, so previous from 0 gives 5 and
	 * next from 5 gives 0. A touch inside the rectangle 60,302 to 180,351 marks the button that
	 * the switch maps to charIndex and stores the touch point. Each branch returns, so one touch
	 * does one thing.
	 */
	void handleItemSelect(int x, int y) {
		// previous item
		if (isButtonHit(6, x, y)) {
			hud.play(19, 0);
			if (--charIndex == -1) {
				charIndex = 5;
			}
			stateTimer = 0;
			buttonActivated = false;
			return;
		}
		// next item
		if (isButtonHit(7, x, y)) {
			hud.play(19, 0);
			charIndex = (charIndex + 1) % 6;
			stateTimer = 0;
			buttonActivated = false;
			return;
		}
		if (inRect(x, y, 60, 302, 180, 351)) {
			hud.play(28, 0);
			switch (charIndex) {
			case 0:
				buttons[0].pressed = true;
				buttons[0].active = true;
				buttons[0].frame = 0;
				break;
			case 1:
				buttons[1].pressed = true;
				buttons[1].active = true;
				buttons[1].frame = 0;
				break;
			case 3:
				buttons[2].pressed = true;
				buttons[2].active = true;
				buttons[2].frame = 0;
				break;
			case 4:
				buttons[3].pressed = true;
				buttons[3].active = true;
				buttons[3].frame = 0;
				break;
			case 5:
				buttons[4].pressed = true;
				buttons[4].active = true;
				buttons[4].frame = 0;
				break;
			case 6:
				buttons[5].pressed = true;
				buttons[5].active = true;
				buttons[5].frame = 0;
				break;
			default:
				break;
			}
			stateTimer = 0;
			touchX = x;
			touchY = y;
			buttonActivated = true;
		}
	}

	void clearAttack(int x, int y) {
		attacking = false;
	}

	/**
	 * Only phase 17 reacts to the pointer; every other phase ignores it.
	 */
	void dispatchPointer(int x, int y) {
		switch (phase) {
		case 17: handleDragRelease(x, y); break;
		default: break;
		}
	}

	/**
	 * Acts only in state 3 with weapon 2 selected, no target held and canAct set. With shots left,
	 * cooldown expired and the round not ended, it fires at the point. Once shots run out, it ends
	 * the round and sets animFrame2 to 500. That branch cannot repeat until animFrame2 drops back
	 * to zero or below.
	 */
	void handleDragRelease(int x, int y) {
		switch (state) {
		case 3:
			if (frameCount != 2 || hasTarget 
			||  !canAct)
				break;
			touchX = x;
			touchY = y;
			if (bonus > 0
			&&  attackTimer <= 0 
			&& !ended) {
				attacking  = true;
				updateSimulation();
				animFrame = 0;
				dead = true;
				break;
			}
			if (bonus <= 0
					&& animFrame2 <= 0
					) {
				// In this combo case input is also blocked by clearing canAct, so hintCount rises
				// once per ending.
				if (comboActive && eventType == 23) {
					hintCount++;             
					stateTimer = 0;
					canAct = false;
				}
				hud.play(18, 0);
				ended = true;
				animFrame2 = 500;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the soft keys into a tap at ((newValue + 26) / 2, (intValue + 26) / 2) from button 8.
	 * For example, newValue 54 gives x = 40. Key -7 works outside state 3 and key -6 only in state
	 * 3. Nothing happens with no key, in states 0 and 1, or in phase 3.
	 */
	void pressCenterButton() {
		if (lastKey == -1) {
			return;
		}

		if (state == 0 || state == 1 || phase == 3) {
			return;
		}

		// soft key codes
		switch (lastKey) {
		case -7:
			if (state != 3) {
				pointerPressed(
						(buttons[8].newValue + 26) / 2, 
						(buttons[8].intValue + 26) / 2);
				resetTouch();
			}
			break;
		case -6:
			if (state == 3) {
				pointerPressed(
						(buttons[8].newValue + 26) / 2, 
						(buttons[8].intValue + 26) / 2);
				resetTouch();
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
		if (hero.doTimer == 3 && hero.newTimer == 3) {
			return;
		}
		boolean hasT;
		for (short p = (short) (allyCount - 1); p >= 0; p--) {
			hasT = false;
			if (playerUnits[p].reload >= 4) continue;
			for (short q = (short) (enemyCount - 1); q >= 0; q--) {
				// Skips enemies of type 7, and for a player already linked (reload 3) every enemy
				// except its own partner.
				if (enemyUnits[q].reload >= 4 
						|| enemyUnits[q].multiplier == 7
						|| playerUnits[p].reload == 3 && enemyUnits[q].bonus != p) {
					continue;
				}

				// An enemy in state 1 or 2 that still names a partner frees that player (reload 0,
				// bonus -1) and drops the link.
				if ((enemyUnits[q].reload == 2 
						|| enemyUnits[q].reload == 1)
						&& enemyUnits[q].bonus != -1) {
					playerUnits[enemyUnits[q].bonus].reload = 0;
					playerUnits[enemyUnits[q].bonus].bonus = -1;
					enemyUnits[q].bonus = -1;
					continue;
				}

				if (enemyUnits[q].reload == 2 
						|| enemyUnits[q].reload == 1) {
					continue;
				}

				// The first enemy within reach becomes the partner. Each stores the other's index
				// in bonus, and both get reload 3.
				if (canLink(playerUnits[p], enemyUnits[q])) {
					playerUnits[p].bonus = q;
					enemyUnits[q].bonus = p;
					playerUnits[p].reload = enemyUnits[q].reload = 3;
					hasT = true;
					break;
				}

				// An out-of-reach enemy that names some partner drops to reload 0. The final loop
				// puts it back to 3 if a player still names it.
				if (enemyUnits[q].bonus != -1) {
					enemyUnits[q].reload = 0;
				}
			}
			// A player that found no partner is freed, unless it is in state 2.
			if (!hasT && playerUnits[p].reload != 2) {
				playerUnits[p].reload = 0;
				playerUnits[p].bonus  = -1;
			}
		}

		// Reasserts every link from the player side, so each named enemy points back to its player
		// with reload 3.
		for (short p = 0; p < allyCount; p++) {
			if (playerUnits[p].bonus != -1) {
				enemyUnits[playerUnits[p].bonus].bonus = p;
				enemyUnits[playerUnits[p].bonus].reload = 3;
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
	void updateSimulation() {
		// The cooldown is set before any early return, so even the hero-hit path below starts it.
		int p, counter = 0;
		attackTimer = entryTable[frameCount][3];
		// A touch within half the hero sprite width plus 10 switches the hero to newTimer 2 and
		// returns before bonus is decremented, so no shot is used.
		if (hero.newTimer == 1
				&& withinRange(hero.tryTimer, hero.intTimer,
						touchX, touchY,
						images[hero.aTimer].getWidth() / 2, 10)
		) {
			hero.newTimer = 2;
			hero.ifTimer  = 0;
			hud.play(7, 0);
			return;
		}
		if (hero.newTimer == 3
				&& hero.doTimer == 5) {
			// Hero state 3 with doTimer 5 cuts the cooldown by 30 percent, for example 1000 to
			// 700, and the shot is not taken from bonus.
			attackTimer = attackTimer * 7 / 10;
		}
		if (hero.newTimer != 3
				|| hero.doTimer != 5) {
			bonus--;
		}
		if (finished) {
			blinkState = !blinkState;
			finished = false;
		}
		dead = true;
		// Weapon 7 first hits free or linked player units in range. It lowers their speed unless
		// frozen, caps speed at damage and records the last one hit in player. animationPhase
		// drops once per unit checked, not per hit.
		if (frameCount == 7) {
			for (p = allyCount - 1; p >= 0; p--) {
				// Reaching the per-shot cap in column 4 returns from the whole method, which also
				// skips the later passes and the miss effect.
				if (counter >= entryTable[frameCount][4]) {
					return;
				}
				if ((playerUnits[p].reload == 0
						|| playerUnits[p].reload == 3)
						&& isInRange(playerUnits[p])) {
					if (!frozen) {
						playerUnits[p].speed -= entryTable[frameCount][0];
					}
					if (playerUnits[p].speed > playerUnits[p].damage) {
						playerUnits[p].speed = playerUnits[p].damage;
					}
					pushNode(entryTable[frameCount][5],
							entryTable[frameCount][7]);
					playerUnits[p].cost = 0;
					player = playerUnits[p];
					cursorRow = 0;
					counter++;
				}
				animationPhase--;
				if (hero.doTimer == 2
						&& hero.newTimer == 3) {
					hero.newTimer = 4;
				}
			}
		}
		for (p = enemyCount - 1; p >= 0; p--) {
			if (counter >= entryTable[frameCount][4]) {
				return;
			}
			// Only enemies in states 0 to 3 can be hit. Weapon 6 hits only type 7 enemies, and
			// type 7 is hit by nothing else.
			if (enemyUnits[p].reload != 0
					&& enemyUnits[p].reload != 3
					&& enemyUnits[p].reload != 2
					&& enemyUnits[p].reload != 1) {
				continue;
			}
			if (enemyUnits[p].reload == 1
					&& frameCount == 1) {
				continue;
			}
			if (!isInRange(enemyUnits[p])) {
				continue;
			}
			if (enemyUnits[p].multiplier == 7
					&& frameCount != 6) {
				continue;
			}
			if (enemyUnits[p].multiplier != 7
					&& frameCount == 6) {
				continue;
			}
			if (enemyUnits[p].reload == 3) {
				enemyUnits[p].level *= -1;
			}
			// Weapon 1 puts an enemy into state 1 without damage. Any other weapon damages it,
			// keeping state 1 if already set and otherwise setting state 2. In mode 1, damage
			// lands only once eventType reaches 31, but score2 grows either way.
			if (frameCount == 1
					&& enemyUnits[p].reload != 1) {
				enemyUnits[p].cost = 0;
				enemyUnits[p].reload = 1;
			} else if (frameCount != 1
					&& enemyUnits[p].reload == 1) {
				enemyUnits[p].reload = 1;
				if (levelData[levelIndex][2] == 1) {
					if (eventType >= 31) {
						enemyUnits[p].speed -= entryTable[frameCount][0];
					}
				} else {
					enemyUnits[p].speed -= entryTable[frameCount][0];
				}
				score2 += entryTable[frameCount][0];
			} else {
				if (frameCount == 7) {
					player = enemyUnits[p];
					cursorRow = 0;
				}
				enemyUnits[p].cost = 0;
				enemyUnits[p].reload = 2;
				if (levelData[levelIndex][2] == 1) {
					if (eventType >= 31) {
						enemyUnits[p].speed -= entryTable[frameCount][0];
					}
				} else {
					enemyUnits[p].speed -= entryTable[frameCount][0];
				}
				score2 += entryTable[frameCount][0];
			}
			pushNode(entryTable[frameCount][5],
					entryTable[frameCount][7]);
			counter++;
		}
		// friendly fire on the player's own units
		if ((hardMode
				|| levelData[levelIndex][2] == 2)
				&& frameCount != 6
				&& (hero.doTimer != 3 || hero.newTimer != 3)) {
			for (p = allyCount - 1; p >= 0; p--) {
				if (counter >= entryTable[frameCount][4]) {
					return;
				} else if (counter >= 1
						&& frameCount == 4) {
					return;
				} else if (playerUnits[p].reload != 0
						&& playerUnits[p].reload != 3) {
					continue;
				} else if (!isInRange(playerUnits[p])) {
					continue;
				}
				playerUnits[p].cost = 0;
				playerUnits[p].reload = 2;
				if (!frozen) {
					// Mode 3 takes half the unit's damage value instead of the weapon value. For
					// example, speed 120 and damage 120 leave 60.
					if (levelData[levelIndex][2] == 3) {
						playerUnits[p].speed = (short)
								(playerUnits[p].speed
										- playerUnits[p].damage / 2);
					} else {
						playerUnits[p].speed -= entryTable[frameCount][0];
					}
				}
				playerUnits[p].ammo = 1000;
				pushNode(entryTable[frameCount][5],
						entryTable[frameCount][7]);
				counter++;
			}
		}
		// A shot that hit nothing queues the miss effect from column 6, or column 5 with argument
		// 4 for weapon 3.
		if (counter == 0) {
			if (frameCount == 3) {
				pushNode(entryTable[frameCount][5], 4);
			} else if (frameCount != 1 && frameCount != 6) {
				pushNode(entryTable[frameCount][6], 1);
			} else {
				pushNode(entryTable[frameCount][6], 2);
			}
		}
	}

	/**
	 * Enemies (range 1) use half the sprite width as radius, and others use 40 percent. Half of
	 * entryTable column 2 is added to either. For example, width 50 and column 40 give 45 and 40.
	 */
	boolean isInRange(Unit unit) {
		// unit positions are kept in thousandths of a pixel
		if (unit.range == 1) {
			if (withinRange(unit.score / 1000, unit.timer / 1000,
					touchX, touchY,
					images[unit.hp].getWidth() / 2,
					entryTable[frameCount][2] / 2
			)) {
				return true;
			}   
		} else {
			if (withinRange(unit.score / 1000, unit.timer / 1000,
					touchX, touchY,
					(images[unit.hp].getWidth() * 4) / 10,
					entryTable[frameCount][2] / 2
			)) {
				return true;
			}   
		}                
		return false;
	}

	/**
	 * Two units can link when their pixel positions are within 30 of each other (15 plus 15).
	 */
	boolean canLink(Unit u1, Unit u2) {
		if (withinRange(u1.score / 1000, u1.timer / 1000,
				u2.score / 1000, u2.timer / 1000,
				15, 15
		)) {
			return true;
		}   
		return false;
	}

	/**
	 * Parks all 6 player and 50 enemy slots at -100 pixels with reload 5, which relinkUnits and
	 * updateSimulation skip. It then empties all 56 drawList slots, which is 6 plus 50.
	 */
	void clearUnits() {
		int p;
		for (p = 0; p < 6; p++) {
			playerUnits[p].hp          = 65535;
			playerUnits[p].ammo         = 0;
			playerUnits[p].armor     = 0;
			playerUnits[p].score      = -100000;
			playerUnits[p].timer      = -100000;
			playerUnits[p].level     = 0;
			playerUnits[p].kills   = 0;
			playerUnits[p].wave    = 0;
			playerUnits[p].speed     = 0;
			playerUnits[p].damage   = 0;
			playerUnits[p].range = 0;
			playerUnits[p].reload    = 5;
			playerUnits[p].accuracy  = 0;
			playerUnits[p].cost       = 0;
			playerUnits[p].shield    = 0;
			playerUnits[p].gold   = 0;
			playerUnits[p].combo   = 0;
			playerUnits[p].bonus     = 0;
			playerUnits[p].multiplier   = 0;
		}
		for (p = 0; p < 50; p++) {
			enemyUnits[p].hp          = 65535;
			enemyUnits[p].ammo         = 0;
			enemyUnits[p].armor     = 0;
			enemyUnits[p].score      = -100000;
			enemyUnits[p].timer      = -100000;
			enemyUnits[p].level     = 0;
			enemyUnits[p].kills   = 0;
			enemyUnits[p].wave    = 0;
			enemyUnits[p].speed     = 0;
			enemyUnits[p].damage   = 0;
			enemyUnits[p].range = 0;
			enemyUnits[p].reload    = 5;
			enemyUnits[p].accuracy  = 0;
			enemyUnits[p].cost       = 0;
			enemyUnits[p].shield    = 0;
			enemyUnits[p].gold   = 0;
			enemyUnits[p].combo   = 0;
			enemyUnits[p].bonus     = 0;
			enemyUnits[p].multiplier   = 0;
		} for (p = 0; p < 56; p++) {
			drawList[p] = null;
		}
	}

	void startLevel() {
		int i;
		hintCount = 0;
		cursor = 100;
		finished = false;
		cardLimit = 99;
		gameOver = false;
		blinkTimer2 = 0;
		attacking = false;
		intValue = 0;
		// intValue is 3, or 4 in hard mode, plus 1 per 25 levels, and mode 2 forces it to 10.
		intValue = (hardMode
				? 4
				: 3);
		intValue += levelIndex / 25;
		if (levelData[levelIndex][2] == 2)
			intValue = 10;
		// Normal mode takes gravity at 4/5, so a column value of 5 gives 5000 and then 4000.
		gravity = levelData[levelIndex][4] * 1000;
		if (!hardMode) {
			gravity = gravity * 4 / 5;
		}
		if (frozen) {
			// In frozen mode the flag word 0xFE has bit 0 clear and bit 5 set, so the weapon
			// choice below picks 5.
			counter = 0xFE;
		} else {
			counter = levelData[levelIndex][13];
		}
		loadGroupA();
		hud.play(16, -1);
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
			advanceStage();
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
		initNodes();
		// the level flags pick the starting weapon
		if ((counter & 0x01) != 0) {
			frameCount = 0;
		} else if ((counter & 0x20) != 0) {
			frameCount = 5;
		} else {
			frameCount = 7;
			pickNextDirection();
		}
		timeLeft = 0;
		attackTimer = 0;
		bonus = entryTable[frameCount][1];
		resetTimer();
		timeLeft = levelData[levelIndex][0] * 1000;
		animFrame = 0;
		dead = false;
		animationPhase = ((levelData[levelIndex][13] & 
				0x80) != 0 ? 1 : 0);

		// This overrides the switch above, so canAct stays false only in mode 1.
		if (levelData[levelIndex][2] != 1) {
			canAct = true;
		}
		hero.forTimer = 0;
		hero.tryTimer = 0;
		hero.intTimer = 0;
		hero.aTimer = 0;
		hero.doTimer = 0;
		hero.newTimer = 0;
		bossActive = false;
		attackTimer2 = 0;
		ended = false;
		hasTarget = false;
		player = null;
		// drawList holds the enemies first and the players after them, so both counts together
		// must fit in its 56 slots.
		for (i = 0; i < enemyCount; i++) {
			drawList[i] = enemyUnits[i];
		}
		for (i = 0; i < allyCount; i++) {
			drawList[i + enemyCount] = playerUnits[i];
		}
		sortSprites();
		boardCleared = false;
		comboActive = false;
		state = 0;
	}

	/**
	 * Weapons 3 and 4 start with no shots and set bossActive, with no sound. Weapon 6 reselected
	 * gets the cooldown times 1.3, and switching to it halves the cooldown, for example 1300 or
	 * 500 from 1000. Weapon 7 without shots ends the round at once. All paths finish with canAct
	 * set.
	 */
	void changeState(int newState) {
		switch (newState) {
		case 3:
			frameCount = newState;
			bonus = 0;
			animFrame2 = 0;
			ended = false;
			hasTarget = false;
			attackTimer = 0;
			bossActive = true;
			attackTimer2 = 0;
			break;
		case 4:
			frameCount = newState;
			bonus = 0;
			animFrame2 = 0;
			ended = false;
			hasTarget = false;
			attackTimer = 0;
			bossActive = true;
			attackTimer2 = 0;
			break;
		case 6:
			hud.play(19, 0);
			if (frameCount == newState) {
				bonus = entryTable[frameCount][1];
				animFrame2 = 0;
				ended = false;
				attackTimer = entryTable[frameCount][3] * 13 / 10;
				hasTarget = false;
			} else {
				frameCount = newState;
				bonus = entryTable[frameCount][1];
				animFrame2 = 0;
				ended = false;
				attackTimer = entryTable[frameCount][3] / 2;
				hasTarget = false;
			}
			bossActive = false;
			break;
		case 7:
			if (animationPhase > 0) {
				hud.play(20, 0);
				frameCount = newState;
				bonus = animationPhase;
				animFrame2 = 0;
				ended = false;
				attackTimer = entryTable[frameCount][3] * 13 / 10;
				hasTarget = false;
				bossActive = false;
			} else {
				bonus = 0;
				ended = true;
				animFrame2 = 500;
				hasTarget = false;
				frameCount = newState;
			}
			break;
		default:
			hud.play(20, 0);
			frameCount = newState;
			bonus = entryTable[frameCount][1];
			animFrame2 = 0;
			ended = false;
			attackTimer = entryTable[frameCount][3] * 13 / 10;
			hasTarget = false;
			bossActive = false;
			break;
		}   
		hasTarget = false;
		canAct = true;
	}

	void spawnPlayers() {
		int i, x, ammo;
		// allyCount comes from column 5, and bossHp is then always forced to 1.
		allyCount = bossHp = levelData[levelIndex][5];
		bossHp = 1;

		for (i = 0; i < allyCount; i++) {
			// Units after the first enter from the left or right edge with a random start delay
			// between 1000 and column 0 minus 20 seconds, in thousandths. Unit 0 starts at the
			// centre with 0.
			x = (short) (randomRange(0, 1) == 1 ? 0 : screenWidth);
			ammo = randomRange(1000,
					(levelData[levelIndex][0] - 20) * 1000);
			switch (i) {
			case 0:
				initUnit(i, (screenWidth / 2), screenHeight / 2, 0);
				break;

			default:
				initUnit(i, x, randomRange(125, 250), ammo);
				break;
			}
			if (levelData[levelIndex][2] == 1) {
				// Mode 1 gives every unit a very large ammo and gold value.
				playerUnits[i].ammo    = 6000000;
				playerUnits[i].level  = 0;
				playerUnits[i].kills  = 0;
				playerUnits[i].gold = 6000000;
			}
		}
	}

	void spawnEnemies() {
		short j = 0;
		short z;
		for (short i = 0; i < 7; i++) {
			// columns 6 to 12 hold the count of each enemy type
			if (levelData[levelIndex][6 + i] == 0) {
				continue;
			}
			z = (short) (233 + 5 * i);
			for (short n = 0; n < levelData[levelIndex][6 + i]; n++) {
				spawnUnit(j, (short) (randomRange(0, 1) == 1
						? 0 : screenWidth),
						randomRange(125, 275)
						, i);
				j++;
			}
		}
		// From level 11, mode 0 levels add one type 7 unit at (0, 100) after the regular enemies.
		if (levelIndex >= 11
		&& levelData[levelIndex][2] == 0
		) {
			spawnUnit(j, 0, 100, 7);
			j++;
		}
		activeCount = j;
		enemyCount = j;
		shuffleOrder();
		// The ammo values are spread over the level after the shuffle, so they follow the shuffled
		// order. For example, with column 0 at 60, 4 enemies and i = 2, the value is 30000 minus a
		// random 0..3000 minus 1000. Type 7 gets 15000 plus up to 10000.
		for (short i = 0; i < enemyCount; i++) {
			enemyUnits[i].ammo = levelData[levelIndex][0] *
					1000 * i / enemyCount - 
					randomRange(0, 3000) - 1000;
			if (enemyUnits[i].multiplier == 7) {
				enemyUnits[i].ammo = 15000 + randomRange(0, 10000);
			}
			if (levelData[levelIndex][2] == 1) {
				enemyUnits[i].ammo    = 6000000;
				enemyUnits[i].level  = 0;
				enemyUnits[i].kills  = 0;
				enemyUnits[i].gold = 6000000;
				enemyUnits[i].damage = 60;
				enemyUnits[i].speed = 60;
			}
			if (enemyUnits[i].multiplier == 7) {
				enemyUnits[i].rank = 57;
			} else {
				enemyUnits[i].rank = (short) nextRandomDigit();
			}
		}
	}

	void initUnit(int index, int x, int y, int ammo) {
		playerUnits[index].score = x * 1000;
		playerUnits[index].timer = y * 1000;
		if (hardMode) {
			// speed and damage start equal. Hard mode adds 24 per 5 levels, and normal mode adds 8
			// (120 / 15). At level 12 this gives 168 and 136.
			playerUnits[index].damage = playerUnits[index].speed = (short)
					(120 + (levelIndex / 5) * (120 / 5));
		} else {
			playerUnits[index].damage = playerUnits[index].speed = (short)
					(120 + (levelIndex / 5) * (120 / 15));
		}

		playerUnits[index].reload     = 5;
		playerUnits[index].range  = 0;
		playerUnits[index].accuracy   = 0;

		playerUnits[index].hp = (randomRange(0, 1) == 1
				? 175 : 181);
		initVelocity(playerUnits[index], 0);
		playerUnits[index].shield     = 0;
		playerUnits[index].cost        = 0;

		playerUnits[index].ammo = ammo;
		playerUnits[index].gold    = 0;
		playerUnits[index].armor       = randomRange(3000, 8000);

		playerUnits[index].bonus    = -1;
		// the sprite chosen above decides the unit's kind
		if (playerUnits[index].hp == 175) {
			playerUnits[index].multiplier = 0;
		} else {
			playerUnits[index].multiplier = 1;
		}
	}

	void spawnUnit(int index, int x, int y, int multiplier) {
		enemyUnits[index].score = x * 1000;
		enemyUnits[index].timer = y * 1000;

		enemyUnits[index].reload = 5;
		enemyUnits[index].range = 1;
		enemyUnits[index].accuracy   = 0;

		// The sprite index follows the type, for example 248 for type 3. range 1 selects the enemy
		// hit radius in isInRange.
		enemyUnits[index].hp = (short)  (233 + multiplier * 5);

		enemyUnits[index].cost = 0;

		enemyUnits[index].shield = (short) (randomRange(0, 3) > 0 ? 1 : 0);
		enemyUnits[index].gold       = 0;
		enemyUnits[index].armor    = randomRange(3000, 5000);

		enemyUnits[index].wave = 0;
		enemyUnits[index].bonus    = -1;
		enemyUnits[index].multiplier = (short) multiplier;

		switch (multiplier) {
			case 0:
				enemyUnits[index].speed = enemyUnits[index].damage = 60;
				break;
			case 1:
				enemyUnits[index].speed = enemyUnits[index].damage = 40;
				break;
			case 2:
				enemyUnits[index].speed = enemyUnits[index].damage = 60;
				break;
			case 3:
				enemyUnits[index].speed = enemyUnits[index].damage = 80;
				break;
			case 4:
				enemyUnits[index].speed = enemyUnits[index].damage = 140;
				break;
			case 5:
				enemyUnits[index].speed = enemyUnits[index].damage = 100;
				break;
			case 6:
				enemyUnits[index].speed = enemyUnits[index].damage = 80;
				break;
			case 7:
				enemyUnits[index].speed = enemyUnits[index].damage = 1000;
				enemyUnits[index].shield = 0;
				enemyUnits[index].armor    = 1000;
				break;
			default:
				break;
		}
		// Normal mode from level 20 takes 20 off both values, type 7 included (1000 becomes 980).
		if (!hardMode && levelIndex >= 20) {
			enemyUnits[index].damage -= 20;
			enemyUnits[index].speed -= 20;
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
	void swapUnits(Unit first, Unit second) {
		Unit temp;

		temp = new Unit();
		temp.copyFrom(first);
		first.copyFrom(second);
		second.copyFrom(temp);
	}
}
