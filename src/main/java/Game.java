/*
 * Runs a board game on a 10x10 grid for MIDP phones. The constructor reads device settings and the
 * text table, and initGame sizes the layout and restores saved records. Each frame updateFrame
 * advances the piece-move, battle-slide and black-bar animations, and render draws whatever
 * IsoGame.currentState selects. handleKey changes the menu state, the game phase, the cursor and
 * the board through GameController. Most state is held in static or instance fields that key
 * handling writes and drawing reads. Record 0 (options and scores) and record 1 (the running game)
 * go through syncRecord, and saveRecords writes only after initGame has set loaded.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implementing CardTable gives access to CardTable.table, the formation rows that setBoardLayout
 * copies onto the board.
 */
public final class Game extends SamsungMIDP2Game implements CardTable {

   /**
    * suspended is set by onPause and cleared by resumeGame. While it is set, render shows only the
    * pause dialog and updateFrame stops all players.
    */
   protected static boolean suspended = false;
   /**
    * Set by resumeGame and consumed by the next updateFrame. That frame restarts the intro music
    * on the menu or help screen and does nothing else.
    */
   protected static boolean resumePending = false;
   /**
    * Texts from /text.txt, indexed by number. The array is null if any entry failed to load, and
    * getText then returns "" for every index.
    */
   protected static String[] texts = null;
   /**
    * Slot 0 holds the controls text and slots 1..n hold the help sections. drawHelp reads the slot
    * whose index equals helpPage (0..11).
    */
   protected static String[] helpLines = null;
   /**
    * Set once initGame() has read or created record 0. saveRecords() saves only after that, so
    * defaults never overwrite a stored record before it is read.
    */
   protected static boolean loaded = false;
   /**
    * Set when leaving a game. The next updateFrame() saves the records through saveRecords().
    */
   protected static boolean pendingSave = false;
   // Options read from /settings.txt.
   protected static boolean showLabels;
   protected static boolean autoAdvance;
   protected static boolean smallFont;
   protected static boolean extraOption;
   /**
    * Cleared in loadResources when the off-screen image can't be created, so every later draw goes
    * straight to the screen.
    */
   protected static boolean useBuffer;

   // Screen-size flags, set from the size given in /settings.txt.
   protected boolean screen128x112 = false;
   protected boolean screen130x130 = false;
   protected boolean screen132x176 = false;
   protected boolean screen128x128 = false;
   protected boolean screen128x160 = false;
   protected boolean screen176x208 = false;
   protected boolean screen176x176 = false;
   protected boolean screen240x320 = false;
   protected boolean screen240x300 = false;
   /**
    * When true, drawGraveyard draws two framed black boxes instead of loading and drawing the
    * graveyard image.
    */
   protected boolean classicBoard = true;
   /**
    * fastBlink selects the short blink periods in advanceBlink. autoPlay makes finishSwap call
    * playBomb instead of reloading the bomb sound.
    */
   protected boolean fastBlink = true;
   protected boolean autoPlay = false;

   // Off-screen copy of the board, used when useBuffer is set.
   Image boardBuffer = null;
   // Text panel shown while choosing and placing the pieces.
   int offsetX;
   int offsetY = 0;
   int panelHeight = 0;
   int panelWidth;
   /**
    * Set by layoutText so the wrapped page sits vertically centred in the panel; drawGame sets it
    * to 0 when it has to squeeze the lines.
    */
   int textTop;

   // Piece types marked in the graveyard after a battle.
   int selectedWhite;
   int selectedBlack;

   // Opponent cell whose piece is drawn face up during a battle.
   int excludedCell = -1;

   /**
    * Percentage in steps of 10, clamped to 0..100 by the settings keys, and stored in record 0.
    */
   protected static int volume = 50;
   boolean soundOn = false;
   protected static boolean extraOn;
   boolean musicOn = true;
   /**
    * Counters kept in record 0. winCount and loseCount change only for games in mode 0. bestScore
    * is raised by drawResult.
    */
   protected static int winCount;
   protected static int loseCount;
   protected static int bestScore;
   /**
    * Main-menu sub-screen: 0 main list, 1 settings, 2 new game, 4 about text, 5 scores, 6 exit
    * prompt. menuSize caps how far the down key moves menuCursor.
    */
   protected static int menuState = 0;
   protected static int menuSize = 6;
   protected static int menuCursor = 1;
   boolean arrowBlinkOn = true;
   /**
    * Frames left before advanceBlink flips arrowBlinkOn.
    */
   int blinkTimer;
   /**
    * 0 for a normal game, 1 for the quick-start mode chosen in the new-game menu; stored in record
    * 1.
    */
   protected int gameMode;

   /**
    * Nominal screen size from the settings, used for centring and menu spacing. Full-screen fills
    * use IsoGame.screenWidth and screenHeight instead.
    */
   int screenWidth2;
   int screenHeight2;
   /**
    * cellWidth and cellHeight are the size of a small piece sprite. spriteWidth is the column
    * pitch in pieces_17, and the sprite row is the side times cellHeight.
    */
   int cellWidth;
   int cellHeight;
   int spriteWidth;
   /**
    * Size of a large sprite in pieces_24, whose columns are spriteCellWidth apart. These draw the
    * cursor piece, the battle box and the help pictures.
    */
   int highlightWidth;
   int highlightHeight;
   int spriteCellWidth;
   int borderWidth;
   /**
    * markX/markY and iconX0/iconY0 place the images in slots 3 and 4, which drawGame shows while
    * controller.turn is 1.
    */
   int markX;
   int markY;
   int iconX0;
   int iconY0;
   int textPad;
   int bottomY;

   protected final int colorDark = IsoGame.makeColor(72, 72, 72);
   protected final int colorMid = IsoGame.makeColor(128, 128, 128);
   protected final int colorLight = IsoGame.makeColor(192, 192, 192);
   protected final int colorHighlight = IsoGame.makeColor(192, 192, 100);
   protected final int colorAccent = IsoGame.makeColor(192, 192, 0);
   protected final int colorShadow = IsoGame.makeColor(20, 20, 20);

   /**
    * Font.getFont(0, 1, 8) is the MIDP system face in bold at small size; plainFont is the same
    * with plain style.
    */
   protected final Font boldFont = Font.getFont(0, 1, 8);
   protected Font menuFont;
   protected final Font plainFont = Font.getFont(0, 0, 8);

   /**
    * Defaults only; layoutForScreen replaces both for every screen size.
    */
   int menuX = 25 + IsoGame.viewX;
   int menuY = 72 + IsoGame.viewY;

   /**
    * Game phase: 0 choosing a formation, 1 rearranging own pieces, 2 playing, 3 over (set by
    * onGameEnd). dragState is 1 while a piece is picked up.
    */
   int phase = 0;
   int dragState = 0;
   /**
    * Row of CardTable.table placed on the board: cycled through 0..12 in phase 0, fixed at 13 in
    * mode 1. rotated mirrors the row left-to-right.
    */
   int pieceIndex = 0;
   boolean rotated = false;
   /**
    * When true, drawBoardImage stops drawing opponent pieces face down.
    */
   boolean selectLocked = false;
   /**
    * True from the start of play until onGameEnd. It decides whether saveRecords writes record 1,
    * whether initGame reads it, and whether main-menu item 0 can be chosen.
    */
   boolean hasSavedGame = false;
   /**
    * Card values of the two pieces in a battle, read by beginSwap, finishSwap and drawGame. The
    * kind is the value % 13, and values above 13 use sprite row 0.
    */
   int attackerCard = -1;
   int defenderCard = -1;
   /**
    * Set by beginSwap while the battle box is shown; any key in phase 2 clears it together with
    * sliding.
    */
   boolean swapPending = false;
   boolean confirmShown = false;
   /**
    * Cells are numbered row * 10 + col. The cursor starts at column 0, row 9, the bottom-left
    * corner on the player's side. dragCol/dragRow are -1 when nothing is held.
    */
   int cursorCol = 0;
   int cursorRow = 9;
   int dragCol = -1;
   int dragRow = -1;

   GameController controller;
   /**
    * 0 or 1, toggled by key 9 in phase 0. A value of 1 swaps the halves of each card value, and so
    * the sprite rows of the sides, and makes the computer move first.
    */
   int turn = 0;

   /**
    * Last computer move, marked in red by drawGame and animated by commitMove; -1 means no move
    * yet.
    */
   int fromCell;
   int toCell;

   /**
    * transition is -1 while the bars close, 1 while they open and 0 when idle. transitionOffset is
    * the bar height. nextScreen is the state entered when the bars meet.
    */
   protected static int transition = 0;
   protected static int transitionOffset = 0;
   protected static int nextScreen = 0;
   protected static int slideOffset = 0;
   protected static boolean sliding = false;

   /**
    * moveStep is 1 while the computer's piece slides from fromCell, 2 while the player's piece
    * slides from the drag cell, and 0 otherwise. The sprite is offset by moveProgress times
    * moveDx/moveDy.
    */
   protected static int moveStep;
   protected static int moveProgress;
   protected static int moveDx;
   protected static int moveDy;

   /**
    * Grid pitch in pixels, with the board's top-left at marginX, marginY. loadedPage is the help
    * page TextPager currently holds; -1 forces drawHelp to wrap again.
    */
   int cellSize = 17;
   int marginX = 3;
   int marginY = 3;
   int helpPage = 0;
   int loadedPage = -1;
   public static String[] textLines = null;

   public Game() {
      // All six image slots start empty; loadScreenImages fills them per screen and keeps the
      // piece sheets in slots 1 and 2 once they are loaded.
      IsoGame.images = new Image[6];

      int i = 0;
      while (i < 6)
         IsoGame.images[i++] = null;

      this.musicOn = IsoGame.musicSupported;
      this.soundOn = IsoGame.soundSupported;
      ResourceLookup settings = new ResourceLookup();
      settings.resourcePath = "/settings.txt";
      // Sections 0 and 1 give width and height. For example "176" and "208" make "176x208" and set
      // only screen176x208. With no match, every flag stays false and layoutForScreen falls to its
      // 240x320 branch.
      String screenSize = settings.loadSection(0) + "x" + settings.loadSection(1);
      this.screen128x128 = screenSize.compareTo("128x128") == 0;
      this.screen128x160 = screenSize.compareTo("128x160") == 0;
      this.screen130x130 = screenSize.compareTo("130x130") == 0;
      this.screen132x176 = screenSize.compareTo("132x176") == 0;
      this.screen128x112 = screenSize.compareTo("128x112") == 0;
      this.screen176x208 = screenSize.compareTo("176x208") == 0;
      this.screen176x176 = screenSize.compareTo("176x176") == 0;
      this.screen240x320 = screenSize.compareTo("240x320") == 0;
      this.screen240x300 = screenSize.compareTo("240x300") == 0;
      // 240x300 also counts as 240x320, so every screen240x320 test covers it. screen240x300 alone
      // picks the menu and graveyard offsets.
      if (this.screen240x300)
         this.screen240x320 = true;

      // Sections 2 to 11 are flags, and only the exact string "1" counts as true.
      this.classicBoard = settings.loadSection(2).compareTo("1") == 0;
      smallFont = settings.loadSection(3).compareTo("1") == 0;
      showLabels = settings.loadSection(4).compareTo("1") == 0;
      autoAdvance = settings.loadSection(5).compareTo("1") == 0;
      extraOption = settings.loadSection(6).compareTo("1") == 0;
      this.fastBlink = settings.loadSection(7).compareTo("1") == 0;
      this.autoPlay = settings.loadSection(8).compareTo("1") == 0;
      extraOn = settings.loadSection(9).compareTo("1") == 0;
      useBuffer = settings.loadSection(10).compareTo("1") == 0;
      IsoGame.soundSupported = settings.loadSection(11).compareTo("1") == 0;
      // Sections 12 to 15 must be integers; a non-numeric entry throws out of the constructor,
      // because nothing here catches it.
      SamsungMIDP2Game.softKeyLeft = Integer.valueOf(settings.loadSection(12));
      SamsungMIDP2Game.softKeyLeftAlt = Integer.valueOf(settings
            .loadSection(13));
      SamsungMIDP2Game.softKeyRight = Integer.valueOf(settings.loadSection(14));
      SamsungMIDP2Game.softKeyRightAlt = Integer.valueOf(settings
            .loadSection(15));

      // An empty entry falls back to key code -5.
      String keyCode = settings.loadSection(16);
      if (keyCode.compareTo("") == 0)
         SamsungMIDP2Game.softKeyMenu = -5;
      else
         SamsungMIDP2Game.softKeyMenu = Integer.valueOf(keyCode);

      keyCode = settings.loadSection(17);
      if (keyCode.compareTo("") == 0)
         SamsungMIDP2Game.softKeyMenuAlt = -5;
      else
         SamsungMIDP2Game.softKeyMenuAlt = Integer.valueOf(keyCode);

      settings.resourcePath = "/text.txt";
      // The same lookup is reused on /text.txt: section 0 is the count and sections 1..count are
      // the texts, so texts[i] comes from section i + 1.
      int textCount = Integer.valueOf(settings.loadSection(0));
      texts = new String[textCount];
      i = 0;
      try {
         while (i < textCount) {
            texts[i] = settings.loadSection(i + 1);
            ++i;
         }
      } catch (Exception e) {
         texts = null;
      }

      // Kept false until initGame has read or created record 0, so saveRecords can't overwrite
      // stored scores with these zeros.
      loaded = false;
      resetScores();
   }

   private void resetScores() {
      winCount = 0;
      loseCount = 0;
      bestScore = 0;
   }

