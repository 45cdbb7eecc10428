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

    static GameScreen game() {
        return GameCanvas.instance.game;
    }

    /**
     * From the main menu: new game, casual (or lucky) mode, the first character; waits until the
     * hands are dealt and the table waits for the player: the tile exchange (phase 1) or, in lucky
     * mode, the dice guess (phase 24).
     */
    static void newGame(boolean lucky) throws Exception {
        press(53);
        if (lucky) {
            press(50);
        }
        press(53, 53);
        waitFor(() -> GameCanvas.screenState == 7 && (game().phase == 1 || game().phase == 24));
    }

    /** Runs the action on the emulator's event thread, between two frames, and waits for it. */
    static void onGameThread(Callable<?> action) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final Object[] failure = new Object[1];
        display.callSerially(() -> {
            try {
                action.call();
            } catch (Throwable e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        done.await();
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        }
        if (failure[0] != null) {
            throw (Exception) failure[0];
        }
    }

    /** Sets a seat's concealed tiles: counts per suit, each given as tile indexes 0-33. */
    static void setHand(Hand hand, int... tiles) {
        hand.firstSuit = new int[9];
        hand.secondSuit = new int[9];
        hand.thirdSuit = new int[9];
        hand.honors = new int[7];
        for (int tile : tiles) {
            if (tile < 9) {
                hand.firstSuit[tile]++;
            } else if (tile < 18) {
                hand.secondSuit[tile - 9]++;
            } else if (tile < 27) {
                hand.thirdSuit[tile - 18]++;
            } else {
                hand.honors[tile - 27]++;
            }
        }
    }

    /** Calls one of GameScreen's own methods, private ones too. */
    static Object call(String name, Object... args) throws Exception {
        for (java.lang.reflect.Method method : GameScreen.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(game(), args);
            }
        }
        throw new NoSuchMethodException(name);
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
