/*
 * Lets the user drive a light belt's dynamic effect live: each change to the chosen mode, colour
 * picks, direction, point style or speed is sent straight to the device through callDynamic. State
 * lives in four fields: the target agent from the arguments, the chosen Dynamic, the colorMode
 * bitmask and dynamicPoint. Nothing is sent until both the agent and a mode are known, so controls
 * touched before then only update local state.
 */
package com.lannedex.mesh.ble.ui.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.Dynamic;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragment;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.widgets.DynamicSelectColorView;
import com.lannedex.mesh.ble.ui.widgets.SelectGuideView;
import com.lannedex.mesh.ble.ui.widgets.SpeedView;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;
import java.util.Locale;

public class LightBeltDynamicFragment extends SingleBackFragment implements RadioGroup.OnCheckedChangeListener {

	@Bind(R.id.fragment_light_belt_dynamic_sgv)                     SelectGuideView selectGuideView;
	@Bind(R.id.fragment_light_belt_dynamic_select_color)            DynamicSelectColorView selectColorView;
	@Bind(R.id.fragment_light_belt_dynamic_rgp_mode_style)          RadioGroup               rgpStyle;
	@Bind(R.id.fragment_light_belt_dynamic_rgp_mode_direction)      RadioGroup               rgpDirection;
	@Bind(R.id.fragment_light_belt_dynamic_speedview)               SpeedView speedView;

	private MeshAgent tagAgent;

	/**
	 * Bitmask sent with each call. Bit 0 is set when the reverse direction is checked, and bits 1
	 * to 7 follow the seven colour selectors select1 to select7.
	 */
	private int colorMode = 0;

	private Dynamic dynamic = null;

	private int dynamicPoint = 1;// 1 单点循环、3 三点循环、6 六点循环

	private static final int DYNAMIC_POINT1 = 1;
	private static final int DYNAMIC_POINT3 = 3;
	private static final int DYNAMIC_POINT6 = 6;

	private static final int REQ_BELT_SELECT_DEVICEMODE = 131;

	/**
	 * Passes the target device in; initView reads it back under the same "tag_device" key.
	 */
	public static LightBeltDynamicFragment getInstance(MeshAgent tagAgent){
		LightBeltDynamicFragment instance = new LightBeltDynamicFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("tag_device", tagAgent);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// Sets colour bit 1, so colorMode starts at 2 (binary 10). callDynamic returns early here
		// because tagAgent is not read until further down.
		changeColorMode(true, 1);
		rgpStyle.setOnCheckedChangeListener(this);
		rgpDirection.setOnCheckedChangeListener(this);
		selectColorView.setDynamicSelectColorListener(new DynamicSelectColorView.DynamicSelectColorListener() {
			@Override
			public void onDynamicSelectColor(View view) {
				switch (view.getId()){
					case R.id.select1:
						changeColorMode(view.isSelected(), 1);
						break;
					case R.id.select2:
						changeColorMode(view.isSelected(), 2);
						break;
					case R.id.select3:
						changeColorMode(view.isSelected(), 3);
						break;
					case R.id.select4:
						changeColorMode(view.isSelected(), 4);
						break;
					case R.id.select5:
						changeColorMode(view.isSelected(), 5);
						break;
					case R.id.select6:
						changeColorMode(view.isSelected(), 6);
						break;
					case R.id.select7:
						changeColorMode(view.isSelected(), 7);
						break;
				}
			}
		});
		// Every seek event, including the start and stop of a drag, resends the mode, so the
		// device follows the slider while it moves.
		speedView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				callDynamic();
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar) {
				callDynamic();
			}

			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				callDynamic();
			}
		});
		tagAgent = (MeshAgent) getArguments().getSerializable("tag_device");
		if(tagAgent != null) {
			int mainType = tagAgent.getMainType();
			int modeId = tagAgent.getModeId();
			List<Dynamic> list = Dynamic.getBeltModes();
			// Main type 8 swaps in the bunch mode list in place of the belt list. The saved modeId
			// is looked up in whichever list applies; if nothing matches, dynamic stays null and
			// no command is sent until a mode is picked.
			if(mainType == 8){
				list = Dynamic.getBunchModes();
			}
			for(Dynamic item : list){
				if(item.getModeId() == modeId){
					dynamic = item;
					selectGuideView.setTvSelect(getString(dynamic.getNameId()));
					break;
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQ_BELT_SELECT_DEVICEMODE:
				if (resultCode == Activity.RESULT_OK) {
					dynamic = (Dynamic) data.getSerializableExtra("bundle_dynamic");
					if (dynamic != null) {
						selectGuideView.setTvSelect(getString(dynamic.getNameId()));
						callDynamic();
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@OnClick({R.id.fragment_light_belt_dynamic_sgv}) public void onClickDynamicBelt(View view){
		switch (view.getId()){
			case R.id.fragment_light_belt_dynamic_sgv:{
				Bundle bundle = new Bundle();
				// The selection page is always given main type 9 here, whatever the target
				// device's own main type is.
				bundle.putInt("bundle_device_main_type", 9);
				SingleBackActivity.showSimpleBackForResult(this, REQ_BELT_SELECT_DEVICEMODE, SingleBackPage.SELECT_DYNAMIC, bundle);
				break;
			}
		}
	}

	private void changeColorMode(boolean isSelected, int colorMode){
		if(isSelected){
			// Example: from 2, selecting colour 3 gives 2 | 8 = 10 (binary 1010). Checking reverse
			// then gives 11 (1011), and deselecting colour 1 gives 9 (1001).
			this.colorMode |= (1 << colorMode);
		}else{
			this.colorMode &= ~(1 << colorMode);
		}
		LogUtils.i(String.format(Locale.getDefault(),"%d  %s", this.colorMode, Integer.toBinaryString(this.colorMode)));
		callDynamic();
	}

	private void callDynamic(){
		if(tagAgent == null){
			return;
		}
		if(dynamic == null){
			return;
		}
		// The current speedView progress is sent as the speed, together with the mode id, colour
		// bitmask and point count, addressed by the agent's short address.
		int speed = speedView.getProgress();
		meshBle.callMode(tagAgent.getShortAddr(), dynamic.getModeId(), speed, colorMode ,dynamicPoint);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()){
			case R.id.fragment_light_belt_dynamic_rgp_mode_style:{
				switch (checkedId){
					case R.id.fragment_light_belt_dynamic_rbt_mode_style_point1:
						dynamicPoint = DYNAMIC_POINT1;
						callDynamic();
						break;
					case R.id.fragment_light_belt_dynamic_rbt_mode_style_point3:
						dynamicPoint = DYNAMIC_POINT3;
						callDynamic();
						break;
					case R.id.fragment_light_belt_dynamic_rbt_mode_style_point6:
						dynamicPoint = DYNAMIC_POINT6;
						callDynamic();
						break;
				}
				break;
			}
			case R.id.fragment_light_belt_dynamic_rgp_mode_direction:{
				// Any check in the direction group rewrites bit 0: it is set for reverse and
				// cleared for every other button.
				changeColorMode(checkedId == R.id.fragment_light_belt_dynamic_rbt_mode_direction_reverse, 0);
				break;
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_light_belt_dynamic;
	}
}
