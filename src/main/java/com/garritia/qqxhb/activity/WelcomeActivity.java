/*
 * Runs the splash screen: it compares the server's version string with the installed versionName
 * and either offers an update or continues start-up. An accepted update downloads a package,
 * checks that its package name and signatures match this app, and opens the system installer;
 * otherwise the package is deleted. Continuing start-up shows the splash image and loads the first
 * page of news for the first stored news type, then opens MainActivity with that page and the type
 * list. Background threads never touch views; each one sends a message carrying a "type" to the
 * UI-thread handler, which picks the next step. The path runs onCreate, then the version thread,
 * then a type 3 or 0 message, then loadData or the dialog, then the news thread, then a type 2
 * message and MainActivity.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;
import com.garritia.qqxhb.core.http.LoadUrl;
import com.garritia.qqxhb.utils.imageUtils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "NewApi" }) 
public class WelcomeActivity extends BaseActivity {
	private ImageView show_image_background;
	private RelativeLayout show_image_bg;
	private ImageView show_image;
	private String newstype;
	public SharedPreferences newsTypePreferences=null;
	public SharedPreferences.Editor editorNewsType=null;
	// version holds the installed versionName; info first holds the server's version reply and is
	// then replaced in loadNews by the news-type JSON that MainActivity receives as "info".
	private String newsInfo,version,info;
	private ProgressDialog pBar;
	
	// Posted through the handler once news has loaded; finish takes the splash screen off the back
	// stack.
	Runnable toMainRunnable = new Runnable(){
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setClass(WelcomeActivity.this,MainActivity.class); 
            intent.putExtra("info", info);
            intent.putExtra("newsInfo", newsInfo);
            startActivity(intent);
            finish();
        } 
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		init();
		initAppStart();
		getServerVersion();
	}

	private void init(){
		show_image_bg=(RelativeLayout) findViewById(R.id.show_image_bg);
		show_image_background=(ImageView) findViewById(R.id.show_image_background);
		show_image=(ImageView) findViewById(R.id.show_image);
		// Reads the installed version before the server request starts, so the type-3 comparison
		// has it; if the lookup throws, version stays null and any reply leads to the update
		// dialog.
		getVersion();
	}

	private void loadData(){
		setImage();
		loadNews();
	}

	private void setImage(){
		// When a stored welcome image exists it replaces the default background; otherwise
		// show_image is made visible instead.
		Bitmap bitmap=ImageUtils.getSDImage(null, BaseConstant.SHOW_IMAGE_TYPE_WELCOME);
		if(bitmap!=null){
			show_image.setImageBitmap(bitmap);
			show_image_background.setVisibility(View.GONE);
			show_image_bg.setBackgroundResource(R.color.welcome_bg);
		}else{
			show_image.setVisibility(View.VISIBLE);
		}
	}

	private void loadNews(){
		try {
			if(newsTypePreferences==null)newsTypePreferences=getNewsTypePreferences();
			// Uses the stored "newstype" JSON, or the built-in default list when the key is
			// absent; both have the shape {"R":[{"ID", "TypeName", "ShowType"}, ...]}.
			newstype=newsTypePreferences.getString("newstype", "{\"R\":[{\"ID\":\"7\",\"TypeName\":\"\\u5934\\u6761\",\"ShowType\":\"1\"},{\"ID\":\"3\",\"TypeName\":\"\\u6001\\u5ea6\",\"ShowType\":\"1\"},{\"ID\":\"5\",\"TypeName\":\"\\u9ed4\\u9752\",\"ShowType\":\"1\"},{\"ID\":\"28\",\"TypeName\":\"\\u79d1\\u521b\",\"ShowType\":\"1\"},{\"ID\":\"30\",\"TypeName\":\"\\u4e50\\u6d3b\",\"ShowType\":\"1\"},{\"ID\":\"26\",\"TypeName\":\"\\u4e50\\u6444\",\"ShowType\":\"2\"}]}");
			info=newsTypePreferences.getString("newstype", "{\"R\":[{\"ID\":\"7\",\"TypeName\":\"\\u5934\\u6761\",\"ShowType\":\"1\"},{\"ID\":\"3\",\"TypeName\":\"\\u6001\\u5ea6\",\"ShowType\":\"1\"},{\"ID\":\"5\",\"TypeName\":\"\\u9ed4\\u9752\",\"ShowType\":\"1\"},{\"ID\":\"28\",\"TypeName\":\"\\u79d1\\u521b\",\"ShowType\":\"1\"},{\"ID\":\"30\",\"TypeName\":\"\\u4e50\\u6d3b\",\"ShowType\":\"1\"},{\"ID\":\"26\",\"TypeName\":\"\\u4e50\\u6444\",\"ShowType\":\"2\"}]}");
			JSONObject newsTypeJson = new JSONObject(newstype);  
			JSONArray newsTypeArray=newsTypeJson.getJSONArray("R");
			// With an empty "R" array, or with JSON that fails to parse, no news thread starts, so
			// no type-2 message arrives to open MainActivity.
			if(newsTypeArray.length()>0){
				String newstypeID = newsTypeArray.getJSONObject(0).getString("ID");
				new Thread(new LoadNews(newstypeID)).start();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	class LoadNews implements Runnable
	{
	    private String newsTypeID;
	    public LoadNews(String newsTypeID)
	    {
	        this.newsTypeID=newsTypeID;
	    }
	
	    @Override
	    public void run() 
	    {
	    	// Requests page 1 of the list for the first news type.
	    	String url = "api/news_api.php?op=list&page=1&NewsTypeID="+newsTypeID;
	    	Message msg=new Message();
            Bundle b = new Bundle(); 
            try{
            	String info=loadUrl(url);
            	b.putInt("type", 2); 
                b.putString("info", info); 
                msg.setData(b);              
                handler.sendMessage(msg);
            }catch(Exception e){
            	// MainActivity still opens, without the first page, which its list then reports.
            	showMsg(BaseConstant.NETWORK_FAIL);
            	// On failure the bundle has no "info", so the handler stores null in newsInfo.
            	b.putInt("type", 2);
            	msg.setData(b);
            	handler.sendMessage(msg);
            }
	    }
	}

	@Override
	public void onClick(View v) {
	}
	
	private void getVersion() { 
		try {    
			PackageManager manager = this.getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(this.getPackageName(), 0);   
			version = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();  
		}
	}
	
	private void getServerVersion(){
		new Thread(new ServerVersion()).start();
	}
	
	class ServerVersion implements Runnable
	{
	    public ServerVersion()
	    {
	    }
	
	    @Override
	    public void run() 
	    {
	    	Message msg=new Message();
            Bundle b = new Bundle(); 
            try{
                // The reply body is compared as a whole with versionName; a reply of "1.2" against
                // an installed "1.2" continues start-up, while any other text, even with extra
                // whitespace, shows the update dialog.
                String json = LoadUrl.readParse("http://update.example/"+BaseConstant.VERSION_NAME);
                b.putInt("type", 3); 
                b.putString("info", json); 
                msg.setData(b);              
                handler.sendMessage(msg);
            }catch(Exception e){
            	showMsg(BaseConstant.NETWORK_FAIL);
            	// For type 0 the handler goes on with start-up, as when the update is declined.
            	b.putInt("type", 0);
            	msg.setData(b);  
            	handler.sendMessage(msg);
            }
	    }
	}
	
	// Created on the UI thread, so handleMessage runs there. Type 0 means the version request
	// failed, type 2 news loaded (or failed) and type 3 the version reply.
	Handler handler = new Handler(){
		public void handleMessage (Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData(); 
			int type = b.getInt("type");
			if (type == 0) {
				loadData();
			} else if (type == 2) {
				newsInfo = b.getString("info");
				// A delay of 0 queues toMainRunnable to run after this message has been handled.
				handler.postDelayed(toMainRunnable, 0);
			}
			else if(type==3){
				info = b.getString("info");
				if (info.equals(version)) {
					loadData();
				} else {
					doNewVersionUpdate();
				}
			}
		} 
	};
	
	private void doNewVersionUpdate(){
		StringBuffer messageBuilder = new StringBuffer();
		messageBuilder.append("发现新版本");
		messageBuilder.append(",是否更新?");
		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle("软件更新").setMessage(messageBuilder.toString())
		.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Shown by downFile and cancelled in down, once the signature check has finished.
				pBar = new ProgressDialog(WelcomeActivity.this);
				pBar.setTitle("正在下载");
				pBar.setMessage("请稍候...");
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				downFile();
			}
		})
		.setNegativeButton("暂不更新",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Declining goes on exactly as when the versions match.
						loadData();
					}
				}).create();
		dialog.show();
	}
	
	private void downFile() {
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet("http://update.example/qqxhb.apk");
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						// The folders are created only when external storage is mounted; otherwise
						// opening the output stream can throw IOException, which also ends in
						// down().
						File file = new File(BaseConstant.FILE_PATH+"/download/"+BaseConstant.APK_NAME);
						boolean sdCardExist = Environment.getExternalStorageState().equals(
								android.os.Environment.MEDIA_MOUNTED);
						if (sdCardExist) {
							File fileP = new File(BaseConstant.FILE_PATH);
							File fileD = new File(BaseConstant.FILE_PATH+"/download");
							if(!fileP.exists()){
								// mkdir creates a single level, so the base folder must exist
								// before the download folder.
								fileP.mkdir();
							}
							if(!fileD.exists()){
								fileD.mkdir();
							}
							if(!file.exists()){
								file.createNewFile();
							}
						}
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						// Copies in 1 KB chunks until read returns -1 at the end of the stream.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// Called on the download thread, so the signature check runs off the UI thread
					// and only the result is posted.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// A failed download ends like a package that fails the check: start-up goes on.
					down();
				} catch (IOException e) {
					e.printStackTrace();
					down();
				}
			}
		}.start();

	}
	
	private void down() {
		final File apk = new File(BaseConstant.FILE_PATH+"/download/"+BaseConstant.APK_NAME);
		// Computed before posting, so the UI thread only acts on the boolean.
		final boolean matches = matchesInstalledSignature(apk);
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				if (matches) {
					update();
				} else {
					// A package that fails the check is removed, and start-up continues as if the
					// update were declined.
					apk.delete();
					loadData();
				}
			}
		});
	}
	
	// Returns true only when the archive can be parsed, carries at least one signature, declares
	// this app's package name, and has a signature array that equals the installed one element by
	// element, in the same order and count; any exception gives false.
	private boolean matchesInstalledSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the system installer in its own task, using the package-archive MIME type on a
		// file URI that points to the downloaded path.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.setDataAndType(Uri.fromFile(new File(BaseConstant.FILE_PATH+"/download/"+BaseConstant.APK_NAME)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

}
