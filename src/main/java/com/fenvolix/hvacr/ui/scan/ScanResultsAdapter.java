/*
 * Backs the device list shown while scanning for Bluetooth LE devices. Each advertisement passed
 * to addScanResult is decoded into a device id from its first manufacturer-specific data entry.
 * The result is dropped when that id is unusable or its MAC is in the filter list; otherwise it
 * either replaces the earlier result for the same device or is appended. For ids 516 and 518 the
 * adapter asks its OnVersionCheckListener for the newest version, and updateOtaData later caches
 * the answer and redraws the list. onBindViewHolder compares that cached version with a byte from
 * the advertisement to choose the update tip, and every row click goes to the
 * OnAdapterItemClickListener with the clicked view.
 */
package com.fenvolix.hvacr.ui.scan;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.polidea.rxandroidble3.scan.ScanResult;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.model.OTAUpdateResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 扫描结果适配器，设计支持多个条目
 */
class ScanResultsAdapter extends RecyclerView.Adapter<ScanResultsAdapter.ViewHolder> {

    /**
     * 条目点击回调
     */
    interface OnAdapterItemClickListener {
        /**
         * Receives the clicked row's root view, not a position, so the receiver has to resolve the
         * position itself.
         */
        void onAdapterViewClick(View view);
    }

    private OnAdapterItemClickListener onAdapterItemClickListener;

    // 版本查询回调接口
    interface OnVersionCheckListener {
        /**
         * Called with 516 or 518 when no version is cached or pending; until updateOtaData is
         * called for that id, it stays pending and no further call is made for it.
         */
        void onVersionCheckNeeded(int deviceId);
    }

    // 最新版本缓存 <deviceId, versionCode>
    private final Map<Integer, Integer> latestVersionCache = new HashMap<>();
    // OTA 升级数据缓存 <deviceId, DataDTO>
    private final Map<Integer, OTAUpdateResponse.DataDTO> otaDataCache = new HashMap<>();
    // 正在查询中的设备ID
    private final Set<Integer> queryingTypes = new HashSet<>();
    private OnVersionCheckListener onVersionCheckListener;

    /**
     * The context is used only to resolve text colours when binding rows.
     */
    public ScanResultsAdapter(Context context) {
        mContext = context;
    }

    private Context mContext;

    //存储扫描结果
    private final List<ScanResult> data = new ArrayList<>();
    /**
     * A device whose MAC address matches an entry here is never added; the list starts empty, so
     * nothing is filtered until setFilterDeviceList is called.
     */
    private List<BlueToothModel> filterDeviceList = new ArrayList<>();

    /**
     * 单点击
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onAdapterItemClickListener != null) {
                onAdapterItemClickListener.onAdapterViewClick(view);
            }
        }
    };

    /**
     * 添加扫描结果到数据源
     *
     * @param bleScanResult bleScanResult
     */
    void addScanResult(ScanResult bleScanResult) {

        //因为我们是使用 bluetooth 设备来唯一识别结果的,
        //首先要检查这个结果中的 bluetooth 设备是否已经存在，如果存在，则只是更新 ScanResult 的值。
        SparseArray<byte[]> scanRecordMap = bleScanResult.getScanRecord().getManufacturerSpecificData();
        // Advertisements without manufacturer data carry no device id and are dropped here, which
        // onBindViewHolder relies on when it reads the same entry without a check.
        if (scanRecordMap == null || scanRecordMap.size() == 0) {
            return;
        }

        byte[] scanRecord = scanRecordMap.valueAt(0);
        // The first two bytes form a big-endian id: bytes 0x02, 0x04 give 2 * 256 + 4 = 516.
        int deviceId = scanRecord[1] + scanRecord[0] * 256;

        //判断deviceId是否是可用的
        if (!BlueToothModel.isUsable(deviceId)) {
            return;
        }

        // 触发 OTA 版本查询 (仅针对特定设备类型: 516/518)
        if (deviceId == 516 || deviceId == 518) {
            // The id is marked pending before the callback so that advertisements arriving before
            // the answer do not start repeated queries; with no listener nothing is marked, so a
            // later result can still trigger it, and because this runs before the MAC filter,
            // filtered devices also trigger it.
            if (!latestVersionCache.containsKey(deviceId) && !queryingTypes.contains(deviceId)) {
                if (onVersionCheckListener != null) {
                    queryingTypes.add(deviceId);
                    onVersionCheckListener.onVersionCheckNeeded(deviceId);
                }
            }
        }

        // 添加过滤器
        if (filterDeviceList != null && !filterDeviceList.isEmpty()) {
            for (BlueToothModel blueToothModel : filterDeviceList) {
                // A filtered device returns before the data list is touched, so it is neither
                // added nor updated.
                if (blueToothModel.getMac().equals(bleScanResult.getBleDevice().getMacAddress())) {
                    return;
                }
            }
        }

        for (int i = 0; i < data.size(); i++) {
            // Results are matched by BleDevice equality, so a device that keeps advertising
            // updates one row instead of adding new ones.
            if (data.get(i).getBleDevice().equals(bleScanResult.getBleDevice())) {
                // 已存在设备，则只更新ScanResult，并通知更新单个条目
                data.set(i, bleScanResult);
                notifyItemChanged(i);
                return;
            }
        }
        // 新设备，添加到列表中，并通知更新
        data.add(bleScanResult);
        // Appending refreshes the whole list rather than only the inserted row.
        notifyDataSetChanged();
    }

