/*
 * Robolectric tests that drive the account side of the app through its own screens, with the
 * accounts held by the rule's server. Most tests log in through screens.logIn, which returns the
 * MainActivity. They then reach the tab with openMyTab and the settings screen with openSetting,
 * and steer each following screen with the tap, type, follow and tapForToast helpers. Tests that
 * need no account enter as a guest through guest(). pickLanguage makes the app restart its main
 * screen, so callers must carry on with the MainActivity it returns, not the old one. find walks a
 * dialog's views to reach widgets that have no id.
 */
package com.fenvolix.hvacr.ui.my;

import static com.fenvolix.hvacr.ui.login.AccountScreens.follow;
import static com.fenvolix.hvacr.ui.login.AccountScreens.open;
import static com.fenvolix.hvacr.ui.login.AccountScreens.serverText;
import static com.fenvolix.hvacr.ui.login.AccountScreens.shownTab;
import static com.fenvolix.hvacr.ui.login.AccountScreens.tap;
import static com.fenvolix.hvacr.ui.login.AccountScreens.tapForToast;
import static com.fenvolix.hvacr.ui.login.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenvolix.hvacr.MainActivity;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.SplashActivity;
import com.fenvolix.hvacr.host.AccountServer;
import com.fenvolix.hvacr.ui.login.AccountScreens;
import com.fenvolix.hvacr.ui.login.LoginActivity;
import com.fenvolix.hvacr.ui.login.PasswordChangeActivity;
import com.fenvolix.hvacr.ui.login.WebViewActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.priteren.core.util.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.time.Duration;

