/*
 * Hosts two child activities as the two pages of a ViewPager, each given the stored user id and
 * nickname. The LocalActivityManager must be created and dispatched before initPage, because
 * getView starts the children through it, and loadData must run before initPage so the intents
 * carry the user values. Tapping a tab title or swiping both end with the same styling, and the
 * add-entry bar shows only on the second page. The add bar opens an edit screen.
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
import com.garritia.qqxhb.adapter.MyPagerAdapter;
import com.garritia.qqxhb.core.base.BaseActivity;

import java.util.ArrayList;

@SuppressLint({ "CommitPrefEdits", "NewApi" })
public class UserCenterPublicWelfareActivity extends BaseActivity {

	private ImageView back;
	private int select_index;
	private TextView u_center_i_can_help_ta,u_center_ta_needs_help;
	private LinearLayout add_ta_needs_helpLayout;
	private ImageView add_ta_needs_help_ImageView;

	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login", RequestType.SOCIAL);

	public SharedPreferences userInfoPreferences = null;
	public SharedPreferences.Editor editor = null;

	private String userId,userName;

	private ViewPager viewPager;
	private LocalActivityManager manager = null;
	// Page views in ViewPager order: index 0 is the can-help page, index 1 the needs-help page.
	final ArrayList<View> list = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_center_public_welfare);

		// true puts the manager in single mode, so only one embedded activity is resumed at a
		// time.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		hostPages(manager);

		init();
		loadData();
		initPage();
		onListener();
		initAppStart();
	}

	private void init() {

		back = (ImageView) findViewById(R.id.back);
		u_center_i_can_help_ta = (TextView)findViewById(R.id.u_center_i_can_help_ta);
		u_center_ta_needs_help = (TextView)findViewById(R.id.u_center_ta_needs_help);
		add_ta_needs_helpLayout = (LinearLayout)findViewById(R.id.add_ta_needs_helpLayout);
		add_ta_needs_help_ImageView = (ImageView) findViewById(R.id.add_ta_needs_help_ImageView);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
	}

	private void loadData() {
		if (userInfoPreferences == null) {
			userInfoPreferences = getSharedPreferences();
		}
		// The id is stored as an int and passed on as text; with no stored id this gives "0".
		userId = userInfoPreferences.getInt("id", 0)+"";
		userName = userInfoPreferences.getString("nickname", "");

	}

	private void initPage() {

		Intent canHelpIntent = new Intent(this, UCenterICanHelpTaActivity.class);
		canHelpIntent.putExtra("userId", userId);
		canHelpIntent.putExtra("userName", userName);
		// "1" and "2" are the manager's keys for the two embedded activities; the decor view of
		// each becomes a page.
		list.add(getView("1", canHelpIntent));

		Intent needsHelpIntent = new Intent(this, UCenterTaNeedsHelpActivity.class);
		needsHelpIntent.putExtra("userId", userId);
		needsHelpIntent.putExtra("userName", userName);
		list.add(getView("2", needsHelpIntent));

		MyPagerAdapter adapter = new MyPagerAdapter(list);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);

		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());//页面变化时的监听器
	}

	private void onListener() {

		back.setOnClickListener(this);
		u_center_i_can_help_ta.setOnClickListener(this);
		u_center_ta_needs_help.setOnClickListener(this);
		add_ta_needs_helpLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == u_center_i_can_help_ta) {
			// Setting the page from a tab click also fires onPageSelected when the page changes,
			// which repeats the same styling.
			viewPager.setCurrentItem(0);
			updateTextView(u_center_i_can_help_ta,u_center_ta_needs_help);
			add_ta_needs_helpLayout.setVisibility(View.INVISIBLE);
		} else if (v == u_center_ta_needs_help) {
			viewPager.setCurrentItem(1);
			updateTextView(u_center_ta_needs_help,u_center_i_can_help_ta);
			add_ta_needs_helpLayout.setVisibility(View.VISIBLE);
		} else if (v == add_ta_needs_helpLayout) {
			Intent intent = new Intent(this,UCenterTaNeedsHelpEditInfoActivity.class);
			startActivityForResult(intent,2);
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {//实现 OnPageChangeListener接口

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			add_ta_needs_helpLayout.getLayoutParams();
			// default covers index 1, the only other page.
			switch (index) {
			case 0:
				updateTextView(u_center_i_can_help_ta,u_center_ta_needs_help);

				add_ta_needs_helpLayout.setVisibility(View.INVISIBLE);
				break;
			default:
				updateTextView(u_center_ta_needs_help,u_center_i_can_help_ta);
				add_ta_needs_helpLayout.setVisibility(View.VISIBLE);
				break;

			}

		}

	}

	// The focused tab gets the title color and the title background; the other goes back to black
	// text on dark gray.
	private void updateTextView(TextView focusView, TextView normalView) {
		focusView.setTextColor(getResources().getColor(R.color.u_center_title));
		focusView.setBackground(xmlToDrawable(R.xml.u_center_ta_title_backgroud));

		normalView.setTextColor(getResources().getColor(R.color.black));// 恢复原样式
		normalView.setBackground(xmlToDrawable(R.color.darkgray));// 恢复原样式
	}

	private View getView(String id, Intent intent) {
		// startActivity returns the child's Window, whose decor view is used as the page content.
		return manager.startActivity(id, intent).getDecorView();
	}

}
