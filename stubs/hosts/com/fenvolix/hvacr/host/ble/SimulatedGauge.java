/*
 * Stand-in for the real MG digital manifold gauges (test source root, not part of the app):
 * MG-100W (type 256, with pipe clamps TL/TH) and MG-10W (type 257, or 260; no clamps, so TL, TH,
 * SH and SC are reported as -32768 and the app computes SH/SC from values typed in; the same on an
 * MG-100W with its clamps unplugged). Besides the common commands (SimulatedDevice) it answers
 * 0x01 zero, 0x02 pressure unit, 0x0B work mode, 0x0F temperature unit, 0x11 refrigerant, 0x12
 * hold test and 0x14 refrigerant list.
 */
package com.fenvolix.hvacr.host.ble;

import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The 0x03 realtime frame (65 bytes) it sends:
 * [7] work mode (0 PT, 1 hold, 2 vacuum) [8] battery 0..4 [9] auto power-off index [11] firmware
 * [12..18] refrigerant [19] pressure unit index [20..23] LP [24..27] HP (int32 LE, 0.1 psi gauge)
 * [28] temperature unit index [29..30] Ev [31..32] Co [33..34] TL [35..36] TH [37..38] SH
 * [39..40] SC (int16 LE, 0.1 degC, -32768 = none) [41..44] hold start [45..48] hold current
 * [49..52] hold difference (current - start) (int32 LE, 0.1 psi) [53..54] hold minutes left
 * (uint16 LE) [55] hold running [56..59] vacuum pressure (int32 LE, 0.1 psi gauge) [60] vacuum %.
 * Values are always 0.1 psi and 0.1 degC whatever the unit indexes say (the app converts).
 *
 * Simulation: in PT mode LP/HP wave slowly around their set values, Ev/Co are the refrigerant's
 * (approximate) saturation temperatures, TL = Ev + superheat, TH = Co - subcooling. In hold mode
 * both ports hold a nitrogen charge (default 300 psi) that leaks slowly (default 0.2 psi/min); a
 * running test counts its minutes down on the clock and stays running at 0 until the app stops
 * it. In vacuum mode a pump pulls both ports from 0 psig towards -14.7 psig. With
 * setValuesMoving(false) LP/HP (and the hold and vacuum pressures) stay exactly at the set values.
 */
public class SimulatedGauge extends SimulatedDevice {

    public static final int TYPE_MG_100W = 256;
    public static final int TYPE_MG_10W = 257;
    public static final int NO_VALUE = -32768;

    /** Refrigerants the gauge knows (0x14 list), at most 7 ASCII characters each. */
    public static final List<String> REFRIGERANTS = Collections.unmodifiableList(Arrays.asList(
            "R22", "R32", "R134a", "R404A", "R407A", "R407C", "R407F", "R410A", "R417A", "R422D",
            "R427A", "R438A", "R448A", "R449A", "R452A", "R454B", "R507A", "R513A", "R290", "R600a",
            "R1234yf", "R1234ze", "R744", "R717", "R12", "R502", "R123", "R401A", "R402A", "R408A",
            "R409A", "R466A"));

    private static final int NAMES_PER_PAGE = 22;
    private static final int ATMOSPHERE = 147;
    private static final long MINUTE_MS = 60000;

    private int workMode;
    private int pressureUnit;
    private int temperatureUnit;
    private String refrigerant = "R410A";
    private final List<String> refrigerants = new ArrayList<>(REFRIGERANTS);

    private int lowPressure = 1180;
    private int highPressure = 3400;
    private int lowOffset = 3;
    private int highOffset = -2;
    private int superheat = 60;
    private int subcooling = 50;
    private int holdCharge = 3000;
    private int leakPerMinute = 2;

    private boolean clampsConnected = true;

    private boolean holdRunning;
    private int holdMinutes = 10;
    private int holdMinutesLeft = 10;
    private int holdStart;
    private long holdMinuteMs;

    private long modeStart;
    private long time;
    private int lp;
    private int hp;

