/*
 * Plays stage 0 end to end with Emulator.playRoom, room by room. It then checks what the run
 * leaves: dialogs seen, items taken, generals beaten and the result values. It also checks the
 * ranking and that the opening of stage 1 survives a reload.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.engine.core.GameData;
import game.engine.core.GameState;
import game.engine.core.LevelData;

import org.junit.Test;

/**
 * 战役 play: stage 0 played with keys from the select screen to its result, and what it opens.
 */
public class PlayTest {

    @Test
    public void stageZeroIsPlayedToItsResultAndOpensStageOne() throws Exception {
        final GameCanvas canvas = Emulator.toMenu();
        final GameState s = canvas.state;
        Emulator.openItem(0);
        Emulator.press('5');
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return s.gameState == 14 && s.transitionMode == 0; } });
        assertEquals(14, s.message);
        boolean dialogs = false;
        int items = 0;
        while (s.gameState == 14) {
            final int room = s.room;
            if (room == 2) {
                // In room 2, play pauses once the room is cleared and the hero's y is within 60 of
                // the room's fourth bound, so the exit arrow can be checked.
                Emulator.playUntil(new Emulator.Check() { public boolean ok() {
                    return s.roomCleared[2] && s.player.y > LevelData.rooms[0][2][3] - 60; } });
                int[] arrow = s.exitArrows[0][2][0], door = s.doors[0][2][0];
                int x = s.originX + arrow[0], bottom = s.originY + arrow[1] + 25;
                // The arrow's x must lie inside the door's span, and its bottom, 25 below it, must
                // sit between the door and the bottom bar.
                assertTrue(s.showExitArrows && x > door[3] + s.viewX && x < door[5] + s.viewX);
                assertTrue(bottom > door[4] + s.viewY + s.bottomBarHeight && bottom <= s.screenHeight - s.bottomBarHeight);
            }
            Emulator.playRoom();
            assertTrue("the hero fell in room " + room, s.mode != s.finalMode);
            dialogs |= s.dialogTrigger == 2;
            // A room's item counts as taken once its fourth value reaches 10.
            items += GameData.roomItems[0][room][0] > 0 && GameData.roomItems[0][room][3] >= 10 ? 1 : 0;
        }
        assertTrue(dialogs);
        assertEquals(4, items);
        assertEquals(3, s.generalsBeaten);
        assertEquals(1, s.playerStats[0][9]);
        assertEquals(18, s.gameState);
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return s.waitTicks < 0; } });
        // Once waitTicks is negative the result screen's resultStats[5] reads 100.
        assertEquals(100, s.resultStats[5]);
        assertTrue(s.grade >= 0 && s.grade <= 9);
        assertEquals(0, s.rankTable[0]);
        Emulator.press('5');
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return s.gameState == 4 && s.transitionMode == 0; } });
        assertEquals(20, s.message);
        Emulator.press('5');
        assertEquals(22, s.message);
        Emulator.press('5');
        // Messages 20 and 22 follow the result; index 11 at 1 opens stage 1, and load shows it was
        // saved.
        assertEquals(1, s.playerStats[0][11]);
        s.load();
        assertEquals(1, s.playerStats[0][11]);
    }
}
