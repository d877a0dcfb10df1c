/*
 * Lists saved media files in a three-column grid; the int code given to newInstance chooses which
 * set is loaded and which viewer opens. onResume reloads the list on a background task. A plain
 * click either opens a full-screen viewer with the whole list and the clicked position or, while
 * the contextual action mode is active, toggles that item's selection. A long press starts the
 * action mode through Toolbar_ActionMode_Callback, which receives this fragment and the adapter.
 * deleteRows asks for confirmation, removes the selected items from the list and deletes their
 * files in the background. A long-press hint tooltip is guarded by a PrefManager flag.
 */
package com.jalbevan.apps.ig.tv.downloader.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbevan.apps.ig.tv.downloader.FullScreenVideoView;
import com.jalbevan.apps.ig.tv.downloader.FullScreenView;
import com.jalbevan.apps.ig.tv.downloader.R;
import com.jalbevan.apps.ig.tv.downloader.adapter.AdapterImagesVideos;
import com.jalbevan.apps.ig.tv.downloader.model.ModelImagesVideos;
import com.jalbevan.apps.ig.tv.downloader.utility.GridSpacingItemDecoration;
import com.jalbevan.apps.ig.tv.downloader.utility.PrefManager;
import com.jalbevan.apps.ig.tv.downloader.utility.Toolbar_ActionMode_Callback;
import com.jalbevan.apps.ig.tv.downloader.utility.Utility;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

import java.io.File;
import java.util.ArrayList;

public class FragmentImagesVideosList extends BaseFragment implements ToolTipsManager.TipListener {

    /**
     * Holds the same list instance and tracks selection and action-mode state for the rows.
     */
    private AdapterImagesVideos adapterImagesVideos;
    /**
     * The adapter receives this exact instance, so the list is changed in place (clear, addAll,
     * remove) and never reassigned.
     */
    private ArrayList<ModelImagesVideos> list = new ArrayList<>();
    private ToolTipsManager mToolTipsManager;
    private TextView txtNoItems;
    /**
     * Passed to Utility.getListFile and to the adapter; a value of 1 sends clicks to
     * FullScreenView, and any other value sends them to FullScreenVideoView.
     */
    private int saveCode;
    /**
     * Set when the hint is built and cleared in onTipDismissed; the click handlers only try to
     * dismiss the hint while this is non-null.
     */
    public ToolTip.Builder toolTipLongPress;
    /**
     * Anchor of the hint: whatever child sits at index 0 of the RecyclerView when the delayed
     * check runs.
     */
    View firstItemView;
    private ViewGroup layoutRoot;
    private RecyclerView recyclerViewSaved;
    private PrefManager prefManager;
    public static final String EXTRA_SAVED_CODE = "extra_code";
    /**
     * Non-null while the contextual bar is active; it is reset only through setNullToActionMode.
     */
    private ActionMode mActionMode;

    /**
     * The action mode is created only when none is active, so later long presses just refresh the
     * title with the adapter's selected count. startSupportActionMode may return null, which is
     * why the second check exists.
     */
    private void activeActionMode(View v, int p) {
        if (mActionMode == null) {
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new Toolbar_ActionMode_Callback(this, adapterImagesVideos));
            adapterImagesVideos.setActionMode(true);
        }

