/*
 * Prompts the user to upgrade, downloads the new APK through the system DownloadManager into the
 * external cache as update.apk, then launches the installer. Each public update overload stores
 * its arguments, registers the download receiver on the application context and shows the dialog.
 * Confirming the dialog queues the download. BCDownloadReceiver matches the completion broadcast
 * against the stored id and calls installApk, which starts the installer only after the file's
 * package name and signatures match the installed app. All state lives in the singleton and the
 * static context.
 */
package com.meldanor.wi_phone.utils;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.meldanor.wi_phone.common.ActivityCollector;

import java.io.File;
import java.util.Arrays;

public class AppUpdateManager {
    private static final String TAG = AppUpdateManager.class.getSimpleName();

    private static AppUpdateManager sManager;
    /**
     * Replaced on each getInstance call; the dialog, download and install all use whichever
     * context was stored last.
     */
    private static Context mContext;

    /**
     * Id returned by enqueue; the receiver ignores completion broadcasts for any other id, and
     * installApk fetches this id's file.
     */
    private long downloadID;
    /**
     * Set only in downloadApk, so installApk and the receiver's completion check rely on a
     * download having been queued first.
     */
    private DownloadManager mDownloadManager;
    private BCDownloadReceiver receiver;

    /**
     * When true, both dialog buttons end the process; the one-argument update keeps whatever value
     * an earlier call left.
     */
    private boolean mCoerce = false;
    private String updateMsg = "检测到WiPhone有新的版本，是否需要升级？";
    private String apkUrl = "";
    /**
     * Becomes true only after a matching finished download and is never reset; until then,
     * notification clicks are ignored.
     */
    private boolean isDownloadSuccess = false;

    private AppUpdateManager() {
    }

    /**
     * Each call replaces the shared context with the caller's, so the dialog and download use the
     * most recent context. The instance itself is created only once.
     */
    public static AppUpdateManager getInstance(Context context) {
        mContext = context;
        if (sManager == null) {
            sManager = new AppUpdateManager();
        }

        return sManager;
    }

    /**
     * 更新
     *
     * @param apkUrl    下载地址
     * @param updateMsg 更新消息
     * @param coerce    是否强制更新
     */
    public void update(String apkUrl, String updateMsg, boolean coerce) {
        // The receiver is registered before the dialog so the completion broadcast is caught. Each
        // call replaces the receiver an earlier call registered, so only one is registered.
        this.apkUrl = apkUrl;
        this.updateMsg = updateMsg;
        mCoerce = coerce;
        registerReceiver();
        update();
    }

    /**
     * Keeps the message from an earlier three-argument call, or the default prompt if there was
     * none.
     */
    public void update(String apkUrl, boolean coerce) {
        this.apkUrl = apkUrl;
        mCoerce = coerce;
        registerReceiver();
        update();
    }

    /**
     * Keeps both the message and the forced flag from earlier calls; on first use these are the
     * default prompt and false.
     */
    public void update(String apkUrl) {
        this.apkUrl = apkUrl;
        registerReceiver();
        update();
    }

    private void registerReceiver() {
        // The earlier receiver goes first. Both are on the application context, so a call from
        // another activity can unregister it.
        unregisterReceiver();
        receiver = new BCDownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        mContext.getApplicationContext().registerReceiver(receiver, filter);
    }

    /**
     * Skips when nothing is registered, since unregistering an unknown receiver throws
     * IllegalArgumentException; clearing the field makes repeat calls do nothing.
     */
    private void unregisterReceiver() {
        if(mContext != null && receiver != null) {
            mContext.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void update() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("升级");
        builder.setMessage(updateMsg);
        //更新
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Forced path: the request is queued with the system download service, then every
                // tracked activity is finished and the process ends, so the lines below never run.
                if (mCoerce) {
                    //如果强制更新，开始下载后退出
                    downloadApk();
                    ActivityCollector.finishAll();
                    System.exit(0);
                }
                // Non-forced path: the dialog closes and the download is queued while the app
                // keeps running, so the receiver can start the install.
                dialog.dismiss();
                //开启下载
                downloadApk();
            }
        });
        //稍后更新
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining a forced update ends the process at once, with nothing downloaded.
                if (mCoerce) {
                    ActivityCollector.finishAll();
                    System.exit(0);
                } else {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog noticeDialog = builder.create();
        noticeDialog.show();

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void downloadApk() {

        // Kept in a field because installApk and the receiver query it later for the downloaded
        // file.
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));

        // The notification stays during and after the download; clicking it sends the broadcast
        // that retries the install after success.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");

        //下载到外部缓存目录
        File file = new File(mContext.getExternalCacheDir(), "update.apk");
        // Fixed path in the external cache, the same file installApk reads back for the package
        // and signature check.
        Uri uri = Uri.fromFile(file);
        request.setDestinationUri(uri);

        //获取应用名称
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo info = null;
        try {
            // Titles the notification with the app label; if the lookup fails, the request is
            // still queued with the default title.
            info = pm.getApplicationInfo(mContext.getPackageName(), 0);
            request.setTitle(pm.getApplicationLabel(info) + "更新···");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        //将下载请求加入下载队列
        downloadID = mDownloadManager.enqueue(request);
    }

    private void installApk() {

        // The installer opens the download service's Uri, while the signature check reads the file
        // path set in downloadApk; both refer to the same download.
        Uri uri = mDownloadManager.getUriForDownloadedFile(downloadID);
        File apk = new File(mContext.getExternalCacheDir(), "update.apk");

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed when mContext is not an activity, since starting an activity from any other
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (!isSignedAsInstalledApp(apk)) {
                Logger.r(TAG, "update app error: package or signature does not match the installed app");
                return;
            }
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Logger.r(TAG, "update app error: " + ex.getMessage());
        } finally {
            // Runs after the early return, a successful start or a missing installer, so
            // notification clicks are no longer caught until update is called again.
            unregisterReceiver();
        }
    }

    private boolean isSignedAsInstalledApp(File apk) {
        PackageManager pm = mContext.getPackageManager();
        // Parses the downloaded archive with its signatures; null means the file could not be read
        // as a package.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same number of signatures in the same order, each equal to
            // its counterpart.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public class BCDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // The broadcast also comes when a download fails; only this download, finished
                // with its file, counts as done.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadID
                        || mDownloadManager.getUriForDownloadedFile(downloadID) == null) {
                    return;
                }
                // Recorded so a later click on the completed-download notification can start the
                // install again.
                isDownloadSuccess = true;
                Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
                installApk();
            } else if (isDownloadSuccess && action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                installApk();
            }
        }
    }
}
