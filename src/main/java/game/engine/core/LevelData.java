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

    /** Per 死斗 arena, its one room as in rooms. */
    public static final short[][][] altMapBounds = {{{0, 0, 320, 192, 0}}, {{0, 0, 384, 192, 0}}, {{0, 0, 320, 256, 0}}};

    /** Experience a level needs, per upgrade row (life, attack, crit, weapon) and level. */
    public static final int[][] thresholds = {
        {0, 100, 200, 300, 400, 600, 800, 1000, 1300, 1600, 2000},
        {0, 100, 200, 300, 400, 600, 800, 1000, 1300, 1600, 2000},
        {0, 150, 300, 450, 600, 800, 1000, 1300, 1600, 2000, 2500},
        {0, 1000, 2000, 4000, 8000}
    };

    /** Per dialog: {upper speaker, lower speaker}; -2 none, -1 the hero, else an enemy index. */
    public static byte[][] dialogSpeakers;

    /** Per dialog and line: {line of dialogLines, side 1 upper / -1 lower, portrait offset}. */
    public static byte[][][] dialogScript;
}
