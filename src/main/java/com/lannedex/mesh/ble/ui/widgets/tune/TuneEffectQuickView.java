/*
 * Floating panel for one tune effect, made of top, center and bottom sections with eight effect
 * buttons, a speed toggle, a state label and create-scene, edit and delete buttons. update stores
 * the agent and effect, chooses which sections show from the agent's tag type and main type, then
 * fills the speed toggle and label. cacleHeight later sums the heights of the visible sections, so
 * its result follows the last update. Button clicks are forwarded to one listener given through
 * setOnClickListener, and setXY supplies the position that getX and getY return.
 */
package com.lannedex.mesh.ble.ui.widgets.tune;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.bean.tune.MeshTuneEffect;

import java.util.Locale;

public class TuneEffectQuickView extends FrameLayout implements View.OnClickListener {

    private ConstraintLayout layoutTop;
    private LinearLayout layoutCenter;
    private FrameLayout layoutBottom;
    private LinearLayout layoutModifyRoot;
    private ImageButton ibtEffect11;
    private ImageButton ibtEffect12;
    private ImageButton ibtEffect13;
    private ImageButton ibtEffect14;
    private ImageButton ibtEffect21;
    private ImageButton ibtEffect22;
    private ImageButton ibtEffect23;
    private ImageButton ibtEffect24;
    private ToggleButton tbSpeed;
    private TextView tvStateName;
    private Button btCreateScene;
    private Button btModifyEdit;
    private Button btModifyDel;
    private OnClickListener onClickListener;
    private MeshTuneEffect effect;
    private MeshAgent meshAgent;

    public TuneEffectQuickView(@NonNull Context context) {
        this(context, null);
    }

