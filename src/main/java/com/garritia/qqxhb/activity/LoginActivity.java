/*
 * Login screen with password login, third-party login through Sina Weibo, QQ or Tencent Weibo, and
 * links to two registration screens. onClick sends each tap to the right action. Password login
 * and the server call made after third-party authorization each run as a Runnable on a new thread.
 * That thread packs the reply into a Message of type 1 or 2 and posts it to handler. On the main
 * thread, handler parses the JSON reply, stores the user's fields in shared preferences, opens a
 * user center chosen by usertype and finishes. onActivityResult passes SSO results back to the
 * social SDK's handler for that request code.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.db.OauthHelper;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;
import com.garritia.qqxhb.utils.Md5Util;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "CommitPrefEdits", "NewApi" })
public class LoginActivity extends BaseActivity {
	
	// init binds these views, and onClick compares them by reference to find which one was tapped.
	private ImageView back,weibo_image,qq_image,tencent_wb_image;
	private EditText username,password;
	private LinearLayout loginLayout,register_layout,tg_register_layout;
	
	// configSocialSdk registers SSO handlers on this service's config, and onActivityResult looks
	// them up again by request code.
	private  UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login",RequestType.SOCIAL);  
	// Both stay null until the first successful login reply is parsed, and are then reused for
	// every later login.
	public  SharedPreferences userInfoPreferences = null;
	public  SharedPreferences.Editor editor = null;
	// Only a password login reply sets this, from kindtype. A third-party login leaves it at its
	// current value, 0 unless set earlier. loginSuccessForward sends 0 to UserCenterActivity and
	// any other value to UserCenterLeagueActivity.
	private int usertype = 0;// 用户类型
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null handler means no SSO handler is registered for this request code, and the result
		// is left alone.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
	       ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		// init must bind the views before onListener sets their listeners, or the fields would
		// still be null.
		init();
		onListener();
		configSocialSdk();
		initAppStart();
	}
	
	private void init(){
		back = (ImageView)findViewById(R.id.back);
		username = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
		loginLayout = (LinearLayout)findViewById(R.id.loginLayout);
		register_layout = (LinearLayout)findViewById(R.id.register_layout);
		tg_register_layout = (LinearLayout)findViewById(R.id.tg_register_layout);
		
		weibo_image = (ImageView) findViewById(R.id.weibo_image);
		qq_image = (ImageView) findViewById(R.id.qq_image);
		tencent_wb_image = (ImageView) findViewById(R.id.tencent_wb_image);
	}
	
	private void onListener(){
		back.setOnClickListener(this);
		loginLayout.setOnClickListener(this);
		weibo_image.setOnClickListener(this);
		qq_image.setOnClickListener(this);
		tencent_wb_image.setOnClickListener(this);
		register_layout.setOnClickListener(this);
		tg_register_layout.setOnClickListener(this);
	}
	
	
	
	private void configSocialSdk(){
		// With SSO handlers for Sina and Tencent Weibo, their authorization results come back
		// through onActivityResult.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		
		mController.getConfig().supportQQPlatform(this, "http://www.umeng.com/social");
		
		mController.getConfig().setTencentWBSsoHandler(new TencentWBSsoHandler());  
	}
	
	@Override
	public void onClick(View v) {
		// A tapped view that matches none of these fields does nothing.
		if(v == back){
			finish();
		}else if(v == loginLayout){
			String l_username = username.getText().toString();
			String l_password = password.getText().toString();
			// An empty field shows a prompt and stops the login. Input is not trimmed, so
			// whitespace-only text is sent as typed.
			if(l_username == null || "".equals(l_username)){
				showMsg(R.string.login_username);
			}else if(l_password == null || "".equals(l_password)){
				showMsg(R.string.login_password);
			}else{
				// The network call runs off the main thread, and its reply reaches the UI as a
				// type 1 message to handler.
				new Thread(new SubmitLogin(l_username, l_password)).start();
			}
		}else if(v == weibo_image){
			// If the SDK already holds a Sina authorization, the profile is fetched at once.
			// Otherwise authorization runs first and onComplete fetches it.
			if(OauthHelper.isAuthenticated(LoginActivity.this,SHARE_MEDIA.SINA)){
				getOauthInfo(BaseConstant.OAUTH_SINA);
			}else{
				mController.doOauthVerify(LoginActivity.this,SHARE_MEDIA.SINA,  
			            new SocializeListeners.UMAuthListener() {  
			                @Override  
			                public void onStart(SHARE_MEDIA platform) {  
			                    //授权开始的回调  
			                }  
			  
			                @Override  
			                public void onError(SocializeException e,  
			                        SHARE_MEDIA platform) {  
			                }  
			  
			                @Override  
			                public void onComplete(Bundle value,  
			                        SHARE_MEDIA platform) {  
			                	// Authorization counts only when the bundle is present and has a
			                	// non-empty uid. onStart, onError and onCancel are empty, so
			                	// errors and cancellations show nothing.
			                	String uid = value != null ? value.getString("uid") : null;  
                                if (value != null && !TextUtils.isEmpty(uid)) {  
            						getOauthInfo(BaseConstant.OAUTH_SINA);
                                } else {  
                                	showMsg("授权失败");
                                }  
			                }  
			  
			                @Override  
			                public void onCancel(SHARE_MEDIA platform) {  
			                    //授权取消的回调  
			                }  
				});
			}
		}else if(v == qq_image){
			// Same flow as the Sina branch, for QQ.
			if(OauthHelper.isAuthenticated(LoginActivity.this,SHARE_MEDIA.QQ)){
				getOauthInfo(BaseConstant.OAUTH_QQ);
			}else{
				mController.doOauthVerify(LoginActivity.this,SHARE_MEDIA.QQ,  
		            new SocializeListeners.UMAuthListener() {  
		                @Override  
		                public void onStart(SHARE_MEDIA platform) {  
		                    //授权开始的回调  
		                }  
		  
		                @Override  
		                public void onError(SocializeException e,  
		                        SHARE_MEDIA platform) {  
		                }  
		  
		                @Override  
		                public void onComplete(Bundle value,  
		                        SHARE_MEDIA platform) {  
		                	String uid = value != null ? value.getString("uid") : null;  
                            if (value != null && !TextUtils.isEmpty(uid)) {  
        						getOauthInfo(BaseConstant.OAUTH_QQ);
                            } else {  
                            	showMsg("授权失败");
                            }  
		                }  
		  
		                @Override  
		                public void onCancel(SHARE_MEDIA platform) {  
		                    //授权取消的回调  
		                }  
			});
			}
		}else if(v == tencent_wb_image){
			// Same flow as the Sina branch, for Tencent Weibo.
			if(OauthHelper.isAuthenticated(LoginActivity.this,SHARE_MEDIA.TENCENT)){
				getOauthInfo(BaseConstant.OAUTH_TENCENT_WB);
			}else{
				mController.doOauthVerify(LoginActivity.this,SHARE_MEDIA.TENCENT,  
			            new SocializeListeners.UMAuthListener() {  
			                @Override  
			                public void onStart(SHARE_MEDIA platform) {  
			                    //授权开始的回调  
			                }  
			  
			                @Override  
			                public void onError(SocializeException e,  
			                        SHARE_MEDIA platform) {  
			                }  
			  
			                @Override  
			                public void onComplete(Bundle value,  
			                        SHARE_MEDIA platform) {  
			                	String uid = value != null ? value.getString("uid") : null;  
                                if (value != null && !TextUtils.isEmpty(uid)) {  
            						getOauthInfo(BaseConstant.OAUTH_TENCENT_WB);
                                } else {  
                                	showMsg("授权失败");
                                }  
			                }  
			  
			                @Override  
			                public void onCancel(SHARE_MEDIA platform) {  
			                    //授权取消的回调  
			                }  
				});
			}
		  }else if(v == register_layout){
			// The registration screen opens on top, and this activity is not finished, so pressing
			// back returns here.
			Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
			startActivity(intent);
		  }else if(v == tg_register_layout){
			Intent intent = new Intent(LoginActivity.this,Tg_RegisterActivity.class);
			startActivity(intent);
		}
		
	}
	
	/**
	 * type: 
	 *   1:QQ
	 *   2:新浪
	 *   3:腾讯微博
	 * @param type
	 */
	private void getOauthInfo(int type){
		// Copied into a final local so the anonymous listener below can read it.
		final int kinds = type;
		// Maps the BaseConstant code to the SDK's platform enum. kinds keeps the code for the
		// server request.
		SHARE_MEDIA oauthType = null;
		if(type == BaseConstant.OAUTH_SINA){
			oauthType = SHARE_MEDIA.SINA;
		}else if(type == BaseConstant.OAUTH_QQ){
			oauthType = SHARE_MEDIA.QQ;
		}else if(type == BaseConstant.OAUTH_TENCENT_WB){
			oauthType = SHARE_MEDIA.TENCENT;
		}
	
		mController.getPlatformInfo(LoginActivity.this, oauthType, new SocializeListeners.UMDataListener() {  
		    @Override  
		    public void onStart() {  
		    }   
		  
		    @Override  
		    public void onComplete(int status, Map<String, Object> info) { 
		    	// Only status 200 with a non-empty map goes on. The uid is sent as the account
		    	// value and screen_name as the nickname, and kinds chooses which server parameter
		    	// carries the uid.
		    	if(status == 200 && !info.isEmpty()){
		    		String value = info.get("uid").toString();
		    		String nicheng = info.get("screen_name").toString();
		    		new Thread(new SubmitRegister(nicheng, value, kinds)).start();
		    	}else{
		    		showMsg("获取信息失败");
		    	}
		    }  
		});
	}
	
	// Carries the typed credentials to the background thread started from onClick.
	class SubmitLogin implements Runnable {
		String username;
		String password;
		
		public SubmitLogin(String username,String password){
			this.username = username;
			this.password = password;
		}

		@Override
		public void run() {
			// The user name and the password's hash go in the body of a POST, not in the address.
			String url = "api/member.php?op=login";
			Message msg = new Message();
			Bundle bundle = new Bundle();
			try {
				// The password is sent as its Md5Util.md5 hash. The user name is percent-encoded
				// so & or = cannot split the parameters: user a&b becomes user=a%26b.
				String info = uploadFile(BaseConstant.URL + url, "user=" + Uri.encode(username) + "&password=" + Md5Util.md5(password));
				// Type 1 makes handler send the reply to showSubmitLoginResult.
				bundle.putInt("type", 1);
				bundle.putString("info", info);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
				// On any exception no message is posted, so handler never runs for this attempt.
				showMsg(BaseConstant.NETWORK_FAIL);
			}
		}
		
	}

	
	// Calls the same login operation as SubmitLogin, but with the platform nickname and uid
	// instead of a password.
	class SubmitRegister implements Runnable {
		String nicheng;
		String value;
		int type;
		
		public SubmitRegister(String nicheng,String value,int type){
			this.nicheng = nicheng;
			this.value = value;
			this.type = type;
		}

		@Override
		public void run() {
			String url = "api/member.php?op=login&nickname="+Uri.encode(nicheng);
			// Any type other than QQ or Sina falls to tencent_wb. Example: QQ uid 123 with
			// nickname Tom gives api/member.php?op=login&nickname=Tom&qq=123.
			if(type == BaseConstant.OAUTH_QQ){
				url = url+"&qq="+Uri.encode(value);
			}else if(type == BaseConstant.OAUTH_SINA){
				url = url+"&sina="+Uri.encode(value);
			}else{
				url = url+ "&tencent_wb="+Uri.encode(value);
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			try {
				String info = loadUrl(url);
				bundle.putInt("type", 2);
				bundle.putString("info", info);
				// authType and authValue go with the reply so showSubmitRegisterResult can store
				// the uid under the key for that platform.
				bundle.putInt("authType", type);
				bundle.putString("authValue", value);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
				showMsg(BaseConstant.NETWORK_FAIL);
			}
		}
		
	}
	
	// Built with the no-argument constructor while the activity is being created, so it runs on
	// the main thread's looper and may update views and start activities.
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// getInt returns 0 when type is absent, and any type other than 1 or 2 is ignored.
			int type = bundle.getInt("type");
			String info = bundle.getString("info");
			if(type == 1){
				// An empty or missing login reply is dropped and the user sees no message.
				if(info != null && !"".equals(info)){
					showSubmitLoginResult(info);
				}
			}else if(type == 2){
				int authType = bundle.getInt("authType", 0);
				String authValue = bundle.getString("authValue");
				if(!info.isEmpty()){
					showSubmitRegisterResult(info,authType,authValue);
				}
			}
		}
	};
	
	
	// Expects a JSON object whose array R holds the result as its first element. When result is
	// true it carries id and nickname. When it is false, msg is shown. A parse error or missing
	// key shows the load-failure message.
	private void showSubmitRegisterResult(String info,int authType,String authValue){
		try {
			JSONObject response = new JSONObject(info);
			JSONArray array = response.getJSONArray("R");
			JSONObject object = array.getJSONObject(0);
			if(object.getBoolean("result")){
				// Preferences and editor are created once and kept in the fields, so later logins
				// reuse the same editor.
				if(userInfoPreferences == null){
					userInfoPreferences = getSharedPreferences();
				};
				if(editor == null){
					editor = userInfoPreferences.edit();
				}
				editor.putInt("id", object.getInt("id"));
				editor.putString("nickname", object.getString("nickname"));
				// Only the key for the platform used is written, and keys already stored for other
				// platforms stay as they were.
				if(authType == BaseConstant.OAUTH_QQ){
					editor.putString("qq", authValue);
				}else if(authType == BaseConstant.OAUTH_SINA){
					editor.putString("sina", authValue);
				}else if(authType == BaseConstant.OAUTH_TENCENT_WB){
					editor.putString("tencent_wb", authValue);
				}
				// commit writes synchronously, so the values are stored before loginSuccessForward
				// starts the next screen.
				editor.commit();
				loginSuccessForward();
			}else{
				showMsg(object.getString("msg"));
			}
		} catch (Exception e) {
			showMsg(BaseConstant.LOAD_FAIL);
		}
	}
	
	// Same reply shape as the third-party path. A successful object must also carry name,
	// password, avatar, email and kindtype, and a missing one throws before commit and shows the
	// load-failure message.
	private void showSubmitLoginResult(String info){
		try {
			JSONObject response = new JSONObject(info);
			JSONArray array = response.getJSONArray("R");
			JSONObject object = array.getJSONObject(0);
			if(object.getBoolean("result")){
				if(userInfoPreferences == null){
					userInfoPreferences = getSharedPreferences();
				};
				if(editor == null){
					editor = userInfoPreferences.edit();
				}
				editor.putInt("id", object.getInt("id"));
				editor.putString("name", object.getString("name"));
				editor.putString("password", object.getString("password"));
				editor.putString("avatar", object.getString("avatar"));
				editor.putString("nickname", object.getString("nickname"));
				editor.putString("email", object.getString("email"));
				editor.putInt("kindtype", object.getInt("kindtype"));
				// kindtype is also kept in usertype because loginSuccessForward reads it right
				// after the commit.
				usertype = object.getInt("kindtype");
				editor.commit();
				loginSuccessForward();
			}else{
				showMsg(object.getString("msg"));
			}
		} catch (Exception e) {
			showMsg(BaseConstant.LOAD_FAIL);
		}
	}
	
	// Finishes after starting the user center, so pressing back there does not return to the login
	// screen.
	private void loginSuccessForward(){
		if(usertype == 0){
			Intent intent = new Intent(LoginActivity.this,UserCenterActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(LoginActivity.this,UserCenterLeagueActivity.class);
			startActivity(intent);
		}
		finish();
	}
}
