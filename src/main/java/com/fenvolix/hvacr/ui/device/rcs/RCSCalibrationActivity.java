/*
 * Guides a user through a two-stage calibration of a Bluetooth weighing device over one
 * connection: the zero point first, then half range. onCreate reads the device type and MAC from
 * the launching Intent, wires the buttons, and subscribes to device notifications only if that
 * device is already connected. Each notification frame is routed by its function code: code 3
 * refreshes the weight text, and code 0x17 carries a status that drives both the button, status
 * and seekbar state and a single shared dialog. Commands go out through writeManager as function
 * 0x17 with a one-byte payload. The flags calibrationStarted and calibrationFinished decide
 * whether onDestroy still sends the end command.
 */
package com.fenvolix.hvacr.ui.device.rcs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.core.util.PreferenceUtils;
import com.priteren.core.util.ToastUtil;
import com.priteren.core.util.TransUtil;
import com.priteren.core.widget.CustomMaterialDialog;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.databinding.ActivityRcsCalibrationBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarBlackBinding;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.manage.BluetoothWriteManager;
import com.fenvolix.hvacr.utils.ComProtocolUtil;
import com.fenvolix.hvacr.utils.WeightUnitUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;

/**
 * 标定Activity
 */
public class RCSCalibrationActivity extends BaseActivity implements BluetoothManager.ConnectionStateListener {

    // 标定功能码
    private static final int CALIBRATION_FUNC_CODE = 0x17;
    // 标定结束命令
    private static final byte CALIB_CMD_END = 0x00;

    // 开始零点标定
    private static final byte CALIB_CMD_START_ZERO = 0x01;
    // 开始半量程标定
    private static final byte CALIB_CMD_START_HALF = 0x02;
    // 零点临时失败
    private static final int CALIB_STATUS_ZERO_FAIL = 0;
    // 零点标定成功
    private static final int CALIB_STATUS_ZERO_SUCCESS = 1;
    // 零点标定稳定中
    private static final int CALIB_STATUS_ZERO_STABLE = 2;
    // 零点标定不稳定
    private static final int CALIB_STATUS_ZERO_UNSTABLE = 3;
    // 半量程临时失败
    private static final int CALIB_STATUS_HALF_FAIL = 4;
    // 半量程标定成功
    private static final int CALIB_STATUS_HALF_SUCCESS = 5;
    // 半量程标定稳定中
    private static final int CALIB_STATUS_HALF_STABLE = 6;
    // 半量程标定不稳定
    private static final int CALIB_STATUS_HALF_UNSTABLE = 7;

    /**
     * Delay in milliseconds passed to Handler.postDelayed before an auto-dismiss dialog closes
     * itself.
     */
    private static final long DIALOG_AUTO_DISMISS_DELAY = 1000;

    /**
     * Builds the object directly with its constructor, so it carries no Intent extras;
     * startActivity below is the path that supplies device_type and device_mac.
     */
    public static RCSCalibrationActivity newInstance() {
        return new RCSCalibrationActivity();
    }

    // ViewBinding
    private ActivityRcsCalibrationBinding binding;
    /**
     * Bound to the same root view as binding, so the top bar's views are looked up inside the
     * activity layout rather than in a separate layout.
     */
    private LayoutTopBarBlackBinding topBarBinding;
    /**
     * One dialog shared by every status popup; it is created once in initDataAndViews, and
     * showCalibrationDialog changes its icon and title for each status.
     */
    private CustomMaterialDialog finishDialog;

    // 蓝牙相关
    private BluetoothManager bluetoothManager;
    private BluetoothWriteManager writeManager;
    /**
     * Notification subscription; it stays null when the device was not connected at start, which
     * is why onDestroy checks it for null.
     */
    private Disposable dataDisposable;

    // 数据相关
    private String weightUnit;
    /**
     * Read from the Intent with default 0; value 515 selects a different weight byte offset in
     * updateUIData.
     */
    private int deviceType;
    /**
     * Converted once from deviceType and reused in every command frame built by
     * ComProtocolUtil.writeSingleParamData.
     */
    private byte[] deviceTypeByte;
    /**
     * MAC used to address every write, to pick the notification stream and to filter disconnect
     * events.
     */
    private String targetDeviceMac;

