/*
 * Checks the exit dialog, state 11, reached by right soft or menu item 6: 否 returns to the menu
 * and 是 stops the frame counter.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 退出: 否 returns to the menu, 是 ends the run loop and the MIDlet.
 */
public class ExitTest {

    @Test
    public void noReturnsAndYesEndsTheGame() throws Exception {
        final GameCanvas canvas = Emulator.toMenu();
        Emulator.press(-7);
        assertEquals(11, canvas.state.gameState);
        Emulator.press(-4);
        Emulator.press('5');
        assertEquals(3, canvas.state.gameState);
        Emulator.openItem(6);
        assertEquals(11, canvas.state.gameState);
        // keyPressed is sent directly, since press would wait for frames that no longer come.
        canvas.keyPressed('5');
        assertTrue(canvas.exitRequested);
        Thread.sleep(300);
        int frame = canvas.ticks[1];
        Thread.sleep(300);
        assertEquals(frame, canvas.ticks[1]);
    }
}
