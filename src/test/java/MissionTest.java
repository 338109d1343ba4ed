/*
 * Drives the mission phase (17) of the real game through HostHarness, by keys, taps and direct
 * writes to canvas fields that force an outcome. startMenu must run first in each test: it
 * destroys any earlier harness, seeds agent.dat through FileStore and starts a fresh MIDlet,
 * replacing h and c. intro brings a round to live play (state 3) before alien, winByClock or any
 * shot. watchErr redirects System.err into err so a test can look for exceptions that paint
 * catches and prints; stop restores the stream and destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Test;

/** Issue 5: the missions (phase 17) from the start menu to the ending, by keys and taps. */
public class MissionTest {
    /**
     * Replaced by each startMenu, since restart yields a new MIDlet and canvas.
     */
    HostHarness h;
    /**
     * Always h.canvas of the current harness; a copy kept across startMenu would point at a
     * destroyed MIDlet's canvas.
     */
    GameCanvas c;
    /** What the game prints on System.err (paint prints the exceptions it catches). */
    final ByteArrayOutputStream err = new ByteArrayOutputStream();
    /**
     * Taken when the instance is built, before any watchErr, so stop can hand System.err back to
     * the real stream.
     */
    final PrintStream stdErr = System.err;

    @After
    public void stop() throws Exception {
        // Restored first, so anything printed while the MIDlet is destroyed reaches the console.
        System.setErr(stdErr);
        h.destroy();
    }

    void watchErr() {
        // Autoflush makes each printed exception land in err before a test reads err.toString().
        System.setErr(new PrintStream(err, true));
    }

    void tapButton(int i) {
        // Taps at half the button's stored coordinates: a button stored at (200, 400) is tapped at
        // (100, 200).
        h.tap(c.buttons[i].x / 2, c.buttons[i].y / 2);
    }

    /** Fresh MIDlet whose agent.dat holds the given highest level (-1: none), at the start menu. */
    void startMenu(int saved) throws Exception {
        // The earlier MIDlet's game thread must stop, or it would go on taking keys from the
        // shared static key fields.
        if (h != null) h.destroy();
        // The first start also boots the emulator and its in-memory record stores, which the
        // delete and write below need.
        h = HostHarness.start();
        try { RecordStore.deleteRecordStore("agent.dat"); } catch (Exception e) { }
        // Byte 2 holds the highest level; FileStore.read hands back any record of at least 8
        // bytes, so this one is read as written.
        if (saved >= 0) FileStore.write("agent.dat", new byte[] {0, 0, (byte) saved, 0, 2, 0, 1, 0});
        // The new MIDlet reads the seeded record as it starts.
        h = h.restart();
        c = h.canvas;
        // Left soft key to phase 3, fire to the main menu (phase 4), fire on its first entry to
        // the start menu (phase 5).
        h.key(-6);
        h.until(() -> c.phase == 3);
        h.key(-5);
        h.until(() -> c.phase == 4);
        h.key(-5);
        h.until(() -> c.phase == 5);
    }

    /** Start menu row 1, easy, start: level 1. */
    void newGame() throws Exception {
        startMenu(-1);
        // One row down to new game, fire opens the difficulty screen (phase 6), fire again keeps
        // the preselected difficulty.
        h.key(-2);
        h.key(-5);
        h.until(() -> c.phase == 6);
        h.key(-5);
        h.until(() -> c.phase == 17 && c.levelIndex == 1);
    }

    /** Fire through the intro states 0 and 1, then waits for the live round. */
    void intro() throws Exception {
        // State 0 or 1 both count, as the bands may already have closed.
        h.until(() -> c.phase == 17 && c.state <= 1);
        h.key(-5);
        h.until(() -> c.state >= 1);
        if (c.state == 1) {                          // (unless the bands closed before the key)
            assertNotNull("state 1 shows the title art", c.images[118]);
            h.key(-5);
        }
        h.until(() -> c.state >= 2);
        // Leaving state 1 releases the title art in slot 118.
        assertNull(c.images[118]);
        h.until(() -> c.state == 3);
    }

