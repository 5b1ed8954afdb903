/*
 * Stand-in for the phone (test source root, not part of the app): starts the host stand-ins (the
 * account server replacement, later the simulated BLE devices), points the app at them and runs
 * the app under Robolectric as a phone would, from SplashActivity on, printing every screen it
 * reaches. A person drives it with a script of user steps. It also plays the phone's own parts:
 * the runtime permission dialog (all runtime permissions start ungranted, as on a fresh install),
 * the location fixes, the system photo picker and a finger's swipes and taps on list rows.
 *
 *   mvn -B -ntp test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false \
 *       -Dhvacr.steps="tap:llCustomer;wait:2;back"
 *
 * System properties:
 *   hvacr.steps       steps separated by ';' (see runStep), run after the app has started
 *   hvacr.server.url  the server the app calls: one on this machine (127.0.0.1, as the build sets it)
 *                     is the AccountServer started here on its port; another is used as it is
 *   hvacr.port        port for AccountServer (default: a free port)
 *   hvacr.accounts    accounts the server knows from the start: "13800000000:secret,a@b.com:pw"
 *   hvacr.saved       an account saved on the phone, as after an earlier login: "13800000000:secret"
 *   hvacr.lang        phone language: "zh" (simplified Chinese) or "en" (default: Robolectric's)
 *   hvacr.fast        true: let the looper clock run ahead of real time (waits take no real time;
 *                     the app's System.currentTimeMillis() readings then fall behind its timers)
 */
