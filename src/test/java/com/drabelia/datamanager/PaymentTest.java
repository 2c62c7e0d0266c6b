/*
 * Exercises, under Robolectric, the billing gate that locks Plans and My apps, the step chosen
 * from a DCB lookup's status, the payment library's broadcast events reaching the tracker's event
 * list, and the install-referrer receiver. It also covers billing's phone and code screens,
 * About's opt-out and two device helpers. Each test starts with a reset tracker, broadcast manager
 * and fragment flags, so receivers or flags left by earlier tests cannot double-count or carry
 * over. Helpers click and idle, read a dialog's message, and walk the premium dialog into a
 * billing activity started for a result. That result is handed back by calling onActivityResult
 * directly.
 */
package com.drabelia.datamanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabelia.datamanager.database.DatabaseFunctions;
import com.drabelia.datamanager.fragment.MyAppFragment;
import com.drabelia.datamanager.fragment.MyPlanFragment;
import com.drabelia.datamanager.objects.Globle;
import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.SelectCountry;
import com.ma.paymentsdk.objects.BroadcastEvents;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.ma.paymentsdk.utilities.MobileArts_Utility;
import com.ma.trackingsdk.MATracker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The billing gate around Plans and My apps, the DCB lookup, payment events and the install
 * referrer reaching the tracker, the billing screens and About's opt-out. The billing server is
 * unreachable here, so billing answers unpaid and the lookup answers 1.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // AsyncTasks run when started; their results arrive when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseFunctions.db = null;
        // The referrer receiver works through this static tracker; clearing it lets the referrer
        // test check what gets created.
        MATracker.t = null;
        // The receivers' manager is a singleton: drop what earlier tests left registered.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Globle.maTracker = new MATracker(context);
        // Both fragments' static flags start cleared in every test.
        MyPlanFragment.from_myPlanFragment = false;
        MyAppFragment.from_myAppFragment = false;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void openDrawerRow(MainActivity main, int row) {
        ((ListView) main.findViewById(R.id.lst_menu_items)).performItemClick(null, row, row);
        idle();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String lastEvent() {
        // Events are kept as JSON objects, and tests compare the latest one's string form.
        List<JSONObject> events = Globle.maTracker.events;
        return events.get(events.size() - 1).toString();
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Premium dialog, "Upgrade now": the upgrade event, then billing for a result, which it returns. */
    private static ShadowActivity.IntentForResult upgradeNow(MainActivity main, int lockedId) {
        click(main.findViewById(lockedId));
        AlertDialog premium = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.premium_msg), message(premium));
        click(premium.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("{\"event\":\"upgrade\",\"value\":\"Ok\"}", lastEvent());
        ShadowActivity.IntentForResult billing = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MobileArts_BillingActivity.class.getName(), billing.intent.getComponent().getClassName());
        // Clearing the started list means later null checks only see what the result handling
        // starts.
        shadowOf(main).clearNextStartedActivities();
        return billing;
    }

    /** Billing from inside the app, unpaid: the unreachable server ends in "not supported", and OK returns. */
    private Intent unpaidBillingResult(Intent started) {
        MobileArts_BillingActivity billing = Robolectric.buildActivity(MobileArts_BillingActivity.class, started).setup().get();
        // The billing screen shows a platform AlertDialog, not the support one, so it is read
        // through ShadowAlertDialog.
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(billing.getString(R.string.count_are_not_supported), message(alert));
        click(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(billing.isFinishing());
        // The result code is RESULT_OK even when unpaid; the "result" extra carries the outcome.
        assertEquals(Activity.RESULT_OK, shadowOf(billing).getResultCode());
        return shadowOf(billing).getResultIntent();
    }

    private void upgradeStaysLockedUntilPaid(MainActivity main, int lockedId, Class<?> screen) {
        MobileArts_PreferenceData.setPurchaseStatus("purchaseStatus", context, false);
        ShadowActivity.IntentForResult billing = upgradeNow(main, lockedId);
        Intent unpaid = unpaidBillingResult(billing.intent);
        assertEquals("false", unpaid.getStringExtra("result"));
        // The unpaid result goes to main by hand, since Robolectric does not pass results between
        // activities itself.
        main.onActivityResult(billing.requestCode, Activity.RESULT_OK, unpaid);
        assertNull(shadowOf(main).getNextStartedActivity());

        billing = upgradeNow(main, lockedId);
        MobileArts_PreferenceData.setPurchaseStatus("purchaseStatus", context, true);
        // Both the stored flag and a "true" result are in place before main handles it, and only
        // then does the locked screen start.
        main.onActivityResult(billing.requestCode, Activity.RESULT_OK, new Intent().putExtra("result", "true"));
        assertEquals(screen.getName(), started(main));
    }

    @Test
    public void upgradeFromPlansAndMyAppsOpensOnlyOncePaid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // layout_cellular is on the screen MainActivity opens with, so no drawer step is needed
        // before it.
        upgradeStaysLockedUntilPaid(main, R.id.layout_cellular, CellularPlanActivity.class);
        openDrawerRow(main, 3);
        upgradeStaysLockedUntilPaid(main, R.id.image_add_app, AppListActivity.class);
    }

    @Test
    public void dcbLookupRunsBehindProgressAndItsStatusPicksTheNextStep() {
        MobileArts_PreferenceData.setPurchaseStatus("purchaseStatus", context, true);
        // Paid and in DCB mode, the locked view no longer shows the upgrade dialog but runs a
        // number lookup behind a progress dialog.
        MobileArts_PreferenceData.setStringPref("Mode", context, "DCB");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        openDrawerRow(main, 3);
        main.findViewById(R.id.image_add_app).performClick();
        // The lookup task has already run inline, but its result waits for the looper, so the
        // progress dialog is still up.
        assertTrue(MyAppFragment.progD.isShowing());
        idle();
        assertFalse(MyAppFragment.progD.isShowing());
        // The unreachable server's answer shows the lookup failure message and opens no screen.
        assertEquals(main.getString(R.string.lookup_fail_msg_new), message(ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(main).getNextStartedActivity());
        // Status 0, passed by hand, opens the screen the user asked for.
        main.lookupResult(0, "");
        assertEquals(AppListActivity.class.getName(), started(main));

        openDrawerRow(main, 2);
        main.findViewById(R.id.layout_cellular).performClick();
        assertTrue(MyPlanFragment.progD.isShowing());
        idle();
        assertFalse(MyPlanFragment.progD.isShowing());
        main.lookupResult(0, "");
        assertEquals(CellularPlanActivity.class.getName(), started(main));

        // Statuses 2 and 3 both send the user to billing for a result.
        for (int status = 2; status <= 3; status++) {
            main.lookupResult(status, "");
            assertEquals(MobileArts_BillingActivity.class.getName(),
                    shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }

    /** One broadcast reaches the tracker exactly once, through the one receiver registered. */
    private static void assertEventTracked(Runnable send, String expected) {
        int before = Globle.maTracker.events.size();
        send.run();
        idle();
        // Exactly one new event rules out a receiver registered twice, which the reset in setUp
        // guards against.
        assertEquals(before + 1, Globle.maTracker.events.size());
        assertEquals(expected, lastEvent());
    }

    @Test
    public void paymentEventsAndInstallReferrerReachTheTracker() throws Exception {
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowActivity.IntentForResult started = null;
        // The splash screen starts an activity for a result on its own after background work. This
        // polls up to 100 times, 50 ms apart and idling each time, for about five seconds.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            idle();
            started = shadowOf(splash).getNextStartedActivityForResult();
        }
        // Sent while the splash awaits its result, the error reaches the tracker through the
        // splash's receiver.
        assertEventTracked(() -> BroadcastEvents.sendMO_ERROR(splash, "no credit"),
                "{\"event\":\"MO_ERROR\",\"value\":\"no credit\"}");
        // Cancelling ends that round before MainActivity opens its own.
        splash.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Status 2 starts billing from main, so a receiver is live for the OTP event.
        main.lookupResult(2, "");
        assertEventTracked(() -> BroadcastEvents.sendOTP(main), "{\"event\":\"OTP\",\"value\":\"\"}");
        // Each billing round is cancelled by hand before the next one starts.
        main.onActivityResult(shadowOf(main).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);

        started = upgradeNow(main, R.id.layout_cellular);
        assertEventTracked(() -> BroadcastEvents.sendVCODE_ERROR(main, "bad code"),
                "{\"event\":\"VCODE_ERROR\",\"value\":\"bad code\"}");
        main.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);

        openDrawerRow(main, 3);
        started = upgradeNow(main, R.id.image_add_app);
        assertEventTracked(() -> BroadcastEvents.sendMT(main), "{\"event\":\"MT\",\"value\":\"\"}");
        main.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);

        // With the static tracker cleared, the referrer broadcast must create one to record into.
        MATracker.t = null;
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName()).putExtra("referrer", "utm_source=ads&utm_medium=cpc"));
        idle();
        // The referrer is stored URL-encoded: "=" becomes %3D and "&" becomes %26.
        assertEquals(Collections.singletonList("utm_source%3Dads%26utm_medium%3Dcpc"), MATracker.t.referrers);
    }

    @Test
    public void directBillingAndSmsCodeScreensBindAndRefuseBadNumbers() throws Exception {
        MobileArts_BillingActivity billing = Robolectric.buildActivity(MobileArts_BillingActivity.class,
                new Intent().putExtra("FromWhere", "InsideApp")).setup().get();
        // What the settings server answers for a direct-billing (DCB) country.
        JSONObject settings = new JSONObject("{\"Settings\":{\"BillingMode\":\"DCB\"}}");
        // These settings plus billingProcess bring up the phone-number view.
        MobileArts_Billing.dataFromSettingsJson(settings, billing);
        billing.billingProcess();
        idle();
        EditText countryCode = (EditText) billing.findViewById(R.id.edittext_contry_code);
        // The default country code is shown with a down-arrow marker.
        assertEquals("+1\u25BC", countryCode.getText().toString());

        click(countryCode);
        SelectCountry picker = (SelectCountry) billing.getFragmentManager().findFragmentByTag("dialog");
        ((android.app.AlertDialog) picker.getDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        // The view is rebuilt from the same settings to show the new code, so the field is looked
        // up again.
        MobileArts_Billing.dataFromSettingsJson(settings, billing);
        billing.billingProcess();
        idle();
        countryCode = (EditText) billing.findViewById(R.id.edittext_contry_code);
        assertEquals("+966\u25BC", countryCode.getText().toString());

        EditText phone = (EditText) billing.findViewById(R.id.edittext_phoneNo);
        // A single space counts as no number.
        phone.setText(" ");
        click(billing.findViewById(R.id.layout_button_ok));
        assertEquals(billing.getString(R.string.please_enter_phoneno), ShadowToast.getTextOfLatestToast());
        // Letters in the number make it invalid.
        phone.setText("96650abc");
        click(billing.findViewById(R.id.layout_button_ok));
        assertEquals(billing.getString(R.string.invalid_phone), ShadowToast.getTextOfLatestToast());

        // Switches straight to the code entry view; OK with an empty code is refused.
        billing.setSMSVerificationView();
        assertNotNull(billing.findViewById(R.id.edittext_pincode));
        click(billing.findViewById(R.id.layout_button_ok));
        assertEquals(billing.getString(R.string.enter_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOffersOptOutOnlyToPaidUserWithUnsubscribeText() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openDrawerRow(main, 6);
        // Unpaid, the opt-out row is hidden but keeps its space (INVISIBLE).
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_opt_out).getVisibility());

        MobileArts_PreferenceData.setPurchaseStatus("purchaseStatus", context, true);
        // The unsubscribe text arrives as HTML; the dialog shows it with the tags removed.
        MobileArts_Billing.dataFromSettingsJson(
                new JSONObject("{\"Settings\":{\"Unsubway\":\"Send <b>STOP</b> to 1234\"}}"), context);
        // About is opened again so it reads the new purchase status and settings.
        openDrawerRow(main, 6);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_opt_out).getVisibility());
        click(main.findViewById(R.id.text_opt_out));
        assertEquals("Send STOP to 1234", message(ShadowDialog.getLatestDialog()));
    }

    /** The address sent with the number check is one of this machine's own, IPv4 or IPv6, as written. */
    @Test
    public void localIpAddressIsAnAddressOfThisMachine() throws Exception {
        String ip = MobileArts_Utility.getLocalIpAddress();
        // null only on a machine with loopback alone
        if (ip != null) {
            // getByInetAddress returns null unless one of this machine's interfaces holds the
            // address.
            assertNotNull(ip, NetworkInterface.getByInetAddress(InetAddress.getByName(ip)));
        }
    }

    @Test
    public void simInfoReadsNoCursorAsNoSimsAndClosesACursorItCannotRead() {
        // With no telephony provider there is no cursor, and the list comes back empty.
        assertTrue(MobileArts_Utility.getSIMInfo(context).isEmpty());

        final MatrixCursor noIccId = new MatrixCursor(new String[]{"_id", "slot", "display_name"});
        noIccId.addRow(new Object[]{1, 0, "SIM 1"});
        // Registers a provider under the authority telephony whose query returns the one-row
        // cursor without an icc id column.
        ShadowContentResolver.registerProviderInternal("telephony", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return noIccId; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // Reading that cursor throws CursorIndexOutOfBoundsException, yet the cursor is closed by
        // then.
        assertThrows(CursorIndexOutOfBoundsException.class, () -> MobileArts_Utility.getSIMInfo(context));
        assertTrue(noIccId.isClosed());
    }
}
