/*
 * Lists the actions of one alarm as rows. Each row shows the target device's icon and name plus a
 * summary of the command: on or off, a brightness percent, a colour swatch, a colour temperature
 * label, or a dynamic mode name with its transition style. Long-press mode works through the
 * adapter's onLongClickItem field. A long press marks a row, and a second long press or any click
 * clears the mark, with notifyItemChanged refreshing the affected row. Clicks are forwarded to the
 * OnItemClick listener with the adapter position.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.Dynamic;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.alarm.MeshAlarm;
import com.syrerix.BaseAdapter;

import java.util.Locale;

public class AdapterAlarmDetail extends BaseAdapter<MeshAlarm, AdapterAlarmDetail.VHAlarmDetail> {

    private MeshBaseHolder.OnItemLongClick onLongClickListener;
    private MeshBaseHolder.OnItemClick onClickListener;

    // position of the long-pressed item, -1 when none
    private int onLongClickItem = -1;

    public AdapterAlarmDetail(Context context,
                              @Nullable MeshBaseHolder.OnItemClick l,
                              @Nullable MeshBaseHolder.OnItemLongClick longClick) {
        super(context);
        this.onClickListener = l;
        this.onLongClickListener = longClick;
    }

    @Override
    public VHAlarmDetail onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHAlarmDetail(parent, R.layout.adapter_alarm_detail, onClickListener, onLongClickListener);
    }

    @Override
    public void onBindRealViewHolder(VHAlarmDetail holder, int position) {
        holder.onRefresh(position);
    }

    /**
     * Any value other than -1 means some row is in long-press mode.
     */
    public boolean hasLongClick(){
        return onLongClickItem != -1;
    }

    /**
     * Refreshes the marked row before resetting the field to -1, so the notify still gets a real
     * position. Returns whether a row was marked.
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

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    class VHAlarmDetail extends BaseRoundCornerHolder {
        ImageView ivwIcon;
        TextView tvName, tvContent;
        View tvColor;

        VHAlarmDetail(ViewGroup parent, @LayoutRes int layoutId,
                 @Nullable MeshBaseHolder.OnItemClick click, @Nullable MeshBaseHolder.OnItemLongClick longClick) {
            super(parent, layoutId, click, longClick);
            ivwIcon = getView(R.id.adapter_alarm_detail_ivw_icon);
            tvName = getView(R.id.adapter_alarm_detail_tv_name);
            tvContent = getView(R.id.adapter_alarm_detail_tv_content);
            tvColor = getView(R.id.adapter_alarm_detail_vw_color);
        }

        @Override
        protected void onRefresh(int position) {
            // The BaseRoundCornerHolder bind runs first, then the item fields are filled in.
            super.onRefresh(position);
            MeshAlarm item = getItem(position);
            MeshDevice group = item.getTagDevice();
            ivwIcon.setBackgroundResource(group.getIcon());
            tvName.setText(group.getName());
            // Visibility is reset on each bind because command 3 swaps the text for the colour
            // swatch, and a recycled holder would otherwise keep that state.
            tvColor.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
            // A command value outside 1 to 5 sets no text, so the content view keeps what the
            // recycled holder last showed.
            switch (item.getCmd()){
                case 1:
                    tvContent.setText(item.isOpen() ? R.string.lable_alarm_open : R.string.lable_alarm_close);
                    break;
                case 2:
                    // The level is masked to 0 to 255 so a negative byte value counts as unsigned.
                    // It is scaled to a percent and truncated, so 128 gives 50.19 and shows "50%",
                    // and 255 shows "100%".
                    int value = item.getLevel() & 0xff;
                    float percent = value * 100 / 255f;
                    tvContent.setText(String.format(Locale.getDefault(), "%d%%", (int)percent));
                    break;
                case 3:
                    // A colour command shows the swatch filled with the item's colour and hides
                    // the text.
                    tvColor.setVisibility(View.VISIBLE);
                    tvContent.setVisibility(View.GONE);
                    tvColor.setBackgroundColor(item.getColor());
                    break;
                case 4:
                    tvContent.setText(R.string.title_cct);
                    break;
                case 5:
                    Dynamic dynamic = null;
                    // This is a linear search of the default dynamic modes by id, stopping at the
                    // first match.
                    for (Dynamic data : Dynamic.getDefaults()) {
                        if (data.getModeId() == item.getDynamicId()){
                            dynamic = data;
                            break;
                        }
                    }
                    // If no default mode has the item's id, no text is set for this row.
                    if (dynamic != null){
                        int fadeTime = item.getFadeTime();
                        int resId;
                        // A fade time of 0 picks the jump label, and any other value picks the
                        // shade label. The mode name and this label are joined with no separator.
                        if (fadeTime == 0){
                            resId = R.string.lable_dynamic_mode_jump;
                        }else {
                            resId = R.string.lable_dynamic_mode_shade;
                        }
                        String s = String.format(Locale.getDefault(), "%s%s", context.getString(dynamic.getNameId()), context.getString(resId));
                        tvContent.setText(s);
                    }
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            // Long-press mode is cleared before the click is forwarded. The empty switch leaves
            // every view id going through the same listener call.
            resumeLongItem();
            switch (view.getId()){

            }
            if (onClickListener != null){
                onClickListener.onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A second long press captures the marked position, clears it, refreshes that row and
            // consumes the event.
            if (hasLongClick()){
                int recordPosition = onLongClickItem;
                resumeLongPosition();
                notifyItemChanged(recordPosition);
                return true;
            }
            // The first long press marks and refreshes this row, then defers to the base holder's
            // result.
            onLongClickItem = getAdapterPosition();
            notifyItemChanged(onLongClickItem);
            return super.onLongClick(v);
        }

        @Override
        protected int getTotal() {
            return getItemCount();
        }
    }
}
