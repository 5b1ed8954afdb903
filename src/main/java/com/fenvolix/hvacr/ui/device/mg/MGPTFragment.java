/*
 * Shows live low/high pressure gauges and refrigerant temperatures for one Bluetooth device, and
 * lets the user pick the device's refrigerant. onCreateView inflates the binding and calls
 * initDataAndViews, which either subscribes to the device's notification stream at once or waits
 * for onDeviceConnected. Each notification goes to updateUIData, which switches on the function
 * code at byte 5. Function 0x03 is a measurement frame that updates the gauges and text fields.
 * Function 0x14 is one page of the refrigerant list, which is fetched page by page through
 * writeData and then handed to RefrigerantSelectActivity, whose result is written back to the
 * device with function 0x11.
 */
package com.fenvolix.hvacr.ui.device.mg;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.core.util.FormatCheckUtil;
import com.priteren.core.util.ToastUtil;
import com.priteren.core.util.TransUtil;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseFragment;
import com.fenvolix.hvacr.databinding.FragmentMgPtBinding;
import com.fenvolix.hvacr.event.TemperChangedEvent;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.utils.ComProtocolUtil;
import com.fenvolix.hvacr.utils.PressureUnitUtil;
import com.fenvolix.hvacr.utils.TemperatureUnitUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 压力+温度显示类型界面
 */
public class MGPTFragment extends BaseFragment implements BluetoothManager.ConnectionStateListener{

    /**
     * Request code that onActivityResult matches to recognise the refrigerant selection result.
     */
    private static final int REQUEST_CODE_REFRIGERANT_SELECT = 1;

    // ViewBinding对象
    private FragmentMgPtBinding binding;

    /**
     * Unit lists loaded from array resources; unit bytes in a 0x03 frame are used directly as
     * indexes into them.
     */
    private List<CharSequence> pressureUnitList = new ArrayList<>();
    private List<CharSequence> temperatureUnitList = new ArrayList<>();
    // 压力单位
    private String pressureUnit = "";
    // 温度单位
    private String temperatureUnit = "";

    // 低压压力值
    private float PL = 0;
    // 高压压力值
    private float PH = 0;
    // 蒸发温度值
    private float Ev;
    // 冷凝温度值
    private float Co;
    // 低压管温度值
    private float TL = -32768;
    // 高压管温度值
    private float TH = -32768;
    // 过热度值
    private float Sh = -32768;
    // 过冷度值
    private float Sc = -32768;

    /**
     * Refrigerant names gathered over successive 0x14 replies, kept free of blanks and duplicates;
     * while it is empty, a click on the refrigerant row starts the fetch instead of opening the
     * selector.
     */
    private ArrayList<String> refrigerantList  = new ArrayList<>();
    /**
     * Name from the latest 0x03 frame, passed to the selector as the current choice.
     */
    private String refrigerantName;
    private BlueToothModel blueToothModel;
    // 蓝牙管理器
    private BluetoothManager bluetoothManager;
    // 当前设备MAC地址
    private String currentDeviceMac;
    // RxJava相关
    private Disposable dataDisposable;
    /**
     * Shown while list pages arrive; it is not cancelable, so every failure or teardown path
     * dismisses it explicitly.
     */
    private ProgressDialog refrigerantLoadingDialog; // 冷媒加载进度对话框
    /**
     * Device type as bytes; passed as the first argument of every command built with
     * ComProtocolUtil.
     */
    private byte[] deviceTypeByte;

    // 创建Fragment实例的静态方法
    public static MGPTFragment newInstance(BlueToothModel model){
        // The model travels in the arguments bundle under "device", which initDataAndViews reads
        // back with the same key.
        MGPTFragment fragment = new MGPTFragment();

        Bundle args = new Bundle();
        args.putSerializable("device", model);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The binding must exist before initDataAndViews runs, because that method wires listeners
        // on its views.
        binding = FragmentMgPtBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        initDataAndViews();
        return root;
    }

