/*
 * Shows and edits the settings of one Bluetooth-connected device, identified by the type and MAC
 * passed in the launching Intent, and runs its firmware upgrade. Device notifications arrive
 * through an RxJava subscription and are parsed in updateUIData, which fills the auto power-off
 * and firmware labels, reports setting results and advances the upgrade; outgoing frames go
 * through writeData and the shared BluetoothWriteManager. Once the device reports its firmware
 * version, the server is asked for a newer package, which a worker thread downloads and hands back
 * to the main thread through DownloadHandler. The upgrade then works as a request-reply loop: each
 * status-0x01 reply to function 0x08 sends the next 180-byte chunk, until sendLength reaches
 * totalLength. Charging recovery logs and the weight unit live in shared preferences, and a unit
 * change also rewrites the stored tank weights and posts a WeightUnitChangedEvent.
 */
package com.fenvolix.hvacr.ui.device.rcs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.core.adapter.common.CommonRecycleAdapter;
import com.priteren.core.adapter.common.ViewHolderRecycle;
import com.priteren.core.network.okhttp.BaseCallback;
import com.priteren.core.util.LanguageUtil;
import com.priteren.core.util.PreferenceUtils;
import com.priteren.core.util.ToastUtil;
import com.priteren.core.util.TransUtil;
import com.priteren.core.widget.CustomMaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.fenvolix.hvacr.MyApplication;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.app.APIAction;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.databinding.ActivityDeviceSettingRcsBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarBlackBinding;
import com.fenvolix.hvacr.event.WeightUnitChangedEvent;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.manage.BluetoothWriteManager;
import com.fenvolix.hvacr.model.BaseResponse;
import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.model.ChargingRecoveryLog;
import com.fenvolix.hvacr.model.OTAUpdateResponse;
import com.fenvolix.hvacr.utils.ComProtocolUtil;
import com.fenvolix.hvacr.utils.JsonUtils;
import com.fenvolix.hvacr.utils.PickerUtils;
import com.fenvolix.hvacr.utils.WeightUnitUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself as a connection listener in checkBluetoothConnection and unregisters in
 * onDestroy, so a disconnect of its own device can close the screen.
 */
public class RCSSettingActivity extends BaseActivity implements BluetoothManager.ConnectionStateListener {

    private ActivityDeviceSettingRcsBinding binding;

    private LayoutTopBarBlackBinding topBarBinding;

    private int deviceType;

    /**
     * Protocol form of deviceType, set once in onCreate and passed to every
     * ComProtocolUtil.writeSingleParamData call here, so each command carries this device type.
     */
    private byte[] deviceTypeByte;

    /**
     * Key for every Bluetooth call in this class; when the Intent lacks it, onCreate finishes
     * before any listener, subscription or dialog is set up.
     */
    private String targetDeviceMac; // 传递过来的设备MAC地址

    private BluetoothManager bluetoothManager;
    private BluetoothWriteManager writeManager;
    private Disposable dataDisposable;

    // 自动关机时间
    private List<CharSequence> autoPowerOffList = new ArrayList<>();
    // 重量单位
    private List<CharSequence> weightUnitList = new ArrayList<>();
    // 固件版本
    private int firmwareVersion = -1;
    // 升级包
    private byte[] updatePackage = null;
    /**
     * Latest package info from the server; null means nothing is offered, and it is reset to null
     * when the version string is empty or unparsable, which makes showUpdateDialog and
     * getUpdatePackageInfo stop with the up-to-date toast.
     */
    private OTAUpdateResponse.DataDTO otaUpdateDataDTO = null;
    // 在线版本
    private int otaVersion = -1;

    /**
     * Byte length of updatePackage, set again each time a downloaded package is loaded; together
     * with sendLength it drives chunk slicing and the percent shown.
     */
    private int totalLength; // 总数据包长度

    /**
     * Stays between 0 and totalLength: it grows by 180 per chunk and is clamped to totalLength on
     * the last one, so equality with a non-zero value marks the whole package as sent.
     */
    private int sendLength; // 已发送数据长度

    // 标记升级是否失败
    private boolean updateFailed = false;

    /**
     * One horizontal dialog with max 100, shared by the download and the upgrade; whether it is
     * showing serves as the transfer-running test in updateUIData and in the write failure
     * callbacks.
     */
    private ProgressDialog mProgressDialog;

    private CommonRecycleAdapter<ChargingRecoveryLog> adapter;

    private List<ChargingRecoveryLog> dataList = new ArrayList<>();

    /**
     * Confirm opens RCSCalibrationActivity for this device, cancel only dismisses.
     */
    private CustomMaterialDialog calibrationDialog; // 重量校准默认弹窗

    /**
     * Loaded from preference_weight_unit with kg-g as default, and saved back to that key whenever
     * it changes.
     */
    private String weightUnit; // 重量单位

    /**
     * Message codes for mHandler: SUCCESS carries the downloaded File in obj, PROGRESS an Integer
     * percent, ERROR nothing.
     */
    public static final int DOWNLOAD_SUCCESS = 300;
    public static final int DOWNLOAD_PROGRESS = 301;
    public static final int DOWNLOAD_ERROR = 302;

    // 自动关机时间
    private int autoPowerOff = -1;

    public RCSSettingActivity() {

    }

    public static RCSSettingActivity newInstance() {
        RCSSettingActivity fragment = new RCSSettingActivity();
        return fragment;
    }


