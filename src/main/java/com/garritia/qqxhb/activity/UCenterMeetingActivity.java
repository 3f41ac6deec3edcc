/*
 * Shows the member's meetings as a paged list inside a pull-to-refresh scroll view, and lets them
 * sign in to a meeting by scanning a QR code. LoadMeeting and Submit run on background threads and
 * pass the response text to handler with a "type" code: 0 for a failed list fetch, 1 for a list
 * page, 2 for a sign-in result. The page counter and the shared data list tie together the fetch,
 * the adapter and the refresh and scroll listeners. A sign-in goes from a row's button to
 * showCapture, onActivityResult, showInfo, Submit and showSubmitResult, with position_id and v_id
 * remembering which row started it.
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
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UCenterMeetingActivity extends BaseActivity implements ScrollViewListener, RefreshableView.RefreshListener {

	private RefreshableView refreshableView;
	private MyScrollView scrollView;
	private LinearLayout linearLayout, load_much_bottom;
	private ListViewForScrollView meeting_List;
	private TextView already_all;
	private UCenterMeetingAdapter uCenterMeetingAdapter = null;
	/**
	 * Rows shared by the adapter and the handlers, each holding meetingId, meetingDate,
	 * meetingName and isCome; pages are appended and only onRefresh clears the list.
	 */
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private ImageView back;
	/**
	 * Next page to request; setMeetingList raises it after each parsed page and onRefresh resets
	 * it to 1.
	 */
	private int page = 1;
	private String userId, userName;
	/**
	 * Row index and button of the last sign-in tap, read by onActivityResult and showSubmitResult
	 * to update that row.
	 */
	public int position_id = 0;
	public View v_id = null;
	private boolean meeting_qd = false;
	private String signInMeetingId;
	
	/**
	 * Shared by every getView call, which assigns it again before each use.
	 */
	ViewHolder holder = null;
	public SharedPreferences userInfoPreferences = null;
	public SharedPreferences.Editor editor = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.u_center_meeting);
		init();
		loadData();
		initListener();
		initAppStart();
	}

	/**
	 * 初始化组件
	 **/
	private void init() {
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setRefreshListener(this);
		refreshableView.setPullDownElastic(new PullDownElasticImp(this));
		scrollView = (MyScrollView) findViewById(R.id.scrollView);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		meeting_List = (ListViewForScrollView) findViewById(R.id.meeting_List);
		load_much_bottom = (LinearLayout) findViewById(R.id.load_much_bottom);
		already_all = (TextView) findViewById(R.id.already_all);
		back = (ImageView) findViewById(R.id.back);
	}
	
	/**
	 * Loads the preferences on first use and returns the stored "id", or 0 when none is stored.
	 */
	private int getStoredUserId(){
		if (userInfoPreferences == null) {
			userInfoPreferences = getSharedPreferences();
		}
		return userInfoPreferences.getInt("id", 0);
	}
	
	private String getPassWord(){
		if (userInfoPreferences == null) {
			userInfoPreferences = getSharedPreferences();
		}
		return userInfoPreferences.getString("password", null);
	}

	/**
	 * 初始化数据
	 **/
	private void loadData() {
		// The requests build their URLs from getStoredUserId, not from these extras.
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		loadMeeting();
	}

	/**
	 * 初始化监听器
	 **/
	private void initListener() {
		scrollView.setScrollViewListener(this);
		back.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan is handled; a cancelled scan leaves the row as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
		        case BaseConstant.SCAN_CODE:
		        	String scanResult=data.getStringExtra("scan_result");
		        	// The scan counts only when its text equals the id of the meeting whose button
		        	// was tapped, and then the sign-in is sent for the row in position_id.
		        	if(signInMeetingId.equals(scanResult)){
		        		showInfo(position_id);
		        	}else{
		        		showMsg("签到失败,您扫描的内容已签到不符合！");
		        	}
		            break;
		        default:
		        	break;
			}
		}
	}

	/**
	 * 会议列表
	 **/
	private void loadMeeting() {
		// Each call starts a new thread, and the request uses whatever value page holds when that
		// thread runs.
		new Thread(new LoadMeeting()).start();
	}

	/**
	 * 提交签到结果
	 * */
	private void showSubmitResult(String info){
		try {
			JSONObject jsonObject = new JSONObject(info);
			JSONArray jsonArray = jsonObject.getJSONArray("R");
			jsonObject = jsonArray.getJSONObject(0);
			// The response is {"R":[{"result":...,"msg":...}]}. Setting isCome to true keeps the
			// row shown as signed in after views are recycled, and it makes the button ignore
			// later taps.
			if(jsonObject.getBoolean("result")){
				showMsg(jsonObject.getString("msg"));
				AnimationSet animationSet = new AnimationSet(true);
				// Keeps the width and draws the button at 1.5 times its height around its centre
				// for 500 ms; fill-after is not set, so it goes back to its normal size
				// afterwards.
				ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 1.5f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			    animation.setDuration(500);
			    animationSet.addAnimation(animation);
			    Button viewBtn = (Button)v_id.findViewById(R.id.u_center_my_sign_in_btn);
			    viewBtn.startAnimation(animationSet);
			    viewBtn.setBackgroundResource(R.xml.u_center_my_sign_in_disable_backgroud);
			    viewBtn.setText("已签到");
				data.get(position_id).put("isCome", true);
			}else{
				showMsg(jsonObject.getString("msg"));
			}
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理会议数据
	 * */
	private void detailMeetingData(String info){
		try {
			JSONObject jsonObject = new JSONObject(info);
			JSONArray jsonArray = jsonObject.getJSONArray("R");
			// Any failure, such as a missing "R" key, shows the load-failure message; finally
			// always hides the load-more footer.
			setMeetingList(jsonArray);
		} catch (Exception e) {
			showMsg(BaseConstant.LOAD_FAIL);
		}finally{
			setInvisible();
		}
	}

	/**
	 * 设置会议列表
	 * */
	public void setMeetingList(JSONArray jsonArray) {
		// A full page of 20 hides "already all" and lets onScrollChanged ask for the next page. A
		// shorter page, say 7 rows, shows it and stops paging.
		curCount = jsonArray.length();
		if(curCount == 20){
			already_all.setVisibility(View.GONE);
		}else{
			already_all.setVisibility(View.VISIBLE);
		}
		// Only the first row of page 1 gets "type" "1".
		for (int i = 0, j = curCount; i < j; i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if(page == 1){
					if(i == 0){
						hashMap.put("type", "1");
					}	
				}
				hashMap.put("meetingId", jsonObject.getString("ID"));
				hashMap.put("meetingDate", jsonObject.getString("MeetingDate"));
				hashMap.put("meetingName", jsonObject.getString("MeetingName"));
				hashMap.put("isCome", jsonObject.getBoolean("isCome"));
			} catch (JSONException e) {
				showMsg(BaseConstant.LOAD_FAIL);
				break;
			}
			data.add(hashMap);
		}
		// Page 1 builds a new adapter over the same data list; later pages only notify the adapter
		// that exists.
		if (page == 1) {
			uCenterMeetingAdapter = new UCenterMeetingAdapter(this, data);
		}
		meeting_List.setOnItemClickListener(new OnItemClickListenerImpl());
		if (page == 1) {
			meeting_List.setAdapter(uCenterMeetingAdapter);
		} else { 
			uCenterMeetingAdapter.notifyDataSetChanged(); 
		}
		// The height is worked out again after the rows change so the list shows all of them.
		setHeight(meeting_List);
		page++;
	}

/**
 * Sets the list to the total height of its rows so that it shows every row inside the outer scroll
 * view. Each row is built and measured without limits, the heights are added, and one divider is
 * added per gap. For example, three rows of 80 px with a 2 px divider give 244 px.
 */
private void setHeight(ListView listView) {  
		
		ListAdapter adapter_ = listView.getAdapter();   
		
		int totalHeight = 0;
		
		for (int i = 0, len = adapter_.getCount(); i < len; i++) {//listAdapter.getCount()返回数据项的数目
			
			View itemView_ = adapter_.getView(i, null, listView);
			
			itemView_.measure(0, 0);//计算子项View 的宽高
			
		    totalHeight += itemView_.getMeasuredHeight();//统计所有子项的总高度
		    
		}
		
		totalHeight += (listView.getDividerHeight() * Math.max(adapter_.getCount() - 1, 0));//listView.getDividerHeight()获取子项间分隔符占用的高度
		
		ViewGroup.LayoutParams params = listView.getLayoutParams();  
		
		params.height =  totalHeight; 
		
		listView.setLayoutParams(params);  
		
	}
	
/**
 * Binds each map in data to a u_center_meeting_list row and wires that row's sign-in button.
 */
public class UCenterMeetingAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private List<HashMap<String, Object>> data;

		public UCenterMeetingAdapter(Context context,
				List<HashMap<String, Object>> data) {
			this.layoutInflater = LayoutInflater.from(context);
			this.data = data;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat") public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.u_center_meeting_list, null);
				holder.meetingId = (TextView) convertView.findViewById(R.id.meetingId);
				holder.meetingDate = (TextView) convertView.findViewById(R.id.meetingDate);
				holder.meetingName = (TextView) convertView.findViewById(R.id.meetingName);
				holder.viewBtn= (Button) convertView.findViewById(R.id.u_center_my_sign_in_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The button text and background follow isCome, so a recycled view never keeps the
			// state of an earlier row.
			boolean isCome = (Boolean) data.get(position).get("isCome");
			if(isCome){
				holder.viewBtn.setText("已签到");
				holder.viewBtn.setBackgroundResource(R.xml.u_center_my_sign_in_disable_backgroud);
			}else{
				holder.viewBtn.setText("我要签到");
				holder.viewBtn.setBackgroundResource(R.xml.u_center_my_sign_in_enabled_backgroud);
			}
			
			// Reads month and day from the start of the string and shows them as "MM.dd", so
			// "03-15" becomes "03.15"; when parsing fails the date text is not set.
			String dateString = data.get(position).get("meetingDate").toString();
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd"); 
			Date date;
			try {
				date = formatter.parse(dateString);
				formatter = new SimpleDateFormat("MM.dd");
				dateString = formatter.format(date);
				holder.meetingDate.setText(dateString);
			} catch (ParseException e) {
				System.out.println(e.getMessage());
			}

			holder.meetingName.setText(data.get(position).get("meetingName").toString());
			holder.meetingId.setText(data.get(position).get("meetingId").toString());
			// A tap records the row and the button, then opens the scanner only if the row is not
			// yet signed in.
			holder.viewBtn.setTag(position);
			holder.viewBtn
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							position_id = position;
							v_id = v;
							boolean isCome = (Boolean) data.get(position).get("isCome");
							if(!isCome){
								showCapture(position);
							}
						}
					});
			return convertView;
		}

	}

	/**
	 * 会议条目控件
	 * */
	public final class ViewHolder {
		public TextView meetingId;
		public TextView meetingDate;
		public TextView meetingName;
		public Button viewBtn;
	}

	/**
	 * 获取会议列表
	 * */
	class LoadMeeting implements Runnable{
		/**
		 * A successful response goes to the handler as type 1; any exception sends type 0 so the
		 * handler hides the footer.
		 */
		public void run() {
			// The stored password goes in the body of a POST, not in the address.
			String url = "api/meeting.php?op=list&memberid="+getStoredUserId()+"&page=" + page;
			Message message = new Message();
			Bundle bundle = new Bundle();
			try {
				String info = uploadFile(BaseConstant.URL + url, "password=" + Uri.encode(getPassWord()));
				bundle.putInt("type", 1);
				bundle.putString("info", info);
				message.setData(bundle);
				handler.sendMessage(message);
			} catch (Exception e) {
				showMsg(BaseConstant.NETWORK_FAIL);
				bundle.putInt("type", 0);
				message.setData(bundle);
				handler.sendMessage(message);
				return;
			}
		}
		
	}

	/**
	 * 会议条目监听器
	 * */
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String, Object> item = (HashMap<String, Object>) uCenterMeetingAdapter.getItem(position);
			String meetingId = (String) item.get("meetingId");
			uCenterMeetingDetails(meetingId);
		}
	}

	public void onClick(View v) {
		if (v == back) {
			finish();
		}
	}

	
	/**
	* 下拉刷新
	*/
	public void onRefreshing() {
		// Closes the refresh indicator after 2 seconds, whether or not the load has finished.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshableView.finishRefresh();
			}
		}, 2000);
	}
	
	@Override
	public void onRefresh(RefreshableView view) {
		page = 1;
		data.clear();
		if (uCenterMeetingAdapter != null) {
			uCenterMeetingAdapter.notifyDataSetChanged();
		}
		loadMeeting();
	}

	/**
	* 上拉加载  
	*/
	public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
		// Loads more when the view is within 200 px of the bottom of the content: with content
		// 3000 px tall, a view 1000 px tall and y at 1800, 3000 <= 3000 triggers. A visible footer
		// means a load is already running, and curCount of 20 means the last page was full.
		if (linearLayout.getMeasuredHeight() <= scrollView.getHeight() + y + 200) {  
	          if (load_much_bottom.getVisibility() == View.GONE  
	                  && curCount == 20) {  
	        	  setVisible();
	        	  loadMeeting();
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
	 * 详情
	 * */
	public void uCenterMeetingDetails(String meetingId) {

		String url = "http://meeting.example/api/meeting.php?op=info&ID="+ meetingId;
		URL u = UrlCheckUtil.checkUrl(url);
		if (u != null) {
			Intent intent = new Intent(UCenterMeetingActivity.this, ShowInfoActivity.class);
			intent.putExtra("url", u.toString());
			startActivity(intent);
		}
	}

	/**
	 * 二维码扫描
	 * */
	public void showCapture(int position){
		meeting_qd = false;
		// onActivityResult compares the scan result with this id.
		signInMeetingId = data.get(position).get("meetingId").toString();
		Intent intent = new Intent(UCenterMeetingActivity.this, CaptureActivity.class);
		// Embedded in a user centre, the page asks through its host, which hands the result back.
		(getParent() == null ? this : getParent()).startActivityForResult(intent , BaseConstant.SCAN_CODE);
	}
	
	/**
	 * 签到
	 * */
	public void showInfo(int position){
		// Reads the id of the row that started the sign-in and submits it on a new thread.
		String meetingId = data.get(position).get("meetingId").toString();
		new Thread(new Submit(meetingId)).start();
	}
	
	/**
	 * 提交签到信息
	 * */
	class Submit implements Runnable{

		String meetingId;

		public Submit(String meetingId){
			this.meetingId = meetingId;
		}

		/**
		 * If the request fails, only the network-failure message is shown and nothing is sent to
		 * the handler.
		 */
		public void run() {
			String url = "api/meeting.php?op=join&MeetingID="+Uri.encode(meetingId)+"&memberid="+getStoredUserId();
			Message message = new Message();
			Bundle bundle = new Bundle();
			try {
				String subInfo = uploadFile(BaseConstant.URL + url, "password=" + Uri.encode(getPassWord()));
				bundle.putInt("type", 2);
				bundle.putString("info", subInfo);
				message.setData(bundle);
				handler.sendMessage(message);
			} catch (Exception e) {
				showMsg(BaseConstant.NETWORK_FAIL);
				return;
			}
		}
		
	}

	/**
	 * Created while the activity is being built, so handleMessage runs on the main thread, where
	 * the views can be changed.
	 */
	Handler handler = new Handler() { 
		public void handleMessage(Message message) { 
			super.handleMessage(message); 
			Bundle bundle = message.getData(); 
			int type = bundle.getInt("type");
			if (type==0) {
				setInvisible();
			}else if(type==1){
				String info = bundle.getString("info");
				// A null or empty response hides the footer and leaves the list unchanged.
				if(info != null && !"".equals(info)){
					detailMeetingData(info);
				}else{
					setInvisible();
				}
			}else if(type==2){
				String subInfo = bundle.getString("info"); 
				showSubmitResult(subInfo);
			}
		}
	};
}
