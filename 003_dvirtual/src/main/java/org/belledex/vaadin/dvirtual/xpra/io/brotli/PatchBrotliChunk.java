/*
 * Decompresses a Brotli stream read from the given input and returns all decoded bytes as one
 * array, which is empty if nothing is decoded.
 */
package org.belledex.vaadin.dvirtual.xpra.io.brotli;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.compress.compressors.brotli.BrotliCompressorInputStream;

public class PatchBrotliChunk implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 6915930547201703487L;

	public byte[] readPatch(InputStream in) throws IOException {
		int readValue = -1;
		int position = 0;
		byte[] data = new byte[0];
		BrotliCompressorInputStream brotliCompressorInputStream = new BrotliCompressorInputStream(in);
		do {
			// Reads one decoded byte at a time until read returns -1.
			readValue = brotliCompressorInputStream.read();
			if (readValue >= 0) {
				// The array grows by exactly one slot per byte, so its length always equals the
				// decoded count.
				data = Arrays.copyOf(data, position + 1);
				data[position++] = (byte) readValue;
			}
		} while (readValue >= 0);
		return data;
	}

}
