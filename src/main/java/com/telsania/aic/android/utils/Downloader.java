/*
 * Downloads a URL into a FileCache file and returns either that File or a downsampled Bitmap. Both
 * methods map the caller's key to the same cached path, so a file already on disk is reused with
 * no network call. Bytes flow through Utils.CopyStream, and caught failures are logged to
 * Crashlytics and end in a null return.
 */
package com.telsania.aic.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.URLUtil;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Downloader {

	private static String TAG = "Downloader";
	FileCache fileCache;
	Context context;
	private static int IMAGE_DOWNLOAD_TIMEOUT_MILIS = 600000;

	public Downloader(Context context) {
		this.context = context;
		fileCache = new FileCache(this.context);
	}

	public Bitmap getBitmapFromURL(String key, String link, int width, int height) {

		// Example: key "42" gives "42.png", which getFile names by that string's hashCode plus
		// ".png".
		File f = fileCache.getFile(key+".png");
		try {
			if (!f.exists()) {
				URL url = new URL(link);
				String filename = url.getFile();
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();

				FileOutputStream fOut = new FileOutputStream(f);
				Utils.CopyStream(input, fOut);
				Log.i("cache", "Image downloaded to cache" + f.getAbsolutePath());
				input.close();
				fOut.close();
				connection.disconnect();
			}

			// Decodes cached and fresh files alike; width and height choose the downsampling in
			// decodeFile.
			return new Utils().decodeFile(f, width, height);

		} catch (IOException e) {
			// Drops the partial file so the next call downloads again instead of treating it as
			// cached.
			f.delete();
			Crashlytics.logException(e);
			e.printStackTrace();

		}

		return null;
	}

	public File downloadFromURL(String key, String link, int width, int height) {
		File f = fileCache.getFile(key+".png");

		try {

			if (!f.exists()) {

				Log.d("downloadFromURL", link);
				// The file is created before connecting, so a failed connect leaves an empty file
				// that the IOException branch deletes.
				OutputStream fOut = new FileOutputStream(f);
				URL url = new URL(link);


				if (URLUtil.isHttpsUrl(link)) {
					HttpsURLConnection connection = (HttpsURLConnection) url
							.openConnection();
					connection.connect();
					
					InputStream inputStream = connection.getInputStream();
					
					Utils.CopyStream(inputStream, fOut);
					fOut.flush();
					fOut.close();

					connection.disconnect();

				} else {
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.connect();
					Utils.CopyStream(connection.getInputStream(), fOut);
					fOut.flush();
					fOut.close();
					
					connection.disconnect();
					
				}

			}
			return fileCache.getFile(key+".png");

		} catch (AmazonS3Exception e) {
			Log.e(TAG, "downloadFromURL AmazonS3Exception", e);
			Crashlytics.logException(e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "downloadFromURL IOException", e);
			f.delete();
			Crashlytics.logException(e);
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(TAG, "downloadFromURL Exception", e);
			Crashlytics.logException(e);
			e.printStackTrace();
		}

		return null;
	}

}
