/*
 * Lets the user set, change or delete the WiFi data plan that covers today: a From/To cycle, a
 * byte limit typed as an amount plus a unit, an unlimited flag and an auto-renewal flag. On start
 * the form is filled with today's date. When DatabaseFunctions reports a WiFi plan for today, the
 * form instead takes that plan's values. Two date pickers share the year/month/day fields and the
 * toDate/fromDate strings, and each refuses a choice that would put From after To. Submit deletes
 * today's plan when the form has been left blank by a reset. Otherwise it updates or saves the
 * plan after checking WiFi usage so far against the new limit, and it schedules a renewal alarm
 * when asked.
 */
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

public class WifiPlanActivity extends AppCompatActivity {

    TextView buttonBack;
    TextView buttonTodate;
    TextView buttonFromDate;
    TextView textPlan;
    TextView textCycleDate;
    TextView textDataLimit;
    TextView textCellular;


    RelativeLayout layoutTo;
    RelativeLayout layoutFrom;


    /**
     * Declared as a Button but bound to the same checkbox view as mCheckBoxAutoRenewal; this field
     * is only used to set a typeface.
     */
    Button checkBoxAutomaticRenewal;
    EditText editDataValue;
    Spinner spinnerMb;
    Button buttonSubmit, buttonReset;
    CheckBox checkboxUnlimitedPlan;
    private CheckBox mCheckBoxAutoRenewal;
    /**
     * Set to 1 when auto-renewal is ticked at submit and 0 otherwise; it is written with the plan
     * and decides whether setAutoRenewalAlarm runs.
     */
    private int mPlanType = 0;
    /**
     * Dates as text in Globle.DATE_FORMAT, as passed to savePlan and updateDataPlan. Both start
     * null, and setCalendarData sets both to today before any click can reach them.
     */
    String toDate = null;
    String fromDate = null;

    private DatePickerDialog mDatePickerDialogFromDate;
    private DatePickerDialog mDatePickerDialogToDate;
    /**
     * Picker state for both ends of the cycle, with months zero-based as Calendar.MONTH and
     * DatePickerDialog use them; each picker checks its choice against the other end's fields.
     */
    private int yearFrom, monthFrom, dayFrom;
    private int yearTo, monthTo, dayTo;
    /**
     * Holds today's date text from setCalendarData; setWifiData overwrites it with the plan's From
     * date.
     */
    String todayDate;

