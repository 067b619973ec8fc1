/*
 * Boots the MIDlet in the emulator and checks its start-up path and shared services: the splash
 * giving way to the main menu, ScreenManager's frame loop and switching by name, the error screen
 * fed by a screen's exception, settings written on exit and read back by SettingsStore.load, text
 * drawing and wrapping through Settings, and hex formatting. Each test calls Emu.boot itself, and
 * the AfterEach stops the screen loop so its thread does not run on into the next test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import framework.MIDletTemplate;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import root.PetMIDlet;

/** Issue 2: start, the screen loop, the error screen, settings kept, text, hex. */
class BootTest {

    /** A screen that records what the loop and the keys hand it. */
    static class Probe extends BaseScreen {
        /**
         * Returned by canHandle, so a test can make showScreen refuse this screen.
         */
        boolean accept = true;
        /**
         * Filled on the loop thread each frame; advanced sums the elapsed milliseconds the loop
         * passes, not the number of frames.
         */
        int inputs, advanced, painted, released, lastKey, lastReleased;
        /**
         * When set, advance throws it after adding the elapsed time, and ScreenManager's loop
         * catches it and shows the error screen.
         */
        RuntimeException toThrow;
        Probe(String name, ScreenManager sm) { super(name, sm); }
        public boolean canHandle(Object o) { return accept; }
        public void release() { released++; }
        public void handleInput(int keys) { inputs++; }
        public void advance(int ms) { advanced += ms; if (toThrow != null) throw toThrow; }
        public void paint(Graphics g) { painted++; }
        public void handleKey(int k) { lastKey = k; }
        public void keyReleased(int k) { lastReleased = k; }
    }

    @AfterEach
    void stop() { Emu.shutdown(); }

    @Test
    void bootsThroughTheSplashToTheMainMenuAndAKeySkipsTheSplash() throws Exception {
        // Emu.boot returns once the first frame is drawn, so the splash is still current here.
        PetMIDlet m = Emu.boot();
        assertEquals("0.1.1", MIDletTemplate.version);
        assertSame(m.canvas, Emu.display().getCurrent());
        assertEquals("Splash", Emu.screen().name);
        // A tap of the fire code must end the splash within one second instead of waiting out its
        // full time.
        Emu.tap(-5);
        assertTrue(Emu.waitFor("MainMenu", 1000), "a key press ends the splash frame at once");
    }

    @Test
    void theLoopRunsTheCurrentScreenAndSwitchesByName() throws Exception {
        PetMIDlet m = Emu.boot();
        ScreenManager sm = m.canvas;
        Probe a = new Probe("A", sm), b = new Probe("B", sm);
        sm.addScreen(a);
        sm.addScreen(b);
        // The probe is made current directly, bypassing any menu.
        assertTrue(sm.showScreen("A"));
        Thread.sleep(300);
        // 300 ms at the 40 ms frame time allows about seven frames, so more than two inputs and
        // paints leaves slack for a slow start, and advanced of at least 200 shows the loop passes
        // real elapsed time.
        assertTrue(a.inputs > 2 && a.painted > 2 && a.advanced >= 200, "input, advance with elapsed ms, paint each frame");
        // A tap presses, waits 60 ms and releases, so handleKey and keyReleased both see the same
        // code.
        Emu.tap(-3);
        assertEquals(-3, a.lastKey);
        assertEquals(-3, a.lastReleased);
        // With canHandle refusing the parameter "x", showScreen returns false, A stays current and
        // release is not called on it.
        b.accept = false;
        assertFalse(sm.showScreen("B", "x"));
        assertSame(a, Emu.screen());
        assertEquals(0, a.released);
        b.accept = true;
        // Switching away from A calls its release exactly once.
        assertTrue(sm.showScreen("B"));
        assertSame(b, Emu.screen());
        assertEquals(1, a.released, "the screen left is released");
        // A name with no registered screen returns false.
        assertFalse(sm.showScreen("nothing"));
    }

    @Test
    void anExceptionFromAScreenShowsTheErrorScreenLineByLine() throws Exception {
        PetMIDlet m = Emu.boot();
        Probe p = new Probe("P", m.canvas);
        // The message holds a newline so the error screen has two lines to split.
        p.toThrow = new RuntimeException("first\nsecond");
        m.canvas.addScreen(p);
        m.canvas.showScreen("P");
        assertTrue(Emu.waitFor("ErrorAppState", 1000));
        // lines is private to MessageScreen, so it is read by reflection; the first line carries
        // the class name because showError passes the exception's toString.
        Field f = MessageScreen.class.getDeclaredField("lines");
        f.setAccessible(true);
        assertArrayEquals(new String[]{"java.lang.RuntimeException: first", "second"}, (String[]) f.get(Emu.screen()));
    }

