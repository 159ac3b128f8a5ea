/*
 * Binds the two tip TextViews of a TuneTipsFragment to the views with matching ids inside the
 * source, and sets both fields back to null on unbind. Both lookups are required, so the layout
 * must contain both ids.
 */
package com.lannedex.mesh.ble.ui.fragment.tune;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class TuneTipsFragment$$ViewBinder<T extends TuneTipsFragment> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        // The field name passed here is the one findRequiredView reports if the id is missing.
        target.tips1 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_tune_tips1, "field 'tips1'"), R.id.fragment_tune_tips1, "field 'tips1'");
        target.tips2 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_tune_tips2, "field 'tips2'"), R.id.fragment_tune_tips2, "field 'tips2'");
    }

    @Override
    public void unbind(T target)
    {
        target.tips1 = null;
        target.tips2 = null;
    }
}
