/*
 * Runs the news home screen: a sideways-scrolling row of tab labels sits above a ViewPager whose
 * pages are embedded activities, with a side popup of tags and a promotional dialog. Tab
 * definitions arrive as JSON in the launching intent's "info" extra. Each entry becomes one label
 * in the RadioGroup and one page view at the same index, and that index as a string also keys the
 * embedded activity in the LocalActivityManager. Two background threads fetch the tag list and the
 * news-type list and post the raw JSON to the handler, which builds popup rows or caches the types
 * on the main thread. Selecting a page recolors the labels, slides the cursor, scrolls the tab
 * strip and asks the page to load news the first time it is shown.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.adapter.MyPagerAdapter;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;
import com.garritia.qqxhb.popupWindow.CustomDialog;
import com.garritia.qqxhb.utils.MainUtils;
import com.garritia.qqxhb.utils.imageUtils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "NewApi", "CommitPrefEdits", "UseSparseArrays" })
public class MainActivity extends BaseActivity{
	private RelativeLayout top;
	private ImageView btn_left;
	private ImageView btn_right;
	private ImageView small_ad;
	private HorizontalScrollView horizontalScrollView;
	private RadioGroup radioGroup;
	private View clickView;// 点击的View
	private ImageView imageView;// 标题下划线游标
	private ViewPager viewPager;
	
	private View popupView;
	// Side panel listing tags; its rows are appended to popuptWindowLayout when the tag list
	// arrives.
	private PopupWindow popupWindow;
	private LinearLayout popuptWindowLayout;
	private SharedPreferences userInfoPreferences = null;
	private SharedPreferences welcomeImagePreferences = null;
	// Editor for welcomeImagePreferences only, created lazily in saveImage.
	public SharedPreferences.Editor editor = null;
	
	// Holds the cached news-type JSON under "newstype", written by the handler.
	public SharedPreferences newsTypePreferences = null;
	public SharedPreferences.Editor editorNewsType = null;
	
	
	// One embedded activity per page, keyed by the page index as a string; stays null until
	// onCreate creates it.
	private LocalActivityManager manager = null;
	private float viewLastPositionX = 0;// 保存上一次点击View的X轴坐标
	// Bound to this activity at construction, configured once in small_adShow and shown on each
	// tap of small_ad.
	CustomDialog.Builder builder = new CustomDialog.Builder(this);
	LayoutInflater inflater = null;
	// Page views in tab order: entry i is the page for label i, and the list is handed to
	// MyPagerAdapter.
	final List<View> list = new ArrayList<View>();

	// Screen x and y of the top bar, filled by initSize; the y value sets the popup height.
	int [] viewPosition = new int[2];
	int screenWidth = 0;
	int screenHeight = 0;
	// Used as a set of page indexes whose content load has already been triggered; each value
	// equals its key.
	private Map<Integer, Integer> map = new HashMap<Integer, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The manager is given to hostPages before any page starts, because setNewsType later
		// starts every page through it.
		if (manager == null) {
			manager = new LocalActivityManager(this, true);
			manager.dispatchCreate(savedInstanceState);
			hostPages(manager);
		}
		// The order matters. init must run before initSize and onListener because they use its
		// views. initScreenSize and initSize must run before initPopuptWindow, whose height uses
		// screenHeight and viewPosition. initPopuptWindow must run before the tag rows are added
		// to popuptWindowLayout.
		init();
		initPush();
		initAppStart();
		initSize();
		initScreenSize();
		initPopuptWindow();
		onListener();
		loadData();
		loadNewsType();
	}

	private void loadNewsType(){
		// Runs off the main thread; the result reaches handler as a type 9 message.
		new Thread(new LoadNewsType()).start(); 
	}
	
	private void init(){
		inflater = getLayoutInflater();
		top =(RelativeLayout)findViewById(R.id.top);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_right = (ImageView) findViewById(R.id.btn_right);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
        imageView = (ImageView) findViewById(R.id.cursor);
		small_ad = (ImageView) findViewById(R.id.small_ad);
	}
	
	private void initSize(){
		top.getLocationOnScreen(viewPosition);
	}
	
    private void initScreenSize(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    // Resets every label to black, then marks the label at setPosition; setPosition must be below
    // the child count, and every child must be a TextView.
    private void setFontColor(int setPosition){
    	int count = radioGroup.getChildCount();
    	for(int i = 0; i < count; i++)
    		((TextView)radioGroup.getChildAt(i)).setTextColor(getResources().getColor(R.color.black));
    	((TextView)radioGroup.getChildAt(setPosition)).setTextColor(getResources().getColor(R.color.dh_selected));
    }
    
	private void onListener(){
		horizontalScrollView.smoothScrollTo((int) viewLastPositionX - 60, 0);
		// Clicks on these three views go to this activity's onClick.
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		small_ad.setOnClickListener(this);
		small_adShow();
	}

	// Only configures the dialog; it is created and shown in onClick when small_ad is tapped.
	private void small_adShow(){
		/* 广告弹出框信息 */
		builder.setMessage("");
		builder.setPositiveButton("", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(MainActivity.this,UserCenterMyPointsOfPraiseListActivity.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(MainActivity.this,UCenterIWantTheSunNewsEditInfoActivity.class);
				// Request code 2 identifies this launch when a result comes back.
				startActivityForResult(intent, 2);
			}
		});
		builder.setCloseButton("", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	// Expects the launcher to pass the tab list JSON as "info" and the first page's news JSON as
	// "newsInfo".
	private void loadData(){
		Intent intent = getIntent();
		String info = intent.getStringExtra("info");
		String newsInfo = intent.getStringExtra("newsInfo");
		setNewsType(info, newsInfo);
		loadPopuptWindowType();
	}
	
	private void initPopuptWindow(){
		popupView = getLayoutInflater().inflate(R.layout.popup_window, null);
		// The height reaches from the top bar's screen y to the bottom of the screen, e.g. 1920 -
		// 75 = 1845 px; onClick computes it again before each showing.
		popupWindow = new PopupWindow(popupView, MainUtils.dip2px(this, 200),screenHeight - viewPosition[1], true);
		
		popupView.setFocusableInTouchMode(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(popupView);
		popupWindow.setFocusable(true);
		// Semi-transparent black (alpha 0x7D) dims the area behind the panel.
		ColorDrawable color = new ColorDrawable(0x7D000000);  
    	popupWindow.setBackgroundDrawable(color);  
		
		popupWindow.update();
		popuptWindowLayout = (LinearLayout)popupView.findViewById(R.id.popuptWindowLayout);
	}

	private void loadPopuptWindowType() {
		new Thread(new LoadPopuptWindowType()).start();
	}
	
	// Expects {"R": {"List": [{"Tag": ...}], "Adurl": ...}}. Runs on the main thread through
	// handler because it adds views. A JSONException ends the work silently: rows already added
	// stay, and Adurl is not processed.
	private void detailPopuptWindowType(String info){
		try {

			JSONArray typeList = null ;
			JSONObject jsonObject = new JSONObject(info);

			JSONObject resultJsonObject = jsonObject.getJSONObject("R");
			typeList = resultJsonObject.getJSONArray("List") ;

			// Each tag row is full width and 60 dp high, and every row shares these params.
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,MainUtils.dip2px(this, 60));
			LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LinearLayout linearLayout = null;
			TextView textView = null;
			String tag = null;

			int j = typeList.length();
			for (int i = 0; i < j ; i ++) {
				JSONObject tagObject = typeList.getJSONObject(i);
				tag = tagObject.getString("Tag");

				linearLayout = new LinearLayout(this);
				
				linearLayout.setLayoutParams(layoutParams);
				linearLayout.setGravity(Gravity.CENTER);
				// Each row keeps its own tag for the click handler.
				linearLayout.setOnClickListener(new PopuptWindowTypeOnClickListener(tag));

				textView = new TextView(this);
				if (i == 0) {
					clickView = textView;
				}
				textView.setText(tag);
				textView.setTextSize(18);
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setLayoutParams(textLayoutParams);

				linearLayout.addView(textView);
				
				popuptWindowLayout.addView(linearLayout);
			}

            // Adurl is handled only after all rows parse; an empty value clears the welcome image.
            String url = resultJsonObject.getString("Adurl");
            saveImage(url);

		} catch (JSONException e) {
		}
	}

	class LoadPopuptWindowType implements Runnable{
		@Override
		public void run() {
			// A relative path that loadUrl turns into the response text. Any failure is swallowed,
			// so the popup then stays empty.
			String url = "api/news_api.php?op=taglist";
			Message msg = new Message();
			Bundle bundle = new Bundle();
			try {
				String info = loadUrl(url);
				bundle.putInt("type", 1);
				bundle.putString("info", info);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
			}
		}
	}

	 // Created on the main thread along with the activity, so messages from the loader threads are
	 // handled here. The bundle's "type" selects the work: 1 for the tag list, 9 for the news
	 // types, and other values are ignored.
	 Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int type = bundle.getInt("type");
			if(type == 1){
				detailPopuptWindowType(bundle.getString("info", ""));
			}else if(type == 9){
				String infotype = bundle.getString("info", "");
				// An empty response leaves the previously cached value in place.
				if(!infotype.isEmpty()){
					if (newsTypePreferences == null) {
						newsTypePreferences = getNewsTypePreferences();
					}
					if (editorNewsType == null) {
						editorNewsType = newsTypePreferences.edit();
					}
					editorNewsType.putString("newstype", infotype);
					editorNewsType.commit();
				}
			}
		};
	};

	// Keeps one welcome image per URL. A new non-empty URL is saved and downloaded, and the same
	// URL does nothing. An empty URL clears the whole welcome-image preference file and deletes
	// the local image.
	private void saveImage(String url){


        if(welcomeImagePreferences == null){
            welcomeImagePreferences = getWelcomeImageSharedPreferences();
        }

        String imageUrl = welcomeImagePreferences.getString("url", "") ;

        if(!url.isEmpty()){

            if(!imageUrl.equals(url)){
                if (editor == null) {
                    editor = welcomeImagePreferences.edit();
                }
                editor.putString("url", url);
                // The URL is stored before the download thread starts.
                editor.commit();
                downloadImage(url);
            }
        }else if(url.isEmpty()){

            if (editor == null) {
                editor = welcomeImagePreferences.edit();
            }
            // clear removes every key in this preference file, not only url.
            editor.clear() ;
            editor.commit();
            ImageUtils.delImage(null,BaseConstant.SHOW_IMAGE_TYPE_WELCOME) ; // 删除本地欢迎页广告图片
        }


    }

    private void downloadImage(final String imageUrl) {
        // The network fetch runs off the main thread; the bitmap is written to local storage under
        // the welcome image type.
        new Thread(new Runnable() {
            @Override
            public void run() {



                BitmapDrawable drawable = new BitmapDrawable(MainActivity.this.getResources(), ImageUtils.loadImageFromUrl(imageUrl));
                if(drawable != null){
                    ImageUtils.saveSDImage(drawable.getBitmap(), null, BaseConstant.SAVE_IMAGE_TYPE_WELCOME) ;
                }

            }
        }).start();
    }
    // Expects {"R": [{"TypeName", "ShowType", "ID"}, ...]}. For each entry it adds a 60 dp label
    // and its page at the same index, then selects page 0. A JSONException from any entry stops
    // the loop before the adapter is set and shows LOAD_FAIL.
    private void setNewsType(String newsTypeInfo , String newsInfo){
		try {
			JSONArray newList = null ;
			JSONObject newsTypeList = new JSONObject(newsTypeInfo);
			newList = newsTypeList.getJSONArray("R");
			LayoutParams layoutParams = new LayoutParams(MainUtils.dip2px(this, 60),LayoutParams.MATCH_PARENT);
			
			int j = newList.length();
			TextView textView = null;
			for(int i = 0; i < j; i ++){

				JSONObject temp = newList.getJSONObject(i);
				textView = new TextView(this);
				if (i == 0) {
					clickView = textView;
				}
				textView.setText(temp.getString("TypeName"));
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(18);
				textView.setTextColor(getResources().getColor(R.color.black));
				textView.setLayoutParams(layoutParams);

				textView.setOnClickListener(new MyOnClickListener(i));
				radioGroup.addView(textView);
				 
				initViewPager(temp, newsInfo, i);
			}
			// Page 0's label color and load state are set directly, because the page listener is
			// attached only after setCurrentItem(0).
			setFontColor(0);
			viewPager.setAdapter(new MyPagerAdapter(list));
			viewPager.setCurrentItem(0);
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			setSelectView(0);
		} catch (JSONException e) {
			showMsg(BaseConstant.LOAD_FAIL);
		}
	}

    // Builds the embedded page for one tab: ShowType 1 starts NewsActivity with type 1, and
    // ShowType 2 starts NewsImageActivity. Only position 0 gets newsInfo and showFlag 1, so it
    // starts with data; the other pages load when first selected through setSelectView.
    private void initViewPager(JSONObject jsonObject , String newsInfo, int position){
    	try {
    		Intent intent = new Intent();
        	if(jsonObject.getInt("ShowType") == 1){
    			intent.setClass(this, NewsActivity.class);
    			intent.putExtra("type", 1);
    		}else if(jsonObject.getInt("ShowType") == 2){
    			intent.setClass(this, NewsImageActivity.class);
    		}
        	if (position == 0) {
        		intent.putExtra("newsInfo", newsInfo);
        		intent.putExtra("showFlag", 1);
			}
        	intent.putExtra("ID", jsonObject.getString("ID"));
        	// The manager id is the position as a string, which setSelectView uses to find this
        	// activity again.
        	list.add(getView(position+"", intent));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// A tab tap only moves the pager; coloring, the cursor and scrolling happen in onPageSelected.
	class MyOnClickListener implements View.OnClickListener{
		private int index = 0;
		
		public MyOnClickListener(int i){
			index = i;
		}
		
		@Override
		public void onClick(View v) {
			clickView = v;
			viewPager.setCurrentItem(index);
		}
	}
	
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int index) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageSelected(int index) {
			clickView = (TextView) radioGroup.getChildAt(index);
			setFontColor(index);
			updateImg(index);
			int scrollX = 0;
			
			// Scrolls so the selected 60 dp label is fully visible. Example at 3x density (180
			// px): x = 1000 on a 1080 px screen gives scrollX = 1000 + 180 - 1080 = 100, while a
			// label that fits gives 0.
			if (clickView.getX() + MainUtils.dip2px(MainActivity.this, 60) > screenWidth) {
				 scrollX = (int) (clickView.getX() + MainUtils.dip2px(MainActivity.this, 60) - screenWidth);
			}else if (clickView.getX() < 0) {
				scrollX = (int) clickView.getX();
			}
			
			setSelectView(index);
			
			horizontalScrollView.smoothScrollTo(scrollX, 0);
		}
	}

	// Slides the cursor from its last recorded x to 60 dp times index; for example, index 2 at 2x
	// density goes to 240 px, and fillAfter keeps it there. The label's screen x is read before
	// the strip scrolls and becomes the next starting point.
	private void updateImg(int index) {
		int[] viewInt = new int[2];
		clickView.getLocationOnScreen(viewInt);
		
		Animation animation = new TranslateAnimation(viewLastPositionX, MainUtils.dip2px(this, 60) * index, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		imageView.startAnimation(animation);
		viewLastPositionX = viewInt[0];
	}
	
	// Triggers each page's first load once, and the map records the indexes already handled. Page
	// 0 never calls loadNews because it started with newsInfo. A page that is not a NewsActivity
	// is treated as a NewsImageActivity.
	private void setSelectView(int position){
		
		if (!map.containsKey(position)) {
			
			Activity activity = manager.getActivity(position+"");
			if(activity != null && activity instanceof NewsActivity){
				NewsActivity newsActivity = (NewsActivity)activity;
        		if(position != 0){
        			newsActivity.loadNews();
        		}
			}else if(position != 0){
				NewsImageActivity imageActivity = (NewsImageActivity)activity;
				imageActivity.loadNews();
			}
			map.put(position, position);
		}
	}
	
	
    // Starts the embedded activity under id and returns its window's root view for the pager.
    private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}
	
	@Override
	public void onClick(View v) {
		if (btn_left == v) {
			// The negative y-offset raises the popup by the bar's height so it starts at the bar's
			// top edge. The bar's place is read again now that it is laid out.
			initSize();
			popupWindow.setHeight(screenHeight - viewPosition[1]);
			popupWindow.showAsDropDown(top,0 , -top.getHeight());

		} else if (btn_right == v) {

			// User info is loaded lazily. An id of 0, or no stored id, means not signed in, and a
			// kindtype of 0 chooses the ordinary user center over the league one.
			if(userInfoPreferences == null){
				userInfoPreferences = getSharedPreferences();
			}
			int id = userInfoPreferences.getInt("id", 0);
			if(id == 0){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}else{
				int kindtype = userInfoPreferences.getInt("kindtype", 0);
				if(kindtype == 0){
					Intent intent = new Intent(this, UserCenterActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(this, UserCenterLeagueActivity.class);
					startActivity(intent);
				}
			}
		} else if (small_ad == v) {
			// A new dialog is created from the same builder on each tap.
			builder.create().show();
		}
	}

	// Fetches the news types and posts them as a type 9 message; on any failure it shows
	// NETWORK_FAIL and caches nothing.
	class LoadNewsType implements Runnable{

		@Override
		public void run() {
			String url = "api/news_api.php?op=newstype";
			Message msg = new Message();
			Bundle bundle = new Bundle();
			try {
				String info = loadUrl(url);
				bundle.putInt("type", 9);
				bundle.putString("info", info);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
				showMsg(BaseConstant.NETWORK_FAIL);
			}
		}
	}
	// A row click in the side popup highlights only the tapped row, opens NewsActivity for that
	// tag with type 2 and showFlag 2, then closes the popup.
	class PopuptWindowTypeOnClickListener implements View.OnClickListener{
		private String tag;
		public PopuptWindowTypeOnClickListener(String tag){
			this.tag = tag;
		}
		@Override
		public void onClick(View v) {
			int size = popuptWindowLayout.getChildCount();
			for (int i = 0; i < size; i ++) {
				popuptWindowLayout.getChildAt(i).setBackgroundResource(R.color.lucency);
			}
			v.setBackgroundResource(R.color.zt_selected);
			
			Intent intent = new Intent(MainActivity.this, NewsActivity.class);
			intent.putExtra("tag", tag);
			intent.putExtra("type", 2);
			intent.putExtra("showFlag", 2);
			startActivity(intent);
			popupWindow.dismiss();
		}
		
	}
}
