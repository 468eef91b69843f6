/*
 * Serializable holder of an image's file path and file type, so it can be put into an Intent or
 * Bundle. It has plain getters and setters with no checks.
 */
package com.bravivio.androidhxbase.entitiy;

import java.io.Serializable;

/**
 * 商品图片
 */
public class FileImageInfo implements Serializable {
    private String filePath;
    private String fileType;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
