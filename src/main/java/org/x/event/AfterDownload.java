/*
 * Callback for the end of a download, reporting success and the file name.
 */
package org.x.event;

/**
 * 下载完成的事件通知
 */
public interface AfterDownload {
    void onDownloaded(boolean ok, String fileName);
}
