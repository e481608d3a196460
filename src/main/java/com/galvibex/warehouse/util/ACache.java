/*
 * Keeps strings on disk in an ACache folder under the app's cache directory, one file per key,
 * named after the key's hashCode. put overwrites that file with the value's UTF-8 bytes.
 * getAsString reads the whole file back, and returns null when the file is absent or an I/O error
 * is caught.
 */
package com.galvibex.warehouse.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A small cache of strings, one file per key in the app's cache folder, kept until it is
 * overwritten. A key may be any text, e.g. a URL followed by the request's JSON.
 */
public class ACache {
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		// Creates the folder up front so put can open files in it; a folder that already exists is
		// left as it is.
		dir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	private File file(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}

	/** Stores value under key. */
	public void put(String key, String value) {
		try (OutputStream out = new FileOutputStream(file(key))) {
			out.write(value.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The value stored under key, or null when there is none. */
	public String getAsString(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			// Loops because one read may return fewer bytes than asked. It stops once the array,
			// sized from the file length, is full.
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
			return new String(data, StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
