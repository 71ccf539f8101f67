package com.dortavan.btcticker;

import android.app.Activity;

import unnamed.BaseCallback;

/**
 * Lets callback users reach the hosting Activity. TickerActivity returns itself.
 */
public interface ActivityHolder extends BaseCallback {
    Activity getActivity();
}
