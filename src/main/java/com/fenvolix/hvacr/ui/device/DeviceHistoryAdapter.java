/*
 * Lists saved devices in a RecyclerView and marks each one as reachable or not from BLE scan
 * results. data holds the rows, and each row's connectable flag is 1 for reachable and 0 for not.
 * scanResultList keeps the latest ScanResult per MAC; addScanResult feeds it and
 * clearScanResultList empties it. updateDeviceStatus recomputes every row's flag from that list.
 * Rows that are not reachable show a disabled state icon and a greyscale type icon. Clicks and
 * long clicks on a row are forwarded, with the row view, to listeners the caller sets.
 */
package com.fenvolix.hvacr.ui.device;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.polidea.rxandroidble3.scan.ScanResult;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.model.BlueToothModel;

import java.util.ArrayList;
import java.util.List;

class DeviceHistoryAdapter extends RecyclerView.Adapter<DeviceHistoryAdapter.ViewHolder> {
    private final List<BlueToothModel> data = new ArrayList<>();
    /**
     * Holds one entry per MAC; a repeat scan replaces the old entry in place and keeps its
     * position.
     */
    private List<ScanResult> scanResultList = new ArrayList<>();

    void addScanResult(ScanResult scanResult) {
        Log.d("DeviceHistoryAdapter", "addScanResult: " + scanResult.getBleDevice().getMacAddress());
        for (int i = 0; i < data.size(); i++) {
            BlueToothModel model = data.get(i);
            // Only the first matching row is changed, and only if it is still 0; a row already at
            // 1 is not redrawn.
            if (model.getMac().equals(scanResult.getBleDevice().getMacAddress()) && model.connectable == 0) {
                // 更新connectable字段
                model.setConnectable(1);
                notifyItemChanged(i);
                break;
            }
        }
        for (int i = 0; i < scanResultList.size(); i++) {
            ScanResult r = scanResultList.get(i);
            if (r.getBleDevice().getMacAddress().equals(scanResult.getBleDevice().getMacAddress())) {
                // 如果列表中存在相同的ScanResult，替换为新的ScanResult
                scanResultList.set(i, scanResult);
                // Returning here skips the append below, so the list never holds two results for
                // one MAC.
                return;
            }
        }
        scanResultList.add(scanResult);
    }
    void addDevice(BlueToothModel device) {
        data.add(device);
        // Appends at the end and notifies just that position: with 3 rows, the new row is index 3.
        notifyItemInserted(data.size() - 1);
    }

    void updateDeviceStatus() {
        // MACs are collected once, then each row is checked against them; a row is redrawn only
        // when its flag actually changes, so a row at 1 whose MAC is missing from the scans drops
        // to 0.
        List<String> addressList = new ArrayList<>();
        for (ScanResult scanResult : scanResultList) {
            addressList.add(scanResult.getBleDevice().getMacAddress());
        }

        for (int i = 0; i < data.size(); i++) {
            BlueToothModel model = data.get(i);
            if (addressList.contains(model.getMac())) {
                if (model.connectable == 0) {
                    model.setConnectable(1);
                    notifyItemChanged(i);
                }
            } else {
                if (model.connectable == 1) {
                    model.setConnectable(0);
                    notifyItemChanged(i);
                }
            }
        }
    }

