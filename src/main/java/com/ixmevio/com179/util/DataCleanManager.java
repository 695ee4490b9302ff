/*
 * Measures and empties the app's internal cache directory and, when external storage is mounted,
 * the external one too. Sizes are summed by a recursive walk and formatted in steps of 1024;
 * clearing deletes everything below each directory but keeps the directories themselves.
 */
package com.ixmevio.com179.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 缓存: the size of the app's cache directories (internal and external) and clearing them.
 */
public class DataCleanManager {

	/** The total size as text, such as "0.0KB", "12.5KB" or "3.2MB". */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// The external directory counts only while the storage is mounted; an unmounted card
			// adds nothing.
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	/**
	 * A null or missing file counts as 0, a plain file as its length, and a directory as the sum
	 * of its children.
	 */
	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/** Deletes everything inside dir, keeping dir itself. */
	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// Children go first because File.delete fails on a directory that still has
					// contents.
					deleteContents(child);
				}
				child.delete();
			}
		}
	}

	/**
	 * For example, 1536 bytes gives "1.5KB", and 5242880 bytes is 5120 KB, which gives "5.0MB".
	 */
	private static String getFormatSize(long size) {
		double kb = size / 1024.0;
		if (kb < 1024) {
			return String.format(Locale.US, "%.1fKB", kb);
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return String.format(Locale.US, "%.1fMB", mb);
		}
		return String.format(Locale.US, "%.1fGB", mb / 1024);
	}
}
