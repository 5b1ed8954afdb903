/*
 * Drives a connected simulated gauge or scale through its device screen under Robolectric, with
 * the app's GATT and scanner classes replaced by the shadows named in the configuration. Each test
 * adds a device to SimulatedDevices, opens DeviceDetailActivity through openDevice and switches
 * its top-level pages with showPage. Report tests press the record button, click through the
 * dialogs, wait for the export toast, then read page 1 of the single PDF under SavedReports/<MAC
 * without colons>. List tests write bare PDF files with set modification times into that directory
 * and check the rows, the open and share intents and deletion. setUp installs the simulation
 * before each test and tearDown resets Bluetooth after it.
 */
package com.fenvolix.hvacr.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvolix.hvacr.DeviceTests;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.host.ble.ShadowSimulatedBluetoothGatt;
import com.fenvolix.hvacr.host.ble.ShadowSimulatedBluetoothLeScanner;
import com.fenvolix.hvacr.host.ble.SimulatedDevice;
import com.fenvolix.hvacr.host.ble.SimulatedDevices;
import com.fenvolix.hvacr.host.ble.SimulatedGauge;
import com.fenvolix.hvacr.host.ble.SimulatedScale;
import com.fenvolix.hvacr.ui.device.rcs.RCSRecoverySettingActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.priteren.core.widget.CustomMaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A connected simulated device's pages: the live charts and their recorded PDF reports, the report
 * saved at the end of a charge, and the device's report list (open, share, delete).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSimulatedBluetoothGatt.class, ShadowSimulatedBluetoothLeScanner.class})
public class DeviceReportsTest {

    @Before
    public void setUp() {
        SimulatedDevices.install();
    }

    @After
    public void tearDown() {
        DeviceTests.resetBluetooth();
    }

    @Test
    public void mgChartsFillLiveAndRecordingWritesReportInCurrentUnits() throws Exception {
        SimulatedGauge mg = SimulatedDevices.add(SimulatedGauge.mg100w());
        // Steady values and zero offsets make the chart's second pressure entry a fixed number,
        // which is checked below as 340.
        mg.setValuesMoving(false);
        mg.setZeroOffsets(0, 0);
        DeviceDetailActivity activity = openDevice(mg);

        View page = showPage(activity, 1);
        LineChart pressure = page.findViewById(R.id.lcPressure);
        // The null and count checks come before any indexing, so the condition returns false
        // instead of throwing while the chart is still filling. It is polled for up to 10000 ms.
        assertTrue(SimulatedDevices.waitFor(() -> pressure.getData() != null
                && pressure.getData().getDataSetCount() > 1
                && pressure.getData().getDataSetByIndex(1).getEntryCount() >= 2, 10000));
        assertEquals(340f, pressure.getData().getDataSetByIndex(1).getEntryForIndex(1).getY(), 0.01f);

        // Part of the session in psi and degC, the rest in bar and degF (set on the gauge, then its
        // one frame: the rows after it come from the frame that switched): all rows come out in bar
        // and degF, the clamps' TL and TH too.
        page.findViewById(R.id.iv_record).performClick();
        // The condition never holds, so this only lets 1500 ms pass so that rows are recorded. Its
        // result is ignored.
        SimulatedDevices.waitFor(() -> false, 1500);
        mg.setResponsive(false);
        mg.setUnits(2, 1);
        mg.sendRealtimeFrame();
        SimulatedDevices.waitFor(() -> false, 1500);
        String text = pdfText(stopAndSave(activity, page, mg));
        assertTrue(text, text.contains("MG-100W F0:0D:01:00:00:01"));
        // A limit of -1 keeps trailing empty parts, so the count is right even when the text ends
        // with the token. For example, "aR410AbR410A" splits into "a", "b" and "", which gives 2
        // rows.
        int rows = text.split("R410A", -1).length - 1;
        assertTrue(text, rows >= 3);
        // Each row must hold exactly two "bar" readings, so 3 rows need 6 matches. Any leftover
        // psi label elsewhere is caught on the next line.
        assertEquals(text, 2 * rows, text.split("bar", -1).length - 1);
        assertFalse(text, text.contains("psi"));
        // Every row, including those recorded before the unit change, must carry this exact
        // fragment once.
        assertEquals(text, rows, text.split("bar 40.1℉ 50.9℉ ", -1).length - 1);
        assertTrue(text, text.contains("23.43bar 109.6℉ 100.6℉ "));
    }

