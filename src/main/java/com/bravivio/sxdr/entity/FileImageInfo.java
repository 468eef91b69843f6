/*
 * Describes one uploaded file as a relative path plus its suffix.
 * GoodCommmentInfo.getCommentImages builds lists of these from JSON text.
 */
package com.bravivio.sxdr.entity;

import java.io.Serializable;

/**
 * 上传的文件或图片
 */
public class FileImageInfo implements Serializable {
    private String filePath; //相对路径
    /**
     * Includes the leading dot, so compare against values like ".mp4", not "mp4".
     */
    private String fileType; //后缀, 如 .mp4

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
