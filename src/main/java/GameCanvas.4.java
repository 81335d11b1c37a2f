import game.engine.core.GameData;
import game.engine.core.GameState;
import game.engine.core.LevelData;
import game.engine.core.Renderable;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Renderable, Runnable {
    GameState state;
    public int width;
    public int height;
    public int centerX;
    Graphics graphics;
    DirectGraphics directGraphics;
    int[] progress;
    int index;
    Image[][] images;
    boolean[] flags;
    final byte variant;
    private short[] frameCounts;
    private short[][] colorTable;
    private int textColor;
    private int[][] gridLayout;
    private int[][] imageRefs;
    short[][][] tiles;
    int cellWidth;
    int tileHeight;
    byte[][] offsets;
    int[] flips;
    int[][] anchors;

    public void drawMenu(int menuType, int selected) {
        String[][] labels = {{"生  命", "攻  击", "重  击", "武  器"}, {"攻击符", "重击符", "青龙之书", "攻击之书", "重击之书", "生命之书"}};
        String[][] itemNames = {{"长枪", "钢枪", "霸王枪", "龙啸", "青龙逆鳞"}, {"铁剑", "越女剑", "青锋剑", "凤鸣", "朱雀炽焰"}};
        byte[] portraitFrames = {45, 44, 43, 41, 42, 41, 43, 44};
        // stats[0..3] are the levels of the four rows, stats[4..7] the matching progress values
        // and stats[8] the experience.
        int[] stats = {state.playerStats[state.player.heroType][2], state.playerStats[state.player.heroType][3], state.playerStats[state.player.heroType][4], state.playerStats[state.player.heroType][5], state.playerStats[state.player.heroType][17], state.playerStats[state.player.heroType][18], state.playerStats[state.player.heroType][19], state.playerStats[state.player.heroType][20], state.playerStats[state.player.heroType][1]};
        short[][] bonuses = {{80, 0, 0, 180, 0, 100, 300, 1, 400, 600, 3, 700, 1000, 10, 1000}, {80, 0, 0, 200, 1, 0, 350, 3, 100, 700, 6, 400, 1200, 15, 700}};
        drawScene(1);
        graphics.setColor(textColor);
        byte[][] slotOrder = {{0, 1, 2, 3, 4, 5, -1, -1}, {-1, -1, 5, 4, 3, 2, 1, 0}};
        int sway = slotOrder[state.slideDirection == -1 ? 0 : 1][state.slideStep] * state.slideDirection;
        // slideStep must be 0..7. Direction -1 takes row 0 of slotOrder and any other direction
        // takes row 1 times the direction, e.g. direction 1 at step 2 gives 5.
        int offset = state.slideDirection == -1 ? slotOrder[0][state.slideStep] * state.slideDirection * -1 : slotOrder[1][state.slideStep] * state.slideDirection;
        graphics.drawImage(images[10][17], centerX + 3 - offset, 48 - offset, 32 | 8);
        // 8192 is DirectGraphics.FLIP_HORIZONTAL. The right-anchored image plus its left-anchored
        // mirror at the same x form one symmetric banner.
        drawTransformed(images[10][17], centerX + 3 - offset, 48 - offset, 32 | 4, 8192);
        graphics.drawImage(images[10][17], centerX + 3 - 6 - offset, 48 - offset, 32 | 8);
        drawTransformed(images[10][17], centerX + 3 + 6 - offset, 48 - offset, 32 | 4, 8192);
        // The second tab is drawn on top, so it carries the current menu's title and moves
        // opposite to this one.
        graphics.drawString(menuType == 1 ? "人物升级" : "物品收集", centerX + 3 - offset, 45 - offset, 0x01 | 0x20);
        graphics.drawImage(images[10][17], centerX - 2 + offset, 43 + offset, 32 | 8);
        drawTransformed(images[10][17], centerX - 2 + offset, 43 + offset, 32 | 4, 8192);
        graphics.drawImage(images[10][17], centerX - 2 - 6 + offset, 43 + offset, 32 | 8);
        drawTransformed(images[10][17], centerX - 2 + 6 + offset, 43 + offset, 32 | 4, 8192);
        graphics.drawString(menuType == 0 ? "人物升级" : "物品收集", centerX - 2 + offset, 40 + offset, 0x01 | 0x20);
        // The frame advances every 2 ticks, e.g. progress 5 picks entry 2, frame 43.
        graphics.drawImage(images[15][portraitFrames[progress[index] / 2 % portraitFrames.length]], centerX + 47, 35, 4 | 2);
        drawTransformed(images[15][portraitFrames[progress[index] / 2 % portraitFrames.length]], centerX - 47, 35, 8 | 2, 8192);
        if (menuType == 0) {
            graphics.drawString("经验：" + (state.expHidden ? "----" : stats[8] + ""), 22, 64, 32 | 4);
            // && binds tighter than ||, so the weapon row caps once its level exceeds 3 and the
            // other rows cap above 9. Capped rows show "----" instead of reading a threshold.
            if (selected == 3 && stats[3] > 3 || stats[selected] > 9)
                graphics.drawString("升级：----", centerX, 64, 32 | 4);
            else
                graphics.drawString("升级：" + (LevelData.thresholds[selected][stats[selected]] - stats[4 + selected]), centerX, 64, 32 | 4);
            for (int row = 0; row < 4; row++) {
                graphics.drawImage(images[10][row == selected ? 14 : 13], 50, 70 + row * 20, 8 | 16);
                drawTransformed(images[10][row == selected ? 14 : 13], 50, 70 + row * 20, 4 | 16, 8192);
                graphics.setColor(0);
                graphics.fillRect(77, 82 + row * 20, 74, 5);
                graphics.setColor(0xFF00);
                // The green bar is 71 * progress / threshold pixels, e.g. 50 of 100 gives 35. The
                // bar reads thresholds[row] at the current level for every row, capped ones
                // included, so that entry must exist and be nonzero.
                graphics.fillRect(77, 82 + row * 20, 71 * stats[4 + row] / LevelData.thresholds[row][stats[row]], 5);
                for (int col = 0; col < 5; col++)
                    graphics.drawImage(images[13][34 + col / 4], 76 + 16 * col, 86 + row * 20, 32 | 4);
                graphics.setColor(row == selected ? 0xFFFFFF : textColor);
                graphics.drawString(labels[0][row], 50, 68 + row * 20, 0x01 | 16);
            }
            String[] ordinals = {"一", "二", "三", "四", "顶"};
            graphics.setColor(textColor);

            graphics.drawString(state.player.life + "", 100, 81, 0x01 | 0x20);
            graphics.drawString(stats[0] + "级", 182, 81, 8 | 0x20);
            graphics.drawString(state.player.attack + "", 100, 101, 0x01 | 0x20);
            graphics.drawString(stats[1] + "级", 182, 101, 8 | 0x20);
            graphics.drawString(state.player.critRate + "%", 100, 121, 0x01 | 0x20);
            graphics.drawString(stats[2] + "级", 182, 121, 8 | 0x20);
            graphics.drawString(itemNames[state.player.heroType][stats[3] - 1], 112, 141, 0x01 | 0x20);
            // Weapon icons are interleaved by hero, two per level.
            graphics.drawImage(images[14][(stats[3] - 1) * 2 + state.player.heroType], 36, 156, 4 | 16);

            // The weapon level in stats[3] is 1-based and bonuses holds attack, crit and life
            // triples per level, so level 2 reads indices 3, 4 and 5.
            graphics.drawString("攻击+" + bonuses[state.player.heroType][stats[3] * 3 - 3], 77, 155, 4 | 16);
            graphics.drawString("重击+" + bonuses[state.player.heroType][stats[3] * 3 - 2] + "%", 77, 171, 4 | 16);
            graphics.drawString("生命+" + bonuses[state.player.heroType][stats[3] * 3 - 1], 77, 187, 4 | 16);
            graphics.drawString(ordinals[stats[3] - 1] + "级", 52, 190, 0x01 | 16);
        } else if (menuType == 1) {
            // labels is rebuilt on every call, so this change lasts only for this draw.
            labels[1][2] = state.player.heroType == 0 ? "青龙之书" : "朱雀之书";
            for (int row = 0; row < 6; row++) {
                graphics.drawImage(images[10][row == selected ? 14 : 13], 50, 55 + row * 22, 8 | 16);
                drawTransformed(images[10][row == selected ? 14 : 13], 50, 55 + row * 22, 4 | 16, 8192);
                graphics.drawImage(images[10][row == selected ? 14 : 13], 44, 55 + row * 22, 8 | 16);
                drawTransformed(images[10][row == selected ? 14 : 13], 56, 55 + row * 22, 4 | 16, 8192);
                graphics.setColor(row == selected ? 0xFFFFFF : textColor);
                graphics.drawString(labels[1][row], 50, 52 + row * 22, 0x01 | 16);
                // Rows 0-1 read stats 9-10 and rows 2-5 read stats 12-15, skipping 11; the book
                // rows are shown out of 20.
                String text = String.valueOf(state.playerStats[state.player.heroType][row < 2 ? 9 + row : 10 + row]);
                if (row > 1)
                    text += "/20";
                graphics.drawString(text, 100, 53 + row * 22, 4 | 16);
            }
            graphics.setColor(0xFFFFFF);
            // The hint blinks 5 ticks on and 5 ticks off.
            if (progress[index] / 5 % 2 == 0)
                graphics.drawString("按5键查看详细信息", centerX, 185, 0x01 | 16);
        }
        drawButtons("", "cancel");
    }

    public void setChars(int[] progress) {
        this.progress = progress;
    }

    private void drawSpriteFrame(int set, int extra, int slot, int baseX, int baseY, int group, int frame) {
        // A negative frame value is a direct frame index
        int frameIndex = frame >= 0 ? (int) GameData.frameTable[set][group][frame][0] : -frame;
        for (int part = 0; part < state.frameParts[set][frameIndex].length; part++) {
            short spriteId = state.frameParts[set][frameIndex][part][0];
            short imageRow = state.spriteDefs[GameData.spriteSetIndex[set]][spriteId][0];
            short imageCol = state.spriteDefs[GameData.spriteSetIndex[set]][spriteId][5];
            short anchorIndex = state.frameParts[set][frameIndex][part][1];
            // Each part's x offset is scaled by colorTable[slot][2] and its flip is XORed with
            // colorTable[slot][0]. offsets holds 8 entries per slot, indexed by anchor plus slot *
            // 8.
            drawTransformed(images[imageRow][imageCol], baseX - state.frameParts[set][frameIndex][part][2] * colorTable[slot][2] + offsets[state.frameParts[set][frameIndex][part][1] + slot * 8][0], baseY + state.frameParts[set][frameIndex][part][3] + offsets[state.frameParts[set][frameIndex][part][1] + slot * 8][1], anchors[slot][anchorIndex], flips[anchorIndex] ^ colorTable[slot][0]);
        }
    }

    protected void drawTransformed(Image image, int x, int y, int anchor, int flip) {
        directGraphics.drawImage(image, x, y, anchor, flip);
    }

    public void clearBackground() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
    }

    public void startThread() {
        new Thread(this).start();
    }

    protected long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    protected void hideNotify() {
        // Remember the current state and switch to state 7 when the canvas is hidden
        if (state.gameState != 0 && state.gameState != 1 && state.gameState != 7) {
            state.previousState = state.gameState;
            state.gameState = 7;
        }
    }

    protected void showNotify() {
    }

    private void allocateImages() {
        images = new Image[19][];
        flags = new boolean[19];
    }

    public void loadImage(int i) {
        // The flag is set only after loading finishes, so a load that throws is retried on the
        // next call.
        if (flags[i])
            return;
        images[i] = null;
        Image[] loaded = loadImages(loadBytes(imageRefs[i], "/data/" + i + ".png", 7), imageRefs[i]);
        // Indices 0-6 build sprites, 7-9 are cut into cells, 17 is kept whole, and the rest up to
        // 18 load as sprite sets.
        if (i <= 6) {
            buildSprites(i, loaded[0]);
        } else if (i > 6 && i <= 9) {
            splitImage(i, loaded[0]);
        } else if (i != 17) {
            loadSpriteSet(i, loaded[0]);
        } else {
            images[i] = loaded;
        }
        flags[i] = true;
    }

    void splitImage(int i, Image image) {
        images[i] = null;
        images[i] = new Image[frameCounts[i]];
        int srcX = 0;
        int srcY = 0;
        for (int frame = 0; frame < images[i].length; frame++) {
            // Cells are read row by row, wrapping when srcX reaches the image width. For example,
            // width 64 with cellWidth 16 puts frame 4 at (0, tileHeight).
            if (srcX >= image.getWidth()) {
                srcX = 0;
                srcY += tileHeight;
            }
            images[i][frame] = copyImage(image, srcX, srcY, cellWidth, tileHeight, graphics);
            srcX += cellWidth;
        }
    }
}
