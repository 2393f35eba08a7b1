/*
 * Connects one remote windowing session to a browser-side virtual desktop and keeps a map of the
 * remote windows keyed by id. The constructor registers one handler per incoming server packet
 * type on a Receiver; onConnect later stores the Sender, registers one handler per outgoing client
 * packet type and sends the hello. These handlers filter, clamp and reorder packets, track focus,
 * clipboard and geometry, and pass all on-screen work to the abstract virtualClientAction of a
 * subclass. Draw packets are gathered into a text buffer and flushed per window. Packets arrive
 * through onPacketReceived, and onDisconnect clears the windows and drops the sender.
 */
package org.belledex.vaadin.dvirtual.xpra.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.client.VirtualClient.VirtualClientAction;
import org.belledex.vaadin.dvirtual.info.ClientProperties;
import org.belledex.vaadin.dvirtual.info.KeyboardKeyCodes;
import org.belledex.vaadin.dvirtual.utils.CanvasImageUtil;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.xpra.info.FullCscMode;
import org.belledex.vaadin.dvirtual.xpra.info.PictureEncodingType;
import org.belledex.vaadin.dvirtual.xpra.info.RgbFormat;
import org.belledex.vaadin.dvirtual.xpra.io.Receiver;
import org.belledex.vaadin.dvirtual.xpra.io.Sender;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.base.ClipboardTarget;
import org.belledex.vaadin.dvirtual.xpra.packets.base.WindowType;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientButtonActionPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientClipboardContentsNonePacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientClipboardContentsPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientClipboardTokenPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientCloseWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientConfigureWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientDamageSequencePacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientDesktopSizePacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientDisconnectPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientFocusPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientHelloPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientKeyActionPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientMapWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientPingEchoPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientPingPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientPointerPositionPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientResumePacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientSetDeflatePacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientSuspendPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientUnmapWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientWheelMotionPacket;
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
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientButtonActionPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientClipboardContentsNonePacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientClipboardContentsPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientClipboardTokenPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientCloseWindowPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientConfigureWindowPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientDamageSequencePacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientDesktopSizePacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientDisconnectPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientFocusPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientHelloPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientKeyActionPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientMapWindowPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientPingEchoPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientPingPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientPointerPositionPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientResumePacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientSetDeflatePacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientSuspendPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientUnmapWindowPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.client.ClientWheelMotionPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerClipboardRequestPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerClipboardTokenPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerConfigureOverrideRedirectPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerCursorPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerDesktopSizePacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerDisconnectPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerDrawPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerEncodingsPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerEosPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerHelloPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerLostWindowPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerNewOverrideRedirectPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerNewWindowPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerPingEchoPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerPingPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerRaiseWindowPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerSetClipboardEnabledPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerSetDeflatePacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerStartupCompletePacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerWindowIconPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerWindowMetadataPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerWindowMoveResizePacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.processors.server.ServerWindowResizedPacketProcessor;
import org.belledex.vaadin.dvirtual.xpra.window.Cursor;
import org.belledex.vaadin.dvirtual.xpra.window.Window;
import org.belledex.vaadin.dvirtual.xpra.window.WindowDimension;
import org.slf4j.Logger;

/**
 * Holds the window map, focus ids and clipboard text shared by all handlers, so handlers
 * registered on the receiver and on the sender read and change the same state.
 */
public abstract class Client implements Serializable {

	private static final long serialVersionUID = -7377554760044715671L;
	
	private static final Logger LOGGER = LoggerUtil.getLogger();
	
	/**
	 * Zero; besides meaning "no parent" it serves as the lower clamp for coordinates, the length
	 * that empties the draw buffer, the dpi threshold and the initial value of several ints.
	 */
	private static final int NO_PARENT_WINDOW = 0;
	/**
	 * Threshold used when comparing counts of normal windows in the focus rules of the new-window
	 * handlers.
	 */
	private static final int ONLY_ONE_WINDOW = 1;
	/**
	 * Sentinel for the created and focused window ids when none is known, and the window id passed
	 * to actions that concern no single window.
	 */
	private static final int UNDEFINED_WINDOW = -1;
	
	/**
	 * Minimum size applied only in the application-testing branch of the new-window handler, after
	 * clamping to the desktop.
	 */
	private static final int WINDOW_MIN_HEIGHT = 100;
	private static final int WINDOW_MIN_WIDTH = 200;
	/**
	 * A default or normal window whose width or height is at most 10 is treated as invisible: it
	 * is moved to (-10000, -10000) and auto-centering is turned off for it.
	 */
	private static final int WINDOW_UNVISIBLE_HEIGHT = 10;
    private static final int WINDOW_UNVISIBLE_WIDTH = 10;
    private static final int WINDOW_UNVISIBLE_X = -10000;
    private static final int WINDOW_UNVISIBLE_Y = -10000;
	
	/**
	 * Message strings with {} are SLF4J templates whose placeholder is filled by the argument
	 * given to the logger call.
	 */
	private static final String CANNOT_DRAW_INTO_UNDEFINED_WINDOW = "Cannot draw into the undefined window!";
	private static final String CANNOT_DRAW_NO_DATA = "Cannot draw because no data!";
	private static final String CANNOT_DRAW_UNSUPPORTED_COMPRESSION_LIBRARY = "Cannot draw because of the unsupported compression library!";
	private static final String CANNOT_DRAW_UNSUPPORTED_ENCODING_TYPE = "Cannot draw because of the unsupported encoding type: {}!";	
	private static final String CONNECTION_INTERRUPTED = "Connection to the server is interrupted by the user.";
	/**
	 * These four texts are compared exactly with the cause of a server disconnect packet; each
	 * match sets the matching disconnectedBy flag, and any other cause sets none of them.
	 */
	private static final String CONNECTION_INTERRUPTED_BY_CLIENT_REQUEST = "client request";
	private static final String CONNECTION_INTERRUPTED_BY_SERVER = "Connection from the server is interrupted by server, cause: {}.";
	private static final String CONNECTION_INTERRUPTED_BY_SERVER_DETACH = "detach request";
	private static final String CONNECTION_INTERRUPTED_BY_SERVER_ERROR = "server error";
	private static final String CONNECTION_INTERRUPTED_BY_SERVER_SHUTDOWN = "server shutdown";
	private static final String CONNECTION_INTERRUPTED_BY_USER = "Connection to the server is interrupted by the user, cause: {}.";
	
	/**
	 * Separators of the draw buffer: fields of one tile are joined by the element marker and each
	 * tile ends with the array marker, for example
	 * "10_:_20_:_64_:_32_:_256_:_7_:_<data>_:_<type>_::_" for a tile at (10, 20), 64 by 32, row
	 * stride 256, sequence 7.
	 */
	private static final String DATA_ARRAY = "_::_";
	private static final String DATA_ELEMENT = "_:_";
	/**
	 * The plain "lz4" and "zlib" texts double as keys looked up in the draw packet options; the
	 * combined labels tell the canvas side which decoding the tile needs.
	 */
	private static final String DATA_TYPE_LZ4 = "lz4";
	private static final String DATA_TYPE_LZ4_RGB32 = "lz4_" + PictureEncodingType.RGB32.toString();
	private static final String DATA_TYPE_RGB = PictureEncodingType.RGB.toString();
	private static final String DATA_TYPE_RGB32 = PictureEncodingType.RGB32.toString();
	private static final String DATA_TYPE_ZLIB = "zlib";
	private static final String DATA_TYPE_ZLIB_RGB = "zlib_" + PictureEncodingType.RGB.toString();
	private static final String DATA_TYPE_ZLIB_RGB32 = "zlib_" + PictureEncodingType.RGB32.toString();
	
	/**
	 * Formatted with a window id, so id 5 gives "-5;" and "+5;"; the new-window handler searches
	 * the status text of VirtualUtil for these markers and removes both once the window is placed.
	 */
	private static final String MAXIMIZED_NO_INDICATOR = "-%s;";
	private static final String MAXIMIZED_YES_INDICATOR = "+%s;";
	/**
	 * Matches any single whitespace character; replacing each match with the empty string strips
	 * all whitespace from the draw buffer before it is handed on.
	 */
	private static final String PATTERN_WHITE_SPACES = "[\\s]";	
	private static final String PATTERN_WHITE_SPACES_REPLACEMENT = "";
	private static final String STARTUP_COMPLETE = "Startup complete.";
    private static final String WINDOW_EXISTS = "Window with id {} already exists.";
	    
