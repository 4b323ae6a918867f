package com.meldanor.wi_phone.record.present;

import android.support.v7.widget.RecyclerView;

import com.meldanor.wi_phone.common.IBasePresent;

/**
 * <pre>
 *     desc   : 通话记录逻辑处理接口
 * </pre>
 */
public interface IRecordListPresent extends IBasePresent {

    /**
     * 装载 RecyclerView
     *
     * @param recyclerView 通话记录的 RecyclerView
     */
    void attachView(RecyclerView recyclerView);

    /** 重新获取通话记录  */
    void refresh();

    /** 注册广播接收器  */
    void register();

    /** 界面显示时使用  */
    void onShow();

    /**
     * 检查软件权限
     *
     * @return 是否有读取通话记录的权限
     */
    boolean checkPermission();
}
