/*
 * Holds a fixed list of six delay choices, stored as string resource ids, and lets one of them be
 * selected. The selection is tracked by position in checkId. Each row shows its check mark as
 * selected, and gets a highlighted background, only when its position matches checkId.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;
import com.syrerix.XAdapter;

public class AdapterDelay extends XAdapter<Integer> {

  /**
   * Index into datas, not a resource id; 0 is the first entry added below.
   */
  private int checkId = 0;

  public AdapterDelay(Context ctx) {
    super();
    // The order of these additions fixes the positions that setCheckId and getCheckId refer to.
    datas.add(R.string.lable_delay_close);
    datas.add(R.string.lable_delay_30s);
    datas.add(R.string.lable_delay_1m);
    datas.add(R.string.lable_delay_5m);
    datas.add(R.string.lable_delay_30m);
    datas.add(R.string.lable_delay_60m);
  }

  @Override
  protected View getRealView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // A recycled row already carries its holder as a tag, so inflating and binding happen only for
    // new rows.
    if (null == convertView) {
      convertView = getLayoutInflater(parent.getContext()).
          inflate(R.layout.adapter_delay, parent, false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    Integer item = getItem(position);
    holder.sortCheck.setSelected(checkId == position);
    // The Integer unboxes to setText(int), so it is resolved as a string resource.
    holder.sortName.setText(item);
    Resources resources = convertView.getContext().getResources();
    holder.root.setBackgroundColor(resources.getColor(
        checkId == position ? R.color.pop_item_bg_select : R.color.pop_item_bg));
    return convertView;
  }

  public void setCheckId(int checkId) {
    // Out-of-range indexes are ignored without a refresh; with six items, 6 or -1 leaves the
    // selection unchanged.
    if (checkId < 0 || checkId >= getCount()) return;
    this.checkId = checkId;
    // Redraws every row, so the previously selected row loses its highlight.
    notifyDataSetChanged();
  }

  public int getCheckId() {
    return checkId;
  }

  static class ViewHolder {
    @Bind(R.id.adapter_delay_name) TextView sortName;
    @Bind(R.id.adapter_delay_check) ImageButton sortCheck;
    @Bind(R.id.adapter_delay_root) LinearLayout root;

    ViewHolder(View view) {
      ButterKnife.bind(this, view);
    }
  }
}