    /**
     * 更新 OTA 升级数据
     *
     * @param deviceId      设备类型
     * @param latestVersion 最新版本
     * @param dataDTO       OTA 升级数据
     */
    void updateOtaData(int deviceId, int latestVersion, OTAUpdateResponse.DataDTO dataDTO) {
        // Storing the version, even without upgrade data, ends the checking state in
        // onBindViewHolder and stops further queries for this id, because addScanResult checks
        // this cache first.
        latestVersionCache.put(deviceId, latestVersion);
        if (dataDTO != null) {
            otaDataCache.put(deviceId, dataDTO);
        }
        // Nothing in this adapter removes a cached version, so after this the id is not queried
        // again.
        queryingTypes.remove(deviceId);
        // 刷新匹配该设备类型的条目
        notifyDataSetChanged(); // 简单刷新整个列表
    }

    /**
     * 获取最新版本
     */
    Integer getLatestVersion(int deviceId) {
        // Returns null while no answer for this id has arrived.
        return latestVersionCache.get(deviceId);
    }

    /**
     * 获取 OTA 升级数据
     */
    OTAUpdateResponse.DataDTO getOtaData(int deviceId) {
        // Null when no upgrade data was supplied for this id, even if a version is cached.
        return otaDataCache.get(deviceId);
    }

    /**
     * 清空数据，重新开始扫描
     */
    void clearScanResults() {
        // Only the scan list is cleared; cached versions, upgrade data and pending ids are kept,
        // so a new scan does not query those ids again.
        data.clear();
        notifyDataSetChanged();
    }

    ScanResult getItemAtPosition(int position) {
        return data.get(position);
    }

