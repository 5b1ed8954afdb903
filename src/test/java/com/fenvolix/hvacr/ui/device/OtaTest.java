package com.fenvolix.hvacr.ui.device;

import static com.fenvolix.hvacr.DeviceTests.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvolix.hvacr.DeviceTests;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.host.AccountServer;
import com.fenvolix.hvacr.host.ble.SimulatedDevice;
import com.fenvolix.hvacr.host.ble.SimulatedDevices;
import com.fenvolix.hvacr.host.ble.SimulatedGauge;
import com.fenvolix.hvacr.host.ble.SimulatedScale;
import com.fenvolix.hvacr.ui.device.mg.MGSettingActivity;
import com.fenvolix.hvacr.ui.device.rcs.RCSSettingActivity;
import com.fenvolix.hvacr.ui.login.AccountScreens;
import com.fenvolix.hvacr.ui.scan.ScanAddDeviceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Firmware update (jobs.md §1 jobs 27, 38, 42; §3.6): the server replacement's firmware reaches
 * the simulated devices through the settings screens, the scan screen and DeviceOTAActivity.
 * Every completed update also checks the 0x08 packets the app wrote (packet layout).
 */
@RunWith(RobolectricTestRunner.class)
public class OtaTest {

    private static final int CMD_OTA = 0x08;

