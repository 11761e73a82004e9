/*
 * Pauses and restarts the MIDlet through the emulator, then checks that the pause box stays
 * through fire and closes on left soft.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {
    @Test
    public void pauseShowsTheBoxAndLeftSoftResumes() throws Exception {
        Phone.boot();
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(Game.suspended);
        MIDletBridge.getMIDletAccess().startApp();
        Phone.press(Phone.FIRE);
        assertTrue(Game.suspended);
        Phone.press(Phone.LEFT_SOFT);
        assertFalse(Game.suspended);
    }
}
