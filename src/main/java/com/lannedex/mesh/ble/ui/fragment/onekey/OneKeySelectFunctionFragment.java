/*
 * Lets the user pick which lighting function a one-key control drives, and shows its delay in a
 * row attached below the list. The function entries added depend on the one-key's minimum device
 * type, and each entry is tagged 1 to 4. On every resume, refresh reads the one-key from
 * OneKeySettingsActivity and selects the entry whose tag equals the one-key's type. It then passes
 * that entry to refreshUi, which writes the type back and shows or hides the delay area. Taps on
 * the delay row and on Next are both passed to the inherited view listener.
 */
package com.lannedex.mesh.ble.ui.fragment.onekey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.SingleItem;
import com.lannedex.mesh.ble.bean.MeshOneKey;
import com.lannedex.mesh.ble.ui.OneKeySettingsActivity;
import com.lannedex.mesh.ble.ui.fragment.BaseSelectFragment;

import java.util.Locale;

public class OneKeySelectFunctionFragment extends BaseSelectFragment<SingleItem> implements View.OnClickListener{

    private static final String BUNDLE_FUNCTION_ONEKEY = "bundle_function_onekey";
    private static final int REQ_CODE_SELECT_TIME = 55;
    private static final String BUNDLE_SELECT_FUNCTION_DELAY ="bundle_select_function_delay";

    LinearLayout attachRoot;
    TextView tvDelay;
    /**
     * Set by refresh from the hosting activity, and null until refresh has run. refreshUi writes
     * the chosen type into whichever object is stored here, so refreshUi depends on refresh having
     * run first.
     */
    private MeshOneKey meshOneKey;
    /**
     * Adapter index of the entry whose tag matches the one-key's type. If no tag matches, it keeps
     * its earlier value, which starts at 0.
     */
    private int functionId = 0;

