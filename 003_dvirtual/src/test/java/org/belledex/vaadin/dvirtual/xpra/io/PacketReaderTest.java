/*
 * Checks PacketReader against bytes framed the way xpra frames them. Packets written by Sender are
 * read back in order, compressed payloads and a raw chunk are decoded, and unknown headers are
 * refused with IOException. Helpers build each frame by hand, rencode a list of values, and
 * compress with zlib, with python-lz4's size-prefixed LZ4 block or with a hand-built uncompressed
 * brotli stream. A stream with no frames left reads as an empty list.
 */
package org.belledex.vaadin.dvirtual.xpra.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import org.apache.commons.compress.compressors.lz4.BlockLZ4CompressorOutputStream;
import org.belledex.vaadin.dvirtual.info.KeyboardKeyCodes;
import org.belledex.vaadin.dvirtual.utils.ConverterUtil;
import org.belledex.vaadin.dvirtual.xpra.info.FullCscMode;
import org.belledex.vaadin.dvirtual.xpra.info.PictureEncodingType;
import org.belledex.vaadin.dvirtual.xpra.info.RgbFormat;
import org.belledex.vaadin.dvirtual.xpra.io.rencode.RencodeOutputStream;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientClipboardTokenPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientConfigureWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientHelloPacket;
import org.junit.jupiter.api.Test;

class PacketReaderTest {

  /** A header as xpra writes it, then the payload. */
  private static byte[] frame(final int flags, final int level, final int index, final byte[] payload) {
    // Eight header bytes come first: the letter P, the flags, the compression level, the chunk
    // index, then the payload length as a big-endian int, which is ByteBuffer's default order. A
    // 10-byte payload gives an 18-byte frame.
    return ByteBuffer.allocate(8 + payload.length).put((byte) 'P').put((byte) flags).put((byte) level)
        .put((byte) index).putInt(payload.length).put(payload).array();
  }

  private static byte[] rencode(final Object... values) throws IOException {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new RencodeOutputStream(bytes).writeCollection(Arrays.asList(values));
    return bytes.toByteArray();
  }

  /**
   * The compressor is closed so it flushes its last block before the bytes are taken; bytes must
   * be the stream the compressor writes into.
   */
  private static byte[] compress(final byte[] data, final OutputStream compressor, final ByteArrayOutputStream bytes)
      throws IOException {
    compressor.write(data);
    compressor.close();
    return bytes.toByteArray();
  }