package com.fenvolix.hvacr.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolix.hvacr.SplashActivity;
import com.fenvolix.hvacr.app.OkHttpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Launcher {

    /**
     * The main looper clock moves in steps of this many milliseconds.
     */
    private static final long CLOCK_STEP_MS = 100;
    /**
     * Least real time given to background threads per clock step.
     */
    private static final long REAL_PAUSE_MS = 3;
    /**
     * How long (real time) a network call may take before the launcher goes on without it.
     */
    private static final long NETWORK_TIMEOUT_MS = 15000;
    /**
     * Clock time a person takes after each step before looking at the screen.
     */
    private static final long AFTER_STEP_MS = 500;
    /**
     * Clock time given to the app to start (the splash screen waits 2 s).
     */
    private static final long START_MS = 3000;
    private static final int MAX_TEXT = 160;
    /** Clock time between the MotionEvents of a finger (one frame). */
    private static final long TOUCH_STEP_MS = 16;
    /** How far inside a row's end tapat:...,left|right taps, px. */
    private static final int TAP_INSET_PX = 10;
    /** Clock time between two fixes of the phone's GPS and network location. */
    private static final long FIX_INTERVAL_MS = 1000;

    private final boolean fast = Boolean.getBoolean("hvacr.fast");
    private final List<HostService> hostServices = new ArrayList<>();
    private final List<Screen> stack = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private Application app;
    private AccountServer server;
    private int toastsSeen;
    /** Runtime permissions the user denied once (the phone asks again) or twice (it asks no more). */
    private final Map<String, Integer> denials = new HashMap<>();
    /** The phone's place (latitude, longitude) from a location step, or null. */
    private double[] position;
    private long nextFixAt;
    private int picked;

    /**
     * The host stand-ins the launcher starts (in this order) before the app and stops (in reverse
     * order) after it: the account server replacement (on the port of hvacr.server.url when that
     * names this machine, as the build sets it for the tests) and the simulated BLE devices.
     */
    private void addHostServices() {
        String url = System.getProperty("hvacr.server.url");
        java.net.URI local = url == null || url.isEmpty() ? null : java.net.URI.create(url);
        if (local == null || "127.0.0.1".equals(local.getHost())) {
            server = new AccountServer();
            hostServices.add(new HostService() {
                @Override
                public void start() throws Exception {
                    server.start(local != null ? local.getPort() : Integer.getInteger("hvacr.port", 0));
                    System.setProperty("hvacr.server.url", server.getUrl());
                    for (String pair : list(System.getProperty("hvacr.accounts"), ",")) {
                        int colon = pair.lastIndexOf(':');
                        server.addAccount(pair.substring(0, colon), pair.substring(colon + 1));
                    }
                }

                @Override
                public void stop() {
                    server.stop();
                }
            });
        } else {
            log("using the server at " + url);
        }
        hostServices.add(new com.fenvolix.hvacr.host.ble.SimulatedDevicesHost());
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        addHostServices();
        List<HostService> started = new ArrayList<>();
        try {
            for (HostService service : hostServices) {
                service.start();
                started.add(service);
            }
            preparePhone();
            log("starting the app");
            launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, SplashActivity.class), -1);
            advance(START_MS);
            printScreen("start");
            int n = 0;
            for (String step : list(System.getProperty("hvacr.steps"), ";")) {
                n++;
                if (stack.isEmpty()) {
                    error("step " + n + " (" + step + "): the app has closed");
                    break;
                }
                log("step " + n + ": " + step);
                try {
                    runStep(step);
                } catch (Exception | AssertionError e) {
                    error("step " + n + " (" + step + ") failed: " + e);
                    e.printStackTrace(System.out);
                }
                printScreen("step " + n + ": " + step);
            }
        } finally {
            closeAll();
            Collections.reverse(started);
            for (HostService service : started) {
                try {
                    service.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace(System.out);
                }
            }
        }
        if (!errors.isEmpty()) {
            throw new AssertionError("launcher: " + errors.size() + " problem(s):\n  " + String.join("\n  ", errors));
        }
    }

    /**
     * Phone state before the app starts: language and a saved account.
     */
    private void preparePhone() {
        // the app's windows are shown, as on a phone (Robolectric adds them as not shown, so views
        // that run only while shown, such as a started Chronometer, never ran); frames come as the
        // clock moves, as on a phone (else every animation frame moves the clock on by itself)
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        String lang = System.getProperty("hvacr.lang", "");
        if (lang.startsWith("zh")) {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        } else if (lang.startsWith("en")) {
            Locale.setDefault(Locale.US);
        }
        String saved = System.getProperty("hvacr.saved", "");
        if (!saved.isEmpty()) {
            int colon = saved.lastIndexOf(':');
            String account = saved.substring(0, colon);
            SharedPreferences.Editor editor = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
            editor.putString(account.contains("@") ? "email" : "mobile", account);
            editor.putString("password", saved.substring(colon + 1));
            editor.commit();
        }
    }

    // ---------------------------------------------------------------- steps

    /**
     * One user step, "verb:argument":
     * - tap:ID          click the shown view with that id name (camelCase or snake_case); ID#2 is
     *                   the third shown view with that id; android:ID for framework ids (tried
     *                   anyway when the app has no such id)
     * - tap:@TEXT       click the shown view showing that text (or its clickable parent)
     * - longtap:ID | longtap:@TEXT   long-press
     * - type:ID=TEXT    put TEXT into the EditText; {code} in TEXT is the last verification code
     *                   the server sent, {code:ACCOUNT} the last one sent to ACCOUNT
     * - item:ID=N       click item N (from 0) of a list (RecyclerView, ListView, GridView)
     * - longitem:ID=N   long-press item N of a list
     * - swipe:ID=N      swipe row N of a swipe-menu list open (its menu items can then be tapped);
     *                   on a RecyclerView a finger drags row N leftwards (MotionEvents through the
     *                   list, a frame drawn after each) and the list's swipe helper answers
     * - tapat:ID=N,WHERE  a finger taps row N of a RecyclerView at its left, center or right end
     *                   (WHERE), e.g. the action a swiped row draws at its right end
     * - wheel:N=ROW     turn wheel N (from 0, left to right) of the picker shown to row ROW
     * - allow | deny    answer the phone's permission dialog (shown when the app asks for a
     *                   runtime permission it does not hold; every runtime permission starts
     *                   ungranted). As on Android 11+, after one deny the app may ask again, after
     *                   two the phone denies at once (shouldShowRequestPermissionRationale follows)
     * - location:LAT,LON  the phone is there: GPS and network fixes each second from now on
     * - pick:FILE[,FILE...]  choose these image files (paths on this machine) in the phone's photo
     *                   picker the app opened (MediaStore.ACTION_PICK_IMAGES)
     * - back            the back key (answers "deny" to a permission dialog, closes the photo
     *                   picker or a shown dialog, else goes to the screen)
     * - wait:SECONDS    let time pass (decimals allowed)
     * - screen          only print the screen
     * Other verbs are offered to the host services (HostService.step).
     * Dialogs of the current screen are searched before the screen itself.
     */
    @SuppressWarnings("deprecation") // onBackPressed: the back key as the app receives it
    private void runStep(String step) throws Exception {
        int colon = step.indexOf(':');
        String verb = (colon < 0 ? step : step.substring(0, colon)).trim().toLowerCase(Locale.ROOT);
        String arg = colon < 0 ? "" : step.substring(colon + 1).trim();
        switch (verb) {
            case "tap":
            case "longtap": {
                View view = find(arg);
                if (!view.isEnabled()) {
                    log(arg + " is disabled: nothing happens");
                } else if (verb.equals("tap")) {
                    view.performClick();
                } else {
                    view.performLongClick();
                }
                break;
            }
            case "type": {
                int eq = arg.indexOf('=');
                if (eq < 0) {
                    throw new IllegalArgumentException("type needs ID=TEXT");
                }
                View view = find(arg.substring(0, eq).trim());
                if (!(view instanceof EditText)) {
                    throw new IllegalArgumentException(arg.substring(0, eq) + " is not a text field");
                }
                view.requestFocus();
                ((EditText) view).setText(withCodes(arg.substring(eq + 1)));
                ((EditText) view).setSelection(((EditText) view).getText().length());
                break;
            }
            case "item":
            case "longitem": {
                int eq = arg.indexOf('=');
                if (eq < 0) {
                    throw new IllegalArgumentException(verb + " needs ID=N");
                }
                tapItem(find(arg.substring(0, eq).trim()), Integer.parseInt(arg.substring(eq + 1).trim()), verb.equals("longitem"));
                break;
            }
            case "swipe": {
                int eq = arg.indexOf('=');
                View list = find(eq < 0 ? arg : arg.substring(0, eq).trim());
                int position = Integer.parseInt(arg.substring(eq + 1).trim());
                if (list instanceof RecyclerView) {
                    // a finger drags the row from its middle leftwards by half its width
                    View row = rowOf((RecyclerView) list, position);
                    float y = (row.getTop() + row.getBottom()) / 2f;
                    float x = (row.getLeft() + row.getRight()) / 2f;
                    long down = touch(list, 0, MotionEvent.ACTION_DOWN, x, y);
                    for (int i = 1; i <= 20; i++) {
                        touch(list, down, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 40f, y);
                    }
                    touch(list, down, MotionEvent.ACTION_UP, x - row.getWidth() / 2f, y);
                    advance(AFTER_STEP_MS);
                    log("row " + position + " is drawn moved by " + (int) row.getTranslationX() + " px");
                    return;
                } else if (list instanceof com.baoyz.swipemenulistview.SwipeMenuListView) {
                    ((com.baoyz.swipemenulistview.SwipeMenuListView) list).smoothOpenMenu(position);
                } else {
                    throw new IllegalArgumentException(arg + " is not a swipe menu list");
                }
                break;
            }
            case "tapat": {
                int eq = arg.indexOf('=');
                int comma = arg.indexOf(',', eq);
                if (eq < 0 || comma < 0) {
                    throw new IllegalArgumentException("tapat needs LIST=N,left|center|right");
                }
                View list = find(arg.substring(0, eq).trim());
                if (!(list instanceof RecyclerView)) {
                    throw new IllegalArgumentException(arg.substring(0, eq) + " is not a RecyclerView");
                }
                View row = rowOf((RecyclerView) list, Integer.parseInt(arg.substring(eq + 1, comma).trim()));
                String where = arg.substring(comma + 1).trim();
                // the row's own place in the list (a swiped row is drawn moved, its action beside it)
                float x = where.equals("left") ? row.getLeft() + TAP_INSET_PX : where.equals("right")
                        ? row.getRight() - TAP_INSET_PX : (row.getLeft() + row.getRight()) / 2f;
                float y = (row.getTop() + row.getBottom()) / 2f;
                touch(list, touch(list, 0, MotionEvent.ACTION_DOWN, x, y), MotionEvent.ACTION_UP, x, y);
                break;
            }
            case "location": {
                String[] latLon = arg.split(",");
                position = new double[]{Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim())};
                nextFixAt = 0;
                giveFix();
                break;
            }
            case "pick":
                pick(top(), list(arg, ","));
                break;
            case "wheel": {
                int eq = arg.indexOf('=');
                if (eq < 0 || topDialog() == null) {
                    throw new IllegalArgumentException("wheel needs N=ROW and a picker on the screen");
                }
                List<android.widget.NumberPicker> wheels = new ArrayList<>();
                collectWheels(topDialog().getWindow().getDecorView(), wheels);
                // as a fling of the wheel ends: the value changes and the picker's listener hears it
                ReflectionHelpers.callInstanceMethod(wheels.get(Integer.parseInt(arg.substring(0, eq).trim())), "setValueInternal",
                        ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt(arg.substring(eq + 1).trim())),
                        ReflectionHelpers.ClassParameter.from(boolean.class, true));
                break;
            }
            case "allow":
            case "deny":
                answerPermissions(top(), verb.equals("allow"));
                break;
            case "back": {
                Dialog dialog = topDialog();
                if (top().pendingRequest != null) {
                    answerPermissions(top(), false);
                } else if (top().picker != null) {
                    pick(top(), Collections.emptyList());
                } else if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().activity.onBackPressed();
                }
                break;
            }
            case "wait":
                advance((long) (Double.parseDouble(arg) * 1000));
                return;
            case "screen":
                return;
            default: {
                boolean handled = false;
                for (HostService service : hostServices) {
                    if (service.step(verb, arg)) {
                        handled = true;
                        break;
                    }
                }
                if (!handled) {
                    throw new IllegalArgumentException("unknown step " + verb);
                }
            }
        }
        advance(AFTER_STEP_MS);
    }

    /**
     * Replaces {code} by the last verification code the server sent and {code:ACCOUNT} by the
     * last one sent to ACCOUNT, as a person would read them from the SMS or e-mail.
     */
    private String withCodes(String text) {
        StringBuilder out = new StringBuilder();
        int at = 0;
        int open;
        while ((open = text.indexOf("{code", at)) >= 0) {
            int close = text.indexOf('}', open);
            if (close < 0) {
                break;
            }
            String inner = text.substring(open + 1, close);
            if (!inner.equals("code") && !inner.startsWith("code:")) {
                out.append(text, at, close + 1);
                at = close + 1;
                continue;
            }
            if (server == null) {
                throw new IllegalStateException("{code} needs the launcher's own AccountServer");
            }
            String code = inner.equals("code") ? server.lastCode() : server.lastCode(inner.substring(5));
            if (code == null) {
                throw new IllegalStateException("no verification code was sent" + (inner.equals("code") ? "" : " to " + inner.substring(5)));
            }
            out.append(text, at, open).append(code);
            at = close + 1;
        }
        return out.append(text.substring(at)).toString();
    }

    private void tapItem(View list, int position, boolean longPress) {
        if (list instanceof RecyclerView) {
            View row = rowOf((RecyclerView) list, position);
            if (longPress) {
                row.performLongClick();
            } else {
                row.performClick();
            }
        } else if (list instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) list;
            if (av.getAdapter() == null || position >= av.getAdapter().getCount()) {
                throw new IllegalArgumentException("no item " + position + " in " + idName(list));
            }
            av.setSelection(position);
            advance(CLOCK_STEP_MS);
            View child = av.getChildAt(position - av.getFirstVisiblePosition());
            long id = av.getAdapter().getItemId(position);
            if (!longPress) {
                av.performItemClick(child, position, id);
            } else if (av.getOnItemLongClickListener() != null) {
                av.getOnItemLongClickListener().onItemLongClick(av, child, position, id);
            } else if (child != null) {
                child.performLongClick();
            }
        } else {
            throw new IllegalArgumentException(idName(list) + " is not a list");
        }
    }

    private View rowOf(RecyclerView list, int position) {
        list.scrollToPosition(position);
        advance(CLOCK_STEP_MS); // frames lay the list out there
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new IllegalArgumentException("no item " + position + " in " + idName(list));
        }
        return holder.itemView;
    }

    /**
     * One MotionEvent of a finger (downTime 0: a new touch) in the view's own coordinates, then
     * a frame later: the clock moves on and the screen is drawn (swipe helpers draw what they
     * show, e.g. a row's action, and learn there where it is). Returns the touch's down time.
     */
    private long touch(View view, long downTime, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(downTime == 0 ? now : downTime, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        runMain(TOUCH_STEP_MS);
        View root = top().activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        runMain(0);
        return downTime == 0 ? now : downTime;
    }

    /**
     * The phone's GPS and network fixes at the place of the last location step, one each
     * FIX_INTERVAL_MS of clock: they reach the app's listeners and current-location requests
     * and become the providers' last known locations.
     */
    private void giveFix() {
        if (position == null || SystemClock.uptimeMillis() < nextFixAt) {
            return;
        }
        nextFixAt = SystemClock.uptimeMillis() + FIX_INTERVAL_MS;
        // each context has its own LocationManager (and shadow): the app's and every screen's
        Set<LocationManager> managers = Collections.newSetFromMap(new IdentityHashMap<>());
        managers.add(app.getSystemService(LocationManager.class));
        for (Screen screen : stack) {
            managers.add(screen.activity.getSystemService(LocationManager.class));
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(position[0]);
            fix.setLongitude(position[1]);
            fix.setAccuracy(provider.equals(LocationManager.GPS_PROVIDER) ? 5f : 30f);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            for (LocationManager manager : managers) {
                shadowOf(manager).simulateLocation(new Location(fix));
            }
        }
    }

    /**
     * The user picks these image files in the phone's photo picker (none: closes it), which
     * hands them to the app as content URIs in ClipData (with more than one allowed) or as the
     * data URI (one allowed), then the app's screen comes back.
     */
    private void pick(Screen screen, List<String> files) {
        ShadowActivity.IntentForResult request = screen.picker;
        if (request == null) {
            throw new IllegalStateException("the phone's photo picker is not open");
        }
        int max = request.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 1);
        if (files.size() > max) {
            throw new IllegalArgumentException("the photo picker takes at most " + max + " images");
        }
        Intent result = new Intent();
        ClipData clip = null;
        for (String name : files) {
            File file = new File(name);
            if (!file.isFile()) {
                throw new IllegalArgumentException("no image file " + name);
            }
            Uri uri = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/" + (++picked));
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
            if (clip == null) {
                clip = ClipData.newRawUri(null, uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        if (max > 1) {
            result.setClipData(clip);
        } else if (clip != null) {
            result.setData(clip.getItemAt(0).getUri());
        }
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        screen.picker = null;
        screen.controller.restart();
        screen.stopped = false;
        log(files.isEmpty() ? "the photo picker closes" : "picked " + files.size() + " image(s)");
        shadowOf(screen.activity).internalCallDispatchActivityResult(null, request.requestCode,
                files.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, files.isEmpty() ? null : result);
        bringBack(screen);
    }

    /**
     * Finds a shown view by "@text", "id", "id#index" or "android:id" in the dialogs of the top
     * screen, then in the screen.
     */
    private View find(String ref) {
        List<View> roots = roots();
        List<View> found = new ArrayList<>();
        if (ref.startsWith("@")) {
            String text = ref.substring(1);
            for (int pass = 0; pass < 3 && found.isEmpty(); pass++) {
                for (View root : roots) {
                    collectByText(root, text, pass, found);
                }
            }
            if (found.isEmpty()) {
                throw new IllegalArgumentException("no shown view shows \"" + text + "\"");
            }
            View view = found.get(0);
            while (!view.isClickable() && !view.isLongClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view.isClickable() || view.isLongClickable() ? view : found.get(0);
        }
        int index = 0;
        String name = ref;
        int hash = ref.lastIndexOf('#');
        if (hash > 0) {
            name = ref.substring(0, hash);
            index = Integer.parseInt(ref.substring(hash + 1));
        }
        int id = resolveId(name);
        for (View root : roots) {
            collectById(root, id, found);
        }
        if (found.size() <= index) {
            throw new IllegalArgumentException("no shown view " + ref + " (" + found.size() + " shown with that id)");
        }
        return found.get(index);
    }

    private int resolveId(String name) {
        Resources res = app.getResources();
        if (name.startsWith("android:")) {
            int id = res.getIdentifier(name.substring(8), "id", "android");
            if (id != 0) {
                return id;
            }
            throw new IllegalArgumentException("no id " + name);
        }
        for (String pkg : new String[]{app.getPackageName(), "android"}) {
            for (String candidate : new String[]{name, toSnake(name), toCamel(name)}) {
                int id = res.getIdentifier(candidate, "id", pkg);
                if (id != 0) {
                    return id;
                }
            }
        }
        throw new IllegalArgumentException("no id named " + name);
    }

    private static String toSnake(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (Character.isUpperCase(c)) {
                sb.append('_').append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String toCamel(String name) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : name.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }

    private static void collectById(View view, int id, List<View> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectById(group.getChildAt(i), id, into);
            }
        }
    }

    /**
     * pass 0: same text; 1: same text ignoring case; 2: text contains it (ignoring case).
     */
    private static void collectByText(View view, String text, int pass, List<View> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String shown = String.valueOf(((TextView) view).getText()).trim();
            boolean match = pass == 0 ? shown.equals(text)
                    : pass == 1 ? shown.equalsIgnoreCase(text)
                    : shown.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
            if (match && !shown.isEmpty()) {
                into.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectByText(group.getChildAt(i), text, pass, into);
            }
        }
    }

    // ---------------------------------------------------------------- time and threads

    /**
     * Moves the main looper clock on by millis in small steps, letting network calls and other
     * background threads finish and starting or closing the screens the app asks for.
     */
    private void advance(long millis) {
        long realStart = realMillis();
        long done = 0;
        do {
            long step = Math.min(CLOCK_STEP_MS, millis - done);
            waitForNetwork();
            done += step;
            long ahead = done - (realMillis() - realStart);
            // real time first, so nothing the app times runs before its real time (as on a phone)
            pause(fast || ahead < REAL_PAUSE_MS ? REAL_PAUSE_MS : ahead);
            runMain(step);
            giveFix();
            updateScreens();
        } while (done < millis);
        waitForNetwork();
        runMain(0);
        updateScreens();
    }

    /**
     * While OkHttp calls run, their callbacks are not yet posted: wait (real time) and run what
     * they post.
     */
    private void waitForNetwork() {
        for (long waited = 0; busyCalls() > 0; waited += 5) {
            if (waited >= NETWORK_TIMEOUT_MS) {
                error("a network call took longer than " + NETWORK_TIMEOUT_MS + " ms");
                return;
            }
            pause(5);
            runMain(0);
        }
    }

    /**
     * Real time. The app reads System.currentTimeMillis() unchanged under Robolectric, so unless
     * hvacr.fast is set the looper clock is kept in step with it, as on a phone.
     */
    private static long realMillis() {
        return Clock.systemUTC().millis();
    }

    private static int busyCalls() {
        try {
            Field field = OkHttpHelper.class.getDeclaredField("mClientInstance");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(null);
            return client == null ? 0 : client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    private void runMain(long millis) {
        try {
            if (millis > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (RuntimeException e) {
            error("the app threw on the main thread: " + e);
            e.printStackTrace(System.out);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- screens (activities)

    /**
     * One activity on the back stack.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final int requestCode;
        final Screen caller;
        boolean paused;
        boolean stopped;
        ShadowActivity.PermissionsRequest seenRequest;
        ShadowActivity.PermissionsRequest pendingRequest;
        /** The app's open request to the phone's photo picker, or null. */
        ShadowActivity.IntentForResult picker;

        Screen(ActivityController<? extends Activity> controller, int requestCode, Screen caller) {
            this.controller = controller;
            this.activity = controller.get();
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * Starts the activities the app asked for (oldest request first) and closes the finished ones,
     * handing results back, until nothing changes.
     */
    private void updateScreens() {
        for (int round = 0; round < 20; round++) {
            boolean changed = false;
            List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
            ShadowActivity.IntentForResult request;
            while ((request = shadowOf(app).getNextStartedActivityForResult()) != null) {
                requests.add(request);
            }
            shadowOf(app).clearNextStartedActivities();
            Collections.reverse(requests);
            for (ShadowActivity.IntentForResult r : requests) {
                launch(r.intent, r.requestCode);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (i < stack.size() && (stack.get(i).activity.isFinishing() || stack.get(i).activity.isDestroyed())) {
                    close(i);
                    changed = true;
                }
            }
            for (Screen screen : new ArrayList<>(stack)) {
                changed |= checkPermissionRequest(screen);
            }
            if (!changed) {
                return;
            }
            runMain(0);
        }
    }

    /**
     * A new runtime permission request of the app: answered at once when every permission is
     * already held (the phone shows nothing then), else left for an allow/deny step.
     */
    private boolean checkPermissionRequest(Screen screen) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen.activity).getLastRequestedPermission();
        if (request == null || request == screen.seenRequest) {
            return false;
        }
        screen.seenRequest = request;
        screen.pendingRequest = request;
        boolean held = true;
        for (String permission : request.requestedPermissions) {
            if (app.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                held = false;
                if (denials.getOrDefault(permission, 0) < 2) {
                    log("the app asks for " + permissionNames(request) + ": answer with the step allow or deny");
                    return false;
                }
            }
        }
        // all held, or the rest denied for good ("don't ask again"): the phone answers at once
        answerPermissions(screen, held);
        return true;
    }

    private void answerPermissions(Screen screen, boolean allow) {
        ShadowActivity.PermissionsRequest request = screen.pendingRequest;
        if (request == null) {
            throw new IllegalStateException("the app is not asking for a permission");
        }
        screen.pendingRequest = null;
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        if (allow) {
            shadowOf(app).grantPermissions(permissions);
        } else {
            shadowOf(app).denyPermissions(permissions);
        }
        for (int i = 0; i < permissions.length; i++) {
            results[i] = app.checkSelfPermission(permissions[i]);
            // as Android 11+: after one denial the app may explain and ask again; after two the
            // phone no longer asks (shouldShowRequestPermissionRationale false again)
            int denied = allow ? 0 : Math.min(2, denials.getOrDefault(permissions[i], 0) + 1);
            denials.put(permissions[i], denied);
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[i], denied == 1);
        }
        log((allow ? "allowed " : "denied ") + permissionNames(request));
        // as the phone's permission dialog answers: the activity's request ends (until then a new
        // request is answered at once with empty arrays) and the result reaches the activity or the
        // fragment that asked
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(screen.activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, answer);
    }

    private static String permissionNames(ShadowActivity.PermissionsRequest request) {
        List<String> names = new ArrayList<>();
        for (String permission : request.requestedPermissions) {
            names.add(permission.replace("android.permission.", ""));
        }
        return String.join(", ", names);
    }

    private void launch(Intent intent, int requestCode) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            // the phone's permission dialog: see checkPermissionRequest
            return;
        }
        if (MediaStore.ACTION_PICK_IMAGES.equals(intent.getAction()) && requestCode >= 0 && top() != null) {
            // the phone's photo picker covers the app until a pick step (or back) answers it
            top().picker = new ShadowActivity.IntentForResult(intent, requestCode);
            top().controller.pause().stop();
            top().paused = true;
            top().stopped = true;
            log("the phone's photo picker opens (up to " + intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 1)
                    + " images): answer with the step pick:FILE[,FILE...] or back");
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            log("the app asks the phone for " + describe(intent) + " (outside the app: not opened)");
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            error("the app starts " + component.getClassName() + ", which does not exist");
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(stack.remove(stack.size() - 1));
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int at = -1;
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).activity.getClass() == type) {
                    at = i;
                }
            }
            if (at >= 0) {
                while (stack.size() > at + 1) {
                    destroy(stack.remove(stack.size() - 1));
                }
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    Screen existing = top();
                    existing.controller.newIntent(intent);
                    bringBack(existing);
                    log("back to " + type.getSimpleName() + " (new intent)");
                    return;
                }
                destroy(stack.remove(at));
            }
        }
        Screen caller = top();
        if (caller != null && !caller.paused) {
            caller.controller.pause();
            caller.paused = true;
        }
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(new Screen(controller, requestCode, caller));
            printScreen("opened " + type.getSimpleName() + (requestCode >= 0 ? " (for a result, request " + requestCode + ")" : ""));
        } catch (RuntimeException e) {
            error("opening " + type.getSimpleName() + " failed: " + e);
            e.printStackTrace(System.out);
            if (caller != null) {
                bringBack(caller);
            }
            return;
        }
        if (caller != null && !caller.stopped) {
            caller.controller.stop();
            caller.stopped = true;
        }
    }

    /**
     * Closes the finished activity at stack index i; when it was on top, the one below comes back
     * and gets its result.
     */
    private void close(int i) {
        Screen screen = stack.remove(i);
        boolean wasTop = i == stack.size();
        log("closed " + screen.activity.getClass().getSimpleName());
        if (wasTop && !screen.paused && !screen.activity.isDestroyed()) {
            screen.controller.pause();
            screen.paused = true;
        }
        Screen below = top();
        if (wasTop && below != null) {
            if (below.stopped) {
                below.controller.restart();
                below.stopped = false;
            }
            if (screen.requestCode >= 0 && screen.caller == below) {
                ShadowActivity shadow = shadowOf(screen.activity);
                log("result " + shadow.getResultCode() + " to " + below.activity.getClass().getSimpleName());
                shadowOf(below.activity).internalCallDispatchActivityResult(null, screen.requestCode,
                        shadow.getResultCode(), shadow.getResultIntent());
            }
            below.controller.resume();
            below.paused = false;
        }
        destroy(screen);
    }

    private void bringBack(Screen screen) {
        if (screen.stopped) {
            screen.controller.restart();
            screen.stopped = false;
        }
        if (screen.paused) {
            screen.controller.resume();
            screen.paused = false;
        }
    }

    private void destroy(Screen screen) {
        if (screen.activity.isDestroyed()) {
            return;
        }
        try {
            if (!screen.paused) {
                screen.controller.pause();
                screen.paused = true;
            }
            if (!screen.stopped) {
                screen.controller.stop();
                screen.stopped = true;
            }
            screen.controller.destroy();
        } catch (RuntimeException e) {
            error("closing " + screen.activity.getClass().getSimpleName() + " failed: " + e);
            e.printStackTrace(System.out);
        }
    }

    private void closeAll() {
        while (!stack.isEmpty()) {
            destroy(stack.remove(stack.size() - 1));
        }
        runMain(0);
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder("an intent");
        if (intent.getAction() != null) {
            sb.append(" action=").append(intent.getAction());
        }
        if (intent.getData() != null) {
            sb.append(" data=").append(intent.getData());
        }
        if (intent.getType() != null) {
            sb.append(" type=").append(intent.getType());
        }
        if (intent.getComponent() != null) {
            sb.append(" component=").append(intent.getComponent().flattenToShortString());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            sb.append(" extras=").append(new ArrayList<>(extras.keySet()));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- printing

    /**
     * Shown dialogs of the top screen (newest first), then the screen's own window.
     */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Screen screen = top();
        if (screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        List<Dialog> dialogs = dialogs(screen.activity);
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        roots.add(screen.activity.getWindow().getDecorView());
        return roots;
    }

    private static void collectWheels(View view, List<android.widget.NumberPicker> out) {
        if (view instanceof android.widget.NumberPicker) {
            out.add((android.widget.NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private Dialog topDialog() {
        Screen screen = top();
        if (screen == null) {
            return null;
        }
        List<Dialog> dialogs = dialogs(screen.activity);
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    private static List<Dialog> dialogs(Activity activity) {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && activityOf(dialog.getContext()) == activity) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void printScreen(String title) {
        StringBuilder out = new StringBuilder();
        out.append("\n======== ").append(title).append(" ========\n");
        printToasts(out);
        Screen screen = top();
        if (screen == null) {
            out.append("(no screen: the app has closed)\n");
            System.out.print(out);
            return;
        }
        StringBuilder names = new StringBuilder();
        for (Screen s : stack) {
            names.append(names.length() == 0 ? "" : " > ").append(s.activity.getClass().getSimpleName());
        }
        out.append("screen: ").append(screen.activity.getClass().getName()).append("   (back stack: ").append(names).append(")\n");
        describeTree(screen.activity.getWindow().getDecorView(), out);
        for (Dialog dialog : dialogs(screen.activity)) {
            out.append("  -- dialog ").append(dialog.getClass().getSimpleName()).append(" --\n");
            describeTree(dialog.getWindow().getDecorView(), out);
        }
        if (screen.pendingRequest != null) {
            out.append("  -- the phone asks: allow ").append(permissionNames(screen.pendingRequest))
                    .append("? (steps: allow / deny) --\n");
        }
        if (screen.picker != null) {
            out.append("  -- the phone's photo picker is open (steps: pick:FILE[,FILE...] / back) --\n");
        }
        System.out.print(out);
    }

    @SuppressWarnings("deprecation") // Toast.getView: custom toasts
    private void printToasts(StringBuilder out) {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            Object text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            if (text == null && toast.getView() != null) {
                StringBuilder viewText = new StringBuilder();
                describeTree(toast.getView(), viewText);
                text = viewText.toString().trim();
            }
            out.append("toast: \"").append(clip(String.valueOf(text))).append("\"\n");
        }
    }

    private void describeTree(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        String type = view.getClass().getSimpleName().replace("AppCompat", "").replace("Material", "");
        StringBuilder line = new StringBuilder();
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = String.valueOf(tv.getText());
            if (view instanceof EditText && tv.getTransformationMethod() instanceof PasswordTransformationMethod) {
                text = "*".repeat(text.length());
            }
            if (!text.isEmpty()) {
                line.append('"').append(clip(text)).append('"');
            } else if (tv.getHint() != null && tv.getHint().length() > 0) {
                line.append("(hint \"").append(clip(tv.getHint().toString())).append("\")");
            }
            if (view instanceof CompoundButton) {
                line.insert(0, ((CompoundButton) view).isChecked() ? "[x] " : "[ ] ");
            }
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            line.append("(").append(((RecyclerView) view).getAdapter().getItemCount()).append(" items)");
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            line.append("(").append(((AdapterView<?>) view).getAdapter().getCount()).append(" items)");
        } else if (id != null && (view.isClickable() || view.isLongClickable())) {
            line.append("(tap)");
        }
        if (line.length() > 0) {
            if (!view.isEnabled()) {
                line.append(" (disabled)");
            }
            if (view.isSelected() || view.isActivated()) {
                line.append(" (selected)");
            }
            out.append("  ").append(type);
            if (id != null) {
                out.append(' ').append(id);
            }
            out.append(": ").append(line).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describeTree(group.getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static String clip(String text) {
        String flat = text.replace("\n", " / ");
        return flat.length() > MAX_TEXT ? flat.substring(0, MAX_TEXT) + "..." : flat;
    }

    private static List<String> list(String value, String separator) {
        List<String> items = new ArrayList<>();
        if (value != null) {
            for (String item : value.split(separator)) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    private void error(String message) {
        errors.add(message);
        log("PROBLEM: " + message);
    }

    private static void log(String line) {
        System.out.println("[launcher] " + line);
    }
}
