/*
 * Binds a list of items of type B into rows of one shared layout that shows an optional icon, a
 * main title and a second title, plus nothing, a right arrow or a check mark depending on the mode
 * passed at construction. That mode picks one holder class for every row. Each bind calls the
 * holder's onRefresh, which pulls the row's content from the overridable hooks at the end of the
 * class. Single-select mode keeps the chosen row in selectId, which check holders change on click
 * and read on refresh. Multi-select state comes only from the onChecked hook.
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
import com.syrerix.BaseAdapter;

/**
 * common设备和Group分组共用适配器
 */

public class AdapterCommon<B> extends BaseAdapter<B, AdapterCommon<B>.CommonHolder> {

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
    public static final int COMMON_TYPE_CHECK_MUL   = 3;

    /**
     * Mode fixed in the constructor. It decides both the holder class and whether check clicks
     * track a single selection; values other than 1, 2 and 3 fall back to the plain holder.
     */
    private int realViewType = COMMON_TYPE_DEFAULT;

    /**
     * Adapter position of the single selected row, or -1 for none. It is shared by all holders,
     * changed in CommonCheckHolder.onClick and read by onRefresh and getSelectItem.
     */
    private int selectId = -1;//当前选中位置

    /**
     * Kept only to be handed to each holder at creation; the holder constructors accept null for
     * either listener.
     */
    private MeshBaseHolder.OnItemClick onItemClick;
    private MeshBaseHolder.OnItemLongClick onItemLongClick;

    public AdapterCommon(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
        this(context, onItemClick, onItemLongClick, COMMON_TYPE_DEFAULT);
    }

    public AdapterCommon(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick, int realViewType) {
        super(context);
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        this.realViewType = realViewType;
        this.selectId = -1;
    }

    /**
     * Returns the same mode for every position, so every row in one adapter uses the same holder
     * class.
     */
    @Override
    public int getRealViewType(int position) {
        return realViewType;
    }

    /**
     * Index mode adds a right arrow. Both check modes share CommonCheckHolder, which decides at
     * click and refresh time whether it acts as single or multi-select.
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
     * Returns an item only in single-select mode with a row chosen; in any other mode, or with
     * selectId -1, it returns null. selectId is passed straight to getItem as the index.
     */
    public B getSelectItem() {
        if (realViewType == COMMON_TYPE_CHECK && getSelectId() != -1) {
            return getItem(getSelectId());
        }
        return null;
    }


    /**
     * Base row holder. It looks up its views once, hides the arrow/check and delete controls, and
     * fills the rest from the adapter hooks on each refresh. getTotal, hasHeader and hasFooter
     * report the adapter's item count and header/footer presence to BaseRoundCornerHolder.
     */
    class CommonHolder extends BaseRoundCornerHolder {

        ImageView ivwIcon;
        TextView tvMainTitle;
        TextView tvSecondTitle;
        ImageView ibtMult;
        ImageButton ibtDelete;

        CommonHolder(ViewGroup parent, @LayoutRes int layoutId, @Nullable MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(parent, layoutId, onItemClick, onItemLongClick);
            ivwIcon = getView(R.id.adapter_common_ivw_icon);
            tvMainTitle = getView(R.id.adapter_common_tv_main_title);
            tvSecondTitle = getView(R.id.adapter_common_tv_second_title);

            ibtMult = getView(R.id.adapter_common_ibt_mult);
            ibtMult.setVisibility(View.GONE);

            ibtDelete = getView(R.id.adapter_common_ibt_delete);
            // The delete button uses the holder as its listener, so its taps reach onClick like a
            // row tap, though nothing in this class makes it visible.
            ibtDelete.setOnClickListener(this);
            ibtDelete.setVisibility(View.GONE);
        }

        @Override
        protected int getTotal() {
            return AdapterCommon.this.getItemCount();
        }

        @Override
        protected boolean hasHeader() {
            return AdapterCommon.this.hasHeaderView();
        }

        @Override
        protected boolean hasFooter() {
            return AdapterCommon.this.hasFooterView();
        }

        @Override
        public void onClick(View v) {
            getItem(getAdapterPosition());
            v.getId();
            super.onClick(v);
        }

        /**
         * A hook result of 0 or less hides the icon, and a null title hides its text view; an
         * empty string still counts as present and leaves a blank visible line. Visibility is set
         * on every refresh because a holder is rebound to different positions.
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
        }
    }

    class CommonIndexHolder extends CommonHolder {

        CommonIndexHolder(ViewGroup parent, @LayoutRes int layoutId, @Nullable MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(parent, layoutId, onItemClick, onItemLongClick);
            ibtMult.setVisibility(View.VISIBLE);
            ibtMult.setBackgroundResource(R.drawable.selector_btn_arrow_right);
        }

    }

    /**
     * Row with a check mark whose selected state mirrors selectId in single-select mode, or the
     * onChecked hook in multi-select mode.
     */
    class CommonCheckHolder extends CommonHolder {

        CommonCheckHolder(ViewGroup parent, @LayoutRes int layoutId, @Nullable MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(parent, layoutId, onItemClick, onItemLongClick);
            ibtMult.setVisibility(View.VISIBLE);
            ibtMult.setBackgroundResource(R.drawable.selector_btn_check);
        }

        /**
         * In single-select mode, tapping the selected row clears the selection, while tapping
         * another row refreshes the old row first, then selects and refreshes the new one.
         * Example: selectId 2, tap row 5, so row 2 rebinds unchecked, selectId becomes 5, and row
         * 5 rebinds checked. In multi-select mode a tap changes no state here. The base onClick
         * runs last, so whatever it triggers already sees the new selectId.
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
        // Default of 0 shows no icon; an override returns a drawable resource id, and only values
        // above 0 are displayed.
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
        // Multi-select state per row. Nothing in this adapter changes it, so with the default
        // every check mark stays unselected.
        return false;
    }
}
