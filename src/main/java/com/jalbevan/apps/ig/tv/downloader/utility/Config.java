/*
 * Reads typed settings from a JSON response cached in preferences and falls back to defaults the
 * caller gives. The cached string is read once, when createConfig builds the object. Each getter
 * then parses it again, looks in its "data" object for a parent entry and takes the key from
 * inside that entry.
 */
package com.jalbevan.apps.ig.tv.downloader.utility;

import android.content.Context;

import org.json.JSONObject;

public class Config {

    String responseForDialogs = "";
    PrefManager prefManager;
    Context context;

    private Config(Context context) {
        this.context = context;

        prefManager = new PrefManager(context);
        responseForDialogs = prefManager.getResponseForDialogs();
    }

    public static Config createConfig(Context context) {
        return new Config(context);
    }

    /**
     * Returns the default when nothing is cached, the parent is absent, or its string form is
     * empty or "null". A missing key or malformed JSON is caught and also gives the default. For
     * data {"ads":{"show":true}}, getBoolean("show", false, "ads") returns true.
     */
    public boolean getBoolean(String key, boolean value, String parentTag) {
        if (!responseForDialogs.equals("")) {
            try {
                JSONObject dataObj = new JSONObject(responseForDialogs).getJSONObject("data");
                if (dataObj.has(parentTag)) {
                    if (!dataObj.getString(parentTag).equals("") && !dataObj.getString(parentTag).equals("null")) {
                        JSONObject innerObj = dataObj.getJSONObject(parentTag);
                        value = innerObj.getBoolean(key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Same lookup and fallbacks as getBoolean, but it reads the inner key as a string.
     */
    public String getString(String key, String value, String parentTag) {
        if (!responseForDialogs.equals("")) {
            try {
                JSONObject dataObj = new JSONObject(responseForDialogs).getJSONObject("data");
                if (dataObj.has(parentTag)) {
                    if (!dataObj.getString(parentTag).equals("") && !dataObj.getString(parentTag).equals("null")) {
                        JSONObject innerObj = dataObj.getJSONObject(parentTag);
                        value = innerObj.getString(key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