	/**
	 * Read only by the new-window focus rule; when false, an extra normal window no longer takes
	 * focus by the second case of that rule.
	 */
	private boolean applicationRunning = true;
	private boolean clipboardEnabled = true;
	/**
	 * Disconnect flags: the four by-cause flags are set together by the server disconnect handler,
	 * disconnectedByServer is set there and cleared by onDisconnect, and the security flag is
	 * changed only through its setter.
	 */
	private boolean disconnectedByClientRequest = false;
	private boolean disconnectedBySecurityError = false;
	private boolean disconnectedByServer = false;
	private boolean disconnectedByServerDetach = false;
	private boolean disconnectedByServerError = false;
	private boolean disconnectedByServerShutdown = false;
	/**
	 * Set from outside and cleared after every draw into a known window; while it is set, a
	 * repeated new window is not logged and startup completion asks the UI to update focus instead
	 * of logging.
	 */
	private boolean forceUpdateEnabled = false;
	/**
	 * Copied from the server hello into each window created afterwards.
	 */
	private boolean mousePreciseWheel = false;
	/**
	 * Gates isWindowCreated: a qualifying window only counts as created while this is true.
	 */
	private boolean updateEnabled = false;
	/**
	 * Default for auto-centering of new windows; utility windows never get it and tiny default or
	 * normal windows lose it.
	 */
	private boolean windowAutoCenterEnabled = true;
	/**
	 * Latch: once isWindowCreated stores true here, the check is skipped and nothing in this class
	 * sets it back to false.
	 */
	private boolean windowCreated = false;
	/**
	 * Set when unmapping leaves the window map empty, so the next new window may take focus;
	 * cleared when a new window or override-redirect window meets the focus rule.
	 */
	private boolean windowFocusForced = false;
	
	/**
	 * Compression level received in a server set-deflate packet and echoed in the set-deflate
	 * packet sent after the server hello; it stays zero if none arrived before the hello.
	 */
	private int compressionLevel = NO_PARENT_WINDOW;
	/**
	 * Id of the last drawn default, dialog, normal or utility window, or of the last window that
	 * took focus; isWindowCreated looks this id up.
	 */
	private int createdWindowId = NO_PARENT_WINDOW;
	private int desktopHeight = NO_PARENT_WINDOW;
	private int desktopWidth = NO_PARENT_WINDOW;
	private int dpi = NO_PARENT_WINDOW;
	/**
	 * Window whose tiles are currently in drawingData; tiles for another window flush the buffer
	 * to this id first.
	 */
	private int drawingDataWindowId = NO_PARENT_WINDOW;
	/**
	 * Changed only by the client focus handler, so a focus packet that was filtered out leaves the
	 * previous id in place.
	 */
	private int focusedWindowId = NO_PARENT_WINDOW;
	
	/**
	 * Last clipboard text taken from the server, and the text returned when the server requests
	 * clipboard contents.
	 */
	private String clipboardData = null;
	private String colorGamut = null;
	private String keyboardLayout = null;
	
	/**
	 * These transient fields are not written when the client is serialized; they are filled by the
	 * constructor or the server hello.
	 */
	private transient List<List<Object>> keyCodes = null;	
	private transient List<String> modifiers = null;	
	private transient Map<Integer, Window> windows = null;
	
	private Pattern pattern = null;
	
	/**
	 * Buffer of encoded tiles waiting to be sent to the canvas as one DRAW_CANVAS action; see the
	 * separators above for its format.
	 */
	private StringBuilder drawingData = null;
	
	private Cursor cursor = null;	
	
	private VirtualUtil virtualUtil = null;
	
	private FullCscMode[] fullCscModes = null;
	
	private PictureEncodingType[] pictureEncodingTypes = null;
	
	private Receiver receiver = null;
	
	private RgbFormat[] rgbFormats = null;
	
	private Sender sender = null;
	
	/**
	 * Sets defaults that the public constructor may override: a 600 by 500 desktop at 96 dpi, no
	 * known windows and an empty draw buffer.
	 */
	private Client() {
		this.windows = new HashMap<Integer, Window>();
		this.createdWindowId = UNDEFINED_WINDOW;
		this.focusedWindowId = UNDEFINED_WINDOW;
		this.desktopHeight = 500;
		this.desktopWidth = 600;
		this.dpi = 96;
		this.pattern = Pattern.compile(PATTERN_WHITE_SPACES);
		this.drawingData = new StringBuilder();
	}
	
	/**
	 * Copies the desktop size, colour gamut and keyboard data used later in the hello, and keeps
	 * the default dpi of 96 unless the properties give a value above zero. Server handlers are
	 * registered here, but client handlers need the sender and wait for onConnect.
	 */
	protected Client(ClientProperties clientProperties, VirtualUtil virtualUtil) {
		this();
		this.desktopWidth = clientProperties.getWidth();
		this.desktopHeight = clientProperties.getHeight();
		this.dpi = (clientProperties.getDpi() > NO_PARENT_WINDOW) ? clientProperties.getDpi() : this.dpi;
		this.colorGamut = clientProperties.getColorGamut();
		this.keyboardLayout = virtualUtil.getKeyboardLayout().getLayoutCode();
		this.keyCodes = KeyboardKeyCodes.getKeyCodes();
		this.pictureEncodingTypes = PictureEncodingType.getAllTypes(clientProperties.isWebpEnabled());
		this.rgbFormats = RgbFormat.getAllFormats();
		this.fullCscModes = FullCscMode.getAllCscModes();
		this.virtualUtil = virtualUtil;
		this.receiver = new Receiver();
		activateServerPacketProcessors();
	}
	
	/**
	 * Implemented by the subclass to carry out a UI action; windowId may be -1, 0 or null when the
	 * action concerns no single window, and data carries action-specific values such as draw text,
	 * clipboard text or geometry.
	 */
	public abstract void virtualClientAction(Integer windowId, VirtualClientAction virtualClientAction, Object... data);	
	
	// Remove white spaces from string
	private String removeWhiteSpacesFromString(String stringData) {
		return pattern.matcher(stringData).replaceAll(PATTERN_WHITE_SPACES_REPLACEMENT);
	}
	
	// Get drawing data
	private String getDrawingData() {
		// Whitespace is stripped from the whole buffer, so any spaces produced by the byte-array
		// conversion do not reach the canvas.
		return removeWhiteSpacesFromString(drawingData.toString());
	}
	
