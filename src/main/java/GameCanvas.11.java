/*
 * A touch-driven MIDP Canvas that draws a game's menu, help pages, about page, logo and exit
 * screens, tutorial captions, and loads or frees the image groups those screens need. The integer
 * phase picks which screen tickStateMachine, handleTouch and drawCurrentScreen act on. stateTimer
 * grows by frameDelta each tick and gates input: buttons count only after 300 units, and tutorial
 * choices latch only after 600. helpIndex is the current page on paged screens and wraps at both
 * ends. On each tutorial step, updateScreenState reads eventType and hintCount, draws the caption,
 * and commits choices through commitChoice or drawConfirmButton; advanceHint then moves to the
 * next step.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	public static final byte KEY_SOFT_RIGHT = -4;

	public static final byte KEY_SELECT_CODE = -3;

	/**
	 * Selects the menu cursor row: drawCurrentScreen puts the cursor at y = 148 + itemRow * 40, so
	 * row 2 lands at y 228.
	 */
	int itemRow;

	int cursorIndex;

	Image[] backgroundImages = new Image[2];

	Image[] spriteImages = new Image[6];

	Image[] arrowImages = new Image[2];

	Image backgroundImage;

	AgentA agent;

	SoundManager hud = null;

	Graphics graphics = null;

	Font font = null;

	int lineHeight = 18;

	/**
	 * Together with screenHeight2, used to center the page indicator and to size the black fill on
	 * the logo and exit screens.
	 */
	int screenWidth2;

	int screenHeight2;

	/**
	 * centerX and bonusTimer serve as the x and y of the centered image and the prompt text on the
	 * logo and exit screens.
	 */
	int centerX;

	int bonusTimer;

	int screenWidth;

	int screenHeight;

	int menuRowCount;

	/**
	 * Time added per tick to both score and stateTimer.
	 */
	int frameDelta;

	boolean frozen;

	public final int fixedCount;

	Image[] images;

	public final int[][] levelData;

	boolean dirty;

	/**
	 * Grows by frameDelta without reset here, so score % 200 drives blinking: values 100 to 199 of
	 * each 200-unit cycle are the visible half.
	 */
	int score;

	/**
	 * Reset to 0 on a back tap and by advanceHint; buttons are honoured at 300 or more and choices
	 * latch at 600 or more.
	 */
	int stateTimer;

	/**
	 * Screen selector: 12 is the menu with three entries, 14, 15 and 16 are paged help screens,
	 * and button 8 moves 12 to 4 and each help screen back to 12.
	 */
	int phase;

	int state;

	/**
	 * eventType picks the caption from captions and the branch in updateScreenState; hintCount is
	 * the step within that event.
	 */
	int eventType;

	int hintCount;

	int cursor;

	int levelIndex;

	int counter;

	int touchX;

	int touchY;

	int blinkTimer;

	int bonus;

	int currentStage;

	CounterState[] enemies;

	int allyCount;

	int[] levelSteps;

	int formationOffset;

	boolean boardReady;

	boolean comboActive;

	boolean canAct;

	/**
	 * Latch so the stopAll call and the flag set in commitChoice or drawConfirmButton happen once
	 * per step; advanceHint clears it.
	 */
	boolean choiceMade;

	int cardLimit;

	boolean interrupted;

	int lastPressed;

	TimerState hero;

	/**
	 * Indexed by button id: 8 is back, and 25, 26 and 27 are the menu entries that open phases 15,
	 * 14 and 16.
	 */
	FlagState[] buttons;

	/**
	 * Turned on by a menu-entry tap; with touchX and touchY it places the feedback animation,
	 * which shows while stateTimer is 300 or less.
	 */
	boolean cursorVisible;

	/**
	 * Current page on the help and about screens; the menu phase forces it to 0, so every help
	 * screen opens on its first page.
	 */
	int helpIndex;

	boolean gameOver;

	int autoFireTimer;

	int voidCounter;

	/**
	 * captions is indexed by eventType; helpLabels, dialogText and hintTexts rows hold a title at
	 * 0 and body text at 1.
	 */
	public String[] captions;

	public String[][] helpLabels;

	public String[][] dialogText;

	public String[][] hintTexts;

	Image background;

	String[][] aboutLines;

	Image[] iconImages;

	Image bossImage;

	/**
	 * 0 shows the text prompt layout and 1 the image layout; any other value leaves the exit
	 * screen plain black.
	 */
	int exitChoice;

	short[] frameOffsets;

	/**
	 * Does nothing while state is 5. For most events, step 0 draws nothing or only clears flags,
	 * step 1 commits the choice, and a step past the handled ones returns before any caption is
	 * drawn.
	 */
	void updateScreenState() {
		if (state == 5) {
			return;
		}
		switch (eventType) {
		case 17: // '\021'
			switch (hintCount) {
			case 0: // '\0'
				break;

			case 1: // '\001'
				canAct = true;
				commitChoice();
				break;

			default:
				return;
			}
			// Every caption uses the same box: x 90, y 26, width 140, anchor 20.
			drawCaption(captions[eventType], 90, 26, 140, 20);
			break;

		case 23: // '\027'
			switch (hintCount) {
			case 1: // '\001'
				drawCaption(captions[eventType], 90, 26, 140, 20);
				commitChoice();
				canAct = true;
				break;

			case 0: // '\0'
				drawCaption(captions[eventType], 90, 26, 140, 20);
				// Only step 0 of this event leaves the tutorial, by switching to state 2 and
				// setting bonus to 18.
				changeState(2);
				bonus = 18;
				break;

			default:
				break;
			}
			break;

		case 6: // '\006'
			switch (hintCount) {
			case 1: // '\001'
				canAct = true;
				commitChoice();
				break;

			case 0: // '\0'
				break;

			default:
				return;
			}
			drawCaption(captions[eventType], 90, 26, 140, 20);
			break;

		case 0: // '\0'
		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
		case 5: // '\005'
		case 7: // '\007'
		case 8: // '\b'
		case 11: // '\013'
		case 13: // '\r'
		case 14: // '\016'
		case 15: // '\017'
		case 16: // '\020'
		case 18: // '\022'
		case 19: // '\023'
		case 20: // '\024'
		case 21: // '\025'
		case 22: // '\026'
		case 24: // '\030'
		case 25: // '\031'
		case 26: // '\032'
		case 27: // '\033'
		case 28: // '\034'
		case 29: // '\035'
		case 32: // ' '
		case 33: // '!'
		case 34: // '"'
		case 35: // '#'
		case 36: // '$'
			// Shared branch: step 2 draws the confirm button and then falls into step 1 to add the
			// caption, so both appear together.
			switch (hintCount) {
			case 0: // '\0'
				break;

			case 2: // '\002'
				drawConfirmButton();
				// falls through
			case 1: // '\001'
				drawCaption(captions[eventType], 90, 26, 140, 20);
				break;

			default:
				return;
			}
			// These events keep canAct false for steps 0 to 2; a later step returns before
			// reaching this line.
			canAct = false;
			break;

		case 10: // '\n'
			switch (hintCount) {
			case 0: // '\0'
				break;

			case 1: // '\001'
				canAct = true;
				commitChoice();
				break;

			default:
				return;
			}
			drawCaption(captions[eventType], 90, 26, 140, 20);
			bonus = 0;
			break;

		case 31: // '\037'
			switch (hintCount) {
			case 0: // '\0'
				drawCaption(captions[eventType], 90, 26, 140, 20);
				break;

			case 1: // '\001'
				commitChoice();
				canAct = true;
				drawCaption(captions[eventType], 90, 26, 140, 20);
				break;

			default:
				break;
			}
			break;

		case 30: // '\036'
			switch (hintCount) {
			case 1: // '\001'
				break;

			case 2: // '\002'
				drawConfirmButton();
				break;

			case 0: // '\0'
				// Step 0 of this event switches to state 0 and returns, so no caption is drawn.
				changeState(0);
				return;

			default:
				return;
			}
			drawCaption(captions[eventType], 90, 26, 140, 20);
			break;

		case 12: // '\f'
			switch (hintCount) {
			case 0: // '\0'
				break;

			case 1: // '\001'
				commitChoice();
				canAct = true;
				break;

			default:
				return;
			}
			drawCaption(captions[eventType], 90, 26, 140, 20);
			break;

		case 9: // '\t'
			// Fall-through chain: step 2 draws button, caption and clears canAct; step 1 draws
			// caption and clears canAct; step 0 only clears canAct.
			switch (hintCount) {
			case 2: // '\002'
				drawConfirmButton();
				// falls through
			case 1: // '\001'
				drawCaption(captions[eventType], 90, 26, 140, 20);
				// falls through
			case 0: // '\0'
				canAct = false;
				break;

			default:
				break;
			}
			bonus = 0;
			break;

		default:
			break;
		}
	}

	/**
	 * Before stateTimer reaches 600, only cursor is synced. Example: at 450 nothing latches; at
	 * 600 sounds stop and choiceMade and comboActive are set once.
	 */
	void commitChoice() {
		if (!choiceMade && stateTimer >= 600) {
			hud.stopAll();
			choiceMade = true;
			comboActive = true;
		}
		cursor = hintCount;
	}

	/**
	 * Same 600-unit latch as commitChoice, but it sets boardReady. The blinking button appears
	 * only after the latch.
	 */
	void drawConfirmButton() {
		if (!choiceMade && stateTimer >= 600) {
			hud.stopAll();
			choiceMade = true;
			boardReady = true;
		}
		cursor = hintCount;
		// Example: score 250 gives 250 % 200 = 50, below 100, so sprite 335 is drawn; score 320
		// gives 120, so sprite 334.
		if (choiceMade) {
			// blinks between the two frames
			if (score % 200 >= 100) {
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
		hintCount++;
		choiceMade = false;
	}

	/**
	 * Clears the screen and draws two centered sprites. From score 15000 on, it adds a prompt that
	 * blinks with score.
	 */
	void drawMenuButtons() {
		int value = 0;
		fillScreen(0);
		value = score * 6 / 10000 / 1000 >= 1 ? 1000 : 1000;
		drawSprite(93, screenWidth / 2, screenHeight / 2, 3, 0);
		drawSprite(431, screenWidth / 2, screenHeight / 2 - 65, 3, 0);
		if (score >= 15000) {
			if (score % 200 < 100) {
				// During the half of each 200-unit cycle where score % 200 < 100, the prompt is
				// skipped, which makes it blink.
				return;
			}
			drawSprite(277, screenWidth / 2, screenHeight - 49, 3, 0);
		}
	}

	void tickFrame() {
		score += frameDelta;
	}

	/**
	 * Advances stateTimer first, then checks pressed buttons for the current phase. resetButton
	 * clears each handled press so it is not acted on again on the next tick.
	 */
	void tickStateMachine() {
		stateTimer += frameDelta;
		switch (phase) {
		case 12: // '\f'
			helpIndex = 0;
			// The checks run in order, so a later one wins: if buttons 25 and 8 are both pressed,
			// phase ends as 4.
			if (buttons[25].pressed && stateTimer >= 300) {
				phase = 15;
				resetButton(25);
			}
			if (buttons[26].pressed && stateTimer >= 300) {
				phase = 14;
				resetButton(26);
			}
			if (buttons[27].pressed && stateTimer >= 300) {
				phase = 16;
				resetButton(27);
			}
			if (buttons[8].pressed && stateTimer >= 300) {
				phase = 4;
				resetButton(8);
			}
			break;

		case 14: // '\016'
			if (buttons[8].pressed && stateTimer >= 300) {
				phase = 12;
				resetButton(8);
			}
			break;

		case 15: // '\017'
			if (buttons[8].pressed && stateTimer >= 300) {
				phase = 12;
				resetButton(8);
			}
			break;

		case 16: // '\020'
			if (buttons[8].pressed && stateTimer >= 300) {
				phase = 12;
				resetButton(8);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * A back tap only restarts stateTimer and plays a sound; tickStateMachine then waits 300 units
	 * before acting on button 8.
	 */
	void handleTouch(int x, int y) {

		if (tapSprite(8, x, y)) {
			stateTimer = 0;
			hud.play(17, 0);
			return;
		}
		switch (phase) {
		case 12: // '\f'
			// In the menu, only a tap on one of the three entries stores its position and starts
			// the feedback animation.
			if (!tapSprite(25, x, y) && !tapSprite(26, x, y) && !tapSprite(27, x, y)) {
				break;
			}
			hud.play(28, 0);
			touchX = x;
			touchY = y;
			cursorVisible = true;
			break;
		case 14:
			final int ControlHelpPageNum = 7;
			// left half pages back, right half pages forward
			if (inRect(x, y, 0, 0, screenWidth / 2, screenHeight)) {
				helpIndex--;
				if (helpIndex < 0)
					helpIndex = ControlHelpPageNum;
				hud.play(20, 0);
			}
			if (inRect(x, y, screenWidth / 2, 0, screenWidth, screenHeight)) {
				helpIndex = (helpIndex +1) % (ControlHelpPageNum + 1);
				hud.play(20, 0);
			}
			break;
		case 15:
			final int EnemyMagicHelpPageNum = 8;
			if (inRect(x, y, 0, 0, screenWidth / 2, screenHeight)) {
				helpIndex--;
				if (helpIndex < 0)
					helpIndex = EnemyMagicHelpPageNum;
				hud.play(20, 0);
			}
			if (inRect(x, y, screenWidth / 2, 0, screenWidth, screenHeight)) {
				helpIndex =(helpIndex + 1) % (EnemyMagicHelpPageNum + 1);
				hud.play(20, 0);
			}
			break;

		case 16:
			final int HandbookPageNum = 6;
			if (inRect(x, y, 0, 0, screenWidth / 2, screenHeight)) {
				helpIndex--;
				if (helpIndex < 0)
					helpIndex = HandbookPageNum;
				hud.play(20, 0);
			}
			if (inRect(x, y, screenWidth / 2, 0, screenWidth, screenHeight)) {
				helpIndex = (helpIndex +1) % (HandbookPageNum + 1);
				hud.play(20, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Same as drawOption except that the wrap width is 150 instead of 100. It returns what
	 * drawWrappedText returns, or 0 for any other style, and callers use it to space the next row.
	 */
	int drawWideOption(String title, String text, int x, int y, int style) {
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

	int drawOption(String title, String text, int x, int y, int style) {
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
		int hh = 0;
		// each row: first label index, number of labels on the page
		int ControlItemIndex[][] = new int[][]{{0, 1}, {2, 1}, {3, 1}, {5, 1}, {6, 1}, {8, 1}, {9, 1}, {10, 1},{1,1}, {4,1}, {11, 1}, };
		final int ControlHelpPageNum = 10;

		// The background is loaded on first use and kept; if loading fails, the field stays null.
		if (background == null) {
			try {
				background = Image.createImage("/res/img/ui_text_help_control.png");
			}
			catch (IOException e) {
			}
		}

		graphics.drawImage(background, screenWidth / 2, 95, 3);
		// Each entry's y grows with the previous entry's result hh, so a taller wrapped entry
		// pushes the next one further down.
		for (int i = 0; i < ControlItemIndex[helpIndex][1]; ++i)
			hh = drawOption(helpLabels[ControlItemIndex[helpIndex][0]+i][0], helpLabels[ControlItemIndex[helpIndex][0]+i][1], 75, 110 + ((lineHeight + 3)*(hh + 1) + 6)*i + 10, 0);
		graphics.setColor(0xffffff);
		// The indicator reads "<<1/11>>" on the first page and is centred by subtracting half its
		// string width from half of screenWidth2.
		graphics.drawString("<<" + (helpIndex + 1) + "/" + (ControlHelpPageNum + 1) + ">>", (screenWidth2 >> 1) - (font.stringWidth("<<" + (helpIndex + 1) + "/" + (ControlHelpPageNum + 1) + ">>") >> 1), (screenHeight2 - font.getHeight()-39), 0);
		drawBanner();
	}

	void drawCurrentScreen() {
		int index = 0;
		switch (phase) {
		case 12: // '\f'
			drawPanels(187);
			drawAnimation();
			drawCharacter();
			drawBorderTiles(500, 0, screenHeight);
			drawSprite(390, screenWidth / 2, screenHeight / 2, 33, 0);
			drawSprite(391, screenWidth / 2, screenHeight / 2, 17 , 0);
			drawButton(25, 0);
			drawButton(26, 0);
			drawButton(27, 0);
			drawCursor(screenWidth2 >> 1, 148 + itemRow * 40);
			drawBanner();
			break;

		case 14: // '\016'
			final int ControlHelpPageNum = 7;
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
			drawWideOption(dialogText[helpIndex][0], dialogText[helpIndex][1], 50, 110, 1);
			graphics.setColor(0xffffff);
			graphics.drawString("<<" + (helpIndex + 1) + "/" + (ControlHelpPageNum + 1) + ">>", (screenWidth2 >> 1) - (font.stringWidth("<<" + (helpIndex + 1) + "/" + (ControlHelpPageNum + 1) + ">>") >> 1), (screenHeight2 - font.getHeight()), 0);
			drawBanner();
			break;
		case 15: {
			final int EnemyMagicHelpPageNum = 8;
			for (int i = 0; i < 4; i++) {
				drawSprite(419, screenWidth / 2, 95, 3, 0);
				
				drawSprite(392 + i * 2, 0, 100 * i, 20, 0);
				drawSprite(393 + i * 2, 120, 100 * i, 20, 0);
			}
			
			int uu=0;
			// Each row holds the first label index and the count for that page; page 0 draws
			// helpLabels[0] and [1], stacked using uu.
			int magicItemIndex[][] = new int[][] {
					{0,2},{2,1},{3,2},{5,1},{6,2},{8,1},{9,1},{10,1},{11,1}
			};
			int i=0;
			System.out.println("m_helpPage|+++++++++"+helpIndex);
			for ( i = 0;i < magicItemIndex[helpIndex][1];i++) {
				uu=drawWideOption(helpLabels[magicItemIndex[helpIndex][0]+i][0], helpLabels[magicItemIndex[helpIndex][0]+i][1], 50, 110 + ((lineHeight + 3)*(uu + 1) + 6)*i,0);
			}

			graphics.setColor(0xffffff);
			graphics.drawString("<<" + (helpIndex + 1) + "/" + (EnemyMagicHelpPageNum + 1) + ">>", (screenWidth2 >> 1) - (font.stringWidth("<<" + (helpIndex + 1) + "/" + (EnemyMagicHelpPageNum + 1) + ">>") >> 1), (screenHeight2 - font.getHeight()), 0);
			drawBanner();
			break;
		}
		case 16:
			final int HandbookPageNum = 6;
			for (int i = 0; i < 4; i++) {
				drawSprite(420, screenWidth / 2, 95, 3, 0);
				
				drawSprite(392 + i * 2, 0, 100 * i, 20, 0);
				drawSprite(393 + i * 2, 120, 100 * i, 20, 0);
			}
			// Same strip scheme as phase 14, but with 100x32 strips from sprite 156.
			drawSpriteRegion(156, 0, helpIndex * 32, 100, 32, 55, 110);
			drawWideOption(hintTexts[helpIndex][0], hintTexts[helpIndex][1], 50, 110, 1);
			graphics.setColor(0xffffff);
			graphics.drawString("<<" + (helpIndex + 1) + "/" + (HandbookPageNum + 1) + ">>", (screenWidth2 >> 1) - (font.stringWidth("<<" + (helpIndex + 1) + "/" + (HandbookPageNum + 1) + ">>") >> 1), (screenHeight2 - font.getHeight()), 0);
			drawBanner();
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
	 * by z.
	 */
	void drawAboutPage() {
		int z = 2;
		for (int i = 0; i < 4; i++) {
			drawSprite(392 + i * 2, 0, 100 * i, 20, 0);
			drawSprite(393 + i * 2, 120, 100 * i, 20, 0);
		}
		setColor(0xffffff);
		drawText("游戏关于", (screenWidth / 2), (190 + lineHeight) / 2, 17);
		for (int i = 0; i < 6; ++i)
			graphics.drawString(aboutLines[helpIndex][i], 120, (140 + 20 * i), 33);
		drawSprite(368 + helpIndex, screenWidth - 75, screenHeight - 55, 20, 0);
		drawSprite(378, screenWidth - 65, screenHeight - 55, 20, 0);
		drawSprite(368 + z, screenWidth - 55, screenHeight - 55, 20, 0);
		int frame = 0;
		if (stateTimer <= 300 && cursorVisible) {
			frame = stateTimer / 100 < 1 ? 125 : 125+stateTimer/100-1;
			drawSprite(frame, touchX, touchY, 3, 0);
		}
		drawBanner();
	}

	/**
	 * Loads the four icons and the center image the first time it is needed, clears to black, then
	 * draws the image centred with icon 1 at bottom-left and icon 0 at bottom-right.
	 */
	void drawLogoScreen() {
		if (iconImages == null) {
			iconImages = new Image[4];
			try {
				iconImages[0] = Image.createImage("/res/logo/00.png");
				iconImages[1] = Image.createImage("/res/logo/01.png");
				iconImages[2] = Image.createImage("/res/logo/02.png");
				iconImages[3] = Image.createImage("/res/logo/03.png");
			}
			catch (IOException e) {
			}
		}
		if (bossImage == null) {
			try {
				bossImage = Image.createImage("/res/logo/exit.png");
			}
			catch (IOException e) {
			}
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth2, screenHeight2);
		graphics.drawImage(this.bossImage, centerX, bonusTimer, Graphics.HCENTER | Graphics.VCENTER);
		graphics.drawImage(iconImages[1], 0, screenHeight2, Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawImage(iconImages[0], screenWidth2, screenHeight2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Shares the lazy loading of drawLogoScreen. For exitChoice 0 it places the prompt text just
	 * above the center point and swaps the two corner icons compared with the logo screen.
	 */
	void drawExitConfirm() {
		if (iconImages == null) {
			iconImages = new Image[4];
			try {
				iconImages[0] = Image.createImage("/res/logo/00.png");
				iconImages[1] = Image.createImage("/res/logo/01.png");
				iconImages[2] = Image.createImage("/res/logo/02.png");
				iconImages[3] = Image.createImage("/res/logo/03.png");
			}
			catch (IOException e) {
			}
		}
		if (bossImage == null) {
			try {
				bossImage = Image.createImage("/res/logo/exit.png");
			}
			catch (IOException e) {
			}
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth2, screenHeight2);
		if (exitChoice == 0) {
			graphics.setColor(0xffffff); // 白色文字
			graphics.drawString("确定退出", centerX, bonusTimer - 10, Graphics.HCENTER | Graphics.BOTTOM);
			graphics.drawImage(iconImages[0], 0, screenHeight2, Graphics.LEFT | Graphics.BOTTOM);
			graphics.drawImage(iconImages[1], screenWidth2, screenHeight2, Graphics.RIGHT | Graphics.BOTTOM);
		}
		else if (exitChoice == 1) {
			graphics.drawImage(bossImage, centerX, bonusTimer, Graphics.HCENTER | Graphics.VCENTER);
			graphics.drawImage(iconImages[3], 0, screenHeight2, Graphics.LEFT | Graphics.BOTTOM);
			graphics.drawImage(iconImages[2], screenWidth2, screenHeight2, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/**
	 * Pages the about screen across 3 pages (0 to 2). A back tap restarts stateTimer and returns
	 * before any paging.
	 */
	void handleMenuTouch(int x, int y) {
		int AboutPageNum = 2;
		if (tapSprite(8, x, y)) {
			stateTimer = 0;
			hud.play(17, 0);
			return;
		}
		if (inRect(x, y, 0, 0, screenWidth / 2, screenHeight)) {
			helpIndex--;
			if (helpIndex < 0)
				helpIndex = AboutPageNum;
			hud.play(20, 0);
		}
		if (inRect(x, y, screenWidth / 2, 0, screenWidth, screenHeight)) {
			helpIndex = (helpIndex +1) % (AboutPageNum +1);
			hud.play(20, 0);
		}
	}

	/**
	 * Leaves for phase 4 once button 8 is pressed and 300 units have passed, resetting helpIndex
	 * so the next paged screen starts at page 0.
	 */
	void tickIntro() {
		stateTimer += frameDelta;
		if (buttons[8].pressed && stateTimer >= 300) {
			phase = 4;
			helpIndex = 0;
			resetButton(8);
		}
	}

	void loadMenuAssets() {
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
		currentStage = levelData[levelIndex][3];
		loadImageRange(currentStage, 9);
	}

	/**
	 * Re-reads levelData with the current levelIndex, so levelIndex must still be the one used
	 * when loading.
	 */
	void unloadCurrentStage() {
		currentStage = levelData[levelIndex][3];
		unloadImageRange(currentStage, 9);
	}

	void loadGroupA() {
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
		// A level whose column 2 is 1 needs three extra image ids; unloadGroupA repeats the same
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

	void unloadGroupA() {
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
		for (int i = 0; i < backgroundImages.length; i++) {
			try {
				backgroundImages[i] = Image.createImage("/res/img/Mini0" + i + ".png");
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
		hud.play(12, 1);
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
		for (int i = 0; i < backgroundImages.length; i++) {
			backgroundImages[i] = null;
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
	void loadGroupB() {
		loadImageRange(390, 1);
		loadButtonImages();
		loadImageRange(404, 1);
		loadImageRange(417, 1);
		loadImage(429);
		loadImage(402);
		loadImage(416);
		loadImage(415);
	}

	void unloadGroupB() {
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

	void onIdleTick() {
	}

}
