/*
 * Plays the game through the Emu emulator and checks its ranking traffic. Each test sets the JVM's
 * HTTP proxy properties to a local port, so the game's requests reach either a test HttpServer or
 * a port with no listener. jumpOnHill2 boots the game and starts a jump, endMenu builds on it to
 * reach the end menu, and until polls for results that arrive on other threads. Emu and
 * LevelProgress hold static state, which stop resets after every test so that tests don't see each
 * other's progress or proxy.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import framework.MIDletTemplate;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 5: send result, a failed post, online results; ranking.example is reached through the proxy settings. */
class RankingTest {

    @AfterEach
    void stop() {
        Emu.shutdown();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        LevelProgress.levelIndex = 0;
        LevelProgress.levelId = 1;
        // Five entries, the same length jumpOnHill2 writes, all zero as in a fresh start.
        LevelProgress.progressValues = new double[5];
    }

    private static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // System properties hold strings, hence the concatenation with an empty string.
        System.setProperty("http.proxyPort", "" + port);
    }

    /** Waits up to ms for the condition: keys reach the game through the emulator's event queue. */
    private static boolean until(long ms, BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms, so 2000 ms gives about 100 checks; the final check after the loop
        // still returns true if the condition became true during the last sleep.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** Boots, and through the main menu starts a jump on the second hill (opened by a best of 95 m on the first). */
    private static VoxelRenderer jumpOnHill2() throws Exception {
        Emu.boot();
        Emu.tap(-5);
        assertTrue(Emu.waitFor("MainMenu", 1000));
        // Written after MainMenu appears and before the hill is picked, so the hill choice sees
        // the new best.
        LevelProgress.progressValues = new double[]{95, 0, 0, 0, 0};
        Emu.tap(-5);
        Emu.tap(-2);
        Emu.tap(-5);
        assertTrue(Emu.waitFor("Game", 1000));
        return (VoxelRenderer) Emu.screen();
    }

    /** Leaves the gate and misses the take-off; the fallen skier's fire opens the end menu, on send result. */
    private static VoxelRenderer endMenu() throws Exception {
        VoxelRenderer vr = jumpOnHill2();
        Emu.tap(-5);
        assertTrue(until(20000, () -> vr.game.crashed));
        Emu.tap(-5);
        assertTrue(until(2000, () -> vr.game.menuOpen));
        Emu.tap(-2);
        return vr;
    }

    @Test
    void sendResultPostsTheEncryptedRecordOnceAndHidesItself() throws Exception {
        LinkedBlockingQueue<byte[]> bodies = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back when setting the proxy.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/addScore", ex -> {
            bodies.add(ex.getRequestBody().readAllBytes());
            // A length of -1 sends the 200 with no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            proxy(server.getAddress().getPort());
            VoxelRenderer vr = endMenu();
            Emu.tap(-5);
            // Returns null if nothing is posted within 5 s, which then fails the array comparison.
            byte[] body = bodies.poll(5, TimeUnit.SECONDS);
            // The leading 2 matches the hill chosen in jumpOnHill2.
            String record = "2," + Strings.defaultPlayerName + "," + Strings.defaultCity + "," + vr.game.score + ",1";
            // This relies on Cipher giving the same bytes for the same key and input, so only an
            // exact record passes.
            assertArrayEquals(new Cipher("ENCRYPTION_KEY_PLACEHOLDER".getBytes()).encrypt(record.getBytes()), body);
            // The menu is private, so reflection reads it to check item 3.
            Field f = VoxelRenderer.class.getDeclaredField("menu");
            f.setAccessible(true);
            Menu menu = (Menu) f.get(vr);
            assertTrue(until(2000, () -> !menu.getItem(3).visible), "send result is hidden once sent");
            Emu.tap(-5);
            // A second tap must produce no further post within a second.
            assertNull(bodies.poll(1000, TimeUnit.MILLISECONDS), "one post a jump");
        } finally {
            server.stop(0);
        }
    }

    @Test
    void aFailedPostIsPrintedAndTheGameGoesOn() throws Exception {
        // The socket is closed when the try ends, so the port most likely has no listener and the
        // connect fails with ConnectException.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxy(closed.getLocalPort());
        }
        VoxelRenderer vr = endMenu();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            Emu.tap(-5);
            // The result is ignored; the assert below checks it and prints the captured output if
            // it fails.
            until(3000, () -> out.toString().contains("problem w send data"));
        } finally {
            // Restored in finally so that output from later tests is not captured.
            System.setOut(old);
        }
        assertTrue(out.toString().contains("problem w send data: java.net.ConnectException"), out.toString());
        Emu.tap(-1);
        Emu.tap(-5);
        assertTrue(until(2000, () -> !vr.game.menuOpen && vr.game.atTakeoff), "restart leads to a new jump");
        // The restart reuses the same renderer rather than opening a new screen.
        assertSame(vr, Emu.screen());
    }

    @Test
    void onlineResultsOpensTheRankingPageOfTheChosenHill() throws Exception {
        jumpOnHill2();
        Emu.tap(-7);
        assertTrue(Emu.waitFor("MainMenu", 1000));
        for (int i = 0; i < 5; i++) {
            Emu.tap(-2);
        }
        // The emulator fills this list from another thread; clearing it under its lock leaves only
        // requests from the next tap.
        synchronized (Emu.platformRequests) {
            Emu.platformRequests.clear();
        }
        Emu.tap(-5);
        until(2000, () -> !Emu.platformRequests.isEmpty());
        // Hill 2, chosen in jumpOnHill2, is still selected, so the URL ends in skiJump=2.
        assertEquals(List.of(MIDletTemplate.rankingUrl + "skiJump=2"), Emu.platformRequests);
    }
}