	// Add drawing data
	private void addDrawingData(ServerDrawPacket packet) {
		// An empty image adds nothing, not even a tile separator, and only logs an error, so the
		// buffer stays as it was.
		if(packet.getImage().length > 0) {			
			this.drawingData.append(packet.getX());
			this.drawingData.append(DATA_ELEMENT);
			this.drawingData.append(packet.getY());
			this.drawingData.append(DATA_ELEMENT);
			this.drawingData.append(packet.getWidth());
			this.drawingData.append(DATA_ELEMENT);
			this.drawingData.append(packet.getHeight());
			this.drawingData.append(DATA_ELEMENT);
			this.drawingData.append(packet.getRowStride());
			this.drawingData.append(DATA_ELEMENT);
			this.drawingData.append(packet.getPacketSequence());
			this.drawingData.append(DATA_ELEMENT);
			// Chooses how the image bytes are written: H264 and SCROLL as a byte-array text, JPEG,
			// PNG, RGB and WEBP as Base64, and RGB24 and RGB32 as byte-array text with a label
			// naming any compression found in the packet options.
			switch(packet.getPictureEncodingType()) {
				case H264:
				case SCROLL:
					this.drawingData.append(CanvasImageUtil.toUint8Array(packet.getImage()));
					this.drawingData.append(DATA_ELEMENT);
					this.drawingData.append(packet.getPictureEncodingType().toString());
					break;
				case JPEG:
				case PNG:
				case RGB:
				case WEBP:
					this.drawingData.append(CanvasImageUtil.toBase64(packet.getImage()));
					this.drawingData.append(DATA_ELEMENT);
					this.drawingData.append(packet.getPictureEncodingType().toString());
					break;	
				case RGB24:
					// RGB24 bytes are written unchanged in both cases; only the label differs,
					// telling the canvas side whether the data is still zlib-compressed.
					if(MapUtils.isNotEmpty(packet.getOptions()) && Objects.nonNull(MapUtils.getObject(packet.getOptions(), DATA_TYPE_ZLIB))) {
						this.drawingData.append(CanvasImageUtil.toUint8Array(packet.getImage()));
						this.drawingData.append(DATA_ELEMENT);
					    this.drawingData.append(DATA_TYPE_ZLIB_RGB);
					} else {
						this.drawingData.append(CanvasImageUtil.toUint8Array(packet.getImage()));
						this.drawingData.append(DATA_ELEMENT);
					    this.drawingData.append(DATA_TYPE_RGB);
					}
					break;
				case RGB32:						
					// lz4 wins when both keys are present; lz4 data is passed on still compressed,
					// while zlib data is uncompressed here before conversion, yet keeps the zlib
					// label.
					if(MapUtils.isNotEmpty(packet.getOptions()) && (Objects.nonNull(MapUtils.getObject(packet.getOptions(), DATA_TYPE_LZ4)) || Objects.nonNull(MapUtils.getObject(packet.getOptions(), DATA_TYPE_ZLIB)))) {
						if(Objects.nonNull(MapUtils.getObject(packet.getOptions(), DATA_TYPE_LZ4))) {
			                this.drawingData.append(CanvasImageUtil.toUint8Array(packet.getImage()));
			                this.drawingData.append(DATA_ELEMENT);
						    this.drawingData.append(DATA_TYPE_LZ4_RGB32);
						} else if(Objects.nonNull(MapUtils.getObject(packet.getOptions(), DATA_TYPE_ZLIB))) {
    			            this.drawingData.append(CanvasImageUtil.toUint8Array(CanvasImageUtil.uncompress(packet.getImage())));
			                this.drawingData.append(DATA_ELEMENT);
						    this.drawingData.append(DATA_TYPE_ZLIB_RGB32);
						} else {
							LOGGER.warn(CANNOT_DRAW_UNSUPPORTED_COMPRESSION_LIBRARY);
						}
					} else {
			            this.drawingData.append(CanvasImageUtil.toUint8Array(packet.getImage()));
			            this.drawingData.append(DATA_ELEMENT);
					    this.drawingData.append(DATA_TYPE_RGB32);
					}
					break;
				// An encoding without a case here is still written, labelled with its
				// undefined-type name or, if that is blank, the enum name, and a warning is
				// logged.
				default:
					final PictureEncodingType pictureEncodingType = packet.getPictureEncodingType();
					String unsupportedEncodingType = pictureEncodingType.getUndefinedType();
					unsupportedEncodingType = StringUtils.defaultIfBlank(unsupportedEncodingType, pictureEncodingType.toString());
	                this.drawingData.append(CanvasImageUtil.toUint8Array(packet.getImage()));
	                this.drawingData.append(DATA_ELEMENT);
					this.drawingData.append(unsupportedEncodingType);
					LOGGER.warn(CANNOT_DRAW_UNSUPPORTED_ENCODING_TYPE, unsupportedEncodingType);
					break;
			}
			// Closes the tile, so the canvas side can split the buffer into tiles on this marker.
			this.drawingData.append(DATA_ARRAY);
		} else {
			LOGGER.error(CANNOT_DRAW_NO_DATA);				
		}
	}
	
	// Reset drawing data
	private void resetDrawingData() {
		// Empties the buffer by setting its length to zero.
		this.drawingData.setLength(NO_PARENT_WINDOW);
	}
	
