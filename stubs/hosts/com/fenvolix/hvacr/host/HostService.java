/*
 * Stand-in host hook (test source root, not part of the app): one outside host that the Launcher
 * starts before the app and stops after it, such as the account server replacement (AccountServer)
 * or a simulated BLE device.
 */
package com.fenvolix.hvacr.host;

/**
 * A host the Launcher runs beside the app. start() is called inside the Robolectric sandbox after
 * the Application has been created and before SplashActivity is built; stop() is called in reverse
 * order when the launcher ends, even after a failure.
 */
public interface HostService {

    void start() throws Exception;

    void stop();

    /**
     * Offered every script step whose verb the Launcher does not know ("verb:arg"), so a host can
     * add its own steps (for example a simulated device changing a reading). Returns true when the
     * step was handled.
     */
    default boolean step(String verb, String arg) throws Exception {
        return false;
    }
}
