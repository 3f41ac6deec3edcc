/*
 * Shows a notice page in a WebView. The user can mark the notice read and forward it to chosen
 * members. Marking read and forwarding each post to the notice endpoint on a background thread and
 * reply through the handler as message types 2 and 3. Members are picked in
 * UCenterListSortActivity, and its result fills idlist and namelist, which the approve tap joins
 * into memberIDS. Leaving by the back image or the back key returns the read flag with result code
 * 1.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
	public class ShowLoudspeakersActivity extends BaseActivity {
		private ImageView back;
		private WebView show_loudspeakers;
		private TextView isReadText;
		private LinearLayout isReadLinearLayout,approveLinearLayout;
		private EditText commentEdit;
		private ImageButton userimgbtn;
		private String url;
		private String userId;
		private String userName;
		private int noticeid;
		private boolean isRead;
		/**
		 * Rebuilt from idlist on every approve tap.
		 */
		private String memberIDS = "";
		/**
		 * Replaced as a whole by the picker's result. While it is empty, approve only shows a
		 * prompt.
		 */
		private ArrayList<Integer> idlist = new ArrayList<Integer>();
		private ArrayList<String> namelist = new ArrayList<String>();
		/**
		 * Loaded lazily by getStoredUserId and getPassWord, whichever runs first.
		 */
		public SharedPreferences userInfoPreferences = null;
		public SharedPreferences.Editor editor = null;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.show_loudspeakers);
			init();
			loadData();
			loadListener();
		}
		
		private void init(){
			show_loudspeakers = (WebView) findViewById(R.id.show_loudspeakers);
			back = (ImageView) findViewById(R.id.back);
			isReadText = (TextView) findViewById(R.id.isReadText);
			isReadLinearLayout = (LinearLayout) findViewById(R.id.isReadLinearLayout);
			approveLinearLayout = (LinearLayout) findViewById(R.id.approveLinearLayout);
			commentEdit = (EditText) findViewById(R.id.commentEdit);
			userimgbtn = (ImageButton) findViewById(R.id.userimgbtn);
		}
		
		private void loadData(){
			Intent intent = getIntent();
			userId = getIntent().getStringExtra("userId"); 
			userName = getIntent().getStringExtra("userName"); 
			// Precondition: the "noticeid" extra must be a decimal string. parseInt throws for a
			// missing or non-numeric value.
			noticeid = Integer.parseInt(intent.getStringExtra("noticeid"));
			url = intent.getStringExtra("url");
			show_loudspeakers.loadUrl(url);
			// Defaults to false when the caller sends no flag.
			isRead = intent.getBooleanExtra("isRead", false);
			if(isRead){
				isReadText.setText("已阅");
				isRead = true;
			}else{
				isReadText.setText("未阅");
			}
		}
		
		private void loadListener(){
			back.setOnClickListener(this);
			isReadText.setOnClickListener(this);
			isReadLinearLayout.setOnClickListener(this);
			approveLinearLayout.setOnClickListener(this);
			commentEdit.setOnClickListener(this);
			userimgbtn.setOnClickListener(this);
		}
		
		private int getStoredUserId() {
			if (userInfoPreferences == null) {
				userInfoPreferences = this.getSharedPreferences();
			}
			// Returns 0 when no member id is stored, and that 0 then goes into the request
			// addresses.
			return userInfoPreferences.getInt("id", 0);
		}
		
		private String getPassWord() {
			if (userInfoPreferences == null) {
				userInfoPreferences = this.getSharedPreferences();
			}
			// Returns null when no password is stored.
			return userInfoPreferences.getString("password", null);
		}

		@Override
		public void onClick(View v) {
			// The back image and the back key both hand isRead back under result code 1, so the
			// caller can update its own read state.
			if (back == v) {
				Intent intent = new Intent();
				intent.putExtra("isRead", isRead);
				setResult(1, intent);
				finish();
			}else if(isReadText == v){
				new Thread(new SubmitIsRead(noticeid)).start();
			}
			if(approveLinearLayout==v)
			{
				if (idlist.size() > 0) {
					memberIDS="";
					// Puts the encoded separator "%7C" between ids but not after the last one. For
					// example, ids 3, 8, 12 become "3%7C8%7C12".
					for (int i = 0; i < idlist.size(); i++) {
						if (idlist.size() - i == 1) {
							memberIDS+=idlist.get(i);
						} else {
							try {
								memberIDS+=idlist.get(i)+URLEncoder.encode("|", "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
					new Thread(new SubmitApprove(noticeid, memberIDS)).start();
				} else {
					showMsg("请选择用户,用户不能为空");
				} 
			}
			if (userimgbtn == v) {
				Intent intent = new Intent(ShowLoudspeakersActivity.this, UCenterListSortActivity.class);
				intent.putExtra("url", url.toString());
				intent.putExtra("isRead", isRead);
				intent.putExtra("NoticeID", noticeid);
				// Request code 1 matches the only case handled in onActivityResult.
				startActivityForResult(intent,1);
			}
		}
			
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			switch (requestCode) {
			case 1:
				// The result code is not checked. Any reply carrying "userslist" replaces the
				// selection, and the edit box shows the list's toString, such as "[a, b]".
				if (intent != null && intent.getStringArrayListExtra("userslist") != null) {
					ArrayList<String> userNames = intent.getStringArrayListExtra("userslist");
					if (userNames.size() > 0) {
						commentEdit.setText(userNames.toString());
					}
					idlist = intent.getIntegerArrayListExtra("idlist");
					namelist = intent.getStringArrayListExtra("userslist");
				}
				break;
			}
		}


		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Finishes with the same result as the back image, then still passes the key to super.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent();
				intent.putExtra("isRead", isRead);
				setResult(1, intent);
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}
		
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				int type = bundle.getInt("type");
				if(type == 1){
					String info = bundle.getString("info");
					if(info!=null && !"".equals(info)){
					
					}
				}else if(type == 2){
					String info = bundle.getString("info");
					// Type 2 is sent by SubmitIsRead.
					showSubmitIsReadResult(info);
				}else if(type == 3){
					// Type 3 is sent by SubmitApprove.
					String info = bundle.getString("info");
					showSubmitApproveResult(info);
				}
			}
		};
		
		/**
		 * On success the label and isRead both flip to read, so a later back press reports the
		 * notice as read. On failure the server's msg is shown. Parse errors are only printed.
		 */
		private void showSubmitIsReadResult(String info){
			try {
				JSONArray jsonArray = new JSONObject(info).getJSONArray("R");
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				boolean result = jsonObject.getBoolean("result");
				if(result){
					isReadText.setText("已阅");
					isRead = true;
				}else{
					showMsg(jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Both outcomes just show the server's msg, and a malformed reply shows nothing.
		 */
		private void showSubmitApproveResult(String info )
		{
			try {
				JSONArray jsonArray = new JSONObject(info).getJSONArray("R");
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				boolean result = jsonObject.getBoolean("result");
				if(result){
					showMsg(jsonObject.getString("msg"));
				}else{
					showMsg(jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		
		class SubmitApprove implements Runnable{
			int noticeid;
			String memberIDS;
			public SubmitApprove(int noticeid, String memberIDS) {
				this.noticeid = noticeid;
				this.memberIDS = memberIDS;
			}
			@Override
			public void run() {
				// The stored password goes in the body of a POST, not in the address.
				String url = "api/notice.php?op=fwd&NoticeID=" + noticeid+"&MemberIDS="+memberIDS+"&memberid="+getStoredUserId();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				try {
					String info = uploadFile(BaseConstant.URL + url, "password=" + Uri.encode(getPassWord()));
					bundle.putInt("type", 3);
					bundle.putString("info", info); 
					msg.setData(bundle);
					handler.sendMessage(msg);
				} catch (Exception e) {
					// No message reaches the handler on failure.
					showMsg(BaseConstant.NETWORK_FAIL);
				}
			}
		}
		
		
		class SubmitIsRead implements Runnable{
			int noticeID;
			public SubmitIsRead(int noticeID) {
				this.noticeID = noticeID;
			}
			@Override
			public void run() {
				// The address reads the activity's noticeid field. onClick passes that same value
				// to the constructor, so the two agree.
				String url = "api/notice.php?op=read&NoticeID=" + noticeid+"&memberid="+getStoredUserId();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				try {
					String info = uploadFile(BaseConstant.URL + url, "password=" + Uri.encode(getPassWord()));
					bundle.putInt("type", 2);
					bundle.putString("info", info); 
					msg.setData(bundle);
					handler.sendMessage(msg);
				} catch (Exception e) {
					// On failure no message reaches the handler, so the label stays unread.
					showMsg(BaseConstant.NETWORK_FAIL);
				}
			}
		}
	}
