/*
 * Drives the game through HostHarness by pressing keys, tapping the screen and waiting for canvas
 * fields to change, then checks phase, menu index, settings, sound volume and the saved agent.dat
 * bytes. The field h holds the running harness; restart replaces it, and stop destroys whichever
 * one is current after each test. Each test first calls start, which seeds or removes agent.dat
 * before the game reads it. toMenu and tapArrow move to and around the main menu. paintsWhiteAt
 * renders one frame onto the test screen so single pixels can be inspected.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Test;

/** Issue 3: start-up, pause and resume, main menu, options with saved settings, sound. */
public class StartMenuOptionsTest {
    /** Phase each main-menu entry 0..6 leads to. */
    static final int[] ENTRY_PHASE = {5, 7, 21, 11, 12, 13, 22};
    /**
     * Reassigned by start and by restart, so a test must use h.canvas only after the latest
     * restart.
     */
    HostHarness h;

    @After
    public void stop() throws Exception {
        h.destroy();
    }

    /** Starts AgentA on the given agent.dat bytes, or on no agent.dat at all when null. */
    void start(byte[] saved) throws Exception {
        h = HostHarness.start();
        try {
            // A missing store throws, which is ignored so that a clean run still starts from no
            // agent.dat.
            RecordStore.deleteRecordStore("agent.dat");
        } catch (Exception none) {
        }
        if (saved != null) FileStore.write("agent.dat", saved);
        // The game only reads agent.dat when it starts, so it must be restarted after the file is
        // seeded.
        h = h.restart();
    }

    /** Sound on at the prompt, logo, then fire on the title. */
    void toMenu() throws Exception {
        // At the sound prompt this key sets volume 2 (sound volume 60) and saves it.
        h.key(-6);
        h.until(() -> h.canvas.phase == 3);
        h.key(-5);
        assertEquals(4, h.canvas.phase);
    }

    /** Taps main-menu arrow button 6 or 7 at its drawn place once the last press is released. */
    void tapArrow(int button) throws InterruptedException {
        // Waiting for the release makes the next tap count as a new press rather than part of the
        // one still held.
        h.until(() -> !h.canvas.buttons[button].pressed);
        h.tap(button == 6 ? 39 : 200, 300);
    }

    /** Blacks the test screen, paints one frame on it and tells whether (x, y) came out white. */
    boolean paintsWhiteAt(int x, int y) {
        Graphics g = h.screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        h.frame();
        return whiteAt(x, y);
    }

    /** White as the emulator's display stores it (near 0xFFFFFF). */
    boolean whiteAt(int x, int y) {
        int[] px = new int[1];
        h.screen.getRGB(px, 0, 1, x, y, 1, 1);
        // Masking keeps the top three bits of each channel, so near-white values such as 0xF8FCF8
        // still pass.
        return (px[0] & 0xE0E0E0) == 0xE0E0E0;
    }

    @Test
    public void startRestoresSettingsThenSoundPromptLogoAndBlinkingTitle() throws Exception {
        // Byte 0 is hard mode, byte 2 the highest level, byte 4 the volume and byte 6 hints, as
        // the asserts below show.
        start(new byte[] {1, 0, 7, 0, 3, 0, 0, 0});
        GameCanvas c = h.canvas;
        assertEquals(1, c.phase);
        assertTrue(c.hardMode);
        assertEquals(7, c.maxLevel);
        assertEquals(3, c.volume);
        assertFalse(c.hintsEnabled);
        // Sound volume is 30 per volume step: 3 gives 90.
        assertEquals(90, c.sound.volume);
        h.key(-6);
        assertEquals(2, c.volume);
        assertEquals(60, c.sound.volume);
        assertArrayEquals(new byte[] {1, 0, 7, 0, 2, 0, 0, 0}, FileStore.read("agent.dat"));
        h.until(() -> c.phase == 3);
        // An opaque stand-in for the "touch the screen" prompt, drawn centred at (120, 299).
        c.images[277] = Image.createImage(4, 4);
        boolean early = false, shown = false, hidden = false;
        // gameTime stops the loop at 3000, and the 1000-pass cap keeps it from hanging if time
        // stalls.
        for (int i = 0; i < 1000 && c.gameTime < 3000; i++) {
            int before = c.gameTime;
            boolean on = paintsWhiteAt(120, 299);
            // A frame that began before 1500 but ended after it is ignored, because the prompt may
            // legitimately have appeared during it.
            if (c.gameTime < 1500) early |= on;
            else if (before >= 1500 && on) shown = true;
            else if (before >= 1500) hidden = true;
            Thread.sleep(5);
        }
        assertFalse(early);
        assertTrue(shown && hidden);
        int score = c.gameTime;
        h.key(-5);
        assertEquals(4, c.phase);
        // Fire on the title must move gameTime forward by at least 1500.
        assertTrue(c.gameTime >= score + 1500);
    }

