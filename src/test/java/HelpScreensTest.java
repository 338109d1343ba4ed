import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Test;

/**
 * Issue 4: help menu and pages, about, exit, more games and the in-round help, by keys and taps.
 * Every step steps frames until a condition holds, as the game thread takes keys on its own.
 */
public class HelpScreensTest {
    HostHarness h;

    @After
    public void stop() throws Exception {
        if (h != null) h.destroy();
    }

    /** Presses a key once keys are taken again (a fire press blocks them while its marker shows). */
    void key(int code) throws Exception {
        h.until(() -> !h.canvas.cursorVisible);
        h.key(code);
    }

    void phase(int p) throws Exception {
        h.until(() -> h.canvas.phase == p);
    }

    /** Boots to the main menu and puts the cursor on entry n (2 more games, 4 help, 5 about, 6 exit). */
    void menu(int n) throws Exception {
        try {
            RecordStore.deleteRecordStore("agent.dat");
        } catch (Exception e) {
        }
        h = HostHarness.start();
        h.key(-6);
        phase(3);
        key(-5);
        phase(4);
        for (int i = 0; i < n; i++) key(-4);
        assertEquals(n, h.canvas.menuIndex);
    }

    /** Fires through the round intro and waits for play (state 3), then pauses with the left soft key. */
    void playAndPause() throws Exception {
        for (int i = 0; i < 20 && h.canvas.state < 2; i++) key(-5);
        h.until(() -> h.canvas.state == 3);
        key(-6);
        h.until(() -> h.canvas.state == 4);
    }

    @Test
    public void helpMenuOpensTheThreeHelpsByKeysAndTapsTheirPagesWrapAndBackLeads() throws Exception {
        menu(4);
        key(-5);
        phase(12);
        key(-1);
        assertEquals(2, h.canvas.itemRow);
        key(56);
        assertEquals(0, h.canvas.itemRow);
        key(-5);
        phase(15); // control help, 9 pages
        key(-3);
        assertEquals(8, h.canvas.helpIndex);
        key(54);
        assertEquals(0, h.canvas.helpIndex);
        key(-7);
        phase(12);
        h.tap(120, 182); // entry 26
        phase(14); // weapon help, 8 pages
        h.tap(20, 160);
        assertEquals(7, h.canvas.helpIndex);
        h.tap(220, 160);
        assertEquals(0, h.canvas.helpIndex);
        key(-7);
        phase(12);
        h.tap(120, 222); // entry 27
        phase(16); // item help, 7 pages
        key(52);
        assertEquals(6, h.canvas.helpIndex);
        key(-4);
        assertEquals(0, h.canvas.helpIndex);
        key(-7);
        phase(12);
        key(-7);
        phase(4);
    }

    @Test
    public void aboutTurnsItsThreePagesByKeysAndTapsAndBackLeadsToTheMenu() throws Exception {
        menu(5);
        key(-5);
        phase(13);
        assertEquals(0, h.canvas.helpIndex);
        key(-3);
        assertEquals(2, h.canvas.helpIndex);
        key(-4);
        assertEquals(0, h.canvas.helpIndex);
        h.tap(20, 160);
        assertEquals(2, h.canvas.helpIndex);
        h.tap(220, 160);
        assertEquals(0, h.canvas.helpIndex);
        key(-7);
        phase(4);
    }

    @Test
    public void exitAsksTwiceOnTheSoftKeysThenRunEndsTheMidlet() throws Exception {
        menu(6);
        key(-5);
        phase(22);
        key(-6); // first step: left soft key goes back
        phase(4);
        key(-5);
        phase(22);
        assertEquals(0, h.canvas.exitStep);
        key(-7);
        assertEquals(1, h.canvas.exitStep);
        key(-6); // second step: run() sees active cleared, makes the request and notifyDestroyed
        h.until(h::ended);
        assertTrue(h.canvas.active);
    }

    @Test
    public void exitSecondStepRightSoftKeyQuitsTheMidlet() throws Exception {
        menu(6);
        key(-5);
        phase(22);
        key(-7);
        key(-7); // quit()
        h.until(h::ended);
    }

    @Test
    public void moreGamesRightSoftKeyGoesBackLeftSoftKeyEndsTheMidlet() throws Exception {
        menu(2);
        key(-5);
        phase(21);
        key(-7);
        phase(4);
        key(-5);
        phase(21);
        key(-6);
        h.until(h::ended);
    }

    @Test
    public void inRoundHelpTurnsItsElevenPagesAndReturnsToThePausePanel() throws Exception {
        menu(0);
        key(-5);
        phase(5);
        key(-5); // training
        phase(17);
        playAndPause();
        key(-2);
        key(-2);
        key(-5); // third row of the pause panel: help
        h.until(() -> h.canvas.state == 11);
        key(-3);
        assertEquals(10, h.canvas.helpIndex);
        key(-4);
        assertEquals(0, h.canvas.helpIndex);
        key(54);
        assertEquals(1, h.canvas.helpIndex);
        key(-7);
        h.until(() -> h.canvas.state == 4);
        assertEquals(0, h.canvas.helpIndex);
        h.tap(100, 205); // button 36
        h.until(() -> h.canvas.state == 11);
        h.tap(120, 160);
        assertEquals(4, h.canvas.state);
    }

    @Test
    public void targetGameHelpReachesItsLastPage() throws Exception {
        menu(1);
        key(-5);
        phase(7);
        key(-5); // first mini-game: targets
        phase(19);
        playAndPause();
        h.tap(100, 205);
        h.until(() -> h.canvas.state == 11);
        key(-3);
        assertEquals(10, h.canvas.helpIndex);
        key(-4);
        assertEquals(0, h.canvas.helpIndex);
    }
}
