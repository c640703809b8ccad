/*
 * Lets JavaScript in a web page start a POST request and get the result back through a named
 * JavaScript function. post moves the call to the UI thread. open turns the JSON parameter string
 * into a map, posts it to a path relative to the configured server, and serializes the result with
 * Gson. It then calls the page's callback function with that JSON by loading a javascript: URL in
 * the same WebView.
 */
package cc.xf119.lib.act.home;

import android.util.Log;
import android.webkit.JavascriptInterface;

import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.JsonToMap;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

/**
 * JavaScript与java对象加载方法
 */

public class JavaScriptObject
{
    /**
     * The activity runs the work on its UI thread and gives the context for the request. The
     * WebView receives the callback.
     */
    BaseAct mAct;
    WebView mWebView;

    public JavaScriptObject(BaseAct act, WebView webView)
    {
        mAct = act;
        mWebView = webView;
    }

    @JavascriptInterface
    public void post(String url,String params,String callback)
    {
        mAct.runOnUiThread(() -> open(url,params,callback));
    }

    private void open(String url, String s,String callback)
    {
        // params must be a JSON object string; JsonToMap turns it into the form map.
        Map<String, String> map = JsonToMap.toMap(s);
        Log.e("DevTag","map="+map);
        // url is appended to "%s", so page scripts pass a path relative to the server that
        // Config.getRealURL fills in.
        OkHttpHelper.getInstance().post(Config.getRealURL(mAct, "%s"+url), map, new LoadingCallback<StringResult>(mAct, false, null)
        {
            @Override
            public void success(StringResult result)
            {
                String json = new Gson().toJson(result);
                Log.e("DevTag","json="+json);
                // Calls the page's function with the result as its argument. For example, callback
                // "onDone" loads "javascript:onDone({...})".
                mAct.runOnUiThread(()-> mWebView.loadUrl("javascript:"+callback+"("+json+")"));
            }
        });
    }
}
