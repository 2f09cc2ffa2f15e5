/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a MIDP Canvas that takes
 * the whole screen. The soft keys reach keyPressed as -6 (left) and -7 (right).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
  /**
   * Unlike Nokia's FullCanvas, addCommand is not overridden here, so it does not throw
   * IllegalStateException.
   */
  protected FullCanvas() {
    setFullScreenMode(true);
  }
}
