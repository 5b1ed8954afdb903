/*
 * Shows the detail screen for one connected device: three child pages (MGPTFragment,
 * MGHoldPressureFragment, MGVacuumFragment) in a pager that cannot be swiped, a battery readout,
 * and actions for shutdown, pressure clearing and work-mode switching. Commands are built with
 * ComProtocolUtil and sent through BluetoothWriteManager. Replies arrive on the BluetoothManager
 * notification stream, which is subscribed at once if the device is already connected, or later
 * from onDeviceConnected. Each received frame first reports its function code to the write
 * manager, then updates workMode, batteryLevel and holdPressureRunState, which decide whether mode
 * switching and pressure clearing are allowed. The subscription, EventBus registration, connection
 * listener and pending writes are released in onDestroyView.
 */
package com.fenvolix.hvacr.ui.device.mg;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.priteren.core.util.ToastUtil;
import com.priteren.core.util.TransUtil;
import com.priteren.core.widget.CustomMaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseFragment;
import com.fenvolix.hvacr.databinding.FragmentMgDetailBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarWhiteBinding;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.manage.BluetoothWriteManager;
import com.fenvolix.hvacr.ui.device.DeviceDetailActivity;
import com.fenvolix.hvacr.ui.device.ViewPagerAdapter;
import com.fenvolix.hvacr.utils.ComProtocolUtil;
import com.fenvolix.hvacr.utils.IntentUtil;
import com.fenvolix.hvacr.widget.InterceptTabLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements ConnectionStateListener so it can start the notification subscription when the device
 * connects after the view is built, and dispose it when that device disconnects.
 */
public class MGDetailFragment extends BaseFragment implements BluetoothManager.ConnectionStateListener {
    private FragmentMgDetailBinding binding;
    private LayoutTopBarWhiteBinding topBarBinding;
    private DeviceDetailActivity activity;

    /**
     * Order matters: index 0, 1 and 2 are both the tab position and the work-mode value sent with
     * function 0x0B and read back from status frames.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Both dialogs are created once in initDataAndViews and reconfigured each time they are shown.
     */
    private CustomMaterialDialog changeModeDialog;
    private CustomMaterialDialog changeModeDisableDialog;

    //管理设备通信
    private BluetoothManager bluetoothManager;

    private BluetoothWriteManager writeManager;

    //当前设备Mac地址
    private String currentDeviceMac;
    //数据订阅
    private Disposable dataDisposable;

    /**
     * Last work mode reported by a 0x03 status frame, also used as the pager index; starting at 0
     * means a first frame reporting mode 0 leaves the pager where it is.
     */
    private int workMode = 0;
    /**
     * Battery level in quarter steps, shown as level * 25 percent; the initial 4 means a first
     * frame reporting 4 does not refresh the text or icon.
     */
    private int batteryLevel = 4;

    /**
     * Read from byte 55 of each status frame; -1 until the first frame. A value of 1 blocks every
     * mode switch and, while workMode is 1, pressure clearing.
     */
    private int holdPressureRunState = -1;

