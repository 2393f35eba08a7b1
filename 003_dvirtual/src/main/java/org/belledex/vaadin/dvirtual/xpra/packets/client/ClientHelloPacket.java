/*
 * Builds the hello packet that announces the client's capabilities to an xpra server. The
 * constructor fills one insertion-ordered map from fixed constants and its arguments, so the
 * entries keep the order in which they are put. setDpi can overwrite the dpi entry afterwards.
 * packPacket then rewrites the map for bencoding and emits the packet type followed by the map.
 * Any setDpi call must come before packPacket, because packPacket changes the map in place.
 */
package org.belledex.vaadin.dvirtual.xpra.packets.client;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.belledex.vaadin.dvirtual.info.ClientProperties;
import org.belledex.vaadin.dvirtual.xpra.info.FullCscMode;
import org.belledex.vaadin.dvirtual.xpra.info.PictureEncodingType;
import org.belledex.vaadin.dvirtual.xpra.info.RgbFormat;
import org.belledex.vaadin.dvirtual.xpra.packets.ClientPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.PacketType;
import org.belledex.vaadin.dvirtual.xpra.packets.base.ClipboardSelection;
import org.belledex.vaadin.dvirtual.xpra.packets.base.ClipboardTarget;

/**
 * There is no getter for the capability map, so its contents reach the server only through
 * packPacket.
 */
public class ClientHelloPacket extends ClientPacket
{
	private static final long serialVersionUID = -647608257284581236L;

	private static final int AUTO_REFRESH_DELAY = 500;
	private static final int COMPRESSION_LEVEL = 1;
	private static final int ENCODING_H264_MP4_SCORE_DELTA = 50;
	private static final int ENCODING_H264_SCORE_DELTA = -20;
	private static final int ENCODING_ICONS_MAX_SIZE = 40;
	private static final int ENCODING_MIN_QUALITY = 30;
	private static final int ENCODING_MPEG4_MP4_SCORE_DELTA = 50;
	private static final int ENCODING_WP8_WEBM_SCORE_DELTA = 50;
	private static final int FILE_SIZE_LIMIT = 1;

	private static final String CLIENT_TYPE = "Java";
	private static final String ENCODING_H264_MP4_YUV420P_LEVEL = "3.0";
	private static final String ENCODING_H264_MP4_YUV420P_PROFILE = "main";
	private static final String ENCODING_H264_YUV420P_LEVEL = "2.1";
	private static final String ENCODING_H264_YUV420P_PROFILE = "baseline";
	private static final String ENCODING_X264_YUV420P_PROFILE = "baseline";
	private static final String LZ4_JS_VERSION = "1.1.0";
	private static final String OS_NAME = "os.name";
	private static final String STRING_MINUS = "-";

	/**
	 * LinkedHashMap keeps insertion order, so the capabilities are packed in the order the
	 * constructor puts them. Being transient, the map is not written by Java serialization, and a
	 * deserialized instance holds null here.
	 */
	private transient Map<String, Object> capabilities = new LinkedHashMap<>();