    /** Index of a live alien on screen whose digit no other unit in play shows, waiting for one. */
    int alien() {
        // A one-element array lets the lambda hand back the index it finds.
        int[] a = {-1};
        h.until(() -> {
            for (int i = 0; i < c.enemyCount; i++) {
                StatsState u = c.enemyUnits[i];
                boolean own = true;
                for (int j = 0; j < c.enemyCount; j++)
                    if (j != i && c.enemyUnits[j].keyChar == u.keyChar && c.enemyUnits[j].state < 5) own = false;
                // Positions are in thousandths of a pixel, so 20000 to 220000 keeps the alien 20
                // px inside each edge of the 240-px screen, where a tap at posX / 1000 still hits
                // it; the digit check makes a key press reach this alien only, since units in
                // state 5 or above are ignored.
                if (own && u.state == 0 && u.posX > 20000 && u.posX < 220000) { a[0] = i; return true; }
            }
            return false;
        });
        return a[0];
    }

    /** Wins the running round by its clock (time out with the humans alive). */
    void winByClock() {
        h.until(() -> c.state == 3);
        // Forcing the clock to zero makes the game end the round as a timeout, which counts as a
        // win while the humans live.
        c.timeLeft = 0;
        h.until(() -> c.state == 5);
    }

    @Test
    public void startMenuOpensTrainingNewGameAndContinue() throws Exception {
        startMenu(-1);
        h.key(-5);                                   // row 0: training
        h.until(() -> c.phase == 17);
        assertEquals(0, c.levelIndex);

        startMenu(-1);
        tapButton(28);                               // new game
        h.until(() -> c.phase == 6);
        tapButton(12);                               // hard
        assertTrue(c.hardMode);
        tapButton(9);
        h.until(() -> c.phase == 17);
        assertEquals(1, c.levelIndex);

        startMenu(7);                                // highest level 7 saved
        h.key(-2);
        h.key(-2);
        h.key(-5);                                   // continue
        h.until(() -> c.phase == 8);
        assertEquals(2, c.levelGroup);               // opens at 2-3, the level after 7
        assertEquals(3, c.levelInGroup);
        tapButton(32);                               // past the highest level: back to 1-1
        assertEquals(1, c.levelGroup);
        assertEquals(1, c.levelInGroup);
        h.key(-3);                                   // back from 1-1: the highest again
        assertEquals(2, c.levelGroup);
        // The level number is (group - 1) * 5 + levelInGroup: 2-3 gives 8, as 7-1 gives 31 and
        // 10-3 gives 48 in the tests below.
        tapButton(29);
        h.until(() -> c.phase == 17);
        assertEquals(8, c.levelIndex);
    }

    @Test
    public void missionShootsByDigitAndTapReloadsSwitchesAndAimsAtHuman() throws Exception {
        newGame();
        intro();
        int a = alien();
        StatsState u = c.enemyUnits[a];
        h.key(u.keyChar);                               // the digit shown under the alien
        // One digit hit takes 20 health, scores 20 and costs one round of ammo.
        h.until(() -> u.health == 40);
        assertEquals(20, c.score);
        assertEquals(11, c.ammo);
        // effectTail indexes the effect just started by the hit.
        int fx = c.effectTail;
        assertTrue(c.effects[fx].active);
        h.until(() -> !c.effects[fx].active);          // the hit effect plays out

        // Up to six taps, as the alien keeps moving between frames; each waits for the attack
        // timer so the tap can fire.
        for (int i = 0; i < 6 && u.health == 40; i++) {   // a tap at the alien
            h.until(() -> c.attackTimer <= 0);
            h.tap(u.posX / 1000, u.posY / 1000);
            h.frame();
        }
        // The tap's hit took another 20, from 40 to 20.
        assertEquals(20, u.health);
        h.key('*');
        assertEquals(12, c.ammo);
        h.key('#');
        assertEquals(1, c.weaponType);
        // Two presses return to weapon 0, so on level 1 the switch cycles through two weapons.
        h.key('#');
        assertEquals(0, c.weaponType);
        h.until(() -> c.attackTimer <= 0);
        h.key('0');                                  // a shot at human 0
        assertEquals(11, c.ammo);
        // The shot at human 0 sets touchX to within 3 px of that human's pixel x plus 2.
        assertTrue(Math.abs(c.playerUnits[0].posX / 1000 + 2 - c.touchX) < 4);
    }

