// Stand-in for the QR scanner's CaptureActivity: the camera is not rebuilt, so the camera's view
// is the image file SCAN_IMAGE under external storage. The QR code in it is decoded with zxing;
// the activity finishes with RESULT_OK and the text as extra "scan_result", or RESULT_CANCELED
// when the file holds no readable QR code.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

	/** The camera's view, relative to external storage. */
	public static final String SCAN_IMAGE = "qqxhb/scan.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = decode(new File(Environment.getExternalStorageDirectory(), SCAN_IMAGE));
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent intent = new Intent();
			intent.putExtra("scan_result", text);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * Only QR codes are read, with TRY_HARDER set. zxing's own CaptureActivity decodes every
	 * barcode format its intent or settings allow, and keeps scanning the camera preview until one
	 * is found.
	 */
	private String decode(File image) {
		Bitmap bitmap = null;
		// A stream, not decodeFile: under Robolectric's native graphics mode decodeFile's close
		// needs java.io opened to it on the JVM.
		try {
			InputStream in = new FileInputStream(image);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints)
					.getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
