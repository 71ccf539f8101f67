/*
 * Android logging wrapper that writes each message under a tag built from static prefixes. Each
 * message is preceded by a short clock reading and, off the main thread, by the thread's
 * description. The static packagePrefix and tagPrefix must be set before any instance is built,
 * including the static LOG fields of other classes, or construction fails. The per-instance
 * enabled flag silences debug and info only; error and warn always log.
 */
package unnamed;

import android.os.Looper;
import android.util.Log;

import java.text.NumberFormat;

public class ComponentLog {

    private final String tag;
    /**
     * Static and shared by all instances; each constructor call replaces it with an equal format,
     * and timestamp reads it under the class lock.
     */
    private static NumberFormat timeFormat;
    public static String packagePrefix;
    public static String tagPrefix;
    public static boolean enabledByDefault = true;
    private boolean enabled;

    /**
     * Each instance copies enabledByDefault at construction, so changing that static later leaves
     * existing instances as they are.
     */
    public ComponentLog(final String variation) {
        enabled = enabledByDefault;
        final NumberFormat ff = NumberFormat.getNumberInstance();
        ff.setMinimumFractionDigits(3);
        ff.setMinimumIntegerDigits(3);
        timeFormat = ff;
        tag = buildTag(variation);
    }

    public ComponentLog disable()
    {
        this.enabled = false;
        return this;
    }

    public ComponentLog setEnabled(final boolean enabled){
        this.enabled  =enabled;
        return this;
    }

    public ComponentLog(final Class<?> component) {
        this(component, true);
    }

    public ComponentLog(final Class<?> component, final boolean appendSimpleComponentName) {
        this(tagFor(component, appendSimpleComponentName));
    }
    /**
     * Example: tagPrefix "app" with variation "net.Foo" gives "app.net.Foo"; an empty variation
     * gives just "app".
     */
    private static String buildTag(String variation) {

        Preconditions.requireNonNullWithMessage("forgot to initialize ComponentLog API", tagPrefix);

        return new StringBuilder(String.valueOf(tagPrefix))
                .append( variation.length() > 0? "."+ variation : "")
                .toString();


    }
    
    /**
     * Example: packagePrefix "a.b" and class a.b.net.impl.Foo give package "net.impl", then "net"
     * once .impl is stripped, then "net.Foo", or "net." without the simple name. A package outside
     * the prefix is kept whole, and a package equal to the prefix leaves just "Foo".
     */
    private static String tagFor(final Class<?> component, final boolean appendSimpleComponentName) {

        String aPackage = "";
        Package pack = component.getPackage();
        if (pack != null) {


            Preconditions.requireNonNullWithMessage("forgot to initialize ComponentLog API", packagePrefix);
            aPackage = pack.getName();
            if (aPackage.startsWith(packagePrefix)) {
                if (aPackage.equals(packagePrefix)) {
                    aPackage = "";
                } else {
                    // The +1 skips the dot that follows the prefix, e.g. "a.b.net.impl" becomes
                    // "net.impl".
                    aPackage = aPackage.substring(packagePrefix.length() + 1);
                }
            }
        }

        if(aPackage.endsWith(".impl")){
            aPackage = aPackage.substring(0, aPackage.length()-".impl".length());
        }

        String logPrefix = aPackage.length()>0? aPackage.concat("."):"";

        return appendSimpleComponentName? logPrefix.concat(component.getSimpleName()): logPrefix;
    }
    
    
    public final void debug(String s) {
        if(!enabled) return;
        String str = decorate(s);
        Log.d(tag, timestamp() + str);
    }

    /**
     * Synchronized because the shared NumberFormat is not thread-safe. Milliseconds are reduced
     * modulo 1,000,000 and shown as seconds with at least three integer and three fraction digits,
     * e.g. 1234567 ms gives "234.567 " and 5 ms gives "000.005 ".
     */
    public final static synchronized String timestamp() {

        long mms = System.currentTimeMillis() % 1000000;
        float ms = mms / 1000.0f;
        return timeFormat.format(ms) + " ";
    }

    public String decorate(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            message = Thread.currentThread().toString() + " " + message;
        }
        return message;
    }

    
    /**
     * Unlike debug, error and warn ignore enabled and print the raw float rather than using
     * timeFormat.
     */
    public final void error(String s) {


        String str = decorate(s);
        Log.e(tag, (System.currentTimeMillis() % 1000000) / 1000.0f + " " + str );
    }

    public final void errorWithThrowable(String s, Throwable t) {

        String str = decorate(s);
        Log.e(tag, (System.currentTimeMillis() % 1000000) / 1000.0f + " " + str, t);
    }

    public final void info(String s) {
        if(!enabled) return;

        String str = decorate(s);
        Log.i(tag, (System.currentTimeMillis() % 1000000) / 1000.0f + " " + str);
    }

    public final void warn(String s) {

        String str = decorate(s);
        Log.w(tag, (System.currentTimeMillis() % 1000000) / 1000.0f + " " + str);
    }

    public final void warnWithThrowable(String s, Throwable t) {

        String str = decorate(s);
        Log.w(tag, (System.currentTimeMillis() % 1000000) / 1000.0f + " " + str, t);
    }
    /**
     * Logs under the tag that a ComponentLog built for component would use, with its simple name
     * appended.
     */
    public final void warnFor(Class<?> component, String msg, final Throwable t) {
        String str = decorate(msg);
        String correctTag = buildTag( tagFor(component, true));
        Log.w(correctTag, (System.currentTimeMillis() % 1000000) / 1000.0f + " " + str, t);

    }


}
