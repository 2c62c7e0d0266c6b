// Stand-in for the payment SDK's MobileArts_Billing (not available): the billing settings the SDK's activity reads
// and writes, filled from the billing server's answers. Billing status is the stored "purchaseStatus": unpaid
// unless the SDK's own billing code (or a test's own call) stored true.
package com.ma.paymentsdk.objects;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.ma.paymentsdk.R;
import com.ma.paymentsdk.utilities.Logcat;
import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.ma.paymentsdk.utilities.MobileArts_Utility;

import org.json.JSONObject;

import java.net.URLEncoder;

public class MobileArts_Billing {

    private static MobileArts_Billing instance;

    private String CLIENT_GUID;
    private String CLIENT_KEY;
    private String serviceId;
    private String language = "";
    private String countryCode = "";
    private String PLMN = "";
    private String fromWhere = "";
    private String referer;
    private String mode = "";
    private String startupMode = "";
    private String billingPhoneNumber = "";
    private String SMSPrefix = "";
    private String SMS_OptIn_Short_code = "";
    private String PINCODE_SenderID = "";
    private String itemID = "";
    private String base64Key;
    private String jsonMessage = "";
    private int errorCode;
    private boolean autoPincodeDetection;
    private boolean autoPincodeVerification;
    private boolean consentGateway;
    private boolean ONECLICKFLOW;
    private boolean showFreeLink;
    // theme of the billing screens; the colours and fonts below are fixed defaults
    private String themeButtonText;
    private int themeFreeLinkLocation = 0;

    private MobileArts_Billing(Context context) {
        themeButtonText = context.getString(R.string.ok);
    }

