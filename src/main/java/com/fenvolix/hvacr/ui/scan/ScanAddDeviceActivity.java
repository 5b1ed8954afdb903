/*
 * Scans for nearby Bluetooth LE devices that advertise a fixed service UUID and shows them in a
 * two-column grid. Picking a device either returns it to the caller as a BlueToothModel result or
 * opens the firmware update screen when a newer version is known. Every scan request, whether from
 * creation, resume, the rescan button, a permission grant or the end of a cooldown, passes through
 * startScanDevice. That method applies a limit of five started scans per 30-second window, then a
 * runtime-permission check and a Bluetooth-on check, before scanBleDevices subscribes through
 * RxAndroidBle. A scan ends on a 20-second timer, on error, on pause or when toggled off, and
 * doFinally sends each of these ends through dispose to reset the UI. The throttle state is kept
 * across recreation in the saved instance state, and firmware versions fetched for each device
 * type are stored back in the adapter for the click handler to read.
 */
package com.fenvolix.hvacr.ui.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.priteren.core.network.okhttp.BaseCallback;
import com.priteren.core.util.DensityUtil;
import com.priteren.core.util.ToastUtil;
import com.priteren.core.widget.decoration.GridSpacingItemDecoration;
import com.polidea.rxandroidble3.RxBleClient;
import com.polidea.rxandroidble3.exceptions.BleScanException;
import com.polidea.rxandroidble3.scan.ScanFilter;
import com.polidea.rxandroidble3.scan.ScanResult;
import com.polidea.rxandroidble3.scan.ScanSettings;
import com.fenvolix.hvacr.MyApplication;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.app.APIAction;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.constant.Constant;
import com.fenvolix.hvacr.databinding.ActivityScanDeviceBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarBlackBinding;
import com.fenvolix.hvacr.db.dao.BaseDao;
import com.fenvolix.hvacr.db.dao.BaseDaoImpl;
import com.fenvolix.hvacr.model.BaseResponse;
import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.model.OTAUpdateResponse;
import com.fenvolix.hvacr.ui.device.DeviceOTAActivity;
import com.fenvolix.hvacr.utils.ConnectPermission;
import com.fenvolix.hvacr.utils.JsonUtils;
import com.fenvolix.hvacr.utils.ScanExceptionHandler;
import com.fenvolix.hvacr.utils.ScanPermission;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

public class ScanAddDeviceActivity extends BaseActivity {

    private RxBleClient rxBleClient;
    /**
     * Read once in initDataAndViews so the adapter receives the stored devices as its filter list.
     */
    private BaseDao<BlueToothModel, Integer> deviceDao;
    /**
     * Non-null and not yet disposed only while a scan runs; isScanning relies on this, and
     * dispose() sets it back to null whenever the scan stream ends.
     */
    private Disposable scanDisposable;

    private ScanResultsAdapter resultsAdapter;
    private ActivityScanDeviceBinding binding;
    private LayoutTopBarBlackBinding topBarBinding;

    // Throttle configuration - 30 second window with max 5 scans
    private static final int MAX_SCANS_PER_WINDOW = 5;
    private static final long SCAN_WINDOW_MS = 30000; // 30 seconds
    private static final long SCAN_COOLDOWN_PERIOD = 30000; // 30 seconds
    /**
     * Length of the timer in scanBleDevices after which a running scan is disposed.
     */
    private static final long SCAN_TIMEOUT = 20000; // 20 seconds

    // Time-based throttle state
    private long windowStartTime = 0;
    /**
     * Counts only scans that actually started, since scanBleDevices increments it; attempts
     * stopped by cooldown, permission or Bluetooth checks use none of the budget.
     */
    private int scanCountInWindow = 0;
    private boolean isInCooldown = false;
    /**
     * Absolute wall-clock end of the running cooldown; it only matters while isInCooldown is true,
     * which is why onSaveInstanceState stores it only then.
     */
    private long cooldownEndTime = 0;
    /**
     * Main-looper handler that carries the delayed cooldown exit; stopScanning removes all its
     * callbacks, so a cooldown still running must be rescheduled by onResume.
     */
    private Handler scanHandler;
    private Disposable scanTimeoutDisposable;
    private boolean isBluetoothDialogShowing = false;
    /**
     * Set when the permission request is refused; it stops onResume from auto-scanning and stops
     * startScanDevice from asking again, and only a later grant or the rescan button clears it.
     */
    private boolean isPermissionDenied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityScanDeviceBinding.inflate(getLayoutInflater());
        topBarBinding = LayoutTopBarBlackBinding.bind(binding.getRoot());
        setContentView(binding.getRoot());

