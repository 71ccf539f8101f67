/*
 * Stand-in for the push-messaging client library (not served by any registry): the name of the
 * app's push service class, relative to the app's package.
 */
package com.google.android.gcm;

public class a {
    public static String a;
}
