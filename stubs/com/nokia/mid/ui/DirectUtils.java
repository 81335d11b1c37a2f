// Stand-in for the Nokia UI API's DirectUtils, which no package registry serves: DirectGraphics on
// top of a MIDP 2.0 Graphics, and mutable images filled with one colour.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    /** MIDP transforms indexed by clockwise quarter turns, without and with a mirror. */
    private static final int[][] TRANSFORMS = {
        {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270},
        {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270}
    };

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                boolean flipH = (manipulation & FLIP_HORIZONTAL) != 0;
                boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
                // A vertical flip is a mirror turned half way; a counter-clockwise turn is the
                // clockwise one that completes it to a full turn.
                int counterClockwise = (manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL)) / 90;
                int quarters = ((flipV ? 2 : 0) + 4 - counterClockwise % 4) % 4;
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                        TRANSFORMS[flipH != flipV ? 1 : 0][quarters], x, y, anchor);
            }
        };
    }

    /** A mutable image of width by height filled with the colour argb (MIDP images keep no alpha). */
    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(argb & 0xFFFFFF);
        g.fillRect(0, 0, width, height);
        return image;
    }
}
