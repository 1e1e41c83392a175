/*
 * Shows a progress dialog that the user cannot dismiss, downloads an update package through
 * DownloadUtil and reports the outcome to the caller. The four-argument constructor stores the URL
 * and builds the package file name from the version name. onCreate then binds the views, registers
 * a download listener and starts the download. The listener keeps one DownloadingInfo per URL and
 * moves the bar and percentage text as progress arrives. A once-per-second timer turns the bytes
 * counted since its last tick into a speed string. On success the dialog closes and the end
 * listener gets the URL and file name; on failure the hidden cancel button appears, and clicking
 * it pauses the download, closes the dialog and notifies the cancel listener.
 */
package org.x.mobile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.x.core.HUD;
import org.x.download.DownloadUtil;
import org.x.download.DownloadingInfo;

public class DownLoadApkDialog extends Dialog {

    private TextView mDownProgress;
    private ProgressBar mProgressBar;
    private TextView mCancel;//取消按钮
    private boolean isForce;//强制更新
    private Context mContext;
    private DownLoadListener mEndListener;
    private DownLoadCancelListener mCancelListener;
    private DownloadUtil downloadUtil;
    private String mDownUrl;//更新地址
    private String mNewVersionName;//新版本版本号
    private String mApkFileName;
    /**
     * Delegates to the theme constructor, which passes R.style.alert_dialog to the base Dialog. It
     * then records the context that initData later hands to DownloadUtil.getInstance.
     */
    public DownLoadApkDialog(Context context) {
        this(context, 0);
        mContext = context;
    }

    public DownLoadApkDialog(Context context, int theme) {
        super(context, R.style.alert_dialog);
    }

    protected DownLoadApkDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Only this constructor sets the URL, the version name and the derived file name, which
     * initData and the end callback both depend on.
     */
    public DownLoadApkDialog(Context context,String downUrl,String newVersionName,boolean isForce) {
        this(context);
        mDownUrl = downUrl;
        mNewVersionName = newVersionName;
        mApkFileName = getApkFileNam( mNewVersionName);
        this.isForce = isForce;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.down_progress_layout);
        mDownProgress = (TextView) findViewById(R.id.download_info);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mCancel = (TextView) findViewById(R.id.not_down);
        // The back key and outside taps cannot close the dialog, and the cancel button stays
        // hidden until downloadFail reveals it.
        setCancelable(false);
        mCancel.setVisibility(View.GONE);
        // initData must run after the views are bound, because the download callbacks write
        // straight into mDownProgress and mProgressBar.
        initData();
        initListener();
    }

    private void initData() {
        downloadUtil = DownloadUtil.getInstance(mContext,mNewVersionName);
        if(!TextUtils.isEmpty(mApkFileName))
        {
            downloadUtil.setIsUpdateAndFileName(true,mApkFileName);

            downloadUtil.setOnDownloadListener(new DownloadUtil.OnDownloadListener() {

                // State shared by all callbacks and by the timer thread: one DownloadingInfo per
                // URL, a single timer created on the first progress call, and a formatter that
                // keeps at most two decimals.
                Map<String,DownloadingInfo> downloadingInfos = new HashMap<>();
                Timer timer = null;
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                @Override
                public void downloadStart(String url, int fileSize) {
                    DownloadingInfo info =new DownloadingInfo();
                    info.setFileSize(fileSize);//设置文件大小
                    downloadingInfos.put(url,info);
                    mDownProgress.setText("正在下载：0%");
                    mProgressBar.setMax(fileSize);
                }

                @Override
                public synchronized void downloadProgress(final String url, int downloadedSize, int length) {
                    DownloadingInfo info = downloadingInfos.get(url);
                    if(info != null)
                    {
                        if (downloadedSize > mProgressBar.getProgress())
                        {
                            mDownProgress.setText("正在下载："+((int) (((float)downloadedSize / info.getFileSize()) * 100)) + "%");
                            mProgressBar.setProgress(downloadedSize);
                            info.setSecondSize(info.getSecondSize()+length);
                        }
                    }
                    // The timer starts lazily on the first progress callback, so no speed timer
                    // exists if the download ends before any progress is reported.
                    if(timer == null)
                    {
                        // 每秒根据累计字节数计算下载速度
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                for(Map.Entry<String,DownloadingInfo> entry : downloadingInfos.entrySet())
                                {
                                    DownloadingInfo downloadingInfo = entry.getValue();
                                    if(downloadingInfo !=null)
                                    {
                                        // Each tick converts the bytes counted since the last tick
                                        // into KB, so 153600 bytes becomes 150. It then resets the
                                        // counter for the next second.
                                        downloadingInfo.setKbps(decimalFormat.format((double) downloadingInfo.getSecondSize() / 1024));
                                        downloadingInfo.setSecondSize(0);
                                    }
                                }
                            }
                        },0,1000);
                    }

                }

                @Override
                public void downloadEnd(String url) {
                    // Cancels the speed timer before closing, so the timer thread stops once the
                    // download has ended.
                    if (timer != null) timer.cancel();
                    dismiss();
                    if (mEndListener != null)
                        mEndListener.downLoadEndListener(url,mApkFileName);

                }

                @Override
                public void downloadFail(String url) {
                    if (timer != null) timer.cancel();
                    mCancel.setVisibility(View.VISIBLE);
                }

            });
            // Starts work on mDownUrl only after the listener is in place.
            downloadUtil.prepare(mDownUrl);

        }else
        {
            HUD.showInfo("更新失败");
        }
    }

    private void initListener() {
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the download rather than removing it, then closes the dialog before
                // notifying the cancel listener.
                downloadUtil.pause(mDownUrl);
                dismiss();
                if (mCancelListener != null)
                    mCancelListener.downLoadCancelListener();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 拼接更新apk的文件名
     * @param newVersionName 新apk的VersionName
     */
    private String getApkFileNam(String newVersionName)
    {
        // For version 2.1 the name ends in _V2.1.apk. The same name is passed to
        // setIsUpdateAndFileName and to the end listener.
        return "tripapp_V"+newVersionName+".apk";
    }

    public interface DownLoadListener {
        void downLoadEndListener(String url,String apkFileName);
    }

    /**
     * Returns this so the two listener setters can be chained after construction.
     */
    public DownLoadApkDialog setDownLoadListener(DownLoadListener listener) {
        mEndListener = listener;
        return this;
    }

    public interface DownLoadCancelListener{
        void downLoadCancelListener();
    }
    public DownLoadApkDialog setCancelListener(DownLoadCancelListener cancel){
        mCancelListener=cancel;
        return this;
    }


}
