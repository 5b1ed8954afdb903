/*
 * Shows live weight from a connected Bluetooth device as a scrolling line chart and can record a
 * one-second series of readings for export as a PDF report. Notification frames from
 * BluetoothManager are parsed into the shared weight, workMode and exceedingRangeFlag fields. A
 * one-second chart timer plots the latest weight, and a separate one-second record timer copies
 * all three into recordDataList while recording is on. The subscription starts at once if the
 * device is already connected, or later from the connection listener. Export runs on a background
 * thread and reports back through a main-looper Handler, while EventBus events update the title
 * and the weight unit.
 */
package com.fenvolix.hvacr.ui.device.rcs;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.core.util.PreferenceUtils;
import com.priteren.core.util.TransUtil;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseFragment;
import com.fenvolix.hvacr.databinding.FragmentRcsChartBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarBlackBinding;
import com.fenvolix.hvacr.event.DeviceNameChangedEvent;
import com.fenvolix.hvacr.event.WeightUnitChangedEvent;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.model.RCSRecordDataModel;
import com.fenvolix.hvacr.ui.device.DeviceDetailActivity;
import com.fenvolix.hvacr.utils.DateUtils;
import com.fenvolix.hvacr.utils.DynamicLineChartManager;
import com.fenvolix.hvacr.utils.ExportPDFUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as a BluetoothManager connection listener so that a connect or disconnect of the shown
 * device can start or stop the notification stream.
 */
public class RCSChartFragment extends BaseFragment implements BluetoothManager.ConnectionStateListener {

    private FragmentRcsChartBinding binding;
    private LayoutTopBarBlackBinding topBarBinding;
    private BluetoothManager bluetoothManager;
    private Disposable dataDisposable;
    private String currentDeviceMac; // 当前设备 MAC 地址
    private BlueToothModel connectedDevice;
    /**
     * Unit label read from preferences in initDataAndViews and passed to the chart and to each
     * record; a WeightUnitChangedEvent for this device replaces it.
     */
    private String weightUnit = "";
    /**
     * Latest parsed weight; both timers read it, so until the first real-time frame arrives they
     * see 0.
     */
    private float weight = 0;
    private DeviceDetailActivity activity;
    /**
     * Work mode and range flag from the last real-time frame, copied into each record.
     */
    private int workMode;
    private int exceedingRangeFlag = 0;
    private Disposable timerChartDisposable;
    /**
     * Parallel lists holding one line: index 0 pairs the blue color with the weight label.
     */
    private List<String> names = new ArrayList<>();//折线名字集合
    private List<Integer> colors = new ArrayList<>();//折线颜色集合
    private DynamicLineChartManager weightChartManager;
    /**
     * True from the moment the record button starts a session until the stop is confirmed;
     * collectAndRecordDara checks it on each tick.
     */
    private boolean recordFlag = false;
    private Disposable timerRecordDisposable;
    /**
     * Records of the current session; cleared when a new session starts or the report is declined,
     * and copied by ExportReportThread when it is constructed.
     */
    private List<RCSRecordDataModel> recordDataList = new ArrayList<>();
    private ProgressDialog waitDialog;
    /**
     * Message codes that ExportReportThread sends to mHandler.
     */
    private static final int EXPORT_FAIL = 101;
    private static final int EXPORT_PDF_OK = 102;
    private Handler mHandler;
    /**
     * Target PDF, set on the main thread just before ExportReportThread starts and read by that
     * thread.
     */
    private File exportFile;

