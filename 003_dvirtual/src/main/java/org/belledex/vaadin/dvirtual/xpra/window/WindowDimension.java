package org.belledex.vaadin.dvirtual.xpra.window;

import java.io.Serializable;

/**
 * Position and size of a window, kept while it is maximized so that it can be restored.
 */
public class WindowDimension implements Serializable {

  private static final long serialVersionUID = -2935618530624072193L;

  private final int x;
  private final int y;
  private final int width;
  private final int height;

  public WindowDimension(final int x, final int y, final int width, final int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
