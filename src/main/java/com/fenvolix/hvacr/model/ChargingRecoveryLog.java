package com.fenvolix.hvacr.model;

import android.content.Context;

import com.fenvolix.hvacr.R;

/**
 * One charging or recovery run, kept as a JSON list in preference
 * "preference_charging_recovery_log".
 */
public class ChargingRecoveryLog {
    //0:加注 1:回收
    private int mode;
    //设定值（含单位）
    private String value;
    //开始时间 yyyy-MM-dd HH:mm:ss
    private String startTime;
    //结束时间 yyyy-MM-dd HH:mm:ss
    private String endTime;

    public ChargingRecoveryLog() {
        super();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Any mode other than 0 and 1 gives "--".
     */
    public String getModeStr(Context mContext) {
        switch (mode) {
            case 0:
                return mContext.getString(R.string.charging);
            case 1:
                return mContext.getString(R.string.recovery);
            default:
                return "--";
        }
    }
}
