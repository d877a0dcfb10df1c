/*
 * Drives the contextual action bar for multi-selection in the media list. It inflates the action
 * menu and keeps delete and share hidden until the adapter reports a non-empty selection. It
 * passes select-all and share to the adapter and delete to the fragment. On exit it clears the
 * adapter's selection and the fragment's action-mode reference.
 */
package com.jalbevan.apps.ig.tv.downloader.utility;

import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import com.jalbevan.apps.ig.tv.downloader.R;
import com.jalbevan.apps.ig.tv.downloader.adapter.AdapterImagesVideos;
import com.jalbevan.apps.ig.tv.downloader.fragment.FragmentImagesVideosList;

public class Toolbar_ActionMode_Callback implements ActionMode.Callback {

    private AdapterImagesVideos recyclerView_adapter;
    private FragmentImagesVideosList fragmentImagesVideosList;

    public Toolbar_ActionMode_Callback(FragmentImagesVideosList fragmentImagesVideosList,
                                       AdapterImagesVideos recyclerView_adapter_obj) {
        this.recyclerView_adapter = recyclerView_adapter_obj;
        this.fragmentImagesVideosList = fragmentImagesVideosList;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        mode.getMenuInflater().inflate(R.menu.menu_action, menu); //Inflate the menu over action mode
        return true;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {

        //Delete and share stay hidden until at least one item is selected

        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);

        // The listener holds this menu and mode. On each adapter callback it shows or hides both
        // actions together and retitles the bar: three selected items give "3 selected" with
        // delete and share visible. Each call hides both actions again and replaces the listener.
        recyclerView_adapter.setOnInvalidateActionItem(new AdapterImagesVideos.OnInvalidateActionItem() {
            @Override
            public void invalidate(SparseBooleanArray selected) {

                if (selected.size() > 0) {
                    menu.findItem(R.id.action_delete).setVisible(true);
                    menu.findItem(R.id.action_share).setVisible(true);
                } else {
                    menu.findItem(R.id.action_delete).setVisible(false);
                    menu.findItem(R.id.action_share).setVisible(false);
                }
                mode.setTitle(String.valueOf(selected.size()) + " selected");
            }
        });
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_select_all:
                recyclerView_adapter.selectAndDeselectAll();
                break;

            case R.id.action_delete:
                fragmentImagesVideosList.deleteRows();
                break;

            case R.id.action_share:
                recyclerView_adapter.shareMultiple();

        }
        // Returns false for every item, whether it was handled or not.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the mode ends, so the selection is cleared even when the bar is closed
        // without choosing an action.
        recyclerView_adapter.removeSelection();  // remove selection
        fragmentImagesVideosList.setNullToActionMode();//Set action mode null
    }
}
