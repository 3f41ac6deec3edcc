// Stand-in for the share SDK's RenrenShareContent: what is posted to Renren.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class RenrenShareContent extends BaseShareContent {

	public RenrenShareContent() {
		super(SHARE_MEDIA.RENREN);
	}
}
