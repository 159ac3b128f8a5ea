/*
 * Binds items of type B into rows of one layout showing an optional icon, a main title and a
 * second title, with a right arrow or check mark depending on the mode passed at construction.
 * Each row's height is set from one of two dimension resources. The mode picks one holder class
 * for every row, and each bind calls the holder's onRefresh, which pulls content from the
 * overridable hooks at the end of the class. Single selection is kept in selectId and updated on
 * check clicks. Multi-select state is only read from onChecked.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.syrerix.BaseAdapter;

public class AdapterCommonEx<B> extends BaseAdapter<B, AdapterCommonEx<B>.CommonHolder> {

    /**
     * 默认
     */
    public static final int COMMON_TYPE_DEFAULT  = 0;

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
    public static final int COMMON_TYPE_CHECK_MUL   = 4;

    /**
     * Mode fixed at construction. Multi-select is 4 in this class, so a mode of 3 falls to the
     * default holder and shows no check mark.
     */
    private int realViewType = COMMON_TYPE_DEFAULT;

    /**
     * Adapter position of the single selected row, or -1 for none. It is shared by all holders.
     */
    private int selectId = -1;//当前选中位置

    private MeshBaseHolder.OnItemClick onItemClick;
    private MeshBaseHolder.OnItemLongClick onItemLongClick;

    /**
     * Row heights in pixels, resolved once in the constructor and truncated by the int cast;
     * isBigView picks which one new holders use.
     */
    private int heightView = 0, heightViewBig = 0;
    private boolean isBigView = false;

    public AdapterCommonEx(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
        this(context, onItemClick, onItemLongClick, COMMON_TYPE_DEFAULT);
    }

    public AdapterCommonEx(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick, int realViewType) {
        super(context);
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        this.realViewType = realViewType;
        this.selectId = -1;
        // Both sizes are read here only, so the dimensions in effect when the adapter is built
        // apply for its whole life.
        this.heightView = (int) context.getResources().getDimension(R.dimen.height_list_item_corner);
        this.heightViewBig = (int) context.getResources().getDimension(R.dimen.height_list_item_corner_big);
    }

    /**
     * Only holders created after this call are affected, because the height is applied in the
     * holder constructor; holders that already exist keep their old height. To change every row,
     * call it before the list creates its first holders.
     */
    public void setBigView(boolean isBigView) {
        this.isBigView = isBigView;
    }

    /**
     * Same mode for every position, so every row uses one holder class.
     */
    @Override
    public int getRealViewType(int position) {
        return realViewType;
    }

    /**
     * Index mode adds a right arrow; both check modes use CommonCheckHolder.
     */
    @Override
    public CommonHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case COMMON_TYPE_INDEX://可索引
                return new CommonIndexHolder(parent, R.layout.adapter_common_ex, onItemClick, onItemLongClick);

            case COMMON_TYPE_CHECK://单选
            case COMMON_TYPE_CHECK_MUL://多选
                return new CommonCheckHolder(parent, R.layout.adapter_common_ex, onItemClick, onItemLongClick);

            default://默认
                return new CommonHolder(parent, R.layout.adapter_common_ex, onItemClick, onItemLongClick);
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
     * Returns an item only in single-select mode with a row chosen, using selectId directly as the
     * getItem index; otherwise it returns null.
     */
    public B getSelectItem() {
        if (realViewType == COMMON_TYPE_CHECK && getSelectId() != -1) {
            return getItem(getSelectId());
        }
        return null;
    }

    /**
     * Row holder with no delete button. It looks up its views once, hides the arrow/check, and
     * fixes the root layout's height according to isBigView at creation time.
     */
    class CommonHolder extends BaseRoundCornerHolderEx {

        RelativeLayout layoutRoot;
        ImageView ivwIcon;
        TextView tvMainTitle;
        TextView tvSecondTitle;
        ImageView ibtMult;


        CommonHolder(ViewGroup parent, @LayoutRes int layoutId, @Nullable MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(parent, layoutId, onItemClick, onItemLongClick);
            layoutRoot = getView(R.id.adapter_common_layout_root);
            ivwIcon = getView(R.id.adapter_common_ivw_icon);
            tvMainTitle = getView(R.id.adapter_common_tv_main_title);
            tvSecondTitle = getView(R.id.adapter_common_tv_second_title);

            ibtMult = getView(R.id.adapter_common_ibt_mult);
            ibtMult.setVisibility(View.GONE);

            // Takes the inflated layout params and changes only the height, keeping the other
            // values from the layout.
            ViewGroup.LayoutParams params = layoutRoot.getLayoutParams();
            params.height = isBigView ? heightViewBig : heightView;
            layoutRoot.setLayoutParams(params);
        }

        /**
         * Reports the adapter's item count and header/footer presence to BaseRoundCornerHolderEx.
         */
        @Override
        protected int getTotal() {
            return AdapterCommonEx.this.getItemCount();
        }

        @Override
        protected boolean hasHeader() {
            return AdapterCommonEx.this.hasHeaderView();
        }

        @Override
        protected boolean hasFooter() {
            return AdapterCommonEx.this.hasFooterView();
        }

        @Override
        public void onClick(View v) {
            getItem(getAdapterPosition());
            v.getId();
            super.onClick(v);
        }

        /**
         * An icon value of 0 or less hides the icon, and a null title hides its view; an empty
         * string leaves a visible blank line. Every refresh resets visibility because holders are
         * rebound to other positions.
         */
        @Override
        protected void onRefresh(int position) {
            super.onRefresh(position);
            int resId = getIconResId(position);
            ivwIcon.setVisibility(resId > 0 ? View.VISIBLE : View.GONE);
            if (resId > 0) {
                ivwIcon.setImageResource(resId);
            }

            String secondTitle = getSecondTitle(position);
            tvSecondTitle.setVisibility(secondTitle != null ? View.VISIBLE : View.GONE);
            if (secondTitle != null) {
                tvSecondTitle.setText(secondTitle);
            }

            String mainTitle = getMainTitle(position);
            tvMainTitle.setVisibility(mainTitle != null ? View.VISIBLE : View.GONE);
            if (mainTitle != null) {
                tvMainTitle.setText(mainTitle);
            }


        }
    }

    /**
     * Row with a right arrow; taps behave like the plain row.
     */
    class CommonIndexHolder extends CommonHolder {

        CommonIndexHolder(ViewGroup parent, @LayoutRes int layoutId, @Nullable MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(parent, layoutId, onItemClick, onItemLongClick);
            ibtMult.setVisibility(View.VISIBLE);
            ibtMult.setBackgroundResource(R.drawable.selector_btn_arrow_right);
        }

    }

    /**
     * Row whose check mark mirrors selectId in single-select mode, or onChecked in multi-select
     * mode.
     */
    class CommonCheckHolder extends CommonHolder {

        CommonCheckHolder(ViewGroup parent, @LayoutRes int layoutId, @Nullable MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(parent, layoutId, onItemClick, onItemLongClick);
            ibtMult.setVisibility(View.VISIBLE);
            ibtMult.setBackgroundResource(R.drawable.selector_btn_check);
        }

        /**
         * Single-select: tapping the selected row clears it, and tapping another row refreshes the
         * old one, then selects and refreshes the new one (selectId 2, tap 5: row 2 unchecked,
         * selectId 5, row 5 checked). Multi-select taps change nothing here. The base onClick runs
         * after the update.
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
        // Multi-select state per row. Nothing here changes it, so with the default every check
        // mark is unselected.
        return false;
    }
}
