/*
 * Tests usage recording on the warning alarm, the Usage screen, limit warnings, auto-renewal, the
 * boot receiver and traffic-unit formatting under Robolectric. setUp reopens the database,
 * schedules the warning alarm and keeps its intent. tick sets the shadow TrafficStats device
 * counters and hands that intent straight to AalarmReceiver, so each tick records the change since
 * the last one. Per-app receive bytes come from the UidTraffic shadow's static field. In these
 * tests Wi-Fi usage comes out as total minus mobile: for example, from (1 MB, 1 MB) to (26 MB, 76
 * MB) records 25 MB cellular and 50 MB Wi-Fi.
 */
package com.drabelia.datamanager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.drabelia.datamanager.DataMonitor.classes.TrafficUnitsUtil;
import com.drabelia.datamanager.DataMonitor.dal.AppsUsageLogs;
import com.drabelia.datamanager.DataMonitor.dal.UsageLogs;
import com.drabelia.datamanager.alarm.AalarmReceiver;
import com.drabelia.datamanager.alarm.AlaramManger;
import com.drabelia.datamanager.alarm.BootWakeUp;
import com.drabelia.datamanager.database.DatabaseFunctions;
import com.drabelia.datamanager.fragment.UsageFragment;
import com.drabelia.datamanager.objects.DataPlan;
import com.drabelia.datamanager.objects.DataUsage;
import com.drabelia.datamanager.objects.Globle;
import com.drabelia.datamanager.objects.PreferenceData;
import com.drabelia.datamanager.objects.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTrafficStats;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Usage recording on the warning alarm, the Usage screen, the alarm's warnings, auto-renewal and
 * the boot restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsageTest.UidTraffic.class)
public class UsageTest {
    /**
     * These are byte counts, 1024 and 1048576.
     */
    private static final int KB = 1024, MB = 1024 * 1024;

