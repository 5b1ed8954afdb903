/*
 * Each test drives the real login activities through the AccountScreens rule's helpers. open
 * builds and idles an activity, tap and type act on views by id, and tapForToast or
 * tapForNextScreen poll the main looper until OkHttp's reply shows a toast or starts another
 * activity; follow then opens that activity after checking its class. The rule starts a fresh
 * AccountServer for every test, so accounts added with addAccount and codes read with lastCode
 * exist only within that test. requestCount and lastRequest show what the app actually sent.
 * Outcomes are checked through toast text, started intents, isFinishing and the "token"
 * preference, which is non-empty only after a login.
 */
package com.fenvolix.hvacr.ui.login;

import static com.fenvolix.hvacr.ui.login.AccountScreens.await;
import static com.fenvolix.hvacr.ui.login.AccountScreens.follow;
import static com.fenvolix.hvacr.ui.login.AccountScreens.open;
import static com.fenvolix.hvacr.ui.login.AccountScreens.serverText;
import static com.fenvolix.hvacr.ui.login.AccountScreens.tap;
import static com.fenvolix.hvacr.ui.login.AccountScreens.tapForNextScreen;
import static com.fenvolix.hvacr.ui.login.AccountScreens.tapForToast;
import static com.fenvolix.hvacr.ui.login.AccountScreens.tapTab;
import static com.fenvolix.hvacr.ui.login.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvolix.hvacr.MainActivity;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.SplashActivity;
import com.fenvolix.hvacr.host.AccountServer;
import com.priteren.core.util.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.Set;

