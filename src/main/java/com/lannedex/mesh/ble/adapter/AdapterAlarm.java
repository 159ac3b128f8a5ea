/*
 * Shows alarm groups as rows with an enable indicator, time, weekday text and a light count. One
 * adapter field, onLongClickItem, records which row is in long-press mode, and that row shows a
 * delete button in place of its arrow. A long press on a row enters the mode, a second long press
 * leaves it, and any click the holder handles leaves it first. Each of these changes calls
 * notifyItemChanged so the row is rebound. Clicks on the row, the enable switch and the delete
 * button all go to the one OnItemClick listener with the adapter position.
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
import com.lannedex.mesh.ble.bean.alarm.MeshAlarmGroup;
import com.syrerix.BaseAdapter;

import java.util.Locale;

public class AdapterAlarm extends BaseAdapter<MeshAlarmGroup, AdapterAlarm.VHAlarm> {

    private MeshBaseHolder.OnItemLongClick onLongClickListener;
    private MeshBaseHolder.OnItemClick onClickListener;

    // position of the long-pressed item, -1 when none
    private int onLongClickItem = -1;
    public AdapterAlarm(Context context,
                        @Nullable MeshBaseHolder.OnItemClick l,
                        @Nullable MeshBaseHolder.OnItemLongClick longClick) {
        super(context);
        this.onClickListener = l;
        this.onLongClickListener = longClick;
    }

    @Override
    public VHAlarm onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHAlarm(parent, R.layout.adapter_alarm, onClickListener, onLongClickListener);
    }

    @Override
    public void onBindRealViewHolder(VHAlarm holder, int position) {
        holder.onRefresh(position);
    }

    @Override
    public int getRealViewType(int position) {
        // Every row uses the same layout, so there is a single view type.
        return 0;
    }


    /**
     * -1 is the only value meaning no row is marked, so any other position counts as long-press
     * mode.
     */
    public boolean hasLongClick(){
        return onLongClickItem != -1;
    }

    /**
     * Reads the marked index before clearing it; clearing first would call notifyItemChanged(-1)
     * and leave the delete button showing on the old row. Returns true only when a row was marked.
     */
    public boolean resumeLongItem(){
        if (hasLongClick()){
            notifyItemChanged(onLongClickItem);
            resumeLongPosition();
            return true;
        }
        return false;
    }

    public void resumeLongPosition(){
        onLongClickItem = -1;
    }

    class VHAlarm extends MeshBaseHolder{
        TextView tvTime, tvCount, tvWeek;
        ImageView ivwAlarmEnable;
        ImageButton ibtDel, ibtIndex;

        VHAlarm(ViewGroup parent, @LayoutRes int layoutRes,
                @Nullable MeshBaseHolder.OnItemClick click,
                @Nullable MeshBaseHolder.OnItemLongClick longClick) {
            super(parent, layoutRes, click, longClick);
            ivwAlarmEnable = getView(R.id.adapter_alarm_ivw_enable);
            ivwAlarmEnable.setOnClickListener(this);
            tvTime = getView(R.id.adapter_alarm_time);
            tvWeek = getView(R.id.adapter_alarm_week);
            tvCount = getView(R.id.adapter_alarm_count);

            ibtIndex = getView(R.id.adapter_alarm_arrow);
            ibtDel = getView(R.id.adapter_alarm_ibt_del);
            ibtDel.setOnClickListener(this);
        }

        @Override
        protected void onRefresh(int position) {
            MeshAlarmGroup item = getItem(position);
            // A null item skips binding, so a recycled row keeps whatever it showed before.
            if (item == null) return;
            boolean isEnable = item.isEnable();
            ivwAlarmEnable.setSelected(isEnable);
            tvTime.setText(item.getTime());
            tvWeek.setText(item.fromatWeek(context));
            // Only the marked row shows delete and hides the arrow, and all other rows do the
            // reverse, so both views are reset on every bind of a recycled holder.
            ibtDel.setVisibility(position == onLongClickItem ? View.VISIBLE : View.GONE);
            ibtIndex.setVisibility(position == onLongClickItem ? View.GONE : View.VISIBLE);
            // The count comes first, then the localized suffix; for example, 3 renders as "3"
            // followed by the text of lable_group_has_lights.
            tvCount.setText(String.format(Locale.getDefault(), "%d%s", item.getCount(), context.getString(R.string.lable_group_has_lights)));
        }

        @Override
        public void onClick(View v) {
            // Long-press mode ends before the listener runs, so tapping delete also clears the
            // mark and refreshes that row.
            resumeLongItem();
            // The delete button, the enable switch and the row report through the same listener;
            // callers tell them apart by the view id.
            if (v.getId() == R.id.adapter_alarm_ibt_del){
                if (onClickListener != null){
                    onClickListener.onItemClick(v, getAdapterPosition());
                }
                return;
            }
            if (onClickListener != null){
                onClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (hasLongClick()){
                // A second long press anywhere keeps the marked position, clears it and refreshes
                // that row. It consumes the event without reaching the base handler.
                int recordPosition = onLongClickItem;
                resumeLongPosition();
                notifyItemChanged(recordPosition);
                return true;
            }
            // The first long press marks this row and rebinds it to show delete, then returns
            // whatever MeshBaseHolder.onLongClick returns.
            onLongClickItem = getAdapterPosition();
            notifyItemChanged(onLongClickItem);
            return super.onLongClick(v);
        }
    }
}
