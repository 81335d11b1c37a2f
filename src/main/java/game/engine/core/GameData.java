package game.engine.core;

/**
 * Image and sprite tables: how the packs of images are cut, and which frames the sprite sets show.
 */
public class GameData {

    /** Frames in each action group of a sprite set, and the groups of a set. */
    static final int GROUP_FRAMES = 6, GROUPS = 22;

    /** An item's mark at offset 3 of its row once taken: the map names no item marked 10 or more. */
    static final short TAKEN = 10;

    /**
     * Per sprite set, action group and frame: {frame of the set's frameParts}; each group shows
     * its own run of the set's frames.
     */
    public static final byte[][][][] frameTable = new byte[12][GROUPS][GROUP_FRAMES][1];

    /** Per sprite set, its row of GameState.spriteDefs: the sprite pack 0 to 6 it is drawn from. */
    public static final byte[] spriteSetIndex = {0, 1, 2, 3, 4, 5, 6, 2, 3, 4, 5, 6};

    /** Images in each sprite pack 0 to 6. */
    public static final int[] SPRITE_COUNTS = {88, 60, 29, 53, 41, 66, 30};

    /** Per image of pack 16, how far above its foot it is drawn. */
    public static short[] objectOffsets;
    public static final short[] yOffsets = new short[23];

    /**
     * Per stage and room: {count, then six values per item: x, y, TAKEN once taken (else 0),
     * level, kind, 0}. Rooms 1 to 4 of every stage hold one item each: a 攻击符, a 重击符, the
     * hero's book and a book of the stage's kind.
     */
    public static final short[][][] roomItems = new short[LevelData.rooms.length][][];

    /** Item kinds: food (0, 6, 9, 10 heal or fill the charge), charms, the hero's book and books. */
    public static final String[] itemNames = {"包子", "攻击符", "重击符", "天书", "攻击之书", "重击之书", "烤鸡", "生命之书", "", "仙丹", "酒"};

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
        short[] roomKinds = {1, 2, 3};
        short[] bookKinds = {4, 5, 7};
        for (int stage = 0; stage < roomItems.length; stage++) {
            short[][] rooms = LevelData.rooms[stage];
            roomItems[stage] = new short[rooms.length][];
            for (int room = 0; room < rooms.length; room++) {
                if (room < 1 || room > 4) {
                    roomItems[stage][room] = new short[]{0};
                    continue;
                }
                short kind = room == 4 ? bookKinds[stage % 3] : roomKinds[room - 1];
                short level = (short) (room == 4 ? stage / 3 + 1 : 1);
                roomItems[stage][room] = new short[]{1, (short) (rooms[room][0] + 96), (short) (rooms[room][1] + 120), 0, level, kind, 0};
            }
        }
        for (int set = 0; set < frameTable.length; set++) {
            for (int group = 0; group < GROUPS; group++) {
                for (int frame = 0; frame < GROUP_FRAMES; frame++) {
                    frameTable[set][group][frame][0] = (byte) ((group * GROUP_FRAMES + frame) % SPRITE_COUNTS[spriteSetIndex[set]]);
                }
            }
        }
        for (int type = 0; type < frameRects.length; type++) {
            int[] size = FRAME_SIZES[type];
            frameRects[type] = new int[size[2]][];
            for (int i = 0; i < size[2]; i++) {
                frameRects[type][i] = new int[]{i % 8 * size[0], i / 8 * size[1], size[0], size[1]};
            }
        }
    }
}
