/*
 * Keeps Bluetooth LE links to devices, keyed by MAC address, through RxAndroidBle in a lazily
 * created singleton. A connect request runs up to three attempts, each bounded by a timer. On
 * success it stores a DeviceConnection in deviceConnections, subscribes to the notify
 * characteristic, and tells the caller's callback and every registered listener. The in-flight
 * subscription lives in pendingConnections. Status queries, writes, disconnects and
 * notification-error handling all read and change these two maps. Results and notifications are
 * delivered on the main thread, and every delayed task goes through the same main-thread Handler.
 */
package com.fenvolix.hvacr.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.priteren.core.util.TransUtil;
import com.polidea.rxandroidble3.RxBleClient;
import com.polidea.rxandroidble3.RxBleConnection;
import com.polidea.rxandroidble3.RxBleDeviceServices;
import com.fenvolix.hvacr.MyApplication;
import com.fenvolix.hvacr.constant.Constant;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BluetoothManager {

    private static final String TAG = "BluetoothManager";

    /**
     * Fetched from the application on the first connect attempt, which is why connecting needs a
     * Context; every later call reuses it.
     */
    private RxBleClient rxBleClient;
    
    // 设备连接信息缓存
    private ConcurrentHashMap<String, DeviceConnection> deviceConnections = new ConcurrentHashMap<>();
    
    // 正在进行中的连接
    private ConcurrentHashMap<String, Disposable> pendingConnections = new ConcurrentHashMap<>();
    
    // 用于主线程延迟任务
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    
    // 连接超时时间(毫秒)
    private static final long DEFAULT_CONNECTION_TIMEOUT = 8000;
    
    // 连接错误最大重试次数
    private static final int MAX_CONNECTION_RETRIES = 2;
    
    // 连接错误重试间隔(毫秒)
    private static final long CONNECTION_RETRY_DELAY_MS = 1500;
    
    // 当前超时窗口(毫秒)，可动态修改
    private long connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;

    // 单例实例
    private static volatile BluetoothManager instance;

    // 添加连接状态监听器列表
    private List<ConnectionStateListener> connectionListeners = new ArrayList<>();

    /**
     * 私有化构造函数
     */
    private BluetoothManager() {

    }

    /**
     * 添加连接状态监听器
     */
    public void addConnectionStateListener(ConnectionStateListener listener) {
        // Duplicates are detected with equals, so registering the same listener twice still gives
        // one callback per event.
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    /**
     * 移除连接状态监听器
     */
    public void removeConnectionStateListener(ConnectionStateListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * 通知设备已连接
     */
    private void notifyDeviceConnected(String deviceMac) {
        // Listeners run synchronously on the caller's thread, in registration order; when called
        // from connection results, that is the main thread.
        for (ConnectionStateListener listener : connectionListeners) {
            listener.onDeviceConnected(deviceMac);
        }
    }

    /**
     * 通知设备已断开
     */
    private void notifyDeviceDisconnected(String deviceMac) {
        // Also fires after a final failed connect attempt and for disconnectDevice on an unknown
        // MAC, so listeners may receive it without an earlier onDeviceConnected.
        for (ConnectionStateListener listener : connectionListeners) {
            listener.onDeviceDisconnected(deviceMac);
        }
    }

    /**
     * 获取单例实例
     */
    public static BluetoothManager getInstance() {
        // Double-checked locking; instance is volatile so a thread that skips the synchronized
        // block still sees a fully constructed object.
        if (instance == null) {
            synchronized (BluetoothManager.class) {
                if (instance == null) {
                    instance = new BluetoothManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * 连接蓝牙设备
     * @param macAddress 设备MAC地址
     * @param deviceName 设备名称
     * @param callback 连接回调
     */
    public void connectToDevice(Context context, String macAddress, String deviceName, ConnectionCallback callback) {
        // Reads connectionTimeout at call time, so setConnectionTimeout only affects attempts
        // started afterwards; retries keep the timeout their first attempt began with.
        connectToDevice(context, macAddress, deviceName, connectionTimeout, callback);
    }

    /**
     * 连接蓝牙设备（带自定义超时）
     * @param macAddress 设备MAC地址
     * @param deviceName 设备名称
     * @param timeoutMs 超时时间(毫秒)
     * @param callback 连接回调
     */
    public void connectToDevice(Context context, String macAddress, String deviceName, long timeoutMs, ConnectionCallback callback) {
        // Starts with MAX_CONNECTION_RETRIES retries left, which allows three attempts. With the
        // default 8000 ms timeout and 1500 ms gap, a silent device is reported as failed after
        // 8000+1500+8000+1500+8000 = 27000 ms.
        connectAndRetry(context, macAddress, deviceName, timeoutMs, MAX_CONNECTION_RETRIES, callback);
    }

    /**
     * Runs one attempt with its own timer and subscription; a failure schedules a fresh call with
     * retriesLeft one lower, and only the last attempt reports an error to the callback.
     */
    private void connectAndRetry(
            Context context,
            String macAddress,
            String deviceName,
            long timeoutMs,
            int retriesLeft,
            ConnectionCallback callback) {
        Log.d(TAG, "ORA_DEBUG connectToDevice enter, mac=" + macAddress + ", isConnected=" + isConnectedToDevice(macAddress)
                + ", isPending=" + pendingConnections.containsKey(macAddress) + ", retriesLeft=" + retriesLeft);
        // 检查设备是否已经连接
        if (isConnectedToDevice(macAddress)) {
            Log.d(TAG, "设备已连接: " + macAddress);
            callback.onConnectionSuccess(macAddress, deviceConnections.get(macAddress).connection);
            return;
        }

        // 检查设备是否正在连接中
        if (pendingConnections.containsKey(macAddress)) {
            Log.d(TAG, "设备正在连接中: " + macAddress);
            return;
        }

        if (rxBleClient == null) {
            rxBleClient = MyApplication.getRxBleClient(context.getApplicationContext());
        }
                        
        // 开始连接
        Log.d(TAG, "开始连接设备: " + macAddress + ", 超时时间: " + timeoutMs + "ms");
        Log.d(TAG, "ORA_DEBUG connectToDevice: 已调用 establishConnection, waiting for GATT...");
        // 设置超时计时
        final boolean[] finished = {false};
        final Runnable retry = () -> {
            if (retriesLeft > 0) {
                Log.w(TAG, "ORA_DEBUG 连接失败, " + CONNECTION_RETRY_DELAY_MS + "ms 后重试, mac=" + macAddress + ", 剩余重试次数=" + retriesLeft);
                // The 1500 ms delay lets doFinally of the failed attempt remove its
                // pendingConnections entry first, so the next call gets past the pending check.
                mainHandler.postDelayed(() -> connectAndRetry(context, macAddress, deviceName, timeoutMs, retriesLeft - 1, callback), CONNECTION_RETRY_DELAY_MS);
            } else {
                Log.e(TAG, "ORA_DEBUG 重试耗尽, 上报连接失败 mac=" + macAddress);
            }
        };
        // Runs if neither onNext nor onError arrived within timeoutMs. It removes and disposes the
        // pending subscription, which abandons the attempt, then retries or reports a
        // TimeoutException.
        Runnable timeoutRunnable = () -> {
            synchronized (finished) {
                if (!finished[0]) {
                    finished[0] = true;
                    Log.w(TAG, "设备连接超时: " + macAddress);
                    Disposable disposable = pendingConnections.remove(macAddress);
                    if (disposable != null && !disposable.isDisposed()) {
                        disposable.dispose();
                    }
                    if (retriesLeft > 0) {
                        retry.run();
                    } else {
                        callback.onConnectionError(macAddress, new TimeoutException("连接超时"));
                        notifyDeviceDisconnected(macAddress);
                    }
                }
            }
        };
        mainHandler.postDelayed(timeoutRunnable, timeoutMs);

        // 执行连接
        Observable<RxBleConnection> connectObservable = rxBleClient.getBleDevice(macAddress)
                .establishConnection(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // doFinally runs on termination and on disposal, including disposal by the
                    // timer, cancelConnect or disconnectDevice, so neither the pending entry nor
                    // the timer outlives the subscription.
                    pendingConnections.remove(macAddress);
                    mainHandler.removeCallbacks(timeoutRunnable);
                });

        Disposable disposable = connectObservable.subscribe(
                connection -> {
                    synchronized (finished) {
                        // A link that arrives after the timer already claimed the attempt is
                        // ignored; the timer has disposed the subscription and may have scheduled
                        // a retry.
                        if (finished[0]) {
                            Log.w(TAG, "ORA_DEBUG 连接成功但已超时，忽略此连接: " + macAddress);
                            return;
                        }
                        finished[0] = true;
                    }
                    // The timer is cancelled here because doFinally runs only when the stream
                    // ends, and for a live link that happens at disconnect.
                    mainHandler.removeCallbacks(timeoutRunnable);
                    Log.d(TAG, "ORA_DEBUG 建链成功 onNext 到达 mac=" + macAddress);
                    // Each success builds a new DeviceConnection that replaces any earlier entry,
                    // so its subject and write tracking belong to this link only; subscribers of
                    // an earlier subject get nothing more.
                    DeviceConnection deviceConnection = new DeviceConnection(connection, deviceName);
                    deviceConnections.put(macAddress, deviceConnection);
                    // Notifications are subscribed before the success callback, so data the device
                    // sends right after linking reaches the subject, which replays the latest
                    // packet to later subscribers.
                    setupNotificationSubscription(macAddress, deviceConnection);
                    callback.onConnectionSuccess(macAddress, connection);
                    Log.d(TAG, "设备连接成功: " + macAddress + " (" + deviceName + ")");
                    notifyDeviceConnected(macAddress);
                },
                error -> {
                    synchronized (finished) {
                        // An error that comes after the timer has claimed the attempt is ignored,
                        // so the outcome is not reported twice.
                        if (finished[0]) {
                            return;
                        }
                        finished[0] = true;
                    }
                    mainHandler.removeCallbacks(timeoutRunnable);
                    if (retriesLeft > 0) {
                        retry.run();
                    } else {
                        callback.onConnectionError(macAddress, error);
                        Log.e(TAG, "ORA_DEBUG 建链失败(establishConnection onError) mac=" + macAddress, error);
                        notifyDeviceDisconnected(macAddress);
                    }
                }
        );

        // Registered after subscribing, so cancelConnect and the timer can find the subscription.
        // After a success it stays here for the whole link, because establishConnection ends only
        // on error or disposal, and disposing it closes the link.
        pendingConnections.put(macAddress, disposable);
    }
    
    /**
     * 设置连接超时时间
     * @param timeoutMs 超时时间(毫秒)
     */
    public void setConnectionTimeout(long timeoutMs) {
        // The value is stored unchecked; a zero or negative timeout makes the timer run as soon as
        // the main looper reaches it.
        this.connectionTimeout = timeoutMs;
        Log.d(TAG, "连接超时时间设置为: " + timeoutMs + "ms");
    }
    
    /**
     * 获取当前连接超时时间
     * @return 超时时间(毫秒)
     */
    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * 发现设备服务
     * @param deviceId 设备MAC地址
     * @param callback 服务发现回调
     */
    public void discoverServices(String deviceId, ServicesDiscoveredCallback callback) {
        // Needs an entry left by a successful connectToDevice; without one it fails synchronously
        // through the callback.
        DeviceConnection deviceConnection = deviceConnections.get(deviceId);
        if (deviceConnection == null || deviceConnection.connection == null) {
            Log.e(TAG, "ORA_DEBUG discoverServices 前置校验失败: deviceConnections 无该设备插槽, mac=" + deviceId);
            callback.onServicesDiscoveredError(deviceId, new IllegalStateException("连接槽位缺失: " + deviceId));
            return;
        }
        
        Log.d(TAG, "ORA_DEBUG 开始发现服务 mac=" + deviceId);
        // Discovery is limited to 5000 ms; when that passes, RxJava's TimeoutException reaches
        // onServicesDiscoveredError.
        deviceConnection.connection.discoverServices()
                .timeout(5000, TimeUnit.MILLISECONDS)  // 5秒超时
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        services -> {
                            Log.d(TAG, "ORA_DEBUG 发现服务成功 mac=" + deviceId + ", services=" + services);
                            callback.onServicesDiscoveredSuccess(deviceId, services);
                        },
                        throwable -> {
                            Log.e(TAG, "ORA_DEBUG 发现服务失败 mac=" + deviceId, throwable);
                            callback.onServicesDiscoveredError(deviceId, throwable);
                        }
                );
    }

    /**
     * 发现服务回调接口
     */
    public interface ServicesDiscoveredCallback {
        void onServicesDiscoveredSuccess(String deviceId, RxBleDeviceServices services);
        void onServicesDiscoveredError(String deviceId, Throwable throwable);
    }

    /**
     * 取消设备连接
     * @param deviceId 设备MAC地址
     */
    public void cancelConnect(String deviceId) {
        // Removing before disposing makes the later doFinally removal do nothing. Disposing the
        // subscription of a connected device disconnects it, and a repeated call for the same MAC
        // does nothing.
        Disposable disposable = pendingConnections.remove(deviceId);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            Log.d(TAG, "已取消设备连接: " + deviceId);
        }
    }
    
    /**
     * 断开设备连接
     * @param deviceId 设备MAC地址
     */
    public void disconnectDevice(String deviceId) {
        // 取消连接过程
        cancelConnect(deviceId);
        
        // 移除已连接设备
        DeviceConnection deviceConnection = deviceConnections.remove(deviceId);
        // The entry is removed before disposal, so isConnectedToDevice is already false during
        // teardown and new writes are refused. Listeners are notified even when there was no
        // entry.
        if (deviceConnection != null) {
            deviceConnection.dispose();
            Log.d(TAG, "设备连接已断开: " + deviceId);
        }

        // 通知设备断开连接
        notifyDeviceDisconnected(deviceId);
    }
    
    /**
     * 断开所有设备连接
     */
    public void disconnectAllDevices() {
        // 断开已连接的设备
        List<String> deviceIds = new ArrayList<>(deviceConnections.keySet());
        // Keys are copied first because disconnectDevice removes entries while the loop runs.
        for (String deviceId : deviceIds) {
            disconnectDevice(deviceId);
        }
        
        // 取消正在连接的设备
        List<String> pendingIds = new ArrayList<>(pendingConnections.keySet());
        // Cancels attempts still in flight, without notifying listeners. Disposal suppresses their
        // onNext and onError, and doFinally removes their timers.
        for (String deviceId : pendingIds) {
            cancelConnect(deviceId);
        }
        
        Log.d(TAG, "所有设备连接已断开");
    }
    
    /**
     * 检查设备是否已连接
     * @param deviceId 设备MAC地址
     * @return 是否已连接
     */
    public boolean isConnectedToDevice(String deviceId) {
        DeviceConnection deviceConnection = deviceConnections.get(deviceId);
        // Being connected means only that an entry exists; entries are added on a successful link
        // and removed by disconnectDevice or a disconnect-type notification error.
        return deviceConnection != null && deviceConnection.connection != null;
    }
    
    /**
     * 检查设备是否正在连接中
     * @param deviceId 设备MAC地址
     * @return 是否正在连接
     */
    public boolean isConnecting(String deviceId) {
        // Stays true for a connected device too, because the link's subscription remains in
        // pendingConnections until disconnect.
        return pendingConnections.containsKey(deviceId);
    }
    
    /**
     * 检查是否有任何设备已连接
     * @return 是否有已连接设备
     */
    public boolean hasAnyConnection() {
        return !deviceConnections.isEmpty();
    }
    
    /**
     * 获取设备连接对象
     * @param deviceId 设备MAC地址
     * @return 连接对象，未连接则返回null
     */
    public RxBleConnection getConnection(String deviceId) {
        DeviceConnection deviceConnection = deviceConnections.get(deviceId);
        return deviceConnection != null ? deviceConnection.connection : null;
    }
    
    /**
     * 获取所有已连接设备的ID
     * @return 设备ID集合
     */
    public Set<String> getConnectedDevices() {
        // Returns the map's live key view, which changes as devices connect and disconnect.
        return deviceConnections.keySet();
    }
    
    /**
     * 获取设备名称
     * @param deviceId 设备MAC地址
     * @return 设备名称，未找到则返回null
     */
    public String getDeviceName(String deviceId) {
        DeviceConnection deviceConnection = deviceConnections.get(deviceId);
        return deviceConnection != null ? deviceConnection.deviceName : null;
    }

    /**
     * 向已连接的设备写入数据
     * @param deviceId 设备MAC地址
     * @param data 要写入的数据
     * @param callback 写入回调
     */
    public void writeDataToDevice(String deviceId, byte[] data, WriteCallback callback) {
        // Fails synchronously through the callback when there is no entry; otherwise writes to the
        // fixed write characteristic.
        if (!isConnectedToDevice(deviceId)) {
            callback.onError(deviceId, new IllegalStateException("设备未连接: " + deviceId));
            return;
        }

        DeviceConnection deviceConnection = deviceConnections.get(deviceId);
        RxBleConnection connection = deviceConnection.connection;
        
        Disposable disposable = connection.writeCharacteristic(Constant.BLE_CHARACTERISTIC_UUID_WRITE, data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Log.i(TAG, "向设备 " + deviceId + " 发送数据成功: " + TransUtil.bytesToHexString(response));
                    callback.onSuccess(deviceId, response);
                }, throwable -> {
                    Log.e(TAG, "向设备 " + deviceId + " 发送数据失败", throwable);
                    callback.onError(deviceId, throwable);
                });

        // Tracked in the connection's composite, so a disconnect disposes unfinished writes and
        // their callbacks never fire.
        deviceConnection.compositeDisposable.add(disposable);
    }

    /**
     * 获取指定设备的通知Observable
     * @param deviceId 设备MAC地址
     * @return 通知数据的Observable
     */
    public Observable<byte[]> getDeviceNotificationObservable(String deviceId) {
        DeviceConnection deviceConnection = deviceConnections.get(deviceId);
        // hide() gives callers a read-only stream. For an unknown MAC the empty stream completes
        // at once, so callers must subscribe after the link is up. Disposal never completes the
        // subject, so disconnects are signalled only through listeners.
        return deviceConnection != null ? deviceConnection.notificationSubject.hide() : Observable.empty();
    }

    /**
     * 设置通知订阅并处理错误
     */
    private void setupNotificationSubscription(String deviceId, DeviceConnection deviceConnection) {
        // Does nothing without a connection. Any earlier notification subscription is disposed
        // first, so a resubscribe after an error does not deliver each packet twice.
        if (deviceConnection.connection != null) {
            // 先清理旧的订阅
            if (deviceConnection.notificationDisposable != null && !deviceConnection.notificationDisposable.isDisposed()) {
                deviceConnection.notificationDisposable.dispose();
            }
            
            // setupNotification emits an inner Observable once notifications are enabled; flatMap
            // unwraps it into the stream of byte arrays.
            deviceConnection.notificationDisposable = deviceConnection.connection.setupNotification(Constant.BLE_CHARACTERISTIC_UUID_NOTIFY)
                    .flatMap(notification -> notification)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            data -> {
                                Log.d(TAG, "收到来自设备 " + deviceId + " 的数据: " + TransUtil.bytesToHexString(data));
                                // Every packet is pushed into the connection's subject, which is
                                // what getDeviceNotificationObservable subscribers receive.
                                deviceConnection.notificationSubject.onNext(data);
                            },
                            error -> {
                                Log.e(TAG, "设备 " + deviceId + " 通知订阅失败", error);
                                handleNotificationError(deviceId, error);
                            }
                    );
        }
    }

    /**
     * 处理通知订阅错误
     */
    private void handleNotificationError(String deviceId, Throwable error) {
        Log.w(TAG, "设备 " + deviceId + " 通知订阅出错", error);
        
        // 断开类错误清理连接，其余错误稍后重新订阅
        if (isDisconnectedError(error)) {
            Log.w(TAG, "设备 " + deviceId + " 已断开连接");
            
            // 清理连接状态
            cancelConnect(deviceId);
            // The same teardown as disconnectDevice: dispose the link's subscription, remove and
            // dispose the entry, then notify listeners.
            DeviceConnection deviceConnection = deviceConnections.remove(deviceId);
            if (deviceConnection != null) {
                deviceConnection.dispose();
            }
            
            // 通知断开连接
            notifyDeviceDisconnected(deviceId);
        } else {
            // 临时错误，稍后重试
            Log.w(TAG, "设备 " + deviceId + " 尝试重新订阅通知");
            
            // 使用弱引用避免内存泄漏
            WeakReference<BluetoothManager> weakRef = new WeakReference<>(this);
            // After 3000 ms it resubscribes only if the device is still connected, since it may
            // have disconnected meanwhile. Each further non-disconnect error schedules another
            // attempt, without a limit.
            mainHandler.postDelayed(() -> {
                BluetoothManager manager = weakRef.get();
                if (manager != null && manager.isConnectedToDevice(deviceId)) {
                    DeviceConnection conn = manager.deviceConnections.get(deviceId);
                    if (conn != null) {
                        manager.setupNotificationSubscription(deviceId, conn);
                    }
                }
            }, 3000); // 3秒后重试
        }
    }

    /**
     * 判断是否为连接断开错误
     */
    private boolean isDisconnectedError(Throwable throwable) {
        // Classifies by substrings of the message alone. A null message counts as empty, so such
        // an error is treated as temporary and leads to a resubscribe.
        if (throwable == null) return false;
        
        String message = throwable.getMessage() != null ? throwable.getMessage() : "";
        return message.contains("Disconnected") || 
               message.contains("GATT") ||
               message.contains("status 8") ||
               message.contains("status 19") ||
               message.contains("status 22") ||
               message.contains("status 133") ||
               message.contains("status 62") ||
               message.contains("DeadObjectException") ||
               message.contains("Binder");
    }

    /**
     * 写入回调接口
     */
    public interface WriteCallback {
        void onSuccess(String deviceId, byte[] response);
        void onError(String deviceId, Throwable throwable);
    }


    /**
     * 销毁资源
     */
    public void destroy() {
        // Disconnects everything first, then clears every pending main-thread task, including
        // timers, scheduled connection retries and notification resubscribes. The maps and handler
        // stay in place, so the singleton can still be used afterwards.
        disconnectAllDevices();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 连接状态监听接口
     */
    public interface ConnectionStateListener {
        void onDeviceConnected(String deviceMac);
        void onDeviceDisconnected(String deviceMac);
    }

    /**
     * 连接回调接口
     */
    public interface ConnectionCallback {
        void onConnectionSuccess(String deviceId, RxBleConnection connection);
        void onConnectionError(String deviceId, Throwable throwable);
    }
    
    /**
     * 设备连接信息类
     */
    public static class DeviceConnection {
        public Disposable connectionDisposable;
        public Disposable notificationDisposable;
        /**
         * Keeps the latest notification and replays it to each new subscriber.
         */
        public BehaviorSubject<byte[]> notificationSubject = BehaviorSubject.create();
        public RxBleConnection connection;
        public String deviceName;
        /**
         * Holds write subscriptions; once it is disposed, RxJava disposes anything added to it at
         * once.
         */
        public CompositeDisposable compositeDisposable = new CompositeDisposable();
        
        public DeviceConnection(RxBleConnection connection, String deviceName) {
            this.connection = connection;
            this.deviceName = deviceName;
        }
        
        /**
         * A second call has no further effect, because each disposable is checked or ignores
         * repeated disposal.
         */
        public void dispose() {
            if (notificationDisposable != null && !notificationDisposable.isDisposed()) {
                notificationDisposable.dispose();
            }
            if (connectionDisposable != null && !connectionDisposable.isDisposed()) {
                connectionDisposable.dispose();
            }
            compositeDisposable.dispose();
        }
    }
}
