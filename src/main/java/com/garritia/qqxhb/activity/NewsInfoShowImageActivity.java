/*
 * Shows one image from the intent, scaled to the screen width less 4 dp, with a back button that
 * closes the screen and a share button that opens the Umeng share panel. Share setup runs once in
 * onCreate. It builds one page link from the news id and one text from the title and content, then
 * registers share content for each SHARE_MEDIA platform on a single UMSocialService controller.
 * Every platform gets the fixed image address except SMS, which uses a bundled drawable.
 */
package com.garritia.qqxhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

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
import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;
import com.garritia.qqxhb.utils.MainUtils;
import com.garritia.qqxhb.utils.imageUtils.ImageUtils;

public class NewsInfoShowImageActivity extends BaseActivity {
	private ImageView back;
	private ImageView show_image;
	private ImageView share;
	private String title, content, newsId;
	/**
	 * Fixed picture address used as the share image by every platform except SMS.
	 */
	private String image;

	// 首先在您的Activity中添加如下成员变量
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);

	/**
	 * init must precede loadData and loadListener because they use the views; loadData must
	 * precede loadShare because the share text and link read newsId, title and content.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_info_show_image);
		initAppStart();
		init();
		loadData();
		loadListener();
		loadShare();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		share = (ImageView) findViewById(R.id.share);
		show_image = (ImageView) findViewById(R.id.show_image);

	}

	private void loadData() {
		Intent intent = getIntent();
		String imageUrl = intent.getStringExtra("imageUrl");
		newsId = intent.getStringExtra("newsId");
		image = "http://app.example/images/news.jpg";
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		setImage(imageUrl);
	}

	private void loadListener() {
		back.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	private void setImage(String imageUrl) {
		int screenWidth = MainUtils.getScreenWidth(this);
		// Width passed on is the screen width less the pixel size MainUtils returns for 4 dp.
		int imageWidth = screenWidth - MainUtils.dip2px(this, 4);// 间隔
		ImageUtils.setImageDrawable(show_image, imageUrl, imageWidth);
	}

	private void loadShare() {
		String url = "http://app.example/api/news_view.php?ID=" + newsId;
		// String concatenation turns a missing title or content into the text "null".
		String shareContent = title + "\r\n" + content;
		// 设置新浪微博的分享
		if (!OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
			// 如果缺省，则默认采用网页版授权
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
		}
		// 设置微信图文和可以分享到朋友圈的URL
		mController.getConfig().supportWXPlatform(this,
				"YOUR_WEIXIN_APP_ID", url);
		// WeChat and WeChat Moments are given the same page link.
		mController.getConfig().supportWXCirclePlatform(this,
				"YOUR_WEIXIN_APP_ID", url);
		// 设置QZone的授权和分享内容
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));
		// QZone's SSO handler is set just before this, after Sina's, on the same config.
		mController.getConfig().supportQQPlatform(this, url);

		// 设置新浪的分享内容
		SinaShareContent sina = new SinaShareContent();
		// Sina and Douban get the link appended directly to the text because no target URL is set
		// for them; the other platforms use setTargetUrl.
		sina.setShareContent(shareContent + url);
		sina.setTitle(BaseConstant.SHARE_TITLE);
		sina.setShareImage(new UMImage(this, image));
		// Each content object is registered on the same controller in turn, one per platform type.
		mController.setShareMedia(sina);
		// 设置微信的分享内容
		WeiXinShareContent weixin = new WeiXinShareContent();
		weixin.setShareContent(shareContent);
		weixin.setTargetUrl(url);
		weixin.setShareImage(new UMImage(this, image));
		weixin.setTitle(title);
		mController.setShareMedia(weixin);
		// 设置微信朋友圈的分享内容
		CircleShareContent circle = new CircleShareContent();
		circle.setShareContent(shareContent);
		circle.setTargetUrl(url);
		circle.setTitle(title);
		circle.setShareImage(new UMImage(this, image));
		mController.setShareMedia(circle);
		// 设置QQ空间的分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareContent);
		qzone.setTargetUrl(url);
		qzone.setTitle(BaseConstant.SHARE_TITLE);
		qzone.setShareImage(new UMImage(this, image));
		mController.setShareMedia(qzone);
		// 设置QQ的分享内容
		QQShareContent qq = new QQShareContent();
		qq.setShareContent(shareContent);
		qq.setTargetUrl(url);
		qq.setTitle(BaseConstant.SHARE_TITLE);
		qq.setShareImage(new UMImage(this, image));
		mController.setShareMedia(qq);
		// 设置人人网的分享内容
		RenrenShareContent renren = new RenrenShareContent();
		renren.setShareContent(shareContent);
		renren.setTargetUrl(url);
		renren.setShareImage(new UMImage(this, image));
		mController.setShareMedia(renren);
		// 设置豆瓣的分享内容
		DoubanShareContent douban = new DoubanShareContent();
		douban.setShareContent(shareContent + url);
		douban.setTitle(BaseConstant.SHARE_TITLE);
		douban.setShareImage(new UMImage(this, image));
		mController.setShareMedia(douban);
		// 设置短信的分享内容
		SmsShareContent sms = new SmsShareContent();
		sms.setShareContent(shareContent + "\n" + url);
		// SMS uses a bundled drawable instead of the fixed image address.
		sms.setShareImage(new UMImage(this, R.drawable.share_image));
		mController.setShareMedia(sms);

		SocializeConfig config = mController.getConfig();
		// Sets the platforms offered by the controller, eight here in this order.
		config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ,
				SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.SMS);

		// Every listed platform except SMS gets the page link as its app web site.
		mController.setAppWebSite(SHARE_MEDIA.SINA, url);
		mController.setAppWebSite(SHARE_MEDIA.QZONE, url);
		mController.setAppWebSite(SHARE_MEDIA.QQ, url);
		mController.setAppWebSite(SHARE_MEDIA.WEIXIN, url);
		mController.setAppWebSite(SHARE_MEDIA.WEIXIN_CIRCLE, url);
		mController.setAppWebSite(SHARE_MEDIA.RENREN, url);
		mController.setAppWebSite(SHARE_MEDIA.DOUBAN, url);
	}

	@Override
	public void onClick(View v) {
		// Compares views by reference; both buttons were given this activity as their click
		// listener.
		if (back == v) {
			finish();
		} else if (share == v) {
			// Opens the share panel using the content registered in loadShare.
			mController.openShare(this, false);
		}
	}
}
