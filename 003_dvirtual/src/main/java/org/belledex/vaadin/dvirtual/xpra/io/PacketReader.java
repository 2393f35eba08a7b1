package org.belledex.vaadin.dvirtual.xpra.io;

import com.dampcake.bencode.BencodeInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belledex.vaadin.dvirtual.xpra.io.brotli.PatchBrotliChunk;
import org.belledex.vaadin.dvirtual.xpra.io.inflater.PatchInflaterChunk;
import org.belledex.vaadin.dvirtual.xpra.io.lz4.PatchLz4Chunk;
import org.belledex.vaadin.dvirtual.xpra.io.rencode.RencodeInputStream;

/**
 * Reads whole server packets from the stream: header, payload, decompression (lz4, zlib, brotli),
 * decoding (rencode, bencode), and the raw chunks that stand in for items of the next packet.
 */
public class PacketReader {

  private static final int FLAG_RENCODE = 0x1;
  private static final int FLAGS_UNSUPPORTED = 0x2 | 0x4;
  private static final int LEVEL_LZ4 = 0x10;
  private static final int LEVEL_LZO = 0x20;
  private static final int LEVEL_BROTLI = 0x40;

  private static final String UNSUPPORTED_COMPRESSION = "Unsupported compression: lzo.";
  private static final String UNSUPPORTED_FLAGS = "Unsupported packet flags (cipher or yaml): %s.";

  private final DataInputStream inputStream;

  private final HeaderChunk headerChunk = new HeaderChunk();

  /** Raw chunks by their position in the next packet. */
  private final Map<Integer, byte[]> chunks = new HashMap<>();

  public PacketReader(final InputStream inputStream) {
    this.inputStream = new DataInputStream(inputStream);
  }

  /**
   * Blocks until a whole packet has arrived.
   *
   * @return the packet type name and its items, or an empty list at the end of the stream
   */
  public List<Object> readList() throws IOException {
    while (headerChunk.readHeader(inputStream)) {
      if ((headerChunk.getFlags() & FLAGS_UNSUPPORTED) != 0) {
        throw new IOException(String.format(UNSUPPORTED_FLAGS, headerChunk.getFlags()));
      }
      final byte[] payload = new byte[headerChunk.getPacketSize()];
      inputStream.readFully(payload);
      final byte[] data = decompress(headerChunk.getCompressionLevel(), payload);
      if (headerChunk.getPacketIndex() > 0) {
        chunks.put(headerChunk.getPacketIndex(), data);
        continue;
      }
      final List<Object> packet = ((headerChunk.getFlags() & FLAG_RENCODE) != 0)
          ? new RencodeInputStream(new ByteArrayInputStream(data)).readList()
          : new BencodeInputStream(new ByteArrayInputStream(data), StandardCharsets.UTF_8, true).readList();
      chunks.forEach(packet::set);
      chunks.clear();
      return packet;
    }
    return new ArrayList<>();
  }

  private byte[] decompress(final int level, final byte[] payload) throws IOException {
    if (level == 0) {
      return payload;
    } else if ((level & LEVEL_LZ4) != 0) {
      // python-lz4 puts the uncompressed size in front of the block
      final int length = payload.length - PatchLz4Chunk.PYTHON_LZ4_LENGTH;
      return new PatchLz4Chunk().readPatch(
          new ByteArrayInputStream(payload, PatchLz4Chunk.PYTHON_LZ4_LENGTH, length), length, true);
    } else if ((level & LEVEL_BROTLI) != 0) {
      return new PatchBrotliChunk().readPatch(new ByteArrayInputStream(payload));
    } else if ((level & LEVEL_LZO) != 0) {
      throw new IOException(UNSUPPORTED_COMPRESSION);
    }
    return new PatchInflaterChunk().readPatch(new ByteArrayInputStream(payload), payload.length, true);
  }
}
