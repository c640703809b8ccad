/*
 * Takes a scanned QR string for a camera, splits out a serial number, a DT value and an optional
 * code, then runs a chain of asynchronous checks before opening an add screen. The constructor
 * parses the string and, only when both serial and DT are non-empty, starts getToken. On success
 * getToken stores the token on the Business singleton and calls checkBindOrNot; that calls
 * checkOnline, which picks the next activity. Each step runs only from the previous step's success
 * callback, so the token is set before any device query, and every step reads the parsed fields.
 */
package cc.xf119.lib.libs.lechange.manager;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.xf119.lib.act.home.unit.UnitVideoAddAct;
import cc.xf119.lib.act.me.MeVideoAddAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.lechange.business.Business;

import com.lechange.opensdk.api.bean.CheckDeviceBindOrNot;
import com.lechange.opensdk.api.bean.DeviceOnline;

public class DeviceAddUtil {

    private BaseAct mAct;
    private String mSeriNo = "";// 设备序列号
    private String mDt = "";
    private String mCode = "";
    private int mFrom;
    private String mUnitId;

    /**
     * Only a params array of exactly one element sets mUnitId; no params or several leave it null.
     * The token request is skipped when the scan string parses to null or to an empty serial or
     * DT, so an unreadable code starts nothing.
     */
    public DeviceAddUtil(BaseAct context, int from, String scanStr, String... params) {
        mAct = context;
        mFrom = from;
        if (params != null) {
            int length = params.length;
            if (length == 1) {
                mUnitId = params[0];
            }
        }
        String[] codes = getSnAndDt(scanStr);
        if (codes != null && codes.length >= 2) {
            mSeriNo = BaseUtil.getStringValue(codes[0]);
            mDt = BaseUtil.getStringValue(codes[1]);
            if (codes.length == 3) {
                mCode = BaseUtil.getStringValue(codes[2]);
            }
            if (!TextUtils.isEmpty(mSeriNo) && !TextUtils.isEmpty(mDt)) {
                getToken();
            }
        }
    }

    /**
     * Posts with no body. An empty response body ends the chain silently, because only a non-empty
     * token leads on to the bind check.
     */
    public void getToken() {
        OkHttpHelper.getInstance().post(Config.getRealURL(mAct, "%s/lechange/accessToken"), null, new LoadingCallback<StringResult>(mAct, true, null) {
            @Override
            public void success(StringResult result) {
                if (!TextUtils.isEmpty(result.body)) {
                    Business.getInstance().setToken(result.body);
                    checkBindOrNot();
                }
            }
        });
    }

    /**
     * 检查是否绑定或者是自己
     */
    private void checkBindOrNot() {
        mAct.showLoading("获取设备绑定状态");
        Business.getInstance().checkBindOrNot(mSeriNo, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mAct.hideLoading();
                Business.RetObject retObject = (Business.RetObject) msg.obj;
                // A what of 0 is treated as success. The chain goes on when the device is unbound
                // or is bound to the current account, and stops with a toast only when another
                // account holds it.
                if (msg.what == 0) {
                    CheckDeviceBindOrNot.Response response = (CheckDeviceBindOrNot.Response) ((Business.RetObject) msg.obj).resp;
                    if (!response.data.isBind) {//设备未被绑定，可以绑定
                        checkOnline();
                    } else if (response.data.isBind && response.data.isMine) {//设备被我自己绑定，可以绑定
                        checkOnline();
                    } else {
                        mAct.toast("该设备已被他人绑定");
                    }
                } else {
                    mAct.toast(retObject.mMsg);
                }

            }
        });
    }


    private void checkOnline() {
        mAct.showLoading("检查设备在线状态...");
        Business.getInstance().checkOnline(mSeriNo, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mAct.hideLoading();
                Business.RetObject retObject = (Business.RetObject) msg.obj;
                // Only result code 0 is acted on. For any other code the loading dialog is hidden
                // and the returned message is shown.
                switch (msg.what) {
                    case 0:
                        DeviceOnline.Response response = (DeviceOnline.Response) ((Business.RetObject) msg.obj).resp;
                        // An onLine value of "1" opens MeVideoAddAct when mFrom is 2 and
                        // UnitVideoAddAct for any other value; the return keeps both from opening.
                        // Any other onLine value opens DeviceAddAct with all parsed fields
                        // instead.
                        if (response.data.onLine.equals("1")) {//设备在线
                            if (mFrom == 2) {
                                MeVideoAddAct.show(mAct, mSeriNo, mCode);
                                return;
                            }
                            UnitVideoAddAct.show(mAct, mUnitId, null, mSeriNo);
                        } else {//设备不在线
                            DeviceAddAct.show(mAct, mFrom, mSeriNo, mDt, mCode, BaseUtil.getStringValue(mUnitId));
                        }
                        break;
                    default:
                        mAct.toast(retObject.mMsg);
                        break;
                }
            }
        });
    }


    /**
     * 分割二维码取出设备序列号和设备dt
     */
    public static String[] getSnAndDt(String str) {
        String[] ret = null;
        try {
            // Braces are stripped and the text is split on commas; each part's value is the text
            // after its first colon. So "{a:SN1,b:DT1,c:C1}" gives {"SN1","DT1","C1"}, and
            // "{a:SN1,b:DT1}" gives {"SN1","DT1"} because code3 stays null.
            String newStr = str.replace("{", "").replace("}", "");
            String[] codes = newStr.split(",");
            String[] codes1 = codes[0].split(":");
            String[] codes2 = codes[1].split(":");
            String code1 = codes1[1];
            String code2 = codes2[1];
            String code3 = null;
            if (codes.length >= 3) {
                String[] codes3 = codes[2].split(":");
                code3 = codes3[1];
            }
            // An empty serial or DT returns null, and a missing third value returns two elements.
            // Any exception, such as from a null input or fewer than two comma parts, is caught
            // and also yields null.
            if (TextUtils.isEmpty(code1) || TextUtils.isEmpty(code2) || TextUtils.isEmpty(code3)) {
                if (TextUtils.isEmpty(code1) || TextUtils.isEmpty(code2)) {
                    return null;
                } else {
                    return new String[]{code1, code2};
                }
            } else {
                ret = new String[]{code1, code2, code3};
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
