package org.belledex.vaadin.dvirtual.xpra.io.lz4;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.compressors.lz4.BlockLZ4CompressorInputStream;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.slf4j.Logger;

/**
 * LZ4 block stream tied to a chunk of a given length, so that the rest of the chunk can be drained
 * once decoding ends.
 */
public class ChunkLz4InputStream extends BlockLZ4CompressorInputStream {

	/** The Constant logger. */
	private static final Logger LOGGER = LoggerUtil.getLogger();

	/** The Constant logger text error. */
	private static final String NEGATIVE_SKIP_LENGTH = "Negative skip length.";

	/** The Constant UNEXPECTED_END_OF_INPUT_STREAM. */
	private static final String UNEXPECTED_END_OF_INPUT_STREAM = "Unexpected end of input stream.";

	/** The Constant BUFFER_LENGTH. */
	private static final int BUFFER_LENGTH = 8192;

	/** The bytes to drain. */
	private int bytesToDrain = 0;

	/** The compressed chunk, read past the decoded data by drain. */
	private InputStream inputStream = null;

	/**
	 * Instantiates a new chunk lz4 input stream.
	 *
	 * @param inputStream
	 *            the input stream
	 * @param length
	 *            the length
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public ChunkLz4InputStream(InputStream inputStream, int length) throws IOException {
		super(inputStream);
		this.inputStream = inputStream;
		this.bytesToDrain = length;
	}

	/**
	 * Drain.
	 *
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public void drain() throws IOException {
		if (this.bytesToDrain < 0) {
			ChunkLz4InputStream.LOGGER.error(ChunkLz4InputStream.NEGATIVE_SKIP_LENGTH);
			throw new IllegalArgumentException(ChunkLz4InputStream.NEGATIVE_SKIP_LENGTH);
		}
		// The remainder is length minus getBytesRead(). For example, length 100 with 60 read
		// leaves 40.
		int toRead = (int) (this.bytesToDrain - this.getBytesRead());
		// The buffer is sized to the remainder, capped at 8192. If nothing remains, the buffer is
		// empty and the loop is skipped.
		byte[] buf = new byte[Math.min(toRead, ChunkLz4InputStream.BUFFER_LENGTH)];
		while (toRead > 0) {
			int len = toRead;
			if (len > buf.length) {
				len = buf.length;
			}
			len = this.inputStream.read(buf, 0, len);
			if (len < 0) {
				ChunkLz4InputStream.LOGGER.error(ChunkLz4InputStream.UNEXPECTED_END_OF_INPUT_STREAM);
				throw new EOFException(ChunkLz4InputStream.UNEXPECTED_END_OF_INPUT_STREAM);
			}
			toRead -= len;
		}
	}

}
