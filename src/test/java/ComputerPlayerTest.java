import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

public class ComputerPlayerTest {
    static GameController controller;
    static ComputerPlayer view;

    @BeforeClass
    public static void startClassicGame() {
        controller = Phone.newGame(false);
        view = controller.view;
    }

    /** A random source that answers nextInt() from a script, so a test can steer the computer's draws. */
    static Random script(int... values) {
        return new Random() {
            int next;

            public int nextInt() {
                return values[Math.min(next++, values.length - 1)];
            }
        };
    }

    @Test
    public void attackTargetsArePiecesThatCanBeBeaten() {
        // Own rank 5 at 34; a known enemy 2 at 74 that beats it, an unknown enemy at 76.
        Phone.arrange(controller, 34, 5 + 13, 74, 2, 76, 4);
        view.squares[74].rank = 2;
        controller.board.countMoves(1);
        // Pick the first best move (34 to 44), then draw 74 first and 76 second as targets.
        view.random = script(0, 0, 0, 0, 2, 0);
        view.chooseMove();
        assertEquals(4, view.squares[34].mode);
        assertEquals(76, view.squares[34].attack);

        // The target is reached at 44: the new one, in rows 8 and 9, is again one it can beat.
        Phone.arrange(controller, 34, 5 + 13, 84, 2, 86, 4);
        view.squares[84].rank = 2;
        view.squares[34].mode = 4;
        view.squares[34].attack = 44;
        controller.board.countMoves(1);
        view.random = script(0, 0, 0, 0, 2, 0);
        view.chooseMove();
        assertEquals(86, view.squares[34].attack);
    }

    @Test
    public void squareTenLooksAtSquareZero() {
        Phone.arrange(controller, 10, 6, 11, 7, 20, 8);
        view.squares[11].revealed = true;
        view.squares[20].revealed = true;
        // Square 0 is free: one free neighbour, and a piece beside a free square is no flag.
        assertEquals(1, view.countFreeNeighbours(10));
        assertEquals(0, view.countEscapes(10));
    }
}
