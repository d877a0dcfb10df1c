/*
 * Wraps one private SharedPreferences file with typed getters and setters for app state: cached
 * server responses, analytics and referrer ids, a version code, a last path, a saved-screen
 * counter, a service flag, and per-key tooltip and permission flags. The preferences handle is
 * static, so every instance shares it once the first constructor has opened it. Getters return a
 * fixed default when a key was never written. Each setter opens an editor, writes one value and
 * commits it synchronously.
 */
package com.jalbevan.apps.ig.tv.downloader.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private static final String KEY_APP_VERSION_LAST_SHOWN = "app_version";
    private static final String KEY_IS_SERVICE_RUNNING = "is_service_running";
    private static final String KEY_LAST_PATH = "last_path";
    /**
     * Shared by all instances and never reset; only the first constructor's context is used to
     * open it.
     */
    private static SharedPreferences pref;
    private static String KEY_IS_INSTALL_SEND = "is_install_send";
    public static final String KEY_TOOLTIP_FIRST_ITEM = "first_item";
    public static final String KEY_TOOLTIP_SAVED_SCREEN_OPEN_COUNT = "saved_screen_count";
    public static final String KEY_TOOLTIP_RATE_3RD_AND_7TH_DAY = "rate_5_day";
    public static final String KEY_TOOLTIP_SHARE = "share_tooltip";
    public static final String KEY_TOOLTIP_OPEN_INSTA = "open_instagram";
    public static final String KEY_TOOLTIP_VIEW_SAVED = "view_saved";
    public static final String KEY_TOOLTIP_ON_SWITCH = "tooltip_switch";
    public static final String KEY_TOOLTIP_QUICK_OPEN_INSTA = "quick_open_insta";
    private static final String PREF_NAME = "app_pref";
    private static final String KEY_ANALYTICS_ID = "analytics_id";
    private static final String KEY_RESPONSE_FOR_DIALOGS = "response_for_dialogs";
    private static final String KEY_CONFIG_RESPONSE = "config_res";
    /**
     * Each setter replaces it with a fresh editor, so no edit carries over between calls.
     */
    private SharedPreferences.Editor editor;
    private static final String APP_LIST_JSON = "app_list_json";

    /**
     * Must run before any getter or setter, because those read the static handle. A later call
     * with another context reuses the file that is already open.
     */
    public PrefManager(Context context) {
        if (pref == null)
            pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getAnalyticsId() {
        return pref.getString(KEY_ANALYTICS_ID, "");
    }

    public String getAppListJson() {
        return pref.getString(APP_LIST_JSON, "");
    }

    public int getAppVersionCodeForForceDialog() {
        return pref.getInt(KEY_APP_VERSION_LAST_SHOWN, 0);
    }

    public String getConfigResponse() {
        return pref.getString(KEY_CONFIG_RESPONSE, "");
    }

    public String getLastPath() {
        return pref.getString(KEY_LAST_PATH, "");
    }

    /**
     * The argument is itself the preference key, so any caller string works, and unknown keys read
     * as false. These keys share one key space with the fixed keys above.
     */
    public boolean getPermissionStatus(String status) {
        return pref.getBoolean(status, false);
    }

    public String getReferrer() {
        return pref.getString("referrer", "");
    }

    public String getResponseForDialogs() {
        return pref.getString(KEY_RESPONSE_FOR_DIALOGS, "");
    }

    /**
     * Starts at 0. setSavedScreenOpenCount stores whatever count the caller passes, so the caller
     * does the counting: read 2, then write 3.
     */
    public int getSavedScreenOpenCount() {
        return pref.getInt(KEY_TOOLTIP_SAVED_SCREEN_OPEN_COUNT, 0);
    }

    public boolean isInstallSend() {
        return pref.getBoolean(KEY_IS_INSTALL_SEND, false);
    }

    public boolean isServiceRunning() {
        return pref.getBoolean(KEY_IS_SERVICE_RUNNING, false);
    }

    /**
     * False until setToolTipIsShown stores true for the same key. Nothing here clears it, so a
     * tooltip marked as shown stays shown.
     */
    public boolean isToolTipShow(String tooltipKey) {
        return pref.getBoolean(tooltipKey, false);
    }

    public void setAnalyticsId(String id) {
        editor = pref.edit();
        editor.putString(KEY_ANALYTICS_ID, id);
        // commit writes to storage before it returns, on the calling thread.
        editor.commit();
    }

    public void setAppListJson(String json) {
        editor = pref.edit();
        editor.putString(APP_LIST_JSON, json);
        editor.commit();
    }

    public void setAppVirsionCodeForForceDialog(int versionCode) {
        editor = pref.edit();
        editor.putInt(KEY_APP_VERSION_LAST_SHOWN, versionCode);
        editor.commit();
    }

    public void setConfigResponse(String response) {
        editor = pref.edit();
        editor.putString(KEY_CONFIG_RESPONSE, response);
        editor.commit();
    }

    public void setInstallSend() {
        editor = pref.edit();
        editor.putBoolean(KEY_IS_INSTALL_SEND, true);
        editor.commit();
    }

    public void setLastPath(String path) {
        editor = pref.edit();
        editor.putString(KEY_LAST_PATH, path);
        editor.commit();
    }

    public void setPermissionStatus(String status, boolean permission) {
        editor = pref.edit();
        editor.putBoolean(status, permission);
        editor.commit();
    }

    public void setReferrer(String referrer) {
        editor = pref.edit();
        editor.putString("referrer", referrer);
        editor.commit();
    }

    public void setResponseForDialog(String response) {
        editor = pref.edit();
        editor.putString(KEY_RESPONSE_FOR_DIALOGS, response);
        editor.commit();
    }

    public void setSavedScreenOpenCount(int count) {
        editor = pref.edit();
        editor.putInt(KEY_TOOLTIP_SAVED_SCREEN_OPEN_COUNT, count);
        editor.commit();
    }

    public void setServiceRunning(boolean isRunning) {
        editor = pref.edit();
        editor.putBoolean(KEY_IS_SERVICE_RUNNING, isRunning);
        editor.commit();
    }

    public void setToolTipIsShown(String tooltipKey) {
        editor = pref.edit();
        editor.putBoolean(tooltipKey, true);
        editor.commit();
    }

}
