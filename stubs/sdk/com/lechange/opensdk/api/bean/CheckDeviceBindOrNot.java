// Stand-in for LeChange's com.lechange.opensdk.api.bean.CheckDeviceBindOrNot: request/answer of "is this device bound".
package com.lechange.opensdk.api.bean;

/**
 * Request and answer holders with public fields and no logic.
 */
public class CheckDeviceBindOrNot {

    public RequestData data = new RequestData();

    public static class RequestData {
        public String token;
        public String deviceId;
    }

    public static class Response {
        public ResponseData data = new ResponseData();
    }

    public static class ResponseData {
        public boolean isBind;
        public boolean isMine;
    }
}
