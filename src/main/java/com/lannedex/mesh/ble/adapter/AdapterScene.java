/*
 * Shows a list of mesh scenes in one row layout, where positions 0 and 1 always carry the all-open
 * and all-close labels. Two indexes shape how each row is drawn: openIndex marks the scene shown
 * as switched on, and onLongClickItem marks the one row whose edit and delete buttons are shown.
 * Each index uses -1 to mean none. A long press on a scene row after the first two, allowed only
 * for high-grade users, sets or clears onLongClickItem. Any later touch-down on a row clears it
 * again and swallows that gesture. Changing openIndex or isHightGrade does not refresh the list,
 * so callers must notify the adapter themselves.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.syrerix.BaseAdapter;

import java.util.Locale;

/**
 * The type Adapter scene.
 */
public class AdapterScene extends BaseAdapter<MeshScene, MeshBaseHolder> {

    private MeshBaseHolder.OnItemClick onItemClick;
    private MeshBaseHolder.OnItemLongClick onItemLongClick;
    /**
     * Position of the row in long-click mode, or -1 when there is none; only one row can be in
     * this mode at a time.
     */
    private int onLongClickItem = -1;
    /**
     * Position of the scene whose switch is drawn as selected; -1 means no scene is open.
     */
    private int openIndex = -1;
    /**
     * Only when true can rows enter long-click mode and show edit and delete.
     */
    private boolean isHightGrade = false;

    /**
     * Instantiates a new Adapter scene.
     *
     * @param context        the context
     * @param onItemClick    the on item click
     * @param onItemLongClick the on item long click
     */
    public AdapterScene(Context context,@Nullable MeshBaseHolder.OnItemClick onItemClick,@Nullable MeshBaseHolder.OnItemLongClick onItemLongClick){
        super(context);
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public MeshBaseHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHScene(parent,R.layout.adapter_scene,onItemClick,onItemLongClick);
    }

    @Override
    public void onBindRealViewHolder(MeshBaseHolder holder, int position) {
        holder.onRefresh(position);
    }

    /**
     * Gets open index.
     *
     * @return the open index
     */
    public int getOpenIndex() {
        return openIndex;
    }

    /**
     * Sets open index.
     *
     * @param openIndex the open index
     */
    public void setOpenIndex(int openIndex) {
        // Only stores the index; the rows are redrawn once the caller notifies the adapter.
        this.openIndex = openIndex;
    }

    /**
     * 当前场景是否开启
     *
     * @return boolean boolean
     */
    public boolean isOpen(){
        return openIndex != -1;
    }

    /**
     * Resume long item boolean.
     *
     * @return the boolean
     */
    public boolean resumeLongItem(){
        // The row is queued for rebinding before the index is reset. Rebinding happens on a later
        // layout pass, after the reset, so the row is drawn back in its normal state.
        if (hasLongClick()){
            notifyItemChanged(onLongClickItem);
            resumeLongPosition();
            return true;
        }else {
            return false;
        }
    }

    private void resumeLongPosition() {
        onLongClickItem = -1;
    }

    /**
     * Gets on long click item.
     *
     * @return the on long click item
     */
    public int getOnLongClickItem() {
        return onLongClickItem;
    }

    /**
     * Has long click boolean.
     *
     * @return the boolean
     */
    public boolean hasLongClick(){
        return onLongClickItem != -1;
    }

    /**
     * 是否为高级用户，显示编辑，删除
     *
     * @return boolean boolean
     */
    public boolean isHightGrade() {
        return isHightGrade;
    }

    /**
     * Sets hight grade.
     *
     * @param hightGrade the hight grade
     */
    public void setHightGrade(boolean hightGrade) {
        isHightGrade = hightGrade;
    }

    @Override
    public int getRealViewType(int position) {
        // Every row uses the single VHScene layout.
        return 0;
    }

    class VHScene extends MeshBaseHolder{

        /**
         * The Scene icon.
         */
        ImageView sceneIcon;

        /**
         * The Scene name.
         */
        TextView sceneName;

        /**
         * The Scene tips.
         */
        TextView sceneTips;

        /**
         * The Ibt del.
         */
        ImageButton ibtDel;

        /**
         * The Ibt switch.
         */
        ImageButton ibtSwitch;

        /**
         * The Ibt edit.
         */
        ImageButton ibtEdit;

        /**
         * The Ibt right arrow.
         */
        ImageButton ibtRightArrow;

