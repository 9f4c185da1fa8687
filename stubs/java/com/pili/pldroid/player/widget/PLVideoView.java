// Stand-in for the video player SDK's view, which no registry serves. It decodes nothing: it keeps
// the options, the listeners and the path, and logs the path so that a run shows what would play.
// Whoever plays the player's part calls the listeners it keeps.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;

public class PLVideoView extends View {

    public AVOptions options;
    public PLOnPreparedListener preparedListener;
    public PLOnInfoListener infoListener;
    public PLOnErrorListener errorListener;
    public String path;
    public String state = "idle";
    public int aspectRatio;
    // Stays 0 unless whoever plays the player sets it.
    public long videoBitrate;

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setDisplayAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        errorListener = listener;
    }

    public void setVideoPath(String path) {
        this.path = path;
        Log.i("PLVideoView", "play " + path);
    }

    public void start() {
        state = "playing";
    }

    public void pause() {
        state = "paused";
    }

    public void stopPlayback() {
        state = "stopped";
    }

    public long getVideoBitrate() {
        return videoBitrate;
    }
}
