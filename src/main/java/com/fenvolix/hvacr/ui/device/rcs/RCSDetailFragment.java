/*
 * Shows the detail screen for one connected refrigerant scale: a top bar, a pager of weighing,
 * charging and recovery pages, and controls for shutdown, weight zeroing and a solenoid valve.
 * Commands are built with ComProtocolUtil and sent through BluetoothWriteManager. Status frames
 * arrive from the BluetoothManager notification stream and are parsed in updateUIData, which
 * updates the work mode, battery display, valve icon and the shared MAX_VALUE. The cached workMode
 * gates page switching, weight zeroing and applying a record returned from the settings screen.
 * Notifications are subscribed at view creation if the device is already connected, or later from
 * the connection listener, and all of it is torn down in onDestroyView.
 */
package com.fenvolix.hvacr.ui.device.rcs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.fenvolix.hvacr.databinding.FragmentRcsDetailBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarWhiteBinding;
import com.fenvolix.hvacr.event.DeviceNameChangedEvent;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.manage.BluetoothWriteManager;
import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.ui.device.DeviceDetailActivity;
import com.fenvolix.hvacr.ui.device.ViewPagerAdapter;
import com.fenvolix.hvacr.utils.ComProtocolUtil;
import com.fenvolix.hvacr.widget.InterceptTabLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the connection listener so the notification subscription can start once the device
 * shown here connects, and stop when it disconnects.
 */
public class RCSDetailFragment extends BaseFragment implements BluetoothManager.ConnectionStateListener {

    /**
     * Static, so it is shared by every instance for the whole process. A status frame can lower it
     * to 50000; a status frame without the limit sets it back to 100000.
     */
    public static int MAX_VALUE = 100000;

    // 定义请求码
    private static final int REQUEST_USE_RECORD = 1001;
    private FragmentRcsDetailBinding binding;
    private LayoutTopBarWhiteBinding topBarBinding;
    private DeviceDetailActivity activity;
    private BluetoothManager bluetoothManager;
    private BluetoothWriteManager writeManager;
    private CustomMaterialDialog changeModeDisableDialog;

    /**
     * Holds pages in pager order, so the index matches the tab position: 1 is charging and 2 is
     * recovery, except for type 515, which holds only the weighing page.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPagerAdapter viewPagerAdapter;
    private String currentDeviceMac;
    private Disposable dataDisposable;
    private BlueToothModel connectedDevice;
    /**
     * Raw work-mode value from the latest status frame; 0 means no status has been seen yet. Only
     * 129 and 65 lock the pager and block zeroing, while 130 and 66 only matter for the first page
     * choice in updateUIData.
     */
    private int workMode = 0;
    /**
     * Battery step from 0 to 4, shown as step times 25 percent. Because it starts at 4, a first
     * frame reporting 4 does not redraw the text or icon.
     */
    private int batteryLevel = 4;
    /**
     * Starts at -1 so the first status frame reporting 0 or 1 always sets the valve icon.
     */
    private int solenoidValve = -1; //-1: unknown  0: off  1: on


