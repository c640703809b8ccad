// Stand-in for KSY player's com.ksyun.media.player.IMediaPlayer: player constants and listeners.
package com.ksyun.media.player;

/**
 * Declares only video-size getters; the SDK interface also declares playback calls like start and
 * pause.
 */
public interface IMediaPlayer {
    int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
    int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;
    int MEDIA_ERROR_IO = -1004;

    int getVideoWidth();

    int getVideoHeight();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
