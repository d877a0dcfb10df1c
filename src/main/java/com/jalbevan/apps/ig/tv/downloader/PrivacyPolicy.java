/*
 * Shows the privacy policy page in a WebView with JavaScript enabled, keeping a progress bar
 * visible until the page finishes loading; the toolbar's up button goes back.
 */
package com.jalbevan.apps.ig.tv.downloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.loopj.android.http.RequestParams;

public class PrivacyPolicy extends AppCompatActivity {

    private WebView webview;

    private String privacyUrl ="https://policy.example/";

    private ProgressBar progressBarPrivacy;

    private void getPrivacyPolicy(){
        RequestParams requestParams = new RequestParams();
    }

    private void loadStringInWebView(String details){
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadDataWithBaseURL("", details, "text/html", "UTF-8", "");

    }

    private void startWebView(String url) {

        //Create new webview Client to hide the progress bar
        //when the page has finished loading

        webview.setWebViewClient(new WebViewClient() {

            //If you will not use this method url links are opened in a new browser not in webview
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
               // Runs after the first page and after each link loaded in place, but nothing here
               // shows the bar again.
               progressBarPrivacy.setVisibility(View.GONE);
            }

        });
        webview.getSettings().setJavaScriptEnabled(true);


        //Load url in webView
        webview.loadUrl(url);


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);

        setSupportActionBar(findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Privacy Policy");

        webview = findViewById(R.id.webViewPrivacy);

        progressBarPrivacy = findViewById(R.id.progressBarPrivacy);

        // Must run after webview and progressBarPrivacy are assigned above, because the client
        // callbacks use both.
        startWebView(privacyUrl);


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow acts like back and closes this screen; the item still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
