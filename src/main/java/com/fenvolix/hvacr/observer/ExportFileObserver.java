package com.fenvolix.hvacr.observer;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 报表文件观察者
 */
public class ExportFileObserver extends FileObserver {

    private static final String TAG = "ExportFileObserver";

    private int event_mask = FileObserver.CLOSE_WRITE | FileObserver.CREATE //
            | FileObserver.DELETE | FileObserver.DELETE_SELF;

    private ExportFileListLoader mLoader;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ExportFileObserver(String path) {
        super(path);
    }

    public ExportFileObserver(String path, int mask) {
        super(path, mask);
    }

    /**
     * This constructor watches all events on the path and is the only one that sets the loader
     * onEvent notifies.
     */
    public ExportFileObserver(String path, ExportFileListLoader loader) {
        super(path);
        mLoader = loader;
    }

    @Override
    public void onEvent(int event, String path) {
        // Masks off flag bits such as the directory flag so the switch matches the plain event
        // code.
        int action = event & FileObserver.ALL_EVENTS;
        Log.i(TAG, "onEvent event:" + action + " path:" + path);
        switch (action) {
            case FileObserver.MODIFY:
            case FileObserver.MOVED_TO:
            case FileObserver.MOVED_FROM:
            case FileObserver.CREATE:
            case FileObserver.DELETE:
            case FileObserver.DELETE_SELF:
            case FileObserver.MOVE_SELF:
                // Reloads at once if the loader is started, otherwise flags a change that
                // onStartLoading picks up. Events come on the observer's thread, and the loader
                // is only used on the main thread, so the call is posted there.
                mMainHandler.post(mLoader::onContentChanged);
                break;
            default:
                break;
        }
    }
}
