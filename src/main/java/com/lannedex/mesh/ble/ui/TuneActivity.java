/*
 * Hosts the steps for creating a tune in a single container, starting from a MeshTune passed in
 * the intent. The tune type picks the first step: 1 opens music selection and 2 opens time
 * selection. When the footer button is pressed, the current step's choice is copied into the
 * shared meshTune, and the details fragment is then shown with it. currentFragment tracks the
 * fragment that is showing, and onBackPressed keeps it in step with the back stack.
 */
package com.lannedex.mesh.ble.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.rhythm.MusicItem;
import com.lannedex.mesh.ble.bean.tune.MeshTune;
import com.lannedex.mesh.ble.ui.base.XFragmentActivity;
import com.lannedex.mesh.ble.ui.fragment.tune.TuneDetailsFragment;
import com.lannedex.mesh.ble.ui.fragment.tune.TuneSelectMusicFragment;
import com.lannedex.mesh.ble.ui.fragment.tune.TuneSelectTimeFragment;

public class TuneActivity extends XFragmentActivity {
    public static final String BUNDLE_MESH_TUNE = "bundle_mesh_tune";

    private MeshTune meshTune;

    private Fragment currentFragment = null;
    private FragmentManager fragmentManager = null;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arrow_left);
        tvTitle.setSupportGradient(true);
        StatusBarUtil.setColor(this, Color.WHITE, 105);
        // Must be set before switchFragment below, which uses it.
        fragmentManager = getSupportFragmentManager();

        meshTune = (MeshTune) getIntent().getSerializableExtra(BUNDLE_MESH_TUNE);
        // A missing extra is a programming error, so the activity fails at once instead of running
        // without a tune.
        if (meshTune == null) {
            throw new IllegalArgumentException("MeshTuneFile 参数错误！");
        }

        // Any other type shows no fragment; currentFragment stays null, so back simply finishes.
        switch (meshTune.getTuneType()) {
            case 1:
                switchFragment(new TuneSelectMusicFragment(), TuneSelectMusicFragment.class.getName());
                break;
            case 2:
                switchFragment(new TuneSelectTimeFragment(), TuneSelectTimeFragment.class.getName());
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tune;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.title_tune_add;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected boolean hasTitle() {
        return true;
    }


    /**
     * Skips work only when the very same instance is passed again; new instances always go through
     * a transaction.
     */
    private void switchFragment(Fragment fragment, String fragmentName) {
        if (currentFragment != fragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!fragment.isAdded()) {
                // The first fragment goes on the back stack too, so a count of 1 later means only
                // the first step remains.
                if (currentFragment == null) {
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                    transaction.replace(R.id.activity_tune_layout_container, fragment, fragmentName);
                    transaction.addToBackStack(fragmentName);
                } else {
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                    // Each entry is named with the same string used as its tag, which lets
                    // onBackPressed find a fragment from a back stack entry.
                    transaction.hide(currentFragment).replace(R.id.activity_tune_layout_container, fragment, fragmentName);
                    transaction.addToBackStack(fragmentName);
                }
            } else {
                // An already added fragment is just shown over the hidden current one, with no new
                // back stack entry.
                transaction.hide(currentFragment);
            }
            transaction.show(fragment);
            currentFragment = fragment;
            // Commits even after the state is saved, accepting that the change may not survive a
            // restore.
            transaction.commitAllowingStateLoss();
        }
    }


    /**
     * 跳转到情境编辑页面
     */
    private void gotoTuneDetailsFragment() {
        switchFragment(TuneDetailsFragment.getInstance(meshTune), TuneDetailsFragment.class.getName());
    }

    @Override
    public void OnFragmentClick(View v) {
        switch (v.getId()) {
            case R.id.step_footer_btn:
                if (currentFragment instanceof TuneSelectTimeFragment) {
                    int minute = ((TuneSelectTimeFragment) currentFragment).getMinute();
                    int second = ((TuneSelectTimeFragment) currentFragment).getSecond();
                    // Stores milliseconds; for example, 2 min 30 s gives 120000 + 30000 = 150000.
                    meshTune.setTotalTime(minute * 60 * 1000 + second * 1000);
                } else if (currentFragment instanceof TuneSelectMusicFragment) {
                    MusicItem select = ((TuneSelectMusicFragment) currentFragment).getSelect();
                    meshTune.setMusicFilePath(select.getPath());
                    // The item's duration is stored as the total time unchanged.
                    meshTune.setTotalTime(select.getDuration());
                }

                gotoTuneDetailsFragment();
                break;
            case R.id.fragment_base_select_btn_next:
                // Consumed here so the base class does not handle this id.
                break;
            default:
                super.OnFragmentClick(v);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            if (currentFragment instanceof TuneDetailsFragment){
                ((TuneDetailsFragment)currentFragment).onBackPressed();
            }else {
                int backStackEntryCount = fragmentManager.getBackStackEntryCount();

                if (backStackEntryCount == 1) {
                    finish();
                } else {
                    // The immediate pop updates the count at once, so the top entry read next is
                    // the one now showing, and its name matches its tag.
                    fragmentManager.popBackStackImmediate();
                    FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
                    currentFragment = fragmentManager.findFragmentByTag(backStackEntry.getName());
                }
            }
        } else {
            finish();
        }
    }
}
