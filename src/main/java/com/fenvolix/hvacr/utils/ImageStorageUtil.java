package com.fenvolix.hvacr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Work record images in the app's private files folder (work_images/). Paths given out are
 * relative to getFilesDir(); absolute paths are accepted too.
 */
public class ImageStorageUtil {
    private static final String TAG = "ImageStorageUtil";
    private static final String IMAGE_DIR = "work_images";

    private ImageStorageUtil() {

    }

    private static File getFile(Context context, String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(context.getFilesDir(), path);
    }

    /**
     * Saves the bitmap as JPEG and returns its relative path, or null on failure.
     */
    public static String saveImage(Context context, Bitmap bitmap, String fileName) {
        File dir = new File(context.getFilesDir(), IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "save image failed", e);
            return null;
        }
        return IMAGE_DIR + File.separator + fileName;
    }

    public static String generateImageFileName() {
        return "work_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Null when the file is missing or can't be decoded.
     */
    public static Bitmap loadImage(Context context, String relPath) {
        return BitmapFactory.decodeFile(getFile(context, relPath).getAbsolutePath());
    }

    /**
     * True only when an existing file was deleted.
     */
    public static boolean deleteImage(Context context, String relPath) {
        File file = getFile(context, relPath);
        return file.exists() && file.delete();
    }

    /**
     * Deletes every image of a record; imagePath may hold several paths joined by ";".
     */
    public static void cleanWorkImages(Context context, String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        for (String path : imagePath.split(";")) {
            if (!path.isEmpty()) {
                deleteImage(context, path);
            }
        }
    }
}
