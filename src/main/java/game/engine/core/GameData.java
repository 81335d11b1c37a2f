package game.engine.core;

/**
 * Image and sprite tables: how the packs of images are cut, and which frames the sprite sets show.
 */
public class GameData {

    /** Per sprite set, action group and frame: {frame of the set's frameParts}. */
    public static byte[][][][] frameTable;

    /** Per sprite set, its row of GameState.spriteDefs. */
    public static byte[] spriteSetIndex;

    /** Per image of pack 16, how far above its foot it is drawn. */
    public static short[] objectOffsets;
    public static short[] yOffsets;

    /** Per stage and room: {count, then six values per item: .., x, y, .., .., kind}. */
    public static short[][][] roomItems;

    public static String[] itemNames;

    /**
     * Per image type, one {x, y, width, height} row per image cut from a pack, the cells laid out
     * eight to a row. Types 0 to 7 serve packs 10, 12, 13, 14, 15, 16, 18 and 11.
     */
    public static final int[][][] frameRects = new int[8][][];

    /** Cell width, height and count of each image type. */
    static final int[][] FRAME_SIZES = {
        {32, 20, 90}, {32, 32, 9}, {24, 24, 40}, {16, 16, 10}, {16, 16, 46}, {32, 32, 23}, {32, 32, 4}, {48, 48, 17}
    };

    static {
        for (int type = 0; type < frameRects.length; type++) {
            int[] size = FRAME_SIZES[type];
            frameRects[type] = new int[size[2]][];
            for (int i = 0; i < size[2]; i++) {
                frameRects[type][i] = new int[]{i % 8 * size[0], i / 8 * size[1], size[0], size[1]};
            }
        }
    }
}
