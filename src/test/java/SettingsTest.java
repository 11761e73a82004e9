import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Opens Settings, turns sound off and back on, and moves the volume to both ends. It then checks
 * that loadRecord(0) restores the values kept on leaving.
 */
public class SettingsTest {
    @Test
    public void soundAndVolumeChangeAndAreKept() {
        Game game = Phone.boot();
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(1, Game.menuState);
        assertTrue(game.soundOn);
        Phone.press(Phone.FIRE);
        assertFalse(game.soundOn);
        // The volume row shows only while sound is on.
        Phone.press(Phone.DOWN);
        assertEquals(0, Game.menuCursor);
        Phone.press(Phone.FIRE, Phone.DOWN);
        assertEquals(1, Game.menuCursor);
        // The volume stops at 100 going right and at 0 going left.
        for (int i = 0; i < 6; i++) Phone.press(Phone.RIGHT);
        assertEquals(100, Game.volume);
        for (int i = 0; i < 11; i++) Phone.press(Phone.LEFT);
        assertEquals(0, Game.volume);
        // One step right from 0 gives 10, the volume loadRecord(0) reads back below.
        Phone.press(Phone.RIGHT, Phone.UP, Phone.FIRE, Phone.RIGHT_SOFT);
        assertEquals(0, Game.menuState);

        // Record 0 keeps them.
        Game.volume = 50;
        game.soundOn = true;
        // The fields are changed first, so matching values must come from the record, not from
        // memory.
        game.loadRecord(0);
        assertEquals(10, Game.volume);
        assertFalse(game.soundOn);
    }
}
