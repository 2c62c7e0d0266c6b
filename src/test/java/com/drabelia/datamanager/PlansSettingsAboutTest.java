/*
 * Robolectric tests drive the plan, settings, about and feedback screens through their views, then
 * check the database, preferences, toasts, scheduled alarms and started intents. setUp reopens the
 * database for every test. The helpers click a view and then idle the main looper, so posted work,
 * toasts and dialogs have settled before any assertion. Dates are chosen through the real
 * DatePickerDialog as day offsets from today and compared as yyyy-MM-dd strings, so results do not
 * depend on the day the tests run. Limits are compared in bytes.
 */
package com.drabelia.datamanager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabelia.datamanager.alarm.AlaramManger;
import com.drabelia.datamanager.database.DatabaseFunctions;
import com.drabelia.datamanager.fragment.AboutFragment;
import com.drabelia.datamanager.fragment.MyPlanFragment;
import com.drabelia.datamanager.fragment.SettingsFragment;
import com.drabelia.datamanager.objects.DataPlan;
import com.drabelia.datamanager.objects.PreferenceData;
import com.drabelia.datamanager.objects.Utility;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plans (Wi-Fi and cellular plan screens, the paid gate), Settings, About and Feedback, driven
 * through their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PlansSettingsAboutTest {
    /**
     * One gigabyte in bytes, 1024 * 1024 * 1024 = 1073741824. A limit typed as "2" with the GB
     * unit must be stored as 2 * GB.
     */
    private static final long GB = 1024L * 1024 * 1024;
    private Context context;
    private String today;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The shared static handle is reset before reopening, so a handle left by an earlier test
        // is not carried into this one.
        DatabaseFunctions.db = null;
        DatabaseFunctions.openDB(context);
        // Plans are looked up by this date, so a plan is found only when its cycle covers today.
        today = Utility.getTodayDate();
    }

    /**
     * Formats today plus offset days as yyyy-MM-dd; for example -5 gives the date five days back.
     * Calendar.add rolls over month and year ends, and the result matches the strings the screens
     * show and the plans store.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Idling after the click runs whatever the click posted, such as toasts, dialogs and finish
     * calls, before the caller asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the From or To picker by its row and confirms the given date (month zero-based). */
    private static void pickDate(Activity a, int rowId, int year, int month, int dayOfMonth) {
        click(a, rowId);
        // The row click must have shown the picker, so it is the latest dialog here.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate only moves the picker. The date is delivered to the screen when the positive
        // button is clicked next.
        dialog.updateDate(year, month, dayOfMonth);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the screen's date checks and any refusal toast run before the caller reads
        // them.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Turns a day offset into year, zero-based month and day of month, which is the form
     * DatePickerDialog takes.
     */
    private static void pickDate(Activity a, int rowId, int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        pickDate(a, rowId, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * This works for buttons and EditTexts too, since both extend TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the typed limit and the unit spinner without submitting. The assertions show that
     * spinner position 1 is MB and position 2 is GB.
     */
    private static void setLimit(Activity a, String value, int unitPosition) {
        ((EditText) a.findViewById(R.id.edit_data_value)).setText(value);
        ((Spinner) a.findViewById(R.id.spinner_mb)).setSelection(unitPosition);
    }

    /**
     * Every call builds a new activity. commitNow makes the fragment's views exist on return, so a
     * second call shows only what the fragment reads back from storage.
     */
    private static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /**
     * This reads the next alarm held by the shadow AlarmManager, which in these tests is the
     * renewal alarm set by a plan screen.
     */
    private ShadowAlarmManager.ScheduledAlarm renewalAlarm() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void wifiPlanIsCreatedWithCycleLimitUnlimitedAndAutoRenewal() {
        WifiPlanActivity a = Robolectric.buildActivity(WifiPlanActivity.class).setup().get();
        // The cycle runs from five days back to 25 days ahead, so it covers today and is found by
        // today's date below.
        pickDate(a, R.id.layout_from, -5);
        pickDate(a, R.id.layout_to, 25);
        assertEquals(day(-5), text(a, R.id.button_from_date));
        assertEquals(day(25), text(a, R.id.button_to_date));
        // 2 at position 2 is 2 GB. It is still stored after the unlimited box disables the field,
        // as the 2 * GB check shows.
        setLimit(a, "2", 2);
        click(a, R.id.checkbox_unlimit_plan);
        assertFalse(a.findViewById(R.id.edit_data_value).isEnabled());
        // Ticking auto-renewal is what schedules the alarm checked at the end.
        click(a, R.id.checkbox_automatic_renewal);
        click(a, R.id.button_submit);

        assertEquals("Plan successfully added", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        DataPlan plan = DatabaseFunctions.getDataPlanByTypeANDDate("Wifi", today);
        assertEquals(day(-5), plan.getFromDate());
        assertEquals(day(25), plan.getToDate());
        assertEquals(2 * GB, plan.getDataLimit());
        assertEquals(1, plan.getUnlimitedPlan());
        assertEquals(1, plan.getPlanType());
        // The expected trigger is the To date at 23:59:00 local time, here 25 days ahead.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 25);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = renewalAlarm();
        // Millisecond fields are not set on either side, so both are compared in whole seconds.
        assertEquals(end.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        // The alarm's PendingIntent carries the Wi-Fi renewal id as the string extra "AlarmId".
        assertEquals("" + AlaramManger.ALARM_AUTO_RENEWAL_WIFI,
                shadowOf(alarm.operation).getSavedIntent().getStringExtra("AlarmId"));
    }

    @Test
    public void wifiPlanReopensAndIsUpdated() {
        // savePlan takes the To date before the From date. This plan runs from ten days back to 20
        // days ahead with a limit of exactly 1 GB.
        DatabaseFunctions.savePlan("Wifi", 0, day(20), day(-10), GB, 0);
        int id = DatabaseFunctions.getDataPlanByTypeANDDate("Wifi", today).getId();
        // The flag is set beforehand so the test can see that saving an updated plan clears it.
        PreferenceData.setBooleanPref("planLimitReachedWifiFirst", context, true);
        WifiPlanActivity a = Robolectric.buildActivity(WifiPlanActivity.class).setup().get();
        assertEquals(day(-10), text(a, R.id.button_from_date));
        assertEquals(day(20), text(a, R.id.button_to_date));
        // A stored limit of 1073741824 bytes comes back as "1" with GB selected.
        assertEquals("1", text(a, R.id.edit_data_value));
        assertEquals("GB", ((Spinner) a.findViewById(R.id.spinner_mb)).getSelectedItem().toString());

        // 500 at position 1 is 500 MB, which is 524288000 bytes.
        setLimit(a, "500", 1);
        click(a, R.id.button_submit);

        assertEquals("Plan successfully updated", ShadowToast.getTextOfLatestToast());
        DataPlan plan = DatabaseFunctions.getDataPlanByTypeANDDate("Wifi", today);
        // The id is unchanged, so the existing row was updated in place rather than a second plan
        // being added.
        assertEquals(id, plan.getId());
        assertEquals(500L * 1024 * 1024, plan.getDataLimit());
        assertFalse(PreferenceData.getBooleanPref("planLimitReachedWifiFirst", context));
    }

    @Test
    public void wifiPlanClearedIsDeleted() {
        DatabaseFunctions.savePlan("Wifi", 0, day(20), day(-10), GB, 0);
        WifiPlanActivity a = Robolectric.buildActivity(WifiPlanActivity.class).setup().get();
        // Reset empties the limit field. Submitting then deletes the stored plan, whereas an empty
        // limit with no plan stored is refused with a toast.
        click(a, R.id.button_reset);
        assertEquals("", text(a, R.id.edit_data_value));
        click(a, R.id.button_submit);

        assertEquals("Plan successfully deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertFalse(DatabaseFunctions.isPlanAvailable("Wifi", today));
    }

    @Test
    public void wifiPlanRefusesMissingDateEmptyLimitUsedLimitAndReversedDates() {
        // saveDataUsage takes cellular bytes before Wi-Fi bytes, so this records 5 MB of Wi-Fi use
        // today.
        DatabaseFunctions.saveDataUsage(today, 0, 5L * 1024 * 1024);
        WifiPlanActivity a = Robolectric.buildActivity(WifiPlanActivity.class).setup().get();
        setLimit(a, "1", 1);
        // No dates are picked yet, so the date check answers first even though a limit is set.
        click(a, R.id.button_submit);
        assertEquals("Please select cycle date", ShadowToast.getTextOfLatestToast());

        pickDate(a, R.id.layout_from, 0);
        pickDate(a, R.id.layout_to, 10);
        setLimit(a, "", 1);
        click(a, R.id.button_submit);
        assertEquals(a.getString(R.string.please_enter_data_limit), ShadowToast.getTextOfLatestToast());

        // 1 MB is below the 5 MB already used today inside the cycle, so the screen refuses the
        // plan, stays open and stores nothing.
        setLimit(a, "1", 1);
        click(a, R.id.button_submit);
        assertEquals("Wifi already Used 5 MB, please increase data limit", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(DatabaseFunctions.isPlanAvailable("Wifi", today));

        // A From date after the current To date, which is ten days ahead, is refused as soon as it
        // is picked.
        pickDate(a, R.id.layout_from, 11);
        assertEquals("From date shold be less than To date", ShadowToast.getTextOfLatestToast());
        pickDate(a, R.id.layout_from, 0);
        // A To date before From is refused, and the previous To date of ten days ahead stays
        // shown.
        pickDate(a, R.id.layout_to, -1);
        assertEquals("To Date should be greater than from date", ShadowToast.getTextOfLatestToast());
        assertEquals(day(10), text(a, R.id.button_to_date));
    }

    /** A refused To date leaves the chosen cycle and the renewal day as they were. */
    private void refusedToDateChangesNothing(Activity a, String type) {
        pickDate(a, R.id.layout_from, -5);
        pickDate(a, R.id.layout_to, 10);
        // This To date is refused. The submit below must still save the earlier To date and time
        // the renewal from it.
        pickDate(a, R.id.layout_to, -10);
        assertEquals("To Date should be greater than from date", ShadowToast.getTextOfLatestToast());
        assertEquals(day(-5), text(a, R.id.button_from_date));
        // The limit is 1 GB, since position 2 is GB.
        setLimit(a, "1", 2);
        click(a, R.id.checkbox_automatic_renewal);
        click(a, R.id.button_submit);

        DataPlan plan = DatabaseFunctions.getDataPlanByTypeANDDate(type, today);
        assertEquals(day(-5), plan.getFromDate());
        assertEquals(day(10), plan.getToDate());
        // The renewal is expected at 23:59 on the kept To date, ten days ahead, compared to the
        // second.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 10);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 0);
        assertEquals(end.getTimeInMillis() / 1000, renewalAlarm().triggerAtTime / 1000);
    }

    @Test
    public void refusedToDateKeepsTheCycleOnBothPlans() {
        refusedToDateChangesNothing(Robolectric.buildActivity(WifiPlanActivity.class).setup().get(), "Wifi");
        // Both screens share one database. The type passed in decides which stored plan the helper
        // reads back.
        refusedToDateChangesNothing(Robolectric.buildActivity(CellularPlanActivity.class).setup().get(), "Cellular");
    }

    @Test
    public void aLimitThatIsNoNumberIsAskedForAgainOnBothPlans() {
        // Each screen class gets its own newly built activity.
        for (Class<? extends Activity> screen : new Class[]{WifiPlanActivity.class, CellularPlanActivity.class}) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            pickDate(a, R.id.layout_from, 0);
            pickDate(a, R.id.layout_to, 10);
            // A lone "." is not a number. Both screens must answer with the enter-limit toast and
            // stay open.
            setLimit(a, ".", 1);
            click(a, R.id.button_submit);
            assertEquals(a.getString(R.string.please_enter_data_limit), ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void cycleAcrossMonthEndIsKeptInOrder() {
        WifiPlanActivity a = Robolectric.buildActivity(WifiPlanActivity.class).setup().get();
        // Months are zero-based Calendar constants. The last day of one month followed by an early
        // day of the next must be accepted, so the order check compares whole dates, not day of
        // month alone.
        pickDate(a, R.id.layout_from, 2023, Calendar.MARCH, 31);
        pickDate(a, R.id.layout_to, 2023, Calendar.APRIL, 2);
        assertEquals("2023-04-02", text(a, R.id.button_to_date));
    }

    @Test
    public void plansOpensCellularOnlyWhenPaid() {
        AppCompatActivity activity = host(new MyPlanFragment());
        // The Wi-Fi row opens its screen without any purchase.
        click(activity, R.id.layout_wifi);
        assertEquals(WifiPlanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Without the purchaseStatus flag, the cellular row shows the premium message dialog and
        // starts nothing.
        click(activity, R.id.layout_cellular);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        assertEquals(activity.getString(R.string.premium_msg),
                ((TextView) upgrade.findViewById(android.R.id.message)).getText().toString());
        // getNextStartedActivity removes what it returns, so null here means the dialog path
        // started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        upgrade.dismiss();

        // The purchase flag lives in the payment library's preferences. Once it is true, the same
        // row opens the cellular screen.
        MobileArts_PreferenceData.setBooleanPref("purchaseStatus", context, true);
        click(activity, R.id.layout_cellular);
        assertEquals(CellularPlanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cellularPlanIsCreatedWithAutoRenewal() {
        CellularPlanActivity a = Robolectric.buildActivity(CellularPlanActivity.class).setup().get();
        // Submitting with nothing filled in gives the date toast first.
        click(a, R.id.button_submit);
        assertEquals("Please select cycle date", ShadowToast.getTextOfLatestToast());
        pickDate(a, R.id.layout_from, -1);
        pickDate(a, R.id.layout_to, 29);
        // 300 at position 1 is 300 MB, which is 314572800 bytes.
        setLimit(a, "300", 1);
        click(a, R.id.checkbox_automatic_renewal);
        click(a, R.id.button_submit);

        assertEquals("Plan successfully added", ShadowToast.getTextOfLatestToast());
        DataPlan plan = DatabaseFunctions.getDataPlanByTypeANDDate("Cellular", today);
        assertEquals(day(-1), plan.getFromDate());
        assertEquals(day(29), plan.getToDate());
        assertEquals(300L * 1024 * 1024, plan.getDataLimit());
        assertEquals("" + AlaramManger.ALARM_AUTO_RENEWAL_CELLULAR,
                shadowOf(renewalAlarm().operation).getSavedIntent().getStringExtra("AlarmId"));

        // The reopen goes through the plans list, so the cellular screen is built from the very
        // intent that list started.
        MobileArts_PreferenceData.setBooleanPref("purchaseStatus", context, true);
        AppCompatActivity plans = host(new MyPlanFragment());
        click(plans, R.id.layout_cellular);
        // The started intent is passed to buildActivity, so the screen receives whatever the plans
        // list put in it.
        a = Robolectric.buildActivity(CellularPlanActivity.class, shadowOf(plans).getNextStartedActivity()).setup().get();
        assertEquals(day(-1), text(a, R.id.button_from_date));
        assertEquals(day(29), text(a, R.id.button_to_date));
        assertEquals("300", text(a, R.id.edit_data_value));
        // The stored 300 MB comes back as "300" with MB selected.
        assertEquals("MB", ((Spinner) a.findViewById(R.id.spinner_mb)).getSelectedItem().toString());
    }

    private static boolean checked(Activity a, int id) {
        // CompoundButton covers both the toggles and the radio buttons.
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    /**
     * These are all the toggles and radios of both panels. One click on each, starting from the
     * defaults, must leave every one checked when the fragment is loaded again.
     */
    private static final int[] SETTINGS = {R.id.toggle_wifi_enable_alarm, R.id.radio_wifi_plan_limit_reached,
            R.id.radio_wifi_app_limit_reached, R.id.radio_wifi_90_limit_reached, R.id.toggle_wifi_enable_back_monitor,
            R.id.toggle_cellular_enable_alarm, R.id.radio_cellular_plan_limit_reached,
            R.id.radio_cellular_app_limit_reached, R.id.radio_cellular_90_limit_reached,
            R.id.toggle_cellular_enable_back_monitor};

    @Test
    public void settingsAreKeptAndShownAgain() {
        AppCompatActivity a = host(new SettingsFragment());
        for (int id : SETTINGS) {
            click(a, id);
        }
        // A new fragment in a new activity can only show saved state, so this shows each click was
        // stored.
        a = host(new SettingsFragment());
        for (int id : SETTINGS) {
            assertTrue(checked(a, id));
        }
        // The Wi-Fi alarm options row is shown while its toggle is on.
        assertEquals(View.VISIBLE, a.findViewById(R.id.relative_wifi_enable_alarm).getVisibility());

        // Turning the Wi-Fi alarm off hides its row. After a reload its three choices are also
        // unchecked, while the cellular choices stay as they were.
        click(a, R.id.toggle_wifi_enable_alarm);
        assertEquals(View.GONE, a.findViewById(R.id.relative_wifi_enable_alarm).getVisibility());
        a = host(new SettingsFragment());
        assertFalse(checked(a, R.id.toggle_wifi_enable_alarm));
        assertFalse(checked(a, R.id.radio_wifi_plan_limit_reached));
        assertFalse(checked(a, R.id.radio_wifi_app_limit_reached));
        assertFalse(checked(a, R.id.radio_wifi_90_limit_reached));
        assertTrue(checked(a, R.id.radio_cellular_90_limit_reached));
    }

    @Test
    public void lastUsageKeysKeepApartFromTodaysAndGlobalFlagsAreReadBack() {
        // Today's and last usage keys are written with different values. Reading today's back
        // unchanged shows the last keys did not overwrite them.
        PreferenceData.setLongPref(PreferenceData.KEY_TODAY_TOTAL_USAGE, context, 5);
        PreferenceData.setLongPref(PreferenceData.KEY_TODAY_WIFI_USAGE, context, 6);
        PreferenceData.setLongPref(PreferenceData.KEY_LAST_TOTAL_USAGE, context, 7);
        PreferenceData.setLongPref(PreferenceData.KEY_LAST_WIFI_USAGE, context, 8);
        assertEquals(5, PreferenceData.getLongPref(PreferenceData.KEY_TODAY_TOTAL_USAGE, context));
        assertEquals(6, PreferenceData.getLongPref(PreferenceData.KEY_TODAY_WIFI_USAGE, context));
        PreferenceData.setGlobalBooleanPref("sharedFlag", context, true);
        // A global flag is read back by naming the app's own package as the store it was written
        // to.
        assertTrue(PreferenceData.getGlobalBooleanPref(context.getPackageName(), "sharedFlag", context));
    }

    @Test
    public void settingsButtonsSwitchPanels() {
        AppCompatActivity a = host(new SettingsFragment());
        // The Wi-Fi panel is the one shown first.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_content_wifi).getVisibility());
        click(a, R.id.button_cellular);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_content_cellular).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_content_wifi).getVisibility());
        click(a, R.id.button_wifi);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_content_wifi).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_content_cellular).getVisibility());
    }

    @Test
    public void aboutShowsVersionAndOpensStoreAndFeedback() {
        AppCompatActivity a = host(new AboutFragment());
        // The label is the version string, a space, then 1.0.
        assertEquals(a.getString(R.string.version) + " 1.0", text(a, R.id.text_version));
        // Rate-us starts a VIEW intent to this package's store page.
        click(a, R.id.linear_layout_rate_us);
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.drabelia.datamanager", rate.getDataString());
        click(a, R.id.linear_layout_feedback);
        assertEquals(FeedBackActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateUsWithNoStoreAppIsRefusedWithoutACrash() {
        AppCompatActivity a = host(new AboutFragment());
        // With checkActivities on, Robolectric refuses to start an intent that no app handles. The
        // fragment must handle that failure and show a toast instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(a, R.id.linear_layout_rate_us);
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackGoesToEmailChooserAndCloses() {
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_email_address)).setText("user@mail.com");
        ((EditText) a.findViewById(R.id.edit_message)).setText("Nice app");
        // With an address and a message filled in, submit starts a chooser wrapping an
        // ACTION_SEND, then finishes.
        click(a, R.id.button_submit);

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // EXTRA_EMAIL holds an array with just the typed address.
        assertArrayEquals(new String[]{"user@mail.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Nice app", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void feedbackRefusesEmptyAndMalformedAndResetClearsMessage() {
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // With both fields empty, submit is refused with the cant_send_feedback toast.
        click(a, R.id.button_submit);
        assertEquals(a.getString(R.string.cant_send_feedback), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.edit_email_address)).setText("user@");
        ((EditText) a.findViewById(R.id.edit_message)).setText("Nice app");
        // An address with nothing after the @ is refused before any intent starts, and the screen
        // stays open.
        click(a, R.id.button_submit);
        assertEquals("Please Enter correct Email Id", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        // Reset clears only the message and keeps the typed address.
        click(a, R.id.button_reset);
        assertEquals("", text(a, R.id.edit_message));
        assertEquals("user@", text(a, R.id.edit_email_address));
    }
}
