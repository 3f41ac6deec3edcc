/*
 * Shows the user's praise list as a single page: a child activity embedded in a ViewPager through
 * a LocalActivityManager and given the stored user id and nickname. A search box sits above it,
 * and its delete icon empties the text. The manager must be created and dispatchCreate called
 * before initPage starts the page.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * 我的点赞列表
 * 
 */
@SuppressLint({ "CommitPrefEdits", "NewApi" })
public class UserCenterMyPointsOfPraiseActivity extends BaseActivity {

	// 返回按钮
	private ImageView back;

	// 待回复选中按钮
	private TextView u_center_i_can_help_ta;

	private ViewPager viewPager;

	/**
	 * 搜索框
	 */
	private EditText etSearch;
	/**
	 * 删除
	 */
	private ImageView ivDeleteText;
	/**
	 * 搜索按钮
	 */
	private Button btnSearch;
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

	private int select_index;// 当前选中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_center_my_points_of_praise);
		// Created first because getView in initPage starts the list page through it.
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
		// These views must be found before initPage and onListener use them.
		u_center_i_can_help_ta = (TextView) findViewById(R.id.u_center_i_can_help_ta);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		back = (ImageView) findViewById(R.id.back);
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnSearch = (Button) findViewById(R.id.btnSearch);
	}

	private void loadData() {
		if (userInfoPreferences == null) {
			userInfoPreferences = getSharedPreferences();
		}
		// A missing id gives userId "0", and a missing nickname gives an empty string.
		userId = userInfoPreferences.getInt("id", 0) + "";
		userName = userInfoPreferences.getString("nickname", "");
	}

	private void initPage() {
		Intent listIntent = new Intent(this, UserCenterMyPointsOfPraiseListActivity.class);
		listIntent.putExtra("userId", userId);
		listIntent.putExtra("userName", userName);
		// This is the only page, under id "1" at index 0, so the adapter list holds exactly this
		// one view.
		list.add(getView("1", listIntent));

		viewPager.setAdapter(new MyPagerAdapter(list));
		// No page-change listener is attached, and with one page the pager always shows index 0.
		viewPager.setCurrentItem(0);
	}

	/**
	 * 控件的事件监听
	 */
	private void onListener() {

		back.setOnClickListener(this);
		u_center_i_can_help_ta.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		ivDeleteText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The label tap selects index 0, the only page, and the delete icon empties the search
		// box.
		if (v == back) {
			finish();
		} else if (v == u_center_i_can_help_ta) {
			// 等待回复
			viewPager.setCurrentItem(0);
		} else if (v == ivDeleteText) {
			etSearch.setText("");
		}

	}

	/**
	 * 设置Tag效果
	 * 
	 * @param focusView
	 * @param normalView
	 */
	private void updateTextView(TextView focusView, TextView normalView) {
		// The selected label gets the title colour and this screen's own XML background, and the
		// other gets black text with the dark-gray resource as its background.
		focusView.setTextColor(this.getResources().getColor(R.color.u_center_title));
		focusView.setBackground(xmlToDrawable(R.xml.u_center_ta_title_backgroud));
		normalView.setTextColor(this.getResources().getColor(R.color.black));
		normalView.setBackground(xmlToDrawable(R.color.darkgray));
	}

	/**
	 * 子页面获取
	 * 
	 * @param id
	 * @param intent
	 * @return
	 */
	private View getView(String id, Intent intent) {
		// The decor view of the child's window is what the adapter shows as the page.
		return manager.startActivity(id, intent).getDecorView();
	}

}
