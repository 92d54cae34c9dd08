/*
 * A VideoView that reports playback changes: pause() and start() first run the normal VideoView
 * behavior, then tell the registered PlaybackListener, if there is one, so the caller can follow
 * the play state.
 */
package com.appnext.d;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.VideoView;

public final class PlaybackVideoView extends VideoView {

    private PlaybackListener listener;


    public PlaybackVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaybackVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PlaybackVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PlaybackVideoView(Context context) {
        super(context);
    }

    /**
     * Only one listener is kept, so a later call replaces the earlier one, and passing null turns
     * notification off.
     */
    public final void setPlaybackListener(PlaybackListener playbackListener)
    {
        this.listener = playbackListener;
    }

    public interface PlaybackListener {
        void onPause();
        void onPlay();
    }


    /**
     * The listener hears of the pause only after super.pause() returns; with no listener set this
     * behaves like a plain VideoView.
     */
    @Override
    public final void pause() {
        super.pause();
        if(listener != null)
        {
            listener.onPause();
        }
    }

    @Override
    public final void start() {
        super.start();
        if(listener != null)
        {
            listener.onPlay();
        }
    }
}
