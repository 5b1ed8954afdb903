/*
 * Carries one row of refrigerant lookup values, a pressure step in psi with its dew and bubble
 * values, for Gson; unlike the other models it has no ORMLite annotations.
 */
package com.fenvolix.hvacr.model;

import com.google.gson.annotations.Expose;

public class RefsValueModel {

    @Expose
    public int _id;

    /**
     * A whole number, so a fractional pressure cannot be held here.
     */
    @Expose
    public int psi;

    @Expose
    public float dew;

    @Expose
    public float bubble;

    public RefsValueModel() {
        super();
    }

    public RefsValueModel(int _id, int psi, float dew, float bubble) {
        super();

        this._id = _id;
        this.psi = psi;
        this.dew = dew;
        this.bubble = bubble;
    }

    /**
     * Leaves _id at its default of 0.
     */
    public RefsValueModel(int psi, float dew, float bubble) {
        super();

        this.psi = psi;
        this.dew = dew;
        this.bubble = bubble;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getPsi() {
        return psi;
    }

    public void setPsi(int psi) {
        this.psi = psi;
    }

    public float getDew() {
        return dew;
    }

    public void setDew(float dew) {
        this.dew = dew;
    }

    public float getBubble() {
        return bubble;
    }

    public void setBubble(float bubble) {
        this.bubble = bubble;
    }

    @Override
    public String toString() {
        return "RefsValueModel{_id=" + _id +
                ", psi=" + psi +
                ", dew=" + dew +
                ", bubble=" + bubble +
                '}';
    }
}
