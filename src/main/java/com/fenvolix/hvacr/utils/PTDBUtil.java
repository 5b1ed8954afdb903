/*
 * Finds the file through Context.getDatabasePath on the application instance, so callers need no
 * Context of their own. A caller can use isDbExist with importData(false) to install the database
 * once, or importData(true) to replace it. A failed read or write removes the partly written file
 * when it can, so a later check does not see a half-copied database.
 */
package com.fenvolix.hvacr.utils;

import android.content.Context;
import android.util.Log;

import com.fenvolix.hvacr.MyApplication;
import com.fenvolix.hvacr.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the bundled PT database (res/raw/pt) into the app's databases folder, where
 * RefsBaseDaoImpl opens it.
 */
public class PTDBUtil {
    private static final String TAG = "PTDBUtil";
    public static final String DB_NAME = "pt.db";

    private PTDBUtil() {

    }

    private static File getDbFile() {
        Context context = MyApplication.getInstance();
        return context.getDatabasePath(DB_NAME);
    }

    public static boolean isDbExist() {
        return getDbFile().exists();
    }

    /**
     * Copies R.raw.pt to the database path. An existing file is kept unless overwrite is true.
     */
    public static void importData(boolean overwrite) {
        File dbFile = getDbFile();
        if (dbFile.exists() && !overwrite) {
            return;
        }
        File dir = dbFile.getParentFile();
        // FileOutputStream does not create missing folders; without this the open would fail with
        // an IOException on a first install.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Context context = MyApplication.getInstance();
        try (InputStream in = context.getResources().openRawResource(R.raw.pt);
             OutputStream out = new FileOutputStream(dbFile)) {
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 at the end of the resource, which ends the loop; only the bytes
            // actually read are written.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "import PT database failed", e);
            if (dbFile.exists() && !dbFile.delete()) {
                Log.e(TAG, "could not remove incomplete PT database");
            }
        }
    }
}
