/*
 * Declares two lifecycle hooks, a start and a destroy, taking no arguments and returning nothing.
 */
package com.meldanor.wi_phone.common;

public interface IBasePresent {
    void onStart();
    void onDestroy();
}
