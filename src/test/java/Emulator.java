import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Test helper: starts GameMIDlet once in MicroEmulator's Headless host, in this JVM, and feeds
 * keys to the canvas it shows.
 */
class Emulator {

    static GameCanvas canvas;

    /** Starts the MIDlet on the first call and returns its canvas. */
    static GameCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
            waitFor(new Check() { public boolean ok() {
                return GameMIDlet.instance != null && Display.getDisplay(GameMIDlet.instance).getCurrent() != null; } });
            canvas = (GameCanvas) Display.getDisplay(GameMIDlet.instance).getCurrent();
        }
        return canvas;
    }

    interface Check {
        boolean ok();
    }

    /** Waits up to 30 seconds for check to hold, failing the test otherwise. */
    static void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 600 && !check.ok(); i++) {
            Thread.sleep(50);
        }
        if (!check.ok()) {
            throw new AssertionError("timed out");
        }
    }

    /** Waits until the game has run n more frames. */
    static void frames(int n) throws InterruptedException {
        final int until = canvas.progress[1] + n;
        waitFor(new Check() { public boolean ok() { return canvas.progress[1] >= until; } });
    }

    /** Presses and releases key, then lets two frames run. */
    static void press(int key) throws InterruptedException {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        frames(2);
    }

    /** Turns the main menu's ring down to item and opens it with 5. */
    static void openItem(int item) throws InterruptedException {
        while (canvas.state.menuItem != item) {
            press(-2);
            waitFor(new Check() { public boolean ok() { return canvas.state.slideDirection == 0; } });
        }
        press('5');
    }

    /** Starts the game and answers the sound prompt and title, leaving it in the main menu. */
    static GameCanvas toMenu() throws Exception {
        start();
        waitFor(new Check() { public boolean ok() { return canvas.state.gameState == 1; } });
        press(-7);
        press('5');
        return canvas;
    }
}
