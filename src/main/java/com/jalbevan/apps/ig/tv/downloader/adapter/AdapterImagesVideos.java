/*
 * Shows locally stored images or videos as a grid of square cells, each a third of the screen
 * width, with multi-select support. Selection lives in a SparseBooleanArray keyed by position.
 * selectView changes it, rebinds the whole grid and reports the new set to the invalidate
 * listener, and shareMultiple turns the selected positions into file URIs. Taps and long presses
 * are only forwarded to the OnItemClickListener, and the listener decides whether to call
 * toggleSelection. setActionMode switches the selection overlay on or off for every cell.
 */
package com.jalbevan.apps.ig.tv.downloader.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalbevan.apps.ig.tv.downloader.R;
import com.jalbevan.apps.ig.tv.downloader.model.ModelImagesVideos;
import com.jalbevan.apps.ig.tv.downloader.utility.Utility;

import java.io.File;
import java.util.ArrayList;

public class AdapterImagesVideos extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_GRID = 1;
    public static final int VIEW_TYPE_ADS = 2;
    /**
     * The cell edge in pixels, fixed when the adapter is built, for example 360 on a display 1080
     * pixels wide.
     */
    private int size;
    private Context context;
    /**
     * Only selected positions are stored, because deselecting deletes the key rather than storing
     * false. As a result, size() is the number of selected items.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private ArrayList<ModelImagesVideos> list;
    private boolean isActionmode = false;
    /**
     * This is the list type given to the constructor, where 2 shows play icons.
     * onCreateViewHolder's parameter of the same name hides this field there.
     */
    int viewType;
    OnItemClickListener itemClickListener;
    OnInvalidateActionItem invalidateListener;

    /**
     * The context must be an Activity, since the cast below needs its window manager to read the
     * display size.
     */
    public AdapterImagesVideos(Context context, ArrayList<ModelImagesVideos> mList, int tpye) {
        this.context = context;
        this.list = mList;
        this.viewType = tpye;
        // code for size the image size according to the screen size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Integer division drops any remainder, so a width of 1081 also gives 360.
        this.size = displayMetrics.widthPixels / 3;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns the position unchanged, so adapter positions are used directly as list indices
     * everywhere it is called.
     */
    public int getRealPosition(int pos) {
        return pos;
    }


    /**
     * Return the number of selected items
     */
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live array, not a copy. removeSelection swaps in a new array, so a reference
     * kept from before that no longer tracks the selection.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GridViewHolder gridViewHolder = (GridViewHolder) holder;
        gridViewHolder.bind(getRealPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.grid_item_image_video, parent, false);
        return new GridViewHolder(itemView);
    }



    /**
     * Clear all selections
     */
    public void removeSelection() {
        // A new array is created rather than the old one cleared, so callers still holding the old
        // one keep the earlier selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Deselects all when every item is already selected, and otherwise selects all, for example 5
     * items with 2 selected gives all 5. Each selectView call rebinds the grid and fires the
     * listener, so n items cause n refreshes.
     */
    public void selectAndDeselectAll() {
        if (mSelectedItemsIds.size() == list.size()) {
            for (int i = 0; i < list.size(); i++) {
                selectView(null, i, false);
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                selectView(null, i, true);
            }

        }
    }

    /**
     * Set the selection status of the item at a given position
     *
     * @param position Position of the item to set the selection status for
     */
    public void selectView(View view, int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }
        // Rebinding every cell updates the check icon at this position without tracking which
        // holder shows it.
        notifyDataSetChanged();
        if (invalidateListener != null) {
            // The listener gets the adapter's own array, so the count it reads always matches
            // getSelectedCount.
            invalidateListener.invalidate(mSelectedItemsIds);
        }


    }

    public void setActionMode(boolean isActionMode) {
        this.isActionmode = isActionMode;
        notifyDataSetChanged();

    }

    public void setOnInvalidateActionItem(OnInvalidateActionItem event) {
        this.invalidateListener = event;

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void shareMultiple() {
        if (mSelectedItemsIds.size() > 0) {
            ArrayList<Uri> multiUriList = new ArrayList<>();
            // SparseBooleanArray keeps its keys sorted, so the URIs come out in grid order. With
            // positions 4 and 1 selected, the files at 1 and then 4 are shared.
            for (int sizeCount = 0; sizeCount < mSelectedItemsIds.size(); sizeCount++) {
                int i = mSelectedItemsIds.keyAt(sizeCount);
                String pathToImage = list.get(i).pathImageVideo;
                File file = new File(pathToImage);
                Uri path = Uri.fromFile(file);
                multiUriList.add(path);


            }
            // The last argument tells Utility whether this adapter was built with type 1.
            Utility.shareMutlipleContent(context, multiUriList, viewType == 1);
        } else {
            Utility.showToast(context, "Select files to share");
        }

    }

    public void toggleSelection(View view, int pos) {
        // A missing key reads as false, so an unselected position becomes selected and a selected
        // one is removed.
        boolean value = mSelectedItemsIds.get(pos);
        selectView(view, pos, !value);
    }

    public interface OnItemClickListener {
        void onClick(View view, int pos);

        void onLongClick(View view, int pos);
    }

    public interface OnInvalidateActionItem {
        void invalidate(SparseBooleanArray sparseBooleanArray);

    }

    private class AdsHolder extends RecyclerView.ViewHolder {

        public AdsHolder(View itemView) {
            super(itemView);

        }
    }

    private class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView selectIconView;
        View itemViewLayout;
        View clickLayout;
        View overlayLayout;
        View playIconView;

        GridViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imgImageVideo);
            selectIconView = view.findViewById(R.id.imgSelectDeselect);
            clickLayout = view.findViewById(R.id.layoutClickItem);
            itemViewLayout = view.findViewById(R.id.layoutViewHolder);
            playIconView = view.findViewById(R.id.imgPlayIco);

            overlayLayout = view.findViewById(R.id.layoutOverLay);
            // The cast assumes the cell's parent is a FrameLayout. The size is applied once here,
            // since it never changes after construction.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) itemViewLayout
                    .getLayoutParams();
            lp.height = size;
            lp.width = size;
            // type 2 lists videos, which get a play icon
            if (viewType == 2) {
                playIconView.setVisibility(View.VISIBLE);
            } else {
                playIconView.setVisibility(View.GONE);
            }
            clickLayout.setBackgroundResource(Utility.getClickableBG(context));
            clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is read when the click happens, not when the cell was
                        // bound, so it stays correct after items shift.
                        itemClickListener.onClick(imageView, getRealPosition(getAdapterPosition()));
                    }
                }
            });
            clickLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onLongClick(v, getRealPosition(getAdapterPosition()));
                    }


                    // Returning false leaves the long press unconsumed, so the view may also
                    // deliver an ordinary click when the finger lifts.
                    return false;
                }
            });


        }

        private void bind(int position) {
            ModelImagesVideos item = list.get(position);
            // Each bind starts a fresh Glide load of the local file into the same ImageView, which
            // replaces any request still pending from this holder's earlier item.
            Glide.with(context).load(Uri.fromFile(new File(item.pathImageVideo))).centerCrop().into(imageView);


            if (isActionmode) {

                overlayLayout.setVisibility(View.VISIBLE);
            } else {
                overlayLayout.setVisibility(View.GONE);
            }

            // The check icon is set on every bind from the current selection, so recycled cells
            // never keep another item's state.
            if (mSelectedItemsIds.get(position)) {
                selectIconView.setImageResource(R.drawable.ic_checked);
            } else {
                selectIconView.setImageResource(R.drawable.ic_unchecked);
            }


        }
    }


}
