import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/* The rules a hand rests on: win shapes, the claims offered, yaku and points, the wall running out. */
public class RulesTest {
    static Hand player;

    @BeforeClass
    public static void table() throws Exception {
        Phone.start();
        Phone.newGame(false);
        player = Phone.game().players[0];
    }

    static boolean wins(int... tiles) throws Exception {
        Phone.setHand(player, tiles);
        Phone.call("updateWinFlag", 0);
        return player.flags[4];
    }

    @Test
    public void winShapes() throws Exception {
        assertTrue("standard", wins(0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 12, 12, 33, 33));
        assertTrue("seven pairs", wins(0, 0, 2, 2, 4, 4, 10, 10, 14, 14, 20, 20, 30, 30));
        assertTrue("thirteen orphans", wins(0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 33));
        assertFalse("one tile off", wins(0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 12, 13, 33, 33));
        assertFalse("seven pairs with a triplet", wins(0, 0, 0, 2, 2, 4, 4, 10, 10, 14, 14, 20, 20, 30));
    }

    @Test
    public void claimsOfferedOnlyWhenTheHandAllows() throws Exception {
        Phone.setHand(player, 3, 3, 4, 5, 11, 11, 11, 30, 30, 20, 24, 25, 26);
        player.flags = new boolean[5];
        Phone.call("updateHintFlags", 30, 0);
        assertArrayEquals(new boolean[] {false, true, false, false, false}, player.flags);
        player.flags = new boolean[5];
        Phone.call("updateHintFlags", 11, 0);
        assertTrue("kong and pung", player.flags[2] && player.flags[1]);
        player.flags = new boolean[5];
        Phone.call("updateHintFlags", 6, 0);
        assertArrayEquals("chi", new boolean[] {true, false, false, false, false}, player.flags);
        player.flags = new boolean[5];
        Phone.call("updateHintFlags", 15, 0);
        assertArrayEquals("nothing", new boolean[5], player.flags);
    }

    @Test
    public void yakuAndPointsOfKnownHands() throws Exception {
        GameScreen game = Phone.game();
        Phone.onGameThread(() -> {
            Phone.setHand(player, 0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 33);
            game.winnerSeat = 0;
            int before = game.players[1].score;
            Phone.call("settleScores", 0);
            assertArrayEquals("thirteen orphans", new int[] {3, 32}, game.handValues[0]);
            assertEquals(1, game.handValues.length);
            assertEquals(32, game.handMultiplier);
            assertEquals(before - 16000, game.players[1].score);
            assertEquals(32000, game.players[0].scoreChange);

            Phone.setHand(player, 0, 0, 2, 2, 4, 4, 10, 10, 14, 14, 20, 20, 30, 30);
            player.tiles[0] = 5;
            Phone.call("updateWinFlag", 0);
            Phone.call("settleScores", 0);
            boolean sevenPairs = false;
            for (int[] yaku : game.handValues) {
                sevenPairs |= GameScreen.yakuNames[yaku[0]].equals("\u4e03\u5bf9\u5b50");
            }
            assertTrue(java.util.Arrays.deepToString(game.handValues), sevenPairs);
            return null;
        });
    }

    /** Scores the player's hand with one declared pung of the given tile; the yaku ids found. */
    static java.util.List<Integer> yakuWithPung(int pung, int... concealed) throws Exception {
        GameScreen game = Phone.game();
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        Phone.onGameThread(() -> {
            Phone.setHand(player, concealed);
            player.tiles[0] = 5;
            player.melds = new int[][] {{3, pung, 1}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
            game.winnerSeat = 0;
            Phone.call("updateWinFlag", 0);
            Phone.call("settleScores", 0);
            player.melds = new int[4][3];
            for (int[] yaku : game.handValues) {
                ids.add(yaku[0] * 100 + yaku[1]);
            }
            return null;
        });
        return ids;
    }

    @Test
    public void declaredMeldsAndDoraCountInTheScore() throws Exception {
        GameScreen game = Phone.game();
        int[] bonus = game.bonusCards.clone();
        game.bonusCards = new int[] {5, -1, -1, -1};
        // A declared dragon pung is a yakuhai; the bonus card 5 makes 5m (tile 4) dora.
        java.util.List<Integer> ids = yakuWithPung(31, 0, 1, 2, 9, 10, 11, 18, 19, 20, 4, 4);
        game.bonusCards = bonus;
        assertTrue(ids.toString(), ids.contains(44 * 100 + 1));
        assertTrue(ids.toString(), ids.contains(46 * 100 + 2));
        // 纯全带幺 (28): every set holds a 1 or a 9, a declared 9m pung too; a declared 5p pung doesn't.
        assertTrue(yakuWithPung(8, 0, 1, 2, 9, 10, 11, 24, 25, 26, 17, 17).stream().anyMatch(id -> id / 100 == 28));
        assertFalse(yakuWithPung(13, 0, 1, 2, 6, 7, 8, 24, 25, 26, 17, 17).stream().anyMatch(id -> id / 100 == 28));
    }

    @Test
    public void anExhaustedWallEndsTheHandAndTheNextIsDealt() throws Exception {
        GameScreen game = Phone.game();
        Phone.dealAgain();
        Phone.onGameThread(() -> {
            for (int i = 0; i < 18; i++) {
                game.players[1].tiles[i] = 33;
                game.players[0].tiles[i] = i < 17 ? 33 : -1;
            }
            return null;
        });
        Phone.press(53);
        HandTest.untilPlayersTurn();
        Phone.press(53);
        Phone.waitFor(() -> game.phase == 34);
        Phone.press(53);
        Phone.activatePaid();
        Phone.waitFor(() -> game.phase == 1);
        assertEquals(-1, game.players[0].tiles[0]);
    }
}
