/*
 * Drives the campaign's select screen and first stage through the shared running MIDlet, sending
 * key codes and checking the game's state fields after each key. The setup opens the menu's first
 * item, so each test starts on the select screen, state 4. Each test ends back in the main menu,
 * state 3, so the next setup can run. The helper waits poll until slides or transitions report
 * zero before the next key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.engine.core.GameData;
import game.engine.core.LevelData;

import org.junit.Before;
import org.junit.Test;

/**
 * 战役: the hero and stage select, a stage's rooms, doors and map, and the pause menu, through the
 * running MIDlet from the main menu.
 */
public class CampaignTest {

    GameCanvas canvas;

    @Before
    public void toSelect() throws Exception {
        // Reuses the canvas when an earlier test already started the MIDlet, since Emulator starts
        // it only once per JVM.
        canvas = Emulator.canvas == null ? Emulator.toMenu() : Emulator.canvas;
        assertEquals(3, canvas.state.gameState);
        Emulator.openItem(0);
        assertEquals(4, canvas.state.gameState);
    }

    void waitForScreen(final int screen) throws InterruptedException {
        Emulator.waitFor(new Emulator.Check() { public boolean ok() {
            // A screen counts as reached only once its transition mode is back to 0, not as soon
            // as gameState changes.
            return canvas.state.gameState == screen && canvas.state.transitionMode == 0; } });
    }

    void waitForSelect() throws InterruptedException {
        Emulator.waitFor(new Emulator.Check() { public boolean ok() {
            // Both the select marker and the scroll must be idle before the next key, or the
            // asserts would see a move still in progress.
            return canvas.state.markerDirection == 0 && canvas.state.scrollDirection == 0; } });
    }

    /** Whether the map names an item within a blink: its label's dark red outline shows. */
    boolean mapNamesAnItem() throws InterruptedException {
        int[] pixels = new int[canvas.width * canvas.height];
        // The label blinks, so six frames are sampled and any one showing the outline is enough.
        for (int frame = 0; frame < 6; frame++) {
            Emulator.frames(1);
            canvas.buffer.getRGB(pixels, 0, canvas.width, 0, 0, canvas.width, canvas.height);
            for (int i = 0; i < pixels.length; i++) {
                // Alpha is masked off so only the RGB value 0x880000 is compared.
                if ((pixels[i] & 0xFFFFFF) == 0x880000) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void closedStageShowsItsMessageAndHeroesSwap() throws Exception {
        Emulator.press(-2);
        waitForSelect();
        assertEquals(1, canvas.state.stage);
        // Stage 1 is not open yet, so fire shows message 52 instead of starting it.
        Emulator.press('5');
        assertEquals(52, canvas.state.message);
        Emulator.press('5');
        Emulator.press(-1);
        waitForSelect();
        assertEquals(0, canvas.state.stage);
        // Up at stage 0 starts no scroll, so the stage list does not wrap.
        Emulator.press(-1);
        assertEquals(0, canvas.state.scrollDirection);
        int hero = canvas.state.selectedHero;
        // Left and right swap between heroes 0 and 1, so the index becomes 1 - hero and then
        // returns.
        Emulator.press(-3);
        waitForSelect();
        assertEquals(1 - hero, canvas.state.selectedHero);
        Emulator.press(-4);
        assertEquals(hero, canvas.state.selectedHero);
        waitForSelect();
        Emulator.press(-7);
        assertEquals(3, canvas.state.gameState);
    }

    @Test
    public void heroWalksThroughADoorAndTheMapAndPauseFollow() throws Exception {
        if (canvas.state.selectedHero == 0) {
            Emulator.press(-4);
            waitForSelect();
        }
        Emulator.press('5');
        assertEquals(1, canvas.state.transitionMode);
        waitForScreen(14);
        // The campaign runs in game mode 8; duel uses 4.
        assertEquals(8, canvas.state.gameMode);
        assertEquals(1, canvas.state.player.heroType);
        assertEquals(0, canvas.state.room);
        Emulator.playRoom();
        assertEquals(1, canvas.state.room);
        // Clears pending tutorial steps and any open message so the map and pause keys below act
        // on play itself.
        java.util.Arrays.fill(canvas.state.tutorialSteps, -1);
        if (canvas.state.message >= 0) {
            Emulator.press('5');
        }
        assertTrue(canvas.state.roomVisited[0] && canvas.state.roomVisited[1]);
        assertTrue(canvas.state.player.x > LevelData.rooms[0][1][0]);

        Emulator.press('1');
        assertEquals(15, canvas.state.gameState);
        assertTrue(mapNamesAnItem());
        Emulator.press('5');
        assertEquals(14, canvas.state.gameState);
        // An item counts as taken once its fourth value reaches 10; after that the reopened map
        // names no item.
        Emulator.playUntil(new Emulator.Check() { public boolean ok() { return GameData.roomItems[0][1][3] >= 10; } });
        Emulator.press('5');
        Emulator.press('1');
        assertTrue(!mapNamesAnItem());
        Emulator.press('5');
        // Losing focus pauses play: hideNotify moves the game to pause state 7, and fire resumes
        // it.
        canvas.hideNotify();
        assertEquals(7, canvas.state.gameState);
        Emulator.press('5');
        assertEquals(14, canvas.state.gameState);

        // From play, left soft, down and fire reach state 8; right soft returns to pause, state 7.
        Emulator.press(-6);
        Emulator.press(-2);
        Emulator.press('5');
        assertEquals(8, canvas.state.gameState);
        Emulator.press(-7);
        assertEquals(7, canvas.state.gameState);
        // Down and fire reach state 16, and three more keys return to the main menu for later
        // tests.
        Emulator.press(-2);
        Emulator.press('5');
        assertEquals(16, canvas.state.gameState);
        Emulator.press('5');
        Emulator.press(-2);
        Emulator.press('5');
        waitForScreen(3);
    }
}
