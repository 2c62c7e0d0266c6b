package com.drabelia.datamanager;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.Settings;
import com.drabelia.datamanager.DataMonitor.classes.TrafficUnitsUtil;
import com.drabelia.datamanager.DataMonitor.dal.UsageLogs;
import com.drabelia.datamanager.alarm.AlaramManger;
import com.drabelia.datamanager.database.DatabaseFunctions;
import com.drabelia.datamanager.objects.DataPlan;
import com.drabelia.datamanager.objects.Globle;
import com.drabelia.datamanager.objects.PreferenceData;
import com.drabelia.datamanager.objects.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CellularPlanActivity extends AppCompatActivity {


    RelativeLayout layoutFrom, layoutTo;
    TextView buttonToDate;
    TextView buttonFromDate;
    TextView buttonBack;
    EditText editDataValue;
    Spinner spinnerMb;
    Button buttonSubmit, buttonReset;
    CheckBox checkBoxAutomaticRenewal;

    CheckBox checkboxUnlimitedPlan;

    TextView textPlan;
    TextView textCycleDate;
    TextView textDataLimit;
    TextView textCellular;
    TextView textFromTo;

    private int yearTo;
    private int monthTo;
    private int dayTo;

    private int yearFrom;
    private int monthFrom;
    private int dayFrom;
    private CheckBox mCheckBoxAutoRenewal;
    String todayDate;
    /**
     * Stored with the plan: 1 when automatic renewal is ticked on submit, 0 otherwise.
     */
    private int mPlanType = 0;
    static final int DATE_DIALOG_ID_START = 888;
    static final int DATE_DIALOG_ID_END = 999;
    private DatePickerDialog mDatePickerDialogToDate;
    private DatePickerDialog mDatePickerDialogFromDate;
    String toDate = null;
    String fromDate = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before activateApp. Each activateApp in onResume is paired with
        // deactivateApp in onPause.
        Settings.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_cellular_plan);
        initGloble();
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
    private void initGloble() {


        layoutFrom = findViewById(R.id.layout_from);
        layoutTo = findViewById(R.id.layout_to);

        buttonToDate = findViewById(R.id.button_to_date);
        buttonFromDate = findViewById(R.id.button_from_date);
        buttonBack = findViewById(R.id.textview_back);
        editDataValue = findViewById(R.id.edit_data_value);
        spinnerMb = findViewById(R.id.spinner_mb);
        buttonSubmit = findViewById(R.id.button_submit);
        buttonReset = findViewById(R.id.button_reset);
        checkboxUnlimitedPlan = findViewById(R.id.checkbox_unlimit_plan);
        textPlan = findViewById(R.id.text_plan);
        textCycleDate = findViewById(R.id.cycle_date);
        textDataLimit = findViewById(R.id.data_limit);
        checkBoxAutomaticRenewal = findViewById(R.id.checkbox_automatic_renewal);

        Typeface mTypefaceS = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Semibold.ttf");
        Typeface mTypefaceR = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Regular.ttf");
        Typeface mTypefaceL = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Light.ttf");

        buttonBack.setTypeface(mTypefaceS);
        textPlan.setTypeface(mTypefaceL);
        textCycleDate.setTypeface(mTypefaceR);
        textDataLimit.setTypeface(mTypefaceR);
        buttonToDate.setTypeface(mTypefaceL);
        buttonFromDate.setTypeface(mTypefaceL);
        editDataValue.setTypeface(mTypefaceL);
        checkboxUnlimitedPlan.setTypeface(mTypefaceL);

        buttonSubmit.setTypeface(mTypefaceS);
        buttonReset.setTypeface(mTypefaceS);
        checkBoxAutomaticRenewal.setTypeface(mTypefaceL);
        // This is the same view as checkBoxAutomaticRenewal, since both are looked up by the same
        // id.
        mCheckBoxAutoRenewal = findViewById(R.id.checkbox_automatic_renewal);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogForToDate();

            }
        });

        layoutFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogForFromDate();


            }
        });


        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int unLimitPlan = 0;
                try {
                    buttonReset.setBackgroundResource(R.drawable.buttoncorner_disable);
                    buttonReset.setTextColor(getResources().getColor(R.color.primary_text));
                } catch (Exception e) {
                    buttonReset.setBackgroundResource(R.drawable.buttoncorner_disable);
                    buttonReset.setTextColor(getResources().getColor(R.color.primary_text));
                }

                try {
                    buttonSubmit.setBackgroundResource(R.drawable.buttoncorner);
                    buttonSubmit.setTextColor(getResources().getColor(R.color.white));
                } catch (Exception e) {
                    buttonSubmit.setBackgroundResource(R.drawable.buttoncorner);
                    buttonSubmit.setTextColor(getResources().getColor(R.color.white));
                }

                // An existing plan whose dates and limit were all cleared is deleted
                if (DatabaseFunctions.isPlanAvailable(Globle.CELLULAR, Utility.getTodayDate())
                        && buttonFromDate.getText().toString().equals("From")  && buttonToDate.getText().toString().equals("To") && editDataValue.getText().toString().equals("")) {
                    DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(Globle.CELLULAR, Utility.getTodayDate());
                    DatabaseFunctions.deletePlan(dataPlan.getId());
                    Toast.makeText(CellularPlanActivity.this, "Plan successfully deleted", Toast.LENGTH_SHORT).show();
                    finish();
                }else if(buttonFromDate.getText().toString().equals("From") || buttonToDate.getText().toString().equals("To"))
                {
                    Toast.makeText(CellularPlanActivity.this, "Please select cycle date", Toast.LENGTH_SHORT).show();
                }else {
                    if (checkboxUnlimitedPlan.isChecked()) {
                        unLimitPlan = Globle.UNLIMITEDPLAN_CHECKED;
                    } else {
                        unLimitPlan = Globle.UNLIMITEDPLAN_UNCHECKED;
                    }

                    String dataLimtName = spinnerMb.getSelectedItem().toString();
                    // A limit is required even when the unlimited box is ticked. The unlimited
                    // flag is only stored next to that limit.
                    if (!editDataValue.getText().toString().equals("")) {
                        // A lone "." is no number and is asked for again.
                        long dataLimit;
                        try {
                            dataLimit = Utility.getBytesOutOfKBMBGB(Double.parseDouble(editDataValue.getText().toString()), dataLimtName);
                        } catch (NumberFormatException e) {
                            Toast.makeText(CellularPlanActivity.this, getResources().getString(R.string.please_enter_data_limit), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The alarm is scheduled only once the plan is saved below.
                        if (mCheckBoxAutoRenewal.isChecked()) {
                            mPlanType = 1;
                        } else
                            mPlanType = 0;

                        SimpleDateFormat dateFormat = new SimpleDateFormat(Globle.DATE_FORMAT);
                        long mTotalUsage = 0;
                        // A plan covering today is updated in place rather than saved again. It
                        // keeps its id, and usage is measured from its stored from date through
                        // today.
                        if (DatabaseFunctions.isPlanAvailable(Globle.CELLULAR, Utility.getTodayDate())) {
                            DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(Globle.CELLULAR, Utility.getTodayDate());
                            try {
                                mTotalUsage = UsageLogs.getDataUsage(dateFormat.parse(dataPlan.getFromDate()), dateFormat.parse(Utility.getTodayDate()), Globle.USAGE_TYPE.CELLULAR);
                            }catch (Exception e)
                            {

                            }
                            // The new limit must not be below what was already used. If parsing
                            // fails, mTotalUsage stays 0 and the update goes through.
                            if (mTotalUsage <= dataLimit) {
                                // Both reached-limit flags are cleared so they start false again
                                // under the new limit.
                                PreferenceData.setBooleanPref(PreferenceData.KEY_PLAN_LIMIT_REACHED_CELLULAR_FIRST, CellularPlanActivity.this, false);
                                PreferenceData.setBooleanPref(PreferenceData.KEY_90_LIMIT_REACHED_CELLULAR_FIRST, CellularPlanActivity.this, false);
                                DatabaseFunctions.updateDataPlan(dataPlan.getId(), Globle.CELLULAR, mPlanType, toDate, fromDate, dataLimit, unLimitPlan);
                                if (mPlanType == 1)
                                    setAutoRenewalAlarm();

                                Toast.makeText(CellularPlanActivity.this, "Plan successfully updated", Toast.LENGTH_SHORT).show();
                                finish();
                            }else
                            {
                                String size =  Utility.humanReadableByteCount(mTotalUsage);
                                Toast.makeText(CellularPlanActivity.this, "Cellular already Used "+size+", please increase data limit", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Only a new plan starting today is checked against today's usage.
                            // Plans starting on other days are saved with no usage check.
                            if(fromDate.equals(Utility.getTodayDate()))
                            {
                                try {

                                    mTotalUsage = UsageLogs.getDataUsage(dateFormat.parse(Utility.getTodayDate()), dateFormat.parse(Utility.getTodayDate()), Globle.USAGE_TYPE.CELLULAR);
                                }catch (Exception e)
                                {

                                }
                                if (mTotalUsage <= dataLimit) {
                                    DatabaseFunctions.savePlan(Globle.CELLULAR, mPlanType, toDate, fromDate, dataLimit, unLimitPlan);
                                    if (mPlanType == 1)
                                        setAutoRenewalAlarm();
                                    Toast.makeText(CellularPlanActivity.this, "Plan successfully added", Toast.LENGTH_SHORT).show();
                                    finish();
                                }else
                                {
                                    String size =  Utility.humanReadableByteCount(mTotalUsage);
                                    Toast.makeText(CellularPlanActivity.this, "Cellular already Used "+size+", please increase data limit", Toast.LENGTH_SHORT).show();
                                }

                            }else {
                                DatabaseFunctions.savePlan(Globle.CELLULAR, mPlanType, toDate, fromDate, dataLimit, unLimitPlan);
                                if (mPlanType == 1)
                                    setAutoRenewalAlarm();
                                Toast.makeText(CellularPlanActivity.this, "Plan successfully added", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    } else {
                        Toast.makeText(CellularPlanActivity.this, getResources().getString(R.string.please_enter_data_limit), Toast.LENGTH_SHORT).show();
                    }

                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat(Globle.DATE_FORMAT);
                        Date dateTo = dateFormat.parse(toDate);
                        Date dateFrom = dateFormat.parse(fromDate);
                        UsageLogs.getDataUsage(dateTo, dateFrom, Globle.USAGE_TYPE.BOTH);
                    } catch (Exception e) {

                    }
                }
            }
        });

        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    resetData();
            }
        });

        checkboxUnlimitedPlan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unlimited mode only disables the unit spinner and limit field. Their contents
                // are kept and still read on submit.
                if (isChecked) {
                    spinnerMb.setEnabled(false);
                    editDataValue.setEnabled(false);


                } else {
                    spinnerMb.setEnabled(true);
                    editDataValue.setEnabled(true);
                }
            }
        });

        spinnerMb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.primary));
                ((TextView) adapterView.getChildAt(0)).setTypeface(mTypefaceL);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Defaults to today first. If a plan covers today, its stored dates, limit and flag then
        // overwrite these defaults.
        setCalendarData();
        if (DatabaseFunctions.isPlanAvailable(Globle.CELLULAR, Utility.getTodayDate())) {
            setCellularData();
        }
    }
    public void setAutoRenewalAlarm()
    {

        Calendar cal = Calendar.getInstance();
        // The alarm fires at 23:59:00 on the To day. monthTo is zero-based, which matches what
        // Calendar.set expects.
        cal.set(yearTo,monthTo,dayTo,23,59,0);
        AlaramManger.setAlarmAutoRenewalCellular(this,cal);
    }

    /**
     * Clears the form back to today's dates with placeholder labels, an empty limit, limited mode
     * and the first unit. Nothing is written to the database here.
     */
    public void resetData()
    {
        setCalendarData();
        editDataValue.setText("");
        checkboxUnlimitedPlan.setChecked(false);
        spinnerMb.setSelection(0);
    }
    /**
     * Both ranges start at today, and the labels go back to the placeholders that the submit
     * handler tests for. toDate and fromDate always hold a date string after this, so they are
     * never null.
     */
    public void setCalendarData()
    {
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(Globle.DATE_FORMAT);
            yearTo = c.get(Calendar.YEAR);
            monthTo = c.get(Calendar.MONTH);
            dayTo = c.get(Calendar.DAY_OF_MONTH);
            yearFrom = c.get(Calendar.YEAR);
            monthFrom = c.get(Calendar.MONTH);
            dayFrom = c.get(Calendar.DAY_OF_MONTH);
            todayDate = df.format(c.getTime());
            toDate = todayDate;
            fromDate = todayDate;
            buttonFromDate.setText("From");
            buttonToDate.setText("To");
        } catch (Exception e) {
            Log.e("setCalendarData", "Exception : " + e.toString());
        }
    }


    /**
     * The dialog opens on the last picked or loaded To date.
     */
    public void openDialogForToDate() {
        mDatePickerDialogToDate = new DatePickerDialog(this,
                toDatePicker, yearTo, monthTo, dayTo);
        mDatePickerDialogToDate.show();
    }

    public void openDialogForFromDate()
    {
        mDatePickerDialogFromDate = new DatePickerDialog(this,
                fromDatePicker, yearFrom, monthFrom, dayFrom);
        mDatePickerDialogFromDate.show();
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than the two date ids returns null.
        DatePickerDialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID_START:
                dialog = new DatePickerDialog(this,
                        fromDatePicker, yearFrom, monthFrom, dayFrom);
                break;
            case DATE_DIALOG_ID_END:
                dialog = new DatePickerDialog(this,
                        toDatePicker, yearTo, monthTo, dayTo);
                break;
        }
        return dialog;
    }

    private DatePickerDialog.OnDateSetListener toDatePicker = new DatePickerDialog.OnDateSetListener() {
        @Override
        @SuppressLint("SimpleDateFormat")
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            try{

                SimpleDateFormat dateFormat = new SimpleDateFormat(Globle.DATE_FORMAT);
                // Both sides get one-based months, so the lenient parse keeps month-end days in order.
                Date dateTo = dateFormat.parse(selectedYear + "-"+(selectedMonth + 1)+"-"+selectedDay);
                Date dateFrom = dateFormat.parse(yearFrom + "-"+(monthFrom + 1)+"-"+dayFrom);
                // An equal From and To date is accepted. Only a From date strictly after the To
                // date is rejected, and then both dates and the To dialog keep their values.
                if(dateFrom.after(dateTo))
                {
                    Toast.makeText(CellularPlanActivity.this, "To Date should be greater than from date", Toast.LENGTH_SHORT).show();
                } else {
                    yearTo = selectedYear;
                    monthTo = selectedMonth;
                    dayTo = selectedDay;

                    // The picker month is zero-based, so one is added before building the text. It
                    // then goes through parse and format to gain zero padding. For example, year
                    // 2024, monthTo 2 and day 5 give "2024-3-5 ", which is stored and shown as
                    // "2024-03-05". The trailing space is ignored because parse stops after the
                    // pattern.
                    toDate = yearTo + "-" + (monthTo + 1) + "-" + dayTo + " ";



                    try {
                        Date d = dateFormat.parse(toDate);

                        Calendar lastCalender = Calendar.getInstance();
                        lastCalender.setTime(d);

                        SimpleDateFormat outputFormat = new SimpleDateFormat(Globle.DATE_FORMAT);
                        String formattedDate = outputFormat.format(lastCalender.getTime());
                        toDate = formattedDate;
                        buttonToDate.setText(formattedDate);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }catch (Exception e)
            {

            }

        }


    };


    private DatePickerDialog.OnDateSetListener fromDatePicker = new DatePickerDialog.OnDateSetListener() {


        @Override
        @SuppressLint("SimpleDateFormat")
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(Globle.DATE_FORMAT);
                Date dateTo = dateFormat.parse(yearTo + "-" + (monthTo + 1) + "-" + dayTo);
                Date dateFrom = dateFormat.parse(selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);
                // On rejection both dates and the From dialog keep their values.
                if (dateFrom.after(dateTo)) {
                    Toast.makeText(CellularPlanActivity.this, "From date should be less than To date", Toast.LENGTH_SHORT).show();
                } else {
                    yearFrom = selectedYear;
                    monthFrom = selectedMonth;
                    dayFrom = selectedDay;
                    // Same one-based rebuild as the To date: monthFrom 11 and day 1 in 2023 give
                    // "2023-12-1 ", which is reformatted to "2023-12-01".
                    fromDate = yearFrom + "-" + (monthFrom + 1) + "-" + dayFrom + " ";




                    try {
                        Date d = dateFormat.parse(fromDate);

                        Calendar lastCalender = Calendar.getInstance();
                        lastCalender.setTime(d);

                        SimpleDateFormat outputFormat = new SimpleDateFormat(Globle.DATE_FORMAT);
                        String formattedDate = outputFormat.format(lastCalender.getTime());
                        fromDate = formattedDate;
                        buttonFromDate.setText(formattedDate);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }catch (Exception e)
            {

            }
        }
    };



    /**
     * Title: setCellularData
     * Description: To set cellular plan data in view
     */
    public void setCellularData() {
        // The stored dates are expected in yyyy-MM-dd. If parsing fails, the picker fields keep
        // today's values, but the labels below still show the stored text.
        DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(Globle.CELLULAR, Utility.getTodayDate());
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(Globle.DATE_FORMAT);
            Date d = df.parse(dataPlan.getToDate());
            c.setTime(d);
            toDate = dataPlan.getToDate();
            yearTo = c.get(Calendar.YEAR);
            monthTo = c.get(Calendar.MONTH);
            dayTo = c.get(Calendar.DAY_OF_MONTH);

            d = df.parse(dataPlan.getFromDate());
            c.setTime(d);
            yearFrom = c.get(Calendar.YEAR);
            monthFrom = c.get(Calendar.MONTH);
            dayFrom = c.get(Calendar.DAY_OF_MONTH);

            todayDate = df.format(c.getTime());
            fromDate = dataPlan.getFromDate();
        }
        catch (Exception e)
        {

        }
        buttonToDate.setText(dataPlan.getToDate());
        buttonFromDate.setText(dataPlan.getFromDate());
        // The stored byte limit is split back into a number and a unit. The spinner position is
        // looked up from the combined text, for example a value plus a space and its postfix.
        String totalUsage = TrafficUnitsUtil.getTodayTraffic(dataPlan.getDataLimit()).getValue();
        editDataValue.setText("" + totalUsage);
        String size = TrafficUnitsUtil.getTodayTraffic(dataPlan.getDataLimit()).getValue() + " " + TrafficUnitsUtil.getTodayTraffic(dataPlan.getDataLimit()).getPostfix();
        spinnerMb.setSelection(Utility.getSpinnerPositionFromData(size));
        // Only the value 1 ticks the unlimited box, and any other value leaves it unticked.
        // Setting it also fires the change listener, which enables or disables the inputs.
        if (dataPlan.getUnlimitedPlan() == Globle.UNLIMITEDPLAN_CHECKED) {
            checkboxUnlimitedPlan.setChecked(true);
        } else {
            checkboxUnlimitedPlan.setChecked(false);
        }
    }

}
