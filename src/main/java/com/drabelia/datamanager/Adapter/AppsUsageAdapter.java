/*
 * Fills a ListView with one row per AppInfo: the app's name, its icon looked up by package name,
 * its usage in scaled traffic units, and its share of the static total
 * DatabaseFunctions.mOthersTotalUsage, drawn as a progress bar and a percentage label. That static
 * total is shared with the database code and has to be set before rows are drawn, because every
 * row divides by it. Each getView call builds a fresh row view and fills it from the list entry at
 * that position.
 */
package com.drabelia.datamanager.Adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabelia.datamanager.DataMonitor.classes.TrafficUnitsUtil;
import com.drabelia.datamanager.R;
import com.drabelia.datamanager.database.DatabaseFunctions;
import com.drabelia.datamanager.objects.AppInfo;
import com.drabelia.datamanager.objects.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AppsUsageAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<AppInfo> appinfos = new ArrayList<AppInfo>();

    public AppsUsageAdapter(ArrayList<AppInfo> appinfoList, Context context) {
        appinfos = appinfoList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return appinfos.size();
    }

    @Override
    public Object getItem(int position) {
        return appinfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so nothing may rely on item ids to tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused, so no state such as
        // text color carries over from an earlier row; each call also loads the typefaces from
        // assets again.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app_usage, parent, false);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.textTitle = v.findViewById(R.id.app_title);
        viewHolder.textDataUsagePercentage = v.findViewById(R.id.myText_usage_percentage);
        viewHolder.textDataUsageLimit = v.findViewById(R.id.myText_limit_usage);
        viewHolder.appLogo = v.findViewById(R.id.app_logo);
        viewHolder.appEdit = v.findViewById(R.id.app_edit);
        viewHolder.appDelete = v.findViewById(R.id.app_delete);


        Drawable customDrawable = mContext.getResources().getDrawable(R.drawable.total_progress);
        Typeface mTypefaceS = Typeface.createFromAsset(mContext.getAssets(),"fonts/SourceSansPro-Semibold.ttf");
        Typeface.createFromAsset(mContext.getAssets(),"fonts/SourceSansPro-Regular.ttf");
        Typeface mTypefaceL = Typeface.createFromAsset(mContext.getAssets(),"fonts/SourceSansPro-Light.ttf");
        viewHolder.textTitle.setTypeface(mTypefaceL);
        viewHolder.textDataUsageLimit.setTypeface(mTypefaceS);
        viewHolder.textDataUsagePercentage.setTypeface(mTypefaceL);
        viewHolder.progressbarAppUsage = v.findViewById(R.id.progress_total_data);
        viewHolder.progressbarAppUsage.setProgressDrawable(customDrawable);
        viewHolder.textTitle.setText(appinfos.get(position).getAppName());
        try {
            PackageManager pm = mContext.getPackageManager();
            // If the package is not installed or the lookup throws, the exception is logged and
            // the layout's default image stays in place.
            Drawable icon = pm.getApplicationIcon(appinfos.get(position).getPackageName());
                viewHolder.appLogo.setImageDrawable(icon);
        } catch (Exception e){
            Log.e("AppsUsageAdapter", "Exception: " + e.toString());

        }
        try {
            // The stored usage is truncated to a long and converted twice, once for the number and
            // once for its unit suffix, and the two are joined with a space.
            String dataUsageLimit = TrafficUnitsUtil.getTodayTraffic((long) appinfos.get(position).getTotalDataUsage()).getValue() + " " + TrafficUnitsUtil.getTodayTraffic((long) appinfos.get(position).getTotalDataUsage()).getPostfix();

            Log.e("TAG Get App Usage", "App name" + appinfos.get(position).getAppName() + " data Limit :" + appinfos.get(position).getDataLimit());
            Log.e("TAG Get App Usage", "USage" + appinfos.get(position).getTotalDataUsage());
            // Example: usage 300 against a total of 1200 gives 300*100/1200 = 25.0. A total of 0
            // gives Infinity for positive usage, which takes the 100% branch below, or NaN for
            // zero usage, which fails every comparison and shows 0%.
            double percent = (appinfos.get(position).getTotalDataUsage() * 100)/ DatabaseFunctions.mOthersTotalUsage;
            viewHolder.textDataUsageLimit.setText(dataUsageLimit);
            if (percent > 0) {
                // The cast drops the fraction, so 25.9 draws as 25; values above 100 are clamped
                // by the ProgressBar to its maximum.
                viewHolder.progressbarAppUsage.setProgress((int) percent);
            } else {
                viewHolder.progressbarAppUsage.setProgress(0);
            }
            DecimalFormat df = Utility.getPercentageDecimalFormet();
            // The label is capped at 100% even though the bar received the raw value; the 25.0
            // example takes the middle branch, prints df.format(25.0) followed by %, and gets
            // white text because it exceeds 20.
            if (percent > 100) {
                viewHolder.textDataUsagePercentage.setText(df.format(100) + "%");
                viewHolder.textDataUsagePercentage.setTextColor(mContext.getResources().getColor(R.color.white));
            } else if(percent > 0) {
                viewHolder.textDataUsagePercentage.setText(df.format(percent) + "%");
                // At 20% or below the text keeps the layout's own color, which stays correct only
                // because every row is freshly inflated.
                if(percent > 20){
                    viewHolder.textDataUsagePercentage.setTextColor(mContext.getResources().getColor(R.color.white));
                }
            }else{
                viewHolder.textDataUsagePercentage.setText("0%");
            }

        } catch (Exception e){
            // Any failure in the usage block, such as a null entry in the list, is logged and
            // leaves the row's usage views as they were inflated.
            Log.e("Error in Usage: ", e.toString());
        }
        return v;
    }

    public class ViewHolder {

        TextView textTitle;
        TextView textDataUsageLimit;
        TextView textDataUsagePercentage;
        ImageView appLogo, appEdit, appDelete;
        ProgressBar progressbarAppUsage;

    }
}
