/*
 * Runs one lucky-mode game through its dice guess, a two-tile exchange with the wall, each of the
 * five skills and the computer spending a star. Tiles are compared as 34 counts, 0 to 33 in the
 * order of Hand's suits and honors. Each skill is checked by what it may swap between, whose
 * summed counts must stay equal, and by what it must not touch, which must stay the same. Methods
 * run in name order, each on the table the one before left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/* J8: lucky mode's dice guess, tile exchange, the five skills and the computer's stars. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LuckyTest {
    static GameScreen game;
    /** The player's tiles and the five offered tiles, as they were when skill 2 offered them. */
    static int[] offeredWithHand;

    @BeforeClass
    public static void luckyTable() throws Exception {
        Phone.start();
        Phone.newGame(true);
        game = Phone.game();
    }

    /** The tiles 0-33 a seat holds, as a count for each. */
    static int[] held(Hand hand) {
        // Indexes 0-8 read firstSuit, 9-17 secondSuit, 18-26 thirdSuit, 27-33 honors; tile 30, for
        // example, is honors[3].
        int[] all = new int[34];
        for (int i = 0; i < 34; i++) {
            all[i] = i < 9 ? hand.firstSuit[i] : i < 18 ? hand.secondSuit[i - 9] : i < 27 ? hand.thirdSuit[i - 18] : hand.honors[i - 27];
        }
        return all;
    }

    static int[] plus(int[] counts, int[] tiles) {
        int[] all = counts.clone();
        for (int tile : tiles) {
            // Skips the -1 places of a discard row or an offer.
            if (tile >= 0) {
                all[tile]++;
            }
        }
        return all;
    }

    /**
     * Adds a seat's held counts place by place to a copy of a.
     */
    static int[] plus(int[] a, Hand b) {
        int[] all = a.clone();
        int[] other = held(b);
        for (int i = 0; i < 34; i++) {
            all[i] += other[i];
        }
        return all;
    }

    @Test
    public void a_diceGuessWinsAStarForTheRightSide() throws Exception {
        // A lucky game opens on the dice guess, phase 24; key 6 sets choiceState to 1 before key 5
        // rolls.
        assertEquals(24, game.phase);
        Phone.press(54);
        assertEquals(1, GameScreen.choiceState);
        Phone.press(53);
        // Waits for phase 25 with diceFrame past 6 before confirming.
        Phone.waitFor(() -> game.phase == 25 && GameScreen.diceFrame > 6);
        int stars = GameScreen.playerStars;
        int computerStars = GameScreen.computerStars;
        Phone.press(53);
        // With choice 1, parity 1 gives the player the star; any other parity gives it to the
        // computer.
        if (GameScreen.diceParity == 1) {
            assertEquals(stars + 1, GameScreen.playerStars);
            assertEquals(computerStars, GameScreen.computerStars);
        } else {
            assertEquals(stars, GameScreen.playerStars);
            assertEquals(computerStars + 1, GameScreen.computerStars);
        }
        // Phase 26 comes next; key 5 leaves it and play goes on to the player's turn.
        Phone.waitFor(() -> game.phase == 26);
        Phone.press(53);
        HandTest.untilPlayersTurn();
    }

    @Test
    public void b_tileExchangeSwapsTheMarkedTilesForWallTiles() throws Exception {
        GameScreen.playerStars = 4;
        GameScreen.computerStars = 4;
        Phone.dealAgain();
        // Total tiles left in the wall before the exchange.
        int wall = Arrays.stream(game.wallFirstSuit).sum() + Arrays.stream(game.wallSecondSuit).sum() + Arrays.stream(game.wallThirdSuit).sum() + Arrays.stream(game.wallHonors).sum();
        // Keys 6, 2, 6 and 8 leave exchange places 1 and 2 marked and place 0 not.
        Phone.press(54, 50, 54, 56);
        assertArrayEquals(new boolean[] {false, true, true}, Arrays.copyOf(game.exchangeMarks, 3));
        Phone.press(53);
        // Two marked tiles are replaced from the wall, so its total drops by 2 while the hand
        // still counts 14.
        assertEquals(wall - 2, Arrays.stream(game.wallFirstSuit).sum() + Arrays.stream(game.wallSecondSuit).sum() + Arrays.stream(game.wallThirdSuit).sum() + Arrays.stream(game.wallHonors).sum());
        assertEquals(14, Arrays.stream(held(game.players[0])).sum());
        Phone.waitFor(() -> game.phase == 14 || game.phase == 2);
    }

    /** Opens the skill list, picks skill k, uses it, confirms its screen's first choice. */
    static void useSkill(int k, int phase) throws Exception {
        HandTest.untilPlayersTurn();
        // playerReady set makes the skill screen refuse with screen 20, as d_skillRefusals shows,
        // so both flags are cleared first.
        GameScreen.playerReady = false;
        GameScreen.computerReady = false;
        // Key * opens the skill list, screen 11; key 8 steps subSelection until it equals k, and
        // key 5 opens skill screen 12.
        Phone.press(42);
        assertEquals(11, GameCanvas.screenState);
        while (GameCanvas.subSelection != k) {
            Phone.press(56);
        }
        Phone.press(53);
        assertEquals(12, GameCanvas.screenState);
        int stars = GameScreen.playerStars;
        // The left soft key uses the skill: back at the table, 7, in the skill's own phase and one
        // star spent.
        Phone.press(-6);
        assertEquals(7, GameCanvas.screenState);
        assertEquals(phase, game.phase);
        assertEquals(stars - 1, GameScreen.playerStars);
        Phone.press(53);
        // Skill 2's phase 22 moves on to 23, where the offered tiles show; the hand plus the offer
        // is recorded there before key 5 confirms.
        if (phase == 22) {
            Phone.waitFor(() -> game.phase == 23);
            offeredWithHand = plus(held(game.players[0]), game.offerTiles);
            Phone.press(53);
        }
        // Waits until turnTimer is 0 and the table has left both the skill's phase and 23.
        Phone.waitFor(() -> game.turnTimer == 0 && game.phase != phase && game.phase != 23);
    }

    @Test
    public void c_eachSkillMovesTheTilesItsTextSays() throws Exception {
        // Passes one turn with a discard so the player's discard row has tiles for skills 0 and 1.
        HandTest.untilPlayersTurn();
        Phone.press(53);
        HandTest.untilPlayersTurn();
        GameScreen.playerStars = 4;
        Hand player = game.players[0];
        Hand computer = game.players[1];

        // Skill 0 swaps between the player's discards and the computer's hand: their summed counts
        // must stay and the player's hand must not change.
        int[] table = plus(held(computer), player.tiles);
        int[] playerHand = held(player);
        useSkill(0, 21);
        assertArrayEquals("0: table and computer", table, plus(held(computer), player.tiles));
        assertArrayEquals(playerHand, held(player));

        // Skill 1 swaps between the player's discards and own hand, leaving the computer's hand as
        // it was.
        table = plus(held(player), player.tiles);
        int[] computerHand = held(computer);
        useSkill(1, 20);
        assertArrayEquals("1: table and own hand", table, plus(held(player), player.tiles));
        assertArrayEquals(computerHand, held(computer));

        computerHand = held(computer);
        useSkill(2, 22);
        // Skill 2 swaps between the hand and the offered tiles, checked against the counts
        // recorded on screen 23.
        assertArrayEquals("2: own hand and the offered tiles", offeredWithHand, plus(held(player), game.offerTiles));
        assertArrayEquals(computerHand, held(computer));

        // Skill 3 swaps between the two hands and leaves the discard row unchanged.
        int[] both = plus(held(player), computer);
        int[] discards = player.tiles.clone();
        useSkill(3, 19);
        assertArrayEquals("3: own hand and computer", both, plus(held(player), computer));
        assertArrayEquals(discards, player.tiles);

        // Skill 4 also takes a star from the computer: its 2 becomes 1 while the player's 1 pays
        // the cost and becomes 0.
        GameScreen.computerStars = 2;
        GameScreen.playerStars = 1;
        useSkill(4, 27);
        assertEquals(1, GameScreen.computerStars);
        assertEquals(0, GameScreen.playerStars);
    }

    @Test
    public void d_skillRefusals() throws Exception {
        HandTest.untilPlayersTurn();
        // With no stars the skill screen refuses with 13, and key 5 returns to the list, 11.
        GameScreen.playerStars = 0;
        Phone.press(42, 53, -6);
        assertEquals(13, GameCanvas.screenState);
        Phone.press(53);
        assertEquals(11, GameCanvas.screenState);
        // With a star but playerReady set the refusal is screen 20 instead.
        GameScreen.playerStars = 1;
        GameScreen.playerReady = true;
        Phone.press(53, -6);
        assertEquals(20, GameCanvas.screenState);
        Phone.press(53);
        assertEquals(11, GameCanvas.screenState);
        // Skill 0 is refused the same way, and costs no star, while the table has tiles.
        while (GameCanvas.subSelection != 0) {
            Phone.press(56);
        }
        Phone.press(53, -6);
        assertEquals(20, GameCanvas.screenState);
        Phone.press(53);
        GameScreen.playerReady = false;
        // With playerReady cleared and tableHasTiles false, skill 0 gets the other refusal, 19;
        // the star count is still 1 afterward and the right soft key returns to the table.
        GameScreen.tableHasTiles = false;
        while (GameCanvas.subSelection != 0) {
            Phone.press(56);
        }
        Phone.press(53, -6);
        assertEquals(19, GameCanvas.screenState);
        Phone.press(53);
        assertEquals(11, GameCanvas.screenState);
        assertEquals(1, GameScreen.playerStars);
        Phone.press(-7);
        assertEquals(7, GameCanvas.screenState);
    }

    @Test
    public void e_theComputerSpendsItsStars() throws Exception {
        HandTest.untilPlayersTurn();
        // The computer holds 3 stars and the player none; empty places among the first four of the
        // player's discard row are set to 33.
        GameScreen.computerStars = 3;
        GameScreen.playerStars = 0;
        Phone.onGameThread(() -> {
            for (int i = 0; i < 4; i++) {
                game.players[0].tiles[i] = game.players[0].tiles[i] < 0 ? 33 : game.players[0].tiles[i];
            }
            // random is replaced by one whose nextInt() returns 5 each time.
            game.random = new Random() {
                public int nextInt() {
                    return 5;
                }
            };
            return null;
        });
        Phone.press(53);
        // After the player's discard the computer spends exactly one star, leaving 2.
        Phone.waitFor(() -> GameScreen.computerStars < 3);
        assertEquals(2, GameScreen.computerStars);
    }
}
