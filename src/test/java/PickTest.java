import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/* The phases that pick a hand tile by their own index show that pick on the player's hand. */
public class PickTest {
    @BeforeClass
    public static void table() throws Exception {
        Phone.start();
        Phone.newGame(false);
    }

    /** Paints one frame; the tiles (by id) that the markers (image 5) queued in it stand over. */
    static List<Integer> markedTiles() throws Exception {
        int from = SpriteManager.writeIndex;
        Phone.frames(1);
        List<Integer> marked = new ArrayList<>();
        for (int m = from; m != SpriteManager.writeIndex; m = (m + 1) % 1600) {
            if (SpriteManager.kind[m] != 5 || SpriteManager.imageId[m] != 5) {
                continue;
            }
            for (int t = from; t != SpriteManager.writeIndex; t = (t + 1) % 1600) {
                int below = SpriteManager.posY[t] - SpriteManager.posY[m];
                if (SpriteManager.kind[t] == 5 && SpriteManager.imageId[t] == 28 && SpriteManager.posX[t] == SpriteManager.posX[m] - 4 && below >= 25 && below <= 36) {
                    marked.add(SpriteManager.srcX[t] / 20 + 9 * (SpriteManager.srcY[t] / 36));
                }
            }
        }
        return marked;
    }

    /** The tiles (by id) that stand raised, 5 pixels above their row. */
    static List<Integer> raisedTiles(int from, int to) {
        List<Integer> raised = new ArrayList<>();
        for (int t = from; t != to; t = (t + 1) % 1600) {
            if (SpriteManager.kind[t] == 5 && SpriteManager.imageId[t] == 28 && (SpriteManager.posY[t] == 314 || SpriteManager.posY[t] == 284)) {
                raised.add(SpriteManager.srcX[t] / 20 + 9 * (SpriteManager.srcY[t] / 36));
            }
        }
        return raised;
    }

    @Test
    public void eachPhaseMarksItsOwnPickNotTheCursor() throws Exception {
        GameScreen game = Phone.game();
        Hand player = game.players[0];
        // Thirteen different tiles, so that a tile's id names its place in the hand.
        int[] hand = {0, 2, 4, 6, 9, 11, 13, 15, 18, 20, 22, 27, 29};
        Phone.onGameThread(() -> {
            Phone.setHand(player, hand);
            player.slot = -1;
            game.cursor = 0;
            return null;
        });
        int[] phases = {1, 3, 5, 6, 19, 20, 22};
        for (int k = 0; k < phases.length; k++) {
            int phase = phases[k];
            int pick = 3 + k;
            Phone.onGameThread(() -> {
                game.phase = (byte) phase;
                game.exchangeCursor = (byte) pick;
                game.choiceSlots[0] = pick;
                game.choiceSlots[1] = 12;
                game.kongChoice[0] = pick;
                game.declareCursor = (byte) pick;
                game.skillCursor = (byte) pick;
                return null;
            });
            List<Integer> expected = phase == 3 ? Arrays.asList(hand[pick], hand[12]) : Arrays.asList(hand[pick]);
            List<Integer> marked = markedTiles();
            marked.sort(null);
            assertEquals("phase " + phase, expected, marked);
        }

        // In the exchange, 2 and 8 mark a tile, and a marked tile stands raised.
        Phone.onGameThread(() -> {
            game.phase = 1;
            game.exchangeCursor = 0;
            return null;
        });
        Phone.press(54, 50, 54, 50, 54, 56, 52, 56);
        assertEquals(Arrays.asList(hand[2]), markedTiles());
        int from = SpriteManager.writeIndex;
        Phone.frames(1);
        List<Integer> raised = raisedTiles(from, SpriteManager.writeIndex);
        raised.sort(null);
        assertEquals(Arrays.asList(hand[1], hand[3]), raised);
    }
}
