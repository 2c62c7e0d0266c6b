/*
 * Shows two plan tiles, where the Wi-Fi tile always opens the Wi-Fi plan screen and the cellular
 * tile is gated by the payment SDK's billing status. When billing is unlocked and the stored
 * "Mode" preference is "DCB", it shows a progress dialog, raises a static flag and starts a
 * subscriber lookup; in any other mode it opens the cellular plan screen directly. When billing is
 * locked, a premium dialog offers an upgrade that sends a tracking event, registers a local
 * payment-event receiver and launches the billing activity for a result. onActivityResult
 * unregisters that receiver, logs a payment-info event on success, and opens the cellular plan
 * screen if billing now reports unlocked.
 */
package com.drabelia.datamanager.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.MobileArts_Lookup;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.ma.trackingsdk.MATracker;
import com.ma.trackingsdk.interfaces.EventTrackerListener;
import com.drabelia.datamanager.CellularPlanActivity;
import com.drabelia.datamanager.R;
import com.drabelia.datamanager.WifiPlanActivity;
import com.drabelia.datamanager.objects.Globle;

import org.json.JSONObject;

public class MyPlanFragment extends Fragment {
    private View mView;
    RelativeLayout layoutWifi, layoutCellular;
    /**
     * Static and public, so it outlives this instance and other code can read it; it is set to
     * true just before a lookup starts here, and nothing in this class sets it back to false.
     */
    public static Boolean from_myPlanFragment = false;
    TextView textWifi, textCellular, textPlanW, textPlanC, textMyPlan;
    AlertDialog alertDialog;
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the billing activity's result.
     */
    private final int BILLING_CODE = 11;
    /**
     * Static so code outside this fragment can reach the dialog shown during a lookup; this class
     * creates and shows it but never dismisses it.
     */
    public static ProgressDialog progD;
    private static final String tag = "MyPlanFragment";

