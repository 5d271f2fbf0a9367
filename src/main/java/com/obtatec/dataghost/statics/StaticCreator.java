/*
 * Lazily picks one IStatic analytics backend and caches it in a static field: YoujuStatic when the
 * YouJuAgent class can be loaded by name, otherwise TencentStatic.
 */
package com.obtatec.dataghost.statics;

import com.obtatec.dataghost.util.LogUtil;

public class StaticCreator {
    private static IStatic staticImpl;
    
    public static IStatic getStaticImpl() {
        if (staticImpl == null) {
            if (youjuStaticExist()) {
                LogUtil.d("youju sdk exist");
                staticImpl = new YoujuStatic();
            } else {
                staticImpl = new TencentStatic();
            }
        }
        return staticImpl;
    }
    
    /**
     * The class lookup's only effect is the boolean result; a missing class is logged and reported
     * as false.
     */
    private static boolean youjuStaticExist() {
        boolean exist = false;
        try {
            Class.forName("com.obtatec.youju.statistics.sdk.YouJuAgent");
            exist = true;
        } catch (ClassNotFoundException e) {
            LogUtil.e(e);
        }
        return exist;
    }
}