   /**
    * Per-device layout. Each branch hand-tunes board offsets, grid pitch,
    * sprite sizes, the menu position and the positions of the thinking
    * images for one screen-size class.
    */
   private void layoutForScreen() {
      // The five small screens share one layout and differ only in nominal size, menu position,
      // margins and cell size.
      if (this.screen128x128 || this.screen128x160 || this.screen130x130
            || this.screen132x176 || this.screen128x112) {
         this.menuX = 32 + IsoGame.viewX;
         this.menuY = 35 + IsoGame.viewY;

         if (this.screen128x128) {
            this.screenWidth2 = 128;
            this.screenHeight2 = 128;
         } else if (this.screen128x160) {
            this.screenWidth2 = 128;
            this.screenHeight2 = 160;
         } else if (this.screen130x130) {
            this.screenWidth2 = 130;
            this.screenHeight2 = 130;
         } else if (this.screen132x176) {
            this.screenWidth2 = 132;
            this.screenHeight2 = 176;
            // These two sizes set menuY without adding IsoGame.viewY, unlike the shared value just
            // above.
            this.menuY = 50;
         } else if (this.screen128x112) {
            this.screenWidth2 = 128;
            this.screenHeight2 = 112;
            this.menuY = 5;
         }

         // Small screens use 12-pixel cells by default; 132x176 uses 13 and 128x112 uses 11, each
         // with its own margins.
         this.cellSize = 12;
         if (this.screen130x130) {
            this.marginX = 4;
            this.marginY = 5;
         } else if (this.screen132x176) {
            this.marginX = 1;
            this.marginY = 18;
            this.cellSize = 13;
         } else if (this.screen128x112) {
            this.cellSize = 11;
            this.marginX = 9;
            this.marginY = 0;
         } else {
            this.marginX = 4;
            this.marginY = 4;
         }

         if (this.screen132x176) {
            this.cellWidth = 13;
            this.cellHeight = 13;
            this.spriteWidth = 13;
         } else if (this.screen128x112) {
            this.cellWidth = 11;
            this.cellHeight = 11;
            this.spriteWidth = 11;
         } else {
            this.cellWidth = 12;
            this.cellHeight = 12;
            this.spriteWidth = 12;
         }
         this.highlightWidth = 16;
         this.highlightHeight = 16;
         this.spriteCellWidth = 17;
         this.borderWidth = 2;
         // Replaced at the end of this method by the menu font height plus one, so this value
         // never reaches other methods.
         IsoGame.lineHeight = 12;
         this.menuFont = this.boldFont;
         this.markX = 45;
         this.iconX0 = 32;
         if (this.screen132x176) {
            this.markY = 75;
            this.iconY0 = 70;
         } else if (this.screen128x112) {
            this.markY = 52;
            this.iconY0 = 43;
         } else {
            this.markY = 59;
            this.iconY0 = 54;
         }

      } else if (this.screen176x176) {
         this.screenWidth2 = 176;
         this.screenHeight2 = 176;
         this.menuX = 30;
         this.menuY = 55;
         this.cellSize = 15;
         this.marginX = 12;
         this.marginY = 3;
         this.cellWidth = 15;
         this.cellHeight = 15;
         this.spriteWidth = 15;
         this.highlightWidth = 22;
         this.highlightHeight = 22;
         this.spriteCellWidth = 24;
         this.borderWidth = 2;
         IsoGame.lineHeight = 16;
         this.menuFont = this.boldFont;
         this.markX = 69;
         this.markY = 75;
         this.iconX0 = 51;
         this.iconY0 = 67;
      } else if (this.screen176x208) {
         this.screenWidth2 = 176;
         this.screenHeight2 = 208;
         this.menuX = 30 + IsoGame.viewX;
         this.menuY = 55 + IsoGame.viewY;
         this.cellSize = 17;
         this.marginX = 3;
         this.marginY = 3;
         this.cellWidth = 17;
         this.cellHeight = 17;
         this.spriteWidth = 17;
         this.highlightWidth = 22;
         this.highlightHeight = 22;
         this.spriteCellWidth = 24;
         this.borderWidth = 2;
         IsoGame.lineHeight = 16;
         this.menuFont = this.boldFont;
         this.markX = 68;
         this.markY = 84;
         this.iconX0 = 48;
         this.iconY0 = 76;
      } else {
         this.screenWidth2 = 240;
         this.screenHeight2 = 320;
         if (this.screen240x300) {
            this.menuX = 35;
            this.menuY = 95;
         } else {
            this.menuX = 35;
            this.menuY = 125;
         }
         this.cellSize = 22;
         this.marginX = 10;
         this.marginY = 47;
         this.cellWidth = 22;
         this.cellHeight = 22;
         this.spriteWidth = 22;
         this.highlightWidth = 24;
         this.highlightHeight = 24;
         this.spriteCellWidth = 24;
         this.borderWidth = 2;
         this.menuFont = this.boldFont;
         this.markX = 89;
         this.markY = 150;
         this.iconX0 = 68;
         this.iconY0 = 138;
      }
      // Setting smallFont switches every menu and page to the plain font.
      if (smallFont)
         this.menuFont = this.plainFont;
      IsoGame.lineHeight = this.menuFont.getHeight() + 1;
      this.textPad = 2;
      // Baseline of the soft-key labels. For example, a 208-pixel screen with a 13-pixel font puts
      // them at y = 195.
      this.bottomY = IsoGame.screenHeight - this.menuFont.getHeight();
   }

   /**
    * Mode 0 starts a normal game, with a formation chosen in phase 0. Mode 1 jumps to placement
    * with formation 13 and counts neither wins nor losses. Any other mode leaves controller null.
    */
   protected final void startGame(int mode) {
      excludedCell = -1;
      this.stopPlayer(0);
      this.swapPending = false;
      sliding = false;
      // The old controller is dropped and collected before the new one is built, so two boards are
      // never held at once.
      if (this.controller != null) {
         this.controller = null;
         System.gc();
      }
      switch (mode) {
      case 0:
         this.phase = 0;
         this.pieceIndex = 0;
         this.controller = new GameController(this, false);
         break;
      case 1:
         this.phase = 1;
         this.pieceIndex = 13;
         this.controller = new GameController(this, true);
         break;
      }
      // Runs after phase is set, so the panel is wrapped with that phase's text.
      this.layoutText();
      this.gameMode = mode;
      this.dragState = 0;
      this.rotated = false;
      this.cursorCol = 0;
      this.cursorRow = 9;
      this.dragCol = -1;
      this.dragRow = -1;
      this.turn = 0;
      this.fromCell = -1;
      this.toCell = -1;
      // Puts the chosen formation into cells 60..99, the player's four rows.
      this.setBoardLayout(this.pieceIndex, this.rotated);
   }

   protected final void advanceBlink() {
      // Trace with fastBlink: a call at 0 while on sets 6 and turns off. Six calls count down, the
      // next call turns on with 1, one more counts down, then it turns off again. arrowBlinkOn is
      // false for 7 calls and true for 2 (13 and 3 without fastBlink).
      if (this.blinkTimer == 0) {
         if (this.arrowBlinkOn) {

            this.blinkTimer = this.fastBlink ? 6 : 12;

            this.arrowBlinkOn = false;
         } else {

            this.blinkTimer = this.fastBlink ? 1 : 2;

            this.arrowBlinkOn = true;
         }
         return;
      }

      this.blinkTimer--;
   }

   // Draws one of the arrow sprites from the arrows image.
   protected final void drawIcon(int iconId, int x, int y, boolean useAlt) {
      int srcX = 0;
      int srcY = 0;
      int srcWidth = 0;
      int srcHeight = 0;
      // Source rectangles inside the arrows image. useAlt picks the second frame, so passing
      // arrowBlinkOn alternates frames rather than hiding the arrow. Any other id leaves a 0x0
      // rectangle.
      switch (iconId) {
      case 0: // up arrow
         srcX = useAlt ? 16 : 24;
         srcY = 0;
         srcWidth = 8;
         srcHeight = 9;
         break;
      case 1: // down arrow
         srcX = useAlt ? 0 : 8;
         srcY = 0;
         srcWidth = 8;
         srcHeight = 9;
         break;
      case 2: // left arrow
         srcX = useAlt ? 16 : 0;
         srcY = 9;
         srcWidth = 16;
         srcHeight = 8;
         break;
      case 3: // right arrow
         srcX = useAlt ? 16 : 0;
         srcY = 17;
         srcWidth = 16;
         srcHeight = 8;
      }
      try {

         // Slot 5 is where loadScreenImages puts the arrows image.
         IsoGame.drawImageClipped(x, y, srcX, srcY, srcWidth, srcHeight, 5);
      } catch (Exception e) {
      }

   }

   /**
    * Any index outside the table, or a null table, yields "".
    */
   protected final String getText(int i) {
      try {
         return texts[i];
      } catch (Exception e) {
         return "";
      }
   }

   protected final void initGame() {
      // Sizes must be set before anything draws, and before the records restore a game that
      // layoutText and drawGame will show.
      this.layoutForScreen();
      try {

         // If record 0 can't be read, defaults are put in place and written back at once, so the
         // next start finds a record.
         this.loadRecordOrFail(0);
      } catch (Exception e) {

         IsoGame.mode = 0;
         this.soundOn = IsoGame.soundSupported;
         this.hasSavedGame = false;

         this.saveRecord(0);
      }
      // Record 1 is read only when record 0 says a game is running. syncRecord then builds a fresh
      // controller and restores the board.
      if (this.hasSavedGame) {

         this.loadRecord(1);
      }
      // Saves are allowed from here on.
      loaded = true;
      if (IsoGame.soundSupported) {
         // Player slot 0 is for music; slots 1 to 3 hold the bomb, winpiece and losepiece sounds
         // that finishSwap plays by those indices.
         this.allocatePlayers(4);
         this.loadMusic("bomb", 1);
         this.loadMusic("winpiece", 2);
         this.loadMusic("losepiece", 3);
      }
   }

   final void setBoardLayout(int index, boolean flip) {
      int i;
      if (!flip) {
         // Formation entry i lands in cell 60 + i, so entries 0..9 fill row 6 and entries 30..39
         // fill row 9.
         for (i = 0; i < 40; ++i)
            controller.board.cards[i + 60] = CardTable.table[index][i];
      } else {
         // Mirrored: within each row of ten, column c takes entry 9 - c. For example i = 23 (row
         // 2, column 3) reads entry 26 and is written to cell 83.
         for (i = 0; i < 40; ++i) {
            controller.board.cards[i + 60] = CardTable.table[index][10 * (i / 10) + 9
                  - Math.abs(i % 10)];
         }
      }
   }

   protected final void loadResources() {
      try {
         Thread.sleep(1000);
      } catch (Exception e) {
      }
      // Shows the splash (state 1) for about three seconds before sliding into the main menu.
      this.loadScreenImages(1);
      IsoGame.setNextState(1);
      this.repaint2();
      try {
         Thread.sleep(3000);
      } catch (Exception e) {
      }
      // Item 0 only makes sense with a saved game, so without one the cursor starts on item 1.
      menuCursor = hasSavedGame ? 0 : 1;
      this.setTransition(2);
      if (useBuffer) {
         try {

            // The buffer has the screen's full size, because drawBoardImage fills the whole area.
            this.boardBuffer = Image.createImage(IsoGame.screenWidth,
                  IsoGame.screenHeight);
         } catch (Exception e) {

            useBuffer = false;
         }
      }
   }

   protected final void loadHelp() {
      try {
         ResourceLookup l = new ResourceLookup();
         l.resourcePath = "/help.txt";
         // Section 0 of /help.txt is the count. The array has one extra slot so slot 0 can hold
         // section 0 of /controls.txt.
         int helpLines_n = Integer.valueOf(l.loadSection(0));
         helpLines = new String[helpLines_n + 1];

         int i2 = 0;
         while (i2 < helpLines_n) {
            helpLines[i2 + 1] = l.loadSection(i2 + 1);
            ++i2;
         }

         l.resourcePath = "/controls.txt";
         helpLines[0] = l.loadSection(0);
      } catch (Exception e) {
         // On any failure helpLines is null; drawHelp's access to it then throws inside its own
         // try and the page is left blank.
         helpLines = null;
      }
   }

   protected final void loadScreenImages(int screenId) {
      // Screen ids match the IsoGame states: 1 splash, 2 menu, 3 board, 4 graveyard, 5 help, 7
      // victory, 8 defeat. updateFrame calls this when the transition bars meet.
      switch (screenId) {
      case 1:
         if (IsoGame.soundSupported) {
            this.stopPlayer(-1);
            this.loadMusic("intro", 0);
         }
         IsoGame.images[0] = IsoGame.loadImage("splash");
         IsoGame.images[3] = IsoGame.loadImage("think1");
         IsoGame.images[4] = IsoGame.loadImage("think2");
         IsoGame.images[5] = IsoGame.loadImage("arrows");
         return;
      case 2:
         if (IsoGame.soundSupported) {
            this.stopPlayer(-1);
            this.loadMusic("intro", 0);
         }
         IsoGame.images[0] = IsoGame.loadImage("menu");
         if (this.soundOn && IsoGame.soundSupported
               && !suspended) {
            this.playSound(-1, 0, volume);
         }
         return;
      case 3:
         if (IsoGame.soundSupported) {
            this.stopPlayer(-1);
         }
         IsoGame.images[0] = IsoGame.loadImage("board");
         // The piece sheets are loaded once and reused across screens; only slot 0 is replaced
         // each time.
         if (IsoGame.images[1] == null) {
            IsoGame.images[1] = IsoGame.loadImage("pieces_17");
         }
         if (IsoGame.images[2] == null) {
            IsoGame.images[2] = IsoGame.loadImage("pieces_24");
         }
         // The board image has just changed, so the off-screen copy is repainted to match.
         if (useBuffer) {
            if (this.boardBuffer != null) {
               try {
                  drawBoardImage(this.boardBuffer.getGraphics(), 0);
               } catch (Exception e) {
               }
            }
         }
         return;
      case 4:
         // The classic graveyard draws its own frames and never reads slot 0, so the board image
         // is left there.
         if (!this.classicBoard)
            IsoGame.images[0] = IsoGame.loadImage("graveyard");
         if (IsoGame.images[1] == null) {
            IsoGame.images[1] = IsoGame.loadImage("pieces_17");
         }
         return;
      case 5:
         if (IsoGame.soundSupported) {
            this.stopPlayer(-1);
            this.loadMusic("intro", 0);
         }
         IsoGame.images[0] = IsoGame.loadImage("board");
         if (IsoGame.images[2] == null) {
            IsoGame.images[2] = IsoGame.loadImage("pieces_24");
         }
         // Help text is reloaded on every visit to the help screen.
         this.loadHelp();
         if (this.soundOn && IsoGame.soundSupported
               && !suspended) {
            this.playSound(-1, 0, volume);
         }
         return;
      case 7:
         if (IsoGame.soundSupported) {
            this.stopPlayer(-1);
            this.loadMusic("victory", 0);
         }
         IsoGame.images[0] = IsoGame.loadImage("victory");
         break;
      case 8:
         if (IsoGame.soundSupported) {
            this.stopPlayer(-1);
            this.loadMusic("defeat", 0);
         }
         IsoGame.images[0] = IsoGame.loadImage("defeat");
         break;
      }
   }

