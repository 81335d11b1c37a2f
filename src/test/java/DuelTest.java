/*
 * Plays duel mode from its menu item until the hero falls, then checks the score and ranking. It
 * also checks the title rule by calling evaluate(1) on GameState. Duel is unlocked by setting
 * unlockFlags[0][6] before the item is opened. Both tests share the MIDlet but set the fields they
 * check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.engine.core.GameState;

import java.util.Arrays;

import org.junit.Test;

/**
 * 死斗: from its menu item to its result and the ranking, and the title rule.
 */
public class DuelTest {

    @Test
    public void wavesKeepComingUntilTheHeroFallsAndTheScoreIsRanked() throws Exception {
        final GameCanvas canvas = Emulator.canvas == null ? Emulator.toMenu() : Emulator.canvas;
        final GameState s = canvas.state;
        s.unlockFlags[0][6] = 1;
        Emulator.openItem(1);
        // Item 1 opens duel's select screen, state 5, only while the flag is set.
        assertEquals(5, s.gameState);
        Emulator.press('5');
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return s.gameState == 14 && s.transitionMode == 0; } });
        assertEquals(4, s.gameMode);
        // Duel runs in game mode 4 with energy and experience hidden.
        assertTrue(s.energyHidden && s.expHidden);
        int experience = s.playerStats[s.selectedHero][1];
        Emulator.playUntil(new Emulator.Check() { public boolean ok() { return s.wave == 2; } });
        assertEquals(2, s.wave);
        // Two waves leave experience unchanged, while the score reaches at least 130 with a
        // general beaten.
        assertEquals(experience, s.playerStats[s.selectedHero][1]);
        assertTrue(s.generalsBeaten >= 1 && s.score >= 130);
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return s.shakeTimer >= 3; } });
        assertEquals(0x10, s.player.status);
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return s.player.action < 9 && s.player.status == 0; } });
        // One hp lets the next hit end the run.
        s.player.hp = 1;
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return s.gameState == 18 && s.waitTicks < 0; } });
        assertEquals(s.score, s.resultStats[2]);
        // The score lands in the result and in rankTable[7], the duel table's first score.
        assertEquals(s.score, s.rankTable[7]);
        Emulator.press('5');
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return s.gameState == 3 && s.transitionMode == 0; } });
        if (s.message >= 0) {
            Emulator.press('5');
        }
        Emulator.openItem(2);
        Emulator.press(-4);
        Emulator.waitFor(new Emulator.Check() { public boolean ok() { return s.rankSlideDirection == 0; } });
        // Right on the ranking slides to duel's table, rankMode 1.
        assertEquals(1, s.rankMode);
    }

    @Test
    public void titlesFollowTheScoreAndANewTitleKeepsItsReward() throws Exception {
        final GameCanvas canvas = Emulator.canvas == null ? Emulator.toMenu() : Emulator.canvas;
        GameState s = canvas.state;
        int[] stats = s.playerStats[s.player.heroType];
        stats[16] = 0;
        s.rankTable = new int[]{8, 0, 9, 0, 10, 0, 0, 0, 0, 0, 0, 0};
        int[] scores = {0, 450, 4000, 1999};
        // Scores 0, 450, 4000 and 1999 give titles 0, 1, 5 and 3.
        int[] titles = {0, 1, 5, 3};
        for (int i = 0; i < scores.length; i++) {
            s.score = scores[i];
            s.evaluate(1);
            assertEquals(titles[i], s.grade);
        }
        // Indices 6 to 11 keep three (title, score) pairs, highest score first; the 0 score drops
        // out.
        assertEquals(Arrays.toString(new int[]{5, 4000, 3, 1999, 1, 450}), Arrays.toString(Arrays.copyOfRange(s.rankTable, 6, 12)));
        assertEquals(5, stats[16]);
        int life = s.player.life;
        s.score = 200;
        s.evaluate(1);
        assertEquals(5, stats[16]);
        // Index 16 keeps the best title; a lower score changes neither it nor life.
        assertEquals(life, s.player.life);
        stats[16] = 0;
        s.evaluate(1);
        // With index 16 cleared, the same score counts as a new title and lowers life by 400.
        assertEquals(life - 400, s.player.life);
    }
}
