import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Test;

/**
 * Issue 6: the mini-game menu (phase 7), the card game (phase 18) and the target game (phase 19),
 * played through the real GameCanvas; keys go through the game thread. Every step waits on a
 * condition while painting more frames.
 */
public class MiniGamesTest {
    /** Keys 2, 4, 6, 5, 7, 9 hit targets 0 to 5. */
    static final int[] TARGET_KEYS = {50, 52, 54, 53, 55, 57};
    HostHarness h;
    GameCanvas c;

    @After
    public void stop() throws Exception {
        h.destroy();
    }

    /** A fresh MIDlet on the main menu (phase 4), first entry selected. */
    void boot() throws Exception {
        try {
            RecordStore.deleteRecordStore("agent.dat");
        } catch (Exception e) {
        }
        h = HostHarness.start();
        c = h.canvas;
        h.key(-6);
        h.until(() -> c.phase == 3);
        h.key(-5);
        h.until(() -> c.phase == 4);
    }

    void toMiniGameMenu() throws Exception {
        while (c.menuIndex != 1) h.key(-4);
        h.key(-5);
        h.until(() -> c.phase == 7);
    }

    /** From the intro of a round to play (state 3), by fire or by a tap. */
    void startRound(boolean byKey) throws Exception {
        h.until(() -> c.state == 1);
        if (byKey) h.key(-5);
        else h.tap(120, 160);
        h.until(() -> c.state == 3);
    }

    /** A closed card with the same face as card a. */
    int mate(int a) {
        for (int i = 0; i < 16; i++) if (i != a && c.cards[i].status == 0 && c.cards[i].imageId == c.cards[a].imageId) return i;
        return -1;
    }

    void turnByKeys(int t) throws Exception {
        while (c.cursorIndex / 4 != t / 4) h.key(-2);
        while (c.cursorIndex != t) h.key(-4);
        h.key(-5);
    }

    void winCards(boolean byKeys) throws Exception {
        for (int a = 0; a < 16; a++) {
            final int first = a, second = mate(a);
            if (c.cards[a].status != 0) continue;
            // both slots empty: the previous comparison (on the paint thread) is complete
            h.until(() -> c.pickedCards[0] == 17 && c.pickedCards[1] == 17);
            if (byKeys) {
                turnByKeys(first);
                turnByKeys(second);
            } else {
                h.tap(c.cards[first].x, c.cards[first].y);
                h.tap(c.cards[second].x, c.cards[second].y);
            }
            h.until(() -> c.cards[first].status == 4 && c.cards[second].status == 4);
        }
    }

    int risenTarget() {
        for (int k = 0; k < 6; k++) if (c.targets[k].state == 1 || c.targets[k].state == 2) return k;
        return -1;
    }

    /** Hits every risen target until the round is over; keys are held until the game thread took them. */
    void hitTargetsUntilTimeOut(boolean byKeys) throws Exception {
        while (c.state == 3) {
            int k = risenTarget();
            if (k < 0) {
                h.frame();
            } else if (byKeys) {
                c.keyPressed(TARGET_KEYS[k]);
                for (int i = 0; i < 50 && c.targets[k].state != 3 && c.state == 3; i++) Thread.sleep(5);
                c.keyReleased(TARGET_KEYS[k]);
            } else {
                h.tap(c.targets[k].x, c.targets[k].y);
                h.frame();
            }
        }
    }

    /** Job 1: keys toggle the choice, back returns to the main menu, a tap on the lower half deals cards. */
    @Test
    public void miniGameMenuTogglesGoesBackAndStartsCardsByTap() throws Exception {
        boot();
        toMiniGameMenu();
        assertEquals(0, c.miniGameChoice);
        h.key(-2);
        assertEquals(1, c.miniGameChoice);
        h.key(-4);
        assertEquals(0, c.miniGameChoice);
        h.key(-7);
        h.until(() -> c.phase == 4);
        toMiniGameMenu();
        h.tap(120, 280);
        h.until(() -> c.phase == 18);
        assertEquals(2, c.mode);
        assertEquals(0, c.state);
    }

