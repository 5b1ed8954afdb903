// Part of the com.polidea.rxandroidble3 stand-in (RxAndroidBle 3, not served): turns the RxJava 2
// streams of the served com.polidea.rxandroidble2 into RxJava 3 ones with
// hu.akarnokd.rxjava3.bridge.RxJavaBridge, and its exceptions into the rxandroidble3 ones (same
// reason codes and messages), so the app's RxJava 3 error handlers see what RxAndroidBle 3 gives.
package com.polidea.rxandroidble3;

import com.polidea.rxandroidble3.exceptions.BleException;
import com.polidea.rxandroidble3.exceptions.BleScanException;

import hu.akarnokd.rxjava3.bridge.RxJavaBridge;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

final class V2Bridge {

    private V2Bridge() {

    }

    static <T> Observable<T> observable(io.reactivex.Observable<T> source) {
        return RxJavaBridge.toV3Observable(source)
                .onErrorResumeNext(error -> Observable.error(mapError(error)));
    }

    static <T> Single<T> single(io.reactivex.Single<T> source) {
        return RxJavaBridge.toV3Single(source)
                .onErrorResumeNext(error -> Single.error(mapError(error)));
    }

    static Throwable mapError(Throwable error) {
        if (error instanceof com.polidea.rxandroidble2.exceptions.BleScanException) {
            com.polidea.rxandroidble2.exceptions.BleScanException scanError =
                    (com.polidea.rxandroidble2.exceptions.BleScanException) error;
            BleScanException mapped = new BleScanException(scanError.getReason(), scanError.getRetryDateSuggestion());
            mapped.initCause(scanError);
            return mapped;
        }
        if (error instanceof com.polidea.rxandroidble2.exceptions.BleException) {
            return new BleException(error.getMessage(), error);
        }
        return error;
    }

    /**
     * RxAndroidBle 3 reports errors that reach no subscriber to RxJava 3's error handler (the app
     * installs one that drops BleExceptions). rxandroidble2 reports them to RxJava 2's, so they are
     * forwarded there, mapped, unless something else already handles RxJava 2 errors.
     */
    static void forwardUndeliverableErrors() {
        if (io.reactivex.plugins.RxJavaPlugins.getErrorHandler() != null) {
            return;
        }
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(error -> {
            Throwable cause = error instanceof io.reactivex.exceptions.UndeliverableException && error.getCause() != null
                    ? error.getCause() : error;
            io.reactivex.rxjava3.plugins.RxJavaPlugins.onError(mapError(cause));
        });
    }
}
