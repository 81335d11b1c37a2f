import game.engine.core.GameConstants;
import game.engine.core.GameState;
import game.engine.core.TextData;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements GameConstants, Runnable {

    GameMIDlet midlet;
    GameState state;

    // Frame delay in milliseconds
    public int frameDelay2 = 160;
    public int width;
    public int height;
    public int centerX;

    // Graphics objects
    Graphics graphics;
    DirectGraphics directGraphics;
    Font font;
    Image buffer;

    // Animation/progress data
    int[] progress;

    // Text color
    private int textColor;

    // Menu items
    String[] menuItems;

    private int[][] grid;

    // Menu item positions and slide steps
    short[][] hotspots;

    private int[][] highlightColors;

    short[][][] tiles;
    private byte[][] animFrames2;

    // Names shown in the second ranking table
    public String[] rankNames;

    Image[][] images;

    final byte tag;

    // Stops the game loop
    public boolean exitRequested;

    int index;
    String[] names;
    int hitCount;

    public void run() {
        try {
            long lastFrameTime = 0;
            while (!exitRequested) {
                frameDelay2 = 60;
                // The delay is reset to 60 ms on every frame, so it only stays at 150 ms while
                // slowdownLevel is at least 1.
                long frameStart = currentTimeMillis();
                if (state.slowdownLevel >= 1) {
                    frameDelay2 = 150;
                }

                state.update();
                repaint();
                // serviceRepaints blocks until paint has run, so each frame is fully drawn before
                // its length is measured.
                serviceRepaints();

                long elapsed = currentTimeMillis() - frameStart;
                // Sleeps only for the rest of the frame. A frame longer than the delay starts the
                // next one at once, with no catch-up.
                if (elapsed < frameDelay2) {
                    Thread.sleep(frameDelay2 - elapsed);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        GameMIDlet.quit();
    }

    public void paint(Graphics g) {
        // All drawing goes to the off-screen buffer, which is copied to the screen in one call at
        // the end.
        graphics = buffer.getGraphics();
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        // Resets the clip because earlier drawing, such as the loading bar, may have narrowed it.
        graphics.setClip(0, 0, width, height);
        font = Font.getFont(0, 0, 8); // FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL
        graphics.setFont(font);
        
        state.render();

        g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    public void keyPressed(int i) {
        state.keyPressed(keyToAction(i));
    }

    public void keyReleased(int i) {
        state.keyReleased(keyToAction(i));
    }


    /**
     * Maps Nokia key codes to game actions, and returns -1 for any other key. Arrow keys (negative
     * codes) and keypad digits (ASCII 48 to 57) give the same action: up or '2' gives 0, down or
     * '8' gives 1, left or '4' gives 2, right or '6' gives 3, and select or '5' gives 4. The left
     * and right soft keys give 5 and 6. '*' and '#' give 15 and 16.
     */
    private int keyToAction(int keyCode) {
        switch (keyCode) {
            default:
                return -1;
            case -1:
            case 50:
                return 0;

            case 49:
                return 10;

            case 51:
                return 11;

            case 48:
                return 14;

            case 42:
                return 15;

            case 35:
                return 16;

            case -2:
            case 56:
                return 1;

            case -3:
            case 52:
                return 2;

            case -5:
            case 53:
                return 4;

            case -4:
            case 54:
                return 3;

            case -6:
                return 5;

            case -7:
                return 6;

            case 55:
                return 12;

            case 57:
                return 13;
        }
    }

    // Loading screen
    public void drawLoadingScreen(int i) {
        if (graphics == null) return;
        // The images for slot 17 are loaded the first time they are needed.
        if (images[17] == null) loadImage(17);

        clearBackground();

        // The phase follows progress[index]. Below 35 a bar is revealed, from 35 to 49 a centered
        // image is shown, and from 50 to 79 the side panel slides. At 80 or more only the cleared
        // background is left.
        if (progress[index] < 35) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, width, height);

            // Clip progress bar
            graphics.setClip(40, 150, progress[index] * 8, 20);
            graphics.drawImage(images[17][1], 40, 150, Graphics.LEFT | Graphics.TOP);
            graphics.setClip(0, 0, width, height);

            if (progress[index] > 15) {
                graphics.drawImage(images[17][0], 40, 50, Graphics.LEFT | Graphics.TOP);
            }
        } else if (progress[index] < 50) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, width, height);
            graphics.drawImage(images[17][2], width >> 1, height >> 1, Graphics.VCENTER | Graphics.HCENTER);
        } else if (progress[index] < 80 && progress[index] >= 50) {
            drawSidePanel(images, progress[index] - 50);
        }
    }


    public void drawSidePanel(Image[][] imgs, int backY) {
        // The image moves down 8 px per step and stops at 171. For example, backY 10 gives y = 97,
        // and backY 20 or more gives 171.
        int y = 17 + (backY * 8);
        if (y > 171) y = 171;
        graphics.setColor(0xFC0C11);
        graphics.fillRect(71, 0, 57, 160);
        // This is drawn before imgs[17][3], so the top image covers it where they overlap.
        graphics.drawImage(imgs[17][4], 70, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(imgs[17][3], 70, 0, Graphics.TOP | Graphics.LEFT);

        graphics.setColor(0x000000);
        graphics.fillRect(12, 184, width, 20);
    }


    // Draw loading percentage bar
    public void drawLoadingPercent(int i) {
        if (graphics == null) return;
        // Draws nothing once progress[index] - 1 is more than i.
        if (progress[index] - 1 > i) return;

        clearBackground();
        graphics.setColor(0xFFFFFF);
        graphics.drawString(new StringBuffer()
            .append("数据载入中").append((progress[index] - 1) * 100 / i).append("%")
            .toString(), centerX, height - 45, Graphics.HCENTER | Graphics.BOTTOM);
        graphics.setColor(0xDBB163);
        // The bar is 86 px at full length. For example, progress 26 with i = 50 shows 50% and a 43
        // px bar.
        graphics.fillRect(centerX - 43, height - 38, (progress[index] - 1) * 86 / i, 4);
        graphics.drawImage(images[17][5], centerX, height - 40, Graphics.TOP | Graphics.HCENTER);
    }


    // Draw menu page
    public void drawMenuPage(int page, int selected) {
        if (graphics == null) return;

        if (page == 0) {
            drawScene(1);
        } else {
            drawScene(2);
        }

        graphics.setColor(0xFDC800);

        switch (page) {

            case 0: // Main menu grid
                graphics.setClip(62, 30, 140, 116);
                // slideOffset shrinks as slideStep grows, so sliding items close in on their
                // hotspot. Each hotspot holds x, y and the per-step slide amounts.
                int slideOffset = 6 - state.slideStep;

                for (int i = 0; i < 6; i++) {
                    // Six of the eight menu entries are shown at once, counted around the ring of
                    // 8 from the selected entry.
                    int menuIdx = wrapIndex(selected, i, 8);
                    int imgFrame = 13;
                    int txtOffX = 15;
                    int txtOffY = 15;
                    int drawX = hotspots[i][0];
                    int drawY = hotspots[i][1];

                    switch (state.slideDirection) {
                        case -1:
                            drawX = hotspots[i][0] + (slideOffset * hotspots[i][4]);
                            drawY = hotspots[i][1] - (slideOffset * hotspots[i][3]);
                            menuIdx--;
                            // Wraps a negative index back into 0 to 7, so entry -1 becomes 7.
                            if (menuIdx < 0) menuIdx = 8 + menuIdx;
                            break;
                        case 0:
                            if (i == 3) {
                                // While idle, slot 3 switches between frames 13 and 14 every 3
                                // ticks.
                                if ((progress[index] / 3) % 2 == 0) imgFrame = 14;
                            }
                            break;
                        case 1:
                            drawX = hotspots[i][0] + (slideOffset * hotspots[i][2]);
                            drawY = hotspots[i][1] + (slideOffset * hotspots[i][3]);
                            menuIdx = (menuIdx + 1) % 8;
                            break;
                    }

                    // Each button is the image drawn right-aligned next to a horizontally flipped
                    // copy (8192 is FLIP_HORIZONTAL), giving a symmetric shape. The second pair
                    // widens it by 6 px on each side.
                    graphics.drawImage(images[10][imgFrame], 54 + drawX, drawY, Graphics.RIGHT | Graphics.TOP);
                    drawTransformed(images[10][imgFrame], 54 + drawX, drawY, Graphics.LEFT | Graphics.TOP, 8192);

                    graphics.drawImage(images[10][imgFrame], 48 + drawX, drawY, Graphics.RIGHT | Graphics.TOP);
                    drawTransformed(images[10][imgFrame], 60 + drawX, drawY, Graphics.LEFT | Graphics.TOP, 8192);

                    graphics.setColor(textColor);
                    // Entry 1 is grayed out while unlockFlags[0][6] is 0.
                    if (menuIdx == 1 && state.unlockFlags[0][6] == 0) {
                        graphics.setColor(128, 128, 128);
                    }
                    graphics.drawString(menuItems[menuIdx], drawX + txtOffX + 40,
                            drawY + txtOffY, Graphics.HCENTER | Graphics.BOTTOM);
                }
                graphics.setClip(0, 0, width, height);
                drawButtons("ok", "cancel");
                break;

            case 1: // Settings

                String[] settingNames = new String[]{"声音", "帮助", "重新开始"};

                for (int k = 0; k < 1; k++) {
                    graphics.drawImage(images[10][k == state.settingsSelection ? 14 : 13], 70, 85 + k * 30, Graphics.RIGHT | Graphics.BOTTOM);
                    drawTransformed(images[10][k == state.settingsSelection ? 14 : 13], 70, 85 + k * 30, Graphics.LEFT | Graphics.BOTTOM, 8192);
                    graphics.drawString(settingNames[k], 70, 83 + 30 * k, Graphics.HCENTER | Graphics.BOTTOM);
                }

                // Sound status
                graphics.setColor(textColor);
                graphics.drawString(state.soundOn ? "开" : "关", 120, 83, Graphics.LEFT | Graphics.BOTTOM);

                graphics.setColor(0xFFFFFF);
                graphics.drawString("左右方向键调节开关", centerX, 155, Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawString("按右键返回", centerX, 185, Graphics.HCENTER | Graphics.BOTTOM);

                drawButtons("", "cancel");
                break;

            case 2: // Help topic

                byte[] animFrames = new byte[]{45, 44, 43, 41, 42, 41, 43, 44};

                // The frame table steps out and back, one entry every 2 ticks. It is drawn at +47
                // and, mirrored, at -47 around the center.
                graphics.drawImage(images[15][animFrames[(progress[index] / 2) % animFrames.length]], centerX + 47, 35, Graphics.LEFT | Graphics.VCENTER);
                drawTransformed(images[15][animFrames[(progress[index] / 2) % animFrames.length]], centerX - 47, 35, Graphics.RIGHT | Graphics.VCENTER, 8192);

                graphics.setColor(textColor);
                // 32 | 8 is BOTTOM | RIGHT and 32 | 4 is BOTTOM | LEFT, so the two flipped halves
                // meet at the x given.
                graphics.drawImage(images[10][17], centerX, 45, 32 | 8);
                drawTransformed(images[10][17], centerX, 45, 32 | 4, 8192);
                graphics.drawImage(images[10][17], centerX - 6, 45, 32 | 8);
                drawTransformed(images[10][17], centerX + 6, 45, 32 | 4, 8192);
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

                for (int i = 0; i < aboutText.length; i++) {
                    graphics.drawString(aboutText[i], 16, 25 + (i * 25), Graphics.LEFT | Graphics.TOP);
                }

                drawButtons("", "return");
                break;

            case 4: // Ranking

                byte[][] rankOffsets = {{0, 1, 2, 3, 4, 5, -1, -1}, {-1, -1, 5, 4, 3, 2, 1, 0}};
                int scrollDir = rankOffsets[state.rankSlideDirection == -1 ? 0 : 1][state.rankSlideStep] * state.rankSlideDirection;
                int scrollOffset;

                // rankSlideStep indexes an 8-entry row, so it must stay between 0 and 7. Sliding
                // in direction -1 gives offsets of 0 to 5. Sliding the other way uses the reversed
                // row, where the -1 entries give a small opposite offset.
                if (state.rankSlideDirection == -1) {
                    scrollOffset = rankOffsets[0][state.rankSlideStep] * state.rankSlideDirection * -1;
                } else {
                    scrollOffset = rankOffsets[1][state.rankSlideStep] * state.rankSlideDirection;
                }

                // Sliding title of the current ranking
                graphics.drawImage(images[10][17], centerX + 3 - scrollOffset, 48 - scrollOffset, 32 | 8);
                drawTransformed(images[10][17], centerX + 3 - scrollOffset, 48 - scrollOffset, 32 | 4, 8192);
                graphics.drawImage(images[10][17], centerX + 3 - 6 - scrollOffset, 48 - scrollOffset, 32 | 8);
                drawTransformed(images[10][17], centerX + 3 + 6 - scrollOffset, 48 - scrollOffset, 32 | 4, 8192);
                graphics.drawString((state.rankMode == 1 ? "战役" : "死斗") + "排行", centerX + 3 - scrollOffset, 45 - scrollOffset, Graphics.HCENTER | Graphics.BOTTOM);

                // Sliding title of the other ranking
                graphics.drawImage(images[10][17], centerX - 2 + scrollOffset, 43 + scrollOffset, 32 | 8);
                drawTransformed(images[10][17], centerX - 2 + scrollOffset, 43 + scrollOffset, 32 | 4, 8192);
                graphics.drawImage(images[10][17], centerX - 2 - 6 + scrollOffset, 43 + scrollOffset, 32 | 8);
                drawTransformed(images[10][17], centerX - 2 + 6 + scrollOffset, 43 + scrollOffset, 32 | 4, 8192);
                graphics.drawString((state.rankMode == 0 ? "战役" : "死斗") + "排行", centerX - 2 + scrollOffset, 40 + scrollOffset, Graphics.HCENTER | Graphics.BOTTOM);

                byte[] animFrames3 = new byte[]{45, 44, 43, 41, 42, 41, 43, 44};
                graphics.drawImage(images[15][animFrames3[(progress[index] / 2) % animFrames3.length]], centerX + 47, 35, Graphics.LEFT | Graphics.VCENTER);
                drawTransformed(images[15][animFrames3[(progress[index] / 2) % animFrames3.length]], centerX - 47, 35, Graphics.RIGHT | Graphics.VCENTER, 8192);

                // Draw rank numbers
                for (int i = 1; i < 4; i++) {
                    graphics.drawString(new StringBuffer().append("").append(i).toString(), 40, 50 + i * 25, Graphics.HCENTER | Graphics.BOTTOM);
                }

                // Draw scores
                if (state.rankMode == 0) {
                    // rankTable holds three pairs for mode 0 in entries 0 to 5 (name index, then
                    // percent), and three pairs for mode 1 in entries 6 to 11 (name index, then
                    // score).
                    for (int i = 0; i < 3; i++) {
                        graphics.drawString(this.names[state.rankTable[i * 2]], 60, 75 + i * 25, Graphics.LEFT | Graphics.BOTTOM);
                        graphics.drawString(new StringBuffer().append(state.rankTable[i * 2 + 1]).append("%").toString(), 160, 75 + i * 25, Graphics.LEFT | Graphics.BOTTOM);
                    }
                }

                if (state.rankMode == 1) {
                    for (int i = 0; i < 3; i++) {
                        graphics.drawString(this.rankNames[state.rankTable[6 + i * 2]], 60, 75 + i * 25, Graphics.LEFT | Graphics.BOTTOM);
                        graphics.drawString(new StringBuffer().append(state.rankTable[6 + i * 2 + 1]).append("").toString(), 160, 75 + i * 25, Graphics.LEFT | Graphics.BOTTOM);
                    }
                }

                drawButtons("", "return");
                break;
        }
    }


}
