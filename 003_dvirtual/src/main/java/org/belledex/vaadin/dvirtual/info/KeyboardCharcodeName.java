package org.belledex.vaadin.dvirtual.info;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A collection mapping Javascript keyboard keycodes to key names
 *
 */
public class KeyboardCharcodeName implements Serializable {

  private static final long serialVersionUID = 34651375923406109L;

  /**
   * Holds one name per keycode. A later put for the same code would replace an earlier one.
   */
  private Map<Integer, String> charcodeName = new HashMap<>();

  public KeyboardCharcodeName() {

    // Javascript keyboard keycodes to key names
    charcodeName.put(8, "BackSpace"); //$NON-NLS-1$
    charcodeName.put(9, "Tab"); //$NON-NLS-1$
    charcodeName.put(12, "KP_Begin"); //$NON-NLS-1$
    charcodeName.put(13, "Return"); //$NON-NLS-1$
    charcodeName.put(16, "Shift_L"); //$NON-NLS-1$
    charcodeName.put(17, "Control_L"); //$NON-NLS-1$
    charcodeName.put(18, "Alt_L"); //$NON-NLS-1$
    charcodeName.put(19, "Pause"); //$NON-NLS-1$
    charcodeName.put(20, "Caps_Lock"); //$NON-NLS-1$
    charcodeName.put(27, "Escape"); //$NON-NLS-1$
    charcodeName.put(31, "Mode_switch"); //$NON-NLS-1$
    charcodeName.put(32, "space"); //$NON-NLS-1$
    charcodeName.put(33, "Prior"); //$NON-NLS-1$
    charcodeName.put(34, "Next"); //$NON-NLS-1$
    charcodeName.put(35, "End"); //$NON-NLS-1$
    charcodeName.put(36, "Home"); //$NON-NLS-1$
    charcodeName.put(37, "Left"); //$NON-NLS-1$
    charcodeName.put(38, "Up"); //$NON-NLS-1$
    charcodeName.put(39, "Right"); //$NON-NLS-1$
    charcodeName.put(40, "Down"); //$NON-NLS-1$
    charcodeName.put(42, "Print"); //$NON-NLS-1$
    charcodeName.put(45, "Insert"); //$NON-NLS-1$
    charcodeName.put(46, "Delete"); //$NON-NLS-1$
    charcodeName.put(58, "colon"); //$NON-NLS-1$
    charcodeName.put(59, "semicolon"); //$NON-NLS-1$
    charcodeName.put(60, "less"); //$NON-NLS-1$
    charcodeName.put(61, "equal"); //$NON-NLS-1$
    charcodeName.put(62, "greater"); //$NON-NLS-1$
    charcodeName.put(63, "question"); //$NON-NLS-1$
    charcodeName.put(64, "at"); //$NON-NLS-1$
    charcodeName.put(91, "Menu"); //$NON-NLS-1$
    // Codes 91 and 92 share the name "Menu", so names are not unique. The same holds for semicolon
    // (59, 186), equal (61, 187) and minus (173, 189).
    charcodeName.put(92, "Menu"); //$NON-NLS-1$
    charcodeName.put(93, "KP_Enter"); //$NON-NLS-1$
    /* Numeric pad */
    charcodeName.put(106, "KP_Multiply"); //$NON-NLS-1$
    charcodeName.put(107, "KP_Add"); //$NON-NLS-1$
    charcodeName.put(109, "KP_Subtract"); //$NON-NLS-1$
    charcodeName.put(110, "KP_Delete"); //$NON-NLS-1$
    charcodeName.put(111, "KP_Divide"); //$NON-NLS-1$
    charcodeName.put(144, "Num_Lock"); //$NON-NLS-1$
    charcodeName.put(145, "Scroll_Lock"); //$NON-NLS-1$
    /* International punctuation */
    charcodeName.put(160, "dead_circumflex"); //$NON-NLS-1$
    charcodeName.put(161, "exclam"); //$NON-NLS-1$
    charcodeName.put(162, "quotedbl"); //$NON-NLS-1$
    charcodeName.put(163, "numbersign"); //$NON-NLS-1$
    charcodeName.put(164, "dollar"); //$NON-NLS-1$
    charcodeName.put(165, "percent"); //$NON-NLS-1$
    charcodeName.put(166, "ampersand"); //$NON-NLS-1$
    charcodeName.put(167, "underscore"); //$NON-NLS-1$
    charcodeName.put(168, "parenleft"); //$NON-NLS-1$
    charcodeName.put(169, "parenright"); //$NON-NLS-1$
    charcodeName.put(170, "asterisk"); //$NON-NLS-1$
    charcodeName.put(171, "plus"); //$NON-NLS-1$
    charcodeName.put(172, "bar"); //$NON-NLS-1$
    charcodeName.put(173, "minus"); //$NON-NLS-1$
    charcodeName.put(174, "braceleft"); //$NON-NLS-1$
    charcodeName.put(175, "braceright"); //$NON-NLS-1$
    charcodeName.put(176, "asciitilde"); //$NON-NLS-1$
    charcodeName.put(186, "semicolon"); //$NON-NLS-1$
    charcodeName.put(187, "equal"); //$NON-NLS-1$
    charcodeName.put(188, "comma"); //$NON-NLS-1$
    charcodeName.put(189, "minus"); //$NON-NLS-1$
    charcodeName.put(190, "period"); //$NON-NLS-1$
    charcodeName.put(191, "slash"); //$NON-NLS-1$
    charcodeName.put(192, "grave"); //$NON-NLS-1$
    charcodeName.put(219, "bracketleft"); //$NON-NLS-1$
    charcodeName.put(220, "backslash"); //$NON-NLS-1$
    charcodeName.put(221, "bracketright"); //$NON-NLS-1$
    charcodeName.put(222, "apostrophe"); //$NON-NLS-1$

    // Compute some values: letters a to z
    for (int i = 0; i < 26; i++) {
      // Codes 65 to 90 map to lower-case letters, so 65 gives "a" and 90 gives "z". mid takes one
      // character at offset i.
      charcodeName.put(65 + i, StringUtils.mid("abcdefghijklmnopqrstuvwxyz", i, 1)); //$NON-NLS-1$
    }

    // digits 0 to 9 on main keyboard and numeric pad
    for (int i = 0; i < 10; i++) {
      // Codes 48 to 57 are the main-row digits.
      charcodeName.put(48 + i, Integer.toString(i));
      // Codes 96 to 105 are the numeric pad digits; they give the same plain digit names as the
      // main row.
      charcodeName.put(96 + i, Integer.toString(i));
    }

    // function keys F1 to F24
    for (int i = 1; i <= 24; i++) {
      // Codes 112 to 135 map to F1 to F24, for example 112 gives "F1". The range starts just after
      // 111 (KP_Divide), and none of the loop ranges overlap the fixed entries above.
      charcodeName.put(111 + i, StringUtils.join("F", i)); //$NON-NLS-1$
    }

  }

  public boolean contains(int keyCode) {
    // True only when the code has a mapped name, since getString returns null for an absent key.
    return Objects.nonNull(MapUtils.getString(charcodeName, keyCode));
  }

  public String get(int keyCode) {
    // Returns null for any keycode that has no mapped name.
    return MapUtils.getString(charcodeName, keyCode);
  }

}
