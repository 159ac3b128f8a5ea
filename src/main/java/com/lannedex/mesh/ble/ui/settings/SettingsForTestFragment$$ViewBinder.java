/*
 * Connects the three SwitchCompat fields of a SettingsForTestFragment to the switches with
 * matching ids in the source view, and sets them to null again on unbind. Each lookup is required,
 * so the layout must contain all three ids. The fragment's initView dereferences these fields
 * directly, so they have to be bound before that code runs.
 */
package com.lannedex.mesh.ble.ui.settings;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class SettingsForTestFragment$$ViewBinder<T extends SettingsForTestFragment> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        // A missing id makes findRequiredView fail, and the failure names the field given here.
        target.sctXglx = (SwitchCompat) finder.castView((View) finder.findRequiredView(source, R.id.fragment_settings_for_test_switch_kqxglxrk, "field 'sctXglx'"), R.id.fragment_settings_for_test_switch_kqxglxrk, "field 'sctXglx'");
        target.sctSjml = (SwitchCompat) finder.castView((View) finder.findRequiredView(source, R.id.fragment_settings_for_test_switch_kqsjmlrk, "field 'sctSjml'"), R.id.fragment_settings_for_test_switch_kqsjmlrk, "field 'sctSjml'");
        target.sctSdxs = (SwitchCompat) finder.castView((View) finder.findRequiredView(source, R.id.fragment_settings_for_test_switch_kqsdxsrk, "field 'sctSdxs'"), R.id.fragment_settings_for_test_switch_kqsdxsrk, "field 'sctSdxs'");
    }

    @Override
    public void unbind(T target)
    {
        target.sctXglx = null;
        target.sctSjml = null;
        target.sctSdxs = null;
    }
}
