/*
 * A broadcast receiver whose onReceive ignores every intent, so receiving one has no effect.
 */
package com.galvibex.warehouse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The type of IndexActivity's receiver field; nothing registers one.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
