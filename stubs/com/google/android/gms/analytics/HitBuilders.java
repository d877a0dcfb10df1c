/*
 * Stand-in for Google Analytics, which is not served here (see README).
 */
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        private static final String[][] CAMPAIGN_PARAMS = {
                {"utm_source", "&cs"}, {"utm_medium", "&cm"}, {"utm_campaign", "&cn"},
                {"utm_term", "&ck"}, {"utm_content", "&cc"}};

        private final Map<String, String> params = new HashMap<>();

        /** Takes the utm_ campaign fields from the URL's query. */
        public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
            // This stub reads only the five utm_ fields; the Analytics library also takes ad click
            // ids such as gclid.
            Uri uri = Uri.parse(url);
            for (String[] param : CAMPAIGN_PARAMS) {
                String value = uri.getQueryParameter(param[0]);
                if (value != null) {
                    params.put(param[1], value);
                }
            }
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>(params);
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
