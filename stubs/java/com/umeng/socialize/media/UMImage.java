// Stand-in for the share SDK's UMImage: the picture sent with a share, an address or a drawable.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String url;
	private final int resId;

	public UMImage(Context context, String url) {
		this.url = url;
		this.resId = 0;
	}

	public UMImage(Context context, int resId) {
		this.url = null;
		this.resId = resId;
	}

	/** The image's address, or "res:" and the drawable's id. */
	@Override
	public String toString() {
		return url != null ? url : "res:" + resId;
	}
}
