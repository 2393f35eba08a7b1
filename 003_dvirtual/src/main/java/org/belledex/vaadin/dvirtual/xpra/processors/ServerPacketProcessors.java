/*
 * Registry that maps each server packet type to one processor: callers register handlers with
 * addProcessor and look them up by type with getProcessor.
 */
package org.belledex.vaadin.dvirtual.xpra.processors;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;

public class ServerPacketProcessors implements Serializable {
	private static final long serialVersionUID = -4225844006806732023L;

	private final Map<PacketType.Server, ServerPacketProcessor<?>> processors = new EnumMap<>(PacketType.Server.class);

	public void addProcessor(PacketType.Server type, ServerPacketProcessor<?> processor) {
		// Registering the same type again replaces its earlier processor.
		processors.put(type, processor);
	}

	public ServerPacketProcessor<?> getProcessor(PacketType.Server type) {
		// Yields null when no processor was registered for the type.
		return processors.get(type);
	}
}
