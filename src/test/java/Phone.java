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
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static Game game;

    static Game boot() {
        if (game == null) {
            new Thread(() -> org.microemu.app.Headless.main(new String[] {"--appclassloader", "system",
                    "--rms", "memory", "--resizableDevice", "176", "208", "Game"})).start();
            waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Game);
            game = (Game) MIDletBridge.getCurrentMIDlet();
            waitFor(() -> IsoGame.currentState == 2 && idle());
        }
        return game;
    }

    /** From the main menu: New game, then the first or second entry; returns the controller Game made. */
    static GameController newGame(boolean quick) {
        boot();
        press(FIRE);
        if (quick) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(() -> IsoGame.currentState == 3 && idle());
        return game.game;
    }

    /** No screen change is under way, so the game takes keys. */
    static boolean idle() {
        return Game.transition == 0 && IsoGame.pendingState == -1;
    }

    /** Presses and releases each key, and returns once the emulator has handed them to the game. */
    static void press(int... codes) {
        for (int code : codes) {
            waitFor(Phone::idle);
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(code);
            display.keyReleased(code);
            CountDownLatch handled = new CountDownLatch(1);
            display.getDisplay().callSerially(handled::countDown);
            try {
                assertTrue("key not handled", handled.await(30, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitFor(BooleanSupplier condition) {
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
