/*
 * Shows each AppInfo of the supplied list as a card holding the app's icon in a RecyclerView.
 * Binding a row also reads that app's UID traffic counters into the public totalDataUsage field,
 * so the field holds the figure for whichever row was bound last. Tapping a card starts
 * AddAppDetailActivity with the row's position and a tag naming this adapter as the source.
 */
package com.drabelia.datamanager.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drabelia.datamanager.AddAppDetailActivity;
import com.drabelia.datamanager.R;
import com.drabelia.datamanager.database.DatabaseFunctions;
import com.drabelia.datamanager.objects.AppInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
    ArrayList<AppInfo> mItems;
    public double totalDataUsage;
    private Context mContext;
    PackageManager packageManager;
    DecimalFormat df;

    private List<AppInfo> origPackageNames;
    private static final double MEGABYTE = 1024.0 * 1024.0;

    /**
     * The list is kept by reference, so the item count and the bound rows follow whatever the
     * caller's list holds when the RecyclerView asks; changes to it still need the usual notify
     * calls before they are redrawn.
     */
    public AppListAdapter(ArrayList<AppInfo> items, Context context, PackageManager pm) {
        mItems = items;
        mContext = context;
        packageManager = pm;
        df = new DecimalFormat("#.##");
    }

    public AppListAdapter(){

    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app_list, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        // Runs once per created holder, not once per bind, so the database open happens only as
        // often as the RecyclerView inflates new rows.
        DatabaseFunctions.openDB(mContext);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        final AppInfo pInfo = mItems.get(i);
        viewHolder.imageIcon.setImageDrawable(pInfo.getDrawable());
        // received plus transmitted traffic of the app, in megabytes
        totalDataUsage= ((double) (TrafficStats.getUidRxBytes(pInfo.getUID()))
                / MEGABYTE)
                + ((double) (TrafficStats.getUidTxBytes(pInfo.getUID()))
                / MEGABYTE);
        // The listener captures the position i bound here; a holder rebound to another row gets a
        // new listener, so each card reports the row it currently shows.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i1 = new Intent(mContext, AddAppDetailActivity.class);
                // The position travels as text, e.g. row 3 becomes the string "3", so a receiver
                // gets a String extra rather than an int; FromWhere tells the activity which
                // screen started it.
                i1.putExtra("Position", i + "");
                i1.putExtra("FromWhere","AppListAdapter");
                mContext.startActivity(i1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public ImageView imageIcon;


        public ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardview);
            imageIcon = itemView.findViewById(R.id.imageview_app_icon);
        }

    }
}
