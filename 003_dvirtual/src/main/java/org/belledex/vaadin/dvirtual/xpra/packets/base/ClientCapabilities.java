/*
 * Collects string keys for capability entries and window metadata as public constants, plus a
 * numeric factor for DPI. Nothing here builds or reads a capability set; the constants are static
 * and reached through the class, e.g. ClientCapabilities.DPI or ClientCapabilities.Metadata.TITLE.
 * Keys fall into groups marked by dotted prefixes such as clipboard., encoding. and encodings.,
 * while plain keys like bell or uuid stand alone.
 */
package org.belledex.vaadin.dvirtual.xpra.packets.base;

import java.io.Serializable;

public class ClientCapabilities implements Serializable {

  private static final long serialVersionUID = -6974322635654223133L;
  /**
   * 25.4 is the number of millimetres in an inch; for example 508 mm / 25.4 = 20 inches, and 1920
   * pixels across that width is 96 dots per inch.
   */
  public static final double DPI_FACTOR = 25.4;

  /**
   * Private, so no instance can be made outside this class; every field is a static constant.
   */
  private ClientCapabilities() {
    // utility class ...
  }

  public static final String AUTO_REFRESH_DELAY = "auto_refresh_delay";
  public static final String BELL = "bell";
  /**
   * bencode, rencode and yaml name serialisation formats, and brotli, lz4, lzo and zlib name
   * compression methods; only the key names are held here.
   */
  public static final String BENCODE = "bencode";
  public static final String BROTLI = "brotli";
  public static final String CHUNKED_COMPRESSION = "chunked_compression";
  public static final String CLIENT_TYPE = "client_type";
  public static final String CLIPBOARD = "clipboard";
  /**
   * Dotted keys share the clipboard prefix with the plain CLIPBOARD key; the hyphens and
   * underscores after the dot are part of the exact name.
   */
  public static final String CLIPBOARD_CONTENTS_SLICE_FIX = "clipboard.contents-slice-fix";
  public static final String CLIPBOARD_GREEDY = "clipboard.greedy";
  public static final String CLIPBOARD_PREFERRED_TARGETS = "clipboard.preferred-targets";
  public static final String CLIPBOARD_SELECTIONS = "clipboard.selections";
  public static final String CLIPBOARD_WANT_TARGETS = "clipboard.want_targets";
  public static final String COMPRESSION_LEVEL = "compression_level";
  public static final String CURSORS = "cursors";
  public static final String DESKTOP_MODE_SIZE = "desktop_mode_size";
  /**
   * The same text, desktop_size, is also a type string in PacketType; a capability key and a
   * packet type are separate uses of one spelling.
   */
  public static final String DESKTOP_SIZE = "desktop_size";
  public static final String DPI = "dpi";
  /**
   * Keys in the singular encoding. group differ from the plural encodings. group further down, so
   * the two prefixes must not be swapped.
   */
  public static final String ENCODING_CLIENT_OPTIONS = "encoding.client_options";
  public static final String ENCODING_COLOR_GAMUT = "encoding.color-gamut";
  public static final String ENCODING_EOS = "encoding.eos";
  public static final String ENCODING_FLUSH = "encoding.flush";
  public static final String ENCODING_GENERIC = "encoding.generic";
  public static final String ENCODING_H264_CABAC = "encoding.h264.cabac";
  public static final String ENCODING_H264_DEBLOCKING_FILTER = "encoding.h264.deblocking-filter";
  public static final String ENCODING_H264_FAST_DECODE = "encoding.h264.fast-decode";
  /**
   * The plus sign and the upper-case YUV420P are part of these keys; a match that lowercases or
   * strips symbols would miss them.
   */
  public static final String ENCODING_H264_MP4_SCORE_DELTA = "encoding.h264+mp4.score-delta";
  public static final String ENCODING_H264_MP4_YUV420P_LEVEL = "encoding.h264+mp4.YUV420P.level";
  public static final String ENCODING_H264_MP4_YUV420P_PROFILE = "encoding.h264+mp4.YUV420P.profile";
  public static final String ENCODING_H264_SCORE_DELTA = "encoding.h264.score-delta";
  public static final String ENCODING_H264_YUV420P_LEVEL = "encoding.h264.YUV420P.level";
  public static final String ENCODING_H264_YUV420P_PROFILE = "encoding.h264.YUV420P.profile";
  public static final String ENCODING_ICONS_MAX_SIZE = "encoding.icons.max_size";
  public static final String ENCODING_MIN_QUALITY = "encoding.min-quality";
  public static final String ENCODING_MIN_SPEED = "encoding.min-speed";
  public static final String ENCODING_MPEG4_MP4_SCORE_DELTA = "encoding.mpeg4+mp4.score-delta";
  public static final String ENCODING_NON_SCROLL = "encoding.non-scroll";
  public static final String ENCODING_RGB_LZ4 = "encoding.rgb_lz4";
  public static final String ENCODING_RGB_ZLIB = "encoding.rgb_zlib";
  public static final String ENCODING_RGB24_ZLIB = "encoding.rgb24zlib";
  public static final String ENCODING_SCROLLING = "encoding.scrolling";
  public static final String ENCODING_TRANSPARENCY = "encoding.transparency";
  public static final String ENCODING_X264_YUV420P_PROFILE = "encoding.x264.YUV420P.profile";
  public static final String ENCODING_WP8_WEBM_SCORE_DELTA = "encoding.vp8+webm.score-delta";
  /**
   * Plain encodings plus the encodings. sub-keys; ENCODING_FULL_CSC_MODES sits among them but uses
   * the singular encoding. prefix.
   */
  public static final String ENCODINGS = "encodings";
  public static final String ENCODINGS_CORE = "encodings.core";
  public static final String ENCODINGS_CURSOR = "encodings.cursor";
  public static final String ENCODING_FULL_CSC_MODES = "encoding.full_csc_modes";
  public static final String ENCODINGS_PACKET = "encodings.packet";
  public static final String ENCODINGS_RGB_FORMATS = "encodings.rgb_formats";
  public static final String ENCODINGS_WINDOW_ICON = "encodings.window-icon";
  public static final String FILE_SIZE_LIMIT = "file-size-limit";
  public static final String FILE_TRANSFER = "file-transfer";
  public static final String KEYBOARD = "keyboard";
  public static final String LZ4 = "lz4";
  public static final String LZ4_JS_VERSION = "lz4.js.version";
  public static final String LZO = "lzo";
  public static final String METADATA_SUPPORTED = "metadata.supported";
  public static final String NAMED_CURSORS = "named_cursors";
  public static final String NOTIFICATIONS = "notifications";
  public static final String PLATFORM = "platform";
  public static final String PRINTING = "printing";
  public static final String RENCODE = "rencode";
  /**
   * Unlike every other key here these two values start with capitals, Canvas and HTML, so exact
   * comparisons must keep that case.
   */
  public static final String SCREEN_CANVAS = "Canvas";
  public static final String SCREEN_HTML = "HTML";
  public static final String SCREEN_SIZES = "screen_sizes";
  public static final String SERVER_WINDOW_RESIZE = "server-window-resize";
  public static final String SHARE = "share";
  public static final String SYSTEM_TRAY = "system_tray";
  public static final String UUID = "uuid";
  public static final String VERSION = "version";
  /**
   * Capability key window.raise, distinct from the raise-window packet type in PacketType.
   */
  public static final String WINDOW_RAISE = "window.raise";
  public static final String WINDOWS = "windows";
  public static final String XKBMAP_KEYCODES = "xkbmap_keycodes";
  public static final String XKBMAP_LAYOUT = "xkbmap_layout";
  public static final String YAML = "yaml";
  public static final String ZLIB = "zlib";

  /**
   * Window metadata keys in a nested non-static class; its private constructor stops creation
   * outside ClientCapabilities, and the compile-time string constants are read as
   * ClientCapabilities.Metadata.TITLE without an instance.
   */
  public class Metadata {

    private Metadata() {
      // utility class ...
    }

    public static final String ABOVE = "above";
    public static final String BELOW = "below";
    public static final String CLASS_INSTANCE = "class-instance";
    public static final String DECORATIONS = "decorations";
    public static final String FULLSCREEN = "fullscreen";
    public static final String HAS_ALPHA = "has-alpha";
    public static final String MAXIMIZED = "maximized";
    public static final String MODAL = "modal";
    public static final String OPACITY = "opacity";
    public static final String OVERRIDE_DIRECT = "override-redirect";
    public static final String SIZE_HINTS = "size-hints";
    public static final String TITLE = "title";
    public static final String TRANSIENT_FOR = "transient-for";
    public static final String WINDOW_TYPE = "window-type";
  }
}
