package com.fenvolix.hvacr.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.priteren.core.util.ToastUtil;
import com.fenvolix.hvacr.R;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * Starts activities and opens exported files.
 */
public class IntentUtil {

    private IntentUtil() {

    }

    /**
     * Starts cls and finishes the calling activity. context must be an Activity to be finished.
     */
    public static void startActivityAndFinish(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Each map entry becomes an extra of the same type, so an Integer is read back with
     * getIntExtra and a String with getStringExtra.
     */
    public static void startActivity(Context context, Class<?> cls, Map<String, Object> extras) {
        Intent intent = new Intent(context, cls);
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                intent.putExtra(entry.getKey(), (Integer) value);
            } else if (value instanceof String) {
                intent.putExtra(entry.getKey(), (String) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(entry.getKey(), (Serializable) value);
            }
        }
        context.startActivity(intent);
    }

    /**
     * With forResult the result comes back to the calling activity's onActivityResult under
     * requestCode.
     */
    public static void startActivity(Context context, Class<?> cls, boolean forResult, int requestCode) {
        Intent intent = new Intent(context, cls);
        if (forResult && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Opens the file in an app that views its type, through the app's FileProvider.
     */
    public static void toFileActivity(Context context, String path) {
        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.fileprovider_uri), file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, FileShareUtil.getMimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShortToast(context, R.string.toast_no_pdf_app);
        }
    }
}
