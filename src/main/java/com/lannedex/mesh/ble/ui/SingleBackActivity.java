/*
 * Opens any page of SingleBackPage in a single host activity. The static helpers put the page's
 * int value and an argument Bundle into an Intent. init turns that value back into a page, sets
 * its title and creates its fragment by reflection, or takes the restored fragment after
 * recreation. Back presses go to the fragment when it is a SingleBackFragment.
 */
package com.lannedex.mesh.ble.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.base.XFragmentActivity;

/**
 * Shows one page of SingleBackPage under a toolbar with a back arrow. The page's fragment gets the
 * caller's Bundle (an empty one when none was given) as its arguments; back goes to the fragment.
 */
public class SingleBackActivity extends XFragmentActivity {

    private static final String BUNDLE_KEY_PAGE = "bundle_key_page";
    private static final String BUNDLE_KEY_ARGS = "bundle_key_args";

    private Fragment mFragment;

    public static void showSimpleBack(Context context, SingleBackPage page) {
        showSimpleBack(context, page, (Bundle) null);
    }

    public static void showSimpleBack(Context context, SingleBackPage page, Bundle args) {
        context.startActivity(getIntent(context, page, args));
    }

    /**
     * No arguments can be passed here, so the fragment gets an empty Bundle.
     */
    public static void showSimpleBack(Context context, SingleBackPage page, int intentFlags) {
        Intent intent = getIntent(context, page, null);
        intent.addFlags(intentFlags);
        context.startActivity(intent);
    }

    public static void showSimpleBackForResult(Fragment fragment, int requestCode, SingleBackPage page, Bundle args) {
        // The fragment must be attached, since its activity builds the Intent.
        fragment.startActivityForResult(getIntent(fragment.getActivity(), page, args), requestCode);
    }

    public static void showSimpleBackForResult(Fragment fragment, int requestCode, SingleBackPage page, Bundle args, int intentFlags) {
        Intent intent = getIntent(fragment.getActivity(), page, args);
        intent.addFlags(intentFlags);
        fragment.startActivityForResult(intent, requestCode);
    }

    private static Intent getIntent(Context context, SingleBackPage page, Bundle args) {
        Intent intent = new Intent(context, SingleBackActivity.class);
        // Only the page's int value travels; init maps it back, using 0 when the extra is missing.
        intent.putExtra(BUNDLE_KEY_PAGE, page.getValue());
        intent.putExtra(BUNDLE_KEY_ARGS, args != null ? args : new Bundle());
        return intent;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        SingleBackPage page = SingleBackPage.getPageByValue(getIntent().getIntExtra(BUNDLE_KEY_PAGE, 0));
        // A title of 0 leaves the toolbar text as it was.
        if (page.getTitle() != 0) {
            tvTitle.setText(page.getTitle());
        }
        // After recreation the FragmentManager restored the fragment with its arguments; creating
        // a new one here would stack a second page on top.
        if (savedInstanceState != null) {
            mFragment = getSupportFragmentManager().findFragmentById(R.id.x_fragment_content);
            return;
        }
        try {
            // The page's class needs a public no-argument constructor; otherwise the page fails
            // with IllegalStateException.
            mFragment = (Fragment) page.getClz().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(page + " cannot be shown", e);
        }
        // Replaces the empty Bundle set in SingleBackFragment's constructor with the caller's
        // Bundle, which is never null.
        mFragment.setArguments(getIntent().getBundleExtra(BUNDLE_KEY_ARGS));
        getSupportFragmentManager().beginTransaction().replace(R.id.x_fragment_content, mFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment decides; SingleBackFragment by default finishes the activity.
        if (mFragment instanceof SingleBackFragment) {
            ((SingleBackFragment) mFragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
