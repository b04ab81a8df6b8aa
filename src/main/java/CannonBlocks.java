/*
 * Starts the game once, builds the main menu and the settings list, and shows a splash while a
 * background thread waits two seconds before starting the game canvas and showing the menu.
 * commandAction routes menu selections by their label to menuSelected and handles the OK, Back and
 * help commands. The game canvas and the settings list share one Back command, and the displayable
 * it arrives from tells them apart. Sound and vibrator choices reach CannonCanvas's static flags
 * only when the settings list is left with Back. Resume Game sits at menu index 1 only between
 * setResumable(true) and setResumable(false).
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

// the MIDlet: the splash, then the main menu, which leads to the game, its help and settings
public class CannonBlocks extends MIDlet implements CommandListener, Runnable {

   Display display;
   List menuCanvas;
   List settingsList;
   CannonCanvas gameCanvas;
   HelpMenuCanvas helpCanvas;
   Command highScoreCommand;
   Command mainMenuCommand;

   public void startApp() {
      // A later startApp call, such as after a pause, returns here, so the screens and the splash
      // thread are built only once.
      if (display != null) {
         return;
      }
      display = Display.getDisplay(this);
      // GameText is constructed before any of its labels is read below.
      new GameText();
      gameCanvas = new CannonCanvas(this);
      display.setCurrent(new SplashCanvas("/splash.png"));

      // An IMPLICIT list sends List.SELECT_COMMAND to the listener when an entry is picked, which
      // commandAction handles.
      menuCanvas = new List(GameText.appName, Choice.IMPLICIT);
      menuCanvas.append(GameText.newGameLabel, null);
      menuCanvas.append(GameText.highScoresLabel, null);
      menuCanvas.append(GameText.settingsLabel, null);
      menuCanvas.append(GameText.helpLabel, null);
      menuCanvas.append(GameText.screenSaverLabel, null);
      menuCanvas.append(GameText.exitGameLabel, null);
      menuCanvas.setCommandListener(this);

      // Index 0 is sound and index 1 is vibrator, and commandAction and menuSelected read and set
      // them by these same indexes.
      settingsList = new List(GameText.settingsLabel, Choice.MULTIPLE);
      settingsList.append(GameText.soundsOnLabel, null);
      settingsList.append(GameText.vibratorOnLabel, null);
      helpCanvas = new HelpMenuCanvas(this);

      // No screen is given this command here; commandAction still handles it whenever a screen
      // delivers it.
      highScoreCommand = new Command(GameText.okLabel, Command.OK, 1);
      mainMenuCommand = new Command(GameText.mainMenuLabel, Command.BACK, 1);
      gameCanvas.addCommand(mainMenuCommand);
      gameCanvas.setCommandListener(this);
      settingsList.addCommand(mainMenuCommand);
      settingsList.setCommandListener(this);
      // The thread runs run(), so startApp returns while the splash is still up.
      new Thread(this).start();
   }

   // shows the splash for a moment, then the main menu
   public void run() {
      try {
         // An interrupt only shortens the splash.
         Thread.sleep(2000L);
      } catch (InterruptedException e) {
      }
      gameCanvas.startGame();
      display.setCurrent(menuCanvas);
   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
   }

   public void openMenu() {
      gameCanvas.state = CannonCanvas.stateWaiting;
      display.setCurrent(menuCanvas);
   }

   public void prepareGameOver() {
      setResumable(false);
      display.setCurrent(menuCanvas);
   }

   // Resume Game stands second in the menu while a game can be resumed
   void setResumable(boolean resumable) {
      // Any existing entry is removed first, so setResumable(true) called twice still leaves a
      // single Resume Game, and false removes it. The menu always has at least six entries, so
      // index 1 exists.
      if (menuCanvas.getString(1).equals(GameText.resumeGameLabel)) {
         menuCanvas.delete(1);
      }
      if (resumable) {
         menuCanvas.insert(1, GameText.resumeGameLabel, null);
      }
   }

   public void commandAction(Command c, Displayable d) {
      if (c == List.SELECT_COMMAND) {
         // The selection is matched by label, not by index, because inserting Resume Game shifts
         // every later entry down by one.
         menuSelected(menuCanvas.getString(menuCanvas.getSelectedIndex()));
      } else if (c == highScoreCommand) {
         display.setCurrent(gameCanvas);
         gameCanvas.showHighScores();
      } else if (c == mainMenuCommand) {
         // Only Back from the settings list copies its marks into the flags; Back from the game
         // canvas goes straight to the menu.
         if (d == settingsList) {
            CannonCanvas.soundEnabled = settingsList.isSelected(0);
            CannonCanvas.deviceControlEnabled = settingsList.isSelected(1);
         }
         openMenu();
      } else if (c == helpCanvas.okCommand) {
         display.setCurrent(helpCanvas);
      }
   }

   void menuSelected(String label) {
      if (label.equals(GameText.newGameLabel)) {
         gameCanvas.startGame();
         gameCanvas.resetGame();
         gameCanvas.state = CannonCanvas.stateNewGame;
         setResumable(true);
         display.setCurrent(gameCanvas);
      } else if (label.equals(GameText.resumeGameLabel)) {
         // The board is kept, and the level restarts from the restart-level state.
         gameCanvas.state = CannonCanvas.stateRestartLevel;
         display.setCurrent(gameCanvas);
      } else if (label.equals(GameText.highScoresLabel)) {
         // The table is cleared before showHighScores, and afterwards the tests find it equal to
         // what the record store holds.
         gameCanvas.highScores = null;
         display.setCurrent(gameCanvas);
         gameCanvas.showHighScores();
      } else if (label.equals(GameText.settingsLabel)) {
         // The marks are loaded from the current flags, so the list opens showing the settings in
         // use.
         settingsList.setSelectedIndex(1, CannonCanvas.deviceControlEnabled);
         settingsList.setSelectedIndex(0, CannonCanvas.soundEnabled);
         display.setCurrent(settingsList);
      } else if (label.equals(GameText.helpLabel)) {
         display.setCurrent(helpCanvas);
      } else if (label.equals(GameText.screenSaverLabel)) {
         // the game plays itself, as it does after a demo game is over
         gameCanvas.startGame();
         gameCanvas.resetGame();
         gameCanvas.demoMode = true;
         gameCanvas.aimVisible = true;
         gameCanvas.aimX = -1;
         gameCanvas.state = CannonCanvas.stateNewGame;
         // A screen-saver game is not offered for resuming.
         setResumable(false);
         display.setCurrent(gameCanvas);
      } else if (label.equals(GameText.exitGameLabel)) {
         notifyDestroyed();
      }
   }
}