    @Test
    public void hideNotifyShowsContinuePromptUntilFire() throws Exception {
        start(null);
        toMenu();
        GameCanvas c = h.canvas;
        c.hideNotify();
        assertFalse(c.resumed);
        Thread.sleep(50); // lets a paint already under way finish
        // stateTimer must stay frozen while the continue prompt is shown.
        int timer = c.stateTimer;
        paintsWhiteAt(0, 0);
        boolean text = false;
        // Searches the middle band of the screen for any white pixel of the prompt text.
        for (int y = 165; y < 215 && !text; y++)
            for (int x = 60; x < 180 && !text; x++) text = whiteAt(x, y);
        assertTrue(text);
        assertEquals(timer, c.stateTimer);
        // A direction key neither moves the menu nor resumes; only fire does.
        h.key(-4);
        assertEquals(0, c.menuIndex);
        assertFalse(c.resumed);
        h.key(-5);
        assertTrue(c.resumed);
        h.until(() -> c.stateTimer > timer);
        assertEquals(4, c.phase);
    }

    @Test
    public void mainMenuKeysPickSevenEntriesThatActAfterTheGuard() throws Exception {
        start(null);
        toMenu();
        GameCanvas c = h.canvas;
        // From entry 0 this key wraps back to the last entry, 6.
        h.key(52);
        assertEquals(6, c.menuIndex);
        // Wraps from 6 back to 0.
        h.key(-4);
        for (int i = 0; i < 7; i++) {
            if (i > 0) h.key(i % 2 == 0 ? -4 : 54);
            assertEquals(i, c.menuIndex);
            h.key(i % 2 == 0 ? -5 : 53);
            // The entry takes effect a few frames later, not inside the key handler.
            h.until(() -> c.phase != 4);
            assertEquals(ENTRY_PHASE[i], c.phase);
            c.phase = 4; // leaving those screens is their own issues' job
        }
    }

    @Test
    public void mainMenuTapsOnTitleArrowsAndCentre() throws Exception {
        start(null);
        h.key(-6);
        h.until(() -> h.canvas.phase == 3);
        GameCanvas c = h.canvas;
        h.tap(120, 160);
        assertEquals(4, c.phase);
        // Arrow button 6 steps back from 0 to 6, and button 7 wraps forward to 0.
        tapArrow(6);
        assertEquals(6, c.menuIndex);
        tapArrow(7);
        for (int i = 0; i < 7; i++) {
            if (i > 0) tapArrow(7);
            assertEquals(i, c.menuIndex);
            h.tap(120, 305);
            assertEquals(4, c.phase); // acts in the per-frame update once 300 ms have passed
            h.until(() -> c.phase != 4);
            assertEquals(ENTRY_PHASE[i], c.phase);
            c.phase = 4;
        }
    }