    /**
     * 返回列表长度
     *
     * @return int
     */
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * 绑定数据
     *
     * @param viewHolder viewHolder
     * @param position   position
     */
    @Override
    public void onBindViewHolder(ScanResultsAdapter.ViewHolder viewHolder, int position) {
        // 获取到 ScanResult 信息，并将它们赋给该列表项
        ScanResult item = data.get(position);
        viewHolder.tvName.setText(item.getScanRecord().getDeviceName());
        viewHolder.ivState.setImageResource(R.mipmap.ic_add_blue);

        // Read without a check, relying on addScanResult never storing results that lack
        // manufacturer data.
        byte[] scanRecord = item.getScanRecord().getManufacturerSpecificData().valueAt(0);
        int deviceId = scanRecord[1] + scanRecord[0] * 256;

        // OTA 提示逻辑 (仅针对 516 和 518)
        if (deviceId == 516 || deviceId == 518) {
            // Rows for 516 and 518 swap the add icon for the OTA tip and other rows restore it,
            // which matters because recycled holders keep the previous row's visibility.
            viewHolder.ivState.setVisibility(View.GONE);
            viewHolder.llTip.setVisibility(View.VISIBLE);

            // The fifth byte is masked to 0..255 before comparison, so 0x8C counts as 140 rather
            // than a negative number.
            int currentVersion = scanRecord[4] & 0xFF;
            Integer latestVersion = latestVersionCache.get(deviceId);

            // No cached version means the query is still pending; with a cached 12 and a byte of
            // 10 the update tip is shown, while a cached 10 against 10 or 12 shows no update.
            if (latestVersion == null) {
                // 正在检查更新
                viewHolder.llTip.setBackgroundResource(R.drawable.shape_round_gray_stroke_50);
                viewHolder.ivTip.setImageResource(R.mipmap.ic_right_white);
                viewHolder.tvTip.setText(R.string.ota_checking);
                viewHolder.tvTip.setTextColor(mContext.getResources().getColor(R.color.black));
            } else if (latestVersion > currentVersion) {
                // 有新版本
                viewHolder.llTip.setBackgroundResource(R.drawable.shape_round_blue_stroke_50);
                viewHolder.ivTip.setImageResource(R.mipmap.ic_ota_upgrade);
                viewHolder.tvTip.setText(R.string.ota_update_available);
                viewHolder.tvTip.setTextColor(mContext.getResources().getColor(R.color.blue_text));
            } else {
                // 无需更新
                viewHolder.llTip.setBackgroundResource(R.drawable.shape_round_gray_stroke_50);
                viewHolder.ivTip.setImageResource(R.mipmap.ic_right_white);
                viewHolder.tvTip.setText(R.string.ota_no_update);
                viewHolder.tvTip.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        } else {
            viewHolder.ivState.setVisibility(View.VISIBLE);
            viewHolder.llTip.setVisibility(View.GONE);
        }

        switch (deviceId) {
            case 256: //MG-100W
                viewHolder.ivType.setImageResource(R.mipmap.ic_device_logo_mg_100w);
                break;
            case 257://MG-10b
                viewHolder.ivType.setImageResource(R.mipmap.ic_device_logo_mg_10b);
                break;
            case 515://RCS-320W
                viewHolder.ivType.setImageResource(R.mipmap.ic_device_logo_rcs_320w);
                break;
            case 516://RCS-320W-HS
                viewHolder.ivType.setImageResource(R.mipmap.ic_device_logo_rcs_320w_hs);
                break;
            case 517://RCS-320CW
                viewHolder.ivType.setImageResource(R.mipmap.ic_device_logo_rcs_320cw);
                break;
            case 518://RCS-320CW-HS
                viewHolder.ivType.setImageResource(R.mipmap.ic_device_logo_rcs_320cw_hs);
                break;
        }
    }

    /**
     * One shared click listener serves every row, which is why the callback carries the view
     * rather than a position.
     */
    @Override
    public ScanResultsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //这里使用列表项布局作为参数进行 ViewHolder 的创建
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        //添加单击事件，触发 onClickListener
        view.setOnClickListener(onClickListener);
        return new ViewHolder(view);
    }

    /**
     * ViewHolder 持有列表项中的视图，用于展示设备名称、类型图标、状态和 OTA 提示。
     * 在该类中对视图进行初始化，就可以避免每次绑定列表项时都重新查找视图。
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llTip;
        ImageView ivTip;
        ImageView ivType; //type
        ImageView ivState; //状态
        TextView tvName; //名称
        TextView tvTip;

        ViewHolder(View v) {
            super(v); //v 就是列表项的根视图
            llTip = v.findViewById(R.id.llTip);
            ivType = v.findViewById(R.id.ivType);
            ivTip = v.findViewById(R.id.ivTip);
            ivState = v.findViewById(R.id.ivState);
            tvName = v.findViewById(R.id.tvName);
            tvTip = v.findViewById(R.id.tvTip);
        }
    }

    void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    public void setFilterDeviceList(List<BlueToothModel> filterDeviceList) {
        if (filterDeviceList != null) {
            // A null list is ignored and the previous filter kept; the given list is stored as is,
            // so later changes to it affect the filtering of subsequent results.
            this.filterDeviceList = filterDeviceList;
        }
    }

    void setOnVersionCheckListener(OnVersionCheckListener onVersionCheckListener) {
        // Results for 516 or 518 that arrive while this is null do not start a version query.
        this.onVersionCheckListener = onVersionCheckListener;
    }
}
