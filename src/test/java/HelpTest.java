/*
 * Opens Help from the main menu and pages through its twelve pages to the end and back to the
 * first. It checks that some presses scroll within one page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {
    /**
     * A page loads apart from the key, so a key is sent only once the loaded page matches the
     * current one.
     */
    static void scroll(Game game, int key) {
        Phone.waitFor(() -> game.loadedPage == game.helpPage);
        Phone.press(key);
    }

    @Test
    public void twelvePagesScrollDownAndUp() {
        Game game = Phone.boot();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> IsoGame.currentState == 5 && Phone.idle());
        assertEquals(12, Game.helpLines.length);
        boolean scrolledWithinAPage = false;
        // The loop stops on the last page once nothing is left below, capped at 60 presses.
        for (int presses = 0; presses < 60 && !(game.helpPage == 11 && !TextPager.hasNext()); presses++) {
            int page = game.helpPage;
            scroll(game, Phone.DOWN);
            scrolledWithinAPage |= game.helpPage == page;
        }
        assertEquals(11, game.helpPage);
        assertTrue(scrolledWithinAPage);
        scroll(game, Phone.DOWN);
        assertEquals(11, game.helpPage);
        for (int presses = 0; presses < 60 && game.helpPage > 0; presses++) {
            scroll(game, Phone.UP);
        }
        assertEquals(0, game.helpPage);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> IsoGame.currentState == 2);
    }
}
