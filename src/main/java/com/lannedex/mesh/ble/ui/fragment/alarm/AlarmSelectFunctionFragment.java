/*
 * Edits what one alarm does to its target device and returns the edited MeshAlarm to the caller.
 * The alarm arrives in the arguments under BUNDLE_ALARM. Close and open set its on/off state
 * directly, while change opens the light detail page for the target device and copies the returned
 * light settings into the alarm. Each completed path ends in close(), which puts the alarm back
 * under BUNDLE_ALARM with RESULT_OK and finishes the activity.
 */
package com.lannedex.mesh.ble.ui.fragment.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.bean.alarm.MeshAlarm;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.utils.LeColorUtils;

public class AlarmSelectFunctionFragment extends SingleBackFragmentEx {

	private MeshAlarm meshAlarm;
	public static final String BUNDLE_ALARM = "bundle_alarm";
	private static final int REQ_CODE_LIGHTS_DETAILS = 88;

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		meshAlarm = (MeshAlarm) getArguments().get(BUNDLE_ALARM);
		// With no alarm there is nothing to edit, so the activity is finished and the title is
		// never set.
		if(meshAlarm == null){
			mBaseActivity.finish();
			return;
		}
		tagActivity.tvTitle.setText(meshAlarm.getTagDevice().getName());
	}

	@OnClick({
			R.id.adapter_alarm_select_enable_tv_close,
			R.id.adapter_alarm_select_enable_tv_open,
			R.id.adapter_alarm_select_enable_tv_change,
	}) public void onClickEnable(View view){
		switch (view.getId()){
			case R.id.adapter_alarm_select_enable_tv_close:
				if(meshAlarm != null){
					meshAlarm.setCmd((byte) 1);
					meshAlarm.setOpen(false);
					close();
				}
				break;
			case R.id.adapter_alarm_select_enable_tv_open:
				if(meshAlarm != null){
					meshAlarm.setCmd((byte) 1);
					meshAlarm.setOpen(true);
					close();
				}
				break;
			case R.id.adapter_alarm_select_enable_tv_change:
				if(meshAlarm != null) {
					// The target device is wrapped in a MeshAgent marked as an edit and sent under
					// "tag_device"; the detail page's answer comes back in onActivityResult under
					// REQ_CODE_LIGHTS_DETAILS.
					MeshAgent agent = new MeshAgent(0, 0, meshAlarm.getTagDevice());
					agent.setFrom(MeshAgent.From.EDIT);
					Bundle bundle = new Bundle();
					bundle.putSerializable("tag_device", agent);
					SingleBackActivity.showSimpleBackForResult(this, REQ_CODE_LIGHTS_DETAILS, SingleBackPage.LIGHT_DETAIL, bundle);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQ_CODE_LIGHTS_DETAILS:
				if (resultCode == Activity.RESULT_OK && data != null) {
					// Set first so that the alarm still carries command 1 if the result holds no
					// MeshAgent; otherwise the agent's data type overwrites it just below.
					meshAlarm.setCmd((byte) 1);
					MeshAgent meshAgent = (MeshAgent) data.getSerializableExtra("tag_device");
					if (meshAgent != null) {
						meshAlarm.setCmd((byte) meshAgent.getDataType());
						meshAlarm.setColor(meshAgent.getColor());
						// The light takes a colour as hue and saturation (getParams).
						int[] hsl = new int[3];
						LeColorUtils.COLOR2HSL(meshAgent.getColor(), hsl);
						// Only the first two values that COLOR2HSL writes are kept. Each is cast
						// to byte, so only its low 8 bits survive (for example, 300 becomes 44).
						meshAlarm.setHue((byte) hsl[0]);
						meshAlarm.setSat((byte) hsl[1]);
						meshAlarm.setOpen(true);
						meshAlarm.setLevel((byte) meshAgent.getLevel());
						meshAlarm.setDynamicId((byte) meshAgent.getModeId());
						meshAlarm.setFadeTime((byte) meshAgent.getFaddTime());
						meshAlarm.setSwitchTime(meshAgent.getSwitchTime());
						meshAlarm.setCct((byte) meshAgent.getCct());
					}
					close();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	private void close(){
		Intent intent = new Intent();
		intent.putExtra(BUNDLE_ALARM, meshAlarm);
		mBaseActivity.setResult(Activity.RESULT_OK, intent);
		mBaseActivity.finish();
	}

	@Override public int getLayoutId() {
		return R.layout.fragment_alarm_select_function;
	}
}
