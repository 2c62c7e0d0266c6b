/*
 * Gathers static helpers the payment SDK uses to check connectivity, read the device's phone
 * number, SIM list and IP address, normalize numbers into an MSISDN, and build signed request
 * parameters. getAuthSDKVerParameters depends on getResourcesFromString, which copies the client
 * GUID, client key and service id from the app manifest's meta-data into the MobileArts_Billing
 * singleton before they are read. getPhoneNumber combines getViberPhoneNumberIfAvailalbe with the
 * SIM line number. The methods keep no state of their own; shared state lives in that singleton
 * and in the one public static flag.
 */
package com.ma.paymentsdk.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ma.paymentsdk.R;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.objects.MobileArts_Constants;
import com.ma.paymentsdk.objects.SimInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

public class MobileArts_Utility {

	public static boolean isTestFullFeature = false;

	public static boolean isOnline(Context context){

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no connectivity service or no active network; otherwise it
		// reports connected-or-connecting, so a network that is still coming up counts as online.
		return cm != null && cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isConnectedOrConnecting() : false;
	}

	public static String getNumbericFromString(CharSequence input) {
	    // Keep only the digits 0-9
		StringBuilder sb = new StringBuilder(input.length());
	    // Example: "+44 (0)20" keeps 4, 4, 0, 2, 0 and returns "44020"; an empty input gives "".
	    for (int i = 0; i < input.length(); i++) {
	        char c = input.charAt(i);
	        if (c > 47 && c < 58) sb.append(c);
	    }
	    return sb.toString();
	}
	
	public static String getFlagResourceName(Context c, String userCountry){
		String s = "";
		String[] values = c.getResources().getStringArray(R.array.CountryFlags);
		for(String country:values){

			// When any array entry contains the upper-cased country, the result is the first comma
			// field of userCountry itself, lower-cased, so every match yields the same value; no
			// match leaves "".
			if (country.contains(userCountry.toUpperCase())) {
				s = userCountry.split(",")[0].toLowerCase();
			}
		}
		return s;
	}
	
	public static String getCountryCallingCode(Context c, String userCountry){
		String s = "";
		try{
		String[] values = c.getResources().getStringArray(R.array.CountryFlags);
		for(String country:values){
			// The loop never breaks, so when several entries contain the upper-cased country the
			// last one wins; the first comma field of that entry is returned lower-cased, and any
			// exception, such as a null userCountry, gives "".
			if(country.contains(userCountry.toUpperCase())){
				s = country.split(",")[0].toLowerCase();
			} 
		}
		}catch(Exception e){
			Logcat.e("country code error", e.toString());
			s = "";
		}
		return s;
	}
	
