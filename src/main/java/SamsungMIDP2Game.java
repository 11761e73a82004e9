/*
 * Adapts IsoGame to a full-screen MIDP canvas with MMAPI sound. The canvas maps key codes to game
 * key indices, with soft keys matched by reassignable codes, and paints through render. repaint2
 * paints synchronously from the game thread, and startApp shows the canvas and starts the loop
 * once. Sounds sit in players, an array sized by allocatePlayers: loadMusic fills a slot from a
 * MIDI resource, playSound rewinds and starts it, stopPlayer halts one slot or all, setVolume
 * adjusts one, and releaseResources closes them on quit. bombPlayer plays a WAV resource apart
 * from the array.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class SamsungMIDP2Game extends IsoGame {

    /**
     * Public and non-final so device-specific codes can be set before keys arrive. Each pair is
     * checked as two alternatives, and by default both members hold the same code.
     */
    public static int softKeyMenu = -5;
    public static int softKeyMenuAlt = -5;
    public static int softKeyLeft = -6;
    public static int softKeyLeftAlt = -6;
    public static int softKeyRight = -7;
    public static int softKeyRightAlt = -7;
    /**
     * Null until allocatePlayers; each slot stays null until loadMusic fills it.
     */
    protected static Player[] players = null;
    /**
     * Created on first use by playBomb and reused after that; allocatePlayers drops it.
     */
    protected static Player bombPlayer;
    protected static Canvas gameCanvas = null;

    public SamsungMIDP2Game() {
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

            public final void paint(final Graphics canvasGraphics) {
                // The size is read on every paint; graphics is cleared after render so draw
                // helpers called elsewhere return early.
                screenWidth = getWidth();
                screenHeight = getHeight();
                IsoGame.graphics = canvasGraphics;
                render();
                IsoGame.graphics = null;
            }

            // Maps a device key code to the game's key index (-1 if unmapped)
            private final int mapKey(int rawCode) {
                int key = -1;
                // 48 to 57 are Canvas.KEY_NUM0 to KEY_NUM9 and map to 0 to 9.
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
                    default:
                        // Soft keys are tested before getGameAction, so a code equal to one of
                        // them never reaches the game-action mapping.
                        if (rawCode == SamsungMIDP2Game.softKeyLeft || rawCode == SamsungMIDP2Game.softKeyLeftAlt) {
                            key = 14;
                        } else if (rawCode == SamsungMIDP2Game.softKeyRight || rawCode == SamsungMIDP2Game.softKeyRightAlt) {
                            key = 15;
                        } else if (rawCode == SamsungMIDP2Game.softKeyMenu || rawCode == SamsungMIDP2Game.softKeyMenuAlt) {
                            key = 16;
                        } else {
                            // UP (1) gives 10, DOWN (6) 11, LEFT (2) 12 and RIGHT (5) 13; FIRE has
                            // no case here and gives -1.
                            switch (getGameAction(rawCode)) {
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

    /**
     * serviceRepaints makes the game thread wait until paint has run; holding the canvas lock
     * keeps callers that lock it from interleaving.
     */
    protected final void repaint2() {
        synchronized (gameCanvas) {
            gameCanvas.repaint();
            gameCanvas.serviceRepaints();
        }
        // While repaintMode is 0 or 1 the frame is painted once more; the mode is held off for that
        // call, so it returns after it.
        if (repaintMode == 0 || repaintMode == 1) {
            final int mode = repaintMode;
            repaintMode = -1;
            repaint2();
            // Restored after the extra paint, so later calls also paint twice until repaintMode is
            // changed.
            repaintMode = mode;
        }
    }

    /**
     * The thread starts only when gameThread is null, so a resume after pauseApp clears paused and
     * reuses the running loop.
     */
    protected final void startApp() throws MIDletStateChangeException {
        Display.getDisplay(this).setCurrent(gameCanvas);
        paused = false;
        if (gameThread == null) {
            startThread();
        }
    }

    /**
     * Makes count empty slots; a negative count fails, leaving players null and returning false.
     * bombPlayer is dropped either way, so the next playBomb creates a new one.
     */
    protected final boolean allocatePlayers(final int count) {
        boolean ok;
        try {
            players = new Player[count];
            ok = true;
        } catch (Exception ex) {
            players = null;
            ok = false;
        }
        bombPlayer = null;
        return ok;
    }

    /**
     * Each step has its own try, so one failing call does not skip the rest, and each player gets
     * a 100 ms pause between deallocate and close. Then the array is dropped and a collection is
     * requested.
     */
    protected final void releaseResources() {
        if (players != null) {
            for (int i = 0; i < players.length; ++i) {
                if (players[i] != null) {
                    try {
                        players[i].stop();
                    } catch (Exception ex) {
                    }
                    try {
                        players[i].deallocate();
                    } catch (Exception ex) {
                    }
                    try {
                        Thread.sleep(100L);
                    } catch (Exception ex) {
                    }
                    try {
                        players[i].close();
                    } catch (Exception ex) {
                    }
                    players[i] = null;
                }
            }
            players = null;
            System.gc();
        }
    }

    /**
     * An existing player in the slot is shut down the same way as in releaseResources before it is
     * replaced.
     */
    protected final boolean loadMusic(String name, final int index) {
        boolean ok;
        try {
            if (players[index] != null) {
                try {
                    players[index].stop();
                } catch (Exception ex) {
                }
                try {
                    players[index].deallocate();
                } catch (Exception ex) {
                }
                try {
                    Thread.sleep(100L);
                } catch (Exception ex) {
                }
                try {
                    players[index].close();
                } catch (Exception ex) {
                }
                players[index] = null;
            }
            // Example: "theme" becomes "/theme.mid".
            name = "/" + name + ".mid";
            final InputStream inputStream = this.getClass().getResourceAsStream(name);
            // The player is only created here; playSound realizes and prefetches it. Any failure,
            // such as players not yet allocated, returns false.
            players[index] = Manager.createPlayer(inputStream, "audio/midi");
            ok = true;
        } catch (Exception ex) {
            if (players != null) {
                players[index] = null;
            }
            ok = false;
        }
        return ok;
    }

    /**
     * -1 means every slot, last first. Each call has its own try, so null slots are skipped, and a
     * null array is caught by the outer try. deallocate releases prefetched resources, which
     * playSound acquires again.
     */
    protected final void stopPlayer(final int index) {
        if (index == -1) {
            try {
                for (int i = players.length - 1; i >= 0; --i) {
                    try {
                        players[i].stop();
                    } catch (Exception ex) {
                    }
                    try {
                        players[i].deallocate();
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception ex) {
            }
        } else {
            try {
                players[index].stop();
            } catch (Exception ex) {
            }
            try {
                players[index].deallocate();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Stops first because MMAPI forbids setLoopCount on a started player, and rewinds to 0 so each
     * play starts at the beginning; realize and prefetch bring a deallocated player back. In MMAPI
     * a loopCount of -1 loops indefinitely and VolumeControl levels run from 0 to 100. Each step
     * has its own try, so a null slot just does nothing.
     */
    protected final void playSound(final int loopCount, final int index, final int level) {
        try {
            players[index].stop();
        } catch (Exception ex) {
        }
        try {
            players[index].setLoopCount(loopCount);
        } catch (Exception ex) {
        }
        try {
            players[index].setMediaTime(0L);
        } catch (Exception ex) {
        }
        try {
            players[index].realize();
        } catch (Exception ex) {
        }
        try {
            players[index].prefetch();
        } catch (Exception ex) {
        }
        try {
            final VolumeControl volumeControl = (VolumeControl) players[index].getControl("VolumeControl");
            volumeControl.setLevel(level);
        } catch (Exception ex) {
        }
        try {
            players[index].start();
        } catch (Exception ex) {
        }
        try {
            // The calling thread waits 50 ms after each start.
            Thread.sleep(50L);
        } catch (Exception ex) {
        }
    }

    /**
     * Does nothing for a null slot, a player without VolumeControl or an index out of range.
     */
    protected final void setVolume(final int index, final int level) {
        try {
            if (players[index] != null) {
                final VolumeControl volumeControl = (VolumeControl) players[index].getControl("VolumeControl");
                if (volumeControl != null) {
                    volumeControl.setLevel(level);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * If /bomb.wav cannot be loaded, the exception is caught and bombPlayer stays null, so the
     * next call tries again. realize runs on every call and does nothing more once the player is
     * realized; the level is set both before and after start.
     */
    protected final void playBomb(final int level) {
        try {
            if (bombPlayer == null) {
                bombPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/bomb.wav"), "audio/x-wav");
            }
            bombPlayer.realize();
            final VolumeControl volumeControl = (VolumeControl) bombPlayer.getControl("VolumeControl");
            volumeControl.setLevel(level);
            bombPlayer.start();
            volumeControl.setLevel(level);
        } catch (Exception ex) {
        }
    }
}
