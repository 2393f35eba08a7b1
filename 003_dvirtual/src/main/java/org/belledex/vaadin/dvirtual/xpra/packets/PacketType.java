/*
 * Maps packet type strings to enum constants, split into a Client set and a Server set. Each
 * lookup scans only its own enum, so strings that appear in both, such as hello, ping or
 * disconnect, resolve separately for each side. Both lookups return null when nothing matches.
 */
package org.belledex.vaadin.dvirtual.xpra.packets;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class PacketType {

  public static enum Client {
    BUTTON_ACTION("button-action"),
    CLIPBOARD_CONTENTS("clipboard-contents"),
    CLIPBOARD_CONTENTS_NONE("clipboard-contents-none"),
    CLIPBOARD_TOKEN("clipboard-token"),
    CLOSE_WINDOW("close-window"),
    CONFIGURE_WINDOW("configure-window"),

    DAMAGE_SEQUENCE("damage-sequence"),
    /**
     * Type strings use hyphens except desktop_size, ping_echo and set_deflate, which use
     * underscores; lookup is exact, so "desktop-size" finds nothing.
     */
    DESKTOP_SIZE("desktop_size"),
    DISCONNECT("disconnect"),
    FOCUS("focus"),
    HELLO("hello"),
    KEY_ACTION("key-action"),
    MAP_WINDOW("map-window"),
    PING("ping"),
    PING_ECHO("ping_echo"),
    POINTER_POSITION("pointer-position"),

    RESUME("resume"),
    SET_DEFLATE("set_deflate"),
    SUSPEND("suspend"),
    UNMAP_WINDOW("unmap-window"),
    WHEEL_MOTION("wheel-motion");

    private Client(final String type) {
      this.type = type;
    }

    /**
     * Get client packet type.
     *
     * @param value
     *          packet type packet
     *
     * @return packet type
     */
    public static Client getType(final String value) {
      // Linear scan over values() comparing each toString with value, case-sensitive; returns the
      // first match, or null for null or unknown input, e.g. getType("key-action") gives
      // KEY_ACTION while getType("KEY-ACTION") gives null.
      return Arrays.stream(Client.values()).filter(t -> StringUtils.equals(t.toString(), value)).findFirst().orElse(null);
    }

    private String type;

    @Override
    public String toString() {
      // getType compares against this lowercased form, so a constant's string only matches input
      // written in lower case.
      return type.toLowerCase();
    }
  }

  public static enum Server {
    CLIPBOARD_REQUEST("clipboard-request"),
    CLIPBOARD_TOKEN("clipboard-token"),
    CONFIGURE_OVERRIDE_REDIRECT("configure-override-redirect"),
    CURSOR("cursor"),
    DESKTOP_SIZE("desktop_size"),
    DRAW("draw"),

    DISCONNECT("disconnect"),
    ENCODINGS("encodings"),
    EOS("eos"),
    HELLO("hello"),
    LOST_WINDOW("lost-window"),
    NEW_OVERRIDE_REDIRECT("new-override-redirect"),
    NEW_WINDOW("new-window"),
    PING("ping"),
    PING_ECHO("ping_echo"),
    RAISE_WINDOW("raise-window"),

    SET_CLIPBOARD_ENABLED("set-clipboard-enabled"),
    SET_DEFLATE("set_deflate"),
    STARTUP_COMPLETE("startup-complete"),
    WINDOW_ICON("window-icon"),
    WINDOW_METADATA("window-metadata"),
    WINDOW_MOVE_RESIZE("window-move-resize"),
    WINDOW_RESIZED("window-resized");

    private Server(final String type) {
      this.type = type;
    }

    /**
     * Get server packet type.
     *
     * @param value
     *          packet type packet
     *
     * @return packet type
     */
    public static Server getType(final String value) {
      // Same scan as Client.getType but over Server only; getType("draw") gives DRAW, an unknown
      // string gives null.
      return Arrays.stream(Server.values()).filter(t -> StringUtils.equals(t.toString(), value)).findFirst().orElse(null);
    }

    private String type;

    @Override
    public String toString() {
      return type.toLowerCase();
    }
  }
}