   protected final void onPause() {
      suspended = true;
      resumePending = false;
   }

   protected final void resumeGame() {
      suspended = false;
      resumePending = true;
   }

   // Record 0 holds the options and scores, record 1 the running game.
   protected final void syncRecord(int i, DataInputStream df,
         DataOutputStream ds) {
      try {

         // df non-null reads the record and ds non-null writes it. The fields must stay in the
         // same order in both branches, and adding or moving one changes the stored layout.
         if (i == 0) {
            if (df != null) {
               // Restored switches are masked with what the device supports, so a record from a
               // device with sound can't turn it on where it is missing.
               this.soundOn = df.readBoolean() && IsoGame.soundSupported;
               IsoGame.mode = df.readInt();
               this.hasSavedGame = df.readBoolean();
               loseCount = df.readInt();
               winCount = df.readInt();
               bestScore = df.readInt();

               volume = df.readInt();
               this.musicOn = df.readBoolean() && IsoGame.musicSupported;
            } else if (ds != null) {
               ds.writeBoolean(this.soundOn);
               ds.writeInt(IsoGame.mode);
               ds.writeBoolean(this.hasSavedGame);
               ds.writeInt(loseCount);
               ds.writeInt(winCount);
               ds.writeInt(bestScore);

               ds.writeInt(volume);
               ds.writeBoolean(this.musicOn);
            }
         }

         if (i == 1) {
            if (df != null) {
               // A new controller receives the saved board. Record 1 holds 20 header values, 80
               // graveyard ints, 100 card/face-up pairs and 100 six-field squares for the computer
               // player.
               if (this.controller != null) {
                  this.controller = null;
                  System.gc();
               }
               this.controller = new GameController(this, false);
               this.controller.gameOver = df.readInt();
               this.controller.turn = df.readInt();
               this.gameMode = df.readInt();
               this.phase = df.readInt();
               this.dragState = df.readInt();
               this.pieceIndex = df.readInt();
               this.rotated = df.readBoolean();
               this.cursorCol = df.readInt();
               this.cursorRow = df.readInt();
               this.dragCol = df.readInt();
               this.dragRow = df.readInt();
               this.turn = df.readInt();
               this.fromCell = df.readInt();
               this.toCell = df.readInt();
               this.controller.board.lastFrom = df.readInt();
               this.controller.board.lastTo = df.readInt();

               this.controller.board.prevFrom = df.readInt();
               this.controller.board.prevTo = df.readInt();
               this.controller.board.graveyardACount = df.readInt();
               this.controller.board.graveyardBCount = df.readInt();
               int i2 = 0;
               while (i2 < 40) {
                  this.controller.board.graveyardA[i2] = df.readInt();
                  ++i2;
               }
               i2 = 0;
               while (i2 < 40) {
                  this.controller.board.graveyardB[i2] = df.readInt();
                  ++i2;
               }
               i2 = 0;
               while (i2 < 100) {
                  this.controller.board.cards[i2] = df.readInt();
                  this.controller.board.faceUp[i2] = df.readBoolean();
                  ++i2;
               }

               // Moves are counted after the cards are restored and before the computer player's
               // squares are read.
               this.controller.board.countMoves(this.controller.turn);
               i2 = 0;
               while (i2 < 100) {
                  this.controller.computerPlayer.squares[i2].rank = df.readInt();
                  this.controller.computerPlayer.squares[i2].revealed = df.readBoolean();
                  this.controller.computerPlayer.squares[i2].state = df.readInt();
                  this.controller.computerPlayer.squares[i2].origin = df.readInt();
                  this.controller.computerPlayer.squares[i2].attack = df.readInt();
                  this.controller.computerPlayer.squares[i2].mode = df.readInt();
                  ++i2;
               }

            } else if (ds != null) {
               ds.writeInt(this.controller.gameOver);
               ds.writeInt(this.controller.turn);
               ds.writeInt(this.gameMode);
               ds.writeInt(this.phase);
               ds.writeInt(this.dragState);
               ds.writeInt(this.pieceIndex);
               ds.writeBoolean(this.rotated);
               ds.writeInt(this.cursorCol);
               ds.writeInt(this.cursorRow);
               ds.writeInt(this.dragCol);
               ds.writeInt(this.dragRow);
               ds.writeInt(this.turn);
               ds.writeInt(this.fromCell);
               ds.writeInt(this.toCell);
               ds.writeInt(this.controller.board.lastFrom);
               ds.writeInt(this.controller.board.lastTo);

               ds.writeInt(this.controller.board.prevFrom);
               ds.writeInt(this.controller.board.prevTo);
               ds.writeInt(this.controller.board.graveyardACount);
               ds.writeInt(this.controller.board.graveyardBCount);
               int i2 = 0;
               while (i2 < 40) {
                  ds.writeInt(this.controller.board.graveyardA[i2]);
                  ++i2;
               }
               i2 = 0;
               while (i2 < 40) {
                  ds.writeInt(this.controller.board.graveyardB[i2]);
                  ++i2;
               }
               i2 = 0;
               while (i2 < 100) {
                  ds.writeInt(this.controller.board.cards[i2]);
                  ds.writeBoolean(this.controller.board.faceUp[i2]);
                  ++i2;
               }
               i2 = 0;
               while (i2 < 100) {
                  ds.writeInt(this.controller.computerPlayer.squares[i2].rank);
                  ds.writeBoolean(this.controller.computerPlayer.squares[i2].revealed);
                  ds.writeInt(this.controller.computerPlayer.squares[i2].state);
                  ds.writeInt(this.controller.computerPlayer.squares[i2].origin);
                  ds.writeInt(this.controller.computerPlayer.squares[i2].attack);
                  ds.writeInt(this.controller.computerPlayer.squares[i2].mode);
                  ++i2;
               }
            }
         }
      } catch (Exception e) {
         // Any read or write error is swallowed. A short record leaves the later fields with
         // whatever values they already had.
         ;
      }
   }

   protected final void render() {
      // Cleared to black first; suspended shows only the pause dialog over images[0].
      IsoGame.fillScreen(0);

      if (suspended) {
         drawDialog();
         return;
      }

      switch (IsoGame.currentState) {
      case 1:
         // Splash: white background with images[0] at the top-left.
         IsoGame.fillScreen(0xFFFFFF);
         if (IsoGame.images[0] != null)
            IsoGame.drawImageAnchored(0, 0, 0, 0);
         break;

      case 2:
         drawMainMenu();
         break;

      case 3:
         drawGame();
         break;
      case 4:
         drawGraveyard();
         break;

      case 7:
         this.drawResult();
         break;
      case 8:
         this.drawResult();
         break;

      case 5:
         drawHelp();
         break;

      default:
         // Other states: the image is centred when it is shorter than the screen, otherwise drawn
         // from the top-left.
         if (IsoGame.images[0] != null) {
            IsoGame.fillScreen(0xFFFFFF);
            if (IsoGame.screenHeight > IsoGame.images[0].getHeight()) {
               IsoGame.drawImageAnchored(IsoGame.screenWidth >> 1,
                     IsoGame.screenHeight >> 1, 0, 3);
            } else {
               IsoGame.drawImageAnchored(0, 0, 0, 0);
            }
         }
         break;
      }
      // Black bars closing in or opening up during a screen change.
      if (transition != 0) {
         try {
            IsoGame.graphics.setColor(0);

            // Two bars of height transitionOffset grow from the top and bottom edges until
            // updateFrame sees them pass mid-screen.
            IsoGame.graphics.fillRect(0, 0, IsoGame.screenWidth,
                  transitionOffset);

            IsoGame.graphics.fillRect(0, IsoGame.screenHeight - transitionOffset,
                  IsoGame.screenWidth, transitionOffset);
         } catch (Exception e) {
         }
         // While the bars close, text 0 is also shown in a black box with an accent frame, centred
         // on the screen.
         if (transition < 0) {
            try {
               IsoGame.graphics.setColor(0);

               // In this formula subtraction binds before the shift, so x is (screenWidth -
               // textWidth) / 2 - 10. For a 60-pixel text on a 176-pixel screen the box starts at
               // 48 and is 80 wide.
               IsoGame.graphics.fillRect((IsoGame.screenWidth - boldFont
                     .stringWidth(getText(0)) >> 1)
                     - 10, (IsoGame.screenHeight >> 1) - 10, boldFont
                     .stringWidth(getText(0)) + 20, boldFont.getHeight() + 20);

               IsoGame.graphics.setColor(colorAccent);

               IsoGame.graphics.drawRect((IsoGame.screenWidth - boldFont
                     .stringWidth(getText(0)) >> 1)
                     - 10 + 2, (IsoGame.screenHeight
                     >> 1) - 10 + 2, boldFont.stringWidth(getText(0)) + 20 - 4
                     - 1, boldFont.getHeight() + 20 - 4 - 1);

               IsoGame.graphics.setFont(this.boldFont);

            } catch (Exception e) {
            }
            IsoGame.drawTextCentered(getText(0), 0, IsoGame.screenHeight >> 1,
                  IsoGame.screenWidth, 0xFFFFFF, false);
         }
      }
   }

   // Graveyard screen: the captured pieces of both sides.
   protected final void drawGraveyard() {
      if (IsoGame.graphics == null)
         return;
      try {
         IsoGame.fillScreen(colorDark);

         // y0 and y1 are the tops of the upper half (graveyardA) and lower half (graveyardB). Some
         // sizes also put text 6 as a title above them.
         int x = 0;
         int y0, y1;
         if (this.screen128x128) {
            y0 = 0;
            y1 = 62;
         } else if (this.screen128x112) {
            x = 0;
            y0 = 0;
            y1 = 56;
         } else if (this.screen130x130) {
            x = 1;
            y0 = 0;
            y1 = 60;
         } else if (this.screen132x176) {
            x = 0;
            y0 = boldFont.getHeight();
            y1 = y0 + 72;
            IsoGame.graphics.setFont(boldFont);

            IsoGame.drawTextCentered(getText(6), 0, 0,
                  screenWidth2, colorAccent, true);
         } else if (this.screen128x160) {
            y0 = boldFont.getHeight();
            y1 = y0 + 62;
            IsoGame.graphics.setFont(boldFont);

            IsoGame.drawTextCentered(getText(6), 0, 0,
                  screenWidth2, colorAccent, true);
         } else if (this.screen176x208) {
            y0 = 34;
            y1 = 116;
         } else if (this.screen240x300) {
            y0 = 40 - this.marginY;
            y1 = 185 - this.marginY;
         } else if (this.screen176x176) {
            y0 = 25 - this.marginY;
            y1 = 97 - this.marginY;
         } else {
            y0 = 56 - this.marginY;
            y1 = 201 - this.marginY;
         }

         if (!this.classicBoard) {
            // draw background
            IsoGame.drawImage(0, 0, 0);
         } else {
            int left, width, height;
            if (this.screen132x176) {
               left = 0;
               width = screenWidth2 - 1;
               // Each box is four rows high. On 176x208 (cellHeight 17, marginY 3) the height is
               // 68 + 2 + 1 = 71, and the width is 10*17 + 2 - 1 = 171.
               height = (this.cellHeight << 2) + 8 + 1;
            } else {
               if (this.screen128x112) {
                  height = (this.cellHeight << 2) + 5;
               } else {
                  height = (this.cellHeight << 2) + (this.marginY - 2 << 1) + 1;
               }

               left = x + 2;
               width = (this.cellWidth << 3) + (this.cellWidth << 1) + (this.marginX - 2 << 1) - 1;
            }
            IsoGame.graphics.setColor(0);
            IsoGame.graphics.fillRect(left - 1, y0, width + 3, height + 3);
            IsoGame.graphics.fillRect(left - 1, y1, width + 3, height + 3);
            IsoGame.graphics.setColor(colorAccent);
            IsoGame.graphics.drawRect(left, y0 + 1, width, height);
            IsoGame.graphics.drawRect(left, y1 + 1, width, height);
         }
         boolean found = false;

         int p;
         int playerTurn;
         int cellX;
         int cellY;
         // Ten pieces per row: entry 13 sits in column 3 of row 1. graveyardA uses sprite row turn
         // and graveyardB the other row.
         for (int i = 0; i < this.controller.board.graveyardACount; ++i) {
            p = this.controller.board.graveyardA[i];
            playerTurn = this.turn;

            cellX = x + i % 10 * this.cellSize + this.marginX;

            if (!this.screen132x176 && !this.screen128x112) {
               cellY = y0 + i / 10 * this.cellSize + this.marginY;
            } else {
               cellY = y0 + i / 10 * this.cellSize + 4;
            }

            IsoGame.drawImageClipped(cellX, cellY, this.spriteWidth * p, playerTurn
                  * this.cellHeight, this.cellWidth, this.cellHeight, 1);

            // Only the first piece in each half whose kind matches the marked kind for its sprite
            // row gets the frame.
            if (!found
                  && ((playerTurn == 1 && this.selectedBlack == p) || (playerTurn == 0 && this.selectedWhite == p))) {

               found = true;
               IsoGame.graphics.setColor(colorAccent);

               IsoGame.graphics.drawRect(cellX
                     - 1, cellY - 1, this.cellWidth + 1, this.cellHeight + 1);
            }
         }
         found = false;
         for (int i = 0; i < this.controller.board.graveyardBCount; ++i) {

            p = this.controller.board.graveyardB[i];
            playerTurn = this.turn == 0 ? 1 : 0;

            cellX = x + i % 10 * this.cellSize + this.marginX;
            if (!this.screen132x176 && !this.screen128x112) {
               cellY = y1 + i / 10 * this.cellSize + this.marginY;
            } else {
               cellY = y1 + i / 10 * this.cellSize + 4;
            }

            IsoGame.drawImageClipped(cellX, cellY, this.spriteWidth * p, playerTurn
                  * this.cellHeight, this.cellWidth, this.cellHeight, 1);

            if (!found
                  && ((playerTurn == 1 && this.selectedBlack == p) || (playerTurn == 0 && this.selectedWhite == p))) {

               found = true;
               IsoGame.graphics.setColor(colorAccent);

               IsoGame.graphics.drawRect(cellX
                     - 1, cellY - 1, this.cellWidth + 1, this.cellHeight + 1);
            }
         }

         // Text 3 labels the right soft key; in state 4, key 14 or 15 returns to the board.
         this.drawFooter(null, getText(3), colorAccent);

         return;
      } catch (Exception e) {
         return;
      }
   }

