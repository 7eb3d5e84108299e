/*
 * Quits the app at once by killing its own process, with no lifecycle callbacks.
 */
package com.brineria.gwjniutils.gwcoreutils.apk;

import android.os.Process;

public class GWApkUtils {

    /** Ends the game's process. */
    public static void execApplicationQuit() {
        Process.killProcess(Process.myPid());
    }
}
