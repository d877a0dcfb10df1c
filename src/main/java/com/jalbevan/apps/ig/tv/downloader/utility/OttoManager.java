package com.jalbevan.apps.ig.tv.downloader.utility;

import com.squareup.otto.Bus;

/**
 * The app's single event bus. Events are posted and delivered on the main thread.
 */
public class OttoManager {

    private static final Bus bus = new Bus();

    public static void register(Object object) {
        bus.register(object);
    }

    public static void unregister(Object object) {
        bus.unregister(object);
    }

    public static void post(Object event) {
        bus.post(event);
    }

    /**
     * Carries the install referrer to MainActivity.referrerEvent.
     */
    public static class ConfigEvent {
        public String referrer;

        public ConfigEvent(String referrer) {
            this.referrer = referrer;
        }
    }
}
