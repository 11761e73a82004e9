/*
 * Starting a new game over a saved one shows a confirmation, which right soft dismisses. Accepting
 * it counts the saved game as a loss and opens formation choice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OverwriteTest {
    @Test
    public void newGameOverASavedOneAsksAndCountsItLost() {
        Phone.newGame(false);
        Phone.play();
        Game game = Phone.game;
        // Leaving play with right soft saves the game.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> IsoGame.currentState == 2 && Phone.idle());
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertTrue(game.confirmShown);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(game.confirmShown);
        assertEquals(2, Game.menuState);
        Phone.press(Phone.FIRE, Phone.LEFT_SOFT);
        assertEquals(1, Game.loseCount);
        Phone.waitFor(() -> IsoGame.currentState == 3);
        assertEquals(0, game.phase);
    }
}
