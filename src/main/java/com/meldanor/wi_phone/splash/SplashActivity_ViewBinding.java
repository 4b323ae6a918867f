/*
 * Sets SplashActivity's mSplashView from the splash_view found in the source view and sets it back
 * to null on unbind. Unbind may run once per binding, because it clears target and a second call
 * throws.
 */
package com.meldanor.wi_phone.splash;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldanor.wi_phone.R;

/**
 * Binds the splash root view, the snackbar anchor.
 */
public class SplashActivity_ViewBinding<T extends SplashActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SplashActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mSplashView = Utils.findRequiredView(source, R.id.splash_view, "field 'mSplashView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSplashView = null;

    this.target = null;
  }
}
