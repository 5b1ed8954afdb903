/*
 * Stand-in for the real RCS refrigerant scales (test source root, not part of the app): RCS-320W
 * (type 515, weighing only), RCS-320CW (type 517, with a solenoid valve, charging and recovery)
 * and the HS scales RCS-320W-HS (516) and RCS-320CW-HS (518), which the app only offers for a
 * firmware update (they behave as their non-HS models). Besides the common commands
 * (SimulatedDevice) it answers 0x01 tare, 0x02/0x0F units (stored only), 0x17 calibration and, with
 * a valve, 0x40 valve, 0x41 charge and 0x42 recover.
 */
package com.fenvolix.hvacr.host.ble;

import android.os.SystemClock;

/**
 * The 0x03 realtime frame (32 bytes) it sends:
 * [7] mode (0x00 weighing, 0x81 charging, 0x82 charge done, 0x41 recovering, 0x42 recovery done)
 * [8] battery 0..4 [9] auto power-off index [11] firmware [12] 1 = 50 kg capacity [14] overload
 * type 515/516: [15..18] weight; type 517/518: [15] valve (1 open) [16..19] weight (int32 LE, g)
 * [20..23] target and [24..27] amount done (int32 LE, g) while charging or recovering.
 *
 * Simulation: a tank stands on the scale (gross 13600 g by default); the weight shown is gross
 * minus the tare. Charging opens the valve and lets refrigerant flow out of the tank (the weight
 * falls), recovery lets it flow in (the weight rises), at setFlowRate grams per second of clock
 * time (default 10); when the amount done reaches the target the mode turns to "done" and the valve
 * closes; "done" lasts until the next command. startCharging/startRecovery start a run from the
 * scale's own keys, without the app. Calibration answers "stabilising" (2 or 6) at once
 * and the result (1 or 5; 0 or 4 when set to fail) CALIBRATION_STEP_MS later on the clock; its
 * end command (0x17 [00]) is answered with status 0xFF, which the app shows nothing for (0..7 each
 * mean a step result, and an echo of 5 would make the app send the end command again).
 */
public class SimulatedScale extends SimulatedDevice {

    public static final int TYPE_RCS_320W = 515;
    public static final int TYPE_RCS_320W_HS = 516;
    public static final int TYPE_RCS_320CW = 517;
    public static final int TYPE_RCS_320CW_HS = 518;

    public static final int MODE_WEIGHING = 0x00;
    public static final int MODE_RECOVERING = 0x41;
    public static final int MODE_RECOVERY_DONE = 0x42;
    public static final int MODE_CHARGING = 0x81;
    public static final int MODE_CHARGE_DONE = 0x82;

    public static final long CALIBRATION_STEP_MS = 1500;
    public static final int CALIBRATION_END_STATUS = 0xFF;

    private int mode = MODE_WEIGHING;
    private int gross = 13600;
    private int tare;
    private int shown;
    private boolean capacity50kg;
    private boolean valveOpen;
    private int flowRate = 10;
    private double flowCarry;
    private int target;
    private int startGross;
    private int pressureUnit;
    private int weightUnit;

    private int calibrationResult = -1;
    private long calibrationDueAt;

    public SimulatedScale(int type, String mac, String name, int firmwareVersion) {
        super(type, mac, name, firmwareVersion);
        shown = gross;
    }

    /**
     * An RCS-320W (type 515) at F0:0D:02:03:00:01, named "RCS-320W", firmware V1.05.
     */
    public static SimulatedScale rcs320w() {
        return rcs320w("F0:0D:02:03:00:01", "RCS-320W");
    }

    public static SimulatedScale rcs320w(String mac, String name) {
        return new SimulatedScale(TYPE_RCS_320W, mac, name, 105);
    }

    /**
     * An RCS-320CW (type 517) at F0:0D:02:05:00:01, named "RCS-320CW", firmware V1.05.
     */
    public static SimulatedScale rcs320cw() {
        return rcs320cw("F0:0D:02:05:00:01", "RCS-320CW");
    }

