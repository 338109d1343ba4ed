/*
 * Keeps the drawing state that the game's screens share: a Graphics context assigned from outside,
 * an image cache indexed through ResourceTable.resourceNames, a ten-slot debug log, and one MIDI
 * player. Each screen calls its load method on entry and its unload method on exit. Because
 * loadImage only fills empty slots, reloading an image that is still cached costs nothing. Drawing
 * helpers write through the graphics field, so that field must be set before any of them runs.
 * Positions and angles kept in thousandths (counters, score, timer, sine input) are divided by
 * 1000 before they become pixels or degrees.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable  {

	/**
	 * The single MIDI player. initPlayer creates it once, and playMusic and stopMusic reuse it.
	 */
	Player music;

    /**
     * Builds the player only while music is null, so repeated calls keep one instance. If creation
     * fails, the exception is printed and music stays null, and the music methods then do nothing.
     */
    private void initPlayer() {
		try {
			if(music == null) {
				music = Manager.createPlayer(getClass().getResourceAsStream("/res/snd/g.mid"), "audio/midi");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    
    /**
     * The argument is a volume step. The level is 25 * a, so a = 2 gives 50 and a = 4 gives 100.
     * Zero or a negative value only stops playback. The player is stopped before it is restarted,
     * and a loop count of 1 plays the tune once. MediaException is swallowed without output.
     */
    public synchronized void playMusic(int a) {
		if(a > 0){
			try {
				stopMusic();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try{
				if(music != null) {
					music.realize();
					music.prefetch();
					((VolumeControl) ((Controllable) music).getControl("VolumeControl")).setLevel(25 * a);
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
		Image ret=null;
		try {
			ret = Image.createImage(filename);	
			} catch (IOException ioe) { return ret;
				
		}
		return ret;
	}
	
	/**
	 * Ranges are inclusive of begin + length, so (112, 5) loads 112 through 117 and (233, 34)
	 * loads 233 through 267. Resetting cursorIndex makes the menu open on its first entry.
	 */
	void loadMenu(){
		
		loadImageRange(112, 5);
		loadImageRange(233, 34);
		loadImage(92);
		loadImageRange(390, 1);
		loadButtonImages();
		loadImage(429);
		loadImage(402);
		loadImage(416);
		loadImage(415);
		
		backgroundImage = loadImageFile("/res/img/indexCard.png");
		
		cursorIndex = 0;
	}
	
	/**
	 * Dropping the references lets the images be collected. The next loadMenu reloads them,
	 * because loadImage fills only null slots.
	 */
	void unloadMenu(){
		unloadImageRange(112, 5);
		unloadImageRange(233, 34);
		unloadImage(92);
		unloadButtonImages();
		unloadImage(429);
		unloadImage(402);
		unloadImage(416);
		unloadImage(415);
		
		backgroundImage = null;
	}
	
	/**
	 * (94, 7) loads 94 through 101, and (146, 1) loads 146 and 147. The button images get fresh
	 * arrays each time.
	 */
	void loadGameAssets() {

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
	
	void unloadGameAssets() {

		unloadImageRange(146, 1);
		unloadImageRange(94, 7);
		unloadImageRange(233, 29);
		unloadButtonImages();
		unloadImage(429);
		unloadImage(402);
		unloadImage(416);
		unloadImage(415);
	}
	
	int phase;
	int charIndex;
	
	void checkSelection() {
		
		if(charIndex == 0){
		}
		if(charIndex == 1){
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
	void loadHudAssets() {
		loadImageRange(231, 1);
		loadImageRange(223, 1);
		loadImage(406);
		loadImage(414);
		loadImage(408);
	}
	
	void unloadHudAssets() {
		unloadImageRange(231, 1);
		unloadImageRange(223, 1);
		unloadImage(406);
		unloadImage(414);
		unloadImage(408);
	}
	
	/**
	 * Loads images 118 and 119.
	 */
	void loadTitleAssets() {
		loadImageRange(118, 1);
	}
	
	void unloadTitleAssets() {
		unloadImageRange(118, 1);
	}
	
	/**
	 * Must be assigned before enterMenu runs, since enterMenu calls play on it without a null
	 * check.
	 */
	SoundManager hud = null;
	
	void enterMenu(){
		loadImage(93);
		loadImage(431);
		
		hud.play(5, 1);
	}
	
	void exitMenu(){
		unloadImage(93);
		unloadImage(431);
	}
	
	/**
	 * Every drawing helper writes through this context, so it must hold the current paint context
	 * before any draw call.
	 */
	Graphics graphics = null;

	// toggles the debug log on and off
	boolean logEnabled;

	// circular list of debug log lines
	String[] labels;

	// pointer into the circular list, points to the next empty
	// space in the list
	int lastPressed;

	/**
	 * Holds the last out-of-range message built by the sprite drawers.
	 */
	String debugText;

	/**
	 * labels needs at least 10 slots. The index wraps after slot 9, so an eleventh message
	 * overwrites slot 0.
	 */
	void addLogLine( String msg ){
		// if not debugging, then no op
		if( !logEnabled ) return;
		
		labels[lastPressed] = msg;
		lastPressed = (lastPressed + 1) % 10;
	}
	
		
	// draws the current debug log into the graphics context
	void drawLog(){
		// if not debugging, then no op
		if( !logEnabled ) return;

		// draw the log to screen. the most recent item is the brightest
		for( int i = 0; i < lastPressed; i++ ){
			setColor( 0 );
			if( i == lastPressed -1 )
				setColor( 0xff3333 );
			else
				setColor( 0x888888 );

			// Slots 0 to lastPressed - 1 are drawn 15 pixels apart from y = 40. After 12 messages,
			// lastPressed is 2, so only slots 0 and 1 show. The anchor flags travel through
			// drawText's last parameter.
			drawText( labels[i], 5 , 40 + 15*i, Graphics.TOP | Graphics.LEFT );
		}
	}
		
	/**
	 * drawWrappedText2 measures widths with this font, so it must be set before that method is
	 * called.
	 */
	Font font = null;
	
	
	/**
	 * Each drawn line advances y by lineHeight + lineGap, which is 21 pixels.
	 */
	int lineGap = 3;
	int lineHeight = 18;
	   
	/**
	 * Returns the number of lines drawn, or 0 for null text. A '|' forces a line break, and any
	 * segment wider than w is cut where its width first reaches w. The color argument ends up as
	 * drawString's anchor through drawText.
	 */
	int drawWrappedText2( String token, int x, int y, int w, int color ){
		String temp = token;
		if (token == null) return 0;
		int lines = 0;
		try {
			int stringLength = 0;
			int len = temp.length();
			int startCompute = 0;           //크기를 계산한 문자열의 시작인덱스를 담는다. 
			int tokenIndex = -1;
			String frontLine = null;
			frontLine = temp;
			int l = 0;
			boolean b = true;
			
			while(b) {
				//| 앞의 문장은 frontLine에, | 이후의 문장은 temp변수에 저장함
				tokenIndex = temp.indexOf("|");
				// With no '|' left, this is the last segment, and clearing b ends the outer loop
				// after it is drawn.
				if(tokenIndex == -1) {
					frontLine = temp;
					b = false;
				}else{
					frontLine = temp.substring(0, tokenIndex);
					temp = temp.substring(tokenIndex + 1,temp.length());
				}
	    		//처리 : frontLine를 폭 w에 맞춰 줄 단위로 찍음  
	    		while(true) {
			    	stringLength = font.stringWidth(frontLine);
			    	l = 1;
			    	
			    	if( stringLength > w ){ //크기가 넘은 문장은 한글씩 다음줄로 분리한다.
			    		len = frontLine.length();
			    		startCompute = 0;
			    		for(l = 1; l <= len; l++) {
		    			 	// The search finds the first l whose prefix width reaches w, draws l -
		    			 	// 1 characters, and loops on the rest. For example, with 10-pixel
		    			 	// characters, w = 50 and "abcdefgh", l = 5 draws "abcd", and then
		    			 	// "efgh" (40 wide) fits on the next line.
		    			 	if(font.substringWidth(frontLine,startCompute, l) >= w) {
		    			 		drawText( frontLine.substring( startCompute,(l - 1)) , x, y, color);
		    			 		y += lineHeight + lineGap;
		    			 		lines++;
		    			 		frontLine = frontLine.substring((l - 1),len);
		    			 		break;
		    			 	}
		    			} 
			    	} else { //정상 문장은 한줄 찍음
			    		drawText( frontLine , x, y, color);
			    		
			    		y += lineHeight + lineGap;
		 			 	lines++;
		 			 	// On the last segment tokenIndex is -1, so the method returns after that
		 			 	// segment's final line. Otherwise the next '|' segment is taken.
		 			 	if(tokenIndex <= 0) return lines;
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
	
	
		
	boolean touched;
	int _touchX, _touchY;
	
	int frameC;
	int stage;
	int count;
	Item[] items;
	int itemCount;
	boolean running;
	int selectedMenu;
	int[] records;
	int x, y;
	boolean gameOver;
	Effect[] effects;
	Image[] numberImages;
	String[][] messages;
	
	Enemy[] enemyUnits;
	int enemyCount;
	
	/**
	 * Only enemies with reload up to 4 are drawn. The sprite index is 353 + (rank - 48), so rank
	 * 50 gives 355. x is score / 1000 - 5. y adds 4000, or 3000 when reload is 1, plus half the
	 * height of image hp (scaled by 1000) to timer, then divides by 1000.
	 */
	void drawSprites(){
		for (int i=0;i<enemyCount; i++)
		{
			{
				if ( enemyUnits[i].reload <= 4) {
					
					if(enemyUnits[i].reload == 1){
							drawSprite(353+(enemyUnits[i].rank - 48), enemyUnits[i].score/1000 -5 , (enemyUnits[i].timer + 4000 + images[ enemyUnits[i].hp].getHeight() * 1000 / 2) / 1000, 0, 0);
					} else {
							drawSprite(353+(enemyUnits[i].rank - 48), enemyUnits[i].score/1000 -5 , (enemyUnits[i].timer + 3000 + images[ enemyUnits[i].hp].getHeight() * 1000 / 2) / 1000, 0, 0);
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
         int temp = 1;
         int i;
         for(i = 0; i < n; i++){
                  temp *= base;
         }
         return temp;
    }
	
	public static int globalCounter =  0;
	
	int mode;
	
	int screenWidth2,screenHeight2, screenWidth, screenHeight;
	
	//sinus array
	short[] frameOffsets;
	
	/**
	 * The angle is in thousandths of a degree. Quadrants fold onto the 0 to 90 table. For example,
	 * 200000 gives index 200 and returns -frameOffsets[20]. A negative angle is mirrored, so
	 * -30000 returns -frameOffsets[30].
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
			result = frameOffsets[ index];
		} else if(index > 90 && index <= 180) {
			result =  frameOffsets[ 180 - index];
		} else if(index > 180 && index <= 270) {
			result = frameOffsets[ index - 180] * -1;
		} else if(index > 270 && index <= 360) {
			result = frameOffsets[ 360 - index] * -1;
		}
		
		return result*sign;
	}
	
	AgentA midlet;
	
	/**
	 * The cast requires midlet to be a MIDlet instance.
	 */
	void quit() {
		((MIDlet) midlet).notifyDestroyed();
	}
	
	//short array 변환
	short readShort(byte[] data, int offset) {
		// Little-endian: the low byte is at offset and the high byte at offset + 1. Bytes 0x34,
		// 0x12 give 0x1234, and 0xFF, 0xFF give -1 after the short cast.
		return (short) ((data[offset + 1] & 0xFF) << 8 | (data[offset] & 0xFF));
	}
	
	void writeShort(byte[] data, int offset, int value) {
		// Writes the inverse of readShort. Only the low 16 bits of value are kept.
		short value0 = (short)value;
		data[offset + 1] = (byte)((value0 & 0xFF00) >> 8);
		data[offset ] = (byte)(value0 & 0xFF);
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
	void drawText(String text,int x, int y,int color){
		graphics.drawString(text, x, y, color);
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

	/**
	 * counters[1] and counters[0] are horizontal scroll offsets in thousandths of a pixel, read by
	 * drawBackgroundTiles.
	 */
	int[] counters;

	//잘린 이미지를 루프로 뿌려줌
	void drawBackgroundTiles( int i){

		// Tiles are laid out half a screen wide. Images i and i+1 scroll by counters[1] at y = 0,
		// and i+2 through i+9 scroll by counters[0] in rows 100 pixels apart.
		int max = 4;
		int tile = 0;
		int tileHeight = screenWidth/2;
		int gap = 100;
		int moveGap = 1;
		
		drawSprite(i ,
				0 + counters[1] / 1000,
				0 ,Graphics.TOP | Graphics.LEFT ,0);
		drawSprite(i + 1 ,
				tileHeight + counters[1] / 1000,
				0 ,Graphics.TOP | Graphics.LEFT ,0);

		// A second copy of the pair goes right of the first when the offset is negative, and left
		// of it otherwise, so the scrolled gap stays covered. For example, with screenWidth 240
		// and counters[1] = -50000, the tiles land at -50, 70, 190 and 310.
		if( counters[1] < 0)
		{
			drawSprite(i ,
					tileHeight * 2 + counters[1] / 1000,
					0 ,Graphics.TOP | Graphics.LEFT ,0);
			drawSprite(i + 1,
					tileHeight * 3 + counters[1] / 1000,
					0 ,Graphics.TOP | Graphics.LEFT ,0);
		}
		else
		{
			drawSprite(i ,
					- tileHeight * 2 + counters[1] / 1000,
					0 ,Graphics.TOP | Graphics.LEFT ,0);
			drawSprite(i + 1,
					- tileHeight + counters[1] / 1000,
					0 , Graphics.TOP | Graphics.LEFT ,0);
		}

		for(int j = 0;j < max;j++)
		{		
		    tile = j*gap;
		    
			if(j == 0)
			{
				moveGap = 100;				
				
				drawSprite(i + (j+1)*2 ,
						0 + counters[0] / 1000,
						100 , 36,0);
				drawSprite(i + 1 + (j+1)*2,
						tileHeight + counters[0] / 1000,
						100,36,0);

				if( counters[0] < 0)
				{
					drawSprite(i + (j+1)*2,
							tileHeight * 2 + counters[0] / 1000,
							100,36,0);
					drawSprite(i + 1 + (j+1)*2,
							tileHeight * 3 + counters[0] / 1000,
							100,36,0);
				}
				else
				{
					drawSprite(i + (j+1)*2,
							- tileHeight * 2 + counters[0] / 1000,
							moveGap, Graphics.TOP | Graphics.LEFT ,0);
					drawSprite(i + 1 + (j+1)*2,
							- tileHeight + counters[0] / 1000,
							moveGap, Graphics.TOP | Graphics.LEFT ,0);
				}
			}
			else
			{				
				drawSprite(i + (j+1)*2,
						0 + counters[0] / 1000,
						tile, Graphics.TOP | Graphics.LEFT ,0);
				drawSprite(i + 1 + (j+1)*2,
						tileHeight + counters[0] / 1000,
						tile, Graphics.TOP | Graphics.LEFT ,0);

				if( counters[0] < 0)
				{
					drawSprite(i + (j+1)*2,
							tileHeight * 2 + counters[0] / 1000,
							tile, Graphics.TOP | Graphics.LEFT ,0);
					drawSprite(i + 1 + (j+1)*2,
							tileHeight * 3 + counters[0] / 1000,
							tile, Graphics.TOP | Graphics.LEFT ,0);
				}
				else
				{
					drawSprite(i + (j+1)*2,
							- tileHeight * 2 + counters[0] / 1000,
							tile, Graphics.TOP | Graphics.LEFT ,0);
					drawSprite(i + 1 + (j+1)*2,
							- tileHeight + counters[0] / 1000,
							tile, Graphics.TOP | Graphics.LEFT ,0);
				}
			}
		}
	}
	
	/**
	 * Draws four rows of image pairs, 100 pixels apart, at x = 0 and x = 120. Rows start at y =
	 * -23, or at y = -11 when i is 102. Images i through i+7 are used.
	 */
	void drawPanels( int i){

		int max = 4;
		int tile = 0;
		int tileHeight = -23;
		int gap = 100;

		if (i == 102)
			tileHeight = -11;

		for(int j = 0;j < max;j++)
		{
			tile = j*gap;
			
			drawSprite(i + j*2,
					0,
					tileHeight + tile, Graphics.TOP | Graphics.LEFT ,0);
			drawSprite(i + 1 + j*2,
					120,
					tileHeight + tile, Graphics.TOP | Graphics.LEFT ,0);
		}
	}

	Image[] images;
	/**
	 * A failed load is printed and leaves the slot null, and drawSprite then skips that slot.
	 */
	void loadImage(int index) {
		try {
			if (images[index] == null){
				images[index] = Image.createImage("/res/img/" + ResourceTable.resourceNames[index] + ".png");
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
			
	void drawImageRegion(Image image, int x, int y, int w, int h, int flip, int dst_x, int dst_y, int method) {
		graphics.drawRegion(image, x, y, w, h,  flip, dst_x, dst_y, method);
	}
	
	/**
	 * Unloaded slots and images exactly 1x1 are never drawn. Out-of-range indices go to the debug
	 * log instead. The whole image is drawn with flip as the transform and method as the anchor.
	 */
	void drawSprite(int index, int dst_x, int dst_y, int method, int flip) {
	
		if (images[index] == null) {
			return;
		}
	
		try {
			if (index < 0 || index > 442) {
				debugText = "DrawImage overflow Err : " + index;
				addLogLine(debugText);
				return;
			}
			
			if(images[index].getWidth() == 1 && images[index].getHeight() == 1) return;
			
			if (flip == 0) flip = 0;
			
			if(index >= 0 && index < 442) drawImageRegion(images[index], 0, 0, images[index].getWidth(), images[index].getHeight(), flip, dst_x, dst_y, method);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the w by h region at (x, y) with no transform, anchored top-left.
	 */
	void drawSpriteRegion(int index, int x, int y, int w, int h, int dst_x, int dst_y) {
		
		try {
			if (index < 0 || index > 442) {
				debugText = "DrawImage overflow Err : " + index;
				addLogLine(debugText);
				return;
			}
			if(images[index].getWidth() == 1 && images[index].getHeight() == 1) return;
			
			if(index >= 0 && index < 442)drawImageRegion(images[index], x, y, w, h, 0, dst_x, dst_y, Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void drawSpriteFrame(int index, int dst_x, int dst_y, int method, int flip) {
		drawSprite(index, dst_x, dst_y, flip, flip);
	}
	
	/**
	 * Draws image 110 every 4 pixels, from dark1 to dark2 + 4, so dark1 = 0 and dark2 = 8 give 0,
	 * 4, 8 and 12. When dark2 is the screen height, one extra tile at screenHeight - 3 covers the
	 * bottom edge.
	 */
	void drawBorderTiles(int y, int dark1, int dark2) {
		for(int i = dark1; i <= (dark2 + 4);) {
			drawSprite(110, 0, i, Graphics.TOP | Graphics.LEFT,0);
			i += 4;
		}
		
		if(dark2 == screenHeight) drawSprite(110, 0, screenHeight - 3, Graphics.TOP | Graphics.LEFT,0);
	}
	
	int lives2 = 0; //메뉴 2개가 동시에 터치되지 않기 위한 조건
	int itemRow;
	int backgroundIndex;
	int cursorIndex;
	int coins;
	int flickCount;

	//sprite image
	Image[] spriteImages = new Image[6];
	
	//sound image
	Image[] buttonImages = new Image[4];
	
	//vib image
	Image[] arrowImages = new Image[2];
	Image[] arrowImages2 = new Image[2];
	
	Image spriteSheet;
	
	public void drawCursor(int x,int y){
		graphics.setColor(0xff0000);
		// An anchor of 0 is treated as TOP | LEFT by drawImage. The color set just before has no
		// effect on image drawing.
		graphics.drawImage(spriteSheet, x, y, 0);
	}
	
	/**
	 * Clears the touch and selection counters together.
	 */
	public void resetTouch(){
		lives2 = 0; 
		itemRow = 0;
		backgroundIndex = 0;
		coins = 0;
		flickCount = 0;
	}
	
	int cameraX;
	Random random;
	
	/**
	 * Each call takes cameraX as the pair to draw from and returns one character code: '1' or '2',
	 * then '3' or '4', then '5' or '6', then '7' or '8'. Math.abs turns -1 into 1, so only 0 or 1
	 * is added.
	 */
	public int nextRandomDigit(){
	  int digit = 0;
	  switch(cameraX){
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
	  // cameraX cycles 0 to 3. A value outside that range returns 0 and resets only once it
	  // exceeds 3.
	  cameraX++;
	  if(cameraX>3) cameraX = 0;
	  return digit;
	}
	
	/**
	 * Fresh arrays are created on each call, so this works after unloadButtonImages has nulled
	 * them. Missing files leave null entries.
	 */
	public void loadButtonImages() {
		spriteImages = new Image[6];
		buttonImages = new Image[4];
		arrowImages = new Image[2];
		arrowImages2 = new Image[2];
		
		for(int i=0;i<spriteImages.length;i++) {
			spriteImages[i] = loadImageFile("/res/img/option0" + i + ".png");			
		}
		
		for(int i=0;i<buttonImages.length;i++) {
			buttonImages[i] = loadImageFile("/res/img/sound" + i + ".png");
		}
		for(int i=0;i<arrowImages.length;i++) {
			arrowImages[i] = loadImageFile("/res/img/vib" + i + ".png");
		}
		arrowImages2[0] = loadImageFile("/res/img/ui_text_easy_01.png");
		arrowImages2[1] = loadImageFile("/res/img/ui_text_hard_01.png");
	}
			
	/**
	 * After this runs, the four arrays are null until loadButtonImages runs again, so any access
	 * in between throws NullPointerException.
	 */
	public void unloadButtonImages() {
		for(int i=0;i<spriteImages.length;i++) {
			spriteImages[i] = null;			
		}
		
		for(int i=0;i<buttonImages.length;i++) {
			buttonImages[i] = null;
		}
		for(int i=0;i<arrowImages.length;i++) {
			arrowImages[i] = null;
		}
		
		for(int i=0;i<arrowImages2.length;i++) {			
			arrowImages2[i] = null;
		}
		
		
		
		spriteImages = null;
		buttonImages = null;
		arrowImages = null;		
		arrowImages2 = null;		
	}
	
	public void drawBanner() {
		// Draws backBuffer with its bottom-right corner at (screenWidth2, screenHeight2).
		graphics.drawImage(backBuffer,screenWidth2, screenHeight2 , Graphics.BOTTOM | Graphics.RIGHT);		
	}
	
	public void drawFooter() {
		// Draws footerImage anchored bottom-left, 2 pixels above screenHeight2.
		graphics.drawImage(footerImage,0, screenHeight2 - 2, Graphics.BOTTOM | Graphics.LEFT);
	}
	
	Image 		backBuffer;		// 배너 버퍼 이미지
	Image 		footerImage;
	Image 		backgroundImage;
}
