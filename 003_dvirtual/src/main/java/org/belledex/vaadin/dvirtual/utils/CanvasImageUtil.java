/*
 * Static helpers that turn a byte[] into Base64 text or into a bracketed list of unsigned byte
 * values, and that inflate zlib-compressed bytes. Any argument that is not a byte[] yields an
 * empty result instead of an error.
 */
package org.belledex.vaadin.dvirtual.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.InflaterOutputStream;

public class CanvasImageUtil implements Serializable {

	private static final long serialVersionUID = 7881248268978835379L;
	
	private static final int BUFFER_LENGTH = 16384;

	private CanvasImageUtil() {}

	public static String toBase64(Object value) {
		String base64 = "";
		if (value instanceof byte[]) {
			base64 = new String(Base64.getEncoder().encode((byte[]) value));
		}
		return base64;
	}

	/**
	 * Each signed byte is widened to the range 0..255, so the bytes {-1, 0, 127} become the text
	 * "[255, 0, 127]". A non-byte[] argument gives "[]".
	 */
	public static String toUint8Array(Object value) {
		if (value instanceof byte[]) {
			byte[] values = (byte[]) value;
			int[] vals = new int[values.length];
			for (int index = 0; index < ((byte[]) value).length; index++) {
				vals[index] = Byte.toUnsignedInt(values[index]);
			}
			return Arrays.toString(vals);
		}
		return Arrays.toString(new int[] {});
	}

	/**
	 * Input is read in 16384-byte chunks, and each chunk is inflated as it is written. Corrupt
	 * data or any exception is swallowed and gives an empty array, the same result as empty input.
	 */
	public static byte[] uncompress(Object value) {
		if (value instanceof byte[]) {
			byte[] values = (byte[]) value;
			try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(values);
					 ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					 OutputStream outputStream = new InflaterOutputStream(byteArrayOutputStream)) {
					int length = 0;
					byte[] buffer = new byte[BUFFER_LENGTH];
					while ((length = byteArrayInputStream.read(buffer)) > 0) {
							outputStream.write(buffer, 0, length);
					}
					return byteArrayOutputStream.toByteArray();
			} catch (Exception exception) {
			}
		}
		return new byte[] {};
	}

}
