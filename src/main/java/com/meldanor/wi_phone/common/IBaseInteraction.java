/*
 * Declares a generic callback that reports either a typed result or an error message.
 */
package com.meldanor.wi_phone.common;

public interface IBaseInteraction {
    interface BaseListener<T> {
        void success(T data);

        void error(String msg);
    }
}
