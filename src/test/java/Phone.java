import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Boots the real MIDlet headless in this JVM, as the emulator starts it, and presses keys on its
 * canvas as a player would. The game keeps its state in static fields, so it boots once per JVM.
 */
final class Phone {
    /**
     * Negative key codes for the arrows, fire and soft keys; digit keys are sent as their chars.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static Game game;

    static Game boot() {
        if (game == null) {
            // The emulator runs on its own thread so this one can wait and press keys.
            new Thread(() -> org.microemu.app.Headless.main(new String[] {"--appclassloader", "system",
                    "--rms", "memory", "--resizableDevice", "176", "208", "Game"})).start();
            waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Game);
            game = (Game) MIDletBridge.getCurrentMIDlet();
            // State 2 is the main menu.
            waitFor(() -> IsoGame.currentState == 2 && idle());
        }
        return game;
    }

    /** From the main menu: New game, then the first or second entry; returns the controller Game made. */
    static GameController newGame(boolean quick) {
        boot();
        press(FIRE);
        if (quick) {
            // Down picks the second entry, the quick game.
            press(DOWN);
        }
        press(FIRE);
        waitFor(() -> IsoGame.currentState == 3 && idle());
        return game.controller;
    }

    /** From formation choice: placement, then play. */
    static GameController play() {
        press(LEFT_SOFT, LEFT_SOFT);
        // Play has begun once phase is 2, no move is under way and it is the player's turn.
        waitFor(() -> game.phase == 2 && Game.moveStep == 0 && game.controller.turn == 2);
        return game.controller;
    }

    /** Empties the board and the computer's view of it, puts the cards down and lists the moves. */
    static GameController arrange(GameController controller, int... cellAndCard) {
        // Every cell is cleared first so no piece of the previous setup remains.
        for (int i = 0; i < 100; i++) {
            controller.board.cards[i] = 0;
            controller.board.faceUp[i] = false;
            controller.computerPlayer.clearSquare(controller.computerPlayer.squares[i]);
            controller.computerPlayer.squares[i].revealed = false;
        }
        for (int i = 0; i < cellAndCard.length; i += 2) {
            controller.board.cards[cellAndCard[i]] = cellAndCard[i + 1];
        }
        // The computer rereads the board so its squares match the new cards.
        controller.computerPlayer.readBoard(controller.board);
        // Moves are listed for the side whose turn it is.
        controller.board.countMoves(controller.turn);
        return controller;
    }

    /** Moves the cursor to a cell, picks up the piece there and puts it down one step at a time at to. */
    static void move(int from, int to) {
        cursorTo(from);
        press(FIRE);
        // A changed column means a sideways move, so from and to must share a row or a column.
        int step = to % 10 != from % 10 ? (to > from ? RIGHT : LEFT) : (to > from ? DOWN : UP);
        // Example: 65 to 55 is one UP, and the cell steps by -10 until it equals to.
        for (int cell = from; cell != to; cell += (step == RIGHT ? 1 : step == LEFT ? -1 : step == DOWN ? 10 : -10)) {
            press(step);
        }
        press(FIRE);
    }

    static void cursorTo(int cell) {
        while (game.cursorRow > cell / 10) press(UP);
        while (game.cursorRow < cell / 10) press(DOWN);
        while (game.cursorCol > cell % 10) press(LEFT);
        while (game.cursorCol < cell % 10) press(RIGHT);
    }

    /** Waits for the computer's reply to the player's move, closing the battle boxes on the way. */
    static void awaitReply() {
        // The player's move is over when the turn is back or a battle box is open.
        waitFor(() -> Game.moveStep == 0 && (game.controller.turn == 2 || Game.sliding));
        // A box holds back the computer's turn; fire closes it.
        if (game.controller.turn == 1) {
            press(FIRE);
        }
        waitFor(() -> game.controller.turn == 2 && Game.moveStep == 0);
        // The computer's own fight can leave a box open.
        if (Game.sliding) {
            press(FIRE);
        }
    }

    /** No screen change is under way, so the game takes keys. */
    static boolean idle() {
        return Game.transition == 0 && IsoGame.pendingState == -1;
    }

    /** Presses and releases each key, and returns once the emulator has handed them to the game. */
    static void press(int... codes) {
        for (int code : codes) {
            // Keys go only to a game that is idle.
            waitFor(Phone::idle);
            send(code);
            CountDownLatch handled = new CountDownLatch(1);
            // callSerially runs after the key events already queued, so the latch marks the key as
            // handled.
            MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(handled::countDown);
            try {
                // Fails instead of hanging if the emulator stops serving events.
                assertTrue("key not handled", handled.await(30, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void send(int code) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
    }

    static void waitFor(BooleanSupplier condition) {
        // Gives up after 30 seconds, checking every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
