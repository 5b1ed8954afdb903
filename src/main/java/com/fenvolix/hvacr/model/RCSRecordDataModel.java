/*
 * Holds one saved reading of an RCS record as a row of the ORMLite table rcsRecordData, carrying
 * weight, weight unit, work mode and an over-range flag. Rows are grouped by recordInfoId, and
 * equals and hashCode use that id with recordTime, the same scheme as the DMG records. getModeStr
 * turns the work mode code into a display label.
 */
package com.fenvolix.hvacr.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "rcsRecordData")
public class RCSRecordDataModel implements Serializable {
    @Expose
    @DatabaseField(generatedId = true, unique = true)
    public int id;
    //记录时间
    @Expose
    @DatabaseField
    public String recordTime;
    //当前重量
    @Expose
    @DatabaseField
    private float weight;
    //重量单位
    @Expose
    @DatabaseField
    private String weightUnit;
    //0x00/0x01:重量测量模式;0x41:回收模式;
    //0x42:回收结束;0x81:加注模式;0x82:加注结束
    @Expose
    @DatabaseField
    private int workMode;
    /*
    0x00:范 围内
    0x01:已 超重
     */
    @Expose
    @DatabaseField
    private int exceedingRangeFlag;

    /**
     * Parent record id; part of the identity together with recordTime.
     */
    @Expose
    @DatabaseField
    private int recordInfoId;

    public RCSRecordDataModel() {
        super();
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public int getRecordInfoId() {
        return recordInfoId;
    }

    public void setRecordInfoId(int recordInfoId) {
        this.recordInfoId = recordInfoId;
    }


    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public int getWorkMode() {
        return workMode;
    }

    /**
     * Accepts any int; codes other than the listed ones display as "--" in getModeStr.
     */
    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    public int getExceedingRangeFlag() {
        return exceedingRangeFlag;
    }

    public void setExceedingRangeFlag(int exceedingRangeFlag) {
        this.exceedingRangeFlag = exceedingRangeFlag;
    }

    /**
     * Prints only the identity pair.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("RCSRecordDataModel{");
        builder.append("recordInfoId='").append(recordInfoId).append('\'');
        builder.append(", recordTime='").append(recordTime).append('\'');
        builder.append('}');
        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        RCSRecordDataModel model = (RCSRecordDataModel) o;
        return this.recordInfoId == model.recordInfoId &&
                this.recordTime.equals(model.recordTime);
    }

    /**
     * Hashes the joined string: recordInfoId 5 with recordTime "08:00" gives "508:00", and a null
     * recordTime becomes "5null" without throwing.
     */
    @Override
    public int hashCode() {
        return (recordInfoId + recordTime).hashCode();
    }

    /**
     * Both 0x00 and 0x01 give the weight measurement label, and any code not listed, such as 0x43,
     * gives "--".
     */
    public String getModeStr(Context mContext) {
        String workModeStr;
        switch (workMode) {
            case 0x00:
            case 0x01:
                workModeStr = "重量测量模式";
                break;
            case 0x41:
                workModeStr = "回收模式";
                break;
            case 0x42:
                workModeStr = "回收结束";
                break;
            case 0x81:
                workModeStr = "加注模式";
                break;
            case 0x82:
                workModeStr = "加注结束";
                break;
            default:
                workModeStr = "--";
        }
        return workModeStr;
    }
}
