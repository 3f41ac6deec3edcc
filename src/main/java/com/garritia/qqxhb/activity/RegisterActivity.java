/*
 * Registers a new member. The email, nickname and password are checked on the UI thread, then
 * posted to the member endpoint on a background thread. The reply comes back through a handler
 * created on the main thread, so the views can be updated there. On success the form is swapped
 * for a message panel that closes the activity after three seconds. On failure the server's
 * message is shown instead.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;
import com.garritia.qqxhb.utils.MainUtils;
import com.garritia.qqxhb.utils.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "CommitPrefEdits", "HandlerLeak" })
public class RegisterActivity extends BaseActivity{
	private ImageView back;
	private EditText r_email,r_nicheng,r_pwd;
	private LinearLayout registerLayout,registerMsgLayout,registerShow;
	private CheckBox agreement;
	private TextView register_success_msg,register_success_forward;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		init();
		onListener();
		initAppStart();
	}
	
	private void init(){
		back = (ImageView) findViewById(R.id.back);
		r_email = (EditText) findViewById(R.id.r_email);
		r_nicheng = (EditText) findViewById(R.id.r_nicheng);
		r_pwd = (EditText) findViewById(R.id.r_pwd);
		registerLayout = (LinearLayout) findViewById(R.id.registerLayout);
		agreement = (CheckBox) findViewById(R.id.agreement);
		register_success_msg = (TextView) findViewById(R.id.register_success_msg);
		register_success_forward = (TextView) findViewById(R.id.register_success_forward);
		registerShow = (LinearLayout) findViewById(R.id.registerShow);
		registerMsgLayout = (LinearLayout) findViewById(R.id.registerMsgLayout);
	}
	
	private void onListener(){
		back.setOnClickListener(this);
		registerLayout.setOnClickListener(this);
		agreement.setOnClickListener(this);
		register_success_forward.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == back){
			finish();
		}else if(v == registerLayout){
			String email = r_email.getText().toString();
			String nicheng = r_nicheng.getText().toString();
			String pwd = r_pwd.getText().toString();
			
			// The checks are nested, so only the first failing rule's message is shown. They run
			// in this order: email empty, email format, nickname empty, password empty, password
			// length, agreement ticked.
			if(email == null || "".equals(email)){
				showMsg(R.string.email_null_msg);
			}else{
				if(!MainUtils.checkEmail(email)){
					showMsg(R.string.email_check_msg);
				}else{
					if(nicheng == null || "".equals(nicheng)){
						showMsg(R.string.nicheng_null_msg);
					}else{
						if(pwd == null || "".equals(pwd)){
							showMsg(R.string.pwd_null_msg);
						}else{
							// Accepts lengths 6 to 16 inclusive. A 5-character password shows the
							// length message, while a 16-character one passes.
							if(pwd.length()<6 || pwd.length()> 16){
								showMsg(R.string.pwd_length_msg);
							}else{
								if(!agreement.isChecked()){
									showMsg(R.string.agreement_check_msg);
								}else{
									// Each tap that passes every check starts its own request
									// thread.
									new Thread(new SubmitRegister(email, nicheng, pwd)).start();
								}
							}
						}
					}
				}
			}
		}else if(v == register_success_forward){
			finish();
		}
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int type = bundle.getInt("type");
			if(type == 1){
				String info = bundle.getString("info");
				// A null or empty reply is ignored, and the form stays as it is.
				if(info != null && !"".equals(info)){
					showSubmitResult(info);
				}
			}
		}
	};
	
	private void showSubmitResult(String info){
		try {
			// Expects a reply shaped like {"R": [{"result": bool, "msg": string}]} and reads only
			// the first element. Any parse error or missing key shows LOAD_FAIL.
			JSONArray array = new JSONObject(info).getJSONArray("R");
			JSONObject jsonObject = array.getJSONObject(0);
			boolean result = jsonObject.getBoolean("result");
			if(result){
				String msg = jsonObject.getString("msg");
				register_success_msg.setText(msg);
				registerShow.setVisibility(View.GONE);
				registerMsgLayout.setVisibility(View.VISIBLE);
				// The delay is 3000 ms, after which r closes the screen. Tapping the forward link
				// closes it sooner.
				new Handler().postDelayed(r, 3000);
			}else{
				String msg = jsonObject.getString("msg");
				showMsg(msg);
			}
		} catch (Exception e) {
			showMsg(BaseConstant.LOAD_FAIL);
		}
	}
	
	Runnable r = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};
	
	class SubmitRegister implements Runnable{
		String email,nicheng,pwd;
		public SubmitRegister(String email,String nicheng,String pwd) {
			this.email = email;
			this.nicheng = nicheng;
			this.pwd = pwd;
		}
		@Override
		public void run() {
			// The fields go in the body of a POST, not in the address.
			String url = "api/member.php?op=reg_password";
			Message msg = new Message();
			Bundle bundle = new Bundle();
			try {
				// The password is sent as its MD5 hash. The email and nickname are percent-encoded
				// with Uri.encode, so an "&" or "=" in them cannot split the form fields.
				String info = uploadFile(BaseConstant.URL + url, "email=" + Uri.encode(email)
						+"&password="+Md5Util.md5(pwd)+"&nickname="+Uri.encode(nicheng));
				bundle.putInt("type", 1);
				bundle.putString("info", info);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
				// No message reaches the handler on failure, so the form stays visible for another
				// try.
				showMsg(BaseConstant.NETWORK_FAIL);
			}
		}
	}
}
