/*
 * Shows the user_center_course_first layout and finishes itself when the back image is tapped.
 */
package com.garritia.qqxhb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;

/**
 * 第一课: a static screen opened from UserCenterCourseActivity; back returns to it.
 */
public class UserCenterCourseFirstActivity extends BaseActivity {

	// 返回按钮
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_center_course_first);
		// init must run before onListener, which registers the listener on the back view that init
		// finds.
		init();
		onListener();
		initAppStart();
	}

	/**
	 * 初始化获取控件对象
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.back);
	}

	/**
	 * 控件的事件监听
	 */
	private void onListener() {
		// Passing this compiles only because the activity is a View.OnClickListener through
		// BaseActivity, which declares the onClick overridden below.
		back.setOnClickListener(this);
	}

	/**
	 * 控件单机事件
	 */
	@Override
	public void onClick(View v) {
		// The identity check picks out the one view registered with this listener.
		if (v == back) {
			finish();
		}
	}

}
