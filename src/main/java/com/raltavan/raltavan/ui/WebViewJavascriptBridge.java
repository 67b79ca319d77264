/*
 * Bridge object exposed to a WebView's JavaScript. Page scripts call callHandler with an action
 * name and some content; these are turned into a Message and sent to the Handler given to the
 * constructor, so the handling code runs on that handler's thread.
 */
package com.raltavan.raltavan.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

public class WebViewJavascriptBridge {   
    private Handler handler = null;
    
    // 设置标题
    public final static int JAVASCRIPT_BRIDGE_HANDLER_SET_TITLE = 100;
    // 设置右侧导航按钮
    public final static int JAVASCRIPT_BRIDGE_HANDLER_SET_RIGHT_BAR_BUTTON_ITEM = 101;
    // 分享
    public final static int JAVASCRIPT_BRIDGE_HANDLER_SHARE = 102;
    
    public WebViewJavascriptBridge(Context context, Handler handler) {     
        this.handler  = handler;   
    }   
    
    @JavascriptInterface  
    public void callHandler(String action, String content) {
    	// Unrecognized actions keep what at 0 and are still sent, with content always placed in
    	// obj.
    	Message msg = new Message();

    	if (action.equals("setTitle")) {
    		msg.what = JAVASCRIPT_BRIDGE_HANDLER_SET_TITLE;
    	} else if (action.equals("setRightBarButtonItem")) {
    		msg.what = JAVASCRIPT_BRIDGE_HANDLER_SET_RIGHT_BAR_BUTTON_ITEM;
    	} else if (action.equals("share")) {
    		msg.what = JAVASCRIPT_BRIDGE_HANDLER_SHARE;
    	}
    	
    	msg.obj = content;
    	handler.sendMessage(msg);
    }  
}
