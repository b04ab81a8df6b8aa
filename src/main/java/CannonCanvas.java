/*
 * Runs a falling-blocks shooter game on a full-screen canvas. A background thread in run() drives
 * a state machine: the player aims a cannon, a shot flies up the board, same-colored neighbors are
 * flood-filled, groups of three or more are cleared, unsupported blocks drop, and new rows push
 * down over time. All drawing goes to the off-screen image backBuffer through backGraphics; paint
 * copies that image to the display and overlays the deadline, the flying shot, the bonus text and
 * the blinking landing preview. Key handlers only set flags, which handleMovement consumes on the
 * game thread. repaintAndWait holds the thread until paint clears paintPending. The constructor
 * sizes the layout, startGame loads images and starts the thread, and resetGame clears the board
 * before a state such as stateNewGame begins play.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Serves as both the canvas and the Runnable target of the game thread, so the loop and the
 * painting share every field below.
 */
class CannonCanvas extends FullCanvas implements Runnable {

   public static final int gameActionDown = 6;
   public static final int unusedNone = -1;

   /**
    * Raw key codes compared in keyPressed; LEFT_SOFT_KEY opens the owner's menu and starts the
    * pause timer.
    */
   static final int RIGHT_SOFT_KEY = -7;
   static final int LEFT_SOFT_KEY = -6;
   int screenWidth;
   int screenHeight;

   /**
    * Screen-sized off-screen image. Draw methods write into it through backGraphics, and paint
    * copies it to the display in one drawImage call.
    */
   Image backBuffer;
   Graphics backGraphics;
   Font font;
   /**
    * Playfield size: the exact screen size on the recognised sizes, otherwise the screen capped at
    * 176x208.
    */
   static int playWidth;
   static int playHeight;
   /**
    * Still 0 when the constructor first subtracts it, then set to the gap between playWidth and
    * boardWidth.
    */
   int boardRemainder;
   int statusBarHeight;
   int boardWidth;
   int boardHeight;
   /**
    * Offsets that centre the playfield when the screen is larger than the capped play size; paint
    * and moveOrigin use them.
    */
   static int boardOriginX;
   static int boardOriginY;
   static int cellOffsetX;
   Image unusedImage;
   int score;
   private static final int basePoints = 5;

   /**
    * Current state of the run loop. Both the game thread and the key handlers write it, for
    * example pauseGame from keyPressed.
    */
   int state;
   /**
    * The normal turn cycle is stateAiming, stateFlying, stateMatching, stateClearing,
    * stateNextTurn and back to stateAiming. stateLevelDone, stateNextLevel and stateLevelIntro sit
    * between levels, and stateEnded leads to stateWaiting or back into a demo game.
    */
   public static final int stateWaiting = 0;
   public static final int stateAiming = 1;
   private static final int stateFlying = 2;
   private static final int stateMatching = 3;
   private static final int stateClearing = 4;
   private static final int stateEnded = 5;
   public static final int stateUnusedSix = 6;
   private static final int statePaused = 7;
   private static final int stateResuming = 8;
   private static final int stateLevelDone = 9;
   private static final int stateNextLevel = 10;
   private static final int stateLevelIntro = 11;
   public static final int stateNewGame = 12;
   private static final int stateUnusedThirteen = 13;
   private static final int stateNextTurn = 14;
   private static final int stateUnusedFifteen = 15;
   public static final int stateRestartLevel = 16;
   public static final int stateDemo = 17;
   public static final int stateHighScores = 18;

   int cannonOffset;
   int cannonPad;
   /**
    * Handshake flag: repaintAndWait sets it and spins, and paint clears it at the end. It is
    * volatile so the spinning game thread sees the UI thread's write.
    */
   volatile boolean paintPending;
   /**
    * Gate checked first in playSound; while it is false no tone is built.
    */
   static boolean soundEnabled;
   static boolean deviceControlEnabled;
   boolean slowFall;
   /**
    * Input flags set by keyPressed and keyReleased on the UI thread and read on the game thread.
    * firePressed and rowPressed are cleared when handleMovement consumes them; the others stay set
    * until the key is released.
    */
   boolean moveLeft;
   boolean moveRight;
   boolean key7Held;
   boolean dropHeld;
   boolean hurryHeld;
   boolean firePressed;
   boolean rowPressed;
   BitmapFont hud;
   InputStream resourceStream = null;
   /**
    * Toggled by the 0 key. While it is true, keyPressed still accepts keys in stateWaiting so that
    * 0 can resume.
    */
   boolean paused;
   /**
    * State saved by pauseGame and restored by the stateResuming step.
    */
   int stateBeforePause;
   Form highScoreForm;
   TextField nameField;
   HighScoreTable highScores;
   /**
    * Y position of the high-score image while it scrolls up in stateHighScores. It drops by 3 per
    * frame, so from 208 it takes about 70 frames to stop.
    */
   int scrollOffset;
   Image highScoreImage;
   Image cannonImage;
   boolean initialized = false;
   static boolean debugMode;
   public static final int modeNormal = 1;
   public static final int modeDemo = 2;
   static final int rowStep = 1;
   private static final int explosionFrames = 5;
   private static final int blinkSteps = 4;
   private static final int extraRows = 8;
   private static final int halfDivisor = 2;
   /**
    * Deadline Y, equal to the cannon's top edge (set in startGame). Blocks that reach the rows at
    * or just below it end the game, and board drawing is clipped above it.
    */
   public static int lineY;
   /**
    * Cell width and height in pixels. They are equal on every screen type handled here: 12, 16, 8
    * or 12.
    */
   public static int cellSize;
   public static int cellSizeAlt;
   private static final int halfCell = cellSize / 2;
   public static final int directionUp = 0;
   private static final int directionDown = 1;
   public static final int unusedLimit = 50;

   /**
    * Board grid indexed [column][row], with row 0 at the top. Each entry is a color index from 0
    * to colorCount-1, or -1 for empty. It has one spare column and one spare row beyond the counts
    * used by inBounds.
    */
   byte[][] cellColors;
   /**
    * Visit marks for floodCount. A value of 1 means the cell is already counted; findMatchingGroup
    * resets the visible area to -1 before each search.
    */
   byte[][] cellMarks;
   int targetColor;
   /**
    * Board size in cells. rowsVisible includes 8 extra rows below the visible height, so the grid
    * can hold blocks pushed past the screen.
    */
   static int columnsVisible;
   static int rowsVisible;
   int unusedColumn;
   int unusedRow;
   boolean redrawFlag;
   Cursor cannonCursor;
   int roundDelay;
   long elapsedBase;
   /**
    * Number of block colors, set to 4 in fillStartingRows. randomInt(0, colorCount) yields 0 to 3.
    */
   static int colorCount;
   int shotSpeed;
   int cannonX;
   int cannonY;
   int lastCannonX;
   int cannonWidth;
   int cannonHeight;
   int cannonHeightAlt;
   int cannonWidthAlt;
   int blinkSpeed;
   Thread gameThread;
   int unusedCounter;
   long elapsedTime;
   /**
    * The shot in flight, or null. fire creates one only when it is null, and the flying step nulls
    * it after the shot lands.
    */
   Shot flyingShot;
   Shot previousShot;
   private static Random random;

   int level;
   /**
    * Rows still to be pushed in on this level. dropRowIfDue shifts the whole board down only once
    * this reaches 0, and the level-end bonus is paid per remaining row.
    */
   int rowsRemaining;
   /**
    * Row budget per level, indexed directly by the level field in fillStartingRows. Level 2 gives
    * 15, and with 5 starting rows filled, 10 remain to be pushed.
    */
   static final int[] rowCounts = {1, 1, 15, 20, 15, 20, 15, 25, 30, 15, 20, 25, 30, 20, 25, 30, 20, 25, 30, 20, 25, 30, 20,
         25, 30, 20, 25, 30, 20, 25, 30, 20, 25, 30};

   /**
    * Fixed backing array for cellQueue, which collects matched groups and dropped cells between
    * states.
    */
   private static final int cellQueueSize = 50;
   GridCell[] cellArray = new GridCell[cellQueueSize];
   CellQueue cellQueue = new CellQueue(cellArray);

   GridCell currentCell;
   Image cellImage;
   Image statusImage;
   private static final int spriteColors = 4;
   Image explosionImage;
   int blinkStep;
   int blinkDirection;
   int aimX;
   boolean demoMode;
   int boardOffsetY;
   int offsetScaled;
   int maxRowsShown;
   /**
    * Seconds per row drop, indexed by level. dropRowIfDue doubles it, or quadruples it on the
    * small screen. At level 1 (12 s) a drop happens once the whole elapsed seconds exceed 24, that
    * is, at 25 s.
    */
   int levelSeconds[] = {0, 12, 10, 8, 20, 15, 12, 20, 15, 12, 20, 15, 12};
   /**
    * Start of the current drop interval in milliseconds. It is reset after each drop, moved back
    * 1000 ms per frame while hurry is held, and moved forward by the paused time on resume.
    */
   long levelStartTime;
   /**
    * Cell where the last simulated or real shot lands, written by tryPlace. It is reset to a large
    * negative sentinel after each landing.
    */
   int landingColumn;
   int landingRow;
   /**
    * The last two distinct cells the shot passed through. tryPlace falls back to them when the
    * shot reaches the top inside an occupied cell.
    */
   int lastColumn;
   int lastRow;
   int prevColumn;
   int prevRow;
   /**
    * Blink timing for the landing preview in paint: the preview toggles every blinkPeriod paints.
    */
   int blinkCounter;
   int blinkPeriod;
   int frameCounter;
   boolean blinkOn;
   long shotStartTime;
   int cellColumn;
   int cellRow;
   int unusedOffset;
   int stateIndex;
   boolean unusedFlag;
   CannonBlocks owner;
   /**
    * Animation frame for the flying shot, cycling 0 to 3.
    */
   int flyFrame = 0;
   /**
    * Toggled by the star key. predictLanding simulates only when it is set, and paint shows the
    * blinking landing cell only then.
    */
   boolean aimVisible = false;
   /**
    * Read in the demo step: when messagePending is set, a Locked or Unlocked box is shown and the
    * command listener is removed or restored.
    */
   boolean locked;
   boolean messagePending;
   public static final int unusedDepth = 3;
   int unusedValue;
   /**
    * One of screenLarge, screenMedium, screenTall or screenSmall. It selects cell size, label
    * positions and the explosion sprite spacing.
    */
   static int screenType;
   public static final int screenLarge = 1;
   public static final int screenMedium = 2;
   public static final int screenTall = 3;
   public static final int screenSmall = 4;
   /**
    * Resource folder prefix chosen by screen size; every image name is built by appending to it.
    */
   static String assetPrefix;
   /**
    * Color of the group being cleared. It is kept separately because the grid cells are set to -1
    * before the blink animation finishes.
    */
   int matchColor;
   /**
    * Floating score popup: paint decrements bonusTimer each paint and draws bonusValue at (bonusX,
    * bonusY) while it stays positive.
    */
   int bonusTimer;
   int bonusX;
   int bonusY;
   int bonusValue;
   long pauseStart;

