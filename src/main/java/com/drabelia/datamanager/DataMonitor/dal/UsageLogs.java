/*
 * Sums the stored daily usage of cellular, Wi-Fi or both over a date range with one SQL SUM query.
 * AppsUsageLogs shares the same query through an extra WHERE clause and its own arguments.
 */
package com.drabelia.datamanager.DataMonitor.dal;

import android.database.Cursor;
import android.util.Log;

import com.drabelia.datamanager.database.DBHelper;
import com.drabelia.datamanager.database.DatabaseFunctions;
import com.drabelia.datamanager.objects.Globle;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the recorded device usage (DataUsageMaster) through DatabaseFunctions.db, which must be
 * open.
 */
public class UsageLogs {

    /**
     * Bytes used on the days from..to, both included, for one network or both.
     */
    public static long getDataUsage(Date from, Date to, Globle.USAGE_TYPE type) {
        // An empty extra clause means every row in the date range counts.
        return sumUsage(DBHelper.TABLE_DATA_USAGE, "", type, from, to);
    }

    /**
     * Sums UsageCellular, UsageWifi or both over the rows of table dated from..to. Dates are
     * stored as Globle.DATE_FORMAT text, so they compare in order as text. A failure gives 0.
     */
    static long sumUsage(String table, String where, Globle.USAGE_TYPE type, Date from, Date to, String... whereArgs) {
        // Any type other than CELLULAR or WIFI, null included, adds both columns for each row.
        String column = type == Globle.USAGE_TYPE.CELLULAR ? "UsageCellular"
                : type == Globle.USAGE_TYPE.WIFI ? "UsageWifi" : "UsageCellular + UsageWifi";
        SimpleDateFormat dateFormat = new SimpleDateFormat(Globle.DATE_FORMAT);
        // The two dates always take the first two slots, and the caller's arguments follow in the
        // order of the "?" marks in its clause.
        String[] args = new String[2 + whereArgs.length];
        args[0] = dateFormat.format(from);
        args[1] = dateFormat.format(to);
        System.arraycopy(whereArgs, 0, args, 2, whereArgs.length);
        Cursor cursor = null;
        try {
            // Table and column names cannot be bound as parameters, so they are joined into the
            // SQL text and only the values are bound.
            cursor = DatabaseFunctions.db.rawQuery("SELECT SUM(" + column + ") FROM " + table
                    + " WHERE Date >= ? AND Date <= ?" + where, args);
            // An aggregate query with no GROUP BY always returns one row, so the 0 branch covers a
            // cursor that has no rows at all.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (Exception e) {
            Log.e("UsageLogs", "error : " + e.toString());
            return 0;
        } finally {
            // Runs on the success path and the failure path alike, so a cursor is never left open.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }
}
