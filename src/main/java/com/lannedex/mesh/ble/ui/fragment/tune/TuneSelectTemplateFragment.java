/*
 * Shows tune templates parsed from the app's "tune" asset folder and lets the user start a new
 * tune from one, optionally with an imported song. initView builds the list adapter with a header
 * and a footer that holds the import switch and song name. It then starts TaskParseTune, which
 * parses each asset in the background and appends results one at a time on the main thread.
 * Tapping the song name opens the music screen in picker mode (type 4) for a result. The next
 * button passes the chosen template, plus the song when the switch is on, to the tune detail page
 * and finishes.
 */
package com.lannedex.mesh.ble.ui.fragment.tune;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterCommon;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.rhythm.MusicItem;
import com.lannedex.mesh.ble.bean.tune.MeshTune;
import com.lannedex.mesh.ble.bean.tune.MeshTuneFile;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.fragment.BaseSectionFragment;

import java.io.IOException;
import java.util.Locale;

/**
 * （New Tune）从Assets的tune目录中选择模板
 * 可选择导入一首音乐
 */
public class TuneSelectTemplateFragment extends BaseSectionFragment implements View.OnClickListener,
        MeshBaseHolder.OnItemClick, MeshBaseHolder.OnItemLongClick, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code for the music picker, matched in onActivityResult.
     */
    private static final int REQ_SELECT_MUSIC = 189;

    protected AdapterCommon<MeshTune> mAdapter;
    private RecyclerView recyclerView;
    private TaskParseTune taskParseTune;
    /**
     * Last song returned by the picker; stays null until one is chosen and is not cleared when the
     * switch is turned off.
     */
    private MusicItem musicItem = null;
    private TextView tvMusicName;
    private TextView tvMusicDes;
    private Switch switchImport;
    private View stepNext;

    public TuneSelectTemplateFragment() {
    }

    @Override
    public View getHeaderView(ViewGroup parent) {
        return null;
    }

    @Override
    public View getContainerView(ViewGroup parent) {
        // initView sets the adapter on this view, so it relies on the container having been built
        // first.
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return recyclerView;
    }

    //初始化足部布局
    @Override
    public View getFooterView(ViewGroup parent) {
        View foot = LayoutInflater.from(getContext()).inflate(R.layout.common_step_footer, parent, false);
        stepNext = foot.findViewById(R.id.step_footer_btn);
        // Stays disabled until onItemClick sees a selected template.
        stepNext.setEnabled(false);
        stepNext.setOnClickListener(this);
        return foot;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        taskParseTune = new TaskParseTune();
        // Rows show the tune name with a fixed icon and no second line.
        mAdapter = new AdapterCommon<MeshTune>(getContext(), this, this, 2) {
            @Override
            protected String getMainTitle(int i) {
                return mAdapter.getItem(i).getTuneName();
            }

            @Override
            protected String getSecondTitle(int i) {
                return null;
            }

            @Override
            protected int getIconResId(int i) {
                return R.drawable.btn_list_tune;
            }
        };
        recyclerView.setAdapter(mAdapter);
        View head = LayoutInflater.from(getContext()).inflate(R.layout.common_step_header, recyclerView, false);
        ((TextView) head.findViewById(R.id.step_header_des)).setText(R.string.tune_lable_select_template);
        mAdapter.addHeaderView(head);

        View foot = LayoutInflater.from(getContext()).inflate(R.layout.layout_tune_select_template_select_music, recyclerView, false);
        mAdapter.addFooterView(foot);
        tvMusicDes = (TextView) foot.findViewById(R.id.layout_tune_select_template_seleect_music_tv_des);
        // The description starts unselected and the song name disabled, matching the switch's off
        // state; onCheckedChanged keeps them in step afterward.
        tvMusicDes.setSelected(false);
        switchImport = (Switch) foot.findViewById(R.id.layout_tune_select_template_seleect_music_switch);
        switchImport.setOnCheckedChangeListener(this);
        tvMusicName = (TextView) foot.findViewById(R.id.layout_tune_select_template_seleect_music_tv_music_name);
        tvMusicName.setOnClickListener(this);
        tvMusicName.setEnabled(false);

        // Started last because progress updates append to mAdapter, which must already be set; an
        // AsyncTask runs only once, so each initView makes a new one.
        taskParseTune.execute();
    }

    @Override
    public void onItemClick(@NonNull View v, int position) {
        // Enabling depends only on whether the adapter holds a selection, so a tap that clears it
        // disables next again.
        stepNext.setEnabled(mAdapter.getSelectItem() != null);
    }

    @Override
    public boolean onItemLongClick(@NonNull View v, int position) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            /**
             * 根据状态码判断是否从SelectMusic返回的
             */
            case REQ_SELECT_MUSIC:
                // Only OK results are read; the song name is enabled once a song arrives, even
                // while the switch is off.
                if (resultCode == Activity.RESULT_OK) {
                    musicItem = (MusicItem) data.getSerializableExtra("bundle_music_item");
                    if (musicItem != null) {
                        tvMusicName.setText(musicItem.getName());
                        tvMusicName.setEnabled(true);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_tune_select_template_seleect_music_tv_music_name:
                MeshTune tuneSelectMusic = new MeshTune();
                // Type 4 makes the music screen act as a picker that returns a MusicItem instead
                // of opening details.
                tuneSelectMusic.setTuneType(4);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bundle_mesh_tune", tuneSelectMusic);
                SingleBackActivity.showSimpleBackForResult(this, REQ_SELECT_MUSIC, SingleBackPage.TUNE_SELECT_MUSIC, bundle);
                break;
            case R.id.step_footer_btn:
                MeshTune meshTune = (MeshTune) mAdapter.getSelectItem();
                Bundle tuneDetailBundle = new Bundle();
                tuneDetailBundle.putSerializable("bundle_tune_detail", meshTune);
                // The song is attached only when the switch is on; if it is on and no song was
                // picked, musicItem is null.
                if (switchImport.isChecked()) {
                    meshTune.setMusicItem(musicItem);
                }
                SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.TUNE_DETAILS, tuneDetailBundle);
                // Finishing means back from the detail page does not return to the template list.
                mBaseActivity.finish();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        if (taskParseTune != null) {
            // Cancelling stops the parse, and AsyncTask then skips onPostExecute; the field is
            // nulled so a later back press does not cancel it again.
            taskParseTune.cancel(true);
            taskParseTune = null;
        }
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        tvMusicDes.setSelected(isChecked);
        tvMusicName.setEnabled(isChecked);
        tvMusicName.setSelected(isChecked);
    }

    /**
     * 在AsyncTask中做耗时操作
     */
    class TaskParseTune extends AsyncTask<Void, MeshTune, Boolean> {

        @Override
        protected void onProgressUpdate(MeshTune... values) {
            super.onProgressUpdate(values);
            // Each publishProgress call carries one tune, so only the first value is read.
            if (values != null)
                mAdapter.append2Bottom(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Rows already appear as they are appended; the final refresh runs only when listing
            // succeeded, and an IOException returns false and leaves the list as it is.
            if (aBoolean)
                mAdapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            AssetManager assetManager = getActivity().getAssets();
            try {
                String[] files = assetManager.list("tune");
                if (files != null)
                    for (String name : files) {
                        // For an asset named a.json this builds "tune/a.json".
                        String path = String.format(Locale.getDefault(), "%s/%s", "tune", name);
                        MeshTuneFile tuneFile = MeshTuneFile.getInstance(getContext(), path);
                        MeshTune tune = tuneFile.encode();
                        // Assets whose encode returns null are skipped without notice.
                        if (tune != null) {
                            publishProgress(tune);
                        }
                    }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }
}
