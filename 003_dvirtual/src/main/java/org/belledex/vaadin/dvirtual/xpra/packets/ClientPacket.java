/*
 * Outgoing packet type: it passes its type string to Packet and adds packPacket, which here
 * returns at once and leaves the given collection unchanged.
 */
package org.belledex.vaadin.dvirtual.xpra.packets;

import java.util.Collection;

import org.belledex.vaadin.dvirtual.xpra.packets.base.Packet;

public class ClientPacket extends Packet {

  private static final long serialVersionUID = -4742531194839106909L;

  public ClientPacket(final String packetType) {
    super(packetType);
  }

  /**
   * Packs the packet data.
   *
   * @param packetData
   *          packet data
   */
  public void packPacket(final Collection<Object> packetData) {
    return;
  }
}
