/*
 * Shows one news article in a web view, loaded from a page address built from the id in the
 * launching intent, and intercepts every link tapped in the page. A link containing "=" is treated
 * as another article: the text after its last "=" is used as an id and fetched as JSON on a worker
 * thread. The main-thread Handler then opens NewsInfoActivity with that article's fields. Any
 * other link opens NewsInfoShowImageActivity, passing the link as the image address along with
 * this article's id, title and content.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galveren.utils.view.MyWebView;
import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class NewsInfoShowActivity extends BaseActivity {
	private MyWebView newsInfo;
	private LinearLayout loadLinearLayout;
	private ProgressBar bar;
	private TextView showInfo;
	/**
	 * Read from the launching intent and passed on unchanged to the image screen.
	 */
	private String newsId, title, content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_info_show);
		init();
		loadData();
		initAppStart();
	}

	private void init() {
		loadLinearLayout = (LinearLayout) findViewById(R.id.load_much_bottom);
		bar = (ProgressBar) findViewById(R.id.bar);
		showInfo = (TextView) findViewById(R.id.show_info);
		newsInfo = (MyWebView) findViewById(R.id.news_info);

		// 作为一个浏览器打开网页
		newsInfo.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 如果是一条咨询
				int i = url.lastIndexOf("=") + 1;
				// For "...?ID=42", i points just past the last "=" and the id is "42"; with no
				// "=", lastIndexOf gives -1, i is 0, and the link is opened as an image.
				if (i > 0) {
					String newsID = url.substring(i);
					loadNewsInfoByUrl(newsID);

				} else {
					// 如果是一张图片
					Intent intent = new Intent(NewsInfoShowActivity.this,
							NewsInfoShowImageActivity.class);
					intent.putExtra("imageUrl", url);
					intent.putExtra("newsId", newsId);
					intent.putExtra("title", title);
					intent.putExtra("content", content);
					startActivity(intent);
				}
				// 这里返回true，代表事件已处理,事件流到此终止.
				return true;
			}
		});
	}

	private void loadData() {
		Intent intent = this.getIntent();
		newsId = intent.getStringExtra("newsId");
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		loadNewsInfo(newsId);
	}

	// 加载咨询详情
	private void loadNewsInfo(String newsId) {
		String url = "http://app.example/api/news_view.php?ID="
				+ newsId + "&system=android";
		showNewsInfo(url);
	}

	/**
	 * WebView.loadUrl returns before the page has loaded, so flag turns false only when the call
	 * itself throws; otherwise the footer is hidden at once.
	 */
	private void showNewsInfo(String url) {
		boolean flag = true;
		try {
			newsInfo.loadUrl(url);
		} catch (Exception e) {
			flag = false;
		} finally {
			if (flag) {
				loadLinearLayout.setVisibility(View.GONE);
			} else {
				closeBar();
				showInfo.setText(BaseConstant.NETWORK_FAIL);
			}
		}
	}

	private void closeBar() {
		bar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
	}

	private void loadNewsInfoByUrl(String newsID) {
		new Thread(new LoadNewsInfo(newsID)).start();
	}

	/**
	 * Needs an object under "R" with ID, Title, STitle and Comment; STitle is passed on as the
	 * content, and any missing key shows LOAD_FAIL without opening a screen.
	 */
	private void detailNewsInfoData(String info) {
		try {
			JSONObject response = new JSONObject(info);
			JSONObject jsonObject = response.getJSONObject("R");
			String newsID = jsonObject.getString("ID");
			String title = jsonObject.getString("Title");
			String content = jsonObject.getString("STitle");
			String comment = jsonObject.getString("Comment");
			Intent intent = new Intent(NewsInfoShowActivity.this,
					NewsInfoActivity.class);
			intent.putExtra("content", content);
			intent.putExtra("newsId", newsID);
			intent.putExtra("title", title);
			intent.putExtra("comment", comment);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			showMsg(BaseConstant.LOAD_FAIL);
		}
	}

	// ======================Thread=============================

	Handler handler = new Handler() {
		// Only type 1 is handled, and a null or empty reply is ignored.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int type = bundle.getInt("type");
			String info = bundle.getString("info");
			if (type == 1) {
				if (!TextUtils.isEmpty(info)) {
					detailNewsInfoData(info);
				}
			}
		}
	};

	class LoadNewsInfo implements Runnable {
		private String newsID;

		public LoadNewsInfo(String newsID) {
			this.newsID = newsID;
		}

		/**
		 * On failure only a message is shown and nothing is posted, so no new screen opens.
		 */
		@Override
		public void run() {
			String url = "api/news_api.php?op=info" + "&ID="
					+ newsID;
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
			}
		}
	}
}
