/*
 * Static data-access layer over the DBHelper database that every other method reaches through the
 * shared static db handle, so openDB must run before any of them and closeDB releases the handle.
 * Its methods insert, update, look up and delete plans, daily usage totals, tracked apps and
 * per-app counter readings. All methods except openDB and closeDB catch exceptions and return
 * false, 0, an empty object or the rows read so far instead of throwing. getAppInfoArrayDirect
 * also pulls usage from UsageLogs and AppsUsageLogs and leaves two totals in static fields for
 * callers to read afterwards.
 */
package com.drabelia.datamanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabelia.datamanager.DataMonitor.dal.AppsUsageLogs;
import com.drabelia.datamanager.DataMonitor.dal.UsageLogs;
import com.drabelia.datamanager.objects.AppInfo;
import com.drabelia.datamanager.objects.DataPlan;
import com.drabelia.datamanager.objects.DataUsage;
import com.drabelia.datamanager.objects.Globle;
import com.drabelia.datamanager.objects.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DatabaseFunctions {
    /**
     * Rebuilt by every openDB call; closeDB closes whichever helper is current.
     */
    public static DBHelper dbHelper;
    /**
     * Shared by every query method; it stays null until openDB runs and keeps the closed handle
     * after closeDB.
     */
    public static SQLiteDatabase db;
    /**
     * Set by getAppInfoArrayDirect to the usage since the plan start that no tracked app accounts
     * for: the full total minus each app's share.
     */
    public static long mTotalUsage = 0;
    /**
     * Set by getAppInfoArrayDirect to the full total for the range, before any app's usage is
     * subtracted.
     */
    public static long mOthersTotalUsage = 0;


    /**
     * Opens a new handle only when db is null or closed, so repeated calls reuse an open one; the
     * helper object is replaced each time regardless.
     */
    public static void openDB(Context context) {
        dbHelper = new DBHelper(context);
        if (db != null) {
            if (!db.isOpen())
                db = dbHelper.getWritableDatabase();
        } else
            db = dbHelper.getWritableDatabase();

    }

    /**
     * Requires a prior openDB, since db is dereferenced without a null check. The closed handle
     * stays in db, and the next openDB replaces it through its isOpen test.
     */
    public static void closeDB() {
        if (db.isOpen()) {
            db.close();
            dbHelper.close();
        }

    }

    /**
     * Deleting Plan
     *
     * @return boolean
     */
    public static boolean deletePlan(int planId) {
        try {
            // The int Id goes into the SQL as a text literal, such as '5' for planId 5; SQLite
            // converts it when comparing with the integer key, so it still matches. Deleting an Id
            // that does not exist is not an error and returns true.
            db.execSQL("delete from " + DBHelper.TABLE_DATA_PLAN + " where " + "Id = '"
                    + planId + "'");
            return true;
        } catch (Exception e) {
            Log.e("Plan deleted", "error : " + e.toString());
            return false;
        }
    }

    /**
     * Checking Plan Availability
     *
     * @return boolean
     */
    public static boolean isPlanAvailable(String usageType, String date) {
        Cursor cursor = null;
        try {
            // A plan covers date when FromDate <= date <= ToDate, inclusive at both ends and
            // compared as text, so all three must use one date format whose text order follows
            // calendar order. Any exception, including db not yet being opened, yields false.
            cursor = DatabaseFunctions.db.rawQuery("SELECT  * FROM " + DBHelper.TABLE_DATA_PLAN + " Where " + "UsageType" + " = ?"
                    + " AND ? >= FromDate AND ? <= ToDate", new String[]{usageType, date, date});
            if (cursor.getCount() > 0) {
                if (!cursor.isClosed() )
                    cursor.close();
                return true;
            }
            cursor.close();
        } catch (Exception e) {
            return false;
        }
        return false;
    }



    /**
     * Checking App Availability bY Package Name
     *
     * @return boolean
     */
    public static boolean isAppAvailableByPackageName(String packageName) {
        Cursor cursor = null;
        try {
            // The = comparison on text uses SQLite's default binary collation, so the package name
            // must match exactly, including case.
            cursor = DatabaseFunctions.db.rawQuery("SELECT  * FROM " + DBHelper.TABLE_APP_MASTER + " Where " + "PackageName" + " = ?",
                    new String[]{packageName});
            if (cursor.getCount() > 0) {
                if (!cursor.isClosed() )
                    cursor.close();
                return true;
            }
            cursor.close();
        } catch (Exception e) {
            return false;
        }
        return false;
    }
    /**
     * Check App Availability
     *
     * @return boolean
     */
    public static boolean isAppAvailable() {
        Cursor cursor = null;
        try {
            // True as soon as AppMaster holds any row at all.
            cursor = DatabaseFunctions.db.rawQuery("SELECT  * FROM " + DBHelper.TABLE_APP_MASTER, null);
            if (cursor.getCount() > 0) {
                if (!cursor.isClosed() )
                    cursor.close();
                return true;
            }
            cursor.close();
        } catch (Exception e) {
            return false;
        }
        return false;
    }


    /**
     * Adding TABLE_DATA_USAGE
     *
     * @return boolean
     */
    public static boolean saveDataUsage(String date, long usageCellular, long usageWifi) {
        try {

            // Always appends, so a second call for the same date adds another row and the range
            // queries below then return both.
            ContentValues objContentValues = new ContentValues();
            objContentValues.put("Date", date);
            objContentValues.put("UsageCellular", usageCellular);
            objContentValues.put("UsageWifi", usageWifi);

            db.insert(DBHelper.TABLE_DATA_USAGE, null,
                    objContentValues);

            return true;
        } catch (Exception e) {
            Log.e("TABLE_DATA_USAGE INSERT", "error : " + e.toString());
            return false;
        }

    }

    /**
     * Adding one app's usage of a day to TABLE_APP_DAILY_USAGE
     *
     * @return boolean
     */
    public static boolean saveAppDataUsage(String date, String packageName, long usageCellular, long usageWifi) {
        try {

            // Like saveDataUsage, this appends one row per call; nothing merges repeated rows for
            // the same date and package.
            ContentValues objContentValues = new ContentValues();
            objContentValues.put("Date", date);
            objContentValues.put("PackageName", packageName);
            objContentValues.put("UsageCellular", usageCellular);
            objContentValues.put("UsageWifi", usageWifi);

            db.insert(DBHelper.TABLE_APP_DAILY_USAGE, null,
                    objContentValues);

            return true;
        } catch (Exception e) {
            Log.e("TABLE_APP_DAILY INSERT", "error : " + e.toString());
            return false;
        }

    }

    /**
     * Adding TABLE_APP_MASTER
     *
     * @return boolean
     */
    public static boolean saveAppInfo(String appName,String packageName,long dataLimit) {
        try {

            // The Usage column is not set here, so new AppMaster rows leave it NULL.
            ContentValues objContentValues = new ContentValues();
            objContentValues.put("AppName", appName);
            objContentValues.put("PackageName", packageName);
            objContentValues.put("DataLimit", dataLimit);

            db.insert(DBHelper.TABLE_APP_MASTER, null,
                    objContentValues);

            return true;
        } catch (Exception e) {
            Log.e("TABLE_APP_MASTER INSERT", "error : " + e.toString());
            return false;
        }

    }

    /**
     * Adding TABLE_DATA_PLAN
     *
     * @return boolean
     */
    public static boolean savePlan(String usageType, int planType, String toDate, String fromDate,
                                   long dataLimit, int unlimitPlan) {
        try {

            // The parameters arrive as toDate then fromDate, matching the table's column order;
            // the date strings must use the format that the coverage queries compare against.
            ContentValues objContentValues = new ContentValues();
            objContentValues.put("UsageType", usageType);
            objContentValues.put("PlanType", planType);

            objContentValues.put("ToDate", toDate);
            objContentValues.put("FromDate", fromDate);
            objContentValues.put("DataLimit", dataLimit);
            objContentValues.put("UnlimitedPlan", unlimitPlan);

            db.insert(DBHelper.TABLE_DATA_PLAN, null,
                    objContentValues);

            return true;
        } catch (Exception e) {
            Log.e("TABLE_DATA_PLAN INSERT", "error : " + e.toString());
            return false;
        }

    }

    /**
     * Getting the usage rows within the dates of a particular Plan
     */
    public static ArrayList<DataUsage> getDataUsageArray(int planId) {
        ArrayList<DataUsage> dataUsages = new ArrayList<DataUsage>();
        String startDate = "";
        String endDate = "";
        Cursor cursor = null;
        try {

            // planId is an int, so concatenating it cannot put SQL text into the query. Id is the
            // primary key, so at most one row comes back.
            cursor = db.rawQuery("SELECT  ToDate,FromDate FROM " + DBHelper.TABLE_DATA_PLAN + " where " + "Id" + " = " + planId, null);

            while (cursor.moveToNext()) {
                // The SELECT lists ToDate first, so column 1 is FromDate (the start) and column 0
                // is ToDate (the end).
                startDate = cursor.getString(1);
                endDate = cursor.getString(0);
            }
            // Closed here because the variable is reused below, and finally closes only the cursor
            // it holds last.
            cursor.close();
            // BETWEEN is inclusive and compares the Date text, so rows dated on the plan's first
            // and last days are both included.
            cursor = db.rawQuery("SELECT  Id,Date,UsageCellular,UsageWifi FROM " + DBHelper.TABLE_DATA_USAGE + " where date "
                    + "between ? and ?", new String[]{startDate, endDate});

            while (cursor.moveToNext()) {

                DataUsage dataUsage = new DataUsage();
                dataUsage.setId(cursor.getInt(0));
                dataUsage.setDate(cursor.getString(1));
                dataUsage.setUsageCellular(cursor.getLong(2));
                dataUsage.setUsageWifi(cursor.getLong(3));

                dataUsages.add(dataUsage);
            }

        } catch (Exception e) {
            Log.e("getDataUsageArray", "error : " + e.toString());
            // Rows read before the failure are returned, so callers get a list either way.
            return dataUsages;
        } finally {
            if (cursor != null && !cursor.isClosed() )
                cursor.close();
        }

        return dataUsages;
    }

    /**
     * Getting AppInfoArray DataLimit And package Name
     */
    public static ArrayList<AppInfo> getAppInfoArray() {
        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
        Cursor cursor = null;
        try {

            // Id is autoincrement, so descending order lists the most recently added apps first;
            // the empty args array binds nothing.
            cursor = db.rawQuery("SELECT " + "AppName" + "," + "PackageName"+ "," + "DataLimit" + " FROM " + DBHelper.TABLE_APP_MASTER + " ORDER BY " + "Id" + " DESC", new String[]{});

            while (cursor.moveToNext()) {

                AppInfo appInfo = new AppInfo();
                appInfo.setAppName(cursor.getString(0));
                appInfo.setPackageName(cursor.getString(1));
                appInfo.setDataLimit(cursor.getLong(2));

                appInfos.add(appInfo);
            }

        } catch (Exception e) {
            Log.e("getAppInfoArray", "error : " + e.toString());
            return appInfos;
        } finally {
            if (cursor != null && !cursor.isClosed() )
                cursor.close();
        }

        return appInfos;
    }


    /**
     * Getting AppInfoArray DataLimit And package Name, with each app's usage since the given date
     */
    public static ArrayList<AppInfo> getAppInfoArrayDirect(String planFromDate,Globle.USAGE_TYPE type) {
        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
        Cursor cursor = null;
        try {

            cursor = db.rawQuery("SELECT " + "AppName" + "," + "PackageName"+ "," + "DataLimit" + " FROM " + DBHelper.TABLE_APP_MASTER + " ORDER BY " + "Id" + " DESC", new String[]{});
            // Both totals are reset before any work, so a failure in the steps below leaves them
            // at 0 rather than at values from an earlier call.
            mTotalUsage = 0;
            mOthersTotalUsage = 0;
            // planFromDate and the string from Utility.getTodayDate must both parse with
            // Globle.DATE_FORMAT; a ParseException ends in the catch with an empty list.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Globle.DATE_FORMAT);
            mTotalUsage = UsageLogs.getDataUsage(simpleDateFormat.parse(planFromDate), simpleDateFormat.parse(Utility.getTodayDate()),type);
            // mOthersTotalUsage keeps the whole total; only mTotalUsage is reduced in the loop.
            mOthersTotalUsage = mTotalUsage;

            while (cursor.moveToNext()) {

                AppInfo appInfo = new AppInfo();
                appInfo.setAppName(cursor.getString(0));
                appInfo.setPackageName(cursor.getString(1));
                appInfo.setDataLimit(cursor.getLong(2));
                // Each app is measured over the same range and usage type as the total. For
                // example, a total of 500 with apps using 120 and 80 ends with mTotalUsage at 300
                // and mOthersTotalUsage at 500. An exception mid-loop leaves mTotalUsage reduced
                // only by the apps already read.
                long usage = AppsUsageLogs.getAppDataUsage(cursor.getString(1),simpleDateFormat.parse(planFromDate), simpleDateFormat.parse(Utility.getTodayDate()),type);
                appInfo.setTotalDataUsage(usage);
                mTotalUsage -=usage;
                appInfos.add(appInfo);
            }

        } catch (Exception e) {
            Log.e("getAppInfoArray", "error : " + e.toString());
            return appInfos;
        } finally {
            if (cursor != null && !cursor.isClosed() )
                cursor.close();
        }

        return appInfos;
    }

    /**
     * Getting the usage rows of a particular Plan up to the given date
     */
    public static ArrayList<DataUsage> getDataUsageTotalForPlan(int planId, String todayDate) {
        ArrayList<DataUsage> dataUsages = new ArrayList<DataUsage>();
        String startDate = "";
        Cursor cursor = null;
        try {

            // Only the plan's start is read, and the range ends at todayDate instead of ToDate,
            // which gives the usage so far in a running plan. A todayDate earlier than FromDate
            // makes BETWEEN match nothing, so the list is empty.
            cursor = db.rawQuery("SELECT  FromDate FROM " + DBHelper.TABLE_DATA_PLAN + " where " + "Id" + " = " + planId, null);

            while (cursor.moveToNext()) {
                startDate = cursor.getString(0);
            }
            cursor.close();
            cursor = db.rawQuery("SELECT  Id,Date,UsageCellular,UsageWifi FROM " + DBHelper.TABLE_DATA_USAGE + " where date "
                    + "between ? and ?", new String[]{startDate, todayDate});

            while (cursor.moveToNext()) {

                DataUsage dataUsage = new DataUsage();
                dataUsage.setId(cursor.getInt(0));
                dataUsage.setDate(cursor.getString(1));
                dataUsage.setUsageCellular(cursor.getLong(2));
                dataUsage.setUsageWifi(cursor.getLong(3));

                dataUsages.add(dataUsage);
            }

        } catch (Exception e) {
            Log.e("UsageTotalForCellular", "error : " + e.toString());
            return dataUsages;
        } finally {
            if (cursor != null && !cursor.isClosed() )
                cursor.close();
        }

        return dataUsages;
    }
    /**
     * Getting UsageTotal of particular Month, given as two digits ("03") with a four-digit year
     */
    public static ArrayList<DataUsage> getDataUsageTotalForParticularMonth(String month, String year) {
        ArrayList<DataUsage> dataUsages = new ArrayList<DataUsage>();

        Cursor cursor = null;
        try {

            // strftime parses Date as an SQLite time string and returns zero-padded fields, so a
            // month of '3' never matches. A Date it cannot parse gives NULL, and that row is never
            // returned.
            cursor = db.rawQuery("SELECT  Id,Date,UsageCellular,UsageWifi"
                    + " FROM " + DBHelper.TABLE_DATA_USAGE
                    + " WHERE strftime('%m', " + "Date" + ") = ? and strftime('%Y', " + "Date" + ") = ?", new String[]{month, year});
            while (cursor.moveToNext()) {

                DataUsage dataUsage = new DataUsage();
                dataUsage.setId(cursor.getInt(0));
                dataUsage.setDate(cursor.getString(1));
                dataUsage.setUsageCellular(cursor.getLong(2));
                dataUsage.setUsageWifi(cursor.getLong(3));

                dataUsages.add(dataUsage);
            }

        } catch (Exception e) {
            Log.e("UsageTotalMonth", "error : " + e.toString());
            return dataUsages;
        } finally {
            if (cursor != null && !cursor.isClosed() )
                cursor.close();
        }

        return dataUsages;
    }

    /**
     * Returns usage rows dated on or after the local date six months before now, as SQLite
     * computes it when the query runs. date() yields YYYY-MM-DD text and the comparison is
     * textual, so stored Date values must use that form to be filtered correctly. The range has no
     * upper bound.
     */
    public static ArrayList<DataUsage> getDataUsageTotalForSixMonth() {
        ArrayList<DataUsage> dataUsages = new ArrayList<DataUsage>();

        Cursor cursor = null;
        try {


            cursor = db.rawQuery("SELECT  Id,Date,UsageCellular,UsageWifi"
                    + " FROM " + DBHelper.TABLE_DATA_USAGE
                 + " WHERE Date >= date('now', 'localtime', '-6 months')", null);
            while (cursor.moveToNext()) {

                DataUsage dataUsage = new DataUsage();
                dataUsage.setId(cursor.getInt(0));
                dataUsage.setDate(cursor.getString(1));
                dataUsage.setUsageCellular(cursor.getLong(2));
                dataUsage.setUsageWifi(cursor.getLong(3));

                dataUsages.add(dataUsage);
            }

        } catch (Exception e) {
            Log.e("UsageTotalMonth", "error : " + e.toString());
            return dataUsages;
        } finally {
            if (cursor != null && !cursor.isClosed() )
                cursor.close();
        }

        return dataUsages;
    }

    /**
     * Getting  Plan
     */
    public static DataPlan getDataPlan() {
        DataPlan dataPlans = new DataPlan();
          Cursor cursor = null;
        try {
            // Every row overwrites the same object, so the result is the last plan the query
            // returns; with no ORDER BY, SQLite decides that order. With no plans, the DataPlan is
            // returned as its constructor built it. Indexes 0 to 6 follow DBHelper's column order,
            // so reordering that CREATE TABLE breaks these reads.
            cursor = db.rawQuery("SELECT  * FROM " + DBHelper.TABLE_DATA_PLAN, null);
            while (cursor.moveToNext()) {
                dataPlans.setId(cursor.getInt(0));
                dataPlans.setUsageType(cursor.getString(1));
                dataPlans.setPlanType(cursor.getInt(2));
                dataPlans.setToDate(cursor.getString(3));
                dataPlans.setFromDate(cursor.getString(4));
                dataPlans.setDataLimit(cursor.getLong(5));
                dataPlans.setUnlimitedPlan(cursor.getInt(6));
            }
        } catch (Exception e) {
            Log.e("getDataPlan", "error : " + e.toString());
            return dataPlans;
        } finally {
            if (cursor != null && !cursor.isClosed() )
                cursor.close();
        }
        return dataPlans;
    }
    /**
     * Getting  Plan by usage type covering the given date
     */
    public static DataPlan getDataPlanByTypeANDDate(String usageType, String date) {
        DataPlan dataPlans = new DataPlan();
        Cursor cursor = null;
        try {
            // Uses the same coverage test as isPlanAvailable; if several plans of this type cover
            // the date, the last row returned fills the result.
            cursor = DatabaseFunctions.db.rawQuery("SELECT  * FROM " + DBHelper.TABLE_DATA_PLAN + " Where " + "UsageType" + " = ?"
                    + " AND ? >= FromDate AND ? <= ToDate", new String[]{usageType, date, date});
            while (cursor.moveToNext()) {
                dataPlans.setId(cursor.getInt(0));
                dataPlans.setUsageType(cursor.getString(1));
                dataPlans.setPlanType(cursor.getInt(2));
                dataPlans.setToDate(cursor.getString(3));
                dataPlans.setFromDate(cursor.getString(4));
                dataPlans.setDataLimit(cursor.getLong(5));
                dataPlans.setUnlimitedPlan(cursor.getInt(6));
            }
        } catch (Exception e) {
            Log.e("getDataPlanByTypeDate", "error : " + e.toString());
            return dataPlans;
        } finally {
            if (cursor != null && !cursor.isClosed() )
                cursor.close();
        }
        return dataPlans;
    }


    /**
     * Updating a data plan
     *
     * @return boolean
     */
    public static boolean updateDataPlan(int planId, String usageType, int planType, String toDate, String fromDate,
                                         long dataLimit, int unlimitPlan) {
        boolean updated = false;
        try {

            ContentValues objContentValues = new ContentValues();
            objContentValues.put("UsageType", usageType);
            objContentValues.put("PlanType", planType);

            objContentValues.put("ToDate", toDate);
            objContentValues.put("FromDate", fromDate);
            objContentValues.put("DataLimit", dataLimit);
            objContentValues.put("UnlimitedPlan", unlimitPlan);
            // Rewrites every column of the plan with this Id, so callers must pass the unchanged
            // values too.
            db.update(DBHelper.TABLE_DATA_PLAN, objContentValues, "Id" + " =?",
                    new String[]{String.valueOf(planId)});
            updated = true;
        } catch (Exception e) {
            Log.e("TABLE_DATA_PLAN Update", "error : " + e.toString());
            updated = false;
        }
        return updated;
    }
    /**
     * Updating data usage
     *
     * @return boolean
     */
    public static boolean updateDataUsage(int planId, String date, long usageCellular, String usageWifi) {
        boolean updated = false;
        try {

            // planId is matched against DataUsageMaster's own Id, the value that DataUsage.setId
            // receives in the getters above. usageWifi arrives as a String, and the long column's
            // numeric affinity stores a numeric string as a number.
            ContentValues objContentValues = new ContentValues();
            objContentValues.put("Date", date);
            objContentValues.put("UsageCellular", usageCellular);
            objContentValues.put("UsageWifi", usageWifi);


            db.update(DBHelper.TABLE_DATA_USAGE, objContentValues, "Id" + " =?",
                    new String[]{String.valueOf(planId)});
            updated = true;
        } catch (Exception e) {
            Log.e("TABLE_DATA_USAGE Update", "error : " + e.toString());
            updated = false;
        }
        return updated;
    }

    /**
     * Updating the data limit of an app
     *
     * @return boolean
     */
    public static boolean updateAppInfo(String packageName, long DataLimit) {
        boolean updated = false;
        try {

            ContentValues objContentValues = new ContentValues();
            // Only DataLimit changes, on every AppMaster row that carries this package name.
            objContentValues.put("DataLimit", DataLimit);
            db.update(DBHelper.TABLE_APP_MASTER, objContentValues, "PackageName" + " =?",
                    new String[]{String.valueOf(packageName)});
            updated = true;
        } catch (Exception e) {
            Log.e("TABLE_APP_MASTER Update", "error : " + e.toString());
            updated = false;
        }
        return updated;
    }
    /**
     * Deleting removeApp
     *
     * @return boolean
     */
    public static boolean removeApp(String packageName) {
        try {
            // The bound argument keeps packageName out of the SQL text. AppDailyUsage rows for the
            // package are not deleted, so its per-day history remains.
            db.execSQL("delete from " + DBHelper.TABLE_APP_MASTER + " where " + "PackageName" + " = ?",
                    new Object[]{packageName});
            // Its last counter reading goes too, so a later re-add starts from a new baseline.
            db.delete(DBHelper.TABLE_APP_USAGE, "PackageName = ?", new String[]{packageName});
            return true;
        } catch (Exception e) {
            Log.e("removeApp deleted", "error : " + e.toString());
            return false;
        }
    }
    /**
     * Adding app usage to TABLE_APP_USAGE
     *
     * @return boolean
     */
    public static boolean addAppUsage(String appName,String packageName,long uId,long usage) {
        try {

            // UID and Usage are put as strings; the long columns' numeric affinity stores numeric
            // strings as integers, which the getLong call in getAppLastUsage reads back.
            ContentValues objContentValues = new ContentValues();
            objContentValues.put("AppName", appName);
            objContentValues.put("PackageName", packageName);
            objContentValues.put("UID", ""+uId);
            objContentValues.put("Usage", ""+usage);

            db.insert(DBHelper.TABLE_APP_USAGE, null,
                    objContentValues);

            return true;
        } catch (Exception e) {
            Log.e("TABLE_APP_USAGE INSERT", "error : " + e.toString());
            return false;
        }

    }
    /**
     * checking isAppUsageAvailable
     *
     * @return boolean
     */
    public static boolean isAppUsageAvailable(long uID) {
        Cursor cursor = null;
        try {
            // The double-quoted value names no column, so SQLite reads it as a string, such as
            // '123' for UID 123, and numeric affinity on UID lets it equal the stored integer.
            cursor = DatabaseFunctions.db.rawQuery("SELECT  * FROM " + DBHelper.TABLE_APP_USAGE + " Where " + "UID" + " = \""
                    + uID + "\"", null);
            if (cursor.getCount() > 0) {
                if (!cursor.isClosed() )
                    cursor.close();
                return true;
            }
            cursor.close();
        } catch (Exception e) {
            return false;
        }
        return false;
    }
    /**
     * Getting the last stored usage of an app
     *
     * @return long
     */
    public static long getAppLastUsage(long uID) {
        long usage = 0;
        Cursor cursor = null;
        try {

            // Uses the same quoted-UID comparison as isAppUsageAvailable; if several rows share
            // the UID, the first one returned is used.
            cursor = db.rawQuery("SELECT " + "Usage" + " FROM " + DBHelper.TABLE_APP_USAGE + " Where " + "UID" + " = \""
                    + uID + "\"", null);

            // No row and an exception both give 0, so a 0 result does not tell a new app from a
            // zero reading; isAppUsageAvailable does. The returns inside try still run finally,
            // which closes the cursor on every path.
            if (!cursor.moveToNext()) {
                return usage;
            }
            return cursor.getLong(0);

        } catch (Exception e) {
            Log.e("getAppLastUsage", "error : " + e.toString());
            return usage;
        } finally {
            if (cursor != null && !cursor.isClosed() )
                cursor.close();
        }
    }
    /**
     * App Last usage update  TABLE_APP_USAGE
     *
     * @return boolean
     */
    public static boolean updateAppLastUsage(long uId, long usage) {
        boolean updated = false;
        try {
            ContentValues objContentValues = new ContentValues();
            // Overwrites the stored reading on every row with this UID; the String form of uId
            // binds against the integer column through affinity.
            objContentValues.put("Usage", ""+usage);
            db.update(DBHelper.TABLE_APP_USAGE, objContentValues, "UID" + " =?",
                    new String[]{String.valueOf(uId)});
            updated = true;
        } catch (Exception e) {
            Log.e("TABLE_DATA_PLAN Update", "error : " + e.toString());
            updated = false;
        }
        return updated;
    }
}
