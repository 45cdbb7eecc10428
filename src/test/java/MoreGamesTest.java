import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/* J5: menu row 5, more games: the phone is asked to open the games page and the MIDlet ends. */
public class MoreGamesTest {
    @Test
    public void moreGamesEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.press(52, 52);
        assertEquals(5, GameCanvas.selection);
        Phone.access.keyPressed(53);
        Phone.waitForExit();
        assertNotSame(GameMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
