// Stand-in for the share SDK's TencentWBSsoHandler: single sign-on through the Tencent Weibo app.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
