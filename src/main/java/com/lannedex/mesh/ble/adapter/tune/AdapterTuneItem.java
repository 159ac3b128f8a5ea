/*
 * Shows MeshTune items as TuneEffectView cells that overlap: each cell gets a negative left margin
 * that grows with its position. Tapping a cell raises it above its neighbours. The adapter also
 * stores one long-pressed index (-1 for none), which hasLongClick reports and resumeLongItem or
 * resumeLongPosition clear. Binding passes the position to the holder's onRefresh.
 */
package com.lannedex.mesh.ble.adapter.tune;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.tune.MeshTune;
import com.lannedex.mesh.ble.ui.widgets.tune.TuneEffectView;
import com.syrerix.BaseAdapter;

public class AdapterTuneItem extends BaseAdapter<MeshTune, AdapterTuneItem.VHTune> {

    private MeshBaseHolder.OnItemClick onClickListener;
    private MeshBaseHolder.OnItemLongClick onLongClickListener;
    /**
     * Index of the long-pressed row, or -1 when no row is marked.
     */
    private int onLongClickItem = -1;

    public AdapterTuneItem(Context context, @Nullable MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
        super(context);
        this.onClickListener = onItemClick;
        this.onLongClickListener = onItemLongClick;
    }

    @Override
    public VHTune onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHTune(parent, R.layout.adapter_tune_item, onClickListener, onLongClickListener);
    }

    @Override
    public void onBindRealViewHolder(VHTune holder, int position) {
        holder.onRefresh(position);
    }

    public boolean hasLongClick() {
        return onLongClickItem != -1;
    }

    /**
     * Returns whether a marked row existed. The index is passed to notifyItemChanged before it is
     * reset, because resetting it first would lose which row to redraw.
     */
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

    class VHTune extends MeshBaseHolder {

        TuneEffectView tuneItemView;

        public VHTune(@NonNull ViewGroup parent, int layout, @Nullable OnItemClick onItemClick, @Nullable OnItemLongClick onItemLongClick) {
            super(parent, layout, onItemClick, onItemLongClick);
            tuneItemView = (TuneEffectView) getView(R.id.adapter_tune_item_tiv);
            tuneItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cells overlap, so the tapped one is moved to the top of its parent's
                    // drawing order and shows in full.
                    v.bringToFront();
                }
            });
        }

        @Override
        protected void onRefresh(int position) {
            MeshTune tune = getItem(position);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tuneItemView.getLayoutParams();
            // The left margin is -4 pixels per position, for example 0 at position 0 and -12 at
            // position 3. Each cell slides further under the one before it. The layout params are
            // changed in place.
            params.setMargins(position * -4, 0, 0, 0);
        }
    }
}
