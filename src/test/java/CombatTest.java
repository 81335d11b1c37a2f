/*
 * Tests the campaign's combat and reward rules in stage 0. Each test sets GameState fields
 * directly, presses keys, and reads the fields back after a few frames. The setup brings the game
 * from the menu or select screen to play, state 14. It then clears tutorial steps, messages and
 * dialog so that fire attacks. enemyAhead replaces the enemy list with one target, and evaluate(0)
 * is called directly to check grading, the ranking and stage opening.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.engine.core.GameData;
import game.engine.core.GameState;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules 战役 play rests on, tried in stage 0 of the running MIDlet: hits and crits,
 * experience, items, the grade and what it opens, the hero's fall and the ending.
 */
public class CombatTest {

    GameCanvas canvas;
    GameState s;

    @Before
    public void toPlay() throws Exception {
        canvas = Emulator.canvas == null ? Emulator.toMenu() : Emulator.canvas;
        s = canvas.state;
        // The setup accepts the menu, the select screen or play left by an earlier test, opening
        // only what is still needed.
        if (s.gameState == 3) {
            Emulator.openItem(0);
        }
        if (s.gameState == 4) {
            s.stage = 0;
            Emulator.press('5');
        }
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return s.gameState == 14 && s.transitionMode == 0; } });
        Arrays.fill(s.tutorialSteps, -1);
        s.message = -1;
        s.inDialog = false;
    }

    /** Puts one standing enemy right in front of the hero, facing it. */
    GameState.Actor enemyAhead(int hp, boolean general) {
        GameState.Actor enemy = new GameState.Actor();
        enemy.hp = enemy.maxHp = hp;
        enemy.general = general;
        enemy.active = true;
        enemy.heroType = enemy.portrait = 8;
        // Twenty pixels ahead of a hero facing right (facing 1) keeps the enemy within reach of
        // one blow.
        enemy.x = s.player.x + 20;
        enemy.y = s.player.y;
        s.player.facing = 1;
        // Replacing the whole array leaves this enemy as the only target, at index 0.
        s.enemies = new GameState.Actor[]{enemy};
        return enemy;
    }

    @Test
    public void hitsTakeTheAttackAndCritsDoubleIt() throws Exception {
        GameState.Actor enemy = enemyAhead(100000, false);
        // With critRate 0 the first hit cannot crit, so it takes exactly attack.
        s.player.critRate = 0;
        int charge = s.charge;
        Emulator.press('5');
        Emulator.frames(3);
        assertEquals(100000 - s.player.attack, enemy.hp);
        assertEquals(0, s.targetEnemy);
        // Each hit adds 50 charge, capped at maxCharge.
        assertEquals(Math.min(s.maxCharge, charge + 50), s.charge);
        s.player.critRate = 100;
        // Six frames let the first attack finish so the next fire starts a new one.
        Emulator.frames(6);
        Emulator.press('5');
        Emulator.frames(3);
        // Two hits take attack + 2 * attack: with attack 20, hp goes from 100000 to 99940, so a
        // crit at rate 100 doubles the hit.
        assertEquals(100000 - 3 * s.player.attack, enemy.hp);
    }

    @Test
    public void fallenSoldiersAndGeneralsGiveExperience() throws Exception {
        // Index 1 of the hero's stats holds experience; energy mirrors it.
        int[] stats = s.playerStats[s.player.heroType];
        int experience = stats[1], soldiers = s.soldiersBeaten;
        enemyAhead(1, false);
        Emulator.press('5');
        Emulator.frames(3);
        assertEquals(experience + 10, stats[1]);
        assertEquals(soldiers + 1, s.soldiersBeaten);
        assertEquals(stats[1], s.energy);
        int generals = s.generalsBeaten;
        Emulator.frames(6);
        enemyAhead(1, true);
        Emulator.press('5');
        Emulator.frames(3);
        // A soldier gives 10 and a general 100 more, so the total gain is 110.
        assertEquals(experience + 110, stats[1]);
        assertEquals(generals + 1, s.generalsBeaten);
    }

    @Test
    public void booksKeepTheirHighestLevelAndCharmsAddUp() throws Exception {
        int[] stats = s.playerStats[s.player.heroType];
        s.enemies = new GameState.Actor[0];
        // Index 13 holds the book level, with 0 meaning no book.
        stats[13] = 0;
        s.room = 4;
        short[] book = GameData.roomItems[0][4];
        // Standing on the item's stored coordinates, indices 1 and 2, picks it up within three
        // frames.
        s.player.x = book[1];
        s.player.y = book[2];
        Emulator.frames(3);
        assertEquals(31, s.message);
        assertEquals(1, stats[13]);
        Emulator.press('5');
        // The level is set to 3 and the item's count reset to 0 so it can be taken again; the
        // level stays 3, the higher one.
        stats[13] = 3;
        book[3] = 0;
        Emulator.frames(3);
        assertEquals(32, s.message);
        assertEquals(3, stats[13]);
        Emulator.press('5');
        // A charm adds one to index 9 and 5 to attack.
        int charms = stats[9], attack = s.player.attack;
        s.room = 1;
        s.player.x = GameData.roomItems[0][1][1];
        s.player.y = GameData.roomItems[0][1][2];
        Emulator.frames(3);
        assertEquals(39, s.message);
        assertEquals(charms + 1, stats[9]);
        assertEquals(attack + 5, s.player.attack);
        Emulator.press('5');
        s.room = 0;
    }

    @Test
    public void gradeFollowsTheResultAndTheRankingKeepsTheBestThree() throws Exception {
        // The first six values are three (stage, percent) pairs; the placeholder stages 8, 9 and
        // 10 at 0 get pushed out.
        s.rankTable = new int[]{8, 0, 9, 0, 10, 0, 0, 0, 0, 0, 0, 0};
        int[] percents = {40, 90, 60, 10};
        for (int i = 0; i < percents.length; i++) {
            // Indices 1 to 3 carry the same percent and the grade is percent / 10, so 40 gives 4.
            s.resultStats = new int[]{0, percents[i], percents[i], percents[i], 0, 0, 0, 0, 0, 0};
            s.stage = i;
            s.evaluate(0);
            assertEquals(percents[i] / 10, s.grade);
        }
        // The best three stay, best first: stage 1 at 90, stage 2 at 60, stage 0 at 40; stage 3's
        // 10 drops out.
        assertEquals(Arrays.toString(new int[]{1, 90, 2, 60, 0, 40}), Arrays.toString(Arrays.copyOf(s.rankTable, 6)));
        s.resultStats = new int[]{0, 100, 100, 100, 0, 0, 0, 0, 0, 0};
        s.evaluate(0);
        // 100 / 10 would give 10, but the grade stops at 9.
        assertEquals(9, s.grade);
        int[] stats = s.playerStats[s.player.heroType];
        // Index 11 is the highest open stage: clearing stage 1 leaves it at 2, and clearing stage
        // 2 raises it to 3.
        stats[11] = 2;
        s.stage = 1;
        s.evaluate(0);
        assertEquals(2, stats[11]);
        s.stage = 2;
        s.evaluate(0);
        assertEquals(3, stats[11]);
        s.stage = 0;
    }

    @Test
    public void aFallenHeroMayContinueAtFullLifeOrLeave() throws Exception {
        for (int answer = 0; answer < 2; answer++) {
            GameData.roomItems[0][1][3] = 10;
            // An enemy hitting for 10 against 1 hp makes the hero fall, leading to prompt state
            // 17.
            enemyAhead(100000, false).attack = 10;
            s.player.hp = 1;
            Emulator.waitFor(new Emulator.Check() { public boolean ok() { return s.gameState == 17 && canvas.ticks[0] > 30; } });
            if (answer == 1) {
                // Right picks the second answer, which returns to the select screen, state 4.
                Emulator.press(-4);
            }
            Emulator.press('5');
            final int screen = answer == 0 ? 14 : 4;
            Emulator.waitFor(new Emulator.Check() { public boolean ok() { return s.gameState == screen && s.transitionMode == 0; } });
            if (answer == 0) {
                // Continuing restores full hp, restarts in room 0 and resets room 1's taken item
                // to 0.
                assertEquals(s.player.maxHp, s.player.hp);
                assertEquals(0, s.room);
                assertEquals(0, GameData.roomItems[0][1][3]);
                Arrays.fill(s.tutorialSteps, -1);
                s.message = -1;
            }
        }
    }

    @Test
    public void theLastStageEndsInTheEndingAndOpensDuel() throws Exception {
        s.stage = 7;
        s.playerStats[s.player.heroType][11] = 7;
        s.generalsBeaten = 1;
        enemyAhead(1, true);
        Emulator.press('5');
        // With stage 7 as the open stage, beating this general reaches result state 18, which
        // takes fire once waitTicks is negative.
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return s.gameState == 18 && s.waitTicks < 0; } });
        Emulator.press('5');
        assertEquals(19, s.gameState);
        int before = canvas.ticks[0];
        Emulator.press('5');
        // Fire in the ending moves its tick counter ahead by at least 20.
        assertTrue(canvas.ticks[0] >= before + 20);
        // The chronicle's columns stay inside their box, above the hint line.
        for (int i = 0; i < 8; i++) {
            Emulator.press('5');
        }
        int[] pixels = new int[canvas.width * canvas.height];
        canvas.buffer.getRGB(pixels, 0, canvas.width, 0, 0, canvas.width, canvas.height);
        // Rows from 38 pixels above the bottom to just above the hint line must hold no pure white
        // pixel.
        for (int y = 2 + canvas.height - 40; y < canvas.height - 5 - canvas.font.getHeight(); y++) {
            for (int x = 0; x < canvas.width; x++) {
                assertTrue((pixels[y * canvas.width + x] & 0xFFFFFF) != 0xFFFFFF);
            }
        }
        // Key 0 leaves the ending for the menu with message 21 and duel unlocked in
        // unlockFlags[0][6], which is reset afterward.
        Emulator.press('0');
        assertEquals(3, s.gameState);
        assertEquals(21, s.message);
        assertEquals(1, s.unlockFlags[0][6]);
        Emulator.press('5');
        s.unlockFlags[0][6] = 0;
    }
}
