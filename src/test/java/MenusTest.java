/*
 * Walks the main menu's settings, help and about screens, the dialogue option's effect on an
 * action, and, during a normal game, the pause menu with its return-and-save path and the screen
 * shown while the canvas is hidden. Methods run in name order: a to c start from the main menu, d
 * starts the game that e and f go on with.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/* J2 settings, J3 help, J4 about from the main menu; J9 pause and J11 hide and show during play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
    @BeforeClass
    public static void menu() throws Exception {
        Phone.start();
    }

    /**
     * Must be called on the main menu; key 6 steps selection until it equals row, then key 5 opens
     * it.
     */
    static void menuRow(int row) throws Exception {
        assertEquals(2, GameCanvas.screenState);
        while (GameCanvas.selection != row) {
            Phone.press(54);
        }
        Phone.press(53);
    }

    @Test
    public void a_settingsToggleTheDialogueAndBackReturns() throws Exception {
        menuRow(2);
        assertEquals(4, GameCanvas.screenState);
        // option starts at 0; key 6 sets it to 1 and key 4 back to 0.
        assertEquals(0, GameCanvas.option);
        Phone.press(54);
        assertEquals(1, GameCanvas.option);
        Phone.press(52);
        assertEquals(0, GameCanvas.option);
        Phone.press(-7);
        assertEquals(2, GameCanvas.screenState);
    }

    @Test
    public void b_helpPagesAndTheFifteenSpecialHands() throws Exception {
        menuRow(3);
        assertEquals(5, GameCanvas.screenState);
        // The help cursor goes to 1 with key 6, and key 4 twice stops at 0 without wrapping.
        Phone.press(54);
        assertEquals(1, GameCanvas.cursor);
        Phone.press(52, 52);
        assertEquals(0, GameCanvas.cursor);
        // In the list opened by key 5, key 4 wraps from 0 to 14 and key 6 from 14 to 0, fifteen
        // entries.
        Phone.press(53);
        Phone.press(52);
        assertEquals(14, GameCanvas.cursor);
        Phone.press(54);
        assertEquals(0, GameCanvas.cursor);
        Phone.frames(5);
        // After five frames textScroll has gone below 0.
        assertTrue(Phone.game().textScroll < 0);
        Phone.press(-7);
        assertEquals(2, GameCanvas.screenState);
    }

    @Test
    public void c_aboutScrollsTheCreditsAndBackReturns() throws Exception {
        menuRow(4);
        assertEquals(6, GameCanvas.screenState);
        // creditsOffset grows with each frame painted.
        int offset = GameCanvas.creditsOffset;
        Phone.frames(3);
        assertTrue(GameCanvas.creditsOffset > offset);
        Phone.press(-7);
        assertEquals(2, GameCanvas.screenState);
    }

    @Test
    public void d_dialogueOnShowsSpeechOffShowsTheEffect() throws Exception {
        Phone.newGame(false);
        GameScreen game = Phone.game();
        GameCanvas.option = 1;
        // With option 1, handleAction(2, 5, 1) starts no animation; with option 0 it sets
        // animTimer to 10.
        Phone.onGameThread(() -> Phone.call("handleAction", 2, 5, 1));
        assertEquals(0, game.animTimer);
        GameCanvas.option = 0;
        Phone.onGameThread(() -> Phone.call("handleAction", 2, 5, 1));
        assertEquals(10, game.animTimer);
        // Once animTimer has counted down, label holds one of the boastPhrases.
        Phone.waitFor(() -> game.animTimer < 9);
        assertNotNull(game.label);
        boolean spoken = false;
        for (String phrase : game.boastPhrases) {
            spoken |= phrase.equals(game.label);
        }
        assertTrue(spoken);
    }

    @Test
    public void e_pauseMenuThenBackToTheMainMenuSaves() throws Exception {
        Phone.press(53);
        HandTest.untilPlayersTurn();
        Phone.press(-6);
        assertEquals(3, GameCanvas.screenState);
        // Pausing leaves the frame interval at 100; at Integer.MAX_VALUE the loop's next sleep
        // lasts so long that from then on frames come only from the key presses.
        assertEquals(100, GameMIDlet.timer);
        GameMIDlet.timer = Integer.MAX_VALUE;
        Phone.press(53);
        assertEquals(7, GameCanvas.screenState);
        // From pause, key 8 and 5 open settings, 4; the right soft key goes back to pause, 3; the
        // same path leads to help, 5, and about, 6.
        Phone.press(-6, 56, 53);
        assertEquals(4, GameCanvas.screenState);
        Phone.press(-7);
        assertEquals(3, GameCanvas.screenState);
        Phone.press(56, 56, 53);
        assertEquals(5, GameCanvas.screenState);
        Phone.press(-7, 56, 56, 56, 53);
        assertEquals(6, GameCanvas.screenState);
        // Keys 2 and 5 on the return row set confirmReturn; the right soft key clears it, and the
        // left soft key confirms, landing on the menu with save record 1 written.
        Phone.press(-7, 50, 53);
        assertTrue(GameCanvas.confirmReturn);
        Phone.press(-7);
        assertFalse(GameCanvas.confirmReturn);
        Phone.press(50, 53, -6);
        assertEquals(2, GameCanvas.screenState);
        RecordStore store = RecordStore.openRecordStore("save", false);
        assertTrue(store.getRecord(1).length > 0);
        store.closeRecordStore();
    }

    @Test
    public void f_hiddenDuringPlayWaitsForAnyKey() throws Exception {
        // Key 5 three times starts a new game from the main menu.
        Phone.press(53, 53, 53);
        Phone.waitFor(() -> GameCanvas.screenState == 7 && Phone.game().phase == 1);
        // Showing another Displayable hides the canvas, which switches to screen 9; once shown
        // again, key # returns to the table, 7.
        Phone.display.setCurrent(new Form("call"));
        Phone.waitFor(() -> GameCanvas.screenState == 9);
        Phone.display.setCurrent(GameCanvas.instance);
        Phone.waitFor(() -> Phone.display.getCurrent() == GameCanvas.instance);
        Phone.press(35);
        assertEquals(7, GameCanvas.screenState);
    }
}
