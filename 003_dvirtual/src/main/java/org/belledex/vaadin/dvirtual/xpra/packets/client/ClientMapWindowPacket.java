package org.belledex.vaadin.dvirtual.xpra.packets.client;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * Asks the server to map a window at the given position and size; same layout as
 * configure-window.
 */
public class ClientMapWindowPacket extends ClientConfigureWindowPacket {

  private static final long serialVersionUID = -1377410207981541613L;

  /**
   * Map window packet.
   *
   * @param windowId the window id
   * @param x the x position
   * @param y the y position
   * @param width the width
   * @param height the height
   */
  public ClientMapWindowPacket(final int windowId, final int x, final int y, final int width, final int height) {
    super(PacketType.Client.MAP_WINDOW.toString(), windowId, x, y, width, height);
  }
}
