import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/*
 * Starts GameMIDlet in MicroEmulator, headless and in this JVM, and drives it as a phone's keys
 * would. Each test class runs in its own JVM (see the pom), so the game's statics start fresh.
 */
final class Phone {
    static Display display;
    static DisplayAccess access;

    private Phone() {
    }

    /** Starts the game and waits for the intro, then the main menu. */
    static void start() throws Exception {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "GameMIDlet"});
        display = Display.getDisplay(GameMIDlet.instance);
        access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        GameMIDlet.timer = 5;
        waitFor(() -> display.getCurrent() instanceof IntroScreen);
        waitFor(() -> GameCanvas.screenState == 2 && display.getCurrent() == GameCanvas.instance);
    }

    /** Presses and releases one key and waits until the game has handled it. */
    static void press(int key) throws InterruptedException {
        access.keyPressed(key);
        access.keyReleased(key);
        settle();
    }

    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            press(key);
        }
    }

    /** Waits until everything queued on the emulator's event thread so far has run. */
    static void settle() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        display.callSerially(done::countDown);
        done.await();
    }

    /** Waits until the given number of frames has been painted. */
    static void frames(int count) throws Exception {
        final int end = GameCanvas.tick + count;
        waitFor(() -> GameCanvas.tick >= end);
    }

    /** Polls the condition once a millisecond, for at most 20 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
    }
}
