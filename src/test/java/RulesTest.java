import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The fight, end, score and move rules of GameController and Board, on controllers Game builds. */
public class RulesTest {
    static Game game;

    @BeforeClass
    public static void boot() {
        game = Phone.boot();
    }

    /** A new controller for the running Game, with only these cards and both flags far apart. */
    static GameController board(int turn, int... cellAndCard) {
        GameController controller = new GameController(game, false);
        game.controller = controller;
        controller.turn = turn;
        // Four more slots for the two flags: the computer's at 9 and the player's at 99.
        int[] cards = Arrays.copyOf(cellAndCard, cellAndCard.length + 4);
        cards[cellAndCard.length] = 9;
        cards[cellAndCard.length + 1] = 12 + 13;
        cards[cellAndCard.length + 2] = 99;
        cards[cellAndCard.length + 3] = 12;
        return Phone.arrange(controller, cards);
    }

    /** Side 2 attacks from 55 to 45 (or side 1 from 45 to 55); returns what stands on both cells. */
    static String fight(int turn, int attacker, int defender) {
        // 45 lies above 55, so side 2 moves up and side 1 moves down.
        int from = turn == 2 ? 55 : 45, to = turn == 2 ? 45 : 55;
        // Each side keeps a spare 7 so that neither is left without a move.
        GameController controller = board(turn, from, attacker, to, defender, 0, 7 + 13, 90, 7);
        // move returns 0 when it accepts the move.
        assertEquals(0, controller.move(from, to));
        return controller.board.cards[from] + " " + controller.board.cards[to];
    }

    @Test
    public void fights() {
        // The lower rank wins and takes the cell.
        assertEquals("lower rank wins", "0 3", fight(2, 3, 5 + 13));
        // The defender stays; 16 is the computer's 3.
        assertEquals("higher rank loses", "0 16", fight(2, 5, 3 + 13));
        // A 10 that attacks a 1 wins.
        assertEquals("10 attacking 1", "0 10", fight(2, 10, 1 + 13));
        // A 1 beats a 10 only when it attacks; 14 is the computer's 1.
        assertEquals("1 attacking 10", "0 14", fight(1, 1 + 13, 10));
        assertEquals("10 attacked by 1", "0 1", fight(2, 1, 10 + 13));
        // Only an 8 takes a bomb (11).
        assertEquals("8 attacking 11", "0 8", fight(2, 8, 11 + 13));
        // Any other attacker dies and the bomb stays at 24, which is 11 + 13.
        assertEquals("1 attacking 11", "0 24", fight(2, 1, 11 + 13));
        // Equal ranks remove both pieces.
        assertEquals("equal ranks", "0 0", fight(1, 4 + 13, 4));
        // fight builds a new board each time, so the counts come from the last fight alone: one
        // piece lost per side.
        assertEquals(1, game.controller.board.graveyardBCount);
        assertEquals(1, game.controller.board.graveyardACount);
        assertEquals(0, game.controller.gameOver);
    }

    @Test
    public void takingTheFlagOrLeavingNoMoveEndsTheGame() {
        // The 3 at 19 steps onto the computer's flag at 9.
        GameController controller = board(2, 19, 3, 0, 7 + 13);
        controller.move(19, 9);
        // gameOver 2 is the player's win and 3 the computer's; phase 3 is the end.
        assertEquals(2, controller.gameOver);
        assertEquals(3, game.phase);

        // The computer's last piece that can move falls: it is left without a move and loses.
        controller = board(2, 55, 3, 45, 5 + 13, 0, 11 + 13);
        controller.move(55, 45);
        assertEquals(2, controller.gameOver);

        // The player's last mobile piece dies on a bomb; after the computer's move it has none.
        controller = board(2, 55, 5, 45, 11 + 13, 0, 7 + 13);
        controller.move(55, 45);
        // Not over yet, because the computer still has its 7.
        assertEquals(0, controller.gameOver);
        controller.move(0, 10);
        assertEquals(3, controller.gameOver);
    }

    @Test
    public void scoreCountsMovesAndSurvivingPieces() {
        GameController controller = board(2, 60, 1, 61, 11, 62, 7 + 13);
        // The computer's 7 does not count.
        controller.moveCount = 10;
        // (1000 - 10 / 2) * 2, plus 200 for the 1, 120 for the bomb and 240 for the flag.
        assertEquals(1990 + 200 + 120 + 240, controller.score());
        // Many moves push the sum below zero, and the score does not go below 0.
        controller.moveCount = 10000;
        assertEquals(0, controller.score());
    }

    static int[] targets(Board board, int from) {
        // The sorted targets of every listed move from one cell.
        return Arrays.stream(board.moves, 0, board.moveTotal).filter(m -> m[0] == from).mapToInt(m -> m[1]).sorted().toArray();
    }

    @Test
    public void countMovesFollowsEachRank() {
        // A 9 at 81 runs up to the first enemy (31), right to its own 4 at 84 and down to the edge.
        // A 9 at 22 runs down only until the lake at 42; the bomb and the flag never move.
        Board board = board(2, 81, 9, 31, 5 + 13, 84, 4, 22, 9, 95, 11).board;
        board.countMoves(2);
        // A 9 runs any distance in a straight line until it meets a piece, the edge or a lake.
        assertArrayEquals(new int[] {31, 41, 51, 61, 71, 80, 82, 83, 91}, targets(board, 81));
        assertArrayEquals(new int[] {2, 12, 20, 21, 23, 24, 25, 26, 27, 28, 29, 32}, targets(board, 22));
        // Other ranks take one step: the 4 at 84 has only its four neighbours.
        assertArrayEquals(new int[] {74, 83, 85, 94}, targets(board, 84));
        // Neither the bomb at 95 nor the flag at 99 has a move.
        assertEquals(0, targets(board, 95).length);
        assertEquals(0, targets(board, 99).length);
    }

    @Test
    public void theFourthBackAndForthIsRefused() {
        GameController controller = board(2, 65, 5, 20, 7 + 13);
        // Each side moves back and forth twice, and all eight moves are accepted.
        int[][] moves = {{65, 55}, {20, 30}, {55, 65}, {30, 20}, {65, 55}, {20, 30}, {55, 65}, {30, 20}};
        for (int[] move : moves) {
            assertEquals(0, controller.move(move[0], move[1]));
        }
        // A fifth straight move between 65 and 55 is refused, while another direction is not.
        assertFalse(controller.canMove(65, 55));
        assertTrue(controller.canMove(65, 64));
        controller.move(65, 64);
        // The same repeat is refused for the computer's 7 between 20 and 30.
        assertFalse(controller.canMove(20, 30));
    }

    @Test
    public void graveyardsKeepRankOrder() {
        Board board = board(2).board;
        for (int rank : new int[] {5, 2, 9, 2, 12}) {
            // Side 1's losses go to graveyardA and side 2's to graveyardB, each kept in rank
            // order.
            board.addToGraveyard(1, rank);
        }
        board.addToGraveyard(2, 7);
        board.addToGraveyard(2, 3);
        assertArrayEquals(new int[] {2, 2, 5, 9, 12}, Arrays.copyOf(board.graveyardA, board.graveyardACount));
        assertArrayEquals(new int[] {3, 7}, Arrays.copyOf(board.graveyardB, board.graveyardBCount));
    }
}
