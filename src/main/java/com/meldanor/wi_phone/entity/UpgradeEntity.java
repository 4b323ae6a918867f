package com.meldanor.wi_phone.entity;

import com.google.gson.annotations.Expose;

/**
 * Server reply to upgrade: strategy 0 none, 1 optional, 2 forced; url is the APK to download.
 */
public class UpgradeEntity {

    @Expose
    private int strategy;

    @Expose
    private String url;

    public int getStrategy() {
        return strategy;
    }

    public String getUrl() {
        return url;
    }
}
