/*
 * Holds app-wide constants and two mutable static fields shared by everything that loads this
 * class. The constants cover date format, network labels, byte-unit sizes and their names, and
 * integer codes for plan type and checkbox states. Because AVAILABLE_DATA and maTracker are static
 * and not final, any code can change them for the whole process.
 */
package com.drabelia.datamanager.objects;

import com.ma.trackingsdk.MATracker;

public class Globle
{

	/**
	 * Mutable and shared, starting at 0.0; nothing here guards concurrent writes.
	 */
	public static double AVAILABLE_DATA = 0.0;

	public static final String CHECK_VERSION_PATH ="http://versioning.example/Versioning/datamanager.json";
	public static final String EVENT_UPGRADE = "upgrade";
	public static final String EVENT_VALUE_OK = "Ok";

	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String CELLULAR = "Cellular";
	public static final String WIFI = "Wifi";
	public static final String HISTOGRAM = "Histogram";
	public static final String PIECHART = "Piechart";

	/**
	 * Unit sizes in bytes: 1024, 1048576 and 1073741824. Dividing a byte count by one of these
	 * gives the amount in the unit named by KB, MB or GB.
	 */
	public static final double KILOBYTE = 1024.0;
	public static final double MEGABYTE = 1024.0 * 1024.0;
	public static final double GIGABYTE = 1024.0 * 1024.0*1024.0;

	public static final String KB = "KB";
	public static final String MB = "MB";
	public static final String GB = "GB";

	/**
	 * Int codes for the plan type; the checkbox pairs below likewise use 0 for unchecked and 1 for
	 * checked.
	 */
	public static final int RECURRING = 0;
	public static final int PREPAID = 1;

	public static final int UNLIMITEDPLAN_UNCHECKED = 0;
	public static final int UNLIMITEDPLAN_CHECKED = 1;

	public static final int AUTORENEWAL_UNCHECKED = 0;
	public static final int AUTORENEWAL_CHECKED = 1;

	/**
	 * Tracking
	 */
	
	public static MATracker maTracker;

	/**
	 * Says which networks a usage applies to: wifi, cellular or both.
	 */
	public enum USAGE_TYPE{
		WIFI,
		CELLULAR,
		BOTH;
	}
}
