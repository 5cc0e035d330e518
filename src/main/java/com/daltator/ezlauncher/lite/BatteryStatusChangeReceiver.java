/*
 * Forwards each battery broadcast to a Handler given at construction, so the handling code runs on
 * that handler's thread rather than in the receiver.
 */
package com.daltator.ezlauncher.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;

import com.daltator.info.Constants;

/**
 * Hands each battery change to the screen's handler as UI_BATTERY_CHANGED, with arg1 the level
 * in percent and arg2 the plugged extra (0 on battery).
 */
public class BatteryStatusChangeReceiver extends BroadcastReceiver {
	private Handler mHandler;

	public BatteryStatusChangeReceiver(Handler handler){
		mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

		// Converts level and scale to a whole percent, e.g. level 45 of scale 50 sends 90; a
		// missing scale counts as 100 and a missing level as 0.
		mHandler.obtainMessage(Constants.UI_BATTERY_CHANGED, level * 100 / scale, plugged).sendToTarget();
	}
}
