package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <p>
 * Handles a clipboard token packet.
 * </p>
 *
 */ 
public class ServerClipboardTokenPacket extends ServerPacket {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -639649181762398264L;

	/** The clipboard data. */
	private String clipboardData = null;

	/** The clipboard target. */
	private String clipboardTarget = null;

	/**
	 * Creates a Clipboard token packet.
	 */
	public ServerClipboardTokenPacket() {
		super(PacketType.Server.CLIPBOARD_TOKEN.toString());
	}

	/**
	 * Retrieves the clipboard data.
	 *
	 * @return the clipboard data
	 */
	public String getClipboardData() {
		return clipboardData;
	}

	/**
	 * Retrieves the clipboard target.
	 *
	 * @return the clipboard target
	 */
	public String getClipboardTarget() {
		return clipboardTarget;
	}

	/**
	 * Unpacks the packet content.
	 *
	 * @param packetData
	 */
	@Override
	public void unpackPacket(Iterator<Object> packetData) {
		super.unpackPacket(packetData);

		// The remaining elements are collected into a list so that fields can be picked by index.
		List<Object> packetDataList = new ArrayList<>();
		packetData.forEachRemaining(packetDataList::add);

		// Only packets with at least 7 remaining elements are read: index 2 is the target and
		// index 6 the data. With fewer, both stay null.
		if (packetDataList.size() >= 7) {
			clipboardTarget = getString(packetDataList.get(2));
			clipboardData = getString(packetDataList.get(6));
		}
	}
}