    // 对话框管理
    private Handler dialogHandler;
    /**
     * The pending auto-dismiss runnable; it is removed before any new dialog is shown so an older
     * timer cannot close a newer message.
     */
    private Runnable dialogDismissTask;
    /**
     * Set when the user confirms either stage; onDestroy sends the end command only while this is
     * true and calibrationFinished is false.
     */
    private boolean calibrationStarted = false;
    /**
     * Set on the first half-range success frame; repeated success frames then skip resending the
     * end command and the toast.
     */
    private boolean calibrationFinished = false;
    /**
     * Message of the last auto-dismiss dialog, used to skip showing the same message twice in a
     * row; any persistent dialog resets it to 0, so a sequence of zero fail, zero stable, zero
     * fail shows the fail dialog both times.
     */
    private int lastFinalDialogMessageRes = 0; // 最后一个最终弹窗的消息资源ID

    /**
     * Launch helper that puts the device type and MAC into the extras that onCreate reads back
     * under the same keys.
     */
    public static void startActivity(Context from, int deviceType, String deviceMac) {
        Intent intent = new Intent(from, RCSCalibrationActivity.class);
        intent.putExtra("device_type", deviceType);
        intent.putExtra("device_mac", deviceMac);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 使用ViewBinding初始化布局
        binding = ActivityRcsCalibrationBinding.inflate(getLayoutInflater());
        // The top bar binding must be created from the inflated root before any view is used in
        // initDataAndViews.
        topBarBinding = LayoutTopBarBlackBinding.bind(binding.getRoot());
        setContentView(binding.getRoot());

        // 初始化蓝牙管理器
        bluetoothManager = BluetoothManager.getInstance();
        writeManager = BluetoothWriteManager.getInstance();

        // 获取设备类型
        deviceType = getIntent().getIntExtra("device_type", 0);
        // A missing extra gives deviceType 0, and that value is still converted and sent in
        // command frames.
        deviceTypeByte = TransUtil.intToByteArray2New(deviceType);
        targetDeviceMac = getIntent().getStringExtra("device_mac");

        initDataAndViews();
        // Runs last because it needs targetDeviceMac and both managers set above.
        checkBluetoothConnection();
    }

