/*
 * Binds a list of MeshGroup entries to rows that show the group name, light count, an on/off
 * switch, a brightness slider and, for a long-pressed row, settings and delete buttons. The
 * adapter holds one shared long-press index and a premium-user flag, and VHGroup reads both in
 * onRefresh to choose which controls each row shows. A long press by a premium user marks a row
 * and redraws it. The next finger-down on any bound row clears the mark and redraws that row.
 * Button taps go to the click callback with the row position, and slider events go to the
 * brightness callback.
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
import com.lannedex.mesh.ble.bean.BrightnessItemCallback;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.ui.widgets.BrightnessWidget;
import com.syrerix.BaseAdapter;

import java.util.Locale;

/**
 * 灯组适配器
 */
public class AdapterGroups extends BaseAdapter<MeshGroup, AdapterGroups.VHGroup> {
    // 长按灯组下标，-1 表示无长按
    private int onLongClickItem = -1;
    // recyclerview 单击事件
    private MeshBaseHolder.OnItemClick onItemClick;
    // recyclerview 长按事件
    private MeshBaseHolder.OnItemLongClick onItemLongClick;
    // 是否为高级用户
    private boolean isHightGrade = false;
    // brightnessWidget 亮度改变回调
    private BrightnessItemCallback brightnessItemCallback;

    /**
     * Any of the three callbacks may be null. brightnessItemCallback is null-checked at each use
     * in VHGroup, and the two click callbacks are handed to every holder as it is created.
     */
    public AdapterGroups(Context context, @Nullable MeshBaseHolder.OnItemClick onItemClick,
                         @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick,
                         @Nullable BrightnessItemCallback brightnessItemCallback) {
        super(context);
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        this.brightnessItemCallback = brightnessItemCallback;

        // 初始化长按标识
        onLongClickItem = -1;
    }

