/*
 * Runs a two-step calibration of a connected Bluetooth device: first the zero step, then the
 * half-range step. Pressing the main button sends a one-byte command under function code 23
 * through the write manager. Device notifications come back on the main thread into updateUIData,
 * which passes code-23 frames to handleCalibrationStatus. A success code shows an overlay whose
 * confirm button either moves on to the half step or closes the screen, while fail codes, send
 * errors and timeouts restore the button for a retry. isProcessing blocks repeat presses, back and
 * exit while a step runs, and onDestroy sends an end command if calibration started but the half
 * step never succeeded.
 */
package com.fenvolix.hvacr.ui.device.rcs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.priteren.core.util.ToastUtil;
import com.priteren.core.util.TransUtil;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.databinding.ActivityRcsCalibrationSimpleBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarBlackBinding;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.manage.BluetoothWriteManager;
import com.fenvolix.hvacr.utils.ComProtocolUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;

public class RCSCalibrationSimpleActivity extends BaseActivity
        implements BluetoothManager.ConnectionStateListener {

    public static RCSCalibrationSimpleActivity newInstance() {
        return new RCSCalibrationSimpleActivity();
    }

    /**
     * Puts in the two extras that onCreate reads back: device_type, which picks the frame layout
     * and header bytes, and device_mac, which picks the device for writes, notifications and
     * disconnect checks.
     */
    public static void startActivity(Context context, int deviceType, String macAddress) {
        Intent intent = new Intent(context, RCSCalibrationSimpleActivity.class);
        intent.putExtra("device_type", deviceType);
        intent.putExtra("device_mac", macAddress);
        context.startActivity(intent);
    }

    // View Binding
    private ActivityRcsCalibrationSimpleBinding binding;
    /**
     * Bound to the same root view as binding, so the title and back arrow are views inside the
     * inflated calibration layout.
     */
    private LayoutTopBarBlackBinding topBarBinding;

    // 蓝牙管理
    private BluetoothManager bluetoothManager;

    // 写入管理器
    private BluetoothWriteManager writeManager;

    // RxJava Disposable
    private Disposable dataDisposable;

    // 数据
    private int deviceType;
    /**
     * Encoded once in onCreate from deviceType and put into every calibration frame built by
     * ComProtocolUtil.
     */
    private byte[] deviceTypeByte;
    /**
     * Key for every write, cancel, notification subscription and disconnect check; it is null if
     * the extra was not given.
     */
    private String targetDeviceMac;

    // 协议常量
    private static final int CALIBRATION_FUNC_CODE = 23;

    // 标定状态
    private static final int CALIB_STATUS_ZERO_FAIL = 0;
    /**
     * Values compared with data[7] of a function-code-23 notification.
     */
    private static final int CALIB_STATUS_ZERO_SUCCESS = 1;
    private static final int CALIB_STATUS_ZERO_STABLE = 2;
    private static final int CALIB_STATUS_ZERO_UNSTABLE = 3;
    private static final int CALIB_STATUS_HALF_FAIL = 4;
    private static final int CALIB_STATUS_HALF_SUCCESS = 5;
    private static final int CALIB_STATUS_HALF_STABLE = 6;
    private static final int CALIB_STATUS_HALF_UNSTABLE = 7;

    // 控制命令
    private static final byte CALIB_CMD_END = 0x00;
    /**
     * Sent as the single parameter byte of function code 23; END is also sent when the screen
     * closes mid-calibration.
     */
    private static final byte CALIB_CMD_START_ZERO = 0x01;
    private static final byte CALIB_CMD_START_HALF = 0x02;

    // 标定步骤
    private static final String STEP_ZERO = "zero";
    /**
     * currentStep moves from zero to half only in onSuccessConfirm and never goes back.
     */
    private static final String STEP_HALF = "half";

    // 状态变量
    private String currentStep = STEP_ZERO;
    /**
     * Set in startCalibration and cleared only by setStepUI; while it is true, button taps, back
     * and exit are ignored.
     */
    private boolean isProcessing = false;

    // 标定是否已开始
    private boolean calibrationStarted = false;
    // 标定是否已完成
    private boolean calibrationFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRcsCalibrationSimpleBinding.inflate(getLayoutInflater());
        topBarBinding = LayoutTopBarBlackBinding.bind(binding.getRoot());
        setContentView(binding.getRoot());

        // 初始化蓝牙管理器
        bluetoothManager = BluetoothManager.getInstance();
        writeManager = BluetoothWriteManager.getInstance();

        // A missing type extra gives 0, which is still encoded into deviceTypeByte and sent.
        deviceType = getIntent().getIntExtra("device_type", 0);
        deviceTypeByte = TransUtil.intToByteArray2New(deviceType);
        targetDeviceMac = getIntent().getStringExtra("device_mac");

        // Views and listeners are set up even when the connection check fails, but in that case no
        // subscription exists, so no status frame can reach handleCalibrationStatus.
        initDataAndViews();
        checkBluetoothConnection();
    }

    @Override
    protected void initDataAndViews() {
        topBarBinding.tvTitle.setText(R.string.device_calibration);
        // The back arrow goes through onExitTap, so it obeys the same isProcessing guard as the
        // system back key.
        topBarBinding.ivBack.setOnClickListener(v -> onExitTap());

        // 设置初始UI
        setStepUI();

        // 主按钮点击事件
        binding.btnRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 再次点击确保防抖
                if (isProcessing) {
                    return;
                }
                startCalibration();
            }
        });

        // 成功浮层确认按钮
        binding.tvSuccessOk.setOnClickListener(v -> onSuccessConfirm());
    }

    /**
     * 开始标定
     */
    private void startCalibration() {
        // 设置处理状态
        isProcessing = true;
        // calibrationStarted is never reset, so onDestroy will send END unless the half step
        // succeeded.
        calibrationStarted = true;

        // 更新按钮状态
        setLoadingState(true);

        // 根据步骤发送对应的标定指令
        if (STEP_ZERO.equals(currentStep)) {
            Log.i(TAG, "send data -> 开始零点标定");
            sendCalibrationCommand(CALIB_CMD_START_ZERO);
        } else {
            Log.i(TAG, "send data -> 开始半量程标定");
            sendCalibrationCommand(CALIB_CMD_START_HALF);
        }
    }

    /**
     * 设置加载状态
     */
    private void setLoadingState(boolean isLoading) {
        binding.btnRoot.setClickable(!isLoading);

        if (isLoading) {
            // 显示加载状态：灰色背景 + loading + 标定中文案
            binding.btnRoot.setBackgroundResource(R.drawable.shape_round_gray_dark_50);
            binding.pbLoading.setVisibility(View.VISIBLE);
            binding.tvBtnText.setText(R.string.calibration_processing);
        } else {
            // 恢复默认状态：黄色背景 + 无loading + 按钮文案
            binding.btnRoot.setBackgroundResource(R.drawable.shape_round_yellow_50);
            binding.pbLoading.setVisibility(View.GONE);

            // The label follows currentStep, so after the switch to the half step the idle button
            // shows the half-range start text.
            String buttonText = STEP_ZERO.equals(currentStep)
                    ? getString(R.string.calibration_status_zero_start)
                    : getString(R.string.calibration_status_half_start);
            binding.tvBtnText.setText(buttonText);
        }
    }

    /**
     * 设置步骤UI
     */
    private void setStepUI() {
        if (STEP_ZERO.equals(currentStep)) {
            // 零点标定UI
            binding.tvTip.setText(R.string.calibration_zero_start_no_load_tip);
        } else {
            // 半量程标定UI
            binding.tvTip.setText(R.string.calibration_half_start_put_weight_tip);
        }

        // 重置处理状态
        isProcessing = false;
        // Every path that lets the user retry or move on calls this method, because it is the only
        // place that sets isProcessing back to false.
        setLoadingState(false);
    }

    /**
     * 成功浮层确认按钮点击
     */
    private void onSuccessConfirm() {
        binding.llSuccessOverlay.setVisibility(View.GONE);

        // Confirming after zero success only switches the tip and label; the user must press the
        // button again to send the half command.
        if (STEP_ZERO.equals(currentStep)) {
            // 零点标定完成，切换到半量程标定
            currentStep = STEP_HALF;
            setStepUI();
        } else {
            // 半量程标定完成，关闭页面
            ToastUtil.showLongToast(mInstance, R.string.calibration_all_done);
            // calibrationFinished is already true on this path, so onDestroy sends no second END.
            finish();
        }
    }

    /**
     * 显示成功浮层
     */
    private void showSuccessOverlay(int titleResId) {
        binding.tvSuccessTitle.setText(titleResId);
        binding.llSuccessOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * 处理标定状态
     */
    private void handleCalibrationStatus(int status) {
        // Codes 0 to 3 belong to the zero step and 4 to 7 to the half step. Stable and unstable
        // codes only log, so the button stays in loading and isProcessing stays true until a
        // success or fail code arrives, or the command fails to send (writeData).
        switch (status) {
            // isProcessing is left true while the overlay is shown, so back and exit stay blocked
            // until the user confirms (or the half step's end command fails to send).
            case CALIB_STATUS_ZERO_SUCCESS:
                // 零点标定成功，显示成功浮层
                showSuccessOverlay(R.string.calibration_zero_done);
                break;

            case CALIB_STATUS_HALF_SUCCESS:
                // 半量程标定成功
                sendCalibrationCommand(CALIB_CMD_END);
                // The flag is set when END is queued, not when its reply arrives, so onDestroy
                // treats the run as finished even if this write later fails.
                calibrationFinished = true;

                // 显示成功浮层
                showSuccessOverlay(R.string.calibration_half_done);
                break;

            case CALIB_STATUS_ZERO_FAIL:
                // 零点标定失败，恢复按钮并显示错误
                ToastUtil.showLongToast(mInstance, R.string.calibration_status_zero_fail);
                // setStepUI keeps currentStep, so the retry repeats the same step.
                setStepUI();
                break;

            case CALIB_STATUS_HALF_FAIL:
                // 半量程标定失败，恢复按钮并显示错误
                ToastUtil.showLongToast(mInstance, R.string.calibration_status_half_fail);
                setStepUI();
                break;

            case CALIB_STATUS_ZERO_STABLE:
            case CALIB_STATUS_ZERO_UNSTABLE:
                // 中间状态，零点标定进行中
                Log.i(TAG, "零点标定进行中, 状态=" + status);
                break;

            case CALIB_STATUS_HALF_STABLE:
            case CALIB_STATUS_HALF_UNSTABLE:
                // 中间状态，半量程标定进行中
                Log.i(TAG, "半量程标定进行中, 状态=" + status);
                break;

            default:
                // 未知状态
                Log.w(TAG, "未知的标定状态: " + status);
                break;
        }
    }

    /**
     * 发送标定控制指令
     */
    private void sendCalibrationCommand(byte subCommand) {
        // One parameter byte per frame; for example, starting the half step builds a frame from
        // deviceTypeByte, function code 23 and {0x02}.
        byte[] subParaData = new byte[]{subCommand};
        byte[] bytes = ComProtocolUtil.writeSingleParamData(deviceTypeByte, CALIBRATION_FUNC_CODE, subParaData);

        // Passing false skips the loading dialog, since the button's own loading state already
        // shows progress.
        writeData(bytes, false);
    }

    /**
     * 发送结束标定指令（静默发送，用于Activity退出时）
     */
    private void sendCalibrationEndSilently() {
        byte[] subParaData = new byte[]{CALIB_CMD_END};
        // Builds the same frame as sendCalibrationCommand(CALIB_CMD_END), but its callbacks do
        // nothing because the views are being torn down.
        byte[] bytes = ComProtocolUtil.writeSingleParamData(deviceTypeByte, CALIBRATION_FUNC_CODE, subParaData);

        // 静默发送，不显示加载框
        writeManager.writeData(targetDeviceMac, bytes, new BluetoothWriteManager.WriteCallback() {
            @Override
            public void onSuccess(String macAddress, byte[] response) {
                // Activity退出时不需要处理响应
            }

            @Override
            public void onError(String macAddress, Throwable throwable) {
                // Activity退出时不需要显示错误
            }

            @Override
            public void onTimeout(String macAddress) {
                // Activity退出时不需要处理超时
            }
        });
    }

    private void checkBluetoothConnection() {
        // 添加连接状态监听器
        bluetoothManager.addConnectionStateListener(this);

        // 检查连接状态
        if (!bluetoothManager.isConnectedToDevice(targetDeviceMac)) {
            ToastUtil.showLongToast(this, R.string.device_not_connected);
            // Returning here leaves dataDisposable null, and onDestroy's null check covers that
            // case.
            return;
        }

        subscribeToNotifications();
    }

    /**
     * Frames are observed on the main thread so the handlers can update views directly; onDestroy
     * disposes the subscription.
     */
    private void subscribeToNotifications() {
        // 订阅设备通知
        dataDisposable = bluetoothManager.getDeviceNotificationObservable(targetDeviceMac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateUIData, throwable -> Log.e(TAG, "通知订阅失败", throwable));
    }

    private void updateUIData(byte[] data) {
        try {
            // Twelve bytes is enough for the function code at index 5 and the status at index 7.
            if (data.length < 12) {
                Log.w(TAG, "数据长度异常");
                return;
            }
            byte funcCode = data[5];

            // 处理响应
            writeManager.handleResponse(targetDeviceMac, funcCode);

            switch (funcCode) {
                case (byte) 0x03: // 实时数据
                    byte[] forceBytes;
                    // For type 515 the 4-byte force field starts one byte earlier: indexes 15 to
                    // 18 instead of 16 to 19.
                    if (deviceType == 515) {
                        forceBytes = Arrays.copyOfRange(data, 15, 19);
                    } else {
                        forceBytes = Arrays.copyOfRange(data, 16, 20);
                    }
                    // The bytes are reversed before bytes2SignLong turns them into a signed value.
                    forceBytes = TransUtil.reverseBytes(forceBytes);
                    long intForce = TransUtil.bytes2SignLong(forceBytes);
                    // 不在标定界面显示实时力值
                    break;

                // The cast to byte makes the case comparable with the byte read from data[5].
                case (byte) CALIBRATION_FUNC_CODE: // 标定反馈
                    // 处理标定状态响应
                    int calibStatus = data[7];
                    handleCalibrationStatus(calibStatus);
                    break;

                default:
                    Log.w(TAG, "未知的函数码: " + funcCode);
                    break;
            }
        } catch (Exception e) {
            // Catching here inside onNext means a bad frame is only logged and the subscription
            // keeps running.
            Log.e(TAG, "数据解析详细错误", e);
        }
    }

    /**
     * needTIME decides whether the loading dialog is shown, but hideLoadingDialog runs in every
     * callback either way.
     */
    private void writeData(byte[] value, boolean needTIME) {
        if (needTIME) {
            showLoadingDialog();
        }

        writeManager.writeData(targetDeviceMac, value, new BluetoothWriteManager.WriteCallback() {
            @Override
            public void onSuccess(String macAddress, byte[] response) {
                // Success only logs, because the step's outcome comes from the code-23 status
                // notification, not from this reply.
                hideLoadingDialog();
                Log.i(TAG, "数据发送成功并收到响应: " + TransUtil.bytesToHexString(response));
            }

            @Override
            public void onError(String macAddress, Throwable throwable) {
                hideLoadingDialog();
                Log.e(TAG, "数据发送失败: " + macAddress, throwable);
                ToastUtil.showLongToast(RCSCalibrationSimpleActivity.this, R.string.send_failed);
                // No status will come for this command, so the step can be started again.
                setStepUI();
            }

            @Override
            public void onTimeout(String macAddress) {
                hideLoadingDialog();
                Log.e(TAG, "设备响应超时: " + macAddress);
                ToastUtil.showLongToast(RCSCalibrationSimpleActivity.this, R.string.device_response_timeout);
                // A timeout resets the step the same way a send error does, so the button becomes
                // usable again.
                setStepUI();
            }
        });
    }

    private void onExitTap() {
        // Also blocks exit while a success overlay waits for confirmation, because isProcessing is
        // still true then.
        if (isProcessing) {
            ToastUtil.showLongToast(mInstance, R.string.calibration_waiting_finish);
            return;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (isProcessing) {
            ToastUtil.showLongToast(mInstance, R.string.calibration_waiting_finish);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 清理RxJava订阅
        if (dataDisposable != null && !dataDisposable.isDisposed()) {
            // Disposing first stops status frames from reaching views that are being destroyed.
            dataDisposable.dispose();
        }

        // 清理写入管理器资源
        if (writeManager != null) {
            // Pending work for this device is cancelled first, and the silent END is written
            // afterwards as a new write.
            writeManager.cancelTask(targetDeviceMac);

            // 如果标定已开始且未完成，静默发送结束标定指令
            if (calibrationStarted && !calibrationFinished) {
                sendCalibrationEndSilently();
            }
        }
        bluetoothManager.removeConnectionStateListener(this);
    }

    // ConnectionStateListener 回调方法
    @Override
    public void onDeviceConnected(String macAddress) {
        // 设备已连接，无需处理
    }

    @Override
    public void onDeviceDisconnected(String macAddress) {
        Log.d(TAG, "监听到设备断开连接");
        // Disconnects of other devices are ignored. Finishing runs onDestroy, which still tries
        // the silent END if calibration was left open.
        if (macAddress.equals(targetDeviceMac)) {
            // 当前设备断开，直接退出页面
            finish();
        }
    }
}