/**
 * The account jobs of the login screens against the account server replacement: register and log
 * in (by password or by code) by phone and by e-mail, the automatic login at the next start, the
 * password reset, the privacy-policy dialog, wrong and malformed input, and a 401 sending the app
 * back to the login screen. Then the requests the login screen builds. (The guest entry is in
 * StartTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * As a rule it starts the server before each test and stops it after, on the port APIAction
     * was loaded with, so no test sees another test's accounts.
     */
    @Rule
    public final AccountScreens screens = new AccountScreens();
    /**
     * The same server object the rule starts; tests read codes and recorded requests from it.
     */
    private final AccountServer server = screens.server;

    @Test
    public void registerWithPhoneAndSmsCodeThenLogInReachesMain() {
        String phone = "13800000101";
        LoginActivity login = open(LoginActivity.class);
        // The screen opens in e-mail mode (the e-mail tests type into et_email without switching),
        // so this tap brings up the phone field.
        tap(login, R.id.tv_switch_login_type);
        tap(login, R.id.cb_policy);
        // Tab 1 is register, which shows the confirm and code rows typed below.
        tapTab(login, 1);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, "secret1");
        type(login, R.id.et_password_confirm, "secret1");
        // The send-code reply on this path is the app's own string resource, not server text, so
        // it is compared with getString.
        assertEquals(login.getString(R.string.verification_code_sent_please_check),
                tapForToast(login, R.id.tv_send_code));
        // The code comes from the server replacement instead of an SMS.
        type(login, R.id.et_code, server.lastCode(phone));

        // serverText picks the English or Chinese form to match the locale the app's requests
        // carry.
        assertEquals(serverText("Registration successful", "注册成功"), tapForToast(login, R.id.btn_login));
        // back on the login tab with the new account filled in
        assertEquals(login.getString(R.string.login), ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
        assertEquals(phone, text(login, R.id.et_phone));
        assertEquals("secret1", text(login, R.id.et_password));

        // The same button now logs in, because a successful registration put the screen back on
        // the login tab with the fields filled in.
        tapForNextScreen(login, R.id.btn_login);
        follow(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertFalse(PreferenceUtils.getPrefString(login, "token", "").isEmpty());
    }

    @Test
    public void registerWithEmailAndEmailCodeThenLogInReachesMain() {
        String email = "fitter101@example.com";
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.cb_policy);
        tapTab(login, 1);
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "secret2");
        type(login, R.id.et_password_confirm, "secret2");
        tapForToast(login, R.id.tv_send_code);
        type(login, R.id.et_code, server.lastCode(email));

        assertEquals(serverText("Registration successful", "注册成功"), tapForToast(login, R.id.btn_login));
        assertEquals(email, text(login, R.id.et_email));

        tapForNextScreen(login, R.id.btn_login);
        follow(login, MainActivity.class);
    }

    @Test
    public void logInByEmailOrSmsCodeReachesMainAndAWrongCodeStays() {
        String email = "fitter108@example.com";
        String phone = "13800000108";
        server.addAccount(email, "secret9");
        server.addAccount(phone, "secret9");
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.cb_policy);
        // The code-login button must be visible on the login tab before it is tapped.
        assertTrue(login.findViewById(R.id.btn_login_by_code).isShown());
        tap(login, R.id.btn_login_by_code);
        type(login, R.id.et_email, email);
        tapForToast(login, R.id.tv_send_code);
        // A code containing a letter, so the server refuses it and the screen must neither finish
        // nor start anything.
        type(login, R.id.et_code, "12345x");
        assertEquals(serverText("The verification code is wrong or has expired", "验证码错误或已过期"),
                tapForToast(login, R.id.btn_login));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(login, R.id.et_code, server.lastCode(email));
        tapForNextScreen(login, R.id.btn_login);
        // Map equality proves code login sends exactly the e-mail and the code, with no password
        // key.
        assertEquals(Map.of("email", email, "emailCode", server.lastCode(email)),
                server.lastRequest("/api/mobile/login/email").params);
        follow(login, MainActivity.class);

        // A second login screen within the same test, this time in phone mode.
        LoginActivity byPhone = open(LoginActivity.class);
        tap(byPhone, R.id.cb_policy);
        tap(byPhone, R.id.tv_switch_login_type);
        tap(byPhone, R.id.btn_login_by_code);
        // the register tab keeps its password row and has no code login; the login tab starts again
        // with password login
        tapTab(byPhone, 1);
        assertTrue(byPhone.findViewById(R.id.ll_password).isShown());
        assertFalse(byPhone.findViewById(R.id.btn_login_by_code).isShown());
        tapTab(byPhone, 0);
        tap(byPhone, R.id.btn_login_by_code);
        type(byPhone, R.id.et_phone, phone);
        tapForToast(byPhone, R.id.tv_send_code);
        type(byPhone, R.id.et_code, server.lastCode(phone));
        tapForNextScreen(byPhone, R.id.btn_login);
        follow(byPhone, MainActivity.class);
    }

    @Test
    public void nextStartLogsInByItselfFromTheSavedAccount() {
        server.addAccount("13800000102", "secret3");
        MainActivity main = screens.logIn("13800000102", "secret3");

        // The intent seen before the splash opens; the wait below compares by identity, so any
        // newer started intent ends it.
        Intent before = shadowOf(main).peekNextStartedActivity();
        SplashActivity splash = open(SplashActivity.class);
        // The splash screen logs in by itself from what logIn saved. That goes over the network,
        // so await gives OkHttp real time instead of a single idle.
        await("the automatic login", () -> shadowOf(splash).peekNextStartedActivity() != before);
        follow(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void resetForgottenPasswordThenLogInWithTheNewOne() {
        String email = "fitter103@example.com";
        server.addAccount(email, "forgotten");
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.tv_password_reset);
        // getNextStartedActivity takes the intent off the queue. The same intent is later the
        // request passed to receiveResult.
        Intent toReset = shadowOf(login).getNextStartedActivity();
        // Opened straight from the taken intent, because follow would read the queue again.
        PasswordResetActivity reset = open(PasswordResetActivity.class, toReset);

        type(reset, R.id.et_email, email);
        tapForToast(reset, R.id.tv_send_code);
        type(reset, R.id.et_code, server.lastCode(email));
        type(reset, R.id.et_password, "renewed");
        type(reset, R.id.et_password_confirm, "renewed");
        assertEquals(serverText("Password reset successful", "密码重置成功"), tapForToast(reset, R.id.btn_change_password));
        assertTrue(reset.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());

        // Hands the reset's RESULT_OK back to the login screen, which then fills in the e-mail and
        // the new password checked below.
        shadowOf(login).receiveResult(toReset, Activity.RESULT_OK, null);
        assertEquals(email, text(login, R.id.et_email));
        assertEquals("renewed", text(login, R.id.et_password));
        // The policy box is ticked only now, before the login request.
        tap(login, R.id.cb_policy);
        tapForNextScreen(login, R.id.btn_login);
        follow(login, MainActivity.class);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void privacyPolicyDialogAtFirstUseLinksToTheAgreementAndThePolicy() {
        // Under zh-rCN the first start shows the rules dialog, and it is the latest dialog since
        // nothing else has shown one yet.
        LoginActivity login = open(LoginActivity.class);
        Dialog rule = ShadowDialog.getLatestDialog();
        assertTrue(rule.isShowing());
        assertEquals("用户服务协议与隐私政策", ((TextView) rule.findViewById(R.id.tv_title)).getText().toString());

        TextView content = rule.findViewById(R.id.tv_text);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links: the first opens the agreement, the second the policy, each through a
        // WebViewActivity that the login screen starts.
        assertEquals(2, links.length);
        links[0].onClick(content);
        WebViewActivity agreement = follow(login, WebViewActivity.class);
        assertEquals("用户服务协议", ((TextView) agreement.findViewById(R.id.tvTitle)).getText().toString());
        links[1].onClick(content);
        WebViewActivity policy = follow(login, WebViewActivity.class);
        assertEquals("隐私政策", ((TextView) policy.findViewById(R.id.tvTitle)).getText().toString());

        rule.findViewById(R.id.tv_ok).performClick();
        // The looper is run so the click's effects have taken place before the dialog and the box
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rule.isShowing());
        // Agreeing in the dialog also ticks the policy box on the screen.
        assertTrue(((CheckBox) login.findViewById(R.id.cb_policy)).isChecked());
    }

    @Test
    public void wrongPasswordOrCodeShowsTheServerMessageAndStays() {
        server.addAccount("fitter104@example.com", "right");
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.cb_policy);
        type(login, R.id.et_email, "fitter104@example.com");
        type(login, R.id.et_password, "wrong");
        assertEquals(serverText("Wrong account or password", "账号或密码错误"), tapForToast(login, R.id.btn_login));

        // On the register tab, et_password still holds "wrong" from the login tab, so only the
        // confirm field and a bad code are typed, and the code is what the server refuses.
        tapTab(login, 1);
        type(login, R.id.et_email, "fitter105@example.com");
        type(login, R.id.et_password_confirm, "wrong");
        type(login, R.id.et_code, "12345x");
        assertEquals(serverText("The verification code is wrong or has expired", "验证码错误或已过期"),
                tapForToast(login, R.id.btn_login));

        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivity());
        // Neither refusal saved a token.
        assertTrue(PreferenceUtils.getPrefString(login, "token", "").isEmpty());
    }

    @Test
    public void emptyOrMalformedPhoneOrEmailIsRefusedBeforeAnyRequest() {
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.cb_policy);
        type(login, R.id.et_password, "secret");
        // The count before the bad inputs; it must be unchanged at the end.
        int requests = server.requestCount();

        type(login, R.id.et_email, "");
        assertEquals(login.getString(R.string.please_enter_correct_email), tapForToast(login, R.id.btn_login));
        // An address with no suffix after the domain name is refused locally, just like an empty
        // one.
        type(login, R.id.et_email, "fitter@example");
        assertEquals(login.getString(R.string.please_enter_correct_email), tapForToast(login, R.id.btn_login));
        tap(login, R.id.tv_switch_login_type);
        type(login, R.id.et_phone, "");
        assertEquals(login.getString(R.string.please_enter_correct_phone), tapForToast(login, R.id.btn_login));
        tapTab(login, 1);
        // Ten digits, one fewer than the valid numbers above, and the send-code button refuses it
        // as well.
        type(login, R.id.et_phone, "1380000010");
        assertEquals(login.getString(R.string.please_enter_correct_phone), tapForToast(login, R.id.tv_send_code));

        // a request would have shown the loading dialog before it went out
        assertNull(ShadowDialog.getLatestDialog());
        // Equal counts prove none of the four refused taps reached the server.
        assertEquals(requests, server.requestCount());
    }

    @Test
    public void http401ReturnsTheAppToTheLoginScreen() {
        String phone = "13800000106";
        server.addAccount(phone, "secret6");
        MainActivity main = screens.logIn(phone, "secret6");
        // Opened directly on the session logIn left behind; the main screen is still open
        // underneath.
        PasswordChangeActivity change = open(PasswordChangeActivity.class);
        tap(change, R.id.tv_switch_login_type);
        type(change, R.id.et_phone, phone);
        // Any code will do, since the next reply is forced to 401 whatever the request holds.
        type(change, R.id.et_code, "123456");
        type(change, R.id.et_password, "secret7");
        type(change, R.id.et_password_confirm, "secret7");

        // Only the next reply is set to 401.
        server.answerNextWith(401);
        tapForNextScreen(change, R.id.btn_change_password);
        // idleFor advances the main looper's clock by 100 ms, so posts delayed after the reply
        // also run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(change.getString(R.string.token_outline), ShadowToast.getTextOfLatestToast());
        Intent toLogin = shadowOf(change).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // Masking with the two flags checks that both are set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                toLogin.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The main screen from logIn is finished too, along with the screen that got the 401.
        assertTrue(main.isFinishing());
        assertTrue(change.isFinishing());
        // The 401 also cleared the saved token.
        assertTrue(PreferenceUtils.getPrefString(change, "token", "").isEmpty());
    }

    /**
     * The login screen sends the keys of the mode it shows, the code request as a form and the
     * rest as JSON, and no key of an earlier request.
     */
    @Test
    public void requestsCarryTheKeysOfTheShownModeAndTab() {
        String email = "fitter107@example.com";
        server.addAccount(email, "secret8");
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.cb_policy);
        tap(login, R.id.tv_switch_login_type);
        tapTab(login, 1);
        type(login, R.id.et_phone, "13800000107");
        type(login, R.id.et_password, "secret8");
        type(login, R.id.et_password_confirm, "secret8");
        tapForToast(login, R.id.tv_send_code);
        // lastRequest is looked up by path, so later requests to other paths leave this record
        // readable.
        AccountServer.Received code = server.lastRequest("/api/mobile/send-sms");
        assertTrue(code.contentType.startsWith("application/x-www-form-urlencoded"));
        // Map equality means the code request carries exactly the phone and the REGISTER purpose,
        // and no password.
        assertEquals(Map.of("phone", "13800000107", "type", "REGISTER"), code.params);

        // Whatever the server answers this code, the register request is recorded and tapForToast
        // waits for its reply.
        type(login, R.id.et_code, "000000");
        tapForToast(login, R.id.btn_login);
        AccountServer.Received register = server.lastRequest("/api/mobile/register");
        assertTrue(register.contentType.startsWith("application/json"));
        // Only the key set is checked, since the values do not matter here; no e-mail or confirm
        // key goes out.
        assertEquals(Set.of("phone", "smsCode", "password"), register.params.keySet());

        // Back on the login tab, which starts in password login with the phone field shown; the
        // next tap switches to e-mail, while et_password still holds secret8 from registering.
        tapTab(login, 0);
        tap(login, R.id.tv_switch_login_type);
        type(login, R.id.et_email, email);
        tapForNextScreen(login, R.id.btn_login);
        AccountServer.Received password = server.lastRequest("/api/mobile/login/password");
        assertTrue(password.contentType.startsWith("application/json"));
        // No phone key is sent, even though the phone field still holds a number.
        assertEquals(Map.of("email", email, "password", "secret8"), password.params);
    }

    /**
     * Casts to TextView, so the id must name a TextView or one of its subclasses, such as
     * EditText.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
