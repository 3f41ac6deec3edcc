/*
 * Sends GET or form POST requests, and first percent-encodes the URL with UTF-8 so that raw spaces
 * or Chinese text in it can be sent. loadUrl and uploadFile both pass the URL through encode and
 * then through read, which takes the whole body and always disconnects. readParse builds on
 * loadUrl.
 */
package com.garritia.qqxhb.core.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls; run them on a worker thread. Each returns the whole body as UTF-8 text and
 * throws on any failure, including an error status.
 */
public class LoadUrl {
	/**
	 * Upper-case digits, indexed by a value from 0 to 15, for the %XX output; isHex also uses it
	 * as a set.
	 */
	private static final String HEX = "0123456789ABCDEF";
	/**
	 * Characters a URL may hold as they are. Anything else, such as a space, '#' or a Chinese
	 * character in a query value, is sent as UTF-8 %XX.
	 */
	private static final String ALLOWED = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~!$&'()*+,;=:/?@";

	public static String loadUrl(String strUrl) throws Exception {
		return read((HttpURLConnection) new URL(encode(strUrl)).openConnection());
	}

	/**
	 * The body without surrounding white space, so that it can be compared with a version name.
	 */
	public static String readParse(String strUrl) throws Exception {
		return loadUrl(strUrl).trim();
	}

	/**
	 * Posts content, a form string that is already URL-encoded, as it is.
	 */
	public static String uploadFile(String strUrl, String content)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(encode(strUrl))
				.openConnection();
		conn.setRequestMethod("POST");
		// setDoOutput must be set before getOutputStream, or the connection refuses to give a body
		// stream.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		// content goes out as UTF-8 bytes with no further encoding.
		out.write(content.getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private static String read(HttpURLConnection conn) throws Exception {
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			// The finally block disconnects even when getInputStream or the read throws.
			conn.disconnect();
		}
	}

	/**
	 * Callers put some values into the query unencoded. An existing %XX is kept, so encoded
	 * values pass unchanged.
	 */
	private static String encode(String strUrl) throws Exception {
		// The loop works on UTF-8 bytes, so one Chinese character gives three escapes: for
		// example, 中 becomes %E4%B8%AD.
		byte[] bytes = strUrl.getBytes("UTF-8");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// The mask turns the signed byte into a value from 0 to 255; for example, byte -28
			// becomes 228 (0xE4).
			int b = bytes[i] & 0xff;
			if ((b < 0x80 && ALLOWED.indexOf(b) != -1)
					|| (b == '%' && i + 2 < bytes.length
							&& isHex(bytes[i + 1]) && isHex(bytes[i + 2]))) {
				sb.append((char) b);
			} else {
				// The high nibble and then the low nibble: a space (0x20) becomes %20.
				sb.append('%').append(HEX.charAt(b >> 4))
						.append(HEX.charAt(b & 0xf));
			}
		}
		return sb.toString();
	}

	private static boolean isHex(byte b) {
		// Upper-casing first lets lower-case escapes such as %e4 count as hex too.
		return HEX.indexOf(Character.toUpperCase((char) b)) != -1;
	}
}
