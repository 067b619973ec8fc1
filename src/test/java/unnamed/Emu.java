/*
 * Runs the real game inside MicroEmulator without a window so tests can boot it, press keys and
 * look at frames. boot wires an EmulatorContext whose display component copies each repaint into
 * lastFrame and bumps the frames counter under lock, and nextFrame waits on that counter. Keys go
 * through DisplayAccess as a device's would; screen and waitFor read ScreenManager's currentScreen
 * through the static PetMIDlet.midlet. URLs the MIDlet asks the platform to open are only
 * recorded.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import root.PetMIDlet;

/** Starts the real MIDlet in-process in MicroEmulator (240x297, record stores in memory) and drives its keys. */
public class Emu {
    /**
     * Guards lastFrame and frames; the repaint listener notifies waiters on it.
     */
    private static final Object lock = new Object();
    private static BufferedImage lastFrame;
    /**
     * Counts repaints; nextFrame compares it with its value at the call to tell a new frame from
     * an old one.
     */
    private static long frames;
    /**
     * Filled by platformRequest while holding the list's own monitor.
     */
    public static final List<String> platformRequests = new ArrayList<>();

    /** Boots root.PetMIDlet as the host does and waits for its first frame. */
    public static PetMIDlet boot() throws InterruptedException {
        NoUiDisplayComponent dc = new NoUiDisplayComponent();
        // The emulator's image is copied into a new RGB BufferedImage, so a returned frame stays
        // as it was while the emulator keeps drawing.
        dc.addDisplayRepaintListener(img -> {
            java.awt.Image a = ((J2SEMutableImage) img).getImage();
            BufferedImage copy = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = copy.createGraphics();
            g.drawImage(a, 0, 0, null);
            g.dispose();
            synchronized (lock) { lastFrame = copy; frames++; lock.notifyAll(); }
        });
        EmulatorContext ctx = new EmulatorContext() {
            final InputMethod im = new J2SEInputMethod();
            final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            // Resources load through the running MIDlet's class, so paths such as
            // "/font_normal.png" resolve on the test classpath.
            public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
            // Under MIDP, returning false tells the MIDlet it need not exit for the request to go
            // ahead.
            public boolean platformRequest(String url) { synchronized (platformRequests) { platformRequests.add(url); } return false; }
        };
        Common common = new Common(ctx);
        // Record stores live in memory, the game's classes come from the system class loader that
        // also loads the tests, so statics that tests set are the ones the game reads, and the
        // device is 240 by 297.
        common.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system", "--logCallLocation", "false",
                "--resizableDevice", "240", "297", "root.PetMIDlet", "--propertiesjad", "skijump.jad")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // If no frame comes within 5 s, nextFrame returns anyway, so boot does not fail here.
        common.initMIDlet(false);
        nextFrame(5000);
        return (PetMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Stops the running MIDlet's screen loop. */
    public static void shutdown() {
        // stop only clears the loop's running flag; the loop ends after its current frame and
        // sleep.
        if (PetMIDlet.midlet != null) PetMIDlet.midlet.canvas.stop();
    }

    public static DisplayAccess display() { return MIDletBridge.getMIDletAccess().getDisplayAccess(); }
    public static void press(int keyCode) { display().keyPressed(keyCode); }
    public static void release(int keyCode) { display().keyReleased(keyCode); }
    /**
     * 60 ms is longer than ScreenManager's 40 ms frame time, so a frame can run while the key is
     * down and another after it is released.
     */
    public static void tap(int keyCode) throws InterruptedException { press(keyCode); Thread.sleep(60); release(keyCode); Thread.sleep(60); }

    public static BaseScreen screen() { return PetMIDlet.midlet.canvas.currentScreen; }

    /** Waits until the current screen has this name; returns whether it did in time. */
    public static boolean waitFor(String name, long timeoutMs) throws InterruptedException {
        // Polls every 20 ms and returns false on timeout instead of throwing, leaving the
        // assertion to the caller.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            BaseScreen s = screen();
            if (s != null && name.equals(s.name)) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits for a frame newer than the call and returns the whole 240x297 display. */
    public static BufferedImage nextFrame(long timeoutMs) throws InterruptedException {
        synchronized (lock) {
            // The counter is read inside the lock, so a frame drawn between the call and the wait
            // still counts; wait(50) rechecks the deadline even when no frame notifies, and on
            // timeout the older frame or null comes back.
            long start = frames, end = System.currentTimeMillis() + timeoutMs;
            while (frames == start && System.currentTimeMillis() < end) lock.wait(50);
            return lastFrame;
        }
    }
}
