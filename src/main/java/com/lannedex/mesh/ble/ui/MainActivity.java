/*
 * Hosts five tab fragments that are all added to one container once and then shown or hidden, so
 * each keeps its state while another is visible. Permission checks go through the generated
 * MainActivityPermissionsDispatcher; once the permissions are granted, needsPermission starts a
 * scan for the newest stored mesh. onRestart compares that newest mesh with the one appMesh is
 * using and, when they differ, stops the scan, clears the cache and posts a CLEAR event before
 * scanning the new mesh. The overflow menu maps item ids to SingleBackPage entries opened in
 * SingleBackActivity, and the BLE mesh is torn down only when the activity really finishes.
 */
package com.lannedex.mesh.ble.ui;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshShare;
import com.lannedex.mesh.ble.bean.event.EventAbs;
import com.lannedex.mesh.ble.bean.event.EventCommon;
import com.lannedex.mesh.ble.ui.base.XFragmentActivity;
import com.lannedex.mesh.ble.ui.fragment.GroupsFragment;
import com.lannedex.mesh.ble.ui.fragment.LightsFragment;
import com.lannedex.mesh.ble.ui.fragment.PeripheralsFragment;
import com.lannedex.mesh.ble.ui.fragment.ScenesFragment;
import com.lannedex.mesh.ble.ui.fragment.rhythm.MusicRhythmFragment;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The main screen: tabs for lights, groups, scenes, peripherals and music rhythm, and a "more"
 * menu with the pages opened from nowhere else. Once it may scan and store, it connects to the
 * newest stored mesh; coming back to it, it follows a change of the newest mesh (a region chosen
 * or joined), clearing the screens for the new one.
 */
@RuntimePermissions
public class MainActivity extends XFragmentActivity {

    /**
     * The order fixes each tab's index: index i is both the button here and tabs[i] created in
     * init, and its tag is "main_tab_" + i.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_light, R.id.main_tab_group, R.id.main_tab_scene,
            R.id.main_tab_peripheral, R.id.main_tab_music};

    private final Fragment[] tabs = new Fragment[TAB_IDS.length];

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean hasBackButton() {
        return false;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.app_name;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        FragmentManager manager = getSupportFragmentManager();
        for (int i = 0; i < tabs.length; i++) {
            // After recreation the FragmentManager has already put back the old fragments, so they
            // are found by tag instead of being added a second time; on a fresh start all stay
            // null.
            tabs[i] = savedInstanceState == null ? null : manager.findFragmentByTag(tabTag(i));
        }
        // Only the first slot is checked, which relies on all five fragments having been added,
        // and so restored, together.
        if (tabs[0] == null) {
            tabs[0] = new LightsFragment();
            tabs[1] = new GroupsFragment();
            tabs[2] = new ScenesFragment();
            tabs[3] = new PeripheralsFragment();
            tabs[4] = new MusicRhythmFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            for (int i = 0; i < tabs.length; i++) {
                transaction.add(R.id.main_container, tabs[i], tabTag(i));
            }
            // commitNow attaches the fragments at once, so showTab's transaction right after can
            // show and hide them.
            transaction.commitNow();
        }
        for (int i = 0; i < TAB_IDS.length; i++) {
            // A final copy of the index for the anonymous listener.
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        // Always opens on the first tab, even after recreation.
        showTab(0);
        // The generated dispatcher calls needsPermission at once if both permissions are held,
        // otherwise it asks the user and reports the result through onRequestPermissionsResult.
        MainActivityPermissionsDispatcher.needsPermissionWithCheck(this);
    }

    private static String tabTag(int index) {
        return "main_tab_" + index;
    }

    /**
     * Selects exactly one tab button and shows its fragment while hiding the other four; none is
     * removed.
     */
    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
            if (i == index) {
                transaction.show(tabs[i]);
            } else {
                transaction.hide(tabs[i]);
            }
        }
        transaction.commitNow();
    }

    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needsPermission() {
        // With no stored mesh, nothing is scanned until onRestart finds one.
        MeshShare meshShare = appDb.getNewMeshShare();
        if (meshShare != null) {
            appMesh.startSearch(meshShare);
        }
    }

    @OnShowRationale({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onShowRationale(PermissionRequest request) {
        // The request goes ahead at once, with no explanation shown first.
        request.proceed();
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onPermissionDenied() {
        showShortToast(R.string.no_permission);
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onNeverAskAgain() {
        showShortToast(R.string.no_permission_always);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, the dispatcher would never call needsPermission,
        // onPermissionDenied or onNeverAskAgain after the system dialog.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Back from another page: when the newest stored mesh is no longer the one in use, leave it,
     * clear the screens and connect to the newest (if any is left).
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        MeshShare newest = appDb.getNewMeshShare();
        MeshShare current = appMesh.getMeshShare();
        // Compares mesh names, counting null as a value. Example: newest "A" and current "A"
        // returns here; newest "B" with current "A" switches to B; no newest with current "A" only
        // stops and clears.
        if (TextUtils.equals(newest == null ? null : newest.getUserName(), current == null ? null : current.getUserName())) {
            return;
        }
        // Stop the old scan before clearing the cache and telling the screens, so no result from
        // the old mesh arrives after the CLEAR event.
        appMesh.stopSearch();
        appMesh.clearCache();
        EventBus.getDefault().post(new EventCommon(EventAbs.EVENT.CLEAR));
        if (newest != null) {
            appMesh.startSearch(newest);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_more) {
            View anchor = findViewById(R.id.menu_more);
            // The menu item has no view when it sits in the overflow, so the popup is anchored to
            // the toolbar instead.
            PopupMenu popupMenu = new PopupMenu(this, anchor != null ? anchor : toolbar);
            popupMenu.inflate(R.menu.more);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    SingleBackActivity.showSimpleBack(MainActivity.this, morePage(menuItem.getItemId()));
                    return true;
                }
            });
            popupMenu.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static SingleBackPage morePage(int itemId) {
        switch (itemId) {
            case R.id.menu_more_region:
                return SingleBackPage.REGION_LIST;
            case R.id.menu_more_share:
                return SingleBackPage.SHARE;
            case R.id.menu_more_qr_scan:
                return SingleBackPage.QR_SCAN;
            case R.id.menu_more_alarm:
                return SingleBackPage.ALARM_LIST;
            case R.id.menu_more_tune:
                return SingleBackPage.TUNE_LIST;
            case R.id.menu_more_illustrate:
                return SingleBackPage.ILLUSTRATE;
            case R.id.menu_more_update:
                return SingleBackPage.UPDATE;
            case R.id.menu_more_settings_test:
                return SingleBackPage.SETTINGS_TEST;
            case R.id.menu_more_test:
                return SingleBackPage.TEST;
            case R.id.menu_more_test1:
                return SingleBackPage.TEST1;
            case R.id.menu_more_test2:
                return SingleBackPage.TEST2;
            case R.id.menu_more_test3:
                return SingleBackPage.TEST3;
            default:
                // Any id not listed, the about item included, opens the about page.
                return SingleBackPage.ABOUT;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is only recreated, such as on rotation, so the
        // mesh connection survives that.
        if (isFinishing()) {
            mAppContext.destoryMeshBle();
        }
    }
}
