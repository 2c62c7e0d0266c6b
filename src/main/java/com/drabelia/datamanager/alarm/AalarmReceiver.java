/*
 * Handles this app's alarm broadcasts and picks a branch from the "AlarmId" string extra. The
 * warning branch records usage, then checks each Wifi and Cellular plan against its full limit and
 * against 90% of it. It also starts one background task per stored app to check that app's own
 * limit. The two renewal branches save the next period of today's Wifi or Cellular plan and
 * schedule the next renewal at that period's end. showNotification and the tasks read the fields
 * that onReceive sets, so onReceive has to run first.
 */
package com.drabelia.datamanager.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.drabelia.datamanager.DataMonitor.dal.AppsUsageLogs;
import com.drabelia.datamanager.DataMonitor.dal.UsageLogs;
import com.drabelia.datamanager.MainActivity;
import com.drabelia.datamanager.R;
import com.drabelia.datamanager.database.DatabaseFunctions;
import com.drabelia.datamanager.objects.AppInfo;
import com.drabelia.datamanager.objects.DataPlan;
import com.drabelia.datamanager.objects.Globle;
import com.drabelia.datamanager.objects.PreferenceData;
import com.drabelia.datamanager.objects.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class AalarmReceiver extends BroadcastReceiver {
    /**
     * Today's date in Globle.DATE_FORMAT. Only the warning branch sets it, and each GetAppsUsage
     * task reads it to look up its plan.
     */
    private String mTodayDate;
    /**
     * Set at the start of every onReceive. showNotification and the background tasks use it, so
     * they rely on onReceive having stored it first.
     */
    private Context mContext;
    private String tag=AalarmReceiver.class.getSimpleName();
    private NotificationManager mNotificationManager;
    android.support.v4.app.NotificationCompat.Builder builder;
    /**
     * Filled only by the app-limit step. Each GetAppsUsage task reads the entry at its own
     * position, both in the background and again on completion.
     */
    private ArrayList<AppInfo> mAppInfoList;
    /**
     * The Wifi and Cellular plan-limit warnings share this id, so posting one replaces the other
     * if it is still shown.
     */
    private final int NOTIFICATION_PLAN_LIMIT = 5454;
    /**
     * Shared by both 90% warnings, so a later one replaces an earlier one still on screen.
     */
    private final int NOTIFICATION_90_LIMIT = 5252;
    /**
     * Base id for app warnings. Each app adds its list position, so two apps' warnings do not
     * replace each other.
     */
    private final int NOTIFICATION_APP_LIMIT = 666;
    private String Todate;
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        try {
            // The database is opened before any branch reads plans. If opening throws, the
            // broadcast is logged and dropped.
            DatabaseFunctions.openDB(context);
            // The plain intent built by setAlaram carries no AlarmId, so it stops here.
            if(!intent.hasExtra("AlarmId")) {
                    return;
            }
        } catch (Exception e1) {
            Log.e(tag, "onReceive Error : " + e1.toString());
            return;
        }
        try {
            // The id arrives as a string ("" + int). A missing or non-numeric value throws, and
            // the catch below logs it.
            if(Integer.parseInt(intent.getStringExtra("AlarmId")) == AlaramManger.ALARM_WARNINIG){
                // Records the usage since the last tick before the checks read it.
                Utility.recordUsage(mContext);
                Calendar c = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat(Globle.DATE_FORMAT);
                mTodayDate = dateFormat.format(c.getTime());
                long totalUsage;
                // Each check runs only while its enabling preference is true. Its matching
                // "...First" preference then limits it to one notification, because later alarms
                // skip it once that flag is set. With no plan covering today the lookup gives an
                // empty DataPlan (id 0), whose check is skipped so the next one still runs.
                if(PreferenceData.getBooleanPref(PreferenceData.KEY_PLAN_LIMIT_REACHED_WIFI, mContext)) {
                    DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(Globle.WIFI, mTodayDate);
                    if(dataPlan.getId() > 0) {
                        // Usage is summed from the plan's start date up to today. It is queried on
                        // every tick even after the one-time flag is set.
                        totalUsage = UsageLogs.getDataUsage(dateFormat.parse(dataPlan.getFromDate()), dateFormat.parse(mTodayDate), Globle.USAGE_TYPE.WIFI);
                        if(totalUsage >= dataPlan.getDataLimit() && !PreferenceData.getBooleanPref(PreferenceData.KEY_PLAN_LIMIT_REACHED_WIFI_FIRST, mContext)) {
                            showNotification("You have reached your wifi plan limit", "Warning", NOTIFICATION_PLAN_LIMIT);
                            PreferenceData.setBooleanPref(PreferenceData.KEY_PLAN_LIMIT_REACHED_WIFI_FIRST, mContext, true);
                        }
                    }
                }
                if (PreferenceData.getBooleanPref(PreferenceData.KEY_PLAN_LIMIT_REACHED_CELLULAR, mContext)) {
                    DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(Globle.CELLULAR, mTodayDate);
                    if(dataPlan.getId() > 0) {
                        totalUsage = UsageLogs.getDataUsage(dateFormat.parse(dataPlan.getFromDate()), dateFormat.parse(mTodayDate), Globle.USAGE_TYPE.CELLULAR);
                        if(totalUsage >= dataPlan.getDataLimit() && !PreferenceData.getBooleanPref(PreferenceData.KEY_PLAN_LIMIT_REACHED_CELLULAR_FIRST, mContext)) {
                            showNotification("You have reached your cellular plan limit", "Warning", NOTIFICATION_PLAN_LIMIT);
                            PreferenceData.setBooleanPref(PreferenceData.KEY_PLAN_LIMIT_REACHED_CELLULAR_FIRST, mContext, true);
                        }
                    }
                }
                //::::::::::: 90% :::::::::::
                if(PreferenceData.getBooleanPref(PreferenceData.KEY_90_LIMIT_REACHED_WIFI, mContext)) {
                    DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(Globle.WIFI, mTodayDate);
                    if(dataPlan.getId() > 0) {
                        totalUsage = UsageLogs.getDataUsage(dateFormat.parse(dataPlan.getFromDate()), dateFormat.parse(mTodayDate), Globle.USAGE_TYPE.WIFI);
                        // The 100L factor keeps the multiply in long before the floating division.
                        // For example, usage 900 against a limit of 1000 gives 90000 / 1000 =
                        // 90.0, which meets the test. The division is floating, so a limit of 0
                        // gives Infinity (or NaN with no usage) instead of throwing.
                        double percentage = (double) (100L * totalUsage) / dataPlan.getDataLimit();
                        Log.e("AalarmReceiver", "onReceive percentage Wifi: " + percentage);
                        if(90 <= percentage && !PreferenceData.getBooleanPref(PreferenceData.KEY_90_LIMIT_REACHED_WIFI_FIRST, mContext)) {
                            showNotification("You have reached your wifi plan 90% limit", "Warning", NOTIFICATION_90_LIMIT);
                            PreferenceData.setBooleanPref(PreferenceData.KEY_90_LIMIT_REACHED_WIFI_FIRST, mContext, true);
                        }
                    }
                }
                if (PreferenceData.getBooleanPref(PreferenceData.KEY_90_LIMIT_REACHED_CELLULAR, mContext)) {
                    DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(Globle.CELLULAR, mTodayDate);
                    if(dataPlan.getId() > 0) {
                        totalUsage = UsageLogs.getDataUsage(dateFormat.parse(dataPlan.getFromDate()), dateFormat.parse(mTodayDate), Globle.USAGE_TYPE.CELLULAR);
                        double percentage = (double) (100L * totalUsage) / dataPlan.getDataLimit();
                        Log.e("AalarmReceiver", "onReceive percentage Celluler: " + percentage);
                        if(90 <= percentage && !PreferenceData.getBooleanPref(PreferenceData.KEY_90_LIMIT_REACHED_CELLULAR_FIRST, mContext)) {
                            showNotification("You have reached your cellular plan 90% limit", "Warning", NOTIFICATION_90_LIMIT);
                            PreferenceData.setBooleanPref(PreferenceData.KEY_90_LIMIT_REACHED_CELLULAR_FIRST, mContext, true);
                        }
                    }
                }
                //::::::::: App Limit ::::::::::::
                if(PreferenceData.getBooleanPref(PreferenceData.KEY_APP_LIMIT_REACHED_WIFI, mContext) || PreferenceData.getBooleanPref(PreferenceData.KEY_APP_LIMIT_REACHED_CELLULAR, mContext)) {
                    // The app list is loaded only when at least one app-limit preference is on.
                    mAppInfoList = DatabaseFunctions.getAppInfoArray();
                    if(mAppInfoList != null) {
                        for(int i = 0; i < mAppInfoList.size(); i++) {
                            // Each task gets only its index into mAppInfoList. The tasks run
                            // through AsyncTask, so they may finish after onReceive has returned.
                            new GetAppsUsage(i).execute();
                        }
                    }
                }
            } else if(Integer.parseInt(intent.getStringExtra("AlarmId")) == AlaramManger.ALARM_AUTO_RENEWAL_WIFI) {
                // If no Wifi plan covers today, dataPlan is empty (id 0) and the renewal is
                // skipped, so no next period is saved or scheduled.
                DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(Globle.WIFI, Utility.getTodayDate());
                if(dataPlan.getId() > 0) {
                    // true asks for the next period's start date and false for its end date. Both
                    // are derived from the current period's dates.
                    String nextFromDate = Utility.getNextDate(dataPlan.getFromDate(), dataPlan.getToDate(), true);
                    String nextToDate = Utility.getNextDate(dataPlan.getFromDate(), dataPlan.getToDate(), false);
                    // The new period copies the current plan's type, data limit and unlimited
                    // flag.
                    DatabaseFunctions.savePlan(Globle.WIFI, dataPlan.getPlanType(), nextToDate, nextFromDate, dataPlan.getDataLimit(), dataPlan.getUnlimitedPlan());
                    // The next renewal is set for the end of the period just saved. Each renewal
                    // therefore schedules the one after it, forming a chain.
                    Calendar cal = Utility.getCalenderInstanceFromDateForAlarm(nextToDate);
                    AlaramManger.setAlarmAutoRenewalWifi(mContext, cal);
                }
            } else if(Integer.parseInt(intent.getStringExtra("AlarmId")) == AlaramManger.ALARM_AUTO_RENEWAL_CELLULAR) {
                // As with Wifi, an empty Cellular plan (id 0) skips the renewal and leaves no
                // further renewal alarm.
                DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(Globle.CELLULAR, Utility.getTodayDate());
                if(dataPlan.getId() > 0) {
                    String nextFromDate = Utility.getNextDate(dataPlan.getFromDate(), dataPlan.getToDate(), true);
                    String nextToDate = Utility.getNextDate(dataPlan.getFromDate(), dataPlan.getToDate(), false);
                    DatabaseFunctions.savePlan(Globle.CELLULAR, dataPlan.getPlanType(), nextToDate, nextFromDate, dataPlan.getDataLimit(), dataPlan.getUnlimitedPlan());
                    Calendar cal = Utility.getCalenderInstanceFromDateForAlarm(nextToDate);
                    AlaramManger.setAlarmAutoRenewalCellular(mContext, cal);
                }
            }
        } catch (Exception e) {
            Log.e(tag, "onReceive Error : " + e.toString());
        }
    }

    private static int getRequestCode() {
        Random rand = new Random();
        // nextInt(900000) gives 0..899999, so codes fall in 100..900099. Separate notifications
        // therefore rarely share one PendingIntent under FLAG_UPDATE_CURRENT.
        return rand.nextInt(900000) + 100;
    }
   // showing notification
    public void showNotification(String msg, String title, int notificationId) {
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent myintent = new Intent(mContext,MainActivity.class);
        // Tapping the notification opens MainActivity. setAutoCancel below removes the
        // notification on that tap.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, getRequestCode(), myintent,PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.app_logo);
        // From Android 8 a notification is shown only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mNotificationManager.createNotificationChannel(new NotificationChannel("warnings", "Warnings", NotificationManager.IMPORTANCE_DEFAULT));
        // The channel id must match the "warnings" channel created above.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, "warnings")
                .setSmallIcon(R.mipmap.app_logo)
                .setContentTitle(title)
                .setLargeIcon(largeIcon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setAutoCancel(true)
                .setContentText(msg);
        // Each setDefaults call replaces the whole defaults mask, so lights and sound go in one.
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
        mBuilder.setContentIntent(contentIntent);
        // notify with an id already shown replaces that notification instead of adding another.
        mNotificationManager.notify(notificationId, mBuilder.build());
}
    // get app usage
    public class GetAppsUsage extends AsyncTask<String, Long, Void> {
        /**
         * Stays 0 unless the background lookup succeeds, and onPostExecute compares it as is.
         */
        private long mUsage = 0;
        private int mPosition;

        private GetAppsUsage(int position) {
            mPosition=position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String usageType;
                if (Utility.isWifiConnected(mContext))
                    usageType = Globle.WIFI;
                else
                    usageType = Globle.CELLULAR;
                DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(usageType, mTodayDate);
                if (dataPlan != null) {
                    try {
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat dateFormat = new SimpleDateFormat(Globle.DATE_FORMAT);
                        // Today's date is formatted again here, separately from mTodayDate, for
                        // the end of the range.
                        String todayDate = dateFormat.format(c.getTime());
                        if (Utility.isWifiConnected(mContext))
                            mUsage = AppsUsageLogs.getAppDataUsage(mAppInfoList.get(mPosition).getPackageName(), dateFormat.parse(dataPlan.getFromDate()), dateFormat.parse(todayDate), Globle.USAGE_TYPE.WIFI);
                        else
                            mUsage = AppsUsageLogs.getAppDataUsage(mAppInfoList.get(mPosition).getPackageName(), dateFormat.parse(dataPlan.getFromDate()), dateFormat.parse(todayDate), Globle.USAGE_TYPE.CELLULAR);
                    } catch (Exception e) {
                        Log.e("dataPlan", "Exception: " + e.toString());
                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
            }
            // Nothing is returned, because the result is handed to onPostExecute through mUsage.
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // mUsage stays 0 when no plan exists or the lookup fails, so an app whose limit is 0
            // or below still meets this test. The "...First" flags are kept per app (key plus
            // package name), so each app over its limit is notified once.
            String app = mAppInfoList.get(mPosition).getPackageName();
            if (mUsage >= mAppInfoList.get(mPosition).getDataLimit()
                    && ((!PreferenceData.getBooleanPref(PreferenceData.KEY_APP_LIMIT_REACHED_WIFI_FIRST + app, mContext) || (!PreferenceData.getBooleanPref(PreferenceData.KEY_APP_LIMIT_REACHED_CELLULAR_FIRST + app, mContext))))) {
                // Each app gets id 666 + position; position 3 gives 669.
                showNotification( mAppInfoList.get(mPosition).getAppName()+" have reached limit", "Warning", NOTIFICATION_APP_LIMIT + mPosition);
                // Both per-app flags are set together, so the app is not notified again on either
                // connection type.
                PreferenceData.setBooleanPref(PreferenceData.KEY_APP_LIMIT_REACHED_CELLULAR_FIRST + app, mContext, true);
                PreferenceData.setBooleanPref(PreferenceData.KEY_APP_LIMIT_REACHED_WIFI_FIRST + app, mContext, true);
            }
            super.onPostExecute(aVoid);
        }
    }
}
