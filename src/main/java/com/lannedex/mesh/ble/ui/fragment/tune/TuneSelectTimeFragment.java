/*
 * Lets the user set a tune's length on a wheel of minutes 0–9 and seconds 0–59, then opens the
 * tune detail page with that length in milliseconds. The wheel starts at its maximum of 9:59, and
 * each change disables next when both parts read zero.
 */
package com.lannedex.mesh.ble.ui.fragment.tune;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.tune.MeshTune;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.fragment.step.BaseStepFragment;
import com.lannedex.mesh.ble.ui.widgets.NumberWheel;
import com.lannedex.mesh.ble.ui.widgets.TimeWheel;

/**
 * 选择调光的时间长度
 */
public class TuneSelectTimeFragment extends BaseStepFragment implements NumberWheel.OnNumberWheelChangedListener {

    private static final int TUNE_TIME_MINUTE_MIN = 0;
    private static final int TUNE_TIME_MINUTE_MAX = 9;
    private static final int TUNE_TIME_SECOND_MIN = 0;
    private static final int TUNE_TIME_SECOND_MAX = 59;

    private TimeWheel timeWidget = null;

    @Override
    public String getTitle() {

        return getString(R.string.title_tune);
    }

    @Override
    public String getHeaderTitle() {

        return getString(R.string.tune_lable_select_tune_time_length);
    }

    @Override
    public View getContainerView(ViewGroup parent) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_time_wheel, parent, false);
        timeWidget = (TimeWheel) root.findViewById(R.id.layout_time_wheel);
        timeWidget.setOnNumberWheelChangedListener(this);
        timeWidget.resetLeftRegion(TUNE_TIME_MINUTE_MIN, TUNE_TIME_MINUTE_MAX);
        timeWidget.resetRightRegion(TUNE_TIME_SECOND_MIN, TUNE_TIME_SECOND_MAX);
        return root;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Starts at 9:59 so next is usable at once; setMintue receives the seconds maximum and
        // setHour the minutes maximum, matching how getSecond and getMinute read them back.
        timeWidget.setMintue(TUNE_TIME_SECOND_MAX);
        timeWidget.setHour(TUNE_TIME_MINUTE_MAX);
    }

    @Override
    public void onChanged(NumberWheel wheel, int leftValue, int rightValue) {
        // 0:00 is the only value rejected.
        boolean empty = (leftValue == 0 && rightValue == 0);
        stepNext.setEnabled(!empty);
    }

    public int getMinute() {
        return timeWidget.getHour();
    }

    public int getSecond() {
        return timeWidget.getMintue();
    }

    /**
     * 点击下一步
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.step_footer_btn:
                int minute = getMinute();
                int second = getSecond();
                // The tune is read from the arguments on each click; if it is missing, next does
                // nothing.
                MeshTune meshTune = (MeshTune) getArguments().getSerializable("bundle_mesh_tune");
                if (meshTune != null) {
                    // Converts to milliseconds, for example 9 min 59 s gives 9*60000 + 59*1000 =
                    // 599000.
                    meshTune.setTotalTime(minute * 60 * 1000 + second * 1000);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundle_tune_detail", meshTune);
                    SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.TUNE_DETAILS, bundle);
                }
                break;
        }
    }
}
