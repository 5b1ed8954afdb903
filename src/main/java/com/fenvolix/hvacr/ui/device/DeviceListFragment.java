/*
 * Shows the devices saved in the local database as a two-column grid and keeps their connectable
 * state current with repeated filtered BLE scans. startScanDevice checks hardware, scan permission
 * and the adapter switch, then startScanCycle applies a 30 s window (at most 5 scans and 30 s of
 * scan time) and a 30 s cooldown before running one 10 s scan, followed by a 3 s pause and the
 * next cycle. A 1 s timer compares each device's last-seen time with a 10 s timeout and marks
 * devices that have gone quiet as not connectable. Tapping a connectable device connects through
 * BluetoothManager, discovers services and opens DeviceDetailActivity. Scan and timer work runs on
 * the main thread through observeOn(mainThread) and a main-looper Handler, and onResume/onPause
 * start and stop it.
 */
package com.fenvolix.hvacr.ui.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.priteren.core.util.DensityUtil;
import com.priteren.core.util.ToastUtil;
import com.priteren.core.widget.CustomMaterialDialog;
import com.priteren.core.widget.decoration.GridSpacingItemDecoration;
import com.polidea.rxandroidble3.RxBleClient;
import com.polidea.rxandroidble3.RxBleConnection;
import com.polidea.rxandroidble3.RxBleDeviceServices;
import com.polidea.rxandroidble3.exceptions.BleScanException;
import com.polidea.rxandroidble3.scan.ScanFilter;
import com.polidea.rxandroidble3.scan.ScanResult;
import com.polidea.rxandroidble3.scan.ScanSettings;
import com.fenvolix.hvacr.MyApplication;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseFragment;
import com.fenvolix.hvacr.constant.Constant;
import com.fenvolix.hvacr.databinding.FragmentDeviceBinding;
import com.fenvolix.hvacr.db.dao.BaseDao;
import com.fenvolix.hvacr.db.dao.BaseDaoImpl;
import com.fenvolix.hvacr.event.DeviceNameChangedEvent;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.ui.scan.ScanAddDeviceActivity;
import com.fenvolix.hvacr.utils.ConnectPermission;
import com.fenvolix.hvacr.utils.ScanExceptionHandler;
import com.fenvolix.hvacr.utils.ScanPermission;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 设备列表Fragment
 * 核心功能：实现BLE设备的扫描、显示和连接功能
 *
 * 业务需求：
 * 1. 设计 30 秒扫描窗口期：每个 30 秒窗口内，最多只发起 5 次扫描
 *
 * 技术设计：
 * 1. 采用RxAndroidBle库进行BLE设备扫描
 * 2. 实现单次持续扫描策略：
 *    - 每通过定时器（STATUS_CHECK_INTERVAL = 1秒）检测扫描结果
 *    - 持续记录最后一次扫描到设备时间
 *    - 10s无法获取到设备则认为设备下线
 */
