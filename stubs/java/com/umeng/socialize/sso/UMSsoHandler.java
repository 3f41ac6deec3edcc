// Stand-in for the share SDK's UMSsoHandler: single sign-on through a platform's own app. The
// stand-in opens no such app, so there is never a result to hand back.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
