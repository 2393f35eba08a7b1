/*
 * Encodes client packets for the wire and dispatches them to registered processors. send asks the
 * packet to pack its fields into a list and encodes that list with rencode or bencode, depending
 * on rencodeEnabled. It then writes a header carrying a format flag and the payload size, followed
 * by the payload, to the output stream. onSend instead looks up a processor for the packet's type
 * in the registry filled by addProcessor and hands the packet over. Both methods are synchronized
 * because they share the header object and the registry; after close, send writes nothing.
 */
package org.belledex.vaadin.dvirtual.xpra.io;

import com.dampcake.bencode.BencodeOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.belledex.vaadin.dvirtual.xpra.io.rencode.RencodeOutputStream;
import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.processors.ClientPacketProcessors;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ClientPacketProcessor;
import org.slf4j.Logger;

public class Sender implements Closeable, Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -6635990390669141100L;

	/** The Constant logger. */
	private static final Logger LOGGER = LoggerUtil.getLogger();

	/** The Constant BYTE_ARRAY_SIZE. */
	private static final int BYTE_ARRAY_SIZE = 8192;

	/** The Constant FAILED_TO_SEND_PACKAGE. */
	private static final String FAILED_TO_SEND_PACKAGE = "Failed to send client packet, packet type: {}.";

	/** The Constant PACKET_NOT_SUPPORTED. */
	private static final String PACKET_NOT_SUPPORTED = "Client packet is not supported, packet type: {}.";

	/** The Constant PACKET_TOO_SMALL. */
	private static final String PACKET_TOO_SMALL = "Client packet is too small.";

	/** The connection closed. */
	private boolean connectionClosed = false;

	/** The rencode enabled. */
	private boolean rencodeEnabled = false;

	/** The packet processors. */
	private ClientPacketProcessors clientPacketProcessors = null;

	/** The header chunk. */
	private HeaderChunk headerChunk = null;

	/**
	 * Transient, so it is not part of the serialized state; only the public constructor supplies
	 * it.
	 */
	private transient OutputStream outputStream = null;

	/**
	 * Instantiates a new sender.
	 */
	private Sender() {
		super();
		// One header object is reused for every packet, with its flags and size overwritten on
		// each send.
		this.headerChunk = new HeaderChunk();
		this.clientPacketProcessors = new ClientPacketProcessors();
	}

	public Sender(OutputStream outputStream) {
		this();
		this.outputStream = outputStream;
	}

	/**
	 * Registers the processor that onSend will hand packets of this type to.
	 */
	public void addProcessor(PacketType.Client type, ClientPacketProcessor<?> processor) {
		this.clientPacketProcessors.addProcessor(type, processor);
	}

	/**
	 * Send.
	 *
	 * @param packet
	 *            the packet
	 */
	public synchronized void send(ClientPacket packet) {
		// Once close has run, packets are dropped without any log entry.
		if (!this.connectionClosed) {
			try {
				// Both encoders wrap this one buffer, but only the one chosen below writes to it;
				// the buffer starts at 8192 bytes and grows as needed.
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Sender.BYTE_ARRAY_SIZE);
				BencodeOutputStream bencodeOutputStream = new BencodeOutputStream(byteArrayOutputStream);
				RencodeOutputStream rencodeOutputStream = new RencodeOutputStream(byteArrayOutputStream);
				ArrayList<Object> packetData = new ArrayList<>();
				packet.packPacket(packetData);
				byte[] bytes = null;
				int packetSize = 0;
				// The flag recorded in the header marks the encoding: 0x1 for rencode, 0x0 for
				// bencode.
				if (this.rencodeEnabled) {
					rencodeOutputStream.writeCollection(packetData);
					this.headerChunk.setFlags(0x1);
				} else {
					bencodeOutputStream.writeList(packetData);
					this.headerChunk.setFlags(0x0);
				}
				bytes = byteArrayOutputStream.toByteArray();
				// The size of the buffer equals bytes.length, so the whole encoded payload is
				// written after the header.
				packetSize = byteArrayOutputStream.size();
				this.headerChunk.setPacketSize(packetSize);
				// The header must precede the payload; flush pushes both out together.
				this.headerChunk.writeHeader(this.outputStream);
				this.outputStream.write(bytes, 0, packetSize);
				this.outputStream.flush();
				byteArrayOutputStream.reset();
			} catch (IOException exception) {
				// The failure is only logged with the packet type. It is not rethrown, and the
				// sender stays open for later packets.
				Sender.LOGGER.warn(Sender.FAILED_TO_SEND_PACKAGE, packet.getPacketType());
			}

		}
	}

	public void setRencodeEnabled(boolean rencodeEnabled) {
		this.rencodeEnabled = rencodeEnabled;
	}

	/**
	 * On send.
	 *
	 * @param clientPacket
	 *            the client packet
	 */
	public synchronized void onSend(ClientPacket clientPacket) {
		// A null packet is logged at info level and ignored.
		if (Objects.isNull(clientPacket)) {
			Sender.LOGGER.info(Sender.PACKET_TOO_SMALL);
			return;
		}
		ClientPacketProcessor<ClientPacket> clientPacketProcessor = null;
		PacketType.Client packetType = PacketType.Client.getType(clientPacket.getPacketType());
		// Only the listed types are looked up in the registry; any other type keeps a null
		// processor and ends in the warning below.
		switch (packetType) {
		case BUTTON_ACTION:
		case CLIPBOARD_CONTENTS:
		case CLIPBOARD_CONTENTS_NONE:
		case CLIPBOARD_TOKEN:
		case CLOSE_WINDOW:
		case CONFIGURE_WINDOW:
		case DAMAGE_SEQUENCE:
		case DESKTOP_SIZE:
		case DISCONNECT:
		case FOCUS:
		case HELLO:
		case KEY_ACTION:
		case MAP_WINDOW:
		case PING:
		case PING_ECHO:
		case POINTER_POSITION:
		case RESUME:
		case SET_DEFLATE:
		case SUSPEND:
		case UNMAP_WINDOW:
		case WHEEL_MOTION:
			// The unchecked cast lets the processor accept the packet as a plain ClientPacket.
			clientPacketProcessor = (ClientPacketProcessor<ClientPacket>) this.clientPacketProcessors
					.getProcessor(packetType);
			break;
		default:
			break;
		}
		if (Objects.nonNull(clientPacketProcessor)) {
			// Returning here means the warning is logged only when no processor was found.
			clientPacketProcessor.process(clientPacket);
			return;
		}
		Sender.LOGGER.warn(Sender.PACKET_NOT_SUPPORTED, clientPacket.getPacketType());
	}

	@Override
	public void close() {
		// Only marks the sender closed; the output stream itself is not closed here.
		this.connectionClosed = true;
	}

}
