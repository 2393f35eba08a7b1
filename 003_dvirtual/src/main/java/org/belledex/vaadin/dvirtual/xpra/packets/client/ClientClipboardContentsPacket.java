package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.Collection;

import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * Clipboard contents packet.
 */
public class ClientClipboardContentsPacket extends ClientPacket
{
	private static final long serialVersionUID = -960112454858527L;

	/**
	 * Sent unchanged for every packet, whatever the length of the clipboard data.
	 */
	private static final int BYTES_LENGTH = 8;
	private static final String BYTES = "bytes";
	private static final String UTF8_STRING = "UTF8_STRING";

	private int requestId = 0;
	private String clipboardData = null;
	private String selection = null;

	/**
	 * Client clipboard contents constructor.
	 */
	public ClientClipboardContentsPacket()
	{
		super(PacketType.Client.CLIPBOARD_CONTENTS.toString());
	}

	/**
	 * Client clipboard contents constructor.
	 *
	 * @param requestId     The request id for the clipboard data.
	 * @param selection     The clipboard selection.
	 * @param clipboardData The clipboard data.
	 */
	public ClientClipboardContentsPacket(int requestId,
			String selection, String clipboardData)
	{
		super(PacketType.Client.CLIPBOARD_CONTENTS.toString());

		this.requestId = requestId;
		this.selection = selection;
		this.clipboardData = clipboardData;
	}

	/**
	 * Get the clipboard request id.
	 *
	 * @return Request id.
	 */
	public int getRequestId()
	{
		return(requestId);
	}

	/**
	 * Get the clipboard data.
	 *
	 * @return The clipboard data.
	 */
	public String getClipboardData()
	{
		return(clipboardData);
	}

	/**
	 * get the clipboard data selection.
	 *
	 * @return The clipboard data selection.
	 */
	public String getSelection()
	{
		return(selection);
	}

	/** {@inheritDoc} */
	@Override
	public void packPacket(Collection<Object> packetData)
	{
		// Layout: type, request id, selection, "UTF8_STRING", the fixed 8, "bytes", then the data
		// string as given. A null selection or null data is packed as null.
		packetData.add(getPacketType());
		packetData.add(getRequestId());
		packetData.add(getSelection());
		packetData.add(UTF8_STRING);
		packetData.add(BYTES_LENGTH);
		packetData.add(BYTES);
		packetData.add(getClipboardData());
	}
}
