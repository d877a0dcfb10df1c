/*
 * A serializable pair: a media path and a flag marking it as an image.
 */
package com.jalbevan.apps.ig.tv.downloader.model;

import java.io.Serializable;

public class ModelImagesVideos implements Serializable{

    public String pathImageVideo;
    public boolean isImage;

}
