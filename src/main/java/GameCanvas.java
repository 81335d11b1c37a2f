import game.engine.core.GameState;
import game.engine.core.Renderable;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Nokia FullCanvas that holds the game's fixed text and layout tables, creates the GameState,
 * sizes an off-screen buffer from the screen that state reports, and finally calls startThread.
 */
public class GameCanvas extends FullCanvas
        implements Renderable, Runnable {

    GameState state;

    /**
     * Starts at 160, twenty times the initial frameDelay of 8.
     */
    public int frameDelay2 = 160;

    public int width;
    public int height;
    public int centerX;
    public int baseY;

    /**
     * These instance fields hide the FullCanvas static constants of the same names and carry the
     * same values: the negative codes a FullCanvas receives for the soft keys, the send key and
     * the arrow keys. Being final with constant initialisers, they can be used as switch case
     * labels.
     */
    final int KEY_SOFTKEY1 = -6;
    final int KEY_SOFTKEY2 = -7;
    final int KEY_SEND = -10;
    final int KEY_SOFTKEY3 = -5;
    final int KEY_LEFT_ARROW = -3;
    final int KEY_RIGHT_ARROW = -4;
    final int KEY_DOWN_ARROW = -2;
    final int KEY_UP_ARROW = -1;

    /**
     * These mode bytes follow the same rule as the op codes. They are assigned 0 to 4 in the
     * constructor rather than at declaration, so they are per-instance values and cannot be switch
     * case labels.
     */
    public final byte modeIdle;
    public final byte modeStart;
    public final byte modeGame;
    public final byte modeSettings;
    public final byte modeHelp;
    Graphics graphics;
    DirectGraphics directGraphics;
    Font font;
    int progress[];
    String loadingText;
    String menuItems[];
    String menuItems2[];
    String names[];
    Image buffer;
    int index;
    int timerIndex;
    Image images[][];
    boolean flags[];
    GameMIDlet midlet;
    /**
     * opNop through opPrev are blank finals assigned 0 to 19 in the constructor, so they are not
     * compile-time constants. They cannot be switch case labels, and every constructor must assign
     * each of them exactly once. forOffset and exitByte take 5 and 12 in the same sequence.
     */
    final byte opNop;
    final byte opMove;
    final byte opAttack;
    final byte opGuard;
    final byte opSkill;
    final byte forOffset;
    final byte opTalk;
    final byte opWait;
    final byte opRetreat;
    final byte opSpecial;
    final byte opUpgrade;
    final byte opEquip;
    final byte exitByte;
    final byte opLoad;
    final byte opExit;
    final byte opBack;
    final byte opConfirm;
    final byte opCancel;
    final byte opNext;
    final byte opPrev;
    public byte levelIds[];
    private short damages[];
    private short spawnPoints[][];
    public boolean exitRequested;
    Animation animation;
    short hotspots[][];
    private int textColor;
    private int rowCount;
    private int grid[][];
    private int highlightColors[][];
    private int shadowColors[][];
    private int borderColors[][];
    private int labelColors[][];
    private String labels2[];
    private byte indices[][];
    String characterNames[];
    private String chronicleText;
    private int frameCounts[][];
    short tiles[][][];
    private byte animFrames[][];
    private byte enemySlots[][];
    private short bossLayouts[][][];
    private short spriteLayouts[][][];
    private int frames[][][];
    private byte animFrames2[][];
    public String bonusLabels[];
    public String rankNames[];
    /**
     * Initialised with a constant at its declaration, so unlike the blank final bytes this is a
     * compile-time constant and can serve as a case label.
     */
    private final int maxHp = 100;
    byte moveDeltas[];
    String dialogLines[];
    public String labels[];
    public byte scriptCodes[][];
    public String rageTexts[];
    short enemyLayouts[][][];
    int cellWidth;
    int tileHeight;
    byte offsets[][];
    int rotations[];
    int flips[];
    int anchors[][];
    int anchorAlign[];
    Image backBuffer;
    long startTime;
    int frameDelay;
    int score;
    int hitCount;
    /**
     * Order matters here. The tables are filled first, then allocateImages runs, then midlet,
     * state, the screen size and buffer are set, and startThread comes last. Each later step reads
     * fields that an earlier one assigns.
     */
    public GameCanvas(GameMIDlet midlet) {
        modeIdle = 0;
        modeStart = 1;
        modeGame = 2;
        modeSettings = 3;
        modeHelp = 4;
        // Two ints, both 0 at start.
        progress = new int[2];
        loadingText = "\u8f7d\u5165\u4e2d\u2026\u2026";
        // Eight entries, while menuItems2 below has four.
        menuItems = (new String[]{
            "\u6218  \u5f79", "\u6b7b  \u6597", "\u6392  \u884c", "\u8bbe  \u7f6e", "\u5e2e  \u52a9", "\u5173  \u4e8e", "\u9000  \u51fa", "\u65b0\u7684\u5f00\u59cb"
        });
        menuItems2 = (new String[]{
            "\u8fd4\u56de\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u83dc\u5355"
        });
        // 11 entries. The last three are the same eight-dash string rather than text.
        names = (new String[]{
            "\u9ec4\u5dfe\u8ba8\u4f10", "\u864e\u7262\u51fb\u7834", "\u6dee\u9634\u4e4b\u4e89", "\u706b\u70e7\u65b0\u91ce", "\u957f\u5742\u6551\u4e3b", "\u8d64\u58c1\u4e4b\u6218", "\u6b7b\u5b88\u8857\u4ead", "\u5f81\u6218\u8bb8\u660c", "--------", "--------", 
            "--------"
        });
        index = 0;
        // index starts at 0 and timerIndex at 1.
        timerIndex = 1;
        // images and flags start as null, not as empty arrays.
        images = (Image[][]) null;
        flags = null;
        opNop = 0;
        opMove = 1;
        opAttack = 2;
        opGuard = 3;
        opSkill = 4;
        forOffset = 5;
        opTalk = 6;
        opWait = 7;
        opRetreat = 8;
        opSpecial = 9;
        opUpgrade = 10;
        opEquip = 11;
        exitByte = 12;
        opLoad = 13;
        opExit = 14;
        opBack = 15;
        opConfirm = 16;
        opCancel = 17;
        opNext = 18;
        opPrev = 19;
        // Each entry equals its index except index 17, which holds -17. The array has 19 entries,
        // the same count as damages and frameCounts.
        levelIds = (new byte[]{
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 
            10, 11, 12, 13, 14, 15, 16, -17, 18
        });
        // 19 values, all positive, ranging from 4 to 90.
        damages = (new short[]{
            88, 60, 29, 53, 41, 66, 30, 84, 84, 38, 
            90, 17, 9, 40, 10, 46, 23, 6, 4
        });
        // Two rows of three shorts. The third value is -1 in the first row and 1 in the second.
        spawnPoints = (new short[][]{
            {
                0, 20, -1
            }, {
                8192, 24, 1
            }
        });
        exitRequested = false;
        animation = null;
        // Six rows of five shorts. The second value steps by 30 from 0 to 150. The first value
        // climbs by 18 from 47 to 101, then drops back to 83 and 65. The third value flips from 3
        // to -3 at row 3, and the fifth flips from -3 to 3 one row later, at row 4.
        hotspots = (new short[][]{
            {
                47, 0, 3, 5, -3
            }, {
                65, 30, 3, 5, -3
            }, {
                83, 60, 3, 5, -3
            }, {
                101, 90, -3, 5, -3
            }, {
                83, 120, -3, 5, 3
            }, {
                65, 150, -3, 5, 3
            }
        });
        textColor = 16631808;
        // Equal to the number of rows in grid, highlightColors, shadowColors and borderColors,
        // each of which holds four.
        rowCount = 4;
        // In this table the second column falls by one per row (63 to 60) while the third rises by
        // one (7 to 10).
        grid = (new int[][]{
            {
                16252015, 63, 7, 67, 1
            }, {
                16763392, 62, 8, 69, 1
            }, {
                12818947, 61, 9, 70, 1
            }, {
                12805635, 60, 10, 70, 1
            }
        });
        // Every row matches the same row of shadowColors in all columns except the first. The
        // third column rises by one per row, from 183 to 186.
        highlightColors = (new int[][]{
            {
                16252015, 67, 183, 89, 1
            }, {
                16763392, 66, 184, 91, 1
            }, {
                12818947, 66, 185, 92, 1
            }, {
                12805635, 67, 186, 92, 1
            }
        });
        shadowColors = (new int[][]{
            {
                12228501, 67, 183, 89, 1
            }, {
                8928831, 66, 184, 91, 1
            }, {
                6160384, 66, 185, 92, 1
            }, {
                4457219, 67, 186, 92, 1
            }
        });
        // Like the tables above, four rows. The third column rises by one per row, from 199 to
        // 202.
        borderColors = (new int[][]{
            {
                5694203, 67, 199, 66, 1
            }, {
                38655, 66, 200, 68, 1
            }, {
                213157, 66, 201, 69, 1
            }, {
                1585758, 67, 202, 69, 1
            }
        });
        // Three rows, not the four of the tables above, so rowCount does not match its size.
        labelColors = (new int[][]{
            {
                12843862, 15, 176, 1, 24
            }, {
                6815488, 16, 176, 1, 25
            }, {
                2270467, 17, 176, 1, 24
            }
        });
        labels2 = (new String[]{
            "  \u4e1c\u6c49\u672b\u5e74\u671d\u5ef7\u8150\u8d25\uff0c\u76d7\u8d3c\u8702\u8d77\u767e\u59d3\u82e6\u96be\u3002|  \u5180\u5dde\u5f20\u89d2\u81ea\u53f7\u592a\u5e73\u9053\u4eba\uff0c\u4ee5\u5996\u672f\u86ca\u60d1\u4eba\u5fc3\uff0c\u4e3e\u5175\u9020\u53cd\u3002|  \u4e8e\u662f\u5404\u8def\u82f1\u96c4\u6c47\u96c6\uff0c\u8ba8\u4f10\u9ec4\u5dfe\u4e4b\u8d3c\uff01",
            "  \u9ec4\u5dfe\u65e2\u7834\uff0c\u8d3c\u4eba\u8463\u5353\u7be1\u4f4d\u593a\u6743\uff0c\u9006\u5929\u65e0\u9053\uff0c\u6b8b\u5bb3\u751f\u7075\uff01|  \u5404\u8bf8\u4faf\u76f8\u7ea6\uff0c\u8d77\u5175\u8ba8\u8d3c\uff0c\u5341\u4e03\u8def\u82f1\u96c4\u7ed3\u96c6\uff0c\u76f4\u903c\u6d1b\u9633\u864e\u7262\u5173\u4e4b\u4e0b\uff01",
            "  \u516c\u5b59\u74d2\u4e3a\u8881\u7ecd\u6240\u7834\uff01\u5b50\u9f99\u5954\u8d70\u56db\u65b9\uff0c\u95fb\u7384\u5fb7\u4e4b\u5c06\u8ba8\u8881\u672f\uff0c\u4e43\u661f\u591c\u524d\u6765\u76f8\u52a9\uff01|  \u7136\u66f9\u64cd\u5728\u80cc\uff0c\u4e0d\u53ef\u5927\u6218\uff0c\u51fa\u5947\u5175\u51fb\u5176\u540e\u8def\u4e43\u4e3a\u4e0a\u7b56\uff01",
            "  \u535a\u671b\u5761\u4e00\u5f79\uff0c\u5b54\u660e\u5999\u8bb0\u5927\u7834\u66f9\u519b\u3002|  \u66f9\u64cd\u5fc3\u795e\u96be\u5b89\uff0c\u547d\u66f9\u4ec1\u7387\u5927\u519b\u5357\u4e0b\u800c\u6765\uff0c\u5b54\u660e\u519b\u5e08\u4e8e\u65b0\u91ce\u57ce\u5185\u3001\u767d\u6cb3\u4e4b\u4e0a\u8bbe\u4e0b\u91cd\u91cd\u57cb\u4f0f\u2026\u2026",
            "  \u7384\u5fb7\u65b0\u91ce\u4e00\u5f79\u540e\u56db\u65b9\u5954\u8d70\uff0c\u519b\u5e08\u8a00\u6295\u6c5f\u9675\uff0c\u8054\u5408\u4e1c\u5434\u5b59\u5bb6\u4e43\u957f\u8fdc\u4e4b\u8ba1\uff01\u4f46\u56e0\u767e\u59d3\u884c\u519b\u7f13\u6162\uff0c\u4e8e\u5f53\u9633\u957f\u5742\u88ab\u66f9\u64cd\u4e94\u5343\u94c1\u9a91\u8ffd\u4e0a\uff01\u7384\u5fb7\u4e0e\u5e7c\u5b50\u5931\u6563\uff0c\u5b50\u9f99\u72ec\u8eab\u590d\u5165\u654c\u8425\u2026\u2026",
            "  \u5b59\u5218\u4e24\u5bb6\u5f3a\u654c\u7adf\u7136\u8054\u5408\uff01\u5b5f\u5fb7\u4f55\u5fcd\u6b64\u7b49\u4e4b\u4e8b\uff01|  \u5efa\u5b89\u5341\u4e09\u5e74\u79cb\uff0c\u4eb2\u7387\u5927\u519b\u516b\u5341\u4e07\u4e3e\u5175\u4f10\u5434\uff0c\u5f3a\u654c\u5f53\u524d\uff0c\u5b54\u660e\u519b\u5e08\u501f\u4e1c\u98ce\u706b\u653b\u66f9\u519b\uff01\u8d64\u58c1\u4e4b\u4e0a\uff0c\u706b\u5149\u6620\u5929\uff01",
            "  \u897f\u5ddd\u5929\u5e9c\u4e4b\u56fd\u964d\u4e8e\u7384\u5fb7\uff0c\u5929\u4e0b\u4e4b\u52bf\u5df2\u5b9a\uff01|  \u5b54\u660e\u4e0a\u8868\u4e3a\u4e2d\u539f\u4e4b\u56fe\uff0c\u4e0e\u9b4f\u4e4b\u519b\u5e08\u53f8\u9a6c\u61ff\u4ea4\u6218\uff01|  \u8857\u4ead\u4e43\u54bd\u5589\u8981\u9053\u4e4b\u6240\uff0c\u4e0d\u5f97\u6709\u5931\uff01",
            "  \u53f8\u9a6c\u61ff\uff0c\u5175\u8d25\u8857\u4ead\uff0c\u66f9\u5bb6\u5927\u52bf\u5df2\u53bb\uff0c\u5b59\u5218\u4e24\u5bb6\u76f8\u7ea6\u4e00\u540c\u4e3e\u5175\uff01|  \u5927\u519b\u65e0\u4eba\u80fd\u654c\uff0c\u52bf\u5982\u7834\u7af9\uff0c\u76f4\u6363\u9b4f\u90fd\u8bb8\u660c\uff01",
            "  \u65f6\u8881\u7ecd\u52bf\u5927\uff0c\u5176\u5f1f\u8881\u672f\u4e8e\u6dee\u5357\u4e4b\u5730\u9a84\u5962\u8fc7\u5ea6\uff0c\u4e0d\u6064\u519b\u6c11\uff0c\u8ba8\u8881\u6c0f\uff0c\u4e43\u4ece\u672f\u8d77\uff01",
            "  \u542c\u95fb\u5367\u9f99\u4e4b\u4eba\u5df2\u4e3a\u7384\u5fb7\u519b\u5e08\uff0c\u535a\u671b\u5761\u4e00\u5f79\u521d\u9732\u950b\u8292\uff0c\u64cd\u547d\u66f9\u4ec1\u7387\u5927\u519b\u800c\u6765\uff0c\u7384\u5fb7\u5f03\u65b0\u91ce\u800c\u81ea\u8d70\uff0c\u6b64\u4e2d\u5fc5\u6709\u5999\u8ba1\u2026\u2026",
            "  \u5c1a\u9999\u8ffd\u968f\u65b0\u91ce\u767e\u59d3\u800c\u884c\uff0c\u81f3\u6a0a\u57ce\u800c\u672a\u5b89\u3001\u53c8\u81f3\u8944\u9633\u3001\u590d\u6295\u6c5f\u9675\uff0c\u7384\u5fb7\u4e0d\u5f03\u767e\u59d3\u800c\u72ec\u8d70\uff0c\u4e8e\u5f53\u9633\u957f\u5742\u88ab\u66f9\u64cd\u4e94\u5343\u94c1\u9a91\u8ffd\u4e0a\uff0c\u773c\u770b\u767e\u59d3\u53d7\u622e\uff01\u4f55\u5fcd\uff01",
            "  \u5434\u8700\u8054\u59fb\uff0c\u5c1a\u9999\u4e3a\u7384\u5fb7\u4e4b\u59bb\uff0c\u5929\u4e0b\u4e4b\u52bf\u5df2\u5b9a\uff01|  \u5b54\u660e\u4e0a\u8868\u4e3a\u4e2d\u539f\u4e4b\u56fe\uff0c\u5c1a\u9999\u4ea6\u7387\u5175\u968f\u5f81\uff01|  \u8857\u4ead\u4e43\u54bd\u5589\u8981\u9053\u4e4b\u6240\uff0c\u4e0d\u5f97\u6709\u5931\uff01"
        });
        // Two rows of eight. They agree at positions 0, 1, 5 and 7. At positions 2, 3, 4 and 6 the
        // first row holds 2, 3, 4, 6 and the second holds 8, 9, 10, 11.
        indices = new byte[][]{
            {
                0, 1, 2, 3, 4, 5, 6, 7
            }, {
                0, 1, 8, 9, 10, 5, 11, 7
            }
        };
        // Ten entries, indices 0 to 9.
        characterNames = (new String[]{
            "\u8d75\u4e91", "\u5b59\u5c1a\u9999", "\u8463\u5353", "\u8881\u672f", "\u66f9\u64cd", "\u53f8\u9a6c\u61ff", "\u5f20\u89d2", "\u6742\u5c06", "\u5200\u5175", "\u5f13\u7bad\u624b"
        });
        chronicleText = "\u4e09\u56fd\u5927\u4e8b\u8bb0| | |\u4e00\u516d\u516b\u5e74\uff0c\u6c49\u7075\u5e1d\u7ee7\u4f4d\uff0c\u5e74\u53f7\u5efa\u5b81\u3002| |\u4e00\u516b\u56db\u5e74\uff0c\u5f20\u89d2\u9ec4\u5dfe\u8d77\u4e49\uff0c\u540c\u5e74\u5f20\u89d2\u75c5\u6b7b\uff0c\u8d77\u4e49\u5ba3\u544a\u5931\u8d25\u3002| |\u4e00\u516b\u4e5d\u5e74\uff0c\u7075\u5e1d\u6b7b\uff0c\u5c11\u5e1d\u7ee7\u4f4d\uff0c\u5e74\u53f7\u5149\u71b9\uff0c\u5341\u5e38\u4f8d\u505a\u4e71\u671d\u5ef7\u3002\u540c\u5e74\u8463\u5353\u5e9f\u5c11\u5e1d\uff0c\u7acb\u732e\u5e1d\uff0c\u8fc1\u90fd\u957f\u5b89\uff0c\u6539\u5e74\u53f7\u521d\u5e73\u3002| |\u4e00\u4e5d\u3007\u5e74\uff0c\u8881\u7ecd\u8d77\u5175\u53cd\u8463\u5353\uff0c\u5404\u8bf8\u4faf\u76f8\u5e94\uff0c\u6b21\u5e74\u864e\u7262\u5173\u4e4b\u6218\u5927\u80dc\uff0c\u8463\u5353\u4e4b\u52bf\u5df2\u53bb\u3002| |\u4e00\u4e5d\u4e8c\u5e74\uff0c\u5415\u5e03\u6740\u8463\u5353\uff0c\u674e\u5095\u3001\u90ed\u6c5c\u62e5\u7acb\u732e\u5e1d\u3002| |\u4e00\u4e5d\u4e5d\u5e74\uff0c\u5218\u5907\u8ba8\u4f10\u8881\u672f\uff0c\u8881\u672f\u75c5\u6b7b\u3002| |\u4e8c\u3007\u3007\u5e74\uff0c\u5b98\u6e21\u4e4b\u6218\u5f00\u59cb\u3002| |\u4e8c\u3007\u4e8c\u5e74\uff0c\u8881\u7ecd\u5175\u8d25\u53d1\u75c5\u800c\u4ea1\u3002| |\u4e8c\u3007\u4e03\u5e74\uff0c\u8881\u95e8\u4e00\u6c0f\u5b8c\u8d25\uff0c\u66f9\u64cd\u4e4b\u5317\u65b9\u9738\u4e3b\u5730\u4f4d\u786e\u7acb\u3002| |\u4e8c\u3007\u516b\u5e74\uff0c\u66f9\u64cd\u5c01\u4e3a\u6c49\u4e1e\u76f8\u3002\u5218\u5907\u4e09\u987e\u8305\u5e90\u3002\u540c\u5e74\uff0c\u535a\u671b\u5761\u4e4b\u6218\u3001\u65b0\u91ce\u767d\u6cb3\u4e4b\u6218\u3001\u957f\u5742\u5761\u4e4b\u6218\uff0c\u8bf8\u845b\u4eae\u8d74\u5434\u7f14\u7ed3\u540c\u76df\uff0c\u8d64\u58c1\u4e4b\u6218\u3002\u5218\u5907\u53d6\u8346\u5dde\u3002| |\u4e8c\u3007\u4e5d\u5e74\uff0c\u5b59\u5218\u8054\u59fb\uff0c\u5b59\u6743\u4e4b\u59b9\u5c1a\u9999\u5ac1\u4e8e\u5218\u5907\u3002| |\u4e8c\u4e00\u4e8c\u5e74\uff0c\u5b59\u6743\u79fb\u6cbb\u79e3\u9675\uff0c\u6539\u540d\u5efa\u4e1a\u3002| |\u4e8c\u4e00\u516d\u5e74\uff0c\u66f9\u64cd\u79f0\u9b4f\u738b\u3002| |\u4e8c\u4e00\u4e5d\u5e74\uff0c\u5218\u5907\u5e73\u5b9a\u6c49\u4e2d\uff0c\u79f0\u6c49\u4e2d\u738b\u3002\u540c\u5e74\u5173\u7fbd\u5931\u8346\u5dde\u88ab\u5bb3\uff0c\u5b59\u5218\u8054\u76df\u7834\u88c2\u3002| |\u4e8c\u4e8c\u3007\u5e74\uff0c\u66f9\u64cd\u6b7b\uff0c\u66f9\u4e15\u7ee7\u4f4d\uff0c\u5e9f\u732e\u5e1d\uff0c\u7acb\u9b4f\u56fd\uff0c\u6539\u5e74\u53f7\u9ec4\u521d\u3002| |\u4e8c\u4e8c\u4e00\u5e74\uff0c\u8700\u5efa\u56fd\uff0c\u5218\u5907\u79f0\u5e1d\uff0c\u5e74\u53f7\u7ae0\u6b66\u3002| |\u4e8c\u4e8c\u4e8c\u5e74\uff0c\u5b59\u6743\u79f0\u5434\u738b\u3002\u540c\u5e74\u9675\u5937\u4e4b\u6218\uff0c\u5218\u5907\u6b21\u5e74\u5352\u4e8e\u767d\u5e1d\u57ce\uff0c\u5218\u7985\u7ee7\u4f4d\uff0c\u5434\u8700\u91cd\u65b0\u7ed3\u76df\u3002| |\u4e8c\u4e8c\u516d\u5e74\uff0c\u66f9\u4e15\u75c5\u901d\uff0c\u66f9\u777f\u7ee7\u4f4d\u3002| |\u4e8c\u4e8c\u4e03\u5e74\uff0c\u8bf8\u845b\u4eae\u4e0a\u524d\u51fa\u5e08\u8868\uff0c\u7b2c\u4e00\u6b21\u5317\u4f10\u3002| |\u4e8c\u4e8c\u4e5d\u5e74\uff0c\u5b59\u6743\u79f0\u5e1d\uff0c\u5434\u5efa\u56fd\uff0c\u5e74\u53f7\u9ec4\u9f99\u3002| |\u4e8c\u4e09\u56db\u5e74\uff0c\u8bf8\u845b\u4eae\u7b2c\u516d\u6b21\u5317\u4f10\u5931\u8d25\uff0c\u661f\u843d\u4e94\u4e08\u539f\u3002| |\u4e8c\u4e09\u4e5d\u5e74\uff0c\u66f9\u777f\u4ea1\uff0c\u66f9\u82b3\u7ee7\u4f4d\u3002| |\u4e8c\u4e94\u4e8c\u5e74\uff0c\u5b59\u6743\u4ea1\uff0c\u5b59\u4eae\u7ee7\u4f4d\u3002| |\u4e8c\u4e94\u56db\u5e74\uff0c\u53f8\u9a6c\u5e08\u5e9f\u66f9\u82b3\uff0c\u7acb\u66f9\u9ae6\u3002| |\u4e8c\u4e94\u516b\u5e74\uff0c\u5b59\u4eae\u88ab\u5e9f\uff0c\u5b59\u4f11\u4e3a\u5e1d\u3002| |\u4e8c\u516d\u3007\u5e74\uff0c\u66f9\u9ae6\u88ab\u523a\uff0c\u66f9\u5942\u7ee7\u4f4d\u3002| |\u4e8c\u516d\u4e09\u5e74\uff0c\u53f8\u9a6c\u662d\u4e09\u8def\u4f10\u8700\uff0c\u5218\u7985\u964d\u9b4f\u3002\u8700\u56fd\u4ea1\u3002| |\u4e8c\u516d\u56db\u5e74\uff0c\u53f8\u9a6c\u662d\u79f0\u664b\u738b\u3002\u5b59\u4f11\u4ea1\uff0c\u5b59\u7693\u7ee7\u4f4d\u3002| |\u4e8c\u516d\u4e94\u5e74\uff0c\u53f8\u9a6c\u708e\u5e9f\u66f9\u5942\uff0c\u81ea\u79f0\u664b\u6b66\u5e1d\uff0c\u5efa\u7acb\u897f\u664b\uff0c\u5e74\u53f7\u6cf0\u59cb\u3002\u9b4f\u56fd\u4ea1\u3002| |\u4e8c\u516b\u3007\u5e74\uff0c\u5b59\u7693\u964d\u664b\uff0c\u5434\u56fd\u4ea1\u3002\u4e09\u56fd\u65f6\u4ee3\u5ba3\u544a\u7ed3\u675f\u3002| | | | | |\u606d\u559c\u901a\u5173\uff01| |\u661f\u706b\u6e38\u620f\u8363\u8a89\u51fa\u54c1\uff01";
        // There is one row for each index from 0 to 18. Every row holds a single value except row
        // 17, which holds six, so frameCounts[i][1] and beyond exist only for i == 17.
        frameCounts = (new int[][]{
            {
                8246
            }, {
                6446
            }, {
                6267
            }, {
                7265
            }, {
                6586
            }, {
                5865
            }, {
                3581
            }, {
                10058
            }, {
                9111
            }, {
                2989
            }, {
                9071
            }, {
                22331
            }, {
                1322
            }, {
                10247
            }, {
                5389
            }, {
                4227
            }, {
                18677
            }, {
                1857, 689, 1175, 869, 359, 197
            }, {
                418
            }
        });
        // Four groups of four-short entries. The second value is only ever 0 or 2 across every
        // group, and the x value can be negative, as with -3 in group 0.
        tiles = new short[][][]{
            {
                {
                    4, 0, 87, 180
                }, {
                    4, 2, 121, 180
                }, {
                    5, 2, 151, 198
                }, {
                    6, 0, 0, 116
                }, {
                    5, 2, 181, 198
                }, {
                    6, 2, 208, 115
                }, {
                    5, 0, 57, 198
                }, {
                    5, 2, 211, 198
                }, {
                    5, 0, -3, 198
                }, {
                    5, 0, 27, 198
                }, {
                    2, 2, 208, 152
                }, {
                    2, 0, 0, 152
                }, {
                    6, 2, 208, 75
                }, {
                    6, 2, 208, 35
                }, {
                    0, 2, 208, 0
                }, {
                    6, 0, 0, 76
                }, {
                    6, 0, 0, 36
                }, {
                    0, 0, 0, 0
                }, {
                    1, 2, 144, 0
                }, {
                    1, 0, 64, 0
                }
            }, {
                {
                    3, 0, 25, 60
                }, {
                    3, 2, 183, 60
                }, {
                    7, 0, 11, 72
                }, {
                    8, 0, 75, 107
                }, {
                    9, 0, 101, 147
                }
            }, {
                {
                    11, 0, 48, 168
                }, {
                    10, 0, 74, 130
                }, {
                    3, 0, 24, 56
                }, {
                    3, 2, 184, 56
                }
            }, {
                {
                    20, 0, 153, 37
                }, {
                    22, 0, 152, 62
                }, {
                    24, 0, 120, 32
                }, {
                    26, 0, 120, 54
                }, {
                    56, 0, 119, 144
                }, {
                    28, 0, 120, 77
                }, {
                    30, 0, 149, 82
                }, {
                    32, 0, 149, 103
                }, {
                    34, 0, 118, 98
                }, {
                    36, 0, 147, 130
                }, {
                    38, 0, 84, 104
                }, {
                    40, 0, 85, 43
                }, {
                    42, 0, 84, 62
                }, {
                    46, 0, 84, 83
                }, {
                    50, 0, 52, 34
                }, {
                    52, 0, 52, 57
                }, {
                    44, 0, 51, 77
                }, {
                    54, 0, 52, 100
                }, {
                    48, 0, 85, 121
                }, {
                    60, 0, 52, 148
                }, {
                    62, 0, 85, 140
                }, {
                    64, 0, 119, 122
                }, {
                    58, 0, 56, 123
                }
            }
        };
        // Ten rows of length 2 to 5. The first four rows are identical to the first four rows of
        // enemySlots.
        animFrames = (new byte[][]{
            {
                89, 88
            }, {
                67, 66
            }, {
                72, 71
            }, {
                72, 70
            }, {
                69, 72, 73, 68
            }, {
                69, 72, 75, 74
            }, {
                69, 72, 77, 76
            }, {
                72, 68, 76, 79, 78
            }, {
                69, 72, 82, 81, 80
            }, {
                85, 84, 83
            }
        });
        // Six rows. Rows 0 to 3 repeat animFrames rows 0 to 3 exactly, while rows 4 and 5 differ
        // from that table.
        enemySlots = (new byte[][]{
            {
                89, 88
            }, {
                67, 66
            }, {
                72, 71
            }, {
                72, 70
            }, {
                69, 72, 82
            }, {
                72, 68, 76, 87, 86
            }
        });
        // Two groups. In each, the first two entries share the leading value 12 and the same
        // position, and differ only in the second value, 2 versus 0.
        bossLayouts = (new short[][][]{
            {
                {
                    12, 2, 43, 175
                }, {
                    12, 0, 43, 175
                }, {
                    17, 0, 9, 159
                }, {
                    15, 0, 65, 180
                }, {
                    16, 0, 65, 196
                }
            }, {
                {
                    12, 2, 153, 1
                }, {
                    12, 0, 153, 1
                }, {
                    14, 0, 55, 4
                }
            }
        });
        // Eleven groups, the same count as frames. Groups 0 and 5 are zero-length arrays rather
        // than null, so a loop over them runs zero times and reading .length needs no null check.
        // Within a filled group, x usually advances by 32 per entry while y moves by 19. For
        // example, group 1 has x 1, 33, 65, 97 and y 43, 24, 5, -14, so y can go negative.
        spriteLayouts = (new short[][][]{
            new short[0][], {
                {
                    2, 0, 1, 43
                }, {
                    2, 0, 33, 24
                }, {
                    2, 0, 65, 5
                }, {
                    2, 0, 97, -14
                }
            }, {
                {
                    2, 0, 1, 128
                }, {
                    2, 0, 33, 109
                }, {
                    2, 0, 65, 90
                }, {
                    2, 0, 97, 71
                }, {
                    2, 0, 129, 52
                }, {
                    2, 0, 161, 33
                }, {
                    2, 0, 193, 14
                }
            }, {
                {
                    2, 0, 1, 236
                }, {
                    2, 0, 33, 217
                }, {
                    2, 0, 65, 198
                }, {
                    2, 0, 97, 179
                }, {
                    2, 0, 129, 160
                }, {
                    2, 0, 161, 141
                }, {
                    2, 0, 193, 122
                }
            }, {
                {
                    0, 1, 144, 89
                }, {
                    3, 0, 144, 57
                }, {
                    3, 0, 112, 76
                }, {
                    1, 0, 112, 87
                }, {
                    1, 0, 144, 74
                }
            }, new short[0][], {
                {
                    0, 1, 33, 134
                }, {
                    3, 0, 33, 102
                }, {
                    3, 0, 1, 121
                }, {
                    1, 0, 1, 132
                }, {
                    1, 0, 33, 119
                }, {
                    3, 0, 65, 83
                }, {
                    3, 0, 97, 64
                }, {
                    3, 0, 129, 45
                }, {
                    3, 0, 161, 26
                }, {
                    3, 0, 193, 7
                }, {
                    0, 0, 65, 106
                }, {
                    0, 0, 97, 93
                }, {
                    0, 0, 129, 80
                }, {
                    0, 0, 161, 67
                }, {
                    0, 0, 193, 54
                }
            }, {
                {
                    2, 0, 176, 39
                }, {
                    2, 0, 144, 58
                }, {
                    2, 0, 112, 77
                }, {
                    2, 0, 80, 96
                }, {
                    2, 0, 48, 115
                }, {
                    2, 0, 16, 134
                }, {
                    2, 0, -16, 153
                }, {
                    1, 0, 176, 86
                }, {
                    1, 0, 144, 99
                }, {
                    1, 0, 112, 112
                }, {
                    1, 0, 80, 125
                }, {
                    1, 0, 48, 138
                }, {
                    1, 0, 16, 151
                }, {
                    1, 0, -16, 164
                }
            }, {
                {
                    2, 0, 181, 26
                }, {
                    2, 0, 149, 45
                }, {
                    2, 0, 117, 64
                }, {
                    2, 0, 85, 83
                }, {
                    2, 0, 53, 102
                }, {
                    2, 0, 21, 121
                }, {
                    2, 0, -11, 140
                }, {
                    1, 0, 181, 73
                }, {
                    1, 0, 149, 86
                }, {
                    1, 0, 117, 99
                }, {
                    1, 0, 85, 112
                }, {
                    1, 0, 53, 125
                }, {
                    1, 0, 21, 138
                }, {
                    1, 0, -11, 151
                }
            }, {
                {
                    2, 0, 181, -28
                }, {
                    2, 0, 149, -9
                }, {
                    2, 0, 117, 10
                }, {
                    2, 0, 85, 29
                }, {
                    2, 0, 53, 48
                }, {
                    2, 0, 21, 67
                }, {
                    2, 0, -11, 86
                }, {
                    1, 0, 181, 125
                }, {
                    1, 0, 149, 138
                }, {
                    1, 0, 117, 151
                }, {
                    1, 0, 85, 164
                }, {
                    1, 0, 53, 177
                }, {
                    1, 0, 21, 190
                }, {
                    1, 0, -11, 203
                }
            }, {
                {
                    2, 0, 149, -56
                }, {
                    2, 0, 117, -37
                }, {
                    2, 0, 85, -18
                }, {
                    2, 0, 53, 1
                }, {
                    2, 0, 21, 20
                }, {
                    2, 0, -11, 39
                }, {
                    1, 0, 181, 165
                }, {
                    1, 0, 149, 178
                }, {
                    1, 0, 117, 191
                }, {
                    1, 0, 85, 204
                }, {
                    1, 0, 53, 217
                }, {
                    1, 0, 21, 230
                }, {
                    1, 0, -11, 243
                }
            }
        });
        // Eleven groups of five-int rows, and the fifth value is always either 0 or 16777215
        // (0xFFFFFF). In group 1 each rectangle starts where the previous one ends: 0 + 33 = 33
        // and 33 + 32 = 65. That group's heights 43 and 24 equal the y values 43 and 24 in
        // spriteLayouts group 1.
        frames = new int[][][]{
            {
                {
                    0, 0, 208, 208, 0
                }
            }, {
                {
                    0, 0, 33, 43, 0
                }, {
                    33, 0, 32, 24, 0
                }, {
                    65, 0, 32, 4, 0
                }
            }, {
                {
                    0, 0, 33, 128, 0
                }, {
                    33, 0, 32, 109, 0
                }, {
                    65, 0, 32, 90, 0
                }, {
                    97, 0, 32, 71, 0
                }, {
                    129, 0, 32, 52, 0
                }, {
                    161, 0, 32, 33, 0
                }, {
                    193, 0, 32, 33, 0
                }
            }, {
                {
                    0, 0, 65, 208, 0
                }, {
                    65, 0, 32, 198, 0
                }, {
                    97, 0, 32, 179, 0
                }, {
                    129, 0, 32, 161, 0
                }, {
                    161, 0, 32, 141, 0
                }, {
                    193, 0, 32, 122, 0
                }
            }, {
                {
                    0, 0, 208, 208, 0
                }
            }, {
                {
                    0, 0, 208, 208, 16777215
                }
            }, {
                {
                    0, 0, 208, 208, 0
                }, {
                    129, 47, 64, 33, 16777215
                }, {
                    96, 84, 34, 10, 16777215
                }, {
                    192, 31, 16, 25, 16777215
                }
            }, {
                {
                    0, 0, 16, 153, 0
                }, {
                    16, 0, 32, 134, 0
                }, {
                    48, 0, 32, 115, 0
                }, {
                    80, 0, 32, 96, 0
                }, {
                    112, 0, 32, 77, 0
                }, {
                    144, 0, 32, 58, 0
                }, {
                    176, 0, 32, 39, 0
                }, {
                    0, 179, 16, 100, 0
                }, {
                    16, 166, 32, 100, 0
                }, {
                    48, 153, 32, 100, 0
                }, {
                    80, 140, 32, 100, 0
                }, {
                    112, 127, 32, 100, 0
                }, {
                    144, 114, 32, 100, 0
                }, {
                    176, 101, 32, 200, 0
                }
            }, {
                {
                    0, -13, 22, 153, 0
                }, {
                    16, -13, 38, 134, 0
                }, {
                    48, -13, 38, 115, 0
                }, {
                    80, -13, 38, 96, 0
                }, {
                    112, -13, 38, 77, 0
                }, {
                    144, -13, 38, 58, 0
                }, {
                    176, -13, 38, 39, 0
                }, {
                    0, 166, 18, 100, 0
                }, {
                    16, 153, 32, 100, 0
                }, {
                    48, 140, 32, 100, 0
                }, {
                    80, 127, 32, 100, 0
                }, {
                    112, 114, 32, 100, 0
                }, {
                    144, 101, 32, 120, 0
                }, {
                    176, 88, 32, 220, 0
                }
            }, {
                {
                    0, 0, 21, 86, 0
                }, {
                    21, 0, 32, 67, 0
                }, {
                    53, 0, 32, 48, 0
                }, {
                    85, 0, 32, 29, 0
                }, {
                    117, 0, 32, 10, 0
                }, {
                    21, 205, 32, 50, 0
                }, {
                    53, 192, 32, 50, 0
                }, {
                    85, 179, 32, 50, 0
                }, {
                    117, 166, 32, 50, 0
                }, {
                    149, 153, 32, 70, 0
                }, {
                    181, 141, 27, 68, 0
                }
            }, {
                {
                    0, 0, 21, 39, 0
                }, {
                    21, 0, 32, 20, 0
                }, {
                    53, 0, 32, 1, 0
                }, {
                    117, 206, 132, 32, 0
                }, {
                    149, 193, 32, 32, 0
                }, {
                    181, 181, 32, 32, 0
                }
            }
        };
        // Two rows of length 8 and 12. The first row ends with five zeros, and the second holds 8
        // five times in a row.
        animFrames2 = (new byte[][]{
            {
                1, 2, 3, 0, 0, 0, 0, 0
            }, {
                0, 4, 5, 6, 7, 8, 8, 8, 8, 8, 
                9, 10
            }
        });
        // Five entries, while rankNames below has six.
        bonusLabels = (new String[]{
            "\u751f\u547d+100", "\u751f\u547d+200", "\u751f\u547d+300", "\u751f\u547d+400|\u5916\u529f+20", "\u751f\u547d+500|\u5916\u529f+40|\u5185\u529f+10"
        });
        rankNames = (new String[]{
            "\u5175\u5352", "\u5f3a\u8005", "\u504f\u5c06", "\u731b\u5c06", "\u5927\u5c06\u519b", "\u65e0\u654c\u9f99\u864e\u5c06"
        });
        // Four deltas: -2 and 2, then two zeros.
        moveDeltas = (new byte[]{
            -2, 2, 0, 0
        });
        dialogLines = (new String[]{
            "\u5730\u516c\u5c06\u519b\u5f20\u5b9d\u5728\u6b64\uff01", "\u65e0\u9053\u4e4b\u4eba\u5b89\u6562\u79f0\u5c06\u519b", "\u543e\u4e43\u4eba\u516c\u5c06\u519b\u5f20\u6881\u662f\u4e5f", "\u82cd\u5929\u5df2\u6b7b\uff0c\u9ec4\u5929\u5f53\u7acb\uff01", "\u7978\u5bb3\u767e\u59d3\u8005\uff0c\u53d7\u6b7b\uff01", "\u671d\u5ef7\u660f\u5eb8\u767e\u59d3\u96be\u5b89\uff0c", "\u4e71\u81e3\u8d3c\u5b50\uff0c\u7adf\u6562\u9020\u53cd\uff01", "\u9006\u8d3c\uff01\u4eba\u4eba\u5f97\u4ee5\u8bdb\u4e4b\uff01", "\u543e\u4e43\u534e\u96c4\u662f\u4e5f\uff0c", "\u4e3a\u864e\u4f5c\u4f25\uff0c\u52c7\u731b\u53c8\u505a\u4f55\u7528\uff1f", 
            "\u9006\u8d3c\uff01\u4f55\u4e0d\u901f\u6765\u53d7\u6b7b\uff01", "\u80dc\u8d1f\u672a\u51b3\uff0c\u5c0f\u513f\u4f11\u5f97\u56a3\u5f20\uff01", "\u706d\u56fd\u5f11\u541b\u4e4b\u5f92\uff01\u6b7b\u6709\u4f59\u8f9c\uff01", "\u82f1\u96c4\u7559\u624b\uff01\u540c\u4e3a\u6c49\u81e3\u2026\u2026", "\u543e\u4ea6\u4e0d\u5fcd\u89c2\u8881\u672f\u4e4b\u6240\u4e3a\u2026\u2026", "\u6c5d\u4f55\u4e0d\u5f03\u4e4b\uff1f", "\u672f\u4e43\u65e0\u9053\u4e4b\u4eba\uff0c", "\u543e\u6b32\u5f03\u4e4b\u4e45\u77e3\u2026\u2026", "\u672f\u660f\u5eb8\u65e0\u80fd\uff0c\u80cc\u4e49\u53db\u9053\u2026\u2026", "\u8881\u672f\u4e4b\u4eba\u4e0d\u5f97\u4ee5\u9760\uff0c", 
            "\u4f17\u4eba\u5404\u81ea\u6563\u53bb\u5427\u3002", "\u4e0d\u9053\u4e4b\u4eba\uff0c\u6b7b\u6709\u4f59\u516e\u3002", "\u6b66\u58eb\u4f55\u5728\uff1f\u6b66\u58eb\u4f55\u5728\uff1f", "\u65e0\u9053\u4e4b\u4eba!", "\u5404\u5c06\u519b\u5df2\u5f03\u6c5d\u6295\u4ed6\u4e3b\u77e3\uff01", "\u6c5d\u4e3a\u4f55\u4eba\uff1f", "\u53d6\u4f60\u9996\u7ea7\u4e4b\u4eba\u662f\u4e5f\uff01", "\u5978\u8d3c\u901f\u901f\u53d7\u6b7b\uff01", "\u80cc\u4fe1\u5f03\u4e49\uff0c\u5931\u9053\u5be1\u52a9\uff0c", 
            "\u53ef\u60b2\uff0c\u53ef\u60b2\u2026\u2026", "\u65b0\u91ce\u57ce\u4e2d\u5df2\u5c3d\u662f\u5927\u706b\u3002", "\u767e\u59d3\u65e9\u5df2\u79bb\u5f00\u3002", "\u543e\u4ea6\u8d70\u4e3a\u4e0a\u7b56\uff01", "\u51b3\u4e00\u6b7b\u6218\uff01", "\u543e\u6b63\u6709\u6b64\u610f\uff01", "\u66f9\u64cd\u2026\u2026", "\u5929\u4e0b\u5174\u4ea1\uff0c\u53ef\u601c\u767e\u59d3\u2026\u2026", "\u4eca\u65e5\u5f97\u8131\uff0c\u6765\u65e5\u5fc5\u62a5\u6b64\u4ec7\uff01", "\u89c2\u6c5d\u975e\u7b49\u95f2\u4e4b\u8f88\uff01", 
            "\u4f55\u4e0d\u65e9\u964d\u662f\u4e3a\u4e0a\u7b56\uff1f", "\u543e\u4e3a\u5929\u4e0b\u767e\u59d3\u800c\u6218\uff01", "\u5c82\u80fd\u964d\u4e8e\u5c14\u7b49\u65e0\u9053\u4e4b\u5e08\uff01", "\u4f55\u4eba\u6562\u5982\u6b64\u72c2\u5984\uff1f", "\u591a\u8bf4\u65e0\u76ca\uff01", "\u5218\u5907\u5e10\u4e0b\u7adf\u6709\u6b64\u731b\u5c06\uff01", "\u66f9\u8d3c\u7eb3\u547d\u6765\uff01", "\u9000\u5175\uff01\u9000\u5175\uff01", "\u5b64\u4e4b\u5931\u7b56\u77e3\uff01", "\u6068\u672a\u62e9\u660e\u4e3b\u800c\u4e8b\u2026\u2026", 
            "\u53db\u5f92\u53d7\u6b7b\uff01", "\u6094\u54c9\u6094\u54c9\uff01\u4e2d\u5b54\u660e\u4e4b\u8ba1\u77e3\uff01", "\u6b64\u4e43\u5929\u610f\uff01", "\u5929\u610f\uff1f\u5b64\u9a70\u4e8e\u7586\u573a\u4e45\u77e3\uff0c", "\u5c1a\u4e0d\u77e5\u5929\u610f\u4e3a\u4f55\u7269\uff01", "\u6b64\u4e00\u6218\uff0c", "\u543e\u4e43\u9b4f\u4e4b\u5927\u5c06\u5f20\u90c3\u662f\u4e5f\uff01", "\u543e\u4e43\u9b4f\u4e4b\u5927\u5c06\u5f90\u6643\u662f\u4e5f\uff01", "\u8857\u4ead\u4e43\u543e\u52bf\u5728\u5fc5\u5f97\u4e4b\u5730\uff01", "\u6b7b\u5b88\u8857\u4ead\uff01\u5f85\u5927\u519b\u8d76\u6765\uff0c", 
            "\u8d25\u9b4f\u4e4b\u52bf\u5373\u53ef\u5b9a\u77e3\uff01", "\u6740\u7236\u4e4b\u4ec7\uff0c\u4e0d\u5171\u6234\u5929\uff01", "\u5929\u547d\u2026\u2026", "\u66f9\u8d3c\uff01\u8fd8\u6709\u4f55\u8a00\uff1f", "\u83b7\u7f6a\u4e8e\u5929\uff0c\u5b89\u53ef\u6551\u4e4e\uff1f", "\u5b64\u867d\u6709\u529f\u5fb7\u53ca\u6c11", "\u5374\u5fd7\u5728\u79f0\u9738\u5929\u4e0b\uff01", "\u5b64\u5f53\u505a\u4e00\u56de\u9006\u5929\u4e4b\u4eba\uff0c", "\u5b64\u5929\u547d\u5df2\u5c3d\u54c9\uff1f", "\u9738\u4e1a\u672a\u6210\uff0c\u5fc3\u6709\u4e0d\u7518\uff01", 
            "\u987a\u6c11\u610f\u8005\u5f97\u6c11\u5fc3\uff0c", "\u5f97\u6c11\u5fc3\u8005\u5f97\u5929\u4e0b\u3002", "\u554a\u554a\u554a\u554a\uff01\uff01", "\u5c06\u519b\u9976\u547d\uff01", "\u8c01\u4eba\u53ef\u8ba8\u9006\u8d3c\uff1f\u543e\u5fc5\u91cd\u8d4f\uff01", "\u6740\u554a\uff01\uff01\uff01", "\u543e\u53f8\u9a6c\u4ef2\u8fbe\u5c82\u80fd\u8d25\u8036\uff1f", "\u6765\u8005\u4f55\u4eba\uff1f", "\u4e71\u4e16\u81f3\u77e3\uff01", "\u4f55\u4eba\u6562\u6765\u51b3\u6218\uff01", "\u6562\u51fa\u6b64\u72c2\u5984\u4e4b\u8bed\uff1f", 
            "\u5b64\u4e4b\u5927\u4e1a\u96be\u6210\u77e3\u2026\u2026", "\u53d7\u6b7b\u5427\uff01"
        });
        // 73 entries, indices 0 to 72. Entry 1 is a lone '|', and several other entries also
        // contain '|'.
        labels = (new String[]{
            " ", "|", "\u300a", "\u300b", "\u653b\u51fb\u7b26 ", "\u91cd\u51fb\u7b26 ", "\u9752\u9f99\u4e4b\u4e66", "\u6731\u96c0\u4e4b\u4e66", "\u653b\u51fb\u4e4b\u4e66", "\u91cd\u51fb\u4e4b\u4e66", 
            "\u751f\u547d\u4e4b\u4e66", "\u589e\u52a0\u89d2\u8272", "\u653b\u51fb\u529b\uff0c", "\u91cd\u51fb\u7387\uff0c", "\u751f\u547d\u529b\uff0c", "\u6570\u91cf\u8d8a\u591a\u6548\u679c\u8d8a\u597d\u3002|", "\u7b49\u7ea7\u8d8a\u9ad8\u6548\u679c\u8d8a\u597d\u3002|", "\u83b7\u5f97", "\u5df2\u6709", "/", 
            "\u518c\u3002", "\u5df2\u6536\u96c6", "\u4e2a", "\u9876\u7ea7\u795e\u5668\u5fc5\u5907\u4e4b\u7269\u3002", "\u96c6\u6ee1", "\u957f\u5742\u6551\u4e3b", "\u8d64\u58c1\u4e4b\u6218", "\uff0c\u5168\u6b66\u5c06\u51fb\u7834\u5427\uff01", "\u9876\u7ea7\u6b66\u5668\u5df2\u83b7\u5f97\uff01", "\u5df2\u8fbe\u5230\u6700\u9ad8\u7ea7\uff01", 
            "\u7ecf\u9a8c\u503c\u4e0d\u8db3\uff01", "\u6e38\u620f\u4fdd\u5b58\u6210\u529f\uff01", "\u5f00\u542f\u6218\u5f79 ", "\u672a\u5f00\u542f\u6218\u5f79\uff01", "\u672a\u89e3\u9501\u6a21\u5f0f\uff01", "\u5347\u7ea7\u6210\u529f", "\u7b49\u7ea7", "\u4fdd\u7559\uff01", "\u5df2\u62e5\u6709\u66f4\u9ad8\u7b49\u7ea7\u7269\u54c1\u3002", "\uff12\uff14\uff16\uff18\u952e\u63a7\u5236\u79fb\u52a8\uff01", 
            "\uff15\u952e\u653b\u51fb\uff01", "\u7834\u654c\u6210\u529f\uff01|\u4ece\u53f3\u4e0b\u8def\u53e3\u8fdb\u5165\u4e0b\u4e00\u533a\u57df\uff01", "\u6309\uff17\u952e\u6216\u53f3\u8f6f\u952e\u8fdb\u5165\u5347\u7ea7\u754c\u9762\uff01", "\u6309\uff15\u952e\u628a\u7ecf\u9a8c\u5206\u914d\u5230\u5c5e\u6027\u4e0a\u8fdb\u884c\u5347\u7ea7\uff01", "\u6012\u6c14\u6ee1\uff01|\u6309\uff19\u952e\u91ca\u653e\u65e0\u53cc\u653b\u51fb\uff01", "\u5f53\u524d", "\uff0c", "\uff1a", "20", "\u6b7b\u6597\u6a21\u5f0f \u6210\u529f\u5f00\u542f\uff01|\u4e3b\u83dc\u5355\u4e2d\u53ef\u4ee5\u9009\u62e9\uff01", "\u83b7\u5f97\u9876\u7ea7\u6b66\u5668\uff01", 
            "\u6b66\u5668", "3\u952e\u84c4\u529b\u51fb\uff0c\u7a7f\u63d2\u5728\u666e\u901a\u653b\u51fb\u4e2d\u4f7f\u7528\uff01", "\u89d2\u8272\u5934\u50cf\u5de6\u4fa7\u7684\u8272\u6761\u663e\u793a\u5df2\u83b7\u5f97\u7684\u7ecf\u9a8c\u3002", "\u8be5\u7269\u54c1\u53ef\u4ee5\u65e0\u9650\u91cd\u590d\u53d6\u5f97\uff01", "\u653b\u51fb+5", "\u91cd\u51fb+1%", "\u5168\u90e8\u6536\u96c6\u53ef\u83b7\u7ec8\u6781\u6b66\u5668\uff01", "\u6536\u96c6\u5168\u6ee1\uff01", "\u5168\u6b66\u5c06\u51fb\u7834\uff01|\u5373\u53ef\u83b7\u5f97\u7ec8\u6781\u6b66\u5668\uff01", "\u751f\u547d+100", 
            "\u751f\u547d+200", "\u751f\u547d+300", "\u751f\u547d+400|\u653b\u51fb+20", "\u751f\u547d+500|\u653b\u51fb+40|\u91cd\u51fb+10%", "\u84c4\u529b\u62db\u5f0f\u53d1\u52a8\u6210\u529f\uff01|5\u952e\u4e0e3\u952e\u642d\u914d\u8fd8\u53ef\u4ee5\u53d1\u52a8\u66f4\u591a\u62db\u5f0f\uff01", "\u63091\u952e\u53ef\u4ee5\u67e5\u770b\u672c\u5173\u5730\u56fe\uff01", "\u654c\u5c06\u5f20\u6881\u5c31\u5728\u4e0b\u4e00\u5730\u533a\uff01", "\u653b\u51fb+", "\u91cd\u51fb+", 
            "\u751f\u547d+", "\u8981\u83b7\u5f97\u9876\u7ea7\u6b66\u5668\u5fc5\u5148\u96c6\u6ee1\u9752\u9f99\u4e4b\u4e66,\u653b\u51fb+1000 \u91cd\u51fb+10%\u751f\u547d+1000", "\u8981\u83b7\u5f97\u9876\u7ea7\u6b66\u5668\u5fc5\u5148\u96c6\u6ee1\u6731\u96c0\u4e4b\u4e66,\u653b\u51fb+1200 \u91cd\u51fb+15%\u751f\u547d+700"
        });
        // Rows vary in length. Non-negative bytes stay within 0 to 72, exactly the index range of
        // the 73-entry labels array, while the negative bytes -127, -126, -125 and -124 fall
        // outside it. A byte tops out at 127, so no larger value can be stored here.
        scriptCodes = (new byte[][]{
            {
                4, 11, 12, 21, 47, -127, 22, 68, -125
            }, {
                5, 11, 13, 21, 47, -127, 22, 69, -125
            }, {
                17, 47, 2, 6, 3, 46, 1, 57, 1, 18, 
                -127, 19, 48, 20
            }, {
                17, 47, 2, 7, 3, 46, 1, 57, 1, 18, 
                -127, 19, 48, 20
            }, {
                17, 23
            }, {
                24, 6, 46, 25, 27
            }, {
                24, 7, 46, 26, 27
            }, {
                28
            }, {
                10, 11, 14, 16, 36, 47, -127, 70, -125
            }, {
                8, 11, 12, 16, 36, 47, -127, 68, -125
            }, {
                9, 11, 13, 16, 36, 47, -127, 69, -125
            }, {
                30
            }, {
                29
            }, {
                4, 0, 11, 12, 21, 47, -127, 22
            }, {
                39
            }, {
                40
            }, {
                41
            }, {
                42
            }, {
                43
            }, {
                44
            }, {
                32, -124
            }, {
                49
            }, {
                31
            }, {
                14, 36, -127, 1, 35
            }, {
                12, 36, -127, 1, 35
            }, {
                13, 36, -127, 1, 35
            }, {
                51, 36, -127, 1, 35
            }, {
                14, 36, -127, 1, 29
            }, {
                12, 36, -127, 1, 29
            }, {
                13, 36, -127, 1, 29
            }, {
                50
            }, {
                17, 36, -127, 2, 8, 3, 1, 68, -125, 37
            }, {
                17, 36, -127, 2, 8, 3, 1, 38
            }, {
                17, 36, -127, 2, 9, 3, 1, 69, -125, 37
            }, {
                17, 36, -127, 2, 9, 3, 1, 38
            }, {
                17, 36, -127, 2, 10, 3, 1, 70, -125, 37
            }, {
                17, 36, -127, 2, 10, 3, 1, 38
            }, {
                52
            }, {
                53
            }, {
                17, 4, 55, 1, 54
            }, {
                17, 5, 56, 1, 54
            }, {
                58, -126, 46, 59
            }, {
                60
            }, {
                61
            }, {
                62
            }, {
                63
            }, {
                64
            }, {
                65
            }, {
                66
            }, {
                67
            }, {
                57, 1, 18, -127, 19, 48, 20
            }, {
                57, 1, 18, -127, 19, 48, 20
            }, {
                33
            }, {
                34
            }, {
                71
            }, {
                72
            }
        });
        // Four entries.
        rageTexts = (new String[]{
            "\u547d+500", "\u547d+1000", "\u547d+9999", "\u6012+1000"
        });
        // Four groups of four-short entries. The first group holds a single entry whose x value is
        // -1.
        enemyLayouts = new short[][][]{
            {
                {
                    11, 0, -1, 4
                }
            }, {
                {
                    8, 0, 85, 4
                }, {
                    14, 0, 0, 48
                }, {
                    13, 0, 19, 22
                }, {
                    3, 0, 94, 143
                }
            }, {
                {
                    8, 0, 85, 4
                }, {
                    5, 0, 14, 163
                }, {
                    9, 0, 47, 165
                }, {
                    10, 0, 0, 48
                }, {
                    12, 0, 40, 21
                }, {
                    15, 0, 56, 97
                }, {
                    7, 0, 94, 143
                }, {
                    16, 0, 57, 60
                }
            }, {
                {
                    4, 0, 60, 24
                }, {
                    2, 0, 112, 24
                }, {
                    0, 0, 54, 176
                }, {
                    1, 0, 108, 182
                }, {
                    6, 0, 98, 122
                }
            }
        };
        // Together with tileHeight this gives 16 by 16 cells.
        cellWidth = 16;
        tileHeight = 16;
        // Sixteen pairs whose components are only ever 0 or -1.
        offsets = (new byte[][]{
            {
                0, 0
            }, {
                0, -1
            }, {
                -1, 0
            }, {
                -1, -1
            }, {
                0, 0
            }, {
                0, -1
            }, {
                -1, 0
            }, {
                -1, -1
            }, {
                -1, 0
            }, {
                -1, -1
            }, 
            {
                0, 0
            }, {
                0, -1
            }, {
                -1, 0
            }, {
                -1, -1
            }, {
                0, 0
            }, {
                0, -1
            }
        });
        // DirectGraphics transforms: plain rotations, then the same rotations with horizontal flip (0x2000)
        rotations = (new int[]{
            0, directGraphics.ROTATE_90, directGraphics.ROTATE_180, directGraphics.ROTATE_270, 0x2000, 0x2000 | directGraphics.ROTATE_90, 0x2000 | directGraphics.ROTATE_180, 0x2000 | directGraphics.ROTATE_270
        });
        // ROTATE_90, ROTATE_180 and ROTATE_270 are static constants of DirectGraphics. Reading
        // them through the directGraphics field works even though that field is still null here,
        // because Java resolves a static member from the declared type and never dereferences the
        // reference. flips holds the same eight values as rotations in a different order; only
        // index 0, the untransformed case, is the same in both.
        flips = (new int[]{
            0, 0x2000 | directGraphics.ROTATE_180, 0x2000, directGraphics.ROTATE_180, 0x2000 | directGraphics.ROTATE_270, directGraphics.ROTATE_90, directGraphics.ROTATE_270, 0x2000 | directGraphics.ROTATE_90
        });
        // Anchors per transform; the second row mirrors left and right
        anchors = (new int[][]{
            {
                graphics.TOP | graphics.LEFT, graphics.BOTTOM | graphics.LEFT, graphics.TOP | graphics.RIGHT, graphics.BOTTOM | graphics.RIGHT, graphics.TOP | graphics.LEFT, graphics.BOTTOM | graphics.LEFT, graphics.TOP | graphics.RIGHT, graphics.BOTTOM | graphics.RIGHT
            }, {
                graphics.TOP | graphics.RIGHT, graphics.BOTTOM | graphics.RIGHT, graphics.TOP | graphics.LEFT, graphics.BOTTOM | graphics.LEFT, graphics.TOP | graphics.RIGHT, graphics.BOTTOM | graphics.RIGHT, graphics.TOP | graphics.LEFT, 
                graphics.BOTTOM | graphics.LEFT
            }
        });
        // These three anchors all share BOTTOM and differ only in horizontal alignment, so indices
        // 0, 1 and 2 give left, centred and right. Like the anchors table above, they are static
        // Graphics constants read through the graphics field while it is still null.
        anchorAlign = (new int[]{
            graphics.BOTTOM | graphics.LEFT, graphics.BOTTOM | graphics.HCENTER, graphics.BOTTOM | graphics.RIGHT
        });
        // Only buffer is created in this constructor; backBuffer stays null.
        backBuffer = null;
        startTime = 0L;
        // Starts at 8, against 160 for frameDelay2.
        frameDelay = 8;
        score = 0;
        hitCount = 0;
        // Runs before midlet and state are assigned, so both are still null while allocateImages
        // executes. width, height and buffer also still hold 0, 0 and null at this point.
        allocateImages();
        setFullScreenMode(true);
        this.midlet = midlet;
        // Passes this out before the constructor has finished. midlet is already set, but width,
        // height, centerX, baseY and buffer still hold their defaults, so GameState's constructor
        // sees zeros and a null buffer if it reads them.
        state = new GameState(this);
        // The screen geometry is copied from state, so these four assignments must stay after
        // GameState is created. Placed earlier, they would all remain 0.
        width = state.screenWidth;
        height = state.screenHeight;
        centerX = state.centerX;
        baseY = state.baseY;
        // Needs the width and height assigned just above. Image.createImage(int, int) throws
        // IllegalArgumentException when either size is zero or negative, so state must report a
        // positive screen size. The image it returns is mutable and can be drawn into.
        buffer = Image.createImage(width, height);
        // Kept last so that every field, including state and buffer, is assigned before it is
        // called.
        startThread();
    }
}
