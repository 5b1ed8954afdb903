/*
 * Shows a live weight reading from one Bluetooth device by decoding its notification frames into a
 * signed value and rendering it in the user's chosen weight unit. initDataAndViews reads the
 * device model from the fragment arguments, subscribes at once if the device is already connected,
 * and registers this fragment as a connection listener. The listener callbacks then subscribe on
 * connect and dispose on disconnect, and onDestroyView disposes and unregisters. weightUnit is
 * shared by the unit picker, onResume and updateWeightUI, so a change of unit affects the next
 * frame drawn. Clearing the weight is handed to the parent RCSDetailFragment.
 */
package com.fenvolix.hvacr.ui.device.rcs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.priteren.core.util.PreferenceUtils;
import com.priteren.core.util.TransUtil;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseFragment;
import com.fenvolix.hvacr.databinding.FragmentRcsWeightBinding;
import com.fenvolix.hvacr.event.WeightUnitChangedEvent;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.utils.PickerUtils;
import com.fenvolix.hvacr.utils.WeightUnitUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 称重模式Fragment
 */
public class RCSWeightFragment extends BaseFragment
        implements BluetoothManager.ConnectionStateListener {
    private FragmentRcsWeightBinding binding;
    private BlueToothModel blueToothModel;
    private byte[] deviceTypeByte;

    private String currentDeviceMac;
    private BluetoothManager bluetoothManager;
    private Disposable dataDisposable;

    private List<CharSequence> weightUnitList = new ArrayList<>();
    /**
     * Only "lbs-oz" and "kg-g" are drawn as two value/unit pairs; any other unit string is drawn
     * as a single value followed by that string.
     */
    private String weightUnit = "kg-g";

    /**
     * Overwritten with byte 14 of every 0x03 frame that reaches the weight decoding.
     */
    private int exceedingRangeFlag = 0;

    /**
     * The "device" key must match the key initDataAndViews reads back and casts to BlueToothModel,
     * so fragments built without this factory have no model to read.
     */
    public static RCSWeightFragment newInstance(BlueToothModel blueToothModel) {
        RCSWeightFragment fragment = new RCSWeightFragment();
        // 通过Bundle传递参数
        Bundle args = new Bundle();
        args.putSerializable("device", blueToothModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentRcsWeightBinding.inflate(inflater, container, false);
        LinearLayout rootView = binding.getRoot();

        initDataAndViews();
        return rootView;
    }

    @Override
    protected void initDataAndViews() {
        // The same preference key is written by the unit picker and re-read in onResume, so all
        // three places stay in step.
        weightUnit = PreferenceUtils.getPrefString(mInstance, "preference_weight_unit", "kg-g");
        weightUnitList = Arrays.asList(getResources().getTextArray(R.array.weight_unit));

        this.bluetoothManager = BluetoothManager.getInstance();

        this.blueToothModel = (BlueToothModel) getArguments().getSerializable("device");
        this.currentDeviceMac = blueToothModel.mac;
        this.deviceTypeByte = TransUtil.intToByteArray2New(blueToothModel.getType());


        // 已经连接的设备
        if (bluetoothManager.isConnectedToDevice(currentDeviceMac)) {
            subscribeToNotifications();
        }

        // 监听连接状态
        bluetoothManager.addConnectionStateListener(this);

        // 清除重量
        binding.llClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通过父Fragment清除重量
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof RCSDetailFragment) {
                    ((RCSDetailFragment) parentFragment).clearWeight();
                } else {
                    Log.e(TAG, "Parent fragment is not MGGaugeFragment");
                }
            }
        });

        // 重量单位
        binding.llUnit.setOnClickListener(v -> {
            PickerUtils.onModernSinglePicker(getActivity(), weightUnitList, getString(R.string.weight_unit),
                    weightUnit, new PickerUtils.MyPickClickListener2() {
                        @Override
                        public void onPickClick(int position, String content) {
                            // Picking the unit that is already active does nothing, so no
                            // preference write or event happens.
                            if (!content.equals(weightUnit)) {
                                // 更新 SharedPreferences
                                RCSSettingActivity.updatePreferencesData(getContext(), weightUnit, content);


                                weightUnit = content;
                                PreferenceUtils.setPrefString(mInstance, "preference_weight_unit", weightUnit);

                                // The event carries this device's MAC together with the new unit
                                // string, so receivers can tell which device's unit changed.
                                WeightUnitChangedEvent weightUnitChangedEvent = new WeightUnitChangedEvent(blueToothModel.getMac(), weightUnit);

                                Log.d(TAG, "RCSWeightFragment 准备发送 EventBus 事件");
                                EventBus.getDefault().post(weightUnitChangedEvent);
                            }
                        }
                    });

        });
    }


    private void subscribeToNotifications() {
        // Work is subscribed on the io scheduler and results are delivered on the main thread,
        // because updateUIData writes straight to views.
        dataDisposable = bluetoothManager.getDeviceNotificationObservable(currentDeviceMac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(errors -> errors
                        .zipWith(
                                Observable.range(1, 3),
                                (error, attempt) -> {
                                    if (attempt >= 3) throw new RuntimeException(error);
                                    Log.w(TAG, "数据处理出错，第" + attempt + "次重试", error);
                                    return attempt;
                                }
                        )
                        .flatMap(attempt -> Observable.timer(attempt * 1000, TimeUnit.MILLISECONDS)))
                .subscribe(data -> {
                    // A failure while handling one frame is caught here so that it does not end
                    // the whole subscription.
                    try {
                        Log.i(TAG, "receive data -> " + TransUtil.bytesToHexString(data));
                        updateUIData(data);
                    } catch (Exception e) {
                        Log.e(TAG, "UI更新失败", e);
                    }
                }, error -> Log.e(TAG, "订阅最终失败", error));
    }

    private void updateUIData(byte[] data) {
        try {
            // Frames shorter than 12 bytes are dropped with a warning and leave the display
            // unchanged.
            if (data.length < 12) {
                Log.w(TAG, "数据长度异常");
                return;
            }

            // 获取功能码标识
            int functionCode = data[5];

            switch (functionCode) {
                case 0x03:
                    exceedingRangeFlag = data[14];

                    int startIndex, endIndex;
                    // 初始化偏移量
                    if (blueToothModel.getType() == 0x203) {
                        startIndex = 15;
                        endIndex = startIndex + 4;
                    } else {
                        startIndex = 16;
                        endIndex = startIndex + 4;
                    }
                    byte[] weightBytes = Arrays.copyOfRange(data, startIndex, endIndex);
                    // 小端字节序，转换为有符号数
                    double weightValue = TransUtil.bytes2SignLong(TransUtil.reverseBytes(weightBytes));
                    updateWeightUI(weightValue);
                    break;
                default:
                    Log.w(TAG, "未知的函数码: " + functionCode);
            }

        } catch (Exception e) {
            // 重新抛出异常，让上层处理
            Log.e(TAG, "数据解析详细错误", e);
            // Rethrown so that the catch in the subscribe callback logs it and the stream keeps
            // running.
            throw e;
        }
    }

    private void updateWeightUI(double weightValue) {
        String wValue = WeightUnitUtil.convertWeight(weightValue, weightUnit);

        switch (weightUnit) {
            case "lbs-oz":
                // Expects two space-separated tokens such as "3lbs 4oz". The unit text is stripped
                // from each token, and the parts go to the first and second value views.
                String [] values = wValue.split(" ");
                String value1 = values[0].replace("lbs", "");
                binding.tvValue1.setText(value1);
                binding.tvUnit1.setText("lbs");
                String value2 = values[1].replace("oz", "");
                binding.tvValue2.setText(value2);
                binding.tvUnit2.setText("oz");

                binding.llValue1.setVisibility(View.VISIBLE);
                binding.llValue.setBackgroundResource(com.priteren.core.R.drawable.shape_round_trans);
                break;
            case "kg-g":
                // "1kg 250g" splits into "1kg" and "250g", so the first view shows "1" with kg and
                // the second shows "250" with g.
                String [] values1 = wValue.split(" ");
                String value3 = values1[0].replace("kg", "");
                binding.tvValue1.setText(value3);
                binding.tvUnit1.setText("kg");
                String value4 = values1[1].replace("g", "");
                binding.tvValue2.setText(value4);
                binding.tvUnit2.setText("g");

                binding.llValue1.setVisibility(View.VISIBLE);
                binding.llValue.setBackgroundResource(com.priteren.core.R.drawable.shape_round_trans);
                break;
            default:
                // A single unit hides the first pair, removes the unit text from the value, shows
                // the number in the second pair, and switches the background to the gray shape.
                binding.llValue1.setVisibility(View.INVISIBLE);
                binding.llValue.setBackgroundResource(com.priteren.core.R.drawable.shape_round_gray_10);
                wValue = wValue.replace(weightUnit, "");
                binding.tvValue2.setText(wValue);
                binding.tvUnit2.setText(weightUnit);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 每次 fragment 显示时重新从 SharedPreferences 获取最新设置
        weightUnit = PreferenceUtils.getPrefString(mInstance, "preference_weight_unit", "kg-g");
    }

    /**
     * 连接监听
     */
    @Override
    public void onDeviceConnected(String deviceAddress) {
        if (deviceAddress.equals(currentDeviceMac)) {
            // The callback can arrive after the fragment has left its activity, so the
            // subscription is skipped when the fragment is no longer added.
            if (!this.isAdded() || this.isDetached()) {
                return;
            }

            // 设备连接成功，开始订阅
            Log.d(TAG, "监听到设备连接成功，开始订阅");
            // Each connect replaces dataDisposable with a new subscription; the disconnect
            // callback is what disposes the previous one.
            subscribeToNotifications();
        }
    }

    @Override
    public void onDeviceDisconnected(String deviceAddress) {
        if (deviceAddress.equals(currentDeviceMac)) {
            // 设备已断开连接
            Log.d(TAG, "监听到设备断开连接");
            // Only the data stream is disposed here. The listener stays registered, so a later
            // reconnect subscribes again.
            if (dataDisposable != null && !dataDisposable.isDisposed())
                dataDisposable.dispose();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
        // 取消正在运行的数据订阅
        if (dataDisposable != null && !dataDisposable.isDisposed())
            dataDisposable.dispose();

        // Pairs with the registration made in initDataAndViews, so a destroyed view no longer gets
        // connection callbacks.
        bluetoothManager.removeConnectionStateListener(this);
    }
}
