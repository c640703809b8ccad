// Stand-in for KSY streamer's com.ksy.recordlib.service.core.KSYStreamerConfig: the push URL and the capture and encoding settings the streamer is built with.
package com.ksy.recordlib.service.core;

/**
 * Stores all settings but exposes only the URL; the real SDK captures and encodes with the frame
 * rate, bitrates, resolution, encode method and camera defaults.
 */
public class KSYStreamerConfig {

    public enum ENCODE_METHOD {
        SOFTWARE, HARDWARE, SOFTWARE_COMPAT
    }

    private String mUrl;
    private int frameRate;
    private int maxAverageVideoBitrate;
    private int audioBitrate;
    private int videoResolution;
    private ENCODE_METHOD encodeMethod;
    private boolean defaultLandscape;
    private boolean defaultFront;

    public String getUrl() {
        return mUrl;
    }

    public static class Builder {
        private final KSYStreamerConfig config = new KSYStreamerConfig();

        public void setmUrl(String url) {
            config.mUrl = url;
        }

        public void setFrameRate(int frameRate) {
            config.frameRate = frameRate;
        }

        public void setMaxAverageVideoBitrate(int kbps) {
            config.maxAverageVideoBitrate = kbps;
        }

        public void setAudioBitrate(int kbps) {
            config.audioBitrate = kbps;
        }

        public void setVideoResolution(int resolution) {
            config.videoResolution = resolution;
        }

        public void setEncodeMethod(ENCODE_METHOD method) {
            config.encodeMethod = method;
        }

        public void setDefaultLandscape(boolean landscape) {
            config.defaultLandscape = landscape;
        }

        public void setDefaultFront(boolean front) {
            config.defaultFront = front;
        }

        public KSYStreamerConfig build() {
            return config;
        }
    }
}
