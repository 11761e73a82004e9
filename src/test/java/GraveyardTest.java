/*
 * In play, left soft opens the graveyard screen (state 4) and fire leaves it open. Either soft key
 * returns to the board (state 3).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GraveyardTest {
    @Test
    public void leftSoftShowsTheGraveyardsAndASoftKeyReturns() {
        Phone.newGame(false);
        Phone.play();
        Phone.press(Phone.LEFT_SOFT);
        // A screen change runs over several frames, so each key waits until the change ends.
        Phone.waitFor(() -> IsoGame.currentState == 4 && Phone.idle());
        Phone.press(Phone.FIRE);
        assertEquals(4, IsoGame.currentState);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> IsoGame.currentState == 3 && Phone.idle());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> IsoGame.currentState == 4 && Phone.idle());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> IsoGame.currentState == 3 && Phone.idle());
    }
}
