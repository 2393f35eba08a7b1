package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerDrawPacket;

/**
 * Class to send damage sequence packet to the server. This is how the client
 * reports how long it took to process screen updates, and helps the server
 * calculate the processing latency and decide if it should adjust the batch
 * delay.
 */
public class ClientDamageSequencePacket extends ClientPacket
{
	private static final long serialVersionUID = -4100401974119590449L;

	/**
	 *  Multiplier for client frame time to convert them to integers for the server.
	 */
	public static final int SEQUENCE_FRAME_TIME_FACTOR = 1000;

	/**
	 * Value to indicate an undefined sequence frame time.
	 */
	public static final int SEQUENCE_FRAME_UNDEFINED = -1;

	private int height = 0;
	private int packetSequence;
	private int width = 0;
	private int windowId = 0;

	// The client frame time.
	private long frameTime = 0;
	private String message = null;

	/** @see #packPacket(Collection) */
	public ClientDamageSequencePacket()
	{
		super(PacketType.Client.DAMAGE_SEQUENCE.toString());
	}

	/**
	 * Create a damage sequence packet in response to a draw packet.
	 * 
	 * @param packet The server drawing packet.
	 * @param frameTime The frame time.
	 */
	public ClientDamageSequencePacket(ServerDrawPacket packet, long frameTime)
	{
		super(PacketType.Client.DAMAGE_SEQUENCE.toString());

		// packet must not be null. The window id, size and sequence are copied so this reply
		// refers to the same draw.
		windowId = packet.getWindowId();
		width = packet.getWidth();
		height = packet.getHeight();
		packetSequence = packet.getPacketSequence();
		this.frameTime = frameTime;
		// message is still null at this point, so this stores the empty string.
		message = getMessage();
	}

	/**
	 * Create a damage sequence packet in response to a draw packet, provide a
	 * frame time = -1 for undefined frame times.
	 *
	 * @param windowId       Window id.
	 * @param width          Window width.
	 * @param height         Window height.
	 * @param packetSequence Packet sequence.
	 * @param frameTime      The frame time.
	 * @param message        The error or reason message.
	 */
	public ClientDamageSequencePacket(int windowId, int width, int height, int packetSequence, long frameTime, String message)
	{
		super(PacketType.Client.DAMAGE_SEQUENCE.toString());

		this.windowId = windowId;
		this.width = width;
		this.height = height;
		this.packetSequence = packetSequence;
		// Pass SEQUENCE_FRAME_UNDEFINED (-1) when no frame time is known. The value is stored as
		// given and is not multiplied by SEQUENCE_FRAME_TIME_FACTOR here.
		this.frameTime = frameTime;
		this.message = message;
	}

	/**
	 * The client frame time.
	 * 
	 * @return the frameTime
	 */
	public long getFrameTime()
	{
		return(frameTime);
	}

	/**
	 * Window height
	 * 
	 * @return The window height.
	 */
	public int getHeight()
	{
		return(height);
	}

	/**
	 * Get the error or reason message.
	 * 
	 * @return the error or reason.
	 */
	public String getMessage()
	{
		// Null or blank becomes "", e.g. "  " is returned as "", so the packed message is never
		// null.
		return(StringUtils.defaultIfBlank(message, ""));
	}

	/**
	 * Get the packet sequence.
	 *
	 * @return The packet sequence.
	 */
	public int getPacketSequence()
	{
		return(packetSequence);
	}

	/**
	 * Window width
	 * 
	 * @return The window width.
	 */
	public int getWidth()
	{
		return(width);
	}

	/**
	 * Get the active window id.
	 * 
	 * @return The active window id.
	 */
	public int getWindowId()
	{
		return(windowId);
	}
	
	/** {@inheritDoc} */
	@Override
	public void packPacket(Collection<Object> packetData)
	{
		// Wire order differs from the constructor's parameter order: type, sequence, window id,
		// width, height, frame time, message.
		packetData.add(getPacketType());
		packetData.add(getPacketSequence());
		packetData.add(getWindowId());
		packetData.add(getWidth());
		packetData.add(getHeight());
		packetData.add(getFrameTime());
		packetData.add(getMessage());
	}
}
