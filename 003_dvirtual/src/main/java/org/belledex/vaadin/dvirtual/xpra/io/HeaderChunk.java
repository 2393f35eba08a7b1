package org.belledex.vaadin.dvirtual.xpra.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * The 8-byte header in front of every xpra packet and raw chunk: 'P', the protocol flags, the
 * compression level, the chunk index and the payload size (big-endian).
 */
public class HeaderChunk implements Serializable {

  private static final long serialVersionUID = 4620815393716275870L;

  private static final int HEADER_LENGTH = 8;

  private static final int MAGIC = 'P';

  private static final String NOT_A_HEADER = "Not an xpra packet header: %s.";

  /** 0x1 rencode, 0x0 bencode; 0x2 cipher and 0x4 yaml are not supported here. */
  private int flags = 0;

  /**
   * The low nibble is the level; 0x10 lz4, 0x20 lzo, 0x40 brotli, no bit with a level is zlib. The
   * client always sends 0.
   */
  private int compressionLevel = 0;

  /** 0 for a packet; above 0 for a raw item that goes at this position of the next packet. */
  private int packetIndex = 0;

  private int packetSize = 0;

  public void setFlags(final int flags) {
    this.flags = flags;
  }

  public void setPacketSize(final int packetSize) {
    this.packetSize = packetSize;
  }

  public int getFlags() {
    return flags;
  }

  public int getCompressionLevel() {
    return compressionLevel;
  }

  public int getPacketIndex() {
    return packetIndex;
  }

  public int getPacketSize() {
    return packetSize;
  }

  /**
   * Writes the header of an uncompressed packet.
   */
  public void writeHeader(final OutputStream outputStream) throws IOException {
    outputStream.write(ByteBuffer.allocate(HEADER_LENGTH).put((byte) MAGIC).put((byte) flags)
        .put((byte) compressionLevel).put((byte) packetIndex).putInt(packetSize).array());
  }

  /**
   * Reads the next header.
   *
   * @return false when the stream ends before the header starts
   */
  public boolean readHeader(final DataInputStream inputStream) throws IOException {
    final int magic = inputStream.read();
    if (magic < 0) {
      return false;
    }
    if (magic != MAGIC) {
      throw new IOException(String.format(NOT_A_HEADER, magic));
    }
    flags = inputStream.readUnsignedByte();
    compressionLevel = inputStream.readUnsignedByte();
    packetIndex = inputStream.readUnsignedByte();
    packetSize = inputStream.readInt();
    return true;
  }
}
