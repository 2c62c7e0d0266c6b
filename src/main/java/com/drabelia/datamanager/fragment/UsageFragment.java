/*
 * Shows today's usage and current-cycle usage for cellular or Wi-Fi data, with two buttons to
 * switch between them. onCreateView inflates the layout, and initGlobal binds the views, applies
 * fonts and listeners, then opens on cellular. Each fillDataFor method styles the buttons, records
 * the chosen type in mUsageType, writes the plan date and calls getValuesOfUsage. getValuesOfUsage
 * reads usage from UsageLogs and the active plan from DatabaseFunctions, fills the text, then
 * calls setProgressData, which reads the mTodayUsage and mTotalUsage fields it left behind. A
 * broadcast receiver, registered only between onStart and onStop, reruns getValuesOfUsage for the
 * type in mUsageType.
 */
package com.drabelia.datamanager.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabelia.datamanager.DataMonitor.classes.TrafficUnitsUtil;
import com.drabelia.datamanager.DataMonitor.dal.UsageLogs;
import com.drabelia.datamanager.R;
import com.drabelia.datamanager.database.DatabaseFunctions;
import com.drabelia.datamanager.objects.DataPlan;
import com.drabelia.datamanager.objects.Globle;
import com.drabelia.datamanager.objects.Utility;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UsageFragment extends Fragment {
    Button buttonCellular, buttonWifi;

    TextView textDataUsage, textTodayMb, textTotalMb, textEndDate, mTextViewTotalPercentage, mTextViewTodayPercentage;
    ProgressBar progressTotalData, progressTodayData;

    private final String TAG = "UsageFragment";
    /**
     * Selected tab: 1 is set by fillDataForCellular and 2 by fillDataForWifi; the receiver treats
     * any value other than 1 as Wi-Fi.
     */
    private int mUsageType = 1;
    private View mView;
    private String mTodayDate = "";
    /**
     * Bytes-or-units count returned by UsageLogs for today; getValuesOfUsage writes it and
     * setProgressData reads it, so the two must run in that order.
     */
    private long mTodayUsage = 0l;
    /**
     * Usage from the plan's start date through today; it is only refreshed when a plan exists, so
     * with no plan it keeps the last value computed.
     */
    private long mTotalUsage = 0l;
    private BroadcastReceiver broadcastReceiver;
    private TextView mTextViewTodayUsage;
    private ActionBar mActionBar;
    private RelativeLayout mLayoutPlanAvailable;
    private RelativeLayout mLayoutPlanNotAvalable;
    private TextView mTextViewCycleEndDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and reused on every onStart/onStop cycle, so
        // registration always refers to the same receiver object.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Refreshes only the numbers for the current tab; unlike fillDataFor methods it
                // does not restyle buttons or rewrite the plan-start text.
                if (mUsageType == 1) {

                    getValuesOfUsage(Globle.USAGE_TYPE.CELLULAR);
                } else {
                    getValuesOfUsage(Globle.USAGE_TYPE.WIFI);
                }
            }
        };
    }

    /**
     * Fills the usage views for one type. Both branches do the same work and differ only in the
     * plan type they look up; the plan is treated as present only when it is non-null with a
     * positive id.
     */
    public void getValuesOfUsage(Globle.USAGE_TYPE utype) {
        // Any exception in the body is swallowed by the trailing catch, so a failure partway
        // through, such as an unparsable plan start date, leaves the views half updated with no
        // log.
        try {
            // This must still hold the
            // yyyy-MM-dd pattern when the plan start date is parsed below.
            SimpleDateFormat df = new SimpleDateFormat(Globle.DATE_FORMAT);
            mTodayDate = Utility.getTodayDate();
            // Passing today as both the start and the end date limits the query to a single day.
            mTodayUsage = UsageLogs.getDataUsage(df.parse(mTodayDate), df.parse(mTodayDate), utype);
            TrafficUnitsUtil.getTodayTraffic(mTodayUsage);
            // Display text is the unit-scaled value joined to its unit suffix by a space; the same
            // pattern is used for the limit and total below.
            String todayUsage = TrafficUnitsUtil.getTodayTraffic(mTodayUsage).getValue() + " " + TrafficUnitsUtil.getTodayTraffic(mTodayUsage).getPostfix();
            if (utype.equals(Globle.USAGE_TYPE.WIFI)) {
                DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(Globle.WIFI, mTodayDate);
                if (dataPlan != null && dataPlan.getId() > 0) {

                    // The one plan limit is shown after both the today figure and the cycle total,
                    // so both read as "X of limit".
                    String usageLimit = TrafficUnitsUtil.getTodayTraffic(dataPlan.getDataLimit()).getValue() + " " + TrafficUnitsUtil.getTodayTraffic(dataPlan.getDataLimit()).getPostfix();

                    textTodayMb.setText(todayUsage);
                    textTodayLimitMb.setText(" of " + usageLimit);
                    // The cycle total spans the plan's from-date up to today, using the date
                    // pattern df still holds at this point.
                    mTotalUsage = UsageLogs.getDataUsage(df.parse(dataPlan.getFromDate()), df.parse(mTodayDate), utype);
                    String totalUsage = TrafficUnitsUtil.getTodayTraffic(mTotalUsage).getValue() + " " + TrafficUnitsUtil.getTodayTraffic(mTotalUsage).getPostfix();
                    textTotalMb.setText(totalUsage);
                    textTotalLimitMb.setText(" of " + usageLimit);
                    mLayoutPlanAvailable.setVisibility(View.VISIBLE);
                    mLayoutPlanNotAvalable.setVisibility(View.GONE);
                    Date date1 = new Date();
                    try {

                        // The plan's to-date is parsed here, before df is replaced by the display
                        // patterns below; the day-of-month then picks its suffix from Utility.
                        date1 = df.parse(dataPlan.getToDate());
                        Calendar c = Calendar.getInstance();
                        c.setTime(date1);
                        int dayInt = c.get(Calendar.DAY_OF_MONTH);
                        String day = Utility.getDayNumberSuffix(dayInt);
                        String toMonthPattern = "MMMM";
                        df = new SimpleDateFormat(toMonthPattern);
                        String m = "<b>" + df.format(date1);
                        String toDayPattern = "d";
                        df = new SimpleDateFormat(toDayPattern);

                        String d = df.format(date1);
                        // For day 5 the d pattern yields "5", so the result is the bold month
                        // name, a space, "5" and the superscript suffix; the year is appended
                        // separately outside the bold span.
                        String fullDate = m + " " + d + "<sup>" + day + "</sup></b>";
                        String toYearPattern = "yyyy";
                        df = new SimpleDateFormat(toYearPattern);

                        String y = df.format(date1);
                        // Setting a space and then appending keeps the Spanned output of
                        // Html.fromHtml, so the bold and superscript styling survives alongside
                        // the plain year.
                        mTextViewCycleEndDate.setText(" ");
                        mTextViewCycleEndDate.append(Html.fromHtml(fullDate));
                        mTextViewCycleEndDate.append(" " + y);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    setProgressData(dataPlan);
                } else {
                    // With no plan, only today's usage is shown, in a separate text view, and the
                    // plan layout is hidden.
                    mTextViewTodayUsage.setText(getActivity().getString(R.string.today_usage) + " : " + todayUsage);
                    mLayoutPlanAvailable.setVisibility(View.GONE);
                    mLayoutPlanNotAvalable.setVisibility(View.VISIBLE);
                }


            } else {
                // Same steps as the Wi-Fi branch above, using the cellular plan type.
                DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(Globle.CELLULAR, mTodayDate);
                if (dataPlan != null && dataPlan.getId() > 0) {
                    String usageLimit = TrafficUnitsUtil.getTodayTraffic(dataPlan.getDataLimit()).getValue() + " " + TrafficUnitsUtil.getTodayTraffic(dataPlan.getDataLimit()).getPostfix();
                    textTodayMb.setText(todayUsage);
                    textTodayLimitMb.setText(" of " + usageLimit);
                    mTotalUsage = UsageLogs.getDataUsage(df.parse(dataPlan.getFromDate()), df.parse(mTodayDate), utype);
                    String totalUsage = TrafficUnitsUtil.getTodayTraffic(mTotalUsage).getValue() + " " + TrafficUnitsUtil.getTodayTraffic(mTotalUsage).getPostfix();
                    textTotalMb.setText(totalUsage);
                    textTotalLimitMb.setText(" of " + usageLimit);
                    mLayoutPlanAvailable.setVisibility(View.VISIBLE);
                    mLayoutPlanNotAvalable.setVisibility(View.GONE);
                    Date date1 = new Date();
                    try {

                        date1 = df.parse(dataPlan.getToDate());
                        Calendar c = Calendar.getInstance();
                        c.setTime(date1);
                        int dayInt = c.get(Calendar.DAY_OF_MONTH);
                        String day = Utility.getDayNumberSuffix(dayInt);
                        String toMonthPattern = "MMMM";
                        df = new SimpleDateFormat(toMonthPattern);
                        String m = "<b>" + df.format(date1);
                        String toDayPattern = "d";
                        df = new SimpleDateFormat(toDayPattern);

                        String d = df.format(date1);
                        String fullDate = m + " " + d + "<sup>" + day + "</sup></b>";
                        String toYearPattern = "yyyy";
                        df = new SimpleDateFormat(toYearPattern);

                        String y = df.format(date1);
                        mTextViewCycleEndDate.setText(" ");
                        mTextViewCycleEndDate.append(Html.fromHtml(fullDate));
                        mTextViewCycleEndDate.append(" " + y);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    setProgressData(dataPlan);

                } else {
                    mTextViewTodayUsage.setText(getActivity().getString(R.string.today_usage) + " : " + todayUsage);
                    mLayoutPlanAvailable.setVisibility(View.GONE);
                    mLayoutPlanNotAvalable.setVisibility(View.VISIBLE);
                }

            }

        } catch (Exception e) {
        }


    }

    DecimalFormat percentFormat;

    /**
     * Converts usage into percentages of the plan limit and drives both bars and their labels; it
     * relies on mTodayUsage and mTotalUsage having just been set by getValuesOfUsage.
     */
    public void setProgressData(DataPlan dataPlan) {


        // The numerator becomes a double before dividing, so fractions are kept: 250 used of a
        // 1000 limit gives 25000 / 1000 = 25.0. A zero limit gives Infinity, or NaN when usage is
        // also zero.
        double progressValuetoday = (double) (mTodayUsage * 100L) / dataPlan.getDataLimit();
        double progressValuetotal = (double) (mTotalUsage * 100L) / dataPlan.getDataLimit();
        // Values at or below zero, including NaN, set the bar to 0; positive values are truncated
        // to int, and ProgressBar clamps anything above its max.
        if (progressValuetoday > 0)
            progressTodayData.setProgress((int) progressValuetoday);
        else progressTodayData.setProgress(0);
        if (progressValuetotal > 0)
            progressTotalData.setProgress((int) progressValuetotal);
        else {
            progressTotalData.setProgress(0);
        }

        // percentFormat is set in initGlobal, so initGlobal must run
        // before this method.
        mTextViewTodayPercentage.setText(percentFormat.format(progressValuetoday) + "%");
        mTextViewTotalPercentage.setText(percentFormat.format(progressValuetotal) + "%");
        // Above 20 percent the label is drawn in white, otherwise in the accent colour for the
        // total bar and the primary colour for today.
        if (progressValuetotal > 20) {
            mTextViewTotalPercentage.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {
            mTextViewTotalPercentage.setTextColor(getActivity().getResources().getColor(R.color.accent));
        }

        if (progressValuetoday > 20) {
            mTextViewTodayPercentage.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {
            mTextViewTodayPercentage.setTextColor(getActivity().getResources().getColor(R.color.primary));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView must be assigned before initGlobal, which looks up every child view from it.
        mView = inflater.inflate(R.layout.fragment_usage, container, false);
        initGlobal();
        return mView;
    }

    TextView textTotal, textToday, textUsage, textCycle, textTodayLimitMb, textTotalLimitMb;

    /**
     * Binds every view, loads fonts and progress drawables, wires the tab buttons, then shows
     * cellular data by default.
     */
    public void initGlobal() {
        // Set first so that the fillDataForCellular call at the end, which reaches setProgressData
        // when a plan exists, finds it ready.
        percentFormat = Utility.getPercentageDecimalFormet();
        buttonCellular = mView.findViewById(R.id.button_cellular);
        buttonWifi = mView.findViewById(R.id.button_wifi);

        textDataUsage = mView.findViewById(R.id.data_usage);
        textTodayMb = mView.findViewById(R.id.text_today_mb);
        textTotalMb = mView.findViewById(R.id.text_total_mb);

        progressTotalData = mView.findViewById(R.id.progress_total_data);
        progressTodayData = mView.findViewById(R.id.progress_today_data);
        textEndDate = mView.findViewById(R.id.text_end_date);
        mTextViewTotalPercentage = mView.findViewById(R.id.myText_total_Progress);
        mTextViewTodayPercentage = mView.findViewById(R.id.myText_today_Progress);

        // Bound to the same view id as textEndDate, so when a plan exists the to-date written in
        // getValuesOfUsage replaces the from-date written by getCellularEndDate or getWifiEndDate.
        mTextViewCycleEndDate = mView.findViewById(R.id.text_end_date);
        mTextViewTodayUsage = mView.findViewById(R.id.text_todayUsage);
        mLayoutPlanAvailable = mView.findViewById(R.id.layout_plan_set);
        mLayoutPlanNotAvalable = mView.findViewById(R.id.layout_plan_not_set);

        textTotal = mView.findViewById(R.id.text_total);
        textToday = mView.findViewById(R.id.text_today);
        textUsage = mView.findViewById(R.id.usage);
        textCycle = mView.findViewById(R.id.text_cycle_end);

        textTodayLimitMb = mView.findViewById(R.id.text_today_limit_mb);
        textTotalLimitMb = mView.findViewById(R.id.text_total_data_limit);


        // Progress drawables for the today and total bars.
        Drawable customDrawable = getResources().getDrawable(R.drawable.custom_progress_bar);
        Drawable customDrawable2 = getResources().getDrawable(R.drawable.total_progress);

        // If any font asset fails to load, the exception is swallowed and none of the typefaces
        // after that point are applied; the rest of setup continues.
        try {
            Typeface mTypefaceS = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro-Semibold.ttf");
            Typeface mTypefaceR = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro-Regular.ttf");
            Typeface mTypefaceL = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro-Light.ttf");


            buttonCellular.setTypeface(mTypefaceS);
            buttonWifi.setTypeface(mTypefaceS);

            textToday.setTypeface(mTypefaceR);
            textTotal.setTypeface(mTypefaceR);
            textDataUsage.setTypeface(mTypefaceS);
            textUsage.setTypeface(mTypefaceL);
            textCycle.setTypeface(mTypefaceL);
            mTextViewCycleEndDate.setTypeface(mTypefaceR);
            mTextViewTodayPercentage.setTypeface(mTypefaceL);
            mTextViewTotalPercentage.setTypeface(mTypefaceL);
            textTodayMb.setTypeface(mTypefaceS);
            textTodayLimitMb.setTypeface(mTypefaceL);
            textTotalLimitMb.setTypeface(mTypefaceL);
            textTotalMb.setTypeface(mTypefaceS);


        } catch (Exception e) {
        }


        // Each bar gets its own drawable: the custom progress bar drawable for today and the total
        // drawable for the cycle.
        progressTodayData.setProgressDrawable(customDrawable);
        progressTotalData.setProgressDrawable(customDrawable2);

        buttonCellular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fillDataForCellular();
            }

        });

        buttonWifi.setOnClickListener(new View.OnClickListener() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View view) {
                fillDataForWifi();
            }
        });
        // Opens on the cellular tab, which also sets mUsageType to 1 before the receiver can fire.
        fillDataForCellular();
    }

    /**
     * Highlights the cellular button, dims the Wi-Fi one, writes the cellular plan start date,
     * sets the header text and loads cellular usage.
     */
    public void fillDataForCellular() {
        try {
            buttonWifi.setBackgroundResource(R.drawable.buttoncorner_disable);
            buttonWifi.setTextColor(getActivity().getResources().getColor(R.color.primary_text));
        } catch (Exception e) {
            buttonWifi.setBackgroundResource(R.drawable.buttoncorner_disable);
            buttonWifi.setTextColor(getActivity().getResources().getColor(R.color.primary_text));
        }
        try {
            buttonCellular.setBackgroundResource(R.drawable.buttoncorner);
            buttonCellular.setTextColor(getActivity().getResources().getColor(R.color.white));
        } catch (Exception e) {
            buttonCellular.setBackgroundResource(R.drawable.buttoncorner);
            buttonCellular.setTextColor(getActivity().getResources().getColor(R.color.white));
        }
        // Runs before getValuesOfUsage so that, when a plan exists, its to-date overwrites this
        // start date in the shared view.
        getCellularEndDate();

        // Read by the broadcast receiver to decide which type to refresh.
        mUsageType = 1;
        String cellularData = getActivity().getResources().getString(R.string.cellular_data);

        textDataUsage.setText(Html.fromHtml(cellularData));
        String usage = getActivity().getResources().getString(R.string.usages);
        textUsage.setText(" " + usage);

        getValuesOfUsage(Globle.USAGE_TYPE.CELLULAR);
    }

    /**
     * Wi-Fi counterpart of fillDataForCellular; here mUsageType is set before the plan start date
     * is written, and the final result is the same.
     */
    public void fillDataForWifi() {
        try {
            buttonCellular.setBackgroundResource(R.drawable.buttoncorner_disable);
            buttonCellular.setTextColor(getActivity().getResources().getColor(R.color.primary_text));
        } catch (Exception e) {
            buttonCellular.setBackgroundResource(R.drawable.buttoncorner_disable);
            buttonCellular.setTextColor(getActivity().getResources().getColor(R.color.primary_text));
        }
        try {
            buttonWifi.setBackgroundResource(R.drawable.buttoncorner);
            buttonWifi.setTextColor(getActivity().getResources().getColor(R.color.white));
        } catch (Exception e) {
            buttonWifi.setBackgroundResource(R.drawable.buttoncorner);
            buttonWifi.setTextColor(getActivity().getResources().getColor(R.color.white));
        }
        mUsageType = 2;
        getWifiEndDate();
        String wifiData = getActivity().getResources().getString(R.string.wifi_data);
        textDataUsage.setText(Html.fromHtml(wifiData));
        String usage = getActivity().getResources().getString(R.string.usages);
        textUsage.setText(" " + usage);
        getValuesOfUsage(Globle.USAGE_TYPE.WIFI);

    }

    /**
     * Writes the start date of today's cellular plan into textEndDate as bold month, day and
     * superscript suffix, then the year; shows "No plan set" when there is no plan or no start
     * date.
     */
    public void getCellularEndDate() {

        DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(Globle.CELLULAR, Utility.getTodayDate());
        SimpleDateFormat df = new SimpleDateFormat(Globle.DATE_FORMAT);
        // Unlike getValuesOfUsage, this checks only for a non-null plan and start date, not for a
        // positive id.
        if (dataPlan != null && dataPlan.getFromDate() != null) {
            try {
                Date date1 = df.parse(dataPlan.getFromDate().toString());
                String toMonthPattern = "MMMM";
                df = new SimpleDateFormat(toMonthPattern);
                String m = "<b>" + df.format(date1);
                String toDayPattern = "dd";
                df = new SimpleDateFormat(toDayPattern);
                String d = df.format(date1);
                // The suffix is always "th" and the day uses dd, so day 5 reads "05" with "th",
                // whereas getValuesOfUsage uses d and a computed suffix.
                String fullDate = m + " " + d + "<sup>th</sup></b>";
                String toYearPattern = "yyyy";
                df = new SimpleDateFormat(toYearPattern);
                String y = df.format(date1);
                textEndDate.setText(" ");
                textEndDate.append(Html.fromHtml(fullDate));
                textEndDate.append(" " + y);
            } catch (Exception ex1) {

                // On a parse failure textEndDate is not cleared here, so it keeps whatever text it
                // showed before.
                Log.e("error: ", "" + ex1.toString());
            }
        } else {
            textEndDate.setText("No plan set");
        }

    }

    /**
     * Same as getCellularEndDate for the Wi-Fi plan.
     */
    public void getWifiEndDate() {
        // Cleared first, so a parse failure below leaves the view empty instead of showing the
        // previous tab's date.
        textEndDate.setText("");
        DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(Globle.WIFI, Utility.getTodayDate());
        SimpleDateFormat df = new SimpleDateFormat(Globle.DATE_FORMAT);
        if (dataPlan != null && dataPlan.getFromDate() != null) {
            try {
                Date date1 = df.parse(dataPlan.getFromDate().toString());
                String toMonthPattern = "MMMM";
                df = new SimpleDateFormat(toMonthPattern);
                String m = "<b>" + df.format(date1);
                String toDayPattern = "dd";
                df = new SimpleDateFormat(toDayPattern);

                String d = df.format(date1);
                String fullDate = m + " " + d + "<sup>th</sup></b>";
                String toYearPattern = "yyyy";
                df = new SimpleDateFormat(toYearPattern);

                String y = df.format(date1);
                textEndDate.setText(" ");
                textEndDate.append(Html.fromHtml(fullDate));
                textEndDate.append(" " + y);

            } catch (Exception ex1) {
                Log.e("error: ", "" + ex1.toString());
            }
        } else {
            textEndDate.setText("No plan set");
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Refreshes arrive only while the fragment is started; this must be paired with the
        // unregister in onStop, since unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("TODAY_USAGE_ACTION"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Balances the registration in onStart, so each start/stop cycle registers and removes the
        // receiver exactly once.
        getActivity().unregisterReceiver(broadcastReceiver);
    }


}