    /**
     * Dialog ids understood by onCreateDialog; any other id yields no dialog.
     */
    static final int DATE_DIALOG_ID_START = 888;
    static final int DATE_DIALOG_ID_END = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before activateApp (in onResume) so that event logging has a
        // context.
        Settings.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_wifi_plan);

        initGloble();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with deactivateApp in onPause, so each return to this screen is logged as an app
        // activation.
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
        buttonTodate = findViewById(R.id.button_to_date);
        buttonFromDate = findViewById(R.id.button_from_date);
        buttonBack = findViewById(R.id.textview_back);
        editDataValue = findViewById(R.id.edit_data_value);
        spinnerMb = findViewById(R.id.spinner_mb);
        buttonSubmit = findViewById(R.id.button_submit);
        buttonReset = findViewById(R.id.button_reset);
        checkboxUnlimitedPlan = findViewById(R.id.checkbox_unlimit_plan);
        mCheckBoxAutoRenewal = findViewById(R.id.checkbox_automatic_renewal);
        textPlan = findViewById(R.id.text_plan);
        textCycleDate = findViewById(R.id.cycle_date);
        textDataLimit = findViewById(R.id.data_limit);
        // Same view as mCheckBoxAutoRenewal, cast to CheckBox but held in a Button field; only its
        // typeface is set through this field.
        checkBoxAutomaticRenewal = (CheckBox) findViewById(R.id.checkbox_automatic_renewal);


        Typeface mTypefaceS = Typeface.createFromAsset(getAssets(),
                "fonts/SourceSansPro-Semibold.ttf");

        Typeface mTypefaceR = Typeface.createFromAsset(getAssets(),
                "fonts/SourceSansPro-Regular.ttf");
        // Final because the spinner listener below also applies the light face.
        final Typeface mTypefaceL = Typeface.createFromAsset(getAssets(),
                "fonts/SourceSansPro-Light.ttf");

        buttonBack.setTypeface(mTypefaceS);
        textPlan.setTypeface(mTypefaceL);
        textCycleDate.setTypeface(mTypefaceR);
        textDataLimit.setTypeface(mTypefaceR);
        buttonTodate.setTypeface(mTypefaceL);
        buttonFromDate.setTypeface(mTypefaceL);
        editDataValue.setTypeface(mTypefaceL);
        checkboxUnlimitedPlan.setTypeface(mTypefaceL);
        buttonSubmit.setTypeface(mTypefaceS);
        buttonReset.setTypeface(mTypefaceS);
        checkBoxAutomaticRenewal.setTypeface(mTypefaceL);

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
                try {
                    // On every press, Submit gets the active look and Reset gets the disabled look
                    // before any check runs, even when the press ends in a refusal toast.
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


                // A blank form with a plan in place means delete: after resetData both date labels
                // show their placeholders and the amount is empty, so Submit then removes today's
                // WiFi plan. Without a plan for today, the same blank form falls through to the
                // cycle-date toast.
                if (DatabaseFunctions.isPlanAvailable(Globle.WIFI, Utility.getTodayDate()) && buttonFromDate.getText().toString().equals("From") && (buttonTodate.getText().toString().equals("To")) && (editDataValue.getText().toString().equals(""))) {
                    DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(Globle.WIFI, Utility.getTodayDate());
                    DatabaseFunctions.deletePlan(dataPlan.getId());
                    Toast.makeText(WifiPlanActivity.this, "Plan successfully deleted", Toast.LENGTH_SHORT).show();
                    finish();
                } else if ((!buttonFromDate.getText().toString().equals("From")) && (!buttonTodate.getText().toString().equals("To"))) {
                    int unLimitPlan;
                    if (checkboxUnlimitedPlan.isChecked()) {
                        unLimitPlan = Globle.UNLIMITEDPLAN_CHECKED;
                    } else {
                        unLimitPlan = Globle.UNLIMITEDPLAN_UNCHECKED;
                    }
                    // The unit is read even when the unlimited box has disabled the spinner, and
                    // it goes with the amount into the byte conversion.
                    String dataLimitName = spinnerMb.getSelectedItem().toString();
                    // The amount is required even for an unlimited plan, since ticking that box
                    // only disables the field and keeps whatever text it held.
                    if (!editDataValue.getText().toString().equals("")) {
                        // The typed amount and the spinner's unit name are converted to a byte
                        // count, which is compared and stored. A lone "." is no number and is asked
                        // for again.
                        long dataLimitByte;
                        try {
                            dataLimitByte = Utility.getBytesOutOfKBMBGB(Double.parseDouble(editDataValue.getText().toString()), dataLimitName);
                        } catch (NumberFormatException e) {
                            Toast.makeText(WifiPlanActivity.this, getResources().getString(R.string.please_enter_data_limit), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The renewal alarm is scheduled only once the plan is saved below.
                        if (mCheckBoxAutoRenewal.isChecked()) {
                            mPlanType = 1;
                        } else {
                            mPlanType = 0;
                        }
                        long mTotalUsage = 0;
                        SimpleDateFormat dateFormat = new SimpleDateFormat(Globle.DATE_FORMAT);
                        // With a plan in place for today, the new limit must cover the WiFi
                        // traffic logged from that plan's stored From date up to today, not from
                        // the From date just picked.
                        if (DatabaseFunctions.isPlanAvailable(Globle.WIFI, Utility.getTodayDate())) {
                            DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(Globle.WIFI, Utility.getTodayDate());

                            // If a parse or the usage query throws, mTotalUsage stays 0 and the
                            // limit check below passes.
                            try {
                                mTotalUsage = UsageLogs.getDataUsage(dateFormat.parse(dataPlan.getFromDate()), dateFormat.parse(Utility.getTodayDate()), Globle.USAGE_TYPE.WIFI);
                            } catch (Exception e) {

                            }
                            // An equal count is accepted. For example, with 1.5 GB already used
                            // and a new limit that converts to fewer bytes, the toast reports the
                            // usage and nothing is saved or closed.
                            if (mTotalUsage <= dataLimitByte) {
                                // Both limit-reached flags are reset to false only here, when an
                                // existing plan is updated; the save paths below leave them as
                                // they are.
                                PreferenceData.setBooleanPref(PreferenceData.KEY_PLAN_LIMIT_REACHED_WIFI_FIRST, WifiPlanActivity.this, false);
                                PreferenceData.setBooleanPref(PreferenceData.KEY_90_LIMIT_REACHED_WIFI_FIRST, WifiPlanActivity.this, false);
                                // The plan keeps its id, and every other column takes the form's
                                // values, including any newly picked dates.
                                DatabaseFunctions.updateDataPlan(dataPlan.getId(), Globle.WIFI, mPlanType, toDate, fromDate, dataLimitByte, unLimitPlan);
                                if (mPlanType == 1)
                                    setAutoRenewalAlarm();
                                Toast.makeText(WifiPlanActivity.this, "Plan successfully updated", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {

                                String size = Utility.humanReadableByteCount(mTotalUsage);
                                Toast.makeText(WifiPlanActivity.this, "Wifi already Used " + size + ", please increase data limit", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // With no plan yet, usage is checked only when the cycle starts today,
                            // and only against today's traffic. A From date on any other day is
                            // saved with no usage check. The two dates are compared as text.
                            if (fromDate.equals(Utility.getTodayDate())) {
                                try {
                                    mTotalUsage = UsageLogs.getDataUsage(dateFormat.parse(Utility.getTodayDate()), dateFormat.parse(Utility.getTodayDate()), Globle.USAGE_TYPE.WIFI);
                                } catch (Exception e) {

                                }
                                if (mTotalUsage <= dataLimitByte) {
                                    DatabaseFunctions.savePlan(Globle.WIFI, mPlanType, toDate, fromDate, dataLimitByte, unLimitPlan);
                                    if (mPlanType == 1)
                                        setAutoRenewalAlarm();
                                    Toast.makeText(WifiPlanActivity.this, "Plan successfully added", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    String size = Utility.humanReadableByteCount(mTotalUsage);
                                    Toast.makeText(WifiPlanActivity.this, "Wifi already Used " + size + ", please increase data limit", Toast.LENGTH_SHORT).show();
                                }
                            } else {


                                DatabaseFunctions.savePlan(Globle.WIFI, mPlanType, toDate, fromDate, dataLimitByte, unLimitPlan);
                                if (mPlanType == 1)
                                    setAutoRenewalAlarm();
                                Toast.makeText(WifiPlanActivity.this, "Plan successfully added", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    } else {
                        Toast.makeText(WifiPlanActivity.this, getResources().getString(R.string.please_enter_data_limit), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(WifiPlanActivity.this, "Please select cycle date", Toast.LENGTH_SHORT).show();

                }

            }
        });


        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the form to the state that makes the next Submit delete today's plan;
                // nothing is written until then.
                resetData();
            }
        });

        checkboxUnlimitedPlan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    // Disabling only blocks edits: the amount and unit keep their values and are
                    // still read on submit.
                    spinnerMb.setEnabled(false);
                    editDataValue.setEnabled(false);
                } else {
                    spinnerMb.setEnabled(true);
                    editDataValue.setEnabled(true);
                }
            }
        });

        // Defaults come first so that setWifiData, which runs only when a plan exists, overwrites
        // them with the plan's values.
        setCalendarData();

        if (DatabaseFunctions.isPlanAvailable(Globle.WIFI, Utility.getTodayDate())) {
            setWifiData();
        }


        // Each selection recolours and re-fonts the spinner's first child view, cast to TextView.
        spinnerMb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.primary));
                ((TextView) parent.getChildAt(0)).setTypeface(mTypefaceL);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }

    /**
     * Sets the renewal alarm for 23:59:00 on the To date. Calendar.set takes the zero-based
     * monthTo as is, so a To date picked as 5 March fires on 5 March.
     */
    public void setAutoRenewalAlarm() {
        Calendar cal = Calendar.getInstance();
        cal.set(yearTo, monthTo, dayTo, 23, 59, 0);
        AlaramManger.setAlarmAutoRenewalWifi(this, cal);
    }

    /**
     * Returns the form to its start state: both dates today with placeholder labels, no amount,
     * unlimited off (which re-enables the inputs through its listener) and the first unit. The
     * auto-renewal box is left as it is.
     */
    public void resetData() {
        setCalendarData();
        editDataValue.setText("");
        checkboxUnlimitedPlan.setChecked(false);
        spinnerMb.setSelection(0);
    }

    /**
     * The fields get today's date for the pickers to open at and compare against, while the labels
     * get placeholders that Submit reads as no date chosen. toDate and fromDate also get today's
     * text, but Submit saves nothing until both labels hold real dates.
     */
    public void setCalendarData() {
        try {
            //Set today's date by using calender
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
            buttonTodate.setText("To");
        } catch (Exception e) {
            Log.e("setCalendarData", "Exception : " + e.toString());
        }
    }

    /**
     * Each call builds a new dialog opened at the current To fields; the choice is handled by
     * toDatePicker.
     */
    public void openDialogForToDate() {
        mDatePickerDialogToDate = new DatePickerDialog(WifiPlanActivity.this, toDatePicker, yearTo, monthTo, dayTo);
        mDatePickerDialogToDate.show();
    }

    /**
     * Works like openDialogForToDate, but for the From end and its fields.
     */
    public void openDialogForFromDate() {
        mDatePickerDialogFromDate = new DatePickerDialog(WifiPlanActivity.this, fromDatePicker, yearFrom, monthFrom, dayFrom);
        mDatePickerDialogFromDate.show();
    }

    /**
     * Handles a picked To date. The From end is read from its fields, which hold today until a
     * From date is chosen, so picking a To date first refuses any day before today. Equal dates
     * pass, giving a one-day cycle.
     */
    private DatePickerDialog.OnDateSetListener toDatePicker = new DatePickerDialog.OnDateSetListener() {

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // Any exception, such as a failed parse, is swallowed and leaves every field and label
            // unchanged.
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(Globle.DATE_FORMAT);
                // The +1 gives one-based months, so the lenient parse keeps month-end days in order.
                Date dateTo = dateFormat.parse(selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);
                Date dateFrom = dateFormat.parse(yearFrom + "-" + (monthFrom + 1) + "-" + dayFrom);
                // A refused date changes nothing: both dates and the To dialog keep their values.
                if (dateFrom.after(dateTo)) {
                    Toast.makeText(WifiPlanActivity.this, "To Date should be greater than from date", Toast.LENGTH_SHORT).show();
                } else {
                    yearTo = selectedYear;
                    monthTo = selectedMonth;
                    dayTo = selectedDay;
                    // Built by hand with a one-based month and a trailing space. Parsing ignores
                    // the text after the date, and formatting it back gives toDate the same form
                    // that setCalendarData produces.
                    toDate = "" + yearTo + "-" + (monthTo + 1) + "-" + dayTo + " ";
                    try {
                        Date myDate = dateFormat.parse(toDate);
                        Calendar lastCalender = Calendar.getInstance();
                        lastCalender.setTime(myDate);
                        SimpleDateFormat outputFormat = new SimpleDateFormat(Globle.DATE_FORMAT);
                        final String formattedDate = outputFormat.format(lastCalender.getTime());
                        toDate = formattedDate;
                        buttonTodate.setText(formattedDate);
                    } catch (ParseException ex) {
                        ex.printStackTrace();

                    }
                }

            } catch (Exception e) {

            }
        }
    };
    /**
     * Handles a picked From date against the To fields, which hold today until a To date is
     * chosen. For example, a From date of tomorrow picked first is refused until a later To date
     * is set.
     */
    private DatePickerDialog.OnDateSetListener fromDatePicker = new DatePickerDialog.OnDateSetListener() {

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(Globle.DATE_FORMAT);
                Date dateTo = dateFormat.parse(yearTo + "-" + (monthTo + 1) + "-" + dayTo);
                Date dateFrom = dateFormat.parse(selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);
                // A refused date changes nothing: both dates and the From dialog keep their values.
                if (dateFrom.after(dateTo)) {
                    Toast.makeText(WifiPlanActivity.this, "From date shold be less than To date", Toast.LENGTH_SHORT).show();
                } else {
                    yearFrom = selectedYear;
                    monthFrom = selectedMonth;
                    dayFrom = selectedDay;
                    // Uses the same hand-built text and reformatting as toDatePicker, so fromDate
                    // has the formatted form that Submit compares with today's date.
                    fromDate = "" + yearFrom + "-" + (monthFrom + 1) + "-" + dayFrom + " ";

                    try {
                        Date myDate = dateFormat.parse(fromDate);
                        Calendar lastCalender = Calendar.getInstance();
                        lastCalender.setTime(myDate);
                        SimpleDateFormat outputFormat = new SimpleDateFormat(Globle.DATE_FORMAT);
                        final String formattedDate = outputFormat.format(lastCalender.getTime());
                        fromDate = formattedDate;
                        buttonFromDate.setText(formattedDate);
                    } catch (ParseException ex) {
                        ex.printStackTrace();

                    }

                }

            } catch (Exception e) {

            }
        }
    };

    /**
     * Builds a picker for the two ids, opened at the current fields of that end and wired to the
     * same listener as the click handlers; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog picker = null;
        switch (id) {
            case DATE_DIALOG_ID_START:
                picker = new DatePickerDialog(this, fromDatePicker, yearFrom, monthFrom, dayFrom);
                break;
            case DATE_DIALOG_ID_END:
                picker = new DatePickerDialog(this, toDatePicker, yearTo, monthTo, dayTo);
                break;
        }
        return picker;
    }

    /**
     * Loads today's WiFi plan into the form. Its stored date strings are parsed to seed the
     * pickers and are kept as toDate and fromDate, so Submit resends them unchanged if no new date
     * is picked.
     */
    public void setWifiData() {
        DataPlan dataPlan = DatabaseFunctions.getDataPlanByTypeANDDate(Globle.WIFI, Utility.getTodayDate());
        // A parse failure leaves the picker fields at the values setCalendarData gave them, while
        // the labels below still show the plan's stored text.
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(Globle.DATE_FORMAT);

            Date myDate = df.parse(dataPlan.getToDate());
            c.setTime(myDate);
            toDate = dataPlan.getToDate();
            yearTo = c.get(Calendar.YEAR);
            monthTo = c.get(Calendar.MONTH);
            dayTo = c.get(Calendar.DAY_OF_MONTH);

            myDate = df.parse(dataPlan.getFromDate());
            c.setTime(myDate);
            yearFrom = c.get(Calendar.YEAR);
            monthFrom = c.get(Calendar.MONTH);
            dayFrom = c.get(Calendar.DAY_OF_MONTH);
            // At this point c holds the From date, so todayDate becomes the plan's start date.
            todayDate = df.format(c.getTime());
            fromDate = dataPlan.getFromDate();
        } catch (Exception e) {

        }
        buttonTodate.setText(dataPlan.getToDate());
        buttonFromDate.setText(dataPlan.getFromDate());
        // TrafficUnitsUtil splits the stored byte limit into a number and a unit suffix. The
        // number goes into the amount field, and "number suffix" is passed to
        // getSpinnerPositionFromData to pick the unit entry.
        String totalUsage = TrafficUnitsUtil.getTodayTraffic(dataPlan.getDataLimit()).getValue();
        editDataValue.setText("" + totalUsage);
        String size = TrafficUnitsUtil.getTodayTraffic(dataPlan.getDataLimit()).getValue() + " " + TrafficUnitsUtil.getTodayTraffic(dataPlan.getDataLimit()).getPostfix();
        spinnerMb.setSelection(Utility.getSpinnerPositionFromData(size));
        // setChecked(true) fires the listener, so an unlimited plan opens with the amount and unit
        // disabled.
        if (dataPlan.getUnlimitedPlan() == Globle.UNLIMITEDPLAN_CHECKED) {
            checkboxUnlimitedPlan.setChecked(true);
        } else {
            checkboxUnlimitedPlan.setChecked(false);
        }
    }
}
