/*
 * Connects the light belt dynamic screen to its fragment. The mode guide view, colour picker,
 * style and direction radio groups and speed bar are looked up, cast and stored in the fragment's
 * fields, and the mode guide view also gets a listener that drops rapid repeat clicks and calls
 * onClickDynamicBelt.
 */
package com.lannedex.mesh.ble.ui.fragment.device;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class LightBeltDynamicFragment$$ViewBinder<T extends LightBeltDynamicFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This view is both a field and a click target, so a single lookup feeds the cast and, through
    // the shared view variable, the listener below.
    target.selectGuideView = finder.castView(view = finder.findRequiredView(source, R.id.fragment_light_belt_dynamic_sgv, "field 'selectGuideView' and method 'onClickDynamicBelt'"), R.id.fragment_light_belt_dynamic_sgv, "field 'selectGuideView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickDynamicBelt(p0);
      }
    });
    target.selectColorView = finder.castView(view = finder.findRequiredView(source, R.id.fragment_light_belt_dynamic_select_color, "field 'selectColorView'"), R.id.fragment_light_belt_dynamic_select_color, "field 'selectColorView'");
    target.rgpStyle = finder.castView(view = finder.findRequiredView(source, R.id.fragment_light_belt_dynamic_rgp_mode_style, "field 'rgpStyle'"), R.id.fragment_light_belt_dynamic_rgp_mode_style, "field 'rgpStyle'");
    target.rgpDirection = finder.castView(view = finder.findRequiredView(source, R.id.fragment_light_belt_dynamic_rgp_mode_direction, "field 'rgpDirection'"), R.id.fragment_light_belt_dynamic_rgp_mode_direction, "field 'rgpDirection'");
    target.speedView = finder.castView(view = finder.findRequiredView(source, R.id.fragment_light_belt_dynamic_speedview, "field 'speedView'"), R.id.fragment_light_belt_dynamic_speedview, "field 'speedView'");
  }

  /**
   * Clears every bound field; the guide view's click listener stays attached.
   */
  @Override public void unbind(T target) {
    target.selectGuideView = null;
    target.selectColorView = null;
    target.rgpStyle = null;
    target.rgpDirection = null;
    target.speedView = null;
  }
}
