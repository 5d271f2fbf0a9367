package com.obtatec.dataghost.data.utils;

import amigoui.changecolors.ChameleonColorManager;

import android.app.Activity;

/**
 * Chameleon colours for screens that draw their own action bar.
 */
public class NatChameleonUtils {

    /**
     * Gives the status bar the theme's app-bar colour, so it matches the in-layout action bar.
     */
    public static void setStatusBarColor(Activity activity) {
        if (ChameleonColorManager.isNeedChangeColor()) {
            activity.getWindow().setStatusBarColor(ChameleonColorManager.getAppbarColor_A1());
        }
    }
}
