/*
 * Shows the page named by the "url" extra in a WebView and closes when the back image is tapped.
 */
package com.garritia.qqxhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;

	public class ShowInfoActivity extends BaseActivity {
		private ImageView back;
		private WebView show_info;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.show_info);
			init();
			loadData();
			loadListener();
		}
		
		private void init(){
			show_info = (WebView) findViewById(R.id.show_info);
			back = (ImageView) findViewById(R.id.back);
		}
		
		private void loadData(){
			Intent intent = getIntent();
			String url = intent.getStringExtra("url");
			show_info.loadUrl(url);
		}
		
		private void loadListener(){
			back.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Only the back image is registered as a listener, so it is the only view handled
			// here.
			if (back == v) {
				finish();
			} 
		}

	}