    /**
     * Built with the no-argument Handler constructor while the activity is being constructed, so
     * it uses the main thread's Looper; the download thread posts to it and the delayed
     * disconnects run on it.
     */
    private Handler mHandler = new DownloadHandler(this);
    /**
     * Holds the activity through a WeakReference, and handleMessage drops any message whose
     * activity is gone or finishing instead of touching its views.
     */
    private static class DownloadHandler extends Handler {
        private final WeakReference<RCSSettingActivity> activityRef;

        DownloadHandler(RCSSettingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RCSSettingActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            switch (msg.what) {
                // Runs 500 ms after the rename: loads the file into updatePackage, reuses the
                // progress dialog for the upgrade and sends the start command; the device's 0x08
                // reply then drives the chunk loop in updateUIData.
                case DOWNLOAD_SUCCESS:
                    if (activity.mProgressDialog.isShowing()) {
                        activity.mProgressDialog.dismiss();
                    }
                    File targetFile = (File) msg.obj;
                    activity.updatePackage = TransUtil.readFileToByteArray(targetFile.getPath());
                    // A package that reads as null ends here with a toast, before any upgrade
                    // command is sent.
                    if (activity.updatePackage == null) {
                        ToastUtil.showShortToast(activity.mActivity, activity.getString(R.string.toast_update_null));
                        return;
                    }
                    activity.totalLength = activity.updatePackage.length; // 更新长度（可能与旧版不同）
                    activity.mProgressDialog.setMessage(activity.getString(R.string.dialog_content_update_ing));
                    activity.mProgressDialog.show();
                    // Progress and the failure flag are reset before the start command, so an
                    // earlier aborted run does not make the first reply look finished or failed.
                    activity.sendLength = 0; // 重置进度
                    activity.mProgressDialog.setProgress(activity.sendLength * 100 / activity.totalLength);
                    activity.updateFailed = false;
                    // Function 8 with value 0x01 opens the transfer; writeData gets false so no
                    // loading dialog covers the progress dialog.
                    byte[] updateData = ComProtocolUtil.writeSingleParamData(activity.deviceTypeByte, 8, new byte[]{0x01});
                    activity.writeData(updateData, false);
                    break;

                // Percent computed in sendProgress, which posts only when the body length is
                // known.
                case DOWNLOAD_PROGRESS:
                    int progress = (int) msg.obj;
                    activity.mProgressDialog.setProgress(progress);
                    break;

                // Closes the dialog and shows a toast; the request failure and copy failure paths
                // delete the temp file before sending this.
                case DOWNLOAD_ERROR:
                    if (activity.mProgressDialog.isShowing()) {
                        activity.mProgressDialog.dismiss();
                    }
                    Toast.makeText(activity.mInstance, activity.getString(R.string.logger_file_error), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The top bar binds onto the same root view, so both bindings refer to one inflated
        // layout.
        binding = ActivityDeviceSettingRcsBinding.inflate(getLayoutInflater());
        topBarBinding = LayoutTopBarBlackBinding.bind(binding.getRoot());
        setContentView(binding.getRoot());

        // 初始化BluetoothManager
        bluetoothManager = BluetoothManager.getInstance();

        // 初始化BluetoothWriteManager
        writeManager = BluetoothWriteManager.getInstance();

        // 获取设备类型和MAC地址
        deviceType = getIntent().getIntExtra("device_type", 0);
        // deviceType falls back to 0 when the extra is absent; only the MAC is checked before the
        // screen continues.
        deviceTypeByte = TransUtil.intToByteArray2New(deviceType);
        targetDeviceMac = getIntent().getStringExtra("device_mac");
        
        if (targetDeviceMac == null) {
            // 设备信息不完整，关闭页面
            ToastUtil.showLongToast(this, R.string.missing_device_info);
            finish();
            return;
        }

        // Type 515 hides the charging recovery records section; every other type shows it.
        if (deviceType == 515) {
            binding.llSettingRecords.setVisibility(View.GONE);
        } else {
            binding.llSettingRecords.setVisibility(View.VISIBLE);
        }

        // Not cancelable, so the user cannot close it mid-transfer; the upgrade logic relies on
        // isShowing to know a transfer is running.
        mProgressDialog = new ProgressDialog(mInstance);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMax(100);

        // 弹窗
        calibrationDialog = new CustomMaterialDialog(mInstance);
        calibrationDialog.setIcon(com.priteren.core.R.drawable.ic_warning);
        calibrationDialog.setTitle(R.string.calibration_confirm_title);
        calibrationDialog.setMessage(R.string.calibration_confirm_warning);
        calibrationDialog.setMessageColor(R.color.red);
        calibrationDialog.setOnDialogClickListener(new CustomMaterialDialog.OnDialogClickListener() {
            @Override
            public void onConfirmClick() {
                // Passes type and MAC on so the calibration screen addresses the same device.
                RCSCalibrationActivity.startActivity(mInstance, deviceType, targetDeviceMac);
            }

            @Override
            public void onCancelClick() {
                calibrationDialog.dismiss();
            }
        });

        // Views are set up before the connection check, so a 0x03 notification right after
        // subscribing finds autoPowerOffList and the labels ready.
        initDataAndViews();

        // 检查蓝牙连接并订阅通知
        checkBluetoothConnection();
    }

    @Override
    protected void initDataAndViews() {
        topBarBinding.tvTitle.setText(R.string.title_device_settings);
        topBarBinding.ivBack.setOnClickListener(v -> finish());

        // 获取充电回收日志数据
        String gsonStr = PreferenceUtils.getPrefString(mInstance, "preference_charging_recovery_log", null);
        // A missing or empty JSON string and a parse result of null all end as an empty list with
        // the clear button hidden.
        if (!TextUtils.isEmpty(gsonStr)) {
            dataList = JsonUtils.fromJson(gsonStr, new TypeToken<List<ChargingRecoveryLog>>() {
            });
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            if (dataList.isEmpty()) {
                binding.tvClearRecord.setVisibility(View.GONE);
            } else {
                binding.tvClearRecord.setVisibility(View.VISIBLE);
            }
        } else {
            binding.tvClearRecord.setVisibility(View.GONE);
        }

        // The adapter is given this dataList object; the clear action later empties the same
        // object in place and then calls notifyDataSetChanged.
        adapter = new CommonRecycleAdapter<ChargingRecoveryLog>(mActivity, R.layout.item_charging_recovery_log, dataList) {
            @Override
            public void convert(final ViewHolderRecycle viewHolder, final ChargingRecoveryLog log) {
                viewHolder.setText(R.id.tvMode, log.getModeStr(mInstance));
                viewHolder.setText(R.id.tvTime, log.getStartTime());
                viewHolder.setText(R.id.tvValue, log.getValue());

                // 使用此记录值
                viewHolder.getView(R.id.tvUse).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking a row applies its unit and returns its value to the caller,
                        // which ends this screen.
                        useRecordValue(log);
                    }
                });

            }
        };
        DividerItemDecoration divider = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable customDrawable = ContextCompat.getDrawable(mActivity, R.drawable.divider_rcs_log);
        divider.setDrawable(customDrawable);
        binding.rcvLog.addItemDecoration(divider);
        binding.rcvLog.setAdapter(adapter);

