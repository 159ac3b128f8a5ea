/*
 * Shows a list of mixed mesh beans (agents, devices and groups) as rows with a name and an icon,
 * and keeps one current row. The current row can be moved by tapping or by next/previous stepping.
 * curPosition holds the current row and oldPositon holds the last row redrawn as current, so each
 * move rebinds both rows through notifyItemChanged. Both start at -1, meaning nothing is chosen
 * yet. Stepping and tapping both report the new index to the same OnItemClick listener; the view
 * passed is null when the move came from code rather than a tap.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.BaseBean;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.syrerix.BaseAdapter;

public class AdapterSelectControl extends BaseAdapter<BaseBean, AdapterSelectControl.VHAtmosphere> {
    private MeshBaseHolder.OnItemClick onItemClick;
    private MeshBaseHolder.OnItemLongClick onItemLongClick;

    private int onLongClickItem = -1;
    /**
     * Row last made current; it is rebound on the next move before being replaced.
     */
    private int oldPositon = -1;
    private int curPosition = -1;

    public AdapterSelectControl(Context context, MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
        super(context);

        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        onLongClickItem = -1;
    }

    public AdapterSelectControl(Context context, MeshBaseHolder.OnItemClick onItemClick) {
        this(context, onItemClick, null);
    }

    @Override
    public VHAtmosphere onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHAtmosphere(parent, R.layout.adapter_select_control, onItemClick);
    }

    @Override
    public void onBindRealViewHolder(VHAtmosphere holder, int position) {
        holder.onRefresh(position);
    }

    /**
     * Moves to the following row, wrapping past the end: with 3 items, curPosition 2 becomes 3 and
     * is reset to 0, and from the initial -1 it lands on 0. An empty list is left untouched, so
     * the wrap never yields an index when there are no rows.
     */
    public void next() {
        if (getItemCount() == 0) {
            return;
        }
        curPosition++;
        if (!(curPosition < getItemCount())) {
            curPosition = 0;
        }
        // The previous row is rebound before oldPositon is overwritten; otherwise the reference to
        // it would be lost.
        notifyItemChanged(oldPositon);
        oldPositon = curPosition;
        notifyItemChanged(curPosition);
        if (onItemClick != null)
            onItemClick.onItemClick(null, curPosition);
    }

    /**
     * Jumps straight to position when it lies in 0..itemCount-1. Any other value, including -1, is
     * ignored and the listener is not called.
     */
    public void next(int position) {
        if (position >= 0 && position < getItemCount()) {
            curPosition = position;
            notifyItemChanged(oldPositon);
            oldPositon = curPosition;
            notifyItemChanged(curPosition);
            if (onItemClick != null)
                onItemClick.onItemClick(null, curPosition);
        }
    }

    /**
     * Steps back with wrap-around: with 3 items, 0 becomes -1 and is replaced by 2. From the
     * initial -1 it becomes -2 and also lands on 2.
     */
    public void previous() {
        if (getItemCount() == 0) {
            return;
        }
        curPosition--;
        if (!(curPosition >= 0)) {
            curPosition = getItemCount() - 1;
        }
        notifyItemChanged(oldPositon);
        oldPositon = curPosition;
        notifyItemChanged(curPosition);
        if (onItemClick != null)
            onItemClick.onItemClick(null, curPosition);
    }

    public int getCurPosition() {
        return curPosition;
    }

    /**
     * Only stores the index. It does not rebind rows, update oldPositon or call the listener, so
     * the next move rebinds whichever row was last moved from.
     */
    public void setCurPosition(int position) {
        curPosition = position;
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    /**
     * Row holder that fills one text view with a name and a left-hand icon. getTotal passes the
     * adapter's count to BaseRoundCornerHolder, so first, middle and last rows get matching
     * backgrounds.
     */
    class VHAtmosphere extends BaseRoundCornerHolder {
        TextView tvName;

        VHAtmosphere(ViewGroup parent, @LayoutRes int res, @Nullable MeshBaseHolder.OnItemClick onItemClick) {
            super(parent, res, onItemClick, null);
            tvName = getView(R.id.adapter_music_select_control_tv_name);
        }

        VHAtmosphere(ViewGroup parent, @LayoutRes int res, @Nullable MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(parent, res, onItemClick, onItemLongClick);
            tvName = getView(R.id.adapter_music_select_control_tv_name);
        }

        @Override
        protected int getTotal() {
            return AdapterSelectControl.this.getItemCount();
        }

        @Override
        protected void onRefresh(int position) {
            // The superclass chooses the background from position and total before the text is
            // filled in.
            super.onRefresh(position);

            BaseBean View = getItem(position);
            String name = "";
            Drawable drawable = null;
            // Name and icon depend on the bean's runtime type. Groups always use one shared icon,
            // and a bean of any other type gets an empty name and no drawable.
            if (View instanceof MeshAgent) {
                MeshAgent scene = (MeshAgent) View;
                name = scene.getName();
                drawable = getContext().getResources().getDrawable(scene.getIcon());
            } else if (View instanceof MeshDevice) {
                MeshDevice light = (MeshDevice) View;
                name = light.getName();
                drawable = getContext().getResources().getDrawable(light.getIcon());
            } else if (View instanceof MeshGroup) {
                name = ((MeshGroup) View).getGroupName();
                drawable = getContext().getResources().getDrawable(R.drawable.icon_light_all);
            }

            tvName.setText(name);
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // intrinsic size first. When no drawable was found, the view keeps whatever compound
            // drawable it already had.
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tvName.setCompoundDrawables(drawable, null, null, null);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
            // A tap takes the holder's current adapter position and tells the listener. It then
            // rebinds the previously current row and the tapped one, the same way the stepping
            // methods do.
            curPosition = getAdapterPosition();
            if (onClickListener != null)
                onClickListener.onItemClick(v, curPosition);
            notifyItemChanged(oldPositon);
            oldPositon = curPosition;
            notifyItemChanged(curPosition);
        }
    }
}
