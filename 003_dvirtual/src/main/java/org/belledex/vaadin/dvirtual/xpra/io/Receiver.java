/*
 * Dispatches each decoded server message, given as a list of objects whose first element names the
 * packet type. Receiver reads that type, builds the matching empty packet object and lets it read
 * its fields from the rest of the list. It then hands the packet to the processor registered for
 * that type through addProcessor. The processor registry is the only state, and it is created in
 * the constructor.
 */
package org.belledex.vaadin.dvirtual.xpra.io;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.ServerPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerClipboardRequestPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerClipboardTokenPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerConfigureOverrideRedirectPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerCursorPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerDesktopSizePacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerDisconnectPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerDrawPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerEncodingsPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerEosPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerHelloPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerLostWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerNewOverrideRedirectPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerNewWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerPingEchoPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerPingPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerRaiseWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerSetClipboardEnabledPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerSetDeflatePacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerStartupCompletePacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerWindowIconPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerWindowMetadataPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerWindowMoveResizePacket;
import org.belledex.vaadin.dvirtual.xpra.packets.server.ServerWindowResizedPacket;
import org.belledex.vaadin.dvirtual.xpra.processors.ServerPacketProcessors;
import org.belledex.vaadin.dvirtual.xpra.processors.base.ServerPacketProcessor;
import org.slf4j.Logger;

/**
 * The Class Receiver.
 */
public class Receiver implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -4059378862142610037L;

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerUtil.getLogger();

	/** The Constant PACKET_NOT_SUPPORTED. */
	private static final String PACKET_NOT_SUPPORTED = "Server packet is not supported, packet type: {}.";

	/** The Constant PACKET_TO_SMALL. */
	private static final String PACKET_TO_SMALL = "Server packet is too small.";

	/**
	 * Holds one processor per server packet type, filled through addProcessor and read in
	 * onReceive.
	 */
	private ServerPacketProcessors serverPacketProcessors = null;

	public Receiver() {
		serverPacketProcessors = new ServerPacketProcessors();
	}
	
	/**
	 * Processors should be registered before packets of their type arrive, because onReceive looks
	 * up the processor for each packet it builds.
	 */
	public void addProcessor(final PacketType.Server type, final ServerPacketProcessor<?> processor) {
		serverPacketProcessors.addProcessor(type, processor);
	}

	/**
	 * On receive.
	 *
	 * @param packetDatas the packet datas
	 */
	public synchronized void onReceive(final List<Object> packetDatas) {
		// A null or empty list carries no type string, so it is logged and dropped.
		if (CollectionUtils.isEmpty(packetDatas)) {
			LOGGER.info(PACKET_TO_SMALL);
		} else {
			// Stays null for types with no case below, which sends them to the warning branch.
			ServerPacket serverPacket = null;
			final Iterator<Object> packetData = packetDatas.iterator();

			// Advances the iterator past the type element, so the packet's unpackPacket sees only
			// the fields that follow it.
			final String serverPacketType = ServerPacket.getString(packetData.next());
			final PacketType.Server packetType = PacketType.Server.getType(serverPacketType);

			// A null type skips the switch, since switching on a null enum would throw
			// NullPointerException.
			if (Objects.nonNull(packetType)) {
				switch (packetType) {
				case CLIPBOARD_REQUEST:
					serverPacket = new ServerClipboardRequestPacket();
					break;
				case CLIPBOARD_TOKEN:
					serverPacket = new ServerClipboardTokenPacket();
					break;
				case CONFIGURE_OVERRIDE_REDIRECT:
					serverPacket = new ServerConfigureOverrideRedirectPacket();
					break;
				case CURSOR:
					serverPacket = new ServerCursorPacket();
					break;
				case DESKTOP_SIZE:
					serverPacket = new ServerDesktopSizePacket();
					break;
				case DISCONNECT:
					serverPacket = new ServerDisconnectPacket();
					break;
				case DRAW:
					serverPacket = new ServerDrawPacket();
					break;
				case ENCODINGS:
					serverPacket = new ServerEncodingsPacket();
					break;
				case EOS:
					serverPacket = new ServerEosPacket();
					break;
				case HELLO:
					serverPacket = new ServerHelloPacket();
					break;
				case LOST_WINDOW:
					serverPacket = new ServerLostWindowPacket();
					break;
				case NEW_OVERRIDE_REDIRECT:
					serverPacket = new ServerNewOverrideRedirectPacket();
					break;
				case NEW_WINDOW:
					serverPacket = new ServerNewWindowPacket();
					break;
				case PING:
					serverPacket = new ServerPingPacket();
					break;
				case PING_ECHO:
					serverPacket = new ServerPingEchoPacket();
					break;
				case RAISE_WINDOW:
					serverPacket = new ServerRaiseWindowPacket();
					break;
				case SET_CLIPBOARD_ENABLED:
					serverPacket = new ServerSetClipboardEnabledPacket();
					break;
				case SET_DEFLATE:
					serverPacket = new ServerSetDeflatePacket();
					break;
				case STARTUP_COMPLETE:
					serverPacket = new ServerStartupCompletePacket();
					break;
				case WINDOW_ICON:
					serverPacket = new ServerWindowIconPacket();
					break;
				case WINDOW_METADATA:
					serverPacket = new ServerWindowMetadataPacket();
					break;
				case WINDOW_MOVE_RESIZE:
					serverPacket = new ServerWindowMoveResizePacket();
					break;
				case WINDOW_RESIZED:
					serverPacket = new ServerWindowResizedPacket();
					break;
				// Any type without a case here leaves serverPacket null and is reported as
				// unsupported.
				default:

					break;
				}
			}

			if (Objects.nonNull(serverPacket)) {
				// This unchecked cast relies on each registered processor accepting the packet
				// class that the switch builds for the same type.
				final ServerPacketProcessor<ServerPacket> serverPacketProcessor = 
						(ServerPacketProcessor<ServerPacket>) serverPacketProcessors.getProcessor(packetType);

				// The fields are unpacked before processing so the processor receives a filled
				// packet; a list holding only a type string passes an empty iterator.
				serverPacket.unpackPacket(packetData);
				serverPacketProcessor.process(serverPacket);
			} else {
				// The raw type string is logged, so unknown types and types without a case can be
				// told apart in the log.
				LOGGER.warn(PACKET_NOT_SUPPORTED, serverPacketType);
			}
		}
	}
}
