/*
 * Covers the refrigerant selector and the gauge settings screen for a connected simulated MG-100W.
 * The detail screen requests the gauge's refrigerant list, and the test catches the selector
 * intent and starts that activity itself through MGScreens.start. It drives favourites, tabs and
 * search, then hands the chosen item back with receiveResult. The settings test picks new units
 * and an auto power-off step with the wheel pickers. It then checks both the simulated gauge and
 * the screens after fresh frames.
 */
package com.fenvolix.hvacr.ui.device.mg;

import static com.fenvolix.hvacr.ui.device.mg.MGScreens.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.host.ble.SimulatedGauge;
import com.priteren.core.util.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Choosing the refrigerant from the gauge's list (job 22) and the gauge's settings screen (job
 * 26), with a connected simulated MG-100W.
 */
@RunWith(RobolectricTestRunner.class)
public class MGRefrigerantSettingsTest {

    /**
     * Installs the simulated devices before each test; after it, destroys every started activity,
     * including the selector and settings screens.
     */
    @Rule
    public final MGScreens screens = new MGScreens();

    @Test
    public void chooseTheRefrigerant() {
        screens.open(SimulatedGauge.mg100w());
        screens.page(0).getView().findViewById(R.id.llRefrigerant).performClick();
        ShadowActivity.IntentForResult request = waitForSelector();
        // two pages: 22 names, then the other 10
        assertEquals(Arrays.asList(1, 22), firstBytes(screens.sent(0x14)));
        // The selector gets the gauge's list through the "deviceRefList" extra, which must hold
        // every refrigerant the simulated gauge has.
        assertEquals(SimulatedGauge.REFRIGERANTS.size(), request.intent.getStringArrayListExtra("deviceRefList").size());

        RefrigerantSelectActivity select = screens.start(RefrigerantSelectActivity.class, request.intent);
        ListView list = select.findViewById(R.id.lv_refrigerant);
        assertEquals(SimulatedGauge.REFRIGERANTS.size(), list.getAdapter().getCount());
        View r32 = row(list, "R32");
        assertEquals("L2L", ((TextView) r32.findViewById(R.id.tv_toxicity)).getText().toString());
        // Icons are compared by the resource id their drawable was created from, via image().
        assertEquals(R.mipmap.ic_tox_l, image(r32, R.id.iv_toxin));
        assertEquals(R.mipmap.ic_flam2, image(r32, R.id.iv_inflammability));
        // R410A is checked because it is the gauge's refrigerant when opened.
        assertEquals(View.VISIBLE, row(list, "R410A").findViewById(R.id.iv_checked).getVisibility());

        // favourite R32 and R22, unfavourite R22 again
        row(list, "R32").findViewById(R.id.iv_favorite).performClick();
        row(list, "R22").findViewById(R.id.iv_favorite).performClick();
        row(list, "R22").findViewById(R.id.iv_favorite).performClick();
        // Favourites are stored in preferences as names each followed by a comma; R22 toggled
        // twice leaves only "R32,".
        assertEquals("R32,", PreferenceUtils.getPrefString(select, "preference_refrigerant_favorite", ""));
        XTabLayout tabs = select.findViewById(R.id.tabs);
        // Tab 1 lists only favourites; names() idles the looper first, so the tab change is
        // applied before reading.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("R32"), names(list));
        tabs.getTabAt(0).select();
        ((EditText) select.findViewById(R.id.cet_search)).setText("r1234y");
        assertEquals(Arrays.asList("R1234yf"), names(list));
        ((EditText) select.findViewById(R.id.cet_search)).setText("r40");
        // Lower-case queries match upper-case names; "r40" leaves the eight R40x entries.
        assertEquals(Arrays.asList("R401A", "R402A", "R404A", "R407A", "R407C", "R407F", "R408A", "R409A"), names(list));

        // The position is taken from the filtered list, not the full one, because the click goes
        // to the adapter as it is now.
        int position = names(list).indexOf("R407C");
        list.performItemClick(row(list, "R407C"), position, list.getItemIdAtPosition(position));
        // leaving the list hands the choice back; the gauge is told (0x11) and reports it
        select.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The result is delivered to the detail activity by hand, since the selector was started
        // outside it.
        shadowOf(screens.activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertTrue(screens.waitFor(() -> "R407C".equals(screens.shown(0, R.id.tvRefrigerant))));
        assertEquals("R407C", screens.gauge.getRefrigerant());

        // the list is read once; the favourite is kept
        screens.page(0).getView().findViewById(R.id.llRefrigerant).performClick();
        // The intent is taken without waiting; no second 0x14 list request precedes it.
        Intent again = shadowOf(screens.activity).getNextStartedActivityForResult().intent;
        assertEquals(2, screens.sent(0x14).size());
        RefrigerantSelectActivity second = screens.start(RefrigerantSelectActivity.class, again);
        ListView list2 = second.findViewById(R.id.lv_refrigerant);
        // The favourite kept in preferences survives into a new selector.
        assertEquals(R.mipmap.ic_favorite, image(row(list2, "R32"), R.id.iv_favorite));
        assertEquals(R.mipmap.ic_unfavorite, image(row(list2, "R22"), R.id.iv_favorite));
        assertEquals(View.VISIBLE, row(list2, "R407C").findViewById(R.id.iv_checked).getVisibility());
    }

    @Test
    public void gaugeSettings() {
        screens.open(SimulatedGauge.mg100w());
        // iv_right starts the settings screen with a plain start, not for a result, so
        // getNextStartedActivity finds it.
        screens.detail().getView().findViewById(R.id.iv_right).performClick();
        Intent intent = shadowOf(screens.activity).getNextStartedActivity();
        assertEquals(MGSettingActivity.class.getName(), intent.getComponent().getClassName());
        MGSettingActivity settings = screens.start(MGSettingActivity.class, intent);
        // Waits until the tv_ota_version field shows V1.02 before reading the other fields.
        assertTrue(screens.waitFor(() -> "V1.02".equals(shown(settings, R.id.tv_ota_version))));
        assertEquals("psi", shown(settings, R.id.tvPressureUnit));
        assertEquals("℃", shown(settings, R.id.tvTemperUnit));
        assertEquals("Off", shown(settings, R.id.tvAutoPowerOff));

        settings.findViewById(R.id.llPressureUnit).performClick();
        pick(2);
        assertTrue(screens.waitFor(() -> settings.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, screens.gauge.getPressureUnit());
        settings.findViewById(R.id.llTemperUnit).performClick();
        pick(1);
        assertTrue(screens.waitFor(() -> screens.gauge.getTemperatureUnit() == 1));
        settings.findViewById(R.id.llAutoPowerOff).performClick();
        // Auto power-off index 3 shows as "15 min".
        pick(3);
        assertTrue(screens.waitFor(() -> screens.gauge.getAutoPowerOffIndex() == 3));

        ShadowToast.reset();
        // Fresh frames carry the new units back, so both the settings screen and the PT page (℉)
        // show them.
        screens.frames();
        assertEquals("bar", shown(settings, R.id.tvPressureUnit));
        assertEquals("℉", shown(settings, R.id.tvTemperUnit));
        assertEquals("15 min", shown(settings, R.id.tvAutoPowerOff));
        assertEquals("℉", screens.shown(0, R.id.tvEvUnit));
    }

    /**
     * Reads text from an activity; MGScreens.shown only reads the mode pages.
     */
    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ShadowActivity.IntentForResult waitForSelector() {
        // A one-element array lets the lambda store the intent it finds;
        // getNextStartedActivityForResult takes each intent off the queue, so it is kept on the
        // first hit.
        ShadowActivity.IntentForResult[] request = {null};
        assertTrue(screens.waitFor(() -> {
            request[0] = shadowOf(screens.activity).getNextStartedActivityForResult();
            return request[0] != null;
        }));
        assertEquals(RefrigerantSelectActivity.class.getName(), request[0].intent.getComponent().getClassName());
        return request[0];
    }

    private static List<Integer> firstBytes(List<byte[]> frames) {
        List<Integer> bytes = new ArrayList<>();
        for (byte[] frame : frames) {
            // Byte 7 of each frame, widened to int so the list compares with Integer values.
            bytes.add((int) frame[7]);
        }
        return bytes;
    }

    private static List<String> names(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh through getView with no reused view, so its text matches the
            // adapter's current filter.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_ref_name)).getText().toString());
        }
        return names;
    }

    /** The row the list shows for this name (as the adapter draws it now). */
    private static View row(ListView list, String name) {
        int position = names(list).indexOf(name);
        // The name is the assert message, so a missing row names itself.
        assertTrue(name, position >= 0);
        // The returned view is newly built, not the one on screen; clicks on it still reach the
        // adapter's listeners.
        return list.getAdapter().getView(position, null, list);
    }

    private static int image(View row, int id) {
        // The drawable resource id is taken from Robolectric's drawable shadow.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
