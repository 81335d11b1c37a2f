import game.engine.core.GameState;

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
        final int until = canvas.ticks[1] + n;
        waitFor(new Check() { public boolean ok() { return canvas.ticks[1] >= until; } });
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

    /** Holds the keys for one frame. */
    static void hold(int[] keys) throws InterruptedException {
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
        }
        frames(1);
        for (int i = 0; i < keys.length; i++) {
            canvas.keyReleased(keys[i]);
        }
    }

    /**
     * Plays the current room with keys as a player would: closes messages and dialog lines,
     * walks up to the nearest standing enemy and hits it, then takes the room's item and walks
     * through its door to the next room; returns once play has left the room or the screen.
     */
    static void playRoom() throws InterruptedException {
        final int room = canvas.state.room;
        playUntil(new Check() { public boolean ok() { return canvas.state.room != room; } });
    }

    /** Plays as playRoom does until done holds, play leaves the screen or the hero falls. */
    static void playUntil(Check done) throws InterruptedException {
        GameState s = canvas.state;
        int room = s.room;
        for (int step = 0; step < 3000 && s.gameState == 14 && !done.ok() && s.mode != s.finalMode; step++) {
            if (s.message >= 0 || s.inDialog) {
                press('5');
                continue;
            }
            GameState.Actor target = null;
            for (int i = 0; i < s.enemies.length; i++) {
                GameState.Actor e = s.enemies[i];
                if (e.hp > 0 && (target == null || Math.abs(e.x - s.player.x) < Math.abs(target.x - s.player.x))) {
                    target = e;
                }
            }
            int tx, ty;
            if (target != null) {
                int dx = target.x - s.player.x;
                if (Math.abs(target.y - s.player.y) <= 8 && Math.abs(dx) <= 36 && s.player.facing == (dx > 0 ? 1 : 0)) {
                    press('5');
                    continue;
                }
                tx = Math.abs(dx) > 30 ? target.x : s.player.x + (dx > 0 ? 1 : -1);
                ty = target.y;
            } else if (s.gameMode == 4) {
                frames(1);
                continue;
            } else if (game.engine.core.GameData.roomItems[s.stage][room][0] > 0 && game.engine.core.GameData.roomItems[s.stage][room][3] < 10) {
                tx = game.engine.core.GameData.roomItems[s.stage][room][1];
                ty = game.engine.core.GameData.roomItems[s.stage][room][2];
            } else if (s.winTimer > 0) {
                frames(1);
                continue;
            } else {
                int[] door = s.doors[s.stage][room][0];
                tx = (door[3] + door[5]) / 2;
                ty = (door[4] + door[6]) / 2;
            }
            int horizontal = tx > s.player.x + 2 ? -4 : tx < s.player.x - 2 ? -3 : 0;
            int vertical = ty > s.player.y + 2 ? -2 : ty < s.player.y - 2 ? -1 : 0;
            hold(horizontal != 0 && vertical != 0 ? new int[]{horizontal, vertical}
                    : new int[]{horizontal != 0 ? horizontal : vertical != 0 ? vertical : -4});
        }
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
