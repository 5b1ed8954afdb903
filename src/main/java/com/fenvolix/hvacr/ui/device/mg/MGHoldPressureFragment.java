/*
 * Shows a Bluetooth gauge's pressure-hold test and sends it commands to set the hold time, start
 * the test or stop it. initDataAndViews reads the device from the fragment arguments, subscribes
 * to the device's notification stream if it is already connected, and registers for connection
 * changes so it can subscribe or unsubscribe later. Each incoming frame goes through updateUIData,
 * which decodes run state, unit, the three pressures and the remaining time into the views and
 * fields. Every command is a single-parameter write with code 0x12 built from the device type,
 * sent through writeData. onDestroyView disposes the subscription and unregisters the listener.
 */
package com.fenvolix.hvacr.ui.device.mg;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.priteren.core.util.ToastUtil;
import com.priteren.core.util.TransUtil;
import com.priteren.core.widget.CustomMaterialDialog;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseFragment;
import com.fenvolix.hvacr.databinding.FragmentMgHpBinding;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.utils.ComProtocolUtil;
import com.fenvolix.hvacr.utils.DateUtils;
import com.fenvolix.hvacr.utils.PickerUtils;
import com.fenvolix.hvacr.utils.PressureUnitUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MGHoldPressureFragment extends BaseFragment implements BluetoothManager.ConnectionStateListener {

    private FragmentMgHpBinding binding;
    private BluetoothManager bluetoothManager;
    private String currentDeviceMac;
    private Disposable dataDisposable;
    private BlueToothModel blueToothModel;
    /**
     * Bytes from TransUtil.intToByteArray2New(blueToothModel.getType()); they are passed to every
     * ComProtocolUtil.writeSingleParamData call.
     */
    private byte[] deviceTypeByte;

    /**
     * Replaced in initDataAndViews by the R.array.pressure_unit entries; frame byte 19 is used as
     * an index into this list.
     */
    private List<CharSequence> pressureUnitList = new ArrayList<>();
    /**
     * Starts empty so the first decoded unit always differs and updateGaugeRange runs at least
     * once.
     */
    private String pressureUnit = "";
    /**
     * Latest start, current and difference values as last shown, converted to the display unit
     * unless above the 8000 limit; showFinishDialog reads them.
     */
    private float pressureStart = 0;
    private float pressureCurrent = 0;
    private float pressureDiff = 0;
    /**
     * Starts at -1, an unknown state, so the first frame always restyles the run button. The time
     * picker treats -1 as running, and the run button opens the stop dialog for it.
     */
    private int runState = -1;

    private CustomMaterialDialog testFinishDialog;

    public static MGHoldPressureFragment newInstance(BlueToothModel blueToothModel) {
        MGHoldPressureFragment fragment = new MGHoldPressureFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", blueToothModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMgHpBinding.inflate(inflater, container, false);

        initDataAndViews();

        return binding.getRoot();
    }

    @Override
    protected void initDataAndViews() {
        // Created once and reused; showFinishDialog checks isShowing() on this instance so
        // repeated frames do not stack dialogs.
        testFinishDialog = new CustomMaterialDialog(mInstance);

        pressureUnitList = Arrays.asList(getResources().getTextArray(R.array.pressure_unit));

        bluetoothManager = BluetoothManager.getInstance();
        // The argument is set only by newInstance; the fragment expects it to be present.
        blueToothModel = (BlueToothModel) getArguments().getSerializable("device");
        currentDeviceMac = blueToothModel.mac;

        deviceTypeByte = TransUtil.intToByteArray2New(blueToothModel.getType());

        // If the device is not connected yet, onDeviceConnected starts the subscription later.
        if (bluetoothManager.isConnectedToDevice(currentDeviceMac)) {
            subscribeToNotifications();
        }

        bluetoothManager.addConnectionStateListener(this);


        binding.tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is done by the parent fragment; this view only forwards the click.
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof MGDetailFragment) {
                    ((MGDetailFragment) parentFragment).clearPressure();
                } else {
                    Log.e(TAG, "Parent fragment is not MGGaugeFragment");
                }
            }
        });
        binding.llTime.setOnClickListener(v -> {
            // The time can be changed only while the test is stopped (state 0); before the first
            // frame runState is -1, so the running toast is shown instead.
            if (runState == 0) {
                PickerUtils.onModernTimePicker(getActivity(), binding.tvTime, getString(R.string.hold_pressure_time), new PickerUtils.MyPickClickListener4() {
                    @Override
                    public void onPickClick(String hour, String minute) {
                        String selectedTime = hour + ":" + minute;
                        // Converts the picked hour and minute to total minutes, e.g. hour "01",
                        // minute "30" gives 1*60+30 = 90.
                        int holdTimeMin = Integer.parseInt(selectedTime.split(":")[0]) * 60 + Integer.parseInt(selectedTime.split(":")[1]);
                        if (holdTimeMin <= 0) {
                            ToastUtil.showShortToast(mInstance, R.string.please_select_correct_hold_pressure_time);
                            return;
                        }
                        byte[] holdTimeByte = TransUtil.intToByteArray2New(holdTimeMin);
                        // Parameter layout: the two bytes from intToByteArray2New in reverse
                        // order, then a flag byte; flag 0x00 here sets the time without starting.
                        byte[] dataParam = new byte[]{holdTimeByte[1], holdTimeByte[0], 0x00};
                        byte[] dataResult = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 0x12, dataParam);
                        writeData(dataResult);
                    }
                });
            } else {
                ToastUtil.showShortToast(mInstance, R.string.current_hold_pressure_running);
            }
        });

        binding.btnRun.setOnClickListener(v -> {
            //保压运行状态 -> 0:已停止; 1:进行中;
            if (runState == 0) {
                String selectedTime = binding.tvTime.getText().toString();
                // Reads the time back from the text of tvTime, which the picker and each frame
                // write as hour:minute. A zero time such as "00:00" is refused before any write.
                int holdTimeMin = Integer.parseInt(selectedTime.split(":")[0]) * 60 + Integer.parseInt(selectedTime.split(":")[1]);
                if (holdTimeMin <= 0) {
                    ToastUtil.showShortToast(mInstance, R.string.please_select_correct_hold_pressure_time);
                    return;
                }
                byte[] holdTimeByte = TransUtil.intToByteArray2New(holdTimeMin);
                // Same layout as the time-only write, but flag 0x01 starts the test with this
                // duration.
                byte[] dataParam = new byte[]{holdTimeByte[1], holdTimeByte[0], 0x01};
                byte[] dataResult = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 0x12, dataParam);
                writeData(dataResult);
            } else {
                // Any state other than 0, including -1, asks for confirmation before stopping.
                new android.app.AlertDialog.Builder(mInstance)
                        .setTitle(R.string.hint_label)
                        .setMessage(R.string.confirm_stop_hold_pressure)
                        .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                            dialog.dismiss();
                            Log.i(TAG, "send data -> 停止保压");
                            // Stop is encoded as a hold time of 0 with flag 0x00.
                            byte[] holdTimeByte = TransUtil.intToByteArray2New(0);
                            byte[] dataParam = new byte[]{holdTimeByte[1], holdTimeByte[0], 0x00};
                            byte[] dataResult = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 0x12, dataParam);
                            writeData(dataResult);
                        })
                        .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .show();
            }
        });
    }

    private void subscribeToNotifications() {
        // 使用RxJava处理数据通知
        dataDisposable = bluetoothManager.getDeviceNotificationObservable(currentDeviceMac)
                .subscribeOn(Schedulers.io())  // 在IO线程处理数据
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程更新UI
                .retryWhen(errors -> errors
                        .zipWith(Observable.range(1, 3), (error, attempt) -> {
                            // Errors pair with attempts 1, 2, 3. The first two wait 1000 ms and
                            // 2000 ms and then resubscribe. The third error throws, which ends the
                            // stream and reaches the final error handler.
                            if (attempt >= 3) {
                                throw new RuntimeException(error);
                            }
                            Log.w(TAG, "数据处理出错，第" + attempt + "次重试", error);
                            return attempt;
                        })
                        .flatMap(retryAttempt -> Observable.timer(retryAttempt * 1000, TimeUnit.MILLISECONDS))
                )
                .subscribe(
                        data -> {
                            // Catching here keeps a bad frame from ending the subscription;
                            // updateUIData logs and rethrows, and this handler logs again.
                            try {
                                Log.i(TAG, "receive data -> " + TransUtil.bytesToHexString(data));
                                updateUIData(data);
                            } catch (Exception e) {
                                Log.e(TAG, "UI更新失败", e);
                            }
                        },
                        error -> Log.e(TAG, "订阅最终失败", error)
                );
    }

    private void updateUIData(byte[] data) {
        try {
            // 验证数据格式
            if (data.length < 12) {
                Log.w(TAG, "数据长度异常");
                return;
            }

            // Byte 5 holds the function code; only 0x03 frames are decoded, and any other code is
            // only logged.
            byte functionCode = data[5];
            switch (functionCode) {
                case 0x03:
                    // Byte 55 is the run state. The byte is compared with the int field, and the
                    // button is restyled only when the state changes: yellow start for 0, red stop
                    // otherwise.
                    byte runCode = data[55];
                    if (runCode != runState) {
                        runState = runCode;
                        Log.i(TAG, "保压运行状态 -> " + runState);
                        if (runState == 0) {
                            binding.btnRun.setText(R.string.start_measurement);
                            binding.btnRun.setBackgroundResource(R.drawable.shape_round_yellow);
                            binding.btnRun.setTextColor(getResources().getColor(R.color.black));
                        } else {
                            binding.btnRun.setText(R.string.stop_measurement);
                            binding.btnRun.setBackgroundResource(R.drawable.shape_round_red);
                            binding.btnRun.setTextColor(getResources().getColor(R.color.white));
                        }
                    }

                    byte unitCode = data[19];
                    // The unit byte indexes pressureUnitList directly; the gauge range is reset
                    // only when the unit text changes.
                    String unit = pressureUnitList.get(unitCode).toString();
                    if (!unit.equals(pressureUnit)) {
                        pressureUnit = unit;
                        updateGaugeRange();
                    }

                    // Bytes 41 to 44 are reversed and read as a signed value, the raw start
                    // pressure. While stopped it shows "--". Above 8000 it shows "OL" and the
                    // field keeps the raw number; otherwise it is converted to the current unit
                    // before display.
                    pressureStart = TransUtil.bytes2SignLong(TransUtil.reverseBytes(Arrays.copyOfRange(data, 41, 45)));
                    Log.i(TAG, "保压压力开始值 -> " + pressureStart);
                    if (runState == 0) {
                        binding.tvPressureStart.setText("--");
                    } else {
                        if (pressureStart > 8000) {
                            binding.tvPressureStart.setText("OL");
                        } else {
                            pressureStart = PressureUnitUtil.getPressureValueNew(pressureStart, pressureUnit, false);
                            binding.tvPressureStart.setText(PressureUnitUtil.getPressureValueStr(pressureUnit, pressureStart));
                        }
                    }

                    // Bytes 45 to 48 give the current pressure, shown even while stopped. The
                    // gauge receives pressureCurrent after the same "OL" check, so it gets the
                    // converted value or, above 8000, the raw one.
                    pressureCurrent = TransUtil.bytes2SignLong(TransUtil.reverseBytes(Arrays.copyOfRange(data, 45, 49)));
                    Log.i(TAG, "保压当前压力值 -> " + pressureCurrent);
                    if (pressureCurrent > 8000) {
                        binding.tvPressureCurrent.setText("OL");
                    } else {
                        pressureCurrent = PressureUnitUtil.getPressureValueNew(pressureCurrent, pressureUnit, false);
                        binding.tvPressureCurrent.setText(PressureUnitUtil.getPressureValueStr(pressureUnit, pressureCurrent));
                    }
                    binding.gvHoldPressure.setValue(pressureCurrent);

                    // Bytes 49 to 52 give the pressure difference, handled the same way as the
                    // start value.
                    pressureDiff = TransUtil.bytes2SignLong(TransUtil.reverseBytes(Arrays.copyOfRange(data, 49, 53)));
                    Log.i(TAG, "保压压力差值 -> " + pressureDiff);
                    if (runState == 0) {
                        binding.tvPressureDiff.setText("--");
                    } else {
                        if (pressureDiff > 8000) {
                            binding.tvPressureDiff.setText("OL");
                        } else {
                            pressureDiff = PressureUnitUtil.getPressureValueNew(pressureDiff, pressureUnit, false);
                            binding.tvPressureDiff.setText(PressureUnitUtil.getPressureValueStr(pressureUnit, pressureDiff));
                        }
                    }

                    // Bytes 53 and 54, reversed, give the hold time in minutes, the same unit sent
                    // when starting. It is multiplied by 60 before formatting, so 90 becomes 5400.
                    int holdTime = TransUtil.bytes2Int2New(TransUtil.reverseBytes(Arrays.copyOfRange(data, 53, 55)));
                    Log.i(TAG, "保压时间 -> " + holdTime);
                    binding.tvTime.setText(DateUtils.getDurationTimeDifference(holdTime * 60));

                    // A running test whose remaining time has reached 0 has finished. The dialog
                    // guard keeps later frames in this state from opening it again.
                    if (holdTime == 0 && runState == 1) {
                        showFinishDialog();
                    }
                    break;
                default:
                    Log.w(TAG, "未知的函数码: " + functionCode);
            }
        } catch (Exception e) {
            Log.e(TAG, "数据解析详细错误", e);
            // Rethrowing hands the exception to the subscriber's catch, which logs it without
            // ending the subscription.
            throw e;
        }
    }

    /**
     * 更新仪表盘数据范围
     */
    private void updateGaugeRange() {
        // Sets the gauge's unit and its upper limit for that unit. A unit not listed here keeps
        // the previous maximum.
        binding.gvHoldPressure.setUnit(pressureUnit);
        switch (pressureUnit) {
            case "kPa":
                binding.gvHoldPressure.setMaxValue(5520f);
                break;
            case "psi":
                binding.gvHoldPressure.setMaxValue(800f);
                break;
            case "Mpa":
                binding.gvHoldPressure.setMaxValue(6f);
                break;
            case "bar":
            case "kg/cm²":
                binding.gvHoldPressure.setMaxValue(60f);
                break;
            case "inHg":
                binding.gvHoldPressure.setMaxValue(1630f);
                break;
        }
    }

    private void showFinishDialog() {
        // Skips the dialog when the fragment is not attached or the dialog is already visible.
        if (isAdded() && !isDetached() && !testFinishDialog.isShowing()) {
            StringBuilder resultStr = new StringBuilder();
            // Shows the stored field values: converted to the display unit, or raw when over the
            // "OL" limit.
            resultStr.append(getString(R.string.initial_pressure)).append(": ").append(pressureStart).append("\n");
            resultStr.append(getString(R.string.current_pressure)).append(": ").append(pressureCurrent).append("\n");
            resultStr.append(getString(R.string.pressure_diff)).append(": ").append(pressureDiff).append("\n");

            testFinishDialog.setIcon(R.mipmap.ic_hold_pressure_finish);
            testFinishDialog.setTitle(getString(R.string.test_finish));
            testFinishDialog.setMessage(resultStr.toString());
            testFinishDialog.setConfirmText(R.string.label_ok);
            // Only a confirm button is shown, and confirming sends the stop command, so the device
            // leaves the running state.
            testFinishDialog.setShowCancelButton(false);
            testFinishDialog.setOnDialogClickListener(new CustomMaterialDialog.OnDialogClickListener() {
                @Override
                public void onConfirmClick() {
                    Log.i(TAG, "send data -> 停止保压");
                    byte[] holdTimeByte = TransUtil.intToByteArray2New(0);
                    byte[] dataParam = new byte[]{holdTimeByte[1], holdTimeByte[0], 0x00};
                    byte[] dataResult = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 0x12, dataParam);
                    writeData(dataResult);
                }

                @Override
                public void onCancelClick() {
                    testFinishDialog.dismiss();
                }
            });
            testFinishDialog.show();
        }
    }


    /**
     * Sends through the shared manager. The outcome is only logged, and the UI changes only when
     * the next notification frame arrives.
     */
    private void writeData(byte[] data) {
        bluetoothManager.writeDataToDevice(currentDeviceMac, data, new BluetoothManager.WriteCallback() {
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

    @Override
    public void onDeviceConnected(String deviceMac) {
        // 设备连接成功，如果是当前设备，开始订阅数据
        if (deviceMac.equals(currentDeviceMac) && isAdded() && !isDetached()) {
            Log.d(TAG, "监听到设备连接成功，开始订阅");
            subscribeToNotifications();
        }
    }

    @Override
    public void onDeviceDisconnected(String deviceMac) {
        // 设备断开连接
        if (deviceMac.equals(currentDeviceMac)) {
            Log.d(TAG, "监听到设备断开连接");
            // Stops processing frames for this device; a later onDeviceConnected subscribes again.
            if (dataDisposable != null && !dataDisposable.isDisposed()) {
                dataDisposable.dispose();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");

        // The subscription and listener registration must end with the view, because the frame
        // handler writes to binding.
        if (dataDisposable != null && !dataDisposable.isDisposed()) {
            dataDisposable.dispose();
        }
        bluetoothManager.removeConnectionStateListener(this);
    }
}
