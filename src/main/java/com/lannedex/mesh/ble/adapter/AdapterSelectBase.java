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

import java.util.List;

/**
 * The type Adapter select base.
 */
public class AdapterSelectBase extends BaseAdapter<Object,AdapterSelectBase.SelectBaseHolder> {

    /**
     * Instantiates a new Adapter select base.
     *
     * @param context the context
     */
    public AdapterSelectBase(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Adapter select base.
     *
     * @param context the context
     * @param list    the list
     */
    public AdapterSelectBase(Context context, List<Object> list) {
        super(context, list);
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    @Override
    public SelectBaseHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        // No holder is created here, so this adapter cannot inflate rows as it stands.
        return null;
    }

    @Override
    public void onBindRealViewHolder(SelectBaseHolder holder, int position) {

    }

    class SelectBaseHolder extends MeshBaseHolder{

        /**
         * The Ibt mult.
         */
        ImageButton ibtMult;

        /**
         * The Ivw icon.
         */
        ImageView ivwIcon;

        /**
         * The Tv main title.
         */
        TextView tvMainTitle;

        /**
         * The Tv second title.
         */
        TextView tvSecondTitle;


        /**
         * Instantiates a new Select base holder.
         *
         * @param parent     the parent
         * @param layoutId   the layout id
         * @param onItemcLick the onitemc lick
         * @param onItemLongClick the on item long click
         */
        SelectBaseHolder(ViewGroup parent, @LayoutRes int layoutId, @Nullable OnItemClick onItemcLick, @Nullable OnItemLongClick onItemLongClick) {
            super(parent, layoutId,onItemcLick,onItemLongClick);
            ibtMult = getView(R.id.adapter_common_ibt_mult);
            ivwIcon = getView(R.id.adapter_common_ivw_icon);
            tvMainTitle = getView(R.id.adapter_common_tv_main_title);
            tvSecondTitle = getView(R.id.adapter_common_tv_second_title);
        }

        @Override
        protected void onRefresh(int position) {
            // Reads the item through getAdapterPosition() rather than the position it was given.
            // Nothing else is done with it yet.
            Object o = getItem(getAdapterPosition());
        }

        @Override
        public void onClick(View v) {
            Object o = getItem(getAdapterPosition());
            // Every view id, the title ids included, goes to the base click handling.
            switch (v.getId()){
                case R.id.adapter_common_tv_main_title:
                case R.id.adapter_common_tv_second_title:
                default:
                    super.onClick(v);
                    break;


            }
        }
    }
}
