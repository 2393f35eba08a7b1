package org.belledex.vaadin.dvirtual.xpra.window;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.belledex.vaadin.dvirtual.xpra.packets.base.WindowType;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerNewWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerWindowMetadataPacket;

/**
 * State of one server window as the client keeps it: geometry, metadata, flags and the input
 * settings copied from the server hello.
 */
public class Window implements Serializable {

  private static final long serialVersionUID = 3902519735508318214L;

  private final int id;
  /**
   * ServerWindowMetadataPacket.NO_PARENT (-1) when the window is not transient for another one.
   */
  private final int parentId;
  private int x = 0;
  private int y = 0;
  private int width = 0;
  private int height = 0;
  private final boolean maximized;
  private final boolean overrideRedirect;
  private boolean visible = false;
  private boolean drawingStarted = false;
  private boolean clipboardEnabled = true;
  private boolean autoCenterEnabled = true;
  private boolean windowRedrawRequsted = false;
  private boolean mousePreciseWheel = false;
  private double mouseWheelDeltaX = 0;
  private double mouseWheelDeltaY = 0;
  /**
   * Placement of the canvas window in the browser page, read when pointer positions are turned
   * into window coordinates.
   */
  private double offsetLeft = 0;
  private double offsetTop = 0;
  private double borderWidth = 0;
  private double dx = 0;
  private double dy = 0;
  private double titleHeight = 0;
  private String title = null;
  private String applicationName = null;
  private WindowType windowType = null;
  private byte[] icon = null;
  /**
   * Modifier name to the server's modifier key, e.g. "Alt" to "mod1".
   */
  private Map<String, String> modifiersMap = new HashMap<>();
  /**
   * Null until the window is maximized or placed by the client.
   */
  private WindowDimension restoredWindowDimension = null;

  /**
   * Takes the geometry, the flags and the metadata of a new-window or new-override-redirect
   * packet.
   */
  public Window(final ServerNewWindowPacket packet) {
    final ServerWindowMetadataPacket metadata = packet.getMetadata();
    this.id = packet.getWindowId();
    this.x = packet.getX();
    this.y = packet.getY();
    this.width = packet.getWidth();
    this.height = packet.getHeight();
    this.maximized = packet.isMaximized();
    this.overrideRedirect = packet.isOverrideRedirect();
    this.parentId = metadata.getParentId();
    this.title = metadata.getTitle();
    this.applicationName = metadata.getApplicationName();
    this.windowType = metadata.getWindowType();
    this.icon = metadata.getIcon().getImage();
  }

  public int getId() {
    return id;
  }

  public int getParentId() {
    return parentId;
  }

  public boolean hasParent() {
    return parentId > 0;
  }

  public int getX() {
    return x;
  }

  public void setX(final int x) {
    this.x = x;
  }

  public int getY() {
    return y;
  }

  public void setY(final int y) {
    this.y = y;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(final int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(final int height) {
    this.height = height;
  }

  public boolean isMaximized() {
    return maximized;
  }

  public boolean isOverrideRedirect() {
    return overrideRedirect;
  }

  public boolean isNotOverrideRedirect() {
    return !overrideRedirect;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(final boolean visible) {
    this.visible = visible;
  }

  public boolean isDrawingStarted() {
    return drawingStarted;
  }

  public void setDrawingStarted(final boolean drawingStarted) {
    this.drawingStarted = drawingStarted;
  }

  public boolean isClipboardEnabled() {
    return clipboardEnabled;
  }

  public void setClipboardEnabled(final boolean clipboardEnabled) {
    this.clipboardEnabled = clipboardEnabled;
  }

  public boolean isAutoCenterEnabled() {
    return autoCenterEnabled;
  }

  public void setAutoCenterEnabled(final boolean autoCenterEnabled) {
    this.autoCenterEnabled = autoCenterEnabled;
  }

  public boolean isWindowRedrawRequsted() {
    return windowRedrawRequsted;
  }

  public void setWindowRedrawRequsted(final boolean windowRedrawRequsted) {
    this.windowRedrawRequsted = windowRedrawRequsted;
  }

  public boolean isMousePreciseWheel() {
    return mousePreciseWheel;
  }

  public void setMousePreciseWheel(final boolean mousePreciseWheel) {
    this.mousePreciseWheel = mousePreciseWheel;
  }

  public double getMouseWheelDeltaX() {
    return mouseWheelDeltaX;
  }

  public void setMouseWheelDeltaX(final double mouseWheelDeltaX) {
    this.mouseWheelDeltaX = mouseWheelDeltaX;
  }

  public double getMouseWheelDeltaY() {
    return mouseWheelDeltaY;
  }

  public void setMouseWheelDeltaY(final double mouseWheelDeltaY) {
    this.mouseWheelDeltaY = mouseWheelDeltaY;
  }

  public double getOffsetLeft() {
    return offsetLeft;
  }

  public double getOffsetTop() {
    return offsetTop;
  }

  public double getBorderWidth() {
    return borderWidth;
  }

  public double getDx() {
    return dx;
  }

  public double getDy() {
    return dy;
  }

  public double getTitleHeight() {
    return titleHeight;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(final String title) {
    this.title = title;
  }

  public String getApplicationName() {
    return applicationName;
  }

  public void setApplicationName(final String applicationName) {
    this.applicationName = applicationName;
  }

  public WindowType getWindowType() {
    return windowType;
  }

  public void setWindowType(final WindowType windowType) {
    this.windowType = windowType;
  }

  public byte[] getIcon() {
    return icon;
  }

  public void setIcon(final byte[] icon) {
    this.icon = icon;
  }

  public Map<String, String> getModifiersMap() {
    return modifiersMap;
  }

  /**
   * Takes the flat list of ServerHelloPacket.getModifiers(), modifier name then server key, e.g.
   * [Alt, mod1, Control, control]. Null, before the server hello, leaves the map empty.
   */
  public void setModifiers(final List<String> modifiers) {
    modifiersMap = new HashMap<>();
    for (int index = 0; Objects.nonNull(modifiers) && index + 1 < modifiers.size(); index += 2) {
      modifiersMap.put(modifiers.get(index), modifiers.get(index + 1));
    }
  }

  public WindowDimension getRestoredWindowDimension() {
    return restoredWindowDimension;
  }

  public void setRestoredWindowDimension(final int x, final int y, final int width, final int height) {
    this.restoredWindowDimension = new WindowDimension(x, y, width, height);
  }
}
