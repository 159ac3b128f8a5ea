/*
 * Runs a two-step update flow on one screen. initView shows the installed version and asks the
 * server for the latest, and the callback either reports up to date or stores the download url and
 * reveals the button. The first tap downloads the file with progress; on success the downloaded
 * flag flips, so the next tap launches the package installer through a FileProvider uri instead.
 * Network callbacks may arrive off the main thread, so status changes go through show, which posts
 * them to the UI thread.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannedex.mesh.ble.AppConfig;
import com.lannedex.mesh.ble.AppHttpClient;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.FileDownloadCallback;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.utils.DeviceUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * Checks for and installs a newer app. The version JSON (AppHttpClient.checkVer) is
 * {"versionCode":2,"versionName":"1.1","url":"http://.../file.apk"}: a versionCode above the
 * app's offers the file, downloaded to AppConfig.INSTALL_APK_PATH, then its install.
 */
public class UpdateFragment extends SingleBackFragmentEx {

    @Bind(R.id.fragment_update_tv_status)
    TextView tvStatus;
    @Bind(R.id.fragment_update_progress)
    ProgressBar progressBar;
    @Bind(R.id.fragment_update_btn)
    Button btnAction;

    private String apkUrl;
    private boolean downloaded;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tvStatus.setText(getString(R.string.lable_version, DeviceUtils.getVersionName(getContext()),
                DeviceUtils.getVersionCode(getContext())));
        AppHttpClient.getInstance(getContext()).checkVer(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure and malformed JSON both end in the same message, with the
                // button hidden.
                show(mAppContext.getString(R.string.update_check_failed), 0);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject version = new JSONObject(response.body().string());
                    // Equal codes count as up to date: a server code of 2 against an installed 2
                    // hides the button, while 3 offers the download.
                    if (version.getInt("versionCode") <= DeviceUtils.getVersionCode(mAppContext)) {
                        show(mAppContext.getString(R.string.update_latest), 0);
                        return;
                    }
                    // apkUrl is set only here, before the button becomes visible, so onClickAction
                    // has a url when it first runs.
                    apkUrl = version.getString("url");
                    show(mAppContext.getString(R.string.update_found, version.getString("versionName")), R.string.update_download);
                } catch (JSONException e) {
                    show(mAppContext.getString(R.string.update_check_failed), 0);
                }
            }
        });
    }

    /**
     * On the main thread: the status and the button's text (0 hides the button).
     */
    private void show(final String status, final int button) {
        mBaseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvStatus.setText(status);
                // Text is set only for a non-zero id, so resource 0 is never looked up.
                btnAction.setVisibility(button == 0 ? View.GONE : View.VISIBLE);
                if (button != 0) btnAction.setText(button);
            }
        });
    }

    @OnClick(R.id.fragment_update_btn)
    void onClickAction() {
        // Once downloaded is true, taps only start the installer and the download is not repeated.
        if (downloaded) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority is the package name plus ".fileprovider", which must match the
            // provider declared for the app or getUriForFile throws.
            intent.setDataAndType(FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider",
                    new File(AppConfig.INSTALL_APK_PATH)), "application/vnd.android.package-archive");
            // Grants the installer read access to the content uri, which it could not open
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            return;
        }
        // Hiding the button first keeps a second download from starting while one runs; show
        // brings the button back on failure or completion.
        btnAction.setVisibility(View.GONE);
        AppHttpClient.getInstance(getContext()).down(apkUrl, AppConfig.ILUX_APK, AppConfig.FILE_SAVEPATH, new FileDownloadCallback() {
            @Override
            public void onStart() {
                // onStart and onProgress touch views directly, unlike onFailure and onDone, which
                // go through show.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int percent, long len) {
                progressBar.setProgress(percent);
            }

            @Override
            public void onFailure() {
                show(mAppContext.getString(R.string.update_download_failed), R.string.update_download);
            }

            @Override
            public void onDone() {
                downloaded = true;
                show(mAppContext.getString(R.string.update_downloaded), R.string.update_install);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_update;
    }
}
