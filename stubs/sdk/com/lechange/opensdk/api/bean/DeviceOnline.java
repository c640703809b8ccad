// Stand-in for LeChange's com.lechange.opensdk.api.bean.DeviceOnline: request/answer of "is this device online".
package com.lechange.opensdk.api.bean;

public class DeviceOnline {

    public RequestData data = new RequestData();

    public static class RequestData {
        public String token;
        public String deviceId;
    }

    public static class Response {
        public ResponseData data = new ResponseData();
    }

    public static class ResponseData {
        public String onLine = "0";
    }
}
