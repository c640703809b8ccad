// Stand-in for KSY streamer's com.ksy.recordlib.service.core.KSYStreamerConfig: the encoder choice handed to the streaming screen.
package com.ksy.recordlib.service.core;

public class KSYStreamerConfig {

    public enum ENCODE_METHOD {
        SOFTWARE, HARDWARE, SOFTWARE_COMPAT
    }
}