    public SimulatedGauge(int type, String mac, String name, int firmwareVersion) {
        super(type, mac, name, firmwareVersion);
        lp = lowPressure + lowOffset;
        hp = highPressure + highOffset;
    }

    /**
     * An MG-100W (type 256) at F0:0D:01:00:00:01, named "MG-100W", firmware V1.02.
     */
    public static SimulatedGauge mg100w() {
        return mg100w("F0:0D:01:00:00:01", "MG-100W");
    }

    public static SimulatedGauge mg100w(String mac, String name) {
        return new SimulatedGauge(TYPE_MG_100W, mac, name, 102);
    }

    /**
     * An MG-10W (type 257) at F0:0D:01:01:00:01, named "MG-10W", firmware V1.02.
     */
    public static SimulatedGauge mg10w() {
        return mg10w("F0:0D:01:01:00:01", "MG-10W");
    }

    public static SimulatedGauge mg10w(String mac, String name) {
        return new SimulatedGauge(TYPE_MG_10W, mac, name, 102);
    }

    public boolean hasClamps() {
        return getType() == TYPE_MG_100W;
    }

    // ---------------------------------------------------------------- controls and state

    /**
     * The low side pressure in PT mode, 0.1 psi gauge (default 1180 = 118 psi).
     */
    public synchronized void setLowPressure(int tenthPsi) {
        lowPressure = tenthPsi;
    }

    /**
     * The high side pressure in PT mode, 0.1 psi gauge (default 3400 = 340 psi).
     */
    public synchronized void setHighPressure(int tenthPsi) {
        highPressure = tenthPsi;
    }

    /**
     * Superheat and subcooling the clamps see, 0.1 K (defaults 60 and 50).
     */
    public synchronized void setSuperheatSubcooling(int superheat, int subcooling) {
        this.superheat = superheat;
        this.subcooling = subcooling;
    }

    /**
     * The nitrogen charge in hold mode, 0.1 psi (default 3000), and its leak in 0.1 psi per
     * minute (default 2).
     */
    public synchronized void setHoldCharge(int tenthPsi, int leakPerMinute) {
        holdCharge = tenthPsi;
        this.leakPerMinute = leakPerMinute;
    }

    /**
     * The sensors' zero errors in 0.1 psi (defaults +3 / -2); a zero command (0x01) clears them.
     */
    public synchronized void setZeroOffsets(int low, int high) {
        lowOffset = low;
        highOffset = high;
    }

    /**
     * Plugs the pipe clamps of an MG-100W in or out (default in); unplugged, TL, TH, SH and SC
     * are reported as -32768.
     */
    public synchronized void setClampsConnected(boolean connected) {
        clampsConnected = connected;
    }

    /**
     * The units the gauge reports (realtime bytes 19 and 28), as its own buttons set them:
     * pressure 0 psi, 1 kg/cm2, 2 bar, 3 kPa, 4 inHg, 5 MPa; temperature 0 degC, 1 degF, 2 K.
     */
    public synchronized void setUnits(int pressureUnit, int temperatureUnit) {
        this.pressureUnit = pressureUnit;
        this.temperatureUnit = temperatureUnit;
    }

    public synchronized int getLowPressure() {
        return lp;
    }

    public synchronized int getHighPressure() {
        return hp;
    }

    public synchronized int getWorkMode() {
        return workMode;
    }

    public synchronized int getPressureUnit() {
        return pressureUnit;
    }

    public synchronized int getTemperatureUnit() {
        return temperatureUnit;
    }

    public synchronized String getRefrigerant() {
        return refrigerant;
    }

    /**
     * The names the gauge offers (0x14), in order.
     */
    public synchronized void setRefrigerants(List<String> names) {
        refrigerants.clear();
        refrigerants.addAll(names);
    }

    public synchronized boolean isHoldRunning() {
        return holdRunning;
    }

    public synchronized int getHoldMinutesLeft() {
        return holdRunning ? holdMinutesLeft : holdMinutes;
    }

    public synchronized boolean isZeroed() {
        return lowOffset == 0 && highOffset == 0;
    }

