/*
 * Static guards that throw IllegalStateException when an expected condition fails: a null
 * argument, a false condition, code that must not be reached, or work started on the main thread.
 * Each guard returns normally only when its check passes.
 */
package unnamed;

import android.os.Looper;

public class Preconditions {
    public static final void fail(String msg) {
        throw new IllegalStateException(msg);
    }

    /**
     * Always throws. The Object return type lets a switch default assign its result, so the
     * variable is definitely assigned, as in AlertRequestTask.
     */
    public static final Object unreachable() {
        throw new IllegalStateException("FIXME");
    }

    public static final void requireNonNull(Object arg) {
        if (arg == null)
            throw new IllegalStateException("unexpected null value passed");
    }

    public static final void requireNonNullWithMessage(String message, Object arg) {
        if (arg == null)
            throw new IllegalStateException("unexpected null value passed: " + message);
    }

    public static final void checkTrue(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("expected true expression");
        }
    }

    public static final void assertNotOnUiThread() {
        // The main thread is detected by comparing Loopers; a thread with no Looper gets null,
        // which differs from the main one, so the check passes.
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("can't run on UI thread");
    }

}
