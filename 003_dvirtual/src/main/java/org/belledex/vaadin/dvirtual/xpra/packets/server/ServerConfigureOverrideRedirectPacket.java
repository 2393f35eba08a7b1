package org.belledex.vaadin.dvirtual.xpra.packets.server;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * Moves or resizes an override-redirect window (menus, tooltips); same layout as
 * window-move-resize.
 */
public class ServerConfigureOverrideRedirectPacket extends ServerWindowMoveResizePacket {

  private static final long serialVersionUID = -3411694178290640339L;

  public ServerConfigureOverrideRedirectPacket() {
    super(PacketType.Server.CONFIGURE_OVERRIDE_REDIRECT.toString());
  }
}
