/*
 * Stand-in for the Amigo UI library's ChameleonColorManager (amigoui, not served by any registry),
 * which follows the system theme's colours. No theme changes colours here, so isNeedChangeColor()
 * answers false and the getters give the app's fixed colours.
 */
package amigoui.changecolors;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

public class ChameleonColorManager {
    private static ChameleonColorManager sInstance;

    public static synchronized ChameleonColorManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChameleonColorManager();
        }
        return sInstance;
    }

    public void register(Context context, boolean b) {
    }

    public void onCreate(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public static boolean isNeedChangeColor() {
        return false;
    }

    public static int getAppbarColor_A1() {
        return 0xff1e88e5;
    }

    public static int getBackgroudColor_B1() {
        return Color.WHITE;
    }

    public static int getPopupBackgroudColor_B2() {
        return 0xfff5f5f5;
    }

    public static int getContentColorPrimaryOnBackgroud_C1() {
        return 0xde000000;
    }

    public static int getContentColorSecondaryOnBackgroud_C2() {
        return 0x8a000000;
    }

    public static int getAccentColor_G1() {
        return 0xff1e88e5;
    }
}