   public final void setTransition(int id) {
      // Starts the bars closing. updateFrame finishes the change, and handleKey ignores keys until
      // it ends.
      transition = -1;
      Game.nextScreen = id;
      transitionOffset = 0;
   }

   // Starts the battle animation between the pieces attackerCard and defenderCard.
   public final void beginSwap() {
      this.swapPending = true;
      slideOffset = 0;
      sliding = true;
      // x1 and x2 are the kinds (value % 13). p1 is the card whose kind gets marked in the
      // graveyard. Normally it is the higher kind, and the attacker on a tie.
      int x1 = this.attackerCard % 13;
      int x2 = this.defenderCard % 13;
      int p1 = x1 < x2 ? this.defenderCard : this.attackerCard;
      int p2 = x1 > x2 ? this.defenderCard : this.attackerCard;
      // When one side is kind 11: against kind 8 the kind-11 card is p1, otherwise the other card
      // is p1.
      if (x1 == 11 || x2 == 11) {
         if (x1 == 8 || x2 == 8) {
            p2 = x1 == 8 ? this.attackerCard : this.defenderCard;
            p1 = x1 == 11 ? this.attackerCard : this.defenderCard;
         } else {
            p1 = x1 == 11 ? this.defenderCard : this.attackerCard;
            p2 = x1 == 11 ? this.attackerCard : this.defenderCard;
         }
      }
      // Kind 10 attacking kind 1 is the other exception: the defender becomes p1.
      if (x1 == 10 && x2 == 1) {
         p2 = this.attackerCard;
         p1 = this.defenderCard;
      }
      // Values above 13 use sprite row 0, and turn 1 swaps the rows. Row 0 marks selectedWhite and
      // row 1 selectedBlack.
      int src = p1 > 13 ? 0 : 1;
      if (this.turn == 1)
         src = 1 - src;
      // The face-up opponent piece is toCell when controller.turn is 2, otherwise the cursor cell.
      if (this.controller.turn == 2) {
         excludedCell = this.toCell;
      } else {
         excludedCell = this.cursorCol + this.cursorRow * 10;
      }
      // Equal kinds: both markers get that kind and nothing stays face up. For example attacker 5
      // and defender 18 (kind 5) mark kind 5 on both sides.
      if (p2 == p1) {
         this.selectedBlack = p1 % 13;
         this.selectedWhite = this.selectedBlack;
         excludedCell = -1;
         return;
      }
      // Example: attacker 3, defender 20 (kind 7) with turn 0. Since 3 < 7, p1 is 20, giving row
      // 0, so selectedWhite becomes 7.
      if (src == 0) {
         this.selectedWhite = p1 % 13;
      } else
         this.selectedBlack = p1 % 13;
   }

   // Plays the sound for the end of a battle.
   public final void finishSwap() {
      int x1 = this.attackerCard % 13;
      int x2 = this.defenderCard % 13;

      // soundIndex 1 picks winpiece and 0 picks losepiece. It starts at 1 when the attacker's kind
      // is lower or kind 10 attacks kind 1, flips when controller.turn is 2, and is 0 for equal
      // kinds.
      int soundIndex = x1 < x2 || (x1 == 10 && x2 == 1) ? 1 : 0;
      if (this.controller.turn == 2)
         soundIndex = soundIndex != 0 ? 0 : 1;
      if (x1 == x2) {
         soundIndex = 0;
      }

      if (IsoGame.soundSupported) {
         // A battle involving kind 12 plays nothing.
         if (this.soundOn && x1 != 12 && x2 != 12) {
            if (x1 == 11 || x2 == 11) {
               if (x1 == 8 || x2 == 8) {
                  if (this.controller.turn == 2) {
                     // Each branch stops all players and loads its sound again before playing it
                     // in slot 1, 2 or 3.
                     this.stopPlayer(-1);
                     this.loadMusic("losepiece", 3);

                     this.playSound(1, 3, volume);
                  } else {
                     this.stopPlayer(-1);
                     this.loadMusic("winpiece", 2);
                     this.playSound(1, 2, volume);
                  }
               } else if (this.autoPlay) {
                  this.playBomb(volume);
               } else {
                  this.stopPlayer(-1);
                  this.loadMusic("bomb", 1);

                  this.playSound(1, 1, volume);
               }
            } else if (soundIndex != 0) {
               this.stopPlayer(-1);
               this.loadMusic("winpiece", 2);

               this.playSound(1, 2, volume);
            } else {
               this.stopPlayer(-1);
               this.loadMusic("losepiece", 3);

               this.playSound(1, 3, volume);
            }
         }
      }

   }

   public final void commitMove(boolean aiMove) {
      // A computer move animates from fromCell to toCell; a player move animates from the drag
      // cell to the cursor cell.
      moveStep = aiMove ? 1 : 2;

      if (aiMove) {
         // A face-up piece that moves keeps being shown face up at its new cell.
         if (this.fromCell == excludedCell) {
            excludedCell = this.toCell;
         }

         // The delta is source minus destination because drawGame draws at the source minus
         // progress times delta. From 34 to 44, moveDy is -1, so the sprite moves down until
         // progress reaches cellSize.
         moveDx = this.fromCell % 10 - this.toCell % 10;
         moveDy = this.fromCell / 10 - this.toCell / 10;
      } else {
         excludedCell = -1;
         moveDx = this.dragCol - this.cursorCol;
         moveDy = this.dragRow - this.cursorRow;
      }
      moveProgress = 0;
      // The board changes at the start of a move, so the off-screen copy is repainted.
      if (useBuffer) {
         try {
            drawBoardImage(this.boardBuffer.getGraphics(), 0);
         } catch (Exception e) {
         }
      }
   }

   // Soft key labels with a shadow, drawn only when showLabels is set.
   protected final void drawFooter(String left, String right, int color) {
      if (showLabels) {
         if (left != null) {

            // A black copy one pixel down and right acts as a shadow behind the coloured text.
            IsoGame.drawText(left, this.textPad + 1,
                  this.bottomY + 1, 0);

            IsoGame.drawText(left, this.textPad,
                  this.bottomY, color);

         }
         if (right != null) {

            // The right label is right-aligned by its width in boldFont.
            IsoGame.drawText(right,
                  IsoGame.screenWidth - boldFont.stringWidth(right) - this.textPad + 1,
                  this.bottomY + 1, 0);

            IsoGame.drawText(
                  right,
                  IsoGame.screenWidth - boldFont.stringWidth(right) - this.textPad,
                  this.bottomY, color);

         }
      }
   }

   protected final void drawDialog() {
      String[] lines = new String[3];
      lines[0] = getText(37);
      lines[1] = getText(38);
      lines[2] = getText(39);

      int w0 = boldFont.stringWidth(lines[0]);
      int w1 = boldFont.stringWidth(lines[1]);
      int w2 = boldFont.stringWidth(lines[2]);
      int maxW = w0 < w1 ? w1 : w0;
      maxW = maxW < w2 ? w2 : maxW;
      // Three lines plus 10 pixels of padding above and below.
      int h = (boldFont.getHeight() << 1) + boldFont.getHeight() + 20;
      // The shift binds last, so y = (screenHeight - 3 * fontHeight) / 2. A 208-pixel screen with
      // a 13-pixel font gives 84.
      int y = IsoGame.screenHeight - (boldFont.getHeight() << 1)
            - boldFont.getHeight() >> 1;

      try {

         // The current screen image stays behind the dialog, or black if it can't be drawn.
         IsoGame.graphics.drawImage(IsoGame.images[0], 0, 0, 20);
      } catch (Exception e) {

         IsoGame.fillScreen(0);
      }

      try {
         IsoGame.graphics.setColor(0);

         IsoGame.graphics.fillRect((IsoGame.screenWidth - maxW >> 1)
               - 10, y - 10, maxW + 20, h);

         IsoGame.graphics.setColor(colorAccent);

         IsoGame.graphics
               .drawRect((IsoGame.screenWidth - maxW >> 1) - 10 + 2, y - 10 + 2,
                     maxW + 20 - 4 - 1, h - 4 - 1);

         IsoGame.graphics.setFont(this.boldFont);

      } catch (Exception e) {
      }

      IsoGame.drawTextCentered(lines[0], 0, y, IsoGame.screenWidth,
            0xFFFFFF, false);

      IsoGame.drawTextCentered(lines[1], 0, y + boldFont.getHeight(),
            IsoGame.screenWidth, 0xFFFFFF, false);

      IsoGame.drawTextCentered(lines[2], 0, y
            + (boldFont.getHeight() << 1), IsoGame.screenWidth, 0xFFFFFF, false);

      // 128x128 uses white labels; every other size uses the accent colour.
      if (this.screen128x128)
         drawFooter(getText(1), null, 0xFFFFFF);
      else
         drawFooter(getText(1), null, colorAccent);
   }

   protected final void drawExitPrompt() {
      int h = this.menuFont.getHeight();
      int w = IsoGame.screenWidth - 20;
      // The page height is set to the full wrapped height, so the whole prompt fits on one page
      // and is centred vertically.
      TextPager.wrapText(getText(29), this.menuFont, w, 1);
      int pageHeight = TextPager.lineCount * h;
      TextPager.setPageHeight(pageHeight, this.menuFont);

      textLines = TextPager.getPage();

      TextPager.drawPage(10, IsoGame.screenHeight - pageHeight >> 1, w,
            pageHeight, 0, colorAccent, IsoGame.graphics, this.menuFont);

      if (this.screen128x128) {
         // Text 28 sits on the left key and 27 on the right; in menu state 6, key 14 quits and 15
         // goes back.
         drawFooter(getText(28), getText(27), 0xFFFFFF);
      } else {
         drawFooter(getText(28), getText(27), colorAccent);
      }
   }

   protected final void drawMainMenu() {
      int row = 0;
      if (IsoGame.graphics == null)
         return;
      try {

         // Six items, or five when extraOption is off.
         int la = 6;
         if (!extraOption) {
            la--;
         }
         // Items shrink to fit below menuY. For example, a 20-pixel font, 6 items and 107 pixels
         // left gives 107 / 6 = 17 pixels per item.
         int menuItemHeight = this.menuFont.getHeight() * la > this.screenHeight2
               - this.menuY ? (this.screenHeight2 - this.menuY) / la
               : this.menuFont.getHeight();
         IsoGame.drawImage(0, 0, 0);
         switch (menuState) {
         case 0:

            IsoGame.graphics.setFont(this.menuFont);
            // Item 0 is drawn dimmer (colorMid) without a saved game, and handleKey won't leave
            // the cursor on it.
            IsoGame.drawTextCentered(getText(7), 0,
                  0 * menuItemHeight + menuY, this.screenWidth2,
                  menuCursor == 0 ? colorHighlight
                        : this.hasSavedGame ? colorLight : colorMid,
                  menuCursor == 0);
            row++;
            IsoGame.drawTextCentered(getText(8), 0,
                  1 * menuItemHeight + menuY, this.screenWidth2,
                  menuCursor == 1 ? colorHighlight : colorLight,
                  menuCursor == 1);
            row++;
            // Without extraOption this row is skipped and the following items move up. Their
            // cursor values stay 3, 4 and 5, and handleKey jumps over 2.
            if (extraOption) {
               IsoGame.drawTextCentered(getText(35), 0,
                     2 * menuItemHeight + menuY, this.screenWidth2,
                     menuCursor == 2 ? colorHighlight : colorLight,
                     menuCursor == 2);
               row++;
            }
            IsoGame.drawTextCentered(getText(14), 0,
                  row++ * menuItemHeight + menuY, this.screenWidth2,
                  menuCursor == 3 ? colorHighlight : colorLight, menuCursor == 3);
            IsoGame.drawTextCentered(getText(34), 0,
                  row++ * menuItemHeight + menuY, this.screenWidth2,
                  menuCursor == 4 ? colorHighlight : colorLight, menuCursor == 4);
            IsoGame.drawTextCentered(getText(15), 0,
                  row * menuItemHeight + menuY, this.screenWidth2,
                  menuCursor == 5 ? colorHighlight : colorLight, menuCursor == 5);

            if (this.screen128x128) {
               drawFooter(getText(4), getText(9), 0xFFFFFF);
            } else {
               drawFooter(getText(4), getText(9), colorAccent);
            }
            break;
         case 1:
            drawSettings();
            break;
         case 2:
            drawNewGameMenu();
            break;
         case 4:
            drawScrollText();
            break;
         case 5:
            drawScoresPage();
            break;
         case 6:
            drawExitPrompt();
            break;
         }

      } catch (Exception e) {
      }
   }

   protected final void prepareAbout() {
      int nw;
      // Wrap width for the about text: 83 on small screens, 130, 140 or 175 on larger ones.
      if (!this.screen128x128 && !this.screen128x160 && !this.screen130x130
            && !this.screen132x176 && !this.screen128x112) {
         if (this.screen176x208)
            nw = 130;
         else if (this.screen176x176)
            nw = 140;
         else
            nw = 175;
      } else {
         nw = 83;
      }
      int nw2;
      // The page height leaves room for the title and footer; 176x176 keeps 9 pixels more.
      if (!this.screen176x176)
         nw2 = this.screenHeight2 - this.menuY - this.boldFont.getHeight() - 9;
      else
         nw2 = this.screenHeight2 - this.menuY - this.boldFont.getHeight();

      try {
         ResourceLookup l = new ResourceLookup();
         l.resourcePath = "about.txt";
         // The five sections are joined with "|" separators, doubled before the fourth and fifth,
         // and the page height is reduced by 18 for the arrows.
         TextPager.wrapText(l.loadSection(0) + "|" + l.loadSection(1) + "|" + l.loadSection(2) + "||"
               + l.loadSection(3) + "||" + l.loadSection(4), this.plainFont, nw, nw2 - 18);
      } catch (Exception e2) {
      }
   }

