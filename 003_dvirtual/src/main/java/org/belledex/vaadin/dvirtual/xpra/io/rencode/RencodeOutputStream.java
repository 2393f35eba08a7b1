package org.belledex.vaadin.dvirtual.xpra.io.rencode;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * Writes values in rencode, the encoding xpra uses once both sides have agreed on it. Every value
 * goes straight through to the wrapped stream.
 */
public class RencodeOutputStream extends FilterOutputStream {

  /** Type codes shared with RencodeInputStream. */
  static final int CHR_LIST = 59;
  static final int CHR_DICT = 60;
  static final int CHR_INT = 61;
  static final int CHR_INT1 = 62;
  static final int CHR_INT2 = 63;
  static final int CHR_INT4 = 64;
  static final int CHR_INT8 = 65;
  static final int CHR_FLOAT32 = 66;
  static final int CHR_FLOAT64 = 44;
  static final int CHR_TRUE = 67;
  static final int CHR_FALSE = 68;
  static final int CHR_NONE = 69;
  static final int CHR_TERM = 127;
  static final int INT_POS_FIXED_COUNT = 44;
  static final int INT_NEG_FIXED_START = 70;
  static final int INT_NEG_FIXED_COUNT = 32;
  static final int DICT_FIXED_START = 102;
  static final int DICT_FIXED_COUNT = 25;
  static final int STR_FIXED_START = 128;
  static final int STR_FIXED_COUNT = 64;
  static final int LIST_FIXED_START = STR_FIXED_START + STR_FIXED_COUNT;
  static final int LIST_FIXED_COUNT = 64;

  public RencodeOutputStream(final OutputStream outputStream) {
    super(outputStream);
  }

  /**
   * Writes a list: its items, each as writeObject does.
   */
  public void writeCollection(final Collection<?> collection) throws IOException {
    final boolean fixed = collection.size() < LIST_FIXED_COUNT;
    out.write(fixed ? LIST_FIXED_START + collection.size() : CHR_LIST);
    for (final Object value : collection) {
      writeObject(value);
    }
    if (!fixed) {
      out.write(CHR_TERM);
    }
  }

  /**
   * Writes a dictionary: each key followed by its value.
   */
  public void writeMap(final Map<?, ?> map) throws IOException {
    final boolean fixed = map.size() < DICT_FIXED_COUNT;
    out.write(fixed ? DICT_FIXED_START + map.size() : CHR_DICT);
    for (final Map.Entry<?, ?> entry : map.entrySet()) {
      writeObject(entry.getKey());
      writeObject(entry.getValue());
    }
    if (!fixed) {
      out.write(CHR_TERM);
    }
  }

  /**
   * Writes null, a boolean, a whole number, a byte array, a collection or a map; anything else is
   * written as the UTF-8 bytes of its toString().
   */
  public void writeObject(final Object value) throws IOException {
    if (Objects.isNull(value)) {
      out.write(CHR_NONE);
    } else if (value instanceof Boolean) {
      out.write((Boolean) value ? CHR_TRUE : CHR_FALSE);
    } else if (value instanceof Number) {
      writeNumber(((Number) value).longValue());
    } else if (value instanceof byte[]) {
      writeBytes((byte[]) value);
    } else if (value instanceof Collection) {
      writeCollection((Collection<?>) value);
    } else if (value instanceof Map) {
      writeMap((Map<?, ?>) value);
    } else {
      writeBytes(value.toString().getBytes(StandardCharsets.UTF_8));
    }
  }

  /**
   * Writes a whole number in the shortest of its forms.
   */
  public void writeNumber(final long value) throws IOException {
    if (value >= 0 && value < INT_POS_FIXED_COUNT) {
      out.write((int) value);
    } else if (value < 0 && value >= -INT_NEG_FIXED_COUNT) {
      out.write(INT_NEG_FIXED_START - 1 - (int) value);
    } else if (value == (byte) value) {
      out.write(new byte[] { CHR_INT1, (byte) value });
    } else if (value == (short) value) {
      out.write(ByteBuffer.allocate(3).put((byte) CHR_INT2).putShort((short) value).array());
    } else if (value == (int) value) {
      out.write(ByteBuffer.allocate(5).put((byte) CHR_INT4).putInt((int) value).array());
    } else {
      out.write(ByteBuffer.allocate(9).put((byte) CHR_INT8).putLong(value).array());
    }
  }

  /**
   * Writes a string: short ones with their length in the type code, longer ones as "length:bytes".
   */
  public void writeBytes(final byte[] bytes) throws IOException {
    if (bytes.length < STR_FIXED_COUNT) {
      out.write(STR_FIXED_START + bytes.length);
    } else {
      out.write((bytes.length + ":").getBytes(StandardCharsets.US_ASCII));
    }
    out.write(bytes);
  }
}