    /** Robolectric answers -1 for every UID counter; this gives the tracked app's counter. */
    @Implements(TrafficStats.class)
    public static class UidTraffic extends ShadowTrafficStats {
        /**
         * The field is static so tests can set it directly, and setUp zeroes it because it
         * outlives each test. Transmit is always 0, so an app's usage is its receive change alone.
         */
        static long bytes;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return bytes;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return 0;
        }
    }

    private Context context;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notices;
    private Intent warningTick;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DatabaseFunctions.db = null;
        DatabaseFunctions.openDB(context);
        UidTraffic.bytes = 0;
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notices = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Scheduling the warning alarm gives the exact intent the receiver gets on a warning tick.
        // getNextScheduledAlarm also takes that alarm off the shadow's list, so later reads see
        // only alarms scheduled afterwards.
        AlaramManger.setAlaramForWarning(context);
        warningTick = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** One warning alarm tick with the device's mobile and total counters. */
    private void tick(int mobile, int total) {
        // The values are absolute device counters, not amounts added. Transmit is 0, so each total
        // equals the receive value passed in.
        ShadowTrafficStats.setMobileRxBytes(mobile);
        ShadowTrafficStats.setMobileTxBytes(0);
        ShadowTrafficStats.setTotalRxBytes(total);
        ShadowTrafficStats.setTotalTxBytes(0);
        // The receiver is called directly rather than by firing the alarm, and the idle then runs
        // whatever it posted.
        new AalarmReceiver().onReceive(context, warningTick);
        shadowOf(getMainLooper()).idle();
    }

    private static AppCompatActivity usageScreen() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UsageFragment()).commitNow();
        return a;
    }

    private static String text(AppCompatActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String noticeText(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static long usage(Globle.USAGE_TYPE type) throws Exception {
        // Today serves as both the start and the end of the range, giving the day's recorded usage
        // of one type.
        Date today = new SimpleDateFormat("yyyy-MM-dd").parse(day(0));
        return UsageLogs.getDataUsage(today, today, type);
    }

    @Test
    public void recordedUsageShowsOnTheOpenUsageScreenAgainstThePlan() throws Exception {
        // Both plans run from two days back to five days ahead, with 100 MB cellular and 200 MB
        // Wi-Fi.
        DatabaseFunctions.savePlan("Cellular", 1, day(5), day(-2), 100 * MB, 0);
        DatabaseFunctions.savePlan("Wifi", 1, day(5), day(-2), 200 * MB, 0);
        // Yesterday's 25 MB of cellular use is inside the cycle, so it counts toward the cycle
        // total.
        DatabaseFunctions.saveDataUsage(day(-1), 25 * MB, 0);
        AppCompatActivity a = usageScreen();
        // The first tick only sets the baselines. The second adds 25 MB cellular and 50 MB Wi-Fi
        // for today.
        tick(MB, MB);
        tick(26 * MB, 76 * MB);

        // The screen was opened before the ticks, so it must update while open. Today 25 of 100 MB
        // is 25%, and the cycle's 25 + 25 = 50 MB of 100 is 50%.
        assertEquals("25 MB", text(a, R.id.text_today_mb));
        assertEquals(" of 100 MB", text(a, R.id.text_today_limit_mb));
        assertEquals("25%", text(a, R.id.myText_today_Progress));
        assertEquals("50 MB", text(a, R.id.text_total_mb));
        assertEquals("50%", text(a, R.id.myText_total_Progress));
        Date end = new SimpleDateFormat("yyyy-MM-dd").parse(day(5));
        String endText = text(a, R.id.text_end_date);
        assertTrue(endText, endText.contains(new SimpleDateFormat("MMMM d").format(end)));
        assertTrue(endText, endText.endsWith(new SimpleDateFormat("yyyy").format(end)));

        a.findViewById(R.id.button_wifi).performClick();
        // On Wi-Fi, today's 50 MB of the 200 MB limit is 25%.
        assertEquals("50 MB", text(a, R.id.text_today_mb));
        assertEquals(" of 200 MB", text(a, R.id.text_total_data_limit));
        assertEquals("25%", text(a, R.id.myText_today_Progress));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_plan_set).getVisibility());
    }

    @Test
    public void withoutAPlanTheUsageScreenShowsTodaysUsage() {
        // This first tick only sets the baselines.
        tick(0, 0);
        // Total rises by 4.5 MB and mobile by 3 MB, so Wi-Fi gets the 1.5 MB difference.
        tick(3 * MB, 3 * MB + 3 * MB / 2);
        AppCompatActivity a = usageScreen();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_plan_not_set).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_plan_set).getVisibility());
        assertEquals("Today's usage : 3 MB", text(a, R.id.text_todayUsage));
        a.findViewById(R.id.button_wifi).performClick();
        assertEquals("Today's usage : 1.5 MB", text(a, R.id.text_todayUsage));
    }

    @Test
    public void planLimitAnd90PercentWarningsNotifyOnceEach() {
        // Turns on the plan-limit and 90% warnings for both networks.
        for (String check : new String[]{"planLimitReachedWifi", "planLimitReachedCellular", "90LimitReachedWifi", "90LimitReachedCellular"})
            PreferenceData.setBooleanPref(check, context, true);
        // No Wi-Fi plan: its checks are skipped and the cellular ones still run.
        DatabaseFunctions.savePlan("Cellular", 1, day(5), day(-2), 100 * MB, 0);
        tick(0, 0);
        // 95 of 100 MB passes 90% but not the limit, so exactly one notice is sent.
        tick(95 * MB, 95 * MB);
        assertEquals(1, notices.size());
        assertEquals("You have reached your cellular plan 90% limit", noticeText(notices.getAllNotifications().get(0)));
        // Reaching 100 MB adds the limit notice.
        tick(100 * MB, 100 * MB);
        assertEquals(2, notices.size());
        assertTrue(notices.getAllNotifications().stream().anyMatch(n -> noticeText(n).equals("You have reached your cellular plan limit")));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // After the notices are cleared, going further past the limit sends nothing again, so each
        // warning is sent once.
        tick(110 * MB, 110 * MB);
        assertEquals(0, notices.size());
    }

    @Test
    public void anAppOverItsLimitIsNotified() {
        PreferenceData.setBooleanPref("90LimitReachedCellular", context, true);
        PreferenceData.setBooleanPref("appLimitReachedCellular", context, true);
        DatabaseFunctions.savePlan("Cellular", 1, day(5), day(-2), 100 * MB, 0);
        // saveAppInfo takes a name, a package and a limit. This app is limited to 10 MB.
        DatabaseFunctions.saveAppInfo("Browser", context.getPackageName(), 10 * MB);
        // The first tick records the app's counter of 1000 bytes as its baseline. The 20 MB added
        // afterwards puts it over its limit.
        UidTraffic.bytes = 1000;
        tick(0, 0);
        UidTraffic.bytes = 1000 + 20 * MB;
        // The app check's AsyncTask runs its background part at once; tick() idles the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // 95 MB also passes the cellular 90% mark, which is why two notices are expected: that one
        // and the app's.
        tick(95 * MB, 95 * MB);
        assertEquals(2, notices.size());
        assertTrue(notices.getAllNotifications().stream().anyMatch(n -> noticeText(n).equals("Browser have reached limit")));
    }

    @Test
    public void everyAppOverItsLimitIsNotifiedOnce() {
        PreferenceData.setBooleanPref("appLimitReachedCellular", context, true);
        DatabaseFunctions.savePlan("Cellular", 1, day(5), day(-2), 100 * MB, 0);
        for (String app : new String[]{"Browser", "Mail"}) {
            // Each app has a 10 MB limit and 20 MB saved for today directly, so no counter change
            // is needed to put it over.
            DatabaseFunctions.saveAppInfo(app, "com.example." + app, 10 * MB);
            DatabaseFunctions.saveAppDataUsage(day(0), "com.example." + app, 20 * MB, 0);
        }
        // With the executor overridden, the app check runs at once inside the tick.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        tick(0, 0);
        // One notice is sent per app over its limit.
        assertEquals(2, notices.size());
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // A second check after clearing sends nothing, so each app is warned only once.
        tick(0, 0);
        assertEquals(0, notices.size());
    }

    @Test
    public void usageRowsAreReadOverAPlanAndUpdated() {
        DatabaseFunctions.savePlan("Cellular", 1, day(5), day(-2), 100 * MB, 0);
        int plan = DatabaseFunctions.getDataPlan().getId();
        // The rows are three days back, which is before the plan starts, then yesterday, today and
        // tomorrow. Only the three inside the plan are returned.
        DatabaseFunctions.saveDataUsage(day(-3), 9 * MB, 9 * MB);
        DatabaseFunctions.saveDataUsage(day(-1), 2 * MB, 3 * MB);
        DatabaseFunctions.saveDataUsage(day(0), 4 * MB, 0);
        DatabaseFunctions.saveDataUsage(day(1), 8 * MB, 0);
        assertEquals(3, DatabaseFunctions.getDataUsageArray(plan).size());
        // Up to today from the plan's start.
        assertEquals(6 * MB, Utility.getTotalUsageCellular(plan, day(0)));
        // From the plan's start up to today, cellular is 2 + 4 = 6 MB and Wi-Fi 3 + 0 = 3 MB.
        // Tomorrow's 8 MB is left out.
        assertEquals(3 * MB, Utility.getTotalUsageWifi(plan, day(0)));
        // Going by the later total, index 1 is today's 4 MB row. Updating it to 5 MB makes 2 + 5 =
        // 7 MB.
        DataUsage row = DatabaseFunctions.getDataUsageArray(plan).get(1);
        // updateDataUsage takes the Wi-Fi amount as a string.
        assertTrue(DatabaseFunctions.updateDataUsage(row.getId(), row.getDate(), 5 * MB, "0"));
        assertEquals(7 * MB, Utility.getTotalUsageCellular(plan, day(0)));
    }

    @Test
    public void setAlarmStartsAtTheChosenTime() {
        // Picks an hour ten hours away that stays within 0 to 23: 15 gives 5, and 3 gives 13. The
        // alarm must land on that hour at minute 15, after now.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        hour = hour >= 12 ? hour - 10 : hour + 10;
        long now = System.currentTimeMillis();
        AlaramManger.setAlaram(context, hour, 15);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (shadowOf(alarm.operation).getRequestCode() == AlaramManger.ALARM_ID) {
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.triggerAtTime);
                assertEquals(hour + ":15", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
                assertTrue(alarm.triggerAtTime > now);
                return;
            }
        fail("no alarm");
    }

    @Test
    public void renewalPeriodAcrossADaylightSavingSwitchKeepsItsLength() {
        TimeZone saved = TimeZone.getDefault();
        // This zone has a daylight-saving switch inside the period. The hour lost there must not
        // move either result by a day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals("2023-04-01", Utility.getNextDate("2023-03-01", "2023-03-31", true));
            assertEquals("2023-05-01", Utility.getNextDate("2023-03-01", "2023-03-31", false));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void autoRenewalSavesTheNextPeriodAndSetsTheNextRenewal() {
        String[] types = {"Wifi", "Cellular"};
        int[] alarmIds = {AlaramManger.ALARM_AUTO_RENEWAL_WIFI, AlaramManger.ALARM_AUTO_RENEWAL_CELLULAR};
        for (int i = 0; i < 2; i++) {
            // The plan is 30 days long, 29 days back through today, with a 3 GB limit.
            DatabaseFunctions.savePlan(types[i], 1, day(0), day(-29), 3L * 1024 * MB, 0);
            // The renewal alarm is delivered directly, with its id as a string extra.
            new AalarmReceiver().onReceive(context, new Intent(context, AalarmReceiver.class).putExtra("AlarmId", "" + alarmIds[i]));
            // The next plan runs from tomorrow to 30 days ahead, the same 30 days, with the same
            // limit.
            DataPlan next = DatabaseFunctions.getDataPlanByTypeANDDate(types[i], day(30));
            assertEquals(day(1), next.getFromDate());
            assertEquals(day(30), next.getToDate());
            assertEquals(3L * 1024 * MB, next.getDataLimit());
            ShadowAlarmManager.ScheduledAlarm renewal = alarms.getNextScheduledAlarm();
            // The next renewal is scheduled on the new To date.
            assertEquals(day(30), new SimpleDateFormat("yyyy-MM-dd").format(new Date(renewal.triggerAtTime)));
            assertEquals("" + alarmIds[i], shadowOf(renewal.operation).getSavedIntent().getStringExtra("AlarmId"));
        }
    }

    @Test
    public void renewalAfterThePlanWasDeletedSavesNoPlan() {
        String[] types = {"Wifi", "Cellular"};
        int[] alarmIds = {AlaramManger.ALARM_AUTO_RENEWAL_WIFI, AlaramManger.ALARM_AUTO_RENEWAL_CELLULAR};
        for (int i = 0; i < 2; i++) {
            DatabaseFunctions.savePlan(types[i], 1, day(0), day(-29), 3L * 1024 * MB, 0);
            // The plan is deleted before its renewal fires.
            DatabaseFunctions.deletePlan(DatabaseFunctions.getDataPlanByTypeANDDate(types[i], day(0)).getId());
            new AalarmReceiver().onReceive(context, new Intent(context, AalarmReceiver.class).putExtra("AlarmId", "" + alarmIds[i]));
            // getDataPlan gives id 0 when no plan is stored.
            assertEquals(0, DatabaseFunctions.getDataPlan().getId());
            // setUp already took the warning alarm off the list, so any alarm here would come from
            // the renewal.
            assertNull(alarms.getNextScheduledAlarm());
        }
    }

    @Test
    public void bootSetsTheWarningAlarmAgain() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName());
        // The manifest must register BootWakeUp for the boot-completed broadcast in this package.
        assertEquals(BootWakeUp.class.getName(), context.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        new BootWakeUp().onReceive(context, boot);
        ShadowAlarmManager.ScheduledAlarm warning = alarms.getNextScheduledAlarm();
        // The boot receiver sets the warning alarm again, repeating every HALF_MINUTE.
        assertEquals(AlaramManger.HALF_MINUTE, warning.interval);
        assertEquals("" + AlaramManger.ALARM_WARNINIG, shadowOf(warning.operation).getSavedIntent().getStringExtra("AlarmId"));
    }

    @Test
    public void recorderStartsFromBaselinesNeverGoesNegativeAndCountsAppsUnderTheActiveNetwork() throws Exception {
        DatabaseFunctions.saveAppInfo("Browser", context.getPackageName(), 10 * MB);
        UidTraffic.bytes = 7 * MB;
        // The first tick sets baselines for the device counters and the app counter of 7 MB, so
        // nothing is recorded yet.
        tick(5 * MB, 8 * MB);
        assertEquals(0, usage(Globle.USAGE_TYPE.BOTH));
        // This adds 1 MB cellular, and Wi-Fi gets 3 - 1 = 2 MB.
        tick(6 * MB, 11 * MB);
        assertEquals(MB, usage(Globle.USAGE_TYPE.CELLULAR));
        assertEquals(2 * MB, usage(Globle.USAGE_TYPE.WIFI));
        // Counters below their baselines were reset by a reboot: their new values count.
        tick(300 * KB, 400 * KB);
        // Both counters fell below their baselines, so 300 KB is added to cellular and 400 - 300 =
        // 100 KB to Wi-Fi.
        assertEquals(MB + 300 * KB, usage(Globle.USAGE_TYPE.CELLULAR));
        assertEquals(2 * MB + 100 * KB, usage(Globle.USAGE_TYPE.WIFI));

        // With Wi-Fi now the active network, the app's 7 to 9 MB change is recorded as Wi-Fi.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        UidTraffic.bytes = 9 * MB;
        // The device counters equal the previous tick's, so only the app's change is recorded.
        tick(300 * KB, 400 * KB);
        Date today = new SimpleDateFormat("yyyy-MM-dd").parse(day(0));
        // The app's counter stayed at 7 MB through the earlier ticks, so it has 2 MB on Wi-Fi and
        // nothing on cellular.
        assertEquals(2 * MB, AppsUsageLogs.getAppDataUsage(context.getPackageName(), today, today, Globle.USAGE_TYPE.WIFI));
        assertEquals(0, AppsUsageLogs.getAppDataUsage(context.getPackageName(), today, today, Globle.USAGE_TYPE.CELLULAR));
    }

    @Test
    public void trafficUnitsTakeTheLargestUnitAndParseBackUnderAnyLocale() {
        Locale saved = Locale.getDefault();
        // The German locale writes decimals with a comma. The shown values must still use a dot so
        // that Double.parseDouble can read them back.
        Locale.setDefault(Locale.GERMANY);
        try {
            // 512 bytes is 0.5 KB. 2359296 is 2.25 * 1048576. 1234567 / 1048576 is about 1.177,
            // shown as 1.18. 1610612736 is 1.5 GB.
            long[] bytes = {0, 512, 2359296, 1234567, 1610612736L};
            String[] shown = {"0 KB", "0.5 KB", "2.25 MB", "1.18 MB", "1.5 GB"};
            double[] units = {Globle.KILOBYTE, Globle.MEGABYTE, Globle.GIGABYTE};
            for (int i = 0; i < bytes.length; i++) {
                TrafficUnitsUtil.Traffic t = TrafficUnitsUtil.getTodayTraffic(bytes[i]);
                assertEquals(shown[i], t.getValue() + " " + t.getPostfix());
                // The unit is found through its spinner position, where KB is 0, MB is 1 and GB is
                // 2.
                double back = Double.parseDouble(t.getValue()) * units[Utility.getSpinnerPositionFromData(t.getPostfix())];
                // A tolerance of 0.5% allows for the two-decimal rounding, and 0 bytes must come
                // back as exactly 0.
                assertEquals(bytes[i], back, bytes[i] * 0.005);
            }
        } finally {
            Locale.setDefault(saved);
        }
    }
}
