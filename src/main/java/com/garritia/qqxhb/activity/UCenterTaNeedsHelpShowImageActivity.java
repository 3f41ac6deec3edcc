/*
 * Shows the images whose paths arrive in "pathList" in a swipeable ViewPager, opening at the page
 * that matches "imagePath". Deleting removes the current path, records it in delPathList and
 * rebuilds every page; back returns delPathList so the edit screen can remove the same paths and
 * tiles. curPage is the 0-based page and index the 1-based counter shown as "index/total".
 */
package com.garritia.qqxhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.adapter.MyPagerAdapter;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.utils.MainUtils;

import java.util.ArrayList;

public class UCenterTaNeedsHelpShowImageActivity extends BaseActivity {

	private ImageView back;
	private ImageView delete;
	
	private TextView image_flag;
	private ViewPager viewPager;
	/**
	 * Holds one inflated page per path, in the same order as pathList, and is shared with
	 * MyPagerAdapter.
	 */
	private final ArrayList<View> list = new ArrayList<View>();
	private MyPagerAdapter myPagerAdapter;
	
	private int curPage = 0;
	private int index = 0;
	private ArrayList<String> pathList ;
	private String imagePath;
	
	/**
	 * Collects paths across several deletes and is returned even when empty.
	 */
	private ArrayList<String> delPathList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_center_ta_needs_help_show_image);
		init();
		loadData();
		loadListener();
		initPage();
		initPagerAdapter();
		setFlagText();
	}

	
	private void init(){
		this.back = (ImageView)this.findViewById(R.id.back);
		this.image_flag = (TextView)this.findViewById(R.id.image_flag);
		this.delete = (ImageView)this.findViewById(R.id.delete);
		this.viewPager = (ViewPager)this.findViewById(R.id.viewPager);
	}
	
	
	/* 加载数据 */
	@SuppressWarnings("unchecked")
	private void loadData(){
		Intent intent = this.getIntent();
		this.pathList = intent.getStringArrayListExtra("pathList");
		this.imagePath = intent.getStringExtra("imagePath");
	}
	
	private void loadListener(){
		this.back.setOnClickListener(this);
		this.delete.setOnClickListener(this);
	}
	
	// 初始化显示图片
	private void initPage(){
		LayoutInflater inflater = LayoutInflater.from(this);
		int pathCount = pathList.size();
		for (int i = 0; i < pathCount; i++) {
			View view = inflater.inflate(R.layout.u_center_ta_needs_help_show_image_view, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.image);
			if(imageView!=null){
				imageView.setImageBitmap(MainUtils.pathToBitmap(pathList.get(i)));
			}
			list.add(view);
			// Only a matching path sets curPage and index; if none matches, both stay 0 and the
			// counter reads "0/n".
			if(TextUtils.equals(imagePath, pathList.get(i))){
				curPage = i;
				index = i+1;
			}
		}
	}
	
	// 初始化图片集合
	private void initPagerAdapter() {
		myPagerAdapter = new MyPagerAdapter(list);
		viewPager.setAdapter(myPagerAdapter);
		viewPager.setCurrentItem(curPage);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	// 初始化底部图片标志
	private void setFlagText(){
		this.image_flag.setText(index + "/" + this.pathList.size());
	}
	
	private void setImagePath(){
		// Converts the 1-based counter back to a list position.
		this.imagePath = this.pathList.get(this.index-1);
	}
	
	/**
	 * Example: pathList [a,b,c] showing b (curPage 1) → b is removed, imagePath becomes a, and
	 * initPage re-matches a, setting curPage 0 and index 1. When the last path is removed, setBack
	 * returns instead.
	 */
	private void deleteImagePath(){
		int pathCount = pathList.size();
		for(int i=0;i<pathCount;i++){
			if(TextUtils.equals(this.imagePath, this.pathList.get(i))){
				this.pathList.remove(i);
				delPathList.add(this.imagePath);
				this.imagePath = null;
				break;
			}
		}
		if(pathList.size()>0){
			if(this.curPage>0){
				this.imagePath = this.pathList.get(curPage-1);
				this.index = curPage;
			}else{
				this.imagePath = this.pathList.get(0);
				this.index = 1;
			}
			list.clear();
			// The old page views are dropped so that the rebuilt list does not sit on top of them.
			viewPager.removeAllViews();
			initPage();
			myPagerAdapter.notifyDataSetChanged();
			// The pager moves to the image that imagePath and the counter now name.
			viewPager.setCurrentItem(curPage);
			setFlagText();
		}else{
			setBack();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(this.back== v){
			setBack();
		}else if(this.delete==v){
			deleteImagePath();
		}
	}
	
	/* 返回手机返回 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setBack();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}	
	}
	
	/* 返回前一个Activity */
	private void setBack(){
		// RESULT_OK is sent together with delPathList, which the edit screen's
		// TO_DELETE_IMAGE_VIEW branch reads.
		Intent intent = new Intent(UCenterTaNeedsHelpShowImageActivity.this,UCenterTaNeedsHelpEditInfoActivity.class);
		intent.putStringArrayListExtra("delPathList", this.delPathList);
		setResult(RESULT_OK, intent);
	 	this.finish();
	}
	
	
	/* 监听ViewPager事件 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps curPage, index and imagePath in step with the visible page, so that delete
			// removes the image being shown.
			curPage = position;
			index = position+1;
			setFlagText();
			setImagePath();
		}
	}
	
}