   protected final void drawScrollText() {
      if (IsoGame.graphics == null)
         return;
      try {

         // Top-left of the text; three sizes use fixed positions and the rest follow the menu.
         int x0;
         int y0;
         if (this.screen128x112) {
            x0 = 25;
            y0 = 20;
         } else if (this.screen132x176) {
            x0 = 25;
            y0 = 55;
         } else if (this.screen176x208) {
            x0 = 25;
            y0 = 62;
         } else {
            x0 = this.menuX;
            y0 = this.menuY + 9;
         }

         int h = this.plainFont.getHeight();

         IsoGame.graphics.setFont(this.plainFont);
         IsoGame.graphics.setColor(0xFFFFFF);

         String[] lines = TextPager.getPage();

         int i;
         // An up arrow above the text shows there are earlier lines, and a blinking down arrow
         // below it shows there are more.
         if (TextPager.hasPrevious()) {

            this.drawIcon(0, (this.screenWidth2 - 8 >> 1), y0 - 9, false);
         }
         for (i = 0; i < lines.length; ++i)
            IsoGame.graphics.drawString(lines[i], x0, y0 + i
                  * h, 0);

         this.advanceBlink();

         if (TextPager.hasNext()) {
            this.drawIcon(1, (this.screenWidth2 - 8 >> 1), y0 + i
                  * h, this.arrowBlinkOn);
         }

         if (this.screen128x128)
            drawFooter(null, getText(22), 0xFFFFFF);
         else
            drawFooter(null, getText(22), colorAccent);

      } catch (Exception e2) {
      }
   }

   protected final void drawSettings() {
      String leftLabel = null;
      if (IsoGame.graphics == null)
         return;
      try {
         // Title (text 35) centred on the full screen width. The volume row is positioned as if it
         // read "<label>: 100", so its width doesn't shift as the value changes.
         int titleX = IsoGame.screenWidth
               - this.menuFont.stringWidth(getText(35)) >> 1;
         int y = this.menuY;
         int volumeX = this.screenWidth2
               - boldFont.stringWidth(getText(2) + ": 100") >> 1;
         // Rows start two lines below the title: sound (cursor 0), volume (cursor 1, only with
         // sound on and extraOn), music (cursor 2).
         int rowY = y + (IsoGame.lineHeight << 1);

         IsoGame.graphics.setColor(colorLight);
         IsoGame.graphics.setFont(this.menuFont);
         IsoGame.graphics.drawString(getText(35), titleX, y, 0);
         if (IsoGame.soundSupported) {
            IsoGame.drawTextCentered(getText(10) + " "
                  + getText(this.soundOn ? 11 : 12), 0,
                  rowY, this.screenWidth2, menuCursor == 0 ? colorHighlight
                        : colorLight, menuCursor == 0);
            // The left soft-key label appears only on rows that key 16 or 14 toggles.
            if (menuCursor == 0)
               leftLabel = getText(4);
            rowY += IsoGame.lineHeight;
            if (this.soundOn && extraOn) {
               String volumeText = volume + "%";
               int leftArrowX = volumeX
                     + boldFont.stringWidth(getText(2) + ": ");
               int valueX = leftArrowX + 4;
               int rightArrowX = valueX + boldFont.stringWidth(volumeText) + 1;
               int arrowY = rowY + (boldFont.getHeight() - 3 >> 1);

               IsoGame.drawText(getText(2) + ": ", volumeX, rowY,
                     menuCursor == 1 ? colorHighlight : colorLight);

               if (menuCursor == 1) {
                  // Each arrow is a 3x2 bar plus a 2x4 bar, offset by one pixel in opposite
                  // directions, forming small points either side of the value.
                  IsoGame.graphics.setColor(colorHighlight);

                  IsoGame.graphics.fillRect(leftArrowX, arrowY, 3, 2);

                  IsoGame.graphics.fillRect(leftArrowX + 1, arrowY - 1, 2, 4);

                  IsoGame.graphics.fillRect(rightArrowX, arrowY, 3, 2);

                  IsoGame.graphics.fillRect(rightArrowX, arrowY - 1, 2, 4);
               }

               IsoGame.drawText(volumeText, valueX, rowY,
                     menuCursor == 1 ? colorHighlight : colorLight);

               rowY += IsoGame.lineHeight;
            }
         }
         if (IsoGame.musicSupported) {
            IsoGame.drawTextCentered(
                  getText(5) + ": "
                        + (this.musicOn ? getText(11) : getText(12)), 0, rowY, this.screenWidth2,
                  menuCursor == 2 ? colorHighlight : colorLight,
                  menuCursor == 2);
            if (menuCursor == 2)
               leftLabel = getText(4);
         }
         if (this.screen128x128)
            drawFooter(leftLabel, getText(22), 0xFFFFFF);
         else
            drawFooter(leftLabel, getText(22), colorAccent);
      } catch (Exception e) {
      }
   }

   protected final void drawNewGameMenu() {
      if (IsoGame.graphics == null)
         return;
      try {

         int y0 = this.menuY;
         IsoGame.graphics.setFont(this.menuFont);
         // The += inside the call moves the first item one line below menuY and leaves y0 there,
         // so the second item lands two lines below.
         IsoGame.drawTextCentered(getText(36), 0,
               y0 += IsoGame.lineHeight, this.screenWidth2,
               menuCursor == 0 ? colorHighlight : colorLight, menuCursor == 0);

         IsoGame.drawTextCentered(getText(33), 0,
               y0 + IsoGame.lineHeight, this.screenWidth2,
               menuCursor == 1 ? colorHighlight : colorLight, menuCursor == 1);

         // Confirmation box shown before a saved game is overwritten.
         if (this.confirmShown) {
            // The confirmation replaces the soft-key labels with text 28/27. Key 14 confirms and
            // key 15 cancels.
            int nw = IsoGame.screenWidth - 20;
            int h = this.boldFont.getHeight();
            TextPager.wrapText(getText(25) + "|" + getText(26), boldFont, nw, 52);
            int pageHeight = TextPager.lineCount * h;
            TextPager.setPageHeight(pageHeight, boldFont);
            String[] nowTextLines = TextPager.getPage();

            int ny = IsoGame.screenHeight - pageHeight >> 1;
            IsoGame.graphics.setColor(colorShadow);
            // Black shadow extends two border widths around the text, and the accent frame sits
            // one border width out.
            IsoGame.graphics.fillRect(10
                  - (borderWidth << 1), ny
                  - (borderWidth << 1), nw + (borderWidth << 2),
                  pageHeight + (borderWidth << 2));

            IsoGame.graphics.setColor(colorAccent);
            IsoGame.graphics.drawRect(10
                  - borderWidth, ny - borderWidth, nw + (borderWidth << 1) - 1,
                  pageHeight + (borderWidth << 1) - 1);

            for (int i = 0; i < TextPager.lineCount; ++i)
               IsoGame.drawTextAligned(nowTextLines[i], 0, ny + i * h, colorAccent,
                     1);

            if (this.screen128x128) {
               drawFooter(getText(28), getText(27), 0xFFFFFF);
            } else {
               drawFooter(getText(28), getText(27), colorAccent);
            }
         } else {
            if (this.screen128x128) {
               drawFooter(getText(4), getText(22), 0xFFFFFF);

            } else {
               drawFooter(getText(4), getText(22), colorAccent);
            }
         }
      } catch (Exception e2) {
      }
   }

   /**
    * Prepares the scores page in TextPager; drawScoresPage() shows it. On 176x176 the page size
    * is fixed at 140x82.
    */
   protected final void prepareScores() {
      try {
         Font f;
         if (smallFont) {
            f = plainFont;
         } else {
            f = menuFont;
         }
         int h = f.getHeight();
         // Space below the title for the page. On 176x176 both sizes are fixed at 140 by 82
         // instead.
         int nh = this.screenHeight2 - this.menuY - h - boldFont.getHeight()
               - 18;
         int nw;
         if (this.screen176x176) {
            nw = 140;
            nh = 82;
         } else {
            nw = this.screenWidth2 - (this.menuX << 1);
         }

         // Title, wins and losses on their own lines, a blank line, then the best-score label and
         // value; for example three wins gives getText(42) + "3".
         String ln = getText(45) + "|" + getText(42) + winCount
               + "|" + getText(43) + loseCount
               + "||" + getText(44) + "|" + bestScore;

         TextPager.wrapText(ln, f, nw, nh);
      } catch (Exception e2) {
      }
   }

   protected final void drawScoresPage() {
      if (IsoGame.graphics == null)
         return;
      try {
         int h;
         Font f;
         if (smallFont) {
            f = plainFont;
         } else {
            f = menuFont;
         }
         h = f.getHeight();

         // Lines start one font height plus 9 below the title, leaving room for the up arrow at y
         // - 9.
         int y = this.menuY + h + 9;
         IsoGame.graphics.setFont(f);
         IsoGame.graphics.setColor(colorLight);
         int i;
         String[] nowTextLines = TextPager.getPage();
         IsoGame.drawTextCentered(getText(34), 0, this.menuY,
               this.screenWidth2, colorLight, false);
         if (TextPager.hasPrevious()) {
            this.drawIcon(0, (this.screenWidth2 - 8) >> 1, y - 9, false);
         }
         for (i = 0; i < nowTextLines.length; ++i) {
            IsoGame.drawTextCentered(
                  nowTextLines[i], 0, y, this.screenWidth2, colorLight, false);
            y += h;
         }
         this.advanceBlink();
         if (TextPager.hasNext()) {
            this.drawIcon(1, (this.screenWidth2 - 8) >> 1, y, this.arrowBlinkOn);
         }

         if (this.screen128x128) {
            drawFooter(null, getText(22), 0xFFFFFF);

         } else {
            drawFooter(null, getText(22), colorAccent);
         }
      } catch (Exception e2) {
      }
   }

   protected final void drawResult() {
      int score = 0;
      if (IsoGame.graphics == null)
         return;
      try {

         // Only a win (gameOver 2) outside mode 1 has a score. It is recomputed every frame, and
         // bestScore is raised as soon as the screen shows; pendingSave stores it on leaving.
         if (this.gameMode != 1 && this.controller.gameOver == 2) {
            score = this.controller.score();
            if (score > bestScore) {
               bestScore = score;
            }
         }

         IsoGame.fillScreen(colorDark);
         IsoGame.drawImage(0, 0, 0);
         if (this.gameMode != 1 && this.controller.gameOver == 2) {

            // Score box at the top of the screen, centred with 4 pixels of padding around the
            // text.
            String scoreText = getText(34) + ": " + score;
            int rect_width = boldFont.stringWidth(scoreText) + 8;
            int rect_height = boldFont.getHeight() + 8;
            int rect_x = (IsoGame.screenWidth - rect_width) >> 1;
            IsoGame.graphics.setColor(0);

            IsoGame.graphics.fillRect(rect_x, 3, rect_width, rect_height);

            IsoGame.graphics.setColor(colorAccent);

            IsoGame.graphics.drawRect(rect_x + 1, 4, rect_width - 3, rect_height - 3);

            IsoGame.drawTextAligned(scoreText, 0, 7, colorAccent, 1);
         }
         IsoGame.graphics.setFont(this.boldFont);
         int offset;
         if (!this.screen128x128 && !this.screen128x112 && !this.screen130x130
               && !this.screen132x176)
            offset = this.screenWidth2 - (boldFont.getHeight() >> 1);
         else
            offset = this.screenWidth2 - (boldFont.getHeight() << 1)
                  - boldFont.getHeight();

         // The win or loss caption (text 30 or 31) is drawn only on the five small screens.
         if (this.screen128x128 || this.screen128x160 || this.screen128x112
               || this.screen130x130 || this.screen132x176) {
            if (this.controller.gameOver == 2) {

               IsoGame.drawTextCentered(getText(30), 0, offset,
                     this.screenWidth2, colorAccent, true);
            } else {

               IsoGame.drawTextCentered(getText(31), 0, offset,
                     this.screenWidth2, colorAccent, true);
            }
         }
         drawFooter(null, getText(1), colorAccent);
      } catch (Exception e) {
      }
   }

   /**
    * Counts the result only in mode 0, then goes straight to the victory or defeat screen without
    * a transition. Clearing hasSavedGame stops the finished game from being saved as record 1.
    */
   protected final void onGameEnd() {
      if (this.controller.gameOver == 2) {

         // Mode 1 games change no counters.
         if (this.gameMode == 0)
            winCount++;

         this.loadScreenImages(7);
         if (IsoGame.soundSupported && this.soundOn && !suspended) {
            this.playSound(1, 0, volume);
         }
         IsoGame.setNextState(7);
      } else {

         if (this.gameMode == 0)
            loseCount++;

         this.loadScreenImages(8);
         if (IsoGame.soundSupported && this.soundOn && !suspended) {
            this.playSound(1, 0, volume);
         }
         IsoGame.setNextState(8);
      }

      this.hasSavedGame = false;
      // Phase 3 shows the final board with every piece face up. In that phase key 15 returns to
      // the menu.
      this.phase = 3;
   }

