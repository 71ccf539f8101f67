/*
 * Forwards every network state change broadcast to the NetworkCallback registered in the
 * ServiceLocator, ignoring the intent's contents, so the callback decides what to do when the
 * network returns.
 */
package com.dortavan.btcticker.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.NetworkCallback;
import unnamed.ServiceLocator;

/**
 * receives broadcast when network state changes
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    NetworkCallback app = ServiceLocator.get(NetworkCallback.class);
    app.onNetworkAvailable();
  }
}
