/*
 * Tests the jump in two ways: start and keys drive the live Game screen through the emulator,
 * while run steps a separate GameState by hand with a fixed random source, so its distances repeat
 * exactly and can be compared. The MIDlet is booted once for the whole class. run leaves the
 * frames of take-off and touch-down in the statics takeOff and touchDown, and several tests feed
 * those into later run calls, so a run that sets them must come before they are read.
 * LevelProgress and Config are shared statics, and tests that change them put them back.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import root.PetMIDlet;

class JumpTest {
    static PetMIDlet m;
    /**
     * The Game screen from the first start(0); run only hands it to new GameState objects as their
     * renderer.
     */
    static VoxelRenderer r;
    /**
     * Overwritten by every run call, so each test reads them right after the run they describe.
     */
    static int takeOff, touchDown;

    @BeforeAll static void boot() throws Exception { m = Emu.boot(); assertTrue(Emu.waitFor("MainMenu", 5000)); r = start(0); }
    @AfterAll static void stop() { Emu.shutdown(); }

    /** What choosing a hill does: a fresh jump on it. */
    static VoxelRenderer start(int hill) {
        // Holding the canvas monitor, which the loop and key handlers also take, keeps a frame
        // from running between setting the hill, the reset request and the screen switch.
        synchronized (m.canvas) {
            LevelProgress.levelIndex = hill;
            // levelId is always levelIndex plus one here, as SettingsStore.load also derives it.
            LevelProgress.levelId = hill + 1;
            m.canvas.resetRequested = true;
            m.canvas.showScreen("Game");
            // The screen named "Game" is a VoxelRenderer, whose game field holds the live
            // GameState.
            return (VoxelRenderer) Emu.screen();
        }
    }

    static void until(BooleanSupplier c) throws InterruptedException {
        // Up to 1000 checks 20 ms apart, about 20 s, then one final assertion so a timeout fails.
        for (int i = 0; i < 1000 && !c.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(c.getAsBoolean());
    }

    /** Taps the keys with a pause after each, so that no tap counts as a held key. */
    static void keys(int... codes) throws InterruptedException {
        for (int c : codes) { Emu.tap(c); Thread.sleep(100); }
    }

    static boolean has(BufferedImage f, int rgb) {
        // The alpha byte is masked off so only the RGB value is compared.
        for (int y = 0; y < f.getHeight(); y++) for (int x = 0; x < f.getWidth(); x++) if ((f.getRGB(x, y) & 0xFFFFFF) == rgb) return true;
        return false;
    }

    /** Ends the live run in a crash and opens the end menu with fire. */
    static GameState crashed(int score) throws InterruptedException {
        GameState g = start(0).game;
        // Under the canvas lock the live run is forced into a crash at 87.34 with the given score,
        // before the loop sees a half-set state.
        synchronized (m.canvas) { g.atTakeoff = false; g.crashed = true; g.distance = 87.34; g.score = score; }
        keys(-5);
        until(() -> g.menuOpen);
        // Two taps of the up code (-1, UP in MainMenuTest) move the end menu's selection before
        // the caller's own keys.
        keys(-1, -1);
        return g;
    }

    /** Steps a jump on its own in calm, steady air: fire from frame fire on (in the take-off zone), land at frame land. */
    static GameState run(int hill, int wind, int fire, int land, boolean leanForward) {
        // This GameState belongs to no screen, so the loop never steps it; only this method calls
        // step.
        GameState g = new GameState(r, m);
        // nextInt(101) returns wind + 50, so wind from -50 to 50 maps onto 0 to 100 with 0 in the
        // middle at 50; any other nextInt(n) returns n / 2, the middle of its range.
        g.random = new Random() { public int nextInt(int n) { return n == 101 ? wind + 50 : n / 2; } };
        LevelProgress.levelIndex = hill;
        g.startLevel(hill + 1);
        g.reset();
        g.rightPressed = leanForward;
        g.jumpRequested = true;
        g.jumpSpeed = 30;
        // Steps until the jumper is neither at the take-off nor airborne and has covered some
        // distance, capped at 3000 frames.
        for (int f = 0; f < 3000 && (g.atTakeoff || g.airborne || g.distance == 0); f++) {
            // fire 9999 never fires, so the jumper leaves the edge unaided; fire 0 fires at the
            // first frame past minDistance.
            g.isCharging = f >= fire && g.segmentIndex > g.minDistance;
            // land -1 never matches, so only the ground ends the flight; a frame number marks the
            // landing in that frame if still airborne.
            if (f == land && g.airborne) g.landed = true;
            // Comparing airborne before and after each step records the frame of each change.
            boolean was = g.airborne;
            g.step();
            if (!was && g.airborne) takeOff = f;
            if (was && !g.airborne) touchDown = f;
        }
        return g;
    }

    @Test void jumpShowsTheHillAndACrashEndsIt() throws Exception {
        VoxelRenderer v = start(1);
        GameState g = v.game;
        // The second frame is the one drawn with hill 1 loaded; one of the three colours checked
        // is the screen's menuBarColor.
        Emu.nextFrame(1000);
        BufferedImage f = Emu.nextFrame(1000);
        assertTrue(has(f, 0xD01010) && has(f, 0xE8F0F8) && has(f, v.menuBarColor & 0xFFFFFF));
        keys(-5);
        // Fire is held only once the run is fast and a few segments into the take-off zone, and
        // the flight ends with no landing input, so it must crash with the screen shaking.
        until(() -> g.speed > 30 && g.segmentIndex > g.minDistance + 4);
        Emu.press(-5);
        until(() -> g.airborne);
        Emu.release(-5);
        until(() -> !g.airborne);
        assertTrue(g.crashed && g.distance > 0 && v.shaking);
        until(() -> !v.shaking);
        // After the shaking the top-left pixel is black.
        assertEquals(0, Emu.nextFrame(1000).getRGB(3, 3) & 0xFFFFFF);
        keys(-5);
        until(() -> g.menuOpen);
    }

    @Test void endMenuRestartsOrLeaves() throws Exception {
        GameState g = crashed(0);
        // The first sequence must restart at the take-off with the menu closed; the second must
        // leave to the main menu.
        keys(-2, -1, -6);
        until(() -> g.atTakeoff && !g.menuOpen);
        crashed(0);
        keys(-2, 56, 53);
        assertTrue(Emu.waitFor("MainMenu", 1000));
    }

    @Test void pauseStopsAndContinueKeepsTheRun() throws Exception {
        VoxelRenderer v = start(0);
        GameState g = v.game;
        keys(-5);
        until(() -> g.segmentIndex > 10);
        // The same code pauses and, pressed again, continues.
        keys(42);
        until(() -> g.paused);
        // While paused, neither the segment nor the renderer's worldXOffset moves in 300 ms.
        int at = g.segmentIndex, wx = v.worldXOffset;
        Thread.sleep(300);
        assertEquals(at, g.segmentIndex);
        assertEquals(wx, v.worldXOffset);
        keys(42);
        until(() -> g.segmentIndex > at);
        // BACK leaves without a reset, so showing "Game" again keeps the same heightMap array and
        // the position already reached.
        keys(-7);
        assertTrue(Emu.waitFor("MainMenu", 1000));
        byte[] map = v.heightMap;
        int left = g.segmentIndex;
        m.canvas.showScreen("Game");
        assertSame(map, v.heightMap);
        assertTrue(g.segmentIndex >= left && !g.atTakeoff);
    }

    @Test void eachHillHasItsSkyAndStartAndDetailsSwitchTheSampling() throws Exception {
        // Expected cameraAngle per hill index; hills 0 and 3 share a sky colour, so five hills
        // give four distinct ones.
        int[] angles = {90, 70, -35, 35, -15}, sky = new int[5];
        for (int h = 0; h < 5; h++) {
            VoxelRenderer v = start(h);
            assertEquals(angles[h], v.cameraAngle);
            sky[h] = v.menuBarColor;
        }
        assertEquals(sky[0], sky[3]);
        assertEquals(4, Arrays.stream(sky).distinct().count());
        int[][] frames = new int[2][];
        for (int q = 0; q < 2; q++) {
            Config.highQuality = q == 1;
            VoxelRenderer v = start(2);
            Emu.nextFrame(1000);
            Emu.nextFrame(1000);
            // frameBuffer is cloned under the canvas lock so the loop does not draw into it during
            // the copy.
            synchronized (m.canvas) { frames[q] = v.frameBuffer.clone(); }
        }
        Config.highQuality = false;
        assertFalse(Arrays.equals(frames[0], frames[1]));
    }

    @Test void takeOffNearerTheEdgeFliesFurther() {
        for (int hill : new int[]{0, 4}) {
            // missed never fires; its takeOff frame is where the ramp ends, so firing from edge -
            // 1 is the latest and from 0 the earliest take-off.
            GameState missed = run(hill, 0, 9999, -1, false);
            int edge = takeOff;
            double late = run(hill, 0, edge - 1, -1, false).distance;
            double early = run(hill, 0, 0, -1, false).distance;
            assertTrue(late > early && early > missed.distance, late + " " + early + " " + missed.distance);
            // hill / 4 picks 90 for hill 0 and 200 for hill 4; the late jump must land within 20
            // of it.
            assertEquals(new int[]{90, 200}[hill / 4], late, 20);
        }
    }

    @Test void windAndLeaningOutOfTheGreenChangeTheFlight() {
        double calm = run(0, 0, 0, -1, false).distance;
        // A tailwind of 50 must fly further than calm, a headwind of 50 shorter, and leaning
        // forward the whole flight shorter.
        assertTrue(run(0, 50, 0, -1, false).distance > calm);
        assertTrue(run(0, -50, 0, -1, false).distance < calm);
        assertTrue(run(0, 0, 0, -1, true).distance < calm);
    }

    @Test void landingNearTheGroundStandsOtherwiseItIsAFall() {
        // With no landing input the jump ends in a crash that scores 0; touchDown of that run is
        // where the ground was reached.
        GameState fall = run(0, 0, 0, -1, false);
        assertTrue(fall.crashed);
        assertEquals(0, fall.score);
        int up = takeOff, down = touchDown;
        // Landing two frames before that touch-down stands, and the score is the whole metres, so
        // 91.7 would score 91.
        GameState ok = run(0, 0, 0, down - 2, false);
        assertTrue(ok.landed && !ok.crashed);
        assertEquals((int) ok.distance, ok.score);
        assertTrue(run(0, 0, 0, down - 12, false).distance < ok.distance, "landing early costs distance");
        // Landing halfway through the flight, far from the ground, is a fall.
        assertTrue(run(0, 0, 0, (up + down) / 2, false).crashed);
    }

    @Test void bestDistanceIsKeptPerHillAndSaved() {
        // The first run only sets touchDown for hill 1; the landed run after it records its
        // distance at index 1.
        Arrays.fill(LevelProgress.progressValues, 0);
        run(1, 0, 0, -1, false);
        GameState best = run(1, 0, 0, touchDown - 2, false);
        assertEquals(best.distance, LevelProgress.progressValues[1]);
        // An unaided jump landed at its own touch-down and a late-firing tailwind fall must both
        // leave the best of hill 1 as it was, and hill 0 at 0.
        run(1, 0, 9999, -1, false);
        assertTrue(run(1, 0, 9999, touchDown - 2, false).landed);
        run(1, 50, touchDown, -1, false);
        assertEquals(best.distance, LevelProgress.progressValues[1]);
        assertEquals(0, LevelProgress.progressValues[0]);
        // A save and load round trip must bring back the best that was cleared in between.
        SettingsStore.save();
        LevelProgress.progressValues[1] = 0;
        SettingsStore.load();
        assertEquals(best.distance, LevelProgress.progressValues[1]);
    }
}
