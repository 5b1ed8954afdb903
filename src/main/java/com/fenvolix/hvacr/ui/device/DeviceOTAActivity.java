/*
 * Connects over BLE to the device whose MAC arrives in the intent, downloads a firmware package
 * over HTTP, then streams it to the device in 180-byte chunks. onCreate starts the connection, and
 * its callbacks run service discovery and then subscribeToNotifications, whose frames go to
 * updateUIData. The update button triggers getUpdatePackageInfo, and downloadFile writes the file
 * on a background thread. DownloadHandler then loads the bytes on the main thread and sends the
 * start command (parameter 8, value 0x01). Each function-code-8 notification from the device sends
 * the next chunk, driven by the shared fields updatePackage, totalLength, sendLength, updateFailed
 * and mProgressDialog.
 */
package com.fenvolix.hvacr.ui.device;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.priteren.core.network.okhttp.BaseCallback;
import com.priteren.core.util.LanguageUtil;
import com.priteren.core.util.ToastUtil;
import com.priteren.core.util.TransUtil;
import com.priteren.core.widget.CustomMaterialDialog;
import com.polidea.rxandroidble3.RxBleConnection;
import com.polidea.rxandroidble3.RxBleDeviceServices;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.app.APIAction;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.databinding.ActivityDeviceOtaBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarBlackBinding;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.manage.BluetoothWriteManager;
import com.fenvolix.hvacr.model.OTAUpdateResponse;
import com.fenvolix.hvacr.utils.ComProtocolUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Registered as connection, service-discovery and connection-state callback with the
 * BluetoothManager singleton; every callback compares the MAC with targetDeviceMac and ignores
 * events for other devices.
 */
