/*
 * Backs a two-entry sort menu for a plain list adapter. Each item is a string resource id shown as
 * the row text, and checkId marks the one chosen option. The order of entries matches the
 * constants: index 0 is SORT_SINGLE and index 1 is SORT_TYPE. isSingle compares checkId with 0.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;
import com.syrerix.XAdapter;

public class AdapterSort extends XAdapter<Integer> {

    public static final int SORT_SINGLE = 0;
    public static final int SORT_TYPE = 1;

    private int checkId = 0;

    public AdapterSort(Context context) {
        datas.add(R.string.menu_sort_light_single);
        datas.add(R.string.menu_sort_light_type);
    }

    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are reused through their tag: a new view gets a fresh holder stored on it, and
        // a recycled view returns its existing holder.
        if (convertView == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.adapter_sort, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        int res = getItem(position);

        holder.sortCheck.setSelected(checkId == position);

        holder.sortName.setText(res);
        return convertView;
    }

    public void setCheckId(int id) {
        // Ids outside 0..getCount()-1 are ignored. A valid id redraws all rows so the check mark
        // moves.
        if (id >= 0 && id < getCount()) {
            checkId = id;
            notifyDataSetChanged();
        }
    }

    public int getCheckId() {
        return checkId;
    }

    public boolean isSingle() {
        return checkId == SORT_SINGLE;
    }

    static class ViewHolder {
        @Bind(R.id.adapter_sort_check)
        ImageButton sortCheck;
        @Bind(R.id.adapter_sort_name)
        TextView sortName;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
