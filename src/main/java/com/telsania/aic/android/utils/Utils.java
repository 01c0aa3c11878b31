/*
 * Stream copying, file-extension helpers and a bitmap decoder that shrinks large images while
 * loading. The getExtension overloads return a lowercase suffix, with ".json" as the default.
 * decodeFile reads an image twice, first for its size and then at a power-of-two sample size.
 */
package com.telsania.aic.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class Utils {

	/**
	 * Reads 1 KB at a time until read returns -1. Neither stream is closed, so the caller owns
	 * both, and any exception is rethrown as an IOException.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			while (true) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			throw new IOException(ex);
		}
	}

	public static String getExtension(URL url) {
		String filename = url.getPath();
		String extension = ".json";
		int lastDot = filename.lastIndexOf('.');
		// The dot must come after the first character of the last segment and must not end the
		// path: "/img/a.PNG" gives ".png", while "/img/.cfg" gives ".json".
		if (lastDot > filename.lastIndexOf('/') + 1 && lastDot < filename.length() - 1) {
			extension = filename.substring(lastDot).toLowerCase(Locale.US);
		}
		return extension;
	}

	public static String getExtension(String url) {

		URL uurl;
		try {
			uurl = new URL(url);
			return getExtension(uurl);
		} catch (MalformedURLException e) {
			// Text without a protocol, such as "42.png", lands here and is checked as a whole,
			// ignoring slashes.
			String filename = url;
			String extension = ".json";
			int lastDot = filename.lastIndexOf('.');
			if (lastDot > 0 && lastDot < filename.length() - 1) {
				extension = filename.substring(lastDot).toLowerCase(Locale.US);
			}
			return extension;

		}

	}

	public static String getExtension(File file) {
		String filename = file.getName();
		String extension = ".json";
		int lastDot = filename.lastIndexOf('.');
		if (lastDot > 0 && lastDot < filename.length() - 1) {
			extension = filename.substring(lastDot).toLowerCase(Locale.US);
		}
		return extension;
	}

	public Bitmap decodeFile(File f, int reqWidth, int reqHeigh) {

		try {
			Log.i("trace", "b");
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			// decode bitmap size
			FileInputStream fis = new FileInputStream(f);

			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			Log.i("trace", "c");

			int originalWidth = o.outWidth;
			int originalHeight = o.outHeight;

			int scale = 1;
			while (true) {
				// Example: 2000x1500 requested at 400x300 halves to 1000x750 and then 500x375,
				// then stops, so the scale is 4.
				if ((originalWidth / 2) >= reqWidth && (originalHeight / 2) >= reqHeigh) {
					originalWidth /= 2;
					originalHeight /= 2;
					scale *= 2;
				} else {
					break;
				}
			}

			// decode bitmap with inSampleSize set
			Log.i("trace", "d");
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// A fresh stream is needed because the bounds pass consumed the first one.
			fis = new FileInputStream(f);
			Bitmap b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
			Log.i("trace", "e");
			return b;

		} catch (FileNotFoundException e) {
			Log.i("trace", "e1");
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("trace", "e2");
			e.printStackTrace();
		} catch (Exception ex) {
			Log.i("trace", "e3");
			ex.printStackTrace();
		}
		Log.i("trace", "end");

		return null;
	}

	public static void removeElt(String[] a, int pos) {
		// Shifts the later elements left while the length stays the same, so [a,b,c,d] at pos 1
		// becomes [a,c,d,d].
		System.arraycopy(a, pos + 1, a, pos, a.length - pos - 1);
	}

}
