/*
 * Shows a paged list of help entries fetched from the server and lets the user open one in a
 * detail screen. LoadICanHelpTa fetches the current page on a worker thread and posts the result
 * to handler. The handler sends each reply through detailICanHelpTaData to setICanHelpTaList,
 * which appends rows to data, binds or refreshes the adapter, resizes the list and advances page.
 * Scrolling near the bottom loads the next page only after a full page of 20 rows. Pull-down
 * refresh resets page and data.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.adapter.UCenterICanHelpTaAdapter;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;
import com.garritia.qqxhb.scrollView.MyScrollView;
import com.garritia.qqxhb.scrollView.ScrollViewListener;
import com.garritia.qqxhb.utils.UrlCheckUtil;
import com.garritia.qqxhb.view.PullDownElasticImp;
import com.garritia.qqxhb.view.RefreshableView;
import com.garritia.qqxhb.view.listview.ListViewForScrollView;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UCenterICanHelpTaActivity extends BaseActivity implements ScrollViewListener,RefreshableView.RefreshListener {

	private LinearLayout linearLayout;
	private RefreshableView refreshableView;
	private MyScrollView scrollView;

	// 用艾特帮他
	private UCenterICanHelpTaAdapter uCenterICanHelpTaAdapter;
	private LinearLayout load_much_bottom;
	private ListViewForScrollView i_can_help_ta_List;
	private TextView already_all;
	/**
	 * Rows from every loaded page so far. The page-1 adapter is built on this same list, so it is
	 * changed in place (add/clear) and never reassigned.
	 */
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	/**
	 * Next page to request. LoadICanHelpTa reads it when the worker runs, setICanHelpTaList
	 * increments it after each parse, and onRefresh resets it to 1.
	 */
	private int page = 1;
	private String userId, userName, password;

	public SharedPreferences userInfoPreferences = null;

	public UCenterICanHelpTaActivity() {

	}


	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Created while the activity is built, so it handles messages on the main thread. Type 0
		// means the request threw and type 1 carries the body. Every path except a parsed body
		// hides the loading footer here; a parsed body hides it in detailICanHelpTaData's finally
		// block.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			Bundle data = msg.getData();
			int type = data.getInt("type");
			if (type == 0) {
				setInvisible();
			} else if (type == 1) {

				// 加载信息列表成功
				String info = data.getString("info");
				if (info == null || "".equals(info)) {
					setInvisible();
					return;
				}
				detailICanHelpTaData(info);
			}

		};
	};

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_center_i_can_help_ta);

		// Views are found before loadData starts the request. The reply is handled on the main
		// thread only after onCreate returns.
		init();
		loadData();
		initListener();
		initAppStart();

	}

	private void init() {

		// 下拉刷新
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setRefreshListener(this);
		refreshableView.setPullDownElastic(new PullDownElasticImp(this));
		scrollView = (MyScrollView) findViewById(R.id.scrollView);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

		// 用艾特帮他
		i_can_help_ta_List = (ListViewForScrollView) findViewById(R.id.i_can_help_ta_List);

		load_much_bottom = (LinearLayout) findViewById(R.id.load_much_bottom);
		already_all = (TextView) findViewById(R.id.already_all);

	}

	private void loadData() {
		// 用户中心页面数据加载
		if (userInfoPreferences == null) {
			userInfoPreferences = getSharedPreferences();
		}
		// A missing id gives getInt's default, so userId becomes "0".
		userId = userInfoPreferences.getInt("id", 0) + "";
		userName = userInfoPreferences.getString("nickname", "");
		password = userInfoPreferences.getString("password", "");
		// 艾特帮他的列表
		loadICanHelpTa();
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		scrollView.setScrollViewListener(this);

	}

	private void loadICanHelpTa() {
		Thread t = new Thread(new LoadICanHelpTa());
		t.start();
	}

	/**
	 * 加载艾特帮他列表
	 * 
	 * @param info
	 */
	private void detailICanHelpTaData(String info) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(info);
			// A body without an "R" array throws and shows LOAD_FAIL. In either case the finally
			// block hides the loading footer.
			JSONArray jsonarrays = jsonObject.getJSONArray("R");
			setICanHelpTaList(jsonarrays);
		} catch (Exception e) {
			showMsg(BaseConstant.LOAD_FAIL);
		} finally {
			setInvisible();
		}
	}

	/**
	 * 艾特帮他
	 * 
	 * @param jsonarrays
	 */
	public void setICanHelpTaList(JSONArray jsonarrays) {
		// onScrollChanged reads this count to decide whether to load more. For example, 20 rows
		// hides the "already all" label because more may follow, while 7 rows shows it.
		curCount = jsonarrays.length();
		// 一页满 20 条时说明可能还有更多
		if (curCount == 20) {
			already_all.setVisibility(View.GONE);
		} else {
			already_all.setVisibility(View.VISIBLE);
		}
		for (int i = 0, j = curCount; i < j; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			try {

				JSONObject object = jsonarrays.getJSONObject(i);

				// 该条信息的类型
				if (page == 1 && i == 0) {
					map.put("type", "1");
				}

				// ID
				map.put("ican_id", object.getString("id"));

				map.put("ican_pic", object.getString("pic"));

				// addtime
				map.put("ican_addtime", object.getString("addtime"));

				// info
				map.put("ican_info", object.getString("info"));

				// status
				map.put("ican_status", object.getString("status"));

				data.add(map);

			} catch (JSONException e) {
				showMsg(BaseConstant.LOAD_FAIL);
				break;
			}
		}

		i_can_help_ta_List
				.setOnItemClickListener(new OnItemClickListenerImpl());

		// Only page 1 makes and attaches an adapter; later pages append to the same data list
		// that the attached adapter was built on, and tell it.
		if (page == 1) {
			uCenterICanHelpTaAdapter = new UCenterICanHelpTaAdapter(this, data);
			i_can_help_ta_List.setAdapter(uCenterICanHelpTaAdapter);
		} else {
			uCenterICanHelpTaAdapter.notifyDataSetChanged();
		}

		setHeight(i_can_help_ta_List);
		page++;
	}

	/**
	 * Sets the list to the full height of all its rows so it sits inside the scroll view without
	 * scrolling on its own. Each row is inflated and measured with measure(0, 0), which is an
	 * unspecified size. For example, 3 rows of 100 px with a 1 px divider give 302 px.
	 */
	private void setHeight(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		int itemNum = listAdapter.getCount();
		for (int i = 0; i < itemNum; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// Math.max keeps an empty list from counting -1 dividers.
		totalHeight += listView.getDividerHeight() * Math.max(itemNum - 1, 0);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	@Override
	public void onClick(View arg0) {

	}

	class LoadICanHelpTa implements Runnable {

		public void run() {

			String url = "api/commonweal.php?op=list" + "&page=" + page;

			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				String info = loadUrl(url);
				data.putInt("type", 1);
				data.putString("info", info);
				msg.setData(data);
				handler.sendMessage(msg);
			} catch (Exception e) {
				showMsg(BaseConstant.NETWORK_FAIL);
				data.putInt("type", 0);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * 艾特帮他列表点击跳转
	 */
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads the "ican_id" key that setICanHelpTaList stored in each row map.
			String icanId = (String) ((Map<String, Object>) uCenterICanHelpTaAdapter
					.getItem(position)).get("ican_id");
			uCenterICanHelpTaDetails(icanId);
		}

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefreshing() {
		// Only closes the pull indicator after 2000 ms. It is not tied to when the reload
		// finishes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshableView.finishRefresh();

			}
		}, 2000);
	}

	@Override
	public void onRefresh(RefreshableView view) {
		// 在这里执行刷新数据
		page = 1;
		// Cleared before the request so page 1 rebuilds the list from empty; the list is told.
		data.clear();
		if (uCenterICanHelpTaAdapter != null) {
			uCenterICanHelpTaAdapter.notifyDataSetChanged();
		}
		loadICanHelpTa();
	}

	// 滚动监听
	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Fires within 200 px of the bottom. For example, with content 2000 px tall, a 1200 px
		// viewport and y = 650, 2000 <= 2050 is true.
		if (linearLayout.getMeasuredHeight() <= scrollView.getHeight() + y
				+ 200) {
			// The visible footer marks a request in flight, which blocks duplicate loads until the
			// handler hides it again.
			if (load_much_bottom.getVisibility() == View.GONE
					&& curCount == 20) {
				setVisible();
				loadICanHelpTa();
			}
		}
	}

	private void setVisible() {
		load_much_bottom.setVisibility(View.VISIBLE);
	}

	private void setInvisible() {
		load_much_bottom.setVisibility(View.GONE);
	}

	/**
	 * 查看艾特帮他详情
	 */
	public void uCenterICanHelpTaDetails(String id) {

		String url = "http://app.example/api/commonweal_view.php?ID="
				+ id;

		// If checkUrl returns null, no screen is opened.
		URL reqURL = UrlCheckUtil.checkUrl(url);
		if (reqURL != null) {
			Intent intent = new Intent(this, ShowTaNeedsHelpInfoActivity.class);
			intent.putExtra("url", reqURL.toString());
			startActivityForResult(intent, 1);
		}
	}
}