    @Override
    protected void initDataAndViews() {
        // 初始化刷新对话框
        refrigerantLoadingDialog = new ProgressDialog(mInstance);
        refrigerantLoadingDialog.setMessage(getString(R.string.msg_get_refrigerant));
        refrigerantLoadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        refrigerantLoadingDialog.setCancelable(false);


        // 初始化单位列表
        pressureUnitList = Arrays.asList(getResources().getTextArray(R.array.pressure_unit));
        temperatureUnitList = Arrays.asList(getResources().getTextArray(R.array.temper_unit));

        // 获取蓝牙管理器实例
        bluetoothManager = BluetoothManager.getInstance();
        // 获取设备MAC地址和类型
        blueToothModel = (BlueToothModel) getArguments().getSerializable("device");
        currentDeviceMac = blueToothModel.mac;
        // getType is called again below; type 256 hides both manual-edit icons from the start, and
        // later frames keep them hidden.
        deviceTypeByte = TransUtil.intToByteArray2New(blueToothModel.getType());
        if (blueToothModel.getType() == 256){
            binding.ivTlEdit.setVisibility(View.GONE);
            binding.ivThEdit.setVisibility(View.GONE);
        }

        // 设置连接状态监听器
        if (bluetoothManager.isConnectedToDevice(currentDeviceMac)){
            // 初始化数据订阅
            subscribeToNotifications();
        } else {
            bluetoothManager.addConnectionStateListener(this);
        }

        // 制冷剂选择
        binding.llRefrigerant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty list starts paging with parameter 1; the 0x14 branch of updateUIData
                // requests the rest and opens the selector when done.
                if (refrigerantList.isEmpty()){
                    Log.i(TAG, "send data -> " + "获取冷媒名称列表");
                    byte[] data = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 0x14, 0x01, new byte[]{1});
                    writeData(data);
                } else {
                    Intent intent = new Intent(getActivity(),RefrigerantSelectActivity.class);
                    intent.putStringArrayListExtra("deviceRefList",refrigerantList);
                    intent.putExtra("selectedRef",refrigerantName);
                    startActivityForResult(intent,REQUEST_CODE_REFRIGERANT_SELECT);
                }

            }
        });

        // 压力值清零
        binding.tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing is delegated to the parent fragment; this fragment sends nothing
                // itself.
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof MGDetailFragment) {
                    ((MGDetailFragment) parentFragment).clearPressure();
                } else {
                    Log.e(TAG, "Parent fragment is not MGGaugeFragment");
                }
            }
        });

        // 低压管温度修改
        binding.rlTl.setOnClickListener(v -> {
            // The edit icon is visible only when the device reports no low-pipe temperature and
            // its type is not 256, so the dialog opens only when a manual value can stand in.
            if (binding.ivTlEdit.getVisibility() == View.VISIBLE) {
                new MaterialDialog.Builder(mInstance)
                        .title(R.string.label_tl)
                        .inputRange(1, 6)
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                                | InputType.TYPE_NUMBER_FLAG_SIGNED)
                        .input(getString(R.string.label_tl), null, false,
                                (dialog, input) -> {
                                    String inputString = input.toString();
                                    if (!inputString.equals("--")
                                            && !FormatCheckUtil.isNumber(inputString)) {
                                        ToastUtil.showShortToast(getActivity(),
                                                getString(R.string.toast_input_value_error));
                                        // Returning without dismiss keeps the dialog open for a
                                        // retry, because autoDismiss(false) stops the button from
                                        // closing it.
                                        return;
                                    }

                                    // "--" passes the check and marks the value absent. The text
                                    // written here is read back by the superheat fallback on the
                                    // next 0x03 frame.
                                    binding.tvTL.setText(inputString);
                                    dialog.dismiss();

                                    // 发送事件
                                    TemperChangedEvent event = new TemperChangedEvent("TL", input.toString());
                                    // The event carries the raw entered text, which may be "--".
                                    EventBus.getDefault().post(event);
                                })
                        .positiveText(R.string.label_ok)
                        .negativeText(R.string.label_cancel)
                        .onNegative((dialog, which) -> dialog.dismiss())
                        .autoDismiss(false)
                        .show();
            }
        });

        // 高压管温度修改
        binding.rlTh.setOnClickListener(v -> {
            if (binding.ivThEdit.getVisibility() == View.VISIBLE) {
                new MaterialDialog.Builder(mInstance)
                        .title(R.string.label_th)
                        .inputRange(1, 6)
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                                | InputType.TYPE_NUMBER_FLAG_SIGNED)
                        .input(getString(R.string.label_th), null, false,
                                (dialog, input) -> {
                                    String inputString = input.toString();
                                    if (!inputString.equals("--")
                                            && !FormatCheckUtil.isNumber(inputString)) {
                                        ToastUtil.showShortToast(getActivity(),
                                                getString(R.string.toast_input_value_error));
                                        return;
                                    }

                                    // Like the low-pipe case: this text feeds the subcooling
                                    // fallback on the next frame.
                                    binding.tvTH.setText(inputString);
                                    dialog.dismiss();

                                    TemperChangedEvent event = new TemperChangedEvent("TH", input.toString());
                                    EventBus.getDefault().post(event);
                                })
                        .positiveText(R.string.label_ok)
                        .negativeText(R.string.label_cancel)
                        .onNegative((dialog, which) -> dialog.dismiss())
                        .autoDismiss(false)
                        .show();
            }
        });

    }

    /**
     * 订阅设备数据
     */
    private void subscribeToNotifications(){

        // Notifications are received on an I/O thread and handled on the main thread, because
        // updateUIData touches views.
        dataDisposable = bluetoothManager.getDeviceNotificationObservable(currentDeviceMac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // 添加重试机制
                .retryWhen(errors -> errors
                        .zipWith(Observable.range(1, 3), // 第3次出错时放弃
                                (e, i) -> {
                                    // Errors are paired with 1, 2, 3: the first two are retried
                                    // after i*1000 ms (1000 ms, then 2000 ms), and the third
                                    // throws so the subscription ends in the error handler.
                                    if (i >= 3) throw new RuntimeException(e);
                                    Log.w(TAG, "数据处理出错，第" + i + "次重试", e);
                                    return i;
                                })
                        .flatMap(i -> Observable.timer(i * 1000, TimeUnit.MILLISECONDS)) // 重试间隔逐次递增
                )
                .subscribe(
                        bytes -> {
                            // updateUIData rethrows parse errors; catching them here drops only
                            // the bad frame and keeps the stream, and the retry counter,
                            // untouched.
                            try {
                                Log.i(TAG, "receive data -> " + TransUtil.bytesToHexString(bytes));
                                updateUIData(bytes);
                            } catch (Exception e) {
                                Log.e(TAG, "UI更新失败", e);
                                // 不在此处重新抛出异常，避免中断Observable流
                            }
                        },
                        error -> Log.e(TAG, "订阅最终失败", error)
                );
    }

    /**
     * 更新界面数据
     */
    private void updateUIData(byte[] data){
        try {
            // 添加数据有效性检查
            if (data.length < 12) {
                // Frames shorter than 12 bytes are skipped. The 0x03 branch reads bytes up to
                // index 40, and the 0x14 branch reads from index 7 on.
                Log.w(TAG, "数据长度异常");
                return;
            }

            // 获取功能码
            byte functionCode = data[5];

            switch (functionCode) {
                case 0x03:
                    // 冷媒名称
                    refrigerantName = new String(data, 12, 7).trim();
                    binding.tvRefrigerant.setText(refrigerantName);
                    Log.i(TAG, "冷媒名称 -> " + refrigerantName);

                    // 压力单位
                    int pIndex = data[19];
                    // Byte 19 indexes the pressure unit list. Gauge unit and range are reset only
                    // when the unit changes, not on every frame.
                    String pUnitTemp = pressureUnitList.get(pIndex).toString();
                    if(!pUnitTemp.equals(pressureUnit)){
                        pressureUnit = pUnitTemp;
                        // 根据压力单位的换算关系，获取最大值
                        updateGaugeRange();
                    }
                    Log.i(TAG, "压力单位 -> " + pUnitTemp);

                    // 低压压力值
                    PL = TransUtil.bytes2SignLong(TransUtil.reverseBytes(Arrays.copyOfRange(data, 20, 24)));
                    // The low pressure comes from bytes 20–23, reversed before the signed
                    // conversion; the high pressure follows at 24–27. Both are converted for the
                    // current unit before the gauges show them.
                    Log.i(TAG, "低压压力值PL -> " + PL);
                    PL = PressureUnitUtil.getPressureValueNew(PL, pressureUnit, false);
                    binding.gvLow.setValue(PL);

                    // 高压压力值
                    PH = TransUtil.bytes2SignLong(TransUtil.reverseBytes(Arrays.copyOfRange(data, 24, 28)));
                    Log.i(TAG, "高压压力值PH -> " + PH);
                    PH = PressureUnitUtil.getPressureValueNew(PH, pressureUnit, false);
                    binding.gvHigh.setValue(PH);

                    // 温度单位
                    int tIndex = data[28];
                    // Byte 28 indexes the temperature unit list; the seven unit labels are
                    // rewritten only when it changes.
                    String tUnitTemp = temperatureUnitList.get(tIndex).toString();
                    if(!tUnitTemp.equals(temperatureUnit)){
                        temperatureUnit = tUnitTemp;
                        binding.tvEvUnit.setText(temperatureUnit);
                        binding.tvCoUnit.setText(temperatureUnit);
                        binding.tvTLUnit.setText(temperatureUnit);
                        binding.tvTHUnit.setText(temperatureUnit);
                        binding.tvSHUnit.setText(temperatureUnit);
                        binding.tvSCUnit.setText(temperatureUnit);
                        binding.tvTLDifTHUnit.setText(temperatureUnit);
                    }
                    Log.i(TAG, "温度单位 -> " + tUnitTemp);

                    // 蒸发温度值
                    Ev = TransUtil.bytesToSignInt(TransUtil.reverseBytes(Arrays.copyOfRange(data, 29, 31)));
                    // The temperatures are 2-byte signed values from byte 29 on (Ev 29–30, Co
                    // 31–32, TL 33–34, TH 35–36, Sh 37–38, Sc 39–40). A value of -32768 or less
                    // means absent and is shown as "--".
                    Log.i(TAG, "蒸发温度值Ev -> " + Ev);
                    if (Ev <= -32768) {
                        binding.tvEv.setText("--");
                    } else {
                        Ev = TemperatureUnitUtil.getFOrKTemperature(Ev, temperatureUnit);
                        binding.tvEv.setText(TemperatureUnitUtil.showTemperValue(Ev));
                    }

                    // 冷凝温度值
                    Co = TransUtil.bytesToSignInt(TransUtil.reverseBytes(Arrays.copyOfRange(data, 31, 33)));
                    Log.i(TAG, "冷凝温度值Co -> " + Co);
                    if (Co <= -32768) {
                        binding.tvCo.setText("--");
                    } else {
                        Co = TemperatureUnitUtil.getFOrKTemperature(Co, temperatureUnit);
                        binding.tvCo.setText(TemperatureUnitUtil.showTemperValue(Co));
                    }

                    // 低压温度值
                    float tlTmp = TransUtil.bytesToSignInt(TransUtil.reverseBytes(Arrays.copyOfRange(data, 33, 35)));
                    Log.i(TAG, "低压温度值TL -> " + tlTmp);
                    // When the device has no low-pipe temperature, type 256 shows "--". Other
                    // types keep the current text, which may be a manual entry, and show the edit
                    // icon. The TL field is not changed here, so it keeps its last value.
                    if (tlTmp <= -32768) {
                        if (blueToothModel.getType() == 256){
                            binding.tvTL.setText("--");
                            binding.ivTlEdit.setVisibility(View.GONE);
                        } else {
                            binding.ivTlEdit.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A device reading replaces any manual entry and hides the edit icon
                        // again.
                        TL = TemperatureUnitUtil.getFOrKTemperature(tlTmp, temperatureUnit);
                        binding.tvTL.setText(TemperatureUnitUtil.showTemperValue(TL));
                        binding.ivTlEdit.setVisibility(View.GONE);
                    }

                    // 高压温度值
                    float thTmp = TransUtil.bytesToSignInt(TransUtil.reverseBytes(Arrays.copyOfRange(data, 35, 37)));
                    Log.i(TAG, "高压温度值TH -> " + thTmp);
                    if (thTmp <= -32768) {
                        if (blueToothModel.getType() == 256){
                            binding.tvTH.setText("--");
                            binding.ivThEdit.setVisibility(View.GONE);
                        } else {
                            binding.ivThEdit.setVisibility(View.VISIBLE);
                        }
                    } else {
                        TH = TemperatureUnitUtil.getFOrKTemperature(thTmp, temperatureUnit);
                        binding.tvTH.setText(TemperatureUnitUtil.showTemperValue(TH));
                        binding.ivThEdit.setVisibility(View.GONE);
                    }

                    // 过热度值
                    float shTmp = TransUtil.bytesToSignInt(TransUtil.reverseBytes(Arrays.copyOfRange(data, 37, 39)));
                    Log.i(TAG, "过热度值Sh -> " + shTmp);
                    // When the device sends no superheat, it is computed as low-pipe text minus
                    // Ev. This works only if the text is numeric and Ev was present in this frame.
                    if (shTmp <= -32768) {
                        // 过热度 = 低压管温度值 - 蒸发温度值
                        String tl = binding.tvTL.getText().toString();
                        if (FormatCheckUtil.isNumber(tl)
                                && Ev > -32768){
                            TL = Float.parseFloat(tl);
                            // Float.toString keeps the printed float digits, and ROUND_DOWN
                            // truncates toward zero. For example, TL 10.5 and Ev 3.27 give 7.23,
                            // shown as 7.2; a difference of -1.27 gives -1.2.
                            Sh = new BigDecimal(Float.toString(TL - Ev)).setScale(1, BigDecimal.ROUND_DOWN).floatValue();
                            binding.tvSH.setText(Sh + "");
                        } else {
                            binding.tvSH.setText("--");
                        }
                    } else {
                        Sh = TemperatureUnitUtil.getFOrKTemperature(shTmp, temperatureUnit);
                        binding.tvSH.setText(TemperatureUnitUtil.showTemperValue(Sh));
                    }

                    // 过冷度值
                    float scTmp = TransUtil.bytesToSignInt(TransUtil.reverseBytes(Arrays.copyOfRange(data, 39, 41)));
                    Log.i(TAG, "过冷度值Sc -> " + scTmp);
                    // When the device sends no subcooling, it is computed as Co minus the
                    // high-pipe text, under the same conditions as the superheat fallback.
                    if (scTmp <= -32768) {
                        // 过冷度 = 冷凝温度 - 高压温度
                        String th = binding.tvTH.getText().toString();
                        if (FormatCheckUtil.isNumber(th)
                                && Co > -32768){
                            TH = Float.parseFloat(th);
                            Sc = new BigDecimal(Float.toString(Co - TH)).setScale(1, BigDecimal.ROUND_DOWN).floatValue();
                            binding.tvSC.setText(Sc + "");
                        } else {
                            binding.tvSC.setText("--");
                        }
                    } else {
                        Sc = TemperatureUnitUtil.getFOrKTemperature(scTmp, temperatureUnit);
                        binding.tvSC.setText(TemperatureUnitUtil.showTemperValue(Sc));
                    }

                    // 低压管-高压管温度值
                    if (TL <= -32768 || TH <= -32768){
                        // TL and TH start at -32768 and stay there until a device reading or a
                        // parsed fallback sets them. After that they keep their last known values
                        // even if later frames report them absent.
                        binding.tvTLDifTH.setText("--");
                    } else {
                        // Unlike the fallbacks, this value is rounded half up. For example, TL
                        // 30.0 and TH 12.25 give 17.75, shown as 17.8.
                        float tlTh = BigDecimal.valueOf(TL - TH).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        binding.tvTLDifTH.setText(tlTh + "");
                    }
                    break;
                // A list page: byte 7 is the total number of names and byte 8 the count reached so
                // far. Names follow from byte 9 in 22 slots of 7 bytes.
                case 0x14:
                    // 冷媒数量
                    int refTotal = data[7];
                    // 已获取冷媒剂数量
                    int currentRefCount = data[8];
                    // 冷媒剂名称
                    byte[] refrigerantData = Arrays.copyOfRange(data,9,9+7*22);
                    // Each slot is trimmed, and empty or already known names are skipped, so a
                    // repeated page adds nothing.
                    for (int i = 0; i < refrigerantData.length; i+=7){
                        String tempStr = new String(refrigerantData, i, 7);
                        tempStr = tempStr.trim();

                        if (!TextUtils.isEmpty(tempStr)
                                && !refrigerantList.contains(tempStr)){
                            Log.d(TAG, "添加冷媒名称: " + tempStr);
                            refrigerantList.add(tempStr);
                        }
                    }

                    Log.i(TAG, "已获取冷媒剂数量 -> " + currentRefCount);
                    // 更新进度
                    refrigerantLoadingDialog.setMax(refTotal);
                    refrigerantLoadingDialog.setProgress(currentRefCount);

                    if (!refrigerantLoadingDialog.isShowing()) {
                        refrigerantLoadingDialog.show();
                    }

                    // The reported count is sent back as the next request's parameter. For
                    // example, total 50 and count 22 send 22; when a reply reports 50 of 50, the
                    // selector opens.
                    if (currentRefCount < refTotal){
                        // 需要请求下一批次数据
                        Log.i(TAG, "send data -> " + "获取冷媒名称列表");
                        byte[] writeData = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 0x14, 0x01, new byte[]{(byte) currentRefCount});
                        writeData(writeData);
                    } else {
                        // 获取完毕，关闭对话框并跳转
                        refrigerantLoadingDialog.dismiss();
                        // The selector opens automatically once the list is complete; later clicks
                        // open it directly from the cached list.
                        Log.i(TAG, "冷媒名称列表获取完毕,size -> " + refrigerantList.size());
                        Intent intent = new Intent(getActivity(),RefrigerantSelectActivity.class);
                        intent.putStringArrayListExtra("deviceRefList",refrigerantList);
                        intent.putExtra("selectedRef",refrigerantName);
                        startActivityForResult(intent,REQUEST_CODE_REFRIGERANT_SELECT);
                    }
                    break;
                default:
                    // Any other function code is only logged.
                    Log.w(TAG, "未知的函数码: " + functionCode);
            }
        } catch (Exception e) {
            Log.e(TAG, "数据解析详细错误", e);
            // 重新抛出让上层处理
            throw e;
        }
    }

    /**
     * 根据压力单位的换算关系，获取最大值
     */
    private void updateGaugeRange(){
        // Called only when the pressure unit changes; both gauges always share one unit and one
        // maximum.
        binding.gvLow.setUnit(pressureUnit);
        binding.gvHigh.setUnit(pressureUnit);

        // Unit strings must match the pressure_unit resource text exactly; a unit not listed here
        // keeps the previous maximum.
        switch (pressureUnit){
            case "Mpa":
                binding.gvLow.setMaxValue(6.0f);
                binding.gvHigh.setMaxValue(6.0f);
                break;
            case "psi":
                binding.gvLow.setMaxValue(800.0f);
                binding.gvHigh.setMaxValue(800.0f);
                break;
            case "inHg":
                binding.gvLow.setMaxValue(1630.f);
                binding.gvHigh.setMaxValue(1630.f);
                break;
            case "kPa":
                binding.gvLow.setMaxValue(5520.0f);
                binding.gvHigh.setMaxValue(5520.0f);
                break;
            case "kg/cm²":
            case "bar":
                binding.gvLow.setMaxValue(60.0f);
                binding.gvHigh.setMaxValue(60.0f);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_REFRIGERANT_SELECT) {
            // Only a result carrying "selectedRef" sends anything; cancelling the selector sends
            // nothing.
            if (data != null
                    && data.getExtras() != null
                    && data.getExtras().containsKey("selectedRef")) {
                // 获取选中的参数并处理
                String selectedRef = data.getStringExtra("selectedRef");

                // 发制冷剂
                Log.i(TAG, "send data -> " + "设置制冷剂");
                // The name is copied into a zero-filled 7-byte field; for example "R410A" fills 5
                // bytes and leaves two zeros.
                byte[] refData = new byte[7];
                for (int i = 0; i < selectedRef.getBytes().length; i++) {
                    refData[i] = selectedRef.getBytes()[i];
                }
                // Function 0x11 sets the refrigerant; the new name shows up in the next 0x03 frame
                // rather than being set locally.
                byte[] writeData = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 0x11, refData);
                writeData(writeData);
            }
        }

    }

    /**
     * 发送数据
     */
    private void writeData(byte[] writeData){
        // Writes are addressed by MAC. The result is only logged, and the device's reply arrives
        // through the notification stream.
        bluetoothManager.writeDataToDevice(currentDeviceMac, writeData, new BluetoothManager.WriteCallback() {
            @Override
            public void onSuccess(String deviceMac, byte[] data) {
                Log.i(TAG, "send data -> " + TransUtil.bytesToHexString(data));
            }

            @Override
            public void onError(String deviceMac, Throwable throwable) {
                Log.e(TAG, "发送数据失败", throwable);
                // A failed write would otherwise leave the non-cancelable progress dialog up
                // forever while waiting for a page that never comes.
                if (refrigerantLoadingDialog != null) {
                    refrigerantLoadingDialog.dismiss();
                }
            }
        });
    }

    // 实现连接状态监听方法
    @Override
    public void onDeviceConnected(String deviceMac) {
        // 如果是当前设备且Fragment已添加
        if (deviceMac.equals(currentDeviceMac)
                && isAdded()
                && !isDetached()) {
            // The isAdded and isDetached checks prevent subscribing for a fragment with no views
            // to update.
            Log.d(TAG, "监听到设备连接成功，开始订阅");
            subscribeToNotifications();
        }
    }

    @Override
    public void onDeviceDisconnected(String deviceMac) {
        if (deviceMac.equals(currentDeviceMac)) {
            Log.d(TAG, "监听到设备断开连接");
            // Paging cannot continue after a disconnect, so the dialog is closed. The listener
            // stays registered, so a reconnect subscribes again.
            if (refrigerantLoadingDialog != null) {
                refrigerantLoadingDialog.dismiss();
            }
            // 取消数据订阅
            if (dataDisposable != null && !dataDisposable.isDisposed()) {
                dataDisposable.dispose();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");

        // Dialog and subscription are released with the view because both refer to the binding's
        // views.
        if (refrigerantLoadingDialog != null) {
            refrigerantLoadingDialog.dismiss();
        }

        // 释放RxJava订阅
        if (dataDisposable != null && !dataDisposable.isDisposed()) {
            dataDisposable.dispose();
        }

        // 移除连接状态监听器
        bluetoothManager.removeConnectionStateListener(this);
    }
}
