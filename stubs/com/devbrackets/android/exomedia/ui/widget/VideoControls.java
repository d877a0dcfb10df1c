/*
 * Stand-in for part of ExoMedia, which is not served here (see README): the controls are a single
 * play/pause button.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.widget.ImageButton;

public class VideoControls {

    private final ImageButton playPauseButton;

    VideoControls(Context context) {
        playPauseButton = new ImageButton(context);
        setPlaying(false);
    }

    public ImageButton getPlayPauseButton() {
        return playPauseButton;
    }

    void setPlaying(boolean playing) {
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
