/*
 * Right soft opens the credits and right soft closes them. A third right soft followed by left
 * soft ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {
    @Test
    public void rightSoftShowsTheCreditsAndLeftSoftQuits() {
        Phone.boot();
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(6, Game.menuState);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Game.menuState);
        Phone.press(Phone.RIGHT_SOFT);
        // The MIDlet ends and takes no more keys.
        Phone.send(Phone.LEFT_SOFT);
        Phone.waitFor(() -> !IsoGame.running);
    }
}
