/*
 * Drives a screen that creates, edits or shows one work record: a name, date, time, location text,
 * address, device name and a list of image paths, stored through a BaseDao when saved. The
 * intent's "type" picks the title and whether fields are filled from the passed WorkInfoModel and
 * locked. Saving updates that model if one was passed and otherwise creates a new one. Images come
 * from the system photo picker on Android 13+ (copied into app storage) or from PictureSelector on
 * older versions, each limited to the slots left under a cap of nine. Location first tries a
 * recent cached fix, then live requests under a ten-second timeout, and reverse-geocodes the
 * chosen fix on a worker thread into the location field.
 */
package com.fenvolix.hvacr.ui.work;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.GlideEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.databinding.ActivityWorkAddBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarWhiteBinding;
import com.fenvolix.hvacr.db.dao.BaseDao;
import com.fenvolix.hvacr.db.dao.BaseDaoImpl;
import com.fenvolix.hvacr.model.WorkInfoModel;
import com.fenvolix.hvacr.utils.DateUtils;
import com.fenvolix.hvacr.utils.PermissionRequester;
import com.fenvolix.hvacr.utils.PickerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Also serves as the ImageAdapter's click listener, so add, preview and delete taps on the grid
 * come back to onAddImageClick, onImageClick and onDeleteImageClick here.
 */
public class WorkAddActivity extends BaseActivity implements ImageAdapter.OnImageClickListener {

    private ActivityWorkAddBinding binding;
    private LayoutTopBarWhiteBinding topBarBinding;

    /**
     * Read from the "type" extra; "add", "edit" and "view" are handled, and any other value, or
     * none, leaves the title unset and loads no data.
     */
    private String type;
    /**
     * The record passed in through the "workInfo" extra. saveWork updates it in place when it is
     * non-null and creates a new record when it is null, whatever the type.
     */
    private WorkInfoModel currentWorkInfo;
    private BaseDao<WorkInfoModel, Integer> workDao;

    private LocationManager locationManager;
    private ImageAdapter imageAdapter;
    /**
     * Ordered image paths or file paths shown by the adapter; saveWork joins them with ";" into
     * the record's image path.
     */
    private List<String> imagePaths = new ArrayList<>();

    /**
     * Caps how many images the pickers may add; updateImageCount shows the same limit as a literal
     * "/9".
     */
    private static final int MAX_IMAGES = 9;

    // 位置定位相关
    private Location bestLocation;
    /**
     * Listener shared by the live-location paths; stopLocationUpdates unregisters it and sets it
     * to null, and the Android 12+ fallbacks only register it while it is still non-null.
     */
    private LocationListener locationListener;
    /**
     * Posted on the root view by getCurrentLocation; the network callback on Android 12+ also
     * reads a non-null value as "a timeout is still pending".
     */
    private Runnable locationTimeoutRunnable;
    /**
     * True from the start of live requests until stopLocationUpdates runs; it stops a second tap
     * from starting a parallel request and lets late callbacks see the request has ended.
     */
    private boolean isLocating = false;

    private static final float ACCEPTABLE_ACCURACY = 500.0f;  // 可接受精度：500 米
    private static final float MIN_ACCURACY = 100.0f;  // 精度要求：100 米
    private static final long LOCATION_TIMEOUT = 10000;  // 10 秒超时
    private static final long ACCEPTABLE_CACHE_AGE = 10000;  // 缓存时间：10 秒
    private static final long MAX_LOCATION_AGE = 300000;  // 最大缓存时间：5 分钟

