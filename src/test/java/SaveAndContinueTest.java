/*
 * Saves a game in play after a fight and the computer's reply. It compares the board, the
 * graveyards and the computer's view with the copy after Continue and after loadRecord reads
 * record 1 into a new controller.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveAndContinueTest {
    /** The board, both graveyards and the computer's view of each square, as numbers. */
    static int[] snapshot(GameController controller) {
        // Nine numbers per square, then 40 per graveyard, then the two graveyard counts: 900 + 80
        // + 2 = 982 entries.
        int[] all = new int[100 * 9 + 80 + 2];
        for (int i = 0; i < 100; i++) {
            Square s = controller.computerPlayer.squares[i];
            int[] square = {controller.board.cards[i], controller.board.faceUp[i] ? 1 : 0, s.state, s.rank,
                    s.revealed ? 1 : 0, s.origin, s.attack, s.mode, 0};
            System.arraycopy(square, 0, all, i * 9, 9);
        }
        // Copies the first 40 entries of each graveyard, so each array must hold at least 40.
        System.arraycopy(controller.board.graveyardA, 0, all, 900, 40);
        System.arraycopy(controller.board.graveyardB, 0, all, 940, 40);
        all[980] = controller.board.graveyardBCount;
        all[981] = controller.board.graveyardACount;
        return all;
    }

    @Test
    public void rightSoftSavesAndContinueResumesAlsoAfterARestart() {
        Phone.newGame(false);
        GameController controller = Phone.play();
        Game game = Phone.game;
        // A fight fills a graveyard and reveals a piece before the game is left.
        Phone.arrange(controller, 65, 3, 55, 5 + 13, 20, 7 + 13, 9, 12 + 13, 90, 12);
        Phone.move(65, 55);
        Phone.awaitReply();
        int[] before = snapshot(controller);

        Phone.press(Phone.RIGHT_SOFT);
        // The wait also needs pendingSave to be false, so the save has finished before the menu is
        // used.
        Phone.waitFor(() -> IsoGame.currentState == 2 && Phone.idle() && !Game.pendingSave);
        assertTrue(game.hasSavedGame);
        // With a saved game the cursor can reach Continue, entry 0.
        Phone.press(Phone.UP);
        assertEquals(0, Game.menuCursor);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> IsoGame.currentState == 3 && Phone.idle());
        assertEquals(2, game.phase);
        assertArrayEquals(before, snapshot(game.controller));

        // A restart reads the saved record into a new controller.
        game.loadRecord(1);
        assertTrue(game.controller != controller);
        assertArrayEquals(before, snapshot(game.controller));
        assertEquals(2, game.controller.turn);
    }
}
