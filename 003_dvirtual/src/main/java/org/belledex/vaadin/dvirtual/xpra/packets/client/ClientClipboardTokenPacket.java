package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.Arrays;
import java.util.Collection;

import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * Clipboard token packet.
 */
public class ClientClipboardTokenPacket extends ClientPacket
{
	private static final long serialVersionUID = -2777738256606448640L;

	/** Bits per item of the data; xpra accepts 8, 16 or 32, and text is 8. */
	private static final int DATA_FORMAT = 8;

	private static final String BYTES = "bytes";
	private static final String CLIPBOARD = "CLIPBOARD";
	private static final String UTF8_STRING = "UTF8_STRING";

	private String clipboardData = null;

	/**
	 * Client clipboard token constructor.
	 */
	public ClientClipboardTokenPacket()
	{
		super(PacketType.Client.CLIPBOARD_TOKEN.toString());
	}

	/**
	 * Client clipboard token constructor.
	 *
	 * @param clipboardData The clipboard data.
	 */
	public ClientClipboardTokenPacket(String clipboardData)
	{
		super(PacketType.Client.CLIPBOARD_TOKEN.toString());

		this.clipboardData = clipboardData;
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

	/** {@inheritDoc} */
	@Override
	public void packPacket(Collection<Object> packetData)
	{
		// The CLIPBOARD selection, the empty list, the data format and the three trailing flags
		// (claim, greedy, synchronous) are the same in every packet.
		packetData.add(getPacketType());
		packetData.add(CLIPBOARD);
		packetData.add(Arrays.asList(new String[0]));
		packetData.add(UTF8_STRING);
		packetData.add(UTF8_STRING);
		packetData.add(DATA_FORMAT);
		packetData.add(BYTES);
		packetData.add(getClipboardData());
		packetData.add(true);
		packetData.add(true);
		packetData.add(true);
	}

}
