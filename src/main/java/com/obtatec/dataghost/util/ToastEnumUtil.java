package com.obtatec.dataghost.util;

import android.content.Context;

/**
 * Toast helper held as an enum singleton; init gives it the application context.
 */
public enum ToastEnumUtil {
    builder;

    private Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