    /**
     * Job 2: 8 pairs dealt, the cursor wraps, a round won by keys deals the next one, a time-out
     * loses a life, the third one ends the game and key 2 leads to the main menu.
     */
    @Test
    public void cardRoundWonByKeysThenLostUntilGameOver() throws Exception {
        boot();
        toMiniGameMenu();
        h.key(-2);
        h.key(-5);
        h.until(() -> c.phase == 18);
        assertEquals(2, c.mode);
        for (int i = 0; i < 16; i++) {
            int same = 0;
            for (int j = 0; j < 16; j++) if (c.cards[j].imageId == c.cards[i].imageId) same++;
            assertEquals(0, same % 2);
        }
        startRound(true);
        // the key start releases the intro's title images as a tap does
        assertNull(c.images[118]);
        h.key(-3);
        assertEquals(3, c.cursorIndex);
        h.key(-1);
        assertEquals(15, c.cursorIndex);
        h.key(56);
        assertEquals(3, c.cursorIndex);
        h.key(54);
        assertEquals(0, c.cursorIndex);
        winCards(true);
        h.until(() -> c.state == 5);
        assertEquals(8 * 100 + 2000, c.score);
        h.until(() -> c.state == 0);
        assertEquals(1, c.levelIndex);
        assertEquals(2, c.lives);
        for (int lives = 1; lives >= 0; lives--) {
            startRound(false);
            h.until(() -> c.state == 6);
            h.until(() -> c.state == 0);
            assertEquals(lives, c.lives);
        }
        startRound(false);
        h.until(() -> c.state == 7);
        h.key(50);
        h.until(() -> c.phase == 4 && c.state == -1);
    }

    /** Rules: two different cards close again and score nothing; a pair stays open for 100. */
    @Test
    public void cardMismatchClosesAgainPairStaysOpenAndScores() throws Exception {
        boot();
        toMiniGameMenu();
        h.tap(120, 280);
        h.until(() -> c.phase == 18);
        startRound(false);
        int other = c.cards[0].imageId == c.cards[1].imageId ? 2 : 1;
        h.tap(c.cards[0].x, c.cards[0].y);
        h.tap(c.cards[other].x, c.cards[other].y);
        assertTrue(c.cards[0].status != 0 && c.cards[other].status != 0);
        h.until(() -> c.cards[0].status == 0 && c.cards[other].status == 0 && c.pickedCards[0] == 17);
        assertEquals(0, c.score);
        int m = mate(0);
        h.tap(c.cards[0].x, c.cards[0].y);
        h.tap(c.cards[m].x, c.cards[m].y);
        h.until(() -> c.cards[0].status == 4 && c.cards[m].status == 4);
        assertEquals(100, c.score);
    }

    /** Pause panel in the card game: help pages, the exit prompt's no and yes. */
    @Test
    public void cardPauseHelpAndExitPromptBackToMainMenu() throws Exception {
        boot();
        toMiniGameMenu();
        h.tap(120, 280);
        h.until(() -> c.phase == 18);
        startRound(true);
        h.key(-6);
        h.until(() -> c.state == 4);
        h.key(-2);
        h.key(-2);
        h.key(-5);
        h.until(() -> c.state == 11);
        h.key(-4);
        assertEquals(1, c.helpIndex);
        h.key(-7);
        h.until(() -> c.state == 4);
        h.key(-1);
        h.key(-5);
        h.until(() -> c.state == 10);
        while (c.menuChoice != 0) h.key(-4);
        h.key(-5);
        h.until(() -> c.state == 4);
        h.key(-5);
        h.until(() -> c.state == 10);
        h.key(-3);
        assertEquals(1, c.menuChoice);
        h.key(-5);
        h.until(() -> c.phase == 4 && c.state == -1);
        toMiniGameMenu();
    }

