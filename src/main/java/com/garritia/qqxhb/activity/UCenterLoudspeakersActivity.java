/*
 * Shows a paged list of notices for the user stored in shared preferences, fetched on a background
 * thread and shown in a list embedded in a scroll view. LoadLoudspeakers calls uploadFile and
 * posts the reply to handler, which parses the JSON into the shared data list and either builds
 * the adapter (page 1) or notifies it. Scrolling near the bottom after a full page of 10 requests
 * the next page, and pull-to-refresh resets page to 1 and clears data. Tapping a row opens the
 * detail screen for a result, and onActivityResult then marks that row as read.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galveren.utils.view.ViewHolder;
import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;
import com.garritia.qqxhb.scrollView.MyScrollView;
import com.garritia.qqxhb.scrollView.ScrollViewListener;
import com.garritia.qqxhb.utils.UrlCheckUtil;
import com.garritia.qqxhb.view.PullDownElasticImp;
import com.garritia.qqxhb.view.RefreshableView;
import com.garritia.qqxhb.view.listview.ListViewForScrollView;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的喇叭
 */
public class UCenterLoudspeakersActivity extends BaseActivity implements
		ScrollViewListener, RefreshableView.RefreshListener {

	/**
	 * Built only when page 1 arrives; later pages reuse it and just notify it, since it holds the
	 * same data list.
	 */
	private UCenterLoudspeakersAdapter uCenterLoudspeakersAdapter = null;
	private ListViewForScrollView loudspeakers_List;
	/**
	 * Rows shared by the activity and the adapter, each with noticeid, addTime, title and isRead
	 * keys; filled page by page and cleared on refresh.
	 */
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();


	private ImageView back;

	/**
	 * Next page to request: advanced after each shown page and reset to 1 on refresh.
	 */
	private int page = 1;
	private MyScrollView scrollView;
	private LinearLayout linearLayout, load_much_bottom;
	private TextView already_all, nothing_info;
	private RefreshableView refreshableView;

	public SharedPreferences userInfoPreferences = null;
	public SharedPreferences.Editor editor = null;

	private String userId, userName, password;

	/**
	 * Last tapped row, kept so onActivityResult can update that row's map and icon.
	 */
	public int select_position;
	public View select_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_center_loudspeakers);
		// Views must be bound before loadData starts the fetch whose result writes into them.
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

		loudspeakers_List = (ListViewForScrollView) findViewById(R.id.loudspeakers_List);

		load_much_bottom = (LinearLayout) findViewById(R.id.load_much_bottom);
		already_all = (TextView) findViewById(R.id.already_all);
		nothing_info = (TextView) findViewById(R.id.nothing_info);

		back = (ImageView) findViewById(R.id.back);
	}

	private void loadData() {

		if(userInfoPreferences == null){
			userInfoPreferences = getSharedPreferences();
		}
		// A missing id becomes "0", and a missing name or password becomes an empty string; these
		// go straight into the request.
		userId = userInfoPreferences.getInt("id", 0)+"";
		userName = userInfoPreferences.getString("nickname", "");
		password = userInfoPreferences.getString("password", "");

		loadLoudspeakers();
	}

	private void initListener() {
		scrollView.setScrollViewListener(this);
		back.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 comes only from uCenterLoudspeakersDetails; the icon switches to the read
		// drawable and the map takes the returned isRead extra (false if absent), so later getView
		// calls keep it.
		switch(requestCode){
			case 1:
				select_view.findViewById(R.id.u_center_loudspeakers_date_img).setBackgroundResource(R.drawable.u_center_loudspeakers_date_img);
				this.data.get(select_position).put("isRead",data.getBooleanExtra("isRead", false));
				break;
			default:break;
		}
	}

	/**
	 * 加载喇叭浏览列表
	 */
	private void loadLoudspeakers() {
		// Results come back only as handler messages, never directly from this thread.
		new Thread(new LoadLoudspeakers()).start();
	}

	/**
	 * Handles type 2 messages and shows the server message on either outcome; parse errors are
	 * only logged.
	 */
	private void showSubmitResult(String result) {
		try {
			JSONObject resultJsonObj = new JSONObject(result);
			JSONArray jsonArray = resultJsonObj.getJSONArray("R");
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			if (jsonObject.getBoolean("result")) {
				showMsg(jsonObject.getString("msg"));
			} else {
				showMsg(jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 详细喇叭
	 */

	private void detailLoudspeakersData(String result) {
		try {
			JSONObject resultJsonObj = new JSONObject(result);
			JSONArray jsonArray = resultJsonObj.getJSONArray("R");
			// Any exception here, including from building rows, shows LOAD_FAIL; the footer is
			// hidden in every case.
			setLoudspeakersList(jsonArray);
		} catch (Exception e) {
			showMsg(BaseConstant.LOAD_FAIL);
		} finally {
			setInvisible();
		}
	}

	/**
	 * 设置喇叭浏览UI
	 * 
	 * @param jsonArray
	 */
	public void setLoudspeakersList(JSONArray jsonArray) {
		// A full page is 10 rows; fewer means the end, so the label is shown and onScrollChanged
		// stops loading. With 10 rows it is hidden, with 7 shown.
		curCount = jsonArray.length();
		if(curCount==10){
			already_all.setVisibility(View.GONE);
		}else{
			already_all.setVisibility(View.VISIBLE);
		}

		for (int i = 0, j = curCount; i < j; i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			try {
				JSONObject object = jsonArray.getJSONObject(i);
				// Only the first row of the first page gets a "type" key.
				if (page == 1 && i == 0) {
					hashMap.put("type", "1");
				}
				hashMap.put("noticeid", object.getString("ID"));
				hashMap.put("addTime", object.getString("AddTime"));
				hashMap.put("title", object.getString("Title"));
				hashMap.put("isRead", object.getBoolean("IsRead"));
				data.add(hashMap);
			} catch (JSONException e) {
				// A bad row stops the loop, but rows already added stay in data.
				showMsg(BaseConstant.LOAD_FAIL);
				break;
			}
		}
		if (page == 1)
			uCenterLoudspeakersAdapter = new UCenterLoudspeakersAdapter(UCenterLoudspeakersActivity.this,
					data);
		loudspeakers_List.setOnItemClickListener(new OnItemClickListenerImpl());
		if (page == 1)
			loudspeakers_List.setAdapter(uCenterLoudspeakersAdapter);
		else
			uCenterLoudspeakersAdapter.notifyDataSetChanged();
		// Recomputed after every page because the list sits inside the scroll view and cannot size
		// itself.
		setHeight(loudspeakers_List);
		// Advanced only after a page is shown, so a failed load asks for the same page again.
		page++;
	}

	/**
	 * 设置listview的高度,相当于更改scrollview的高度
	 * 
	 * @param view
	 */
	private void setHeight(ListView view) {
		// Builds every row afresh through getView and sums their measured heights, then adds one
		// divider between each pair. Three 60 px rows with a 1 px divider give 180 + 2 = 182 px.
		ListAdapter adapter = view.getAdapter();
		int count = adapter.getCount();
		int height = 0;
		for (int i = 0; i < count; i++) {
			View itemView = adapter.getView(i, null, view);
			// Zero is UNSPECIFIED in both directions, so each row reports its natural size.
			itemView.measure(0, 0);
			height += itemView.getMeasuredHeight();
		}
		// dividerHeight为每两个子view之间的高度
		height += (view.getDividerHeight() * Math.max(count - 1, 0));

		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = height;
		view.setLayoutParams(lp);
		// page has not been advanced yet here, so only the first page scrolls back to the top.
		if(page==1){
			scrollView.smoothScrollTo(0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == back){
			finish();
		}
	}

	@Override
	public void onRefreshing() {
		// The refresh indicator closes after a fixed 2 seconds, whether or not the reload has
		// returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshableView.finishRefresh();
			}
		}, 2000);
	}

	@Override
	public void onRefresh(RefreshableView view) {
		// Reset first so the fetch asks for page 1 and setLoudspeakersList builds a new adapter.
		page = 1;
		data.clear();
		if (uCenterLoudspeakersAdapter != null) {
			uCenterLoudspeakersAdapter.notifyDataSetChanged();
		}
		loadLoudspeakers();
	}

	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Loads when the content's bottom is within 200 px of the viewport's bottom: content 2000,
		// viewport 1200, y 650 gives 2000 <= 2050. The visible footer marks a load in flight and
		// blocks repeats until it is hidden.
		if (linearLayout.getMeasuredHeight() <= scrollView.getHeight() + y + 200
				&& load_much_bottom.getVisibility() == View.GONE && curCount==10) {
			setVisible();
			loadLoudspeakers();
		}
	}

	private void setVisible() {
		load_much_bottom.setVisibility(View.VISIBLE);
	}

	private void setInvisible() {
		load_much_bottom.setVisibility(View.GONE);
	}

	public void uCenterLoudspeakersDetails(String noticeid, boolean isRead) {
		// The detail screen opens only when checkUrl returns a non-null URL.
		URL url = UrlCheckUtil.checkUrl("http://notices.example/api/notice.php?op=info&ID="+noticeid);
		if (url != null) {
			Intent intent = new Intent(this, ShowLoudspeakersActivity.class);
			intent.putExtra("url", url.toString());
			intent.putExtra("isRead", isRead);
			intent.putExtra("noticeid", noticeid);
			// Request code 1 is the one onActivityResult handles.
			startActivityForResult(intent,1);
		}
	}

	private class OnItemClickListenerImpl implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// The position indexes the adapter's list, which is this activity's data list.
			Map<String, Object> map = (Map<String, Object>) uCenterLoudspeakersAdapter
					.getItem(position);
			String noticeid = map.get("noticeid").toString();
			select_position = position;
			select_view = view;
			// setLoudspeakersList stores isRead as a Boolean, so this cast matches.
			boolean isRead = (Boolean)map.get("isRead");

			uCenterLoudspeakersDetails(noticeid, isRead);
		}

	}

	public class UCenterLoudspeakersAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private List<HashMap<String, Object>> data;

		public UCenterLoudspeakersAdapter(Context context,
				List<HashMap<String, Object>> value) {
			layoutInflater = LayoutInflater.from(context);
			data = value;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and their views cached in the tag for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.u_center_loudspeakers_item, null);
				holder.id = (TextView) convertView.findViewById(R.id.noticeid);
				holder.addTime = (TextView) convertView
						.findViewById(R.id.addTime);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.img = (ImageView) convertView.findViewById(R.id.u_center_loudspeakers_date_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String dateString = data.get(position).get("addTime").toString();
			try {

				// The date is read as month-dash-day and shown with a dot; if parsing fails, the
				// text is not set.
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
				Date date = sdf.parse(dateString);
				dateString = new SimpleDateFormat("MM.dd").format(date);
				holder.addTime.setText(dateString);
			} catch (ParseException ex) {
				System.out.println(ex.getMessage());
			}
			holder.title.setText(data.get(position).get("title").toString());
			holder.id.setText(data.get(position).get("noticeid").toString());
			boolean isRead =(Boolean) data.get(position).get("isRead");
			// Both branches set icon and boldness, so a reused view never keeps another row's
			// style.
			if(isRead){
				holder.img.setBackgroundResource(R.drawable.u_center_loudspeakers_date_img);
				holder.title.getPaint().setFakeBoldText(false);
			}else{
				holder.img.setBackgroundResource(R.drawable.u_center_loudspeakers_date_img_s);
				holder.title.getPaint().setFakeBoldText(true);
			}
			return convertView;
		}
	}

	/**
	 * Created on the main thread, so UI changes from loads happen here: type 0 is a failure, 1 a
	 * list reply, 2 a submit reply.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			final int type = bundle.getInt("type");
			if (type == 0) {
				setInvisible();
			} else if (type == 1) {
				String result = bundle.getString("info");
				// A null or empty reply just hides the footer and leaves page unchanged.
				if (null != result && !"".equals(result)) {
					detailLoudspeakersData(result);
				} else {
					setInvisible();
				}
			}else if (type == 2) {
				String result = bundle.getString("info");
				showSubmitResult(result);
			}
		}
	};

	class LoadLoudspeakers implements Runnable {
		@Override
		public void run() {
			// The stored password goes in the body of a POST, not in the address.
			String url = "api/notice.php?op=list&memberid=" + userId + "&page="+page;
			Message msg = new Message();
			Bundle bundle = new Bundle();
			try {
				String result = uploadFile(BaseConstant.URL + url, "password=" + Uri.encode(password));
				bundle.putInt("type", 1);
				bundle.putString("info", result);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
				// On any exception, a type 0 message hides the loading footer.
				showMsg(BaseConstant.NETWORK_FAIL);
				bundle.putInt("type", 0);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}

	}
}