    public static RCSDetailFragment newInstance() {
        return new RCSDetailFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentRcsDetailBinding.inflate(inflater, container, false);
        // Binds the top bar views that sit inside the same inflated root.
        topBarBinding = LayoutTopBarWhiteBinding.bind(binding.getRoot());
        // onCreate has already registered on first creation, so this check avoids a second
        // registration. After onDestroyView unregisters, a recreated view registers again here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = binding.getRoot();
        // Runs before the view is returned, so the host must already be a DeviceDetailActivity
        // holding a connected device.
        initDataAndViews();
        return view;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initDataAndViews() {
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        this.activity = (DeviceDetailActivity) getActivity();
        changeModeDisableDialog = new CustomMaterialDialog(getActivity());
        bluetoothManager = BluetoothManager.getInstance();
        writeManager = BluetoothWriteManager.getInstance();

        // connectedDevice must be non-null here. Its MAC identifies this device in every later
        // Bluetooth call and in event checks.
        connectedDevice = activity.getConnectedDevice();
        currentDeviceMac = connectedDevice.getMac();

        topBarBinding.tvTitle.setText(connectedDevice.name);
        topBarBinding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        topBarBinding.ivRight.setVisibility(View.VISIBLE);
        topBarBinding.ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RCSSettingActivity.class);
                intent.putExtra("device_mac", currentDeviceMac);
                intent.putExtra("device_type", activity.getDeviceType());
                // The result comes back through onActivityResult with REQUEST_USE_RECORD.
                startActivityForResult(intent, REQUEST_USE_RECORD);
            }
        });

        binding.ivConnectStatus.setOnClickListener(view -> {
            new AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.shutdown))
                    .setMessage(getString(R.string.shutdown_message))
                    .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                        dialog.dismiss();

                        Log.i(TAG, "send data -> 关机");
                        // 0x0D: 关机
                        byte[] data = ComProtocolUtil.writeSingleParamData(activity.getDeviceTypeByte(),
                                13, new byte[]{1});
                        // Function code 13 with value 1. The screen closes right after the write
                        // is handed to writeData, without waiting for the device's reply.
                        writeData(data);

                        getActivity().finish();
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .show();
        });
        binding.ivSolenoidValve.setOnClickListener(view -> {
            String message = getString(R.string.confirm_open_solenoid_valve);
            // Any state other than 1, including -1 (unknown), offers opening; only a valve known
            // to be open offers closing.
            int newValue = 1;

            if (solenoidValve == 1) {
                message = getString(R.string.confirm_close_solenoid_valve);
                newValue = 0;
            }

            // Copied into a final local so the dialog lambda can capture it.
            final int finalNewValue = newValue;
            new AlertDialog.Builder(requireContext())
                    .setTitle(com.luck.picture.lib.R.string.ps_prompt)
                    .setMessage(message)
                    .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                        dialog.dismiss();

                        Log.i(TAG, "send data -> 电磁阀");
                        // 0x40: 电磁阀开关
                        byte[] data = ComProtocolUtil.writeSingleParamData(activity.getDeviceTypeByte(),
                                64, new byte[]{(byte) finalNewValue});
                        // Function code 64 with one byte, 1 to open and 0 to close. The icon and
                        // solenoidValve change only when a later status frame reports the new
                        // state.
                        writeData(data);
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .show();
        });

        // The pager is built before subscribing, so status frames that call setCurrentItem find
        // the adapter already set.
        setupViewPager();

        // The connection listener is added only when the device is not yet connected. Otherwise
        // the subscription starts at once.
        if (bluetoothManager.isConnectedToDevice(currentDeviceMac)) {
            subscribeToNotifications();
        } else {
            bluetoothManager.addConnectionStateListener(this);
        }
    }

    /**
     * Refused while workMode is 129 or 65. Any other mode, including 0, 130 and 66, asks for
     * confirmation and then sends function code 1 with value 1. Success or failure is shown when a
     * frame with function code 1 arrives.
     */
    public void clearWeight() {
        // 65: 回收模式, 129: 充注模式
        if (workMode == 129 || workMode == 65) {
            ToastUtil.showShortToast(getActivity(), getString(R.string.can_not_support_clear_weight));
        } else {
            new AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.weight_clear))
                    .setMessage(getString(R.string.confirm_clear_weight))
                    .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                        dialog.dismiss();
                        Log.i(TAG, "send data -> 重量清零");
                        // 0x01: 重量清零
                        byte[] clearData = ComProtocolUtil.writeSingleParamData(activity.getDeviceTypeByte(),
                                1, new byte[]{1});
                        writeData(clearData);

                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .show();
        }
    }

    /**
     * EventBus事件监听：设备名称变更事件
     */
    @Subscribe
    public void onDeviceNameChanged(DeviceNameChangedEvent event) {
        Log.d(TAG, "RCSDetailFragment收到EventBus事件: deviceMac=" + event.getDeviceMac() + ", deviceName=" + event.getDeviceName() + ", currentDeviceMac=" + currentDeviceMac);
        // Events for other devices are ignored, and a null MAC never matches.
        if (event.getDeviceMac() != null && 
            event.getDeviceMac().equals(currentDeviceMac)) {
            Log.d(TAG, "RCSDetailFragment更新标题为: " + event.getDeviceName());
            topBarBinding.tvTitle.setText(event.getDeviceName());
        }
    }

    private void setupViewPager() {
        // Clearing first keeps a rebuild from adding duplicate pages.
        fragments.clear();
        // 515 类型设备只有称重页
        if (connectedDevice.getType() == 515) {
            fragments.add(RCSWeightFragment.newInstance(connectedDevice));
            binding.tabLayout.setVisibility(View.GONE);
            binding.tvSolenoidValve.setVisibility(View.GONE);
            binding.ivSolenoidValve.setVisibility(View.GONE);
        } else {
            fragments.add(RCSWeightFragment.newInstance(connectedDevice));
            fragments.add(RCSChargingFragment.newInstance(connectedDevice));
            fragments.add(RCSRecoveryFragment.newInstance(connectedDevice));
        }
        viewPagerAdapter = new ViewPagerAdapter(this, fragments);
        binding.viewPager.setAdapter(viewPagerAdapter);
        // Keeps every page created, so applyRecordValue can call into a page right after switching
        // to it.
        binding.viewPager.setOffscreenPageLimit(fragments.size());
        // Swiping is off, so pages change only through changeMode, the first status frame and
        // applyRecordValue.
        binding.viewPager.setUserInputEnabled(false);

        // Each tab shows the page title and a shared subtitle on a second line. The default branch
        // returns and leaves the tab text unset.
        new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) -> {
            String subtitle = getString(R.string.tab_test_subtitle);
            String title;
            switch (position) {
                case 0:
                    title = getString(R.string.normal_measurement)+ "\n";
                    break;
                case 1:
                    title = getString(R.string.charging)+ "\n";
                    break;
                case 2:
                    title = getString(R.string.recovery)+ "\n";
                    break;
                default:
                    return;
            }
            // 创建包含主标题和副标题的SpannableString
            SpannableStringBuilder spannableTitle = new SpannableStringBuilder();
            spannableTitle.append(title);
            // The subtitle range starts after the title and its newline. For example, a
            // nine-character title plus the newline gives a start of 10.
            int subtitleStart = spannableTitle.length();
            spannableTitle.append(subtitle);
            int subtitleEnd = spannableTitle.length();

            // 设置副标题样式：小字体、颜色
            spannableTitle.setSpan(
                    new AbsoluteSizeSpan(11, true),
                    subtitleStart,
                    subtitleEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            spannableTitle.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.btn_press)),
                    subtitleStart,
                    subtitleEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            tab.setText(spannableTitle);
        }).attach();

        // Selection is always refused here. Each tap goes to onIntercepted and then changeMode,
        // which moves the pager, and the mediator then moves the tab.
        binding.tabLayout.setOnTabInterceptListener(new InterceptTabLayout.OnTabInterceptListener() {
            @Override
            public boolean shouldAllowSelect(TabLayout.Tab tab) {
                return false;
            }

            @Override
            public void onIntercepted(TabLayout.Tab tab) {
                changeMode(tab.getPosition());
            }
        });
    }

    /**
     * @param position 目标页签位置
     */
    private void changeMode(int position) {
        // With workMode 129, tapping tab 0 or 2 shows the dialog and tab 1 switches. With 65, only
        // tab 2 switches. Modes 130 and 66 block nothing.
        if (workMode == 129 && (position == 0 || position == 2)) {
            showChangeModeDisableDialog();
        } else if (workMode == 65 && (position == 0 || position == 1)) {
            showChangeModeDisableDialog();
        } else {
            binding.viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or a missing intent is ignored. A missing mode defaults to -1, which
        // applyRecordValue rejects.
        if (requestCode == REQUEST_USE_RECORD && resultCode == Activity.RESULT_OK && data != null) {
            int mode = data.getIntExtra("record_mode", -1);
            String value = data.getStringExtra("record_value");
            String unit = data.getStringExtra("record_unit");
            applyRecordValue(mode, value, unit);
        }
    }

    /**
     * A null or empty value does nothing. In mode 129 or 65 every record is refused with the
     * dialog, even one aimed at the current page. Otherwise mode 0 goes to page 1 and mode 1 to
     * page 2.
     */
    private void applyRecordValue(int mode, String newValue, String unit) {
        if (!TextUtils.isEmpty(newValue)) {
            if (workMode == 65 || workMode == 129) {
                showChangeModeDisableDialog();
                return;
            }
            int position = 0;
            switch (mode) {
                case 0:
                    position = 1;
                    break;
                case 1:
                    position = 2;
                    break;
                default:
                    return;
            }

            // A type 515 device has one page, so positions 1 and 2 fail this check and the record
            // is dropped without notice.
            if (position < fragments.size()) {
                binding.viewPager.setCurrentItem(position);

                Fragment targetFragment = fragments.get(position);
                // The instanceof checks pick the matching setter for the page found at that
                // position.
                if (targetFragment instanceof RCSChargingFragment) {
                    RCSChargingFragment chargingFragment = (RCSChargingFragment) targetFragment;
                    chargingFragment.setWeightStringFromRecord(newValue, unit);
                } else if (targetFragment instanceof RCSRecoveryFragment) {
                    RCSRecoveryFragment recoveryFragment = (RCSRecoveryFragment) targetFragment;
                    recoveryFragment.setWeightStringFromRecord(newValue, unit);
                }
            }

        }

    }
    private void showChangeModeDisableDialog() {
        // The recovery text is the default. Callers reach this only with workMode 129 or 65, and
        // 129 swaps in the charging text.
        String modeTips = getString(R.string.recovery_cannot_switch_other_mode);
        if (workMode == 129) {
            modeTips = getString(R.string.charging_cannot_switch_other_mode);
        }

        changeModeDisableDialog.setIcon(R.mipmap.ic_tip_change_mode);
        changeModeDisableDialog.setTitle(modeTips);
        changeModeDisableDialog.setShowMessage(false);
        changeModeDisableDialog.setShowCancelButton(false);
        changeModeDisableDialog.setConfirmText(R.string.i_know);
        // Both buttons only dismiss, and the cancel button is hidden anyway.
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

    private void subscribeToNotifications() {
        // Frames are handled on the main thread because updateUIData touches views.
        dataDisposable = bluetoothManager.getDeviceNotificationObservable(currentDeviceMac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(throwable -> throwable
                        .zipWith(Observable.range(1, 3), (e, i) -> {
                            if (i >= 3) throw new RuntimeException(e);
                            Log.w(TAG, "数据处理出错，第" + i + "次重试", e);
                            return i;
                        })
                        .flatMap(i -> Observable.timer(i * 1000, TimeUnit.MILLISECONDS)))
                .subscribe(
                        data -> {
                            // updateUIData logs and rethrows. Catching here keeps one bad frame
                            // from ending the subscription.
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
            // Frames under 12 bytes are dropped before the write manager sees them.
            if (data.length < 12) {
                Log.w(TAG, "数据长度异常");
                return;
            }
            // Byte 5 is the function code, and byte 7 carries the result or value for it.
            int functionCode = data[5];
            // 处理设备响应
            handleDeviceResponse(functionCode);

            switch (functionCode) {
                case 13:
                    // For the shutdown reply, any result other than 1 shows the failure toast.
                    if (data[7] != 1) {
                        ToastUtil.showLongToast(getActivity(), R.string.setting_failed);
                    }
                    break;
                case 11:
                    if (data[7] != 1) {
                        ToastUtil.showShortToast(getActivity(), R.string.switch_mode_failed);
                    }
                    break;
                // Function code 3 is the status frame. Only type 517 reads the work mode from byte
                // 7 and the valve from byte 15.
                case 3:{
                    if (connectedDevice.getType() == 517) {
                        int realWorkMode = TransUtil.byteToInt(data[7]);
                        if (workMode != realWorkMode) {
                            // Only the first known mode moves the pager: 129 or 130 goes to page
                            // 1, 65 or 66 to page 2, and anything else to page 0. Later changes
                            // update workMode but leave the page alone.
                            if (workMode == 0) {
                                switch (realWorkMode) {
                                    // 充注模式
                                    case 129:
                                    case 130:
                                        binding.viewPager.setCurrentItem(1);
                                        break;
                                    // 回收模式
                                    case 65:
                                    case 66:
                                        binding.viewPager.setCurrentItem(2);
                                        break;
                                    default:
                                        binding.viewPager.setCurrentItem(0);
                                        break;
                                }
                            }
                            workMode = realWorkMode;
                        }

                        int solenoidValve = data[15];
                        if (this.solenoidValve != solenoidValve) {
                            this.solenoidValve = solenoidValve;
                            binding.ivSolenoidValve.setImageResource(solenoidValve == 1?R.mipmap.ic_solenoid_on: R.mipmap.ic_solenoid_off);
                        }
                    }

                    // For example, byte 8 equal to 3 shows "75%" with the 75 icon in gray.
                    int batteryLevel = data[8];
                    if (this.batteryLevel != batteryLevel) {
                        this.batteryLevel = batteryLevel;
                        // Locale.US keeps the digits ASCII on any device language.
                        binding.tvBatteryValue.setText(String.format(Locale.US, "%d%%", this.batteryLevel * 25));
                        setBatteryLevelImage();
                    }

                    // Byte 12 equal to 1 lowers the shared MAX_VALUE. Other values restore the
                    // default.
                    if (data[12] == 1) {
                        MAX_VALUE = 50000;
                    } else {
                        MAX_VALUE = 100000;
                    }
                    break;
                }
                case 1: {//重量清零状态---APP-->仪器
                    // Result byte 7 equal to 1 means zeroing succeeded.
                    if (data[7] == 1) {
                        ToastUtil.showShortToast(getActivity(), getString(R.string.clear_successed));
                    } else {
                        ToastUtil.showShortToast(getActivity(), getString(R.string.clear_failed));
                    }
                    break;
                }
                default:
                    Log.w(TAG, "未知的函数码: " + functionCode);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "数据解析详细错误", e);
            // Rethrown so the subscriber's catch also sees and logs it.
            throw e;
        }
    }

    private void setBatteryLevelImage() {
        // Steps 0 and 1 use red text, steps 2 to 4 use gray, and any other value shows the full
        // icon in gray.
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

    private void writeData(byte[] dataWrite) {
        // onSuccess only logs, while errors and timeouts show a toast using the current activity.
        writeManager.writeData(currentDeviceMac, dataWrite, new BluetoothWriteManager.WriteCallback() {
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

    private void handleDeviceResponse(int responseCode) {
        // Passes the MAC and function code so the write manager can match the incoming frame to
        // its pending write.
        writeManager.handleResponse(currentDeviceMac, responseCode);
    }

    @Override
    public void onDeviceConnected(String deviceAddress) {
        Log.d(TAG, "监听到设备连接成功");
        // Other devices are ignored, and the isAdded and isDetached checks stop a subscription
        // from starting once the fragment has left its activity.
        if (deviceAddress.equals(currentDeviceMac)) {
            if (isAdded() && !isDetached()) {
                Log.d(TAG, "监听到设备连接成功，开始订阅");
                subscribeToNotifications();
            }
        }
    }

    @Override
    public void onDeviceDisconnected(String deviceAddress) {
        Log.d(TAG, "监听到设备连接成功");
        if (deviceAddress.equals(currentDeviceMac)) {
            Log.d(TAG, "监听到设备断开连接");
            // A later onDeviceConnected for the same MAC subscribes again, provided this listener
            // was added in initDataAndViews.
            if (dataDisposable != null && !dataDisposable.isDisposed()) {
                dataDisposable.dispose();
            }
        }

    }


    /**
     * Registration happens in onCreate and onCreateView and is undone here, so a view recreated
     * within the same fragment instance registers again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // 取消EventBus注册
        EventBus.getDefault().unregister(this);

        Log.i(TAG, "onDestroyView");

        // Disposing stops frames from reaching views that no longer exist.
        if (dataDisposable != null && !dataDisposable.isDisposed()) {
            dataDisposable.dispose();
        }

        // Removing the listener stops reconnects from resubscribing a destroyed view.
        bluetoothManager.removeConnectionStateListener(this);

        // 清理pending写入请求
        if (writeManager != null) {
            // Drops any pending write queued for this device's MAC.
            writeManager.cancelTask(currentDeviceMac);
        }
    }

}