    @Test
    public void linkedHumanLosesHealthAndAnUnlinkedAlienDiesScored() throws Exception {
        newGame();
        intro();
        StatsState human = c.playerUnits[0];
        // State 3 on a human marks that an alien has reached it.
        h.until(() -> human.state == 3);              // an alien reached the human
        int health = human.health;
        h.until(() -> human.health < health);
        watchErr();
        StatsState u = c.enemyUnits[alien()];
        int points = c.score;
        u.health = 0;                                 // e.g. the bomb item drains it while unlinked
        h.until(() -> u.state == 6);
        // A kill while the alien is unlinked scores 300.
        assertEquals(points + 300, c.score);
        // paint catches and prints exceptions, so an out-of-bounds error would not fail the test
        // without this check.
        assertFalse(err.toString().contains("ArrayIndexOutOfBounds"));
    }

    @Test
    public void alienBelowTheBandIsPushedBackUpNotSideways() throws Exception {
        newGame();
        intro();
        StatsState u = c.enemyUnits[alien()];
        u.posX = 120000;                            // mid-screen, below the 275-px band,
        u.posY = 290000;                            // rising slower than 10 px a step
        u.speedY = -5000;
        u.moveTimer = 0;                                  // (no re-aim this frame)
        // Keeps the horizontal speed to show that the push changes speedY only.
        int level = u.speedX;
        h.frame();
        // After one frame the rise is -25000, 25 px per step in thousandths.
        assertEquals(-25000, u.speedY);
        assertEquals(level, u.speedX);
    }

    @Test
    public void ufoDropsAnItemThatKeyNinePicksUp() throws Exception {
        startMenu(30);
        h.key(-2);
        h.key(-2);
        h.key(-5);
        h.until(() -> c.phase == 8);
        h.key(-5);                                   // 7-1: level 31, weapons incl. 6 and 7
        h.until(() -> c.phase == 17 && c.levelIndex == 31);
        intro();
        StatsState u = null;
        for (int i = 0; i < c.enemyCount; i++) if (c.enemyUnits[i].type == 7) u = c.enemyUnits[i];
        // Setting the spawn time to the current clock makes the UFO appear now.
        u.eventTime = c.gameTime;                            // its spawn time is now
        // A final copy so the lambda below can read it.
        StatsState ufo = u;
        for (int i = 0; i < 4; i++) h.key('#');      // 5, 6, 0, 1, 2: the machine gun
        assertEquals(2, c.weaponType);
        h.until(() -> c.attackTimer <= 0);
        // Each frame of the drag can fire the machine gun, until the clip is down to 30 or 1000
        // frames pass; x sweeps from 40 to 199.
        for (int i = 0; i < 1000 && c.ammo > 30; i++) {   // a drag fires it again and again
            c.pointerDragged(40 + i % 160, 200);
            h.frame();
        }
        assertTrue(c.ammo <= 30);
        // Releasing ends the drag's repeated fire.
        c.pointerReleased(200, 200);
        for (int i = 0; i < 4; i++) h.key('#');      // 3, 4, 5, 6
        h.until(() -> ufo.state == 0);
        assertEquals(6, c.weaponType);
        h.until(() -> c.attackTimer <= 0);
        h.key('9');                                  // the UFO shows 9
        h.until(() -> c.item.stage == 1);           // its item lies where it died
        h.key('*');
        h.until(() -> c.attackTimer <= 0);
        h.key('9');
        h.until(() -> c.item.stage >= 3);           // kinds 1 and 2 act once and end at once
        // Each item kind is checked by its own effect; kinds past 4 fall to the unlimited-clip
        // check.
        switch (c.item.kind) {
            case 0:                                  // bomb
                h.until(() -> c.item.stage == 4);
                break;
            case 1:                                  // first aid
                for (int i = 0; i < c.allyCount; i++)
                    assertTrue(c.playerUnits[i].health > c.playerUnits[i].maxHealth * 9 / 10);
                break;
            case 2:                                  // syringe
                assertTrue((c.weaponMask & 0x80) != 0);
                break;
            case 3:                                  // shield
                h.frames(2);
                for (int i = 0; i < c.allyCount; i++) assertTrue(c.playerUnits[i].state != 3);
                break;
            case 4:                                  // time lock
                int clock = c.gameTime;
                h.frames(5);
                assertEquals(clock, c.gameTime);
                break;
            default:                                 // unlimited clip
                int shots = c.ammo;
                h.until(() -> c.attackTimer <= 0);
                h.tap(120, 60);
                h.frame();
                // With an unlimited clip a shot leaves the ammo count unchanged.
                assertEquals(shots, c.ammo);
        }
    }

