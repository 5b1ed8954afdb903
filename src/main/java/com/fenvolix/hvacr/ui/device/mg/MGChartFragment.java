/*
 * Shows live readings from a connected Bluetooth gauge as two line charts, one for low and high
 * pressure and one for low and high temperature, and can record them into a PDF report.
 * Notification frames are parsed on the main thread by updateUIData into latest-value fields. A
 * separate one-second timer copies those fields into the charts, so the charts sample state rather
 * than plotting each frame. While recording, a second one-second timer appends a snapshot of the
 * same fields to recordDataList; stopping asks whether to export, and ExportReportThread converts
 * every snapshot to the current units and writes the PDF off the main thread, reporting back
 * through mHandler. EventBus events update the title and can overwrite TL or TH, and onDestroyView
 * releases the subscriptions, timers and listeners.
 */
package com.fenvolix.hvacr.ui.device.mg;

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
import com.priteren.core.util.FormatCheckUtil;
import com.priteren.core.util.TransUtil;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseFragment;
import com.fenvolix.hvacr.databinding.FragmentMgChartBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarBlackBinding;
import com.fenvolix.hvacr.event.DeviceNameChangedEvent;
import com.fenvolix.hvacr.event.TemperChangedEvent;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.model.DMGRecordDataModel;
import com.fenvolix.hvacr.ui.device.DeviceDetailActivity;
import com.fenvolix.hvacr.utils.DateUtils;
import com.fenvolix.hvacr.utils.DynamicLineChartManager;
import com.fenvolix.hvacr.utils.ExportPDFUtil;
import com.fenvolix.hvacr.utils.PressureChangeUnitUtil;
import com.fenvolix.hvacr.utils.PressureUnitUtil;
import com.fenvolix.hvacr.utils.TempUnitUtil;
import com.fenvolix.hvacr.utils.TemperatureUnitUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.math.BigDecimal;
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
 * 功能描述：MG折线图界面
 */
public class MGChartFragment extends BaseFragment implements BluetoothManager.ConnectionStateListener {

    private FragmentMgChartBinding binding;
    private LayoutTopBarBlackBinding topBarBinding;
    /**
     * Replaced in initDataAndViews by the resource arrays; the unit index in each frame selects an
     * entry by position.
     */
    private List<CharSequence> pressureUnitList = new ArrayList<>();            // 压力单位集合
    private List<CharSequence> temperatureUnitList = new ArrayList<>();         // 温度单位集合

    private BluetoothManager bluetoothManager;

    private DeviceDetailActivity activity;
    private DynamicLineChartManager pressureChartManager;           // 压力折线图管理
    private DynamicLineChartManager temperatureChartManager;        // 温度折线图管理

    private Disposable dataDisposable;                              // 订阅蓝牙数据的Disposable
    private Disposable timerChartDisposable;                        // 定时器
    private Disposable timerRecordDisposable;                       // 定时录制

    private ProgressDialog waitDialog;

    /**
     * Raw work-mode byte from the latest frame, stored into each recorded snapshot.
     */
    private int workMode = 0;
    /**
     * Both units start empty, so the first frame always differs and rebuilds both chart managers.
     */
    private String pressureUnit = "";                 // 压力单位
    private String temperatureUnit = "";              // 温度单位
    /**
     * Latest low and high pressure, already converted by PressureUnitUtil; they start at 0 and are
     * plotted as they are, with no missing-value check.
     */
    private float PL = 0f;
    private float PH = 0f;
    /**
     * -32768 marks a temperature reading as absent: the chart plots it as NaN, and the superheat
     * and subcooling fallbacks in updateUIData skip it. All four start absent, so the temperature
     * chart stays hidden until a reading arrives.
     */
    private float TL = -32768;
    private float TH = -32768;
    private float Sh = -32768;                       // 过热度
    private float Sc = -32768;                       // 过冷度
    private List<String> names = new ArrayList<>();
    private List<String> names2 = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();

    /**
     * Read by every record-timer tick; a tick that arrives after the flag is cleared adds nothing.
     */
    private boolean recordFlag = false;                // 开始/停止录制标志
    /**
     * Filled on the main thread by the record timer; cleared when a new recording starts or when
     * the report prompt is cancelled.
     */
    private List<DMGRecordDataModel> recordDataList = new ArrayList<>();

