/*
 * Shows a news category as a two-column, staggered grid of image tiles, loaded one page at a time
 * from a JSON list service. Data arrives either as JSON passed in the launching intent or from a
 * background thread that posts the response to a main-thread handler. The handler parses the
 * batch, updates the empty and end-of-list labels, and appends one tile per item to whichever
 * column is currently shorter. Scrolling near the bottom and pull-to-refresh both request pages
 * through loadNews, sharing the page counter and the size of the last batch.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;
import com.garritia.qqxhb.scrollView.MyScrollView;
import com.garritia.qqxhb.scrollView.ScrollViewListener;
import com.garritia.qqxhb.utils.MainUtils;
import com.garritia.qqxhb.utils.imageUtils.ImageUtils;
import com.garritia.qqxhb.view.PullDownElasticImp;
import com.garritia.qqxhb.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻图文列表
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class NewsImageActivity extends BaseActivity implements ScrollViewListener,RefreshableView.RefreshListener{
	// Pull-to-refresh container; this activity receives its refresh callbacks.
	private RefreshableView refreshableView;
	
	private MyScrollView scrollView;
	private LinearLayout firstImageLayout;
	private LinearLayout secondImageLayout;
	// Loading footer: visible while a page request is running, which also keeps scrolling from
	// starting a second request.
	private LinearLayout load_much_bottom;
	private LinearLayout linearLayout;
	
	private TextView already_all;
	
	private String newsTypeID;
	
	private TextView nothing_info;
	
	// Next page to request; reset to 1 on refresh and advanced after each batch is turned into
	// tiles.
	private int page = 1;
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();
	
	// Width of one column in dip, set to half the screen width before any tile is built.
	private int imageLayoutWidth = 0;
	
	// Time of the last back press, used to require a second press within 2000 ms to exit.
	private long mExitTime=0;
	
	// Column heights measured just before each tile is placed; the shorter column receives the
	// tile.
	private int firstImgLayoutHeight = 0;
	private int secondImgLayoutHeight = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_image);
		init();
		// Must run before loadData, because tiles built from intent JSON already use the column
		// width for their heights.
		getScreenWidth();
		loadData();
		setListener();
		initAppStart();
	}

	private void init(){
		refreshableView = (RefreshableView)findViewById(R.id.refreshable_view);
		refreshableView.setRefreshListener(this);
		refreshableView.setPullDownElastic(new PullDownElasticImp(this));
		scrollView = (MyScrollView)findViewById(R.id.scrollView);
		linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
		firstImageLayout = (LinearLayout)findViewById(R.id.firstImageLayout);
		secondImageLayout = (LinearLayout)findViewById(R.id.secondImageLayout);
		load_much_bottom = (LinearLayout)findViewById(R.id.load_much_bottom);
		already_all = (TextView)findViewById(R.id.already_all);
		nothing_info = (TextView)findViewById(R.id.nothing_info);
	}
	
	private void getScreenWidth(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		imageLayoutWidth = MainUtils.px2dip(this, dm.widthPixels/2);
	}
	
	// showFlag 1 renders JSON handed over by the caller with no network request; 2 fetches the
	// current page; any other value leaves the grid empty.
	private void loadData(){
		Intent intent = getIntent();
		newsTypeID = intent.getStringExtra("ID");
		int showFlag = intent.getIntExtra("showFlag", 0);
		
		if(showFlag == 1){
			String newsInfo = intent.getStringExtra("newsInfo");
			detailNewsData(newsInfo);
		}else if(showFlag == 2){
			loadNews();
		}
	}
	
	private void setListener(){
		scrollView.setScrollViewListener(this);
	}
	
	public void loadNews(){
		new Thread(new LoadNews()).start();
	}
	
	class LoadNews implements Runnable{
		@Override
		public void run() {
			// Relative URL built from the category ID and the current page, so page must already
			// point at the wanted page.
			String url = "api/news_api.php?op=list&NewsTypeID=" + newsTypeID + "&page=" +page;
			Message msg = new Message();
			Bundle bundle = new Bundle();
			try {
				String info = loadUrl(url);
				bundle.putInt("type", 1);
				bundle.putString("info", info);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
				// On failure a type 0 message is still sent so the handler hides the loading
				// footer.
				showMsg(BaseConstant.NETWORK_FAIL);
				bundle.putInt("type", 0);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}
	
	// Created with the activity on the main thread, so messages are handled there and may touch
	// views; type 1 carries a response body and type 0 marks a failed request.
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int type = bundle.getInt("type");
			if(type == 0){
				setInvisible();
			}else if(type == 1){
				String info = bundle.getString("info");
				// An empty body is treated like a failure: nothing is parsed and the footer is
				// hidden.
				if(!info.isEmpty()){
					detailNewsData(info);
				}else{
					setInvisible();
				}
			}
		}
	};
	
	// Expects an object whose "R" array holds the items. A non-empty batch hides the empty label
	// and adds tiles. An empty first page shows the empty label. An empty later page only marks
	// the end of the list. The finally block always hides the loading footer so scrolling can
	// request again.
	private void detailNewsData(String info){
		try {
			JSONObject jsonObject = new JSONObject(info);
			JSONArray jsonArray = jsonObject.getJSONArray("R");
			// curCount holds the size of the last batch and later decides whether scrolling may
			// load another page.
			curCount = jsonArray.length();
			if(curCount > 0){
				if(nothing_info.getVisibility() == View.VISIBLE){
					nothing_info.setVisibility(View.GONE);
				}
				setLoadMuch();
				setNewsList(jsonArray);
			}else if(page == 1 && curCount == 0){
				if(nothing_info.getVisibility() == View.GONE){
					nothing_info.setVisibility(View.VISIBLE);
				}
			}else{
				setLoadMuch();
			}
		} catch (Exception e) {
			showMsg(BaseConstant.LOAD_FAIL);
		}finally{
			setInvisible();
		}
	}
	
	// A batch equal to SHOW_NEWS_IMAGE_COUNT may have more after it, so the end label is hidden; a
	// shorter batch shows it.
	private void setLoadMuch(){
		if(curCount == BaseConstant.SHOW_NEWS_IMAGE_COUNT){
			already_all.setVisibility(View.GONE);
		}else{
			already_all.setVisibility(View.VISIBLE);
		}
	}
	
	public void setNewsList(JSONArray jsonArray) {
		// Page 1 means a first load or a refresh, so both columns are cleared before new tiles go
		// in.
		if(page == 1){
			firstImageLayout.removeAllViews();
			secondImageLayout.removeAllViews();
		}
		RelativeLayout.LayoutParams rl ;
		LinearLayout.LayoutParams lt;
		RelativeLayout.LayoutParams textrt;
		try {
			for (int i = 0; i < curCount; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int width = jsonObject.getInt("LitPic_Width");
				// Items with a zero width are skipped and get no tile.
				if(width != 0){
					int height = jsonObject.getInt("LitPic_Height");
					final int isImg = jsonObject.getInt("IsImg");
					String newsId = jsonObject.getString("ID");
					String image = jsonObject.getString("LitPic");
					String title = jsonObject.getString("Title");
					String content = jsonObject.getString("STitle");
					String comment = jsonObject.getString("Comment");
					String[] imgArray = MainUtils.jsonToArray(jsonObject.getJSONArray("ImgList"));
					String[] textArray = MainUtils.jsonToArray(jsonObject.getJSONArray("TextList"));
					
					//测量要添加图片布局的高度
					int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
					// Measuring with UNSPECIFIED gives each column's full content height,
					// including tiles added earlier in this loop before any layout pass has run.
					firstImageLayout.measure(w, h);
					secondImageLayout.measure(w, h);
					firstImgLayoutHeight = firstImageLayout.getMeasuredHeight();
					secondImgLayoutHeight = secondImageLayout.getMeasuredHeight();
					
					//添加大图片布局
					RelativeLayout relativeLayout = new RelativeLayout(NewsImageActivity.this);
					rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					relativeLayout.setPadding(3, 2, 3, 3);
					relativeLayout.setLayoutParams(rl);
					relativeLayout.setOnClickListener(new ImageLayoutClick(isImg, newsId, imgArray, textArray,title,content,comment));
					
					//添加大图
					final ImageView imageView = new ImageView(NewsImageActivity.this);
					// The tile keeps the image's aspect ratio at column width; getImgHeight
					// returns dip, converted here to pixels.
					lt = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MainUtils.dip2px(
							NewsImageActivity.this, getImgHeight(width, height)));
					imageView.setLayoutParams(lt);
					imageView.setScaleType(ScaleType.FIT_XY);
					ImageUtils.setImageDrawable(imageView, image);
					//添加大图上的文字
					TextView textView = new TextView(NewsImageActivity.this);
					textrt = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// Title is pinned to the bottom edge of the image, with a shadow so it stays
					// readable over it.
					textrt.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					textView.setLayoutParams(textrt);
					textView.setSingleLine(true);
					textView.setText(title);
					textView.setTextColor(NewsImageActivity.this.getResources().getColor(R.color.white));
					textView.setShadowLayer(1.0f, 1.0f, 1.0f, NewsImageActivity.this.getResources().getColor(R.color.yinying));
					textView.setPadding(MainUtils.dip2px(NewsImageActivity.this, 5.0f), 0, 0, MainUtils.dip2px(NewsImageActivity.this, 5.0f));
					
					//添加view及图片和文字布局
					relativeLayout.addView(imageView);
					relativeLayout.addView(textView);
					getAddImageLinearLayout().addView(relativeLayout);
				}
			}
		} catch (Exception e) {
			showMsg(BaseConstant.LOAD_FAIL);
		}
		// Advanced even when parsing stopped partway, so the next request asks for the following
		// page.
		page++;
	}
	
	
	// Holds one item's data for its tile. A tap opens the image gallery screen when IsImg is 1 and
	// the article screen otherwise.
	class ImageLayoutClick implements View.OnClickListener{
		private int isImg;
		private String newsId;
		private String[] imgArray;
		private String[] textArray;
		private String title;
		private String content;
		private String comment;
		
		public ImageLayoutClick(int isImg, String newsId, String[] imgArray,String[] textArray,String title,String content,String comment) {
			this.isImg = isImg;
			this.newsId = newsId;
			this.imgArray = imgArray;
			this.textArray = textArray;
			this.title = title;
			this.content = content;
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			if(1 == isImg){
				intent.setClass(NewsImageActivity.this, NewsImageInfoActivity.class);
				intent.putExtra("imgArray", imgArray);
				intent.putExtra("textArray", textArray);
			}else{
				intent.setClass(NewsImageActivity.this, NewsInfoActivity.class);
				intent.putExtra("content", content);
			}
			intent.putExtra("newsId", newsId);
			intent.putExtra("title", title);
			intent.putExtra("comment", comment);
			startActivity(intent);
		}
	}
	
	// Scales the image height to column width. Example: a column of 180 dip and an image of 300 by
	// 200 dip gives 180*200/300 = 120 dip. Multiplying before dividing keeps integer precision.
	private int getImgHeight(int width,int height){
		int widthDip = MainUtils.px2dip(NewsImageActivity.this, width);
		int heightDip = MainUtils.px2dip(NewsImageActivity.this, height);
		return imageLayoutWidth * heightDip/widthDip;
	}
	
	// Picks the shorter column; on equal heights the first one is used. Example: heights 400 and
	// 250 choose the second column.
	private LinearLayout getAddImageLinearLayout(){
		LinearLayout tempLayout = null;
		if(firstImgLayoutHeight > secondImgLayoutHeight){
			tempLayout = secondImageLayout;
		}else if(firstImgLayoutHeight < secondImgLayoutHeight){
			tempLayout = firstImageLayout;
		}else if (firstImgLayoutHeight == secondImgLayoutHeight){
			tempLayout = firstImageLayout;
		}
		if(tempLayout == null){
			tempLayout = firstImageLayout;
		}
		return tempLayout;
	}
	
	
	private void setVisible(){
		load_much_bottom.setVisibility(View.VISIBLE);
	}
	
	private void setInvisible(){
		load_much_bottom.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Triggers when the visible bottom is within 300 px of the content end. Example: content
		// 2000, viewport 800 and y 950 give 2050, which is at least 2000, so it triggers.
		if(linearLayout.getMeasuredHeight() <= scrollView.getHeight()+y+300){
			// Loads only if no request is running and the last batch was full, so a short batch
			// stops further paging.
			if(load_much_bottom.getVisibility() == View.GONE && curCount == BaseConstant.SHOW_NEWS_IMAGE_COUNT){
				setVisible();
				loadNews();
			}
		}
	}

	@Override
	public void onRefresh(RefreshableView view) {
		// The refresh header is closed 2000 ms later on a timer, whether or not the reload has
		// finished.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshableView.finishRefresh();
			}
		}, 2000);
	}

	@Override
	public void onRefreshing() {
		// Resetting to page 1 makes setNewsList clear both columns before the fresh first page is
		// added.
		page = 1;
		data.clear();
		loadNews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retBol = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The first back press shows a hint and records the time; a second press within 2000
			// ms ends the process. Either way the key is consumed.
			if(System.currentTimeMillis()-mExitTime>2000){
				Toast.makeText(NewsImageActivity.this, R.string.exit_info, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			}else{
				System.exit(0);
			}
			retBol = true;
		}else{
			retBol = super.onKeyDown(keyCode, event);
		}
		return retBol;
	}

}