   /**
    * Lookup table read by sineValue and cosineValue; cosineValue reads 64 entries further along
    * than sineValue for the same index.
    */
   private static final short sineTable[] = {
         0, 6, 12, 18, 25, 31, 37, 43, 49, 56, 62, 68, 74, 80, 86, 92, 97, 103,
         109, 115, 120, 126, 131, 136, 142, 147, 152, 157, 162, 167, 171,
         176, 180, 185, 189, 193, 197, 201, 205, 209, 212, 216, 219, 222,
         225, 228, 231, 233, 236, 238, 240, 243, 244, 246, 248, 249, 251,
         252, 253, 254, 254, 255, 255, 255, 255, 255, 255, 255, 254,
         254, 253, 252, 251, 249, 248, 246, 245, 243, 241, 238, 236,
         234, 231, 228, 225, 222, 219, 216, 213, 209, 205, 201, 198,
         194, 189, 185, 181, 176, 172, 167, 162, 157, 152, 147, 142,
         137, 131, 126, 120, 115, 109, 104, 98, 92, 86, 80, 74, 68, 62,
         56, 50, 44, 37, 31, 25, 19, 12, 6, 0, -5, -12, -18, -24, -30, -37, -43,
         -49, -55, -61, -67, -73, -79, -85, -91, -97, -103, -109,
         -114, -120, -125, -131, -136, -141, -147, -152, -157, -162,
         -166, -171, -176, -180, -185, -189, -193, -197, -201, -205,
         -208, -212, -215, -219, -222, -225, -228, -231, -233,
         -236, -238, -240, -242, -244, -246, -248, -249,
         -250, -252, -253, -254, -254, -255, -255, -255, -255, -255,
         -255, -255, -254, -254, -253, -252, -251, -249, -248,
         -246, -245, -243, -241, -239, -236, -234, -231, -228,
         -226, -223, -219, -216, -213, -209, -206, -202, -198,
         -194, -190, -185, -181, -177, -172, -167, -162, -158,
         -153, -148, -142, -137, -132, -126, -121, -115, -110,
         -104, -98, -92, -86, -81, -75, -69, -62, -56, -50,
         -44, -38, -32, -25, -19, -13, -7, 0, 5, 11, 18, 24, 30,
         36, 42, 49, 55, 61, 67, 73, 79, 85, 91, 97, 102, 108,
         114, 119, 125, 130, 136, 141, 146, 151, 156, 161, 166,
         171, 175, 180, 184, 189, 193, 197, 201, 205, 208, 212,
         215, 219, 222, 225, 228, 231, 233, 236, 238, 240, 242,
         244, 246, 248, 249, 250, 252, 253, 253, 254, 255, 255, 255
   };
   public static final int stateHidden = 0;
   public static final int stateIdle = 1;
   public static final int stateFalling = 2;
   public static final int stateSettling = 3;
   public static final int stateGameOver = 4;

   /**
    * Derives the layout from the screen size. It picks a screen type and asset prefix, sets cell
    * and status-bar sizes, allocates the back buffer and grid, and builds the high-score name
    * form. Images and the thread are left to startGame.
    */
   public CannonCanvas(CannonBlocks owner) {
      this.owner = owner;
      screenWidth = getWidth();
      screenHeight = getHeight();
      // Exact known sizes use the full screen. Any other size falls through to the tall layout,
      // with the play area capped at 176x208 and centred by boardOriginX and boardOriginY.
      if (screenWidth == 176 && screenHeight == 144 || screenWidth == 176 && screenHeight == 208) {
         playWidth = screenWidth;
         playHeight = screenHeight;
         screenType = screenLarge;
         assetPrefix = "/7650";
      } else if (screenWidth == 128 && screenHeight == 96 || screenWidth == 128 && screenHeight == 128) {
         playWidth = screenWidth;
         playHeight = screenHeight;
         screenType = screenMedium;
         assetPrefix = "/7210";
      } else if (screenWidth == 96 && screenHeight == 65) {
         playWidth = screenWidth;
         playHeight = screenHeight;
         screenType = screenSmall;
         assetPrefix = "/3510";
      } else if (screenWidth == 120 && screenHeight == 160) {
         playWidth = screenWidth;
         playHeight = screenHeight;
         screenType = screenTall;
         assetPrefix = "/T720";
      } else {
         playWidth = Math.min(screenWidth, 176);
         playHeight = Math.min(screenHeight, 208);
         screenType = screenTall;
         assetPrefix = "/T720";
      }
      if(screenType == screenMedium) {
         cellSizeAlt = 12;
         cellSize = 12;
         statusBarHeight = 15;
      } else if(screenType == screenLarge) {
         cellSizeAlt = 16;
         cellSize = 16;
         statusBarHeight = 20;
      } else if(screenType == screenSmall) {
          cellSizeAlt = 8;
          cellSize = 8;
          statusBarHeight = 9;
      } else if(screenType == screenTall) {
         cellSizeAlt = 12;
         cellSize = cellSizeAlt;
         statusBarHeight = 15;
      }
      font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      backBuffer = Image.createImage(screenWidth, screenHeight);
      backGraphics = backBuffer.getGraphics();
      backGraphics.setFont(font);
      random = new Random();
      // Rounds the play width down to whole cells plus one pixel. On a 176-wide screen with
      // 16-pixel cells: 176/16*16+1 = 177, so boardRemainder becomes -1.
      boardWidth = playWidth - boardRemainder;
      boardWidth /= cellSize;
      boardWidth *= cellSize;
      boardWidth += 1;
      boardRemainder = playWidth - boardWidth;
      // Board height rounded down to whole rows; 208 tall with 16-pixel cells gives 13*16 = 208.
      boardHeight = cellSizeAlt * (playHeight / cellSizeAlt);
      boardOriginX = (screenWidth - playWidth) / 2;
      boardOriginY = (screenHeight - playHeight) / 2;
      // Example on 176x208 with 16-pixel cells: 11 columns, and 13 visible rows plus 8 extra gives
      // 21 rows.
      columnsVisible = (playWidth - 0) / cellSize;
      rowsVisible = (playHeight - 0) / cellSizeAlt;
      rowsVisible += extraRows;
      // The +1 sizes give the spare column and row; the constructor allocates them here, and
      // resetGame reallocates them.
      cellColors = new byte[columnsVisible + 1][rowsVisible + 1];
      cellMarks = new byte[columnsVisible + 1][rowsVisible + 1];
      // Horizontal inset that centres the columns; it is 176 - 11*16 = 0 in the example above.
      cellOffsetX = (playWidth - columnsVisible * cellSize) / 2;
      System.gc();
      // Paints the whole buffer in the background color 0x8080ff; fillArea uses this color for
      // every erase.
      fillArea(backGraphics, 0, 0, screenWidth, screenHeight);
      highScoreForm = new Form("New High Score");
      nameField = new TextField("Your name (max. 3 char):", null, 3, TextField.ANY);
      highScoreForm.append(nameField);
      // Commands added to this form later are handled by the owner, which is the route back from
      // name entry.
      highScoreForm.setCommandListener(owner);
      // Plays the start tone only if soundEnabled is already true at construction.
      playSound(0);
   }

   /**
    * Loads images, places the cannon and the deadline, and starts the game thread if none exists
    * yet. It must run after the constructor and before any drawing state, because cannonWidth and
    * cannonHeight come from the loaded image. It leaves the game in stateWaiting.
    */
   public void startGame() {
      System.gc();
      random = new Random();
      hud = new BitmapFont();
      loadImages();
      cannonOffset = screenWidth - columnsVisible * cellSize;
      cannonOffset /= 2;
      if (screenType == screenLarge) {
         cannonPad = 16;
      } else {
         cannonPad = 8;
      }
      // Starts the cannon near the middle column. With 11 columns, 16-pixel cells and pad 16, this
      // is 5*16 + cannonWidth/2 + 16.
      cannonX = columnsVisible / 2 * cellSize + cannonWidth / 2 + cannonPad;
      // Sits the cannon directly on top of the status bar. lineY copies this value, so the
      // deadline moves with cannon height.
      cannonY = (screenHeight - 0 - statusBarHeight) - cannonHeight;
      lastCannonX = cannonX;
      lineY = cannonY;
      state = stateWaiting;
      // The thread is created once; later calls to startGame reuse it.
      if (gameThread == null) {
         gameThread = new Thread(this);
         gameThread.start();
      }
      frameCounter = 0;
   }

   /**
    * Returns per-game fields to their start values, allocates an empty grid, sets level to 0 and
    * redraws. It leaves state as it was, so the caller chooses what comes next; the demo path sets
    * stateNewGame, which then sets level to 1. Exceptions are caught and the method simply
    * returns.
    */
   public void resetGame() {
      try {
         boardOffsetY = 0;
         offsetScaled = boardOffsetY * 256;
         maxRowsShown = 10;
         bonusX = 0;
         bonusY = 0;
         bonusValue = 0;
         bonusTimer = 0;
         shotSpeed = 3;
         blinkPeriod = 4;
         moveLeft = false;
         moveRight = false;
         hurryHeld = false;
         dropHeld = false;
         key7Held = false;
         firePressed = false;
         rowPressed = false;
         aimVisible = false;
         demoMode = false;
         score = 0;
         unusedCounter = 0;
         blinkSpeed = 4;
         roundDelay = 30;
         // Sentinel far outside the grid, for example -36608 on 176x208. paint's preview uses
         // these values, so it draws off-screen until tryPlace sets a real cell.
         landingColumn = landingRow = -screenWidth * screenHeight;
         redrawFlag = false;
         paused = false;
         cellColors = new byte[columnsVisible + 1][rowsVisible + 1];
         cellMarks = new byte[columnsVisible + 1][rowsVisible + 1];
         flyingShot = null;
         // Fills the spare column and row too, because the loops use <=.
         for (int i = 0; i <= columnsVisible; i++) {
            for (int j = 0; j <= rowsVisible; j++) {
               cellColors[i][j] = -1;
            }
         }
         level = 0;
         clearGraphics(backGraphics);
         // createCannon must run before drawCannon, which reads cannonCursor's color and position.
         createCannon();
         drawCannon();
         redrawScreen();
         elapsedTime = System.currentTimeMillis();
         return;
      } catch (Exception exception) {
         return;
      }
   }

