/*
 * Checks the continue row of the main menu. With no save it goes to the mode choice, 17, as a new
 * game does. A game saved from the pause menu comes back in a new GameCanvas with the same
 * character picks, opponent and hand ids. Name order matters: a needs the store empty, and b
 * writes the save.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/* J10: menu row 1 continues a saved game; with no save it starts a new one. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContinueTest {
    @BeforeClass
    public static void menu() throws Exception {
        Phone.start();
    }

    @Test
    public void a_withNoSaveContinueStartsANewGame() throws Exception {
        // Key 6 moves the menu selection to row 1 and key 5 opens it.
        Phone.press(54, 53);
        assertFalse(GameCanvas.hasSaveData);
        assertEquals(17, GameCanvas.screenState);
        Phone.press(-7);
        assertEquals(2, GameCanvas.screenState);
    }

    @Test
    public void b_aSavedGameComesBackInAFreshCanvas() throws Exception {
        // Starts a normal game, moving the character cursor twice before choosing.
        Phone.press(53, 53, 54, 54, 53);
        Phone.waitFor(() -> GameCanvas.screenState == 7 && Phone.game().phase == 1);
        Phone.press(53);
        HandTest.untilPlayersTurn();
        int[] handIds = Phone.game().handIds.clone();
        byte[] codes = GameScreen.characterPicks.clone();
        byte opponent = GameCanvas.opponentIndex;
        // Left soft key opens the pause menu; keys 2 and 5 take the return row, and the left soft
        // key confirms, which MenusTest shows writes the save.
        Phone.press(-6, 50, 53, -6);
        assertEquals(2, GameCanvas.screenState);

        // The statics are cleared so the asserts below pass only if loading the save restores
        // them.
        GameScreen.characterPicks = new byte[] {-1, -1, -1};
        GameCanvas.opponentIndex = 0;
        GameCanvas before = GameCanvas.instance;
        // The new canvas is built on the game thread; GameCanvas.instance must then be this new
        // object, not the old one.
        Phone.onGameThread(() -> {
            Phone.display.setCurrent(new GameCanvas(GameMIDlet.instance));
            return null;
        });
        assertNotSame(before, GameCanvas.instance);
        Phone.waitFor(() -> Phone.display.getCurrent() == GameCanvas.instance);
        // Continue now finds the save and goes straight to the loading screen, state 1, instead of
        // the mode choice.
        Phone.press(54, 53);
        assertEquals(1, GameCanvas.screenState);
        assertArrayEquals(codes, GameScreen.characterPicks);
        assertEquals(opponent, GameCanvas.opponentIndex);
        assertEquals(2, Phone.game().mode);
        Phone.waitFor(() -> GameCanvas.screenState == 7 && Phone.game().phase == 1);
        assertArrayEquals(handIds, Phone.game().handIds);
    }
}
