/*
 * Bounds an inflater stream to one compressed chunk of known size on a shared input. fill never
 * reads past the chunk's remaining byte count, and available reports data until the inflater
 * finishes. drain then consumes the chunk's leftover bytes, so the shared input is left at the
 * start of whatever follows.
 */
package org.belledex.vaadin.dvirtual.xpra.io.inflater;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.slf4j.Logger;

public class ChunkInflaterInputStream extends InflaterInputStream {

	/** The Constant logger. */
	private static final Logger LOGGER = LoggerUtil.getLogger();

	/** The Constant logger text error. */
	private static final String NEGATIVE_SKIP_LENGTH = "Negative skip length.";

	/** The Constant UNEXPECTED_END_OF_INPUT_STREAM. */
	private static final String UNEXPECTED_END_OF_INPUT_STREAM = "Unexpected end of input stream.";

	/** The Constant UNEXPECTED_END_OF_ZLIB_INPUT_STREAM. */
	private static final String UNEXPECTED_END_OF_ZLIB_INPUT_STREAM = "Unexpected end of ZLIB input stream.";

	/** The bytes to drain. */
	private int bytesToDrain = 0;

	/**
	 * Size serves both as the read buffer length and as the chunk's compressed byte count; for
	 * example, size 500 gives a 500-byte buffer and at most 500 bytes read.
	 */
	public ChunkInflaterInputStream(InputStream in, Inflater inf, int size) {
		super(in, inf, size);
		this.bytesToDrain = size;
	}

	@Override
	protected void fill() throws IOException {
		// Caps each read at the bytes left in the chunk: with a 500-byte buffer and 200 remaining,
		// only 200 are requested.
		int toRead = Math.min(super.buf.length, bytesToDrain);
		super.len = this.in.read(super.buf, 0, toRead);
		if (super.len == -1) {
			ChunkInflaterInputStream.LOGGER.error(ChunkInflaterInputStream.UNEXPECTED_END_OF_ZLIB_INPUT_STREAM);
			throw new EOFException(ChunkInflaterInputStream.UNEXPECTED_END_OF_ZLIB_INPUT_STREAM);
		}
		super.inf.setInput(super.buf, 0, super.len);
		// Counts down the compressed bytes still unread in this chunk, which drain later skips.
		bytesToDrain -= super.len;
	}

	public void drain() throws IOException {
		if (this.bytesToDrain < 0) {
			ChunkInflaterInputStream.LOGGER.error(ChunkInflaterInputStream.NEGATIVE_SKIP_LENGTH);
			throw new IllegalArgumentException(ChunkInflaterInputStream.NEGATIVE_SKIP_LENGTH);
		}
		int toRead = this.bytesToDrain;
		// Reads and discards the remaining bytes in pieces of at most buf.length, throwing if the
		// input ends first.
		while (toRead > 0) {
			int len = toRead;
			if (len > this.buf.length) {
				len = this.buf.length;
			}
			len = this.in.read(this.buf, 0, len);
			if (len < 0) {
				ChunkInflaterInputStream.LOGGER.error(ChunkInflaterInputStream.UNEXPECTED_END_OF_INPUT_STREAM);
				throw new EOFException(ChunkInflaterInputStream.UNEXPECTED_END_OF_INPUT_STREAM);
			}
			toRead -= len;
		}
	}

	@Override
	public int available() throws IOException {
		// Returns 1 until the inflater reports the end of the compressed data, so the caller's
		// read loop stops exactly there.
		return this.inf.finished() ? 0 : 1;
	}

}
