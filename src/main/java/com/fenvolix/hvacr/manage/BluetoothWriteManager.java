/*
 * Sends a command to a Bluetooth device and waits for a reply carrying the same function code,
 * retrying when the write fails or no reply arrives in time. The shared instance keeps at most one
 * WriteTask per device address in writeTasks; writeData replaces any task for that address, and a
 * task removes its own entry when it succeeds or gives up. Each task writes through
 * BluetoothManager, arms a timer on the main looper after a successful write, and finishes when
 * handleResponse brings a code equal to data[5].
 */
package com.fenvolix.hvacr.manage;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.priteren.core.util.TransUtil;

import java.util.HashMap;
import java.util.Map;

public class BluetoothWriteManager {
    private static final String TAG = "BluetoothWriteManager";
    private static final long DEFAULT_RESPONSE_TIMEOUT = 2000L;
    /**
     * Extra attempts after the first, shared by write failures and missed replies: with 1 and the
     * default timeout, a silent device gets two writes, and onTimeout comes about 4000 ms after
     * the first write succeeds, plus the second write's time.
     */
    private static final int DEFAULT_MAX_RETRY_COUNT = 1;

    private static BluetoothWriteManager instance;
    /**
     * One handler serves all tasks, so each task removes only its own runnable rather than
     * clearing the whole queue.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WriteTask> writeTasks = new HashMap<>();

    private BluetoothWriteManager() {
    }

    public static synchronized BluetoothWriteManager getInstance() {
        if (instance == null) {
            instance = new BluetoothWriteManager();
        }
        return instance;
    }

    public void writeData(String deviceMac, byte[] data, WriteCallback callback) {
        writeData(deviceMac, data, DEFAULT_RESPONSE_TIMEOUT, DEFAULT_MAX_RETRY_COUNT, callback);
    }

    /**
     * The older task for this address is cancelled first, so its late write result, timer or reply
     * fires no callback. data needs at least six bytes, because the task reads data[5].
     */
    public void writeData(String deviceMac, byte[] data, long responseTimeoutMs, int maxRetryCount, WriteCallback callback) {
        // Cancel existing task for this device
        cancelTask(deviceMac);
        
        WriteTask task = new WriteTask(deviceMac, data, responseTimeoutMs, maxRetryCount, callback);
        // Put before start so that a write failure reported synchronously can still remove this
        // entry.
        writeTasks.put(deviceMac, task);
        task.start();
    }

    /**
     * Replies for an address with no live task are ignored.
     */
    public void handleResponse(String deviceMac, int functionCode) {
        WriteTask task = writeTasks.get(deviceMac);
        if (task != null) {
            task.handleResponse(functionCode);
        }
    }

    public void cancelTask(String deviceMac) {
        WriteTask task = writeTasks.remove(deviceMac);
        if (task != null) {
            task.cancel();
        }
    }

    public void cancelAllTasks() {
        for (WriteTask task : writeTasks.values()) {
            task.cancel();
        }
        writeTasks.clear();
    }

