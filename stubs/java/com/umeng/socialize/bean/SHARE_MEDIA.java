// Stand-in for the share SDK's SHARE_MEDIA: the platforms the app shares to or signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Nine platforms only, fewer than the SDK's enum.
	 */
	SINA, QQ, TENCENT, QZONE, WEIXIN, WEIXIN_CIRCLE, RENREN, DOUBAN, SMS
}
