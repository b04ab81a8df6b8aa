/*
 * These tests drive help, settings and the screen saver through the main menu on the shared
 * emulated phone set up by Phone. Each test calls openMenu first, so it starts from the waiting
 * state and the menu, whatever ran before it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class MenuTest extends Phone {

    @Test
    void helpShowsEachPageOkAndBackReturnAndTheKeyGuideHidesDebugMode() throws Exception {
        midlet.openMenu();
        choose(GameText.helpLabel);
        HelpMenuCanvas help = midlet.helpCanvas;
        waitFor(() -> current() == help);
        // A Select command built here is handed to the help canvas together with a selectedIndex
        // that was set directly, in the way picking an entry from the help list would arrive.
        Command select = new Command(GameText.selectLabel, Command.SCREEN, 0);
        // The expected texts follow the same order as GameText.menuTitles at indexes 0 to 2.
        String[] texts = {GameText.instructionsText, GameText.aboutText, GameText.scoringHelpText};
        for (int i = 0; i < texts.length; i++) {
            help.selectedIndex = i;
            help.commandAction(select, help);
            waitFor(() -> current() == help.textForm);
            assertEquals(texts[i], help.textItem.getText());
            assertEquals(GameText.menuTitles[i], help.textForm.getTitle());
            // OK goes to the MIDlet, whose commandAction shows the help list again when it gets
            // helpCanvas.okCommand.
            midlet.commandAction(help.okCommand, help.textForm);
            waitFor(() -> current() == help);
        }

        // The key guide stays inside the help canvas with viewingText set, rather than opening the
        // text form.
        help.selectedIndex = GameText.KEY_GUIDE_INDEX;
        help.commandAction(select, help);
        assertTrue(help.viewingText);
        // Chars are passed as key codes; a digit char such as '0' is 48, which equals
        // Canvas.KEY_NUM0, so each char acts as that number key.
        press(help, "19476187");
        assertFalse(CannonCanvas.debugMode, "a wrong key restarts the sequence");
        press(help, "947687");
        assertTrue(CannonCanvas.debugMode);

        // The first Back leaves the key guide for the help list, and the second leaves help for
        // the main menu.
        Command back = new Command(GameText.backLabel, Command.BACK, 1);
        help.commandAction(back, help);
        assertFalse(help.viewingText);
        help.commandAction(back, help);
        waitFor(() -> current() == midlet.menuCanvas);
    }

    static void press(HelpMenuCanvas help, String keys) {
        for (char key : keys.toCharArray()) {
            help.keyPressed(key);
        }
    }

    @Test
    void settingsSetTheSoundAndVibratorFlags() throws Exception {
        midlet.openMenu();
        // Each pass sets the two flags opposite to each other, so each one is seen both true and
        // false.
        for (boolean sound : new boolean[] {true, false}) {
            choose(GameText.settingsLabel);
            waitFor(() -> current() == midlet.settingsList);
            midlet.settingsList.setSelectedIndex(0, sound);
            midlet.settingsList.setSelectedIndex(1, !sound);
            // Back arriving with settingsList as its displayable is the case that copies the marks
            // into the flags.
            midlet.commandAction(midlet.mainMenuCommand, midlet.settingsList);
            assertEquals(sound, CannonCanvas.soundEnabled);
            assertEquals(!sound, CannonCanvas.deviceControlEnabled);
            waitFor(() -> current() == midlet.menuCanvas);
        }
    }

    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void theScreenSaverPlaysByItselfAndAimsWhereAGroupForms() throws Exception {
        midlet.openMenu();
        choose(GameText.screenSaverLabel);
        // The screen saver only sets the new-game state, and the canvas reaches the demo state on
        // its own.
        waitFor(() -> canvas.state == CannonCanvas.stateDemo);
        assertTrue(canvas.demoMode);
        // Returning to the menu sets the waiting state, so the demo does not run on while the
        // board is rigged.
        midlet.openMenu();

        quietBoard(1);
        int c = column;
        // Two colour-1 blocks stand at columns c and c+1, and a colour-2 block stands three
        // columns to the left; a colour-1 shot landing at c makes three alike.
        canvas.cellColors[c][0] = 1;
        canvas.cellColors[c + 1][0] = 1;
        canvas.cellColors[c - 3][0] = 2;
        canvas.aimVisible = true;
        canvas.cannonX = canvas.findBestColumn();
        fire(1);
        // Three blocks burst at 5 points each: 3 × 5 = 15.
        assertEquals(3 * 5, canvas.score);
        assertEquals(-1, canvas.cellColors[c][0]);
    }
}