    @Test
    public void trainingScriptRunsToAWinAndTheNextLevel() throws Exception {
        startMenu(-1);
        h.key(-5);
        h.until(() -> c.phase == 17 && c.levelIndex == 0);
        boolean drilled = false;
        // At most 6000 frames: fire skips the intro, confirms each prompt, and whenever the guide
        // waits at its limit step the action its eventType asks for is done.
        for (int i = 0; i < 6000 && c.state != 5; i++) {
            h.frame();
            if (c.state < 2 && c.phase == 17) h.key(-5);
            if (c.state != 3) continue;
            if (c.awaitingConfirm) h.key(-5);
            if (!c.guideActive || c.guideStep != c.guideStepLimit) continue;
            switch (c.eventType) {
                case 6: case 10: h.tap(120, 60); break;
                case 12: h.key('*'); break;
                case 17: h.key('#'); break;
                case 23:                             // hold the machine gun until it is empty
                    c.pointerPressed(120, 60);
                    // The guide step passes its limit only once the held gun has emptied.
                    h.until(() -> c.guideStep > c.guideStepLimit);
                    c.pointerReleased(120, 60);
                    drilled = true;
                    break;
                // Fires the digit of enemy 0 only when the attack timer allows a shot.
                case 31: if (c.attackTimer <= 0) h.key(c.enemyUnits[0].keyChar); break;
            }
        }
        assertTrue(drilled);
        assertEquals(5, c.state);
        // A training win leads straight on to level 1 in the same phase.
        h.until(() -> c.levelIndex == 1 && c.state <= 1);
        assertEquals(17, c.phase);
    }

    @Test
    public void formationLevelCountsItsAliensAndRestartsAfterALoss() throws Exception {
        startMenu(3);
        h.key(-2);
        h.key(-2);
        h.key(-5);
        h.until(() -> c.phase == 8);
        h.key(-5);                                   // 1-3
        h.until(() -> c.phase == 17 && c.levelIndex == 3);
        intro();
        winByClock();
        h.until(() -> c.levelIndex == 4 && c.state <= 1);
        intro();
        // This formation level has one human.
        assertEquals(1, c.alliesLeft);
        h.until(() -> c.formationLeft > 0 && c.enemyUnits[0].state == 0);
        int left = c.formationLeft;
        h.key(c.enemyUnits[0].keyChar);
        h.until(() -> c.formationLeft == left - 1);
        // Killing a formation human loses the round (state 6), and the same level restarts.
        c.playerUnits[0].health = 0;                  // a human of the formation dies
        h.until(() -> c.state == 6);
        h.until(() -> c.state <= 1);
        intro();
        assertEquals(1, c.alliesLeft);
        // Ten frames later the restarted round is still in play.
        h.frames(10);
        assertEquals(3, c.state);
        winByClock();                                // level 5 is a card game (column 1 = 1)
        h.until(() -> c.levelIndex == 5);
        assertEquals(18, c.phase);
    }

    @Test
    public void pausePanelResumesOpensOptionsHelpAndExitPrompt() throws Exception {
        newGame();
        intro();
        h.key(-6);
        h.until(() -> c.state == 4);
        // Right soft key resumes from the pause panel.
        h.key(-7);
        h.until(() -> c.state == 3);
        h.key(-6);
        h.until(() -> c.state == 4);
        // Button 16 opens the options (state 9), button 17 below opens the exit prompt (state 10),
        // button 15 resumes.
        tapButton(16);
        h.until(() -> c.state == 9);
        h.key(-7);
        h.until(() -> c.state == 4);
        h.key(-2);
        h.key(-2);
        h.key(-5);
        h.until(() -> c.state == 11);
        h.key(-7);
        h.until(() -> c.state == 4);
        tapButton(17);
        h.until(() -> c.state == 10);
        // The prompt opens on no, so fire returns to the panel.
        h.key(-5);                                   // no: back to the panel
        h.until(() -> c.state == 4);
        tapButton(15);
        h.until(() -> c.state == 3);
        h.key(-6);
        h.until(() -> c.state == 4);
        h.key(-1);                                   // row 3
        h.key(-5);
        h.until(() -> c.state == 10);
        // Right moves the prompt's choice to yes.
        h.key(-3);
        h.key(-5);                                   // yes: main menu
        h.until(() -> c.phase == 4);
    }