        if (mActionMode != null) {
            mActionMode.setTitle(String.valueOf(adapterImagesVideos.getSelectedCount()) + " selected");
        }
    }

    /**
     * On a worker thread, each existing path is deleted and passed to Utility.scanMediaFile with
     * the context captured earlier. Paths that no longer exist are skipped. An exception ends the
     * loop for all remaining paths and is only printed.
     */
    private void deleteTask(final ArrayList<String> stringList) {
        // Taken while attached: getActivity() is null once the fragment detaches.
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    for (String path : stringList) {
                        File file = new File(path);
                        if (file.exists()) {
                            Log.d("MyFileDeleted", path);
                            file.delete();
                            Utility.scanMediaFile(context, file);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                return null;
            }
        }.execute();

    }

    /**
     * onPreExecute runs on the main thread and empties the list before the worker starts.
     * doInBackground fills a fresh temp list, so the shared list is never touched off the main
     * thread. onPostExecute then appends the results, shows txtNoItems if nothing was found, and
     * tries the tooltip.
     */
    private void getImagesOrVideos() {

        new AsyncTask<Void, Void, ArrayList<ModelImagesVideos>>() {

            @Override
            protected ArrayList<ModelImagesVideos> doInBackground(Void... params) {
                ArrayList<ModelImagesVideos> temp = new ArrayList<>();
                // getListFile fills temp by reference, according to saveCode.
                Utility.getListFile(saveCode, temp);

                return temp;
            }

            @Override
            protected void onPostExecute(ArrayList<ModelImagesVideos> loadedList) {
                super.onPostExecute(loadedList);

                list.addAll(loadedList);
                adapterImagesVideos.notifyDataSetChanged();

                // onPreExecute hid txtNoItems, so only an empty result shows it again.
                if (list.isEmpty()) {
                    txtNoItems.setVisibility(View.VISIBLE);
                }

                showToolTipLongPress();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                list.clear();
                adapterImagesVideos.notifyDataSetChanged();
                txtNoItems.setVisibility(View.GONE);
            }
        }.execute();


    }

    /**
     * If the code key is missing, onCreateView falls back to 1.
     */
    public static FragmentImagesVideosList newInstance(int code) {
        FragmentImagesVideosList fragmentImagesVideosList = new FragmentImagesVideosList();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SAVED_CODE, code);
        fragmentImagesVideosList.setArguments(bundle);
        return fragmentImagesVideosList;
    }

    /**
     * Used for plain clicks while the action mode is active; for example, selecting a third item
     * sets the title to "3 selected".
     */
    private void onListItemSelect(View v, int p) {

        adapterImagesVideos.toggleSelection(v, p);

        if (mActionMode != null) {
            mActionMode.setTitle(String.valueOf(adapterImagesVideos.getSelectedCount()) + " selected");
        }

    }

    /**
     * Runs only when PrefManager's saved-screen open count is exactly 2. The 600 ms delay gives
     * the grid time to lay out its rows after notifyDataSetChanged. If there is no child yet (an
     * empty list), nothing is shown and the flag stays unset.
     */
    private void showToolTipLongPress() {

        if (prefManager.getSavedScreenOpenCount() == 2) {
            // new Handler() binds to the main looper, because this call comes from onPostExecute.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstItemView = recyclerViewSaved.getChildAt(0);

                    if (firstItemView == null) {
                        Log.d("myviewFirstItem", "null");

                    } else {

                        // Any exception while building or posting the tooltip is printed and
                        // swallowed.
                        try {
                            if (!prefManager.isToolTipShow(PrefManager.KEY_TOOLTIP_FIRST_ITEM)) {
                                toolTipLongPress = new ToolTip.Builder(getActivity(), firstItemView, layoutRoot,
                                        "Tap and hold on thumb to edit", ToolTip.POSITION_RIGHT_TO);

                                toolTipLongPress.setAlign(ToolTip.ALIGN_RIGHT);

                                toolTipLongPress.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                                toolTipLongPress.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                toolTipLongPress.setGravity(ToolTip.GRAVITY_LEFT);
                                toolTipLongPress.setTextSize(Utility.toolTipTextSize);

                                // Showing is posted to the anchor's queue, so the tooltip is
                                // placed after any layout still pending.
                                firstItemView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mToolTipsManager.show(toolTipLongPress.build());
                                    }
                                });

                                // The flag is set as soon as the show is posted, before the show
                                // itself runs.
                                prefManager.setToolTipIsShown(PrefManager.KEY_TOOLTIP_FIRST_ITEM);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 600);
        }
    }

    /**
     * Nothing changes until the user confirms with YES.
     */
    public void deleteRows() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete!!");
        builder.setMessage("Are you sure you want to delete?\n\nNote : This action will also delete Media from your storage.");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SparseBooleanArray selected = adapterImagesVideos.getSelectedIds();
                ArrayList<String> listFileDelete = new ArrayList<>();

                // SparseBooleanArray keeps its keys in ascending order, so walking it backwards
                // removes higher positions first and lower indices do not shift. With selection
                // {1, 4}, index 4 is removed and then index 1; removing 1 first would move the old
                // item 5 to position 4.
                for (int i = (selected.size() - 1); i >= 0; i--) {
                    if (selected.valueAt(i)) {
                        // Removes from the shared list, so the adapter sees the change on
                        // notifyDataSetChanged.
                        ModelImagesVideos selectedItem = list.remove(selected.keyAt(i));
                        listFileDelete.add(selectedItem.pathImageVideo);
                        adapterImagesVideos.notifyDataSetChanged();
                    }
                }

                // With no selection, a toast asks the user to choose; otherwise the files are
                // deleted in the background and the action mode is finished.
                if (selected.size() <= 0) {
                    Utility.showToast(getActivity(), "Select files to delete");
                } else {
                    deleteTask(listFileDelete);
                    Utility.showToast(getActivity(), selected.size() + " item deleted");
                    mActionMode.finish();
                }

                dialog.dismiss();
            }

        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.show();
    }

    /**
     * Any visibility change, shown or hidden, finishes an open action mode before the base call.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        if (mActionMode != null) {
            mActionMode.finish();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Resets the reference and the adapter's mode so the next long press starts a new action mode;
     * it does nothing when no mode is active.
     */
    public void setNullToActionMode() {
        if (mActionMode != null) {
            mActionMode = null;
            adapterImagesVideos.setActionMode(false);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_saved_listing, container, false);

        prefManager = new PrefManager(getActivity());

        // Falls back to 1 when the arguments have no code.
        saveCode = getArguments().getInt(EXTRA_SAVED_CODE, 1);

        layoutRoot = root.findViewById(R.id.layoutRoot);
        txtNoItems = root.findViewById(R.id.txtNoItems);
        mToolTipsManager = new ToolTipsManager(this);
        recyclerViewSaved = root.findViewById(R.id.recyclerViewSaved);
        txtNoItems.setVisibility(View.GONE);

        // The adapter gets the same list instance, so later changes appear after
        // notifyDataSetChanged.
        adapterImagesVideos = new AdapterImagesVideos(getActivity(), list, saveCode);
        recyclerViewSaved.setAdapter(adapterImagesVideos);
        // The column count 3 must match the GridLayoutManager span count and the full-row span
        // below; the spacing is 1.5 dp converted to pixels.
        recyclerViewSaved.addItemDecoration(new GridSpacingItemDecoration(3, Utility.convertDpToPixel(1.5f, getActivity()), false));

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerViewSaved.setLayoutManager(layoutManager);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // view type 2 spans the whole row, every other item one cell
                return adapterImagesVideos.getItemViewType(position) == AdapterImagesVideos.VIEW_TYPE_ADS ? 3 : 1;

            }
        });

        adapterImagesVideos.setOnItemClickListener(new AdapterImagesVideos.OnItemClickListener() {
            @Override
            public void onClick(View v, int p) {

                // While the action mode is active, a click toggles selection instead of opening a
                // viewer.
                if (mActionMode != null) {
                    onListItemSelect(v, p);
                } else {
                    if (saveCode == 1) {

                        Intent intent = new Intent(getActivity(), FullScreenView.class);
                        // The ArrayList goes through putExtra(String, Serializable), so every
                        // ModelImagesVideos element must be serializable at runtime.
                        intent.putExtra("extra_list", list);
                        intent.putExtra("extra_position", p);
                        startActivity(intent);

                    } else {

                        Intent intent = new Intent(getActivity(), FullScreenVideoView.class);
                        intent.putExtra("extra_list", list);
                        intent.putExtra("extra_position", p);
                        startActivity(intent);

                    }

                    Utility.showInterstitialIfNeed(getActivity());
                }

                // Every click, in or out of the action mode, also dismisses the hint if it is
                // still showing.
                if (toolTipLongPress != null) {
                    if (firstItemView != null) {
                        mToolTipsManager.findAndDismiss(firstItemView);
                    }
                }
            }

            @Override
            public void onLongClick(View v, int p) {
                // Starts the action mode, or only refreshes its title if it is already active.
                activeActionMode(v, p);

                if (toolTipLongPress != null) {
                    if (firstItemView != null) {
                        mToolTipsManager.findAndDismiss(firstItemView);
                    }
                }
            }
        });

        return root;
    }

    @Override
    public void fragmentBecameVisible() {


    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, and onPreExecute clears it first, so items are not
        // doubled.
        getImagesOrVideos();
    }

    /**
     * Called because this fragment is the ToolTipsManager's TipListener; clearing the field stops
     * later clicks from trying to dismiss the hint again.
     */
    @Override
    public void onTipDismissed(View view, int anchorViewId, boolean byUser) {
        toolTipLongPress = null;
    }

    /**
     * Does nothing unless a hint was built and given an anchor.
     */
    public void dismissToolTip() {
        if (toolTipLongPress != null) {
            if (firstItemView != null) {
                mToolTipsManager.findAndDismiss(firstItemView);
            }
        }
    }
}
