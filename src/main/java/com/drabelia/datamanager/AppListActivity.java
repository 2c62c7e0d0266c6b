/*
 * Lists the user-installed apps that have no saved data limit yet in a three-column grid, each
 * with its sent plus received traffic since boot, so one can be picked for a limit. onCreate
 * checks the connection state, then initGloble builds the static pInfoList through
 * getDownloadedApps and passes it to AppListAdapter. AddAppDetailActivity reads pInfoList by index
 * and removes an entry once its limit is saved, and onResume redraws the grid on return.
 * sTotalData is a static running sum, in megabytes, of the traffic of each app listed.
 */
package com.drabelia.datamanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drabelia.datamanager.Adapter.AppListAdapter;
import com.drabelia.datamanager.database.DatabaseFunctions;
import com.drabelia.datamanager.objects.AppInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppListActivity extends AppCompatActivity {


    public AppListAdapter appListAdapter;
    public RecyclerView recyclerView;
    private GridLayoutManager lLayout;
    TextView textBack, textApp;
    DecimalFormat df;
    public int UID;
    /**
     * Divisor that turns bytes into megabytes. For example, 3,145,728 bytes / 1,048,576 = 3.0.
     */
    private static final double MEGABYTE = 1024.0 * 1024.0;
    boolean wifiConnected, mobileConnected;

    public PackageManager pm;
    /**
     * Static, so AddAppDetailActivity can read and remove entries by the index it receives. Each
     * reload replaces it with a new list.
     */
    static public ArrayList<AppInfo> pInfoList = new ArrayList<AppInfo>();
    /**
     * Only ever added to in this class and never reset here, so each reload adds onto the earlier
     * total.
     */
    static public double sTotalData = 0.0;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        checkConnectionType();
        df = new DecimalFormat("#.##");
        initGloble();
    }

    //initialize all global variable
    private void initGloble(){
        textBack = findViewById(R.id.textview_back);
        textApp = findViewById(R.id.text_app);
        recyclerView = findViewById(R.id.recycler_view);
        lLayout = new GridLayoutManager(this, 3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(lLayout);
        // Must run before setAdapter below, because it is what creates appListAdapter.
        getAppListAndFillListView();
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(appListAdapter);


        //typeface style
        final Typeface mTypefaceS = Typeface.createFromAsset(getAssets(),
                "fonts/SourceSansPro-Semibold.ttf");
        final Typeface mTypefaceR = Typeface.createFromAsset(getAssets(),
                "fonts/SourceSansPro-Regular.ttf");
        final Typeface mTypefaceL=Typeface.createFromAsset(getAssets(),
                "fonts/SourceSansPro-Light.ttf");

        textBack.setTypeface(mTypefaceL);
        textApp.setTypeface(mTypefaceS);

        textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getAppListAndFillListView(){
        // Empties the old list object before the field is pointed at a new one, so any holder of
        // the old list sees it empty.
        pInfoList.clear();
        //get list of install app
        pm = getPackageManager();
        pInfoList = getDownloadedApps(false, pm);

        //fill list view
        appListAdapter = new AppListAdapter(pInfoList, AppListActivity.this,pm);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
                // Redraws on return from the detail screen, which may have removed an entry from
                // pInfoList.
                if (appListAdapter != null)
                    appListAdapter.notifyDataSetChanged();
        }catch (Exception e){

        }

    }

    //Get all install app
    public ArrayList<AppInfo> getInstalledApps(boolean getSysPackages,PackageManager pm) {
        ArrayList<AppInfo> pInfoArrayList = new ArrayList<AppInfo>();
        List<ApplicationInfo> packs = pm.getInstalledApplications(0);
        for (int i = 0; i < packs.size(); i++) {
            ApplicationInfo p = packs.get(i);
            // With getSysPackages false, only entries without a package name are skipped. System
            // apps are not filtered here, unlike in getDownloadedApps.
            if ((!getSysPackages) && (p.packageName == null)) {
                continue;
            }
            // Apps that already have a saved limit are left out, so each can be added only once.
            if(DatabaseFunctions.isAppAvailableByPackageName(p.packageName)){
                continue;
            }
            AppInfo newInfo = new AppInfo(false);
            newInfo.setAppName(p.loadLabel(getPackageManager()).toString());
            newInfo.setPackageName(p.packageName);
            newInfo.setDrawable(p.loadIcon(getPackageManager()));
            newInfo.setSelected(false);
            newInfo.setUID(p.uid);
            // Get number of bytes sent (only since boot)
            double send = (double) TrafficStats.getUidTxBytes(p.uid) / MEGABYTE;
            // Get number of bytes received (only since boot)
            double recieve = (double) TrafficStats.getUidRxBytes(p.uid) / MEGABYTE;
            // For example, 1.5 MB sent plus 2.5 MB received gives 4.0 MB, which is stored on the
            // item and added to sTotalData.
            double bytes = send + recieve;
            newInfo.setBytes(bytes);
            sTotalData+=(bytes);
            pInfoArrayList.add(newInfo);
        }
        Collections.sort(pInfoArrayList, new appNameComparator());
        return pInfoArrayList;
    }

    public static boolean isSystemPackage(PackageInfo pkgInfo) {
        // True when the FLAG_SYSTEM bit is set in the application flags. Apps updated over a
        // system image keep that bit.
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Keeps non-system packages not already in the database, sorted by name. A package that fails
     * to read is skipped; on any other exception the list built so far is returned.
     */
    public ArrayList<AppInfo> getDownloadedApps(boolean getSysPackages,PackageManager pm) {
        ArrayList<AppInfo> pInfoArrayList = new ArrayList<AppInfo>();
        try {
            PackageManager localPackageManager = getPackageManager();
            // Requests package info that includes permissions and providers. Only packageName and
            // applicationInfo are read below.
            List<PackageInfo> appinstall = localPackageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
            if (appinstall != null && appinstall.size() > 0) {
                for (int p=0; p < appinstall.size(); p++) {
                    try {
                        if (!isSystemPackage(appinstall.get(p))) {
                            if(DatabaseFunctions.isAppAvailableByPackageName(appinstall.get(p).packageName)){
                                continue;
                            }
                            AppInfo newInfo = new AppInfo(false);
                            newInfo.setAppName(localPackageManager.getApplicationLabel(appinstall.get(p).applicationInfo).toString());
                            newInfo.setPackageName(appinstall.get(p).packageName);
                            newInfo.setDrawable(localPackageManager.getApplicationIcon(appinstall.get(p).packageName));
                            newInfo.setSelected(false);
                            // getApplicationInfo throws NameNotFoundException if the package
                            // disappears mid-scan. The inner catch then drops only that package.
                            ApplicationInfo app = localPackageManager.getApplicationInfo(appinstall.get(p).packageName, 0);
                            int uid=app.uid;
                            newInfo.setUID(uid);
                            // Get number of bytes sent (only since boot)
                            double send = (double) TrafficStats.getUidTxBytes(uid) / MEGABYTE;
                            // Get number of bytes received (only since boot)
                            double receive = (double) TrafficStats.getUidRxBytes(uid) / MEGABYTE;
                            double bytes = send + receive;
                            newInfo.setBytes(bytes);
                            sTotalData+=(bytes);
                            pInfoArrayList.add(newInfo);
                        }
                    } catch (Exception e) {
                        // A package removed or unreadable during the scan is left out; the
                        // rest are still listed.
                    }
                }
            }
            Collections.sort(pInfoArrayList, new appNameComparator());
        }catch(Exception e){

        }
        return pInfoArrayList;
    }


    private void checkConnectionType() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing NetworkInfo, or any state other than CONNECTED, counts as not connected.
        wifiConnected = (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
        networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        mobileConnected = (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
    }
}
