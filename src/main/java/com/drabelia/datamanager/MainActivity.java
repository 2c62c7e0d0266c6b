/*
 * Hosts a navigation drawer and swaps one section fragment at a time into R.id.container, keeping
 * the open section and the bar title in static fields. onCreate builds the custom action bar,
 * opens the database, wires the drawer toggle and fills the seven-entry menu. It then picks the
 * first section: the saved one after recreation, position 2 on the first run, or position 0
 * otherwise. Menu taps and restores both go through loadFragment. It also receives the payment
 * SDK's lookup result: status 0 opens the screen a fragment flagged, 1 shows an alert, and 2 or 3
 * launch billing with a local receiver that forwards payment events to the tracker until the
 * billing result returns.
 */
package com.drabelia.datamanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.Settings;
import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.interfaces.MobileArts_OnLookUp;
import com.ma.trackingsdk.interfaces.EventTrackerListener;
import com.drabelia.datamanager.Adapter.DrawerAdapter;
import com.drabelia.datamanager.database.DatabaseFunctions;
import com.drabelia.datamanager.fragment.AboutFragment;
import com.drabelia.datamanager.fragment.HistoryFragment;
import com.drabelia.datamanager.fragment.MyAppFragment;
import com.drabelia.datamanager.fragment.MyPlanFragment;
import com.drabelia.datamanager.fragment.SettingsFragment;
import com.drabelia.datamanager.fragment.SpeedTestFragment;
import com.drabelia.datamanager.fragment.UsageFragment;
import com.drabelia.datamanager.objects.DrawerMenu;
import com.drabelia.datamanager.objects.Globle;
import com.drabelia.datamanager.objects.PreferenceData;
import com.drabelia.datamanager.objects.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements MobileArts_OnLookUp{
    private static final String TAG = "MainAtivity";

    private SpeedTestFragment mSpeedTestFragment;
    /**
     * This is public static, so it is reachable without an activity reference, and loadFragment
     * replaces it with a new instance every time section type 1 opens.
     */
    public static UsageFragment mUsageFragment;
    private HistoryFragment mHistoryFragment;
    private MyPlanFragment mMyPlanFragment;
    private MyAppFragment mMyAppFragment;
    private SettingsFragment mSettingsFragment;
    private AboutFragment mAboutFragment;
    private ListView mListView;
    /**
     * Assigned in setDrawerMenu. loadFragment reads menu items through it, so setDrawerMenu must
     * run before any loadFragment call, which the order in onCreate ensures.
     */
    public static DrawerAdapter mAdapter ;
    private ArrayList<DrawerMenu> mMenus;

    private ActionBar mActionBar;
    /**
     * selectedMenu is the section restored in onCreate. selectedMenuPosition is the open section,
     * which the drawer shows as selected and onSaveInstanceState saves; loadFragment sets it, and so
     * does My apps' back control.
     */
    private int selectedMenu = 0;
    public static int selectedMenuPosition=0;

    DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    NavigationView navigationView;
    /**
     * Holds the current section's title. The drawer-close callback restores it after the open
     * callback has shown the data_manager text instead.
     */
    public static String mActionBarTitle="";
    /**
     * Set in setActionBar; setActionBarTitle dereferences it, so calling that method before
     * setActionBar runs throws a NullPointerException.
     */
    public static TextView mActionBarTitleText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Settings.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_main);

        setActionBar();
        DatabaseFunctions.openDB(this);

        drawer = findViewById(R.id.drawer_layout);
        drawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // While the drawer is open the bar reads data_manager; on close it returns to the section
        // title. The slide override only calls super.
        toggle = new ActionBarDrawerToggle(this,drawer,R.string.navigation_drawer_open,R.string.navigation_drawer_close){
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                MainActivity.setActionBarTitle(mActionBarTitle);
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                MainActivity.setActionBarTitle(getText(R.string.data_manager));
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.setDrawerIndicatorEnabled(true);
        // syncState makes the indicator match the drawer's current open or closed state.
        toggle.syncState();

        setDrawerMenu();
        // Instances are pre-created here, but loadFragment builds a new one for the chosen section
        // anyway; no My apps fragment is made at this point.
        fragmentInitialize();

        // After recreation the saved section is opened again, and the first-run check is skipped.
        if(savedInstanceState != null)
        {
            selectedMenu = savedInstanceState.getInt("selectedMenu");
            loadFragment(selectedMenu,false);
            mAdapter.notifyDataSetChanged();
        }
        else if(!PreferenceData.getBooleanPref(PreferenceData.KEY_IS_FIRST_TIME,this))
        {
            PreferenceData.setBooleanPref(PreferenceData.KEY_IS_FIRST_TIME,this,true);
            // The flag is written before loading, so this branch runs only once. Position 2 holds
            // type 3 in setDrawerMenu's order, so the first run opens the plans section.
            loadFragment(2,false);
        }
        else
        {
            // Position 0 holds type 1, so a normal start opens the usage section.
            loadFragment(0, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * The custom title view is centred at its wrapped size, and the built-in title is blanked so
     * only the custom text shows. Enabling home-as-up makes the home button arrive in
     * onOptionsItemSelected as android.R.id.home, where it toggles the drawer.
     */
    private void setActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mActionBarTitle = getResources().getString(R.string.app_name);
        final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_layout, null);
        mActionBarTitleText = customNav.findViewById(R.id.txt_actionbar_title);
        mActionBar.setCustomView(customNav, lp);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setTitle("");
    }

    private void fragmentInitialize()
    {
        mUsageFragment = new UsageFragment();
        mHistoryFragment = new HistoryFragment();
        mMyPlanFragment = new MyPlanFragment();
        mSpeedTestFragment = new SpeedTestFragment();
        mSettingsFragment = new SettingsFragment();
        mAboutFragment = new AboutFragment();
    }

    public static void setActionBarTitle(CharSequence title)
    {
        mActionBarTitleText.setText(title);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {

        try
        {
            outState.putInt("selectedMenu", selectedMenuPosition);
        }
        catch(Exception e)
        {

        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Position i holds type i+1, and loadFragment switches on the type. Reordering these entries
     * therefore changes what each position opens, including the first-run position 2 and any
     * restored position.
     */
    public void setDrawerMenu()
    {
        mListView = findViewById(R.id.lst_menu_items);
        mMenus = new ArrayList<DrawerMenu>();
        mMenus.add(new DrawerMenu(1,getResources().getString(R.string.menu_usage),R.drawable.menu_usage));
        mMenus.add(new DrawerMenu(2,getResources().getString(R.string.menu_history),R.drawable.menu_history));
        mMenus.add(new DrawerMenu(3,getResources().getString(R.string.menu_plans),R.drawable.menu_plan));
        mMenus.add(new DrawerMenu(4,getResources().getString(R.string.menu_my_app),R.drawable.menu_myapp));
        mMenus.add(new DrawerMenu(5,getResources().getString(R.string.menu_speed_test),R.drawable.menu_speed_test));
        mMenus.add(new DrawerMenu(6,getResources().getString(R.string.menu_settings),R.drawable.menu_settings));
        mMenus.add(new DrawerMenu(7,getResources().getString(R.string.menu_about),R.drawable.menu_about));

        mAdapter = new DrawerAdapter(this, mMenus);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // loadFragment records the position; the rows are then redrawn by notifyDataSetChanged.
                loadFragment(position,true);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Each call creates a fresh fragment that replaces whatever is in R.id.container, then sets
     * the bar title. The position becomes the open section (selectedMenuPosition). When
     * isDrawerOpen is true the drawer is toggled first. A type outside 1–7 commits nothing and
     * leaves the previous title. Any exception, such as one from a bad position, is only logged.
     */
    private void loadFragment(int position,boolean isDrawerOpen)
    {
        try
        {
            DrawerMenu menu = (DrawerMenu)mAdapter.getItem(position);
            // The position is recorded before the switch, so it is kept and later saved even when
            // the type matches no case.
            selectedMenuPosition = position;
            if(isDrawerOpen)
                toggleDrawer();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Each case commits its own transaction, and the commit is applied asynchronously. A
            // commit after the activity state is saved throws IllegalStateException, which the
            // catch below only logs.
            switch (menu.getType()) {
                case 1:
                    mActionBarTitle= getResources().getString(R.string.menu_usage);
                    mUsageFragment = new UsageFragment();
                    fragmentTransaction.replace(R.id.container, mUsageFragment);
                    fragmentTransaction.commit();
                    break;

                case 2:
                    mActionBarTitle= getResources().getString(R.string.menu_history);
                    mHistoryFragment = new HistoryFragment();
                    fragmentTransaction.replace(R.id.container, mHistoryFragment);
                    fragmentTransaction.commit();
                    break;

                case 3:
                    mActionBarTitle= getResources().getString(R.string.menu_plans);
                    mMyPlanFragment = new MyPlanFragment();
                    fragmentTransaction.replace(R.id.container, mMyPlanFragment);
                    fragmentTransaction.commit();
                    break;

                case 4:
                    mActionBarTitle= getResources().getString(R.string.menu_my_app);
                    mMyAppFragment = new MyAppFragment();
                    fragmentTransaction.replace(R.id.container, mMyAppFragment);
                    fragmentTransaction.commit();
                    break;

                case 5:
                    mActionBarTitle= getResources().getString(R.string.menu_speed_test);
                    mSpeedTestFragment = new SpeedTestFragment();
                    fragmentTransaction.replace(R.id.container, mSpeedTestFragment);
                    fragmentTransaction.commit();
                    break;

                case 6:
                    mActionBarTitle= getResources().getString(R.string.menu_settings);
                    mSettingsFragment = new SettingsFragment();
                    fragmentTransaction.replace(R.id.container, mSettingsFragment);
                    fragmentTransaction.commit();
                    break;

                case 7:
                    mActionBarTitle= getResources().getString(R.string.menu_about);
                    mAboutFragment = new AboutFragment();
                    fragmentTransaction.replace(R.id.container, mAboutFragment);
                    fragmentTransaction.commit();
                    break;
            }
            // For an unmatched type mActionBarTitle is unchanged, so this simply re-shows the
            // previous section's title.
            setActionBarTitle(mActionBarTitle);
        }
        catch(Exception e)
        {
            Log.e("error",e.toString());
        }
    }

    /**
     * The menu ListView is the drawer child that is opened or closed: the drawer opens when closed
     * and closes when open.
     */
    private void toggleDrawer()
    {
        try
        {
            if (!drawer.isDrawerOpen(mListView))
                drawer.openDrawer(mListView);
            else
                drawer.closeDrawer(mListView);
        }
        catch(Exception e)
        {
            Log.e("toggleDrawer","Exception: "+e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home button toggles the drawer, and the result of super is still returned for every
        // item.
        if (item.getItemId() == android.R.id.home)
        {
            try
            {
                toggleDrawer();
            }
            catch(Exception e)
            {

            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void lookupResult(int status, String Description)
    {
        Log.e("Lookup result", "Result" + Description);
        if (MyPlanFragment.progD != null && MyPlanFragment.progD.isShowing()) {
            MyPlanFragment.progD.dismiss();
        }
        if (MyAppFragment.progD != null && MyAppFragment.progD.isShowing()) {
            MyAppFragment.progD.dismiss();
        }
        try {
            if (status == 0)
            {
                Intent i;
                // When both flags are set, the plan flag is checked first and wins. Both flags are
                // cleared in either branch, and if neither is set, status 0 opens nothing.
                if (MyPlanFragment.from_myPlanFragment) {
                    MyPlanFragment.from_myPlanFragment = false;
                    MyAppFragment.from_myAppFragment = false;
                    i = new Intent(MainActivity.this, CellularPlanActivity.class);
                    startActivity(i);
                }
                else if (MyAppFragment.from_myAppFragment) {
                    MyPlanFragment.from_myPlanFragment = false;
                    MyAppFragment.from_myAppFragment = false;
                    i = new Intent(MainActivity.this, AppListActivity.class);
                    startActivity(i);
                }
            }
            else if (status == 1) {
                Utility.alert(MainActivity.this, "", getString(R.string.lookup_fail_msg_new));
            }
            else if (status == 2 || status == 3)
            {
                // The receiver is registered before billing starts, so events sent while billing
                // runs reach it; onActivityResult unregisters it.
                LocalBroadcastManager.getInstance(this).registerReceiver(mPaymentEventReceiver,
                        new IntentFilter("Payment_SDK_Events"));
                Intent intent = new Intent(this, MobileArts_BillingActivity.class);
                intent.putExtra("FromWhere", "InsideApp");
                // BILLING_CODE tags this request so that onActivityResult can recognise the
                // billing result.
                startActivityForResult(intent, BILLING_CODE);
            }

            Log.e(TAG,"User status: " + status + " description: " + Description);
        }
        catch (Exception e1) {
            Utility.alert(MainActivity.this, "", getString(R.string.lookup_fail_msg_new));
        }
    }

    /**
     * Reads PAYMENT_EVENT and an optional ERROR_MSG, which defaults to an empty string, and
     * forwards both to Globle.maTracker. Send errors are ignored and successes only logged.
     */
    private BroadcastReceiver mPaymentEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            try {
                String event = intent.getStringExtra("PAYMENT_EVENT");
                String error = "";
                if (intent.hasExtra("ERROR_MSG"))
                    error = intent.getStringExtra("ERROR_MSG");


                Globle.maTracker.sendEvent(event, error, new EventTrackerListener() {
                    @Override
                    public void onSendEventError(String errorDescription) {
                    }

                    @Override
                    public void onSendEventComplete(JSONObject results) {
                        Log.e(TAG, "Event sent successful: " + results.toString());
                    }
                }, context);

                Log.e(TAG, "receiver Got message: " + event);
                Log.e(TAG, "receiver Got value: " + error);

            } catch (Exception e) {
                Log.e(TAG, "receiver Exception: " + e.toString());
            }
        }
    };

    private final int BILLING_CODE = 11;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult","onActivityResult");
        // The receiver is removed before the request code is checked, so any result returning to
        // this activity ends payment-event forwarding.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPaymentEventReceiver);
        if (requestCode == BILLING_CODE){
            if(resultCode == Activity.RESULT_OK){
                String result=data.getStringExtra("result");
                Log.e("SplashScreenActivity",""+result);
                // Only the exact string "true" in the "result" extra logs the add-payment-info
                // event; any other value logs nothing more.
                if(result.equals("true")){
                    AppEventsLogger logger = AppEventsLogger.newLogger(this);
                    logger.logEvent("fb_mobile_add_payment_info");
                }
            }
            // A cancelled billing activity is only logged.
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.e("SplashScreenActivity", "Result: Payment Unsuccessful");
            }
        }
    }

}
