/*
 * Edits one atmosphere's colour and brightness while driving a target mesh agent live. initView
 * takes the atmosphere and the agent from the arguments, styles the host toolbar, and loads the
 * atmosphere's colour, picker image and level into the views. Picker and seek bar callbacks send
 * each change straight to the agent. The complete menu item copies the final picker colour and
 * level into the atmosphere and returns it to the caller.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;

import butterknife.Bind;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.Atmosphere;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.ui.SingleBackFragment;
import com.lannedex.mesh.ble.ui.widgets.ColorPickerView;
import com.lannedex.mesh.ble.ui.widgets.HopSeekBar;

/**
 * 编辑情境
 */
public class EditAtmosphereFragment extends SingleBackFragment
        implements ColorPickerView.ColorPickerViewListener, SeekBar.OnSeekBarChangeListener {

    private Atmosphere mAtmosphere;
    private MeshAgent tagAgent;

    @Bind(R.id.fragment_eidt_atmosphere_color_cpview)
    ColorPickerView mColorPickerView;

    @Bind(R.id.fragment_eidt_atmosphere_color_view_preview)
    View mPreviewView;

    @Bind(R.id.fragment_eidt_atmosphere_color_sbar_bright)
    HopSeekBar mSeekBar;

    public final static String TAGER_ATMOSPHERE = "Tager_Atmosphere";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_edit_atmosphere;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu runs and the complete item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mAtmosphere = getArguments().getParcelable(TAGER_ATMOSPHERE);
        // Either missing argument closes the activity, since later callbacks use one or both of
        // these objects.
        if (mAtmosphere == null) {
            getActivity().finish();
            return;
        }
        tagAgent = (MeshAgent) getArguments().getSerializable("tag_device");
        if (tagAgent == null) {
            getActivity().finish();
            return;
        }
        // Toolbar styling is skipped when the fragment has no tagActivity host.
        if (null != tagActivity) {
            Toolbar toolbar = tagActivity.toolbar;
            toolbar.setBackground(getResources().getDrawable(R.drawable.sharp_title));
            toolbar.setNavigationIcon(R.drawable.selector_nav_white_clear);
            tagActivity.tvTitle.setSupportGradient(false);
            tagActivity.tvTitle.setTextColor(getResources().getColor(R.color.white));
            tagActivity.tvTitle.setText(mAtmosphere.getNameId());
        }

        mPreviewView.setBackgroundColor(mAtmosphere.getColor());
        mColorPickerView.setColorBitmap(mAtmosphere.getResId(), false);
        mColorPickerView.setListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        // This programmatic change reaches onProgressChanged with fromUser false, so loading the
        // level sends no command.
        mSeekBar.setProgress(mAtmosphere.getLevel());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.complete, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem menuItem = menu.findItem(R.id.menu_complete);
        if (null != menuItem) {
            menuItem.setIcon(R.drawable.selector_menu_complete_white);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Picker colour and bar level are read at save time, so the saved values are whatever the
        // views show, not necessarily the last values sent.
        if (item.getItemId() == R.id.menu_complete) {
            mAtmosphere.setColor(mColorPickerView.getColor());
            mAtmosphere.setLevel(mSeekBar.getProgress());
            Intent intent = new Intent();
            // The edited atmosphere goes back under the same key it arrived with.
            intent.putExtra(TAGER_ATMOSPHERE, mAtmosphere);
            mBaseActivity.setResult(Activity.RESULT_OK, intent);
            mBaseActivity.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    //ColorPickerViewListener

    @Override
    public void pickerStart(ColorPickerView colorPickerView) {
        mPreviewView.setBackgroundColor(colorPickerView.getColor());
        // pickerStart sends the colour without setting the agent state, while pickerMove and
        // pickerStop below also mark state 1.
        meshBle.callColor(tagAgent.getShortAddr(), tagAgent.getMainType(), colorPickerView.getColor());
    }

    @Override
    public void pickerMove(ColorPickerView colorPickerView, int newColor) {
        tagAgent.setState(1);
        mPreviewView.setBackgroundColor(newColor);
        meshBle.callColor(tagAgent.getShortAddr(), tagAgent.getMainType(), newColor);
    }

    @Override
    public void pickerStop(ColorPickerView colorPickerView) {
        tagAgent.setState(1);
        mPreviewView.setBackgroundColor(colorPickerView.getColor());
        meshBle.callColor(tagAgent.getShortAddr(), tagAgent.getMainType(), colorPickerView.getColor());
    }

    //onSeekBarChangeListener

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags send commands here, each with the switch on and the new level.
        if (fromUser)
            meshBle.callSwitchAndLevel(tagAgent.getShortAddr(), tagAgent.getMainType(), true, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A touch start sends the current level before any movement.
        meshBle.callSwitchAndLevel(tagAgent.getShortAddr(), tagAgent.getMainType(), true, seekBar.getProgress()
        );
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing the bar records state 1 and the final level on the agent, then sends that
        // level once more.
        tagAgent.setState(1);
        tagAgent.setLevel(seekBar.getProgress());
        meshBle.callSwitchAndLevel(tagAgent.getShortAddr(), tagAgent.getMainType(), true, seekBar.getProgress()
        );
    }
}
