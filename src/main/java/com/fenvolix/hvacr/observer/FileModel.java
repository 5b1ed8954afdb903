/*
 * Immutable description of one file, with name, size, path and last-modified time all fixed at
 * construction. size has no getter, so only the other three can be read.
 */
package com.fenvolix.hvacr.observer;

/**
 * One exported report file as listed by ExportFileListLoader.
 */
public class FileModel {
    private String name;
    private long size;
    private String path;
    private long lastModified;

    public FileModel(String name, long size, String path, long lastModified) {
        this.name = name;
        this.size = size;
        this.path = path;
        this.lastModified = lastModified;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getLastModified() {
        return lastModified;
    }
}
