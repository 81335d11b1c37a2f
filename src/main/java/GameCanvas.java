/*
 * Runs the game loop on its own thread, turns key events into small action codes for GameState,
 * and draws every screen into an off-screen image that paint copies to the display. The
 * constructor fills constant lookup tables, creates the GameState with this canvas, copies the
 * screen size from it, allocates the buffer and starts the thread; run then repeats state.update,
 * repaint and serviceRepaints at a fixed frame time. paint loads the buffer's Graphics and
 * DirectGraphics into shared fields and calls state.render; the public draw methods here use those
 * shared fields, so most of them return early while graphics is still null before the first paint.
 * Image packs are read on demand by loadImage and sliced into frame arrays in images, and each
 * room is pre-rendered by drawRoom into backBuffer, which drawFrame copies at the current scroll
 * offset. The ticks array shared through setTicks drives every blink, slide and count-up.
 */
import game.engine.core.GameData;
import game.engine.core.GameState;
import game.engine.core.LevelData;
import game.engine.core.Renderable;
import game.engine.core.TextData;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends FullCanvas so the whole screen can be drawn, and implements Runnable so startThread can
 * run this object's run loop on a new Thread.
 */
public class GameCanvas extends FullCanvas
        implements Renderable, Runnable {

    /**
     * Created in the constructor with this canvas. Besides supplying the data every draw method
     * reads, it is written by some draw code here (result counters, dialog stage and ticks,
     * transition step), so those methods change game state as a side effect of painting.
     */
    GameState state;

    /**
     * The 160 set here is replaced at the top of every run iteration with 60, or with 150 when
     * state.slowdownLevel is at least 1, so only run's values decide the frame time.
     */
    public int frameMillis = 160;

    /**
     * width and height are copied from state.screenWidth and state.screenHeight in the constructor
     * and size the off-screen buffer. drawRoom and drawMap declare locals with the same names,
     * which hide these fields inside those methods.
     */
    public int width;
    public int height;
    /**
     * centerX and baseY are copied from state. centerX is the horizontal centre for most titles
     * and prompts, and baseY is the line around which hints and style-1 dialogs are placed.
     */
    public int centerX;
    public int baseY;

    /**
     * Raw key codes for the softkeys and arrows, which are negative, unlike the KEY_NUM constants
     * of Canvas; keyToAction compares key codes against them by value.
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
     * Blank finals, each assigned once in the constructor, with the values 0 to 4.
     */
    public final byte modeIdle;
    public final byte modeStart;
    public final byte modeGame;
    public final byte modeSettings;
    public final byte modeHelp;
    /**
     * Reassigned from buffer at the start of every paint. The draw methods read these fields, so
     * their output goes to the buffer, and they only work once the first paint has set the fields.
     */
    Graphics graphics;
    DirectGraphics directGraphics;
    Font font;
    /**
     * Two counters read as ticks[screenCounter] and ticks[totalCounter]. setTicks replaces this
     * array with one owned by the caller, after which increments made there show up here without
     * copying.
     */
    int ticks[];
    String loadingText;
    String menuItems[];
    String pauseMenuItems[];
    String stageNames[];
    /**
     * Screen-sized image created once in the constructor; all drawing from paint targets it, and
     * paint then copies it to the display in a single drawImage.
     */
    Image buffer;
    int screenCounter;
    int totalCounter;
    /**
     * One frame array per pack index 0 to 18, filled by loadImage. An entry stays null until its
     * pack is loaded, and packLoaded[i] makes loadImage return at once for a pack already loaded.
     */
    Image images[][];
    boolean packLoaded[];
    GameMIDlet midlet;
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
    /**
     * Read only by loadSpriteSet, which switches on packKinds[index] to choose a row of
     * GameData.frameRects. Pack 17 never reaches loadSpriteSet, because loadImage keeps that
     * pack's PNGs as they are.
     */
    public byte packKinds[];
    /**
     * Number of frames each pack is sliced into: splitImage, buildSprites and loadSpriteSet each
     * allocate images[index] with this length and copy that many rectangles.
     */
    private short packImageCounts[];
    /**
     * One row per facing: the transform XORed into a part's flip, the anchor for single-image
     * elements, and the sign applied to part x offsets. Facing 0 has no flip, TOP|LEFT and -1;
     * facing 1 flips horizontally, anchors TOP|RIGHT and uses +1. So a part with x offset 10 lands
     * at baseX + 10 for facing 0 and at baseX - 10 for facing 1.
     */
    private short facingTransforms[][];
    /**
     * Polled by run at the top of each iteration. Once requestExit sets it, the loop ends after
     * the current frame and GameMIDlet.quit is called.
     */
    public boolean exitRequested;
    /**
     * Created on the first drawTitleScreen call with state.random and kept afterwards, so later
     * title screens keep using the same animation object.
     */
    Animation animation;
    /**
     * Six ring slots for the scrolling menus. Each holds x, y, the per-step x shift for slide
     * direction 1, the per-step y shift used by both directions, and the per-step x shift for
     * direction -1.
     */
    short ringSlots[][];
    private int textColor;
    /**
     * Starts at 4, but drawScene overwrites it with a random index into sceneSprites[3] every 30
     * ticks.
     */
    private int rowCount;
    /**
     * Bar tables hold rows of {color, x, y, width, height}, as drawBar reads them. Each row here
     * is one pixel tall and starts a pixel or two away from the row above, so the four rows
     * together form a bar with slanted ends.
     */
    private int enemyHpBar[][];
    private int hpBar[][];
    private int trailHpBar[][];
    private int chargeBar[][];
    /**
     * Three one-pixel-wide columns, 24 or 25 pixels tall. drawBar draws them with orientation 1,
     * so they fill upward from their bottom edge.
     */
    private int energyBar[][];
    private String stageIntros[];
    /**
     * One row per hero (selectedHero 0 or 1). For each of eight stage slots it gives the
     * stageIntros index to show; both rows agree at slots 0, 1, 5 and 7.
     */
    private byte introIndices[][];
    String characterNames[];
    /**
     * Drawn by drawEnding through drawTextColumns, where each "|" ends the current column, so each
     * "| |" run leaves a blank column between entries.
     */
    private String chronicleText;
    /**
     * For each pack, the byte length of every PNG stored in /data/<pack>.png, in order. loadBytes
     * reads the sum of the row, and loadImages cuts the data at these lengths.
     */
    private int packByteLengths[][];
    /**
     * Sprite lists for pack 10, in the {image, transform, x, y} form of drawSprites. Group 0 is
     * the common backdrop, groups 1 and 2 are the overlays for drawScene variants 1 and 2, and
     * group 3 goes to drawAnimatedSprites.
     */
    short sceneSprites[][][];
    /**
     * Images from pack 10 that drawResultScreen draws in a row, the row chosen by star. The row's
     * length selects the matching spacing in iconOffsets, so every row must hold 2 to 5 entries.
     * gradeIcons is used in result mode 0, titleIcons in mode 1.
     */
    private byte gradeIcons[][];
    private byte titleIcons[][];
    /**
     * Sprite lists for pack 13: group 0 frames the player portrait in both HUDs, and group 1
     * frames the targeted enemy's portrait.
     */
    private short hudFrames[][][];
    /**
     * Fade animation frames. Each frame number taken from fadeSequences picks a group in
     * fadeRects, which is filled first, and a group in fadeSprites, drawn on top from pack 18.
     */
    private short fadeSprites[][][];
    private int fadeRects[][][];
    private byte fadeSequences[][];
    public String bonusLabels[];
    /**
     * Indexed by state.rankTable entries on the ranking page, so those entries must stay within 0
     * to 5.
     */
    public String rankNames[];
    private final int maxHp = 100;
    byte shakeOffsets[];
    /**
     * Indexed by column 0 of LevelData.dialogScript rows in drawHud.
     */
    String dialogLines[];
    public String messageTexts[];
    /**
     * Each row is the recipe for one message in showMessage, which selects the row by num.
     */
    public byte messageCodes[][];
    /**
     * Chosen by state.foodIndex; drawHud gives entry 3 a different outline colour.
     */
    public String foodTexts[];
    /**
     * Sprite layouts in pack 11. Layout 0 is the backdrop of the title and ending screens, 1 and 2
     * are title overlays, and 3 is used by drawContinuePrompt.
     */
    short titleLayouts[][][];
    /**
     * Tile cell size that splitImage uses to cut packs 7 to 9 and drawRoom uses to place
     * background and layer tiles.
     */
    int tileWidth;
    int tileHeight;
    /**
     * Pixel nudges {dx, dy} added before drawing. drawSprites and drawFadeFrame index it by the
     * transform index 0 to 7, and drawSpriteFrame by anchor index plus facing * 8, so facing 1
     * uses rows 8 to 15.
     */
    byte offsets[][];
    int rotations[];
    int flips[];
    /**
     * drawSprites, drawAnimatedSprites, drawFadeFrame and drawRoom use anchors[0]; drawSpriteFrame
     * picks the row by facing.
     */
    int anchors[][];
    /**
     * Indexed by a direction value 0 to 2 for pack 16 objects and effects. In drawRoom and
     * drawFrame the same value 0 also selects FLIP_HORIZONTAL.
     */
    int anchorAlign[];
    /**
     * Pre-rendered image of the current room. createBackBuffer allocates it, drawRoom paints into
     * it, drawFrame copies it to the screen, and resetBuffer drops it, after which drawFrame only
     * clears the screen.
     */
    Image backBuffer;
    long startTime;
    int frameDelay;
    int score;
    int hitCount;
    /**
     * Order matters: lookup tables and image slots are set first, GameState is created with this
     * canvas, the screen size comes from that state, and the buffer needs that size. The loop
     * thread starts last, because run calls state.update straight away.
     */
    public GameCanvas(GameMIDlet midlet) {
        modeIdle = 0;
        modeStart = 1;
        modeGame = 2;
        modeSettings = 3;
        modeHelp = 4;
        // Placeholder pair used until setTicks supplies the shared counters.
        ticks = new int[2];
        loadingText = "\u8f7d\u5165\u4e2d\u2026\u2026";
        // Eight entries, while pauseMenuItems below has four.
        menuItems = (new String[]{
            "\u6218  \u5f79", "\u6b7b  \u6597", "\u6392  \u884c", "\u8bbe  \u7f6e", "\u5e2e  \u52a9", "\u5173  \u4e8e", "\u9000  \u51fa", "\u65b0\u7684\u5f00\u59cb"
        });
        pauseMenuItems = (new String[]{
            "\u8fd4\u56de\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u83dc\u5355"
        });
        // Eleven names. drawCharSelect wraps its ring over 11 items but draws only those below 8,
        // and showMessage codes -126 and -124 also index this array with their value.
        stageNames = (new String[]{
            "\u9ec4\u5dfe\u8ba8\u4f10", "\u864e\u7262\u51fb\u7834", "\u6dee\u9634\u4e4b\u4e89", "\u706b\u70e7\u65b0\u91ce", "\u957f\u5742\u6551\u4e3b", "\u8d64\u58c1\u4e4b\u6218", "\u6b7b\u5b88\u8857\u4ead", "\u5f81\u6218\u8bb8\u660c", "--------", "--------", 
            "--------"
        });
        // Index constants into ticks, not counters themselves.
        screenCounter = 0;
        // ticks[screenCounter] counts ticks since the screen began, ticks[totalCounter] since start.
        totalCounter = 1;
        // images and packLoaded start as null, not as empty arrays.
        images = null;
        packLoaded = null;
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
        // the same count as packImageCounts and packByteLengths.
        packKinds = (new byte[]{
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 
            10, 11, 12, 13, 14, 15, 16, -17, 18
        });
        // Frame counts for packs 0 to 18. For pack 17 the count of 6 equals the number of PNGs in
        // its packByteLengths row, because that pack keeps its PNGs as separate images.
        packImageCounts = (new short[]{
            88, 60, 29, 53, 41, 66, 30, 84, 84, 38, 
            90, 17, 9, 40, 10, 46, 23, 6, 4
        });
        // Row 0 is facing 0 and row 1 is facing 1. drawFadeFrame XORs facingTransforms[0][0],
        // which is 0, so its flips pass through unchanged.
        facingTransforms = (new short[][]{
            {
                0, Graphics.TOP | Graphics.LEFT, -1
            }, {
                DirectGraphics.FLIP_HORIZONTAL, Graphics.TOP | Graphics.RIGHT, 1
            }
        });
        exitRequested = false;
        animation = null;
        // Slot 3 holds the selected item. From one slot to the next, x changes by 18 and y by 30,
        // which matches the per-step shifts of 3 and 5 taken over six slide steps.
        ringSlots = (new short[][]{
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
        // Default text colour; menus switch the selected item to white and the rest back to this.
        textColor = 16631808;
        // Equal to the number of rows in enemyHpBar, hpBar, trailHpBar and chargeBar,
        // each of which holds four.
        rowCount = 4;
        // Drawn with orientation 2, so lost HP is cut from the left and the remaining bar stays
        // against the right end.
        enemyHpBar = (new int[][]{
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
        // Every row matches the same row of trailHpBar in all columns except the first. The
        // third column rises by one per row, from 183 to 186.
        hpBar = (new int[][]{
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
        // Same rectangles as hpBar and drawn just before it, so these colours show only where the
        // trailing percent is larger than the current HP percent.
        trailHpBar = (new int[][]{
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
        // Drawn with orientation 0 like the HP bars, sixteen pixel rows below them.
        chargeBar = (new int[][]{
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
        // The x values 15, 16 and 17 make the three one-pixel columns adjacent, forming one
        // 3-pixel-wide vertical bar.
        energyBar = (new int[][]{
            {
                12843862, 15, 176, 1, 24
            }, {
                6815488, 16, 176, 1, 25
            }, {
                2270467, 17, 176, 1, 24
            }
        });
        // Each "|" becomes a row break in drawWrappedText; drawCharSelect picks an entry through
        // introIndices.
        stageIntros = (new String[]{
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
        // Eight entries per row, so the stage passed to drawCharSelect must be 0 to 7, even though
        // its ring wraps over 11 names.
        introIndices = new byte[][]{
            {
                0, 1, 2, 3, 4, 5, 6, 7
            }, {
                0, 1, 8, 9, 10, 5, 11, 7
            }
        };
        // Ten names, indexed by the nameIndex fields of the player and enemies in the dialog and
        // HUD code.
        characterNames = (new String[]{
            "\u8d75\u4e91", "\u5b59\u5c1a\u9999", "\u8463\u5353", "\u8881\u672f", "\u66f9\u64cd", "\u53f8\u9a6c\u61ff", "\u5f20\u89d2", "\u6742\u5c06", "\u5200\u5175", "\u5f13\u7bad\u624b"
        });
        chronicleText = "\u4e09\u56fd\u5927\u4e8b\u8bb0| | |\u4e00\u516d\u516b\u5e74\uff0c\u6c49\u7075\u5e1d\u7ee7\u4f4d\uff0c\u5e74\u53f7\u5efa\u5b81\u3002| |\u4e00\u516b\u56db\u5e74\uff0c\u5f20\u89d2\u9ec4\u5dfe\u8d77\u4e49\uff0c\u540c\u5e74\u5f20\u89d2\u75c5\u6b7b\uff0c\u8d77\u4e49\u5ba3\u544a\u5931\u8d25\u3002| |\u4e00\u516b\u4e5d\u5e74\uff0c\u7075\u5e1d\u6b7b\uff0c\u5c11\u5e1d\u7ee7\u4f4d\uff0c\u5e74\u53f7\u5149\u71b9\uff0c\u5341\u5e38\u4f8d\u505a\u4e71\u671d\u5ef7\u3002\u540c\u5e74\u8463\u5353\u5e9f\u5c11\u5e1d\uff0c\u7acb\u732e\u5e1d\uff0c\u8fc1\u90fd\u957f\u5b89\uff0c\u6539\u5e74\u53f7\u521d\u5e73\u3002| |\u4e00\u4e5d\u3007\u5e74\uff0c\u8881\u7ecd\u8d77\u5175\u53cd\u8463\u5353\uff0c\u5404\u8bf8\u4faf\u76f8\u5e94\uff0c\u6b21\u5e74\u864e\u7262\u5173\u4e4b\u6218\u5927\u80dc\uff0c\u8463\u5353\u4e4b\u52bf\u5df2\u53bb\u3002| |\u4e00\u4e5d\u4e8c\u5e74\uff0c\u5415\u5e03\u6740\u8463\u5353\uff0c\u674e\u5095\u3001\u90ed\u6c5c\u62e5\u7acb\u732e\u5e1d\u3002| |\u4e00\u4e5d\u4e5d\u5e74\uff0c\u5218\u5907\u8ba8\u4f10\u8881\u672f\uff0c\u8881\u672f\u75c5\u6b7b\u3002| |\u4e8c\u3007\u3007\u5e74\uff0c\u5b98\u6e21\u4e4b\u6218\u5f00\u59cb\u3002| |\u4e8c\u3007\u4e8c\u5e74\uff0c\u8881\u7ecd\u5175\u8d25\u53d1\u75c5\u800c\u4ea1\u3002| |\u4e8c\u3007\u4e03\u5e74\uff0c\u8881\u95e8\u4e00\u6c0f\u5b8c\u8d25\uff0c\u66f9\u64cd\u4e4b\u5317\u65b9\u9738\u4e3b\u5730\u4f4d\u786e\u7acb\u3002| |\u4e8c\u3007\u516b\u5e74\uff0c\u66f9\u64cd\u5c01\u4e3a\u6c49\u4e1e\u76f8\u3002\u5218\u5907\u4e09\u987e\u8305\u5e90\u3002\u540c\u5e74\uff0c\u535a\u671b\u5761\u4e4b\u6218\u3001\u65b0\u91ce\u767d\u6cb3\u4e4b\u6218\u3001\u957f\u5742\u5761\u4e4b\u6218\uff0c\u8bf8\u845b\u4eae\u8d74\u5434\u7f14\u7ed3\u540c\u76df\uff0c\u8d64\u58c1\u4e4b\u6218\u3002\u5218\u5907\u53d6\u8346\u5dde\u3002| |\u4e8c\u3007\u4e5d\u5e74\uff0c\u5b59\u5218\u8054\u59fb\uff0c\u5b59\u6743\u4e4b\u59b9\u5c1a\u9999\u5ac1\u4e8e\u5218\u5907\u3002| |\u4e8c\u4e00\u4e8c\u5e74\uff0c\u5b59\u6743\u79fb\u6cbb\u79e3\u9675\uff0c\u6539\u540d\u5efa\u4e1a\u3002| |\u4e8c\u4e00\u516d\u5e74\uff0c\u66f9\u64cd\u79f0\u9b4f\u738b\u3002| |\u4e8c\u4e00\u4e5d\u5e74\uff0c\u5218\u5907\u5e73\u5b9a\u6c49\u4e2d\uff0c\u79f0\u6c49\u4e2d\u738b\u3002\u540c\u5e74\u5173\u7fbd\u5931\u8346\u5dde\u88ab\u5bb3\uff0c\u5b59\u5218\u8054\u76df\u7834\u88c2\u3002| |\u4e8c\u4e8c\u3007\u5e74\uff0c\u66f9\u64cd\u6b7b\uff0c\u66f9\u4e15\u7ee7\u4f4d\uff0c\u5e9f\u732e\u5e1d\uff0c\u7acb\u9b4f\u56fd\uff0c\u6539\u5e74\u53f7\u9ec4\u521d\u3002| |\u4e8c\u4e8c\u4e00\u5e74\uff0c\u8700\u5efa\u56fd\uff0c\u5218\u5907\u79f0\u5e1d\uff0c\u5e74\u53f7\u7ae0\u6b66\u3002| |\u4e8c\u4e8c\u4e8c\u5e74\uff0c\u5b59\u6743\u79f0\u5434\u738b\u3002\u540c\u5e74\u9675\u5937\u4e4b\u6218\uff0c\u5218\u5907\u6b21\u5e74\u5352\u4e8e\u767d\u5e1d\u57ce\uff0c\u5218\u7985\u7ee7\u4f4d\uff0c\u5434\u8700\u91cd\u65b0\u7ed3\u76df\u3002| |\u4e8c\u4e8c\u516d\u5e74\uff0c\u66f9\u4e15\u75c5\u901d\uff0c\u66f9\u777f\u7ee7\u4f4d\u3002| |\u4e8c\u4e8c\u4e03\u5e74\uff0c\u8bf8\u845b\u4eae\u4e0a\u524d\u51fa\u5e08\u8868\uff0c\u7b2c\u4e00\u6b21\u5317\u4f10\u3002| |\u4e8c\u4e8c\u4e5d\u5e74\uff0c\u5b59\u6743\u79f0\u5e1d\uff0c\u5434\u5efa\u56fd\uff0c\u5e74\u53f7\u9ec4\u9f99\u3002| |\u4e8c\u4e09\u56db\u5e74\uff0c\u8bf8\u845b\u4eae\u7b2c\u516d\u6b21\u5317\u4f10\u5931\u8d25\uff0c\u661f\u843d\u4e94\u4e08\u539f\u3002| |\u4e8c\u4e09\u4e5d\u5e74\uff0c\u66f9\u777f\u4ea1\uff0c\u66f9\u82b3\u7ee7\u4f4d\u3002| |\u4e8c\u4e94\u4e8c\u5e74\uff0c\u5b59\u6743\u4ea1\uff0c\u5b59\u4eae\u7ee7\u4f4d\u3002| |\u4e8c\u4e94\u56db\u5e74\uff0c\u53f8\u9a6c\u5e08\u5e9f\u66f9\u82b3\uff0c\u7acb\u66f9\u9ae6\u3002| |\u4e8c\u4e94\u516b\u5e74\uff0c\u5b59\u4eae\u88ab\u5e9f\uff0c\u5b59\u4f11\u4e3a\u5e1d\u3002| |\u4e8c\u516d\u3007\u5e74\uff0c\u66f9\u9ae6\u88ab\u523a\uff0c\u66f9\u5942\u7ee7\u4f4d\u3002| |\u4e8c\u516d\u4e09\u5e74\uff0c\u53f8\u9a6c\u662d\u4e09\u8def\u4f10\u8700\uff0c\u5218\u7985\u964d\u9b4f\u3002\u8700\u56fd\u4ea1\u3002| |\u4e8c\u516d\u56db\u5e74\uff0c\u53f8\u9a6c\u662d\u79f0\u664b\u738b\u3002\u5b59\u4f11\u4ea1\uff0c\u5b59\u7693\u7ee7\u4f4d\u3002| |\u4e8c\u516d\u4e94\u5e74\uff0c\u53f8\u9a6c\u708e\u5e9f\u66f9\u5942\uff0c\u81ea\u79f0\u664b\u6b66\u5e1d\uff0c\u5efa\u7acb\u897f\u664b\uff0c\u5e74\u53f7\u6cf0\u59cb\u3002\u9b4f\u56fd\u4ea1\u3002| |\u4e8c\u516b\u3007\u5e74\uff0c\u5b59\u7693\u964d\u664b\uff0c\u5434\u56fd\u4ea1\u3002\u4e09\u56fd\u65f6\u4ee3\u5ba3\u544a\u7ed3\u675f\u3002| | | | | |\u606d\u559c\u901a\u5173\uff01| |\u661f\u706b\u6e38\u620f\u8363\u8a89\u51fa\u54c1\uff01";
        // There is one row for each index from 0 to 18. Every row holds a single value except row
        // 17, which holds six, so packByteLengths[i][1] and beyond exist only for i == 17.
        packByteLengths = (new int[][]{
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
        // Every image index in group 3 is even. drawAnimatedSprites draws index + 1 for one tick,
        // so the odd image after each is that sprite's second frame. Group 3 has 23 entries, one
        // for each index 0 to 22 in drawAnimatedSprites' table.
        sceneSprites = new short[][][]{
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
        // titleIcons.
        gradeIcons = (new byte[][]{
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
        // Six rows. Rows 0 to 3 repeat gradeIcons rows 0 to 3 exactly, while rows 4 and 5 differ
        // from that table.
        titleIcons = (new byte[][]{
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
        // In group 0, entries 0 and 1 place the same image at the same point with transforms 2 and
        // 0, a mirrored pair meeting near x 43; group 1 does the same near x 153.
        hudFrames = (new short[][][]{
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
        // Eleven groups, the same count as fadeRects. Groups 0 and 5 are zero-length arrays rather
        // than null, so a loop over them runs zero times and reading .length needs no null check.
        // Within a filled group, x usually advances by 32 per entry while y moves by 19. For
        // example, group 1 has x 1, 33, 65, 97 and y 43, 24, 5, -14, so y can go negative.
        fadeSprites = (new short[][][]{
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
        // fadeSprites group 1.
        fadeRects = new int[][][]{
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
        // Row 0 is played by updateFadeIn and row 1 by updateFadeOut. Frames 0 and 5 draw only
        // rectangles, because drawFadeFrame returns before drawing their sprites.
        fadeSequences = (new byte[][]{
            {
                1, 2, 3, 0, 0, 0, 0, 0
            }, {
                0, 4, 5, 6, 7, 8, 8, 8, 8, 8, 
                9, 10
            }
        });
        // Each "|" separates the lines of one label.
        bonusLabels = (new String[]{
            "\u751f\u547d+100", "\u751f\u547d+200", "\u751f\u547d+300", "\u751f\u547d+400|\u5916\u529f+20", "\u751f\u547d+500|\u5916\u529f+40|\u5185\u529f+10"
        });
        // Six names, indexed on the ranking page by the even rankTable entries from 6 to 10.
        rankNames = (new String[]{
            "\u5175\u5352", "\u5f3a\u8005", "\u504f\u5c06", "\u731b\u5c06", "\u5927\u5c06\u519b", "\u65e0\u654c\u9f99\u864e\u5c06"
        });
        // Values for shakeTimer 1 to 4: up 2, down 2, then unshifted twice.
        shakeOffsets = (new byte[]{
            -2, 2, 0, 0
        });
        // Indexed by dialogScript line entries; each string is one spoken line drawn on one row.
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
        // Entries 0 and 1 are a space and "|", so codes 0 and 1 add a blank and a line break once
        // drawWrappedText lays out the message.
        messageTexts = (new String[]{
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
        // the 73-entry messageTexts array, while the negative bytes -127, -126, -125 and -124 fall
        // outside it. A byte tops out at 127, so no larger value can be stored here.
        messageCodes = (new byte[][]{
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
        foodTexts = (new String[]{
            "\u547d+500", "\u547d+1000", "\u547d+9999", "\u6012+1000"
        });
        // Each entry is {image in pack 11, transform index, x, y}, the form drawSprites reads.
        titleLayouts = new short[][][]{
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
        tileWidth = 16;
        tileHeight = 16;
        // Rows 8 to 15 keep the y values of rows 0 to 7 and swap the x nudges 0 and -1, which
        // matches the mirrored anchors of facing 1.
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
        // DirectGraphics transforms: plain rotations, then the same rotations with horizontal flip
        rotations = (new int[]{
            0, DirectGraphics.ROTATE_90, DirectGraphics.ROTATE_180, DirectGraphics.ROTATE_270, DirectGraphics.FLIP_HORIZONTAL, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270
        });
        // flips holds the same eight values as rotations in a different order; only
        // index 0, the untransformed case, is the same in both.
        flips = (new int[]{
            0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180, DirectGraphics.FLIP_HORIZONTAL, DirectGraphics.ROTATE_180, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270, DirectGraphics.ROTATE_90, DirectGraphics.ROTATE_270, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90
        });
        // Anchors per transform; the second row mirrors left and right
        anchors = (new int[][]{
            {
                Graphics.TOP | Graphics.LEFT, Graphics.BOTTOM | Graphics.LEFT, Graphics.TOP | Graphics.RIGHT, Graphics.BOTTOM | Graphics.RIGHT, Graphics.TOP | Graphics.LEFT, Graphics.BOTTOM | Graphics.LEFT, Graphics.TOP | Graphics.RIGHT, Graphics.BOTTOM | Graphics.RIGHT
            }, {
                Graphics.TOP | Graphics.RIGHT, Graphics.BOTTOM | Graphics.RIGHT, Graphics.TOP | Graphics.LEFT, Graphics.BOTTOM | Graphics.LEFT, Graphics.TOP | Graphics.RIGHT, Graphics.BOTTOM | Graphics.RIGHT, Graphics.TOP | Graphics.LEFT, 
                Graphics.BOTTOM | Graphics.LEFT
            }
        });
        // These three anchors all share BOTTOM and differ only in horizontal alignment, so indices
        // 0, 1 and 2 give left, centred and right.
        anchorAlign = (new int[]{
            Graphics.BOTTOM | Graphics.LEFT, Graphics.BOTTOM | Graphics.HCENTER, Graphics.BOTTOM | Graphics.RIGHT
        });
        // Stays null until createBackBuffer runs, so drawFrame only clears the screen until then.
        backBuffer = null;
        startTime = 0L;
        // Starts at 8, against 160 for frameMillis.
        frameDelay = 8;
        score = 0;
        hitCount = 0;
        // Runs before GameState exists, so images and packLoaded are in place before any loadImage
        // call made from the new state.
        allocateImages();
        // Requests full-screen mode, so the softkey area is drawable too.
        setFullScreenMode(true);
        this.midlet = midlet;
        // GameState receives this canvas while its constructor is still running; only fields set
        // above this line hold their values yet.
        state = new GameState(this);
        width = state.screenWidth;
        height = state.screenHeight;
        centerX = state.centerX;
        baseY = state.baseY;
        // The buffer takes the size reported by the state rather than the canvas's getWidth and
        // getHeight.
        buffer = Image.createImage(width, height);
        // Started last so the loop never sees a half-built canvas.
        startThread();
    }

    /**
     * Fixed-rate loop: each iteration sets the frame time, updates, paints synchronously and
     * sleeps for the rest. At 60 ms with update plus paint taking 25 ms, it sleeps 35 ms; a 70 ms
     * frame gets no sleep, so slow frames stretch the loop and nothing catches up later.
     */
    public void run() {
        try {
            long lastFrameTime = 0;
            while (!exitRequested) {
                frameMillis = 60;
                // Taken before update, so the sleep makes up for update and painting together.
                long frameStart = currentTimeMillis();
                if (state.slowdownLevel >= 1) {
                    frameMillis = 150;
                }

                state.update();
                repaint();
                // serviceRepaints blocks until the pending paint finishes, so update and render
                // never overlap and the measured time includes painting.
                serviceRepaints();

                long elapsed = currentTimeMillis() - frameStart;
                if (elapsed < frameMillis) {
                    Thread.sleep(frameMillis - elapsed);
                }
            }
        } catch (Exception ex) {
            // Any exception, including an interrupt during sleep, ends the loop and falls through
            // to quit.
            ex.printStackTrace();
        }
        // Reached after requestExit or after an exception.
        GameMIDlet.quit();
    }

    public void paint(Graphics g) {
        graphics = buffer.getGraphics();
        // The draw methods read graphics and directGraphics, so both are refreshed here before
        // state.render runs.
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        graphics.setClip(0, 0, width, height);
        // drawWrappedText and drawTextColumns measure their character cells with this font.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        
        state.render();

        // The finished frame reaches the screen in one copy, so partial drawing is never visible.
        g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    public void keyPressed(int keyCode) {
        // Unmapped keys reach GameState as action -1.
        state.keyPressed(keyToAction(keyCode));
    }

    public void keyReleased(int keyCode) {
        state.keyReleased(keyToAction(keyCode));
    }


    /**
     * Maps arrows and their number-pad twins to the same codes: up/2 → 0, down/8 → 1, left/4 → 2,
     * right/6 → 3, centre/5 → 4. Softkeys give 5 and 6; 1, 3, 7, 9, 0, * and # give 10 to 16. No
     * key gives 7, 8 or 9.
     */
    private int keyToAction(int keyCode) {
        switch (keyCode) {
            default:
                return -1;
            case KEY_UP_ARROW:
            case KEY_NUM2:
                return 0;

            case KEY_NUM1:
                return 10;

            case KEY_NUM3:
                return 11;

            case KEY_NUM0:
                return 14;

            case KEY_STAR:
                return 15;

            case KEY_POUND:
                return 16;

            case KEY_DOWN_ARROW:
            case KEY_NUM8:
                return 1;

            case KEY_LEFT_ARROW:
            case KEY_NUM4:
                return 2;

            case KEY_SOFTKEY3:
            case KEY_NUM5:
                return 4;

            case KEY_RIGHT_ARROW:
            case KEY_NUM6:
                return 3;

            case KEY_SOFTKEY1:
                return 5;

            case KEY_SOFTKEY2:
                return 6;

            case KEY_NUM7:
                return 12;

            case KEY_NUM9:
                return 13;
        }
    }

    // Loading screen
    public void drawLoadingScreen(int i) {
        if (graphics == null) return;
        // Loads pack 17 on first use. loadImage keeps that pack's PNGs unsliced, so indices 0 to 5
        // here are the PNGs in file order.
        if (images[17] == null) loadImage(17);

        clearBackground();

        // The phase follows ticks[screenCounter]. Below 35 a bar is revealed, from 35 to 49 a centered
        // image is shown, and from 50 to 79 the side panel slides. At 80 or more only the cleared
        // background is left.
        if (ticks[screenCounter] < 35) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, width, height);

            // Clip progress bar
            graphics.setClip(40, 150, ticks[screenCounter] * 8, 20);
            // The clip width grows 8 px per tick from x 40, revealing the image left to right; at
            // tick 10 the first 80 px are visible.
            graphics.drawImage(images[17][1], 40, 150, Graphics.LEFT | Graphics.TOP);
            // Restores the full clip so the rest of the frame is not cut.
            graphics.setClip(0, 0, width, height);

            // The second image joins from tick 16 while the bar is still growing.
            if (ticks[screenCounter] > 15) {
                graphics.drawImage(images[17][0], 40, 50, Graphics.LEFT | Graphics.TOP);
            }
        } else if (ticks[screenCounter] < 50) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, width, height);
            graphics.drawImage(images[17][2], width >> 1, height >> 1, Graphics.VCENTER | Graphics.HCENTER);
        } else if (ticks[screenCounter] < 80 && ticks[screenCounter] >= 50) {
            // Passes 0 to 29 as the slide step.
            drawSidePanel(images, ticks[screenCounter] - 50);
        }
    }


    public void drawSidePanel(Image[][] imgs, int backY) {
        // The lower image starts at y 17 and moves down 8 px per step, stopping at 171: step 19
        // gives 169, and step 20 would give 177, so 171 is used.
        int y = 17 + (backY * 8);
        if (y > 171) y = 171;
        graphics.setColor(0xFC0C11);
        graphics.fillRect(71, 0, 57, 160);
        graphics.drawImage(imgs[17][4], 70, y, Graphics.TOP | Graphics.LEFT);
        // Drawn after image 4, so image 3 covers it where the two overlap.
        graphics.drawImage(imgs[17][3], 70, 0, Graphics.TOP | Graphics.LEFT);

        graphics.setColor(0x000000);
        // Black strip 20 px tall across the bottom area, from x 12.
        graphics.fillRect(12, 184, width, 20);
    }


    // Draw loading percentage bar
    public void drawLoadingPercent(int packs) {
        if (graphics == null) return;
        // Draws nothing once ticks[screenCounter] - 1 is more than packs.
        if (ticks[screenCounter] - 1 > packs) return;

        clearBackground();
        graphics.setColor(0xFFFFFF);
        // The text shows (ticks - 1) * 100 / packs, so tick 1 shows 0% and tick packs + 1 shows
        // 100%, the last frame drawn. packs must not be 0.
        graphics.drawString(new StringBuffer()
            .append("数据载入中").append((ticks[screenCounter] - 1) * 100 / packs).append("%")
            .toString(), centerX, height - 45, Graphics.HCENTER | Graphics.BOTTOM);
        graphics.setColor(0xDBB163);
        // The bar is 86 px at full length. For example, tick 26 with packs = 50 shows 50% and a 43
        // px bar.
        graphics.fillRect(centerX - 43, height - 38, (ticks[screenCounter] - 1) * 86 / packs, 4);
        // The frame image sits 2 px above the bar's top edge at height - 38, centred over it.
        graphics.drawImage(images[17][5], centerX, height - 40, Graphics.TOP | Graphics.HCENTER);
    }


    // Draw menu page
    public void drawMenuPage(int page, int selected) {
        // page 0 is the main ring menu, 1 settings, 2 a help topic, 3 the fixed text list and 4
        // the ranking page.
        if (graphics == null) return;

        // Page 0 uses the scene overlay of variant 1; every other page uses variant 2.
        if (page == 0) {
            drawScene(1);
        } else {
            drawScene(2);
        }

        graphics.setColor(0xFDC800);

        switch (page) {

            case 0: // Main menu grid
                // Clips to the ring area, so buttons sliding in or out are cut at its edge.
                graphics.setClip(62, 30, 140, 116);
                // slideOffset shrinks as slideStep grows, so sliding items close in on their
                // ring slot. Each ring slot holds x, y and the per-step slide amounts.
                int slideOffset = 6 - state.slideStep;

                // Six visible slots show 6 of the 8 items, and slot 3 holds the selected one. With
                // selected 0, wrapIndex gives slot 0 → 5, slot 3 → 0 and slot 5 → 2.
                for (int i = 0; i < 6; i++) {
                    int menuIdx = wrapIndex(selected, i, 8);
                    int imgFrame = 13;
                    int txtOffX = 15;
                    int txtOffY = 15;
                    int drawX = ringSlots[i][0];
                    int drawY = ringSlots[i][1];

                    switch (state.slideDirection) {
                        // Direction -1: each button starts slideOffset steps back along its slot's
                        // own vector. At slideStep 0, slot 3 is drawn at (101 - 18, 90 - 30) =
                        // (83, 60), which is slot 2's spot; it reaches its own slot at step 6.
                        case -1:
                            drawX = ringSlots[i][0] + (slideOffset * ringSlots[i][4]);
                            drawY = ringSlots[i][1] - (slideOffset * ringSlots[i][3]);
                            menuIdx--;
                            // Wraps once: 0 - 1 becomes 7.
                            if (menuIdx < 0) menuIdx = 8 + menuIdx;
                            break;
                        case 0:
                            if (i == 3) {
                                // The selected slot switches to frame 14 for 3 ticks out of every
                                // 6 to blink.
                                if ((ticks[screenCounter] / 3) % 2 == 0) imgFrame = 14;
                            }
                            break;
                        case 1:
                            // Direction 1 mirrors this: at slideStep 0, slot 3 is drawn at (101 -
                            // 18, 90 + 30) = (83, 120), slot 4's spot, and the item index is
                            // shifted forward with a wrap modulo 8.
                            drawX = ringSlots[i][0] + (slideOffset * ringSlots[i][2]);
                            drawY = ringSlots[i][1] + (slideOffset * ringSlots[i][3]);
                            menuIdx = (menuIdx + 1) % 8;
                            break;
                    }

                    // Each button is the image drawn right-aligned next to a horizontally flipped
                    // copy, giving a symmetric shape. The second pair
                    // widens it by 6 px on each side.
                    graphics.drawImage(images[10][imgFrame], 54 + drawX, drawY, Graphics.RIGHT | Graphics.TOP);
                    drawTransformed(images[10][imgFrame], 54 + drawX, drawY, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);

                    graphics.drawImage(images[10][imgFrame], 48 + drawX, drawY, Graphics.RIGHT | Graphics.TOP);
                    drawTransformed(images[10][imgFrame], 60 + drawX, drawY, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);

                    graphics.setColor(textColor);
                    // Item 1 is greyed while state.unlockFlags[0][6] is 0.
                    if (menuIdx == 1 && state.unlockFlags[0][6] == 0) {
                        graphics.setColor(128, 128, 128);
                    }
                    // Text is centred at drawX + 55, one pixel right of the button's mirror line
                    // at drawX + 54.
                    graphics.drawString(menuItems[menuIdx], drawX + txtOffX + 40,
                            drawY + txtOffY, Graphics.HCENTER | Graphics.BOTTOM);
                }
                graphics.setClip(0, 0, width, height);
                // Draws the two softkey icons; an empty string hides one.
                drawButtons("ok", "cancel");
                break;

            case 1: // Settings

                String[] settingNames = new String[]{"声音", "帮助", "重新开始"};

                // Only the first setting row is drawn; comparing k with state.settingsSelection
                // picks the highlighted frame 14.
                for (int k = 0; k < 1; k++) {
                    graphics.drawImage(images[10][k == state.settingsSelection ? 14 : 13], 70, 85 + k * 30, Graphics.RIGHT | Graphics.BOTTOM);
                    drawTransformed(images[10][k == state.settingsSelection ? 14 : 13], 70, 85 + k * 30, Graphics.LEFT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
                    graphics.drawString(settingNames[k], 70, 83 + 30 * k, Graphics.HCENTER | Graphics.BOTTOM);
                }

                // Sound status
                graphics.setColor(textColor);
                // Shows the on or off word according to state.soundOn, to the right of the row.
                graphics.drawString(state.soundOn ? "开" : "关", 120, 83, Graphics.LEFT | Graphics.BOTTOM);

                graphics.setColor(0xFFFFFF);
                graphics.drawString("左右方向键调节开关", centerX, 155, Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawString("按右键返回", centerX, 185, Graphics.HCENTER | Graphics.BOTTOM);

                drawButtons("", "cancel");
                break;

            case 2: // Help topic

                // Eight-frame back-and-forth cycle of pack 15 images. Indexing with (ticks / 2) %
                // 8 holds each frame for two ticks, so the cycle repeats every 16 ticks.
                byte[] arrowFrames = new byte[]{45, 44, 43, 41, 42, 41, 43, 44};

                // The arrow is drawn 47 px right of centre and mirrored 47 px left of it.
                graphics.drawImage(images[15][arrowFrames[(ticks[screenCounter] / 2) % arrowFrames.length]], centerX + 47, 35, Graphics.LEFT | Graphics.VCENTER);
                drawTransformed(images[15][arrowFrames[(ticks[screenCounter] / 2) % arrowFrames.length]], centerX - 47, 35, Graphics.RIGHT | Graphics.VCENTER, DirectGraphics.FLIP_HORIZONTAL);

                graphics.setColor(textColor);
                // The right-anchored image and its left-anchored mirror meet at the x given.
                graphics.drawImage(images[10][17], centerX, 45, Graphics.BOTTOM | Graphics.RIGHT);
                drawTransformed(images[10][17], centerX, 45, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                graphics.drawImage(images[10][17], centerX - 6, 45, Graphics.BOTTOM | Graphics.RIGHT);
                drawTransformed(images[10][17], centerX + 6, 45, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                // helpEntries[helpTopic][0] is the title; entry [1] is the body, wrapped into the
                // area below.
                graphics.drawString((TextData.helpEntries[state.helpTopic])[0], centerX, 43, Graphics.HCENTER | Graphics.BOTTOM);

                // Draw topic description
                drawWrappedText(graphics, (TextData.helpEntries[state.helpTopic])[1], 20, 45, width - 40, height * 4, textColor);
                drawButtons("", "cancel");
                break;

            case 3: // About
                String[] aboutText = new String[]{
                        "示例公司代理发行",
                        "客服电话：000-00000000",
                        "客服email：",
                        "  support@mail.example",
                        " 内容提供：示例工作室"
                };

                graphics.setColor(textColor);

                // One row per string, 25 px apart, starting at y 25.
                for (int i = 0; i < aboutText.length; i++) {
                    graphics.drawString(aboutText[i], 16, 25 + (i * 25), Graphics.LEFT | Graphics.TOP);
                }

                drawButtons("", "return");
                break;

            case 4: // Ranking

                // Row 0 serves direction -1 and row 1 every other direction. The step indexes
                // eight entries, and both rows hold -1 at the two steps where the slide ends.
                byte[][] rankOffsets = {{0, 1, 2, 3, 4, 5, -1, -1}, {-1, -1, 5, 4, 3, 2, 1, 0}};
                int scrollDir = rankOffsets[state.rankSlideDirection == -1 ? 0 : 1][state.rankSlideStep] * state.rankSlideDirection;
                int scrollOffset;

                // Both branches give the table value times the absolute direction. For example,
                // direction 1 at step 2 gives 5, and direction 0 gives 0.
                if (state.rankSlideDirection == -1) {
                    scrollOffset = rankOffsets[0][state.rankSlideStep] * state.rankSlideDirection * -1;
                } else {
                    scrollOffset = rankOffsets[1][state.rankSlideStep] * state.rankSlideDirection;
                }

                // Sliding title of the current ranking
                graphics.drawImage(images[10][17], centerX + 3 - scrollOffset, 48 - scrollOffset, Graphics.BOTTOM | Graphics.RIGHT);
                drawTransformed(images[10][17], centerX + 3 - scrollOffset, 48 - scrollOffset, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                graphics.drawImage(images[10][17], centerX + 3 - 6 - scrollOffset, 48 - scrollOffset, Graphics.BOTTOM | Graphics.RIGHT);
                drawTransformed(images[10][17], centerX + 3 + 6 - scrollOffset, 48 - scrollOffset, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                // The front title uses rankMode == 1 and the back title rankMode == 0, so the two
                // always show different labels. At offset 0 the front sits 5 px right of and 5 px
                // below the back; a larger offset moves them apart diagonally in opposite
                // directions.
                graphics.drawString((state.rankMode == 1 ? "战役" : "死斗") + "排行", centerX + 3 - scrollOffset, 45 - scrollOffset, Graphics.HCENTER | Graphics.BOTTOM);

                // Sliding title of the other ranking
                graphics.drawImage(images[10][17], centerX - 2 + scrollOffset, 43 + scrollOffset, Graphics.BOTTOM | Graphics.RIGHT);
                drawTransformed(images[10][17], centerX - 2 + scrollOffset, 43 + scrollOffset, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                graphics.drawImage(images[10][17], centerX - 2 - 6 + scrollOffset, 43 + scrollOffset, Graphics.BOTTOM | Graphics.RIGHT);
                drawTransformed(images[10][17], centerX - 2 + 6 + scrollOffset, 43 + scrollOffset, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                graphics.drawString((state.rankMode == 0 ? "战役" : "死斗") + "排行", centerX - 2 + scrollOffset, 40 + scrollOffset, Graphics.HCENTER | Graphics.BOTTOM);

                byte[] rankArrowFrames = new byte[]{45, 44, 43, 41, 42, 41, 43, 44};
                graphics.drawImage(images[15][rankArrowFrames[(ticks[screenCounter] / 2) % rankArrowFrames.length]], centerX + 47, 35, Graphics.LEFT | Graphics.VCENTER);
                drawTransformed(images[15][rankArrowFrames[(ticks[screenCounter] / 2) % rankArrowFrames.length]], centerX - 47, 35, Graphics.RIGHT | Graphics.VCENTER, DirectGraphics.FLIP_HORIZONTAL);

                // Draw rank numbers
                for (int i = 1; i < 4; i++) {
                    // Row numbers 1 to 3, one per row, 25 px apart.
                    graphics.drawString(new StringBuffer().append("").append(i).toString(), 40, 50 + i * 25, Graphics.HCENTER | Graphics.BOTTOM);
                }

                // Draw scores
                if (state.rankMode == 0) {
                    // In mode 0, rankTable pairs at 0 to 5 hold a stage index and a percent. The
                    // second row reads rankTable[2] and rankTable[3].
                    for (int i = 0; i < 3; i++) {
                        graphics.drawString(this.stageNames[state.rankTable[i * 2]], 60, 75 + i * 25, Graphics.LEFT | Graphics.BOTTOM);
                        graphics.drawString(new StringBuffer().append(state.rankTable[i * 2 + 1]).append("%").toString(), 160, 75 + i * 25, Graphics.LEFT | Graphics.BOTTOM);
                    }
                }

                if (state.rankMode == 1) {
                    // In mode 1, pairs at 6 to 11 hold a rankNames index and a number, so
                    // rankTable needs at least 12 entries.
                    for (int i = 0; i < 3; i++) {
                        graphics.drawString(this.rankNames[state.rankTable[6 + i * 2]], 60, 75 + i * 25, Graphics.LEFT | Graphics.BOTTOM);
                        graphics.drawString(new StringBuffer().append(state.rankTable[6 + i * 2 + 1]).append("").toString(), 160, 75 + i * 25, Graphics.LEFT | Graphics.BOTTOM);
                    }
                }

                drawButtons("", "return");
                break;
        }
    }

  // Shifts delta by (offset - 3) and wraps the result into [0, size).
  private int wrapIndex(int delta, int offset, int size) {
    // Example: delta 1, offset 0 gives 1 - 3 = -2, then 8 - 2 = 6.
    int idx = delta;
    if (offset < 3)
      idx -= 3 - offset;
    else
      idx += offset - 3;
    // size is added only once, so the result is in range only when delta + offset - 3 is at least
    // -size.
    if (idx < 0)
      idx = size + idx;
    return idx % size;
  }

  /**
   * Empty body; calls have no effect.
   */
  public void idle(int value) {}

  /**
   * sel 0 highlights the first choice and sel 1 the second, through both the button image and the
   * text colour.
   */
  public void drawContinuePrompt(int sel) {
    if (this.graphics == null) return;
    this.clearBackground();
    this.graphics.setColor(0xFF0000);
    // Layout 3 is drawn on every frame, before the dialog appears.
    drawSprites(11, this.titleLayouts[3]);
    // The dialog appears only once ticks[screenCounter] passes 30. Before that only the background and
    // sprites show.
    if (ticks[screenCounter] > 30) {
      // Style 2 leaves out the continue icon at the box's bottom edge.
      drawDialog(8, 64, width - 8, 160, 2, "");
      this.graphics.setColor(textColor);
      // Image 19 marks the selected choice and 18 the other.
      this.graphics.drawImage(this.images[10][sel == 0 ? 19 : 18], centerX - 30, 144, Graphics.HCENTER | Graphics.BOTTOM);
      this.graphics.drawImage(this.images[10][sel == 1 ? 19 : 18], centerX + 30, 144, Graphics.HCENTER | Graphics.BOTTOM);
      this.graphics.setColor(textColor);
      this.graphics.drawString("是否继续挑战?", centerX, 110, Graphics.HCENTER | Graphics.BOTTOM);
      this.graphics.setColor(sel == 0 ? 0xFFFFFF : textColor);
      this.graphics.drawString("是", centerX - 30, 141, Graphics.HCENTER | Graphics.BOTTOM);
      this.graphics.setColor(sel == 1 ? 0xFFFFFF : textColor);
      this.graphics.drawString("否", centerX + 30, 141, Graphics.HCENTER | Graphics.BOTTOM);
      drawButtons("ok", "cancel");
    }
  }

  /**
   * Each frame clears the screen and redraws the backdrop and the scrolled text from scratch.
   */
  public void drawEnding() {
    if (this.graphics == null) return;
    this.clearBackground();
    drawSprites(11, this.titleLayouts[0]);
    // x grows by 1 per tick, and the columns go leftwards from x, so columns further along the
    // text move into view over time. drawTextColumns skips any column left of 0.
    drawTextColumns(this.graphics, chronicleText, 20 + ticks[screenCounter], 2, width - 40, height - 40, 0xFFFFFF);
    this.graphics.drawString("5键加速 0键跳过", centerX, height - 5, Graphics.HCENTER | Graphics.BOTTOM);
  }

  /**
   * Draws the end-of-stage results and animates them frame by frame through state.resultStats, so
   * each call both advances the counters and draws them. Mode 0 counts up a score and three
   * percentages before the grade appears; mode 1 shows fixed counts and then reveals the grade.
   */
  public void drawResultScreen(int mode, int star) {
    drawScene(3);
    // Indexed by the icon row's length: two icons sit at ±13, three at 25, 0 and -25, and so on,
    // 25 px apart. The first icon gets the positive offset, so it is drawn rightmost.
    final byte[][] iconOffsets = {{}, {}, {13, -13}, {25, 0, -25}, {38, 13, -13, -38}, {50, 25, 0, -25, -50}};
    this.graphics.setColor(textColor);
    this.graphics.drawImage(this.images[10][17], centerX, 45, Graphics.BOTTOM | Graphics.RIGHT);
    this.drawTransformed(this.images[10][17], centerX, 45, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
    this.graphics.drawImage(this.images[10][17], centerX - 6, 45, Graphics.BOTTOM | Graphics.RIGHT);
    this.drawTransformed(this.images[10][17], centerX + 6, 45, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
    if (mode == 0) {
      String[] grades = {"九", "八", "七", "六", "五", "四", "三", "二", "一", "极"};
      this.graphics.drawString(stageNames[state.stage], centerX, 43, Graphics.HCENTER | Graphics.BOTTOM);
      // heroType 0 uses portrait 0 and any other value portrait 1; the two frame halves meet at x
      // 35.
      this.graphics.drawImage(this.images[13][state.player.heroType == 0 ? 0 : 1], 35, 111, Graphics.HCENTER | Graphics.BOTTOM);
      this.graphics.drawImage(this.images[13][12], 35, 111, Graphics.LEFT | Graphics.BOTTOM);
      this.drawTransformed(this.images[13][12], 35, 111,  Graphics.RIGHT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
      this.graphics.drawString("获得杀气：", 66, 68, Graphics.LEFT | Graphics.BOTTOM);
      this.graphics.drawString("武将击破：", 66, 90, Graphics.LEFT | Graphics.BOTTOM);
      this.graphics.drawString("杂兵击破：", 66, 112, Graphics.LEFT | Graphics.BOTTOM);
      this.graphics.drawString("残余体力：", 66, 134, Graphics.LEFT | Graphics.BOTTOM);
      this.graphics.drawString("综合评价：", 16, 156, Graphics.LEFT | Graphics.BOTTOM);
      // Mode 0 counts resultStats[4] up to resultStats[0] one digit position at a time: first the
      // ones, then the tens, then the hundreds, then the thousands. For 352: two frames bring 0 to
      // 2, five frames bring 2 to 52, three frames bring 52 to 352. Only the lowest four digits
      // are counted.
      if (ticks[screenCounter] > 20) {
        // count the displayed score up one digit at a time, then the percentages
        if (state.resultStats[0] % 10 > state.resultStats[4] % 10) state.resultStats[4]++;
        else if (state.resultStats[0] / 10 % 10 > state.resultStats[4] / 10 % 10) state.resultStats[4] += 10;
        else if (state.resultStats[0] / 100 % 10 > state.resultStats[4] / 100 % 10) state.resultStats[4] += 100;
        else if (state.resultStats[0] / 1000 % 10 > state.resultStats[4] / 1000 % 10) state.resultStats[4] += 1000;
        else if (state.resultStats[1] <= state.resultStats[5] && state.resultStats[2] <= state.resultStats[6] && state.resultStats[3] <= state.resultStats[7]) {
          // After the score and all three percentages are reached, resultStats[8] counts down to 0
          // and is then replaced by state.evaluate(0). Only a negative value there moves on to the
          // resultStats[9] countdown.
          if (state.resultStats[8] > 0) {
            state.resultStats[8]--;
            this.graphics.setColor(0xFFFFFF);
            this.graphics.fillRect(0, 163, width, 0);
          } else if (state.resultStats[8] == 0) state.resultStats[8] = state.evaluate(0);
          else if (state.resultStats[9] > 0) {
            // While resultStats[9] counts down, a 4 px white strip is drawn at y 170 behind the
            // icon row.
            state.resultStats[9]--;
            this.graphics.setColor(0xFFFFFF);
            this.graphics.fillRect(0, 170, width, 4);
            for (int t = 0; t < this.gradeIcons[star].length; t++)
              if (gradeIcons[star][t] != -1)
                this.graphics.drawImage(this.images[10][gradeIcons[star][t]], centerX + iconOffsets[gradeIcons[star].length][t],  174, Graphics.HCENTER | Graphics.VCENTER);
          } else {
            // Final state: the icons stay, and the label is redrawn with the grade added.
            for (int t = 0; t < this.gradeIcons[star].length; t++)
              if (gradeIcons[star][t] != -1)
                this.graphics.drawImage(this.images[10][gradeIcons[star][t]], centerX + iconOffsets[gradeIcons[star].length][t],  174, Graphics.HCENTER | Graphics.VCENTER);
            // Redraws the label at the same spot with the grade appended. star must index grades (0 to
            // 9 here).
            this.graphics.drawString("综合评价：" + grades[star] + "品", 16, 156, Graphics.LEFT | Graphics.BOTTOM);
          }
        } else {
          // Percentages count up by 1 per frame. The second and third start only after
          // ticks[screenCounter] passes 30 and 40, which staggers them.
          if (state.resultStats[1] > state.resultStats[5]) state.resultStats[5]++;
          // The three percentages rise one per frame; at tick 25 only resultStats[5] advances, and
          // from tick 41 all three can.
          if (ticks[screenCounter] > 30 && state.resultStats[2] > state.resultStats[6]) state.resultStats[6]++;
          if (ticks[screenCounter] > 40 && state.resultStats[3] > state.resultStats[7]) state.resultStats[7]++;
        }
      }
      // Drawn every frame, so the partly counted values are visible while they rise.
      this.graphics.drawString(state.resultStats[4] + "", 182, 68, Graphics.RIGHT | Graphics.BOTTOM);
      this.graphics.drawString(state.resultStats[5] + "%", 182, 90, Graphics.RIGHT | Graphics.BOTTOM);
      this.graphics.drawString(state.resultStats[6] + "%", 182, 112, Graphics.RIGHT | Graphics.BOTTOM);
      this.graphics.drawString(state.resultStats[7] + "%", 182, 134, Graphics.RIGHT | Graphics.BOTTOM);
    } else if (mode == 1) {
      final String[] grades = {"六", "五", "四", "三", "二", "一"};
      // Mode 1 shows resultStats[0] to [2] directly, counts resultStats[3] down and then
      // resultStats[4], and finally draws the title icons and grade.
      this.graphics.drawString("死斗模式", centerX, 43, Graphics.HCENTER | Graphics.BOTTOM);
      this.graphics.drawImage(this.images[13][state.player.heroType == 0 ? 0 : 1], 35, 111, Graphics.HCENTER | Graphics.BOTTOM);
      this.graphics.drawImage(this.images[13][12], 35, 111,  Graphics.LEFT | Graphics.BOTTOM);
      this.drawTransformed(this.images[13][12], 35, 111,  Graphics.RIGHT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
      this.graphics.drawImage(this.images[13][12], 29, 111, Graphics.LEFT | Graphics.BOTTOM);
      this.drawTransformed(this.images[13][12], 41, 111,  Graphics.RIGHT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
      this.graphics.drawString("武将击破：", 66, 81, Graphics.LEFT | Graphics.BOTTOM);
      this.graphics.drawString("敌人击破：", 66, 106, Graphics.LEFT | Graphics.BOTTOM);
      this.graphics.drawString("获得分数：", 66, 131, Graphics.LEFT | Graphics.BOTTOM);
      this.graphics.drawString("综合评价：", 16, 156, Graphics.LEFT | Graphics.BOTTOM);
      this.graphics.drawString(state.resultStats[0] + "", 180, 81, Graphics.RIGHT | Graphics.BOTTOM);
      this.graphics.drawString(state.resultStats[1] + "", 180, 106, Graphics.RIGHT | Graphics.BOTTOM);
      this.graphics.drawString(state.resultStats[2] + "", 180, 131, Graphics.RIGHT | Graphics.BOTTOM);
      if (ticks[screenCounter] > 20) {
        // When resultStats[3] reaches 0 it is set to -4, which this chain treats as done, so the
        // resultStats[4] countdown starts on the next frame.
        if (state.resultStats[3] > 0) {
          state.resultStats[3]--;
          this.graphics.setColor(0xFFFFFF);
          this.graphics.fillRect(0, 163, width, 13 + 7);
        } else if (state.resultStats[3] == 0) state.resultStats[3] = -4;
        else if (state.resultStats[4] > 0) {
          state.resultStats[4]--;
          this.graphics.setColor(0xFFFFFF);
          this.graphics.fillRect(0, 170, width, 4);
          for (int t = 0; t < this.titleIcons[star].length; t++)
            if (titleIcons[star][t] != -1)
              this.graphics.drawImage(this.images[10][titleIcons[star][t]], centerX + iconOffsets[titleIcons[star].length][t],  174, Graphics.HCENTER | Graphics.VCENTER);
        } else {
          for (int t = 0; t < this.titleIcons[star].length; t++)
            if (titleIcons[star][t] != -1)
              this.graphics.drawImage(this.images[10][titleIcons[star][t]], centerX + iconOffsets[titleIcons[star].length][t],  174, Graphics.HCENTER | Graphics.VCENTER);
          // star must index grades (0 to 5 in this mode).
          this.graphics.drawString("综合评价：" + grades[star] + "阶", 16, 156, Graphics.LEFT | Graphics.BOTTOM);
        }
      }

    }
    // Once waitTicks is negative, the prompt blinks: shown for 3 steps of ticks[screenCounter], hidden
    // for 3.
    if (ticks[screenCounter] > 20 && state.waitTicks < 0 && ticks[screenCounter] / 3 % 2 == 0) {
      // Blinks in 3-tick steps once the result is settled.
      this.graphics.setColor(0xFFFFFF);
      this.graphics.drawString("按5键继续", centerX, height - 5, Graphics.HCENTER | Graphics.BOTTOM);
    }
  }

  /**
   * Draws the four pause items as button rows 28 px apart starting at y 24, with a tip line below.
   */
  public void drawPauseMenu(int sel) {
    drawScene(2);
    // The incoming selection is offset by 10, so sel 12 highlights the third item.
    sel -= 10;
    this.graphics.setColor(textColor);
    for (int t = 0; t < pauseMenuItems.length; t++) {
      this.graphics.drawImage(this.images[10][t == sel ? 14 : 13], centerX, 24 + 28 * t, Graphics.RIGHT | Graphics.TOP);
      this.drawTransformed(this.images[10][t == sel ? 14 : 13], centerX, 24 + 28 * t, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);

      this.graphics.drawImage(this.images[10][t == sel ? 14 : 13], centerX - 6, 24 + 28 * t, Graphics.RIGHT | Graphics.TOP);
      this.drawTransformed(this.images[10][t == sel ? 14 : 13], centerX + 6, 24 + 28 * t, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);

      // Baseline text at 36 + 28t sits inside the button drawn from y 24 + 28t.
      this.graphics.drawString(pauseMenuItems[t], centerX, 36 + 28 * t, Graphics.HCENTER | Graphics.BASELINE);
    }
    final String[] rumors = {
            "常升级可使游戏更轻松",
            "濒死状态怒气自动增加",
            "多走动,别被围",
            "不要吝啬无双攻击",
            "顶级武器属性非常强大",
            "要合理安排经验分配",
            "选关时可以更换角色",
            "蓄力攻击不会被打断",
            "击破武将士兵停止刷新"
    };
    this.graphics.setColor(0xFFFFFF);
    // state.tipIndex must be 0 to 8, the nine entries of rumors.
    this.graphics.drawString(rumors[state.tipIndex], centerX, 140, Graphics.TOP | Graphics.HCENTER);
    drawButtons("ok", "");
  }

    /**
     * menuType 0 shows the four stat rows with progress bars and the weapon panel; menuType 1
     * shows six item counts. Both slide two titles like the ranking page.
     */
    public void drawUpgradeMenu(int menuType, int selected) {
        String[][] labels = {{"生  命", "攻  击", "重  击", "武  器"}, {"攻击符", "重击符", "青龙之书", "攻击之书", "重击之书", "生命之书"}};
        String[][] itemNames = {{"长枪", "钢枪", "霸王枪", "龙啸", "青龙逆鳞"}, {"铁剑", "越女剑", "青锋剑", "凤鸣", "朱雀炽焰"}};
        byte[] arrowFrames = {45, 44, 43, 41, 42, 41, 43, 44};
        // stats[0..3] are the levels of life, attack, crit and weapon (playerStats columns 2 to
        // 5); stats[4..7] are progress toward each next level (columns 17 to 20); stats[8] is
        // experience (column 1).
        int[] stats = {state.playerStats[state.player.heroType][2], state.playerStats[state.player.heroType][3], state.playerStats[state.player.heroType][4], state.playerStats[state.player.heroType][5], state.playerStats[state.player.heroType][17], state.playerStats[state.player.heroType][18], state.playerStats[state.player.heroType][19], state.playerStats[state.player.heroType][20], state.playerStats[state.player.heroType][1]};
        // One row per hero, with a triple (attack, crit, life) for each weapon level 1 to 5; level
        // L reads entries 3L - 3 to 3L - 1. Hero 0 at level 2 gives 180, 0 and 100.
        short[][] bonuses = {{80, 0, 0, 180, 0, 100, 300, 1, 400, 600, 3, 700, 1000, 10, 1000}, {80, 0, 0, 200, 1, 0, 350, 3, 100, 700, 6, 400, 1200, 15, 700}};
        drawScene(1);
        graphics.setColor(textColor);
        // Same step table and sign rule as rankOffsets in drawMenuPage.
        byte[][] slotOrder = {{0, 1, 2, 3, 4, 5, -1, -1}, {-1, -1, 5, 4, 3, 2, 1, 0}};
        int sway = slotOrder[state.slideDirection == -1 ? 0 : 1][state.slideStep] * state.slideDirection;
        // Always the table value times the absolute slide direction, so it is 0 when the direction
        // is 0.
        int offset = state.slideDirection == -1 ? slotOrder[0][state.slideStep] * state.slideDirection * -1 : slotOrder[1][state.slideStep] * state.slideDirection;
        graphics.drawImage(images[10][17], centerX + 3 - offset, 48 - offset, Graphics.BOTTOM | Graphics.RIGHT);
        // The right-anchored image plus its left-anchored
        // mirror at the same x form one symmetric banner.
        drawTransformed(images[10][17], centerX + 3 - offset, 48 - offset, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        graphics.drawImage(images[10][17], centerX + 3 - 6 - offset, 48 - offset, Graphics.BOTTOM | Graphics.RIGHT);
        drawTransformed(images[10][17], centerX + 3 + 6 - offset, 48 - offset, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        // The front title uses menuType == 1 and the back title menuType == 0, so the two labels
        // always differ.
        graphics.drawString(menuType == 1 ? "人物升级" : "物品收集", centerX + 3 - offset, 45 - offset, Graphics.HCENTER | Graphics.BOTTOM);
        graphics.drawImage(images[10][17], centerX - 2 + offset, 43 + offset, Graphics.BOTTOM | Graphics.RIGHT);
        drawTransformed(images[10][17], centerX - 2 + offset, 43 + offset, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        graphics.drawImage(images[10][17], centerX - 2 - 6 + offset, 43 + offset, Graphics.BOTTOM | Graphics.RIGHT);
        drawTransformed(images[10][17], centerX - 2 + 6 + offset, 43 + offset, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        graphics.drawString(menuType == 0 ? "人物升级" : "物品收集", centerX - 2 + offset, 40 + offset, Graphics.HCENTER | Graphics.BOTTOM);
        // The frame advances every 2 ticks, e.g. tick 5 picks entry 2, frame 43.
        graphics.drawImage(images[15][arrowFrames[ticks[screenCounter] / 2 % arrowFrames.length]], centerX + 47, 35, Graphics.LEFT | Graphics.VCENTER);
        drawTransformed(images[15][arrowFrames[ticks[screenCounter] / 2 % arrowFrames.length]], centerX - 47, 35, Graphics.RIGHT | Graphics.VCENTER, DirectGraphics.FLIP_HORIZONTAL);
        if (menuType == 0) {
            // state.expHidden replaces the experience number with dashes.
            graphics.drawString("经验：" + (state.expHidden ? "----" : stats[8] + ""), 22, 64, Graphics.BOTTOM | Graphics.LEFT);
            // Shows dashes when the weapon row is selected at weapon level above 3, or when the
            // selected stat is above level 9; otherwise it shows the points still needed. At
            // attack level 2 with progress 40 and thresholds[1][2] of 100, it shows 60.
            if (selected == 3 && stats[3] > 3 || stats[selected] > 9)
                graphics.drawString("升级：----", centerX, 64, Graphics.BOTTOM | Graphics.LEFT);
            else
                graphics.drawString("升级：" + (LevelData.thresholds[selected][stats[selected]] - stats[4 + selected]), centerX, 64, Graphics.BOTTOM | Graphics.LEFT);
            for (int row = 0; row < 4; row++) {
                graphics.drawImage(images[10][row == selected ? 14 : 13], 50, 70 + row * 20, Graphics.RIGHT | Graphics.TOP);
                drawTransformed(images[10][row == selected ? 14 : 13], 50, 70 + row * 20, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                graphics.setColor(0);
                // A 74 px black track with a green fill of 71 * progress / threshold; progress 50
                // of 100 fills 35 px. The threshold at each row's level must not be 0.
                graphics.fillRect(77, 82 + row * 20, 74, 5);
                graphics.setColor(0xFF00);
                graphics.fillRect(77, 82 + row * 20, 71 * stats[4 + row] / LevelData.thresholds[row][stats[row]], 5);
                // Five icons per row: col / 4 gives image 34 for columns 0 to 3 and image 35 for
                // column 4.
                for (int col = 0; col < 5; col++)
                    graphics.drawImage(images[13][34 + col / 4], 76 + 16 * col, 86 + row * 20, Graphics.BOTTOM | Graphics.LEFT);
                graphics.setColor(row == selected ? 0xFFFFFF : textColor);
                graphics.drawString(labels[0][row], 50, 68 + row * 20, Graphics.HCENTER | Graphics.TOP);
            }
            String[] ordinals = {"一", "二", "三", "四", "顶"};
            graphics.setColor(textColor);

            graphics.drawString(state.player.life + "", 100, 81, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(stats[0] + "级", 182, 81, Graphics.RIGHT | Graphics.BOTTOM);
            graphics.drawString(state.player.attack + "", 100, 101, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(stats[1] + "级", 182, 101, Graphics.RIGHT | Graphics.BOTTOM);
            graphics.drawString(state.player.critRate + "%", 100, 121, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(stats[2] + "级", 182, 121, Graphics.RIGHT | Graphics.BOTTOM);
            // The weapon name comes from the level minus 1, so stats[3] must be 1 to 5.
            graphics.drawString(itemNames[state.player.heroType][stats[3] - 1], 112, 141, Graphics.HCENTER | Graphics.BOTTOM);
            // Pack 14 interleaves the two heroes' weapons: index (level - 1) * 2 + heroType, so
            // level 3 for hero 1 is image 5.
            graphics.drawImage(images[14][(stats[3] - 1) * 2 + state.player.heroType], 36, 156, Graphics.LEFT | Graphics.TOP);

            // Reads the weapon-level triple from bonuses, the one described where that table is
            // built.
            graphics.drawString("攻击+" + bonuses[state.player.heroType][stats[3] * 3 - 3], 77, 155, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("重击+" + bonuses[state.player.heroType][stats[3] * 3 - 2] + "%", 77, 171, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("生命+" + bonuses[state.player.heroType][stats[3] * 3 - 1], 77, 187, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(ordinals[stats[3] - 1] + "级", 52, 190, Graphics.HCENTER | Graphics.TOP);
        } else if (menuType == 1) {
            // Changes only this call's local array, so the next call starts from the original
            // label again.
            labels[1][2] = state.player.heroType == 0 ? "青龙之书" : "朱雀之书";
            for (int row = 0; row < 6; row++) {
                graphics.drawImage(images[10][row == selected ? 14 : 13], 50, 55 + row * 22, Graphics.RIGHT | Graphics.TOP);
                drawTransformed(images[10][row == selected ? 14 : 13], 50, 55 + row * 22, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                graphics.drawImage(images[10][row == selected ? 14 : 13], 44, 55 + row * 22, Graphics.RIGHT | Graphics.TOP);
                drawTransformed(images[10][row == selected ? 14 : 13], 56, 55 + row * 22, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                graphics.setColor(row == selected ? 0xFFFFFF : textColor);
                graphics.drawString(labels[1][row], 50, 52 + row * 22, Graphics.HCENTER | Graphics.TOP);
                // Rows 0 and 1 read playerStats columns 9 and 10, and rows 2 to 5 read columns 12
                // to 15, skipping column 11; row 2, for example, reads column 12.
                String text = String.valueOf(state.playerStats[state.player.heroType][row < 2 ? 9 + row : 10 + row]);
                if (row > 1)
                    text += "/20";
                graphics.drawString(text, 100, 53 + row * 22, Graphics.LEFT | Graphics.TOP);
            }
            graphics.setColor(0xFFFFFF);
            // The hint shows for 5 ticks out of every 10.
            if (ticks[screenCounter] / 5 % 2 == 0)
                graphics.drawString("按5键查看详细信息", centerX, 185, Graphics.HCENTER | Graphics.TOP);
        }
        drawButtons("", "cancel");
    }

    /**
     * Stores the caller's array itself, so changes the caller makes later are seen here.
     */
    public void setTicks(int[] ticks) {
        this.ticks = ticks;
    }

    /**
     * Builds one animation frame from several parts. Each part draws one image, its x offset
     * mirrored by facing, its anchor chosen by facing, and its flip combined with the facing flip.
     * extra is not read here.
     */
    private void drawSpriteFrame(int set, int extra, int facing, int baseX, int baseY, int group, int frame) {
        // A negative frame value is a direct frame index
        int frameIndex = frame >= 0 ? GameData.frameTable[set][group][frame][0] : -frame;
        // Parts are drawn in list order, so later parts cover earlier ones; each part row is
        // {sprite id, anchor index, x offset, y offset}.
        for (int part = 0; part < state.frameParts[set][frameIndex].length; part++) {
            short spriteId = state.frameParts[set][frameIndex][part][0];
            // spriteDefs is looked up through GameData.spriteSetIndex[set]: column 0 is the pack
            // and column 5 the image within it.
            short imageRow = state.spriteDefs[GameData.spriteSetIndex[set]][spriteId][0];
            short imageCol = state.spriteDefs[GameData.spriteSetIndex[set]][spriteId][5];
            short anchorIndex = state.frameParts[set][frameIndex][part][1];
            // Each part's x offset is scaled by facingTransforms[facing][2] and its flip is XORed with
            // facingTransforms[facing][0]. offsets holds 8 entries per facing, indexed by anchor plus facing *
            // 8.
            drawTransformed(images[imageRow][imageCol], baseX - state.frameParts[set][frameIndex][part][2] * facingTransforms[facing][2] + offsets[state.frameParts[set][frameIndex][part][1] + facing * 8][0], baseY + state.frameParts[set][frameIndex][part][3] + offsets[state.frameParts[set][frameIndex][part][1] + facing * 8][1], anchors[facing][anchorIndex], flips[anchorIndex] ^ facingTransforms[facing][0]);
        }
    }

    protected void drawTransformed(Image image, int x, int y, int anchor, int flip) {
        // Uses the shared directGraphics, so it draws into buffer and only works after paint has
        // set the field.
        directGraphics.drawImage(image, x, y, anchor, flip);
    }

    public void clearBackground() {
        // Black full-screen fill used as the base of most screens.
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
    }

    public void startThread() {
        new Thread(this).start();
    }

    protected long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Stores the current state and switches to 7 unless the state is 0, 1 or 7. The check on 7
     * keeps previousState from being overwritten with 7 when the canvas is hidden twice.
     */
    protected void hideNotify() {
        // Remember the current state and switch to state 7 when the canvas is hidden
        if (state.gameState != 0 && state.gameState != 1 && state.gameState != 7) {
            state.previousState = state.gameState;
            state.gameState = 7;
        }
    }

    /**
     * Does nothing, so gameState stays 7 after the canvas returns until other code changes it.
     */
    protected void showNotify() {
    }

    /**
     * Nineteen slots, matching the 19 rows of packByteLengths and packImageCounts.
     */
    private void allocateImages() {
        images = new Image[19][];
        packLoaded = new boolean[19];
    }

    /**
     * Reads pack i once and slices it by range: 0 to 6 by state.spriteClips, 7 to 9 into 16 by 16
     * tiles, 17 kept as whole PNGs, and the rest by GameData.frameRects.
     */
    public void loadImage(int i) {
        if (packLoaded[i])
            return;
        // Drops any previous array first, so its images can be freed before the new ones are made.
        images[i] = null;
        // Reads /data/<i>.png with 7 subtracted from each byte, then splits the data into PNG
        // images at the lengths listed for the pack.
        Image[] loaded = loadImages(loadBytes(packByteLengths[i], "/data/" + i + ".png", 7), packByteLengths[i]);
        // Only the first PNG of a sliced pack is used as the source sheet.
        if (i <= 6) {
            buildSprites(i, loaded[0]);
        } else if (i > 6 && i <= 9) {
            splitImage(i, loaded[0]);
        } else if (i != 17) {
            loadSpriteSet(i, loaded[0]);
        } else {
            images[i] = loaded;
        }
        // Set only after slicing returns, so a load that throws leaves the flag false.
        packLoaded[i] = true;
    }

    /**
     * Cuts the sheet into tileWidth by tileHeight cells, row by row, until packImageCounts[i]
     * frames are made.
     */
    void splitImage(int i, Image image) {
        images[i] = null;
        images[i] = new Image[packImageCounts[i]];
        int srcX = 0;
        int srcY = 0;
        for (int frame = 0; frame < images[i].length; frame++) {
            // Cells are read row by row, wrapping when srcX reaches the image width. For example,
            // width 64 with tileWidth 16 puts frame 4 at (0, tileHeight).
            if (srcX >= image.getWidth()) {
                srcX = 0;
                srcY += tileHeight;
            }
            // Each frame becomes its own image, copied from the sheet at the current cell.
            images[i][frame] = copyImage(image, srcX, srcY, tileWidth, tileHeight, graphics);
            srcX += tileWidth;
        }
    }

	/**
	 * Pre-renders one room into backBuffer: a fill of the theme's tile 0, then every tile layer,
	 * then the fixed stage decorations, then the map objects. Positions are relative to the room's
	 * top-left corner, and gameMode 4 takes that corner and size from altMapBounds instead of
	 * rooms.
	 */
	public void drawRoom(int stage, int room){
			short startX=LevelData.rooms[stage][room][0],startY=LevelData.rooms[stage][room][1];
			// These locals hide the width and height fields for the rest of the method, so width
			// and height below mean the room's size.
			int width=LevelData.rooms[stage][room][2]-LevelData.rooms[stage][room][0],
				height=LevelData.rooms[stage][room][3]-LevelData.rooms[stage][room][1];
			if(state.gameMode == 4){
				startX=LevelData.altMapBounds[stage][room][0];
				startY=LevelData.altMapBounds[stage][room][1];
				width=LevelData.altMapBounds[stage][room][2]-LevelData.altMapBounds[stage][room][0];
				height=LevelData.altMapBounds[stage][room][3]-LevelData.altMapBounds[stage][room][1];
			} 
		
		 
			// backBuffer must already exist; createBackBuffer sizes it for the largest room.
			Graphics g = backBuffer.getGraphics(); //画在缓冲区 
			DirectGraphics bufferGraphics = DirectUtils.getDirectGraphics(g);
			
			//background tiles
			for(int i=0;i<width/tileWidth;i++){
				// Fills width/16 columns and height/16 + 1 rows with tile 0: a 320 by 200 room
				// gets 20 columns and 13 rows.
				for(int j=0;j<height/tileHeight+1;j++){
					// The theme adds 0 to 2 to pack 7, selecting one of the tile packs that
					// splitImage cuts.
					Image img =images[7+ (state.gameMode == 4 ? state.altMapThemes[stage] : state.mapThemes[stage]) ][0];
					int x    =   i*tileWidth  ; 
					int  y    =   j*tileHeight ; 
					g.drawImage (img, x, y, Graphics.TOP|Graphics.LEFT); 
				}
				
			}
			Image img = null; 
 			int index=0;
 			int kind=7+ (state.gameMode == 4 ? state.altMapThemes[stage] : state.mapThemes[stage]);
			// Each layer row gives its origin in tiles at [0] and [1], its columns and rows at [2]
			// and [3], and the multipliers at [4] and [5] that turn the origin into pixels.
			for (int a = 0; a < state.layers.length; a++) {
				int layerX=state.layers[a][0]*state.layers[a][4],
					layerY=state.layers[a][1]*state.layers[a][5];
				// First row and column that reach the room's top-left corner, or 0 when the layer
				// starts inside the room. startY 160 with layerY 0 gives row 10.
				int startRow = (startY-layerY) < 0 ? 0
						: (startY-layerY) / tileHeight;
				int startCol = (startX-layerX) < 0 ? 0
						: (startX-layerX) / tileWidth;
					
				// Tiles needed to span the room; the inclusive loops below draw one more, covering
				// a partly visible last row and column.
				int rows = height / tileHeight;
				int cols = width / tileWidth;
				int endCol = startCol + cols;
				int endRow = startRow + rows;

				// Clamps to the layer's last column and row, so tiles beyond the layer are never
				// read.
				if (endCol > state.layers[a][2] - 1) {
					endCol = state.layers[a][2] - 1;
				}

				if (endRow >= state.layers[a][3] - 1) {
					endRow = state.layers[a][3] - 1;
				}
				 
 
				for (int i = startRow; i <= endRow; i++) {
					for (int j = startCol; j <= endCol; j++) {
						// A tile value of -1 marks an empty cell. Otherwise the tile's definition
						// gives the frame index in slot 2 and the rotation index into rotations in
						// slot 3.
						if (state.layerTiles[a][i][j] != -1) {
						 
							index = state.tileDefs[a][state.layerTiles[a][i][j]][2];
							int rotateIndex = state.tileDefs[a][state.layerTiles[a][i][j]][3];
							img = images[kind][index];
							// Tile position relative to the room's corner, which is where
							// backBuffer's origin lies.
							int x = (layerX+ j * tileWidth)-startX;
							int y = (layerY+ i * tileHeight)-startY;
							// rotations picks the DirectGraphics transform by the tile's rotation
							// index 0 to 7.
							bufferGraphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT,  rotations[rotateIndex]);
						}
					}
				}
			}
 	 
 
		// 各地图装饰图
		final short[][][] decorations =
		{
				{{18,0,272,0},{18,223,272,2},
				{19,272,98,0},
				{18,272,416,0},{18,495,416,2},
				{18,544,128,0},{18,767,128,2},
				{19,545,160,0},{20,640,160,0},{19,767,160,2},{18,545,464,0},
				{18,1073,128,0},{18,1291,128,2}},
				{{19,144,-46,0},{18,64,120,2}}};
		// Decoration rows are {image in pack 16, x, y, transform index}. Group 0 is drawn only in
		// stage 5, and group 1 only in gameMode 4 with mapVariant 2.
		if(stage==5){
			for(short a=0;a<decorations[0].length;a++){
			// items 5 and 6 are skipped when the stage type is 2
			if (!(state.stageType==2&&(a==5||a==6))) {
					bufferGraphics.drawImage(images[16][decorations[0][a][0]], decorations[0][a][1]-startX, decorations[0][a][2]-startY,
							anchors[0][decorations[0][a][3]], flips[decorations[0][a][3]]);
				}
			}
		}
		// Group 1 uses the same anchor and flip tables as group 0.
		if(state.gameMode==4&&state.mapVariant==2){
			for(short a=0;a<decorations[1].length;a++){
				
				bufferGraphics.drawImage(images[16][decorations[1][a][0]], decorations[1][a][1]-startX, decorations[1][a][2]-startY,
						anchors[0][decorations[1][a][3]], flips[decorations[1][a][3]]);
			 
			} 	
		}
 
		// map objects, mirrored when their direction is 0
		if (state.mapObjects != null) {
			// Object rows hold the pack 16 image at [1], x at [2], bottom y at [3] and direction
			// at [4]. Direction 0 gives FLIP_HORIZONTAL and anchorAlign's bottom-left anchor.
			for (int i = 0; i < state.mapObjects.length; i++) {
				int flip=0; 
				if(state.mapObjects[i][4]==0)
				 
					flip=DirectGraphics.FLIP_HORIZONTAL;
				
				// The y is lifted by GameData.objectOffsets for that image.
				bufferGraphics.drawImage(images[16][state.mapObjects[i][1]], state.mapObjects[i][2]-startX, state.mapObjects[i][3]-startY-GameData.objectOffsets[state.mapObjects[i][1]], anchorAlign[state.mapObjects[i][4]], flip);

			}
		}

		// Clears local references once the room is drawn.
		img = null;
		g=null;
	  
	}
	
	
	
	/**
	 * Clip rectangles come from state.spriteClips[index][i], columns 1 to 4 holding x, y, width
	 * and height.
	 */
	void buildSprites(int index, Image image) {

		int frameCount = packImageCounts[index];
		images[index] = new Image[frameCount];
		for (int i = 0; i < frameCount; i++) {
			images[index][i] = copyImage(image, state.spriteClips[index][i][1],
					state.spriteClips[index][i][2], state.spriteClips[index][i][3],
					state.spriteClips[index][i][4], graphics);
		}

	}
	
	/**
	 * Kinds not named in the switch keep type 0, so they use the same rectangles as kind 10.
	 */
	void loadSpriteSet(int index, Image image) {

		int type=0;
		
		// Kinds not listed keep type 0, the same rows as kind 10. packImageCounts[index] must not
		// exceed the chosen frameRects row count.
		switch(packKinds[index]){
		case 15:type=4; break;
		case 10:type=0; break; 
		case 11:type=7; break; 
		case 12: type=1;  break;
		case 13:type=2; break;
		case 14:type=3; break;
		case 16:type=5; break;
		case 18:type=6; break;
		}
		// Copies packImageCounts[index] rectangles, so the chosen frameRects row must hold at
		// least that many.
		int frameCount = packImageCounts[index];
		images[index] = new Image[frameCount];
		for (int i = 0; i < frameCount; i++) {
			images[index][i] = copyImage(image, GameData.frameRects[type][i][0],
					GameData.frameRects[type][i][1], GameData.frameRects[type][i][2],
					GameData.frameRects[type][i][3], graphics);
		}

	}

	
/**
 * A 44 by 32 black box ending at y, the portrait centred on it, and the frame image with its
 * mirrored copy meeting at x.
 */
public void drawMarker(int portrait,int x,int y){
		
		this.graphics.setColor(0);
		this.graphics.fillRect(x - 22, y - 32, 44, 32);
		// 画前景

		this.graphics.drawImage(images[13][portrait], x, y-1, Graphics.BOTTOM |Graphics.HCENTER);
		this.graphics.drawImage(images[13][12], x, y, Graphics.BOTTOM
				| Graphics.LEFT);
		this.drawTransformed(images[13][12], x, y, Graphics.BOTTOM | Graphics.RIGHT,
				DirectGraphics.FLIP_HORIZONTAL);
		
	}

	
	/**
	 * Stage picker: two hero portraits that swap with a slide, the selected hero's name, a
	 * six-slot ring over 11 stage names, and a scrolling intro text for the chosen stage.
	 */
	public void drawCharSelect(int stage) {
		drawScene(1);
		

		// Same step scheme as rankOffsets but with values 0 to 10, so the markers slide up to 10
		// px.
		byte[][] markerOffsets = {{0,2,4,6,8,10,-1,-1}, {-1,-1,10,8,6,4,2,0}};
		
		int steps=6-state.scrollStep;
		
		int a=state.markerDirection==-1?0:1,markerRow=(state.markerDirection==-1)?0:1;
		// offX is the table value times the absolute direction; the front marker moves up-left by
		// it and the back marker down-right.
		int offY=markerOffsets[a][state.markerStep]*state.markerDirection,offX=(markerRow==0)?markerOffsets[markerRow][state.markerStep]*
				state.markerDirection*-1:markerOffsets[markerRow][state.markerStep]*state.markerDirection;
		//choose marker
				 
			drawMarker((state.selectedHero==1)?0:1,50-offX,113-offX);
			// This portrait index equals selectedHero, and being drawn second it covers the first
			// marker where they overlap.
			drawMarker((state.selectedHero==0)?0:1,40+offX,103+offX);
				
		
		//draw box	
		 
		if(ticks[screenCounter]/5%2==0){  
		// The box image and its mirror blink in 5-tick steps.
		this.graphics.drawImage(images[13][33], 74, 99,  Graphics.LEFT  | Graphics.BOTTOM);
		this.drawTransformed(images[13][33], 16, 99, Graphics.RIGHT | Graphics.BOTTOM,
				DirectGraphics.FLIP_HORIZONTAL );}
		
		//draw result   
		this.graphics.drawImage(images[10][13], 40, 139, Graphics.BOTTOM  | Graphics.RIGHT);
		this.drawTransformed(images[10][13], 40, 139, Graphics.BOTTOM | Graphics.LEFT,
				DirectGraphics.FLIP_HORIZONTAL );
		
		graphics.setColor(textColor);
		
		//draw name 
		graphics.drawString(state.selectedHero==0?"赵  云":"孙尚香",40,136, Graphics.BOTTOM | Graphics.HCENTER);
		
		// Clips to the ring area, as on the main menu.
		this.graphics.setClip(62, 30, 140, 116);
		
		for (int i = 0; i < 6; i++) {
			// The ring wraps over 11 entries, the length of stageNames, rather than 8.
			int item =wrapIndex(stage, i, 11),//超出上下项无效选项参差不齐 ,所以要处理
					frame=13 ;
			int[] off = {15,15};
			int x = ringSlots[i][0];
			int y = ringSlots[i][1];
	            // Same slide arithmetic as the main menu, with 6 - scrollStep steps and a wrap
	            // modulo 11.
	            switch(state.scrollDirection){
	                    case -1:// go up 
	                    	x=ringSlots[i][0] + steps * ringSlots[i][4];
	                		y=ringSlots[i][1] - steps * ringSlots[i][3];
	                		item-=1;
	                        if (item < 0) {
	                                item = 11 + item;  
	                        }
	                    break;
	                    case 1:// go down
	                    	x=ringSlots[i][0] + steps * ringSlots[i][2];
	                		y=ringSlots[i][1] + steps * ringSlots[i][3];
	                        item= (item + 1 )%  11 ;
	                    break; 
	                    case 0: //normal
	    				if(i == 3&&ticks[screenCounter]/3%2==0){
	    					frame=14;
	                        } 
	                    	break;
	    			}
			// Items 8 to 10 draw nothing, so their slots stay empty while the ring turns.
			if (item < 8) { 
				int border_offset=6;
				graphics.drawImage(images[10][frame], x+54, y, Graphics.TOP | Graphics.RIGHT );
					this.drawTransformed(images[10][frame], x+54, y, Graphics.TOP | Graphics.LEFT,
							DirectGraphics.FLIP_HORIZONTAL );
				
					graphics.drawImage(images[10][frame], x +54-border_offset, y, Graphics.TOP | Graphics.RIGHT );
					this.drawTransformed(images[10][frame], x +54+border_offset, y, Graphics.TOP | Graphics.LEFT,
							DirectGraphics.FLIP_HORIZONTAL );
					
							graphics.setColor(textColor);
							
					//图标灰/亮色显示
					if (item > state.playerStats[state.selectedHero][11]) {
						// Stages above playerStats[selectedHero][11] are greyed, so that column
						// holds the highest stage drawn in normal colour.
						graphics.setColor(0x808080);//灰色
					}
					graphics.drawString(stageNames[item],  off[0] + x+40, off[1]+y, Graphics.HCENTER|Graphics.BOTTOM);
				}
			
		}
		
		
		//文字说明区
		this.graphics.setClip(32, 161, this.width - 64, 45);

		// The hero's row of introIndices picks which intro text belongs to this stage slot.
		String info =this.stageIntros[this.introIndices[state.selectedHero][stage]];

		// The text rises 1 px per tick and restarts after 3 ticks per character: a 40-character
		// text repeats every 120 ticks. The clip above limits it to the box from y 161.
		this.drawWrappedText(this.graphics,info,
					32,
					205 - ticks[totalCounter] % (info.length() * 3),
					this.width - 64, 45,
					this.textColor);
		// Restores the full clip before the softkey icons.
		this.graphics.setClip(0, 0, width, height);
		this.drawButtons("ok", "cancel");
}
	

	/**
	 * Duel picker: the same two sliding portraits as drawCharSelect, 20 px higher, with a fixed
	 * mode button and description instead of a stage ring.
	 */
	public void drawDuelSelect(int index) {
		 
	 drawScene(2);
		
		graphics.setColor(textColor);
		 
		byte[][] markerOffsets = {{0,2,4,6,8,10,-1,-1}, {-1,-1,10,8,6,4,2,0}};
	
		int a=state.markerDirection==-1?0:1,markerRow=(state.markerDirection==-1)?0:1;
		int offY=markerOffsets[a][state.markerStep]*state.markerDirection,offX=(markerRow==0)?
				markerOffsets[markerRow][state.markerStep]*state.markerDirection*-1
				:markerOffsets[markerRow][state.markerStep]*state.markerDirection;
		//choose marker
 
			drawMarker((state.selectedHero==1)?0:1,50-offX,93-offX);
			// As in drawCharSelect, the second call's portrait index equals selectedHero, so it is
			// drawn on top.
			drawMarker((state.selectedHero==0)?0:1,40+offX,83+offX);
				
		
		
		
		if(ticks[screenCounter]/5%2==0){  
			this.graphics.drawImage(images[13][33], 74, 79,  Graphics.LEFT  | Graphics.BOTTOM);
			this.drawTransformed(images[13][33], 16, 79, Graphics.RIGHT | Graphics.BOTTOM,
					DirectGraphics.FLIP_HORIZONTAL );}
		
		
		this.graphics.drawImage(images[10][13], 40, 119, Graphics.BOTTOM  | Graphics.RIGHT);
		this.drawTransformed(images[10][13], 40, 119, Graphics.BOTTOM | Graphics.LEFT,
				DirectGraphics.FLIP_HORIZONTAL );
		graphics.setColor(textColor);
		
		//draw name 
		graphics.drawString(state.selectedHero==0?"赵  云":"孙尚香",40,118, Graphics.BOTTOM | Graphics.HCENTER);
		
		
		//draw result   
				this.graphics.drawImage(images[10][13], 127, 78, Graphics.BOTTOM  | Graphics.RIGHT);
				// Mode button centred at x 127, its text drawn one pixel above the image bottom.
				this.drawTransformed(images[10][13], 127, 78, Graphics.BOTTOM | Graphics.LEFT,
						DirectGraphics.FLIP_HORIZONTAL );
				
				graphics.drawString("死  斗",127,77, Graphics.BOTTOM | Graphics.HCENTER);
		
		
		// The "|" marks end each line of the fixed description.
		this.drawWrappedText(this.graphics,
				"源源不断的敌人！|考验你的生存能力！|获得称号会有属性奖励！",
				26, 125, 172, 45, textColor);

		this.drawButtons("ok", "cancel");
}

	/**
	 * Drops the room image; drawFrame only clears the screen until createBackBuffer runs again.
	 */
	public void resetBuffer() {
		backBuffer = null;
		collectGarbage();
	}

	
	public void drawHelpPage(int index) {
		
		
		// Draws the variant 2 scene with a single return hint; index is not read.
		drawScene(2);
		this.graphics.setColor(this.textColor);
		this.graphics.drawString("按5键返回", this.centerX, 90,Graphics.BOTTOM | Graphics.HCENTER);
		this.drawButtons("ok", "");
	}

    /**
     * Draws the play screen in layers: the room and sprites, exit arrows, food text, the top and
     * bottom bars, then either the dialog boxes or the HUD portraits, bars and hints.
     */
    public void drawHud(int[][] elements) {
        if (graphics == null) {
            return;
        }
        // Once the final mode's timer passes 10, only a black screen is drawn.
        if (state.mode == state.finalMode && state.modeTimer > 10) {
            clearBackground();
            return;
        }

        // Vertical offset while the screen shakes
        byte shakeY = 0;
        // Only shake timer values 1 to 4 shift the frame, and they index shakeOffsets 0 to 3. That
        // array must therefore hold at least four entries.
        if (state.shakeTimer >= 1 && state.shakeTimer <= 4) {
            shakeY = shakeOffsets[state.shakeTimer - 1];
        }

        // The room is drawn lower by the bottom bar's height, plus the shake offset.
        drawFrame(state.viewX, state.viewY + state.bottomBarHeight + shakeY, elements);

        if (state.showExitArrows) {
            // The arrow frame cycles through 1 to 4 and changes every second tick. For
            // example, tick 5 gives 5 / 2 % 4 + 1 = 3.
            drawExitArrows(ticks[screenCounter] / 2 % 4 + 1, LevelData.rooms[state.stage][state.room][4]);
        }

        // Food text above the player
        if (state.showFoodText) {
            // Food text is placed in view coordinates, the same as the room.
            int foodX = state.foodTextX + state.viewX;
            // The text rises 2px for each unit of foodTextRise.
            int foodY = state.foodTextY + state.viewY - state.foodTextRise * 2;
            graphics.setColor(0, 128, 0);
            // foodIndex 3 swaps the green outline for blue.
            if (state.foodIndex == 3) {
                graphics.setColor(0, 0, 128);
            }
            // Draw the coloured outline (offset 1px each direction), then the white text
            graphics.drawString(foodTexts[state.foodIndex], foodX - 1, foodY, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(foodTexts[state.foodIndex], foodX, foodY - 1, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(foodTexts[state.foodIndex], foodX + 1, foodY, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(foodTexts[state.foodIndex], foodX, foodY + 1, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.setColor(16777215);
            graphics.drawString(foodTexts[state.foodIndex], foodX, foodY, Graphics.HCENTER | Graphics.BOTTOM);
        }

        // Clear top and bottom HUD bars (black with optional flicker color)
        graphics.setColor(0);
        // While flashBars is on, shakeTimer values 1 to 6 alternate the bar colour between two
        // colours on each step.
        if (state.shakeTimer >= 1 && state.shakeTimer <= 6 && state.flashBars) {
            graphics.setColor(state.shakeTimer % 2 == 0 ? 16711680 : 16777215);
        }
        // The bars are drawn after the room, so they cover it.
        graphics.fillRect(0, 0, width, state.topBarHeight);
        graphics.fillRect(0, height - state.bottomBarHeight, width, state.bottomBarHeight);

        // While a dialog is active, draw the dialog boxes instead of the HUD
        if (state.inDialog) {
            graphics.setColor(0);
            // Dialog timing advances once per render, so its pace follows the paint rate.
            state.dialogTicks++;

            // Opening animation
            if (state.dialogStage == 0 && state.dialogTicks / 3 == 2) {
                // The opening stage ends when dialogTicks / 3 reaches 2, on the sixth render after
                // dialogTicks was last 0.
                state.dialogStage = 1;
                state.dialogTicks = 0;
            }
            // Closing animation: switch to the next dialog once finished
            if (state.dialogStage == 2) {
                // The countdown is exactly 0 only at dialogTicks 6 to 8, so this switch happens on
                // the sixth render of stage 2 if stage 2 starts at dialogTicks 0.
                int countdown = 2 - state.dialogTicks / 3;
                if (countdown == 0) {
                    // The next dialog is taken and the box closes; trigger 1 becomes 2.
                    state.dialogId = state.nextDialogId;
                    state.inDialog = false;
                    if (state.dialogTrigger == 1) {
                        state.dialogTrigger = 2;
                    }
                }
                // While closing, neither the boxes nor the HUD is drawn.
                return;
            }

            // Any stage other than 1 shows the bars only.
            if (state.dialogStage != 1) {
                return;
            }

            // Upper dialog box, speaker on the right
            if (LevelData.dialogSpeakers[state.dialogId][0] != -2) {
                // Four nested fills give a stepped border around a black band 32 px tall from y
                // 44; a speaker value of -2 leaves this box out.
                graphics.setColor(6842467);
                graphics.fillRect(0, 41, width, 38);
                graphics.setColor(10526880);
                graphics.fillRect(0, 42, width, 36);
                graphics.setColor(6842467);
                graphics.fillRect(0, 43, width, 34);
                graphics.setColor(0);
                graphics.fillRect(0, 44, width, 32);

                graphics.setColor(16777215);

                // Speaker -1 is the player, otherwise an index into the enemies
                int charIndex = LevelData.dialogSpeakers[state.dialogId][0] == -1 ? state.player.portrait : state.enemies[LevelData.dialogSpeakers[state.dialogId][0]].portrait;
                // Speaker -1 takes its name from the player; any other value indexes
                // state.enemies.
                short nameIndex = LevelData.dialogSpeakers[state.dialogId][0] == -1 ? state.player.nameIndex : state.enemies[LevelData.dialogSpeakers[state.dialogId][0]].nameIndex;

                // The current line belongs to this box when its side is 1
                if (LevelData.dialogScript[state.dialogId][state.dialogLine][1] == 1) {
                    // The script row's third value shifts the portrait index, so the active
                    // speaker can show a different image in pack 13.
                    charIndex += LevelData.dialogScript[state.dialogId][state.dialogLine][2];
                    graphics.drawString(dialogLines[LevelData.dialogScript[state.dialogId][state.dialogLine][0]], width - 8, 58, Graphics.RIGHT | Graphics.TOP);
                }

                graphics.setColor(0);
                // Black square behind the portrait, from x width - 52, y 28.
                graphics.fillRect(width - 52, 28, 44, 32);

                // Portrait mirrored, with its frame on both sides
                Image charSprite = images[13][charIndex];
                // The upper portrait is drawn flipped; the lower one is drawn unflipped.
                drawTransformed(charSprite, width - 30, 60, Graphics.HCENTER | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
                graphics.drawImage(images[13][12], width - 30, 60, Graphics.LEFT | Graphics.BOTTOM);
                drawTransformed(images[13][12], width - 30, 60, Graphics.RIGHT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);

                // Speaker name left of the portrait
                graphics.setColor(16777215);
                // The name is right-aligned just left of the portrait box.
                graphics.drawString(characterNames[nameIndex], width - 53, 58, Graphics.RIGHT | Graphics.BOTTOM);
            }

            // Lower dialog box, speaker on the left
            if (LevelData.dialogSpeakers[state.dialogId][1] != -2) {
                // Same stepped border as the upper box, here around y 132 to 163.
                graphics.setColor(6842467);
                graphics.fillRect(0, 129, width, 38);
                graphics.setColor(10526880);
                graphics.fillRect(0, 130, width, 36);
                graphics.setColor(6842467);
                graphics.fillRect(0, 131, width, 34);
                graphics.setColor(0);
                graphics.fillRect(0, 132, width, 32);

                graphics.setColor(16777215);
                int charIndex = 0;
                short nameIndex = 0;
                // Lower speaker -4 uses the fixed portrait 9 and name index 48.
                if (LevelData.dialogSpeakers[state.dialogId][1] == -4) {
                    charIndex = 9;
                    nameIndex = 48;
                } else {
                    charIndex = LevelData.dialogSpeakers[state.dialogId][1] == -1 ? state.player.portrait : state.enemies[LevelData.dialogSpeakers[state.dialogId][1]].portrait;
                    nameIndex = LevelData.dialogSpeakers[state.dialogId][1] == -1 ? state.player.nameIndex : state.enemies[LevelData.dialogSpeakers[state.dialogId][1]].nameIndex;
                }
                // The current line belongs to this box when its side is -1
                if (LevelData.dialogScript[state.dialogId][state.dialogLine][1] == -1) {
                    // Lines with side -1 are written in this box, left-aligned at x 8.
                    charIndex += LevelData.dialogScript[state.dialogId][state.dialogLine][2];
                    graphics.drawString(dialogLines[LevelData.dialogScript[state.dialogId][state.dialogLine][0]], 8, 146, Graphics.LEFT | Graphics.TOP);
                }

                graphics.setColor(0);
                // Black square behind the left portrait from x 8, y 116.
                graphics.fillRect(8, 116, 44, 32);

                Image charSprite = images[13][charIndex];
                graphics.drawImage(charSprite, 30, 148, Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawImage(images[13][12], 30, 148, Graphics.LEFT | Graphics.BOTTOM);
                drawTransformed(images[13][12], 30, 148, Graphics.RIGHT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);

                graphics.setColor(16777215);
                graphics.drawString(characterNames[nameIndex], 53, 146, Graphics.LEFT | Graphics.BOTTOM);
            }
            return;
        }

        // Player portrait, using the alternate set (+10) in the boosted state
        Image playerAvatar = images[13][state.hasState(state.player.status, state.boostState) ? state.player.portrait + 10 : state.player.portrait];
        // The portrait sits centred on x 38 against the bottom edge.
        graphics.drawImage(playerAvatar, 38, height, Graphics.HCENTER | Graphics.BOTTOM);

        // Draws the frame around the player portrait.
        drawSprites(13, hudFrames[0]);

        // Trailing HP bar
        drawBar(trailHpBar, state.player.trailHp * 100 / state.player.maxHp, 0, false);
        // HP bar, blinking when below a fifth
        drawBar(hpBar, state.player.hp * 100 / state.player.maxHp, 0,
            state.player.hp < state.player.maxHp / 5 && ticks[screenCounter] % 2 == 0);
        // Charge bar, blinking when full
        drawBar(chargeBar, state.charge * 100 / state.maxCharge, 0, state.charge == state.maxCharge && ticks[screenCounter] % 2 == 1);

        // Energy: vertical bar for the remainder, two digits for the hundreds
        if (!state.energyHidden) {
            // Energy is split into decimal digits. For 1234, thousands is 1, hundreds is 2 and rest
            // is 34. The digit images start at index 18, and a leading zero is never drawn.
            int thousands = state.energy / 100 / 10;
            // Only the hundreds and thousands digits are drawn as images; the remainder below 100
            // drives the bar.
            int hundreds = state.energy / 100 % 10;
            int rest = state.energy % 100;
            // Multiplying by 100 and dividing by 100 leaves rest unchanged, so the 0..99
            // remainder is passed straight through as the percent.
            drawBar(energyBar, rest * 100 / 100, 1, false);
            // Digit images start at 18; thousands go at x 2 and hundreds at x 9.
            if (thousands > 0) {
                graphics.drawImage(images[13][18 + thousands], 2, height - 32,
                Graphics.TOP | Graphics.LEFT);
            }
            // A zero hundreds digit is still drawn when thousands is non-zero, so 1034 shows 1 and
            // 0.
            if (hundreds > 0 || thousands > 0) {
                graphics.drawImage(images[13][18 + hundreds], 9, height - 32,
                    Graphics.TOP | Graphics.LEFT);
            }
        }

        // Targeted enemy: portrait, HP bar and name
        if (state.targetEnemy != -1) {
            // targetEnemy -1 means no enemy panel.
            Image bossAvatar = images[13][state.enemies[state.targetEnemy].portrait];
            // The enemy portrait is drawn flipped at the top right.
            drawTransformed(bossAvatar, width - 53, 1, Graphics.HCENTER | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);

            drawSprites(13, hudFrames[1]);

            // Blinking marker when the enemy has no HP left
            if (state.enemies[state.targetEnemy].hp <= 0 && ticks[screenCounter] / 4 % 2 == 0) {
                // The marker blinks 4 ticks on and 4 off while the enemy's HP is 0 or less.
                graphics.drawImage(images[13][13], width - 32, 0, Graphics.RIGHT | Graphics.TOP);
            }

            // Enemy HP bar, shrinking towards the right
            drawBar(enemyHpBar, state.enemies[state.targetEnemy].hp * 100 / state.enemies[state.targetEnemy].maxHp, 2, false);

            graphics.setColor(16777215);
            // The enemy name is right-aligned at x 128, above the bar.
            graphics.drawString(characterNames[state.enemies[state.targetEnemy].nameIndex], 128, 28, Graphics.RIGHT | Graphics.BOTTOM);
        }

        // Blinking tutorial hints
        if (state.showHints) {
            // Each hint is hidden on every fourth tick, which makes it blink.
            if (state.tutorialSteps[5] < 0 && state.tutorialSteps[6] > 0 && ticks[screenCounter] % 4 != 0) {
                // Shown while tutorialSteps[5] is negative and tutorialSteps[6] positive.
                graphics.setColor(textColor);
                graphics.drawString("\u63097\u952e\u8fdb\u5165\u5347\u7ea7\u754c\u9762!",
                    centerX, baseY - 20, Graphics.HCENTER | Graphics.BOTTOM);
            }

            // Shown while tutorialSteps[3] is negative and tutorialSteps[8] positive, with key
            // icons after the text.
            if (state.tutorialSteps[3] < 0 && state.tutorialSteps[8] > 0 && ticks[screenCounter] % 4 != 0) {
                graphics.setColor(textColor);
                graphics.drawString("\u4f7f\u7528\u62db\u5f0f", 60, baseY,
                    Graphics.HCENTER | Graphics.BOTTOM);
                // Key combination icons
                graphics.drawImage(images[13][38], 88, baseY, Graphics.LEFT | Graphics.BOTTOM);
                // Three icon groups 21 px apart, each a base image 38 with a key image drawn on
                // it.
                graphics.drawImage(images[13][23], 91, baseY - 3, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawImage(images[13][39], 101, baseY - 2, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawImage(images[13][38], 109, baseY, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawImage(images[13][23], 112, baseY - 3, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawImage(images[13][39], 122, baseY - 2, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawImage(images[13][38], 130, baseY, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawImage(images[13][21], 133, baseY - 3, Graphics.LEFT | Graphics.BOTTOM);
            }

            // Needs tutorialSteps[6] and [9] negative and tutorialSteps[10] positive.
            if (state.tutorialSteps[6] < 0 && state.tutorialSteps[9] < 0 && state.tutorialSteps[10] > 0
                && ticks[screenCounter] % 4 != 0) {
                graphics.setColor(textColor);
                graphics.drawString("\u63091\u952e\u53ef\u4ee5\u67e5\u770b\u672c\u5173\u5730\u56fe\uff01",
                    centerX, baseY, Graphics.HCENTER | Graphics.BOTTOM);
            }

            // The room 3 hint appears once tutorialSteps[10] is negative.
            if (state.room == 3) {
                if (state.tutorialSteps[10] < 0 && ticks[screenCounter] % 4 != 0) {
                    graphics.setColor(textColor);
                    graphics.drawString("\u654c\u5c06\u5f20\u6881\u5c31\u5728\u4e0b\u4e00\u5730\u533a\uff01",
                        centerX, baseY, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }

            // Only while tutorialSteps[7] is -1, charge is full and tutorialTime is below 100.
            if (state.tutorialSteps[7] == -1 && state.charge == state.maxCharge
                && ticks[screenCounter] % 4 != 0 && state.tutorialTime < 100) {
                graphics.drawImage(images[13][38], centerX, baseY + 16,
                    Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawImage(images[13][27], centerX, baseY + 13,
                    Graphics.HCENTER | Graphics.BOTTOM);
            }
        }

        // Reset clip to full screen
        graphics.setClip(0, 0, width, height);
    }

    // Each segment row is {color, x, y, width, height}; orientation 0 fills from the left,
    // 1 from the bottom, otherwise from the right
    private void drawBar(int[][] segments, int percent, int orientation, boolean blink) {
        // Blink draws every row in white. Orientation 0 gives width * percent / 100 from the left,
        // skipped when percent is 0 or less. Orientation 1 fills percent of the height up from the
        // bottom. Any other value cuts width * (100 - percent) / 100 from the left: enemy row 0 at
        // 40% cuts 40, leaving 27 px from x 103.
        for (int i = 0; i < segments.length; i++) {
            if (blink) graphics.setColor(16777215);
            else graphics.setColor(segments[i][0]);
            
            if (orientation == 0) {
                if (percent > 0) graphics.fillRect(segments[i][1], segments[i][2], segments[i][3] * percent / 100, segments[i][4]);
            } else if (orientation == 1) {
                graphics.fillRect(segments[i][1], segments[i][2] + segments[i][4] - percent * segments[i][4] / 100, segments[i][3], percent * segments[i][4] / 100);
            } else {
                graphics.fillRect(segments[i][1] + segments[i][3] * (100 - percent) / 100, segments[i][2], segments[i][3] - segments[i][3] * (100 - percent) / 100, segments[i][4]);
            }
        }
    }

    /**
     * The duel HUD draws the same room, bars and enemy panel as drawHud, without arrows, food
     * text, dialogs, energy or hints. Its bar flash depends on player.status 0x10 rather than
     * flashBars, and it blinks the HP and charge bars on ticks modulo 3.
     */
    public void drawDuelHud(int[][] elements) {
        if (graphics == null) {
            return;
        }
        byte shakeY = 0;
        if (state.shakeTimer >= 1 && state.shakeTimer <= 4) {
            shakeY = shakeOffsets[state.shakeTimer - 1];
        }
        drawFrame(state.viewX, state.viewY + state.bottomBarHeight + shakeY, elements);

        // Clear HUD bars
        graphics.setColor(0);
        // The flash colours alternate with shakeTimer, as in drawHud, but only while player.status
        // is 0x10.
        if (state.shakeTimer >= 1 && state.shakeTimer <= 6 && state.player.status == 0x10) {
            graphics.setColor(state.shakeTimer % 2 == 0 ? 16711680 : 16777215);
        }
        graphics.fillRect(0, 0, width, state.topBarHeight);
        graphics.fillRect(0, height - state.bottomBarHeight, width, state.bottomBarHeight);

        // Player portrait, using the alternate set (+10) in the boosted state
        Image playerAvatar = images[13][state.hasState(state.player.status, state.boostState) ? state.player.portrait + 10 : state.player.portrait];
        graphics.drawImage(playerAvatar, 38, height, Graphics.HCENTER | Graphics.BOTTOM);

        drawSprites(13, hudFrames[0]);

        // Trailing HP bar
        drawBar(trailHpBar, state.player.trailHp * 100 / state.player.maxHp, 0, false);
        // HP bar
        drawBar(hpBar, state.player.hp * 100 / state.player.maxHp, 0, state.player.hp < state.player.maxHp / 5 && ticks[screenCounter] % 3 == 0);
        // Charge bar
        drawBar(chargeBar, state.charge * 100 / state.maxCharge, 0, state.charge == state.maxCharge && ticks[screenCounter] % 3 == 1);

        // Targeted enemy: portrait, HP bar and name
        if (state.targetEnemy != -1) {
            Image bossAvatar = images[13][state.enemies[state.targetEnemy].portrait];
            drawTransformed(bossAvatar, width - 53, 1, Graphics.HCENTER | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);

            drawSprites(13, hudFrames[1]);

            // Show blinking indicator when the enemy has no HP left
            if (state.enemies[state.targetEnemy].hp <= 0 && ticks[screenCounter] / 4 % 2 == 0) {
                graphics.drawImage(images[13][13], width - 32, 0, Graphics.RIGHT | Graphics.TOP);
            }

            drawBar(enemyHpBar, state.enemies[state.targetEnemy].hp * 100 / state.enemies[state.targetEnemy].maxHp, 2, false);

            graphics.setColor(16777215);
            graphics.drawString(characterNames[state.enemies[state.targetEnemy].nameIndex], 128, 28, Graphics.RIGHT | Graphics.BOTTOM);
            // An extra mirrored pair of image 28 meets at x 108 under the enemy name.
            graphics.drawImage(images[13][28], 108, 30, Graphics.RIGHT | Graphics.BOTTOM);
            drawTransformed(images[13][28], 108, 30, Graphics.LEFT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
        }

        // Reset clip to full screen
        graphics.setClip(0, 0, width, height);
    }

    public void drawStageLoading() {
        if (graphics == null) {
            return;
        }
        clearBackground();
        // Uses the raw tick count, so the lower panel image reaches its stop at 171 on tick 20.
        drawSidePanel(images, ticks[screenCounter]);
    }

    // Asks whether to turn the sound on, after releasing the images of set 17
    public void drawSoundPrompt(int elapsed) {
        // images[17] must already be loaded, as drawLoadingScreen does.
        if (graphics == null) return;
        clearBackground();

        // Frees PNGs 0 to 2 of pack 17 on the first call only; 3 to 5 stay for drawSidePanel and
        // drawLoadingPercent.
        if (images[17][0] != null) {
            images[17][0] = null;
            images[17][1] = null;
            images[17][2] = null;
            collectGarbage();
        }

        graphics.setColor(16711680);
        graphics.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3?",
            centerX, 90, Graphics.HCENTER | Graphics.BOTTOM);
        // The two answers sit over the left and right softkeys.
        graphics.drawString("\u662f", 0, height - 6, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString("\u5426", width, height - 6, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Empty body; calls have no effect.
     */
    public void tick(int value) {}

	public void drawClearArchiveDialog(int clearOrNo){
		this.drawScene(2);
		// clearOrNo 0 highlights the first choice and 1 the second.
		this.graphics.drawImage(images[10][(clearOrNo==0)?19:18], this.centerX-30, 133, Graphics.BOTTOM|Graphics.HCENTER);
		this.graphics.drawImage(images[10][(clearOrNo==1)?19:18], this.centerX+30, 133, Graphics.BOTTOM|Graphics.HCENTER);
		
		this.graphics.setColor(textColor);
		this.graphics.drawString("清除存档开始新游戏？", centerX, 90, Graphics.BOTTOM | Graphics.HCENTER);
		
		this.graphics.setColor((clearOrNo==0)?0xffffff:textColor);
		this.graphics.drawString("是", this.centerX-30, 130, Graphics.BOTTOM|Graphics.HCENTER);

		this.graphics.setColor((clearOrNo==1)?0xffffff:textColor);
		this.graphics.drawString("否", this.centerX+30, 130, Graphics.BOTTOM|Graphics.HCENTER);

		drawButtons("ok", "cancel");
	}
	// sizes the back buffer to the largest room of all levels
	public void createBackBuffer(){
		int maxWidth = 0;
		int maxHeight = 0;
		
		// Width and height are maximised separately, so rooms of 320 by 160 and 240 by 256 give a
		// 320 by 256 buffer.
		for(int mapIndex = 0; mapIndex < LevelData.rooms.length; mapIndex ++){
			for(int rectIndex = 0; rectIndex < LevelData.rooms[mapIndex].length; rectIndex ++){
				if(LevelData.rooms[mapIndex][rectIndex][2] - LevelData.rooms[mapIndex][rectIndex][0] > maxWidth){
					maxWidth = LevelData.rooms[mapIndex][rectIndex][2] - LevelData.rooms[mapIndex][rectIndex][0];
				}
				if(LevelData.rooms[mapIndex][rectIndex][3] - LevelData.rooms[mapIndex][rectIndex][1] > maxHeight){
					maxHeight = LevelData.rooms[mapIndex][rectIndex][3] - LevelData.rooms[mapIndex][rectIndex][1];
				}
			}
		}
		
		// The old image is released before the new one is created, so both are never held at once.
		backBuffer = null;
		backBuffer = Image.createImage(maxWidth, maxHeight);
	}
	
	public void drawExitDialog(int leftOrRight){
		
		this.drawScene(2);
		this.graphics.setColor(textColor);
		// Same two-choice layout as drawClearArchiveDialog, with the buttons at y 133.
		this.graphics.drawImage(images[10][(leftOrRight==0)?19:18], this.centerX-30, 140-7, Graphics.BOTTOM|Graphics.HCENTER);
		this.graphics.drawImage(images[10][(leftOrRight==1)?19:18], this.centerX+30, 140-7, Graphics.BOTTOM|Graphics.HCENTER);		
		this.graphics.drawString("您确定要离开?", centerX, 90, Graphics.BOTTOM | Graphics.HCENTER);
		
		this.graphics.setColor((leftOrRight==0)?0xffffff:textColor);
		this.graphics.drawString("是", this.centerX-30, 129, Graphics.BOTTOM|Graphics.HCENTER);
		this.graphics.setColor((leftOrRight==1)?0xffffff:textColor);
		this.graphics.drawString("否", this.centerX+30, 129, Graphics.BOTTOM|Graphics.HCENTER);
		
		drawButtons("ok", "cancel");
	}
	
	public void drawButtons(String leftButton, String rightButton){
		// Callers pass the literal "" to hide an icon; the test compares references, which holds
		// because identical string literals are the same interned object in Java.
		if(leftButton != ""){
			this.graphics.drawImage(images[10][15], 0, height, Graphics.LEFT | Graphics.BOTTOM);
		}
		if(rightButton != ""){
			this.graphics.drawImage(images[10][16], width, height, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}
	/**
	 * Rows are {image, transform index 0 to 7, x, y}; the index picks the offsets nudge,
	 * anchors[0] and flips. With transform 2 the sprite is nudged 1 px left, anchored TOP|RIGHT
	 * and flipped horizontally.
	 */
	public void drawSprites(int packageIndex, short[][] sprites){
		for(int i=0; i < sprites.length; i ++){
			this.drawTransformed(
				this.images[packageIndex][sprites[i][0]],
				sprites[i][2] + this.offsets[sprites[i][1]][0],
				sprites[i][3] + this.offsets[sprites[i][1]][1],
				anchors[0][sprites[i][1]],
				flips[sprites[i][1]]
			);
		}
	}
	// during animation times 11..18 the sprites listed for that time show their next frame
	public void drawAnimatedSprites(int packageIndex, short[][] sprites, int animTime){
		// Rows for animation times 11 to 18; each of the sprite indices 0 to 22 appears in exactly
		// one row, so every sprite shows its second frame for one tick per 30-tick cycle.
		int[][] table = {
			{ 14 },
			{11, 15},
			{2, 12, 16},
			{0, 3, 13, 17},
			{1, 5, 10, 22},
			{19, 18, 8, 6},
			{20, 21, 7},
			{9, 4}
			
		};
		for(int i=0; i < sprites.length; i ++){
			// At animTime 13, for example, sprites 2, 12 and 16 draw image + 1, as decided by
			// state.contains.
			if(animTime >= 11 && animTime <=18 ){
				this.drawTransformed(
					this.images[packageIndex][
					    (!state.contains(i, table[animTime-11]))?
					    sprites[i][0]:  sprites[i][0]+1
					],
					sprites[i][2],
					sprites[i][3],
					anchors[0][sprites[i][1]],
					flips[sprites[i][1]]
				);
				
			}else{
				// Unlike drawSprites, no offsets nudge is added here.
				this.drawTransformed(
					this.images[packageIndex][sprites[i][0]],
					sprites[i][2],
					sprites[i][3],
					anchors[0][sprites[i][1]],
					flips[sprites[i][1]]
				);
			}
		}
	}
	/**
	 * Draws the menu backdrop: a solid fill, the base sprites, the animated group and an overlay
	 * for variant 1 or 2. Any other variant, such as 3, gets no overlay.
	 */
	public void drawScene(int variant){
		if(graphics == null){
			return;
		}
		this.graphics.setColor(5455918);
		this.graphics.fillRect(0, 0, width, height);
		// Without pack 10 only the solid fill is drawn.
		if(images[10]==null){
			return;
		}
		this.graphics.setColor(8474403);
		this.drawSprites(10, this.sceneSprites[0]);
		
		// The random row is picked again only every 30 ticks; the animated tiles get ticks %
		// 30, so their frame changes fall on times 11 to 18 of each 30-tick cycle.
		if(ticks[screenCounter]%30==0){
    		Random random = this.state.random;
    		int nextRandom=Math.abs(random.nextInt());
    		rowCount=nextRandom%this.sceneSprites[3].length;
		}
		// Passes ticks % 30, so the animation repeats every 30 ticks.
		this.drawAnimatedSprites(10, this.sceneSprites[3], this.ticks[screenCounter]%30);
		if(variant == 1){
			this.drawSprites(10, this.sceneSprites[1]);
		}else if(variant == 2){
			this.drawSprites(10, this.sceneSprites[2]);
		}
	}

	public void requestExit() {
		// run reads this at the top of its next iteration.
		exitRequested = true;
	}

	/**
	 * Copies the room and draws the element list on top. By elements[i][0]: 0 to 11 are sprite
	 * sets, -10 is a pack 16 object, -11 is a single image or a direct set-6 frame, and -12 is a
	 * plain image. Type-3 effects go last.
	 */
	public void drawFrame(int offsetX, int offsetY, int[][] elements) {
		if (backBuffer != null) {
			// origin of the back buffer: the current room in mode 8, the current scene otherwise
			short originX, originY;
			int mode = this.state.gameMode;
			
			// Mode 8 anchors the buffer at the current room's corner; other modes use the scene's
			// first altMapBounds entry.
			if(mode == 8){
				originX = LevelData.rooms[this.state.stage][this.state.room][0];
				originY = LevelData.rooms[this.state.stage][this.state.room][1];
			}else{
				originX = LevelData.altMapBounds[this.state.scene][0][0];
				originY = LevelData.altMapBounds[this.state.scene][0][1];
			}
			
			this.graphics.drawImage(this.backBuffer, 
				originX+offsetX, originY+offsetY, Graphics.LEFT|Graphics.TOP);
			// Above 4, the screen is filled with one of two colours that swap every 4 steps: 5 to
			// 7 use the second, 8 to 11 the first.
			if(this.state.flashTimer >4){
				this.graphics.setColor((state.flashTimer/4)%2==0?0xffffff:0xff0000);
				this.graphics.fillRect(0, 0, this.width, this.height);
			}
			if(elements != null){
				// Sprite elements hold set [0], group [1], frame [2], extra [3], x [4], y [5] and
				// facing [7].
				int nodes = elements.length;
				
				for(int i = 0; i < nodes; i ++){
					// while flashing only the sprite elements are drawn
					if(this.state.flashTimer > 4 && (elements[i][0] <0 )){
						continue;
					}
					if(elements[i][0] >=0 && elements[i][0] <= 11){
						this.drawSpriteFrame(elements[i][0], elements[i][3], elements[i][7], 
											elements[i][4] + offsetX, elements[i][5] + offsetY, 
											elements[i][1], elements[i][2]);
						// Groups 5, 6 and 7 draw a second part at [9] and [10]: group 21 for
						// frames below 5, or group 20 for frames below 4 when the player has no
						// upgrade.
						if(
							(elements[i][1] == 7||elements[i][1] == 6||elements[i][1] == 5)
						){
							int secondGroup = 21;
							if(!state.player.hasUpgrade){
								secondGroup = 20;
							}
							if((secondGroup==21 && elements[i][2]<5)||(secondGroup==20 && elements[i][2]<4)){
								this.drawSpriteFrame(elements[i][0], elements[i][3],  elements[i][7],
												elements[i][9] + offsetX, elements[i][10] + offsetY,
												secondGroup, elements[i][2]);
							}
						}
					}
					else if(elements[i][0] == -10){
						this.drawTransformed(
							this.images[16][elements[i][2]],
							elements[i][4] + offsetX,
							elements[i][6] + offsetY - GameData.yOffsets[elements[i][2]],
							this.anchorAlign[elements[i][8]],
							(elements[i][8] == 0)?DirectGraphics.FLIP_HORIZONTAL:0
						);
					}
					else if(elements[i][0] == -11){
						if(elements[i][2] == 4){
							int group=0;
							// Frames below 17 use group 10, others group 11.
							if(elements[i][3]<17){
								group=10;
							}else{
								group=11;
							}
							// Passes the frame negated so drawSpriteFrame uses it directly; a
							// frame of 0 stays 0 and goes through frameTable instead.
							this.drawSpriteFrame(6, 4, elements[i][7],
												 elements[i][4] + offsetX,
												 elements[i][6] + offsetY,
												 group, -elements[i][3]+0);
						}else{
							// elements[i][2] is the pack and [3] the image, drawn with the
							// facing's anchor and flip.
							this.drawTransformed(
								this.images[elements[i][2]][elements[i][3]],
								elements[i][4] + offsetX,
								elements[i][6] + offsetY,
								this.facingTransforms[elements[i][7]][1],//anchor
								this.facingTransforms[elements[i][7]][0]//flip
							);
						}
					}
					else if(elements[i][0] == -12){
						// Draws pack [3], image [8], bottom-centred, without a transform.
						this.graphics.drawImage(
								this.images[elements[i][3]][elements[i][8]],
								elements[i][4] + offsetX,
								elements[i][5] + offsetY,
								Graphics.BOTTOM | Graphics.HCENTER
						);
					}
				}
			}
			// While flashing, effects are left out.
			if(this.state.flashTimer > 4){	return;}
			int i = 0;
			if(this.state.effects != null){
				for(i = 0; i < this.state.effects.length; i ++){
					// Effect rows hold kind [0], pack 16 image [1], x [2], y [3] and direction
					// [4]; only kind 3 is drawn, and image 12 is skipped.
					if(this.state.effects[i][0] != 3){
						continue;
					}
					if( this.state.effects[i][1] == 12){
						continue;
					}
					this.drawTransformed(
						this.images[16][this.state.effects[i][1]],
						this.state.effects[i][2] + offsetX,
						this.state.effects[i][3] + offsetY - GameData.yOffsets[this.state.effects[i][1]], 
						this.anchorAlign[this.state.effects[i][4]],
						(this.state.effects[i][4] == 0)?DirectGraphics.FLIP_HORIZONTAL:0
					);
				}
			}
			return;
		}
		// Without a room image, the screen is only cleared.
		this.clearBackground();
	}
	public void drawMap(int stage, int room) {
		// Player marker frames run 21, 20, 19, 20, giving a back-and-forth cycle indexed by
		// ticks % 4.
		final byte[] markerFrames = {21, 20, 19, 20};
		// the map is drawn at one sixth of the room size
		final int scale = 6;
		// Variant 3 draws the backdrop without the menu overlays.
		this.drawScene(3);
		final int border = 2, borderSize = 2 * border - 1; // borderSize = 3
		// Outer 3 px frames for every room at 1/6 scale. A 240 by 160 room at map offset (10, 20)
		// gives a frame at (8, 18), size 43 by 29.
		for (int i = 0; i < LevelData.rooms[stage].length; i++) {
			this.drawBorder(LevelData.rooms[stage][i][0] / scale + this.state.mapOffsetX - border, LevelData.rooms[stage][i][1] / scale + this.state.mapOffsetY - border,
				(LevelData.rooms[stage][i][2] - LevelData.rooms[stage][i][0]) / scale + borderSize,
				(LevelData.rooms[stage][i][3] - LevelData.rooms[stage][i][1]) / scale + borderSize,
				5395018, 3);
		}
		// The same rectangles again with a 1 px line, drawn into the middle of each 3 px frame.
		for (int i = 0; i < LevelData.rooms[stage].length; i++) {
			this.drawBorder(LevelData.rooms[stage][i][0] / scale + this.state.mapOffsetX - border, LevelData.rooms[stage][i][1] / scale + this.state.mapOffsetY - border,
				(LevelData.rooms[stage][i][2] - LevelData.rooms[stage][i][0]) / scale + borderSize,
				(LevelData.rooms[stage][i][3] - LevelData.rooms[stage][i][1]) / scale + borderSize,
				14601934, 1);
		}
		
		int frameLeft = (LevelData.rooms[stage][room][0] / scale + this.state.mapOffsetX),
			frameTop = (LevelData.rooms[stage][room][1] / scale + this.state.mapOffsetY),
			frameWidth = (LevelData.rooms[stage][room][2] - LevelData.rooms[stage][room][0]) / scale,
			frameHeight = (LevelData.rooms[stage][room][3] - LevelData.rooms[stage][room][1]) / scale;
		// The current room's frame is redrawn in its own colours on top of the others.
		this.drawBorder(frameLeft - border, frameTop - border,
			frameWidth + borderSize, frameHeight + borderSize,
			10240518, 3);
		this.drawBorder(frameLeft - border, frameTop - border,
			frameWidth + borderSize, frameHeight + borderSize,
			15772968, 1);
		
		int doorLeft, doorTop, doorWidth, doorHeight;
		// Door rows give their corners at [3] to [6] in room coordinates; a door scaled to (0, 0)
		// is skipped.
		for(int i = 0; i < LevelData.rooms[stage].length; i++){
			for(int j = 0; j < this.state.doors[stage][i].length; j++){
				doorLeft = this.state.doors[stage][i][j][3] / scale + this.state.mapOffsetX;
				doorTop = this.state.doors[stage][i][j][4] / scale + this.state.mapOffsetY;
				doorWidth = (this.state.doors[stage][i][j][5] - this.state.doors[stage][i][j][3]) / scale;
				doorHeight = (this.state.doors[stage][i][j][6] - this.state.doors[stage][i][j][4]) / scale;
				if(doorLeft == 0 && doorTop == 0){
					continue;
				}
				if(i > this.state.doors[stage][i][j][6]){
					continue;
				}
				this.graphics.setColor(0x000000);
	
				// Stage 5 draws its doors with different insets, and door 1 of room 3 unshifted.
				if(stage == 5){
					if(i==3 && j==1){
						this.graphics.fillRect(doorLeft, doorTop, doorWidth, doorHeight);
					}else{
						this.graphics.fillRect(doorLeft - 2, doorTop, doorWidth - 2, doorHeight);
					}
				}else{
					// Elsewhere each door opening gets 1 px of extra margin on every side.
					this.graphics.fillRect(doorLeft - 1, doorTop - 1, doorWidth + 2, doorHeight + 2);
				}
			}	
		}
		for (int i = 0; i < LevelData.rooms[stage].length; i++) {
			int left = LevelData.rooms[stage][i][0] / scale + this.state.mapOffsetX,
				top = LevelData.rooms[stage][i][1] / scale + this.state.mapOffsetY,
				width = (LevelData.rooms[stage][i][2] - LevelData.rooms[stage][i][0]) / scale,
				height = (LevelData.rooms[stage][i][3] - LevelData.rooms[stage][i][1]) / scale;

			this.graphics.setColor(1133658);
			// Unvisited, visited and current rooms get three fills; the current room's colour wins
			// because it is set last.
			if(this.state.roomVisited[i]){	
				this.graphics.setColor(0);
			}
			if(room == i){
				this.graphics.setColor(2036060);
			}
			
			// The fill is inset 1 px inside the frame and 3 px narrower and shorter than the room.
			this.graphics.fillRect(left + 1, top + 1, width - 1 - 2, height - 1 - 2);
		}
		for (int i = 0; i < LevelData.rooms[stage].length; i++) {
			int left = (LevelData.rooms[stage][i][0] / scale + this.state.mapOffsetX),
				top = (LevelData.rooms[stage][i][1] / scale + this.state.mapOffsetY),
			width = (LevelData.rooms[stage][i][2] - LevelData.rooms[stage][i][0]) / scale,
				height = (LevelData.rooms[stage][i][3] - LevelData.rooms[stage][i][1]) / scale;
			// first entry is the item count, then six values per item
			short[] items = GameData.roomItems[stage][i];
			// Item j reads items[6j + 1] to items[6j + 5], so item 1 uses items[7] to items[11].
			int limit = items[0];
			if(!this.state.roomVisited[i]){
				continue;
			}
			for (int j = 0; j < limit; j++) {
				// Stops at the first item whose third value is 10 or more.
				if(items[j * 6 + 3] >= 10){break;}
				// Item kinds 0, 6 and 9, and kinds above 10, get no label. The others blink, shown
				// only when ticks / 2 is odd, which is 2 ticks on and 2 off.
				if( (items[j * 6 + 5] > 10) || (items[j * 6 + 5] == 0) 
					|| (items[j * 6 + 5] == 6) || (items[j * 6 + 5] == 9)
					|| (ticks[totalCounter] /2 %2 == 0)
				){	continue;
				}
				int posX = items[j * 6 + 1] / scale + this.state.mapOffsetX;
				int posY = items[j * 6 + 2] / scale + this.state.mapOffsetY;
				// outline drawn around the label
				this.graphics.setColor(0x880000);
				// Four dark copies offset by 1 px form an outline, a 4 px dot marks the spot, and
				// the label is then drawn on top in the bright colour.
				graphics.drawString(GameData.itemNames[items[j * 6 + 5]], posX - 1, posY - 4, Graphics.BOTTOM | Graphics.HCENTER);
				graphics.drawString(GameData.itemNames[items[j * 6 + 5]], posX + 1, posY - 4, Graphics.BOTTOM | Graphics.HCENTER);
				graphics.drawString(GameData.itemNames[items[j * 6 + 5]], posX , posY - 5, Graphics.BOTTOM | Graphics.HCENTER);
				graphics.drawString(GameData.itemNames[items[j * 6 + 5]], posX , posY -3 , Graphics.BOTTOM | Graphics.HCENTER);
				
				this.graphics.fillRect(posX - 2, posY - 2, 4, 4);
				graphics.setColor(16711425);
				graphics.drawString(GameData.itemNames[items[j * 6 + 5]], posX, posY - 4, Graphics.BOTTOM | Graphics.HCENTER);
		
			}
		}		

		// The player is a yellow 4 px square at 1/6 scale, with a marker image cycling every tick.
		int posX = state.player.x / scale + this.state.mapOffsetX;
		int posY = state.player.y / scale + this.state.mapOffsetY;
		graphics.setColor(0xffff00);
		graphics.fillRect(posX - 2, posY - 2, 4, 4);
		graphics.drawImage(this.images[15][markerFrames[ticks[totalCounter]%markerFrames.length]], posX-1,posY-1, Graphics.HCENTER|Graphics.VCENTER);
		graphics.setColor(0xff0000);
		if(state.enemies!=null){
		for(int i=0; i<state.enemies.length;i++){
			// Each active enemy is a 2 px red dot.
			if(state.enemies[i].active){
				posX = state.enemies[i].x / scale + this.state.mapOffsetX;
				posY = state.enemies[i].y / scale + this.state.mapOffsetY;
				graphics.fillRect(posX, posY-1, 2, 2);
			}
		}
		}

		String[] missions = {
			"击败张宝、张梁、张角三兄弟。",
			"击败华雄、董卓。",
			"击败袁术！",
			"击败所有敌将。",
			"冲出敌军包围！（击败曹操）",
			"击败曹操！",
			"守住街亭，击败所有敌将！",
			"击败曹操！",
		};
		
		String message = "任务：";
		// A non-negative missionProgress uses style 2, which has no continue icon; otherwise style
		// 0 shows it.
		if(this.state.missionProgress >= 0){
			// missions has 8 entries, so stage must be 0 to 7.
			this.drawDialog(8, this.height-52, this.width - 8, this.height-8, 2, message + missions[this.state.stage]);
		}else{
			this.drawDialog(8, this.height-52, this.width - 8, this.height-8, 0, message + missions[this.state.stage]);
		}
		drawButtons("", "");
	}
	// level 3 draws a 3 pixel frame, level 1 a 1 pixel frame inset by one pixel
	void drawBorder(int left, int top, int width, int height, int color, int level) {
		// Level 3 fills four 3 px strips along the edges; level 1 draws a 1 px ring one pixel
		// inside them, so drawing both on the same rectangle gives a thick frame with a different
		// middle line.
		this.graphics.setColor(color);
		if (level == 3) {
			this.graphics.fillRect(left, top, 3, height);
			this.graphics.fillRect(left, top, width, 3);
			this.graphics.fillRect(left, top + height - 3, width, 3);
			this.graphics.fillRect(left + width - 3, top, 3, height);
		} else if (level == 1) {
			this.graphics.fillRect(left + 1, top + 1, 1, height - 2);
			this.graphics.fillRect(left + 1, top + 1, width - 2, 1);
			this.graphics.fillRect(left + 1, top + height - 2, width - 2, 1);
			this.graphics.fillRect(left + width - 2, top + 1, 1, height - 2);
		}
	}
	public void drawTitleScreen() {
		if(this.graphics==null){return;}
		
		// Set up once, with the same centre and limits passed to draw below.
		if(this.animation==null){
			this.animation = new Animation(this.state.random);
			this.animation.init(104, 69, -10, 10, -1, 1, 20, 9);
		}
		this.clearBackground();
		
		this.drawSprites(11, this.titleLayouts[0]);
		// The animation is drawn between the backdrop and layout 1, so layout 1 covers it.
		this.animation.draw(this.graphics, 104, 69, -10, 10, -1, 1, 12, 50, width, height, 20, 9);
		this.drawSprites(11, this.titleLayouts[1]);
		// Layout 2 shows only while the animation step is below 12.
		if(this.animation.step < 12){
			this.drawSprites(11, this.titleLayouts[2]);
		}
		
		this.graphics.setColor(16100610);
		// blinking prompt
		if(this.ticks[screenCounter]/(4|1)%2 == 0){
			this.graphics.drawString("[demo_user分享]按5进入", 
					this.centerX, this.height - 30, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
	
	public boolean updateFadeOut(Graphics g) {
		// transitionStep counts down from fadeSequences[1].length, which is 12. Values 12 to 1
		// draw steps 0 to 11, and the call at 0 returns true without drawing.
		int step = this.fadeSequences[1].length - this.state.transitionStep;
		if (step == this.fadeSequences[1].length) {
			return true;
		}
		this.drawFadeFrame(1, step);
		if (this.state.transitionStep > -1) {
			this.state.transitionStep--;
		}
		if (this.state.transitionStep <= -1) {
			return true;
		}
		return false;
	}

	public boolean updateFadeIn(Graphics g, boolean backOrForward) {
		// The frame is drawn before the increment, so the last step drawn is fadeSequences[0].length
		// - 1 before this returns true.
		this.drawFadeFrame(0, this.state.transitionStep);
		// Starting at 0, calls draw steps 0 to 7; the eighth call raises the step to 8 and returns
		// true.
		if (this.state.transitionStep < this.fadeSequences[0].length) {
			this.state.transitionStep++;
		}
		if (this.state.transitionStep >= this.fadeSequences[0].length) {
			return true;
		}
		return false;
	}

    public void drawFadeFrame(int fade, int step)
    {
        // A negative step only paints the screen black.
        if(step < 0)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            return;
        }
        // The frame number indexes both fadeRects and fadeSprites, so those two tables must stay
        // the same length.
        byte frame = fadeSequences[fade][step];
        int spriteCount = fadeSprites[frame].length;
        for(int r = 0; r < fadeRects[frame].length; r++)
        {
            graphics.setColor(fadeRects[frame][r][4]);
            graphics.fillRect(fadeRects[frame][r][0], fadeRects[frame][r][1], fadeRects[frame][r][2], fadeRects[frame][r][3]);
        }

        // Frames 0 and 5 stop after their rectangles.
        if(frame == 0 || frame == 5)
            return;
        for(int s = 0; s < spriteCount; s++)
            drawTransformed(images[18][fadeSprites[frame][s][0]], fadeSprites[frame][s][2], fadeSprites[frame][s][3] + offsets[fadeSprites[frame][s][1]][1], anchors[0][fadeSprites[frame][s][1]], flips[fadeSprites[frame][s][1]] ^ facingTransforms[0][0]);

    }

    
    public void updateTransition()
    {
        // A transition runs 8 fade-in calls and then 13 fade-out calls: 12 drawn steps plus the
        // one that finishes.
        if(state.transitionMode > 0 && graphics != null)
            if(state.fadingOut)
            {
                // Fade-out done: the transition is cleared and the step reset to 0.
                if(updateFadeOut(graphics))
                {
                    state.fadingOut = false;
                    state.transitionMode = 0;
                    state.transitionStep = 0;
                }
            } else
            if(updateFadeIn(graphics, state.fadingOut))
            {
                // Fade-in finished: fade-out starts from the end of fadeSequences[1] in mode 2.
                state.transitionStep = fadeSequences[1].length;
                state.fadingOut = true;
                state.transitionMode = 2;
            }
    }
    
    // Draws text in rows; "|" starts a new row.
    void drawWrappedText(Graphics g, String s, int x, int y, int w, int h, int color)
    {
        // Every cell is as wide as one full-width character, with 18 px used if the font reports
        // 0.
        int charWidth = font.stringWidth("\u56FD");
        if(charWidth == 0)
            charWidth = 18;
        // Rows are fontHeight + 1 apart.
        int fontHeight = font.getHeight();
        // Characters per row. w must be at least charWidth, or perLine is 0 and the modulo below throws
        // ArithmeticException.
        int perLine = w / charWidth;
        // Half the leftover width centres the rows: w 172 with 12 px cells gives 14 per row and a
        // 2 px shift.
        int dx = w % charWidth / 2;
        g.setColor(color);
        int skipped = 0;
        for(int i = 0; i < s.length(); i++)
        {
            String ch = s.substring(i, i + 1);
            if(ch.equals("|") || ch == null)
            {
                // A "|" takes no cell and moves the next character to the start of the next row.
                // With perLine = 5 and "|" at i = 2, skipped becomes 2, so i = 3 maps to cell 5: column 0
                // of row 1. At the start of a row, skipped-- cancels the "|" instead.
                if((i + skipped) % perLine != 0)
                    skipped += perLine - (i + skipped) % perLine - 1;
                else
                    skipped--;
            } else
            {
                // Cell i + skipped goes to column (i + skipped) % perLine and row (i + skipped) /
                // perLine.
                g.drawString(ch, x + dx + ((i + skipped) % perLine) * charWidth, y + (fontHeight + 1) * ((i + skipped) / perLine), Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    // Draws text in vertical columns running from right to left; "|" starts a new column.
    void drawTextColumns(Graphics g, String s, int x, int y, int w, int h, int color)
    {
        // The same cell scheme turned sideways: characters run down a column and columns step left
        // by charWidth + 1, with 16 px used if the width is 0.
        int charWidth = font.charWidth('\u56FD');
        if(charWidth == 0)
            charWidth = 16;
        int fontHeight = font.getHeight();
        // Characters per column; dy centres the columns in h.
        int perLine = h / fontHeight;
        int dy = h % fontHeight / 2;
        g.setColor(color);
        int skipped = 0;
        for(int i = 0; i < s.length(); i++)
        {
            String ch = s.substring(i, i + 1);
            if(ch.equals("|") || ch == null)
            {
                if((i + skipped) % perLine != 0)
                    skipped += perLine - (i + skipped) % perLine - 1;
                else
                    skipped--;
            } else
            {
                // Column c sits at x - (charWidth + 1) * c; with 12 px characters, column 10 is at
                // x - 130.
                int px = x - (charWidth + 1) * ((i + skipped) / perLine);
                // Columns left of 0 or beyond width + 32 are skipped.
                if(px >= 0 && px <= width + 32)
                    g.drawString(ch, px, y + dy + ((i + skipped) % perLine) * fontHeight, Graphics.TOP | Graphics.LEFT);
            }
        }

    }
   
    /**
     * Each image starts where the previous ended: for pack 17, the first takes 1857 bytes, the
     * second 689 bytes from 1857, and the third starts at 2546.
     */
    private Image[] loadImages(byte[] array, int[] lens)
    {
        Image[] a =new Image[lens.length];
        int pos = 0;
        try {
        for(int c=0; c<lens.length; c++)
        {
        	a[c] = Image.createImage(array, pos, lens[c]);
        	pos+=lens[c];
        }
        }  catch(Exception e) {
        	e.printStackTrace();
        	// Any failure returns null for the whole pack instead of a partial array.
        	return null;
        }
        return a;
    }
      
    /**
     * Reads exactly the sum of lens bytes, one read at a time, and subtracts decode from each
     * value before the cast to byte.
     */
    private byte[] loadBytes(int[] lens, String name, int decode)
    {
        int length = 0;
        for(int c=0; c<lens.length; c++) {
        	length += lens[c];
        }
        byte[] a = new byte[length];
        try
        {
            // Any exception here, including one from a missing resource, prints the trace and
            // returns null.
            InputStream dis = getClass().getResourceAsStream(name);
            for(int c=0; c<length; c++)
            {
            	a[c] = (byte) (dis.read()-decode);
            }
            dis.close();
            dis = null;
        } catch(Exception e) { e.printStackTrace(); return null; }
        return a;
    }
    
    private void drawExitArrows(int frame, int side)
    {
        // Each exit row of the current room is {dx, dy, arrow type}; side is not read.
        for(int i = 0; i < state.exitArrows[state.stage][state.room].length; i++)
            drawExitArrow(state.exitArrows[state.stage][state.room][i][2], frame, state.exitArrows[state.stage][state.room][i][0], state.exitArrows[state.stage][state.room][i][1]);
        
    }
    
    /**
     * Rows by arrow type 0 to 3 hold the anchor, x offset, y offset and transform; types 1 and 3
     * rotate the image.
     */
    private void drawExitArrow(int arrow, int frame, int dx, int dy)
    {
        // anchor, x offset, y offset, transform
        int placements[][] = {
            { 
                Graphics.VCENTER | Graphics.RIGHT, 0, 25, DirectGraphics.FLIP_HORIZONTAL
            }, {
                Graphics.BOTTOM | Graphics.HCENTER, 0, 25, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90
            }, {
                Graphics.LEFT | Graphics.VCENTER, 0, 25, 0
            }, {
                Graphics.TOP | Graphics.HCENTER, 0, 40, DirectGraphics.ROTATE_270 | DirectGraphics.FLIP_HORIZONTAL
            }
        };
        // drawHud passes frames 1 to 4, so the arrows cycle through entries 44, 43, 41 and 42.
        byte arrowFrames[] = {
            45, 44, 43, 41, 42, 41, 43, 44
        };
        // Positions are offsets from state.originX and originY.
        int x = state.originX + dx;
        int y = state.originY + dy;
        // Arrows are placed relative to the state origin. arrowFrames maps the frame to one of the
        // images in set 15.
        drawTransformed(images[15][arrowFrames[frame]], x + placements[arrow][1], y + placements[arrow][2], placements[arrow][0], placements[arrow][3]);
    }
    
    /**
     * The box always spans x 8 to width - 8; left and right are not read. Style 1 takes top and
     * bottom as 16 px rows around baseY, and any other style takes them as pixel rows.
     */
    private void drawDialog(int left, int top, int right, int bottom, int style, String text)
    {
        int minPoint[] = {
            8, top
        };
        int maxPoint[] = {
            width - 8, bottom
        };
        if(style == 1)
        {
            // Style 1 places the box around baseY: top rows of 16 above it, bottom + 1 rows below.
            // showMessage's 2, 2 gives baseY - 32 to baseY + 48, 80 pixels tall.
            minPoint[1] = baseY - top * 16;
            maxPoint[1] = baseY + bottom * 16 + 16;
        }
        // Size of the frame used for the edges and the text area.
        int totalWidth = maxPoint[0] - minPoint[0];
        int totalHeight = maxPoint[1] - minPoint[1];
        graphics.setColor(0);
        graphics.fillRect(minPoint[0], minPoint[1], totalWidth, totalHeight);
        // Eleven 16 px edge tiles run along the top, with flipped copies along the bottom,
        // covering 176 px.
        for(int i = 0; i < 11; i++)
        {
            graphics.drawImage(images[13][30], minPoint[0] + i * 16, minPoint[1], Graphics.LEFT | Graphics.TOP );
            drawTransformed(images[13][30], minPoint[0] + i * 16, maxPoint[1], Graphics.LEFT | Graphics.BOTTOM , DirectGraphics.FLIP_VERTICAL);
        }

        // Side tiles fill totalHeight / 16 whole rows on each side.
        for(int i = 0; i < totalHeight / 16; i++)
        {
            graphics.drawImage(images[13][31], minPoint[0], minPoint[1] + i * 16, Graphics.LEFT | Graphics.TOP );
            drawTransformed(images[13][31], maxPoint[0], minPoint[1] + i * 16, Graphics.RIGHT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
        }

        // Corners: images 29 at the top and 32 at the bottom, mirrored on the right side.
        graphics.drawImage(images[13][29], minPoint[0], minPoint[1], Graphics.LEFT | Graphics.TOP );
        graphics.drawImage(images[13][32], minPoint[0], maxPoint[1], Graphics.LEFT | Graphics.BOTTOM );
        drawTransformed(images[13][29], maxPoint[0], minPoint[1], Graphics.RIGHT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
        drawTransformed(images[13][32], maxPoint[0], maxPoint[1], Graphics.RIGHT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
        // Text is inset 4 px on every side inside the frame.
        drawWrappedText(graphics, text, minPoint[0] + 4, minPoint[1] + 4, totalWidth - 8, totalHeight - 8, textColor);
        // Styles 0 and 1 draw the continue icon centred on the bottom edge.
        if(style != 2)
        {
            graphics.drawImage(images[13][36], minPoint[0] + (totalWidth >> 1), maxPoint[1], Graphics.HCENTER | Graphics.VCENTER);
            // Blinks every two steps of ticks[totalCounter], and only once dialogTicks exceeds 3.
            if(ticks[totalCounter] / 2 % 2 == 0 && state.dialogTicks > 3)
                graphics.drawImage(images[13][37], minPoint[0] + (totalWidth >> 1), maxPoint[1], Graphics.HCENTER | Graphics.VCENTER);
        }
    }
    
    public void showMessage(int num, int value)
    {
        // num -1 and out-of-range values draw nothing.
        if(num == -1 || num >= messageCodes.length)
        {
            return;
        } else
        {
        	String s="";
            for(int i = 0; i < messageCodes[num].length; i++)
            {
                // Negative codes are placeholders. For value 12034, -125 gives "12" and -127 gives
                // "34". -126 and -124 insert stageNames[value], the latter after a space.
                if(messageCodes[num][i] < 0)                {
                    // A code of -123 would insert the hero's book name from messageTexts[6 +
                    // heroType].
                    if(messageCodes[num][i] == -127)
                        s = (new StringBuffer()).append(s).append(value % 1000).toString();
                    if(messageCodes[num][i] == -126)
                        s = (new StringBuffer()).append(s).append(stageNames[value]).toString();
                    if(messageCodes[num][i] == -125)
                        s = (new StringBuffer()).append(s).append(value / 1000).toString();
                    if(messageCodes[num][i] == -124)
                        s = (new StringBuffer()).append(s).append(" ").append(stageNames[value]).toString();
                    if(messageCodes[num][i] == -123)
                        s = (new StringBuffer()).append(s).append("").append(messageTexts[6 + state.player.heroType]).toString();
                } else
                {
                    // Non-negative codes index messageTexts directly.
                    s = (new StringBuffer()).append(s).append(messageTexts[messageCodes[num][i]]).toString();
                }
            }
            // Style 1 with 2 and 2 places the box from baseY - 32 to baseY + 48.
            drawDialog(0, 2, 0, 2, 1, s);
        }
    }

    public void collectGarbage()
    {
        // Asks the VM for a collection, then lets other threads run.
        Runtime.getRuntime().gc();
        
        Thread.yield();
    }

    public static Image copyImage(Image src, int x, int y, int width, int height, Graphics g)
    {
        Image target = null;
        try {
        // A new mutable image filled with ARGB 0, so pixels not covered by the copy stay
        // transparent.
        target = DirectUtils.createImage(width, height, 0);
        Graphics t = target.getGraphics();
        // Drawing the source at (-x, -y) moves the wanted rectangle to the target's origin, and
        // the target's size clips the rest.
        t.drawImage(src, -x, -y, Graphics.LEFT | Graphics.TOP);
        t = null;
        } catch(Exception e) { e.printStackTrace(); }
        // A collection and yield after every frame copy, so slicing a large pack is slow but keeps
        // memory low.
        System.gc();
        Thread.yield();
        return target;
    }
}
