/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only the members the game
 * calls, done with MIDP's Graphics. MIDP mutable images are opaque, so the alpha of every ARGB
 * colour is dropped.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
  public static DirectGraphics getDirectGraphics(final Graphics g) {
    return new DirectGraphics() {
      public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        int transform = Sprite.TRANS_NONE;
        // Only single manipulations are mapped here; a flip combined with a rotation draws
        // untransformed, whereas Nokia's DirectGraphics applies both.
        if (manipulation == FLIP_HORIZONTAL) {
          transform = Sprite.TRANS_MIRROR;
        } else if (manipulation == 90) {
          transform = Sprite.TRANS_ROT270;
        } else if (manipulation == 180) {
          transform = Sprite.TRANS_ROT180;
        } else if (manipulation == 270) {
          transform = Sprite.TRANS_ROT90;
        }
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
      }

      public void setARGBColor(int argb) {
        g.setColor(argb & 0xFFFFFF);
      }
    };
  }

  public static Image createImage(int width, int height, int argb) {
    Image image = Image.createImage(width, height);
    Graphics g = image.getGraphics();
    g.setColor(argb & 0xFFFFFF);
    g.fillRect(0, 0, width, height);
    return image;
  }
}
