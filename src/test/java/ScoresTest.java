import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Sets the win, loss and best score counters directly, opens Scores from the menu, checks the
 * pager's text, then returns.
 */
public class ScoresTest {
    @Test
    public void scoresShowWinsLossesAndBest() {
        Phone.boot();
        Game.winCount = 3;
        Game.loseCount = 2;
        Game.bestScore = 2100;
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(5, Game.menuState);
        String page = String.join("|", TextPager.lines);
        assertEquals("Your results|Wins: 3|Losses: 2||Best score|2100", page);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Game.menuState);
    }
}
