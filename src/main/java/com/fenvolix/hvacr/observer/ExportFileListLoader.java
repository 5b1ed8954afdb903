/*
 * Loads the PDF, XLS and XLSX files of one folder under the app's external files directory as
 * FileModel entries, newest first. It does this off the main thread for the androidx loader
 * framework. The constructor creates the folder and starts an ExportFileObserver on it, and that
 * observer reports changes back through onContentChanged. onContentChanged reloads a started
 * loader, or sets a change flag that onStartLoading consumes later. mApps caches the last result,
 * so a restart redelivers it without a new load. onReset drops the cache and stops the observer,
 * and onStartLoading creates the observer again if the loader restarts.
 */
package com.fenvolix.hvacr.observer;

import android.content.Context;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.priteren.core.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 报表文件列表加载器
 */
public class ExportFileListLoader extends AsyncTaskLoader<List<FileModel>> {

    private static final String TAG = "ExportFileListLoader";
    /**
     * Last list passed to deliverResult; it is null before the first load and again after onReset,
     * and a null value makes onStartLoading force a load.
     */
    private List<FileModel> mApps;
    private String mPath;

    // 报表文件观察者
    private ExportFileObserver mExportFileObserver;

    /**
     * mPath is the app's external files directory with path appended. It stays null when external
     * storage is unavailable. The folder is made first (a device's folder is otherwise only made
     * with its first report), so it can be watched; watching starts here, so changes are flagged
     * even before the first start.
     */
    public ExportFileListLoader(Context context, String path) {
        super(context);
        File externalFilesDir = getContext().getExternalFilesDir(null);
        if (externalFilesDir != null) {
            mPath = externalFilesDir.getPath() + path;
            Log.i(TAG, "generate file dir :" + mPath);
            new File(mPath).mkdirs();
            mExportFileObserver = new ExportFileObserver(mPath, this);
            mExportFileObserver.startWatching();
        }

    }

    @Nullable
    @Override
    public List<FileModel> loadInBackground() {
        // The null check below turns a null listing into an empty result, so the loader never
        // delivers null from here.
        List<File> files = FileUtils.listFilesInDirWithFilter(mPath, "PDF", "XLS", "XLSX");
        List<FileModel> retList = new ArrayList<>();
        if (files != null) {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    // The arguments are swapped so the larger timestamp sorts first: a file
                    // modified at 2000 ms comes before one modified at 1000 ms.
                    return Long.compare(rhs.lastModified(), lhs.lastModified());
                }
            });
            FileModel exportFileModel;
            for (File f : files) {
                exportFileModel = new FileModel(f.getName(), f.length(), f.getAbsolutePath(), f.lastModified());
                retList.add(exportFileModel);
            }
        }
        return retList;
    }

    @CallSuper
    @Override
    public void deliverResult(@Nullable List<FileModel> apps) {
        if (isReset()) {
            if (apps != null) {
                onReleaseResources(apps);
            }
        }
        // The old list is released only after the new one is stored and delivered, so the consumer
        // is never left holding a released list.
        List<FileModel> oldApps = mApps;
        mApps = apps;

        if (isStarted()) {
            super.deliverResult(apps);
        }

        if (oldApps != null) {
            onReleaseResources(oldApps);
        }
    }

    /**
     * This hook does nothing here, so every release call in this class has no effect unless a
     * subclass overrides it.
     */
    protected void onReleaseResources(List<FileModel> apps) {
        // 可以在此加入释放资源的操作
    }

    @Override
    protected void onStartLoading() {
        if (mApps != null) {
            deliverResult(mApps);
        }

        // The observer is null after onReset, and also after construction when external storage
        // was unavailable; rebuilding it here resumes watching on restart.
        if (mExportFileObserver == null && mPath != null) {
            mExportFileObserver = new ExportFileObserver(mPath, this);
            mExportFileObserver.startWatching();
        }

        // takeContentChanged also clears the flag the observer set while the loader was stopped,
        // so one change leads to one reload.
        if (takeContentChanged() || mApps == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // 尝试取消加载任务。
        cancelLoad();
    }

    @CallSuper
    @Override
    public void onCanceled(@Nullable List<FileModel> apps) {
        super.onCanceled(apps);
        onReleaseResources(apps);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Any running load is cancelled before the cache is cleared.
        onStopLoading();

        if (mApps != null) {
            onReleaseResources(mApps);
            mApps = null;
        }

        // Once the observer stops, no more onContentChanged posts reach the reset loader.
        if (mExportFileObserver != null) {
            mExportFileObserver.stopWatching();
            mExportFileObserver = null;
        }
    }

}
