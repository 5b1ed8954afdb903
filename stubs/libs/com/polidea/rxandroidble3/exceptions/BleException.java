// Stand-in for com.polidea.rxandroidble3.exceptions.BleException (RxAndroidBle 3, not served): the
// base of the BLE errors. Errors of the served com.polidea.rxandroidble2 arrive as this class with
// the same message and the rxandroidble2 exception as cause.
package com.polidea.rxandroidble3.exceptions;

public class BleException extends RuntimeException {

    public BleException(String message) {
        super(message);
    }

    public BleException(String message, Throwable cause) {
        super(message, cause);
    }
}