    /** Job 3: a target round won by keys goes on to the next round, a round with no hits is lost. */
    @Test
    public void targetRoundWonByKeysThenNextRoundLostOnTimeOut() throws Exception {
        boot();
        toMiniGameMenu();
        h.key(-5);
        h.until(() -> c.phase == 19);
        assertEquals(1, c.mode);
        startRound(true);
        assertNull(c.images[118]);
        for (int k = 0; k < 6; k++) {
            assertEquals(c.enemyStarts[k][0], c.targets[k].x);
            assertEquals(c.enemyStarts[k][1], c.targets[k].y);
        }
        hitTargetsUntilTimeOut(true);
        assertEquals(5, c.state);
        h.until(() -> c.state == 0);
        assertEquals(1, c.levelIndex);
        assertEquals(0, c.hitCount);
        startRound(false);
        h.until(() -> c.state == 6);
        h.until(() -> c.state == 0);
        assertEquals(1, c.lives);
    }

    /** Rules: a tap on a risen target scores a coin and 100, a tap beside the targets nothing. */
    @Test
    public void targetHitOnRisenTargetVersusMiss() throws Exception {
        boot();
        toMiniGameMenu();
        h.tap(120, 60);
        h.until(() -> c.phase == 19);
        startRound(false);
        h.tap(5, 5);
        assertEquals(0, c.hitCount);
        for (long end = System.currentTimeMillis() + 60000; c.hitCount == 0 && System.currentTimeMillis() < end; ) {
            int k = risenTarget();
            if (k >= 0) h.tap(c.targets[k].x, c.targets[k].y);
            h.frame();
        }
        assertEquals(1, c.hitCount);
        assertEquals(100, c.score);
        assertTrue(c.showHit);
    }

    /** Game over after the third lost target round: retry by key 1, the main menu by a tap on its button. */
    @Test
    public void targetGameOverOffersRetryAndMainMenu() throws Exception {
        boot();
        toMiniGameMenu();
        h.tap(120, 60);
        h.until(() -> c.phase == 19);
        for (int round = 0; round < 3; round++) {
            startRound(false);
            h.until(() -> c.state != 3);
        }
        h.until(() -> c.state == 7);
        h.key(49);
        h.until(() -> c.state == 0);
        assertEquals(2, c.lives);
        for (int round = 0; round < 3; round++) {
            startRound(true);
            h.until(() -> c.state != 3);
        }
        h.until(() -> c.state == 7);
        h.tap(c.buttons[14].x / 2 + 4, c.buttons[14].y / 2 + 4);
        h.until(() -> c.phase == 4 && c.state == -1);
    }

    /**
     * Job 4: campaign level 5 (levelData column 1 = 1) is a card round and level 10 (column 1 = 3)
     * a target round, and each win leads on to the next shooting level. The shooting levels before
     * them are skipped by putting level 4 and level 9 in their won state.
     */
    @Test
    public void campaignCardAndTargetLevelsLeadBackIntoTheCampaign() throws Exception {
        boot();
        h.key(-5);
        h.until(() -> c.phase == 5);
        h.key(-5);
        h.until(() -> c.phase == 17 && c.state == 1);
        skipToWonLevel(4);
        h.until(() -> c.phase == 18);
        assertEquals(0, c.mode);
        assertEquals(5, c.levelIndex);
        startRound(false);
        winCards(false);
        h.until(() -> c.phase == 17 && c.state == 1);
        assertEquals(6, c.levelIndex);
        assertEquals(5, c.maxLevel);
        skipToWonLevel(9);
        h.until(() -> c.phase == 19);
        assertEquals(10, c.levelIndex);
        startRound(false);
        hitTargetsUntilTimeOut(false);
        assertEquals(5, c.state);
        h.until(() -> c.phase == 17 && c.state == 1);
        assertEquals(11, c.levelIndex);
        assertEquals(10, c.maxLevel);
    }

    void skipToWonLevel(int level) throws InterruptedException {
        c.levelIndex = level;
        c.loadResultAssets();
        c.stateTimer = 0;
        c.state = 5;
    }
}
