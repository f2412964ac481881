// Stand-in for liblinphone's org.linphone.core.Log: writes to android.util.Log.
package org.linphone.core;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
