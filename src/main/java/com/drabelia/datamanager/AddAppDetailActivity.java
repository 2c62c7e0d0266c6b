/*
 * Lets the user set a per-app data limit, either adding a new app taken from
 * AppListActivity.pInfoList or editing one already in MyAppFragment.mAppInfoList, as chosen by the
 * FromWhere extra. onCreate reads the Position and FromWhere extras. initGlobal then picks Wi-Fi
 * or cellular as mUsageType, wires the views and calls fillData, which pre-fills the screen and
 * calls checkAvialableDataLimit to set availableData. In the edit flow GetAppUsage fills mAppUsage
 * on a background thread. On submit, setAppDataDetail checks the entered limit against
 * availableData, and when editing also against mAppUsage, before writing it to the shared lists
 * and the database.
 */
package com.drabelia.datamanager;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.Settings;
import com.drabelia.datamanager.DataMonitor.classes.TrafficUnitsUtil;
import com.drabelia.datamanager.DataMonitor.dal.AppsUsageLogs;
import com.drabelia.datamanager.database.DatabaseFunctions;
import com.drabelia.datamanager.fragment.MyAppFragment;
import com.drabelia.datamanager.objects.DataPlan;
import com.drabelia.datamanager.objects.Globle;
import com.drabelia.datamanager.objects.PreferenceData;
import com.drabelia.datamanager.objects.Utility;

import java.text.SimpleDateFormat;

public class AddAppDetailActivity extends AppCompatActivity {

