/*
 * Binds items of type B into rows of one layout showing an optional icon, a main title and a
 * second title, with a right arrow or check mark chosen by the mode given at construction. One
 * holder class serves every row, and each bind fills the row from the overridable hooks at the end
 * of the class. A long-press mode, driven by isLongClick, resumeLongClick and onLongClickItem,
 * controls whether rows show the delete button. Single selection lives in selectId. Multi-select
 * taps go to the multToggle hook and are read back through onChecked.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.syrerix.BaseAdapter2;
import com.syrerix.BaseHolder2;

public class AdapterCommon2<B> extends BaseAdapter2<B, AdapterCommon2<B>.CommonHolder> {

    /**
     * 默认
     */
    public static final int COMMON_TYPE_DEFAULT = 0;

    /**
     * 可索引
     */
    public static final int COMMON_TYPE_INDEX   = 1;

    /**
     * 单选
     */
    public static final int COMMON_TYPE_CHECK   = 2;

    /**
     * 多选
     */
    public static final int COMMON_TYPE_CHECK_MUL   = 3;

    /**
     * The three-argument constructor leaves this at the default, so rows get the plain holder.
     */
    private int realViewType = COMMON_TYPE_DEFAULT;

    /**
     * Adapter position of the single selected row, or -1 for none. It is shared by all holders,
     * set on check clicks and read on refresh and by getSelectItem.
     */
    private int selectId = -1;//当前选中位置

    /**
     * Listeners go to BaseAdapter2; onCreateRealViewHolder later reads them back as the inherited
     * onItemClick and onItemLongClick fields.
     */
    public AdapterCommon2(Context context, BaseHolder2.OnItemClick onItemClick, BaseHolder2.OnItemLongClick onItemLongClick) {
        super(context, onItemClick, onItemLongClick);
    }

    public AdapterCommon2(Context context, BaseHolder2.OnItemClick onItemClick, BaseHolder2.OnItemLongClick onItemLongClick, int realViewType) {
        super(context, onItemClick, onItemLongClick);
        this.realViewType = realViewType;
        this.selectId = -1;
    }

    /**
     * Same mode for every position, so all rows share one holder class.
     */
    @Override
    public int getRealViewType(int position) {
        return realViewType;
    }

    /**
     * Index mode adds a right arrow. Both check modes use CommonCheckHolder, which picks single or
     * multi behaviour from realViewType at click and refresh time.
     */
    @Override
    public CommonHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case COMMON_TYPE_INDEX://可索引
                return new CommonIndexHolder(parent, R.layout.adapter_common, onItemClick, onItemLongClick);

            case COMMON_TYPE_CHECK://单选
            case COMMON_TYPE_CHECK_MUL://多选
                return new CommonCheckHolder(parent, R.layout.adapter_common, onItemClick, onItemLongClick);

            default://默认
                return new CommonHolder(parent, R.layout.adapter_common, onItemClick, onItemLongClick);
        }
    }

    @Override
    public void onBindRealViewHolder(CommonHolder holder, int position) {
        holder.onRefresh(position);
    }

    public int getSelectId() {
        return selectId;
    }

    public void setSelectId(int selectId) {
        this.selectId = selectId;
    }

    /**
     * Non-null only in single-select mode with a row chosen; selectId is used directly as the
     * getItem index.
     */
    public B getSelectItem() {
        if (realViewType == COMMON_TYPE_CHECK && getSelectId() != -1) {
            return getItem(getSelectId());
        }
        return null;
    }

    /**
     * Base row holder. It hides the arrow/check and delete controls at creation, routes delete
     * taps to onClick, and on each refresh fills content from the hooks and sets the delete button
     * from the long-press state.
     */
    class CommonHolder extends BaseRoundCornerHolder2 {

        ImageView ivwIcon;
        TextView tvMainTitle;
        TextView tvSecondTitle;
        ImageView ibtMult;
        ImageButton ibtDelete;

        CommonHolder(ViewGroup parent, @LayoutRes int layoutId, @Nullable BaseHolder2.OnItemClick onItemClick, @Nullable BaseHolder2.OnItemLongClick onItemLongClick) {
            super(parent, layoutId, onItemClick, onItemLongClick);
            ivwIcon = getView(R.id.adapter_common_ivw_icon);
            tvMainTitle = getView(R.id.adapter_common_tv_main_title);
            tvSecondTitle = getView(R.id.adapter_common_tv_second_title);

            ibtMult = getView(R.id.adapter_common_ibt_mult);
            ibtMult.setVisibility(View.GONE);

            ibtDelete = getView(R.id.adapter_common_ibt_delete);
            ibtDelete.setOnClickListener(this);
            ibtDelete.setVisibility(View.GONE);
        }

        @Override
        protected int getTotal() {
            return AdapterCommon2.this.getItemCount();
        }

        @Override
        protected boolean hasHeader() {
            return AdapterCommon2.this.hasHeaderView();
        }

        @Override
        protected boolean hasFooter() {
            return AdapterCommon2.this.hasFooterView();
        }

        @Override
        public void onClick(View v) {
            // Every click through this holder calls resumeLongClick before anything else,
            // including delete-button taps and, through super.onClick, check-row taps.
            AdapterCommon2.this.resumeLongClick();
            getItem(getAdapterPosition());
            v.getId();
            super.onClick(v);
        }

        /**
         * Icons show only for a hook value above 0, and titles only when non-null. The delete
         * button follows isLongClick(), which takes no position, so every row bound while that
         * flag is true shows it, not only the long-pressed row.
         */
        @Override
        protected void onRefresh(int position) {
            super.onRefresh(position);
            int resId = getIconResId(position);
            ivwIcon.setVisibility(resId > 0 ? View.VISIBLE : View.GONE);
            if (resId > 0) {
                ivwIcon.setImageResource(resId);
            }

            String mainTitle = getMainTitle(position);
            tvMainTitle.setVisibility(mainTitle != null ? View.VISIBLE : View.GONE);
            if (mainTitle != null) {
                tvMainTitle.setText(mainTitle);
            }

            String secondTitle = getSecondTitle(position);
            tvSecondTitle.setVisibility(secondTitle != null ? View.VISIBLE : View.GONE);
            if (secondTitle != null) {
                tvSecondTitle.setText(secondTitle);
            }

            //删除按钮
            ibtDelete.setVisibility(AdapterCommon2.this.isLongClick() ? View.VISIBLE : View.GONE);
        }

        /**
         * If long-click mode is not active, it records the pressed position, rebinds that row and
         * then runs the base handler. If the mode is already active, it saves the previously
         * pressed position before calling resumeLongClick, rebinds that row and returns true
         * without running the base handler.
         */
        @Override
        public boolean onLongClick(View v) {
            if (AdapterCommon2.this.isLongClick()) {
                int oldPosition = onLongClickItem;
                AdapterCommon2.this.resumeLongClick();
                notifyItemChanged(oldPosition);
                return true;
            } else {
                onLongClickItem = getAdapterPosition();
                notifyItemChanged(onLongClickItem);
            }
            return super.onLongClick(v);
        }
    }

    class CommonIndexHolder extends CommonHolder {

        CommonIndexHolder(ViewGroup parent, @LayoutRes int layoutId,
                          @Nullable BaseHolder2.OnItemClick onItemClick, @Nullable BaseHolder2.OnItemLongClick onItemLongClick) {
            super(parent, layoutId, onItemClick, onItemLongClick);
            ibtMult.setVisibility(View.VISIBLE);
            ibtMult.setBackgroundResource(R.drawable.selector_btn_arrow_right);
        }

    }

    /**
     * Check row. The check icon also gets the holder as click listener, so tapping it runs the
     * same onClick as tapping the row.
     */
    class CommonCheckHolder extends CommonHolder {

        CommonCheckHolder(ViewGroup parent, @LayoutRes int layoutId,
                          @Nullable BaseHolder2.OnItemClick onItemClick, @Nullable BaseHolder2.OnItemLongClick onItemLongClick) {
            super(parent, layoutId, onItemClick, onItemLongClick);
            ibtMult.setVisibility(View.VISIBLE);
            ibtMult.setBackgroundResource(R.drawable.selector_btn_check);
            ibtMult.setOnClickListener(this);
        }

        /**
         * Single-select: tapping the selected row clears it; tapping another refreshes the old
         * row, then selects and refreshes the new one (selectId 2, tap 5: row 2 unchecked, then
         * row 5 checked). Multi-select: the position goes to multToggle, and this branch does not
         * rebind the row, so the check mark changes only when the row is next bound. The base
         * onClick runs last.
         */
        @Override
        public void onClick(View v) {
            v.getId();
            if (realViewType == COMMON_TYPE_CHECK) {//单选
                if (selectId == getAdapterPosition()) {
                    selectId = -1;
                    notifyItemChanged(getAdapterPosition());
                } else {
                    if (selectId != -1) {
                        int oldSelectId = selectId;
                        selectId = -1;
                        notifyItemChanged(oldSelectId);
                    }
                    selectId = getAdapterPosition();
                    notifyItemChanged(getAdapterPosition());
                }
            } else {//多选
                multToggle(getAdapterPosition());
            }
            super.onClick(v);
        }

        @Override
        protected void onRefresh(int position) {
            super.onRefresh(position);
            if (realViewType == COMMON_TYPE_CHECK) {//单选
                ibtMult.setSelected(selectId == position);
            } else {//多选
                ibtMult.setSelected(onChecked(position));
            }
        }
    }

    /*----------外部数据--------*/

    /**
     * 获取ICON id
     */
    protected int getIconResId(int position) {
        // Default of 0 shows no icon; only values above 0 are displayed.
        return 0;
    }

    /**
     * 获取主标题
     */
    protected String getMainTitle(int position) {
        // Default null hides the main title.
        return null;
    }

    /**
     * 获取副标题
     */
    protected String getSecondTitle(int position) {
        // Default null hides the second title.
        return null;
    }

    /**
     * 多选状态
     */
    protected boolean onChecked(int position) {
        // Multi-select state read on each refresh of a check row. With the default, every check
        // mark is unselected.
        return false;
    }

    /**
     * 多选
     * @param position
     */
    protected void multToggle(int position) {
    }
}
