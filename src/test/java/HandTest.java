/*
 * Plays a normal game's table: the player's discard and the computer's turn, a
 * four-concealed-pungs win with its score count-up, an added kong chosen from two candidates, and
 * a match's end by next opponent, victory and defeat. Hands are set on the game thread through
 * Phone.setHand and Phone.call. Methods run in name order, so the win test runs first and passes
 * the activation prompt once. untilPlayersTurn and winAndConfirmWith also serve ActivationTest,
 * ContinueTest, LuckyTest and MenusTest.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/* J7: a hand at the table, from the first discard to the result screen and on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HandTest {
    @BeforeClass
    public static void table() throws Exception {
        Phone.start();
        Phone.newGame(false);
    }

    /** Waits for the player's turn, passing on any claim offered meanwhile. */
    static void untilPlayersTurn() throws Exception {
        // Phase 33 is the claim offer; once its turnTimer is 0 the right soft key passes. The wait
        // ends on 2, the player's turn, 7, a result, or 34.
        Phone.waitFor(() -> {
            int phase = Phone.game().phase;
            if (phase == 33 && Phone.game().turnTimer == 0) {
                Phone.press(-7);
            }
            return phase == 2 || phase == 7 || phase == 34;
        });
    }

    @Test
    public void discardThenTheComputerDrawsAndDiscards() throws Exception {
        GameScreen game = Phone.game();
        Phone.press(53);
        untilPlayersTurn();
        assertEquals(2, game.phase);
        // Key 4 twice leaves the tile cursor at 11, so it starts two places higher.
        Phone.press(52, 52);
        assertEquals(11, game.cursor);
        Phone.press(53);
        // The discard fills the first place of the row, which reset set to -1.
        assertTrue(game.players[0].tiles[0] >= 0);
        untilPlayersTurn();
        Hand computer = game.players[1];
        // The computer's turn may end in a discard, a claimed meld or a result, so any of them
        // passes.
        assertTrue(computer.tiles[0] >= 0 || computer.melds[0][0] != 0 || game.phase == 7);
        assertTrue(game.players[0].slot >= 0 || game.phase != 2);
    }

    @Test
    public void aWinShowsTheYakuAndPointsThenTheNextHand() throws Exception {
        GameScreen game = Phone.game();
        Phone.dealAgain();
        // Four concealed pungs (四暗刻): 1m 2m 3m 4p, a pair of 5s.
        Phone.setHand(game.players[0], 0, 0, 0, 1, 1, 1, 2, 2, 2, 12, 12, 12, 22, 22);
        Phone.press(53);
        Phone.waitFor(() -> game.phase == 33);
        // flags[4] is hu; the action cursor is stepped with key 6 until it stands on 4.
        assertTrue(game.players[0].flags[4]);
        while (game.actionCursor != 4) {
            Phone.press(54);
        }
        Phone.press(53);
        Phone.waitFor(() -> game.phase == 7 && game.pendingScore == 0);
        // handValues[0] holds 12 and 32 for this hand; the player's starting 10000 becomes 42000
        // and the computer's seat ends at 4000.
        assertArrayEquals(new int[] {12, 32}, game.handValues[0]);
        assertEquals(42000, game.players[0].score);
        assertEquals(4000, game.players[1].score);
        Phone.press(53);
        // After the first result the activation prompt comes; a paid activation lets the next hand
        // deal.
        Phone.activatePaid();
        Phone.waitFor(() -> game.phase == 1);
        assertEquals(7, GameCanvas.screenState);
        // Confirming the result copies the player's score into scores[0][0].
        assertEquals(42000, GameCanvas.instance.scores[0][0]);
    }

    @Test
    public void drawThenAnAddedKongTakesTheChosenTile() throws Exception {
        GameScreen game = Phone.game();
        Phone.dealAgain();
        Phone.press(53);
        untilPlayersTurn();
        Hand player = game.players[0];
        // Two kong candidates: four 1m (row 0) and a fourth east to a declared east pung (row 1);
        // the drawn tile is a dragon.
        Phone.onGameThread(() -> {
            // Ten concealed tiles plus the east pung make thirteen; the dragon 31 is put in slot
            // as this turn's draw.
            Phone.setHand(player, 0, 0, 0, 0, 27, 10, 12, 14, 20, 22);
            player.melds = new int[][] {{3, 27, 1}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
            Phone.call("buildPatterns", 0);
            player.slot = 31;
            game.setPending(10, 0);
            return null;
        });
        Phone.waitFor(() -> game.phase == 33);
        while (game.actionCursor != 2) {
            Phone.press(54);
        }
        Phone.press(53);
        assertEquals(5, game.phase);
        // Two candidates open the choice screen, phase 5, standing on row 1. Confirming takes the
        // east: the four 1m stay at 4, honors[0] drops to 0, the drawn 31 is counted as honors[4]
        // and the pung becomes kind 4, an open kong.
        assertEquals(1, game.kongChoice[1]);
        Phone.press(53);
        assertEquals(4, player.firstSuit[0]);
        assertEquals(0, player.honors[0]);
        assertEquals(1, player.honors[4]);
        assertEquals(4, player.melds[0][0]);
    }

    /** Lets the player win at once, waits for the result's count-up, sets the seats' points, confirms. */
    static void winAndConfirmWith(int playerPoints, int computerPoints) throws Exception {
        GameScreen game = Phone.game();
        Phone.onGameThread(() -> {
            Phone.setHand(game.players[0], 0, 0, 0, 1, 1, 1, 2, 2, 2, 12, 12, 12, 22, 22);
            game.winnerSeat = 0;
            game.setPending(7, 1);
            return null;
        });
        // The points are written only after pendingScore reaches 0, so the confirm sees exactly
        // the values given.
        Phone.waitFor(() -> game.phase == 7 && game.pendingScore == 0);
        game.players[0].score = playerPoints;
        game.players[1].score = computerPoints;
        Phone.press(53);
    }

    @Test
    public void endOfAMatchNextOpponentVictoryOrDefeat() throws Exception {
        int opponent = GameCanvas.opponentIndex;
        // 50000 to 0 goes on to the next opponent through the loading screen, 1. The new computer
        // seat starts at 10000 times the index plus one: index 1 gives 20000.
        winAndConfirmWith(50000, 0);
        assertEquals(1, GameCanvas.screenState);
        assertEquals(opponent + 1, GameCanvas.opponentIndex);
        Phone.waitFor(() -> GameCanvas.screenState == 7 && Phone.game().phase == 1);
        assertEquals(10000 * (GameCanvas.opponentIndex + 1), Phone.game().players[1].score);
        GameCanvas.opponentIndex = 3;
        // Beating the opponent at index 3 leads to screen 14; after a new game, 0 to 50000 leads
        // to screen 8, which key # leaves for the menu.
        winAndConfirmWith(50000, -100);
        assertEquals(14, GameCanvas.screenState);
        Phone.press(53);
        Phone.newGame(false);
        winAndConfirmWith(0, 50000);
        assertEquals(8, GameCanvas.screenState);
        Phone.press(35);
        assertEquals(2, GameCanvas.screenState);
    }
}
