/*
 * Holds the fixed strings the payment SDK shares: the SDK version sent with authenticated
 * requests, the key names used for parameters and settings, the server endpoints, and a few
 * billing-mode values. Everything is static, so callers read these directly without creating an
 * instance, and all of them except SDK_VERSION are final.
 */
package com.ma.paymentsdk.objects;

public class MobileArts_Constants {

	/**
	 * This is not final, so any code can change it at runtime; getAuthSDKVerParameters appends
	 * whatever it holds at call time as the sdkversion query value.
	 */
	public static String SDK_VERSION = "7";
    
    /***Static parameters: not changed***/
    //keys
    public final static String DEVICEID = "deviceid";
    /**
     * The string values, not the constant names, are what gets matched or sent, so renaming a
     * constant is harmless but editing its quoted text changes the key that is read or written.
     */
    public final static String SERVICEID = "serviceid";
    public final static String BASE64KEY = "base64Key";
    public final static String LANGUAGE = "langcode";
    public static final String RESULT = "Result";
    public final static String ITEMID = "ItemID";
    public final static String AUTO_PINCODE_DETECTION = "AutoPinCodeDetection";
    public final static String AUTO_PINCODE_VERIFICATION = "AutoPinCodeVerification";
    public final static String KEYWORD = "Keyword";
    //inside app flow
    public final static String InsideApp = "InsideApp";
    
    public final static String PHONE_NUMBER_FROM_API = "Mobile";
    
    /**
     * These endpoint URLs end in "?" so a query string can follow directly; the parameter string
     * from getAuthSDKVerParameters begins with "&", so it goes after at least one other parameter
     * already placed after the "?".
     */
    public final static String LOOKUP = "https://billing-api.example/API/Auth/Payment/LookUP.aspx?";
    public final static String PAYMENTACTIONS = "https://billing-api.example/API/Auth/Payment/PaymentActions.aspx?";
    public final static String GET_PAYMENT_INFO_URL = "https://billing-api.example/API/Auth/Payment/GetPaymentInfo.aspx?";
    public final static String GET_SETTINGS_URL = "https://trk.billing-api.example/GetSettings?";
    public final static String GET_GOOGLEWALLET_URL = "https://billing-api.example/API/Auth/Payment/GetGoogleWallet.aspx?";
    //base urls
    public final static String SERVER_URL = "https://billing-api.example/API/Payment/";
    /**
     * The base URLs end in "/" rather than "?", so a page name is appended before any query; the
     * full endpoint constants above spell out this same host in their own text, so changing the
     * host means editing each of them too.
     */
    public final static String SERVER_AUTH_URL = "https://billing-api.example/API/Auth/Payment/";
    
    //to get pin code
    public static final String PARSE_MESSAGEG_URL = "https://trk.billing-api.example/ParsePincode?";
    
    public final static String CORRECT_MOBILE_NUMBER_URL = "https://billing-api.example/API/Auth/Payment/CorrectMobileNumber.aspx?";
    /**
     * Unlike the other endpoints, this one has no trailing "?", so any caller that adds a query
     * must add the "?" itself.
     */
    public final static String GET_COUNTRY_INFO = "https://trk.billing-api.example/GetCountryInfo";
    public final static String DISCLAIMER_VIEWER_URL = "https://billing-api.example/API/Payment/DisclaimersViewer.aspx?";
    
    //parameters
    public final static String MODE = "BillingMode";
    public final static String THEME = "Theme";
    public final static String STARTUPMODE = "StartupMode";
    public final static String REFERER = "Referer";
    public final static String ERROR = "Error";
    public final static String USERCOUNTRY = "UserCountry";
    public final static String USERCOUNTRYCODE = "UserCountryCode";
    public final static String PLMN = "PLMN";
    public final static String SETTINGS = "Settings";
    public final static String FROMWHERE = "FromWhere";
    public final static String DISCLAIMER = "Disclaimer";
    public final static String ONECLICK_FLOW= "OneClickFlow";
    
    public static final String PINCODE_SENDER_ID = "PINCODE_SenderID";
    //unsubscription
    public final static String UNSUBWAY = "Unsubway";
  //free link
    public final static String SHOW_FREELINK = "Show-Free-Link";
    public final static String FREELINK_LOCATION = "Free-Link-Location";
    /**
     * These constants hold short values rather than parameter key names; only the quoted text,
     * such as "DCB" or "MO", is ever compared or sent, never the constant's spelling.
     */
    public final static String DIRECT_BILLING_MODE = "DCB";
    public final static String MO_BIILING_MODE = "MO";
    public final static String GOOGLE_WALLET_BIILING_MODE = "GoogleWallet";
    public final static String MT_BIILING_MODE = "MTBilling";
    public final static String SMS_OPTIN_SHORT_CODE= "SMS_OptIn_Short_code";
    public final static String SMS_OPTOUT_SHORT_CODE= "SMS_OptOut_Short_code";
    
    public final static String CHARGINGDISCLAIMER = "ChargingDisclaimer";
    public final static String CONSENT_GATEWAY = "ConsentGateway";
    public final static String PAYMENTDETAILS = "PaymentDetails";
    public final static String BILLING = "billing";
}
