/*
 * WebView subclass whose two constructors both end by calling setWebView, so every instance,
 * whether built in code or inflated from layout XML, runs JavaScript and lets scripts open
 * windows.
 */
package com.galveren.utils.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * @Type: 网页自定义控件，
 * @Desc: 1，重写了构造方法；2，实现了控件所需的属性值
 */
@SuppressLint("SetJavaScriptEnabled")
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		super(context);
		setWebView();
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebView();
	}

	private void setWebView(){
		WebSettings webSettings = this.getSettings();
		// 开启javascript
		webSettings.setJavaScriptEnabled(true);
		// 设置允许JS弹窗
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// A WebView with no chrome client does not show JavaScript dialogs such as alert.
		this.setWebChromeClient(new WebChromeClient());
	}
	
}
