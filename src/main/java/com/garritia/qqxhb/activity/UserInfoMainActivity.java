/*
 * Shows the signed-in user's centre, with two child activities, a comment page and a meeting page,
 * hosted as swipeable pages of a ViewPager through a LocalActivityManager. The two title tabs and
 * the pager stay in step: a tab click moves the pager, and a swipe restyles the tabs. The exit
 * area revokes one stored social login and wipes the stored user preferences. onCreate's order
 * matters: the manager must be created before pages are started, views found before the pager is
 * used, and loadData run before initPage so both page intents carry the user's id and name.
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

@SuppressLint({ "CommitPrefEdits", "NewApi" })
public class UserInfoMainActivity extends BaseActivity {
	
	private ImageView back;
	private TextView u_center_comment,u_center_meeting;
	private LinearLayout exitLayout;
	private ViewPager viewPager;
	private String userId,userName;
	// Social-login controller, used here only to revoke authorisation when the user exits.
	private UMSocialService mController=UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL);
	public SharedPreferences userInfoPreferences=null;
	public SharedPreferences.Editor editor=null;
	@SuppressWarnings("deprecation")
	private LocalActivityManager manager=null;
	// Page views in adapter order: index 0 is the comment page and index 1 the meeting page, which
	// onClick and onPageSelected both rely on.
	final ArrayList<View> list = new ArrayList<View>();
	
	@Override
	public void onClick(View v) {
		if(v==back){
			finish();
		}else if(v==u_center_comment){
			viewPager.setCurrentItem(0);
			updateTextView(u_center_comment,u_center_meeting);
		}else if(v==u_center_meeting){
			viewPager.setCurrentItem(1);
			updateTextView(u_center_meeting,u_center_comment);
		}else if(v==exitLayout){
			if(userInfoPreferences==null)userInfoPreferences=getSharedPreferences();
			if(editor==null)editor=userInfoPreferences.edit();
			String qq=userInfoPreferences.getString("qq", "");
			String sina=userInfoPreferences.getString("sina", "");
			String tencent_wb=userInfoPreferences.getString("tencent_wb", "");
			// Only the first non-empty login key is revoked, checked in the order qq, sina,
			// tencent_wb; if both qq and sina are stored, only the QQ authorisation is deleted.
			if (!qq.isEmpty()) {
				mController.deleteOauth(this, SHARE_MEDIA.QQ, null);
			}else {
				if (!sina.isEmpty()) {
					mController.deleteOauth(this, SHARE_MEDIA.SINA, null);
				}else {
					if (!tencent_wb.isEmpty()) {
						mController.deleteOauth(this, SHARE_MEDIA.TENCENT, null);
					}
				}
			}
			// Clears every key in this preferences file, including the id and nickname read by
			// loadData; commit writes synchronously before the activity finishes.
			editor.clear();
			editor.commit();
			finish();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_main_center);
		// The manager has to receive dispatchCreate with the saved state before getView starts any
		// child activity under it.
		manager = new LocalActivityManager (this,true);
		manager.dispatchCreate(savedInstanceState);
		hostPages(manager);
		init();
		loadData();
		initPage();
		onListener();
		initAppStart();
	}

	private void init(){
		back=(ImageView) findViewById(R.id.back);
		u_center_comment=(TextView) findViewById(R.id.u_center_comment);
		u_center_meeting=(TextView) findViewById(R.id.u_center_meeting);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		exitLayout=(LinearLayout) findViewById(R.id.exitLayout);
	}
	
	/**
	 * 获得本地用户信息
	 */
	private void loadData(){
		if(userInfoPreferences==null)userInfoPreferences=getSharedPreferences();
		// A missing id becomes the string "0"; a stored 42 becomes "42", the form the child
		// intents carry.
		userId=userInfoPreferences.getInt("id", 0)+"";
		userName=userInfoPreferences.getString("nickname", "");
	}
	
	/**
	 * initialization ViewPage
	 */
	private void initPage(){
		Intent commentIntent = new Intent(this,UCenterCommentActivity.class);
		commentIntent.putExtra("userId", userId);
		commentIntent.putExtra("userName", userName);
		// The ids "1" and "2" name the child activities in the manager; onActivityResult looks the
		// meeting page up again by "2".
		list.add(getView("1",commentIntent));
		Intent meetingIntent = new Intent(this,UCenterMeetingActivity.class);
		meetingIntent.putExtra("userId", userId);
		meetingIntent.putExtra("userName", userName);
		list.add(getView("2",meetingIntent));
		viewPager.setAdapter(new MyPagerAdapter(list));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	private void onListener(){
		back.setOnClickListener(this);
		u_center_comment.setOnClickListener(this);
		u_center_meeting.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
	}
	
	/**
	 * ViewPage切换监听事件
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			if(index==0)
				updateTextView(u_center_comment,u_center_meeting);
			else
				updateTextView(u_center_meeting,u_center_comment);
		}
	}
	
	// The selected tab gets the title colour and drawable background; the other tab is reset to
	// black text on white, so exactly one tab looks active.
	private void updateTextView(TextView focusView,TextView normalView){
		focusView.setTextColor(getResources().getColor(R.color.u_center_title));
		focusView.setBackground(xmlToDrawable(R.xml.u_center_title_backgroud));
		normalView.setTextColor(getResources().getColor(R.color.black));
		normalView.setBackground(xmlToDrawable(R.color.white));
	}
	
	@SuppressWarnings("deprecation")
	private View getView(String id, Intent intent) {
		// Starts or brings back the child activity under this id and uses its window's decor view
		// as the page content.
		return manager.startActivity(id, intent).getDecorView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The meetings page ("2") starts the scanner through this host; its result goes back there.
		((UCenterMeetingActivity) manager.getActivity("2")).onActivityResult(requestCode, resultCode, data);
	}
	
}
