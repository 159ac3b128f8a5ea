/*
 * Drop-down menu built on PopMenu, whose constructor calls onCreateView, findListView and
 * onCreateAdapter. This subclass supplies the inflated layout, the list inside it and an adapter
 * that renders MenuPopBean rows. Each row has a text, an optional left icon and a check marker
 * that is selected for one chosen row. showAtToolbarDown computes a horizontal offset so the menu,
 * which is exactly pop_menu_width wide, ends at the parent's right edge or at the anchor's
 * horizontal center.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class MenuPop extends PopMenu {
    public MenuPop(Activity act) {
        super(act);
    }

    /**
     * This hook and the two below run inside the PopMenu constructor, before any MenuPop field
     * initializer. They may rely only on what PopMenu sets first, such as mContext.
     */
    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_menu_pop, null);
        return view;
    }

    @Override
    protected ListView findListView(View view) {
        return (ListView) view.findViewById(R.id.menu_pop_list);
    }

    @Override
    protected BaseAdapter onCreateAdapter() {
        return new AdapterMenuPop(mContext);
    }

    /**
     * The base constructor reads this once to size the PopupWindow. The dimension is cast to int,
     * so any fractional pixels are dropped.
     */
    @Override
    public int popWidth() {
        return (int) mContext.getResources().getDimension(R.dimen.pop_menu_width);
    }

    /**
     * With no anchor, the offset is parent width minus menu width, so the menu's right edge meets
     * the parent's right edge. With an anchor, the offset is the anchor's screen x plus half its
     * width minus the menu width. For example, an anchor at x 600 that is 80 wide, with a 300 wide
     * menu, gives 600 + 40 - 300 = 340, which puts the menu's right edge under the anchor's
     * center.
     */
    public void showAtToolbarDown(View parent, View anchorView) {
        float xOff = mContext.getResources().getDimension(R.dimen.pop_menu_width);
        if (anchorView == null) {
            xOff = parent.getMeasuredWidth() - xOff;
        } else {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            xOff = (int) (location[0] + anchorView.getMeasuredWidth() / 2 - xOff);
        }
        showAsDropDown(parent, (int) xOff, 0);
    }

    /**
     * checkId is the position of the row whose marker is selected and starts at row 0. style
     * decides whether the marker state is applied at all.
     */
    public class AdapterMenuPop extends XAdapter<MenuPopBean> implements AdapterMenuPopStyle {
        private int checkId = 0;
        private int style = TYPE_CHECK;

        AdapterMenuPop(Context context) {
        }

        public int getStyle() {
            return style;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        /**
         * A row view is reused when one is passed in, and its ViewHolder is recovered from the tag
         * set at inflation. The icon is only set when the bean has a nonzero iconResId.
         */
        @Override
        protected View getRealView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.adapter_menu_pop, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MenuPopBean def = (MenuPopBean) getItem(position);

            if (def.iconResId != 0) {
                Drawable dra = mContext.getResources().getDrawable(def.iconResId);
                // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to
                // the intrinsic size first. Without this the icon would have empty bounds.
                dra.setBounds(0, 0, dra.getIntrinsicWidth(), dra.getIntrinsicHeight());
                holder.tvMenuDes.setCompoundDrawablePadding((int) mContext.getResources().getDimension(R.dimen.space12));
                holder.tvMenuDes.setCompoundDrawables(dra, null, null, null);
            }
            // In TYPE_NORMAL style the marker's selected state is left as it is. In TYPE_CHECK
            // style exactly the row at checkId is selected.
            if (style == TYPE_CHECK) {
                holder.ibtMenuCheck.setSelected(checkId == position);
            }
            holder.tvMenuDes.setText(def.textResId);
            return convertView;
        }

        /**
         * Positions outside 0..count-1 are ignored. With 3 items, for example, -1 or 3 leaves
         * checkId unchanged and does not redraw.
         */
        public void setCheckId(int checkId) {
            if (checkId >= 0 && checkId < getCount()) {
                this.checkId = checkId;
                notifyDataSetChanged();
            }
        }

        public int getCheckId() {
            return checkId;
        }

        class ViewHolder {
            @Bind(R.id.adapter_menu_pop_tv_des)
            TextView tvMenuDes;
            @Bind(R.id.adapter_menu_pop_ibt_check)
            ImageButton ibtMenuCheck;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

    }

    /**
     * tag carries caller data that the adapter never reads. textResId is passed straight to
     * setText. An iconResId of 0 means no icon.
     */
    public static class MenuPopBean {
        public Object tag;
        public int textResId;
        public int iconResId;

        public MenuPopBean() {

        }

        public MenuPopBean(int iconResId, int textResId) {
            this.iconResId = iconResId;
            this.textResId = textResId;
        }

        public MenuPopBean(Object tag, int iconResId, int textResId) {
            this.tag = tag;
            this.iconResId = iconResId;
            this.textResId = textResId;
        }
    }

    /**
     * Values for the adapter's style. Only TYPE_CHECK changes how a row is drawn.
     */
    public interface AdapterMenuPopStyle {
        int TYPE_NORMAL = 0;
        int TYPE_CHECK = 1;
    }
}
