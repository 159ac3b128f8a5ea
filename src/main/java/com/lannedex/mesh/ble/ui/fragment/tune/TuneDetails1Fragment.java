/*
 * Edits a light-show tune. A timeline view shows effect markers in one row per element, an element
 * list scrolls in step with it, and a player plays the tune's music while each due effect's
 * command is sent over the mesh. Tapping the timeline creates a marker and opens a quick-edit
 * popup; its buttons, or a result from a picker page, build the command through the changeEffect
 * overloads, which find the selected marker through the shared uniqueKey field, store the effect
 * in meshTune and send it once as a preview. Row 0 holds scene effects, and the other rows hold
 * device or group elements. Create, replace and delete change meshTune first and then call
 * reloadEffect, which rebuilds the list and all markers; the complete menu item saves the tune and
 * returns to the tune list.
 */
package com.lannedex.mesh.ble.ui.fragment.tune;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.adapter.tune.AdapterTuneElement;
import com.lannedex.mesh.ble.bean.BaseBean;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.mesh.ble.bean.MeshShare;
import com.lannedex.mesh.ble.bean.rhythm.MusicItem;
import com.lannedex.mesh.ble.bean.tune.MeshTune;
import com.lannedex.mesh.ble.bean.tune.MeshTuneEffect;
import com.lannedex.mesh.ble.bean.tune.MeshTuneElement;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragment;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.widgets.BasePopupWindow;
import com.lannedex.mesh.ble.ui.widgets.tune.PopTuneElement;
import com.lannedex.mesh.ble.ui.widgets.tune.TuneEffectQuickView;
import com.lannedex.mesh.ble.ui.widgets.tune.TuneEffectView;
import com.lannedex.mesh.ble.ui.widgets.tune.TunePlayView;
import com.lannedex.mesh.ble.ui.widgets.tune.ViewTune;
import com.syrerix.RecycleViewDivider;

import java.util.List;

/**
 * Serves as the callback for three sources: element list rows through OnItemClick, the list footer
 * through OnClickListener, and timeline touches, clicks and scrolls through TuneViewCallback.
 */
