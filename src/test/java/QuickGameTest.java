/*
 * Starts a quick game and checks ten pieces a side and that placement has begun. It then takes the
 * computer's flag and checks that neither count changes.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuickGameTest {
    @Test
    public void tenPiecesASideAndTheResultIsNotCounted() {
        GameController controller = Phone.newGame(true);
        Game game = Phone.game;
        assertEquals(1, game.phase);
        assertEquals(13, game.pieceIndex);
        int player = 0, computer = 0;
        for (int i = 0; i < 100; i++) {
            if (controller.board.getSide(i) == 2) player++;
            if (controller.board.getSide(i) == 1) computer++;
        }
        assertEquals(10, player);
        assertEquals(10, computer);

        // A quick game starts in placement, so one left soft key starts play.
        Phone.press(Phone.LEFT_SOFT);
        // The player's 2 stands beside the computer's flag and takes it.
        Phone.arrange(controller, 55, 12 + 13, 65, 2, 0, 9 + 13);
        Phone.move(65, 55);
        Phone.waitFor(() -> IsoGame.currentState == 7);
        assertEquals(0, Game.winCount);
        assertEquals(0, Game.loseCount);
    }
}
