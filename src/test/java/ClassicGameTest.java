/*
 * Plays a classic opening through the keys. A formation is chosen from CardTable.table, the first
 * turn is settled, and two pieces swap during placement. Play then begins with a saved game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ClassicGameTest {
    /**
     * Cells 60 to 99 are rows 6 to 9, the player's four rows.
     */
    static int[] playerRows(GameController controller) {
        return Arrays.copyOfRange(controller.board.cards, 60, 100);
    }

    @Test
    public void formationMirrorColoursPlacementThenPlay() {
        GameController controller = Phone.newGame(false);
        Game game = Phone.game;
        assertArrayEquals(CardTable.table[0], playerRows(controller));
        // Left steps from formation 0 to formation 12, so the choice wraps around at the start.
        Phone.press(Phone.LEFT);
        assertArrayEquals(CardTable.table[12], playerRows(controller));
        // Two steps right reach formation 1, and the right soft key lays it mirrored, so cell 60
        // holds its entry 9 and cell 69 its entry 0.
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT_SOFT);
        assertEquals(CardTable.table[1][9], controller.board.cards[60]);
        assertEquals(CardTable.table[1][0], controller.board.cards[69]);
        Phone.press('9');
        assertEquals(1, game.turn);
        Phone.press('9', Phone.LEFT_SOFT);
        assertEquals(0, game.turn);
        assertEquals(1, game.phase);

        // Placement: fire picks up the piece at 90 and swaps it with the one at 91.
        int left = controller.board.cards[90], right = controller.board.cards[91];
        Phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        assertEquals(right, controller.board.cards[90]);
        assertEquals(left, controller.board.cards[91]);
        Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP);
        assertEquals(6, game.cursorRow);

        // The computer's 40 pieces fill rows 0..3.
        for (int i = 0; i < 40; i++) {
            assertEquals(1, controller.board.getSide(i));
        }
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(2, game.phase);
        assertTrue(game.hasSavedGame);
    }
}
