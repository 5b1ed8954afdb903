package com.fenvolix.hvacr.event;

/**
 * 设备名称变更事件
 */
public class DeviceNameChangedEvent {
    /**
     * Carries the MAC of the renamed device and its new name. Posted only after the name is saved.
     */
    private String deviceMac; // 设备MAC地址
    private String deviceName; // 新的设备名称

    public DeviceNameChangedEvent(String deviceMac, String deviceName) {
        this.deviceMac = deviceMac;
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
