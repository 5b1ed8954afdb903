package com.fenvolix.hvacr.constant;

import java.util.UUID;

/**
 * The preference keys are the names of stored values. Renaming a string orphans data already saved
 * under the old name.
 */
public class Constant {

    //privacy policy
    public static final String URL_PRIVACY = "https://api.toolmaker.example/privacy.html";

    //Preference
    public static final String PREFERENCE_LANGUAGE = "preference_language";
    public static final String PREFERENCE_WEIGHT_UNIT = "preference_weight_unit";
    public static final String PREFERENCE_PRESSURE_UNIT = "preference_pressure_unit";
    public static final String PREFERENCE_TEMPERATURE_UNIT = "preference_temperature_unit";
    public static final String PREFERENCE_TANK_FULL_WEIGHT = "preference_tank_full_weight";
    public static final String PREFERENCE_TANK_SAFE_WEIGHT = "preference_tank_safe_weight";
    public static final String PREFERENCE_TANK_EXCESS_PROTECTION = "preference_tank_excess_protection";
    public static final String PREFERENCE_TANK_EMPTY_WEIGHT = "preference_tank_empty_weight";
    public static final String PREFERENCE_REFRIGERANT_FAVORITE = "preference_refrigerant_favorite";
    /**
     * Unlike the other keys it has no prefix. Changing it would drop the stored login token.
     */
    public static final String PREFERENCE_TOKEN = "token";
    public static final String PREFERENCE_CHARGING_RECOVERY_LOG = "preference_charging_recovery_log";

    //Charging recovery
    public static final int CHARGING_RECOVERY_WEIGHT_MIN = 20;

    /**
     * UUID of the BLE service
     */
    public static final UUID BLE_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    /**
     * UUID of the characteristic used to send data to the device
     */
    public static final UUID BLE_CHARACTERISTIC_UUID_WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    /**
     * UUID of the characteristic used to receive data from the device
     */
    public static final UUID BLE_CHARACTERISTIC_UUID_NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    /**
     * Service UUID used to filter BLE devices while scanning
     */
    public static final UUID BLE_SERVICE_UUID_FILTER = UUID.fromString("00006958-0000-1000-8000-00805f9b34fb");
}
