/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the members the
 * game calls. Alpha is dropped, since MIDP draws opaque colours.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
  /** Horizontal flip; 90, 180 and 270 rotate counter-clockwise. */
  int FLIP_HORIZONTAL = 0x2000;

  void drawImage(Image image, int x, int y, int anchor, int manipulation);

  void setARGBColor(int argb);
}
