/*
 * Shows what the key's short and long press will do, reading the MeshOneKey from
 * OneKeySettingsActivity on every resume, and forwards clicks to the fragment's view listener.
 * Scene keys show scene names. Other keys show fixed texts chosen by their type, and type 4 also
 * shows the name of its mode.
 */
package com.lannedex.mesh.ble.ui.fragment.onekey;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.Dynamic;
import com.lannedex.mesh.ble.bean.MeshOneKey;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.mesh.ble.ui.OneKeySettingsActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

import java.util.Locale;

/**
 * Last step of the one-key wizard: what a short and a long press will do, each row handing its
 * click to the activity (scene or light mode pickers), and finish, which saves the key.
 */
public class OneKeySelectFinishFragment extends SingleBackFragmentEx {

    @Bind(R.id.fragment_one_key_select_finish_tv_short)
    TextView tvShort;
    @Bind(R.id.fragment_one_key_select_finish_tv_long)
    TextView tvLong;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_one_key_select_finish;
    }

    @OnClick({R.id.fragment_one_key_select_finish_btn_finish, R.id.fragment_one_key_select_shortclick_root,
            R.id.fragment_one_key_select_longclick_root})
    public void onClickFinish(View view) {
        if (mViewListener != null) {
            mViewListener.OnFragmentClick(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Shows the key as the wizard left it; a picker coming back brings this step to the front again.
     */
    private void refresh() {
        // Outside OneKeySettingsActivity, or before that activity has a key, the texts stay as the
        // layout set them.
        if (!(getActivity() instanceof OneKeySettingsActivity)) return;
        MeshOneKey meshOneKey = ((OneKeySettingsActivity) getActivity()).getMeshOneKey();
        if (meshOneKey == null) return;
        // Mesh type 3 shows scene names for both presses and skips the type switch.
        if (meshOneKey.getMeshType() == 3) {
            tvShort.setText(sceneName(meshOneKey.getShortClickSceneId()));
            tvLong.setText(sceneName(meshOneKey.getLongClickSceneId()));
            return;
        }
        // This is the short-press text for every type; only type 4 replaces it.
        tvShort.setText(R.string.onekey_open_and_close);
        switch (meshOneKey.getType()) {
            case 4:
                tvShort.setText(R.string.onekey_dynamic_undefined);
                // Starts as undefined and takes the name of the default mode that has the key's
                // mode id. A mode id outside the defaults keeps the undefined text.
                for (Dynamic dynamic : Dynamic.getDefaults()) {
                    if (dynamic.getModeId() == meshOneKey.getModeId()) {
                        tvShort.setText(dynamic.getNameId());
                    }
                }
                tvLong.setText(R.string.onekey_fast_and_slow);
                break;
            case 3:
                tvLong.setText(R.string.onekey_colors_change);
                break;
            case 2:
                tvLong.setText(R.string.onekey_warm_and_clod);
                break;
            default:
                tvLong.setText(R.string.onekey_function_switch_level);
                break;
        }
    }

    private String sceneName(int sceneId) {
        MeshScene scene = meshBle.getScene(sceneId);
        if (scene == null) {
            return getString(R.string.onekey_scene_undefined);
        }
        String name = scene.getSceneName();
        // An unnamed scene reads as the scene tab title followed by its id, so id 5 shows that
        // title and then 5. A missing scene gives the undefined text.
        return TextUtils.isEmpty(name) ? String.format(Locale.getDefault(), "%s%d", getString(R.string.tab_scene), sceneId) : name;
    }
}
