/*
 * Takes the computer's flag, then follows the end screens back to the menu. It checks the win
 * count, the best score and that no saved game remains.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class GameEndTest {
    @Test
    public void takingTheFlagWinsScoresAndCounts() {
        Phone.newGame(false);
        GameController controller = Phone.play();
        Game game = Phone.game;
        // The player's 1 at 54 stands below the computer's flag at 44, the computer keeps a 9 at
        // 0, and the player's flag sits at 99.
        Phone.arrange(controller, 44, 12 + 13, 54, 1, 0, 9 + 13, 99, 12);
        Phone.move(54, 44);
        Phone.waitFor(() -> IsoGame.currentState == 7 && Game.bestScore > 0);
        assertEquals(2, controller.gameOver);
        assertEquals(1, Game.winCount);
        assertEquals(controller.score(), Game.bestScore);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> IsoGame.currentState == 3);
        assertEquals(3, game.phase);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> IsoGame.currentState == 2 && Phone.idle());
        assertEquals(0, Game.menuState);
        assertFalse(game.hasSavedGame);
    }
}