    @Override
    protected void initDataAndViews() {
        // 设置标题
        topBarBinding.tvTitle.setText(R.string.device_calibration);

        // 返回按钮点击事件
        topBarBinding.ivBack.setOnClickListener(v -> finish());

        // 获取重量单位设置
        weightUnit = PreferenceUtils.getPrefString(mInstance, "preference_weight_unit", "kg-g");

        // 零点标定按钮
        binding.tvZeroPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the device has the stage locked; updateCalibrationUI is what
                // re-enables the button from status frames.
                if (!binding.tvZeroPoint.isEnabled()) {
                    return;
                }
                // The command is sent only after the user confirms the no-load prompt; both stage
                // buttons stay disabled until a status frame re-enables one of them.
                showCalibrationConfirm(R.string.calibration_zero_start_no_load_tip, () -> {
                    binding.tvZeroPoint.setEnabled(false);
                    binding.tvHalfPoint.setEnabled(false);
                    Log.i(TAG, "send data -> 开始零点标定");
                    binding.tvStatus.setText(R.string.calibration_status_zero_start);
                    binding.tvStatus.setTextColor(getResources().getColor(R.color.blue_text));
                    calibrationStarted = true;
                    sendCalibrationCommand(CALIB_CMD_START_ZERO);
                });
            }
        });

        // 半量程标定按钮
        binding.tvHalfPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!binding.tvHalfPoint.isEnabled()) {
                    return;
                }
                // 显示半量程标定确认对话框
                showCalibrationConfirm(R.string.calibration_half_start_put_weight_tip, () -> {
                    binding.tvHalfPoint.setEnabled(false);
                    Log.i(TAG, "send data -> 开始半量程标定");
                    binding.tvStatus.setText(R.string.calibration_status_half_start);
                    binding.tvStatus.setTextColor(getResources().getColor(R.color.blue_text));
                    calibrationStarted = true;
                    sendCalibrationCommand(CALIB_CMD_START_HALF);
                });
            }
        });

        // 进度条切换监听
        binding.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The seekbar acts as a three-step progress marker: updateCalibrationUI sets only
                // 0, 50 and 100, and any other position leaves the marker views unchanged.
                if (progress == 0) {
                    binding.v1.setVisibility(View.GONE);
                    binding.v2.setVisibility(View.VISIBLE);
                    binding.v3.setVisibility(View.VISIBLE);
                    binding.v2.setBackgroundResource(R.drawable.shape_oval_gray_dark);
                    binding.v3.setBackgroundResource(R.drawable.shape_oval_gray_dark);
                } else if (progress == 50) {
                    binding.v1.setVisibility(View.VISIBLE);
                    binding.v2.setVisibility(View.GONE);
                    binding.v3.setVisibility(View.VISIBLE);
                    binding.v1.setBackgroundResource(R.drawable.shape_oval_gray_accent);
                    binding.v3.setBackgroundResource(R.drawable.shape_oval_gray_dark);
                } else if (progress == 100) {
                    binding.v1.setVisibility(View.VISIBLE);
                    binding.v2.setVisibility(View.VISIBLE);
                    binding.v3.setVisibility(View.GONE);
                    binding.v1.setBackgroundResource(R.drawable.shape_oval_gray_accent);
                    binding.v2.setBackgroundResource(R.drawable.shape_oval_gray_accent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // 初始化结束弹窗
        finishDialog = new CustomMaterialDialog(mInstance);
        finishDialog.setIcon(R.mipmap.ic_charging_finish);
        finishDialog.setShowMessage(false);
        finishDialog.setShowConfirmButton(false);
        finishDialog.setShowCancelButton(false);
    }

    /**
     * 显示标定确认对话框
     */
    private void showCalibrationConfirm(int messageRes, Runnable onConfirm) {
        // Not cancelable, so only OK or Cancel can close it, and onConfirm runs only on OK.
        new MaterialDialog.Builder(mInstance)
                .title(R.string.hint_label)
                .titleGravity(GravityEnum.CENTER)
                .content(messageRes)
                .contentColor(getResources().getColor(R.color.red))
                .positiveText(R.string.label_ok)
                .negativeText(R.string.label_cancel)
                .onPositive((dialog, which) -> onConfirm.run())
                .onNegative((dialog, which) -> dialog.dismiss())
                .cancelable(false)
                .show();
    }

    /**
     * 发送标定命令
     */
    private void sendCalibrationCommand(byte command) {
        // Frames a single parameter under function code 0x17 with the one-byte command, and writes
        // it without a loading dialog.
        byte[] data = ComProtocolUtil.writeSingleParamData(deviceTypeByte, CALIBRATION_FUNC_CODE,
                new byte[]{command});
        writeData(data, false);
    }

    /**
     * 发送标定结束命令（不显示加载对话框）
     */
    private void sendCalibrationEndSilently() {
        // Same frame as sendCalibrationCommand with command 0x00, but with empty callbacks,
        // because it is only called from onDestroy, when no toast or dialog should be raised on
        // the closing screen.
        byte[] data = ComProtocolUtil.writeSingleParamData(deviceTypeByte, CALIBRATION_FUNC_CODE,
                new byte[]{CALIB_CMD_END});
        writeManager.writeData(targetDeviceMac, data, new BluetoothWriteManager.WriteCallback() {
            @Override
            public void onSuccess(String deviceMac, byte[] response) {
                // 不显示成功提示
            }

            @Override
            public void onError(String deviceMac, Throwable error) {
                // 不处理错误
            }

            @Override
            public void onTimeout(String deviceMac) {
                // 不处理超时
            }
        });
    }

    /**
     * 检查蓝牙连接
     */
    private void checkBluetoothConnection() {
        // The listener is registered before the connection check, so disconnect events still
        // finish the screen even when no subscription is made; onDestroy removes it
        // unconditionally.
        bluetoothManager.addConnectionStateListener(this);
        if (!bluetoothManager.isConnectedToDevice(targetDeviceMac)) {
            // Without a connection nothing is subscribed, so no weight or status frames arrive,
            // although the buttons can still send commands.
            ToastUtil.showLongToast(this, R.string.device_not_connected);
            return;
        }
        // 订阅通知用于状态显示
        subscribeToNotifications();
    }

    /**
     * 使用BluetoothManager订阅通知
     */
    private void subscribeToNotifications() {
        // Work is subscribed on the io scheduler and results are delivered on the main thread,
        // because updateUIData touches views; an error is only logged, and the stream is not
        // resubscribed.
        dataDisposable = bluetoothManager.getDeviceNotificationObservable(targetDeviceMac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::updateUIData,
                        error -> Log.e(TAG, "通知订阅失败", error)
                );
    }

    /**
     * 更新UI数据
     */
    private void updateUIData(byte[] data) {
        try {
            // Frames shorter than 12 bytes are dropped before any field is read.
            if (data.length < 12) {
                Log.w(TAG, "数据长度异常");
                return;
            }

            // Byte 5 holds the function code; every frame's code, including unknown ones, is
            // passed to writeManager.handleResponse before dispatch.
            byte funcCode = data[5];
            writeManager.handleResponse(targetDeviceMac, funcCode);
            switch (funcCode) {
                case 3:
                    // 称重返回
                    double weight;
                    if (deviceType == 515) {
                        // Arrays.copyOfRange pads with zeros when the frame ends before the range
                        // does, and throws when the start index is past the end; the catch below
                        // logs that case.
                        byte[] valueBytes = Arrays.copyOfRange(data, 15, 19);
                        // The four bytes are reversed before bytes2SignLong reads them as a signed
                        // value, which is then passed on as a double.
                        weight = TransUtil.bytes2SignLong(TransUtil.reverseBytes(valueBytes));
                    } else {
                        byte[] valueBytes = Arrays.copyOfRange(data, 16, 20);
                        weight = TransUtil.bytes2SignLong(TransUtil.reverseBytes(valueBytes));
                    }
                    updateWeightUI(weight);
                    break;
                case CALIBRATION_FUNC_CODE:
                    // 标定状态返回
                    int status = data[7];
                    updateCalibrationUI(status);
                    // 根据状态显示弹窗
                    updateDialog(status);
                    break;
                default:
                    Log.w(TAG, "未知的函数码: " + funcCode);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "数据解析详细错误", e);
        }
    }

    /**
     * 更新重量显示
     */
    private void updateWeightUI(double weight) {
        // WeightUnitUtil formats the raw value according to the unit preference read in
        // initDataAndViews.
        String weightStr = WeightUnitUtil.convertWeight(weight, weightUnit);
        binding.tvCurrentWeight.setText(weightStr);
    }

    /**
     * 更新标定UI状态
     */
    private void updateCalibrationUI(int status) {
        // Holds the stage rules. A zero fail re-enables only the zero button and resets the
        // seekbar to 0. A zero success unlocks the half button and moves the seekbar to 50. Stable
        // and unstable frames lock both buttons. A half fail re-enables only the half button at
        // 50.
        switch (status) {
            case CALIB_STATUS_ZERO_FAIL:
                // 零点临时失败
                binding.tvZeroPoint.setEnabled(true);
                binding.tvZeroPoint.setText(R.string.label_start);
                binding.tvZeroPoint.setBackgroundResource(R.drawable.shape_round_yellow_50);
                binding.tvHalfPoint.setEnabled(false);
                binding.tvStatus.setText(R.string.calibration_status_zero_fail);
                binding.tvStatus.setTextColor(getResources().getColor(R.color.red));
                binding.seekbar.setProgress(0);
                break;

            case CALIB_STATUS_ZERO_SUCCESS:
                // 零点标定成功
                binding.tvStatus.setText(R.string.calibration_zero_done_tips);
                binding.tvStatus.setTextColor(getResources().getColor(R.color.green_text));
                binding.tvZeroPoint.setEnabled(false);
                binding.tvHalfPoint.setEnabled(true);
                binding.tvZeroPoint.setText(R.string.completed);
                binding.tvZeroPoint.setBackgroundResource(R.drawable.shape_round_black_50);
                binding.tvHalfPoint.setBackgroundResource(R.drawable.shape_round_yellow_50);
                // 切换进度条显示
                binding.seekbar.setProgress(50);
                break;

            case CALIB_STATUS_ZERO_STABLE:
                // 零点标定稳定中
                binding.tvZeroPoint.setEnabled(false);
                binding.tvHalfPoint.setEnabled(false);
                binding.tvStatus.setText(R.string.calibration_status_zero_stable);
                binding.tvStatus.setTextColor(getResources().getColor(R.color.blue_text));
                break;

            case CALIB_STATUS_ZERO_UNSTABLE:
                // 零点标定不稳定
                binding.tvZeroPoint.setEnabled(false);
                binding.tvHalfPoint.setEnabled(false);
                binding.tvStatus.setText(R.string.calibration_status_zero_unstable);
                binding.tvStatus.setTextColor(getResources().getColor(R.color.theme_yellow));
                break;

            case CALIB_STATUS_HALF_FAIL:
                // 半量程临时失败
                binding.tvZeroPoint.setEnabled(false);
                binding.tvHalfPoint.setEnabled(true);
                binding.tvHalfPoint.setText(R.string.label_start);
                binding.tvHalfPoint.setBackgroundResource(R.drawable.shape_round_gray_dark_50);
                binding.tvStatus.setText(R.string.calibration_status_half_fail);
                binding.tvStatus.setTextColor(getResources().getColor(R.color.red));
                binding.seekbar.setProgress(50);
                break;

            case CALIB_STATUS_HALF_SUCCESS:
                // 半量程标定成功
                binding.tvStatus.setText(R.string.calibration_status_half_success);
                binding.tvStatus.setTextColor(getResources().getColor(R.color.green_text));
                // 标定完成，发送0x00结束命令
                if (!calibrationFinished) {
                    sendCalibrationCommand(CALIB_CMD_END);
                    ToastUtil.showShortToast(mInstance, R.string.calibration_success);
                }
                calibrationFinished = true;
                binding.tvHalfPoint.setEnabled(false);
                // 按钮更新
                binding.tvHalfPoint.setText(R.string.completed);
                binding.tvHalfPoint.setBackgroundResource(R.drawable.shape_round_black_50);
                // 切换进度条显示
                binding.seekbar.setProgress(100);
                break;

            case CALIB_STATUS_HALF_STABLE:
                // 半量程标定稳定中
                binding.tvZeroPoint.setEnabled(false);
                binding.tvHalfPoint.setEnabled(false);
                binding.tvStatus.setText(R.string.calibration_status_half_stable);
                binding.tvStatus.setTextColor(getResources().getColor(R.color.blue_text));
                break;

            case CALIB_STATUS_HALF_UNSTABLE:
                // 半量程标定不稳定
                binding.tvZeroPoint.setEnabled(false);
                binding.tvHalfPoint.setEnabled(false);
                binding.tvStatus.setText(R.string.calibration_status_half_unstable);
                binding.tvStatus.setTextColor(getResources().getColor(R.color.theme_yellow));
                break;

            default:
                Log.w(TAG, "未知的标定状态: " + status);
                break;
        }
    }

    /**
     * Fail and success statuses use auto-dismiss dialogs, while stable and unstable statuses use
     * persistent ones; zero-stage statuses use one icon and half-stage statuses another.
     */
    private void updateDialog(int status) {
        switch (status) {
            case CALIB_STATUS_ZERO_FAIL:
                // 零点临时失败：自动消失
                showCalibrationDialog(R.string.calibration_status_zero_fail, R.mipmap.ic_charging_finish, true);
                break;

            case CALIB_STATUS_ZERO_SUCCESS:
                // 零点标定成功：最终弹窗，自动消失
                showCalibrationDialog(R.string.calibration_status_zero_success, R.mipmap.ic_charging_finish, true);
                break;

            case CALIB_STATUS_ZERO_STABLE:
                // 零点标定稳定中：弹窗，不消失
                showCalibrationDialog(R.string.calibration_status_zero_stable, R.mipmap.ic_charging_finish, false);
                break;

            case CALIB_STATUS_ZERO_UNSTABLE:
                // 零点标定不稳定：弹窗，不消失
                showCalibrationDialog(R.string.calibration_status_zero_unstable, R.mipmap.ic_charging_finish, false);
                break;

            case CALIB_STATUS_HALF_FAIL:
                // 半量程临时失败：自动消失
                showCalibrationDialog(R.string.calibration_status_half_fail, R.mipmap.ic_recovery_finish, true);
                break;

            case CALIB_STATUS_HALF_SUCCESS:
                // 半量程标定成功：最终弹窗，自动消失
                showCalibrationDialog(R.string.calibration_success, R.mipmap.ic_recovery_finish, true);
                break;

            case CALIB_STATUS_HALF_STABLE:
                // 半量程标定稳定中：弹窗，不消失
                showCalibrationDialog(R.string.calibration_status_half_stable, R.mipmap.ic_recovery_finish, false);
                break;

            case CALIB_STATUS_HALF_UNSTABLE:
                // 半量程标定不稳定：弹窗，不消失
                showCalibrationDialog(R.string.calibration_status_half_unstable, R.mipmap.ic_recovery_finish, false);
                break;

            default:
                Log.w(TAG, "未知的标定状态: " + status);
                break;
        }
    }

    /**
     * 显示标定弹窗
     *
     * @param messageRes  消息资源ID
     * @param iconRes     图标资源ID
     * @param autoDismiss 是否自动消失（true: 自动消失，false: 不消失）
     */
    private void showCalibrationDialog(int messageRes, int iconRes, boolean autoDismiss) {
        // Created lazily on first use; this runs on the main thread through the observeOn above,
        // so the handler posts to the main looper.
        if (dialogHandler == null) {
            dialogHandler = new Handler();
        }

        if (autoDismiss) {
            // A repeated auto-dismiss status, for example a second zero-fail frame, returns here,
            // so the dialog is not re-shown and its timer is not restarted.
            if (lastFinalDialogMessageRes == messageRes) {
                return;
            }
            lastFinalDialogMessageRes = messageRes;
            // 自动消失弹窗
            // 移除已有的定时任务
            if (dialogDismissTask != null) {
                dialogHandler.removeCallbacks(dialogDismissTask);
                dialogDismissTask = null;
            }

            // 更新弹窗内容
            finishDialog.setIcon(iconRes);
            finishDialog.setTitle(getString(messageRes));
            // Called even if the dialog is already open from a persistent status, so the new title
            // replaces the old one and the timer then closes it.
            finishDialog.show();
            // 设置/重置定时器
            dialogDismissTask = () -> {
                if (finishDialog.isShowing()) {
                    finishDialog.dismiss();
                }
            };
            dialogHandler.postDelayed(dialogDismissTask, DIALOG_AUTO_DISMISS_DELAY);
        } else {
            // 不消失弹窗
            lastFinalDialogMessageRes = 0;
            // 移除自动消失弹窗的定时任务
            if (dialogDismissTask != null) {
                dialogHandler.removeCallbacks(dialogDismissTask);
                dialogDismissTask = null;
            }

            // 更新弹窗内容
            finishDialog.setIcon(iconRes);
            finishDialog.setTitle(getString(messageRes));
            // 不消失，不设置定时器
            if (!finishDialog.isShowing()) {
                finishDialog.show();
            }
        }
    }

    /**
     * 发送数据
     */
    private void writeData(byte[] data, boolean isShow) {
        // The only caller, sendCalibrationCommand, passes false, so no loading dialog is shown,
        // although each callback still calls hideLoadingDialog.
        if (isShow) {
            showLoadingDialog();
        }
        writeManager.writeData(targetDeviceMac, data, new BluetoothWriteManager.WriteCallback() {
            @Override
            public void onSuccess(String deviceMac, byte[] response) {
                hideLoadingDialog();
                Log.i(TAG, "数据发送成功并收到响应: " + TransUtil.bytesToHexString(response));
            }

            @Override
            public void onError(String deviceMac, Throwable error) {
                Log.e(TAG, "数据发送失败: " + deviceMac, error);
                hideLoadingDialog();
                // Errors and timeouts surface as long toasts; the button state is not rolled back
                // here and waits for the next status frame.
                ToastUtil.showLongToast(RCSCalibrationActivity.this, R.string.send_failed);
            }

            @Override
            public void onTimeout(String deviceMac) {
                hideLoadingDialog();
                Log.e(TAG, "设备响应超时: " + deviceMac);
                ToastUtil.showLongToast(RCSCalibrationActivity.this, R.string.device_response_timeout);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消数据监听
        if (dataDisposable != null && !dataDisposable.isDisposed()) {
            dataDisposable.dispose();
        }

        // 取消写入任务
        if (writeManager != null) {
            // Pending writes for this device are cancelled first, and then the end command is
            // written only if a stage was started but half range never succeeded.
            writeManager.cancelTask(targetDeviceMac);

            // 如果标定已开始但未完成，发送0x00结束命令
            if (calibrationStarted && !calibrationFinished) {
                sendCalibrationEndSilently();
            }
        }

        // 清理定时器
        if (dialogHandler != null && dialogDismissTask != null) {
            dialogHandler.removeCallbacks(dialogDismissTask);
        }
        if (finishDialog != null && finishDialog.isShowing()) {
            finishDialog.dismiss();
        }
        // Unregisters the listener that was registered in checkBluetoothConnection, whether or not
        // the device was connected.
        bluetoothManager.removeConnectionStateListener(this);
    }

    @Override
    public void onDeviceDisconnected(String deviceMac) {
        Log.d(TAG, "监听到设备断开连接");
        // Disconnects of other devices are ignored; only the calibrated device closes this screen,
        // and its onDestroy may then still try the end write.
        if (deviceMac.equals(targetDeviceMac)) {
            Log.d(TAG, "监听到设备断开连接");
            finish();
        }
    }

    @Override
    public void onDeviceConnected(String deviceMac) {
    }
}
