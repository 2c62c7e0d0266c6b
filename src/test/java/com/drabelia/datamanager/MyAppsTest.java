/*
 * Drives the My apps screen of MainActivity through Robolectric, seeding tracked apps, daily usage
 * rows and plans with DatabaseFunctions. It reads back rows, toasts, dialogs and started intents.
 * Helpers open the screen from drawer row 3 and read a row or the Others bar as one "name usage
 * percent progress" string. Other helpers arm a row before tapping its edit or delete icon, and
 * look a stored limit up by package. Much of the work only lands once the main looper idles, so
 * most helpers idle before returning, and tests that reload by pause and resume idle again before
 * reading the list.
 */
package com.drabelia.datamanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabelia.datamanager.database.DatabaseFunctions;
import com.drabelia.datamanager.objects.AppInfo;
import com.drabelia.datamanager.objects.Globle;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.ma.trackingsdk.MATracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * My apps: the list of tracked apps with their cellular usage, adding one from the grid of
 * installed apps, editing and deleting from a row, and the billing gate on the add icon.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppsTest {
    /**
     * One MB in bytes. Limits and usage are saved in bytes, and 30 * MB of usage is what the rows
     * show as "30 MB".
     */
    private static final long MB = 1024 * 1024;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // AsyncTasks run when started; their results arrive when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clearing the static handle makes openDB open again rather than reuse the one the
        // previous test left behind.
        DatabaseFunctions.db = null;
        DatabaseFunctions.openDB(context);
        // Screens report events through this shared tracker, so each test gets a new one.
        Globle.maTracker = new MATracker(context);
        // The grid's list is static; resetting it keeps an earlier test's apps out of grid().
        AppListActivity.pInfoList = new ArrayList<AppInfo>();
    }

    private static void idle() {
        // Runs everything queued on the main looper, where AsyncTask results and posted UI work
        // arrive.
        shadowOf(getMainLooper()).idle();
    }

    /** yyyy-MM-dd of today moved by days, or of the 1st of this month moved by days. */
    private static String date(boolean fromFirstOfMonth, int days) {
        Calendar c = Calendar.getInstance();
        // The move to the 1st comes before the add, so date(true, -1) is the last day of last
        // month and date(true, -20) falls twenty days before this month.
        if (fromFirstOfMonth)
            c.set(Calendar.DATE, 1);
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** A cellular plan of 2 GB that began 20 days before this month. */
    private static void cellularPlan() {
        // With the start at date(true, -20), usage on date(true, -19) falls inside the plan and
        // usage on date(true, -21) does not. The other date lies ten days after today.
        DatabaseFunctions.savePlan("Cellular", 0, date(false, 10), date(true, -20), 2048 * MB, 0);
    }

    private static ActivityController<MainActivity> myApps() {
        // setup() takes MainActivity through create, start and resume; drawer position 3 opens My
        // apps, and the idle lets its list load.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ListView) controller.get().findViewById(R.id.lst_menu_items)).performItemClick(null, 3, 3);
        idle();
        return controller;
    }

    private static ListView appList(Activity main) {
        return (ListView) main.findViewById(R.id.listview_apps);
    }

    /** Row position's name, usage, percentage and bar. */
    private static String row(Activity main, int position) {
        // getChildAt counts the visible children, which match adapter positions here only because
        // the list is never scrolled.
        View row = appList(main).getChildAt(position);
        return text(row, R.id.app_title) + " " + text(row, R.id.myText_limit_usage) + " "
                + text(row, R.id.myText_usage_percentage) + " "
                + ((ProgressBar) row.findViewById(R.id.progress_total_data)).getProgress();
    }

    /** The "Others" bar above the list. */
    private static String others(Activity main) {
        // The Others bar sits inside layout_app_list and reuses the row's usage, percentage and
        // progress ids with its own label id.
        View bar = main.findViewById(R.id.layout_app_list);
        return text(bar, R.id.textview_other_usage) + " " + text(bar, R.id.myText_limit_usage) + " "
                + text(bar, R.id.myText_usage_percentage) + " "
                + ((ProgressBar) bar.findViewById(R.id.progress_total_data)).getProgress();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the row (which arms its icons), then the icon. */
    private static void clickRowIcon(Activity main, int position, int icon) {
        ListView list = appList(main);
        list.performItemClick(list.getChildAt(position), position, 0);
        list.getChildAt(position).findViewById(icon).performClick();
        // The idle lets the dialog, the started activity or a reload settle before the caller
        // checks them.
        idle();
    }

    private static long storedLimit(String packageName) {
        // Reads the database, not the list, so the result shows what was saved; -1 means the
        // package is not tracked.
        for (AppInfo app : DatabaseFunctions.getAppInfoArray())
            if (app.getPackageName().equals(packageName))
                return app.getDataLimit();
        return -1;
    }

    private static AddAppDetailActivity editFirstRow(Activity main) {
        clickRowIcon(main, 0, R.id.app_edit);
        // The edit icon's intent carries FromWhere set to AppsUsageAdapter, and the detail screen
        // built from it opens in edit mode with a Save button and the limit filled in.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals("AppsUsageAdapter", edit.getStringExtra("FromWhere"));
        // Building from that exact intent hands the detail screen the row's extras.
        AddAppDetailActivity act = Robolectric.buildActivity(AddAppDetailActivity.class, edit).setup().get();
        idle();
        return act;
    }

    private static void submit(AddAppDetailActivity act, String limit) {
        ((EditText) act.findViewById(R.id.edit_data_value)).setText(limit);
        act.findViewById(R.id.button_submit).performClick();
        idle();
    }

    @Test
    public void myAppsListsCellularUsageSinceCycleStartWithShareAndOthers() {
        MainActivity main = myApps().get();
        // Nothing is tracked yet, so the empty view shows in place of the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_app_list).getVisibility());

        DatabaseFunctions.saveAppInfo("Maps", "com.example.maps", 100 * MB);
        DatabaseFunctions.saveAppInfo("Chat", "com.example.chat", 100 * MB);
        // Device and Chat usage: before the plan, in the plan before this month, and today.
        DatabaseFunctions.saveDataUsage(date(true, -21), 1000 * MB, 0);
        DatabaseFunctions.saveAppDataUsage(date(true, -21), "com.example.chat", 500 * MB, 0);
        DatabaseFunctions.saveDataUsage(date(true, -19), 80 * MB, 0);
        DatabaseFunctions.saveAppDataUsage(date(true, -19), "com.example.chat", 10 * MB, 0);
        // Today's Wi-Fi figures of 900 MB and 700 MB never enter the cellular numbers checked
        // below.
        DatabaseFunctions.saveDataUsage(date(false, 0), 120 * MB, 900 * MB);
        DatabaseFunctions.saveAppDataUsage(date(false, 0), "com.example.chat", 30 * MB, 700 * MB);

        main = myApps().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_app_list).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_empty).getVisibility());
        // With no plan, only today's cellular entries count. Chat used 30 of the device's 120 MB,
        // which is 25%. Maps has none and shows 0 KB. Others is the remaining 90 MB, or 75%.
        assertEquals("Chat 30 MB 25% 25", row(main, 0));
        assertEquals("Maps 0 KB 0% 0", row(main, 1));
        assertEquals("Others 90 MB 75% 75", others(main));

        cellularPlan();
        main = myApps().get();
        // With the plan, usage since its start counts. The device used 80 + 120 = 200 MB and Chat
        // 10 + 30 = 40 MB, which is 20%, leaving Others 160 MB, or 80%. The entries dated
        // date(true, -21) come before the plan and stay out.
        assertEquals("Chat 40 MB 20% 20", row(main, 0));
        assertEquals("Others 160 MB 80% 80", others(main));
    }

    /**
     * Registers a package with the shadow package manager under a non-localized label, so its
     * label needs no resources; FLAG_SYSTEM in flags marks it as a system app.
     */
    private void install(String label, String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
    }

    private static List<String> grid() {
        List<String> packages = new ArrayList<String>();
        // Reads the grid's backing list in adapter order, so indexOf gives the adapter position
        // used to find the card.
        for (AppInfo app : AppListActivity.pInfoList)
            packages.add(app.getPackageName());
        return packages;
    }

    @Test
    public void addingAnAppStoresItsLimitListsItAndTakesItOffTheGrid() {
        install("Maps", "com.example.maps", 0);
        install("Chat", "com.example.chat", 0);
        // A system app and an app that is already tracked are installed to show that the grid
        // leaves both out.
        install("System", "com.example.system", ApplicationInfo.FLAG_SYSTEM);
        install("Tracked", "com.example.tracked", 0);
        shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(), new ColorDrawable(Color.RED));
        DatabaseFunctions.saveAppInfo("Tracked", "com.example.tracked", 10 * MB);
        cellularPlan();
        // With the purchase flag set, the add icon opens the grid at once instead of the upgrade
        // dialog.
        MobileArts_PreferenceData.setPurchaseStatus("purchaseStatus", context, true);
        ActivityController<MainActivity> mainController = myApps();
        MainActivity main = mainController.get();

        main.findViewById(R.id.image_add_app).performClick();
        ActivityController<AppListActivity> gridController =
                Robolectric.buildActivity(AppListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppListActivity gridActivity = gridController.get();
        List<String> before = grid();
        assertTrue(before.contains("com.example.maps") && before.contains("com.example.chat"));
        assertFalse(before.contains("com.example.system") || before.contains("com.example.tracked"));

        int index = before.indexOf("com.example.maps");
        RecyclerView grid = (RecyclerView) gridActivity.findViewById(R.id.recycler_view);
        // Clicking the card starts the detail screen for that app, read below from the grid
        // activity.
        grid.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.cardview).performClick();
        Intent detail = shadowOf(gridActivity).getNextStartedActivity();
        AddAppDetailActivity act = Robolectric.buildActivity(AddAppDetailActivity.class, detail).setup().get();
        idle();
        ((Spinner) act.findViewById(R.id.spinner_mb)).setSelection(1);
        submit(act, "50");

        assertEquals(context.getString(R.string.app_added_successfully), ShadowToast.getTextOfLatestToast());
        // The detail screen finishes only after a save succeeds.
        assertTrue(act.isFinishing());
        assertEquals(50 * MB, storedLimit("com.example.maps"));
        // Pause and resume reloads the grid, and the idle delivers it: Maps is gone and the count
        // drops by one.
        gridController.pause().resume();
        idle();
        assertEquals(before.size() - 1, grid.getAdapter().getItemCount());
        assertFalse(grid().contains("com.example.maps"));
        // The same reload on My apps brings Maps into row 0.
        mainController.pause().resume();
        idle();
        assertTrue(row(main, 0).startsWith("Maps "));
    }

    @Test
    public void editingALimitFromItsRowSavesIt() {
        cellularPlan();
        install("Chat", "com.example.chat", 0);
        // 3 * MB / 2 is 1.5 MB, which the edit screen shows as "1.5" with MB selected.
        DatabaseFunctions.saveAppInfo("Chat", "com.example.chat", 3 * MB / 2);
        AddAppDetailActivity act = editFirstRow(myApps().get());
        assertEquals(context.getString(R.string.save), text(act.getWindow().getDecorView(), R.id.button_submit));
        assertEquals("1.5", text(act.getWindow().getDecorView(), R.id.edit_data_value));
        Spinner unit = (Spinner) act.findViewById(R.id.spinner_mb);
        assertEquals("MB", unit.getSelectedItem());

        // The user keeps the number and changes the unit.
        unit.setSelection(2);
        // Unit index 2 turns the same "1.5" into 1.5 × 1024 MB = 1536 MB when saved.
        act.findViewById(R.id.button_submit).performClick();
        idle();
        assertEquals(context.getString(R.string.app_updtaed_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
        assertEquals(1536 * MB, storedLimit("com.example.chat"));
    }

    @Test
    public void editRefusesALimitAboveWhatThePlanHasLeftOrBelowWhatTheAppUsed() {
        cellularPlan();
        install("Chat", "com.example.chat", 0);
        DatabaseFunctions.saveAppInfo("Maps", "com.example.maps", 400 * MB);
        DatabaseFunctions.saveAppInfo("Chat", "com.example.chat", 100 * MB);
        // Chat's 30 MB of cellular use today sets the lowest limit the edit accepts.
        DatabaseFunctions.saveAppDataUsage(date(false, 0), "com.example.chat", 30 * MB, 0);
        AddAppDetailActivity act = editFirstRow(myApps().get());

        // 2048 MB of plan less 500 MB of limits, plus Chat's own 100 MB, leaves 1648 MB.
        submit(act, "1649");
        // 1649 is one over the room left and 29 is one under Chat's usage. Both are refused with a
        // toast, leaving 100 MB stored and the screen open.
        assertEquals("Please Enter valid data limit", ShadowToast.getTextOfLatestToast());
        submit(act, "29");
        assertEquals("Chat already Used 30 MB, please increase data limit", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        assertEquals(100 * MB, storedLimit("com.example.chat"));

        // The largest allowed value, 1648, is accepted, so the upper bound is inclusive.
        submit(act, "1648");
        assertEquals(1648 * MB, storedLimit("com.example.chat"));
    }

    @Test
    public void editOnWifiWeighsTheAppsWifiUsage() {
        // With Wi-Fi active and a Wi-Fi plan, the check weighs Chat's Wi-Fi usage. Here all 30 MB
        // of it is Wi-Fi, and 29 is still refused.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DatabaseFunctions.savePlan("Wifi", 0, date(false, 10), date(true, -20), 2048 * MB, 0);
        install("Chat", "com.example.chat", 0);
        DatabaseFunctions.saveAppInfo("Chat", "com.example.chat", 100 * MB);
        DatabaseFunctions.saveAppDataUsage(date(false, 0), "com.example.chat", 0, 30 * MB);
        AddAppDetailActivity act = editFirstRow(myApps().get());

        submit(act, "29");
        assertEquals("Chat already Used 30 MB, please increase data limit", ShadowToast.getTextOfLatestToast());
        assertEquals(100 * MB, storedLimit("com.example.chat"));
    }

    @Test
    public void deletingAnAppFromItsRowAsksFirst() {
        DatabaseFunctions.saveAppInfo("Maps", "com.example.maps", 100 * MB);
        DatabaseFunctions.saveAppInfo("Chat", "com.example.chat", 100 * MB);
        MainActivity main = myApps().get();

        clickRowIcon(main, 0, R.id.app_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the confirmation leaves Chat stored.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(100 * MB, storedLimit("com.example.chat"));

        // The list did not change, so row 0 is still Chat.
        clickRowIcon(main, 0, R.id.app_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(context.getString(R.string.app_deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, storedLimit("com.example.chat"));
        // After the reload the adapter holds one row, Maps.
        assertEquals(1, appList(main).getAdapter().getCount());
        assertTrue(row(main, 0).startsWith("Maps "));
    }

    @Test
    public void aRowArmedBeforeAReloadDeletesItsOwnApp() {
        DatabaseFunctions.saveAppInfo("Maps", "com.example.maps", 100 * MB);
        DatabaseFunctions.saveAppInfo("Mail", "com.example.mail", 100 * MB);
        DatabaseFunctions.saveAppInfo("Chat", "com.example.chat", 100 * MB);
        MainActivity main = myApps().get();
        ListView list = appList(main);
        // The Mail row's view is kept and tapped so it is armed while it still shows Mail.
        View mail = list.getChildAt(1);
        list.performItemClick(mail, 1, 0);

        // Chat goes, and Mail's row is tapped before the list has reloaded.
        clickRowIcon(main, 0, R.id.app_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No idle comes between the two deletes, so the list may already have changed under the
        // held view. That view must still delete Mail, not whichever app now sits at position 1.
        mail.findViewById(R.id.app_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(-1, storedLimit("com.example.mail"));
        assertEquals(100 * MB, storedLimit("com.example.maps"));
        assertTrue(row(main, 0).startsWith("Maps "));
    }

    @Test
    public void reloadTellsTheListItsRowsAreGoneUntilTheyAreBack() {
        DatabaseFunctions.saveAppInfo("Maps", "com.example.maps", 100 * MB);
        ActivityController<MainActivity> controller = myApps();
        ListView list = appList(controller.get());
        // Resuming starts a reload, but its result waits for the looper.
        controller.pause().resume();
        // A layout now would throw if the list still counted the cleared rows.
        assertEquals(list.getAdapter().getCount(), list.getCount());
        // Once idle, the reload brings the single Maps row back.
        idle();
        assertEquals(1, list.getCount());
    }

    @Test
    public void addIconShowsUpgradeUnlessPaidThenOpensTheGrid() {
        DatabaseFunctions.saveAppInfo("Maps", "com.example.maps", 100 * MB);
        MainActivity main = myApps().get();

        // Unpaid by default, the add icon shows the premium dialog and starts nothing.
        main.findViewById(R.id.image_add_app).performClick();
        idle();
        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        assertEquals(context.getString(R.string.premium_msg),
                ((TextView) upgrade.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        MobileArts_PreferenceData.setPurchaseStatus("purchaseStatus", context, true);
        // Once paid, the same click starts AppListActivity directly, without any idle.
        main.findViewById(R.id.image_add_app).performClick();
        assertEquals(AppListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
