/*
 * Reads per-app usage totals by reusing the device-usage summing query in UsageLogs with an extra
 * package filter.
 */
package com.drabelia.datamanager.DataMonitor.dal;

import com.drabelia.datamanager.database.DBHelper;
import com.drabelia.datamanager.objects.Globle;

import java.util.Date;

/**
 * Reads the recorded usage of tracked apps (AppDailyUsage) through DatabaseFunctions.db.
 */
public class AppsUsageLogs {

    /**
     * Bytes one app used on the days from..to, both included, for one network or both.
     */
    public static long getAppDataUsage(String packageName, Date from, Date to, Globle.USAGE_TYPE type) {
        // The package name is bound after the two dates, matching the one "?" in the extra clause;
        // an unknown package matches no row.
        return UsageLogs.sumUsage(DBHelper.TABLE_APP_DAILY_USAGE, " AND PackageName = ?", type, from, to, packageName);
    }
}