public class DeviceOTAActivity extends BaseActivity implements BluetoothManager.ConnectionCallback,
        BluetoothManager.ServicesDiscoveredCallback,BluetoothManager.ConnectionStateListener {
    private LayoutTopBarBlackBinding topBarBinding;
    private Disposable dataDisposable;
    private BluetoothManager bluetoothManager;
    private BluetoothWriteManager writeManager;

    private ActivityDeviceOtaBinding binding;

    private CustomMaterialDialog connectDialog;
    private ProgressDialog mProgressDialog;

    private String targetDeviceMac;
    private int deviceType;
    /**
     * Whole firmware image, loaded from the downloaded file in the DOWNLOAD_SUCCESS branch of
     * DownloadHandler; updateUIData slices chunks from it.
     */
    private byte[] updatePackage = null;
    private byte[] deviceTypeByte;
    /**
     * Byte count of updatePackage; sendLength counts the bytes already handed to the device, and
     * the transfer is complete when the two are equal.
     */
    private int totalLength;
    private int sendLength;

    /**
     * Set by a failed or timed-out write during an update; the next code-8 frame then closes the
     * screen instead of continuing the transfer.
     */
    private boolean updateFailed = false;

    /**
     * Stays null when the intent carries no matching ota_data extra; getUpdatePackageInfo then
     * reports that the firmware is already current.
     */
    private OTAUpdateResponse.DataDTO otaUpdateDataDTO = null;

    /**
     * Message codes handled by DownloadHandler; DOWNLOAD_SUCCESS carries the target File and
     * DOWNLOAD_PROGRESS carries an Integer percentage in msg.obj.
     */
    public static final int DOWNLOAD_SUCCESS = 300;
    public static final int DOWNLOAD_PROGRESS = 301;
    public static final int DOWNLOAD_ERROR = 302;


    public static DeviceOTAActivity newInstance() {
        return new DeviceOTAActivity();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityDeviceOtaBinding.inflate(getLayoutInflater());
        topBarBinding = LayoutTopBarBlackBinding.bind(binding.getRoot());

        setContentView(binding.getRoot());
        bluetoothManager = BluetoothManager.getInstance();
        bluetoothManager.addConnectionStateListener(this);
        writeManager = BluetoothWriteManager.getInstance();

        // device_type defaults to 0 when absent; its byte form prefixes every protocol frame built
        // by ComProtocolUtil.
        deviceType = getIntent().getIntExtra("device_type", 0);
        String deviceName = getIntent().getStringExtra("device_name");
        deviceTypeByte = TransUtil.intToByteArray2New(deviceType);
        targetDeviceMac = getIntent().getStringExtra("device_mac");

        Serializable serializableExtra = getIntent().getSerializableExtra("ota_data");
        if (serializableExtra instanceof OTAUpdateResponse.DataDTO){
            otaUpdateDataDTO = (OTAUpdateResponse.DataDTO) serializableExtra;
            Locale currentLocale = LanguageUtil.getCurrentLocale(mInstance);
            String descriptionByLocal = otaUpdateDataDTO.getDescriptionByLocal(currentLocale);
            binding.tvContent.setText(descriptionByLocal);
        }

        // Without a MAC there is nothing to connect to, so the screen closes before the dialogs
        // exist; onDestroy null-checks both dialogs for this path.
        if (targetDeviceMac == null) {
            ToastUtil.showLongToast(this, R.string.missing_device_info);
            finish();
            return;
        }

        connectDialog = new CustomMaterialDialog(mInstance);

        mProgressDialog = new ProgressDialog(mInstance);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        // Max 100 because both download and transfer progress are written as percentages.
        mProgressDialog.setMax(100);

        // Runs after the dialogs are built, because the update button's flow uses mProgressDialog.
        initDataAndViews();
        showConnectDialog();
        bluetoothManager.connectToDevice(mInstance,
                targetDeviceMac,deviceName, this);
    }

    @Override
    protected void initDataAndViews() {
        topBarBinding.tvTitle.setText(R.string.firmware_update);
        topBarBinding.ivBack.setOnClickListener((v)->finish());

        binding.btnUpdate.setOnClickListener((v)-> getUpdatePackageInfo());
    }


    @Override
    public void onConnectionSuccess(String deviceMac, RxBleConnection connection) {
        if (!deviceMac.equals(targetDeviceMac)) {
            Log.d(TAG, "ORA_DEBUG onConnectionSuccess 忽略非目标设备: " + deviceMac);
            return;
        }
        Log.d(TAG, "ORA_DEBUG onConnectionSuccess: " + deviceMac);
        // Services must be discovered before notifications can be subscribed; discovery success
        // leads to subscribeToNotifications.
        bluetoothManager.discoverServices(targetDeviceMac, this);
    }

    @Override
    public void onConnectionError(String deviceMac, Throwable error) {
        if (!deviceMac.equals(targetDeviceMac)) {
            return;
        }
        if(connectDialog.isShowing()){
            connectDialog.dismiss();
        }
        ToastUtil.showShortToast(mInstance, R.string.bluetooth_connection_failed);
        Log.e(TAG, "ORA_DEBUG onConnectionError: " + deviceMac, error);
    }

    @Override
    public void onServicesDiscoveredSuccess(String deviceMac, RxBleDeviceServices services) {
        if (!deviceMac.equals(targetDeviceMac)) {
            return;
        }
        if(connectDialog.isShowing()){
            connectDialog.dismiss();
        }
        Log.d(TAG, "ORA_DEBUG onServicesDiscoveredSuccess: " + deviceMac);
        subscribeToNotifications();
    }

    @Override
    public void onServicesDiscoveredError(String deviceMac, Throwable error) {
        if (!deviceMac.equals(targetDeviceMac)) {
            return;
        }
        if(connectDialog.isShowing()){
            connectDialog.dismiss();
        }
        Log.e(TAG, "ORA_DEBUG onServicesDiscoveredError: " + deviceMac, error);
    }


    /**
     * Notifications are subscribed on the io scheduler but observed on the main thread, so
     * updateUIData can touch dialogs and fields without extra synchronisation; the disposable is
     * released in onDestroy.
     */
    private void subscribeToNotifications() {
        dataDisposable = bluetoothManager.getDeviceNotificationObservable(targetDeviceMac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::updateUIData,
                        error -> Log.e(TAG, "通知订阅失败", error)
                );
    }

    /**
     * Handles one device frame; frames shorter than 12 bytes are dropped, and byte 5 holds the
     * function code. Every accepted frame is reported to writeManager first, before any branch can
     * return.
     */
    private void updateUIData(byte[] data) {
        try {
            if (data.length < 12) {
                Log.w(TAG, "数据长度异常");
                return;
            }
            byte funCode = data[5];
            writeManager.handleResponse(targetDeviceMac,funCode);

            switch (funCode) {
                case 8:
                    // A write already failed and the exit command was sent, so this reply ends the
                    // session after one second.
                    if(updateFailed){
                        Log.e(TAG,"固件升级失败,准备断开连接！");
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },1000);
                        return;
                    }
                    // Byte 7 is the device's accept flag; anything other than 0x01 aborts the
                    // update by sending the exit command (value 0x00).
                    boolean reflectFlag = data[7] == 0x01;
                    if (!reflectFlag) {
                        mProgressDialog.dismiss();
                        ToastUtil.showShortToast(mInstance, getString(R.string.ota_failed));
                        byte[] writeSingleParamData = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 8, new byte[]{0x00});
                        writeData(writeSingleParamData,false);
                        return;
                    }
                    // Completion takes two replies. The first, while the progress dialog is still
                    // showing, dismisses it and sends the exit command. The second, with the
                    // dialog hidden, shows the success toast and closes the screen. The sendLength
                    // > 0 check keeps an idle screen with no package loaded from entering this
                    // branch.
                    if (sendLength > 0 && sendLength == totalLength) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();

                            byte[] writeSingleParamData = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 8, new byte[]{0x00});
                            writeData(writeSingleParamData,false);
                        } else {
                            ToastUtil.showShortToast(mInstance, R.string.toast_update_complete);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            },1000);
                        }
                    } else {
                        byte[] contentData;
                        // Takes the next 180 bytes, or whatever is left. Example: with totalLength
                        // 500, the chunks are 0-180 (36%), 180-360 (72%), and then, since 360+180
                        // exceeds 500, 360-500 (140 bytes, 100%).
                        if ((sendLength + 180) > totalLength) {
                            contentData = Arrays.copyOfRange(updatePackage, sendLength, totalLength);
                            sendLength = totalLength;
                        } else {
                            contentData = Arrays.copyOfRange(updatePackage, sendLength, sendLength + 180);
                            sendLength += 180;
                        }

                        mProgressDialog.setProgress(sendLength * 100 / totalLength);
                        // The payload is always 188 bytes: 4 bytes total length, 4 bytes end
                        // offset after this chunk, then up to 180 data bytes. A short last chunk
                        // leaves the tail zero-filled.
                        byte[] sendData = new byte[12 + 176];

                        byte[] total = TransUtil.intToByteArray(totalLength);
                        byte[] send = TransUtil.intToByteArray(sendLength);
                        System.arraycopy(total, 0, sendData, 0, 4);
                        System.arraycopy(send, 0, sendData, 4, 4);
                        System.arraycopy(contentData, 0, sendData, 8, contentData.length);
                        Log.i(TAG, "send data -> 固件升级 sendLength：" + sendLength);
                        byte[] writeSingleParamData = ComProtocolUtil.writeSingleParamData(deviceTypeByte, 8, sendData);
                        writeData(writeSingleParamData,false);
                    }
                    break;

                default:
                    Log.w(TAG, "未知的函数码: " + funCode);
            }

        } catch (Exception e) {
            Log.e(TAG, "数据解析详细错误", e);
        }
    }


    /**
     * Downloads into an app-specific Update directory, into a .tmp file that is renamed only after
     * the download completes, so a partial file never appears under the final name.
     */
    private void getUpdatePackageInfo() {
        if (otaUpdateDataDTO == null) {
            ToastUtil.showShortToast(mActivity, R.string.current_is_last_version);
            return;
        }
        File updateDir = new File(getExternalFilesDir(null), "Update");
        if (!updateDir.exists()) {
            if (!updateDir.mkdirs()) {
                ToastUtil.showShortToast(mActivity, getString(R.string.create_dir_failed));
                return;
            }
        }
        File tempFile = new File(updateDir, otaUpdateDataDTO.getFileName() + ".tmp");
        File targetFile = new File(updateDir, otaUpdateDataDTO.getFileName());

        APIAction.getUpdatePackage(mOkHttpHelper, otaUpdateDataDTO.getVersionId(), new BaseCallback<Response>() {
            @Override
            public void onRequestBefore() {
                mProgressDialog.setMessage(getString(R.string.dialog_content_update));
            }
            @Override
            public void onFailure(Request request, Exception e) {
                Log.e(TAG, "下载请求失败", e);
                // No Response is available on this path, so only the temp file is cleaned up; the
                // error toast is shown through mHandler.
                deleteFile(tempFile);
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            }

            @Override
            public void onSuccess(Response response, Response response2) {
                 mProgressDialog.show();
                 downloadFile(response, tempFile, targetFile);
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Log.e(TAG, "下载错误: " + code, e);
                deleteFile(tempFile);
                ToastUtil.showShortToast(mActivity, getString(R.string.toast_server_error));
                // The response is closed here because downloadFile, which normally closes it, is
                // never reached on this path.
                closeResponse(response);
            }
        });
    }

    /**
     * Blocking stream reads run on a new thread; results return to the UI only through mHandler
     * messages. The finally block closes the stream, the file and the Response whether or not the
     * download succeeds.
     */
    private void downloadFile(Response response, File tempFile, File targetFile) {
        new Thread(() -> {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("Response body is null");
                }
                is = body.byteStream();
                // contentLength can be -1 when the size is unknown; sendProgress then sends no
                // progress updates.
                long totalSize = body.contentLength();

                fos = new FileOutputStream(tempFile);
                byte[] buffer = new byte[8192];
                long downloadedSize = 0;
                int read;

                // A progress message is posted after every buffer read of up to 8192 bytes.
                while ((read = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                    downloadedSize += read;
                    sendProgress(downloadedSize, totalSize);
                }
                fos.flush();
                // The output is flushed and closed before the rename, so the renamed file holds
                // all written bytes.
                closeQuietly(fos);

                if (tempFile.renameTo(targetFile)) {
                    // Delivered after 500 ms with the final File as msg.obj, and handled in
                    // DownloadHandler's DOWNLOAD_SUCCESS branch.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(DOWNLOAD_SUCCESS, targetFile), 500);
                } else {
                    throw new IOException("重命名文件失败");
                }
            } catch (Exception e) {
                Log.e(TAG, "下载失败", e);
                deleteFile(tempFile);
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            } finally {
                closeQuietly(is);
                closeQuietly(fos);
                closeResponse(response);
            }

        }).start();
    }
    /**
     * A failed delete is only logged.
     */
    private void deleteFile(File file) {
        if (file != null && file.exists() && !file.delete()) {
            Log.w(TAG, "删除文件失败: " + file.getAbsolutePath());
        }
    }

    /**
     * Example: 4096 of 16384 bytes gives 4096*100/16384 = 25. The long arithmetic keeps
     * current*100 from overflowing for large files.
     */
    private void sendProgress(long current, long total) {
        if (total > 0) {
            int progress = (int) (current * 100 / total);
            mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_PROGRESS, progress));
        }
    }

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
            response.close();
        }
    }

    /**
     * Holds the activity weakly so queued messages, including the 500 ms delayed success, do not
     * keep a destroyed screen alive; messages that arrive after the activity is gone or finishing
     * are dropped.
     */
    private static class DownloadHandler extends Handler {
        private final WeakReference<DeviceOTAActivity> activityRef;

        DownloadHandler(DeviceOTAActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceOTAActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            switch (msg.what) {
                case DOWNLOAD_SUCCESS: {
                    if (activity.mProgressDialog.isShowing()) {
                        activity.mProgressDialog.dismiss();
                    }
                    File targetFile = (File) msg.obj;
                    // A null result means the file could not be read; the update stops with a
                    // toast and no command is sent.
                    activity.updatePackage = TransUtil.readFileToByteArray(targetFile.getPath());
                    if (activity.updatePackage == null) {
                        ToastUtil.showShortToast(activity.mActivity, activity.getString(R.string.toast_update_null));
                        return;
                    }
                    activity.totalLength = activity.updatePackage.length;
                    activity.mProgressDialog.setMessage(activity.getString(R.string.dialog_content_update_ing));
                    activity.mProgressDialog.show();
                    // Resets the transfer state before the start command, so a second update
                    // starts from offset 0 and clears any earlier failure.
                    activity.sendLength = 0;
                    activity.mProgressDialog.setProgress(activity.sendLength * 100 / activity.totalLength);
                    activity.updateFailed = false;
                    // The start command; the device's code-8 reply to it triggers the first chunk
                    // in updateUIData.
                    byte[] writeSingleParamData = ComProtocolUtil.writeSingleParamData(activity.deviceTypeByte, 8, new byte[]{0x01});
                    activity.writeData(writeSingleParamData,false);
                    break;
                }
                case DOWNLOAD_PROGRESS: {
                    int progress = (int) msg.obj;
                    activity.mProgressDialog.setProgress(progress);
                    break;
                }
                case DOWNLOAD_ERROR: {
                    if (activity.mProgressDialog.isShowing()) {
                        activity.mProgressDialog.dismiss();
                    }
                    Toast.makeText(activity.mInstance, activity.getString(R.string.logger_file_error), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }

    /**
     * Created while the activity is constructed, so the Handler binds to that thread's Looper, the
     * main thread, and its messages are processed there.
     */
    private final Handler mHandler = new DownloadHandler(this);

    @Override
    public void onDeviceConnected(String deviceMac) {

    }

    @Override
    public void onDeviceDisconnected(String deviceMac) {
        Log.d(TAG, "ORA_DEBUG onDeviceDisconnected: " + deviceMac + ", target=" + targetDeviceMac);
        // Losing the target device during any phase closes the screen, and onDestroy then cancels
        // pending writes.
        if (deviceMac.equals(targetDeviceMac)) {
            Log.d(TAG, "ORA_DEBUG 目标设备断开,调用 finish()");
            finish();
        }
    }

    private byte[] getUpdatePackage() {
        String updateFilePath = mInstance.getApplicationContext().getExternalFilesDir(null).getPath() + "/update" + "/" + "xxx.bin";
        if (!new File(updateFilePath).exists()) {
            return null;
        } else {
            return TransUtil.readFileToByteArray(updateFilePath);
        }
    }

    /**
     * Sends one frame through writeManager. On failure or timeout while mProgressDialog is
     * showing, the update is marked failed and the exit command is sent.
     */
    private void writeData(byte[] data, boolean showLoading) {
        if (showLoading) {
            showLoadingDialog();
        }
        writeManager.writeData(targetDeviceMac, data, new BluetoothWriteManager.WriteCallback() {
            @Override
            public void onSuccess(String deviceMac, byte[] responseData) {
                hideLoadingDialog();
                Log.i(TAG, "数据发送成功并收到响应: " + TransUtil.bytesToHexString(responseData));
            }

            @Override
            public void onError(String deviceMac, Throwable error) {
                Log.e(TAG,"数据发送失败: " + deviceMac ,error);
                hideLoadingDialog();
                ToastUtil.showLongToast(DeviceOTAActivity.this,R.string.send_failed);
                if(mProgressDialog.isShowing()){
                    // The dialog is dismissed before the recursive exit write, so if that write
                    // also fails, the isShowing check is false and no further exit commands
                    // follow.
                    mProgressDialog.dismiss();
                    updateFailed = true;
                    Log.e(TAG,"升级失败,发送退出升级指令！");
                    byte[] byteArray =  ComProtocolUtil.writeSingleParamData(deviceTypeByte, 8, new byte[]{0x00});
                    writeData(byteArray, false);
                }
            }

            @Override
            public void onTimeout(String deviceMac) {
                hideLoadingDialog();
                Log.e(TAG, "设备响应超时: " + deviceMac);
                ToastUtil.showLongToast(DeviceOTAActivity.this, R.string.device_response_timeout);
                if(mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                    updateFailed = true;
                    Log.e(TAG,"升级失败,发送退出升级指令！");
                    byte[] byteArray =  ComProtocolUtil.writeSingleParamData(deviceTypeByte, 8, new byte[]{0x00});
                    writeData(byteArray, false);
                }
            }
        });
    }

    /**
     * The dialog has no buttons, so the user cannot close it; a connection result or a discovery
     * result dismisses it.
     */
    private void showConnectDialog() {
        if (!connectDialog.isShowing()) {
            connectDialog.setIcon(R.mipmap.ic_tip_connecting);
            connectDialog.setTitle(getString(R.string.connecting_please_wait));
            connectDialog.setShowMessage(false);
            connectDialog.setShowCancelButton(false);
            connectDialog.setShowConfirmButton(false); 
            connectDialog.setGravity(Gravity.CENTER);
            connectDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tear-down order: stop notifications, cancel queued writes for this device, close
        // dialogs, unregister the listener, then disconnect.
        if (dataDisposable != null && !dataDisposable.isDisposed()) {
            dataDisposable.dispose();
        }
        if(writeManager != null){
            writeManager.cancelTask(targetDeviceMac);
        }
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        Log.d(TAG, "ORA_DEBUG onDestroy: " + targetDeviceMac);
        bluetoothManager.removeConnectionStateListener(this);
        bluetoothManager.disconnectDevice(targetDeviceMac);
        if (binding != null) {
            binding = null;
        }
    }

}
