/*
 * Runs the shared frame loop, state switching, record-store save and load, and drawing helpers for
 * a MIDlet game. The platform subclasses supply the canvas and the game subclass fills in the
 * abstract hooks. startThread launches run on its own thread, which loads image 0, queues state 0
 * and paints once, then calls initGame and loadResources before looping. Each pass applies a state
 * queued by setNextState, flips blinkOn on a timer, calls updateFrame at most once per framePeriod
 * while no transition is pending, and asks for a repaint. All fields are static and shared with
 * the canvas subclasses, whose paint sets graphics only around render, so the draw helpers return
 * early at other times.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class IsoGame
        extends MIDlet
        implements Runnable {

    protected static boolean soundSupported = false, musicSupported = false;
    /**
     * A state of -1 means none: setNextState writes pendingState and run moves it into
     * currentState. The canvas subclasses set screenWidth and screenHeight.
     */
    protected static int currentState = -1, pendingState = -1, mode = 0, lineHeight, screenWidth, screenHeight;
    /**
     * Milliseconds: blinkPeriod between blinkOn flips, framePeriod between updateFrame calls.
     */
    protected static int blinkPeriod = 300, framePeriod = 100;
    protected static long nextFrameTime = -1L;
    protected static long nextBlinkTime = -1L;
    /**
     * paused makes run sleep in 100 ms steps. transitioning blocks updateFrame until a queued
     * state is applied, and is also raised while records are saved or loaded. run keeps looping
     * only while running is true and it is still the thread held in gameThread.
     */
    protected static boolean paused = false, transitioning = true, running, blinkOn;
    protected static Random random = null;
    protected static Graphics graphics = null;
    protected static Thread gameThread = null;
    protected static Image[] images;
    /**
     * Origin of the visible area in graphics coordinates; fillScreen, the culling in
     * drawImageClipped and the centred and right-aligned text are offset by it.
     */
    protected static int viewX;
    protected static int viewY;
    /**
     * Stays -1 here; the Samsung repaint2 paints each frame twice while it is 0 or 1.
     */
    protected static int repaintMode = -1;

    // Loads the default font once when the class is initialised
    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    protected abstract void initGame();

    protected abstract void loadResources();

    protected abstract void updateFrame();

    protected abstract void render();

    protected abstract void onPause();

    protected abstract void handleKey(boolean pressed, int keyCode);

    protected abstract void syncRecord(int key, DataInputStream dataInputStream, DataOutputStream dataOutputStream);

    protected abstract void repaint2();
    
    protected abstract void releaseResources();

    /**
     * Seeds random from the clock and resets the shared static view and loop fields, so a new
     * instance starts with no current state and updateFrame held off.
     */
    public IsoGame() {
        random = new Random();
        random.setSeed(System.currentTimeMillis());
        resetClip();
        resetState();
    }

    /**
     * After this, run only sleeps in 100 ms steps until paused is cleared, as the Samsung startApp
     * does on resume.
     */
    public final void pauseApp() {
        onPause();
        paused = true;
    }

    /**
     * Tears down only when forced; quit calls it back with false, so that call does nothing more.
     */
    public final void destroyApp(boolean forceQuit) {
        if (forceQuit) {
            quit();
        }

    }
    
    /**
     * Does the teardown once: running is cleared before destroyApp(false) and notifyDestroyed, so
     * a later call is a no-op, and nulling gameThread ends the loop in run at its next check.
     */
    protected final void quit() {
        try {
            if (running) {
                paused = true;
                transitioning = true;
                releaseResources();
                running = false;
                random = null;
                graphics = null;
                gameThread = null;
                destroyApp(false);
                notifyDestroyed();
            }
        } catch (Exception ex) {
        }

    }

    /**
     * With both timers at -1 the first loop pass updates and blinks at once; transitioning stays
     * true until run applies a queued state.
     */
    protected static final void resetState() {
        currentState = -1;
        pendingState = -1;
        mode = 0;
        blinkPeriod = 300;
        framePeriod = 100;
        nextFrameTime = -1L;
        nextBlinkTime = -1L;
        transitioning = true;
        blinkOn = true;
    }

    /**
     * The flags are set before start so the loop's first check passes; a second call installs a
     * new thread, and the older loop leaves at its next check.
     */
    protected final void startThread()
    {
        gameThread = new Thread(this);
        running = true;
        paused = false;
        gameThread.start();
    }
    
    public final void run() {
        // Compared with gameThread on each pass, so this loop stops once quit clears it or
        // startThread installs a newer thread.
        final Thread currentThread = Thread.currentThread();
        try {
            transitioning = true;
            // images must already hold at least one slot, or the exception ends run and quits; a
            // missing PNG just leaves the slot null.
            images[0] = loadImage("jumbologo");
            setNextState(0);
            resetClip();
            // This paint runs while currentState still holds its old value (-1 after resetState)
            // and state 0 waits in pendingState.
            repaint2();
            try {
                Thread.sleep(200L);
            } catch (Exception ex) {
            }
            initGame();
            loadResources();
            while (running && currentThread == gameThread) {
                if (paused) {
                    // This sleep is outside any inner try, so an interrupt here leaves the loop
                    // and quits the app.
                    Thread.sleep(100L);
                    continue;
                }
                if (pendingState != -1) {
                    // Held against setNextState, so a state asked for meanwhile is not cleared.
                    synchronized (IsoGame.class) {
                        currentState = pendingState;
                        pendingState = -1;
                        transitioning = false;
                    }
                    System.gc();
                }
                // Example: with blinkPeriod 300, blinkOn flips about every 300 ms whether or not a
                // transition is pending, but not while paused.
                if (nextBlinkTime < System.currentTimeMillis()) {
                    nextBlinkTime = System.currentTimeMillis() + blinkPeriod;
                    blinkOn = !blinkOn;
                }
                if (!transitioning) {
                    // Example: with framePeriod 100, updateFrame runs at most about ten times a
                    // second; between frames the thread sleeps until nextFrameTime.
                    if (nextFrameTime < System.currentTimeMillis()) {
                        nextFrameTime = System.currentTimeMillis() + framePeriod;
                        updateFrame();
                    } else {
                        try {
                            // The delay can turn negative if time passed since the check; the
                            // inner catch keeps that from ending the loop.
                            Thread.sleep(nextFrameTime - System.currentTimeMillis());
                        } catch (Exception ex) {
                        }
                    }
                }
                // Repaints on every pass, transitions included, so the screen still refreshes
                // while updateFrame is held.
                repaint2();
            }
        } catch (Exception ex) {
        }
        // Reached when the loop ends or any exception escapes it; quit does nothing if running is
        // already false.
        quit();
    }

    /**
     * Synchronized on IsoGame.class, the same lock run takes to apply the state. transitioning is
     * raised first so updateFrame stops until run swaps the state in. A second call before then
     * replaces the first, so only the last state is applied.
     */
    protected static final synchronized void setNextState(int newState) {
        transitioning = true;
        pendingState = newState;
    }

    /**
     * Store name example: MIDlet-Name "Game" and key 2 give "lunaGame2". The store is deleted and
     * recreated so it holds only the one record added here, which the loaders read back.
     * syncRecord gets a null input and must write the key's data to the output. transitioning is
     * raised so the game thread skips updateFrame meanwhile, then restored to its earlier value;
     * every error is caught here.
     */
    protected final void saveRecord(int key) {
        final boolean wasTransitioning = transitioning;
        transitioning = true;
        try {
            try {
                // Expected on the first save under a key.
                RecordStore.deleteRecordStore("luna" + this.getAppProperty("MIDlet-Name") + key);
            } catch (RecordStoreNotFoundException ex) {
            }
            final RecordStore openRecordStore = RecordStore.openRecordStore("luna" + this.getAppProperty("MIDlet-Name") + key, true);
            try {
                final ByteArrayOutputStream byteArrayOutputStream;
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
                syncRecord(key, null, dataOutputStream);
                openRecordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
                dataOutputStream.close();
                byteArrayOutputStream.close();
            } catch (Exception ex) {
            }
            // Closed on failure too, so that the next save can delete the store.
            openRecordStore.closeRecordStore();
        } catch (Exception ex) {
        }
        transitioning = wasTransitioning;
    }

    /**
     * Opens without creating, so when nothing was saved under key the exception is caught and
     * syncRecord is not called; an empty store skips it too. Only the first record is read, which
     * saveRecord makes the only one, and syncRecord gets a null output.
     */
    protected final void loadRecord(int key) {
        final boolean wasTransitioning = transitioning;
        transitioning = true;
        try {
            final RecordStore openRecordStore = RecordStore.openRecordStore("luna" + this.getAppProperty("MIDlet-Name") + key, false);
            try {
                final RecordEnumeration enumerateRecords;
                if ((enumerateRecords = openRecordStore.enumerateRecords(null, null, false)).hasNextElement()) {
                    final ByteArrayInputStream byteArrayInputStream;
                    final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(enumerateRecords.nextRecord()));
                    syncRecord(key, dataInputStream, null);
                    dataInputStream.close();
                    byteArrayInputStream.close();
                }
            } catch (Exception ex) {
            }
            openRecordStore.closeRecordStore();
        } catch (Exception ex) {
        }
        transitioning = wasTransitioning;
    }

    /**
     * Same as loadRecord, except that failing to open the store, such as when nothing was saved
     * under key, propagates to the caller; errors while reading are still caught.
     */
    protected final void loadRecordOrFail(int key) throws Exception {
        final boolean wasTransitioning = transitioning;
        transitioning = true;
        final RecordStore openRecordStore = RecordStore.openRecordStore("luna" + this.getAppProperty("MIDlet-Name") + key, false);
        try {
            final RecordEnumeration enumerateRecords;
            if ((enumerateRecords = openRecordStore.enumerateRecords(null, null, false)).hasNextElement()) {
                final ByteArrayInputStream byteArrayInputStream;
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(enumerateRecords.nextRecord()));
                syncRecord(key, dataInputStream, null);
                dataInputStream.close();
                byteArrayInputStream.close();
            }
        } catch (Exception ex) {
        }
        openRecordStore.closeRecordStore();
        transitioning = wasTransitioning;
    }

    protected static final void resetClip() {
        viewX = 0;
        viewY = 0;
    }

    /**
     * "title" loads "/title.png" from the JAR; any failure, such as a missing resource, returns
     * null.
     */
    protected static final Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Like the other draw helpers, returns early when graphics is null outside paint and catches
     * drawing errors, including a null image slot.
     */
    protected static final void drawImage(int x, int y, int imgIdx) {
        if (graphics == null) {
            return;
        }
        try {
            graphics.drawImage(images[imgIdx], x, y, Graphics.TOP | Graphics.LEFT);
        } catch (Exception ex) {
        }
    }

    protected static final void drawImageAnchored(int x, int y, int imgIdx, int anchor) {
        if (graphics == null) {
            return;
        }
        try {
            graphics.drawImage(images[imgIdx], x, y, anchor);
        } catch (Exception ex) {
        }
    }

    /**
     * Draws the clipW by clipH region at (clipX, clipY) of the image to (x, y) by shifting the
     * whole image and clipping. Example: clipX 32 and clipW 16 place the image at x - 32, so image
     * columns 32 to 47 land on x to x + 15.
     */
    protected static final void drawImageClipped(int x, int y, int clipX, int clipY, int clipW, int clipH, int imgIdx) {
        if (graphics == null) {
            return;
        }
        try {
            // Skips regions wholly outside the view. Example: with screenWidth 176 and viewX 0, x
            // 176 is skipped, and so is x -20 with clipW 16, since -4 < 0.
            if (x >= screenWidth + viewX || y >= screenHeight + viewY || x + clipW < viewX || y + clipH < viewY) {
                return;
            }
            graphics.setClip(x, y, clipW, clipH);
            graphics.drawImage(images[imgIdx], x - clipX, y - clipY, Graphics.TOP | Graphics.LEFT);
            // Resets the clip to the full view, whatever clip was set before, so later draws are
            // not confined to this region.
            graphics.setClip(viewX, viewY, screenWidth, screenHeight);
        } catch (Exception ex) {
        }
    }

    /**
     * Fills the visible rectangle, offset by viewX and viewY.
     */
    protected static final void fillScreen(int color) {
        if (graphics == null) {
            return;
        }
        try {
            graphics.setColor(color);
            graphics.fillRect(viewX, viewY, screenWidth, screenHeight);
        } catch (Exception ex) {
        }
    }

    protected static final void drawText(String text, int x, int y, int color) {
        drawTextAligned(text, x, y, color, 0);
    }

    /**
     * An alignment below 1 left-aligns at (x, y); 1 centres on the view's middle shifted by x; 2
     * or more right-aligns x pixels in from the right edge. Each case first draws a black copy 1
     * pixel right and down as a shadow. Only the centred and right cases add viewX; y is used as
     * given. Example: with screenWidth 176 and viewX 0, alignment 1 with x 0 anchors at 88, and
     * alignment 2 with x 4 at 172.
     */
    protected static final void drawTextAligned(String text, int x, int y, int color, int alignment) {
        if (text == null) {
            return;
        }
        if (graphics == null) {
            return;
        }
        try {
            // Set on every call, so later drawTextCentered calls use this bold font too.
            final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            graphics.setFont(font);
            if (alignment < 1) {
                graphics.setColor(0);
                graphics.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(color);
                graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            } else if (alignment < 2) {
                graphics.setColor(0);
                graphics.drawString(text, (screenWidth >> 1) + 1 + viewX + x, y + 1, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(color);
                graphics.drawString(text, (screenWidth >> 1) + viewX + x, y, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.setColor(0);
                graphics.drawString(text, screenWidth + viewX - x + 1, y + 1, Graphics.TOP | Graphics.RIGHT);
                graphics.setColor(color);
                graphics.drawString(text, screenWidth + viewX - x, y, Graphics.TOP | Graphics.RIGHT);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Centres text over the span of width starting at x; for example, x 10 and width 100 give 60.
     * Shadow and text have separate tries, so a failed shadow still lets the text draw. Uses
     * whatever font was set last.
     */
    protected static final void drawTextCentered(String text, int x, int y, int width, int color, boolean shadow) {
        if (graphics == null) {
            return;
        }
        final int centerX = x + (width >> 1);
        if (shadow) {
            try {
                graphics.setColor(0);
                graphics.drawString(text, centerX + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
            } catch (Exception ex) {
            }
        }
        try {
            graphics.setColor(color);
            graphics.drawString(text, centerX, y, Graphics.TOP | Graphics.HCENTER);
        } catch (Exception ex) {
        }
    }

    /**
     * Packs 0xRRGGBB; for example, makeColor(255, 128, 0) gives 0xFF8000. The parts are added, not
     * masked, so each must be 0 to 255 to stay in its own byte.
     */
    protected static final int makeColor(int red, int green, int blue) {
        return blue + (green << 8) + (red << 16);
    }
}