    public void release() {
        cancelAllTasks();
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    private class WriteTask {
        private final String deviceMac;
        private final byte[] data;
        private final int functionCode;
        private final long responseTimeout;
        private final int maxRetryCount;
        private final WriteCallback callback;
        
        private int retryCount;
        private boolean waitingForResponse;
        private boolean isCancelled;
        // Pending timeout of this task only, so other devices' timers stay untouched
        private Runnable timeoutRunnable;

        WriteTask(String deviceMac, byte[] data, long responseTimeout, int maxRetryCount, WriteCallback callback) {
            this.deviceMac = deviceMac;
            // A copy, so changes to the caller's array do not alter what is resent on retry.
            this.data = data.clone();
            this.responseTimeout = responseTimeout;
            this.maxRetryCount = maxRetryCount;
            this.callback = callback;
            // Read as a signed byte: 0x83 becomes -125, and handleResponse must receive that same
            // signed value.
            this.functionCode = data[5]; // 功能码在 data[5] 位置
            this.retryCount = 0;
            this.waitingForResponse = false;
            this.isCancelled = false;
        }

        /**
         * Waiting is set before the first write, so a reply that arrives while the write is still
         * in flight is accepted.
         */
        void start() {
            if (isCancelled) {
                return;
            }
            waitingForResponse = true;
            sendData();
        }

        void sendData() {
            if (isCancelled) {
                return;
            }
            
            Log.i(TAG, "send data to " + deviceMac + " (attempt " + (retryCount + 1) + ") -> " + 
                    TransUtil.bytesToHexString(data));
            
            // The reply timer is armed only once the write is confirmed, so time spent writing
            // does not count toward responseTimeout.
            BluetoothManager.getInstance().writeDataToDevice(deviceMac, data, new BluetoothManager.WriteCallback() {
                @Override
                public void onSuccess(String mac, byte[] writeData) {
                    if (isCancelled) {
                        return;
                    }
                    Log.i(TAG, "send data success to " + mac + " -> " + TransUtil.bytesToHexString(writeData));
                    // 启动超时计时器，等待响应
                    startTimeoutTimer();
                }

                @Override
                public void onError(String mac, Throwable throwable) {
                    if (isCancelled) {
                        return;
                    }
                    Log.e(TAG, "send data failed to " + mac, throwable);
                    
                    // 发送失败，立即重试（如果还有重试次数）
                    if (retryCount < maxRetryCount) {
                        // A failed write is retried at once, with no delay.
                        retryCount++;
                        Log.w(TAG, "send failed, retry " + retryCount + " for " + mac);
                        sendData();
                    } else {
                        // 达到最大重试次数，任务失败
                        waitingForResponse = false;
                        // Removed before the callback runs, so a writeData called from inside the
                        // callback keeps its new entry.
                        writeTasks.remove(deviceMac);
                        if (callback != null) {
                            callback.onError(mac, throwable);
                        }
                    }
                }
            });
        }

        void startTimeoutTimer() {
            if (isCancelled) {
                return;
            }
            
            // Each successful write stores a fresh runnable here, so cancel and handleResponse
            // remove the timer of the latest attempt.
            timeoutRunnable = () -> {
                if (isCancelled || !waitingForResponse) {
                    return;
                }
                
                // 响应超时
                if (retryCount < maxRetryCount) {
                    retryCount++;
                    Log.w(TAG, "response timeout, retry " + retryCount + " for " + deviceMac);
                    sendData();
                } else {
                    // 达到最大重试次数，任务失败
                    waitingForResponse = false;
                    writeTasks.remove(deviceMac);
                    Log.e(TAG, "response timeout, max retry reached for " + deviceMac);
                    if (callback != null) {
                        callback.onTimeout(deviceMac);
                    }
                }
            };
            timeoutHandler.postDelayed(timeoutRunnable, responseTimeout);
        }

        /**
         * Only the function code is compared; a non-matching code leaves the timer running.
         */
        void handleResponse(int receivedFunctionCode) {
            if (isCancelled || !waitingForResponse) {
                return;
            }
            
            // 检查功能码是否匹配
            if (receivedFunctionCode == functionCode) {
                Log.i(TAG, "response received for " + deviceMac + ", functionCode: " + receivedFunctionCode);
                waitingForResponse = false;
                writeTasks.remove(deviceMac);
                timeoutHandler.removeCallbacks(timeoutRunnable);
                
                if (callback != null) {
                    // Reports the bytes that were sent, not the reply.
                    callback.onSuccess(deviceMac, data);
                }
            }
        }

        /**
         * Leaves writeTasks alone; cancelTask and cancelAllTasks remove the entry themselves.
         */
        void cancel() {
            isCancelled = true;
            waitingForResponse = false;
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
    }

    public interface WriteCallback {
        void onSuccess(String deviceMac, byte[] data);
        void onError(String deviceMac, Throwable throwable);
        void onTimeout(String deviceMac);
    }
}