	public static String getPhoneNumber(Context c){
		String mPhoneNumber = null;
		try {
			// try the number of a phone-number account first, then the SIM line number
			if(getViberPhoneNumberIfAvailalbe(c)!=null){
				mPhoneNumber= getViberPhoneNumberIfAvailalbe(c);
			}
			if (mPhoneNumber == null && mPhoneNumber != ""){
				TelephonyManager tMgr =(TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
				mPhoneNumber = tMgr.getLine1Number();
			}	
			// Strips one international prefix, so "+447700" and "00447700" both become "447700";
			// an empty or missing number, or any exception such as a missing permission, yields
			// null.
			if(mPhoneNumber != null && !mPhoneNumber.isEmpty()){
					if(mPhoneNumber.startsWith("+")){
						mPhoneNumber = mPhoneNumber.substring(1, mPhoneNumber.length());
					}
					else if(mPhoneNumber.startsWith("00")){
						mPhoneNumber = mPhoneNumber.substring(2, mPhoneNumber.length());
					}
			} else {
				mPhoneNumber = null;
			}
		} catch (Exception e) {
			Logcat.e("error", e.toString());
			mPhoneNumber = null;
		}

	    return mPhoneNumber; 
	}
	
	public static String getViberPhoneNumberIfAvailalbe(Context c){
		AccountManager am = AccountManager.get(c);
	    Account[] accounts = am.getAccounts();
	    String name = null;
	    for (Account ac : accounts) {
	        // The first account whose name starts with "+" or "0" is taken as a phone number, in
	        // the order AccountManager lists them; the method returns null when none match.
	        if(ac.name != null && (ac.name.startsWith("+") || ac.name.startsWith("0"))){
	        	name = ac.name;
	            break;
	        }
	    }
		return name;
	}

	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback address found, which may be IPv4 or IPv6
					// depending on interface order; it returns null when none exist or the
					// interfaces cannot be listed.
					if (!inetAddress.isLoopbackAddress()) {
						String ip = inetAddress.getHostAddress();
						Logcat.e("IP", "***** IP="+ ip);
						return ip;
					}
				}
			}
		} catch (SocketException ex) {
			Logcat.e("Error", ex.toString());
		}
		return null;
	}

	public final static String getMD5Hash(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(input.getBytes());
			byte messageDigest[] = md.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte b : messageDigest) {
				// Masking with 0xFF turns a negative byte into 0 to 255, and the padding keeps two
				// digits per byte, so byte 0x0A gives "0a" and -1 gives "ff"; the result is 32 hex
				// characters, or "" if MD5 is unavailable.
				String h = Integer.toHexString(0xFF & b);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static String getAuthSDKVerParameters(Context c) {
		MobileArts_Billing mb = MobileArts_Billing.getInstance(c);
		// Reloads the GUID and key from the manifest into the singleton first, so the values read
		// below match the current meta-data, even when they are null.
		getResourcesFromString(c);
		String transactionID = UUID.randomUUID().toString();
		String input = mb.getCLIENT_GUID() + transactionID;
		// A new UUID on every call makes each signature different: the hash is MD5 of the client
		// GUID followed by that UUID, and both the UUID and the hash go into the returned string.
		String hashSig = MobileArts_Utility.getMD5Hash(input);
		// The string starts with "&" and has no "?", so it must be appended to a URL that already
		// carries a query.
		String Keyvers = "&TransationID=" + transactionID + "&HashSignature=" + hashSig + "&ClientKey=" + mb.getCLIENT_KEY() +"&sdkversion=" + MobileArts_Constants.SDK_VERSION;
		return Keyvers;
	}
	
	public static String getFakeAuthSDKVerParameters(Context c) {
		MobileArts_Billing mb = MobileArts_Billing.getInstance(c);
		getResourcesFromString(c);
		String transactionID = UUID.randomUUID().toString();
		String input = mb.getCLIENT_GUID() + transactionID;
		String hashSig = MobileArts_Utility.getMD5Hash(input);
		String Keyvers = "&TransationID=" + transactionID + "&HashSignature=" + hashSig + "&ClientKey=" + mb.getCLIENT_KEY() +"blah blah&sdkversion=" + MobileArts_Constants.SDK_VERSION;
		return Keyvers;
	}
	
	public static int getTargetVersion(Context c) {

		int targetVersion = 0;

		try {

			// Returns 0 if the package lookup fails.
			PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);

			targetVersion = packageInfo.applicationInfo.targetSdkVersion;

		} catch (PackageManager.NameNotFoundException exception) {

			android.util.Log.e("getTargetVersion", exception.getMessage()); 

		}

		return targetVersion;

	}
	
	
	public static boolean getResourcesFromString(Context c) {
		boolean isResourcesFoundInXml = false;
		MobileArts_Billing mb = MobileArts_Billing.getInstance(c);
		try {
			ApplicationInfo app = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
			// Missing meta-data falls back to an empty Bundle, so each getString returns null and
			// the setters below still run, overwriting the singleton's values with null.
			Bundle bundle = app.metaData != null ? app.metaData : new Bundle();

			mb.setCLIENT_GUID(bundle.getString("com.ma.ClientGuid")); //ClientGUID
			mb.setCLIENT_KEY(bundle.getString("com.ma.ClientKey")); //ClientKey
			mb.setServiceId(bundle.getString("com.ma.ServiceId")); //ServiceId
			
			
			// The checks run in the order service id, GUID, key, and only the first missing one is
			// logged; true means all three are non-empty.
			if(mb.getServiceId() == null || mb.getServiceId() .isEmpty()){
				Logcat.e("Payment sdk", "please set Service id in strings file as well as in manifest");
			}else if (mb.getCLIENT_GUID() == null || mb.getCLIENT_GUID() .isEmpty()) {
				Logcat.e("Payment sdk", "please set client guid in strings file as well as in manifest");
			} else if(mb.getCLIENT_KEY() == null || mb.getCLIENT_KEY() .isEmpty()){
				Logcat.e("Payment sdk", "please set client key in strings file as well as in manifest");
			} else {
				isResourcesFoundInXml = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logcat.e("error", "" + e.toString());
		}
		return isResourcesFoundInXml;
	}


	public static List<SimInfo> getSIMInfo(Context context) {

		List<SimInfo> simInfoList = new ArrayList<SimInfo>();

		final Uri URI_TELEPHONY = Uri.parse("content://telephony/siminfo/");
		Cursor c = context.getContentResolver().query(URI_TELEPHONY, null, null, null, null);
		// A null cursor gives an empty list instead of an exception.
		if (c == null) {
			return simInfoList;
		}
		try {
			if (c.moveToFirst()) {
				do {
					int id = c.getInt(c.getColumnIndex("_id"));
					int slot = c.getInt(c.getColumnIndex("slot"));
					String display_name = c.getString(c.getColumnIndex("display_name"));

					String icc_id = c.getString(c.getColumnIndex("icc_id"));

					SimInfo simInfo = new SimInfo(id, display_name, icc_id, slot);
					Log.e("apipas_sim_info",simInfo.toString());
					simInfoList.add(simInfo);

				} while (c.moveToNext());
			}
		} finally {
			// The finally block closes the cursor even if reading a row throws.
			c.close();
		}

		return simInfoList;
	}
	
	
	public static String generateMSISDN(String countryCode, String phoneNumber){
		Logcat.e("before", countryCode + phoneNumber);
		// Example: countryCode "+44" and phoneNumber "00447700900123" give code "44"; "00" is
		// stripped to leave "447700900123", and the "44" prefix is removed, so the result is
		// "447700900123". A local "07700900123" also gives "447700900123".
		if(countryCode.startsWith("+")){
			countryCode = countryCode.substring(1, countryCode.length());
		}
		if(phoneNumber.startsWith("00")){
			phoneNumber = phoneNumber.substring(2, phoneNumber.length());
		}
		// The "00" check must come before this one, because stripping a single "0" from "0044..."
		// would leave "044...", which no longer starts with the country code.
		if(phoneNumber.startsWith("0")){
			phoneNumber = phoneNumber.substring(1, phoneNumber.length());
		}
		if(phoneNumber.startsWith(countryCode)){
			phoneNumber = phoneNumber.substring(countryCode.length(), phoneNumber.length());
		}
		Logcat.e("after", countryCode + phoneNumber);
		
		return countryCode + phoneNumber;
}

	
	
}
