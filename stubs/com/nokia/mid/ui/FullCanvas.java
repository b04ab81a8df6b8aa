// Stand-in for the Nokia UI API's FullCanvas, which no registry serves.
// On a Nokia phone it is a Canvas that covers the whole screen; here it is a plain
// Canvas, since in full-screen mode the emulator would hide the canvas's commands.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
}
