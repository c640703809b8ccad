/*
 * Fetches temporary OSS credentials on demand. Each call to getFederationToken makes a blocking
 * HTTP GET to the STS server URL given at construction, with headers built from the current user.
 * It then maps the JSON reply's body.credentials onto an OSSFederationToken. The token header
 * comes from AESUtil.encrypt applied to the password and the same timestamp sent in its own
 * header. Network, status and parse failures are printed and yield null instead of an exception.
 */
package cc.xf119.lib.libs.oss;

import android.text.TextUtils;

import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.OSSResult;
import cc.xf119.lib.utils.AESUtil;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * 用来提供STS服务。通过STS获取到STS Token来初始化OSSClient。
 */
public class STSGetter extends OSSFederationCredentialProvider {
    String stsServer;

    public STSGetter(String stsServer) {
        this.stsServer = stsServer;
    }

    @Override
    public OSSFederationToken getFederationToken() {

        OkHttpClient client = new OkHttpClient();
        String timeMillis = System.currentTimeMillis() + "";
        String pwd = "";
        // The password stays empty when no user is loaded or the password is blank, so the token
        // is still computed, from an empty password.
        if (MyApp.getUser_2() != null && !TextUtils.isEmpty(MyApp.getUser_2().password)) {
            pwd = MyApp.getUser_2().password;
        }
        String token = AESUtil.encrypt(pwd, timeMillis);
        String name = "";
        // The name is URL-encoded as UTF-8 so non-ASCII names fit in a header value. It stays
        // empty when no user object exists, the name is blank, or encoding throws.
        if (MyApp.getUser_2() != null && !TextUtils.isEmpty(Config.getUserName())) {
            try{
                name = URLEncoder.encode(Config.getUserName(), "UTF-8");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Request request = new Request.Builder()
                .url(stsServer)
                .addHeader("ZZB-ACCESS-TIMESTAMP", timeMillis) //时间戳(毫秒)
                .addHeader("ZZB-ACCESS-DEVICEID", MyApp.DEVICE_ID) //设备ID
                .addHeader("ZZB-ACCESS-USER", name)
                .addHeader("ZZB-ACCESS-TOKEN", token) //对数据进行 AES 加密
                .addHeader("ZZB-ACCESS-OS", "Android")
                .build();

        String stsJson = null;
        try {
            Response response = client.newCall(request).execute();
            // A non-success status closes the body and is turned into an IOException, so it goes
            // through the same catch and returns null.
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("Unexpected code " + response);
            }
            stsJson = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        OSSFederationToken mToken=null;

        try{
            Gson mGson = new Gson();

            // A reply missing any level of body.credentials throws here. The catch below leaves
            // mToken null, so the caller receives null.
            OSSResult mOSSResult = mGson.fromJson(stsJson, OSSResult.class);

            String ak = mOSSResult.body.credentials.accessKeyId;
            String sk = mOSSResult.body.credentials.accessKeySecret;
            String sosToken = mOSSResult.body.credentials.securityToken;
            String expiration = mOSSResult.body.credentials.expiration;

            mToken = new OSSFederationToken(ak, sk, sosToken, expiration);
        }catch (Exception e){
            e.printStackTrace();
        }
        return mToken;
    }
}
