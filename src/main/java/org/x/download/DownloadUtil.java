/*
 * Downloads one URL on a new thread into the app's files directory and posts start, progress, end
 * or failure to the listener on the main thread. getInstance keeps one instance per version string
 * and replaces it when the version changes. The download reads the file name and the listener, so
 * both setters should be called before prepare. pause sets a flag that the copy loop checks
 * between reads.
 */
package org.x.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.x.core.HUD;

/**
 * 下载一个文件到应用目录 (升级包用给定的文件名), 开始/进度/结束/失败在主线程上报
 */
public class DownloadUtil {
    private static DownloadUtil instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File folder;
    private final String version;
    private String fileName;
    private OnDownloadListener listener;
    private volatile boolean paused;

    private DownloadUtil(Context context, String version) {
        this.folder = context.getFilesDir();
        this.version = version;
    }

    // 同一版本共用一个下载
    public static synchronized DownloadUtil getInstance(Context context, String version) {
        // A different version discards the old instance together with its listener and file name.
        if (instance == null || !instance.version.equals(version)) {
            instance = new DownloadUtil(context, version);
        }
        return instance;
    }

    public void setIsUpdateAndFileName(boolean isUpdate, String fileName) {
        // Without the update flag the file name is cleared, and download takes the name from the
        // last URL segment, so .../files/app.apk is saved as app.apk.
        this.fileName = isUpdate ? fileName : null;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    public void prepare(final String url) {
        // Clearing paused lets a prepare after a pause start a new download, which rewrites the
        // file from the beginning.
        paused = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        }).start();
    }

    public void pause(String url) {
        paused = true;
    }

    private void download(final String url) {
        String name = fileName != null ? fileName : url.substring(url.lastIndexOf('/') + 1);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getContentLength returns -1 when the server sends no length, and that value is
            // passed on to downloadStart.
            final int fileSize = connection.getContentLength();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.downloadStart(url, fileSize);
                }
            });
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(new File(folder, name))) {
                byte[] buffer = new byte[8192];
                int downloaded = 0;
                // paused is checked before each read, so a pause takes effect after at most the
                // current 8 KB chunk. Each progress report carries the running total and the size
                // of the last chunk.
                for (int len; !paused && (len = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, len);
                    downloaded += len;
                    final int downloadedSize = downloaded, length = len;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.downloadProgress(url, downloadedSize, length);
                        }
                    });
                }
            }
            // A paused download reports neither an end nor a failure.
            if (!paused) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.downloadEnd(url);
                    }
                });
            }
        } catch (Exception e) {
            HUD.showError("下载失败");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.downloadFail(url);
                }
            });
        }
    }

    public interface OnDownloadListener {
        void downloadStart(String url, int fileSize);

        void downloadProgress(String url, int downloadedSize, int length);

        void downloadEnd(String url);

        void downloadFail(String url);
    }
}
