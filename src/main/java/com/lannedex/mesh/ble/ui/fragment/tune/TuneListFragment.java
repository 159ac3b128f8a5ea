/*
 * Lists the saved light shows from appDb, reloads them on every resume, and sends each row tap to
 * one of three actions: delete, open the editor, or toggle playback. Playback posts the playStep
 * runnable on a main-thread Handler every PLAY_STEP ms. Each step sends every effect that is due
 * at playTime, then either stops or schedules the next step. playTune and playTime are the shared
 * playback state; stopPlay clears it and the adapter's highlighted row. stopPlay runs before any
 * tap is handled and on pause, so at most one show is ever playing.
 */
package com.lannedex.mesh.ble.ui.fragment.tune;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.adapter.tune.AdapterTuneList;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.mesh.ble.bean.tune.MeshTune;
import com.lannedex.mesh.ble.bean.tune.MeshTuneEffect;
import com.lannedex.mesh.ble.bean.tune.MeshTuneElement;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.ui.SingleBackPage;

/**
 * The saved light shows. Tapping one plays it on its lights (again: stops it); a long press shows
 * its delete and edit buttons; the button below starts a new one from a template.
 */
public class TuneListFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {

    /** Playback looks for the effects that are due this often, in ms. */
    private static final int PLAY_STEP = 100;

    @Bind(R.id.fragment_tune_list)
    RecyclerView mList;

    private AdapterTuneList mAdapter;
    private final Handler playHandler = new Handler();
    /**
     * Null when nothing is playing; stopPlay resets it to null.
     */
    private MeshTune playTune;
    /**
     * Milliseconds into the show, advanced by PLAY_STEP per step rather than read from a clock.
     */
    private int playTime;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tune_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mAdapter = new AdapterTuneList(getContext(), this, null);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mList.setAdapter(mAdapter);
    }

    /**
     * The list is read again each time it shows, as the editor saves the shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAdapter.reload(appDb.findMeshTune());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the Handler loop, so no commands go out while the page is hidden.
        stopPlay();
    }

    @OnClick(R.id.fragment_tune_list_btn_new)
    void onClickNew() {
        SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.TUNE_SELECT_TEMPLATE);
    }

    @Override
    public void onItemClick(@NonNull View view, int position) {
        MeshTune tune = mAdapter.getItem(position);
        // Read before stopPlay clears playTune. The comparison is by reference, so a second tap on
        // the playing row only stops it: the default branch below does not restart it.
        boolean wasPlaying = tune == playTune;
        // Every tap stops the current show first, so deleting, editing or switching rows never
        // leaves playback running.
        stopPlay();
        switch (view.getId()) {
            case R.id.adapter_tune_list_ibt_del:
                appDb.deleteMeshTune(tune.getTimestamp());
                mAdapter.removeItem(position);
                break;
            case R.id.adapter_tune_list_ibt_settings:
                // the editor needs the lights, groups and scene row its elements stand for
                for (MeshTuneElement element : tune.getElementList()) {
                    // A row with element id 0 gets an empty MeshScene as its target, type 2 is
                    // looked up as a group by short address, and any other row is looked up as a
                    // device.
                    if (element.getElementId() == 0) {
                        element.setTarget(new MeshScene());
                    } else if (element.getType() == 2) {
                        element.setTarget(meshBle.getGroup(element.getShortAddr()));
                    } else {
                        element.setTarget(meshBle.getMeshDevice(element.getShortAddr()));
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable(TuneDetails1Fragment.BUNDLE_TUNE_DETAIL, tune);
                SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.TUNE_DETAILS, bundle);
                break;
            default:
                if (!wasPlaying) {
                    playTune = tune;
                    playTime = 0;
                    // Called with 0 alongside playTime = 0, before the first step runs.
                    tune.resetEffectlist(0);
                    mAdapter.setClickPosition(position);
                    // post rather than a direct call: the first step, at time 0, runs on the next
                    // pass of the message loop.
                    playHandler.post(playStep);
                }
                break;
        }
    }

    private void stopPlay() {
        playHandler.removeCallbacks(playStep);
        if (playTune != null) {
            playTune = null;
            mAdapter.setClickPosition(-1);
        }
    }

    /**
     * Sends each effect when its time comes: a scene row's effect calls its scene, any other goes
     * to the light or group of its row (the element's address).
     */
    private final Runnable playStep = new Runnable() {
        @Override
        public void run() {
            // Drains every effect that getRunEffect returns for this time, so several effects due
            // in the same step all go out together.
            for (MeshTuneEffect effect; (effect = playTune.getRunEffect(playTime)) != null; ) {
                if (effect.getElementId() == 0) {
                    meshBle.callScene(effect.getSceneId());
                } else {
                    // The effect's element id is used as an index into the tune's element list to
                    // find the address to send to.
                    meshBle.callTune(playTune.getElementList().get(effect.getElementId()).getShortAddr(), effect.getCommand());
                }
            }
            // Checked after sending, so effects due at this time still go out. With a total of 250
            // the steps run at 0, 100, 200 and 300, and the step at 300 stops the show.
            if (playTime >= playTune.getTotalTime()) {
                stopPlay();
                return;
            }
            playTime += PLAY_STEP;
            // Each delay is counted from when the step ends, so real time drifts behind playTime
            // by however long the sends take.
            playHandler.postDelayed(this, PLAY_STEP);
        }
    };
}
