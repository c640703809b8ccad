/*
 * Sends HTTP requests through one shared OkHttp client and routes each result to a BaseCallback.
 * get, post, postJson and postString each build a Request carrying the token headers and hand it
 * to doRequest. doRequest calls before(), enqueues the call, and on completion calls fail or
 * delivers success, plus after(). Non-String callbacks get a two-stage fastjson parse: the body is
 * read as BaseResult, and only when its code is 00000 is it parsed again into the callback's type.
 */
package cc.xf119.lib.libs.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.TokenBean;

import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OkHttpHelper {
    /**
     * Markdown format.
     */
    public static final MediaType MEDIA_TYPE_MARKDOWN
            = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * JSON content type used by postJson; form posts use FormEncodingBuilder's own type.
     */
    private MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient  mOkHttpClient;

    /**
     * 枚举类
     */
    enum HttpMethodType {
        GET, POST
    }

    private static OkHttpHelper instance;


    private Handler mHandler;

    private OkHttpHelper() {
        this.mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setReadTimeout(10, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(10, TimeUnit.SECONDS);
        mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        // Bound to the main looper so callbackSuccess delivers success() on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public OkHttpClient getClient() {
        return mOkHttpClient;
    }

    /**
     * Created lazily on first call and reused, so requests share one client and its 10-second
     * timeouts.
     */
    public static OkHttpHelper getInstance() {
        if (instance == null)
            instance = new OkHttpHelper();
        return instance;
    }

    public void get(String url, BaseCallback callback) {

        Request request = buildResuest(url, null, HttpMethodType.GET, false, null);
        doRequest(request, callback);
    }

    public void post(String url, Map<String, String> params,
                     BaseCallback callback) {
        Request request = buildResuest(url, params, HttpMethodType.POST, false, null);
        doRequest(request, callback);
    }

    public void  postJson(String url, String jsonStr,
            BaseCallback callback) {
        // params is null here, so buildFormData yields an empty form body that isJSON then
        // replaces with jsonStr.
        Request request = buildResuest(url, null, HttpMethodType.POST, true, jsonStr);
        doRequest(request, callback);
    }

    public void  postString(String url, String jsonStr,
            BaseCallback callback) {
        // Sends jsonStr as text/x-markdown rather than application/json, and without the APP-TYPE
        // header.
        Request request = buildStringResuest(url, jsonStr);
        doRequest(request, callback);
    }


    public void doRequest(Request request, final BaseCallback callback) {
        // before() runs synchronously on the caller's thread ahead of the enqueue, so the start
        // time is taken before the network call begins.
        callback.before();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // On transport failure after() runs before fail(), the reverse of the order on the
                // response path.
                callback.after();
                callback.fail("EE000", "网络不给力！",e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    String text = response.body().string();

                    Logger.e("OK_HTTP", "Result->：" + text);


                    // A callback typed to String gets the raw body without any code check.
                    if(callback.mType == String.class){
                        callbackSuccess(callback, text);
                    }else{
                        try {
                            // The first parse reads only the envelope; for example a body with
                            // code E1001 skips the second parse and goes to fail with that code
                            // and msg.
                            BaseResult mResult = JSONObject.parseObject(text, BaseResult.class);
                            if("00000".equals(mResult.code)){
                                try {
                                    // The second parse targets the callback's type and casts to
                                    // BaseResult, so that type must extend BaseResult or the cast
                                    // fails and is reported as EE003.
                                    BaseResult obj = (BaseResult) JSONObject.parseObject(text, callback.mType);
                                    callbackSuccess(callback, obj);
                                } catch (Exception  e) {
                                    callback.fail("EE003", "具体类解析错误！",e);
                                }
                            }else{
                                callback.fail(mResult.code,mResult.msg,null);
                            }
                        } catch (Exception e) {
                            // Malformed JSON in the first parse lands here as EE001.
                            callback.fail("EE001", "BaseResult解析错误！",e);
                        }
                    }

                }else{
                    // Non-2xx status. The body is closed without being read.
                    response.body().close();
                    callback.fail("EE002", "请求失败！",null);
                }
                // Runs after success is posted or fail is called, so after() can run before
                // success() executes on the main thread.
                callback.after();
            }
        });
    }

    private Request buildResuest(String url,  Map<String, String> params,
                                 HttpMethodType type, boolean isJSON, String jsonStr) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // Each request carries the user, token and timestamp from the stored TokenBean, passed
        // through BaseUtil.getStringValue.
        TokenBean tokenBean = MyApp.getTokenBean();
        builder.addHeader("ZZB-ACCESS-APP-VERSION",MyApp.VERSION_NAME);
        builder.addHeader("ZZB-ACCESS-USER",BaseUtil.getStringValue(tokenBean.userName));
        builder.addHeader("ZZB-ACCESS-TOKEN",BaseUtil.getStringValue(tokenBean.token));
        builder.addHeader("ZZB-ACCESS-OS","Android");
        builder.addHeader("ZZB-ACCESS-DEVICEID",MyApp.DEVICE_ID);
        builder.addHeader("ZZB-ACCESS-TIMESTAMP",BaseUtil.getStringValue(tokenBean.timeMillis));
        // These compare constant literals; only the middle one is equal, so APP-TYPE is always ZJ.
        if("com.bodtec.fire".equals("cc.xf119.control")){
            builder.addHeader("ZZB-ACCESS-APP-TYPE","ZK");
        }else if("com.bodtec.fire".equals("com.bodtec.fire")){
            builder.addHeader("ZZB-ACCESS-APP-TYPE","ZJ");
        }else if("com.bodtec.fire".equals("cc.xf119.lib")){
            builder.addHeader("ZZB-ACCESS-APP-TYPE","ZJ");
        }


        // GET ignores params; POST builds a form or JSON body.
        if (type == HttpMethodType.GET) {
            builder.get();

        } else if (type == HttpMethodType.POST) {
            RequestBody body = buildFormData(params, isJSON, jsonStr);
            builder.post(body);
        }

        return builder.build();
    }




    /**
     * Same headers as buildResuest minus APP-TYPE; the request is always a POST.
     */
    private Request buildStringResuest(String url , String jsonStr) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        TokenBean tokenBean = MyApp.getTokenBean();
        builder.addHeader("ZZB-ACCESS-APP-VERSION",MyApp.VERSION_NAME);
        builder.addHeader("ZZB-ACCESS-USER",BaseUtil.getStringValue(tokenBean.userName));
        builder.addHeader("ZZB-ACCESS-TOKEN",BaseUtil.getStringValue(tokenBean.token));
        builder.addHeader("ZZB-ACCESS-OS","Android");
        builder.addHeader("ZZB-ACCESS-DEVICEID",MyApp.DEVICE_ID);
        builder.addHeader("ZZB-ACCESS-TIMESTAMP",BaseUtil.getStringValue(tokenBean.timeMillis));

        Request request = builder.build();
        RequestBody body = request.body();
        body = RequestBody.create(MEDIA_TYPE_MARKDOWN, jsonStr);
        builder.post(body);
        return builder.build();
    }



    private RequestBody buildFormData(Map<String, String> params, boolean isJSON, String jsonStr) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Entries with an empty or null key or value are skipped, so a map of a=1 and b empty
        // sends only a=1.
        if ((params != null && params.size() > 0)) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        RequestBody body = builder.build();
        // With isJSON, the form built above is discarded and jsonStr becomes the body.
        if (isJSON) {
            body = RequestBody.create(JSON, jsonStr);
        }
        return body;
    }

    // 回调successful
    private void callbackSuccess(final BaseCallback callback, final Object obj) {
        // Hands success to the main-looper handler; fail and after stay on OkHttp's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.success(obj);
            }
        });
    }

}
