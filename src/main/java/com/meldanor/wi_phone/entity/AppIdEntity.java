package com.meldanor.wi_phone.entity;

import com.google.gson.annotations.Expose;

/**
 * Platform reply to getAppId: the id this install sends as appId.
 */
public class AppIdEntity {

    @Expose
    private String appId;

    public String getAppId() {
        return appId;
    }
}
