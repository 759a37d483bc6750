package com.android.rpa;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the bundled asset page yinsi.html in a WebView.
 */
public class yinsi extends Activity {
    private   SharedPreferences.Editor editor;
    WebView webView;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
			setContentView(R.layout.yinsi);
		  getActionBar().setTitle("隐私协议");
		  webView=this.findViewById(R.id.web);
		  // The encoding is set before loadUrl so that it applies to this page.
		  webView.getSettings().setDefaultTextEncodingName("UTF-8");
		  // 应用可以显示中文，否则乱码,必须是这种格式charset=utf-8
		  webView.loadUrl("file:///android_asset/yinsi.html");
	  }
}