    /**
     * The one-key goes into the arguments under BUNDLE_FUNCTION_ONEKEY, but initInstances and
     * refresh read it from the hosting activity, not from these arguments.
     */
    public static OneKeySelectFunctionFragment getInstance(MeshOneKey meshOneKey) {
        OneKeySelectFunctionFragment f = new OneKeySelectFunctionFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_FUNCTION_ONEKEY, meshOneKey);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void initInstances(View rootView) {
        super.initInstances(rootView);
        tvLable.setText(R.string.onekey_lable_select_function);
        // The function list and the delay row are built only when the host is
        // OneKeySettingsActivity; under any other host the list stays empty and tvDelay stays
        // null.
        if (getActivity() instanceof OneKeySettingsActivity) {
            MeshOneKey meshOneKey = ((OneKeySettingsActivity)getActivity()).getMeshOneKey();
            if (meshOneKey == null) {
                // Returning here matters because the switch below dereferences the one-key.
                getActivity().finish();
                return;
            }
            SingleItem dim = new SingleItem(0, getString(R.string.onekey_function_switch_level), 1);
            SingleItem cct = new SingleItem(0, getString(R.string.onekey_function_switch_cct), 2);
            SingleItem rgb = new SingleItem(0, getString(R.string.onekey_function_colors), 3);
            SingleItem rgbdy = new SingleItem(0, getString(R.string.onekey_function_colors_dynamic), 4);

            // Offer only the functions the weakest device type supports
            switch (meshOneKey.getMinDeviceType()) {
                // Example: minimum type 3 puts dim (tag 1) at index 0 and cct (tag 2) at index 1.
                // Types outside 1 and 3 to 6 add nothing, which leaves the adapter empty.
                case 1:
                    mAdapter.append2Bottom(cct);
                    break;
                case 3:
                    mAdapter.append2Bottom(dim);
                    mAdapter.append2Bottom(cct);
                    break;
                case 4:
                case 5: {
                    mAdapter.append2Bottom(dim);
                    mAdapter.append2Bottom(rgb);
                    mAdapter.append2Bottom(rgbdy);
                    break;
                }
                case 6: {
                    mAdapter.append2Bottom(dim);
                    mAdapter.append2Bottom(cct);
                    mAdapter.append2Bottom(rgb);
                    mAdapter.append2Bottom(rgbdy);
                    break;
                }
                default:
                    break;
            }

            // Example: with the type-3 list and a one-key type of 2, the loop stops at i = 1, so
            // functionId becomes 1.
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                if (meshOneKey.getType() == (Integer) mAdapter.getItem(i).tag) {
                    functionId = i;
                    break;
                }
            }

            //Attach 延时的View
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot set to true, inflate returns otherLayout itself, so the lookups
            // below search the newly inserted row inside it.
            View v = inflater.inflate(R.layout.fragment_one_key_function_attach, otherLayout, true);
            attachRoot = (LinearLayout) v.findViewById(R.id.fragment_select_function_attach_root);
            attachRoot.setOnClickListener(this);
            tvDelay = (TextView) v.findViewById(R.id.fragment_select_function_attach_tv_context);
            otherLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null item disables Next and hides the delay area. Otherwise the item's tag is stored as
     * the one-key's type. Tags 1 to 3 show the delay area. Any other tag, such as 4 for dynamic
     * colours, hides it and resets the shown delay to zero seconds.
     */
    private void refreshUi(SingleItem item) {
        btnNext.setEnabled(item != null);
        if (item == null) {
            otherLayout.setVisibility(View.GONE);
        } else {
            Integer type = (Integer) item.tag;
            meshOneKey.setType(type);

            switch (type) {
                case 1:
                    otherLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    otherLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    otherLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    otherLayout.setVisibility(View.GONE);
                    showDelay(0);
                    break;
            }
        }
    }


    @Override
    public void onItemClick(@NonNull View v, int position) {
        // The selection is read back from the adapter instead of being derived from the clicked
        // position.
        SingleItem i = mAdapter.getSelectItem();
        refreshUi(i);
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
    }

    @Override
    protected void onFirstLaunched() {
        super.onFirstLaunched();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reselecting on every resume makes the list and the delay text follow the activity's
        // current one-key, for example after another step has changed it.
        refresh();
    }

    private void refresh() {
        if (getActivity() instanceof OneKeySettingsActivity) {
            meshOneKey = ((OneKeySettingsActivity)getActivity()).getMeshOneKey();
            if (meshOneKey == null) return;
            // The stored delay is divided by 10 before display. Example: 600 gives 60, which
            // showDelay renders as "1" minute.
            int time = meshOneKey.getDelayTime() / 10;

            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                if (meshOneKey.getType() == (Integer) mAdapter.getItem(i).tag) {
                    functionId = i;
                    break;
                }
            }

            // If the adapter is empty, functionId is still 0, so index 0 is both selected and
            // fetched.
            mAdapter.setSelectId(functionId);
            SingleItem item = mAdapter.getItem(functionId);
            refreshUi(item);
            showDelay(time);
        }
    }
    
    /**
     * Values under 60 are shown as seconds. Values of 60 or more are shown as whole minutes,
     * rounded down by integer division. Example: 45 shows "45" seconds, while 90 gives 90 / 60 = 1
     * and shows "1" minute.
     */
    private void showDelay(int time) {
        String context;
        int valueM = time / 60;

        if (valueM == 0) {
            context = String.format(Locale.getDefault(), "%d %s", time, getString(R.string.second));
        } else {
            context = String.format(Locale.getDefault(), "%d %s", valueM, getString(R.string.minute));
        }
        tvDelay.setText(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public String getMainTitleEx(int position) {
        SingleItem item = mAdapter.getItem(position);
        return item != null ? item.mainTitle : null;
    }

    @Override
    protected int getCommonType() {
        return 2;
    }

    @Override
    public void onClick(View view) {
        // A tap on the attached delay row reaches the listener as the row view itself, so the
        // listener can tell it apart from the Next button by the view.
        if (mViewListener != null)
            mViewListener.OnFragmentClick(view);
    }

    @Override
    public void onClickNext(View view) {
        super.onClickNext(view);

        if (mViewListener != null) {
            mViewListener.OnFragmentClick(view);
        }
    }
}
