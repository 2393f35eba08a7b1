/*
 * Enumerates clipboard data targets by string, with a lookup from string to constant, a list of
 * all constants and conversion of an array to strings.
 */
package org.belledex.vaadin.dvirtual.xpra.packets.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public enum ClipboardTarget {
  UTF8_STRING("UTF8_STRING"),
  TEXT("TEXT"),
  STRING("STRING"),
  /**
   * The string textplain differs from the constant name TEXT_PLAIN, so lookups must use textplain.
   */
  TEXT_PLAIN("textplain");

  private ClipboardTarget() {
    this.target = this.name();
  }

  private ClipboardTarget(final String target) {
    this.target = target;
  }

  /**
   * Get target.
   *
   * @param value
   *          target string
   *
   * @return target
   */
  public static ClipboardTarget getTarget(final String value) {
    // First exact, case-sensitive match of toString, else null; getTarget("textplain") gives
    // TEXT_PLAIN, while getTarget("TEXT_PLAIN") and getTarget(null) give null.
    return Arrays.stream(ClipboardTarget.values()).filter(target -> StringUtils.equals(target.toString(), value)).findFirst().orElse(null);
  }

  /**
   * Gets all targets.
   *
   * @return clipboard target
   */
  public static ClipboardTarget[] getAllTargets() {
    final List<ClipboardTarget> targets = new ArrayList<>();

    for (final ClipboardTarget target : ClipboardTarget.values()) {
      Collections.addAll(targets, target);
    }

    // New array in declaration order: UTF8_STRING, TEXT, STRING, TEXT_PLAIN.
    return targets.toArray(ClipboardTarget[]::new);
  }

  /**
   * Coverts an enumerate value to a string.
   *
   * @param targets
   *          array clipboard target
   *
   * @return list of strings
   */
  public static List<String> toStringList(final ClipboardTarget[] targets) {
    final List<String> list = new ArrayList<>();

    // Null or empty input yields an empty list rather than null.
    if (Objects.nonNull(targets) && targets.length > 0) {
      for (final ClipboardTarget target : targets) {
        list.add(target.toString());
      }
    }

    return list;
  }

  private String target;

  @Override
  public String toString() {
    return target;
  }
}
