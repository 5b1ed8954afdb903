/*
 * Shows live vacuum readings from one Bluetooth device whose MAC comes from the fragment
 * arguments. Building the view subscribes to the device's notification stream at once if the
 * device is already connected. It also registers the fragment as a connection listener, so a later
 * connect subscribes and a disconnect disposes the subscription. Each notification frame is parsed
 * on the main thread into a unit, a pressure value and a vacuum percentage, which update the text
 * views and the gauge; a change of unit also resets the gauge scale. onDestroyView must undo both
 * the subscription and the listener registration made while building the view.
 */
package com.fenvolix.hvacr.ui.device.mg;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.priteren.core.util.TransUtil;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseFragment;
import com.fenvolix.hvacr.databinding.FragmentMgVacuumBinding;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.utils.PressureUnitUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 真空 - Fragment
 */
public class MGVacuumFragment extends BaseFragment implements BluetoothManager.ConnectionStateListener {

    private FragmentMgVacuumBinding binding;
    
    /**
     * Filled from the pressure_unit string array. A frame's unit byte is used as an index into it,
     * so the array order must match the device's unit codes.
     */
    private List<CharSequence> pressureUnitList = new ArrayList<>();
    /**
     * Empty until the first valid frame, so the first non-empty parsed unit differs from it and
     * triggers updateGaugeRange.
     */
    private String pressureUnit = "";
    private float pressureCurrent = 0;
    private float vacuumPercent = 0;
    
    // 蓝牙管理器相关
    private BluetoothManager bluetoothManager;
    private String currentDeviceMac;
    /**
     * Handle of the current notification subscription. It is replaced on each subscribe and
     * disposed on disconnect or view teardown.
     */
    private Disposable dataDisposable;

    /**
     * Stores the MAC under "deviceMac", the key initDataAndViews reads back. Creating the fragment
     * without this factory leaves getArguments() null there.
     */
    public static MGVacuumFragment newInstance(String deviceMac) {
        MGVacuumFragment fragment = new MGVacuumFragment();
        Bundle args = new Bundle();
        args.putString("deviceMac", deviceMac);
        fragment.setArguments(args);
        return fragment;
    }

    public MGVacuumFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMgVacuumBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        initDataAndViews();

