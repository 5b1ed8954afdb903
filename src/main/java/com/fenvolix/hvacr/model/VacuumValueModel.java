/*
 * Stores one row of the ORMLite table vacuum: a temperature and a micron value with a generated
 * _id, with COLUMN_ constants that match the column names for queries.
 */
package com.fenvolix.hvacr.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "vacuum")
public class VacuumValueModel {
 @Expose
 @DatabaseField(columnName = "_id", generatedId = true)
    public int _id;

    @Expose
    @DatabaseField(columnName = "temper")
    public float temper;

    @Expose
    @DatabaseField(columnName = "micron")
    public float micron;

    /**
     * Keep these equal to the columnName values above.
     */
    public final static String COLUMN_ID = "_id";
    public final static String COLUMN_TEMPER = "temper";
    public final static String COLUMN_MICRON = "micron";

    public VacuumValueModel() {

    }

    /**
     * Arguments come as micron then temper, the reverse of the field declaration order, so callers
     * must pass them in this order.
     */
    public VacuumValueModel(int _id, float micron, float temper) {
        this._id = _id;
        this.micron = micron;
        this.temper = temper;
    }


    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public float getMicron() {
        return micron;
    }

    public void setMicron(float micron) {
        this.micron = micron;
    }

    public float getTemper() {
        return temper;
    }

    public void setTemper(float temper) {
        this.temper = temper;
    }

    @Override
    public String toString() {
        return "RefsValueModel{_id=" + _id +
                ", micron=" + micron +
                ", temper=" + temper +
                '}';
    }
}
