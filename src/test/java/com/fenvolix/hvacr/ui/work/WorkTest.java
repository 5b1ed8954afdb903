/*
 * Robolectric tests of the work-record screens against a real app database, reached through
 * BaseDaoImpl. setUp and tearDown drop the DatabaseHelper singleton so each test's application
 * gets a fresh one. openWorkTab creates a new MainActivity and keeps it in main, which later steps
 * use to catch the intents the tab starts and to hand results back. Started screens are built by
 * hand from those intents. The remaining helpers stand in for user and system actions: turning
 * date and time wheels, answering the photo picker, swiping a row, and delivering a geocoder
 * answer through the GeocoderAnswer shadow.
 */
package com.fenvolix.hvacr.ui.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolix.hvacr.MainActivity;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.db.DatabaseHelper;
import com.fenvolix.hvacr.db.dao.BaseDao;
import com.fenvolix.hvacr.db.dao.BaseDaoImpl;
import com.fenvolix.hvacr.model.WorkInfoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Work records through the real screens: the Work tab list, add (date and time pickers, located
 * address, photos from the system photo picker), view with preview, edit, delete; then the rules
 * they rest on: the required name, the nine-photo limit, the ";"-joined image paths read back.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkTest {

    private Application app;
    private BaseDao<WorkInfoModel, Integer> workDao;
    /**
     * Set only by openWorkTab; tests that use openAdd leave it unset.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Done before the application is read, so the DAO below cannot reach a helper left over
        // from an earlier test.
        resetDatabaseHelper();
        app = RuntimeEnvironment.getApplication();
        workDao = new BaseDaoImpl<>(app, WorkInfoModel.class);
    }

    @After
    public void tearDown() throws Exception {
        resetDatabaseHelper();
        // The shadow's list is static, so it is emptied for the next test.
        GeocoderAnswer.addresses = new ArrayList<>();
    }

    @Test
    public void workTabListsSavedRecordsWithTheirFields() throws Exception {
        workDao.save(new WorkInfoModel("Boiler check", "Hangzhou", "Room 5", "MG-10W", "2024-03-01", "09:15:00"));
        // Empty location and address, to check that those lines are hidden.
        workDao.save(new WorkInfoModel("Chiller", "", "", "RCS-320W", "2024-03-02", "10:00:00"));

        RecyclerView list = openWorkTab().findViewById(R.id.rcv_work);

        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Boiler check", text(first, R.id.tvName));
        assertEquals("2024-03-01", text(first, R.id.tvDate));
        assertEquals("09:15:00", text(first, R.id.tvTime));
        // Location and address are shown with label prefixes; the other fields are shown bare.
        assertEquals("Location: Hangzhou", text(first, R.id.tvLocation));
        assertEquals("Address: Room 5", text(first, R.id.tvAddress));
        assertEquals("MG-10W", text(first, R.id.tvDeviceName));
        View second = row(list, 1);
        assertEquals("Chiller", text(second, R.id.tvName));
        // Empty fields are hidden with GONE.
        assertEquals(View.GONE, second.findViewById(R.id.tvLocation).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.tvAddress).getVisibility());
    }

    @Test
    @Config(shadows = GeocoderAnswer.class)
    public void addRecordWithPickedDateTimeLocatedAddressAndPhotos() throws Exception {
        View workTab = openWorkTab();
        workTab.findViewById(R.id.btnAdd).performClick();
        Intent addIntent = shadowOf(main).getNextStartedActivity();
        // The add button only records the intent, so the screen is built from it here.
        WorkAddActivity add = Robolectric.buildActivity(WorkAddActivity.class, addIntent).setup().get();
        idle();

        ((EditText) add.findViewById(R.id.etName)).setText("Boiler check");

        add.findViewById(R.id.llDate).performClick();
        // Last year's value is used; turn asserts that it is on the wheel.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        List<NumberPicker> date = wheels();
        turn(date.get(0), String.valueOf(year));
        // The wheels show zero-padded text, so the month is picked as "03", not "3".
        turn(date.get(1), "03");
        turn(date.get(2), "15");
        clickText(ShadowDialog.getLatestDialog(), "OK");
        assertEquals(year + "-03-15", text(add, R.id.tvDate));

        add.findViewById(R.id.llTime).performClick();
        List<NumberPicker> time = wheels();
        turn(time.get(0), "14");
        turn(time.get(1), "05");
        turn(time.get(2), "30");
        clickText(ShadowDialog.getLatestDialog(), "OK");
        assertEquals("14:05:30", text(add, R.id.tvTime));

        // The phone's GPS fix and the address the geocoder finds for it.
        LocationManager locationManager = (LocationManager) add.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is enabled, so the GPS fix below is the only location the screen can get.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Address address = new Address(Locale.ENGLISH);
        address.setAdminArea("Zhejiang");
        address.setLocality("Hangzhou");
        address.setThoroughfare("Wensan Road");
        address.setFeatureName("90");
        // Every Geocoder returns this list, including the one the screen creates on its worker
        // thread.
        GeocoderAnswer.addresses = Arrays.asList(address);

        // First use: the explanation dialog, then the system asks and the user allows.
        add.findViewById(R.id.ivLocation).performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(add).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is delivered by calling the screen's callback directly.
        add.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        shadowOf(locationManager).simulateLocation(gpsFix(30.2741, 120.1551));
        EditText etLocation = add.findViewById(R.id.etLocation);
        // The address arrives from a worker thread, so the field is polled while the main looper
        // runs.
        waitUntil(() -> etLocation.getText().length() > 0);
        // The address parts are joined with no separators: "Zhejiang" + "Hangzhou" + "Wensan Road"
        // + "90".
        assertEquals("ZhejiangHangzhouWensan Road90", etLocation.getText().toString());

        ((EditText) add.findViewById(R.id.etAddress)).setText("Plant room, floor 2");
        ((EditText) add.findViewById(R.id.etDeviceName)).setText("MG-10W");

        RecyclerView images = add.findViewById(R.id.rvImages);
        // With no photos, row 0 is the add tile that opens the picker.
        row(images, 0).performClick();
        pickPhotos(add, "content://media/picker/0/com.android.providers.media.photopicker/media/101",
                "content://media/picker/0/com.android.providers.media.photopicker/media/102");
        // Two photos plus the add tile make three rows, and the counter shows only the photos.
        assertEquals(3, images.getAdapter().getItemCount());
        assertEquals("Images 2/9", text(add, R.id.tvImageCount));

        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        List<WorkInfoModel> saved = workDao.queryAll();
        assertEquals(1, saved.size());
        WorkInfoModel record = saved.get(0);
        assertEquals("Boiler check", record.getName());
        assertEquals(year + "-03-15", record.getDate());
        assertEquals("14:05:30", record.getTime());
        assertEquals("ZhejiangHangzhouWensan Road90", record.getLocation());
        assertEquals("Plant room, floor 2", record.getAddress());
        assertEquals("MG-10W", record.getDeviceName());
        // Both paths point at copies in work_images, holding the bytes pickPhotos registered for
        // media 101 and 102.
        assertEquals(2, record.getImageCount());
        String[] paths = record.getImagePath().split(";");
        assertEquals(2, paths.length);
        File imageDir = new File(app.getFilesDir(), "work_images");
        assertEquals(imageDir, new File(paths[0]).getParentFile());
        assertEquals("photo 101", new String(Files.readAllBytes(new File(paths[0]).toPath()), StandardCharsets.UTF_8));
        assertEquals("photo 102", new String(Files.readAllBytes(new File(paths[1]).toPath()), StandardCharsets.UTF_8));

        // Back on the Work tab the new record is listed.
        shadowOf(main).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
        idle();
        RecyclerView list = workTab.findViewById(R.id.rcv_work);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Boiler check", text(row(list, 0), R.id.tvName));
    }

    @Test
    public void viewRecordShowsItsFieldsAndPhotosAndPreviewsOne() throws Exception {
        String photo1 = photoFile("a.jpg");
        String photo2 = photoFile("b.jpg");
        WorkInfoModel record = new WorkInfoModel("Boiler check", "Hangzhou", "Room 5", "MG-10W", "2024-03-01", "09:15:00");
        record.setImagePath(photo1 + ";" + photo2);
        record.setImageCount(2);
        workDao.save(record);

        View workTab = openWorkTab();
        // tvView opens the record in view mode.
        row((RecyclerView) workTab.findViewById(R.id.rcv_work), 0).findViewById(R.id.tvView).performClick();
        Intent viewIntent = shadowOf(main).getNextStartedActivity();
        WorkAddActivity view = Robolectric.buildActivity(WorkAddActivity.class, viewIntent).setup().get();
        idle();

        assertEquals("Work Record", text(view, R.id.tvTitle));
        EditText etName = view.findViewById(R.id.etName);
        assertEquals("Boiler check", etName.getText().toString());
        // In view mode the fields are disabled and Save is hidden.
        assertFalse(etName.isEnabled());
        assertEquals("Hangzhou", text(view, R.id.etLocation));
        assertEquals("Room 5", text(view, R.id.etAddress));
        assertEquals("MG-10W", text(view, R.id.etDeviceName));
        assertEquals("2024-03-01", text(view, R.id.tvDate));
        assertEquals("09:15:00", text(view, R.id.tvTime));
        assertEquals(View.GONE, view.findViewById(R.id.btnSave).getVisibility());
        assertEquals("Images 2/9", text(view, R.id.tvImageCount));

        RecyclerView images = view.findViewById(R.id.rvImages);
        // Row 1 is the second photo; tapping it opens the preview dialog.
        row(images, 1).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertNotNull(preview.findViewById(R.id.iv_preview));
        preview.findViewById(R.id.ivClose).performClick();
        idle();
        assertFalse(preview.isShowing());

        view.findViewById(R.id.btnCancel).performClick();
        assertTrue(view.isFinishing());
    }

    @Test
    public void editRecordAndSave() throws Exception {
        String photo1 = photoFile("a.jpg");
        String photo2 = photoFile("b.jpg");
        WorkInfoModel record = new WorkInfoModel("Boiler check", "Hangzhou", "Room 5", "MG-10W", "2024-03-01", "09:15:00");
        record.setImagePath(photo1 + ";" + photo2);
        record.setImageCount(2);
        workDao.save(record);

        View workTab = openWorkTab();
        RecyclerView list = workTab.findViewById(R.id.rcv_work);
        row(list, 0).findViewById(R.id.tvEdit).performClick();
        Intent editIntent = shadowOf(main).getNextStartedActivity();
        WorkAddActivity edit = Robolectric.buildActivity(WorkAddActivity.class, editIntent).setup().get();
        idle();
        assertEquals("Edit Work Record", text(edit, R.id.tvTitle));

        ((EditText) edit.findViewById(R.id.etName)).setText("Boiler service");
        // Removes the second photo with its delete icon before saving.
        row((RecyclerView) edit.findViewById(R.id.rvImages), 1).findViewById(R.id.iv_delete).performClick();
        assertEquals("Images 1/9", text(edit, R.id.tvImageCount));
        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(edit.isFinishing());

        List<WorkInfoModel> saved = workDao.queryAll();
        assertEquals(1, saved.size());
        assertEquals("Boiler service", saved.get(0).getName());
        assertEquals("Hangzhou", saved.get(0).getLocation());
        // Only the first path remains, and the count drops to 1.
        assertEquals(photo1, saved.get(0).getImagePath());
        assertEquals(1, saved.get(0).getImageCount());

        shadowOf(main).receiveResult(editIntent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Boiler service", text(row(list, 0), R.id.tvName));

        // removing the last photo too leaves the record with none
        row(list, 0).findViewById(R.id.tvEdit).performClick();
        // A new edit screen built from the next intent main started.
        edit = Robolectric.buildActivity(WorkAddActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        row((RecyclerView) edit.findViewById(R.id.rvImages), 0).findViewById(R.id.iv_delete).performClick();
        edit.findViewById(R.id.btnSave).performClick();
        // With no photos left, the path is the empty string and the count is 0.
        assertEquals("", workDao.queryAll().get(0).getImagePath());
        assertEquals(0, workDao.queryAll().get(0).getImageCount());
    }

    @Test
    public void deleteRecordAfterConfirmation() throws Exception {
        workDao.save(new WorkInfoModel("Boiler check", "", "", "MG-10W", "2024-03-01", "09:15:00"));
        workDao.save(new WorkInfoModel("Chiller", "", "", "RCS-320W", "2024-03-02", "10:00:00"));

        View workTab = openWorkTab();
        RecyclerView list = workTab.findViewById(R.id.rcv_work);
        // Swiping only shows the confirmation; the record count below must still be 2.
        swipeLeftAndTapAction(list, row(list, 0));

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(2, workDao.queryAll().size());
        // Confirming removes the record from the database and from the list.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        List<WorkInfoModel> left = workDao.queryAll();
        assertEquals(1, left.size());
        assertEquals("Chiller", left.get(0).getName());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Chiller", text(row(list, 0), R.id.tvName));
    }

    @Test
    public void recordWithoutNameIsRefused() throws Exception {
        // A device name but no record name, so only the name rule can refuse the save.
        WorkAddActivity add = openAdd();
        ((EditText) add.findViewById(R.id.etDeviceName)).setText("MG-10W");

        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etName)).setText("   ");
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());

        assertFalse(add.isFinishing());
        assertTrue(workDao.queryAll().isEmpty());
    }

    @Test
    public void photoPickerOffersOnlyTheFreeSlotsAndTheAddTileGoesAtNine() throws Exception {
        WorkAddActivity add = openAdd();
        RecyclerView images = add.findViewById(R.id.rvImages);

        row(images, 0).performClick();
        // With no photos the picker may return all 9.
        assertEquals(9, shadowOf(add).peekNextStartedActivityForResult().intent
                .getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, -1));
        pickPhotos(add, photoUris(1, 7));
        // Seven photos plus the add tile make 8 rows.
        assertEquals(8, images.getAdapter().getItemCount());

        // Row 7 is the add tile. Seven photos are in, so only 9 - 7 = 2 may be picked.
        row(images, 7).performClick();
        assertEquals(2, shadowOf(add).peekNextStartedActivityForResult().intent
                .getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, -1));
        pickPhotos(add, photoUris(8, 2));

        // At nine photos the add tile goes away: all 9 rows are images.
        assertEquals("Images 9/9", text(add, R.id.tvImageCount));
        assertEquals(9, images.getAdapter().getItemCount());
        for (int i = 0; i < 9; i++) {
            assertNotNull(row(images, i).findViewById(R.id.iv_image));
        }
    }

    @Test
    public void semicolonJoinedImagePathsReadBackWithoutBlankEntries() throws Exception {
        String photo1 = photoFile("a.jpg");
        String photo2 = photoFile("b.jpg");
        WorkInfoModel record = new WorkInfoModel("Boiler check", "", "", "", "2024-03-01", "09:15:00");
        // "a;;b;" split on ";" gives blank entries, which must be dropped. No image count is set,
        // so the "2/9" below comes from the paths.
        record.setImagePath(photo1 + ";;" + photo2 + ";");
        workDao.save(record);

        Intent intent = new Intent(app, WorkAddActivity.class);
        intent.putExtra("type", "edit");
        intent.putExtra("workInfo", workDao.queryAll().get(0));
        WorkAddActivity edit = Robolectric.buildActivity(WorkAddActivity.class, intent).setup().get();
        idle();

        assertEquals("Images 2/9", text(edit, R.id.tvImageCount));
        RecyclerView images = edit.findViewById(R.id.rvImages);
        // Two photos plus the add tile.
        assertEquals(3, images.getAdapter().getItemCount());
        edit.findViewById(R.id.btnSave).performClick();
        // Saving writes the paths back without the blank entries.
        assertEquals(photo1 + ";" + photo2, workDao.queryAll().get(0).getImagePath());
    }

    // ---- helpers ----

    /**
     * The geocoder's answer for every Geocoder: Robolectric's ShadowGeocoder keeps its answer per
     * instance, and the screen makes its own Geocoder on its worker thread.
     */
    @Implements(Geocoder.class)
    public static class GeocoderAnswer {
        /**
         * Static, so every Geocoder instance sees it; tearDown empties it.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    /** DatabaseHelper keeps one instance per process; every test has a new application and files. */
    private static void resetDatabaseHelper() throws Exception {
        // Reads the private static "instance" by reflection, closes it if set, then clears it.
        Field field = DatabaseHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        DatabaseHelper helper = (DatabaseHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
    }

    /**
     * A new MainActivity on each call, stored in main. The shown Work fragment is the nav host's
     * primary navigation fragment.
     */
    private View openWorkTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.navigation_work).performClick();
        idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        WorkFragment work = (WorkFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        return work.requireView();
    }

    /**
     * Opens the add screen directly with type "add", without going through the tab; main is not
     * set.
     */
    private WorkAddActivity openAdd() {
        Intent intent = new Intent(app, WorkAddActivity.class);
        intent.putExtra("type", "add");
        WorkAddActivity add = Robolectric.buildActivity(WorkAddActivity.class, intent).setup().get();
        idle();
        return add;
    }

    /** Answers the system photo picker the screen started with the given content URIs. */
    private void pickPhotos(WorkAddActivity add, String... uris) {
        // The screen must have started the system's ACTION_PICK_IMAGES.
        ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, started.intent.getAction());
        ClipData clip = null;
        for (String uriText : uris) {
            Uri uri = Uri.parse(uriText);
            // Each URI is given a stream reading "photo " plus its last segment: media/101 reads
            // "photo 101". The save test checks these bytes in the copies.
            byte[] bytes = ("photo " + uri.getLastPathSegment()).getBytes(StandardCharsets.UTF_8);
            shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
            // The first URI creates the clip data and the rest are added as items; with no URIs
            // the result carries none.
            if (clip == null) {
                clip = ClipData.newRawUri(null, uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(add).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
    }

    /**
     * Picker URIs numbered from first; photoUris(8, 2) gives media/8 and media/9.
     */
    private static String[] photoUris(int first, int count) {
        String[] uris = new String[count];
        for (int i = 0; i < count; i++) {
            uris[i] = "content://media/picker/0/com.android.providers.media.photopicker/media/" + (first + i);
        }
        return uris;
    }

    /**
     * A real file in work_images that contains its own name, returned as an absolute path for
     * records that start with photos.
     */
    private String photoFile(String name) throws Exception {
        File dir = new File(app.getFilesDir(), "work_images");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes(StandardCharsets.UTF_8));
        }
        return file.getAbsolutePath();
    }

    /**
     * A GPS fix with 20 m accuracy, stamped with the current wall-clock and elapsed-realtime
     * times.
     */
    private static Location gpsFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The wheels of the picker dialog on screen, left to right. */
    private static List<NumberPicker> wheels() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<NumberPicker> found = new ArrayList<>();
        collectWheels(dialog.getWindow().getDecorView(), found);
        return found;
    }

    /**
     * Depth-first in child order. It does not look inside a NumberPicker, so its inner views are
     * never collected.
     */
    private static void collectWheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectWheels(group.getChildAt(i), found);
            }
        }
    }

    /** Scrolls a wheel to the row showing value, as the user's fling would. */
    private static void turn(NumberPicker wheel, String value) {
        int index = Arrays.asList(wheel.getDisplayedValues()).indexOf(value);
        assertTrue(value + " not on the wheel", index >= 0);
        int old = wheel.getValue();
        wheel.setValue(wheel.getMinValue() + index);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, wheel.getValue());
    }

    private static void clickText(Dialog dialog, String label) {
        View button = findText(dialog.getWindow().getDecorView(), label);
        assertNotNull(label, button);
        button.performClick();
        idle();
    }

    /**
     * Depth-first; returns the first TextView whose text equals label, Buttons included.
     */
    private static View findText(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks a button of the latest AlertDialog, then runs what the click posted.
     */
    private static void clickButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        idle();
    }

    /** Swipes a row to the left until its delete action shows, then taps the action. */
    private static void swipeLeftAndTapAction(RecyclerView list, View row) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        int[] listAt = new int[2];
        list.getLocationInWindow(listAt);
        // Window positions are turned into list coordinates, since the events go to the list
        // itself.
        float y = at[1] - listAt[1] + row.getHeight() / 2f;
        // The finger starts 40 px right of the row's centre. Twenty moves of width/40 each carry
        // it half a row width left: for a 400 px row, from 240 to 40.
        float startX = at[0] - listAt[0] + row.getWidth() / 2f + 40;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, startX, y);
        float x = startX;
        for (int i = 1; i <= 20; i++) {
            x = startX - i * row.getWidth() / 40f;
            touch(list, down, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, down, MotionEvent.ACTION_UP, x, y);
        // Lets the swipe finish settling before the action is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The tap lands 10 px inside the row's right edge, where the swiped-open action sits.
        float actionX = at[0] - listAt[0] + row.getWidth() - 10;
        long tap = SystemClock.uptimeMillis();
        touch(list, tap, MotionEvent.ACTION_DOWN, actionX, y);
        touch(list, tap, MotionEvent.ACTION_UP, actionX, y);
        idle();
    }

    private static void touch(RecyclerView list, long downTime, int action, float x, float y) {
        // SystemClock.sleep moves uptime on by 10 ms, so each event has a later time than the
        // last.
        SystemClock.sleep(10);
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        // The event goes back to the pool once the list has handled it.
        event.recycle();
        idle();
        // A frame: the swipe action lays out and draws its action while drawing the list.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static View row(RecyclerView list, int position) {
        // Idling first lays out pending adapter changes. Otherwise the holder lookup can return
        // null for a row that exists.
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 10 ms sleep and a looper run, about two seconds, then the final
        // assert fails if the condition still does not hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        // Runs every task queued on the main looper, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
