/*
 * Shows the exported report files kept under one directory path for the connected device, as a
 * swipeable list inside DeviceDetailActivity. The path arrives through the fragment arguments.
 * initDataAndViews builds the adapter, the swipe-to-delete menu and the tap action dialog, then
 * sets isPrepared. lazyLoad starts or restarts loader 0, whose ExportFileListLoader reads the
 * directory, and onLoadFinished copies the result into appModelList, the list the adapter renders.
 * Device rename events update the title when their MAC matches the connected device.
 */
package com.fenvolix.hvacr.ui.device;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.priteren.core.adapter.common.CommonAdapter;
import com.priteren.core.adapter.common.ViewHolder;
import com.priteren.core.util.FileUtils;
import com.priteren.core.util.SizeUtil;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.LazyBaseFragment;
import com.fenvolix.hvacr.databinding.FragmentMgReportBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarBlackBinding;
import com.fenvolix.hvacr.event.DeviceNameChangedEvent;
import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.observer.ExportFileListLoader;
import com.fenvolix.hvacr.observer.FileModel;
import com.fenvolix.hvacr.utils.DateUtils;
import com.fenvolix.hvacr.utils.FileShareUtil;
import com.fenvolix.hvacr.utils.IntentUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is its own loader callback: initData passes this to initLoader or restartLoader,
 * and the loader's results come back through onLoadFinished.
 */
public class ReportFragment extends LazyBaseFragment implements LoaderManager.LoaderCallbacks<List<FileModel>> {

    private FragmentMgReportBinding binding;
    private LayoutTopBarBlackBinding topBarBinding;
    private DeviceDetailActivity activity;
    private BlueToothModel blueToothModel;
    private CommonAdapter<FileModel> commonAdapter;
    /**
     * Rows shown by the adapter. The list is passed to the adapter once and then changed only in
     * place, by clear, addAll and remove, each followed by notifyDataSetChanged.
     */
    private List<FileModel> appModelList = new ArrayList<FileModel>();
    /**
     * Read from the arguments in initDataAndViews and used by onCreateLoader, so the loader must
     * not be created before initDataAndViews has run.
     */
    private String path;

    /**
     * The directory is stored under the key "path" in the fragment arguments, where
     * initDataAndViews reads it back; Android keeps arguments when it recreates the fragment.
     */
    public static ReportFragment newInstance(String path) {
        ReportFragment fragment = new ReportFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMgReportBinding.inflate(inflater, container, false);
        // Looks up the top bar views inside the inflated root, so the report layout must contain
        // that top bar.
        LayoutTopBarBlackBinding topBarBinding = LayoutTopBarBlackBinding.bind(binding.getRoot());
        this.topBarBinding = topBarBinding;
        LinearLayout rootView = binding.getRoot();
        // Runs before the view is returned and needs both bindings, so they must be assigned
        // first.
        initDataAndViews();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }


