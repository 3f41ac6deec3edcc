/*
 * Shows an image from a URL, reading it from a file in cacheDir or downloading it and saving it
 * there. imageDownload starts a worker thread per call, and downloadImage runs on that thread. The
 * callback runs only when a bitmap is obtained, so a failed download produces no call at all. The
 * ImageView is never touched here and is only handed on to the callback.
 */
package com.galveren.utils.viewimges;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.garritia.qqxhb.utils.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ImageDownloader {
	/**
	 * Reads the image from cacheDir, or downloads it and saves it there, on a worker thread. On
	 * success the callback gets the bitmap, with url as its tag, on the UI thread.
	 */
	public void imageDownload(final String url, final ImageView imageView,
			final String cacheDir, final Activity activity,
			final OnImageDownload download) {
		new Thread() {
			@Override
			public void run() {
				// Because the file name is the MD5 hex of the URL, any URL gives a valid
				// 32-character name and the same URL always maps to the same file.
				File file = new File(cacheDir, Md5Util.md5(url));
				// decodeFile gives null both when the file is missing and when it cannot be
				// decoded, and either case leads to a download.
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap == null) {
					bitmap = downloadImage(url, file);
				}
				if (bitmap != null) {
					// The anonymous Runnable below can only capture a final variable.
					final Bitmap result = bitmap;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							download.onDownloadSucc(result, url, imageView);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Returns null when the download fails. A failed save only leaves the image uncached.
	 */
	private static Bitmap downloadImage(String url, File file) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole body is kept in memory so that the same bytes can be both decoded and
			// written to the cache file.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			byte[] data = out.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Only data that decodes is saved, so a bad response is never cached and is fetched
			// again next time.
			if (bitmap != null) {
				try {
					// The boolean from mkdirs is ignored; if the directory is missing,
					// FileOutputStream throws and the catch below skips the save.
					file.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(data);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
