/*
 * Lists every audio file in the external media store as music for a tune, after asking for storage
 * read access. initView reads the MeshTune argument and starts the permission check; the grant
 * path scans the media store into the list adapter. With tune type 4 the screen acts as a picker:
 * the next button is hidden, and a tap returns the chosen MusicItem to the caller and finishes.
 * For other types, pressing next copies the song's duration and path into the tune and opens the
 * tune detail page. The selected row is kept in curPosition across state saves.
 */
package com.lannedex.mesh.ble.ui.fragment.tune;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.rhythm.MusicItem;
import com.lannedex.mesh.ble.bean.tune.MeshTune;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.fragment.step.BaseStepListFragment;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 从SD卡中选择音乐文件 通过权限判断后
 */
@RuntimePermissions
public class TuneSelectMusicFragment extends BaseStepListFragment<MusicItem> {

    /**
     * The tune being built; its type decides between picker mode and the step flow.
     */
    private MeshTune meshTune = null;

    @Override
    public String getTitle() {
        return getString(R.string.title_tune);
    }

    @Override
    public String getHeaderTitle() {
        return getString(R.string.tune_lable_select_music);
    }

    /**
     * 设置控件View
     *
     * @param savedInstanceState
     */
    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        meshTune = (MeshTune) getArguments().getSerializable("bundle_mesh_tune");
        if (meshTune == null) {
            mBaseActivity.finish();
            return;
        }
        /**
         *
         * 如果是导入音乐
         */
        if (meshTune.getTuneType() == 4) {
            // -1 means no row is selected, so picker mode starts with nothing chosen and no footer
            // button.
            curPosition = -1;
            stepNext.setVisibility(View.GONE);
        }
        // The list fills only once the permission path completes; if access is already held, it
        // fills synchronously here.
        TuneSelectMusicFragmentPermissionsDispatcher.needsPermissionByScanWithCheck(this);
    }

    @Override
    public String getMainTitleEx(int position) {
        return mAdapter.getItem(position).getName();
    }

    /**
     * 通过媒体库扫描歌曲
     */
    private void scanMusicFile() {
        if (mAdapter == null) {
            return;
        }
        // Clearing first keeps a second scan from duplicating rows.
        mAdapter.clear();
        /**
         * 通过 getContentResolver().query()对数据进行查询操作
         * 查询之后返回一个Cursor的游标 类似于JDBC中的Resultset
         * Cursor#moveToNext() 是读取游标下一行的数据
         * Cursor#getColumnIndex("title")来获得想要查询的数据在游标中的列号
         * getContentResolver().query里面的参数分别是：
         * MediaStore.Audio.Media.EXTERNAL_CONTENT_URI，这个是代表查询媒体库中的音频文件的标示。
         * projection：null代表返回所有列。
         * selection：相当于sql中的“where”条件。
         * selectionArgs：相当于sql中的“value”，里面的元素类型是String，直接替代selection中的"？"号即可。
         * orderBy：排序参数。
         */
        Cursor cursor = getContext().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // A null cursor leaves the list empty and shows no error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                String artist = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                String path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                int duration = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                // Rows are added in query order because no sort order is given; DURATION is the
                // media store's length in milliseconds.
                mAdapter.append2Bottom(new MusicItem(title, path, artist, duration));
            }
            cursor.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TuneSelectMusicFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void needsPermissionByScan() {
        scanMusicFile();
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
    void onShowRationaleByScan(PermissionRequest permissionRequest) {
        // The rationale step goes straight on to the system request without showing the user any
        // explanation.
        permissionRequest.proceed();
    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
    void onPermissionDenied() {
        // A refused permission ends the screen, since the list could not be filled.
        mBaseActivity.showShortToast(R.string.no_permission);
        mBaseActivity.finish();
    }

    /**
     * 当音乐被点击的时候
     *
     * @param v
     * @param position
     */
    @Override
    public void onItemClick(@NonNull View v, int position) {
        super.onItemClick(v, position);
        // Next is enabled only when the adapter's selection id is not -1.
        stepNext.setEnabled(mAdapter.getSelectId() != -1);
        curPosition = mAdapter.getSelectId();
        // In picker mode a tap acts as an immediate press of next; onClick dispatches by view id,
        // so the hidden button still works.
        if (meshTune != null && meshTune.getTuneType() == 4) {
            onClick(stepNext);
        }
    }

    @Override
    protected void onFirstLaunched() {
        super.onFirstLaunched();
        // Applies curPosition once the list exists; in picker mode -1 leaves nothing selected and
        // next disabled.
        mAdapter.setSelectId(curPosition);
        stepNext.setEnabled(mAdapter.getSelectId() != -1);
    }

    @Override
    protected void onSaveState(Bundle outBundle) {
        super.onSaveState(outBundle);
        // curPosition survives recreation under "select" and is pushed back into the adapter in
        // onRestoreState.
        outBundle.putInt("select", curPosition);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // A bundle without the key yields 0 here.
        curPosition = savedInstanceState.getInt("select");
        mAdapter.setSelectId(curPosition);
    }

    /**
     * 获取当前选择的音乐
     *
     * @return
     */
    public MusicItem getSelect() {
        return mAdapter.getSelectItem();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**
             * 点击下一步的时候选择音乐
             */
            case R.id.step_footer_btn:
                MusicItem selectTune = getSelect();
                // With no selection, next does nothing.
                if (selectTune == null) {
                    return;
                }
                if (meshTune != null) {
                    // The tune's total time becomes the song's length, so the two match.
                    meshTune.setTotalTime(selectTune.getDuration());
                    meshTune.setMusicFilePath(selectTune.getPath());
                    /**
                     * 如果是从Adapter点击
                     */
                    if (meshTune.getTuneType() == 4) {
                        // Picker mode returns only the MusicItem under "bundle_music_item", which
                        // the template screen reads; the changes to meshTune are not returned.
                        Intent data = new Intent();
                        data.putExtra("bundle_music_item", selectTune);
                        mBaseActivity.setResult(Activity.RESULT_OK, data);
                        mBaseActivity.finish();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bundle_tune_detail", meshTune);
                        // Opens details without finishing, so back returns to this list.
                        SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.TUNE_DETAILS, bundle);
                    }
                }
                break;
        }

    }

    @Override
    protected int getCommonType() {
        return 2;
    }

    @Override
    protected int getIconResIdEx(int i) {
        return 0;
    }

}
