/*
 * Writes a multipart/form-data request body in three steps: the text fields, then the files, then
 * the closing delimiter from paramsEnd, which must come last. Each part opens with "--" plus
 * BOUNDARY, followed by its headers, a blank line, the content and a CRLF. readString reads a
 * reply stream into one UTF-8 string.
 */
package com.ixmevio.com179.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;

/**
 * Writes a multipart/form-data body. The boundary is "--my_boundary--", the one callers declare in
 * their Content-Type header ("boundary=" + "--my_boundary" + "--").
 */
public class NetUtil {

	private static final String BOUNDARY = "--my_boundary--";
	private static final String LINE_END = "\r\n";

	public static void writeStringParams(Map<String, String> params, DataOutputStream out) throws IOException {
		for (Map.Entry<String, String> e : params.entrySet()) {
			// writeBytes keeps only the low byte of each char, so it is used only for pure ASCII
			// pieces; names, values and file names go through getBytes("UTF-8") so Chinese text is
			// not mangled.
			out.writeBytes("--" + BOUNDARY + LINE_END);
			out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + LINE_END).getBytes("UTF-8"));
			out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END);
			out.writeBytes(LINE_END);
			// A null value is sent as an empty field rather than the text "null".
			out.write((e.getValue() == null ? "" : e.getValue()).getBytes("UTF-8"));
			out.writeBytes(LINE_END);
		}
	}

	public static void writeFileParams(Map<String, File> params, DataOutputStream out) throws IOException {
		for (Map.Entry<String, File> e : params.entrySet()) {
			File file = e.getValue();
			// The type is guessed from the file extension, for example "a.jpg" gives image/jpeg;
			// an unknown extension falls back to application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			out.writeBytes("--" + BOUNDARY + LINE_END);
			out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
			out.writeBytes("Content-Type: " + (type != null ? type : "application/octet-stream") + LINE_END);
			out.writeBytes(LINE_END);
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// This CRLF ends the file content so the next delimiter starts on its own line.
			out.writeBytes(LINE_END);
		}
	}

	/** Writes the closing boundary. */
	public static void paramsEnd(DataOutputStream out) throws IOException {
		// The closing delimiter adds a trailing "--"; a server ignores any part written after it.
		out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
		out.flush();
	}

	/** Reads the whole stream as UTF-8 text. */
	public static String readString(InputStream in) throws IOException {
		// Bytes are collected first and decoded once at the end, so a multi-byte character split
		// across two reads stays intact.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		// The stream is closed here, so callers must not read from it again.
		in.close();
		return bytes.toString("UTF-8");
	}
}
