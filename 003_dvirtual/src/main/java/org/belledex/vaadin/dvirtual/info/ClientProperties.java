package org.belledex.vaadin.dvirtual.info;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.belledex.vaadin.dvirtual.xpra.packets.base.ClientCapabilities;

/**
 * Hold some client side properties
 *
 */
public class ClientProperties implements Serializable {

  private static final long serialVersionUID = 2633578730938636483L;

  public static final int DEFAULT_HEIGHT = 500;
  public static final int DEFAULT_WIDTH = 600;
  public static final int DPI = 96;

  /**
   * Determine if we are run into macOS client.
   */
  private boolean macOS = false;

  /**
   * Determine if we can use webp images.
   */
  private boolean webpEnabled = false;

  /**
   * Determine if we are run into windows client.
   */
  private boolean windowsOS = false;

  private int dpiValue = 0;

  private int height = 0;
  private int width = 0;

  /**
   * Display color gamut.
   */
  private String colorGamut = null;

  /**
   * Width and height start at the defaults. The dpi stays 0 until setClientProperties is called.
   */
  public ClientProperties() {
    this.height = DEFAULT_HEIGHT;
    this.width = DEFAULT_WIDTH;
  }

  /**
   * Holds the client side properties.
   *
   * @param width : screen width in pixels
   * @param height : screen height in pixels
   * @param dpi : screen dpi value, 0 falls back to the default dpi
   * @param colorGamut : display color gamut
   * @param webpEnabled : webp image usable
   * @param windowsOS : running on windows OS
   * @param macOS : running on macOS
   */
  public void setClientProperties(int width, int height, Integer dpi, String colorGamut,
      boolean webpEnabled, boolean windowsOS, boolean macOS) {

    this.width = width;
    this.height = height;
    // A dpi of 0 falls back to DPI (96). A null dpi throws NullPointerException when it is
    // unboxed.
    this.dpiValue = dpi == 0 ? DPI : dpi;
    this.colorGamut = colorGamut;
    this.webpEnabled = webpEnabled;
    this.windowsOS = windowsOS;
    this.macOS = macOS;
  }

  public boolean isMacOS() {
    return macOS;
  }

  public boolean isWebpEnabled() {
    return webpEnabled;
  }

  public boolean isWindowsOS() {
    return windowsOS;
  }

  public int getDpi() {
    return dpiValue;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public String getColorGamut() {
    return colorGamut;
  }

  // screen sizes in pixels and in millimetres derived from dpi
  public static List<?> getScreenSizes(int screenWidth, int screenHeight, int dpi) {
    // Converts pixels to millimetres, with 25.4 mm per inch. For example, 1920 px at 96 dpi gives
    // 508 mm, and 1080 px gives 285.75, rounded to 286. The dpi must be non-zero.
    int mmScreenWidth = (int) Math.round(screenWidth * ClientCapabilities.DPI_FACTOR / dpi);
    int mmScreenHeight = (int) Math.round(screenHeight * ClientCapabilities.DPI_FACTOR / dpi);
    // A single "Canvas" monitor placed at 0,0 that covers the whole screen.
    List<?> monitorSize =
        Arrays.asList(new Serializable[] {"Canvas", 0, 0, screenWidth, screenHeight, mmScreenWidth, //$NON-NLS-1$
        mmScreenHeight});
    // The outer list holds one "HTML" screen entry, which embeds the monitor list followed by its
    // own origin and size.
    List<?> screenSize = Arrays.asList(//
        new Object[] {"HTML", screenWidth, screenHeight, mmScreenWidth, mmScreenHeight, //$NON-NLS-1$
        Arrays.asList(new List[] {monitorSize}), 0, 0, screenWidth, screenHeight});
    return Arrays.asList(new List[] {screenSize});
  }
}
