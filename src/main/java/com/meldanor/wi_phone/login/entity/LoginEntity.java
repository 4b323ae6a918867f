/*
 * Serializable holder for the fields of a successful login response: device id, IMS and SIP
 * registration data, carrier, result code, SMS sending details, delay, first-login flag and help
 * address. Every field carries @Expose, so Gson reads it when configured to honour that
 * annotation; the class offers getters only.
 */
package com.meldanor.wi_phone.login.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 登陆成功后，响应体的所有信息
 */

public class LoginEntity implements Serializable{
    @Expose
    private String esn;//设备的唯一标识

    @Expose
    private String imsi;

    /**
     * Gson matches fields by exact name here, so the response keys must use the same capitals as
     * ImsDomain, SIPProxy, SIPAccount, SIPPassword and Smsc.
     */
    @Expose
    private String ImsDomain;

    @Expose
    private String SIPProxy;

    @Expose
    private String SIPAccount;

    @Expose
    private String SIPPassword;

    @Expose
    private String encryptionFlag;

    @Expose
    private String carrier;

    /**
     * Int fields stay 0 when their key is absent from the response.
     */
    @Expose
    private int rsCode;//服务端是否认为登陆成功

    @Expose
    private String Smsc;//发送短信的SMSC

    @Expose
    private String smsNum;//发送下行短信的目标号码

    @Expose
    private String smsContentAndroid;//短信内容

    @Expose
    private int delayTime;//间隔时长

    @Expose
    private int termIdenticalFlag;//标识的作用是，生成标识的终端是第一次登陆

    @Expose
    private String helpWebAddr;//服务端返回的帮助页面入口地址

    public int getTermIdenticalFlag() {
        return termIdenticalFlag;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public String getEsn() {
        return esn;
    }

    public String getImsi() {
        return imsi;
    }

    public String getImsDomain() {
        return ImsDomain;
    }

    public String getSIPProxy() {
        return SIPProxy;
    }

    public String getSIPAccount() {
        return SIPAccount;
    }

    public String getSIPPassword() {
        return SIPPassword;
    }

    public String getEncryptionFlag() {
        // A null or empty flag is returned as the string "false", so callers never get null here;
        // any other value comes back unchanged.
        return TextUtils.isEmpty(encryptionFlag) ? "false" : encryptionFlag;
    }

    public String getCarrier() {
        return carrier;
    }

    public int getRsCode() {
        return rsCode;
    }

    public String getSmsc() {
        return Smsc;
    }

    public String getSmsNum() {
        return smsNum;
    }

    public String getSmsContentAndroid() {
        return smsContentAndroid;
    }

    public String getHelpWebAddr() {
        return helpWebAddr;
    }
}