    /**
     * Set just before ExportReportThread starts; the thread reads it when building the PDF.
     */
    private File exportFile;

    /**
     * Message codes that ExportReportThread posts to mHandler.
     */
    private static final int EXPORT_FAIL = 101;
    private static final int EXPORT_PDF_OK = 102;
    private Handler mHandler;
    private String refrigerantName;
    /**
     * Set once from the host's connected device; filters connection callbacks and device-name
     * events.
     */
    private String currentDeviceMac;

    /**
     * Saturation temperatures from the frame, converted to the current temperature unit; unlike TL
     * and TH they start at 0, not at the absent marker.
     */
    private float evaporatingTemp;            // 蒸发温度
    private float condensingTemp;             // 冷凝温度

    public MGChartFragment() {
    }

    public static MGChartFragment newInstance() {
        return new MGChartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMgChartBinding.inflate(inflater, container, false);
        topBarBinding = LayoutTopBarBlackBinding.bind(binding.getRoot());
        LinearLayout linearLayout = binding.getRoot();

        // onCreate already registers, so this check avoids a second registration; when the view is
        // recreated after onDestroyView unregistered, this registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initDataAndViews();

        return linearLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册EventBus，监听设备名称更变
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initDataAndViews() {
        // The arrays' order must match the unit codes the device sends, because updateUIData looks
        // units up by position.
        pressureUnitList = Arrays.asList(getResources().getTextArray(R.array.pressure_unit));
        temperatureUnitList = Arrays.asList(getResources().getTextArray(R.array.temper_unit));

        // The host must be DeviceDetailActivity; any other activity makes this cast throw.
        activity = (DeviceDetailActivity) getActivity();

        // 获取实例
        bluetoothManager = BluetoothManager.getInstance();
        String deviceMac = activity.getConnectedDevice().getMac();
        currentDeviceMac = deviceMac;

        // When already connected, subscribe now; otherwise wait for onDeviceConnected, which
        // subscribes only for this same MAC. The listener is removed in onDestroyView.
        if (bluetoothManager.isConnectedToDevice(deviceMac)) {
            // 订阅数据
            subscribeToNotifications();
        } else {
            // 注册连接状态监听者
            bluetoothManager.addConnectionStateListener(this);
        }

        // 折线图颜色集合
        this.colors.clear();
        // The lists are cleared so that repeated initialisation leaves exactly two entries in
        // each; both charts share the blue and red pair, in the order of their series names.
        this.names.clear();
        this.names2.clear();
        this.colors.add(getResources().getColor(R.color.blue_chart));
        this.colors.add(getResources().getColor(R.color.red_chart));

        // 图表名称
        this.names.add("LP");
        this.names.add("HP");

        this.names2.add("TL");
        this.names2.add("TH");

        // 设置压力数据
        this.pressureChartManager = new DynamicLineChartManager(mInstance, binding.lcPressure, this.names, this.colors);
        // Both managers are rebuilt the same way in updateUIData whenever a unit changes, so these
        // first instances last only until the first frame.
        this.pressureChartManager.initLineChartMG();
        this.pressureChartManager.initLineDataSetMulti();

        // 设置温度数据
        this.temperatureChartManager = new DynamicLineChartManager(mInstance, binding.lcTemperature, this.names2, this.colors);
        this.temperatureChartManager.initLineChartMG();
        this.temperatureChartManager.initLineDataSetMulti();

        topBarBinding.tvTitle.setText(activity.getConnectedDevice().name);

        // 返回
        topBarBinding.ivBack.setOnClickListener(v -> {
            // Back switches the host's pager to its first page instead of leaving the activity.
            activity.setCurrentPagerIndex(0);
        });

        // 计时器格式化输出
        binding.cDuration.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // 传入的时间
                long systemTime = System.currentTimeMillis();
                // Elapsed time is wall-clock now minus the base taken from
                // System.currentTimeMillis when recording starts. Formatting it as a UTC date
                // shows hours, minutes and seconds: 3,725,000 ms gives 01:02:05. HH wraps after 24
                // hours, so 90,000,000 ms shows 01:00:00.
                long time = systemTime - chronometer.getBase();
                Date date = new Date(time);

                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                binding.cDuration.setText(formatter.format(date));
            }
        });

        binding.ivRecord.setOnClickListener(v -> {
            // The same button toggles: starting records at once, while stopping asks for
            // confirmation first.
            if (!recordFlag) {
                // A new recording discards the snapshots of the previous one, including any that
                // were already exported.
                recordDataList.clear();
                // 开始录制
                recordFlag = true;

                // The base must use the same wall clock as the tick listener, or the shown
                // duration is wrong.
                binding.cDuration.setBase(System.currentTimeMillis());
                binding.cDuration.start();
                binding.ivRecord.setImageResource(R.mipmap.ic_record_stop);

                // 开始记录数据
                startRecordTimer();
            } else {
                // 停止计时及数据记录
                new MaterialDialog.Builder(mInstance)
                        .title(R.string.hint_label)
                        .content(R.string.confirm_stop_recording)
                        .positiveText(R.string.label_ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog confirmDialog, DialogAction which) {
                                // The flag is cleared before the timer is disposed, so a tick
                                // already queued adds nothing.
                                confirmDialog.dismiss();

                                // 停止标记
                                recordFlag = false;

                                binding.cDuration.stop();
                                // stop() leaves the last shown text on screen, so the display is
                                // reset by hand.
                                binding.cDuration.setText("00:00:00");
                                binding.ivRecord.setImageResource(R.mipmap.ic_record_start);

                                // 取消定时录制
                                if (timerRecordDisposable != null && !timerRecordDisposable.isDisposed()) {
                                    timerRecordDisposable.dispose();
                                }

                                // 如果保存了记录，询问用户是否生成
                                if (recordDataList.size() > 0) {
                                    // 生成报告
                                    new MaterialDialog.Builder(mInstance)
                                            .title(R.string.hint_label)
                                            .content(R.string.confirm_generate_report)
                                            .positiveText(R.string.label_ok)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    // When getExternalFilesDir returns null, nothing is
                                                    // exported and the snapshots stay in the list.
                                                    dialog.dismiss();

                                                    File dirs = mInstance.getExternalFilesDir(null);
                                                    if (dirs != null) {
                                                        // 此处得到的是地址：/storage/emulated/0/Android/data/packName/files
                                                        // 创建SavedReports目录
                                                        String deviceMac = currentDeviceMac.replaceAll(":", "");
                                                        // Reports are grouped in one folder per device;
                                                        // colons are removed from the MAC so it can serve as
                                                        // a directory name.
                                                        String saveReportDir = dirs.getPath() + "/SavedReports/" + deviceMac;
                                                        File saveReportDirFile = new File(saveReportDir);
                                                        if (!saveReportDirFile.exists()) saveReportDirFile.mkdirs();

                                                        // The file name uses the static device name held by
                                                        // DeviceDetailActivity, not the title that
                                                        // onDeviceNameChanged updates.
                                                        String deviceName = DeviceDetailActivity.deviceName;

                                                        // 生成文件名
                                                        String reportFileName = deviceName + "_" + DateUtils.getTodayDate("yyyyMMddHHmmss") + ".pdf";
                                                        // Semicolons from the device name become underscores
                                                        // before the file is created.
                                                        if (reportFileName.contains(";")) {
                                                            reportFileName = reportFileName.replace(";", "_");
                                                        }

                                                        waitDialog = new ProgressDialog(mInstance);
                                                        waitDialog.setMessage(getString(R.string.generating_report));
                                                        waitDialog.show();

                                                        // exportFile must be assigned before the thread
                                                        // starts, because the thread reads it only after
                                                        // converting the data.
                                                        exportFile = new File(saveReportDirFile, reportFileName);
                                                        new ExportReportThread().start();
                                                    }
                                                }
                                            })
                                            .negativeText(R.string.label_cancel)
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    // Cancelling the report discards the recording.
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

        // handler更新UI
        mHandler = new Handler(mInstance.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // This handler runs on the main looper, so results from the export thread can
                // dismiss the dialog and show toasts; both outcomes dismiss the wait dialog if it
                // is still showing.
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

    /**
     * Exports the recorded snapshots to a PDF on its own thread. The list is copied when the
     * thread object is constructed, so later additions to recordDataList do not reach the export.
     * The copy still holds the same model objects, so the unit conversion in run() also changes
     * the snapshots left in recordDataList. Snapshots recorded under a different unit are
     * converted to the current pressure and temperature units, and the outcome is posted to
     * mHandler.
     */
    public class ExportReportThread extends Thread {

        private final List<DMGRecordDataModel> exportDataList = new ArrayList<>(recordDataList);

        @Override
        public void run() {
            // 适配录制过程中切换单位，将导出的所有数据转换成最新的单位
            for (DMGRecordDataModel model : exportDataList) {
                // 压力值
                String oldPressureUnit = model.getPressureUnit();
                // Snapshots already in the current pressure unit are left alone.
                if (!oldPressureUnit.equals(pressureUnit)) {
                    // 改变高压的值
                    float HPValue = model.getHighPressure();
                    // Pressures of 32757 or more are kept unchanged; smaller ones are converted
                    // between the units and then passed through getDMGPressureFloat for the new
                    // unit.
                    if (HPValue < 32757) {
                        float PValue = PressureChangeUnitUtil.getPressureByChangeUnit(HPValue, oldPressureUnit, pressureUnit);
                        HPValue = PressureChangeUnitUtil.getDMGPressureFloat(PValue, pressureUnit);
                    }

                    model.setHighPressure(HPValue);

                    // 改变低压的值
                    float LPValue = model.getLowPressure();
                    if (LPValue < 32757) {
                        float PValue = PressureChangeUnitUtil.getPressureByChangeUnit(LPValue, oldPressureUnit, pressureUnit);
                        LPValue = PressureChangeUnitUtil.getDMGPressureFloat(PValue, pressureUnit);
                    }

                    model.setLowPressure(LPValue);

                    // 设置新压力单位
                    model.setPressureUnit(pressureUnit);
                }

                // 温度值
                String oldTemperUnit = model.getTemperUnit();
                // Six temperature fields are converted under the same rule, each one separately,
                // from the snapshot's unit to the current one.
                if (!oldTemperUnit.equals(temperatureUnit)) {
                    float vsat = model.getVsat();
                    // Values of 32767 and above are kept as they are.
                    if (vsat < 32767) {
                        vsat = TempUnitUtil.getTempValue(mInstance, vsat, oldTemperUnit, temperatureUnit);
                    }

                    model.setVsat(vsat);

                    float lsat = model.getLsat();
                    if (lsat < 32767) {
                        lsat = TempUnitUtil.getTempValue(mInstance, lsat, oldTemperUnit, temperatureUnit);
                    }
                    model.setLsat(lsat);

                    float sh = model.getSh();
                    if (sh < 32767) {
                        sh = TempUnitUtil.getTempValue(mInstance, sh, oldTemperUnit, temperatureUnit);
                    }
                    model.setSh(sh);

                    float sc = model.getSc();
                    if (sc < 32767) {
                        sc = TempUnitUtil.getTempValue(mInstance, sc, oldTemperUnit, temperatureUnit);
                    }
                    model.setSc(sc);

                    float lowTemp = model.getLowTemp();
                    model.setLowTemp(lowTemp < 32767 ? TempUnitUtil.getTempValue(mInstance, lowTemp, oldTemperUnit, temperatureUnit) : lowTemp);
                    float highTemp = model.getHighTemp();
                    model.setHighTemp(highTemp < 32767 ? TempUnitUtil.getTempValue(mInstance, highTemp, oldTemperUnit, temperatureUnit) : highTemp);

                    // The unit is updated only after every value has been converted.
                    model.setTemperUnit(temperatureUnit);
                }
            }

            // The PDF is built from the converted copy, the shared exportFile and the activity's
            // device, all read on this background thread.
            ExportPDFUtil exportPDFUtil = new ExportPDFUtil(mInstance, exportFile);
            exportPDFUtil.setDmgRecordDataModelList(exportDataList);
            exportPDFUtil.setDeviceInfo(activity.getConnectedDevice());
            // 导出
            if (exportPDFUtil.createPDFMG()) {
                // The boolean result of createPDFMG decides which message is posted.
                mHandler.sendEmptyMessage(EXPORT_PDF_OK);
            } else {
                mHandler.sendEmptyMessage(EXPORT_FAIL);
            }
        }
    }

    /**
     * 订阅通知数据
     */
    private void subscribeToNotifications() {
        // The stream is moved onto the main thread before updateUIData runs, because parsing
        // writes the fields that the main-thread timers read and may rebuild chart managers.
        // retryWhen pairs each error with a count from 1 to 3: count 1 waits 1 s and resubscribes,
        // count 2 waits 2 s, and the third error is rethrown, so the stream ends in the final
        // error handler. Parse errors are caught per frame, so a bad frame does not end the
        // subscription. The chart timer starts only after subscribing.
        dataDisposable = bluetoothManager.getDeviceNotificationObservable(currentDeviceMac)
                // 指定数据处理在IO线程执行
                .subscribeOn(Schedulers.io())
                // 切换到主线程进行UI操作
                .observeOn(AndroidSchedulers.mainThread())
                // 增加重试机制
                .retryWhen(errors -> errors.zipWith(Observable.range(1, 3), (err, count) -> {
                    if (count >= 3) {
                        throw new RuntimeException(err);
                    }
                    Log.w(TAG, "数据处理出错，第" + count + "次重试", err);
                    return count;
                }).flatMap(count -> Observable.timer(count * 1000, TimeUnit.MILLISECONDS)))
                .subscribe(
                        data -> {
                            try {
                                Log.i(TAG, "receive data -> " + TransUtil.bytesToHexString(data));
                                updateUIData(data);
                            } catch (Exception e) {
                                Log.e(TAG, "UI更新失败", e);
                            }
                        },
                        throwable -> Log.e(TAG, "订阅最终失败", throwable)
                );

        // 启动折线图更新定时器
        startChartTimer();
    }

    /**
     * 折线图更新定时器
     */
    private void startChartTimer() {
        // Any earlier chart timer is disposed first, so resubscribing after a reconnect runs only
        // one timer.
        if (timerChartDisposable != null && !timerChartDisposable.isDisposed()) {
            timerChartDisposable.dispose();
        }

        // The first tick fires at once and then every second; interval emits off the main thread,
        // so observeOn moves collectAndAddData onto the main thread.
        timerChartDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        tick -> collectAndAddData(),
                        throwable -> Log.e(TAG, "定时器错误", throwable)
                );
    }

    /**
     * Samples the latest values once per tick, so each chart gets one point per second whether or
     * not a new frame arrived; series order matches names and names2.
     */
    private void collectAndAddData() {
        // 压力
        if (pressureChartManager != null) {
            List<Float> pressureDataList = new ArrayList<>();
            pressureDataList.add(this.PL);
            pressureDataList.add(this.PH);

            pressureChartManager.addEntryListNew(pressureDataList);
        }

        // 温度
        if (temperatureChartManager != null) {
            List<Float> temperatureDataList = new ArrayList<>();
            // Any temperature at or below -3276.8 is plotted as NaN, which covers the -32768
            // marker; TL -32768 with TH 21.5 gives the points NaN and 21.5.
            if (this.TL <= -3276.8) {
                temperatureDataList.add(Float.NaN);
            } else {
                temperatureDataList.add(this.TL);
            }
            if (this.TH <= -3276.8) {
                temperatureDataList.add(Float.NaN);
            } else {
                temperatureDataList.add(this.TH);
            }

            temperatureChartManager.addEntryListNew(temperatureDataList);

            // The temperature chart is hidden, with the no-data text shown, only while both
            // readings are absent.
            if (this.TL <= -3276.8 && this.TH <= -3276.8) {
                binding.llTemperChart.setVisibility(View.GONE);
                binding.tvNoData.setVisibility(View.VISIBLE);
            } else {
                binding.llTemperChart.setVisibility(View.VISIBLE);
                binding.tvNoData.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 定时录制
     */
    private void startRecordTimer() {
        // Disposing first keeps a single record timer per recording.
        if (timerRecordDisposable != null && !timerRecordDisposable.isDisposed()) {
            timerRecordDisposable.dispose();
        }

        // With no initial delay, the first snapshot is taken the moment recording starts.
        timerRecordDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        tick -> collectAndRecordDara(),
                        throwable -> Log.e(TAG, "定时器错误", throwable)
                );
    }

    /**
     * Each snapshot copies the latest parsed fields along with the current time and units, so one
     * entry per second is stored even when frames stop, repeating the last values.
     */
    private void collectAndRecordDara() {
        if (recordFlag) {
            DMGRecordDataModel model = new DMGRecordDataModel();
            model.setRecordTime(DateUtils.getTodayDate("yyyy-MM-dd HH:mm:ss"));
            model.setLowPressure(PL);
            model.setHighPressure(PH);
            model.setPressureUnit(pressureUnit);
            model.setLowTemp(TL);
            model.setHighTemp(TH);
            model.setTemperUnit(temperatureUnit);
            model.setVsat(evaporatingTemp);
            model.setSh(Sh);
            model.setLsat(condensingTemp);
            model.setSc(Sc);
            model.setRefrigerant(refrigerantName);
            model.setWorkMode(workMode);

            recordDataList.add(model);
        }
    }

    /**
     * 数据解析
     *
     * @param data
     */
    private void updateUIData(byte[] data) {
        // Frame layout by byte offset: 5 function code, 7 work mode, 12 to 18 refrigerant name, 19
        // pressure unit index, 20 to 23 low and 24 to 27 high pressure, 28 temperature unit index,
        // then two-byte fields at 29 low-side saturation, 31 high-side saturation, 33 TL, 35 TH,
        // 37 superheat and 39 subcooling. Each multi-byte field has its byte order reversed and is
        // then read as signed. The last field ends at byte 40, hence the 41-byte minimum.
        try {
            // 长度检查
            if (data.length < 41) {
                Log.w(TAG, "数据长度异常");
                return;
            }

            // 功能码验证
            final byte functionCode = data[5];
            if (functionCode != 0x03) {
                Log.w(TAG, "未知的函数码: " + functionCode);
                return;
            }

            // 工作模式
            workMode = Math.toIntExact(data[7]);

            // Seven bytes are decoded with the platform default charset; trim drops surrounding
            // spaces and control characters such as NUL padding.
            refrigerantName = new String(data, 12, 7).trim();

            // 压力
            // 压力单位
            int pressureUnitIndex = data[19];
            // The unit byte is signed and serves as a list position; an index out of range throws,
            // which is logged, rethrown and then caught per frame by the subscriber.
            String theCurrentPressureUnit = pressureUnitList.get(pressureUnitIndex).toString();
            // On a unit change, a new manager is built and initialised on the same chart view.
            if (!theCurrentPressureUnit.equals(this.pressureUnit)) {
                this.pressureUnit = theCurrentPressureUnit;

                this.pressureChartManager = new DynamicLineChartManager(mInstance, binding.lcPressure, this.names, this.colors);
                this.pressureChartManager.initLineChartMG();
                this.pressureChartManager.initLineDataSetMulti();
            }

            // 低压
            byte[] lowValue = Arrays.copyOfRange(data, 20, 24);
            // The four bytes are reversed and read as a signed count, which PressureUnitUtil
            // converts for the current unit before it is stored.
            long longLowValue = TransUtil.bytes2SignLong(TransUtil.reverseBytes(lowValue));
            this.PL = longLowValue;
            float lowF = PressureUnitUtil.getPressureValueNew(this.PL, this.pressureUnit, false);
            this.PL = lowF;

            // 高压
            byte[] highValue = Arrays.copyOfRange(data, 24, 28);
            long longHighValue = TransUtil.bytes2SignLong(TransUtil.reverseBytes(highValue));
            this.PH = longHighValue;
            float highF = PressureUnitUtil.getPressureValueNew(this.PH, this.pressureUnit, false);
            this.PH = highF;

            // 温度
            // 温度单位
            int temperatureUnitIndex = data[28];
            String theCurrentUnit = temperatureUnitList.get(temperatureUnitIndex).toString();
            if (!theCurrentUnit.equals(this.temperatureUnit)) {
                this.temperatureUnit = theCurrentUnit;
                this.temperatureChartManager = new DynamicLineChartManager(mInstance, binding.lcTemperature, this.names2, this.colors);
                this.temperatureChartManager.initLineChartMG();
                this.temperatureChartManager.initLineDataSetMulti();
            }

            // 低压对应饱和温度
            byte[] vsatBytes = Arrays.copyOfRange(data, 29, 31);
            // The saturation values are converted to the current unit with no check for the absent
            // marker.
            float vsat = TransUtil.bytesToSignInt(TransUtil.reverseBytes(vsatBytes));
            this.evaporatingTemp = vsat;
            this.evaporatingTemp = TemperatureUnitUtil.getFOrKTemperature(vsat, temperatureUnit);

            // 高压对应饱和温度
            byte[] lsatBytes = Arrays.copyOfRange(data, 31, 33);
            float lsat = TransUtil.bytesToSignInt(TransUtil.reverseBytes(lsatBytes));
            this.condensingTemp = lsat;
            this.condensingTemp = TemperatureUnitUtil.getFOrKTemperature(lsat, temperatureUnit);

            // 温度（数字）
            // TL
            byte[] tlValue = Arrays.copyOfRange(data, 33, 35);
            float longTLValue = TransUtil.bytesToSignInt(TransUtil.reverseBytes(tlValue));
            Log.i(TAG, "低压温度值TL -> " + longTLValue);
            // An absent reading (at or below -32768) is stored as the marker only for device type
            // 256; other devices keep the previous TL, which onTemperChanged may have set.
            if (longTLValue <= -32768) {
                if (activity.getConnectedDevice().getType() == 256) {
                    this.TL = longTLValue;
                }
            } else {
                this.TL = TemperatureUnitUtil.getFOrKTemperature(longTLValue, temperatureUnit);
            }

            // TH
            byte[] thValue = Arrays.copyOfRange(data, 35, 37);
            float longTHValue = TransUtil.bytesToSignInt(TransUtil.reverseBytes(thValue));
            // Same rule as TL.
            if (longTHValue <= -32768) {
                if (activity.getConnectedDevice().getType() == 256) {
                    this.TH = longTHValue;
                }
            } else {
                this.TH = TemperatureUnitUtil.getFOrKTemperature(longTHValue, temperatureUnit);
            }

            // Sh
            byte[] shBytes = Arrays.copyOfRange(data, 37, 39);
            float shRaw = TransUtil.bytesToSignInt(TransUtil.reverseBytes(shBytes));
            // A present superheat reading is converted; an absent one is stored as it is for type
            // 256. On other devices it is computed as TL minus evaporatingTemp and truncated
            // toward zero to one decimal: a difference of about 7.37 gives 7.3, and -0.25 gives
            // -0.2. Float.toString stops BigDecimal from taking the float's binary expansion. If
            // either input is absent, the marker is stored.
            if (shRaw <= -32768) {
                if (activity.getConnectedDevice().getType() == 256) {
                    this.Sh = shRaw;
                } else {
                    // 补充计算过热度
                    if (this.TL > -32768 && this.evaporatingTemp > -32768) {
                        BigDecimal bigSh = new BigDecimal(Float.toString(this.TL - this.evaporatingTemp));
                        bigSh = bigSh.setScale(1, BigDecimal.ROUND_DOWN);
                        this.Sh = bigSh.floatValue();
                    } else {
                        this.Sh = shRaw;
                    }
                }
            } else {
                this.Sh = TemperatureUnitUtil.getFOrKTemperature(shRaw, temperatureUnit);
            }

            // Sc
            byte[] scBytes = Arrays.copyOfRange(data, 39, 41);
            float scRaw = TransUtil.bytesToSignInt(TransUtil.reverseBytes(scBytes));
            // Subcooling mirrors superheat, computed as condensingTemp minus TH: 40.0 minus 35.55
            // is about 4.45 and gives 4.4.
            if (scRaw <= -32768) {
                if (activity.getConnectedDevice().getType() == 256) {
                    this.Sc = scRaw;
                } else {
                    // 补充计算过冷度
                    if (this.TH > -32768 && this.condensingTemp > -32768) {
                        BigDecimal bigSc = new BigDecimal(Float.toString(this.condensingTemp - this.TH));
                        bigSc = bigSc.setScale(1, BigDecimal.ROUND_DOWN);
                        this.Sc = bigSc.floatValue();
                    } else {
                        this.Sc = scRaw;
                    }
                }
            } else {
                this.Sc = TemperatureUnitUtil.getFOrKTemperature(scRaw, temperatureUnit);
            }
        } catch (Exception e) {
            Log.e(TAG, "数据解析详细错误", e);
            // Rethrowing hands the error to the subscriber's per-frame catch, which logs it and
            // keeps the stream alive.
            throw e; // 确保原始异常被抛出
        }
    }

    /**
     * 蓝牙监听连接成功，订阅数据
     *
     * @param deviceId
     */
    @Override
    public void onDeviceConnected(String deviceId) {
        Log.d(TAG, "监听到设备连接成功");
        // Reacts only to the device this fragment was opened for, and does nothing once the
        // fragment is no longer added.
        if (deviceId.equals(currentDeviceMac)) {
            // 检查Fragment是否已附加到Activity
            if (!isAdded() || isDetached()) {
                return;
            }
            Log.d(TAG, "监听到设备连接成功，开始订阅");
            subscribeToNotifications();
        }
    }

    /**
     * 蓝牙监听连接断开
     *
     * @param deviceId
     */
    @Override
    public void onDeviceDisconnected(String deviceId) {
        Log.d(TAG, "监听到设备连接成功");
        // Only the data subscription is disposed; the chart timer keeps plotting the last values
        // until a later connect resubscribes. These callbacks arrive only if the listener was
        // registered in initDataAndViews.
        if (deviceId.equals(currentDeviceMac)) {
            Log.d(TAG, "监听到设备断开连接");

            if (dataDisposable != null && !dataDisposable.isDisposed()) {
                dataDisposable.dispose();
            }
        }
    }

    /**
     * 修改设备名称
     *
     * @param event
     */
    @Subscribe
    public void onDeviceNameChanged(DeviceNameChangedEvent event) {
        // Events without a MAC, or for other devices, are ignored; only the title changes, not the
        // name used for report files.
        if (event.getDeviceMac() != null) {
            if (event.getDeviceMac().equals(currentDeviceMac)) {
                String deviceName = event.getDeviceName();

                // 更新 TopBar 上的设备名称
                topBarBinding.tvTitle.setText(deviceName);
            }
        }
    }

    /**
     * 更新温度
     *
     * @param event
     */
    @Subscribe
    public void onTemperChanged(TemperChangedEvent event) {
        // Non-numeric text is ignored. The value goes straight into the field, and the next frame
        // replaces it unless that frame marks the reading absent on a device not of type 256.
        if (event.getType() != null && event.getTemper() != null) {
            String temper = event.getTemper();
            if (FormatCheckUtil.isNumber(temper)) {
                if (event.getType().equals("TL")) {
                    this.TL = Float.parseFloat(temper);
                } else if (event.getType().equals("TH")) {
                    this.TH = Float.parseFloat(temper);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration made in onCreate or onCreateView.
        EventBus.getDefault().unregister(this); // 标准解注册

        // All three subscriptions are disposed and the connection listener removed, so no frame or
        // timer callback reaches the destroyed binding.
        Log.i(TAG, "onDestroyView");
        // 取消订阅数据
        if (dataDisposable != null && !dataDisposable.isDisposed()) {
            dataDisposable.dispose();
        }

        // 取消订阅折线图更新数据
        if (timerChartDisposable != null && !timerChartDisposable.isDisposed()) {
            timerChartDisposable.dispose();
        }

        // 取消订阅数据录制更新
        if (timerRecordDisposable != null && !timerRecordDisposable.isDisposed()) {
            timerRecordDisposable.dispose();
        }

        // 移除监听
        bluetoothManager.removeConnectionStateListener(this);
    }
}