	/**
	 * Registers one handler per outgoing client packet type on the sender; each decides whether
	 * and how the packet goes out through sender.send. Called from onConnect, so it needs a
	 * non-null sender.
	 */
	private void activateClientPacketProcessors() {
		// Clicks on unknown windows are dropped; a click on a window that is not the focused one
		// is preceded by a focus packet, so the server sees focus change before the button event.
		this.sender.addProcessor(PacketType.Client.BUTTON_ACTION, new ClientButtonActionPacketProcessor() {				
			private static final long serialVersionUID = -5395185862321111079L;

			@Override
			public void process(ClientButtonActionPacket packet) {
				final Window window = getWindow(packet.getWindowId());
				if(Objects.nonNull(window)) {							
					if(focusedWindowId != window.getId()) {
						sender.onSend(new ClientFocusPacket(window.getId()));
					}				
					sender.send(packet);
				}
			}			
		});
		// The three clipboard handlers forward only while the focused window exists and has the
		// clipboard enabled; otherwise the packet is dropped without notice.
		this.sender.addProcessor(PacketType.Client.CLIPBOARD_CONTENTS, new ClientClipboardContentsPacketProcessor() {				
			private static final long serialVersionUID = -1921396659933750167L;

			@Override
			public void process(ClientClipboardContentsPacket packet) {
				final Window window = getWindow(focusedWindowId);
				if(Objects.nonNull(window) && window.isClipboardEnabled()) {
					sender.send(packet);
				}
			}			
		});
		this.sender.addProcessor(PacketType.Client.CLIPBOARD_CONTENTS_NONE, new ClientClipboardContentsNonePacketProcessor() {				
			private static final long serialVersionUID = -7192199900873807467L;

			@Override
			public void process(ClientClipboardContentsNonePacket packet) {							
				final Window window = getWindow(focusedWindowId);
				if(Objects.nonNull(window) && window.isClipboardEnabled()) {
					sender.send(packet);
				}
			}			
		});
		this.sender.addProcessor(PacketType.Client.CLIPBOARD_TOKEN, new ClientClipboardTokenPacketProcessor() {				
			private static final long serialVersionUID = -5880468244343237489L;

			@Override
			public void process(ClientClipboardTokenPacket packet) {							
				final Window window = getWindow(focusedWindowId);
				if(Objects.nonNull(window) && window.isClipboardEnabled()) {
					sender.send(packet);
				}
			}			
		});
		this.sender.addProcessor(PacketType.Client.CLOSE_WINDOW, new ClientCloseWindowPacketProcessor() {				
			private static final long serialVersionUID = 2611012175826117454L;

			@Override
			public void process(ClientCloseWindowPacket packet) {
				final Window window = getWindow(packet.getWindowId());
				if(Objects.nonNull(window)) {
					sender.send(packet);
				}
			}			
		});
		// Stores clamped geometry on the local window before forwarding; the packet itself is sent
		// with its own values.
		this.sender.addProcessor(PacketType.Client.CONFIGURE_WINDOW, new ClientConfigureWindowPacketProcessor() {				
			private static final long serialVersionUID = -6416255007614528365L;

			@Override
			public void process(ClientConfigureWindowPacket packet) {
				final Window window = getWindow(packet.getWindowId());
				if(Objects.nonNull(window)) {
					if(window.isMaximized()) {
						window.setX(packet.getX());
						window.setY(packet.getY());
						window.setWidth(packet.getWidth());
						window.setHeight(packet.getHeight());
					} else {
						// Keeps a non-maximized window inside the desktop. With a 600 wide
						// desktop, x 550 and width 200 give x = max(0, min(550, 400)) = 400 and
						// width 200; width 800 gives x = max(0, -200) = 0 and width 600 - 0 = 600.
						final int x = Math.max(NO_PARENT_WINDOW, Math.min(packet.getX(), desktopWidth - packet.getWidth()));
						final int y = Math.max(NO_PARENT_WINDOW, Math.min(packet.getY(), desktopHeight - packet.getHeight()));
						final int width = ((x + packet.getWidth()) > desktopWidth) ? (desktopWidth - x) : packet.getWidth();
						final int height = ((y + packet.getHeight()) > desktopHeight) ? (desktopHeight - y) : packet.getHeight();
						window.setX(x);
						window.setY(y);
						window.setWidth(width);
						window.setHeight(height);
					}
					// Also applied to maximized windows, whose values were taken as given, so no
					// stored x or y is ever negative.
					window.setX(Math.max(NO_PARENT_WINDOW, window.getX()));
					window.setY(Math.max(NO_PARENT_WINDOW, window.getY()));
					// Only non-maximized geometry becomes the restore box, so maximizing keeps the
					// last normal size to return to.
					if(!window.isMaximized()) {
						window.setRestoredWindowDimension(window.getX(), window.getY(), window.getWidth(), window.getHeight());
					}
					sender.send(packet);
				}
			}			
		});
		this.sender.addProcessor(PacketType.Client.DAMAGE_SEQUENCE, new ClientDamageSequencePacketProcessor() {				
			private static final long serialVersionUID = -4025876263762950639L;

			@Override
			public void process(ClientDamageSequencePacket packet) {
				final Window window = getWindow(packet.getWindowId());
				if(Objects.nonNull(window)) {							
					sender.send(packet);
				}
			}			
		});
		this.sender.addProcessor(PacketType.Client.DESKTOP_SIZE, new ClientDesktopSizePacketProcessor() {				
			private static final long serialVersionUID = 4556345095949490074L;

			@Override
			public void process(ClientDesktopSizePacket packet) {							
				sender.send(packet);				
			}			
		});
		// Before disconnecting, sends each window's restore box, or its current geometry when none
		// is stored, so the server is left with normal sizes rather than maximized ones; then asks
		// the UI to close the application and logs the cause.
		this.sender.addProcessor(PacketType.Client.DISCONNECT, new ClientDisconnectPacketProcessor() {				
			private static final long serialVersionUID = -95609814527210688L;

			@Override
			public void process(ClientDisconnectPacket packet) {
				for(Window window : getWindows()) {
					final WindowDimension windowDimension = window.getRestoredWindowDimension();
					if(Objects.nonNull(windowDimension)) {
						sender.send(new ClientConfigureWindowPacket(
							window.getId(),
							windowDimension.getX(),
							windowDimension.getY(),
							windowDimension.getWidth(),
							windowDimension.getHeight()
						));
					} else {
						sender.send(new ClientConfigureWindowPacket(
							window.getId(),
							window.getX(),
							window.getY(),
							window.getWidth(),
							window.getHeight()
						));
					}
				}
				virtualClientAction(UNDEFINED_WINDOW, VirtualClientAction.CLOSE_APPLICATION);
				if(StringUtils.isNotBlank(packet.getCause())) {
					LOGGER.info(CONNECTION_INTERRUPTED_BY_USER, packet.getCause());
				} else {
					LOGGER.info(CONNECTION_INTERRUPTED);
				}
				sender.send(packet);
			}			
		});
		this.sender.addProcessor(PacketType.Client.FOCUS, new ClientFocusPacketProcessor() {				
			private static final long serialVersionUID = 5439442460070645332L;

			@Override
			public void process(ClientFocusPacket packet) {
				// Focus is ignored until drawing has started; override-redirect, splash and
				// toolbar windows never take focus. A window that does becomes both the focused
				// and the created window, and the UI is told before the packet goes out.
				if(virtualUtil.isDrawingStarted()) {
					final Window window = getWindow(packet.getWindowId());
					if(Objects.nonNull(window) && window.isNotOverrideRedirect() && !WindowType.SPLASH.equals(window.getWindowType()) && !WindowType.TOOLBAR.equals(window.getWindowType())) {							
						focusedWindowId = window.getId();
						createdWindowId = focusedWindowId;
						virtualClientAction(focusedWindowId, VirtualClientAction.NEW_WINDOW_FOCUS);
						sender.send(packet);
					}
				}
			}			
		});
		this.sender.addProcessor(PacketType.Client.HELLO, new ClientHelloPacketProcessor() {				
			private static final long serialVersionUID = 2216198733390619217L;

			@Override
			public void process(ClientHelloPacket packet) {							
				sender.send(packet);				
			}			
		});
		this.sender.addProcessor(PacketType.Client.KEY_ACTION, new ClientKeyActionPacketProcessor() {				
			private static final long serialVersionUID = 4055925364207717328L;

			@Override
			public void process(ClientKeyActionPacket packet) {
				final Window window = getWindow(packet.getWindowId());
				if(Objects.nonNull(window)) {							
					sender.send(packet);
				}
			}			
		});
		this.sender.addProcessor(PacketType.Client.MAP_WINDOW, new ClientMapWindowPacketProcessor() {				
			private static final long serialVersionUID = 6504089159491705451L;

			@Override
			public void process(ClientMapWindowPacket packet) {
				final Window window = getWindow(packet.getWindowId());
				// Override-redirect windows are never mapped through this handler; packets for
				// them and for unknown ids are dropped.
				if(Objects.nonNull(window) && window.isNotOverrideRedirect()) {
					sender.send(packet);
				}
			}			
		});
		this.sender.addProcessor(PacketType.Client.PING, new ClientPingPacketProcessor() {				
			private static final long serialVersionUID = -3929441094469776394L;

			@Override
			public void process(ClientPingPacket packet) {							
				sender.send(packet);				
			}			
		});
		this.sender.addProcessor(PacketType.Client.PING_ECHO, new ClientPingEchoPacketProcessor() {				
			private static final long serialVersionUID = 9012271598814560845L;

			@Override
			public void process(ClientPingEchoPacket packet) {							
				sender.send(packet);				
			}			
		});
		this.sender.addProcessor(PacketType.Client.POINTER_POSITION, new ClientPointerPositionPacketProcessor() {				
			private static final long serialVersionUID = 4641537905675748091L;

			@Override
			public void process(ClientPointerPositionPacket packet) {							
				if(Objects.nonNull(getWindow(packet.getWindowId()))) {
					sender.send(packet);
				}
			}			
		});
		this.sender.addProcessor(PacketType.Client.RESUME, new ClientResumePacketProcessor() {				
			private static final long serialVersionUID = 4454191687162286107L;

			// Resume and suspend packets are given the ids of all current windows, in the
			// iteration order of the HashMap, before they are sent.
			@Override
			public void process(ClientResumePacket packet) {
				final List<Integer> windowIds = new ArrayList<Integer>();
				windows.forEach((id, window) -> windowIds.add(id));
				packet.setWindowIds(windowIds);
				sender.send(packet);
			}			
		});
		this.sender.addProcessor(PacketType.Client.SET_DEFLATE, new ClientSetDeflatePacketProcessor() {				
			private static final long serialVersionUID = 5947313890137144717L;

			@Override
			public void process(ClientSetDeflatePacket packet) {
				sender.send(packet);
			}			
		});
		this.sender.addProcessor(PacketType.Client.SUSPEND, new ClientSuspendPacketProcessor() {				
			private static final long serialVersionUID = -1838363347507697845L;

			@Override
			public void process(ClientSuspendPacket packet) {				
				final List<Integer> windowIds = new ArrayList<Integer>();
				windows.forEach((id, window) -> windowIds.add(id));
				packet.setWindowIds(windowIds);
				sender.send(packet);
			}			
		});
		this.sender.addProcessor(PacketType.Client.UNMAP_WINDOW, new ClientUnmapWindowPacketProcessor() {				
			private static final long serialVersionUID = 397226949956922004L;

			@Override
			public void process(ClientUnmapWindowPacket packet) {
				// The window is removed from the map before choosing a new focus, so it cannot
				// pick itself. Override-redirect windows are only removed locally; no unmap packet
				// goes out for them.
				final Window window = getWindow(packet.getWindowId());
				if(Objects.nonNull(window)) {
					windows.remove(window.getId());
					if(window.isNotOverrideRedirect()) {
						if(MapUtils.isNotEmpty(windows)) {
							// Focus goes to the parent when the window reports one; otherwise to
							// the last normal window in map order, or, with no normal window left,
							// to the window with the highest id. When the map is empty, the next
							// new window is allowed to take focus.
							if(window.hasParent()) {
								sender.onSend(new ClientFocusPacket(window.getParentId()));
							} else {
								final Window focusedWindow = getWindows().stream()
									.filter(w -> isNormalWindow(w))
									.reduce((firstwindow, secondWindow) -> secondWindow)
									.orElse(windows.get(getLastWindowId()));
								sender.onSend(new ClientFocusPacket(focusedWindow.getId()));
							}
						} else {
							windowFocusForced = true;
						}
						// The focus packet, if any, is handed over before the unmap packet itself
						// is sent.
						sender.send(packet);
					}
				}
			}			
		});
		this.sender.addProcessor(PacketType.Client.WHEEL_MOTION, new ClientWheelMotionPacketProcessor() {				
			private static final long serialVersionUID = 949197326161052195L;

			@Override
			public void process(ClientWheelMotionPacket packet) {							
				// Unlike most handlers this one forwards the wheel packet even for an unknown
				// window id; only a known, unfocused window gets a focus packet first.
				final Window window = getWindow(packet.getWindowId());					
				if(Objects.nonNull(window) && focusedWindowId != packet.getWindowId()) {
					sender.onSend(new ClientFocusPacket(window.getId()));
				}
				sender.send(packet);
			}			
		});
	}

