/*
 * Lets the user either switch a light off or go on to its light-detail page, then hands the edited
 * device and a fast/slow speed flag back to the calling activity. initView reads the device and
 * the starting speed from the arguments. The options menu shows one icon for the current speed and
 * opens a popup to change it. Both exits go through close(), which packs isFaster and the device
 * into the result and finishes the activity.
 */
package com.lannedex.mesh.ble.ui.fragment.tune;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.base.XFragmentActivity;
import com.lannedex.mesh.ble.ui.widgets.MenuPop;
import com.lannedex.mesh.ble.ui.widgets.PopMenu;

public class TuneSelectFunctionFragment extends SingleBackFragmentEx {

    /**
     * Key for the speed flag in both the arguments and the result: true means fast, false means
     * slow.
     */
    public static final String BUNLDE_TUNE_SPEED = "bunlde_tune_speed";
    /**
     * Request code for the light-detail page, matched in onActivityResult.
     */
    public static final int REQ_CODE_LIGHTS_DETAILS_FROM_TUNE_SELECT_FUNCTION = 325;

    private MeshAgent meshAgent = null;
    /**
     * Defaults to fast until initView reads the argument; the menu and popup also change it, and
     * close() writes it back.
     */
    private boolean isFaster = true;
    private MenuPop menuPop;

    @Override
    public String getTitle() {
        return getString(R.string.title_tune);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.tune_speed, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only one of the two speed items is visible at a time, so the toolbar icon shows the
        // current speed; invalidateOptionsMenu in the popup listener runs this again.
        menu.findItem(R.id.menu_effect_fast).setVisible(isFaster);
        menu.findItem(R.id.menu_effect_slow).setVisible(!isFaster);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (menuPop != null) {
            ((MenuPop.AdapterMenuPop) menuPop.getAdapter()).setCheckId((!isFaster) ? 1 : 0);
            menuPop.showAtToolbarDown(((XFragmentActivity) getActivity()).toolbar, getActivity().findViewById(item.getItemId()));
        }
        return true;
    }

    /**
     * 初始化数据
     * 获取在上一个界面是否选择快速或慢速效果
     *
     * @param savedInstanceState
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        menuPop = new MenuPop(getActivity());
        menuPop.setOnItemSelectedListener(new PopMenu.OnItemSelectedListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onItemSelected(View v, Object item, int position) {
                // Row 0 selects fast and any other row selects slow; rebuilding the menu then
                // swaps which speed icon shows.
                isFaster = position == 0;
                getActivity().invalidateOptionsMenu();
            }
        });
        MenuPop.AdapterMenuPop adapter = (MenuPop.AdapterMenuPop) menuPop.getAdapter();
        adapter.append2Bottom(new MenuPop.MenuPopBean(R.drawable.icon_tune_effect_fast, R.string.effect_fast));
        adapter.append2Bottom(new MenuPop.MenuPopBean(R.drawable.icon_tune_effect_slow, R.string.effect_slow));

        // Without a device there is nothing to edit, so the activity closes before the speed and
        // origin are read.
        meshAgent = (MeshAgent) getArguments().getSerializable("tag_device");
        if (meshAgent == null) {
            mBaseActivity.finish();
            return;
        }
        // A missing key falls back to fast.
        isFaster = getArguments().getBoolean(BUNLDE_TUNE_SPEED, true);
        // Tags the device with the EDIT origin before it is passed to the detail page or returned.
        meshAgent.setFrom(MeshAgent.From.EDIT);
    }

    @OnClick({R.id.fragment_tune_select_function_tv_close, R.id.fragment_tune_select_function_tv_open})
    public void onClickEnable(View v) {

        switch (v.getId()) {
            /**
             * 关闭灯具
             */
            case R.id.fragment_tune_select_function_tv_close:
                if (meshAgent != null) {
                    // State 0 switches the light off, and the device is returned at once without
                    // visiting the detail page.
                    meshAgent.setState(0);
                    close();
                }
                break;

            /**
             * 调光（打开灯具）
             */
            case R.id.fragment_tune_select_function_tv_open:
                if (meshAgent != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tag_device", meshAgent);
                    // The detail page gets the device under the same key, and its result arrives
                    // in onActivityResult under code 325.
                    SingleBackActivity.showSimpleBackForResult(this, REQ_CODE_LIGHTS_DETAILS_FROM_TUNE_SELECT_FUNCTION, SingleBackPage.LIGHT_DETAIL, bundle);
                }
                break;
        }
    }

    /**
     * 根据调光的结果进行判断
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_LIGHTS_DETAILS_FROM_TUNE_SELECT_FUNCTION:
                // A cancelled or empty result leaves this screen open so the user can choose
                // again.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    MeshAgent temp = (MeshAgent) data.getSerializableExtra("tag_device");
                    if (meshAgent != null) {
                        // Copies colour, level, mode, fade and switch times and CCT from the
                        // detail page onto this fragment's own device object, forces state 1 (on),
                        // and then returns it the same way the close button does.
                        meshAgent.setColor(temp.getColor());
                        meshAgent.setState(1);
                        meshAgent.setLevel(temp.getLevel());
                        meshAgent.setModeId(temp.getModeId());
                        meshAgent.setFaddTime(temp.getFaddTime());
                        meshAgent.setSwitchTime(temp.getSwitchTime());
                        meshAgent.setCct(temp.getCct());
                    }
                    close();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void close() {
        Intent intent = new Intent();
        intent.putExtra(BUNLDE_TUNE_SPEED, isFaster);
        intent.putExtra("tag_device", meshAgent);
        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        mBaseActivity.finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tune_select_function;
    }
}
