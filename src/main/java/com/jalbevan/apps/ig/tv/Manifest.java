/*
 * Holds one permission name as a compile-time string constant.
 */
package com.jalbevan.apps.ig.tv;

public final class Manifest { 
  public static final class permission { 
    public static final String C2D_MESSAGE="com.jalbevan.apps.ig.tv.downloader.permission.C2D_MESSAGE";
  } 
}
