/*
 * Shows a paged, searchable list of entries fetched from an API and opens a detail screen for a
 * tapped row. Each load runs on a background thread that fetches one page and posts the body to a
 * main-thread handler, which parses the "R" array, appends rows to the shared data list and bumps
 * page. Page 1 builds a fresh adapter over that list and later pages only notify it. Search and
 * pull-to-refresh reset page and clear the list, and scrolling to the bottom after a full page of
 * 10 rows loads the next page.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galveren.utils.viewimges.ImageDownloader;
import com.galveren.utils.viewimges.OnImageDownload;
import com.galveren.utils.viewimges.Util;
import com.garritia.qqxhb.R;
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

public class UserCenterMyPointsOfPraiseListActivity extends BaseActivity
		implements ScrollViewListener, AdapterView.OnItemClickListener, RefreshableView.RefreshListener{

	private ImageView back,ivDeleteText;
	private MyScrollView scrollView; // 滚动容器
	private LinearLayout linearLayout;
	private LinearLayout load_much_bottom;
	private RefreshableView refreshableView;
	private EditText etSearch;
	private Button btnSearch;

	private ListViewForScrollView u_center_my_points_of_praise_List;
	private TextView already_all;
	private UserCenterMyPointsOfPraiseListAdapter userCenterMyPointsOfPraiseListAdapter;


	/**
	 * The adapter is built over this same list object, so the clear() and add() calls here are
	 * what the list view shows after a notify.
	 */
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();;
	/**
	 * Number of the next page to request; a value of 1 makes the next response build a new
	 * adapter, and it goes up by one after every parsed page.
	 */
	private int page = 1;
	int m_flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.u_center_my_points_of_praise);

		Util.flag = 0;
		// init must come first because the load thread reads etSearch as soon as it starts.
		init();
		loadData();
		initListener();
		initAppStart();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		refreshableView = (RefreshableView)findViewById(R.id.refreshable_view);
		refreshableView.setRefreshListener(this);
		refreshableView.setPullDownElastic(new PullDownElasticImp(this));

		scrollView = (MyScrollView) findViewById(R.id.scrollView);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		u_center_my_points_of_praise_List = (ListViewForScrollView)findViewById(R.id.u_center_my_points_of_praise_List);
		load_much_bottom = (LinearLayout)findViewById(R.id.load_much_bottom);
		already_all   = (TextView)findViewById(R.id.already_all);
		back = (ImageView) findViewById(R.id.back);
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnSearch = (Button) findViewById(R.id.btnSearch);

	}

	private void loadData() {
		loadMyPointsOfPraise();
	}

	private void initListener() {
		back.setOnClickListener(this);
		scrollView.setScrollViewListener(this);
		u_center_my_points_of_praise_List.setOnItemClickListener(this);
		btnSearch.setOnClickListener(this);
		ivDeleteText.setOnClickListener(this);

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the box holds text.
				if (s.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void loadMyPointsOfPraise() {
		// Each call starts its own thread, and the result comes back only through handler.
		new Thread(new LoadMyPointsOfPraise()).start();
	}

	class LoadMyPointsOfPraise implements Runnable {

		@Override
		public void run() {
			String url;
			// A search pages like the plain list, by the running page counter.
			if(etSearch.getText().length() != 0){
				url = "api/commonwealZT.php?op=list&searchstr=" + etSearch.getText() + "&page=" + page;
			}else{
				url = "api/commonwealZT.php?op=list&page=" + page;
			}
			System.out.println("url==========" + url);
			// The message carries type 1 with the body on success, or type 0 with no body when the
			// fetch throws.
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
				bundle.putInt("type", 0);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int type = bundle.getInt("type");
			// A network failure changes nothing in the list; it only hides the loading footer.
			if (type == 0) {
				setInvisible();
			} else if (type == 1) {
				String info = bundle.getString("info");
				// A null or empty body changes nothing but hides the footer.
				if (info != null && !"".equals(info)) {
					detailMyPointsOfPraiseData(info);
				} else {
					setInvisible();
				}
			}

		}
	};
	
	/**
	 * Any parse error, such as a missing "R" key, shows the load-fail message; the finally block
	 * hides the footer either way.
	 */
	private void detailMyPointsOfPraiseData(String info) {
		try {
			JSONObject jsonObject = new JSONObject(info);
			JSONArray jsonArray = jsonObject.getJSONArray("R");
			setMyPointsOfPraiseList(jsonArray);

		} catch (Exception e) {
			showMsg(BaseConstant.LOAD_FAIL);
		} finally {
			setInvisible();
		}
	}

	/**
	 * curCount is the size of this page; exactly 10 hides the "already all" label and lets
	 * onScrollChanged ask for more, while a page of, say, 7 shows the label and stops further
	 * scroll loads.
	 */
	public void setMyPointsOfPraiseList(JSONArray jsonArray) {
		curCount = jsonArray.length();
		if(curCount == 10){
			already_all.setVisibility(View.GONE);
		}else{
			already_all.setVisibility(View.VISIBLE);
		}
		for (int i = 0, j = curCount; i < j; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				// Only the first row of page 1 carries the "type" key.
				if (page == 1) {
					if (i == 0) {
						map.put("type", "1");
					}
				}
				System.out.println("curCount:"+curCount);
				map.put("praise_id",jsonObject.getString("id"));
				map.put("praise_uploadfile",jsonObject.getString("uploadfile"));
				map.put("praise_addtime", jsonObject.getString("addtime"));
				map.put("praise_info", jsonObject.getString("info"));
				map.put("praise_zanSum",jsonObject.getString("zanSum"));

			} catch (JSONException e) {
				showMsg(BaseConstant.LOAD_FAIL);
				break;
			}
			data.add(map);
		}
		System.out.println("==============setMyPointsOfPraiseList================");

		// Page 1 always binds a new adapter; later pages rely on the adapter made for page 1,
		// which exists because page only grows past 1 after that step.
		if (page == 1) {
			userCenterMyPointsOfPraiseListAdapter = new UserCenterMyPointsOfPraiseListAdapter(this,data);
			u_center_my_points_of_praise_List.setAdapter(userCenterMyPointsOfPraiseListAdapter);
		}else{
			userCenterMyPointsOfPraiseListAdapter.notifyDataSetChanged();
		}
		// The list sits inside a scroll view, so its height is set by hand to fit every row.
		setHeight(u_center_my_points_of_praise_List);
		// Incremented even when the row loop broke early.
		page++;
	}

	/**
	 * Sums the unconstrained measured height of every row, built through adapter.getView, plus one
	 * divider between each pair; e.g. 3 rows of 100px with 2px dividers give 300 + 2*2 = 304.
	 */
	private void setHeight(ListView listView) {
		System.out.println("setHeight");
		ListAdapter adapter = listView.getAdapter();
		int count = adapter.getCount();
		int height = 0;
		for (int i = 0; i < count; i++) {
			System.out.println("setHeight" + count);
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		height += listView.getDividerHeight() * Math.max(count - 1, 0);
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		lp.height = height;
		listView.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		if(v == back){
			finish();
		}else if(v == ivDeleteText){
			// Emptying the text hides the clear icon through the watcher but does not reload the
			// list.
			etSearch.setText("");
		}else if(v == btnSearch){
			System.out.println("=================btnSearch=================");
			// Each search starts again from page 1; the list is told that its rows are gone.
			page = 1;
			data.clear();
			if (userCenterMyPointsOfPraiseListAdapter != null) {
				userCenterMyPointsOfPraiseListAdapter.notifyDataSetChanged();
			}
			loadMyPointsOfPraise();
		}

	}

	@Override
	public void onRefreshing() {
		System.out.println("onRefreshing");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshableView.finishRefresh();
			}
		}, 2000);
	}

	@Override
	public void onRefresh(RefreshableView view) {
		System.out.println("onRefresh");
		// page must be reset before loading so the response rebuilds the adapter. The list is told
		// that its rows are gone.
		page = 1;
		data.clear();
		if (userCenterMyPointsOfPraiseListAdapter != null) {
			userCenterMyPointsOfPraiseListAdapter.notifyDataSetChanged();
		}
		loadMyPointsOfPraise();
	}

	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		System.out.println("onScrollChanged");

		// Loads more only when scrolled to the end, no footer is showing, and the last page was
		// full; e.g. content 2000px, viewport 800px, y 1200 gives 2000 <= 2000.
		if (linearLayout.getMeasuredHeight() <= scrollView.getHeight() + y
				&& load_much_bottom.getVisibility() == View.GONE
				&& curCount == 10) {
			// Showing the footer first makes further scroll events fail the GONE check until the
			// handler hides it again.
			setVisible();
			loadMyPointsOfPraise();
		}

	}

	private void setVisible() {
		load_much_bottom.setVisibility(View.VISIBLE);
	}

	private void setInvisible() {
		load_much_bottom.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>)parent.getAdapter().getItem(position);  

		Intent intent = new Intent(UserCenterMyPointsOfPraiseListActivity.this,ShowMyPointsOfPraiseActivity.class);
		intent.putExtra("praise_id", map.get("praise_id").toString());
		intent.putExtra("praise_uploadfile", map.get("praise_uploadfile").toString());
		intent.putExtra("praise_addtime", map.get("praise_addtime").toString());
		intent.putExtra("praise_info", map.get("praise_info").toString());
		intent.putExtra("praise_zanSum", map.get("praise_zanSum").toString());
		startActivityForResult(intent,1);
	}

	/**
	 * Reads the list handed in, which is the activity's own data list, so getCount follows its
	 * clears and appends.
	 */
	class UserCenterMyPointsOfPraiseListAdapter extends BaseAdapter{

		private LayoutInflater layoutInflater;

		private List<HashMap<String, Object>> data;

		private Context context;

		public UserCenterMyPointsOfPraiseListAdapter(Context context,List<HashMap<String,Object>> data){
			this.layoutInflater = LayoutInflater.from(context);
			this.data = data;
			this.context = context;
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

		/**
		 * Created lazily on the first getView and reused for every row.
		 */
		ImageDownloader mDownloader;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused; only a null one is inflated.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.u_center_my_points_of_praise_item, null);
			}

			ImageView praise_img = (ImageView)convertView.findViewById(R.id.praise_img);
			TextView praise_info = (TextView)convertView.findViewById(R.id.praise_info);
			TextView praise_zanSum = (TextView)convertView.findViewById(R.id.praise_zanSum);
			TextView praise_date = (TextView)convertView.findViewById(R.id.praise_date);
			TextView praise_id = (TextView)convertView.findViewById(R.id.praise_id);
			praise_id.setText(data.get(position).get("praise_id").toString());
			// Shows the id and the info joined by "=".
			praise_info.setText(data.get(position).get("praise_id").toString() + "=" + data.get(position).get("praise_info").toString());
			praise_zanSum.setText(data.get(position).get("praise_zanSum").toString() + "赞");
			praise_date.setText(data.get(position).get("praise_addtime").toString());
			String relurl = data.get(position).get("praise_uploadfile").toString();
			String imgurl = "http://images.example/pic/"+relurl;
			praise_img.setTag(imgurl);// 给ImageView设置一个Tag，保证异步加载图片时不会乱序
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			praise_img.setImageResource(R.drawable.ic_launcher); // 设置预设图片
			mDownloader.imageDownload(imgurl, praise_img, BaseConstant.IMAGE_CACHE_PATH, UserCenterMyPointsOfPraiseListActivity.this,new OnImageDownload() {
				@Override
				public void onDownloadSucc(Bitmap mBitmap, String url,
						ImageView mimageView) {
					// The view is looked up by its url tag, so a row that was rebound to another
					// image meanwhile does not match and is left alone.
					ImageView imageView = (ImageView) u_center_my_points_of_praise_List
							.findViewWithTag(url);
					if (imageView != null) {
						imageView.setImageBitmap(mBitmap);
						// Resetting the tag stops the view from matching this url on later
						// lookups.
						imageView.setTag("");
					}
				}
			});
			return convertView;
		}

	}

}
