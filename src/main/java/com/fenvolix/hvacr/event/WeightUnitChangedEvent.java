/*
 * Carries a device MAC address and a weight unit as a mutable value object. Both fields are set by
 * the constructor and can be replaced through the setters, with no checks, so either may be null.
 */
package com.fenvolix.hvacr.event;

/**
 * 重量单位变更事件
 */
public class WeightUnitChangedEvent {
    private String deviceMac; // 设备MAC地址
    private String weightUnit; // 重量单位

    public WeightUnitChangedEvent(String deviceMac, String weightUnit) {
        this.deviceMac = deviceMac;
        this.weightUnit = weightUnit;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }
}
