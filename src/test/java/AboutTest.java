/*
 * Opens About from the main menu, checks its first line, and checks that the pager scrolls down
 * and back before the menu returns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest {
    @Test
    public void aboutShowsItsTextAndScrolls() {
        Phone.boot();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(4, Game.menuState);
        assertEquals("Ranks", TextPager.lines[0]);
        assertTrue(TextPager.hasNext());
        Phone.press(Phone.DOWN);
        assertEquals(1, TextPager.pageIndex);
        // From page 1, two presses up still leave page 0, so the page index stops at zero.
        Phone.press(Phone.UP, Phone.UP);
        assertEquals(0, TextPager.pageIndex);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Game.menuState);
    }
}
