// Stand-in for the Baidu location SDK's LocationClientOption: scan span and the other request settings.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    int scanSpan;
    String coorType = "gcj02";
    boolean openGps;
    boolean needAddress;
    boolean needLocationDescribe;
    boolean ignoreKillProcess = true;
    LocationMode locationMode = LocationMode.Hight_Accuracy;

    /** Milliseconds between fixes; below 1000 means one fix per start/requestLocation. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        this.needLocationDescribe = need;
    }

    public void setIgnoreKillProcess(boolean ignore) {
        this.ignoreKillProcess = ignore;
    }

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }
}