        if (savedInstanceState != null) {
            windowStartTime = savedInstanceState.getLong("windowStartTime", 0);
            scanCountInWindow = savedInstanceState.getInt("scanCountInWindow", 0);
            isInCooldown = savedInstanceState.getBoolean("isInCooldown", false);

            cooldownEndTime = savedInstanceState.getLong("cooldownEndTime", 0);
            // A saved cooldown that ended while the activity was gone resets the whole throttle
            // here; one still running is left set, and onResume schedules its exit for the
            // remaining time.
            if (isInCooldown && System.currentTimeMillis() >= cooldownEndTime) {
                isInCooldown = false;
                scanCountInWindow = 0;
                windowStartTime = 0;
                Log.d(TAG, "冷却期已过期，重置扫描状态");
            }
        }

        initDataAndViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("windowStartTime", windowStartTime);
        outState.putInt("scanCountInWindow", scanCountInWindow);
        outState.putBoolean("isInCooldown", isInCooldown);
        if (isInCooldown) {
            // The saved end time is the end time of the running cooldown.
            outState.putLong("cooldownEndTime", cooldownEndTime);
        }
    }

    @Override
    protected void initDataAndViews() {
        rxBleClient = MyApplication.getRxBleClient(mInstance);
        deviceDao = new BaseDaoImpl<>(mInstance, BlueToothModel.class);
        scanHandler = new Handler(Looper.getMainLooper());
        topBarBinding.ivBack.setOnClickListener(v -> finish());
        topBarBinding.tvTitle.setText(R.string.add_device);
        configureResultList();
        // A failing query is only printed, so the adapter then gets no filter list from here.
        try {
            resultsAdapter.setFilterDeviceList(deviceDao.queryAll());
        } catch (Exception e) {
            e.printStackTrace();
        }

        binding.btnRescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Results are cleared before the check; scanBleDevices disables this button while
                // a scan runs, so a click normally finds no scan running.
                resultsAdapter.clearScanResults();
                if (!isScanning()) {
                    // 用户手动点击重新扫描，重置权限拒绝标志
                    isPermissionDenied = false;
                    startScanDevice();
                }
            }
        });
        // When this call starts a scan, onResume runs right after, finds it running and does not
        // start a second one.
        startScanDevice();
    }


    /**
     * Works as a toggle: a running scan is disposed and nothing else happens. Otherwise the checks
     * run in this order: cooldown, window renewal, count limit, permission, Bluetooth. Each failed
     * check returns without scanning.
     */
    public void startScanDevice() {
        if (isScanning()) {
            scanDisposable.dispose();
        } else {
            // Check if in cooldown period
            if (isInCooldown) {
                Log.d(TAG, "扫描冷却期内，跳过本次扫描");
                ToastUtil.showShortToast(mInstance, R.string.toast_scan_throttle);
                return;
            }

            // Time-based window management: check if we should start a new 30s window
            long currentTime = System.currentTimeMillis();
            // Example: a window opens at t=0 and five scans start by t=20s, so a call at t=25s
            // hits the limit below; a call at t=31s opens a new window with the count at 0. The
            // last condition also opens a new window when the clock has moved backwards.
            if (windowStartTime == 0 || currentTime - windowStartTime > SCAN_WINDOW_MS
                    || currentTime < windowStartTime) {
                // Start a new window
                windowStartTime = currentTime;
                scanCountInWindow = 0;
                Log.d(TAG, "新的30秒扫描窗口开始");
            }

            // Check if we've reached the limit within this window
            if (scanCountInWindow >= MAX_SCANS_PER_WINDOW) {
                Log.w(TAG, "30秒内扫描次数已达上限(" + MAX_SCANS_PER_WINDOW + "次)，进入冷却期");
                enterCooldownPeriod();
                return;
            }

            // Check permissions
            if (!rxBleClient.isScanRuntimePermissionGranted()) {
                // Don't auto-request if user has already denied
                if (isPermissionDenied) {
                    Log.d(TAG, "用户已拒绝权限，显示提示");
                    ToastUtil.showShortToast(mInstance, R.string.permission_denied_hint);
                    return;
                }
                Log.d(TAG, "请求扫描权限");
                // The request returns at once; scanning continues from onRequestPermissionsResult
                // once the user answers.
                ScanPermission.requestScanPermission(this, rxBleClient);
                return;
            }

            // Check Bluetooth state before scanning
            if (!isBluetoothEnabled()) {
                showBluetoothOffDialog();
                return;
            }

            scanBleDevices();
        }
    }

    /**
     * Enter cooldown period after reaching scan limit
     */
    private void enterCooldownPeriod() {
        if (!isInCooldown) {
            cooldownEndTime = System.currentTimeMillis() + SCAN_COOLDOWN_PERIOD;
        }
        isInCooldown = true;
        Log.d(TAG, "进入扫描冷却期，30秒后恢复");

        // Schedule to exit cooldown period
        if (scanHandler != null) {
            scanHandler.postDelayed(() -> {
                // Check if still in cooldown
                if (!isInCooldown) {
                    Log.d(TAG, "冷却期已被提前重置，跳过");
                    return;
                }

                // Reset throttle state after cooldown period
                isInCooldown = false;
                scanCountInWindow = 0;
                windowStartTime = 0;
                Log.d(TAG, "扫描冷却期结束，恢复扫描");

                // Only restart if lifecycle state is valid
                if (!isFinishing() && !isDestroyed()) {
                    resultsAdapter.clearScanResults();
                    startScanDevice();
                }
            }, Math.max(0, cooldownEndTime - System.currentTimeMillis()));
        }
    }

    /**
     * Check if Bluetooth is enabled
     *
     * @return true if Bluetooth is enabled, false otherwise
     */
    private boolean isBluetoothEnabled() {
        // A null adapter means the device has no Bluetooth, and it is treated the same as
        // Bluetooth being off.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Show dialog prompting user to turn on Bluetooth
     */
    private void showBluetoothOffDialog() {
        // Prevent showing multiple dialogs
        if (isBluetoothDialogShowing) {
            Log.d(TAG, "蓝牙关闭对话框已在显示，跳过");
            return;
        }

        // Set before show(); each button and the dismiss listener reset it, and the listener also
        // covers a back press or an outside tap.
        isBluetoothDialogShowing = true;
        new androidx.appcompat.app.AlertDialog.Builder(ScanAddDeviceActivity.this)
                .setTitle(R.string.bluetooth_off)
                .setMessage(R.string.please_turn_on_bluetooth)
                .setPositiveButton(R.string.label_ok, (d, which) -> {
                    // Open Bluetooth settings
                    d.dismiss();
                    isBluetoothDialogShowing = false;
                    // After returning from the settings screen, onResume tries to scan again.
                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                })
                .setNegativeButton(R.string.label_cancel, (d, which) -> {
                    d.dismiss();
                    isBluetoothDialogShowing = false;
                })
                .setOnDismissListener(d -> isBluetoothDialogShowing = false)
                .show();
    }

    private void scanBleDevices() {
        Log.d(TAG, "startScanDevice");
        // Increment scan count in current window
        scanCountInWindow++;
        Log.d(TAG, "扫描次数: " + scanCountInWindow + "/" + MAX_SCANS_PER_WINDOW + " (30秒窗口内)");

        Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_loading);
        binding.ivScan.startAnimation(rotateAnim);

        // Schedule scan timeout auto-stop
        if (scanTimeoutDisposable != null) {
            // The previous timer is disposed so it cannot cut the new scan short.
            scanTimeoutDisposable.dispose();
        }
        scanTimeoutDisposable = Observable.timer(SCAN_TIMEOUT, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    Log.d(TAG, "扫描超时，自动停止");
                    // Disposing the scan triggers its doFinally, which resets the animation and
                    // the button through dispose().
                    if (isScanning()) {
                        scanDisposable.dispose();
                    }
                });

        //disable "rescan" button
        binding.btnRescan.setEnabled(false);
        binding.btnRescan.setBackgroundResource(R.drawable.shape_round_white);

        // Only advertisements carrying Constant.BLE_SERVICE_UUID_FILTER are reported. Results are
        // moved to the main thread because the adapter updates the list. doFinally calls dispose()
        // on completion, on error and on disposal, whether from the timer, the toggle or
        // stopScanning.
        scanDisposable = rxBleClient.scanBleDevices(
                        new ScanSettings.Builder()
                                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)  // 使用低延迟模式快速发现设备
                                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                                .build(),
                        new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(Constant.BLE_SERVICE_UUID_FILTER.toString())).build()
                )
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::dispose)
                .subscribe(resultsAdapter::addScanResult,
                        this::onScanFailure
                );
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "权限请求结果返回");

        if (ScanPermission.isScanPermissionGranted(requestCode, permissions, grantResults, rxBleClient)) {
            // 权限已授予，重置标志并开始扫描
            isPermissionDenied = false;
            startScanDevice();
        } else {
            // 权限被拒绝，设置标志，不再自动扫描
            isPermissionDenied = true;
            Log.d(TAG, "用户拒绝权限，停止自动扫描");
        }
    }


    private void configureResultList() {
        binding.rcvDevice.setHasFixedSize(true);
        binding.rcvDevice.setItemAnimator(null);

        // Adds 15dp spacing in a two-column grid layout.
        binding.rcvDevice.addItemDecoration(
                new GridSpacingItemDecoration(
                        2,
                        DensityUtil.dip2px(mInstance, 15),
                        false));

        resultsAdapter = new ScanResultsAdapter(mInstance);
        binding.rcvDevice.setAdapter(resultsAdapter);
        // The adapter reports only the clicked view, so its position is resolved through the
        // RecyclerView to fetch the ScanResult.
        resultsAdapter.setOnAdapterItemClickListener(view -> {
            final int childAdapterPosition = binding.rcvDevice.getChildAdapterPosition(view);
            onAdapterItemClick(resultsAdapter.getItemAtPosition(childAdapterPosition));
        });
        // The adapter asks for a version per device type; the answer comes back through
        // updateOtaData in checkFirmwareVersion.
        resultsAdapter.setOnVersionCheckListener(deviceType -> {
            checkFirmwareVersion(deviceType);
        });
    }

    private boolean isScanning() {
        return scanDisposable != null && !scanDisposable.isDisposed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume - 检查是否需要恢复扫描");

        // Schedule the exit of a running cooldown for its remaining time
        if (isInCooldown) {
            enterCooldownPeriod();
        }

        // 如果用户已拒绝权限，不自动扫描
        if (isPermissionDenied) {
            Log.d(TAG, "用户已拒绝权限，跳过自动扫描");
            return;
        }

        // Restart scanning when returning to page
        if (!isScanning() && rxBleClient.isScanRuntimePermissionGranted()) {
            Log.d(TAG, "扫描已停止，自动重新开始");
            resultsAdapter.clearScanResults();
            startScanDevice();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause - 停止扫描");
        // Stop scanning when page is no longer visible
        stopScanning();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScanning();
    }

    /**
     * Disposing the scan also runs doFinally, so dispose() resets the button. Removing the handler
     * callbacks drops a pending cooldown exit; isInCooldown stays true, so onResume schedules it
     * again.
     */
    private void stopScanning() {
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
            scanDisposable = null;
        }

        if (scanTimeoutDisposable != null && !scanTimeoutDisposable.isDisposed()) {
            scanTimeoutDisposable.dispose();
            scanTimeoutDisposable = null;
        }

        if (scanHandler != null) {
            scanHandler.removeCallbacksAndMessages(null);
        }

        if (binding != null && binding.ivScan != null) {
            binding.ivScan.clearAnimation();
        }
    }

    private void onAdapterItemClick(ScanResult scanResult) {
        // Reads the first manufacturer-data entry. Bytes 0-1 form the device type, high byte
        // first, and byte 4 is the current firmware version. Example: bytes 0x02, 0x04 give
        // 2*256+4 = 516 = 0x204.
        byte[] scannedBytes = scanResult.getScanRecord().getManufacturerSpecificData().valueAt(0);
        int scanType = scannedBytes[1] + (scannedBytes[0] * 256);

        // These two types take the firmware update path; any other type is returned to the caller
        // as the chosen device.
        if (scanType == 0x204 || scanType == 0x206) {
            // OTA devices
            Integer latestVersion = resultsAdapter.getLatestVersion(scanType);
            // A null latest version means the adapter has no result yet from checkFirmwareVersion
            // for this type.
            if (latestVersion == null) {
                // Still checking for updates
                ToastUtil.showShortToast(mInstance, R.string.ota_checking);
                return;
            }

            // Masking reads the byte as unsigned, so 0xC8 gives 200 rather than -56. It is
            // compared with the server version after convertVersionToDecimal, for example "1.5"
            // becoming 105.
            int currentVersion = scannedBytes[4] & 0xFF;
            if (latestVersion > currentVersion) {
                // Need OTA update - check permission
                if (!rxBleClient.isConnectRuntimePermissionGranted()) {
                    ConnectPermission.requestConnectionPermission(this, rxBleClient);
                    return;
                }
                Intent intent = new Intent(mInstance, DeviceOTAActivity.class);
                intent.putExtra("device_mac", scanResult.getBleDevice().getMacAddress());
                intent.putExtra("device_type", scanType);
                intent.putExtra("device_name", scanResult.getScanRecord().getDeviceName());
                // Pass OTA data along
                OTAUpdateResponse.DataDTO otaData = resultsAdapter.getOtaData(scanType);
                // The update data is attached only when the adapter already holds it for this
                // type.
                if (otaData != null) {
                    intent.putExtra("ota_data", otaData);
                }
                startActivity(intent);
            } else {
                // Already latest version
                ToastUtil.showShortToast(mInstance, R.string.current_is_last_version);
            }
        } else {
            // Non-OTA devices - return the device to the caller
            BlueToothModel customerBLE = new BlueToothModel();
            customerBLE.type = scanType;
            // The creation time is stored in seconds, not milliseconds.
            customerBLE.createTime = System.currentTimeMillis() / 1000;
            customerBLE.mac = scanResult.getBleDevice().getMacAddress();
            customerBLE.name = scanResult.getScanRecord().getDeviceName();
            customerBLE.connectable = 1;
            Intent intent = new Intent();
            intent.putExtra("device", customerBLE);
            // The caller receives RESULT_OK with the device under the "device" extra.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Routes scan errors: most BleScanException reasons go to ScanExceptionHandler, and other
     * throwables are only logged. doFinally still runs afterwards and resets the UI.
     */
    private void onScanFailure(Throwable throwable) {
        Log.w(TAG, "扫描失败", throwable);
        if (throwable instanceof BleScanException) {
            BleScanException bleException = (BleScanException) throwable;
            // Bluetooth disabled is not passed to the generic handler
            if (bleException.getReason() != BleScanException.BLUETOOTH_DISABLED) {
                ScanExceptionHandler.handleException(this, (BleScanException) throwable);
            }

            // Check if it's a throttle error
            if (bleException.getReason() == BleScanException.UNDOCUMENTED_SCAN_THROTTLE) {
                Log.d(TAG, "扫描失败：扫描太频繁，进入冷却期");
                ToastUtil.showShortToast(this, getString(R.string.toast_scan_throttle));
                enterCooldownPeriod();
            }
        } else {
            // Unexpected error
            Log.w(TAG, "Scan failed", throwable);
        }
    }

    /**
     * Looks up a name for the device type and skips the request when none exists. It asks the
     * server for the latest package and, on success, stores the parsed version and update data in
     * the adapter.
     */
    private void checkFirmwareVersion(int deviceType) {
        String deviceName = BlueToothModel.getDeviceInfo(deviceType);
        if (TextUtils.isEmpty(deviceName)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("deviceName", deviceName);

        APIAction.getUpdatePackageInfo(mOkHttpHelper, params, new BaseCallback<String>() {

            @Override
            public void onRequestBefore() {
                Log.i(TAG, "checkFirmwareVersion onRequestBefore");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                Log.i(TAG, "checkFirmwareVersion onFailure", e);
            }

            @Override
            public void onSuccess(Response response, String result) {
                Log.i(TAG, "checkFirmwareVersion result->" + result);

                // The response can arrive after the user has left the screen, so the adapter is
                // not updated then.
                if (isFinishing()) return;

                // The body is parsed twice: first as a generic response for its code, then as the
                // typed update response only when the code is 200; any other code is ignored.
                BaseResponse baseResponse = JsonUtils.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    OTAUpdateResponse updateResponse = JsonUtils.fromJson(result, OTAUpdateResponse.class);
                    if (updateResponse.getData() != null) {
                        String latestVersion = updateResponse.getData().getLatestVersion();
                        if (!TextUtils.isEmpty(latestVersion)) {
                            // For example, "V2.3" is stored as 203 for the comparison in
                            // onAdapterItemClick.
                            int version = convertVersionToDecimal(latestVersion);
                            // Update adapter with version and OTA data
                            resultsAdapter.updateOtaData(deviceType, version, updateResponse.getData());
                        }
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Log.i(TAG, "checkFirmwareVersion onError", e);
            }
        });
    }

    /**
     * Turns a version string into an int. Any V is removed first, then the rest is parsed: "0x12"
     * or "V0x12" gives 18 from hex; "1.5" gives 1*100+5 = 105; "7" gives 7. A null, empty or
     * unparsable string gives 0, and because byte 4 is read as unsigned, 0 is never greater than a
     * device's version.
     */
    private int convertVersionToDecimal(String version) {
        if (version == null || version.isEmpty()) {
            return 0;  // Return 0 for invalid version
        }

        try {
            // Remove "V" / "v"
            String cleanVersion = version.toUpperCase();
            // The test runs on the original string, but the replace runs on the uppercased copy,
            // so every V or v anywhere is removed.
            if (version.contains("V") || version.contains("v")) {
                cleanVersion = cleanVersion.replace("V", "");
            }

            // Support hexadecimal: 0x12 -> 18
            if (cleanVersion.startsWith("0X")) {
                return Integer.parseInt(cleanVersion.substring(2), 16);
            }

            // Support version format: 2.3 -> 203, 1.5 -> 105
            String[] parts = cleanVersion.split("\\.");
            // Only exactly two parts are combined; "1.2.3" falls through to parseInt, which
            // throws, so the method returns 0.
            if (parts.length == 2) {
                return Integer.parseInt(parts[0]) * 100 + Integer.parseInt(parts[1]);
            }

            // Support decimal: direct parse
            return Integer.parseInt(cleanVersion);

        } catch (NumberFormatException e) {
            Log.e(TAG, "版本号解析失败: " + version, e);
            return 0;  // Return 0 for invalid version
        }
    }

    /**
     * Runs from the scan's doFinally, not from Disposable. It clears scanDisposable so isScanning
     * turns false and restores the rescan button. The timeout timer is left alone; if it fires
     * later, it finds no scan running.
     */
    private void dispose() {
        Log.d(TAG, "Scan completed");
        // Stop loading animation
        binding.ivScan.clearAnimation();
        scanDisposable = null;
        binding.btnRescan.setEnabled(true);
        binding.btnRescan.setBackgroundResource(R.drawable.shape_round_yellow);
    }


}