        /**
         * Instantiates a new Vh scene.
         *
         * @param parent  the parent
         * @param layoutId the layout id
         * @param clickListener the click listener
         * @param longClickListener the long click listener
         */
        VHScene(@NonNull ViewGroup parent, @LayoutRes int layoutId, @Nullable OnItemClick clickListener, @Nullable OnItemLongClick longClickListener){
            super(parent,layoutId,clickListener,longClickListener);
            sceneIcon = getView(R.id.adapter_scene_icon);
            sceneName = getView(R.id.adapter_scene_name);
            sceneTips = getView(R.id.adapter_scene_tip);
            ibtRightArrow = getView(R.id.adapter_scene_ibt_arrow_right);
            ibtRightArrow.setOnClickListener(this);
            ibtSwitch = getView(R.id.adapter_scene_ibt_switch);
            ibtSwitch.setOnClickListener(this);
            ibtDel = getView(R.id.adapter_scene_ibt_del);
            ibtDel.setOnClickListener(this);
            ibtEdit = getView(R.id.adapter_scene_ibt_settings);
            ibtEdit.setOnClickListener(this);
            // A touch-down on any row first leaves long-click mode. When a row was in that mode,
            // returning true consumes the event, so this press cannot also become a click or a new
            // long press. Otherwise the touch goes on as usual.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN){
                        return resumeLongItem();
                    }
                    return false;
                }
            });
        }

        @Override
        protected void onRefresh(int position) {
            MeshScene meshScene = getItem(position);
            if (meshScene == null){
                return;
            }
            String name = meshScene.getSceneName();
            if (TextUtils.isEmpty(name)){
                // An empty name becomes the tab_scene text with the scene id appended, with no
                // separator, for example that text followed by 7 for id 7. It is written back to
                // the scene.
                name = String.format(Locale.getDefault(),"%s%d",sceneName.getContext().getResources().getString(R.string.tab_scene),meshScene.getSceneId());
                meshScene.setSceneName(name);
            }
            sceneName.setText(name);

            // A scene with no devices, from position 2 on, shows an arrow and a tip in place of
            // the switch, edit and delete buttons. Positions 0 and 1 never take this branch.
            if (meshScene.getDeviceArray().isEmpty() && position > 1){
                ibtRightArrow.setVisibility(View.VISIBLE);
                sceneTips.setVisibility(View.VISIBLE);
                ibtSwitch.setVisibility(View.GONE);
                ibtEdit.setVisibility(View.GONE);
                ibtDel.setVisibility(View.GONE);
            }else{
                ibtRightArrow.setVisibility(View.GONE);
                sceneTips.setVisibility(View.GONE);
                // On the long-clicked row the switch turns INVISIBLE rather than GONE, so it keeps
                // its space while edit and delete take its place.
                ibtSwitch.setVisibility(position == onLongClickItem ? View.INVISIBLE : View.VISIBLE);
                ibtSwitch.setSelected(position == openIndex);
                ibtEdit.setVisibility(isHightGrade && position == onLongClickItem ? View.VISIBLE : View.GONE);
                ibtDel.setVisibility(isHightGrade && position == onLongClickItem ? View.VISIBLE : View.GONE);
            }

            // This runs after the name is set, so rows 0 and 1 always show the fixed labels,
            // whatever name their scene has.
            if (position == 0){
                sceneName.setText(R.string.lable_scene_all_open);
            }else if (position == 1){
                sceneName.setText(R.string.lable_scene_all_close);
            }

        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                // Switch, delete and settings clicks all reach the same listener; the caller tells
                // them apart by the view's id.
                case R.id.adapter_scene_ibt_switch:
                    if (onClickListener != null) {
                        onClickListener.onItemClick(view,getAdapterPosition());
                    }
                    break;
                case R.id.adapter_scene_ibt_del:
                    if (onClickListener != null) {
                        onClickListener.onItemClick(view,getAdapterPosition());
                    }
                    break;
                case R.id.adapter_scene_ibt_settings:
                    if (onClickListener != null) {
                        onClickListener.onItemClick(view,getAdapterPosition());
                    }
                    break;
                default:
                    // Any other clickable view, such as the right arrow, first leaves long-click
                    // mode and then falls back to the base holder's handling.
                    resumeLongItem();
                    super.onClick(view);
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Rows 0 and 1, and all rows for users who are not high grade, ignore long presses but
            // still return true, so the event counts as handled.
            if (getAdapterPosition() > 1 && isHightGrade()){
                if (hasLongClick()){
                    // A long press while some row is already in long-click mode only leaves that
                    // mode, even if the press is on a different row. It returns true without
                    // calling the listener.
                    int tempPosition = onLongClickItem;
                    resumeLongPosition();
                    notifyItemChanged(tempPosition);
                    return true;
                }else{
                    // Otherwise this row enters long-click mode, is redrawn with edit and delete,
                    // and the press is passed to the base holder.
                    onLongClickItem = getAdapterPosition();
                    notifyItemChanged(onLongClickItem);
                }
                return super.onLongClick(v);
            }
            return true;
        }
    }
}
