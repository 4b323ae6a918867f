/*
 * Carries the server's numeric result code; the feedback flow counts rsCode 0 as success.
 */
package com.meldanor.wi_phone.entity;

import com.google.gson.annotations.Expose;

public class RsCodeEntity {

    @Expose
    private int rsCode;

    public int getRsCode() {
        return rsCode;
    }

    public void setRsCode(int rsCode) {
        this.rsCode = rsCode;
    }
}
