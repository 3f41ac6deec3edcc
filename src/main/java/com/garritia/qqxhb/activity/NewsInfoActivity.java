/*
 * Shows one news item as a two-page pager (the article, then its comment list), each page a child
 * activity hosted through a LocalActivityManager, under a bottom bar that either switches pages or
 * submits a comment. onCreate wires the views, reads the item from the launching intent, builds
 * the pages, starts a background lookup that turns the device location into a place name, reads
 * the stored user id and registers share content for several platforms. A comment is sent on a
 * worker thread, and the reply goes back through handler to showInfo, which clears the input and
 * asks the comment page to refresh. The text of commentCount doubles as state: it decides what a
 * tap on commentLayout does.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements TextWatcher itself, so typing in commentEdit drives the label and radio group through
 * afterTextChanged.
 */
@SuppressLint({ "HandlerLeak", "NewApi" }) 
public class NewsInfoActivity extends BaseActivity implements
		TextWatcher {

	private ImageView back, share;
	private ViewPager viewPager;
	private LinearLayout commentLayout;
	private EditText commentEdit;
	private TextView commentCount;
	private RadioGroup radioGroup;
	private RadioButton comment_niming, comment_shiming;
	// title, newsId and content come from the intent; comment is the label shown while on page 0.
	private String title, newsId, content, comment, image;
	// The label text captured after every page switch, so showInfo can put it back once a comment
	// has posted.
	private String commentText;

	public SharedPreferences userInfoPreferences = null;
	// One share service shared by loadShare (setup), onClick (opens the panel) and
	// onActivityResult (SSO callbacks).
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);
	// address keeps "未知" until the background lookup succeeds and is sent as Place; userId is "0"
	// when no id is stored.
	private String address = "未知",userId;
	// Read from the intent extra "type" and compared with PUSH_TYPE in setBack.
	private int type;
	
	// Hosts both pages under ids "1" and "2"; showInfo looks up "2" again to reach the comment
	// page.
	private LocalActivityManager manager = null;
	final ArrayList<View> list = new ArrayList<View>();
	// 0 is the article and 1 the comments; onClick and onPageSelected keep it in step with the
	// pager, and afterTextChanged reads it.
	private int curPage = 0;
	private InputMethodManager imm;
	
	// 1 when the real-name button was checked at submit time, otherwise 0; sent as IsName.
	private int isName = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_info);
		manager = new LocalActivityManager(this, true);
		// Must run before initPage starts the child activities, so the manager can restore their
		// saved state.
		manager.dispatchCreate(savedInstanceState);
		hostPages(manager);
		// Order matters: init fills the view fields that loadListener and loadData use, loadData
		// sets newsId and title before initPage and loadShare read them, and getUserInfo sets the
		// userId that afterTextChanged checks.
		init();
		loadListener();
		loadData();
		initPage();
		location();
		getUserInfo();
		loadShare();
		initAppStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request codes registered by loadShare's SSO handlers return a handler; other
		// results are ignored.
		UMSsoHandler ssoHandler = mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		share = (ImageView) findViewById(R.id.share);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		commentEdit = (EditText) findViewById(R.id.commentEdit);
		commentCount = (TextView) findViewById(R.id.commentCount);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		comment_niming = (RadioButton) findViewById(R.id.comment_niming);
		comment_shiming = (RadioButton) findViewById(R.id.comment_shiming);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void loadListener() {
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		commentEdit.addTextChangedListener(this);
		commentLayout.setOnClickListener(this);
	}

	private void loadData() {
		Intent intent = getIntent();
		newsId = intent.getStringExtra("newsId");
		image = "http://news.example/images/news.jpg";
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		comment = intent.getStringExtra("comment");
		// A missing or empty extra falls back to "0评", so the label is never blank on page 0.
		if (TextUtils.isEmpty(comment)) {
			comment = "0评";
		}
		commentCount.setText(comment);
		type = intent.getIntExtra("type", 0);
	}

	private void initPage() {
		Intent intent = new Intent(this, NewsInfoShowActivity.class);
		intent.putExtra("newsId", newsId);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		// The ids given here are the keys manager uses; showInfo depends on "2" being the comment
		// page.
		list.add(getView("1", intent));
		Intent intentComment = new Intent(this, NewsInfoCommentActivity.class);
		intentComment.putExtra("newsId", newsId);
		list.add(getView("2", intentComment));
		viewPager.setAdapter(new MyPagerAdapter(list));
		// curPage is 0 here, so the article page shows first.
		viewPager.setCurrentItem(curPage);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	// Changes the label only while the input is empty, so switching pages while typing never
	// overwrites the "发表" label.
	private void setCommentText(String text) {
		if (commentEdit.getText().toString().length() == 0) {
			commentCount.setText(text);
		}
	}

	// Same rule as the String overload, but takes a string resource id.
	private void setCommentText(int text) {
		if (commentEdit.getText().toString().length() == 0) {
			commentCount.setText(text);
		}
	}

	private View getView(String id, Intent intent) {
		// The started child's window decor view becomes the pager page.
		return manager.startActivity(id, intent).getDecorView();
	}

	// 获取地址
	public void location() {
		// The lookup does network I/O, so it runs off the main thread.
		Thread thread = new Thread(new LocationAdress());
		thread.start(); // 线程启动
	}

	class LocationAdress implements Runnable {
		public void run() {
			getLocationAdress();
		}
	}

	private void getLocationAdress() {
		// A null location throws inside the try below and leaves address unchanged.
		Location location = getLocation();
		try {
			String url = "http://api.map.baidu.com/geocoder?output=json&location="
					+ location.getLatitude()
					+ ","
					+ location.getLongitude()
					+ "&key=YOUR_BAIDU_MAP_KEY";
			JSONObject jsonObject = new JSONObject(LoadUrl.loadUrl(url));
			// Only a reply whose status is "OK" updates address; province and city are joined with
			// no separator.
			if ("OK".equals(jsonObject.getString("status"))) {
				JSONObject addressComponent = jsonObject.getJSONObject("result")
						.getJSONObject("addressComponent");
				address = addressComponent.getString("province") + addressComponent.getString("city");
			}
		} catch (Exception e) {

		}
	}

	private void getUserInfo() {
		// Loaded lazily; getSharedPreferences comes from BaseActivity.
		if (userInfoPreferences == null) {
			userInfoPreferences = getSharedPreferences();
		}
		// A missing id reads as 0, which makes userId "0", the value the rest of the class treats
		// as not logged in.
		int id = userInfoPreferences.getInt("id", 0);
		userId = id + "";
	}

	private void loadShare() {
		// The same target link is used for every platform below.
		String shopContentUrl = "http://news.example/api/news_view.php?ID=" + newsId;
		// Title and body are joined by CRLF for all share texts.
		String shareContent = title + "\r\n" + content;

		// The Sina SSO handler is added only when that platform is not already authorized.
		if (!OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
		}

		// 微信和微信朋友圈
		mController.getConfig().supportWXPlatform(this, "YOUR_WEIXIN_APP_ID",shopContentUrl);
		mController.getConfig().supportWXCirclePlatform(this, "YOUR_WEIXIN_APP_ID",shopContentUrl);

		// QQ空间
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));
		// QQ
		mController.getConfig().supportQQPlatform(this, shopContentUrl);

		SinaShareContent sinaShareContent = new SinaShareContent();
		// Sina and Douban get no target URL, so the link is appended to their text instead.
		sinaShareContent.setShareContent(shareContent+ shopContentUrl);
		sinaShareContent.setTitle(BaseConstant.SHARE_TITLE);
		sinaShareContent.setShareImage(new UMImage(NewsInfoActivity.this, image));
		mController.setShareMedia(sinaShareContent);

		WeiXinShareContent weixinShareContent = new WeiXinShareContent();
		weixinShareContent.setShareContent(shareContent);
		weixinShareContent.setTargetUrl(shopContentUrl);
		weixinShareContent.setShareImage(new UMImage(NewsInfoActivity.this, image));
		weixinShareContent.setTitle(title);
		mController.setShareMedia(weixinShareContent);

		CircleShareContent circleShareContent = new CircleShareContent();
		circleShareContent.setShareContent(shareContent);
		circleShareContent.setTargetUrl(shopContentUrl);
		circleShareContent.setTitle(title);
		circleShareContent.setShareImage(new UMImage(NewsInfoActivity.this, image));
		mController.setShareMedia(circleShareContent);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareContent);
		qzone.setTargetUrl(shopContentUrl);
		qzone.setTitle(BaseConstant.SHARE_TITLE);
		qzone.setShareImage(new UMImage(NewsInfoActivity.this, image));
		mController.setShareMedia(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTargetUrl(shopContentUrl);
		qqShareContent.setTitle(BaseConstant.SHARE_TITLE);
		qqShareContent.setShareImage(new UMImage(NewsInfoActivity.this, image));
		mController.setShareMedia(qqShareContent);

		RenrenShareContent renrenShareContent = new RenrenShareContent();
		renrenShareContent.setShareContent(shareContent);
		renrenShareContent.setTargetUrl(shopContentUrl);
		renrenShareContent.setShareImage(new UMImage(NewsInfoActivity.this, image));
		mController.setShareMedia(renrenShareContent);

		DoubanShareContent doubanShareContent = new DoubanShareContent();
		doubanShareContent.setShareContent(shareContent+ shopContentUrl);
		doubanShareContent.setTitle(BaseConstant.SHARE_TITLE);
		doubanShareContent.setShareImage(new UMImage(NewsInfoActivity.this, image));
		mController.setShareMedia(doubanShareContent);

		SmsShareContent smsShareContent = new SmsShareContent();
		smsShareContent.setShareContent(shareContent+ "\n"+ shopContentUrl);
		// SMS uses a bundled drawable rather than the remote image.
		smsShareContent.setShareImage(new UMImage(NewsInfoActivity.this,R.drawable.share_image));
		mController.setShareMedia(smsShareContent);


		SocializeConfig config = mController.getConfig();
		// Sets which platforms the share panel offers, in this order.
		config.setPlatforms(SHARE_MEDIA.SINA,
							SHARE_MEDIA.WEIXIN,
							SHARE_MEDIA.WEIXIN_CIRCLE,
							SHARE_MEDIA.QZONE,
							SHARE_MEDIA.QQ,
							SHARE_MEDIA.RENREN,
							SHARE_MEDIA.DOUBAN,
							SHARE_MEDIA.SMS);
		// Every listed platform except SMS gets the link as its app website.
		mController.setAppWebSite(SHARE_MEDIA.SINA, shopContentUrl);
		mController.setAppWebSite(SHARE_MEDIA.QZONE, shopContentUrl);
		mController.setAppWebSite(SHARE_MEDIA.QQ, shopContentUrl);
		mController.setAppWebSite(SHARE_MEDIA.WEIXIN, shopContentUrl);
		mController.setAppWebSite(SHARE_MEDIA.WEIXIN_CIRCLE, shopContentUrl);
		mController.setAppWebSite(SHARE_MEDIA.RENREN, shopContentUrl);
		mController.setAppWebSite(SHARE_MEDIA.DOUBAN, shopContentUrl);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			setBack();
		} else if (v == share) {
			mController.openShare(NewsInfoActivity.this, false);
		} else if (v == commentLayout) {
			// Any label other than "发表" means the input is empty, so a tap flips pages: from page
			// 0, curPage becomes 1, the label shows the newsInfo string and the pager moves.
			if (!commentCount.getText().toString().equals("发表")) {
				if (curPage == 0) {
					curPage++;
					setCommentText(R.string.newsInfo);
				} else {
					curPage = 0;
					setCommentText(comment);
				}
				viewPager.setCurrentItem(curPage);
				// Saved so showInfo can restore this label after a post.
				commentText = commentCount.getText().toString();
			} else {
				// The radio choice is read only at submit time.
				if (comment_shiming.isChecked()) {
					isName = 1;
				} else {
					isName = 0;
				}
				submintComment();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Typing turns the label into the submit action; the name choice appears only for a stored
		// user id other than "0".
		if (s.length() > 0) {
			commentCount.setText("发表");
			// 用户已经登录才让选择实名
			if (!userId.isEmpty() && !"0".equals(userId)) {
				radioGroup.setVisibility(View.VISIBLE);
			}
		} else {
			// Clearing the input restores the current page's label and resets the choice to
			// anonymous before hiding it.
			commentCount.setText(curPage == 0 ? comment : getString(R.string.newsInfo));
			// 用户已经登录才让选择实名
			comment_niming.setChecked(true);
			if (!userId.isEmpty() && !"0".equals(userId)) {
				radioGroup.setVisibility(View.GONE);
			}
		}
	}

	private void submintComment() {
		// An empty input sends nothing.
		if (commentEdit.getText().toString().length() > 0) {
			Thread thread = new Thread(new SubmitComment());
			thread.start(); // 线程启动
		}
	}

	class SubmitComment implements Runnable {
		public void run() {
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				// Relative path handed to BaseActivity.loadUrl; text values are URL-encoded as
				// UTF-8, while IsName is appended as a bare number.
				String url = "api/news_api.php?op=comment&ArtID=" + URLEncoder.encode(String.valueOf(newsId), "UTF-8")
						+ "&Content=" + URLEncoder.encode(commentEdit.getText().toString(), "UTF-8")
						+ "&Place=" + URLEncoder.encode(String.valueOf(address), "UTF-8")
						+ "&MemberID=" + URLEncoder.encode(String.valueOf(userId), "UTF-8")
						+ "&IsName=" + isName;
				// Runs on the worker thread; the reply reaches the main thread through handler,
				// tagged with type 1.
				String info = loadUrl(url);
				data.putInt("type", 1);
				data.putString("info", info);
				msg.setData(data);
				handler.sendMessage(msg);
			} catch (Exception e) {
				// Any encoding or network exception ends the attempt with a failure message and no
				// handler message.
				showMsg(BaseConstant.NETWORK_FAIL);
			}
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Reached both by swipes and by the setCurrentItem call in onClick.
			curPage = index;
			if (curPage == 0) {
				setCommentText(comment);
			} else {
				setCommentText(R.string.newsInfo);
				commentCount.setDrawingCacheBackgroundColor(getResources()
						.getColor(R.color.white));
			}
			commentText = commentCount.getText().toString();
		}
	}

	// Built when the activity is constructed, so its messages are handled on the main thread.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			int type = data.getInt("type");
			String info = data.getString("info");
			if (type == 1) {
				// Only type 1 is handled; a null or empty reply is dropped silently.
				if (info != null && !"".equals(info)) {
					showInfo(info);
				}
			}
		}
	};

	private void showInfo(String info) {
		try {
			JSONObject jsonObject = new JSONObject(info);
			// Expects an object whose "R" array holds at least one entry with "result" and "msg".
			JSONArray jsonArray = jsonObject.getJSONArray("R");
			JSONObject jo = jsonArray.getJSONObject(0);
			boolean result = jo.getBoolean("result");
			if (result) {
				commentCount.setText(commentText);
				// Clearing the input fires afterTextChanged, which sets the label for the current
				// page again.
				commentEdit.setText("");
				imm.hideSoftInputFromWindow(commentEdit.getWindowToken(),0);
				if (!userId.isEmpty() && !"0".equals(userId)) {
					comment_niming.setChecked(true);
					radioGroup.setVisibility(View.GONE);
				}
			}
			// The server's message is shown whether result is true or false.
			showMsg(jo.getString("msg"));
			// The comment page is told to reload after every parsed reply, even a rejected one.
			Activity activity = manager.getActivity("2");
			if (activity != null && activity instanceof NewsInfoCommentActivity) {
				NewsInfoCommentActivity commentActivity = (NewsInfoCommentActivity) activity;
				commentActivity.onRefreshing();
			}
		} catch (Exception e) {
			// Any parse error or missing key lands here.
			showMsg("提交失败，请刷新或者重试");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through setBack and consumed, so the same return rule applies as
		// for the back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setBack();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	//判断从哪里跳转过来，实现返回
	private void setBack(){
		// When opened from a push, WelcomeActivity is started first so the app has a screen to
		// return to after finish.
		if(type==BaseConstant.PUSH_TYPE){
			Intent intent = new Intent(this,WelcomeActivity.class);
			startActivity(intent);
		}
		finish();
	}
}
