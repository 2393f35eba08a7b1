package org.belledex.vaadin.dvirtual.xpra.io.lz4;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.slf4j.Logger;

/**
 * Reads one patch of a given byte length, either LZ4-compressed or raw.
 */
public class PatchLz4Chunk implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -3807393657635383104L;

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerUtil.getLogger();

	/** The Constant PYTHON_LZ4_LENGTH. */
	public static final int PYTHON_LZ4_LENGTH = 0x4;

	/** The Constant BUFFER_LENGTH. */
	private static final int BUFFER_LENGTH = 16384;

	/** The Constant UNEXPECTED_END_OF_STREAM. */
	private static final String UNEXPECTED_END_OF_STREAM = "Unexpected end of stream.";

	/**
	 * Read compressed.
	 *
	 * @param inputStream
	 *            the input stream
	 * @param length
	 *            the length
	 * @return the byte[]
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private byte[] readCompressed(InputStream inputStream, int length) throws IOException {
		// A new LZ4 stream is made for each patch, so no decoder state carries over from one patch
		// to the next.
		ChunkLz4InputStream lz4InputStream = new ChunkLz4InputStream(inputStream, length);
		int readDataLength = -1;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(
				Math.min(length, PatchLz4Chunk.BUFFER_LENGTH));
		// Reads until the whole chunk is consumed and its decoded bytes are all taken. A read
		// returning -1 inside the loop counts as an early end.
		while (lz4InputStream.getBytesRead() < length || lz4InputStream.available() > 0) {
			byte b[] = new byte[PatchLz4Chunk.BUFFER_LENGTH];
			readDataLength = lz4InputStream.read(b, 0, b.length);
			if (readDataLength < 0) {
				PatchLz4Chunk.LOGGER.error(PatchLz4Chunk.UNEXPECTED_END_OF_STREAM);
				throw new EOFException(PatchLz4Chunk.UNEXPECTED_END_OF_STREAM);
			}
			byteArrayOutputStream.write(b, 0, readDataLength);
		}
		// Drains the rest of the chunk so that the input ends up after this patch.
		lz4InputStream.drain();
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Read patch.
	 *
	 * @param inputStream
	 *            the input stream
	 * @param length
	 *            the length
	 * @param isCompressed
	 *            the is compressed
	 * @return the byte[]
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public byte[] readPatch(InputStream inputStream, int length, boolean isCompressed) throws IOException {
		if (isCompressed) {
			return readCompressed(inputStream, length);
		}
		// Raw data is read as exactly length bytes, in pieces of up to 16384. For example, 40000
		// is read as 16384, 16384 and 7232; a length of 0 returns an empty array.
		ByteArrayOutputStream pixels = new ByteArrayOutputStream(Math.min(length, PatchLz4Chunk.BUFFER_LENGTH));
		byte[] b = new byte[PatchLz4Chunk.BUFFER_LENGTH];
		int offset = 0;
		while (offset < length) {
			int readDataLength = inputStream.read(b, 0, Math.min(b.length, length - offset));
			// Throws if the stream ends before length bytes have arrived.
			if (readDataLength < 0) {
				PatchLz4Chunk.LOGGER.error(PatchLz4Chunk.UNEXPECTED_END_OF_STREAM);
				throw new EOFException(PatchLz4Chunk.UNEXPECTED_END_OF_STREAM);
			}
			pixels.write(b, 0, readDataLength);
			offset += readDataLength;
		}
		return pixels.toByteArray();
	}

}