    EditText editDataLimit;
    TextView textBack;
    ImageView imageAppLogo;
    TextView textLimit, textAppName, textAvailableDataLimit, textAvailableData, textDataLimit;
    Button buttonSubmit;
    Spinner spinnerDataLimitName;
    String dataLimitName, fromWhere;
    /**
     * Index into AppListActivity.pInfoList when FromWhere is "AppListAdapter", and into
     * MyAppFragment.mAppInfoList when it is "AppsUsageAdapter".
     */
    int position = 0;
    private String mUsageType;
    /**
     * availableData stays 0 until checkAvialableDataLimit finds a plan. mAppUsage is written only
     * by GetAppUsage, which fillData starts only in the edit flow, so in the add flow it stays 0.
     */
    long availableData = 0, mAppUsage = 0, mTotalUsage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_add_app_detail);
        Intent in = getIntent();
        // Integer.parseInt throws if the "Position" extra is missing or not a decimal string, so
        // callers must pass the index as a string.
        position = Integer.parseInt(in.getStringExtra("Position"));
        fromWhere = in.getStringExtra("FromWhere");
        initGlobal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with deactivateApp in onPause, so the Facebook SDK's app-events logger is told
        // when this screen enters and leaves the foreground.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    //Method to initilize all global variables
    public void initGlobal() {

        // mUsageType is fixed here once, from the Wi-Fi state when the screen is created. The plan
        // lookup, the available data and the usage reading all use it, so a network switch while
        // the screen is open does not change which plan is checked.
        if(Utility.isWifiConnected(AddAppDetailActivity.this)){
            mUsageType = Globle.WIFI;
        }else{
            mUsageType = Globle.CELLULAR;
        }

        editDataLimit = findViewById(R.id.edit_data_value);
        spinnerDataLimitName = findViewById(R.id.spinner_mb);
        buttonSubmit = findViewById(R.id.button_submit);
        textBack = findViewById(R.id.textview_back);
        imageAppLogo = findViewById(R.id.imageview_app_logo);
        textAppName = findViewById(R.id.textview_app_name);
        textAvailableDataLimit = findViewById(R.id.available_data_mb);
        textAvailableData = findViewById(R.id.available_data);
        textDataLimit = findViewById(R.id.data_limit);
        textLimit = findViewById(R.id.textview_limit);

        //Typeface for text view
        final Typeface mTypefaceS = Typeface.createFromAsset(getAssets(),
                "fonts/SourceSansPro-Semibold.ttf");
        final Typeface mTypefaceR = Typeface.createFromAsset(getAssets(),
                "fonts/SourceSansPro-Regular.ttf");
        final Typeface mTypefaceL = Typeface.createFromAsset(getAssets(),
                "fonts/SourceSansPro-Light.ttf");

        //set on item selected listener for spinner
        spinnerDataLimitName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.primary)); // Set Font color
                ((TextView) parent.getChildAt(0)).setTypeface(mTypefaceL);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //apply typefaces
        textBack.setTypeface(mTypefaceL);
        textLimit.setTypeface(mTypefaceS);
        textAvailableData.setTypeface(mTypefaceL);
        textDataLimit.setTypeface(mTypefaceR);
        textAppName.setTypeface(mTypefaceL);
        editDataLimit.setTypeface(mTypefaceL);
        buttonSubmit.setTypeface(mTypefaceS);
        textAvailableDataLimit.setTypeface(mTypefaceL);

        //save the entered data limit: adds the app, or updates it in the edit flow
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAppDataDetail();
            }
        });

        textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // fillData runs last because it writes into the views looked up above.
        fillData();
    }

    /**
     * Sets availableData and shows it. In the edit flow the app's current limit is added back, so
     * setAppDataDetail lets the edited limit go up to the free amount plus the old limit.
     */
    public void checkAvialableDataLimit() {
        // With no plan for today, availableData keeps its earlier value, 0 at start, so the submit
        // check availableData >= limit then passes only for a 0-byte limit.
        if(!DatabaseFunctions.isPlanAvailable(mUsageType, Utility.getTodayDate())){
            textAvailableDataLimit.setText(getResources().getString(R.string.no_plan_available));
        }else{
            availableData = Utility.getAvailableData(mUsageType);
            if (fromWhere.equals("AppsUsageAdapter")){
                // For example, 500 MB available and a current limit of 200 MB give a ceiling of
                // 700 MB for the new limit.
                availableData = availableData + MyAppFragment.mAppInfoList.get(position).getDataLimit();
            }

            String totalUsage = TrafficUnitsUtil.getTodayTraffic(availableData).getValue() + " " + TrafficUnitsUtil.getTodayTraffic(availableData).getPostfix();
            SpannableString styledString = new SpannableString(totalUsage);
            Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Semibold.ttf");
            // Bolds all but the last three characters. For "12.5 MB" (length 7) the span is 0 to
            // 4, so "12.5" is bold and " MB" is plain.
            styledString.setSpan(new StyleSpan(Typeface.BOLD), 0, totalUsage.length() - 3, 0);
            textAvailableDataLimit.setText(styledString);
        }
    }

    public void fillData() {

        //data is come from AppsUsageAdapter call
        if (fromWhere.equals("AppsUsageAdapter")) {
            try {

                //get app usage
                new GetAppUsage().execute();

                buttonSubmit.setText(getResources().getString(R.string.save));
                // getApplicationIcon throws if the package is no longer installed. The catch then
                // skips the name, the limit fields and the availability step.
                Drawable drawable = getPackageManager().getApplicationIcon(MyAppFragment.mAppInfoList.get(position).getPackageName());
                imageAppLogo.setImageDrawable(drawable);
                textAppName.setText(MyAppFragment.mAppInfoList.get(position).getAppName());
                // The edit box gets only the number and the spinner gets the position matching
                // number plus unit, so the two together rebuild the stored limit.
                String size = TrafficUnitsUtil.getTodayTraffic(MyAppFragment.mAppInfoList.get(position).getDataLimit()).getValue();
                editDataLimit.setText(size);
                size = TrafficUnitsUtil.getTodayTraffic(MyAppFragment.mAppInfoList.get(position).getDataLimit()).getValue()
                        + " " + TrafficUnitsUtil.getTodayTraffic(MyAppFragment.mAppInfoList.get(position).getDataLimit()).getPostfix();
                spinnerDataLimitName.setSelection(Utility.getSpinnerPositionFromData(size));
                checkAvialableDataLimit();
            } catch (Exception e) {
                Log.e("fillData error:", "" + e.toString());
            }
        }

        //data is come from AppListAdapter call
        if (fromWhere.equals("AppListAdapter")) {

            buttonSubmit.setText(getResources().getString(R.string.submit));
            //set data in different textview and edittext
            imageAppLogo.setImageDrawable(AppListActivity.pInfoList.get(position).getDrawable());

            textAppName.setText(AppListActivity.pInfoList.get(position).getAppName());
            checkAvialableDataLimit();
        }
    }


    //Method to save the entered data limit for the app
    public void setAppDataDetail() {
        // Any exception, such as empty or non-numeric text, lands in the empty catch, so the
        // screen stays open and shows no message.
        try {

            //data is come from AppListAdapter call
            if (fromWhere.equals("AppListAdapter")) {

                //read the entered data limit
                String size = editDataLimit.getText().toString();
                dataLimitName = spinnerDataLimitName.getSelectedItem().toString();
                // Long.parseLong accepts whole numbers only here, so an entry like "1.5" throws
                // and is swallowed below. The edit flow parses a double instead.
                long dataLimitByByte = Utility.getByteFromData(Long.parseLong(size), dataLimitName);
                if (availableData >= dataLimitByByte) {

                    AppListActivity.pInfoList.get(position).setDataLimit(dataLimitByByte);
                    AppListActivity.pInfoList.get(position).setTotalDataUsage(mAppUsage);

                    // In this flow mAppUsage is still 0, because GetAppUsage is not started, so
                    // the percentage is 0.0.
                    double todayPercentage = (double) (mAppUsage * 100) / dataLimitByByte;
                    AppListActivity.pInfoList.get(position).setPercentageUsage(todayPercentage);

                    //set app information in ArrayList
                    MyAppFragment.mAppInfoList.add(0, AppListActivity.pInfoList.get(position));
                    DatabaseFunctions.saveAppInfo
                            (AppListActivity.pInfoList.get(position).getAppName(), AppListActivity.pInfoList.get(position).getPackageName(), dataLimitByByte);
                    Toast.makeText(this, getResources().getString(R.string.app_added_successfully), Toast.LENGTH_SHORT).show();
                    // Removed only after the item has been copied, configured and saved. Once it
                    // is removed, position points at a different entry.
                    AppListActivity.pInfoList.remove(position);
                    finish();
                } else {
                    Toast.makeText(this, "Please Enter valid data limit", Toast.LENGTH_SHORT).show();
                }
            }

            //data is come from AppsUsageAdapter call
            if (fromWhere.equals("AppsUsageAdapter")) {
                //read the entered data limit
                String size = editDataLimit.getText().toString();
                dataLimitName = spinnerDataLimitName.getSelectedItem().toString();
                // The pre-filled limit may have decimals, e.g. "1.5" GB.
                long dataLimitByByte = Utility.getBytesOutOfKBMBGB(Double.parseDouble(size), dataLimitName);

                if (availableData >= dataLimitByByte) {
                    // The new limit may not be below what the app already used this period. For
                    // example, 300 MB used rejects a 250 MB limit with a message showing the
                    // usage.
                    if(mAppUsage <= dataLimitByByte) {

                        // Both of this app's "first" flags are reset to false, whichever
                        // mUsageType is active.
                        String app = MyAppFragment.mAppInfoList.get(position).getPackageName();
                        PreferenceData.setBooleanPref(PreferenceData.KEY_APP_LIMIT_REACHED_CELLULAR_FIRST + app, this, false);
                        PreferenceData.setBooleanPref(PreferenceData.KEY_APP_LIMIT_REACHED_WIFI_FIRST + app, this, false);

                        // For example, 50 MB used against a 200 MB limit gives 25.0.
                        double todayPercentage = (double) (mAppUsage * 100) / dataLimitByByte;
                        MyAppFragment.mAppInfoList.get(position).setPercentageUsage(todayPercentage);
                        MyAppFragment.mAppInfoList.get(position).setDataLimit(dataLimitByByte);
                        // The in-memory entry is updated before the database, so MyAppFragment
                        // shows the new limit even if the database write throws into the empty
                        // catch.
                        DatabaseFunctions.updateAppInfo(MyAppFragment.mAppInfoList.get(position).getPackageName(), dataLimitByByte);
                        Toast.makeText(this, getResources().getString(R.string.app_updtaed_successfully), Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        String data = Utility.humanReadableByteCount(mAppUsage);
                        Toast.makeText(this, MyAppFragment.mAppInfoList.get(position).getAppName() + " already Used " + data + ", please increase data limit", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Please Enter valid data limit", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {

        }
    }

    //Class to manage thread for get app usage data
    public class GetAppUsage extends AsyncTask<String, Long, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(String... strings) {
            try {
                DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(mUsageType, Utility.getTodayDate());
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(Globle.DATE_FORMAT);
                    String mFromDate;
                    // A null plan or one with id 0 counts as no plan, and the period then starts
                    // on the first day of the current month.
                    if (dataPlan == null || dataPlan.getId() == 0) {
                        mFromDate = Utility.getFirstDayOfCurrentMonth();
                    } else {
                        mFromDate = dataPlan.getFromDate();
                    }
                    // Read for the same network as the plan it is weighed against.
                    mAppUsage = AppsUsageLogs.getAppDataUsage(MyAppFragment.mAppInfoList.get(position).getPackageName(), dateFormat.parse(mFromDate), dateFormat.parse(Utility.getTodayDate()), mUsageType.equals(Globle.WIFI) ? Globle.USAGE_TYPE.WIFI : Globle.USAGE_TYPE.CELLULAR);

                } catch (Exception e) {
                    // On a parse or read failure mAppUsage keeps its earlier value, 0 by default.
                    Log.e("dataPlan", "Exception: " + e.toString());
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
