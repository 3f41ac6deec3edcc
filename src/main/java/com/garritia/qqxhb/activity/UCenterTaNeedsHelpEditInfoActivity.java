/*
 * Lets a signed-in user write a help request made of text and photos, keeps it as a draft between
 * visits, and posts it to the server. loadData restores the draft text and image paths from
 * editInfoPreferences and the user id from userInfoPreferences. Photos taken with the camera or
 * picked from the gallery come back through onActivityResult and go into insertImageGroup, which
 * adds each path to pathSet and shows it as a tile in image_group. Tapping a tile opens the image
 * viewer, which returns the paths the user deleted. Submitting saves the draft, builds a
 * '|'-joined Base64 string from the saved paths, and posts it on a worker thread whose reply comes
 * back through handler.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;
import com.garritia.qqxhb.popupWindow.SelectPicPopupWindow;
import com.garritia.qqxhb.utils.MainUtils;
import com.garritia.qqxhb.utils.ValidateUtil;
import com.garritia.qqxhb.utils.imageUtils.ImageUtils;
import com.garritia.qqxhb.view.MyViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

@SuppressLint({ "NewApi", "InflateParams", "ClickableViewAccessibility" })
public class UCenterTaNeedsHelpEditInfoActivity extends BaseActivity implements
		View.OnLongClickListener, View.OnTouchListener {

	private ImageView back ;
	private LinearLayout add_image;
	private LinearLayout add_voice;
	private EditText edit_info;
	private MyViewGroup image_group;
	private LinearLayout bottom_layout;//提交按钮
	private TextView ta_needs_help_success_msg;//求助成功提示信息
	private TextView ta_needs_help_success_forward;
	private RelativeLayout ta_needs_help_Layout;//求助界面
	private LinearLayout ta_needs_help_MsgLayout;//求助成功提示信息界面
	
	
	// userInfoPreferences supplies id, nickname and password; editInfoPreferences stores the draft
	// under the keys "editInfo" and "imagePath"; both are fetched lazily when first needed.
	public  SharedPreferences userInfoPreferences = null;
    public  SharedPreferences.Editor editor = null;
    public  SharedPreferences editInfoPreferences = null;
    public  SharedPreferences.Editor editInfoEditor = null;
	
	// Applied in pixels on all four sides of every tile, so each picture sits 12 px narrower and
	// shorter than the tile.
	private int image_Padding = 6;			//图片内边距
	// Serves as tile width, tile height and row height, which gives four tiles per row.
	private int width ;						//图片按钮的宽度
	private Bitmap photo;					
	
	// Created just before the camera is launched; onActivityResult reads the captured picture from
	// this file, not from the returned intent.
	private File file ;						//相机拍照保存的File
	// Holds each selected image path once and mirrors the tiles in image_group;
	// saveEditInfoPreferences persists it under "imagePath".
	private Set<String> pathSet = null; 	//选取图片的路径集合
	private String saveDir= Environment.getExternalStorageDirectory().getPath() +"/temp_image";
	
	
	private String editInfo ;       		//编辑信息
	private String userId; 					/*用户ID*/
	private String userName;				/*用户名*/
	private String password;				/*密码*/
	private ArrayList<String> imageList;	/* 图片路径集合 */
	// Null when no paths are saved; submitFile turns null into an empty buffer, so the Pic
	// parameter is then sent empty.
	private StringBuffer picBase64Array;    /* 图片Base64数组 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_center_ta_needs_help_edit_info);
		init();
		initEditWidth();
		loadData();
		loadListener();
	}

	/* 实例化组件 */
	private void init(){
		this.back = (ImageView)this.findViewById(R.id.back);
		this.add_image = (LinearLayout)this.findViewById(R.id.add_image);
		this.edit_info = (EditText)this.findViewById(R.id.eidt_info);
		this.image_group = (MyViewGroup)this.findViewById(R.id.image_group);
		this.bottom_layout = (LinearLayout)this.findViewById(R.id.bottom_layout);
		this.ta_needs_help_success_msg = (TextView)this.findViewById(R.id.ta_needs_help_success_msg);
		this.ta_needs_help_success_forward = (TextView)this.findViewById(R.id.ta_needs_help_success_forward);
		this.ta_needs_help_Layout = (RelativeLayout)this.findViewById(R.id.ta_needs_help_Layout);
		this.ta_needs_help_MsgLayout= (LinearLayout)this.findViewById(R.id.ta_needs_help_MsgLayout);
	}
	
	/* 设置图片按钮的宽度 */
	private void initEditWidth(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Example: a 1080 px wide screen at density 3 gives 4dp = 12 px, so width = (1080 - 12) /
		// 4 = 267 px.
		this.width = (dm.widthPixels-MainUtils.dip2px(UCenterTaNeedsHelpEditInfoActivity.this, 4))/4;
	}
	
	@SuppressWarnings("unchecked")
	/* 加载数据 */
	private void loadData(){
		if(editInfoPreferences==null){
			editInfoPreferences = getEditInfoSharedPreferences();
		}
		this.editInfo = editInfoPreferences.getString("editInfo", "");
		String editInfo = editInfoPreferences.getString("editInfo", "");
    	// Copied into a new HashSet because Android forbids changing the set that getStringSet
    	// returns, and insertImageGroup and deleteImagePath both change pathSet.
    	pathSet = new HashSet<String>(editInfoPreferences.getStringSet("imagePath", new HashSet<String>()));
		if(!TextUtils.isEmpty(editInfo)){
			setInfoText(editInfo);
		}
		// Restores tiles with type 1, which skips the duplicate check because these paths are
		// already in pathSet.
		if(pathSet.size()>0){
			insertImageGroup(pathSet);
		}
		if(userInfoPreferences==null){
			userInfoPreferences = getSharedPreferences();
		}
		// A missing id falls back to 0, so userId becomes "0".
		this.userId =String.valueOf(userInfoPreferences.getInt("id",0));
		this.userName  =userInfoPreferences.getString("nickname","");
		this.password =userInfoPreferences.getString("password","");
	}
	
	/*加载监听事件*/
	private void loadListener(){
		this.back.setOnClickListener(this);
		this.add_image.setOnClickListener(this);
		this.bottom_layout.setOnClickListener(this);
	}
	
	/* 设置提示文字 */
	private void setInfoText(String info){
		this.edit_info.setText(info);
		
	}
	
	/*将选取的图片放入布局中*/
	private void insertImageGroup(Set<String> pathSet){
		// A copy: a path whose image is gone is taken out of pathSet on the way.
		Iterator<String> iter = new ArrayList<String>(pathSet).iterator();
		while (iter.hasNext()) { 
		    String imagePath = iter.next();
		    if(imagePath!=null){
		    	insertImageGroup(imagePath,1);		 /*1：从保存的路径中读取*/
		    }
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled results are ignored, which leaves pathSet and the tiles unchanged.
		if( resultCode == RESULT_OK) {
			if(requestCode==BaseConstant.OPEN_CAMERA){		/* 拍照 */
				if(file!=null&&file.exists()){
					insertImageGroup(file.getPath(),2);
				}
			}else if(requestCode== BaseConstant.OPEN_PICTRUE){		/* 从相册中选择图片 */
				// 获取图片的路径
				Uri uri = intent.getData();
				// When the picked uri cannot be resolved to a file path, only the GET_IMAGE_FAIL
				// toast is shown.
				String imagePath = MainUtils.getPath(UCenterTaNeedsHelpEditInfoActivity.this,uri);
				if(imagePath!=null){
					try {
						insertImageGroup(imagePath,2);	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(UCenterTaNeedsHelpEditInfoActivity.this, BaseConstant.GET_IMAGE_FAIL, Toast.LENGTH_SHORT).show();
				}
			}else if(requestCode==BaseConstant.TO_DELETE_IMAGE_VIEW){  /* 查看大图 返回已删除添加组件 */
				if(intent!=null){
					ArrayList<String> delPathList = intent.getStringArrayListExtra("delPathList");
					if(delPathList!=null&&delPathList.size()>0){
						deleteImage(delPathList);
					}
				}
			}
		}
	}
	
	
	// Works on a snapshot of pathSet so that deleteImagePath can remove entries while this loop
	// still indexes pathList; each match also removes the matching tile.
	private void deleteImage(ArrayList<String> delPathList){
		ArrayList<String> pathList = new ArrayList<String>(pathSet);
		int delCount = delPathList.size(); 
		for(int i=0;i<delCount;i++){
			int pathCount = pathList.size();
			for(int j=0;j<pathCount;j++){
				if(ValidateUtil.validateEquals(delPathList.get(i), pathList.get(j))){
					deleteImagePath(pathList.get(j));
					deleteImageView(pathList.get(j));
					// pathSet holds each path once, so the search can stop at the first match.
					break;
				}
			}
		}
		
	}
	
	// Matches tiles by the hidden TextView that insertImageGroup places at child index 0; the cast
	// assumes every child of image_group is such a tile.
	private void deleteImageView(String path){
		int viewCount = image_group.getChildCount();
		for(int i=0;i<viewCount;i++){
			LinearLayout linearLayout= (LinearLayout)image_group.getChildAt(i);
			TextView textView = (TextView)linearLayout.getChildAt(0);
			if(ValidateUtil.validateEquals(path,textView.getText().toString())){
				this.image_group.removeView(linearLayout);
				break;
			}
		}
	}
	
	/* 添加图片  type 1:从保存文件中获取 2:从uri中获取 */
	private void insertImageGroup(String path,int type){
		if(type==2){
			if(!getImagePath(path)){
				return ;
			}
			pathSet.add(path);
		}
		Bitmap sourceBitmap = MainUtils.pathToBitmap(path);
		// At this point the path is in pathSet for both types, so getImagePath returns false and
		// the unreadable path is removed; no tile is added.
		if(sourceBitmap==null){
			if(!getImagePath(path)){
				pathSet.remove(path);
			}
			return;
		}else{
			// Scaled to a width×width square to match the tile; FIT_XY below stretches it inside
			// the padding.
			Bitmap bitmap = ImageUtils.resizeImage(sourceBitmap, width, width);
			LinearLayout linearLayout = new LinearLayout(this);
			LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams (width, width);
			linearLayout.setLayoutParams(params);
			linearLayout.setPadding(image_Padding, image_Padding, image_Padding, image_Padding);
			linearLayout.setLongClickable(true);			//设置长按监听为TRUE
			linearLayout.setOnClickListener(new ImageClick(path));	//设置点击事件
			
			// The hidden TextView carries the path so that deleteImageView can find this tile
			// later.
			TextView textView = new TextView(this);
			textView.setVisibility(View.GONE);
			textView.setText(path);
			linearLayout.addView(textView,0);
			
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageBitmap(bitmap);
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(imageParams);
			linearLayout.addView(imageView);
			
			image_group.addView(linearLayout);
			
			// Image_group height is set to rows × width. Example: 5 tiles give 5/4 + 1 = 2 rows; 8
			// tiles give 8/4 = 2 rows.
			int childViewCount = image_group.getChildCount();
			int rowCount ;
			if(childViewCount%4==0){
				rowCount = childViewCount/4;
			}else{
				rowCount = childViewCount/4+1;
			}
			int viewheight = rowCount*width;
			LinearLayout.LayoutParams  groupParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, viewheight);
			image_group.setLayoutParams(groupParams);
		}
	}
	
	/*判断是否获取相同路径*/
	private boolean getImagePath(String path){
		Iterator<String> iter = pathSet.iterator();
		while (iter.hasNext()) { 
			String imagePath =  iter.next().toString();
			if(TextUtils.equals(path, imagePath)){
				return false;
			}
		}
		return true;
	}
	
	private void deleteImagePath(String path){
		Iterator<String> iter = pathSet.iterator();
		while (iter.hasNext()) { 
			String imagePath =  iter.next().toString();
			if(TextUtils.equals(path, imagePath)){
				// Removing through the set during iteration is followed straight away by break, so
				// the iterator is never advanced after the change.
				pathSet.remove(imagePath);
				break;
			}
		}
	}
	
	/* 点击图片 查看大图 */
	class ImageClick implements View.OnClickListener{
		private String path;
		public ImageClick(String path){
			this.path = path;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UCenterTaNeedsHelpEditInfoActivity.this,UCenterTaNeedsHelpShowImageActivity.class);
			ArrayList<String> pathList = new ArrayList<String>(pathSet);
			intent.putStringArrayListExtra("pathList", pathList);
			intent.putExtra("imagePath", path);
			startActivityForResult(intent, BaseConstant.TO_DELETE_IMAGE_VIEW);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		if(this.back== v){
			this.setBack();
		}else if(this.add_image ==v){
			 menuWindow = new SelectPicPopupWindow(UCenterTaNeedsHelpEditInfoActivity.this, itemsOnClick);
		     menuWindow.showAtLocation(this.findViewById(R.id.windowLayout),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}else if(this.add_voice==v){
			popupVoiceWindow.showAtLocation(back, Gravity.TOP, 0, -20);
		}else if(this.bottom_layout==v){
			// The order matters: editImageAddBitmapBase reads the paths back from the preferences,
			// not from pathSet, so the draft must be committed first.
			saveEditInfoPreferences();
			editImageAddBitmapBase();
			submitFile();
		}
	}
	
	/* 把图片转化为Base64字符数组 */
	private void editImageAddBitmapBase(){
		Set<String> set = editInfoPreferences.getStringSet("imagePath", new HashSet<String>());
		imageList = new ArrayList<String>(set);
		Bitmap bitmap;
		int count = imageList.size();
		picBase64Array = count>0 ? new StringBuffer() : null;
		for(int i=0;i<count;i++){
			bitmap = MainUtils.pathToBitmap(imageList.get(i));
			if(bitmap!=null){
				if(bitmap.getWidth()>BaseConstant.BITMAP_MAX_WIDTH){
					// Keeps the aspect ratio; multiplying before dividing keeps integer precision,
					// so a 4:3 image stays 4:3 at BITMAP_MAX_WIDTH.
					int newHeight = bitmap.getHeight()*BaseConstant.BITMAP_MAX_WIDTH/bitmap.getWidth();
					bitmap = Bitmap.createScaledBitmap(bitmap, BaseConstant.BITMAP_MAX_WIDTH, newHeight, true);
				}
				String bitmabBase= MainUtils.bitmapToBase64(bitmap);
				// The separator goes only between entries, so three images give "a|b|c" with no
				// leading or trailing '|'.
				if(picBase64Array.length()>0){
					picBase64Array.append("|");
				}
				picBase64Array.append(bitmabBase);
			}else{
				// An image that can't be read is left out; the others are still sent.
				imageList.remove(i--);
				count--;
			}
		}
	}
	
	/* 提交文件及数据 */
	private  void submitFile() {
		// The text is taken from the EditText at submit time, not from the value loaded in
		// loadData.
		editInfo = this.edit_info.getText().toString();
		if(picBase64Array==null){
			picBase64Array = new StringBuffer();
		}
		String url = null;
		try {
			// Both values are URL-encoded so that '|' and the Base64 characters '+', '/' and '='
			// survive as form parameters; UTF-8 support is guaranteed by Java, so the catch does
			// not fire in practice.
			url = "op=add&MemberID="+this.userId+"&Info="+URLEncoder.encode(editInfo, "utf-8")+
					"&Pic="+URLEncoder.encode(picBase64Array.toString(),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String page = "api/commonweal.php";
		// Type 1 tells handler to pass the reply to showSubmitResult.
		loadUrl(page,url,1);
	}
	
	/* 加载Url */
	public void loadUrl(String page,String url,int type){
		// The loading window opens on the UI thread and the request runs on a new thread; handler
		// closes the window for every message it receives.
		showLoadingWindow();
		new Thread(new SubmitUrlPost(page,url,type)).start();
	}
	   
    // 提交Url
	class SubmitUrlPost implements Runnable {
    	
    	private String url;
    	private int type;
    	private String page;
        public SubmitUrlPost(String page,String url,int type) {
        	this.page = page;
        	this.url = url;
        	this.type = type;
        }
        @Override
        public void run() {
    		Message msg = new Message();
    		Bundle bundle = new Bundle();
            try {  
	    		// The reply text and the request type travel to the UI thread in the message
	    		// bundle; the views are only touched from there.
	    		String info = uploadFile("http://app-server.example/"+page,url);
	    		System.out.println("========="+"info"+"========="+info);
	    		bundle.putInt("type", type);
    			bundle.putString("info", info);
    			msg.setData(bundle);
	    		handler.sendMessage(msg);
	    	} catch (Exception e) {  
	    		showMsg(BaseConstant.NETWORK_FAIL);
	    		// Type 0 only closes the loading window.
	    		bundle.putInt("type", 0);
	    		msg.setData(bundle);
	    		handler.sendMessage(msg);
	    	}
        }  
    } 

	//定义一个handler,用来让进度条隐藏
	Handler handler= new Handler(){  
	    @Override
		public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
	        Bundle bundle = msg.getData();
    		String info;
            switch (bundle.getInt("type")) {
	    	case 1:
	    		info = bundle.getString("info");
	    		// An empty or null reply leaves the form as it is and only closes the loading
	    		// window.
	    		if(info!=null&&!"".equals(info)){
					showSubmitResult(info);
				}
	    		break;
	    	}
            closeLoadingWindow();
	    }
	};
	
	Runnable finishRunnable = new Runnable(){
		@Override
		public void run() {
			finish();
		}
	};
	
	
	/*展示提交后返回信息*/
	private void showSubmitResult(String info){
		try {
			// Expects {"R":[{"result":bool,"msg":string}]}; a missing key or malformed JSON lands
			// in the catch and shows LOAD_FAIL.
			JSONObject object = new JSONObject(info).getJSONArray("R").getJSONObject(0);
			if(object.getBoolean("result")){
				ta_needs_help_success_msg.setText(object.getString("msg"));
				// On success the form is hidden and the server message is shown; finishRunnable
				// closes the screen 3000 ms later.
				ta_needs_help_Layout.setVisibility(View.GONE);
				ta_needs_help_MsgLayout.setVisibility(View.VISIBLE);
				Handler h = new Handler();
				h.postDelayed(finishRunnable, 3000); // 3秒后销毁
			}else{
				showMsg(object.getString("msg"));
			}
		} catch (Exception e) {
			showMsg(BaseConstant.LOAD_FAIL);
		}
	}
	
	
	//响应方法  监听函数
    private View.OnClickListener itemsOnClick = new View.OnClickListener(){
		public void onClick(View v) {
			// The picker popup is dismissed before either button acts, so it never stays on screen
			// over the camera or the gallery.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				destoryImage();
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){	//检测sd是否可用
					// A timestamped name gives each capture its own file; deleting and then
					// creating ensures an empty file exists before the camera writes to it.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-ddHHmmsss");
					String dateString = formatter.format(new Date());
					new File(saveDir).mkdirs();
					file = new File(saveDir,"temp"+dateString+".jpg");
					file.delete();
					if(!file.exists()){
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(UCenterTaNeedsHelpEditInfoActivity.this, "照片创建失败!", Toast.LENGTH_LONG).show();
							return ;
						} 
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
					// EXTRA_OUTPUT makes the camera write the full-size image into file, which the
					// OPEN_CAMERA branch in onActivityResult then loads.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent, BaseConstant.OPEN_CAMERA);
				}else{
					Toast.makeText(UCenterTaNeedsHelpEditInfoActivity.this, "sdcard无效或没有插入!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_pick_photo:
				openPictrue(BaseConstant.OPEN_PICTRUE);		//选中相册中照片
				break;
			default:
				break;
			}
		}
	};
	
	SelectPicPopupWindow menuWindow;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through setBack, so the caller always receives RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setBack();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}	
	}
	
	private void setBack(){
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
	 	this.finish();
	}
	
	private PopupWindow popupVoiceWindow;		//语音框
	private LinearLayout voice_play;  
	private Button voice_button;
	
	@Override
    public void onPause() {
        super.onPause();
        if (popupVoiceWindow != null)
        	popupVoiceWindow.dismiss();
        // The draft is saved whenever the screen leaves the foreground, so loadData can restore
        // both the text and the images next time.
        saveEditInfoPreferences();
        
    }
	
	
	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()){
        case MotionEvent.ACTION_UP:
        	this.popupVoiceWindow.dismiss();
        	setVoice();
        	break;
        }
		return false;
	}
	
	private void setVoice(){
		if(voice_play.getVisibility()==View.GONE){
			voice_play.setVisibility(View.VISIBLE);
		}
	}

	// 保存编辑信息
	@SuppressLint("CommitPrefEdits")
	private void saveEditInfoPreferences() {
		if(this.editInfoPreferences==null){
			editInfoPreferences = getEditInfoSharedPreferences();
		}
		if(editInfoEditor==null){
			editInfoEditor = editInfoPreferences.edit();
		}
		editInfoEditor.clear();
		String editInfo = this.edit_info.getText().toString();
		editInfoEditor.putString("editInfo",editInfo);
		if(pathSet.size()>0){
			// Android may keep the very set instance it is given, which is why loadData copies
			// whatever getStringSet returns.
			editInfoEditor.putStringSet("imagePath", pathSet);
		}else{
			editInfoEditor.putStringSet("imagePath", new HashSet<String>());
		}
		editInfoEditor.commit();
	}
	
	@Override
	protected void onDestroy() {
		destoryImage();
		super.onDestroy();
	}
	
	
	/*系统调用照相（用户镜头拍照）完成使用后，对资源进行释放*/
	private void destoryImage(){
		if(photo!=null){
			photo.recycle();
			photo = null;
		}
	}
	
	
}
