package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <p>
 * Encapsulates a disconnect from server packet.
 * </p>
 *
 */
public class ServerDisconnectPacket extends ServerPacket {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -8635394770080432604L;

	/** The cause. */
	private String cause = null;

	/**
	 * Creates a Disconnect packet.
	 */
	public ServerDisconnectPacket() {
		super(PacketType.Server.DISCONNECT.toString());
	}

	/**
	 * Retrieves the cause.
	 *
	 * @return the cause
	 */
	public String getCause() {
		// This never returns null. A null, empty or whitespace-only cause becomes the empty
		// string.
		return StringUtils.defaultIfBlank(cause, "");
	}

	/**
	 * Unpacks the packet content.
	 *
	 * @param packetData
	 */
	@Override
	public void unpackPacket(Iterator<Object> packetData) {
		super.unpackPacket(packetData);
		// Only the first element after the superclass is read. Anything after it stays unread.
		cause = getString(packetData.next());
	}

}