   protected final void drawHelp() {
      if (IsoGame.graphics == null)
         return;
      try {
         // For example, a 176-pixel screen gives x = 10 and w = 156.
         int x = IsoGame.screenWidth / 17;
         int w = IsoGame.screenWidth - (x << 1);
         int y = this.marginY;
         if (this.screen240x320)
            y += 25;

         int nw = highlightWidth;
         int nh = highlightHeight;
         // Tall enough for six large sprites stacked. On 176x208 (22-pixel sprites, border 2) that
         // is 6*22 + 5 + 8 + 4 = 149.
         int h = 6 * nh + 5 + (this.borderWidth << 2) + (this.borderWidth << 1);

         // Position of the piece pictures beside the help text.
         int nx = x + w
               - nw - (this.borderWidth << 1)
               - this.borderWidth;
         int ny = y + (this.borderWidth << 1)
               + this.borderWidth;

         IsoGame.drawImage(0, 0, 0);

         int textItemHeight = plainFont.getHeight();

         // A page is wrapped only when helpPage changes. The width excludes the picture column: on
         // 176x208, 156 - 22 - 16 = 118 pixels.
         if (this.helpPage != this.loadedPage) {
            TextPager.wrapText(
                  helpLines[this.helpPage],
                  this.plainFont,
                  w - nw - (this.borderWidth << 3),
                  h
                        - (this.borderWidth << 2) - (this.borderWidth << 1) - 18);
            // Coming back from the next page starts at the end of this one.
            if (this.loadedPage > this.helpPage) {
               while (TextPager.scrollForward())
                  ;
            }
            this.loadedPage = this.helpPage;
         }
         textLines = TextPager.getPage();

         IsoGame.graphics.setColor(colorShadow);
         IsoGame.graphics.fillRect(x, y, w, h);
         IsoGame.graphics.setColor(colorAccent);
         IsoGame.graphics.drawRect(x + this.borderWidth, y
               + this.borderWidth, w - (this.borderWidth << 1) - 1,
               h - (this.borderWidth << 1) - 1);
         IsoGame.graphics.setColor(0);
         IsoGame.graphics.setFont(this.plainFont);

         IsoGame.graphics.setColor(colorAccent);
         for (int i = 0; i < textLines.length; i++) {
            IsoGame.graphics.drawString(textLines[i], x + (borderWidth << 2), y + (borderWidth << 1) + borderWidth + 9 + i
                  * textItemHeight, 0);
         }

         // Pages 2 and 6 to 11 show large piece sprites. The sprite column is spriteCellWidth
         // times the kind, and the row is nh or 0.
         if (this.helpPage == 2)
            IsoGame.drawImageClipped(nx, ny, this.spriteCellWidth * 12, nh, nw, nh,
                  2);
         if (this.helpPage == 6) {
            IsoGame.drawImageClipped(nx, ny, this.spriteCellWidth * 1, nh, nw, nh,
                  2);

            IsoGame.drawImageClipped(nx, ny + nh + 2, this.spriteCellWidth * 10, 0, nw, nh,
                  2);
         }
         if (this.helpPage == 7) {
            // Page 7 stacks kinds 2 to 7 with one pixel between them.
            for (int i = 0; i < 6; i++)
               IsoGame.drawImageClipped(nx, ny + (nh + 1) * i, this.spriteCellWidth * (2 + i)
                     , nh, nw, nh, 2);
         }

         if (this.helpPage == 8) {
            IsoGame.drawImageClipped(nx, ny, this.spriteCellWidth * 11, nh, nw, nh, 2);

            IsoGame.drawImageClipped(nx, ny + nh + 3, this.spriteCellWidth * 8, 0, nw, nh,
                  2);
         }

         if (this.helpPage == 9)
            IsoGame.drawImageClipped(nx, ny, this.spriteCellWidth * 9, nh, nw, nh, 2);
         if (this.helpPage == 10)
            IsoGame.drawImageClipped(nx, ny, this.spriteCellWidth * 10, nh, nw, nh,
                  2);
         if (this.helpPage == 11)
            IsoGame.drawImageClipped(nx, ny, this.spriteCellWidth * 12, 0, nw, nh, 2);

         // The first section of page 0 shows only the down arrow, the end of page 11 only the up
         // arrow, and everything else both.
         if (this.helpPage == 0 && !TextPager.hasPrevious()) {

            this.drawIcon(1, x + (w - 8 >> 1), y + h - 9
                  - (this.borderWidth << 1) - this.borderWidth, this.arrowBlinkOn);
         } else if (this.helpPage == 11 && !TextPager.hasNext()) {

            this.drawIcon(0, x + (w - 8 >> 1), y
                  + (this.borderWidth << 1) + this.borderWidth, false);
         } else {
            this.drawIcon(0, x + (w - 8 >> 1), y
                  + (this.borderWidth << 1) + this.borderWidth, false);
            this.drawIcon(1, x + (w - 8 >> 1), y + h - 9
                  - (this.borderWidth << 1) - this.borderWidth, this.arrowBlinkOn);
         }
         this.advanceBlink();
         if (!this.screen128x112) {
            if (this.screen128x128)
               drawFooter(null, getText(22), 0xFFFFFF);

            else
               drawFooter(null, getText(22), colorAccent);

         }
      } catch (Exception e) {
      }
   }

   // Draws the board and its pieces; a non-zero s draws only the pieces of that side.
   protected final void drawBoardImage(Graphics g, int s) {
      // Without a Graphics nothing is drawn; any drawing error leaves the image half painted.
      if (g != null)
         try {
            boolean swap;
            g.setColor(0);

            g.fillRect(0, 0, IsoGame.screenWidth, IsoGame.screenHeight);
            g.drawImage(IsoGame.images[0], 0, 0, 20);

            for (int i = 0; i < 10; ++i) {
               for (int c = 0; c < 10; ++c) {
                  swap = false;
                  // (i << 3) + (i << 1) is i * 10, so j is the cell number.
                  int j = (i << 3) + (i << 1) + c;
                  // The destination cell of an animated move is skipped, because the sliding
                  // sprite stands in for it. During a battle it is drawn anyway, with the sprite
                  // chosen below.
                  if (moveStep == 1 && j == this.toCell) {
                     if (!this.swapPending)
                        continue;
                     swap = true;
                  }
                  if (moveStep == 2 && c == this.cursorCol
                        && i == this.cursorRow) {
                     if (!this.swapPending)
                        continue;
                     swap = true;
                  }
                  if (this.controller.board.cards[j] > 0 || swap) {
                     int p = this.controller.board.cards[j];

                     // With turn 1, the halves of each value swap (5 becomes 18, 18 becomes 5),
                     // which swaps the sprite rows of the two sides.
                     if (this.turn == 1) {
                        if (p < 13)
                           p += 13;
                        else
                           p -= 13;
                     }
                     int src = p > 13 ? 0 : 1;

                     if (p > 13)
                        p -= 13;

                     // In a battle, the player's destination cell is drawn as sprite 0 in the
                     // player's row. The computer's destination shows the defender in the other
                     // row.
                     if (swap) {

                        if (moveStep == 2) {
                           p = 0;
                           src = this.turn;
                        } else {
                           p = this.defenderCard;
                           src = 1 - this.turn;

                           if (p > 13)
                              p -= 13;
                        }
                     }
                     // Opponent pieces are drawn face down.
                     if (!this.selectLocked
                           && j != excludedCell
                           && this.controller.board.getSide(j) == 1
                           && this.phase < 3)
                        p = 0;
                     // In mode 1 during phase 1, side 1's pieces are not drawn at all.
                     if (this.gameMode != 1
                           || this.phase != 1
                           || this.controller.board.getSide(j) != 1) {
                        if (s == 0 || s == this.controller.board.getSide(j)) {

                           // The clip is set to one cell and the whole sheet is drawn shifted, so
                           // only column p, row src shows. For example, p = 5 and src = 0 shift
                           // the sheet left by 5 * spriteWidth. The clip is restored afterwards.
                           g.setClip(c * this.cellSize + this.marginX, i
                                 * this.cellSize + this.marginY, this.cellWidth, this.cellHeight);
                           g
                                 .drawImage(IsoGame.images[1], c * this.cellSize + this.marginX
                                       - this.spriteWidth * p, i * this.cellSize + this.marginY
                                       - src * this.cellHeight, 20);

                           g.setClip(IsoGame.viewX, IsoGame.viewY, IsoGame.screenWidth, IsoGame.screenHeight);
                        }
                     }
                  }
               }
            }
         } catch (Exception e) {
         }
   }

   protected final void layoutText() {
      // 128x112 uses the full width with no frame; other sizes inset the panel by the board margin
      // plus two borders.
      if (this.screen128x112) {
         this.offsetX = 0;
      } else {
         this.offsetX = this.marginX + (this.borderWidth << 1);
      }

      if (this.screen240x320) {
         this.offsetY = this.marginY;
         this.panelHeight = 110;
      } else if (this.screen128x128 || this.screen130x130 || this.screen132x176
            || this.screen128x160) {
         this.offsetY = 0;
         this.panelHeight = 75;
      } else {
         this.offsetY = this.marginY;
         // For example, 176x208 gives offsetY 3 and panelHeight 88 - 6 = 82.
         this.panelHeight = (this.screenWidth2 >> 1) - (this.offsetY << 1);
      }
      this.panelWidth = IsoGame.screenWidth - (this.offsetX << 1);

      if (this.phase == 0) {
         // Phase 0 shows texts 18 and 24, and phase 1 shows 19 and 20. On three small screens with
         // labels, the soft-key hints are added as extra lines. A width of 1024 on 128x112 stops
         // any wrapping.
         TextPager.wrapText(
               getText(18) + "|" + getText(24)
                     + (((this.screen128x128 || this.screen130x130 || this.screen128x112) && showLabels)
                           ? "|" + getText(40) + ": " + getText(21)
                                 + "|" + getText(41) + ": " + getText(16)
                           : ""), this.plainFont, this.screen128x112 ? 1024
                     : this.panelWidth, this.panelHeight);
      } else if (this.phase == 1) {
         TextPager.wrapText(getText(19) + getText(20)
               + (((this.screen128x128 || this.screen130x130 || this.screen128x112) && showLabels)
                     ? "|" + getText(40) + ": " + getText(21)
                     : ""), this.plainFont, this.panelWidth,
               this.panelHeight);
      }
      // The page height is the full wrapped height, so all lines fit on one page. textTop centres
      // them: 4 lines of 12 in a 75-pixel panel give 0 + (75 - 48) / 2 = 13.
      int pageHeight = TextPager.lineCount * this.plainFont.getHeight();
      TextPager.setPageHeight(pageHeight, this.plainFont);

      this.textTop = this.offsetY + (this.panelHeight - pageHeight >> 1);
   }

