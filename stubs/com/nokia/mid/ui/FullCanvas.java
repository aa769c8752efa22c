// Stand-in for the phone's Nokia UI full-screen canvas, which no registry serves: a Canvas that
// is in full-screen mode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    /**
     * Commands are still accepted here, whereas Nokia's FullCanvas throws on addCommand.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
