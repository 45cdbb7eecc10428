import static org.junit.Assert.assertEquals;

import org.junit.Test;

/* J1: the MIDlet shows the intro, then the main menu, where 4/6 move the selection and wrap. */
public class StartTest {
    @Test
    public void introThenMainMenuWhoseSelectionWraps() throws Exception {
        Phone.start();
        assertEquals(2, GameCanvas.screenState);
        assertEquals(-1, GameCanvas.previousScreen);
        assertEquals(0, GameCanvas.selection);
        Phone.press(54);
        assertEquals(1, GameCanvas.selection);
        Phone.press(52, 52);
        assertEquals(6, GameCanvas.selection);
        Phone.press(54);
        assertEquals(0, GameCanvas.selection);
    }
}
