/*
 * Stores strings on disk, one file per key, in an ACache folder under the app cache directory.
 * Each file is named by the key's MD5 hex digest and holds an expiry time in milliseconds, a
 * newline, then the value; -1 marks a value with no lifetime. get hands out one shared instance
 * per directory path, and reads and writes synchronize on that instance.
 */
package com.ixmevio.com179.activity.finalbean;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 磁盘字符串缓存: one file per key under the app's cache directory ("ACache"). A value put with a
 * lifetime in seconds is no longer returned, and its file is removed, once that time has passed.
 */
public class ACache {

	private static final String DIR_NAME = "ACache";
	private static final String CHARSET = "UTF-8";
	/**
	 * Keyed by absolute directory path, so every get call with the same cache directory returns
	 * the same object and shares its lock.
	 */
	private static final Map<String, ACache> instances = new HashMap<String, ACache>();

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static synchronized ACache get(Context context) {
		File dir = new File(context.getCacheDir(), DIR_NAME);
		ACache cache = instances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			instances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	public void put(String key, String value) {
		write(key, -1, value);
	}

	/** saveTime: how many seconds the value stays valid. */
	public void put(String key, String value, int saveTime) {
		// Example: saveTime 60 at time T stores T + 60000; the long factor keeps a large saveTime
		// from overflowing int.
		write(key, System.currentTimeMillis() + saveTime * 1000L, value);
	}

	/** The value stored under key, or null when there is none or it has expired. */
	public synchronized String getAsString(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		String text;
		try {
			text = new String(readAll(file), CHARSET);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		int newline = text.indexOf('\n');
		// A file without a newline is not in the write format, so it counts as absent.
		if (newline < 0) {
			return null;
		}
		long expiry;
		try {
			expiry = Long.parseLong(text.substring(0, newline));
		} catch (NumberFormatException e) {
			return null;
		}
		// A negative expiry, such as the -1 stored by put without a lifetime, never expires; an
		// expired file is deleted by the read that finds it.
		if (expiry >= 0 && System.currentTimeMillis() > expiry) {
			file.delete();
			return null;
		}
		return text.substring(newline + 1);
	}

	private synchronized void write(String key, long expiry, String value) {
		// The directory is created before the first write; write failures are only printed, so put
		// never throws IOException.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file(key));
			// A null value is stored as empty, so it reads back as an empty string, not null.
			out.write((expiry + "\n" + (value == null ? "" : value)).getBytes(CHARSET));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private File file(String key) {
		return new File(cacheDir, md5(key));
	}

	private static byte[] readAll(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The buffer is sized by the file length and filled in a loop because one read call
			// may return fewer bytes.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			return data;
		} finally {
			in.close();
		}
	}

	private static String md5(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(CHARSET));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two lowercase hex digits, giving a 32-character file name.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable, the file is named by the key's decimal hashCode
			// instead.
			return String.valueOf(key.hashCode());
		}
	}
}