   /**
    * Game loop that runs forever. Each pass increments frameCounter and performs one step of the
    * current state. An exception anywhere prints its trace and ends the thread.
    */
   public void run() {
      System.gc();
      try {
         do {
            frameCounter++;
            switch (state) {
                // Idle state, polled every 200 ms until a key handler, the owner or another method
                // changes state.
                case stateWaiting:
                   sleep(200L);
                   break;

                case stateAiming:
                   // In demo mode the aiming turn is handed to the stateDemo step, which moves and
                   // fires on its own.
                   if (!demoMode) {
                      long currentTimeStamp = System.currentTimeMillis();
                      dropRowIfDue();
                      handleMovement();
                      // Ends the game when frameCounter passes a threshold drawn fresh each frame
                      // from 8000 to 9999, or when score exceeds 500.
                      if (frameCounter > randomInt(8000, 10000) || score > 500) {
                         state = stateEnded;
                      }
                      if (redrawFlag) {
                         redrawFlag = false;
                         drawBoard(backGraphics);
                      }
                      repaintAndWait();
                      // Spins until at least 80 ms have passed since the frame began, which fixes
                      // the aiming frame rate.
                      while (System.currentTimeMillis() - currentTimeStamp < 80L)
                         ;
                   } else {
                      state = stateDemo;
                   }
                   break;
                case stateFlying:
                   handleMovement();
                   if (frameCounter > randomInt(8000, 10000) || score > 500) {
                      state = stateEnded;
                   }
                   if (redrawFlag) {
                      redrawFlag = false;
                      drawBoard(backGraphics);
                      repaintAndWait();
                   }
                   // Each frame moves the shot by one step and then asks tryPlace whether it has
                   // landed.
                   if (flyingShot != null) {
                      flyingShot.advance();
                      if (!tryPlace(flyingShot)) {
                         if (++flyFrame >= 4) {
                            flyFrame = 0;
                         }
                         // Redraws the shot every 7th frame when slowFall is set, otherwise every
                         // 3rd frame, while it still moves every frame.
                         if (slowFall) {
                            if (frameCounter % 7 == 0) {
                               flyingShot.animate();
                               repaintAndWait();
                            }
                         } else if (frameCounter % 3 == 0) {
                            drawFlyingShot(backGraphics, flyFrame);
                            flyingShot.animate();
                            repaintAndWait();
                         }
                      } else {
                         // A shot that lands above the top is clamped into row 0.
                         if (landingRow < 0) {
                            landingRow = 0;
                         }
                         // Stores the shot's color in the grid, erases the shot sprite at its last
                         // drawn place, and draws the settled cell.
                         cellColors[landingColumn][landingRow] = (byte) flyingShot.color;
                         fillArea(backGraphics, flyingShot.drawX, flyingShot.drawY + boardOffsetY, cellSize, cellSizeAlt);
                         drawCell(landingColumn, landingRow, cellColors[landingColumn][landingRow]);
                         onTurnEnd();
                         repaintAndWait();
                         elapsedTime += System.currentTimeMillis() - shotStartTime;
                         cellQueue.clear();
                         // Leaves the matching group in cellQueue, or an empty queue when fewer
                         // than three cells match.
                         findMatchingGroup();
                         flyingShot = null;
                         blinkStep = 0;
                         blinkDirection = 1;
                         backGraphics.setClip(0, 0, playWidth, playHeight);
                         state = stateMatching;
                         // Landing on or below the deadline row ends the game. With lineY 176,
                         // offset 0 and 16-pixel cells, that is row 11 or lower.
                         if (landingRow >= (lineY - boardOffsetY) / cellSizeAlt) {
                            state = stateEnded;
                         }
                         // Saves the popup position before the landing cell is reset to the
                         // sentinel.
                         bonusX = cellSize * landingColumn;
                         bonusY = cellSizeAlt * landingRow + boardOffsetY;
                         landingColumn = landingRow = -screenWidth * screenHeight;
                      }
                   }
                   break;

                // Blink-and-clear animation. blinkStep goes 0,1,2,3, hits 4 and bounces to 3, then
                // 3,2,1,0, then -1, at which point the group is removed and scored. The explode
                // tone plays whenever the step is 0, so it plays at the start and again just
                // before removal.
                case stateMatching:
                   handleMovement();
                   if (frameCounter > randomInt(8000, 10000) || score > 500) {
                      state = stateEnded;
                   }
                   if (redrawFlag) {
                      redrawFlag = false;
                      drawBoard(backGraphics);
                   }
                   if (cellQueue.size() > 0) {
                      if (blinkStep == 0) {
                         playSound(2);
                      }
                      // Each blink frame walks the whole group. The grid cells are set to -1 on
                      // the first frame, and the sprite is drawn from matchColor.
                      cellQueue.startDrain();
                      currentCell = cellQueue.poll();
                      if (currentCell != null) {
                         do {
                            if (inBounds(currentCell.column, currentCell.row)) {
                               cellColors[currentCell.column][currentCell.row] = -1;
                            }
                            drawBlockSprite(currentCell.column, currentCell.row, matchColor, blinkStep);
                            if (blinkStep == -1) {
                               drawCell(currentCell.column, currentCell.row, -1);
                            }
                         } while ((currentCell = cellQueue.poll()) != null);
                      }
                      if (blinkStep == -1) {
                         // Awards (basePoints + level - 1) points per cell; at level 1 a group of
                         // 4 gives 5*4 = 20. bonusTimer 15 keeps the popup up for 14 paints.
                         bonusValue = (basePoints + level - 1) * cellQueue.size();
                         bonusTimer = 15;
                         score += bonusValue;
                         cellQueue.clear();
                         redrawScreen();
                         repaintAndWait();
                         // dropFloating removes blocks left hanging and queues them for the
                         // clearing step.
                         dropFloating();
                         state = stateClearing;
                      } else {
                         blinkStep += blinkDirection;
                         if (blinkStep >= blinkSteps) {
                            blinkDirection *= -1;
                            blinkStep += blinkDirection;
                         }
                         onTurnEnd();
                         repaintAndWait();
                      }
                   } else {
                      state = stateNextTurn;
                      redrawScreen();
                   }
                   if (frameCounter > randomInt(8000, 10000) || score > 500) {
                      state = stateEnded;
                   }
                   sleep(10L);
                   break;

                // Scores the blocks that dropFloating removed at the same per-cell rate, erases
                // them, then runs dropFloating again so blocks hanging from those are removed from
                // the grid too. An empty board finishes the level.
                case stateClearing:
                   if (cellQueue.size() != 0) {
                      cellQueue.startDrain();
                      score += (basePoints + level - 1) * cellQueue.size();
                      currentCell = cellQueue.poll();
                      if (currentCell != null) {
                         do {
                            if (inBounds(currentCell.column, currentCell.row)) {
                               cellColors[currentCell.column][currentCell.row] = -1;
                            }
                            drawBlockSprite(currentCell.column, currentCell.row, matchColor, -1);
                            drawCell(currentCell.column, currentCell.row, -1);
                         } while ((currentCell = cellQueue.poll()) != null);
                      }
                      cellQueue.clear();
                      redrawScreen();
                      onTurnEnd();
                      drawScoreLabel();
                      repaintAndWait();
                      dropFloating();
                      if (isBoardEmpty()) {
                         state = stateLevelDone;
                      } else {
                         state = stateNextTurn;
                      }
                   } else {
                      onTurnEnd();
                      drawScoreLabel();
                      if (isBoardEmpty()) {
                         state = stateLevelDone;
                      } else {
                         state = stateNextTurn;
                      }
                   }
                   break;

                // Draws the game-over image centred on the board, clears the popup and waits 3 s.
                case stateEnded:
                   backGraphics.setClip(0, 0, playWidth, playHeight);
                   Image gameOverImage = Image.createImage((new StringBuffer()).append(assetPrefix).append("/gameover.png").toString());
                   backGraphics.drawImage(gameOverImage, (playWidth - gameOverImage.getWidth()) / 2, (playHeight - gameOverImage.getHeight()) / 2, 20);
                   state = stateWaiting;
                   bonusX = 0;
                   bonusY = 0;
                   bonusValue = 0;
                   bonusTimer = 0;
                   repaintAndWait();
                   sleep(3000L);
                   // In demo mode the game restarts at once. resetGame clears demoMode and
                   // aimVisible, so both are set again and aimX -1 makes the demo pick a new
                   // target.
                   if (demoMode) {
                      resetGame();
                      demoMode = true;
                      aimVisible = true;
                      state = stateNewGame;
                      aimX = -1;
                      sleep(3000L);
                   } else {
                      if (highScores == null) {
                         highScores = new HighScoreTable();
                      }
                      owner.prepareGameOver();
                      // A score that enters the table switches the display to the name form;
                      // otherwise the game stays in stateWaiting.
                      if (highScores.recordScore(score)) {
                         owner.display.setCurrent(highScoreForm);
                         highScoreForm.addCommand(owner.highScoreCommand);
                      } else {
                         state = stateWaiting;
                      }
                   }
                   break;

                // Draws the paused image once and idles. stateBeforePause holds where to return.
                case statePaused:
                   backGraphics.setClip(0, 0, playWidth, playHeight);
                   Image pausedImage = Image.createImage((new StringBuffer()).append(assetPrefix).append("/paused.png").toString());
                   backGraphics.drawImage(pausedImage, (playWidth - pausedImage.getWidth()) / 2, (playHeight - pausedImage.getHeight()) / 2, 20);
                   repaintAndWait();
                   state = stateWaiting;
                   break;
                // Repaints the board, labels and cells in full, then returns to the state saved by
                // pauseGame.
                case stateResuming:
                   backGraphics.setClip(0, 0, playWidth, playHeight);
                   backGraphics.setColor(0xffffff);
                   backGraphics.fillRect(0, 0, playWidth, playHeight);
                   drawBoardCells();
                   redrawScreen();
                   onTurnEnd();
                   repaintAndWait();
                   state = stateBeforePause;
                   break;

                // End of level. If rows were still unpushed it shows a counting bonus, then a
                // summary popup for 3 s, then moves on to stateNextLevel.
                case stateLevelDone:
                   bonusTimer = 0;
                   Font textFont = backGraphics.getFont();
                   backGraphics.setClip(0, 0, playWidth, playHeight);
                   clearGraphics(backGraphics);
                   repaintAndWait();
                   backGraphics.setColor(0);
                   if (rowsRemaining > 0) {
                      // Bonus is rowsRemaining * columns * 2 * (basePoints + level - 1). With 3
                      // rows, 11 columns and level 2: 3*11*2*6 = 396. The displayed figure climbs
                      // by 47 per 100 ms frame, showing 0 to 376 over 9 frames before the exact
                      // value is drawn.
                      int exactBonus = rowsRemaining * columnsVisible * 2 * (basePoints + level - 1);
                      Image boomImage = Image.createImage((new StringBuffer()).append(assetPrefix).append("/boom.png").toString());
                      int boomWidth = 120;
                      int boomX = (playWidth - boomWidth) / 2;
                      int boomY = (playHeight - boomImage.getHeight()) / 2;
                      int bonusDisplay = 0;
                      int boomFrame = 0;
                      while (true) {
                         fillArea(backGraphics, 0, 0, playWidth, playHeight);
                         backGraphics.setClip(boomX, boomY, boomWidth, boomImage.getHeight());
                         // The clip shows frame boomFrame % 5 of a horizontal strip of
                         // 120-pixel-wide frames.
                         backGraphics.drawImage(boomImage, boomX - boomFrame % 5 * boomWidth, boomY, 20);
                         backGraphics.setColor(0xffffff);
                         backGraphics.setClip(0, 0, playWidth, playHeight);
                         backGraphics.setColor(0xffffff);
                         String bonusString = (new StringBuffer()).append("Bonus:").append(String.valueOf(bonusDisplay)).toString();
                         backGraphics.drawString(bonusString, (playWidth - textFont.stringWidth(bonusString)) / 2, boomY + boomImage.getHeight() + 2 * textFont.getHeight(), 20);
                         repaintAndWait();
                         sleep(100L);
                         boomFrame++;
                         bonusDisplay += 47;
                         if (bonusDisplay >= exactBonus) {
                            break;
                         }
                      }
                      String bonusString = (new StringBuffer()).append("Bonus:").append(String.valueOf(exactBonus)).toString();
                      backGraphics.drawString(bonusString, (playWidth - textFont.stringWidth(bonusString)) / 2, boomY + boomImage.getHeight() + 2 * textFont.getHeight(), 20);
                      repaintAndWait();
                      score += exactBonus;
                   }
                   clearGraphics(backGraphics);
                   // Popup is three quarters of the play width and seven font lines tall. The
                   // first drawRect, offset by one pixel, is partly covered by the fill and leaves
                   // a shadow edge.
                   int popupWidth = playWidth * 3 / 4;
                   int popupHeight = textFont.getHeight() * 7;
                   int popupX = (playWidth - popupWidth) / 2;
                   int popupY = (playHeight - popupHeight) / 2;
                   backGraphics.drawRect(popupX + 1, popupY + 1, popupWidth, popupHeight);
                   backGraphics.setColor(0xffffff);
                   backGraphics.fillRect(popupX, popupY, popupWidth, popupHeight);
                   backGraphics.setColor(0);
                   backGraphics.drawRect(popupX, popupY, popupWidth, popupHeight);
                   backGraphics.setColor(0);
                   String levelLine = (new StringBuffer()).append("Level:").append(String.valueOf(level)).toString();
                   backGraphics.drawString(levelLine, (playWidth - textFont.stringWidth(levelLine)) / 2, popupY + textFont.getHeight(), 20);
                   String completedLine = "Completed";
                   backGraphics.drawString(completedLine, (playWidth - textFont.stringWidth(completedLine)) / 2, 3 + popupY + 3 * textFont.getHeight(), 20);
                   String scoreLine = (new StringBuffer()).append("Score:").append(String.valueOf(score)).toString();
                   backGraphics.drawString(scoreLine, (playWidth - textFont.stringWidth(scoreLine)) / 2, 3 + popupY + 5 * textFont.getHeight(), 20);
                   backGraphics.setColor(0xffffff);
                   playSound(4);
                   repaintAndWait();
                   sleep(3000L);
                   clearGraphics(backGraphics);
                   repaintAndWait();
                   state = stateNextLevel;
                   break;

                // Clears the grid, advances the level and fills its starting rows before the intro
                // popup.
                case stateNextLevel:
                   boardOffsetY = 0;
                   offsetScaled = boardOffsetY * 256;
                   for (int i = 0; i < columnsVisible + 1; i++) {
                      for (int j = 0; j < rowsVisible + 1; j++) {
                         cellColors[i][j] = -1;
                      }
                   }
                   level++;
                   fillStartingRows(level);
                   state = stateLevelIntro;
                   break;

                case stateLevelIntro:
                   Font introFont = backGraphics.getFont();
                   backGraphics.setColor(0xffffff);
                   clearGraphics(backGraphics);
                   backGraphics.setColor(0);
                   int levelPopupWidth = playWidth * 3 / 4;
                   int levelPopupHeight = introFont.getHeight() * 5;
                   int levelPopupX = (playWidth - levelPopupWidth) / 2;
                   int levelPopupY = (playHeight - levelPopupHeight) / 2;
                   backGraphics.drawRect(levelPopupX + 1, levelPopupY + 1, levelPopupWidth, levelPopupHeight);
                   backGraphics.setColor(0xffffff);
                   backGraphics.fillRect(levelPopupX, levelPopupY, levelPopupWidth, levelPopupHeight);
                   backGraphics.setColor(0);
                   backGraphics.drawRect(levelPopupX, levelPopupY, levelPopupWidth, levelPopupHeight);
                   backGraphics.setColor(0);
                   String levelText = (new StringBuffer()).append("Level:").append(String.valueOf(level)).toString();
                   backGraphics.drawString(levelText, (playWidth - introFont.stringWidth(levelText)) / 2, levelPopupY + introFont.getHeight(), 20);
                   String rowsText = (new StringBuffer()).append("rows: ").append(String.valueOf(rowsRemaining)).toString();
                   backGraphics.drawString(rowsText, (playWidth - introFont.stringWidth(rowsText)) / 2, levelPopupY + 3 * introFont.getHeight(), 20);
                   backGraphics.setColor(0xffffff);
                   repaintAndWait();
                   sleep(3000L);
                   clearGraphics(backGraphics);
                   redrawScreen();
                   createCannon();
                   drawCannon();
                   drawBoardCells();
                   // The drop timer starts after the intro's 3 s wait, so the popup time does not
                   // count toward the first drop.
                   levelStartTime = System.currentTimeMillis();
                   repaintAndWait();
                   state = stateAiming;
                   break;

                // Starts play at level 1, which resetGame left at 0, and skips the intro popup.
                case stateNewGame:
                   level = 1;
                   fillStartingRows(level);
                   clearGraphics(backGraphics);
                   redrawScreen();
                   drawBoardCells();
                   createCannon();
                   drawCannon();
                   levelStartTime = System.currentTimeMillis();
                   repaintAndWait();
                   state = stateAiming;
                   break;

                case stateNextTurn:
                   // Row just below the deadline row; any block there ends the game. With lineY
                   // 176, boardOffsetY 32 and 16-pixel cells, that is 144/16 + 1 = 10.
                   int deadlineRow = (lineY - 0 - boardOffsetY) / cellSizeAlt + 1;
                   for (int i = 0; i < columnsVisible; i++) {
                      if (cellColors[i][deadlineRow] != -1) {
                         state = stateEnded;
                      }
                   }

                   if (state != stateEnded) {
                      // boardOffsetY grows only after rowsRemaining reaches 0, because
                      // dropRowIfDue resets it to 0 while rows remain. This color check therefore
                      // applies once the board itself has started moving down.
                      if (boardOffsetY > cellSizeAlt) {
                         // pick a cannon color that still exists on the board
                         boolean found = false;
                         int nextColor = cannonCursor.color;
                         do {
                            for (int i = 0; i < columnsVisible; i++) {
                               for (int j = 0; j < rowsVisible; j++) {
                                  if (nextColor == cellColors[i][j]) found = true;
                               }
                            }
                            if (!found)
                               nextColor = randomInt(0, colorCount);
                            if (found) {
                               cannonCursor.color = nextColor;
                               break;
                            }
                         } while (true);
                      }
                      drawBoard(backGraphics);
                      drawCannon();
                      shotStartTime = System.currentTimeMillis();
                      state = stateAiming;
                      repaintAndWait();
                   }
                   break;

                // fillStartingRows skips refilling in this state, so the restart keeps the current
                // board and only resets the drop timer and redraws.
                case stateRestartLevel:
                   clearGraphics(backGraphics);
                   levelStartTime = System.currentTimeMillis();
                   fillStartingRows(level);
                   redrawScreen();
                   createCannon();
                   drawCannon();
                   drawBoardCells();
                   repaintAndWait();
                   state = stateAiming;
                   break;

                case stateDemo:
                   if (messagePending) {
                      messagePending = false;
                      if (locked) {
                         drawMessageBox(backGraphics, "Locked");
                         hud.drawText(backGraphics, "Locked  ", 0, screenHeight - statusBarHeight - BitmapFont.glyphHeight, 0);
                         setCommandListener(null);
                      } else {
                         drawMessageBox(backGraphics, "Unlocked");
                         hud.drawText(backGraphics, "unlocked", 0, screenHeight - statusBarHeight - BitmapFont.glyphHeight, 0);
                         setCommandListener(owner);
                      }
                   }
                   // aimX of -1 means no target yet. The search time is then charged to the drop
                   // timer by calling dropRowIfDue once per 40 ms spent, and at least once.
                   if (aimX == -1) {
                      long l = System.currentTimeMillis();
                      aimX = findBestColumn();
                      long useTime = System.currentTimeMillis() - l;
                      do {
                         dropRowIfDue();
                         useTime -= 40L;
                      } while (useTime > 0L);
                   } else {
                      moveLeft = false;
                      moveRight = false;
                      dropHeld = false;
                      key7Held = false;
                      dropRowIfDue();
                      // The demo steers one cell per frame through the same flags the keys use.
                      // Within one cell it snaps onto the target and fires, then goes back to
                      // searching.
                      if (Math.abs(aimX - cannonX) < cellSize) {
                         aimX = cannonX;
                      } else if (aimX > cannonX) {
                         moveRight = true;
                      }
                      if (aimX < cannonX) {
                         moveLeft = true;
                      }
                      if (aimX == cannonX) {
                         fire();
                         aimX = -1;
                      }
                      handleMovement();
                      if (redrawFlag) {
                         redrawFlag = false;
                         drawBoard(backGraphics);
                      }
                   }
                   repaintAndWait();
                   break;

                // Scrolls the prepared table image up 3 pixels per 30 ms frame and returns to
                // waiting once it reaches the top.
                case stateHighScores:
                   if (scrollOffset > 0) {
                      backGraphics.drawImage(highScoreImage, 0, scrollOffset, 20);
                      scrollOffset -= 3;
                      repaintAndWait();
                      if (scrollOffset <= 0) {
                         state = stateWaiting;
                      }
                   }
                   sleep(30L);
                   break;

                default:
                   break;
            }
         } while (true);
      } catch (Exception exception1) {
         exception1.printStackTrace();
      }
   }