    @Test
    public void rcsChartFillsLiveAndRecordingWritesReportWithMode() throws Exception {
        SimulatedScale scale = SimulatedDevices.add(SimulatedScale.rcs320w());
        scale.setValuesMoving(false);
        // 12345 g is expected in the report as "12kg 345g", directly followed by the mode label.
        scale.setGrossWeight(12345);
        scale.startCharging(1000);
        DeviceDetailActivity activity = openDevice(scale);

        View page = showPage(activity, 1);
        LineChart weight = page.findViewById(R.id.lcWeight);
        // Waits for at least two entries in the first weight data set before recording starts.
        assertTrue(SimulatedDevices.waitFor(() -> weight.getData() != null
                && weight.getData().getDataSetCount() > 0
                && weight.getData().getDataSetByIndex(0).getEntryCount() >= 2, 10000));

        String text = pdfText(recordAndSave(activity, page, scale));
        assertTrue(text, text.contains("RCS-320W F0:0D:02:03:00:01"));
        assertTrue(text, text.contains("12kg 345g加注模式"));
    }

    @Test
    public void chargeEndSavesReport() throws Exception {
        SimulatedScale scale = SimulatedDevices.add(SimulatedScale.rcs320cw());
        scale.setGrossWeight(20000);
        scale.setFlowRate(100);
        DeviceDetailActivity activity = openDevice(scale);
        // Pager fragments are found by the tag "f" plus their page position, as showPage does.
        // Here "f0" is the detail page and "f1" below is its charging sub-page.
        Fragment detail = activity.getSupportFragmentManager().findFragmentByTag("f0");
        TabLayout tabs = detail.getView().findViewById(R.id.tab_layout);
        tabs.getTabAt(1).view.performClick();
        SimulatedDevices.pump(500);
        View charging = detail.getChildFragmentManager().findFragmentByTag("f1").getView();

        charging.findViewById(R.id.tvSettingWeight).performClick();
        // The charge-weight field starts its setting screen for a result. That screen is built by
        // hand from the same intent, and its result is handed back with receiveResult, because
        // Robolectric does not pass results between activities on its own.
        Intent toSetting = shadowOf(activity).getNextStartedActivityForResult().intent;
        RCSRecoverySettingActivity setting = Robolectric.buildActivity(RCSRecoverySettingActivity.class, toSetting)
                .setup().get();
        ((EditText) setting.findViewById(R.id.etValue2)).setText("200");
        setting.findViewById(R.id.btnSave).performClick();
        shadowOf(activity).receiveResult(toSetting, shadowOf(setting).getResultCode(),
                shadowOf(setting).getResultIntent());
        SimulatedDevices.pump(500);

        charging.findViewById(R.id.tvStartCharging).performClick();
        // The scale charges 200 g at 100 g/s, then reports the charge done.
        assertTrue(SimulatedDevices.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomMaterialDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        // Confirming the charge-done dialog leads to the export. savedReport then waits for its
        // toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();

        String text = pdfText(savedReport(activity, scale));
        assertTrue(text, text.contains("RCS-320CW F0:0D:02:05:00:01"));
        // The 200 g typed into the setting comes out as "0kg 200g", in the same format as 12345 g
        // becoming "12kg 345g".
        assertTrue(text, text.contains(activity.getString(R.string.charging) + " 0kg 200g"));
    }

    @Test
    public void devicePageOpenedBeforeTheFirstReportListsIt() {
        SimulatedGauge mg = SimulatedDevices.add(SimulatedGauge.mg100w());
        DeviceDetailActivity activity = openDevice(mg);
        // The list view is taken before any report exists. The assertion then shows that this same
        // view picks up the report saved later.
        ListView list = showPage(activity, 2).findViewById(R.id.smlv_file);
        File saved = recordAndSave(activity, showPage(activity, 1), mg);
        showPage(activity, 2);
        assertTrue(SimulatedDevices.waitFor(() -> list.getCount() == 1, 10000));
        assertEquals(saved.getName(), rowName(list, 0));
    }

    @Test
    public void devicePageListsNewestFirstFollowsFilesOpensSharesAndDeletes() throws Exception {
        SimulatedGauge mg = SimulatedDevices.add(SimulatedGauge.mg10w());
        // This is the directory the list page reads for this gauge: SavedReports plus the MAC
        // without colons, the same layout that savedReport uses.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "SavedReports/F00D01010001");
        // Three hours and two hours old. The names' timestamps sort the same way as the
        // modification times, so this ordering does not tell name order from time order.
        File older = report(dir, "MG-10W_20250101080000.pdf", 3);
        File newer = report(dir, "MG-10W_20250101090000.pdf", 2);
        DeviceDetailActivity activity = openDevice(mg);
        View page = showPage(activity, 2);
        ListView list = page.findViewById(R.id.smlv_file);
        assertTrue(SimulatedDevices.waitFor(() -> list.getCount() == 2, 10000));
        assertEquals("MG-10W_20250101090000.pdf", rowName(list, 0));
        assertEquals("MG-10W_20250101080000.pdf", rowName(list, 1));

        // A report written while the page shows comes first; one deleted elsewhere goes.
        File newest = report(dir, "MG-10W_20250101100000.pdf", 1);
        // The list follows the directory while the page stays open, both for an added file and for
        // one deleted outside the app.
        assertTrue(SimulatedDevices.waitFor(() -> list.getCount() == 3, 10000));
        assertTrue(older.delete());
        assertTrue(SimulatedDevices.waitFor(() -> list.getCount() == 2, 10000));
        assertEquals(newest.getName(), rowName(list, 0));

        // A row tap opens a choice dialog. Item 0 views the file and item 1 shares it, each
        // through a fileprovider content URI under saved_reports/<directory>/<name>.
        shadowOf(list).performItemClick(0);
        chooseItem(0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("content://com.fenvolix.hvacr.fileprovider/saved_reports/F00D01010001/"
                + newest.getName()), view.getData());
        assertEquals("application/pdf", view.getType());

        // Row 1 is now the "newer" file, because "older" was deleted above.
        shadowOf(list).performItemClick(1);
        chooseItem(1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.fenvolix.hvacr.fileprovider/saved_reports/F00D01010001/"
                + newer.getName()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Deleting removes the file and the row at once. The empty-list text shows only after the
        // last row is gone.
        deleteRow(list, 0);
        assertFalse(newest.exists());
        assertEquals(1, list.getCount());
        assertEquals(View.GONE, page.findViewById(R.id.tv_no_data).getVisibility());
        deleteRow(list, 0);
        assertFalse(newer.exists());
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_no_data).getVisibility());
    }