    public static RCSChartFragment newInstance() {
        return new RCSChartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentRcsChartBinding.inflate(inflater, container, false);
        // The top bar views are bound from the same inflated root, so both bindings refer to one
        // view tree.
        topBarBinding = LayoutTopBarBlackBinding.bind(binding.getRoot());
        LinearLayout root = binding.getRoot();
        // Runs after inflation because initDataAndViews reaches into binding and topBarBinding.
        initDataAndViews();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initDataAndViews() {
        // Falls back to "kg-g" when no unit preference is saved.
        weightUnit = PreferenceUtils.getPrefString(mInstance, "preference_weight_unit", "kg-g");
        // The cast is unchecked, so the fragment must be hosted by DeviceDetailActivity; its
        // connected device supplies the MAC, the type used in parsing and the title.
        activity = (DeviceDetailActivity) getActivity();
        bluetoothManager = BluetoothManager.getInstance();
        // 1. 获取当前设备 MAC 地址
        currentDeviceMac = activity.getConnectedDevice().getMac();
        connectedDevice = activity.getConnectedDevice();
        // 2. 主动判断当前连接状态（避免错过监听器回调）
        if (bluetoothManager.isConnectedToDevice(currentDeviceMac)) {
            // 情况1：进入 Fragment 时已处于连接状态 → 立即开启订阅
            subscribeToNotifications();
            // The listener is registered in both branches, so a later reconnect resubscribes
            // through onDeviceConnected.
            bluetoothManager.addConnectionStateListener(this);
        } else {
            // 情况2：进入 Fragment 时未连接 → 注册监听器，等待连接事件
            bluetoothManager.addConnectionStateListener(this);
        }
        colors.clear();
        names.clear();
        //需要添加的线的颜色
        colors.add(getResources().getColor(R.color.blue_chart));
        //对应颜色的线的名字
        names.add(getString(R.string.weight));
        // The chart manager receives the single-line names and colors built just above.
        weightChartManager = new DynamicLineChartManager(mInstance, binding.lcWeight, names, colors);
        weightChartManager.initLineChartRCS();
        weightChartManager.initLineDataSetMulti();
        topBarBinding.tvTitle.setText(activity.getConnectedDevice().name);
        topBarBinding.ivBack.setOnClickListener(v -> activity.setCurrentPagerIndex(0));
        binding.cDuration.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Formats elapsed wall-clock time since the base in UTC, so 3,725,000 ms shows as
                // 01:02:05.
                long time = System.currentTimeMillis() - chronometer.getBase();
                Date date = new Date(time);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                binding.cDuration.setText(simpleDateFormat.format(date));
            }
        });
        // Toggles a recording session: the first press starts the chronometer and the record
        // timer, and a later press asks before stopping.
        binding.ivRecord.setOnClickListener(v -> {
            if (!recordFlag) {
                recordDataList.clear();
                recordFlag = true;
                // The base uses wall-clock time to match the tick listener, which subtracts it
                // from System.currentTimeMillis.
                binding.cDuration.setBase(System.currentTimeMillis());
                binding.cDuration.start();
                binding.ivRecord.setImageResource(R.mipmap.ic_record_stop);
                // The record timer fires its first tick at once, so the first record is taken at
                // the moment recording starts.
                startRecordTimer();
            } else {
                // Stopping needs confirmation; choosing cancel leaves recording running.
                new MaterialDialog.Builder(mInstance)
                        .title(R.string.hint_label)
                        .content(R.string.confirm_stop_recording)
                        .positiveText(R.string.label_ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                recordFlag = false;
                                binding.cDuration.stop();
                                binding.cDuration.setText("00:00:00");
                                binding.ivRecord.setImageResource(R.mipmap.ic_record_start);
                                // Disposing the record timer ends record collection;
                                // recordDataList keeps its contents for the report.
                                if (timerRecordDisposable != null && !timerRecordDisposable.isDisposed()) {
                                    timerRecordDisposable.dispose();
                                }
                                // A report is offered only when at least one record was taken.
                                if(recordDataList.size()>0){
                                    new MaterialDialog.Builder(mInstance)
                                            .title(R.string.hint_label)
                                            .content(R.string.confirm_generate_report)
                                            .positiveText(R.string.label_ok)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    dialog.dismiss();
                                                    // When getExternalFilesDir returns null, nothing is
                                                    // exported and no message is shown.
                                                    final File extFile = mInstance.getExternalFilesDir(null);
                                                    if (extFile != null) {
                                                        // Reports are grouped per device, so a MAC of
                                                        // 12:34:56:78:9A:BC gives the folder
                                                        // SavedReports/123456789ABC.
                                                        String macCodeStr = currentDeviceMac.replaceAll(":", "");
                                                        String savePath = extFile.getPath() + "/SavedReports" + "/" + macCodeStr;
                                                        File saveFile = new File(savePath);
                                                        if (!saveFile.exists()) {
                                                            saveFile.mkdirs();
                                                        }
                                                        String exportFileName = DeviceDetailActivity.deviceName + "_" + DateUtils.getTodayDate("yyyyMMddHHmmss") + ".pdf";
                                                        // Semicolons in the device name become underscores,
                                                        // so a name of A;B gives A_B_ followed by the
                                                        // 14-digit timestamp and .pdf.
                                                        if (exportFileName.contains(";")) {
                                                            exportFileName = exportFileName.replace(";", "_");
                                                        }
                                                        // mHandler dismisses this dialog when the thread
                                                        // reports success or failure.
                                                        waitDialog = new ProgressDialog(mInstance);
                                                        waitDialog.setMessage(getString(R.string.generating_report));
                                                        waitDialog.show();
                                                        // exportFile is assigned before start(), so the new
                                                        // thread sees it.
                                                        exportFile = new File(saveFile, exportFileName);
                                                        new ExportReportThread().start();
                                                    }

                                                }
                                            })
                                            .negativeText(R.string.label_cancel)
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    // Declining the report discards the session's
                                                    // records.
                                                    recordDataList.clear();
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                            }
                        })
                        .negativeText(R.string.label_cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        // Bound to the main looper so that results posted from ExportReportThread touch the dialog
        // and show toasts on the UI thread.
        mHandler = new Handler(mInstance.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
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
    }

    // 核心方法：订阅设备通知
    private void subscribeToNotifications() {
        // The notification stream is consumed on the main thread and resubscribed after errors
        // with growing delays before it gives up.
        dataDisposable = bluetoothManager.getDeviceNotificationObservable(currentDeviceMac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(errors -> errors
                        .zipWith(Observable.range(1, 3), (error, retryCount) -> {
                            // Trace: the first error yields 1 and waits 1 s, the second yields 2
                            // and waits 2 s, and the third throws, which reaches the error
                            // consumer below.
                            if (retryCount >= 3) throw new RuntimeException(error);
                            Log.w(TAG, "数据处理出错，第" + String.valueOf(retryCount) + "次重试", error);
                            return retryCount;
                        })
                        .flatMap(retryCount ->
                                Observable.timer(retryCount * 1000, TimeUnit.MILLISECONDS)
                        )
                )
                .subscribe(
                        data -> {

                            // Catching here keeps a failure to parse one frame from terminating
                            // the subscription.
                            try {
                                Log.i(TAG, "receive data -> " + TransUtil.bytesToHexString(data));
                                updateUIData(data);
                            } catch (Exception e) {
                                Log.e(TAG, "UI更新失败", e);
                            }

                        },
                        error -> Log.e(TAG, "订阅最终失败", error)
                );
        // 启动定时器
        startChartTimer();
    }

    private void startChartTimer() {
        // Disposing the previous timer leaves one chart timer even when subscribeToNotifications
        // runs again after a reconnect.
        if (timerChartDisposable != null && !timerChartDisposable.isDisposed()) {
            timerChartDisposable.dispose();
        }
        timerChartDisposable = Observable
                .interval(0, 1, TimeUnit.SECONDS)  // 每1秒触发一次
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        tick -> collectAndAddData(),
                        error -> Log.e(TAG, "定时器错误", error)
                );
    }

    /**
     * Wraps the current weight in a one-element list, matching the single line set up in names and
     * colors.
     */
    private void collectAndAddData() {
        if (weightChartManager != null) {
            List<Float> weightList = new ArrayList<>();
            weightList.add(weight);
            weightChartManager.addEntryListNew(weightList, weightUnit);
        }
    }

    private void startRecordTimer() {
        // Replaces any earlier record timer so that each session has one.
        if (timerRecordDisposable != null && !timerRecordDisposable.isDisposed()) {
            timerRecordDisposable.dispose();
        }
        timerRecordDisposable = Observable
                .interval(0, 1, TimeUnit.SECONDS)  // 每1秒触发一次
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        tick -> collectAndRecordDara(),
                        error -> Log.e(TAG, "定时器错误", error)
                );
    }

    /**
     * Each tick appends one snapshot, so a session of N seconds holds about N + 1 records,
     * counting the immediate first tick.
     */
    private void collectAndRecordDara() {
        if (recordFlag) {
            RCSRecordDataModel recordDataModel = new RCSRecordDataModel();
            // The record time is the wall-clock time of the tick, not of the frame that set
            // weight.
            recordDataModel.setRecordTime(DateUtils.getTodayDate("yyyy-MM-dd HH:mm:ss"));
            recordDataModel.setWeight(weight);
            recordDataModel.setWeightUnit(weightUnit);
            recordDataModel.setWorkMode(workMode);
            recordDataModel.setExceedingRangeFlag(exceedingRangeFlag);
            recordDataList.add(recordDataModel);
        }
    }

    // 数据解析
    private void updateUIData(byte[] data) {
        // Frames shorter than 12 bytes are dropped; the command code is at index 5 and only 0x03,
        // real-time data, is parsed.
        try {
            if (data.length < 12) {
                Log.w(TAG, "数据长度异常");
                return;
            }
            byte cmd = data[5];// 指令码
            switch (cmd) {
                case 0x03:          // 实时数据
                    // Work mode comes from byte 7 through TransUtil.byteToInt.
                    workMode = TransUtil.byteToInt(data[7]);
                    // The range flag is stored as the raw signed byte value.
                    exceedingRangeFlag = data[14];
                    // 设备类型 515 的重量字段从第 15 字节开始，其余类型从第 16 字节开始
                    int weightStartIndex = 15;
                    // For type 515 the weight is bytes 15–18; for any other type it is bytes
                    // 16–19.
                    if (connectedDevice.getType() != 515) {
                        weightStartIndex += 1;
                    }
                    byte[] weightByte = Arrays.copyOfRange(data, weightStartIndex, weightStartIndex + 4);
                    // The four bytes are reversed before TransUtil.bytes2SignLong turns them into
                    // a signed whole number, which is then stored in the float field.
                    weightByte = TransUtil.reverseBytes(weightByte);
                    weight = TransUtil.bytes2SignLong(weightByte);
                    break;
                default:
                    Log.w(TAG, "未知的函数码: " + cmd);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "数据解析详细错误", e);
            // The rethrown exception is caught and logged by the subscriber in
            // subscribeToNotifications, so the stream continues.
            throw e;
        }
    }

    // 实现连接成功回调（关键：连接后再订阅）
    @Override
    public void onDeviceConnected(String deviceMac) {
        // Called by BluetoothManager for any device; the MAC match and the isAdded/isDetached
        // checks keep other devices and a detached fragment from subscribing.
        Log.d(TAG, "监听到设备连接成功");
        // 安全判断：Fragment 存活 + MAC 匹配才执行
        if (deviceMac.equals(currentDeviceMac) && isAdded() && !isDetached()) {
            Log.d(TAG, "监听到设备连接成功，开始订阅");
            subscribeToNotifications(); // 仅连接成功后订阅通知
        }
    }

    @Override
    public void onDeviceDisconnected(String deviceMac) {
        Log.d(TAG, "监听到设备连接成功");
        // Only the notification stream is disposed; the chart timer keeps running and plots the
        // last weight until a reconnect resubscribes.
        if (deviceMac.equals(currentDeviceMac)) {
            Log.d(TAG, "监听到设备断开连接");
            if (dataDisposable != null && !dataDisposable.isDisposed()) {
                dataDisposable.dispose();
            }
        }
    }

    @Subscribe
    public void onDeviceNameChanged(DeviceNameChangedEvent event) {
        // Events for other devices, or with no MAC, are ignored.
        if (event.getDeviceMac() != null && event.getDeviceMac().equals(currentDeviceMac)) {
            topBarBinding.tvTitle.setText(event.getDeviceName());
        }
    }

    @Subscribe
    public void onWeightUnitChanged(WeightUnitChangedEvent event) {
        if (event.getDeviceMac() != null && event.getDeviceMac().equals(currentDeviceMac)) {
            // The same unit is ignored, so the chart is not reset needlessly.
            if (weightUnit.equals(event.getWeightUnit())) {
                return;
            }
            weightUnit = event.getWeightUnit();
            // The chart is cleared and rebuilt, dropping points drawn under the old unit; the
            // chart timer reads the weightChartManager field, so its next tick uses the new
            // manager.
            binding.lcWeight.clear();
            weightChartManager = new DynamicLineChartManager(mInstance, binding.lcWeight, names, colors);
            weightChartManager.initLineChartRCS();
            weightChartManager.initLineDataSetMulti();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 当前Fragment反注册
        EventBus.getDefault().unregister(this);
        Log.i(TAG, "onDestroyView");
        // 释放资源
        if (dataDisposable != null && !dataDisposable.isDisposed()) {
            dataDisposable.dispose();
        }
        if (timerChartDisposable != null && !timerChartDisposable.isDisposed()) {
            timerChartDisposable.dispose();
        }
        if (timerRecordDisposable != null && !timerRecordDisposable.isDisposed()) {
            timerRecordDisposable.dispose();
        }
        // 移除监听器
        bluetoothManager.removeConnectionStateListener(this);
    }

    /**
     * Inner class reading the fragment's weightUnit, exportFile, activity, mInstance and mHandler;
     * it writes the PDF off the main thread and reports the outcome as a message.
     */
    public class ExportReportThread extends Thread {
        /**
         * Copied when the thread object is built on the main thread, so later changes to
         * recordDataList do not alter this list, though the record objects themselves are shared.
         */
        private final List<RCSRecordDataModel> records = new ArrayList<>(recordDataList);

        @Override
        public void run() {
            // Only the unit label is rewritten to the current unit; the stored weight values stay
            // unchanged.
            for (RCSRecordDataModel model : records) {
                if (!model.getWeightUnit().equals(weightUnit)) {
                    model.setWeightUnit(weightUnit);
                }
            }
            ExportPDFUtil exportPDFUtil = new ExportPDFUtil(mInstance, exportFile);
            exportPDFUtil.setRcsRecordDataModelList(records);
            exportPDFUtil.setDeviceInfo(activity.getConnectedDevice());
            // The boolean returned by createPDFRCS decides whether the success or the failure
            // message is sent.
            boolean flag = exportPDFUtil.createPDFRCS();
            if (flag) {
                mHandler.sendEmptyMessage(EXPORT_PDF_OK);
            } else {
                mHandler.sendEmptyMessage(EXPORT_FAIL);
            }
        }
    }
}
