package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.Collection;

import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;

/**
 * An empty clipboard content cancellation request packet.
 *
 * <pre>
 * [ "clipboard-contents-none", request-id, selection ]
 * </pre>
 */
public class ClientClipboardContentsNonePacket extends ClientPacket
{
	private static final long serialVersionUID = -3622219122938296211L;

	private int requestId = 0;
	private String selection = null;

	/**
	 * Client clipboard contents none constructor.
	 */
	public ClientClipboardContentsNonePacket()
	{
		super(PacketType.Client.CLIPBOARD_CONTENTS_NONE.toString());
	}

	/**
	 * Client clipboard contents none constructor.
	 *
	 * @param requestId The request id for the clipboard data.
	 * @param selection The clipboard selection.
	 */
	public ClientClipboardContentsNonePacket(int requestId, String selection)
	{
		super(PacketType.Client.CLIPBOARD_CONTENTS_NONE.toString());

		this.requestId = requestId;
		this.selection = selection;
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
		// Order matches the layout in the class comment: [ type, request-id, selection ]. The
		// request id ties this empty reply to the server's clipboard request. A null selection is
		// packed as null.
		packetData.add(getPacketType());
		packetData.add(getRequestId());
		packetData.add(getSelection());
	}
}
