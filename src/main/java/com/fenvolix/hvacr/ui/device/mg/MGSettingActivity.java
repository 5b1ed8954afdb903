/*
 * Shows and changes the settings of one Bluetooth device (auto power-off, pressure unit,
 * temperature unit) and runs its firmware update. The device type and MAC come from the launching
 * intent. Device notifications feed updateUIData, where a status frame fills the screen and
 * reports the firmware version, and that version triggers checkUpdate against the server. After
 * the user confirms an update, the package is downloaded on a worker thread and handed to
 * DownloadHandler on the main thread, which sends a start command. From then on, each function-8
 * acknowledgement in updateUIData sends the next chunk. The fields sendLength, totalLength,
 * updatePackage and updateFailed, plus whether mProgressDialog is showing, are the shared state
 * that carries the update between these callbacks.
 */
package com.fenvolix.hvacr.ui.device.mg;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.core.network.okhttp.BaseCallback;
import com.priteren.core.util.LanguageUtil;
import com.priteren.core.util.ToastUtil;
import com.priteren.core.util.TransUtil;
import com.fenvolix.hvacr.MyApplication;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.app.APIAction;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.databinding.ActivityDeviceSettingMgBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarBlackBinding;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.manage.BluetoothWriteManager;
import com.fenvolix.hvacr.model.BaseResponse;
import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.model.OTAUpdateResponse;
import com.fenvolix.hvacr.utils.ComProtocolUtil;
import com.fenvolix.hvacr.utils.JsonUtils;
import com.fenvolix.hvacr.utils.PickerUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Registers itself as a connection listener so the screen closes when its target device
 * disconnects.
 */
public class MGSettingActivity extends BaseActivity implements BluetoothManager.ConnectionStateListener {
    private ActivityDeviceSettingMgBinding binding;
    private LayoutTopBarBlackBinding topBarBinding;
    /**
     * All three lists are replaced with resource arrays in initDataAndViews. A list index is the
     * byte value exchanged with the device: a picked position is sent as that byte, and bytes that
     * come back index these lists. Array order must therefore match the device's encoding.
     */
    private List<CharSequence> autoPowerOffList = new ArrayList<>();
    private List<CharSequence> pressureUnitList = new ArrayList<>();
    private List<CharSequence> temperatureUnitList = new ArrayList<>();
    private BluetoothManager bluetoothManager;
    private BluetoothWriteManager writeManager;
    private Disposable dataDisposable;
    private String targetDeviceMac;
    private ProgressDialog mProgressDialog;
    /**
     * Derived once from deviceType in onCreate and passed as the first argument to every frame
     * built by ComProtocolUtil.
     */
    private byte[] deviceTypeByte;
    private int deviceType;
    /**
     * Both versions are encoded as major*100+minor and stay -1 until a status frame or the server
     * reply sets them. Because -1 is never greater than -1, no update is offered before both are
     * known.
     */
    private int firmwareVersion = -1;
    private int otaVersion = -1;
    /**
     * Filled from the downloaded file on DOWNLOAD_SUCCESS and then sliced into chunks as the
     * device acknowledges each frame.
     */
    private byte[] updatePackage = null;
    /**
     * Non-null only after checkUpdate has received a parseable, non-empty latest version; null
     * makes the OTA actions report "latest version".
     */
    private OTAUpdateResponse.DataDTO otaUpdateDataDTO = null;
    public static final int DOWNLOAD_SUCCESS = 300;
    public static final int DOWNLOAD_PROGRESS = 301;
    public static final int DOWNLOAD_ERROR = 302;
    /**
     * sendLength is the end offset of the last chunk sent, and totalLength is the package size;
     * the update is complete when they are equal and sendLength is above zero.
     */
    private int sendLength;
    private int totalLength;
    /**
     * Once set, the next function-8 notification only schedules a disconnect instead of sending
     * more data.
     */
    private boolean updateFailed = false;
    /**
     * Starts at -1 so the first status frame always writes the auto power-off text.
     */
    private int autoPowerOff = -1;
    /**
     * Created during field initialisation on the main thread, so its messages and posted runnables
     * run on the main thread.
     */
    private Handler mHandler = new DownloadHandler(this);

