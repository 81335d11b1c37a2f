import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The main menu's ring: up and down turn it one item, with the slide, wrapping around its eight.
 */
public class MenuRingTest {

    @Test
    public void menuRingSlidesOneItemPerKeyAndWraps() throws Exception {
        final GameCanvas canvas = Emulator.toMenu();
        Emulator.press(-2);
        assertEquals(1, canvas.state.slideDirection);
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return canvas.state.slideDirection == 0; } });
        assertEquals(1, canvas.state.menuItem);
        Emulator.press(-1);
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return canvas.state.slideDirection == 0; } });
        Emulator.press(-1);
        assertEquals(-1, canvas.state.slideDirection);
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return canvas.state.slideDirection == 0; } });
        assertEquals(7, canvas.state.menuItem);
    }
}
