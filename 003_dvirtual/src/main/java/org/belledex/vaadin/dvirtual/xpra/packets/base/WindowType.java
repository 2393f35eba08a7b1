/*
 * Turns window type strings into enum constants; unlike the other lookups in this package, getType
 * never returns null but logs the string and falls back to UNKNOWN.
 */
package org.belledex.vaadin.dvirtual.xpra.packets.base;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.slf4j.Logger;

public enum WindowType {
  COMBO("COMBO"),
  /**
   * DEFAULT's string is empty, so only an empty input maps to it; null matches no constant.
   */
  DEFAULT(""),
  DIALOG("DIALOG"),
  DND("DND"),
  DROPDOWN("DROPDOWN"),
  DROPDOWN_MENU("DROPDOWN_MENU"),
  MENU("MENU"),
  NORMAL("NORMAL"),
  POPUP_MENU("POPUP_MENU"),
  SPLASH("SPLASH"),
  TOOLBAR("TOOLBAR"),
  TOOLTIP("TOOLTIP"),
  UNKNOWN("UNKNOWN"),
  UTILITY("UTILITY");

  private static final Logger LOGGER = LoggerUtil.getLogger();

  private static final String UNKNOWN_TYPE = "Unknown window type: {}";

  private WindowType(final String type) {
    this.type = type;
  }

  /**
   * Converts string to window type.
   *
   * @param value
   *          string
   *
   * @return window type
   */
  public static WindowType getType(final String value) {
    final WindowType type = Arrays.stream(WindowType.values()).filter(t -> StringUtils.equals(t.toString(), value)).findFirst().orElse(null);

    // Any input with no match, including null or lowercase text such as "normal", is logged at
    // info level and mapped to UNKNOWN.
    if (type == null) {
      LOGGER.info(WindowType.UNKNOWN_TYPE, value);
      return WindowType.UNKNOWN;
    }

    return type;
  }

  private String type;

  @Override
  public String toString() {
    return type;
  }
}
