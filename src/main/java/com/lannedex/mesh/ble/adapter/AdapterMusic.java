/*
 * Lists MusicItem tracks as name-author rows, tracks which one is current and draws it in bold.
 * curPosition holds the current track and oldPositon holds the last highlighted one. next,
 * previous, random, next(int) and row taps each move the current index, redraw the old and new
 * rows, and report the new index. Programmatic moves report through onItemClick with a null view.
 * resetPosition clears both indices, and removeItem calls it after every removal.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.rhythm.MusicItem;
import com.syrerix.BaseAdapter;

import java.util.Locale;
import java.util.Random;

public class AdapterMusic extends BaseAdapter<MusicItem, AdapterMusic.VHAtmosphere> {

    /**
     * -1 in either index means no track is current or highlighted.
     */
    private int oldPositon = -1;
    private int curPosition = -1;
    private MeshBaseHolder.OnItemClick onItemClick;

    public AdapterMusic(Context context, MeshBaseHolder.OnItemClick onItemClick) {
        super(context);

        this.onItemClick = onItemClick;
    }

    @Override
    public VHAtmosphere onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHAtmosphere(parent, R.layout.adapter_music, onItemClick);
    }

    @Override
    public void onBindRealViewHolder(VHAtmosphere holder, int position) {
        holder.onRefresh(position);
    }

    /**
     * 下一首
     */
    public void next() {
        // An empty list makes this a no-op. Otherwise the index wraps: with 3 items, index 2 goes
        // to 0, and from -1 (nothing current) it starts at 0.
        if (getItemCount() == 0) return;

        curPosition++;
        if (curPosition >= getItemCount()) curPosition = 0;

        // The old row is redrawn so it loses its bold, then oldPositon moves to the new index, and
        // that row is redrawn in bold.
        notifyItemChanged(oldPositon);

        oldPositon = curPosition;
        notifyItemChanged(curPosition);

        // A null view marks a change that did not come from a tap.
        if (onItemClick != null) onItemClick.onItemClick(null, curPosition);
    }

    /**
     * 随机播放
     */
    public void random() {
        int count = getItemCount();
        if (count == 0) return;

        int random = 0;

        do {
            // Yields an index in 0..count-1. With more than one track it retries until the index
            // differs from the current one, e.g. with 2 tracks and track 0 current it always lands
            // on 1.
            random = new Random().nextInt(count) % (count + 0 + 1) + 0;
        } while (count > 1 && getCurPosition() == random);

        next(random);
    }

    public void next(int position) {

        // Indices outside the list are ignored and nothing is redrawn or reported.
        if (position < 0 || position >= getItemCount()) return;

        curPosition = position;

        notifyItemChanged(oldPositon);

        oldPositon = curPosition;
        notifyItemChanged(curPosition);

        if (onItemClick != null) onItemClick.onItemClick(null, curPosition);
    }

    /**
     * 上一首
     */
    public void previous() {
        if (getItemCount() == 0) return;

        curPosition--;
        // Wraps backward: from 0, or from -1 (nothing current), it goes to the last item.
        if (curPosition < 0) curPosition = getItemCount() - 1;

        notifyItemChanged(oldPositon);

        oldPositon = curPosition;
        notifyItemChanged(curPosition);

        if (onItemClick != null) onItemClick.onItemClick(null, curPosition);
    }

    /**
     * 获取当前播放的item下标
     * @return 当前播放的item下标
     */
    public int getCurPosition() {
        return curPosition;
    }

    /**
     * Only sets the index. oldPositon is left as it is and no row is redrawn.
     */
    public void setCurPosition(int curPosition) {
        this.curPosition = curPosition;
    }

    /**
     * 重置音乐播放动画标识
     */
    public void resetPosition() {

        // There is nothing to clear when no track is current. Otherwise the index is saved so its
        // row can be redrawn without bold after both indices are reset.
        if (curPosition == -1) return;

        int tmp = curPosition;

        curPosition = -1;
        oldPositon = -1;

        notifyItemChanged(tmp);
    }

    @Override
    public boolean removeItem(int position) {
        boolean ret = super.removeItem(position);

        // The highlight is cleared after each removal, whatever the removed position or the
        // result.
        resetPosition();

        return ret;
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    class VHAtmosphere extends BaseRoundCornerHolder {

        TextView tvName = (TextView) getView(R.id.adapter_music_name);

        VHAtmosphere(ViewGroup parent, @LayoutRes int resId, @Nullable MeshBaseHolder.OnItemClick listener) {
            this(parent, resId, listener, null);
        }

        VHAtmosphere(ViewGroup parent, @LayoutRes int resId, @Nullable MeshBaseHolder.OnItemClick listener, @Nullable MeshBaseHolder.OnItemLongClick longClickListener) {
            super(parent, resId, listener, longClickListener);
        }

        @Override
        protected int getTotal() {
            // The base holder receives the adapter's current item count.
            return getItemCount();
        }

        @Override
        protected void onRefresh(int position) {
            super.onRefresh(position);

            MusicItem item = getItem(position);

            tvName.setText(String.format(Locale.getDefault(), "%s-%s", item.getName(), item.getAuthor()));
            // Normal weight is set first because holders are reused; without it a recycled row
            // could keep the bold from another track.
            tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            if (curPosition == position) {
                tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            // curPosition is set before the comparison, so a tap on the already highlighted row
            // returns without a callback or a redraw.
            curPosition = getAdapterPosition();

            if (curPosition == oldPositon) return;

            switch(id) {
                default:
                    if (onClickListener != null) onClickListener.onItemClick(v, curPosition);

                    notifyItemChanged(oldPositon);

                    oldPositon = curPosition;
                    notifyItemChanged(curPosition);

                    break;
            }
        }
    }
}