  /** python-lz4's block: the little-endian uncompressed size, then the LZ4 block. */
  private static byte[] lz4(final byte[] data) throws IOException {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // For 3000 bytes the prefix is B8 0B 00 00, with the low byte of the size first.
    bytes.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).array());
    return compress(data, new BlockLZ4CompressorOutputStream(bytes), bytes);
  }

  private static byte[] zlib(final byte[] data) throws IOException {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    return compress(data, new DeflaterOutputStream(bytes), bytes);
  }

  /** A brotli stream of one stored meta-block (RFC 7932: window 16, MLEN-1 in 16 bits, uncompressed). */
  private static byte[] brotli(final byte[] data) {
    // Bit 0 stays 0 for a 16-bit window, and bit 1 (ISLAST) is 0. Bits 2 and 3 are 0 for four
    // length nibbles, bits 4 to 19 hold the length minus one, and bit 20 marks the block
    // uncompressed. For 5 bytes that is 64 + 1048576 = 1048640, written as three little-endian
    // bytes. The trailing 3 is an empty last meta-block (ISLAST and ISLASTEMPTY). Data longer than
    // 65536 bytes would not fit the 16 bits.
    final int header = ((data.length - 1) << 4) | (1 << 20);
    return ByteBuffer.allocate(data.length + 4).put((byte) header).put((byte) (header >> 8))
        .put((byte) (header >> 16)).put(data).put((byte) 3).array();
  }

  @Test
  void sentPacketsAreReadBack() throws IOException {
    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    final Sender sender = new Sender(stream);
    sender.send(new ClientHelloPacket(800, 600, 96, null, PictureEncodingType.getAllTypes(false),
        RgbFormat.getAllFormats(), FullCscMode.getAllCscModes(), "us", KeyboardKeyCodes.getKeyCodes()));
    // The hello goes out before rencode is enabled, so it is bencoded while the two later packets
    // are rencoded; the reader must handle both in one stream.
    sender.setRencodeEnabled(true);
    sender.send(new ClientConfigureWindowPacket(3, 10, -20, 300, 200));
    sender.send(new ClientClipboardTokenPacket("héllo"));

    final PacketReader reader = new PacketReader(new ByteArrayInputStream(stream.toByteArray()));
    final List<Object> hello = reader.readList();
    final Map<?, ?> capabilities = (Map<?, ?>) hello.get(1);
    assertEquals("hello", ConverterUtil.toString(hello.get(0)));
    // bencoded booleans as xpra reads them, and no null gamut
    assertEquals(0L, capabilities.get("bell"));
    assertEquals(1L, capabilities.get("rencode"));
    assertFalse(capabilities.containsKey("encoding.color-gamut"));
    final List<Object> configure = reader.readList();
    assertEquals("configure-window", ConverterUtil.toString(configure.get(0)));
    // Rencoded small numbers come back as Integer, so they compare equal to a list of int values,
    // the negative -20 included.
    assertEquals(List.of(3, 10, -20, 300, 200), configure.subList(1, 6));
    final List<Object> token = reader.readList();
    assertEquals(8, token.get(5));
    // The text arrives as bytes, and ConverterUtil turns it back into héllo with its non-ASCII
    // letter intact.
    assertEquals("héllo", ConverterUtil.toString(token.get(7)));
    assertEquals(true, token.get(8));
    // Past the last frame the reader returns an empty list rather than throwing.
    assertTrue(reader.readList().isEmpty());
  }

  @Test
  void compressedPacketsAndRawChunksAreDecoded() throws IOException {
    // 3000 bytes of repeated text, which gives the decoders real compressed input.
    final byte[] image = "png image ".repeat(300).getBytes(StandardCharsets.US_ASCII);
    // Each ž takes two bytes in UTF-8, so the title is 6 + 1000 = 1006 bytes, carried as bytes
    // rather than a string.
    final byte[] title = ("xterm " + "ž".repeat(500)).getBytes(StandardCharsets.UTF_8);
    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // A raw chunk with index 7 and zlib level 1 comes before its packet. Its bytes replace the
    // empty string at element 7 of the next packet, as draw.get(7) checks below.
    stream.write(frame(0, 0x01, 7, zlib(image)));
    // Flags 1 marks a rencoded payload. Level 0x11 selects LZ4 and 0x40 brotli, and each of the
    // two metadata frames below covers one of them.
    stream.write(frame(1, 0x11, 0, lz4(rencode("draw", 1, 0, 0, 30, 10, "png", "", 5, 0, Map.of()))));
    stream.write(frame(1, 0x40, 0, brotli(rencode("window-metadata", 2, Map.of("title", title)))));
    stream.write(frame(1, 0x11, 0, lz4(rencode("window-metadata", 2, Map.of("title", title)))));

    final PacketReader reader = new PacketReader(new ByteArrayInputStream(stream.toByteArray()));
    final List<Object> draw = reader.readList();
    // The draw packet keeps its 11 elements once the chunk is put in place.
    assertEquals(11, draw.size());
    assertArrayEquals(image, (byte[]) draw.get(7));
    for (int index = 0; index < 2; index++) {
      final List<Object> metadata = reader.readList();
      assertArrayEquals(title, (byte[]) ((Map<?, ?>) metadata.get(2)).get("title"));
    }
    assertTrue(reader.readList().isEmpty());
  }

  @Test
  void unsupportedHeadersAreRefused() {
    // Level 0x21, flags 2, and an HTTP request that does not start with P must each end in
    // IOException rather than a packet.
    for (final byte[] bytes : List.of(frame(1, 0x21, 0, new byte[4]), frame(2, 0, 0, new byte[4]),
        "GET / HTTP/1.1".getBytes(StandardCharsets.US_ASCII))) {
      assertThrows(IOException.class, () -> new PacketReader(new ByteArrayInputStream(bytes)).readList());
    }
  }
}
