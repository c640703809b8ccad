// Stand-in for Tencent X5's com.tencent.smtt.sdk.WebChromeClient: called by the system WebView through com.tencent.smtt.sdk.WebView.
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onReceivedTitle(WebView view, String title) {
    }
}
