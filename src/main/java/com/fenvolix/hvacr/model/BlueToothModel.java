/*
 * Stores one known Bluetooth device as a row of the ORMLite table bluetooth and as a Gson object,
 * with its address, name, model type code and connection fields. Two models are equal when their
 * mac strings are equal, matching the unique index on that column, so hash-based collections keep
 * one entry per address. The static helpers turn the numeric type into a model name and report
 * whether that type is supported.
 */
package com.fenvolix.hvacr.model;

import android.bluetooth.BluetoothDevice;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "bluetooth")
public class BlueToothModel implements Serializable {

    @Expose
    @DatabaseField(generatedId = true)
    public int id;
    /**
     * Unique and indexed, so the database rejects a second row with the same address; equals and
     * hashCode need it non-null.
     */
    @Expose
    @DatabaseField(index = true, unique = true)
    public String mac;
    @Expose
    @DatabaseField
    public String name;
    @Expose
    @DatabaseField
    public int type;
    @Expose
    @DatabaseField
    public String deviceUUID;
    @Expose
    @DatabaseField
    public String deviceInfo;
    @Expose
    @DatabaseField
    public int connectState;
    @Expose
    @DatabaseField
    public int connectable;
    @Expose
    @DatabaseField
    public long createTime;


    public BlueToothModel(String mac, String name) {
        super();
        this.mac = mac;
        this.name = name;
    }

    /**
     * Copies only the address and name from the system device; type, connection fields and
     * createTime keep their defaults until set.
     */
    public BlueToothModel(BluetoothDevice mDevice) {
        super();

        this.mac = mDevice.getAddress();
        this.name = mDevice.getName();

    }

    public BlueToothModel() {
        super();
    }

    @Override
    public boolean equals(Object o) {
        // Compares by address only, so rows with different ids or names but the same mac are
        // equal.
        if (o instanceof BlueToothModel) {
            BlueToothModel model = (BlueToothModel) o;
            return mac.equals(model.getMac());
        }
        return false;
    }


    @Override
    public int hashCode() {
        return mac.hashCode();
    }

    /**
     * Leaves out type, the connection fields and createTime.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id=").append(id)
                .append(", mac=").append(mac)
                .append(", name=").append(name)
                .append(", deviceUUID=").append(deviceUUID)
                .append(", deviceInfo=").append(deviceInfo);
        return builder.toString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getDeviceUUID() {
        return deviceUUID;
    }


    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }


    /**
     * Ignores the stored deviceInfo column and derives the label from type each time;
     * getDeviceInfoOld returns the stored value.
     */
    public String getDeviceInfo() {
        return getDeviceInfo(type);
    }

    public String getDeviceInfoOld() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public int getConnectState() {
        return connectState;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public int getConnectable() {
        return connectable;
    }

    public void setConnectable(int connectable) {
        this.connectable = connectable;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns an empty string for any code not listed; 257 and 260 both map to MG-10W.
     */
    public static String getDeviceInfo(int type) {
        String deviceInfo = "";
        switch (type) {
            case 257://MG-10W
            case 260://MG-10W
                deviceInfo = "MG-10W";
                break;
            case 256://MG-100W
                deviceInfo = "MG-100W";
                break;

            case 515://RCS-320W(0x0203)
                deviceInfo = "RCS-320W";
                break;
            case 516://RCS-320W-HS(0x0204)
                deviceInfo = "RCS-320W-HS";
                break;
            case 517://RCS-320CW(0x0205)
                deviceInfo = "RCS-320CW";
                break;
            case 518://RCS-320CW-HS(0x0206)
                deviceInfo = "RCS-320CW-HS";
                break;
            default:
                break;
        }
        return deviceInfo;
    }

    /**
     * Its list differs from getDeviceInfo: 260 has a label there but is reported unusable here,
     * and any code not listed is unusable.
     */
    public static boolean isUsable(int type) {
        switch (type) {
            case 256://MG-100W
            case 257://MG-10W
            case 515://RCS-320W(0x0203)
            case 516://RCS-320W-HS(0x0204)
            case 517://RCS-320CW(0x0205)
            case 518://RCS-320CW-HS(0x0206)
                return true;
            default:
                return false;
        }

    }


}