    @Test
    public void optionsSaveEachChangeAtOnceAndKeepItAfterRestart() throws Exception {
        start(null);
        toMenu();
        GameCanvas c = h.canvas;
        // Three steps forward reach entry 3, which opens options (phase 11).
        h.key(-4);
        h.key(-4);
        h.key(-4);
        h.key(-5);
        h.until(() -> c.phase == 11);
        // Lowering from 2 gives 1, sound volume 30, and byte 4 is written at once.
        h.key(-3);
        assertEquals(1, c.volume);
        assertEquals(30, c.sound.volume);
        assertEquals(1, FileStore.read("agent.dat")[4]);
        // Lowering from 1 gives 0, and lowering again wraps to 3.
        h.key(52);
        h.key(-3);
        assertEquals(3, c.volume);
        h.key(-4);
        h.key(54);
        assertEquals(1, c.volume);
        h.key(-1);
        assertEquals(1, c.optionRow);
        // On row 1 this key switches hard mode on, so byte 0 becomes 1.
        h.key(-4);
        assertTrue(c.hardMode);
        assertArrayEquals(new byte[] {1, 0, 0, 0, 1, 0, 1, 0}, FileStore.read("agent.dat"));
        h.key(56);
        assertEquals(0, c.optionRow);
        h.key(-7);
        h.until(() -> c.phase == 4);
        // After restarting, the saved volume 1 and hard mode must come back from agent.dat.
        h = h.restart();
        assertEquals(1, h.canvas.volume);
        assertTrue(h.canvas.hardMode);
        assertEquals(30, h.canvas.sound.volume);
    }

    @Test
    public void optionsInsideARoundFromThePauseMenu() throws Exception {
        start(null);
        toMenu();
        GameCanvas c = h.canvas;
        // Starts a round: entry 0, then on to phase 17 and state 3 where the pause key works.
        h.key(-5);
        h.until(() -> c.phase == 5);
        h.key(-5);
        h.until(() -> c.phase == 17);
        h.key(-5);
        h.key(-5);
        h.until(() -> c.state == 3);
        h.key(-6);
        h.until(() -> c.state == 4);
        // Moves to the pause menu's options entry, which opens state 9.
        h.key(-2);
        h.key(-5);
        h.until(() -> c.state == 9);
        h.key(-2);
        h.key(-4);
        assertTrue(c.hardMode);
        h.key(-1);
        h.key(-4);
        assertEquals(3, c.volume);
        assertArrayEquals(new byte[] {1, 0, 0, 0, 3, 0, 1, 0}, FileStore.read("agent.dat"));
        // Leaving options returns to the pause menu (state 4) without changing phase 17.
        h.key(-7);
        h.until(() -> c.state == 4);
        assertEquals(17, c.phase);
    }

    @Test
    public void soundFollowsVolumeAndSkipsPlayersThatCouldNotBeMade() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        // Captures stderr so that failures to build players, reported by the SoundManager
        // constructor, can be found.
        System.setErr(new PrintStream(err, true));
        try {
            start(null);
        } finally {
            System.setErr(old);
        }
        SoundManager s = h.canvas.sound;
        // Entries with a resource either got a player, or the constructor reported the failure.
        boolean all = true;
        for (int i = 0; i < s.players.length; i++)
            if (i != 10 && i != 11 && i != 13 && i != 14 && i != 31 && i != 32) all &= s.players[i] != null;
        assertTrue(all || err.toString().contains("at SoundManager.<init>"));
        // Turning sound off at the prompt sets volume 0 but leaves 2 in the saved byte 4.
        h.key(-7);
        assertEquals(0, h.canvas.volume);
        assertEquals(0, s.volume);
        assertEquals(2, FileStore.read("agent.dat")[4]);
        int sound = s.soundIndex;
        // At volume 0, play must not change soundIndex.
        s.play(17, 0);
        assertEquals(sound, s.soundIndex);
        s.setVolume(30);
        // Index 13 is one of the excluded entries, so even at volume 30 nothing plays.
        s.play(13, 0);
        assertEquals(sound, s.soundIndex);
    }

    @Test
    public void missingAgentDatIsWrittenWithDefaultsAtStart() throws Exception {
        start(null);
        GameCanvas c = h.canvas;
        assertTrue(FileStore.exists("agent.dat"));
        // With no agent.dat, start writes the defaults: volume 2 and hints on.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 2, 0, 1, 0}, FileStore.read("agent.dat"));
        assertEquals(2, c.volume);
        assertFalse(c.hardMode);
        assertTrue(c.hintsEnabled);
        assertEquals(0, c.maxLevel);
        assertEquals(60, c.sound.volume);
    }
}
