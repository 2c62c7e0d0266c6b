/*
 * Settings screen with a Wi-Fi tab and a cellular tab; each tab holds an alarm toggle, a
 * background-monitor toggle and three alert checkboxes (plan limit, app limit, 90 limit). Every
 * control writes its boolean straight to PreferenceData under its own key as soon as it changes,
 * and setValuesForCheckBoxes reads the same keys back when the view is built. initGlobal runs in a
 * fixed order: bind views, attach listeners, restore saved values, then show the Wi-Fi tab.
 * Because listeners are attached before the values are restored, restoring a value that changes a
 * control fires its listener, which writes the same value back and updates the alert panel's
 * visibility. Turning an alarm toggle off hides its panel and unchecks its three boxes, which
 * clears their preferences through their own listeners.
 */
package com.drabelia.datamanager.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drabelia.datamanager.R;
import com.drabelia.datamanager.objects.Globle;
import com.drabelia.datamanager.objects.PreferenceData;

public class SettingsFragment extends Fragment {
    Button buttonWifi, buttonCellular;
    private LinearLayout layoutWifi, layoutCellular;
    private View mView;
    /**
     * Starts as WIFI and is switched only by setValueForWifi and setValueForCellular, in step with
     * the visible tab.
     */
    private String mUsageType = Globle.WIFI;
    private TextView mTextViewAlarmEnableWifi, mTextViewAlarmEnableCellular,
            mTextViewPlanLimitReachedWifi, mTextViewPlanLimitReachedCellular,
            mTextViewAppLimitReachedWifi, mTextViewAppLimitReachedCellular,
            mTextView90LimitReachedWifi, mTextView90LimitReachedCellular,
            mTextViewEnableBGMonitorWifi, mTextViewEnableBGMonitorCellular;

    private RelativeLayout relative_cellular_enable_alarm, relative_wifi_enable_alarm;

    TextView textCellularAlarmEnable, textCellularMonitorEnable, textWifiAlarmEnable, textWifiMonitorEnable;

    ToggleButton toggleEnableAlarmWifi, toggleEnableBackMonitorWifi, toggleEnableAlarmCellular, toggleEnableBackMonitorCellular;
    CheckBox radioPlanLimitWifi, radioAppLimitWifi, radio90LimitWifi, radioPlanLimitCellular, radioAppLimitCellular, radio90LimitCellular;

    private BroadcastReceiver broadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Must run after inflation, since every lookup in initGlobal goes through mView.
        initGlobal();

