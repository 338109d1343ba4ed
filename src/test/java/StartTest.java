import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Issue: the MIDlet starts in MicroEmulator and leaves the sound prompt on the left soft key. */
public class StartTest {
    HostHarness h;

    @After
    public void stop() throws Exception {
        h.destroy();
    }

    @Test
    public void leftSoftKeyLeavesSoundPromptThroughLogoToMainMenu() throws Exception {
        h = HostHarness.start();
        assertEquals(1, h.canvas.phase);
        h.key(-6);
        assertEquals(2, h.canvas.phase);
        h.frames(61);
        assertEquals(3, h.canvas.phase);
        h.key(-5);
        assertEquals(4, h.canvas.phase);
    }
}
