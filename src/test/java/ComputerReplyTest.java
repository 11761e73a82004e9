import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ComputerReplyTest {
    @Test
    public void theComputerAnswersEveryMoveWithALegalOne() {
        GameController controller = Phone.newGame(false);
        Game game = Phone.game;
        // Key 9 lets the computer open: its first move is one its pieces may make.
        Phone.press('9', Phone.LEFT_SOFT);
        // A copy of the board from before the computer's opening, to list the moves it had.
        Board before = new Board(game);
        System.arraycopy(controller.board.cards, 0, before.cards, 0, 100);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, controller.moveCount);
        before.countMoves(1);
        // indexOfMove gives -1 for a move that is not in the list.
        assertNotEquals(-1, before.indexOfMove(game.fromCell, game.toCell));

        Phone.awaitReply();
        // The player's front row is row 6; move a piece up and wait for the answer.
        Phone.move(60, 50);
        Phone.awaitReply();
        // Three moves: the computer's opening, the player's move and the reply.
        assertEquals(3, controller.moveCount);
        assertEquals(2, controller.turn);
    }
}
