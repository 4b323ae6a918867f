package com.meldanor.wi_phone.sms.model;

import android.content.ContentResolver;

import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.sms.entity.SmsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface: {@link ISmsInteraction}
 * <p>
 * 描述： 短信业务的接口类，所有的短信业务类都必须实现这个接口中的方法
 * <p>
 */

public interface ISmsInteraction {
    /**
     * msg常量，用来做消息标识
     */
    public static final int UPDATE_MESSAGE = 3;
    /**
     * no update_message
     */
    public static final int NO_UPDATE_MESSAGE = 4;
    /**
     * the error of update information
     */
    public static final int UPDATE_ERROR_MESSAGE = 5;

    /**
     * 短信发送
     * @param appId 应用 id
     * @param phoneList 手机号列表
     * @param content 短信内容
     * @param listener 短信发送监听器
     */
    void sendSms(String appId, ArrayList<String> phoneList, String content, IBaseInteraction.BaseListener<Boolean> listener);

    /**
     * 获取短信对话列表
     * @param listener 短信监听器
     */
    void getSmsList(IBaseInteraction.BaseListener<List<SmsEntity>> listener);

    /**
     * 检索 contact
     * @param number 电话号码
     * @param listener 通讯录监听器
     */
    void loadContact(String number, IBaseInteraction.BaseListener<SmsEntity> listener);

    /**
     * 加载短信对话
     * @param number 电话号码
     * @param startId 开始 id
     * @param listener 列表监听器
     */
    void loadMessage(String number, long startId, IBaseInteraction.BaseListener<List<SmsEntity>> listener);

    /**
     * 注册监听器
     */
    void register(ContentResolver contentResolver);

    /**
     *  反注册监听器
     */
    void unRegister(ContentResolver contentResolver);

    /**
     * 删除对话
     * @param threadId 会话id
     */
    void delete(long threadId);

    /**
     * 删除短信
     * @param _id 短信 id
     */
    void deleteOneItem(long _id);

    /**
     * 删除短信
     * @param _id 短信 id
     * @param thread_id 会话 id
     */
    void deleteOneItem(long thread_id, long _id);
}
