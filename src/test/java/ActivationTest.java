/*
 * Drives a normal game to its first result and checks both answers of the activation prompt (state
 * 21). Without BillingService.paid the reply is "1", the game stays locked and the right soft key
 * returns to the menu. With paid set the reply is "0"/"1300", the next hand deals and the save
 * record holds the unlocked byte. Name order matters: b sets paid and never clears it, so a must
 * run first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/* J12: after the first hand's result the activation prompt gates the next hand. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivationTest {
    @BeforeClass
    public static void table() throws Exception {
        Phone.start();
    }

    /**
     * Wins and confirms the first hand with both seats at 30000, which this class expects to land
     * on the activation prompt, state 21.
     */
    static void firstHandResult() throws Exception {
        Phone.newGame(false);
        HandTest.winAndConfirmWith(30000, 30000);
        assertEquals(21, GameCanvas.screenState);
    }

    @Test
    public void a_unpaidActivationFailsAndReturnsToTheMenu() throws Exception {
        firstHandResult();
        // The billing thread may answer before the next frame, which leaves 23 at once: look
        // before a frame is painted.
        Phone.access.keyPressed(-6);
        Phone.access.keyReleased(-6);
        Phone.settle();
        assertEquals(23, GameCanvas.screenState);
        // The reply comes from the billing thread, so the result screen, 22, is polled for instead
        // of asserted at once.
        Phone.waitFor(() -> GameCanvas.screenState == 22);
        assertEquals("1", ActivationState.resultCode);
        assertFalse(GameCanvas.unlocked);
        // The right soft key on a failed result goes to the main menu, state 2.
        Phone.press(-7);
        assertEquals(2, GameCanvas.screenState);
    }

    @Test
    public void b_paidActivationGoesOnWithTheNextHandAndIsSaved() throws Exception {
        firstHandResult();
        BillingService.paid = true;
        Phone.press(-6);
        Phone.waitFor(() -> GameCanvas.screenState == 22);
        assertEquals("0", ActivationState.resultCode);
        assertEquals("1300", ActivationState.detailCode);
        assertTrue(GameCanvas.unlocked);
        Phone.press(-7);
        assertEquals(7, GameCanvas.screenState);
        Phone.waitFor(() -> Phone.game().phase == 1);
        RecordStore store = RecordStore.openRecordStore("save", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // Offset of the unlocked byte in save record 1: two bytes, then one per handIds entry,
        // then two more; with two ids that is 1+1+2+2 = 6.
        int unlockedAt = 1 + 1 + Phone.game().handIds.length + 2;
        assertEquals(1, record[unlockedAt]);
    }
}
