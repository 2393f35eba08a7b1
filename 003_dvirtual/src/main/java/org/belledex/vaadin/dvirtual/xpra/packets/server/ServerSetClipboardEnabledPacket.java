package org.belledex.vaadin.dvirtual.xpra.packets.server;

import java.util.Iterator;

import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;

/**
 * <body>
 * <p>
 * The SET_CLIPBOARD_ENABLED packet can be sent by the server to enable or
 * disable the clipboard during a session.
 * </p>
 * <p>
 * This change is preserved across session restarts.
 * </p>
 * </body>
 * 
 */
public class ServerSetClipboardEnabledPacket extends ServerPacket {
	private static final long serialVersionUID = 7105665615812889940L;
	/**
	 * False until unpackPacket runs, so a packet that was never unpacked reports the clipboard as
	 * disabled.
	 */
	private boolean clipboardEnabled = false;

	/**
	 * Instantiates a new server set clipboard enabled packet.
	 */
	public ServerSetClipboardEnabledPacket() {
		super(PacketType.Server.SET_CLIPBOARD_ENABLED.toString());
	}

	/**
	 * Checks if is clipboard enabled.
	 * 
	 * @return true, if is clipboard enabled
	 */
	public boolean isClipboardEnabled() {
		return clipboardEnabled;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket#unpackPacket(java.util.
	 * Iterator)
	 */
	@Override
	public void unpackPacket(Iterator<Object> packetData) {
		super.unpackPacket(packetData);
		// The single payload element; getBoolean decides how it is converted.
		clipboardEnabled = getBoolean(packetData.next());
	}

}