	/**
	 * Registers one handler per incoming server packet type on the receiver; onPacketReceived
	 * feeds incoming lists to it. Handlers that reply use the sender, so replies need onConnect to
	 * have run.
	 */
	private void activateServerPacketProcessors() {
		this.receiver.addProcessor(PacketType.Server.CLIPBOARD_REQUEST, new ServerClipboardRequestPacketProcessor() {				
			private static final long serialVersionUID = 1681625679330333894L;

			@Override
			public void process(ServerClipboardRequestPacket packet) {
				// Always answers the request: with the stored text when the focused window allows
				// clipboard use and the text is not blank, otherwise with a no-contents packet
				// carrying the same request id and selection.
				final Window window = getWindow(focusedWindowId);
				if(Objects.nonNull(window) && window.isClipboardEnabled() && StringUtils.isNotBlank(getClipboardData())) {
					sender.send(new ClientClipboardContentsPacket(packet.getRequestId(), packet.getSelection(), getClipboardData()));
				} else {
					sender.send(new ClientClipboardContentsNonePacket(packet.getRequestId(), packet.getSelection()));
				}
			}			
		});
		this.receiver.addProcessor(PacketType.Server.CLIPBOARD_TOKEN, new ServerClipboardTokenPacketProcessor() {				
			private static final long serialVersionUID = -4585723733687370518L;

			@Override
			public void process(ServerClipboardTokenPacket packet) {							
				final Window window = getWindow(focusedWindowId);
				// The target must resolve to a known clipboard target, and the focused window must
				// allow clipboard use; only text that differs from the stored text is kept and
				// passed to the UI, so repeated tokens cause no UI action.
				if(Objects.nonNull(window) && Objects.nonNull(ClipboardTarget.getTarget(packet.getClipboardTarget())) && window.isClipboardEnabled() && Arrays.asList(ClipboardTarget.getAllTargets()).contains(ClipboardTarget.getTarget(packet.getClipboardTarget()))) {							
					if(Objects.isNull(getClipboardData()) || !StringUtils.equals(getClipboardData(), packet.getClipboardData())) {
						setClipboardData(packet.getClipboardData());	
						virtualClientAction(null, VirtualClientAction.CLIPBOARD_DATA, getClipboardData());
					}
				}
			}			
		});
		this.receiver.addProcessor(PacketType.Server.CONFIGURE_OVERRIDE_REDIRECT, new ServerConfigureOverrideRedirectPacketProcessor() {				
			private static final long serialVersionUID = -4426423462002534252L;

			@Override
			public void process(ServerConfigureOverrideRedirectPacket packet) {							
				final Window window = getWindow(packet.getWindowId());
				if(Objects.nonNull(window)) {
					// Override-redirect geometry is taken from the server as is, without clamping
					// to the desktop.
					window.setX(packet.getX());
					window.setY(packet.getY());
					window.setWidth(packet.getWidth());
					window.setHeight(packet.getHeight());
					virtualClientAction(window.getId(), VirtualClientAction.MOVE_RESIZE_WINDOW);
				}
			}			
		});
		this.receiver.addProcessor(PacketType.Server.CURSOR, new ServerCursorPacketProcessor() {				
			private static final long serialVersionUID = 7102078739666458546L;

			@Override
			public void process(ServerCursorPacket packet) {
				// Three cases: an undefined encoding resets the cursor and is reported without a
				// window, both coordinates negative resets it for the focused window, and a JPEG
				// or PNG image is stored as Base64 with window id 0. Other encodings leave the
				// cursor unchanged and trigger no action.
				if(PictureEncodingType.UNDEFINED.equals(packet.getEncodingType())) {
					cursor = new Cursor(
						packet.getX(),
						packet.getY(),
						PictureEncodingType.UNDEFINED.toString(),
						PictureEncodingType.UNDEFINED.toString()
					);
					virtualClientAction(UNDEFINED_WINDOW, VirtualClientAction.DRAW_CURSOR);
				} else if(packet.getX() < 0 && packet.getY() < 0) {
					cursor = new Cursor(
						packet.getX(),
						packet.getY(),
						PictureEncodingType.UNDEFINED.toString(),
						PictureEncodingType.UNDEFINED.toString()
					);
					virtualClientAction(focusedWindowId, VirtualClientAction.DRAW_CURSOR);
				} else if(PictureEncodingType.JPEG.equals(packet.getEncodingType()) || PictureEncodingType.PNG.equals(packet.getEncodingType())) {
					cursor = new Cursor(
						packet.getX(),
						packet.getY(),
						CanvasImageUtil.toBase64(packet.getImage()),
						packet.getEncodingType().toString()
					); 
					virtualClientAction(NO_PARENT_WINDOW, VirtualClientAction.DRAW_CURSOR);
				}
			}			
		});
		this.receiver.addProcessor(PacketType.Server.DESKTOP_SIZE, new ServerDesktopSizePacketProcessor() {				
			private static final long serialVersionUID = 893520995575574228L;

			@Override
			public void process(ServerDesktopSizePacket packet) {
				
			}			
		});
		this.receiver.addProcessor(PacketType.Server.DISCONNECT, new ServerDisconnectPacketProcessor() {				
			private static final long serialVersionUID = 951599604026962202L;

			@Override
			public void process(ServerDisconnectPacket packet) {
				// At most one of these four flags can be true, since the cause is compared with
				// four different texts; a null or other cause clears all four.
				disconnectedByClientRequest = StringUtils.equals(CONNECTION_INTERRUPTED_BY_CLIENT_REQUEST, packet.getCause());
				disconnectedByServerDetach = StringUtils.equals(CONNECTION_INTERRUPTED_BY_SERVER_DETACH, packet.getCause());
				disconnectedByServerError = StringUtils.equals(CONNECTION_INTERRUPTED_BY_SERVER_ERROR, packet.getCause());
				disconnectedByServerShutdown = StringUtils.equals(CONNECTION_INTERRUPTED_BY_SERVER_SHUTDOWN, packet.getCause());
				// On shutdown the window map is kept and only a close with flag true is requested;
				// for every other cause all windows are closed in the UI and the map is cleared.
				if(isDisconnectedByServerShutdown()) {
					virtualClientAction(UNDEFINED_WINDOW, VirtualClientAction.CLOSE_WINDOW, true);
				} else {
					virtualClientAction(UNDEFINED_WINDOW, VirtualClientAction.CLOSE_ALL_WINDOWS);
					windows.clear();
				}
				LOGGER.info(CONNECTION_INTERRUPTED_BY_SERVER, packet.getCause());
				createdWindowId = UNDEFINED_WINDOW;
				disconnectedByServer = true;
			}			
		});
		this.receiver.addProcessor(PacketType.Server.DRAW, new ServerDrawPacketProcessor() {				
			private static final long serialVersionUID = -1391970388404245809L;

			@Override
			public void process(ServerDrawPacket packet) {
				// A draw for an unknown id gets a damage-sequence reply with an undefined frame
				// and the error text, so the server still receives an answer for that sequence.
				final Window window = windows.get(packet.getWindowId());
				if(Objects.nonNull(window)) {
					// A pending redraw request is served first, so the UI applies the window's
					// geometry before new tiles are painted.
					if(window.isWindowRedrawRequsted()) {
						window.setWindowRedrawRequsted(false);
						virtualClientAction(window.getId(), VirtualClientAction.MOVE_RESIZE_WINDOW);
					}
					
					String drawData = getDrawingData();					
					// Tiles still buffered for another window are flushed to that window before
					// this one's tiles are added, so one DRAW_CANVAS action never mixes windows.
					if(StringUtils.isNotBlank(drawData) && drawingDataWindowId != window.getId()) {
						virtualClientAction(drawingDataWindowId, VirtualClientAction.DRAW_CANVAS, drawData);
						resetDrawingData();
					}

					drawingDataWindowId = window.getId();
					
					addDrawingData(packet);

					// Tiles of a flush series are held until its last packet. For example, flush,
					// flush and last-flush packets for one window produce a single action with
					// three tiles, while an ordinary packet is sent at once.
					if(!packet.isFlushPacket() || packet.isLastFlushPacket()) {
						drawData = getDrawingData();
						virtualClientAction(drawingDataWindowId, VirtualClientAction.DRAW_CANVAS, drawData);
						resetDrawingData();
					}
					
					// Only these four types record the window as created; drawing into splash,
					// toolbar or other windows leaves createdWindowId unchanged.
					switch(window.getWindowType()) {
						case DEFAULT:
						case DIALOG:
						case NORMAL:
						case UTILITY:
							createdWindowId = window.getId();
							break;
						default:
					}
						
					setForceUpdateEnabled(false);
				} else {
					LOGGER.error(CANNOT_DRAW_INTO_UNDEFINED_WINDOW);
					sender.send(new ClientDamageSequencePacket(
						packet.getWindowId(),
						packet.getWidth(),
						packet.getHeight(),
						packet.getPacketSequence(),
						ClientDamageSequencePacket.SEQUENCE_FRAME_UNDEFINED,
						CANNOT_DRAW_INTO_UNDEFINED_WINDOW)
					);
				}
			}			
		});
		this.receiver.addProcessor(PacketType.Server.ENCODINGS, new ServerEncodingsPacketProcessor() {				
			private static final long serialVersionUID = -3442658775462717203L;

			@Override
			public void process(ServerEncodingsPacket packet) {
				
			}			
		});
		this.receiver.addProcessor(PacketType.Server.EOS, new ServerEosPacketProcessor() {				
			private static final long serialVersionUID = -4089504271049118152L;

			@Override
			public void process(ServerEosPacket packet) {
				
			}			
		});
		this.receiver.addProcessor(PacketType.Server.HELLO, new ServerHelloPacketProcessor() {				
			private static final long serialVersionUID = 7595934926283626842L;

			@Override
			public void process(ServerHelloPacket packet) {
				// Keeps the server's modifiers and wheel mode for windows created later, switches
				// the sender's encoding according to the server, then replies with the stored
				// compression level.
				modifiers = new ArrayList<String>(packet.getModifiers());
				mousePreciseWheel = packet.getMousePreciseWheel();
				sender.setRencodeEnabled(packet.isRencodeEnabled());
				sender.onSend(new ClientSetDeflatePacket(compressionLevel));				
			}			
		});
		this.receiver.addProcessor(PacketType.Server.LOST_WINDOW, new ServerLostWindowPacketProcessor() {			
			private static final long serialVersionUID = -8246543207564084691L;

			@Override
			public void process(ServerLostWindowPacket packet) {
				// Sends an unmap for the lost window through onSend, then asks the UI to close it,
				// passing whether it counts as a normal window.
				final Window window = getWindow(packet.getWindowId());
				if(Objects.nonNull(window)) {
					sender.onSend(new ClientUnmapWindowPacket(window.getId()));
					virtualClientAction(window.getId(), VirtualClientAction.CLOSE_WINDOW, isNormalWindow(window));
				}				
			}			
		});
		this.receiver.addProcessor(PacketType.Server.NEW_OVERRIDE_REDIRECT, new ServerNewOverrideRedirectPacketProcessor() {
			private static final long serialVersionUID = 7148743728930242195L;

			@Override
			public void process(ServerNewOverrideRedirectPacket packet) {
				// A repeated id is ignored without logging. Only the position is clamped into the
				// desktop: with a 600 wide desktop, x 580 and width 100 give min(580, 500) = 500;
				// the size is not changed.
				if(Objects.isNull(windows.get(packet.getWindowId()))) {
					final Window window = new Window(packet);
					window.setModifiers(modifiers);
					window.setMousePreciseWheel(mousePreciseWheel);
                    window.setAutoCenterEnabled(isWindowAutoCenterEnabled());
					window.setX(Math.max(NO_PARENT_WINDOW, Math.min(window.getX(), desktopWidth - window.getWidth())));
					window.setY(Math.max(NO_PARENT_WINDOW, Math.min(window.getY(), desktopHeight - window.getHeight())));
					windows.put(window.getId(), window);
					sender.onSend(new ClientFocusPacket(window.getId()));
					virtualClientAction(window.getId(), VirtualClientAction.CREATE_NEW_OVERRIDE_REDIRECT);
					// Focus is requested for every new override-redirect window, but a pending
					// forced focus is cleared only while there is at most one normal window and
					// the new window is not already the focused one.
					if(windowFocusForced && (getNormalWindowsCounter() <= ONLY_ONE_WINDOW) && (window.getId() != focusedWindowId)) {
						windowFocusForced = false;
					}
				}
			}			
		});
		this.receiver.addProcessor(PacketType.Server.NEW_WINDOW, new ServerNewWindowPacketProcessor() {			
			private static final long serialVersionUID = 7148743728930242195L;

            // Scales a server x value to this client's desktop. With a desktop 1200 wide and a
            // VirtualUtil desktop 1920 wide, 960 becomes round(1200 / 1920 * 960) = 600.
            private int desktopX(int value) {
                return (Math.round((float) desktopWidth / virtualUtil.getDesktopWidth() * value));
            }
            
            private int desktopY(int value) {
                return (Math.round((float) desktopHeight / virtualUtil.getDesktopHeight() * value));
            }
            
            // Dialog windows keep their own width and height; only their position is scaled.
            private int desktopWidth(int value, boolean dialogWindow) {
            	return (dialogWindow ? value : desktopX(value));
            }
            
            private int desktopHeight(int value, boolean dialogWindow) {
            	return (dialogWindow ? value : desktopY(value));
            }

			@Override
			public void process(ServerNewWindowPacket packet) {
				if(Objects.isNull(windows.get(packet.getWindowId()))) {					
					final Window window = new Window(packet);	
					// Type fix-up in order: a normal window with a parent id above zero becomes a
					// dialog, then any dialog with a blank title becomes a splash, so an untitled
					// child window ends up as a splash.
					window.setWindowType(isNormalWindow(window) && window.getParentId() > NO_PARENT_WINDOW ? WindowType.DIALOG : window.getWindowType());
					window.setWindowType(isDialogWindow(window) && StringUtils.isBlank(window.getTitle()) ? WindowType.SPLASH : window.getWindowType());
					window.setAutoCenterEnabled(isWindowAutoCenterEnabled() && !WindowType.UTILITY.equals(window.getWindowType()));
					// Outside application testing, geometry is scaled to the client desktop and
					// the maximized markers in the windows status decide the restore box; in
					// testing, server values are only clamped.
					if(virtualUtil.isNotApplicationTesting()) {
                        final boolean dialogWindow = WindowType.DIALOG.equals(window.getWindowType());
                        final String noMaximized = String.format(MAXIMIZED_NO_INDICATOR, window.getId());
                        final String yesMaximized = String.format(MAXIMIZED_YES_INDICATOR, window.getId());
						// A maximized window is kept maximized unless the status text holds its
						// "-id;" marker. With a "+id;" marker its scaled and clamped geometry
						// becomes the restore box; without one a centered 600 by 500 box is used,
						// for example (300, 200, 600, 500) on a 1200 by 900 desktop.
						if(window.isMaximized() && !StringUtils.contains(virtualUtil.getWindowsStatus(), noMaximized)) {
							if(StringUtils.contains(virtualUtil.getWindowsStatus(), yesMaximized)) {
                                final int x = Math.max(NO_PARENT_WINDOW, Math.min(desktopX(window.getX()), desktopWidth - desktopWidth(window.getWidth(), dialogWindow)));
                                final int y = Math.max(NO_PARENT_WINDOW, Math.min(desktopY(window.getY()), desktopHeight - desktopHeight(window.getHeight(), dialogWindow)));
                                final int width = ((x + desktopWidth(window.getWidth(), dialogWindow)) > desktopWidth) ? (desktopWidth - x) : desktopWidth(window.getWidth(), dialogWindow);
                                final int height = ((y + desktopHeight(window.getHeight(), dialogWindow)) > desktopHeight) ? (desktopHeight - y) : desktopHeight(window.getHeight(), dialogWindow);
								window.setRestoredWindowDimension(x, y, width, height);
							} else {
								window.setRestoredWindowDimension((desktopWidth - 600) / 2, (desktopHeight - 500) / 2, 600, 500);
							}
							// A maximized window fills the whole desktop from the origin.
							window.setX(NO_PARENT_WINDOW);
							window.setY(NO_PARENT_WINDOW);
							window.setWidth(desktopWidth);
							window.setHeight(desktopHeight);
						} else {
                            // Same clamp as for configure packets, but on scaled values; a tiny
                            // default or normal window is then moved off-screen while keeping its
                            // computed size.
                            int x = Math.max(NO_PARENT_WINDOW, Math.min(desktopX(window.getX()), desktopWidth - desktopWidth(window.getWidth(), dialogWindow)));
                            int y = Math.max(NO_PARENT_WINDOW, Math.min(desktopY(window.getY()), desktopHeight - desktopHeight(window.getHeight(), dialogWindow)));
                            final int width = ((x + desktopWidth(window.getWidth(), dialogWindow)) > desktopWidth) ? (desktopWidth - x) : desktopWidth(window.getWidth(), dialogWindow);
                            final int height = ((y + desktopHeight(window.getHeight(), dialogWindow)) > desktopHeight) ? (desktopHeight - y) : desktopHeight(window.getHeight(), dialogWindow);
							if((WindowType.DEFAULT.equals(window.getWindowType()) || WindowType.NORMAL.equals(window.getWindowType())) && (window.getWidth() <= WINDOW_UNVISIBLE_WIDTH || window.getHeight() <= WINDOW_UNVISIBLE_HEIGHT)) {
                                window.setAutoCenterEnabled(false);								
								x = WINDOW_UNVISIBLE_X;
								y = WINDOW_UNVISIBLE_Y;
							}
							window.setX(x);
							window.setY(y);
							window.setWidth(width);
							window.setHeight(height);
							window.setRestoredWindowDimension(x, y, width, height);
						}
                        // Both markers for this id are removed, so the status text affects the
                        // placement of this window only once.
                        virtualUtil.setWindowsStatus(StringUtils.remove(virtualUtil.getWindowsStatus(), noMaximized));
                        virtualUtil.setWindowsStatus(StringUtils.remove(virtualUtil.getWindowsStatus(), yesMaximized));
					} else {
						// Testing branch: clamps unscaled values and then enforces the minimum
						// size after clamping, and stores no restore box.
						int x = Math.max(NO_PARENT_WINDOW, Math.min(window.getX(), desktopWidth - window.getWidth()));
						int y = Math.max(NO_PARENT_WINDOW, Math.min(window.getY(), desktopHeight - window.getHeight()));
						final int width = ((x + window.getWidth()) > desktopWidth) ? (desktopWidth - x) : window.getWidth();
						final int height = ((y + window.getHeight()) > desktopHeight) ? (desktopHeight - y) : window.getHeight();
						if((WindowType.DEFAULT.equals(window.getWindowType()) || WindowType.NORMAL.equals(window.getWindowType())) && (window.getWidth() <= WINDOW_UNVISIBLE_WIDTH || window.getHeight() <= WINDOW_UNVISIBLE_HEIGHT)) {
							window.setAutoCenterEnabled(false);
							x = WINDOW_UNVISIBLE_X;
							y = WINDOW_UNVISIBLE_Y;
						}
						window.setX(x);
						window.setY(y);
						window.setWidth(Math.max(WINDOW_MIN_WIDTH, width));
						window.setHeight(Math.max(WINDOW_MIN_HEIGHT, height));
					}					
					window.setClipboardEnabled(clipboardEnabled);
					window.setModifiers(modifiers);
					window.setMousePreciseWheel(mousePreciseWheel);
					// A new normal window clears the drawing-started flag in VirtualUtil; other
					// windows leave it as it was. Normal windows also start not drawing and
					// invisible, while others are visible only when their parent, or the window
					// itself when no parent is found, is visible.
					virtualUtil.setDrawingStarted(virtualUtil.isDrawingStarted() && isNotNormalWindow(window));
					Window parentWindow = Objects.requireNonNullElse(getWindow(window.getParentId()), window);
					window.setDrawingStarted(isNotNormalWindow(window));
					window.setVisible(parentWindow.isVisible() && isNotNormalWindow(window));
					windows.put(window.getId(), window);
					virtualClientAction(window.getId(), VirtualClientAction.CREATE_NEW_WINDOW);
					// Maps and configures the window with its final geometry right after the UI
					// has created it.
					sender.onSend(new ClientMapWindowPacket(window.getId(), window.getX(), window.getY(), window.getWidth(), window.getHeight()));
					sender.onSend(new ClientConfigureWindowPacket(window.getId(), window.getX(), window.getY(), window.getWidth(), window.getHeight()));
					// Focus goes to the new window when a forced focus is pending with at most one
					// normal window, when the application is running and this is an extra default
					// or normal window, or when it is a dialog and no normal window exists. The
					// counts include the window just added.
					if(
						(windowFocusForced && getNormalWindowsCounter() <= ONLY_ONE_WINDOW && window.getId() != focusedWindowId) ||
						(isApplicationRunning() && window.getId() != focusedWindowId && getNormalWindowsCounter() > ONLY_ONE_WINDOW && (WindowType.DEFAULT.equals(window.getWindowType()) || WindowType.NORMAL.equals(window.getWindowType()))) ||
						(getNormalWindowsCounter() < ONLY_ONE_WINDOW && WindowType.DIALOG.equals(window.getWindowType()))
					) {
						windowFocusForced = false;
						sender.onSend(new ClientFocusPacket(window.getId()));
					}
				} else if(!isForceUpdateEnabled()) {
					LOGGER.error(WINDOW_EXISTS, packet.getWindowId());
				}				
			}			
		});
		this.receiver.addProcessor(PacketType.Server.PING, new ServerPingPacketProcessor() {		
			private static final long serialVersionUID = -73401121944316394L;

			@Override
			public void process(ServerPingPacket packet) {
				// Answers each server ping with an echo built from the ping packet.
				sender.onSend(new ClientPingEchoPacket(packet));
			}			
		});
		this.receiver.addProcessor(PacketType.Server.PING_ECHO, new ServerPingEchoPacketProcessor() {			
			private static final long serialVersionUID = 6921554889313757209L;

			@Override
			public void process(ServerPingEchoPacket packet) {
				
			}			
		});
		this.receiver.addProcessor(PacketType.Server.RAISE_WINDOW, new ServerRaiseWindowPacketProcessor() {			
			private static final long serialVersionUID = -7788475521102303430L;

			@Override
			public void process(ServerRaiseWindowPacket packet) {
				final Window window = getWindow(packet.getWindowId());
				if(Objects.nonNull(window) && focusedWindowId != window.getId()) {
					sender.onSend(new ClientFocusPacket(window.getId()));
				}				
			}			
		});
		this.receiver.addProcessor(PacketType.Server.SET_CLIPBOARD_ENABLED, new ServerSetClipboardEnabledPacketProcessor() {			
			private static final long serialVersionUID = 9106756125906998738L;

			@Override
			public void process(ServerSetClipboardEnabledPacket packet) {
				// Copied into windows when they are created, so it affects only windows created
				// after this packet.
				clipboardEnabled = packet.isClipboardEnabled();				
			}			
		});
		this.receiver.addProcessor(PacketType.Server.SET_DEFLATE, new ServerSetDeflatePacketProcessor() {			
			private static final long serialVersionUID = 5626699770394978420L;

			@Override
			public void process(ServerSetDeflatePacket packet) {
				compressionLevel = packet.getCompressionLevel();
			}			
		});
		this.receiver.addProcessor(PacketType.Server.STARTUP_COMPLETE, new ServerStartupCompletePacketProcessor() {			
			private static final long serialVersionUID = -8748297261284122452L;

			@Override
			public void process(ServerStartupCompletePacket packet) {
				// During a forced update the UI is asked to update window focus instead of logging
				// startup completion.
				if(!isForceUpdateEnabled()) {
					LOGGER.info(STARTUP_COMPLETE);
				}
				if(isForceUpdateEnabled()) {
					virtualClientAction(UNDEFINED_WINDOW, VirtualClientAction.UPDATE_WINDOWS_FOCUS);
				}
			}			
		});
		this.receiver.addProcessor(PacketType.Server.WINDOW_ICON, new ServerWindowIconPacketProcessor() {			
			private static final long serialVersionUID = -2532436813359652117L;

			@Override
			public void process(ServerWindowIconPacket packet) {
				final Window window = getWindow(packet.getWindowId());
				if(Objects.nonNull(window)) {
					// The UI action carries no icon data here; the UI reads the icon from the
					// window.
					window.setIcon(packet.getImage());
					virtualClientAction(window.getId(), VirtualClientAction.DRAW_WINDOW_ICON);
				}
			}			
		});
		this.receiver.addProcessor(PacketType.Server.WINDOW_METADATA, new ServerWindowMetadataPacketProcessor() {			
			private static final long serialVersionUID = 4672402332765325067L;

			@Override
			public void process(ServerWindowMetadataPacket packet) {
				final Window window = getWindow(packet.getWindowId());
				if(Objects.nonNull(window)) {
					// A metadata packet may carry a single property; a missing one keeps its value.
					window.setTitle(StringUtils.defaultIfEmpty(packet.getTitle(), window.getTitle()));
					window.setApplicationName(StringUtils.defaultIfEmpty(packet.getApplicationName(), window.getApplicationName()));
					virtualClientAction(window.getId(), VirtualClientAction.NEW_WINDOW_TITLE);
					if(Objects.nonNull(packet.getIcon())) {
						final ServerWindowIconPacket serverWindowIconPacket = packet.getIcon();
						final byte[] image = serverWindowIconPacket.getImage();
						// An icon that is missing or has no bytes leaves the current icon
						// unchanged.
						if(ArrayUtils.isNotEmpty(image)) {
							window.setIcon(image);
							virtualClientAction(window.getId(), VirtualClientAction.DRAW_WINDOW_ICON, window.getIcon());
						}
					}
				}
			}			
		});
		this.receiver.addProcessor(PacketType.Server.WINDOW_MOVE_RESIZE, new ServerWindowMoveResizePacketProcessor() {			
			private static final long serialVersionUID = 5853859474342017648L;

			@Override
			public void process(ServerWindowMoveResizePacket packet) {
				final Window window = getWindow(packet.getWindowId());
				// Ignored until drawing has started. An x or y beyond the desktop keeps the
				// previous value; the size is taken without clamping.
				if(Objects.nonNull(window) && virtualUtil.isDrawingStarted()) {
					window.setX(packet.getX() > desktopWidth ? window.getX() : packet.getX());
					window.setY(packet.getY() > desktopHeight ? window.getY() : packet.getY());
					window.setWidth(packet.getWidth());
					window.setHeight(packet.getHeight());
					virtualClientAction(window.getId(), VirtualClientAction.MOVE_RESIZE_WINDOW);
				}
			}			
		});
		this.receiver.addProcessor(PacketType.Server.WINDOW_RESIZED, new ServerWindowResizedPacketProcessor() {
			private static final long serialVersionUID = 3113287980963007443L;

			@Override
			public void process(ServerWindowResizedPacket packet) {							
				final Window window = getWindow(packet.getWindowId());
				if(Objects.nonNull(window)) {
					// The window itself is not changed; the UI receives its current position with
					// the new size and its maximized state.
					virtualClientAction(window.getId(), VirtualClientAction.RESIZE_WINDOW, window.getX(), window.getY(), packet.getWidth(), packet.getHeight(), window.isMaximized());
				}
			}
		});
	}
	
