/*
 * Runs a subscription screen that picks a payment route for the user and returns the outcome to
 * the activity that started it. On creation it binds the Play in-app billing service to spot an
 * existing subscription. getSettingsInfo then loads server settings, and billingProcess shows the
 * phone-number form. Pressing OK runs getPaymentInfo, whose reply selects DCB (a pin sent by SMS,
 * then VerifyPinCode), MTBilling or MO (outgoing SMS watched by SMSReceiver), or the
 * GoogleWalletApi purchase that ends in onActivityResult. All steps share the billing object in
 * mBillingInfo, view fields are re-bound whenever setContentView swaps layouts, and every exit
 * goes through backMainActivity.
 */
package com.ma.paymentsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.util.Base64;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.ma.paymentsdk.interfaces.MobileArts_CountrySelect;
import com.ma.paymentsdk.interfaces.MobileArts_OnSmsVerificationDialog;
import com.ma.paymentsdk.objects.BroadcastEvents;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.objects.MobileArts_Constants;
import com.ma.paymentsdk.objects.MobileArts_Dialogs;
import com.ma.paymentsdk.objects.MobileArts_PhoneDetails;
import com.ma.paymentsdk.utilities.Logcat;
import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.ma.paymentsdk.utilities.MobileArts_Utility;
import com.ma.paymentsdk.utilities.TelephonyInfo;
import com.squareup.picasso.Picasso;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the SMS-verification-dialog and country-picker callbacks, so onSmsDialogVerify and
 * onCountrySelected are entered from those components rather than from this class's own flow.
 */
public class MobileArts_BillingActivity extends AppCompatActivity implements MobileArts_OnSmsVerificationDialog, MobileArts_CountrySelect {

    public static MobileArts_OnSmsVerificationDialog dialogDestroy;
    static final int RC_REQUEST = 10001;
    public static String TAG = "BillingActivity";
    /**
     * Assigned in onCreate and handed out by getInstance(). It is null until the first onCreate
     * and afterwards points at the most recently created screen.
     */
    public static MobileArts_BillingActivity billingActivity;
    private RelativeLayout actionbarLayout;
    private ImageView mImageBack;
    /**
     * Message body for outgoing billing SMS, refreshed from the SMS prefix in billingProcess and
     * moBillingSendSMS. The retry paths in sendSMS and SMSReceiver resend this value.
     */
    private String mMOMessage;
    private TextView mTextViewFreeLink;
    /**
     * Retry round for SMS billing: 0 for the first pass over the short codes, 1 once every code
     * has failed once. A failure while it is 1 ends the flow instead of retrying again.
     */
    private int mSlotId = 0;
    private TextView mTextViewOk;
    private TextView mTextViewTop;
    private TextView mTextViewTitle;
    private TextView mTextViewUpperTriangle;
    private ImageView mImageViewIcons;
    private ScrollView mScrollView;
    private RelativeLayout titleBarLayout;
    private LinearLayout mLayoutPanel;
    private LinearLayout mPhoneNumLayout;
    private RelativeLayout mLayoutOk;
    private MobileArts_Billing mBillingInfo;
    private EditText mEdittextPhoneNo;
    private LinearLayout mLayoutPhoneNumber;
    private WebView mWebViewDisclaimer;
    private WebView mWebViewVcodeDisclaimer;
    private WebView mWebViewChargingDisclaimer;
    private EditText mEdittextPinCode;
    private RelativeLayout paymentPanelLayout;
    /**
     * Broadcast action shared by the PendingIntent in sendSMS and the IntentFilter in onResume.
     * The two must stay equal or SMSReceiver never hears about send results.
     */
    private String SENT = "SMS_SENT";
    /**
     * Number the last SMS was sent to. SMSReceiver compares it with the expected billing number
     * before treating a successful send as a purchase.
     */
    private String phoneNumber;
    /**
     * Created and registered in onResume and unregistered in onPause, so send results are only
     * handled while this screen is in the foreground.
     */
    private SMSReceiver smsReceiver;
    private ProgressBar mProgressBar;
    private ImageView mImageViewTick;
    private ImageView mVerifyImg;
    private EditText mEditTextCountryCode;
    private String country_ISO_from_api = "";
    private String country_code_from_api = "";
    private String selected_calling_code = "";
    private TextView mTextViewAksCodeAgain;
    private ProgressBar mProgressBarMain;
    private TextView mTextViewWelcomePhone;
    /**
     * Index into mBillingSMSNumber of the short code currently being tried. It is reset to 0 when
     * a new round or a new MO send starts.
     */
    private int mSMSNumberCounter ;
    /**
     * Short codes from the opt-in setting, split on ';' with limit -1 so empty parts are kept. For
     * example "123;;456;" gives ["123", "", "456", ""], and sendSMS skips the empty entries
     * because they strip to no digits.
     */
    private String [] mBillingSMSNumber;
    /**
     * RSA public key text received from GoogleWalletApi. It stays null until that call succeeds,
     * and while it is null isPurchaseSignatureValid rejects every purchase.
     */
    private String mBase64Key;
    /**
     * Binder proxy for the Play billing service. It is null until onServiceConnected runs and
     * again after a disconnect, and GoogleWalletApi needs it to start a purchase.
     */
    IInAppBillingService mService;
    /**
     * Connection passed to bindService in onCreate and to unbindService in onDestroy; the same
     * object must be used for both calls.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            try {

                // Asks billing API version 3 for owned items of type "subs" with no continuation
                // token, so only the first page of results is read. Any owned subscription counts,
                // whatever its SKU.
                Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);
                ArrayList<String>  ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if (ownedSkus != null && ownedSkus.size() > 0) {
                    // An existing subscription short-circuits the whole flow: the status is
                    // stored, a toast is shown and the screen closes whenever this callback
                    // arrives.
                    MobileArts_PreferenceData.setBooleanPref("purchaseStatus", MobileArts_BillingActivity.this, true);
                    Toast.makeText(MobileArts_BillingActivity.this, getString(R.string.u_r_subscribed), Toast.LENGTH_LONG).show();
                    backMainActivity();
                }
            } catch (Exception e) {
                // Remote or parsing failures are only logged; the normal payment flow started in
                // onCreate carries on.
                Logcat.e("error", "error while query subscription");
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate, which uses the same connection object.
        unbindService(mServiceConn);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_billing);
        // The Play Store package is set explicitly because newer Android releases reject implicit
        // intents for binding services.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);

        try {
            mProgressBarMain = findViewById(R.id.progressbar_main);
            // The progress dialog built here is dismissed when getSettingsInfo finishes.
            // onCountrySelected builds and shows a new one for its own refresh.
            MobileArts_Dialogs.createProgressDialog(this, getString(R.string.please_wait), "", true);
            if (mProgressBarMain != null)
                mProgressBarMain.setVisibility(View.VISIBLE);
            // Must be assigned before readIntentExtraValues and startPayment, which both write to
            // and read from this object.
            mBillingInfo = MobileArts_Billing.getInstance(this);

            // A null or empty language falls back to the device's default language code. That code
            // drives setLocaleForSDKBilling and is sent as langcode in every server URL.
            if (mBillingInfo.getLanguage() == null || mBillingInfo.getLanguage().isEmpty()) {
                mBillingInfo.setLanguage(Locale.getDefault().getLanguage());
            }

            // Applied here so that dialogs and strings produced later in the flow resolve in the
            // chosen language.
            setLocaleForSDKBilling(mBillingInfo.getLanguage());

            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            if (!MobileArts_Utility.getResourcesFromString(this)) {
                backMainActivity();
            }

            billingActivity = this;

            // Fills service id, PLMN, origin and referer from the launching intent. startPayment
            // depends on the service id set here.
            readIntentExtraValues();
            try {

                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);

                // When two SIMs are both ready, the operator cannot be pinned to one of them. PLMN
                // is set to "-1", the same value startPayment uses when no PLMN is known,
                // replacing whatever readIntentExtraValues stored.
                if (telephonyInfo.isDualSIM() && telephonyInfo.isSIM1Ready()
                        && telephonyInfo.isSIM2Ready()) {

                    mBillingInfo.setPLMN("-1");
                }

            } catch (Exception e) {
                Logcat.e("error", e.toString());
            }

            // The country code is cleared and rebuilt from the locale of the current resource
            // configuration, so any earlier value on the billing object is discarded on every
            // launch.
            mBillingInfo.setCountryCode("");
            if (mBillingInfo.getCountryCode() == null || mBillingInfo.getCountryCode() == "") {
                mBillingInfo.setCountryCode(getResources().getConfiguration().locale.getCountry());
            }

            // Calling code for the ISO country. onCountrySelected replaces it when the user picks
            // another country.
            selected_calling_code = MobileArts_Utility.getCountryCallingCode(this, mBillingInfo.getCountryCode());

            // Begins the network flow. Exceptions thrown anywhere above are only logged, which can
            // leave the screen open with its progress indicators showing.
            startPayment();
        } catch (Exception ex) {
            Logcat.e(TAG, "onCreate: " + ex.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 1001 is the request code GoogleWalletApi passes to startIntentSenderForResult; other
        // request codes are ignored here.
        if (requestCode == 1001) {
            Logcat.e("billing response", data.toString());
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // A purchase counts only when the result is OK and the purchase JSON verifies against
            // mBase64Key. Any other outcome shows the failure dialog, whose OK closes the screen.
            if (resultCode == RESULT_OK && isPurchaseSignatureValid(purchaseData, dataSignature)) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    // The product id is only logged; unparseable purchase data is treated the same
                    // as a failed purchase.
                    String sku = jo.getString("productId");
                    Logcat.e("success", "You have bought the " + sku + ". Excellent choice,adventurer!");
                    MobileArts_PreferenceData.setBooleanPref("purchaseStatus", MobileArts_BillingActivity.this, true);
                    backMainActivity();
                } catch (JSONException e) {
                    showAlertDialog(getResources().getString(R.string.failed_to_subscibe), true);
                }
            } else showAlertDialog(getResources().getString(R.string.failed_to_subscibe), true);
        }
    }

    /**
     * Verifies a Play purchase by decoding mBase64Key into an X.509 RSA public key and checking
     * the UTF-8 bytes of signedData against the Base64 signature with SHA1withRSA. Any null input,
     * a bad key, bad Base64 or any other exception yields false.
     */
    private boolean isPurchaseSignatureValid(String signedData, String signature) {
        if (mBase64Key == null || signedData == null || signature == null) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(mBase64Key, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logcat.e("error", "error while checking purchase signature");
            return false;
        }
    }

