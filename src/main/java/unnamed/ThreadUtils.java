/*
 * Reports whether the caller runs on the main thread by comparing its Looper with the main Looper.
 */
package unnamed;

import android.os.Looper;

public class ThreadUtils {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
