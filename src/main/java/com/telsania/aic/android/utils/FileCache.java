package com.telsania.aic.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Maps names to files in a single app storage directory chosen at construction.
 */
public class FileCache {

	private File filesDir;
	Context context;

	public FileCache(Context context) {
		this.context = context;
		if (context != null) {
			// app-specific external files dir
			filesDir = context.getExternalFilesDir(null);
			if (filesDir == null) {
				// external storage unavailable: app-specific internal files dir
				filesDir = context.getFilesDir();
			}
			if (!filesDir.exists()) {
				filesDir.mkdirs();
			}

		} else {
			// no context: fall back to a folder on external storage
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				filesDir = new File(Environment.getExternalStorageDirectory(), "IPC");
			}
		}

	}

	/**
	 * The name is hashCode plus extension: "a.png" becomes 91063068.png. Hashes can be negative,
	 * and different names can share one.
	 */
	public File getFile(String url) {
		String filename = String.valueOf(url.hashCode());
		String extension = Utils.getExtension(url);
		filename += extension;
		File f = new File(filesDir, filename);
		return f;
	}

	/**
	 * Writes to internal storage, not filesDir. The name is the hashCode with no extension, and
	 * the method needs a non-null context. Returns null on failure.
	 */
	public File saveFile(String filename, String content) {
		File file = null;
		filename = String.valueOf(filename.hashCode());
		try {

			file = new File(context.getFilesDir(), filename);

			FileOutputStream outputStream;
			outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			outputStream.write(content.getBytes());
			outputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}

	/**
	 * Deletes direct children only; a subdirectory that still has contents stays.
	 */
	public void clear() {
		File[] files = filesDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}

	// Checks if external storage is available for read and write
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	// Checks if external storage is available to at least read
	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

}