        return mView;
    }

    public void initGlobal() {

        buttonCellular = mView.findViewById(R.id.button_cellular);
        buttonWifi = mView.findViewById(R.id.button_wifi);

        layoutCellular = mView.findViewById(R.id.layout_content_cellular);
        layoutWifi = mView.findViewById(R.id.layout_content_wifi);

        mTextViewAlarmEnableWifi = mView.findViewById(R.id.text_wifi_enable_alarm);
        mTextViewAlarmEnableCellular = mView.findViewById(R.id.text_cellular_enable_alarm);

        mTextViewPlanLimitReachedWifi = mView.findViewById(R.id.text_wifi_plan_limit_reached);
        mTextViewPlanLimitReachedCellular = mView.findViewById(R.id.text_cellular_plan_limit_reached);

        mTextViewAppLimitReachedWifi = mView.findViewById(R.id.text_wifi_app_limit_reached);
        mTextViewAppLimitReachedCellular = mView.findViewById(R.id.text_cellular_app_limit_reached);

        mTextView90LimitReachedWifi = mView.findViewById(R.id.text_wifi_90_limit_reached);
        mTextView90LimitReachedCellular = mView.findViewById(R.id.text_cellular_90_limit_reached);

        mTextViewEnableBGMonitorWifi = mView.findViewById(R.id.text_enable_back_monitor_wifi);
        mTextViewEnableBGMonitorCellular = mView.findViewById(R.id.text_enable_back_monitor_cellular);


        toggleEnableAlarmCellular = mView.findViewById(R.id.toggle_cellular_enable_alarm);
        toggleEnableBackMonitorCellular = mView.findViewById(R.id.toggle_cellular_enable_back_monitor);
        relative_cellular_enable_alarm = mView.findViewById(R.id.relative_cellular_enable_alarm);
        radioPlanLimitCellular = mView.findViewById(R.id.radio_cellular_plan_limit_reached);
        radioAppLimitCellular = mView.findViewById(R.id.radio_cellular_app_limit_reached);
        radio90LimitCellular = mView.findViewById(R.id.radio_cellular_90_limit_reached);

        toggleEnableAlarmWifi = mView.findViewById(R.id.toggle_wifi_enable_alarm);
        toggleEnableBackMonitorWifi = mView.findViewById(R.id.toggle_wifi_enable_back_monitor);
        relative_wifi_enable_alarm = mView.findViewById(R.id.relative_wifi_enable_alarm);
        radioPlanLimitWifi = mView.findViewById(R.id.radio_wifi_plan_limit_reached);
        radioAppLimitWifi = mView.findViewById(R.id.radio_wifi_app_limit_reached);
        radio90LimitWifi = mView.findViewById(R.id.radio_wifi_90_limit_reached);

        // These bind the same ids as mTextViewAlarmEnableWifi and mTextViewAlarmEnableCellular, so
        // both pairs of fields refer to the same label views.
        textWifiAlarmEnable = mView.findViewById(R.id.text_wifi_enable_alarm);
        textCellularAlarmEnable = mView.findViewById(R.id.text_cellular_enable_alarm);
        textWifiMonitorEnable = mView.findViewById(R.id.text_wifi_enable_back_monitor);
        textCellularMonitorEnable = mView.findViewById(R.id.text_enable_back_monitor);


        // Cellular tab: dims the Wi-Fi button (disabled background, primary text colour),
        // highlights the cellular button (active background, white text), then swaps the visible
        // content to the cellular panel.
        buttonCellular.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    buttonWifi.setBackgroundResource(R.drawable.buttoncorner_disable);
                    buttonWifi.setTextColor(getActivity().getResources().getColor(R.color.primary_text));
                }
                catch (Exception e) {
                    buttonWifi.setBackgroundResource(R.drawable.buttoncorner_disable);
                    buttonWifi.setTextColor(getActivity().getResources().getColor(R.color.primary_text));
                }

                try {
                    buttonCellular.setBackgroundResource(R.drawable.buttoncorner);
                    buttonCellular.setTextColor(getActivity().getResources().getColor(R.color.white));
                }
                catch (Exception e) {
                    buttonCellular.setBackgroundResource(R.drawable.buttoncorner);
                    buttonCellular.setTextColor(getActivity().getResources().getColor(R.color.white));
                }
                setValueForCellular();
            }
        });

        // Mirror of the cellular tab handler; the TargetApi annotation applies to this method
        // only.
        buttonWifi.setOnClickListener(new View.OnClickListener() {

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(View view) {
                try {
                    buttonCellular.setBackgroundResource(R.drawable.buttoncorner_disable);
                    buttonCellular.setTextColor(getActivity().getResources().getColor(R.color.primary_text));
                }
                catch (Exception e) {
                    buttonCellular.setBackgroundResource(R.drawable.buttoncorner_disable);
                    buttonCellular.setTextColor(getActivity().getResources().getColor(R.color.primary_text));
                }
                try {
                    buttonWifi.setBackgroundResource(R.drawable.buttoncorner);
                    buttonWifi.setTextColor(getActivity().getResources().getColor(R.color.white));
                }
                catch (Exception e) {
                    buttonWifi.setBackgroundResource(R.drawable.buttoncorner);
                    buttonWifi.setTextColor(getActivity().getResources().getColor(R.color.white));
                }
                setValueForWifi();
            }
        });

        // The preference is saved before the UI reacts. When switched off, the three
        // setChecked(false) calls fire the checkbox listeners below, so their cellular preferences
        // are also written false; e.g. if plan limit was true, switching the alarm off stores
        // false for it as well.
        toggleEnableAlarmCellular.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferenceData.setBooleanPref(PreferenceData.KEY_ENABLE_ALARM_CELLULAR, getActivity(), b);

                if (b) {
                    relative_cellular_enable_alarm.setVisibility(View.VISIBLE);
                } else {
                    relative_cellular_enable_alarm.setVisibility(View.GONE);
                    radioPlanLimitCellular.setChecked(false);
                    radioAppLimitCellular.setChecked(false);
                    radio90LimitCellular.setChecked(false);
                }
            }
        });

        // Each checkbox writes only its own key; nothing here unchecks the others, so any number
        // of the three can be on at once.
        radioPlanLimitCellular.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferenceData.setBooleanPref(PreferenceData.KEY_PLAN_LIMIT_REACHED_CELLULAR, getActivity(), b);
            }
        });

        radioAppLimitCellular.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferenceData.setBooleanPref(PreferenceData.KEY_APP_LIMIT_REACHED_CELLULAR, getActivity(), b);
            }
        });

        radio90LimitCellular.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferenceData.setBooleanPref(PreferenceData.KEY_90_LIMIT_REACHED_CELLULAR, getActivity(), b);
            }
        });

        // Wi-Fi counterpart of the cellular alarm toggle, saving the Wi-Fi key and hiding the
        // panel and clearing the three Wi-Fi boxes when switched off.
        toggleEnableAlarmWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferenceData.setBooleanPref(PreferenceData.KEY_ENABLE_ALARM_WIFI, getActivity(), b);
                if (b) {
                    relative_wifi_enable_alarm.setVisibility(View.VISIBLE);
                } else {
                    relative_wifi_enable_alarm.setVisibility(View.GONE);
                    radioPlanLimitWifi.setChecked(false);
                    radioAppLimitWifi.setChecked(false);
                    radio90LimitWifi.setChecked(false);
                }
            }
        });

        radioPlanLimitWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferenceData.setBooleanPref(PreferenceData.KEY_PLAN_LIMIT_REACHED_WIFI, getActivity(), b);
            }
        });

        radioAppLimitWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferenceData.setBooleanPref(PreferenceData.KEY_APP_LIMIT_REACHED_WIFI, getActivity(), b);
            }
        });

        radio90LimitWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferenceData.setBooleanPref(PreferenceData.KEY_90_LIMIT_REACHED_WIFI, getActivity(), b);
            }
        });

        // The background-monitor toggles only save their preference; unlike the alarm toggles they
        // change no visibility and touch no other control.
        toggleEnableBackMonitorCellular.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferenceData.setBooleanPref(PreferenceData.KEY_ENABLE_BG_MONITOR_CELLULAR, getActivity(), b);
            }
        });

        toggleEnableBackMonitorWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferenceData.setBooleanPref(PreferenceData.KEY_ENABLE_BG_MONITOR_WIFI, getActivity(), b);
            }
        });

        // Must come after the listeners are attached; restoring here is what shows an alert panel
        // whose alarm was saved as enabled.
        setValuesForCheckBoxes();

        // The Wi-Fi content is shown first; only panel visibility changes here, and the button
        // styles stay as the layout defines them until a tab is clicked.
        setValueForWifi();
    }

    /**
     * Switches the usage type and panel visibility only; no preference is read or written.
     */
    public void setValueForWifi() {
        mUsageType = Globle.WIFI;
        layoutWifi.setVisibility(View.VISIBLE);
        layoutCellular.setVisibility(View.GONE);
    }

    public void setValueForCellular() {
        mUsageType = Globle.CELLULAR;
        layoutCellular.setVisibility(View.VISIBLE);
        layoutWifi.setVisibility(View.GONE);
    }

    /**
     * CompoundButton.setChecked notifies its listener only when the state actually changes, so a
     * stored true turns the alarm toggle on and shows its panel, while a stored false leaves an
     * unchecked toggle silent and the panel as the layout declares it. The toggles are restored
     * before the checkboxes, and restoring a toggle to true never clears any box, so every
     * checkbox ends at its own stored value.
     */
    public void setValuesForCheckBoxes() {

        toggleEnableAlarmWifi.setChecked(PreferenceData.getBooleanPref(PreferenceData.KEY_ENABLE_ALARM_WIFI, getActivity()));
        toggleEnableAlarmCellular.setChecked(PreferenceData.getBooleanPref(PreferenceData.KEY_ENABLE_ALARM_CELLULAR, getActivity()));
        toggleEnableBackMonitorWifi.setChecked(PreferenceData.getBooleanPref(PreferenceData.KEY_ENABLE_BG_MONITOR_WIFI, getActivity()));
        toggleEnableBackMonitorCellular.setChecked(PreferenceData.getBooleanPref(PreferenceData.KEY_ENABLE_BG_MONITOR_CELLULAR, getActivity()));

        radioPlanLimitCellular.setChecked(PreferenceData.getBooleanPref(PreferenceData.KEY_PLAN_LIMIT_REACHED_CELLULAR, getActivity()));
        radioAppLimitCellular.setChecked(PreferenceData.getBooleanPref(PreferenceData.KEY_APP_LIMIT_REACHED_CELLULAR, getActivity()));
        radio90LimitCellular.setChecked(PreferenceData.getBooleanPref(PreferenceData.KEY_90_LIMIT_REACHED_CELLULAR, getActivity()));

        radioPlanLimitWifi.setChecked(PreferenceData.getBooleanPref(PreferenceData.KEY_PLAN_LIMIT_REACHED_WIFI, getActivity()));
        radioAppLimitWifi.setChecked(PreferenceData.getBooleanPref(PreferenceData.KEY_APP_LIMIT_REACHED_WIFI, getActivity()));
        radio90LimitWifi.setChecked(PreferenceData.getBooleanPref(PreferenceData.KEY_90_LIMIT_REACHED_WIFI, getActivity()));
    }
}
