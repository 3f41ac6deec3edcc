/*
 * Loads, scales and caches bitmaps for image views. setImageDrawable asks AsyncImageLoader for the
 * bitmap and shows any bitmap returned directly, while CallbackImpl handles the imageLoaded
 * callback. saveSDImage, getSDImage and delImage share one cache folder, BaseConstant.FILE_PATH +
 * "/cache/". The welcome image uses a fixed name there, and other images use the MD5 of the URL's
 * last path segment, so all three must build the name the same way. saveSDImage picks the fixed
 * name by SAVE_IMAGE_TYPE_WELCOME, while the reader and deleter use SHOW_IMAGE_TYPE_WELCOME.
 */
package com.garritia.qqxhb.utils.imageUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.StatFs;
import android.widget.ImageView;

import com.garritia.qqxhb.core.base.BaseConstant;
import com.garritia.qqxhb.utils.MainUtils;
import com.garritia.qqxhb.utils.Md5Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ImageUtils {
	public static void setImageDrawable(ImageView imageView, String url) {
		try {
			CallbackImpl callback = new CallbackImpl(imageView);
			Bitmap bitmap = new AsyncImageLoader().loadDrawable(url, callback);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public static void setImageDrawable(ImageView imageView, String url,
			int width) {
		// Caps the requested width at BaseConstant.BITMAP_MAX_WIDTH, and that capped value goes to
		// both the callback and the view sizing below.
		width = width > BaseConstant.BITMAP_MAX_WIDTH ? BaseConstant.BITMAP_MAX_WIDTH : width;
		try {
			CallbackImpl callback = new CallbackImpl(imageView, width);
			Bitmap bitmap = new AsyncImageLoader().loadDrawable(url, callback);
			// A bitmap returned directly is shown and the view is sized here, with the same width
			// and height calculation the callback uses.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				MainUtils.setView(width, MainUtils.getInt(bitmap.getWidth(),
						bitmap.getHeight(), width), imageView);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	// 图片按比例大小压缩方法（根据Bitmap图片压缩）
	public static Bitmap resizeImage(Bitmap bitmap, int newWidth, int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// The two scales are independent, so the aspect ratio changes unless newWidth/newHeight matches the
		// source. For example, 200x100 to 100x100 gives scales of 0.5 and 1.0.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// Passing true for the filter smooths pixels during scaling.
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
				height, matrix, true);

		return resizedBitmap;
	}

	/**
	 * Decodes at half width and half height, so an 800x600 image comes back as 400x300; any
	 * failure, such as a bad URL or an undecodable stream, yields null.
	 */
	public static Bitmap loadImageFromUrl(String url) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 2; // width，hight设为原来的二分之一
			InputStream in = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (Exception e) {

		}
		return bitmap;
	}

	public static void saveSDImage(Bitmap bitmap, String url, int type) {
		try {
			long freeSize = getSDCardFreeSize();
			// Estimates the uncompressed size as row bytes times height, for example 400 row bytes
			// times 50 rows gives 20000 bytes, and skips writing when that exceeds free space,
			// which is 0 when storage is not mounted.
			long imaByte = bitmap.getRowBytes() * bitmap.getHeight();
			if (imaByte > freeSize) {
				return;
			}
			BufferedOutputStream bos = null;
			File file = null;
			String fileName = "";
			// URLs that share the text after their last slash map to the same cache file.
			if (type == BaseConstant.SAVE_IMAGE_TYPE_WELCOME)
				fileName = BaseConstant.WELCOME_IMAGE_NAME;
			else
				fileName = Md5Util
						.md5(url.substring(url.lastIndexOf("/") + 1, url.length()));
			file = new File(BaseConstant.FILE_PATH + "/cache/" + fileName);
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			// The folders are created one level at a time with mkdir, so the parent of FILE_PATH
			// must already exist.
			if (sdCardExist) {
				File maiduo = new File(BaseConstant.FILE_PATH);
				File cache = new File(BaseConstant.FILE_PATH + "/cache");
				if (!maiduo.exists()) {
					maiduo.mkdir();
				}
				if (!cache.exists()) {
					cache.mkdir();
				}
				if (!file.exists()) {
					file.createNewFile();
				}
			}
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static long getSDCardFreeSize() {
		long res = 0;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File sdFile = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(sdFile.getPath());
			// Free bytes are available blocks times block size, for example 1000 blocks of 4096
			// bytes gives 4096000.
			long blockSize = statfs.getBlockSize();
			long avaible = statfs.getAvailableBlocks();
			res = avaible * blockSize;
		}
		return res;
	}

	public static Bitmap getSDImage(String url, int type) {
		Bitmap bitmap = null;
		StringBuffer imageSDCardPath = new StringBuffer(BaseConstant.FILE_PATH
				+ "/cache/");
		if (type == BaseConstant.SHOW_IMAGE_TYPE_WELCOME) {
			imageSDCardPath.append(BaseConstant.WELCOME_IMAGE_NAME);
		} else {
			imageSDCardPath.append(Md5Util.md5(url.substring(
					url.lastIndexOf("/") + 1, url.length())));
		}
		File file = new File(imageSDCardPath.toString());
		// Returns null when no cached file exists or when decoding fails.
		if (file.exists()) {
			bitmap = BitmapFactory
					.decodeFile(imageSDCardPath.toString(), null);
		}
		return bitmap;
	}

	public static void delImage(String url, int type) {
		// A null url for a non-welcome type throws on substring, and that exception is caught here
		// without effect.
		try {
			String imageSDCardPath = BaseConstant.FILE_PATH + "/cache/";
			if (type == BaseConstant.SHOW_IMAGE_TYPE_WELCOME) {
				imageSDCardPath = imageSDCardPath + BaseConstant.WELCOME_IMAGE_NAME;
			} else {
				imageSDCardPath = imageSDCardPath
						+ Md5Util.md5(url.substring(url.lastIndexOf("/") + 1,
								url.length()));
			}
			File file = new File(imageSDCardPath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
		}
	}
	
	
}
