package com.jalbevan.apps.ig.tv.downloader.utility;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ApiController {
    /**
     * Relative URLs are appended with no separator handling, so pass "path" rather than "/path".
     * The system property igtv.api.base.url points it at another server, such as the stand-in.
     */
    private static final String BASE_URL = System.getProperty("igtv.api.base.url", "http://api.example/");
    /**
     * One static client serves every get and post. Results arrive through the given handler, not
     * as return values.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

}