    public static SimulatedScale rcs320cw(String mac, String name) {
        return new SimulatedScale(TYPE_RCS_320CW, mac, name, 105);
    }

    /**
     * An RCS-320W-HS (type 516) at F0:0D:02:04:00:01, named "RCS-320W-HS", firmware V1.00.
     */
    public static SimulatedScale rcs320wHs() {
        return rcs320wHs("F0:0D:02:04:00:01", "RCS-320W-HS");
    }

    public static SimulatedScale rcs320wHs(String mac, String name) {
        return new SimulatedScale(TYPE_RCS_320W_HS, mac, name, 100);
    }

    /**
     * An RCS-320CW-HS (type 518) at F0:0D:02:06:00:01, named "RCS-320CW-HS", firmware V1.00.
     */
    public static SimulatedScale rcs320cwHs() {
        return rcs320cwHs("F0:0D:02:06:00:01", "RCS-320CW-HS");
    }

    public static SimulatedScale rcs320cwHs(String mac, String name) {
        return new SimulatedScale(TYPE_RCS_320CW_HS, mac, name, 100);
    }

    /**
     * True for the models with a solenoid valve (517, 518).
     */
    public boolean hasValve() {
        return getType() == TYPE_RCS_320CW || getType() == TYPE_RCS_320CW_HS;
    }

    // ---------------------------------------------------------------- controls and state

    /**
     * What stands on the scale, in grams (default 13600).
     */
    public synchronized void setGrossWeight(int grams) {
        gross = grams;
        shown = gross - tare;
    }

    public synchronized int getGrossWeight() {
        return gross;
    }

    /**
     * The weight the scale reports (gross - tare), in grams.
     */
    public synchronized int getWeight() {
        return shown;
    }

    public synchronized int getTare() {
        return tare;
    }

    /**
     * Refrigerant flow while charging or recovering, grams per second of clock time.
     */
    public synchronized void setFlowRate(int gramsPerSecond) {
        flowRate = gramsPerSecond;
    }

    /**
     * true: a 50 kg scale (frame byte 12 = 1), else 100 kg.
     */
    public synchronized void setCapacity50kg(boolean capacity50kg) {
        this.capacity50kg = capacity50kg;
    }

    /**
     * Starts charging grams from the scale's own keys (without the app), as 0x41 does; 0 stops.
     */
    public synchronized void startCharging(int grams) {
        start(MODE_CHARGING, grams);
    }

    /**
     * Starts recovering grams from the scale's own keys (without the app), as 0x42 does; 0 stops.
     */
    public synchronized void startRecovery(int grams) {
        start(MODE_RECOVERING, grams);
    }

    public synchronized int getMode() {
        return mode;
    }

    public synchronized boolean isValveOpen() {
        return valveOpen;
    }

    public synchronized int getTarget() {
        return target;
    }

    public synchronized int getAmountDone() {
        return amountDone();
    }

    // ---------------------------------------------------------------- realtime frame

    @Override
    protected int workModeByte() {
        return mode;
    }

    @Override
    protected int realtimeDataLength() {
        return 28 - 7;
    }

    @Override
    protected void fillRealtime(byte[] data) {
        put8(data, 12, capacity50kg ? 1 : 0);
        put8(data, 14, shown > (capacity50kg ? 50000 : 100000) ? 1 : 0);
        if (hasValve()) {
            put8(data, 15, valveOpen ? 1 : 0);
            put32(data, 16, shown);
        } else {
            put32(data, 15, shown);
        }
        boolean working = mode != MODE_WEIGHING;
        put32(data, 20, working ? target : 0);
        put32(data, 24, working ? amountDone() : 0);
    }

    private int amountDone() {
        switch (mode) {
            case MODE_CHARGING:
            case MODE_CHARGE_DONE:
                return startGross - gross;
            case MODE_RECOVERING:
            case MODE_RECOVERY_DONE:
                return gross - startGross;
            default:
                return 0;
        }
    }