	/**
	 * Creates the main Xpra hello packet announcing the client capabilities.
	 *
	 * @param screenWidth    The desktop screen width.
	 * @param screenHeight   The desktop screen height.
	 * @param dpi            The screen dpi.
	 * @param colorGamut     The color gamut.
	 * @param encodings      The supported picture encodings.
	 * @param formats        The supported RGB formats.
	 * @param modes          The supported full CSC modes.
	 * @param keyboardLayout The keyboard layout.
	 * @param keyCodes       The keyboard key codes.
	 */
	public ClientHelloPacket(int screenWidth, int screenHeight, int dpi, String colorGamut,
			PictureEncodingType[] encodings, RgbFormat[] formats, FullCscMode[] modes, String keyboardLayout, List<List<Object>> keyCodes)
	{
		// Instance field initializers run after this super call returns, so capabilities is
		// already a non-null empty map when the puts below begin.
		super(PacketType.Client.HELLO.toString());

		// A fresh random UUID is made for each packet, and removing the hyphens turns its
		// 36-character text form into 32 hex digits.
		String uuid = UUID.randomUUID().toString().replace(STRING_MINUS, "");

		capabilities.put("auto_refresh_delay", AUTO_REFRESH_DELAY);
		capabilities.put("bell", false);
		capabilities.put("bencode", false);
		capabilities.put("brotli", false);
		capabilities.put("chunked_compression", false);
		capabilities.put("client_type", CLIENT_TYPE);
		
		capabilities.put("clipboard", true);
		capabilities.put("clipboard.contents-slice-fix", true);
		capabilities.put("clipboard.greedy", true);
		// Both clipboard lists are built from the arrays that ClipboardTarget and
		// ClipboardSelection return, so changing those enumerations changes what the hello
		// advertises.
		capabilities.put("clipboard.preferred-targets", Arrays.asList(ClipboardTarget.getAllTargets()));
		capabilities.put("clipboard.selections", Arrays.asList(ClipboardSelection.getAllSelections()));
		capabilities.put("clipboard.want_targets", true);
		
		capabilities.put("compression_level", COMPRESSION_LEVEL);
		capabilities.put("cursors", true);
		// desktop_mode_size and desktop_size get equal but separate lists, for example [824, 624]
		// for an 824 by 624 screen.
		capabilities.put("desktop_mode_size", Arrays.asList(screenWidth, screenHeight));
		capabilities.put("desktop_size", Arrays.asList(screenWidth, screenHeight));
		capabilities.put("dpi", dpi);
		capabilities.put("encoding.color-gamut", colorGamut);
		capabilities.put("encoding.client_options", true);
		capabilities.put("encoding.eos", false);
		capabilities.put("encoding.flush", true);
		capabilities.put("encoding.full_csc_modes", FullCscMode.toStringMap(modes));
		capabilities.put("encoding.generic", true);
		capabilities.put("encoding.h264.cabac", false);
		capabilities.put("encoding.h264.deblocking-filter", false);
		capabilities.put("encoding.h264.fast-decode", true);
		capabilities.put("encoding.h264+mp4.score-delta", ENCODING_H264_MP4_SCORE_DELTA);
		capabilities.put("encoding.h264+mp4.YUV420P.level", ENCODING_H264_MP4_YUV420P_LEVEL);
		capabilities.put("encoding.h264+mp4.YUV420P.profile", ENCODING_H264_MP4_YUV420P_PROFILE);
		capabilities.put("encoding.h264.score-delta", ENCODING_H264_SCORE_DELTA);
		capabilities.put("encoding.h264.YUV420P.level", ENCODING_H264_YUV420P_LEVEL);
		capabilities.put("encoding.h264.YUV420P.profile", ENCODING_H264_YUV420P_PROFILE);
		// The icon size limit is a two-element list, [40, 40], because the same constant is used
		// for both dimensions.
		capabilities.put("encoding.icons.max_size", Arrays.asList(ENCODING_ICONS_MAX_SIZE, ENCODING_ICONS_MAX_SIZE));
		capabilities.put("encoding.mpeg4+mp4.score-delta", ENCODING_MPEG4_MP4_SCORE_DELTA);
		capabilities.put("encoding.non-scroll", Arrays.asList(
				PictureEncodingType.JPEG,
				PictureEncodingType.PNG,
				PictureEncodingType.RGB32
		));
		capabilities.put("encoding.min-quality", ENCODING_MIN_QUALITY);
		capabilities.put("encoding.rgb24zlib", false);
		capabilities.put("encoding.rgb_lz4", true);
		capabilities.put("encoding.rgb_zlib", true);
		capabilities.put("encoding.transparency", true);
		capabilities.put("encoding.x264.YUV420P.profile", ENCODING_X264_YUV420P_PROFILE);
		capabilities.put("encoding.vp8+webm.score-delta", ENCODING_WP8_WEBM_SCORE_DELTA);
		// encodings and encodings.core each get their own list converted from the same array, so
		// they always match.
		capabilities.put("encodings", PictureEncodingType.toStringList(encodings));
		capabilities.put("encodings.core", PictureEncodingType.toStringList(encodings));
		capabilities.put("encodings.cursor", Arrays.asList(PictureEncodingType.PNG.toString()));
		capabilities.put("encodings.packet", true);
		capabilities.put("encodings.rgb_formats", RgbFormat.toStringList(formats));
		capabilities.put("encodings.window-icon", Arrays.asList(PictureEncodingType.PNG.toString()));
		
		capabilities.put("file-size-limit", FILE_SIZE_LIMIT);
		capabilities.put("file-transfer", false);
		capabilities.put("keyboard", true);
		capabilities.put("lz4", true);
		capabilities.put("lz4.js.version", LZ4_JS_VERSION);
		capabilities.put("lzo", false);
		capabilities.put("metadata.supported", Arrays.asList(
				"fullscreen",
				"maximized",
				"above",
				"below",
				"title",
				"size-hints",
				"class-instance",
				"transient-for",
				"window-type",
				"has-alpha",
				"decorations",
				"override-redirect",
				"modal",
				"opacity"
		));
		capabilities.put("named_cursors", false);
		capabilities.put("notifications", true);
		// The platform is the lowercased os.name of the JVM running this code, for example "Linux"
		// becomes "linux".
		capabilities.put("platform", System.getProperty(OS_NAME).toLowerCase());
		capabilities.put("printing", false);
		capabilities.put("rencode", true);
		// screen_sizes comes from the same width, height and dpi as the desktop sizes above, so
		// all three describe one screen.
		capabilities.put("screen_sizes", ClientProperties.getScreenSizes(screenWidth, screenHeight, dpi));
		capabilities.put("server-window-resize", true);
		
		capabilities.put("share", true);

		capabilities.put("system_tray", false);
		capabilities.put("uuid", uuid);
		capabilities.put("window.raise", true);

		capabilities.put("windows", true);
		capabilities.put("version", "1.0");

		// keyCodes and keyboardLayout are stored as given; if either is null, its entry is removed
		// later by packPacket.
		capabilities.put("xkbmap_keycodes", keyCodes);
		capabilities.put("xkbmap_layout", keyboardLayout);

		capabilities.put("yaml", false);

		capabilities.put("zlib", true);
	}

	/**
	 * Only the dpi entry is replaced. screen_sizes keeps the value computed from the dpi passed to
	 * the constructor.
	 */
	public void setDpi(int dpi)
	{
		capabilities.put("dpi", dpi);
	}

	/** {@inheritDoc} */
	@Override
	public void packPacket(Collection<Object> packetData)
	{
		// The whole capability map is the single entry after the type. The hello is bencoded,
		// which has neither null nor booleans: a capability without a value is left out, and
		// booleans go as 1 and 0, since xpra takes any non-empty string as true.
		capabilities.values().removeIf(Objects::isNull);
		// Only top-level values are converted. For example, "bell" false becomes 0 and "clipboard"
		// true becomes 1, while lists, strings and numbers stay as they are. After a first call,
		// no nulls or Booleans remain, so calling packPacket again yields the same map.
		capabilities.replaceAll((key, value) -> (value instanceof Boolean) ? (((Boolean) value) ? 1 : 0) : value);
		// The type must come first. The map, with every capability in it, follows as the only
		// other entry.
		packetData.add(getPacketType());
		packetData.add(capabilities);
	}
}
