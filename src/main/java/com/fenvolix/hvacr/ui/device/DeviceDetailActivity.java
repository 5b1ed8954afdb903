/*
 * Shows one Bluetooth device, passed in the launching intent, as a tabbed pager. The first two
 * pages are a detail page and a chart page chosen by the device's type code. They are followed by
 * a report list over that device's saved-reports folder and a device info page. The screen listens
 * for connection changes on the shared BluetoothManager and subscribes to the device's
 * notifications whenever it is connected, resubscribing after errors. If the device is already
 * connected at start, the screen also writes the real-time report cycle parameter. A disconnect of
 * this device closes the screen, back returns to the first page before leaving, and destroying the
 * screen disposes the subscription and disconnects the device.
 */
package com.fenvolix.hvacr.ui.device;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.priteren.core.util.ToastUtil;
import com.priteren.core.util.TransUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.databinding.ActivityDeviceMainBinding;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.ui.device.mg.MGChartFragment;
import com.fenvolix.hvacr.ui.device.mg.MGDetailFragment;
import com.fenvolix.hvacr.ui.device.rcs.RCSChartFragment;
import com.fenvolix.hvacr.ui.device.rcs.RCSDetailFragment;
import com.fenvolix.hvacr.utils.ComProtocolUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailActivity extends BaseActivity implements BluetoothManager.ConnectionStateListener {

    public static final String EXTRA_DEVICE = "extra_device";
    /**
     * Static, so it holds the name of the most recently opened device and can be read without a
     * reference to this activity.
     */
    public static String deviceName;

    private ActivityDeviceMainBinding binding;
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPagerAdapter viewPagerAdapter;

    private BluetoothManager bluetoothManager;
    private BlueToothModel connectedDevice;
    private String currentDeviceMac;
    private Disposable notificationDisposable;
    /**
     * Type code as bytes from TransUtil.intToByteArray2New; it is the first argument to
     * ComProtocolUtil.writeSingleParamData and is exposed to fragments through getDeviceTypeByte.
     */
    private byte[] deviceTypeByte;

    private OnBackPressedCallback backPressedCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityDeviceMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // 适配底部状态栏，增加底部导航栏的间距
        setupSystemNavigationBar();

        // The extra must be a serialized BlueToothModel; without it the screen shows a message and
        // closes before any pager, listener or subscription is set up.
        connectedDevice = (BlueToothModel) getIntent().getSerializableExtra(EXTRA_DEVICE);

        if (connectedDevice == null) {
            Toast.makeText(this, R.string.device_info_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        deviceTypeByte = TransUtil.intToByteArray2New(connectedDevice.getType());
        deviceName = connectedDevice.getName();
        currentDeviceMac = connectedDevice.getMac();

        // Shared singleton; this activity registers on it in initDataAndViews and unregisters in
        // onDestroy.
        bluetoothManager = BluetoothManager.getInstance();

        initDataAndViews();
    }

    /**
     * 设置系统导航栏适配
     */
    private void setupSystemNavigationBar() {
        binding.getRoot().setOnApplyWindowInsetsListener((v, insets) -> {
            int navigationBarHeight;

            // From Android R the bottom inset is read for the navigation bar type only; older
            // versions fall back to the system window bottom inset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                android.graphics.Insets navigationBars = insets.getInsets(WindowInsets.Type.navigationBars());
                navigationBarHeight = navigationBars.bottom;
            } else {
                navigationBarHeight = insets.getSystemWindowInsetBottom();
            }

            // With no bottom inset, the tab layout's margin from the layout file is left
            // unchanged.
            if (navigationBarHeight > 0) {
                // 设置底部间距为导航栏高度 + 原有间距
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.tabLayout.getLayoutParams();
                // On a screen with density 3.0 and a 48 px bar, the margin becomes 48 + 60 = 108
                // px.
                params.bottomMargin = navigationBarHeight + (int)(20 * getResources().getDisplayMetrics().density); // 20dp转换为像素
                binding.tabLayout.setLayoutParams(params);
            }

            // Insets are returned unconsumed so child views still receive them.
            return insets;
        });
        // Asks for an insets pass now so the listener runs for the current window, not only at the
        // next change.
        binding.getRoot().requestApplyInsets();
    }

    @Override
    protected void initDataAndViews() {
        setupViewPager();
        setupBackPressedHandler();

        bluetoothManager.addConnectionStateListener(this);

        // A device that is already connected is subscribed here; a connection made later is
        // handled by onDeviceConnected, which subscribes but does not resend the cycle.
        if (bluetoothManager.isConnectedToDevice(currentDeviceMac)) {
            setupNotificationSubscription();

            Log.i(TAG, "send data -> 实时数据自报周期配置");
            // RCS设备（515、517）周期为8，其余为4
            boolean isRcsDevice = connectedDevice.getType() == 515 || connectedDevice.getType() == 517;
            // Type 515 or 517 gives cycle 8; type 256 gives 4.
            byte cycle = (byte) (isRcsDevice ? 8 : 4);
            // Parameter 3 is written with the single cycle byte; writeData only logs whether the
            // write succeeded.
            writeData(ComProtocolUtil.writeSingleParamData(deviceTypeByte, 3, new byte[]{cycle}));
        }
    }

    private void setupViewPager() {
        // Colons are stripped from the MAC, so 01:23:45:67:89:AB becomes
        // /SavedReports/0123456789AB, which ReportFragment and its loader append to the external
        // files directory.
        String savePath = "/SavedReports/" + currentDeviceMac.replaceAll(":", "");

        // 按设备类型添加详情页和图表页
        switch (connectedDevice.getType()) {
            case 256: // MG-100W
            case 257: // MG-10B
            case 260:
                fragments.add(MGDetailFragment.newInstance());
                fragments.add(MGChartFragment.newInstance());
                break;
            case 515: // RCS-320W
            case 517: // RCS-320CW
                fragments.add(RCSDetailFragment.newInstance());
                fragments.add(RCSChartFragment.newInstance());
                break;
        }

        fragments.add(ReportFragment.newInstance(savePath));
        fragments.add(DeviceInfoFragment.newInstance(connectedDevice));

        viewPagerAdapter = new ViewPagerAdapter(this, fragments);

        binding.viewPager.setAdapter(viewPagerAdapter);
        // The offscreen limit equals the page count, so every page stays created while tabs
        // switch.
        binding.viewPager.setOffscreenPageLimit(fragments.size());
        // Swiping is off; pages change only through tab taps, the back handler or
        // setCurrentPagerIndex.
        binding.viewPager.setUserInputEnabled(false);

        // Labels and icons are assigned by position, so they follow the order of the fragments
        // list built above.
        new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) -> {
            switch (position) {
                case 0: // 设备图表
                    tab.setText(R.string.tab_device);
                    tab.setIcon(R.mipmap.ic_tab_device);
                    break;
                case 1: // 批量作业
                    tab.setText(R.string.tab_record);
                    tab.setIcon(R.mipmap.ic_tab_work);
                    break;
                case 2: // 报表列表
                    tab.setText(R.string.tab_report);
                    tab.setIcon(R.mipmap.ic_tab_report);
                    break;
                case 3: // 产品信息
                    tab.setText(R.string.tab_info);
                    tab.setIcon(R.mipmap.ic_tab_info);
                    break;
            }
        }).attach();

        setupTabIconColors();

        // 页面变换回调
        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                handlePageChanged(position);
            }
        });
    }

    /**
     * A selected tab's icon is tinted purple and an unselected one black, both with SRC_IN so only
     * the icon's drawn pixels take the color.
     */
    private void setupTabIconColors() {
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getIcon() != null) {
                    tab.getIcon().setColorFilter(
                            ContextCompat.getColor(DeviceDetailActivity.this, R.color.purple_500), // 选中颜色
                            PorterDuff.Mode.SRC_IN
                    );
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getIcon() != null) {
                    tab.getIcon().setColorFilter(
                            ContextCompat.getColor(DeviceDetailActivity.this, R.color.black), // 未选中颜色
                            PorterDuff.Mode.SRC_IN
                    );
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // 设置初始选中tab的图标颜色
        TabLayout.Tab firstTab = binding.tabLayout.getTabAt(0);
        if (firstTab != null && firstTab.getIcon() != null) {
            firstTab.getIcon().setColorFilter(
                    ContextCompat.getColor(this, R.color.purple_500),
                    PorterDuff.Mode.SRC_IN
            );
        }
    }

    @Override
    public void onDeviceConnected(String macAddress) {
        Log.d(TAG, "监听到设备连接成功");
        // Events for other devices are ignored; the MAC must equal the stored string exactly.
        if (macAddress.equals(currentDeviceMac)) {
            Log.d(TAG, "监听到设备连接成功，开始订阅");
            setupNotificationSubscription();
        }
    }

    @Override
    public void onDeviceDisconnected(String macAddress) {
        Log.d(TAG, "监听到设备断开连接");
        if (macAddress.equals(currentDeviceMac)) {
            Log.d(TAG, "监听到设备断开连接");

            ToastUtil.showShortToast(this, R.string.device_disconnected);
            // Finishing leads to onDestroy, which disposes the subscription and removes this
            // listener.
            finish();
        }
    }

    private void setupNotificationSubscription() {

        // Subscribes on the io scheduler and handles each item and error on the main thread; the
        // Disposable is kept so onDestroy can end the stream.
        notificationDisposable = bluetoothManager.getDeviceNotificationObservable(currentDeviceMac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bytes -> {
                            Log.d(TAG, "收到蓝牙数据: " + TransUtil.bytesToHexString(bytes));
                        },
                        error -> {
                            Log.e(TAG, "通知订阅失败", error);
                            handleNotificationError(error);
                        });
    }

    private void handleNotificationError(Throwable error) {
        // 延迟3秒后尝试重新订阅
        Log.w(TAG, "通知订阅出错，尝试重新订阅", error);
        // The error callback runs on the main thread, so this Handler posts there; after 3000 ms
        // it resubscribes only if the device is still connected, and a new failure schedules
        // another retry.
        new Handler().postDelayed(() -> {
            if (bluetoothManager.isConnectedToDevice(currentDeviceMac)) {
                setupNotificationSubscription();
            }
        }, 3000);
    }

    /**
     * 发送蓝牙数据
     * @param data 发送到设备的数据
     */
    private void writeData(byte[] data) {
        bluetoothManager.writeDataToDevice(currentDeviceMac, data, new BluetoothManager.WriteCallback() {
            @Override
            public void onSuccess(String macAddress, byte[] data) {
                Log.i(TAG, "send data -> " + TransUtil.bytesToHexString(data));
            }

            @Override
            public void onError(String macAddress, Throwable throwable) {
                Log.e(TAG, "发送数据失败", throwable);
            }
        });
    }

    private void handlePageChanged(int position) {
        switch (position) {
            case 0:
                Log.d(TAG, "切换到设备信息页面");
                break;
            case 1:
                Log.d(TAG, "切换到数据监控页面");
                break;
            case 2:
                Log.d(TAG, "切换到参数设置页面");
                break;
            case 3:
                Log.d(TAG, "切换到连接状态页面");
                break;
        }
    }

    public BlueToothModel getConnectedDevice() {
        return this.connectedDevice;
    }

    /**
     * Asks the manager on each call, so the answer follows the current link state rather than a
     * cached flag.
     */
    public boolean isConnected() {
        return bluetoothManager.isConnectedToDevice(currentDeviceMac);
    }

    public byte[] getDeviceTypeByte() {
        return deviceTypeByte;
    }
    public int getDeviceType() {
        return this.connectedDevice.getType();
    }
    /**
     * Lets fragments change pages, since user swiping is disabled.
     */
    public void setCurrentPagerIndex(int index) {
        binding.viewPager.setCurrentItem(index);
    }

    private void setupBackPressedHandler() {
        backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // binding is null only after onDestroy, so back is handed straight to the default
                // handling.
                if (binding == null) {
                    // 如果binding已经被清理，直接退出Activity
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    return;
                }

                // From any page but the first, back scrolls to page 0 with animation and the
                // screen stays open.
                if (binding.viewPager.getCurrentItem() > 0) {
                    binding.viewPager.setCurrentItem(0, true);
                } else {
                    // 关闭当前回调并调用系统默认返回行为
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        };

        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is at least started.
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 移除返回键回调
        if (backPressedCallback != null) {
            backPressedCallback.remove();
        }

        // 取消通知订阅
        if (notificationDisposable != null && !notificationDisposable.isDisposed()) {
            notificationDisposable.dispose();
        }

        // 断开蓝牙连接
        if (bluetoothManager != null) {
            bluetoothManager.removeConnectionStateListener(this);
            // Leaving this screen drops the Bluetooth link to the device, not only the
            // notification stream.
            bluetoothManager.disconnectDevice(currentDeviceMac);
        }

        // 清理ViewBinding引用
        if (binding != null) {
            binding = null;
        }
    }


}