	// Event when the client is connected through a sender
	public void onConnect(final Sender sender) {	
		// The sender must be stored before the client handlers are registered on it and before the
		// hello is sent.
		this.sender = sender;
		activateClientPacketProcessors();
		// The hello carries the desktop size, dpi, colour gamut, supported picture encodings, RGB
		// formats, colour conversion modes, keyboard layout and key codes collected by the
		// constructor.
		ClientHelloPacket clientHelloPacket = new ClientHelloPacket(
			desktopWidth,
			desktopHeight,
			dpi,
			colorGamut,
			pictureEncodingTypes,
			rgbFormats,
			fullCscModes,
			keyboardLayout,
			keyCodes
		);
		clientHelloPacket.setDpi(dpi);
		this.sender.onSend(clientHelloPacket);
	}
	
	// Event when the client is disconnected from the sender
	public void onDisconnect() {
		// Windows are closed in the UI and cleared before the disconnect packet is handed to the
		// sender. Dropping the sender afterwards makes a second call skip the packet.
		virtualClientAction(null, VirtualClientAction.CLOSE_ALL_WINDOWS);
		windows.clear();
		disconnectedByServer = false;
		createdWindowId = UNDEFINED_WINDOW;
		if(Objects.nonNull(sender)) {
			sender.onSend(new ClientDisconnectPacket());
			sender = null;
		}
	}
	
