import game.engine.core.GameState;
import game.engine.core.Renderable;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Renderable, Runnable 
{
    GameState state;
    public int width;
    public int height;
    public int baseY;
    Graphics graphics;
    DirectGraphics directGraphics;
    Font font;
    int[] progress;
    String[] names;
    int timerIndex;
    Image[][] images;
    final byte flagByte;
    final byte forOffset;
    private short[][] colorTable;
    private int textColor;
    private int[][] grid;
    short[][][] tiles;
    private short[][][] frameParts;
    private int[][][] frames;
    private byte[][] animFrames2;
    public String[] labels;
    public byte[][] scriptCodes;
    byte[][] offsets;
    int[] flips;
    int[][] anchors;

    public void drawFrame(int i, int j)
    {
        // A negative frame only clears the screen to black.
        if(j < 0)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            return;
        }
        byte k = animFrames2[i][j];
        int l = frameParts[k].length;
        for(int i1 = 0; i1 < frames[k].length; i1++)
        {
            // Rectangle rows are x, y, width, height, colour.
            graphics.setColor(frames[k][i1][4]);
            graphics.fillRect(frames[k][i1][0], frames[k][i1][1], frames[k][i1][2], frames[k][i1][3]);
        }

        // Frames 0 and 5 consist only of rectangles.
        if(k == 0 || k == 5)
            return;
        for(int j1 = 0; j1 < l; j1++)
            drawTransformed(images[18][frameParts[k][j1][0]], frameParts[k][j1][2], frameParts[k][j1][3] + offsets[frameParts[k][j1][1]][1], anchors[0][frameParts[k][j1][1]], flips[frameParts[k][j1][1]] ^ colorTable[0][0]);

    }

    
    public void updateTransition()
    {
        if(state.transitionMode > 0 && graphics != null)
            if(state.fadingOut)
            {
                if(updateFadeOut(graphics))
                {
                    state.fadingOut = false;
                    state.transitionMode = 0;
                    state.transitionFrame = 0;
                }
            } else
            if(updateFadeIn(graphics, state.fadingOut))
            {
                // Fade-in finished: fade-out starts from the end of animFrames2[1] in mode 2.
                state.transitionFrame = animFrames2[1].length;
                state.fadingOut = true;
                state.transitionMode = 2;
            }
    }
    
    // Draws text in rows; "|" starts a new row.
    void drawWrappedText(Graphics g, String s, int x, int y, int w, int h, int color)
    {
        int charWidth = font.stringWidth("\u56FD");
        if(charWidth == 0)
            charWidth = 18;
        int fontHeight = font.getHeight();
        // Characters per row. w must be at least charWidth, or k1 is 0 and the modulo below throws
        // ArithmeticException.
        int k1 = w / charWidth;
        // Centres the rows: with w = 100 and charWidth = 18, five cells fit and dx = 10 / 2 = 5.
        int dx = w % charWidth / 2;
        g.setColor(color);
        int k2 = 0;
        for(int l1 = 0; l1 < s.length(); l1++)
        {
            String s1 = s.substring(l1, l1 + 1);
            if(s1.equals("|") || s1 == null)
            {
                // A "|" takes no cell and moves the next character to the start of the next row.
                // With k1 = 5 and "|" at l1 = 2, k2 becomes 2, so l1 = 3 maps to cell 5: column 0
                // of row 1. At the start of a row, k2-- cancels the "|" instead.
                if((l1 + k2) % k1 != 0)
                    k2 += k1 - (l1 + k2) % k1 - 1;
                else
                    k2--;
            } else
            {
                g.drawString(s1, x + dx + ((l1 + k2) % k1) * charWidth, y + (fontHeight + 1) * ((l1 + k2) / k1), 0x14);
            }
        }

    }

    // Draws text in vertical columns running from right to left; "|" starts a new column.
    void drawTextLine(Graphics g, String s, int x, int y, int w, int h, int color)
    {
        int charWidth = font.charWidth('\u56FD');
        if(charWidth == 0)
            charWidth = 16;
        int fontHeight = font.getHeight();
        int k1 = w / charWidth;
        int dy = h % fontHeight / 2;
        g.setColor(color);
        int k2 = 0;
        for(int l1 = 0; l1 < s.length(); l1++)
        {
            String s1 = s.substring(l1, l1 + 1);
            if(s1.equals("|") || s1 == null)
            {
                // Same "|" arithmetic as drawWrappedText, but a cell here is a position down the
                // column.
                if((l1 + k2) % k1 != 0)
                    k2 += k1 - (l1 + k2) % k1 - 1;
                else
                    k2--;
            } else
            {
                // Column n sits n * (charWidth + 1) pixels left of x. Glyphs outside 0..width+32
                // are skipped.
                int px = x - (charWidth + 1) * ((l1 + k2) / k1);
                if(px >= 0 && px <= width + 32)
                    g.drawString(s1, px, y + dy + ((l1 + k2) % k1) * fontHeight, 0x14);
            }
        }

    }
   
    private Image[] loadImages(byte[] array, int[] lens)
    {
        Image[] a =new Image[lens.length];
        int pos = 0;
        try {
        for(int c=0; c<lens.length; c++)
        {
        	// Images are packed back to back in one array; lens gives each length in order. Any
        	// failure discards the whole set and returns null.
        	a[c] = Image.createImage(array, pos, lens[c]);
        	pos+=lens[c];
        }
        }  catch(Exception e) {
        	e.printStackTrace();
        	return null;
        }
        return a;
    }
      
    private byte[] loadBytes(int[] lens, String name, int decode)
    {
        int length = 0;
        // The resource holds all parts in sequence, so the total size is the sum of lens.
        for(int c=0; c<lens.length; c++) {
        	length += lens[c];
        }
        byte[] a = new byte[length];
        try
        {
            InputStream dis = null;
            dis = getClass().getResourceAsStream(name);
            for(int c=0; c<length; c++)
            {
            	// Each byte is stored offset by decode. The cast wraps the result into a byte.
            	a[c] = (byte) (dis.read()-decode);
            }
            dis.close();
            dis = null;
        } catch(Exception e) { e.printStackTrace(); return null; }
        return a;
    }
    
    private void drawCells(int direction, int frame)
    {
        for(int i = 0; i < state.cellSprites[state.areaIndex][state.cellIndex].length; i++)
            drawSprite(state.cellSprites[state.areaIndex][state.cellIndex][i][2], direction, state.cellSprites[state.areaIndex][state.cellIndex][i][0], state.cellSprites[state.areaIndex][state.cellIndex][i][1]);
        
    }
    
    private void drawSprite(int i, int direction, int dx, int dy)
    {
        // anchor, x offset, y offset, transform
        int sprites[][] = {
            { 
                2 | 8, 0, 25, DirectGraphics.FLIP_HORIZONTAL
            }, {
                0x20 | 1, 0, 25, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90
            }, {
                4 | 2, 0, 25, 0
            }, {
                0x10 | 1, 0, 40, DirectGraphics.ROTATE_270 | DirectGraphics.FLIP_HORIZONTAL
            }
        };
        byte dirToId[] = {
            45, 44, 43, 41, 42, 41, 43, 44
        };
        int crx = state.originX + dx;
        int cry = state.originY + dy;
        // Sprites are placed relative to the state origin. dirToId maps the eight directions to
        // images in set 15.
        drawTransformed(images[15][dirToId[direction]], crx + sprites[i][1], cry + sprites[i][2], sprites[i][0], sprites[i][3]);
    }
    
    private void drawDialog(int type, int x, int y, int len, int style, String text)
    {
        int minPoint[] = {
            8, x
        };
        int maxPoint[] = {
            width - 8, len
        };
        if(style == 1)
        {
            // Style 1 places the box around baseY: x rows of 16 above it, len + 1 rows below.
            // showMessage's 2, 2 gives baseY - 32 to baseY + 48, 80 pixels tall.
            minPoint[1] = baseY - x * 16;
            maxPoint[1] = baseY + len * 16 + 16;
        }
        int totalWidth = maxPoint[0] - minPoint[0];
        int totalHeight = maxPoint[1] - minPoint[1];
        graphics.setColor(0);
        graphics.fillRect(minPoint[0], minPoint[1], totalWidth, totalHeight);
        // The top and bottom edges always span 11 tiles of 16, 176 pixels, whatever the box width.
        for(int i = 0; i < 11; i++)
        {
            graphics.drawImage(images[13][30], minPoint[0] + i * 16, minPoint[1], 4 | Graphics.TOP );
            drawTransformed(images[13][30], minPoint[0] + i * 16, maxPoint[1], 4 | Graphics.BOTTOM , DirectGraphics.FLIP_VERTICAL);
        }

        for(int i = 0; i < totalHeight / 16; i++)
        {
            graphics.drawImage(images[13][31], minPoint[0], minPoint[1] + i * 16, 4 | Graphics.TOP );
            drawTransformed(images[13][31], maxPoint[0], minPoint[1] + i * 16, Graphics.RIGHT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
        }

        // Corners come after the edges so they cover the edge tiles' ends.
        graphics.drawImage(images[13][29], minPoint[0], minPoint[1], 4 | Graphics.TOP );
        graphics.drawImage(images[13][32], minPoint[0], maxPoint[1], 4 | Graphics.BOTTOM );
        drawTransformed(images[13][29], maxPoint[0], minPoint[1], Graphics.RIGHT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
        drawTransformed(images[13][32], maxPoint[0], maxPoint[1], Graphics.RIGHT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
        drawWrappedText(graphics, text, minPoint[0] + 4, minPoint[1] + 4, totalWidth - 8, totalHeight - 8, textColor);
        if(style != 2)
        {
            graphics.drawImage(images[13][36], minPoint[0] + (totalWidth >> 1), maxPoint[1], 1 | 2);
            // Blinks every two steps of progress[timerIndex], and only once dialogTicks exceeds 3.
            if(progress[timerIndex] / 2 % 2 == 0 && state.dialogTicks > 3)
                graphics.drawImage(images[13][37], minPoint[0] + (totalWidth >> 1), maxPoint[1], 1 | 2);
        }
    }
    
    public void showMessage(int num, int index)
    {
        // -1 or an unknown message number draws nothing.
        if(num == -1 || num >= scriptCodes.length)
        {
            return;
        } else
        {
        	String s="";
            for(int i3 = 0; i3 < scriptCodes[num].length; i3++)
            {
                // Negative codes are placeholders. For index 12034, -125 gives "12" and -127 gives
                // "34". -126 and -124 insert names[index], the latter after a space.
                if(scriptCodes[num][i3] < 0)                {
                    if(scriptCodes[num][i3] == -127)
                        s = (new StringBuffer()).append(s).append(index % 1000).toString();
                    if(scriptCodes[num][i3] == -126)
                        s = (new StringBuffer()).append(s).append(names[index]).toString();
                    if(scriptCodes[num][i3] == -125)
                        s = (new StringBuffer()).append(s).append(index / 1000).toString();
                    if(scriptCodes[num][i3] == -124)
                        s = (new StringBuffer()).append(s).append(" ").append(names[index]).toString();
                    if(scriptCodes[num][i3] == -123)
                        s = (new StringBuffer()).append(s).append("").append(labels[6 + state.current.typeIndex]).toString();
                } else
                {
                    // Non-negative codes index labels directly.
                    s = (new StringBuffer()).append(s).append(labels[scriptCodes[num][i3]]).toString();
                }
            }
            drawDialog(0, 2, 0, 2, 1, s);
        }
    }

    public void collectGarbage()
    {
        Runtime.getRuntime().gc();
        
        Thread.yield();
    }

    public static Image copyImage(Image src, int x, int y, int width, int height, Graphics g)
    {
        Image target = null;
        try {
        target = DirectUtils.createImage(width, height, 0);
        Graphics t = target.getGraphics();
        // Drawing at -x, -y crops the region at x, y into a width by height image that starts
        // fully transparent. If creation fails, null is returned.
        t.drawImage(src, -x, -y, 4 | Graphics.TOP);
        t = null;
        } catch(Exception e) { e.printStackTrace(); }
        System.gc();
        Thread.yield();
        return target;
    }}
