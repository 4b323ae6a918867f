/*
 * Declares the backend calls as a Retrofit interface: each method becomes a POST to the relative
 * path in its annotation, resolved against the base URL of whichever Retrofit instance builds it.
 * All calls but getAppId are form-encoded, so each map entry is sent as one name=value field of
 * the body. Each call returns a cold RxJava Observable, so nothing goes out until it is
 * subscribed. The declared type (an entity, a String array or a Boolean) is what the response body
 * must be parsed into.
 */
package com.meldanor.wi_phone.common;

import com.meldanor.wi_phone.entity.AppIdEntity;
import com.meldanor.wi_phone.entity.RsCodeEntity;
import com.meldanor.wi_phone.entity.UpgradeEntity;
import com.meldanor.wi_phone.login.entity.LoginEntity;
import com.meldanor.wi_phone.register.entity.VerifyCodeEntity;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Backend calls. getAppId and getServiceIp go to the platform (HttpClient.getPlatformApi()), the
 * others to the service chosen by getServiceIp (HttpClient.getInstance()). Parameters are sent as
 * a form body.
 */
public interface API {

    @POST("getAppId")
    Observable<AppIdEntity> getAppId();

    /**
     * Its answer is parsed as a bare array of strings rather than an entity.
     */
    @FormUrlEncoded
    @POST("getServiceIp")
    Observable<String[]> getServiceIp(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("login")
    Observable<LoginEntity> login(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("loginWithVerify")
    Observable<LoginEntity> loginWithVerify(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getVerify")
    Observable<VerifyCodeEntity> getVerify(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("isRegister")
    Observable<RsCodeEntity> isRegister(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("register")
    Observable<RsCodeEntity> register(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("setPassword")
    Observable<RsCodeEntity> setPassword(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("feedback")
    Observable<RsCodeEntity> feedback(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("report")
    Observable<RsCodeEntity> report(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("upgrade")
    Observable<UpgradeEntity> upgrade(@FieldMap Map<String, String> map);

    /**
     * activate, deactivate, sendMsg and callReport expect the body to be a single boolean value,
     * not an object.
     */
    @FormUrlEncoded
    @POST("activate")
    Observable<Boolean> activate(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("deactivate")
    Observable<Boolean> deactivate(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("sendMsg")
    Observable<Boolean> sendMsg(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("callReport")
    Observable<Boolean> callReport(@FieldMap Map<String, String> map);
}
