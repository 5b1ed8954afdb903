/*
 * Walks the first launch end to end under Robolectric. The splash screen, the login screen and the
 * main screen are each built from the intent the previous screen recorded, not launched by the
 * system. The test then checks that the navigation host shows the device list as the current
 * destination and that the bottom bar has the device item selected.
 */
package com.fenvolix.hvacr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.fenvolix.hvacr.ui.device.DeviceListFragment;
import com.fenvolix.hvacr.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The start: splash with no saved account leads to login; the guest entry opens the device tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashWithoutAccountOpensLoginAndGuestOpensDeviceTab() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by 3 s, so delayed work the splash posted within that
        // window runs and records its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Robolectric records started intents instead of launching them; this takes the first one
        // and removes it from the queue.
        Intent toLogin = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // The guest entry starts MainActivity without an account.
        login.findViewById(R.id.ll_customer).performClick();
        Intent toMain = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // Lets the navigation host commit its pending fragment transaction before the current
        // fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        // The primary navigation fragment is the fragment of the destination the NavHostFragment
        // shows.
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertNotNull(shown);
        assertTrue(shown instanceof DeviceListFragment);
        assertEquals(R.id.navigation_device,
                ((com.google.android.material.bottomnavigation.BottomNavigationView)
                        main.findViewById(R.id.nav_view)).getSelectedItemId());
    }
}