	public boolean isApplicationRunning() {
		return applicationRunning;
	}

	public void setApplicationRunning(boolean applicationRunning) {
		this.applicationRunning = applicationRunning;
	}

	public boolean isDisconnectedBySecurityError() {
        return disconnectedBySecurityError;
    }
	
	public void setDisconnectedBySecurityError(boolean disconnectedBySecurityError) {
        this.disconnectedBySecurityError = disconnectedBySecurityError;
    }
	
	public boolean isDisconnectedByServer() {
		return disconnectedByServer;
	}
	
	public void setDisconnectedByServer(boolean disconnectedByServer) {
		this.disconnectedByServer = disconnectedByServer;		
	}
	
	public boolean isDisconnectedByClientRequest() {
		return disconnectedByClientRequest;
	}
	
	public boolean isDisconnectedByServerDetach() {
		return disconnectedByServerDetach;
	}
	
	public void setDisconnectedByServerDetach(boolean disconnectedByServerDetach) {
		this.disconnectedByServerDetach = disconnectedByServerDetach;
	}

	public boolean isDisconnectedByServerError() {
		return disconnectedByServerError;
	}
	
	public void setDisconnectedByServerError(boolean disconnectedByServerError) {
		this.disconnectedByServerError = disconnectedByServerError;
	}