public class TuneDetails1Fragment extends SingleBackFragmentEx
        implements MeshBaseHolder.OnItemClick, View.OnClickListener, ViewTune.TuneViewCallback {

    /**
     * Magnitude of a component pair when both parts are 0xff, which is about 360.6.
     */
    private static final float MAX_FFT = (float) Math.hypot(0xff, 0xff);

    @Bind(R.id.fragment_tune_details_layout_root)
    ConstraintLayout layoutRoot;

    @Bind(R.id.tuneView)
    ViewTune tuneView;

    @Bind(R.id.tunePlayView)
    TunePlayView tunePlayView;

    @Bind(R.id.listElement)
    RecyclerView listElement;

    @Bind(R.id.line_center)
    View lineCenter;

    /**
     * Quick-edit popup inside the root ConstraintLayout; popShow places it by writing its left and
     * top margins.
     */
    @Bind(R.id.effectPop)
    TuneEffectQuickView quickView;

    /**
     * 更换音乐
     */
    @Bind(R.id.tuneSelectMusic)
    TextView tvSelectMusic;

    /**
     * Created in initView; getItem(elementId) is used so that an adapter position equals an
     * effect's element id, and a footer row is added after the elements.
     */
    private AdapterTuneElement mAdapterElement;

    public static final String BUNDLE_TUNE_DETAIL = "bundle_tune_detail";

    /**
     * Read from the arguments in initView; every edit changes this object, and the complete menu
     * item saves it.
     */
    private MeshTune meshTune = null;

    /**
     * Key of the effect being edited. QuickClick, tuneViewOnClick and clickEffectView set it; the
     * changeEffect overloads use it to find the marker and set it to null once the marker is
     * removed or missing.
     */
    private String uniqueKey = null;

    /**
     * Cleared the first time the tips dialog is shown, so later onStart calls on the same instance
     * do not show it again.
     */
    private boolean isShowTips = true;

    /**
     * Stores the tune in the arguments; initView reads it back and finishes the activity when it
     * is missing.
     */
    public static TuneDetails1Fragment getInstance(MeshTune meshTune) {
        TuneDetails1Fragment fragment = new TuneDetails1Fragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_TUNE_DETAIL, meshTune);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.complete, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // On completion, playback is released first so no more commands are sent while the tune is
        // saved and the page closes.
        if (itemId == R.id.menu_complete) {
            if (tunePlayView != null) {
                tunePlayView.releasePlay();
            }
            MeshShare share = meshBle.getMeshShare();
            // Called with 0 here, while onTunePlay and onMusicResume pass the player's progress.
            meshTune.resetEffectlist(0);
            if (meshTune.getEffectList() != null && meshTune.getEffectList().size() > 0 && share != null) {
                meshTune.setUserName(share.getUserName());
            }
            // A tune that can play music is saved as type 1, any other as type 2.
            if (meshTune.canPlayMusic()) {
                meshTune.setTuneType(1);
            } else {
                meshTune.setTuneType(2);
            }
            appDb.saveMeshTune(meshTune);
            SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.TUNE_LIST, 536870912);
            // -1 is Activity.RESULT_OK, so the caller sees a successful result before the activity
            // finishes.
            mBaseActivity.setResult(-1, new Intent());
            mBaseActivity.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.tuneSelectMusic)
    public void tuneSelectMusic() {
        //转到选择音乐
        Bundle bundle = new Bundle();
        // The picker gets a fresh MeshTune(4), not the edited tune; the chosen MusicItem comes
        // back through REQ_SELECT_MUSIC and is then set on meshTune.
        MeshTune tune = new MeshTune(4);
        bundle.putSerializable("bundle_mesh_tune", tune);
        SingleBackActivity.showSimpleBackForResult(this, REQ_SELECT_MUSIC, SingleBackPage.TUNE_SELECT_MUSIC, bundle, 1073741824);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The tune must be read first, because every later step uses it; when it is missing the
        // activity finishes and the views stay unconfigured.
        meshTune = (MeshTune) getArguments().getSerializable(BUNDLE_TUNE_DETAIL);
        if (meshTune == null) {
            mBaseActivity.finish();
            return;
        }
        setHasOptionsMenu(true);

        //类型 2 和 8 不需要选择音乐
        if (meshTune.getTuneType() == 2 || meshTune.getTuneType() == 8) {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // for these types.
            tvSelectMusic.setVisibility(View.INVISIBLE);
        } else {
            tvSelectMusic.setVisibility(View.VISIBLE);
        }

        tunePlayView.initMediaPlayer();
        //隐藏循环
        tunePlayView.setLoopVisibility(View.GONE);
        tunePlayView.setMeshTune(meshTune);
        tunePlayView.openFft();
        // The player's callbacks drive the timeline: start and resume lock it, pause and stop
        // unlock it, and progress changes move it and send due effects.
        tunePlayView.setTunePlayCallback(new TunePlayView.MusicPlayCallback() {
            @Override
            public void musicPlayDataCapture(byte[] waveform, byte[] fft, int samplingRate) {
                // Each byte pair is treated as a complex value; for the pair (3, 4) the magnitude
                // is 5 and the phase is atan2(4, 3), about 0.927. With an odd length the last byte
                // is left out.
                if (waveform != null) {
                    float[] magnitudes = new float[waveform.length / 2];
                    float[] phases = new float[waveform.length / 2];
                    for (int i = 0; i < waveform.length / 2; i++) {
                        float magnitude = (float) Math.hypot(waveform[2 * i], waveform[2 * i + 1]);
                        float phase = (float) Math.atan2(waveform[2 * i + 1], waveform[2 * i]);
                        magnitudes[i] = magnitude;
                        phases[i] = phase;
                    }
                }
            }

            @Override
            public void musicPlayStart() {
                //开始播放
                onTunePlay();
            }

            @Override
            public void musicPlayPause() {
                //暂停发送命令
                onTunePause();
            }

            @Override
            public void musicPlayResume() {
                //恢复发命令
                onMusicResume();
            }

            @Override
            public void musicPlayStop() {
                onTuneStop();
            }

            @Override
            public void musicPlayProgressChanged(int progress, boolean isFromUser) {
                //设置拉条位移
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                tuneView.seekToTimes(progress);
                List<MeshTuneEffect> effectList = meshTune.getEffectList();
                if (effectList == null || effectList.isEmpty()) {
                    return;
                }
                // Every effect that getRunEffect yields for this progress is sent, one per pass,
                // and the loop ends only when it returns null. Row 0 calls the effect's scene;
                // other rows send the command to the device's short address or the group's id, and
                // targets of any other type are skipped.
                while (true) {
                    MeshTuneEffect meshTuneEffect = meshTune.getRunEffect(progress);
                    if (meshTuneEffect == null) {
                        break;
                    }
                    byte[] command = meshTuneEffect.getCommand();
                    int elementId = meshTuneEffect.getElementId();
                    if (elementId == 0) {
                        meshBle.callScene(meshTuneEffect.getSceneId());
                        continue;
                    }
                    MeshTuneElement item = (MeshTuneElement) mAdapterElement.getItem(elementId);
                    if (item.getTarget() instanceof MeshDevice) {
                        MeshDevice device = (MeshDevice) item.getTarget();
                        meshBle.callTune(device.getShortAddr(), command);
                    } else if (item.getTarget() instanceof MeshGroup) {
                        MeshGroup group = (MeshGroup) item.getTarget();
                        meshBle.callTune(group.getGroupId(), command);
                    }
                }
            }
        });

        // The adapter must exist before reloadEffect at the end of initView, which fills it from
        // meshTune.
        mAdapterElement = new AdapterTuneElement(getContext(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listElement.setLayoutManager(layoutManager);
        listElement.setAdapter(mAdapterElement);

        RecycleViewDivider itemDecoration = new RecycleViewDivider(getContext(), LinearLayoutManager.HORIZONTAL, R.drawable.sharp_tune_element_div);
        listElement.addItemDecoration(itemDecoration);

        // The footer row is the add-element button; onClick sends its clicks to
        // gotoSelectElement(-1).
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tune_element_footer, listElement, false);
        footerView.setOnClickListener(this);
        mAdapterElement.addFooterView(footerView);

        //设置滚动列表与效果滚动视图联动
        listElement.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Passing the list's scroll deltas to the timeline keeps each timeline row level
                // with its element in the list.
                tuneView.scrollBy(dx, dy);
            }
        });


        tuneView.setTotalTime(meshTune.getTotalTime());
        tuneView.setTuneViewCallback(this);

        quickView.setOnClickListener(new QuickClick());

        // Builds the element list and draws a marker for each stored effect before the page is
        // shown.
        reloadEffect();

        // tagActivity may be null, in which case the toolbar is left unstyled and no title is set.
        if (tagActivity != null) {
            Toolbar toolbar = tagActivity.toolbar;
            toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
            toolbar.setNavigationIcon(R.drawable.selector_nav_clear);
            tagActivity.tvTitle.setSupportGradient(true);
            refreshTitle();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tips dialog is shown only for a tune being created, only while isShowTips is set,
        // and only when no fragment with the same tag already exists, which keeps a second copy
        // from appearing.
        boolean isCreate = meshTune.isCreate();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        String fragmentTag = "tune_tips_tag";
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment == null && isShowTips && isCreate) {
            isShowTips = false;
            TuneTipsFragment.getInstance(meshTune.getTuneType()).show(fragmentManager, fragmentTag);
        }
    }

    private void refreshTitle() {
        String tuneName = meshTune.getTuneName();
        // An empty name falls back to the default tune title; a rename is stored only when the
        // edit dialog returns -1.
        String title = TextUtils.isEmpty(tuneName) ? getString(R.string.title_tune) : tuneName;
        modifyTitle(title, R.drawable.btn_edit_press, true, 9, new SingleBackFragment.ModifyListener() {
            @Override
            public void onModify(String modify, int result) {
                if (result == -1) {
                    meshTune.setTuneName(modify);
                }
            }
        });
    }

    /**
     * The timeline is locked during playback, and the effect list is reset to the player's current
     * progress so later progress callbacks query getRunEffect from that point.
     */
    private void onTunePlay() {
        tuneView.setEnabled(false);
        meshTune.resetEffectlist(tunePlayView.getProgress());
    }

    private void pauseSendMessage() {
    }

    private void onMusicResume() {
        tuneView.setEnabled(false);
        meshTune.resetEffectlist(tunePlayView.getProgress());
    }

    /**
     * Pausing unlocks the timeline so the user can scroll and edit again.
     */
    private void onTunePause() {
        pauseSendMessage();
        tuneView.setEnabled(true);
    }

    private void onTuneStop() {
        tuneView.setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tune_details1;
    }


    @Override
    public void onItemClick(@NonNull View view, final int position) {
        // Any open selection and quick-edit popup are cleared before the row is handled.
        tuneView.removeEffect();
        popHide();
        // Position 0 is the scene row, which can be neither replaced nor deleted.
        if (position == 0) {
            return;
        }
        //展示属性编辑弹窗
        final PopTuneElement pp = new PopTuneElement(getActivity());
        pp.setListener(new BasePopupWindow.PopupViewClickListener() {
            @Override
            public void onPopupClickView(View parentView) {
                int id = parentView.getId();
                if (id == R.id.layout_pop_tune_element_edit_replace) {
                    // The replace path opens the element picker with this position, and the result
                    // replaces the element at that index.
                    gotoSelectElement(position);
                } else if (id == R.id.layout_pop_tune_element_edit_delete) {
                    deleteElement(position);
                }
                pp.dismiss();
            }
        });
        pp.show(view);
    }

    /**
     * Request codes that onActivityResult uses to tell which picker page returned.
     */
    private static final int REQ_SELECT_ELEMENT = 35;//选择组件
    private static final int REQ_SELECT_SCENE = 36;   //选择场景
    private static final int REQ_SELECT_FUNCTION = 37;//选择功能
    private static final int REQ_SELECT_MUSIC = 38;//选择音乐

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_SELECT_ELEMENT:
                if (resultCode == Activity.RESULT_OK) {
                    // -1 means no element is to be replaced, as sent by the footer, so a new
                    // element is appended; any other value is the index to replace.
                    int replaceId = data.getIntExtra("bundle_replace_element_id", -1);
                    BaseBean baseBean = (BaseBean) data.getSerializableExtra("bundle_select_element_type");
                    if (replaceId < 0) {
                        createElement(baseBean);
                    } else {
                        replaceElement(replaceId, baseBean);
                    }
                }

                break;
            case REQ_SELECT_SCENE:
                // A cancelled scene pick still calls changeEffect with null, which removes a new
                // scene marker that was never stored.
                MeshScene scene = null;
                if (resultCode == Activity.RESULT_OK) {
                    scene = (MeshScene) data.getSerializableExtra("bundle_select_scene");
                }
                changeEffect(scene);
                break;
            case REQ_SELECT_FUNCTION:
                if (resultCode == Activity.RESULT_OK) {
                    // The key is read exactly as QuickClick writes it; when it is absent the
                    // effect is built as faster.
                    boolean isFaster = data.getBooleanExtra("bunlde_tune_speed", true);
                    MeshAgent agent = (MeshAgent) data.getSerializableExtra("tag_device");
                    // Tag type 0 is a device and any other type is a group. The returned settings
                    // are copied onto the live object, the popup is updated, and the effect is
                    // rebuilt from it; when the target cannot be found, changeEffect() runs
                    // instead.
                    if (agent.getTagType() == 0) {
                        MeshDevice device = meshBle.getMeshDevice(agent.getShortAddr());
                        if (device != null) {
                            device.setState(agent.getState());
                            device.setLevel(agent.getLevel());
                            device.setModeId(agent.getModeId());
                            device.setFaddTime(agent.getFaddTime());
                            device.setSwitchTime(agent.getSwitchTime());
                            device.setDelayId(agent.getDelayId());
                            device.setDelayStartMillisecond(agent.getDelayStartMillisecond());
                            device.setLevel(agent.getLevel());
                            device.setColor(agent.getColor());
                            device.setCct(agent.getCct());
                            quickView.update(agent);
                            changeEffect(device, isFaster);
                        } else {
                            changeEffect();
                        }
                    } else {
                        MeshGroup group = meshBle.getGroup(agent.getShortAddr());
                        if (group != null) {
                            group.setState(agent.getState());
                            group.setLevel(agent.getLevel());
                            group.setModeId(agent.getModeId());
                            group.setFaddTime(agent.getFaddTime());
                            group.setSwitchTime(agent.getSwitchTime());
                            group.setColor(agent.getColor());
                            group.setDelayId(agent.getDelayId());
                            group.setDelayStartMillisecond(agent.getDelayStartMillisecond());
                            group.setLevel(agent.getLevel());
                            quickView.update(agent);
                            changeEffect(group, isFaster);
                        } else {
                            changeEffect();
                        }
                    }
                } else {
                    // Cancelling the function picker leaves a configured marker unchanged but
                    // removes an empty new one.
                    changeEffect();
                }

                break;
            case REQ_SELECT_MUSIC:
                if (resultCode == Activity.RESULT_OK) {
                    MusicItem item = (MusicItem) data.getSerializableExtra("bundle_music_item");
                    if (item != null) {
                        meshTune.setMusicItem(item);
                        //更新播放器的音乐
                        tunePlayView.stopPlay();
                        tunePlayView.setMeshTune(meshTune);

                        reloadEffect();
                    }
                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void animateList(boolean isR2L) {
    }


    /**
     * Places the quick-edit popup near the touched effect. Example: with itemHeight 80, element 2,
     * timeline top 200 and popup height 150, the top margin is 200 - 150 + 160 = 210; for element
     * 0 it is 200 - 150 = 50.
     */
    private void popShow(MotionEvent event, MeshAgent agent,
                         @NonNull MeshTuneEffect meshTuneEffect) {
        quickView.setVisibility(View.VISIBLE);
        quickView.update(agent, meshTuneEffect);
        ConstraintLayout.LayoutParams quickLayoutParams = (ConstraintLayout.LayoutParams) quickView.getLayoutParams();
        //设置起始位置
        float quickViewHeight = quickView.cacleHeight();
        float quickViewWidth = quickView.cacleWidth();
        //控制快速编辑view显示的位置
        float itemHeight = tuneView.getItemHeight();
        float heightTop = itemHeight * meshTuneEffect.getElementId();
        float quickMarginLeft = event.getX() - quickViewWidth / 2;
        float quickMarginTop = 0f;
        if (heightTop <= 0.0f) {
            quickMarginTop = tuneView.getTop() - quickViewHeight;
        } else {
            quickMarginTop += tuneView.getTop();
            quickMarginTop -= quickViewHeight;
            quickMarginTop += heightTop;

            // When the popup would start above the screen edge, it moves below the effect's row
            // instead.
            if (quickMarginTop <= 0.0f) {
                quickMarginTop = itemHeight * (meshTuneEffect.getElementId() + 1) + tuneView.getTop();
            }
        }

        // Example with timeline width 1000 and popup width 120: a touch at x 40 gives -20, which
        // becomes 1000 - 40 = 960, and the check below then clamps it to 1000 - 120 = 880.
        if (quickMarginLeft < 0.0f) {
            quickMarginLeft = tuneView.getWidth() - event.getX();
        }

        if (quickMarginLeft + quickViewWidth > tuneView.getWidth()) {
            quickMarginLeft = tuneView.getWidth() - quickViewWidth;
        }


        quickLayoutParams.leftMargin = (int) quickMarginLeft;
        quickLayoutParams.topMargin = (int) quickMarginTop;
        quickView.setLayoutParams(quickLayoutParams);
    }

    /**
     * Moves the popup by changing the margins on its existing params object and setting left and
     * top directly, without calling setLayoutParams.
     */
    private void popShow(float x, float y) {
        quickView.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams tuneLayoutParams = (ConstraintLayout.LayoutParams) tuneView.getLayoutParams();
        ConstraintLayout.LayoutParams quickLayoutParams = (ConstraintLayout.LayoutParams) quickView.getLayoutParams();
        //设置起始位置
        quickLayoutParams.leftMargin = (int) x;
        quickLayoutParams.topMargin = (int) y;
        quickView.setLeft((int) x);
        quickView.setTop((int) y);
    }


    private void popHide() {
        //隐藏快速编辑视图
        quickView.setVisibility(View.GONE);
    }


    @Override
    public void clickEffectView(TuneEffectView effectView) {
        MeshTuneEffect effect = effectView.getMeshTuneEffect();
        if (effect == null) {
            return;
        }
        // Recorded first so that later changeEffect calls act on this marker.
        uniqueKey = effect.getUniqueKey();
        int elementId = effect.getElementId();
        // Only an effect already stored in meshTune can be edited; a marker whose effect was never
        // stored is ignored.
        MeshTuneEffect mte = meshTune.findMeshEffect(elementId, uniqueKey);
        if (mte == null) {
            return;
        }
        animateList(false);
        // The marker's time, which may have changed through a drag, is copied to the stored
        // effect.
        mte.setEffectTime(effect.getEffectTime());
        effectView.setSelected(true);
        //计算弹出点
        float left = effectView.getLeft() + effectView.getMeasuredWidth() / 2.0f - tuneView.getScrollX();
        float top = effectView.getTop() - quickView.getMeasuredHeight() + tuneView.getTop();
        if (top < quickView.getMeasuredHeight()) {
            top = effectView.getTop() + effectView.getMeasuredHeight();
        }
        if (elementId == 0) {
            //设置场景
            int sceneId = effect.getSceneId();
            // -1 means no scene was set, so there is nothing to show.
            if (sceneId == -1) {
                return;
            }

            MeshScene scene = meshBle.getScene(sceneId);
            if (scene != null) {
                MeshAgent agent = new MeshAgent();
                agent.setName(scene.getSceneName());
                agent.setTagType(3);
                MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left, effectView.getTop(), 0);
                popShow(event, agent, effect);
                event.recycle();
            } else {
                //移除，并回显
                animateList(true);
                // The scene no longer exists, so the popup is hidden and the selection is removed.
                popHide();
                tuneView.removeEffect();
            }
        } else {
            // Groups get tag type 2 and devices tag type 0; the changeEffect overloads and the
            // edit button branch on these values.
            MeshTuneElement item = (MeshTuneElement) mAdapterElement.getItem(elementId);
            if (item.getTarget() instanceof MeshGroup) {
                MeshAgent agent = new MeshAgent(0, 2, (MeshGroup) item.getTarget());
                agent.setTagType(2);
                MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left, effectView.getTop(), 0);
                popShow(event, agent, effect);
                event.recycle();
            } else if (item.getTarget() instanceof MeshDevice) {
                MeshAgent agent = new MeshAgent(0, 0, (MeshDevice) item.getTarget());
                agent.setTagType(0);
                MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left, effectView.getTop(), 0);
                popShow(event, agent, effect);
                event.recycle();
            } else {
                //移除，并回显
                effectView.setSelected(false);
                popHide();
                tuneView.removeEffect();
            }
        }
    }

    @Override
    public void stopMoveEffectView(TuneEffectView effectView) {

    }

    @Override
    public void tuneViewTouch(MotionEvent event) {
        // While the popup is open, a tap only closes it and removes the pending marker.
        if (quickView.getVisibility() == View.VISIBLE) {
            //隐藏
            tuneView.removeEffect();
            popHide();
            return;
        }
        // Scroll offsets are added to get content coordinates; the row is y / itemHeight, so y 250
        // with itemHeight 80 gives row 3.
        float x = event.getX() + tuneView.getScrollX();
        float y = event.getY() + tuneView.getScrollY();
        int elementIndex = (int) (y / tuneView.getItemHeight());
        if (elementIndex > mAdapterElement.getItemCount() || !tuneView.getValidRect().contains(x, y)) {
            //隐藏
            popHide();
            animateList(true);
            //移除，并回显
            tuneView.removeEffect();
            return;
        }

        // This local key shadows the field; QuickClick later sets the field from the popup's
        // effect.
        String uniqueKey = meshTune.generateEffectUniqueKey();

        // With x 300, start position 100 and scale 2, the time is 200 * 20 / 2 = 2000, on the same
        // scale as tuneViewOnScrollChanged's seek.
        int effectTime = (int) ((x - tuneView.getStartPosition()) * 20 / tuneView.getScale());
        MeshTuneEffect meshTuneEffect = new MeshTuneEffect(elementIndex, effectTime, uniqueKey);

        TuneEffectView effectView = new TuneEffectView(getContext(), meshTuneEffect);
        // The marker is drawn at once, but its effect enters meshTune only when a changeEffect
        // overload inserts it.
        tuneView.addView(effectView);
        MeshAgent effectMeshAgent = null;
        if (elementIndex == 0) {
            //构建场景
            effectMeshAgent = new MeshAgent();
            // Row 0 gets an empty agent with tag type 3, marking a scene effect.
            effectMeshAgent.setTagType(3);
        } else {
            MeshTuneElement item = (MeshTuneElement) mAdapterElement.getItem(elementIndex);
            if (item.getTarget() instanceof MeshGroup) {
                // A group's main type is the lowest type among its member devices, starting from
                // 6. Address 0xFF marks an empty slot and is skipped, as is any address that
                // no longer resolves to a device.
                int mainType = 6;
                MeshGroup group = (MeshGroup) item.getTarget();
                for (int address : group.getDeviceArray()) {
                    if (address == 0xFF) {
                        continue;
                    }
                    MeshDevice device = meshBle.getMeshDevice(address);
                    if (device == null) {
                        continue;
                    }
                    mainType = Math.min(mainType, device.getMainType());
                }
                effectMeshAgent = new MeshAgent(elementIndex, mainType, group);
                effectMeshAgent.setTagType(2);
            } else if (item.getTarget() instanceof MeshDevice) {
                effectMeshAgent = new MeshAgent(elementIndex, 0, (MeshDevice) item.getTarget());
                effectMeshAgent.setTagType(0);
            } else {
                //Element  为空
                popHide();
                //移除，并回显
                tuneView.removeEffect();
                return;
            }
        }
        popShow(event, effectMeshAgent, meshTuneEffect);
    }

    @Override
    public void tuneViewOnScrollChanged(float l, float t, boolean byUser) {
        // Only drags by the user move the player; for example, scrollX 150 at scale 3 seeks to 20
        // * 150 / 3 = 1000.
        if (byUser) {
            //用户拖动时同步播放进度
            tunePlayView.seekTo((int) (20 * tuneView.getScrollX() / tuneView.getScale()));
        }
    }

    @Override
    public void tuneViewOnClick(View view) {
        // Works like QuickClick but uses the popup held by the timeline and closes it with
        // hidePop.
        TuneEffectQuickView quickView = tuneView.getQuickView();
        if (quickView == null) {
            return;
        }
        tuneView.hidePop();
        boolean isFaster = quickView.isFaster();
        MeshTuneEffect meshTuneEffect = quickView.getEffect();
        uniqueKey = meshTuneEffect.getUniqueKey();
        MeshAgent meshAgent = quickView.getMeshAgent();
        switch (view.getId()) {
            case R.id.effect_pop_ibt_effect11:
                // The first button switches the target off (state 0) and keeps its mode; the other
                // color buttons switch it on with a fixed color and clear the mode.
                meshAgent.setState(0);
                changeEffect(meshAgent, meshTuneEffect, isFaster);
                break;
            case R.id.effect_pop_ibt_effect12:
                meshAgent.setState(1);
                changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#FFFFFF"), isFaster);
                break;
            case R.id.effect_pop_ibt_effect13:
                meshAgent.setState(1);
                changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#FF0000"), isFaster);
                break;
            case R.id.effect_pop_ibt_effect14:
                meshAgent.setState(1);
                changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#FF00FF"), isFaster);
                break;
            case R.id.effect_pop_ibt_effect21:
                meshAgent.setState(1);
                changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#0000FF"), isFaster);
                break;
            case R.id.effect_pop_ibt_effect22:
                meshAgent.setState(1);
                changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#00FFFF"), isFaster);
                break;
            case R.id.effect_pop_ibt_effect23:
                meshAgent.setState(1);
                changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#00FF00"), isFaster);
                break;
            case R.id.effect_pop_ibt_effect24:
                meshAgent.setState(1);
                changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#FFFF00"), isFaster);
                break;
            case R.id.effect_pop_tv_create_scene:
                tuneView.hidePop();
                SingleBackActivity.showSimpleBackForResult(TuneDetails1Fragment.this, REQ_SELECT_SCENE, SingleBackPage.SELECT_SCENE, new Bundle());
                break;
            case R.id.effect_pop_modify_tv_edit:
                if (meshAgent.getTagType() == 3) {
                    SingleBackActivity.showSimpleBackForResult(TuneDetails1Fragment.this, REQ_SELECT_SCENE, SingleBackPage.SELECT_SCENE, new Bundle());
                } else {
                    // Unlike QuickClick, no speed flag is put in the bundle, so onActivityResult
                    // reads its default of true.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tag_device", meshAgent);
                    SingleBackActivity.showSimpleBackForResult(TuneDetails1Fragment.this, REQ_SELECT_FUNCTION, SingleBackPage.TUNE_SELECT_FUNCTION, bundle);
                }
                break;
            case R.id.effect_pop_modify_tv_delete:
                removeEffect(meshTuneEffect);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_tune_element_footer:
                gotoSelectElement(-1);
                break;
        }
    }

    /**
     * -1 means append a new element, and any other value is the index to replace; the answer
     * arrives under REQ_SELECT_ELEMENT.
     */
    private void gotoSelectElement(int replaceElement) {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_replace_element_id", replaceElement);
        SingleBackActivity.showSimpleBackForResult(TuneDetails1Fragment.this, REQ_SELECT_ELEMENT, SingleBackPage.TUNE_SELECT_ELEMENT, bundle);
    }

    private void replaceElement(int index, BaseBean baseBean) {
        //调整数据
        meshTune.replaceElement(index, baseBean);
        //调整视图
        reloadEffect();

    }

    private void deleteElement(int index) {
        meshTune.deleteElement(index);
        reloadEffect();
    }

    private void createElement(BaseBean baseBean) {
        //增加到数据
        meshTune.appentElement(baseBean);
        //在视图中添加
        reloadEffect();
    }

    private void changeElement() {
        //更新组件数量
        tuneView.setElementCount(mAdapterElement.getItemCount() - mAdapterElement.getFooterExtraViewCount());
    }


    private void effectCommand(int operaType) {

    }

    private void modifyEffect(TuneEffectView effectView) {

    }


    /**
     * Sends one effect's command at once as a preview. Scene effects are skipped, and any target
     * that is not a MeshDevice is cast to MeshGroup.
     */
    private void calleffect(MeshTuneEffect meshTuneEffect) {
        if (meshTuneEffect != null) {
            int elementId = meshTuneEffect.getElementId();
            if (elementId == 0) {
                return;
            }
            MeshTuneElement mElement = (MeshTuneElement) mAdapterElement.getItem(elementId);
            int callAddr;
            if (mElement.getTarget() instanceof MeshDevice) {
                MeshDevice device = (MeshDevice) mElement.getTarget();
                callAddr = device.getShortAddr();
            } else {
                MeshGroup group = (MeshGroup) mElement.getTarget();
                callAddr = group.getGroupId();
            }
            meshBle.callTune(callAddr, meshTuneEffect.getCommand());
        }

    }

    /**
     * Removes only the selected marker, not a stored effect, and clears the selection.
     */
    private void removeEffect() {
        //移除当前选中
        if (!TextUtils.isEmpty(uniqueKey)) {
            tuneView.removeEffect(uniqueKey);
            uniqueKey = null;
        }
    }

    /**
     * Removes the effect from both meshTune and the timeline; uniqueKey is left as it is.
     */
    private void removeEffect(MeshTuneEffect effect) {
        meshTune.deleteMeshEffect(effect.getElementId(), effect.getUniqueKey());
        tuneView.removeEffect(effect.getUniqueKey());

    }

    /**
     * Handles a cancelled or failed edit: a marker that already has content is only deselected,
     * while an empty one is removed along with both popups.
     */
    private void changeEffect() {
        TuneEffectView effectView = tuneView.findEffect(uniqueKey);
        if (effectView == null) {
            uniqueKey = null;
            return;
        }
        if (!effectView.isEmpty()) {
            effectView.setSelected(false);
            return;
        }
        tuneView.removeEffect(uniqueKey);
        tuneView.hidePop();
        uniqueKey = null;
        popHide();
    }

    private void changeEffect(MeshDevice device, boolean isFaster) {
        TuneEffectView effectView = tuneView.findEffect(uniqueKey);
        if (effectView == null) {
            uniqueKey = null;
            return;
        }
        effectView.setSelected(false);
        MeshTuneEffect effect = effectView.getMeshTuneEffect();
        if (effect == null) {
            uniqueKey = null;
            return;
        }
        int elementId = effect.getElementId();
        // A device effect cannot sit in the scene row, so the marker is dropped.
        if (elementId == 0) {
            //场景组件不适用，移除效果
            tuneView.removeEffect(uniqueKey);
            uniqueKey = null;
            return;
        }
        effectView.setSelected(false);
        MeshTuneEffect item = meshTune.findMeshEffect(elementId, uniqueKey);
        // A marker not yet stored is built and inserted. Otherwise the marker's effect and the
        // stored one are both rebuilt, so they match whether or not they are the same object; the
        // result is then sent once.
        if (item == null) {
            //新效果，加入列表
            effect.buildCommand(device, isFaster);
            meshTune.insertEffect(effect);
            effectView.invalidate();
        } else {
            effect.buildCommand(device, isFaster);
            item.buildCommand(device, isFaster);
        }
        calleffect(effect);
    }

    /**
     * Copies the popup agent's settings onto the live group (tag type 2) or device, then rebuilds
     * the effect from it; when the target cannot be found, nothing changes.
     */
    private void changeEffect(MeshAgent meshAgent, MeshTuneEffect meshTuneEffect, boolean faster) {
        if (meshAgent.getTagType() == 2) {
            MeshGroup group = meshBle.getGroup(meshAgent.getShortAddr());
            if (group != null) {
                group.setState(meshAgent.getState());
                group.setLevel(meshAgent.getLevel());
                group.setModeId(meshAgent.getModeId());
                group.setFaddTime(meshAgent.getFaddTime());
                group.setSwitchTime(meshAgent.getSwitchTime());
                group.setState(meshAgent.getState());
                group.setDelayId(meshAgent.getDelayId());
                group.setDelayStartMillisecond(meshAgent.getDelayStartMillisecond());
                group.setLevel(meshAgent.getLevel());
                changeEffect(group, faster);
            }
        } else {
            MeshDevice meshDevice = meshBle.getMeshDevice(meshAgent.getShortAddr());
            if (meshDevice != null) {
                meshDevice.setState(meshAgent.getState());
                meshDevice.setLevel(meshAgent.getLevel());
                meshDevice.setModeId(meshAgent.getModeId());
                meshDevice.setFaddTime(meshAgent.getFaddTime());
                meshDevice.setState(meshAgent.getState());
                meshDevice.setSwitchTime(meshAgent.getSwitchTime());
                meshDevice.setDelayId(meshAgent.getDelayId());
                meshDevice.setDelayStartMillisecond(meshAgent.getDelayStartMillisecond());
                meshDevice.setLevel(meshAgent.getLevel());
                changeEffect(meshDevice, faster);
            }
        }

    }

    /**
     * Same as the overload above, but sets the chosen color and mode -1 on the target before the
     * effect is rebuilt.
     */
    private void changeEffect(MeshAgent meshAgent, MeshTuneEffect meshTuneEffect, int color, boolean faster) {
        if (meshAgent.getTagType() == 2) {
            MeshGroup group = meshBle.getGroup(meshAgent.getShortAddr());
            if (group != null) {
                group.setState(meshAgent.getState());
                group.setLevel(meshAgent.getLevel());
                group.setModeId(-1);
                group.setFaddTime(meshAgent.getFaddTime());
                group.setSwitchTime(meshAgent.getSwitchTime());
                group.setColor(color);
                group.setState(meshAgent.getState());
                group.setDelayId(meshAgent.getDelayId());
                group.setDelayStartMillisecond(meshAgent.getDelayStartMillisecond());
                group.setLevel(meshAgent.getLevel());
                changeEffect(group, faster);
            }
        } else {
            MeshDevice meshDevice = meshBle.getMeshDevice(meshAgent.getShortAddr());
            if (meshDevice != null) {
                meshDevice.setState(meshAgent.getState());
                meshDevice.setLevel(meshAgent.getLevel());
                meshDevice.setModeId(-1);
                meshDevice.setColor(color);
                meshDevice.setFaddTime(meshAgent.getFaddTime());
                meshDevice.setState(meshAgent.getState());
                meshDevice.setSwitchTime(meshAgent.getSwitchTime());
                meshDevice.setDelayId(meshAgent.getDelayId());
                meshDevice.setDelayStartMillisecond(meshAgent.getDelayStartMillisecond());
                meshDevice.setLevel(meshAgent.getLevel());
                changeEffect(meshDevice, faster);
            }
        }
    }

    private void changeEffect(MeshGroup group, boolean isFaster) {
        TuneEffectView effectView = tuneView.findEffect(uniqueKey);
        if (effectView == null) {
            uniqueKey = null;
            return;
        }
        MeshTuneEffect meshTuneEffect = effectView.getMeshTuneEffect();
        if (meshTuneEffect == null) {
            uniqueKey = null;
            return;
        }
        //更新命令
        meshTuneEffect.buildCommand(group, group.getColor(), isFaster);
        int elementId = meshTuneEffect.getElementId();
        if (elementId <= 0) {
            tuneView.removeEffect(uniqueKey);
            uniqueKey = null;
            return;
        }

        effectView.setSelected(false);
        MeshTuneEffect item = meshTune.findMeshEffect(elementId, uniqueKey);
        if (item == null) {
            meshTune.insertEffect(meshTuneEffect);
            effectView.invalidate();
        } else {
            item.buildCommand(group, group.getColor(), isFaster);
        }
        calleffect(meshTuneEffect);

    }

    private void changeEffect(MeshScene scene) {
        TuneEffectView effectView = tuneView.findEffect(uniqueKey);
        if (effectView == null) {
            uniqueKey = null;
            return;
        }

        MeshTuneEffect newEffect = effectView.getMeshTuneEffect();
        if (newEffect == null) {
            uniqueKey = null;
            return;
        }

        int elementId = newEffect.getElementId();
        // Only the scene row accepts a scene, so a marker in another row is removed.
        if (elementId != 0) {
            //非场景组件，移除效果
            tuneView.removeEffect(uniqueKey);
            uniqueKey = null;
            return;
        }

        MeshTuneEffect item = meshTune.findMeshEffect(elementId, uniqueKey);
        if (item == null) {
            //新效果，未选择场景则移除
            if (scene == null) {
                tuneView.removeEffect(uniqueKey);
                uniqueKey = null;
                return;
            }

            newEffect.buildCommand(scene);
            meshTune.insertEffect(newEffect);
        } else {
            if (scene != null) {
                //更新命令
                newEffect.buildCommand(scene);
                item.buildCommand(scene);
            }
        }

    }

    /**
     * Rebuilds the timeline from meshTune: all markers are cleared, the row count and list are set
     * from the element list, and one marker is added for each stored effect of each element.
     */
    private void reloadEffect() {
        if (meshTune != null) {
            tuneView.removeEffectAll();
            tuneView.setElementCount(meshTune.getElementList().size());
            List<MeshTuneElement> elementList = meshTune.getElementList();
            mAdapterElement.reload(elementList);

            for (MeshTuneElement element : elementList) {
                List<MeshTuneEffect> effects = element.getEffectList();

                for (MeshTuneEffect effect : effects) {
                    TuneEffectView effectView = new TuneEffectView(getContext(), effect);
                    tuneView.addView(effectView);
                }

            }

        }
    }

    /**
     * Click handler of the popup's buttons: the popup is hidden first, and uniqueKey is set from
     * the popup's effect so the changeEffect overloads and the picker results find the right
     * marker.
     */
    class QuickClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            //快速编辑
            popHide();
            boolean isFaster = quickView.isFaster();
            MeshTuneEffect meshTuneEffect = quickView.getEffect();
            uniqueKey = meshTuneEffect.getUniqueKey();
            MeshAgent meshAgent = quickView.getMeshAgent();
            switch (view.getId()) {
                case R.id.effect_pop_ibt_effect11:
                    meshAgent.setState(0);
                    changeEffect(meshAgent, meshTuneEffect, isFaster);
                    break;
                case R.id.effect_pop_ibt_effect12:
                    meshAgent.setState(1);
                    changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#FFFFFF"), isFaster);
                    break;
                case R.id.effect_pop_ibt_effect13:
                    meshAgent.setState(1);
                    changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#FF0000"), isFaster);
                    break;
                case R.id.effect_pop_ibt_effect14:
                    meshAgent.setState(1);
                    changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#FF00FF"), isFaster);
                    break;
                case R.id.effect_pop_ibt_effect21:
                    meshAgent.setState(1);
                    changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#0000FF"), isFaster);
                    break;
                case R.id.effect_pop_ibt_effect22:
                    meshAgent.setState(1);
                    changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#00FFFF"), isFaster);
                    break;
                case R.id.effect_pop_ibt_effect23:
                    meshAgent.setState(1);
                    changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#00FF00"), isFaster);
                    break;
                case R.id.effect_pop_ibt_effect24:
                    meshAgent.setState(1);
                    changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#FFFF00"), isFaster);
                    break;
                case R.id.effect_pop_tv_create_scene:
                    SingleBackActivity.showSimpleBackForResult(TuneDetails1Fragment.this, REQ_SELECT_SCENE, SingleBackPage.SELECT_SCENE, new Bundle());
                    break;
                case R.id.effect_pop_modify_tv_edit:
                    if (meshAgent.getTagType() == 3) {
                        SingleBackActivity.showSimpleBackForResult(TuneDetails1Fragment.this, REQ_SELECT_SCENE, SingleBackPage.SELECT_SCENE, new Bundle());
                    } else {
                        Bundle bundle = new Bundle();
                        // The effect's own speed flag goes to the function picker, which returns
                        // it under the same key for onActivityResult.
                        bundle.putBoolean("bunlde_tune_speed", meshTuneEffect.isFaster());
                        bundle.putSerializable("tag_device", meshAgent);
                        SingleBackActivity.showSimpleBackForResult(TuneDetails1Fragment.this, REQ_SELECT_FUNCTION, SingleBackPage.TUNE_SELECT_FUNCTION, bundle);
                    }
                    break;
                case R.id.effect_pop_modify_tv_delete:
                    removeEffect(meshTuneEffect);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Playback is released before leaving, so no effect commands keep being sent; the tune
        // list page then opens.
        if (tunePlayView != null) {
            tunePlayView.releasePlay();
        }
        super.onBackPressed();
        SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.TUNE_LIST, 536870912);
    }
}
