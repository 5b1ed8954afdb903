// Stand-in for com.polidea.rxandroidble3.LogOptions (RxAndroidBle 3, not served): holds the settings
// that RxBleClient.updateLogOptions hands on to com.polidea.rxandroidble2.LogOptions.
// Only the builder setters the app calls.
package com.polidea.rxandroidble3;

/**
 * Holds four log settings that the Builder collects and build copies into a new immutable
 * LogOptions; a setting not set stays null, and later setter calls leave an already built
 * LogOptions unchanged.
 */
public class LogOptions {

    private final Integer logLevel;
    private final Integer macAddressLogSetting;
    private final Integer uuidLogSetting;
    private final Boolean shouldLogAttributeValues;

    private LogOptions(Integer logLevel, Integer macAddressLogSetting, Integer uuidLogSetting,
            Boolean shouldLogAttributeValues) {
        this.logLevel = logLevel;
        this.macAddressLogSetting = macAddressLogSetting;
        this.uuidLogSetting = uuidLogSetting;
        this.shouldLogAttributeValues = shouldLogAttributeValues;
    }

    public Integer getLogLevel() {
        return logLevel;
    }

    public Integer getMacAddressLogSetting() {
        return macAddressLogSetting;
    }

    public Integer getUuidLogSetting() {
        return uuidLogSetting;
    }

    public Boolean getShouldLogAttributeValues() {
        return shouldLogAttributeValues;
    }

    public static class Builder {

        private Integer logLevel;
        private Integer macAddressLogSetting;
        private Integer uuidLogSetting;
        private Boolean shouldLogAttributeValues;

        public Builder setLogLevel(Integer logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setMacAddressLogSetting(Integer macAddressLogSetting) {
            this.macAddressLogSetting = macAddressLogSetting;
            return this;
        }

        public Builder setUuidsLogSetting(Integer uuidLogSetting) {
            this.uuidLogSetting = uuidLogSetting;
            return this;
        }

        public Builder setShouldLogAttributeValues(Boolean shouldLogAttributeValues) {
            this.shouldLogAttributeValues = shouldLogAttributeValues;
            return this;
        }

        public LogOptions build() {
            return new LogOptions(logLevel, macAddressLogSetting, uuidLogSetting, shouldLogAttributeValues);
        }
    }
}