    @Test
    public void winSavesAndChainsLossCostsLivesGameOverRetriesOrQuits() throws Exception {
        newGame();
        intro();
        winByClock();
        // A clock win on level 1 scores 1000.
        assertEquals(1000, c.score);
        h.until(() -> c.levelIndex == 2 && c.state <= 1);
        assertEquals(1, c.maxLevel);
        byte[] saved = FileStore.read("agent.dat");
        // The saved record keeps the highest won level in byte 2, as startMenu seeds it.
        assertEquals(1, saved[2]);

        watchErr();
        // Lives fall to 1, 0 and -1; the third loss leaves game over (state 7).
        for (int life = 2; life >= 0; life--) {
            intro();
            c.playerUnits[0].health = 0;              // the human dies, linked to no alien
            h.until(() -> c.state == 6);
            h.until(() -> c.state != 6);
            assertEquals(life - 1, c.lives);
        }
        assertFalse(err.toString().contains("ArrayIndexOutOfBounds"));
        assertEquals(7, c.state);
        // Retry restores two lives on the same level 2.
        h.key('1');                                  // retry
        h.until(() -> c.state <= 1);
        assertEquals(2, c.lives);
        assertEquals(2, c.levelIndex);
        for (int life = 2; life >= 0; life--) {
            intro();
            c.playerUnits[0].health = 0;
            h.until(() -> c.state == 6);
            h.until(() -> c.state != 6);
        }
        // Button 14 on the game-over screen leads to the main menu.
        tapButton(14);                               // main menu
        h.until(() -> c.phase == 4);

        startMenu(7);                                // 2-3: level 8, then 9, then 10 (column 1 = 3)
        h.key(-2);
        h.key(-2);
        h.key(-5);
        h.until(() -> c.phase == 8);
        h.key(-5);
        h.until(() -> c.phase == 17 && c.levelIndex == 8);
        intro();
        winByClock();
        h.until(() -> c.levelIndex == 9 && c.state <= 1);
        intro();
        winByClock();
        h.until(() -> c.levelIndex == 10);
        assertEquals(19, c.phase);
    }

    @Test
    public void afterTheLastLevelTheEndReturnsToTheMainMenuAfterItsGuard() throws Exception {
        // Continue opens at 10-3, level 48.
        startMenu(47);
        h.key(-2);
        h.key(-2);
        h.key(-5);
        h.until(() -> c.phase == 8);
        h.key(-5);                                   // 10-3: level 48
        for (int lvl = 48; lvl <= 49; lvl++) {
            int l = lvl;
            h.until(() -> c.phase == 17 && c.levelIndex == l && c.state <= 1);
            intro();
            winByClock();
        }
        // Level 50 follows 49 as a target round in phase 19.
        h.until(() -> c.phase == 19 && c.levelIndex == 50);
        h.tap(120, 160);                             // level 50 is a target round (issue 6)
        h.until(() -> c.state == 1);
        h.key(-5);
        h.until(() -> c.state == 3);
        // Up to 5000 frames, tapping the first risen target each frame, 10 px right of its x.
        for (int t = 0; t < 5000 && c.state == 3; t++) {   // tap each target that is up
            h.frame();
            for (int i = 0; i < 6; i++)
                if (c.targets[i].state == 1 || c.targets[i].state == 2) {
                    h.tap(c.targets[i].x + 10, c.targets[i].y + 1);
                    break;
                }
        }
        h.until(() -> c.phase == 20);                  // THE END
        h.key(-5);
        h.tap(120, 160);
        // Neither fire nor tap leaves the ending while gameTime is below 15000.
        assertEquals(20, c.phase);                   // ignored until the guard
        h.until(() -> c.gameTime >= 15000);
        h.key(-5);
        h.until(() -> c.phase == 4);
        // Returning from the ending resets the level to 0.
        assertEquals(0, c.levelIndex);
    }
}
