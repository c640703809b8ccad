/*
 * Shows a web page in an in-app WebView under its own top bar and sends access headers with the
 * first load. show passes a title and a URL as extras; processLogic configures the WebView,
 * installs clients that keep the bar title in step with the page and route links, then loads the
 * URL with user, token, OS, device id and timestamp headers and exposes a JavaScriptObject to page
 * scripts as "zzbJsSdk". Back, from the top arrow or the hardware key, walks WebView history
 * before closing, and the close icon appears after the first step back.
 */
package cc.xf119.lib.act.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.utils.AESUtil;
import cc.xf119.lib.utils.ProtocolUtils;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * web page
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebPageAct extends BaseAct {
    ImageView iv_back;
    ImageView iv_close;
    TextView tv_title;
    WebView mWebView;

    private String mUrl = "";
    private String mTitle = "";

    /**
     * The title may be empty; page titles then fill the bar as pages load.
     */
    public static void show(Context context, String title, String url) {
        Intent intent = new Intent(context, WebPageAct.class);
        intent.putExtra("param_1", title);
        intent.putExtra("param_2", url);
        context.startActivity(intent);
    }


    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.web_page_act);
    }

    @Override
    protected TopView getTopViews() {
        // Returns null because this screen uses its own top bar views from web_page_act instead of
        // a TopView.
        return null;
    }

    @Override
    protected void findViews() {
        iv_back = (ImageView) findViewById(R.id.web_page_top_iv_back);
        iv_close = (ImageView) findViewById(R.id.web_page_top_iv_close);
        tv_title = (TextView) findViewById(R.id.web_page_top_tv_title);
        mWebView = (WebView) findViewById(R.id.web_page_webview);
    }

    @Override
    protected void setListener() {
        this.setOnclickListener(this, new int[]{R.id.web_page_top_iv_back, R.id.web_page_top_iv_close});
    }

    @Override
    public void onClick(View v) {
        // super runs first so click handling in BaseAct still applies before the back and close
        // ids are checked.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.web_page_top_iv_back) {
            doBack();
        } else if (id == R.id.web_page_top_iv_close) {
            finish();
        }
    }

    @Override
    protected void processLogic() {
        Intent intent = this.getIntent();
        mTitle = intent.getStringExtra("param_1");
        mUrl = intent.getStringExtra("param_2");
        if (!TextUtils.isEmpty(mTitle)) {
            tv_title.setText(mTitle);
        }
        // 设置滚动条样式
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // WebSettings
        WebSettings mWebSettings = mWebView.getSettings();
        // 加载完成后，缩放适应屏幕
        mWebSettings.setLoadWithOverviewMode(true);
        // 设置JavaScript
        mWebSettings.setJavaScriptEnabled(true);
        // 设置缓存
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置弹窗
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持viewport
        mWebSettings.setUseWideViewPort(true);
        // 设置支持缩放
        mWebSettings.setSupportZoom(true);
        // 设置是否出现缩放工具
        mWebSettings.setBuiltInZoomControls(true);
        // 应用可以有缓存
        mWebSettings.setAppCacheEnabled(true);
        // 页面支持DOM
        mWebSettings.setDomStorageEnabled(true);

        // 页面WebChromeClient
        WebChromeClient mWebChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setPageTitle(title);
            }
        };
        // 设置WebChromeClient
        mWebView.setWebChromeClient(mWebChromeClient);
        // 设置WebViewClient
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("xf119://")) {
                    ProtocolUtils.open(WebPageAct.this, url, false, null);
                    Log.e("DevLog", "url=" + url);
                } else if (url.endsWith("#ZZBOpenWindow")) {
                    WebPageAct.show(WebPageAct.this, "", url);
                } else {
                    // 显示
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title is set again after each finished load, so the bar follows the current
                // page even when a title was passed to show.
                setPageTitle(view.getTitle());
            }
        });

        // A missing URL extra closes the screen at once, before any headers are built.
        if (mUrl == null) {
            finish();
        } else {
            // The same millisecond timestamp is encrypted into the token and also sent as its own
            // header.
            String timestamp = System.currentTimeMillis() + "";
            String password = "";
            // Without a logged-in user or a stored password the token is built from an empty
            // password.
            if (MyApp.getUser_2() != null && !TextUtils.isEmpty(MyApp.getUser_2().password)) {
                password = MyApp.getUser_2().password;
            }
            String token = AESUtil.encrypt(password, timestamp);
            String user = "";
            // The user name is URL-encoded as UTF-8 before it goes into a header; if encoding
            // throws, user stays empty.
            if (MyApp.getUser_2() != null && !TextUtils.isEmpty(Config.getUserName())) {
                try {
                    user = URLEncoder.encode(Config.getUserName(), "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // These headers go with this first request only; links followed later through
            // shouldOverrideUrlLoading are loaded with plain loadUrl and no headers.
            Map<String, String> map = new HashMap<>();
            map.put("ZZB-ACCESS-USER", user);
            map.put("ZZB-ACCESS-TOKEN", token);
            map.put("ZZB-ACCESS-OS", "Android");
            map.put("ZZB-ACCESS-DEVICEID", MyApp.DEVICE_ID);
            map.put("ZZB-ACCESS-TIMESTAMP", timestamp);
            // open
            mWebView.loadUrl(mUrl, map);
            // JavaScriptInterface
            mWebView.addJavascriptInterface(new JavaScriptObject(this, mWebView), "zzbJsSdk");
        }
    }

    /**
     * Empty titles and titles containing "hangzhou.aliyuncs.com" are skipped, leaving the current
     * bar title in place.
     */
    private void setPageTitle(String title) {
        Log.e("DevLog", "web page title=" + title);
        if (TextUtils.isEmpty(title) || title.contains("hangzhou.aliyuncs.com")) {
            // ignore
        } else {
            tv_title.setText(title);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before BaseAct's own teardown runs.
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed; any other key returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack();
            return true;
        }
        return false;
    }

    private void doBack() {
        // Stepping back through history reveals the close icon so the user can leave in one tap
        // instead of walking back through every page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            iv_close.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }
}
