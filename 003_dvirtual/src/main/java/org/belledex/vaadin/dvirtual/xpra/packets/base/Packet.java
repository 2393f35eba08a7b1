package org.belledex.vaadin.dvirtual.xpra.packets.base;

import java.io.Serializable;
import java.util.Map;

import org.belledex.vaadin.dvirtual.utils.ConverterUtil;

/**
 * Common base holding the packet type string, plus converters for the raw values inside a packet.
 */
public class Packet implements Serializable {

  private static final long serialVersionUID = -832255447332812710L;

  private String packetType = null;

  /**
   * The type is stored as given, with no check.
   */
  public Packet(final String packetType) {
    super();
    this.packetType = packetType;
  }

  /**
   * Gets the packet type.
   *
   * @return packet type
   */
  public String getPacketType() {
    return packetType;
  }

  /**
   * Converts object to boolean.
   *
   * @param value
   *          object value
   *
   * @return boolean
   */
  public static boolean getBoolean(final Object value) {
    return ConverterUtil.toBoolean(value);
  }

  /**
   * Converts object to int.
   *
   * @param value
   *          object value
   *
   * @return int
   */
  public static int getInt(final Object value) {
    return ConverterUtil.toInt(value);
  }

  /**
   * Converts object to long.
   *
   * @param value
   *          object value
   *
   * @return long
   */
  public static long getLong(final Object value) {
    return ConverterUtil.toLong(value);
  }

  /**
   * Converts object to short.
   *
   * @param value
   *          object value
   *
   * @return short
   */
  public static short getShort(final Object value) {
    return ConverterUtil.toShort(value);
  }

  /**
   * Converts object to Map.
   *
   * @param value
   *          object value
   *
   * @return Map
   */
  @SuppressWarnings("unchecked")
  public static Map<String, String> getMap(final Object value) {
    return ConverterUtil.toMap(value);
  }

  /**
   * Converting object to string.
   *
   * @param value
   *          object value
   *
   * @return string
   */
  public static String getString(final Object value) {
    return ConverterUtil.toString(value);
  }

  /**
   * Convert object to byte array.
   *
   * @param value
   *          object value
   *
   * @return byte array
   */
  public byte[] getByteArray(final Object value) {
    return ConverterUtil.toByteArray(value);
  }
}
