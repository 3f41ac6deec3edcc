/*
 * Shows the user's personal center as two swipeable pages, each a child activity embedded through
 * a LocalActivityManager and given the user id and nickname read from shared preferences. onCreate
 * builds the manager and calls dispatchCreate before initPage starts the pages. It also finds the
 * views before the pages and listeners use them. Tab taps and swipes both go through
 * updateTextView, so the highlight matches the page shown. The exit row revokes one social login,
 * wipes the stored user data and closes, and activity results are passed on to the meetings page.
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

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.garritia.qqxhb.R;
import com.garritia.qqxhb.adapter.MyPagerAdapter;
import com.garritia.qqxhb.core.base.BaseActivity;

import java.util.ArrayList;

/**
 * 个人中心
 * 
 */
@SuppressLint({ "CommitPrefEdits", "NewApi" })
public class UserCenterActivity extends BaseActivity {

	/**
	 * 返回按钮
	 */
	private ImageView back;
	/**
	 * 话题
	 */
	private TextView u_center_comment;
	/**
	 * 会面
	 */
	private TextView u_center_meeting;
	/**
	 * 退出
	 */
	private LinearLayout exitLayout;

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
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == u_center_comment) {
			// 话题
			viewPager.setCurrentItem(0);
			// The label is restyled here as well as in onPageSelected, which handles swipes.
			updateTextView(u_center_comment, u_center_meeting);
		} else if (v == u_center_meeting) {
			// 会面
			viewPager.setCurrentItem(1);
			updateTextView(u_center_meeting, u_center_comment);
		} else if (v == exitLayout) {
			// 退出
			if (userInfoPreferences == null) {
				userInfoPreferences = getSharedPreferences();
			}
			if (editor == null) {
				editor = userInfoPreferences.edit();
			}
			String qq = userInfoPreferences.getString("qq", "");
			String sina = userInfoPreferences.getString("sina", "");
			String tencent_wb = userInfoPreferences.getString("tencent_wb", "");
			// Only the first non-empty login key is revoked, in the order QQ, Sina, Tencent Weibo.
			// If all three are empty, no revoke call is made, but the data is still cleared below.
			if (!qq.isEmpty()) {
				// 取消QQ授权
				mController.deleteOauth(UserCenterActivity.this, SHARE_MEDIA.QQ, null);
			} else if (!sina.isEmpty()) {
				// 取消新浪微博授权
				mController.deleteOauth(UserCenterActivity.this, SHARE_MEDIA.SINA, null);
			} else if (!tencent_wb.isEmpty()) {
				// 取消腾讯微微博授权
				mController.deleteOauth(UserCenterActivity.this, SHARE_MEDIA.TENCENT, null);
			}
			// clear removes every key in this preferences object, not just the three login keys.
			// commit writes the change before finish, so a later loadData reads id 0 and gets
			// userId "0".
			editor.clear(); // 清空用户信息
			editor.commit();
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_center);
		// With true as the second argument, the manager keeps at most one embedded activity
		// resumed. It must exist before initPage calls getView.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		hostPages(manager);

		init();
		loadData();
		initPage();
		onListener();
		initAppStart();

	}

	/**
	 * 初始化获取控件对象
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.back);
		u_center_comment = (TextView) findViewById(R.id.u_center_comment);
		u_center_meeting = (TextView) findViewById(R.id.u_center_meeting);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		exitLayout = (LinearLayout) findViewById(R.id.exitLayout);
	}

	private void loadData() {
		if (userInfoPreferences == null) {
			userInfoPreferences = getSharedPreferences();
		}
		// A missing id reads as 0, so userId becomes "0", while a stored 42 becomes "42". A
		// missing nickname becomes an empty string.
		userId = userInfoPreferences.getInt("id", 0) + "";
		userName = userInfoPreferences.getString("nickname", "");
	}

	private void initPage() {
		Intent commentIntent = new Intent(this, UCenterCommentActivity.class);
		commentIntent.putExtra("userId", userId);
		commentIntent.putExtra("userName", userName);
		// Page index 0 holds the comments page under id "1", and index 1 holds the meetings page
		// under id "2". onClick, onPageSelected and onActivityResult all rely on this order and
		// these ids.
		list.add(getView("1", commentIntent));
		Intent meetingIntent = new Intent(this, UCenterMeetingActivity.class);
		meetingIntent.putExtra("userId", userId);
		meetingIntent.putExtra("userName", userName);
		list.add(getView("2", meetingIntent));

		viewPager.setAdapter(new MyPagerAdapter(list));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 控件的事件监听
	 */
	private void onListener() {

		back.setOnClickListener(this);
		u_center_comment.setOnClickListener(this);
		u_center_meeting.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
	}

	/**
	 * 设置Tag效果
	 * 
	 * @param focusView
	 * @param normalView
	 */
	private void updateTextView(TextView focusView, TextView normalView) {
		// The chosen label gets the title colour and the XML background, and the other goes back
		// to black text and the white resource. Both calls are needed so that exactly one label
		// looks selected.
		focusView.setTextColor(this.getResources().getColor(R.color.u_center_title));
		focusView.setBackground(xmlToDrawable(R.xml.u_center_title_backgroud));
		normalView.setTextColor(this.getResources().getColor(R.color.black));
		normalView.setBackground(xmlToDrawable(R.color.white));
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int currentIndex) {
			// Any index but 0 counts as the meetings page, which holds because the adapter has
			// only two pages.
			if (currentIndex == 0) {
				// 话题
				updateTextView(u_center_comment, u_center_meeting);
			} else {
				// 会面
				updateTextView(u_center_meeting, u_center_comment);
			}

		}

	}

	/**
	 * 子页面获取
	 * 
	 * @param id
	 * @param intent
	 * @return
	 */
	private View getView(String id, Intent intent) {
		// startActivity returns the child's window, and its decor view becomes the page shown in
		// the ViewPager.
		return manager.startActivity(id, intent).getDecorView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The id "2" must match the meetings page started in initPage, and the cast fails if
		// another activity is put under that id.
		super.onActivityResult(requestCode, resultCode, data);
		// The meetings page ("2") starts the scanner through this host; its result goes back there.
		((UCenterMeetingActivity) manager.getActivity("2")).onActivityResult(requestCode, resultCode, data);
	}

}
