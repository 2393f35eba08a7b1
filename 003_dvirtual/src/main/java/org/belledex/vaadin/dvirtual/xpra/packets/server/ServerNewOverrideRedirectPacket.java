package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.Iterator;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * <body>
 * <p>
 * The NEW_OVERRIDE_REDIRECT packet is sent by xpra when it detects that a new
 * window that existed before was broadcast.
 * </p>
 * <p>
 * It is similar to the 'map-window' packet.
 * </p>
 * <p>
 * This is used for 'override-redirect' windows.
 * </p>
 * </body>
 */
public class ServerNewOverrideRedirectPacket extends ServerNewWindowPacket {
	private static final long serialVersionUID = 8521130972994567054L;

	/**
	 * Instantiates a new server new override redirect packet.
	 */
	public ServerNewOverrideRedirectPacket() {
		// Same payload layout as NEW_WINDOW; only the packet type string differs.
		super(PacketType.Server.NEW_OVERRIDE_REDIRECT.toString());
	}

	/**
	 * Instantiates a new server new override redirect packet.
	 *
	 * @param windowId the window id
	 */
	public ServerNewOverrideRedirectPacket(int windowId) {
		super(PacketType.Server.NEW_OVERRIDE_REDIRECT.toString(), windowId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.belledex.vaadin.dvirtual.xpra.packets.server.ServerNewWindowPacket#
	 * unpackPacket(java.util.Iterator)
	 */
	@Override
	public void unpackPacket(Iterator<Object> packetData) {
		super.unpackPacket(packetData);
		// Must come after super.unpackPacket, because metadata is null until the parent builds it.
		// The flag is written into the map that came with the payload, since that map is stored by
		// reference. The parent copied the flag before it was set here, so it is set again.
		this.getMetadata().put(ServerWindowMetadataPacket.OVERRIDE_REDIRECT, true);
		setOverrideRedirect(true);
	}
}
