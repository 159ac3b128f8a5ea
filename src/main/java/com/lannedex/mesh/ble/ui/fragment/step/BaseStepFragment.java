/*
 * Base for step screens that sit between a header and a footer. The header inflates a text line
 * holding getHeaderTitle, which defaults to the app name. The footer inflates a button wired to
 * this class's onClick, which forwards the tap to mViewListener. stepHeader and stepNext are only
 * set once the header and footer builders have run.
 */
package com.lannedex.mesh.ble.ui.fragment.step;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.fragment.BaseSectionFragment;

public abstract class BaseStepFragment extends BaseSectionFragment implements View.OnClickListener{
    protected TextView stepHeader;
    protected Button stepNext;

    public String getHeaderTitle(){
        return getString(R.string.app_name);
    }

    @Override
    public View getHeaderView(ViewGroup parent) {
        // attachToRoot is false, so parent supplies the layout params but the caller does the
        // attaching.
        View headerView= LayoutInflater.from(getContext()).inflate(R.layout.common_step_header,parent,false);
        stepHeader=(TextView)headerView.findViewById(R.id.step_header_des);
        stepHeader.setText(getHeaderTitle());
        return headerView;
    }

    @Override
    public View getFooterView(ViewGroup parent) {
        View footerView= LayoutInflater.from(getContext()).inflate(R.layout.common_step_footer,parent,false);
        stepNext=(Button)footerView.findViewById(R.id.step_footer_btn);
        stepNext.setOnClickListener(this);
        return footerView;
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            // Only the footer button is handled. If mViewListener is null, the tap is dropped.
            case R.id.step_footer_btn:
                if(mViewListener!=null){
                    mViewListener.OnFragmentClick(v);
                }
                break;
        }
    }
}