	public boolean isDisconnectedByServerShutdown() {
		return disconnectedByServerShutdown;
	}
	
	public boolean isForceUpdateEnabled() {
		return forceUpdateEnabled;
	}

	public void setForceUpdateEnabled(boolean forceUpdateEnabled) {
		this.forceUpdateEnabled = forceUpdateEnabled;
	}
	
	protected boolean isUpdateEnabled() {
		return updateEnabled;
	}
	
	// Set update enabled
	public void setUpdateEnabled(boolean updateEnabled) {
		this.updateEnabled = updateEnabled;
	}

	public boolean isWindowAutoCenterEnabled() {
		return windowAutoCenterEnabled;
	}

	public void setWindowAutoCenterEnabled(boolean windowAutoCenterEnabled) {
		this.windowAutoCenterEnabled = windowAutoCenterEnabled;
	}

	public boolean isDialogWindow(Window window) {
		return Objects.nonNull(window) && WindowType.DIALOG.equals(window.getWindowType());
	}
	
	public boolean isNotDialogWindow(Window window) {
		return !isDialogWindow(window);
	}
	
	/**
	 * Counts dialogs among all known windows; a window whose type was changed to splash at
	 * creation is not counted.
	 */
	public int getDialogWindowsCounter() {
		return (int) getWindows()
			.stream()
			.filter(this::isDialogWindow)
			.count();
	}
	
	/**
	 * Override-redirect windows never count as normal, whatever their type;
	 * isNormalWindowWithOverrideRedirect covers those.
	 */
	public boolean isNormalWindow(Window window) {
		return Objects.nonNull(window) && window.isNotOverrideRedirect() && (WindowType.DEFAULT.equals(window.getWindowType()) || WindowType.NORMAL.equals(window.getWindowType()));		
	}
	
	public boolean isNotNormalWindow(Window window) {
		return !isNormalWindow(window);
	}
	
	public boolean isNormalWindowWithOverrideRedirect(Window window) {
		return Objects.nonNull(window) && window.isOverrideRedirect() && (WindowType.DEFAULT.equals(window.getWindowType()) || WindowType.NORMAL.equals(window.getWindowType()));
	}
	
	public boolean isDrawingStartedInAllDialogOrNormalWindows() {
		// Returns false when there is no dialog or normal window, because allMatch on an empty
		// stream would report true.
		if(getDialogAndNormalWindowsCounter() >= ONLY_ONE_WINDOW)
			return getWindows()
				.stream()
				.filter(window -> isDialogWindow(window) || isNormalWindow(window))
				.allMatch(Window::isDrawingStarted);
		return false;
	}
	
	public int getSplashWindowsCounter() {
		return (int) getWindows()
			.stream()
			.filter(this::isSplashWindow)
			.count();
	}
	
	public boolean isSplashWindow(Window window) {
		return Objects.nonNull(window) && WindowType.SPLASH.equals(window.getWindowType());
	}
	
	public boolean isNotSplashWindow(Window window) {
		return !isSplashWindow(window);
	}
	
	public int getDialogAndNormalWindowsCounter() {
		return (int) getWindows()
			.stream()
			.filter(window -> isDialogWindow(window) || isNormalWindow(window))
			.count();
	}
	
	public int getDialogAndNormalAndSplashWindowsCounter() {
		return (int) getWindows()
			.stream()
			.filter(window -> isDialogWindow(window) || isNormalWindow(window) || isSplashWindow(window))
			.count();
	}
	
	public int getNormalWindowsCounter() {
		return (int) getWindows()
			.stream()
			.filter(this::isNormalWindow)
			.count();
	}
	
	// A window counts as created once a default, dialog, normal or utility window is known and updates are enabled
	public boolean isWindowCreated() {
		// Later calls return the stored true without looking at the window map again.
		if(!windowCreated && createdWindowId != UNDEFINED_WINDOW) {
			final Window window = windows.get(createdWindowId);
			if(Objects.nonNull(window)) {
				switch(window.getWindowType()) {
					case DEFAULT:
					case DIALOG:
					case NORMAL:
					case UTILITY:
						// While updates are disabled the flag stays false, so a later call can
						// still turn it true once updates are enabled.
						windowCreated = isUpdateEnabled();
						break;
					default:
				}
			}
		}
		return windowCreated;
	}
	
	public boolean isNotWindowCreated() {
		return !isWindowCreated();
	}

	public String getClipboardData() {
		return clipboardData;
	}

	public void setClipboardData(String clipboardData) {
		this.clipboardData = clipboardData;
	}
	
	// Event when packets are received through the sender
	public void onPacketReceived(final List<Object> list) {
		// Passes the decoded list to the receiver, which runs the server handler registered for
		// the packet type.
		receiver.onReceive(list);
	}
	
	public Sender getSender() {
		return sender;
	}
	
	public Cursor getCursor() {
		return cursor;
	}	
	
	/**
	 * Returns the live values view of the window map, so it reflects later additions and removals.
	 */
	public Collection<Window> getWindows() {
		return windows.values();
	}
	
	/**
	 * Returns null for an unknown id, which the handlers use to drop packets.
	 */
	public Window getWindow(final int windowId) {
		return windows.get(windowId);
	}
	
	public List<Integer> getWindowIds() {
		return new ArrayList<Integer>(windows.keySet());
	}	
	
	/**
	 * Returns the highest window id; Collections.max throws on an empty list, so callers need at
	 * least one window.
	 */
	public Integer getLastWindowId() {
		final List<Integer> ids = new ArrayList<Integer>(getWindowIds());
		return Collections.max(ids);
	}
	
	public VirtualUtil getVirtualUtil() {
		return this.virtualUtil;
	}
}