    @Rule
    public final AccountScreens accountScreens = new AccountScreens();
    private final AccountServer server = accountScreens.server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        DeviceTests.install();
    }

    @After
    public void tearDown() {
        DeviceTests.destroyScreens(controllers);
        DeviceTests.resetBluetooth();
    }

    @Test
    public void mgSettingsUpdatesGaugeToServerVersion() {
        SimulatedGauge mg = SimulatedDevices.add(SimulatedGauge.mg100w());
        updateFromSettings(mg, "MG-100W firmware V1.10");
    }

    @Test
    public void rcsSettingsUpdatesScaleToServerVersion() {
        SimulatedScale scale = SimulatedDevices.add(SimulatedScale.rcs320cw());
        updateFromSettings(scale, "RCS-320CW firmware V1.10");
    }

    @Test
    public void scanShowsHsScaleStatesAndOtaScreenUpdatesIt() {
        server.putFirmware("RCS-320CW-HS", "V1.00", "无", "Same as the scale's");
        SimulatedScale hs = SimulatedDevices.add(SimulatedScale.rcs320wHs());
        SimulatedDevices.add(SimulatedScale.rcs320cwHs());
        ActivityController<ScanAddDeviceActivity> scanController;
        RecyclerView list;
        // AccountServer takes each API request under its lock: while the test holds it, no answer
        synchronized (server) {
            scanController = start(ScanAddDeviceActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ScanAddDeviceActivity.class));
            list = scanController.get().findViewById(R.id.rcv_device);
            assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
            assertEquals(string(R.string.ota_checking), tip(list, "RCS-320W-HS"));
            row(list, "RCS-320W-HS").performClick();
            assertEquals(string(R.string.ota_checking), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(waitFor(() -> string(R.string.ota_update_available).equals(tip(list, "RCS-320W-HS"))));
        assertEquals(string(R.string.ota_no_update), tip(list, "RCS-320CW-HS"));
        row(list, "RCS-320CW-HS").performClick();
        assertEquals(string(R.string.current_is_last_version), ShadowToast.getTextOfLatestToast());

        row(list, "RCS-320W-HS").performClick();
        Intent started = shadowOf(scanController.get()).getNextStartedActivity();
        assertEquals(DeviceOTAActivity.class.getName(), started.getComponent().getClassName());
        scanController.pause().stop();
        ActivityController<DeviceOTAActivity> otaController = start(DeviceOTAActivity.class, started);
        DeviceOTAActivity ota = otaController.get();
        assertTrue("connected", waitFor(hs::isNotifying));
        assertEquals("RCS-320W-HS firmware V1.10: improves measurement stability and fixes known issues.",
                ((TextView) ota.findViewById(R.id.tvContent)).getText().toString());
        ota.findViewById(R.id.btnUpdate).performClick();
        transfer(hs);
        assertTrue(waitFor(ota::isFinishing));
        assertEquals(110, hs.getFirmwareVersion());
        assertFirmwarePackets(hs, server.firmwareBytes("RCS-320W-HS"));

        // back on the scan screen the scale advertises its new version
        otaController.pause().stop().destroy();
        scanController.restart().resume();
        assertTrue(waitFor(() -> string(R.string.ota_no_update).equals(tip(list, "RCS-320W-HS"))));
    }

    @Test
    public void failedDownloadOrSilentDeviceEndsUpdateWithMessageAndStop() throws IOException {
        SimulatedGauge mg = SimulatedDevices.add(SimulatedGauge.mg100w());
        Activity settings = openSettings(mg);
        View mark = settings.findViewById(R.id.iv_otaVersion);
        assertTrue(waitFor(() -> mark.getVisibility() == View.VISIBLE));

        int port = server.getPort();
        server.stop();
        confirmUpdate(settings);
        assertTrue(waitFor(() -> string(R.string.logger_file_error).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(sent(mg, CMD_OTA).isEmpty());

        server.start(port);
        confirmUpdate(settings);
        assertTrue(waitFor(() -> sent(mg, CMD_OTA).size() > 10));
        mg.setResponsive(false);
        assertTrue(waitFor(() -> string(R.string.device_response_timeout).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue("stop sent", realWait(() -> {
            List<byte[]> frames = sent(mg, CMD_OTA);
            return Arrays.equals(new byte[]{0}, payload(frames.get(frames.size() - 1)));
        }, false));
        assertEquals(102, mg.getFirmwareVersion());
    }

    @Test
    public void serverVersionReadsAsMajorTimes100PlusMinor() {
        // the settings screens take "Vx.yy" only
        for (Object screen : new Object[]{new MGSettingActivity(), new RCSSettingActivity()}) {
            assertEquals(110, convert(screen, "V1.10"));
            assertEquals(109, convert(screen, "v1.9"));
            assertEquals(203, convert(screen, "V2.03"));
            assertThrows(IllegalArgumentException.class, () -> convert(screen, "V1.2.3"));
        }
        // the scan screen also takes hexadecimal and plain numbers, and gives 0 for the rest
        ScanAddDeviceActivity scan = new ScanAddDeviceActivity();
        assertEquals(110, convert(scan, "V1.10"));
        assertEquals(110, convert(scan, "0x6E"));
        assertEquals(110, convert(scan, "110"));
        assertEquals(0, convert(scan, "1.2.3"));
    }

    // ---------------------------------------------------------------- flows

    /**
     * From the device screen's settings: the new version mark, the description dialog, the
     * download and transfer with progress, completion, the new version reported and then no more
     * offer; the screen closes as the app ends the link.
     */
    private void updateFromSettings(SimulatedDevice device, String description) {
        Activity settings = openSettings(device);
        TextView version = settings.findViewById(R.id.tv_ota_version);
        View mark = settings.findViewById(R.id.iv_otaVersion);
        assertTrue(waitFor(() -> mark.getVisibility() == View.VISIBLE));
        assertEquals(string(R.string.new_version), version.getText().toString());

        MaterialDialog dialog = confirmUpdate(settings);
        assertTrue(dialog.getContentView().getText().toString().contains(description));
        transfer(device);
        assertEquals(110, device.getFirmwareVersion());
        assertFirmwarePackets(device, server.firmwareBytes(device.getModel()));

        // the device's next report shows V1.10, and the check that follows offers nothing (the
        // clock stands meanwhile: the app ends the link 1 s after completion)
        device.sendRealtimeFrame();
        assertTrue(realWait(() -> "V1.10".contentEquals(version.getText()) && mark.getVisibility() == View.GONE, true));
        settings.findViewById(R.id.llOTA).performClick();
        assertEquals(string(R.string.current_is_last_version), ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(settings::isFinishing));
        assertTrue(realWait(() -> !device.isConnected(), true));
    }

    /**
     * Taps the firmware row and confirms the description dialog.
     */
    private static MaterialDialog confirmUpdate(Activity settings) {
        settings.findViewById(R.id.llOTA).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    /**
     * Waits through download and transfer: mid-way the progress dialog shows the share of the
     * firmware sent, then "update complete".
     */
    private void transfer(SimulatedDevice device) {
        // downloaded (handed on 500 ms later) and update mode entered; the packets then follow
        // each other in real time, the clock standing (no write time-out can run out meanwhile)
        assertTrue(waitFor(() -> sent(device, CMD_OTA).size() > 1));
        assertTrue(realWait(() -> sent(device, CMD_OTA).size() > 20, true));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(string(R.string.dialog_content_update_ing), shadowOf(progress).getMessage().toString());
        // the share of the last packet written (let that write land on the device)
        int shown = progress.getProgress();
        assertTrue(realWait(() -> {
            List<byte[]> frames = sent(device, CMD_OTA);
            byte[] last = frames.get(frames.size() - 1);
            return int32(last, 11) * 100 / int32(last, 7) == shown;
        }, false));
        assertTrue(realWait(() -> string(R.string.toast_update_complete).equals(ShadowToast.getTextOfLatestToast()), true));
        assertFalse(progress.isShowing());
    }

    /**
     * The 0x08 frames of one update: [01], then per 180 firmware bytes a 199-byte frame whose
     * 188-byte payload is [total length][end offset][the bytes, zero padded] (little-endian), then
     * [00].
     */
    private static void assertFirmwarePackets(SimulatedDevice device, byte[] firmware) {
        List<byte[]> frames = sent(device, CMD_OTA);
        int packets = (firmware.length + 179) / 180;
        assertEquals(packets + 2, frames.size());
        assertArrayEquals(new byte[]{1}, payload(frames.get(0)));
        for (int i = 0; i < packets; i++) {
            byte[] frame = frames.get(i + 1);
            int end = Math.min(firmware.length, (i + 1) * 180);
            assertEquals(199, frame.length);
            assertEquals(199, frame[2] & 0xFF);
            assertEquals(firmware.length, int32(frame, 7));
            assertEquals(end, int32(frame, 11));
            byte[] chunk = new byte[180];
            System.arraycopy(firmware, i * 180, chunk, 0, end - i * 180);
            assertArrayEquals("packet " + i, chunk, Arrays.copyOfRange(frame, 15, 195));
        }
        assertArrayEquals(new byte[]{0}, payload(frames.get(packets + 1)));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Connects as the device list does, opens the device screen and taps its settings button.
     */
    private Activity openSettings(SimulatedDevice device) {
        ActivityController<DeviceDetailActivity> detail = DeviceTests.openConnected(device);
        controllers.add(detail);
        assertTrue("reporting", waitFor(device::isNotifying));
        detail.get().findViewById(R.id.iv_right).performClick();
        Intent started = shadowOf(detail.get()).getNextStartedActivity();
        detail.pause().stop();
        Class<? extends Activity> type = device instanceof SimulatedGauge ? MGSettingActivity.class : RCSSettingActivity.class;
        assertEquals(type.getName(), started.getComponent().getClassName());
        return start(type, started).get();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller;
    }

    private static String tip(RecyclerView list, String name) {
        return ((TextView) row(list, name).findViewById(R.id.tvTip)).getText().toString();
    }

    /** The frames the app wrote to the device with this command byte. */
    private static List<byte[]> sent(SimulatedDevice device, int cmd) {
        List<byte[]> frames = new ArrayList<>();
        for (byte[] frame : device.getReceivedFrames()) {
            if ((frame[5] & 0xFF) == cmd) {
                frames.add(frame);
            }
        }
        return frames;
    }

    /** Frame bytes 7 up to the CRC. */
    private static byte[] payload(byte[] frame) {
        return Arrays.copyOfRange(frame, 7, frame.length - 4);
    }

    private static int int32(byte[] frame, int offset) {
        return (frame[offset] & 0xFF) | (frame[offset + 1] & 0xFF) << 8 | (frame[offset + 2] & 0xFF) << 16
                | (frame[offset + 3] & 0xFF) << 24;
    }

    private static int convert(Object screen, String version) {
        return ReflectionHelpers.callInstanceMethod(screen, "convertVersionToDecimal", ClassParameter.from(String.class, version));
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 10000);
    }

    private static boolean waitFor(BooleanSupplier condition, long ms) {
        return SimulatedDevices.waitFor(condition, ms);
    }

    /**
     * Waits up to 20 s of real time without moving the main looper clock (so nothing the app
     * scheduled for later runs meanwhile), for what comes in real time (the server's answers, a
     * GATT write); idle: run what is due on the main looper meanwhile.
     */
    private static boolean realWait(BooleanSupplier condition, boolean idle) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            if (idle) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return true;
    }
}