/**
 * The "My" tab after a login against the account server replacement: the account shown, the
 * language switch, the password change, logging out, the product manuals and About.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    /**
     * Declared before server, since field initializers run in textual order and server reads
     * screens.server.
     */
    @Rule
    public final AccountScreens screens = new AccountScreens();
    /**
     * The account server behind the rule: tests add accounts here and read back verification codes
     * and request counts.
     */
    private final AccountServer server = screens.server;

    @Test
    public void myTabShowsTheAccount() {
        server.addAccount("fitter201@example.com", "secret");
        // a phone account logged in before doesn't stay shown after an e-mail login
        server.addAccount("13800000201", "secret");
        screens.logIn("13800000201", "secret");
        // The second login's MainActivity is the one opened, so the tab must show the e-mail
        // account and not the phone one.
        MyFragment my = openMyTab(screens.logIn("fitter201@example.com", "secret"));
        assertEquals("fitter201@example.com", ((TextView) my.getView().findViewById(R.id.tvAccount)).getText().toString());
    }

    @Test
    public void switchTheLanguageToChineseAndBack() {
        server.addAccount("fitter202@example.com", "secret");
        MainActivity main = screens.logIn("fitter202@example.com", "secret");

        // Row 1 switches to Chinese, as the labels checked next show. The old main finishes, so
        // main is replaced by the restarted one.
        main = pickLanguage(main, 1);
        assertEquals("我的", myTabLabel(main));
        // The settings title is checked too, so the switch has to reach screens opened after the
        // restart, not only the tab bar.
        MySettingActivity setting = openSetting(main);
        assertEquals("设置", ((TextView) setting.findViewById(R.id.tvTitle)).getText().toString());

        // Row 0 brings the English labels back.
        main = pickLanguage(main, 0);
        assertEquals("Me", myTabLabel(main));
    }

    @Test
    public void changePasswordWithTheCodeThenLogInWithTheNewOne() {
        String email = "fitter203@example.com";
        server.addAccount(email, "before");
        MySettingActivity setting = openSetting(screens.logIn(email, "before"));
        tap(setting, R.id.btn_change_password);
        PasswordChangeActivity change = follow(setting, PasswordChangeActivity.class);

        type(change, R.id.et_email, email);
        tapForToast(change, R.id.tv_send_code);
        String code = server.lastCode(email);
        type(change, R.id.et_password, "after");
        type(change, R.id.et_password_confirm, "after");
        // Changes only the first digit of the real code, so it is always wrong. For example
        // "123456" becomes "923456" and "912345" becomes "012345".
        type(change, R.id.et_code, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        // serverText is given the English and the Chinese wording of the message; the toast must
        // match it.
        assertEquals(serverText("The verification code is wrong or has expired", "验证码错误或已过期"),
                tapForToast(change, R.id.btn_change_password));
        // After one wrong try, the correct code is still expected to be accepted.
        type(change, R.id.et_code, code);
        assertEquals(serverText("Password changed successfully", "密码修改成功"),
                tapForToast(change, R.id.btn_change_password));

        // A fresh login screen, so the old password is tried by hand and its error toast can be
        // checked.
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.cb_policy);
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "before");
        assertEquals(serverText("Wrong account or password", "账号或密码错误"), tapForToast(login, R.id.btn_login));
        // The new password must log in.
        screens.logIn(email, "after");
    }

    @Test
    public void logOutLandsOnTheLoginScreenWithNoAutomaticLoginAtTheNextStart() {
        server.addAccount("13800000204", "secret");
        MainActivity main = screens.logIn("13800000204", "secret");
        MySettingActivity setting = openSetting(main);

        tap(setting, R.id.btn_logout);
        // Logging out must start the login screen from the settings screen and finish both the
        // settings screen and the main screen under it.
        Intent toLogin = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(setting.isFinishing());
        // The stored token is cleared, which is what the following splash check relies on.
        assertTrue(PreferenceUtils.getPrefString(setting, "token", "").isEmpty());
        // Opens the login screen from the intent logout produced, as the system would.
        open(LoginActivity.class, toLogin);

        // Snapshot of server traffic. If the splash screen made any request to log in again, the
        // count would rise.
        int requests = server.requestCount();
        SplashActivity splash = open(SplashActivity.class);
        // Runs the splash screen's delayed work: three seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        follow(splash, LoginActivity.class);
        assertEquals(requests, server.requestCount());

        // the next account, by e-mail, is the one the tab shows
        server.addAccount("fitter204@example.com", "secret");
        MyFragment my = openMyTab(screens.logIn("fitter204@example.com", "secret"));
        assertEquals("fitter204@example.com", ((TextView) my.getView().findViewById(R.id.tvAccount)).getText().toString());
    }

    @Test
    public void openEachProductManual() throws Exception {
        // The manuals need no account, so a guest session is enough.
        MyFragment my = openMyTab(guest());
        my.getView().findViewById(R.id.tvProductIntroduction).performClick();
        ManualListActivity list = follow(my.requireActivity(), ManualListActivity.class);

        // rows and files are paired by index: tapping rows[i] must ask for files[i] through the
        // "fileName" extra.
        int[] rows = {R.id.llMG100, R.id.llMG10, R.id.llRCS320, R.id.llRCS320CV};
        String[] files = {"Manual_MG100_en.pdf", "Manual_MG10_en.pdf", "Manual_RCS320_en.pdf", "Manual_RCS320CV_en.pdf"};
        for (int i = 0; i < rows.length; i++) {
            tap(list, rows[i]);
            Intent toPdf = shadowOf(list).getNextStartedActivity();
            assertEquals(files[i], toPdf.getStringExtra("fileName"));
            PdfActivity pdf = open(PdfActivity.class, toPdf);
            assertEquals(pdf.getString(R.string.product_manual), ((TextView) pdf.findViewById(R.id.tvTitle)).getText().toString());
            // The asset must exist and start with the five-byte PDF header.
            try (InputStream in = pdf.getAssets().open(files[i])) {
                byte[] head = new byte[5];
                assertEquals(5, in.read(head));
                assertEquals("%PDF-", new String(head, "US-ASCII"));
            }
        }
    }

    @Test
    public void aboutOpensTheAgreementAndThePrivacyPolicy() {
        MyFragment my = openMyTab(guest());
        my.getView().findViewById(R.id.tvAboutUs).performClick();
        AboutUsActivity about = follow(my.requireActivity(), AboutUsActivity.class);

        // Each link opens a WebViewActivity with its own title that loads a page from the app's
        // assets.
        tap(about, R.id.tv_agreement);
        WebViewActivity agreement = follow(about, WebViewActivity.class);
        assertEquals(about.getString(R.string.user_service_agreement), title(agreement));
        assertEquals("file:///android_asset/user_agreement.html", shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());

        tap(about, R.id.tv_policy);
        WebViewActivity policy = follow(about, WebViewActivity.class);
        assertEquals(about.getString(R.string.privacy_policy), title(policy));
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Enters without an account through the ll_customer row, and returns the MainActivity the
     * login screen starts.
     */
    private static MainActivity guest() {
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.ll_customer);
        return follow(login, MainActivity.class);
    }

    /**
     * Idling after the click lets the navigation transaction run, so shownTab returns the new
     * fragment with its view already created.
     */
    private static MyFragment openMyTab(MainActivity main) {
        main.findViewById(R.id.navigation_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyFragment my = (MyFragment) shownTab(main);
        assertNotNull(my.getView());
        return my;
    }

    /**
     * Settings are reached from the tab's tvSetting row and open as a separate activity over main.
     */
    private static MySettingActivity openSetting(MainActivity main) {
        MyFragment my = openMyTab(main);
        my.getView().findViewById(R.id.tvSetting).performClick();
        return follow(main, MySettingActivity.class);
    }

    /**
     * Picks the row of the language list in the settings and opens the main screen the app comes
     * back with.
     */
    private static MainActivity pickLanguage(MainActivity main, int row) {
        MySettingActivity setting = openSetting(main);
        tap(setting, R.id.llLanguage);
        // The picker is the latest dialog, the one the llLanguage tap showed.
        Dialog picker = ShadowDialog.getLatestDialog();
        // A null text matches the first NumberPicker found, and the dialog holds a single wheel.
        NumberPicker wheel = find(picker.getWindow().getDecorView(), NumberPicker.class, null);
        // as a fling of the wheel ends: the value changes and the listener hears it
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                ClassParameter.from(int.class, row), ClassParameter.from(boolean.class, true));
        // The OK label is read through the settings screen's resources, so the button is found in
        // whichever language is current.
        find(picker.getWindow().getDecorView(), TextView.class, setting.getString(R.string.label_ok)).performClick();
        // Runs what the OK click posted: saving the choice and restarting the main screen.
        shadowOf(Looper.getMainLooper()).idle();

        // The chosen row index is what gets stored; -1 would mean nothing was saved.
        assertEquals(row, PreferenceUtils.getPrefInt(setting, "preference_language", -1));
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(setting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restarted MainActivity, opened from the intent the settings screen started.
        return open(MainActivity.class, restart);
    }

    /**
     * The bottom menu item's title follows the app language, so it shows whether the switch took
     * effect.
     */
    private static String myTabLabel(MainActivity main) {
        return ((BottomNavigationView) main.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.navigation_my).getTitle().toString();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * Depth-first search in child order that returns the first view of the given type. A non-null
     * text also has to match the view's text, and then type must be TextView or a subclass, or the
     * cast fails. For example find(decor, TextView.class, "OK") also finds a Button, since Button
     * extends TextView.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
