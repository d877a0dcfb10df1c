/*
 * Stand-in for ExoMedia's VideoView, which is not served here (see README). Playback is handed on
 * to the platform's android.widget.VideoView; a preview image lies over it until playback starts,
 * and the controls are one play/pause button in the middle.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;

public class VideoView extends FrameLayout {

    private final android.widget.VideoView player;
    private final ImageView previewImageView;
    private final VideoControls videoControls;
    private Uri videoUri;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new android.widget.VideoView(context);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        previewImageView = new ImageView(context);
        addView(previewImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoControls = new VideoControls(context);
        addView(videoControls.getPlayPauseButton(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public VideoControls getVideoControls() {
        return videoControls;
    }

    public ImageView getPreviewImageView() {
        return previewImageView;
    }

    /**
     * The platform player always measures itself on the video's aspect ratio.
     */
    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
    }

    /**
     * The argument is ignored and only the preview image is set to fit-center, while ExoMedia
     * applies the given scale type to the video itself; here the platform player always fits the
     * video, keeping its aspect ratio.
     */
    public void setScaleType(ScaleType scaleType) {
        previewImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Loads the video without starting it. With hidePreview the preview image goes at once,
     * otherwise it shows until start().
     */
    public void setVideoURI(Uri uri, boolean hidePreview) {
        videoUri = uri;
        player.setVideoURI(uri);
        previewImageView.setVisibility(hidePreview ? View.GONE : View.VISIBLE);
        videoControls.setPlaying(false);
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void start() {
        previewImageView.setVisibility(View.GONE);
        player.start();
        videoControls.setPlaying(true);
    }

    public void pause() {
        player.pause();
        videoControls.setPlaying(false);
    }

    public void release() {
        player.stopPlayback();
        videoControls.setPlaying(false);
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoControls.setPlaying(false);
                listener.onCompletion();
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoControls.setPlaying(false);
                return listener.onError(new Exception("Playback error " + what + ", " + extra));
            }
        });
    }
}
