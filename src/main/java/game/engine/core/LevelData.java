package game.engine.core;

/**
 * The campaign's stages and 死斗's arenas: rooms, upgrade thresholds and the generals' dialogs.
 */
public class LevelData {

    /** Per stage and room: {left, top, right, bottom, exit side}. */
    public static short[][][] rooms;

    /** Per 死斗 arena, its one room as in rooms. */
    public static short[][][] altMapBounds;

    /** Experience a level needs, per upgrade row (life, attack, crit, weapon) and level. */
    public static int[][] thresholds;

    /** Per dialog: {upper speaker, lower speaker}; -2 none, -1 the hero, else an enemy index. */
    public static byte[][] dialogSpeakers;

    /** Per dialog and line: {line of dialogLines, side 1 upper / -1 lower, portrait offset}. */
    public static byte[][][] dialogScript;
}
