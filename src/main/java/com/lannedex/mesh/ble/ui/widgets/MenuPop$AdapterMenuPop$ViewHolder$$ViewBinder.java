/*
 * Binds the two views of a menu row holder. bind looks up each required view by its id in the
 * source, casts it to the field's type and stores it in the holder. unbind sets both fields back
 * to null so the holder no longer keeps the row's views.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class MenuPop$AdapterMenuPop$ViewHolder$$ViewBinder<T extends MenuPop.AdapterMenuPop.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.adapter_menu_pop_tv_des, "field 'tvMenuDes'");
    target.tvMenuDes = finder.castView(view, R.id.adapter_menu_pop_tv_des, "field 'tvMenuDes'");
    view = finder.findRequiredView(source, R.id.adapter_menu_pop_ibt_check, "field 'ibtMenuCheck'");
    target.ibtMenuCheck = finder.castView(view, R.id.adapter_menu_pop_ibt_check, "field 'ibtMenuCheck'");
  }

  @Override
  public void unbind(T target) {
    target.tvMenuDes = null;
    target.ibtMenuCheck = null;
  }
}
