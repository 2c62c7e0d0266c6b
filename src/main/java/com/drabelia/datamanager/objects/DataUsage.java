/*
 * Holds one usage record: an id, a cellular figure, a wifi figure and a date string, each behind a
 * plain getter and setter.
 */
package com.drabelia.datamanager.objects;

/**
 * Data container class for data usage values.
 *
 */
public class DataUsage {

	int id;
	/**
	 * Longs, so large byte counts fit without overflow.
	 */
	long usageCellular; 
	long usageWifi;
	String date;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getUsageCellular() {
		return usageCellular;
	}
	public void setUsageCellular(long usageCellular) {
		this.usageCellular = usageCellular;
	}
	public long getUsageWifi() {
		return usageWifi;
	}
	public void setUsageWifi(long usageWifi) {
		this.usageWifi = usageWifi;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