    /**
     * Views are bound before initDataAndViews so the title, date and image grid can be filled, and
     * listeners are attached after the initial state is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityWorkAddBinding.inflate(getLayoutInflater());
        topBarBinding = LayoutTopBarWhiteBinding.bind(binding.getRoot());
        setContentView(binding.getRoot());

        initDataAndViews();
        initLaunchers();
        initListeners();
    }

    @Override
    protected void initDataAndViews() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        currentWorkInfo = (WorkInfoModel) intent.getSerializableExtra("workInfo");

        // The DAO is built here once and is used only by saveWork.
        workDao = new BaseDaoImpl<>(mInstance, WorkInfoModel.class);

        topBarBinding.ivBack.setOnClickListener(v -> finish());

        // 初始化图片适配器
        imageAdapter = new ImageAdapter(this, imagePaths, MAX_IMAGES, this);
        // Three columns, so nine images fill three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        binding.rvImages.setLayoutManager(layoutManager);
        binding.rvImages.setAdapter(imageAdapter);

        // A new record starts with today's date and the current time as text; edit and view fill
        // the fields from currentWorkInfo instead.
        if ("add".equals(type)) {
            topBarBinding.tvTitle.setText(R.string.create_workbook);
            binding.tvDate.setText(DateUtils.formatDate(new Date(), "yyyy-MM-dd"));
            binding.tvTime.setText(DateUtils.formatDate(new Date(), "HH:mm:ss"));
            updateImageCount();
        } else if ("edit".equals(type)) {
            topBarBinding.tvTitle.setText(R.string.edit_workbook);
            loadWorkData();
        } else if ("view".equals(type)) {
            topBarBinding.tvTitle.setText(R.string.view_workbook);
            loadWorkData();
            // 查看模式下禁用编辑
            setViewMode();
        }
    }

    /**
     * Copies the passed record into the fields. With a null record the fields keep their layout
     * defaults and only the count label is refreshed, showing zero images.
     */
    private void loadWorkData() {
        if (currentWorkInfo != null) {
            binding.etName.setText(currentWorkInfo.getName());
            binding.tvDate.setText(currentWorkInfo.getDate());
            binding.tvTime.setText(currentWorkInfo.getTime());
            binding.etLocation.setText(currentWorkInfo.getLocation());
            binding.etAddress.setText(currentWorkInfo.getAddress());
            binding.etDeviceName.setText(currentWorkInfo.getDeviceName());

            // 加载保存的图片
            if (currentWorkInfo.getImagePath() != null) {
                // Paths are stored joined by ";"; empty pieces are skipped, so "a.jpg;;b.jpg"
                // gives two images and an empty string gives none.
                String[] paths = currentWorkInfo.getImagePath().split(";");
                for (String path : paths) {
                    if (!path.isEmpty()) {
                        imagePaths.add(path);
                    }
                }
                imageAdapter.notifyDataSetChanged();
            }
        }
        updateImageCount();
    }

    /**
     * Disabling the date and time rows also blocks their picker click listeners, since a disabled
     * view does not receive clicks.
     */
    private void setViewMode() {
        binding.etName.setEnabled(false);
        binding.etLocation.setEnabled(false);
        binding.ivLocation.setEnabled(false);
        binding.etAddress.setEnabled(false);
        binding.etDeviceName.setEnabled(false);
        binding.llDate.setEnabled(false);
        binding.llTime.setEnabled(false);
        binding.btnSave.setVisibility(View.GONE);
        binding.btnCancel.setText(R.string.go_back);
    }

    private void initListeners() {
        binding.llDate.setOnClickListener(v -> PickerUtils.onModernDatePicker(this, binding.tvDate, getString(R.string.select_date)));
        binding.llTime.setOnClickListener(v -> PickerUtils.onModernHMSPicker(this, binding.tvTime, getString(R.string.select_time)));
        binding.ivLocation.setOnClickListener(v -> requestLocationPermission());
        binding.btnSave.setOnClickListener(v -> saveWork());
        binding.btnCancel.setOnClickListener(v -> finish());
    }

    // ImageAdapter回调
    @Override
    public void onAddImageClick() {
        Log.d(TAG, "onAddImageClick, 当前图片数: " + imagePaths.size());
        openPhotoPicker();
    }

