/*
 * Presenter contract adding one action, complete, which submits this step; everything else comes
 * from IBasePresent.
 */
package com.meldanor.wi_phone.forget.present;

import com.meldanor.wi_phone.common.IBasePresent;

public interface IForgetStep2Present extends IBasePresent {
    /**
     * 提交
     */
    void complete();
}
