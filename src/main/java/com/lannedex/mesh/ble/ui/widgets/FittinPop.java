/*
 * Supplies a popup menu of sort or filter choices by filling in the PopMenu hooks: it inflates the
 * content view from a layout, finds its list by id, and creates an adapter that it keeps so the
 * current choice can be read back. Each adapter item is a string resource id shown as a row label.
 * The checked row's position doubles as the mode code, so isSingle is true while row 0 is checked.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;
import com.syrerix.XAdapter;

/**
 * Function pop item list
 */

public class FittinPop extends PopMenu {

    private AdapterFittinSearch mAdapter;

    public FittinPop(Activity ctx) {
        super(ctx);
    }

    @Override
    protected View onCreateView() {
        // Inflated with a null parent, so this call does not apply the root's layout params from
        // the XML.
        return LayoutInflater.from(mContext).inflate(R.layout.layout_sort_pop, null);
    }

    @Override
    protected ListView findListView(View contentView) {
        return (ListView) contentView.findViewById(R.id.sort_menu_list);
    }

    @Override
    protected BaseAdapter onCreateAdapter() {
        // Kept in a field because isSingle reads the checked row from it. Until this runs,
        // mAdapter is null and isSingle would throw.
        mAdapter = new AdapterFittinSearch(mContext);
        return mAdapter;
    }

    @Override
    public int popWidth() {
        return (int) mContext.getResources().getDimension(R.dimen.pop_menu_width);
    }

    @Override
    public int popHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public boolean isSingle() {
        return mAdapter.isSingle();
    }

    /**
     * Filter Adapter
     */
    class AdapterFittinSearch extends XAdapter<Integer> {

        /**
         * Single Code lighter
         */
        public static final int SORT_SINGLE = 0;

        /**
         * Type Code lighter
         */
        public static final int SORT_TYPE = 1;

        /**
         * Position of the checked row, also read as a mode code: 0 (SORT_SINGLE) or 1 (SORT_TYPE).
         */
        private int checkId = SORT_SINGLE;

        public AdapterFittinSearch(Context context) {
        }

        @Override
        protected View getRealView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.adapter_sort, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Items are Integer string resource ids, so setText(int) looks up the label text
            // instead of printing the number.
            final int item = (Integer) getItem(position);
            viewHolder.sortName.setText(item);
            // The check mark is selected only on the row whose position matches checkId.
            viewHolder.sortCheck.setSelected(position == checkId);
            return convertView;
        }

        /**
         * Set current mesh filtration mode
         */
        public void setCheckId(int checkId) {
            // Out-of-range values are ignored without notice. With two rows, setCheckId(2) keeps
            // the old choice, and on an empty list every value is dropped.
            if (checkId >= 0 && checkId < getCount()) {
                this.checkId = checkId;
                // Redraws the rows so the check mark moves to the new position.
                notifyDataSetChanged();
            }
        }

        /**
         * Get current mesh filtration mode
         */
        public int getCheckId() {
            return checkId;
        }

        public boolean isSingle() {
            return checkId == SORT_SINGLE;
        }

        class ViewHolder {
            @Bind(R.id.adapter_sort_name)
            TextView sortName;
            @Bind(R.id.adapter_sort_check)
            ImageButton sortCheck;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

}
