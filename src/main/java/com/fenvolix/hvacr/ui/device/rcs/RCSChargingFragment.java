/*
 * Runs a charging screen for one Bluetooth device: it shows live weight and a progress gauge from
 * device status frames, checks a target weight and writes start or stop commands. Notification
 * frames flow from BluetoothManager through subscribeToNotifications into updateUIData, which
 * updates workMode, currentWeightGrams and the gauge; a change of workMode drives updateWorkModeUI
 * and, on completion, the finish dialog. The start button checks the target from
 * RCSRecoverySettingActivity against the current and tank weights before writing it and appending
 * a log entry to preferences. That entry stays in a field until the finish dialog, where
 * ExportReportThread writes a PDF off the main thread and reports back through mHandler.
 */
package com.fenvolix.hvacr.ui.device.rcs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.core.util.PreferenceUtils;
import com.priteren.core.util.ToastUtil;
import com.priteren.core.util.TransUtil;
import com.priteren.core.widget.CustomMaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseFragment;
import com.fenvolix.hvacr.databinding.FragmentRcsChargingBinding;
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
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Registered as a connection listener in initDataAndViews and removed in onDestroyView, so
 * connection callbacks are handled between those two points.
 */
public class RCSChargingFragment extends BaseFragment
        implements BluetoothManager.ConnectionStateListener {

    /**
     * Set in onCreateView; every UI method dereferences it, so setWeightStringFromRecord and the
     * notification callbacks need the view to have been created.
     */
    private FragmentRcsChargingBinding binding;
    /**
     * Created by addLog when a start command is sent, given its end time on completion, read by
     * ExportReportThread, and cleared by mHandler after any export result; whether it is null
     * decides if the finish dialog offers a report.
     */
    private ChargingRecoveryLog chargingRecoveryLog;

    private BluetoothManager bluetoothManager;
    private BlueToothModel blueToothModel;
    private String currentDeviceMac;
    /**
     * Device-type prefix derived from the model's type and passed to every frame built with
     * ComProtocolUtil.writeSingleParamData.
     */
    private byte[] deviceTypeByte;

    /**
     * Current notification subscription; disposed on disconnect and in onDestroyView.
     */
    private Disposable dataDisposable;

    /**
     * Target and tank maximum as text in weightUnit, as returned from the settings screen; they
     * are parsed to grams whenever compared, so they must stay in the same unit as weightUnit,
     * which onResume maintains.
     */
    private String chargingSetWeightStr;
    private String chargingWeightMax;
    /**
     * Compound units contain a hyphen and are shown as two fields; any other value is a single
     * unit string.
     */
    private String weightUnit = "kg-g";
    /**
     * Holds byte 14 of the last status frame; the byte is sign-extended when stored in the int.
     */
    private int exceedingRangeFlag = 0;
    /**
     * 工作状态，129-加注,130-加注完成
     */
    private int workMode = 0;
    /**
     * Latest device weight from a status frame. Until the first frame arrives it is 0, so the
     * start check setWeightGrams >= currentWeightGrams refuses every target, since a valid target
     * is at least 20 grams.
     */
    private long currentWeightGrams = 0;

    private Handler mHandler;
    /**
     * Message codes posted by ExportReportThread to mHandler.
     */
    private static final int EXPORT_FAIL = 101;
    private static final int EXPORT_PDF_OK = 102;
    /**
     * Target PDF path, set in the finish dialog's confirm handler before ExportReportThread
     * starts; the thread reads it from this field.
     */
    private File exportFile;
    private ProgressDialog waitDialog;

    private CustomMaterialDialog finishDialog;
    /**
     * Kept so stopVibrate can cancel the pattern started by vibrateDevice.
     */
    private Vibrator vibrator;

    /**
     * Puts the model into the arguments under "device"; initDataAndViews reads it back from there
     * and dereferences it, so the fragment must be built through this method.
     */
    public static RCSChargingFragment newInstance(BlueToothModel blueToothModel) {
        RCSChargingFragment rcsChargingFragment = new RCSChargingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", blueToothModel);
        rcsChargingFragment.setArguments(bundle);
        return rcsChargingFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentRcsChargingBinding.inflate(inflater, container,
                false);
        View rootView = binding.getRoot();
        // Runs after the binding exists, since initDataAndViews configures the views through it.
        initDataAndViews();
        return rootView;
    }

    @Override
    protected void initDataAndViews() {
        binding.gvCharging.setShowMinValue(false);
        binding.gvCharging.setShowMaxValue(true);
        binding.gvCharging.setRemainText(getString(R.string.gauge_remain_charged));
        binding.gvCharging.setValueColor(getResources().getColor(R.color.blue_text));
        weightUnit = PreferenceUtils.getPrefString(mInstance,
                "preference_weight_unit", "kg-g");
        binding.gvCharging.setUnit(weightUnit);

        bluetoothManager = BluetoothManager.getInstance();
        Bundle bundle = getArguments();
        blueToothModel = (BlueToothModel) bundle.getSerializable("device");
        currentDeviceMac = blueToothModel.mac;
        deviceTypeByte = TransUtil.intToByteArray2New(blueToothModel.getType());

        // Subscribes now only if the link is already up; otherwise onDeviceConnected subscribes
        // once the listener registered below reports the connection.
        if (bluetoothManager.isConnectedToDevice(currentDeviceMac)) {
            subscribeToNotifications();
        }

        bluetoothManager.addConnectionStateListener(this);

        // 设置加注重量
        binding.tvSettingWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current target and unit go to the settings screen; its result arrives in
                // onActivityResult.
                Intent intent = new Intent(mInstance, RCSRecoverySettingActivity.class);
                intent.putExtra("setWeightStr", chargingSetWeightStr);
                intent.putExtra("weightUnit", weightUnit);
                intent.putExtra("chargingOrRecovery", "charging");
                startActivityForResult(intent, 0);
            }
        });

        // 开始加注\停止加注
        binding.tvStartCharging.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                // 如果工作状态为加注，则停止加注
                if (workMode == 129) {
                    new MaterialDialog.Builder(mInstance)
                            .title(getString(R.string.stop_charging))
                            .content(getString(R.string.confirm_stop_charging))
                            .positiveText(R.string.label_ok)
                            .negativeText(R.string.label_cancel)
                            .onPositive((dialog, which) -> {
                                dialog.dismiss();
                                Log.i(TAG, "send data -> 停止加注");
                                // Stop uses the same parameter 0x41 as start, with a four-byte
                                // zero value.
                                byte[] value = new byte[4];
                                byte[] data = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 0x41, value);
                                writeData(data);
                            }).onNegative((dialog, which) -> dialog.dismiss()).show();
                } else {
                    // Without a target nothing is sent; the target comes from the settings screen
                    // or setWeightStringFromRecord.
                    if (TextUtils.isEmpty(chargingSetWeightStr)) {
                        ToastUtil.showShortToast(mInstance,
                                getString(R.string.toast_set_charging_weight_first));
                        return;
                    }

                    Log.i(TAG, "send data -> 开始加注");
                    // Target in grams for the current unit; the checks below run in order, and the
                    // first failure shows a toast and sends nothing.
                    int setWeightGrams = WeightUnitUtil.parseToGrams(chargingSetWeightStr, weightUnit);
                    if (setWeightGrams <= 0) {
                        ToastUtil.showShortToast(mInstance,
                                getString(R.string.toast_set_charging_weight_first));
                        return;
                    }
                    // 20 grams is the lower bound, the same bound showSetValueDialog applies.
                    if (setWeightGrams < 20) {
                        ToastUtil.showShortToast(mInstance,
                                String.format(getString(R.string.toast_charging_min_tip),
                                        WeightUnitUtil.getMinWeight(weightUnit)));
                        return;
                    }

                    // MAX_VALUE is shared with RCSDetailFragment and shown back to the user in the
                    // current unit.
                    if (setWeightGrams > RCSDetailFragment.MAX_VALUE) {
                        ToastUtil.showShortToast(mInstance,
                                String.format(getString(R.string.toast_charging_max_tip),
                                        WeightUnitUtil.getMaxWeight(RCSDetailFragment.MAX_VALUE, weightUnit)));
                        return;
                    }

                    // 检查是否超过当前重量
                    if (setWeightGrams >= currentWeightGrams) {
                        ToastUtil.showShortToast(mInstance,
                                getString(R.string.toast_charging_weight_exceeds_current));
                        return;
                    }

                    // 检查是否超过罐体上限
                    if (!TextUtils.isEmpty(chargingWeightMax)) {
                        // This check and the tank reserve check below run only when the settings
                        // screen returned a maximum.
                        int weightMaxGrams = WeightUnitUtil.parseToGrams(chargingWeightMax, weightUnit);
                        if (setWeightGrams > weightMaxGrams) {
                            ToastUtil.showShortToast(mInstance,
                                    getString(R.string.toast_charging_weight_exceeds_max));
                            return;
                        }

                        String tankWeightStr = PreferenceUtils.getPrefString(mInstance,
                                "preference_tank_empty_weight", "");
                        String safeFactorStr = PreferenceUtils.getPrefString(mInstance,
                                "preference_tank_safe_weight", "");
                        // Both tank preferences must be present. Example: current 10000 g, empty
                        // tank 3000 g, safety 1000 g; a target of 6500 g gives 7000 < 7500 and is
                        // refused, while 6000 g gives 7000 < 7000, which is false, so it is sent.
                        if (!TextUtils.isEmpty(tankWeightStr) && !TextUtils.isEmpty(safeFactorStr)) {
                            int tankWeight = WeightUnitUtil.parseToGrams(tankWeightStr, weightUnit);
                            int safeWeight = WeightUnitUtil.parseToGrams(safeFactorStr, weightUnit);
                            if (currentWeightGrams - tankWeight < setWeightGrams + safeWeight) {
                                ToastUtil.showShortToast(mInstance,
                                        getString(R.string.toast_charging_not_enough));
                                return;
                            }
                        }
                    }

                    // The int target becomes the value bytes of the write frame; addLog runs right
                    // after the write is queued, without waiting for the device's 0x41
                    // acknowledgement.
                    byte[] value = TransUtil.intToByteArray(setWeightGrams);
                    byte[] data = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 0x41, value);
                    writeData(data);
                    addLog();
                }
            }
        });

        // Bound to the main looper so export results posted from ExportReportThread can touch
        // dialogs and toasts.
        mHandler = new Handler(mInstance.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Either result ends the report cycle, so the log is dropped and the next
                // completion dialog shows only a close button unless a new start creates another
                // log.
                chargingRecoveryLog = null;
                switch (msg.what) {
                    case EXPORT_FAIL:
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                        Toast.makeText(mInstance, R.string.export_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case EXPORT_PDF_OK:
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                        Toast.makeText(mInstance, R.string.export_success, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };

        // One dialog instance is reused; updateWorkModeUI reconfigures its message and buttons
        // each time charging completes.
        finishDialog = new CustomMaterialDialog(getActivity());
        finishDialog.setIcon(R.mipmap.ic_charging_finish);
        finishDialog.setTitle(getString(R.string.charging_complete));
        finishDialog.setMessage(getString(R.string.save_charging_report));
        finishDialog.setOnDialogClickListener(new CustomMaterialDialog.OnDialogClickListener() {
            @SuppressLint("QueryPermissionsNeeded")
            @Override
            public void onConfirmClick() {
                stopVibrate();
                finishDialog.dismiss();
                if (chargingRecoveryLog != null) {
                    // Reports go under the app's external files directory in SavedReports/<mac
                    // without colons>, created if absent; if that directory is unavailable nothing
                    // is exported and no progress dialog appears.
                    File fileDir = mInstance.getExternalFilesDir(null);
                    if (Objects.nonNull(fileDir)) {
                        String macAddress = currentDeviceMac.replaceAll(":", "");
                        String exportPath = fileDir.getPath() + "/SavedReports/" + macAddress;
                        File file = new File(exportPath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The name is the device name plus a yyyyMMddHHmmss timestamp, with any
                        // semicolon turned into an underscore.
                        String fileName = DeviceDetailActivity.deviceName + "_" +
                                DateUtils.getTodayDate("yyyyMMddHHmmss") + ".pdf";
                        if (fileName.contains(";")) {
                            fileName = fileName.replace(";", "_");
                        }
                        waitDialog = new ProgressDialog(mInstance);
                        waitDialog.setMessage(getString(R.string.generating_report));
                        waitDialog.show();

                        // exportFile must be set before the thread starts because
                        // ExportReportThread reads it from the field.
                        exportFile = new File(file, fileName);
                        new ExportReportThread().start();
                    }
                }
            }

            @Override
            public void onCancelClick() {
                // Cancel leaves chargingRecoveryLog in place, so no report is written for this
                // run.
                stopVibrate();
                finishDialog.dismiss();
            }
        });
    }

    /**
     * Frames are received on an IO thread and handled on the main thread. Upstream errors are
     * retried with growing delays, the first after 1000 ms and the second after 2000 ms; the third
     * error is rethrown from the zip function and reaches the error consumer, which only logs.
     * Exceptions from updateUIData are caught in the next-consumer, so they neither retry nor end
     * the stream.
     */
    private void subscribeToNotifications() {
        dataDisposable = bluetoothManager.getDeviceNotificationObservable(currentDeviceMac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(errors -> errors.zipWith(Observable.range(1, 3), (error, retryCount) -> {
                    if (retryCount >= 3) {
                        throw new RuntimeException(error);
                    }
                    Log.w(TAG, "数据处理出错，第" + retryCount + "次重试", error);
                    return retryCount;
                }).flatMap(retryCount ->
                        Observable.timer(retryCount * 1000L, TimeUnit.MILLISECONDS)))
                .subscribe(
                        bytes -> {
                            try {
                                Log.i(TAG, "receive data -> " + TransUtil.bytesToHexString(bytes));
                                updateUIData(bytes);
                            } catch (Exception e) {
                                Log.e(TAG, "UI更新失败", e);
                            }
                        },
                        error -> Log.e(TAG, "订阅最终失败", error)
                );
    }

    /**
     * Frames are read at fixed offsets: byte 5 is the function code and byte 7 the mode or write
     * result. Any exception is logged and rethrown to the caller, whose consumer catches it.
     */
    private void updateUIData(byte[] receivedData) {
        try {
            if (receivedData.length < 12) {
                Log.w(TAG, "数据长度异常");
                return;
            }
            byte functionCode = receivedData[5];
            switch (functionCode) {
                case 0x03:
                    int newMode = TransUtil.byteToInt(receivedData[7]);
                    // The button and finish dialog react only to a change of mode, so repeated
                    // status frames carrying 130 do not reopen the dialog.
                    if (workMode != newMode) {
                        workMode = newMode;

                        updateWorkModeUI();
                    }

                    exceedingRangeFlag = receivedData[14];

                    // Bytes 16 to 19 hold the signed current weight, reversed before conversion;
                    // it is stored as grams and drives the weight text.
                    byte[] weightBytes = Arrays.copyOfRange(receivedData, 16, 20);
                    long currentWeight = TransUtil.bytes2SignLong(TransUtil.reverseBytes(weightBytes));
                    currentWeightGrams = currentWeight;
                    updateWeightUI(currentWeight);

                    // While charging, bytes 20 to 23 give the gauge maximum and bytes 24 to 27 its
                    // value; otherwise the gauge value is reset to 0 and its maximum is cleared
                    // only when no target is set, so a chosen target stays visible.
                    if (workMode == 129) {
                        byte[] maxTemBytes = Arrays.copyOfRange(receivedData, 20, 24);
                        float maxTemValue = TransUtil.bytes2SignLong(TransUtil.reverseBytes(maxTemBytes));
                        binding.gvCharging.setMaxValue(maxTemValue);

                        byte[] valueTemBytes = Arrays.copyOfRange(receivedData, 24, 28);
                        float valueTemValue = TransUtil.bytes2SignLong(TransUtil.reverseBytes(valueTemBytes));
                        binding.gvCharging.setValue(valueTemValue);
                    } else {
                        binding.gvCharging.setValue(0);
                        if (TextUtils.isEmpty(chargingSetWeightStr)) {
                            binding.gvCharging.setMaxValue(0);
                        }
                    }
                    break;
                case 0x41:
                    // Acknowledgement of a 0x41 write: byte 7 equal to 1 means accepted; any other
                    // value shows a failure toast.
                    boolean writeSuccess = receivedData[7] == 0x01;
                    if (!writeSuccess) {
                        ToastUtil.showLongToast(getActivity(), R.string.setting_failed);
                    }
                    break;
                default:
                    Log.w(TAG, "未知的函数码: " + functionCode);
            }
        } catch (Exception e) {
            Log.e(TAG, "数据解析详细错误", e);
            throw e;
        }
    }

    /**
     * Called only when workMode changes. Mode 129 turns the button into a red stop button; any
     * other mode restores the yellow start button, and 130 also vibrates and opens the finish
     * dialog.
     */
    private void updateWorkModeUI() {
        // 更新按钮状态
        if (workMode == 129) {
            binding.tvStartCharging.setText(getString(R.string.stop_charging));
            binding.tvStartCharging.setBackgroundResource(R.drawable.shape_round_red);
            binding.tvStartCharging.setTextColor(getResources().getColor(R.color.white));
        } else {
            binding.tvStartCharging.setText(R.string.charging_start);
            binding.tvStartCharging.setBackgroundResource(R.drawable.shape_round_yellow);
            binding.tvStartCharging.setTextColor(getResources().getColor(R.color.black));
            // 加注完成
            if (workMode == 130) {
                // 窗口正在显示中，不必重复显示
                if (finishDialog.isShowing()) {
                    return;
                }
                vibrateDevice();
                // With a pending log the dialog offers save and cancel and the log gets its end
                // time; without one it is only a close notice.
                if (chargingRecoveryLog != null) {
                    chargingRecoveryLog.setEndTime(DateUtils.getTodayDate("yyyy-MM-dd HH:mm:ss"));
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

    /**
     * 加注完成，手机震动
     */
    private void vibrateDevice() {
        try {
            // Android 12 and above get the default vibrator from VibratorManager; older versions
            // use the legacy service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                VibratorManager vibratorManager = (VibratorManager) requireActivity().getSystemService(
                        Context.VIBRATOR_MANAGER_SERVICE);
                vibrator = vibratorManager.getDefaultVibrator();
            } else {
                vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
            }
            if (vibrator != null && vibrator.hasVibrator()) {
                // Six 600 ms pulses separated by 100 ms pauses, then an 800 ms pulse, starting at
                // once: 6*600 + 6*100 + 800 = 5000 ms; repeat index -1 plays it once.
                long[] pattern = {0, 600, 100, 600, 100, 600, 100, 600, 100, 600, 100, 600, 100,
                        800};
                // VibrationEffect needs Android 8.0; earlier versions use the deprecated pattern
                // call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern, -1);
                    vibrator.vibrate(vibrationEffect);
                } else {
                    vibrator.vibrate(pattern, -1);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "震动失败", e);
        }
    }

    /**
     * 停止震动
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
     * Public entry for loading a stored target. An empty string leaves everything unchanged;
     * otherwise the target and unit replace the current ones and the gauge maximum is set in
     * grams. It touches binding, so it must run after onCreateView. The tank maximum is left as it
     * was.
     */
    public void setWeightStringFromRecord(String setWeightStr, String unit) {
        if (!TextUtils.isEmpty(setWeightStr)) {
            this.chargingSetWeightStr = setWeightStr;
            this.weightUnit = unit;

            binding.gvCharging.setUnit(weightUnit);
            int weightGrams = WeightUnitUtil.parseToGrams(chargingSetWeightStr, weightUnit);
            binding.gvCharging.setMaxValue(weightGrams);
            Log.d(TAG, "从记录设置加注值: " + chargingSetWeightStr + ", 单位: " + weightUnit);
        }
    }

    /**
     * Formats grams through convertWeight and splits compound results on a space, stripping each
     * unit suffix; for kg-g a string such as "2kg 350g" shows 2 and 350. Single units hide the
     * first field and strip the unit text.
     */
    private void updateWeightUI(double weight) {
        String weightStr = WeightUnitUtil.convertWeight(weight, weightUnit);
        switch (weightUnit) {
            case "kg-g": {
                String[] arr = weightStr.split(" ");
                String value1 = arr[0].replace("kg", "");
                binding.tvValue1.setText(value1);
                binding.tvUnit1.setText("kg");

                String value2 = arr[1].replace("g", "");
                binding.tvValue2.setText(value2);
                binding.tvUnit2.setText("g");
                binding.llValue1.setVisibility(View.VISIBLE);
                break;
            }
            case "lbs-oz": {
                String[] arr = weightStr.split(" ");
                String value1 = arr[0].replace("lbs", "");
                binding.tvValue1.setText(value1);
                binding.tvUnit1.setText("lbs");

                String value2 = arr[1].replace("oz", "");
                binding.tvValue2.setText(value2);
                binding.tvUnit2.setText("oz");
                binding.llValue1.setVisibility(View.VISIBLE);
                break;
            }
            default:
                binding.llValue1.setVisibility(View.GONE);
                String value2 = weightStr.replace(weightUnit, "");
                binding.tvValue2.setText(value2);
                binding.tvUnit2.setText(weightUnit);
                break;
        }
    }

    /**
     * 设置加注值
     */
    private void showSetValueDialog() {
        // Pre-fills the fields from the stored target with the same split as updateWeightUI; with
        // no target the unit labels come from splitting weightUnit on the hyphen, so "lbs-oz"
        // gives lbs and oz.
        View contentView = getLayoutInflater().inflate(R.layout.dialog_charging_set, null);
        LinearLayout llValue1 = contentView.findViewById(R.id.llValue1);
        AppCompatEditText etValue1 = contentView.findViewById(R.id.etValue1);
        AppCompatEditText etValue2 = contentView.findViewById(R.id.etValue2);
        TextView tvUnit1 = contentView.findViewById(R.id.tvUnit1);
        TextView tvUnit2 = contentView.findViewById(R.id.tvUnit2);

        if (!TextUtils.isEmpty(chargingSetWeightStr)) {
            switch (weightUnit) {
                case "kg-g": {
                    String[] arr = chargingSetWeightStr.split(" ");
                    String value1 = arr[0].replace("kg", "");
                    etValue1.setText(value1);
                    tvUnit1.setText("kg");

                    String value2 = arr[1].replace("g", "");
                    etValue2.setText(value2);
                    tvUnit2.setText("g");
                    llValue1.setVisibility(View.VISIBLE);
                    break;
                }
                case "lbs-oz": {
                    String[] arr = chargingSetWeightStr.split(" ");
                    String value1 = arr[0].replace("lbs", "");
                    etValue1.setText(value1);
                    tvUnit1.setText("lbs");

                    String value2 = arr[1].replace("oz", "");
                    etValue2.setText(value2);
                    tvUnit2.setText("oz");
                    llValue1.setVisibility(View.VISIBLE);
                    break;
                }
                default:
                    llValue1.setVisibility(View.GONE);
                    String value2 = chargingSetWeightStr.replace(weightUnit, "");
                    etValue2.setText(value2);
                    tvUnit2.setText(weightUnit);
                    break;
            }
        } else {
            if (weightUnit.contains("-")) {
                llValue1.setVisibility(View.VISIBLE);
                String[] arr = weightUnit.split("-");
                tvUnit1.setText(arr[0]);
                tvUnit2.setText(arr[1]);
            } else {
                llValue1.setVisibility(View.GONE);
                tvUnit2.setText(weightUnit);
            }
        }

        final MaterialDialog valueDialog = new MaterialDialog.Builder(mInstance)
                .customView(contentView, true)
                .build();
        valueDialog.show();
        contentView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueDialog.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value1 = etValue1.getText().toString().trim();
                String value2 = etValue2.getText().toString().trim();
                // With two fields, blanks count as 0 and only an all-zero entry is refused; with
                // one field only the exact text "0" is refused.
                if (llValue1.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(value1))
                        value1 = "0";
                    if (TextUtils.isEmpty(value2))
                        value2 = "0";
                    if (value1.equals("0") && value2.equals("0")) {
                        ToastUtil.showShortToast(mInstance, getString(R.string.toast_enter_charging_weight));
                        return;
                    }
                } else {
                    if (value2.equals("0")) {
                        ToastUtil.showShortToast(mInstance, getString(R.string.toast_enter_charging_weight));
                        return;
                    }
                }
                // The dialog closes and the gauge maximum is set only when the value lies between
                // 20 grams and MAX_VALUE.
                chargingSetWeightStr = RCSRecoverySettingActivity.buildWeightString(value1, value2, weightUnit);

                int valueGrams = WeightUnitUtil.parseToGrams(chargingSetWeightStr, weightUnit);
                if (valueGrams < 20) {
                    ToastUtil.showShortToast(mInstance,
                            String.format(getString(R.string.toast_charging_min_tip),
                                    WeightUnitUtil.getMinWeight(weightUnit)));
                    return;
                }

                if (valueGrams > RCSDetailFragment.MAX_VALUE) {
                    ToastUtil.showShortToast(mInstance,
                            String.format(getString(R.string.toast_charging_max_tip),
                                    WeightUnitUtil.getMaxWeight(RCSDetailFragment.MAX_VALUE, weightUnit)));
                    return;
                }

                binding.gvCharging.setMaxValue(valueGrams);
                valueDialog.dismiss();
            }
        });
    }

    /**
     * Sends asynchronously and both callbacks only log; the user sees a result only through the
     * device's 0x41 acknowledgement handled in updateUIData.
     */
    private void writeData(byte[] data) {
        bluetoothManager.writeDataToDevice(currentDeviceMac, data,
                new BluetoothManager.WriteCallback() {
                    @Override
                    public void onSuccess(String deviceMac, byte[] data) {
                        Log.i(TAG, "send data -> " + TransUtil.bytesToHexString(data));
                    }

                    @Override
                    public void onError(String deviceMac, Throwable error) {
                        Log.e(TAG, "发送数据失败", error);
                    }
                });
    }

    private void addLog() {
        // Mode 0 marks a charging entry. The new log is kept in the field for completion and
        // export, and also appended to the JSON list in preferences; a missing or empty stored
        // list, or a null parse result, starts a new list.
        chargingRecoveryLog = new ChargingRecoveryLog();
        chargingRecoveryLog.setMode(0);
        chargingRecoveryLog.setValue(chargingSetWeightStr);
        chargingRecoveryLog.setStartTime(DateUtils.getTodayDate("yyyy-MM-dd HH:mm:ss"));

        String jsonLogs = PreferenceUtils.getPrefString(mInstance,
                "preference_charging_recovery_log", null);
        List<ChargingRecoveryLog> logs = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonLogs)) {
            logs = JsonUtils.fromJson(jsonLogs, new TypeToken<List<ChargingRecoveryLog>>() {
            });
        }
        if (logs == null) {
            logs = new ArrayList<>();
        }

        logs.add(chargingRecoveryLog);
        Gson gson = new Gson();
        jsonLogs = gson.toJson(logs);
        PreferenceUtils.setPrefString(mInstance, "preference_charging_recovery_log",
                jsonLogs);
    }

    @Override
    public void onResume() {
        super.onResume();

        String currentUnit = PreferenceUtils.getPrefString(mInstance,
                "preference_weight_unit", "kg-g");
        // When the unit preference changed while away, the set weight and tank maximum are
        // converted through grams into the new unit. This keeps the stored strings and weightUnit
        // consistent for later parsing.
        if (!currentUnit.equals(this.weightUnit)) {
            if (!TextUtils.isEmpty(chargingSetWeightStr)) {
                // Parsing must use the old unit, so weightUnit is reassigned only after both
                // strings are converted.
                int currentGrams = WeightUnitUtil.parseToGrams(chargingSetWeightStr, this.weightUnit);
                String newSetWeightStr = WeightUnitUtil.convertWeight(currentGrams, currentUnit);
                chargingSetWeightStr = newSetWeightStr;
            }
            if (!TextUtils.isEmpty(chargingWeightMax)) {
                int maxGrams = WeightUnitUtil.parseToGrams(chargingWeightMax, this.weightUnit);
                chargingWeightMax = WeightUnitUtil.convertWeight(maxGrams, currentUnit);
            }
            this.weightUnit = currentUnit;
            binding.gvCharging.setUnit(weightUnit);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. Both returned strings are taken to be in weightUnit, and
        // the gauge maximum becomes the target in grams; a missing weightMax makes the start
        // handler skip its tank checks.
        if (resultCode == Activity.RESULT_OK) {
            chargingSetWeightStr = data.getStringExtra("setWeightStr");
            chargingWeightMax = data.getStringExtra("weightMax");
            int setWeightGrams = WeightUnitUtil.parseToGrams(chargingSetWeightStr, weightUnit);
            binding.gvCharging.setMaxValue(setWeightGrams);
            Log.d(TAG, "setWeightStr: " + chargingSetWeightStr);
            Log.d(TAG, "weightMax: " + chargingWeightMax);
        }
    }

    @Override
    public void onDeviceConnected(String deviceMac) {
        // isAdded and isDetached guard the subscription, whose frames update views through
        // binding.
        if (deviceMac.equals(currentDeviceMac) && isAdded() && !isDetached()) {
            Log.d(TAG, "监听到设备连接成功，开始订阅");
            subscribeToNotifications();
        }
    }

    @Override
    public void onDeviceDisconnected(String deviceMac) {
        if (deviceMac.equals(currentDeviceMac)) {
            Log.d(TAG, "监听到设备断开连接");
            // Disposing ends the stream for this device; a new subscription is made only when
            // onDeviceConnected fires again.
            if (dataDisposable != null && !dataDisposable.isDisposed()) {
                dataDisposable.dispose();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");

        // Vibration is stopped, the subscription disposed and the listener removed, so no further
        // frames or connection callbacks are handled by this fragment.
        stopVibrate();

        // 清理订阅资源
        if (dataDisposable != null && !dataDisposable.isDisposed()) {
            dataDisposable.dispose();
        }

        bluetoothManager.removeConnectionStateListener(this);
    }

    /**
     * Builds the PDF off the main thread from exportFile, chargingRecoveryLog and blueToothModel
     * as read from the enclosing fragment, then reports through mHandler, whose handler clears the
     * log.
     */
    public class ExportReportThread extends Thread {
        @Override
        public void run() {
            ExportPDFUtil util = new ExportPDFUtil(mInstance, exportFile);
            util.setChargingRecoveryLog(chargingRecoveryLog);
            util.setDeviceInfo(blueToothModel);
            boolean result = util.createPDFChargingRecovery();
            if (result) {
                mHandler.sendEmptyMessage(EXPORT_PDF_OK);
            } else {
                mHandler.sendEmptyMessage(EXPORT_FAIL);
            }
        }
    }
}
