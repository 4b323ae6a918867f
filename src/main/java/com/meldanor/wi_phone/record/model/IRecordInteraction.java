package com.meldanor.wi_phone.record.model;

import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;

import java.util.List;

/**
 * <pre>
 *     desc   : 通话记录交互处理
 * </pre>
 */
public interface IRecordInteraction extends IBaseInteraction {

    /**
     * 获取通话记录列表
     *
     * @param listener 监听
     */
    void getCallLog(BaseListener<List<ContactsEntity>> listener);

    /**
     * 获取同一联系人相关的通话记录
     *
     * @param phone   手机号
     * @param listener 监听
     */
    void getCallLogWithPhone(String phone, BaseListener<List<ContactsEntity>> listener);
}
