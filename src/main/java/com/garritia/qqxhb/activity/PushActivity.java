/*
 * Turns a push launch into a news screen. Every extra in the launch intent is read as a string
 * news ID, and each ID's item info is fetched on its own background thread. The reply is passed
 * back through a main-thread handler, which parses it and opens NewsInfoActivity, or opens
 * WelcomeActivity when the reply is empty. finish is requested right after the fetches start,
 * without waiting for their results.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;

import java.util.Set;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PushActivity extends BaseActivity{
	private String newsID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push);
		
		initAppStart();
		loadData();
	}
	
	private void loadData(){
		Bundle bun = getIntent().getExtras();
		if(bun != null){
			Set<String> keySet = bun.keySet();
			// Every key triggers its own fetch, not just the first one. The order follows the
			// bundle's key set, and the newsID field ends up holding the last value read.
			for(String key : keySet){
				newsID = bun.getString(key);
				loadNewsInfoByUrl(newsID);
			}
		}
		finish();
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	private void loadNewsInfoByUrl(String newsID){
		new Thread(new LoadNewsInfo(newsID)).start();
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int type = bundle.getInt("type");
			if(type == 1){
				String info = bundle.getString("info");
				// Both an empty reply and the failure path count here, because the failure path
				// sends no "info" and getString then returns null.
				if(!TextUtils.isEmpty(info)){
					detailNewsInfoData(info);
				}else{
					Intent intent = new Intent(PushActivity.this,WelcomeActivity.class);
					startActivity(intent);
				}
			}
		}
	};
	
	class LoadNewsInfo implements Runnable{
		private String newsID;
		public LoadNewsInfo(String newsID){
			this.newsID = newsID;
		}
		@Override
		public void run() {
			String url = "api/news_api.php?op=info&ID="+this.newsID;
			Message msg = new Message();
			Bundle bundle = new Bundle();
			try {
				String info = loadUrl(url);
				bundle.putInt("type", 1);
				bundle.putString("info", info);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
				// Without the item, the handler opens the start screen instead.
				bundle.putInt("type", 1);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Expects a reply shaped like {"R": {"ID", "Title", "STitle", "Comment"}}, where STitle is
	 * passed on as the "content" extra. A missing key or a parse error throws, is only printed,
	 * and opens no screen.
	 */
	private void detailNewsInfoData(String info){
		try {
			JSONObject infoObject = new JSONObject(info).getJSONObject("R");
			String newsID = infoObject.getString("ID");
			String title = infoObject.getString("Title");
			String content = infoObject.getString("STitle");
			String comment = infoObject.getString("Comment");
			Intent intent = new Intent(PushActivity.this, NewsInfoActivity.class);
			intent.putExtra("content", content);
			intent.putExtra("newsId", newsID);
			intent.putExtra("title", title);
			intent.putExtra("comment", comment);
			intent.putExtra("type", BaseConstant.PUSH_TYPE);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
