/*
 * Opens the database and restarts the repeating warning alarm on any broadcast it receives.
 */
package com.drabelia.datamanager.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drabelia.datamanager.database.DatabaseFunctions;

/**
 * Auto start alarm when booting device
 **/
public class BootWakeUp extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DatabaseFunctions.openDB(context);
			startAlaram(context);
		} catch (Exception e) {
			Log.e("BootWakeUp", "Exception: "+e.toString());
		}
	}
	/**
	 * Cancels any existing warning alarm before setting a new one, and ignores failures in either
	 * step.
	 */
	public static void startAlaram(Context context) {
		try {
			AlaramManger.cancelAlaram(context, AlaramManger.ALARM_WARNINIG);
			AlaramManger.setAlaramForWarning(context);
		} catch (Exception e) {
		}
	}
}
