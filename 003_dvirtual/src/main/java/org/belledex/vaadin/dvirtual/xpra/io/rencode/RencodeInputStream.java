package org.belledex.vaadin.dvirtual.xpra.io.rencode;

import static org.belledex.vaadin.dvirtual.xpra.io.rencode.RencodeOutputStream.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.belledex.vaadin.dvirtual.utils.ConverterUtil;

/**
 * Reads rencoded values as the packet classes expect them: lists as ArrayList, dictionaries as
 * LinkedHashMap with String keys, strings as byte[] (ConverterUtil turns them into text), whole
 * numbers as Integer, Long or BigInteger, booleans as Boolean and None as null.
 */
public class RencodeInputStream extends DataInputStream {

  private static final String INVALID_TYPE_CODE = "Invalid rencode type code: %s.";

  private static final int LENGTH_SEPARATOR = ':';

  public RencodeInputStream(final InputStream inputStream) {
    super(inputStream);
  }

  /**
   * Reads one value that must be a list, such as a whole xpra packet.
   */
  @SuppressWarnings("unchecked")
  public List<Object> readList() throws IOException {
    return (List<Object>) readObject();
  }

  /**
   * Reads one value of any type.
   */
  public Object readObject() throws IOException {
    return readObject(readUnsignedByte());
  }

  private Object readObject(final int code) throws IOException {
    if (code < INT_POS_FIXED_COUNT) {
      return code;
    } else if (code >= LIST_FIXED_START) {
      return readList(code - LIST_FIXED_START);
    } else if (code >= STR_FIXED_START) {
      return readBytes(code - STR_FIXED_START);
    } else if (code >= DICT_FIXED_START && code < CHR_TERM) {
      return readMap(code - DICT_FIXED_START);
    } else if (code >= INT_NEG_FIXED_START && code < DICT_FIXED_START) {
      return INT_NEG_FIXED_START - 1 - code;
    } else if (Character.isDigit(code)) {
      return readBytes(Integer.parseInt((char) code + readUntil(LENGTH_SEPARATOR)));
    }
    switch (code) {
      case CHR_LIST:
        return readList(-1);
      case CHR_DICT:
        return readMap(-1);
      case CHR_INT:
        return new BigInteger(readUntil(CHR_TERM));
      case CHR_INT1:
        return (int) readByte();
      case CHR_INT2:
        return (int) readShort();
      case CHR_INT4:
        return readInt();
      case CHR_INT8:
        return readLong();
      case CHR_FLOAT32:
        return readFloat();
      case CHR_FLOAT64:
        return readDouble();
      case CHR_TRUE:
        return Boolean.TRUE;
      case CHR_FALSE:
        return Boolean.FALSE;
      case CHR_NONE:
        return null;
      default:
        throw new IOException(String.format(INVALID_TYPE_CODE, code));
    }
  }

  /**
   * Reads count items, or with a negative count the items up to the terminator.
   */
  private ArrayList<Object> readList(final int count) throws IOException {
    final ArrayList<Object> list = new ArrayList<>();
    for (int code = nextCode(count, 0); code >= 0; code = nextCode(count, list.size())) {
      list.add(readObject(code));
    }
    return list;
  }

  private Map<String, Object> readMap(final int count) throws IOException {
    final Map<String, Object> map = new LinkedHashMap<>();
    for (int code = nextCode(count, 0); code >= 0; code = nextCode(count, map.size())) {
      map.put(ConverterUtil.toString(readObject(code)), readObject());
    }
    return map;
  }

  /**
   * The type code of the next item, or -1 when the count is reached or the terminator is read.
   */
  private int nextCode(final int count, final int read) throws IOException {
    if (count >= 0) {
      return read < count ? readUnsignedByte() : -1;
    }
    final int code = readUnsignedByte();
    return code == CHR_TERM ? -1 : code;
  }

  private byte[] readBytes(final int length) throws IOException {
    final byte[] bytes = new byte[length];
    readFully(bytes);
    return bytes;
  }

  private String readUntil(final int end) throws IOException {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (int value = readUnsignedByte(); value != end; value = readUnsignedByte()) {
      bytes.write(value);
    }
    return bytes.toString(StandardCharsets.US_ASCII);
  }
}
