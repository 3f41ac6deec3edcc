/*
 * Shows a course menu: the back button closes it, and each of the two course rows opens its own
 * course activity with a plain intent that carries no extras.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;

@SuppressLint({ "HandlerLeak", "CommitPrefEdits", "NewApi" })
public class UserCenterCourseActivity extends BaseActivity {

	// 返回按钮
	private ImageView back;

	// 必修课程与第一课布局
	private LinearLayout required_courseLayout;
	private LinearLayout the_first_courseLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_center_course);
		// init must run before onListener, which makes this activity the click listener of the
		// three views found there.
		init();
		onListener();
	}

	/**
	 * 初始化获取控件对象
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.back);
		required_courseLayout = (LinearLayout) findViewById(R.id.required_courseLayout);
		the_first_courseLayout = (LinearLayout) findViewById(R.id.the_first_courseLayout);
	}

	/**
	 * 控件的事件监听
	 */
	private void onListener() {
		back.setOnClickListener(this);
		required_courseLayout.setOnClickListener(this);
		the_first_courseLayout.setOnClickListener(this);
	}

	/**
	 * 控件单机事件
	 */
	@Override
	public void onClick(View v) {
		// The three views are compared by identity, so a tap on any other view falls through and
		// does nothing.
		if (v == back) {
			finish();
		} else if (v == required_courseLayout) {
			Intent intent = new Intent(UserCenterCourseActivity.this, UserCenterCourseRequiredActivity.class);
			// This screen is not finished, so leaving the opened screen returns here.
			startActivity(intent);
		} else if (v == the_first_courseLayout) {
			Intent intent = new Intent(UserCenterCourseActivity.this, UserCenterCourseFirstActivity.class);
			startActivity(intent);
		}

	}

}
