/*
 * Fetches a bitmap through ImageUtils on a new thread per call and hands the result to a callback
 * on the main thread.
 */
package com.garritia.qqxhb.utils.imageUtils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class AsyncImageLoader {
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whatever thread calls
	 * loadDrawable.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Downloads on a worker thread and returns null at once. The callback gets the bitmap, or
	 * null when the download fails, on the UI thread.
	 */
	public Bitmap loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		new Thread() {
			@Override
			public void run() {
				final Bitmap result = ImageUtils.loadImageFromUrl(imageUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallback.imageLoaded(result);
					}
				});
			}
		}.start();
		// The bitmap is always delivered through the callback, never through this return value.
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap);
	}
}
