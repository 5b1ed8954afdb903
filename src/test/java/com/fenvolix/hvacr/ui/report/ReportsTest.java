/*
 * Robolectric tests of the Report tab and of ExportFileListLoader, which fills it. Each test
 * writes small files under the app's external "SavedReports" folder with file(), which backdates
 * each file's modified time so the expected order is known. The tab test switches tabs so the list
 * reloads, then polls with waitForList while the loader works off the main thread. The listing
 * test calls loadInBackground directly through names(). The last test checks on which thread the
 * loader hears about file changes.
 */
package com.fenvolix.hvacr.ui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.fenvolix.hvacr.MainActivity;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.host.ble.SimulatedDevices;
import com.fenvolix.hvacr.observer.ExportFileListLoader;
import com.fenvolix.hvacr.observer.FileModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Report tab, and the listing both report pages rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The root the loader paths "/SavedReports/..." point into, as the listings below show: files
     * written to reports/A come back for "/SavedReports/A".
     */
    private final File reports = new File(app.getExternalFilesDir(null), "SavedReports");

    @Test
    public void reportTabListsEveryDevicesReportsNewestFirst() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_report).performClick();
        // Count 0 waits for the empty-state text instead of rows.
        ListView list = waitForList(main, 0);
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.tv_no_data).getVisibility());

        // The MG file is two hours old and the RCS file one hour old, so newest first puts the RCS
        // report on top.
        file("F00D01010001/MG-10W_20250101080000.pdf", 2);
        file("F00D02050001/RCS-320CW_20250101090000.pdf", 1);
        // Leaving the tab and coming back makes the list load again and pick up the new files.
        main.findViewById(R.id.navigation_device).performClick();
        main.findViewById(R.id.navigation_report).performClick();
        list = waitForList(main, 2);
        assertEquals("RCS-320CW_20250101090000.pdf", rowName(list, 0));
        assertEquals("MG-10W_20250101080000.pdf", rowName(list, 1));
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void listingTakesReportsOfAnyCaseFromDeviceFoldersNewestFirst() throws Exception {
        // Ages in hours: newest.Pdf 1, table.xls 3, table.XLSX 4, old.pdf 5. The .txt and .png
        // files must be left out, extensions match in any case, and B/sub shows that nested
        // folders are searched.
        file("A/old.pdf", 5);
        file("A/table.XLSX", 4);
        file("newest.Pdf", 1);
        file("B/sub/table.xls", 3);
        file("B/notes.txt", 0);
        file("B/image.png", 0);

        assertEquals(List.of("newest.Pdf", "table.xls", "table.XLSX", "old.pdf"), names("/SavedReports/"));
        // A device folder lists only its own files, newest first.
        assertEquals(List.of("table.XLSX", "old.pdf"), names("/SavedReports/A"));
        // A device without a reports folder yet has an empty list.
        assertEquals(List.of(), names("/SavedReports/C"));
    }

    @Test
    public void fileEventsReachTheLoaderOnTheMainThread() throws Exception {
        List<Thread> threads = new CopyOnWriteArrayList<>();
        // An anonymous subclass that records the thread each content change arrives on, in place
        // of reloading.
        ExportFileListLoader loader = new ExportFileListLoader(app, "/SavedReports/D") {
            @Override
            public void onContentChanged() {
                threads.add(Thread.currentThread());
            }
        };
        // Written after the loader exists, so the loader sees it as a change and not as part of a
        // first listing.
        file("D/new.pdf", 0);
        assertTrue(SimulatedDevices.waitFor(() -> !threads.isEmpty(), 2000));
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
        loader.reset();
    }

    /**
     * Runs the loader on the test thread and keeps only the names, in the order the loader returns
     * them.
     */
    private List<String> names(String path) {
        List<String> names = new ArrayList<>();
        for (FileModel model : new ExportFileListLoader(app, path).loadInBackground()) {
            names.add(model.getName());
        }
        return names;
    }

    /**
     * Every file holds a short PDF header whatever its extension. setLastModified can return
     * false, hence the assert. For example hoursAgo 2 sets the time 7,200,000 ms before now; the L
     * suffix makes the product a long.
     */
    private File file(String path, int hoursAgo) throws IOException {
        File file = new File(reports, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4\n".getBytes());
        }
        assertTrue(file.setLastModified(System.currentTimeMillis() - hoursAgo * 3600000L));
        return file;
    }

    /**
     * The Report tab's list once the loader has delivered count rows.
     */
    private static ListView waitForList(MainActivity main, int count) throws InterruptedException {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        ListView list = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
            if (shown instanceof ReportFragment && shown.getView() != null) {
                list = shown.getView().findViewById(R.id.smlv_file);
                View noData = shown.getView().findViewById(R.id.tv_no_data);
                boolean loaded = count > 0 ? list.getCount() == count && list.getChildCount() == count
                        : noData.getVisibility() == View.VISIBLE;
                if (loaded) {
                    return list;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the Report tab did not show " + count + " reports");
    }

    private static String rowName(ListView list, int position) {
        // Reads a laid-out child, which waitForList has made sure exists for every position.
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_file_name)).getText().toString();
    }
}
