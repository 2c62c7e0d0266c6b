/*
 * Holds one drawer row, immutable once built: its section type, its title and its icon.
 */
package com.drabelia.datamanager.objects;

/**
 * One drawer row: the section type that MainActivity.loadFragment switches on, its title and icon.
 */
public class DrawerMenu {

	int type;
	String title;
	/**
	 * A drawable resource id, passed to ImageView.setImageResource by DrawerAdapter.
	 */
	int icon;

	public DrawerMenu(int type, String title, int icon) {
		this.type = type;
		this.title = title;
		this.icon = icon;
	}
	public int getType() {
		return type;
	}
	public String getTitle() {
		return title;
	}
	public int getIcon() {
		return icon;
	}
}
