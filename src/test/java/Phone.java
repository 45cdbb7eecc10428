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
        long end = System.currentTimeMillis() + 20000;
        while (!(display.getCurrent() instanceof IntroScreen)) {
            assertTrue("no intro", System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
        while (!(GameCanvas.screenState == 2 && display.getCurrent() == GameCanvas.instance)) {
            assertTrue("no main menu", System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
        // From here the test paints the frames itself, so that only one thread posts to the
        // emulator's event queue: the game's own loop sleeps.
        GameMIDlet.timer = Integer.MAX_VALUE;
        Thread.sleep(50);
    }

    /** Presses and releases one key, waits until the game has handled it, then paints a frame. */
    static void press(int key) throws Exception {
        access.keyPressed(key);
        access.keyReleased(key);
        frames(1);
    }

    static void press(int... keys) throws Exception {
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

    /**
     * At the activation prompt: switches the billing stand-in to paid, which only test code may
     * do, and activates the game, so that play goes on past the first hand.
     */
    static void activatePaid() throws Exception {
        assertTrue(GameCanvas.screenState == 21);
        BillingService.paid = true;
        press(-6);
        waitFor(() -> GameCanvas.screenState == 22);
        press(-7);
    }

    /** Deals a fresh hand at the same table, as the result screen does, and waits for phase 1. */
    static void dealAgain() throws Exception {
        onGameThread(() -> {
            game().resetBoard(game().bankerSeat);
            game().setPending(15, 0);
            return null;
        });
        waitFor(() -> game().phase == 1);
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

    /** Waits, without painting, until the MIDlet has ended and MicroEmulator has taken the display back. */
    static void waitForExit() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (org.microemu.MIDletBridge.getCurrentMIDlet() == GameMIDlet.instance) {
            assertTrue("still running", System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
    }

    /** Paints the given number of frames, each a tick and a paint of the game. */
    static void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            GameCanvas.instance.repaint();
            GameCanvas.instance.serviceRepaints();
        }
        settle();
    }

    /** Paints frames until the condition holds, for at most 5000 frames. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 5000);
            frames(1);
        }
    }
}
