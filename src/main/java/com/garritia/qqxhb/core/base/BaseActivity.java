/*
 * Base for the app's screens. In onCreate it fixes portrait orientation and builds a full-screen
 * loading popup. It also offers helpers for toasts, network requests, location, preference files,
 * push setup and taking or picking photos. Toast requests go through a Handler bound to the main
 * thread, so they may be sent from worker threads. A subclass that passes a LocalActivityManager
 * to hostPages gets its resume, pause and destroy forwarded to those pages after its own.
 */
package com.garritia.qqxhb.core.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.umeng.message.PushAgent;
import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.http.LoadUrl;
import com.garritia.qqxhb.utils.ToastUtil;

import java.io.File;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	private View popupLoading;
	private PopupWindow popupLoadingWindow;
	private View parentView;
	private PushAgent mPushAgent;
	private LocalActivityManager pages;
	public int curCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initpopupLoading();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	// Runs from onCreate, so subclasses must call super.onCreate before showLoadingWindow. The
	// window fills the parent, takes focus and dims what is behind it with translucent black.
	private void initpopupLoading() {
		popupLoading = getLayoutInflater().inflate(R.layout.popup_loading, null);// 通过加载器获得布局，将视图放到弹出框中
		popupLoadingWindow = new PopupWindow(popupLoading,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupLoading.setFocusableInTouchMode(true);
		popupLoadingWindow.setOutsideTouchable(true);
		popupLoadingWindow.setContentView(popupLoading);
		popupLoadingWindow.setFocusable(true);
		ColorDrawable color = new ColorDrawable(0x7D000000);
		popupLoadingWindow.setBackgroundDrawable(color);
		popupLoadingWindow.update();
	}

	/**
	 * 打开加载弹出窗
	 */
	public void showLoadingWindow() {
		// The anchor is looked up once and then cached, so the subclass layout must contain
		// R.id.windowLayout by the first call.
		if (parentView == null) {
			parentView = findViewById(R.id.windowLayout);
		}
		if (popupLoadingWindow != null) {
			popupLoadingWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);
		}
	}

	/**
	 * 关闭加载窗
	 */
	public void closeLoadingWindow() {
		if (popupLoadingWindow != null) {
			popupLoadingWindow.dismiss();
		}
	}
	
	// strUrl is a path relative to BaseConstant.URL, which is prefixed here. uploadFile passes its
	// address unchanged.
	public static String loadUrl(String strUrl)
			throws Exception {
		return LoadUrl.loadUrl(BaseConstant.URL+strUrl);
	};
	
	public String uploadFile(String strUrl, String content)
			throws Exception {
		return LoadUrl.uploadFile(strUrl, content);
	};



	/**
	 * Toast 显示
	 * 
	 * @param msg
	 */
	public void showMsg(String msg) {
		// Type 1 tells handleMessage the payload is a string. The int overload uses type 2.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putString("info", msg);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// Any type other than 1 is read as an int, as sent by showMsg(int).
			if (bundle.getInt("type") == 1) {
				ToastUtil.show(BaseActivity.this, bundle.getString("info"));
			} else {
				ToastUtil.show(BaseActivity.this, bundle.getInt("info"));
			}
		};
	};

	public void showMsg(int msg) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 2);
		bundle.putInt("info", msg);
		message.setData(bundle);
		handler.sendMessage(message);
	}
	
	// Returns the last cached fix of the best enabled provider for fine accuracy at low power. It
	// does not request a new fix, so the result may be old.
	public Location getLocation(){  
	       // 获取位置管理服务  
		 Criteria criteria = new Criteria();
	        criteria.setAccuracy(Criteria.ACCURACY_FINE);
	        criteria.setAltitudeRequired(false);
	        criteria.setCostAllowed(true);
	        criteria.setPowerRequirement(Criteria.POWER_LOW);
	        LocationManager locationManager = (LocationManager) this 
	        		.getSystemService(Context.LOCATION_SERVICE);
	        // Only enabled providers are considered. getLastKnownLocation returns null when no fix
	        // is cached; with no provider enabled there is no location either.
	        String provider = locationManager.getBestProvider(criteria, true);
			return provider == null ? null : locationManager.getLastKnownLocation(provider);
	    }
	 
	 
	 // Each helper opens a private preferences file by a fixed name. A value must be read through
	 // the same helper that wrote it.
	 public SharedPreferences getSharedPreferences(){
			return this.getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
		}
	 
	 public SharedPreferences getImgSharedPreferences(){
			return this.getSharedPreferences("Img",
					Context.MODE_PRIVATE);
		}
	 
	 public SharedPreferences getNewsTypePreferences(){
			return this.getSharedPreferences("newsInfo",
					Context.MODE_PRIVATE);
		}
	 
	 public SharedPreferences getWelcomeImageSharedPreferences() {
			return this.getSharedPreferences("welcomeImage",
					Context.MODE_PRIVATE);
		}
	 public SharedPreferences getEditInfoSharedPreferences() {
			return this.getSharedPreferences("editInfo",
					Context.MODE_PRIVATE);
		}
	 public Drawable xmlToDrawable(int resId){
		 Resources res = getResources();
		return res.getDrawable(resId);
	 }


	
	/**
	 * The manager of the activities that this screen shows as its pages: they follow this screen's
	 * resume, pause and destroy.
	 */
	protected void hostPages(LocalActivityManager manager) {
		pages = manager;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no manager set, these lifecycle callbacks only run the base behaviour.
		if (pages != null) {
			pages.dispatchResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (pages != null) {
			// isFinishing tells the pages whether they end together with this screen.
			pages.dispatchPause(isFinishing());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pages != null) {
			pages.dispatchDestroy(isFinishing());
		}
	}

	public void initAppStart() {
		PushAgent.getInstance(BaseActivity.this).onAppStart();
	}

	// Unlike initAppStart, this keeps the agent, enables push and turns on its debug mode.
	public void initPush() {
	    mPushAgent = PushAgent.getInstance(this);
	    mPushAgent.onAppStart();
	    mPushAgent.enable();
	    mPushAgent.setDebugMode(true);
	}

	// The camera app writes to IMAGE_CACHE_PATH under filename plus IMAGE_CACHE_NAME; for example
	// "head" gives "headqqxhb". type comes back as the request code in onActivityResult.
	public void openCamera(int type,String filename) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(BaseConstant.IMAGE_CACHE_PATH, filename+BaseConstant.IMAGE_CACHE_NAME)));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, type);
	}

	// Lists external-storage images of any format. The pick returns to onActivityResult with type
	// as the request code.
	public void openPictrue(int type) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				BaseConstant.IMAGE_UNSPECIFIED);
		startActivityForResult(intent, type);
	}

}