    public static MGDetailFragment newInstance() {
        return new MGDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding and topBarBinding must be set before initDataAndViews runs, since it writes
        // to both.
        binding = FragmentMgDetailBinding.inflate(inflater, container, false);
        // The top-bar views are bound from inside the fragment's root layout rather than inflated
        // separately.
        topBarBinding = LayoutTopBarWhiteBinding.bind(binding.getRoot());
        // Registered here and unregistered in onDestroyView, so each rebuilt view registers
        // exactly once.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        LinearLayout rootView = binding.getRoot();
        initDataAndViews();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initDataAndViews() {
        // The cast requires the host to be DeviceDetailActivity; any other host throws
        // ClassCastException here.
        activity = (DeviceDetailActivity) getActivity();
        changeModeDialog = new CustomMaterialDialog(getActivity());
        changeModeDisableDialog = new CustomMaterialDialog(getActivity());
        bluetoothManager = BluetoothManager.getInstance();
        writeManager = BluetoothWriteManager.getInstance();
        // The connected device must already be set on the activity; its MAC keys every write,
        // subscription and event check below.
        currentDeviceMac = activity.getConnectedDevice().getMac();
        
        // 设置标题为设备名称
        topBarBinding.tvTitle.setText(activity.getConnectedDevice().name);
        topBarBinding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        topBarBinding.ivRight.setVisibility(View.VISIBLE);
        // Opens MGSettingActivity with this device's MAC and type as extras.
        topBarBinding.ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> intentParams = new HashMap<>();
                intentParams.put("device_mac", currentDeviceMac);
                intentParams.put("device_type", activity.getDeviceType());
                IntentUtil.startActivity(getActivity(), MGSettingActivity.class, intentParams);
            }
        });
        
        binding.ivConnectStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关机
                new AlertDialog.Builder(requireContext())
                        .setTitle(getString(R.string.shutdown))
                        .setMessage(getString(R.string.shutdown_message))
                        .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                            dialog.dismiss();
                            Log.i(TAG, "send data -> 关机");
                            // Shutdown is function 0x0D with the single value 0x01; its reply is
                            // handled in updateUIData, which shows a toast only when the result
                            // byte is not 0x01.
                            byte[] sendData = ComProtocolUtil.writeSingleParamData(activity.getDeviceTypeByte(), 0x0D, new byte[]{0x01});
                            writeData(sendData);
                            // The screen closes right after the write is queued, without waiting
                            // for the reply.
                            getActivity().finish();
                        })
                        .setNegativeButton(R.string.label_cancel, null)
                        .show();
            }
        });

        // The pager is set up before subscribing so an early status frame can already move it with
        // setCurrentItem.
        setupViewPager();

        // 如果已经连接，立即开始订阅
        if (bluetoothManager.isConnectedToDevice(currentDeviceMac)) {
            subscribeToNotifications();
        } else {
            // 注册连接状态监听器，等待连接
            bluetoothManager.addConnectionStateListener(this);
        }
    }

    /**
     * Refused with a toast when workMode is 1 and holdPressureRunState is 1; otherwise asks for
     * confirmation and sends function 0x01 with value 0x01, whose success or failure toast comes
     * from the 0x01 reply in updateUIData.
     */
    public void clearPressure() {
        if (workMode == 1 && holdPressureRunState == 1) {
            ToastUtil.showShortToast(getActivity(), getString(R.string.toast_can_not_clear_pressure));
            return;
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.clear_pressure)
                .setMessage(R.string.msg_clear_pressure)
                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    dialog.dismiss();
                    Log.i(TAG, "send data -> 压力清零");
                    byte[] sendData = ComProtocolUtil.writeSingleParamData(activity.getDeviceTypeByte(), 0x01, new byte[]{0x01});
                    writeData(sendData);
                })
                .setNegativeButton(R.string.label_cancel, null)
                .show();
    }

    /**
     * 处理设备名字更新事件
     */
    @org.greenrobot.eventbus.Subscribe
    public void onDeviceNameChanged(com.fenvolix.hvacr.event.DeviceNameChangedEvent event) {
        android.util.Log.d(TAG, "MGDetailFragment收到EventBus事件: deviceMac=" + event.getDeviceMac() + ", deviceName=" + event.getDeviceName() + ", currentDeviceMac=" + currentDeviceMac);
        
        // 检查是否是当前设备的名字更新
        if (event.getDeviceMac() != null && event.getDeviceMac().equals(currentDeviceMac)) {
            android.util.Log.d(TAG, "MGDetailFragment更新标题为: " + event.getDeviceName());
            // 直接更新标题
            topBarBinding.tvTitle.setText(event.getDeviceName());
        }
    }


    private void setupViewPager() {
        // Cleared first so calling this again does not add a second set of pages.
        fragments.clear();
        fragments.add(MGPTFragment.newInstance(activity.getConnectedDevice()));
        fragments.add(MGHoldPressureFragment.newInstance(activity.getConnectedDevice()));
        fragments.add(MGVacuumFragment.newInstance(currentDeviceMac));

        viewPagerAdapter = new ViewPagerAdapter(this, fragments);
        binding.viewPager.setAdapter(viewPagerAdapter);
        // The limit equals the page count, 3, so all pages stay created while hidden.
        binding.viewPager.setOffscreenPageLimit(fragments.size());
        // Swiping is off; the page only changes through setCurrentItem when a status frame reports
        // a new work mode.
        binding.viewPager.setUserInputEnabled(false);

        new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) -> {
            // Each tab gets a two-line label: the page title, then the shared subtitle styled
            // smaller and coloured.
            String description = getString(R.string.tab_test_subtitle);
            String title;
            switch (position) {
                case 0:
                    title = getString(R.string.tab_temp_pressure_title) + "\n";
                    break;
                case 1:
                    title = getString(R.string.tab_hold_pressure_title) + "\n";
                    break;
                case 2:
                    title = getString(R.string.tab_vacuum_title) + "\n";
                    break;
                default:
                    // Positions past 2 keep the tab's default text.
                    return;
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(title);
            // The title already ends with a newline, so the spans start at the subtitle; for a
            // 7-character title plus newline the subtitle span runs from 8 to 8 plus its length.
            int descriptionStart = spannableStringBuilder.length();
            spannableStringBuilder.append(description);
            int descriptionEnd = spannableStringBuilder.length();
            // The true flag makes 11 a size in dip rather than pixels.
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(11, true), descriptionStart, descriptionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.btn_press)), descriptionStart, descriptionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tab.setText(spannableStringBuilder);
        }).attach();

        // 设置拦截器 点击时弹出模式切换弹窗
        binding.tabLayout.setOnTabInterceptListener(new InterceptTabLayout.OnTabInterceptListener() {
            @Override
            public boolean shouldAllowSelect(TabLayout.Tab tab) {
                // Every tap on a tab is rejected here and routed to onIntercepted, so selection
                // never changes from touch alone.
                return false; // 永不允许自动切换
            }

            @Override
            public void onIntercepted(TabLayout.Tab tab) {
                changeMode(tab.getPosition());
            }
        });
    }

    /**
     * Blocked with a notice whenever holdPressureRunState is 1, in any mode. On confirm it sends
     * function 0x0B with the tab position as the mode; the pager does not move here but on the
     * next status frame that reports the new mode.
     */
    private void changeMode(final int position) {
        if (holdPressureRunState == 1) {
            showChangeModeDisableDialog();
            return;
        }
        changeModeDialog.setIcon(R.mipmap.ic_tip_change_mode);
        changeModeDialog.setTitle(getString(R.string.mode_switch));
        changeModeDialog.setShowMessage(false);
        changeModeDialog.setConfirmText(R.string.switch_now);
        changeModeDialog.setCancelText(R.string.label_cancel);
        changeModeDialog.setOnDialogClickListener(new CustomMaterialDialog.OnDialogClickListener() {
            @Override
            public void onConfirmClick() {
                Log.i(TAG, "send data -> 设置工作模式");
                // The position, 0 to 2, fits in one byte unchanged.
                byte[] sendData = ComProtocolUtil.writeSingleParamData(activity.getDeviceTypeByte(), 0x0B, new byte[]{(byte) position});
                writeData(sendData);
            }

            @Override
            public void onCancelClick() {
                changeModeDialog.dismiss();
            }
        });
        changeModeDialog.show();
    }

    /**
     * Shows a single-button notice instead of the switch dialog; both buttons only dismiss it.
     */
    private void showChangeModeDisableDialog() {
        changeModeDisableDialog.setIcon(R.mipmap.ic_tip_change_mode);
        changeModeDisableDialog.setTitle(getString(R.string.hold_pressure_running_cannot_switch));
        changeModeDisableDialog.setShowMessage(false);
        changeModeDisableDialog.setShowCancelButton(false);
        changeModeDisableDialog.setConfirmText(R.string.i_know);
        changeModeDisableDialog.setOnDialogClickListener(new CustomMaterialDialog.OnDialogClickListener() {
            @Override
            public void onConfirmClick() {
                changeModeDisableDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                changeModeDisableDialog.dismiss();
            }
        });
        changeModeDisableDialog.show();
    }

    /**
     * 订阅当前设备的数据通知
     */
    private void subscribeToNotifications() {
        // Retries apply only to errors from the notification stream itself, since frame-handling
        // errors are caught inside onNext below.
        dataDisposable = bluetoothManager.getDeviceNotificationObservable(currentDeviceMac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(throwableObservable ->
                        throwableObservable.zipWith(
                                Observable.range(1, 3),
                                (throwable, attempt) -> {
                                    if (attempt >= 3) {
                                        throw new RuntimeException(throwable);
                                    }
                                    Log.w(TAG, "数据处理出错，第" + attempt + "次重试", throwable);
                                    return attempt;
                                }
                        ).flatMap(attempt ->
                                Observable.timer(attempt * 1000, TimeUnit.MILLISECONDS)
                        )
                )
                .subscribe(
                        data -> {
                            // Catching here keeps one bad frame from ending the subscription.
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
            // Frames shorter than 12 bytes are dropped; byte 5 holds the function code and byte 7
            // the result or first value.
            if (data.length < 12) {
                Log.w(TAG, "数据长度异常");
                return;
            }
            byte functionCode = data[5];
            // Every frame's function code, known or not, goes to the write manager before the
            // switch handles it.
            handleDeviceResponse(functionCode);

            switch (functionCode) {
                case 0x01:
                    // For the 0x01, 0x0D and 0x0B replies, a result byte of 0x01 means success.
                    if (data[7] == 0x01) {
                        ToastUtil.showShortToast(getActivity(), getString(R.string.clear_successed));
                    } else {
                        ToastUtil.showShortToast(getActivity(), getString(R.string.clear_failed));
                    }
                    break;
                case 0x0D:
                    if (data[7] != 0x01) {
                        ToastUtil.showLongToast(getActivity(), R.string.setting_failed);
                    }
                    break;
                case 0x03:
                    // The reported mode becomes the pager index, and the pager moves only when it
                    // differs from the stored value.
                    int workMode = data[7];
                    if (this.workMode != workMode) {
                        this.workMode = workMode;
                        binding.viewPager.setCurrentItem(this.workMode);
                    }
                    int batteryLevel = data[8];
                    if (this.batteryLevel != batteryLevel) {
                        this.batteryLevel = batteryLevel;
                        // Locale.US keeps the digits ASCII; for example level 2 shows "50%".
                        binding.tvBatteryValue.setText(String.format(Locale.US, "%d%%", this.batteryLevel * 25));
                        setBatteryLevelImage();
                    }
                    // Unlike mode and battery, this is overwritten on every status frame, changed
                    // or not.
                    holdPressureRunState = data[55];
                    break;
                case 0x0B:
                    if (data[7] != 0x01) {
                        ToastUtil.showShortToast(getActivity(), R.string.switch_mode_failed);
                    }
                    break;
                default:
                    Log.w(TAG, "未知的函数码: " + functionCode);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "数据解析详细错误", e);
            // Rethrown after logging, so the subscriber's catch also receives it.
            throw e;
        }
    }

    /**
     * Levels 0 and 1 show red text, 2 to 4 gray, each with its own icon; any other value gets the
     * full icon in gray.
     */
    private void setBatteryLevelImage() {
        switch (batteryLevel) {
            case 0:
                binding.ivBatteryLevel.setImageResource(R.mipmap.ic_battery_0);
                binding.tvBatteryValue.setTextColor(getResources().getColor(R.color.red));
                break;
            case 1:
                binding.ivBatteryLevel.setImageResource(R.mipmap.ic_battery_25);
                binding.tvBatteryValue.setTextColor(getResources().getColor(R.color.red));
                break;
            case 2:
                binding.ivBatteryLevel.setImageResource(R.mipmap.ic_battery_50);
                binding.tvBatteryValue.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 3:
                binding.ivBatteryLevel.setImageResource(R.mipmap.ic_battery_75);
                binding.tvBatteryValue.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 4:
                binding.ivBatteryLevel.setImageResource(R.mipmap.ic_battery_100);
                binding.tvBatteryValue.setTextColor(getResources().getColor(R.color.gray));
                break;
            default:
                binding.ivBatteryLevel.setImageResource(R.mipmap.ic_battery_100);
                binding.tvBatteryValue.setTextColor(getResources().getColor(R.color.gray));
                break;
        }
    }

    /**
     * Success is only logged; errors and timeouts also show a toast through the host activity.
     */
    private void writeData(byte[] sendData) {
        writeManager.writeData(currentDeviceMac, sendData, new BluetoothWriteManager.WriteCallback() {
            @Override
            public void onSuccess(String deviceMac, byte[] response) {
                Log.i(TAG, "数据发送成功并收到响应: " + TransUtil.bytesToHexString(response));
            }

            @Override
            public void onError(String deviceMac, Throwable error) {
                Log.e(TAG, "数据发送失败: " + deviceMac, error);
                ToastUtil.showShortToast(getActivity(), R.string.send_data_failed);
            }

            @Override
            public void onTimeout(String deviceMac) {
                Log.e(TAG, "设备响应超时: " + deviceMac);
                ToastUtil.showShortToast(getActivity(), R.string.device_response_timeout);
            }
        });
    }

    /**
     * 处理设备响应
     */
    private void handleDeviceResponse(int responseCode) {
        // Passes the frame's function code to the write manager under this device's MAC.
        writeManager.handleResponse(currentDeviceMac, responseCode);
    }

    /**
     * 当设备连接成功时调用
     * @param deviceMac 连接成功的设备MAC地址
     */
    @Override
    public void onDeviceConnected(String deviceMac) {
        Log.d(TAG, "监听到设备连接成功");
        // Only this device's connection starts a subscription, and only while the fragment is
        // still attached.
        if (deviceMac.equals(currentDeviceMac)) {
            if (isAdded() && !isDetached()) {
                Log.d(TAG, "监听到设备连接成功，开始订阅");
                subscribeToNotifications();
            }
        }
    }

    /**
     * 当设备断开连接时调用
     * @param deviceMac 断开连接的设备MAC地址
     */
    @Override
    public void onDeviceDisconnected(String deviceMac) {
        Log.d(TAG, "监听到设备连接成功");
        // Only the stream is disposed; the listener stays registered, so a later onDeviceConnected
        // for this device subscribes again.
        if (deviceMac.equals(currentDeviceMac)) {
            Log.d(TAG, "监听到设备断开连接");
            if (dataDisposable != null && !dataDisposable.isDisposed()) {
                dataDisposable.dispose();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        Log.i(TAG, "onDestroyView");
        // 清理数据订阅
        if (dataDisposable != null && !dataDisposable.isDisposed()) {
            dataDisposable.dispose();
        }
        // 移除连接状态监听器
        bluetoothManager.removeConnectionStateListener(this);
        if (writeManager != null) {
            writeManager.cancelTask(currentDeviceMac);
        }
    }
}
