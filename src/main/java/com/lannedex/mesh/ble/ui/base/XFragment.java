/*
 * Gives fragments the same typed access to shared state as XActivity, copied from the host at
 * attach time.
 */
package com.lannedex.mesh.ble.ui.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.lannedex.mesh.ble.AppContext;
import com.lannedex.mesh.ble.AppDb;
import com.lannedex.mesh.ble.AppMesh;

/**
 * Base of the app's fragments: the hosting activity, the application, its database and its mesh
 * (null before the mesh is created), taken when the fragment attaches.
 */
public class XFragment extends Fragment {

    protected XActivity mBaseActivity;
    protected AppContext mAppContext;
    protected AppDb appDb;
    protected AppMesh meshBle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the host is not an XActivity. The copied references are not refreshed
        // if the application later replaces its database or mesh.
        mBaseActivity = (XActivity) getActivity();
        mAppContext = (AppContext) mBaseActivity.getApplication();
        appDb = mAppContext.appDb;
        meshBle = mAppContext.meshBle;
    }
}
