/*
 * Turns a browser keyboard event payload, a JSON object keyed by expressions such as "event.key",
 * into a KeyboardEventData, or null for IME composition events. process reads the raw fields,
 * toggles the tracked caps and num lock flags, resolves a key name through four lookup tables,
 * handles AltGraph and right-side keys, and builds modifier names through eventModifiers and
 * keyboardModifiers. The capsLock and numLock flags persist across calls, so one instance should
 * see one keyboard's events in arrival order.
 */
package org.belledex.vaadin.dvirtual.ui.events;

import elemental.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.info.KeyboardCharName;
import org.belledex.vaadin.dvirtual.info.KeyboardCharcodeName;
import org.belledex.vaadin.dvirtual.info.KeyboardKeyName;
import org.belledex.vaadin.dvirtual.info.KeyboardNumpadName;
import org.belledex.vaadin.dvirtual.ui.events.data.KeyboardEventData;

public class KeyboardEventProcessor implements Serializable {

  private static final long serialVersionUID = -1268904817614199625L;

  /**
   * These constants are the property names read from the event JSON, not DOM property names.
   */
  public static final String KEYBOARD_ALT_KEY = "event.altKey";
  public static final String KEYBOARD_CTRL_KEY = "event.ctrlKey";
  public static final String KEYBOARD_KEYDOWN = "keydown";
  public static final String KEYBOARD_KEYUP = "keyup";
  public static final String KEYBOARD_IS_COMPOSING = "event.isComposing";
  public static final String KEYBOARD_KEY_CODE = "event.keyCode";
  public static final String KEYBOARD_KEY_NAME = "event.code";
  public static final String KEYBOARD_KEY_STRING = "event.key";
  public static final String KEYBOARD_LOCATION = "event.location";
  public static final String KEYBOARD_META_KEY = "event.metaKey";
  public static final String KEYBOARD_SHIFT_KEY = "event.shiftKey";
  public static final String KEYBOARD_WHICH = "event.which";

  private static final int DOM_KEY_LOCATION_RIGHT = 2;
  private static final int KEY_DOWN_IME = 229;
  private static final int KEY_DOWN_CAPS_LOCK = 20;
  private static final int KEY_DOWN_NUM_LOCK = 144;
  /**
   * Zero marks a keyCode or location that is absent; a which of 0 therefore falls back to keyCode.
   */
  private static final int UNDEFINED_VALUE = 0;
  private static final String ISO_LEVEL3_SHIFT = "ISO_Level3_Shift";
  private static final String MODIFIER_ALT = "Alt";
  private static final String MODIFIER_ALT_R = "Alt_R";
  private static final String MODIFIER_ALTGR = "AltGr";
  private static final String MODIFIER_ALTGRAPH = "AltGraph";
  private static final String MODIFIER_CAPS_LOCK = "CapsLock";
  private static final String MODIFIER_CONTROL = "Control";
  private static final String MODIFIER_CONTROL_L = "Control_L";
  private static final String MODIFIER_CONTROL_R = "Control_R";
  private static final String MODIFIER_LOCK = "Lock";
  private static final String MODIFIER_META = "Meta";
  private static final String MODIFIER_META_L = "Meta_L";
  private static final String MODIFIER_META_R = "Meta_R";
  private static final String MODIFIER_NUM_LOCK = "NumLock";
  private static final String MODIFIER_SHIFT = "Shift";

  /**
   * Joins the lower-case names from eventModifiers into one string, which process only searches
   * for "meta".
   */
  private static final String MODIFIERS_SPLITTER = ",";

  /**
   * Null means the lock state is unknown; process toggles a flag only once a setter has given it a
   * value, so it is never initialised from events.
   */
  private Boolean capsLock = null;
  private Boolean numLock = null;
  /**
   * The four lookup tables are built once in the constructor and only read afterwards.
   */
  private KeyboardCharcodeName keyboardCharcodeName = null;
  private KeyboardCharName keyboardCharName = null;
  private KeyboardKeyName keyboardKeyName = null;
  private KeyboardNumpadName keyboardNumpadName = null;

  public KeyboardEventProcessor() {
    keyboardCharcodeName = new KeyboardCharcodeName();
    keyboardCharName = new KeyboardCharName();
    keyboardKeyName = new KeyboardKeyName();
    keyboardNumpadName = new KeyboardNumpadName();
  }

