/*
 * Shows one or two tuning tips as a full-screen dialog with a transparent background; tapping
 * anywhere on it closes it. getInstance stores the tune type in the arguments. onCreateView binds
 * the views, reads the type, and places the tips below the action bar: the first is inset from the
 * left edge and the second from the right edge. onStart then stretches the dialog window to the
 * size of the display. The views are unbound in onDestroyView.
 */
package com.lannedex.mesh.ble.ui.fragment.tune;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class TuneTipsFragment extends DialogFragment
{

    /**
     * Argument key under which getInstance stores the tune type and onCreateView reads it back.
     */
    private static final String TUNE_TIPS_KEY_TUNETYPE = "tune_tips_key_tune_type";
    public static final String TUNE_TIPS_TAG = "tune_tips_tag";

    @Bind(R.id.fragment_tune_tips1)
    TextView tips1;
    @Bind(R.id.fragment_tune_tips2)
    TextView tips2;

    /**
     * Create the fragment through this factory, because onCreateView reads the tune type from the
     * arguments set here.
     */
    public static TuneTipsFragment getInstance(int tuneType)
    {
        TuneTipsFragment fragment = new TuneTipsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TUNE_TIPS_KEY_TUNETYPE, tuneType);
        fragment.setArguments(bundle);
        return fragment;
    }



    @Override
    public void onStart()
    {
        super.onStart();

        Window dialogWindow = getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A ColorDrawable with colour 0 is fully transparent, so only the inflated layout is
        // visible.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));

        // The window is set to the display's full pixel size, so taps anywhere on screen reach the
        // root view's dismiss listener.
        dialogWindow.setLayout(dm.widthPixels, dm.heightPixels);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_tune_tips, container, false);
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
        // Binding must happen before tips1 and tips2 are used below.
        ButterKnife.bind(this, view);
        int tuneType = getArguments().getInt(TUNE_TIPS_KEY_TUNETYPE);
        // tune type 4: only the first tip is shown, with the replace-element text
        if (tuneType == 4) {
            tips2.setVisibility(View.GONE);
            tips1.setText(R.string.tips_tune_replace_element_for_que);
        }
        // Reads the action bar height from the activity theme; getDimension falls back to 0 if the
        // attribute is missing.
        TypedArray actionbarSizeTypedArray = getActivity().obtainStyledAttributes(new int[]{ android.R.attr.actionBarSize });
        float h = actionbarSizeTypedArray.getDimension(0, 0);
        int left = (int)getResources().getDimension(R.dimen.left_tips_tune);
        int right = (int) getResources().getDimension(R.dimen.right_tips_tune);
        // The top margin is the dimen plus the action bar height. For example, a 16 px dimen and a
        // 56 px action bar give a 72 px margin for both tips.
        int top = (int) (getResources().getDimension(R.dimen.top_tips_tune) + h);
        RelativeLayout.LayoutParams ll1 = (RelativeLayout.LayoutParams)tips1.getLayoutParams();
        ll1.setMargins(left, top, 0, 0);
        tips1.setLayoutParams(ll1);
        RelativeLayout.LayoutParams ll2 = (RelativeLayout.LayoutParams)tips2.getLayoutParams();
        // setMargins sets only the right margin; setMarginEnd also sets the end margin used in
        // right-to-left layouts.
        ll2.setMargins(0, top, right, 0);
        ll2.setMarginEnd(right);
        tips2.setLayoutParams(ll2);
        return view;
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setStyle must be called before the dialog is created, which is why it is called in
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.tips_dialog);
        this.setCancelable(true);
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the bound view fields once the view hierarchy is gone.
        ButterKnife.unbind(this);
    }
}
