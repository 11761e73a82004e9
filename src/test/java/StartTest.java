/*
 * Boots the game through Phone.boot and checks where it lands: state and menu values, no saved
 * game, cursor on entry 1, the text at index 8, first image loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheMainMenuWithContinueSkipped() {
        Game game = Phone.boot();
        assertEquals(2, IsoGame.currentState);
        assertEquals(0, Game.menuState);
        assertFalse(game.hasSavedGame);
        assertEquals(1, Game.menuCursor);
        assertEquals("New game", game.getText(8));
        assertNotNull(IsoGame.images[0]);
    }
}
