/*
 * An activity that shows a web page in a WebView, taking the page address and window title from
 * the "url" and "title" extras of its launch Intent. A Handler reloads that same address when it
 * receives a message whose what is 100. Picking the action_cart menu item closes the activity.
 */
package com.android.rpa.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.android.rpa.R;

public class webbrowser extends  Activity{
    private WebView webView;
    private Handler handler;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.yinsi);
        Intent wbintent=getIntent();
        this.setTitle(wbintent.getStringExtra("title"));
        // Read once in onCreate; the handler below captures this local, so reloads always use the
        // launch address.
        String murl=wbintent.getStringExtra("url");
        webView = findViewById(R.id.web);
        webView.loadUrl(murl);
        // The no-argument Handler constructor binds to the looper of the thread running onCreate,
        // so handleMessage runs on the UI thread, where WebView calls belong.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    webView.loadUrl(murl);
                }
            }
        };
    }
    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        this.getMenuInflater().inflate(R.drawable.web_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        int id = item.getItemId();
        // Finishes the activity, but the item is still passed to super so the default handling
        // also runs.
        if(id == R.id.action_cart)
            this.finish();
        return super.onOptionsItemSelected(item);
    }
}
