/*
 * Shows one image file at full size in a PhotoView. A caller creates the fragment with
 * newInstance, which stores the file path in the arguments bundle. onCreateView reads the path
 * back and, when it is present, has Glide load the file's URI into the view.
 */
package com.jalbevan.apps.ig.tv.downloader.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.jalbevan.apps.ig.tv.downloader.R;

import java.io.File;

public class FragmentImageFullViewSwipe extends BaseFragment {

    private File file;
    private PhotoView imgFullView;
    private String imagePath;
    public static final String EXTRA_FILE_PATH = "file_path";

    private void initImage(ImageView imageView, File file) {
        Glide.with(getActivity()).load(Uri.fromFile(file)).into(imageView);
    }

    /**
     * The path travels in setArguments rather than a constructor, so it is still there when the
     * system recreates the fragment.
     */
    public static FragmentImageFullViewSwipe newInstance(String imagePath) {
        FragmentImageFullViewSwipe fragmentImageFullViewSwipe = new FragmentImageFullViewSwipe();
        Bundle args = new Bundle();
        args.putString(EXTRA_FILE_PATH, imagePath);
        fragmentImageFullViewSwipe.setArguments(args);
        return fragmentImageFullViewSwipe;
    }

    @Override
    public void fragmentBecameVisible() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_full_view_swipe, container, false);

        // This relies on newInstance having set the arguments bundle.
        imagePath = getArguments().getString(EXTRA_FILE_PATH);

        // With a null path the inflated layout is returned empty, and file and imgFullView stay
        // unset.
        if (imagePath != null) {

            file = new File(imagePath);
            imgFullView = view.findViewById(R.id.imgFullView);
            initImage(imgFullView, file);
        }

        return view;
    }


}
