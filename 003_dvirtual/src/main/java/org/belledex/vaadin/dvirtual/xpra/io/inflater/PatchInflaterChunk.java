package org.belledex.vaadin.dvirtual.xpra.io.inflater;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.zip.Inflater;

import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.slf4j.Logger;

/**
 * Reads one patch of a given byte length, either zlib-compressed or raw.
 */
public class PatchInflaterChunk implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -7734179375929019019L;

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerUtil.getLogger();

	/** The Constant BUFFER_LENGTH. */
	private static final int BUFFER_LENGTH = 8192;

	/** The Constant UNEXPECTED_END_OF_STREAM. */
	private static final String UNEXPECTED_END_OF_STREAM = "Unexpected end of stream.";

	/** The zlib inflater. */
	private transient Inflater inflater = null;

	/**
	 * Instantiates a new patch inflater chunk.
	 */
	public PatchInflaterChunk() {
		super();
		this.inflater = new Inflater();
	}

	/**
	 * Read compressed.
	 *
	 * @param in
	 *            the in
	 * @param length
	 *            the length
	 * @return the byte[]
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private byte[] readCompressed(InputStream in, int length) throws IOException {
		// The single inflater is reused for every patch, so it is reset here to clear the state
		// left by the previous one.
		this.inflater.reset();
		ChunkInflaterInputStream czlibinputstream = new ChunkInflaterInputStream(in, this.inflater, length);
		int readDataLength = -1;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(
				Math.min(length, PatchInflaterChunk.BUFFER_LENGTH));
		// Loops until the inflater reports the end of the zlib stream, not until the input runs
		// out.
		while (czlibinputstream.available() > 0) {
			byte b[] = new byte[PatchInflaterChunk.BUFFER_LENGTH];
			readDataLength = czlibinputstream.read(b, 0, b.length);
			if (readDataLength < 0) {
				PatchInflaterChunk.LOGGER.error(PatchInflaterChunk.UNEXPECTED_END_OF_STREAM);
				throw new EOFException(PatchInflaterChunk.UNEXPECTED_END_OF_STREAM);
			}
			byteArrayOutputStream.write(b, 0, readDataLength);
		}
		// The inflater can finish before the whole chunk has been read. Draining skips the rest,
		// so the next patch starts in the right place.
		czlibinputstream.drain();
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Read patch.
	 *
	 * @param in
	 *            the in
	 * @param length
	 *            the length
	 * @param isCompressed
	 *            the is compressed
	 * @return the byte[]
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public byte[] readPatch(InputStream in, int length, boolean isCompressed) throws IOException {
		if (isCompressed) {
			return readCompressed(in, length);
		}
		// Raw data is read as exactly length bytes, in pieces of up to 8192. For example, 20000 is
		// read as 8192, 8192 and 3616; a length of 0 returns an empty array.
		ByteArrayOutputStream pixels = new ByteArrayOutputStream(Math.min(length, PatchInflaterChunk.BUFFER_LENGTH));
		byte[] b = new byte[PatchInflaterChunk.BUFFER_LENGTH];
		int offset = 0;
		while (offset < length) {
			int readDataLength = in.read(b, 0, Math.min(b.length, length - offset));
			// Throws if the stream ends before length bytes have arrived.
			if (readDataLength < 0) {
				PatchInflaterChunk.LOGGER.error(PatchInflaterChunk.UNEXPECTED_END_OF_STREAM);
				throw new EOFException(PatchInflaterChunk.UNEXPECTED_END_OF_STREAM);
			}
			pixels.write(b, 0, readDataLength);
			offset += readDataLength;
		}
		return pixels.toByteArray();
	}

}
