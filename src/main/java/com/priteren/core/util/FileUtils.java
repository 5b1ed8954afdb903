package com.priteren.core.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description: 文件工具类
 */
public class FileUtils {

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * Deletes a file. True when it is gone afterwards, including when it never existed; false for
     * null, a directory, or a failed delete.
     */
    public static boolean deleteFile(File file) {
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

    /**
     * Lists the files under dirPath, subfolders included, whose name ends with one of the
     * suffixes. Case is ignored, so "PDF" matches "report.pdf". Returns null when dirPath is null
     * or not a directory.
     */
    public static List<File> listFilesInDirWithFilter(String dirPath, String... suffixes) {
        if (dirPath == null) {
            return null;
        }
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            return null;
        }
        List<File> list = new ArrayList<>();
        addFilesWithFilter(dir, suffixes, list);
        return list;
    }

    private static void addFilesWithFilter(File dir, String[] suffixes, List<File> list) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addFilesWithFilter(file, suffixes, list);
            } else if (endsWithSuffix(file.getName(), suffixes)) {
                list.add(file);
            }
        }
    }

    private static boolean endsWithSuffix(String name, String[] suffixes) {
        String lowerName = name.toLowerCase(Locale.ENGLISH);
        for (String suffix : suffixes) {
            if (lowerName.endsWith(suffix.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }
}