    void updateDeviceName(String mac, String name) {
        for (int i = 0; i < data.size(); i++) {
            BlueToothModel model = data.get(i);
            if (model.getMac().equals(mac)) {
                model.setName(name);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * isConnected is stored as 1 or 0; only the first row with this MAC is touched, and nothing is
     * redrawn if it already has that value.
     */
    void updateDeviceConnectable(String mac, boolean isConnected) {
        for (int i = 0; i < data.size(); i++) {
            BlueToothModel model = data.get(i);
            if (model.getMac().equals(mac)) {
                // 更新connectable字段
                if (model.connectable != (isConnected ? 1 : 0)) {
                    model.setConnectable(isConnected ? 1:0); // 1表示已连接
                    notifyItemChanged(i);
                }
                break;
            }
        }
    }
    /**
     * index must be a valid row position, or ArrayList.remove throws; only that row is animated
     * out.
     */
    void removeDevice(int index) {
        data.remove(index);
        notifyItemRemoved(index);
    }
    void initDeviceList(List<BlueToothModel> newDevices) {
        // Null or empty input leaves the rows as they are; otherwise each new device starts at 0
        // until a scan marks it, and the devices are appended after the existing rows.
        if (newDevices != null && !newDevices.isEmpty()) {
            for (BlueToothModel device : newDevices) {
                device.setConnectable(0);
            }
            data.addAll(newDevices);
            notifyDataSetChanged();
        }
    }
    void clearScanResultList() {
        // Only the scan cache is cleared; rows keep their flags until updateDeviceStatus runs.
        scanResultList.clear();
    }
    BlueToothModel getItemAtPosition(int position) {
        return data.get(position);
    }
    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BlueToothModel model = data.get(position);
        holder.tvName.setText(model.name);

        // Any value other than 1 is shown as not reachable.
        if (model.connectable == 1) {
            holder.ivState.setImageResource(R.mipmap.ic_state_enable);
            // A recycled view may still carry the grey filter from a row bound earlier, so the
            // filter is cleared explicitly.
            holder.ivType.clearColorFilter();
        } else {
            holder.ivState.setImageResource(R.mipmap.ic_state_disable);

            // 创建ColorMatrix对象
            ColorMatrix colorMatrix = new ColorMatrix();
            // Saturation 0 draws the type icon in greyscale.
            colorMatrix.setSaturation(0);
            // 创建ColorMatrixColorFilter对象并应用到ImageView
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            holder.ivType.setColorFilter(filter);
        }

        // Types other than these five leave the icon image as the recycled view had
        // it.
        switch (model.type) {
            case 256: // MG-100W
                holder.ivType.setImageResource(R.mipmap.ic_device_logo_mg_100w);
                break;
            case 257: // MG-10B
            case 260: // MG-10B
                holder.ivType.setImageResource(R.mipmap.ic_device_logo_mg_10b);
                break;
            case 515: // RCS-320W
                holder.ivType.setImageResource(R.mipmap.ic_device_logo_rcs_320w);
                break;
            case 517: // RCS-320CW
                holder.ivType.setImageResource(R.mipmap.ic_device_logo_rcs_320cw);
                break;
            default:
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_device, parent, false);
        // One shared listener per adapter is set on every row view, and the view itself is passed
        // on so the receiver can locate the row.
        view.setOnClickListener(onClickListener);
        view.setOnLongClickListener(onLongClickListener);
        return new ViewHolder(view);
    }

    private OnAdapterItemClickListener onAdapterItemClickListener;

    void setOnAdapterItemClickListener(OnAdapterItemClickListener listener) {
        onAdapterItemClickListener = listener;
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onAdapterItemClickListener != null) {
                onAdapterItemClickListener.onAdapterViewClick(v);
            }
        }
    };

    interface OnAdapterItemClickListener {

        void onAdapterViewClick(View v);
    }

    private OnAdapterItemLongClickListener onAdapterItemLongClickListener;

    void setOnAdapterItemLongClickListener(OnAdapterItemLongClickListener listener) {
        onAdapterItemLongClickListener = listener;
    }

    private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (onAdapterItemLongClickListener != null) {
                onAdapterItemLongClickListener.onAdapterViewLongClick(v);
            }
            // Returns true even when no listener is set, so a long press is always consumed and
            // does not also fire a click.
            return true;
        }
    };

    interface OnAdapterItemLongClickListener {

        void onAdapterViewLongClick(View v);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivType;
        ImageView ivState;
        TextView tvName;


        ViewHolder(View view) {
            super(view);

            // The views are looked up once per holder and reused on every bind.
            ivType = (ImageView) view.findViewById(R.id.ivType);
            ivState = (ImageView) view.findViewById(R.id.ivState);
            tvName = (TextView) view.findViewById(R.id.tvName);
        }
    }

}