    // 打开照片选择器（根据 Android 版本使用不同方案）
    private void openPhotoPicker() {
        // Example: with 7 images stored, 2 slots remain and the picker is limited to 2.
        int remainingCount = MAX_IMAGES - imagePaths.size();

        if (remainingCount <= 0) {
            Toast.makeText(this, R.string.max_images_reached, Toast.LENGTH_SHORT).show();
            return;
        }

        // Android 13+ 使用系统 Photo Picker
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            // With one slot left the extra is left out, which keeps the system picker in
            // single-selection mode.
            if (remainingCount > 1) {
                intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, remainingCount);
            }
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGES);
        }
        // Android 12 及以下检查权限
        else {
            // Android 12 and lower need READ_EXTERNAL_STORAGE before the gallery opens; a
            // permanent denial gets a longer toast that points the user to manual settings.
            PermissionRequester.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_storage_title), getString(R.string.permission_storage_message), new PermissionRequester.PermissionCallback() {
                @Override
                public void onGranted() {
                    openLegacyImagePicker();
                }

                @Override
                public void onDenied(boolean permanentlyDenied) {
                    if (permanentlyDenied) {
                        Toast.makeText(WorkAddActivity.this, R.string.msg_require_storage_permission_by_manual, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(WorkAddActivity.this, R.string.need_storage_permission, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    // Android 12 及以下使用 PictureSelector 选择图片
    private void openLegacyImagePicker() {
        // Checked again here because this also runs after an asynchronous permission grant or from
        // onRequestPermissionsResult, when the list may have changed.
        int remainingCount = MAX_IMAGES - imagePaths.size();

        if (remainingCount <= 0) {
            Toast.makeText(this, R.string.max_images_reached, Toast.LENGTH_SHORT).show();
            return;
        }

        // Multi-select gallery of still images (GIFs excluded) with preview and a camera tile,
        // allowing from 1 up to the remaining slots; results go to handlePictureSelectorResult.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(remainingCount)
                .setMinSelectNum(1)
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(2)  // 多选
                .isPreviewImage(true)
                .isGif(false)
                .isDisplayCamera(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        handlePictureSelectorResult(result);
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "PictureSelector 取消选择");
                    }
                });
    }

    // 处理 PictureSelector 的返回结果
    private void handlePictureSelectorResult(ArrayList<LocalMedia> result) {
        if (result == null || result.isEmpty()) {
            return;
        }

        for (LocalMedia media : result) {

            String imagePath = media.getAvailablePath();  // 使用可用的路径

            // Paths already in the list are skipped, so picking the same photo twice adds it once.
            if (imagePath != null && !imagePath.isEmpty() && !imagePaths.contains(imagePath)) {
                imagePaths.add(imagePath);
                Log.d(TAG, "添加图片: " + imagePath);
            }
        }

        imageAdapter.notifyDataSetChanged();
        updateImageCount();
        // The toast reports how many items the selector returned, including any skipped as
        // duplicates or for a null path.
        Toast.makeText(WorkAddActivity.this, getString(R.string.selected) + " " + result.size() + " " + getString(R.string.images), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onImageClick(int position) {
        // Position comes from the adapter and indexes imagePaths directly.
        String imagePath = imagePaths.get(position);
        Log.d(TAG, "预览图片路径: " + imagePath);

        // 检查图片是否存在
        boolean exists = isImageExists(imagePath);

        if (exists) {
            Log.d(TAG, "图片存在: " + imagePath);

            // 使用自定义布局的对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            // The preview uses a full-screen black theme with a custom layout holding the image
            // and a close button.
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_image_preview, null);
            ImageView ivPreview = dialogView.findViewById(R.id.iv_preview);
            ImageView ivClose = dialogView.findViewById(R.id.ivClose);

            // 加载图片
            Glide.with(this).load(imagePath).error(R.mipmap.ic_launcher).into(ivPreview);

            AlertDialog dialog = builder.setView(dialogView).create();
            dialog.setCancelable(true);

            // 点击关闭对话框
            ivClose.setOnClickListener(v -> dialog.dismiss());

            dialog.show();

        } else {
            Log.e(TAG, "图片不存在: " + imagePath);
            Toast.makeText(this, R.string.image_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isImageExists(String imagePath) {
        if (imagePath == null || imagePath.isEmpty()) {
            return false;
        }

        // 处理 content:// 格式的 URI
        if (imagePath.startsWith("content://")) {
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse(imagePath);
                // The cursor is closed in the finally block whether the query succeeds, returns
                // nothing or throws.
                cursor = getContentResolver().query(uri, null, null, null, null);
                // 如果能查询到数据，说明图片存在
                return cursor != null && cursor.moveToFirst();
            } catch (Exception e) {
                Log.e(TAG, "检查图片存在性失败: " + e.getMessage());
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            // 处理本地文件路径
            File file = new File(imagePath);
            // Paths from the photo picker copy are absolute files under app storage, so this
            // branch covers them.
            return file.exists();
        }
    }

    @Override
    public void onDeleteImageClick(int position) {
        // Removes by adapter position; the list and count are refreshed right after so later
        // positions line up again.
        imagePaths.remove(position);
        imageAdapter.notifyDataSetChanged();
        updateImageCount();
    }

    /**
     * Asks for fine location through PermissionRequester; location starts only on grant, and a
     * denial shows a toast that depends on whether the denial is permanent.
     */
    private void requestLocationPermission() {
        PermissionRequester.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.permission_location_title), getString(R.string.permission_location_message), new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                getCurrentLocation();
            }

            @Override
            public void onDenied(boolean permanentlyDenied) {
                if (permanentlyDenied) {
                    Toast.makeText(WorkAddActivity.this, R.string.msg_require_location_permission_by_manual, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WorkAddActivity.this, R.string.need_location_permission, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the loading dialog, checks that a provider is on and a permission is held, then tries
     * the last known fix. If that fix is at most 100 m and at most 10 s old it is used right away;
     * otherwise live requests start and a 10 s timeout uses whatever best fix has arrived by then.
     * Every path that ends the attempt hides the dialog, either directly or inside updateLocation.
     */
    private void getCurrentLocation() {
        // 防止重复调用
        if (isLocating) {
            Log.d(TAG, "正在定位中，忽略重复请求");
            return;
        }

        showLoadingDialog();
        Log.d(TAG, "开始获取当前位置");

        // 确保清理之前的所有定位请求
        stopLocationUpdates();

        // The manager is kept in a field because the request methods, callbacks and
        // stopLocationUpdates all use it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Cleared so that only the last known fix or fixes from this attempt can become the best.
        bestLocation = null;

        // 检查位置服务是否开启
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            hideLoadingDialog();
            Toast.makeText(this, R.string.please_enable_location_service, Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Either fine or coarse permission is enough to go on; with neither, the dialog closes
            // without a message.
            hideLoadingDialog();
            return;
        }

        // 先尝试获取最后已知位置
        getLastKnownLocation();

        // 如果缓存位置精度在可接受范围内且时间较新，直接使用
        if (bestLocation != null && isCacheLocationAcceptable(bestLocation)) {
            Log.d(TAG, "缓存位置足够好，直接使用: " + bestLocation.getAccuracy() + "米, 年龄: " + ((System.currentTimeMillis() - bestLocation.getTime()) / 1000) + "秒");
            updateLocation(bestLocation);
            return;
        }

        // Set only after the cache check, so a cached fix that is used directly never marks a
        // request as running.
        isLocating = true;

        // 使用定位 API（Android 12+ 优先使用 getCurrentLocation）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 (API 31) LocationManager.getCurrentLocation is available, so that
            // path is taken first.
            requestCurrentLocationAndroid12();
        } else {
            requestCurrentLocationLegacy();
        }

        // 设置超时处理
        locationTimeoutRunnable = () -> {
            // If the last known fix was too old for the cache rule but younger than five minutes,
            // it is still in bestLocation and can be the fix used here when no live fix beat it.
            Log.d(TAG, "定位超时，使用最佳可用位置");
            // stopLocationUpdates 会清空 bestLocation，先保存
            Location timeoutLocation = bestLocation;
            stopLocationUpdates();

            if (timeoutLocation != null) {
                // 如果精度较低，给出提示
                if (timeoutLocation.getAccuracy() > ACCEPTABLE_ACCURACY) {
                    Log.d(TAG, "位置精度较低(" + timeoutLocation.getAccuracy() + "米)，但仍使用");
                }
                updateLocation(timeoutLocation);
            } else {
                runOnUiThread(() -> {
                    hideLoadingDialog();
                    Toast.makeText(WorkAddActivity.this, "无法获取位置，请检查定位服务", Toast.LENGTH_SHORT).show();
                });
            }
        };
        // Posted after the requests start; stopLocationUpdates removes it, so an accepted fix
        // cancels the timeout.
        binding.getRoot().postDelayed(locationTimeoutRunnable, LOCATION_TIMEOUT);
    }

    /**
     * Asks each enabled provider for one current fix, GPS and network in parallel, on the main
     * executor. A fix at most 100 m away in accuracy ends the attempt. If a provider's one-shot
     * answer is null and the attempt is still running, continuous updates every second from that
     * provider are registered on the shared listener instead.
     */
    @SuppressLint("MissingPermission")
    private void requestCurrentLocationAndroid12() {
        // 检查定位权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "没有定位权限");
            return;
        }

        Log.d(TAG, "Android 12+ 开始请求定位");

        // 创建 LocationListener 用于接收定位更新
        locationListener = new LocationListener() {
            // Receives the fallback continuous updates; each better fix is kept, and the first one
            // within 100 m stops updates and is geocoded.
            @Override
            public void onLocationChanged(Location location) {
                Log.d(TAG, "LocationListener 收到位置: " + location.getAccuracy() + "米, provider=" + location.getProvider());
                // 更新最佳位置
                if (isBetterLocation(location, bestLocation)) {
                    bestLocation = location;
                    if (bestLocation.getAccuracy() <= MIN_ACCURACY) {
                        Log.d(TAG, "LocationListener 定位精度足够，更新位置");
                        stopLocationUpdates();
                        updateLocation(location);
                    }
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                // 提供者禁用时不需要处理
            }

            @Override
            public void onProviderEnabled(String provider) {
                // 提供者启用时不需要处理
            }
        };

        // 请求 GPS 位置（高精度优先）
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.d(TAG, "请求 GPS 定位");
            // No cancellation signal is given, so stopLocationUpdates cannot withdraw this
            // request; the isLocating check below ignores a fix that arrives after the attempt
            // ended.
            locationManager.getCurrentLocation(LocationManager.GPS_PROVIDER, null, getMainExecutor(), location -> {
                if (location != null) {
                    Log.d(TAG, "GPS 定位返回: " + location.getAccuracy() + "米");
                    if (isLocating && isBetterLocation(location, bestLocation)) {
                        bestLocation = location;
                        if (bestLocation.getAccuracy() <= MIN_ACCURACY) {
                            Log.d(TAG, "GPS 定位精度足够，更新位置");
                            stopLocationUpdates();
                            updateLocation(location);
                        }
                    }
                } else {
                    Log.w(TAG, "GPS getCurrentLocation 返回 null，使用 requestLocationUpdates 备选");
                    // getCurrentLocation 失败，降级到 requestLocationUpdates
                    if (isLocating && locationListener != null) {
                        try {
                            // One-second interval with zero minimum distance; a null looper means
                            // callbacks come on the calling thread's looper, here the main thread.
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener, null);
                        } catch (SecurityException e) {
                            Log.e(TAG, "请求 GPS 更新失败", e);
                        }
                    }
                }
            });
        } else {
            Log.d(TAG, "GPS 未启用");
        }

        // 同时请求网络位置
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Log.d(TAG, "请求网络定位");
            // Network fixes are handled by accuracy alone rather than through isBetterLocation: at
            // most 100 m is used at once, from 100 up to 500 m is used only while an attempt and
            // its timeout are still pending, and anything worse is dropped without being stored in
            // bestLocation.
            locationManager.getCurrentLocation(LocationManager.NETWORK_PROVIDER, null, getMainExecutor(), location -> {
                if (location != null) {
                    Log.d(TAG, "网络定位返回: " + location.getAccuracy() + "米");
                    // 如果网络定位精度已经很好（<= 100米），直接使用
                    if (location.getAccuracy() <= MIN_ACCURACY) {
                        Log.d(TAG, "网络定位精度足够，直接使用");
                        stopLocationUpdates();
                        updateLocation(location);
                    }
                    // 如果精度在可接受范围内且仍在定位中，直接使用
                    else if (location.getAccuracy() <= ACCEPTABLE_ACCURACY && isLocating && locationTimeoutRunnable != null) {
                        Log.d(TAG, "网络定位精度可接受，直接使用");
                        stopLocationUpdates();
                        updateLocation(location);
                    }
                } else {
                    Log.w(TAG, "网络 getCurrentLocation 返回 null，使用 requestLocationUpdates 备选");
                    // getCurrentLocation 失败，降级到 requestLocationUpdates
                    if (isLocating && locationListener != null) {
                        try {
                            // Same fallback as the GPS branch, on the network provider with the
                            // same shared listener.
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener, null);
                        } catch (SecurityException e) {
                            Log.e(TAG, "请求网络定位更新失败", e);
                        }
                    }
                }
            });
        } else {
            Log.d(TAG, "网络定位未启用");
        }
    }

    // Android 12 以下使用 requestSingleUpdate 请求定位
    @SuppressLint("MissingPermission")
    private void requestCurrentLocationLegacy() {
        // Before Android 12, one single update is asked of each enabled provider on the same
        // listener; the first fix within 100 m ends the attempt, and a poorer one only becomes
        // bestLocation for the timeout to use.
        Log.d(TAG, "Android 12 以下开始请求定位");

        // 创建 LocationListener 用于接收定位更新
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.d(TAG, "Legacy 收到位置更新: " + location.getAccuracy() + "米, provider=" + location.getProvider());
                if (isBetterLocation(location, bestLocation)) {
                    bestLocation = location;
                    // 一旦精度足够（<= 100米）立即更新
                    if (bestLocation.getAccuracy() <= MIN_ACCURACY) {
                        Log.d(TAG, "Legacy 定位精度足够，更新位置");
                        stopLocationUpdates();
                        updateLocation(location);
                    }
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                // 提供者禁用时不需要处理
            }

            @Override
            public void onProviderEnabled(String provider) {
                // 提供者启用时不需要处理
            }
        };

        try {
            // 请求 GPS 单次位置更新
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // A null looper makes the callback run on the calling thread's looper, the main
                // thread here.
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
            }

            // 也请求网络单次位置更新
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
            }

        } catch (SecurityException e) {
            Log.e(TAG, "请求位置更新失败", e);
        }
    }

    /**
     * Ends an attempt in one place: clears the flag, removes the pending timeout, unregisters the
     * listener and drops the best fix. Each call is safe to repeat because each step checks for
     * null first.
     */
    private void stopLocationUpdates() {
        Log.d(TAG, "停止位置更新并清理资源");

        // 标记为不再定位
        isLocating = false;

        // 移除超时任务
        if (locationTimeoutRunnable != null) {
            // Removing the callback keeps a late timeout from geocoding a second fix after one has
            // been accepted.
            binding.getRoot().removeCallbacks(locationTimeoutRunnable);
            locationTimeoutRunnable = null;
        }

        // 停止监听并清理 LocationListener
        if (locationListener != null && locationManager != null) {
            try {
                // A SecurityException here is logged and the listener is still set to null below.
                locationManager.removeUpdates(locationListener);
            } catch (SecurityException e) {
                Log.e(TAG, "移除位置监听失败", e);
            }
            locationListener = null;
        }

        // Clear bestLocation reference
        bestLocation = null;
    }

    /**
     * 判断新位置是否比当前最佳位置更好
     */
    private boolean isBetterLocation(Location location, Location currentBestLocation) {
        // Decides whether a new fix replaces the current best. With no current best the new fix
        // always wins. A new fix more than 5 minutes newer wins and one more than 5 minutes older
        // loses. Otherwise a more accurate fix wins, an equally accurate one wins only if newer,
        // and a less accurate one wins only if it is newer, from the same provider and no more
        // than 200 m worse.
        if (currentBestLocation == null) {
            return true;
        }

        // 检查时间：新位置是否更新
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Times are in milliseconds, so 300000 is five minutes; e.g. a fix taken 6 minutes after
        // the current best returns true here even if it is less accurate.
        boolean isSignificantlyNewer = timeDelta > 300000; // 5分钟
        boolean isSignificantlyOlder = timeDelta < -300000;
        boolean isNewer = timeDelta > 0;

        // 如果新位置明显更新（超过5分钟），使用新位置
        if (isSignificantlyNewer) {
            return true;
        }
        // 如果新位置明显旧（超过5分钟），使用旧位置
        else if (isSignificantlyOlder) {
            return false;
        }

        // 检查精度：值越小越精确
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // The float difference is cut to an int first: 50.7 m against 50.2 m gives 0, so the two
        // count as equal and isNewer decides.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Example: current best 100 m, new fix 350 m from the same provider and newer gives a
        // delta of 250, which exceeds 200, so the new fix is rejected.
        boolean isFromSameProvider = location.getProvider().equals(currentBestLocation.getProvider());

        // 如果新位置在精度上更好，使用新位置
        if (isMoreAccurate) {
            return true;
        }
        // 精度相同时使用更新的
        else if (!isLessAccurate) {
            return isNewer;
        }

        // 精度略差但来自同一个提供者，使用更新的
        return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /**
     * Tries GPS first and uses network only when GPS has nothing cached. A fix younger than five
     * minutes becomes bestLocation; an older one, or an exception, leaves bestLocation as it was.
     */
    private void getLastKnownLocation() {
        try {
            Location lastKnown = null;

            // A disabled provider is skipped even if it holds a cached fix.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // GPS 没有缓存位置时使用网络位置
            if (lastKnown == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                lastKnown = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (lastKnown != null) {
                // Age is wall-clock now minus the fix time in milliseconds; e.g. a fix from 4
                // minutes ago has an age of 240000, under the 300000 limit, so it is kept.
                long age = System.currentTimeMillis() - lastKnown.getTime();
                if (age < MAX_LOCATION_AGE) {
                    Log.d(TAG, "获取到最后已知位置: " + lastKnown.getAccuracy() + "米, 年龄: " + (age / 1000) + "秒");
                    bestLocation = lastKnown;
                    return;
                } else {
                    Log.d(TAG, "最后已知位置太旧: " + (age / 1000) + "秒");
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "获取最后已知位置失败", e);
        }
    }

    /**
     * Both conditions must hold: e.g. an 80 m fix that is 12 s old fails the 10 s freshness rule
     * and live requests are started, while that fix stays in bestLocation as the baseline.
     */
    private boolean isCacheLocationAcceptable(Location location) {
        long age = System.currentTimeMillis() - location.getTime();
        boolean accuracyOk = location.getAccuracy() <= MIN_ACCURACY;
        boolean freshEnough = age <= ACCEPTABLE_CACHE_AGE;

        Log.d(TAG, "缓存位置检查: " + "精度=" + location.getAccuracy() + "米(要求<=" + MIN_ACCURACY + "米), " + "年龄=" + (age / 1000) + "秒(要求<=" + (ACCEPTABLE_CACHE_AGE / 1000) + "秒), " + "合格=" + (accuracyOk && freshEnough));

        return accuracyOk && freshEnough;
    }

    /**
     * Only latitude and longitude are read on the caller's thread; the geocoder lookup runs on a
     * new worker thread and every branch hands the result back to the UI thread, where the loading
     * dialog is hidden and the location field is set.
     */
    private void updateLocation(Location location) {
        Log.d(TAG, "获取位置信息成功");

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // Geocoder.getFromLocation is a blocking call, which is why it runs off the main thread.
        new Thread(() -> {
            Locale locale;
            // A language setting of 1 selects Chinese place names; any other value selects
            // English.
            if (mCurLang == 1) {
                locale = Locale.CHINA;
            } else {
                locale = Locale.ENGLISH;
            }

            Geocoder geocoder = new Geocoder(WorkAddActivity.this, locale);


            try {
                // Only the first match is used, since the lookup asks for at most one result.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    // Parts are joined with no separator, province then city, street and feature
                    // name, with null parts skipped.
                    StringBuilder addressText = new StringBuilder();

                    // 省
                    if (address.getAdminArea() != null) {
                        addressText.append(address.getAdminArea());
                    }
                    // 市/区
                    if (address.getLocality() != null) {
                        addressText.append(address.getLocality());
                    }
                    // 街道/道路
                    if (address.getThoroughfare() != null) {
                        addressText.append(address.getThoroughfare());
                    }
                    // 具体位置（门牌号等）
                    if (address.getFeatureName() != null) {
                        addressText.append(address.getFeatureName());
                    }

                    // If every part was null this yields an empty string, which is still written
                    // to the field.
                    String finalAddress = addressText.toString().trim();

                    runOnUiThread(() -> {
                        hideLoadingDialog();
                        Log.d(TAG, "获取地址成功: " + finalAddress);
                        binding.etLocation.setText(finalAddress);
                    });
                } else {
                    // 如果获取不到地址，显示经纬度
                    String locationStr = getString(R.string.latitude) + ": " + latitude + ", " + getString(R.string.longitude) + ": " + longitude;

                    // When the geocoder returns no match, the field shows labelled latitude and
                    // longitude instead of an address.
                    Log.d(TAG, "获取地址失败: " + locationStr);
                    runOnUiThread(() -> {
                        hideLoadingDialog();
                        binding.etLocation.setText(locationStr);
                    });
                }
            } catch (Exception e) {
                // 发生异常时显示经纬度
                String locationStr = getString(R.string.latitude) + ": " + latitude + ", " + getString(R.string.longitude) + ": " + longitude;

                e.printStackTrace();
                Log.d(TAG, "获取地址失败: " + locationStr);

                runOnUiThread(() -> {
                    hideLoadingDialog();
                    binding.etLocation.setText(locationStr);
                    Toast.makeText(WorkAddActivity.this, R.string.get_address_failed_show_lng_lat, Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * Example: with three images the label reads the localized "images" word followed by "3/9".
     */
    private void updateImageCount() {
        binding.tvImageCount.setText(getString(R.string.images) + " " + imagePaths.size() + "/9");
    }

    /**
     * Only the name is required; every field is trimmed, and date, time, location, address and
     * device name may be saved empty.
     */
    private void saveWork() {
        String name = binding.etName.getText().toString().trim();
        String date = binding.tvDate.getText().toString().trim();
        String time = binding.tvTime.getText().toString().trim();
        String location = binding.etLocation.getText().toString().trim();
        String address = binding.etAddress.getText().toString().trim();
        String deviceName = binding.etDeviceName.getText().toString().trim();

        // 验证必填字段
        if (name.isEmpty()) {
            // The screen stays open on a validation failure so the user can correct the name.
            Toast.makeText(this, R.string.please_enter_name, Toast.LENGTH_SHORT).show();
            return;
        }

        WorkInfoModel workInfo;
        // Editing reuses the passed object, so its identity is kept for the DAO update.
        if (currentWorkInfo != null) {
            // 编辑模式：更新现有数据
            workInfo = currentWorkInfo;
            workInfo.setName(name);
            workInfo.setDate(date);
            workInfo.setTime(time);
            workInfo.setLocation(location);
            workInfo.setAddress(address);
            workInfo.setDeviceName(deviceName);
            workInfo.setImageCount(imagePaths.size());
            workInfo.setImagePath(String.join(";", imagePaths));
        } else {
            // 新建模式：创建新对象
            workInfo = new WorkInfoModel(name, location, address, deviceName, date, time);
            // The new-record constructor takes no image path; the paths are added after the first
            // save in the block below.
            workInfo.setImageCount(imagePaths.size());
        }

        // A new record is saved first, then updated again with the joined paths when there are
        // images; an edited record may get a second update with the same values. Any exception
        // shows the failure toast and keeps the screen open.
        try {
            // 保存或更新工作记录
            if (currentWorkInfo != null) {
                workDao.update(workInfo);
            } else {
                workDao.save(workInfo);
            }

            // 保存图片路径（使用分号分隔）
            if (!imagePaths.isEmpty()) {
                // Example: ["/a.jpg", "/b.jpg"] is stored as "/a.jpg;/b.jpg", which loadWorkData
                // splits back into two entries.
                String imagePathsStr = String.join(";", imagePaths);
                workInfo.setImagePath(imagePathsStr);
                workInfo.setImageCount(imagePaths.size());
                workDao.update(workInfo);
            }

            Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception e) {
            Log.e(TAG, getString(R.string.save_failed), e);
            Toast.makeText(this, getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles permission results only for the two request codes below; results for other codes are
     * only passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, for the single location permission.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getCurrentLocation();
            } else {
                Toast.makeText(this, R.string.need_location_permission, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_PERMISSIONS_GALLERY) {
            // Every requested permission must be granted before the legacy gallery opens; an empty
            // result array counts as granted here.
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                openLegacyImagePicker();
            } else {
                Toast.makeText(this, R.string.need_storage_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Masking with 0xFFFF keeps each hash-derived code in 0 to 65535, the lower 16 bits that
     * permission request codes may use.
     */
    private static final int REQUEST_LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION.hashCode() & 0xFFFF;
    private static final int REQUEST_PERMISSIONS_GALLERY = Manifest.permission.READ_EXTERNAL_STORAGE.hashCode() & 0xFFFF;
    /**
     * Matches the photo picker launch in openPhotoPicker with the result check in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_IMAGES = 104;

    private void initLaunchers() {
        // 使用传统方式处理定位权限和媒体选择器
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);

        // Only the photo picker code is handled; cancelling or a null intent just logs.
        if (requestCode == REQUEST_CODE_PICK_IMAGES) {
            if (resultCode == RESULT_OK && data != null) {
                // Android 13+ Photo Picker 返回
                Log.d(TAG, "Photo Picker 返回数据");
                handlePhotoPickerResult(data);
            } else {
                Log.d(TAG, "Photo Picker 取消或失败: resultCode=" + resultCode);
            }
        }
    }

    // 处理 Photo Picker 返回的结果
    private void handlePhotoPickerResult(Intent data) {
        // Guarded again because ACTION_PICK_IMAGES results are only expected from Android 13
        // onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            List<Uri> uris = new ArrayList<>();

            if (data.getClipData() != null) {
                // 用户选择了多个图片
                int count = data.getClipData().getItemCount();
                Log.d(TAG, "ClipData 图片数量: " + count);
                for (int i = 0; i < count; i++) {
                    Uri uri = data.getClipData().getItemAt(i).getUri();
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
            } else if (data.getData() != null) {
                // 用户选择了一张图片
                Uri uri = data.getData();
                Log.d(TAG, "单选图片 URI: " + uri);
                uris.add(uri);
            }

            if (!uris.isEmpty()) {
                // 复制图片到本地目录以确保可以访问
                for (Uri uri : uris) {
                    // Each URI is copied into app storage so the stored path stays readable later;
                    // a failed copy returns null and that image is skipped.
                    String localPath = copyUriToLocalPath(uri);
                    if (localPath != null && !imagePaths.contains(localPath)) {
                        imagePaths.add(localPath);
                        Log.d(TAG, "添加本地图片: " + localPath);
                    }
                }

                // The logged total is the number of URIs received, not the number actually added.
                imageAdapter.notifyDataSetChanged();
                updateImageCount();
                Log.d(TAG, "总共添加 " + uris.size() + " 张图片");
            } else {
                Log.w(TAG, "没有获取到图片 URI");
            }
        }
    }

    // 复制 URI 到本地路径，确保能够访问图片
    private String copyUriToLocalPath(Uri uri) {
        // Returns a readable local path for a picked URI, or null on any failure.
        try {
            // 首先尝试直接使用 file:// URI
            if ("file".equals(uri.getScheme())) {
                // A file URI already names a local path, so no copy is made.
                return uri.getPath();
            }

            // 复制到应用内部存储
            File imageDir = new File(getFilesDir(), "work_images");
            // Images are kept under a work_images folder in the app's internal files directory.
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }

            // The current time in milliseconds plus the URI's last path segment forms the file
            // name, e.g. "work_<millis>_<segment>".
            String fileName = "work_" + System.currentTimeMillis() + "_" + uri.getLastPathSegment();
            if (fileName == null || fileName.isEmpty()) {
                fileName = "work_" + System.currentTimeMillis() + ".jpg";
            }

            File destFile = new File(imageDir, fileName);

            // 检查文件是否已存在
            if (destFile.exists()) {
                // An existing file with the same name is reused as is and not overwritten.
                Log.d(TAG, "文件已存在，跳过复制: " + destFile.getAbsolutePath());
                return destFile.getAbsolutePath();
            }

            // 复制文件
            try (InputStream inputStream = getContentResolver().openInputStream(uri); FileOutputStream outputStream = new FileOutputStream(destFile)) {
                // The content resolver may return null for a URI it cannot open; the method then
                // returns null and the image is not added.
                if (inputStream == null) {
                    Log.e(TAG, "无法打开 InputStream: " + uri);
                    return null;
                }

                byte[] buffer = new byte[4096];
                int length;
                // Copies in 4 KB chunks until read returns -1 at end of stream; both streams are
                // closed by the try-with-resources.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
            }

            Log.d(TAG, "图片复制成功: " + destFile.getAbsolutePath());
            return destFile.getAbsolutePath();

        } catch (Exception e) {
            Log.e(TAG, "复制图片失败: " + uri, e);
            return null;
        }
    }
}
