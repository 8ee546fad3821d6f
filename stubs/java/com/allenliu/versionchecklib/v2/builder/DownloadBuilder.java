/*
 * Stand-in for the version checker's DownloadBuilder: shows the app's version dialog; its commit
 * button (or a direct download) downloads the APK from the UIData's URL into the app's cache,
 * with the app's progress dialog, and tells the listener. It installs nothing.
 */
package com.allenliu.versionchecklib.v2.builder;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.allenliu.versionchecklib.callback.APKDownloadListener;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.OnCancelListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;

public class DownloadBuilder {
    private final UIData uiData;
    private final Handler main = new Handler(Looper.getMainLooper());
    private CustomVersionDialogListener versionDialogListener;
    private CustomDownloadingDialogListener downloadingDialogListener;
    private APKDownloadListener apkDownloadListener;
    private OnCancelListener onCancelListener;
    private boolean directDownload;
    private boolean forceRedownload;
    private boolean showDownloadingDialog = true;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        versionDialogListener = listener;
        return this;
    }

    public DownloadBuilder setCustomDownloadingDialogListener(CustomDownloadingDialogListener listener) {
        downloadingDialogListener = listener;
        return this;
    }

    public DownloadBuilder setDirectDownload(boolean directDownload) {
        this.directDownload = directDownload;
        return this;
    }

    /** Without it, an APK already downloaded from the same URL is used as it is. */
    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    public DownloadBuilder setApkDownloadListener(APKDownloadListener listener) {
        apkDownloadListener = listener;
        return this;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean show) {
        showDownloadingDialog = show;
        return this;
    }

    /** A failed download only tells the listener; no failure dialog is shown either way. */
    public DownloadBuilder setShowDownloadFailDialog(boolean show) {
        return this;
    }

    public DownloadBuilder setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public void executeMission(final Context context) {
        // Without a custom version dialog, this stub starts the download at once. The library
        // would first show its own default version dialog.
        if (directDownload || versionDialogListener == null) {
            download(context);
            return;
        }
        final Dialog dialog = versionDialogListener.getCustomVersionDialog(context, uiData);
        dialog.findViewById(id(context, "versionchecklib_version_dialog_commit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                download(context);
            }
        });
        dialog.findViewById(id(context, "versionchecklib_version_dialog_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(d -> {
            if (onCancelListener != null) onCancelListener.onCancel();
        });
        dialog.show();
    }

    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private void download(Context context) {
        final Dialog progressDialog = showDownloadingDialog && downloadingDialogListener != null
                ? downloadingDialogListener.getCustomDownloadingDialog(context, 0, uiData) : null;
        if (progressDialog != null) {
            progressDialog.show();
            downloadingDialogListener.updateUI(progressDialog, 0, uiData);
        }
        final File file = new File(context.getCacheDir(),
                "update_" + Integer.toHexString(uiData.getDownloadUrl().hashCode()) + ".apk");
        new Thread(() -> {
            try {
                if (forceRedownload || !file.exists()) {
                    fetch(file, progressDialog);
                }
                main.post(() -> {
                    if (progressDialog != null) progressDialog.dismiss();
                    if (apkDownloadListener != null) apkDownloadListener.onDownloadSuccess(file);
                });
            } catch (Exception e) {
                file.delete();
                main.post(() -> {
                    if (progressDialog != null) progressDialog.dismiss();
                    if (apkDownloadListener != null) apkDownloadListener.onDownloadFail();
                });
            }
        }).start();
    }

    private void fetch(File file, final Dialog progressDialog) throws Exception {
        URLConnection connection = new URL(uiData.getDownloadUrl()).openConnection();
        long total = connection.getContentLengthLong();
        File part = new File(file.getPath() + ".part");
        try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int last = -1;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != last) {
                    last = progress;
                    main.post(() -> {
                        if (progressDialog != null) downloadingDialogListener.updateUI(progressDialog, progress, uiData);
                        if (apkDownloadListener != null) apkDownloadListener.onDownloading(progress);
                    });
                }
            }
        }
        if (!part.renameTo(file)) {
            throw new Exception("cannot keep " + file);
        }
    }
}