   protected final void drawGame() {
      String[] customSelectLine = null;
      // Battle box shown while two pieces fight.
      int swapWidth = this.highlightWidth * 3;
      int swapHeight = this.highlightHeight + (this.borderWidth << 2) + 2;
      int innerWidth = swapWidth - (this.borderWidth << 1);
      int innerHeight = swapHeight - (this.borderWidth << 1);
      int swapX = this.screenWidth2 - swapWidth >> 1;
      int swapY = this.screenHeight2 - swapHeight >> 1;
      int innerX = swapX + this.borderWidth;
      int innerY = swapY + this.borderWidth;

      // The off-screen copy is reused when present; the board is drawn directly if that fails.
      if (useBuffer && this.boardBuffer != null) {
         try {
            IsoGame.graphics.drawImage(this.boardBuffer, 0, 0, 20);
         } catch (Exception e) {
            drawBoardImage(IsoGame.graphics, 0);
         }
      } else {
         drawBoardImage(IsoGame.graphics, 0);
      }

      if (this.phase == 0 || this.phase == 1) {
         int textItemHeight = plainFont.getHeight();
         try {
            IsoGame.graphics.setColor(colorShadow);

            IsoGame.graphics.fillRect(this.offsetX
                  - (this.borderWidth << 1),
                  this.offsetY, this.panelWidth + (this.borderWidth << 2),
                  this.panelHeight + (this.screen128x112 ? 2 : 0));
            IsoGame.graphics.setColor(colorAccent);

            if (!this.screen128x112)
               IsoGame.graphics.drawRect(this.offsetX
                     - this.borderWidth, this.offsetY
                     + this.borderWidth, this.panelWidth
                     + (this.borderWidth << 1) - 1, this.panelHeight
                     - (this.borderWidth << 1) - 1);

            customSelectLine = TextPager.getPage();

            // Squeeze the lines when the text is taller than the panel.
            if (TextPager.lineCount * textItemHeight > this.panelHeight) {
               this.textTop = 0;
               textItemHeight = this.panelHeight / TextPager.lineCount;
            }

            IsoGame.graphics.setFont(this.plainFont);
            for (int i = 0; i < TextPager.lineCount; ++i) {
               IsoGame.drawTextCentered(
                     customSelectLine[i], 0, this.textTop + i
                           * textItemHeight, IsoGame.screenWidth, colorAccent, false);
            }
         } catch (Exception e) {
         }
      }

      if (this.phase == 0) {
         this.advanceBlink();
         if (!smallFont) {
            // Arrow sprites flank the first text line. The small font uses hand-drawn 3x2/2x4
            // points placed 7 pixels outside that line's width.
            int farLeft = IsoGame.screenWidth - 32
                  - boldFont.stringWidth(getText(18))
                  - 6
                  >> 1;
            int farRight = IsoGame.screenWidth - farLeft - 16;
            int farY = this.textTop + (IsoGame.lineHeight - 8 >> 1);
            this.drawIcon(2, farLeft, farY, this.arrowBlinkOn);

            this.drawIcon(3, farRight, farY, this.arrowBlinkOn);
         } else {
            int farLeft = (IsoGame.screenWidth - boldFont.stringWidth(customSelectLine[0]) >> 1)
                  - 4 - 3;

            int farRight = IsoGame.screenWidth - farLeft - 4;
            int farY = this.textTop + (IsoGame.lineHeight - 4 >> 1);
            try {
               if (this.arrowBlinkOn) {

                  IsoGame.graphics.setColor(0xFFFFFF);
               } else {

                  IsoGame.graphics.setColor(colorAccent);
               }
               IsoGame.graphics.fillRect(farLeft, farY, 3, 2);

               IsoGame.graphics.fillRect(farLeft + 1, farY - 1, 2, 4);

               IsoGame.graphics.fillRect(farRight, farY, 3, 2);

               IsoGame.graphics.fillRect(farRight, farY - 1, 2, 4);
            } catch (Exception e) {
            }
         }

         // Larger screens with labels also draw arrows near the bottom, beside the soft-key labels
         // 21 and 16.
         if (!this.screen128x128 && !this.screen130x130 && showLabels
               && !this.screen128x112) {
            if (!this.screen128x160 && !this.screen176x176) {

               int farLeft, farRight, farY;
               if (this.screen240x320) {
                  farLeft = (IsoGame.screenWidth >> 1) - 16 - 14;
                  farRight = (IsoGame.screenWidth >> 1) + 13;
                  farY = 275;

               } else {
                  farLeft = (IsoGame.screenWidth >> 1) - 16 - 10;
                  farRight = (IsoGame.screenWidth >> 1) + 10;
                  farY = IsoGame.screenHeight - 8 - 2;
               }
               this.drawIcon(2, farLeft, farY, this.arrowBlinkOn);
               this.drawIcon(3, farRight, farY, this.arrowBlinkOn);
            }

            drawFooter(getText(21), getText(16), colorAccent);

         }

         return;
      }
      if (this.phase == 1 && !this.screen128x128 && !this.screen130x130
            && !this.screen128x112) {
         drawFooter(getText(21), null, colorAccent);
      }
      if (this.phase == 3) {
         drawFooter(getText(23), getText(1), colorAccent);
         return;
      }

      if (this.phase == 2) {
         // while moving animation
         if (moveStep > 0) {
            if (moveStep == 1) {
               int fx = this.fromCell % 10;
               int fy = this.fromCell / 10;

               // The computer's piece slides as sprite 0 (face down) in its own sprite row.
               IsoGame.drawImageClipped(fx * this.cellSize + this.marginX
                     - moveProgress * moveDx, fy * this.cellSize + this.marginY
                     - moveProgress * moveDy, this.spriteWidth * 0, this.turn * this.cellHeight,
                     this.cellWidth, this.cellHeight, 1);
            } else {

               // During a battle the sliding sprite is attackerCard. Otherwise it is the
               // piece already written to the cursor cell. The value is reduced to its kind before
               // picking the sprite column.
               int p = swapPending ? this.attackerCard : this.controller.board.cards[10 * this.cursorRow + this.cursorCol];

               if (p > 13)
                  p -= 13;

               IsoGame.drawImageClipped(this.dragCol * this.cellSize + this.marginX
                     - moveProgress * moveDx, this.dragRow * this.cellSize + this.marginY
                     - moveProgress * moveDy, this.spriteWidth * p, (1 - this.turn)
                     * this.cellHeight, this.cellWidth, this.cellHeight, 1);
            }

            // AI move icon
            if (this.controller.turn == 1) {
               IsoGame.drawImageClipped(this.iconX0, this.iconY0, 0, 0, IsoGame.images[4].getWidth(),
                     IsoGame.images[4].getHeight(), 4);

               IsoGame.drawImageClipped(this.markX, this.markY, 0, 0, IsoGame.images[3].getWidth(),
                     IsoGame.images[3].getHeight(), 3);

            }
            return;
         }

         if (this.swapPending) {

            try {
               IsoGame.graphics.setColor(colorShadow);

               IsoGame.graphics.fillRect(swapX, swapY, swapWidth, swapHeight);
               IsoGame.graphics.setColor(0xFFFF00);

               IsoGame.graphics
                     .drawRect(innerX, innerY, innerWidth - 1, innerHeight - 1);
            } catch (Exception e) {
            }

            // The first sprite is the higher-kind card (the attacker on a tie) and the second the
            // other card, with the kind-10-on-kind-1 case reversed. Values above 13 use row 0, and
            // turn 1 swaps the rows.
            int p = this.attackerCard % 13 < this.defenderCard % 13 ? this.defenderCard : this.attackerCard;
            if (this.attackerCard % 13 == 10 && this.defenderCard % 13 == 1)
               p = this.defenderCard;
            int src = p > 13 ? 0 : 1;

            if (this.turn == 1)
               src = 1 - src;
            if (p > 13)
               p -= 13;

            // The first sprite starts half a width right of centre and moves left by slideOffset;
            // the second mirrors it. With 22-pixel sprites both end at x 77, and the second, drawn
            // last, ends on top.
            IsoGame.drawImageClipped((this.screenWidth2 - this.highlightWidth >> 1) + (this.highlightWidth >> 1)
                  - slideOffset, innerY + this.borderWidth + 1, this.spriteCellWidth * p,
                  src * this.highlightHeight, this.highlightWidth, this.highlightHeight, 2);

            p = this.attackerCard % 13 >= this.defenderCard % 13 ? this.defenderCard : this.attackerCard;
            if (this.attackerCard % 13 == 10 && this.defenderCard % 13 == 1)
               p = this.attackerCard;
            src = p > 13 ? 0 : 1;

            if (this.turn == 1)
               src = 1 - src;
            if (p > 13)
               p -= 13;

            IsoGame.drawImageClipped((this.screenWidth2 - this.highlightWidth >> 1) - (this.highlightWidth >> 1)
                  + slideOffset, innerY + this.borderWidth + 1, this.spriteCellWidth * p,
                  src * this.highlightHeight, this.highlightWidth, this.highlightHeight, 2);

            return;
         } else if (!this.screen128x128 && !this.screen130x130 && !this.screen128x112) {
            drawFooter(getText(23), getText(22), colorAccent);
         }
      }

      // Marks of the last opponent move.
      if (this.fromCell >= 0) {
         try {
            IsoGame.graphics.setColor(0xFF0000);

            if (!this.screen240x320 && !this.screen130x130 && !this.screen132x176
                  && !this.screen128x112 && !this.screen176x176) {

               IsoGame.graphics.fillRect(this.fromCell % 10 * this.cellSize + this.marginX + this.cellSize / 2
                     - this.marginX / 2, this.fromCell / 10 * this.cellSize + this.marginY + this.cellSize
                     / 2 - this.marginY / 2, this.marginX, this.marginY);
            } else {

               IsoGame.graphics.fillRect(this.fromCell % 10 * this.cellSize + this.marginX + this.cellSize
                     / 2 - 2, this.fromCell / 10 * this.cellSize + this.marginY + this.cellSize / 2
                     - 2, 4, 4);
            }

            IsoGame.graphics.drawRect(this.toCell % 10 * this.cellSize + this.marginX, this.toCell / 10
                  * this.cellSize + this.marginY, this.cellSize - 1, this.cellSize);
         } catch (Exception e) {
         }
      }

      boolean highlight = true;

      // Cyan highlight for the held piece. When the cursor is still on it, a filled block is drawn
      // under the enlarged piece and the yellow highlight below is skipped.
      if (this.dragState == 1 && this.controller.gameOver == 0) { // drag phase
         try {
            IsoGame.graphics.setColor(0xFFFF);

            if (this.cursorCol == this.dragCol && this.cursorRow == this.dragRow) {

               int cx = this.cursorCol * this.cellSize + this.marginX;
               int cy = this.cursorRow * this.cellSize + this.marginY;
               if (!this.screen176x176 && !this.screen240x320 && !this.screen132x176) {

                  IsoGame.graphics.fillRect(cx - 3, cy - 3, this.highlightWidth, this.highlightWidth + 1);

                  IsoGame.graphics
                        .drawRect(cx - 4, cy - 4, this.highlightWidth + 1,
                              this.highlightWidth + 2);
               } else {
                  cx = cx - (this.highlightWidth - this.cellWidth >> 1);
                  cy = cy - (this.highlightHeight - this.cellHeight >> 1);
                  IsoGame.graphics.fillRect(cx - 1, cy - 1, this.highlightWidth + 2, this.highlightHeight + 2);
               }
               highlight = false;
            } else if (!this.screen240x320 && !this.screen130x130 && !this.screen132x176
                  && !this.screen128x112 && !this.screen176x176) {

               IsoGame.graphics.drawRect(this.dragCol * this.cellSize + 3, this.dragRow * this.cellSize + 3,
                     this.cellSize, this.cellSize);

               IsoGame.graphics.drawRect(this.dragCol * this.cellSize + 2, this.dragRow * this.cellSize + 2,
                     this.cellSize + 2, this.cellSize + 2);
            } else {
               IsoGame.graphics.drawRect(this.dragCol * this.cellSize + this.marginX - 1,
                     this.dragRow * this.cellSize + this.marginY - 1, this.cellSize + 1, this.cellSize
                           + 1);
            }

         } catch (Exception e) {
         }
      }

      // Cursor on one of the player's own pieces: draw the piece enlarged.
      if (this.controller.board.getSide(10 * this.cursorRow + this.cursorCol) == 2) {

         int cx = this.cursorCol * this.cellSize + this.marginX - 3;
         int cy = this.cursorRow * this.cellSize + this.marginY - 3;

         // These sizes centre the larger sprite on the cell; the others offset it by 3 pixels up
         // and left.
         if (this.screen240x320 || this.screen132x176 || this.screen176x176) {
            cx = this.cursorCol * this.cellSize + this.marginX - (this.highlightWidth - this.cellWidth >> 1);
            cy = this.cursorRow * this.cellSize + this.marginY - (this.highlightHeight - this.cellHeight >> 1);
         }
         if (highlight) {
            try {
               IsoGame.graphics.setColor(0xFFFF00);

               if (!this.screen240x320 && !this.screen176x176) {

                  IsoGame.graphics.fillRect(cx, cy, this.highlightWidth, this.highlightWidth + 1);
                  IsoGame.graphics.drawRect(cx - 1, cy - 1, this.highlightWidth + 1, this.spriteCellWidth);
               } else {

                  IsoGame.graphics.fillRect(cx
                        - 1, cy - 1, this.highlightWidth + 2, this.highlightHeight + 2);
               }
            } catch (Exception e) {
            }
         }
         int p = this.controller.board.cards[10 * this.cursorRow + this.cursorCol];

         if (this.turn == 1) {
            if (p < 13)
               p += 13;
            else
               p -= 13;
         }
         int src = p > 13 ? 0 : 1;

         if (p > 13)
            p -= 13;
         if (this.controller.board.getSide(10 * this.cursorRow + this.cursorCol) == 1)
            p = 0;
         IsoGame.drawImageClipped(cx, cy, this.spriteCellWidth * p, src * this.highlightHeight,
               this.highlightWidth, this.highlightHeight, 2);
      } else {
         // plain cursor frame
         try {

            // 16776960 is 0xFFFF00, the same yellow as the piece highlight, with a black outline
            // around it.
            IsoGame.graphics.setColor(16776960);

            IsoGame.graphics.drawRect(this.cursorCol * this.cellSize + this.marginX, this.cursorRow * this.cellSize
                  + this.marginY, this.cellSize - 1, this.cellSize - 1);

            IsoGame.graphics.setColor(0);

            IsoGame.graphics.drawRect(this.cursorCol * this.cellSize + this.marginX - 1, this.cursorRow
                  * this.cellSize + this.marginY - 1, this.cellSize + 1, this.cellSize + 1);
         } catch (Exception e) {
         }
      }
   }

   protected final void updateFrame() {
      // A pending save runs before anything else, even when suspended.
      if (pendingSave) {
         this.saveRecords();
         pendingSave = false;
      }

      if (resumePending) {
         resumePending = false;
         if ((IsoGame.currentState == 2 || IsoGame.currentState == 5)
               && this.soundOn) {
            this.stopPlayer(-1);
            this.loadMusic("intro", 0);

            this.playSound(-1, 0, volume);
         }
         // The resume frame only restarts music, and the animations continue from the next frame.
         return;
      }
      if (suspended) {
         this.stopPlayer(-1);
         return;
      }

      if (moveStep > 0) {
         // Two pixels per frame. When cellSize - 1 is reached exactly (odd cellSize), it is set to
         // cellSize so the last frame lands on the cell: 17 gives 2..16, 17, then 19 ends the
         // move.
         moveProgress += 2;

         if (moveProgress == this.cellSize - 1) {
            moveProgress = this.cellSize;
         }

         if (moveProgress > this.cellSize) {
            moveProgress = 0;
            moveDx = 0;
            moveDy = 0;
            moveStep = 0;

            // Once the move ends, a battle plays its sound. The computer moves next only when it
            // is its turn and no battle box is waiting.
            if (sliding && this.phase == 2) {
               this.finishSwap();
            }

            if (this.controller.turn == 1 && !sliding && this.phase == 2) {
               this.controller.playAiMove();
            }
            if (useBuffer) {
               try {
                  drawBoardImage(this.boardBuffer.getGraphics(), 0);
               } catch (Exception e) {
               }
            }
         }
         return;
      }

      if (sliding) {
         // The sprites slide 2 pixels per frame until they meet at half a sprite width. The box
         // stays up until a key is pressed.
         if (slideOffset < this.highlightWidth >> 1)
            slideOffset += 2;

         if (slideOffset > this.highlightWidth >> 1)
            slideOffset = this.highlightWidth >> 1;

         return;
      }

      if (transition != 0) {
         if (transition == -1) {
            // Bars grow 15 pixels per frame. Past half the screen plus 16 (120 on a 208-pixel
            // screen, reached after 9 frames at 135), the new screen's images load, the state
            // switches and the bars start opening.
            transitionOffset += 15;
            if (transitionOffset > (IsoGame.screenHeight >> 1) + 16) {
               transition = 1;
               this.loadScreenImages(nextScreen);
               IsoGame.setNextState(nextScreen);
               return;
            }
         }

         if (transition == 1) {
            transitionOffset -= 15;
            // Opening ends once the offset drops below zero.
            if (transitionOffset < 0) {
               transition = 0;
               transitionOffset = 0;
            }
         }
      }
   }

