/*
 * Checks in play that a picked-up piece lets the cursor reach only cells that piece may enter. It
 * also checks that an attack fills a graveyard and that the battle box shows until a key is
 * pressed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveAndFightTest {
    @Test
    public void theCursorGoesOnlyToLegalCellsAndAFightFillsAGraveyard() {
        Phone.newGame(false);
        GameController controller = Phone.play();
        Game game = Phone.game;
        // Own 3 at 65 with own pieces left and below it; the computer has a 5 at 55 and a 7 at 20.
        Phone.arrange(controller, 65, 3, 64, 4, 75, 6, 55, 5 + 13, 20, 7 + 13, 9, 12 + 13, 90, 12);
        Phone.cursorTo(65);
        // Left and down hold own pieces at 64 and 75, so the cursor stays at 65.
        Phone.press(Phone.FIRE, Phone.LEFT, Phone.DOWN);
        assertEquals(65, game.cursorRow * 10 + game.cursorCol);
        Phone.press(Phone.UP);
        assertEquals(55, game.cursorRow * 10 + game.cursorCol);
        Phone.press(Phone.FIRE);
        // The 3 beats the computer's 5 and takes its cell, and the 5 goes to graveyardA.
        assertEquals(3, controller.board.cards[55]);
        assertEquals(0, controller.board.cards[65]);
        assertEquals(1, controller.board.graveyardACount);
        assertEquals(5, controller.board.graveyardA[0]);
        Phone.waitFor(() -> Game.moveStep == 0 && Game.sliding);
        // Any key closes the battle box.
        Phone.press('1');
        assertFalse(Game.sliding);
        assertTrue(controller.board.faceUp[55]);
    }
}
