/*
 * Bean holding the three strings of one report row, set and read through plain accessors with no
 * checks or defaults.
 */
package com.prirotor.android;

/**
 * One row of the event report.
 */
public class ReportsItem {

	private String eventType;
	private String address;
	private String timeStamp;

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}
