/*
 * Shows one praise item's web page, builds a share of it for several platforms through the Umeng
 * social SDK, and lets the user send a like tied to the device identifier. onCreate runs a fixed
 * sequence. It binds views, attaches listeners, reads intent extras into fields, starts a
 * background geocoding lookup, reads the stored user id, and builds the share content from the
 * fields loadData filled. Network work runs on plain threads, and the like reply returns to the UI
 * thread through a Handler as a Bundle marked type 2. The back button and the back key both finish
 * with result code 1.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.db.OauthHelper;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.DoubanShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;
import com.garritia.qqxhb.core.http.LoadUrl;
import com.garritia.qqxhb.utils.UrlCheckUtil;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 这是爱心的具体内容。
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class ShowMyPointsOfPraiseActivity extends BaseActivity{

	private ImageView back;
	public SharedPreferences userInfoPreferences = null;
	private LinearLayout show_ta_needs_help_infoLayout;
	private LinearLayout shareLayout;
	public TextView prause_text;
	private WebView show_ta_needs_help_info_web;

	private String userId;
	public String IMEI;
	// Replaced with province plus city only after a successful geocoding reply; otherwise it keeps
	// this initial value.
	private String address = "未知";
	// Single share controller: loadShare registers content and SSO handlers on it,
	// onActivityResult routes SSO callbacks through its config, and the share area opens its
	// panel.
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	private String praise_id;
	private String title;
	private String content;
	private String image;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_my_points_of_praise_info);
		init();
		loadListener();
		// Order matters here: loadShare reads praise_id, title, content and image, which loadData
		// sets, and getUserInfo later replaces the userId loadData took from the intent.
		loadData();
		location();
		getUserInfo();
		loadShare();
		initAppStart();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	 	/** SSO授权回调 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		// Request codes with no registered SSO handler are not forwarded.
		if(ssoHandler != null){
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void init() {
		show_ta_needs_help_info_web = (WebView) findViewById(R.id.show_ta_needs_help_info_web);
		back = (ImageView) findViewById(R.id.back);
		show_ta_needs_help_infoLayout = (LinearLayout) findViewById(R.id.show_ta_needs_help_infoLayout);
		shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
		prause_text = (TextView) findViewById(R.id.prause_text);
	}

	private void loadData() {
		Intent intent = getIntent();
		userId = getIntent().getStringExtra("userId");
		praise_id = intent.getStringExtra("praise_id");
		String praise_uploadfile = intent.getStringExtra("praise_uploadfile");
		title = intent.getStringExtra("praise_info");
		// content equals title, so the share text built in loadShare holds the title twice, e.g.
		// title T gives "T\r\nT".
		content = title;
		// Remote image for every share content except SMS, which uses a bundled drawable instead.
		image="http://images.example/pic/"+praise_uploadfile;
		// Built from the same praise_id as the page link in loadShare, so the viewed page and the
		// shared page match.
		URL url = UrlCheckUtil.checkUrl("http://app-server.example/api/commonwealZT_view.php?ID="+praise_id);
		// A page that fails the check is not loaded.
		if (url != null) {
			show_ta_needs_help_info_web.loadUrl(url.toString());
		}
		//获取手机唯一标识
		TelephonyManager tm = (TelephonyManager) this  
		        .getSystemService(Context.TELEPHONY_SERVICE);  
		 // Kept in a field and sent as phonestr when the user submits a like.
		 IMEI = tm.getDeviceId();
		
	}
	
	// Runs geocoding on a new thread so the request stays off the UI thread; address is written
	// from that thread.
	public void location() {
		LocationAdress locationAdress = new LocationAdress();
		new Thread(locationAdress).start();
	}
	
	private void getLocationAdress() {
		Location location = getLocation();
		// A null location, or any network or JSON error, lands in the empty catch and leaves
		// address unchanged.
		try {
			String baiduAddress = "http://api.map.baidu.com/geocoder?output=json&" +
					"location="+location.getLatitude()+","+location.getLongitude()+"&key=YOUR_BAIDU_MAP_KEY";
			JSONObject jsonObject = new JSONObject(LoadUrl.loadUrl(baiduAddress));
			// Only a status of "OK" updates address, e.g. province P and city C give "PC" with no
			// separator.
			if("OK".equals(jsonObject.getString("status"))) {
				JSONObject result = jsonObject.getJSONObject("result").getJSONObject("addressComponent");
				address = result.getString("province")+result.getString("city");
			}
		} catch(Exception e) {}
	}
	
	private void getUserInfo() {
		// Preferences are fetched once and cached in the field.
		if(userInfoPreferences == null)
		{
			userInfoPreferences = getSharedPreferences();
		}
		// Stored id becomes text, e.g. 42 gives "42"; with no stored id this yields "0".
		userId = userInfoPreferences.getInt("id",0)+"";
	}
	
	// Builds the page link and share text once, sets SSO handlers and WeChat and QQ support, then
	// registers one content object per platform on mController. Sina, QZone, QQ and Douban use the
	// fixed share title, both WeChat contents use the item title, and Renren sets none.
	private void loadShare() {
		String pageUrl = "http://app-server.example/api/commonwealZT_view.php?ID="+praise_id;
		String shareContent = title +"\r\n"+content;
	    // The Sina SSO handler is registered only while no Sina authorization is stored.
	    if(!OauthHelper.isAuthenticated(this,SHARE_MEDIA.SINA)) {
	    	/** 配置SSO */
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
	    }
	    //设置微信平台
	    mController.getConfig().supportWXPlatform(this, "YOUR_WEIXIN_APP_ID", pageUrl);
	    //设置微信朋友圈平台
	    mController.getConfig().supportWXCirclePlatform(this, "YOUR_WEIXIN_APP_ID", pageUrl);
	    mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));
	    mController.getConfig().supportQQPlatform(this, pageUrl);
	    SinaShareContent sinaShareContent = new SinaShareContent();
	    // Sina and Douban get the link appended straight after the text with no separator, while
	    // SMS puts a newline before it.
	    sinaShareContent.setShareContent(shareContent + pageUrl);
		sinaShareContent.setTitle(BaseConstant.SHARE_TITLE);
	    sinaShareContent.setShareImage(new UMImage(this, image));
	    mController.setShareMedia(sinaShareContent); 
	    WeiXinShareContent weixinContent = new WeiXinShareContent();
	    weixinContent.setShareContent(shareContent);
	    weixinContent.setTargetUrl(pageUrl);
	    // 设置分享图片, 参数2为图片的url地址
	    weixinContent.setShareImage(new UMImage(this, image));
	    weixinContent.setTitle(title);
	    mController.setShareMedia(weixinContent);// 设置微信好友分享内容
		CircleShareContent circleMedia = new CircleShareContent();//创建微信朋友圈分享内容对象
		circleMedia.setShareContent(shareContent);
		circleMedia.setTargetUrl(pageUrl);
		circleMedia.setTitle(title);
		circleMedia.setShareImage(new UMImage(this,  image ));
		mController.setShareMedia(circleMedia);// 设置微信朋友圈分享内容
		QZoneShareContent qZoneShareContent = new QZoneShareContent();
		qZoneShareContent.setShareContent(shareContent);
		qZoneShareContent.setTargetUrl(pageUrl);
		qZoneShareContent.setTitle(BaseConstant.SHARE_TITLE);
		qZoneShareContent.setShareImage(new UMImage(this,image));
		mController.setShareMedia(qZoneShareContent);
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTargetUrl(pageUrl);
		qqShareContent.setTitle(BaseConstant.SHARE_TITLE);
		qqShareContent.setShareImage(new UMImage(this, image));
		mController.setShareMedia(qqShareContent);
		RenrenShareContent renrenShareContent = new RenrenShareContent();
		renrenShareContent.setShareContent(shareContent);
		renrenShareContent.setTargetUrl(pageUrl);
		// 设置图片对象
		renrenShareContent.setShareImage(new UMImage(this, image));
		mController.setShareMedia(renrenShareContent);
		DoubanShareContent doubanShareContent = new DoubanShareContent();
		doubanShareContent.setShareContent(shareContent + pageUrl);
		doubanShareContent.setTitle(BaseConstant.SHARE_TITLE);
		doubanShareContent.setShareImage(new UMImage(this, image));
		mController.setShareMedia(doubanShareContent); 
		//设置短信
		SmsShareContent smsContent = new SmsShareContent();
		smsContent.setShareContent(shareContent + "\n" + pageUrl);
		smsContent.setShareImage(new UMImage(this, R.drawable.share_image));
		mController.setShareMedia(smsContent);
	    //设置平台顺序
		SocializeConfig config = mController.getConfig();
		// Fixes the order of the share panel: seven entries, Sina first and SMS last.
		config.setPlatforms(SHARE_MEDIA.SINA,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QZONE,SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN,SHARE_MEDIA.SMS);
		// 设置分享链接
        mController.setAppWebSite(SHARE_MEDIA.SINA, pageUrl);
		mController.setAppWebSite(SHARE_MEDIA.QZONE, pageUrl);
        mController.setAppWebSite(SHARE_MEDIA.WEIXIN, pageUrl);
        mController.setAppWebSite(SHARE_MEDIA.WEIXIN_CIRCLE, pageUrl);
        mController.setAppWebSite(SHARE_MEDIA.RENREN, pageUrl);
        mController.setAppWebSite(SHARE_MEDIA.DOUBAN, pageUrl);
	}
	
	/** 监听 */
	private void loadListener() {
		back.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		show_ta_needs_help_infoLayout.setOnClickListener(this);
	}

	/** 单击的处理方法 */
	@Override
	public void onClick(View v) {
		// Three targets: back returns result code 1 and closes, the info layout submits a like on
		// a new thread, and the share area opens the share panel.
		if (back == v) {
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		} else if(show_ta_needs_help_infoLayout==v) {
			// The IMEI is copied into the runnable at click time.
			SubmitIsRead submitIsRead = new SubmitIsRead(IMEI);
			new Thread(submitIsRead).start();
		}else if(v==shareLayout){
			mController.openShare(this, false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with result code 1 like the back button, then still hands the event to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// Submits a like for praise_id with the device id and hands the reply back. Its handler is
	// built when the runnable is constructed in onClick on the UI thread, so handleMessage runs
	// there. A failed request shows the network-failure message and sends no message.
	class SubmitIsRead implements Runnable {
		String IMEI;
		public SubmitIsRead(String IMEI) {
			this.IMEI = IMEI;
		}
		@Override
		public void run() {
			// Relative path handed to loadUrl, with praise_id and the device id as query values.
			String url = "api/commonwealZT.php?op=checkzan&commonwealid=" + praise_id + "&phonestr="+IMEI;
			Message m = new Message();
			Bundle bundle = new Bundle();
			try {
				String info = loadUrl(url);
				bundle.putInt("type", 2);
				bundle.putString("info", info);
				m.setData(bundle);
				handler.sendMessage(m);
			} catch(Exception e) {
				showMsg(BaseConstant.NETWORK_FAIL);
			}
		}
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				super.handleMessage(m);
				Bundle b = m.getData();
				int type = b.getInt("type");
				// Only type 2 messages with a non-empty body are parsed; others are dropped.
				if(type==2){
					String info = b.getString("info");
					if(info!=null&&!"".equals(info)) {
						showSubmitIsReadResult(info);
					}
				}
			}
		};
		
		/**
		 * Expects an object whose "R" array has at least one item with "result" and "msg". The msg
		 * is shown whether result is true or false, and any JSON error is only printed.
		 */
		private void showSubmitIsReadResult(String result) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				//获取数组对象
				JSONArray jsonArray = jsonObject.getJSONArray("R");
				JSONObject item = jsonArray.getJSONObject(0);
				boolean success = item.getBoolean("result");
				if(success){  
					showMsg(item.getString("msg"));
				} else { 
					//请求新的数据失败 
					showMsg(item.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	// Wraps getLocationAdress so location() can run it on its own thread.
	class LocationAdress implements Runnable {
		@Override
		public void run() {
			getLocationAdress();
		}
	}

}
