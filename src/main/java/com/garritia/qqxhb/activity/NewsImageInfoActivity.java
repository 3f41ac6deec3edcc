/*
 * Shows a news item's images in a swipeable pager, with a caption line, a comment bar and a share
 * button. onCreate reads the images, captions, counts and user id from the intent and preferences,
 * then builds the pager and registers share content for each platform. A background thread
 * reverse-geocodes the device location into a province-and-city string for comments. Typing in the
 * comment box turns the count label into a post action; tapping it then starts a worker thread
 * that posts the comment, and a main-thread Handler parses the reply.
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
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.garritia.qqxhb.adapter.MyPagerAdapter;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;
import com.garritia.qqxhb.core.http.LoadUrl;
import com.garritia.qqxhb.utils.imageUtils.ImageUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "NewApi" }) public class NewsImageInfoActivity extends BaseActivity implements TextWatcher{
	
	private ImageView back, share;
	private LinearLayout commentLayout;
	private TextView commentCount, newsTitle;
	private RadioButton comment_niming, comment_shiming;
	// comment holds the original count label so it can be restored when the edit box is emptied;
	// address starts as "未知" and is replaced only by a successful geocode.
	private String comment, image, title, address, userId, newsId, commentText;
	public SharedPreferences userInfoPreferences = null;
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private EditText commentEdit; 
	// One inflated page view per image, in the same order as imgArray.
	final ArrayList<View> list = new ArrayList<View>();
	private String[] imgArray, textArray;
	// isName is sent as the IsName parameter: 1 when the real-name option is checked, otherwise 0.
	private int curPage = 0, isName = 0;
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// address is set before location() starts the thread that may overwrite it, so a failed
		// lookup still leaves a usable value.
		this.address = "未知";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_image_info);
		// Order matters: views must exist before listeners are attached, and loadData must fill
		// imgArray, newsId and title before initPage and loadShare read them.
		this.init();
		this.location();
		this.loadListener();
		this.loadData();
		this.initPage();
		// userId must be set before any text change, because afterTextChanged reads it.
		this.getUserInfo();
		this.loadShare();
		this.initAppStart();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the authorization result to the SSO handler registered for this request code;
		// other request codes find no handler and are ignored.
		UMSsoHandler ssoHandler = this.mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void init(){
		this.back = (ImageView) this.findViewById(R.id.back);
		this.share = (ImageView) this.findViewById(R.id.share);
		this.viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		this.commentLayout = (LinearLayout) this.findViewById(R.id.commentLayout);
		this.commentEdit = (EditText) this.findViewById(R.id.commentEdit);
		this.commentCount = (TextView) this.findViewById(R.id.commentCount);
		this.newsTitle = (TextView) this.findViewById(R.id.title);
		this.radioGroup = (RadioGroup) this.findViewById(R.id.radioGroup);
		this.comment_niming = (RadioButton) this.findViewById(R.id.comment_niming);
		this.comment_shiming = (RadioButton) this.findViewById(R.id.comment_shiming);
		this.imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private void loadListener(){
		this.back.setOnClickListener(this);
		this.share.setOnClickListener(this);
		// The activity is its own TextWatcher, so afterTextChanged drives the label and radio
		// group state.
		this.commentEdit.addTextChangedListener(this);
		this.commentLayout.setOnClickListener(this);
	}

	private void loadData(){
		Intent intent = this.getIntent();
		this.newsId = intent.getStringExtra("newsId");
		this.image = "http://app.example/images/news.jpg";
		this.title = intent.getStringExtra("title");
		this.imgArray = intent.getStringArrayExtra("imgArray");
		this.textArray = intent.getStringArrayExtra("textArray");
		this.comment = intent.getStringExtra("comment");
		// A missing or empty count falls back to "0评", so comment is never null when restored
		// later.
		if(this.comment == null || "".equals(this.comment)){
			this.comment = "0评";
		}
		this.commentCount.setText(this.comment);
		this.setTitleText(1);
	}
	
	// index is 1-based. Captions may be fewer than images: with 5 images and 3 captions, index 4
	// fails 3 > 3 and shows "4/5 " with no caption.
	private void setTitleText(int index){
		String text = "";
		if(this.textArray.length > index - 1){
			text = this.textArray[index - 1];
		}
		this.newsTitle.setText(index + "/" + this.imgArray.length + " " + text);
	}
	
	private void initPage() {	
		LayoutInflater iInflater = LayoutInflater.from(this) ;
		int count = this.imgArray.length;
		// Each page loads its image from the URL at the same position in imgArray.
		for (int i = 0; i < count; i++) {
			View view = iInflater.inflate(R.layout.news_image_info_show, null);
			ImageView image = (ImageView) view.findViewById(R.id.show_image);
			ImageUtils.setImageDrawable(image, this.imgArray[i]);
			this.list.add(view);
		}
		this.viewPager.setAdapter(new MyPagerAdapter(this.list));
		this.viewPager.setCurrentItem(this.curPage);
		this.viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * The pager reports a 0-based position, so it is shifted to match setTitleText's 1-based
		 * index.
		 */
		public void onPageSelected(int index) {
			setTitleText(index + 1);
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	
	public void location(){
		// The geocode does network I/O, so it runs on a separate thread and onCreate does not wait
		// for it.
		new Thread(new LocationAdress()).start();
	}
	
	class LocationAdress implements Runnable{
		public void run() {
			getLocationAdress();
		}
	}
	
	private void getLocationAdress(){
		Location location = this.getLocation();
		try {
			// Asks the Baidu geocoder for the address at the current coordinates as JSON.
			String url = "http://api.map.baidu.com/geocoder?output=json&location=" + location.getLatitude() + ","
					+ location.getLongitude() + "&key=YOUR_BAIDU_MAP_KEY";
			JSONObject jsonObject = new JSONObject(LoadUrl.loadUrl(url));
			// Only a status of "OK" updates address; any exception, from getting the location
			// through parsing, is swallowed and leaves the previous value.
			if("OK".equals(jsonObject.getString("status"))){
				JSONObject object = jsonObject.getJSONObject("result").getJSONObject("addressComponent");
				this.address = object.getString("province") + object.getString("city");
			}
		} catch (Exception e) {
		}
	}	
	
	private void getUserInfo(){
		if(this.userInfoPreferences == null){
			// Preferences are fetched only once and then reused.
			this.userInfoPreferences = this.getSharedPreferences();
		}
		// A missing id reads as 0, so a user with no stored id gets the string "0", which the
		// comment code treats as not logged in.
		this.userId = String.valueOf(this.userInfoPreferences.getInt("id", 0));
	}
	
	private void loadShare(){	
		// The same news page URL is the link target for every platform below.
		String url = "http://app.example/api/news_view.php?ID=" + this.newsId;
		// 新浪微博未授权时使用SSO授权
		if(!OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)){
			this.mController.getConfig().setSsoHandler(new SinaSsoHandler());
		}
		/// 添加微信平台
		this.mController.getConfig().supportWXPlatform(this, "YOUR_WEIXIN_APP_ID", url);
		// 添加微信朋友圈
		this.mController.getConfig().supportWXCirclePlatform(this, "YOUR_WEIXIN_APP_ID", url);
		/// 添加QZone平台
		this.mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));
		// 添加QQ平台
		this.mController.getConfig().supportQQPlatform(this, url);
		/// 新浪微博分享
		SinaShareContent sina = new SinaShareContent();
		sina.setShareContent(this.title + url);
		sina.setTitle(BaseConstant.SHARE_TITLE);
		sina.setShareImage(new UMImage(this, this.image));
		this.mController.setShareMedia(sina);
		/// 微信分享
		WeiXinShareContent weixin = new WeiXinShareContent();
		weixin.setShareContent(this.title);
		weixin.setTargetUrl(url);
		weixin.setTitle(this.title);
		weixin.setShareImage(new UMImage(this, this.image));
		this.mController.setShareMedia(weixin);
		/// 微信朋友圈分享
		CircleShareContent circle = new CircleShareContent();
		circle.setShareContent(this.title);
		circle.setTargetUrl(url);
		circle.setTitle(this.title);
		circle.setShareImage(new UMImage(this, this.image));
		this.mController.setShareMedia(circle);
		/// QQZone分享
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(this.title);
		qzone.setTargetUrl(url);
		qzone.setTitle(BaseConstant.SHARE_TITLE);
		qzone.setShareImage(new UMImage(this, this.image));
		this.mController.setShareMedia(qzone);
		/// QQ分享
		QQShareContent qq = new QQShareContent();
		qq.setShareContent(this.title);
		qq.setTargetUrl(url);
		qq.setTitle(BaseConstant.SHARE_TITLE);
		qq.setShareImage(new UMImage(this, this.image));
		this.mController.setShareMedia(qq);
		/// 人人分享
		RenrenShareContent renren = new RenrenShareContent();
		renren.setShareContent(this.title);
		renren.setTargetUrl(url);
		renren.setShareImage(new UMImage(this, this.image));
		this.mController.setShareMedia(renren);
		/// 豆瓣分享
		DoubanShareContent douban = new DoubanShareContent();
		douban.setShareContent(this.title + url);
		douban.setTitle(BaseConstant.SHARE_TITLE);
		douban.setShareImage(new UMImage(this, this.image));
		this.mController.setShareMedia(douban);
		/// SMS分享
		SmsShareContent sms = new SmsShareContent();
		// SMS uses a bundled drawable as its image; the other platforms use the remote image URL.
		sms.setShareContent(this.title + "\n" + url);
		sms.setShareImage(new UMImage(this, R.drawable.share_image));
		this.mController.setShareMedia(sms);
		/// 分享界面平台设置
		SocializeConfig config = this.mController.getConfig();
		config.setShareSms(true);
		// Only the platforms listed here are offered in the share panel opened from onClick.
		config.setPlatforms(
				SHARE_MEDIA.SINA, 
				SHARE_MEDIA.WEIXIN, 
				SHARE_MEDIA.WEIXIN_CIRCLE, 
				SHARE_MEDIA.QZONE, 
				SHARE_MEDIA.QQ, 
				SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN,
				SHARE_MEDIA.SMS
				);
		this.mController.setAppWebSite(SHARE_MEDIA.SINA, url);
		this.mController.setAppWebSite(SHARE_MEDIA.QZONE, url);
		this.mController.setAppWebSite(SHARE_MEDIA.QQ, url);
		this.mController.setAppWebSite(SHARE_MEDIA.WEIXIN, url);
		this.mController.setAppWebSite(SHARE_MEDIA.WEIXIN_CIRCLE, url);
		this.mController.setAppWebSite(SHARE_MEDIA.RENREN, url);
		this.mController.setAppWebSite(SHARE_MEDIA.DOUBAN, url);
	}
	
	public void onClick(View v){
		if(v == this.back){
			this.finish();
		}else if(v == this.share){
			this.mController.openShare(this, false);
		}else if(v == this.commentLayout){
			// The comment bar doubles as a button. It shows "发表" only while the edit box has text;
			// otherwise tapping it opens the comment list for this news item.
			if(!this.commentCount.getText().toString().equals("发表")){
				Intent intent = new Intent(this, NewsImageInfoCommentActivity.class);
				intent.putExtra("newsId", this.newsId);
				intent.putExtra("address", this.address);
				intent.putExtra("userId", this.userId);
				intent.putExtra("title", this.title);
				intent.putExtra("image", this.image);
				this.startActivity(intent);
			}else{
				// The real-name choice is read only at submit time; while the radio group is
				// hidden the anonymous option stays checked, so isName is 0.
				if(this.comment_shiming.isChecked()){
					this.isName = 1;
				}else{
					this.isName = 0;
				}
				this.submintComment();
			}
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}


	public void onTextChanged(CharSequence s, int start, int before, int count) {
	
	}


	// Non-empty text turns the count label into "发表". Empty text restores the count and resets to
	// anonymous. The radio group is shown or hidden only for a logged-in user, meaning a userId
	// that is neither empty nor "0".
	public void afterTextChanged(Editable s) {
		if(s.length() > 0){
			this.commentCount.setText("发表");
			if(!this.userId.isEmpty() && !"0".equals(this.userId)){
				radioGroup.setVisibility(View.VISIBLE);
			}
		}else{
			this.commentCount.setText(this.comment);
			comment_niming.setChecked(true);
			if(!this.userId.isEmpty() && !"0".equals(this.userId)){
				radioGroup.setVisibility(View.GONE);
			}
		}
	}
	
	class SubmitComment implements Runnable{
		public void run() {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			try {
				// The content is URL-encoded as UTF-8; the other values are appended as they are.
				String url = "api/news_api.php?op=comment&ArtID=" + newsId + "&Content="
						+ URLEncoder.encode(commentEdit.getText().toString(), "UTF-8") + "&Place=" + address + "&MemberID=" + userId
						+ "&IsName=" + isName;
				String info = loadUrl(url);
				// type 1 marks a comment-submit reply for the handler.
				bundle.putInt("type", 1);
				bundle.putString("info", info);
				msg.setData(bundle);
				// The reply goes to handler, so parsing and view updates run on the main thread.
				handler.sendMessage(msg);
			} catch (Exception e) {
				// Network or encoding failures show the network-failure message; the handler gets
				// nothing.
				showMsg(BaseConstant.NETWORK_FAIL);
			}
		}
	}
	
	private void submintComment(){
		// Nothing is sent when the edit box is empty.
		if(this.commentEdit.getText().toString().length() > 0){
			new Thread(new SubmitComment()).start();
		}
	}
	
	// Created as a field while the activity is being built, so it is bound to the main thread's
	// looper and can update views.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int type = bundle.getInt("type");
			String info = bundle.getString("info");
			if(type == 1){
				// Empty or missing replies are dropped silently, and any type other than 1 is
				// ignored.
				if(info != null && !"".equals(info)){
					showInfo(info);
				}
			}
		}
	};
	
	private void showInfo(String info){
		try {
			// The reply must be a JSON object whose "R" array has a first element with a boolean
			// "result" and a string "msg".
			JSONObject object = new JSONObject(info).getJSONArray("R").getJSONObject(0);
			if(object.getBoolean("result")){
				commentCount.setText(commentText);
				// Clearing the box fires afterTextChanged with empty text, which sets the label
				// back to the original count.
				commentEdit.setText("");
				this.imm.hideSoftInputFromWindow(this.commentEdit.getWindowToken(), 0);
				if(!userId.isEmpty() && !"0".equals(userId)){
					this.comment_niming.setChecked(true);
					this.radioGroup.setVisibility(View.GONE);
				}
			}
			// The server's message is shown whether or not the post succeeded; a reply that cannot
			// be parsed shows a fixed failure text instead.
			showMsg(object.getString("msg"));
		} catch (Exception e) {
			showMsg("提交失败，请刷新或者重试");
		}
	}
}