    @Override
    public VHGroup onCreateRealViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, matching the single view type 0 from getRealViewType.
        return new VHGroup(parent, R.layout.adapter_group, onItemClick, onItemLongClick);
    }

    @Override
    public void onBindRealViewHolder(VHGroup holder, int position) {
        // All binding lives in the holder, which reads the item and the adapter's long-press state
        // itself.
        holder.onRefresh(position);
    }

    /**
     * 恢复被长按的item
     */
    public boolean resumeLongItem() {
        if (hasLongClick()) {
            // The index is passed to notifyItemChanged before it is reset to -1, so the rebind
            // finds no marked row and draws it without its long-press controls.
            notifyItemChanged(onLongClickItem);
            resumeLongPosition();
            return true;
        }

        return false;
    }

    /**
     * 恢复长按标识
     */
    private void resumeLongPosition() {
        onLongClickItem = -1;
    }

    /**
     * 获取当前长按索引下标
     *
     * @return 当前长按索引下标
     */
    public int getOnLongClickItem() {
        return onLongClickItem;
    }

    /**
     * 判断是否有被长按的item
     *
     * @return true 有被长按的item
     */
    public boolean hasLongClick() {
        // Only -1 means that no row is marked.
        return onLongClickItem != -1;
    }

    /**
     * 设置是否是高级用户
     *
     * @param isHightGrade true 是高级用户
     */
    public void setHightGrade(boolean isHightGrade) {
        // Only stores the flag. Rows already drawn keep their delete button state until they are
        // rebound.
        this.isHightGrade = isHightGrade;
    }

    /**
     * 判断是否是高级用户
     *
     * @return true 高级用户
     */
    public boolean isHightGrade() {
        return isHightGrade;
    }

    @Override
    public int getRealViewType(int position) {
        // A single view type, so every holder can be reused for any group.
        return 0;
    }

    /**
     * Because it is an inner class, the holder reads the adapter's long-press index, premium flag
     * and brightness callback directly. It is also the listener for the slider and its own
     * buttons.
     */
    class VHGroup extends MeshBaseHolder implements BrightnessWidget.OnChangeListener {

        /**
         * These initializers run after the superclass constructor returns and before the
         * constructor body below.
         */
        TextView tvName = (TextView) getView(R.id.adapter_group_name);
        TextView tvCount = (TextView) getView(R.id.adapter_group_count);
        TextView tvTip = (TextView) getView(R.id.adapter_group_tip);
        ImageView ivwIcon = (ImageView) getView(R.id.adapter_group_icon);
        ImageButton ibtSwitch;
        ImageButton ibtArrowRight;
        ImageButton ibtDel;
        ImageButton ibtSettings;
        BrightnessWidget brightnessWidget = (BrightnessWidget) getView(R.id.adapter_group_widget_birghtness);

        VHGroup(ViewGroup parent, @LayoutRes int resId, @Nullable MeshBaseHolder.OnItemClick listener, @Nullable MeshBaseHolder.OnItemLongClick longClickListener) {
            super(parent, resId, listener, longClickListener);

            // Slider events arrive at the onBirghtness methods below.
            brightnessWidget.setListener(this);

            ibtSwitch = (ImageButton) getView(R.id.adapter_group_ibt_switch);
            ibtSwitch.setOnClickListener(this);

            // The arrow gets no click listener; it is only shown or hidden in onRefresh.
            ibtArrowRight = (ImageButton) getView(R.id.adapter_group_ibt_arrow_right);

            ibtDel = (ImageButton) getView(R.id.adapter_group_ibt_del);
            ibtDel.setOnClickListener(this);

            ibtSettings = (ImageButton) getView(R.id.adapter_group_ibt_settings);
            ibtSettings.setOnClickListener(this);

            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the down event is checked. If a row was marked, the mark is cleared and
                    // true consumes the down, so this gesture does not go on to the row's own
                    // click handling. Otherwise false lets normal handling continue.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        return resumeLongItem();
                    }
                    return false;
                }
            });
        }

        @Override
        protected void onRefresh(int position) {
            MeshGroup meshGroup = getItem(position);

            // 灯组名
            String name = meshGroup.getGroupName();
            // 灯组灯数量
            int size = meshGroup.getDeviceArray().size();

            // An unnamed group gets a localized label plus its 1-based position, e.g. position 2
            // gives the label followed by 3. The name is written back to the model, so later binds
            // see a non-empty name and keep it.
            if (TextUtils.isEmpty(name)) {
                name = String.format(Locale.getDefault(), "%s%d", getContext().getResources().getString(R.string.lable_group), position + 1);
                meshGroup.setGroupName(name);
            }

            // 设置灯组名
            tvName.setText(name);
            // 设置灯组灯数量
            tvCount.setText(String.format(Locale.getDefault(), "%d %s", size, getContext().getResources().getString(R.string.lable_group_has_lights)));
            // A group with lights shows its controls; the marked row trades the switch and slider
            // for settings, and for delete too when the user is premium.
            if (size > 0) {
                // 展开右侧icon
                ibtArrowRight.setVisibility(View.INVISIBLE);
                // 添加灯提示
                tvTip.setVisibility(View.INVISIBLE);
                // 灯总开关
                ibtSwitch.setVisibility(position == onLongClickItem ? View.INVISIBLE : View.VISIBLE);
                // Switch selection mirrors the group's open state.
                ibtSwitch.setSelected(meshGroup.isOpen());
                // 灯属性
                ibtSettings.setVisibility(position == onLongClickItem ? View.VISIBLE : View.INVISIBLE);
                // 灯删除
                ibtDel.setVisibility(isHightGrade && position == onLongClickItem ? View.VISIBLE : View.INVISIBLE);
                // 调光控件
                brightnessWidget.setProgress(meshGroup.getLevel());
                // The slider shows only for an open group that is not the marked row. For example,
                // an open group at the marked position shows settings in its place.
                brightnessWidget.setVisibility(meshGroup.isOpen() && !(position == onLongClickItem) ? View.VISIBLE : View.INVISIBLE);

            } else {
                // 展开右侧icon
                ibtArrowRight.setVisibility(View.VISIBLE);
                // 添加灯提示
                tvTip.setVisibility(View.VISIBLE);
                // 灯总开关
                ibtSwitch.setVisibility(View.INVISIBLE);
                // An empty group is drawn as off with no controls, whatever its stored open state;
                // only the arrow and the add-light tip appear.
                ibtSwitch.setSelected(false);
                // 灯属性
                ibtSettings.setVisibility(View.INVISIBLE);
                // 灯删除
                ibtDel.setVisibility(View.INVISIBLE);
                // 调光控件
                brightnessWidget.setProgress(meshGroup.getLevel());
                brightnessWidget.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onClick(View v) {
            // The three buttons pass the tapped view itself, so the listener tells them apart by
            // view id. Any other view falls through to the base row click.
            switch (v.getId()) {
                // 开关处点击事件
                case R.id.adapter_group_ibt_switch:
                    if (onClickListener != null) onClickListener.onItemClick(v, getAdapterPosition());
                    break;
                // 删除处点击事件
                case R.id.adapter_group_ibt_del:
                    if (onClickListener != null) onClickListener.onItemClick(v, getAdapterPosition());
                    break;
                // 设置处点击事件
                case R.id.adapter_group_ibt_settings:
                    if (onClickListener != null) onClickListener.onItemClick(v, getAdapterPosition());
                    break;
                // item单击事件
                default:
                    super.onClick(v);
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {

            // For a non-premium user the long press is consumed and nothing is marked.
            if (!isHightGrade()) return true;

            // A long press while a row is already marked only clears the mark and redraws that
            // row; it does not mark a second row.
            if (hasLongClick()) {
                // The index is saved because resumeLongPosition resets it to -1 before the redraw.
                int old = onLongClickItem;
                resumeLongPosition();
                notifyItemChanged(old);
                return true;
            }

            // Marks this row. Its redraw then shows settings (and delete) instead of the switch
            // and slider.
            onLongClickItem = getAdapterPosition();
            notifyItemChanged(onLongClickItem);

            return super.onLongClick(v);
        }

        @Override
        public void onBirghtnessChanged(BrightnessWidget brightnessWidget, int level) {
            // The name, count and icon are hidden while dragging; onBirghtnessStop shows them
            // again.
            tvName.setVisibility(View.INVISIBLE);
            tvCount.setVisibility(View.INVISIBLE);
            ivwIcon.setVisibility(View.INVISIBLE);

            if (brightnessItemCallback != null) brightnessItemCallback.onBrightnessChange(brightnessWidget, getAdapterPosition(), level);
        }

        @Override
        public void onBirghtnessStart(BrightnessWidget brightnessWidget) {
            // Start only forwards the event with the row position and changes no views.
            if (brightnessItemCallback != null) brightnessItemCallback.onBrightnessStart(brightnessWidget, getAdapterPosition());
        }

        @Override
        public void onBirghtnessStop(BrightnessWidget brightnessWidget) {

            tvName.setVisibility(View.VISIBLE);
            tvCount.setVisibility(View.VISIBLE);
            ivwIcon.setVisibility(View.VISIBLE);

            if (brightnessItemCallback != null) brightnessItemCallback.onBrightnessStop(brightnessWidget, getAdapterPosition());
        }
    }
}
