/*
 * Declares a single method through which a view is handed a text message to show.
 */
package com.meldanor.wi_phone.common;

public interface IBaseView {
    void showMsg(String msg);
}
