// Stand-in for KSY player's com.ksyun.media.player.KSYMediaPlayer: a plain renderer that opens any source given by a URL and plays it without drawing; no URL answers with an I/O error.
package com.ksyun.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

public class KSYMediaPlayer implements IMediaPlayer {

    public static class Builder {
        public Builder(Context context) {
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer();
        }
    }

    private OnPreparedListener onPrepared;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private String dataSource;
    private int scalingMode;
    private boolean prepared;
    private boolean playing;
    private boolean rendered;
    private boolean released;

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        onVideoSizeChanged = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setBufferTimeMax(float seconds) {
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    public void prepareAsync() {
        open(true);
    }

    public void reload(String path, boolean flushBuffer) {
        dataSource = path;
        open(false);
    }

    /** Answers on the main thread as for a source it opened (prepared, or rendering again after a reload), or with an I/O error without a URL. */
    private void open(boolean prepare) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (released) return;
            if (dataSource == null || dataSource.trim().isEmpty()) {
                prepared = false;
                playing = false;
                if (onError != null) onError.onError(this, MEDIA_ERROR_IO, 0);
            } else if (prepare) {
                prepared = true;
                rendered = false;
                if (onPrepared != null) onPrepared.onPrepared(this);
            } else if (playing && onInfo != null) {
                onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        });
    }

    public void setVideoScalingMode(int mode) {
        scalingMode = mode;
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    /** Plays once prepared (before that it does nothing); the first start reports the first frame rendered. */
    public void start() {
        if (released || !prepared || playing) return;
        playing = true;
        if (rendered) return;
        rendered = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!released && playing && onInfo != null) onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        });
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    public void release() {
        released = true;
        playing = false;
    }
}
