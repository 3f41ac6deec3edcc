// Stand-in for the share SDK's DoubanShareContent: what is posted to Douban.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class DoubanShareContent extends BaseShareContent {

	public DoubanShareContent() {
		super(SHARE_MEDIA.DOUBAN);
	}
}