  /**
   * Lists lower-case DOM modifier names in a fixed order: alt, control, meta, shift, then tracked
   * caps lock and num lock. A missing flag counts as false, so a null payload yields only the
   * tracked lock entries.
   */
  private List<String> eventModifiers(final JsonObject eventData) {
    final List<String> modifiers = new ArrayList<>();

    boolean altKey = false;
    boolean ctrlKey = false;
    boolean metaKey = false;
    boolean shiftKey = false;

    if (Objects.nonNull(eventData)) {
      altKey =
          eventData.hasKey(KEYBOARD_ALT_KEY)
              && eventData.getBoolean(KEYBOARD_ALT_KEY);
      ctrlKey =
          eventData.hasKey(KEYBOARD_CTRL_KEY)
              && eventData.getBoolean(KEYBOARD_CTRL_KEY);
      metaKey =
          eventData.hasKey(KEYBOARD_META_KEY)
              && eventData.getBoolean(KEYBOARD_META_KEY);
      shiftKey =
          eventData.hasKey(KEYBOARD_SHIFT_KEY)
              && eventData.getBoolean(KEYBOARD_SHIFT_KEY);
    }

    if (altKey) {
      modifiers.add(MODIFIER_ALT.toLowerCase());
    }

    if (ctrlKey) {
      modifiers.add(MODIFIER_CONTROL.toLowerCase());
    }

    if (metaKey) {
      modifiers.add(MODIFIER_META.toLowerCase());
    }

    if (shiftKey) {
      modifiers.add(MODIFIER_SHIFT.toLowerCase());
    }

    if (Objects.nonNull(capsLock) && capsLock) {
      modifiers.add(MODIFIER_CAPS_LOCK.toLowerCase());
    }

    if (Objects.nonNull(numLock) && numLock) {
      modifiers.add(MODIFIER_NUM_LOCK.toLowerCase());
    }

    return modifiers;
  }

  /**
   * Translates pressed modifiers into names from modifiersMap. A missing or blank map entry drops
   * that modifier, except ctrl, which defaults to "control". Shift is always "shift" and caps lock
   * always "lock". Example: map {Alt: mod1, AltGr: mod5} with altKey, ctrlKey and altGrPressed
   * gives [mod1, control], then mod5 is added and mod1 and control removed, leaving [mod5].
   */
  private List<String> keyboardModifiers(
      final JsonObject eventData,
      final Map<String, String> modifiersMap,
      final boolean altGrPressed,
      final boolean swapKeys) {
    final List<String> modifiers = new ArrayList<>();

    String alt = MapUtils.getString(modifiersMap, MODIFIER_ALT);
    String altGr = MapUtils.getString(modifiersMap, MODIFIER_ALTGR);
    String ctrl = MapUtils.getString(modifiersMap, MODIFIER_CONTROL, StringUtils.lowerCase(MODIFIER_CONTROL));
    String meta = MapUtils.getString(modifiersMap, MODIFIER_META);

    boolean altKey = false;
    boolean ctrlKey = false;
    boolean metaKey = false;
    boolean shiftKey = false;

    if (Objects.nonNull(eventData)) {
      altKey =
          eventData.hasKey(KEYBOARD_ALT_KEY)
              && eventData.getBoolean(KEYBOARD_ALT_KEY);
      ctrlKey =
          eventData.hasKey(KEYBOARD_CTRL_KEY)
              && eventData.getBoolean(KEYBOARD_CTRL_KEY);
      metaKey =
          eventData.hasKey(KEYBOARD_META_KEY)
              && eventData.getBoolean(KEYBOARD_META_KEY);
      shiftKey =
          eventData.hasKey(KEYBOARD_SHIFT_KEY)
              && eventData.getBoolean(KEYBOARD_SHIFT_KEY);
    }

    // With swapKeys, ctrl and meta take each other's map entries.
    if (swapKeys) {
      // No default here, so when swapping, a missing Meta entry suppresses ctrl entirely.
      ctrl = MapUtils.getString(modifiersMap, MODIFIER_META);
      meta = MapUtils.getString(modifiersMap, MODIFIER_CONTROL);
    }

    if (altKey && StringUtils.isNotBlank(alt)) {
      modifiers.add(alt);
    }

    if (ctrlKey && StringUtils.isNotBlank(ctrl)) {
      modifiers.add(ctrl);
    }

    if (metaKey && StringUtils.isNotBlank(meta)) {
      modifiers.add(meta);
    }

    if (shiftKey) {
      modifiers.add(StringUtils.lowerCase(MODIFIER_SHIFT));
    }

    // Num lock is reported only when it is tracked, on, and named in the map.
    if (Objects.nonNull(numLock)
        && numLock
        && StringUtils.isNotBlank(
            MapUtils.getString(modifiersMap, MODIFIER_NUM_LOCK))) {
      modifiers.add(MapUtils.getString(modifiersMap, MODIFIER_NUM_LOCK));
    }

    if (Objects.nonNull(capsLock) && capsLock) {
      modifiers.add(MODIFIER_LOCK.toLowerCase());
    }

    // List.remove drops only the first equal element, so AltGr replaces one alt and one ctrl entry
    // rather than appearing alongside them.
    if (altGrPressed && StringUtils.isNotBlank(altGr)) {
      modifiers.add(altGr);
      modifiers.remove(alt);
      modifiers.remove(ctrl);
    }

    return modifiers;
  }

