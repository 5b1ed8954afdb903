/*
 * Shows a live weight reading from one Bluetooth device, lets the user send a start command with a
 * target weight or a stop command, and offers a PDF report when the device reports that the run
 * has finished. Device notifications flow from BluetoothManager through an RxJava subscription
 * into updateUIData, which stores the work mode and current weight and redraws the button, digits
 * and gauge. The target and limit strings come back from the setting activity in onActivityResult
 * and are checked in grams before a start command is written; starting also appends a log entry to
 * shared preferences. The subscription is opened when the device is already connected or when it
 * connects later, and it is disposed on disconnect and in onDestroyView. Report generation runs on
 * a worker thread and reports back through a main-looper Handler.
 */
package com.fenvolix.hvacr.ui.device.rcs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.core.util.PreferenceUtils;
import com.priteren.core.util.ToastUtil;
import com.priteren.core.util.TransUtil;
import com.priteren.core.widget.CustomMaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseFragment;
import com.fenvolix.hvacr.databinding.FragmentRcsRecoveryBinding;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.model.ChargingRecoveryLog;
import com.fenvolix.hvacr.ui.device.DeviceDetailActivity;
import com.fenvolix.hvacr.utils.ComProtocolUtil;
import com.fenvolix.hvacr.utils.DateUtils;
import com.fenvolix.hvacr.utils.ExportPDFUtil;
import com.fenvolix.hvacr.utils.JsonUtils;
import com.fenvolix.hvacr.utils.WeightUnitUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Receives connection events for every device, but each callback acts only on the MAC taken from
 * the fragment arguments.
 */
public class RCSRecoveryFragment extends BaseFragment implements BluetoothManager.ConnectionStateListener {

    private FragmentRcsRecoveryBinding binding;
    private BlueToothModel blueToothModel;
    private BluetoothManager bluetoothManager;
    private String currentDeviceMac;
    /**
     * Device type converted to bytes once in initDataAndViews and passed to every command built by
     * ComProtocolUtil.
     */
    private byte[] deviceTypeByte;

    /**
     * The target and limit are kept as strings in the display unit held by weightUnit, not in
     * grams. They are converted with parseToGrams whenever they are compared or sent, and onResume
     * rewrites them when the unit preference changes.
     */
    private String weightUnit = "kg-g",recoverySetWeightStr, recoveryWeightMax;
    private int exceedingRangeFlag = 0;
    /**
     * Last mode byte reported by the device. 65 is handled as running, which shows the stop
     * button, and 66 as finished, which opens the completion dialog; any other value shows the
     * idle start button.
     */
    private int workMode = 0;
    /**
     * Latest signed weight in grams from a function-code-3 notification. The tank capacity check
     * in the start handler reads it, so it stays zero until the first notification arrives.
     */
    private long currentWeightGrams = 0;

    private Vibrator vibrator;
    /**
     * Log for a run started from this screen. addLog creates it, mode 66 stamps its end time, the
     * export thread reads it, and the Handler clears it after every export result.
     */
    private ChargingRecoveryLog chargingRecoveryLog;
    private File exportFile;
    private ProgressDialog waitDialog;
    private CustomMaterialDialog finishDialog;
    private Disposable dataDisposable;

    /**
     * The device must be supplied here, because initDataAndViews reads it back from the same
     * "device" key without a null check.
     */
    public static RCSRecoveryFragment newInstance(BlueToothModel device) {
        RCSRecoveryFragment fragment = new RCSRecoveryFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentRcsRecoveryBinding.inflate(inflater, container, false);
        View rootView = binding.getRoot();
        // Views are wired before the root is returned, so binding has to be assigned first.
        initDataAndViews();
        return rootView;
    }

