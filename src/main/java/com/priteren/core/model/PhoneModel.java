/*
 * Holder of phone and app details, filled field by field through its setters. Each setter stores
 * its argument as given, with no checks. Arrays such as cpuInfo are kept by reference, so later
 * changes to the caller's array show here.
 */
package com.priteren.core.model;

/**
 * Description: 手机信息，由 PhoneUtil.convert 填充
 */
public class PhoneModel {

    private boolean airModeOpen;
    private String phoneNumber;
    /**
     * An int code set by the caller; nothing here checks its range.
     */
    private int netWorkType;
    private String iMSI;
    private String iMEI;
    private String model;
    private String brand;
    private String version;
    /**
     * Kept as text rather than a number, so any unit or format comes from whoever sets it.
     */
    private String totalMemory;
    private int screenWidth;
    private int screenHeight;
    private String packageName;
    private String macAddress;
    /**
     * Null is accepted, and the reference itself is stored.
     */
    private String[] cpuInfo;
    private String appUuid;
    private int appVersionCode;
    private String appVersionName;

    public void setAirModeOpen(boolean airModeOpen) {
        this.airModeOpen = airModeOpen;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setNetWorkType(int netWorkType) {
        this.netWorkType = netWorkType;
    }

    public void setiMSI(String iMSI) {
        this.iMSI = iMSI;
    }

    public void setiMEI(String iMEI) {
        this.iMEI = iMEI;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTotalMemory(String totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setCpuInfo(String[] cpuInfo) {
        this.cpuInfo = cpuInfo;
    }

    public void setAppUuid(String appUuid) {
        this.appUuid = appUuid;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }
}
