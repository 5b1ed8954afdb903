/*
 * Stand-in for the phone's package installer (test source root, not part of the app): a
 * Robolectric shadow of MyApplication that only runs before the app's own onCreate. The manifest
 * means BLUETOOTH_SCAN as usesPermissionFlags="neverForLocation" (see there), which API-29 aapt2
 * can't write and Robolectric's package parser doesn't read; a phone's installer records it, so
 * this marks it, before the app creates its RxBleClient (which reads it once).
 *
 * Registered in robolectric.properties, for the tests and the Launcher.
 */
package com.fenvolix.hvacr.host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.content.pm.PackageInfo;

import com.fenvolix.hvacr.MyApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(MyApplication.class)
public class ShadowInstalledApplication extends ShadowApplication {

    @RealObject
    private MyApplication app;

    @Implementation
    public void onCreate() {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            if (Manifest.permission.BLUETOOTH_SCAN.equals(info.requestedPermissions[i])) {
                info.requestedPermissionsFlags[i] |= PackageInfo.REQUESTED_PERMISSION_NEVER_FOR_LOCATION;
            }
        }
        reflector(AppOnCreate.class, app).onCreate();
    }

    @ForType(MyApplication.class)
    interface AppOnCreate {
        @Direct
        void onCreate();
    }
}
