/*
 * Links one image to a WorkInfoModel record through ImageStorageUtil. Adding a bitmap saves it to
 * storage, puts the returned relative path on the record, and raises the image count. Loading and
 * deleting both use that stored path. Each add replaces the single stored path while the count
 * keeps growing, and removing an image resets the count to 0.
 */
package com.fenvolix.hvacr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.fenvolix.hvacr.model.WorkInfoModel;

public class WorkImageManager {
    private static final String TAG = "WorkImageManager";

    /**
     * 添加图片到工况记录
     */
    public static boolean addImageToWork(Context context, WorkInfoModel workInfo, Bitmap bitmap) {
        // A null record or bitmap returns false before anything is saved.
        if (workInfo == null || bitmap == null) {
            Log.e(TAG, "参数错误");
            return false;
        }

        // 1. 保存图片到本地并获取相对路径
        String imageRelativePath = ImageStorageUtil.saveImage(context, bitmap,
                ImageStorageUtil.generateImageFileName());

        // A null path means the save failed; the record is left unchanged.
        if (imageRelativePath == null) {
            Log.e(TAG, "图片保存失败");
            return false;
        }

        // 2. 更新工况记录的图片路径字段
        workInfo.setImagePath(imageRelativePath);
        // The count goes up on every successful add, even though the path field holds only the
        // newest image.
        workInfo.setImageCount(workInfo.getImageCount() + 1);

        Log.d(TAG, "图片添加成功: " + imageRelativePath);
        return true;
    }

    /**
     * 获取工况记录的图片
     */
    public static Bitmap getWorkImage(Context context, WorkInfoModel workInfo) {
        // With no stored path, returns null without reading storage.
        if (workInfo == null || workInfo.getImagePath() == null) {
            return null;
        }

        return ImageStorageUtil.loadImage(context, workInfo.getImagePath());
    }

    /**
     * 移除工况记录的图片
     */
    public static boolean removeWorkImage(Context context, WorkInfoModel workInfo) {
        if (workInfo == null || workInfo.getImagePath() == null) {
            return false;
        }

        // 1. 删除本地图片文件
        if (ImageStorageUtil.deleteImage(context, workInfo.getImagePath())) {
            // 2. 清空记录中的图片字段
            workInfo.setImagePath(null);
            workInfo.setImageCount(0);
            Log.d(TAG, "图片移除成功");
            return true;
        }

        Log.e(TAG, "图片删除失败");
        return false;
    }

    /**
     * 清理工况记录的所有图片
     */
    public static void cleanWorkImages(Context context, WorkInfoModel workInfo) {
        if (workInfo != null) {
            // The stored path is passed through as it is, including when it is null.
            ImageStorageUtil.cleanWorkImages(context, workInfo.getImagePath());
        }
    }

    /**
     * 检查工况记录是否有图片
     */
    public static boolean hasImage(WorkInfoModel workInfo) {
        // An empty path counts as no image here, while getWorkImage checks only for null.
        return workInfo != null &&
                workInfo.getImagePath() != null &&
                !workInfo.getImagePath().isEmpty();
    }
}
