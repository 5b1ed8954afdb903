package com.fenvolix.hvacr.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.fenvolix.hvacr.MainActivity;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.app.APIAction;
import com.fenvolix.hvacr.app.OkHttpHelper;
import com.fenvolix.hvacr.host.AccountServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.function.BooleanSupplier;

/**
 * What the account tests share: the account server replacement on the address the app calls
 * (a rule: it runs for each test), taps and typing on the real screens, and waiting for a reply
 * that OkHttp posts back to the main looper.
 */
public final class AccountScreens extends ExternalResource {

    private static final String SERVER_URL_PROPERTY = "hvacr.server.url";
    private static final long REPLY_TIMEOUT_MS = 10000;

    public final AccountServer server = new AccountServer();

    /**
     * Starts the server on the port the app calls. APIAction reads hvacr.server.url once, when it
     * loads, and keeps it for the later tests of this JVM, so each test starts its own server on
     * that same port (and stops it afterwards).
     */
    @Override
    protected void before() throws IOException {
        if (System.getProperty(SERVER_URL_PROPERTY) == null) {
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty(SERVER_URL_PROPERTY, "http://127.0.0.1:" + free.getLocalPort());
            }
        }
        URI url = URI.create(ReflectionHelpers.getStaticField(APIAction.class, "SERVER_URL"));
        assertEquals("the app calls " + url, "127.0.0.1", url.getHost());
        server.start(url.getPort());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Opens the activity another one started last, which must be of this type.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
    }

    /**
     * Taps the login screen's tab at this position (0 log in, 1 register).
     */
    public static void tapTab(Activity login, int position) {
        ViewGroup tabs = login.findViewById(R.id.tabs);
        // XTabLayout > TabLayout > its strip of tab views
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0);
        strip.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until done holds, giving OkHttp's threads real time to answer.
     */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Taps the view and returns the text of the first toast shown after it (the screens show one
     * for every reply).
     */
    public static String tapForToast(Activity activity, int id) {
        int before = ShadowToast.shownToastCount();
        tap(activity, id);
        await("a toast", () -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Taps the view and waits until the activity has started another one.
     */
    public static void tapForNextScreen(Activity activity, int id) {
        Intent before = shadowOf(activity).peekNextStartedActivity();
        tap(activity, id);
        await("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != before);
    }

    /**
     * The server's reply text in the language the app's requests ask for.
     */
    public static String serverText(String en, String zh) {
        return OkHttpHelper.getInstance(RuntimeEnvironment.getApplication()).getLocaleCode().startsWith("zh") ? zh : en;
    }

    /**
     * Logs in on the login screen as a user would (the phone field for a phone number) and opens
     * the main screen it leads to.
     */
    public MainActivity logIn(String account, String password) {
        LoginActivity login = open(LoginActivity.class);
        if (!account.contains("@")) {
            tap(login, R.id.tv_switch_login_type);
            type(login, R.id.et_phone, account);
        } else {
            type(login, R.id.et_email, account);
        }
        type(login, R.id.et_password, password);
        tap(login, R.id.cb_policy);
        tapForNextScreen(login, R.id.btn_login);
        return follow(login, MainActivity.class);
    }

    /**
     * The fragment the bottom navigation shows.
     */
    public static Fragment shownTab(MainActivity main) {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
