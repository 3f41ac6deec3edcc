/*
 * Shows the fixed registration page in a MyWebView and closes when the back icon is tapped;
 * initAppStart runs after the views, page load and listener are set up.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galveren.utils.view.MyWebView;
import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;

/**
 * @Description: 注册。
 */
@SuppressLint({ "CommitPrefEdits", "HandlerLeak", "SetJavaScriptEnabled" })
public class Tg_RegisterActivity extends BaseActivity {
	private ImageView back;
	private MyWebView register_info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tg_register);
		init();
		loadData();
		onListener();
		initAppStart();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		register_info = (MyWebView) findViewById(R.id.register_info);
	}

	private void loadData() {
		// The address is fixed; nothing from the intent changes it.
		String url = "https://app-server.example/api/reg.php";
		register_info.loadUrl(url);
	}


	private void onListener() {
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back icon is registered, and finish here sets no result.
		if (v == back) {
			finish();
		}
	}

	
}