    public MyPlanFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_myplan, container, false);

        layoutCellular = mView.findViewById(R.id.layout_cellular);
        layoutWifi = mView.findViewById(R.id.layout_wifi);
        textMyPlan = mView.findViewById(R.id.text_my_plan);
        textWifi = mView.findViewById(R.id.text_wifi);
        textPlanW = mView.findViewById(R.id.text_plan_w);
        textCellular = mView.findViewById(R.id.text_cellular);
        textPlanC = mView.findViewById(R.id.text_plan);

        // The three fonts are loaded from assets each time the view is created; the regular weight
        // is loaded but not applied to any view here.
        Typeface mTypefaceS = Typeface.createFromAsset(getActivity().getAssets() , "fonts/SourceSansPro-Semibold.ttf");
        Typeface mTypefaceR = Typeface.createFromAsset(getActivity().getAssets() , "fonts/SourceSansPro-Regular.ttf");
        Typeface mTypefaceL = Typeface.createFromAsset(getActivity().getAssets() , "fonts/SourceSansPro-Light.ttf");

        textCellular.setTypeface(mTypefaceS);
        textWifi.setTypeface(mTypefaceS);
        textPlanC.setTypeface(mTypefaceL);
        textPlanW.setTypeface(mTypefaceL);
        textMyPlan.setTypeface(mTypefaceL);


        layoutCellular.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(MobileArts_Billing.getBillingStatus(getActivity())) {
                    String mode = MobileArts_PreferenceData.getStringPref("Mode", getActivity());
                    // The null check comes first because the preference may be unset, and the
                    // comparison ignores case, so "dcb" also takes the lookup path.
                    if(mode != null && mode.equalsIgnoreCase("DCB")) {
                        progD = new ProgressDialog(getActivity());
                        progD.setTitle(getString(R.string.lookup_prog_msg));
                        progD.show();
                        // Raised before callLookup so the flag is already true by the time the
                        // lookup is under way.
                        MyPlanFragment.from_myPlanFragment = true;
                        callLookup();
                    }
                    else {
                        startActivity(new Intent(getActivity(), CellularPlanActivity.class));
                    }
                }
                else {
                    showAlertDialogForPremium();
                }
            }
        });

        layoutWifi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WifiPlanActivity.class));
            }
        });


        return mView;
    }

    public void showAlertDialogForPremium() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setMessage(getResources().getString(R.string.premium_msg));
        alertDialogBuilder.setPositiveButton("" + getResources().getString(R.string.upgrade_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The tracker lives on a shared holder and is created lazily, so the first
                        // of this dialog or the payment receiver to need it creates it.
                        if(Globle.maTracker==null){
                            Globle.maTracker=new MATracker(getActivity());
                        }
                        Globle.maTracker.sendEvent("upgrade", "Ok", new EventTrackerListener() {
                            @Override
                            public void onSendEventComplete(JSONObject json) {
                                Log.e(tag, "Event_upgrade sent successful: " + json.toString());
                            }

                            @Override
                            public void onSendEventError(String error) {
                            }
                        }, getActivity());
                        // Registered just before the billing activity launches; the only
                        // unregister call is in onActivityResult, so each registration relies on a
                        // result coming back to this fragment.
                        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPaymentEventReceiver, new IntentFilter("Payment_SDK_Events"));
                        Intent intent = new Intent(getActivity(), MobileArts_BillingActivity.class);
                        intent.putExtra("FromWhere", "InsideApp");
                        startActivityForResult(intent, BILLING_CODE);
                    }
                });
        alertDialogBuilder.setNegativeButton("" + getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Dismisses through the field, which holds the most recently created
                        // dialog.
                        alertDialog.dismiss();
                    }
                });
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Forwards each payment SDK event to the tracker, with the event name from "PAYMENT_EVENT" and
     * the value from "ERROR_MSG" if present, else the empty string; any exception is caught and
     * logged, so the receiver does not throw.
     */
    private BroadcastReceiver mPaymentEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String value = "";
            try {
                String message = intent.getStringExtra("PAYMENT_EVENT");
                if (intent.hasExtra("ERROR_MSG")) {
                    value = intent.getStringExtra("ERROR_MSG");
                }
                if(Globle.maTracker==null){
                    Globle.maTracker=new MATracker(getActivity());
                }
                Globle.maTracker.sendEvent(message, value,new EventTrackerListener() {

                    @Override
                    public void onSendEventComplete(JSONObject json) {
                        Log.e(tag, "Event sent successful: " + json.toString());
                    }

                    @Override
                    public void onSendEventError(String error) {

                    }
                }, context);
                Log.e(tag, "receiver Got message: " + message);
                Log.e(tag, "receiver Got value: " + value);
            } catch (Exception e) {
                Log.e(tag, "receiver Exception: " + e.toString());
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unregistered before the request code is checked, so it happens for every result
        // delivered to this fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPaymentEventReceiver);
        if (requestCode == BILLING_CODE) {
            // Purchase success needs both RESULT_OK and a "result" extra equal to "true"; only
            // then is the payment-info event logged.
            if (resultCode == getActivity().RESULT_OK && data.getStringExtra("result").equals("true")) {
                AppEventsLogger.newLogger(
                        getActivity()).
                        logEvent("fb_mobile_add_payment_info");
            }
        }
        // Billing status is checked again whatever the request or result code, so any result
        // arriving while unlocked opens the cellular plan screen.
        boolean isUnlocked = MobileArts_Billing.getBillingStatus(getActivity());
        if (isUnlocked){
            startActivity(new Intent(getActivity(), CellularPlanActivity.class));
        }
    }

    /**
     * Looks up the subscriber using the stored "BillingNumber" preference, the serviceId string
     * resource, language "en" and no reset.
     */
    public void callLookup(){
        MobileArts_Lookup lookUp = new MobileArts_Lookup();
        String phonenum = MobileArts_PreferenceData.getStringPref("BillingNumber", getActivity());
        boolean boolReset = false;
        lookUp.LookUpSubscriber(getActivity(), phonenum,
                getString(R.string.serviceId), "en", boolReset);
    }
}
