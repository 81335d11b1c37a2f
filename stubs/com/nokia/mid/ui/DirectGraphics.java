// Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves: the image
// manipulations the game uses, drawn through MIDP 2.0's Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;
    /** Rotations turn counter-clockwise, by the number of degrees they name. */
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    /** Draws image flipped and then rotated as manipulation says, anchored like Graphics.drawImage. */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
