package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.garritia.qqxhb.R;
import com.garritia.qqxhb.adapter.MyPagerAdapter;
import com.garritia.qqxhb.core.base.BaseActivity;

import java.util.ArrayList;

/**
 * 必修课程
 * 
 */
@SuppressLint({ "CommitPrefEdits", "NewApi" })
public class UserCenterCourseRequiredActivity extends BaseActivity {

	/**
	 * 返回按钮
	 */
	private ImageView back;
	/**
	 * 我能帮TA
	 */
	private TextView u_center_i_can_help_ta;
	/**
	 * TA需要帮助
	 */
	private TextView u_center_ta_needs_help;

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

		setContentView(R.layout.user_center_course_required);
		// Built before initPage, since getView starts each page through this manager.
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
		u_center_i_can_help_ta = (TextView) findViewById(R.id.u_center_i_can_help_ta);
		u_center_ta_needs_help = (TextView) findViewById(R.id.u_center_ta_needs_help);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
	}

	private void loadData() {
		if (userInfoPreferences == null) {
			userInfoPreferences = getSharedPreferences();
		}
		// With no stored id, userId is "0", and with no nickname, userName is an empty string.
		userId = userInfoPreferences.getInt("id", 0) + "";
		userName = userInfoPreferences.getString("nickname", "");
	}

	private void initPage() {
		Intent canHelpIntent = new Intent(this, UCenterICanHelpTaActivity.class);
		canHelpIntent.putExtra("userId", userId);
		canHelpIntent.putExtra("userName", userName);
		// Index 0 is the help-offer page under id "1", and index 1 is the help-request page under
		// id "2". onClick and onPageSelected assume this order.
		list.add(getView("1", canHelpIntent));
		Intent needsHelpIntent = new Intent(this, UCenterTaNeedsHelpActivity.class);
		needsHelpIntent.putExtra("userId", userId);
		needsHelpIntent.putExtra("userName", userName);
		list.add(getView("2", needsHelpIntent));

		viewPager.setAdapter(new MyPagerAdapter(list));
		viewPager.setCurrentItem(0);
		// The listener is set after setCurrentItem(0), so the first selection is not reported, and
		// the labels start in whatever style the layout gives them.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 控件的事件监听
	 */
	private void onListener() {

		back.setOnClickListener(this);
		u_center_i_can_help_ta.setOnClickListener(this);
		u_center_ta_needs_help.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each tap moves the pager and restyles the labels directly. If the page actually changes,
		// onPageSelected restyles them again to the same result.
		if (v == back) {
			finish();
		} else if (v == u_center_i_can_help_ta) {
			// 我能帮TA
			viewPager.setCurrentItem(0);
			updateTextView(u_center_i_can_help_ta, u_center_ta_needs_help);
		} else if (v == u_center_ta_needs_help) {
			// TA需要帮助
			viewPager.setCurrentItem(1);
			updateTextView(u_center_ta_needs_help, u_center_i_can_help_ta);
		}

	}

	/**
	 * 设置Tag效果
	 * 
	 * @param focusView
	 * @param normalView
	 */
	private void updateTextView(TextView focusView, TextView normalView) {
		// The selected label gets the title colour and the XML background, and the other label
		// gets black text with the white resource as its background.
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
			// Only two pages exist, so any index other than 0 is the help-request page.
			if (currentIndex == 0) {
				// 我能帮TA
				updateTextView(u_center_i_can_help_ta, u_center_ta_needs_help);
			} else {
				// TA需要帮助
				updateTextView(u_center_ta_needs_help, u_center_i_can_help_ta);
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
		// Returns the decor view of the started child's window, which the adapter shows as one
		// page.
		return manager.startActivity(id, intent).getDecorView();
	}


}
