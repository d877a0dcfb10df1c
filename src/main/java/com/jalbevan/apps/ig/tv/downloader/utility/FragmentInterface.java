/*
 * A callback contract that tells a fragment it has become visible.
 */
package com.jalbevan.apps.ig.tv.downloader.utility;

public interface FragmentInterface {
    public void fragmentBecameVisible();
}