    /**
     * Anything other than "ar" (ignoring case) becomes Locale("en_us"). Both the default locale
     * and the base context's resource configuration are replaced, so strings fetched later follow
     * this language.
     */
    private void setLocaleForSDKBilling(String language) {
        Logcat.e("language", language);
        Locale myLocale;
        if (language.equalsIgnoreCase("ar")) {

            myLocale = new Locale("ar");
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else {
            myLocale = new Locale("en_us");
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }


    @Override
    public void onCountrySelected(String country_code, String calling_code) {
        // Only a real change of country triggers a reload. The code is stored lowercased, and PLMN
        // goes back to "-1" because the operator for the new country is unknown. getSettingsInfo
        // then refetches settings, which rebuilds the phone-number form through billingProcess;
        // picking the same country again does nothing.
        if (!mBillingInfo.getCountryCode().equalsIgnoreCase(country_code)) {
            selected_calling_code = calling_code;
            mBillingInfo.setCountryCode(country_code.toLowerCase());
            mBillingInfo.setPLMN("-1");
            MobileArts_Dialogs.createProgressDialog(this, getString(R.string.please_wait), "", true);
            MobileArts_Dialogs.showProgressDialog();
            new getSettingsInfo().execute();

        }
    }

    /**
     * Shows the consent-gateway page in a non-cancelable dialog and closes the screen when the
     * page flow reports an outcome. The "result" query parameter of each navigated URL is
     * remembered. When a page finishes, SUCCESS on a URL containing ThankYou.aspx marks the
     * purchase and exits, "failed" exits without marking, and anything else keeps the dialog open.
     */
    private void showWebView() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Consent Gateway");

        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.custom_gateway_layout, null);

        final WebView wv = v.findViewById(R.id.webview_customgateway);
        wv.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient() {
            // Shared between the two callbacks below. It starts as "" so the first page load
            // matches neither outcome.
            String result = "";

            @Override
            public void onPageFinished(WebView view, String url) {
                if (result != null && result.equalsIgnoreCase("SUCCESS") && url.contains("ThankYou.aspx")) {
                    MobileArts_PreferenceData.setBooleanPref("purchaseStatus", MobileArts_BillingActivity.this, true);
                    MobileArts_BillingActivity.this.backMainActivity();
                } else if (result != null && result.equalsIgnoreCase("failed")) {
                    MobileArts_BillingActivity.this.backMainActivity();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logcat.e("url", url);
                Uri uri = Uri.parse(url);
                // getQueryParameter returns null when the URL has no result parameter, which is
                // why onPageFinished checks for null. Each navigation overwrites the previous
                // value.
                result = uri.getQueryParameter("result");
                // Returning the default lets the WebView load the URL itself; this override only
                // observes URLs.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });


        // Uses action=cg with an empty Pincode; the billing values are appended to the query
        // exactly as stored.
        String url = "http://billing.example/API/Auth/Payment/PaymentActions.aspx?" +
                "serviceid=" + mBillingInfo.getServiceId() +
                "&Pincode=" +
                "&PLMN=" + mBillingInfo.getPLMN() +
                "&Receiver=" + mBillingInfo.getBillingPhoneNumber() +
                "&langcode=" + mBillingInfo.getLanguage() +
                "&action=cg&deviceid=" + MobileArts_PhoneDetails.getDeviceId(this);
        url += "&mode=SDK";
        url += MobileArts_Utility.getAuthSDKVerParameters(this);
        Logcat.e("cd url", url);
        wv.loadUrl(url);

        // Non-cancelable, so the dialog only goes away when onPageFinished closes the whole
        // screen.
        alert.setCancelable(false);
        alert.setView(v);
        alert.show();

    }

    /**
     * Copies launch extras into the billing object. FromWhere defaults to "" so the many
     * getFromWhere().equals("InsideApp") checks receive a string, and PLMN falls back to the
     * device value. getReferrerNew runs last, so a stored Referer preference replaces one passed
     * in the intent.
     */
    public void readIntentExtraValues() {

        try {
            if (getIntent().hasExtra("FromWhere")) {
                mBillingInfo.setFromWhere(getIntent().getStringExtra("FromWhere"));
            } else {
                mBillingInfo.setFromWhere("");
            }
            if (getIntent().hasExtra("serviceid")) {
                mBillingInfo.setServiceId(getIntent().getStringExtra("serviceid"));
            }
            if (getIntent().hasExtra("Referer")) {
                mBillingInfo.setReferer(getIntent().getStringExtra("Referer"));
            }
            if (getIntent().hasExtra("PLMN")) {
                mBillingInfo.setPLMN(getIntent().getStringExtra("PLMN"));
            } else {
                mBillingInfo.setPLMN(MobileArts_PhoneDetails.getPLMN(this));
            }
            getReferrerNew();
        } catch (Exception ex) {
            Logcat.e("readIntentExtraValues", "Exception 2: " + ex.toString());
        }
    }

    private void sendToinstallApp() {
        backMainActivity();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://clicks.minimob.com/tracking/click?clickid=[[clickid]]&trafficsource=YOUR_TRAFFIC_SOURCE_ID&cid=[[cid]]&offerid=YOUR_OFFER_ID"));
        startActivity(browserIntent);
    }

    /**
     * The back key is consumed and does nothing, so the user can only leave through the back
     * image, the free link or a dialog button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logcat.e("", "Back");
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    void alert(String message) {

        android.support.v7.app.AlertDialog.Builder bld = new android.support.v7.app.AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Logcat.e(TAG, "Showing alert dialog: " + message);
        bld.create().show();

    }

    /**
     * Entry point for the network flow. A "smsBroadcast" extra means the screen was reopened with
     * a received pin, which is verified straight away when auto verification is on. Otherwise the
     * service id must be present and getSettingsInfo starts. Being offline shows a dialog that
     * closes the screen.
     */
    public void startPayment() {
        if (MobileArts_Utility.isOnline(this)) {

            if (this.getIntent().hasExtra("smsBroadcast")) {
                String pincode = this.getIntent().getStringExtra("smsBroadcast");
                // At this stage no pin-entry layout is set, so mEdittextPinCode is normally null
                // and the pin goes only to VerifyPinCode.
                if (mEdittextPinCode != null)
                    mEdittextPinCode.setText(pincode);
                try {
                    mBillingInfo = MobileArts_Billing.getInstance(this); // sms verification
                    if (mBillingInfo.isAutoPincodeVerification())
                        new VerifyPinCode().execute(mBillingInfo.getPLMN(), pincode);
                } catch (Exception ex) {
                    Logcat.e("error", ex.toString());
                    showAlertDialog(getString(R.string.error_in_connect_with_server), true);
                }
            } else if (mBillingInfo.getServiceId() != null) {
                try {
                    // An empty or null PLMN is normalised to "-1" before it is sent in the
                    // settings request.
                    if (mBillingInfo.getPLMN() == null || mBillingInfo.getPLMN().length() == 0) {
                        mBillingInfo.setPLMN("-1");
                    }
                    new getSettingsInfo().execute("");
                } catch (Exception ex) {
                    showAlertDialog(getString(R.string.error_in_connect_with_server), true);
                }
            } else {
                Logcat.e(TAG, "ServiceId not exist. Add ServiceId to manifest!");
                backMainActivity();
            }
        } else {
            showDailog(getString(R.string.api_didnot_respond_due_to_nointernet));
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void askForAPICallingPermission(String permissionName) {
        if (getApplicationContext().checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MobileArts_BillingActivity.this,
                    new String[]{permissionName},
                    106);
        } else {
            doBillingWithoutAskingPermission();
        }
    }

    /**
     * Requests one permission with request code 101, answered in onRequestPermissionsResult. When
     * the permission is already held, the billing step runs at once without a round trip.
     */
    @SuppressLint("NewApi")
    private void askforSmsPermission(String permmision) {
        if (getApplicationContext().checkSelfPermission(permmision) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MobileArts_BillingActivity.this,
                    new String[]{permmision},
                    101);
        } else {
            doBillingWithoutAskingPermission();
        }
    }

    @SuppressLint("NewApi")
    private void askForSmsSendingPermission() {
        // Both permissions are requested together with code 105 every time, whether or not they
        // are already granted. onRequestPermissionsResult reads their results by position,
        // READ_PHONE_STATE first and SEND_SMS second.
        String[] Permission = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS};
        ActivityCompat.requestPermissions(MobileArts_BillingActivity.this,
                Permission,
                105);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 101 comes from askforSmsPermission. A refusal in DCB mode still continues,
            // because that permission is only asked for automatic pin detection and the pin can be
            // typed by hand. In other modes a dialog offers to ask again or to leave.
            case 101: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doBillingWithoutAskingPermission();
                } else {
                    if (mBillingInfo.getMode().equalsIgnoreCase("DCB")) {
                        doBillingWithoutAskingPermission();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        builder.setMessage(R.string.not_permission_given_msg)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        askforSmsPermission(Manifest.permission.SEND_SMS);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        backMainActivity();

                                    }
                                });
                        builder.create();
                        builder.show();
                    }
                }
                return;
            }
            // Code 105 comes from askForSmsSendingPermission and needs both entries granted.
            // Otherwise the same ask-again-or-leave dialog is shown, and its OK requests both
            // permissions again.
            case 105: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    doBillingWithoutAskingPermission();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.not_permission_given_msg)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    askForSmsSendingPermission();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    backMainActivity();

                                }
                            });
                    builder.create();
                    builder.show();
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Message dialog whose only button closes the screen; startPayment uses it when the device is
     * offline.
     */
    public void showDailog(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Message
        alertDialog.setMessage(msg);
        alertDialog.setNeutralButton("ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                backMainActivity();

            }
        });

        // Showing Alert Message
        alertDialog.create().show();
    }


    public static MobileArts_BillingActivity getInstance() {
        return billingActivity;
    }

    /**
     * Reads the Referer saved in preferences. When one exists it replaces the value from the
     * intent; when none exists the intent value stays.
     */
    public void getReferrerNew() {
        String initialReferer = MobileArts_PreferenceData.getStringPref("Referer", this);
        if (initialReferer != null) {
            mBillingInfo.setReferer(initialReferer);
        }
    }


    /**
     * Decides what to show once settings are loaded. Only launches marked "InsideApp", or a
     * startup mode of "billing", go on. DCB mode then opens the phone-number form through
     * directBillingProcess. InsideApp launches in other modes get the unsupported-country dialog,
     * and everything else closes the screen.
     */
    public void billingProcess() {
        if (mBillingInfo != null) {
            mMOMessage = mBillingInfo.getSMSPrefix();
            Logcat.e("billingProcess", "getStartupMode: " + mBillingInfo.getStartupMode());
            if (mBillingInfo.getFromWhere().equals("InsideApp") || mBillingInfo.getStartupMode().equalsIgnoreCase("billing")) {
                if (mBillingInfo.getMode().equalsIgnoreCase("DCB")) {
                    Logcat.e("Billing", "Direct Billing");
                    directBillingProcess("");
                } else if (mBillingInfo.getFromWhere().equals("InsideApp")) {
                    showAlertDialog(getString(R.string.count_are_not_supported), true);
                } else {
                    backMainActivity();
                }
            } else {
                backMainActivity();
            }
        } else {
            Logcat.e("billingProcess", "mBillingInfo null");
            if (mBillingInfo.getFromWhere().equals("InsideApp")) {
                showAlertDialog(getString(R.string.count_are_not_supported), true);
            } else {
                backMainActivity();
            }
        }

    }

    /**
     * The single exit of the screen. It always sets RESULT_OK and carries
     * MobileArts_Billing.getBillingStatus as a string in the "result" extra, so callers must read
     * that extra, not the result code, to learn whether billing succeeded.
     */
    public void backMainActivity() {
        try {
            Logcat.e("backMainActivity", "backMainActivity");
            if (MobileArts_PreferenceData.getBooleanPref("purchaseStatus", this)) {
            }
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", "" + MobileArts_Billing.getBillingStatus(this));
            setResult(Activity.RESULT_OK, returnIntent);
            finish();

        } catch (Exception ex) {
            Logcat.e("startHomeActivity error", "" + ex.toString());
        }
    }

    /**
     * Switches to the phone-number layout and re-binds its views, because setContentView replaces
     * every view held in the fields. Theme colours go through Color.parseColor, which throws on a
     * malformed string. Any such error lands in the catch, which shows an error dialog for
     * InsideApp launches and otherwise closes the screen.
     */
    private void setDirectBillingUI(String phoneNumber) {
        try {
            setContentView(R.layout.activity_directbilling_new_design);

            mEdittextPhoneNo = findViewById(R.id.edittext_phoneNo);
            mEditTextCountryCode = findViewById(R.id.edittext_contry_code);
            mLayoutPhoneNumber = findViewById(R.id.layout_phone_number);
            mTextViewWelcomePhone = findViewById(R.id.txt_welcomePhone);
            mPhoneNumLayout = findViewById(R.id.linerPhoneNo);
            mEdittextPhoneNo.setTypeface(Typeface.create(mBillingInfo.getThemeTextboxFontFamily(), Typeface.NORMAL));
            mEdittextPhoneNo.setTextColor(Color.parseColor(mBillingInfo.getThemeTextboxFontColor()));

            mEditTextCountryCode.setTypeface(Typeface.create(mBillingInfo.getThemeTextboxFontFamily(), Typeface.NORMAL));
            mEditTextCountryCode.setTextColor(Color.parseColor(mBillingInfo.getThemeTextboxFontColor()));
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEdittextPhoneNo, InputMethodManager.SHOW_IMPLICIT);
            mEdittextPhoneNo.requestFocus();

            if (country_code_from_api.length() > 0) {
                mEditTextCountryCode.setText(country_code_from_api);
                mEdittextPhoneNo.setSelection(mEdittextPhoneNo.getText().length());
            }

            // A non-empty phoneNumber argument pre-fills the box; the ask-again link passes "" so
            // the box starts empty.
            if (!phoneNumber.equals("")) {
                mEdittextPhoneNo.setText(phoneNumber);
            }

            // Builds the rest of the form, including both disclaimers, the free link and the OK
            // button theme.
            setNewDesignSendUIView();

            Logcat.e("country code", "code ->" + mBillingInfo.getCountryCode());
            // The flag drawable is looked up by name at run time. An unknown name gives resource
            // id 0, which leaves the box without a flag.
            String pngName = MobileArts_Utility.getFlagResourceName(MobileArts_BillingActivity.this, mBillingInfo.getCountryCode());
            int imgResource = getResources().getIdentifier("drawable/" + pngName, null, getPackageName());
            mEditTextCountryCode.setCompoundDrawablesWithIntrinsicBounds(imgResource, 0, 0, 0);
            mEditTextCountryCode.setText("+" + MobileArts_Utility.getCountryCallingCode(MobileArts_BillingActivity.this, mBillingInfo.getCountryCode()) + "\u25BC");
            mEditTextCountryCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any open picker tagged "dialog" is removed before a new SelectCountry is
                    // shown, so only one picker exists at a time. The chosen country comes back
                    // through onCountrySelected.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    SelectCountry.newInstance(1).show(ft, "dialog");
                }
            });

        } catch (Exception ex) {
            Logcat.e("error", ex.toString());
            if (mBillingInfo.getFromWhere().equals("InsideApp")) {
                showAlertDialog(getString(R.string.error_in_connect_with_server), true);
            } else {
                backMainActivity();
            }
        }
    }

    /**
     * Shows the form and, when the device reports its own number, asks the server to correct it in
     * the background. A reply with Error 0 and a non-empty Number fills the box and saves it as
     * the BillingNumber preference. In one-click flow the input row is hidden and a welcome line
     * with the number is shown instead.
     */
    public void directBillingProcess(String phoneNumber) {
        setDirectBillingUI(phoneNumber);
        if (MobileArts_Utility.getPhoneNumber(this) != null) {
            new AsyncTask<String, Integer, JSONObject>() {
                @Override
                protected JSONObject doInBackground(String... strings) {
                    // Sends the raw device number with the PLMN, local IP, service id and device
                    // id; only Error and Number are read from the reply.
                    String url = "http://billing.example/API/Auth/Payment/CorrectMobileNumber.aspx?" +
                            "Mobile=" + strings[0] + "&plmn=" + mBillingInfo.getPLMN() +
                            "&ip=" + MobileArts_Utility.getLocalIpAddress() +
                            "&serviceid=" + mBillingInfo.getServiceId() +
                            "&deviceid=" + MobileArts_PhoneDetails.getDeviceId(MobileArts_BillingActivity.this);

                    url += MobileArts_Utility.getAuthSDKVerParameters(MobileArts_BillingActivity.this);

                    MobileArts_JSONParser jsonParser = new MobileArts_JSONParser();

                    return jsonParser.getJSONFromUrl(url);
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    if (result != null)
                        Logcat.e("result", result.toString());

                    try {
                        // A reply that fails these checks, or throws while being read, is ignored
                        // and leaves whatever the user typed.
                        if (result != null && result.has("Error") && result.getInt("Error") == 0
                                && result.has("Number") && result.getString("Number").length() > 0) {
                            Logcat.e("corrected number", result.getString("Number"));
                            mEdittextPhoneNo.setText(result.getString("Number"));
                            MobileArts_PreferenceData.setStringPref("BillingNumber", MobileArts_BillingActivity.this,
                                    mEdittextPhoneNo.getText().toString().trim());
                            if (mBillingInfo.isONECLICKFLOW()) {
                                mTextViewWelcomePhone.setText("Welcome " + result.getString("Number"));
                                mTextViewWelcomePhone.setVisibility(View.VISIBLE);
                                mLayoutPhoneNumber.setVisibility(View.GONE);
                                mPhoneNumLayout.setBackgroundColor(Color.WHITE);
                            } else {

                                mTextViewWelcomePhone.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {}

                    super.onPostExecute(result);
                }
            }.execute(MobileArts_Utility.getPhoneNumber(this));
        }
    }


    /**
     * Themes and wires the phone-number form. getThemeFreeLinkLocation 0 puts the free link inside
     * the charging-disclaimer block, and any other value uses the separate free-link block. Each
     * block has its own WebView and TextView, so the fields point at whichever pair is visible.
     * Any failure is only logged, which can leave the form partly themed.
     */
    public void setNewDesignSendUIView() {

        try {

            LinearLayout LinearLayoutChargingdisclaimer = findViewById(R.id.layout_chargingdisclaimer);
            LinearLayout LinearLayoutFreelink = findViewById(R.id.layout_freelink);

            if (mBillingInfo.getThemeFreeLinkLocation() == 0) {
                LinearLayoutChargingdisclaimer.setVisibility(View.VISIBLE);
                LinearLayoutFreelink.setVisibility(View.GONE);

                mWebViewChargingDisclaimer = findViewById(R.id.webview_chargingdisclaimer);
                mTextViewFreeLink = findViewById(R.id.textview_link);

            } else {

                LinearLayoutChargingdisclaimer.setVisibility(View.GONE);
                LinearLayoutFreelink.setVisibility(View.VISIBLE);

                mWebViewChargingDisclaimer = findViewById(R.id.webview_chargingdisclaimer_freelink);
                mTextViewFreeLink = findViewById(R.id.textview_link_freelink);
            }
            mWebViewDisclaimer = findViewById(R.id.webview_disclaimer);
            mLayoutPanel = findViewById(R.id.layout_panel);
            mLayoutPanel.setBackgroundColor(Color.parseColor(mBillingInfo.getThemePanelBGColor()));
            mTextViewTop = findViewById(R.id.textview_top);
            mImageBack = findViewById(R.id.imageview_back);
            mLayoutOk = findViewById(R.id.layout_button_ok);
            mTextViewOk = findViewById(R.id.text_ok);
            mImageViewIcons = findViewById(R.id.imageview_icons);
            mImageViewTick = findViewById(R.id.image_tick);
            mScrollView = findViewById(R.id.scrollview);
            mProgressBar = findViewById(R.id.progressBar);
            mProgressBar.setVisibility(View.GONE);

            mWebViewChargingDisclaimer.setBackgroundColor(Color.parseColor(mBillingInfo.getThemePanelBGColor()));
            mWebViewDisclaimer.setBackgroundColor(Color.parseColor(mBillingInfo.getThemePanelBGColor()));
            mTextViewFreeLink.setTextColor(Color.parseColor(mBillingInfo.getThemeFreeLinkFontColor()));
            Logcat.e("freelinktext", mBillingInfo.getThemeFreeLinkText());
            mTextViewFreeLink.setText(mBillingInfo.getThemeFreeLinkText());
            mTextViewFreeLink.setTypeface(Typeface.create(mBillingInfo.getThemeFreeLinkFontFamily(), Typeface.NORMAL));

            mWebViewDisclaimer.getSettings().setJavaScriptEnabled(true);

            // Both disclaimers come from the same viewer URL and differ only in the type
            // parameter, disclaimer or chargingdisclaimer. setNewDesignUIView uses vcodedisclaimer
            // for the pin screen.
            String url = "http://billing.example/API/Payment/DisclaimersViewer.aspx?" +
                    "country=" + mBillingInfo.getCountryCode() +
                    "&langcode=" + mBillingInfo.getLanguage() +
                    "&serviceid=" + mBillingInfo.getServiceId() +
                    "&plmn=" + mBillingInfo.getPLMN() + "&type=disclaimer" +
                    "&sdkversion=" + MobileArts_Constants.SDK_VERSION;
            mWebViewDisclaimer.loadUrl(url);
            Logcat.e("disclaimer url", url);

            mWebViewChargingDisclaimer.getSettings().setJavaScriptEnabled(true);

            url = "http://billing.example/API/Payment/DisclaimersViewer.aspx?" +
                    "country=" + mBillingInfo.getCountryCode() +
                    "&langcode=" + mBillingInfo.getLanguage() +
                    "&serviceid=" + mBillingInfo.getServiceId() +
                    "&plmn=" + mBillingInfo.getPLMN() + "&type=chargingdisclaimer" +
                    "&sdkversion=" + MobileArts_Constants.SDK_VERSION;
            mWebViewChargingDisclaimer.loadUrl(url);
            Logcat.e("charging disclaimer url", url);

            // The centre image is loaded with Picasso only when a URL is configured.
            if (!mBillingInfo.getThemeCenterImage().equals("")) {
                Picasso.with(MobileArts_BillingActivity.this).load(mBillingInfo.getThemeCenterImage()).into(mImageViewIcons);
            }

            mTextViewTop.setTextColor(Color.parseColor(mBillingInfo.getThemeButtonBGColor()));
            mLayoutOk.setBackgroundColor(Color.parseColor(mBillingInfo.getThemeButtonBGColor()));
            mTextViewOk.setTextColor(Color.parseColor(mBillingInfo.getThemeButtonFontColor()));
            mTextViewOk.setTypeface(Typeface.create(mBillingInfo.getThemeButtonFontFamily(), Typeface.NORMAL));

            // Button type 0 shows only text and hides the tick, 1 shows only the icon, and 2 shows
            // text together with the icon. Other values leave the layout defaults.
            if (mBillingInfo.getThemeButtonType() == 0) {
                mTextViewOk.setText(mBillingInfo.getThemeButtonText());
                mImageViewTick.setVisibility(View.INVISIBLE);
            } else if (mBillingInfo.getThemeButtonType() == 1) {
                setbuttonTick();
            } else if (mBillingInfo.getThemeButtonType() == 2) {
                mTextViewOk.setText(mBillingInfo.getThemeButtonText());
                setbuttonTick();
            }
            mScrollView.setBackgroundColor(Color.parseColor(mBillingInfo.getThemeBGColor()));

            // The free link and the back image both report the limited version and close the
            // screen; neither marks a purchase.
            mTextViewFreeLink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BroadcastEvents.sendLimitedVersion(MobileArts_BillingActivity.this);
                    backMainActivity();
                }
            });

            if (mBillingInfo.isShowFreeLink()) {
                Logcat.e("isShowFreeLink", "VISIBLE");
                mTextViewFreeLink.setVisibility(View.VISIBLE);
            } else {
                Logcat.e("isShowFreeLink", "INVISIBLE");
                mTextViewFreeLink.setVisibility(View.INVISIBLE);
            }
            // Tints the button with the accent colour while it is pressed and clears the tint on
            // release. Returning false lets the click still reach the button.
            mLayoutOk.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.getBackground().setColorFilter(fetchAccentColor(), PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                            break;
                    }
                    return false;
                }
            });
            mImageBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    BroadcastEvents.sendLimitedVersion(MobileArts_BillingActivity.this);
                    backMainActivity();
                }
            });

        } catch (Exception ex) {
            Logcat.e("setUIView", "" + ex.toString());
        }
    }


    /**
     * Reads colorAccent from the current theme. A missing attribute gives getColor's default 0, a
     * fully transparent tint, and an exception falls back to the fixed ARGB literal below.
     */
    private int fetchAccentColor() {
        int color;

        try {
            TypedValue typedValue = new TypedValue();

            TypedArray a = obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
            color = a.getColor(0, 0);

            a.recycle();
        } catch (Exception e) {
            color = 0xE0F47521;
        }
        return color;
    }

    /**
     * Loads the configured icon into the tick view, showing the bundled right_white drawable while
     * loading and on error. Type 2 pins the icon to the right so it sits beside the text;
     * otherwise it is centred.
     */
    private void setbuttonTick() {

        try {
            mImageViewTick.setVisibility(View.VISIBLE);
            Picasso.with(MobileArts_BillingActivity.this)
                    .load(mBillingInfo.getThemeButtonIconURL())
                    .placeholder(R.drawable.right_white)
                    .error(R.drawable.right_white)
                    .into(mImageViewTick);

            if (mBillingInfo.getThemeButtonType() == 2) {
                RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) mImageViewTick.getLayoutParams();
                parms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mImageViewTick.setLayoutParams(parms);
            } else {
                RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) mImageViewTick.getLayoutParams();
                parms.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mImageViewTick.setLayoutParams(parms);
            }
        } catch (Exception ex) {
            Logcat.e("setbuttonTick", "Exception: " + ex.toString());
        }

    }

    /**
     * Handler for the OK button of the phone-number form. A valid number is sent to getPaymentInfo
     * and the button is disabled so a second tap cannot start a parallel request. Error paths in
     * the tasks and onResume enable it again.
     */
    public void onButtonOkClick(View view) {
        try {
            mProgressBar.setVisibility(View.VISIBLE);
            if (isPhoneNumberNotNull()) {
                String MSISDN = mEdittextPhoneNo.getText().toString().trim();
                new getPaymentInfo().execute(MSISDN);
                mLayoutOk.setEnabled(false);

            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            mProgressBar.setVisibility(View.INVISIBLE);
            Logcat.e("onButtonOkClick ", "Exception: " + ex.toString());
            if (mBillingInfo.getFromWhere().equals("InsideApp")) {
                showAlertDialog(getString(R.string.error_in_connect_with_server), true);
            } else {
                backMainActivity();
            }
        }
    }

    /**
     * Starts MO billing. When the opt-in setting lists several codes separated by ';', the first
     * one is tried in round 0, and SMSReceiver or sendSMS move through the list on failure. A
     * single code is sent directly, and a null setting sends nothing.
     */
    public void moBillingSendSMS() {
        try {
            Logcat.e("moBillingSendSMS", "getPINCODE_SenderID: " + mBillingInfo.getPINCODE_SenderID());
            Logcat.e("moBillingSendSMS", "getSMS_OptIn_Short_code: " + mBillingInfo.getSMS_OptIn_Short_code());
            mMOMessage = mBillingInfo.getSMSPrefix();
            Logcat.e("moBillingSendSMS", "mMOMessage: " + mMOMessage);

            if (mBillingInfo.getSMS_OptIn_Short_code() != null) {
                mSlotId = 0;
                if (mBillingInfo.getSMS_OptIn_Short_code().contains(";")){
                    Logcat.e("moBillingSendSMS", "contains ; ");
                    mBillingSMSNumber=mBillingInfo.getSMS_OptIn_Short_code().split(";",-1);
                    if (mBillingSMSNumber.length > 0) {
                        mSMSNumberCounter=0;
                        sendSMS(mBillingSMSNumber[mSMSNumberCounter], mMOMessage, this, mSlotId);
                    }
                }else {
                    sendSMS(mBillingInfo.getSMS_OptIn_Short_code(), mMOMessage, this, mSlotId);
                }
            }
        } catch (Exception e) {
            if (mBillingInfo.getFromWhere().equals("InsideApp")) {
                showAlertDialog(getString(R.string.error_in_connect_with_server), true);
            } else {
                backMainActivity();
            }
            Logcat.e("moBillingSendSMS", "Exception: " + e.toString());
        }
    }

    /**
     * Runtime permissions are only asked for when both the app's target SDK and the device are at
     * API level M or higher; otherwise doBillingWithoutAskingPermission runs directly. The
     * progress bar is hidden before a prompt because the answer comes back later through
     * onRequestPermissionsResult.
     */
    private void executeBilling() {
        if (mBillingInfo != null) {
            if (MobileArts_Utility.getTargetVersion(MobileArts_BillingActivity.this) >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mBillingInfo.getMode().equalsIgnoreCase("DCB") && mBillingInfo.isAutoPincodeDetection()) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    askforSmsPermission(Manifest.permission.READ_SMS);
                } else if (mBillingInfo.getMode().equalsIgnoreCase("MTBilling")) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    askForSmsSendingPermission();
                } else if (mBillingInfo.getMode().equalsIgnoreCase("MO")) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    askForSmsSendingPermission();
                } else {
                    backMainActivity();
                }
            } else {

                doBillingWithoutAskingPermission();
            }
        } else {
            backMainActivity();
        }
    }

    /**
     * Runs the billing step for the current mode once permissions are settled. DCB asks the server
     * to send a pin, and MTBilling sends one SMS with the prefix to the opt-in code in round 0. MO
     * walks the code list through moBillingSendSMS, and unknown modes close the screen. Mode names
     * compare case-insensitively here.
     */
    private void doBillingWithoutAskingPermission() {
        Logcat.e("executeBilling", "getMode: " + mBillingInfo.getMode());
        if (mBillingInfo.getMode().equalsIgnoreCase("DCB")) {
            directBillingForSendPincode();
        } else if (mBillingInfo.getMode().equalsIgnoreCase("MTBilling")) {
            sendSMS(mBillingInfo.getSMS_OptIn_Short_code(), mBillingInfo.getSMSPrefix(), this, 0);
        } else if (mBillingInfo.getMode().equalsIgnoreCase("MO")) {
            moBillingSendSMS();
        } else {
            backMainActivity();
        }
    }

    /**
     * Requires a connection and a valid number in the form. The PLMN, sender id, billing phone
     * number, device id and country go to SendPinCodeAPI as positional parameters.
     */
    public void directBillingForSendPincode() {
        if (MobileArts_Utility.isOnline(this)) {
            if (isPhoneNumberNotNull()) {
                new SendPinCodeAPI().execute(mBillingInfo.getPLMN(), mBillingInfo.getPINCODE_SenderID(), mBillingInfo.getBillingPhoneNumber(), MobileArts_PhoneDetails.getDeviceId(MobileArts_BillingActivity.this), mBillingInfo.getCountryCode());
            }
        } else {
            if (mBillingInfo.getFromWhere().equals("InsideApp")) {
                showAlertDialog(getString(R.string.api_didnot_respond_due_to_nointernet), true);
            } else {
                backMainActivity();
            }
        }
    }

    /**
     * Returns true only for a number of 7 to 20 ASCII digits. The trimmed text must be non-empty,
     * but the regex runs on the untrimmed text. So "0501234567" passes, "+971501234567" fails on
     * the plus sign, and " 0501234567" fails on its leading space. An exception, for example
     * before the form is bound, yields false without a message.
     */
    public boolean isPhoneNumberNotNull() {
        boolean isPhoneNo = false;
        try {
            if (mEdittextPhoneNo.getText().toString().trim().length() == 0) {
                Toast.makeText(this, getString(R.string.please_enter_phoneno), Toast.LENGTH_LONG).show();
            } else {
                Logcat.e("isPhoneNumberNotNull", "country_ISO_from_api: " + country_ISO_from_api);
                Logcat.e("isPhoneNumberNotNull", "length: " + mEdittextPhoneNo.getText().toString().trim().length());
                if (mEdittextPhoneNo.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, getString(R.string.please_enter_phoneno), Toast.LENGTH_LONG).show();
                } else {
                    String phoneno = mEdittextPhoneNo.getText().toString();
                    if (!phoneno.matches("^[0-9]{7,20}$")) {
                        Toast.makeText(this, getString(R.string.invalid_phone), Toast.LENGTH_LONG).show();
                    } else {
                        isPhoneNo = true;
                    }
                }
            }
        } catch (Exception e) {

        }
        return isPhoneNo;
    }

    /**
     * Replaces the phone-number layout with the pin-entry layout. After this, the phone-number
     * view fields refer to views that are no longer on screen.
     */
    public void setSMSVerificationView() {
        try {

            setContentView(R.layout.activity_sms_verification_new_design);
            setNewDesignUIView();

        } catch (Exception ex) {
            Logcat.e(TAG, "setsms verification view " + ex.toString());
            if (mBillingInfo.getFromWhere().equals("InsideApp")) {
                showAlertDialog(getString(R.string.error_in_connect_with_server), true);
            } else {
                backMainActivity();
            }
        }
    }

    /**
     * Binds and themes the pin-entry layout. OK sends a non-empty pin to onManualVerifyClick. The
     * ask-again link clears isWaitingForPincode and rebuilds the phone-number form with an empty
     * box. The back image rebuilds that form with the earlier number, read from mEdittextPhoneNo,
     * which still holds the detached view from the previous layout and so keeps its text.
     */
    public void setNewDesignUIView() {
        mScrollView = findViewById(R.id.scrollview);
        mScrollView.setBackgroundColor(Color.parseColor(mBillingInfo.getThemeBGColor()));
        mEdittextPinCode = findViewById(R.id.edittext_pincode);
        mEditTextCountryCode.requestFocus();
        mTextViewTop = findViewById(R.id.textview_top);
        mTextViewAksCodeAgain = findViewById(R.id.textviewAskAgain);
        mLayoutPanel = findViewById(R.id.layout_panel);
        mLayoutPanel.setBackgroundColor(Color.parseColor(mBillingInfo.getThemePanelBGColor()));
        mImageBack = findViewById(R.id.imageview_back);
        mLayoutOk = findViewById(R.id.layout_button_ok);
        mTextViewOk = findViewById(R.id.text_ok);
        mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.INVISIBLE);
        mLayoutOk.setBackgroundColor(Color.parseColor(mBillingInfo.getThemeButtonBGColor()));
        mTextViewTop.setTextColor(Color.parseColor(mBillingInfo.getThemeButtonBGColor()));
        mTextViewAksCodeAgain.setTextColor(Color.parseColor(mBillingInfo.getThemeButtonBGColor()));
        mTextViewOk.setTextColor(Color.parseColor(mBillingInfo.getThemeButtonFontColor()));
        mTextViewOk.setTypeface(Typeface.create(mBillingInfo.getThemeButtonFontFamily(), Typeface.NORMAL));
        mWebViewVcodeDisclaimer = findViewById(R.id.vcode_disclaimer);
        mWebViewVcodeDisclaimer.getSettings().setJavaScriptEnabled(true);

        mWebViewVcodeDisclaimer.setBackgroundColor(Color.parseColor(mBillingInfo.getThemePanelBGColor()));

        String url = "http://billing.example/API/Payment/DisclaimersViewer.aspx?" +
                "country=" + mBillingInfo.getCountryCode() +
                "&langcode=" + mBillingInfo.getLanguage() +
                "&serviceid=" + mBillingInfo.getServiceId() +
                "&plmn=" + mBillingInfo.getPLMN() + "&type=vcodedisclaimer" +
                "&sdkversion=" + MobileArts_Constants.SDK_VERSION;
        Logcat.e("vcode disclaimer url", url);
        mWebViewVcodeDisclaimer.loadUrl(url);
        mLayoutOk.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getBackground().setColorFilter(fetchAccentColor(), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                return false;
            }
        });
        mLayoutOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEdittextPinCode.getText().toString().trim().length() > 0) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    // The label is blanked so the progress bar shows alone; VerifyPinCode restores
                    // the label when it finishes.
                    mTextViewOk.setText("");
                    onManualVerifyClick(mEdittextPinCode.getText().toString());
                } else {
                    Toast.makeText(MobileArts_BillingActivity.this, getString(R.string.enter_code), Toast.LENGTH_LONG).show();
                }
            }
        });
        mTextViewAksCodeAgain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MobileArts_PreferenceData.setBooleanPref("isWaitingForPincode", MobileArts_BillingActivity.this, false);
                setDirectBillingUI("");
                if (mLayoutOk != null)
                    mLayoutOk.setEnabled(true);
            }
        });
        mImageBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                directBillingProcess(mEdittextPhoneNo.getText().toString());
            }
        });
    }

    public void setButtonUI(Button object) {
        object.setBackgroundColor(Color.parseColor(mBillingInfo.getThemeButtonBGColor()));
        object.setTextColor(Color.parseColor(mBillingInfo.getThemeButtonFontColor()));
        object.setTypeface(Typeface.create(mBillingInfo.getThemeButtonFontFamily(), Typeface.NORMAL));
    }

    /**
     * Shows the pin in the box and sends it for verification with the current PLMN. Being offline,
     * or failing to start the task, shows a closing dialog for InsideApp launches and otherwise
     * closes the screen.
     */
    private void onManualVerifyClick(String code) {
        mEdittextPinCode.setText(code);
        if (MobileArts_Utility.isOnline(this)) {
            try {
                new VerifyPinCode().execute(mBillingInfo.getPLMN(), code);
            } catch (Exception ex) {
                if (mBillingInfo.getFromWhere().equals("InsideApp")) {
                    showAlertDialog(getString(R.string.error_in_connect_with_server), true);
                } else {
                    backMainActivity();
                }
            }
        } else {
            if (mBillingInfo.getFromWhere().equals("InsideApp")) {
                showAlertDialog(getString(R.string.api_didnot_respond_due_to_nointernet), true);
            } else {
                backMainActivity();
            }
        }
    }

    /**
     * Callback from the SMS verification dialog with a detected pin. The billing object is
     * re-read, and the pin is shown if the pin screen exists. Verification starts only when auto
     * verification is enabled; otherwise the user still has to press OK.
     */
    @Override
    public void onSmsDialogVerify(String pincode) {
        mBillingInfo = MobileArts_Billing.getInstance(this);
        if (mEdittextPinCode != null)
            mEdittextPinCode.setText(pincode);
        if (MobileArts_Utility.isOnline(this)) {
            try {
                if (mBillingInfo.isAutoPincodeVerification()) {
                    new VerifyPinCode().execute(mBillingInfo.getPLMN(), pincode);
                }
            } catch (Exception ex) {
                if (mBillingInfo.getFromWhere().equals("InsideApp")) {
                    showAlertDialog(getString(R.string.error_in_connect_with_server), true);
                } else {
                    backMainActivity();
                }
            }
        } else {
            if (mBillingInfo.getFromWhere().equals("InsideApp")) {
                showAlertDialog(getString(R.string.api_didnot_respond_due_to_nointernet), true);
            } else {
                backMainActivity();
            }
        }
    }

    /**
     * Copies the server's Result text and Error code into the billing object for callers to read
     * next. A missing Result becomes the invalid_result string, and a missing Error becomes 0,
     * which callers treat as success. A null json leaves both values from the previous call in
     * place.
     */
    public void readJSONObject(JSONObject json, Context context) {
        String jsonMSG;
        try {
            if (json != null) {
                if (json.has("Result")) {
                    jsonMSG = json.getString("Result");
                    mBillingInfo.setJsonMessage(jsonMSG);
                } else {
                    mBillingInfo.setJsonMessage(context.getString(R.string.invalid_result));
                }
                if (json.has("Error")) {
                    mBillingInfo.setErrorCode(json.getInt("Error"));
                } else {
                    mBillingInfo.setErrorCode(0);
                }
            }
        } catch (Exception ex) {
            mBillingInfo.setJsonMessage(context.getString(R.string.unable_to_read_json));
        }
    }

    /**
     * Sends one billing SMS and lets SMSReceiver handle the outcome. The PendingIntent always uses
     * request code 0 with FLAG_UPDATE_CURRENT, so every send shares the same SENT broadcast, and
     * no delivery report is requested. The target is first reduced to its digits; a target with no
     * digits counts as a failed send and moves on at once.
     */
    public void sendSMS(String phoneNumber, String message, Context context, int slotId) {
        this.phoneNumber = phoneNumber;
        try {
            // The progress bar and label may not exist yet in the current layout; failures here
            // are ignored so sending still goes ahead.
            mProgressBar.setVisibility(View.VISIBLE);
            mTextViewOk.setText("");
        } catch (Exception e) {

        }

        Logcat.e("sendSMS", "sendSMS phoneNumber: " + phoneNumber);
        Logcat.e("sendSMS", "sendSMS message: " + message);
        Intent sentIntent = new Intent(SENT);
        /*Create Pending Intents*/
        PendingIntent sentPI = PendingIntent.getBroadcast(
                context, 0, sentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        SmsManager smsManager = SmsManager.getDefault();

        String phoneNo = MobileArts_Utility.getNumbericFromString(phoneNumber);
        if (phoneNo.length() > 0) {

            try {
                smsManager.sendTextMessage(phoneNo, null, message, sentPI, null);
            } catch (Exception ex) {

                // If sending throws, the failure handling runs first. The send is retried once
                // only if that handling itself throws.
                try {
                    Logcat.e("Error", ex.toString());
                    failedSendigSMS();
                } catch (Exception e) {
                    Logcat.e("Error", e.toString());
                    try {
                        smsManager.sendTextMessage(phoneNo, null, message, sentPI, null);
                    } catch (Exception ee) {
                        Logcat.e("Error", ee.toString());
                        failedSendigSMS();
                    }
                }
            }
        } else {
            // Worked example with codes "123;;456": when an attempt reaches the empty middle
            // entry, it strips to nothing, so the counter moves from 1 to 2 and "456" is tried.
            // After the last entry, the counter returns to 0 and round 1 starts again with "123".
            // Running out in round 1 calls failedSendigSMS.
            if(mBillingInfo.getMode().equals("MO") && mBillingInfo.getSMS_OptIn_Short_code().contains(";")){
                mSMSNumberCounter ++;
                Logcat.e("sendTextMessage failed", "mSMSNumberCounter: " + mSMSNumberCounter);
                Logcat.e("sendTextMessage failed", "mBillingSMSNumber.length: " + mBillingSMSNumber.length);
                if (mBillingSMSNumber.length > mSMSNumberCounter) {
                    sendSMS(mBillingSMSNumber[mSMSNumberCounter], mMOMessage, this, mSlotId);
                } else {
                    if (mSlotId == 0) {
                        mSMSNumberCounter = 0;
                        mSlotId = 1;
                        sendSMS(mBillingSMSNumber[mSMSNumberCounter], mMOMessage, this, mSlotId);
                    } else {
                        failedSendigSMS();
                    }
                }
            } else {
                // Single-code modes, MTBilling included, get one more attempt with the same code
                // in round 1 and then fail.
                if (mSlotId == 0) {
                    mSMSNumberCounter = 0;
                    mSlotId = 1;
                    sendSMS(mBillingInfo.getSMS_OptIn_Short_code(), mMOMessage, this, mSlotId);
                } else {
                    failedSendigSMS();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Must mirror the registration in onResume; send results that arrive while the screen is
        // paused are not seen.
        unregisterReceiver(smsReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {

        try {
            smsReceiver = new SMSReceiver();
            registerReceiver(smsReceiver, new IntentFilter(SENT));
        } catch (Exception ex) {
            Logcat.e("error", ex.toString());
        }

        // Re-enables the OK button that onButtonOkClick disables, for example after returning from
        // a permission prompt.
        if (mLayoutOk != null)
            mLayoutOk.setEnabled(true);

        super.onResume();
    }

    /**
     * Handles the SENT broadcast for the SMS started by sendSMS, using the result code that
     * SmsManager attached. Success marks the purchase only when the number just sent to matches
     * the expected billing number. The error codes share one pattern: MO mode reports the error
     * and tries the next code or round, while other modes report it and show a closing failure
     * dialog.
     */
    private class SMSReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logcat.e("registerReceiver", "on recieve");
            // Restores the button label cleared by sendSMS before any outcome is decided.
            mProgressBar.setVisibility(View.INVISIBLE);
            mTextViewOk.setText(mBillingInfo.getThemeButtonText());
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    try {
                        Logcat.e("registerReceiver", "RESULT_OK");
                        String billing_number = "";
                        // The expected number comes from the current list entry when the setting
                        // has several codes, otherwise from the single code.
                        if (mBillingInfo.getSMS_OptIn_Short_code().contains(";")){
                            billing_number = mBillingSMSNumber[mSMSNumberCounter];
                        }else {
                            billing_number = mBillingInfo.getSMS_OptIn_Short_code();}
                        Logcat.e("Phone number", "phone->" + phoneNumber);
                        Logcat.e("api number","api number->"+billing_number);

                        // PhoneNumberUtils.compare matches the two numbers loosely. When they
                        // differ, the success broadcast is ignored and the screen stays as it is.
                        if (PhoneNumberUtils.compare(phoneNumber, billing_number)) {

                            try {

                                // Stores the purchase and tells listeners which mode succeeded
                                // before the screen reacts.
                                MobileArts_PreferenceData.setPurchaseStatus("purchaseStatus", MobileArts_BillingActivity.this, true);
                                if (mBillingInfo.getMode().equals("MO")) {
                                    BroadcastEvents.sendMO(MobileArts_BillingActivity.this);
                                } else {
                                    BroadcastEvents.sendMT(MobileArts_BillingActivity.this);
                                }
                            } catch (Exception ex) {
                                Logcat.e("KEY_PURCHASE_STATUS", "Exception: " + ex.toString());
                            }

                            try {

                                // MO closes at once, while MT shows a thank-you dialog whose OK
                                // closes the screen.
                                if (mBillingInfo.getMode().equals("MO")) {
                                    backMainActivity();
                                } else {
                                    showAlertDialog(getResources().getString(R.string.thank_you_for_subscribing), true);
                                }
                            } catch (Exception ex) {
                                Logcat.e("mBillingInfo.getMode()", "Exception: " + ex.toString());
                            }
                        }
                    } catch (Exception ex) {
                        Logcat.e("registerReceiver", "Exception: " + ex.toString());
                        backMainActivity();
                    }

                    break;
                // In MO mode the error is reported, then the next code is tried, or round 1 starts
                // from the first code, exactly as sendSMS does for an empty code. A failure in
                // round 1 closes the screen. Other modes report the error and show the closing
                // failure dialog.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    try {
                        Logcat.e("registerReceiver", "RESULT_ERROR_GENERIC_FAILURE");
                        if (mBillingInfo.getMode().equals("MO")) {
                            BroadcastEvents.sendMO_ERROR(MobileArts_BillingActivity.this, "RESULT_ERROR_GENERIC_FAILURE");
                            if(mBillingInfo.getSMS_OptIn_Short_code().contains(";")) {
                                mSMSNumberCounter ++;
                                Logcat.e("RESULTGENERIC_FAILURE", "mSMSNumberCounter: " + mSMSNumberCounter);
                                Logcat.e("RESULTGENERIC_FAILURE ", "mBillingSMSNumber.length: " + mBillingSMSNumber.length);
                                if (mBillingSMSNumber.length > mSMSNumberCounter) {
                                    sendSMS(mBillingSMSNumber[mSMSNumberCounter], mMOMessage, MobileArts_BillingActivity.this, mSlotId);
                                } else {
                                    if (mSlotId == 0) {
                                        mSMSNumberCounter = 0;
                                        mSlotId = 1;
                                        sendSMS(mBillingSMSNumber[mSMSNumberCounter], mMOMessage, MobileArts_BillingActivity.this, mSlotId);
                                    } else {
                                        backMainActivity();
                                    }
                                }
                            } else {
                                if (mSlotId == 0) {
                                    mSMSNumberCounter = 0;
                                    mSlotId = 1;
                                    sendSMS(mBillingInfo.getSMS_OptIn_Short_code(), mMOMessage, MobileArts_BillingActivity.this, mSlotId);
                                } else {
                                    backMainActivity();
                                }
                            }

                        } else {
                            BroadcastEvents.sendMT_ERROR(MobileArts_BillingActivity.this, "RESULT_ERROR_GENERIC_FAILURE");
                            showAlertDialog(context.getResources().getString(R.string.failed_to_subscibe), true);
                        }
                    } catch (Exception ex) {
                        Logcat.e("RESULT_GENERIC_FAILURE", "Exception: " + ex.toString());
                        backMainActivity();
                    }
                    break;
                // Same handling as the generic failure case, with its own error name in the
                // broadcast.
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    try {
                        Logcat.e("registerReceiver", "RESULT_ERROR_RADIO_OFF");
                        if (mBillingInfo.getMode().equals("MO")) {
                            BroadcastEvents.sendMO_ERROR(MobileArts_BillingActivity.this, "RESULT_ERROR_RADIO_OFF");
                            if(mBillingInfo.getSMS_OptIn_Short_code().contains(";")) {
                                mSMSNumberCounter ++;
                                if (mBillingSMSNumber.length > mSMSNumberCounter) {
                                    sendSMS(mBillingSMSNumber[mSMSNumberCounter], mMOMessage, MobileArts_BillingActivity.this, mSlotId);
                                } else {
                                    if (mSlotId == 0) {
                                        mSMSNumberCounter = 0;
                                        mSlotId = 1;
                                        sendSMS(mBillingSMSNumber[mSMSNumberCounter], mMOMessage, MobileArts_BillingActivity.this, mSlotId);
                                    } else {
                                        backMainActivity();
                                    }
                                }
                            } else {
                                if (mSlotId == 0) {
                                    mSMSNumberCounter = 0;
                                    mSlotId = 1;
                                    sendSMS(mBillingInfo.getSMS_OptIn_Short_code(), mMOMessage, MobileArts_BillingActivity.this, mSlotId);
                                } else {
                                    backMainActivity();
                                }
                            }
                        } else {
                            BroadcastEvents.sendMT_ERROR(MobileArts_BillingActivity.this, "RESULT_ERROR_RADIO_OFF");
                            showAlertDialog(context.getResources().getString(R.string.failed_to_subscibe), true);
                        }
                    } catch (Exception ex) {
                        Logcat.e("RESULT_ERROR_RADIO_OFF", "Exception: " + ex.toString());
                        backMainActivity();
                    }

                    break;
                // Same handling as the generic failure case; here an exception closes the screen
                // without logging.
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    try {
                        Logcat.e("registerReceiver", "RESULT_ERROR_NULL_PDU");
                        if (mBillingInfo.getMode().equals("MO")) {
                            BroadcastEvents.sendMO_ERROR(MobileArts_BillingActivity.this, "RESULT_ERROR_NULL_PDU");
                            if(mBillingInfo.getSMS_OptIn_Short_code().contains(";")) {
                                mSMSNumberCounter ++;
                                if (mBillingSMSNumber.length > mSMSNumberCounter) {
                                    sendSMS(mBillingSMSNumber[mSMSNumberCounter], mMOMessage, MobileArts_BillingActivity.this, mSlotId);
                                } else {
                                    if (mSlotId == 0) {
                                        mSMSNumberCounter = 0;
                                        mSlotId = 1;
                                        sendSMS(mBillingSMSNumber[mSMSNumberCounter], mMOMessage, MobileArts_BillingActivity.this, mSlotId);
                                    } else {
                                        backMainActivity();
                                    }
                                }
                            } else {
                                if (mSlotId == 0) {
                                    mSMSNumberCounter = 0;
                                    mSlotId = 1;
                                    sendSMS(mBillingInfo.getSMS_OptIn_Short_code(), mMOMessage, MobileArts_BillingActivity.this, mSlotId);
                                } else {
                                    backMainActivity();
                                }
                            }

                        } else {
                            BroadcastEvents.sendMT_ERROR(MobileArts_BillingActivity.this, "RESULT_ERROR_NULL_PDU");
                            showAlertDialog(context.getResources().getString(R.string.failed_to_subscibe), true);
                        }
                    } catch (Exception ex) {
                        backMainActivity();
                    }
                    break;
                // Same handling as the generic failure case. Result codes not listed in this
                // switch are ignored.
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    try {
                        Logcat.e("registerReceiver", "RESULT_ERROR_NO_SERVICE");
                        if (mBillingInfo.getMode().equals("MO")) {
                            BroadcastEvents.sendMO_ERROR(MobileArts_BillingActivity.this, "RESULT_ERROR_NO_SERVICE");
                            if(mBillingInfo.getSMS_OptIn_Short_code().contains(";")) {
                                mSMSNumberCounter ++;
                                if (mBillingSMSNumber.length > mSMSNumberCounter) {
                                    sendSMS(mBillingSMSNumber[mSMSNumberCounter], mMOMessage, MobileArts_BillingActivity.this, mSlotId);
                                } else {
                                    if (mSlotId == 0) {
                                        mSMSNumberCounter = 0;
                                        mSlotId = 1;
                                        sendSMS(mBillingSMSNumber[mSMSNumberCounter], mMOMessage, MobileArts_BillingActivity.this, mSlotId);
                                    } else {
                                        backMainActivity();
                                    }
                                }
                            } else {
                                if (mSlotId == 0) {
                                    mSMSNumberCounter = 0;
                                    mSlotId = 1;
                                    sendSMS(mBillingInfo.getSMS_OptIn_Short_code(), mMOMessage, MobileArts_BillingActivity.this, mSlotId);
                                } else {
                                    backMainActivity();
                                }
                            }
                        } else {
                            BroadcastEvents.sendMT_ERROR(MobileArts_BillingActivity.this, "RESULT_ERROR_NO_SERVICE");
                            showAlertDialog(context.getResources().getString(R.string.failed_to_subscibe), true);
                        }
                    } catch (Exception ex) {
                        Logcat.e("RESULT_ERROR_NO_SERVICE", "Exception: " + ex.toString());
                        backMainActivity();
                    }
                    break;
            }

        }
    }

    /**
     * Ends an SMS attempt by restoring the button. An InsideApp launch then sees a closing failure
     * dialog; any other launch closes at once.
     */
    private void failedSendigSMS() {
        mProgressBar.setVisibility(View.INVISIBLE);
        mTextViewOk.setText(mBillingInfo.getThemeButtonText());
        if (mBillingInfo.getFromWhere().equals("InsideApp")) {
            showAlertDialog(getResources().getString(R.string.failed_to_subscibe), true);
        } else {
            backMainActivity();
        }
    }

    /**
     * Non-cancelable message dialog. shouldClose true makes its OK button close the screen, while
     * false keeps the user on the current form so server-reported errors can be corrected and
     * retried. Errors while building the dialog are only logged.
     */
    private void showAlertDialog(String msg, final boolean shouldClose) {
        try {
            android.app.AlertDialog.Builder bld;

            bld = new android.app.AlertDialog.Builder(this);

            bld.setMessage(msg);

            bld.setCancelable(false);
            bld.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (shouldClose) {
                        backMainActivity();
                    }
                }
            });

            bld.create().show();
        } catch (Exception ex) {
            Logcat.e("showAlertDialog", "Exception: " + ex.toString());
        }
    }


    /**
     * Sends the entered pin to the server with action vcode_charge and acts on the reply. It is
     * launched from onManualVerifyClick, onSmsDialogVerify and startPayment, with the PLMN and the
     * pin as parameters, in that order.
     */
    private class VerifyPinCode extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            try {
                // These views exist only in the pin-entry layout. When they are missing, the
                // exception is swallowed and the remaining setup lines in this block are skipped.
                mVerifyImg = findViewById(R.id.verify_img);
                mVerifyImg.setImageResource(R.drawable.ic_premium_enter_code);
                mTextViewTop.setText(R.string.verify);
                mProgressBar.setVisibility(View.VISIBLE);
                mTextViewOk.setText("");
                if (mWebViewVcodeDisclaimer != null)
                    mWebViewVcodeDisclaimer.setVisibility(View.INVISIBLE);
                if (mTextViewAksCodeAgain != null)
                    mTextViewAksCodeAgain.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {
                String reciever;
                reciever = mBillingInfo.getBillingPhoneNumber();

                MobileArts_JSONParser jsonParser = new MobileArts_JSONParser();
                String urlToCall = "http://billing.example/API/Auth/Payment/PaymentActions.aspx?" +
                        "country=" + mBillingInfo.getCountryCode() +
                        "&serviceid=" + mBillingInfo.getServiceId() +
                        "&plmn=" + params[0] +
                        "&pincode=" + params[1] +
                        "&langcode=" + mBillingInfo.getLanguage() +
                        "&action=vcode_charge" +
                        "&Receiver=" + reciever;
                urlToCall += "&mode=SDK";
                urlToCall += "&deviceid=" + MobileArts_PhoneDetails.getDeviceId(MobileArts_BillingActivity.this);
                urlToCall += MobileArts_Utility.getAuthSDKVerParameters(MobileArts_BillingActivity.this);

                // The stored referer is appended verbatim, with no separator added.
                if (mBillingInfo.getReferer() != null)
                    urlToCall += mBillingInfo.getReferer();
                // the pincode is masked so it does not end up in the log
                Logcat.e("Verify PincodeURL", "" + urlToCall.replace("&pincode=" + params[1], "&pincode=***"));
                result = jsonParser.getJSONFromUrl(urlToCall);
            } catch (Exception ex) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                mProgressBar.setVisibility(View.INVISIBLE);
                mTextViewOk.setText(getString(R.string.verify));
                Logcat.e("VerifyPinCode", "result: " + result);
                if (result != null) {
                    readJSONObject(result, MobileArts_BillingActivity.this);
                } else {
                    BroadcastEvents.sendVCODE_ERROR(MobileArts_BillingActivity.this, getString(R.string.error_in_connect_with_server));
                    if (mBillingInfo.getFromWhere().equals("InsideApp")) {
                        showAlertDialog(getString(R.string.error_in_connect_with_server), true);
                    } else {
                        backMainActivity();
                    }
                }
                // An empty server message is treated as a connection error: the waiting flag is
                // cleared and a closing dialog is shown.
                if (mBillingInfo.getJsonMessage().length() == 0) {
                    BroadcastEvents.sendVCODE_ERROR(MobileArts_BillingActivity.this, getString(R.string.error_in_connect_with_server));
                    MobileArts_PreferenceData.setBooleanPref("isWaitingForPincode", MobileArts_BillingActivity.this, false);
                    showAlertDialog(getString(R.string.error_in_connect_with_server), true);
                } else {
                    // The code treats Error 15 as an existing subscription, storing the purchase
                    // and closing the screen.
                    if (mBillingInfo.getErrorCode() == 15) {
                        MobileArts_PreferenceData.setBooleanPref("purchaseStatus", MobileArts_BillingActivity.this, true);
                        Toast.makeText(MobileArts_BillingActivity.this, getString(R.string.u_r_subscribed), Toast.LENGTH_LONG).show();
                        backMainActivity();
                    }

                    // Error 0 means the pin was accepted. A configured consent gateway is shown
                    // first, and only its page flow marks the purchase; otherwise the purchase is
                    // stored here and the screen closes.
                    if (mBillingInfo.getErrorCode() == 0) {
                        BroadcastEvents.sendVCODE(MobileArts_BillingActivity.this);
                        MobileArts_PreferenceData.setBooleanPref("isWaitingForPincode", MobileArts_BillingActivity.this, false);
                        if (mBillingInfo.getConsentGateway()) {
                            showWebView();
                        } else {
                            MobileArts_PreferenceData.setBooleanPref("purchaseStatus", MobileArts_BillingActivity.this, true);
                            backMainActivity();
                        }
                    } else {
                        // Any other error keeps the pin screen. The server message is broadcast
                        // and shown in a non-closing dialog, and the ask-again link becomes
                        // visible.
                        BroadcastEvents.sendVCODE_ERROR(MobileArts_BillingActivity.this, mBillingInfo.getJsonMessage());
                        MobileArts_PreferenceData.setBooleanPref("isWaitingForPincode", MobileArts_BillingActivity.this, false);
                        if (mTextViewAksCodeAgain != null)
                            mTextViewAksCodeAgain.setVisibility(View.VISIBLE);
                        showAlertDialog(mBillingInfo.getJsonMessage(), false);
                    }
                }
            } catch (Exception ex) {
                BroadcastEvents.sendVCODE_ERROR(MobileArts_BillingActivity.this, getString(R.string.error_in_connect_with_server));
                Logcat.e("VerifyPinCode Exception", "onPostExecute: " + ex.toString());
                showAlertDialog(getString(R.string.error_in_connect_with_server), true);
            }
        }
    }


    /**
     * Asks the server to send a pin by SMS, with action otp and an empty Pincode. It reads the
     * PLMN, receiver and device id from parameter positions 0, 2 and 3. Error 0 broadcasts OTP,
     * sets isWaitingForPincode and switches to the pin screen, and 15 is handled as already
     * subscribed. Other errors re-enable OK and show the server message.
     */
    public class SendPinCodeAPI extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            try {
                mProgressBar.setVisibility(View.VISIBLE);

            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                String receiver;
                receiver = params[2];

                String url = "http://billing.example/API/Auth/Payment/PaymentActions.aspx?" +
                        "country=" + mBillingInfo.getCountryCode() + "&" +
                        "serviceid=" + mBillingInfo.getServiceId() + "&" +
                        "Pincode=&" +
                        "PLMN=" + params[0] + "&" +
                        "Receiver=" + receiver + "&" +
                        "langcode=" + mBillingInfo.getLanguage() + "&" +
                        "action=otp&deviceid=" + params[3];

                url += "&mode=SDK";
                url += MobileArts_Utility.getAuthSDKVerParameters(MobileArts_BillingActivity.this);
                if (mBillingInfo.getReferer() != null) {
                    url += mBillingInfo.getReferer();
                }
                Logcat.e(TAG, "SendPinCode API: " + url);
                MobileArts_JSONParser jsonParser = new MobileArts_JSONParser();
                object = jsonParser.getJSONFromUrl(url);

            } catch (Exception e) {
                Logcat.e(TAG, "Send Pincode doInBackground: " + e.toString());
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {

                mProgressBar.setVisibility(View.INVISIBLE);
                mTextViewOk.setText(mBillingInfo.getThemeButtonText());
                if (result != null) {
                    Logcat.e(TAG, "checkForVeryfication result: " + result);
                    readJSONObject(result, MobileArts_BillingActivity.this);
                    if (mBillingInfo.getErrorCode() == 15) {
                        MobileArts_PreferenceData.setBooleanPref("purchaseStatus", MobileArts_BillingActivity.this, true);
                        Toast.makeText(MobileArts_BillingActivity.this, getString(R.string.u_r_subscribed), Toast.LENGTH_LONG).show();
                        backMainActivity();
                    } else {

                        if (mBillingInfo.getErrorCode() == 0) {
                            //update boolean for pincode
                            BroadcastEvents.sendOTP(MobileArts_BillingActivity.this);
                            MobileArts_PreferenceData.setBooleanPref("isWaitingForPincode", MobileArts_BillingActivity.this, true);
                            setSMSVerificationView();
                        } else {
                            if (mLayoutOk != null)
                                mLayoutOk.setEnabled(true);
                            BroadcastEvents.sendOTP_ERROR(MobileArts_BillingActivity.this, mBillingInfo.getJsonMessage());
                            MobileArts_Dialogs.showAlertDialog(MobileArts_BillingActivity.this, mBillingInfo.getJsonMessage());

                        }
                    }
                }
            } catch (Exception ex) {
                // On an exception, the last stored server message is broadcast as the error.
                BroadcastEvents.sendOTP_ERROR(MobileArts_BillingActivity.this, mBillingInfo.getJsonMessage());
                if (mBillingInfo.getFromWhere().equals("InsideApp")) {
                    showAlertDialog(getString(R.string.error_in_connect_with_server), true);
                } else {
                    backMainActivity();
                }
                Logcat.e(TAG, "checkForVeryfication OnPost: " + ex.toString());
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Sends the entered number to MobileArts_Billing.getPaymentInfo and picks the payment route
     * from the reply.
     */
    public class getPaymentInfo extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {
                result = MobileArts_Billing.getPaymentInfo(params[0], MobileArts_BillingActivity.this);
            } catch (Exception ex) {
                Logcat.e(TAG, "getPaymentInfo Background: " + ex.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                if (result != null) {

                    // Only replies with PaymentDetails are acted on. Error 1 shows the server
                    // message and re-enables OK, and replies without PaymentDetails leave the form
                    // as it is.
                    if (result.has("PaymentDetails")) {
                        if (result.has("Error") && result.getInt("Error") == 1) {
                            mBillingInfo.setJsonMessage(result.getString("Result"));
                            showAlertDialog(mBillingInfo.getJsonMessage(), false);
                            if (mLayoutOk != null)
                                mLayoutOk.setEnabled(true);
                            mProgressBar.setVisibility(View.INVISIBLE);
                        } else if (result.has("Error") && result.getInt("Error") == 0) {
                            try {
                                // An empty array, as in "PaymentDetails": [], sends the user to
                                // the Play purchase through GoogleWalletApi. A non-empty array
                                // replaces mBillingInfo with the object built by dataFromJson and
                                // starts executeBilling.
                                if (result.getJSONArray("PaymentDetails").length() == 0) {
                                    mProgressBar.setVisibility(View.INVISIBLE);
                                    new GoogleWalletApi().execute();
                                } else if (result.getJSONArray("PaymentDetails").length() != 0) {
                                    mBillingInfo = MobileArts_Billing.dataFromJson(MobileArts_BillingActivity.this, result);
                                    if (mBillingInfo != null) {
                                        executeBilling();
                                        Logcat.e(TAG, "processBilling");
                                    }
                                }
                            } catch (Exception e) {
                                mBillingInfo.setJsonMessage(result.getString("Result"));
                                showAlertDialog(mBillingInfo.getJsonMessage(), false);
                                if (mLayoutOk != null)
                                    mLayoutOk.setEnabled(true);
                                mProgressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                } else {
                    Logcat.e("result: ", "result null");
                    // A null reply re-enables OK and shows the closing unsupported-country dialog
                    // for InsideApp launches; any other launch closes at once.
                    if (mBillingInfo.getFromWhere().equals("InsideApp")) {
                        if (mLayoutOk != null)
                            mLayoutOk.setEnabled(true);
                        showAlertDialog(getString(R.string.count_are_not_supported), true);
                    } else {
                        backMainActivity();
                    }
                }
            } catch (Exception ex) {
                Logcat.e("result: ", "Exception:  " + ex.toString());
                // Any unexpected error while reading the reply falls back to the GoogleWalletApi
                // route.
                new GoogleWalletApi().execute();
            }
            // The shared progress dialog is dismissed on every outcome of this task.
            MobileArts_Dialogs.dismissProgressDialog();
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches service settings over HTTPS for the current country, service id, PLMN and language.
     */
    public class getSettingsInfo extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            // Relies on mProgressBarMain, which is bound only from the layout set in onCreate.
            mProgressBarMain.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject jsonObject = null;

            try {
                String url = "https://trk.billing.example/GetSettings?" +
                        "country=" + mBillingInfo.getCountryCode() +
                        "&serviceid=" + mBillingInfo.getServiceId() +
                        "&PLMN=" + mBillingInfo.getPLMN() +
                        "&langcode=" + mBillingInfo.getLanguage();
                url += MobileArts_Utility.getAuthSDKVerParameters(MobileArts_BillingActivity.this);

                Logcat.e("getSettings Url", "" + url);
                try {
                    MobileArts_JSONParser jsonParser = new MobileArts_JSONParser();
                    jsonObject = jsonParser.getJSONFromUrl(url);
                } catch (Exception e) {
                    Logcat.e("error", e.toString());
                }

            } catch (Exception ex) {
                Logcat.e("GetPaymentInfo Error", "" + ex.toString());
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            MobileArts_Dialogs.dismissProgressDialog();
            try {
                // Only Error 0 with a Settings object continues: dataFromSettingsJson stores the
                // settings and billingProcess then picks the screen. Any other reply sends
                // InsideApp launches to GoogleWalletApi and closes other launches.
                if (result != null && result.has("Error") && result.getInt("Error") == 0) {
                    if (result.has("Settings")) {
                        MobileArts_Billing.dataFromSettingsJson(result, MobileArts_BillingActivity.this);
                        if (mBillingInfo != null) {
                            billingProcess();
                        }
                    }

                } else {
                    if (mBillingInfo.getFromWhere().equals("InsideApp")) {
                        new GoogleWalletApi().execute();
                    } else {
                        backMainActivity();
                    }
                }
            } catch (Exception ex) {
                Logcat.e(TAG, "get settings, on post " + ex.toString());
            }

            super.onPostExecute(result);
        }
    }


    /**
     * Fetches the Play purchase details for the service and starts the subscription purchase.
     */
    public class GoogleWalletApi extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            MobileArts_Dialogs.showProgressDialog();
            // Records GoogleWallet as the mode preference before the request, whatever its
            // outcome.
            MobileArts_PreferenceData.setStringPref("Mode", MobileArts_BillingActivity.this, "GoogleWallet");
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jsonObject = null;

            try {
                String url = "http://billing.example/API/Auth/Payment/GetGoogleWallet.aspx?" +
                        "serviceid=" + mBillingInfo.getServiceId();
                url += MobileArts_Utility.getAuthSDKVerParameters(MobileArts_BillingActivity.this);
                Logcat.e(TAG, "GOOGLE WALLET API: " + url);
                MobileArts_JSONParser jsonParser = new MobileArts_JSONParser();
                jsonObject = jsonParser.getJSONFromUrl(url);
            } catch (Exception ex) {
                Logcat.e(TAG, "GOOGLE WALLET API ERROR: " + ex.toString());
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            MobileArts_Dialogs.dismissProgressDialog();
            try {
                if (result != null && result.has("PaymentDetails") && result.getJSONObject("PaymentDetails").has("ItemID")) {
                    Logcat.e("result", result.toString());

                    // ItemID is stored on the billing object and logged; the buy intent below is
                    // requested for the fixed SKU premium_subscription.
                    mBillingInfo.setItemID(result.getJSONObject("PaymentDetails").getString("ItemID"));
                    // Kept in mBase64Key for isPurchaseSignatureValid when the purchase returns
                    // through onActivityResult.
                    mBase64Key = result.getJSONObject("PaymentDetails").getString("base64Key");
                    mBillingInfo.setBase64Key(mBase64Key);
                    Logcat.e("itemid", mBillingInfo.getItemID());


                    // Needs mService to be connected. RESPONSE_CODE 0 is the billing API's OK
                    // code, and only then is the purchase screen launched with request code 1001;
                    // other codes do nothing visible.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), "premium_subscription", "subs", null);
                    PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                    int response = buyIntentBundle.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                    }

                } else if (result != null && result.has("PaymentDetails") && result.getJSONObject("PaymentDetails").toString().isEmpty()) {
                    showAlertDialog(getString(R.string.count_are_not_supported), true);
                } else if (result != null && result.has("PaymentDetails") && !result.getJSONObject("PaymentDetails").has("ItemID")) {
                    Logcat.e("google wallet", "Missing Serviceid parameters");
                    showAlertDialog(getString(R.string.count_are_not_supported), true);
                } else {
                    showAlertDialog(getString(R.string.count_are_not_supported), true);
                }
            } catch (Exception ex) {
                // Exceptions here are only logged; no dialog is shown and the screen stays open.
                Logcat.e("error", ex.toString());
            }

            super.onPostExecute(result);
        }
    }

}
