/*
 * Base class for every screen in the app. Each subclass is registered with ActivityCollector for
 * its lifetime, can request a status bar colour, and gets helpers to show a toast and to hide the
 * soft keyboard. A subclass that wants a coloured bar must call setSystemBarColor before
 * super.onCreate, because the colour is read only once, in onCreate.
 */
package com.meldanor.wi_phone.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * 界面基类
 */
public class CommonActivity extends AppCompatActivity {
    /**
     * Colour resource id; 0 means none was requested, and the theme's status bar is left alone.
     */
    private int mBarColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        // setSystemBarColor runs before super.onCreate, so the colour is applied here.
        if (mBarColor != 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, mBarColor));
        }
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    protected Activity getAty() {
        return this;
    }

    protected void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void hideSoftWareKey() {
        // With no focused view, the decor view's window token is used, which still belongs to this
        // window.
        View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void setSystemBarColor(@ColorRes int colorRes) {
        mBarColor = colorRes;
    }
}