    // ---------------------------------------------------------------- realtime frame

    @Override
    protected int workModeByte() {
        return workMode;
    }

    @Override
    protected int realtimeDataLength() {
        return 61 - 7;
    }

    @Override
    protected void fillRealtime(byte[] data) {
        putText(data, 12, refrigerant, 7);
        put8(data, 19, pressureUnit);
        put32(data, 20, lp);
        put32(data, 24, hp);
        put8(data, 28, temperatureUnit);
        int ev = saturation(lp);
        int co = saturation(hp);
        put16(data, 29, ev);
        put16(data, 31, co);
        if (hasClamps() && clampsConnected) {
            // without a saturation temperature the clamp sees the ambient pipe (20 degC)
            int tl = (ev == NO_VALUE ? 200 : ev + superheat) + noise(2);
            int th = (co == NO_VALUE ? 200 : co - subcooling) + noise(2);
            put16(data, 33, tl);
            put16(data, 35, th);
            put16(data, 37, ev == NO_VALUE ? NO_VALUE : tl - ev);
            put16(data, 39, co == NO_VALUE ? NO_VALUE : co - th);
        } else {
            put16(data, 33, NO_VALUE);
            put16(data, 35, NO_VALUE);
            put16(data, 37, NO_VALUE);
            put16(data, 39, NO_VALUE);
        }
        put32(data, 41, holdRunning ? holdStart : 0);
        put32(data, 45, lp);
        put32(data, 49, holdRunning ? lp - holdStart : 0);
        put16(data, 53, getHoldMinutesLeft());
        put8(data, 55, holdRunning ? 1 : 0);
        put32(data, 56, lp);
        put8(data, 60, Math.max(0, Math.min(100, Math.round(-lp * 100f / ATMOSPHERE))));
    }

    /**
     * Approximate saturation temperature (0.1 degC) of the current refrigerant at a gauge pressure
     * (0.1 psi): a log fit through R410A's 118 psig / 40 degF and 340 psig / 110 degF, the
     * pressure scaled for other refrigerants. Outside -100..150 degC (e.g. in a deep vacuum) the
     * pressure is off the gauge's PT table: no value (-32768).
     */
    private int saturation(int tenthPsiGauge) {
        double absolute = Math.max(0.5, tenthPsiGauge / 10.0 + 14.7) / pressureFactor(refrigerant);
        double celsius = 39.27 * Math.log(absolute) - 187.5;
        if (celsius < -100 || celsius > 150) {
            return NO_VALUE;
        }
        return (int) Math.round(celsius * 10);
    }

    private static double pressureFactor(String name) {
        switch (name) {
            case "R410A":
            case "R454B":
                return 1.0;
            case "R32":
                return 1.03;
            case "R744":
                return 6.0;
            case "R404A":
            case "R507A":
            case "R448A":
            case "R449A":
            case "R452A":
                return 0.78;
            case "R22":
            case "R407C":
            case "R407A":
            case "R407F":
            case "R717":
                return 0.61;
            case "R290":
                return 0.56;
            case "R134a":
            case "R1234yf":
            case "R513A":
            case "R12":
                return 0.37;
            case "R600a":
            case "R1234ze":
                return 0.2;
            default:
                return 0.6;
        }
    }

    // ---------------------------------------------------------------- simulation

    @Override
    protected void simulate(long now, long dtMs) {
        time += dtMs;
        long inMode = now - modeStart;
        if (holdRunning) {
            holdMinuteMs += dtMs;
            while (holdMinuteMs >= MINUTE_MS) {
                holdMinuteMs -= MINUTE_MS;
                if (holdMinutesLeft > 0) {
                    holdMinutesLeft--;
                }
            }
        }
        if (!moving) {
            lp = lowPressure + lowOffset;
            hp = highPressure + highOffset;
            return;
        }
        switch (workMode) {
            case 1:
                int charge = holdCharge - (int) (leakPerMinute * inMode / MINUTE_MS);
                lp = charge + lowOffset + noise(1);
                hp = charge + highOffset + noise(1);
                break;
            case 2:
                int vacuum = (int) Math.round(-ATMOSPHERE * (1 - Math.exp(-inMode / 90000.0)));
                lp = vacuum + lowOffset;
                hp = vacuum + highOffset;
                break;
            default:
                double t = time / 1000.0;
                lp = lowPressure + (int) Math.round(20 * Math.sin(2 * Math.PI * t / 90)) + lowOffset + noise(2);
                hp = highPressure + (int) Math.round(40 * Math.sin(2 * Math.PI * t / 120)) + highOffset + noise(4);
                break;
        }
    }

