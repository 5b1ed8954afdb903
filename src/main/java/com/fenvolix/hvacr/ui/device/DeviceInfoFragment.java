/*
 * Shows one saved Bluetooth device's details inside DeviceDetailActivity and lets the user rename
 * it or open its PDF manual. The device model travels serialized in the fragment arguments from
 * newInstance and is read back in initDataAndViews, which onCreateView calls once both bindings
 * exist. The model's type code picks both the logo and the manual file name. A rename updates the
 * model, both on-screen labels, the activity's static deviceName and the database row, and a
 * DeviceNameChangedEvent keyed by MAC address is then posted on the default EventBus.
 */
package com.fenvolix.hvacr.ui.device;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.core.util.ToastUtil;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseFragment;
import com.fenvolix.hvacr.databinding.FragmentMgInfoBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarBlackBinding;
import com.fenvolix.hvacr.db.dao.BaseDao;
import com.fenvolix.hvacr.db.dao.BaseDaoImpl;
import com.fenvolix.hvacr.event.DeviceNameChangedEvent;
import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.ui.my.PdfActivity;
import com.fenvolix.hvacr.utils.DateUtils;
import com.fenvolix.hvacr.utils.IntentUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DeviceInfoFragment extends BaseFragment {

    private FragmentMgInfoBinding binding;
    private LayoutTopBarBlackBinding topBarBlackBinding;
    private BaseDao<BlueToothModel, Integer> deviceDao;
    private DeviceDetailActivity activity;
    private BlueToothModel blueToothModel;


    /**
     * Storing the model in the arguments under "extra_device", the key initDataAndViews reads,
     * lets Android restore it when it recreates the fragment.
     */
    public static DeviceInfoFragment newInstance(BlueToothModel blueToothModel){
        DeviceInfoFragment fragment = new DeviceInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_device",blueToothModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMgInfoBinding.inflate(inflater,container,false);
        // The top bar is bound from the same root view, so its views must be part of the
        // fragment's own layout.
        topBarBlackBinding = LayoutTopBarBlackBinding.bind(binding.getRoot());
        LinearLayout view = binding.getRoot();
        // This must run after both bindings are assigned, because initDataAndViews writes to views
        // in both of them.
        initDataAndViews();
        return view;
    }


    @Override
    protected void initDataAndViews() {

        deviceDao = new BaseDaoImpl<BlueToothModel, Integer>(mInstance, BlueToothModel.class);
        // The cast assumes the host is DeviceDetailActivity; any other host throws
        // ClassCastException here.
        activity = (DeviceDetailActivity) getActivity();
        blueToothModel = (BlueToothModel) getArguments().getSerializable("extra_device");
        topBarBlackBinding.tvTitle.setText(blueToothModel.getName());

        // Types 257 and 260 share one logo, and a type not listed keeps the image set in the
        // layout.
        switch (blueToothModel.getType()) {
            case 256: // MG100w设备
                binding.ivType.setImageResource(R.mipmap.ic_device_logo_mg_100w);
                break;

            case 257:
            case 260:
                binding.ivType.setImageResource(R.mipmap.ic_device_logo_mg_10b);
                break;

            case 515:
                binding.ivType.setImageResource(R.mipmap.ic_device_logo_rcs_320w);
                break;

            case 517:
                binding.ivType.setImageResource(R.mipmap.ic_device_logo_rcs_320cw);
                break;
        }

        topBarBlackBinding.ivBack.setOnClickListener(v -> {
            // The back arrow does not pop the fragment; it asks the host to switch its pager to
            // index 0.
            activity.setCurrentPagerIndex(0);
        });

        // 基本信息
        binding.tvDeviceName.setText(blueToothModel.getName());
        binding.tvMac.setText(blueToothModel.getMac());
        binding.tvCreateTime.setText(DateUtils.formatDate(blueToothModel.getCreateTime(), "yyyy-MM-dd"));

        // 修改设备名称
        binding.llDeviceName.setOnClickListener(v -> new MaterialDialog.Builder(mInstance)
                .title(R.string.device_name)
                .input(blueToothModel.getName(), blueToothModel.getName(), false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                                // With allowEmptyInput passed as false, the dialog does not accept
                                // an empty name, so only the length needs checking here.
                                String name = charSequence.toString();
                                // A name longer than 20 characters only shows a toast, and the
                                // model, labels and database stay unchanged.
                                if (name.length() > 20) {
                                    ToastUtil.showShortToast(mInstance, R.string.device_name_too_long);
                                    return;
                                }

                                // The model, labels and static name change before the database
                                // write, so after an SQLException the screen shows the new name
                                // while the stored row keeps the old one.
                                blueToothModel.setName(charSequence.toString());
                                binding.tvDeviceName.setText(name);
                                topBarBlackBinding.tvTitle.setText(name);
                                DeviceDetailActivity.deviceName = name; // 更新静态变量
                                try {
                                    // The event is posted only after update returns without an
                                    // exception, so listeners never hear of a rename that failed
                                    // to save.
                                    deviceDao.update(blueToothModel);
                                    Log.d(TAG, "数据库更新成功, mac=" + blueToothModel.getMac() + ", 新名称=" + charSequence.toString());
                                    
                                    // 发送 EventBus 事件，通知其他页面更新设备名称显示
                                    com.fenvolix.hvacr.event.DeviceNameChangedEvent event = 
                                        new com.fenvolix.hvacr.event.DeviceNameChangedEvent(
                                            blueToothModel.getMac(), charSequence.toString());
                                    Log.d(TAG, "DeviceInfoFragment 准备发送 EventBus 事件");
                                    EventBus.getDefault().post(event);
                                    Log.d(TAG, "DeviceInfoFragment EventBus 事件发送完成");
                                } catch (SQLException e) {
                                    Log.e(TAG, "更新数据库失败", e);
                                }
                                // The dialog is dismissed whether or not the save succeeded.
                                materialDialog.dismiss();
                            }
                        })
                .positiveText(R.string.label_ok)
                .negativeText(R.string.label_cancel)
                .autoDismiss(true)
                .show());

        // 操作说明书
        binding.llManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = "";
                // This mirrors the logo switch, so a new type code needs a case in both places,
                // and 257 and 260 again share the MG10 manual.
                switch (blueToothModel.getType()){
                    case 256:
                        fileName = "Manual_MG100_en.pdf";
                        break;

                    case 257:
                    case 260:
                        fileName = "Manual_MG10_en.pdf";
                        break;

                    case 515:
                        fileName = "Manual_RCS320_en.pdf";
                        break;

                    case 517:
                        fileName = "Manual_RCS320CV_en.pdf";
                        break;

                }

                // IntentUtil takes the extras as a map from key to value, and the only entry is
                // the chosen manual's file name under "fileName".
                Map<String,Object> bundle = new HashMap<>();
                bundle.put("fileName",fileName);
                IntentUtil.startActivity(getActivity(), PdfActivity.class,bundle);
            }
        });
    }
}
