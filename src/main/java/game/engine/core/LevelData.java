package game.engine.core;

/**
 * The campaign's stages and 死斗's arenas: rooms, upgrade thresholds and the generals' dialogs.
 */
public class LevelData {

    /**
     * Per stage and room: {left, top, right, bottom, exit side}; the side of the door to the next
     * room is 0 right, 1 down, 2 left, 3 up.
     */
    public static final short[][][] rooms = {
        {{0, 0, 320, 192, 0}, {320, 0, 640, 192, 0}, {640, 0, 960, 192, 1}, {640, 192, 960, 384, 2}, {320, 192, 640, 384, 1}, {320, 384, 640, 576, 0}},
        {{0, 0, 320, 192, 0}, {320, 0, 640, 192, 1}, {320, 192, 640, 384, 0}, {640, 192, 960, 384, 1}, {640, 384, 960, 576, 0}},
        {{0, 0, 320, 192, 1}, {0, 192, 320, 384, 0}, {320, 192, 640, 384, 0}, {640, 192, 960, 384, 3}, {640, 0, 960, 192, 0}},
        {{0, 0, 320, 192, 0}, {320, 0, 640, 192, 0}, {640, 0, 960, 192, 1}, {640, 192, 960, 384, 1}, {640, 384, 960, 576, 0}},
        {{0, 0, 320, 192, 1}, {0, 192, 320, 384, 0}, {320, 192, 640, 384, 1}, {320, 384, 640, 576, 0}, {640, 384, 960, 576, 3}, {640, 192, 960, 384, 0}},
        {{0, 192, 320, 384, 0}, {320, 192, 640, 384, 3}, {320, 0, 640, 192, 0}, {640, 0, 960, 192, 1}, {640, 192, 960, 384, 0}},
        {{0, 0, 320, 192, 0}, {320, 0, 640, 192, 1}, {320, 192, 640, 384, 2}, {0, 192, 320, 384, 1}, {0, 384, 320, 576, 0}},
        {{0, 0, 320, 192, 0}, {320, 0, 640, 192, 0}, {640, 0, 960, 192, 1}, {640, 192, 960, 384, 2}, {320, 192, 640, 384, 2}, {0, 192, 320, 384, 0}}
    };

    /** Per 死斗 arena, its one room as in rooms, no larger than the largest of them (the back buffer's size). */
    public static final short[][][] altMapBounds = {{{0, 0, 320, 192, 0}}, {{0, 0, 320, 192, 0}}, {{0, 0, 320, 192, 0}}};

    /**
     * Experience a level needs, per upgrade row (life, attack, crit, weapon) and level; the upgrade
     * menu reads the entry of the top level too.
     */
    public static final int[][] thresholds = {
        {0, 100, 200, 300, 400, 600, 800, 1000, 1300, 1600, 2000},
        {0, 100, 200, 300, 400, 600, 800, 1000, 1300, 1600, 2000},
        {0, 150, 300, 450, 600, 800, 1000, 1300, 1600, 2000, 2500},
        {0, 1000, 2000, 4000, 8000, 8000}
    };

    /**
     * Per dialog: {upper speaker, lower speaker}; -2 none, -1 the hero, else an enemy index. The
     * general whose room plays the dialog is the room's enemy 0.
     */
    public static final byte[][] dialogSpeakers = new byte[18][];

    /**
     * Per dialog and line: {line of the canvas's dialogLines, side 1 upper / -1 lower, portrait
     * offset}; the dialogs of each stage's generals in the order GameState meets them.
     */
    public static final byte[][][] dialogScript = {
        {{0, 1, 0}, {1, -1, 0}},
        {{2, 1, 0}, {4, -1, 0}},
        {{3, 1, 0}, {5, 1, 0}, {6, -1, 0}, {7, -1, 0}},
        {{8, 1, 0}, {9, -1, 0}, {11, 1, 0}, {10, -1, 0}},
        {{13, 1, 0}, {12, -1, 0}},
        {{14, 1, 0}, {15, -1, 0}, {16, 1, 0}, {17, 1, 0}},
        {{22, 1, 0}, {24, -1, 0}, {23, -1, 0}},
        {{25, 1, 0}, {26, -1, 0}},
        {{27, -1, 0}, {30, 1, 0}, {31, 1, 0}, {32, 1, 0}},
        {{76, 1, 0}, {40, -1, 0}},
        {{38, 1, 0}, {39, 1, 0}, {41, -1, 0}},
        {{42, 1, 0}, {43, -1, 0}},
        {{44, 1, 0}, {45, -1, 0}},
        {{55, 1, 0}, {57, 1, 0}, {58, -1, 0}, {59, -1, 0}},
        {{56, 1, 0}, {43, -1, 0}},
        {{75, 1, 0}, {33, -1, 0}, {34, 1, 0}},
        {{78, 1, 0}, {79, -1, 0}},
        {{62, -1, 0}, {64, 1, 0}, {65, 1, 0}, {66, 1, 0}, {63, -1, 0}}
    };

    static {
        for (int i = 0; i < dialogSpeakers.length; i++) {
            dialogSpeakers[i] = new byte[]{0, -1};
        }
    }
}
