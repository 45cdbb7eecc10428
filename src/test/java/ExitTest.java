import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/* J5: the exit prompt; the right soft key returns, 是 offers more games, 否 ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitPromptReturnsOrEnds() throws Exception {
        Phone.start();
        Phone.press(-7);
        assertEquals(15, GameCanvas.screenState);
        Phone.press(-7);
        assertEquals(2, GameCanvas.screenState);
        Phone.press(52, 53);
        assertEquals(15, GameCanvas.screenState);
        Phone.press(53);
        assertTrue(GameCanvas.webPromptShown);
        Phone.access.keyPressed(-7);
        Phone.waitForExit();
        assertNotSame(GameMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
