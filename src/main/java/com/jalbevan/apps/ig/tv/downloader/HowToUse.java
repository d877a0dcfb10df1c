/*
 * Shows a static help screen with a toolbar whose up arrow acts like the back key.
 */
package com.jalbevan.apps.ig.tv.downloader;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

public class HowToUse extends BaseActivity {

    private ImageView imgHowTo1;
    private ImageView imgHowTo2;
    private ImageView imgHowTo3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);

        Toolbar toolbar = findViewByIdTyped(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("How to use");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imgHowTo1 = findViewByIdTyped(R.id.imgHowTo1);
        imgHowTo2 = findViewByIdTyped(R.id.imgHowTo2);

    }

    /**
     * Returns true without inflating any menu, so the toolbar shows no extra items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Home is consumed here after running onBackPressed; any other item goes to the base class,
     * whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        if (item.getItemId() == android.R.id.home) {
            returnValue = true;
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

}
