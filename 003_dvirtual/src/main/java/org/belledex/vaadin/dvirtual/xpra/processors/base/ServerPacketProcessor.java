/*
 * Contract for handling one kind of server packet, where T names the packet class accepted.
 */
package org.belledex.vaadin.dvirtual.xpra.processors.base;

import java.io.Serializable;

import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

public interface ServerPacketProcessor<T extends ServerPacket> extends Serializable {
	void process(T packet);
}
