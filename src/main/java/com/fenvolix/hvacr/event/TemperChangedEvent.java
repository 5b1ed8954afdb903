package com.fenvolix.hvacr.event;

/**
 * 温度手动修改事件
 */
public class TemperChangedEvent {
    /**
     * type is "TL" or "TH". temper is the raw input text, so it may be "--" rather than a number.
     */
    private String type; // 温度类型
    private String temper; // 温度值

    public TemperChangedEvent(String type, String temper) {
        this.type = type;
        this.temper = temper;
    }

    public String getType() {
        return type;
    }

    public String getTemper() {
        return temper;
    }
}
