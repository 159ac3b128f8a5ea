/*
 * Thin subclass of XRecycleView that adds no behaviour; each constructor only forwards to the
 * parent, including the context-and-attributes form that layout inflation calls.
 */
package com.lannedex.mesh.ble.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.syrerix.XRecycleView;

public class MeshRecyclerView extends XRecycleView {


    public MeshRecyclerView(Context context) {
        super(context);
    }

    public MeshRecyclerView(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MeshRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
