/*
 * Enumerates the clipboard selections, each carrying a string returned by toString, with helpers
 * that list every constant and convert an array to strings.
 */
package org.belledex.vaadin.dvirtual.xpra.packets.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public enum ClipboardSelection {
  CLIPBOARD("CLIPBOARD"),
  PRIMARY("PRIMARY");

  /**
   * A constant declared without an argument would use its own name as the string; both current
   * constants pass a string equal to their names.
   */
  private ClipboardSelection() {
    this.selection = this.name();
  }

  private ClipboardSelection(final String selection) {
    this.selection = selection;
  }

  /**
   * Gets all selections.
   *
   * @return clipboard selection
   */
  public static ClipboardSelection[] getAllSelections() {
    final List<ClipboardSelection> selections = new ArrayList<>();

    for (final ClipboardSelection selection : ClipboardSelection.values()) {
      Collections.addAll(selections, selection);
    }

    // Copies values() in declaration order, giving [CLIPBOARD, PRIMARY]; each call returns a new
    // array.
    return selections.toArray(ClipboardSelection[]::new);
  }

  /**
   * Coverts an enumerate value to a string.
   *
   * @param selections
   *          array clipboard selection
   *
   * @return list of strings
   */
  public static List<String> toStringList(final ClipboardSelection[] selections) {
    final List<String> list = new ArrayList<>();

    // Null or empty input yields an empty list, never null; a null element in the array would fail
    // on toString.
    if (Objects.nonNull(selections) && selections.length > 0) {
      for (final ClipboardSelection selection : selections) {
        list.add(selection.toString());
      }
    }

    return list;
  }

  private String selection;

  @Override
  public String toString() {
    return selection;
  }
}
