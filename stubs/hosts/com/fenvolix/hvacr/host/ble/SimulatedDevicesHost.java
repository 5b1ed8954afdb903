/*
 * Stand-in for the real gauges and scales around the phone when a person runs the app with the
 * Launcher (test source root, not part of the app): the HostService that installs SimulatedDevices
 * and puts the devices named by -Dhvacr.devices near the phone, and the script steps that act on
 * them.
 */
package com.fenvolix.hvacr.host.ble;

import com.fenvolix.hvacr.host.HostService;

/**
 * Launcher.addHostServices: hostServices.add(new SimulatedDevicesHost());
 *
 * -Dhvacr.devices=mg100w,mg10w,rcs320w,rcs320cw   the devices near the phone from the start
 *     (default: these four; also rcs320w-hs, rcs320cw-hs; "none" for none). A kind may repeat;
 *     each further one of a kind gets the next MAC (last byte + 1) and a name with "-2", "-3"...
 *
 * Script steps ("verb:arg", see HostService.step):
 *   device:<who>:<action>   who = a MAC, a device name or a kind (mg100w...); actions:
 *       add | remove | disconnect | off | on | mute | unmute | fail=<cmd hex> | ok=<cmd hex>
 *       | battery=<0..4> | fw=<version, e.g. 102> | lp=<0.1 psi> | hp=<0.1 psi>
 *       | weight=<grams on the scale> | flow=<g/s> | freeze | move
 *   bluetooth:on | bluetooth:off
 */
public class SimulatedDevicesHost implements HostService {

    @Override
    public void start() {
        SimulatedDevices.install();
        String list = System.getProperty("hvacr.devices", "mg100w,mg10w,rcs320w,rcs320cw");
        for (String kind : list.split(",")) {
            kind = kind.trim();
            if (kind.isEmpty() || kind.equals("none")) {
                continue;
            }
            SimulatedDevices.add(create(kind));
        }
    }

    @Override
    public void stop() {
        SimulatedDevices.reset();
    }

    @Override
    public boolean step(String verb, String arg) {
        if (verb.equals("bluetooth")) {
            SimulatedDevices.setBluetoothEnabled(arg.trim().equals("on"));
            return true;
        }
        if (!verb.equals("device")) {
            return false;
        }
        int colon = arg.lastIndexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("device step wants <who>:<action>: " + arg);
        }
        SimulatedDevice device = findDevice(arg.substring(0, colon).trim());
        String action = arg.substring(colon + 1).trim();
        String value = "";
        int equals = action.indexOf('=');
        if (equals >= 0) {
            value = action.substring(equals + 1);
            action = action.substring(0, equals);
        }
        switch (action) {
            case "add":
                SimulatedDevices.add(device);
                break;
            case "remove":
                SimulatedDevices.remove(device);
                break;
            case "disconnect":
                device.disconnect();
                break;
            case "off":
                device.powerOff();
                break;
            case "on":
                device.powerOn();
                break;
            case "mute":
                device.setResponsive(false);
                break;
            case "unmute":
                device.setResponsive(true);
                break;
            case "fail":
                device.setFailing(Integer.parseInt(value, 16), true);
                break;
            case "ok":
                device.setFailing(Integer.parseInt(value, 16), false);
                break;
            case "battery":
                device.setBatteryLevel(Integer.parseInt(value));
                break;
            case "fw":
                device.setFirmwareVersion(Integer.parseInt(value));
                break;
            case "freeze":
                device.setValuesMoving(false);
                break;
            case "move":
                device.setValuesMoving(true);
                break;
            case "lp":
                gauge(device).setLowPressure(Integer.parseInt(value));
                break;
            case "hp":
                gauge(device).setHighPressure(Integer.parseInt(value));
                break;
            case "weight":
                scale(device).setGrossWeight(Integer.parseInt(value));
                break;
            case "flow":
                scale(device).setFlowRate(Integer.parseInt(value));
                break;
            default:
                throw new IllegalArgumentException("unknown device action: " + action);
        }
        return true;
    }

    private static SimulatedGauge gauge(SimulatedDevice device) {
        if (!(device instanceof SimulatedGauge)) {
            throw new IllegalArgumentException(device + " is not a gauge");
        }
        return (SimulatedGauge) device;
    }

    private static SimulatedScale scale(SimulatedDevice device) {
        if (!(device instanceof SimulatedScale)) {
            throw new IllegalArgumentException(device + " is not a scale");
        }
        return (SimulatedScale) device;
    }

    private static SimulatedDevice findDevice(String who) {
        SimulatedDevice device = SimulatedDevices.find(who);
        if (device != null) {
            return device;
        }
        for (SimulatedDevice d : SimulatedDevices.all()) {
            if (d.getName().equalsIgnoreCase(who)) {
                return d;
            }
        }
        int type = typeOf(who);
        for (SimulatedDevice d : SimulatedDevices.all()) {
            if (d.getType() == type) {
                return d;
            }
        }
        throw new IllegalArgumentException("no simulated device " + who);
    }

    private static SimulatedDevice create(String kind) {
        SimulatedDevice first = SimulatedDevices.create(typeOf(kind));
        int count = 0;
        for (SimulatedDevice d : SimulatedDevices.all()) {
            if (d.getType() == first.getType()) {
                count++;
            }
        }
        if (count == 0) {
            return first;
        }
        String mac = first.getMac();
        int last = Integer.parseInt(mac.substring(mac.length() - 2), 16) + count;
        mac = mac.substring(0, mac.length() - 2) + String.format("%02X", last & 0xFF);
        String name = first.getName() + "-" + (count + 1);
        if (first instanceof SimulatedGauge) {
            return new SimulatedGauge(first.getType(), mac, name, first.getFirmwareVersion());
        }
        return new SimulatedScale(first.getType(), mac, name, first.getFirmwareVersion());
    }

    private static int typeOf(String kind) {
        switch (kind.toLowerCase().replace("_", "-")) {
            case "mg100w":
            case "mg-100w":
                return SimulatedGauge.TYPE_MG_100W;
            case "mg10w":
            case "mg-10w":
                return SimulatedGauge.TYPE_MG_10W;
            case "rcs320w":
            case "rcs-320w":
                return SimulatedScale.TYPE_RCS_320W;
            case "rcs320w-hs":
            case "rcs-320w-hs":
                return SimulatedScale.TYPE_RCS_320W_HS;
            case "rcs320cw":
            case "rcs-320cw":
                return SimulatedScale.TYPE_RCS_320CW;
            case "rcs320cw-hs":
            case "rcs-320cw-hs":
                return SimulatedScale.TYPE_RCS_320CW_HS;
            default:
                throw new IllegalArgumentException("unknown device kind: " + kind);
        }
    }
}
