package com.meldanor.wi_phone.record.present;

import android.support.v7.widget.RecyclerView;

import com.meldanor.wi_phone.common.IBasePresent;

/**
 * <pre>
 *     desc   : 通话记录详情逻辑处理接口
 * </pre>
 */
public interface IRecordDetailPresent extends IBasePresent {

    /**
     * 加载适配器等信息
     *
     * @param recyclerView 通话记录详情的 RecyclerView
     */
    void attachView(RecyclerView recyclerView);

    /** 获取当前联系人手机号  */
    String getPhone();
}