    public static synchronized MobileArts_Billing getInstance(Context context) {
        if (instance == null) {
            instance = new MobileArts_Billing(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean getBillingStatus(Context context) {
        return MobileArts_PreferenceData.getBooleanPref("purchaseStatus", context);
    }

    public static Spanned getUnsubway(Context context) {
        String unsubway = MobileArts_PreferenceData.getStringPref(MobileArts_Constants.UNSUBWAY, context);
        return Html.fromHtml(unsubway == null ? "" : unsubway);
    }

    /** Asks the billing server how this number can pay; null when it can't be reached. */
    public static JSONObject getPaymentInfo(String msisdn, Context context) throws Exception {
        MobileArts_Billing mb = getInstance(context);
        mb.billingPhoneNumber = msisdn;
        MobileArts_PreferenceData.setStringPref("BillingNumber", context, msisdn);
        String url = MobileArts_Constants.GET_PAYMENT_INFO_URL
                + MobileArts_Constants.PHONE_NUMBER_FROM_API + "=" + URLEncoder.encode(msisdn, "UTF-8")
                + "&" + MobileArts_Constants.SERVICEID + "=" + mb.serviceId
                + "&" + MobileArts_Constants.PLMN + "=" + mb.PLMN
                + "&country=" + mb.countryCode
                + "&" + MobileArts_Constants.LANGUAGE + "=" + mb.language
                + "&" + MobileArts_Constants.DEVICEID + "=" + MobileArts_PhoneDetails.getDeviceId(context);
        url += MobileArts_Utility.getAuthSDKVerParameters(context);
        return new MobileArts_JSONParser().getJSONFromUrl(url);
    }

    /** Copies the first PaymentDetails entry of a payment-info answer. */
    public static MobileArts_Billing dataFromJson(Context context, JSONObject json) throws Exception {
        MobileArts_Billing mb = getInstance(context);
        mb.copy(json.getJSONArray(MobileArts_Constants.PAYMENTDETAILS).getJSONObject(0), context);
        return mb;
    }

    /** Copies the Settings object of a settings answer. */
    public static MobileArts_Billing dataFromSettingsJson(JSONObject json, Context context) throws Exception {
        MobileArts_Billing mb = getInstance(context);
        mb.copy(json.getJSONObject(MobileArts_Constants.SETTINGS), context);
        return mb;
    }

    private void copy(JSONObject o, Context context) {
        if (o.has(MobileArts_Constants.MODE)) {
            mode = o.optString(MobileArts_Constants.MODE);
            MobileArts_PreferenceData.setStringPref("Mode", context, mode);
        }
        if (o.has(MobileArts_Constants.UNSUBWAY)) {
            MobileArts_PreferenceData.setStringPref(MobileArts_Constants.UNSUBWAY, context, o.optString(MobileArts_Constants.UNSUBWAY));
        }
        startupMode = o.optString(MobileArts_Constants.STARTUPMODE, startupMode);
        billingPhoneNumber = o.optString(MobileArts_Constants.PHONE_NUMBER_FROM_API, billingPhoneNumber);
        SMSPrefix = o.optString(MobileArts_Constants.KEYWORD, SMSPrefix);
        SMS_OptIn_Short_code = o.optString(MobileArts_Constants.SMS_OPTIN_SHORT_CODE, SMS_OptIn_Short_code);
        PINCODE_SenderID = o.optString(MobileArts_Constants.PINCODE_SENDER_ID, PINCODE_SenderID);
        itemID = o.optString(MobileArts_Constants.ITEMID, itemID);
        base64Key = o.optString(MobileArts_Constants.BASE64KEY, base64Key);
        autoPincodeDetection = o.optBoolean(MobileArts_Constants.AUTO_PINCODE_DETECTION, autoPincodeDetection);
        autoPincodeVerification = o.optBoolean(MobileArts_Constants.AUTO_PINCODE_VERIFICATION, autoPincodeVerification);
        consentGateway = o.optBoolean(MobileArts_Constants.CONSENT_GATEWAY, consentGateway);
        ONECLICKFLOW = o.optBoolean(MobileArts_Constants.ONECLICK_FLOW, ONECLICKFLOW);
        showFreeLink = o.optBoolean(MobileArts_Constants.SHOW_FREELINK, showFreeLink);
        themeFreeLinkLocation = o.optInt(MobileArts_Constants.FREELINK_LOCATION, themeFreeLinkLocation);
        Logcat.e("MobileArts_Billing", "mode: " + mode + " startup mode: " + startupMode);
    }

    public String getCLIENT_GUID() { return CLIENT_GUID; }
    public void setCLIENT_GUID(String CLIENT_GUID) { this.CLIENT_GUID = CLIENT_GUID; }
    public String getCLIENT_KEY() { return CLIENT_KEY; }
    public void setCLIENT_KEY(String CLIENT_KEY) { this.CLIENT_KEY = CLIENT_KEY; }
    public String getServiceId() { return serviceId; }
    public void setServiceId(String serviceId) { this.serviceId = serviceId; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getPLMN() { return PLMN; }
    public void setPLMN(String PLMN) { this.PLMN = PLMN; }
    public String getFromWhere() { return fromWhere; }
    public void setFromWhere(String fromWhere) { this.fromWhere = fromWhere; }
    public String getReferer() { return referer; }
    public void setReferer(String referer) { this.referer = referer; }
    public String getItemID() { return itemID; }
    public void setItemID(String itemID) { this.itemID = itemID; }
    public void setBase64Key(String base64Key) { this.base64Key = base64Key; }
    public String getJsonMessage() { return jsonMessage; }
    public void setJsonMessage(String jsonMessage) { this.jsonMessage = jsonMessage; }
    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public String getMode() { return mode; }
    public String getStartupMode() { return startupMode; }
    public String getBillingPhoneNumber() { return billingPhoneNumber; }
    public String getSMSPrefix() { return SMSPrefix; }
    public String getSMS_OptIn_Short_code() { return SMS_OptIn_Short_code; }
    public String getPINCODE_SenderID() { return PINCODE_SenderID; }
    public boolean isAutoPincodeDetection() { return autoPincodeDetection; }
    public boolean isAutoPincodeVerification() { return autoPincodeVerification; }
    public boolean getConsentGateway() { return consentGateway; }
    public boolean isONECLICKFLOW() { return ONECLICKFLOW; }
    public boolean isShowFreeLink() { return showFreeLink; }
    public String getThemeBGColor() { return "#FFFFFF"; }
    public String getThemePanelBGColor() { return "#EEEEEE"; }
    public String getThemeButtonBGColor() { return "#3F51B5"; }
    public String getThemeButtonFontColor() { return "#FFFFFF"; }
    public String getThemeButtonFontFamily() { return "sans-serif"; }
    public String getThemeButtonText() { return themeButtonText; }
    public String getThemeButtonIconURL() { return ""; }
    public int getThemeButtonType() { return 0; }
    public String getThemeTextboxFontColor() { return "#212121"; }
    public String getThemeTextboxFontFamily() { return "sans-serif"; }
    public String getThemeFreeLinkFontColor() { return "#3F51B5"; }
    public String getThemeFreeLinkFontFamily() { return "sans-serif"; }
    public String getThemeFreeLinkText() { return ""; }
    public int getThemeFreeLinkLocation() { return themeFreeLinkLocation; }
    public String getThemeCenterImage() { return ""; }
}