    /**
     * Connects as the device list does on a tap, then opens the device's screen.
     */
    private DeviceDetailActivity openDevice(SimulatedDevice device) {
        // The 1000 ms pump lets the connection and the first page settle before the test touches
        // the screen.
        DeviceDetailActivity activity = DeviceTests.openConnected(device).get();
        SimulatedDevices.pump(1000);
        return activity;
    }

    private static View showPage(DeviceDetailActivity activity, int index) {
        // The screen's own tabs, beside its pager (the detail pages have tabs of their own).
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.view_pager).getParent();
        // Only the pager's siblings are searched, so a page's inner tab_layout is never clicked.
        // After the pump, the fragment tagged "f" plus index gives the page. If that page was
        // never created, the lookup is null and the call throws.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.tab_layout) {
                ((TabLayout) root.getChildAt(i)).getTabAt(index).view.performClick();
            }
        }
        SimulatedDevices.pump(500);
        return activity.getSupportFragmentManager().findFragmentByTag("f" + index).getView();
    }

    /**
     * Records about two seconds on a chart page, stops, confirms and agrees to the report.
     */
    private static File recordAndSave(Activity activity, View page, SimulatedDevice device) {
        page.findViewById(R.id.iv_record).performClick();
        // The condition never holds, so this only lets 2000 ms pass. Its result is ignored.
        SimulatedDevices.waitFor(() -> false, 2000);
        return stopAndSave(activity, page, device);
    }

    private static File stopAndSave(Activity activity, View page, SimulatedDevice device) {
        // The second record click stops the recording. The first positive click confirms the stop
        // and the second agrees to the report.
        page.findViewById(R.id.iv_record).performClick();
        clickPositive();
        clickPositive();
        return savedReport(activity, device);
    }

    private static File savedReport(Activity activity, SimulatedDevice device) {
        // The export can take a while, so the wait here is 20000 ms instead of the usual 10000.
        assertTrue(SimulatedDevices.waitFor(() -> activity.getString(R.string.export_success)
                .equals(ShadowToast.getTextOfLatestToast()), 20000));
        File dir = new File(activity.getExternalFilesDir(null), "SavedReports/" + device.getMac().replace(":", ""));
        File[] files = dir.listFiles();
        // Exactly one file is allowed, so a test may save only one report per device. An example
        // name that fits the pattern is MG-100W_20250101080000.pdf.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches(device.getName() + "_\\d{14}\\.pdf"));
        return files[0];
    }

    private static String pdfText(File pdf) throws IOException {
        PdfReader reader = new PdfReader(pdf.getPath());
        try {
            // Only page 1 is read. The finally block closes the reader even when extraction
            // throws.
            return new PdfTextExtractor(reader).getTextFromPage(1);
        } finally {
            reader.close();
        }
    }

    private static File report(File dir, String name, int hoursAgo) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only a PDF header is written, which is enough for a list row. The files are never
            // parsed.
            out.write("%PDF-1.4\n".getBytes());
        }
        // The long literal keeps the product in long arithmetic: 3 hours gives 10800000 ms.
        // setLastModified reports failure by returning false, which the assertion catches.
        assertTrue(file.setLastModified(System.currentTimeMillis() - hoursAgo * 3600000L));
        return file;
    }

    private static String rowName(ListView list, int position) {
        SimulatedDevices.pump(200);
        // getChildAt counts visible children, so it matches the adapter position only while the
        // first row is on screen. The 200 ms pump lets the rows lay out first.
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_file_name)).getText().toString();
    }

    private static void deleteRow(ListView list, int position) {
        SimulatedDevices.pump(200);
        ((com.baoyz.swipemenulistview.SwipeMenuListView) list).smoothOpenMenu(position);
        View delete = findText((ViewGroup) list.getChildAt(position),
                list.getContext().getString(R.string.label_delete));
        delete.performClick();
        clickPositive();
        SimulatedDevices.pump(200);
    }

    private static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // contentEquals compares the text by content, so styled CharSequence text still
            // matches. The search is depth-first, returns the first match and returns null when
            // nothing matches.
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findText((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void chooseItem(int index) {
        SimulatedDevices.pump(200);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = dialog.getRecyclerView();
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so the
        // pump above comes first. Idling afterwards runs the click's posted work, so the started
        // activity is recorded.
        items.findViewHolderForAdapterPosition(index).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickPositive() {
        // Idling first lets the dialog appear. Idling after the click runs what the button posts.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