    // ---------------------------------------------------------------- simulation

    @Override
    protected void simulate(long now, long dtMs) {
        if (moving && (mode == MODE_CHARGING || mode == MODE_RECOVERING)) {
            flowCarry += flowRate * dtMs / 1000.0;
            int grams = (int) flowCarry;
            flowCarry -= grams;
            int left = target - amountDone();
            if (grams >= left) {
                grams = left;
                valveOpen = false;
                mode = mode == MODE_CHARGING ? MODE_CHARGE_DONE : MODE_RECOVERY_DONE;
            }
            gross += mode == MODE_CHARGING || mode == MODE_CHARGE_DONE ? -grams : grams;
        }
        shown = gross - tare + (mode == MODE_WEIGHING ? noise(1) : 0);
        if (calibrationResult >= 0 && now >= calibrationDueAt) {
            int result = calibrationResult;
            calibrationResult = -1;
            reply(CMD_CALIBRATION, MID_WRITE, result);
        }
    }

    @Override
    protected void onLinkEnded() {
        calibrationResult = -1;
    }

    // ---------------------------------------------------------------- commands

    @Override
    protected boolean handleModelCommand(int cmd, int mid, byte[] payload) {
        int value = payload.length > 0 ? payload[0] : -1;
        switch (cmd) {
            case CMD_ZERO:
                int status = status(cmd, value == 1 && mode != MODE_CHARGING && mode != MODE_RECOVERING);
                if (status == 1) {
                    tare = gross;
                    shown = 0;
                }
                reply(cmd, mid, status);
                return true;
            case CMD_PRESSURE_UNIT:
                status = status(cmd, value >= 0);
                if (status == 1) {
                    pressureUnit = value;
                }
                reply(cmd, mid, status);
                return true;
            case CMD_TEMPERATURE_UNIT:
                status = status(cmd, value >= 0);
                if (status == 1) {
                    weightUnit = value;
                }
                reply(cmd, mid, status);
                return true;
            case CMD_CALIBRATION:
                calibration(mid, value);
                return true;
            case CMD_VALVE:
                status = status(cmd, hasValve() && (value == 0 || value == 1));
                if (status == 1) {
                    valveOpen = value == 1;
                }
                reply(cmd, mid, status);
                return true;
            case CMD_CHARGE:
            case CMD_RECOVER:
                if (payload.length < 4) {
                    reply(cmd, mid, 0);
                    return true;
                }
                int grams = readInt32(payload, 0);
                status = status(cmd, hasValve() && grams >= 0 && (grams == 0 || cmd == CMD_RECOVER || grams < gross - tare));
                if (status == 1) {
                    start(cmd == CMD_CHARGE ? MODE_CHARGING : MODE_RECOVERING, grams);
                }
                reply(cmd, mid, status);
                return true;
            default:
                return false;
        }
    }

    /**
     * Starts (grams > 0) or stops (0) charging or recovery; mode is MODE_CHARGING or
     * MODE_RECOVERING.
     */
    private void start(int mode, int grams) {
        if (grams == 0) {
            this.mode = MODE_WEIGHING;
            valveOpen = false;
            target = 0;
        } else {
            this.mode = mode;
            target = grams;
            startGross = gross;
            flowCarry = 0;
            valveOpen = true;
        }
    }

    /**
     * 0x17: 01 zero step, 02 half span step, 00 end.
     */
    private void calibration(int mid, int step) {
        if (step == 1 || step == 2) {
            boolean fail = isFailing(CMD_CALIBRATION);
            reply(CMD_CALIBRATION, mid, step == 1 ? 2 : 6);
            calibrationResult = step == 1 ? (fail ? 0 : 1) : (fail ? 4 : 5);
            calibrationDueAt = SystemClock.uptimeMillis() + CALIBRATION_STEP_MS;
        } else {
            calibrationResult = -1;
            reply(CMD_CALIBRATION, mid, CALIBRATION_END_STATUS);
        }
    }
}
