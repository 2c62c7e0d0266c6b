/*
 * Builds the rows of the navigation drawer list from a list of DrawerMenu items, putting each
 * item's icon and title into item_drawer_menu. Which row looks selected is decided at draw time
 * from the static MainActivity.selectedMenuPosition, so changing that field only shows once the
 * list redraws its rows.
 */
package com.drabelia.datamanager.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabelia.datamanager.MainActivity;
import com.drabelia.datamanager.R;
import com.drabelia.datamanager.objects.DrawerMenu;

import java.util.ArrayList;

/**
 * Drawer rows, icon and title; the row at MainActivity.selectedMenuPosition is shown as selected.
 */
public class DrawerAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<DrawerMenu> mMenus;
    /**
     * Semibold for the selected row and Light for the rest; both are loaded once here so that
     * getView never reads the assets.
     */
    Typeface mTypefaceS, mTypefaceL;

    public DrawerAdapter(Context context, ArrayList<DrawerMenu> menus) {
        mContext = context;
        mMenus = menus;
        mTypefaceS = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Semibold.ttf");
        mTypefaceL = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Light.ttf");
    }

    @Override
    public int getCount() {
        return mMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return mMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position; it stays stable only while mMenus is not reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the background, colour and font of whatever row they showed before,
        // so every branch below sets all three again.
        View v = convertView;
        if (v == null)
            v = LayoutInflater.from(mContext).inflate(R.layout.item_drawer_menu, parent, false);
        ImageView imageIcon = v.findViewById(R.id.image_menu_icon);
        TextView textTitle = v.findViewById(R.id.text_menu_title);
        DrawerMenu menu = mMenus.get(position);
        imageIcon.setImageResource(menu.getIcon());
        textTitle.setText(menu.getTitle());
        boolean selected = position == MainActivity.selectedMenuPosition;
        // A colour of 0 is fully transparent, which clears the primary background a recycled
        // selected row may still carry.
        v.setBackgroundColor(selected ? mContext.getResources().getColor(R.color.primary) : 0);
        textTitle.setTextColor(mContext.getResources().getColor(selected ? R.color.white : R.color.primary_text));
        textTitle.setTypeface(selected ? mTypefaceS : mTypefaceL);
        return v;
    }
}
