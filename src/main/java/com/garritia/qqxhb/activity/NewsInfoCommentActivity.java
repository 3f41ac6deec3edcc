/*
 * Shows the comments of one news item as a paged list inside a scroll view. Each page is fetched
 * on a worker thread, and the result reaches the main thread through a Handler that switches on
 * the bundle's "type" value. Rows from each page are appended to one shared list that backs the
 * adapter, and the list view's height is then set to fit every row. Scrolling near the bottom
 * requests the next page while the last page held exactly 20 rows, and pull-to-refresh starts
 * again from page 1. Tapping a row's like control posts a support request and, on a true result,
 * updates that row's count in place.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.adapter.NewsInfoCommentAdapter;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;
import com.garritia.qqxhb.scrollView.MyScrollView;
import com.garritia.qqxhb.scrollView.ScrollViewListener;
import com.garritia.qqxhb.view.PullDownElasticImp;
import com.garritia.qqxhb.view.RefreshableView;
import com.garritia.qqxhb.view.listview.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for both the scroll view, which drives paging, and the refreshable view, which
 * drives reloading.
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class NewsInfoCommentActivity extends BaseActivity implements
		ScrollViewListener, RefreshableView.RefreshListener {
	private LinearLayout linearLayout, load_much_bottom;
	private ProgressBar bar;
	private TextView showInfo, supportCount, commentCount;
	private MyScrollView scrollView;
	// Rows shared with the adapter; each map holds id, address, content, img (a drawable id) and
	// support, and refresh clears it in place.
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private ListViewForScrollView comment_List;
	private RefreshableView refreshableView;
	// Page the next fetch asks for; it rises by one after each non-empty page is applied and goes
	// back to 1 on refresh.
	private int page = 1;
	private String commentId, newsID;
	private TextView already_all;
	// Set on each like tap and read later by updateImgSize and updateSupport, so both always act
	// on the most recently tapped row.
	private TextView support;
	private int position;

	// init must run before setListener and loadData, because those use the scroll view and the
	// handler writes to views that init looks up.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_info_comment);
		init();
		setListener();
		loadData();
		initAppStart();
	}

	private void init() {
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		load_much_bottom = (LinearLayout) findViewById(R.id.load_much_bottom);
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
	}

	private void setListener() {
		scrollView.setScrollViewListener(this);
	}

	private void loadData() {
		Intent intent = getIntent();
		newsID = intent.getStringExtra("newsId");
		loadNewsComment();
	}

	// 加载资讯评论
	public void loadNewsComment() {
		// The worker reads page and newsID when it runs, so both must be set before this call.
		new Thread(new LoadNewsComment()).start();
	}

	// ====================Thread===========================

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int type = bundle.getInt("type");
			String info = bundle.getString("info");
			// Type 0 comes only from a failed fetch; type 1 carries a page and type 2 carries a
			// like result.
			if (type == 0) {
				showInfo.setText(info);
				closeBar();
				setInvisible();
			} else if (type == 1) {
				// A null or empty reply adds no rows, but the loading footer is still hidden so
				// that paging can trigger again.
				if (info != null && !"".equals(info)) {
					detailNewsCommentData(info);
				}
				setInvisible();
			} else if (type == 2) {
				if (info != null && !"".equals(info)) {
					updateSupport(info);
				}
			}
		}
	};

	private void detailNewsCommentData(String info) {
		try {
			// The reply must be an object with an object under "R"; a parse error or a missing key
			// ends in the catch and shows LOAD_FAIL.
			JSONObject object = new JSONObject(info);
			JSONObject commentData = object.getJSONObject("R");
			if (commentData != null && !"".equals(commentData)) {
				setNewsComment(commentData);
			} else {
				showMsg(BaseConstant.NOTHING_INFO);
			}
		} catch (Exception e) {
			showMsg(BaseConstant.LOAD_FAIL);
		}
	}

	// An empty "List" leaves the counts, rows and page number as they were, and shows that all
	// is loaded.
	private void setNewsComment(JSONObject object) {
		try {
			JSONArray jsonArray = object.getJSONArray("List");
			if (jsonArray.length() > 0) {
				// Totals are overwritten from each non-empty page, so they show the latest reply's
				// figures.
				commentCount.setText(object.getString("Comment"));
				supportCount.setText(object.getString("Support"));
				setNewsCommentList(jsonArray);
			} else {
				curCount = 0;
				already_all.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			showMsg(BaseConstant.LOAD_FAIL);
		}
	}

	private void setNewsCommentList(JSONArray jsonArray) {
		// curCount drives paging: 20 rows hides the "all loaded" text and lets scrolling fetch
		// more, while 13 rows shows it and stops further fetches.
		curCount = jsonArray.length();
		if (curCount == 20) {
			already_all.setVisibility(View.GONE);
		} else {
			already_all.setVisibility(View.VISIBLE);
		}
		// A malformed row stops the loop, but rows added before it stay in data.
		for (int i = 0, j = curCount; i < j; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				map.put("id", jsonObject.getString("ID"));
				map.put("address", jsonObject.getString("Place"));
				map.put("content", jsonObject.getString("Content"));
				// Stores a drawable id rather than text; updateImgSize swaps it to zan_ok once the
				// row is liked.
				map.put("img", R.drawable.zan);
				map.put("support", jsonObject.getString("Support"));
				data.add(map);
			} catch (JSONException e) {
				showMsg(BaseConstant.LOAD_FAIL);
				break;
			}
		}
		// The adapter is made and attached only on the first page. Later pages extend data and tell
		// the attached adapter.
		if (page == 1) {
			comment_List.setAdapter(new NewsInfoCommentAdapter(this, data));
		} else {
			((NewsInfoCommentAdapter) comment_List.getAdapter()).notifyDataSetChanged();
		}
		// Runs after the adapter is updated so that the measurement sees every row.
		setHeight(comment_List);
		// Only advances after a page with rows, so an empty page is asked for again on the next
		// load.
		page++;
	}

	// Sums each row's unconstrained measured height plus one divider between each pair of rows;
	// for example, 3 rows of 100 px with 1 px dividers gives 302 px, so the list shows all rows
	// inside the scroll view.
	private void setHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int h = 0;
		int size = adapter.getCount();
		for (int i = 0; i < size; i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			h += listItem.getMeasuredHeight();
		}
		h += (listView.getDividerHeight() * (size - 1));
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = h;
		listView.setLayoutParams(params);
		// page still holds the page just applied, because the increment follows, so only the first
		// page scrolls back to the top.
		if (page == 1) {
			scrollView.smoothScrollTo(0, 0);
		}
	}

	private void closeBar() {
		bar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
	}

	private void setVisible() {
		load_much_bottom.setVisibility(View.VISIBLE);
	}

	private void setInvisible() {
		load_much_bottom.setVisibility(View.GONE);
	}

	@Override
	public void onRefreshing() {
		// Resets paging and drops old rows, telling the list, before the first page is fetched again.
		page = 1;
		data.clear();
		if (comment_List.getAdapter() != null) {
			((NewsInfoCommentAdapter) comment_List.getAdapter()).notifyDataSetChanged();
		}
		loadNewsComment();
	}

	@Override
	public void onRefresh(RefreshableView mRefreshableView) {
		// Closes the refresh header after a fixed 2000 ms, whether or not the fetch started by
		// onRefreshing has returned.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				refreshableView.finishRefresh();
			}
		}, 2000);
	}

	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Fires once the content bottom is within 100 px of the visible bottom: with content 2000,
		// view 800 and y 1150, 2000 <= 2050 holds. The footer check blocks a second fetch while
		// one is already showing the footer.
		if (linearLayout.getMeasuredHeight() <= scrollView.getHeight() + y
				+ 100
				&& load_much_bottom.getVisibility() == View.GONE) {
			if (curCount == 20) {
				setVisible();
				loadNewsComment();
			}
		}
	}

	// 评论点赞
	public void OnItemEditClick(View v) {
		// Reads the comment id and the list index from TextViews inside the tapped row; a
		// non-numeric position makes parseInt throw.
		commentId = ((TextView) v.findViewById(R.id.commentId)).getText()
				.toString();
		position = Integer.parseInt(((TextView) v.findViewById(R.id.position))
				.getText().toString());
		ImageView zanImg = (ImageView) v.findViewById(R.id.zanImg);
		support = (TextView) v.findViewById(R.id.support);
		clickLayout(zanImg);
	}

	// ==============Thread==============

	class LoadNewsComment implements Runnable {
		/**
		 * Runs on a worker thread; the handler was created on the main thread, so its messages are
		 * handled there.
		 */
		public void run() {
			String url = "api/news_api.php?op=commentlist" + "&ArtID="
					+ newsID + "&page=" + page;
			Message msg = new Message();
			Bundle bundle = new Bundle();
			try {
				String info = loadUrl(url);
				bundle.putInt("type", 1);
				bundle.putString("info", info);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
				showMsg(BaseConstant.NETWORK_FAIL);
				// No "info" is sent, so type 0 shows a blank text and hides the spinner and footer.
				bundle.putInt("type", 0);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}

	// On failure only a message is shown and no type 2 message is sent, so the row keeps the liked
	// image that updateImgSize has already set.
	class SubmitSupport implements Runnable {
		public void run() {
			String url = "api/news_api.php?op=support" + "&ID="
					+ commentId;
			Message msg = new Message();
			Bundle bundle = new Bundle();
			try {
				String info = loadUrl(url);
				bundle.putInt("type", 2);
				bundle.putString("info", info);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
				showMsg(BaseConstant.NETWORK_FAIL);
			}
		}
	}

	// 未点过赞时才提交
	private void clickLayout(ImageView zanImg) {
		// A request is sent only when the current image does not share zan_ok's constant state, so
		// a row already liked is not posted again.
		Drawable drawable = zanImg.getDrawable();
		if (!drawable.getConstantState().equals(
				getResources().getDrawable(R.drawable.zan_ok)
						.getConstantState())) {
			new Thread(new SubmitSupport()).start();
			// Marks the row as liked at once, before the server replies.
			updateImgSize(zanImg);
		}
	}

	private void updateImgSize(ImageView zanImg) {
		AnimationSet animationSet = new AnimationSet(true);
		// Grows the icon from 1.0 to 1.2 around its own centre over 500 ms; no fill-after is set,
		// so it returns to its normal size when the animation ends.
		ScaleAnimation scaleAnimation = new ScaleAnimation(
				(float) 1.0,
				(float) 1.2,
				(float) 1.0,
				(float) 1.2,
				Animation.RELATIVE_TO_SELF,
				(float) 0.5,
				Animation.RELATIVE_TO_SELF,
				(float) 0.5);
		scaleAnimation.setDuration(500);
		animationSet.addAnimation(scaleAnimation);
		zanImg.startAnimation(animationSet);
		zanImg.setImageResource(R.drawable.zan_ok);
		// Keeps the liked state in the row data so the adapter draws the row as liked when it
		// rebuilds the row.
		data.get(position).put("img", R.drawable.zan_ok);
	}

	// 解析更新点赞数据
	private void updateSupport(String info) {
		try {
			JSONObject object = new JSONObject(info);
			// Expects an array under "R" whose first element holds a boolean "result" and a "msg",
			// and "msg" is used as the new count.
			JSONArray array = object.getJSONArray("R");
			JSONObject jsonObject = array.getJSONObject(0);
			if (jsonObject.getBoolean("result")) {
				support.setText(jsonObject.getString("msg"));
				data.get(position).put("support", jsonObject.getString("msg"));
				showMsg("赞 +1");
			} else {
				showMsg("赞失败");
			}
		} catch (Exception e) {
			showMsg(BaseConstant.LOAD_FAIL);
		}
	}
}
