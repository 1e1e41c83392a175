/*
 * Extends the JZVideoPlayerStandard player so outside code can follow its playback states and
 * window changes. Each overridden callback first runs the library's own handling and then forwards
 * the same event to one listener, which is set with setOnJZVideoPlayerStandardStateChangeListener.
 * With no listener set the player behaves like its parent. The listener is an abstract class with
 * empty methods, so a caller overrides only the events it needs.
 */
package org.x.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * 视频播放器
 */
public class JZVideoPlayerL extends JZVideoPlayerStandard {

    /**
     * Only one listener is held; a new call to the setter replaces it, and null turns forwarding
     * off.
     */
    private OnJZVideoPlayerStandardStateChangeListener mStateChangeListener;

    public JZVideoPlayerL(Context context) {
        super(context);
    }

    public JZVideoPlayerL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStateNormal() {
        // super runs first, so the listener hears of the state after the library has applied it.
        super.onStateNormal();
        if (mStateChangeListener != null) {
            mStateChangeListener.onStateNormal();
        }
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        if (mStateChangeListener != null) {
            mStateChangeListener.onStatePreparing();
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (mStateChangeListener != null) {
            mStateChangeListener.onStatePlaying();
        }
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        if (mStateChangeListener != null) {
            mStateChangeListener.onStatePause();
        }
    }

    @Override
    public void onStateError() {
        super.onStateError();
        if (mStateChangeListener != null) {
            mStateChangeListener.onStateError();
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (mStateChangeListener != null) {
            mStateChangeListener.onStateAutoComplete();
        }
    }

    @Override
    public void startWindowFullscreen() {
        super.startWindowFullscreen();
        if (mStateChangeListener != null) {
            mStateChangeListener.startWindowFullscreen();
        }
    }

    @Override
    public void startWindowTiny() {
        super.startWindowTiny();
        if (mStateChangeListener != null) {
            mStateChangeListener.startWindowTiny();
        }
    }

    public void setOnJZVideoPlayerStandardStateChangeListener(
            OnJZVideoPlayerStandardStateChangeListener onJZVideoPlayerStandardStateChangeListener) {
        mStateChangeListener = onJZVideoPlayerStandardStateChangeListener;
    }

    /**
     * Every method is empty, so an anonymous subclass can override any subset of the eight events.
     */
    public static abstract class OnJZVideoPlayerStandardStateChangeListener {
        public void onStateNormal() {
        }

        public void onStatePreparing() {
        }

        public void onStatePlaying() {
        }

        public void onStatePause() {
        }

        public void onStateError() {
        }

        public void onStateAutoComplete() {
        }

        public void startWindowFullscreen() {
        }

        public void startWindowTiny() {
        }
    }
}
