/*
 * Shows the comments on one news item, lets the user post a comment or like one, and sets up
 * sharing of the item's link. onCreate reads the news id, title, image, user id and place from the
 * intent, loads the first page of comments and builds the share content. Each network action runs
 * on its own thread: it builds a URL from shared fields, calls loadUrl, and posts the reply to
 * handler, which picks a parser by the message's "type". The fields page, data and curCount track
 * paging, and commentId, position and support hold the row whose like is pending.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.garritia.qqxhb.R;
import com.garritia.qqxhb.adapter.NewsInfoCommentAdapter;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;
import com.garritia.qqxhb.scrollView.MyScrollView;
import com.garritia.qqxhb.scrollView.ScrollViewListener;
import com.garritia.qqxhb.view.PullDownElasticImp;
import com.garritia.qqxhb.view.RefreshableView;
import com.garritia.qqxhb.view.listview.ListViewForScrollView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class NewsImageInfoCommentActivity extends BaseActivity implements
		ScrollViewListener, RefreshableView.RefreshListener {
	private RefreshableView refreshableView;
	private MyScrollView scrollView;
	private ImageView back;
	private TextView supportCount;
	private TextView commentCount;
	private ListViewForScrollView comment_List;
	private TextView already_all;
	private ImageView share;
	private ProgressBar bar;
	private TextView showInfo;
	private LinearLayout load_much_bottom;
	private LinearLayout linearLayout;
	private LinearLayout commentLayout;
	private RadioGroup radioGroup;
	private RadioButton comment_niming;//匿名
	private RadioButton comment_shiming;//实名
	// Share service used to open the share panel; loadShare fills it with one content object per
	// platform.
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	private String userId;// 用户Id
	private String address;// 用户地区
	private EditText commentEdit;// 评论内容
	private String title;// 新闻标题
	private String image;// 新闻首图
	private String newsId;// 新闻Id
	private String commentId;// 赞的评论Id
	private int position;// 赞的位置
	private TextView support;// 赞数
	private InputMethodManager imm;// 键盘管理器

	// Rows shown by the comment adapter, each holding "id", "address", "content", "img" and
	// "support". Each loaded page is appended here, and a refresh clears it; position indexes into
	// it.
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	// Number of the next page to request. LoadNewsComment reads it when it runs, and
	// setNewsCommentList raises it after each non-empty page.
	private int page = 1;// 页码
	// Sent as IsName: 1 when the 实名 button is checked, otherwise 0.
	private int isName = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_image_info_comment);
		// Views must be found before setListener and loadData use them. loadData also sets newsId,
		// title and image, which loadShare needs right after.
		init();
		setListener();
		loadData();
		loadShare();
		initAppStart();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		share = (ImageView) findViewById(R.id.share);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		load_much_bottom = (LinearLayout) findViewById(R.id.load_much_bottom);
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		bar = (ProgressBar) findViewById(R.id.bar);
		showInfo = (TextView) findViewById(R.id.show_info);
		supportCount = (TextView) findViewById(R.id.supportCount);
		commentCount = (TextView) findViewById(R.id.commentCount);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setRefreshListener(this);
		refreshableView.setPullDownElastic(new PullDownElasticImp(this));
		scrollView = (MyScrollView) findViewById(R.id.scrollView);
		comment_List = (ListViewForScrollView) findViewById(R.id.comment_List);
		comment_List.setEnabled(false);
		already_all = (TextView) findViewById(R.id.already_all);
		commentEdit = (EditText) findViewById(R.id.commentEdit);
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		comment_niming  = (RadioButton) findViewById(R.id.comment_niming);
		comment_shiming  = (RadioButton) findViewById(R.id.comment_shiming);
		// Used to hide the keyboard once a comment has been posted.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void setListener() {
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		scrollView.setScrollViewListener(this);
		commentLayout.setOnClickListener(this);
	}

	private void loadData() {
		Intent intent = getIntent();
		// Any missing extra stays null. encodeParam then sends it as the text "null".
		newsId = intent.getStringExtra("newsId");
		address = intent.getStringExtra("address");
		userId =intent.getStringExtra("userId");
		title = intent.getStringExtra("title");
		image = intent.getStringExtra("image");
		loadNewsComment();
	}

	// 加载分享
	private void loadShare() {
		// One link per news item, used as the target or app site for every platform below.
		String str_AppWebSite = "http://news.example/api/news_view.php?ID="
				+ newsId;
		// The Sina SSO handler is only set when Sina is not yet authorised.
		if (!OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
		}
		// 设置微信好友分享的内容
		mController.getConfig().supportWXPlatform(this, "WEIXIN_APP_ID",
				str_AppWebSite);
		// 设置微信朋友圈分享内容
		mController.getConfig().supportWXCirclePlatform(this,
				"WEIXIN_APP_ID", str_AppWebSite);
		// 设置QQ空间分享内容
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));
		mController.getConfig().supportQQPlatform(this, str_AppWebSite);

		// 设置新浪微博
		SinaShareContent sina = new SinaShareContent();
		// Sina and Douban get the link inside the text. The other platforms take it through
		// setTargetUrl.
		sina.setShareContent(title + str_AppWebSite);
		sina.setTitle(BaseConstant.SHARE_TITLE);
		sina.setShareImage(new UMImage(this, image));
		mController.setShareMedia(sina);
		// 朋友
		WeiXinShareContent weixin = new WeiXinShareContent();
		weixin.setShareContent(title);
		weixin.setTargetUrl(str_AppWebSite);
		weixin.setShareImage(new UMImage(this, image));
		mController.setShareMedia(weixin);
		// 朋友圈
		CircleShareContent circle = new CircleShareContent();
		circle.setShareContent(title);
		circle.setTargetUrl(str_AppWebSite);
		circle.setTitle(title);
		circle.setShareImage(new UMImage(this, image));
		mController.setShareMedia(circle);
		// 空间
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(title);
		qzone.setTargetUrl(str_AppWebSite);
		qzone.setTitle(BaseConstant.SHARE_TITLE);
		qzone.setShareImage(new UMImage(this, image));
		mController.setShareMedia(qzone);
		// qq
		QQShareContent qq = new QQShareContent();
		qq.setShareContent(title);
		qq.setTargetUrl(str_AppWebSite);
		qq.setTitle(BaseConstant.SHARE_TITLE);
		qq.setShareImage(new UMImage(this, image));
		mController.setShareMedia(qq);

		// 人人
		RenrenShareContent renren = new RenrenShareContent();
		renren.setShareContent(title);
		renren.setTargetUrl(str_AppWebSite);
		renren.setShareImage(new UMImage(this, image));
		mController.setShareMedia(renren);

		// 豆瓣
		DoubanShareContent douban = new DoubanShareContent();
		douban.setShareContent(title + str_AppWebSite);
		douban.setTitle(BaseConstant.SHARE_TITLE);
		douban.setShareImage(new UMImage(this, image));
		mController.setShareMedia(douban);
		// 短信
		SmsShareContent sms = new SmsShareContent();
		sms.setShareContent(title + "\n" + str_AppWebSite);
		// SMS uses a bundled drawable, not the news image.
		sms.setShareImage(new UMImage(this, R.drawable.share_image));
		mController.setShareMedia(sms);

		SocializeConfig config = mController.getConfig();
		config.setShareSms(true);
		// Chooses which platforms the share panel offers.
		config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ,
				SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.SMS);

		// 设置各平台的应用网站链接
		mController.setAppWebSite(SHARE_MEDIA.SINA, str_AppWebSite);
		mController.setAppWebSite(SHARE_MEDIA.QZONE, str_AppWebSite);
		mController.setAppWebSite(SHARE_MEDIA.QQ, str_AppWebSite);
		mController.setAppWebSite(SHARE_MEDIA.WEIXIN, str_AppWebSite);
		mController.setAppWebSite(SHARE_MEDIA.WEIXIN_CIRCLE, str_AppWebSite);
		mController.setAppWebSite(SHARE_MEDIA.RENREN, str_AppWebSite);
		mController.setAppWebSite(SHARE_MEDIA.DOUBAN, str_AppWebSite);
	}

	/** 开启线程加载数据 */
	private void loadNewsComment() {
		// Each call starts a new thread. onScrollChanged avoids overlapping loads by checking the
		// footer's visibility.
		new Thread(new LoadNewsComment()).start();
	}

	/** 加载评论数据 */
	private void detailNewsCommentData(String data) {
		try {
			// Expected reply: {"R": {"Comment", "Support", "List": [...]}}. A missing "R" throws
			// and falls to LOAD_FAIL.
			JSONObject resultObject = new JSONObject(data).getJSONObject("R");
			if (resultObject == null || "".equals(resultObject)) {
				showMsg(BaseConstant.NOTHING_INFO);
				return;
			}
			setNewsComment(resultObject);
		} catch (Exception e) {
			showMsg(BaseConstant.LOAD_FAIL);
		}
	}

	private void setNewsComment(JSONObject object) {
		try {
			JSONArray array = object.getJSONArray("List");
			// The totals are only updated when the page has at least one comment, so an empty page
			// keeps the old counts and shows that all is loaded.
			if (array.length() > 0) {
				commentCount.setText(object.getString("Comment"));
				supportCount.setText(object.getString("Support"));
				setNewsCommentList(array);
			} else {
				// Zero stops onScrollChanged from asking for more pages.
				curCount = 0;
				already_all.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			showMsg(BaseConstant.LOAD_FAIL);
		}
	}

	/** 加载评论列表 */
	private void setNewsCommentList(JSONArray array) {
		// A page holds at most 20 rows, so a full page may have more after it. For example, 20
		// rows hide the "all loaded" text and let scrolling fetch the next page, while 7 rows show
		// it and block further loads.
		curCount = array.length();
		if (curCount == 20) {
			already_all.setVisibility(View.GONE);
		} else {
			already_all.setVisibility(View.VISIBLE);
		}
		// A malformed entry stops the loop. Rows already added stay, and the list still updates.
		for (int i = 0, j = curCount; i < j; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			try {
				JSONObject commentObject = array.getJSONObject(i);
				map.put("id", commentObject.getString("ID"));
				map.put("address", commentObject.getString("Place"));
				map.put("content", commentObject.getString("Content"));
				map.put("img", R.drawable.zan);
				map.put("support", commentObject.getString("Support"));
				data.add(map);
			} catch (JSONException e) {
				showMsg(BaseConstant.LOAD_FAIL);
				break;
			}
		}
		// Page 1, whether the first load or after a refresh, makes a new adapter over data. Later
		// pages only append to the same list, so a notify is enough.
		if (page == 1) {
			comment_List.setAdapter(new NewsInfoCommentAdapter(this, data));
		} else {
			((NewsInfoCommentAdapter) comment_List.getAdapter()).notifyDataSetChanged();
		}
		// The list sits in a scroll view, so its height is set by hand after each page. page is
		// raised only afterwards, so setHeight still sees 1 on the first page.
		setHeight(comment_List);
		page++;
	}

	/** 设置listView视图的高度 */
	private void setHeight(ListView listview) {
		// Builds every row through getView, measures it with unspecified width and height, and
		// adds the dividers between rows. For example, 3 rows of 80 px with 2 px dividers give 240
		// + 2 × 2 = 244.
		ListAdapter listadapter = listview.getAdapter();
		int totalheight = 0;
		for (int i = 0, j = listadapter.getCount(); i < j; i++) {
			// 不限制宽高测量每一项
			View listitem = listadapter.getView(i, null, listview);
			listitem.measure(0, 0);
			totalheight += listitem.getMeasuredHeight();
		}
		totalheight += listview.getDividerHeight()
				* (listadapter.getCount() - 1);
		ViewGroup.LayoutParams par = listview.getLayoutParams();
		par.height = totalheight;
		listview.setLayoutParams(par);
		/* 如果是首次加载评论则滚动到列表顶部 */
		if (page == 1) {
			scrollView.smoothScrollTo(0, 0);
		}
	}

	private void closeBar() {
		bar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			this.finish();
		} else if (v == share) {
			mController.openShare(this, false);
		} else if (v == commentLayout) {// 提交评论
			// Only an empty text is refused; text made of spaces is sent.
			if (!commentEdit.getText().toString().isEmpty()) {
				if(comment_shiming.isChecked()){
					isName = 1;
				}else{
					isName = 0;
				}
				submintComment();
			} else {
				showMsg(R.string.publish_show_msg);
			}
		}
	}

	private void setVisible() {
		load_much_bottom.setVisibility(View.VISIBLE);
	}

	private void setInvisible() {
		load_much_bottom.setVisibility(View.GONE);
	}

	@Override
	public void onRefreshing() {
		// page and data are reset before the load starts, because the worker thread reads page
		// when it builds its URL. The list is told that its rows are gone.
		page = 1;
		data.clear();
		if (comment_List.getAdapter() != null) {
			((NewsInfoCommentAdapter) comment_List.getAdapter()).notifyDataSetChanged();
		}
		loadNewsComment();
	}

	@Override
	public void onRefresh(RefreshableView view) {
		// Closes the pull-down after 2 s, whether or not the reload has finished.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				refreshableView.finishRefresh();
			}
		}, 2000);
	}

	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx,
			int oldy) {
		// This loads the next page when the bottom of the content is within 100 px of view. The
		// footer's visibility acts as a busy flag: it is shown before the load and hidden when
		// the reply or a failure comes, so further scrolls do not start another load. The load only
		// starts when the last page was full.
		if ((linearLayout.getMeasuredHeight() <= (scrollView.getHeight() + y + 100)) && load_much_bottom.getVisibility()==View.GONE
				&& curCount == 20) {
			setVisible();
			loadNewsComment();
		}
	}

	// v is the tapped row, which carries hidden commentId and position texts, the like image and
	// the count. These go into fields that SubmitSupport and updateSupport read later, so they
	// always hold the most recent tap. For example, position "3" makes updates target data.get(3).
	public void OnItemEditClick(View v) {
		commentId = ((TextView) v.findViewById(R.id.commentId)).getText()
				.toString();
		position = Integer.parseInt(((TextView) v.findViewById(R.id.position))
				.getText().toString());
		ImageView zanImg = (ImageView) v.findViewById(R.id.zanImg);
		support = (TextView) v.findViewById(R.id.support);
		clickLayout(zanImg);
	}

	/** 点击提交赞 */
	private void clickLayout(ImageView zanImg) {
		// Compares the image's constant state with zan_ok, so a row that already shows zan_ok
		// sends no second like.
		if (!zanImg
				.getDrawable()
				.getConstantState()
				.equals(getResources().getDrawable(R.drawable.zan_ok)
						.getConstantState())) {
			new Thread(new SubmitSupport()).start();
			// The image changes at once, before any reply.
			updateImgSize(zanImg);
		}
	}

	/** 更新数量图片 */
	private void updateImgSize(ImageView zanImg) {
		AnimationSet animationSet = new AnimationSet(true);
		// Grows the image to 1.2 times its size around its centre over 500 ms.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f,
				1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(500);
		animationSet.addAnimation(scaleAnimation);
		zanImg.startAnimation(animationSet);
		zanImg.setImageResource(R.drawable.zan_ok);
		// Stored in the row as well, so the row keeps zan_ok when the adapter redraws it.
		data.get(position).put("img", R.drawable.zan_ok);
	}

	/** 更新评论赞数量 */
	private void updateSupport(String data) {
		try {
			// Expected reply: {"R": [{"result": bool, "msg": ...}]}. On success, msg holds the new
			// count, which goes into both the visible text and the row data.
			JSONObject resultObject = new JSONObject(data).getJSONArray("R")
					.getJSONObject(0);
			if (resultObject.getBoolean("result")) {
				support.setText(resultObject.getString("msg"));
				this.data.get(position)
						.put("support", resultObject.getString("msg"));
				showMsg("赞 +1");
			} else {
				showMsg("赞失败");
			}
		} catch (Exception e) {
			showMsg(BaseConstant.LOAD_FAIL);
		}
	}

	/** 评论 */
	private void submintComment() {
		new Thread(new SubmitComment()).start();
	}

	// URL-encodes as UTF-8 and falls back to the raw text. For example, "a b&c" becomes "a+b%26c".
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/** 提示评论信息 */
	private void showInfo(String data) {
		try {
			// Same reply shape as for a like. On success, the list reloads from page 1, the input
			// clears and the keyboard hides; the server's msg is shown in every case.
			JSONObject resultObject = new JSONObject(data).getJSONArray("R")
					.getJSONObject(0);
			if (resultObject.getBoolean("result")) {
				onRefreshing();
				commentEdit.setText("");
				imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
				// For a user id that is set and not "0", the choice is reset to 匿名 and the radio
				// group is hidden.
				if(!userId.isEmpty()&&!"0".equals(userId)){
					 comment_niming.setChecked(true); 
					 radioGroup.setVisibility(View.GONE);
				}
			}
			showMsg(resultObject.getString("msg"));
		} catch (Exception e) {
			showMsg("提交失败，请刷新或者重试");
		}
	}

	// Runs on the thread that created the activity. Types: 0 means the list load failed, 1 is a
	// list reply, 2 is a like reply and 3 is a comment reply.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int type = bundle.getInt("type");
			String data = bundle.getString("info");
			// Type 0 carries no "info", so data is null here. Hiding the footer lets a later scroll
			// load again.
			if (type == 0) {// 网络连接失败
				showInfo.setText(data);
				closeBar();
				setInvisible();
			} else if (type == 1) {// 加载新闻评论
				if (data != null && !"".equals(data)) {
					detailNewsCommentData(data);
				}
				// The footer hides after any list reply, so a later scroll can start the next
				// load.
				setInvisible();
			} else if (type == 2) {// 点击赞
				if (data != null && !"".equals(data)) {
					updateSupport(data);
				}
			} else if (type == 3) {// 提交评论
				showInfo(data);
			}
		}
	};

	/** 加载评论 */
	class LoadNewsComment implements Runnable {
		@Override
		public void run() {
			// page is read here, when the thread runs, not when it was started.
			String url = "api/news_api.php?op=commentlist"
					+ "&ArtID=" + encodeParam(newsId) + "&page=" + page;
			Message msg = new Message();
			Bundle bundle = new Bundle();
			try {
				String data = loadUrl(url);
				bundle.putInt("type", 1);
				bundle.putString("info", data);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
				showMsg(BaseConstant.NETWORK_FAIL);
				// Only the list load reports failure to the handler, so the bar and footer are
				// reset. A failed like or comment sends no message.
				bundle.putInt("type", 0);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}

	/** 点击赞 */
	class SubmitSupport implements Runnable {
		@Override
		public void run() {
			String url = "api/news_api.php?op=support" + "&ID="
					+ encodeParam(commentId);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			try {
				String data = loadUrl(url);
				bundle.putInt("type", 2);
				bundle.putString("info", data);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
				showMsg(BaseConstant.NETWORK_FAIL);
			}
		}
	}

	/** 提交评论 */
	class SubmitComment implements Runnable {
		@Override
		public void run() {
			// IsName is an int, so it is appended without encoding.
			String url = "api/news_api.php?op=comment"
					+ "&ArtID=" + encodeParam(newsId) + "&Content="
					+ encodeParam(commentEdit.getText().toString())
					+ "&Place=" + encodeParam(address)
					+ "&MemberID=" + encodeParam(userId) + "&IsName="+isName;
			Message msg = new Message();
			Bundle bundle = new Bundle();
			try {
				String data = loadUrl(url);
				bundle.putInt("type", 3);
				bundle.putString("info", data);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
				showMsg(BaseConstant.NETWORK_FAIL);
			}
		}
	}
}