    public static MGSettingActivity newInstance() {
        return new MGSettingActivity();
    }

    /**
     * 持有 Activity 弱引用的下载消息处理器
     */
    private static class DownloadHandler extends Handler {

        /**
         * A weak reference lets a finished activity be collected even while delayed messages, such
         * as the 500 ms success message, are still queued.
         */
        private final WeakReference<MGSettingActivity> activityRef;


        DownloadHandler(MGSettingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MGSettingActivity activity = activityRef.get();
            // Messages that arrive after the activity is gone or finishing are dropped.
            if (activity == null || activity.isFinishing()) return;
            switch (msg.what) {
                case DOWNLOAD_SUCCESS:
                    if (activity.mProgressDialog.isShowing()) {
                        activity.mProgressDialog.dismiss();
                    }

                    File file = (File) msg.obj;
                    // Reads the renamed package fully into memory; a null result stops the update
                    // before anything is sent to the device.
                    activity.updatePackage = TransUtil.readFileToByteArray(file.getPath());
                    if (activity.updatePackage == null) {
                        ToastUtil.showShortToast(activity.mActivity, activity.getString(R.string.toast_update_null));
                        return;
                    }
                    // 计算发送数据的长度
                    activity.totalLength = activity.updatePackage.length;
                    // The same dialog is reused for transfer progress, and its showing state is
                    // what updateUIData and the write callbacks read to decide whether an update
                    // is in progress.
                    activity.mProgressDialog.setMessage(activity.getString(R.string.dialog_content_update_ing));
                    activity.mProgressDialog.show();
                    // 发送开始升级指令
                    activity.sendLength = 0;
                    activity.mProgressDialog.setProgress(activity.sendLength * 100 / activity.totalLength);
                    activity.updateFailed = false;
                    // Start command: function code 8 with a single 0x01 byte. The device's
                    // function-8 acknowledgement starts the chunk loop in updateUIData.
                    byte[] data = ComProtocolUtil.writeSingleParamData(activity.deviceTypeByte,
                            8,
                            new byte[]{0x01});
                    // No loading dialog here, because the progress dialog is already shown.
                    activity.writeData(data, false);
                    break;
                case DOWNLOAD_PROGRESS:
                    // The percentage is boxed into msg.obj by sendProgress on the download thread.
                    int progress = (int) msg.obj;
                    activity.mProgressDialog.setProgress(progress);
                    break;
                case DOWNLOAD_ERROR:
                    if (activity.mProgressDialog.isShowing()) {
                        activity.mProgressDialog.dismiss();
                    }
                    Toast.makeText(activity.mInstance, activity.getString(R.string.logger_file_error), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDeviceSettingMgBinding.inflate(getLayoutInflater());
        // The top bar is bound from the same root view, so its views belong to the inflated
        // settings layout.
        topBarBinding = LayoutTopBarBlackBinding.bind(binding.getRoot());
        setContentView(binding.getRoot());
        bluetoothManager = BluetoothManager.getInstance();
        writeManager = BluetoothWriteManager.getInstance();
        // 获取设备型号
        deviceType = getIntent().getIntExtra("device_type", 0);
        deviceTypeByte = TransUtil.intToByteArray2New(deviceType);
        // 获取目标设备MAC地址
        targetDeviceMac = getIntent().getStringExtra("device_mac");
        // Without a MAC, nothing can be addressed, so the screen closes. The bluetoothManager is
        // already assigned at this point, so onDestroy can still unregister the listener.
        if (targetDeviceMac == null) {
            ToastUtil.showLongToast(this, R.string.missing_device_info);
            finish();
            return;
        }
        // Horizontal style with a 0–100 range. It cannot be cancelled, so the user cannot hide it
        // mid-transfer and change the "update in progress" signal.
        mProgressDialog = new ProgressDialog(mInstance);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMax(100);
        initDataAndViews();
        // 检查蓝牙连接
        checkBluetoothConnection();
    }

    /**
     * Loads the three option lists and wires each settings row to a picker that sends a
     * single-parameter frame; the OTA row opens the update dialog.
     */
    @Override
    protected void initDataAndViews() {
        topBarBinding.tvTitle.setText(R.string.title_device_settings);
        topBarBinding.ivBack.setOnClickListener(v -> finish());
        autoPowerOffList = Arrays.asList(getResources().getTextArray(R.array.auto_power_off));
        pressureUnitList = Arrays.asList(getResources().getTextArray(R.array.pressure_unit));
        temperatureUnitList = Arrays.asList(getResources().getTextArray(R.array.temper_unit));

        binding.llAutoPowerOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is changed at once, before the device answers. Success or failure is
                // reported later by the toast in updateUIData for function code 14.
                PickerUtils.onModernSinglePicker(mActivity, binding.tvAutoPowerOff, autoPowerOffList, getString(R.string.auto_power_off), new PickerUtils.MyPickClickListener2() {
                    @Override
                    public void onPickClick(int position, String item) {
                        binding.tvAutoPowerOff.setText(item);
                        Log.i(TAG, "send data ->" + " 设置自动关机");
                        byte[] data = ComProtocolUtil.writeSingleParamData(deviceTypeByte,
                                14,
                                new byte[]{(byte) position});
                        // true shows the loading dialog; each of the three write callbacks hides
                        // it again.
                        writeData(data, true);
                    }
                });
            }
        });
        binding.llPressureUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerUtils.onModernSinglePicker(mActivity, binding.tvPressureUnit, pressureUnitList, getString(R.string.pressure_unit), new PickerUtils.MyPickClickListener2() {
                    @Override
                    public void onPickClick(int position, String item) {
                        binding.tvPressureUnit.setText(item);
                        Log.i(TAG, "send data ->" + " 设置压力单位");
                        // Pressure unit uses function code 2, and its reply is handled with the
                        // other setting replies in updateUIData.
                        byte[] data = ComProtocolUtil.writeSingleParamData(deviceTypeByte,
                                2,
                                new byte[]{(byte) position});
                        writeData(data, true);
                    }
                });
            }
        });
        binding.llTemperUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerUtils.onModernSinglePicker(mActivity, binding.tvTemperUnit, temperatureUnitList, getString(R.string.temperature_unit), new PickerUtils.MyPickClickListener2() {
                    @Override
                    public void onPickClick(int position, String item) {
                        binding.tvTemperUnit.setText(item);
                        Log.i(TAG, "send data ->" + " 设置温度单位");
                        // Temperature unit uses function code 15.
                        byte[] data = ComProtocolUtil.writeSingleParamData(deviceTypeByte,
                                15,
                                new byte[]{(byte) position});
                        writeData(data, true);
                    }
                });
            }
        });

        binding.llOTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: firmware 110 and server 112 opens the dialog. If either version is
                // still -1 or they are equal, the user is told it is the latest version.
                if (otaVersion > firmwareVersion) {
                    showUpdateDialog();
                } else {
                    ToastUtil.showLongToast(mInstance, getString(R.string.current_is_last_version));
                }
            }
        });
    }

    private void checkBluetoothConnection() {
        // The listener is added before the connection check, so the removal in onDestroy always
        // matches it, and a later disconnect still closes the screen.
        bluetoothManager.addConnectionStateListener(this);
        if (!bluetoothManager.isConnectedToDevice(targetDeviceMac)) {
            ToastUtil.showLongToast(this, R.string.device_not_connected);
            return;
        }
        // Only a connected device is subscribed to; otherwise no frames arrive and the settings
        // stay unfilled.
        subscribeToNotifications();
    }


    private void subscribeToNotifications() {
        // Subscribes on the io scheduler but delivers on the main thread, because updateUIData
        // writes to views.
        dataDisposable = bluetoothManager
                .getDeviceNotificationObservable(targetDeviceMac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateUIData,
                        throwable -> Log.e(TAG, "通知订阅失败", throwable));
    }

    /**
     * Dispatches one notification frame: byte 5 is the function code, and byte 7 is the accept
     * flag in setting and update replies. The whole body is wrapped in a catch, so a frame too
     * short for the offsets read below, or a byte outside a list's range, is logged and dropped.
     */
    private void updateUIData(byte[] data) {
        try {
            if (data.length < 12) {
                Log.w(TAG, "数据长度异常");
                return;
            }
            byte functionCode = data[5];
            // Every frame of at least 12 bytes is reported to the write manager before it is
            // interpreted.
            writeManager.handleResponse(targetDeviceMac, functionCode);
            switch (functionCode) {
                case 14:
                case 2:
                case 15:
                    // Replies to the three setting writes share one check: 1 means the setting was
                    // applied.
                    if (data[7] == 1) {
                        ToastUtil.showShortToast(mInstance, R.string.setting_success);
                    } else {
                        ToastUtil.showShortToast(mInstance, R.string.setting_failed);
                    }
                    break;
                case 3:
                    // The signed byte 9 indexes autoPowerOffList directly, and the label is
                    // redrawn only when the value changes.
                    int responseAutoPowerOff = data[9];
                    if (autoPowerOff != responseAutoPowerOff) {
                        autoPowerOff = responseAutoPowerOff;
                        binding.tvAutoPowerOff.setText(autoPowerOffList.get(autoPowerOff));
                    }
                    // 获取固件版本
                    int version = TransUtil.byteToInt(data[11]);
                    if (firmwareVersion != version) {
                        firmwareVersion = version;
                        Log.e(TAG, "固件版本" + firmwareVersion);
                        String versionString = String.format(Locale.US, "V%d.%02d", firmwareVersion / 100, firmwareVersion % 100);
                        binding.tvOtaVersion.setText(versionString);
                        // The server is asked only when the version changes and the network is up,
                        // so repeated status frames do not query it again.
                        if (MyApplication.getInstance().isNetworkState()) {
                            checkUpdate();
                        }
                    }
                    // Bytes 19 and 28 index the unit lists and are redrawn on every status frame.
                    byte pressureUint = data[19];
                    binding.tvPressureUnit.setText(pressureUnitList.get(pressureUint));
                    byte temperatureUint = data[28];
                    binding.tvTemperUnit.setText(temperatureUnitList.get(temperatureUint));
                    break;
                case 8:
                    // After a failure, any further function-8 reply only schedules a disconnect 1
                    // s later, and the chunk logic is skipped.
                    if (updateFailed) {
                        Log.e(TAG, "固件升级失败,准备断开连接！");
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bluetoothManager.disconnectDevice(targetDeviceMac);
                            }
                        }, 1000);
                        return;
                    }
                    // 设备接受升级数据
                    if (data[7] == 1) {
                        // The sendLength > 0 guard keeps the start acknowledgement of an empty
                        // package from counting as completion. Completion takes two steps: while
                        // the dialog is still up, it is dismissed and the exit command (payload 0)
                        // is sent. The acknowledgement of that exit then arrives with the dialog
                        // hidden, which leads to the toast and the delayed disconnect.
                        if (sendLength > 0 && sendLength == totalLength) {
                            // 升级完毕
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                                byte[] dataBytes = ComProtocolUtil.writeSingleParamData(deviceTypeByte,
                                        8,
                                        new byte[]{0});
                                writeData(dataBytes, false);
                            } else {
                                ToastUtil.showShortToast(mInstance, R.string.toast_update_complete);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        bluetoothManager.disconnectDevice(targetDeviceMac);
                                    }
                                }, 1000);
                            }
                            return;
                        }
                        // Example with totalLength 400: the chunks are 0–180, 180–360, then the
                        // 40-byte remainder 360–400, and sendLength becomes 180, 360, then 400.
                        int size = 180;
                        byte[] sData = this.sendLength + size > this.totalLength ? Arrays.copyOfRange(this.updatePackage, this.sendLength, this.totalLength) : Arrays.copyOfRange(this.updatePackage, this.sendLength, this.sendLength + size);
                        // Advances sendLength by the chunk length before sending, so the header
                        // carries the end offset of this chunk and reaches totalLength exactly on
                        // the last one.
                        this.sendLength = this.totalLength - this.sendLength < sData.length ? this.totalLength : this.sendLength + sData.length;
                        Log.i(TAG, "send data -> 固件升级" + " sendLength：" + this.sendLength);
                        // Progress uses the end offset: 180 of 400 shows 45.
                        mProgressDialog.setProgress(sendLength * 100 / totalLength);
                        // 4 bytes of total length, 4 bytes of end offset, and up to 180 data
                        // bytes. The frame is always 188 bytes, so a short last chunk is followed
                        // by zeros; for example, the 40-byte chunk leaves 140 zero bytes.
                        byte[] dataArray = new byte[188];
                        byte[] bTotalLength = TransUtil.intToByteArray(this.totalLength);
                        byte[] bSendLength = TransUtil.intToByteArray(this.sendLength);
                        System.arraycopy(bTotalLength, 0, dataArray, 0, 4);
                        System.arraycopy(bSendLength, 0, dataArray, 4, 4);
                        System.arraycopy(sData, 0, dataArray, 8, sData.length);
                        byte[] dataBytes = ComProtocolUtil.writeSingleParamData(deviceTypeByte,
                                8,
                                dataArray);
                        writeData(dataBytes, false);
                    } else {
                        // The device rejected a frame: the dialog is closed, the update is marked
                        // failed, and the exit command is sent. The reply to that exit then takes
                        // the updateFailed branch and disconnects.
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        updateFailed = true;
                        ToastUtil.showShortToast(mInstance, getString(R.string.ota_failed));
                        byte[] dataBytes = ComProtocolUtil.writeSingleParamData(deviceTypeByte,
                                8,
                                new byte[]{0});
                        writeData(dataBytes, false);
                    }
                    break;
                default:
                    Log.w(TAG, "未知的函数码: " + functionCode);
                    break;

            }
        } catch (Exception e) {
            Log.e(TAG, "数据解析详细错误", e);
        }
    }

    /**
     * 下载升级包
     */
    private void getUpdatePackageInfo() {
        // Depends on checkUpdate having stored the server's package details; without them, nothing
        // is downloaded.
        if (otaUpdateDataDTO == null) {
            ToastUtil.showShortToast(mActivity, R.string.current_is_last_version);
            return;
        }
        File externalDir = getExternalFilesDir(null);
        File updateDir = new File(externalDir, "Update");

        // The directory is created only when it is missing, and a failed creation aborts before
        // any request.
        if (!updateDir.exists() && !updateDir.mkdirs()) {
            ToastUtil.showShortToast(mActivity, getString(R.string.create_dir_failed));
            return;
        }
        // Data goes to a .tmp file that is renamed only after a full download, so an interrupted
        // download never sits under the final name.
        File tempFile = new File(updateDir, otaUpdateDataDTO.getFileName() + ".tmp");
        File targetFile = new File(updateDir, otaUpdateDataDTO.getFileName());
        // Comparing canonical paths rejects server file names that resolve outside the Update
        // directory, for example through "../" segments.
        if (!isInsideDir(updateDir, tempFile) || !isInsideDir(updateDir, targetFile)) {
            ToastUtil.showShortToast(mActivity, getString(R.string.toast_server_error));
            return;
        }
        APIAction.getUpdatePackage(mOkHttpHelper, otaUpdateDataDTO.getVersionId(), new BaseCallback<Response>() {
            @Override
            public void onRequestBefore() {
                // Only the message is set here; the dialog is shown when the response arrives.
                mProgressDialog.setMessage(getString(R.string.dialog_content_update));
            }

            @Override
            public void onFailure(Request request, Exception e) {
                Log.e(TAG, "下载请求失败", e);
                deleteFile(tempFile);
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            }

            @Override
            public void onSuccess(Response response, Response result) {
                mProgressDialog.show();
                // From here on, downloadFile owns the response and closes it on every path.
                downloadFile(response, tempFile, targetFile);
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Log.e(TAG, "下载错误: " + code, e);
                deleteFile(tempFile);
                ToastUtil.showShortToast(mActivity, getString(R.string.toast_server_error));
                // This path does not reach downloadFile, so the response is closed here.
                closeResponse(response);
            }
        });
    }

    /**
     * 执行下载文件操作
     */
    private void downloadFile(Response response, File tempFile, File targetFile) {
        // Copies the body on a new thread. Progress, success and errors reach the UI only as
        // mHandler messages, which run on the main thread.
        new Thread(() -> {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                ResponseBody body = response.body();
                if (body == null) throw new IOException("Response body is null");

                inputStream = body.byteStream();
                // OkHttp reports -1 when the length is unknown, and sendProgress then sends no
                // progress.
                long totalBytes = body.contentLength();
                outputStream = new FileOutputStream(tempFile);

                byte[] buffer = new byte[8192];
                int bytesRead;
                long downloaded = 0;

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    downloaded += bytesRead;
                    // One progress message per read of up to 8 KB. Example: after 8192 of 81920
                    // bytes, the progress is 10.
                    sendProgress(downloaded, totalBytes);
                }
                outputStream.flush();

                // 重命名前先关闭输出流
                closeQuietly(outputStream);
                outputStream = null; // 标记为已关闭

                if (!tempFile.renameTo(targetFile)) {
                    throw new IOException("重命名文件失败");
                }

                // The message carries the final file, and DownloadHandler reads it 500 ms later.
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(DOWNLOAD_SUCCESS, targetFile),
                        500);
            } catch (Exception e) {
                Log.e(TAG, "下载失败", e);
                // Any failure, including a failed rename, removes the partial temp file and
                // reports DOWNLOAD_ERROR.
                deleteFile(tempFile);
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            } finally {
                closeQuietly(inputStream);
                closeQuietly(outputStream);
                // Runs on success and failure alike, so the stream and the response are always
                // released.
                closeResponse(response);
            }
        }).start();
    }

    /**
     * Appending the separator stops a sibling such as "UpdateX" from matching the "Update" prefix,
     * and it also means the directory itself does not count as inside. If path resolution fails,
     * the result is false.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Log.e(TAG, "路径解析失败", e);
            return false;
        }
    }

    // 删除文件
    private void deleteFile(File file) {
        if (file != null && file.exists()) {
            if (!file.delete()) {
                Log.w(TAG, "删除文件失败: " + file.getAbsolutePath());
            }
        }
    }

    private void sendProgress(long downloaded, long total) {
        if (total > 0) {
            // Integer percent. Example: 40960 of 81920 bytes gives 50.
            int progress = (int) (downloaded * 100 / total);
            mHandler.sendMessage(mHandler.obtainMessage(
                    DOWNLOAD_PROGRESS, progress));
        }
    }

    /**
     * Accepts null, so it can be called on streams that never opened; close errors are logged and
     * not thrown.
     */
    private void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Log.e(TAG, "关闭流失败", e);
            }
        }
    }

    private void closeResponse(Response response) {
        if (response != null) {
            response.close(); // 关闭响应体
        }
    }

    /**
     * 检查升级包
     */
    private void checkUpdate() {
        // paramsMap is shared, so it is cleared first to keep earlier parameters out of this
        // request.
        paramsMap.clear();
        paramsMap.put("deviceName", BlueToothModel.getDeviceInfo(deviceType));
        APIAction.getUpdatePackageInfo(mOkHttpHelper, paramsMap, new BaseCallback<String>() {
            @Override
            public void onRequestBefore() {
                Log.i(TAG, "onRequestBefore called!");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                Log.i(TAG, "onFailure called!");
            }

            @Override
            public void onSuccess(Response response, String result) {
                Log.i(TAG, "result->" + result);
                // Replies that arrive while the screen is finishing are ignored, so views are not
                // touched.
                if (MGSettingActivity.this.isFinishing()) {
                    return;
                }
                // The reply is parsed twice: first generically for its status code, then as the
                // full update response.
                BaseResponse baseResponse = JsonUtils.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    OTAUpdateResponse otaUpdateResponse = JsonUtils.fromJson(result, OTAUpdateResponse.class);
                    otaUpdateDataDTO = otaUpdateResponse.getData();
                    String otaVersionStr = otaUpdateDataDTO.getLatestVersion();
                    Log.e(TAG, "otaVersionStr->" + otaVersionStr);
                    if (!TextUtils.isEmpty(otaVersionStr)) {
                        try {
                            // An unparseable version clears the stored package, so the OTA row
                            // reports "latest version".
                            otaVersion = convertVersionToDecimal(otaVersionStr);
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "版本号解析失败", e);
                            otaUpdateDataDTO = null;
                            return;
                        }
                        Log.e(TAG, "otaVersion->" + otaVersion);
                        // Example: firmware 110 and server "V1.12" give 112 > 110, so the version
                        // text is replaced by the red "new version" label and the icon is shown.
                        if (otaVersion > firmwareVersion) {
                            binding.tvOtaVersion.setText(R.string.new_version);
                            binding.tvOtaVersion.setTextColor(getResources().getColor(R.color.red));
                            binding.ivOtaVersion.setVisibility(View.VISIBLE);
                        } else {
                            binding.ivOtaVersion.setVisibility(View.GONE);
                        }
                    } else {
                        otaUpdateDataDTO = null;
                    }
                } else {
                    ToastUtil.showShortToast(mActivity, baseResponse.getMessage());
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                // Failure and error only log, so otaVersion stays unchanged and no update is
                // offered from this request.
                Log.i(TAG, "onError called!");
            }
        });
    }

    private void showUpdateDialog() {
        // Guards a direct call when no server package details are stored.
        if (otaUpdateDataDTO == null) {
            ToastUtil.showShortToast(mActivity, R.string.current_is_last_version);
            return;
        }
        Locale locale = LanguageUtil.getCurrentLocale(mInstance);
        String description = otaUpdateDataDTO.getDescriptionByLocal(locale);
        // A missing description for the locale falls back to an empty string, so the message is
        // just the prompt line.
        if (TextUtils.isEmpty(description)) {
            description = "";
        }
        String msg = getString(R.string.check_new_version) + "\n" + description;
        new MaterialDialog.Builder(mInstance)
                .title(R.string.firmware_update)
                .content(msg)
                .positiveText(R.string.label_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        getUpdatePackageInfo();
                    }
                })
                .negativeText(R.string.label_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .show();
    }

    private byte[] getUpdatePackage() {
        // Reads a fixed file name under the app's external files directory and returns null when
        // it does not exist.
        String filePath = mInstance.getApplicationContext().getExternalFilesDir(null).getPath();
        filePath += "/update/xxx.bin";
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        byte[] data = TransUtil.readFileToByteArray(filePath);
        return data;
    }

    /**
     * Sends one frame through the write manager. showDialog is true only for settings changes, and
     * all three callbacks hide the loading dialog.
     */
    private void writeData(byte[] data, boolean showDialog) {
        if (showDialog) {
            showLoadingDialog();
        }
        writeManager.writeData(targetDeviceMac, data, new BluetoothWriteManager.WriteCallback() {
            @Override
            public void onSuccess(String deviceAddress, byte[] response) {
                hideLoadingDialog();
                Log.i(TAG, "数据发送成功并收到响应: " + TransUtil.bytesToHexString(response));
            }

            @Override
            public void onError(String deviceAddress, Throwable error) {
                Log.e(TAG, "数据发送失败: " + deviceAddress, error);
                hideLoadingDialog();
                ToastUtil.showLongToast(MGSettingActivity.this, R.string.send_failed);
                // A showing progress dialog means an update is running: the update is marked
                // failed and the exit command is sent. The dialog is dismissed first, so a failure
                // of that exit write does not send another exit.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    updateFailed = true;
                    Log.e(TAG, "升级失败,发送退出升级指令！");
                    byte[] dataBytes = ComProtocolUtil.writeSingleParamData(deviceTypeByte,
                            8,
                            new byte[]{0});
                    writeData(dataBytes, false);
                }
            }

            @Override
            public void onTimeout(String deviceAddress) {
                hideLoadingDialog();
                Log.e(TAG, "设备响应超时: " + deviceAddress);
                ToastUtil.showLongToast(MGSettingActivity.this, R.string.device_response_timeout);
                // A timeout during an update is handled the same way as a write error.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    updateFailed = true;
                    Log.e(TAG, "升级失败,发送退出升级指令！");
                    byte[] dataBytes = ComProtocolUtil.writeSingleParamData(deviceTypeByte,
                            8,
                            new byte[]{0});
                    writeData(dataBytes, false);
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops notification delivery, cancels pending writes for this device, and unregisters the
        // connection listener.
        if (dataDisposable != null && !dataDisposable.isDisposed()) {
            dataDisposable.dispose();
        }
        if (writeManager != null) {
            writeManager.cancelTask(targetDeviceMac);
        }
        bluetoothManager.removeConnectionStateListener(this);
    }


    @Override
    public void onDeviceConnected(String deviceAddress) {

    }

    @Override
    public void onDeviceDisconnected(String deviceAddress) {
        Log.d(TAG, "监听到设备断开连接");
        // Only the target device closes the screen, including the deliberate disconnect at the end
        // of an update.
        if (deviceAddress.equals(targetDeviceMac)) {
            Log.d(TAG, "监听到设备断开连接");
            finish();
        }
    }

    /**
     * 将 "主版本.次版本" 格式的版本号转换为十进制数值
     * 示例："V1.10" -> 1 * 100 + 10 -> 110
     */
    public int convertVersionToDecimal(String version) {
        // 验证版本号有效性
        if (version == null || version.isEmpty()) {
            // Null or empty input counts as version 0 instead of failing.
            return 0x0000; // 默认版本
        }
        // Example: "V1.10" becomes "1.10", splits into "1" and "10", and gives 110. "1.5" gives
        // 105, because the minor part is not padded.
        try {
            // 移除版本号中的 V / v
            String cleanVersion = version.toUpperCase();
            // The string is already uppercased, so replacing "V" removes both cases, wherever they
            // appear in the string.
            if (version.contains("V") || version.contains("v")) {
                cleanVersion = cleanVersion.replace("V", "");
            }
            // 按点分割版本号
            String[] parts = cleanVersion.split("\\.");
            // 校验版本号格式是否正确
            if (parts.length != 2) {
                // Anything other than exactly two dot-separated parts, such as "1.2.3" or "12", is
                // rejected; checkUpdate catches this exception.
                throw new IllegalArgumentException("版本号格式不正确，应为 Vx.xx 格式");
            }
            // 解析主版本号和次版本号
            int mainVer = Integer.parseInt(parts[0]);
            int subVer = Integer.parseInt(parts[1]);
            // The minor part must stay below 100 to keep values ordered: "1.100" gives 200, the
            // same value as "2.0".
            return mainVer * 100 + subVer;
        } catch (NumberFormatException e) {
            // 处理数字解析异常（如出现非数字字符）
            throw new IllegalArgumentException("版本号包含无效数字: " + version, e);
        }
    }
}
