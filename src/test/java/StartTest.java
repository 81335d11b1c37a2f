/*
 * Drives the emulated MIDlet from launch to the menu and checks the game state after each input.
 * It waits until gameState reaches 1 and all 19 packs are loaded. Pressing -6 turns sound on and
 * moves to state 2, and pressing 5 reaches state 3 with menu item 0 selected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The start: loading, the sound prompt and the title, through the running MIDlet.
 */
public class StartTest {

    @Test
    public void startsThroughLoadingSoundPromptAndTitleToTheMenu() throws Exception {
        final GameCanvas canvas = Emulator.start();
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return canvas.state.gameState == 1; } });
        for (int pack = 0; pack < 19; pack++) {
            assertTrue("pack " + pack, canvas.packLoaded[pack]);
            assertNotNull(canvas.images[pack][canvas.images[pack].length - 1]);
        }
        Emulator.press(-6);
        assertTrue(canvas.state.soundOn);
        assertEquals(2, canvas.state.gameState);
        // Three frames give state 2 time to create its animation before the assertion.
        Emulator.frames(3);
        assertNotNull(canvas.animation);
        Emulator.press('5');
        assertEquals(3, canvas.state.gameState);
        assertEquals(0, canvas.state.menuItem);
    }
}