    @Override
    protected void initDataAndViews() {
        binding.gvRecovery.setShowMinValue(true);
        binding.gvRecovery.setShowMaxValue(false);
        binding.gvRecovery.setRemainText(getString(R.string.gauge_remain_recovery));
        binding.gvRecovery.setValueColor(getResources().getColor(R.color.green_text));
        // The unit is read from preferences when the view is created; onResume compares the
        // preference against this value to detect later changes.
        weightUnit = PreferenceUtils.getPrefString(mInstance, "preference_weight_unit", "kg-g");
        binding.gvRecovery.setUnit(weightUnit);

        // 初始化BluetoothManager和设备信息
        bluetoothManager = BluetoothManager.getInstance();
        Bundle bundle = getArguments();
        blueToothModel = (BlueToothModel) bundle.getSerializable("device");
        currentDeviceMac = blueToothModel.mac;
        deviceTypeByte = TransUtil.intToByteArray2New(blueToothModel.getType());

        // 如果设备已经连接，直接进入RxJava模式
        if (bluetoothManager.isConnectedToDevice(currentDeviceMac)) {
            subscribeToNotifications();
        }

        // 添加连接状态监听器
        bluetoothManager.addConnectionStateListener(this);

        // 设置点击Listener
        binding.tvSettingWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The setting screen receives the current target and unit. It returns a new target
                // and a limit through onActivityResult, which does not check the request code.
                Intent intent = new Intent(mInstance, RCSRecoverySettingActivity.class);
                intent.putExtra("setWeightStr", recoverySetWeightStr);
                intent.putExtra("weightUnit", weightUnit);
                intent.putExtra("chargingOrRecovery", "recovery");
                startActivityForResult(intent, 0);
            }
        });

        binding.tvStartRecovery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the device reports mode 65, the same button acts as a stop button, and its
                // label follows workMode through updateWorkModeUI.
                if (workMode == 65) {
                    // 停止回收
                    new MaterialDialog.Builder(mInstance)
                            .title(getString(R.string.stop_recovery))
                            .content(getString(R.string.confirm_stop_recovery))
                            .positiveText(R.string.label_ok)
                            .negativeText(R.string.label_cancel)
                            .onPositive((dialog, which) -> {
                                dialog.dismiss();
                                Log.i(TAG, "send data -> 停止回收");
                                // A stop is written as the same parameter 66 that starts a run,
                                // with a weight of four zero bytes.
                                byte[] weightData = new byte[4];
                                byte[] data = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 66, weightData);
                                writeData(data);
                            })
                            .onNegative((dialog, which) -> dialog.dismiss())
                            .show();
                } else {
                    // 开始回收
                    if (TextUtils.isEmpty(recoverySetWeightStr)) {
                        // 未设置回收值
                        ToastUtil.showShortToast(mInstance, getString(R.string.toast_set_recovery_weight_first));
                        return;
                    }
                    Log.i(TAG, "send data -> 开始回收");

                    // The target is validated in grams. The fixed range checks run first and the
                    // limit and tank checks run last; the first failure shows a toast and returns
                    // before anything is written.
                    int weight = WeightUnitUtil.parseToGrams(recoverySetWeightStr, weightUnit);
                    if (weight <= 0) {
                        // 未设置回收值
                        ToastUtil.showShortToast(mInstance, getString(R.string.toast_set_recovery_weight_first));
                        return;
                    }
                    if (weight < 20) {
                        // 回收值最小20g
                        ToastUtil.showShortToast(mInstance, String.format(getString(R.string.toast_recovery_min_tip),
                                WeightUnitUtil.getMinWeight(weightUnit)));
                        return;
                    }
                    if (weight > RCSDetailFragment.MAX_VALUE) {
                        // 最大回收值
                        ToastUtil.showShortToast(mInstance, String.format(getString(R.string.toast_recovery_max_tip),
                                WeightUnitUtil.getMaxWeight(RCSDetailFragment.MAX_VALUE, weightUnit)));
                        return;
                    }
                    // The limit and tank checks run only when the setting screen returned a limit.
                    // Without a limit, the target is sent after the fixed range checks alone.
                    if (!TextUtils.isEmpty(recoveryWeightMax)) {
                        int weightMax = WeightUnitUtil.parseToGrams(recoveryWeightMax, weightUnit);
                        if (weight > weightMax) {
                            // 回收值大于最大回收值
                            ToastUtil.showShortToast(mInstance, getString(R.string.toast_recovery_weight_exceeds_max));
                            return;
                        }

                        String fullWeight = PreferenceUtils.getPrefString(mInstance, "preference_tank_full_weight", "");
                        String safeWeight = PreferenceUtils.getPrefString(mInstance, "preference_tank_safe_weight", "");
                        if (!TextUtils.isEmpty(fullWeight) && !TextUtils.isEmpty(safeWeight)) {
                            // Tank weights stored in preferences are parsed with the current
                            // display unit.
                            int fullWeightGram = WeightUnitUtil.parseToGrams(fullWeight, weightUnit);
                            int safeWeightGram = WeightUnitUtil.parseToGrams(safeWeight, weightUnit);

                            // The free room in the tank must cover the target plus the safety
                            // margin. Example: full 20000 g, current 5000 g, safe 2000 g and
                            // target 14000 g give 15000 < 16000, so the start is refused; a 13000
                            // g target gives 15000 < 15000, which is false, so the start goes
                            // ahead.
                            if (fullWeightGram - currentWeightGrams < weight + safeWeightGram) {
                                // 回收罐重量不足
                                ToastUtil.showShortToast(mInstance, getString(R.string.toast_recovery_not_enough));
                                return;
                            }
                        }
                    }
                    // The gram value is encoded by TransUtil and sent as parameter 66, the same
                    // parameter the stop branch uses.
                    byte[] weightData = TransUtil.intToByteArray(weight);
                    byte[] data = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 66, weightData);
                    writeData(data);

                    // The log entry is recorded as soon as the command is handed to writeData,
                    // which reports the write result only to the log.
                    addLog();
                }
            }
        });

        // The Handler runs on the main looper, so results posted by the export thread can dismiss
        // the progress dialog and show toasts here.
        mHandler = new Handler(mInstance.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The log is dropped on every export result, success or failure, so a later save
                // attempt for the same run finds no log.
                chargingRecoveryLog = null;
                switch (msg.what) {
                    case EXPORT_PDF_OK:
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                        Toast.makeText(mInstance, R.string.export_success, Toast.LENGTH_SHORT).show();
                        break;

                    case EXPORT_FAIL:
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                        Toast.makeText(mInstance, R.string.export_failed, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        // 创建自定义对话框
        finishDialog = new CustomMaterialDialog(getActivity());
        finishDialog.setIcon(R.mipmap.ic_recovery_finish);
        finishDialog.setTitle(getString(R.string.recovery_complete));
        finishDialog.setMessage(getString(R.string.save_recovery_report));
        // 设置对话框点击监听器
        finishDialog.setOnDialogClickListener(new CustomMaterialDialog.OnDialogClickListener() {
            @Override
            public void onConfirmClick() {
                stopVibrate();
                finishDialog.dismiss();
                // With no log, updateWorkModeUI labels this button as close, and it only dismisses
                // the dialog.
                if (chargingRecoveryLog != null) {
                    File sdCardDir = mInstance.getExternalFilesDir(null);
                    if (sdCardDir != null) {
                        // Reports are grouped per device in a folder named after the MAC with its
                        // colons removed, under the app's external files directory.
                        String folderName = currentDeviceMac.replaceAll(":", "");
                        String folderPath = sdCardDir.getPath() + "/SavedReports/" + folderName;
                        File folder = new File(folderPath);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        // A timestamp down to the second keeps file names distinct between runs on
                        // the same device; semicolons in the device name are then replaced with
                        // underscores.
                        String fileName = DeviceDetailActivity.deviceName + "_" + DateUtils.getTodayDate("yyyyMMddHHmmss") + ".pdf";
                        if (fileName.contains(";")) {
                            fileName = fileName.replace(";", "_");
                        }
                        waitDialog = new ProgressDialog(mInstance);
                        waitDialog.setMessage(getString(R.string.generating_report));
                        waitDialog.show();
                        exportFile = new File(folder, fileName);
                        // PDF creation runs off the main thread, and its result returns through
                        // mHandler, which closes waitDialog.
                        new ExportReportThread().start();
                    }
                }
            }

            @Override
            public void onCancelClick() {
                stopVibrate();
                finishDialog.dismiss();
            }
        });
    }

    private void subscribeToNotifications() {
        // Notifications are observed on the main thread because updateUIData changes views.
        dataDisposable = bluetoothManager.getDeviceNotificationObservable(currentDeviceMac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(errors -> errors
                        .zipWith(Observable.range(1, 3), (throwable, retryCount) -> {
                            if (retryCount >= 3) {
                                throw new RuntimeException(throwable);
                            }
                            Log.w(TAG, "数据处理出错，第" + retryCount + "次重试", throwable);
                            return retryCount;
                        })
                        .flatMap(retryCount -> Observable.timer(retryCount * 1000, TimeUnit.MILLISECONDS))
                )
                .subscribe(
                        data -> {
                            // Parsing exceptions are caught here, so one bad packet does not end
                            // the subscription.
                            try {
                                Log.i(TAG, "receive data -> " + TransUtil.bytesToHexString(data));
                                updateUIData(data);
                            } catch (Exception e) {
                                Log.e(TAG, "UI更新失败", e);
                            }
                        },
                        throwable -> {
                            Log.e(TAG, "订阅最终失败", throwable);
                        }
                );
    }


    /**
     * Parses one notification: byte 5 selects the function code, and byte 7 carries either the
     * mode or the result flag.
     */
    private void updateUIData(byte[] data) {
        try {
            // Packets shorter than 12 bytes are dropped.
            if (data.length < 12) {
                Log.w(TAG, "数据长度异常");
                return;
            }

            // 根据协议解析
            byte funcCode = data[5];
            switch (funcCode) {
                case 3:  // 主参数返回
                    int mode = TransUtil.byteToInt(data[7]);
                    // The button and the finish dialog are refreshed only when the mode changes.
                    if (workMode != mode) {
                        workMode = mode;
                        updateWorkModeUI();
                    }
                    // 量程状态
                    exceedingRangeFlag = data[14];

                    // 重量数据（4字节，第16-19位）
                    byte[] weightBytes = Arrays.copyOfRange(data, 16, 20);
                    currentWeightGrams = TransUtil.bytes2SignLong(TransUtil.reverseBytes(weightBytes));
                    updateWeightUI(currentWeightGrams);

                    // 最大值（工作时使用）
                    if (workMode == 65) {
                        byte[] maxValBytes = Arrays.copyOfRange(data, 20, 24);
                        float maxValueData = TransUtil.bytes2SignLong(TransUtil.reverseBytes(maxValBytes));
                        binding.gvRecovery.setMaxValue(maxValueData);

                        float currentValueData = TransUtil.bytes2SignLong(TransUtil.reverseBytes(Arrays.copyOfRange(data, 24, 28)));
                        binding.gvRecovery.setValue(currentValueData);
                    } else {
                        binding.gvRecovery.setValue(0f);
                        if (TextUtils.isEmpty(recoverySetWeightStr)) {
                            binding.gvRecovery.setMaxValue(0f);
                        }
                    }
                    break;
                case 66:  // 设置结果返回
                    // A result flag other than 1 means the device rejected the setting.
                    if (data[7] != 1) {
                        ToastUtil.showLongToast(getActivity(), R.string.setting_failed);
                        return;
                    }
                    break;

                default:
                    Log.w(TAG, "未知的函数码: " + funcCode);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "数据解析详细错误", e);
            // The exception is rethrown after logging, so the catch in the subscriber also logs
            // it.
            throw e;
        }
    }

    /**
     * Mode 66 counts as idle too, so a finished run first restores the start button and then opens
     * the dialog.
     */
    private void updateWorkModeUI() {
        if (workMode == 65) {
            // 工作中
            binding.tvStartRecovery.setText(getString(R.string.stop_recovery));
            binding.tvStartRecovery.setBackgroundResource(R.drawable.shape_round_red);
            binding.tvStartRecovery.setTextColor(getResources().getColor(R.color.white));
        } else {
            // 待机中
            binding.tvStartRecovery.setText(getString(R.string.recovery_start));
            binding.tvStartRecovery.setBackgroundResource(R.drawable.shape_round_yellow);
            binding.tvStartRecovery.setTextColor(getResources().getColor(R.color.black));

            if (workMode == 66) {
                // 工作结束
                if (!finishDialog.isShowing()) {
                    vibrateDevice();

                    // A log exists only when the run was started from this screen; in that case
                    // the end time is stamped and the dialog offers to save a report.
                    if (chargingRecoveryLog != null) {
                        String curDate = DateUtils.getTodayDate("yyyy-MM-dd HH:mm:ss");
                        chargingRecoveryLog.setEndTime(curDate);

                        finishDialog.setShowMessage(true);
                        finishDialog.setShowCancelButton(true);
                        finishDialog.setConfirmText(getString(R.string.save_report));
                    } else {
                        finishDialog.setShowMessage(false);
                        finishDialog.setShowCancelButton(false);
                        finishDialog.setConfirmText(getString(R.string.label_close));
                    }
                    finishDialog.show();
                }
            }
        }
    }

    /**
     * From API 31 the vibrator comes from VibratorManager, and before that from VIBRATOR_SERVICE.
     * The instance is kept in the field so stopVibrate can cancel it.
     */
    private void vibrateDevice() {
        try {
            // 获取 Vibrator 实例
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                VibratorManager vibratorManager = (VibratorManager) requireActivity()
                        .getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                vibrator = vibratorManager.getDefaultVibrator();
            } else {
                vibrator = (Vibrator) requireActivity()
                        .getSystemService(Context.VIBRATOR_SERVICE);
            }

            if (vibrator != null && vibrator.hasVibrator()) {
                // The leading 0 means no initial delay. Six 600 ms pulses with 100 ms gaps and a
                // final 800 ms pulse last 5000 ms in total.
                long[] pattern = {0, 600, 100, 600, 100, 600, 100, 600, 100, 600, 100, 600, 100, 800}; // 振动600ms、停止100ms交替，最后振动800ms
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // Android 8.0 及以上版本（API 26+）
                    VibrationEffect effect = VibrationEffect.createWaveform(
                            pattern, // 振动模式数组
                            -1       // 表示不重复
                    );
                    vibrator.vibrate(effect);
                } else {
                    // 旧版 API
                    vibrator.vibrate(pattern, -1);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "震动失败", e);
        }
    }

    /**
     * Called from both dialog buttons and from onDestroyView, so the pattern stops when the user
     * answers or leaves the screen.
     */
    private void stopVibrate() {
        try {
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception e) {
            Log.e(TAG, "停止震动失败", e);
        }
    }

    /**
     * Loads a target from a saved record. An empty string leaves the current target and unit
     * unchanged. recoveryWeightMax is not touched, so a limit from an earlier setting still
     * applies.
     */
    public void setWeightStringFromRecord(String weightStr, String unit) {
        if (TextUtils.isEmpty(weightStr)) {
            return;
        }

        recoverySetWeightStr = weightStr;
        weightUnit = unit;

        binding.gvRecovery.setUnit(weightUnit);
        int weight = WeightUnitUtil.parseToGrams(recoverySetWeightStr, weightUnit);
        binding.gvRecovery.setMaxValue(weight);

        Log.d(TAG, "从记录设置回收值: " + recoverySetWeightStr + ", 单位: " + weightUnit);
    }

    /**
     * For kg-g and lbs-oz, the converted string is split on a space, and the unit letters are
     * stripped from each part to fill two digit fields. For example, a first part "1kg" shows 1 in
     * the first field.
     */
    private void updateWeightUI(double weight) {
        String weightPreString = WeightUnitUtil.convertWeight(weight, weightUnit);
        switch (weightUnit) {
            case "kg-g": {
                // kg-g
                String[] strings = weightPreString.split(" ");
                String strWeight = strings[0].replace("kg", "");
                binding.tvValue1.setText(strWeight);
                binding.tvUnit1.setText("kg");

                strWeight = strings[1].replace("g", "");
                binding.tvValue2.setText(strWeight);
                binding.tvUnit2.setText("g");

                binding.llValue1.setVisibility(View.VISIBLE);
                break;
            }
            case "lbs-oz": {
                // lbs-oz
                String[] strings = weightPreString.split(" ");
                String strWeight = strings[0].replace("lbs", "");
                binding.tvValue1.setText(strWeight);
                binding.tvUnit1.setText("lbs");

                strWeight = strings[1].replace("oz", "");
                binding.tvValue2.setText(strWeight);
                binding.tvUnit2.setText("oz");

                binding.llValue1.setVisibility(View.VISIBLE);
                break;
            }
            // Any other unit hides the first field and strips the unit name from the whole string.
            default: {
                // 单一单位
                binding.llValue1.setVisibility(View.GONE);

                String strWeight = weightPreString.replace(weightUnit, "");
                binding.tvValue2.setText(strWeight);
                binding.tvUnit2.setText(weightUnit);
                break;
            }
        }
    }

    /**
     * Write results are only logged; the screen changes only when a later notification reports the
     * new device state.
     */
    private void writeData(byte[] data) {
        bluetoothManager.writeDataToDevice(currentDeviceMac, data, new BluetoothManager.WriteCallback() {
            @Override
            public void onSuccess(String deviceMac, byte[] writtenData) {
                Log.i(TAG, "send data -> " + TransUtil.bytesToHexString(writtenData));
            }

            @Override
            public void onError(String deviceMac, Throwable error) {
                Log.e(TAG, "发送数据失败", error);
            }
        });
    }

    /**
     * Stores mode 1 and the target string as entered. The whole list is read from preferences as
     * JSON, appended to and written back, so it grows by one entry with every start.
     */
    private void addLog() {
        chargingRecoveryLog = new ChargingRecoveryLog();
        chargingRecoveryLog.setMode(1);
        chargingRecoveryLog.setValue(recoverySetWeightStr);

        String date = DateUtils.getTodayDate("yyyy-MM-dd HH:mm:ss");
        chargingRecoveryLog.setStartTime(date);

        // 保存日志
        String lastRecoveryLog = PreferenceUtils.getPrefString(mInstance, "preference_charging_recovery_log", null);
        List<ChargingRecoveryLog> logList = new ArrayList<>();
        if (!TextUtils.isEmpty(lastRecoveryLog)) {
            logList = JsonUtils.fromJson(lastRecoveryLog, new TypeToken<List<ChargingRecoveryLog>>() {
            });
        }
        // A null result from fromJson falls back to an empty list, which then replaces the stored
        // value.
        if (logList == null) {
            logList = new ArrayList<>();
        }
        logList.add(chargingRecoveryLog);
        String chargingLog = new Gson().toJson(logList);
        PreferenceUtils.setPrefString(mInstance, "preference_charging_recovery_log", chargingLog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 检查重量单位是否有变化
        String currentWeightUnit = PreferenceUtils.getPrefString(mInstance, "preference_weight_unit", "kg-g");
        // Stored strings are converted through grams from the old unit to the new one before
        // weightUnit is replaced, because parseToGrams needs the unit they were written in. The
        // digit display picks up the new unit with the next notification.
        if (!currentWeightUnit.equals(weightUnit)) {
            // 重量单位有变化，需要转换并更新UI
            if (!TextUtils.isEmpty(recoverySetWeightStr)) {
                // 将当前设置的回收重量从旧单位转换为新单位显示
                int weightGrams = WeightUnitUtil.parseToGrams(recoverySetWeightStr, weightUnit);
                recoverySetWeightStr = WeightUnitUtil.convertWeight(weightGrams, currentWeightUnit);
            }
            if (!TextUtils.isEmpty(recoveryWeightMax)) {
                int maxGrams = WeightUnitUtil.parseToGrams(recoveryWeightMax, weightUnit);
                recoveryWeightMax = WeightUnitUtil.convertWeight(maxGrams, currentWeightUnit);
            }
            weightUnit = currentWeightUnit;
            // 更新量表单位
            binding.gvRecovery.setUnit(weightUnit);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling leaves the target and limit unchanged. On success the gauge maximum becomes
        // the target in grams, so the gauge fills toward the requested amount.
        if (resultCode == Activity.RESULT_OK) {
            recoverySetWeightStr = data.getStringExtra("setWeightStr");
            recoveryWeightMax = data.getStringExtra("weightMax");

            int weight = WeightUnitUtil.parseToGrams(recoverySetWeightStr, weightUnit);
            binding.gvRecovery.setMaxValue(weight);

            Log.d(TAG, "setWeightStr: " + recoverySetWeightStr);
            Log.d(TAG, "weightMax: " + recoveryWeightMax);
        }
    }

    /**
     * Message codes that ExportReportThread sends to mHandler.
     */
    private static final int EXPORT_FAIL = 0x65;

    private static final int EXPORT_PDF_OK = 0x66;

    /**
     * Assigned in initDataAndViews; the export thread posts its result here.
     */
    private Handler mHandler = null;

    /**
     * Reads exportFile, chargingRecoveryLog and blueToothModel, which the confirm handler sets on
     * the main thread before starting the thread.
     */
    public class ExportReportThread extends Thread {
        @Override
        public void run() {
            ExportPDFUtil pdfUtil = new ExportPDFUtil(mInstance, exportFile);
            pdfUtil.setChargingRecoveryLog(chargingRecoveryLog);
            pdfUtil.setDeviceInfo(blueToothModel);

            boolean success = pdfUtil.createPDFChargingRecovery();
            if (success) {
                mHandler.sendEmptyMessage(EXPORT_PDF_OK);
            } else {
                mHandler.sendEmptyMessage(EXPORT_FAIL);
            }
        }
    }

    @Override
    public void onDeviceConnected(String deviceMac) {
        // The isAdded and isDetached checks stop a connection event from subscribing once the
        // fragment has left its activity.
        if (deviceMac.equals(currentDeviceMac) && isAdded() && !isDetached()) {
            Log.d(TAG, "监听到设备连接成功，开始订阅");
            subscribeToNotifications();
        }
    }

    @Override
    public void onDeviceDisconnected(String deviceMac) {
        // Only the subscription is disposed here. The listener stays registered, so a reconnect
        // subscribes again through onDeviceConnected.
        if (deviceMac.equals(currentDeviceMac)) {
            Log.d(TAG, "监听到设备断开连接");
            // 清理订阅
            if (dataDisposable != null && !dataDisposable.isDisposed()) {
                dataDisposable.dispose();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
        stopVibrate();

        // 清理订阅
        if (dataDisposable != null && !dataDisposable.isDisposed()) {
            dataDisposable.dispose();
        }
        // 移除监听器
        bluetoothManager.removeConnectionStateListener(this);
    }
}
