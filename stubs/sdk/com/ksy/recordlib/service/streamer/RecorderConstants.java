// Stand-in for KSY streamer's com.ksy.recordlib.service.streamer.RecorderConstants: the status codes it reports (errors are negative).
package com.ksy.recordlib.service.streamer;

public class RecorderConstants {
    public static final int KSYVIDEO_OPEN_STREAM_SUCC = 0;
    public static final int KSYVIDEO_CONNECT_FAILED = -1004;
    public static final int KSYVIDEO_DNS_PARSE_FAILED = -1005;
    public static final int KSYVIDEO_RTMP_PUBLISH_FAILED = -1006;
}
