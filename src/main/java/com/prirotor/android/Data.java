/*
 * Plain holder of the values that screens pass to each other. getInstance creates one instance on
 * its first call and returns that same instance afterwards.
 */
package com.prirotor.android;

/**
 * Values handed from one screen to the next: the chosen vehicle and the report's dates and event
 * types. Every screen reads and writes the one instance behind getInstance().
 */
public class Data {

	private static Data instance;

	private String vehicleId;
	private String vehicleNo;
	private String fromDate;
	private String toDate;
	private String[] eventType;

	/**
	 * The constructor is public, so an instance made with new is separate from the one getInstance
	 * shares.
	 */
	public Data() {
	}

	/**
	 * Synchronized, so two threads calling it at once cannot each create an instance.
	 */
	public static synchronized Data getInstance() {
		if (instance == null) {
			instance = new Data();
		}
		return instance;
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public String getVehicleNo() {
		return vehicleNo;
	}

	public void setVehicleNo(String vehicleNo) {
		this.vehicleNo = vehicleNo;
	}

	public String getFromDate() {
		return fromDate;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public String getToDate() {
		return toDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	public String[] getEventType() {
		return eventType;
	}

	/**
	 * The array is kept as given, not copied, so later writes into the caller's array show through
	 * getEventType.
	 */
	public void setEventType(String[] eventType) {
		this.eventType = eventType;
	}
}
