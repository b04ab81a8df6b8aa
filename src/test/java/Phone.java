import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.jupiter.api.BeforeAll;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** The default phone booted headlessly once per JVM, with the game started on it as the emulator starts it. */
class Phone {

    static CannonBlocks midlet;
    static CannonCanvas canvas;
    /** where the cannon stands when the game starts, and the column it fires into from there */
    static int home;
    static int column;

    /**
     * Synchronized, and guarded by the null check, so every test class shares one phone and one
     * MIDlet booted once; state set by one test carries into the next.
     */
    @BeforeAll
    static synchronized void start() throws Exception {
        if (midlet == null) {
            EmulatorContext context = new EmulatorContext() {
                final DisplayComponent displayComponent = new NoUiDisplayComponent();
                final InputMethod inputMethod = new J2SEInputMethod();
                final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                final FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() { return displayComponent; }
                public InputMethod getDeviceInputMethod() { return inputMethod; }
                public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
                public FontManager getDeviceFontManager() { return fontManager; }
                // Resources such as /splash.png come from the test classpath.
                public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
                // No URL is ever opened.
                public boolean platformRequest(String url) { return false; }
            };
            // Asks for record stores kept in memory.
            new Common(context).initParams(new ArrayList<>(Arrays.asList("--rms", "memory")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
            // Initialised before the MIDlet exists, so its record store calls have a manager.
            MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
            midlet = new CannonBlocks();
            // Registered before startApp, which calls Display.getDisplay on this MIDlet.
            MIDletBridge.setCurrentMIDlet(midlet);
            midlet.startApp();
            canvas = midlet.gameCanvas;
            // Waits out the two-second splash.
            waitFor(() -> current() == midlet.menuCanvas);
            // Read once the menu is up, after run() has called startGame.
            home = canvas.cannonX;
        }
    }

    static Displayable current() {
        return midlet.display.getCurrent();
    }

    /** Picks a main menu entry as the List hands the selection to the MIDlet. */
    static void choose(String label) {
        List menu = midlet.menuCanvas;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).equals(label)) {
                menu.setSelectedIndex(i, true);
                midlet.commandAction(List.SELECT_COMMAND, menu);
                return;
            }
        }
        throw new AssertionError(label + " is not in the menu");
    }

    /** Shows the canvas with its game thread idle and an empty board at level 1, cannon loaded with the colour. */
    static void quietBoard(int cannonColor) throws Exception {
        midlet.display.setCurrent(canvas);
        // A running turn can overwrite the state, so waiting is written again every 300 ms until
        // it holds.
        do {
            canvas.state = CannonCanvas.stateWaiting;
            Thread.sleep(300);
        } while (canvas.state != CannonCanvas.stateWaiting);
        canvas.resetGame();
        // Written again after resetGame in case the reset changed it.
        canvas.state = CannonCanvas.stateWaiting;
        canvas.level = 1;
        canvas.cannonX = canvas.lastCannonX = home;
        canvas.cannonCursor.color = cannonColor;
        canvas.levelStartTime = System.currentTimeMillis();
        // The aim is shown only while the landing column is predicted.
        canvas.aimVisible = true;
        column = canvas.predictLanding().column;
        canvas.aimVisible = false;
    }

    /** Plays on: key 5 fires the cannon's block, and the turn runs until the cannon waits again. */
    static void fire(int color) throws Exception {
        canvas.cannonCursor.color = color;
        canvas.state = CannonCanvas.stateAiming;
        canvas.keyPressed(Canvas.KEY_NUM5);
        // Waiting for the aiming state alone could pass before the shot began, since the state was
        // set to aiming above; the key must be taken first.
        waitFor(() -> !canvas.firePressed);
        waitFor(() -> canvas.state == CannonCanvas.stateAiming);
    }

    /** With a game that can be resumed, a block stands on the dotted line and key 3 forces a row: the game is over. */
    static void reachTheLine() {
        midlet.setResumable(true);
        canvas.rowsRemaining = 1;
        // This row index is the board row on the dotted line.
        canvas.cellColors[0][CannonCanvas.lineY / CannonCanvas.cellSizeAlt] = 2;
        canvas.state = CannonCanvas.stateAiming;
        canvas.keyPressed(Canvas.KEY_NUM3);
    }

    static byte[][] copy(byte[][] board) {
        byte[][] copy = new byte[board.length][];
        for (int i = 0; i < board.length; i++) {
            // Each column is cloned; a copy of the outer array alone would share the columns with
            // the live board.
            copy[i] = board[i].clone();
        }
        return copy;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms and fails after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }
}
