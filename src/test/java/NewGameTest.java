/*
 * Starts a normal game from the menu and checks the dealt table: two seats, 14 concealed tiles for
 * the player and 13 for the computer, the player at 10000 with the second character, and the
 * computer seat of kind 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/* J6: menu row 0, the mode choice, the character pick, the loading bar, the dealt table. */
public class NewGameTest {
    /**
     * Sums the counts of all four suit arrays, one per tile held.
     */
    static int tiles(Hand hand) {
        int total = 0;
        for (int[] suit : new int[][] {hand.firstSuit, hand.secondSuit, hand.thirdSuit, hand.honors}) {
            for (int count : suit) {
                total += count;
            }
        }
        return total;
    }

    @Test
    public void modeCharacterLoadingThenDealtHands() throws Exception {
        Phone.start();
        Phone.press(53);
        assertEquals(17, GameCanvas.screenState);
        Phone.press(53);
        assertFalse(GameCanvas.luckyMode);
        assertEquals(7, GameCanvas.screenState);
        assertEquals(0, Phone.game().phase);
        // Key 6 moves characterCursor to 1, the id later found in handIds[0].
        Phone.press(54);
        assertEquals(1, Phone.game().characterCursor);
        Phone.press(53);
        // The loading screen, 1, comes first, then the table at phase 1.
        Phone.waitFor(() -> GameCanvas.screenState == 1);
        Phone.waitFor(() -> GameCanvas.screenState == 7 && Phone.game().phase == 1);
        GameScreen game = Phone.game();
        assertEquals(1, game.handIds[0]);
        assertEquals(2, game.players.length);
        assertEquals(14, tiles(game.players[0]));
        assertEquals(13, tiles(game.players[1]));
        assertEquals(10000, game.players[0].score);
        assertEquals(1, game.players[1].kind);
    }
}
