// Stand-in for the share SDK's SmsShareContent: what is posted to a text message.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SmsShareContent extends BaseShareContent {

	public SmsShareContent() {
		super(SHARE_MEDIA.SMS);
	}
}
