/*
 * Lists the report files in one directory in a swipeable list, lets the user delete a file by
 * swiping, and lets the user open or share a file from a dialog shown on tap. The directory comes
 * from the fragment arguments set by getInstance, or from the default when none is given. After
 * the view is inflated, initDataAndViews wires the adapter and listeners, and lazyLoad starts
 * loader 0, which scans that directory. onLoadFinished fills the list that the adapter shares, and
 * deletes remove entries from that same list. onDestroyView clears the binding and the load flags,
 * so a recreated view loads the files again.
 */
package com.fenvolix.hvacr.ui.report;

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
import com.fenvolix.hvacr.databinding.FragmentReportBinding;
import com.fenvolix.hvacr.observer.ExportFileListLoader;
import com.fenvolix.hvacr.observer.FileModel;
import com.fenvolix.hvacr.utils.DateUtils;
import com.fenvolix.hvacr.utils.FileShareUtil;
import com.fenvolix.hvacr.utils.IntentUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportFragment extends LazyBaseFragment implements LoaderManager.LoaderCallbacks<List<FileModel>> {
    private static final String PATH = "path";
    private FragmentReportBinding binding;
    /**
     * The adapter is built on this exact list instance, so it is only changed in place (clear,
     * addAll, remove) and never reassigned; otherwise the adapter would keep showing the old list.
     */
    private List<FileModel> appModelList = new ArrayList<>();
    private CommonAdapter<FileModel> commonAdapter;
    /**
     * Default directory, kept when the arguments carry no path; it is passed to the loader in
     * onCreateLoader.
     */
    private String path = "/SavedReports/";

    /**
     * Storing the path in the arguments Bundle, rather than in a field, lets the framework restore
     * it when it recreates the fragment.
     */
    public static ReportFragment getInstance(String path) {
        ReportFragment fragment = new ReportFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PATH, path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Bundle.getString with a default returns the current value of path when the key is
            // missing or maps to null.
            path = getArguments().getString(PATH, path);
        }
        binding = FragmentReportBinding.inflate(inflater, container, false);
        LinearLayout root = binding.getRoot();
        // Must run after the binding is inflated, because it attaches the adapter and listeners to
        // binding.smlvFile.
        initDataAndViews();
        return root;
    }

    @Override
    protected void initDataAndViews() {
        //配置报告文件列表
        commonAdapter = new CommonAdapter<FileModel>(getActivity(), R.layout.item_export, appModelList) {
            @Override
            public void convert(ViewHolder holder, FileModel fileModel) {
                // The suffix keeps the dot: "report.pdf" gives ".pdf" and the PDF icon, and any
                // other extension, such as ".xlsx", gets the spreadsheet icon.
                String suffix = fileModel.getPath().substring(fileModel.getPath().lastIndexOf("."));
                if (suffix.contains("pdf")) {
                    holder.setImageResource(R.id.iv_file_type, R.mipmap.ic_file_pdf);
                } else {
                    holder.setImageResource(R.id.iv_file_type, R.mipmap.ic_file_excel);
                }
                // Names over 25 characters use 14sp so they fit the row. A 30-character name gets
                // 14sp, and an empty or 25-character name gets 16sp.
                if (!TextUtils.isEmpty(fileModel.getName()) && fileModel.getName().length() > 25) {
                    holder.setTextSize(R.id.tv_file_name, 14);
                } else {
                    holder.setTextSize(R.id.tv_file_name, 16);
                }
                String name = fileModel.getName();
                holder.setText(R.id.tv_file_name, name);
                // The last-modified time is first formatted with a fixed pattern. DateUtils then
                // converts that string to the MM-dd-yyyy form shown in the row.
                String time = DateUtils.getDate("yyyy-MM-dd HH:mm:ss", fileModel.getLastModified());
                String newFormatTime = DateUtils.getNewFormatTime(context, time, "MM-dd-yyyy HH:mm:ss");
                holder.setText(R.id.tv_file_createTime, getString(R.string.file_create_time) + " " + newFormatTime);
            }
        };
        binding.smlvFile.setAdapter(commonAdapter);
        //配置菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // 创建删除按钮
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                //  设置菜单背景
                deleteItem.setBackground(R.color.red);
                // 设置宽度
                deleteItem.setWidth(SizeUtil.dp2px(getActivity(), 90));
                //  设置标题
                deleteItem.setTitle(getString(R.string.label_delete));
                //  设置标题大小
                deleteItem.setTitleSize(14);
                //  设置标题颜色
                deleteItem.setTitleColor(Color.WHITE);
                //  添加菜单
                menu.addMenuItem(deleteItem);
            }
        };
        binding.smlvFile.setMenuCreator(creator);
        //添加删除菜单监听
        binding.smlvFile.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes appModelList directly, which matches the rows because the
                // adapter renders this same list.
                final FileModel appModel = appModelList.get(position);
                final File exportFile = new File(appModel.getPath());
                switch (index) {
                    case 0:
                        // Existence is checked before the confirmation dialog and again on
                        // confirm, because the file may be gone by the time the user presses OK.
                        if (appModel.getPath() != null && FileUtils.isFileExists(exportFile)) {
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.dialog_title_file_delete)
                                    .content(R.string.dialog_content_file_delete)
                                    .positiveText(R.string.label_ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Each callback dismisses the dialog itself, because
                                            // the builder turns off autoDismiss.
                                            dialog.dismiss();
                                            if (appModel.getPath() != null && FileUtils.isFileExists(exportFile)) {
                                                FileUtils.deleteFile(exportFile);
                                                // Only the file and its row are removed here, with
                                                // no reload from the loader. The captured position
                                                // still matches only if the list has not been
                                                // replaced while the dialog was open.
                                                appModelList.remove(position);
                                                commonAdapter.notifyDataSetChanged();
                                                // Keeps the empty-state label in step after a
                                                // delete: it is shown once the last file is removed.
                                                if (!appModelList.isEmpty()) {
                                                    binding.tvNoData.setVisibility(View.GONE);
                                                } else {
                                                    binding.tvNoData.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                Toast.makeText(getActivity(), getString(R.string.logger_file_error), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }).negativeText(R.string.label_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .autoDismiss(false)
                                    .show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.logger_file_error), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                return false;
            }
        });

        //ItemClick Listener
        binding.smlvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The order of entries in R.array.select_action_type must match the switch below:
                // index 0 opens the file, index 1 shares it, and any other index does nothing.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.dialog_action_title)
                        .titleGravity(GravityEnum.CENTER)
                        .items(R.array.select_action_type)
                        .itemsGravity(GravityEnum.CENTER)
                        .itemsColorRes(R.color.purple_500)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // The model is read again when an action is chosen, using the
                                // position captured when the row was tapped.
                                FileModel appModel = appModelList.get(position);
                                File file = new File(appModel.getPath());
                                switch (which) {
                                    case 0:
                                        if (appModel.getPath() != null && FileUtils.isFileExists(file)) {
                                            IntentUtil.toFileActivity(getActivity(), appModel.getPath());
                                        } else {
                                            Toast.makeText(getActivity(), R.string.logger_file_error, Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case 1:
                                        if (appModel.getPath() != null && FileUtils.isFileExists(file)) {
                                            FileShareUtil.shareFile(getActivity(), file);
                                        } else {
                                            Toast.makeText(getActivity(), getString(R.string.logger_file_error), Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                }
                            }
                        })
                        .show();
            }
        });
        // Marks the views as ready once every listener is attached. onDestroyView clears the flag
        // again.
        isPrepared = true;
        Log.d(TAG, "initDataAndViews completed");
    }

    @Override
    public void initData() {
        Log.d(TAG, "initData called");
        // 初始化或重启加载器
        if (getLoaderManager().getLoader(0) != null) {
            getLoaderManager().restartLoader(0, null, this);
        } else {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    protected void lazyLoad() {
        Log.d(TAG, "lazyLoad called");
        // Lazy loading simply delegates to initData, so every lazy trigger starts or restarts the
        // scan.
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 清理资源
        binding = null;
        isPrepared = false;
        mHasLoadedOnce = false;
    }

    @NonNull
    @Override
    public Loader<List<FileModel>> onCreateLoader(int id, @Nullable Bundle args) {
        // The loader is built with the path read in onCreateView, so the arguments must be read
        // before the first load.
        return new ExportFileListLoader(getActivity(), path);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<FileModel>> loader, List<FileModel> data) {
        // A null result is treated like an empty list, both here and in the size comparison below.
        Log.d(TAG, "onLoadFinished: data size=" + (data != null ? data.size() : 0));
        // 如果数据发生变化，才刷新
        int newSize = (data != null ? data.size() : 0);
        // The refresh is skipped when the new result has the same size and the same paths in the
        // same order. For example, [a, b] against [a, b] returns early, while [b, a] or [a, b, c]
        // refreshes the list.
        if (appModelList.size() == newSize) {
            boolean same = true;
            if (data != null) {
                for (int i = 0; i < appModelList.size(); i++) {
                    if (!appModelList.get(i).getPath().equals(data.get(i).getPath())) {
                        same = false;
                        break;
                    }
                }
            }
            if (same) {
                Log.d(TAG, "Data not changed, skip refresh");
                return;
            }
        }
        // The list is refilled in place so the adapter's reference stays valid, then
        // notifyDataSetChanged redraws the rows.
        appModelList.clear();
        if (data != null) {
            appModelList.addAll(data);
        }
        commonAdapter.notifyDataSetChanged();
        // The empty-state label is shown only when no files were loaded.
        if (appModelList.size() > 0) {
            binding.tvNoData.setVisibility(View.GONE);
        } else {
            binding.tvNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing is released here; appModelList keeps its last contents after the loader is reset.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<List<FileModel>> loader) {
    }
}
