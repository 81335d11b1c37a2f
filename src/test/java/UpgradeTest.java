/*
 * Drives the upgrade screen of the emulated game by pressing keys, and sets up each case by
 * writing the player's stats array directly. The @Before method reuses the shared canvas and
 * enters play from the menu if it is there. It then waits for state 14 with no transition, clears
 * prompts and opens the screen with 7. Most tests reset the stats they raised and press -7 so that
 * the shared game can serve the next test.
 */
import static org.junit.Assert.assertEquals;

import game.engine.core.GameData;
import game.engine.core.GameState;
import game.engine.core.LevelData;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The upgrade menu opened with 7 during play: 人物升级, 物品收集, the upgrade rule's edges and the
 * top weapon.
 */
public class UpgradeTest {

    GameCanvas canvas;
    GameState s;
    int[] stats;

    @Before
    public void toUpgradeMenu() throws Exception {
        // Emulator.canvas persists across tests, so the game starts once and each test resumes
        // where the previous one stopped.
        canvas = Emulator.canvas == null ? Emulator.toMenu() : Emulator.canvas;
        s = canvas.state;
        // From the menu (state 3), opening item 0 and pressing 5 enters play.
        if (s.gameState == 3) {
            Emulator.openItem(0);
            Emulator.press('5');
        }
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return s.gameState == 14 && s.transitionMode == 0; } });
        // Clearing tutorial steps, the message and the dialog flag lets the presses below reach
        // the upgrade screen.
        Arrays.fill(s.tutorialSteps, -1);
        s.message = -1;
        s.inDialog = false;
        stats = s.playerStats[s.player.heroType];
        Emulator.press('7');
        assertEquals(20, s.gameState);
        assertEquals(0, s.upgradeType);
    }

    @Test
    public void characterUpgradeRaisesAttackUntilExperienceRunsOut() throws Exception {
        // Worked case: at level 1 one upgrade costs 100, so 150 leaves 50 and attack rises by 20.
        // After the message is dismissed, the next 5 moves the remaining 50 into stats[18] without
        // a level. One more 5 then shows message 11.
        stats[1] = 150;
        stats[3] = 1;
        stats[18] = 0;
        int attack = s.player.attack;
        Emulator.press(-2);
        Emulator.press('5');
        assertEquals(24, s.message);
        assertEquals(2, stats[3]);
        assertEquals(50, stats[1]);
        assertEquals(attack + 20, s.player.attack);
        Emulator.press('5');
        Emulator.press('5');
        assertEquals(-1, s.message);
        assertEquals(50, stats[18]);
        assertEquals(0, stats[1]);
        Emulator.press('5');
        assertEquals(11, s.message);
        Emulator.press('5');
        // -7 closes the upgrade screen, back to state 14.
        Emulator.press(-7);
        assertEquals(14, s.gameState);
    }

    @Test
    public void itemCollectionShowsEachRowsItem() throws Exception {
        // Three in stats[9] shows as messageValue 15003 for the first row.
        stats[9] = 3;
        Emulator.press(-4);
        assertEquals(1, s.upgradeType);
        // After a tab switch the rows slide in, so the presses wait until slideDirection is 0
        // again.
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return s.slideDirection == 0; } });
        Emulator.press('5');
        assertEquals(0, s.message);
        assertEquals(15003, s.messageValue);
        Emulator.press('5');
        Emulator.press(-1);
        Emulator.press('5');
        assertEquals(8, s.message);
        Emulator.press('5');
        Emulator.press(-3);
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return s.slideDirection == 0; } });
        assertEquals(0, s.upgradeType);
        Emulator.press(-7);
    }

    @Test
    public void exactThresholdsLevelUpAndCapsStop() throws Exception {
        stats[2] = 1;
        stats[17] = 0;
        // Exactly the first threshold raises stats[2] from 1 to 2, leaves 0 experience and refills
        // life to maxHp.
        stats[1] = LevelData.thresholds[0][1];
        Emulator.press('5');
        assertEquals(23, s.message);
        assertEquals(2, stats[2]);
        assertEquals(0, stats[1]);
        assertEquals(s.player.life, s.player.maxHp);
        Emulator.press('5');
        // At level 10, even 500 experience is refused with message 12 and stays unspent.
        stats[2] = 10;
        stats[1] = 500;
        Emulator.press('5');
        assertEquals(12, s.message);
        assertEquals(500, stats[1]);
        Emulator.press('5');
        // With stats[5] at 4 the row above gives the same refusal, and the next 5 shows message 54
        // plus heroType.
        stats[5] = 4;
        Emulator.press(-1);
        Emulator.press('5');
        assertEquals(12, s.message);
        Emulator.press('5');
        assertEquals(54 + s.player.heroType, s.message);
        Emulator.press('5');
        stats[2] = 1;
        stats[5] = 1;
        Emulator.press(-7);
    }

    @Test
    public void theTwentiethBookAfterItsStageBringsTheTopWeapon() throws Exception {
        // Leaves the upgrade screen, since this case plays on the map.
        Emulator.press(-7);
        // Nineteen books, with no enemies and the player standing on room 3's item 3 after its
        // flag is reset, so three frames pick it up. The pickup raises stats[12] to 20 and
        // stats[5] to 5 and sets hasUpgrade.
        stats[12] = 19;
        stats[11] = 5 + s.player.heroType;
        s.enemies = new GameState.Actor[0];
        s.room = 3;
        GameData.roomItems[0][3][3] = 0;
        s.player.x = GameData.roomItems[0][3][1];
        s.player.y = GameData.roomItems[0][3][2];
        Emulator.frames(3);
        assertEquals(2 + s.player.heroType, s.message);
        assertEquals(20, stats[12]);
        assertEquals(5, stats[5]);
        Emulator.press('5');
        assertEquals(30, s.message);
        Emulator.press('5');
        assertEquals(true, s.player.hasUpgrade);
        stats[5] = 1;
        stats[12] = 0;
        s.room = 0;
    }
}
