/*
 * Shows the static news_default layout and runs BaseActivity's shared startup step. Clicks are
 * ignored.
 */
package com.garritia.qqxhb.activity;

import android.os.Bundle;
import android.view.View;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;

public class NewsDefualtActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_default);
		initAppStart();
	}

	@Override
	public void onClick(View v) {

	}

}
