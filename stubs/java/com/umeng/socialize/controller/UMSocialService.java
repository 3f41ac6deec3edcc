// Stand-in for the share SDK's UMSocialService: the share board and sign-in through QQ, Sina Weibo
// and Tencent Weibo. Nothing is posted anywhere: openShare keeps what would be shared. The
// sign-in service is not rebuilt: it knows only the accounts a test or a run gives it through
// setAccount, and none by default.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UMSocialService {

	/** uid and screen name of the account each platform signs in, shared by every service. */
	private static final Map<SHARE_MEDIA, String[]> accounts = new EnumMap<SHARE_MEDIA, String[]>(SHARE_MEDIA.class);
	/** Platforms this device holds a sign-in for. */
	private static final Set<SHARE_MEDIA> verified = EnumSet.noneOf(SHARE_MEDIA.class);

	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> shareMedia = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private final Map<SHARE_MEDIA, String> appWebSites = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);
	private List<BaseShareContent> lastShare = null;

	UMSocialService() {
	}

	/**
	 * The account the platform signs in as; a null uid removes it and its sign-in on this device.
	 */
	public static void setAccount(SHARE_MEDIA platform, String uid, String screenName) {
		if (uid == null) {
			accounts.remove(platform);
			verified.remove(platform);
		} else {
			accounts.put(platform, new String[] { uid, screenName });
		}
	}

	public static boolean isVerified(SHARE_MEDIA platform) {
		return verified.contains(platform);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** The content for its platform, replacing what was set for that platform before. */
	public void setShareMedia(BaseShareContent content) {
		shareMedia.put(content.getTargetPlatform(), content);
	}

	public void setAppWebSite(SHARE_MEDIA platform, String url) {
		appWebSites.put(platform, url);
	}

	/** Opens the share board: keeps the content of each platform on it, in the board's order. */
	public void openShare(Activity activity, boolean directShare) {
		List<BaseShareContent> board = new ArrayList<BaseShareContent>();
		for (SHARE_MEDIA platform : config.getPlatforms()) {
			if (shareMedia.containsKey(platform)) {
				board.add(shareMedia.get(platform));
			}
		}
		lastShare = board;
	}

	/** What the last openShare would have shared, or null when the board was never opened. */
	public List<BaseShareContent> getLastShare() {
		return lastShare;
	}

	/**
	 * Calls onStart and then onComplete or onError at once on the caller's thread, and never
	 * onCancel. The SDK opens the platform's sign-in and reports back later.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		String[] account = accounts.get(platform);
		if (account == null) {
			listener.onError(new SocializeException("no account for " + platform), platform);
			return;
		}
		verified.add(platform);
		Bundle value = new Bundle();
		value.putString("uid", account[0]);
		listener.onComplete(value, platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> info = new HashMap<String, Object>();
		String[] account = verified.contains(platform) ? accounts.get(platform) : null;
		if (account == null) {
			listener.onComplete(401, info);
			return;
		}
		info.put("uid", account[0]);
		info.put("screen_name", account[1]);
		listener.onComplete(200, info);
	}

	/** Forgets the sign-in; callers pass no listener, so none is told. */
	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		verified.remove(platform);
	}
}
