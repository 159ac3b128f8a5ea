/*
 * Control panel for one mesh light. It shows one colour control at a time, chosen from the picker,
 * the colour lumps and the CCT view, alongside a brightness bar. Each user change is sent through
 * meshBle with the light's short address and main type, and the affected values are also written
 * to the local MeshAgent. onCreateView decides from the agent's types which controls go into
 * colorView and which is shown first, and the arrow buttons cycle through that list. The fragment
 * must be created through getInstance so the agent is present in its arguments.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.ui.base.XFragment;
import com.lannedex.mesh.ble.ui.widgets.CctView;
import com.lannedex.mesh.ble.ui.widgets.ColorLumpView;
import com.lannedex.mesh.ble.ui.widgets.ColorPickerView;
import com.lannedex.mesh.ble.ui.widgets.HopSeekBar;

import java.util.ArrayList;
import java.util.List;

public class LightColorsFragment extends XFragment implements CctView.OnCctViewListener,
        ColorPickerView.ColorPickerViewListener, ColorLumpView.OnColorLumpListener,
        SeekBar.OnSeekBarChangeListener {
    @Bind(R.id.fragment_light_color_cctview)
    CctView cctview;
    @Bind(R.id.fragment_light_color_clview)
    ColorLumpView clView;
    @Bind(R.id.fragment_light_color_cpview)
    ColorPickerView cpView;
    @Bind(R.id.fragment_light_color_sbar_brightness)
    HopSeekBar sbarBright;
    /**
     * Deserialized from the arguments; the fragment updates this copy's cct, colour, level and
     * state as the user changes them.
     */
    private MeshAgent tagAgent;

    @Bind(R.id.fragment_light_color_ibt_left)
    ImageButton ibtLeft;
    @Bind(R.id.fragment_light_color_ibt_right)
    ImageButton ibtRight;
    /**
     * Index into colorView of the one visible control; changeView sets every other control to
     * GONE.
     */
    private int viewIndex = 0;
    private List<View> colorView = null;


    /**
     * The "tag_device" key must match the one onCreateView reads.
     */
    public static LightColorsFragment getInstance(MeshAgent agent) {
        LightColorsFragment colorsFragment = new LightColorsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag_device", agent);
        colorsFragment.setArguments(bundle);
        return colorsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light_colors, container, false);
        ButterKnife.bind(this, view);
        tagAgent = (MeshAgent) getArguments().getSerializable("tag_device");
        // With no agent the activity is closed and no view is returned, so none of the listeners
        // below are registered.
        if (tagAgent == null) {
            mBaseActivity.finish();
            return null;
        }
        sbarBright.setOnSeekBarChangeListener(this);
        cpView.setListener(this);
        cctview.setCctViewListener(this);
        clView.setListener(this);

        colorView = new ArrayList<>();
        ibtLeft.setVisibility(View.VISIBLE);
        ibtRight.setVisibility(View.VISIBLE);
        viewIndex = 0;
        // main type 3: white-only light, shows just the CCT view
        if (tagAgent.getMainType() != 3) {
            colorView.add(cpView);
            colorView.add(clView);

            // A tag type of Integer.MAX_VALUE or main type 6 adds CCT as a third control. For type
            // 6 the page opens on it (index 2); otherwise it opens on the picker (index 0).
            if (tagAgent.getTagType() == Integer.MAX_VALUE || tagAgent.getMainType() == 6) {
                cctview.setProgress(tagAgent.getCct());
                colorView.add(cctview);
                if (tagAgent.getMainType() == 6) {
                    viewIndex = colorView.size() - 1;
                }
            }

        } else {
            ibtLeft.setVisibility(View.INVISIBLE);
            ibtRight.setVisibility(View.INVISIBLE);
            cctview.setProgress(tagAgent.getCct());
            colorView.add(cctview);
        }
        changeView(viewIndex);
        // Setting progress here is programmatic, so onProgressChanged gets fromUser false and
        // sends nothing.
        sbarBright.setProgress(tagAgent.getLevel());
        return view;
    }

    private void changeView(int index) {
        // An out-of-range index, including any index into an empty list, leaves visibility
        // unchanged.
        if (index < 0 || index >= colorView.size()) {
            return;
        }
        for (int i = 0; i < colorView.size(); i++) {
            colorView.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.fragment_light_color_ibt_left, R.id.fragment_light_color_ibt_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fragment_light_color_ibt_left:
                // Wraps around: with three controls, left from 0 goes to 2 and right from 2 goes
                // to 0. When only CCT is shown, the buttons are hidden.
                viewIndex--;
                if (viewIndex < 0) {
                    viewIndex = colorView.size() - 1;
                }
                changeView(viewIndex);
                break;
            case R.id.fragment_light_color_ibt_right:
                viewIndex++;
                if (viewIndex >= colorView.size()) {
                    viewIndex = 0;
                }
                changeView(viewIndex);
                break;
        }
    }

    @Override
    public void onCctChanged(CctView view, int progress) {
        // All three CCT callbacks read the view's own progress, store it and send the same
        // switch-and-CCT command.
        tagAgent.setCct(view.getProgress());
        meshBle.callSwitchAndCct(tagAgent.getShortAddr(), tagAgent.getMainType(), true, view.getProgress());
    }

    @Override
    public void onCctStart(CctView view) {
        tagAgent.setCct(view.getProgress());
        meshBle.callSwitchAndCct(tagAgent.getShortAddr(), tagAgent.getMainType(), true, view.getProgress());
    }

    @Override
    public void onCctStop(CctView view) {
        tagAgent.setCct(view.getProgress());
        meshBle.callSwitchAndCct(tagAgent.getShortAddr(), tagAgent.getMainType(), true, view.getProgress());
    }

    @Override
    public void pickerStart(ColorPickerView view) {
        // Sends the current picker colour without storing it; pickerMove stores each new colour,
        // and pickerStop marks the agent state as 1.
        meshBle.callSwitchAndColor(tagAgent.getShortAddr(), tagAgent.getMainType(), true, view.getColor());
    }

    @Override
    public void pickerMove(ColorPickerView view, int color) {
        tagAgent.setColor(color);
        meshBle.callSwitchAndColor(tagAgent.getShortAddr(), tagAgent.getMainType(), true, color);
    }

    @Override
    public void pickerStop(ColorPickerView view) {
        tagAgent.setState(1);
        meshBle.callSwitchAndColor(tagAgent.getShortAddr(), tagAgent.getMainType(), true, view.getColor());

    }

    /**
     * Sends the clicked color to the light.
     *
     * @param color color can be set to light callSwitchAndColor
     */
    @Override
    public void onColorLumpClick(int color) {
        tagAgent.setColor(color);
        meshBle.callSwitchAndColor(tagAgent.getShortAddr(), tagAgent.getMainType(), true, color);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only user drags send a level command; programmatic progress changes are skipped.
        if (b) {
            meshBle.callSwitchAndLevel(tagAgent.getShortAddr(), tagAgent.getMainType(), true, i);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        meshBle.callSwitchAndLevel(tagAgent.getShortAddr(), tagAgent.getMainType(), true, seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the end of a drag stores the level and state in the agent, while every step in
        // between is still sent to the light.
        tagAgent.setLevel(seekBar.getProgress());
        tagAgent.setState(1);
        meshBle.callSwitchAndLevel(tagAgent.getShortAddr(), tagAgent.getMainType(), true, seekBar.getProgress());
    }
}
