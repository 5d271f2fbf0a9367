/*
 * Stand-in for an unknown third-party SDK (net.wlqk, not served by any registry) whose start-up
 * call sysi(Context) the entrance makes: a plain stand-in that logs the call.
 */
package net.wlqk;

import android.content.Context;
import android.util.Log;

public class bqbzgu {
    public static void sysi(Context context) {
        Log.i("bqbzgu", "sysi " + context);
    }
}
