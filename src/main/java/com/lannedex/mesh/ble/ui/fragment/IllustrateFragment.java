/*
 * Lists the illustration topics and opens the detail page for the one tapped. initView fills an
 * AdapterIllustrate with five MeshIllustrate entries, each holding a title string resource and a
 * number from 0 to 4. The fragment registers itself as the click handler. onItemClick puts the
 * chosen entry into a Bundle under IllustrateDetailsFragment.BUNDLE_KEY_ILLUSTRATE, and the detail
 * page reads it back from there in its own initView.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Bind;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterIllustrate;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.MeshIllustrate;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragment;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.StatusBarUtil;

public class IllustrateFragment extends SingleBackFragment implements MeshBaseHolder.OnItemClick {

    private int[] ILLUSTRATE_JA = {R.drawable.illustrate1_jp, R.drawable.illustrate2_jp,
            R.drawable.illustrate3_jp, R.drawable.illustrate4_jp, R.drawable.illustrate5_jp,};
    private int[] ILLUSTRATE_ITA = {R.drawable.illustrate1_it, R.drawable.illustrate2_it,
            R.drawable.illustrate3_it, R.drawable.illustrate4_it, R.drawable.illustrate5_it,};
    private int[] ILLUSTRATE_SP = {R.drawable.illustrate1_sp, R.drawable.illustrate2_sp,
            R.drawable.illustrate3_sp, R.drawable.illustrate4_sp, R.drawable.illustrate5_sp,};
    private int[] ILLUSTRATE_DE = {R.drawable.illustrate1_de, R.drawable.illustrate2_de,
            R.drawable.illustrate3_de, R.drawable.illustrate4_de, R.drawable.illustrate5_de,};
    private int[] ILLUSTRATE_ZH = {R.drawable.illustrate1_zh, R.drawable.illustrate2_zh,
            R.drawable.illustrate3_zh, R.drawable.illustrate4_zh, R.drawable.illustrate5_zh,};
    private int[] ILLUSTRATE = {R.drawable.illustrate1, R.drawable.illustrate2,
            R.drawable.illustrate3, R.drawable.illustrate4, R.drawable.illustrate5,};

    @Bind(R.id.fragment_illustrate_recyclerView)
    RecyclerView xRecyclerView;
    private AdapterIllustrate mAdapter;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // A vertical linear list; the view animation and item animator are both cleared, so list
        // changes appear without animation.
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        xRecyclerView.setAnimation(null);
        xRecyclerView.setItemAnimator(null);
        // Passing this makes onItemClick the handler for taps on list rows.
        mAdapter = new AdapterIllustrate(getContext(), this);
        // Each entry pairs a title string resource with a number; the five are added in order 0 to
        // 4.
        mAdapter.append2Bottom(new MeshIllustrate(R.string.lable_scan, 0));
        mAdapter.append2Bottom(new MeshIllustrate(R.string.tab_light, 1));
        mAdapter.append2Bottom(new MeshIllustrate(R.string.tab_group, 2));
        mAdapter.append2Bottom(new MeshIllustrate(R.string.tab_scene, 3));
        mAdapter.append2Bottom(new MeshIllustrate(R.string.title_region, 4));
        xRecyclerView.setAdapter(mAdapter);
        // Toolbar styling only happens when hosted where tagActivity is set; otherwise it is
        // skipped and only the status bar colour below is applied.
        if (tagActivity != null) {
            Toolbar toolbar = tagActivity.toolbar;
            toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
            toolbar.setNavigationIcon(R.drawable.selector_btn_arrow_left);
            tagActivity.tvTitle.setSupportGradient(true);
        }
        StatusBarUtil.setColor(getActivity(), Color.WHITE, 105);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_illustrate;
    }

    @Override
    public void onItemClick(@NonNull View view, int position) {
        // The adapter position selects the entry. It must be Serializable, because it travels
        // through the Bundle to the ILLUSTRATE_DETAIL page.
        MeshIllustrate illustrate = mAdapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable(IllustrateDetailsFragment.BUNDLE_KEY_ILLUSTRATE, illustrate);
        SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.ILLUSTRATE_DETAIL, bundle);
    }

}
