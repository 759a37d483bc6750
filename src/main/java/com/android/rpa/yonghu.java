package com.android.rpa;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Same layout as yinsi, but it loads yonghu.html.
 */
public class yonghu extends Activity {

	WebView webView;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
			setContentView(R.layout.yonghu);
		  getActionBar().setTitle("用户协议");
		  webView=this.findViewById(R.id.web);
		  // This must run before loadUrl to affect the page.
		  webView.getSettings().setDefaultTextEncodingName("UTF-8");
		  // 应用可以显示中文，否则乱码,必须是这种格式charset=utf-8
		  webView.loadUrl("file:///android_asset/yonghu.html");
	  }
}
