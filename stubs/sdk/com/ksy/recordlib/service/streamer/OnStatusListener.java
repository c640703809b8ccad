// Stand-in for KSY streamer's com.ksy.recordlib.service.streamer.OnStatusListener: what the streamer reports (RecorderConstants codes), from its streaming thread.
package com.ksy.recordlib.service.streamer;

public interface OnStatusListener {
    void onStatus(int what, int arg1, int arg2, String msg);
}