    @Override
    protected void initDataAndViews() {
        // The cast requires the host to be DeviceDetailActivity; its connected device supplies the
        // title and the MAC used to filter rename events.
        activity = (DeviceDetailActivity) getActivity();
        blueToothModel = activity.getConnectedDevice();
        path = getArguments().getString("path");

        Log.d(TAG, "path:" + path);
        topBarBinding.tvTitle.setText(blueToothModel.getName());
        // Setup return button
        topBarBinding.ivBack.setOnClickListener(v -> activity.setCurrentPagerIndex(0));
        commonAdapter = new CommonAdapter<FileModel>(getActivity(), R.layout.item_export, appModelList) {
            @Override
            public void convert(ViewHolder holder, FileModel exportFileModel) {
                String fileType = exportFileModel.getPath();
                // Keeps the extension from the last dot, including the dot: "/x/report.pdf"
                // becomes ".pdf". Any extension containing "pdf" gets the PDF icon, and every
                // other file gets the spreadsheet icon.
                fileType = fileType.substring(fileType.lastIndexOf("."));
                if (fileType.contains("pdf")) {
                    holder.setImageResource(R.id.iv_file_type, R.mipmap.ic_file_pdf);
                } else {
                    holder.setImageResource(R.id.iv_file_type, R.mipmap.ic_file_excel);
                }
                // Names over 25 characters get a smaller font: a 30-character name is drawn at 14,
                // while an empty or 25-character name is drawn at 16.
                if (!TextUtils.isEmpty(exportFileModel.getName()) && exportFileModel.getName().length() > 25) {
                    holder.setTextSize(R.id.tv_file_name, 14);
                } else {
                    holder.setTextSize(R.id.tv_file_name, 16);
                }
                holder.setText(R.id.tv_file_name, exportFileModel.getName());
                long time = exportFileModel.getLastModified();
                // The modification time is first formatted as "yyyy-MM-dd HH:mm:ss". That string
                // is then passed to getNewFormatTime with a month-first pattern to get the
                // displayed text.
                String createTime = DateUtils.getDate("yyyy-MM-dd HH:mm:ss", time);
                String showTime = DateUtils.getNewFormatTime(context, createTime, "MM-dd-yyyy HH:mm:ss");
                holder.setText(R.id.tv_file_createTime, getString(R.string.file_create_time) + " " + showTime);
            }
        };
        binding.smlvFile.setAdapter(commonAdapter);
        // The menu holds only one item, so menu index 0 in the click listener always means delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem delItem = new SwipeMenuItem(getActivity());
                delItem.setBackground(R.color.red);
                delItem.setWidth(SizeUtil.dp2px(getActivity(), 90));
                delItem.setTitle(getString(R.string.label_delete));
                delItem.setTitleSize(14);
                delItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(delItem);
            }
        };
        binding.smlvFile.setMenuCreator(creator);
        binding.smlvFile.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int postion, SwipeMenu swipeMenu, int index) {
                // The swipe position indexes appModelList directly, because the adapter shows that
                // list in the same order.
                final FileModel appModel = appModelList.get(postion);
                final File exportFile = new File(appModel.getPath());
                switch (index) {
                    case 0:
                        // Existence is checked here and again in the confirm callback, since the
                        // file can disappear while the dialog is open.
                        if (appModel.getPath() == null || !FileUtils.isFileExists(exportFile)) {
                            Toast.makeText(getActivity(), getString(R.string.logger_file_error), Toast.LENGTH_SHORT).show();
                        } else {
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.dialog_title_file_delete)
                                    .content(R.string.dialog_content_file_delete)
                                    .positiveText(R.string.label_ok)
                                    .onPositive(
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                                                    // autoDismiss(false) is set on the builder, so each
                                                    // button callback has to dismiss the dialog itself.
                                                    dialog.dismiss();
                                                    if (appModel.getPath() == null || !FileUtils.isFileExists(exportFile)) {
                                                        Toast.makeText(getActivity(), getString(R.string.logger_file_error), Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        FileUtils.deleteFile(exportFile);
                                                        // Removes the row at the position captured when the
                                                        // menu was opened, after the file is deleted. The
                                                        // no-data label is then toggled on the new size, for
                                                        // example shown when the last file is removed.
                                                        appModelList.remove(postion);
                                                        commonAdapter.notifyDataSetChanged();
                                                        if (appModelList.size() > 0) {
                                                            binding.tvNoData.setVisibility(View.GONE);
                                                        } else {
                                                            binding.tvNoData.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            })
                                    .negativeText(R.string.label_cancel)
                                    .onNegative(
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .autoDismiss(false)
                                    .show();
                        }
                        break;
                }
                return false;
            }
        });
        binding.smlvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row offers the actions from select_action_type: choice 0 opens the
                // file and choice 1 shares it.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.dialog_action_title)
                        .titleGravity(GravityEnum.CENTER)
                        .items(R.array.select_action_type)
                        .itemsGravity(GravityEnum.CENTER)
                        .itemsColorRes(R.color.purple_500)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // The row is looked up when an action is chosen, using the
                                // position that was tapped.
                                FileModel appModel = appModelList.get(position);
                                File exportFile = new File(appModel.getPath());
                                switch (which) {
                                    case 0:
                                        if (appModel.getPath() == null || !FileUtils.isFileExists(exportFile)) {
                                            Toast.makeText(getActivity(), R.string.logger_file_error, Toast.LENGTH_SHORT).show();
                                        } else {
                                            IntentUtil.toFileActivity(getActivity(), appModel.getPath());

                                        }
                                        break;
                                    case 1:
                                        if (appModel.getPath() == null || !FileUtils.isFileExists(exportFile)) {
                                            Toast.makeText(getActivity(), getString(R.string.logger_file_error), Toast.LENGTH_SHORT).show();
                                        } else {
                                            FileShareUtil.shareFile(getActivity(), exportFile);
                                        }
                                        break;
                                }
                            }
                        })
                        .show();
            }
        });

        // Inherited flag set only after the views and listeners exist, and cleared again in
        // onDestroyView.
        isPrepared = true;

        Log.d(TAG, "initDataAndViews completed");
    }

    @Override
    public void initData() {
        Log.d(TAG, "initData called");
        // Loader id 0 is the only loader. If it already exists, restartLoader replaces it so the
        // directory is read again. Otherwise initLoader creates it through onCreateLoader.
        Loader<Object> loader = getLoaderManager().getLoader(0);
        if (loader != null) {
            getLoaderManager().restartLoader(0, null, this);
        } else {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    protected void lazyLoad() {
        Log.d(TAG, "lazyLoad called");
        initData();
    }

    @Subscribe
    public void onDeviceNameChanged(DeviceNameChangedEvent event) {
        // Events with a null MAC, or one that differs from the connected device's, leave the title
        // unchanged.
        if (event.getDeviceMac() != null && event.getDeviceMac().equals(blueToothModel.getMac())) {
            topBarBinding.tvTitle.setText(event.getDeviceName());
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        binding = null;
        // 重置加载标志
        isPrepared = false;
        // Cleared together with isPrepared so that a recreated view is loaded again.
        mHasLoadedOnce = false;
    }

    @NonNull
    @Override
    public Loader<List<FileModel>> onCreateLoader(int id, @Nullable Bundle args) {
        // The id and args are ignored; every loader is built for the same path.
        Log.d(TAG, "onCreateLoader called, path=" + path);
        ExportFileListLoader loader = new ExportFileListLoader(getActivity(), path);
        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<FileModel>> loader, List<FileModel> data) {
        // A null result is treated as an empty list.
        int newDataSize = data != null ? data.size() : 0;
        Log.d(TAG, "onLoadFinished: data size=" + newDataSize);
        
        boolean needUpdate = true;
        // Only paths are compared, index by index. With old [a.pdf, b.xls] and new [a.pdf, c.xls],
        // the paths differ at index 1 and the list is refreshed. A file rewritten under the same
        // path keeps its old name and time on screen.
        if (appModelList.size() == newDataSize) {
            // 数据大小相同，逐项对比
            needUpdate = false;
            // When the result is null and the list is already empty, both sizes are 0, so nothing
            // is refreshed and the no-data label keeps its current state.
            if (data != null) {
                for (int i = 0; i < appModelList.size(); i++) {
                    if (!appModelList.get(i).getPath().equals(data.get(i).getPath())) {
                        needUpdate = true;
                        break;
                    }
                }
            }
        }
        
        if (needUpdate) {
            appModelList.clear();
            if (data != null) {
                appModelList.addAll(data);
            }
            // The adapter is notified before the empty label is toggled on the refreshed size.
            commonAdapter.notifyDataSetChanged();
            if (appModelList.size() > 0) {
                binding.tvNoData.setVisibility(View.GONE);
            } else {
                binding.tvNoData.setVisibility(View.VISIBLE);
            }
        } else {
            Log.d(TAG, "Data not changed, skip refresh");
        }
    }

    /**
     * Nothing is released here, so the rows from the last result stay on screen after a reset.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<List<FileModel>> loader) {
    }
}
