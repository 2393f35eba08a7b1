/*
 * Round-trip tests for the rencode stream pair: encode() writes a list through RencodeOutputStream
 * and decode() reads it back through RencodeInputStream. Tests compare the encoder's bytes with a
 * fixed hex dump, check which Java types each value decodes to, and feed the decoder hand-written
 * bytes.
 */
package org.belledex.vaadin.dvirtual.xpra.io.rencode;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RencodeStreamTest {

  /**
   * Writes the whole list as one top-level collection and returns every byte written.
   */
  private static byte[] encode(final List<?> values) throws IOException {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new RencodeOutputStream(bytes).writeCollection(values);
    return bytes.toByteArray();
  }

  /**
   * Reads exactly one list from the start of the bytes.
   */
  private static List<Object> decode(final byte[] bytes) throws IOException {
    return new RencodeInputStream(new ByteArrayInputStream(bytes)).readList();
  }

  @Test
  void encoderWritesTheBytesOfPythonRencode() throws IOException {
    // python3-rencode 1.0.6 (xpra's) dumps of the same list
    final List<Object> values = Arrays.asList(44, -33, 128, 32768, 2147483648L, true, false, null, "abc", "é",
        List.of(1, 2), Map.of("a", 1));
    // The hex must match byte for byte, so any change to type codes or integer widths breaks this
    // test.
    assertEquals("cc3e2c3edf3f0080400000800041000000008000000043444583616263" + "82c3a9c2010267816101",
        HexFormat.of().formatHex(encode(values)));
  }

  @Test
  void packetRoundTripKeepsTypesAndValues() throws IOException {
    // Holds all 256 byte values, so no byte can be lost or altered unnoticed.
    final byte[] binary = new byte[256];
    for (int index = 0; index < binary.length; index++) {
      binary[index] = (byte) index;
    }
    final Map<String, Object> longMap = new LinkedHashMap<>();
    for (int index = 0; index < 30; index++) {
      longMap.put("key" + index, index - 15);
    }
    final List<Integer> longList = new ArrayList<>(Collections.nCopies(70, -70000));
    final String longText = "ž".repeat(40);
    // 40 copies of ž take 80 UTF-8 bytes, and the long list, map and binary sit beside small
    // values of every kind.
    final List<Object> packet = Arrays.asList("draw", 0, 43, -1, -32, 127, -128, 1797499865841L, Long.MIN_VALUE,
        binary, longText, null, true, List.of(List.of("Alt_L", 2)), longList, longMap, Map.of("flush", 0));

    final List<Object> decoded = decode(encode(packet));

    assertInstanceOf(ArrayList.class, decoded);
    // Strings inside lists come back as raw byte[], not String.
    assertArrayEquals("draw".getBytes(), (byte[]) decoded.get(0));
    // List.equals needs matching boxed types, so small numbers must decode as Integer and the two
    // large ones as Long.
    assertEquals(List.of(0, 43, -1, -32, 127, -128, 1797499865841L, Long.MIN_VALUE), decoded.subList(1, 9));
    assertArrayEquals(binary, (byte[]) decoded.get(9));
    assertEquals(longText, new String((byte[]) decoded.get(10), StandardCharsets.UTF_8));
    assertNull(decoded.get(11));
    assertEquals(Boolean.TRUE, decoded.get(12));
    assertArrayEquals("Alt_L".getBytes(), (byte[]) ((List<?>) ((List<?>) decoded.get(13)).get(0)).get(0));
    assertEquals(longList, decoded.get(14));
    assertInstanceOf(LinkedHashMap.class, decoded.get(15));
    // Equal to a map with String keys, so map keys decode as strings while their insertion order
    // is kept.
    assertEquals(longMap, decoded.get(15));
    assertEquals(Map.of("flush", 0), decoded.get(16));
  }

  @Test
  void decoderReadsFloatsBigNumbersAndRejectsUnknownCodes() throws IOException {
    // [1.5 as python's float32, 0.1 as float64, 2**70]
    final List<Object> decoded = decode(HexFormat.of().parseHex(
        "c3423fc000002c3fb999999999999a3d313138303539313632303731373431313330333432347f"));
    // Each width keeps its own type: float32 gives Float, float64 gives Double, and 2**70 gives
    // BigInteger.
    assertEquals(List.of(1.5f, 0.1, BigInteger.TWO.pow(70)), decoded);
    // An unrecognized leading type code must fail with IOException rather than return a value.
    assertThrows(IOException.class, () -> decode(new byte[] { (byte) 0xc1, 45 }));
  }
}
