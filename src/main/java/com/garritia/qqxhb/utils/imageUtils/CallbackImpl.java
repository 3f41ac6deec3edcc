/*
 * Receives a loaded bitmap from AsyncImageLoader and shows it in the held ImageView, resizing the
 * view first when a target width was given.
 */
package com.garritia.qqxhb.utils.imageUtils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.garritia.qqxhb.utils.MainUtils;

public class CallbackImpl implements AsyncImageLoader.ImageCallback {
	private ImageView imageView;
	private int width;

	public CallbackImpl(ImageView imageView) {
		this.imageView = imageView;
	}
	public CallbackImpl(ImageView imageView,int width) {
		this.imageView = imageView;
		this.width = width ;
	}

	@Override
	public void imageLoaded(Bitmap bitmap) {

		// 取图
		if (bitmap != null) {
			// Width stays 0 with the one-argument constructor, so the view keeps its size; a null
			// bitmap is still set, which clears the image.
			if (width != 0) {
				MainUtils.setView(width, MainUtils.getInt(bitmap.getWidth(),
						bitmap.getHeight(), width), imageView);
			}
		}
		imageView.setImageBitmap(bitmap);

	}

}
