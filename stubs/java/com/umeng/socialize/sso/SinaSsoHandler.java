// Stand-in for the share SDK's SinaSsoHandler: single sign-on through the Sina Weibo app.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
