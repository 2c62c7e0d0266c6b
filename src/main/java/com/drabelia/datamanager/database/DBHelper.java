/*
 * Creates and versions the app's SQLite database. When the file is first created, onCreate builds
 * five tables (plans, daily totals, tracked apps, last per-app counter readings and per-app daily
 * usage), and onUpgrade drops those five and calls onCreate again. The table-name constants are
 * what the query code uses to reach them.
 */
package com.drabelia.datamanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public static final String TAG = DBHelper.class.getSimpleName();
    // Database Version
    public static final int DB_VERSION = 1;
    // Database Name
    public static final String DB_NAME = "DataManagementDB";
    private Context mContext;
    public static final String TABLE_DATA_PLAN ="DataPlan";
    public static final String TABLE_DATA_USAGE ="DataUsageMaster";
    public static final String TABLE_APP_MASTER ="AppMaster";
    public static final String TABLE_APP_USAGE ="AppUsageMaster";
    public static final String TABLE_DATA_MASTER ="DataMaster";
    // Each tracked app's usage per day; AppUsageMaster holds only its last counter reading.
    public static final String TABLE_APP_DAILY_USAGE ="AppDailyUsage";

    public DBHelper(Context context) {
        // Passing null selects the default cursor factory. When the file is first opened,
        // SQLiteOpenHelper compares DB_VERSION with the version stored in it and calls onCreate or
        // onUpgrade.
        super(context, DB_NAME, null, DB_VERSION);
        mContext=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // create table
        String sql="CREATE TABLE IF NOT EXISTS "+ TABLE_DATA_PLAN+"(Id integer primary key autoincrement, UsageType VARCHAR," +
                "PlanType integer," +
                "ToDate Date,FromDate Date,DataLimit long,UnlimitedPlan integer);";
        // Readers fetch DataPlan columns by position, so the order Id, UsageType, PlanType,
        // ToDate, FromDate, DataLimit, UnlimitedPlan must not change. ToDate and FromDate hold
        // strings that the plan queries compare as text.
        db.execSQL(sql);


        sql="CREATE TABLE IF NOT EXISTS "+ TABLE_DATA_USAGE +"(Id integer primary key autoincrement, " +
                "Date Date,UsageCellular long,UsageWifi long);";
        db.execSQL(sql);




        sql="CREATE TABLE IF NOT EXISTS "+ TABLE_APP_MASTER+"(Id integer primary key autoincrement, AppName VARCHAR," +
                "PackageName VARCHAR," +
                "Usage long,DataLimit long);";
        db.execSQL(sql);



        // SQLite does not enforce type names such as long; it gives them numeric affinity, so
        // numeric strings written into UID and Usage are stored as integers.
        sql="CREATE TABLE IF NOT EXISTS "+ TABLE_APP_USAGE +"(Id integer primary key autoincrement, AppName VARCHAR," +
                "PackageName VARCHAR," +
                "UID long,Usage long);";
         db.execSQL(sql);

        sql="CREATE TABLE IF NOT EXISTS "+ TABLE_APP_DAILY_USAGE +"(Id integer primary key autoincrement, " +
                "Date Date,PackageName VARCHAR,UsageCellular long,UsageWifi long);";
        db.execSQL(sql);
    }

    /**
     * Runs when DB_VERSION exceeds the version stored in the file. The names dropped below must
     * match the tables onCreate builds, because CREATE TABLE IF NOT EXISTS leaves any table that
     * was not dropped with its old schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS DataPlan");
        db.execSQL("DROP TABLE IF EXISTS DataUsageMaster");
        db.execSQL("DROP TABLE IF EXISTS AppMaster");
        db.execSQL("DROP TABLE IF EXISTS AppUsageMaster");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_DAILY_USAGE);

        // Every stored row in the dropped tables is lost. The tables come back empty with the
        // current schema.
        onCreate(db);
    }


}
