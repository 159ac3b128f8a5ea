/*
 * Lists shared mesh regions and marks as selected the one whose user name matches curMeshName; a
 * long press puts a row into delete mode. onLongClickItem is the single row in delete mode, or -1
 * for none. Binding hides that row's select button and tip and shows its delete button instead. A
 * press-down on any row first leaves delete mode and consumes the touch, and a second long press
 * also turns it off. Name, select and delete taps all go to the OnItemClick listener with the
 * holder's adapter position, and the caller tells them apart by the view id.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshShare;
import com.syrerix.BaseAdapter;

import java.util.Locale;

public class AdapterShare extends BaseAdapter<MeshShare, AdapterShare.VHShare> {
    private MeshBaseHolder.OnItemClick onItemClick;
    private MeshBaseHolder.OnItemLongClick onItemLongClick;

    /**
     * Adapter position of the row in delete mode, or -1 when no row is.
     */
    private int onLongClickItem = -1;

    private String curMeshName;

    public AdapterShare(Context context, MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
        super(context);

        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        onLongClickItem = -1;
    }

    public AdapterShare(Context context) {
        this(context, null, null);
    }

    public AdapterShare(Context context, MeshBaseHolder.OnItemClick onItemClick) {
        this(context, onItemClick, null);
    }

    @Override
    public VHShare onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHShare(parent, R.layout.adapter_share, onItemClick, onItemLongClick);
    }

    @Override
    public void onBindRealViewHolder(VHShare holder, int position) {
        holder.onRefresh(position);
    }

    /**
     * Clears the mode without rebinding; resumeLongItem is the variant that also redraws the row.
     */
    public void resumeLongPosition() {
        onLongClickItem = -1;
    }

    public boolean hasLongClick() {
        return onLongClickItem != -1;
    }

    /**
     * Returns true only when a row was in delete mode, after rebinding that row so its delete
     * button is hidden. The touch listener returns this value, so that press-down is consumed.
     */
    public boolean resumeLongItem() {
        if (hasLongClick()) {
            notifyItemChanged(onLongClickItem);
            resumeLongPosition();
            return true;
        }
        return false;
    }

    /**
     * Every row is rebound because the selected mark may move to any row; the value is compared
     * with each bean's user name.
     */
    public void setCurMeshName(String meshCode) {
        curMeshName = meshCode;
        notifyDataSetChanged();
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    class VHShare extends MeshBaseHolder {
        ImageView icon;
        TextView tvName;
        TextView tvGradeDes;
        TextView tvTip;
        ImageButton itbSelct;
        ImageButton ibtDel;

        VHShare(ViewGroup parent, @LayoutRes int res, @Nullable MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(parent, res, onItemClick, onItemLongClick);

            icon = getView(R.id.adapter_share_icon);
            tvName = getView(R.id.adapter_share_name);
            tvName.setOnClickListener(this);
            tvGradeDes = getView(R.id.adapter_share_grade_des);
            tvTip = getView(R.id.adapter_share_tip);
            itbSelct = getView(R.id.adapter_share_btn_select);
            itbSelct.setOnClickListener(this);
            ibtDel = (ImageButton) getView(R.id.adapter_share_btn_del);
            ibtDel.setOnClickListener(this);
            // Only ACTION_DOWN is checked. Other actions return false and continue to the normal
            // click and long-click handling.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        return resumeLongItem();
                    }
                    return false;
                }
            });
        }

        @Override
        protected void onRefresh(int position) {
            MeshShare mesh = getItem(position);
            if (mesh != null) {
                String name = mesh.getName();
                if (TextUtils.isEmpty(name)) {
                    // A region without a name gets the title_region string followed by its 1-based
                    // row number; for example, row 0 gets the string followed by 1. The name is
                    // written back into the bean so later binds reuse it.
                    name = String.format(Locale.getDefault(), "%s%d", tvName.getContext().getResources().getString(R.string.title_region), position + 1);
                    mesh.setName(name);
                }
                tvName.setText(name);
                String text = getContext().getResources().getString(mesh.isHighGrade() ? R.string.share_high : R.string.share_low);
                // Line breaks in the grade text are removed before it is displayed.
                tvGradeDes.setText(text.replace("\n", ""));
                tvTip.setText(mesh.isHighGrade() ? R.string.lable_region_to_share : R.string.lable_region_low_group_not_to_share);
                // On the delete-mode row, the select button and tip become invisible but keep
                // their space, and the delete button appears. Other rows remove the delete button
                // with GONE.
                itbSelct.setVisibility(onLongClickItem == position ? View.INVISIBLE : View.VISIBLE);
                tvTip.setVisibility(onLongClickItem == position ? View.INVISIBLE : View.VISIBLE);
                ibtDel.setVisibility(onLongClickItem == position ? View.VISIBLE : View.GONE);
                String meshName = mesh.getUserName();
                // getUserName is dereferenced, so each bound bean must have a non-null user name.
                itbSelct.setSelected(meshName.equals(curMeshName));
            }

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.adapter_share_name:
                    if (onClickListener != null)
                        onClickListener.onItemClick(v, getAdapterPosition());
                    break;
                case R.id.adapter_share_btn_select:
                    // Tapping the region that is already selected does nothing, so the listener
                    // only hears about a change of selection.
                    if (v.isSelected())
                        return;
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
            // A long press while any row is in delete mode only clears it, even when pressed on
            // another row; otherwise this row enters delete mode. Returning true consumes the long
            // press, so no click follows it.
            if (hasLongClick()) {
                int lastPosi = onLongClickItem;
                resumeLongPosition();
                notifyItemChanged(lastPosi);
            } else {
                onLongClickItem = getAdapterPosition();
                notifyItemChanged(onLongClickItem);
            }
            return true;
        }
    }
}
