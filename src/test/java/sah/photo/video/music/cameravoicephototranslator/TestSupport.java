package sah.photo.video.music.cameravoicephototranslator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;

/**
 * Shared test steps: starts the stand-in server (stubs/server) on the loopback port that
 * translate.url names, and waits for background work while running the main looper.
 */
final class TestSupport {
    interface Condition {
        boolean met();
    }

    static synchronized void startServer() throws Exception {
        int port = URI.create(System.getProperty("translate.url")).getPort();
        if (reachable(port)) {
            return;
        }
        final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/StubServer.java", String.valueOf(port)).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 200 && !reachable(port); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean reachable(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
