/*
 * Listener that can also hand over the Activity it belongs to.
 */
package com.dortavan.btcticker;

import android.app.Activity;

import unnamed.Listener;

public interface ActivityHolder extends Listener {
    Activity getActivity();
}