    public TuneEffectQuickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TuneEffectQuickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot true puts the inflated views directly under this FrameLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_pop_tune, this, true);
        layoutTop = findViewById(R.id.effect_pop_layout_top);
        ibtEffect11 = findViewById(R.id.effect_pop_ibt_effect11);
        ibtEffect11.setOnClickListener(this);
        ibtEffect12 = findViewById(R.id.effect_pop_ibt_effect12);
        ibtEffect12.setOnClickListener(this);
        ibtEffect13 = findViewById(R.id.effect_pop_ibt_effect13);
        ibtEffect13.setOnClickListener(this);
        ibtEffect14 = findViewById(R.id.effect_pop_ibt_effect14);
        ibtEffect14.setOnClickListener(this);

        ibtEffect21 = findViewById(R.id.effect_pop_ibt_effect21);
        ibtEffect21.setOnClickListener(this);
        ibtEffect22 = findViewById(R.id.effect_pop_ibt_effect22);
        ibtEffect22.setOnClickListener(this);
        ibtEffect23 = findViewById(R.id.effect_pop_ibt_effect23);
        ibtEffect23.setOnClickListener(this);
        ibtEffect24 = findViewById(R.id.effect_pop_ibt_effect24);
        ibtEffect24.setOnClickListener(this);
        // The speed toggle gets no click listener; its state is read through isFaster instead.
        tbSpeed = findViewById(R.id.effect_quick_speed);

        layoutCenter = findViewById(R.id.effect_pop_layout_center);
        tvStateName = findViewById(R.id.effect_quick_state_name);
        layoutBottom = findViewById(R.id.effect_pop_layout_bottom);

        btCreateScene = findViewById(R.id.effect_pop_tv_create_scene);
        btCreateScene.setOnClickListener(this);

        layoutModifyRoot = findViewById(R.id.effect_pop_layout_edit);
        btModifyEdit = findViewById(R.id.effect_pop_modify_tv_edit);
        btModifyEdit.setOnClickListener(this);
        btModifyDel = findViewById(R.id.effect_pop_modify_tv_delete);
        btModifyDel.setOnClickListener(this);

    }

    public MeshTuneEffect getEffect() {
        return effect;
    }

    /**
     * update,同时判断tagType。
     *
     * @param meshAgent
     * @param meshTuneEffect
     */
    public void update(@NonNull MeshAgent meshAgent, @NonNull MeshTuneEffect meshTuneEffect) {
        // Both fields are stored before any branch, so getEffect and getMeshAgent reflect this
        // call even when a case returns early.
        effect = meshTuneEffect;
        this.meshAgent = meshAgent;

        boolean isEmpty = meshTuneEffect.isEmpty();
        int tagType = meshAgent.getTagType();
        // Tag types 0 and 2 leave the switch and go on to the main type check and the label; 3 and
        // every other value set visibility and return without touching the speed toggle, and only
        // 3 with a non-empty effect sets the label, to the agent's name.
        switch (tagType) {
            case 0:
            case 2:
                break;
            case 3:
                layoutTop.setVisibility(View.GONE);
                // An empty effect under tag type 3 shows only the bottom section with the
                // create-scene button, hiding the edit and delete row.
                if (isEmpty) {
                    layoutCenter.setVisibility(View.GONE);
                    layoutBottom.setVisibility(View.VISIBLE);
                    layoutModifyRoot.setVisibility(View.GONE);
                    btCreateScene.setVisibility(View.VISIBLE);
                    return;
                }
                setState(meshAgent.getName());
                layoutCenter.setVisibility(View.VISIBLE);
                layoutBottom.setVisibility(View.VISIBLE);
                layoutModifyRoot.setVisibility(View.VISIBLE);
                btCreateScene.setVisibility(View.GONE);
                return;
            default:
                layoutTop.setVisibility(View.VISIBLE);
                layoutCenter.setVisibility(View.GONE);
                layoutBottom.setVisibility(View.VISIBLE);
                layoutModifyRoot.setVisibility(View.VISIBLE);
                btCreateScene.setVisibility(View.GONE);
                return;
        }
        // Main type 3 hides the top and center sections, while any other main type shows all
        // three; both keep the edit row and hide create scene.
        if (meshAgent.getMainType() == 3) {
            layoutTop.setVisibility(View.GONE);
            layoutCenter.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.VISIBLE);
            layoutModifyRoot.setVisibility(View.VISIBLE);
            btCreateScene.setVisibility(View.GONE);
        } else {
            layoutTop.setVisibility(View.VISIBLE);
            layoutCenter.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.VISIBLE);
            layoutModifyRoot.setVisibility(View.VISIBLE);
            btCreateScene.setVisibility(View.GONE);
        }
        Resources res = getContext().getResources();
        String strDynamicType = res.getString(R.string.color);
        // With these defaults the label is the color string alone whenever the effect is empty or
        // its mode id is outside 1 to 4.
        String strDetail = "";
        if (isEmpty) {
            // An empty effect always resets the toggle to checked.
            tbSpeed.setChecked(true);
        } else {
            boolean isFaster = meshTuneEffect.isFaster();
            tbSpeed.setChecked(isFaster);
            int modeId = meshTuneEffect.getModeId();
            // Modes 1 to 4 each pick their own dynamic label and append the shade text when the
            // fade time is nonzero, else the jump text; e.g. mode 2 with fade time 0 shows
            // lable_dynamic2 followed by lable_dynamic_mode_jump.
            switch (modeId) {
                case 1:
                    strDynamicType = res.getString(R.string.lable_dynamic1);
                    if (meshTuneEffect.getFaddTime() != 0) {
                        strDetail = res.getString(R.string.lable_dynamic_mode_shade);
                    } else {
                        strDetail = res.getString(R.string.lable_dynamic_mode_jump);
                    }

                    break;
                case 2:
                    strDynamicType = res.getString(R.string.lable_dynamic2);
                    if (meshTuneEffect.getFaddTime() != 0) {
                        strDetail = res.getString(R.string.lable_dynamic_mode_shade);
                    } else {
                        strDetail = res.getString(R.string.lable_dynamic_mode_jump);
                    }
                    break;
                case 3:
                    strDynamicType = res.getString(R.string.lable_dynamic3);
                    if (meshTuneEffect.getFaddTime() != 0) {
                        strDetail = res.getString(R.string.lable_dynamic_mode_shade);
                    } else {
                        strDetail = res.getString(R.string.lable_dynamic_mode_jump);
                    }
                    break;
                case 4:
                    strDynamicType = res.getString(R.string.lable_dynamic4);
                    if (meshTuneEffect.getFaddTime() != 0) {
                        strDetail = res.getString(R.string.lable_dynamic_mode_shade);
                    } else {
                        strDetail = res.getString(R.string.lable_dynamic_mode_jump);
                    }
                    break;
            }
        }
        // Joins the two strings with no separator.
        setState(String.format(Locale.getDefault(), "%s%s", strDynamicType, strDetail));
    }

    public void setState(String state) {
        tvStateName.setText(state);
    }

    public boolean isFaster() {
        return tbSpeed.isChecked();
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.onClickListener = l;
    }

    @Override
    public void onClick(View v) {
        // The clicked child is passed on, so the listener tells the buttons apart by view.
        if (null != onClickListener) {
            onClickListener.onClick(v);
        }
    }

    public float getShadowTopHeight() {
        Resources res = getResources();
        return res.getDimension(R.dimen.height_tune_effect_pop_shadow_top);
    }

    public float getShadowHeightBottom() {
        Resources res = getResources();
        return res.getDimension(R.dimen.height_tune_effect_pop_shadow_bottom);
    }

    /**
     * A fixed sum of the start shadow, panel body and end shadow widths, whichever sections are
     * showing.
     */
    public float cacleWidth() {
        Resources res = getResources();
        float width = res.getDimension(R.dimen.width_tune_effect_pop_shadow_start) + res.getDimension(R.dimen.width_tune_effect_pop) + res.getDimension(R.dimen.width_tune_effect_pop_shadow_end);
        return width;
    }

    /**
     * Starts from both shadow heights and adds the top, center and bottom heights only for
     * sections that are VISIBLE, so call it after update; e.g. tag type 3 with an empty effect
     * adds only the bottom height.
     */
    public float cacleHeight() {
        float height = getShadowTopHeight() + getShadowHeightBottom();
        if (layoutTop.getVisibility() == View.VISIBLE) {
            height += getResources().getDimension(R.dimen.height_tune_effect_pop_top);
        }
        if (layoutCenter.getVisibility() == View.VISIBLE) {
            height += getResources().getDimension(R.dimen.height_tune_effect_pop_center);
        }
        if (layoutBottom.getVisibility() == View.VISIBLE) {
            height += getResources().getDimension(R.dimen.height_tune_effect_pop_bottom);
        }
        return height;
    }

    /**
     * Replaces only the agent, leaving visibility, effect and label as the last full update set
     * them.
     */
    public void update(@NonNull MeshAgent meshAgent) {
        this.meshAgent = meshAgent;
    }

    public MeshAgent getMeshAgent() {
        return meshAgent;
    }

    /**
     * Position held for callers, 0 until setXY is called.
     */
    private float x = 0;
    private float y = 0;

    public void setXY(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }


}
