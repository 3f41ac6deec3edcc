// Stand-in for the share SDK's QZoneSsoHandler: single sign-on through the QQ app, for QZone.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity) {
	}
}
