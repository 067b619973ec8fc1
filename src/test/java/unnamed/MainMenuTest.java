/*
 * Drives the main menu with key taps in a MIDlet booted afresh for each test: new game and
 * continue, nickname editing, settings toggles, help scrolling, credits, exit, hill unlocking and
 * edit length limits. Before each boot the hill, the bests and the names are set to known values,
 * then the splash is skipped. Key sequences count on the order of items on each page, and tests
 * read the items and the hint through MainMenu's fields.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import javax.microedition.midlet.MIDlet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import root.PetMIDlet;

/** The main menu's pages, driven by keys in the booted MIDlet. */
class MainMenuTest {

    /**
     * Key codes as the emulator hands them to keyPressed.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, BACK = -7, DEL = 8;

    MainMenu menu;

    @BeforeEach
    void start() throws Exception {
        // Set before the boot so values left by an earlier test do not reach this menu.
        LevelProgress.progressValues = new double[5];
        LevelProgress.levelIndex = 0;
        LevelProgress.levelId = 1;
        Strings.defaultPlayerName = new StringBuffer("player1");
        Strings.defaultCity = new StringBuffer("zakopane");
        Emu.boot();
        Emu.tap(FIRE); // skips the splash
        assertTrue(Emu.waitFor("MainMenu", 5000));
        menu = (MainMenu) Emu.screen();
    }

    @AfterEach
    void stop() {
        Emu.shutdown();
    }

    static void keys(int... codes) throws InterruptedException {
        // Only tap's own 60 ms pauses separate the keys.
        for (int c : codes) Emu.tap(c);
    }

    static void type(String s) throws InterruptedException {
        // Each character is tapped with its own char code as the key code.
        for (char c : s.toCharArray()) Emu.tap(c);
    }

    TextItem item(int i) {
        return menu.menu.items[i];
    }

    @Test
    void newGameStartsTheChosenHillAndContinueGoesBackWithoutReset() throws Exception {
        // With no distance yet the first item is New game rather than Continue.
        assertSame(Strings.newGameLabel, item(0).text, "no continue before a jump");
        // 90 on hill 1 opens hill 2, so FIRE, DOWN, FIRE starts the second hill: levelIndex 1,
        // levelId 2.
        LevelProgress.progressValues[0] = 90;
        keys(FIRE, DOWN, FIRE);
        assertTrue(Emu.waitFor("Game", 5000));
        assertEquals(1, LevelProgress.levelIndex);
        assertEquals(2, LevelProgress.levelId);
        // The game screen clears resetRequested once it has reloaded the level.
        assertFalse(PetMIDlet.midlet.canvas.resetRequested, "the game took the reset");
        GameState game = ((VoxelRenderer) Emu.screen()).game;
        // The score marks this run; after BACK the first item reads Continue, and FIRE must return
        // to the same GameState with score 7.
        game.score = 7;

        keys(BACK);
        assertTrue(Emu.waitFor("MainMenu", 2000));
        assertSame(Strings.continueLabel, item(0).text);
        keys(FIRE);
        assertTrue(Emu.waitFor("Game", 2000));
        assertEquals(7, game.score, "continue keeps the jump");
    }

    @Test
    void editNickSavesNameAndCity() throws Exception {
        // The nick page is the second item; FIRE starts editing the name, x is appended to
        // player1, FIRE ends the edit, and the same steps add y to the city before DOWN, FIRE
        // saves.
        keys(DOWN, FIRE, FIRE);
        type("x");
        keys(FIRE, DOWN, FIRE);
        type("y");
        keys(FIRE, DOWN, FIRE);
        assertEquals(0, menu.page, "save goes back to the main page");
        assertEquals("player1x", Strings.defaultPlayerName.toString());
        assertEquals("zakopaney", Strings.defaultCity.toString());
        Strings.defaultPlayerName = new StringBuffer("other");
        // load reading the name back shows the save reached the record store.
        SettingsStore.load();
        assertEquals("player1x", Strings.defaultPlayerName.toString(), "saved to the record store");
    }

    @Test
    void settingsToggleMusicVibrationsAndDetails() throws Exception {
        Config.musicEnabled = false;
        Config.sfxEnabled = true;
        Config.highQuality = false;
        // currentId is private to Config, read by reflection to see which music is playing.
        Field playing = Config.class.getDeclaredField("currentId");
        playing.setAccessible(true);
        // Settings is the third item; the second FIRE toggles music on.
        keys(DOWN, DOWN, FIRE, FIRE);
        assertTrue(Config.musicEnabled);
        assertSame(PetMIDlet.music, playing.get(null), "music plays");
        assertSame(Strings.onLabel, item(0).valueText);
        // DOWN, FIRE turns vibrations (sfxEnabled) off, then DOWN, FIRE switches details to high.
        keys(DOWN, FIRE, DOWN, FIRE);
        assertFalse(Config.sfxEnabled);
        assertTrue(Config.highQuality);
        assertSame(Strings.highLabel, item(2).valueText);
        // Back up to the music item, FIRE turns it off and clears currentId.
        keys(UP, UP, FIRE);
        assertFalse(Config.musicEnabled);
        assertNull(playing.get(null), "music stopped");
    }

    @Test
    void helpScrollsBetweenTopAndLastLine() throws Exception {
        // Help is the fourth item; 267 less the arrow's height is the lowest the text block may
        // reach.
        keys(DOWN, DOWN, DOWN, FIRE);
        TextItem help = item(0);
        assertSame(Strings.helpText, help.text);
        assertTrue(help.lineCount > help.visibleCount, "the text is longer than the page");
        assertTrue(help.originY + help.height <= 267 - MenuRenderer.arrowImage.getHeight(), "lines end above the arrow");
        // UP at the top stays at 0; nextFrame lets the loop apply the keys before the check.
        keys(UP);
        Emu.nextFrame(500);
        assertEquals(0, help.scrollOffset);
        // lineCount DOWN taps are more than enough, and scrolling stops at lineCount -
        // visibleCount: 20 lines with 8 visible stop at 12, and one UP gives 11.
        for (int i = 0; i < help.lineCount; i++) keys(DOWN);
        Emu.nextFrame(500);
        assertEquals(help.lineCount - help.visibleCount, help.scrollOffset);
        keys(UP);
        Emu.nextFrame(500);
        assertEquals(help.lineCount - help.visibleCount - 1, help.scrollOffset);
        // Still on MainMenu means no drawing error sent the loop to the error screen.
        assertEquals("MainMenu", Emu.screen().name, "every line draws");
    }

    @Test
    void helpShorterThanThePageStaysAtTheTop() throws Exception {
        StringBuffer old = Strings.helpText;
        Strings.helpText = new StringBuffer("wait for wind");
        try {
            keys(DOWN, DOWN, DOWN, FIRE);
            TextItem help = item(0);
            // Text shorter than the page must keep scrollOffset at 0 on every frame.
            assertTrue(help.lineCount < help.visibleCount);
            for (int i = 0; i < 4; i++) {
                Emu.nextFrame(500);
                assertEquals(0, help.scrollOffset, "frame " + i);
            }
        } finally {
            Strings.helpText = old;
        }
    }

    @Test
    void aboutShowsTheCredits() throws Exception {
        // About is the sixth item, and BACK returns to the main page, page 0.
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertSame(Strings.creditsText, item(0).text);
        assertEquals(1, item(0).type);
        Emu.nextFrame(500);
        assertEquals("MainMenu", Emu.screen().name, "every character draws");
        keys(BACK);
        assertEquals(0, menu.page);
    }

    @Test
    void exitSavesAndEnds() throws Exception {
        Strings.defaultCity = new StringBuffer("leaving");
        // Exit is the seventh item; it must save the city and end the MIDlet, so the emulator's
        // current MIDlet is no longer PetMIDlet.midlet.
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        Strings.defaultCity = new StringBuffer("other");
        SettingsStore.load();
        assertEquals("leaving", Strings.defaultCity.toString());
        MIDlet current = MIDletBridge.getCurrentMIDlet();
        assertNotSame(PetMIDlet.midlet, current);
    }

    @Test
    void eachHillOpensOnceTheBestOnTheHillBeforeReachesItsKPoint() throws Exception {
        // Each hill opens from the best on the hill before: 89.9 is short of 90 for hill 2, 119.9
        // short of 120 for hill 4, and 185 on hill 4 meets exactly 185 for hill 5.
        LevelProgress.progressValues = new double[]{89.9, 100, 119.9, 185, 0};
        keys(FIRE, DOWN, FIRE);
        assertSame(Strings.unlockHint, menu.hintItem.caption, "hill 2 needs 90 on hill 1");
        keys(DOWN, DOWN, FIRE);
        assertSame(Strings.unlockHint, menu.hintItem.caption, "hill 4 needs 120 on hill 3");
        assertEquals("MainMenu", Emu.screen().name);
        // Choosing a locked hill shows unlockHint, stays on the menu and leaves levelIndex at 0.
        assertEquals(0, LevelProgress.levelIndex);
        keys(DOWN, FIRE);
        assertTrue(Emu.waitFor("Game", 5000), "hill 5 opens at exactly 185 on hill 4");
        assertEquals(4, LevelProgress.levelIndex);
        assertEquals(5, LevelProgress.levelId);
    }

    @Test
    void editsStayBetweenTheMinimumAndMaximumLengths() throws Exception {
        int maxCity = TextInputConfig.maxCityLength;
        // The city maximum is lowered to 9 and restored in finally, since the field is a shared
        // static.
        TextInputConfig.maxCityLength = 9;
        try {
            Strings.defaultPlayerName = new StringBuffer("abcdefghij");
            keys(DOWN, FIRE, FIRE);
            // valueText is the buffer being edited, so it follows every edit.
            StringBuffer name = item(1).valueText;
            type("k");
            assertEquals("abcdefghij", name.toString());
            assertSame(TextInputConfig.maxNameHint, menu.hintItem.caption);
            // Ten characters less seven deletes leave three, which clears the maximum hint.
            for (int i = 0; i < 7; i++) keys(DEL);
            assertNull(menu.hintItem.caption);
            // Neither # nor A is taken, so the name stays at three characters, the minimum, and
            // DEL is refused with minNameHint.
            type("#A");
            keys(DEL);
            assertEquals("abc", name.toString(), "characters outside allowedChars are not taken");
            assertSame(TextInputConfig.minNameHint, menu.hintItem.caption);

            keys(FIRE, DOWN, FIRE);
            // zakopane (8) plus s reaches the maximum 9, so 5 is refused and maxCityHint shows.
            type("s5");
            assertEquals("zakopanes", item(2).valueText.toString(), "the city has its own maximum");
            assertSame(TextInputConfig.maxCityHint, menu.hintItem.caption);
        } finally {
            TextInputConfig.maxCityLength = maxCity;
        }
    }
}
