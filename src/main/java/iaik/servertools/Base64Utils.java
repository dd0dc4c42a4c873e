package iaik.servertools;

import iaik.io.utils.Util;
import iaik.utils.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The class iaik.servertools.Base64Utils
 * 
 * This class provides some utility methods to base64 encode data.
 */

public class Base64Utils {



	/**
	 * Base64 encode data and return the result.
	 * 
	 * @param in
	 *            the data which should be encoded
	 * @param insertLineBreaks
	 *            if true, line breaks are inserted, otherwise the result is a single line.
	 * 
	 * @return the output as byte array (Base64 encoded), or null if in is null
	 */

	public static byte[] base64Encode(byte[] in, boolean insertLineBreaks) {

		// A null input yields null, not an empty array; an empty input yields an empty array.
		byte[] encodedData = null;
		if (in != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			OutputStream encoder;
			if (insertLineBreaks) {
				encoder = new Base64OutputStream(os);
			} else {
				// Without line breaks the whole encoding comes out as one line.
				encoder = new SingleLineBase64OutputStream(os);
			}
			try {
				encoder.write(in);
				// The flush pushes the encoded bytes into os before it is read; the stream is not
				// closed.
				encoder.flush();
			} catch (IOException ex) {
				/*
				 * this should never occur
				 */
				throw new RuntimeException(ex.getMessage());
			}

			// Read only after the flush, or the result could lack the last encoded bytes.
			encodedData = os.toByteArray();
		}

		return encodedData;

	}

	/**
	 * Base64 encode data and write the result to the given stream.
	 * 
	 * @param in
	 *            the data which should be encoded
	 * @param out
	 *            the OutputStream for the Base64 encoded data
	 * @param insertLineBreaks
	 *            if true, line breaks are inserted, otherwise the result is a single line.
	 */

	public static void base64Encode(byte[] in, OutputStream out, boolean insertLineBreaks) throws IOException {

		if (in != null) {

			OutputStream encoder;
			if (insertLineBreaks) {
				encoder = new Base64OutputStream(out);
			} else {
				encoder = new SingleLineBase64OutputStream(out);
			}

			// The encoder is flushed but not closed, so out stays open and owned by the caller.
			encoder.write(in);
			encoder.flush();
		}

	}

	/**
	 * Base64 encode data and return the result.
	 * 
	 * @param in
	 *            the data which should be encoded
	 * @param insertLineBreaks
	 *            if true, line breaks are inserted, otherwise the result is a single line.
	 * 
	 * @return the output as byte array (Base64 encoded), or null if in is null
	 */

	public static byte[] base64Encode(InputStream in, boolean insertLineBreaks) throws IOException {
		byte[] encodedData = null;
		if (in != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			base64Encode(in, os, insertLineBreaks);

			encodedData = os.toByteArray();

		}
		return encodedData;
	}

	/**
	 * Base64 encode data and write the result to the given stream.
	 * 
	 * @param in
	 *            the data which should be encoded
	 * @param out
	 *            the OutputStream for the Base64 encoded data
	 * @param insertLineBreaks
	 *            if true, line breaks are inserted, otherwise the result is a single line.
	 */

	public static void base64Encode(InputStream in, OutputStream out, boolean insertLineBreaks) throws IOException {
		if (in != null) {

			OutputStream encoder;
			if (insertLineBreaks) {
				encoder = new Base64OutputStream(out);
			} else {
				encoder = new SingleLineBase64OutputStream(out);
			}

			// Copies the whole input to the end; in is read but never closed here.
			Util.forward(in, encoder, null);

			encoder.flush();
		}
	}
}
