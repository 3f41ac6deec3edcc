/*
 * Shows a paged news list inside a scroll view, with a swipeable header of up to four slides taken
 * from the first page, and opens the detail screen for a tapped item. LoadNews fetches a page on a
 * worker thread and posts the JSON to handler. On the main thread, detailNewsData and setNewsList
 * split the first four page-1 entries into headerArray and the rest into data. loadImage then
 * downloads each slide on its own thread, and imgHandler builds the switcher once every slide has
 * arrived. The IDs of clicked items are kept in the "clickItemList" SharedPreferences so that
 * those rows can be flagged.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.adapter.NewsAdapter;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;
import com.garritia.qqxhb.scrollView.MyScrollView;
import com.garritia.qqxhb.scrollView.ScrollViewListener;
import com.garritia.qqxhb.utils.MainUtils;
import com.garritia.qqxhb.utils.imageUtils.ImageUtils;
import com.garritia.qqxhb.view.PullDownElasticImp;
import com.garritia.qqxhb.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class NewsActivity extends BaseActivity implements ScrollViewListener,
		RefreshableView.RefreshListener, AdapterView.OnItemClickListener,
		ViewSwitcher.ViewFactory, View.OnTouchListener {

	// A type of 1 lists news by newsTypeID, and any other value lists by tag. It also decides what
	// the back key does.
	private int type;
	// A showFlag of 1 parses the "newsInfo" extra directly, and 2 fetches from the network. Any
	// other value loads nothing.
	private int showFlag;
	private String newsTypeID;
	private String tag;
	// 页数
	private int page = 1;
	// Holds the first four entries of page 1, which become header slides instead of list rows.
	private JSONArray headerArray;
	// The rows backing newsAdapter, each a map with the keys written in setNewsList. It is cleared
	// only by onRefreshing.
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private ImageView btn_left, btn_right;
	private MyScrollView scrollView;
	private ListView news_List;
	private LinearLayout linearLayout;
	private LinearLayout load_much_bottom;

	private TextView already_all;
	private TextView nothing_info;

	private RefreshableView refreshableView;
	private RelativeLayout top;

	private NewsAdapter newsAdapter;
	private long mExitTime = 0;

	private ImageSwitcher mImageSwitcher;
	// The header image URLs. Their count is the number of slides imgHandler waits for before
	// building the switcher.
	String[] arrImg;
	private ImageView[] tips;
	// Filled in download-completion order, in step with bundles, so the same index gives a slide's
	// image and its data.
	private List<Drawable> imgDrawables = new ArrayList<Drawable>();
	private TextView news_title;
	private LinearLayout viewGroup;
	private List<Bundle> bundles;
	// Keeps the header view from being added to the list again on later page-1 reloads.
	private boolean hasHead = false;
	private LayoutInflater layoutInflater;
	private View convertView;
	// Index of the slide shown, shared by imgDrawables, bundles and tips; reset to 0 when page 1 is
	// reloaded.
	private int currentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		init();
		loadClickItemList();
		setListener();
		loadData();
		initAppStart();
	}

	private void init() {
		layoutInflater = LayoutInflater.from(this);
		top = (RelativeLayout) findViewById(R.id.top);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_right = (ImageView) findViewById(R.id.btn_right);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setRefreshListener(this);
		refreshableView.setPullDownElastic(new PullDownElasticImp(this));
		scrollView = (MyScrollView) findViewById(R.id.scrollView);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		news_List = (ListView) findViewById(R.id.news_List);
		load_much_bottom = (LinearLayout) findViewById(R.id.load_much_bottom);
		already_all = (TextView) findViewById(R.id.already_all);
		nothing_info = (TextView) findViewById(R.id.nothing_info);
		// The header is inflated once with no parent and reused. Its AbsListView layout params,
		// 180dp tall, are set here because it is added as a list header view.
		convertView = layoutInflater.inflate(R.layout.image_switcher, null);
		mImageSwitcher = (ImageSwitcher) convertView
				.findViewById(R.id.imageSwitcher);
		news_title = (TextView) convertView.findViewById(R.id.news_title);
		viewGroup = (LinearLayout) convertView.findViewById(R.id.viewGroup);
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, MainUtils.dip2px(this, 180.0f)));
	}

	private SharedPreferences clickItemListPreferences;
	private SharedPreferences.Editor clickItemListEditor;
	private Set<String> clickSet;
	private SharedPreferences userInfoPreferences;

	/**
	 * 加载preferences
	 * 
	 * **/
	private void loadClickItemList() {
		if (clickItemListPreferences == null) {
			clickItemListPreferences = getClickItemListPreferences();
		}
		clickSet = clickItemListPreferences.getStringSet("clickSet",
				new HashSet<String>());
		// When more than 500 IDs are stored, both the in-memory set and the stored preferences are
		// wiped, so every row shows as unclicked again.
		if (clickSet.size() > 500) {//大于500清除缓存
			clickSet.clear();
			if (clickItemListEditor == null) {
				clickItemListEditor = clickItemListPreferences.edit();
			}
			clickItemListEditor.clear();
			clickItemListEditor.commit();
		}
	}

	/** 加载界面数据 **/
	private void loadData() {
		Intent intent = getIntent();
		// A missing extra gives 0, which falls into the tag branch and shows the top bar.
		type = intent.getIntExtra("type", 0);
		if (type == 1) {// 新闻
			newsTypeID = intent.getStringExtra("ID");
		} else {
			tag = intent.getStringExtra("tag");
			top.setVisibility(View.VISIBLE);
		}

		showFlag = intent.getIntExtra("showFlag", 0);
		if (showFlag == 1) {// 显示新闻内容
			String newsInfo = intent.getStringExtra("newsInfo");
			detailNewsData(newsInfo);
		} else if (showFlag == 2) {
			loadNews();
		}
	}

	/** 监听器 **/
	private void setListener() {
		scrollView.setScrollViewListener(this);
		news_List.setOnItemClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		mImageSwitcher.setFactory(this);
		mImageSwitcher.setOnTouchListener(this);
		mImageSwitcher.setOnClickListener(this);
	}

	/**
	 * 加载新闻列表
	 * */
	public void loadNews() {
		// The network call runs off the main thread. Its result comes back through handler, which
		// calls detailNewsData.
		new Thread(new LoadNews()).start();
	}

	/**
	 * 显示新闻内容
	 * */
	private void detailNewsData(String info) {
		try {
			JSONObject jsonObject = new JSONObject(info);
			JSONArray jsonArray = jsonObject.getJSONArray("R");
			// curCount keeps this page's size. onScrollChanged compares it with SHOW_NEWS_COUNT to
			// decide whether another page may exist.
			curCount = jsonArray.length();
			if (curCount > 0) {
				if (nothing_info.getVisibility() == View.VISIBLE) {
					nothing_info.setVisibility(View.GONE);
				}
				setNewsList(jsonArray);
			} else {
				// An empty first page shows the "nothing" label. An empty later page only shows a
				// message.
				if (page == 1 && curCount == 0) {// 如果page等于1并且没有数据
					if (nothing_info.getVisibility() == View.GONE) {
						nothing_info.setVisibility(View.VISIBLE);
					}
				} else {
					showMsg(BaseConstant.NOTHING_INFO);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			showMsg(BaseConstant.LOAD_FAIL);
		} finally {
			// The load-more footer is always hidden here, because onScrollChanged only starts
			// another load while it is GONE.
			setInvisible();
		}

	}

	public void setNewsList(JSONArray jsonArray) throws Exception {
		// A full page suggests more pages follow. A shorter page shows the "already all" label.
		if (curCount == BaseConstant.SHOW_NEWS_COUNT) {
			already_all.setVisibility(View.GONE);
		} else {
			already_all.setVisibility(View.VISIBLE);
		}
		// Page 1 starts a fresh header and slide list and resets the slide index.
		if (page == 1) {
			headerArray = new JSONArray();
			bundles = new ArrayList<Bundle>();
			currentPosition = 0;
		}
		for (int i = 0, j = curCount; i < j; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// For example, a page 1 of 10 entries puts entries 0–3 in the header and 4–9 in
				// rows, while page 2 puts all 10 in rows.
				if (i < 4 && page == 1) {
					headerArray.put(jsonObject);
				} else {
					String newsID = jsonObject.getString("ID");
					int flag = 0;
					// flag becomes 1 for items already clicked, as recorded in clickSet.
					if (clickSet.contains(newsID)) {
						flag = 1;
					}
					map.put("id", newsID);
					map.put("image", jsonObject.getString("LitPic"));
					map.put("title", jsonObject.getString("Title"));
					map.put("content", jsonObject.getString("STitle"));
					map.put("comment", jsonObject.getString("Comment"));
					map.put("remark", jsonObject.getString("Att"));
					map.put("isImg", jsonObject.getInt("IsImg"));
					map.put("imgArray", MainUtils.jsonToArray(jsonObject
							.getJSONArray("ImgList")));
					map.put("textArray", MainUtils.jsonToArray(jsonObject
							.getJSONArray("TextList")));
					map.put("isZT", jsonObject.getInt("IsZT"));
					map.put("zTName", jsonObject.getString("ZTName"));
					map.put("flag", flag);
					data.add(map);
				}
			} catch (JSONException e) {
				showMsg(BaseConstant.LOAD_FAIL);
				break;
			}
		}

		// Page 1 gets a new adapter and header slides. Later pages only notify the existing
		// adapter of the appended rows.
		if (page == 1) {
			if (!hasHead && headerArray.length() > 0) {
				news_List.addHeaderView(convertView);
				hasHead = true;
			}
			newsAdapter = new NewsAdapter(this, data);
			news_List.setAdapter(newsAdapter);
			// Old drawables and indicator views are removed before loadImage refills them.
			imgDrawables.clear();
			viewGroup.removeAllViews();
			loadImage();
		} else {
			newsAdapter.notifyDataSetChanged();
		}
		setHeight(news_List);
		// The page number advances only after a parse, so the next LoadNews requests the following
		// page.
		page++;
	}

	// Sizes the ListView to the sum of all its rows so it can sit fully expanded inside the scroll
	// view. Each item is measured with unspecified constraints (measure(0, 0)), and the dividers
	// between items are added. For example, 3 rows of 100px with a 2px divider give 300 + 2×2 =
	// 304px. Because page is still 1 here on a first load, the scroll view is moved back to the
	// top.
	private void setHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0, j = adapter.getCount(); i < j; i++) {
			View view = adapter.getView(i, null, listView);
			view.measure(0, 0);
			totalHeight += view.getMeasuredHeight();
		}
		totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
		if (page == 1) {
			scrollView.smoothScrollTo(0, 0);
		}
	}

	/** 显示ListView加载更多控件 **/
	private void setVisible() {
		load_much_bottom.setVisibility(View.VISIBLE);
	}

	/** 隐藏ListView加载更多控件 **/
	private void setInvisible() {
		load_much_bottom.setVisibility(View.GONE);
	}

	/**
	 * 滑动监听
	 */
	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx,
			int oldy) {
		// 接近底部、未在加载且本页数据已满时加载下一页
		if ((linearLayout.getMeasuredHeight() <= scrollView.getHeight() + y + 300)
				&& load_much_bottom.getVisibility() == View.GONE
				&& curCount == BaseConstant.SHOW_NEWS_COUNT) {// 到达底部时加载數據
			// Showing the footer also blocks repeat triggers until the response hides it again.
			// For example, content 2000px high, a viewport of 800 and y 900 give 800 + 900 + 300 =
			// 2000 ≥ 2000, so loading starts.
			setVisible();
			loadNews();
		}
	}

	/**
	 * 刷新监听
	 */
	@Override
	public void onRefresh(RefreshableView view) {
		// Only closes the pull-down header after 2 seconds. The reload itself starts in
		// onRefreshing.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshableView.finishRefresh();
			}
		}, 2000);
	}

	@Override
	public void onRefreshing() {
		// Resets paging so the next response rebuilds the header and adapter as page 1. The list is
		// told that its rows are gone.
		page = 1;
		data.clear();
		if (newsAdapter != null) {
			newsAdapter.notifyDataSetChanged();
		}
		currentPosition = 0;
		loadNews();
	}

	/**
	 * ListView item事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) parent
				.getAdapter().getItem(position);
		// The values are read back by the keys written in setNewsList. toString covers the Integer
		// values stored for isImg and isZT.
		int isImg = Integer.parseInt(map.get("isImg").toString());
		int isZT = Integer.parseInt(map.get("isZT").toString());
		String newsId = map.get("id").toString();
		String zTName = map.get("zTName").toString();
		String title = map.get("title").toString();
		String comment = map.get("comment").toString();
		Intent intent = new Intent();
		if (1 == isImg) {// 图片新闻
			intent.setClass(this, NewsImageInfoActivity.class);
			String[] imgArray = (String[]) map.get("imgArray");
			String[] textArray = (String[]) map.get("textArray");
			intent.putExtra("imgArray", imgArray);
			intent.putExtra("textArray", textArray);
		} else {
			// A topic opens another NewsActivity in tag mode that fetches from the network. The
			// early return skips recording the click.
			if (isZT != 0) { // 专题
				intent = new Intent(this, NewsActivity.class);
				intent.putExtra("tag", zTName);
				intent.putExtra("type", 2);
				intent.putExtra("showFlag", 2);
				startActivity(intent);
				return;
			}
			intent.setClass(this, NewsInfoActivity.class);
			String content = map.get("content").toString();
			intent.putExtra("content", content);
		}
		intent.putExtra("newsId", newsId);
		intent.putExtra("title", title);
		intent.putExtra("comment", comment);
		startActivity(intent);

		// 添加入已点击
		if (!clickSet.contains(newsId)) {
			this.setClickItemTitleColor(position);
			this.addClickItemList(newsId);// 把已点击的item保存在SharedPreferences
		}
	}

	/** 设置已单击的item **/
	private void setClickItemTitleColor(int position) {

		// Walks the row layout by position: child 0 is a RelativeLayout, and its child 1 is the
		// title. This depends on the item layout used by NewsAdapter.
		LinearLayout itemSumLayout = (LinearLayout) news_List
				.getChildAt(position);
		RelativeLayout itemRelativeLayout = (RelativeLayout) itemSumLayout
				.getChildAt(0);
		TextView item_titleTextView = (TextView) itemRelativeLayout
				.getChildAt(1);
		item_titleTextView.setTextColor(getResources().getColor(
				R.color.news_comment));
	}

	/** 按钮监听 **/
	@Override
	public void onClick(View v) {
		if (btn_left == v) {// 返回
			type = 1;
			this.finish();
		} else if (btn_right == v) {// 用户中心
			if (userInfoPreferences == null) {
				userInfoPreferences = getSharedPreferences();
			}
			// A stored id of 0 means no logged-in user, so the login screen opens instead.
			int id = userInfoPreferences.getInt("id", 0);
			if (id == 0) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UserCenterLeagueActivity.class);
				startActivity(intent);
			}
		} else if (mImageSwitcher == v) {
			try {
				// A tap counts as a click only if onTouch recorded less than 40px of movement on
				// both axes. Larger movements are swipes and are handled in onTouch.
				if (Math.abs((lastX - downX)) < 40
						&& Math.abs(lastY - downY) < 40) {
					// currentPosition indexes bundles in the same order as the slide currently
					// shown.
					Bundle bundle = bundles.get(currentPosition);
					int isImg = bundle.getInt("isImg");
					String newsId = bundle.getString("id");
					String title = bundle.getString("title");
					String content = bundle.getString("content");
					String comment = bundle.getString("comment");
					Intent intent = new Intent();
					if (1 == isImg) {// 图片新闻
						intent.setClass(this, NewsImageInfoActivity.class);
						String[] imgArray = bundle.getStringArray("imgArray");
						String[] textArray = bundle
								.getStringArray("textArray");
						intent.putExtra("imgArray", imgArray);
						intent.putExtra("textArray", textArray);
					} else {
						intent.setClass(this, NewsInfoActivity.class);
						intent.putExtra("content", content);
					}
					intent.putExtra("newsId", newsId);
					intent.putExtra("title", title);
					intent.putExtra("comment", comment);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/** 点返回键事件消息 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 捕捉返回键
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (type == 1) {// 新闻
				// In type-1 mode the first back press shows a hint, and a second press within
				// 2000ms ends the process. Other modes just close this screen.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(NewsActivity.this, R.string.exit_info,
							Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					System.exit(0);
				}

			} else {

				this.finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Starts one thread per header URL. Each result reaches imgHandler whenever its download
	// finishes, so slide order follows completion order, not headerArray order.
	private synchronized void loadImage() throws Exception {
		int len = headerArray.length();
		arrImg = new String[len];
		for (int i = 0, j = len; i < j; i++) {
			arrImg[i] = headerArray.getJSONObject(i).getString("LitPic");
		}
		for (int i = 0, j = arrImg.length; i < j; i++) {
			final JSONObject jsonObject = headerArray.getJSONObject(i);
			final String url = arrImg[i];
			new Thread() {
				@Override
				public void run() {
					BitmapDrawable bitmapDrawable = new BitmapDrawable(
							getResources(), ImageUtils.loadImageFromUrl(url));
					Message message = imgHandler.obtainMessage(0,
							bitmapDrawable);
					Bundle bundle = new Bundle();
					try {
						bundle.putString("id", jsonObject.getString("ID"));
						bundle.putString("title", jsonObject.getString("Title"));
						bundle.putString("content",
								jsonObject.getString("STitle"));
						bundle.putString("comment",
								jsonObject.getString("Comment"));
						bundle.putString("remark", jsonObject.getString("Att"));
						bundle.putInt("isImg", jsonObject.getInt("IsImg"));
						bundle.putStringArray("imgArray", MainUtils
								.jsonToArray(jsonObject.getJSONArray("ImgList")));
						bundle.putStringArray(
								"textArray",
								MainUtils.jsonToArray(jsonObject
										.getJSONArray("TextList")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					message.setData(bundle);
					imgHandler.sendMessage(message);
				}
			}.start();
		}
	}

	private void loadImageSwitcher() {
		// Creates one indicator dot per drawable and marks the dot at currentPosition as focused.
		tips = new ImageView[imgDrawables.size()];
		for (int i = 0, j = imgDrawables.size(); i < j; i++) {
			ImageView mImageView = new ImageView(this);
			tips[i] = mImageView;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutParams.rightMargin = 3;
			layoutParams.leftMargin = 3;
			mImageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
			viewGroup.addView(mImageView, layoutParams);
		}
		mImageSwitcher.setImageDrawable(imgDrawables.get(currentPosition));
		setNewsTitle();
		setImageBackground(currentPosition);
	}

	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	private void setNewsTitle() {
		String title = bundles.get(currentPosition).getString("title");
		news_title.setText(title);
	}

	// A type of 0 means the fetch failed, so only the footer is hidden. A type of 1 carries the
	// response, and an empty response is treated like a failure.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int type = bundle.getInt("type");
			if (type == 0) {
				setInvisible();
			} else if (type == 1) {
				String info = bundle.getString("info");
				if (!TextUtils.isEmpty(info)) {
					detailNewsData(info);
				} else {
					setInvisible();
				}
			}
		}

	};

	// Runs on the main thread, so bundles and imgDrawables are only changed here. The switcher is
	// built once all arrImg.length slides have arrived.
	Handler imgHandler = new Handler() {
		public void handleMessage(Message msg) {
			Drawable drawable = (Drawable) msg.obj;
			Bundle bundle = msg.getData();
			bundles.add(bundle);
			imgDrawables.add(drawable);
			if (arrImg.length == imgDrawables.size()) {
				loadImageSwitcher();
			}
		};
	};

	private float lastX;
	private float lastY;
	private float downX;
	private float downY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			mImageSwitcher.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			lastX = event.getX();
			lastY = event.getY();
			try {
				// A mostly vertical swipe with lastX equal to downX passes this test but changes
				// no slide.
				if (Math.abs(lastX - downX) > 40 || Math.abs(lastY - downY) > 40) {
					if (lastX > downX) {// 向右滑动，显示上一张
						if (currentPosition == 0)
							currentPosition = imgDrawables.size() - 1;
						else
							currentPosition--;
						mImageSwitcher.setInAnimation(AnimationUtils
								.loadAnimation(this, R.anim.left_in));
						mImageSwitcher.setOutAnimation(AnimationUtils
								.loadAnimation(this, R.anim.right_out));
						mImageSwitcher.setImageDrawable(imgDrawables.get(currentPosition
								% imgDrawables.size()));
						setImageBackground(currentPosition);
						setNewsTitle();
						break;
					} else if (lastX < downX) {
						if (currentPosition == imgDrawables.size() - 1)
							currentPosition = 0;
						else
							currentPosition++;
						mImageSwitcher.setInAnimation(AnimationUtils
								.loadAnimation(this, R.anim.right_in));
						mImageSwitcher.setOutAnimation(AnimationUtils
								.loadAnimation(this, R.anim.lift_out));
						mImageSwitcher.setImageDrawable(imgDrawables.get(currentPosition));
						setImageBackground(currentPosition);
						setNewsTitle();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(0xff000000);
		i.setScaleType(ImageView.ScaleType.CENTER_CROP);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return i;
	}

	private SharedPreferences getClickItemListPreferences() {

		// Uses the same file that loadClickItemList reads the "clickSet" entry from.
		return getSharedPreferences("clickItemList", MODE_PRIVATE);
	}

	private void addClickItemList(String newsID) {

		// clear followed by put rewrites the whole stored set on every new click.
		clickSet.add(newsID);
		if (clickItemListEditor == null) {
			clickItemListEditor = clickItemListPreferences.edit();
		}
		clickItemListEditor.clear();
		clickItemListEditor.putStringSet("clickSet", clickSet);
		clickItemListEditor.commit();
	}

	/**
	 * 获取内容线程
	 * */
	class LoadNews implements Runnable {

		@Override
		public void run() {

			String url;
			// page and the mode fields are read on this worker thread when the request is built.
			if (type == 1) {// 新闻
				url = "api/news_api.php?op=list&page=" + page + "&NewsTypeID="
						+ newsTypeID;
			} else {
				url = "api/news_api.php?op=list&page=" + page + "&Tag=" + tag;
			}

			Message msg = new Message();
			Bundle bundle = new Bundle();
			try {

				String info = loadUrl(url);
				bundle.putInt("type", 1);
				bundle.putString("info", info);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
				// On failure, type 0 is sent so that handler hides the footer and scrolling can
				// start a retry.
				showMsg(BaseConstant.NETWORK_FAIL);
				bundle.putInt("type", 0);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}

		}
	}

}