public class DeviceListFragment extends BaseFragment implements 
        BluetoothManager.ConnectionCallback, BluetoothManager.ServicesDiscoveredCallback, BluetoothManager.ConnectionStateListener {
    
    // UI组件
    private FragmentDeviceBinding binding;
    
    // 适配器
    private DeviceHistoryAdapter resultsAdapter;
    
    // BLE客户端
    private RxBleClient rxBleClient;
    
    // 数据库访问对象
    private BaseDao<BlueToothModel, Integer> deviceDao;
    
    // 蓝牙连接管理器
    private BluetoothManager bluetoothManager;

    
    // 常量
    private static final int REQUEST_CODE_ADD_DEVICE = 1;
    /**
     * Also sets the timeout for devices going quiet and the scan time charged against the window
     * on each cycle, so the next cycle starts about 13 s after the previous one.
     */
    private static final long SCAN_DURATION = 10000; // 单次扫描持续时间（毫秒）
    private static final long SCAN_PAUSE_DURATION = 3000; // 每次扫描结束后的暂停时间（3000毫秒）
    private static final long STATUS_CHECK_INTERVAL = 1000; // 状态检查间隔（1秒）
    /**
     * A device seen only at the start of a scan at t=0 is marked not connectable on the first
     * status tick after t=10000, even before the 3 s pause ends.
     */
    private static final long DEVICE_STATUS_TIMEOUT = SCAN_DURATION; // 设备状态超时（10秒）

    // 扫描设计通过 30 秒扫描窗口期和强制冷却期来避免超频扫描
    private static final long SCAN_COOLDOWN_PERIOD = 30000; // 30秒扫描冷却期（毫秒）
    /**
     * Worked example, starting at t=0 with cycles about 13 s apart: the cycle at 0 uses 10000 ms,
     * the one at 13000 brings the total to 20000, and the one at 26000 to 30000. At 39000 the
     * elapsed time is over 30000, so the window resets.
     */
    private static final long SCAN_WINDOW_MS = 30000; // 30秒扫描时间窗口（毫秒），在此窗口内限制最大扫描次数

    
    // 扫描相关状态
    private Disposable scanDisposable;
    /**
     * Replaced on every cycle; the existing one is disposed first so that only one end-of-scan
     * handler is pending at a time.
     */
    private Disposable scanTimeoutDisposable;
    private Disposable statusCheckDisposable;
    
    // 设备状态跟踪
    private Map<String, Long> deviceLastSeenTime = new HashMap<>();
    
    // 扫描控制 - 业务需求：30秒扫描窗口期强制刷新（最多5次扫描）
    private boolean permissionDenied = false; // 权限拒绝标记
    /**
     * Set true when a scan starts. It is cleared by stopAutomaticScanning, enterCooldownPeriod,
     * pauseAutomaticScanning, or when the post-scan check finds the fragment inactive.
     * startScanDevice and startAutomaticScanning only begin a scan while it is false.
     */
    private boolean isScanCycleRunning = false; // 扫描周期运行状态（防止重复启动）
    /**
     * Stays true until a later startScanDevice finds Bluetooth enabled or onResume resets it, so
     * repeated scan attempts while the adapter is off show the dialog only once.
     */
    private boolean bluetoothOffDialogShown = false; // 蓝牙未开启弹窗显示状态（防重复弹窗）

    /**
     * While true, startScanCycle returns at once. Only the delayed runnable in enterCooldownPeriod
     * or a restored-and-expired state in onCreate clears it.
     */
    private boolean isInCooldown = false; // 冷却期状态标识（是否在冷却期内）

    /**
     * Compared with 5 in startScanCycle. It is reset whenever the window expires, the time-budget
     * wait ends or a cooldown ends.
     */
    private int scanCountInWindow = 0; // 当前30秒窗口内已扫描次数（0-5次）
    /**
     * Starts at 0, so the first startScanCycle always sees an elapsed time far above 30000 and
     * opens a new window.
     */
    private long windowStartTime = 0; // 当前30秒扫描窗口的开始时间（毫秒）
    /**
     * Grows by SCAN_DURATION on each started cycle, whatever the actual scan length, so three
     * cycles use up the 30000 ms budget.
     */
    private long totalScanTimeInWindow = 0; // 当前窗口内累计扫描时间（毫秒）

    
    // 处理器
    private Handler scanHandler;
    
    // 删除设备对话框
    private CustomMaterialDialog deleteDialog;

    
    // 连接设备对话框
    private CustomMaterialDialog connectDialog;
    
    // 当前连接的设备
    private BlueToothModel connectedDevice;

    
    /**
     * Runs for every new view, so the adapter, both dialogs and the connection-state listener are
     * created or registered again each time. onDestroyView removes the listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化视图绑定，设置基础UI
        binding = FragmentDeviceBinding.inflate(inflater, container, false);
        LinearLayout view = binding.getRoot();

        // 初始化数据和视图
        initDataAndViews();
        return view;
    }

    @Override
    protected void initDataAndViews() {
        // 获取BLE客户端
        rxBleClient = MyApplication.getRxBleClient(mInstance);
        
        // 初始化数据访问对象
        deviceDao = new BaseDaoImpl<>(mInstance, BlueToothModel.class);
        
        // 初始化蓝牙连接管理器
        bluetoothManager = BluetoothManager.getInstance();
        //注册连接状态监听器
        bluetoothManager.addConnectionStateListener(this);
        // 初始化处理器
        scanHandler = new Handler(Looper.getMainLooper());

        
        // 初始化删除设备对话框
        deleteDialog = new CustomMaterialDialog(mInstance);
        
        // 初始化连接设备对话框
        connectDialog = new CustomMaterialDialog(mInstance);
        
        // 添加设备按钮事件
        binding.btnAdd.setOnClickListener(v -> goAddDevice());
        
        // 配置结果列表
        configureResultList();
        
        // 从数据库加载已保存的设备列表
        try {
            // configureResultList must run first because it creates resultsAdapter. The saved list
            // must be loaded before startScanDevice, which does nothing when the adapter has no
            // items.
            resultsAdapter.initDeviceList(deviceDao.queryAll());
        } catch (Exception e) {
            // If the query throws, the list stays empty, and no scan starts until a device is
            // added.
            e.printStackTrace();
        }
        
        // 开始蓝牙扫描
        startScanDevice();
    }


    /**
     * 启动设备扫描（检查蓝牙支持、权限与开关状态）
     */
    public void startScanDevice() {
        //列表中有设备且未在扫描时才开始
        if (resultsAdapter.getItemCount()>0 && !isScanCycleRunning){
        //检查设备是否支持蓝牙
            if (!isBluetoothSupported()) {
                // Without an adapter there is no scanning at all; nothing retries later from this
                // path.
                ToastUtil.showShortToast(mInstance, R.string.device_not_support_bluetooth);
                return;
            }
        // 检查并请求权限
            if (!rxBleClient.isScanRuntimePermissionGranted()) {
                // The result comes back in onRequestPermissionsResult, which either calls
                // startScanDevice again or stops automatic scanning.
                ScanPermission.requestScanPermission(this, rxBleClient);
                return;
            }
        // 检查蓝牙是否开启
            if (!isBluetoothEnabled()) {
            // 只弹一次窗，避免重复弹窗问题
                if (!bluetoothOffDialogShown) {
                    // The flag is set before the dialog is shown, so a call arriving while the
                    // dialog is open does not stack a second one.
                    bluetoothOffDialogShown = true;
                // 提示用户开启蓝牙
                    showBluetoothOffDialog();
                }
                // Returns without starting a cycle; scanning resumes when startScanDevice is
                // called again, for example from onResume after the user returns from Bluetooth
                // settings.
                return;
            }

        // 蓝牙开启状态下恢复弹窗标志，允许后续弹窗
            bluetoothOffDialogShown = false;

        // 开始扫描
            startScanCycle();
        }

    }

    /**
     * 检查蓝牙是否开启
     */
    private boolean isBluetoothEnabled() {
        // A null default adapter means the device has no Bluetooth hardware, and this is reported
        // as "not enabled".
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            Log.w(TAG, getString(R.string.device_not_support_bluetooth));
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }
    
    /**
     * 检查设备是否支持蓝牙
     */
    private boolean isBluetoothSupported() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null;
    }
    
    /**
     * 显示自定义蓝牙关闭提示对话框
     */
    private void showBluetoothOffDialog() {
        // No once-only flag is used here, so each tap on a device while Bluetooth is off shows a
        // new dialog. The OK button opens the system Bluetooth settings screen.
        new AlertDialog.Builder(requireContext())
            .setTitle(R.string.bluetooth_off)
            .setMessage(R.string.please_turn_on_bluetooth)
            .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                dialog.dismiss();
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            })
            .setNegativeButton(R.string.label_cancel, null)
            .show();
    }

    /**
     * 扫描周期控制
     * - 定时检查设备连接状态 + 周期管理
     * - 检查窗口期与冷却期约束，防止重复启动
     */
    private void startScanCycle() {
        // 检查是否在冷却期内
        if (isInCooldown) {
            // Returns without touching isScanCycleRunning; the cooldown-exit runnable restarts
            // scanning through startScanDevice.
            Log.d(TAG, "扫描冷却期内，跳过本次扫描");
            return;
        }
        
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - windowStartTime;
        
        // A negative elapsed time means the system clock moved back past windowStartTime. Either
        // case opens a fresh window at the current time.
        if (elapsedTime < 0 || elapsedTime > SCAN_WINDOW_MS) {
            Log.d(TAG, "30秒窗口已过期或异常，重置扫描计数 windowElapsed=" + elapsedTime + "ms");
            windowStartTime = currentTime;
            scanCountInWindow = 0;
            totalScanTimeInWindow = 0; // 重置累计扫描时间
        }

        // 检查窗口期内扫描次数是否达上限（5次）
        if (scanCountInWindow >= 5) {
            // Reaching 5 cancels this cycle and blocks scanning for SCAN_COOLDOWN_PERIOD, after
            // which the counters are reset.
            Log.w(TAG, "30秒内扫描次数已达上限(5次)，进入冷却期");
            enterCooldownPeriod();
            return;
        }
        
        // 检查累计扫描时间是否会超过窗口限制
        if (totalScanTimeInWindow + SCAN_DURATION > SCAN_WINDOW_MS) {
            // 计算剩余可用时间，如果小于一次完整扫描时间，则等待到窗口结束
            long remainingWindowTime = SCAN_WINDOW_MS - (currentTime - windowStartTime);
            // The outer check is true only once 30000 ms of scan time has been charged. Example:
            // total 30000 with 20000 ms elapsed gives remainingWindowTime 10000, so the next scan
            // waits 10 s. If elapsed is exactly 30000, remaining is 0 and the scan starts here
            // anyway.
            if (remainingWindowTime > 0) {
                Log.d(TAG, "当前窗口扫描时间将用尽，等待 " + remainingWindowTime + "ms 后开始新窗口");
                if (scanHandler != null) {
                    // Reset and restart happen only if the fragment is still attached and visible
                    // when the delay ends; otherwise no cycle is scheduled.
                    scanHandler.postDelayed(() -> {
                        if (!isDetached() && isVisible()) {
                            // 重置窗口状态
                            windowStartTime = System.currentTimeMillis();
                            scanCountInWindow = 0;
                            totalScanTimeInWindow = 0;
                            startScanCycle();
                        }
                    }, remainingWindowTime);
                }
                return;
            }
        }
        
        // Counters are charged before the scan starts, so a scan that fails at once still uses one
        // of the 5 slots and 10000 ms of budget.
        isScanCycleRunning = true;
        scanCountInWindow++;
        totalScanTimeInWindow += SCAN_DURATION;
        Log.d(TAG, getString(R.string.starting_scan_cycle) + " (" + scanCountInWindow + "/5 in window, total scan time: " + totalScanTimeInWindow + "ms)");
        
        // 开始状态跟踪定时器
        startStatusCheckTimer();
        
        // 使用RxAndroidBLE开始扫描
        scanBleDevices();
        
        // 设置10秒后自动结束扫描
        if (scanTimeoutDisposable != null && !scanTimeoutDisposable.isDisposed()) {
            scanTimeoutDisposable.dispose();
        }
        // The timer is subscribed after the scan, so it runs even if the scan errors out early,
        // and it still schedules the next cycle through its pause runnable.
        scanTimeoutDisposable = Observable.timer(SCAN_DURATION, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // 确保扫描已结束
                    if (isScanning()) {
                        // Disposing triggers doFinally, which clears scanDisposable, so isScanning
                        // turns false.
                        scanDisposable.dispose(); // 取消扫描
                        Log.d(TAG, getString(R.string.scan_completed_stopping));
                    }
                    //更新设备状态
                    resultsAdapter.updateDeviceStatus();
                    
                    // 暂停一段时间后再开始下一个周期
                    if (scanHandler != null) {
                        // The 3 s pause is posted on scanHandler, so removeCallbacksAndMessages in
                        // stopAutomaticScanning or pauseAutomaticScanning cancels it.
                        scanHandler.postDelayed(() -> {
                            // 检查Fragment状态，避免在非活跃状态下继续扫描
                            if (!isDetached() && isVisible() && rxBleClient.isScanRuntimePermissionGranted() && !permissionDenied) {
                                // 检查是否处于冷却期，如果不在冷却期则启动下一个周期
                                if (!isInCooldown) {
                                    startScanCycle();
                                }
                            } else {
                                // Only this branch clears the flag. If cooldown blocks the
                                // restart, the flag was already cleared by enterCooldownPeriod.
                                isScanCycleRunning = false;
                            }
                        }, SCAN_PAUSE_DURATION);
                    }
                });
    }
    
    /**
     * 启动状态跟踪定时器
     */
    private void startStatusCheckTimer() {
        // 取消之前的定时器
        if (statusCheckDisposable != null && !statusCheckDisposable.isDisposed()) {
            // Each cycle replaces the previous interval, so only one 1 s status check runs at a
            // time. It is not stopped when a scan ends, so it keeps running through the pause.
            statusCheckDisposable.dispose();
        }
        
        // 创建新的定时器
        statusCheckDisposable = Observable.interval(STATUS_CHECK_INTERVAL, STATUS_CHECK_INTERVAL, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // The first tick comes after one STATUS_CHECK_INTERVAL, not immediately,
                    // because the initial delay equals the period.
                    checkDeviceStatus();
                }, throwable -> {
                    // After an error the interval ends and no more checks run until the next cycle
                    // starts a new timer.
                    Log.e(TAG, "状态检查定时器出错", throwable);
                });
    }
    
    /**
     * 检查设备状态
     * 超过设备状态超时时间未扫描到的设备标记为不可连接
     */
    private void checkDeviceStatus() {
        // One timestamp is used for all entries, so every device is judged against the same
        // instant on a given tick.
        long currentTime = System.currentTimeMillis();
        
        // 使用局部变量缓存Map引用，减少重复访问
        Map<String, Long> lastSeenTimeMap = deviceLastSeenTime;
        
        // 遍历所有设备，检查是否超时
        for (Map.Entry<String, Long> entry : lastSeenTimeMap.entrySet()) {
            // Entries are only added or overwritten in onScanResult, so a device that stays silent
            // is marked not connectable again on every tick.
            String deviceMac = entry.getKey();
            long lastSeenTime = entry.getValue();
            
            // 检查是否超时
            if (currentTime - lastSeenTime > DEVICE_STATUS_TIMEOUT) {
                // 设备超时，标记为不可连接
                resultsAdapter.updateDeviceConnectable(deviceMac, false);
            }
        }
    }

    
    /**
     * 进入扫描冷却期
     */
    private void enterCooldownPeriod() {
        // 设置冷却期状态
        isInCooldown = true;
        // Clearing the running flag lets the startScanDevice call at cooldown end pass its
        // !isScanCycleRunning check.
        isScanCycleRunning = false;
        
        // 计算冷却期预计结束时间
        long cooldownEndTime = System.currentTimeMillis() + SCAN_COOLDOWN_PERIOD;
        Log.d(TAG, "进入扫描冷却期，30秒后恢复，预计结束时间=" + cooldownEndTime);
        
        // 延迟30秒退出冷却期
        if (scanHandler != null) {
            // The exit is a Handler post, so onPause's removeCallbacksAndMessages drops it.
            // onResume posts a new one while isInCooldown is still true.
            scanHandler.postDelayed(() -> {
                // 检查冷却期状态是否仍然有效
                if (!isInCooldown) {
                    // Guards against a posted exit that runs after the flag was already cleared,
                    // so the counters are not reset twice.
                    Log.d(TAG, "冷却期已被提前重置，跳过");
                    return;
                }
                // 退出冷却期
                isInCooldown = false;
                // Cooldown exit always opens a fresh window with zero scans and zero budget used.
                scanCountInWindow = 0; // 重置计数
                totalScanTimeInWindow = 0; // 重置累计扫描时间
                windowStartTime = System.currentTimeMillis();
                Log.d(TAG, "扫描冷却期结束，恢复扫描");
                
                // 检查Fragment状态，确保安全重启
                if (!isDetached() && isVisible() && rxBleClient.isScanRuntimePermissionGranted()&& !permissionDenied) {
                    // Goes back through startScanDevice rather than startScanCycle, so hardware,
                    // permission, Bluetooth state and a non-empty list are checked again.
                    startScanDevice();
                }
            }, SCAN_COOLDOWN_PERIOD);
        }
    }

    
    /**
     * 使用RxAndroidBLE库进行设备扫描
     */
    private void scanBleDevices() {
        // Each scan first clears the adapter's scan results and then scans only for advertisements
        // carrying Constant.BLE_SERVICE_UUID_FILTER, using low-latency mode with every match
        // reported. doFinally nulls scanDisposable on completion, error or dispose.
        Log.d(TAG, getString(R.string.starting_bluetooth_scan));
        
        // 清空之前的扫描结果
        resultsAdapter.clearScanResultList();
        
        // 开始BLE扫描
        scanDisposable = rxBleClient.scanBleDevices(
                new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY) // 使用快速扫描模式获取实时数据
                        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES) // 回调所有匹配的结果
                        .build(),
                new ScanFilter.Builder()
                        .setServiceUuid(ParcelUuid.fromString(Constant.BLE_SERVICE_UUID_FILTER.toString()))
                        .build()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(this::dispose)
            .subscribe(this::onScanResult, this::onScanFailure);
    }
    
    /**
     * 处理扫描结果回调
     */
    private void onScanResult(ScanResult scanResult) {
        // 更新设备最后出现时间
        String deviceMac = scanResult.getBleDevice().getMacAddress();
        // This is the timestamp checkDeviceStatus compares against DEVICE_STATUS_TIMEOUT. The
        // device is marked connectable at once, so it becomes tappable on its first result.
        deviceLastSeenTime.put(deviceMac, System.currentTimeMillis());
        
        // 更新设备状态
        resultsAdapter.updateDeviceConnectable(deviceMac, true);
        
        // 添加扫描结果到适配器
        resultsAdapter.addScanResult(scanResult);
    }

    
    /**
     * 权限请求结果处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // A grant clears permissionDenied and tries to start again. A denial sets it, which blocks
        // every automatic restart path until a later grant.
        if (ScanPermission.isScanPermissionGranted(requestCode, permissions, grantResults, rxBleClient)) {
            permissionDenied = false;
            startScanDevice();
        } else {
            permissionDenied = true;
            // Stopping here also cancels any pending pause or cooldown runnable, because
            // stopAutomaticScanning clears scanHandler's queue.
            stopAutomaticScanning();
        }

    }
    
    /**
     * 跳转到添加设备界面
     */
    private void goAddDevice() {
        Intent intent = new Intent(mInstance, ScanAddDeviceActivity.class);
        // The chosen device comes back through onActivityResult with REQUEST_CODE_ADD_DEVICE.
        startActivityForResult(intent, REQUEST_CODE_ADD_DEVICE);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == REQUEST_CODE_ADD_DEVICE && resultCode == Activity.RESULT_OK) {
            // A result with RESULT_OK is expected to carry the device under the "device" extra.
            BlueToothModel device = (BlueToothModel) data.getSerializableExtra("device");
            
            // 保存到数据库，成功后添加设备到列表
            
            try {
                // The adapter is updated only after the save succeeds; if save throws, the new
                // device is not shown.
                deviceDao.save(device);
                resultsAdapter.addDevice(device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * 配置结果列表
     */
    private void configureResultList() {
        // 配置RecyclerView
        binding.rcvDevice.setHasFixedSize(true);
        // Removing the item animator means the frequent connectable updates do not animate items.
        binding.rcvDevice.setItemAnimator(null);
        // Two columns with 15 dp spacing converted to pixels; false means no spacing on the outer
        // edges.
        binding.rcvDevice.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(mInstance, 15), false));
        
        // 创建适配器
        resultsAdapter = new DeviceHistoryAdapter();

        // 设置适配器
        binding.rcvDevice.setAdapter(resultsAdapter);
        
        // 设置点击事件
        resultsAdapter.setOnAdapterItemClickListener(v -> {
            // The position is resolved from the clicked view at click time, so it reflects the
            // current adapter order.
            int childAdapterPosition = binding.rcvDevice.getChildAdapterPosition(v);
            onAdapterItemClick(resultsAdapter.getItemAtPosition(childAdapterPosition));
        });
        
        // 设置长按事件
        resultsAdapter.setOnAdapterItemLongClickListener(v -> 
            onAdapterItemLongClick(binding.rcvDevice.getChildAdapterPosition(v)));

    }
    
    /**
     * 检查是否正在扫描
     */
    private boolean isScanning() {
        // Depends on doFinally and stopAutomaticScanning setting the field to null; a non-null
        // value means a scan subscription is still live.
        return scanDisposable != null;
    }
    

    
    /**
     * 处理项目点击事件
     */
    private void onAdapterItemClick(BlueToothModel device) {
        // Connection is attempted only when Bluetooth is on, the device is currently seen by the
        // scan, and connect permission is granted.
        if (!isBluetoothEnabled()) {
        // 提示用户开启蓝牙
            showBluetoothOffDialog();
            return;
        }
        // 检查设备是否可连接
        if (device.connectable == 0) {
            // connectable is 0 until a scan result arrives and again after a 10 s timeout or a
            // disconnect notice.
            ToastUtil.showShortToast(mInstance, R.string.search_device_failed_try_later);
            return;
        }
        
        // 检查连接权限
        if (!rxBleClient.isConnectRuntimePermissionGranted()) {
            // The request goes through the activity, so its result does not come back to this
            // fragment's onRequestPermissionsResult; the user has to tap again after granting.
            ConnectPermission.requestConnectionPermission(getActivity(), rxBleClient);
            return;
        }
        
        // 设置当前连接的设备
        connectedDevice = device;
        
        // 连接设备
        connectToDevice();
        
    }
    
    /**
     * 处理项目长按事件
     */
    private void onAdapterItemLongClick(int position) {
        // The position is captured when the dialog opens and reused in onConfirmClick for removal.
        final BlueToothModel result = resultsAdapter.getItemAtPosition(position);
        
        // 配置删除对话框
        deleteDialog.setIcon(R.mipmap.ic_tip_delete_device);
        deleteDialog.setTitle(getString(R.string.confirm_remove_device));
        deleteDialog.setMessage(getString(R.string.remove_device_can_re_add));
        deleteDialog.setCancelText(getString(R.string.think_again));
        deleteDialog.setConfirmText(getString(R.string.confirm_remove));

        deleteDialog.setConfirmBackgroundRes(R.drawable.shape_round_red);
        deleteDialog.setConfirmTextColor(getResources().getColor(R.color.white));
        
        // 设置点击事件
        deleteDialog.setOnDialogClickListener(new CustomMaterialDialog.OnDialogClickListener() {
            @Override
            public void onConfirmClick() {
                try {
                    // The adapter item is removed only if the database delete succeeds.
                    deviceDao.delete(result);
                    resultsAdapter.removeDevice(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onCancelClick() {
                deleteDialog.dismiss();
            }
        });

        // 显示对话框
        deleteDialog.setGravity(Gravity.BOTTOM);
        deleteDialog.show();

    }
    

    
    /**
     * 处理扫描失败事件
     */
    private void onScanFailure(Throwable throwable) {
        // Bluetooth-off failures are ignored here with no retry posted; the 10 s timeout started
        // in startScanCycle still schedules the next cycle.
        if (throwable instanceof BleScanException) {
            BleScanException scanException = (BleScanException) throwable;
            
            // 忽略蓝牙未开启的情况
            if (scanException.getReason() != BleScanException.BLUETOOTH_DISABLED) {
                // ScanExceptionHandler reports the failure before this method decides to cool down
                // or retry.
                ScanExceptionHandler.handleException(getActivity(), scanException);
                
                // 扫描注册失败时进入冷却期
                if (scanException.getReason() == BleScanException.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                    // A registration failure ends this cycle and starts the 30 s cooldown instead
                    // of retrying after the pause.
                    Log.d(TAG, getString(R.string.scan_failed_due_to_registration));
                    enterCooldownPeriod();
                    return;
                }
                
                // 其他错误都尝试继续循环（如果Fragment仍然活跃）
                if (!isDetached() && isVisible() && rxBleClient.isScanRuntimePermissionGranted() && !permissionDenied) {
                    // The retry is posted on scanHandler, so stopAutomaticScanning can cancel it.
                    // The retry still goes through startScanCycle's window limits.
                    if (scanHandler != null) {
                        scanHandler.postDelayed(() -> {
                            startScanCycle();
                        }, SCAN_PAUSE_DURATION);
                    }
                }
            }
        } else {
            // Non-BLE errors are logged and retried after the same 3 s pause when the fragment is
            // active and permission holds.
            Log.w("ScanActivity", "Scan failed", throwable);
            // 尝试继续循环（如果Fragment仍然活跃）
            if (!isDetached() && isVisible() && rxBleClient.isScanRuntimePermissionGranted() && !permissionDenied) {
                if (scanHandler != null) {
                    scanHandler.postDelayed(() -> {
                        startScanCycle();
                    }, SCAN_PAUSE_DURATION);
                }
            }
        }
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册EventBus
        Log.d(TAG, "DeviceListFragment 注册 EventBus");
        // Registration covers the whole fragment lifetime, from onCreate to onDestroy, and
        // outlives individual views; onDeviceNameChanged checks the adapter for null.
        EventBus.getDefault().register(this);
        
        // 恢复保存的扫描状态
        if (savedInstanceState != null) {
            // 完全恢复之前的状态
            windowStartTime = savedInstanceState.getLong("windowStartTime", System.currentTimeMillis());
            // onCreate runs before onCreateView, so the restored counters apply to the first
            // startScanCycle call.
            scanCountInWindow = savedInstanceState.getInt("scanCountInWindow", 0);
            totalScanTimeInWindow = savedInstanceState.getLong("totalScanTimeInWindow", 0);
            isInCooldown = savedInstanceState.getBoolean("isInCooldown", false);
            
            // 检查冷却期是否已过期
            long cooldownEndTime = savedInstanceState.getLong("cooldownEndTime", 0);
            // If no end time was saved, it defaults to 0, so a restored cooldown counts as expired
            // and the counters are cleared.
            if (isInCooldown && System.currentTimeMillis() >= cooldownEndTime) {
                // 冷却期已过，重置状态
                isInCooldown = false;
                scanCountInWindow = 0;
                totalScanTimeInWindow = 0;
                windowStartTime = System.currentTimeMillis();
                Log.d(TAG, "冷却期已过期，重置扫描状态");
            }
        }
    }

    /**
     * 保存扫描窗口与冷却期状态
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only window and cooldown state is saved. Last-seen times and the running flag start
        // fresh after recreation.
        outState.putLong("windowStartTime", windowStartTime);
        outState.putInt("scanCountInWindow", scanCountInWindow);
        outState.putLong("totalScanTimeInWindow", totalScanTimeInWindow);
        outState.putBoolean("isInCooldown", isInCooldown);
        
        // 保存冷却期结束时间
        if (isInCooldown) {
            // The saved end is a full 30 s from the moment of saving; a restore after that time
            // clears the cooldown in onCreate.
            long cooldownEndTime = System.currentTimeMillis() + SCAN_COOLDOWN_PERIOD;
            outState.putLong("cooldownEndTime", cooldownEndTime);
        }
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销EventBus
        Log.d(TAG, "DeviceListFragment 注销 EventBus");
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }



    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume - 恢复扫描");
        // Each return to the foreground may show the Bluetooth-off dialog once more.
        bluetoothOffDialogShown = false;
        // 恢复的或暂停时中断的冷却期需要重新安排退出
        if (isInCooldown) {
            // onPause removed the pending cooldown exit from scanHandler, so a new one is posted
            // here with a full 30 s delay.
            enterCooldownPeriod();
        }
        // In cooldown this reaches startScanCycle and returns there, so no scan starts until the
        // exit runnable runs.
        startAutomaticScanning();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause - 暂停扫描");
        // Pausing stops the scan and both timers and drops all queued runnables, so nothing scans
        // in the background.
        stopAutomaticScanning();
    }
    
    /**
     * 监听设备名称修改事件
     * @param event 设备名称修改事件
     */
    @Subscribe
    public void onDeviceNameChanged(DeviceNameChangedEvent event) {
        Log.d(TAG, "DeviceListFragment收到EventBus事件: deviceMac=" + event.getDeviceMac() + ", deviceName=" + event.getDeviceName());
        // Events can arrive before onCreateView has created the adapter, because registration
        // happens in onCreate.
        if (resultsAdapter != null) {
            Log.d(TAG, "DeviceListFragment更新设备名称");
            resultsAdapter.updateDeviceName(event.getDeviceMac(), event.getDeviceName());
        }
    }

    
    /**
     * 启动自动扫描
     */
    private void startAutomaticScanning() {
        // Checks permission and the running flag up front so a resume during an active cycle does
        // not start a second one.
        if (!permissionDenied && rxBleClient.isScanRuntimePermissionGranted() && !isScanCycleRunning) {
            startScanDevice();
        }
    }
    
    /**
     * 暂停自动扫描 - 不取消正在进行的扫描周期，只阻止新的扫描周期启动
     */
    private void pauseAutomaticScanning() {
        // 不停止正在进行的扫描周期
        
        // 只阻止新的扫描周期启动
        isScanCycleRunning = false;
        
        // 清理待处理的回调（但不影响正在进行的扫描）
        if (scanHandler != null) {
            // Removing every queued runnable also drops a pending next-cycle start or cooldown
            // exit, while the scan subscription and both Rx timers keep running, unlike
            // stopAutomaticScanning.
            scanHandler.removeCallbacksAndMessages(null);
        }
        
        Log.d(TAG, "扫描已暂停，当前扫描周期将继续运行直到自然结束");
    }
    
    /**
     * 停止自动扫描
     */
    private void stopAutomaticScanning() {
        // Cleared first so a later startScanDevice is allowed through.
        isScanCycleRunning = false;

        // 取消扫描超时定时器
        if (scanTimeoutDisposable != null && !scanTimeoutDisposable.isDisposed()) {
            scanTimeoutDisposable.dispose();
            // Nulled after disposing so the next startScanCycle creates a fresh timer.
            scanTimeoutDisposable = null;
        }

        // 取消状态检查定时器
        if (statusCheckDisposable != null && !statusCheckDisposable.isDisposed()) {
            statusCheckDisposable.dispose();
        }
        
        // 停止扫描操作
        if (isScanning()) {
            scanDisposable.dispose();
            // Disposing also runs doFinally, which nulls the field too.
            scanDisposable = null;
        }
        
        // 清理待处理的回调
        if (scanHandler != null) {
            // Cancels the pause, wait, retry and cooldown-exit runnables posted on the main-looper
            // handler.
            scanHandler.removeCallbacksAndMessages(null);
        }
    }
    

    
    /**
     * 连接到设备
     */
    private void connectToDevice() {
        // 显示连接对话框
        showConnectDialog();
        
        // 连接设备
        bluetoothManager.connectToDevice(mInstance, connectedDevice.mac, connectedDevice.getName(), this);
    }
    
    // ConnectionCallback实现
    @Override
    public void onConnectionSuccess(String deviceMac, RxBleConnection connection) {
        // 确保当前连接的设备是我们正在连接的设备
        if (connectedDevice != null && deviceMac.equals(connectedDevice.mac)) {
            // Callbacks for any other address are ignored, so only the device last tapped can move
            // on to service discovery or open the detail page.
            Log.d(TAG, getString(R.string.bluetooth_connection_success) + ": " + deviceMac);
            // 开始服务发现
            bluetoothManager.discoverServices(connectedDevice.mac, this);
        }
    }
    
    @Override
    public void onConnectionError(String deviceMac, Throwable throwable) {
        // 确保当前连接的设备是我们正在连接的设备
        if (connectedDevice != null && deviceMac.equals(connectedDevice.mac)) {
            // 关闭连接对话框
            if (connectDialog.isShowing()) {
                connectDialog.dismiss();
            }
            
            ToastUtil.showShortToast(mInstance, R.string.bluetooth_connection_failed);
            // The dialog is dismissed and a toast shown, but connectedDevice keeps its value until
            // the next tap.
            Log.e(TAG, getString(R.string.bluetooth_connection_failed) + ": " + deviceMac, throwable);
        }
    }

    
    // ServicesDiscoveredCallback实现
    @Override
    public void onServicesDiscoveredSuccess(String deviceMac, RxBleDeviceServices services) {
        // 确保当前连接的设备是我们正在连接的设备
        if (connectedDevice != null && deviceMac.equals(connectedDevice.mac)) {
            // 关闭连接对话框
            if (connectDialog.isShowing()) {
                // The dialog closes before the detail screen opens.
                connectDialog.dismiss();
            }
            
            Log.d(TAG, getString(R.string.discover_services_success) + ": " + deviceMac);
            
            // 跳转到详情页面
            Intent intent = new Intent(getActivity(), DeviceDetailActivity.class);
            // Passes the same model the user tapped; only the address was checked against the
            // callback.
            intent.putExtra("extra_device", connectedDevice);
            startActivity(intent);
        }
    }

    
    @Override
    public void onServicesDiscoveredError(String deviceMac, Throwable throwable) {
        // 确保当前连接的设备是我们正在连接的设备
        if (connectedDevice != null && deviceMac.equals(connectedDevice.mac)) {
            // 关闭连接对话框
            if (connectDialog.isShowing()) {
                connectDialog.dismiss();
            }

            // Only logged; unlike a connection error, no toast is shown.
            Log.e(TAG, getString(R.string.discover_services_failed) + ": " + deviceMac, throwable);
        }
    }

    private void dispose() {
        // Used as the doFinally action of the scan, so isScanning turns false whenever the scan
        // stream ends or is disposed.
        scanDisposable = null;
    }
    

    /**
     * 显示连接设备对话框
     */
    private void showConnectDialog() {
        // 检查对话框是否已经在显示
        if (connectDialog.isShowing()) {
            // An early return keeps repeated taps from reconfiguring or re-showing the dialog
            // while a connection is in progress.
            return;
        }
        
        connectDialog.setIcon(R.mipmap.ic_tip_connecting);
        connectDialog.setTitle(getString(R.string.connecting_please_wait));
        connectDialog.setShowMessage(false);
        connectDialog.setShowCancelButton(false);
        connectDialog.setShowConfirmButton(false);
        connectDialog.setGravity(Gravity.CENTER);
        connectDialog.show();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // 停止扫描并清理相关资源
        stopAutomaticScanning();
        // onCreateView adds the listener again for the next view.
        bluetoothManager.removeConnectionStateListener(this);
        
        // Cleared after stopping scans so that no scan callback can reach the old view through
        // binding.
        binding = null;
    }

    @Override
    public void onDeviceDisconnected(String deviceMac) {
        Log.d(TAG, "监听到设备断开连接");
        // Disconnected devices are shown as not connectable until the next scan result for that
        // address sets them connectable again.
        resultsAdapter.updateDeviceConnectable(deviceMac, false);
    }

    @Override
    public void onDeviceConnected(String deviceMac) {
    }
}
