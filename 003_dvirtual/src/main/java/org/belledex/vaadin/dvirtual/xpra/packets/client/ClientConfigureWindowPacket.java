package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.Collection;

import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * Tells the server the position and size of a window in the client.
 */
public class ClientConfigureWindowPacket extends ClientPacket {

  private static final long serialVersionUID = 6260411985310738117L;

  private final int windowId;
  private final int x;
  private final int y;
  private final int width;
  private final int height;

  /**
   * Configure window packet.
   *
   * @param windowId the window id
   * @param x the x position
   * @param y the y position
   * @param width the width
   * @param height the height
   */
  public ClientConfigureWindowPacket(final int windowId, final int x, final int y, final int width, final int height) {
    this(PacketType.Client.CONFIGURE_WINDOW.toString(), windowId, x, y, width, height);
  }

  /**
   * Lets a subclass send this layout under another packet type.
   */
  protected ClientConfigureWindowPacket(final String type, final int windowId, final int x, final int y,
      final int width, final int height) {
    super(type);
    this.windowId = windowId;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public int getWindowId() {
    return windowId;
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

  /** {@inheritDoc} */
  @Override
  public void packPacket(final Collection<Object> packetData) {
    // [type, window id, x, y, width, height]
    packetData.add(getPacketType());
    packetData.add(windowId);
    packetData.add(x);
    packetData.add(y);
    packetData.add(width);
    packetData.add(height);
  }
}
