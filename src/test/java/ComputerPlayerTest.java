import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ComputerPlayerTest {
    static GameController controller;
    static ComputerPlayer computer;

    @BeforeClass
    public static void startClassicGame() {
        controller = Phone.newGame(false);
        computer = controller.computerPlayer;
    }

    /** A random source that answers nextInt() from a script, so a test can steer the computer's draws. */
    static Random script(int... values) {
        // Only nextInt() is scripted; other Random methods draw as usual.
        return new Random() {
            int next;

            public int nextInt() {
                // Once the script runs out, its last value repeats.
                return values[Math.min(next++, values.length - 1)];
            }
        };
    }

    @Before
    public void useTheGamesController() {
        // All tests share one controller, so each puts it back into the running Game first.
        Phone.game.controller = controller;
        // Turn 2 is the player's, so arrange lists the player's moves.
        controller.turn = 2;
    }

    @Test
    public void attackTargetsArePiecesThatCanBeBeaten() {
        // Own rank 5 at 34; a known enemy 2 at 74 that beats it, an unknown enemy at 76.
        Phone.arrange(controller, 34, 5 + 13, 74, 2, 76, 4);
        // Only the 2 at 74 is known to the computer; the piece at 76 stays unknown.
        computer.squares[74].rank = 2;
        // List the computer's (side 1) moves, since arrange listed the player's.
        controller.board.countMoves(1);
        // Pick the first best move (34 to 44), then draw 74 first and 76 second as targets.
        computer.random = script(0, 0, 0, 0, 2, 0);
        computer.chooseMove();
        assertEquals(4, computer.squares[34].mode);
        assertEquals(76, computer.squares[34].attack);

        // The target is reached at 44: the new one, in rows 8 and 9, is again one it can beat.
        Phone.arrange(controller, 34, 5 + 13, 84, 2, 86, 4);
        computer.squares[84].rank = 2;
        // As if the earlier target, 44, had been reached, so a new one is drawn.
        computer.squares[34].mode = 4;
        computer.squares[34].attack = 44;
        controller.board.countMoves(1);
        computer.random = script(0, 0, 0, 0, 2, 0);
        computer.chooseMove();
        assertEquals(86, computer.squares[34].attack);
    }

    @Test
    public void squareTenLooksAtSquareZero() {
        Phone.arrange(controller, 10, 6, 11, 7, 20, 8);
        computer.squares[11].revealed = true;
        computer.squares[20].revealed = true;
        // Square 0 is free: one free neighbour, and a piece beside a free square is no flag.
        assertEquals(1, computer.countFreeNeighbours(10));
        assertEquals(0, computer.countEscapes(10));
    }

    static int[] countRanks(Board board) {
        // Indexed by card % 13, so both sides' pieces count by rank; empty cells are skipped.
        int[] counts = new int[13];
        for (int i = 0; i < 40; i++) {
            if (board.cards[i] != 0) counts[board.cards[i] % 13]++;
        }
        return counts;
    }

    @Test
    public void lineupsHoldTheStandardArmyOrTenPieces() {
        // Repeated, since each new controller may set up another lineup.
        for (int i = 0; i < 30; i++) {
            GameController classic = new GameController(Phone.game, false);
            // Forty pieces in all; index 0 stays 0.
            assertArrayEquals(new int[] {0, 1, 1, 2, 3, 4, 4, 4, 5, 8, 1, 6, 1}, countRanks(classic.board));
            // The computer's flag, 12 + 13, stands on flagSquare.
            assertEquals(12 + 13, classic.board.cards[classic.computerPlayer.flagSquare]);
            GameController quick = new GameController(Phone.game, true);
            // Ten pieces: 1+1+2+2+1+2+1.
            assertArrayEquals(new int[] {0, 1, 1, 0, 0, 0, 0, 0, 2, 2, 1, 2, 1}, countRanks(quick.board));
        }
    }

    @Test
    public void chosenMovesAreLegal() {
        // From an opening, the computer answers random player moves with moves from its own list.
        GameController match = new GameController(Phone.game, false);
        Phone.game.controller = match;
        // The player's rows get formation 4 before the computer reads the board.
        System.arraycopy(CardTable.table[4], 0, match.board.cards, 60, 40);
        match.computerPlayer.readBoard(match.board);
        match.board.countMoves(2);
        // Seeded, so the player's moves are the same on every run.
        Random player = new Random(7);
        // Stops after 40 turns or as soon as either side has won.
        for (int turn = 0; turn < 40 && match.gameOver == 0; turn++) {
            int[] move = match.board.moves[player.nextInt(match.board.moveTotal)];
            match.move(move[0], move[1]);
            if (match.gameOver == 0) {
                int index = match.computerPlayer.chooseMove();
                assertTrue(index >= 0 && index < match.board.moveTotal);
                assertEquals(1, match.board.getSide(match.board.moves[index][0]));
                // move returns 0 when it accepts the move.
                assertEquals(0, match.move(match.board.moves[index][0], match.board.moves[index][1]));
            }
        }
    }

    @Test
    public void findPathGoesAroundTheLakes() {
        // A lone computer 5 at 32, so only the lakes shape the path.
        Phone.arrange(controller, 32, 5 + 13);
        IntStack path = new IntStack();
        // A limit of 8 allows the five-step route around the lakes; 3 is too short.
        assertTrue(computer.findPath(32, 62, path, 8));
        assertEquals(5, path.count);
        // values holds the start plus one cell per step, so six cells for a count of 5.
        assertArrayEquals(new int[] {32, 31, 41, 51, 61, 62}, Arrays.copyOf(path.values, 6));
        assertFalse(computer.findPath(32, 62, path, 3));
    }
}
