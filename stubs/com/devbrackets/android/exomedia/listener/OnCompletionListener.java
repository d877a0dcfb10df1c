/*
 * Stand-in for part of ExoMedia, which is not served here (see README).
 */
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
