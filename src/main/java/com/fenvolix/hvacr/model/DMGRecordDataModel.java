/*
 * Holds one saved reading of a DMG record as a row of the ORMLite table dmgRecordData, also
 * serialisable by Gson since every field carries @Expose. A reading stores its time, the units in
 * use, low and high side pressures and temperatures, work mode and sub-mode, the refrigerant name
 * and the float values sh, sc, vsat, lsat and decayRatio. Rows belong to a record through
 * recordInfoId, and identity for equals and hashCode is that id plus recordTime, not the generated
 * id.
 */
package com.fenvolix.hvacr.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "dmgRecordData")
public class DMGRecordDataModel implements Serializable {
    /**
     * Database key only; two rows with different ids but the same record and time compare equal.
     */
    @Expose
    @DatabaseField(generatedId = true, unique = true)
    public int id;
    //记录时间
    @Expose
    @DatabaseField
    public String recordTime;
    //压力单位
    @Expose
    @DatabaseField
    private String pressureUnit;
    //温度单位
    @Expose
    @DatabaseField
    private String temperUnit;
    //低压压力
    @Expose
    @DatabaseField
    private float lowPressure;
    //高压压力
    @Expose
    @DatabaseField
    private float highPressure;
    //低压温度
    @Expose
    @DatabaseField
    private float lowTemp;
    //高压温度
    @Expose
    @DatabaseField
    private float highTemp;

    /**
     * Stored as plain codes; this class does not interpret them.
     */
    @Expose
    @DatabaseField
    private int workMode;

    @Expose
    @DatabaseField
    private int workSubMode;


    @Expose
    @DatabaseField
    private float sh;

    @Expose
    @DatabaseField
    private float sc;

    @Expose
    @DatabaseField
    private float decayRatio;

    /**
     * Shows only the two identity fields, not the measured values.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DMGRecordDataModel{");
        builder.append("recordInfoId='").append(recordInfoId).append('\'');
        builder.append(", recordTime='").append(recordTime).append('\'');
        builder.append('}');
        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        DMGRecordDataModel model = (DMGRecordDataModel) o;
        return this.recordInfoId == model.recordInfoId &&
                this.recordTime.equals(model.recordTime);
    }

    /**
     * Joins the id and time before hashing: recordInfoId 12 with recordTime "10:30" hashes the
     * string "1210:30". Different pairs can yield the same string, and equals then tells them
     * apart.
     */
    @Override
    public int hashCode() {
        return (recordInfoId + recordTime).hashCode();
    }


    @Expose
    @DatabaseField
    private float vsat;

    @Expose
    @DatabaseField
    private float lsat;

    /**
     * Links the reading to its parent record; together with recordTime it forms the identity used
     * by equals.
     */
    @Expose
    @DatabaseField
    private int recordInfoId;

    @Expose
    @DatabaseField
    private String refrigerant;

    public DMGRecordDataModel() {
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

    public String getPressureUnit() {
        return pressureUnit;
    }

    public void setPressureUnit(String pressureUnit) {
        this.pressureUnit = pressureUnit;
    }

    public String getTemperUnit() {
        return temperUnit;
    }

    public void setTemperUnit(String temperUnit) {
        this.temperUnit = temperUnit;
    }

    public float getLowPressure() {
        return lowPressure;
    }

    public void setLowPressure(float lowPressure) {
        this.lowPressure = lowPressure;
    }

    public float getHighPressure() {
        return highPressure;
    }

    public void setHighPressure(float highPressure) {
        this.highPressure = highPressure;
    }

    public float getLowTemp() {
        return lowTemp;
    }

    public void setLowTemp(float lowTemp) {
        this.lowTemp = lowTemp;
    }

    public float getHighTemp() {
        return highTemp;
    }

    public void setHighTemp(float highTemp) {
        this.highTemp = highTemp;
    }

    public int getRecordInfoId() {
        return recordInfoId;
    }

    public void setRecordInfoId(int recordInfoId) {
        this.recordInfoId = recordInfoId;
    }

    public float getVsat() {
        return vsat;
    }

    public void setVsat(float vsat) {
        this.vsat = vsat;
    }

    public float getSh() {
        return sh;
    }

    public void setSh(float sh) {
        this.sh = sh;
    }

    public float getLsat() {
        return lsat;
    }

    public void setLsat(float lsat) {
        this.lsat = lsat;
    }

    public float getSc() {
        return sc;
    }

    public void setSc(float sc) {
        this.sc = sc;
    }

    public String getRefrigerant() {
        return refrigerant;
    }

    public void setRefrigerant(String refrigerant) {
        this.refrigerant = refrigerant;
    }

    public int getWorkMode() {
        return workMode;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    public int getWorkSubMode() {
        return workSubMode;
    }

    public void setWorkSubMode(int workSubMode) {
        this.workSubMode = workSubMode;
    }

    public float getDecayRatio() {
        return decayRatio;
    }

    public void setDecayRatio(float decayRatio) {
        this.decayRatio = decayRatio;
    }
}