    @Test
    void exitSavesTheSettingsThatTheNextStartReads() throws Exception {
        PetMIDlet m = Emu.boot();
        // Every saved value is set away from its default before destroyApp(true), which must write
        // them.
        Config.musicEnabled = true;
        Config.sfxEnabled = false;
        Config.muted = true;
        LevelProgress.recordFlag = true;
        LevelProgress.levelIndex = 3;
        Strings.defaultPlayerName = new StringBuffer("ola");
        Strings.defaultCity = new StringBuffer("lodz");
        LevelProgress.progressValues = new double[]{91.5, 102, 0, 0, 3.25};
        LevelProgress.lastSaveTime = 1234567L;
        m.destroyApp(true);
        // These overwrite the values again, so only SettingsStore.load can bring the saved ones
        // back.
        Config.musicEnabled = false;
        Config.sfxEnabled = true;
        Config.muted = false;
        LevelProgress.recordFlag = false;
        LevelProgress.levelIndex = 0;
        Strings.defaultPlayerName = new StringBuffer("x");
        LevelProgress.progressValues = new double[5];
        SettingsStore.load();
        assertTrue(Config.musicEnabled && !Config.sfxEnabled && Config.muted && LevelProgress.recordFlag);
        assertEquals(3, LevelProgress.levelIndex);
        // levelId was never set in this test; load is expected to derive it from levelIndex 3 as
        // 4.
        assertEquals(4, LevelProgress.levelId);
        assertEquals("ola,lodz", Strings.defaultPlayerName + "," + Strings.defaultCity);
        assertArrayEquals(new double[]{91.5, 102, 0, 0, 3.25}, LevelProgress.progressValues);
        assertEquals(1234567L, LevelProgress.lastSaveTime);
        // The statics are shared by every test in the JVM, so they go back to hill 0 and id 1 with
        // music off and sounds on.
        Config.musicEnabled = false;
        Config.sfxEnabled = true;
        Config.muted = false;
        LevelProgress.levelIndex = 0;
        LevelProgress.levelId = 1;
        LevelProgress.progressValues = new double[5];
    }

    @Test
    void everyTextTheGameShowsIsDrawnWithThePoolFont() throws Exception {
        Emu.boot();
        Settings s = Settings.getInstance();
        Graphics g = Image.createImage(240, 297).getGraphics();
        // Every public field of Strings is cast to StringBuffer, and the loop passes only if no
        // text makes drawWrapped throw.
        for (Field f : Strings.class.getFields()) {
            StringBuffer text = (StringBuffer) f.get(null);
            if (text.length() > 0) s.drawWrapped(g, 10, 10, 220, 297, 0, text, true);
        }
        s.drawText(g, 0, 0, new StringBuffer("best: 90.5 m"));
        boolean cursor = s.cursorVisible;
        // Moving lastBlinkTime 500 ms into the past makes the next drawLabelled call due to flip
        // cursorVisible.
        s.lastBlinkTime = System.currentTimeMillis() - 500;
        s.drawLabelled(g, 20, 20, 20, 40, Strings.nameLabel, new StringBuffer("ab"), true, 2, false);
        assertNotEquals(cursor, s.cursorVisible, "the edit cursor blinks");
    }

    @Test
    void wrappingBreaksAtSpacesNewlinesAndOverlongWords() throws Exception {
        Emu.boot();
        Settings s = Settings.getInstance();
        // Widths are given as textWidth(10), ten characters: "abc def" (7) fits one line, "abcdef
        // ghijk" (12) breaks at the space, each newline starts a line, and a 15-letter word with
        // no space is cut into two.
        int ten = s.textWidth(10);
        assertEquals(1, s.wrapLines(ten, 297, new StringBuffer("abc def"), false));
        assertEquals(2, s.wrapLines(ten, 297, new StringBuffer("abcdef ghijk"), false));
        assertEquals(3, s.wrapLines(ten, 297, new StringBuffer("ab\ncd\nef"), false));
        assertEquals(2, s.wrapLines(ten, 297, new StringBuffer("abcdefghijklmno"), false));
        // A width of 1 fits no glyph, so wrapping must throw rather than loop.
        assertThrows(RuntimeException.class, () -> s.wrapLines(1, 297, new StringBuffer("a"), false));
    }

    @Test
    void hexHasTwoDigitsForEveryByte() throws Exception {
        PetMIDlet m = Emu.boot();
        // Each byte is two lowercase digits: 10 gives 0a, and the negative bytes 0x80 and 0xff
        // give 80 and ff.
        assertEquals("000a7f80ff", m.toHexString(new byte[]{0, 10, 127, (byte) 0x80, (byte) 0xff}));
    }
}
