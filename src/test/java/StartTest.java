/*
 * Checks the screen reached right after start-up.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;

import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(1)
class StartTest extends Phone {

    @Test
    void startingTheMidletEndsOnTheMainMenu() throws Exception {
        assertSame(midlet.menuCanvas, current());
        List menu = midlet.menuCanvas;
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getString(i));
        }
        // The labels are written out as text, not read from GameText, and Resume Game is absent
        // because no game has begun yet.
        assertEquals(java.util.Arrays.asList("New Game", "High Scores", "Settings. .", "Help. .", "Screen Saver", "Exit Game"), items);
    }
}