   /**
    * pressed is false for key releases, which are ignored apart from fetching the buffer graphics.
    * Keys 14 and 15 act as the left and right soft keys here, and 9 toggles the side while
    * choosing a formation.
    */
   protected final void handleKey(boolean pressed, int key) {
      if (suspended) {
         // While paused, only key 14 does anything.
         if (key == 14) {
            this.resumeGame();
         }
         return;
      }

      if (transition != 0) {
         return;
      }

      Graphics g;

      // The buffer's Graphics is fetched before the release check, so releases also fetch it.
      if (useBuffer && this.boardBuffer != null) {
         try {
            g = this.boardBuffer.getGraphics();
         } catch (Exception e) {
            g = null;
         }
      } else {
         g = null;
      }

      if (!pressed) {
         return;
      }

      // Number keys 2, 8, 4, 6 and 5 act as up, down, left, right and fire.
      int action = key == 2 ? 10 : key == 8 ? 11 : key == 4 ? 12 : key == 6
            ? 13 : key == 5 ? 16 : key;

      switch (IsoGame.currentState) {
      case 1:
         // Any key leaves the splash screen.
         menuCursor = hasSavedGame ? 0 : 1;
         this.setTransition(2);
         return;

      case 2:
         if (action == 10) {
            if (menuCursor > 0)
               menuCursor--;
            // In settings, moving up onto the volume row falls back to sound when volume is
            // hidden, or to music when there is no sound support.
            if (menuState == 1 && menuCursor == 1) {
               if (IsoGame.soundSupported) {
                  if (!this.soundOn || !extraOn)
                     menuCursor = 0;
               } else
                  menuCursor = 2;
            }
         } else if (action == 11) {
            if (menuCursor < menuSize - 1)
               menuCursor++;
            // Moving down in settings skips rows that aren't shown. From sound it goes to volume,
            // else music, else back to 0. If the cursor was -1 (no rows), it stays -1.
            if (menuState == 1) {
               switch (menuCursor) {
               case 0:
                  menuCursor = -1;
                  break;
               case 1:
                  if (this.soundOn && extraOn)
                     break;
                  if (IsoGame.musicSupported) {
                     menuCursor = 2;
                     break;
                  }
                  menuCursor = 0;
                  break;
               case 2:
                  if (!IsoGame.musicSupported && IsoGame.soundSupported) {
                     if (this.soundOn && extraOn) {
                        menuCursor = 1;
                        break;
                     }
                     menuCursor = 0;
                  }
                  break;
               }
            }
         }

         switch (menuState) {
         case 0:
            // Item 0 can't be chosen without a saved game, and item 2 is jumped over in the
            // direction of travel when extraOption is off.
            if (menuCursor == 0 && !this.hasSavedGame)
               menuCursor = 1;
            if (menuCursor == 2 && !extraOption) {
               if (action == 11)
                  menuCursor = 3;
               else if (action == 10)
                  menuCursor = 1;
            }
            if (action == 15) {
               menuState = 6;
               menuCursor = 0;
               menuSize = 0;
               break;
            }
            if (action != 16 && action != 14) {
               break;
            }
            switch (menuCursor) {
            case 0:
               this.stopPlayer(0);
               // Continue goes straight to the board; initGame has already restored the game from
               // record 1.
               this.setTransition(3);
               if (useBuffer) {
                  this.drawBoardImage(g, 0);
               }
               break;
            case 1:
               this.confirmShown = false;
               menuState = 2;
               menuCursor = 0;
               menuSize = 2;
               break;
            case 2:
               menuState = 1;
               if (IsoGame.soundSupported)
                  menuCursor = 0;
               else if (IsoGame.musicSupported)
                  menuCursor = 2;
               else
                  menuCursor = -1;
               // Settings has three rows; the cursor starts on the first one the device supports.
               menuSize = 3;
               if (!IsoGame.soundSupported)
                  this.soundOn = false;
               break;
            case 3:
               helpPage = 0;
               loadedPage = -1;
               this.setTransition(5);
               break;
            case 4:
               this.prepareScores();
               menuState = 5;
               menuCursor = 0;
               menuSize = 0;
               break;
            case 5:
               this.prepareAbout();
               menuState = 4;
               menuCursor = 0;
               menuSize = 0;
               break;
            }
            break;

         case 1:
            if (action == 15) {
               // Leaving settings writes record 0 at once.
               this.saveRecord(0);
               menuState = 0;
               menuCursor = 1;
               menuSize = 6;
               break;
            }
            if (action != 16 && action != 14) {
               // Left and right change volume by 10 on the volume row. For example, 100 plus 10 is
               // clamped back to 100.
               if (menuCursor == 1 && this.soundOn) {
                  if (action == 12)
                     volume -= 10;
                  if (action == 13)
                     volume += 10;
                  if (volume > 100)
                     volume = 100;
                  if (volume < 0)
                     volume = 0;

                  this.setVolume(0, volume);
               }
               break;
            }
            switch (menuCursor) {
            case 0:
               if (this.soundOn) {
                  this.stopPlayer(0);
               } else {
                  this.stopPlayer(-1);

                  this.loadMusic("intro", 0);
                  this.playSound(-1, 0, volume);
               }

               // Sound toggles off when the device lacks sound, whatever its previous state.
               this.soundOn = !this.soundOn && IsoGame.soundSupported;
               break;
            case 2:
               this.musicOn = !this.musicOn && IsoGame.musicSupported;
               break;
            }
            break;

         case 2:
            if (action == 15 && !this.confirmShown) {
               menuState = 0;
               menuCursor = 1;
               menuSize = 6;
               break;
            }
            if (action == 15 && this.confirmShown) {
               this.confirmShown = false;
               break;
            }
            // Confirmed: the saved game counts as lost.
            if (action == 14 && this.confirmShown) {
               // Confirming overwrites the saved game. If that game was mode 0, it counts as a
               // loss before the new one starts.
               this.confirmShown = false;
               if (this.gameMode == 0) {
                  loseCount++;
               }
               if (menuCursor == 0) {
                  this.startGame(0);
                  this.setTransition(3);
                  break;
               }
               if (menuCursor == 1) {
                  this.startGame(1);
                  this.setTransition(3);
               }
               break;
            }
            if (action != 16 && action != 14) {
               break;
            }
            switch (menuCursor) {
            case 0:
               // With a saved game, the first press only shows the confirmation box.
               if (this.hasSavedGame) {
                  this.confirmShown = true;
                  break;
               }
               this.startGame(0);
               this.setTransition(3);
               break;
            case 1:
               if (this.hasSavedGame) {
                  this.confirmShown = true;
                  break;
               }
               this.startGame(1);
               this.setTransition(3);
               break;
            }
            break;

         case 4:
            if (action == 15) {
               menuState = 0;
               menuCursor = 1;
               menuSize = 6;
            }
            // Down and up page through the text prepared by prepareAbout or prepareScores.
            if (action == 11)
               TextPager.next();
            if (action == 10)
               TextPager.previous();
            break;

         case 5:
            if (action == 15) {
               menuState = 0;
               menuCursor = 1;
               menuSize = 6;
            }
            if (action == 11)
               TextPager.next();
            if (action == 10)
               TextPager.previous();
            break;

         case 6:
            if (action == 14) {
               // Setting transition makes every later key return early.
               transition = 1;
               this.quit();
               break;
            }
            if (action == 15) {
               menuState = 0;
               menuCursor = 1;
               menuSize = 6;
            }
            break;
         }
         return;

      case 3:
         if (this.phase == 0) {// choosing the start formation
            if (action == 13) {
               // Formations cycle through 0..12 and wrap at both ends; each change resets the
               // mirror.
               this.pieceIndex++;
               if (this.pieceIndex > 12)
                  this.pieceIndex = 0;
               this.rotated = false;
               this.setBoardLayout(this.pieceIndex, this.rotated);

               if (useBuffer) {
                  // Repaints the off-screen copy with only side 2's pieces, since only those
                  // change during setup.
                  this.drawBoardImage(g, 2);
               }
            }
            if (action == 12) {
               this.pieceIndex--;
               if (this.pieceIndex < 0)
                  this.pieceIndex = 12;
               this.rotated = false;
               this.setBoardLayout(this.pieceIndex, this.rotated);

               if (useBuffer) {
                  this.drawBoardImage(g, 2);
               }
            }

            if (action == 15) {
               this.rotated = !this.rotated;
               this.setBoardLayout(this.pieceIndex, this.rotated);

               if (useBuffer) {
                  this.drawBoardImage(g, 2);
               }
            }

            if (action == 9) {
               // Swaps which sprite row each side uses, and decides who moves first.
               this.turn = this.turn == 0 ? 1 : 0;

               if (useBuffer) {
                  this.drawBoardImage(g, 2);
               }
            }

            if (action == 14) {
               this.phase = 1;
               this.layoutText();

               if (useBuffer) {
                  this.drawBoardImage(g, 2);
                  return;
               }
            }
            return;
         }
         if (this.phase == 1 && action == 14) {// placement done, start play
            this.dragState = 0;
            this.dragCol = -1;
            this.dragRow = -1;
            // From here a running game exists and will be written to record 1.
            this.hasSavedGame = true;

            if (this.turn == 1)
               this.controller.turn = 1;

            // The computer player reads the final arrangement before the first move is counted.
            this.controller.computerPlayer.readBoard(this.controller.board);
            this.controller.board.countMoves(this.controller.turn);

            this.phase = 2;

            if (this.turn == 1) {
               this.controller.playAiMove();
            }

            this.layoutText();
            if (useBuffer) {
               drawBoardImage(g, 0);
               return;
            }
            return;
         }
         // Leaving a finished game saves first, so hasSavedGame is already false and record 1 isn't
         // written.
         if (this.phase == 3 && action == 15) {
            pendingSave = true;
            this.swapPending = false;
            sliding = false;
            menuState = 0;
            menuCursor = 1;
            menuSize = 6;
            this.setTransition(2);
            return;
         }
         // Any key closes the battle box; if the computer is to move, it moves at once.
         if (this.phase == 2 && sliding) {
            sliding = false;
            this.swapPending = false;
            slideOffset = 0;

            if (this.controller.turn == 1) {
               this.controller.playAiMove();
               return;
            }
            return;
         }
         // Keys are ignored while a move animates.
         if (this.phase == 2 && (moveStep > 0 || sliding)) {
            return;
         }

         switch (action) {
         case 2:
         case 10: // up
            if (this.cursorRow == 0)
               return;
            // While a piece is held in play, the cursor moves only onto cells canMove accepts, but
            // it can always step back onto the held piece.
            if (this.phase != 1 && this.dragState != 0 && this.cursorRow
                  - 1 != this.dragRow) {
               if (this.controller.canMove(10 * this.dragRow + this.dragCol, 10 * (this.cursorRow - 1)
                     + this.cursorCol)) {
                  this.cursorRow--;
               }
            } else {
               this.cursorRow--;
            }
            // In phase 1 the cursor stays in rows 6..9, the player's area.
            if (this.phase == 1 && this.cursorRow < 6) {
               this.cursorRow = 6;
               return;
            }
            break;

         case 4:
         case 12: // left
            if (this.cursorCol == 0) {
               return;
            }
            if (this.phase != 1 && this.dragState != 0 && this.cursorCol
                  - 1 != this.dragCol) {
               if (this.controller.canMove(10 * this.dragRow + this.dragCol, 10 * this.cursorRow
                     + this.cursorCol - 1)) {
                  this.cursorCol--;
                  return;
               }
               break;
            }
            this.cursorCol--;
            return;

         case 5:
         case 16: // fire
            if (this.dragState == 0) {// pick up a piece
               // A piece can be picked up only on the player's turn (controller.turn 2) and only
               // if it belongs to side 2.
               if (this.controller.turn == 2
                     && this.controller.board.getSide(this.cursorRow * 10 + this.cursorCol) == 2
                     && (this.phase != 1 || this.cursorRow >= 5)) {
                  this.dragState = 1;
                  this.dragCol = this.cursorCol;
                  this.dragRow = this.cursorRow;
                  return;
               }
               break;
            }
            if (this.dragState == 1) { // put it down
               if (this.phase == 1) {
                  if (this.cursorRow < 6) {
                     return;
                  }
                  int t = this.controller.board.cards[this.cursorRow * 10 + this.cursorCol];
                  boolean faceUp = this.controller.board.faceUp[this.cursorRow * 10 + this.cursorCol];

                  // In phase 1, placing swaps the two cells' cards and face-up flags, so pieces
                  // can only be rearranged.
                  this.controller.board.cards[this.cursorRow * 10 + this.cursorCol] = this.controller.board.cards[this.dragRow * 10 + this.dragCol];
                  this.controller.board.faceUp[this.cursorRow * 10 + this.cursorCol] = this.controller.board.faceUp[this.dragRow * 10 + this.dragCol];
                  this.controller.board.cards[this.dragRow * 10 + this.dragCol] = t;
                  this.controller.board.faceUp[this.dragRow * 10 + this.dragCol] = faceUp;

                  this.dragState = 0;

                  if (useBuffer) {
                     this.drawBoardImage(g, 2);
                     return;
                  }
               } else {
                  // Putting the piece back on its own cell cancels the pick-up.
                  if (this.cursorCol == this.dragCol && this.cursorRow == this.dragRow) {
                     this.dragState = 0;

                     if (useBuffer) {
                        this.drawBoardImage(g, 0);
                     }
                     return;
                  }

                  int r = this.controller.move(this.dragRow * 10 + this.dragCol, this.cursorRow * 10
                        + this.cursorCol);
                  // A result of -1 leaves the piece held so another target can be chosen.
                  if (r != -1) {
                     this.dragState = 0;
                  }
                  if (useBuffer) {
                     this.drawBoardImage(g, 0);
                  }
               }
            }
            break;

         case 6:
         case 13: // right
            if (this.cursorCol == 9) {
               return;
            }
            if (this.phase != 1 && this.dragState != 0 && this.cursorCol
                  + 1 != this.dragCol) {
               if (this.controller.canMove(10 * this.dragRow + this.dragCol, 10 * this.cursorRow
                     + this.cursorCol + 1)) {
                  this.cursorCol++;
                  return;
               }
               break;
            }
            this.cursorCol++;
            return;

         case 8:
         case 11: // down
            if (this.cursorRow == 9)
               return;
            if (this.phase != 1 && this.dragState != 0 && this.cursorRow
                  + 1 != this.dragRow) {
               if (this.controller.canMove(10 * this.dragRow + this.dragCol, 10 * (this.cursorRow + 1)
                     + this.cursorCol)) {
                  this.cursorRow++;
               }
            } else {
               this.cursorRow++;
            }
            if (this.phase == 1 && this.cursorRow < 6) {
               this.cursorRow = 6;
               return;
            }
            break;

         case 14:
            // Key 14 during play or after the game opens the graveyard.
            if (this.phase != 1) {
               this.setTransition(4);
               return;
            }
            break;

         case 15:
            // Key 15 during play saves on the next frame and returns to the main menu with the
            // game kept.
            if (this.phase != 1 && this.phase != 0) {
               pendingSave = true;
               menuState = 0;
               menuCursor = 1;
               menuSize = 6;
               this.setTransition(2);
               return;
            }
            break;
         }
         break;

      case 4:
         if (action != 14 && action != 15) {
            break;
         }
         // Back to the board; loadScreenImages(3) reloads the board image into slot 0.
         this.setTransition(3);
         return;

      case 5:
         // Down scrolls within the page and moves to the next page only at its end. Up does the
         // same backwards, and drawHelp then wraps the earlier page and scrolls to its end.
         if (action == 11 && !TextPager.scrollForward() && this.helpPage < 11) {
            this.helpPage++;
         }
         if (action == 10 && !TextPager.scrollBack() && this.helpPage > 0) {
            this.helpPage--;
         }
         if (action == 15) {
            this.setTransition(2);
            return;
         }
         break;

      case 7:
      case 8:
         // Back to the board in phase 3, with animations stopped.
         if (action == 15) {
            moveStep = 0;
            sliding = false;
            this.setTransition(3);
            return;
         }
         break;
      }
   }

   protected final void saveRecords() {
      // Nothing is written before initGame has read record 0, and record 1 only while a game is
      // running.
      if (loaded) {
         this.saveRecord(0);
         if (this.hasSavedGame) {
            this.saveRecord(1);
         }
      }
   }
}
