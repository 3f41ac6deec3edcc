// Stand-in for the share SDK's OauthHelper: whether the device holds a sign-in for a platform.
package com.umeng.socialize.db;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

public class OauthHelper {

	public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		// Sign-ins here live only in memory, so none outlives the process, unlike the SDK's stored
		// tokens.
		return UMSocialService.isVerified(platform);
	}
}
