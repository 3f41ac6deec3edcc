/*
 * Callback that hands back a downloaded bitmap with its tag and target ImageView.
 */
package com.galveren.utils.viewimges;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {
	public void onDownloadSucc(Bitmap bitmap, String tag, ImageView v);
}
