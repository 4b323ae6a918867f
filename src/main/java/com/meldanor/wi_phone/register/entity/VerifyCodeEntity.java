/*
 * Response body of the verify-code request, carrying secSeq and marked @Expose for Gson.
 */
package com.meldanor.wi_phone.register.entity;

import com.google.gson.annotations.Expose;

public class VerifyCodeEntity {

    @Expose
    private String secSeq;

    public String getSecSeq() {
        return secSeq;
    }

    public void setSecSeq(String secSeq) {
        this.secSeq = secSeq;
    }
}
