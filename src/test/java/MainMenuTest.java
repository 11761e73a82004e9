/*
 * Checks the six main menu entries and that up and down stop at the ends, then selects with fire
 * and with the left soft key.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void upAndDownMoveFireAndLeftSoftSelect() {
        Game game = Phone.boot();
        // Text ids 7, 8, 35, 14, 34 and 15 are the entries from top to bottom.
        String[] entries = {game.getText(7), game.getText(8), game.getText(35), game.getText(14), game.getText(34), game.getText(15)};
        assertEquals("Continue New game Settings Help Scores About", String.join(" ", entries));
        // Without a saved game the cursor never rests on Continue.
        Phone.press(Phone.UP);
        assertEquals(1, Game.menuCursor);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(5, Game.menuCursor);
        Phone.press(Phone.FIRE);
        assertEquals(4, Game.menuState);
        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.LEFT_SOFT);
        assertEquals(1, Game.menuState);
    }
}
