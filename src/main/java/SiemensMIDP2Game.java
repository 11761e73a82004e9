/*
 * Adapts IsoGame to a full-screen MIDP canvas, like the Motorola variant but with its own key
 * codes. The anonymous Canvas maps key codes to game key indices for handleKey, reports hiding
 * through onPause, and runs render in paint with IsoGame.graphics set only for that call. The
 * screen size is read once, in the constructor, after full-screen mode is set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class SiemensMIDP2Game extends IsoGame {

    /**
     * Built by the constructor; it is static, so the latest instance's canvas is the one kept.
     */
    protected static Canvas gameCanvas = null;

    public SiemensMIDP2Game() {
        musicSupported = false;
        soundSupported = true;
        gameCanvas = new Canvas() {

            public final void showNotify() {
            }

            // Only calls onPause; the paused flag is left as it is.
            public final void hideNotify() {
                onPause();
                super.hideNotify();
            }

            public final void keyPressed(final int keyCode) {
                final int gameKey = mapKey(keyCode);
                handleKey(true, gameKey);
            }

            public final void keyReleased(final int keyCode) {
                final int gameKey = mapKey(keyCode);
                handleKey(false, gameKey);
            }

            // Repeats are ignored, so handleKey sees only presses and releases.
            public final void keyRepeated(final int keyCode) {
            }

            // Unlike the other canvases, this paint does not re-read the size, so screenWidth and
            // screenHeight keep the values from the constructor. graphics is cleared after render
            // so draw helpers called elsewhere return early.
            public final void paint(final Graphics canvasGraphics) {
                IsoGame.graphics = canvasGraphics;
                render();
                IsoGame.graphics = null;
            }

            // Maps a device key code to the game's key index (-1 if unmapped)
            private final int mapKey(final int rawCode) {
                final int key;
                // 48 to 57 are Canvas.KEY_NUM0 to KEY_NUM9 and map to 0 to 9. -4 gives 15 and -1
                // gives 14, so an input of -1 is mapped, unlike the -1 this method returns for
                // unknown codes.
                switch (rawCode) {
                    case 48:
                        key = 0;
                        break;
                    case 49:
                        key = 1;
                        break;
                    case 50:
                        key = 2;
                        break;
                    case 51:
                        key = 3;
                        break;
                    case 52:
                        key = 4;
                        break;
                    case 53:
                        key = 5;
                        break;
                    case 54:
                        key = 6;
                        break;
                    case 55:
                        key = 7;
                        break;
                    case 56:
                        key = 8;
                        break;
                    case 57:
                        key = 9;
                        break;
                    case -4:
                        key = 15;
                        break;
                    case -1:
                        key = 14;
                        break;
                    default:
                        // Other codes go by game action: FIRE (8) gives 16, UP (1) 10, DOWN (6)
                        // 11, LEFT (2) 12, RIGHT (5) 13, and anything else -1.
                        switch (getGameAction(rawCode)) {
                            case 8:
                                key = 16;
                                break;
                            case 6:
                                key = 11;
                                break;
                            case 2:
                                key = 12;
                                break;
                            case 5:
                                key = 13;
                                break;
                            case 1:
                                key = 10;
                                break;
                            default:
                                key = -1;
                                break;
                        }
                        break;
                }
                return key;
            }
        };
        // Full-screen mode is set before the size is read, so the stored size is the full-screen
        // one.
        gameCanvas.setFullScreenMode(true);
        screenWidth = gameCanvas.getWidth();
        screenHeight = gameCanvas.getHeight();
    }
}
