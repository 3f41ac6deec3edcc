/*
 * Gathers stateless static helpers for density conversion, JSON arrays, email checks, view sizing,
 * gallery paths and bitmap encoding.
 */
package com.garritia.qqxhb.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class MainUtils {
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds a positive value to the nearest whole number: 3dp
		// at a density of 1.5 gives 4.5 + 0.5 = 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// At a density of 1.5, 5px gives 3.33 + 0.5, which truncates to 3dp.
		return (int) (pxValue / scale + 0.5f);
	}

	public static String[] jsonToArray(JSONArray jsonArray) throws JSONException {
		// The result has the same length and order as the JSON array.
		String[] array = new String[jsonArray.length()];
		for (int i = 0; i < array.length; i++) {
			array[i] = jsonArray.getString(i);
		}
		return array;
	}

	public static boolean checkEmail(String email) {
		// A null email is rejected before the matcher is reached.
		return email != null && EMAIL.matcher(email).matches();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Gives the view this size in pixels.
	 */
	public static void setView(int width, int height, ImageView imageView) {
		// The view must already have layout params, for example from inflation into a parent, or
		// getLayoutParams gives null.
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = width;
		params.height = height;
		imageView.setLayoutParams(params);
	}

	/**
	 * The height that keeps the bitmap's aspect ratio at the given width.
	 */
	public static int getInt(int bitmapWidth, int bitmapHeight, int width) {
		// A 400x300 bitmap at width 200 gives 200 * 300 / 400 = 150, rounded down by integer
		// division. A bitmapWidth of 0 throws ArithmeticException.
		return width * bitmapHeight / bitmapWidth;
	}

	/**
	 * The file path of a gallery content:// URI, or null when it cannot be read.
	 */
	public static String getPath(Context context, Uri uri) {
		String path = null;
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection,
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Only the first row is read. A missing DATA column makes
					// getColumnIndexOrThrow throw, which the catch turns into a null result.
					path = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * A mutable bitmap, since callers resize it in place, or null when the file cannot be decoded.
	 */
	public static Bitmap pathToBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The bitmap as JPEG, in Base64 without line breaks.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A quality of 100 means the least JPEG compression, and PNG transparency is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// NO_WRAP keeps the whole string on one line.
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}
}
