/*
 * Installs an app update in the background: onStartCommand takes the URL from the starting intent,
 * xUtils downloads it to update.apk under the storage root, and on success install opens the
 * system installer. Each start ends with stopSelf for its own id, whether the download succeeds or
 * fails.
 */
package cn.elnebex.lebronjiang.mivavex.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Downloads the new version from the extra "downloadUrl" and hands it to the package installer.
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String url = intent == null ? null : intent.getStringExtra("downloadUrl");
        // A null intent or a missing or empty URL ends this start at once without any download.
        if (url == null || url.length() == 0) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String target = MainApplication.SD_ROOT_DIR + "update.apk";
        // The two false arguments turn off resuming and renaming, so every download starts from
        // the beginning and keeps the name update.apk.
        new HttpUtils().download(url, target, false, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                install(responseInfo.result);
                // stopSelf(startId) stops the service only when this is its latest start, so a
                // newer request still in progress keeps it alive.
                stopSelf(startId);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(UpdateService.this, "下载失败", Toast.LENGTH_SHORT).show();
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // file:// URIs may not leave the app from Android 7 on; the provider grants read access.
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required because a Service is not an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
