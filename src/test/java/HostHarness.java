// Test host: runs the real MIDlet AgentA inside MicroEmulator in this JVM, headless, RMS in memory;
// the tests step the frames.
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public class HostHarness {
    private static boolean booted;
    public final AgentA midlet;
    public final GameCanvas canvas;
    /** The offscreen 240x320 screen that frame() paints on. */
    public final Image screen = Image.createImage(240, 320);

    private HostHarness(AgentA midlet, GameCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    /**
     * Boots the emulator once per JVM (record stores in memory, a 240x320 device) with a display
     * that never paints by itself, so frames advance only through frame(); then starts a new
     * AgentA and waits until its canvas is shown.
     */
    public static synchronized HostHarness start() throws Exception {
        if (!booted) {
            System.setProperty("java.awt.headless", "true");
            Common emulator = new Common(new EmulatorContext() {
                DisplayComponent display = new DisplayComponent() {
                    public void addDisplayRepaintListener(DisplayRepaintListener l) {}
                    public void removeDisplayRepaintListener(DisplayRepaintListener l) {}
                    public MutableImage getDisplayImage() { return null; }
                    public void repaintRequest(int x, int y, int width, int height) {}
                };
                InputMethod input = new J2SEInputMethod();
                DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                FontManager fonts = new J2SEFontManager();
                public DisplayComponent getDisplayComponent() { return display; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
                public FontManager getDeviceFontManager() { return fonts; }
                public InputStream getResourceAsStream(String name) {
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }
                public boolean platformRequest(String url) { return false; }
            });
            emulator.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
                    new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
            emulator.initMIDlet(false);
            booted = true;
        }
        AgentA m;
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        try {
            m = new AgentA();
            MIDletBridge.getMIDletAccess(m).startApp();
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
        }
        Display display = Display.getDisplay(m);
        for (int i = 0; i < 500 && !(display.getCurrent() instanceof GameCanvas); i++) Thread.sleep(10);
        return new HostHarness(m, (GameCanvas) display.getCurrent());
    }

    /**
     * Destroys this MIDlet as the emulator would (record stores stay) and stops its game thread,
     * which would otherwise go on taking keys from the shared static key fields.
     */
    public void destroy() throws Exception {
        if (!ended()) MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement f : e.getValue())
                if (f.getClassName().equals("GameCanvas") && f.getMethodName().equals("run"))
                    // An interrupt can be swallowed by a wait inside the emulator: repeat it.
                    for (int i = 0; i < 100 && e.getKey().isAlive(); i++) {
                        e.getKey().interrupt();
                        e.getKey().join(20);
                    }
    }

    /** True once the MIDlet has ended itself (notifyDestroyed). */
    public boolean ended() {
        try {
            Field f = MIDlet.class.getDeclaredField("destroyed");
            f.setAccessible(true);
            return f.getBoolean(midlet);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Destroys this MIDlet and starts a new AgentA in the same emulator. */
    public HostHarness restart() throws Exception {
        destroy();
        return start();
    }

    /**
     * Runs one 60 ms frame: paints the canvas on the offscreen screen. The host paints right after
     * run() has set frameDelta to 60; between its measure and the end of its sleep run() leaves the
     * measured time there (as little as 1 ms), so the frame sets the 60 the host's paint sees.
     */
    public Image frame() {
        canvas.frameDelta = 60;
        canvas.paint(screen.getGraphics());
        return screen;
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    /**
     * Presses a key code (e.g. -5 fire, -6 left soft key, 42 '*'), holds it until the game thread
     * has taken it (at most 1 s), then releases it.
     */
    public void key(int code) throws InterruptedException {
        canvas.keyPressed(code);
        // While the key is held, frames pass at the game thread's pace (one per 60 ms tick), as
        // the host would paint them.
        for (int i = 1; i <= 100 && GameCanvas.keyCode == code; i++) {
            Thread.sleep(10);
            if (i % 6 == 0) frame();
        }
        canvas.keyReleased(code);
    }

    /**
     * Steps frames until the condition holds; fails after 3000 frames, or after 10 s when those
     * frames went faster, since keys and the MIDlet's end are handled by the game thread in real time.
     */
    public void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        for (int i = 0; !done.getAsBoolean() && (i < 3000 || System.currentTimeMillis() < end); i++) {
            frame();
            Thread.yield();
        }
        if (!done.getAsBoolean()) throw new AssertionError("phase " + canvas.phase + " state " + canvas.state
                + " resumed " + canvas.resumed + " timeLeft " + canvas.timeLeft + " frameDelta " + canvas.frameDelta);
    }

    /** Taps the screen at (x, y). */
    public void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }
}
