/*
 * Shows a menu screen of four text buttons and an image, each opening another activity with a
 * plain intent, plus a back button that finishes. It reads the stored user id and nickname on
 * create. It hosts no ViewPager pages and passes nothing on to the screens it opens.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;

import java.util.ArrayList;

/**
 * 世界联盟
 * 
 */
@SuppressLint({ "CommitPrefEdits", "NewApi" })
public class UserCenterLeagueActivity extends BaseActivity {

	// 返回按钮
	private ImageView back;
	private LinearLayout exitLayout;
	private ImageView ren;
	// 会面按钮
	private TextView u_center_meeting_btn;
	// 话筒按钮
	private TextView u_center_loudspeakers_btn;
	// 公益
	private TextView u_center_public_welfare_btn;
	// 课程
	private TextView u_center_course_btn;
	
	private ViewPager viewPager;
	/**
	 * 友盟分享
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login", RequestType.SOCIAL);
	/**
	 * 持久化登录用户信息对象
	 */
	public SharedPreferences userInfoPreferences = null;
	/**
	 * 持久化编辑对象
	 */
	public SharedPreferences.Editor editor = null;
	/**
	 * ViewPager ActivityManager
	 */
	private LocalActivityManager manager = null;

	private String userId;
	private String userName;

	/**
	 * viewPager
	 */
	final ArrayList<View> list = new ArrayList<View>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_center_league);
		// init must run before onListener, which registers this activity as the listener on the
		// six views found there.
		init();
		loadData();
		onListener();
	}

	/**
	 * 初始化获取控件对象
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.back);
		// ren is the image view whose tap opens UserInfoMainActivity in onClick.
		ren = (ImageView) findViewById(R.id.ren);
		u_center_meeting_btn = (TextView) findViewById(R.id.u_center_meeting_btn);
		u_center_loudspeakers_btn = (TextView) findViewById(R.id.u_center_loudspeakers_btn);
		u_center_public_welfare_btn = (TextView) findViewById(R.id.u_center_public_welfare_btn);
		u_center_course_btn = (TextView) findViewById(R.id.u_center_course_btn);

	}

	private void loadData() {
		if (userInfoPreferences == null) {
			userInfoPreferences = getSharedPreferences();
		}
		// With no stored id this yields "0", and a missing nickname yields an empty string.
		userId = userInfoPreferences.getInt("id", 0) + "";
		userName = userInfoPreferences.getString("nickname", "");
	}

	/**
	 * 控件的事件监听
	 */
	private void onListener() {
		back.setOnClickListener(this);
		u_center_meeting_btn.setOnClickListener(this);
		u_center_loudspeakers_btn.setOnClickListener(this);
		u_center_public_welfare_btn.setOnClickListener(this);
		u_center_course_btn.setOnClickListener(this);
		ren.setOnClickListener(this);
	}

	/**
	 * 控件单机事件
	 */
	@Override
	public void onClick(View v) {
		// Views are matched by identity, and a click from a view not registered in onListener
		// matches no branch.
		if (v == u_center_meeting_btn) {
			// 会面
			Intent intent = new Intent(UserCenterLeagueActivity.this, UCenterMeetingActivity.class);
			// Opens the meetings activity as a screen of its own, with no userId or userName
			// extras, unlike the meetings page that UserCenterActivity embeds.
			startActivity(intent);
		} else if (v == u_center_loudspeakers_btn) {
			// 话筒
			Intent intent = new Intent(UserCenterLeagueActivity.this, UCenterLoudspeakersActivity.class);
			startActivity(intent);
		} else if (v == u_center_public_welfare_btn) {
			// 公益
			Intent intent = new Intent(UserCenterLeagueActivity.this, UserCenterPublicWelfareActivity.class);
			startActivity(intent);
		} else if (v == u_center_course_btn) {
			// 课程
			Intent intent = new Intent(UserCenterLeagueActivity.this, UserCenterCourseActivity.class);
			startActivity(intent);
		} else if (v == ren) {
			// 自己的详情页面
			 Intent intent = new Intent(this, UserInfoMainActivity.class);
			 startActivity(intent);
		} else if (v == back) {
			// Back is checked last, but it matches only the back view, so the order does not
			// change the outcome.
			finish();
		}

	}


}
