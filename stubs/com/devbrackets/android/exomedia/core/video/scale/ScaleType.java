/*
 * Stand-in for part of ExoMedia, which is not served here (see README). The platform player
 * always fits the video in its view, keeping its aspect ratio.
 */
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType {
    FIT_CENTER
}
