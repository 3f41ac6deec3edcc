/*
 * Displays a web page whose address arrives in the "url" intent extra, after it passes a URL
 * check. The back button, a tap on the info layout and the back key all close the screen with
 * result code 1. The stored user id and password are read from preferences fetched lazily on first
 * use.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.utils.UrlCheckUtil;

import java.net.URL;

/**
 * @Description: 详细爱心。
 */
@SuppressLint("HandlerLeak")
public class ShowTaNeedsHelpInfoActivity extends BaseActivity {

	private ImageView back;
	public SharedPreferences userInfoPreferences = null;
	public SharedPreferences.Editor editor = null;
	private LinearLayout show_ta_needs_help_infoLayout;
	private WebView show_ta_needs_help_info_web;

	private String url;
	private String userId;
	private String userName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_ta_needs_help_info);
		init();
		loadData();
		loadListener();
	}

	private void init() {
		show_ta_needs_help_info_web = (WebView) findViewById(R.id.show_ta_needs_help_info_web);
		back = (ImageView) findViewById(R.id.back);
		show_ta_needs_help_infoLayout = (LinearLayout) findViewById(R.id.show_ta_needs_help_infoLayout);
	}

	/**
	 * The page address comes entirely from the "url" extra and passes through UrlCheckUtil before
	 * loading; a page that fails the check is not loaded.
	 */
	private void loadData() {
		Intent intent = getIntent();
		// userId and userName are kept in fields; the page load itself depends only on the url
		// extra.
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		url = intent.getStringExtra("url");
		URL pageUrl = UrlCheckUtil.checkUrl(url);
		if (pageUrl != null) {
			show_ta_needs_help_info_web.loadUrl(pageUrl.toString());
		}
	}

	/** 监听 */
	private void loadListener() {
		back.setOnClickListener(this);
		show_ta_needs_help_infoLayout.setOnClickListener(this);
	}

	// 获取本地化存储的UserId
	private int getStoredUserId() {
		// Preferences are fetched once and cached; getPassWord uses the same field.
		if (userInfoPreferences == null) {
			userInfoPreferences = getSharedPreferences();
		}
		// Returns 0 when no id is stored.
		return userInfoPreferences.getInt("id", 0);
	}

	// 获取本地化存储的password
	private String getPassWord() {
		if (userInfoPreferences == null) {
			userInfoPreferences = getSharedPreferences();
		}
		// Returns null when no password is stored.
		return userInfoPreferences.getString("password", null);
	}

	/** 单击的处理方法 */
	@Override
	public void onClick(View v) {
		if (back == v) {
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		} else if(show_ta_needs_help_infoLayout==v) {
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code reaches the empty default branch, so results from launched screens
		// are ignored.
		switch (requestCode) {

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with result code 1, then still hands the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
