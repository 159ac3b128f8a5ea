/*
 * Launch screen that works through storage permission, database setup, location permission and a
 * Bluetooth check before opening MainActivity. An 800 ms animation starts the chain, and its end
 * asks for write-storage access through AppStartPermissionsDispatcher. Once that is granted,
 * needsPermissionByWrite creates the database and asks for coarse location. needsPermission then
 * creates the mesh Bluetooth object and either finishes when Bluetooth is unsupported or opens the
 * main screen when it is on. Otherwise it registers AppStartBroadcast and asks the user to enable
 * Bluetooth, moving on at STATE_ON. A refused permission shows a toast and finishes, and finish
 * releases the receiver.
 */
package com.lannedex.mesh.ble;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.animation.LinearInterpolator;

import butterknife.ButterKnife;

import com.lannedex.ble.lib.mesh.MeshMultScan;
import com.lannedex.mesh.ble.bean.MeshShare;
import com.lannedex.mesh.ble.ui.MainActivity;
import com.lannedex.mesh.ble.ui.StatusBarUtil;
import com.lannedex.mesh.ble.ui.base.XActivity;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class AppStart extends XActivity {
    /**
     * Non-null only while a receiver is registered; finish uses this to unregister it exactly
     * once.
     */
    private AppStartBroadcast mReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_start);
        ButterKnife.bind(this);

        //沉浸式状态栏
        StatusBarUtil.setTranslucent(this, 0);

        Animator loadingAnimator = null;
        // Going from 0 to 1 with no repeat serves only as an 800 ms delay, since no update
        // listener reads the values.
        loadingAnimator = ValueAnimator.ofInt(0, 1);
        ((ValueAnimator) loadingAnimator).setRepeatCount(0);
        loadingAnimator.setDuration(800);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Storage is asked for first; location is requested only after storage is granted
                // and the database created.
                AppStartPermissionsDispatcher.needsPermissionByWriteWithCheck(AppStart.this);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        loadingAnimator.start();
    }

    /**
     * Searches only when the scanner reports support and enabled Bluetooth and the database holds
     * a mesh share; otherwise it does nothing.
     */
    private void startLoad() {
        if (MeshMultScan.getInstance().isSupport(this) && MeshMultScan.getInstance().isEnabled()) {
            MeshShare meshShare = appDb.getNewMeshShare();
            if (meshShare != null) {
                appMesh.startSearch(meshShare);
            }
        }
    }

    private void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Through the override below, finish also unregisters any Bluetooth receiver.
        finish();
    }

    @Override
    public void finish() {
        // Nulling after unregistering stops a second finish call from unregistering again, which
        // would throw IllegalArgumentException.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.finish();
    }

    /**
     * Runs only once location is granted. It also checks app-ops for COARSE_LOCATION, since the
     * runtime grant can be overridden. Modes such as MODE_DEFAULT count as allowed, while
     * MODE_FOREGROUND counts as denied.
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION})
    void needsPermission() {
        boolean permissionForCoarseLocation = false;
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow returns a mode instead of throwing; outside an incoming binder call,
            // getCallingUid is this app's own uid.
            int result = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_COARSE_LOCATION, Binder.getCallingUid(), getPackageName());
            permissionForCoarseLocation = result == AppOpsManager.MODE_ALLOWED ||
                    (result != AppOpsManager.MODE_IGNORED &&
                    result != AppOpsManager.MODE_ERRORED &&
                    result != AppOpsManager.MODE_FOREGROUND);

        } else {
            // Below API 19 the runtime grant alone counts.
            permissionForCoarseLocation = true;
        }
        if (!permissionForCoarseLocation) {
            showShortToast(R.string.no_permission);
            finish();
            return;
        }

        // appMesh comes from the base class; it is set here and read again by startLoad.
        appMesh = mAppContext.createMeshBle();
        if (!appMesh.isSupport()) {
            //手机硬件不支持蓝牙
            mReceiver = null;
            // No Bluetooth hardware, so the screen closes without opening the main screen.
            finish();
        } else if (appMesh.isEnabled()) {
            //蓝牙打开了
            mReceiver = null;
            //进入主页
            gotoMain();
        } else {
            // Registered before the enable request so the STATE_ON broadcast cannot be missed;
            // until it arrives the screen just waits.
            mReceiver = new AppStartBroadcast();
            //注册蓝牙状态广播
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mReceiver, intentFilter);
            //请求打开蓝牙
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The result of the enable request is not read; only the broadcast moves the screen
            // on.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The dispatcher matches the request code to its permission and calls the grant, denied or
        // never-ask handler; without this forward none of them would run after the system dialog.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //转发到AppStartPermissionsDispatcher 类的对应权限的回调
        AppStartPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission({
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    void needsPermissionByWrite() {
        //有权限执行操作
        boolean permissionForCoarseLocation = false;
        // Unlike the location check, this app-ops test applies only from API 23, and older
        // versions count the install-time grant.
        if (Build.VERSION.SDK_INT >= 23) {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int result = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE, Binder.getCallingUid(), getPackageName());
            permissionForCoarseLocation = result == AppOpsManager.MODE_ALLOWED ||
                    (result != AppOpsManager.MODE_IGNORED &&
                    result != AppOpsManager.MODE_ERRORED &&
                    result != AppOpsManager.MODE_FOREGROUND);
        } else {
            permissionForCoarseLocation = true;
        }
        if (!permissionForCoarseLocation) {
            showShortToast(R.string.no_permission);
            finish();
            return;
        }
        // Created before the location step starts, so everything after this point runs with the
        // database in place.
        mAppContext.createDb();
        AppStartPermissionsDispatcher.needsPermissionWithCheck(this);
    }

    //提示用户为什么需要授予这个权限
    @OnShowRationale({Manifest.permission.ACCESS_COARSE_LOCATION})
    void onShowRationalocation(PermissionRequest request) {
        // Both rationale handlers ask again at once without showing any explanation.
        request.proceed();
    }

    //用户拒绝后的提示
    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION})
    void onPermissionDeniedLocation() {
        // Refusing either permission ends the launch screen.
        showShortToast(R.string.no_permission);
        finish();
    }

    //用户拒绝后的提示
    @OnPermissionDenied({android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onPermissionDeniedWrite() {
        showShortToast(R.string.no_permission);
        finish();
    }

    //勾选后不在提示弹窗
    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION})
    void onNeverAskAgainLocation() {
        // The system will not show this dialog again, so a separate message is shown and the
        // screen closes.
        showShortToast(R.string.no_permission_always);
        finish();
    }

    //勾选后不在提示弹窗
    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onNeverAskAgainWrite() {
        showShortToast(R.string.no_permission_always);
        finish();
    }

    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onShowRationaleByWrite(PermissionRequest request) {
        request.proceed();
    }

    /**
     * 蓝牙打开的广播
     */
    private class AppStartBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    //如果是蓝牙开关状态发生变化
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_ON:
                            //蓝牙被打开了
                            mAppContext.destoryMeshBle();
                            // isSupport sets the adapter that isEnabled and the search read
                            mAppContext.createMeshBle().isSupport();
                            //进入主页
                            gotoMain();
                            // gotoMain calls finish, which unregisters this receiver from inside
                            // its own onReceive.
                            break;
                    }
                    break;
            }
        }
    }
}