        return view;
    }

    @Override
    protected void initDataAndViews() {
        pressureUnitList = Arrays.asList(getResources().getTextArray(R.array.pressure_unit));
        pressureUnit = "";

        // 初始化蓝牙管理器
        bluetoothManager = BluetoothManager.getInstance();
        
        currentDeviceMac = getArguments().getString("deviceMac");
        
        // 检查当前设备是否已连接，如果是则立即建立订阅
        if (bluetoothManager.isConnectedToDevice(currentDeviceMac)) {
            subscribeToNotifications();
        }
        
        // 监听连接状态变化
        bluetoothManager.addConnectionStateListener(this);

        // The clear button delegates to the parent fragment, so it only acts when this fragment is
        // hosted inside MGDetailFragment; otherwise it only logs.
        binding.tvClear.setOnClickListener(v -> {
            Fragment parent = getParentFragment();
            if (parent instanceof MGDetailFragment) {
                MGDetailFragment fragment = (MGDetailFragment) parent;
                fragment.clearPressure();
            } else {
                Log.e(TAG, "Parent fragment is not MGGaugeFragment");
            }
        });
    }

    /**
     * 建立 BLE 通知订阅
     */
    private void subscribeToNotifications() {
        // Upstream errors are retried with growing delays: the first error waits 1000 ms and the
        // second 2000 ms. The third error makes the zip function throw, which ends the stream in
        // the final error handler. Exceptions thrown while updating the UI are caught inside the
        // onNext handler, so they never trigger a retry.
        dataDisposable = bluetoothManager.getDeviceNotificationObservable(currentDeviceMac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(throwableObservable -> throwableObservable.zipWith(
                        Observable.range(1, 3),
                        (throwable, integer) -> {
                            if (integer >= 3) {
                                throw new RuntimeException(throwable);
                            }
                            Log.w(TAG, "数据处理出错，第" + integer + "次重试", throwable);
                            return integer;
                        }
                ).flatMap(integer -> Observable.timer(integer * 1000, TimeUnit.MILLISECONDS)))
                .subscribe(
                        data -> {
                            try {
                                Log.i(TAG, "receive data -> " + TransUtil.bytesToHexString(data));
                                updateUIData(data);
                            } catch (Exception e) {
                                Log.e(TAG, "UI更新失败", e);
                            }
                        },
                        e -> Log.e(TAG, "订阅最终失败", e)
                );
    }

    /**
     * 更新UI数据
     */
    private void updateUIData(byte[] data) {
        try {
            // Frames shorter than 12 bytes are rejected before the function code at index 5 is
            // read.
            if (data.length >= 12) {
                // 根据功能码进行分类处理
                byte functionCode = data[5];
                
                switch (functionCode) {
                    case 3:
                        // Function code 3 frames must reach index 60, the percentage byte, so
                        // anything under 61 bytes is dropped without touching the UI.
                        if (data.length < 61) {
                            Log.w(TAG, "数据长度异常");
                            break;
                        }
                        byte unitIndex = data[19];
                        // The unit byte is a signed Java byte, so the negative check also rejects
                        // raw values from 0x80 upward.
                        if (unitIndex < 0 || unitIndex >= pressureUnitList.size()) {
                            Log.w(TAG, "未知的压力单位: " + unitIndex);
                            break;
                        }
                        String unit = pressureUnitList.get(unitIndex).toString();
                        // Only a change of unit rescales the gauge, so repeated frames in the same
                        // unit skip setUnit and setMaxValue.
                        if (!unit.equals(pressureUnit)) {
                            pressureUnit = unit;
                            updateGaugeRange();
                        }
                        
                        // 处理真空压力数据 - 解析4字节长整数
                        byte[] pressureBytes = Arrays.copyOfRange(data, 56, 60);
                        // Bytes 56 to 59 are reversed before being read as a signed integer and
                        // widened to float.
                        pressureCurrent = (float) TransUtil.bytes2SignLong(TransUtil.reverseBytes(pressureBytes));
                        Log.i(TAG, "真空压力当前值 -> " + pressureCurrent);
                        
                        // The overload check runs on the raw value before unit conversion: a raw
                        // 8001 shows "OL", while 8000 is converted and formatted. In the "OL" case
                        // the gauge receives the unconverted raw value.
                        if (pressureCurrent > 8000) {
                            binding.tvPressureCurrent.setText("OL");
                        } else {
                            // 单位转换
                            pressureCurrent = PressureUnitUtil.getPressureValueNew(pressureCurrent, pressureUnit, false);
                            binding.tvPressureCurrent.setText(PressureUnitUtil.getPressureValueStr(pressureUnit, pressureCurrent));
                        }
                        binding.gvVacuum.setValue(pressureCurrent);
                        
                        // 处理真空度百分比
                        vacuumPercent = data[60];
                        Log.i(TAG, "真空度百分比 -> " + vacuumPercent);
                        binding.tvVacuumPercent.setText(vacuumPercent + "%");
                        break;
                    default:
                        Log.w(TAG, "未知的函数码: " + functionCode);
                        break;
                }
            } else {
                Log.w(TAG, "数据长度异常");
            }

        } catch (Exception e) {
            Log.e(TAG, "数据解析详细错误", e);
            throw e; // 重新抛出异常，让上层处理
        }
    }

    /**
     * 更新表盘范围
     */
    private void updateGaugeRange() {
        // Sets the gauge maximum per unit; for example, kPa gives 5520 and psi gives 800. A unit
        // not listed keeps whatever maximum the gauge had before.
        binding.gvVacuum.setUnit(pressureUnit);
        switch (pressureUnit) {
            case "kPa":
                binding.gvVacuum.setMaxValue(5520f);
                break;
            case "bar":
            case "kg/cm²":
                binding.gvVacuum.setMaxValue(60f);
                break;
            case "Mpa":
                binding.gvVacuum.setMaxValue(6f);
                break;
            case "psi":
                binding.gvVacuum.setMaxValue(800f);
                break;
            case "inHg":
                binding.gvVacuum.setMaxValue(1630f);
                break;
        }
    }

    /**
     * 写入数据到设备 - 使用 BluetoothManager
     */
    private void writeData(byte[] data) {
        // Sends a raw frame through the shared BluetoothManager to this fragment's device; both
        // outcomes are only logged.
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
        // 只处理当前设备的连接事件
        if (deviceMac.equals(currentDeviceMac) && isAdded() && !isDetached()) {
            Log.d(TAG, "监听到设备连接成功，开始订阅");
            subscribeToNotifications();
        }
    }

    @Override
    public void onDeviceDisconnected(String deviceMac) {
        // 只处理当前设备的连接断开事件
        if (deviceMac.equals(currentDeviceMac)) {
            Log.d(TAG, "监听到设备断开连接");
            // Disposing here stops UI updates from the lost connection; the next onDeviceConnected
            // for the same MAC subscribes again.
            if (dataDisposable != null && !dataDisposable.isDisposed()) {
                dataDisposable.dispose();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
        
        // 取消订阅
        if (dataDisposable != null && !dataDisposable.isDisposed()) {
            dataDisposable.dispose();
        }
        
        // 移除状态监听
        bluetoothManager.removeConnectionStateListener(this);
    }
}
