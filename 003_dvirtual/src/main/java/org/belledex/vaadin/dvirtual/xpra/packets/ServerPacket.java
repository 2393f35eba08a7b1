/*
 * Incoming packet type: it passes its type string to Packet and adds unpackPacket, which here
 * returns at once without reading from the iterator.
 */
package org.belledex.vaadin.dvirtual.xpra.packets;

import java.util.Iterator;

import org.belledex.vaadin.dvirtual.xpra.packets.base.Packet;

public class ServerPacket extends Packet {

  private static final long serialVersionUID = -832255447332812710L;

  public ServerPacket(final String packetType) {
    super(packetType);
  }

  /**
   * Unpacks the packet data.
   *
   * @param packetData
   *          packet data
   */
  public void unpackPacket(final Iterator<Object> packetData) {
    return;
  }

}
