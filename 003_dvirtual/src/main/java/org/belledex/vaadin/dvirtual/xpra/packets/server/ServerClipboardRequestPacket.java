package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.Iterator;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <p>
 * Handles a clipboard request packet.
 * </p>
 *
 */
public class ServerClipboardRequestPacket extends ServerPacket {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -4426189831619746320L;

	/** The request id. */
	private int requestId = 0;

	/** The selection. */
	private String selection = null;

	/**
	 * Creates a Clipboard request packet.
	 */
	public ServerClipboardRequestPacket() {
		super(PacketType.Server.CLIPBOARD_REQUEST.toString());
	}

	/**
	 * Retrieves the request id for this clipboard request packet.
	 *
	 * @return the request id
	 */
	public int getRequestId() {
		return requestId;
	}

	/**
	 * Retrieves the selection.
	 *
	 * @return the selection
	 */
	public String getSelection() {
		return selection;
	}

	/**
	 * Unpacks the packet content.
	 *
	 * @param packetData
	 */
	@Override
	public void unpackPacket(Iterator<Object> packetData) {
		// The superclass unpacks first, then the next two elements are the request ID and the
		// selection, in that order. If fewer elements remain, next() throws
		// NoSuchElementException.
		super.unpackPacket(packetData);

		requestId = getInt(packetData.next());
		selection = getString(packetData.next());
	}
}