    // ---------------------------------------------------------------- commands

    @Override
    protected boolean handleModelCommand(int cmd, int mid, byte[] payload) {
        int value = payload.length > 0 ? payload[0] : -1;
        switch (cmd) {
            case CMD_ZERO:
                boolean zero = value == 1 && !(holdRunning && workMode == 1);
                int status = status(cmd, zero);
                if (status == 1) {
                    lp -= lowOffset;
                    hp -= highOffset;
                    lowOffset = 0;
                    highOffset = 0;
                }
                reply(cmd, mid, status);
                return true;
            case CMD_PRESSURE_UNIT:
                status = status(cmd, value >= 0 && value <= 5);
                if (status == 1) {
                    pressureUnit = value;
                }
                reply(cmd, mid, status);
                return true;
            case CMD_TEMPERATURE_UNIT:
                status = status(cmd, value >= 0 && value <= 2);
                if (status == 1) {
                    temperatureUnit = value;
                }
                reply(cmd, mid, status);
                return true;
            case CMD_WORK_MODE:
                status = status(cmd, value >= 0 && value <= 2 && !(holdRunning && value != 1));
                if (status == 1 && value != workMode) {
                    workMode = value;
                    modeStart = SystemClock.uptimeMillis();
                }
                reply(cmd, mid, status);
                return true;
            case CMD_REFRIGERANT:
                String name = new String(payload, StandardCharsets.US_ASCII).trim();
                if (refrigerants.contains(name)) {
                    refrigerant = name;
                }
                return true;
            case CMD_HOLD_TEST:
                if (payload.length >= 3) {
                    // minutes little-endian, as the app reverses intToByteArray2New's bytes
                    holdTest((payload[0] & 0xFF) | (payload[1] & 0xFF) << 8, payload[2]);
                }
                return true;
            case CMD_REFRIGERANT_LIST:
                sendRefrigerantPage(mid, value & 0xFF);
                return true;
            default:
                return false;
        }
    }

    /**
     * 0x12 [minutes][flag]: flag 1 starts a test of that many minutes; flag 0 sets the time, or
     * stops the test when minutes is 0.
     */
    private void holdTest(int minutes, int flag) {
        if (flag == 1 && minutes > 0) {
            holdMinutes = minutes;
            holdMinutesLeft = minutes;
            holdMinuteMs = 0;
            holdStart = lp;
            holdRunning = true;
        } else if (flag == 0 && minutes == 0) {
            holdRunning = false;
            holdMinutesLeft = holdMinutes;
        } else if (flag == 0) {
            holdMinutes = minutes;
            if (!holdRunning) {
                holdMinutesLeft = minutes;
            }
        }
    }

    /**
     * 0x14 answer: [7] total, [8] names sent so far including this page, [9..162] 22 names of 7
     * bytes. The request byte is the count the app already has (1 on its first request).
     */
    private void sendRefrigerantPage(int mid, int have) {
        int from = have <= 1 ? 0 : Math.min(have, refrigerants.size());
        int to = Math.min(refrigerants.size(), from + NAMES_PER_PAGE);
        byte[] data = new byte[2 + 7 * NAMES_PER_PAGE];
        put8(data, 7, refrigerants.size());
        put8(data, 8, to);
        for (int i = from; i < to; i++) {
            putText(data, 9 + 7 * (i - from), refrigerants.get(i), 7);
        }
        reply(CMD_REFRIGERANT_LIST, mid, data);
    }
}
