/*
 * Takes a snapshot of device traffic from Android's TrafficStats at construction time and keeps it
 * as megabyte doubles. Mobile and overall counters are read directly, and the wifi figures are
 * worked out from them. The setters only overwrite a stored value and do not recompute the totals
 * that depend on it.
 */
package com.drabelia.datamanager.objects;

import android.net.TrafficStats;

/**
 * Data container class for holding data usage values. 
 *
 */
public class DataUsageMaster {
	/**
	 * Bytes per megabyte (1048576), so dividing a byte count by it gives megabytes.
	 */
	private static final double MEGABYTE = 1024.0 * 1024.0;

	double mobileRecieved;
	double mobileSent;
	double mobileTotal;
	
	
	double wifiTotal;
	double wifiRecieved;
	double wifiSent;

	double totalRecieved;
	double totalSent;
	
	
	public DataUsageMaster() {
		
		// TrafficStats counts bytes since the device booted, so these are totals since boot, not
		// per day or per plan; for example, 5242880 received bytes become 5.0.
		mobileRecieved=TrafficStats.getMobileRxBytes()/MEGABYTE; 
		mobileSent=TrafficStats.getMobileTxBytes()/MEGABYTE; 
		mobileTotal=mobileRecieved+mobileSent;
		
		// The overall counters cover every network interface, not only mobile.
		totalRecieved = TrafficStats.getTotalRxBytes()/MEGABYTE; 
		totalSent = TrafficStats.getTotalTxBytes()/MEGABYTE; 
				
		// Wifi is taken to be whatever is not mobile: 12.0 MB received in total minus 5.0 MB on
		// mobile gives 7.0 MB. A counter that TrafficStats does not support comes back as
		// UNSUPPORTED and is divided like any other value.
		wifiRecieved= totalRecieved-mobileRecieved;
		wifiSent = totalSent-mobileSent;
		wifiTotal= wifiRecieved + wifiSent;		
	}

	public void setMobileRecieved(double mobileRecieved) {
		this.mobileRecieved = mobileRecieved;
	}

	public double getMobileSent() {
		return mobileSent;
	}

	public void setMobileSent(double mobileSent) {
		this.mobileSent = mobileSent;
	}

	public double getMobileTotal() {
		return mobileTotal;
	}

	public void setMobileTotal(double mobileTotal) {
		this.mobileTotal = mobileTotal;
	}

	public double getWifiRecieved() {
		return wifiRecieved;
	}

	public void setWifiRecieved(double wifiRecieved) {
		this.wifiRecieved = wifiRecieved;
	}

	public double getWifiSent() {
		return wifiSent;
	}

	public void setWifiSent(double wifiSent) {
		this.wifiSent = wifiSent;
	}

	public double getWifiTotal() {
		return wifiTotal;
	}

	public void setWifiTotal(double wifiTotal) {
		this.wifiTotal = wifiTotal;
	}

	public double getTotalRecieved() {
		return totalRecieved;
	}

	public void setTotalRecieved(double totalRecieved) {
		this.totalRecieved = totalRecieved;
	}

	public double getTotalSent() {
		return totalSent;
	}

	public void setTotalSent(double totalSent) {
		this.totalSent = totalSent;
	}
	
	
}
