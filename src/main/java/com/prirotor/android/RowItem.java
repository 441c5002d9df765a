/*
 * Holds the text shown for one vehicle: id, number, status, speed, location, current time and
 * engine status, all as plain strings with getters and setters and no checks.
 */
package com.prirotor.android;

public class RowItem {


    private String vehicleId;
    private String vehicleNo;
    private String vehicleStatus;
    private String vehicleSpeed;
    private String vehicleLocation;
    private String vehicleCurrentTime;
    private String vehicleEngineStatus;

    /**
     * Leaves every field null until the setters fill it.
     */
    public RowItem()
    {

    }

    /**
     * Arguments go to the fields in the order listed; the last one, brushColor, is stored as the
     * engine status, so getVehicleEngineStatus returns whatever was passed in that slot.
     */
    public RowItem( String vehicleId,String vehicleNo,String vehicleStatus,String vehicleSpeed,String vehicleLocation,String vehicleCurrentTime,String brushColor ) {
        super();
        this.vehicleId      = vehicleId;
        this.vehicleNo      = vehicleNo;
        this.vehicleStatus  = vehicleStatus;
        this.vehicleSpeed  = vehicleSpeed;
        this.vehicleLocation= vehicleLocation;
        this.vehicleCurrentTime= vehicleCurrentTime;
        this.vehicleEngineStatus= brushColor;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicledId) {
        this.vehicleId = vehicledId;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public String getVehicleStatus() {
        return vehicleStatus;
    }

    public void setVehicleStatus(String vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }

    public String getVehicleSpeed() {
        return vehicleSpeed;
    }

    /**
     * Speed is kept as the given text, so nothing is parsed or range-checked here.
     */
    public void setVehicleSpeed(String vehicleSpeed) {
        this.vehicleSpeed = vehicleSpeed;
    }

    public String getVehicleLocation() {
        return vehicleLocation;
    }

    public void setVehicleLocation(String vehicleLocation) {
        this.vehicleLocation = vehicleLocation;
    }

    public String getVehicleCurrentTime() {
        return vehicleCurrentTime;
    }

    public void setVehicleCurrentTime(String vehicleCurrentTime) {
        this.vehicleCurrentTime = vehicleCurrentTime;
    }

    public String getVehicleEngineStatus() {
        return vehicleEngineStatus;
    }

    public void setVehicleEngineStatus(String vehicleEngineStatus) {
        this.vehicleEngineStatus = vehicleEngineStatus;
    }
}
