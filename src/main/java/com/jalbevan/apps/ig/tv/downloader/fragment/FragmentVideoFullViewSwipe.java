/*
 * Plays one local video file in an ExoMedia VideoView, with Glide loading the same file into the
 * player's preview image. newInstance stores the path in the arguments. onCreateView shows the
 * player, sets the preview and wires the listeners, but the video URI is only set on the first
 * play-button tap. Playback pauses in onPause and when the visibility hint turns false, and
 * onDestroy releases the player.
 */
package com.jalbevan.apps.ig.tv.downloader.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.jalbevan.apps.ig.tv.downloader.R;

import java.io.File;

public class FragmentVideoFullViewSwipe extends BaseFragment {

    private File file;
    private VideoView video_view;
    private String imagePath;
    public static final String EXTRA_FILE_PATH = "file_path";

    /**
     * Fills the player's preview image from the file, so a still appears before any URI is set.
     */
    private void initImage(File file) {
        Glide.with(getActivity()).load(Uri.fromFile(file)).into(video_view.getPreviewImageView());
    }

    private void initVideoView(final File videoFile) {

        // The view is measured from the video's aspect ratio, and the frame is fitted inside it.
        video_view.setMeasureBasedOnAspectRatioEnabled(true);
        video_view.setScaleType(ScaleType.FIT_CENTER);

        video_view.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {

                e.printStackTrace();
                // The toast uses getActivity(), so it needs the fragment to be attached.
                Toast.makeText(getActivity(), "Failed to play video", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        // When playback ends, the URI is set again, provided the file still exists and is
        // non-empty.
        video_view.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {

                if (videoFile != null && videoFile.exists() && videoFile.length() > 0) {
                    Uri uri = Uri.fromFile(videoFile);
                    video_view.setVideoURI(uri, false);

                }
            }
        });


        // On the first tap, the URI is set only if the file exists and has content; otherwise the
        // tap does nothing. After that, each tap toggles between pause and start.
        video_view.getVideoControls().getPlayPauseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (video_view.getVideoUri() == null) {
                    if (videoFile == null || !videoFile.exists() || videoFile.length() <= 0) {
                        return;
                    }
                    Uri uri = Uri.fromFile(videoFile);
                    video_view.setVideoURI(uri, true);
                }

                if (video_view.isPlaying()) {
                    video_view.pause();
                } else {
                    video_view.start();
                }
            }
        });

        // A tap on the preview is routed through the play button's click logic.
        video_view.getPreviewImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_view.getVideoControls().getPlayPauseButton().performClick();
            }
        });

    }

    public static FragmentVideoFullViewSwipe newInstance(String imagePath) {
        FragmentVideoFullViewSwipe fragmentVideoFullViewSwipe = new FragmentVideoFullViewSwipe();
        Bundle args = new Bundle();
        args.putString(EXTRA_FILE_PATH, imagePath);
        fragmentVideoFullViewSwipe.setArguments(args);
        return fragmentVideoFullViewSwipe;
    }

    @Override
    public void fragmentBecameVisible() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_full_view_swipe, container, false);

        // This relies on newInstance having set the arguments bundle.
        imagePath = getArguments().getString(EXTRA_FILE_PATH);

        // With a null path, video_view stays null, and the null checks in onPause, onDestroy and
        // setUserVisibleHint then skip it.
        if (imagePath != null) {

            file = new File(imagePath);
            video_view = view.findViewById(R.id.video_view);
            video_view.setVisibility(View.VISIBLE);
            initImage(file);
            initVideoView(file);
        }

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (video_view != null) {
            // Frees the player; onPause has already run by this point.
            video_view.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (video_view != null) {
            if (video_view.isPlaying()) {
                video_view.pause();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        Log.d("myHidUser", String.valueOf(isVisibleToUser));

        // Only hiding pauses playback; becoming visible again does not resume it.
        if (!isVisibleToUser) {

            if (video_view != null) {
                if (video_view.isPlaying()) {
                    video_view.pause();
                }
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }


}
