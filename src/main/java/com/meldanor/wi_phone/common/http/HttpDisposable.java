/*
 * Base observer for RxJava requests that shows a loading dialog while a request runs. Results go
 * to success and failures to error. The dialog is shown in onStart and dismissed on completion or
 * error, but only when the observer was built with a Context. Subclasses implement success and may
 * override error, which by default toasts the message.
 */
package com.meldanor.wi_phone.common.http;

import android.content.Context;
import android.widget.Toast;

import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.utils.Logger;

import io.reactivex.observers.DisposableObserver;

public abstract class HttpDisposable<T> extends DisposableObserver<T> {

    private static final String TAG="REQUEST";
    private Context mContext;

    public HttpDisposable() {
    }

    public HttpDisposable(Context context) {
        mContext = context;
    }

    @Override
    protected void onStart() {
        /*
        加载Diallog
         */
        if (mContext != null) {
            RequestDialogUtils.show(mContext);
        }
    }

    @Override
    public void onNext(T t) {
        // Does not dismiss the dialog; that waits for onComplete or onError.
        success(t);
    }

    @Override
    public void onError(Throwable e) {
        if (mContext != null) {
            RequestDialogUtils.dismiss();
        }
        Logger.e(TAG,"error: "+e.toString());
        // The message may be null for exceptions without one; HttpException supplies a default
        // text instead.
        error(e.getMessage());
    }

    @Override
    public void onComplete() {
        if (mContext != null) {
            RequestDialogUtils.dismiss();
        }
    }

    public abstract void success(T t);

    public void error(String msg) {
        // Uses the application context, so the toast works even when no Context was passed.
        Toast.makeText(App.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }
}
