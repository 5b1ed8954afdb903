/*
 * Plain model of one work record that ORMLite maps to a table, with one column per annotated
 * field. The six-argument constructor fills the descriptive fields for a new record. It leaves id,
 * imagePath and imageCount at their defaults until they are set.
 */
package com.fenvolix.hvacr.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One work record (rows in the "workInfo" table). Serializable because it is passed to
 * WorkAddActivity as the "workInfo" extra.
 */
@DatabaseTable(tableName = "workInfo")
public class WorkInfoModel implements Serializable {
    /**
     * The database assigns this on insert, and it stays 0 until the record is saved. There is no
     * getter, so ORMLite reads it by reflection for update and delete.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String name;
    //yyyy-MM-dd
    @DatabaseField
    private String date;
    //HH:mm:ss
    @DatabaseField
    private String time;
    @DatabaseField
    private String location;
    @DatabaseField
    private String address;
    @DatabaseField
    private String deviceName;
    //图片路径，多张以";"分隔
    @DatabaseField
    private String imagePath;
    /**
     * Set separately from imagePath. Nothing here keeps this value equal to the number of
     * ';'-separated paths.
     */
    @DatabaseField
    private int imageCount;

    /**
     * ORMLite needs this no-argument constructor to build the objects for the rows it reads.
     */
    public WorkInfoModel() {
        super();
    }

    /**
     * Argument order differs from field order: date and time come last, after deviceName.
     */
    public WorkInfoModel(String name, String location, String address, String deviceName, String date, String time) {
        this.name = name;
        this.location = location;
        this.address = address;
        this.deviceName = deviceName;
        this.date = date;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }
}
