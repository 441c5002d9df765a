/*
 * Bean for one playback point, holding a position and an event string, with unchecked accessors.
 */
package com.prirotor.android;

/**
 * One replayed position: where the vehicle was and the event logged there ("no" for none).
 */
public class RoutePlaybackListItem {

	/**
	 * The coordinates are boxed Doubles, so a point whose setter was never called returns null,
	 * not zero.
	 */
	private Double latitute;
	private Double longitute;
	private String eventType;

	public Double getLatitute() {
		return latitute;
	}

	public void setLatitute(Double latitute) {
		this.latitute = latitute;
	}

	public Double getLongitute() {
		return longitute;
	}

	public void setLongitute(Double longitute) {
		this.longitute = longitute;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
}
