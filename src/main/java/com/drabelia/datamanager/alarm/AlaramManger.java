/*
 * Schedules, through the system AlarmManager, the broadcasts that AalarmReceiver handles. Each
 * alarm is a PendingIntent keyed by a request code. The warning alarm and the two renewal alarms
 * use their own constants as that code and also carry them as the string extra "AlarmId", which
 * the receiver parses to choose a branch. The warning alarm repeats every 30 seconds starting now.
 * Each renewal alarm fires once and is rescheduled by the receiver.
 */
package com.drabelia.datamanager.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlaramManger {
	private static final String tag = "AlaramManger";
	public static final int ALARM_ID = 212121;
	public static final int ALARM_WARNINIG = 919191;
	public static final int ALARM_AUTO_RENEWAL_WIFI = 797979;
	public static final int ALARM_AUTO_RENEWAL_CELLULAR = 898989;
	/**
	 * Repeat interval in milliseconds: 30000 ms is 30 seconds.
	 */
	public static final int HALF_MINUTE = 30000;

	/**
	 * Hours of 0 or less keep the current hour. Example: at 14:50 with hours 0 and minutes 30,
	 * 14:30:00 today has passed, so the alarm starts at 14:30 tomorrow.
	 */
	public static void setAlaram(Context context, int hours, int minutes) {
		Calendar calNow = Calendar.getInstance();
		Calendar calSet = Calendar.getInstance();

		long sec = 1000l;
		long min_mili = sec * 60;
		long hourInMill = min_mili * 60;
		long dayInMill = hourInMill * 24;
		if (hours > 0)
			calSet.set(Calendar.HOUR_OF_DAY, hours);
		calSet.set(Calendar.MINUTE, minutes);
		calSet.set(Calendar.SECOND, 0);

		if (calSet.compareTo(calNow) <= 0) {
			// Today Set time passed, Start alarm on the next day
			calSet.add(Calendar.DATE, 1);
		}
		Intent intent = new Intent(context, AalarmReceiver.class);
		// No AlarmId extra is added, so the receiver returns early on these ticks.
		PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_ID,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Start at the set time, repeating every half minute.
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(),
				HALF_MINUTE, sender);

	}

	/**
	 * A PendingIntent matches an existing one by target and request code, ignoring extras. Reusing
	 * a code therefore reschedules that alarm.
	 */
	public static void updateAlaram(Context context, int requestCode, long triggerAt, String carId, String carName) {
		Intent intent = new Intent(context, AalarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, HALF_MINUTE, sender);
	}

	/**
	 * The rebuilt PendingIntent equals the scheduled one (same target and request code), which is
	 * what AlarmManager.cancel matches on.
	 */
	public static void cancelAlaram(Context context, int requestCode) {
		Intent intent = new Intent(context, AalarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
	public static void setAlaramForWarning(Context context) {
		Calendar calNow = Calendar.getInstance();
		Intent intent = new Intent(context, AalarmReceiver.class);
		intent.putExtra("AlarmId", "" + ALARM_WARNINIG);
		// FLAG_UPDATE_CURRENT writes this AlarmId into any existing PendingIntent with the same
		// code.
		PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_WARNINIG,	intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first run is now, then every HALF_MINUTE.
		am.setRepeating(AlarmManager.RTC_WAKEUP, calNow.getTimeInMillis(), HALF_MINUTE, sender);
	}

	public static void setAlarmAutoRenewalCellular(Context context, Calendar cal) {
		Intent intent = new Intent(context, AalarmReceiver.class);
		intent.putExtra("AlarmId", "" + ALARM_AUTO_RENEWAL_CELLULAR);
		// With flags 0 an existing PendingIntent for this code is reused, and its extra is the
		// same id anyway.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_AUTO_RENEWAL_CELLULAR, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// set() fires once. From Android 4.4 the system may deliver it later than the given time.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
	}
	public static void setAlarmAutoRenewalWifi(Context context, Calendar cal) {
		Intent intent = new Intent(context, AalarmReceiver.class);
		intent.putExtra("AlarmId", "" + ALARM_AUTO_RENEWAL_WIFI);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_AUTO_RENEWAL_WIFI, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
	}
}
