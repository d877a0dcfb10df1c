/*
 * Stand-in for part of ExoMedia, which is not served here (see README).
 */
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
