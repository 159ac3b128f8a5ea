/*
 * Lists tunes as rows showing a name, a count summary, a play icon and hidden delete and settings
 * buttons. Two indexes drive how rows are drawn. clickPosition marks the row whose play icon is
 * selected, and onLongClickItem marks the row whose buttons are showing. Changing either index
 * notifies only the rows involved, so those rows rebind through onRefresh. A long press toggles
 * the button marking. Any click first clears that marking and then passes the view and adapter
 * position to the shared click callback.
 */
package com.lannedex.mesh.ble.adapter.tune;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.tune.MeshTune;
import com.lannedex.mesh.ble.bean.tune.MeshTuneEffect;
import com.lannedex.mesh.ble.bean.tune.MeshTuneElement;
import com.syrerix.BaseAdapter;

import java.util.List;
import java.util.Locale;

public class AdapterTuneList extends BaseAdapter<MeshTune, AdapterTuneList.VHTune> {

    private MeshBaseHolder.OnItemClick onClickListener;
    private MeshBaseHolder.OnItemLongClick onLongClickListener;
    /**
     * Row whose delete and settings buttons are visible, or -1. Only the holder's onLongClick sets
     * it.
     */
    private int onLongClickItem = -1;
    /**
     * 正在预览效果的position,-1为无预览
     */
    private int clickPosition = -1;

    public AdapterTuneList(Context context, @Nullable MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
        super(context);
        this.onClickListener = onItemClick;
        this.onLongClickListener = onItemLongClick;
    }

    @Override
    public VHTune onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHTune(parent, R.layout.adapter_tune_list, onClickListener, onLongClickListener);
    }

    @Override
    public void onBindRealViewHolder(VHTune holder, int position) {
        holder.onRefresh(position);
    }

    public boolean hasLongClick() {
        return onLongClickItem != -1;
    }

    public boolean resumeLongItem() {
        if (hasLongClick()) {
            notifyItemChanged(onLongClickItem);
            resumeLongPosition();
            return true;
        } else {
            return false;
        }
    }

    public void resumeLongPosition() {
        onLongClickItem = -1;
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    /**
     * The old row is un-marked and notified before the new index is stored, so its icon is redrawn
     * unselected. Calling with the current position notifies that row twice.
     */
    public void setClickPosition(int position) {
        if (clickPosition != -1) {
            int tempPosition = clickPosition;
            clickPosition = -1;
            notifyItemChanged(tempPosition);
        }
        clickPosition = position;
        notifyItemChanged(position);
    }

    public int getClickPosition() {
        return clickPosition;
    }

    /**
     * Any removal drops the preview marking and redraws the row that had it, whichever row is
     * being removed.
     */
    @Override
    public boolean removeItem(int position) {
        if (clickPosition != -1) {
            int tempPosition = clickPosition;
            clickPosition = -1;
            notifyItemChanged(tempPosition);
        }
        return super.removeItem(position);
    }

    class VHTune extends MeshBaseHolder {


        ImageView ivwTunePlayIcon;
        TextView tvName;
        TextView tvDes;
        ImageButton ibtDel;
        ImageButton ibtSettings;

        VHTune(@NonNull ViewGroup parent, int layout, @Nullable OnItemClick onItemClick, @Nullable OnItemLongClick onItemLongClick) {
            super(parent, layout, onItemClick, onItemLongClick);
            ivwTunePlayIcon = (ImageView) getView(R.id.adapter_tune_list_ivw_tune_play);
            tvName = (TextView) getView(R.id.adapter_tune_list_name);
            ibtDel = (ImageButton) getView(R.id.adapter_tune_list_ibt_del);
            ibtDel.setOnClickListener(this);
            tvDes = (TextView) getView(R.id.adapter_tune_list_des);
            ibtSettings = (ImageButton) getView(R.id.adapter_tune_list_ibt_settings);
            ibtSettings.setOnClickListener(this);
        }


        @Override
        protected void onRefresh(int position) {
            MeshTune tune = getItem(position);
            if (tune != null) {
                String name = tune.getTuneName();
                // TextUtils.isEmpty covers both null and "", so either shows the title_tune
                // string.
                if (TextUtils.isEmpty(name)) {
                    name = getContext().getString(R.string.title_tune);
                }
                tvName.setText(name);
                // The two buttons appear only on the long-pressed row and are hidden on all
                // others.
                ibtDel.setVisibility(position == onLongClickItem ? View.VISIBLE : View.GONE);
                ibtSettings.setVisibility(position == onLongClickItem ? View.VISIBLE : View.GONE);
                List<MeshTuneElement> elementList = tune.getElementList();
                int size = 0;
                if (elementList != null) {
                    // one element of the list is not counted
                    size = elementList.size() - 1;
                }
                // The effect count below is read after resetEffectlist(0) has run on the tune, so
                // it shows what that call leaves.
                tune.resetEffectlist(0);
                List<MeshTuneEffect> effectList = tune.getEffectList();
                int effectSize = effectList != null ? effectList.size() : 0;
                // The format string receives the element count first and the effect count second,
                // for example 3 and 5.
                String des = String.format(Locale.getDefault(), AdapterTuneList.this.context.getString(R.string.tune_list_content), size, effectSize);
                tvDes.setText(des);
                // The play icon is in the selected state only on the row that matches
                // clickPosition.
                ivwTunePlayIcon.setSelected(clickPosition == position);
            }
        }

        @Override
        public void onClick(View v) {
            // Clearing the long-press marking first means any tap, even on delete or settings,
            // hides the buttons again.
            AdapterTuneList.this.resumeLongItem();
            // All three branches make the same call. The listener tells delete, settings and the
            // row apart by the view's id.
            switch (v.getId()) {
                case R.id.adapter_tune_list_ibt_del:
                    if (onClickListener != null)
                        onClickListener.onItemClick(v, getAdapterPosition());
                    break;
                case R.id.adapter_tune_list_ibt_settings:
                    if (onClickListener != null)
                        onClickListener.onItemClick(v, getAdapterPosition());
                    break;
                default:
                    if (onClickListener != null)
                        onClickListener.onItemClick(v, getAdapterPosition());
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The long press acts as a toggle. If any row is marked, even a different one, that
            // marking is cleared and the pressed row is not marked. Example: long-pressing row 2
            // marks it. A long press on row 5 then only clears row 2, and a second long press on
            // row 5 marks row 5.
            if (AdapterTuneList.this.hasLongClick()) {
                int temp = onLongClickItem;
                AdapterTuneList.this.resumeLongPosition();
                AdapterTuneList.this.notifyItemChanged(temp);
            } else {
                AdapterTuneList.this.onLongClickItem = getAdapterPosition();
                AdapterTuneList.this.notifyItemChanged(onLongClickItem);
            }
            // Returning true consumes the long press.
            return true;
        }
    }
}