  /**
   * keyPressed distinguishes keydown from keyup and gates the lock toggles and AltGr. macOS
   * enables the ctrl/meta swap. Returns null for composition events.
   */
  public KeyboardEventData process(
      final JsonObject eventData,
      final Map<String, String> modifiersMap,
      final boolean keyPressed,
      final boolean windowsOS,
      final boolean macOS) {

    boolean swapKeys = macOS;

    boolean isComposing = false;

    int keyCode = UNDEFINED_VALUE;
    int location = UNDEFINED_VALUE;

    String keyName = StringUtils.EMPTY;
    String keyString = StringUtils.EMPTY;

    if (Objects.nonNull(eventData)) {
      isComposing =
          eventData.hasKey(KEYBOARD_IS_COMPOSING)
              && eventData.getBoolean(KEYBOARD_IS_COMPOSING);
      // event.which is preferred; event.keyCode is read only when which is missing or zero.
      keyCode =
          eventData.hasKey(KEYBOARD_WHICH)
              ? (int) eventData.getNumber(KEYBOARD_WHICH)
              : keyCode;
      keyCode =
          keyCode == UNDEFINED_VALUE && eventData.hasKey(KEYBOARD_KEY_CODE)
              ? (int) eventData.getNumber(KEYBOARD_KEY_CODE)
              : keyCode;
      location =
          eventData.hasKey(KEYBOARD_LOCATION)
              ? (int) eventData.getNumber(KEYBOARD_LOCATION)
              : location;
      // Blank code or key strings are normalised to empty, so later equality and lookup calls
      // never see null.
      keyName =
          eventData.hasKey(KEYBOARD_KEY_NAME)
              ? StringUtils.defaultIfBlank(eventData.getString(KEYBOARD_KEY_NAME), StringUtils.EMPTY)
              : keyName;
      keyString =
          eventData.hasKey(KEYBOARD_KEY_STRING)
              ? StringUtils.defaultIfBlank(eventData.getString(KEYBOARD_KEY_STRING), StringUtils.EMPTY)
              : keyString;
    }

    // We should not handle events from IME at all
    if (isComposing || keyCode == KEY_DOWN_IME) {
      return null;
    }

    // Track caps lock and num lock toggles
    if (keyPressed && Objects.nonNull(capsLock) && keyCode == KEY_DOWN_CAPS_LOCK) {
      // Only keydown toggles, so the matching keyup does not flip the state back.
      capsLock = !capsLock;
    }
    if (keyPressed && Objects.nonNull(numLock) && keyCode == KEY_DOWN_NUM_LOCK) {
      numLock = !numLock;
    }

    // Resolve the key name from numpad, key, char and char code mappings, in that order
    if (!StringUtils.equals(keyName, keyString) && keyboardNumpadName.contains(keyName)) {
      keyName = keyboardNumpadName.get(keyName);
    } else if (!StringUtils.equals(keyName, keyString) && keyboardNumpadName.contains(keyString)) {
      keyName = keyboardNumpadName.get(keyString);
    } else if (keyboardKeyName.contains(keyName)) {
      keyName = keyboardKeyName.get(keyName);
    } else if (keyboardCharName.contains(keyString)) {
      keyName = keyboardCharName.get(keyString);
    } else if (keyboardCharcodeName.contains(keyCode)) {
      keyName = keyboardCharcodeName.get(keyCode);
    }

    // For example, "Shift_L" at location 2 becomes "Shift_R".
    if (keyName.endsWith("_L") && location == DOM_KEY_LOCATION_RIGHT) {
      // Left-side key name reported at the right location becomes its `_R` variant
      keyName = StringUtils.replace(keyName, "_L", "_R");
    }

    boolean altGrPressed = false;

    // && binds tighter than ||, so a key string of AltGraph matches on any OS, while Alt_R matches
    // only on Windows or macOS. altGrPressed follows keyPressed, so only keydown adds the AltGr
    // modifier.
    if (StringUtils.equals(keyString, MODIFIER_ALTGRAPH)
        || StringUtils.equals(keyName, MODIFIER_ALT_R)
            && (macOS || windowsOS)) {
      // right alt key is treated as `AltGraph` on windows and macOS
      altGrPressed = keyPressed;
      keyName = ISO_LEVEL3_SHIFT;
      keyString = MODIFIER_ALTGRAPH;
    }

    String eventModifiers = StringUtils.join(eventModifiers(eventData), MODIFIERS_SPLITTER);

    // keyboardModifiers reads the lock flags after any toggle above, so a caps lock keydown
    // already reports its new state.
    final List<String> modifiers = keyboardModifiers(eventData, modifiersMap, altGrPressed, swapKeys);

    final int keyValue = keyCode;
    // Both checks test the mapped list, which always uses "shift" and "lock", whatever
    // modifiersMap contains.
    final boolean shiftPressed = CollectionUtils.containsAny(modifiers, MODIFIER_SHIFT.toLowerCase());
    final boolean capslockPressed = CollectionUtils.containsAny(modifiers, MODIFIER_LOCK.toLowerCase());

    // Lower-case the key string unless exactly one of shift and caps lock is active
    if ((capslockPressed && shiftPressed) || (!capslockPressed && !shiftPressed)) {
      // Example: key "A" with shift only stays "A". With shift and caps lock both active, or
      // neither, it becomes "a".
      keyString = StringUtils.lowerCase(keyString);
    }

    // Saved before the swap so the meta check below tests the key actually pressed, not its
    // swapped name.
    final String oldKeyString = keyString;

    // Exchanges Control and Meta key names on each side, mirroring the ctrl/meta swap applied to
    // modifiers in keyboardModifiers.
    if (swapKeys) {
      if (StringUtils.equals(keyName, MODIFIER_CONTROL_L)) {
        keyName = MODIFIER_META_L;
        keyString = MODIFIER_META.toLowerCase();
      } else if (StringUtils.equals(keyName, MODIFIER_META_L)) {
        keyName = MODIFIER_CONTROL_L;
        keyString = MODIFIER_CONTROL.toLowerCase();
      } else if (StringUtils.equals(keyName, MODIFIER_CONTROL_R)) {
        keyName = MODIFIER_META_R;
        keyString = MODIFIER_META.toLowerCase();
      } else if (StringUtils.equals(keyName, MODIFIER_META_R)) {
        keyName = MODIFIER_CONTROL_R;
        keyString = MODIFIER_CONTROL.toLowerCase();
      }
    }

    // The check uses the DOM meta flag, not the mapped modifiers. The last argument is false only
    // for a macOS keydown of a non-meta key while meta is held; otherwise it is null.
    if (keyPressed
        && macOS
        && StringUtils.containsIgnoreCase(eventModifiers, MODIFIER_META)
        && !StringUtils.equalsIgnoreCase(oldKeyString, MODIFIER_META)) {
      return new KeyboardEventData(keyCode, keyValue, keyName, keyString, modifiers, keyPressed, false);
    }

    return new KeyboardEventData(keyCode, keyValue, keyName, keyString, modifiers, keyPressed, null);
  }

  public Boolean getCapsLock() {
    return capsLock;
  }

  /**
   * Passing a non-null value starts lock tracking in process; passing null stops it.
   */
  public void setCapsLock(Boolean capsLock) {
    this.capsLock = capsLock;
  }

  public Boolean getNumLock() {
    return numLock;
  }

  /**
   * Like setCapsLock, a non-null value enables toggling on num lock keydowns.
   */
  public void setNumLock(Boolean numLock) {
    this.numLock = numLock;
  }

}