        if (dataList.isEmpty()) {
            binding.tvNoData.setVisibility(View.VISIBLE);
        } else {
            binding.tvNoData.setVisibility(View.GONE);
        }

        // 自动关机时间
        autoPowerOffList = Arrays.asList(getResources().getTextArray(R.array.auto_power_off));

        // The picker position is sent as the parameter byte, and the 0x03 notification's value is
        // used as an index into the same list, so the array order has to follow the device's
        // values.
        binding.llAutoPowerOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerUtils.onModernSinglePicker(mActivity, binding.tvAutoPowerOff, autoPowerOffList,
                        getString(R.string.auto_power_off), new PickerUtils.MyPickClickListener2() {
                            @Override
                            public void onPickClick(int position, String str) {
                                binding.tvAutoPowerOff.setText(str);

                                Log.i(TAG, "send data -> 设置自动关机");
                                // Sent with the loading dialog shown; a 0x0E notification then
                                // reports success or failure through its status byte.
                                byte[] data = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 0x0E, new byte[]{(byte) position});
                                writeData(data, true);

                            }
                        });
            }
        });


        // 重量单位
        weightUnitList = Arrays.asList(getResources().getTextArray(R.array.weight_unit));
        weightUnit = PreferenceUtils.getPrefString(mInstance, "preference_weight_unit", "kg-g");
        binding.tvWeightUnit.setText(weightUnit);

        binding.llWeightUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PickerUtils.onModernSinglePicker(mActivity, binding.tvWeightUnit, weightUnitList,
                        getString(R.string.weight_unit), new PickerUtils.MyPickClickListener2() {
                            @Override
                            public void onPickClick(int position, String str) {
                                // Re-picking the current unit returns early, so no conversion,
                                // save or event happens.
                                if (str.equals(weightUnit)) {  // 选择的单位与当前单位一致，不处理
                                    return;
                                }

                                // 先更新偏好数据
                                updatePreferencesData(mInstance, weightUnit, str);

                                // The field changes only after updatePreferencesData, which needs
                                // the old unit to parse the stored weights.
                                weightUnit = str; // 更新本地单位
                                binding.tvWeightUnit.setText(weightUnit);
                                PreferenceUtils.setPrefString(mInstance, "preference_weight_unit", weightUnit);
                                //通知其他页面单位变更
                                WeightUnitChangedEvent event = new WeightUnitChangedEvent(targetDeviceMac, weightUnit);
                                // Carries this device's MAC along with the new unit to every
                                // EventBus subscriber.
                                EventBus.getDefault().post(event);
                            }
                        });
            }
        });

        // OTA升级
        binding.llOTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both versions start at -1, so before the device and the server have answered
                // this falls into the up-to-date toast; firmware 110 with a server V1.12 (112)
                // opens the dialog.
                if (otaVersion > firmwareVersion) {
                    showUpdateDialog();
                } else {
                    // 已经是最新版本，不进行操作
                    ToastUtil.showLongToast(mInstance, getString(R.string.current_is_last_version));
                }
            }
        });

        // 重量校准
        binding.llWeightCalibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check keeps repeated taps from showing the dialog again.
                if (!calibrationDialog.isShowing()) {
                    calibrationDialog.show();
                }
            }
        });

        // 清除充电回收日志
        binding.tvClearRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog dialog = new MaterialDialog.Builder(mInstance)
                        .title(R.string.hint_label)  // 对话框标题
                        .content(R.string.dialog_content_clear_charging_recovery_records)  // 对话框内容
                        .positiveText(R.string.label_ok)  // 确定按钮文本
                        .negativeText(R.string.label_cancel)  // 取消按钮文本
                        .onPositive((dialog1, which) -> {
                            dialog1.dismiss();
                            dataList.clear();
                            adapter.notifyDataSetChanged();
                            binding.tvNoData.setVisibility(View.VISIBLE);
                            // An empty string under the log key is read by initDataAndViews as no
                            // records on the next start.
                            PreferenceUtils.setPrefString(mInstance, "preference_charging_recovery_log", "");
                            binding.tvClearRecord.setVisibility(View.GONE);
                        })  // 点击确定按钮回调
                        .onNegative((dialog1, which) -> {
                            dialog1.dismiss();
                        })  // 点击取消按钮回调
                        .show();  // 显示对话框
            }
        });

    }

    /**
     * The listener is registered before the check, so a disconnect is still caught; without a
     * connection no subscription is made and the screen shows no device values.
     */
    private void checkBluetoothConnection() {
        // 添加连接状态监听
        bluetoothManager.addConnectionStateListener(this);
        
        // 检查传递过来的设备是否已连接
        if (bluetoothManager.isConnectedToDevice(targetDeviceMac)) {
            subscribeToNotifications();
        } else {
            ToastUtil.showLongToast(this, R.string.device_not_connected);
        }
    }

    /**
     * Works out the record's unit, switches and converts the saved unit if it differs, then
     * returns mode, value and unit with RESULT_OK and finishes.
     */
    private void useRecordValue(ChargingRecoveryLog log) {
        String recordValue = log.getValue();
        // An empty value only shows a toast; the screen stays open.
        if (TextUtils.isEmpty(recordValue)) {
            ToastUtil.showShortToast(mInstance, getString(R.string.toast_record_no_value));
            return;
        }

        // 检测记录值的单位
        String recordUnit = detectUnitFromValue(recordValue);

        // An unrecognised value such as "500g" falls back to the current display unit, so no unit
        // switch happens.
        if (recordUnit == null) {
            // 无法识别单位，使用当前单位
            Log.w(TAG, "无法识别记录单位，使用当前单位: " + recordValue);
            recordUnit = weightUnit;
        }

        // 如果当前单位与记录单位不一致，更新单位
        String gsonStr = PreferenceUtils.getPrefString(mInstance, "preference_weight_unit", "kg-g");
        // Compares with the saved preference rather than the weightUnit field, and converts from
        // that saved unit, so the tank weights are parsed in the unit they were stored in.
        if (!recordUnit.equals(gsonStr)) {
            // 更新偏好数据（需要根据记录单位转换）
            updatePreferencesData(mInstance, gsonStr, recordUnit);
            
            weightUnit = recordUnit;
            binding.tvWeightUnit.setText(weightUnit);
            PreferenceUtils.setPrefString(mInstance, "preference_weight_unit", weightUnit);
            
            // 通知其他页面单位变更
            WeightUnitChangedEvent event = new WeightUnitChangedEvent(targetDeviceMac, weightUnit);
            EventBus.getDefault().post(event);
            
            Log.i(TAG, "单位已切换为记录单位: " + recordUnit);
        }

        // 返回记录值给上一页面
        Intent resultIntent = new Intent();
        // The caller receives the record's unit even when no switch was needed.
        resultIntent.putExtra("record_mode", log.getMode());
        resultIntent.putExtra("record_value", recordValue);
        resultIntent.putExtra("record_unit", recordUnit);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * 从记录值中检测单位
     * @param value 记录值字符串
     * @return 检测到的单位，如果无法识别则返回null
     */
    private String detectUnitFromValue(String value) {
        // Checks run in a fixed order on the lowercased text and the first match wins: "12KG"
        // gives kg, "1kg200g" gives kg-g, "3lbs4oz" gives lbs-oz, "3lbs" gives lbs, "4oz" gives oz
        // and "500g" gives null.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        
        // 转换为小写以便匹配
        String lowerValue = value.toLowerCase();
        
        // Has to come before the kg-g test, since any value ending in kg also contains both kg and
        // g.
        if (lowerValue.endsWith("kg")) {
            return "kg";
        }
        // 检查 kg-g 单位（包含 kg 和 g）
        if (lowerValue.contains("kg") && lowerValue.contains("g")) {
            return "kg-g";
        }
        
        // 检查 lbs-oz 单位（包含 lbs 和 oz）
        if (lowerValue.contains("lbs") && lowerValue.contains("oz")) {
            // Tested before the plain lbs and oz checks, which would otherwise claim the combined
            // values.
            return "lbs-oz";
        }
        
        // 检查 lbs 单位
        if (lowerValue.contains("lbs")) {
            return "lbs";
        }
        
        // 检查 oz 单位
        if (lowerValue.contains("oz")) {
            return "oz";
        }
        
        // 无法识别单位
        return null;
    }


    /**
     * Results are delivered on the main thread because updateUIData touches views; the Disposable
     * is kept so onDestroy can end the stream. An error is only logged, and the stream then
     * delivers nothing more.
     */
    private void subscribeToNotifications() {
        dataDisposable = bluetoothManager.getDeviceNotificationObservable(targetDeviceMac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateUIData, throwable -> {
                    // 通知订阅失败
                    Log.e(TAG, "通知订阅失败", throwable);
                });
    }

    /**
     * Reads byte 5 as the function code, byte 7 as a status, and bytes 9 and 11 as parameters; any
     * exception while parsing is logged and the frame is dropped.
     */
    private void updateUIData(byte[] data) {
        try {
            // Twelve bytes is the minimum because index 11 is the highest one read.
            if (data.length < 12) {
                Log.w(TAG, "数据长度异常");
                // 数据长度异常
                return;
            }

            // 直接从设备通知获取指示命令状态
            byte functionCode = data[5];  // 指示命令
            
            // 通知写入管理器有数据响应
            writeManager.handleResponse(targetDeviceMac, functionCode);

            // handleResponse above runs for every accepted frame, including codes this switch does
            // not know.
            switch (functionCode) {
                case 0x02:
                case 0x0E:   // 设置设备自动关机时间
                case 0x0F:  // 设置重量单位
                    // Status 0x01 means success; any other value shows the failure toast.
                    byte setStatus = data[7];  // 设置状态
                    if (setStatus == 0x01) {
                        ToastUtil.showShortToast(mInstance, R.string.setting_success);
                    } else {
                        ToastUtil.showShortToast(mInstance,  R.string.setting_failed);
                    }
                    break;

                case 0x08:  // 升级指令 指示命令
                    // After a write has failed or timed out, the next 0x08 frame only schedules a
                    // disconnect after 1 s and sends nothing more.
                    if (updateFailed) {
                        Log.e(TAG, "固件升级失败,准备断开连接！");
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bluetoothManager.disconnectDevice(targetDeviceMac);
                            }
                        }, 1000); // 延迟1000ms断开连接
                        return;
                    }
                    if (data[7] == 0x01) {  // 响应值为1继续传输
                        // The sendLength > 0 test keeps a zero-length start from counting as
                        // finished. On completion the first reply closes the dialog and sends exit
                        // 0x00; the reply to that finds the dialog closed, shows the completion
                        // toast and schedules the disconnect.
                        if (sendLength > 0 && sendLength == totalLength) {
                            // 进度已经100
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                                byte[] exitData = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 0x08, new byte[]{0x00});
                                writeData(exitData, false);
                            } else {
                                ToastUtil.showShortToast(mInstance, R.string.toast_update_complete);
                                // 更新完成自动断开连接
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        bluetoothManager.disconnectDevice(targetDeviceMac);
                                    }
                                }, 1000); // 延迟1000ms断开连接
                            }
                        } else {
                            // 计算下一个数据块
                            sendLength += 180;
                            // For totalLength 400 the replies give ranges 0–180 and 180–360, then
                            // 540 exceeds 400 so the range is 360–400 and sendLength is clamped to
                            // 400; the shown progress goes 45, 90, 100.
                            byte[] tempBytes;
                            if (sendLength > totalLength) {
                                tempBytes = Arrays.copyOfRange(updatePackage, sendLength - 180, totalLength);
                                sendLength = totalLength;

                            } else {
                                tempBytes = Arrays.copyOfRange(updatePackage, sendLength - 180, sendLength);
                            }
                            mProgressDialog.setProgress(sendLength * 100 / totalLength); // 更新进度
                            // 组合 188 字节的字节数组，包含固定数据和待发送数据
                            byte[] transVal = new byte[188];
                            // Each frame holds 188 bytes: total length at 0–3, this chunk's end
                            // offset at 4–7 and up to 180 data bytes from 8; a shorter last chunk
                            // leaves the tail as zeros, since new Java arrays start zeroed.
                            byte[] tempArr1 = TransUtil.intToByteArray(totalLength);
                            byte[] tempArr2 = TransUtil.intToByteArray(sendLength);
                            System.arraycopy(tempArr1, 0, transVal, 0, 4);
                            System.arraycopy(tempArr2, 0, transVal, 4, 4);
                            System.arraycopy(tempBytes, 0, transVal, 8, tempBytes.length);
                            // 发送数据包
                            Log.i(TAG, "send data -> 固件升级 sendLength：" + sendLength);
                            byte[] data2 = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 0x08, transVal);
                            writeData(data2, false);
                        }
                    } else {  // 升级失败
                        // Any status other than 0x01 aborts: the dialog closes, a toast shows and
                        // exit 0x00 is sent.
                        mProgressDialog.dismiss();
                        ToastUtil.showShortToast(mInstance, getString(R.string.ota_failed)); // 更新失败
                        byte[] transData = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 0x08, new byte[]{0x00});
                        writeData(transData, false);
                    }
                    break;

                // Both values are applied only when they change, so a repeated frame neither
                // redraws the labels nor starts another update check.
                case 0x03:  // 设备参数：自动关机时间、固件版本
                    byte param8 = data[9]; // 自动关机时间
                    // The received byte is used directly as the index into autoPowerOffList, the
                    // same index the picker sends.
                    if (autoPowerOff != param8) {
                        autoPowerOff = param8;
                        // 设置自动关机时间
                        binding.tvAutoPowerOff.setText(autoPowerOffList.get(autoPowerOff));
                    }

                    byte version0x0D = data[11]; // 固件版本
                    int version0x0DInt = TransUtil.byteToInt(version0x0D);
                    if (firmwareVersion != version0x0DInt) {
                        firmwareVersion = version0x0DInt;
                        Log.e(TAG, "固件版本" + firmwareVersion);

                        // Formats major.minor with a two-digit minor: 5 gives V0.05 and 112 gives
                        // V1.12, the same scale convertVersionToDecimal uses for the server
                        // version.
                        String firmwareVersionStr = String.format(Locale.US, "V%d.%02d", firmwareVersion / 100, firmwareVersion % 100); //10显示为V1.10, 不是显示V1.1
                        binding.tvOtaVersion.setText(firmwareVersionStr);

                        // 固件版本获取成功再检测更新
                        if (MyApplication.getInstance().isNetworkState()) {
                            // Reached only when the reported version changes, so the check runs
                            // once per version while the network is up.
                            checkUpdate();
                        }
                    }
                    break;
                default:
                    Log.w(TAG, "未知的函数码: " + functionCode);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "数据解析详细错误", e);
        }
    }

    /**
     * Downloads the offered package into the Update folder of the app's external files directory,
     * writing name.tmp first and renaming it to name only when complete.
     */
    private void getUpdatePackageInfo() {

        if (otaUpdateDataDTO == null) {
            ToastUtil.showShortToast(mActivity, R.string.current_is_last_version);
            return;
        }
        File saveDir = new File(getExternalFilesDir(null), "Update");
        if (!saveDir.exists()) {
            if (!saveDir.mkdirs()) {
                ToastUtil.showShortToast(mActivity, getString(R.string.create_dir_failed));
                return;
            }
        }
        final File tempFile = new File(saveDir, otaUpdateDataDTO.getFileName() + ".tmp");
        final File targetFile = new File(saveDir, otaUpdateDataDTO.getFileName());
        // Both paths are resolved canonically and must start with the Update directory plus a
        // separator, so a server file name whose path parts such as ../ lead outside it is
        // refused.
        if (!isInsideDir(saveDir, tempFile) || !isInsideDir(saveDir, targetFile)) {
            Log.e(TAG, "文件名无效: " + otaUpdateDataDTO.getFileName());
            mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            return;
        }

        APIAction.getUpdatePackage(mOkHttpHelper, otaUpdateDataDTO.getVersionId(), new BaseCallback<Response>() {

            @Override
            public void onRequestBefore() {
                mProgressDialog.setMessage(getString(R.string.dialog_content_update));
            }

            @Override
            public void onFailure(Request request, Exception e) {
                Log.e(TAG, "下载请求失败", e);
                deleteFile(tempFile);
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            }

            @Override
            public void onSuccess(final Response response, Response setCookie) {
                // The dialog is shown before the copy thread starts, so DOWNLOAD_PROGRESS messages
                // update a visible dialog.
                mProgressDialog.show();
                downloadFile(response, tempFile, targetFile);
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Log.e(TAG, "下载错误: " + errorCode, e);
                deleteFile(tempFile);
                ToastUtil.showShortToast(mActivity, getString(R.string.toast_server_error));
                // On this path the response is closed here; on success downloadFile's finally
                // block closes it instead.
                closeResponse(response);
            }

        });

    }

    private void downloadFile(final Response response, final File tempFile, final File targetFile) {
        // Copies on a plain thread because the body is read blocking; results reach the views only
        // through mHandler messages.
        new Thread(() -> {
            InputStream is = null;
            FileOutputStream fos = null;

            try {
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("Response body is null");
                }

                is = body.byteStream();
                // OkHttp reports -1 when the length is unknown, and sendProgress then posts
                // nothing.
                final long total = body.contentLength();
                fos = new FileOutputStream(tempFile);

                byte[] buffer = new byte[8192];
                long downloaded = 0;
                int readBytes;

                // Reads in 8 KB blocks and posts a progress message after each block.
                while ((readBytes = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, readBytes);
                    downloaded += readBytes;
                    sendProgress(downloaded, total);
                }

                fos.flush();
                closeQuietly(fos); // 显式关闭以确保刷新到磁盘

                // 重命名临时文件
                if (tempFile.renameTo(targetFile)) {
                    // Only the renamed file is handed on; a failed rename is thrown as IOException
                    // so the catch cleans up as for any other failure.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(DOWNLOAD_SUCCESS, targetFile), 500);
                } else {
                    throw new IOException("重命名文件失败");
                }

            } catch (Exception e) {
                Log.e(TAG, "下载失败", e);
                // Removing the temp file keeps a partial package from being left behind.
                deleteFile(tempFile);
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            } finally {
                // 确保所有资源都被关闭
                closeQuietly(is);
                closeQuietly(fos);
                // The finally block closes the streams and the response on success and failure
                // alike.
                closeResponse(response);
            }
        }).start();
    }

    /**
     * Canonical paths have . and .. resolved before the comparison, and the trailing separator
     * keeps a sibling such as Update2 from passing as inside Update; an IOException counts as
     * outside.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            Log.e(TAG, "路径解析失败", e);
            return false;
        }
    }

    /**
     * Null or absent files are ignored, and a failed delete is only logged.
     */
    private void deleteFile(File file) {
        if (file != null && file.exists()) {
            if (!file.delete()) {
                Log.w(TAG, "删除文件失败: " + file.getAbsolutePath());
            }
        }
    }

    private void sendProgress(long downloaded, long total) {
        // 4096 of 16384 bytes posts 25; the math stays in long until after the division.
        if (total > 0) {
            int progress = (int) (downloaded * 100 / total);
            mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_PROGRESS, progress));
        }
    }

    /**
     * Close errors are logged and swallowed so they never replace the download's own result.
     */
    private void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Log.e(TAG, "关闭流失败", e);
            }
        }
    }

    private void closeResponse(Response response) {
        if (response != null) {
            response.close();
        }
    }

    /**
     * paramsMap is cleared first so no entries from earlier requests are sent along with
     * deviceName.
     */
    private void checkUpdate() {
        // 清空并初始化参数
        paramsMap.clear();
        String deviceName = BlueToothModel.getDeviceInfo(deviceType);
        paramsMap.put("deviceName", deviceName);
        APIAction.getUpdatePackageInfo(mOkHttpHelper, paramsMap, new BaseCallback<String>() {

            @Override
            public void onRequestBefore() {
                Log.i(TAG, "onRequestBefore called!");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                Log.i(TAG, "onFailure called!");
            }

            @Override
            public void onSuccess(Response response, String result) {
                Log.i(TAG, "result->" + result);
                // The reply can arrive after the screen closes; a finishing activity ignores it.
                if (isFinishing()) return;

                // The body is parsed twice: once for the generic code, then as OTAUpdateResponse
                // only when the code is 200; other codes show the server's message.
                BaseResponse baseResponse = JsonUtils.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    // 成功
                    OTAUpdateResponse otaUpdateResponse = JsonUtils.fromJson(result, OTAUpdateResponse.class);
                    otaUpdateDataDTO = otaUpdateResponse.getData();
                    String otaVersionStr = otaUpdateDataDTO.getLatestVersion();
                    Log.e(TAG, "otaVersionStr->" + otaVersionStr);
                    if (!TextUtils.isEmpty(otaVersionStr)) {
                        // 将版本号转换为十进制数
                        try {
                            // "V1.12" gives 112, on the same scale as firmwareVersion.
                            otaVersion = convertVersionToDecimal(otaVersionStr);
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "版本号解析失败", e);
                            // A bad version string withdraws the offer, so the OTA row falls back
                            // to the up-to-date toast.
                            otaUpdateDataDTO = null;
                            return;
                        }
                        Log.e(TAG, "otaVersion->" + otaVersion);

                        // When newer, the version label is replaced by the red new-version text
                        // and the marker icon shows.
                        if (otaVersion > firmwareVersion) {
                            binding.tvOtaVersion.setText(R.string.new_version);
                            binding.tvOtaVersion.setTextColor(getResources().getColor(R.color.red));
                            // 检测到升级固件
                            binding.ivOtaVersion.setVisibility(View.VISIBLE);
                        } else {
                            binding.ivOtaVersion.setVisibility(View.GONE);
                        }
                    } else {
                        otaUpdateDataDTO = null;
                    }
                } else {
                    ToastUtil.showShortToast(mActivity, baseResponse.getMessage());
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Log.i(TAG, "onError called!");
            }
        });
    }

    /**
     * autoDismiss(false) leaves closing to the two callbacks; confirming dismisses and starts the
     * download.
     */
    private void showUpdateDialog() {

        if (otaUpdateDataDTO == null) {
            ToastUtil.showShortToast(mActivity, R.string.current_is_last_version);
            return;
        }

        // Release notes follow the app's current locale; a missing text becomes empty so only the
        // fixed prompt shows.
        Locale locale = LanguageUtil.getCurrentLocale(mInstance);
        String description = otaUpdateDataDTO.getDescriptionByLocal(locale);
        if (TextUtils.isEmpty(description)) {
            description = "";
        }

        MaterialDialog dialog = new MaterialDialog.Builder(mInstance)
                .title(R.string.firmware_update)  // 对话框标题
                .content(getString(R.string.check_new_version) + "\n" + description)  // 对话框内容
                .positiveText(R.string.label_ok)  // 确定按钮文本
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        getUpdatePackageInfo();
                    }
                })
                .negativeText(R.string.label_cancel)  // 取消按钮文本
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .show();
    }

    private byte[] getUpdatePackage() {
        String firmwarePath = mInstance.getApplicationContext().getExternalFilesDir(null).getPath() + "/update/xxx.bin";
        File firmwareFile = new File(firmwarePath);
        if (firmwareFile.exists()) {
            return TransUtil.readFileToByteArray(firmwarePath);
        }
        return null;
    }

    @Override
    public void onDeviceConnected(String deviceMac) {
        // 设备连接成功
    }

    /**
     * Only a disconnect of the device this screen was opened for makes it finish; other MACs are
     * ignored.
     */
    @Override
    public void onDeviceDisconnected(String deviceMac) {
        Log.d(TAG, "监听到设备断开连接");
        // 设备连接断开，退出当前页面
        if (deviceMac.equals(targetDeviceMac)) {
            Log.d(TAG, "监听到设备断开连接");
            finish();
        }
    }



    /**
     * Sends one frame for this device through the write manager, optionally under the loading
     * dialog; success only hides that dialog and logs, since setting results arrive separately as
     * notifications in updateUIData.
     */
    private void writeData(byte[] data, boolean showLoadingDialog) {
        if (showLoadingDialog) {
            showLoadingDialog();
        }

        // 使用BluetoothWriteManager发送数据
        writeManager.writeData(targetDeviceMac, data, new BluetoothWriteManager.WriteCallback() {
            @Override
            public void onSuccess(String deviceMac, byte[] response) {
                hideLoadingDialog();
                // 数据发送成功，设备已响应
                Log.i(TAG, "数据发送成功并收到响应: " + TransUtil.bytesToHexString(response));
            }

            @Override
            public void onError(String deviceMac, Throwable error) {
                Log.e(TAG, "数据发送失败: " + deviceMac, error);

                hideLoadingDialog();
                ToastUtil.showLongToast(RCSSettingActivity.this, R.string.send_failed);

                // A showing progress dialog means a transfer was running: it is closed,
                // updateFailed is set and exit 0x00 is sent, so the next 0x08 reply leads to the
                // delayed disconnect instead of another chunk.
                if (mProgressDialog.isShowing()) {
                    // 升级失败
                    mProgressDialog.dismiss();
                    updateFailed = true;
                    Log.e(TAG, "升级失败,发送退出升级指令！");
                    byte[] exitData = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 0x08, new byte[]{0x00});
                    // If this exit write fails as well, the dialog is already closed, so the
                    // failure handling does not repeat.
                    writeData(exitData, false);
                }
            }

            @Override
            public void onTimeout(String deviceMac) {
                hideLoadingDialog();
                // 设备响应超时
                Log.e(TAG, "设备响应超时: " + deviceMac);
                ToastUtil.showLongToast(RCSSettingActivity.this, R.string.device_response_timeout);

                // Handled the same way as a write error.
                if (mProgressDialog.isShowing()) {
                    // 升级失败
                    mProgressDialog.dismiss();
                    updateFailed = true;

                    Log.e(TAG, "升级失败,发送退出升级指令！");
                    byte[] exitData = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 0x08, new byte[]{0x00});
                    writeData(exitData, false);
                }
            }
        });
    }

    /**
     * Stops the notification stream, cancels this device's queued writes and unregisters the
     * listener, so results for this device no longer arrive here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消订阅
        if (dataDisposable != null && !dataDisposable.isDisposed()) {
            dataDisposable.dispose();
        }

        // 取消当前设备的所有待执行任务
        if (writeManager != null) {
            writeManager.cancelTask(targetDeviceMac);
        }
        bluetoothManager.removeConnectionStateListener(this);
    }

    /**
     * 将带V/v前缀的版本号（如V1.10）转换为十进制数（如1.1 → 101, V1.10 → 110）
     *
     * @param versionName 版本号字符串（如"V1.10"）
     * @return 转换后的十进制数
     * @throws IllegalArgumentException 如果版本号格式错误
     */
    public int convertVersionToDecimal(String versionName) {
        // Null or empty gives 0. After uppercasing, every V is removed and the rest must split
        // into exactly two numbers: "v1.10" gives 110, while "V2", "V1.2.3" and "V1.x" throw
        // IllegalArgumentException, the last by wrapping NumberFormatException.
        if (versionName == null || versionName.isEmpty()) {
            return 0;
        }

        try {
            // 去除V/v前缀
            String cleanVersion = versionName.toUpperCase();
            if (cleanVersion.contains("V") || cleanVersion.contains("v")) {
                cleanVersion = cleanVersion.replace("V", "");
            }

            String[] parts = cleanVersion.split("\\.");

            if (parts.length != 2) {
                throw new IllegalArgumentException("版本号格式不正确，应为 Vx.xx 格式");
            }

            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1]);

            // The minor part counts in hundredths of the major part, so V1.1 and V1.01 both give
            // 101.
            return major * 100 + minor;

        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("版本号包含无效数字: " + versionName, e);
        }
    }

    /**
     * 更新偏好数据中的重量单位
     * @param context 上下文
     * @param oldUnit 旧单位
     * @param newUnit 新单位
     */
    public static void updatePreferencesData(Context context, String oldUnit, String newUnit) {
        // 更新空罐重量
        String emptyWeightStr = PreferenceUtils.getPrefString(context, "preference_tank_empty_weight", "");
        // Each of the three tank weights is converted only when a value is stored: it is parsed
        // with oldUnit into a long, formatted with newUnit by WeightUnitUtil and saved back under
        // the same key.
        if (!TextUtils.isEmpty(emptyWeightStr)) {
            long emptyWeightGrams = WeightUnitUtil.parseToGrams(emptyWeightStr, oldUnit);
            String newEmptyWeight = WeightUnitUtil.convertWeight(emptyWeightGrams, newUnit);
            PreferenceUtils.setPrefString(context, "preference_tank_empty_weight", newEmptyWeight);
        }
        
        // 更新满罐重量
        String fullWeightStr = PreferenceUtils.getPrefString(context, "preference_tank_full_weight", "");
        if (!TextUtils.isEmpty(fullWeightStr)) {
            long fullWeightGrams = WeightUnitUtil.parseToGrams(fullWeightStr, oldUnit);
            String newFullWeight = WeightUnitUtil.convertWeight(fullWeightGrams, newUnit);
            PreferenceUtils.setPrefString(context, "preference_tank_full_weight", newFullWeight);
        }
        
        // 更新安全重量
        String safeWeightStr = PreferenceUtils.getPrefString(context, "preference_tank_safe_weight", "");
        if (!TextUtils.isEmpty(safeWeightStr)) {
            long safeWeightGrams = WeightUnitUtil.parseToGrams(safeWeightStr, oldUnit);
            String newSafeWeight = WeightUnitUtil.convertWeight(safeWeightGrams, newUnit);
            PreferenceUtils.setPrefString(context, "preference_tank_safe_weight", newSafeWeight);
        }
    }
}
