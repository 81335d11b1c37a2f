// Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a MIDP 2.0 Canvas
// that covers the whole screen, with the Nokia key codes of the soft, send and arrow keys.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;
    public static final int KEY_SEND = -10;
    public static final int KEY_SOFTKEY3 = -5;
    public static final int KEY_LEFT_ARROW = -3;
    public static final int KEY_RIGHT_ARROW = -4;
    public static final int KEY_DOWN_ARROW = -2;
    public static final int KEY_UP_ARROW = -1;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
