/*
 * Collects static helpers for a data-usage tracker: network-state checks, unit and date
 * conversions, small UI helpers, and the per-tick usage recording. recordUsage drives the
 * recording path. It has setForFIrstTime store TrafficStats baselines once, reads device counters
 * against those baselines, advances them through moveBaseline and newTraffic, and writes the
 * deltas and per-app UID deltas through DatabaseFunctions. The baseline preferences are state
 * shared by setForFIrstTime, the getToday*Usage readers and moveBaseline, so they must be written
 * before those readers give meaningful numbers. Most date helpers parse and format with
 * Globle.DATE_FORMAT.
 */
package com.drabelia.datamanager.objects;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.drabelia.datamanager.DataMonitor.classes.TrafficUnitsUtil;
import com.drabelia.datamanager.R;
import com.drabelia.datamanager.database.DatabaseFunctions;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utility {

	/**
	 * Passes the device's language code, such as "en", to the shared billing instance.
	 */
	public static void setPaymentValues(Context context){
		MobileArts_Billing mb = 	MobileArts_Billing.getInstance(context);
		mb.setLanguage(Locale.getDefault().getLanguage());
	}

	//Checking internet connection
			public static boolean isOnline(Context context) {
				ConnectivityManager cm =
	        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // A missing service or no active network counts as offline, while a network that is still
	    // connecting counts as online.
	    if (cm != null && cm.getActiveNetworkInfo() != null) {  
	    	return cm.getActiveNetworkInfo().isConnectedOrConnecting();
	    }

	    return false;
			 }
			
			//Check if wifi is connected or not
			public static boolean isWifiConnected(Context context) {
				ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// devices without this network type report no info
				return  mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED;
			}
				
			//Check if mobile data is connected or not
			public static boolean isMobileDataConnected(Context context) {
				ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// devices without this network type report no info
				return  mMobile != null && mMobile.getState() == NetworkInfo.State.CONNECTED;
			}
		
		//To get CurrentYear
		public static int getCurrentYear(){
			return Calendar.getInstance().get(Calendar.YEAR);
		}
	
		//To get month number from month name
		public static int getMonthNumberFromMonthName(String month){
			// Names are parsed in the default locale, so "March" gives 3 only where the locale
			// spells the month that way; input that does not parse is logged and gives 0.
			SimpleDateFormat monthInNumber = new SimpleDateFormat("MM");
	    	SimpleDateFormat monthInName = new SimpleDateFormat("MMMM");
	    	int monthNo = 0;
	    	try {
				monthNo = Integer.parseInt(monthInNumber.format(monthInName.parse(month)));
			} catch (Exception e) {
				Log.e("getMonthNumberFromMonth", "Error : "+e.toString());
			}
	    	return monthNo;
		}
		
		//To get month name from month number
		public static String getMonthNameFromMonthNumber(int month){
			// Formats the short month name in the default locale, so 3 gives "Mar"; on a parse
			// failure the error is logged and the result is null.
			SimpleDateFormat monthInNumber = new SimpleDateFormat("MM");
	    	SimpleDateFormat monthInName = new SimpleDateFormat("MMM");
	    	String monthName = null;
	    	try {
	    		monthName =  monthInName.format(monthInNumber.parse(String.valueOf(month)));
			} catch (Exception e) {
				Log.e("getMonthNameFromMonthNo", "Error : "+e.toString());
			}
	    	return monthName;
		}
		
		
		//Convert bytes to a readable value with its unit
		public static String humanReadableByteCount(long bytes) {
			// Converts through TrafficUnitsUtil twice, once for the number and once for its unit,
			// and joins the two with a space.
			return TrafficUnitsUtil.getTodayTraffic(bytes).getValue()+" "+TrafficUnitsUtil.getTodayTraffic(bytes).getPostfix();
		}
		
		
		 /**
		  * Gives the data limit of the plan stored for this type and today's date, or 0 when the
		  * lookup throws.
		  */
		 public static long getTotalData(String app) {
			 long totalData = 0L;
			 try {
				 DataPlan dp = DatabaseFunctions.getDataPlanByTypeANDDate(app,getTodayDate());
				 totalData = dp.getDataLimit();
			 } catch (Exception e) {
				}
			 
			return totalData; 
		}
		 
		 public static String getTotalDataLimitName(String app) {
			 String totalDataLimitName = "";
			 try {
				 DataPlan dp = DatabaseFunctions.getDataPlanByTypeANDDate(app,getTodayDate());
				 
				} catch (Exception e) {
				}
			 
			return totalDataLimitName; 
		}
		 
		 
		 /**
		  * Falls back to "1.0" when the package lookup throws.
		  */
		 public static String getVersion(Context sContext){
			 String version="1.0";
			      try {
			    	    PackageInfo pInfo = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
			    	   version = pInfo.versionName;
			    	    
			    	} catch (Exception e) {
			    		
			    	}
			 return version;
		 }
		 
		 /**
		  * Subtracts the limits of every tracked app from today's plan total, so a total of 1000
		  * with app limits of 300 and 200 gives 500. The result goes negative when app limits
		  * exceed the plan, and it is 0 if the database read throws.
		  */
		 public static long getAvailableData(String app) {
			 long usedData = 0L;
			 long availableData = 0L;
			 try {
				 ArrayList<AppInfo> appInfoList = DatabaseFunctions.getAppInfoArray();
				 for (int i = 0; i < appInfoList.size(); i++) {
					 usedData += appInfoList.get(i).getDataLimit();
				 }
				 availableData = getTotalData(app)-usedData;
			 } catch (Exception e) {
				}
			return availableData;
		 }
		 /**
		  * Only exact KB, MB or GB names convert. Any other name, or a null one whose exception is
		  * caught, gives 0.
		  */
		 public static long getByteFromData(long dataLimit, String dataLimitName) {
			 long dataLimitInByte = 0;
			 try {
				if(dataLimitName.equals(Globle.KB)){
					dataLimitInByte = Utility.getBytesFromKB(dataLimit);
				}else if(dataLimitName.equals(Globle.MB)){
					dataLimitInByte = Utility.getBytesFromMB(dataLimit);
				}else if(dataLimitName.equals(Globle.GB)){
					dataLimitInByte = Utility.getBytesFromGB(dataLimit);
				}
			} catch (Exception e) {
			}
			return dataLimitInByte;
		 }
		 /**
		  * Binary units: each step multiplies by 1024, and the long parameter keeps every product
		  * in long arithmetic.
		  */
		 public static long getBytesFromKB(long kb){
			 	return kb*1024;
		}
		public static long getBytesFromMB(long mb){
				return mb*1024*1024;
		}
		public static long getBytesFromGB(long gb){
				return gb*1024*1024*1024;
		}

		/**
		 * Mobile data is checked first, so when both networks report connected the result is
		 * Globle.CELLULAR; when neither does, it is null.
		 */
		public static String getConnectionType(Context context){
			String connectionType = null;
			if(isMobileDataConnected(context)){
				connectionType = Globle.CELLULAR;
			}else if(isWifiConnected(context)){
				connectionType = Globle.WIFI;
			}
			return connectionType;
		}
		
		/**
		 * Matches by substring, testing KB before MB before GB and mapping them to 0, 1 and 2;
		 * null input or no match gives 0.
		 */
		public static int getSpinnerPositionFromData(String size) {
			int position = 0;
			try{
				if(size.contains(Globle.KB)){
					position = 0;
				}else if(size.contains(Globle.MB)){
					position = 1;
				}else if(size.contains(Globle.GB)){
					position = 2;
				}
			} catch (Exception e) {}
			return position;
		}
		
		/**
		 * Uses the same substring order as getSpinnerPositionFromData and defaults to Globle.KB
		 * for null or unmatched input.
		 */
		public static String getSpinnerValueFromData(String size) {
			String spinnerValue = Globle.KB;
			try {				
				if(size.contains(Globle.KB)){
					spinnerValue =  Globle.KB;
				}else if(size.contains(Globle.MB)){
					spinnerValue =  Globle.MB;
				}else if(size.contains(Globle.GB)){
					spinnerValue =  Globle.GB;
				}
			} catch (Exception e) {
				
			}
			return spinnerValue;
		}
		 
		 public static double round(double value, int places) {
		    if (places < 0) throw new IllegalArgumentException();

		    // Scales up, rounds to a whole number and scales back, so round(3.14159, 2) turns
		    // 314.159 into 314 and returns 3.14.
		    long factor = (long) Math.pow(10, places);
		    value = value * factor;
		    long tmp = Math.round(value);
		    return (double) tmp / factor;
		}
		 
		 
		
		 public static long getTodayCellularDataUsage(Context context) {
			 // Gives the traffic since the stored cellular baseline: a counter of 1500 against a
			 // baseline of 1000 gives 500. The result is negative when the counter has fallen
			 // below the baseline.
			 long lastUsage = PreferenceData.getLongPref(PreferenceData.KEY_MOBILE_USAGE, context);
			long mMobileRx = TrafficStats.getMobileRxBytes();        
		    long mMobileTx = TrafficStats.getMobileTxBytes();
			return (mMobileRx+mMobileTx)-lastUsage;
		}
		 
		 public static long getTodayWifiDataUsage(Context context) {
			 // Wi-Fi traffic is not read directly. It is taken as total minus mobile and compared
			 // with a Wi-Fi baseline stored in the same terms.
			 long lastUsage = PreferenceData.getLongPref(PreferenceData.KEY_WIFI_USAGE, context);
			long mMobileRx = TrafficStats.getMobileRxBytes();        
		    long mMobileTx = TrafficStats.getMobileTxBytes();
		    long totalMobileUsage = mMobileRx+mMobileTx;
		    long mTotalRx = TrafficStats.getTotalRxBytes();
		    long mTotalTx = TrafficStats.getTotalTxBytes();
		    long totalUsage = mTotalRx+mTotalTx;
		    long result = totalUsage - totalMobileUsage;
			 return result - lastUsage;
		}
		 
		 /**
		  * Sums the cellular column over every row returned for this plan and date.
		  */
		 public static long getTotalUsageCellular(int planId , String todayDate) {
			 long totalUsage = 0;
			 ArrayList<DataUsage> dataUsages = DatabaseFunctions.getDataUsageTotalForPlan(planId, todayDate);
			 for(int i = 0 ; i < dataUsages.size() ; i++){
				 totalUsage += dataUsages.get(i).getUsageCellular();
			 }
			return totalUsage;
		}
		 
		 /**
		  * Works like getTotalUsageCellular but sums the Wi-Fi column.
		  */
		 public static long getTotalUsageWifi(int planId ,String todayDate) {
			 long totalUsage = 0;
			 ArrayList<DataUsage> dataUsages = DatabaseFunctions.getDataUsageTotalForPlan(planId, todayDate);
			 for(int i = 0 ; i < dataUsages.size() ; i++){
				 totalUsage += dataUsages.get(i).getUsageWifi();
			 }
			return totalUsage;
		}
		 
		 /**
		  * Stores the TrafficStats baselines used by getToday*Usage. They are stored only until
		  * the "usageBaselineSet" preference becomes true ("isFirstTime" is MainActivity's).
		  */
		 public static void setForFIrstTime(Context context) {
			 long mMobileRx = 0;
			 long mMobileTx = 0;
			 long mTotalRx =0;
		    long  mTotalTx= 0;
		    long mWifiTx= 0 ;
		    long mWifiRx=0;
			mMobileRx = TrafficStats.getMobileRxBytes();        
		    mMobileTx = TrafficStats.getMobileTxBytes();
		    mTotalRx = TrafficStats.getTotalRxBytes();
		    mTotalTx = TrafficStats.getTotalTxBytes();
		    // The wifi baseline is total minus mobile, as getTodayWifiDataUsage reads it, whichever
		    // network is connected.
		    mWifiTx = mTotalTx - mMobileTx;
		    mWifiRx = mTotalRx - mMobileRx;
			// Only the first call writes, so afterwards the baselines are moved only by
			// moveBaseline.
			if(!PreferenceData.getBooleanPref("usageBaselineSet", context)){
				PreferenceData.setLongPref(PreferenceData.KEY_TOTAL_USAGE, context, mTotalRx+mTotalTx);
				PreferenceData.setLongPref(PreferenceData.KEY_MOBILE_USAGE, context, mMobileRx+mMobileTx);
				PreferenceData.setLongPref(PreferenceData.KEY_WIFI_USAGE, context, mWifiRx+mWifiTx);
				PreferenceData.setBooleanPref("usageBaselineSet", context, true);
			}
		}

		 /**
		  * Runs on every warning alarm tick. The first call only stores the baselines. Each later
		  * call counts the traffic since the previous one: the device counters into today's
		  * DataUsageMaster, and each tracked app's UID counters into AppDailyUsage under the
		  * network active at that moment. Then an open Usage screen is told to refresh.
		  */
		 public static void recordUsage(Context context) {
			 try {
				 // Must run before the reads below, because they subtract the baselines it stores.
				 setForFIrstTime(context);
				 // Each read also advances its baseline, so traffic is counted once and an
				 // immediate second call yields about 0.
				 long cellular = moveBaseline(context, PreferenceData.KEY_MOBILE_USAGE, getTodayCellularDataUsage(context));
				 long wifi = moveBaseline(context, PreferenceData.KEY_WIFI_USAGE, getTodayWifiDataUsage(context));
				 String today = getTodayDate();
				 // A tick with no new traffic adds no row.
				 if (cellular > 0 || wifi > 0)
					 DatabaseFunctions.saveDataUsage(today, cellular, wifi);
				 NetworkInfo active = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				 // All of an app's traffic since the last tick is credited to whichever network is
				 // active now; with no active network it is credited to cellular.
				 boolean onWifi = active != null && active.getType() == ConnectivityManager.TYPE_WIFI;
				 for (AppInfo app : DatabaseFunctions.getAppInfoArray()) {
					 // The per-app try logs and skips an uninstalled package or a failed lookup
					 // while the other apps are still processed.
					 try {
						 int uid = context.getPackageManager().getApplicationInfo(app.getPackageName(), 0).uid;
						 long counter = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
						 // A UID seen for the first time only stores its current counter as a
						 // starting point, so traffic from before tracking began is never counted.
						 if (!DatabaseFunctions.isAppUsageAvailable(uid)) {
							 DatabaseFunctions.addAppUsage(app.getAppName(), app.getPackageName(), uid, counter);
							 continue;
						 }
						 // With a stored 5000 and a counter of 5600 the usage is 600; after a
						 // reboot a counter of 100 gives -4900, which newTraffic turns into 100.
						 long usage = newTraffic(counter - DatabaseFunctions.getAppLastUsage(uid), counter);
						 DatabaseFunctions.updateAppLastUsage(uid, counter);
						 if (usage > 0)
							 DatabaseFunctions.saveAppDataUsage(today, app.getPackageName(), onWifi ? 0 : usage, onWifi ? usage : 0);
					 } catch (Exception e) {
						 Log.e("recordUsage", app.getPackageName() + " : " + e.toString());
					 }
				 }
			 } catch (Exception e) {
				 Log.e("recordUsage", "error : " + e.toString());
			 }
			 // The broadcast is sent outside the try, so listeners refresh even when recording
			 // failed; setPackage limits delivery to this app.
			 context.sendBroadcast(new Intent("TODAY_USAGE_ACTION").setPackage(context.getPackageName()));
		 }

		 /**
		  * Moves the baseline under key to the counter just read (baseline + sinceLast) and gives
		  * the traffic to count.
		  */
		 private static long moveBaseline(Context context, String key, long sinceLast) {
			 // A baseline of 1000 with sinceLast 500 is stored as 1500. After a reboot, a counter
			 // of 200 gives sinceLast -800, so the baseline becomes 200 and 200 is counted.
			 long counter = PreferenceData.getLongPref(key, context) + sinceLast;
			 PreferenceData.setLongPref(key, context, counter);
			 return newTraffic(sinceLast, counter);
		 }

		 /**
		  * A counter below its baseline was reset (a reboot), so all of its new value is new
		  * traffic. An unsupported counter (-1) counts nothing.
		  */
		 private static long newTraffic(long sinceLast, long counter) {
			 return sinceLast >= 0 ? sinceLast : Math.max(counter, 0);
		 }
		 /*
		  * Get DecimalFormat for calculating percentage
		  * */
		 public static DecimalFormat getPercentageDecimalFormet(){
			 // Shows up to two decimals and drops trailing zeros: 12.5 gives "12.5" and 3.0 gives
			 // "3".
			 return new DecimalFormat("#.##");
		 }

		 public static DecimalFormat getPercentageMonthDecimalFormet(){
			 // Shows exactly three significant digits: 0.5 gives "0.500" and 1234 gives "1230".
			 return new DecimalFormat("@@@");
		 }

		 public static String getDateFormetedWithMonthName(Calendar currentCalDate){
			//For getting day number with 'st', 'nd', 'rd' or 'th'
			 String dayNumberSuffix = getDayNumberSuffix(currentCalDate.get(Calendar.DAY_OF_MONTH));
			//For getting date in "MMMM d<suffix> yyyy" format
			 DateFormat dateFormat = new SimpleDateFormat("MMMM d'"+dayNumberSuffix+"' yyyy");
			 // The suffix is quoted in the pattern so its letters print as text instead of being
			 // read as pattern letters; day 2 of March formats as "March 2nd" followed by the
			 // year.
			 return dateFormat.format(currentCalDate.getTime());
		 }

		public static String getDayNumberSuffix(int day) {
			// 11, 12 and 13 take "th" whatever their last digit, so 12 gives "12th" while 22 gives
			// "22nd".
			if (day >= 11 && day <= 13) {
				return "th";
			}
			switch (day % 10) {
				case 1:
					return "st";
				case 2:
					return "nd";
				case 3:
					return "rd";
				default:
					return "th";
			}
		}
		 
		 public static AnimationDrawable blinkMe(View v){
		     ColorDrawable firstframe=new ColorDrawable();
		     firstframe.setColor(Color.parseColor("#5B44A4"));
		     ColorDrawable secondframe=new ColorDrawable();
		     secondframe.setColor(Color.parseColor("#EAEFF3"));
		     AnimationDrawable animation = new AnimationDrawable();
		     // The two 250 ms frames alternate the two colours and loop until the returned
		     // drawable is stopped.
		     animation.addFrame(firstframe, 250);
		     animation.addFrame(secondframe, 250);
		     animation.setOneShot(false);
		     // setBackground exists from API 16 on; older releases use setBackgroundDrawable.
		     if (Build.VERSION.SDK_INT >= 16) 
			      v.setBackground(animation);
			    else
			      v.setBackgroundDrawable(animation);
		     animation.start();
		     return animation;
		

		 }
		
		 public static String getTodayDate() {
			 // Returns null if formatting throws.
			 String date = null;
			 try {
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat(Globle.DATE_FORMAT);
				date = df.format(c.getTime());
			} catch (Exception e) {
			}
			return date;
		}
		 
		 public static String getFirstDayOfCurrentMonth() {
			 String date = null;
			 try {
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat(Globle.DATE_FORMAT);
				// Moves the current date to day 1 of the same month before formatting.
				calendar.set(Calendar.DATE, 1);
		        date = df.format(calendar.getTime());
			} catch (Exception e) {
			}
			return date;
		}
		

		
		public static Calendar getCalenderInstanceFromDateForAlarm(String date){
			Calendar instance = null;
			try {
				SimpleDateFormat df = new SimpleDateFormat(Globle.DATE_FORMAT);
				instance = Calendar.getInstance();
				Date fromD = df.parse(date);
				instance.setTime(fromD);
				instance.set(Calendar.HOUR,23);
				instance.set(Calendar.MINUTE, 59);
				instance.set(Calendar.SECOND, 00);
			} catch (Exception e) {
				// A date that does not parse gives null instead of a partly set calendar.
				instance = null;
			}
			return instance;
		}
		
		public static String getNextDate(String startDate, String endDate , boolean isFromDate){
			String nextDate = null;
			try {
				    SimpleDateFormat df = new SimpleDateFormat(Globle.DATE_FORMAT);
					//it will be assigned from date ("yyyy-MM-dd")
				    Calendar fromDate = Calendar.getInstance();
				    Date fromD = df.parse(startDate);
				    fromDate.setTime(fromD);
				    
				    //it will be assigned to date ("yyyy-MM-dd")
				    Calendar toDate = Calendar.getInstance();
				    Date toD = df.parse(endDate);
				    toDate.setTime(toD);
				    long milis1 = fromDate.getTimeInMillis();
				    long milis2 = toDate.getTimeInMillis();
				    long diff = milis2 - milis1;
				    // Whole days between the two dates, rounded, as a daylight-saving switch between
				    // them makes the difference an hour more or less.
				    int diffDays = (int) Math.round(diff / (24.0 * 60 * 60 * 1000));
				    // Suppose the start is day 1 and the end is day 31 of a 31-day month, so
				    // diffDays is 30. With isFromDate the result is the first day of the next
				    // month; otherwise it is that day plus 30, the end of a following period of
				    // the same length.
				    toDate.add(Calendar.DAY_OF_MONTH, 1);
				    nextDate = df.format(toDate.getTime());
				    
					toDate.add(Calendar.DAY_OF_MONTH, diffDays);
					String toDateFormat = df.format(toDate.getTime());
					
					if(!isFromDate){
						nextDate = toDateFormat;
					}
			} catch (Exception e) {
				// Any parse failure of either date gives null.
				nextDate = null;
			}
			return nextDate;
		}
		
		
		//Convert KB, MB, GB in bytes
		public static long getBytesOutOfKBMBGB(double dataLimitValue, String dataLimitName){
			double bytes = 0;
			// Matching ignores case, fractional values are allowed, any other name falls back to
			// kilobytes, and the final cast truncates toward zero.
			if(dataLimitName.equalsIgnoreCase(Globle.GB)){
				bytes = dataLimitValue*Globle.GIGABYTE;
			}else if(dataLimitName.equalsIgnoreCase(Globle.MB)){
				bytes = dataLimitValue*Globle.MEGABYTE;
			}else{
				bytes = dataLimitValue*Globle.KILOBYTE;
			}
			return (long)bytes;
		}
		
		public static String getDoubleDigitValue(int param){
			String newParam = param+"";
			// 7 gives "07" and 12 stays "12".
			if(param <=9){
				newParam = "0"+param;
			}
			return newParam;
		}
		
		public static void alert(Context context, String title, String message) {
	    	AlertDialog.Builder b = new AlertDialog.Builder(context);
	    	// An empty title leaves the dialog untitled; the OK button has no listener, so it only
	    	// dismisses.
	    	if (title.length() != 0) {
	    	    b.setTitle(title);
	    	}
	    	b.setMessage(message);
	    	b.setNeutralButton(context.getString(R.string.ok), null);
	    	b.create().show();
	        }

				



}
