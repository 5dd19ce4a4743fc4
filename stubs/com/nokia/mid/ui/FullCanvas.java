package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI API FullCanvas, which no package registry serves: a Canvas
 * that takes the whole screen when built, so the soft keys (-6, -7) reach keyPressed.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
