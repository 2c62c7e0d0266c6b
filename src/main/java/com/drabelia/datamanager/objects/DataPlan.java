/*
 * Holds one data plan as plain fields with getters and setters, and builds a one-line text summary
 * of them in toString.
 */
package com.drabelia.datamanager.objects;

public class DataPlan {
	
	int id;
	int planType;
	/**
	 * A long, so the limit can go past the int range of about 2.1 billion.
	 */
	long dataLimit;
	String toDate;
	String fromDate;
	/**
	 * An int flag rather than a boolean, so it holds whatever number is set.
	 */
	int unlimitedPlan;
	String usageType;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getPlanType() {
		return planType;
	}
	public void setPlanType(int planType) {
		this.planType = planType;
	}
	public long getDataLimit() {
		return dataLimit;
	}
	public void setDataLimit(long dataLimit) {
		this.dataLimit = dataLimit;
	}
	public String getToDate() {
		return toDate;
	}
	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	public int getUnlimitedPlan() {
		return unlimitedPlan;
	}
	public void setUnlimitedPlan(int unlimitedPlan) {
		this.unlimitedPlan = unlimitedPlan;
	}
	public String getUsageType() {
		return usageType;
	}
	public void setUsageType(String usageType) {
		this.usageType = usageType;
	}
	public String getFromDate() {
		return fromDate;
	}
	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}
	
	
	@Override
	public String toString() {
		// Joins a label and its value for each of the seven fields into one string, with no
		// separator added between them.
		String string=
				"Id :"+this.getId()+
				"Usage Type:"+this.getUsageType()+
				"Plan Type: "+this.getPlanType()+
				"To date"+this.getToDate()+
				"From Date:"+this.getFromDate()+
				"Data Limit"+this.getDataLimit()+
				"Unlimit Plan"+this.getUnlimitedPlan();
		
		return string;
	}
	
	
}
