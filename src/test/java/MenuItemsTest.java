/*
 * Opens main-menu items from the running MIDlet, checks the state each reaches and what its keys
 * do, and mostly leaves with right soft back to state 3. save and load are called directly to tell
 * stored values from in-memory ones.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * The main menu's items, each opened from the menu of the running MIDlet and left with right soft.
 */
public class MenuItemsTest {

    GameCanvas canvas;

    @Before
    public void toMenu() throws Exception {
        canvas = Emulator.canvas == null ? Emulator.toMenu() : Emulator.canvas;
        assertEquals(3, canvas.state.gameState);
    }

    @Test
    public void rankingSlidesBetweenItsTwoTables() throws Exception {
        Emulator.openItem(2);
        assertEquals(6, canvas.state.gameState);
        // Ranking opens on table 0; left slides to table 1 with direction -1, and right returns.
        assertEquals(0, canvas.state.rankMode);
        Emulator.press(-3);
        assertEquals(-1, canvas.state.rankSlideDirection);
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return canvas.state.rankSlideDirection == 0; } });
        assertEquals(1, canvas.state.rankMode);
        Emulator.press(-4);
        assertEquals(0, canvas.state.rankMode);
        Emulator.press(-7);
        assertEquals(3, canvas.state.gameState);
    }

    @Test
    public void settingsToggleTheSoundAndSaveIt() throws Exception {
        Emulator.openItem(3);
        assertEquals(8, canvas.state.gameState);
        boolean before = canvas.state.soundOn;
        Emulator.press(-4);
        assertEquals(!before, canvas.state.soundOn);
        // Resetting the field and reloading brings back the toggled value, showing the toggle was
        // saved.
        canvas.state.soundOn = before;
        canvas.state.load();
        assertEquals(!before, canvas.state.soundOn);
        Emulator.press(-7);
        assertEquals(3, canvas.state.gameState);
    }

    @Test
    public void helpTopicsWrapBothWays() throws Exception {
        Emulator.openItem(4);
        assertEquals(9, canvas.state.gameState);
        Emulator.press(-3);
        // Left from topic 0 wraps to the last entry, and right wraps back to 0.
        assertEquals(game.engine.core.TextData.helpEntries.length - 1, canvas.state.helpTopic);
        Emulator.press(-4);
        assertEquals(0, canvas.state.helpTopic);
        Emulator.press(-7);
        assertEquals(3, canvas.state.gameState);
    }

    @Test
    public void aboutReturnsToTheMenu() throws Exception {
        Emulator.openItem(5);
        assertEquals(10, canvas.state.gameState);
        Emulator.press(-7);
        assertEquals(3, canvas.state.gameState);
    }

    @Test
    public void newStartClearsTheSaveOnYesOnly() throws Exception {
        canvas.state.playerStats[1][11] = 3;
        canvas.state.unlockFlags[0][6] = 1;
        canvas.state.rankTable[1] = 80;
        // Nonzero values are stored first so that clearing can be seen.
        canvas.state.save();
        Emulator.openItem(7);
        assertEquals(12, canvas.state.gameState);
        // Right then fire answers no, and the stored open stage survives a reload.
        Emulator.press(-4);
        Emulator.press('5');
        assertEquals(3, canvas.state.gameState);
        canvas.state.load();
        assertEquals(3, canvas.state.playerStats[1][11]);
        // The ring still rests on item 7, so the first fire reopens the dialog and the second
        // takes its default answer, clearing the save.
        Emulator.press('5');
        Emulator.press('5');
        assertEquals(3, canvas.state.gameState);
        canvas.state.load();
        assertEquals(0, canvas.state.playerStats[1][11]);
        assertEquals(0, canvas.state.unlockFlags[0][6]);
        assertEquals(0, canvas.state.rankTable[1]);
        // After clearing, index 5 of hero 1's stats holds 1 rather than 0.
        assertEquals(1, canvas.state.playerStats[1][5]);
    }

    @Test
    public void lockedDuelShowsItsMessageUntilFire() throws Exception {
        canvas.state.unlockFlags[0][6] = 0;
        Emulator.openItem(1);
        assertEquals(3, canvas.state.gameState);
        assertEquals(53, canvas.state.message);
        Emulator.press(-2);
        // While message 53 shows, down starts no slide; fire closes it.
        assertEquals(0, canvas.state.slideDirection);
        Emulator.press('5');
        assertEquals(-1, canvas.state.message);
    }
}
