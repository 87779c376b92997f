package com.mitabex.epub.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One parsed EPUB file: its OCF container and its package documents, stored in the engine's
 * library database under its key (the id the app gives the book).
 */
public class EpubBook {

    private String key;
    private String baseUrl;
    private String fileName;
    private String filePath;
    private String encodedFilePath;
    private String unzipPath;
    private long dbId = -1;
    private int dbVersion;
    private Container container = new Container();
    private List<PackageDocument> packageDocuments = new ArrayList<PackageDocument>();

    public EpubBook(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** The key, used in the content server's URLs. */
    public String getId() {
        return key;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getEncodedFilePath() {
        return encodedFilePath;
    }

    public void setEncodedFilePath(String encodedFilePath) {
        this.encodedFilePath = encodedFilePath;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    /** The library schema version the book was stored under. */
    public int getDbVersion() {
        return dbVersion;
    }

    public void setDbVersion(int dbVersion) {
        this.dbVersion = dbVersion;
    }

    public Container getContainer() {
        return container;
    }

    public List<PackageDocument> getPackageDocuments() {
        return packageDocuments;
    }

    /** The first package document (the default rendition), or null. */
    public PackageDocument getPackageDocument() {
        return packageDocuments.isEmpty() ? null : packageDocuments.get(0);
    }
}
