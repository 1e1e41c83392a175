/*
 * Plain holder for one download's progress: total file size, bytes counted in the current second,
 * and a speed string that the caller sets; nothing here computes the speed.
 */
package org.x.download;

/**
 * 一个下载的文件大小, 这一秒内收到的字节数和算出的速度
 */
public class DownloadingInfo {
    private int fileSize;
    private int secondSize;
    private String kbps;

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getSecondSize() {
        return secondSize;
    }

    public void setSecondSize(int secondSize) {
        this.secondSize = secondSize;
    }

    public void setKbps(String kbps) {
        this.kbps = kbps;
    }
}