   /**
    * The status bar image is drawn before the score and level labels, so they print on top of it.
    */
   public void redrawScreen() {
      drawBoard(backGraphics);
      drawFrame(backGraphics);
      drawStatusBar();
      drawScoreLabel();
      onBoardShift();
      drawLevelLabel();
   }

   /**
    * Reads the level field, not its argument; every caller passes that field. It fills the upper
    * half of the area above the deadline with random colors. With lineY 176 and 16-pixel cells
    * that is 5 rows, one fewer on the small screen.
    */
   public void fillStartingRows(int level) {
      colorCount = 4;
      maxRowsShown = this.level;
      if (screenType == screenMedium) {
         maxRowsShown *= 2;
      }
      if (screenType == screenTall) {
         maxRowsShown *= 3;
      }
      if (screenType == screenLarge) {
         maxRowsShown *= 3;
      }
      // restarting a level keeps the current board
      if (state != stateRestartLevel) {
         rowsRemaining = rowCounts[this.level];
         int boardShift = 0;
         int columns = (playWidth - boardShift) / cellSize;
         int rows;
         if (screenType == screenSmall) rows = (lineY / (2 * cellSizeAlt)) - 1;
         else rows = lineY / (2 * cellSizeAlt);
         for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
               int colorIndex = randomInt(0, colorCount);
               cellColors[column][row] = (byte) colorIndex;
            }
         }
         // Filled rows count against the level's budget only when the budget is larger. At level 1
         // the budget is 1 and stays 1 after 5 rows are filled.
         if (rows < rowsRemaining)
            rowsRemaining -= rows;
      }
   }

   /**
    * Scans only the visible columns and rows, so the spare column and row never stop a level from
    * finishing.
    */
   public boolean isBoardEmpty() {
      for (int i = 0; i < columnsVisible; i++) {
         for (int j = 0; j < rowsVisible; j++) {
            if (cellColors[i][j] != -1) {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * Drops at most one row per call once the interval has passed. While rows remain, the grid
    * shifts down and a new row enters at the top with the offset back at 0. After that, the whole
    * board slides down one cell height through boardOffsetY instead.
    */
   public void dropRowIfDue() {
      boolean drop = false;
      long l = (System.currentTimeMillis() - levelStartTime) / 1000L;
      if (screenType == screenSmall) {
         if (l > 4 * (long) levelSeconds[level])
            drop = true;
      }
      else {
         if (l > 2 * (long) levelSeconds[level])
            drop = true;
      }

      if (drop) {
         levelStartTime = System.currentTimeMillis();
         boardOffsetY += cellSizeAlt;
         checkOverflow();
         if (rowsRemaining > 0) {
            boardOffsetY = 0;
            offsetScaled = boardOffsetY * 256;
            pushNewRow();
         } else {
            drawBoardCells();
         }
         onTurnEnd();
         drawBoard(backGraphics);
         repaintAndWait();
      }
   }

   /**
    * Simulates a shot from the cannon's current position and returns its landing cell. As a side
    * effect it sets landingColumn, landingRow and the path history used by paint's preview and by
    * findBestColumn. It returns (-1, -1) untouched when aimVisible is off.
    */
   public GridCell predictLanding() {
      GridCell cell = new GridCell(-1, -1);
      if (aimVisible) {
         // Same start point as fire, so the preview matches the real shot: centred on the cannon,
         // with a 2-pixel nudge and one more on the large screen.
         int startX = cannonX + cannonWidth / 2 - cellSize / 2 + 2;
         if (screenType == screenLarge) {
            startX += 1;
         }
         Shot s = new Shot(startX, cannonY - boardOffsetY, shotSpeed, cannonCursor.color);
         do {
            s.advance();
         } while (!tryPlace(s));
         cell.column = landingColumn;
         cell.row = landingRow;
      }
      return cell;
   }

   /**
    * Squared pixel distance from point (i, j) to the centre of cell (k, l). With 16-pixel cells,
    * point (20, 20) and cell (1, 1) give 16 + 16 = 32.
    */
   public int distanceSquared(int i, int j, int k, int l) {
      int halfCellX = k * cellSize + cellSize / 2;
      int halfCellY = l * cellSizeAlt + cellSizeAlt / 2;
      int deltaX = i - halfCellX;
      int deltaY = j - halfCellY;
      return deltaX * deltaX + deltaY * deltaY;
   }

   /**
    * Converts a pixel point to grid indices in cellColumn and cellRow, removing the board's
    * vertical offset first.
    */
   public void locateCell(int i, int j) {
      cellRow = (j - boardOffsetY) / cellSizeAlt;
      cellColumn = i / cellSize;
   }

   /**
    * Decides whether the shot has stopped, using its centre point, and sets landingColumn and
    * landingRow when it has. At the top, for example s.y -3 with 16-pixel cells gives 5 <= 8, so
    * row 0 is used; if that cell is occupied, the shot backs off to the last or the
    * one-before-last empty cell. Lower down, it stops when the cell directly above holds a block.
    * Index errors are caught and treated as still flying.
    */
   public boolean tryPlace(Shot s) {
      int i = 0, j = 0;
      int k = s.x + cellSize / 2;
      int l = s.y + cellSizeAlt / 2 + boardOffsetY;
      try {
         if (l <= cellSizeAlt / 2 + boardOffsetY) {
            locateCell(k, l);
            if (cellColors[cellColumn][cellRow] != -1) {
               if (cellColors[lastColumn][lastRow] == -1) {
                  landingColumn = lastColumn;
                  landingRow = lastRow;
               } else {
                  landingColumn = prevColumn;
                  landingRow = prevRow;
               }
               return true;
            } else {
               landingColumn = cellColumn;
               landingRow = cellRow;
               return true;
            }
         }
         locateCell(k, l);
         i = cellColumn;
         j = cellRow;
         // The cellRow > 0 test keeps the lookup of the cell above from indexing row -1.
         if (cellRow > 0 && cellColors[cellColumn][cellRow - 1] != -1) {
            landingColumn = cellColumn;
            landingRow = cellRow;
            return true;
         }
      } catch (Exception exception) {
      }
      // History moves only when the shot enters a new cell, so prevColumn and prevRow stay one
      // distinct cell behind lastColumn and lastRow.
      if (lastColumn != i || lastRow != j) {
         prevColumn = lastColumn;
         prevRow = lastRow;
         lastColumn = i;
         lastRow = j;
      }
      return false;
   }

   public void onStart() {
   }

   /**
    * Flood-fills from the landing cell in its color. Groups under 3 leave cellQueue empty, so
    * callers can test size() alone; larger groups also set matchColor.
    */
   public void findMatchingGroup() {
      cellQueue.clear();

      for (int i = 0; i < columnsVisible; i++) {
         for (int j = 0; j < rowsVisible; j++) {
            cellMarks[i][j] = -1;
         }
      }

      targetColor = cellColors[landingColumn][landingRow];
      if (floodCount(landingColumn, landingRow) < 3) {
         cellQueue.clear();
      } else {
         matchColor = cellColors[landingColumn][landingRow];
      }
   }

   /**
    * Recursive four-neighbour count of connected cells in targetColor. Each cell is marked before
    * recursing so it is counted once; for three in a row, starting from the middle gives 1 + 1 + 1
    * = 3. Every counted cell is also added to cellQueue.
    */
   public int floodCount(int i, int j) {
      if (!inBounds(i, j) || cellMarks[i][j] == 1) {
         return 0;
      }
      if (cellColors[i][j] == targetColor) {
         cellMarks[i][j] = 1;
         cellQueue.add(new GridCell(i, j));
         return 1 + floodCount(i - 1, j) + floodCount(i + 1, j) + floodCount(i, j - 1) + floodCount(i, j + 1);
      } else {
         return 0;
      }
   }

   /**
    * Excludes the spare column and row, so flood fills and clears stay on the visible grid.
    */
   public boolean inBounds(int i, int j) {
      return i >= 0 && i < columnsVisible && j >= 0 && j < rowsVisible;
   }

   /**
    * Row 0 hangs from the ceiling; any lower block is held only by the cell directly above it.
    */
   public boolean isSupported(int i, int j) {
      if (j > 0) {
         if (cellColors[i][j - 1] != -1) {
            return true;
         }
         return false;
      } else {
         return true; //top row
      }
   }

   /**
    * Scans top-down, so a block removed in row j already counts as empty when row j+1 is checked.
    * If column 3 holds rows 0 to 4 and row 1 is cleared, rows 2, 3 and 4 all go in one pass. Both
    * branches apply the same test because j starts at 1. Removed cells are queued for the clearing
    * step.
    */
   public void dropFloating() {
      cellQueue.clear();
      for (int j = 1; j < rowsVisible; j++) {
         for (int i = 0; i < columnsVisible; i++) {
            if (cellColors[i][j] != -1) {
               if (i > 0) {
                  if (cellColors[i][j - 1] == -1) {
                     cellColors[i][j] = -1;
                     cellQueue.add(new GridCell(i, j));
                  }
               } else if (!isSupported(i, j)) {
                  cellColors[i][j] = -1;
                  cellQueue.add(new GridCell(i, j));
               }
            }
         }
      }
   }

   /**
    * Copies the back buffer, then draws overlays directly on screen. paintPending is cleared last,
    * so repaintAndWait returns only after the overlays are drawn.
    */
   public void paint(Graphics g) {
      g.drawImage(backBuffer, 0, 0, 20);
      String sDemoVersion = "DEMO VERSION";
      if (screenType != screenLarge) {
         hud.drawText(g, sDemoVersion, (boardWidth - BitmapFont.glyphWidth * sDemoVersion.length()) / 2, (playHeight - BitmapFont.glyphHeight) / 2, 0);
      } else {
         g.setColor(0xffffff);
         g.drawString(sDemoVersion, (boardWidth - font.stringWidth(sDemoVersion)) / 2, (playHeight - font.getHeight()) / 2, 20);
      }

      // The dotted deadline is drawn in active play states only; the 3-second popups and the pause
      // screen omit it.
      if (state == stateAiming || state == stateFlying || state == stateClearing || state == stateMatching || state == stateDemo) {
         g.setStrokeStyle(Graphics.DOTTED);
         g.setColor(0);
         g.drawLine(boardOriginX, boardOriginY + lineY, boardOriginX + playWidth, boardOriginY + lineY);
      }

      if (state == stateFlying && flyingShot != null) {
         drawFlyingShot(g, flyFrame);
      }

      // The popup rises one pixel per paint as bonusTimer counts down, because its Y adds
      // bonusTimer - 20.
      if (--bonusTimer > 0) {
         g.setColor(0xff0000);
         g.drawString(String.valueOf(bonusValue), boardOriginX + bonusX, boardOriginY + bonusY + bonusTimer - 20, 20);
      }

      if (state == stateAiming && aimVisible) {
         if (--blinkCounter <= 0) {
            blinkCounter = blinkPeriod;
            blinkOn = !blinkOn;
         }
         if (blinkOn) {
            int cellX = landingColumn * cellSize + 0 + boardOriginX + cellOffsetX;
            int cellY = landingRow * cellSizeAlt + 0 + boardOffsetY + boardOriginY;
            g.setClip(cellX, cellY, cellSize, cellSizeAlt);
            // Cell sprites sit side by side in one strip, each cellSize + 1 wide. Shifting the
            // image left by color*(cellSize+1) under a one-cell clip shows a single color; color 2
            // with 16-pixel cells shifts by 34.
            g.drawImage(cellImage, cellX - cannonCursor.color * (cellSize + 1), cellY, 20);
         }
      }
      paintPending = false;
   }

   /**
    * Runs once per game frame. Held keys move the cannon one cell per frame within the board, and
    * hurry moves the drop timer back 1 s per call, so holding it forces the next drop within about
    * the interval's length in frames. Fire is honoured only while aiming, and the extra-row key
    * pushes one row.
    */
   public void handleMovement() {
      if (moveLeft && cannonX > 0) {
         lastCannonX = cannonX;
         cannonX -= cellSize;
         redrawFlag = true;
      }
      // Right limit keeps the whole cannon image inside the columns.
      if (moveRight && cannonX < cellSize * columnsVisible - cannonWidth) {
         lastCannonX = cannonX;
         cannonX += cellSize;
         redrawFlag = true;
      }
      if (hurryHeld) {
         lastCannonX = cannonX;
         levelStartTime -= 1000L;
         dropRowIfDue();
      }
      if (firePressed) {
         if (state == stateAiming) {
            fire();
         }
         firePressed = false;
      }
      if (rowPressed) {
         rowPressed = false;
         pushNewRow();
      }
   }

   public void keyRepeated(int i) {
      if (state == stateDemo) {
      }
   }

   /**
    * Ignores keys while high scores scroll, while the game has ended, and while waiting unless
    * paused, so 0 can still resume. The left soft key and # open the owner's menu and start the
    * pause timer instead of acting in game.
    */
   public void keyPressed(int i) {
      if (state == stateHighScores) {
         return;
      }
      if (state == stateWaiting && !paused) {
         return;
      }
      if (state == stateEnded) {
         return;
      }
      if (i == LEFT_SOFT_KEY || i == Canvas.KEY_POUND) {
         owner.openMenu();
         pauseTimer();
         return;
      }
      switch (i) {
         // 0 toggles pause; pauseGame and resumeGame also shift the drop timer by the paused time.
         case Canvas.KEY_NUM0:
            if (paused) {
               paused = false;
               resumeGame();
            } else {
               paused = true;
               pauseGame();
            }
            return;

         case Canvas.KEY_NUM4:
            moveLeft = true;
            break;

         case Canvas.KEY_NUM6:
            moveRight = true;
            break;

         case Canvas.KEY_NUM8:
            hurryHeld = true;
            break;

         case Canvas.KEY_NUM3:
            rowPressed = true;
            break;

         case Canvas.KEY_NUM9:
            dropHeld = true;
            break;

         case Canvas.KEY_STAR:
            aimVisible = !aimVisible;
            break;

         case Canvas.KEY_NUM7:
            key7Held = true;
            break;

         case Canvas.KEY_NUM5:
            firePressed = true;
            break;

         case Canvas.KEY_NUM1:
         case Canvas.KEY_NUM2:
         case Canvas.KEY_POUND:
            break;
         // Keys without a digit mapping fall back to game actions, so a joystick fires with FIRE
         // or UP, steers with LEFT and RIGHT, and hurries with DOWN.
         default:
            switch (getGameAction(i)) {
               case FIRE:
               case UP:
                  firePressed = true;
                  break;

               case LEFT:
                  moveLeft = true;
                  break;

               case RIGHT:
                  moveRight = true;
                  break;

               case DOWN:
                  hurryHeld = true;
                  break;
            }
            break;
      }
   }

   /**
    * Clears held-key flags only; one-shot flags such as firePressed are cleared by handleMovement
    * when consumed.
    */
   public void keyReleased(int i) {
      switch (i) {
         case Canvas.KEY_NUM4:
            moveLeft = false;
            break;

         case Canvas.KEY_NUM6:
            moveRight = false;
            break;

         case Canvas.KEY_NUM8:
            hurryHeld = false;
            break;

         case Canvas.KEY_NUM9:
            dropHeld = false;
            break;

         case Canvas.KEY_NUM7:
            key7Held = false;
            break;

         default:
            switch (getGameAction(i)) {
               case LEFT:
                  moveLeft = false;
                  break;

               case RIGHT:
                  moveRight = false;
                  break;

               case DOWN:
                  hurryHeld = false;
                  break;
            }
            break;
      }
   }

   /**
    * Starts a shot only when none is in flight. The shot takes the cursor's current color, and the
    * cursor then gets a fresh random color for the next shot. A shot whose starting cell is
    * already occupied ends the game at once.
    */
   public void fire() {
      if (flyingShot == null) {
         int startX = cannonX + cannonWidth / 2 - cellSize / 2 + 2;
         if (screenType == screenLarge) {
            startX += 1;
         }
         flyingShot = new Shot(startX, cannonY - boardOffsetY, shotSpeed, cannonCursor.color);
         state = stateFlying;
         // Start cell from the shot's pixel position. The Y already has boardOffsetY removed, so
         // it indexes the same row the board draws there.
         if (cellColors[flyingShot.x / cellSize][flyingShot.y / cellSizeAlt] != -1) {
            state = stateEnded;
         }
         cannonCursor.color = randomInt(0, colorCount);
         drawBoard(backGraphics);
         // Clip is left above the deadline for the drawing that follows during flight.
         backGraphics.setClip(0, 0, screenWidth, lineY);
         playSound(1);
      }
   }

   /**
    * Returns a value from i to j-1; the unsigned shift makes the dividend non-negative, so the
    * remainder is too. (0, 4) gives 0 to 3. Equal bounds return 0 whatever i is, so (5, 5) returns
    * 0.
    */
   public int randomInt(int i, int j) {
      if (i != j) {
         return (random.nextInt() >>> 1) % (j - i) + i;
      } else {
         return 0;
      }
   }

   /**
    * Sets the translation to absolute (xp, yp) rather than adding to it. From a current
    * translation of 10, moving to 0 translates by -10.
    */
   public void moveOrigin(Graphics g, int xp, int yp) {
      int xpad = xp - g.getTranslateX();
      int ypad = yp - g.getTranslateY();
      g.translate(xpad, ypad);
   }

   /**
    * Redraws the cannon, not the cells. It erases the cannon's previous spot in the background
    * color, draws the cannon image and the next-shot cell, clips to above the deadline and
    * refreshes the landing prediction for paint's preview.
    */
   public void drawBoard(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight - statusBarHeight);
      g.setColor(0x8080ff);
      g.fillRect(lastCannonX, cannonY, cannonWidth, cannonHeight);
      g.drawImage(cannonImage, cannonX, cannonY, 20);
      moveOrigin(g, boardOriginX, boardOriginY);
      drawCannon();
      g.setClip(0, 0, screenWidth, lineY);
      predictLanding();
   }

   public void drawFrame(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(0);
      for (int i = 0; i < 0; i++) {
         g.drawRect(i, i, screenWidth - 2 * i, (screenHeight - 2 * i) - 1);
      }
      // Leaves the clip over the area above the cannon for the board drawing that follows.
      g.setClip(0, 0, screenWidth - 0, cannonY - 0);
   }

   public void onBoardShift() {
   }

   /**
    * Left-pads with zeros to the given width; ("7", 2) gives "07", and longer strings come back
    * unchanged.
    */
   public String padLeft(String s, int numofZeros) {
      if (s.length() < numofZeros) {
         while (s.length() < numofZeros) {
            s = (new StringBuffer()).append("0").append(s).toString();
         }
         return s;
      } else {
         return s;
      }
   }

   /**
    * Centres the status image in the bottom strip, then restores the clip above the cannon for
    * board drawing.
    */
   public void drawStatusBar() {
      backGraphics.setClip(0, 0, playWidth, playHeight);
      backGraphics.drawImage(statusImage, (playWidth - statusImage.getWidth()) / 2, playHeight - this.statusBarHeight, 20);
      backGraphics.setClip(0, 0, playWidth - 0, this.cannonY - 0);
   }

   /**
    * Level number padded to two digits at a fixed X per screen type; the small screen prints only
    * the digits with the bitmap font.
    */
   public void drawLevelLabel() {
      backGraphics.setClip(0, 0, playWidth, playHeight);
      backGraphics.setColor(0);
      if (screenType == screenMedium) {
         backGraphics.drawString((new StringBuffer()).append(GameText.levelLabel).append(padLeft(String.valueOf(level), 2)).toString(), 78, (playHeight - this.statusBarHeight) + (this.statusBarHeight - font.getHeight()) / 2, 20);
      } else if (screenType == screenLarge) {
         backGraphics.drawString((new StringBuffer()).append(GameText.levelLabel).append(padLeft(String.valueOf(level), 2)).toString(), 126, (playHeight - this.statusBarHeight) + (this.statusBarHeight - font.getHeight()) / 2, 20);
      }
      else if (screenType == screenSmall) {
         hud.drawText(backGraphics, padLeft(String.valueOf(level), 2), 80, (playHeight - this.statusBarHeight) + 2, 0);
      }
      else if (screenType == screenTall) {
         backGraphics.drawString((new StringBuffer()).append(GameText.levelLabel).append(padLeft(String.valueOf(level), 2)).toString(), 78, (playHeight - this.statusBarHeight) + (this.statusBarHeight - font.getHeight()) / 2, 20);
      }
   }

   /**
    * Score padded to five digits, so 42 prints as 00042, at a fixed X per screen type.
    */
   public void drawScoreLabel() {
      backGraphics.setClip(0, 0, playWidth, playHeight);
      backGraphics.setColor(0);
      if(screenType == screenMedium) {
         backGraphics.drawString((new StringBuffer()).append(GameText.scoreLabel).append(padLeft(String.valueOf(score), 5)).toString(), 4, (playHeight - this.statusBarHeight) + (this.statusBarHeight - font.getHeight()) / 2, 20);
      } else  if(screenType == screenLarge) {
         backGraphics.drawString((new StringBuffer()).append(GameText.scoreLabel).append(padLeft(String.valueOf(score), 5)).toString(), 18, (playHeight - this.statusBarHeight) + (this.statusBarHeight - font.getHeight()) / 2, 20);
      } else if (screenType == screenSmall) {
         hud.drawText(backGraphics, padLeft(String.valueOf(score), 5), 20, (playHeight - this.statusBarHeight) + 2, 0);
      }
      else if (screenType == screenTall) {
         backGraphics.drawString((new StringBuffer()).append(GameText.scoreLabel).append(padLeft(String.valueOf(score), 5)).toString(), 4, (playHeight - this.statusBarHeight) + (this.statusBarHeight - font.getHeight()) / 2, 20);
      }
      backGraphics.setClip(0, 0, playWidth - 0, this.cannonY - 0);
   }

   /**
    * Ends the game if any visible column has a block in the deadline row. It sets the state but
    * does not stop the caller's current step.
    */
   public void checkOverflow() {
      int i = (lineY - boardOffsetY) / cellSizeAlt;
      for (int j = 0; j < columnsVisible; j++) {
         if (cellColors[j][i] != -1) {
            state = stateEnded;
         }
      }
   }

   /**
    * Pushes one new row while the level's budget lasts, then redraws the cells either way. Rows
    * are copied from the bottom up so each row is moved before being overwritten; copying top-down
    * would smear row 0 down the board. The spare bottom row is not written by the shift.
    */
   public void pushNewRow() {
      int newCellColor;
      if (rowsRemaining > 0) {
         checkOverflow();
         rowsRemaining--;
         for (int j = rowsVisible - 2; j >= 0; j--) {
            for (int k = 0; k < columnsVisible; k++) {
               cellColors[k][j + 1] = cellColors[k][j];
            }
         }
         int columnsToPush = (playWidth - 0) / cellSize;
         // New top row gets a random color in each column that fits the play width.
         for (int k = 0; k < columnsToPush; k++) {
            newCellColor = randomInt(0, colorCount);
            cellColors[k][0] = (byte) newCellColor;
         }
      }
      onBoardShift();
      drawBoardCells();
   }

   /**
    * Scans from the deadline row through the spare row inclusive for any block.
    */
   public boolean hasBlocksBelow() {
      for (int j = lineY / cellSizeAlt; j <= rowsVisible; j++) {
         for (int k = 0; k < columnsVisible; k++) {
            if (cellColors[k][j] != -1) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Clears the area above the deadline and redraws every occupied cell. When the board has slid
    * down, it also blanks the gap above it and draws a 5-pixel red bar along its lower edge; at
    * offset 32 the gap covers Y 0 to 30 and the bar Y 27 to 31.
    */
   public void drawBoardCells() {
      fillArea(backGraphics, 0, 0, playWidth, lineY);
      for (int j = 0; j < rowsVisible; j++) {
         for (int k = 0; k < columnsVisible; k++) {
            if (cellColors[k][j] != -1) {
               drawCell(k, j, cellColors[k][j]);
            }
         }
      }

      if (boardOffsetY > 0) {
         fillArea(backGraphics, 0, 0, playWidth, boardOffsetY - 1);
         backGraphics.setClip(0, 0, playWidth, playHeight);
         backGraphics.setColor(0xff0000);
         backGraphics.fillRect(0, boardOffsetY - 5, playWidth, 5);
      }
   }

   public void clearGraphics(Graphics g) {
      fillArea(g, 0, 0, screenWidth, screenHeight);
   }

   public void onTurnEnd() {
   }

   /**
    * Draws explosion frame yp of the block colored xp at cell (x, y). Frames sit in a grid spaced
    * cellSize + 1 apart (13, 17, 9 or 13 pixels), columns by frame and rows by color. fillArea
    * leaves the clip on the cell, which is what limits the sheet to one frame. A negative frame
    * just erases the cell.
    */
   public void drawBlockSprite(int x, int y, int xp, int yp) {
      if (yp >= 0) {
         x = x * cellSize + cellOffsetX;
         y = y * cellSizeAlt + boardOffsetY;
         int srcX = yp;
         int ypad = xp;
         fillArea(backGraphics, x, y, cellSize, cellSizeAlt);
         if (screenType == screenMedium)
            backGraphics.drawImage(explosionImage, x - srcX * 13, y - ypad * 13, 20);
         else if (screenType == screenLarge)
            backGraphics.drawImage(explosionImage, x - srcX * 17, y - ypad * 17, 20);
         else if (screenType == screenSmall)
            backGraphics.drawImage(explosionImage, x - srcX * 9, y - ypad * 9, 20);
         else if (screenType == screenTall)
            backGraphics.drawImage(explosionImage, x - srcX * 13, y - ypad * 13, 20);
         backGraphics.setClip(0, 0, playWidth, playHeight);
      }
      else
         drawCell(x, y, -1);
   }

   /**
    * Draws color xp at cell (x, y), or erases the cell when xp is negative. Drawing errors are
    * ignored.
    */
   public void drawCell(int x, int y, int xp) {
      try {
         if (xp >= 0) {
            x = x * cellSize + cellOffsetX;
            y = y * cellSizeAlt + boardOffsetY;
            backGraphics.setClip(x, y, cellSize, cellSizeAlt);
            backGraphics.drawImage(cellImage, x - xp * (cellSize + 1), y, 20);
         } else {
            x = x * cellSize + cellOffsetX;
            y = y * cellSizeAlt + boardOffsetY;
            fillArea(backGraphics, x, y, cellSize, cellSizeAlt);
         }
      } catch (Exception exception) {
      }
   }

   /**
    * Pixel-position variant of drawCell: (i, j) in pixels, with j shifted by the board offset, and
    * k the color.
    */
   public void drawCellAt(int i, int j, int k, int l) {
      try {
         j += boardOffsetY;
         backGraphics.setClip(i, j, cellSize, cellSizeAlt);
         backGraphics.drawImage(cellImage, i - (cellSize + 1) * k, j, 20);
      } catch (Exception exception) {
      }
   }

   /**
    * Draws the cursor's color at its own pixel position, shifted by the board offset.
    */
   public void drawCursor(Cursor cursor, int l) {
      try {
         int i = cursor.posX;
         int j = cursor.posY + boardOffsetY;
         backGraphics.setClip(i, j, cellSize, cellSizeAlt);
         backGraphics.drawImage(cellImage, i - cursor.color * (cellSize + 1), j, 20);
      } catch (Exception exception) {
      }
   }

   /**
    * Erases the shot at the position last drawn (drawX, drawY), then draws it at its current
    * position in its color.
    */
   public void drawFlyingShot(Graphics g, int u) {
      g.setColor(0xffffff);
      fillArea(g, flyingShot.drawX, flyingShot.drawY + boardOffsetY, cellSize, cellSizeAlt);
      int x = flyingShot.x;
      int y = flyingShot.y + boardOffsetY;
      g.setClip(x, y, cellSize, cellSizeAlt);
      g.drawImage(cellImage, x - flyingShot.color * (cellSize + 1), y, 20);
   }

   /**
    * Fills in the background color and leaves the clip set to the filled rectangle; callers that
    * draw elsewhere afterwards reset the clip.
    */
   public void fillArea(Graphics g, int i, int j, int k, int l) {
      g.setClip(i, j, k, l);
      g.setColor(0x8080ff);
      g.fillRect(i, j, k, l);
   }

   /**
    * Draws the landing cell in the given color, or a white cell with a top line when the color is
    * negative.
    */
   public void drawLandedBlock(Graphics g, int color) {
      if (color >= 0) {
         int i = landingColumn * cellSize + 0;
         int j = landingRow * cellSizeAlt + 0 + boardOffsetY;
         g.setClip(i, j, cellSize, cellSizeAlt);
         g.drawImage(cellImage, i - color * (cellSize + 1), j, 20);
      } else {
         g.setColor(0xffffff);
         int i = landingColumn * cellSize + 0;
         int j = landingRow * cellSizeAlt + 0 + boardOffsetY;
         g.fillRect(i, j, cellSize, cellSizeAlt);
         g.drawLine(i, j, i + cellSize, j);
      }
   }

   /**
    * Draws the next shot's color on the cannon. X follows cannonX, and Y is the cursor's posY with
    * a per-screen adjustment; any other screen type uses the cannon's own position.
    */
   public void drawCannon() {
      int xpad;
      int ypad;
      if (screenType == screenMedium) {
         xpad = cannonX + 6;
         ypad = cannonCursor.posY;
      } else if (screenType == screenLarge) {
         xpad = cannonX + 10;
         ypad = cannonCursor.posY + 5;
      } else if (screenType == screenSmall) {
         xpad = cannonX + 2;
         ypad = cannonCursor.posY - 6;
      } else if (screenType == screenTall) {
         xpad = cannonX + 6;
         ypad = cannonCursor.posY;
      } else {
         xpad = cannonX;
         ypad = cannonY;
      }
      backGraphics.setClip(xpad, ypad, cellSize, cellSizeAlt);
      backGraphics.drawImage(cellImage, xpad - cannonCursor.color * (cellSize + 1), ypad, 20);
   }

   /**
    * New cursor with a random color. It needs cannonX and cannonY from startGame, and drawCannon
    * reads it.
    */
   public void createCannon() {
      cannonCursor = new Cursor(cannonX + 8, (cannonY + 15), randomInt(0, colorCount));
   }

   public void pauseTimer() {
      pauseStart = System.currentTimeMillis();
   }

   /**
    * Moves the drop timer's start forward by the paused time; a 5000 ms pause moves levelStartTime
    * 5000 ms later, so pausing does not bring a drop closer.
    */
   public void resumeTimer() {
      levelStartTime = levelStartTime + (System.currentTimeMillis() - pauseStart);
   }

   /**
    * Saves the running state and switches to statePaused, which draws the pause image once and
    * waits.
    */
   public void pauseGame() {
      pauseTimer();
      stateBeforePause = state;
      state = statePaused;
   }

   /**
    * stateResuming repaints everything and restores stateBeforePause.
    */
   public void resumeGame() {
      resumeTimer();
      state = stateResuming;
   }

   /**
    * Loads every game image from the screen's asset folder. Cannon size comes from its image, so
    * it must load before startGame positions the cannon. A failed load is ignored and leaves the
    * later fields null.
    */
   public void loadImages() {
      try {
         System.gc();
         cannonImage = Image.createImage((new StringBuffer()).append(assetPrefix).append("/cannon.png").toString());
         cannonWidth = cannonImage.getWidth();
         cannonHeight = cannonImage.getHeight();
         cannonWidthAlt = cannonImage.getWidth();
         cannonHeightAlt = cannonImage.getHeight();
         statusImage = Image.createImage((new StringBuffer()).append(assetPrefix).append("/status.png").toString());
         cellImage = Image.createImage((new StringBuffer()).append(assetPrefix).append("/pc.png").toString());
         explosionImage = Image.createImage((new StringBuffer()).append(assetPrefix).append("/bexplode.png").toString());
      } catch (Exception exception) {
      }
   }

   /**
    * Requests a repaint and spins until paint clears paintPending, so the game thread does not
    * advance until the canvas has been painted.
    */
   public void repaintAndWait() {
      paintPending = true;
      repaint();
      while (paintPending) ;
   }

   /**
    * An interrupt ends the sleep early without any other effect.
    */
   public void sleep(long l) {
      try {
         Thread.sleep(l);
      } catch (InterruptedException interruptedexception) {
      }
   }

   /**
    * Returns the raw table entry; i must lie within the table.
    */
   public static int sineValue(int i) {
      return sineTable[i];
   }

   /**
    * Same table read 64 entries further on, so i must stay 64 below the table's end.
    */
   public static int cosineValue(int i) {
      return sineTable[i + 64];
   }

   /**
    * Sizes a framed box from the text and draws it centred. Width is the longest line plus 2
    * glyphs; height is (lines + 1) * 1.5 glyph heights. "Locked" has one line, giving 8 glyphs by
    * 3 glyph heights. Text starts one glyph in from the frame, and lines are 1.5 glyph heights
    * apart.
    */
   public void drawMessageBox(Graphics g, String s) {
      int longestLine = 0, lineCount = 1;
      int lineStart = 0;
      for (int pos = s.length() - 1; pos > 0; pos--) {
         if (s.charAt(pos) == "\n".charAt(0)) {
            lineCount++;
            if (pos - lineStart > longestLine) {
               longestLine = pos - lineStart;
            }
            lineStart = pos + 2;
         }
      }

      int boxWidth = Math.max(longestLine, s.length() - lineStart);
      boxWidth += 2;
      boxWidth *= BitmapFont.glyphWidth;
      int boxHeight = lineCount + 1;
      boxHeight = boxHeight * 3 * BitmapFont.glyphHeight / 2;
      int boxX = (screenWidth - boxWidth) / 2;
      int boxY = (screenHeight - boxHeight) / 2;
      g.setColor(0);
      // Shadow rectangle offset by one pixel; the fill then covers most of it, leaving an edge on
      // the right and bottom.
      g.drawRect(boxX + 1, boxY + 1, boxWidth, boxHeight);
      g.setColor(0xffffff);
      g.fillRect(boxX, boxY, boxWidth, boxHeight);
      g.setColor(0);
      g.drawRect(boxX, boxY, boxWidth, boxHeight);
      lineStart = 0;
      boxX += BitmapFont.glyphWidth;
      boxY += BitmapFont.glyphHeight;
      for (int pos = 0; pos < s.length(); pos++) {
         if (s.charAt(pos) == "\n".charAt(0)) {
            hud.drawText(g, s.substring(lineStart, pos), boxX, boxY, 0);
            lineStart = pos + 2;
            boxY += BitmapFont.glyphHeight * 3 / 2;
         }
      }
      hud.drawText(g, s.substring(lineStart, s.length()), boxX, boxY, 0);
   }

   /**
    * Tries the cannon over each column. For each, it predicts the landing, writes the cursor color
    * into that cell, measures the group and puts the cell back to -1. The widest group wins, with
    * ties going to the leftmost column. Groups under 3 count as 0, and with no group at all a
    * random column is chosen. cannonX is restored and the target X returned. predictLanding
    * simulates only while aimVisible is set, which the demo path sets.
    */
   public int findBestColumn() {
      System.gc();
      int bestScore = 0;
      int bestColumn = 0;
      int savedCannonX = cannonX;
      for (int i = 0; i < columnsVisible; i++) {
         // Column-to-cannon-X mapping; the returned target uses the same formula, so the demo
         // steers until cannonX equals it.
         cannonX = i * cellSize + cannonPad - cannonWidth / 2;
         predictLanding();
         cellColors[landingColumn][landingRow] = (byte) cannonCursor.color;
         findMatchingGroup();
         cellColors[landingColumn][landingRow] = -1;
         if (cellQueue.size() > bestScore) {
            bestScore = cellQueue.size();
            bestColumn = i;
         }
      }
      if (bestScore > 0) {
         cannonX = savedCannonX;
         return bestColumn * cellSize + cannonPad - cannonWidth / 2;
      } else {
         cannonX = savedCannonX;
         return randomInt(0, columnsVisible - 1) * cellSize + cannonPad - cannonWidth / 2;
      }
   }

   /**
    * Stores the entered name with the last score when the field is not empty, keeping at most 3
    * characters. Large and tall screens then render the table into an image and scroll it in
    * through stateHighScores. Medium and small screens draw it straight into the buffer and return
    * to waiting.
    */
   public void showHighScores() {
      try {
          System.gc();
         scrollOffset = 0;
         if (highScores != null) {
            if (!nameField.getString().equals("")) {
               if (nameField.getString().length() > 3) {
                  highScores.recordScore(score, nameField.getString().substring(0, 3));
               } else {
                  highScores.recordScore(score, nameField.getString());
               }
            }
         } else {
            highScores = new HighScoreTable();
         }
         if (screenType != screenMedium && screenType != screenSmall) {
            // the table is rendered off-screen and then scrolled in
            moveOrigin(backGraphics, boardOriginX, boardOriginY);
            backGraphics.setClip(0, 0, playWidth, playHeight);
            backGraphics.setColor(0xffffff);
            backGraphics.fillRect(0, 0, playWidth, playHeight);
            // Rows sit 6/5 of a font height apart below the title plus 10 pixels; a 15-pixel font
            // gives 18-pixel rows, with names at X 10 and scores at X 70.
            highScoreImage = Image.createImage(playWidth, playHeight);
            Image titleImage = Image.createImage((new StringBuffer()).append(assetPrefix).append("/highscore.png").toString());
            Graphics imageGraphics = highScoreImage.getGraphics();
            imageGraphics.setFont(font);
            imageGraphics.drawImage(titleImage, (playWidth - titleImage.getWidth()) / 2, 0, 20);
            imageGraphics.setColor(0);
            for (int i = 0; i < highScores.names.length; i++) {
               imageGraphics.drawString((new StringBuffer()).append(String.valueOf(i + 1)).append(".").append(highScores.names[i]).toString(), 10, (6 * i * font.getHeight()) / 5 + titleImage.getHeight() + 10, 20);
               imageGraphics.drawString(String.valueOf(highScores.scores[i]), 70, (6 * i * font.getHeight()) / 5 + titleImage.getHeight() + 10, 20);
            }
            backGraphics.setColor(0xffffff);
            moveOrigin(backGraphics, boardOriginX, boardOriginY);
            backGraphics.setClip(0, 0, playWidth, playHeight);
            backGraphics.fillRect(0, 0, playWidth, playHeight);
            // Starts the image one screen height down, so the stateHighScores step scrolls it up
            // into view.
            scrollOffset = screenHeight;
            backGraphics.drawImage(highScoreImage, 0, scrollOffset, 20);
            state = stateHighScores;
            return;
         }
         int yOff = 0;
         try {
            backGraphics.setFont(font);
            backGraphics.setClip(0, 0, playWidth, playHeight);
            backGraphics.setColor(0xffffff);
            backGraphics.fillRect(0, 0, playWidth, playHeight);
            Image image = null;
            try {
               image = Image.createImage((new StringBuffer()).append(assetPrefix).append("/highscore.png").toString());
            } catch (Exception _ex)
            {
            }
            // yOff is the title's height. If the title image is missing, the drawImage call throws
            // and the catch prints a text title one font line tall instead.
            if (image != null)
               yOff = image.getHeight();
            backGraphics.drawImage(image, (playWidth - image.getWidth()) / 2, 0, 20);
            backGraphics.setColor(0);
         } catch (Exception _ex1) {
            yOff = font.getHeight();
            backGraphics.setColor(0x8080ff);
            backGraphics.drawString("High Scores", (playWidth - font.stringWidth("High Scores")) / 2, 0, 20);
         }
         if (screenType == screenMedium) {
            for (int i = 0; i < highScores.names.length; i++) {
               backGraphics.drawString((new StringBuffer()).append(String.valueOf(i + 1)).append(".").append(highScores.names[i]).toString(), 10, (6 * i * font.getHeight()) / 5 + yOff + 10, 20);
               backGraphics.drawString(String.valueOf(highScores.scores[i]), 70, (6 * i * font.getHeight()) / 5 + yOff + 10, 20);
            }
         } else if (screenType == screenSmall) {
            for (int i = 0; i < highScores.names.length; i++) {
               // The small screen packs rows one pixel apart beyond the font height and puts
               // scores at X 45.
               backGraphics.drawString((new StringBuffer()).append(String.valueOf(i + 1)).append(".").append(highScores.names[i]).toString(), 10, (i * (font.getHeight() + 1)) + yOff, 20);
               backGraphics.drawString(String.valueOf(highScores.scores[i]), 45, (i * (font.getHeight() + 1)) + yOff, 20);
            }
         }
         // serviceRepaints makes the paint happen before the state returns to waiting.
         repaint();
         serviceRepaints();
         state = stateWaiting;
      } catch (Exception exception) {
      }
   }

   /**
    * Plays a short tone chosen by number: 0 at construction, 1 on fire, 2 when a group starts
    * blinking, 4 when a level completes. It returns quietly when sound is off, when the sound
    * class cannot be found by name, or when playback throws.
    */
   public static void playSound(int n) {
      if (!soundEnabled) {
         return; // Don't start it if not allowed
      }
      try {
         Class.forName("com.nokia.mid.sound.Sound");
      } catch (Exception _ex) {
         return; // Don't start it if it doesn't exist
      }
      try {
         switch (n) {
            case 0:
               // start
               byte data[] = hexToBytes("024A3A45D0040065204584585205606186D06904584585205606186D06904184604605584584D8836C490211611811820DB124588348490411811814611613620DB12418836836C4916000");
               Sound sound = new Sound(data, 1);
               sound.init(data, 1);
               sound.play(1);
               break;
            case 1:
               //shot
               byte data2[] = hexToBytes("024A3A45D004000728A23000");
               Sound sound2 = new Sound(data2, 1);
               sound2.init(data2, 1);
               sound2.play(1);
               break;
            case 2:
               //explode
               byte data3[] = hexToBytes("024A3A45D004001328A2302702B02D031035039000");
               Sound sound3 = new Sound(data3, 1);
               sound3.init(data3, 1);
               sound3.play(1);
               break;
            case 3:
               byte data4[] = hexToBytes("024A3A45D0040005284E0000");
               Sound sound4 = new Sound(data4, 1);
               sound4.init(data4, 1);
               sound4.play(1);
               break;
            case 4:
               //win
               byte data5[] = hexToBytes("024A3A45D0040013265504584584D045041055059000");
               Sound sound5 = new Sound(data5, 1);
               sound5.init(data5, 1);
               sound5.play(1);
               break;
            default:
               break;
         }
      } catch (Exception _ex) {
      }
   }

   /**
    * Parses pairs of hex digits into bytes, with letters read as uppercase A to F; "4A" gives 4*16
    * + 10 = 74. An odd trailing character is ignored because the count is length / 2.
    */
   public static byte[] hexToBytes(String s) {
      s.toUpperCase();
      byte[] data = new byte[s.length() / 2];
      int pos1 = 0;
      int pos2 = 0;
      for (int n = s.length() / 2; n > 0; n--) {
         int xpad = 0;
         if (s.charAt(pos2) >= '0' && s.charAt(pos2) <= '9') {
            xpad = s.charAt(pos2) - 48;
         } else {
            xpad = (s.charAt(pos2) - 65) + 10;
         }
         xpad *= 16;
         if (s.charAt(pos2 + 1) >= '0' && s.charAt(pos2 + 1) <= '9') {
            xpad += s.charAt(pos2 + 1) - 48;
         } else {
            xpad += (s.charAt(pos2 + 1) - 65) + 10;
         }
         data[pos1] = (byte) xpad;
         pos2 += 2;
         pos1++;
      }

      return data;
   }

   /**
    * Returns at once when the flag is off; otherwise it looks up the device-control class by name
    * and returns whether or not it is found.
    */
   public static void checkDeviceControl(int n) {
      if (!deviceControlEnabled) {
         return; // Don't start it if not allowed
      }
      try {
         Class.forName("com.nokia.mid.ui.DeviceControl");
         return;
      } catch (Exception _ex) {
         return;
      }
   }

}
