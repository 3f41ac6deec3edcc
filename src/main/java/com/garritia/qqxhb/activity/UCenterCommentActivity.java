/*
 * Shows the user's comments as a paged list inside a pull-to-refresh scroll view. Each load
 * fetches one page on a new thread and posts the reply to the UI handler, which parses it, appends
 * rows to data, resizes the list and advances page. A page of exactly 20 rows means more may
 * follow, so scrolling near the bottom loads the next page; a shorter page shows the end-of-list
 * label. The bottom loading bar doubles as a busy flag: it is shown before a scroll-triggered load
 * and hidden when any reply or failure is handled.
 */
package com.garritia.qqxhb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.adapter.UCenterCommentAdapter;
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
 * @Description: 我的评论。
 */
public class UCenterCommentActivity extends BaseActivity implements ScrollViewListener, RefreshableView.RefreshListener {

	private RefreshableView refreshableView;
	private MyScrollView scrollView;
	private LinearLayout linearLayout;
	private ListViewForScrollView comment_List;
	private TextView already_all;
	private LinearLayout load_much_bottom;

	private String userId;
	private String userName;
	/**
	 * Backs the adapter; batches are appended to it, and only onRefresh clears it.
	 */
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * Next page to request; it starts at 1 and goes up once per parsed batch.
	 */
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_center_comment);
		init();
		loadData();
		initListener();
		initAppStart();
	}

	private void init() {
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setRefreshListener(this);
		refreshableView.setPullDownElastic(new PullDownElasticImp(this));
		scrollView = (MyScrollView) findViewById(R.id.scrollView);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		comment_List = (ListViewForScrollView) findViewById(R.id.comment_List);
		load_much_bottom = (LinearLayout) findViewById(R.id.load_much_bottom);
		already_all = (TextView) findViewById(R.id.already_all);
	}

	private void loadData() {
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		// userId and userName must be set first, since the request and every row use them.
		loadComment();
		
	}

	private void initListener() {
		scrollView.setScrollViewListener(this);
	}

	@Override
	public void onClick(View v) {
		
	}

	private void loadComment() {
		LoadComment loadComment = new LoadComment();
		new Thread(loadComment).start();
	}
	
	class LoadComment implements Runnable {
		@Override
		public void run() {
			// Relative path handed to loadUrl, with page and member id as query values.
			String url = "api/news_api.php?op=commentlist&page="+page+"&MemberID="+userId;
			Message message = new Message();
			Bundle bundle = new Bundle();
			try {
				String info = loadUrl(url);
				bundle.putInt("type", 1);
				bundle.putString("info", info);
				message.setData(bundle);
				handler.sendMessage(message);
			} catch (Exception e) {
				showMsg(BaseConstant.NETWORK_FAIL);
				// On failure a type 0 message still goes out so the handler hides the loading bar.
				bundle.putInt("type", 0);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}
	};
	
	/**
	 * Created with the activity, so it handles messages on the thread that built it. Type 0 hides
	 * the loading bar, and type 1 with an empty body does the same, while a non-empty body is
	 * parsed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int type = bundle.getInt("type");
			if(type==0) {
				setInvisible();
			}else if(type==1){
				String info = bundle.getString("info");
				if(info!=null&&!"".equals(info)) {
					detailCommentData(info);
				}else{
					setInvisible();
				}
			}
		}
	};
	
	// 评论解析
	private void detailCommentData(String result) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			// Expects "R" to be an object holding a "List" array. Any error shows the load-failure
			// message, and the loading bar is hidden in every case.
			JSONObject resultObject = jsonObject.getJSONObject("R");
			JSONArray jsonArray = resultObject.getJSONArray("List");
			setCommentList(jsonArray);
		} catch (Exception e) {
			showMsg(BaseConstant.LOAD_FAIL);
		} finally {
			setInvisible();
		}
	}
	
	// 动态加载评论
	public void setCommentList(JSONArray jsonArray) {
		JSONObject jsonobj;
		// curCount keeps the last batch size for onScrollChanged. For example, 20 rows hide the
		// end label and allow another load, while 13 rows show the label and stop paging.
		curCount = jsonArray.length();
		if(curCount==20) {
			already_all.setVisibility(View.GONE);
		} else {
			already_all.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < curCount; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			try {
				jsonobj = jsonArray.getJSONObject(i);
				// Only the very first row of the first page is flagged with type "1".
				if(page==1&&i==0) {
					map.put("type", "1");
				}
				map.put("id", jsonobj.getString("ID"));
				map.put("userName", userName);
				map.put("content", jsonobj.getString("Content"));
				map.put("artID", jsonobj.getString("ArtID"));
				map.put("artTitle", jsonobj.getString("ArtTitle"));
				data.add(map);
			} catch (JSONException e) {
				showMsg(BaseConstant.LOAD_FAIL);
				// A bad row stops the loop; rows added before it stay, and page still advances.
				break;
			}
		}
		// The first page gets a new adapter over data; later pages only notify the existing
		// adapter.
		if(page==1) {
			comment_List.setAdapter(new UCenterCommentAdapter(this, data));
		} else {
			((UCenterCommentAdapter) comment_List.getAdapter()).notifyDataSetChanged();
		}
		// Runs after every batch so the list height covers the new rows.
		setHeight(comment_List);
		page ++;
	}

	/**
	 * Sets the list height to the sum of every row's measured height plus the dividers between
	 * rows. For example, 3 rows of 100 px with 2 px dividers give 304, and no rows give 0.
	 */
	private void setHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	@Override
	public void onRefresh(RefreshableView view) {
		// Both reset before reloading, so the next batch is treated as page 1 and replaces the
		// list, which is told that its rows are gone.
		page = 1;
		data.clear();
		if (comment_List.getAdapter() != null) {
			((UCenterCommentAdapter) comment_List.getAdapter()).notifyDataSetChanged();
		}
		loadComment();
	}

	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
		// Fires when the visible bottom comes within 200 px of the content end, e.g. content 3000,
		// view 1000 and y 1800 trigger a load. The hidden-bar check and the full last batch keep
		// it from loading twice or past the end.
		if (linearLayout.getMeasuredHeight() <= scrollView.getHeight() + y + 200) {
			if (load_much_bottom.getVisibility() == View.GONE) {
				if(curCount==20) {
					setVisible();
					loadComment();
				}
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
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshableView.finishRefresh();
			}
		}, 2000);
	}
}
