package com.fenvolix.hvacr.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.fenvolix.hvacr.R;

import java.io.File;
import java.util.Locale;

/**
 * Shares exported files through the app's FileProvider.
 */
public class FileShareUtil {

    private FileShareUtil() {

    }

    /**
     * Sends the file to an app the user picks from the system chooser.
     */
    public static void shareFile(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.fileprovider_uri), file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.logger_share_file)));
    }

    /**
     * MIME type from the file extension, or the wildcard type when the extension is unknown.
     */
    static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = null;
        if (dot >= 0) {
            String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType != null ? mimeType : "*/*";
    }
}
