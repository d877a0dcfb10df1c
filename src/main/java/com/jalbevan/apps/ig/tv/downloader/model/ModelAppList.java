/*
 * Holds five text fields that describe one listed app: its icon, description, download icon, store
 * link and title. Instances are filled only through the nested Builder, whose with* calls each set
 * one field and return the same builder, so they can be chained before build().
 */
package com.jalbevan.apps.ig.tv.downloader.model;

public class ModelAppList {
    private String mAppIcon;
    private String mDesc;
    private String mDownloadIcon;
    private String mStoreLink;
    private String mTitle;

    public String getAppIcon() {
        return this.mAppIcon;
    }

    public String getDesc() {
        return this.mDesc;
    }

    public String getDownloadIcon() {
        return this.mDownloadIcon;
    }

    public String getStoreLink() {
        return this.mStoreLink;
    }

    public String getTitle() {
        return this.mTitle;
    }

    /**
     * Any field never set stays null, and its getter on the built object then returns null.
     */
    public static class Builder {
        private String mAppIcon;
        private String mDesc;
        private String mDownloadIcon;
        private String mStoreLink;
        private String mTitle;

        /**
         * Each call creates a new object from the values held at that moment, so one builder can
         * produce several objects, and later with* calls leave the earlier objects unchanged.
         */
        public ModelAppList build() {
            ModelAppList thisModelAppList = new ModelAppList();
            thisModelAppList.mAppIcon = this.mAppIcon;
            thisModelAppList.mDesc = this.mDesc;
            thisModelAppList.mDownloadIcon = this.mDownloadIcon;
            thisModelAppList.mStoreLink = this.mStoreLink;
            thisModelAppList.mTitle = this.mTitle;
            return thisModelAppList;
        }

        public Builder withAppIcon(String sAppIcon) {
            this.mAppIcon = sAppIcon;
            return this;
        }

        public Builder withDesc(String sDesc) {
            this.mDesc = sDesc;
            return this;
        }

        public Builder withDownloadIcon(String sDownloadIcon) {
            this.mDownloadIcon = sDownloadIcon;
            return this;
        }

        public Builder withStoreLink(String sStoreLink) {
            this.mStoreLink = sStoreLink;
            return this;
        }

        public Builder withTitle(String sTitle) {
            this.mTitle = sTitle;
            return this;
        }
    }
}
