/*
 * Installs the update APK when the system reports that a download has finished, but only if that
 * download is the one DownloadHelper saved under the downloadId preference. It looks up the ID
 * through DownloadManager, reads the file's local URI and passes its path to
 * DownloadHelper.installApk.
 */
package com.elralio.smarthome.support.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.prefs.AppPrefs;

/**
 * 下载完成的广播接收器
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Logger2.infoWithTag("DownloadCompleteReceiver", "onReceive:" + intent.getAction());

        if (TextUtils.equals(intent.getAction(), DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // A missing extra gives -1, and any other ID belongs to an unrelated download; both
            // are ignored.
            if (completeDownloadId == -1 || completeDownloadId != AppPrefs.getInstance().getLong("downloadId")) {
                return;
            }
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(completeDownloadId);
            Cursor cursor = downloadManager.query(query);

            if (cursor.moveToFirst()) {
                // COLUMN_LOCAL_URI holds a file URI, so getPath drops the scheme and leaves the
                // plain path that installApk expects.
                String pathUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (!TextUtils.isEmpty(pathUri)) {
                    DownloadHelper.installApk(context, Uri.parse(pathUri).getPath());
                }
            }

            cursor.close();
        }
    }
}
