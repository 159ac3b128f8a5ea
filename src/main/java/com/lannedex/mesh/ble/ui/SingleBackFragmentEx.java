/*
 * Adds a title hook, a click listener taken from the host, and state that survives both view
 * rebuilds and recreation. saveState asks the subclass for a Bundle, stored both in the arguments
 * when the view is destroyed and in the saved instance state. onActivityCreated reads the
 * arguments first, then the saved state, and calls onRestoreState if it finds one, or
 * onFirstLaunched if not.
 */
package com.lannedex.mesh.ble.ui;

import android.content.Context;
import android.os.Bundle;

import com.lannedex.mesh.ble.ui.base.OnFragmentClickListener;

/**
 * A SingleBackFragment that names its own title (getTitle, shown once its view is ready), reports
 * clicks to its host through mViewListener when the host listens, and keeps its state across view
 * rebuilds: onSaveState fills a Bundle kept in the arguments when the view goes (or the state is
 * saved), onRestoreState gets it back when the view is rebuilt, onFirstLaunched runs instead the
 * first time.
 */
public abstract class SingleBackFragmentEx extends SingleBackFragment {

    private static final String KEY_SAVED_STATE = "single_back_fragment_ex_state";

    protected OnFragmentClickListener mViewListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set only when the host activity implements the interface; otherwise it stays null and
        // subclasses must check it.
        if (context instanceof OnFragmentClickListener) {
            mViewListener = (OnFragmentClickListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity.
        mViewListener = null;
    }

    /**
     * The toolbar title; null keeps the page's own.
     */
    public String getTitle() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getTitle is called twice here, so an override should return the same value each time.
        if (tagActivity != null && getTitle() != null) {
            tagActivity.tvTitle.setText(getTitle());
        }
        // The arguments copy survives a view rebuild in the same fragment instance; the saved
        // state covers recreation when the arguments hold none.
        Bundle state = getArguments().getBundle(KEY_SAVED_STATE);
        if (state == null && savedInstanceState != null) {
            state = savedInstanceState.getBundle(KEY_SAVED_STATE);
        }
        if (state != null) {
            onRestoreState(state);
        } else {
            onFirstLaunched();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Taken at the moment of saving, so it reflects the view as it was then.
        outState.putBundle(KEY_SAVED_STATE, saveState());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Overwritten on every view destruction, so a restore always gets the latest state.
        getArguments().putBundle(KEY_SAVED_STATE, saveState());
    }

    private Bundle saveState() {
        Bundle state = new Bundle();
        onSaveState(state);
        return state;
    }

    protected void onFirstLaunched() {
    }

    protected void onSaveState(Bundle outState) {
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }
}
