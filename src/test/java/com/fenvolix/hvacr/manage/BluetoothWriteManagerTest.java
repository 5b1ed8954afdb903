package com.fenvolix.hvacr.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvolix.hvacr.DeviceTests;
import com.fenvolix.hvacr.host.ble.SimulatedDevices;
import com.fenvolix.hvacr.host.ble.SimulatedGauge;
import com.fenvolix.hvacr.utils.ComProtocolUtil;
import com.priteren.core.util.TransUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The write helper over a real link to a simulated gauge: a write is done when a reply with its
 * command byte arrives; unanswered it is sent once more after 2 s and then times out; a new write
 * for the device replaces the pending one; a write that cannot be sent fails.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothWriteManagerTest {

    private SimulatedGauge gauge;
    private Disposable replies;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        SimulatedDevices.install();
        gauge = SimulatedDevices.add(SimulatedGauge.mg100w());
        DeviceTests.connect(gauge);
        assertTrue(SimulatedDevices.waitFor(gauge::isNotifying, 10000));
        // as the device screens do: every reply goes to the write helper
        replies = BluetoothManager.getInstance().getDeviceNotificationObservable(gauge.getMac())
                .subscribe(data -> BluetoothWriteManager.getInstance().handleResponse(gauge.getMac(), data[5]));
    }

    @After
    public void tearDown() {
        replies.dispose();
        DeviceTests.resetBluetooth();
    }

    @Test
    public void replyWithSameCommandCompletesAndNewWriteReplacesPending() {
        // 0x30 is a command the gauge ignores; its realtime 0x03 frames keep coming meanwhile
        write(0x30, "ignored");
        write(0x0E, "autoOff");
        assertTrue(SimulatedDevices.waitFor(() -> events.contains("autoOff:success"), 3000));
        SimulatedDevices.pump(5000);
        assertEquals(Collections.singletonList("autoOff:success"), events);
        assertEquals(1, Collections.frequency(gauge.getReceivedCommands(), 0x0E));
        assertEquals(1, Collections.frequency(gauge.getReceivedCommands(), 0x30));
    }

    @Test
    public void unansweredWriteIsSentTwiceThenTimesOut() {
        write(0x30, "ignored");
        assertTrue(SimulatedDevices.waitFor(() -> Collections.frequency(gauge.getReceivedCommands(), 0x30) == 1, 1000));
        SimulatedDevices.pump(1500);
        assertEquals(1, Collections.frequency(gauge.getReceivedCommands(), 0x30));
        assertTrue(SimulatedDevices.waitFor(() -> Collections.frequency(gauge.getReceivedCommands(), 0x30) == 2, 2000));
        assertTrue(events.isEmpty());
        assertTrue(SimulatedDevices.waitFor(() -> !events.isEmpty(), 3000));
        assertEquals(Collections.singletonList("ignored:timeout"), events);

        events.clear();
        BluetoothWriteManager.getInstance().writeData("F0:0D:09:09:09:09", frame(0x0E), callback("unknown"));
        assertEquals(Collections.singletonList("unknown:error"), events);
    }

    private void write(int cmd, String name) {
        BluetoothWriteManager.getInstance().writeData(gauge.getMac(), frame(cmd), callback(name));
    }

    private static byte[] frame(int cmd) {
        return ComProtocolUtil.writeSingleParamData(TransUtil.intToByteArray2New(SimulatedGauge.TYPE_MG_100W), cmd, new byte[]{1});
    }

    private BluetoothWriteManager.WriteCallback callback(String name) {
        return new BluetoothWriteManager.WriteCallback() {
            @Override
            public void onSuccess(String deviceMac, byte[] data) {
                events.add(name + ":success");
            }

            @Override
            public void onError(String deviceMac, Throwable throwable) {
                events.add(name + ":error");
            }

            @Override
            public void onTimeout(String deviceMac) {
                events.add(name + ":timeout");
            }
        };
    }
}
