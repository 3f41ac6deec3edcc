// Stand-in for the share SDK's SocializeConfig: which platforms the share board offers. The
// stand-in opens no other app, so the single sign-on handlers and the WeChat/QQ app links are
// taken but not kept.
package com.umeng.socialize.bean;

import android.app.Activity;

import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

	private List<SHARE_MEDIA> platforms = Arrays.asList(SHARE_MEDIA.values());
	private boolean shareSms = false;

	/** No sign-in screen is ever started, so no request code belongs to a handler. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		// Always null, where the SDK's config hands back the handler registered for that request
		// code.
		return null;
	}

	public void setSsoHandler(UMSsoHandler handler) {
	}

	public void setTencentWBSsoHandler(TencentWBSsoHandler handler) {
	}

	public void supportWXPlatform(Activity activity, String appId, String url) {
	}

	public void supportWXCirclePlatform(Activity activity, String appId, String url) {
	}

	public void supportQQPlatform(Activity activity, String url) {
	}

	public void setShareSms(boolean shareSms) {
		this.shareSms = shareSms;
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = Arrays.asList(platforms);
	}

	/** The platforms on the share board, in order; SMS last if only setShareSms put it there. */
	public List<SHARE_MEDIA> getPlatforms() {
		if (!shareSms || platforms.contains(SHARE_MEDIA.SMS)) {
			return platforms;
		}
		List<SHARE_MEDIA> board = new ArrayList<SHARE_MEDIA>(platforms);
		board.add(SHARE_MEDIA.SMS);
		return board;
	}
}
