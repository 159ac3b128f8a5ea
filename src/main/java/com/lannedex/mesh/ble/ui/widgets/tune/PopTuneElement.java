/*
 * Popup offering delete and replace actions for a tune element: the base class supplies the popup
 * and its click handling, and this class names the layout, connects the two actions and places the
 * popup relative to an anchor.
 */
package com.lannedex.mesh.ble.ui.widgets.tune;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.widgets.BasePopupWindow;

public class PopTuneElement extends BasePopupWindow {

    private TextView tvDelete;
    private TextView tvReplace;

    public PopTuneElement(Context context) {
        super(context);
    }

    public PopTuneElement(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopTuneElement(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PopTuneElement(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init() {
        super.init();
        tvDelete = window.findViewById(R.id.layout_pop_tune_element_edit_delete);
        // Passing this as the listener requires the base class to be a View.OnClickListener, so
        // clicks on both actions end in its onClick.
        tvDelete.setOnClickListener(this);
        tvReplace = window.findViewById(R.id.layout_pop_tune_element_edit_replace);
        tvReplace.setOnClickListener(this);
    }

    public void show(View anchor){
        // The x offset is the space8 dimension in px and the y offset is minus twice the anchor's
        // measured height, e.g. a 40 px anchor gives -80; an anchor not yet measured gives 0.
        showAsDropDown(anchor,(int)getContentView().getContext().getResources().getDimension(R.dimen.space8),-2*anchor.getMeasuredHeight());
    }

    @Override
    public int getlayoutId() {
        return R.layout.layout_pop_tune_element_edit;
    }
}
