/*
 * Holds one app for two different lists: a tracked app with its limit and usage, or an installed
 * app with its icon, UID and traffic. Only the fields a list needs are set, and the others keep
 * their defaults.
 */
package com.drabelia.datamanager.objects;

import android.graphics.drawable.Drawable;

/**
 * One app: a tracked app from the database (name, package, limit, usage) or an installed app
 * offered in the add grid (name, package, icon, UID, traffic since boot in MB).
 */
public class AppInfo {

	String appName;
	String packageName;
	long dataLimit;
	/**
	 * Usage of a tracked app; setPercentageUsage stores a separate figure next to it.
	 */
	double totalDataUsage;
	double percentageUsage;
	Drawable drawable;
	boolean selected;
	/**
	 * The Linux UID of the installed app.
	 */
	int UID;
	/**
	 * The installed app's traffic, stored as a double.
	 */
	double bytes;

	public AppInfo() {
	}
	/**
	 * Builds an item with only its selection state set; every other field keeps its default.
	 */
	public AppInfo(boolean selected) {
		this.selected = selected;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public long getDataLimit() {
		return dataLimit;
	}
	public void setDataLimit(long dataLimit) {
		this.dataLimit = dataLimit;
	}
	public double getTotalDataUsage() {
		return totalDataUsage;
	}
	public void setTotalDataUsage(double totalDataUsage) {
		this.totalDataUsage = totalDataUsage;
	}
	public void setPercentageUsage(double percentageUsage) {
		this.percentageUsage = percentageUsage;
	}
	public Drawable getDrawable() {
		return drawable;
	}
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public int getUID() {
		return UID;
	}
	public void setUID(int UID) {
		this.UID = UID;
	}
	public void setBytes(double bytes) {
		this.bytes = bytes;
	}
}
