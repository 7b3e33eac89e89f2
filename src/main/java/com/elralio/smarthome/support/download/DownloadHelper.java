/*
 * Runs in-app update downloads through the system DownloadManager and installs the resulting APK.
 * startDownload stores the enqueued ID under the downloadId preference, which holds only the
 * latest ID and is read by its own duplicate check and by DownloadCompleteReceiver. If the file is
 * already in the download directory, it installs at once instead of downloading again.
 */
package com.elralio.smarthome.support.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.StoragePaths;
import com.elralio.smarthome.util.ToastUtil;

import java.io.File;

public class DownloadHelper {

    public static void startDownload(Context context, String newVersion, String fileName) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // This stays 0 when no ID was saved or the system no longer knows it. No DownloadManager
        // status equals 0, so a new download may go ahead.
        int downloadStatus = 0;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(AppPrefs.getInstance().getLong("downloadId"));
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        }
        cursor.close();
        // 先判断任务是否已经在下载列表中，如果在就直接返回
        if (downloadStatus == DownloadManager.STATUS_RUNNING || downloadStatus == DownloadManager.STATUS_PENDING) {
            ToastUtil.showToastRes(com.xinqihome.smarthome.R.string.downloading);
            return;
        }
        // 如果没有下载任务，再判断目录下是否下载了这个文件，如果下载了就直接安装，没有就重新下载
        File file = new File(StoragePaths.getDownloadDir() + fileName);
        if (file.exists()) {
            installApk(context, file.getAbsolutePath());
            return;
        }

        // 上面两个都不是，新建下载任务
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(newVersion));
        // 下载状态的显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // 通知的标题
        request.setTitle(context.getResources().getString(R.string.app_name));
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // 设置是否在系统下载界面中显示
        request.setVisibleInDownloadsUi(false);

        StoragePaths.getDownloadDir();
        // The file goes into the app's external Downloads folder under fileName, the same name the
        // existence check looks for on the next call.
        request.setDestinationInExternalFilesDir(MainApplication.getInstance(), Environment.DIRECTORY_DOWNLOADS, fileName);

        // request指定下载的文件类型
        MimeTypeMap singleton = MimeTypeMap.getSingleton();
        // The MIME type comes from the URL's extension, and an extension the map does not
        // recognise gives null.
        String mimeString = singleton.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(newVersion));
        request.setMimeType(mimeString);

        // 创建下载任务,下载任务加入下载队列，否则不会进行下载
        long downloadId = downloadManager.enqueue(request);//downloadManager.enqueue(request)返回下载ID
        // Saving the ID lets later calls spot a download in progress and lets
        // DownloadCompleteReceiver match the completion broadcast. Each new download overwrites
        // the previous ID.
        AppPrefs.getInstance().putLong("downloadId", downloadId);
    }

    /**
     * Opens the system installer for the APK at filePath, and does nothing for a null or empty
     * path.
     */
    public static void installApk(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //版本在7.0以上是不能直接通过uri访问的
            // From Android 7.0 a raw file URI cannot be handed to another app, so the path goes
            // through the FileProvider named by the package name plus ".fileprovider"; that
            // provider must cover the download directory.
            Uri apkUri = FileProvider.getUriForFile(context, MainApplication.getInstance().getPackageName() + ".fileprovider", new File(filePath));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
